package android.support.v4.app;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.m;
import android.os.Bundle;

/**
 * Stand-in for the support library's fragment activity: the platform activity as the owner of a
 * lifecycle registry, which the report fragment m keeps in step.
 */
public class FragmentActivity extends Activity implements LifecycleOwner {
    private final android.arch.lifecycle.f lifecycle = new android.arch.lifecycle.f(this);

    @Override
    public android.arch.lifecycle.f f() {
        return lifecycle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m.a(this);
    }
}
