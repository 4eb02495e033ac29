/*
 * Keeps the game list's sort column and grouping columns in a private SharedPreferences file,
 * through one shared instance built from the application context. Values are filtered on both
 * write and read: an unknown sort column is ignored on write and replaced by title on read, and
 * grouping is reduced to user, platform and format in that fixed order.
 */
package ca.solvavan.android.cmaandroid;

import android.content.Context;
import android.content.SharedPreferences;

import ca.solvavan.android.cmaandroid.database.DbSchema;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SettingsManager {
    private static SettingsManager sManager;
    private static final String SETTINGS = "settings";
    private static final String KEY_SORT = "sort";
    private static final String KEY_GROUP = "group";
    private static final String[] sGroupByCols = { "user", "platform", "format" };

    private Context mContext;
    private SharedPreferences mSharedPreferences;

    public static SettingsManager get(Context context) {
        if (sManager == null) {
            // Using the application context keeps the shared instance from holding on to whichever
            // activity first called get.
            sManager = new SettingsManager(context.getApplicationContext());
        }
        return sManager;
    }

    private SettingsManager(Context context) {
        mContext = context;
        mSharedPreferences = mContext.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
    }

    // Sort By
    public void setSortBy(String sortBy) {
        // An unlisted column is dropped silently, and the previously stored value stays in place.
        if (DbSchema.GameTable.Cols.allColsList().contains(sortBy)) {
            mSharedPreferences.edit().putString(KEY_SORT, sortBy).apply();
        }
    }

    public String getSortBy() {
        String sortBy = mSharedPreferences.getString(KEY_SORT, null);

        // Default to title
        if(!DbSchema.GameTable.Cols.allColsList().contains(sortBy)) {
            sortBy = "title";
        }

        return sortBy;
    }

    // Group By
    public void setGroupBy(List<String> groupBy) {
        Set<String> prefGroupBy = new HashSet<>();

        for (String col: sGroupByCols) {
            if (groupBy.contains(col)) {
                prefGroupBy.add(col);
            }
        }

        // A set keeps no order, so getGroupBy restores it; an empty list stores an empty set,
        // which means no grouping, unlike a missing key.
        mSharedPreferences.edit().putStringSet(KEY_GROUP, prefGroupBy).apply();
    }

    public List<String> getGroupBy() {
        List<String> groupBy = new ArrayList<>();
        // Default to all
        Set<String> defaults = new HashSet<>(Arrays.asList(sGroupByCols));
        // A missing key gives all three columns, and iterating over sGroupByCols restores the
        // fixed order.
        Set<String> prefGroupBy = mSharedPreferences.getStringSet(KEY_GROUP, defaults);

        for (String col: sGroupByCols) {
            if (prefGroupBy.contains(col)) {
                groupBy.add(col);
            }
        }
        return groupBy;
    }
}
