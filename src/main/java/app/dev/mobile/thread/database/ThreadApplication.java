/*
 * Turns cursor rows into strings, putting a caller-given default in place of nulls. It also keeps
 * the application context in a static field once the app is created.
 */
package app.dev.mobile.thread.database;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public final class ThreadApplication extends Application {

    private static Context appContext;

    /**
     * Reads only column 0, giving one entry per row in row order. For example, rows "a", null, "b"
     * with default "-" give {"a", "-", "b"}.
     */
    public static String[] getColumnValues(Cursor cursor, String defaultValue) {
        final String[] values = new String[cursor.getCount()];
        int i = -1;
        if (cursor.moveToFirst()) {
            do {
                i++;

                if (cursor.getString(0) != null) {
                    values[i] = cursor.getString(0);
                } else {
                    values[i] = (defaultValue);
                }
            } while (cursor.moveToNext());
        }

        return values;
    }

    /**
     * Builds one flat list that alternates column name and value for every column of every row, so
     * names repeat for each row. For example, 2 rows of 3 columns give 12 entries.
     */
    public static ArrayList<String> getRowValues(Cursor cursor, String defaultValue) {
        final ArrayList<String> values = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                for (int i = 0; i < cursor.getColumnCount(); i++) {

                    values.add(cursor.getColumnName(i));

                    if (cursor.getString(i) != null) {
                        values.add(cursor.getString(i));
                    } else {
                        values.add(defaultValue);
                    }
                }
            } while (cursor.moveToNext());
        }

        return values;
    }


    @Override
    public final void onCreate() {
        super.onCreate();
        // This field is null until the application object's onCreate has run.
        appContext = getApplicationContext();
    }
}
