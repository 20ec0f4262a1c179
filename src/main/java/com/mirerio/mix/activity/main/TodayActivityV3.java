/*
 * Builds a home screen from a pull-to-refresh list whose only content is a header view: a banner
 * carousel of ads with indicator dots and a block of zxts rows. init wires up the header, starts
 * AsyncLoadAd to fill GlobalData.listAd and build the carousel pages, and, when
 * GlobalData.listZxtsIndex is empty, triggers a refresh that runs AsyncLoadCourse. Both tasks
 * fetch into GlobalData on a background thread and build views in onPostExecute on the UI thread.
 * A Handler message with what 2 advances the carousel every five seconds and reposts itself until
 * onDestroy removes it.
 */
package com.mirerio.mix.activity.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lanraTro.R;
import com.mirerio.mix.activity.BaseActivity;
import com.mirerio.mix.activity.course.CourseInfoActivity_2016_V1;
import com.mirerio.mix.activity.exam.ExamDetailActivity;
import com.mirerio.mix.activity.qr.CaptureActivity;
import com.mirerio.mix.activity.study.StudyMapActivity;
import com.mirerio.mix.activity.zxts.ZxtsActivity;
import com.mirerio.mix.activity.zxts.ZxtsInfoActivity;
import com.mirerio.mix.entity.EntityAD;
import com.mirerio.mix.entity.EntityZxts;
import com.mirerio.mix.util.AsyncImageLoader;
import com.mirerio.mix.util.Constant;
import com.mirerio.mix.util.GlobalData;
import com.mirerio.mix.util.Util;
import com.mirerio.mix.webservice.ManagerMain;
import com.mirerio.mix.webservice.ManagerZxts;
import com.mirerio.mix.widget.PullRefreshListView;
import com.mirerio.mix.widget.RollingCycle;

import java.text.DecimalFormat;
import java.util.Date;

public class TodayActivityV3 extends BaseActivity implements View.OnClickListener{
	
	/**
	 * These views belong to the inflated header layout, not the activity layout, so init looks
	 * them up through the header view rather than through findViewById on the activity.
	 */
	private LinearLayout layout_loading_ad_main;
	PullRefreshListView list_today;
	private LinearLayout layout_ad_point;
	private RelativeLayout layout_ad;
	private RollingCycle roll_ad;  
	
