/*
 * Robolectric tests of the metric category, each on a fresh activity built after the static
 * choices are reset. They walk from a diameter through its pitches and tolerance classes to the
 * seventeen dimension fields. They also press the toolbar's external/internal, inch/mm and drawing
 * items, check data edge cases, render the drawing, and restore choices after a rebuild in a new
 * process.
 */
package a.dev.mobile.thread.mThread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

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
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MetrFragmentTest {
    /**
     * Expected texts of tv_1 to tv_17 for the M 10 x 1.5 - 6H step, in FIELDS order; they are
     * compared as strings, so number format matters too.
     */
    private static final String[] NUT_M10_6H = {"M10-6H", "10", "(Coarse pitch) 1.5", "6H", "0.812", "8.376", "0.3", "0",
            "8.376", "8.526", "8.676", "9.026", "0.18", "0", "9.026", "9.116", "9.206"};
    /**
     * The same for the 6g class shown after the external/internal item is pressed.
     */
    private static final String[] BOLT_M10_6G = {"M10-6g", "10", "(Coarse pitch) 1.5", "6g", "0.92", "10", "-0.032",
            "-0.268", "9.732", "9.85", "9.968", "9.026", "-0.032", "-0.164", "8.862", "8.928", "8.994"};
    private static final int[] FIELDS = {R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5, R.id.tv_6, R.id.tv_7,
            R.id.tv_8, R.id.tv_9, R.id.tv_10, R.id.tv_11, R.id.tv_12, R.id.tv_13, R.id.tv_14, R.id.tv_15, R.id.tv_16,
            R.id.tv_17};

    private MainActivity activity;

    @Before
    public void setUp() {
        Screens.reset();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void assertFields(String[] expected) {
        for (int i = 0; i < FIELDS.length; i++) {
            assertEquals("tv_" + (i + 1), expected[i], Screens.text(activity, FIELDS[i]));
        }
    }

    private void toClasses(String diameter, String pitch) {
        Screens.click(activity, diameter);
        Screens.click(activity, pitch);
    }

    @Test
    public void nutWalkFromDiameterToTheDimensionsKeepsTheScrollPlace() {
        // Scrolls the diameters so row 20 is first visible; idle lets the layout apply it.
        Screens.list(activity).setSelection(20);
        Screens.idle();
        Screens.click(activity, "M 10");
        ListView pitches = Screens.list(activity);
        assertEquals(Arrays.asList("Coarse pitch", "M 10 x 1.5", "Fine pitch", "M 10 x 1.25", "M 10 x 1", "M 10 x 0.75"),
                Screens.rows(activity));
        // Header rows Coarse pitch (0) and Fine pitch (2) are disabled, so only pitch rows can be
        // clicked.
        assertFalse(pitches.getAdapter().isEnabled(0));
        assertTrue(pitches.getAdapter().isEnabled(1));
        assertFalse(pitches.getAdapter().isEnabled(2));

        Screens.click(activity, "M 10 x 1.5");
        assertEquals(Arrays.asList("M 10 x 1.5 - 6G", "M 10 x 1.5 - 6H"), Screens.rows(activity));
        // The external/internal item appears at the classes step and the drawing item at the
        // dimensions step, where the unit title reads mm.
        assertTrue(Screens.item(activity, R.id.external_or_internal).isVisible());

        Screens.click(activity, "M 10 x 1.5 - 6H");
        assertFields(NUT_M10_6H);
        assertTrue(Screens.item(activity, R.id.visible_or_invisible).isVisible());
        assertEquals("mm", Screens.item(activity, R.id.inch_or_mm).getTitle().toString());

        Screens.back(activity);
        Screens.back(activity);
        Screens.back(activity);
        // Three backs return to the diameters scrolled as before, with row 20 still first visible.
        assertEquals(20, Screens.list(activity).getFirstVisiblePosition());
    }

    @Test
    public void boltNutItemReloadsTheClassesAndStep4ShowsTheBoltDimensions() {
        toClasses("M 10", "M 10 x 1.5");
        Screens.menu(activity, R.id.external_or_internal);
        // The item switches the classes list from 6G and 6H to the three lower-case classes.
        assertEquals(Arrays.asList("M 10 x 1.5 - 6e", "M 10 x 1.5 - 6g", "M 10 x 1.5 - 6h"), Screens.rows(activity));

        Screens.click(activity, "M 10 x 1.5 - 6g");
        assertFields(BOLT_M10_6G);
    }

    @Test
    public void fineBoltIsDesignatedWithItsPitchAndClassEComesFromPitchHalf() {
        toClasses("M 3", "M 3 x 0.35");
        Screens.menu(activity, R.id.external_or_internal);
        // M 3 x 0.35 offers no 6e, while M 3 x 0.5 below does; the fine pitch also appears in the
        // designation, M3x0.35-6h, unlike M10-6H.
        assertEquals(Arrays.asList("M 3 x 0.35 - 6g", "M 3 x 0.35 - 6h"), Screens.rows(activity));
        Screens.click(activity, "M 3 x 0.35 - 6h");
        assertEquals("M3x0.35-6h", Screens.text(activity, R.id.tv_1));
        assertEquals("(Fine pitch) 0.35", Screens.text(activity, R.id.tv_3));

        Screens.back(activity);
        Screens.back(activity);
        Screens.click(activity, "M 3 x 0.5");
        assertEquals(Arrays.asList("M 3 x 0.5 - 6e", "M 3 x 0.5 - 6g", "M 3 x 0.5 - 6h"), Screens.rows(activity));
    }

    @Test
    public void diameterUnderOneMillimetreGivesTheNoDataToastAndStaysOnStep2() {
        Screens.click(activity, "M 0.5");
        assertEquals(Arrays.asList("Super fine pitch", "M 0.5 x 0.125"), Screens.rows(activity));

        Screens.click(activity, "M 0.5 x 0.125");
        // M 0.5 has only a Super fine pitch; choosing it shows the no-data toast and the pitches
        // stay shown.
        assertEquals(activity.getString(R.string.no_data), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Super fine pitch", "M 0.5 x 0.125"), Screens.rows(activity));
    }

    @Test
    public void pitchHeadersFollowTheColumnsThatHoldPitches() {
        Screens.click(activity, "M 5.5");
        // M 5.5 gets only a Fine pitch header, M 30 both headers, each over its own pitches.
        assertEquals(Arrays.asList("Fine pitch", "M 5.5 x 0.5"), Screens.rows(activity));
        Screens.back(activity);
        Screens.click(activity, "M 30");
        assertEquals(Arrays.asList("Coarse pitch", "M 30 x 3.5", "Fine pitch", "M 30 x 3", "M 30 x 2", "M 30 x 1.5",
                "M 30 x 1"), Screens.rows(activity));
    }

    @Test
    public void diametersOnABandBoundaryTakeTheLowerBand() {
        toClasses("M 1.4", "M 1.4 x 0.3");
        // Both M 1.4 and M 45 lead to the 6G and 6H classes.
        assertEquals(Arrays.asList("M 1.4 x 0.3 - 6G", "M 1.4 x 0.3 - 6H"), Screens.rows(activity));
        Screens.back(activity);
        Screens.back(activity);
        toClasses("M 45", "M 45 x 4.5");
        assertEquals(Arrays.asList("M 45 x 4.5 - 6G", "M 45 x 4.5 - 6H"), Screens.rows(activity));
    }

    @Test
    public void inchItemRebuildsStep4InInchesAndDrawingItemShowsAndHidesTheDrawing() {
        toClasses("M 10", "M 10 x 1.5");
        Screens.click(activity, "M 10 x 1.5 - 6H");
        LinearLayout drawing = activity.findViewById(R.id.custom_view);
        assertEquals(View.GONE, drawing.getVisibility());

        Screens.menu(activity, R.id.inch_or_mm);
        assertEquals("M10-6H", Screens.text(activity, R.id.tv_1));
        // In inches tv_6 matches 8.376 mm divided by 25.4, 0.32976 to four places, and tv_17
        // matches 9.206 mm, 0.36244; the designation in tv_1 is unchanged.
        assertEquals("0.3298", Screens.text(activity, R.id.tv_6));
        assertEquals("0.3624", Screens.text(activity, R.id.tv_17));
        assertEquals("inch", Screens.item(activity, R.id.inch_or_mm).getTitle().toString());

        Screens.menu(activity, R.id.visible_or_invisible);
        // custom_view is looked up again after the first press; the second press is checked on
        // that same view.
        drawing = activity.findViewById(R.id.custom_view);
        assertEquals(View.VISIBLE, drawing.getVisibility());
        Screens.menu(activity, R.id.visible_or_invisible);
        assertEquals(View.GONE, drawing.getVisibility());
    }

    @Test
    public void drawingShowsTheNutPictureWithItsLabels() {
        toClasses("M 10", "M 10 x 1.5");
        Screens.click(activity, "M 10 x 1.5 - 6H");
        View threadView = ((LinearLayout) activity.findViewById(R.id.custom_view)).getChildAt(0);

        Bitmap drawn = Screens.draw(threadView);
        // Pixel (5, 5) has the background colour and (400, 200) the fill colour. More than 100
        // black pixels show lines and labels, and a second draw matches pixel for pixel.
        assertEquals(activity.getColor(R.color.background), drawn.getPixel(5, 5));
        assertEquals(Color.rgb(255, 216, 168), drawn.getPixel(400, 200));
        assertTrue(Screens.blackPixels(drawn) > 100);
        assertTrue(drawn.sameAs(Screens.draw(threadView)));
    }

    @Test
    public void choicesComeBackFromTheSavedStateAfterRecreation() {
        // Builds its own controller, since restoreInNewProcess needs it; the activity from setUp
        // is not used.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        toClasses("M 10", "M 10 x 1.5");
        Screens.menu(activity, R.id.external_or_internal);
        Screens.click(activity, "M 10 x 1.5 - 6g");
        Screens.menu(activity, R.id.inch_or_mm);
        Screens.menu(activity, R.id.visible_or_invisible);
        // restoreInNewProcess resets the static choices, so what follows can only come from the
        // saved bundle.
        activity = Screens.restoreInNewProcess(controller);
        toClasses("M 10", "M 10 x 1.5");
        assertEquals(Arrays.asList("M 10 x 1.5 - 6e", "M 10 x 1.5 - 6g", "M 10 x 1.5 - 6h"), Screens.rows(activity));
        Screens.click(activity, "M 10 x 1.5 - 6g");
        // Bolt classes, inch units (tv_6 is 10 mm / 25.4 = 0.3937) and the visible drawing all
        // came back.
        assertEquals("0.3937", Screens.text(activity, R.id.tv_6));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.custom_view).getVisibility());
    }
}
