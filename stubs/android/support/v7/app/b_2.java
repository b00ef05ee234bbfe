package android.support.v7.app;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

/**
 * Stand-in for the support library's drawer toggle: the toolbar's navigation button opens the
 * drawer, or closes it when open.
 */
public class b_2 implements DrawerLayout.c {
    private final DrawerLayout drawer;
    private final Toolbar toolbar;

    public b_2(Activity activity, DrawerLayout drawer, Toolbar toolbar) {
        this.drawer = drawer;
        this.toolbar = toolbar;
    }

    /**
     * Puts the button on the toolbar, described by what a press does now.
     */
    public void c() {
        toolbar.setNavigationIcon(android.R.drawable.ic_menu_sort_by_size);
        toolbar.setNavigationContentDescription(drawer.b() ? "Close navigation drawer" : "Open navigation drawer");
        toolbar.setNavigationOnClickListener(v -> {
            if (drawer.b()) {
                drawer.a();
            } else {
                drawer.c();
            }
        });
    }

    @Override
    public void a(View drawerView) {
        c();
    }
}