	private ImageView iv_default_ad;
	private LinearLayout layout_zxts;
	private TextView tv_more_zxts;
	
	
	/**
	 * Created up front so that onDestroy can call isCancelled without a null check even if no
	 * refresh has run. Each refresh replaces it with a new instance, because an AsyncTask can only
	 * be executed once.
	 */
	AsyncLoadCourse objAsyncLoadCourse = new AsyncLoadCourse();
	
	
	/**
	 * Shared by the ad pages and the zxts rows. loadDrawable returns a bitmap right away when it
	 * has one, otherwise null, and later calls the callback with the URL, which the callers match
	 * against view tags.
	 */
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	/**
	 * While true, a what-2 message is dropped without being reposted, so the carousel stays still
	 * until another what-2 message is posted.
	 */
	private boolean isTouching = false;
	/**
	 * Runs on the main thread. Case 1 only reads the list size and changes nothing.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case 1:
				GlobalData.listJPCourse.size();
				break;
			case 2:
				if(!isTouching){
					roll_ad.getChildCount();  
			        // 当前第几屏？  
			        int cur = roll_ad.getCurrentScreen();  
			        // Example: on screen 2 of 3, this snaps to 3. The screen-changed listener set
			        // in init maps an index equal to the total back to 0 when it updates the dots.
			        cur++;  
			        // 执行   
			        roll_ad.snapToScreen(cur);  
			       
			        // A new Message is built because the one being handled is recycled after
			        // dispatch. Reposting is what keeps the five-second cycle going.
			        Message msg1 = new Message();
			        msg1.what = 2;
			        handler.sendMessageDelayed(msg1, 5000);
				}
				break;
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_today_v3);
		init();
		
	
	}
	private void init(){
		Util.LogE("today\u9352\u6fc6\ue750\u9356\ufffd");
		// Later toasts and the network check in onClick use this static context, so it holds a
		// reference to this activity.
		Constant.mContext = this;
		
		list_today=(PullRefreshListView)findViewById(R.id.list_today);
		
		//首页banner
		View convertView = LayoutInflater.from(this).inflate(R.layout.item_today_v2, null);
		roll_ad = (RollingCycle) convertView.findViewById(R.id.roll_ad);
		layout_ad=(RelativeLayout)convertView.findViewById(R.id.layout_ad);
		layout_ad_point=(LinearLayout)convertView.findViewById(R.id.layout_ad_point);
		tv_more_zxts = (TextView)convertView.findViewById(R.id.tv_more_zxts);
		layout_zxts = (LinearLayout)convertView.findViewById(R.id.layout_zxts);
		tv_more_zxts.setOnClickListener(this);
		iv_default_ad=(ImageView)convertView.findViewById(R.id.iv_default_ad);
		layout_loading_ad_main=(LinearLayout)convertView.findViewById(R.id.layout_loading_ad_main);
		roll_ad.isCanRolling=true;
		// The header is added before setAdapter, which older ListView versions require. Since the
		// adapter reports zero items, the header is the list's whole visible content.
		list_today.addHeaderView(convertView);

		AdapterToday mAdapter = new AdapterToday();
		list_today.setAdapter(mAdapter);
		
		// Only pull-down refresh is enabled; paging with load-more is turned off.
		list_today.setCanRefresh(true);
		list_today.setAutoLoadMore(false);
		list_today.setCanLoadMore(false);
		list_today.setMoveToFirstItemAfterRefresh(true);
		list_today.setDoRefreshOnUIChanged(false);
		
		list_today.setOnRefreshListener(new PullRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Runs on THREAD_POOL_EXECUTOR, so it does not queue behind AsyncLoadAd, which
				// uses the default serial execute().
				objAsyncLoadCourse = new AsyncLoadCourse();
				objAsyncLoadCourse.isRefresh = true;
				objAsyncLoadCourse.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				
			}
		});
		roll_ad.setOnScreenChangedListener(new RollingCycle.OnScreenChangedListener() {  
        @Override  
		    public void OnScreenChanged(int curScreen,int totalScreen) {  
		      
		    	// Wraps indexes past either end. Example with totalScreen 3: -1 becomes 2 and 3
		    	// becomes 0, then dot i is highlighted when i equals curScreen % 3.
		    	if(curScreen==-1){
		    		curScreen=totalScreen-1;
		    	}
		    	if(curScreen==totalScreen){
		    		curScreen=0;
		    	}
		        // The dots are added in AsyncLoadAd, one per ad and in page order, so dot i
		        // matches carousel page i.
		        for (int i = 0; i < layout_ad_point.getChildCount(); i++) {  
		            	
		        		ImageView pointView = (ImageView) layout_ad_point.getChildAt(i);  
		        	    if (i == curScreen%totalScreen) {  
		                pointView.setBackgroundResource(R.drawable.point_cur);  
		            } else {  
		                pointView.setBackgroundResource(R.drawable.point);  
		            }  
		        }  
		    }  
		});
		ReSetGvHeight();
		// Must run after layout_ad is found, since it rewrites that view's LayoutParams.
		ReSetAdSize();
		new AsyncLoadAd().execute();
		// The zxts data is fetched only when the global list is empty, so data already held in
		// GlobalData is not requested again.
		if(GlobalData.listZxtsIndex.size()==0){
			list_today.pull2RefreshManually();
		}
	}

	/**
	 * Set by the first back press and cleared by mHandler two seconds later. A second press inside
	 * that window exits.
	 */
	private boolean isExit = false;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//退出
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	} 
	/**
	 * 退出
	 */
	public void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), R.string.common_exit_repeat_press, Toast.LENGTH_SHORT).show();
			// Any message to mHandler clears isExit. A 2000 ms delay gives the length of the
			// double-press window.
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			//退出应用程序
			getApplicationContext().sendBroadcast(new Intent("finish"));
			GlobalData.clearData();
			Util.finishActivity(this);
			
		}
	}
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};
	@Override
	public void onDestroy(){
		 super.onDestroy();
		 Util.LogD("\u6d60\u5a42\u3049onDestroy");
		  //轮播线程关闭
		  handler.removeMessages(2);
		  // 首屏加载关闭
		  
		  if(objAsyncLoadCourse.isCancelled()==false){
			  // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so no zxts views
			  // are rebuilt after destruction. The carousel message was removed just above, for
			  // the same reason.
			  objAsyncLoadCourse.cancel(true);
			  objAsyncLoadCourse = null;
		  }
	}
	
	@Override
	public void onPause(){
		super.onPause();
		Util.LogD("\u6d60\u5a42\u3049onPause");
		// Together with onEventStart in onResume, this brackets the time the screen is visible
		// under the event id "stay_today".
		StatService.onEventEnd(this, "stay_today", "\u6d60\u5a42\u3049\u6924\u975b\u4ee0\u9423\u6b10\u6902\u95c0\ufffd");
	}

	
	@Override
	public void onResume(){
		super.onResume();
		Util.LogD("\u6d60\u5a42\u3049onResume");
		StatService.onEventStart(this, "stay_today", "\u6d60\u5a42\u3049\u6924\u975b\u4ee0\u9423\u6b10\u6902\u95c0\ufffd");
		
	}
	
	
	@Override
	public void onClick(View v) {
		// Without a network connection, the hosting parent activity is recreated first. The click
		// is still handled afterwards.
		if (Util.hasInternet(Constant.mContext) != true) {
			getParent().recreate();
		}
		Date date = new Date();
	    long timestamp = date.getTime();
		Bundle b = new Bundle();
		switch (v.getId()) {
		// Both search ids open SearchActivityV2 with an empty bundle and no transition animation.
		case R.id.et_search_keyword:
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.setClass(TodayActivityV3.this, SearchActivityV2.class);
			intent.putExtras(b);
			startActivity(intent);
			break;
		case R.id.btn_search:
			Intent intent2 = new Intent();
			intent2.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent2.setClass(TodayActivityV3.this, SearchActivityV2.class);
			intent2.putExtras(b);
			startActivity(intent2);
			break;
		case R.id.btn_main_qr:
			Util.startActivity(this, CaptureActivity.class, false);
			break;
			
		case R.id.tv_more_zxts:
			Util.startActivity(this, ZxtsActivity.class, false);
			break;
		}
	}
	
	/**
	 * Rebuilds every zxts row from GlobalData.listZxtsIndex. removeAllViews comes first so that a
	 * repeated refresh does not duplicate rows.
	 */
	private void BindZxtsItem(){
		layout_zxts.removeAllViews();
		
		LayoutInflater mInflater = LayoutInflater.from(this);

		int width=getResources().getDisplayMetrics().widthPixels; 
		// Example: a 1080 px wide screen at density 3 gives 30 dp = 90 px, so realWidth is 990 and
		// the image height is 990 / 6.78 ≈ 146.02, formatted as "146".
		int realWidth = width-Util.dip2px(TodayActivityV3.this, 30);
		
		
		for(int i = 0 ; i < GlobalData.listZxtsIndex.size() ; i++){
			View convertView = mInflater.inflate(R.layout.item_zxts, null);
			ImageView img_zxts_item=(ImageView)convertView.findViewById(R.id.img_zxts_item);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) img_zxts_item.getLayoutParams();
			DecimalFormat df=new DecimalFormat( "0" );
			//防止撑破屏幕
			params.height=Integer.parseInt(df.format(realWidth/6.78));
			img_zxts_item.setLayoutParams(params);
			// The callback fires later, with only the URL, so the URL is kept as the tag to find
			// which image view gets the bitmap.
			img_zxts_item.setTag(GlobalData.listZxtsIndex.get(i).HomePageImageUrl);
			Bitmap cachedImage = asyncImageLoader.loadDrawable(GlobalData.listZxtsIndex.get(i).HomePageImageUrl, new AsyncImageLoader.ImageCallback() {
				public void imageLoaded(Bitmap imageDrawable,String imageUrl) { 
					if (imageDrawable!=null ) { 
						// Every row is scanned, and each one tagged with this URL gets the bitmap,
						// so rows sharing a URL are all filled. Each row root is cast to
						// RelativeLayout, so item_zxts must have that root.
						for(int k=0;k<layout_zxts.getChildCount();k++){
							ImageView iv=(ImageView)((RelativeLayout)layout_zxts.getChildAt(k)).findViewById(R.id.img_zxts_item);
							if(iv.getTag().toString().equals(imageUrl)){
								iv.setImageBitmap(imageDrawable); 
							}
						}
					} 
				} 
			}, 100);
			if(cachedImage!=null){
				img_zxts_item.setImageBitmap(cachedImage);
			}
			// The row's entity is kept on the view, and the click copies it into
			// GlobalData.curZxts before opening ZxtsInfoActivity.
			convertView.setTag(GlobalData.listZxtsIndex.get(i));
			convertView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					try{
					GlobalData.curZxts = (EntityZxts)v.getTag();
					Util.startActivity(TodayActivityV3.this, ZxtsInfoActivity.class, false);
					}catch(Exception e){
						
					}
				}
			});
			layout_zxts.addView(convertView);
		}	
	}
	
	private void ReSetGvHeight(){

	}
	
	private void ReSetAdSize(){
		int width=getResources().getDisplayMetrics().widthPixels; 
		DecimalFormat df=new DecimalFormat( "0" );
		// Sizes the banner to 16:9 of the screen width. Example: 1080 / 16 * 9 = 607.5, and
		// DecimalFormat rounds half-even, giving 608.
		int height = Integer.parseInt(df.format((double)width/16*9)); 
		LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)layout_ad.getLayoutParams();
		lp.height=height;
		layout_ad.setLayoutParams(lp);
	}
	/**
	 * getCount always returns 0, so the list has no rows of its own and shows only the header.
	 */
	private class AdapterToday extends BaseAdapter{
		private LayoutInflater mInflater;

		public AdapterToday(){

		}
		@Override
		public int getCount() {
			return 0;
		}

		@Override
		public Object getItem(int position) {
				return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(getCount()==0){
				return null;
			}else{
				return convertView;
			}
		}
		
	}
	
	private static class ViewHolder{
		private TextView tv_course_name;
		private ImageView  img_course_item;
	}
	class AsyncLoadCourse extends AsyncTask<Void,Void,String>{
		boolean isRefresh = false;
		int preLoadDataCount=0;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(Void... params) {
			// Returns a status string, and only "success" leads to a rebind of the zxts block.
			return ManagerZxts.GetIndexZxtsList(TodayActivityV3.this);
		}
		@Override
		protected void onPostExecute(String result){
			super.onPostExecute(result);
			try{
				// The pull header is reset before the result is checked, so it closes on both
				// success and failure. A null result lands in the catch block after that reset.
				list_today.onRefreshComplete();
				if(result.equals("success"))
			      {
					
					BindZxtsItem();
					ReSetGvHeight();
			      }else{
			    	  Util.createToast(Constant.mContext, R.string.msg_load_failed, 3000).show();
			      }
			}catch(Exception ex){
				ex.printStackTrace();
			}

		}
		
	}

	/**
	 * Runs on the default serial executor via execute(). doInBackground always returns "success",
	 * so the failure toast below is not reached from this task.
	 */
	class AsyncLoadAd extends AsyncTask<Void,Void,String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(Void... params) {
			// The list is emptied so that each load fills GlobalData.listAd from scratch through
			// ManagerMain.GetAdList.
			GlobalData.listAd.clear();
	    	if(GlobalData.listAd.size()==0){
	    		ManagerMain.GetAdList(TodayActivityV3.this,5);
	    	}

			return "success";
		}
		@Override
		protected void onPostExecute(String result){
			super.onPostExecute(result);
			try{
			      if(result.equals("success"))
			      {
			    	  // With no ads, the default image is shown and the carousel is hidden.
			    	  if(GlobalData.listAd.size()==0){
			    		  iv_default_ad.setVisibility(View.VISIBLE);
			    		  roll_ad.setVisibility(View.GONE);
			    		  roll_ad.setOnTouchListener(new View.OnTouchListener() {
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									return false;
								}
							});
			    	  }else{
			    		  roll_ad.setOnTouchListener(new View.OnTouchListener() {  
								@Override  
								public boolean onTouch(View v, MotionEvent event) {  
									 // Stops the parent list from taking over swipes that start on
									 // the carousel. Returning false still lets the carousel
									 // handle the event itself.
									 roll_ad.getParent().requestDisallowInterceptTouchEvent(true);
                                     return false; 
								} 
							  });
				    	  iv_default_ad.setVisibility(View.GONE);
				    	  if(roll_ad.getVisibility()==View.GONE){
						    	roll_ad.setVisibility(View.VISIBLE);  
				    	  }
			    		
							for(int i = 0 ; i < GlobalData.listAd.size() ; i ++){
								LinearLayout tmp =(LinearLayout) LayoutInflater.from(TodayActivityV3.this).inflate(R.layout.item_ad, null, false);
								ImageView iv_ad=(ImageView)tmp.findViewById(R.id.iv_ad);
								LinearLayout layout_loading_ad = (LinearLayout)tmp.findViewById(R.id.layout_loading_ad);
								// The page index is kept as a string tag and parsed back on click
								// to look up the ad in GlobalData.listAd, so it is valid only
								// while that list still matches the pages.
								tmp.setTag(i+"");
								iv_ad.setTag(GlobalData.listAd.get(i).Picture.trim());
								tmp.setOnTouchListener(new View.OnTouchListener() {
									@Override
									public boolean onTouch(View v, MotionEvent event) {
										return false;
									}
								});
								tmp.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {

										int index=Integer.parseInt(v.getTag().toString());
										EntityAD ad=GlobalData.listAd.get(index);
										Bundle b=null;
										// The ad Type decides the target. 1 opens a course by ID
										// and 2 an exam. 3 opens a local asset bulletin page keyed
										// by ADID. 4 opens the URL in Content. 5 opens the study
										// map with planID and batchID. 7 opens a signed URL. Any
										// other type does nothing.
										if(ad.Type==1){
											GlobalData.curCourseID=ad.Content.trim();
											Util.startActivity(TodayActivityV3.this, CourseInfoActivity_2016_V1.class, false);
										}else if(ad.Type==2){
											//考试
											GlobalData.curExamID=ad.Content.trim();
											Util.startActivity(TodayActivityV3.this, ExamDetailActivity.class, false);
										}else if(ad.Type==3){
											//链接到指定的通知
											b=new Bundle();
											b.putString("url", "file:///android_asset/gonggao/BulletinInfo.htm?client=android&id=" +ad.ADID.trim());
											b.putString("title", "\u93c2\u4f34\u6908");
											b.putString("orientation", "portrait");
											Util.startActivity(TodayActivityV3.this, WebviewActivity.class,b, false);
										}else if(ad.Type==4){
											//链接到指定的页面
											b=new Bundle();
											b.putString("url", ad.Content.trim());
											b.putString("title", "\u6fb6\u682d\u5134\u95be\u70ac\u5e34");
											b.putString("orientation","portrait");
											Util.startActivity(TodayActivityV3.this, WebviewActivity.class,b,false);
										}
										else if(ad.Type==5)
										{
											//学习任务
											b=new Bundle();
											b.putString("planID", ad.Content.trim());
											b.putString("batchID", ad.BatchID.trim());
											Util.startActivity(TodayActivityV3.this, StudyMapActivity.class,b,false);
										}else if(ad.Type==7){
											b=new Bundle();
											// The separator depends on Content: a Content without
											// '?' gets "?ua=…", and one that already has a query
											// gets "&ua=…". sig is the lowercased MD5 of the
											// lowercased account, a '|', the lowercased customer
											// code, another '|' and a fixed suffix.
											String url = ad.Content+(ad.Content.indexOf("?")>=0?"&":"?")+"ua="+GlobalData.curUser.UserAccount.toLowerCase()+"&cc="+GlobalData.curUser.CustomerCode.toLowerCase()+"&sig="+Util.MD5(GlobalData.curUser.UserAccount.toLowerCase()+"|"+GlobalData.curUser.CustomerCode.toLowerCase()+"|"+"YOUR_SIGNATURE_SALT").toLowerCase();
											b.putString("url", url);
											b.putString("title", "\u9429\u5b58\u6331");
											b.putString("orientation","portrait");
											Util.startActivity(TodayActivityV3.this, WebviewActivity.class,b,false);
										}
									}
								});
								Bitmap cachedImage = asyncImageLoader.loadDrawable(GlobalData.listAd.get(i).Picture, new AsyncImageLoader.ImageCallback() {
									public void imageLoaded(Bitmap imageDrawable,String imageUrl) { 
										// Pages are matched by the tag on the image in child 0.
										// Child 1 is the loading layout, which is hidden once the
										// image arrives, so item_ad must keep that child order.
										for(int k=0;k<roll_ad.getChildCount();k++){
											LinearLayout  layoutChild = (LinearLayout)roll_ad.getChildAt(k);
											ImageView iv=(ImageView)layoutChild.getChildAt(0);
											LinearLayout layout = (LinearLayout)layoutChild.getChildAt(1);
											if (iv.getTag().toString().equals(imageUrl)) { 
												iv.setImageBitmap(imageDrawable); 
												iv.setVisibility(View.VISIBLE);
												layout.setVisibility(View.GONE);
											} 
										}
									} 
								}, 100);
								
								// With a cached bitmap, the image is shown at once and the loading
								// indicator is hidden without waiting for the callback.
								if(cachedImage!=null){
									iv_ad.setVisibility(View.VISIBLE);
									layout_loading_ad.setVisibility(View.GONE);
									iv_ad.setImageBitmap(cachedImage);
								}
								roll_ad.addView(tmp);

								//point
								ImageView pointView = new ImageView(TodayActivityV3.this);  
				                android.widget.LinearLayout.LayoutParams lp=new  android.widget.LinearLayout.LayoutParams(
				                		LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);  
				                // Dots are 20 × 20 px and all but the first get a 15 px left
				                // margin. The first dot starts highlighted to match screen 0.
				                lp.width=20;  
				                lp.height=20;  

				                if(i==0){  
				                    pointView.setBackgroundResource(R.drawable.point_cur);  
				                }else{  
				                	  lp.leftMargin=15;  
				                	  pointView.setBackgroundResource(R.drawable.point);  
				                }  
				                pointView.setLayoutParams(lp);  
				                layout_ad_point.addView(pointView); 
							}
			    	  }
			      }else{
			    	  Util.createToast(Constant.mContext, R.string.msg_load_failed, 3000).show();
			      }
			      // The loading placeholder is hidden whatever the outcome.
			      layout_loading_ad_main.setVisibility(View.GONE);
			      roll_ad.setVisibility(View.VISIBLE);
					//轮播
					if(GlobalData.listAd.size()>1){
						Message msg = new Message();
				       	msg.what = 2;
				       	handler.sendMessageDelayed(msg, 5000);
					}

			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		
	}

}
