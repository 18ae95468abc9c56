/*
 * Lets the user change their password through three fields for the old, new and confirmed
 * passwords. One TextWatcher, attached to all three, strips spaces as they are typed. On submit,
 * modifySecret checks the fields and, if they pass, shows a progress dialog and sends the trimmed
 * old and new passwords with MESSAGE_passwd. receiveMessage closes the dialog, then on status 200
 * stores the password in settings and closes the screen; otherwise it shows the server message and
 * code, or a generic error when no result arrived.
 */
package com.obvovik.xiaoyulian.ui.user;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obvivex.openapi2.JsonResultFinal;
import com.obvovik.xiaoyulian.R;
import com.obvovik.xiaoyulian.base.BaseActivity;
import com.obvovik.xiaoyulian.dataservice.AccountManagerRequest;

public class ModifySecretActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    private TextView accountTt;
    private TextView phoneTt;
    private EditText oldPWEt;
    private EditText newPWEt;
    private EditText confirmPWEt;

    private int normalColor = Color.parseColor("#fcfcfc");
    private int selectColor = Color.parseColor("#cbd1cd");

    private AccountManagerRequest request;

    private final int MESSAGE_passwd = 1012;

    @Override
    protected void receiveMessage(Message msg) {
        // Dismissed for any message, before the code is checked.
        cancelProgressDialog();
        if (msg.what == MESSAGE_passwd) {
            JsonResultFinal<Boolean> jr = (JsonResultFinal<Boolean>) msg.obj;
            if (jr != null && jr.status == 200) {
                // Saves the confirm field, which matched the new password when the request was
                // sent.
                getSetting().setPassword(confirmPWEt.getText().toString().trim());
                showMessage("修改成功");
                finish();
            } else if (jr != null) {
                showMessage(jr.message + "[" + jr.status + "]");
            } else {
                showMessage("未知错误");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_modify_secret);

        initNavigationBar();
        initView();
        updateView();
    }

    private void initNavigationBar() {
        getTopBarHandler().setMidTitle("修改密码");
    }

    private void initView() {
        accountTt = (TextView) findViewById(R.id.account);
        phoneTt = (TextView) findViewById(R.id.phone);
        oldPWEt = (EditText) findViewById(R.id.oldPW);
        newPWEt = (EditText) findViewById(R.id.newPW);
        confirmPWEt = (EditText) findViewById(R.id.confirmPW);

        newPWEt.addTextChangedListener(this);
        confirmPWEt.addTextChangedListener(this);
        oldPWEt.addTextChangedListener(this);

        findViewById(R.id.operate).setOnClickListener(this);
    }

    private void updateView() {
        accountTt.setText(getSetting().getAccount());
        phoneTt.setText(getSetting().getUserMobile());
    }

    private void modifySecret() {
        // Checks run in order: old, new, confirm, then equality. The first failure shows its
        // message and no request is sent.
        String oldpassword = oldPWEt.getText().toString();
        if (oldpassword == null || oldpassword.trim().length() == 0) {
            showMessage("请输入旧密码");
        } else {
            String password = newPWEt.getText().toString().trim();
            if (password == null || password.trim().length() == 0) {
                showMessage("请输入新密码");
            } else {
                String password1 = confirmPWEt.getText().toString().trim();
                if (password1 == null || password1.trim().length() == 0) {
                    showMessage("请再次输入新秘密");
                } else {
                    if (!password.equals(password1)) {
                        showMessage("两次密码输入不一致");
                    } else if (oldpassword.trim() == null || password.trim() == null || password1.trim() == null) {
                        showMessage("密码不能为空");
                    } else {
                        if (password.equals(password1)) {
                            showProgressDialog("", "请稍候...");
                            if (request == null) {
                                request = new AccountManagerRequest(ModifySecretActivity.this);
                            }
                            // Both passwords are trimmed, so leading or trailing whitespace is
                            // dropped before sending.
                            request.postPassWord(MESSAGE_passwd, oldpassword.trim(), password.trim());
                        } else {
                            showMessage("两次密码输入不一致");
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after an edit in any of the three fields and rechecks all three.
        hasEmpty(newPWEt);
        hasEmpty(confirmPWEt);
        hasEmpty(oldPWEt);
    }

    /**
     * Rebuilds the text without ' ' characters and shows the message once per space found, so "a b
     * c" becomes "abc" with two messages. Other whitespace, such as tabs, is kept.
     */
    private void hasEmpty(EditText et) {
        boolean has = false;
        String string = "";
        String text = et.getText().toString();
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) != ' ') {
                string += text.charAt(i);
            } else {
                showMessage("密码中不要输入空格");
                has = true;
            }
        }
        if (has) {
            // setText fires afterTextChanged again, but the rewritten text has no spaces, so that
            // second pass changes nothing and the cycle ends.
            et.setText(string);
            // Places the cursor after the last character of the rewritten text.
            et.setSelection(et.getText().length());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.operate:
                modifySecret();
                break;
        }
    }

}
