/*
 * Base activity for the app's screens. On create it tells the push agent that the app started and
 * paints the status bar black. It logs start, resume and destroy under the concrete subclass's
 * simple name. A static helper opens WebActivity with a URL, title and text zoom. One static
 * loading dialog is shared by all screens, and a static handler closes it when it receives message
 * code 1.
 */
package com.torteren.location.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.github.xubo.statusbarutils.StatusBarUtils;
import com.torteren.location.ui.WebActivity;
import com.radara.location.R;
import com.umeng.message.PushAgent;

import unnamed.DialogUtil;

public class BaseActivity extends AppCompatActivity {

    /**
     * Static, so there is one slot for the whole process; a screen that shows a loading dialog
     * stores it here so DismissHandler can close it later.
     */
    public static Dialog loadingDialog;
    public static DismissHandler dismissHandler = new DismissHandler();

    /**
     * The values go under the keys "URL", "title" and "textZoom", and the same bundle is passed
     * both as intent extras and as the start options.
     */
    public static void startWebActivity(Context context, String URL, String title, int textZoom) {
        Bundle bundle = new Bundle();
        bundle.putString("URL", URL);
        bundle.putString("title", title);
        bundle.putInt("textZoom", textZoom);
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent, bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 在BaseActivity里初始化
        PushAgent.getInstance(this).onAppStart();
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.black));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The subclass's simple name is logged, so the log shows which screen went through each
        // lifecycle step.
        Log.d("BaseActivity_onDestroy", this.getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("BaseActivity_onResume", this.getClass().getSimpleName());
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("BaseActivity_onStart", this.getClass().getSimpleName());
    }

    public static class DismissHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Only what == 1 has an effect; any other message code is ignored.
            switch (msg.what) {
                case 1:
                    DialogUtil.dismiss(loadingDialog);
                    break;
            }
        }
    }
}
