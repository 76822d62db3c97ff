/*
 * Stand-in for the WeChat open SDK (not rebuilt): the poller of a QR-code login. When the code is
 * reported scanned it tells every listener of its login once, on the main looper (through c).
 */
package com.tencent.mm.opensdk.diffdev.a;

import android.os.Handler;
import android.os.Looper;

public class b {
    final a ab;

    public b(a login) {
        ab = login;
    }

    public void onScanned() {
        new Handler(Looper.getMainLooper()).post(new c(this));
    }
}
