/*
 * Helpers for the Robolectric tests that read and click list rows by their text, press toolbar,
 * drawer and back, draw a view into a bitmap, rebuild an activity from saved state, and set
 * fragments' static fields by reflection. back, click, menu, choose and restoreInNewProcess end
 * with idle(), so callers can assert on the result at once.
 */
package a.dev.mobile.thread;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives the app as a user does: list rows, the drawer, the toolbar's menu; and puts the
 * fragments' shared choices back to a fresh start's values between tests.
 */
public final class Screens {

    public static void idle() {
        // Runs the tasks queued on the main looper, so posted UI changes have happened when this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void back(Activity activity) {
        activity.onBackPressed();
        idle();
    }

    public static ListView list(Activity activity) {
        return activity.findViewById(R.id.lv_fragment);
    }

    public static View row(Activity activity, int position) {
        ListView list = list(activity);
        // Builds a new row view from the adapter rather than taking a child of the list, so rows
        // scrolled out of sight are read too.
        return list.getAdapter().getView(position, null, list);
    }

    public static List<String> rows(Activity activity) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list(activity).getCount(); i++) {
            rows.add(((TextView) row(activity, i).findViewById(R.id.tv_1)).getText().toString());
        }
        return rows;
    }

    public static void click(Activity activity, String text) {
        // Takes the first row whose text matches exactly; a missing text fails with the rows
        // shown.
        int position = rows(activity).indexOf(text);
        if (position < 0) {
            throw new AssertionError(text + " is not in " + rows(activity));
        }
        // performItemClick calls the list's item-click listener with the row, its position, and
        // the position again as id.
        list(activity).performItemClick(row(activity, position), position, position);
        idle();
    }

    public static Toolbar toolbar(Activity activity) {
        return activity.findViewById(R.id.toolbar);
    }

    public static MenuItem item(Activity activity, int id) {
        return toolbar(activity).getMenu().findItem(id);
    }

    public static void menu(Activity activity, int id) {
        // Runs the item's action as a tap on it would, with no flags.
        toolbar(activity).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    public static void openDrawer(Activity activity) {
        Toolbar toolbar = toolbar(activity);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The navigation button is an ImageButton child of the toolbar; every such child is
            // clicked.
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
    }

    /**
     * Chooses a drawer item by its title, as a user does after opening the drawer.
     */
    public static void choose(Activity activity, String title) {
        openDrawer(activity);
        ListView items = activity.findViewById(R.id.nav_view);
        for (int i = 0; i < items.getCount(); i++) {
            if (title.equals(items.getItemAtPosition(i).toString())) {
                // getChildAt counts only laid-out children, so position i maps to child i only
                // while the drawer list shows its top.
                items.performItemClick(items.getChildAt(i), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError(title + " is not in the drawer");
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Draws the view at the drawings' own size, 1000 by 500, where its picture needs no scaling.
     */
    public static Bitmap draw(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        // Layout after measure gives the view its 1000 by 500 bounds; draw then paints into the
        // ARGB bitmap.
        view.layout(0, 0, 1000, 500);
        Bitmap bitmap = Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static int blackPixels(Bitmap bitmap) {
        int black = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // Only pixels exactly equal to opaque black count, so blended edge pixels are left
                // out; the 1000 by 500 bitmap means 500,000 reads.
                black += bitmap.getPixel(x, y) == Color.BLACK ? 1 : 0;
            }
        }
        return black;
    }

    /**
     * Saves the activity's state and stops it, then starts it again from that state in a new
     * process, whose static choices are fresh.
     */
    public static MainActivity restoreInNewProcess(ActivityController<MainActivity> controller) {
        Bundle saved = new Bundle();
        // Saves, then pauses, stops and destroys, the order in which a stopped activity is torn
        // down.
        controller.saveInstanceState(saved).pause().stop().destroy();
        reset();
        // setup(saved) hands the bundle to the new activity's onCreate and onRestoreInstanceState.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup(saved).get();
        idle();
        return activity;
    }

    public static void set(String className, String field, Object value) {
        try {
            // Looks up a declared field by class and field name. setAccessible allows private
            // fields, and set with a null target works only on a static field. A wrong name fails
            // the test as an AssertionError.
            Field f = Class.forName(className).getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The static choices as a new process has them.
     */
    public static void reset() {
        for (String name : new String[]{"a.dev.mobile.thread.mThread.MetrFragment",
                "dev.mobile.thread.trThread.TrFragment", "a.dev.mobile.thread.unThread.UnFragment"}) {
            set(name, "isExternal", false);
            set(name, "isVisible", false);
            set(name, "isInch", name.endsWith("UnFragment"));
        }
        set("a.dev.mobile.thread.mThread.MetrFragment", "currentStep", 1);
        set("dev.mobile.thread.trThread.TrFragment", "currentStep", 1);
        set("a.dev.mobile.thread.unThread.UnFragment", "currentStep", 1);
    }
}
