/*
 * Reads one named column from every row of a cursor into an array. For doubles, zero values are
 * dropped; for strings, nulls become "-". getDoubleColumn collects boxed values in a list and
 * passes the resulting Double[] to unboxDoubles, which rejects an empty array.
 */
package app.dev.mobile.thread.database;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public final class CursorUtils {

    /**
     * Starts at the first row whatever the cursor's position was, and leaves the cursor past the
     * last row. For example, values 0, 2.5, 0, 4 give {2.5, 4}. If every value is zero or there
     * are no rows, the empty list reaches unboxDoubles and it throws.
     */
    public static double[] getDoubleColumn(Cursor column, String value){
        List list = new ArrayList();

        if (column.moveToFirst()){

            do {
                if (column.getDouble(column.getColumnIndex(value)) != 0){
                    list.add(column.getDouble(column.getColumnIndex(value)));
                }
            }while (column.moveToNext());
        }
        Double[] doubles = (Double[]) list.toArray(new Double[list.size()]);
        double[] doubles_primary = unboxDoubles(doubles);

        return doubles_primary;
    }

    /**
     * A null array returns null, and an empty array throws NullPointerException. Otherwise each
     * element is unboxed into a new array of the same length, and a null element would throw while
     * unboxing.
     */
    public static double[] unboxDoubles(Double[] arrayDouble){

        if (arrayDouble == null) {
            return  null;
        }
        // Сложившаяся конвенция: null -> null
        else if (arrayDouble.length == 0) {
            throw new NullPointerException("arrayDouble.length == 0");
        }
        double[] arrayPrimitive = new double[arrayDouble.length];

        for (int i = 0; i < arrayDouble.length; i++)
            arrayPrimitive[i] = arrayDouble[i];

        return arrayPrimitive;
    }

    public static String[] getStringColumn(Cursor column, String value){
        String[] sss = new String[column.getCount()];
        // The counter starts at -1 and is incremented before each write, so the first row lands at
        // index 0. The array is sized by getCount, so every slot is filled, and an empty cursor
        // yields a zero-length array.
        int counter = -1;
        if (column.moveToFirst()){
            do {
                counter++;

                if (column.getString(column.getColumnIndex(value)) != null){
                    sss[counter] = column.getString(column.getColumnIndex(value));
                }
                else {
                    sss[counter] = "-";
                }

            }while (column.moveToNext());
        }

        return sss;
    }
}
