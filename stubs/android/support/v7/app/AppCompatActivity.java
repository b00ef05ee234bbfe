package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;

/**
 * Stand-in for the support library's app-compat activity.
 */
public class AppCompatActivity extends FragmentActivity {

    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(this);
    }

    /**
     * Makes the toolbar the action bar, which carries the fragments' options menus.
     */
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }
}
