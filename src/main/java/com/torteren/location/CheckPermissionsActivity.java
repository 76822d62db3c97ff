/*
 * Each resume collects the listed permissions that are still not granted and requests just those.
 * The result callback clears the shared isNeedCheck flag as soon as any answer in a code-0 result
 * is a refusal. Nothing here sets that flag back to true.
 */
package com.torteren.location;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.torteren.location.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * On every resume asks, with request code 0, for those of the app's runtime permissions that are
 * not granted yet. After the user has refused one it stops asking.
 */
public class CheckPermissionsActivity extends BaseActivity {

    public static final int PERMISSION_REQUEST_CODE = 0;

    public String[] needPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.CALL_PHONE
    };

    public boolean isNeedCheck = true;

    @Override
    public void onResume() {
        super.onResume();
        if (isNeedCheck) {
            // Only the missing permissions go into the request; when all are granted nothing is
            // requested, so no dialog appears.
            List<String> denied = new ArrayList<>();
            for (String permission : needPermissions) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                }
            }
            if (!denied.isEmpty()) {
                ActivityCompat.requestPermissions(this, denied.toArray(new String[0]), PERMISSION_REQUEST_CODE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // An empty grantResults, which the platform delivers when a request is interrupted,
            // leaves the flag true, so the next resume asks again; one refusal among grants is
            // enough to stop all later checks.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    isNeedCheck = false;
                }
            }
        }
    }
}
