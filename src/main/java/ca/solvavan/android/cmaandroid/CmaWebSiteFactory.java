/*
 * Reads and writes site rows in the "CmaWebSite" SQLite table, opened through DbHelper. Both
 * readers go through queryCmaWebSites, whose CmaWebSiteCursorWrapper turns rows into CmaWebSite
 * objects. saveCmaWebSite chooses update or insert by whether the object has an id, and
 * deleteCmaWebSite clears that id, so the id tracks whether the object has a stored row.
 */
package ca.solvavan.android.cmaandroid;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ca.solvavan.android.cmaandroid.database.CmaWebSiteCursorWrapper;
import ca.solvavan.android.cmaandroid.database.DbHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide access to stored sites; every call reuses the application context of the first
 * Context passed to get.
 */
public class CmaWebSiteFactory {
    private static CmaWebSiteFactory sFactory;
    private Context mContext;

    public static CmaWebSiteFactory get(Context context) {
        if(sFactory == null) {
            sFactory = new CmaWebSiteFactory(context);
        }

        return sFactory;
    }

    private CmaWebSiteFactory(Context context) {
        mContext = context.getApplicationContext();
    }

    private SQLiteDatabase getDatabase() {
        return DbHelper.get(mContext).getWritableDatabase();
    }

    public List<CmaWebSite> getCmaWebSites() {
        List<CmaWebSite> sites = new ArrayList<>();

        CmaWebSiteCursorWrapper cursor = queryCmaWebSites(null, null);
        try {
            // On an empty result isAfterLast is already true, so the loop adds nothing and an
            // empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                sites.add(cursor.getCmaWebSite());
                cursor.moveToNext();
            }
        } finally {
            // The cursor is closed even when reading a row throws.
            cursor.close();
        }

        return sites;
    }

    /**
     * Returns null for a null id and for an id with no matching row; otherwise it returns the
     * first row found.
     */
    public CmaWebSite getCmaWebSite(Long cmaWebSiteId) {
        CmaWebSite site = null;
        if(cmaWebSiteId != null) {
            CmaWebSiteCursorWrapper cursorWrapper = queryCmaWebSites(
                    "_id = ?",
                    new String[] { cmaWebSiteId.toString() });

            try {
                if(cursorWrapper.getCount() != 0) {
                    cursorWrapper.moveToFirst();
                    site = cursorWrapper.getCmaWebSite();
                }
            } finally {
                cursorWrapper.close();
            }
        }
        return site;
    }

    public void saveCmaWebSite(CmaWebSite cmaWebSite) {
        ContentValues cv = getContentValues(cmaWebSite);
        if(cmaWebSite.getId() != null) {
            getDatabase()
                    .update("CmaWebSite", cv,
                    "_id = ?",
                    new String[] { cmaWebSite.getId().toString() });
        } else {
            // The new row id goes onto the passed object, so later saves of the same object become
            // updates.
            Long id = getDatabase()
                    .insert("CmaWebSite", null, cv);
            cmaWebSite.setId(id);
        }
    }

    public void deleteCmaWebSite(CmaWebSite cmaWebSite) {
        if(cmaWebSite.getId() != null) {
            getDatabase()
                    .delete("CmaWebSite",
                            "_id = ?",
                            new String[] { cmaWebSite.getId().toString() });
            // The id is cleared, so saving the same object again inserts a new row.
            cmaWebSite.setId(null);
        }
    }

    /**
     * Maps each field to a column by name; a null port or directory is stored as SQL NULL. The id
     * is not included, so updates never change it.
     */
    private static ContentValues getContentValues(CmaWebSite cmaWebSite) {
        ContentValues cv = new ContentValues();
        cv.put("scheme", cmaWebSite.getScheme());
        cv.put("hostname", cmaWebSite.getHostname());
        cv.put("directory", cmaWebSite.getDirectory());
        cv.put("port", cmaWebSite.getPort());
        return cv;
    }

    private CmaWebSiteCursorWrapper queryCmaWebSites(
            String whereClause, String[] whereArgs) {
        Cursor cursor = getDatabase().query(
                "CmaWebSite",
                null, // columns - null selects all columns
                whereClause,
                whereArgs,
                null, // groupBy
                null, // having
                null // orderBy
        );

        return new CmaWebSiteCursorWrapper(cursor);
    }
}
