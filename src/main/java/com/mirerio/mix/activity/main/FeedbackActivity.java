/*
 * Collects free-text feedback and submits it in the background. The send label in the title bar
 * starts submission after checking that the text is not empty. An AsyncTask shows the loading
 * overlay, posts the text through ManagerMain.SendSuggest, then hides the overlay and reports the
 * outcome with a toast. The back area closes the screen.
 */
package com.mirerio.mix.activity.main;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanraTro.R;
import com.mirerio.mix.activity.BaseActivity;
import com.mirerio.mix.util.FontUtil;
import com.mirerio.mix.util.Util;
import com.mirerio.mix.webservice.ManagerMain;

public class FeedbackActivity extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout layout_widget_back;
	private ImageView btn_widget_search;
	private TextView txt_widget_btn_back, txt_widget_title_sendmsg;
	private LinearLayout loading;
	
	private EditText et_feedback_content;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		init();
		// 设置字体
		FontUtil.SET_TYPEFACE(this, txt_widget_btn_back, txt_widget_title_sendmsg);
	}

	private void init() {
		layout_widget_back = (LinearLayout) this.findViewById(R.id.layout_widget_back);
		txt_widget_btn_back = (TextView) this.findViewById(R.id.txt_widget_btn_back);
		txt_widget_btn_back.setText("意见反馈");
		layout_widget_back.setOnClickListener(this);

		
		btn_widget_search = (ImageView) this.findViewById(R.id.btn_widget_search);
		btn_widget_search.setVisibility(View.GONE);
		
		txt_widget_title_sendmsg= (TextView) this.findViewById(R.id.txt_widget_title_sendmsg);
		// The shared title bar layout holds a send label, which this screen turns on and uses as
		// its submit button.
		txt_widget_title_sendmsg.setVisibility(View.VISIBLE);
		txt_widget_title_sendmsg.setOnClickListener(this);

		loading = (LinearLayout) this.findViewById(R.id.loading);
		
		et_feedback_content = (EditText) findViewById(R.id.et_feedback_content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_widget_back:
			Util.finishActivity(this);
			break;
		case R.id.txt_widget_title_sendmsg:
			// Blank input is rejected here so that no request is started; text made only of
			// whitespace still counts as non-empty.
			if (TextUtils.isEmpty(et_feedback_content.getText()))
			{
				Util.createToast(this, "反馈内容不能为空", 3000).show();
			}else
			{
				new AsyncAddFeedback().execute();
			}
			break;
		}

	}
	
	class AsyncAddFeedback extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Void... params) {
			return ManagerMain.SendSuggest(FeedbackActivity.this,et_feedback_content.getText().toString());
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			loading.setVisibility(View.GONE);
			// Only the exact reply "success" counts as sent, and then the box is cleared; on any
			// other reply the text stays so the user can retry.
			if (result.equals("success"))
			{
				et_feedback_content.setText("");
				Util.createToast(FeedbackActivity.this, "发送成功", 3000).show();
			}else
			{
				Util.createToast(FeedbackActivity.this, "发送失败，请稍后再试", 3000).show();
			}
		}

	}
}
