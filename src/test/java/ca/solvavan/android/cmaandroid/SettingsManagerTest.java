/*
 * Checks the sort and group columns that SettingsManager stores for the Robolectric application:
 * their defaults, and how values that are not allowed are filtered out.
 */
package ca.solvavan.android.cmaandroid;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

public class SettingsManagerTest extends AppTestCase {

    @Test
    public void sortByKeepsOnlyGameColumnsAndDefaultsToTitle() {
        SettingsManager settings = SettingsManager.get(RuntimeEnvironment.getApplication());
        assertEquals("title", settings.getSortBy());
        settings.setSortBy("total_size");
        // Not a known column, so it is rejected and the earlier "total_size" stays.
        settings.setSortBy("total_size; DROP TABLE Game");
        assertEquals("total_size", settings.getSortBy());
    }

    @Test
    public void groupByKeepsKnownColumnsInUserPlatformFormatOrder() {
        SettingsManager settings = SettingsManager.get(RuntimeEnvironment.getApplication());
        assertEquals(Arrays.asList("user", "platform", "format"), settings.getGroupBy());
        // "title" is not a group column and is dropped. The rest are put back in user, platform,
        // format order, whatever order they were given in.
        settings.setGroupBy(Arrays.asList("format", "title", "user"));
        assertEquals(Arrays.asList("user", "format"), settings.getGroupBy());
        // An empty list is stored as empty rather than reset to the three defaults.
        settings.setGroupBy(Collections.<String>emptyList());
        assertEquals(Collections.emptyList(), settings.getGroupBy());
    }
}
