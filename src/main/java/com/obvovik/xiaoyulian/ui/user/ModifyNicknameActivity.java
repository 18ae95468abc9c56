/*
 * Lets the user change their nickname after showing the account, phone and current nickname from
 * settings. The new name goes out through AccountManagerRequest, and receiveMessage matches the
 * reply by MESSAGE_modify_nickname. Status 200 saves the name to settings, sends the
 * "notification_userlogin" notification and closes the screen; any other status shows the server
 * message and its code.
 */
package com.obvovik.xiaoyulian.ui.user;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obvivex.openapi2.JsonResultFinal;
import com.obvovik.xiaoyulian.R;
import com.obvovik.xiaoyulian.base.BaseActivity;
import com.obvovik.xiaoyulian.dataservice.AccountManagerRequest;

public class ModifyNicknameActivity extends BaseActivity implements View.OnClickListener {
    private TextView accountTt;
    private TextView phoneTt;
    private TextView nicknameTt;
    private EditText nickNameEt;

    /**
     * Holds the name that was sent, so receiveMessage saves that value and not whatever the field
     * holds when the reply arrives.
     */
    private String nickName;

    /**
     * Created on the first submit and reused afterwards.
     */
    private AccountManagerRequest request = null;

    private final int MESSAGE_modify_nickname = 1006;

    protected void receiveMessage(Message msg) {
        if (msg.what == MESSAGE_modify_nickname) {
            cancelProgressDialog();
            // Reply payload for the nickname request; its status decides between saving and
            // showing the error.
            JsonResultFinal<Boolean> jr = (JsonResultFinal<Boolean>) msg.obj;
            if (jr.status == 200) {
                getSetting().setNickname(nickName);
                getApp().getNotificationCenter().sendNotification("notification_userlogin", true);
                showMessage("修改成功");
                finish();
            } else {
                showMessage(jr.message + "[" + jr.status + "]");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_modify_nickname);

        initNavigationBar();
        initView();
        updateView();
    }

    private void initNavigationBar() {
        getTopBarHandler().setMidTitle("修改昵称");
    }

    private void initView() {
        accountTt = (TextView) findViewById(R.id.account);
        phoneTt = (TextView) findViewById(R.id.phone);
        nicknameTt = (TextView) findViewById(R.id.nickname);

        nickNameEt = (EditText) findViewById(R.id.newnickname);

        findViewById(R.id.operate).setOnClickListener(this);
    }

    private void updateView() {
        accountTt.setText(getSetting().getAccount());
        phoneTt.setText(getSetting().getUserMobile());
        nicknameTt.setText(getSetting().getNickname());
    }

    private void modifyNickname() {
        nickName = nickNameEt.getText().toString();
        // Trimming serves only the blank check; the untrimmed text is what gets sent and saved.
        if (nickName.trim().length() <= 0) {
            showMessage("请输入昵称");
        } else {
            if (request == null) {
                request = new AccountManagerRequest(ModifyNicknameActivity.this);
            }
            showProgressDialog("", "请稍候...");
            // Only the nickname and the stored gender are filled in; the other fields go as empty
            // strings.
            request.saveUser(MESSAGE_modify_nickname, "", "", "", nickName, "", getSetting().getUserGender());
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.operate:
                modifyNickname();
                break;
        }
    }

}
