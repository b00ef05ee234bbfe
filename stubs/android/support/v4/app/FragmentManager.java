package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the support library's fragment manager, handing on to the platform's.
 */
public class FragmentManager {
    private final android.app.FragmentManager manager;

    public FragmentManager(Activity activity) {
        this.manager = activity.getFragmentManager();
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(manager.beginTransaction());
    }
}
