/*
 * Shows the details of the live session whose id is in GlobalData.curLiveID and lets the user join
 * it. AsyncLoadLiveInfo calls ManagerLive.GetLiveInfo and, on "success", fills the text views from
 * GlobalData.curEntityLive. The view button, shown only while VCStatus is 1, starts AsyncJoinLive.
 * That task checks GetLiveCanJoin, records the join with GetLiveMemberJoin, and then reloads the
 * details. Both tasks show layout_loading while they run.
 */
package com.mirerio.mix.activity.live;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanraTro.R;
import com.mirerio.mix.activity.BaseActivity;
import com.mirerio.mix.util.Constant;
import com.mirerio.mix.util.FontUtil;
import com.mirerio.mix.util.GlobalData;
import com.mirerio.mix.util.Util;
import com.mirerio.mix.webservice.ManagerLive;

public class LiveDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView btn_widget_search;
	private ImageView btn_widget_download;
	private LinearLayout layout_widget_back;
	private TextView txt_widget_btn_back;
	private AsyncLoadLiveInfo asyncLoadLiveInfo;
	private LinearLayout layout_loading;
	private TextView txt_live_title, txt_live_info_starttime,
			txt_live_info_endtime, txt_live_info_playlength,
			txt_live_info_usercount, txt_live_info_status,
			txt_live_info_teacher, txt_live_info_desc;
	private Button btn_live_info_view;

	/**
	 * Labels indexed by VCStatus, in the same begin, playing and end order as the list screen's
	 * badges.
	 */
	private String[] arrStatus = { "即将开始", "直播中", "已结束" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_info);
		// The details are fetched every time the screen is created.
		init();
		FontUtil.SET_TYPEFACE(this, this.txt_widget_btn_back);
	}

	private void init() {
		txt_live_title = (TextView) this.findViewById(R.id.txt_live_title);
		txt_live_info_starttime = (TextView) this
				.findViewById(R.id.txt_live_info_starttime);
		txt_live_info_endtime = (TextView) this
				.findViewById(R.id.txt_live_info_endtime);
		txt_live_info_playlength = (TextView) this
				.findViewById(R.id.txt_live_info_playlength);
		txt_live_info_usercount = (TextView) this
				.findViewById(R.id.txt_live_info_usercount);
		txt_live_info_status = (TextView) this
				.findViewById(R.id.txt_live_info_status);
		txt_live_info_teacher = (TextView) this
				.findViewById(R.id.txt_live_info_teacher);
		txt_live_info_desc = (TextView) this
				.findViewById(R.id.txt_live_info_desc);
		btn_live_info_view = (Button) this.findViewById(R.id.btn_live_info_view);
		btn_live_info_view.setOnClickListener(this);
		layout_loading = (LinearLayout) this.findViewById(R.id.loading);
		txt_widget_btn_back = (TextView) this
				.findViewById(R.id.txt_widget_btn_back);
		btn_widget_search = (ImageView) this
				.findViewById(R.id.btn_widget_search);
		btn_widget_download = (ImageView) this
				.findViewById(R.id.btn_widget_download);
		// The shared header hides search and download on this screen.
		btn_widget_download.setVisibility(View.GONE);
		btn_widget_search.setVisibility(View.GONE);
		layout_widget_back = (LinearLayout) this
				.findViewById(R.id.layout_widget_back);
		layout_widget_back.setOnClickListener(this);
		txt_widget_btn_back.setText(R.string.common_back_live);
		// Kept in a field so onDestroy can cancel it.
		asyncLoadLiveInfo = new AsyncLoadLiveInfo();
		asyncLoadLiveInfo.execute();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// cancel(true) keeps onPostExecute from touching views after destroy.
		if (asyncLoadLiveInfo != null && !asyncLoadLiveInfo.isCancelled()) {
			asyncLoadLiveInfo.cancel(true);
			asyncLoadLiveInfo = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_widget_back: {
			Util.finishActivity(this);
			break;
		}
		case R.id.btn_live_info_view: {
			// Each click starts a new, unstored join task.
			new AsyncJoinLive().execute();
			break;
		}
		}
	}

	class AsyncLoadLiveInfo extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			layout_loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Void... params) {
			// GetLiveInfo reports its status as a string. The loaded session is then read from
			// GlobalData.curEntityLive.
			return ManagerLive.GetLiveInfo(Constant.mContext,
					GlobalData.curLiveID);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			layout_loading.setVisibility(View.GONE);
			// On any other result only the overlay is hidden, and the views keep their layout
			// text.
			if (result.equals("success")) {
				txt_live_info_desc.setText("简介: "
						+ GlobalData.curEntityLive.Descrpition);
				txt_live_info_endtime
						.setText(GlobalData.curEntityLive.EndDate);
				txt_live_info_playlength.setText(GlobalData.curEntityLive.Continues
						+ "分钟");
				txt_live_info_starttime
						.setText(GlobalData.curEntityLive.StartDate);
				txt_live_info_status
						.setText(arrStatus[GlobalData.curEntityLive.VCStatus]);
				txt_live_info_teacher.setText("讲师: "
						+ GlobalData.curEntityLive.Teacher);
				// A PopulationLimit of 0 means no cap. Otherwise the text reads joined/limit, for
				// example 12/50.
				if (GlobalData.curEntityLive.PopulationLimit == 0) {
					txt_live_info_usercount.setText("无限制");
				} else {
					txt_live_info_usercount
							.setText(GlobalData.curEntityLive.JoinCount + "/"
									+ GlobalData.curEntityLive.PopulationLimit);
				}
				txt_live_title.setText(GlobalData.curEntityLive.VCName);
				// Joining is offered only when VCStatus is 1, the "playing" slot of arrStatus.
				btn_live_info_view.setVisibility(GlobalData.curEntityLive.VCStatus == 1 ? View.VISIBLE : View.GONE);
			}
		}
	}

	/**
	 * Joins GlobalData.curLiveID: when GetLiveCanJoin allows it, records the join and loads the detail
	 * again for the new attendee count; otherwise says the class is full.
	 */
	class AsyncJoinLive extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			layout_loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Void... params) {
			// GlobalData.isLiveCanJoin is read right after GetLiveCanJoin returns.
			// GetLiveMemberJoin runs only when that call succeeded and joining is allowed, and its
			// status then becomes the result.
			String result = ManagerLive.GetLiveCanJoin(Constant.mContext, GlobalData.curLiveID);
			if (result.equals("success") && GlobalData.isLiveCanJoin) {
				result = ManagerLive.GetLiveMemberJoin(Constant.mContext, GlobalData.curLiveID);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			layout_loading.setVisibility(View.GONE);
			// A non-"success" result hides the overlay and shows no message.
			if (result.equals("success")) {
				if (GlobalData.isLiveCanJoin) {
					// The new task replaces the field, so onDestroy cancels this reload.
					asyncLoadLiveInfo = new AsyncLoadLiveInfo();
					asyncLoadLiveInfo.execute();
				} else {
					Util.createToast(Constant.mContext, R.string.live_user_thread_full, 3000).show();
				}
			}
		}
	}
}
