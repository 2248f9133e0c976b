/*
 * Robolectric tests for the category screen, the two sound lists it opens, the favourites list and
 * the dblite database helper behind them. Screen tests start from the launcher through Device.
 * They tap grid and list rows and follow each started intent into the next activity. They then
 * check the row texts, the id extra handed to Neveshte, and that back controls finish the screen.
 * Database tests call baze() before any query and close() at the end. They rely on the bundled
 * data holding six sounds, three per category, two of them flagged favourite.
 */
package ir.evtazo.gitar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    /**
     * Builds a fresh row view for each adapter position instead of reading on-screen children, so
     * rows outside the visible area count too; the list keeps adapter order.
     */
    private static List<String> texts(ListView list, int textId) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return out;
    }

    /**
     * Grid item 0 of the main screen starts Season; follow asserts that class before opening it.
     */
    private static Season openSeason() throws Exception {
        Mainasli main = Device.launchAndTapGrid(0);
        return Device.follow(main, Season.class);
    }

    /** The sound list that a category row opens, its sounds, and the id a tapped sound passes on. */
    private static void checkCategory(int row, Class<? extends Activity> cls, List<String> sounds, String firstId)
            throws Exception {
        Season season = openSeason();
        // Each Season row starts its own list activity: row 0 gives ListBird and row 1 ListAnim,
        // as the two tests pass them.
        Device.tap((ListView) season.findViewById(R.id.lstlist), row);
        Activity list = Device.follow(season, cls);
        ListView rows = list.findViewById(R.id.lstghalb);
        assertEquals(sounds, texts(rows, R.id.txtlst));
        // The first sound must start Neveshte with its database id as a string extra: "1" for the
        // first bird but "4" for the first animal, so the list passes row data, not its position.
        Device.tap(rows, 0);
        Intent player = shadowOf(list).getNextStartedActivity();
        assertEquals(Neveshte.class.getName(), player.getComponent().getClassName());
        assertEquals(firstId, player.getStringExtra("id"));
        // menubacc is the list screens' back control; it finishes the activity instead of starting
        // another.
        list.findViewById(R.id.menubacc).performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void soundListShowsBothCategoriesWithImages() throws Exception {
        Season season = openSeason();
        ListView rows = season.findViewById(R.id.lstlist);
        assertEquals(List.of("پرندگان", "حیوانات"), texts(rows, R.id.txtse));
        // Each of the two category rows must have an image bound by the adapter; getView builds a
        // new row, so this checks binding, not drawing.
        for (int i = 0; i < 2; i++) {
            ImageView image = rows.getAdapter().getView(i, null, rows).findViewById(R.id.imagevi);
            assertNotNull(image.getDrawable());
        }
        // Season's back control is menuback, not menubacc as in the lists.
        season.findViewById(R.id.menuback).performClick();
        assertTrue(season.isFinishing());
    }

    @Test
    public void birdsRowOpensOnlyBirds() throws Exception {
        checkCategory(0, ListBird.class, List.of("بلبل", "قناری", "گنجشک"), "1");
    }

    @Test
    public void animalsRowOpensOnlyAnimals() throws Exception {
        checkCategory(1, ListAnim.class, List.of("شیر", "گربه", "سگ"), "4");
    }

    @Test
    public void favouritesShowOnlyFavouriteRows() throws Exception {
        // Grid item 3 opens the favourites list.
        Mainasli main = Device.launchAndTapGrid(3);
        Listfav fav = Device.follow(main, Listfav.class);
        ListView rows = fav.findViewById(R.id.lstghalb);
        assertEquals(List.of("قناری", "شیر"), texts(rows, R.id.txtlst));
        Device.tap(rows, 1);
        // Row 1 passes id "4", which again shows the id comes from the row's data.
        assertEquals("4", shadowOf(fav).getNextStartedActivity().getStringExtra("id"));
        fav.findViewById(R.id.menubacc).performClick();
        assertTrue(fav.isFinishing());
    }

    @Test
    public void firstOpenCopiesTheDatabaseAndLaterOpensReuseTheCopy() {
        // dblite keeps its working copy in the files dir as "torki"; the copy must not exist
        // before the first baze().
        File copy = new File(RuntimeEnvironment.getApplication().getFilesDir(), "torki");
        assertFalse(copy.exists());
        dblite db = new dblite(RuntimeEnvironment.getApplication());
        db.baze();
        assertTrue(copy.exists());
        // gettedad returns the row count of the copied data: six sounds.
        assertEquals(6, db.gettedad());
        // The flag is written through one instance and read through a new one, so the second
        // baze() must reuse the existing copy; copying again would lose the change.
        db.tanzimvazeghalb(2, 0);
        db.close();
        db = new dblite(RuntimeEnvironment.getApplication());
        db.baze();
        assertEquals(0, db.getvazeghalb(2));
        db.close();
    }

    @Test
    public void favouriteFlagRoundTripsAndPicksTheDrawable() {
        dblite db = new dblite(RuntimeEnvironment.getApplication());
        db.baze();
        // getmatnmain returns a row map whose "fav" entry is a drawable id chosen from the stored
        // flag, not the flag itself.
        assertEquals(R.drawable.b_favnot, db.getmatnmain("1").get("fav"));
        assertTrue(db.tanzimvazeghalb(1, 1));
        assertEquals(1, db.getvazeghalb(1));
        assertEquals(R.drawable.b_favone, db.getmatnmain("1").get("fav"));
        assertTrue(db.tanzimvazeghalb(1, 0));
        assertEquals(0, db.getvazeghalb(1));
        // tanzimvazeghalb reports whether a row was updated; id 99 matches no row, so it returns
        // false.
        assertFalse(db.tanzimvazeghalb(99, 1));
        db.close();
    }

    @Test
    public void searchRunsTheGivenWhereText() {
        dblite db = new dblite(RuntimeEnvironment.getApplication());
        db.baze();
        // The text is used as the WHERE clause as given; two animal rows are not favourites, and
        // they come back in the order the query yields.
        List<HashMap<String, Object>> found = db.getTableOfResultsOfSearch("qari = 'حیوانات' AND fav = '0'");
        assertEquals(2, found.size());
        assertEquals("گربه", found.get(0).get("name"));
        assertEquals("6", found.get(1).get("id"));
        // count_search takes the same kind of clause and returns an Integer; three names contain
        // that letter, and no id exceeds 6, so the count is 0, not null.
        assertEquals(Integer.valueOf(3), db.count_search("name LIKE '%ر%'"));
        assertEquals(Integer.valueOf(0), db.count_search("id > 6"));
        db.close();
    }
}
