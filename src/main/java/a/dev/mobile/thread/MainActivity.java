/*
 * Hosts a navigation drawer and swaps one of three step-based fragment screens into
 * R.id.main_content, choosing which by the integer threadType. onCreate and the drawer handler
 * both map a threadType to a fragment at step 1, save threadType in shared preferences and replace
 * the content. The fragment callbacks instead replace the content at a requested step and then,
 * about half the time, request a new interstitial ad. Back presses walk backward through the steps
 * by reading each fragment class's static currentStep, and exit from step 1 only after a second
 * press within three seconds. onCreate must run first, since it assigns the ad object that the ad
 * helpers check for null.
 */
package a.dev.mobile.thread;

import app.ConfigKt;
import app.dev.database.ThreadDatabaseOpener;
import a.dev.mobile.thread.mThread.MetrFragment;
import dev.mobile.thread.trThread.TrFragment;
import a.dev.mobile.thread.unThread.UnFragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.HashMap;
import java.util.Random;

import kotlin.jvm.internal.Intrinsics;

public final class MainActivity extends AppCompatActivity implements MetrFragment.OnStepSelectedListener, TrFragment.OnStepSelectedListener, UnFragment.OnTypeSelectedListener, NavigationView.OnNavigationItemSelectedListener {
    /**
     * Each method here reassigns this from getSupportFragmentManager before its own transaction,
     * so a transaction never relies on an earlier value.
     */
    public FragmentManager fragmentManager;
    /**
     * Time in milliseconds of the previous press that reached confirmExit. It starts at 0, so the
     * first press shows the toast rather than exiting.
     */
    private long lastBackPressTime;
    /**
     * Assigned in onCreate and replaced by showInterstitial. The ad helpers throw an
     * uninitialized-property exception while it is still null.
     */
    private InterstitialAd mInterstitialAd;
    private Fragment currentFragment;
    /**
     * Selects the screen family: 1 routes to MetrFragment, 10 to TrFragment, and 3 to 8 to
     * UnFragment, which receives the value. It is saved under the preference key that onCreate
     * reads back.
     */
    private int threadType;
    /**
     * Lazily created map from view id to the view found for it, filled by findCachedViewById.
     */
    private HashMap viewCache;

    /**
     * Called from the ad listener's onAdClosed. It replaces the held ad with a newly built one and
     * requests a load for it.
     */
    public static final void onInterstitialClosed(MainActivity mainActivity) {
        mainActivity.showInterstitial();
    }

    /**
     * Builds an interstitial for this activity with the unit id from resources. Its listener acts
     * only on close, which starts another build-and-load cycle through onInterstitialClosed; the
     * load-failed and loaded callbacks are empty.
     */
    private final InterstitialAd createInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public final void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public final void onAdClosed() {
                MainActivity.onInterstitialClosed(MainActivity.this);
            }

