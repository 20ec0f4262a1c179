/*
 * Shows a startup advertisement described by GlobalData.welcomeAd, either as a web page (type 1)
 * or as a picture (type 2), and then moves on to MainActivity_V2. A Handler ticks every 100 ms to
 * fill a RoundProgressBar up to 3600; the first tick after it reaches 3600 opens the main screen.
 * Ticks start only once the ad content is ready: when the image is delivered or when the page
 * finishes loading. The user can also leave through the skip text, the back key, a tap on the
 * image, or JavaScript calls on the "Android" bridge, which can open study, course or exam
 * screens. Every exit path first removes pending ticks so the timer cannot open the main screen a
 * second time.
 */
package com.mirerio.mix.activity.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanraTro.R;
import com.mirerio.mix.activity.BaseActivity;
import com.mirerio.mix.activity.course.CourseInfoActivity_2016_V1;
import com.mirerio.mix.activity.exam.ExamDetailActivity;
import com.mirerio.mix.activity.main.MainActivity_V2;
import com.mirerio.mix.activity.study.StudyMapActivity;
import com.mirerio.mix.util.AsyncImageLoader;
import com.mirerio.mix.util.GlobalData;
import com.mirerio.mix.util.Util;
import com.mirerio.mix.widget.RoundProgressBar;

/**
 * 欢迎页面广告图片
 */
public class WelcomeAdActivity extends BaseActivity implements View.OnClickListener {

    RoundProgressBar roundProgresBar;
    WebView wv_welcome_ad;
    ImageView iv_welcome_ad;
    TextView tv_skip_time;
    private RelativeLayout layout_webview;
    private LinearLayout layout_loading;


