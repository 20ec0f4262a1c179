/*
 * Shows the comments for the course in GlobalData.curCourseInfo and lets the user post one.
 * onCreate binds the views and starts AsyncLoadComment. That task calls
 * ManagerCourse.GetCourseComment, and on "success" it reads GlobalData.curCourseInfoComment for
 * the average score, whether the user has already commented, and the list fed to a new
 * AdapterCourseComment. The send button runs AsyncAddComment, which posts the text and score and
 * reloads on success. Both tasks show the loading layout before the call and hide it afterwards.
 */
package com.mirerio.mix.activity.course;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lanraTro.R;
import com.mirerio.mix.activity.BaseActivity;
import com.mirerio.mix.entity.EntityCourseCommentInfo;
import com.mirerio.mix.util.AsyncImageLoader;
import com.mirerio.mix.util.Constant;
import com.mirerio.mix.util.FileUtil;
import com.mirerio.mix.util.GlobalData;
import com.mirerio.mix.util.Util;
import com.mirerio.mix.webservice.ManagerCourse;
import com.mirerio.mix.widget.PullRefreshListView;

import java.util.ArrayList;

/**
 * 课程评论
 *
 */
public class CourseCommentActivity extends BaseActivity implements View.OnClickListener {

	//控件定义
	private PullRefreshListView mListView; 
	private ImageButton btn_send;
	private RatingBar rb_course_comment_user_score;
	private RatingBar rb_course_comment_avg_score;
	private TextView tv_course_comment_title;
	private EditText et_course_comment_user_content;
	private LinearLayout loading;
	private LinearLayout layout_course_comment_user;
	
	private TextView       txt_widget_btn_back;
	private ImageView      img_widget_btn_review;
	private LinearLayout   layout_widget_back;
	
