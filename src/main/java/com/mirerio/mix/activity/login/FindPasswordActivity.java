/*
 * Lets a user ask for password recovery: a form takes an account name, the same name again and a
 * customer code, and a button checks them before it starts a background task. That task sends the
 * trimmed account and code to ManagerLogin.FindPassword. It then hides the form and shows a
 * success panel with GlobalData.findPwdEmail or a failure panel whose reason comes from
 * GlobalData.findPwdResult. The request and the UI share that outcome through GlobalData, so those
 * fields must be set by the time FindPassword returns.
 */
package com.mirerio.mix.activity.login;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanraTro.R;
import com.mirerio.mix.activity.BaseActivity;
import com.mirerio.mix.util.GlobalData;
import com.mirerio.mix.util.Util;
import com.mirerio.mix.webservice.ManagerLogin;

public class FindPasswordActivity extends BaseActivity {

    private LinearLayout layout_widget_back;
    private TextView txt_widget_btn_back;
    private ImageView btn_widget_search;

    private EditText et_account;
    private EditText et_account_confirm;
    private EditText et_customer_code;
    private Button btn_find_password;
    private LinearLayout layout_find_password_fail;
    private LinearLayout layout_find_password_success;
    private LinearLayout layout_find_password;

    private TextView tv_reason;
    private TextView tv_email;

    private LinearLayout loading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_find_password);

        init();
    }

    private void init() {
        layout_widget_back = (LinearLayout) findViewById(R.id.layout_widget_back);

        txt_widget_btn_back = (TextView) findViewById(R.id.txt_widget_btn_back);
        txt_widget_btn_back.setText("找回密码");
        layout_widget_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_widget_search = (ImageView) findViewById(R.id.btn_widget_search);
        // The header layout is shared with other screens, so its search icon is hidden here.
        btn_widget_search.setVisibility(View.GONE);

        et_account = (EditText) findViewById(R.id.et_account);
        et_account_confirm = (EditText) findViewById(R.id.et_account_confirm);
        et_customer_code = (EditText) findViewById(R.id.et_customer_code);
        btn_find_password = (Button) findViewById(R.id.btn_find_password);
        layout_find_password_fail = (LinearLayout) findViewById(R.id.layout_find_password_fail);
        layout_find_password_success = (LinearLayout) findViewById(R.id.layout_find_password_success);
        layout_find_password = (LinearLayout) findViewById(R.id.layout_find_password);
        tv_reason = (TextView) findViewById(R.id.tv_reason);
        tv_email = (TextView) findViewById(R.id.tv_email);
        loading = (LinearLayout) findViewById(R.id.loading);

        btn_find_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The form passes only when all three fields are non-empty after trimming and the
                // two account fields match after trimming; for example "abc " and "abc" count as
                // equal, while "abc" and "ABC" do not.
                if (et_customer_code.getText().toString().trim().isEmpty()
                        || et_account.getText().toString().trim().isEmpty()
                        || et_account_confirm.getText().toString().trim().isEmpty()
                        || !et_account.getText().toString().trim().equals(et_account_confirm.getText().toString().trim()))
                {
                    Util.createToast(FindPasswordActivity.this, "请正确填写企业标识与用户名！", 3000).show();
                } else {
                    new AsyncFindPassword().execute();
                }
            }
        });
    }

    /**
     * Shows the loading overlay, sends the request off the main thread, then swaps the form for
     * one of two result panels.
     */
    class AsyncFindPassword extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Only the first account field is sent, since the click handler has already checked
            // that it equals the confirmation.
            String account = et_account.getText().toString().trim();
            String customerCode = et_customer_code.getText().toString().trim();

            return ManagerLogin.FindPassword(FindPasswordActivity.this, account, customerCode);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            loading.setVisibility(View.GONE);
            // The form is hidden whatever the outcome, and nothing in this class shows it again,
            // so the user sees only the result panel after one attempt.
            layout_find_password.setVisibility(View.GONE);

            // "success" means the call itself completed; GlobalData.findPwdResult then tells the
            // outcomes apart: 1 means the mail was sent to findPwdEmail, 2 means the user name
            // does not exist, 3 means no email is on record, and any other value means some other
            // error.
            if (s.equals("success")) {
                if (GlobalData.findPwdResult == 1) {
                    layout_find_password_success.setVisibility(View.VISIBLE);
                    tv_email.setText(GlobalData.findPwdEmail);
                } else {
                    layout_find_password_fail.setVisibility(View.VISIBLE);
                    tv_reason.setText(GlobalData.findPwdResult == 1 ? "成功" : GlobalData.findPwdResult == 2 ? "用户名不存在" : GlobalData.findPwdResult == 3 ? "对应的Email不存在" : "其它异常");
                }
            } else {
                // When the call does not return "success", the reason text still comes from
                // whatever value GlobalData.findPwdResult holds at that moment.
                layout_find_password_fail.setVisibility(View.VISIBLE);
                tv_reason.setText(GlobalData.findPwdResult == 1 ? "成功" : GlobalData.findPwdResult == 2 ? "用户名不存在" : GlobalData.findPwdResult == 3 ? "对应的Email不存在" : "其它异常");
            }
        }
    }
}
