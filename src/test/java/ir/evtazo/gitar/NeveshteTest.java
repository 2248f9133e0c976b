/*
 * Robolectric tests of the sound player: the Neveshte screen and Neveshtservice. The service holds
 * the MediaPlayer in the static field pakhsh, which both the tests and the app read. Before each
 * test, openPlayer walks from the main grid through Season and the birds list to the first bird.
 * It then builds the service from the start intent the screen sent. Notification taps are replayed
 * by taking the service intent their PendingIntent started and passing it to startCommand with a
 * rising start id. Time passes only when the main looper is idled, which also drives the shadow
 * player to completion after LENGTH ms.
 */
package ir.evtazo.gitar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * The player screen opened from the birds list as a person does, and its service created by the
 * system from the intent the screen started; every sound has media info of LENGTH ms.
 */
@RunWith(RobolectricTestRunner.class)
public class NeveshteTest {
    /**
     * Every data source reports this duration, so completion comes after 12 s of idled looper time
     * and the seek bar max equals it.
     */
    private static final int LENGTH = 12000;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so a test can take the screen through pause, stop and destroy itself.
     */
    private ActivityController<Neveshte> screen;
    private Neveshte player;
    private ServiceController<Neveshtservice> service;
    /**
     * The last start id given to the service; tapNotification raises it before each delivery,
     * since each command gets a new id.
     */
    private int commands = 1;

    @Before
    public void openPlayer() throws Exception {
        // Without media info for a source, the shadow player cannot prepare it; here every source
        // gets LENGTH ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(LENGTH, 0));
        // These statics on Neveshte outlive a test, so each test resets them: continuousPlay on
        // and hasttekrar off.
        Neveshte.continuousPlay = true;
        Neveshte.hasttekrar = false;
        Mainasli main = Device.launchAndTapGrid(0);
        Season season = Device.follow(main, Season.class);
        Device.tap((ListView) season.findViewById(R.id.lstlist), 0);
        ListBird birds = Device.follow(season, ListBird.class);
        Device.tap((ListView) birds.findViewById(R.id.lstghalb), 0);
        // open keeps the controller; the screen is already set up and has asked for the service.
        screen = Device.open(birds, Neveshte.class);
        player = screen.get();
        // Robolectric records a service start but does not run the service, so it is built from
        // the recorded intent, which must carry AGHAZ_ACT.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(Sabetha.ACTION.AGHAZ_ACT, start.getAction());
        service = Robolectric.buildService(Neveshtservice.class, start).create().startCommand(0, commands);
    }

    @After
    public void release() {
        // pakhsh is static, so it is cleared after each test to keep one test's player out of the
        // next.
        Neveshtservice.pakhsh = null;
    }