    /**
     * Used only for type 2 ads; loadDrawable returns a cached bitmap at once, or null and later
     * reports the bitmap through the callback.
     */
    private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no ad, or an ad of type 0, the activity leaves before setContentView, so init()
        // never runs and the view fields stay null.
        if (GlobalData.welcomeAd == null || GlobalData.welcomeAd.type == 0) {
            Util.startActivity(this, MainActivity_V2.class, true);
        } else {
            setContentView(R.layout.activity_welcome_ad);
            init();
            binddata();
        }
    }

    /**
     * Chooses the content by type, sets up click targets, and sets the skip and countdown widgets
     * from allowskip and showtime. The countdown itself is started only once content is shown.
     */
    private void binddata() {
        if (GlobalData.welcomeAd.type == 1) {
            wv_welcome_ad.setVisibility(View.VISIBLE);
            iv_welcome_ad.setVisibility(View.GONE);
            if (GlobalData.welcomeAd.link != null && !GlobalData.welcomeAd.link.isEmpty()) {
                if (GlobalData.welcomeAd.link.contains("://"))
                    wv_welcome_ad.loadUrl(GlobalData.welcomeAd.link);
                else
                    wv_welcome_ad.loadUrl("http://" + GlobalData.welcomeAd.link);
            }
        } else if (GlobalData.welcomeAd.type == 2) {
            wv_welcome_ad.setVisibility(View.GONE);
            iv_welcome_ad.setVisibility(View.VISIBLE);

            // The same start sequence appears in the callback and in the cache branch, because
            // either one may deliver the bitmap.
            Bitmap cacheImg = asyncImageLoader.loadDrawable(GlobalData.welcomeAd.picture, new AsyncImageLoader.ImageCallback() {
                @Override
                public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
                    // Pending ticks are removed before a new one is queued, so at most one tick
                    // chain runs; two chains would advance the bar twice as fast.
                    mhandler.removeMessages(0);
                    // A showtime of 0 never starts the countdown, which also keeps the handler
                    // away from its division by showtime.
                    if (GlobalData.welcomeAd.showtime > 0) {
                        mhandler.sendEmptyMessageDelayed(0, 100);
                    }
                    iv_welcome_ad.setImageBitmap(imageDrawable);
                }
            });
            if (cacheImg != null) {
                mhandler.removeMessages(0);
                if (GlobalData.welcomeAd.showtime > 0) {
                    mhandler.sendEmptyMessageDelayed(0, 100);
                }
                iv_welcome_ad.setImageBitmap(cacheImg);
            }
        }

        // Image taps are handled only when there is a link to open.
        if (GlobalData.welcomeAd.link != null && !GlobalData.welcomeAd.link.isEmpty())
            iv_welcome_ad.setOnClickListener(this);

        // When skipping is not allowed the skip text is hidden. A showtime of 0 also hides the
        // progress ring, so nothing is left to count down.
        if (GlobalData.welcomeAd.allowskip == 0) {
            tv_skip_time.setVisibility(View.GONE);
            if (GlobalData.welcomeAd.showtime == 0) {
                roundProgresBar.setVisibility(View.GONE);
            }
        } else {
            // When skipping is allowed and showtime is 0, the ring is hidden and the skip text
            // alone stays. The user must skip or press back to continue.
            if (GlobalData.welcomeAd.showtime == 0) {
                tv_skip_time.setText("跳过");
                roundProgresBar.setVisibility(View.GONE);
            }
            tv_skip_time.setOnClickListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            wv_welcome_ad.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            wv_welcome_ad.onResume();
            // Ticks are queued again only when the countdown had already begun (progress above 0),
            // such as after a bridge call opened another screen and removed the ticks. A countdown
            // whose content has not loaded yet is left alone.
            if (roundProgresBar.getProgress() > 0 && GlobalData.welcomeAd.showtime > 0) {
                mhandler.removeMessages(0);
                mhandler.sendEmptyMessageDelayed(0, 100);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void init() {
        roundProgresBar = (RoundProgressBar) findViewById(R.id.roundProgresBar);
        wv_welcome_ad = (WebView) findViewById(R.id.wv_welcome_ad);
        iv_welcome_ad = (ImageView) findViewById(R.id.iv_welcome_ad);
        tv_skip_time = (TextView) findViewById(R.id.tv_skip_time);

        layout_webview = (RelativeLayout) findViewById(R.id.layout_webview);
        layout_loading = (LinearLayout) findViewById(R.id.loading);

        // layout_wv is the container that MyChromeClient swaps between the WebView and a
        // full-screen custom view.
        frameLayout = (FrameLayout) findViewById(R.id.layout_wv);
        initWebview();
    }


    @Override
    public void onClick(View view) {
        // A tap on the image replaces it with the WebView and loads the ad link in place. The
        // countdown keeps running.
        switch (view.getId()) {
            case R.id.iv_welcome_ad:
                iv_welcome_ad.setVisibility(View.GONE);
                wv_welcome_ad.setVisibility(View.VISIBLE);
                if (GlobalData.welcomeAd.link != null && !GlobalData.welcomeAd.link.isEmpty()) {
                    if (GlobalData.welcomeAd.link.contains("://"))
                        wv_welcome_ad.loadUrl(GlobalData.welcomeAd.link);
                    else
                        wv_welcome_ad.loadUrl("http://" + GlobalData.welcomeAd.link);
                }
                break;
            case R.id.tv_skip_time:
                // Removing ticks first stops the handler from opening the main screen a second
                // time after the skip.
                mhandler.removeMessages(0);
                Util.startActivity(this, MainActivity_V2.class, true);
                break;
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void initWebview() {
        WebSettings mWebSettings = wv_welcome_ad.getSettings();
        wv_welcome_ad.setWebChromeClient(new MyChromeClient());
        mWebSettings.setUseWideViewPort(true); //设置此属性，可任意比例缩放
        mWebSettings.setLoadWithOverviewMode(true);
        // JavaScript must be enabled for the page to call the WebAppInterface methods exposed
        // below.
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setLightTouchEnabled(true);
        mWebSettings.setDefaultTextEncodingName("gbk");
        mWebSettings.setSaveFormData(true);
        mWebSettings.setPluginState(WebSettings.PluginState.ON);
        mWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setDomStorageEnabled(true);//设置适应Html5
        mWebSettings.setAppCacheMaxSize(1024 * 1024 * 8);//设置缓冲大小8M
        String appCachePath = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        mWebSettings.setAppCachePath(appCachePath);
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setAppCacheEnabled(true);
        // With LOAD_CACHE_ELSE_NETWORK the WebView uses cached resources even when they are stale,
        // and goes to the network only when nothing is cached.
        mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        wv_welcome_ad.setHapticFeedbackEnabled(false);
        wv_welcome_ad.setDrawingCacheEnabled(true);
        wv_welcome_ad.getSettings().setAppCacheEnabled(true);
        // Scripts in the loaded page can reach the WebAppInterface methods through the global name
        // "Android".
        wv_welcome_ad.addJavascriptInterface(new WebAppInterface(this), "Android");

        wv_welcome_ad.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The loading overlay shown in onPageStarted is hidden on every finished load.
                layout_loading.setVisibility(View.GONE);
                // Only page ads start their countdown here. For image ads the countdown was
                // already started when the bitmap arrived.
                if (GlobalData.welcomeAd.type == 1) {
                    mhandler.removeMessages(0);
                    if (GlobalData.welcomeAd.showtime > 0) {
                        mhandler.sendEmptyMessageDelayed(0, 100);
                    }
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                layout_loading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The whole teardown shares one try block, so an exception from any step skips the steps
        // after it.
        try {

            unregisterReceiver(receiver);
            layout_webview.removeView(wv_welcome_ad);
            wv_welcome_ad.removeAllViews();
            wv_welcome_ad.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys set STREAM_MUSIC one step up or down directly and show the system volume
        // panel.
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume + 1, AudioManager.FLAG_SHOW_UI);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume - 1, AudioManager.FLAG_SHOW_UI);
                break;
            // Back tears down the WebView, cancels the countdown and opens the main screen.
            case KeyEvent.KEYCODE_BACK:
                try {
                    layout_webview.removeView(wv_welcome_ad);
                    wv_welcome_ad.removeAllViews();
                    wv_welcome_ad.destroy();
                    System.gc();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mhandler.removeMessages(0);
                Util.startActivity(this, MainActivity_V2.class, true);
                break;
            default:
                break;
        }
        // Every key, back included, still reaches the base class handling after the switch.
        return super.onKeyDown(keyCode, event);
    }

    private int curSecond = 0;// 当前多少秒
    Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // showtime is in seconds, so allsecond is in milliseconds, and allsecond / 100 is
                // the number of 100 ms ticks. The step is 3600 divided by that count, truncated.
                // For example, showtime 5 gives 50 ticks of 72, which reach 3600 exactly. Showtime
                // 7 gives 70 ticks of 51, for 3570, and the 71st tick is clamped to 3600.
                int allsecond = GlobalData.welcomeAd.showtime * 1000;
                int cur = roundProgresBar.getProgress();
                // 每100毫秒前进的进度，满进度为3600
                int temp = cur + (int) ((float) 3600 / (allsecond / 100));
                if (cur < 3600 && temp > 3600) {
                    temp = 3600;
                }
                // Leaving happens on the tick after the bar has been drawn full, so the full ring
                // is visible for one 100 ms interval.
                if (cur == 3600) {
                    mhandler.removeMessages(0);
                    Util.startActivity(WelcomeAdActivity.this, MainActivity_V2.class, true);
                } else {
                    roundProgresBar.setProgress(temp);
                    mhandler.sendEmptyMessageDelayed(0, 100);
                }
            }
        }
    };

    class WebAppInterface {
        Context mContext;

        WebAppInterface(Context c) {
            mContext = c;
        }

        /**
         * 外连接获取公告
         */
        public String getbulletin(String BID) {
            // The #id#, #title#, #content#, #source# and #addtime# placeholders are filled from
            // either a matching listAd entry or GlobalData.curPopo.
            String xmlstr = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Bulletin><ID>#id#</ID><Title>#title#</Title><Content>#content#</Content><Source>#source#</Source><AddTime>#addtime#</AddTime></Bulletin>";
            String text = "";
            try {
                // 判断是否是广告公告
                for (int i = 0; i < GlobalData.listAd.size(); i++) {
                    if (GlobalData.listAd.get(i).ADID.equals(BID.trim())) {
                        xmlstr = xmlstr.replace("#id#", GlobalData.listAd.get(i).ADID).replace("#title#", GlobalData.listAd.get(i).Title)
                                .replace("#content#", GlobalData.listAd.get(i).Content).replace("#source#", GlobalData.listAd.get(i).Source)
                                .replace("#addtime#", GlobalData.listAd.get(i).AddTime);
                        text = xmlstr;
                        break;
                    } else {
                        if (text.isEmpty()) {
                            text = xmlstr.replace("#id#", GlobalData.curPopo.BubbleID).replace("#title#", GlobalData.curPopo.BulletinTitle)
                                    .replace("#content#", GlobalData.curPopo.Content).replace("#source#", GlobalData.curPopo.Source)
                                    .replace("#addtime#", GlobalData.curPopo.AddTime);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return text;
        }


        /**
         * The plan and batch IDs travel in the Bundle, while gocourse and goexam pass their IDs
         * through GlobalData.
         */
        public void gostudy(String planID, String batchID) {
            Bundle b = new Bundle();
            b.putString("planID", planID);
            b.putString("batchID", batchID);
            // Each navigation method removes ticks so the countdown cannot open the main screen
            // while the other screen is in front. onResume starts it again on return.
            mhandler.removeMessages(0);
            Util.startActivity(WelcomeAdActivity.this, StudyMapActivity.class, b, false);
        }

        public void gocourse(String ID) {
            GlobalData.curCourseID = ID;
            mhandler.removeMessages(0);
            Util.startActivity(WelcomeAdActivity.this, CourseInfoActivity_2016_V1.class, false);
        }

        public void goexam(String ID) {
            GlobalData.curExamID = ID;
            mhandler.removeMessages(0);
            Util.startActivity(WelcomeAdActivity.this, ExamDetailActivity.class, false);
        }

        /**
         * Gives the page the same exit as the back key: tear down the WebView, stop the countdown,
         * open the main screen.
         */
        public void exit() {
            try {
                layout_webview.removeView(wv_welcome_ad);
                wv_welcome_ad.removeAllViews();
                wv_welcome_ad.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mhandler.removeMessages(0);
            Util.startActivity(WelcomeAdActivity.this, MainActivity_V2.class, true);
        }
    }


    private FrameLayout frameLayout;
    private WebChromeClient chromeClient = null;
    /**
     * myView holds the custom view that is currently full screen, or null. myCallBack is the
     * callback to notify when that view is dismissed.
     */
    private View myView = null;
    private WebChromeClient.CustomViewCallback myCallBack = null;

    public class MyChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

        }


        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Only one custom view is shown at a time. A second request is declined at once by
            // reporting it hidden.
            if (myView != null) {
                callback.onCustomViewHidden();
                return;
            }
            // The WebView is taken out of layout_wv and the custom view put in its place,
            // typically for full-screen video.
            frameLayout.removeView(wv_welcome_ad);
            frameLayout.addView(view);
            myView = view;
            myCallBack = callback;
        }

        @Override
        public void onHideCustomView() {
            // Reverses onShowCustomView: the custom view is removed, the WebView goes back into
            // layout_wv, and the stored callback is told the view is hidden.
            if (myView != null) {
                frameLayout.removeView(myView);
                myView = null;
                frameLayout.addView(wv_welcome_ad);
                myCallBack.onCustomViewHidden();
            }
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }

    }


}
