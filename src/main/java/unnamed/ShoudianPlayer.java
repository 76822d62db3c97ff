/*
 * Strobes with a self-reposting Runnable on a main-looper Handler. Each run flips torchOn through
 * setTorch and posts itself again after half a period. start calls stop first, so only one strobe
 * runs at a time. stop and release remove the pending Runnable and switch the torch off when it is
 * recorded as on. setTorch updates torchOn only when setTorchMode does not throw.
 */
package unnamed;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Strobes the torch of the first camera that has a flash: start(context, timesPerSecond) switches
 * it on and off on the main looper until stop() or release(). The state is shared by all
 * instances, so any instance can stop the strobing another one started.
 */
public class ShoudianPlayer {

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static CameraManager cameraManager;
    private static String cameraId;
    private static boolean torchOn;
    private static Runnable strobe;

    /** Flashes timesPerSecond times a second (on and off each take half a period). */
    public void start(Context context, int timesPerSecond) {
        stop();
        cameraManager = (CameraManager) context.getApplicationContext().getSystemService(Context.CAMERA_SERVICE);
        cameraId = findFlashCamera();
        if (cameraId == null) {
            Log.e("ShoudianPlayer", "no camera with a flash");
            return;
        }
        // Integer division: 2 per second gives 250 ms and 3 gives 166 ms. Zero or a negative count
        // is treated as 1, giving 500 ms, and above 500 per second the delay becomes 0.
        final long halfPeriod = 500L / Math.max(1, timesPerSecond);
        strobe = new Runnable() {
            @Override
            public void run() {
                // Flips the last recorded state, so the first run turns the torch on when stop
                // left it recorded off.
                setTorch(!torchOn);
                handler.postDelayed(this, halfPeriod);
            }
        };
        // Posted rather than run directly, so the first flip also happens on the main looper.
        handler.post(strobe);
    }

    /** Stops strobing and switches the torch off. */
    public void stop() {
        if (strobe != null) {
            handler.removeCallbacks(strobe);
            strobe = null;
        }
        // Skipped when the torch is recorded off, so stop on an idle player makes no camera call.
        if (torchOn) {
            setTorch(false);
        }
    }

    /** Stops strobing, switches the torch off when torchOff is true and lets go of the camera. */
    public void release(boolean torchOff) {
        if (strobe != null) {
            handler.removeCallbacks(strobe);
            strobe = null;
        }
        // With torchOff false the torch is left as it is. Once the camera is dropped, a later stop
        // only clears torchOn in setTorch and no longer reaches the hardware.
        if (torchOff && torchOn) {
            setTorch(false);
        }
        cameraManager = null;
        cameraId = null;
    }

    private static String findFlashCamera() {
        try {
            for (String id : cameraManager.getCameraIdList()) {
                // A camera without this characteristic reports null, which counts as having no
                // flash.
                Boolean flash = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                if (Boolean.TRUE.equals(flash)) {
                    return id;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static void setTorch(boolean on) {
        try {
            if (cameraManager != null && cameraId != null) {
                cameraManager.setTorchMode(cameraId, on);
            }
            // Reached when setTorchMode did not throw, or when there is no camera, in which case
            // only the recorded state changes.
            torchOn = on;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
