/*
 * Defines each table and column name once, shared by the CREATE TABLE statements in DbHelper and
 * the name lookups in the cursor wrappers. Each table is a nested class holding its NAME and a
 * Cols class of column names.
 */
package ca.solvavan.android.cmaandroid.database;

import java.util.Arrays;
import java.util.List;

public class DbSchema {

    public static final class CmaWebSiteTable {

        public static final String NAME = "CmaWebSite";

        public static final class Cols {

            /**
             * Android's CursorAdapter expects a column named _id, so both tables use that name for
             * their key.
             */
            public static final String ID = "_id";
            public static final String SCHEME = "scheme";
            public static final String HOSTNAME = "hostname";
            public static final String DIRECTORY = "directory";
            public static final String PORT = "port";
        }
    }

    public static final class GameTable {

        public static final String NAME = "Game";

        public static final class Cols {

            public static final String ID = "_id";
            /**
             * Holds the _id of the owning CmaWebSite row; DbHelper makes it a foreign key with
             * cascading delete.
             */
            public static final String CMAWEBSITE_ID = "cmaweb_site_id";
            public static final String GAME_ID = "game_id";
            public static final String TITLE = "title";
            public static final String USER = "user";
            public static final String PLATFORM = "platform";
            public static final String FORMAT = "format";
            public static final String GAME_SIZE = "game_size";
            public static final String DLC_SIZE = "dlc_size";
            public static final String PATCH_SIZE = "patch_size";
            public static final String SAVEDATA_SIZE = "savedata_size";
            public static final String TOTAL_SIZE = "total_size";
            public static final String IMG_URL = "img_url";

            /**
             * Lists all 13 game columns for use as a query projection; a new column has to be
             * added here as well as above.
             */
            public static final String[] allCols = {

                    ID, CMAWEBSITE_ID, GAME_ID, TITLE, USER, PLATFORM, FORMAT, GAME_SIZE,
                    DLC_SIZE, PATCH_SIZE, SAVEDATA_SIZE, TOTAL_SIZE, IMG_URL
            };

            /**
             * Arrays.asList gives a fixed-size view backed by allCols: add and remove throw
             * UnsupportedOperationException, and set writes through to the array.
             */
            public static List<String> allColsList() { return Arrays.asList(allCols); }
        }
    }
}
