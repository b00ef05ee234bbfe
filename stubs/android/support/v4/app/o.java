package android.support.v4.app;

import android.app.Activity;
import android.app.FragmentTransaction;

/**
 * Stand-in for the support library's fragment transaction, handing on to the platform's.
 */
public class o {
    private final Activity activity;
    private final FragmentTransaction transaction;

    o(Activity activity, FragmentTransaction transaction) {
        this.activity = activity;
        this.transaction = transaction;
    }

    /**
     * Shows the fragment in the activity's content frame, main_content, in place of the one there.
     */
    public o a(e fragment) {
        int frame = activity.getResources().getIdentifier("main_content", "id", activity.getPackageName());
        transaction.replace(frame, fragment);
        return this;
    }

    public int b() {
        return transaction.commit();
    }
}
