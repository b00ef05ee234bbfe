/*
 * Drives the trapezoidal thread screens of MainActivity under Robolectric with native graphics,
 * through the Screens helper. setUp chooses "Trapezoidal", and each walk goes from a diameter list
 * to a pitch list to a class list to a table read from fields tv_1 onwards. The tests check the
 * rows at each step and the full tables for one nut and one bolt class. They also cover the inch
 * and drawing items, the saved scroll place and what survives recreation.
 */
package dev.mobile.thread.trThread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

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

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrFragmentTest {
    /**
     * Expected text of tv_1 to tv_28, in order, for bolt class Tr20x4-7e in millimetres. Index i
     * is field i + 1, so field 18 is "15.5" and field 26 is "0.25".
     */
    private static final String[] BOLT_20X4_7E = {"Tr20x4-7e", "20", "4", "7e", "2.25", "20", "0", "-0.3", "19.7",
            "19.85", "20", "18", "-0.095", "-0.36", "17.64", "17.773", "17.905", "15.5", "-0.095", "-0.426", "15.074",
            "15.239", "15.405", "7.464", "2", "0.25", "0.125", "0.25"};
    /**
     * Expected text for nut class Tr20x4-7H, which is checked on tv_1 to tv_22 only.
     */
    private static final String[] NUT_20X4_7H = {"Tr20x4-7H", "20", "4", "7H", "2.25", "16", "0.375", "0", "16",
            "16.188", "16.375", "18", "0.355", "0", "18", "18.177", "18.355", "7.464", "2", "0.25", "0.125", "0.25"};

    private MainActivity activity;

    @Before
    public void setUp() {
        Screens.reset();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.choose(activity, "Trapezoidal");
    }

    /**
     * Clicks a diameter row and then a pitch row, leaving the class list showing. Names must match
     * the row text exactly, such as "Tr 20" then "Tr 20 x 4".
     */
    private void toClasses(String diameter, String pitch) {
        Screens.click(activity, diameter);
        Screens.click(activity, pitch);
    }

    private String field(int n) {
        // Looks the id up by the name "tv_" + n, so any numbered field can be read without naming
        // each R.id constant; getIdentifier gives 0 for a name that does not exist.
        return Screens.text(activity, activity.getResources().getIdentifier("tv_" + n, "id", activity.getPackageName()));
    }

    private void assertFields(String[] expected) {
        for (int i = 0; i < expected.length; i++) {
            // The message names the field, so a failure says which tv_ differs.
            assertEquals("tv_" + (i + 1), expected[i], field(i + 1));
        }
    }

    @Test
    public void nutWalkFromDiameterToTheTableKeepsTheScrollPlace() {
        assertEquals(Arrays.asList("Tr 10", "Tr 12", "Tr 16", "Tr 20", "Tr 24", "Tr 28", "Tr 32", "Tr 36", "Tr 40",
                "Tr 44", "Tr 48", "Tr 52"), Screens.rows(activity));
        // Row 3 is "Tr 20", and idling lets the selection take effect before the click.
        Screens.list(activity).setSelection(3);
        Screens.idle();
        toClasses("Tr 20", "Tr 20 x 4");
        // Leaving the diameter list stores its place, 3, in the "Saved settings" preferences under
        // "Tr Thread/Last position".
        assertEquals(3, activity.getSharedPreferences("Saved settings", Context.MODE_PRIVATE)
                .getInt("Tr Thread/Last position", 0));
        // Classes open as nut classes, marked H.
        assertEquals(Arrays.asList("Tr 20 x 4 - 7H", "Tr 20 x 4 - 8H"), Screens.rows(activity));

        Screens.click(activity, "Tr 20 x 4 - 7H");
        assertFields(NUT_20X4_7H);

        Screens.back(activity);
        Screens.back(activity);
        assertEquals(Arrays.asList("Tr 20 x 2", "Tr 20 x 4"), Screens.rows(activity));
        // The third back returns to the diameter list, which must come back at the stored position
        // 3.
        Screens.back(activity);
        assertEquals(3, Screens.list(activity).getFirstVisiblePosition());
    }

    @Test
    public void boltNutItemReloadsTheClassesAndStep4ShowsTheBoltTable() {
        toClasses("Tr 20", "Tr 20 x 4");
        // The external-or-internal item reloads the open class list with the bolt classes, c and
        // e.
        Screens.menu(activity, R.id.external_or_internal);
        assertEquals(Arrays.asList("Tr 20 x 4 - 7c", "Tr 20 x 4 - 7e", "Tr 20 x 4 - 8c", "Tr 20 x 4 - 8e"),
                Screens.rows(activity));

        Screens.click(activity, "Tr 20 x 4 - 7e");
        assertFields(BOLT_20X4_7E);
    }

    @Test
    public void clearanceFollowsThePitchBands() {
        String[][] threads = {{"Tr 10", "Tr 10 x 1.5", "0.15"}, {"Tr 24", "Tr 24 x 5", "0.25"},
                {"Tr 32", "Tr 32 x 6", "0.5"}, {"Tr 44", "Tr 44 x 12", "0.5"}};
        for (String[] thread : threads) {
            toClasses(thread[0], thread[1]);
            // Only the first pass switches to bolt classes; later passes rely on that choice
            // lasting through the three backs to the diameter list.
            if (thread == threads[0]) {
                Screens.menu(activity, R.id.external_or_internal);
            }
            Screens.click(activity, thread[1] + " - 7e");
            // Field 26 must follow the pitch: 1.5 gives "0.15", 4 (from BOLT_20X4_7E) and 5 give
            // "0.25", and 6 and 12 give "0.5".
            assertEquals(thread[1], thread[2], field(26));
            Screens.back(activity);
            Screens.back(activity);
            Screens.back(activity);
        }
    }

    @Test
    public void inchItemConvertsAllButDesignationAndClassAndDrawingItemShowsTheDrawing() {
        toClasses("Tr 20", "Tr 20 x 4");
        Screens.menu(activity, R.id.external_or_internal);
        Screens.click(activity, "Tr 20 x 4 - 7e");
        // The designation in tv_1 and the class in tv_4 keep their text, while figures such as
        // tv_2 and tv_18 are divided by 25.4. So 20 / 25.4 = 0.78740 shows as "0.7874", and 15.5 /
        // 25.4 = 0.61024 as "0.6102".
        Screens.menu(activity, R.id.inch_or_mm);
        assertEquals("Tr20x4-7e", field(1));
        assertEquals("0.7874", field(2));
        assertEquals("7e", field(4));
        assertEquals("0.6102", field(18));
        // The title now reads "inch", the unit shown.
        assertEquals("inch", Screens.item(activity, R.id.inch_or_mm).getTitle().toString());

        LinearLayout drawing = activity.findViewById(R.id.custom_view);
        assertEquals(View.GONE, drawing.getVisibility());
        Screens.menu(activity, R.id.visible_or_invisible);
        assertEquals(View.VISIBLE, drawing.getVisibility());
        Bitmap drawn = Screens.draw(drawing.getChildAt(0));
        // Three checks together show the drawing was painted and repaints the same: the pixel
        // colour at a fixed point, more than 100 black pixels, and a matching second drawing.
        assertEquals(Color.rgb(179, 212, 252), drawn.getPixel(400, 200));
        assertTrue(Screens.blackPixels(drawn) > 100);
        assertTrue(drawn.sameAs(Screens.draw(drawing.getChildAt(0))));
    }

    @Test
    public void choicesComeBackFromTheSavedStateAfterRecreation() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        toClasses("Tr 20", "Tr 20 x 4");
        Screens.menu(activity, R.id.external_or_internal);
        Screens.click(activity, "Tr 20 x 4 - 7e");
        Screens.menu(activity, R.id.inch_or_mm);
        Screens.menu(activity, R.id.visible_or_invisible);
        // After recreation the class list must still show bolt classes, tv_2 must still be in
        // inches and the drawing must be visible.
        activity = Screens.restoreInNewProcess(controller);
        toClasses("Tr 20", "Tr 20 x 4");
        assertEquals(Arrays.asList("Tr 20 x 4 - 7c", "Tr 20 x 4 - 7e", "Tr 20 x 4 - 8c", "Tr 20 x 4 - 8e"),
                Screens.rows(activity));
        Screens.click(activity, "Tr 20 x 4 - 7e");
        assertEquals("0.7874", field(2));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.custom_view).getVisibility());
    }
}
