/*
 * Starts a ShoudianPlayer when the screen opens and stops it when either on-screen button closes
 * the screen.
 */
package com.torteren.location.ui.SOS;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.torteren.location.base.BaseActivity;
import com.radara.location.R;

import unnamed.ShoudianPlayer;

public class ShoudianActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shoudian);

        // The started player exists only in this local variable, which both click listeners
        // capture.
        ShoudianPlayer shoudianPlayer = new ShoudianPlayer();
        shoudianPlayer.start(this,4);

        ImageButton iv_shoudian = findViewById(R.id.iv_shoudian);
        iv_shoudian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop is called before finish so the player halts together with the screen; both
                // buttons do the same.
                shoudianPlayer.stop();
                finish();
            }
        });

        ImageButton imbtn_back = findViewById(R.id.imgBtn_back);
        imbtn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shoudianPlayer.stop();
                finish();
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ShoudianPlayer    shoudianPlayer = new ShoudianPlayer();
        shoudianPlayer.release(true);
        Log.e("onDestroy: ", "ShoudianActivity销毁了");
    }
}
