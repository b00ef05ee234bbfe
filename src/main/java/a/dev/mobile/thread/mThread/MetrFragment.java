/*
 * Drives a four-step selection of a thread from a bundled SQLite database, and currentStep decides
 * what one fragment shows: 1 lists nominal diameters, 2 lists the pitches stored for the chosen
 * diameter, 3 lists tolerance classes taken from IsoTolerance column names, and 4 shows computed
 * dimensions and a labelled drawing. A list click stores the choice in a static field and asks the
 * host, through OnStepSelectedListener.selectStep, to show the next step, so each step relies on
 * the fields set by the steps before it. All selection state is static, which lets the nested
 * ThreadView read the strings and numbers that loadDimensions computed. onSaveInstanceState and
 * onCreateView carry part of this state across recreation.
 */
package a.dev.mobile.thread.mThread;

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
import android.graphics.Paint.Align;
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
import android.widget.Toast;

import a.dev.mobile.thread.R;
import app.dev.mobile.thread.database.CursorUtils;
import app.dev.mobile.thread.database.ThreadDatabase;
import app.dev.mobile.thread.database.UnitFormat;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public final class MetrFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Step shown by this fragment: 1 diameters, 2 pitches, 3 tolerance classes, and any other
     * value uses the dimensions layout, which the switch fills only for 4. Because it is static,
     * every instance and ThreadView see the last value set.
     */
    public static int currentStep = 1;
    /**
     * Set by onItemClick in step 1, then read by every later query, by the calc methods and by
     * ThreadView.
     */
    private static double nominalDiam;
    /**
     * Set by onItemClick in step 2; it is part of the IsoTolerance and StandardPitch queries and
     * of each calc formula.
     */
    private static double pitch;
    /**
     * Selects the column-name pattern in both tolerance steps, the info layout, the drawing and
     * the formulas; the step-3 menu item flips it.
     */
    private static boolean isExternal;
    /**
     * Set by loadToleranceList from column 0 of the matching tolerance row, or restored from the
     * saved state, and read by loadDimensions.
     */
    private static int rowId;
    /**
     * Shows or hides customView in the step-4 layout; the menu item flips it.
     */
    private static boolean isVisible;
    /**
     * When set, the numeric strings at step 4 and the ThreadView labels pass through
     * UnitFormat.toInches; the menu toggle rebuilds step 4 so the change appears.
     */
    private static boolean isInch;
    /**
     * Set by loadDimensions when isoNormal has a StandardPitch equal to pitch for this diameter;
     * it decides the designation format and the pitch label.
     */
    private static boolean isCoarse;
    /**
     * Class picked in step 3; loadDimensions keeps only columns whose name part 2 equals it.
     */
    private static String tolerance;
    /**
     * Holds the formatted result of calcPitchDiam(), stored by loadDimensions and drawn by
     * ThreadView.
     */
    static String minorDiamText;
    /**
     * Half of nominal minus minor diameter, formatted by loadDimensions for ThreadView.
     */
    static String clearanceText;
    /**
     * Formatted internal minor diameter; loadDimensions sets it only when isExternal is false.
     */
    static String internalMinorText;
    /**
     * Written as a side effect of calcExternalMinorDiam and drawn by ThreadView for external
     * threads.
     */
    static double externalMinorDiam;
    private MetricThreadAdapter adapter;
    /**
     * Rows behind the current adapter; onItemClick reads the clicked position from it, so it must
     * be the list last given to listView.
     */
    private List<MetricThread> items;
    /**
     * At step 3 the sorted distinct tolerance classes, at step 4 the 18 display strings, indices 0
     * to 17, that onCreateView puts into tv_1 to tv_17.
     */
    private ArrayList<String> values;
    private FragmentActivity activity;
    /**
     * Host activity, set in onAttach; every step change goes through selectStep on it.
     */
    private OnStepSelectedListener listener;
    /**
     * Kept from onCreateOptionsMenu so onOptionsItemSelected can change icons and titles.
     */
    private Menu menu;
    /**
     * Exists only in the list layout of steps 1 to 3.
     */
    ListView listView;
    /**
     * Exists only in the step-4 layout; the menu code checks it for null before use.
     */
    LinearLayout customView;

    // 9999, 8888 and 7777 are inserted as group markers ahead of the actual values
    private static ArrayList<Double> readValues(Cursor cursor, boolean pitchExists) {

        // The result keeps row order and then column order within each row; zero values never
        // enter it.
        ArrayList<Double> arrayList = new ArrayList<>();
        boolean differentPitches;

        // Pitch-table branch: columns before 4 are skipped, StandardPitch gets a 9999 marker ahead
        // of it and the other pitch columns share one 8888 marker. Example: a row whose column 4
        // is StandardPitch 1.5, followed by columns holding 1.25, 0 and 1.0, yields 9999, 1.5,
        // 8888, 1.25, 1.0.
        if (pitchExists) {
            // Set once per call and not per row, so 8888 appears at most once however many rows
            // match, while 9999 appears once for each row with a nonzero StandardPitch.
            differentPitches = true;
            if (cursor.moveToFirst()) {
                do {
                    for (int column = 4; column < cursor.getColumnCount(); column++) {

                        if (cursor.getColumnName(column).equals("StandardPitch")) {


                            // Only a nonzero standard pitch gets the 9999 marker; a zero one is
                            // skipped with no marker and no value.
                            if (cursor.getDouble(column) != 0.0) {

                                arrayList.add(9999d);

                            } else {
                                continue;
                            }


                        } else if (cursor.getDouble(column) != 0.0) {

                            if (differentPitches) {
                                arrayList.add(8888d);
                                differentPitches = false;
                            }

                        } else {
                            continue;
                        }

                        // Reached only for nonzero values, right after whatever marker they need.
                        arrayList.add(cursor.getDouble(column));

                    }
                } while (cursor.moveToNext());
            }
        } else {
            differentPitches = true;
            // Second branch starts at column 3 and puts a single 7777 ahead of the first nonzero
            // value of the whole cursor; an empty cursor or all-zero rows give an empty list.
            if (cursor.moveToFirst()) do {
                for (int column = 3; column < cursor.getColumnCount(); column++) {
                    if (cursor.getDouble(column) != 0.0) {
                        if (differentPitches) {
                            arrayList.add(7777d);
                            differentPitches = false;
                        }
                        arrayList.add(cursor.getDouble(column));
                    }
                }
            } while (cursor.moveToNext());
        }
        return arrayList;

    }

    /**
     * Also stores the result in externalMinorDiam for ThreadView. Example: nominal 10, pitch 1.5
     * gives 10 - 1.840304 = 8.159696.
     */
    private static double calcExternalMinorDiam() {
        externalMinorDiam = nominalDiam - pitch * 1.226869322;
        return externalMinorDiam;

    }

    /**
     * Nothing is cached; each call recomputes from the static fields. Example: nominal 10, pitch
     * 1.5 gives 10 - 1.623798 = 8.376202.
     */
    private static double calcInternalMinorDiam() {
        return nominalDiam - pitch * 1.082531755;
    }

    /**
     * Example: nominal 10, pitch 1.5 gives 10 - 0.974279 = 9.025721, which formatNumber shows as
     * 9.026.
     */
    private static double calcPitchDiam() {
        return nominalDiam - pitch * 0.649519053;
    }

    /**
     * The index becomes the fragment argument that onCreateView copies into currentStep.
     */
    public static MetrFragment newInstance(int index) {
        MetrFragment fragment = new MetrFragment();
        Bundle args = new Bundle();
        args.putInt("selectedFrag", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (getArguments() != null) {
            currentStep = getArguments().getInt("selectedFrag");
        }
        // Saved state is read after the argument, so its mode wins. The keys must match those
        // written in onSaveInstanceState.
        if (savedInstanceState != null) {
            currentStep = savedInstanceState.getInt("idItemFragIso");
            pitch = savedInstanceState.getDouble("pitch");
            nominalDiam = savedInstanceState.getDouble("nomDiam");
            isExternal = savedInstanceState.getBoolean("isExternal");
            isVisible = savedInstanceState.getBoolean("isVisible");
            isInch = savedInstanceState.getBoolean("isInch");
            tolerance = savedInstanceState.getString("tolerance");
            rowId = savedInstanceState.getInt("rowId");
        }

        View rootView;
        // Steps 1 to 3 share the list layout; any other step gets the info layout for the current
        // isExternal, so isExternal has to be set before the view is created.
        if (currentStep != 1 && currentStep != 3 && currentStep != 2) {
            rootView = inflater.inflate(isExternal ? R.layout.info_metr_ex : R.layout.info_metr_in, container, false);
            customView = (LinearLayout) rootView.findViewById(R.id.custom_view);


            if (isVisible) {
                customView.setVisibility(LinearLayout.VISIBLE);
            } else {
                customView.setVisibility(LinearLayout.GONE);
            }
        } else {
            rootView = inflater.inflate(R.layout.lv_fragment, container, false);
            listView = (ListView) rootView.findViewById(R.id.lv_fragment);
            // Clicks go to onItemClick, which branches on currentStep.
            listView.setOnItemClickListener(this);
        }



        switch (currentStep) {

            case 1:
                ThreadDatabase threadDatabase1 = new ThreadDatabase(activity);
                SQLiteDatabase sqLiteDatabase1 = threadDatabase1.getDatabase();

                double[] nominalDiameters;

                // UNION merges both tables and all range columns into one distinct column named
                // nomDiam, so a diameter listed in several ranges appears once.
                Cursor cursor1 = sqLiteDatabase1.rawQuery("select n.[Range_1] as nomDiam " +
                        " from  [isoNormal]n UNION " +
                        "select n.[Range_2] " +
                        " from [isoNormal]n UNION " +
                        "select n.[Range_3] " +
                        " from  [isoNormal]n UNION " +
                        "select s.[Range_1] " +
                        " from [isoSmail]s UNION " +
                        "select s.[Range_2] " +
                        " from  [isoSmail]s ", null);

                nominalDiameters = CursorUtils.getDoubleColumn(cursor1, "nomDiam");

                // The cursor is copied into nominalDiameters before closing; the cursor, the
                // database and then the helper are closed.
                cursor1.close();
                sqLiteDatabase1.close();
                threadDatabase1.close();

                items = new ArrayList<>();
                // One list item per diameter; onItemClick later reads nominalDiameter back from
                // the clicked item.
                for (double nominalDiameter : nominalDiameters) {
                    MetricThread item = new MetricThread(nominalDiameter);
                    items.add(item);
                }
                adapter = new MetricThreadAdapter(activity, currentStep, items);
                listView.setAdapter(adapter);
                ListView listView = this.listView;

                SharedPreferences sharedPref = activity.getSharedPreferences("Saved settings", android.content.Context.MODE_PRIVATE);

                // Restores the first visible row that onItemClick saved; when no position has been
                // saved yet, the list opens at row 50.
                listView.setSelection(sharedPref.contains("ISO Thread/Last position") ? sharedPref.getInt("ISO Thread/Last position", 50) : 50);
                break;


            case 2:
                loadDiameterList();
                break;

            case 3:
                loadToleranceList();
                break;

            case 4:

                // Fills values before any TextView is set; indices 1 to 17 are read below and
                // index 0 is never shown.
                loadDimensions();

                if (isExternal) {
                    TextView minorDiameter = (TextView) rootView.findViewById(R.id.tv_1);
                    TextView toleranceText = (TextView) rootView.findViewById(R.id.tv_2);
                    TextView clearance = (TextView) rootView.findViewById(R.id.tv_3);
                    TextView threadMeasure = (TextView) rootView.findViewById(R.id.tv_4);
                    TextView upperPitchDiamDev = (TextView) rootView.findViewById(R.id.tv_5);
                    TextView lowerPitchDiamDev = (TextView) rootView.findViewById(R.id.tv_6);
                    TextView maxPitchDiam = (TextView) rootView.findViewById(R.id.tv_7);
                    TextView averagePitchDiam = (TextView) rootView.findViewById(R.id.tv_8);
                    TextView minPitchDiam = (TextView) rootView.findViewById(R.id.tv_9);
                    TextView upperMinorDiamDev = (TextView) rootView.findViewById(R.id.tv_10);
                    TextView lowerMinorDiamDev = (TextView) rootView.findViewById(R.id.tv_11);
                    TextView maxMinorDiam = (TextView) rootView.findViewById(R.id.tv_12);
                    TextView averageMinorDiam = (TextView) rootView.findViewById(R.id.tv_13);
                    TextView minorDiam = (TextView) rootView.findViewById(R.id.tv_14);
                    TextView upperDiamDev = (TextView) rootView.findViewById(R.id.tv_15);
                    TextView lowerDiamDev = (TextView) rootView.findViewById(R.id.tv_16);
                    TextView lowerDiam = (TextView) rootView.findViewById(R.id.tv_17);

                    // Indices 1 to 4 (designation, nominal diameter, pitch label, tolerance class)
                    // are set unconverted in both units; only 5 to 17 go through
                    // UnitFormat.toInches.
                    minorDiameter.setText(values.get(1));
                    toleranceText.setText(values.get(2));
                    clearance.setText(values.get(3));
                    threadMeasure.setText(values.get(4));
                    if (isInch) {
                        upperPitchDiamDev.setText(UnitFormat.toInches(values.get(5)));
                        lowerPitchDiamDev.setText(UnitFormat.toInches(values.get(6)));
                        maxPitchDiam.setText(UnitFormat.toInches(values.get(7)));
                        averagePitchDiam.setText(UnitFormat.toInches(values.get(8)));
                        minPitchDiam.setText(UnitFormat.toInches(values.get(9)));
                        upperMinorDiamDev.setText(UnitFormat.toInches(values.get(10)));
                        lowerMinorDiamDev.setText(UnitFormat.toInches(values.get(11)));
                        maxMinorDiam.setText(UnitFormat.toInches(values.get(12)));
                        averageMinorDiam.setText(UnitFormat.toInches(values.get(13)));
                        minorDiam.setText(UnitFormat.toInches(values.get(14)));
                        upperDiamDev.setText(UnitFormat.toInches(values.get(15)));
                        lowerDiamDev.setText(UnitFormat.toInches(values.get(16)));
                        lowerDiam.setText(UnitFormat.toInches(values.get(17)));
                    } else {
                        upperPitchDiamDev.setText(values.get(5));
                        lowerPitchDiamDev.setText(values.get(6));
                        maxPitchDiam.setText(values.get(7));
                        averagePitchDiam.setText(values.get(8));
                        minPitchDiam.setText(values.get(9));
                        upperMinorDiamDev.setText(values.get(10));
                        lowerMinorDiamDev.setText(values.get(11));
                        maxMinorDiam.setText(values.get(12));
                        averageMinorDiam.setText(values.get(13));
                        minorDiam.setText(values.get(14));
                        upperDiamDev.setText(values.get(15));
                        lowerDiamDev.setText(values.get(16));
                        lowerDiam.setText(values.get(17));
                    }
                } else {
                    // The internal branch names its TextViews in the opposite min/max order, but
                    // each tv id still receives the same values index as in the external branch.
                    TextView minorDiam = (TextView) rootView.findViewById(R.id.tv_1);
                    TextView toleranceText = (TextView) rootView.findViewById(R.id.tv_2);
                    TextView clearance = (TextView) rootView.findViewById(R.id.tv_3);
                    TextView threadMeasure = (TextView) rootView.findViewById(R.id.tv_4);
                    TextView lowerPitchDiamDev = (TextView) rootView.findViewById(R.id.tv_5);
                    TextView upperPitchDiamDev = (TextView) rootView.findViewById(R.id.tv_6);
                    TextView minPitchDiam = (TextView) rootView.findViewById(R.id.tv_7);
                    TextView averagePitchDiam = (TextView) rootView.findViewById(R.id.tv_8);
                    TextView maxPitchDiam = (TextView) rootView.findViewById(R.id.tv_9);
                    TextView lowerMinorDiamDev = (TextView) rootView.findViewById(R.id.tv_10);
                    TextView upperMinorDiamDev = (TextView) rootView.findViewById(R.id.tv_11);
                    TextView minMinorDiam = (TextView) rootView.findViewById(R.id.tv_12);
                    TextView averageMinorDiam = (TextView) rootView.findViewById(R.id.tv_13);
                    TextView maxMinorDiam = (TextView) rootView.findViewById(R.id.tv_14);
                    TextView upperDiamDev = (TextView) rootView.findViewById(R.id.tv_15);
                    TextView lowerDiamDev = (TextView) rootView.findViewById(R.id.tv_16);
                    TextView lowerDiam = (TextView) rootView.findViewById(R.id.tv_17);

                    minorDiam.setText(values.get(1));
                    toleranceText.setText(values.get(2));
                    clearance.setText(values.get(3));
                    threadMeasure.setText(values.get(4));
                    if (isInch) {
                        lowerPitchDiamDev.setText(UnitFormat.toInches(values.get(5)));
                        upperPitchDiamDev.setText(UnitFormat.toInches(values.get(6)));
                        minPitchDiam.setText(UnitFormat.toInches(values.get(7)));
                        averagePitchDiam.setText(UnitFormat.toInches(values.get(8)));
                        maxPitchDiam.setText(UnitFormat.toInches(values.get(9)));
                        lowerMinorDiamDev.setText(UnitFormat.toInches(values.get(10)));
                        upperMinorDiamDev.setText(UnitFormat.toInches(values.get(11)));
                        minMinorDiam.setText(UnitFormat.toInches(values.get(12)));
                        averageMinorDiam.setText(UnitFormat.toInches(values.get(13)));
                        maxMinorDiam.setText(UnitFormat.toInches(values.get(14)));
                        upperDiamDev.setText(UnitFormat.toInches(values.get(15)));
                        lowerDiamDev.setText(UnitFormat.toInches(values.get(16)));
                        lowerDiam.setText(UnitFormat.toInches(values.get(17)));
                    } else {
                        lowerPitchDiamDev.setText(values.get(5));
                        upperPitchDiamDev.setText(values.get(6));
                        minPitchDiam.setText(values.get(7));
                        averagePitchDiam.setText(values.get(8));
                        maxPitchDiam.setText(values.get(9));
                        lowerMinorDiamDev.setText(values.get(10));
                        upperMinorDiamDev.setText(values.get(11));
                        minMinorDiam.setText(values.get(12));
                        averageMinorDiam.setText(values.get(13));
                        maxMinorDiam.setText(values.get(14));
                        upperDiamDev.setText(values.get(15));
                        lowerDiamDev.setText(values.get(16));
                        lowerDiam.setText(values.get(17));
                    }
                    break;
                }
        }
        return rootView;
    }


    private void loadDiameterList() {

        ThreadDatabase threadDatabase = new ThreadDatabase(activity);
        SQLiteDatabase sqLiteDatabase = threadDatabase.getDatabase();
        // nominalDiam is joined into the SQL as Java prints a double, e.g. 10.0, and matches rows
        // where any of the three range columns equals it.
        Cursor cursor = sqLiteDatabase.rawQuery("select * " +
                "from [isoNormal]n " +
                "where n.[Range_1] = " + nominalDiam + " or n.[Range_2] = " + nominalDiam + " or n.[Range_3] = " + nominalDiam, null);
        // isoNormal values come first, with the 9999 and 8888 markers, and the isoSmail values
        // follow behind a 7777 marker.
        ArrayList<Double> doubleArrayList = readValues(cursor, true);

        Cursor cursor1 = sqLiteDatabase.rawQuery("select *  " +
                "from  [isoSmail]s " +
                "where s.[Range_1] = " + nominalDiam + " or s.[Range_2] = " + nominalDiam, null);
        doubleArrayList.addAll(readValues(cursor1, false));
        cursor.close();
        cursor1.close();
        sqLiteDatabase.close();
        threadDatabase.close();

        double[] doubleDiametersArray;
        // Throws when neither table yields a nonzero pitch for nominalDiam, so step 2 needs a
        // diameter that at least one row lists.
        if (doubleArrayList.size() == 0) {
            throw new NullPointerException("doubleArrayList.size == 0");
        } else {
            doubleDiametersArray = CursorUtils.unboxDoubles(doubleArrayList.toArray(new Double[doubleArrayList.size()]));
        }

        items = new ArrayList<>();
        for (double doubles : doubleDiametersArray) {
            MetricThread item;
            // marker values become header entries
            if (doubles != 9999 && doubles != 8888 && doubles != 7777) {
                // Real pitches use the three-argument constructor; the byte argument is 0 in every
                // such call here.
                item = new MetricThread(nominalDiam, doubles, (byte) 0);
            } else {
                item = new MetricThread(nominalDiam, doubles);
            }
            items.add(item);
        }
        // A new adapter replaces the old one so that items and the adapter stay in step.
        adapter = new MetricThreadAdapter(activity, currentStep, items);
        listView.setAdapter(adapter);

    }

    private void loadToleranceList() {

        ThreadDatabase threadDatabase1 = new ThreadDatabase(activity);
        SQLiteDatabase sqLiteDatabase1 = threadDatabase1.getDatabase();
        // diameter range index used by the tolerance table
        int grade = 0;
        // Ranges share their end points and the first match wins: 1.4 gives 1, 2.8 gives 2, and 10
        // gives 4 because it lies between 5.6 and 11.2. Diameters below 1.0 or above 600 leave
        // grade 0.
        if (nominalDiam >= 1.0 & nominalDiam <= 1.4) {
            grade = 1;
        } else if (nominalDiam >= 1.4 & nominalDiam <= 2.8) {
            grade = 2;
        } else if (nominalDiam >= 2.8 & nominalDiam <= 5.6) {
            grade = 3;
        } else if (nominalDiam >= 5.6 & nominalDiam <= 11.2) {
            grade = 4;
        } else if (nominalDiam >= 11.2 & nominalDiam <= 22.4) {
            grade = 5;
        } else if (nominalDiam >= 22.4 & nominalDiam <= 45.0) {
            grade = 6;
        } else if (nominalDiam >= 45.0 & nominalDiam <= 90.0) {
            grade = 7;
        } else if (nominalDiam >= 90.0 & nominalDiam <= 180.0) {
            grade = 8;
        } else if (nominalDiam >= 180.0 & nominalDiam <= 355.0) {
            grade = 9;
        } else if (nominalDiam >= 355.0 & nominalDiam <= 600.0) {
            grade = 10;
        }
        // Pitch and grade are joined into the SQL; when several rows match, only the first is
        // read.
        Cursor cursor1 = sqLiteDatabase1.rawQuery("select * " +
                "from [IsoTolerance]t " +
                "where t.[Pitch] = " + pitch + " and  t.[Diameter]  = " + grade, null);

        values = new ArrayList<>();

        if (cursor1.moveToFirst()) {
            // When no row matches, rowId keeps its previous value and values stays empty, so the
            // list shows nothing.
            rowId = cursor1.getInt(0);
            for (int column = 3; column < cursor1.getColumnCount(); column++) {
                if (cursor1.getString(column) != null) {
                    // Column names are split on underscores: a three-part name counts for external
                    // threads, a name of four or more parts for internal ones, and part 2 is the
                    // class. Example: a column named es_d2_6g adds 6g in external mode.
                    String[] strings = cursor1.getColumnName(column).split("_");
                    if (isExternal) {
                        if (strings.length > 2 & strings.length <= 3) {
                            values.add(strings[2]);
                        }
                    } else {
                        if (strings.length > 3) {
                            values.add(strings[2]);
                        }
                    }
                }
            }
        }
        // Several columns carry the same class, one per limit, so the set removes duplicates
        // before a plain string sort; 6g, 4h, 6g becomes 4h, 6g.
        HashSet<String> set = new HashSet<>(values);
        values = new ArrayList<>(set);
        Collections.sort(values);
        String[] cursorValues = values.toArray(new String[values.size()]);
        cursor1.close();
        sqLiteDatabase1.close();
        threadDatabase1.close();

        items = new ArrayList<>();
        for (String cursorValue : cursorValues) {
            // Every item gets the same rowId, nominalDiam and pitch; only the class differs.
            MetricThread item = new MetricThread(rowId, nominalDiam, pitch, cursorValue);
            items.add(item);
        }

        adapter = new MetricThreadAdapter(activity, currentStep, items);
        listView.setAdapter(adapter);
    }

    private void loadDimensions() {

        ThreadDatabase threadDatabase = new ThreadDatabase(activity);
        SQLiteDatabase sqLiteDatabase = threadDatabase.getDatabase();

        // Each limit stays 0.0 when no column for the chosen class and side matches.
        double minorDiam = 0.0;
        double upperMinorDiamDev = 0.0;
        double lowerMinorDiamDev = 0.0;
        double upperPitchDiamDev = 0.0;
        double lowerPitchDiamDev = 0.0;
        double minPitchDiam = 0.0;

        // Reads the row that loadToleranceList found, so rowId must already be set by step 3 or by
        // the saved state.
        Cursor cursor = sqLiteDatabase.rawQuery("select * " +
                "from IsoTolerance " +
                "where _id = " + rowId, null);
        if (cursor.moveToFirst()) {
            for (int column = 3; column < cursor.getColumnCount(); column++) {

                if (cursor.getString(column) != null) {

                    // This local array hides the values field until the loop ends. Part 2 is read
                    // before any length check, so each non-null column from 3 on needs at least
                    // three name parts.
                    String[] values = cursor.getColumnName(column).split("_");

                    if (values[2].equals(tolerance)) {
                        // Only the first two name parts choose the target; for example es_d1_6g
                        // with class 6g sets lowerPitchDiamDev.
                        String minOrMax = values[0] + "_" + values[1];
                        if (isExternal) {
                            // Both branches use the same mapping and differ only in the name
                            // length accepted, as in loadToleranceList.
                            if (values.length > 1 & values.length <= 3) {
                                if (minOrMax.equals("ei_d")) {
                                    // Stored numbers are divided by 1000, so a stored -32 becomes
                                    // -0.032.
                                    minorDiam = cursor.getDouble(column) / 1000.0;
                                } else if (minOrMax.equals("es_d")) {
                                    upperMinorDiamDev = cursor.getDouble(column) / 1000.0;
                                } else if (minOrMax.equals("es_d1")) {
                                    lowerPitchDiamDev = cursor.getDouble(column) / 1000.0;
                                } else if (minOrMax.equals("ei_d1")) {
                                    upperPitchDiamDev = cursor.getDouble(column) / 1000.0;
                                } else if (minOrMax.equals("ei_d2")) {
                                    minPitchDiam = cursor.getDouble(column) / 1000.0;
                                } else if (minOrMax.equals("es_d2")) {
                                    lowerMinorDiamDev = cursor.getDouble(column) / 1000.0;
                                }
                            }
                        } else {
                            if (values.length > 3) {
                                if (minOrMax.equals("ei_d")) {
                                    minorDiam = cursor.getDouble(column) / 1000.0;
                                } else if (minOrMax.equals("es_d")) {
                                    upperMinorDiamDev = cursor.getDouble(column) / 1000.0;
                                } else if (minOrMax.equals("es_d1")) {
                                    lowerPitchDiamDev = cursor.getDouble(column) / 1000.0;
                                } else if (minOrMax.equals("ei_d1")) {
                                    upperPitchDiamDev = cursor.getDouble(column) / 1000.0;
                                } else if (minOrMax.equals("ei_d2")) {
                                    minPitchDiam = cursor.getDouble(column) / 1000.0;
                                } else if (minOrMax.equals("es_d2")) {
                                    lowerMinorDiamDev = cursor.getDouble(column) / 1000.0;
                                }
                            }
                        }
                    }
                }
            }
        }

        // From here values is the field again, rebuilt as 18 strings.
        values = new ArrayList<>();

        cursor.close();
        sqLiteDatabase.close();
        threadDatabase.close();

        String nomDiamString = formatNumber(nominalDiam);
        String pitchString = formatNumber(pitch);

        ThreadDatabase threadDatabase1 = new ThreadDatabase(activity);
        SQLiteDatabase sqLiteDatabase1 = threadDatabase1.getDatabase();
        // A matching row with a non-null StandardPitch means the chosen pitch is the standard one
        // for this diameter.
        Cursor cursor1 = sqLiteDatabase1.rawQuery(" select n.[StandardPitch] from  [isoNormal]n  where n.[StandardPitch] = " + pitch + " and ( n.[Range_1] = " + nominalDiam + " or n.[Range_2] = " + nominalDiam + " or n.[Range_3] = " + nominalDiam + " ) ", null);

        isCoarse = false;
        if (cursor1.moveToFirst()) {
            if (!(cursor1.getString(0) == null)) {
                isCoarse = true;
            }
        }

        cursor1.close();
        sqLiteDatabase1.close();
        threadDatabase1.close();

        // Index 0 is a placeholder that onCreateView never displays.
        values.add("");

        // Example: nominal 10, pitch 1.25 and class 6g give M10-6g when coarse and M10x1.25-6g
        // otherwise.
        if (isCoarse) {
            values.add("M" + nomDiamString + "-" + tolerance);
        } else {
            values.add("M" + nomDiamString + "x" + pitchString + "-" + tolerance);
        }

        values.add(nomDiamString);

        // Index 3 is the localized coarse or fine label followed by the pitch.
        values.add(isCoarse ? "(" + activity.getResources().getString(R.string.coarse_pitch) + ") " + pitchString : "(" + activity.getResources().getString(R.string.fine_pitch) + ") " + pitchString);

        values.add(tolerance);

        // Index 5 is the clearance; the external call also refreshes externalMinorDiam. For
        // nominal 10 and pitch 1.5: external (10 - 8.159696) / 2 shows as 0.92, internal (10 -
        // 8.376202) / 2 shows as 0.812.
        if (isExternal) {
            clearanceText = formatNumber((nominalDiam - calcExternalMinorDiam()) / 2);
            values.add(formatNumber((nominalDiam - calcExternalMinorDiam()) / 2));
        } else {
            clearanceText = formatNumber((nominalDiam - calcInternalMinorDiam()) / 2);
            values.add(formatNumber((nominalDiam - calcInternalMinorDiam()) / 2));
        }

        // Index 6 is the base for the next limits: the nominal diameter for external threads, the
        // internal minor diameter otherwise.
        if (isExternal) {
            values.add(nomDiamString);
        } else {
            values.add(formatNumber(calcInternalMinorDiam()));
            internalMinorText = formatNumber(calcInternalMinorDiam());
        }

        // Indices 7 to 11 are the two limits from the row, then base plus first limit, the mean of
        // both sums, and base plus second limit. Example, external: base 10, es_d -0.032 and ei_d
        // -0.268 give -0.032, -0.268, 9.732, 9.85 and 9.968.
        if (isExternal) {
            values.add(formatNumber(upperMinorDiamDev));
        } else {
            values.add(formatNumber(lowerPitchDiamDev));
        }
        if (isExternal) {
            values.add(formatNumber(minorDiam));
        } else {
            values.add(formatNumber(upperPitchDiamDev));
        }

        if (isExternal) {
            values.add(formatNumber(nominalDiam + minorDiam));
        } else {
            values.add(formatNumber(calcInternalMinorDiam() + upperPitchDiamDev));
        }

        if (isExternal) {
            values.add(formatNumber((nominalDiam + minorDiam + (nominalDiam + upperMinorDiamDev)) / 2));
        } else {
            values.add(formatNumber((calcInternalMinorDiam() + upperPitchDiamDev + (calcInternalMinorDiam() + lowerPitchDiamDev)) / 2));
        }

        if (isExternal) {
            values.add(formatNumber((nominalDiam + upperMinorDiamDev)));
        } else {
            values.add(formatNumber(calcInternalMinorDiam() + lowerPitchDiamDev));
        }

        // Indices 12 to 17 repeat that pattern around the pitch diameter for both sides. Example:
        // 9.025721 with ei_d2 -0.2 and es_d2 -0.032 gives 9.026, -0.032, -0.2, 8.826, 8.91 and
        // 8.994.
        values.add(formatNumber(calcPitchDiam()));
        minorDiamText = formatNumber(calcPitchDiam());
        values.add(formatNumber(lowerMinorDiamDev));
        values.add(formatNumber(minPitchDiam));
        values.add(formatNumber(calcPitchDiam() + minPitchDiam));
        values.add(formatNumber((calcPitchDiam() + minPitchDiam + (calcPitchDiam() + lowerMinorDiamDev)) / 2));
        values.add(formatNumber(calcPitchDiam() + lowerMinorDiamDev));

    }

    /**
     * Keeps at most three fraction digits with no grouping and no trailing zeros: 9.025721 gives
     * 9.026 and 10.0 gives 10. Locales that write a comma as decimal separator get it turned into
     * a dot.
     */
    private static String formatNumber(double doubleValue) {
        DecimalFormat decimalFormat;
        decimalFormat = new DecimalFormat("###.###");
        return decimalFormat.format(doubleValue).replaceAll(",", "\\.");
    }

    /**
     * The cast to FragmentActivity runs outside the try, so its failure throws its own exception.
     * The host must also implement OnStepSelectedListener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (FragmentActivity) activity;
        try {
            listener = (OnStepSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnStepSelectedListener");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match those read in onCreateView. The ThreadView strings are not saved;
        // loadDimensions rebuilds them when step 4 is created again.
        outState.putInt("idItemFragIso", currentStep);
        outState.putDouble("nomDiam", nominalDiam);
        outState.putDouble("pitch", pitch);
        outState.putBoolean("isExternal", isExternal);
        outState.putBoolean("isVisible", isVisible);
        outState.putBoolean("isInch", isInch);
        outState.putString("tolerance", tolerance);
        outState.putInt("rowId", rowId);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.iso_menu, menu);
        this.menu = menu;

        String title;
        // Only steps 3 and 4 change items; at steps 1 and 2 the menu stays as inflated.
        switch (currentStep) {

            case 3:
                menu.findItem(R.id.external_or_internal).setVisible(true);
                // The icon shows the current side: bolt for external, nuts for internal.
                menu.findItem(R.id.external_or_internal).setIcon(isExternal ? R.mipmap._bolt : R.mipmap._nuts);
                break;

            case 4:
                this.menu.findItem(R.id.visible_or_invisible).setVisible(true);
                this.menu.findItem(R.id.visible_or_invisible).setIcon(isVisible ? R.mipmap._visible: R.mipmap._invisible);

                // Same visibility rule as onCreateView; customView is null whenever the step-4
                // layout has not been inflated.
                if (isVisible) { if (customView != null) { customView.setVisibility(LinearLayout.VISIBLE); } }
                else { if (customView != null) {customView.setVisibility(LinearLayout.GONE);}}

                // The title names the unit currently in use.
                if (isInch) { title = activity.getString(R.string.inch); }
                else {title = activity.getString(R.string.mm);}
                menu.findItem(R.id.inch_or_mm).setVisible(true).setTitle(title);

                break;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        String tvTitle;

        switch (itemId) {

            case R.id.external_or_internal:
                // The icon is picked from the old value before the flip, so it ends up matching
                // the new side.
                menu.findItem(R.id.external_or_internal).setIcon(isExternal ? R.mipmap._nuts : R.mipmap._bolt);
                isExternal = !isExternal;
                // Rebuilds values and items for the new side and sets a new adapter on listView;
                // onCreateOptionsMenu makes this item visible at step 3, where listView exists.
                loadToleranceList();
                adapter.notifyDataSetChanged();
                break;

            case R.id.inch_or_mm:
                // The title is set to the new unit, the flag flips, and the host is asked for step
                // 4 so the whole view is rebuilt in the new unit.
                if (!isInch) {
                    tvTitle = activity.getString(R.string.inch);
                } else {
                    tvTitle = activity.getString(R.string.mm);
                }
                menu.findItem(R.id.inch_or_mm).setTitle(tvTitle);
                isInch = !isInch;
                listener.selectStep(4);
                break;

            case R.id.visible_or_invisible:
                // As above, the icon comes from the old value; with no step-4 layout the method
                // returns right after the icon change.
                int iconId = isVisible ? R.mipmap._invisible : R.mipmap._visible;
                isVisible = !isVisible;
                menu.findItem(R.id.visible_or_invisible).setIcon(iconId);

                if (isVisible) { if (customView == null) return true;
                    customView.setVisibility(LinearLayout.VISIBLE); }
                else {if (customView == null) return true;
                    customView.setVisibility(LinearLayout.GONE);}
        }

        // Reports every item as handled, including ids not listed in the switch.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance, with items, adapter and values, survives configuration changes;
        // onCreateView still runs again and rebuilds the view.
        setRetainInstance(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call onCreateOptionsMenu would not run for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int nextMode;
        switch (currentStep) {

            case 1:
                // Saves the scroll position that step 1 restores with setSelection.
                int firstVisiblePosition = listView.getFirstVisiblePosition();
                SharedPreferences sharedPref = activity.getSharedPreferences("Saved settings", android.content.Context.MODE_PRIVATE);
                SharedPreferences.Editor prefEditor = sharedPref.edit();
                prefEditor.putInt("ISO Thread/Last position", firstVisiblePosition);
                prefEditor.apply();
                nextMode = 2;
                // position indexes items, which matches the adapter built in onCreateView for step
                // 1.
                nominalDiam = items.get(position).nominalDiameter;
                listener.selectStep(nextMode);

                break;

            case 2:
                nextMode = 3;
                pitch = items.get(position).pitch;
                // Diameters under 1 fall outside every grade range in loadToleranceList, so a
                // toast is shown and the step stays at 2.
                if (nominalDiam < 1) {
                    Toast.makeText(activity, activity.getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                } else {
                    listener.selectStep(nextMode);
                }

                break;

            case 3:
                nextMode = 4;
                // The class string stored here is what loadDimensions matches against part 2 of
                // each column name.
                tolerance = items.get(position).tolerance;
                listener.selectStep(nextMode);
        }
    }

    /**
     * Implemented by the host, which onAttach enforces; this fragment calls selectStep with 2, 3
     * or 4, the next step to show.
     */
    public interface OnStepSelectedListener {

        void selectStep(int listPosition);
    }

    /**
     * Draws the bolt or nut picture scaled to fit and centred, then places dimension labels at
     * fixed picture coordinates; every value comes from the outer class's static fields.
     */
    public static class ThreadView extends View {

        Bitmap scaledBitmap;
        private Bitmap bitmap;
        float density;
        private Paint paint;
        private Matrix matrix;
        float offsetX;
        float offsetY;
        float scale;

        public ThreadView(Context context, AttributeSet attrs) {
            super(context, attrs);

            // The layout editor preview stops here, before touching resources or the outer static
            // state.
            if (isInEditMode()) {
                return;
            }

            density = getResources().getDisplayMetrics().density;
            paint = new Paint();
            matrix = new Matrix();

            // The picture is chosen once, from isExternal at construction time; flipping
            // isExternal later does not swap it.
            if (isExternal) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bolt);
            } else {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.nuts);
            }
        }

        private void drawLabel(Canvas canvas, String label, float x, float y, float angleDegrees,
                               Paint.Align align) {
            // Label coordinates are picture units multiplied by scale and density, plus the
            // centring offset. Example: x 470, scale 0.5 and density 2 give offsetX + 470.
            float scaledX = offsetX + x * scale * density;
            float scaledY = offsetY + y * scale * density;

            canvas.save();
            // Rotation is about the label's anchor point; save and restore keep it from affecting
            // later drawing.
            if (angleDegrees != 0) {
                canvas.rotate(angleDegrees, scaledX, scaledY);
            }
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);

            paint.setTextAlign(align);
            paint.setColor(Color.BLACK);
            // At density 2 this is 50 pixels.
            paint.setTextSize(25 * density);
            canvas.drawText(label, scaledX, scaledY, paint);

            canvas.restore();
        }

        private void drawText(Canvas canvas, String text, float x, float y, float angleDegrees,
                              Paint.Align align) {
            drawLabel(canvas, text, x, y, angleDegrees, align);
        }


        @Override
        protected void onDraw(Canvas canvas) {

            canvas.drawColor(getResources().getColor(R.color.background));
            Bitmap master = bitmap;
            int viewWidth = getWidth();
            int viewHeight = getHeight();
            int bitmapWidth = master.getWidth();
            int bitmapHeight = master.getHeight();
            float scaleX = viewWidth / (float) bitmapWidth;
            float scaleY = viewHeight / (float) bitmapHeight;

            // The smaller factor fits the whole picture. Example: view 1080x600 and picture
            // 1000x400 give 1.08 and 1.5, so scale 1.08, offsetX 0 and offsetY 300 - 216 = 84.
            scale = scaleX > scaleY ? scaleY : scaleX;

            matrix.reset();
            matrix.postScale(scale, scale);
            // scale and the offsets are fields because drawLabel reuses them for every label
            // below.
            scaledBitmap = Bitmap.createBitmap(master, 0,
                    0, master.getWidth(), master.getHeight(), matrix, true);
            offsetX = viewWidth / 2f - (bitmapWidth * scale) / 2;
            offsetY = viewHeight / 2f - (bitmapHeight * scale) / 2;

            canvas.drawBitmap(scaledBitmap, offsetX, offsetY, null);
            // A scaled copy is made on every draw and recycled once drawn; at scale 1 createBitmap
            // returns the master itself, which is kept.
            if (scaledBitmap != master) scaledBitmap.recycle();


            // These two are formatted here; the other labels use strings loadDimensions already
            // formatted, so it must have run for the current choice.
            String Dn = formatNumber(nominalDiam);
            String P = formatNumber(pitch);

            // Both units draw the same five labels at the same positions; inch mode only converts
            // each string.
            if (isInch) {
                if (isExternal) {
                    // External and internal pictures put the clearance and pitch labels at
                    // different spots, so each side has its own coordinates.
                    drawText(canvas, UnitFormat.toInches(clearanceText), 30, 74, 0, Align.LEFT);
                    drawText(canvas, UnitFormat.toInches(P), 470, 337, 0, Align.CENTER);
                    drawText(canvas, "\u00f8 " + UnitFormat.toInches(Dn), 966, 222, -90, Align.RIGHT);
                    drawText(canvas, "\u00f8 " + UnitFormat.toInches(minorDiamText), 856, 275, -90, Align.RIGHT);
                    drawText(canvas, "\u00f8 " + UnitFormat.toInches(formatNumber(externalMinorDiam)), 736, 341, -90, Align.RIGHT);
                } else {
                    drawText(canvas, UnitFormat.toInches(clearanceText), 34, 351, 0, Align.LEFT);
                    drawText(canvas, UnitFormat.toInches(P), 477, 346, 0, Align.CENTER);
                    drawText(canvas, "\u00f8 " + UnitFormat.toInches(Dn), 968, 221, -90, Align.RIGHT);
                    drawText(canvas, "\u00f8 " + UnitFormat.toInches(minorDiamText), 860, 268, -90, Align.RIGHT);
                    drawText(canvas, "\u00f8 " + UnitFormat.toInches(internalMinorText), 737, 326, -90, Align.RIGHT);
                }
            } else {
                if (isExternal) {
                    drawText(canvas, clearanceText, 30, 74, 0, Align.LEFT);
                    drawText(canvas, P, 470, 337, 0, Align.CENTER);
                    drawText(canvas, "\u00f8 " + Dn, 966, 222, -90, Align.RIGHT);
                    drawText(canvas, "\u00f8 " + minorDiamText, 856, 275, -90, Align.RIGHT);
                    drawText(canvas, "\u00f8 " + formatNumber(externalMinorDiam), 736, 341, -90, Align.RIGHT);
                } else {
                    drawText(canvas, clearanceText, 34, 351, 0, Align.LEFT);
                    drawText(canvas, P, 477, 346, 0, Align.CENTER);
                    drawText(canvas, "\u00f8 " + Dn, 968, 221, -90, Align.RIGHT);
                    drawText(canvas, "\u00f8 " + minorDiamText, 860, 268, -90, Align.RIGHT);
                    drawText(canvas, "\u00f8 " + internalMinorText, 737, 326, -90, Align.RIGHT);
                }
            }
        }
    }


}
