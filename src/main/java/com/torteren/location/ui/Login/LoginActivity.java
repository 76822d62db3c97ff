/*
 * Collects a phone number and a code from two fields, and both buttons share one click handler.
 * The handler rejects an empty phone first, then either requests a code with only the phone or,
 * for login, adds the code and posts both. A successful login parses the reply into ResLogin and
 * hands it to UserManager. It then posts a sticky event and replaces the whole task with
 * FindMainActivity. Every failure just shows the server's message in a toast.
 */
package com.torteren.location.ui.Login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.radara.location.R;
import com.torteren.location.base.BaseActivity;
import com.torteren.location.model.MessageEvent;
import com.torteren.location.model.UserManager;
import com.torteren.location.model.response.ResLogin;
import com.torteren.location.ui.FindMainActivity;
import com.torteren.location.util.ApiClient;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

import unnamed.HttpCallback;

/**
 * Logs in with a phone number and the verification code the server sends to it, then opens the
 * main screen as a new task.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    public EditText phoneEdit;
    public EditText codeEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        phoneEdit = findViewById(R.id.et_login_phone);
        codeEdit = findViewById(R.id.et_login_code);
        findViewById(R.id.btn_get_code).setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Read and trimmed before the buttons are told apart, so both refuse a blank or
        // whitespace-only phone.
        String phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            toast(getString(R.string.login_need_phone));
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        if (view.getId() == R.id.btn_get_code) {
            ApiClient.postForm(this, "https://api.service.example/api/v3/login/sms_code", params, new HttpCallback() {
                @Override
                public void onSuccess(int code, String data) {
                    toast(getString(R.string.login_code_sent));
                }

                @Override
                public void onFailure(int code, String message, String body) {
                    toast(message);
                }
            });
            // Returning here keeps the get-code branch from falling through to the code check and
            // the login request.
            return;
        }
        String code = codeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            toast(getString(R.string.login_need_code));
            return;
        }
        // Reuses the same map, so the login request sends phone and code together.
        params.put("code", code);
        ApiClient.postForm(this, "https://api.service.example/api/v3/login/login", params, new HttpCallback() {
            @Override
            public void onSuccess(int code, String data) {
                ResLogin resLogin = JSON.parseObject(data, ResLogin.class);
                UserManager.getInstance().setUserManagerFromResLogin(resLogin);
                // Sticky, so a subscriber that registers only after the new screen starts still
                // receives the event.
                EventBus.getDefault().postSticky(new MessageEvent("eb_user_info"));
                Intent intent = new Intent(LoginActivity.this, FindMainActivity.class);
                // NEW_TASK with CLEAR_TASK removes this screen and everything under it, so Back on
                // the main screen cannot return to login.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(int code, String message, String body) {
                toast(message);
            }
        });
    }

    private void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
