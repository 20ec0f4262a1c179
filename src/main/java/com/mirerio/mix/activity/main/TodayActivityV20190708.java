/*
 * Builds a home screen from a pull-to-refresh list whose visible content is one header view: an
 * auto-rotating ad carousel (images or looping videos) above two image grids. onCreate reads the
 * screen width and calls init(), which wires the views and the broadcast receiver, fills the grid
 * adapters from copies of GlobalData lists, sizes the ad area and grids, starts AsyncLoadAd, and
 * forces a refresh when both lists are empty. Each refresh runs AsyncLoadIndexZxts, which refills
 * the GlobalData lists in the background and hands fresh copies to the adapters. A scroll listener
 * fades the top bar from transparent to opaque over the ad height, and Back must be pressed twice
 * within two seconds to quit.
 */
package com.mirerio.mix.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.baidu.mobstat.StatService;
import com.lanraTro.R;
import com.mirerio.mix.activity.BaseActivity;
import com.mirerio.mix.activity.course.CourseActivityV2;
import com.mirerio.mix.activity.course.CourseInfoActivity_2016_V1;
import com.mirerio.mix.activity.exam.ExamDetailActivity;
import com.mirerio.mix.activity.qr.CaptureActivity;
import com.mirerio.mix.activity.study.StudyMapActivity;
import com.mirerio.mix.activity.zxts.ZxtsActivity;
import com.mirerio.mix.activity.zxts.ZxtsInfoActivity;
import com.mirerio.mix.entity.EntityAD;
import com.mirerio.mix.entity.EntityCourseCatalog;
import com.mirerio.mix.entity.EntityZxts;
import com.mirerio.mix.util.AsyncImageLoader;
import com.mirerio.mix.util.ConfigUtil;
import com.mirerio.mix.util.Constant;
import com.mirerio.mix.util.FileUtil;
import com.mirerio.mix.util.GlobalData;
import com.mirerio.mix.util.Util;
import com.mirerio.mix.webservice.ManagerMain;
import com.mirerio.mix.webservice.ManagerZxts;
import com.mirerio.mix.widget.PullRefreshListView;
import com.mirerio.mix.widget.PullRefreshListView.OnRefreshListener;
import com.mirerio.mix.widget.RollingCycle;
import com.mirerio.mix.widget.RollingCycle.OnScreenChangedListener;
import com.mirerio.mix.widget.ScrollViewListener;

import java.text.DecimalFormat;
import java.util.ArrayList;

/*
 * 我的学习页面
 * 的学习页面界面设计(支持搜索、扫一扫、最新推荐培训班、
 * 最新推荐培训资讯)-查看
 * */
