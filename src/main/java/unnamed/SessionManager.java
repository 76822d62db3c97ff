/*
 * Every read and write goes through the private preferences file named session. Writes use apply,
 * so they return before the disk write. The singleton holds no state of its own.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.torteren.location.MainApplication;
import com.torteren.location.model.UserManager;

/**
 * The stored session (token, cid and small flags) in the app's shared preferences.
 */
public class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    /** Read from the running application each time, so a new application gets its own store. */
    private SharedPreferences preferences() {
        return MainApplication.getContext().getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return preferences().getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        // apply updates the in-memory preferences at once, so a getString right after sees the new
        // value before it reaches disk.
        preferences().edit().putString(key, value).apply();
    }

    /** Stored under the key UserManager reads back. */
    public void saveToken(String token) {
        putString("sp_token", token);
    }

    /** Drops the stored session and the user held in memory. */
    public void logout() {
        // Only the token and cid keys are removed; other keys, such as the red-point flags, stay.
        preferences().edit().remove("sp_token").remove("sp_cid").apply();
        UserManager.getInstance().clear();
    }
}
