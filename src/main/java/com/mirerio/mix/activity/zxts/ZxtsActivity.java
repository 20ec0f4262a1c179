/*
 * Lists the items loaded by ManagerZxts.GetZxtsList. Opening the screen triggers a pull-to-refresh
 * by hand, whose listener runs AsyncLoadZxts. On success the adapter gets its own copy of
 * GlobalData.listZxts. Tapping an item stores it in GlobalData.curZxts, which ZxtsInfoActivity
 * reads when it opens.
 */
package com.mirerio.mix.activity.zxts;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanraTro.R;
import com.mirerio.mix.activity.BaseActivity;
import com.mirerio.mix.entity.EntityZxts;
import com.mirerio.mix.util.AsyncImageLoader;
import com.mirerio.mix.util.Constant;
import com.mirerio.mix.util.FileUtil;
import com.mirerio.mix.util.GlobalData;
import com.mirerio.mix.util.Util;
import com.mirerio.mix.webservice.ManagerZxts;
import com.mirerio.mix.widget.PullRefreshListView;

import java.util.ArrayList;

/*
 * 专项提升列表：下拉刷新载入ManagerZxts.GetZxtsList，点击一项打开详情
 * */
public class ZxtsActivity extends BaseActivity {

	private PullRefreshListView list_zxts;
	private LinearLayout layout_no_result;
	private AdapterZxts mAdapter;
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zxts);
		init();
	}

	private void init() {
		Constant.mContext = this;
		((TextView) findViewById(R.id.txt_widget_btn_back)).setText("专项提升");
		findViewById(R.id.btn_widget_search).setVisibility(View.GONE);
		findViewById(R.id.layout_widget_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Util.finishActivity(ZxtsActivity.this);
					}
				});
		layout_no_result = (LinearLayout) findViewById(R.id.layout_no_result);
		list_zxts = (PullRefreshListView) findViewById(R.id.list_zxts);
		mAdapter = new AdapterZxts();
		list_zxts.setAdapter(mAdapter);
		// Only pull-to-refresh is enabled; no load-more paging is offered.
		list_zxts.setCanRefresh(true);
		list_zxts.setCanLoadMore(false);
		list_zxts.setOnRefreshListener(new PullRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new AsyncLoadZxts().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
		list_zxts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the list's header takes position 0
				if (position < 1 || position > mAdapter.mList.size()) {
					return;
				}
				// Positions outside 1..size, such as the header or a footer, were returned above.
				// Position 3 maps to mList.get(2).
				GlobalData.curZxts = mAdapter.mList.get(position - 1);
				Util.startActivity(ZxtsActivity.this, ZxtsInfoActivity.class, false);
			}
		});
		// This manual refresh is the screen's only initial load, and it goes through the same
		// listener as a user's pull.
		list_zxts.pull2RefreshManually();
	}

	class AsyncLoadZxts extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			return ManagerZxts.GetZxtsList(ZxtsActivity.this, true);
		}

		@Override
		protected void onPostExecute(String result) {
			// The refresh header is reset on both success and failure.
			list_zxts.onRefreshComplete();
			if (result.equals("success")) {
				// A new list is built from GlobalData.listZxts, so the adapter keeps its own rows
				// until the next successful load.
				mAdapter.mList = new ArrayList<EntityZxts>(GlobalData.listZxts);
				mAdapter.notifyDataSetChanged();
			} else {
				Util.createToast(ZxtsActivity.this, R.string.msg_load_failed, 3000).show();
			}
			// After a failure the previous rows stay, and the empty view follows whatever the
			// adapter still holds.
			layout_no_result.setVisibility(mAdapter.mList.size() == 0 ? View.VISIBLE : View.GONE);
		}
	}

	private class AdapterZxts extends BaseAdapter {
		ArrayList<EntityZxts> mList = new ArrayList<EntityZxts>();

		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ZxtsActivity.this).inflate(
						R.layout.item_zxts_list, null);
			}
			EntityZxts item = mList.get(position);
			((TextView) convertView.findViewById(R.id.txt_title)).setText(item.getSpecialTitle());
			((TextView) convertView.findViewById(R.id.txt_time)).setText(item.getAddTime());
			ImageView img = (ImageView) convertView.findViewById(R.id.img_zxts);
			String imageUrl = item.getImageUrl();
			// The URL tag lets the callback find the ImageView still showing this URL, because a
			// recycled row may by then show another item.
			img.setTag(imageUrl);
			// The default picture is set first, so a recycled row does not keep the previous
			// item's image while loading.
			img.setImageResource(R.drawable.img_course_default);
			// A URL without a file name is not fetched, and the row keeps the default picture.
			if (!FileUtil.getFileNameFromUrl(imageUrl).equals("")) {
				Bitmap cachedImage = asyncImageLoader.loadDrawable(imageUrl,
						new AsyncImageLoader.ImageCallback() {
							public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
								// If no view carries this URL any more, the loaded bitmap is
								// dropped.
								ImageView iv = (ImageView) list_zxts.findViewWithTag(imageUrl);
								if (iv != null && imageDrawable != null) {
									iv.setImageBitmap(imageDrawable);
								}
							}
						});
				// A non-null return is shown at once; otherwise only the callback can fill the
				// image.
				if (cachedImage != null) {
					img.setImageBitmap(cachedImage);
				}
			}
			return convertView;
		}
	}
}
