/*
 * Offers two shortcuts to system settings: tapping the battery row asks for this app's exemption
 * from battery optimisation, and tapping the permission row opens the app's settings through
 * SettingUtil. onCreate must call initViews before setClickListeners, because the listeners are
 * attached to the text views that initViews looks up.
 */
package com.torteren.location.ui.UserCenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.torteren.location.base.BaseActivity;
import com.torteren.location.util.SettingUtil;
import com.radara.location.R;

public class LocationSettingActivity extends BaseActivity {
    public TextView batteryText, permissionText;

    public final void initViews() {
        batteryText = findViewById(R.id.tv_setting_battery);
        permissionText = findViewById(R.id.tv_setting_permission);

        ImageButton imgBtnBack = findViewById(R.id.btn_back);

        imgBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    public final void setClickListeners() {
        batteryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBatteryOptimization();
            }
        });

        permissionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingUtil.openAppSettings(LocationSettingActivity.this);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_setting);

        initViews();
        setClickListeners();
    }

    public final void checkBatteryOptimization() {
        // Battery optimisation exemptions exist only from API 23 (Android 6.0); on older versions
        // the tap does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!isIgnoringBattery()) {
                openBatteryOptimizationSettings();
            } else {
                // When the app is already exempt, only a short toast is shown and no settings
                // screen opens.
                Toast.makeText(getApplicationContext(), "成功开启", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public final boolean isIgnoringBattery() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            return pm.isIgnoringBatteryOptimizations(getPackageName());
        }
        // A missing power service counts as not exempt, which makes checkBatteryOptimization open
        // the exemption request.
        return false;
    }

    public void openBatteryOptimizationSettings() {
        try {
            // This action with a package: URI asks directly for this app's exemption; if no
            // activity handles it, the exception is caught and only printed.
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
