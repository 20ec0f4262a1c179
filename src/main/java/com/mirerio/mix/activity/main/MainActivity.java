/*
 * Hosts the app's tabbed shell. Each tab button loads a child activity through the
 * LocalActivityManager and embeds its window view in the container body, and the today tab is
 * loaded at start. A toggleable overflow menu opens offline packages, a QR scanner or feedback;
 * any other click, or a touch-up on the background, closes it. On creation it also turns off the
 * lock-pattern autolock system setting and starts the push service. The back key needs two presses
 * within two seconds to broadcast "finish", clear global data and close.
 */
package com.mirerio.mix.activity.main;

import android.app.ActivityGroup;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.lanraTro.R;
import com.mirerio.mix.activity.offline.OfflineCourseActivity;
import com.mirerio.mix.activity.offline.OfflineMainActivity;
import com.mirerio.mix.activity.qr.CaptureActivity;
import com.mirerio.mix.util.Constant;
import com.mirerio.mix.util.FontUtil;
import com.mirerio.mix.util.GlobalData;
import com.mirerio.mix.util.PushUtils;
import com.mirerio.mix.util.Util;

public class MainActivity extends ActivityGroup implements View.OnClickListener{
	private Button btnToday, btnStudy,btnMy, btnMenu,btn_main_circle;
	private LinearLayout containerBody;
	private LinearLayout layoutMenu;
	private LinearLayout layout_loading;
	
	private LinearLayout layout_main_menu_offline,layout_main_menu_qr_code,layout_main_menu_suggest;
	private LinearLayout layout_main_othermenu;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Title-bar removal must be requested before setContentView, so these window settings come
		// ahead of super.onCreate and the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);	//去掉标题栏 
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,  WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//不锁屏 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		init();
		
		setLockPatternEnabled(false);
		
