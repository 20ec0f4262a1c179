/*
 * Same screen as WebviewActivity; only getLayoutId is overridden, so a different layout with the
 * same ids is inflated.
 */
package com.mirerio.mix.activity.main;

import com.lanraTro.R;

/*
 * 课程的网页播放界面：与WebviewActivity相同，用自己的布局（com.tencent.webview.core里没有内核，用android.webkit）
 * */
public class WebviewActivityTencent extends WebviewActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_webview_tencent;
	}
}
