/*
 * Robolectric tests of the main screen reached through the launcher intent: its six-item grid, the
 * first-run guide dialog, the navigation drawer at the end side, the back question dialog and the
 * contact form it opens. Each action is checked by reading the next intent the shadow activity
 * recorded. That intent is either a named activity, an ACTION_VIEW to a store page, or a chooser
 * sharing the installed APK. The guide shows only on the first launch in a test, so a test that
 * needs another dialog dismisses it first.
 */
package ir.evtazo.gitar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainasliTest {
    /**
     * Prefix of the store pages the app opens; each test appends the page path and query.
     */
    private static final String STORE = "https://play.google.com/store/apps/";

    /**
     * getNextStartedActivity removes the intent it returns, so each tap must be followed by
     * exactly one such check.
     */
    private static String nextClass(Mainasli main) {
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    private static void assertView(Mainasli main, String url) {
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());
    }

    private static void assertShareApk(Mainasli main) throws Exception {
        // Sharing wraps its send intent in a chooser. The inner intent must carry the APK MIME
        // type and a file Uri to the installed package path that PackageManager reports.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/vnd.android.package-archive", send.getType());
        String apk = main.getPackageManager().getApplicationInfo(main.getPackageName(), 0).publicSourceDir;
        assertEquals(Uri.fromFile(new File(apk)), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** A parameter of a mailto intent's query, decoded. */
    private static String query(Intent mail, String name) {
        // getQueryParameter works only on hierarchical Uris, and a mailto Uri is opaque. The part
        // from '?' on is therefore put on a hierarchical Uri with a fixed authority, which decodes
        // it. For example "?subject=a%20b" gives "a b". The part must contain '?', otherwise
        // indexOf gives -1 and substring throws.
        String ssp = mail.getData().getEncodedSchemeSpecificPart();
        return Uri.parse("mailto://to" + ssp.substring(ssp.indexOf('?'))).getQueryParameter(name);
    }

    @Test
    public void launcherOpensMainScreenWithSixGridItems() throws Exception {
        Mainasli main = (Mainasli) Device.launch();
        GridView grid = main.findViewById(R.id.shabake);
        String[] labels = {"لیست صدا", "توضیحات", "تنظیمات", "علاقه مندی ها", "دیگر برنامه ها", "اشتراک گذاری"};
        // Counts are compared first, so an extra or missing item fails here and not as a label
        // mismatch.
        assertEquals(labels.length, grid.getAdapter().getCount());
        for (int i = 0; i < labels.length; i++) {
            TextView label = grid.getAdapter().getView(i, null, grid).findViewById(R.id.txtshabake);
            assertEquals(labels[i], label.getText().toString());
        }
        // isShown is true only when the grid and all its ancestors are visible.
        assertTrue(grid.isShown());
    }

    @Test
    public void gridItemsStartWhatTheyName() throws Exception {
        Mainasli main = (Mainasli) Device.launch();
        GridView grid = main.findViewById(R.id.shabake);
        // Grid positions 0 to 3 start these activities in order; position 4 opens the developer's
        // store page and position 5 shares the APK.
        Class<?>[] screens = {Season.class, Contactus.class, Tanzimat.class, Listfav.class};
        for (int i = 0; i < screens.length; i++) {
            Device.tap(grid, i);
            assertEquals(screens[i].getName(), nextClass(main));
        }
        Device.tap(grid, 4);
        assertView(main, STORE + "developer?id=Sample+Studio");
        Device.tap(grid, 5);
        assertShareApk(main);
    }

    @Test
    public void firstRunGuideShowsOnceAndItsButtonCloses() throws Exception {
        Device.launch();
        // The latest dialog after the first launch is the first-run guide.
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        guide.findViewById(R.id.btnaval).performClick();
        assertFalse(guide.isShowing());
        // reset clears the record of shown dialogs, so a null after the second launch means it
        // opened none; the shown-once state must last across activity instances in the test.
        ShadowDialog.reset();
        Device.launch();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void drawerOpensAtEndAndEachRowDoesWhatItSays() throws Exception {
        Mainasli main = (Mainasli) Device.launch();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        main.findViewById(R.id.menunavi).performClick();
        // The drawer opens by animation. Stepping the main looper in 16 ms frames and calling
        // computeScroll each frame drives its drag helper to rest: 100 frames give 1.6 s.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(drawer.isDrawerOpen(Gravity.END));

        ListView rows = main.findViewById(R.id.listView);
        String[] titles = {"لیست صدا", "تنظیمات", "علاقه مندی ها", "اشتراک گذاری", "ثبت نظر", "دیگر برنامه ها", "خروج",
                "نسخه 1.4"};
        // The adapter holds one row more than the titles; position 0 is not checked, so title i
        // sits at position i + 1.
        assertEquals(titles.length + 1, rows.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            android.view.View row = rows.getAdapter().getView(i + 1, null, rows);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.list_text)).getText().toString());
            assertNotNull(((ImageView) row.findViewById(R.id.list_image)).getDrawable());
        }
        // Positions 1 to 6 give the sound list, settings, favourites, the APK share, the app's own
        // store page and the developer page.
        Device.tap(rows, 1);
        assertEquals(Season.class.getName(), nextClass(main));
        Device.tap(rows, 2);
        assertEquals(Tanzimat.class.getName(), nextClass(main));
        Device.tap(rows, 3);
        assertEquals(Listfav.class.getName(), nextClass(main));
        Device.tap(rows, 4);
        assertShareApk(main);
        Device.tap(rows, 5);
        assertView(main, STORE + "details?id=ir.evtazo.gitar");
        Device.tap(rows, 6);
        assertView(main, STORE + "developer?id=Demo+Apps");
        // Position 8 is the version row: it starts nothing and leaves the screen open.
        Device.tap(rows, 8);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());

        // Position 7 is exit, which runs with a player in the static Neveshtservice.pakhsh; the
        // finally block clears that player even if the tap throws, so it does not reach later
        // tests.
        Neveshtservice.pakhsh = new MediaPlayer();
        try {
            Device.tap(rows, 7);
        } finally {
            Neveshtservice.pakhsh = null;
        }
        assertTrue(main.isFinishing());
        // Exit must both finish the activity and stop Neveshtservice.
        assertEquals(Neveshtservice.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        Mainasli main = (Mainasli) Device.launch();
        // Dismissing the guide makes the latest dialog after back the exit question.
        ShadowDialog.getLatestDialog().dismiss();
        main.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        // btnoo closes the question and keeps the screen.
        ask.findViewById(R.id.btnoo).performClick();
        assertFalse(ask.isShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        ask = ShadowDialog.getLatestDialog();
        // btanimm opens the app's store page and closes the question without leaving.
        ask.findViewById(R.id.btanimm).performClick();
        assertView(main, STORE + "details?id=ir.evtazo.gitar");
        assertFalse(ask.isShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        // Only btyess finishes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btyess).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void contactFormSendsEncodedMailAndBackCloses() throws Exception {
        Mainasli main = Device.launchAndTapGrid(1);
        Contactus contact = Device.follow(main, Contactus.class);
        ((EditText) contact.findViewById(R.id.edtzamine)).setText("سلام & خوش=آمد");
        ((EditText) contact.findViewById(R.id.edtonvan)).setText("a b");
        // edtzamine becomes the subject and edtonvan the body. The text holds & and = so that they
        // must be percent-encoded; unencoded, the subject would split into extra parameters.
        contact.findViewById(R.id.dokmeersal).performClick();
        Intent mail = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("سلام & خوش=آمد", query(mail, "subject"));
        assertEquals("a b", query(mail, "body"));

        ((EditText) contact.findViewById(R.id.edtzamine)).setText("");
        ((EditText) contact.findViewById(R.id.edtonvan)).setText("");
        contact.findViewById(R.id.dokmeersal).performClick();
        mail = shadowOf(contact).getNextStartedActivity();
        // Empty fields still give present but empty parameters; query would return null for a
        // missing one.
        assertEquals("", query(mail, "subject"));
        assertEquals("", query(mail, "body"));

        // checkActivities(true) makes startActivity throw when no activity resolves the intent.
        // The send tap must cope with that and start nothing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        contact.findViewById(R.id.dokmeersal).performClick();
        assertNull(shadowOf(contact).getNextStartedActivity());

        // menubag finishes the contact form.
        contact.findViewById(R.id.menubag).performClick();
        assertTrue(contact.isFinishing());
    }
}
