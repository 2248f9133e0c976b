package ir.evtazo.gitar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What a device does for the tests: its launcher, and the screens it starts on an app's request. */
final class Device {
    private Device() {
    }

    /** Resolves MAIN/LAUNCHER from the built manifest and opens that activity. */
    static Activity launch() throws ClassNotFoundException {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // With no MAIN/LAUNCHER activity in this package, get(0) throws IndexOutOfBoundsException,
        // so a manifest without a launcher fails here. With several, only the first is used.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0);
        // Setting the class makes the intent explicit, as a launcher sends it.
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // The class comes from the manifest entry, so moving or renaming the launcher activity
        // needs no change here. setup() takes it through create, start and resume.
        return Robolectric.buildActivity(
                Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
    }

    /** Opens the app from the launcher and taps item {@code position} of its main grid. */
    static Mainasli launchAndTapGrid(int position) throws ClassNotFoundException {
        Mainasli main = (Mainasli) launch();
        tap((GridView) main.findViewById(R.id.shabake), position);
        return main;
    }

    /** The next activity that {@code from} started, which must be {@code cls}, opened. */
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        return open(from, cls).get();
    }

    /** As {@link #follow}, with the controller that later takes the opened screen through its lifecycle. */
    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> cls) {
        // This takes the intent off the shadow's queue, so each started screen can be followed
        // only once. With nothing started, next is null and getComponent throws.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup();
    }

    /** A tap on row {@code position} of a list or grid. */
    static void tap(AdapterView<?> list, int position) {
        Adapter adapter = list.getAdapter();
        // getView with a null convert view builds a fresh row, not the one on screen. The click
        // listener still gets the view, position and item id that a real tap passes.
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
    }
}
