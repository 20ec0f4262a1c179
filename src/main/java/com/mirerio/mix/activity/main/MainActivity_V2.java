package com.mirerio.mix.activity.main;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanraTro.R;
import com.mirerio.mix.activity.exam.ExamActivity;
import com.mirerio.mix.activity.offline.OfflineCourseActivity;
import com.mirerio.mix.activity.resource.ResourceCatalogActivity;
import com.mirerio.mix.dao.CommonDAO;
import com.mirerio.mix.util.AsyncImageLoader;
import com.mirerio.mix.util.Constant;
import com.mirerio.mix.util.DateUtil;
import com.mirerio.mix.util.GlobalData;
import com.mirerio.mix.util.Util;
import com.mirerio.mix.webservice.ManagerCourse;
import com.mirerio.mix.webservice.ManagerMain;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class MainActivity_V2 extends ActivityGroup implements View.OnClickListener {
    private boolean isExit = false;
    private RelativeLayout layout_root;
    private LinearLayout containerBody;
    private ImageView btn_main_today;
    private ImageView btn_main_exam;
    private ImageView btn_main_course;
    private ImageView btn_main_my;
    private ImageView btn_main_shop;
    private LinearLayout layout_loading;
    private ImageView iv_msg_remind;
    private LinearLayout layout_menu;
    private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_v2);
        init();
    }

    public void setLockPatternEnabled(boolean isEnable) {
        setBoolean("lock_pattern_autolock", isEnable);
    }

    private void setBoolean(String systemSettingKey, boolean enabled) {
        Settings.System.putInt(getContentResolver(), systemSettingKey,
                enabled ? 1 : 0);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 上传缓存数据
        if (Util.hasInternet(MainActivity_V2.this)) {
            CommonDAO dao = CommonDAO.getInstance(MainActivity_V2.this);
            try {
                dao.openWrite();
                ArrayList<String> listCourseID = dao.GetUnuploadCourseIDSet();
                dao.close();
                AsyncUploadProgress(listCourseID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Util.createToast(this, R.string.common_network_error, 3000).show();
        }
    }

    /**
     * 按钮单击事件处理
     */
    public void onClick(View v) {
        curBottomBtn = v.getId();
        // 1、改变底部按钮的样式
        changeBottomMenuStyle(v);

        // 2、添加页面到主Activity中
        AddView(v.getId());

    }

    /**
     * 处理主Activity里面的Views
     *
     * @param intent
     * @param TAG
     */
    public void HanlderViewGroupViews(Intent intent, String TAG) {
        if (intent != null) {
            // 隐藏其它所有子视图
            for (int i = 0; i < containerBody.getChildCount(); i++)
                containerBody.getChildAt(i).setVisibility(View.GONE);

            // 查看当前是否有此TAG的子视图，如果有，则显示出来即可
            for (int i = 0; i < containerBody.getChildCount(); i++) {
                if (containerBody.getChildAt(i).getTag().toString().equals(TAG)) {
                    containerBody.getChildAt(i).setVisibility(View.VISIBLE);
                    containerBody.getChildAt(i).postInvalidate();
                    return;
                }
            }
            View v = getLocalActivityManager()
                    .startActivity(btn_main_course.getId() + "", intent)
                    .getDecorView();
            v.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
            v.setTag(TAG);
            containerBody.addView(v);
        }
    }

    /**
     * 改变底部按钮的样式
     */
    public void changeBottomMenuStyle(View v) {

        btn_main_today.setImageResource(R.drawable.btn_menu_home_1);
        btn_main_course.setImageResource(R.drawable.btn_menu_library_1);
        btn_main_my.setImageResource(R.drawable.btn_menu_mine_1);
        btn_main_shop.setImageResource(R.drawable.btn_menu_shop_1);
        btn_main_exam.setImageResource(R.drawable.btn_menu_exam_1);
        if (v.getId() == btn_main_today.getId()) {
            btn_main_today.setImageResource(R.drawable.btn_menu_home_2);
        } else if (v.getId() == btn_main_exam.getId()) {
            btn_main_exam.setImageResource(R.drawable.btn_menu_exam_2);
        } else if (v.getId() == btn_main_course.getId()) {
            btn_main_course.setImageResource(R.drawable.btn_menu_library_2);
        } else if (v.getId() == btn_main_my.getId()) {
            btn_main_my.setImageResource(R.drawable.btn_menu_mine_2);
        } else if (v.getId() == btn_main_shop.getId()) {
            btn_main_shop.setImageResource(R.drawable.btn_menu_shop_2);
        }


    }

    /**
     * 初始化
     */
    private void init() {
        Util.LogE("initinitinit");
        Constant.mContext = MainActivity_V2.this;
        IntentFilter filter = new IntentFilter();
        filter.addAction("hide_msg_icon");
        filter.addAction("select_circle");
        filter.addAction("finish");
        filter.addAction("ACTION_SELECT_COURSE_CATALOG_BUTTON");
        registerReceiver(receiver, filter);
        layout_root = (RelativeLayout) findViewById(R.id.layout_root);
        containerBody = (LinearLayout) findViewById(R.id.layout_main_container_body);
        btn_main_today = (ImageView) findViewById(R.id.btn_main_today);
        btn_main_course = (ImageView) findViewById(R.id.btn_main_course);
        btn_main_my = (ImageView) findViewById(R.id.btn_main_my);
        btn_main_shop = (ImageView) findViewById(R.id.btn_main_shop);
        btn_main_exam = (ImageView) findViewById(R.id.btn_main_exam);
        layout_loading = (LinearLayout) findViewById(R.id.loading);
        iv_msg_remind = (ImageView) findViewById(R.id.iv_msg_remind);

        layout_menu = (LinearLayout) findViewById(R.id.layout_menu);
        btn_main_today.setOnClickListener(this);
        btn_main_course.setOnClickListener(this);
        btn_main_my.setOnClickListener(this);
        btn_main_shop.setOnClickListener(this);
        btn_main_exam.setOnClickListener(this);
        btn_main_today.performClick();

        //键盘弹出或隐藏
        layout_root.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        //取屏幕显示区域
                        Rect r = new Rect();
                        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                        //取屏幕总高度
                        int screenHeight = getWindow().getDecorView()
                                .getRootView().getHeight();
                        //总高度减去显示高度即键盘的高度
                        int heightDifference = screenHeight - r.bottom;
                        if (heightDifference == 0) {
                            layout_menu.setVisibility(View.VISIBLE);
                        }
                        //键盘显示时判断键盘高度是否超过屏幕三分之一，超过表示键盘弹出
                        if (heightDifference > (double) screenHeight * 1 / 3) {
                            layout_menu.setVisibility(View.GONE);
                        }
                    }
                });
        new AsyncLoadMessageCount().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    void showLoading(int visibility) {
        layout_loading.setVisibility(visibility);
    }

    private void AddView(int i) {
        Intent intent = null;

        if (i == btn_main_today.getId()) {
            intent=new Intent(Constant.mContext, TodayActivityV20190708.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        } else if (i == btn_main_exam.getId()) {
            intent = new Intent(Constant.mContext, ExamActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if (i == btn_main_course.getId()) {
            Bundle b = new Bundle();
            //加enc参数，验证进入课程
            String enc = GlobalData.curUser.UserAccount + "_" +
                    DateUtil.getUserDate("yyyy-MM-dd HH") + "_ENC_SALT";
            enc = Util.MD5(enc).toUpperCase();
            String url = "http://133680-passport.zsjy.chaoxing.com/loginByToken?uname=" +
                    GlobalData.curUser.UserAccount + "&enc=" + enc + "&refer=http://cxzyk.chaoxing.com/?fidEncH5=f25af24c5424b329";
            intent = new Intent(Constant.mContext, WebviewActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("url",url);
            intent.putExtra("title", "图书馆");
            intent.putExtra("back", "0");
            intent.putExtra("orientation", "portrait");

        } else if (i == btn_main_my.getId()) {
            intent = new Intent(Constant.mContext, MyInfoActivity2016.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if (i == -1) {//跳转到离线课程
            Util.LogE("加载离线");
            intent = new Intent(Constant.mContext, OfflineCourseActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if (i == btn_main_shop.getId()) {
            intent = new Intent(Constant.mContext, ResourceCatalogActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (bundleReceiver != null) {
                Bundle b = (Bundle) bundleReceiver.clone();
                intent.putExtras(b);
                bundleReceiver = null;
            }

        }
        if (intent != null) {
            // 把前一个页面先隐藏 ,隐藏所有的activity
            containerBody.removeAllViews();
            View v = getLocalActivityManager().startActivity(i + "", intent).getDecorView();
            v.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));

            containerBody.addView(v);

            // 隐藏其它所有子视图
            for (int j = 0; j < containerBody.getChildCount(); j++) {
                if (j != containerBody.getChildCount() - 0x001) {
                    containerBody.getChildAt(j).setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * 按下返回键的监听
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getRepeatCount() == 0) {
                exit();
                return false;
            }
            return super.dispatchKeyEvent(event);
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    public void exit() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(getApplicationContext(),
                    R.string.common_exit_repeat_press, Toast.LENGTH_SHORT)
                    .show();
            // 利用handler延迟发送更改状态信息
            mHandler.sendEmptyMessageDelayed(0x000, 2000);
        } else {
            getApplicationContext().sendBroadcast(new Intent("finish"));
            GlobalData.clearData();
            Util.finishActivity(MainActivity_V2.this);
        }
    }

    /**
     * 注册广播事件，隐藏消息框
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("hide_msg_icon")) {
                iv_msg_remind.setVisibility(View.GONE);
            } else if (intent.getAction().equals("finish")) {
                MainActivity_V2.this.finish();
                System.gc();
            } else if (intent.getAction().equals("ACTION_SELECT_COURSE_CATALOG_BUTTON")) {
                btn_main_shop.performClick();
            }
        }
    };
    private Bundle bundleReceiver = null;
    public int curBottomBtn = R.id.btn_main_today;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    private synchronized void AsyncUploadProgress(final ArrayList<String> listCourseID) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CommonDAO dao = CommonDAO.getInstance(MainActivity_V2.this);
                dao.openWrite();
                try {
                    for (int i = 0; i < listCourseID.size(); i++) {
                        JSONArray jarr = dao.UploadSectionRunTimeForCourse(listCourseID.get(i));
                        Util.LogD(jarr.toString());
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("SectionStudyRecord", jarr.toString());
                        String result = ManagerCourse.SectionCommit(Constant.mContext, listCourseID.get(i), map);
                        if (result.equals("success")) {
                            Util.LogE("提交成功" + result);
                            dao.clearSectionCurRunTimeForCourse(listCourseID.get(i));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    dao.close();
                }
            }
        }).start();
    }

    class AsyncLoadMessageCount extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            Util.LogE("today开始加载信息");
            return ManagerMain.GetMessageCountUnRead(MainActivity_V2.this);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Util.LogE("today信息加载完毕");
            try {

                int count = Integer.parseInt(result.toString());
                if (count != 0) {
                    iv_msg_remind.setVisibility(View.VISIBLE);

                } else {
                    iv_msg_remind.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
