/*
 * Robolectric tests for the settings screen, which is opened through the main grid. The first test
 * changes the font, text size, line spacing, the screen-light toggle and both colours, and checks
 * each change on the sample text. It then checks that the changes survive into a fresh settings
 * activity and into the player screen's title. The second test checks that the default button
 * undoes every change. Colours are chosen by dragging inside the colour picker dialog's square.
 */
package ir.evtazo.gitar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TanzimatTest {
    /**
     * The background expected after a reset; a picked background must differ from it, or the
     * colour checks would prove nothing.
     */
    private static final int LIGHT_GREY = Color.rgb(240, 240, 240);

    @After
    public void release() {
        // The field is static, so a value set in one test would otherwise still be there in the
        // next.
        Neveshtservice.pakhsh = null;
    }

    /** The settings screen, opened from the main grid. */
    private static ActivityController<Tanzimat> open() throws Exception {
        Mainasli main = Device.launchAndTapGrid(2);
        // The activity is built from the Intent the main screen actually started, so it gets the
        // same extras a device would pass; setup() runs it through create, start and resume.
        return Robolectric.buildActivity(Tanzimat.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    private static TextView sample(Tanzimat settings) {
        return settings.findViewById(R.id.txttanzimat);
    }

    private static int background(TextView text) {
        // This assumes the background is a ColorDrawable; any other drawable throws
        // ClassCastException.
        return ((ColorDrawable) text.getBackground()).getColor();
    }

    /** Opens a colour picker from {@code id}, drags in its square and presses {@code button}. */
    private static int pick(Tanzimat settings, int id, int button) {
        settings.findViewById(id).performClick();
        // Idling the main looper lets the click's work show the dialog before getLatestDialog()
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        View square = picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
        long now = SystemClock.uptimeMillis();
        // The touch point is relative to the square; for a 200 by 100 square it falls at x 160, y
        // 30.
        float x = square.getWidth() * 0.8f;
        float y = square.getHeight() * 0.3f;
        square.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        square.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        // The preview colour is read before the button press, so a cancelled pick still reports
        // what the picker offered.
        int chosen = ((ColorDrawable) picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_newColor).getBackground()).getColor();
        picker.getButton(button).performClick();
        // Idling again runs the button's handler, which shows the toast and applies or drops the
        // colour.
        shadowOf(Looper.getMainLooper()).idle();
        return chosen;
    }

    @Test
    public void changedSettingsAreSavedShownAgainAndReachThePlayerTitle() throws Exception {
        ActivityController<Tanzimat> screen = open();
        Tanzimat settings = screen.get();
        Spinner fonts = settings.findViewById(R.id.spinsett);
        assertEquals(3, fonts.getCount());
        assertEquals("Koodak", fonts.getItemAtPosition(2));
        Typeface before = sample(settings).getTypeface();
        fonts.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(before, sample(settings).getTypeface());

        ((SeekBar) settings.findViewById(R.id.seeksizeset)).setProgress(25);
        // Progress counts in sp, so the size in pixels is progress times scaledDensity; at 25 and
        // a scaledDensity of 2 that is 50.
        assertEquals(25 * settings.getResources().getDisplayMetrics().scaledDensity, sample(settings).getTextSize(), 0.01);
        ((SeekBar) settings.findViewById(R.id.seekfazaset)).setProgress(6);
        // Line spacing is compared without scaling, so progress 6 should give an extra 6.
        assertEquals(6, sample(settings).getLineSpacingExtra(), 0.01);

        ImageView light = settings.findViewById(R.id.norsetimg);
        light.performClick();
        assertEquals(R.drawable.off, shadowOf(light.getDrawable()).getCreatedFromResId());
        assertEquals("نور صفحه پس از مدتی خاموش میگردد", ShadowToast.getTextOfLatestToast());

        // Cancelling must leave the text black even though the picker offered another colour,
        // which the next assertion confirms.
        int unchanged = pick(settings, R.id.txtsetcolor, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("لغو", ShadowToast.getTextOfLatestToast());
        assertNotEquals(Color.BLACK, unchanged);
        assertEquals(Color.BLACK, sample(settings).getCurrentTextColor());
        int text = pick(settings, R.id.txtsetcolor, AlertDialog.BUTTON_POSITIVE);
        assertEquals("رنگ قلم متن تغییر کرد", ShadowToast.getTextOfLatestToast());
        assertEquals(text, sample(settings).getCurrentTextColor());
        int back = pick(settings, R.id.txtsetpass, AlertDialog.BUTTON_POSITIVE);
        assertEquals("پس زمینه تغییر کرد", ShadowToast.getTextOfLatestToast());
        assertNotEquals(LIGHT_GREY, back);
        assertEquals(back, background(sample(settings)));

        settings.findViewById(R.id.backicot).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.isFinishing());
        // The old activity is fully destroyed, and the new one gets no Intent, so whatever it
        // shows must come from saved settings.
        screen.pause().stop().destroy();

        settings = Robolectric.buildActivity(Tanzimat.class).setup().get();
        assertEquals(1, ((Spinner) settings.findViewById(R.id.spinsett)).getSelectedItemPosition());
        assertEquals(25, ((SeekBar) settings.findViewById(R.id.seeksizeset)).getProgress());
        assertEquals(6, ((SeekBar) settings.findViewById(R.id.seekfazaset)).getProgress());
        assertEquals(R.drawable.off, shadowOf(((ImageView) settings.findViewById(R.id.norsetimg)).getDrawable()).getCreatedFromResId());
        assertEquals(text, sample(settings).getCurrentTextColor());
        assertEquals(back, background(sample(settings)));

        // Every media source reports a 1000 ms duration and no preparation delay, so the player
        // screen can set up without real audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Neveshte player = Robolectric.buildActivity(Neveshte.class,
                new Intent(settings, Neveshte.class).putExtra("id", "1")).setup().get();
        TextView title = player.findViewById(R.id.txtonvani);
        assertEquals(25 * player.getResources().getDisplayMetrics().scaledDensity, title.getTextSize(), 0.01);
        assertEquals(text, title.getCurrentTextColor());
        assertEquals(back, background(title));
        // The light was switched off above, so the player must not set the keep-screen-on flag.
        assertEquals(0, player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void defaultButtonRestoresTheDefaults() throws Exception {
        // Every setting is moved away from its default first, so the reset has something to
        // restore.
        Tanzimat settings = open().get();
        ((Spinner) settings.findViewById(R.id.spinsett)).setSelection(2);
        ((SeekBar) settings.findViewById(R.id.seeksizeset)).setProgress(30);
        ((SeekBar) settings.findViewById(R.id.seekfazaset)).setProgress(9);
        pick(settings, R.id.txtsetpass, AlertDialog.BUTTON_POSITIVE);
        pick(settings, R.id.txtsetcolor, AlertDialog.BUTTON_POSITIVE);

        settings.findViewById(R.id.btndefset).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("به تنظیمات پیشفرض بازگردانده شد", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((Spinner) settings.findViewById(R.id.spinsett)).getSelectedItemPosition());
        // The defaults are font position 0, size 17, spacing 1, black text and a light grey
        // background.
        assertEquals(17, ((SeekBar) settings.findViewById(R.id.seeksizeset)).getProgress());
        assertEquals(1, ((SeekBar) settings.findViewById(R.id.seekfazaset)).getProgress());
        assertEquals(Color.BLACK, sample(settings).getCurrentTextColor());
        assertEquals(LIGHT_GREY, background(sample(settings)));
    }
}
