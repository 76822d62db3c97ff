/*
 * Holds one global mutable static flag, shared app-wide, whose default turns the tips on.
 */
package unnamed;

/**
 * App-wide switches: showUnlockTips decides whether UnlockActivity shows its tips line.
 */
public class AppConfig {

    public static boolean showUnlockTips = true;
}