            @Override
            public final void onAdLoaded() {
            }
        });
        return interstitialAd;
    }

    /**
     * commit schedules the replacement on the main thread rather than running it before this
     * method returns.
     */
    private final void showMetrFragment(int step) {
        this.fragmentManager = getSupportFragmentManager();
        this.fragmentManager.beginTransaction().replace(R.id.main_content, MetrFragment.newInstance(step)).commit();
    }

    /**
     * Throws if onCreate has not yet assigned the ad. The ConfigKt branch never runs because
     * alwaysFalse returns false, so every call reaches showInterstitial, which builds a fresh ad
     * and requests its load.
     */
    private final void maybeShowAd() {
        if (this.mInterstitialAd == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mInterstitialAd");
        }
        if (ConfigKt.alwaysFalse()) {
            ConfigKt.doNothing();
            return;
        }
        showInterstitial();
    }

    /**
     * Passes the current threadType along with the step, so the UnFragment variant matches the
     * last drawer choice or the saved value.
     */
    private final void showUnFragment(int step) {
        this.fragmentManager = getSupportFragmentManager();
        this.fragmentManager.beginTransaction().replace(R.id.main_content, UnFragment.newInstance(step, this.threadType)).commit();
    }

    private final void showTrFragment(int step) {
        this.fragmentManager = getSupportFragmentManager();
        this.fragmentManager.beginTransaction().replace(R.id.main_content, TrFragment.newInstance(step)).commit();
    }

    /**
     * The preferences are written asynchronously by apply. onCreate reads the same file and key
     * back.
     */
    private final void saveThreadType(int i) {
        // Context.MODE_PRIVATE equals the 0 that onCreate passes, so both calls open the same
        // private file.
        SharedPreferences.Editor edit = getSharedPreferences("Saved settings", Context.MODE_PRIVATE).edit();
        edit.putInt("Type Thread", i);
        edit.apply();
    }

    /**
     * Returns the view for id i, looking it up once and reusing the cached result. A lookup that
     * returns null is stored, but the next call treats it as a miss and looks it up again.
     */
    private View findCachedViewById(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    /**
     * Throws if the ad is still null; otherwise it issues a load with a default request.
     */
    private final void loadInterstitialAd() {
        if (this.mInterstitialAd == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mInterstitialAd");
        }
        this.mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Replaces the held ad with a newly built one before loading, so the listener that fires
     * afterwards belongs to the new object.
     */
    private final void showInterstitial() {
        this.mInterstitialAd = createInterstitialAd();
        loadInterstitialAd();
    }

    // Leaves only when back is pressed twice within 3 seconds
    @SuppressLint({"StringFormatInvalid"})
    private final void confirmExit() {
        // Example: a first press at time 10000 shows the toast and stores 10000. A second press at
        // 12000 passes the check, since 13000 > 12000, and the default back action runs. A press
        // at 14000 would instead show the toast again.
        if (this.lastBackPressTime + 3000L > System.currentTimeMillis()) {
            super.onBackPressed();
        } else {
            // The single format argument 0 fills the string's placeholder. Duration 0 is
            // Toast.LENGTH_SHORT.
            Toast.makeText(getBaseContext(), getString(R.string.post_to_exit, new Object[]{Integer.valueOf(0)}), 0).show();
        }
        // Updated on both branches, so every press opens a new three-second window.
        this.lastBackPressTime = System.currentTimeMillis();
    }

    private final void showRandomAd() {
        // nextInt(10) yields 0 to 9, and the five values 0 to 4 pass, so about half of the step
        // changes lead to an ad request.
        int nextInt = new Random().nextInt(10);
        if (nextInt <= 4) {
            maybeShowAd();
        }
    }

    /**
     * Callback from UnFragment: shows the requested step, then may request an ad.
     */
    @Override // a.dev.mobile.thread.unThread.UnFragment.OnTypeSelectedListener
    public final void onTypeSelected(int step) {
        showUnFragment(step);
        showRandomAd();
    }

    @Override // android.support.design.widget.NavigationView.OnNavigationItemSelectedListener
    public final boolean onNavigationItemSelected(MenuItem item) {
        Intrinsics.checkParameterIsNotNull(item, "item");
        // Cleared first so that the items which only open a dialog, the store or an email chooser
        // leave the content unchanged.
        this.currentFragment = null;
        this.fragmentManager = getSupportFragmentManager();
        switch (item.getItemId()) {
            case R.id.nav_about_app:
                String about_app = "Designed & Developer by\nJane Doe";
                String about_app_description = "The main parameters of the thread for Android 4.0 and above.";
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(about_app);
                builder.setMessage(about_app_description);
                builder.create().show();
                break;
            case R.id.nav_buy_app:
                String appPackageName = "a.dev.mobile_threadpro";
                // Opens the store listing through a market URI. If no app can handle it, the
                // exception is caught and a toast is shown instead.
                Uri parse = Uri.parse("market://details?id=".concat(String.valueOf(appPackageName)));
                try {
                    startActivity(new Intent("android.intent.action.VIEW").setData(parse));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(this, "No store app installed.", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.nav_metr:
                // Each screen item sets threadType and builds its fragment at step 1. The
                // UnFragment items pass that same value as their type.
                this.threadType = 1;
                this.currentFragment = MetrFragment.newInstance(1);
                break;
            case R.id.nav_send_email:
                String subject = "Google Play app - Thread";
                String body = "";
                // Sent through a chooser. If no activity accepts it, a toast is shown instead.
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/email");
                intent.putExtra("android.intent.extra.EMAIL", new String[]{"developer@mail.example"});
                intent.putExtra("android.intent.extra.SUBJECT", subject);
                intent.putExtra("android.intent.extra.TEXT", body);
                try {
                    startActivity(Intent.createChooser(intent, "Send email using..."));
                    break;
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(this, "No email clients installed.", Toast.LENGTH_SHORT).show();
                    break;
                }
            case R.id.nav_tr:
                this.threadType = 10;
                this.currentFragment = TrFragment.newInstance(1);
                break;
            case R.id.nav_un:
                this.threadType = 7;
                this.currentFragment = UnFragment.newInstance(1, 7);
                break;
            case R.id.nav_un_all:
                this.threadType = 8;
                this.currentFragment = UnFragment.newInstance(1, 8);
                break;
            case R.id.nav_unc:
                this.threadType = 3;
                this.currentFragment = UnFragment.newInstance(1, 3);
                break;
            case R.id.nav_unef:
                this.threadType = 5;
                this.currentFragment = UnFragment.newInstance(1, 5);
                break;
            case R.id.nav_unf:
                this.threadType = 4;
                this.currentFragment = UnFragment.newInstance(1, 4);
                break;
            case R.id.nav_uns:
                this.threadType = 6;
                this.currentFragment = UnFragment.newInstance(1, 6);
                break;
        }
        // Runs for every item. The dialog, store and email items leave threadType unchanged, so
        // they store the same value again.
        saveThreadType(this.threadType);
        if (this.currentFragment != null) {
            this.fragmentManager.beginTransaction().replace(R.id.main_content, this.currentFragment).commit();
        }
        ((DrawerLayout) findCachedViewById(R.id.drawer_layout)).closeDrawers();
        return true;
    }

    @Override // dev.mobile.thread.trThread.TrFragment.OnStepSelectedListener
    public final void onStepSelected(int step) {
        showTrFragment(step);
        showRandomAd();
    }

    @Override // a.dev.mobile.thread.mThread.MetrFragment.OnStepSelectedListener
    public final void selectStep(int step) {
        showMetrFragment(step);
        showRandomAd();
    }

    @Override
    public final void onBackPressed() {
        // An open drawer takes the press and is closed without any change of step.
        if (((DrawerLayout) findCachedViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START)) {
            ((DrawerLayout) findCachedViewById(R.id.drawer_layout)).closeDrawers();
            return;
        }
        // Any threadType other than 1 and 10 uses UnFragment's static step: steps 2 and 3 go back
        // one step, and step 1 offers exit. A step outside 1 to 3 matches no case and also fails
        // the two later checks, so the press does nothing.
        if (((this.threadType != 1 ? 1 : 0) & (this.threadType != 10 ? 1 : 0)) != 0) {
            switch (UnFragment.currentStep) {
                case 1:
                    confirmExit();
                    return;
                case 2:
                    showUnFragment(1);
                    return;
                case 3:
                    showUnFragment(2);
                    return;
            }
        }
        // MetrFragment has four steps, and each press shows the previous one; for example, step 3
        // goes back to step 2. Step 1 goes to the exit confirmation.
        if (this.threadType == 1) {
            switch (MetrFragment.currentStep) {
                case 1:
                    confirmExit();
                    return;
                case 2:
                    showMetrFragment(1);
                    return;
                case 3:
                    showMetrFragment(2);
                    return;
                case 4:
                    showMetrFragment(3);
                    return;
            }
        }
        // TrFragment follows the same four-step pattern, read from its own static currentStep.
        if (this.threadType == 10) {
            switch (TrFragment.currentStep) {
                case 1:
                    confirmExit();
                    return;
                case 2:
                    showTrFragment(1);
                    return;
                case 3:
                    showTrFragment(2);
                    return;
                case 4:
                    showTrFragment(3);
                    return;
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Default used when nothing is saved, so a first launch opens MetrFragment.
        int i = 1;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        SharedPreferences sharedPref = getSharedPreferences("Saved settings", 0);
        if (sharedPref.contains("Type Thread")) {
            i = sharedPref.getInt("Type Thread", 1);
        }
        this.threadType = i;
        setSupportActionBar((Toolbar) findCachedViewById(R.id.toolbar));
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, (DrawerLayout) findCachedViewById(R.id.drawer_layout), (Toolbar) findCachedViewById(R.id.toolbar));
        ((DrawerLayout) findCachedViewById(R.id.drawer_layout)).addDrawerListener(toggle);
        toggle.syncState();
        ((NavigationView) findCachedViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);
        this.currentFragment = null;
        this.fragmentManager = getSupportFragmentManager();
        // A saved value other than 1, 3 to 8 or 10 matches no case and leaves currentFragment
        // null, so no fragment is added.
        switch (this.threadType) {
            case 1:
                this.currentFragment = MetrFragment.newInstance(1);
                break;
            case 3:
                this.currentFragment = UnFragment.newInstance(1, this.threadType);
                break;
            case 4:
                this.currentFragment = UnFragment.newInstance(1, this.threadType);
                break;
            case 5:
                this.currentFragment = UnFragment.newInstance(1, this.threadType);
                break;
            case 6:
                this.currentFragment = UnFragment.newInstance(1, this.threadType);
                break;
            case 7:
                this.currentFragment = UnFragment.newInstance(1, this.threadType);
                break;
            case 8:
                this.currentFragment = UnFragment.newInstance(1, this.threadType);
                break;
            case 10:
                this.currentFragment = TrFragment.newInstance(1);
                break;
        }
        // Writes back the value just read, so the key exists after the first launch.
        saveThreadType(this.threadType);
        if (this.currentFragment != null) {
            this.fragmentManager.beginTransaction().replace(R.id.main_content, this.currentFragment).commit();
        }
        // Opens the database only on a fresh start, not on recreation from saved state, and only
        // when one of the fragment classes reports step 1. On first run that call copies the
        // bundled file into place.
        if (savedInstanceState == null && (UnFragment.currentStep == 1 || MetrFragment.currentStep == 1 || TrFragment.currentStep == 1)) {
            new ThreadDatabaseOpener(this).openDatabase();
        }
        // Creates the first ad directly, without the listener that createInterstitialAd attaches,
        // and starts its load.
        this.mInterstitialAd = new InterstitialAd(this);
        this.mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        this.mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Saves the type once more as the activity is destroyed.
        saveThreadType(this.threadType);
    }
}
