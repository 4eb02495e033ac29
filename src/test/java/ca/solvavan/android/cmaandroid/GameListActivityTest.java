package ca.solvavan.android.cmaandroid;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameListActivityTest {

    @Test
    public void startShowsTheNoSiteEmptyState() {
        GameListActivity activity = Robolectric.setupActivity(GameListActivity.class);

        View emptyView = activity.findViewById(R.id.fragment_game_list_empty_view);
        TextView text = (TextView) activity.findViewById(R.id.fragment_game_list_empty_text);
        Button button = (Button) activity.findViewById(R.id.fragment_game_list_empty_button);
        assertEquals(View.VISIBLE, emptyView.getVisibility());
        assertEquals(activity.getString(R.string.empty_cmawebsites), text.getText().toString());
        assertEquals(activity.getString(R.string.empty_cmawebsites_action), button.getText().toString());
    }
}
