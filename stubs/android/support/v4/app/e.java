package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's fragment, under its shrunk name: hands the platform
 * fragment's callbacks on to the shrunk methods that the app's fragments override.
 */
public class e extends android.app.Fragment {
    /**
     * The arguments, read when the fragment is attached.
     */
    public Bundle o;
    /**
     * Set in b(Bundle) to keep the instance across recreation.
     */
    public boolean K;

    public void d(Bundle args) {
        setArguments(args);
    }

    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void a(Activity activity) {
    }

    public void b(Bundle savedInstanceState) {
    }

    public void c(Bundle savedInstanceState) {
    }

    public void a(Bundle outState) {
    }

    public void a(Menu menu, MenuInflater inflater) {
    }

    public boolean a(MenuItem item) {
        return false;
    }

    public final void l() {
        setHasOptionsMenu(true);
    }

    public final Context j() {
        return getActivity();
    }

    public final Activity k() {
        return getActivity();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Also after recreation, when the platform has restored the arguments
        o = getArguments();
        a(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        b(savedInstanceState);
        setRetainInstance(K);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        c(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        a(outState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        a(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return a(item);
    }
}
