/*
 * Runs a four-step picker for trapezoidal threads backed by the Tr table of ThreadDatabase: step 1
 * lists distinct nominal diameters, step 2 the pitches for the chosen diameter, step 3 the
 * tolerance names for external or internal threads, and step 4 a table of limit dimensions with a
 * labelled drawing. Each click stores its choice in a static field and calls the host's
 * onStepSelected with the next step number. Static fields carry the choices, flags and the values
 * list between fragment instances and into the nested ThreadView. loadDetails must fill values
 * before the table fillers or ThreadView read it by index.
 */
package dev.mobile.thread.trThread;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import a.dev.mobile.thread.R;
import app.dev.mobile.thread.database.CursorUtils;
import app.dev.mobile.thread.database.ThreadDatabase;
import app.dev.mobile.thread.database.UnitFormat;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Fragment for select pitches, tolerances and show table values
 *
 */

public final class TrFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Step shown by this fragment, from 1 to 4; newInstance arguments set it, then saved state
     * overrides it in onCreateView.
     */
    public static int currentStep = 1;
    /**
     * Activity set in onAttach and used for database helpers, preferences, strings and the
     * adapters; it is static, so it always holds the most recently attached host.
     */
    public static FragmentActivity host;

    /**
     * isExternal picks the column set, layout and drawing; isInch converts displayed lengths to
     * inches; isVisible shows or hides customView in step 4.
     */
    private static boolean isExternal;
    private static boolean isInch;
    private static boolean isVisible;

    private static double pitch;
    private static double nominalDiameter;
    /**
     * Holds either the sorted tolerance names built by loadTolerances or the step-4 display
     * strings built by loadDetails, indexed by table cell number; whichever method ran last
     * decides the contents.
     */
    private static ArrayList<String> values;
    private static String tolerance;
    /**
     * _id of the Tr row for the chosen diameter and pitch, set by loadTolerances and read by
     * loadDetails.
     */
    private static int rowId;

    /**
     * Host activity, cast in onAttach, that switches to the step number passed to onStepSelected.
     */
    private OnStepSelectedListener listener;
    private TrapezoidalThreadAdapter adapter;
    /**
     * Backing list of the current adapter; onItemClick reads the clicked entry by its position, so
     * it must match the list on screen.
     */
    private List<TrapezoidalThread> items;
    ListView listView;
    LinearLayout customView;
    /**
     * Kept from onCreateOptionsMenu so onOptionsItemSelected can change icons and titles later.
     */
    private Menu menu;

    public TrFragment() {
    }

    /**
     * Stores the step under "selectedFrag", the key onCreateView reads to choose layout and data.
     */
    public static TrFragment newInstance(int fragType) {
        TrFragment fragment = new TrFragment();
        Bundle args = new Bundle();
        args.putInt("selectedFrag", fragType);
        fragment.setArguments(args);
        return fragment;
    }

    /*
     * Fragment lifecycle callback
     */

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked and the toggle items are not
        // shown.
        setHasOptionsMenu(true);
    }

    /*
     * This method creating the fragment view for the current step
     */

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v;
        Bundle args = getArguments();
        // Arguments give the starting step; saved state, read next, wins when the fragment is
        // recreated.
        if (args != null) currentStep = args.getInt("selectedFrag");

        // Restores every value written by onSaveInstanceState under the same keys, so a recreated
        // step 4 can rebuild its table.
        if (savedInstanceState != null) {
            currentStep = savedInstanceState.getInt("idItemFragTr");
            pitch = savedInstanceState.getDouble("pitch");
            nominalDiameter = savedInstanceState.getDouble("nomDiam");
            isExternal = savedInstanceState.getBoolean("isExternal");
            isVisible = savedInstanceState.getBoolean("isVisible");
            isInch = savedInstanceState.getBoolean("isInch");
            tolerance = savedInstanceState.getString("tolerance");
            rowId = savedInstanceState.getInt("rowId");
        }

        // Steps 1 to 3 share one list layout; step 4 picks the external or internal table layout
        // by isExternal.
        if (currentStep == 1 || currentStep == 3 || currentStep == 2){
            v = inflater.inflate(R.layout.lv_fragment, container, false);
            this.listView = (ListView) v.findViewById(R.id.lv_fragment);
            listView.setOnItemClickListener(this);
        }else if (isExternal) {
            v = inflater.inflate(R.layout.info_tr_ex, container, false);
            customView = (LinearLayout) v.findViewById(R.id.custom_view);
            // Applies the stored visibility so a rebuilt view matches the state of the eye toggle.
            if (isVisible) customView.setVisibility(View.VISIBLE);
            else customView.setVisibility(View.GONE);
        }else {
            v = inflater.inflate(R.layout.info_tr_in, container, false);
            customView = (LinearLayout) v.findViewById(R.id.custom_view);
            if (isVisible) customView.setVisibility(View.VISIBLE);
            else customView.setVisibility(View.GONE);
        }

        // Only the list steps need the listView found above; step 4 uses the table views instead.
        switch (currentStep) {
            case 1:
                // Copies the distinct diameters into an array so the cursor and database can be
                // closed before the list items are built.
                ThreadDatabase threadDbHelper = new ThreadDatabase(host);
                SQLiteDatabase db = threadDbHelper.getDatabase();
                Cursor cursor = db.rawQuery(
                        "SELECT DISTINCT nominal_diameter FROM Tr", null);
                double[] nominalDiameterColumn = CursorUtils
                        .getDoubleColumn(cursor, "nominal_diameter");
                cursor.close();
                db.close();
                threadDbHelper.close();
                this.items = new ArrayList<>();
                for (double i : nominalDiameterColumn) {
                    TrapezoidalThread item = new TrapezoidalThread(i);
                    items.add(item);
                }
                this.adapter = new TrapezoidalThreadAdapter(host, currentStep, items);
                this.listView.setAdapter(adapter);

                //Scroll to saved place
                SharedPreferences prefs = host.getSharedPreferences("Saved settings", 0);
                // Defaults to position 50 when no scroll position has been saved; otherwise the
                // position stored by onItemClick in step 1 is restored.
                int positionList = 50;
                if (prefs.contains("Tr Thread/Last position")) {
                    positionList = prefs.getInt("Tr Thread/Last position", 50);
                }
                this.listView.setSelection(positionList);
                break;


            case 2:
                loadPitches();
                break;


            case 3:
                loadTolerances();
                break;


            // loadDetails must run first because both fillers read values by index; external rows
            // fill 28 cells, internal rows 22.
            case 4:
                loadDetails();
                if (isExternal) fillLargeTable(v);
                else fillSmallTable(v);
        }

        return v;
    }

    /*
     * This method inflating menu
     */

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.tr_menu, menu);
        this.menu = menu;

        // Only steps 3 and 4 show extra menu items: step 3 the bolt/nut toggle, step 4 the
        // visibility and unit toggles.
        switch (currentStep) {
            case 3:
                menu.findItem(R.id.external_or_internal).setVisible(true);

                // Bolt icon means external thread, nut icon internal, matching the state at the
                // time the menu is built.
                if (isExternal){
                    menu.findItem(R.id.external_or_internal).setIcon(
                            R.mipmap._bolt);
                } else {
                    menu.findItem(R.id.external_or_internal).setIcon(
                            R.mipmap._nuts);
                }

            break;
            case 4:
                menu.findItem(R.id.visible_or_invisible).setVisible(true);

                if (isVisible){
                    menu.findItem(R.id.visible_or_invisible).setIcon(
                            R.mipmap._visible);
                    // Reapplied here because the menu can be created after onCreateView, and
                    // customView is null outside step 4.
                    if (customView != null) customView.setVisibility(View.VISIBLE);
                } else {
                    menu.findItem(R.id.visible_or_invisible).setIcon(
                            R.mipmap._invisible);
                    if (customView != null) customView.setVisibility(View.GONE);
                }

                // Title shows the unit now in use; onOptionsItemSelected swaps it when the unit
                // flips.
                if (isInch) {
                    String sInch = host.getString(R.string.inch);
                    menu.findItem(R.id.inch_or_mm).setVisible(true).setTitle(sInch);
                } else {
                    String sMm = host.getString(R.string.mm);
                    menu.findItem(R.id.inch_or_mm).setVisible(true).setTitle(sMm);
                }

                break;
        }
    }

    /*
     * This method saving current fragment state
     */

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Key names must stay identical to those read in onCreateView, or restored values fall
        // back to defaults.
        outState.putInt("idItemFragTr", currentStep);
        outState.putDouble("nomDiam", nominalDiameter);
        outState.putDouble("pitch", pitch);
        outState.putBoolean("isExternal", isExternal);
        outState.putBoolean("isVisible", isVisible);
        outState.putBoolean("isInch", isInch);
        outState.putString("tolerance", tolerance);
        outState.putInt("rowId", rowId);
    }

    /*
     * Fragment lifecycle callback
     */

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance is kept across configuration changes, so its instance fields such
        // as items and adapter survive along with the statics.
        setRetainInstance(true);
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Sets the shared host before any view or query code runs, since those use it as their
        // Context.
        host = (FragmentActivity) activity;
        try {
            // A host that does not implement the interface fails here with a message naming it,
            // rather than later on the first click.
            listener = (OnStepSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnStepSelectedListener");
        }
    }

    /**
     * Reads the Tr row rowId, picks the deviation columns for the chosen tolerance and thread
     * kind, and rebuilds values as formatted strings indexed by table cell. Deviations stay 0.0
     * when their column is null or absent, and every size is 0.0 when no row matches.
     */
    private static void loadDetails() {

        double es_d1 = 0.0;
        double ei_d1 = 0.0;

        double es_d2, ei_d2;
        double es_d3, ei_d3;

        double es_D2, EI_D2;
        double ES_D1, EI_D1;

        double D2;
        double d1;
        double D;
        double D1;

        ThreadDatabase threadDbHelper = new ThreadDatabase(host);
        SQLiteDatabase db = threadDbHelper.getDatabase();
        Cursor cursor = db.rawQuery(
                "select * from Tr where _id" + " = " + rowId, null);

        if (cursor.moveToFirst()) {

            // Fixed column order of the Tr table: index 3 feeds d1, 4 D2, 5 D, 6 D1; deviation
            // columns start at index 7.
            D2 = cursor.getDouble(4);
            D = cursor.getDouble(5);
            D1 = cursor.getDouble(6);
            d1 = cursor.getDouble(3);

            es_d2 = 0.0;
            ei_d2 = 0.0;
            es_d3 = 0.0;
            ei_d3 = 0.0;
            es_D2 = 0.0;
            EI_D2 = 0.0;
            ES_D1 = 0.0;
            EI_D1 = 0.0;

            // Deviation columns are named with underscore-separated parts: part 2 is the tolerance
            // name and parts 0 and 1 form the key, so a column named es_d2 plus tolerance part
            // gives key "es_d2".
            for (int i = 7; i < cursor.getColumnCount(); i++){
                // Null cells are skipped, leaving that deviation at 0.0.
                if (cursor.getString(i) != null) {
                    String[] columnNameParts = cursor.getColumnName(i)
                            .split("_");
                    if (columnNameParts[2].equals(tolerance)) {
                        String stringForResult = columnNameParts[0] + "_"
                                + columnNameParts[1];
                        if (isExternal) {
                            // External columns are the ones with exactly three parts here, because
                            // part 2 was already read above.
                            if (columnNameParts.length > 1
                                    & columnNameParts.length <= 3) {
                                switch (stringForResult) {
                                    case "es_d":
                                        // Stored values are divided by 1000, so a stored -300
                                        // becomes -0.3 in the same unit as the sizes.
                                        es_d1 = cursor.getDouble(i) / 1000;
                                        break;
                                    case "ei_d":
                                        ei_d1 = cursor.getDouble(i) / 1000;
                                        break;
                                    case "es_d2":
                                        es_d2 = cursor.getDouble(i) / 1000;
                                        break;
                                    case "ei_d2":
                                        ei_d2 = cursor.getDouble(i) / 1000;
                                        break;
                                    case "es_d3":
                                        es_d3 = cursor.getDouble(i) / 1000;
                                        break;
                                    case "ei_d3":
                                        ei_d3 = cursor.getDouble(i) / 1000;
                                        break;
                                }
                            }
                        }else {
                            // Internal columns are those with more than three parts; only parts 0
                            // to 2 are used.
                            if (columnNameParts.length > 3) {
                                switch (stringForResult) {
                                    case "ES_D2":
                                        es_D2 = cursor.getDouble(i) / 1000;
                                        break;
                                    case "EI_D2":
                                        EI_D2 = cursor.getDouble(i) / 1000;
                                        break;
                                    case "ES_D1":
                                        ES_D1 = cursor.getDouble(i) / 1000;
                                        break;
                                    case "EI_D1":
                                        EI_D1 = cursor.getDouble(i) / 1000;
                                        break;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            d1 = 0.0;
            es_d1 = 0.0;
            ei_d1 = 0.0;
            es_d2 = 0.0;
            ei_d2 = 0.0;
            es_d3 = 0.0;
            ei_d3 = 0.0;
            es_D2 = 0.0;
            EI_D2 = 0.0;
            ES_D1 = 0.0;
            EI_D1 = 0.0;
            D2 = 0.0;
            D = 0.0;
            D1 = 0.0;
        }

        // values is rebuilt from scratch so old tolerance names from loadTolerances never mix with
        // table strings.
        values = new ArrayList<>();
        cursor.close();
        db.close();
        threadDbHelper.close();
        String d0 = TrFragment.formatNumber(nominalDiameter);
        String P = TrFragment.formatNumber(pitch);
        if (isExternal) {
            // Index 0 is an empty placeholder so that list index i lines up with the view id tv_i.
            values.add(0, "");
            // Thread designation; diameter 20, pitch 4 and tolerance "7e" give "Tr20x4-7e".
            values.add(1, "Tr" + d0 + "x" + P + "-" + tolerance);
            values.add(2, d0);
            values.add(3, P);
            values.add(4, tolerance);
            // Calls computeAllowances()[0], which is pitch/2 plus the clearance: for pitch 4 this
            // is 2 + 0.25 = 2.25.
            values.add(5, TrFragment.formatNumber(TrFragment.computeAllowances()[0]));
            // d_тр
            values.add(6, d0);
            values.add(7, TrFragment.formatNumber(es_d1));
            values.add(8, TrFragment.formatNumber(ei_d1));
            // Minimum, mean and maximum follow from size plus deviations: d 20, es 0, ei -0.3 give
            // 19.7, 19.85 and 20.
            values.add(9, TrFragment.formatNumber(nominalDiameter + ei_d1));
            values.add(10, TrFragment.formatNumber((nominalDiameter + ei_d1 +
                    nominalDiameter + es_d1) / 2));
            values.add(11, TrFragment.formatNumber(nominalDiameter + es_d1));

            // d_p
            values.add(12, TrFragment.formatNumber(D2));
            values.add(13, TrFragment.formatNumber(es_d2));
            values.add(14, TrFragment.formatNumber(ei_d2));
            values.add(15, TrFragment.formatNumber(D2 + ei_d2));
            values.add(16, TrFragment.formatNumber((D2 + ei_d2 + D2 + es_d2)
                    / 2));
            values.add(17, TrFragment.formatNumber(D2 + es_d2));

            // d_d3
            values.add(18, TrFragment.formatNumber(D));
            values.add(19, TrFragment.formatNumber(es_d3));
            values.add(20, TrFragment.formatNumber(ei_d3));

            values.add(21, TrFragment.formatNumber(D + ei_d3));
            values.add(22, TrFragment.formatNumber((D + ei_d3 + D + es_d3) / 2));
            values.add(23, TrFragment.formatNumber(D + es_d3));

            // Derived from pitch alone: pitch 4 gives 7.464 and 2, then clearance 0.25, its half
            // 0.125 and 0.25 again.
            values.add(24, TrFragment.formatNumber(pitch * 1.866));
            values.add(25, TrFragment.formatNumber(pitch * 0.5));
            values.add(26, TrFragment.formatNumber(TrFragment.computeAllowances()[1]));
            values.add(27, TrFragment.formatNumber(TrFragment.computeAllowances()[1] * 0.5));
            values.add(28, TrFragment.formatNumber(TrFragment.computeAllowances()[1]));
        }else {

            values.add(0, "");
            values.add(1, "Tr" + d0 + "x" + P + "-" + tolerance);
            values.add(2, d0);
            values.add(3, P);
            values.add(4, tolerance);
            values.add(5, TrFragment.formatNumber(TrFragment.computeAllowances()[0]));
            // The internal table puts D1 limits at 6 to 11 and D2 limits at 12 to 17, so indices
            // shift from the external table after 17.
            values.add(6, TrFragment.formatNumber(D1));
            values.add(7, TrFragment.formatNumber(ES_D1));
            values.add(8, TrFragment.formatNumber(EI_D1));
            values.add(9, TrFragment.formatNumber(D1 + EI_D1));
            values.add(10, TrFragment.formatNumber((D1 + EI_D1 + D1 + ES_D1) / 2));
            values.add(11, TrFragment.formatNumber(D1 + ES_D1));
            values.add(12, TrFragment.formatNumber(D2));
            values.add(13, TrFragment.formatNumber(es_D2));
            values.add(14, TrFragment.formatNumber(EI_D2));
            values.add(15, TrFragment.formatNumber(D2 + EI_D2));
            values.add(16, TrFragment.formatNumber((D2 + EI_D2 + D2 + es_D2) / 2));
            values.add(17, TrFragment.formatNumber(D2 + es_D2));

            values.add(18, TrFragment.formatNumber(pitch * 1.866));
            values.add(19, TrFragment.formatNumber(pitch * 0.5));
            values.add(20, TrFragment.formatNumber(TrFragment.computeAllowances()[1]));
            values.add(21, TrFragment.formatNumber(TrFragment.computeAllowances()[1] * 0.5));
            values.add(22, TrFragment.formatNumber(TrFragment.computeAllowances()[1]));

            // Index 23 is only read by ThreadView, which draws it with a "min" suffix; the 22-cell
            // table does not show it.
            values.add(23, TrFragment.formatNumber(d1));
        }
    }

    /**
     * Returns {pitch/2 + c, c}, where c is a clearance chosen by pitch range: below 2 gives 0.15,
     * 2 to 5 gives 0.25, 6 to 12 gives 0.5, 14 and above gives 1.0, otherwise 0.0. Example: pitch
     * 8 gives c 0.5 and {4.5, 0.5}.
     */
    private static double[] computeAllowances() {
        double c1 = pitch * 0.5;
        double c = 0.0;
        if (pitch < 2.0) c = 0.15;
        if (pitch <= 5.0 & pitch >= 2) c = 0.25;
        if (pitch <= 12.0 & pitch >= 6) c = 0.5;
        if (pitch >= 14.0) c = 1.0;
        return new double[]{c1+c, c};
    }

    private static String formatNumber(double x) {
        // Prints at most three decimals without trailing zeros or grouping, e.g. 7.464 as "7.464"
        // and 1.0 as "1"; a locale comma separator is replaced with a dot so every stored string
        // uses a dot.
        return new DecimalFormat("###.###").format(x).replaceAll(",", "\\.");
    }

    /**
     * Writes values 1 to 22 into views tv_1 to tv_22, looked up by name; index 0 of the list is a
     * dummy TextView so list positions match the ids.
     */
    private void fillSmallTable(View v) {

        List<TextView> textViewList = new ArrayList<>();
        textViewList.add(0, new TextView(host));

        for (int i=1; i<=22; i++) {
            int idView = getContext().getResources().getIdentifier("tv_"
                    + String.valueOf(i), "id", "a.dev.mobile.thread");
            TextView tableView = (TextView) v.findViewById(idView);

            textViewList.add(i, tableView);
            textViewList.get(i).setText(values.get(i));

            // Inch mode converts every cell except 1, the designation, and 4, the tolerance name,
            // which are not lengths.
            if (isInch & i!=1 & i!=4) {
                textViewList.get(i).setText(UnitFormat.toInches(values.get(i)));
            }
        }
    }

    /**
     * Same filling as fillSmallTable over 28 cells for the external layout, so values must hold at
     * least 29 entries.
     */
    private void fillLargeTable(View v) {

        List<TextView> textViewList = new ArrayList<>();
        textViewList.add(0, new TextView(host));

        for (int i=1; i<=28; i++) {
            int idView = getContext().getResources().getIdentifier("tv_"
                    + String.valueOf(i), "id", "a.dev.mobile.thread");
            TextView tableView = (TextView) v.findViewById(idView);

            textViewList.add(i, tableView);
            textViewList.get(i).setText(values.get(i));

            if (isInch & i!=1 & i!=4) {
                textViewList.get(i).setText(UnitFormat.toInches(values.get(i)));
            }
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.external_or_internal:

                // The icon is set to the opposite kind before the flag flips, so it ends up
                // showing the new state.
                if (isExternal) {
                    menu.findItem(R.id.external_or_internal).setIcon(R.mipmap._nuts);
                } else {
                    menu.findItem(R.id.external_or_internal).setIcon(R.mipmap._bolt);
                }
                isExternal = !isExternal;
                // Rebuilds the tolerance list for the new thread kind; loadTolerances installs a
                // fresh adapter, which the notify call then refreshes.
                loadTolerances();
                adapter.notifyDataSetChanged();
                break;

            case R.id.inch_or_mm:

                String sInchTemp;

                // The title is set to the unit about to be used, then the flag is flipped to
                // match.
                if (!isInch) {
                    sInchTemp = host.getString(R.string.inch);
                } else {
                    sInchTemp = host.getString(R.string.mm);
                }

                menu.findItem(R.id.inch_or_mm).setTitle(sInchTemp);

                isInch = !isInch;
                // Asks the host to show step 4 again so the table and drawing are rebuilt in the
                // new unit.
                this.listener.onStepSelected(4);
                break;

            case R.id.visible_or_invisible:

                // Hides or shows customView and sets the icon for the new state before the flag
                // flips.
                if (isVisible){
                    menu.findItem(R.id.visible_or_invisible).setIcon(R.mipmap._invisible);
                    if (customView != null) customView.setVisibility(View.GONE);
                } else {
                    menu.findItem(R.id.visible_or_invisible).setIcon(R.mipmap._visible);
                    if (customView != null) customView.setVisibility(View.VISIBLE);
                }

                isVisible = !isVisible;
                break;
        }

        // Returns true for every item, so the selection is consumed even for items this switch
        // does not handle.
        return true;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position,
                                  long id) {
        switch (currentStep) {
            case 1:
                // Saves the first visible row under the key onCreateView reads, so step 1 scrolls
                // back to where the user left it.
                int positionList = this.listView.getFirstVisiblePosition();

                SharedPreferences prefs = host.getSharedPreferences("Saved settings", 0);
                SharedPreferences.Editor editor = prefs.edit();

                editor.putInt("Tr Thread/Last position", positionList);
                editor.apply();

                // items holds the current step's list, so position picks the clicked diameter,
                // pitch or tolerance.
                nominalDiameter = items.get(position).nominalDiameter;
                this.listener.onStepSelected(2);
                break;


            case 2:
                pitch = items.get(position).pitch;
                this.listener.onStepSelected(3);
                break;


            case 3:
                // rowId was already set by loadTolerances, so storing the tolerance is all
                // loadDetails still needs.
                tolerance = items.get(position).tolerance;
                this.listener.onStepSelected(4);
                break;
        }
    }

    /**
     * Implemented by the host activity; step is the number, from 2 to 4 here, to show next.
     */
    public interface OnStepSelectedListener {
        void onStepSelected(int step);
    }

    /**
     * Lists every pitch stored for the chosen diameter, newest _id first, each paired with that
     * diameter.
     */
    private void loadPitches() {
        ThreadDatabase threadDbHelper = new ThreadDatabase(host);
        SQLiteDatabase db = threadDbHelper.getDatabase();
        Cursor cursor = db
                .rawQuery(
                        "SELECT nominal_diameter, pitch FROM Tr where nominal_diameter "
                                + "= \"" + nominalDiameter + "\" ORDER BY _id desc",
                        null);
        // Copies the pitch column into an array so the cursor and database can be closed before
        // building items.
        double[] column = CursorUtils.getDoubleColumn(cursor, "pitch");
        cursor.close();
        db.close();
        threadDbHelper.close();
        this.items = new ArrayList<>();
        for (double i : column) {
            TrapezoidalThread item = new TrapezoidalThread(nominalDiameter, i);
            items.add(item);
        }
        this.adapter = new TrapezoidalThreadAdapter(host, currentStep, items);
        this.listView.setAdapter(adapter);
    }

    /**
     * Collects the tolerance names offered for the chosen diameter and pitch and the thread kind,
     * sorted and without duplicates, and shows them in the list.
     */
    private void loadTolerances() {

        ThreadDatabase threadDbHelper = new ThreadDatabase(host);
        SQLiteDatabase db = threadDbHelper.getDatabase();
        Cursor cursor = db
                .rawQuery(
                        "SELECT * FROM Tr WHERE nominal_diameter = "
                                + nominalDiameter + " and pitch = " + pitch,
                        null);

        values = new ArrayList<>();

        if (cursor.moveToFirst()) {
            // Column 0 is _id; only the first matching row is used for both rowId and the column
            // names.
            rowId = cursor.getInt(0);

            for (int i = 7; i < cursor.getColumnCount(); i++) {
                String[] columnNameParts = cursor.getColumnName(i).split("_");
                if (isExternal) {
                    // Same naming rule as loadDetails: three-part names are external columns and
                    // longer names internal, with part 2 the tolerance name.
                    if (columnNameParts.length > 2 & columnNameParts.length <= 3)
                        values.add(columnNameParts[2]);
                } else {
                    if (columnNameParts.length > 3) values.add(columnNameParts[2]);
                }

            }
        }

        // Several deviation columns share one tolerance name, so a set drops the repeats; sorting
        // is by string, e.g. "7e" before "8c".
        Set<String> tmpSet = new HashSet<>(values);
        values = new ArrayList<>(tmpSet);
        Collections.sort(values);
        String[] column = values.toArray(new String[values.size()]);
        cursor.close();
        db.close();
        threadDbHelper.close();
        // With no matching row the list stays empty and rowId keeps its previous value.
        items = new ArrayList<>();

        for (String i : column) {
            TrapezoidalThread item = new TrapezoidalThread(rowId, nominalDiameter, pitch, i);
            items.add(item);
        }

        adapter = new TrapezoidalThreadAdapter(host, currentStep, items);
        listView.setAdapter(adapter);
    }

    /**
     * Draws the external or internal thread picture scaled to fit the view, centred, and writes
     * diameter and pitch labels from values at fixed picture coordinates.
     */
    public static class ThreadView extends View {

        private Bitmap threadBitmap;
        Bitmap scaledBitmap;
        float offsetX, offsetY, scale, density;
        private Paint textPaint;
        private Matrix matrix;

        public ThreadView(Context context, AttributeSet attrs) {
            super(context, attrs);
            density = getResources().getDisplayMetrics().density;
            textPaint = new Paint();
            matrix = new Matrix();

            int threadId;
            // The picture is chosen once from isExternal at construction, so a later toggle needs
            // a new view.
            if (isExternal) {
                threadId = R.drawable.tr_bolt;
            }else {
                threadId = R.drawable.tr_nuts;
            }
            threadBitmap = BitmapFactory.decodeResource(getResources(), threadId);
        }

        /**
         * Maps a picture coordinate to the screen as coordinate times scale times density plus the
         * centring offset, so labels follow the scaled image; text size is scaled by density only.
         */
        private void drawRotatedText(Canvas canvas, String text, float textSize, float x, float y,
                                     float angle, Paint.Align align) {
            float xPosition = x*scale*density;
            float yPosition = y*scale*density;
            xPosition += offsetX;
            yPosition += offsetY;
            // save and restore keep the rotation from affecting later drawing; -90 rotates text
            // about its anchor to run upward.
            canvas.save();
            if (angle != 0) {
                canvas.rotate(angle, xPosition, yPosition);
            }
            textPaint.setAntiAlias(true);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setTextAlign(align);
            textPaint.setColor(Color.BLACK);
            textPaint.setTextSize(textSize*density);
            canvas.drawText(text, xPosition, yPosition, textPaint);
            canvas.restore();
        }

        /**
         * Passes its arguments straight to drawRotatedText.
         */
        private void drawRotatedTextAt(Canvas canvas, String text, float scaledSizePixels, float hDp, float wDp,
                                       float angleDegrees, Paint.Align alignment) {
            drawRotatedText(canvas, text, scaledSizePixels, hDp, wDp, angleDegrees, alignment);
        }

        @Override
        protected void onDraw(Canvas canvas) {

            canvas.drawColor(getResources().getColor(R.color.background));

            int canvasWidth = getWidth();
            int canvasHeight = getHeight();
            float bitmapWidth = threadBitmap.getWidth();
            float bitmapHeight = threadBitmap.getHeight();
            float scaleX = canvasWidth / bitmapWidth;
            float scaleY = canvasHeight / bitmapHeight;

            // The smaller axis ratio keeps the aspect ratio: canvas 1080x1920 and picture 1000x500
            // give scaleX 1.08 and scaleY 3.84, so scale 1.08.
            scale = scaleX <= scaleY ? scaleX : scaleY;

            matrix.reset();
            matrix.postScale(scale, scale);
            scaledBitmap = Bitmap.createBitmap(threadBitmap, 0, 0, threadBitmap.getWidth(), threadBitmap.getHeight(),
                    matrix, true);

            // Centres the scaled picture: in the example above its height is 540, so offsetY is
            // (1920 - 540) / 2 = 690 and offsetX is 0.
            offsetX = scale * bitmapWidth;
            offsetX = (canvasWidth - offsetX) / 2;
            offsetY = scale * bitmapHeight;
            offsetY = (canvasHeight - offsetY) / 2;

            // отображаем вычисленный Bitmap
            canvas.drawBitmap(scaledBitmap, offsetX, offsetY, null);

            // The scaled copy is rebuilt on every draw and released right after use; at scale 1
            // createBitmap returns threadBitmap itself, which is kept.
            if (scaledBitmap != threadBitmap) scaledBitmap.recycle();

            // Labels read values by the indices loadDetails assigns: pitch at 3, and for internal
            // threads 23, 12 and 6, for external 2, 12 and 18.
            String tResult;
            // Inch mode draws the same labels at the same places after converting each value with
            // UnitFormat.toInches.
            if (isInch) {
                if (!isExternal) {
                    tResult = UnitFormat.toInches(values.get(3));
                    drawRotatedTextAt(canvas, tResult, 15, 357, 456, 0,
                            Paint.Align.CENTER);
                    tResult = "\u00f8 " + UnitFormat.toInches(values.get(23)) + "min";
                    drawRotatedTextAt(canvas, tResult, 20, 989, 268, -90,
                            Paint.Align.RIGHT);
                    tResult = "\u00f8 " + UnitFormat.toInches(values.get(12));
                    drawRotatedTextAt(canvas, tResult, 20, 919, 338, -90,
                            Paint.Align.RIGHT);
                    tResult = "\u00f8 " + UnitFormat.toInches(values.get(6));
                    drawRotatedTextAt(canvas, tResult, 15, 851, 409, -90,
                            Paint.Align.RIGHT);
                }else {
                    tResult = UnitFormat.toInches(values.get(3));
                    drawRotatedTextAt(canvas, tResult, 15, 354, 48, 0,
                            Paint.Align.CENTER);
                    tResult = "\u00f8 " + UnitFormat.toInches(values.get(2));
                    drawRotatedTextAt(canvas, tResult, 20, 989, 258, -90,
                            Paint.Align.RIGHT);
                    tResult = "\u00f8 " + UnitFormat.toInches(values.get(12));
                    drawRotatedTextAt(canvas, tResult, 20, 917, 310, -90,
                            Paint.Align.RIGHT);
                    tResult = "\u00f8 " + UnitFormat.toInches(values.get(18));
                    drawRotatedTextAt(canvas, tResult, 15, 839, 382, -90,
                            Paint.Align.RIGHT);
                }
            } else {
                if (!isExternal) {
                    drawRotatedTextAt(canvas, values.get(3), 15, 357, 456, 0,
                            Paint.Align.CENTER);
                    drawRotatedTextAt(canvas, "\u00f8 " + values.get(23) + "min", 20, 989, 268, -90,
                            Paint.Align.RIGHT);
                    drawRotatedTextAt(canvas, "\u00f8 " + values.get(12), 20, 919, 338, -90,
                            Paint.Align.RIGHT);
                    drawRotatedTextAt(canvas, "\u00f8 " + values.get(6), 15, 851, 409, -90,
                            Paint.Align.RIGHT);
                }else {
                    drawRotatedTextAt(canvas, values.get(3), 15, 354, 48, 0,
                            Paint.Align.CENTER);
                    drawRotatedTextAt(canvas, "\u00f8 " + values.get(2), 20, 989, 258, -90,
                            Paint.Align.RIGHT);
                    drawRotatedTextAt(canvas, "\u00f8 " + values.get(12), 20, 917, 310, -90,
                            Paint.Align.RIGHT);
                    drawRotatedTextAt(canvas, "\u00f8 " + values.get(18), 15, 839, 382, -90,
                            Paint.Align.RIGHT);
                }
            }
        }
    }
}
