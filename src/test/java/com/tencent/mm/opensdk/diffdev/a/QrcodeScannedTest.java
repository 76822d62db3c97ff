/*
 * Registers two listeners on a login object, and the first adds a third while it runs. It then
 * calls onScanned on an object built on that login and idles the main looper. It expects the
 * counts 1, 1 and 0.
 */
package com.tencent.mm.opensdk.diffdev.a;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** When the code is scanned, each listener of the poller's login is told once. */
@RunWith(RobolectricTestRunner.class)
public class QrcodeScannedTest {

    @Test
    public void eachListenerIsToldOnce() {
        // One counter per listener; the array lets the lambdas change the counts.
        final int[] calls = new int[3];
        final a login = new a();
        login.addListener(() -> {
            calls[0]++;
            // Added during the pass: not told in this pass.
            login.addListener(() -> calls[2]++);
        });
        login.addListener(() -> calls[1]++);
        new b(login).onScanned();
        // Lets everything posted to the main looper run before the counts are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new int[]{1, 1, 0}, calls);
    }
}