	//变量定义
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();	
	/**
	 * Replaced with a new instance on every successful load.
	 */
	private AdapterCourseComment mAdapter;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_comment);
		init();
	}


	/**
	 * 初始化
	 */
	private void init() {
		//--widget
		layout_widget_back = (LinearLayout) findViewById(R.id.layout_widget_back);
		txt_widget_btn_back = (TextView) findViewById(R.id.txt_widget_btn_back);
		txt_widget_btn_back.setText("课程评论");		
		layout_widget_back.setOnClickListener(this);
		img_widget_btn_review = (ImageView) findViewById(R.id.btn_widget_search);
		// The header's search button id is reused here and the button is hidden.
		img_widget_btn_review.setVisibility(View.GONE);// 隐藏Review按钮
		
		
		
		tv_course_comment_title = (TextView)findViewById(R.id.tv_course_comment_title);
		rb_course_comment_avg_score = (RatingBar)findViewById(R.id.rb_course_comment_avg_score);
		rb_course_comment_user_score = (RatingBar)findViewById(R.id.rb_course_comment_user_score);
		btn_send = (ImageButton)findViewById(R.id.btn_course_comment_send);
		et_course_comment_user_content = (EditText)findViewById(R.id.et_course_comment_user_content);
		layout_course_comment_user = (LinearLayout)findViewById(R.id.layout_course_comment_user);
		
		btn_send.setOnClickListener(this);
		
		loading = (LinearLayout)findViewById(R.id.loading);
		// The list that image callbacks search by tag to find a row's avatar view.
		mListView = (PullRefreshListView) findViewById(R.id.list_course_comment);//评论列表
		//加载数据列表
		new AsyncLoadComment().execute();
	}

	/**
	 * 重写onClick方法
	 */
	@Override
	public void onClick(View v) {
		// Only the back layout and the send button are registered with this listener.
		switch (v.getId()){
		case R.id.layout_widget_back:
			Util.finishActivity(CourseCommentActivity.this);
			break;
		case R.id.btn_course_comment_send://提交评论
			// Each tap starts a fresh task. Nothing blocks a second send while one is running.
			new AsyncAddComment().execute();
			break;
		}}
	

	
	/**
	 * 课程评论内部类
	 *
	 */
	private class AdapterCourseComment extends BaseAdapter {
		/**
		 * Holds the list passed in, which is GlobalData.curCourseInfoComment.listCommentInfo when
		 * built by AsyncLoadComment.
		 */
		private ArrayList<EntityCourseCommentInfo> mList;
		private LayoutInflater mInflater;

		public AdapterCourseComment(ArrayList<EntityCourseCommentInfo> list) {
			mList = list;
		}

		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup arg2) {
			// Constant.mContext用来保存当前Activity的上下文
			try {
				// An empty list yields null instead of a view.
				if (getCount() == 0) {
					return null;
				}else {
					if (mInflater == null) {
						// The inflater is created lazily from Constant.mContext, not from this
						// activity.
						mInflater = LayoutInflater.from(Constant.mContext);
					}
					ViewHolder viewholer = null;
					if (view == null) {
						view = mInflater.inflate(R.layout.item_course_comment, null);
						viewholer = new ViewHolder();
						viewholer.img_user = (ImageView)view.findViewById(R.id.img_user);
						viewholer.rb_score = (RatingBar)view.findViewById(R.id.rb_score);
						viewholer.txt_comment = (TextView)view.findViewById(R.id.tv_comment);
						viewholer.tv_username = (TextView)view.findViewById(R.id.tv_username);
						viewholer.tv_time = (TextView)view.findViewById(R.id.tv_time);
						view.setTag(viewholer);
					} else {
						viewholer = (ViewHolder) view.getTag();
					}

					//赋值
					viewholer.rb_score.setProgress(mList.get(position).Score);
					viewholer.txt_comment.setText(mList.get(position).Comment);
					viewholer.tv_username.setText(mList.get(position).RealName);
					viewholer.tv_time.setText("发表于: "+mList.get(position).AddTime);
					
					String imageUrl = mList.get(position).HeaderUrl;
					ImageView imageView = viewholer.img_user;
					// The URL is stored as the tag so the async callback can find this view. When
					// a row is recycled its tag changes, so a late result for the old URL no
					// longer matches it.
					imageView.setTag(imageUrl);				
					// The default avatar is set first so a recycled row does not keep the previous
					// user's picture.
					imageView.setImageResource(R.drawable.user_logo_default_2);// 设置默认图片
					// Loading is skipped when no file name can be taken from the URL.
					if(!FileUtil.getFileNameFromUrl(imageUrl).equals("")){// 判断头像地址是否有效
						// 异步加载并获取图片资源
						Bitmap cachedImage = asyncImageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {
							public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
								// Searches the list for the view tagged with this URL. If the row
								// has scrolled away or been reused, it is null and the bitmap is
								// dropped.
								ImageView imageViewByTag = (ImageView) mListView.findViewWithTag(imageUrl);// 通过imageUrl标识当前视图键值
								if (imageViewByTag != null && imageDrawable!=null) {
									imageViewByTag.setImageBitmap(imageDrawable);
								}
							}
						});
						
						// 如果缓存中有则读取缓存中的图片
						if (cachedImage != null) {
							// A bitmap already in the loader's cache is returned at once and shown
							// without waiting for the callback.
							imageView.setImageBitmap(cachedImage);
						}
					}
					return view;
				}
			}catch(Exception ex){
				// Any failure while binding is printed, and the method falls through to return
				// null.
				ex.printStackTrace();
			}
			return null;
		}
	}
	/**
	 * 列表项控件
	 *
	 */
	private static class ViewHolder {
		private ImageView img_user;
		private RatingBar rb_score;
		private TextView txt_comment;
		private TextView tv_username;
		private TextView tv_time;
	}
	

	
	/**
	 * 添加课程评论
	 *
	 */
	class AsyncAddComment extends AsyncTask<Void, Void, String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading.setVisibility(View.VISIBLE);
		}
		@Override
		protected String doInBackground(Void... arg0) {
			// The score sent is twice the rating bar's progress. For example, progress 4 sends 8.
			return ManagerCourse.AddCourseComment(CourseCommentActivity.this, 
						GlobalData.curCourseInfo.getCourseID(),
						et_course_comment_user_content.getText().toString().trim(),
							rb_course_comment_user_score.getProgress()*2);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			loading.setVisibility(View.GONE);
			// Any result other than "success" only hides the loading layout.
			if(result.equals("success")){
				Util.createToast(CourseCommentActivity.this, "完成评论", 3000).show();
				// Reloads so the new comment appears, and HasComment is re-read to hide the input
				// box.
				new AsyncLoadComment().execute();
			}
		}		
	}

	
	/**
	 * 加载课程评论
	 *
	 */
	class AsyncLoadComment extends AsyncTask<Void, Void, String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading.setVisibility(View.VISIBLE);
		}
		@Override
		protected String doInBackground(Void... arg0) {
			return ManagerCourse.GetCourseComment(CourseCommentActivity.this, 
						GlobalData.curCourseInfo.getCourseID());
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			loading.setVisibility(View.GONE);
			if(result.equals("success")){
				// The comment box is shown only while the user has not commented.
				if(!GlobalData.curCourseInfoComment.HasComment)//显示评论框
					layout_course_comment_user.setVisibility(View.VISIBLE);
				else
					layout_course_comment_user.setVisibility(View.GONE);
				
				// The average is rounded for the bar, while the title shows the raw value. For
				// example, 3.6 gives progress 4 and title text "3.6" followed by the unit suffix.
				rb_course_comment_avg_score.setProgress((int)Math.round(GlobalData.curCourseInfoComment.CommentAvgScore));
				tv_course_comment_title.setText(GlobalData.curCourseInfoComment.CommentAvgScore+"分");
				// A new adapter wraps the freshly loaded global list and is set on the list view.
				mAdapter = new AdapterCourseComment(GlobalData.curCourseInfoComment.listCommentInfo);
				mListView.setAdapter(mAdapter);
			}
		}		
	}
}
