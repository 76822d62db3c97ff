/*
 * Plays a looping alarm sound as soon as the screen opens and stops it when the user leaves. The
 * single asyncPlayer field is shared by onCreate, both exit buttons and onDestroy, so whichever
 * path ends the screen stops that same player.
 */
package com.torteren.location.ui.SOS;

import android.media.AsyncPlayer;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.torteren.location.base.BaseActivity;
import com.radara.location.R;

public class JingdiActivity extends BaseActivity {
    public AsyncPlayer asyncPlayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jingdi);


        // AsyncPlayer plays on its own background thread, so play returns at once and does not
        // block onCreate.
        asyncPlayer = new AsyncPlayer("jingdi");
        // Loops (true) on stream type 3, AudioManager.STREAM_MUSIC. Playback keeps going until
        // stop() is called, by the exit buttons or, after the system back key, by onDestroy.
        asyncPlayer.play(this, Uri.parse("android.resource://" + getPackageName() + "/2131755008"),true,AudioManager.STREAM_MUSIC);

        Button btn_close = findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping before finish ends the sound immediately instead of waiting for the
                // destroy callback.
                asyncPlayer.stop();
                finish();
            }
        });

        ImageButton imbtn_back = findViewById(R.id.imgBtn_back);
        imbtn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                asyncPlayer.stop();
                finish();
            }
        });


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // When a button has already stopped playback, this stop repeats it.
        asyncPlayer.stop();
        Log.e("onDestroy: ", "JingdiActivity销毁了");
    }
}
