/*
 * Builds the global VERSION string once per process from the app version resource and default
 * locale; synchronized and guarded by INITIALIZED, so later calls keep the first value.
 */
package se.dalrelix.coastweather.v2;

import android.content.res.AssetManager;
import android.content.res.Resources;

import java.util.Locale;

public class Config {
    public static String VERSION = null;
    private static boolean INITIALIZED = false;

    public static synchronized void initAppConfig(final AssetManager assets, final Resources resources) {
        if (!INITIALIZED) {
            // Joined with an underscore, so a default locale of en_US gives a value ending in
            // "_en_US".
            VERSION = resources.getString(R.string.appVersion) + "_" + Locale.getDefault().toString();
            INITIALIZED = true;


        }
    }

}
