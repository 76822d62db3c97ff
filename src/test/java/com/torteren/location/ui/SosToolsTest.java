/*
 * Opens the two SOS tools from the main screen's second tab and checks that each keeps running
 * until its screen closes. For the siren, a registered raw resource and a MediaPlayer create
 * listener let the test see that the activity's player loops and is released. It checks release
 * both on the close button and on the back key with a full destroy. For the flashlight, a fake
 * camera with a flash unit is sampled over simulated time to see the torch toggle, and it must end
 * off after the activity is destroyed. Each tool's activity is rebuilt from the intent the tab
 * recorded.
 */
package com.torteren.location.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;

import com.radara.location.R;
import com.torteren.location.TestSupport;
import com.torteren.location.ui.SOS.JingdiActivity;
import com.torteren.location.ui.SOS.ShoudianActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/** The SOS tab opens the siren (raw sound looping until closed) and the strobing flashlight. */
@RunWith(RobolectricTestRunner.class)
public class SosToolsTest {

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    @Test
    public void sirenLoopsUntilClosed() {
        Application app = RuntimeEnvironment.getApplication();
        Uri siren = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.siren);
        // ShadowMediaPlayer only prepares data sources it knows about. Registering the raw
        // resource URI with a 3000 ms duration and no preparation delay lets the activity's player
        // start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, siren), new ShadowMediaPlayer.MediaInfo(3000, 0));
        MediaPlayer[] player = new MediaPlayer[1];
        // The listener captures whatever MediaPlayer the activity creates. A one-element array is
        // used because a lambda may only capture effectively final locals.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = p);

        FindMainActivity main = TestSupport.launchMain().get();
        main.findViewById(R.id.main_tab_1).performClick();
        // Idling the main looper lets the tab switch attach secondFragment's view before its
        // button is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        main.secondFragment.getView().findViewById(R.id.btn_jingdi).performClick();
        Intent intent = CareListTabTest.next(shadowOf(main), JingdiActivity.class);

        // Robolectric only records started activities, so the recorded intent is built into a real
        // one here.
        JingdiActivity a = Robolectric.buildActivity(JingdiActivity.class, intent).setup().get();
        TestSupport.waitUntil(() -> player[0] != null && player[0].isPlaying());
        assertTrue(player[0].isLooping());
        a.findViewById(R.id.btn_close).performClick();
        assertTrue(a.isFinishing());
        // END is the state after release(), so closing must release the player, not merely pause
        // it.
        TestSupport.waitUntil(() -> shadowOf(player[0]).getState() == ShadowMediaPlayer.State.END);

        // Left with the system back key: the sound stops as well.
        player[0] = null;
        // The capture slot was cleared above so the wait sees the player of this second instance
        // only.
        ActivityController<JingdiActivity> c = Robolectric.buildActivity(JingdiActivity.class, intent).setup();
        TestSupport.waitUntil(() -> player[0] != null && player[0].isPlaying());
        c.get().onBackPressed();
        // onBackPressed only finishes the activity. The controller then runs the pause, stop and
        // destroy callbacks, which Robolectric does not drive by itself.
        c.pause().stop().destroy();
        TestSupport.waitUntil(() -> shadowOf(player[0]).getState() == ShadowMediaPlayer.State.END);
    }

    @Test
    public void flashlightStrobesUntilClosed() {
        CameraManager cameras = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        // A single camera "0" that reports a flash unit gives the activity a torch to switch.
        shadowOf(cameras).addCamera("0", flash);

        FindMainActivity main = TestSupport.launchMain().get();
        main.findViewById(R.id.main_tab_1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.secondFragment.getView().findViewById(R.id.btn_shoudian).performClick();
        Intent intent = CareListTabTest.next(shadowOf(main), ShoudianActivity.class);

        ActivityController<ShoudianActivity> c = Robolectric.buildActivity(ShoudianActivity.class, intent).setup();
        Set<Boolean> seen = new HashSet<>();
        // Eight 125 ms steps cover one second of simulated time. If the torch strobes, the samples
        // taken after each step include both true and false, so the set reaches size 2.
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(125));
            seen.add(shadowOf(cameras).getTorchMode("0"));
        }
        assertEquals(2, seen.size());
        c.get().findViewById(R.id.iv_shoudian).performClick();
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
        // A further second after destroy runs anything still scheduled; the torch must remain off
        // afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(shadowOf(cameras).getTorchMode("0"));
    }
}