		// The push service is started with the API key read from the app metadata entry named
		// BAIDU_PUSH_API_KEY.
		PushManager.startWork(getApplicationContext(),  
				0, 
				PushUtils.getMetaValue(MainActivity.this, "BAIDU_PUSH_API_KEY"));
	}
	
	public void setLockPatternEnabled(boolean enable) {     
        setBoolean("lock_pattern_autolock", enable);
    }
	
	/**
	 * Writes 1 for true and 0 for false into the system settings table under the given key.
	 */
	private void setBoolean(String systemSettingKey, boolean enabled) {     
        Settings.System.putInt(getContentResolver(),
                systemSettingKey,
                enabled ? 1 : 0);
    }
	@Override  
	public boolean onTouchEvent(MotionEvent event)  
	{  
	    if (event.getAction() == MotionEvent.ACTION_UP)  
	    {  
	        closeMenu();  
	    }  
	  
	    // Returning true also consumes the down event, which keeps later events, including
	    // ACTION_UP, coming to this activity.
	    return true;  
	}
	
	public void closeMenu()
	{
		Util.LogE("关闭");
		// Acts only when the menu is showing, so repeated calls change nothing after the first; it
		// also restores the normal menu button image.
		if (layoutMenu.getVisibility() == View.VISIBLE) {
			layoutMenu.setVisibility(View.GONE);
			btnMenu.setBackgroundResource(R.drawable.menu_btn);
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (!Util.hasInternet(this)) {
			if (!Util.hasInternet (this)) {
				Util.createToast(this, R.string.common_network_error, 3000).show();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// Any click except the menu toggle closes the menu first, so choosing a menu item or a tab
		// also hides it.
		if(v.getId() != layout_main_othermenu.getId()) {
			closeMenu();
		}
		
		if (v.getId() == layout_main_menu_offline.getId()) {
			//先发送关闭广播，再启动离线包管理
			getApplicationContext().sendBroadcast(new Intent("finish"));
			Util.startActivity(this, OfflineMainActivity.class,true);
			
		} else if (v.getId() == layout_main_menu_qr_code.getId()) {
			
			Util.startActivity(this, CaptureActivity.class,false);
			
		} else if (v.getId() == layout_main_menu_suggest.getId()) {
			
			//意见反馈
			Util.startActivity(this, FeedbackActivity.class,false);
			
		} else if (v.getId() == layout_main_othermenu.getId()) {
			
			layoutMenu.setVisibility(layoutMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			// The button image follows the new visibility: the pressed image when the menu is now
			// open, the normal one when it is closed.
			btnMenu.setBackgroundResource(layoutMenu.getVisibility() == View.VISIBLE ? R.drawable.menu_btn_pressed : R.drawable.menu_btn);
		}else{
		
			btnToday.setTextColor(getResources().getColor(R.color.Black));
			btnStudy.setTextColor(getResources().getColor(R.color.Black));
			btnMy.setTextColor(getResources().getColor(R.color.Black));
			btn_main_circle.setTextColor(getResources().getColor(R.color.Black));
			// The fallback branch assumes the view is one of the four tab buttons registered in
			// init. Each tab is reset to black, and the clicked one is turned blue.
			Button btn = (Button)v;
			btn.setTextColor(getResources().getColor(R.color.common_blue));
			
			AddView(v.getId());
		}
		
	}
	
	private void init() {
		Util.LogE("initinitinit");
		// This must be set before the AddView call at the end of init, because AddView builds its
		// intents from this context.
		Constant.mContext = this;
		//View
		containerBody = (LinearLayout) this.findViewById(R.id.layout_main_container_body);
		
		btnToday = (Button) findViewById(R.id.btn_main_today);
		btnStudy = (Button) findViewById(R.id.btn_main_study);
		btnMy = (Button) findViewById(R.id.btn_main_my);
		btnMenu = (Button) findViewById(R.id.btn_main_othermenu);
		btn_main_circle = (Button) findViewById(R.id.btn_main_circle);
		layout_main_othermenu = (LinearLayout) findViewById(R.id.layout_main_othermenu);
		layoutMenu = (LinearLayout) findViewById(R.id.layout_main_menu);
		layout_loading = (LinearLayout) findViewById(R.id.loading);
		
		layout_main_menu_offline = (LinearLayout) findViewById(R.id.layout_main_menu_offline);
		layout_main_menu_qr_code = (LinearLayout) findViewById(R.id.layout_main_menu_qr_code);
		layout_main_menu_suggest = (LinearLayout) findViewById(R.id.layout_main_menu_suggest);
		
		//Listener
		layout_main_menu_offline.setOnClickListener(this);
		layout_main_menu_qr_code.setOnClickListener(this);
		layout_main_menu_suggest.setOnClickListener(this);
		
		btnToday.setOnClickListener(this);
		btnStudy.setOnClickListener(this);
		btnMy.setOnClickListener(this);
		btn_main_circle.setOnClickListener(this);
		layout_main_othermenu.setOnClickListener(this);
		
		//字体
		FontUtil.SET_TYPEFACE(this, btnToday, btnStudy,btn_main_circle, btnMy);
		//默认加载
		AddView(btnToday.getId());
		
	}
	
	void showLoading(int status){
		layout_loading.setVisibility(status);
	}
	
	
	/**
	 * Maps a tab id to its child activity, or -1 to the offline course page; any other id leaves
	 * intent null and the container untouched.
	 */
	private void AddView(int topid) {

		Intent intent = null;
		
		if(topid == btnToday.getId())
		{
			intent = new Intent(Constant.mContext, TodayActivityV20190708.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		else if(topid == btnStudy.getId())
		{
			intent = new Intent(Constant.mContext, StudyActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		else if(topid == btnMy.getId())
		{
			intent = new Intent(Constant.mContext, MyInfoActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		else if(topid == -1)
		{
			Util.LogE("加载离线");
			intent = new Intent(Constant.mContext, OfflineCourseActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		}
		
		else if(topid == btn_main_circle.getId())
		{
			intent = new Intent(Constant.mContext, QuanziActivity_V2.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		
		 if(intent!=null){
			 containerBody.removeAllViews();
			 // The local activity is keyed by the id as text, such as "-1" for the offline page,
			 // and the decor view of its window is what gets embedded.
			 View v = getLocalActivityManager().startActivity(
			 topid + "", intent).getDecorView();
			 v.setLayoutParams(new ViewGroup.LayoutParams(
			 ViewGroup.LayoutParams.FILL_PARENT,
			 ViewGroup.LayoutParams.FILL_PARENT));
			 containerBody.addView(v);
			 
			 // 只显示最后加入的页面
			 for(int i = 0;i<containerBody.getChildCount();i++){
				 if(i != containerBody.getChildCount() - 1){
					 containerBody.getChildAt(i).setVisibility(View.GONE);
				 }
			 }
		 }
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			// Back is fully handled by exit and returns false, so the default back behaviour never
			// runs from here.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private boolean isExit = false;
	/**
	 * Any message clears the pending exit flag; exit queues one message two seconds after the
	 * first back press.
	 */
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
		
	};
	
	public void exit() {
		// Example: a press at 0 ms sets the flag and shows a hint. A second press at 1500 ms takes
		// the else branch and exits, while one at 2500 ms finds the flag cleared and only shows
		// the hint again.
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), R.string.common_exit_repeat_press, Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			getApplicationContext().sendBroadcast(new Intent("finish"));
			
			GlobalData.clearData();
			
			Util.finishActivity(this);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
