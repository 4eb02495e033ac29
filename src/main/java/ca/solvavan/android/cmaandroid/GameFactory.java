/*
 * Reads and writes games in the SQLite Game table. List lookups run one query per configured site,
 * filter titles with LIKE and order rows by the chosen group columns and then the sort column;
 * each returned game gets its site attached. GameDownloader replaces a site's games by calling
 * deleteGames and then saveGames.
 */
package ca.solvavan.android.cmaandroid;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import ca.solvavan.android.cmaandroid.database.DbHelper;
import ca.solvavan.android.cmaandroid.database.GameCursorWrapper;

import java.util.ArrayList;
import java.util.List;

public class GameFactory {
    private static final String TAG = "GameFactory";
    private static GameFactory sFactory;
    private Context mContext;

    /**
     * Lazily created singleton that keeps the application context of the first context it is
     * given, so no activity is held.
     */
    public static GameFactory get(Context context){
        if (sFactory == null){
            sFactory = new GameFactory(context);
        }
        return sFactory;
    }

    private GameFactory(Context context){
        mContext = context.getApplicationContext();
    }

    /**
     * Each call asks DbHelper for the writable database instead of keeping one here.
     */
    private SQLiteDatabase getDatabase(){
        return DbHelper.get(mContext).getWritableDatabase();
    }

    public List<Game> getGames(){
        return getGames("");
    }

    public List<Game> getGames(String search){
        // Sort and group choices are read from the saved settings on each call.
        String orderBy = SettingsManager.get(mContext).getSortBy();
        List<String> groupBy = SettingsManager.get(mContext).getGroupBy();
        return getGames(search, orderBy, groupBy);
    }

    public List<Game> getGames(String search, String orderBy, List<String> groupBy){
        List<Game> games = new ArrayList<>();

        CmaWebSiteFactory cmaWebSiteFactory = CmaWebSiteFactory.get(mContext);
        List<CmaWebSite> sites = cmaWebSiteFactory.getCmaWebSites();
        for (CmaWebSite cmaWebSite : sites) {
            // Results are concatenated site by site, so the ordering applies within each site and
            // the order of the site list decides the rest.
            games.addAll(getGames(cmaWebSite, search, orderBy, groupBy));
        }

        return games;
    }

    private List<Game> getGames(CmaWebSite cmaWebSite, String search, String orderBy, List<String> groupBy){
        List<Game> games = new ArrayList<>();
        // Group columns come first so that rows of one group stay together. For example, groups
        // [platform, user] with sort title give "platform, user, title".
        List<String> orderByCols = new ArrayList<>(groupBy);
        orderByCols.add(orderBy);
        String queryOrderBy = TextUtils.join(", ", orderByCols);
        Log.i(TAG, "Order by: " + queryOrderBy);

        // A null search is treated like an empty one, and the % on both sides matches the text
        // anywhere in the title, so an empty search gives %%, which matches every non-null title.
        if (search == null) { search = ""; }
            search = "%" + search + "%";

        GameCursorWrapper cursor = queryGames(
                 "cmaweb_site_id = ? AND title LIKE ?",
                 new String[] {cmaWebSite.getId().toString(), search},
                 queryOrderBy);

        try {
            // On an empty cursor, moveToFirst leaves it after the last row, so the loop adds
            // nothing.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()){
                Game game = cursor.getGame();
                game.setCmaWebSite(cmaWebSite);
                games.add(game);
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }

        return games;
    }

    /**
     * Returns null when no row has this id. The id must not be null, since toString is called on
     * it; the cursor is closed here either way.
     */
    public Game getGame(Long gameId){
        Game game = null;

        GameCursorWrapper cursorWrapper = queryGames(
                "_id = ?",
                new String[] {gameId.toString()},
                null);

        try {
            if (cursorWrapper.getCount() == 0) return game;
            cursorWrapper.moveToFirst();
            game = cursorWrapper.getGame();
            CmaWebSiteFactory cmaWebSiteFactory = CmaWebSiteFactory.get(mContext);
            // The site comes from the row's cmaweb_site_id, unlike the list queries, which already
            // know their site.
            CmaWebSite cmaWebSite = cmaWebSiteFactory.getCmaWebSite(cursorWrapper.getCmaWebSiteId());
            game.setCmaWebSite(cmaWebSite);
        }finally {
            cursorWrapper.close();
        }

        return game;
    }


    /**
     * All inserts share one transaction, so if any insert throws, endTransaction runs without
     * setTransactionSuccessful and rolls the batch back. Games that already have an id are
     * skipped, and new ones take the row id that insert returns.
     */
    public void saveGames(List<Game> games){
        SQLiteDatabase db = getDatabase();
        try {
            db.beginTransaction();
            for (Game game : games) {
                if (game.getId() == null) {
                    ContentValues cv = getContentValues(game);
                    Long id = db.insert("Game", null, cv);
                    game.setId(id);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void deleteGames(CmaWebSite cmaWebSite){
        if (cmaWebSite.getId() != null) {
            getDatabase().delete("Game", "cmaweb_site_id = ?", new String[] {cmaWebSite.getId().toString()});
        }
    }

    private static ContentValues getContentValues(Game game){
        // Each stored row needs its site's id, so callers attach the site before saving, as
        // downloadGames does.
        assert(game.getCmaWebSite() != null);
        assert(game.getCmaWebSite().getId() != null);

        ContentValues cv = new ContentValues();
        cv.put("_id", game.getId());
        cv.put("cmaweb_site_id", game.getCmaWebSite().getId());
        cv.put("game_id", game.getGameId());
        cv.put("title", game.getTitle());
        cv.put("user", game.getUser());
        cv.put("platform", game.getPlatform());
        cv.put("format", game.getFormat());
        cv.put("game_size", game.getGameSize());
        cv.put("dlc_size", game.getDlcSize());
        cv.put("patch_size", game.getPatchSize());
        cv.put("savedata_size", game.getSaveDataSize());
        cv.put("total_size", game.getTotalSize());
        cv.put("img_url", game.getImgUrl());
        return cv;
    }

    /**
     * Passing null columns selects all of them; the wrapper owns the cursor and callers must close
     * it.
     */
    private GameCursorWrapper queryGames(String whereClause, String[] whereArgs, String orderBy){
        Cursor cursor = getDatabase().query(
                "Game",
                null,
                whereClause,
                whereArgs,
                null, //groupby
                null, //having
                orderBy
        );

        return new GameCursorWrapper(cursor);
    }
}
