/*
 * Shows the item stored in GlobalData.curZxts, which must be set before this screen starts.
 * showZxts draws the fields already held at once. AsyncLoadZxtsInfo then requests details by
 * SpecialID. On success it draws the header again from GlobalData.curZxts and builds one course
 * row per entry of GlobalData.listZxtsCourse. Tapping a course stores its id in
 * GlobalData.curCourseID and opens the course detail screen.
 */
package com.mirerio.mix.activity.zxts;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanraTro.R;
import com.mirerio.mix.activity.BaseActivity;
import com.mirerio.mix.activity.course.CourseInfoActivity_2016_V1;
import com.mirerio.mix.entity.EntityCourseNew;
import com.mirerio.mix.util.AsyncImageLoader;
import com.mirerio.mix.util.Constant;
import com.mirerio.mix.util.FileUtil;
import com.mirerio.mix.util.GlobalData;
import com.mirerio.mix.util.Util;
import com.mirerio.mix.webservice.ManagerZxts;

/*
 * 专项提升详情（GlobalData.curZxts）：图片、标题、时间、内容及其课程，点击课程打开课程详情
 * */
public class ZxtsInfoActivity extends BaseActivity {

	private ImageView img_zxts;
	private TextView txt_title, txt_time, txt_desc;
	private LinearLayout layout_course_item, layout_course, layout_loading;
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zxts_info);
		Constant.mContext = this;
		((TextView) findViewById(R.id.txt_widget_btn_back)).setText("专项提升");
		findViewById(R.id.btn_widget_search).setVisibility(View.GONE);
		findViewById(R.id.layout_widget_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Util.finishActivity(ZxtsInfoActivity.this);
					}
				});
		img_zxts = (ImageView) findViewById(R.id.img_zxts);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_time = (TextView) findViewById(R.id.txt_time);
		txt_desc = (TextView) findViewById(R.id.txt_desc);
		layout_course_item = (LinearLayout) findViewById(R.id.layout_course_item);
		layout_course = (LinearLayout) findViewById(R.id.layout_course);
		layout_loading = (LinearLayout) findViewById(R.id.loading);
		// Drawing before the request lets the header show while the details load.
		showZxts();
		new AsyncLoadZxtsInfo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				GlobalData.curZxts.SpecialID);
	}

	private void showZxts() {
		txt_title.setText(GlobalData.curZxts.SpecialTitle);
		txt_time.setText(GlobalData.curZxts.AddTime);
		// SpecialContent is HTML and is rendered as styled text.
		txt_desc.setText(Html.fromHtml(GlobalData.curZxts.SpecialContent));
		String imageUrl = GlobalData.curZxts.ImageUrl;
		// An image URL with no file name is skipped, and the view keeps its layout default.
		if (!FileUtil.getFileNameFromUrl(imageUrl).equals("")) {
			Bitmap cachedImage = asyncImageLoader.loadDrawable(imageUrl,
					new AsyncImageLoader.ImageCallback() {
						// Only one image view exists here, so the callback writes to it directly
						// without a tag check.
						public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
							if (imageDrawable != null) {
								img_zxts.setImageBitmap(imageDrawable);
							}
						}
					});
			if (cachedImage != null) {
				img_zxts.setImageBitmap(cachedImage);
			}
		}
	}

	private void showCourses() {
		// Rows are cleared first, so drawing the list twice does not duplicate courses.
		layout_course.removeAllViews();
		for (final EntityCourseNew course : GlobalData.listZxtsCourse) {
			// Passing the parent with attach set to false gives the row the parent's layout
			// parameters without adding it yet. addView below adds it.
			View row = LayoutInflater.from(this).inflate(R.layout.item_course_tj, layout_course, false);
			((TextView) row.findViewById(R.id.tv_course_name)).setText(course.getCourseName());
			final ImageView img = (ImageView) row.findViewById(R.id.img_course_item);
			if (!FileUtil.getFileNameFromUrl(course.getCoursePicture()).equals("")) {
				Bitmap cachedImage = asyncImageLoader.loadDrawable(course.getCoursePicture(),
						new AsyncImageLoader.ImageCallback() {
							public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
								if (imageDrawable != null) {
									img.setImageBitmap(imageDrawable);
								}
							}
						});
				if (cachedImage != null) {
					img.setImageBitmap(cachedImage);
				}
			}
			// course is final, so each listener keeps its own course. The id goes through
			// GlobalData because the course screen is started without extras.
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GlobalData.curCourseID = course.getCourseID();
					Util.startActivity(ZxtsInfoActivity.this, CourseInfoActivity_2016_V1.class, false);
				}
			});
			layout_course.addView(row);
		}
		// With no courses, the whole course section is hidden.
		layout_course_item.setVisibility(GlobalData.listZxtsCourse.size() == 0 ? View.GONE : View.VISIBLE);
	}

	class AsyncLoadZxtsInfo extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			layout_loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			return ManagerZxts.GetIndexZxtsInfo(ZxtsInfoActivity.this, params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			layout_loading.setVisibility(View.GONE);
			// On failure the header drawn in onCreate stays, and only a toast reports the failure.
			if (result.equals("success")) {
				showZxts();
				showCourses();
			} else {
				Util.createToast(ZxtsInfoActivity.this, R.string.msg_load_failed, 3000).show();
			}
		}
	}
}
