/*
 * Provides the app's read-only database by copying a prebuilt SQLite file out of the assets
 * instead of building a schema. ensureDatabase checks for the versioned file "UQnav-99.sqlite3".
 * If it is missing, the method copies the "UQnav.sqlite3" asset to that name, deletes every other
 * file in the databases directory, and opens the result read-only. The empty onCreate and
 * onUpgrade fit this scheme, since all tables arrive prebuilt.
 */
package au.edu.uq.uqnav;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper extends SQLiteOpenHelper
{
    private final Context context;
    private SQLiteDatabase database;
    private String databasePath;

    DatabaseHelper(Context context)
    {
        // The same number 99 sets both the file name ("UQnav-99.sqlite3") and the SQLiteOpenHelper
        // version.
        super(context, getDatabaseName(99), null, 99);
        this.context = context;
        // getDatabasePath("x") returns "<databases dir>/x". Cutting off the last character leaves
        // the directory with its trailing separator, so a file name can be appended directly.
        this.databasePath = context.getDatabasePath("x").toString();
        this.databasePath =
                databasePath.substring(0,
                                       databasePath.length() -
                                               1);
    }

    private static String getDatabaseName(int version)
    {
        // Versions below 31 use the plain name; from 31 on the name carries the version, for
        // example 99 gives "UQnav-99.sqlite3".
        return (version < 31) ? "UQnav.sqlite3" : "UQnav-" + version + ".sqlite3";
    }

    /**
     * Reports existence by trying a read-only open. Any SQLiteException, including one for a
     * missing file, counts as absent.
     */
    private boolean databaseExists()
    {
        boolean checkDB = false;
        try
        {
            SQLiteDatabase checkDatabase;
            checkDatabase = SQLiteDatabase.openDatabase(databasePath +
                                                                getDatabaseName(99),
                                                        null,
                                                        SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);

            checkDB = true;
            checkDatabase.close();
        }
        catch (SQLiteException e)
        {
        }
        return checkDB;
    }

    /**
     * Copies in 1 KB chunks until read returns -1 at the end of the asset.
     */
    private void copyDatabaseFromAssets() throws IOException
    {
        // Path to the just created empty db
        String outFileName = databasePath + getDatabaseName(99);
        // Open the bundled asset as the input stream and the empty db as the output stream; both
        // are closed however the copy ends
        try (InputStream assetsDB = context.getAssets().open("UQnav.sqlite3");
             OutputStream dbOut = new FileOutputStream(outFileName))
        {
            // transfer bytes from the inputfile to the outputfile
            byte[] buffer = new byte[1024];
            int length;
            while ((length = assetsDB.read(buffer)) > 0)
            {
                dbOut.write(buffer, 0, length);
            }
            dbOut.flush();
        }
    }

    public synchronized void ensureDatabase()
    {
        if (databaseExists())
        {
            openDatabase();
        }
        else
        {
            // creates empty database file ready for overwriting
            this.getReadableDatabase();
            // Releases the empty database so its file can be overwritten by the copy.
            this.close();

            // copy the bundled database and delete any old databases
            try
            {
                String newDatabaseName = getDatabaseName(99);
                this.copyDatabaseFromAssets();
                File dbFolder = new File(databasePath);
                // Deletes every file other than the new database, such as older versioned copies
                // and their side files.
                for (File f : dbFolder.listFiles())
                {
                    if (!newDatabaseName.equals(f.getName()))
                    {
                        f.delete();
                    }
                }
            }
            catch (IOException e)
            {
                // An Error is not an Exception, so it is not caught by the catch around
                // ensureDatabase in CampusDatabase.
                throw new Error("Error copying database");
            }
            openDatabase();
        }
    }

    /**
     * Opens into this class's own field, a connection separate from the one getReadableDatabase
     * returns.
     */
    public void openDatabase()
    {
        database =
                SQLiteDatabase.openDatabase(databasePath +
                                                    getDatabaseName(99),
                                            null,
                                            SQLiteDatabase.OPEN_READONLY);
    }

    /**
     * Closes this class's connection as well as the one managed by SQLiteOpenHelper.
     */
    @Override
    public synchronized void close()
    {
        if (database != null) database.close();
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase)
    {
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase,
                          int oldVersion,
                          int newVersion)
    {
    }
}
