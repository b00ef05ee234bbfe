/*
 * Robolectric tests of the main screen, driven through Screens as a user would: the first list,
 * the drawer and its items, the dialog and intents those items start, the back-press rules, and
 * the step-by-step walk in three categories. setUp first puts the fragments' static choices back,
 * and each test builds fully set-up activities with start(). Because of this, one test's category
 * or step never carries into the next.
 */
package a.dev.mobile.thread;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.ListView;

import app.dev.mobile.thread.database.ThreadApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        // The choices are static, so they outlive an activity and would otherwise carry over from
        // the previous test.
        Screens.reset();
    }

    private static MainActivity start() {
        // setup() runs create, start, post-create, resume and visible, so the list is filled when
        // this returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startsOnTheMetricDiameterListCopiedFromTheAssetDatabase() {
        MainActivity activity = start();

        List<String> rows = Screens.rows(activity);
        assertEquals(52, rows.size());
        assertEquals("M 0.3", rows.get(0));
        assertEquals("M 10", rows.get(28));
        assertEquals("M 64", rows.get(51));
        // The database file exists under the app's database directory, so the asset copy ran
        // during start.
        assertTrue(activity.getDatabasePath("ThreadDB.db").exists());
        assertTrue(activity.getApplication() instanceof ThreadApplication);
    }

    @Test
    public void toolbarButtonOpensTheDrawerWithItsMenuAndBackClosesIt() {
        MainActivity activity = start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        Screens.openDrawer(activity);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        ListView items = activity.findViewById(R.id.nav_view);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            titles.add(items.getItemAtPosition(i).toString());
        }
        assertEquals(Arrays.asList("Metric", "Trapezoidal", "UN", "UN all", "UNC", "UNF", "UNEF", "UNS", "About",
                "Buy", "Send email"), titles);

        // With the drawer open, back only closes it: no exit toast is shown and the activity keeps
        // running.
        activity.onBackPressed();
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertNull(ShadowToast.getLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void eachCategoryShowsItsFirstStepClosesTheDrawerAndOpensAtTheNextStart() {
        // Pairs of drawer title and expected first row; Metric is last so the loop ends back on
        // the starting category.
        String[][] categories = {{"Trapezoidal", "Tr 10"}, {"UN", "5/8 - 16"}, {"UN all", "#4 - 40"},
                {"UNC", "#4 - 40"}, {"UNF", "#4 - 48"}, {"UNEF", "#12 - 32"}, {"UNS", "1/4 - 24"}, {"Metric", "M 0.3"}};
        MainActivity activity = start();
        for (String[] category : categories) {
            Screens.choose(activity, category[0]);
            assertEquals(category[0], category[1], Screens.rows(activity).get(0));
            assertFalse(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));

            // A second activity in the same process opens on the category just chosen, since the
            // choice outlives the first activity.
            assertEquals(category[0], category[1], Screens.rows(start()).get(0));
        }
    }

    @Test
    public void aboutShowsItsDialogOverTheShownStep() {
        MainActivity activity = start();
        Screens.choose(activity, "About");

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Designed & Developer by\nJane Doe", shadowOf(dialog).getTitle().toString());
        assertEquals("The main parameters of the thread for Android 4.0 and above.",
                shadowOf(dialog).getMessage().toString());
        // The dialog leaves the list under it on the first metric row.
        assertEquals("M 0.3", Screens.rows(activity).get(0));
    }

    @Test
    public void buyStartsTheMarketViewOfTheProVersion() {
        MainActivity activity = start();
        Screens.choose(activity, "Buy");

        // The shadow records started intents instead of launching them, so only the action and
        // data are checked.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=a.dev.mobile_threadpro", intent.getDataString());
    }

    @Test
    public void sendEmailStartsTheChooserOrToastsWhenNothingCanSend() {
        MainActivity activity = start();
        Screens.choose(activity, "Send email");

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(new String[]{"developer@mail.example"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Google Play app - Thread", send.getStringExtra(Intent.EXTRA_SUBJECT));

        // With activity checking on, startActivity fails when nothing resolves the intent, which
        // sends the second choice down the toast path.
        shadowOf(activity.getApplication()).checkActivities(true);
        Screens.choose(activity, "Send email");
        assertEquals("No email clients installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backAtAFirstStepLeavesOnlyOnASecondPressWithinThreeSeconds() throws InterruptedException {
        MainActivity activity = start();
        String exit = activity.getString(R.string.post_to_exit);

        // Back at a first step shows the exit toast and opens a three-second window. The 3100 ms
        // sleep lets that window lapse, so the second press toasts again (two toasts) instead of
        // finishing. The third press comes at once and finishes.
        activity.onBackPressed();
        assertEquals(exit, ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        Thread.sleep(3100);
        activity.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backGoesFromEachStepToTheOneBeforeInEveryCategory() {
        MainActivity activity = start();
        Screens.click(activity, "M 10");
        Screens.click(activity, "M 10 x 1.5");
        Screens.click(activity, "M 10 x 1.5 - 6H");
        // Back from the dimensions returns to the classes (row 0 the 6G class), then to the
        // pitches (row 0 the Coarse pitch header), then to the diameters.
        Screens.back(activity);
        assertEquals("M 10 x 1.5 - 6G", Screens.rows(activity).get(0));
        Screens.back(activity);
        assertEquals("Coarse pitch", Screens.rows(activity).get(0));
        Screens.back(activity);
        assertEquals("M 0.3", Screens.rows(activity).get(0));

        Screens.choose(activity, "Trapezoidal");
        Screens.click(activity, "Tr 20");
        Screens.click(activity, "Tr 20 x 4");
        Screens.click(activity, "Tr 20 x 4 - 7H");
        Screens.back(activity);
        // In Trapezoidal the classes list's first row is the 7H class that was clicked, and the
        // pitches list has no header, so its first row is Tr 20 x 2.
        assertEquals("Tr 20 x 4 - 7H", Screens.rows(activity).get(0));
        Screens.back(activity);
        assertEquals("Tr 20 x 2", Screens.rows(activity).get(0));
        Screens.back(activity);
        assertEquals("Tr 10", Screens.rows(activity).get(0));

        Screens.choose(activity, "UNC");
        // UNC has one step less: the diameter leads straight to the classes, so two backs reach
        // the diameters.
        Screens.click(activity, "1/4 - 20");
        Screens.click(activity, "1/4 - 20 UNC - 2B");
        Screens.back(activity);
        assertEquals("1/4 - 20 UNC - 1B", Screens.rows(activity).get(0));
        Screens.back(activity);
        assertEquals("#4 - 40", Screens.rows(activity).get(0));
        // No back press was made at a first step, so no exit toast appeared.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void adCallsRunAgainstTheStandInThatShowsNoAd() {
        MainActivity activity = start();
        // Closes the interstitial and selects step 1 twenty times; idle then runs any posted work
        // before the checks.
        MainActivity.onInterstitialClosed(activity);
        for (int i = 0; i < 20; i++) {
            activity.selectStep(1);
        }
        Screens.idle();

        // Nothing was started, no dialog opened, and the first metric list is still shown.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("M 0.3", Screens.rows(activity).get(0));
    }
}
