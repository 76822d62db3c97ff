/*
 * Collects a nickname and phone number in a dialog and submits them as a new contact. Tapping the
 * add button runs submitNewContact, which checks that both trimmed fields are non-empty, shows a
 * loading spinner, encrypts a JSON body with ParamEncryptor and posts it. When the server returns
 * code 1, the dialog tells the registered OnContactAddedListener and closes itself; on any other
 * code it shows the server's message. The context and the listener are held only through weak
 * references.
 */
package com.torteren.location.ui.UserCenter.Contacts;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torteren.location.util.HttpUtil;
import com.radara.location.R;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import unnamed.AppUtils;
import unnamed.DialogUtil;
import unnamed.ParamEncryptor;

public class AddContactDialog extends Dialog implements View.OnClickListener{

    public EditText nicknameInput;
    public EditText phoneInput;

    /**
     * Held weakly so the dialog does not keep its host alive; once the context has been collected,
     * submitNewContact returns without doing anything.
     */
    public WeakReference<Context> contextRef;
    public WeakReference<OnContactAddedListener> listenerRef;

    public AddContactDialog(Context context) {
        super(context);
        contextRef = new WeakReference<>(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_dialog_add_contact_layout);

        WindowManager windowManager = getWindow().getWindowManager();
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Leaves a 40-pixel margin in total, so on a 1080-pixel-wide display the dialog is 1040
        // pixels wide.
        params.width = screenWidth -40;
        getWindow().setAttributes(params);

        findViewById(R.id.btn_add).setOnClickListener(this);

        // The inputs are assigned only here, so submitNewContact works only after the dialog has
        // been shown and created.
        nicknameInput = findViewById(R.id.et_nickname);
        phoneInput = findViewById(R.id.et_phone);
    }


    public final void submitNewContact() {

        if(contextRef.get() == null)
            return;

        final Context context = contextRef.get();

        // Both fields are trimmed first, so input made only of spaces counts as empty and stops
        // with a toast before any request is sent.
        String name = nicknameInput.getText().toString().trim();

        if (TextUtils.isEmpty(name)) {
            Toast.makeText(context, AppUtils.getString(context, R.string.contacts_alert_toast_nickname_null), Toast.LENGTH_SHORT).show();
            return;
        }

        String phone = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {

            Toast.makeText(context, AppUtils.getString(context, R.string.contacts_alert_toast_phone_null), Toast.LENGTH_SHORT).show();
            return;
        }

        final Dialog dialog = DialogUtil.showLoading(context, context.getString(R.string.loading));

        Map<String, Object> map = new HashMap<>();
        map.put("phone", phone);
        map.put("nickname", name);

        // The phone and nickname map is serialized to JSON and encrypted as a whole, and the
        // encrypted string becomes the raw request body.
        final String strEncrypt = ParamEncryptor.encrypt(new JSONObject(map).toJSONString());
        Log.d("~~~", strEncrypt);

        // UTF-8 is always supported on the JVM, so the empty array is only the declared fallback
        // for the checked exception.
        byte[] body = new byte[0];

        try {
            body = strEncrypt.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HttpUtil.postBody(context, "https://api.locator-app.example/api/v3/center/contact", HttpUtil.buildCommonParams(context), body, new HttpUtil.StringCallback() {

            @Override
            public void onResult(int code, String errorMessage, String info) {

                // Success depends on the code field inside the response JSON, not on the code
                // argument; a value of 1 means the contact was added.
                JSONObject resultData = JSON.parseObject(info);
                int resultCode = resultData.getIntValue("code");

                if (resultCode == 1) {

                    DialogUtil.dismiss(dialog);

                    // The listener is optional and weakly held, so it is notified only if it was
                    // set and can still be reached.
                    if (listenerRef != null && listenerRef.get() != null) {

                        listenerRef.get().onContactAdded();
                    }
                    AddContactDialog.this.dismiss();

                }
                else {

                    // On any other code, the server's data field is shown as the error text.
                    String msg = resultData.getString("data");
                    DialogUtil.dismiss(dialog);
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    public void setListener(OnContactAddedListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add: {
                submitNewContact();
            }
            break;
        }


    }

    public interface OnContactAddedListener {
        void onContactAdded();
    }
}
