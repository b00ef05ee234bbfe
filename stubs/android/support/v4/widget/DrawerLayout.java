package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the support library's drawer layout: a frame whose child with layout_gravity
 * start is the drawer, shown over the content while open and hidden while closed.
 */
public class DrawerLayout extends FrameLayout {
    private final List<c> listeners = new ArrayList<>();
    private View drawer;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (((LayoutParams) child.getLayoutParams()).gravity == Gravity.START) {
                drawer = child;
            }
        }
        drawer.setVisibility(GONE);
    }

    public boolean b() {
        return drawer.getVisibility() == VISIBLE;
    }

    public void c() {
        show(VISIBLE);
    }

    public void a() {
        show(GONE);
    }

    private void show(int visibility) {
        if (drawer.getVisibility() != visibility) {
            drawer.setVisibility(visibility);
            for (c listener : listeners) {
                listener.a(drawer);
            }
        }
    }

    public void a(c listener) {
        listeners.add(listener);
    }

    /**
     * Told when the drawer opens or closes.
     */
    public interface c {
        void a(View drawerView);
    }
}
