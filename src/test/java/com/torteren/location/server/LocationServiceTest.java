/*
 * Drives LocationService through Robolectric's shadow LocationManager. Each simulated fix is
 * either dropped, or broadcast inside the package as "lng,lat#millis" and, while a session is
 * logged in, uploaded. The backend's track endpoint is then read back to see what arrived. setUp
 * resets the service's static last-fix fields and upload flag, grants both location permissions,
 * and only then creates and starts the service, so every test begins with a running service and no
 * remembered fix. The close receiver is checked separately on a service that was created but not
 * started.
 */
package com.torteren.location.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.torteren.location.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import unnamed.SessionManager;

/** Fixes from the location client are filtered, broadcast and uploaded while logged in. */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.backend();
        // These statics outlive a single test, and a fix left over from an earlier test could
        // filter or block the new ones.
        LocationService.lastLatitude = 0;
        LocationService.lastLongitude = 0;
        LocationService.lastLocationTime = 0;
        LocationService.canUpload = true;
        // Granted before startCommand, so the service is started with location access already in
        // place.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
    }

    private void fix(double lat, double lng, float accuracy, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(accuracy);
        location.setTime(time);
        // The location manager drops fixes closer together than the client's interval.
        location.setElapsedRealtimeNanos(time * 1000000L);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        // Simulated fixes reach listeners through the main looper; idling it delivers them before
        // the assertions run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> broadcasts() {
        List<String> list = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("my_location_change_action".equals(intent.getAction())) {
                // The broadcast must be restricted to this app's package, not sent system-wide.
                assertEquals(app.getPackageName(), intent.getPackage());
                list.add(intent.getStringExtra("last_location"));
            }
        }
        return list;
    }

    private String track(String token) {
        // Posts with no form body and the given token; the "data" string holds the uploaded track
        // as JSON text.
        return TestSupport.call("/api/v3/track/position", null, token).getString("data");
    }

    @Test
    public void goodFixesAreBroadcastAndUploaded() {
        String token = TestSupport.login("13900000201").getToken();
        fix(30.25, 120.5, 10, 1700000000000L);
        // Longitude comes first, then latitude, then the fix time in milliseconds after '#'.
        assertEquals("120.5,30.25#1700000000000", broadcasts().get(0));
        fix(31.5, 121.5, 600, 1700000060000L);
        fix(0, 0, 10, 1700000120000L);
        // Both the accuracy-600 fix and the (0,0) fix were dropped, so the broadcast count is
        // still 1.
        assertEquals(1, broadcasts().size());
        fix(30.5, 120.75, 20, 1700000180000L);
        assertEquals("120.75,30.5#1700000180000", broadcasts().get(1));
        // Uploading is asynchronous, so the test waits for the last good fix to appear in the
        // track.
        TestSupport.waitUntil(() -> track(token).contains("120.75"));
        String track = track(token);
        // The upload carries time in seconds: 1700000000000 ms becomes 1700000000.
        assertTrue(track.contains("\"time\":1700000000"));
        assertFalse(track.contains("121.5"));
        // Neither dropped fix was uploaded, checked both by its longitude and by its time in
        // seconds.
        assertFalse(track.contains("1700000120"));
    }

    @Test
    public void loggedOutFixIsBroadcastButNotUploaded() {
        TestSupport.login("13900000202");
        // Logging out after a login leaves the phone registered on the backend but no session in
        // the app.
        SessionManager.getInstance().logout();
        fix(30.25, 120.5, 10, 1700000000000L);
        assertEquals(1, broadcasts().size());
        // A fresh login yields a token for reading only; an empty JSON array means nothing was
        // uploaded.
        assertEquals("[]", track(TestSupport.login("13900000202").getToken()));
    }

    @Test
    public void closeBroadcastStopsTheAssignedService() {
        LocationService service = Robolectric.buildService(LocationService.class).create().get();
        Utils.CloseServiceReceiver receiver = new Utils.CloseServiceReceiver();
        // The receiver stops whatever service is assigned to this field, so it is set by hand
        // before onReceive.
        receiver.service = service;
        receiver.onReceive(app, new Intent());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
