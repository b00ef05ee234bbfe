package app.dev.mobile.thread.database;

import app.ConfigKt;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ThreadDatabase extends SQLiteOpenHelper {
    private SQLiteDatabase database;
    private final Context context;
    private final String databasePath;

    public ThreadDatabase(Context context) {
        // File name "ThreadDB.db" at version 1. onCreate and onUpgrade are empty, so all tables
        // come only from the copied asset file.
        super(context, "ThreadDB.db", null, 1);

        this.context = context;
        this.databasePath = context.getDatabasePath("ThreadDB.db").getParent() + "/";
        // The database is opened, and copied first if needed, while the object is being built, so
        // the constructor itself can throw the Error from the copy.
        getDatabase();
    }
    @Override
    public final void onCreate(SQLiteDatabase db) {
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // Copies the bundled database from assets unless it is already present
    private void copyDatabaseFromAssets() {
        if (!databaseExists()) {
            // Creates the database file and its directory before the FileOutputStream writes over
            // it. Without it, a missing directory makes the copy fail with an IOException. The
            // helper's connection is closed at once, so none is open while the file is replaced.
            getReadableDatabase().close();
            try (InputStream input = context.getAssets().open("ThreadDB.db");
                 OutputStream myOutput = new FileOutputStream(databasePath + "ThreadDB.db")) {

                byte[] buffer = new byte[1024];
                // Stops when read returns 0 or -1, and writes only the bytes actually read in each
                // pass.
                for (int length; (length = input.read(buffer)) > 0;
                     myOutput.write(buffer, 0, length)) {
                }
                myOutput.flush();
                myOutput.close();
                input.close();
            } catch (IOException e) {
                    ConfigKt.trace();
                // The partial file goes, so that the next start copies again. Turns the
                // IOException into an Error, which handlers that catch only Exception will not
                // stop.
                context.deleteDatabase("ThreadDB.db");
                throw new Error("Error copying myDB!");
            }
        } else {
            ConfigKt.trace();
        }
    }

    /**
     * Any SQLException while opening counts as "missing", so a file that cannot be opened is
     * replaced by the asset copy.
     */
    private boolean databaseExists() {
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(databasePath + "ThreadDB.db", null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLException e) {
            ConfigKt.trace();
        }
        if (db != null) {
            db.close();
        }
        return db != null;
    }

    public final SQLiteDatabase getDatabase() {
        String myPath = databasePath + "ThreadDB.db";

        // Opened only on the first call. Later calls return the same read-write handle.
        if (database == null) {
            copyDatabaseFromAssets();
            database = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
        }
        return database;
    }

    @Override
    public final synchronized void close() {
        // This handle is separate from the helper's own connection, so both are closed.
        if (database != null) {
            database.close();
        }
        super.close();
    }
}
