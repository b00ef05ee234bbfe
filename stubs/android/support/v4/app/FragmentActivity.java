package android.support.v4.app;

/**
 * Stand-in for the support library's fragment activity under its full name: the same class as f.
 */
public class FragmentActivity extends f {
}
