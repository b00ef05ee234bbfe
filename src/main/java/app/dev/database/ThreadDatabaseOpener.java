/*
 * Makes sure a SQLite database file named by DB_NAME exists in the app's database directory,
 * copying it from the bundled asset of the same name when it is absent. It then opens the file
 * read-write and returns it. The copy happens only when the file is missing, so later calls go
 * straight to opening it. Nothing here closes the returned database.
 */
package app.dev.database;

import app.ConfigKt;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kotlin.jvm.internal.Intrinsics;

public final class ThreadDatabaseOpener {
    /**
     * Used both as the name under getDatabasePath and as the asset path.
     */
    private static String DB_NAME = "ThreadDB.db";
    private final Context appContext;

    public ThreadDatabaseOpener(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.appContext = context;
    }

    public final SQLiteDatabase openDatabase() {
        File dbFile = this.appContext.getDatabasePath(DB_NAME);
        if (!dbFile.exists()) {
            // First run: copy the bundled database from the assets
            try {
                // Creating and closing an empty database first makes sure the databases directory
                // exists, so the FileOutputStream below can create the file; the copy then
                // overwrites its contents.
                SQLiteDatabase createDatabase = this.appContext.openOrCreateDatabase(DB_NAME, 0, null);
                if (createDatabase != null) {
                    createDatabase.close();
                }
                Intrinsics.checkExpressionValueIsNotNull(dbFile, "dbFile");
                AssetManager assets = this.appContext.getAssets();
                InputStream openSourceDb = assets.open(DB_NAME);
                OutputStream openDestinationDb = new FileOutputStream(dbFile);
                byte[] buffer = new byte[1024];
                // Copies 1024 bytes at a time. read returns -1 at the end of the stream, which
                // takes the else branch that flushes and closes both streams. The alwaysFalse
                // calls discard their result and change nothing.
                while (true) {
                    int length = openSourceDb.read(buffer);
                    if (length > 0) {
                        openDestinationDb.write(buffer, 0, length);
                        ConfigKt.alwaysFalse();
                    } else {
                        openDestinationDb.flush();
                        openDestinationDb.close();
                        openSourceDb.close();
                        ConfigKt.alwaysFalse();
                        break;
                    }
                }
            } catch (IOException ex) {
                // The partial file goes, so that the next call copies again. Any IOException during
                // the copy becomes an unchecked exception, so callers do not have to declare it.
                this.appContext.deleteDatabase(DB_NAME);
                throw new RuntimeException("Error creating source database", ex);
            }
        }
        Intrinsics.checkExpressionValueIsNotNull(dbFile, "dbFile");
        // Flag 0 is SQLiteDatabase.OPEN_READWRITE, so the file must be writable.
        SQLiteDatabase openDatabase = SQLiteDatabase.openDatabase(dbFile.getPath(), null, 0);
        Intrinsics.checkExpressionValueIsNotNull(openDatabase, "SQLiteDatabase.openDatab…eDatabase.OPEN_READWRITE)");
        return openDatabase;
    }
}
