/*
 * First step of phone registration or password reset: the intent's "flag" extra picks the mode,
 * with 0 for registration and anything else for reset. The user types a phone number, and the next
 * button's background tracks whether the field is empty. On click the number is checked locally,
 * then the account manager's checkExist callback decides, by mode, whether a verification code is
 * sent. A successful send opens PhoneActivity, passing the same flag and the phone.
 */
package com.tordalor.loginmode.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACAccountMgr;
import com.bradalin.service.ACException;
import com.tordalor.loginmode.utils.AppManager;
import com.tordalor.loginmode.utils.StringUtils;
import com.dalrerel.suporairclear.R;
import com.dalrerel.suporairclear.config.AppConstant;

public class Phone1Activity extends BaseActivity {
    private EditText et_phone;
    private Button btn_phone_next;
    private TextView tv_phone_lbl;
    /**
     * Mode from the intent: 0 selects registration; 1 selects reset in the existence check, though
     * any non-zero value gives the reset title.
     */
    private int flag;
    private ACAccountMgr acMgr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {

            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_phone1);
            AppManager.getAppManager().addActivity(this);
            setNavBtn(R.drawable.ico_back, 0);

            // A missing extra yields 0, so the screen behaves as registration by default.
            flag = getIntent().getIntExtra("flag", 0);
            if (flag == 0) {
                setTitle(getString(R.string.login_tv_register));
            } else {
                setTitle(getString(R.string.login_reset));
            }
            acMgr = AC.accountMgr();
            findById();
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void findById() {
        try {

            et_phone = (EditText) findViewById(R.id.phone);
            btn_phone_next = (Button) findViewById(R.id.phone_next);
            tv_phone_lbl = (TextView) findViewById(R.id.tv_phone_lbl);
            et_phone.setTypeface(AppConstant.pfMedium);
            btn_phone_next.setTypeface(AppConstant.pfRegular);
            tv_phone_lbl.setTypeface(AppConstant.notoscan);
            // Only the background shows the disabled look; the click listener stays active and
            // ignores empty input itself.
            btn_phone_next.setBackgroundResource(R.drawable.selectors_btn_disabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        try {

            // Re-reads the same extra, so flag keeps the value set in onCreate.
            flag = getIntent().getIntExtra("flag", 0);
            // Enable the next button only while a phone number is entered
            et_phone.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {

                    // Swaps only the drawable; the button is never disabled, so validation still
                    // happens in onClick.
                    if (!et_phone.getText().toString().isEmpty()) {
                        btn_phone_next.setBackgroundResource(R.drawable.selectors_btn_button);
                    } else {
                        btn_phone_next.setBackgroundResource(R.drawable.selectors_btn_disabled);
                    }
                }
            });
            btn_phone_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String phone = et_phone.getText().toString();
                    // An empty field is ignored silently, with no toast and no shake.
                    if (!phone.isEmpty()) {
                        // The input must be exactly 11 characters and all digits, so "2345678901"
                        // (10 digits) is rejected here.
                        if (phone.length() != 11 || !StringUtils.isNumeric(phone)) {
                            et_phone.startAnimation(shake);
                            ShowToast("\u624b\u673a\u53f7\u65e0\u6548");
                        } else if (phone.length() == 0 || !StringUtils.isNumeric(phone) || !"1".equals(phone.substring(0, 1))) {
                            et_phone.startAnimation(shake);
                            ShowToast("\u624b\u673a\u53f7\u65e0\u6548");
                        } else {
                            try {
                                acMgr.checkExist(phone, new PayloadCallback<Boolean>() {
                                    @Override
                                    public void success(Boolean isExist) {
                                        // Registration continues only for an unknown number, and
                                        // reset only for a known one; a flag other than 0 or 1
                                        // matches no branch, so nothing happens.
                                        if (flag == 0 && isExist) {
                                            ShowToast("\u6b64\u53f7\u7801\u5df2\u6ce8\u518c");
                                        } else if (flag == 0 && !isExist) {
                                            sendVCode(phone, flag);
                                        } else if (flag == 1 && isExist) {
                                            sendVCode(phone, flag);
                                        } else if (flag == 1 && !isExist) {
                                            ShowToast("\u6b64\u53f7\u7801\u672a\u6ce8\u518c");
                                        }
                                    }

                                    @Override
                                    public void error(ACException e) {
                                        ShowToast("\u9a8c\u8bc1\u7801\u53d6\u5f97\u5931\u8d25");
                                    }
                                });
                            } catch (Exception e) {
                                Log.v("exception", e.getMessage());
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a verification code and opens the code entry screen on success.
     *
     * @param phone
     * @param flag
     */
    private void sendVCode(final String phone, final int flag) {
        try {

            // The send is asynchronous; the screen changes only from the success callback, and
            // failure just shows a toast.
            AC.accountMgr().sendVerifyCode(phone, 0, new VoidCallback() {
                @Override
                public void success() {
                    Intent i = new Intent(Phone1Activity.this, PhoneActivity.class);
                    // PhoneActivity sees a phone other than "0", so it locks the field and starts
                    // its resend countdown without sending again.
                    i.putExtra("flag", flag);
                    i.putExtra("phone", phone);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_right_in,
                            R.anim.slide_left_out);
                }

                @Override
                public void error(ACException e) {
                    ShowToast("\u9a8c\u8bc1\u7801\u53d6\u5f97\u5931\u8d25");
                }
            });
        } catch (Exception e) {

        }
    }

    @Override
    protected void HandleTitleBarEvent(TitleBar component, View v) {
        try {

            // The left title-bar button closes this screen and returns to the previous one.
            switch (component) {
                case LEFT:
                    finish();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
