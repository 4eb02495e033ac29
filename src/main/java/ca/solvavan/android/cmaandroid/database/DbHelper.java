/*
 * Keeps one shared SQLite helper for the whole process and creates the database file with two
 * tables: one row per CMA web site, and one row per game tied to a site. Callers get it through
 * get, which builds the instance on first use. SQLiteOpenHelper calls onConfigure on each open,
 * before onCreate runs on the first open, so foreign keys are on when the tables are made and
 * used. Table and column names come from DbSchema, the same constants the cursor wrappers read
 * back.
 */
package ca.solvavan.android.cmaandroid.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {

    private final static String DATABASE_NAME = "CMAAndroid.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file and calls onCreate for a
     * new file or onUpgrade when this value is higher.
     */
    private final static int VERSION = 1;
    /**
     * Null until the first call to get; after that every caller receives this same helper.
     */
    private static DbHelper sInstance = null;

    // get instance of DbHelper
    public static synchronized DbHelper get(Context context) {

        // The method is synchronized, so two threads arriving together cannot both see null and
        // build two helpers.
        if (sInstance == null) {
            // The application context is kept rather than the caller's, so the long-lived instance
            // does not hold on to an Activity.
            sInstance = new DbHelper(context.getApplicationContext());
        }

        return sInstance;
    }

    // private constructor
    private DbHelper(Context context) { super(context, DATABASE_NAME, null, VERSION); }

    // create the tables
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Scheme and hostname are required, while directory and port may be NULL, which is why the
        // site cursor wrapper checks port with isNull.
        db.execSQL("CREATE TABLE " + DbSchema.CmaWebSiteTable.NAME + " (" +
                DbSchema.CmaWebSiteTable.Cols.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                DbSchema.CmaWebSiteTable.Cols.SCHEME + " TEXT NOT NULL, " +
                DbSchema.CmaWebSiteTable.Cols.HOSTNAME + " TEXT NOT NULL, " +
                DbSchema.CmaWebSiteTable.Cols.DIRECTORY + " TEXT," +
                DbSchema.CmaWebSiteTable.Cols.PORT + " INTEGER" +
                ")");

        // Each game row must point at an existing site id, and deleting a site removes its games
        // through the cascade.
        db.execSQL("CREATE TABLE " + DbSchema.GameTable.NAME + " (" +
                DbSchema.GameTable.Cols.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                DbSchema.GameTable.Cols.CMAWEBSITE_ID + " INTEGER NOT NULL, " +
                DbSchema.GameTable.Cols.GAME_ID + " TEXT NOT NULL, " +
                DbSchema.GameTable.Cols.TITLE + " TEXT NOT NULL, " +
                DbSchema.GameTable.Cols.USER + " TEXT NOT NULL, " +
                DbSchema.GameTable.Cols.PLATFORM + " TEXT NOT NULL, " +
                DbSchema.GameTable.Cols.FORMAT + " TEXT NOT NULL, " +
                DbSchema.GameTable.Cols.GAME_SIZE + " INTEGER NOT NULL, " +
                DbSchema.GameTable.Cols.DLC_SIZE + " INTEGER NOT NULL, " +
                DbSchema.GameTable.Cols.PATCH_SIZE + " INTEGER NOT NULL, " +
                DbSchema.GameTable.Cols.SAVEDATA_SIZE + " INTEGER NOT NULL, " +
                DbSchema.GameTable.Cols.TOTAL_SIZE + " INTEGER NOT NULL, " +
                DbSchema.GameTable.Cols.IMG_URL + " TEXT NOT NULL, " +
                "FOREIGN KEY (" + DbSchema.GameTable.Cols.CMAWEBSITE_ID + ") " +
                "REFERENCES " + DbSchema.CmaWebSiteTable.NAME +
                "(" + DbSchema.CmaWebSiteTable.Cols.ID + ") ON DELETE CASCADE" +
                ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // enable foreign keys so that ON DELETE CASCADE takes effect
    @Override
    public void onConfigure(SQLiteDatabase db) {
        // SQLite leaves foreign keys off per connection unless enabled, so without this the
        // cascade and the reference check would not run.
        db.setForeignKeyConstraintsEnabled(true);
    }
}
