/*
 * Tests the database-side helpers without the UI. It covers UnitFormat's inch and millimetre
 * conversions and the CursorUtils and ThreadApplication readers, fed from in-memory MatrixCursors.
 * It checks the first-run copy of the bundled database by ThreadDatabase and ThreadDatabaseOpener,
 * and that ResourceIds.Id mirrors every value of R.id. The database tests count rows in isoNormal
 * or UN and delete them to show whether a later open copies the file again.
 */
package app.dev.mobile.thread.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;

import a.dev.mobile.thread.R;
import a.dev.mobile.thread.ResourceIds;
import app.dev.database.ThreadDatabaseOpener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelpersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a MatrixCursor with the given columns and one row per array, in order; passing no
     * rows gives an empty cursor.
     */
    private static MatrixCursor cursor(String[] columns, Object[]... rows) {
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] row : rows) {
            cursor.addRow(row);
        }
        return cursor;
    }

    /**
     * The application, but with assets that lack the database, so the first-run copy fails.
     */
    private final Context withoutAsset = new ContextWrapper(context) {
        @Override
        public AssetManager getAssets() {
            return Resources.getSystem().getAssets();
        }
    };

    /**
     * Returns a table's row count, and try-with-resources closes the cursor even if reading fails.
     */
    private static int count(SQLiteDatabase db, String table) {
        try (Cursor cursor = db.rawQuery("select count(*) from " + table, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    @Test
    public void unitFormatConvertsWithADotAndGivesADashForTextThatIsNoNumber() {
        // The comma in "0,5" is read as a decimal point: 0.5 × 25.4 = 12.7. Results keep at most
        // four decimals and drop trailing zeros, so 25.4 mm is "1" and 10 mm is 10 / 25.4 =
        // 0.39370…, shown "0.3937".
        assertEquals("12.7", UnitFormat.toMillimeters("0,5"));
        assertEquals("1", UnitFormat.toInches("25.4"));
        assertEquals("0.3937", UnitFormat.toInches("10"));
        assertEquals("3.1416", UnitFormat.format(3.14159));
        // Text that does not parse as a number, like "-" or "6H", comes back as "-".
        assertEquals("-", UnitFormat.toMillimeters("-"));
        assertEquals("-", UnitFormat.toInches("6H"));
    }

    @Test
    public void cursorUtilsSkipZerosAndThrowWhenNoValueIsLeft() {
        String[] columns = {"nomDiam", "name"};
        // MatrixCursor's getDouble reads the null row as 0.0, which is skipped, leaving {1.5, 3}.
        // A null string becomes "-".
        assertArrayEquals(new double[]{1.5, 3}, CursorUtils.getDoubleColumn(
                cursor(columns, new Object[]{1.5, "a"}, new Object[]{null, null}, new Object[]{3, "b"}), "nomDiam"), 0);
        assertArrayEquals(new String[]{"a", "-"}, CursorUtils.getStringColumn(
                cursor(columns, new Object[]{1.5, "a"}, new Object[]{2, null}), "name"));

        // An empty cursor and a cursor holding only 0 both end in NullPointerException, so callers
        // must supply at least one non-zero value.
        assertThrows(NullPointerException.class, () -> CursorUtils.getDoubleColumn(cursor(columns), "nomDiam"));
        assertThrows(NullPointerException.class,
                () -> CursorUtils.getDoubleColumn(cursor(columns, new Object[]{0, "a"}), "nomDiam"));
    }

    @Test
    public void columnValuesReadColumnZeroAndRowValuesPairEachNameWithItsValue() {
        String[] columns = {"e_class", "pitch_max"};
        Object[][] rows = {{"2A", 0.2164}, {null, 0.2175}};

        // getColumnValues reads column 0, "e_class", with null given as "-". getRowValues flattens
        // every row into name-value pairs, turning doubles into text.
        assertArrayEquals(new String[]{"2A", "-"}, ThreadApplication.getColumnValues(cursor(columns, rows), "-"));
        assertEquals(Arrays.asList("e_class", "2A", "pitch_max", "0.2164", "e_class", "-", "pitch_max", "0.2175"),
                ThreadApplication.getRowValues(cursor(columns, rows), "-"));
    }

    @Test
    public void threadDatabaseCopiesTheAssetWhereGetDatabasePathPointsAndKeepsItAfterwards() {
        ThreadDatabase first = new ThreadDatabase(context);
        // The copy goes to the path that Context.getDatabasePath gives for "ThreadDB.db".
        assertTrue(context.getDatabasePath("ThreadDB.db").exists());
        assertEquals(42, count(first.getDatabase(), "isoNormal"));
        first.getDatabase().execSQL("delete from isoNormal");
        first.close();

        // Rows deleted through the first helper stay deleted for the second, which shows the file
        // is not copied again once present.
        ThreadDatabase second = new ThreadDatabase(context);
        assertEquals(0, count(second.getDatabase(), "isoNormal"));
        second.close();
    }

    @Test
    public void aFailedCopyLeavesNoDatabaseThatCountsAsCopied() {
        // With no asset the constructor throws an Error. The next helper, with the real assets,
        // still finds all 42 rows, so the failed attempt left no file that blocks a new copy.
        assertThrows(Error.class, () -> new ThreadDatabase(withoutAsset));
        ThreadDatabase helper = new ThreadDatabase(context);
        assertEquals(42, count(helper.getDatabase(), "isoNormal"));
        helper.close();

        // Removes the helper's copy before the opener is tried.
        context.deleteDatabase("ThreadDB.db");
        assertThrows(RuntimeException.class, () -> new ThreadDatabaseOpener(withoutAsset).openDatabase());
        SQLiteDatabase opened = new ThreadDatabaseOpener(context).openDatabase();
        assertEquals(104, count(opened, "UN"));
        opened.close();
    }

    @Test
    public void openerCopiesTheAssetOnlyOnTheFirstRun() {
        // Runs the same check for the opener: the 104 UN rows deleted here are still gone when it
        // opens a second time.
        SQLiteDatabase first = new ThreadDatabaseOpener(context).openDatabase();
        assertEquals(104, count(first, "UN"));
        first.execSQL("delete from UN");
        first.close();

        SQLiteDatabase second = new ThreadDatabaseOpener(context).openDatabase();
        assertEquals(0, count(second, "UN"));
        second.close();
    }

    @Test
    public void resourceIdsHoldTheValuesOfTheAppsOwnIds() throws ReflectiveOperationException {
        // Requiring more than 40 fields guards against the reflection finding nothing. Each R.id
        // field must exist in ResourceIds.Id with the same int, and a missing name fails through
        // NoSuchFieldException.
        Field[] ids = R.id.class.getFields();
        assertTrue(ids.length > 40);
        for (Field id : ids) {
            assertEquals(id.getName(), id.getInt(null), ResourceIds.Id.class.getField(id.getName()).getInt(null));
        }
    }
}
