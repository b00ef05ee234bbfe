/*
 * Shows Unified thread data from the UN table in three steps, picked by the static currentStep: a
 * list of diameter, threads-per-inch and series rows filtered by threadType; a list of external or
 * internal classes for the chosen diameter and pitch; and a dimension sheet for the chosen class.
 * onItemClick stores each pick in static fields and asks the host, through OnTypeSelectedListener,
 * for the next step. Menu toggles flip static flags and ask the host to show the current step
 * again. The nested ThreadView reads the same static state to draw a bolt or nut picture labelled
 * with three diameters from step 3. onAttach must run first, because queries and preferences use
 * the activity it stores.
 */
package a.dev.mobile.thread.unThread;

import a.dev.mobile.thread.R;
import app.dev.mobile.thread.database.CursorUtils;
import app.dev.mobile.thread.database.ThreadApplication;
import app.dev.mobile.thread.database.ThreadDatabase;
import app.dev.mobile.thread.database.UnitFormat;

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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Hosts one of three screens picked by currentStep: 1 lists diameter and pitch pairs, 2 lists
 * thread classes for the chosen pair, and 3 shows the dimensions of the chosen class. The host
 * activity swaps screens through OnTypeSelectedListener.
 */
public final class UnFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * These selections are static, so every instance and the ThreadView drawing share them. They
     * outlive a single fragment and are also written to the saved state in onSaveInstanceState.
     */
    public static String nominalDiameter;
    public static String perPitch;
    public static String seriesDesignation;
    /**
     * Holds 1, 2 or 3. Any value other than 1 or 2 inflates the dimension-sheet layout, and any
     * value outside 1 to 3 then falls to the empty default branch of the step switch.
     */
    public static int currentStep = 1;
    /**
     * Values 3 to 7 make step 1 filter by one series designation, and 8 lists every series. Any
     * other value leaves the step 1 cursor null.
     */
    public static int threadType;
    private static String classThread;
    private static boolean isExternal;
    /**
     * Starts in inches. The menu toggle flips it, and the saved state carries it across
     * recreation.
     */
    private static boolean isInch = true;
    /**
     * Controls whether customView, the panel holding the labelled drawing, is shown on the step 3
     * sheet.
     */
    private static boolean isVisible;
    /**
     * Step 3 sets these, and ThreadView.onDraw reads them. topValue is kept as stored, while
     * middleValue and lastValue are already converted when millimetres are chosen. When a query
     * finds no row, they keep the previous selection's values.
     */
    private static String topValue, middleValue, lastValue;
    private FragmentActivity activity;
    private ArrayList<String> rows;
    private ListView listView;
    private UnifiedThreadAdapter adapter;
    private Menu menu;
    /**
     * true selects the nominal_diameter_1 column and false selects nominal_diameter_2. Every step
     * reloads it from preferences before it queries.
     */
    private boolean isFirstNominal = true;
    private OnTypeSelectedListener listener;
    /**
     * Only the step 3 layout assigns this. On steps 1 and 2 it stays null, which is why the menu
     * code checks for null before changing its visibility.
     */
    LinearLayout customView;

    public UnFragment() {

    }

    /**
     * position becomes currentStep and threadType becomes the series filter. onCreateView copies
     * both into the static fields each time a view is created.
     */
    public static UnFragment newInstance(int position, int threadType) {
        UnFragment fragment = new UnFragment();
        Bundle args = new Bundle();
        args.putInt("selectedFrag", position);
        args.putInt("argCurrentTypeThreadUn", threadType);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Multiplies an inch value by 25.4 and formats it with up to four decimals. For example,
     * "0.0625" becomes 1.5875 and "0.25" becomes "6.35". Text that does not parse as a number,
     * such as "-", yields "-".
     */
    private static String toMillimetres(String string) {
        String result = "-";
        DecimalFormat df = new DecimalFormat("###.####");
        try {
            double value = Double.parseDouble(string) * 25.4d;
            // DecimalFormat uses the default locale's decimal separator, so a comma is turned back
            // into a dot so that every locale shows the same form.
            result = df.format(value).replace(",", ".");
        } catch (NumberFormatException ignored) {
        }
        return result;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The arguments are applied before the saved state, so the step and series always come
        // from the arguments, while the selections can be restored from the bundle.
        Bundle args = getArguments();
        View rootView;

        if (args != null) {
            currentStep = args.getInt("selectedFrag");
            threadType = args.getInt("argCurrentTypeThreadUn");
        }

        if (savedInstanceState != null) {
            perPitch = savedInstanceState.getString("perPitch");
            nominalDiameter = savedInstanceState.getString("nomDiam");
            classThread = savedInstanceState.getString("classThread");
            isExternal = savedInstanceState.getBoolean("isExternal");
            isInch = savedInstanceState.getBoolean("isInch");
            seriesDesignation = savedInstanceState.getString("seriesDesignation");
            isVisible = savedInstanceState.getBoolean("isVisible");
        }

        // Steps 1 and 2 share one list layout. Step 3 inflates the external or internal dimension
        // sheet, and isExternal picks which one.
        if (currentStep == 1 || currentStep == 2) {
            rootView = inflater.inflate(R.layout.lv_fragment, container, false);
            listView = rootView.findViewById(R.id.lv_fragment);
            listView.setOnItemClickListener(this);
            // onScroll keeps the latest first visible row, and every scroll state change on screen
            // 1 saves it. Screen 1 reads it back with setSelection after it fills the list.
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                // Belongs to this listener only and starts at 0, so a scroll-state change that
                // comes before any onScroll call saves row 0.
                int scrollPosition = 0;

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Only step 1 saves its position, so scrolling the class list on step 2 cannot
                    // overwrite the row that step 1 restores.
                    if (currentStep != 1) {
                        return;
                    }
                    SharedPreferences.Editor editor = activity.getSharedPreferences("Saved settings", Context.MODE_PRIVATE).edit();
                    editor.putInt("UN Thread/Last position", scrollPosition);
                    editor.apply();
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    scrollPosition = firstVisibleItem;
                }
            });
        } else {
            // The two sheets must both contain the tv_ ids and custom_view that step 3 looks up
            // below.
            rootView = inflater.inflate(isExternal ? R.layout.info_un_ex : R.layout.info_un_in, container, false);
            customView = rootView.findViewById(R.id.custom_view);
            if (isVisible) {
                customView.setVisibility(View.VISIBLE);
            } else {
                customView.setVisibility(View.GONE);
            }
        }

        switch (currentStep) {
            case 1:
                isFirstNominal = readFirstNominalPref();
                Cursor cursor = null;
                // Each step opens its own database handle and closes it once the values are copied
                // into arrays or lists, so no cursor outlives onCreateView.
                ThreadDatabase threadDatabase = new ThreadDatabase(activity);
                SQLiteDatabase mDatabase = threadDatabase.getDatabase();
                String sql;
                String[] diameters = new String[0];

                // Cases 3 to 7 each match one series_designation with LIKE and no wildcard, which
                // in SQLite compares the whole text without regard to ASCII case. Case 8 has no
                // filter. Grouping removes repeated diameter, pitch and series combinations, and
                // the diameter column used follows isFirstNominal.
                switch (threadType) {
                    case 3:
                        if (isFirstNominal) {
                            sql = "select nominal_diameter_1, thread_per_inch, series_designation  from UN where series_designation like \"UNC\" group by nominal_diameter_1, thread_per_inch, series_designation  order by _id";
                            cursor = mDatabase.rawQuery(sql, null);
                            diameters = CursorUtils.getStringColumn(cursor, "nominal_diameter_1");
                        } else {
                            sql = "select nominal_diameter_2, thread_per_inch, series_designation  from UN where series_designation like \"UNC\" group by nominal_diameter_2, thread_per_inch, series_designation order by _id";
                            cursor = mDatabase.rawQuery(sql, null);
                            diameters = CursorUtils.getStringColumn(cursor, "nominal_diameter_2");
                        }
                        break;
                    case 4:
                        if (isFirstNominal) {
                            sql = "select nominal_diameter_1, thread_per_inch, series_designation  from UN where series_designation like \"UNF\" group by nominal_diameter_1, thread_per_inch, series_designation  order by _id";
                            cursor = mDatabase.rawQuery(sql, null);
                            diameters = CursorUtils.getStringColumn(cursor, "nominal_diameter_1");
                        } else {
                            sql = "select nominal_diameter_2, thread_per_inch, series_designation  from UN where series_designation like \"UNF\" group by nominal_diameter_2, thread_per_inch, series_designation order by _id";
                            cursor = mDatabase.rawQuery(sql, null);
                            diameters = CursorUtils.getStringColumn(cursor, "nominal_diameter_2");
                        }
                        break;
                    case 5:
                        if (isFirstNominal) {
                            sql = "select nominal_diameter_1, thread_per_inch, series_designation  from UN where series_designation like \"UNEF\" group by nominal_diameter_1, thread_per_inch, series_designation  order by _id";
                            cursor = mDatabase.rawQuery(sql, null);
                            diameters = CursorUtils.getStringColumn(cursor, "nominal_diameter_1");
                        } else {
                            sql = "select nominal_diameter_2, thread_per_inch, series_designation  from UN where series_designation like \"UNEF\" group by nominal_diameter_2, thread_per_inch, series_designation order by _id";
                            cursor = mDatabase.rawQuery(sql, null);
                            diameters = CursorUtils.getStringColumn(cursor, "nominal_diameter_2");
                        }
                        break;
                    case 6:
                        if (isFirstNominal) {
                            sql = "select nominal_diameter_1, thread_per_inch, series_designation  from UN where series_designation like \"UNS\" group by nominal_diameter_1, thread_per_inch, series_designation  order by _id";
                            cursor = mDatabase.rawQuery(sql, null);
                            diameters = CursorUtils.getStringColumn(cursor, "nominal_diameter_1");
                        } else {
                            sql = "select nominal_diameter_2, thread_per_inch, series_designation  from UN where series_designation like \"UNS\" group by nominal_diameter_2, thread_per_inch, series_designation order by _id";
                            cursor = mDatabase.rawQuery(sql, null);
                            diameters = CursorUtils.getStringColumn(cursor, "nominal_diameter_2");
                        }
                        break;
                    case 7:
                        if (isFirstNominal) {
                            sql = "select nominal_diameter_1, thread_per_inch, series_designation  from UN where series_designation like \"UN\" group by nominal_diameter_1, thread_per_inch, series_designation  order by _id";
                            cursor = mDatabase.rawQuery(sql, null);
                            diameters = CursorUtils.getStringColumn(cursor, "nominal_diameter_1");
                        } else {
                            sql = "select nominal_diameter_2, thread_per_inch, series_designation  from UN where series_designation like \"UN\" group by nominal_diameter_2, thread_per_inch, series_designation order by _id";
                            cursor = mDatabase.rawQuery(sql, null);
                            diameters = CursorUtils.getStringColumn(cursor, "nominal_diameter_2");
                        }
                        break;
                    case 8:
                        if (isFirstNominal) {
                            sql = "select nominal_diameter_1, thread_per_inch, series_designation  from UN group by nominal_diameter_1, thread_per_inch, series_designation order by _id";
                            cursor = mDatabase.rawQuery(sql, null);
                            diameters = CursorUtils.getStringColumn(cursor, "nominal_diameter_1");
                        } else {
                            sql = "select nominal_diameter_2, thread_per_inch, series_designation  from UN group by nominal_diameter_2, thread_per_inch, series_designation order by _id";
                            cursor = mDatabase.rawQuery(sql, null);
                            diameters = CursorUtils.getStringColumn(cursor, "nominal_diameter_2");
                        }
                        break;
                }

                // Pitch and series are read from the same cursor as the diameters, before it is
                // closed.
                String[] perInch = CursorUtils.getStringColumn(cursor, "thread_per_inch");
                String[] series = CursorUtils.getStringColumn(cursor, "series_designation");
                // The cursor is still null when threadType is outside 3 to 8.
                if (cursor != null) {
                    cursor.close();
                }
                mDatabase.close();
                threadDatabase.close();

                // Unlike step 2, step 1 also passes the diameter choice and the step number to the
                // adapter.
                adapter = new UnifiedThreadAdapter(getActivity(), UnifiedThreadFactory.parseItems(diameters, perInch, series), isFirstNominal, currentStep);
                listView.setAdapter(adapter);
                SharedPreferences preferences = activity.getSharedPreferences("Saved settings", Context.MODE_PRIVATE);
                // Returns to the first visible row saved by the scroll listener, or to row 0 when
                // nothing has been saved.
                int position = preferences.contains("UN Thread/Last position") ? preferences.getInt("UN Thread/Last position", 0) : 0;
                listView.setSelection(position);

                currentStep = 1;
                break;
            case 2:
                isFirstNominal = readFirstNominalPref();
                cursor = null;
                threadDatabase = new ThreadDatabase(activity);
                mDatabase = threadDatabase.getDatabase();
                if (isFirstNominal) {
                    // The first diameter column is matched as quoted text with LIKE, and the pitch
                    // as an unquoted number. For example, nominalDiameter "a" with perPitch "20"
                    // gives `nominal_diameter_1 like "a" and thread_per_inch = 20`.
                    sql = isExternal ? "select e_class from UN  where nominal_diameter_1 like \"" + nominalDiameter + "\" and thread_per_inch = " + perPitch : "select i_class from UN  where nominal_diameter_1 like \"" + nominalDiameter + "\" and thread_per_inch = " + perPitch;
                } else {
                    // Here both values go in without quotes, so the stored diameter text must
                    // itself form a valid SQL literal.
                    sql = isExternal ? "select e_class from UN  where nominal_diameter_2 = " + nominalDiameter + " and thread_per_inch = " + perPitch : "select i_class from UN  where nominal_diameter_2 = " + nominalDiameter + " and thread_per_inch = " + perPitch;
                }

                cursor = mDatabase.rawQuery(sql, null);
                String[] divisions = ThreadApplication.getColumnValues(cursor, "-");
                cursor.close();
                mDatabase.close();
                threadDatabase.close();
                // The list shows one class per row, so null is passed for the pitch and series
                // arrays.
                adapter = new UnifiedThreadAdapter(getActivity(), UnifiedThreadFactory.parseItems(divisions, null, null));
                listView.setAdapter(adapter);

                currentStep = 2;
                break;

            case 3:
                isFirstNominal = readFirstNominalPref();
                threadDatabase = new ThreadDatabase(activity);
                mDatabase = threadDatabase.getDatabase();
                // Adds the chosen class to the step 2 filter, matching i_class for internal
                // threads or e_class for external ones.
                if (isFirstNominal) {
                    if (!isExternal) {
                        sql = "select * from UN where nominal_diameter_1 like \"" + nominalDiameter + "\" and thread_per_inch = " + perPitch + " and i_class like \"" + classThread + "\"";
                    } else {
                        sql = "select * from UN where nominal_diameter_1 like \"" + nominalDiameter + "\" and thread_per_inch = " + perPitch + " and e_class like \"" + classThread + "\"";
                    }
                } else {
                    if (!isExternal) {
                        sql = "select * from UN where nominal_diameter_2  = " + nominalDiameter + " and thread_per_inch = " + perPitch + " and i_class like \"" + classThread + "\"";
                    } else {
                        sql = "select * from UN where nominal_diameter_2 = " + nominalDiameter + " and thread_per_inch = " + perPitch + " and e_class like \"" + classThread + "\"";
                    }
                }

                cursor = mDatabase.rawQuery(sql, null);
                // The sheet below reads fixed positions from this list, and only odd positions
                // from 3 upward. Those positions depend on the order getRowValues produces and on
                // the UN column layout. A change to either shifts every field.
                rows = ThreadApplication.getRowValues(cursor, "-");
                cursor.close();
                mDatabase.close();
                threadDatabase.close();
                // When no row matches, the sheet keeps its layout defaults.
                if (isExternal) {
                    if (rows.size() != 0) {
                        TextView topTextView = rootView.findViewById(R.id.tv_1);
                        TextView g1 = rootView.findViewById(R.id.tv_2);
                        TextView _15 = rootView.findViewById(R.id.tv_3);
                        TextView _20 = rootView.findViewById(R.id.tv_4);
                        TextView _25 = rootView.findViewById(R.id.tv_5);
                        TextView e_min = rootView.findViewById(R.id.tv_6);
                        TextView e_max = rootView.findViewById(R.id.tv_9);
                        TextView a_min = rootView.findViewById(R.id.tv_10);
                        TextView a_max = rootView.findViewById(R.id.tv_11);
                        TextView dw_max = rootView.findViewById(R.id.tv_12);
                        TextView r_max = rootView.findViewById(R.id.tv_15);
                        TextView k_min = rootView.findViewById(R.id.tv_16);
                        TextView k_max = rootView.findViewById(R.id.tv_17);
                        // Built from position 3 with spaces removed, then positions 7, 9 and 11.
                        // For example, values "a b", "c", "d" and "e" give "ab-c d - e".
                        topTextView.setText(rows.get(3).replace(" ", "") + "-" + rows.get(7) + " " + rows.get(9) + " - " + rows.get(11));
                        // Puts the string resource R.string.or between the trimmed position 3 and
                        // position 5. Position 5 is also kept raw as topValue, because ThreadView
                        // converts it itself.
                        g1.setText((rows.get(3)).replace(" ", "") + activity.getString(R.string.or) + rows.get(5));
                        topValue = rows.get(5);
                        _15.setText(rows.get(7));
                        _20.setText(rows.get(9));
                        _25.setText(rows.get(11));

                        // In inches the stored text is shown as it is. In millimetres each value
                        // goes through toMillimetres, so text that does not parse shows "-".
                        if (isInch) {
                            e_min.setText(rows.get(13));
                            e_max.setText(rows.get(15));
                            r_max.setText(rows.get(23));
                            a_min.setText(rows.get(17));
                            a_max.setText(rows.get(19));
                            dw_max.setText(rows.get(21));
                            // For external threads, the drawing's middle label uses position 21
                            // and its last label uses position 27. Both are stored in the unit
                            // currently chosen.
                            middleValue = rows.get(21);
                            k_min.setText(rows.get(25));
                            k_max.setText(rows.get(27));
                            lastValue = rows.get(27);
                        } else {
                            e_min.setText(toMillimetres(rows.get(13)));
                            e_max.setText(toMillimetres(rows.get(15)));
                            a_min.setText(toMillimetres(rows.get(17)));
                            a_max.setText(toMillimetres(rows.get(19)));
                            dw_max.setText(toMillimetres(rows.get(21)));
                            middleValue = toMillimetres(rows.get(21));
                            r_max.setText(toMillimetres(rows.get(23)));
                            k_min.setText(toMillimetres(rows.get(25)));
                            k_max.setText(toMillimetres(rows.get(27)));
                            lastValue = toMillimetres(rows.get(27));
                        }
                    }
                } else {
                    if (rows.size() != 0) {
                        TextView topTextView = rootView.findViewById(R.id.tv_1);
                        TextView g1 = rootView.findViewById(R.id.tv_2);
                        TextView _15 = rootView.findViewById(R.id.tv_3);
                        TextView _20 = rootView.findViewById(R.id.tv_4);
                        TextView _25 = rootView.findViewById(R.id.tv_5);
                        TextView h = rootView.findViewById(R.id.tv_6);
                        TextView h1_min = rootView.findViewById(R.id.tv_9);
                        TextView g_min = rootView.findViewById(R.id.tv_10);
                        TextView g_max = rootView.findViewById(R.id.tv_11);
                        TextView r_min = rootView.findViewById(R.id.tv_12);
                        TextView h2_max = rootView.findViewById(R.id.tv_15);
                        // Internal threads use position 29 for the class, where external threads
                        // use position 11, and read their dimensions from positions 31 to 41.
                        topTextView.setText(rows.get(3).replace(" ", "") + "-" + rows.get(7) + " " + rows.get(9) + " - " + rows.get(29));
                        g1.setText((rows.get(3)).replace(" ", "") + activity.getString(R.string.or) + rows.get(5));
                        topValue = rows.get(5);
                        _15.setText(rows.get(7));
                        _20.setText(rows.get(9));
                        _25.setText(rows.get(29));
                        // For internal threads, position 35 feeds the middle drawing label and
                        // position 31 the last one, in the chosen unit.
                        if (isInch) {
                            h.setText(rows.get(31));
                            lastValue = rows.get(31);
                            h1_min.setText(rows.get(33));
                            g_min.setText(rows.get(35));
                            middleValue = rows.get(35);
                            g_max.setText(rows.get(37));
                            r_min.setText(rows.get(39));
                            h2_max.setText(rows.get(41));
                        } else {
                            h.setText(toMillimetres(rows.get(31)));
                            lastValue = toMillimetres(rows.get(31));
                            h1_min.setText(toMillimetres(rows.get(33)));
                            g_min.setText(toMillimetres(rows.get(35)));
                            middleValue = toMillimetres(rows.get(35));
                            g_max.setText(toMillimetres(rows.get(37)));
                            r_min.setText(toMillimetres(rows.get(39)));
                            h2_max.setText(toMillimetres(rows.get(41)));
                        }
                    }
                }
                break;
                default:
                    break;
        }
        return rootView;
    }

    /**
     * Reports the first diameter column when the key has never been written.
     */
    private boolean readFirstNominalPref() {
        SharedPreferences preferences = activity.getSharedPreferences("Saved settings", Context.MODE_PRIVATE);
        return preferences.contains("UN Thread/Is first nominal diameter") ? preferences.getBoolean("UN Thread/Is first nominal diameter", true) : true;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // The FragmentActivity cast comes first, so a host of another type fails here before the
        // listener check.
        this.activity = (FragmentActivity) activity;
        try {
            // Rethrows with a message naming the required interface, because onItemClick and
            // onOptionsItemSelected both call this listener.
            listener = (OnTypeSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnTypeSelectedListener");
        }
    }

    /**
     * These keys must match those read in onCreateView. currentStep and threadType are not saved
     * here, because they come from the fragment arguments.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("perPitch", perPitch);
        outState.putString("nomDiam", nominalDiameter);
        outState.putString("seriesDesignation", seriesDesignation);
        outState.putString("classThread", classThread);
        outState.putBoolean("isExternal", isExternal);
        outState.putBoolean("isInch", isInch);
        outState.putBoolean("isVisible", isVisible);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Each step reveals only its own items, because this method only calls setVisible(true).
        // Step 1 gets the diameter-column toggle, step 2 the bolt or nut toggle, and step 3 the
        // drawing and unit toggles.
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.un_menu, menu);
        this.menu = menu;
        int icon;
        String string;

        switch (currentStep) {
            case 1:
                menu.findItem(R.id.how_show_diameter).setVisible(true);
                break;
            case 2:
                menu.findItem(R.id.external_or_internal).setVisible(true);
                // The icon shows the current side: a bolt for external and nuts for internal.
                icon = isExternal ? R.mipmap._bolt : R.mipmap._nuts;
                menu.findItem(R.id.external_or_internal).setIcon(icon);
                break;
            case 3:
                menu.findItem(R.id.visible_or_invisible).setVisible(true);
                icon = isVisible ? R.mipmap._visible : R.mipmap._invisible;
                this.menu.findItem(R.id.visible_or_invisible).setIcon(icon);
                if (isVisible) {
                    if (customView != null) {
                        customView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (customView != null) {
                        customView.setVisibility(View.GONE);
                    }
                }

                // The title names the unit currently shown.
                string = isInch ? activity.getString(R.string.inch) : activity.getString(R.string.mm);
                menu.findItem(R.id.inch_or_mm).setVisible(true).setTitle(string);
                break;
        }
    }

    /**
     * The unit, side and diameter toggles flip their flag and then call back with currentStep, so
     * the host rebuilds the current step with the new value. The visibility toggle only shows or
     * hides customView in place and returns early. Unknown items return true without a callback.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int itemId = item.getItemId();
        int icon;
        if (itemId == R.id.inch_or_mm) {
            // The title is chosen from the old value before the flip, so it names the new unit.
            // For example, when isInch is true, the title becomes mm and then isInch becomes
            // false.
            String string = !isInch ? activity.getString(R.string.inch) : activity.getString(R.string.mm);
            isInch = !isInch;
            menu.findItem(R.id.inch_or_mm).setTitle(string);
        } else if (itemId == R.id.external_or_internal) {
            // The icon is picked from the old value, so after the flip it matches the new side, as
            // onCreateOptionsMenu does.
            icon = isExternal ? R.mipmap._nuts : R.mipmap._bolt;
            menu.findItem(R.id.external_or_internal).setIcon(icon);

            isExternal = !isExternal;
        } else if (itemId == R.id.visible_or_invisible) {
            icon = isVisible ? R.mipmap._invisible : R.mipmap._visible;
            isVisible = !isVisible;
            menu.findItem(R.id.visible_or_invisible).setIcon(icon);
            if (isVisible) {
                if (customView != null) {
                    customView.setVisibility(View.VISIBLE);
                }
            } else {
                if (customView != null) {
                    customView.setVisibility(View.GONE);
                }
            }
            return true;
        } else if (itemId == R.id.how_show_diameter) {
            // Saved to preferences so that the rebuilt step 1 and the later steps read the new
            // column through readFirstNominalPref.
            isFirstNominal = !isFirstNominal;
            boolean defaultValue = isFirstNominal;
            SharedPreferences.Editor editor = activity.getSharedPreferences("Saved settings", Context.MODE_PRIVATE).edit();
            editor.putBoolean("UN Thread/Is first nominal diameter", defaultValue);
            editor.apply();
        } else {
            return true;
        }

        listener.onTypeSelected(currentStep);
        return true;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Turns on the options menu so that onCreateOptionsMenu runs for this fragment.
        setHasOptionsMenu(true);
    }

    // Draws the thread drawing scaled to the view with rotated diameter labels on top.
    public static class ThreadView extends View {

        /**
         * onDraw sets scale, offsetX and offsetY, and drawRotatedText uses them to place labels on
         * the scaled drawing.
         */
        float scale;
        float density = getResources().getDisplayMetrics().density;
        float offsetX;
        float offsetY;
        private Matrix matrix = new Matrix();
        private Paint paint = new Paint();
        private Bitmap bitmap;
        Bitmap scaledBitmap;

        public ThreadView(final Context context, final AttributeSet attrs) {
            super(context, attrs);

            // The bolt or nut picture is chosen once from isExternal when the view is built.
            bitmap = BitmapFactory.decodeResource(getResources(), isExternal ? R.drawable.bolt_un : R.drawable.nuts_un);
        }

        /**
         * Maps a point in the unscaled drawing to view coordinates as offset plus coordinate times
         * scale times density. For example, offsetX 10, x 966, scale 0.5 and density 2 give 976.
         * It then rotates the canvas by -90 degrees around that point so the text runs upward.
         * save and restore keep the rotation to this one label.
         */
        private void drawRotatedText(final Canvas canvas, final String string, final float x, final float y, final Paint.Align align) {
            float _x = offsetX + x * scale * density;
            float _y = offsetY + y * scale * density;
            canvas.save();
            canvas.rotate(-90, _x, _y);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(align);
            paint.setColor(Color.BLACK);
            paint.setTextSize(25 * density);
            canvas.drawText(string, _x, _y, paint);
            canvas.restore();
        }

        private void drawLabel(final Canvas canvas, final String string, final float x, final float y, final Paint.Align align) {
            drawRotatedText(canvas, string, x, y, align);
        }

        @Override
        protected void onDraw(final Canvas canvas) {
            canvas.drawColor(getResources().getColor(R.color.background));
            Bitmap bitmap = this.bitmap;
            float width = getWidth();
            float height = getHeight();
            float bWidth = bitmap.getWidth();
            float bHeight = bitmap.getHeight();
            float scaleX = width / bWidth;
            float scaleY = height / bHeight;
            scale = scaleX <= scaleY ? scaleX : scaleY;
            matrix.reset();
            matrix.postScale(scale, scale);
            scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // The offsets must be stored before the labels are drawn, because drawRotatedText adds
            // them to every label position.
            offsetX = width / 2 - bWidth * scale / 2;
            offsetY = (height - bHeight * scale) / 2;
            canvas.drawBitmap(scaledBitmap, width / 2 - bWidth * scale / 2, (height - bHeight * scale) / 2, null);
            // The scaled copy is rebuilt on each draw and recycled only after drawBitmap has used
            // it; at scale 1 createBitmap returns the drawing itself, which is kept.
            if (scaledBitmap != bitmap) {
                scaledBitmap.recycle();
            }
            // Only the top value is converted here, because step 3 already stored the middle and
            // last values in the chosen unit.
            String top = isInch ? topValue : UnitFormat.toMillimeters(topValue);

            // Label positions are given in the drawing's unscaled pixel coordinates
            if (isExternal) {
                drawLabel(canvas, "ø " + top, 966, 222, Paint.Align.RIGHT);
                drawLabel(canvas, "ø " + middleValue, 856, 275, Paint.Align.RIGHT);
                drawLabel(canvas, "ø " + lastValue, 736, 341, Paint.Align.RIGHT);
            } else {
                drawLabel(canvas, "ø " + top, 968, 221, Paint.Align.RIGHT);
                drawLabel(canvas, "ø " + middleValue, 860, 268, Paint.Align.RIGHT);
                drawLabel(canvas, "ø " + lastValue, 737, 326, Paint.Align.RIGHT);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
        // Step 1 removes the double quotes from the row's tv_1 text and splits it on " - ". Two
        // parts give the diameter and the pitch. With more parts, the first two are joined back
        // into the diameter and the third is the pitch, so "a - b - c" gives the diameter "a - b"
        // and the pitch "c". The series comes from tv_2.
        switch (currentStep) {
            case 1:
                String str = ((String) ((TextView) view.findViewById(R.id.tv_1)).getText()).replace("\"", "");
                seriesDesignation = (String) ((TextView) view.findViewById(R.id.tv_2)).getText();
                String str1;
                String[] split = str.split(" - ");
                if (split.length == 2) {
                    nominalDiameter = split[0];
                    perPitch = split[1];
                } else {
                    nominalDiameter = split[0] + " - " + split[1];
                    perPitch = split[2];
                }
                listener.onTypeSelected(2);
                break;
            case 2:
                // Step 2 keeps the text after the last " - " as the class, or the whole text when
                // it has no separator.
                str1 = ((String) ((TextView) view.findViewById(R.id.tv_1)).getText()).replace("\"", "");
                split = str1.split(" - ");
                classThread = split[split.length - 1];
                // Step 3 shows no list, so clicks are handled only for steps 1 and 2.
                listener.onTypeSelected(3);
                break;
        }
    }

    /**
     * Receives the step to show: 2 or 3 after a list pick, or the current step after a menu toggle
     * that needs the screen rebuilt.
     */
    public interface OnTypeSelectedListener {
        void onTypeSelected(int position);
    }
}
