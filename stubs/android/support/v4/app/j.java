package android.support.v4.app;

import android.app.Activity;
import android.app.FragmentManager;

/**
 * Stand-in for the support library's fragment manager, handing on to the platform's.
 */
public class j {
    private final Activity activity;
    private final FragmentManager manager;

    public j(Activity activity) {
        this.activity = activity;
        this.manager = activity.getFragmentManager();
    }

    public o a() {
        return new o(activity, manager.beginTransaction());
    }
}
