package android.support.v4.app;

/**
 * Stand-in for the support library's fragment: the platform fragment, whose members the app's
 * fragments use under the same names.
 */
public class Fragment extends android.app.Fragment {
}
