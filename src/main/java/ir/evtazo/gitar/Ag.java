/*
 * Registers the application with the Adivery ad SDK once, when the app process starts.
 */
package ir.evtazo.gitar;

import android.app.Application;

import com.adivery.sdk.Adivery;

public class Ag extends Application {
    private static final String APP_ID = "YOUR_ADIVERY_APP_ID";

    @Override
    public void onCreate() {
        super.onCreate();
        Adivery.configure(this, APP_ID);
    }
}
