/*
 * Turns the row at a cursor's current position into a Game object, reading every column by its
 * DbSchema name. The caller moves the cursor and calls getGame once per row, so the query's
 * projection must include each column read here. The owning site id is not placed in Game;
 * getCmaWebSiteId reads it from the same row.
 */
package ca.solvavan.android.cmaandroid.database;

import android.database.Cursor;
import android.database.CursorWrapper;

import ca.solvavan.android.cmaandroid.Game;

/**
 * Class that takes a Cursor for our Game Table and provides a
 * getGame method that returns an instance of Game with
 * the current row from the query.
 */

public class GameCursorWrapper extends CursorWrapper {

    /**
     * CursorWrapper passes every call to the wrapped cursor, including close.
     */
    public GameCursorWrapper(Cursor cursor) { super(cursor); }

    public Game getGame(){

        // getLong returns a primitive, so this boxed id is never null.
        Long id = getLong(getColumnIndex(DbSchema.GameTable.Cols.ID));
        String gameId = getString(getColumnIndex(DbSchema.GameTable.Cols.GAME_ID));
        String title = getString(getColumnIndex(DbSchema.GameTable.Cols.TITLE));
        String user = getString(getColumnIndex(DbSchema.GameTable.Cols.USER));
        String platform = getString(getColumnIndex(DbSchema.GameTable.Cols.PLATFORM));
        String format = getString(getColumnIndex(DbSchema.GameTable.Cols.FORMAT));
        // Sizes are read as long; INTEGER columns can hold 64-bit values, and getInt would
        // overflow a value such as 3000000000.
        long gameSize = getLong(getColumnIndex(DbSchema.GameTable.Cols.GAME_SIZE));
        long dlcSize = getLong(getColumnIndex(DbSchema.GameTable.Cols.DLC_SIZE));
        long patchSize = getLong(getColumnIndex(DbSchema.GameTable.Cols.PATCH_SIZE));
        long saveDataSize = getLong(getColumnIndex(DbSchema.GameTable.Cols.SAVEDATA_SIZE));
        // The total is taken from its stored column, not summed from the four sizes above.
        long totalSize = getLong(getColumnIndex(DbSchema.GameTable.Cols.TOTAL_SIZE));
        String imgUrl = getString(getColumnIndex(DbSchema.GameTable.Cols.IMG_URL));

        Game game = new Game();
        game.setId(id);
        game.setGameId(gameId);
        game.setTitle(title);
        game.setUser(user);
        game.setPlatform(platform);
        game.setFormat(format);
        game.setGameSize(gameSize);
        game.setDlcSize(dlcSize);
        game.setPatchSize(patchSize);
        game.setSaveDataSize(saveDataSize);
        game.setTotalSize(totalSize);
        game.setImgUrl(imgUrl);

        return game;
    }

    /**
     * Reads the foreign key from the current row, so that column must be in the projection too.
     */
    public Long getCmaWebSiteId() { return getLong(getColumnIndex(DbSchema.GameTable.Cols.CMAWEBSITE_ID)); }
}