public class TodayActivityV20190708 extends BaseActivity implements
		OnClickListener {

	/**
	 * Top bar whose background alpha the scroll listener changes.
	 */
	private LinearLayout layout_widget;
	private ImageView btn_main_qr;
	private EditText et_keyword;

	/**
	 * AdapterToday reports zero rows, so the header added in init() is everything this list shows.
	 */
	PullRefreshListView list_today;

	private RollingCycle roll_ad;
	private RelativeLayout layout_ad;
	private LinearLayout layout_ad_point;
	private LinearLayout layout_tjzt;
	private LinearLayout layout_zxtj;
	private GridView gv_tjzt;
	private GridView gv_zxtj;
	private ImageView iv_default_ad;
	private LinearLayout layout_loading_ad_main;

	/**
	 * Replaced with a new instance before every run, because an AsyncTask instance can be executed
	 * only once.
	 */
	AsyncLoadIndexZxts objAsyncLoadIndexZxts = new AsyncLoadIndexZxts();
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	AdapterZxtj adapterZxtj = null;
	AdapterTjzt adapterTjzt = null;

	/**
	 * Set while an ad video plays; handler case 2 reposts itself only while this is false, so a
	 * rotation message handled during playback ends the rotation chain.
	 */
	private boolean isTouching = false;
	
	/**
	 * Message 2 drives the carousel: each one snaps to the next screen and posts the next message
	 * 5 seconds later.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				GlobalData.listTJCourse.size();
				break;
			case 2:
				if (!isTouching) {
					roll_ad.getChildCount();
					// Moves to current index + 1; OnScreenChanged maps an index equal to the
					// screen count back to 0 when it updates the dots.
					int cur = roll_ad.getCurrentScreen();
					cur += 1;
					roll_ad.snapToScreen(cur);

					// Reposts itself, forming a 5-second loop that onDestroy cancels with
					// removeMessages(2).
					Message msg1 = new Message();
					msg1.what = 2;
					handler.sendMessageDelayed(msg1, 5000);
				}

				break;
			default:

				break;
			}
		};
	};

	/**
	 * Mutated copy of the top bar background, so alpha changes apply only to this view and not to
	 * other users of the same drawable resource.
	 */
	private Drawable drawableBg = null;
	//背景透明值
	int alpha = 0;
	/**
	 * Keeps the fractional alpha between scroll events; alpha is its ceiling, held to the range
	 * 0..255.
	 */
	double alphaDouble=0;
	//屏幕宽度
	int screenWdith=0;
	//广告图的高度
	int adHeight=255;
	//分类图标按钮的宽高
	int indexCatalogWidth = 0;
	int indexCatalogHeight = 0;
	ImageView iv_more_tjzt, iv_more_zxtj;
	// 收到订阅刷新广播时重新加载资讯和推荐分类
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only this action reloads the grids; the receiver is registered for it alone in
			// init().
			if (intent.getAction().equals("refresh_subscribe_main")) {
				Util.LogD("refresh_subscribe_today");
				objAsyncLoadIndexZxts = new AsyncLoadIndexZxts();
				objAsyncLoadIndexZxts.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_today_v3);
		// Screen width in pixels; ReSetAdSize and ReSetBtnSize size the ad area and catalog images
		// from it.
		this.screenWdith=getResources().getDisplayMetrics().widthPixels;
		init();
		list_today.setTvHeadVisible(View.VISIBLE);

		// mutate() gives this view its own drawable state, so the setAlpha calls below do not
		// affect other views that use the same resource.
		drawableBg = layout_widget.getBackground().mutate();
		// alpha starts at 0, so the bar is fully transparent over the ad.
		drawableBg.setAlpha(alpha);
		layout_widget.setBackgroundDrawable(drawableBg);
		list_today.setScrollViewListener(new ScrollViewListener() {
			@Override
			public void onScrollChangedForScrollView(ScrollView scrollView,
					int x, int y, int oldx, int oldy) {
			}

			@Override
			public void onScrollChanged(PullRefreshListView listView, int x,
					int y, int oldx, int oldy) {
				// 上滑时加深顶部栏背景，下滑回广告图区域时变透明
				if (y > oldy && y > 0 && oldy > 0) {
					// 将要滚动的高度转换成对应的透明值
					double tmpAlpha = (y-oldy) * (255.0 / adHeight);
					// Once alphaDouble reaches 255, more upward scrolling changes nothing.
					if(alphaDouble<255)
					{
						alphaDouble+=tmpAlpha;
						alphaDouble=alphaDouble>255?255:alphaDouble;
					}
					alpha=(int)Math.ceil(alphaDouble);
					alpha=alpha>255?255:alpha;

				} else {
					// down
					double tmpAlpha = (oldy-y) * (255.0 / adHeight);
					// Fading back only happens while the position is inside the ad area; below it,
					// the bar keeps its current alpha.
					if(y<adHeight)
					{
						// Reaching the top makes the bar fully transparent, whatever alpha was
						// left.
						if(y<=0)
						{
							alphaDouble=0;
						}else
						{
							// Values at or below 1 are left as they are rather than reduced
							// further.
							if(alphaDouble>1)
							{
								alphaDouble-=tmpAlpha;
								alphaDouble=alphaDouble<0?0:alphaDouble;
							}	
						}
					}
					alpha=(int)Math.ceil(alphaDouble);
					alpha=alpha<0?0:alpha;
				}
				// Applied to the mutated drawable already set on layout_widget, so no new
				// setBackground call is needed.
				drawableBg.setAlpha(alpha);
			}
		});
	}

	private void init() {

		// Adapters and toasts read this shared context, so it must be set before the adapters
		// inflate views.
		Constant.mContext = this;

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("refresh_subscribe_main");
		// Paired with unregisterReceiver in onDestroy.
		this.registerReceiver(receiver, intentFilter);

		layout_widget = (LinearLayout) findViewById(R.id.layout_widget);
		btn_main_qr = (ImageView) findViewById(R.id.btn_main_qr);
		et_keyword = (EditText) findViewById(R.id.et_keyword);
		et_keyword.setOnClickListener(this);
		list_today = (PullRefreshListView) findViewById(R.id.list_today);
		btn_main_qr.setOnClickListener(this);
		// init广告图
		View convertView = LayoutInflater.from(this).inflate(
				R.layout.item_today_20190708, null);
		roll_ad = (RollingCycle) convertView.findViewById(R.id.roll_ad);
		layout_ad = (RelativeLayout) convertView.findViewById(R.id.layout_ad);
		layout_ad_point = (LinearLayout) convertView
				.findViewById(R.id.layout_ad_point);
		layout_tjzt = (LinearLayout) convertView.findViewById(R.id.layout_tjzt);
		layout_zxtj = (LinearLayout) convertView.findViewById(R.id.layout_zxtj);
		gv_tjzt = (GridView) convertView.findViewById(R.id.gv_tjzt);
		gv_zxtj = (GridView) convertView.findViewById(R.id.gv_zxtj);
		iv_default_ad = (ImageView) convertView
				.findViewById(R.id.iv_default_ad);
		layout_loading_ad_main = (LinearLayout) convertView
				.findViewById(R.id.layout_loading_ad_main);
		// Rolling is on by default; a single ad or a playing video turns it off.
		roll_ad.isCanRolling = true;
		iv_more_tjzt = (ImageView) convertView.findViewById(R.id.iv_more_tjzt);
		iv_more_zxtj = (ImageView) convertView.findViewById(R.id.iv_more_zxtj);
		iv_more_tjzt.setOnClickListener(this);
		iv_more_zxtj.setOnClickListener(this);

		/* 设置下拉刷新属性 */
		list_today.addHeaderView(convertView);
		AdapterToday mAdapter = new AdapterToday();
		list_today.setAdapter(mAdapter);

		// Pull-to-refresh only: load-more is off, so the refresh listener is the only trigger for
		// reloading.
		list_today.setCanRefresh(true);
		list_today.setAutoLoadMore(false);
		list_today.setCanLoadMore(false);
		list_today.setMoveToFirstItemAfterRefresh(true);
		list_today.setDoRefreshOnUIChanged(false);
		// Each pull starts a new AsyncLoadIndexZxts; its onPostExecute calls onRefreshComplete to
		// end the pull state.
		list_today.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				objAsyncLoadIndexZxts = new AsyncLoadIndexZxts();
				objAsyncLoadIndexZxts.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});

			}
		});

		// Highlights the dot for the shown page, after wrapping out-of-range indexes.
		roll_ad.setOnScreenChangedListener(new OnScreenChangedListener() {
			@Override
			public void OnScreenChanged(int curScreen, int screenCount) {
				// With 3 ads, index -1 becomes 2 and index 3 becomes 0, so dot 0 is lit after
				// moving past the last page.
				if (curScreen == -1) {
					curScreen = screenCount - 1;
				}
				if (curScreen == screenCount) {
					curScreen = 0;
				}

				for (int i = 0; i < layout_ad_point.getChildCount(); i++) {
					ImageView pointView = (ImageView) layout_ad_point
							.getChildAt(i);
					if (i == (curScreen % screenCount)) {
						pointView.setBackgroundResource(R.drawable.point_cur);
					} else {
						pointView.setBackgroundResource(R.drawable.point);
					}
				}
			}

		});
		// Opens the catalog's course list, passing its name and ID; an exception is printed and
		// the tap is dropped.
		gv_tjzt.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					Bundle b = new Bundle();
					b.putString("catalogName",
							adapterTjzt.mList.get(position).CatalogName);
					b.putString("catalogID",
							adapterTjzt.mList.get(position).CatalogID);
					Util.startActivity(TodayActivityV20190708.this,
							CourseActivityV2.class, b, false);
				} catch (Exception err) {
					err.printStackTrace();
				}
			}
		});

		gv_zxtj.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// ZxtsInfoActivity gets its item through GlobalData.curZxts, so this must be set
				// before the activity starts.
				GlobalData.curZxts = adapterZxtj.mList.get(position);
				Util.startActivity(TodayActivityV20190708.this,
						ZxtsInfoActivity.class, false);
			}
		});

		// Adapters hold clones, so the background task can clear and refill the GlobalData lists
		// without changing the data a grid shows until onPostExecute hands over new clones.
		adapterZxtj = new AdapterZxtj(
				(ArrayList<EntityZxts>) GlobalData.listZxtsIndex.clone());
		gv_zxtj.setAdapter(adapterZxtj);

		adapterTjzt = new AdapterTjzt(
				(ArrayList<EntityCourseCatalog>) GlobalData.listTjzt.clone());
		gv_tjzt.setAdapter(adapterTjzt);

		// Sizes the grids from the current global counts and fixes the ad height before any data
		// arrives.
		ReSetGvHeight();
		ReSetAdSize();

		// 请求广告图数据
		new AsyncLoadAd().execute();

		// With no cached data, this starts the same refresh path as a user pull, which calls
		// onRefresh.
		if (GlobalData.listTjzt.size() == 0
				&& GlobalData.listZxtsIndex.size() == 0) {
			//模拟手动下拉刷新
			list_today.pull2RefreshManually();
		}

		initGonggaoPage();
	}

	/**
	 * 初始化公告页面（sd卡上数据）：复制完整包到sdcard，再解压sdcard上的完整包。
	 */
	private void initGonggaoPage() {
		//将gonggao.zip文件复制到sdcard上
		FileUtil.CopyAssetsFile(ConfigUtil.SAVE_PATH + "gonggao.zip", "gonggao.zip", this);
		//解压zip文件
		try {
			// An unzip failure is only printed, so the screen still opens without the extracted
			// pages.
			FileUtil.unzip(ConfigUtil.SAVE_PATH + "gonggao.zip", ConfigUtil.SDCARD_GONGGAO_PAGE_DIR);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True during the 2 seconds after a first Back press; mHandler sets it back to false.
	 */
	private boolean isExit = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here, so the default finish never runs; exit() decides.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void exit() {
		// First press: show a hint and schedule the reset 2000 ms later.
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(),
					R.string.common_exit_repeat_press, Toast.LENGTH_SHORT)
					.show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			// Second press within the window: broadcasts "finish" across the app, clears the
			// shared GlobalData, then finishes this activity.
			getApplicationContext().sendBroadcast(
					new Intent("finish"));
			GlobalData.clearData();

			Util.finishActivity(this);
		}
	}

	/**
	 * Any message resets the double-press flag; only the delayed message from exit() is sent to
	 * it.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();

		Util.LogD("今天onDestroy");

		unregisterReceiver(receiver);

		// Drops pending carousel messages so the 5-second loop stops with the activity.
		handler.removeMessages(2);
	}

	@Override
	public void onPause() {
		super.onPause();
		Util.LogD("今天onPause");
		// Ends the "stay_today" timing event that onResume starts with the same ID and label, so
		// the two calls bracket the time this screen is visible.
		StatService.onEventEnd(TodayActivityV20190708.this, "stay_today", "\u6d60\u5a42\u3049\u6924\u975b\u4ee0\u9423\u6b10\u6902\u95c0\ufffd");

	}

	@Override
	public void onResume() {
		super.onResume();
		Util.LogD("今天onResume");
		StatService.onEventStart(TodayActivityV20190708.this, "stay_today",
				"\u6d60\u5a42\u3049\u6924\u975b\u4ee0\u9423\u6b10\u6902\u95c0\ufffd");

	}

	@Override
	public void onClick(View v) {
		// With no connection, recreates the hosting parent activity; the switch below still runs
		// for the tapped view.
		if (!Util.hasInternet(Constant.mContext)) {
			getParent().recreate();
		}
		Bundle b = new Bundle();
		switch (v.getId()) {
		case R.id.et_keyword: {
			// Opens search with an empty keyword and search type "1".
			b.putString("keyword", "");
			b.putString("searchtype", "1");
			Util.startActivity(TodayActivityV20190708.this,
					SearchActivityV2.class, b, false);
			break;
		}
		case R.id.btn_main_qr: {
			Util.startActivity(TodayActivityV20190708.this,
					CaptureActivity.class, false);
			break;
		}
		case R.id.iv_more_tjzt: {
			// Sent as an app-wide broadcast, so a receiver elsewhere decides what selecting the
			// catalog means.
			getApplication().sendBroadcast(
					new Intent("ACTION_SELECT_COURSE_CATALOG_BUTTON"));
			break;
		}
		case R.id.iv_more_zxtj: {
			Util.startActivity(TodayActivityV20190708.this,
					ZxtsActivity.class, false);
			break;
		}
		case R.id.btn_widget_search: {
			b.putString("keyword", "");
			b.putString("searchtype", "1");
			Util.startActivity(TodayActivityV20190708.this,
					SearchActivityV2.class, b, false);
			break;
		}
		default:
			break;
		}
	}

	/* 设置分类图表列表高度 */
	private void ReSetGvHeight() {
		int rowHeightIndexCatalog = this.indexCatalogHeight
				+ Util.dip2px(this, 10);
		int paddingHeightIndexCatalog = Util.dip2px(this, 20);
		int paddingHeight = Util.dip2px(this, 10);
		LinearLayout.LayoutParams params5 = (LinearLayout.LayoutParams) gv_tjzt.getLayoutParams();
		params5.height = ((int) Math.ceil(GlobalData.listTjzt.size() / 3.0)
				* rowHeightIndexCatalog + paddingHeightIndexCatalog - Util
				.dip2px(this, 10));
		gv_tjzt.setLayoutParams(params5);

		// 资讯推荐
		int rowHeight = (int) getResources().getDimension(
				R.dimen.height_course_tj)
				+ Util.dip2px(this, 1);
		LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) gv_zxtj.getLayoutParams();
		// News grid: rows = ceil(count / 2), each the item dimension plus 1 dp, plus 10 dp
		// padding; for example, 5 items give 3 rows.
		params3.height = (int) Math.ceil(GlobalData.listZxtsIndex.size() / 2.0)
				* rowHeight + paddingHeight;
		gv_zxtj.setLayoutParams(params3);
	}

	/**
	 * 重新设置按钮大小
	 * 
	 * @param btn
	 */
	private void ReSetBtnSize(ImageView btn) {
		// Three images share the width left after 50 dp of margins; on a 1080 px screen at density
		// 3, (1080 − 150) / 3 = 310 px wide and 310 × 0.4285 → 132 px high.
		this.indexCatalogWidth = (screenWdith - Util.dip2px(this, 50)) / 3;
		this.indexCatalogHeight = (int) (this.indexCatalogWidth * 0.4285);

		// Called on every bind in AdapterTjzt.getView, so recycled views are resized too.
		ViewGroup.LayoutParams lp1 = btn.getLayoutParams();
		lp1.width = indexCatalogWidth;
		lp1.height = indexCatalogHeight;
		btn.setLayoutParams(lp1);
	}

	private void ReSetAdSize() {

		// Pattern "0" formats with no fraction digits, using DecimalFormat's default half-even
		// rounding; parsing the text back gives an int, so 1080 × 0.68 = 734.4 becomes 734.
		String string = "0";
		DecimalFormat df = new DecimalFormat();
		df.applyPattern(string);
		int height = Integer.parseInt(df.format(screenWdith * 0.68));

		int width = getResources().getDisplayMetrics().widthPixels;
		// Sets the same catalog sizes as ReSetBtnSize, so ReSetGvHeight can use them before any
		// grid item is bound.
		this.indexCatalogWidth = (width - Util.dip2px(this, 50)) / 3;
		this.indexCatalogHeight = (int) (this.indexCatalogWidth * 0.4285);

		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layout_ad
				.getLayoutParams();
		lp.height = height;
		// Also sets the fade distance the scroll listener uses.
		this.adHeight=height;
		layout_ad.setLayoutParams(lp);
	}

	/* 广告图列表 **/
	class AsyncLoadAd extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = "success";
			// The list is emptied before the fetch, and onPostExecute reads only
			// GlobalData.listAd, so the carousel shows whatever GetAdList leaves there.
			GlobalData.listAd.clear();

			if (GlobalData.listAd.size() == 0) {
				ManagerMain.GetAdList(TodayActivityV20190708.this, 0);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (result.equals("success")) {
					// No ads: the default image replaces the carousel.
					if (GlobalData.listAd.size() == 0) {
						iv_default_ad.setVisibility(View.VISIBLE);
						roll_ad.setVisibility(View.GONE);
						roll_ad.setOnTouchListener(new View.OnTouchListener() {
							public boolean onTouch(View v, MotionEvent event) {
								return false;
							}
						});
					} else {

						// Stops the parent list from taking the carousel's swipe gestures;
						// returning false lets RollingCycle still handle the touch.
						roll_ad.setOnTouchListener(new View.OnTouchListener() {
							public boolean onTouch(View v, MotionEvent event) {
								roll_ad.getParent().requestDisallowInterceptTouchEvent(true);
								return false;
							}
						});

						iv_default_ad.setVisibility(View.GONE);
						if (roll_ad.getVisibility() == View.GONE) {
							roll_ad.setVisibility(View.VISIBLE);
						}

						// One page cannot rotate, so rolling is turned off.
						if (GlobalData.listAd.size() == 1) {
							roll_ad.isCanRolling = false;
						}
						// Each ad gets one inflated page added to roll_ad and one dot added to
						// layout_ad_point, in the same order.
						for (int i = 0; i < GlobalData.listAd.size(); i++) {
							RelativeLayout tmp = (RelativeLayout) LayoutInflater
									.from(TodayActivityV20190708.this)
									.inflate(R.layout.item_ad, null, false);
							final ImageView iv_ad = (ImageView) tmp
									.findViewById(R.id.iv_ad);
							final ImageView iv_video_play = (ImageView) tmp
									.findViewById(R.id.iv_video_play);
							final VideoView vv_ad = (VideoView) tmp
									.findViewById(R.id.vv_ad);
							final LinearLayout layout_video = (LinearLayout) tmp
									.findViewById(R.id.layout_video);

							final LinearLayout layout_loading_ad = (LinearLayout) tmp
									.findViewById(R.id.layout_loading_ad);

							// Page index stored as text; the page click handler parses it back to
							// find the ad.
							tmp.setTag(i + "");

							// The image callback finds its page by comparing this tag with the
							// loaded URL.
							iv_ad.setTag(GlobalData.listAd.get(i).Picture
									.trim());

							// Type 6 ads are videos: the play button is shown and the video path
							// comes from Content.
							if (GlobalData.listAd.get(i).Type == 6) {
								iv_video_play.setVisibility(View.VISIBLE);
								vv_ad.setVideoPath(GlobalData.listAd.get(i).Content
										.trim());
							}

							// Shows the page spinner while the player buffers and hides it on any
							// other info event.
							vv_ad.setOnInfoListener(new OnInfoListener() {
								@Override
								public boolean onInfo(MediaPlayer mp, int what,
										int extra) {
									switch (what) {
									case MediaPlayer.MEDIA_INFO_BUFFERING_START: {
										layout_loading_ad
												.setVisibility(View.VISIBLE);
										break;
									}
									case MediaPlayer.MEDIA_INFO_BUFFERING_END: {
										layout_loading_ad
												.setVisibility(View.GONE);
										break;
									}
									default: {
										layout_loading_ad
												.setVisibility(View.GONE);
										break;
									}
									}
									return false;
								}
							});

							vv_ad.setOnPreparedListener(new OnPreparedListener() {

								@Override
								public void onPrepared(MediaPlayer mp) {
									layout_loading_ad.setVisibility(View.GONE);
								}
							});

							// Tapping the video stops playback: it pauses the video, shows the
							// image and dots again, clears isTouching, and allows rolling again
							// only when there is more than one ad.
							layout_video
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											if (GlobalData.listAd.size() > 1) {
												roll_ad.isCanRolling = true;
											}

											iv_video_play
													.setVisibility(View.VISIBLE);
											isTouching = false;
											iv_ad.setVisibility(View.VISIBLE);
											layout_video.setVisibility(View.GONE);
											vv_ad.pause();
											layout_ad_point
													.setVisibility(View.VISIBLE);
											layout_loading_ad
													.setVisibility(View.GONE);
										}
									});

							// Restarts from the start when the video ends, so a video ad loops
							// until it is tapped.
							vv_ad.setOnCompletionListener(new OnCompletionListener() {

								@Override
								public void onCompletion(MediaPlayer mp) {
									vv_ad.seekTo(0);
									vv_ad.start();
								}
							});

							// Starts playback in place of the image; rolling, the dots and the
							// handler loop (through isTouching) stop while it plays.
							iv_video_play
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											v.setVisibility(View.GONE);
											isTouching = true;
											iv_ad.setVisibility(View.GONE);
											layout_video
													.setVisibility(View.VISIBLE);

											vv_ad.start();

											roll_ad.isCanRolling = false;
											layout_ad_point
													.setVisibility(View.GONE);
										}
									});

							tmp.setOnTouchListener(new View.OnTouchListener() {
								public boolean onTouch(View v, MotionEvent event) {
									return false;
								}
							});

							// Acts on ad Type: 1 opens a course, 2 an exam, 3 a bulletin page by
							// ADID, 4 an outside URL, 5 a study map by plan and batch; other types
							// do nothing on a page tap.
							tmp.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									int index = Integer.parseInt(v.getTag()
											.toString());
									EntityAD ad = GlobalData.listAd.get(index);
									if (ad.Type == 1) {
										// The course and exam screens read their IDs from
										// GlobalData, so the ID is set before the screen starts.
										GlobalData.curCourseID = ad.Content
												.trim();
										Util.startActivity(
												TodayActivityV20190708.this,
												CourseInfoActivity_2016_V1.class,
												false);
									} else if (ad.Type == 2) {
										GlobalData.curExamID = ad.Content
												.trim();
										Util.startActivity(
												TodayActivityV20190708.this,
												ExamDetailActivity.class, false);
									} else if (ad.Type == 3) {
										// Bulletin pages load from the app's bundled assets, with
										// the ad ID passed in the query string.
										Bundle b = new Bundle();
										b.putString(
												"url",
												"file:///android_asset/gonggao/BulletinInfo.htm?client=android&id="
														+ ad.ADID.trim());
										b.putString("title", "公告");
										b.putString("orientation", "portrait");
										Util.startActivity(
												TodayActivityV20190708.this,
												WebviewActivity.class, b, false);
									} else if (ad.Type == 4) {
										Bundle b = new Bundle();
										b.putString("url", ad.Content.trim());
										b.putString("title", "外部链接");
										b.putString("orientation", "portrait");
										Util.startActivity(
												TodayActivityV20190708.this,
												WebviewActivity.class, b, false);
									} else if (ad.Type == 5) {
										Bundle b = new Bundle();
										b.putString("planID", ad.Content
												.trim());
										b.putString("batchID", ad.BatchID
												.trim());
										Util.startActivity(
												TodayActivityV20190708.this,
												StudyMapActivity.class, b,
												false);
									}
								}

							});

							Bitmap cachedImage = asyncImageLoader
									.loadDrawable(
											GlobalData.listAd.get(i).Picture,
											new AsyncImageLoader.ImageCallback() {
												public void imageLoaded(
														Bitmap imageDrawable,
														String imageUrl) {
													// Searches every carousel page, because the callback
													// only has the URL; child 0 is taken to be the image
													// and child 3 the loading layout of item_ad.
													for (int i = 0; i < roll_ad
															.getChildCount(); i++) {
														RelativeLayout layoutChild = (RelativeLayout) roll_ad
																.getChildAt(i);
														ImageView iv = (ImageView) layoutChild
																.getChildAt(0);
														LinearLayout layout = (LinearLayout) layoutChild
																.getChildAt(3);

														if (iv.getTag()
																.toString()
																.equals(imageUrl)) {
															iv.setImageBitmap(imageDrawable);
															iv.setVisibility(View.VISIBLE);
															layout.setVisibility(View.GONE);
														}
													}
												}

											});
							// An image already in the cache is returned at once and set as the
							// background drawable, with no wait for the callback.
							if (cachedImage != null) {
								iv_ad.setVisibility(View.VISIBLE);
								layout_loading_ad.setVisibility(View.GONE);
								BitmapDrawable drawable = new BitmapDrawable(
										cachedImage);
								iv_ad.setBackgroundDrawable(drawable);
							}
							roll_ad.addView(tmp);

							// Dots are 20×20 px; the first starts highlighted and each later one
							// has a 15 px left margin.
							ImageView pointView = new ImageView(
									TodayActivityV20190708.this);
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
									20, 20);
							if (i == 0) {
								pointView
										.setBackgroundResource(R.drawable.point_cur);
							} else {
								lp.leftMargin = 15;
								pointView
										.setBackgroundResource(R.drawable.point);
							}
							pointView.setLayoutParams(lp);
							layout_ad_point.addView(pointView);
						}
					}
				} else {
					Util.createToast(Constant.mContext,
							R.string.msg_load_failed, 3000).show();
				}

				// Runs for every result, so the main spinner always goes away.
				layout_loading_ad_main.setVisibility(View.GONE);
				roll_ad.setVisibility(View.VISIBLE);

				// ad自动切换
				if (GlobalData.listAd.size() > 1) {
					Message msg = new Message();
					msg.what = 2;
					handler.sendMessageDelayed(msg, 5000);
				}
			} catch (Exception err) {
				err.printStackTrace();
			}
		}
	}

	/* 资讯和推荐分类 **/
	class AsyncLoadIndexZxts extends AsyncTask<Void, Void, String> {
		int preLoadDataCount = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = "success";
			// Both global lists are cleared and then refilled by the manager calls; the grids keep
			// showing their earlier clones in the meantime.
			GlobalData.listTjzt.clear();
			GlobalData.listZxtsIndex.clear();

			if (GlobalData.listTjzt.size() == 0) {
				ManagerZxts.GetIndexTjztList(TodayActivityV20190708.this);
			}
			if (GlobalData.listZxtsIndex.size() == 0) {
				ManagerZxts.GetIndexZxtsList(TodayActivityV20190708.this);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// Ends the pull indicator first, before any other result handling.
				list_today.onRefreshComplete();

				if (result.equals("success")) {

					// Fresh clones keep the adapters apart from later changes to the global lists.
					adapterZxtj.mList = (ArrayList<EntityZxts>) GlobalData.listZxtsIndex
							.clone();
					adapterTjzt.mList = (ArrayList<EntityCourseCatalog>) GlobalData.listTjzt
							.clone();
					adapterZxtj.notifyDataSetChanged();
					adapterTjzt.notifyDataSetChanged();

					// Each section's header and grid are hidden when its list is empty and shown
					// again when it has data.
					if (GlobalData.listTjzt.size() == 0) {
						layout_tjzt.setVisibility(View.GONE);
						gv_tjzt.setVisibility(View.GONE);
					} else {
						layout_tjzt.setVisibility(View.VISIBLE);
						gv_tjzt.setVisibility(View.VISIBLE);
					}
					if (GlobalData.listZxtsIndex.size() == 0) {
						layout_zxtj.setVisibility(View.GONE);
						gv_zxtj.setVisibility(View.GONE);
					} else {
						layout_zxtj.setVisibility(View.VISIBLE);
						gv_zxtj.setVisibility(View.VISIBLE);
					}

					// Grid heights depend on item counts, so they must be recomputed after every
					// reload.
					ReSetGvHeight();
				} else {
					Util.createToast(Constant.mContext,
							R.string.msg_load_failed, 3000).show();
				}

			} catch (Exception err) {
				err.printStackTrace();
			}
		}
	}

	/**
	 * Always reports zero rows; it exists so the pull-to-refresh list has an adapter under its
	 * header.
	 */
	private class AdapterToday extends BaseAdapter {

		private LayoutInflater mInflater;

		public AdapterToday() {

		}

		public int getCount() {
			return 0;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			if (getCount() == 0) {
				return null;
			}
			return convertView;
		}

	}

	/**
	 * News grid adapter; ReSetGvHeight sizes this grid for two items per row.
	 */
	private class AdapterZxtj extends BaseAdapter {
		private ArrayList<EntityZxts> mList;
		private LayoutInflater mInflater;
		public Drawable drawableDefault = null;

		public AdapterZxtj(ArrayList<EntityZxts> list) {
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

		public View getView(int position, View convertView, ViewGroup parent) {

			if (getCount() == 0) {
				return null;
			}

			// The placeholder image is loaded once per adapter and reused on every bind.
			if (this.drawableDefault == null) {
				this.drawableDefault = getResources().getDrawable(
						R.drawable.img_course_default);
			}

			try {
				if (mInflater == null) {
					mInflater = LayoutInflater.from(Constant.mContext);
				}
				ViewHolder holder;

				// A new view gets a holder stored as its tag; a recycled view reuses its holder,
				// so findViewById runs once per view.
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.item_course_tj,
							null);

					holder = new ViewHolder();

					holder.img_course_item = (ImageView) convertView
							.findViewById(R.id.img_course_item);
					holder.tv_zxtj_name = (TextView) convertView
							.findViewById(R.id.tv_course_name);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				holder.tv_zxtj_name.setText(mList.get(position).getSpecialTitle());

				String imageUrl = mList.get(position).getImageUrl();
				// The URL tag lets the async callback find the view with findViewWithTag; a view
				// recycled to another URL no longer matches, so a late bitmap is not put on the
				// wrong item.
				holder.img_course_item.setTag(imageUrl);
				// Placeholder first, so a recycled view never shows the previous item's image
				// while the new one loads.
				holder.img_course_item.setImageDrawable(drawableDefault);
				// URLs without a file name are not loaded and keep the placeholder.
				if (!FileUtil.getFileNameFromUrl(imageUrl).equals("")) {
					Bitmap cachedImage = asyncImageLoader.loadDrawable(
							imageUrl, new AsyncImageLoader.ImageCallback() {
								public void imageLoaded(Bitmap imageDrawable,
										String imageUrl) {
									ImageView imageViewByTag = (ImageView) gv_zxtj
											.findViewWithTag(imageUrl);
									if (imageViewByTag != null) {
										if (imageDrawable != null) {
											imageViewByTag
													.setImageBitmap(imageDrawable);
										}

									}
								}
							});
					// A cached image is applied at once; otherwise the callback applies it later.
					if (cachedImage != null) {
						holder.img_course_item
								.setImageBitmap(cachedImage);

					}
				}
				return convertView;
			} catch (Exception err) {
				err.printStackTrace();
				// An exception is printed and null is returned for this position.
				return null;
			}
		}
	}

	/**
	 * 分类按钮适配器，推荐专题
	 * 
	 */
	private class AdapterTjzt extends BaseAdapter {

		/**
		 * Catalog grid adapter; each cell is only an image, sized by ReSetBtnSize, and a click
		 * opens the catalog through the item listener in init().
		 */
		private ArrayList<EntityCourseCatalog> mList;
		private LayoutInflater mInflater;
		public Drawable drawableDefault = null;

		public AdapterTjzt(ArrayList<EntityCourseCatalog> list) {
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

		public View getView(int position, View convertView, ViewGroup parent) {

			if (getCount() == 0) {
				return null;
			}

			if (this.drawableDefault == null) {
				this.drawableDefault = getResources().getDrawable(
						R.drawable.icon_default_tjzq);
			}

			try {
				if (mInflater == null) {
					mInflater = LayoutInflater.from(Constant.mContext);
				}
				ViewHolderCatalog holder;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.item_index_catalog,
							null);

					holder = new ViewHolderCatalog();

					holder.btn_catalog = (ImageView) convertView
							.findViewById(R.id.btn_catalog);
					
					convertView.setTag(holder);
				} else {
					holder = (ViewHolderCatalog) convertView.getTag();
				}

				String imageUrl = mList.get(position).ImgSrc;
				holder.btn_catalog.setTag(imageUrl);
				holder.btn_catalog.setImageDrawable(this.drawableDefault);
				// Same tag-and-callback loading as the news grid, but searched within gv_tjzt.
				if (!FileUtil.getFileNameFromUrl(imageUrl).equals("")) {
					Bitmap cachedImage = asyncImageLoader.loadDrawable(
							imageUrl, new AsyncImageLoader.ImageCallback() {
								public void imageLoaded(Bitmap imageDrawable,
										String imageUrl) {
									ImageView imageViewByTag = (ImageView) gv_tjzt
											.findViewWithTag(imageUrl);
									if (imageViewByTag != null) {
										if (imageDrawable != null) {
											imageViewByTag
													.setImageBitmap(imageDrawable);
										}

									}
								}
							});
					if (cachedImage != null) {
						holder.btn_catalog.setImageBitmap(cachedImage);
					}
				}
				
				ReSetBtnSize(holder.btn_catalog);
				return convertView;
			} catch (Exception err) {
				err.printStackTrace();
				return null;
			}
		}
	}

	/**
	 * Caches the news cell's views on the recycled view through setTag.
	 */
	private static class ViewHolder {
		private TextView tv_zxtj_name;
		private ImageView img_course_item;
	}
	
	/**
	 * Caches the catalog cell's image view so recycled views skip findViewById.
	 */
	private static class ViewHolderCatalog {
		private ImageView btn_catalog;
	}
}
