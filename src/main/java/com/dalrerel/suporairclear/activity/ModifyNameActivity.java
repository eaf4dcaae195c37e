/*
 * Edits the account nickname. The field is prefilled from the intent's "userName". Save trims the
 * text, rejects empty input with a toast, hides the keyboard and, for flag 0, sends the name to
 * the cloud account manager. Success stores the name in preferences under "name", the key
 * MainApplication reads to rebuild mUser on the next start, and closes the screen. Failure logs
 * the error and keeps the screen open so the user can retry.
 */
package com.dalrerel.suporairclear.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACException;
import com.bradalin.utils.PreferencesUtils;
import com.tordalor.loginmode.utils.AppManager;
import com.dalrerel.suporairclear.R;
import com.dalrerel.suporairclear.config.AppConstant;

//修改名称 flag 0:用户昵称
public class ModifyNameActivity extends com.tordalor.loginmode.activity.BaseActivity {
    private EditText et_name;
    private Button btn_save;
    private int flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_modifyname);
            AppManager.getAppManager().addActivity(this);
            setTitle(getString(R.string.modify_name_title));
            setNavBtn(R.drawable.ico_back, 0);
            // A missing extra gives 0, so nickname editing is the default; for any other flag the
            // save button only validates the text and hides the keyboard.
            flag = getIntent().getIntExtra("flag", 0);
            et_name = (EditText) findViewById(R.id.et_name);
            et_name.setTypeface(AppConstant.pfRegular);
            et_name.setText(getIntent().getCharSequenceExtra("userName"));
            // Puts the cursor after the prefilled name instead of at its start.
            et_name.setSelection(et_name.getText().length());
            btn_save = (Button) findViewById(R.id.btn_save);
            btn_save.setTypeface(AppConstant.pfRegular);
            btn_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Trimming makes a name of only spaces count as empty, so it is rejected here
                    // before any request.
                    String name = et_name.getText().toString().trim();
                    if (name.length() == 0) {
                        ShowToast("昵称不能为空");
                        return;
                    }
                    hideSoftInput(et_name);
                    if (flag == 0) {
                        changeNickName(name);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void HandleTitleBarEvent(com.tordalor.loginmode.activity.BaseActivity.TitleBar component, View v) {
        // Only the left button, which setNavBtn set up as back, closes the screen; other title bar
        // events are ignored.
        switch (component) {
            case LEFT:
                finish();
                break;
            default:
                break;
        }
    }

    //修改帐号昵称, 成功后保存到本地并关闭
    private void changeNickName(final String name) {
        AC.accountMgr().changeNickName(name, new VoidCallback() {
            @Override
            public void success() {
                PreferencesUtils.putString(ModifyNameActivity.this, "name", name);
                ShowToast("修改成功");
                finish();
            }

            @Override
            public void error(ACException e) {
                Log.e("changeNickName", "error:" + e.getErrorCode() + "-->" + e.getMessage());
                ShowToast("修改失败");
            }
        });
    }
}
