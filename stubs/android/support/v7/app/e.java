package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.j;
import android.support.v7.widget.Toolbar;

/**
 * Stand-in for the support library's app-compat activity, under its shrunk name.
 */
public class e extends FragmentActivity {

    public j b() {
        return new j(this);
    }

    /**
     * Makes the toolbar the action bar, which carries the fragments' options menus.
     */
    public void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }
}
