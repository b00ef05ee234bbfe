/*
 * Drives the UN thread screens of MainActivity under Robolectric with native graphics, through the
 * Screens helper. setUp picks the "UNC" series, and each test then clicks rows, presses back and
 * toggles menu items, checking the row and field texts that appear. A walk goes from a list of
 * sizes to a list of classes to a table of figures. The tests also check that four things outlast
 * going back, a second activity or recreation: the list's scroll place, the diameter form, the
 * bolt-or-nut choice and the unit, along with the drawing's visibility.
 */
package a.dev.mobile.thread.unThread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import a.dev.mobile.thread.MainActivity;
import a.dev.mobile.thread.R;
import a.dev.mobile.thread.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnFragmentTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        Screens.reset();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.choose(activity, "UNC");
    }

    /**
     * Reads the tv_2 text of the row at the given position, which the first test compares with a
     * series name, such as "UNC" for the first UNC row.
     */
    private String series(int position) {
        return ((TextView) Screens.row(activity, position).findViewById(R.id.tv_2)).getText().toString();
    }

    /**
     * Pairs ids[i] with expected[i] for the length of ids, so the two arrays are meant to be the
     * same length.
     */
    private void assertFields(int[] ids, String... expected) {
        for (int i = 0; i < ids.length; i++) {
            assertEquals(expected[i], Screens.text(activity, ids[i]));
        }
    }

    @Test
    public void eachSeriesListsSizeThreadsPerInchAndSeriesAndKeepsTheScrollPlace() {
        // Each triple holds the category to choose, its expected first row and the series that
        // row's tv_2 shows. "UN all" starting with "#4 - 40" and "UNC" means the combined list
        // begins with the UNC rows.
        String[][] categories = {{"UNC", "#4 - 40", "UNC"}, {"UNF", "#4 - 48", "UNF"}, {"UNEF", "#12 - 32", "UNEF"},
                {"UNS", "1/4 - 24", "UNS"}, {"UN", "5/8 - 16", "UN"}, {"UN all", "#4 - 40", "UNC"}};
        for (String[] category : categories) {
            Screens.choose(activity, category[0]);
            assertEquals(category[1], Screens.rows(activity).get(0));
            assertEquals(category[2], series(0));
        }
        // Counts the rows of the category chosen last in the loop, "UN all".
        assertEquals(44, Screens.rows(activity).size());
        Screens.list(activity).smoothScrollToPosition(40);
        // Robolectric's main looper is paused, so the animated scroll only moves while the looper
        // is advanced. Three seconds of virtual time let it settle with more than 20 rows past the
        // top.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        int scrolled = Screens.list(activity).getFirstVisiblePosition();
        assertTrue(scrolled > 20);
        // Opening "1 - 1/2 - 8" and flinging the list shown after it must not change the place
        // that back restores on the size list.
        Screens.click(activity, "1 - 1/2 - 8");
        Screens.list(activity).fling(1000);
        Screens.back(activity);
        assertEquals(scrolled, Screens.list(activity).getFirstVisiblePosition());
    }

    @Test
    public void diameterItemSwitchesToDecimalInchesAndIsRemembered() {
        // The diameter item must be visible on the size list, and toggling it turns "#4 - 40" into
        // the decimal "0.112\" - 40".
        assertTrue(Screens.item(activity, R.id.how_show_diameter).isVisible());
        Screens.menu(activity, R.id.how_show_diameter);
        assertEquals("0.112\" - 40", Screens.rows(activity).get(0));

        // A second activity built in the same test already shows the decimal form, so the choice
        // outlives the first activity; toggling there returns to fractions.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("0.112\" - 40", Screens.rows(next).get(0));
        Screens.menu(next, R.id.how_show_diameter);
        assertEquals("#4 - 40", Screens.rows(next).get(0));
    }

    @Test
    public void rowTextIsSplitIntoSizeAndThreadsPerInchInBothForms() {
        // Opening a size lists its classes as the row text plus series and class. The designation
        // in tv_1 drops the spaces around the dashes, so "1 - 1/4 - 7 UNC - 3B" becomes "1-1/4-7
        // UNC - 3B".
        Screens.click(activity, "1 - 1/4 - 7");
        assertEquals(Arrays.asList("1 - 1/4 - 7 UNC - 1B", "1 - 1/4 - 7 UNC - 2B", "1 - 1/4 - 7 UNC - 3B"),
                Screens.rows(activity));
        Screens.click(activity, "1 - 1/4 - 7 UNC - 3B");
        assertEquals("1-1/4-7 UNC - 3B", Screens.text(activity, R.id.tv_1));

        // Two backs lead from the table through the classes to the size list, where the diameter
        // item applies.
        Screens.back(activity);
        Screens.back(activity);
        Screens.menu(activity, R.id.how_show_diameter);
        // In decimal form the quote mark is dropped from the class rows, so "1.25\" - 7" gives
        // "1.25 - 7 UNC - 1B". tv_2 then names both forms, "1-1/4 or 1.25".
        Screens.click(activity, "1.25\" - 7");
        assertEquals(Arrays.asList("1.25 - 7 UNC - 1B", "1.25 - 7 UNC - 2B", "1.25 - 7 UNC - 3B"),
                Screens.rows(activity));
        Screens.click(activity, "1.25 - 7 UNC - 2B");
        assertEquals("1-1/4 or 1.25", Screens.text(activity, R.id.tv_2));
    }

    @Test
    public void boltScreensShowTheClassesThenTheDimensionsInInchOrMillimetres() {
        // Classes open as nut classes (B), and the external-or-internal item swaps them for the
        // bolt classes (A).
        Screens.click(activity, "1/4 - 20");
        assertEquals(Arrays.asList("1/4 - 20 UNC - 1B", "1/4 - 20 UNC - 2B", "1/4 - 20 UNC - 3B"), Screens.rows(activity));
        assertTrue(Screens.item(activity, R.id.external_or_internal).isVisible());
        Screens.menu(activity, R.id.external_or_internal);
        assertEquals(Arrays.asList("1/4 - 20 UNC - 1A", "1/4 - 20 UNC - 2A", "1/4 - 20 UNC - 3A"), Screens.rows(activity));

        Screens.click(activity, "1/4 - 20 UNC - 2A");
        // tv_7, tv_8, tv_13 and tv_14 are left out of the check.
        int[] ids = {R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5, R.id.tv_6, R.id.tv_9, R.id.tv_10, R.id.tv_11,
                R.id.tv_12, R.id.tv_15, R.id.tv_16, R.id.tv_17};
        assertFields(ids, "1/4-20 UNC - 2A", "1/4 or 0.25", "20", "UNC", "2A", "0.0011", "0.2489", "0.2408", "0.0081",
                "0.2164", "0.2127", "0.0037", "0.1876");

        // The first five fields keep their text, while each other field is the inch figure times
        // 25.4, rounded to four places with trailing zeros dropped. For example, 0.2489 gives
        // 6.32206, shown "6.3221", and 0.0037 gives 0.09398, shown "0.094".
        Screens.menu(activity, R.id.inch_or_mm);
        assertFields(ids, "1/4-20 UNC - 2A", "1/4 or 0.25", "20", "UNC", "2A", "0.0279", "6.3221", "6.1163", "0.2057",
                "5.4966", "5.4026", "0.094", "4.765");
        // After the switch the item's title reads "mm", the unit now shown.
        assertEquals("mm", Screens.item(activity, R.id.inch_or_mm).getTitle().toString());
    }

    @Test
    public void nutScreenShowsTheStandardsFigures() {
        Screens.click(activity, "1/4 - 20");
        Screens.click(activity, "1/4 - 20 UNC - 2B");
        assertFields(new int[]{R.id.tv_1, R.id.tv_5, R.id.tv_6, R.id.tv_9, R.id.tv_10, R.id.tv_11, R.id.tv_12,
                R.id.tv_15}, "1/4-20 UNC - 2B", "2B", "0.196", "0.207", "0.2175", "0.2224", "0.0049", "0.25");
    }

    @Test
    public void drawingItemShowsTheDrawingWhichRedrawsTheSameInMillimetres() {
        Screens.click(activity, "1/4 - 20");
        Screens.click(activity, "1/4 - 20 UNC - 2B");
        Screens.menu(activity, R.id.inch_or_mm);
        LinearLayout drawing = activity.findViewById(R.id.custom_view);
        // The drawing stays hidden until the visible-or-invisible item is used, here after
        // switching to millimetres.
        assertEquals(View.GONE, drawing.getVisibility());
        Screens.menu(activity, R.id.visible_or_invisible);
        assertEquals(View.VISIBLE, drawing.getVisibility());

        // Drawing the same view twice must give identical bitmaps, so redrawing in millimetres
        // gives the same picture each time.
        Bitmap first = Screens.draw(drawing.getChildAt(0));
        Bitmap second = Screens.draw(drawing.getChildAt(0));
        assertTrue(first.sameAs(second));
    }

    @Test
    public void choicesComeBackFromTheSavedStateAfterRecreation() {
        // Builds its own controller instead of using the setUp activity, because the recreation
        // step needs the controller.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        Screens.click(activity, "1/4 - 20");
        Screens.menu(activity, R.id.external_or_internal);
        Screens.click(activity, "1/4 - 20 UNC - 2A");
        Screens.menu(activity, R.id.inch_or_mm);
        Screens.menu(activity, R.id.visible_or_invisible);
        // After the activity is rebuilt through Screens.restoreInNewProcess, three choices must
        // still hold: the bolt classes (1A first), millimetres (tv_9 "6.3221" rather than
        // "0.2489") and the visible drawing.
        activity = Screens.restoreInNewProcess(controller);
        Screens.click(activity, "1/4 - 20");
        assertEquals("1/4 - 20 UNC - 1A", Screens.rows(activity).get(0));
        Screens.click(activity, "1/4 - 20 UNC - 2A");
        assertEquals("6.3221", Screens.text(activity, R.id.tv_9));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.custom_view).getVisibility());
    }
}
