package ca.solvavan.android.cmaandroid.database;

import android.database.Cursor;
import android.database.CursorWrapper;

import ca.solvavan.android.cmaandroid.CmaWebSite;

/**
 * Class that takes a Cursor for our CmaWebSite Table and provides a
 * getCmaWebSite method that returns an instance of CmaWebSite with
 * the current row from the query.
 */

public class CmaWebSiteCursorWrapper extends CursorWrapper {

    public CmaWebSiteCursorWrapper(Cursor cursor) { super(cursor); }

    /**
     * Reads only the row the cursor is positioned on; the caller must move the cursor to a valid
     * row first.
     */
    public CmaWebSite getCmaWebSite() {

        // getColumnIndex returns -1 when the cursor lacks a column, so the query must project
        // every column read here, including _id.
        Long id = getLong(getColumnIndex(DbSchema.CmaWebSiteTable.Cols.ID));
        String scheme = getString(getColumnIndex(DbSchema.CmaWebSiteTable.Cols.SCHEME));
        String hostname = getString(getColumnIndex(DbSchema.CmaWebSiteTable.Cols.HOSTNAME));
        String directory = getString(getColumnIndex(DbSchema.CmaWebSiteTable.Cols.DIRECTORY));
        Integer port = null;

        // Port is the one nullable integer column; checking isNull first keeps a missing port as
        // null rather than letting getInt turn it into 0.
        if(!isNull(getColumnIndex(DbSchema.CmaWebSiteTable.Cols.PORT))) {
            port = getInt(getColumnIndex(DbSchema.CmaWebSiteTable.Cols.PORT));
        }

        CmaWebSite cmaWebSite = new CmaWebSite();
        cmaWebSite.setId(id);
        cmaWebSite.setScheme(scheme);
        cmaWebSite.setHostname(hostname);
        cmaWebSite.setDirectory(directory);
        cmaWebSite.setPort(port);

        return cmaWebSite;
    }
}