    /**
     * Idling runs the work the click posted, such as UI refreshes, before the assertions.
     */
    private void click(int id) {
        player.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    /**
     * Reads the resource id the drawable was created from, so the icon shown can be compared with
     * R.drawable ids.
     */
    private static int image(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private int image(int id) {
        return image(player.findViewById(id));
    }

    /** The notification as shown now, drawn from its RemoteViews. */
    private View notification() {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Notification id 1's RemoteViews are inflated into a new parent, giving real views whose
        // clicks fire their PendingIntents.
        return shadowOf(manager).getNotification(1).contentView.apply(app, new FrameLayout(app));
    }

    /** A tap on a notification button: its PendingIntent reaches the service as the system delivers it. */
    private void tapNotification(int id) {
        notification().findViewById(id).performClick();
        // The PendingIntent only records a service start; it is delivered by hand with the next
        // start id.
        Intent sent = shadowOf(app).getNextStartedService();
        service.withIntent(sent).startCommand(0, ++commands);
    }

    private void seek(int ms) {
        // Seeks the shared player directly, then idles so the seek completion and any UI update
        // run.
        Neveshtservice.pakhsh.seekTo(ms);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The player, its button, the notification's button and the state text agree on playing or paused. */
    private void assertShows(boolean playing) {
        // Playing shows bt_play, nplay and "playing..."; paused shows bt_pause, npauz and "pause".
        assertEquals(playing, Neveshtservice.pakhsh.isPlaying());
        assertEquals(playing ? R.drawable.bt_play : R.drawable.bt_pause, image(R.id.imgptv));
        assertEquals(playing ? R.drawable.nplay : R.drawable.npauz, image(notification().findViewById(R.id.payamptv)));
        assertEquals(playing ? "playing..." : "pause", text(R.id.vazetxts));
    }

    private void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void playPauseSwitchesPlayerButtonAndNotification() {
        // The first bird row opens the first bird's title.
        assertEquals("بلبل", text(R.id.txtonvani));
        assertTrue(Neveshtservice.pakhsh.isPlaying());
        // The service must have gone to the foreground with a notification built from the elan
        // layout.
        assertEquals(R.layout.elan, shadowOf(service.get()).getLastForegroundNotification().contentView.getLayoutId());
        click(R.id.imgptv);
        assertShows(false);
        click(R.id.imgptv);
        assertShows(true);
        click(R.id.back);
        assertTrue(player.isFinishing());
    }

    @Test
    public void nextAndPreviousStopAtTheEnds() {
        // Previous on the first sound shows a toast and keeps the title.
        click(R.id.imgghabli);
        assertEquals("صوت اول", ShadowToast.getTextOfLatestToast());
        assertEquals("بلبل", text(R.id.txtonvani));
        // Next loads the second bird, whose heart shows it is flagged in the data, and keeps
        // playing.
        click(R.id.imgbadis);
        assertEquals("قناری", text(R.id.txtonvani));
        assertEquals(R.drawable.b_favone, image(R.id.ghalbaks));
        assertTrue(Neveshtservice.pakhsh.isPlaying());
        // Navigation runs across both categories. Four more nexts from the second sound reach the
        // sixth, the last animal. Another next then stops with a toast.
        for (int i = 0; i < 4; i++) {
            click(R.id.imgbadis);
        }
        assertEquals("سگ", text(R.id.txtonvani));
        click(R.id.imgbadis);
        assertEquals("صوت آخر", ShadowToast.getTextOfLatestToast());
        assertEquals("سگ", text(R.id.txtonvani));
        // Previous from the last sound goes back one, to the fifth.
        click(R.id.imgghabli);
        assertEquals("گربه", text(R.id.txtonvani));
        assertTrue(Neveshtservice.pakhsh.isPlaying());
    }

    @Test
    public void changingTheSoundReleasesTheOldPlayer() {
        MediaPlayer first = Neveshtservice.pakhsh;
        click(R.id.imgbadis);
        // Each change of sound must leave the old player in END, the state after release.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        MediaPlayer second = Neveshtservice.pakhsh;
        // Notification next moves from the second bird to the third.
        tapNotification(R.id.badipayam);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
        MediaPlayer third = Neveshtservice.pakhsh;
        // The third bird's completion after 12.1 s moves on to the first animal and releases the
        // third player.
        idle(LENGTH + 100);
        assertEquals("شیر", text(R.id.txtonvani));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(third).getState());
    }

    @Test
    public void leavingTheScreenEndsItsRefreshAndStoppingTheServiceReleasesThePlayer() {
        MediaPlayer playing = Neveshtservice.pakhsh;
        click(R.id.back);
        // Back only starts finishing, so the controller runs the rest of the lifecycle before the
        // service is destroyed.
        screen.pause().stop().destroy();
        service.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
        idle(200);
        // No task is left scheduled 200 ms after teardown, which shows the screen's periodic
        // refresh stopped with it.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void aNullIntentFromAStickyRestartIsIgnored() {
        // A restarted sticky service gets a null intent; onStartCommand must return START_STICKY
        // again and leave playback as it was.
        assertEquals(android.app.Service.START_STICKY, service.get().onStartCommand(null, 0, ++commands));
        assertTrue(Neveshtservice.pakhsh.isPlaying());
    }

    @Test
    public void repeatLoopsThisAndEveryNewEntry() {
        assertEquals(R.drawable.repeat, image(R.id.imgtekrari));
        // Repeat sets looping on the current player and on each later one: next builds a new
        // player, which must loop too.
        click(R.id.imgtekrari);
        assertEquals(R.drawable.repeaton, image(R.id.imgtekrari));
        assertTrue(Neveshtservice.pakhsh.isLooping());
        click(R.id.imgbadis);
        assertTrue(Neveshtservice.pakhsh.isLooping());
        // Turning repeat off stops looping on the current player and shows a toast.
        click(R.id.imgtekrari);
        assertFalse(Neveshtservice.pakhsh.isLooping());
        assertEquals("تکرار خاموش شد", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void seekButtonsAndBarStayInsideTheSoundAndTimesShow() {
        // Pausing first keeps the position where seek puts it while the checks run.
        click(R.id.imgptv);
        seek(3000);
        // Back 5 s from 3000 clamps to 0 instead of -2000, and forward from 0 gives 5000.
        click(R.id.imgaghabs);
        assertEquals(0, Neveshtservice.pakhsh.getCurrentPosition());
        click(R.id.imgjolo);
        assertEquals(5000, Neveshtservice.pakhsh.getCurrentPosition());
        seek(LENGTH - 1000);
        // From 11000, forward clamps at 12000 instead of 16000, and back from there gives 7000.
        click(R.id.imgjolo);
        assertEquals(LENGTH, Neveshtservice.pakhsh.getCurrentPosition());
        click(R.id.imgaghabs);
        assertEquals(LENGTH - 5000, Neveshtservice.pakhsh.getCurrentPosition());

        SeekBar bar = player.findViewById(R.id.seekmusp);
        assertEquals(LENGTH, bar.getMax());
        // The listener is called as a user drag, with fromUser true; the 200 ms idle lets the
        // refresh move the bar and the labels.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 6500, true);
        idle(200);
        assertEquals(6500, Neveshtservice.pakhsh.getCurrentPosition());
        assertEquals(6500, bar.getProgress());
        // Times show minutes, a spaced colon, seconds and a trailing space: 6500 ms gives "0 : 6 "
        // and 12000 ms gives "0 : 12 ".
        assertEquals("0 : 6 ", text(R.id.stimetxt));
        assertEquals("0 : 12 ", text(R.id.ftimetxt));
    }

    @Test
    public void continuousPlayAdvancesOnCompletionAndOffPausesAtTheEnd() {
        // With continuous play on, the first bird's completion starts the second and plays it.
        idle(LENGTH + 100);
        assertEquals("قناری", text(R.id.txtonvani));
        assertTrue(Neveshtservice.pakhsh.isPlaying());

        // imgshuffle toggles continuous play; off shows shuffle and on shows shuffleon.
        click(R.id.imgshuffle);
        assertEquals(R.drawable.shuffle, image(R.id.imgshuffle));
        // While it is off, completion keeps the same sound and leaves it paused.
        idle(LENGTH + 100);
        assertEquals("قناری", text(R.id.txtonvani));
        assertFalse(Neveshtservice.pakhsh.isPlaying());

        click(R.id.imgshuffle);
        assertEquals(R.drawable.shuffleon, image(R.id.imgshuffle));
        // With it on again, four nexts reach the last sound; its completion has no next sound, so
        // the title stays.
        for (int i = 0; i < 4; i++) {
            click(R.id.imgbadis);
        }
        assertEquals("سگ", text(R.id.txtonvani));
        idle(LENGTH + 100);
        assertEquals("سگ", text(R.id.txtonvani));
    }

    @Test
    public void favouriteIsWrittenAndSeenInFavourites() throws Exception {
        assertEquals(R.drawable.b_favnot, image(R.id.ghalbaks));
        // Marking the first bird writes its flag, so a new favourites screen lists three rows with
        // it first.
        click(R.id.ghalbaks);
        assertEquals(R.drawable.b_favone, image(R.id.ghalbaks));
        assertEquals("به لیست علاقه ها اضافه شد", ShadowToast.getTextOfLatestToast());
        Listfav favourites = Robolectric.buildActivity(Listfav.class).setup().get();
        ListView rows = favourites.findViewById(R.id.lstghalb);
        assertEquals(3, rows.getAdapter().getCount());
        assertEquals("بلبل", ((Map<?, ?>) rows.getAdapter().getItem(0)).get("name"));
        click(R.id.ghalbaks);
        assertEquals(R.drawable.b_favnot, image(R.id.ghalbaks));
        // sqdb is Neveshte's static dblite; baze() prepares it before the cleared flag is read
        // back.
        Neveshte.sqdb.baze();
        assertEquals(0, Neveshte.sqdb.getvazeghalb(1));
    }

    @Test
    public void shareOffersACopyOfTheSoundThroughTheFileProvider() throws Exception {
        click(R.id.imgshar);
        File copy = new File(player.getExternalFilesDir(null), "bolbol.mp3");
        assertArrayEquals(raw("bolbol"), Files.readAllBytes(copy.toPath()));
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/*", send.getType());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("ir.evtazo.gitar.fileprovider", shared.getAuthority());
        // Reading through the content resolver shows the provider serves those same bytes.
        try (InputStream in = app.getContentResolver().openInputStream(shared)) {
            assertArrayEquals(raw("bolbol"), in.readAllBytes());
        }
    }

    private byte[] raw(String name) throws Exception {
        // getIdentifier looks the id up by name and gives 0 for an unknown name, and then
        // openRawResource throws.
        try (InputStream in = app.getResources().openRawResource(
                app.getResources().getIdentifier(name, "raw", app.getPackageName()))) {
            return in.readAllBytes();
        }
    }

    /** The device's MediaStore, as far as the player uses it: new audio entries with their type and bytes. */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Maps each inserted id to its MIME type.
         */
        private final Map<Long, String> types = new HashMap<>();

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Ids are handed out as size + 1, so 1, 2, 3 in insert order.
            long id = types.size() + 1;
            types.put(id, values.getAsString(MediaStore.MediaColumns.MIME_TYPE));
            return ContentUris.withAppendedId(uri, id);
        }

        @Override
        public String getType(Uri uri) {
            // Only inserted ids have a type; any other id gives null.
            return types.get(ContentUris.parseId(uri));
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // An id's data lives in a cache file named media plus the id, for example media1. The
            // app's writes and the test's reads through openFile meet in that one file.
            File file = new File(getContext().getCacheDir(), "media" + ContentUris.parseId(uri));
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Queries are not served here and give null; update and delete report zero rows.
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void soundBecomesRingtoneAlarmOrNotificationSound() throws Exception {
        // Registering this provider under MediaStore's authority sends the app's inserts and
        // writes to it.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        // imgzange opens a dialog of three targets. Each row must show its toast and leave its
        // Settings.System key pointing at a Uri whose bytes equal the bolbol resource.
        click(R.id.imgzange);
        Dialog choices = ShadowDialog.getLatestDialog();
        int[] rows = {R.id.txthalghe, R.id.txtwar, R.id.txtpayam};
        String[] settings = {Settings.System.RINGTONE, Settings.System.ALARM_ALERT, Settings.System.NOTIFICATION_SOUND};
        String[] toasts = {"به عنوان آهنگ زنگ تنظیم شد", "به عنوان آهنگ هشدار تنظیم شد", "به عنوان آهنگ اعلان ها تنظیم شد"};
        for (int i = 0; i < rows.length; i++) {
            choices.findViewById(rows[i]).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            String set = Settings.System.getString(app.getContentResolver(), settings[i]);
            assertNotNull(settings[i], set);
            try (InputStream in = app.getContentResolver().openInputStream(Uri.parse(set))) {
                assertArrayEquals(raw("bolbol"), in.readAllBytes());
            }
        }
    }

    @Test
    public void volumeDialogSetsTheMusicVolume() {
        AudioManager audio = app.getSystemService(AudioManager.class);
        click(R.id.seda);
        SeekBar volume = ShadowDialog.getLatestDialog().findViewById(R.id.seekvolum);
        // The bar spans the music stream's range and starts at its current volume; moving it sets
        // the stream volume directly.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.getMax());
        assertEquals(audio.getStreamVolume(AudioManager.STREAM_MUSIC), volume.getProgress());
        volume.setProgress(3);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void notificationButtonsDriveThePlayerAndTheScreen() {
        // The notification's play button toggles the player, and both screen and notification must
        // follow.
        tapNotification(R.id.payamptv);
        assertShows(false);
        tapNotification(R.id.payamptv);
        assertShows(true);

        tapNotification(R.id.aghabpayam);
        // Previous from the first sound shows the same toast as the screen button.
        assertEquals("صوت اول", ShadowToast.getTextOfLatestToast());
        tapNotification(R.id.badipayam);
        assertEquals("قناری", text(R.id.txtonvani));
        assertTrue(Neveshtservice.pakhsh.isPlaying());
        // The second bird's completion plays the third, and the following previous goes back to
        // the second.
        idle(LENGTH + 100);
        assertEquals("گنجشک", text(R.id.txtonvani));
        tapNotification(R.id.aghabpayam);
        assertEquals("قناری", text(R.id.txtonvani));

        // imgnamads is not a service action: its PendingIntent starts Mainasli.
        notification().findViewById(R.id.imgnamads).performClick();
        assertEquals(Mainasli.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void losingAudioFocusPauses() {
        AudioManager audio = app.getSystemService(AudioManager.class);
        // The service's focus listener comes from the last request AudioManager recorded; a
        // permanent loss must pause the player and the screen text.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(Neveshtservice.pakhsh.isPlaying());
        assertEquals("pause", text(R.id.vazetxts));
    }
}
