/*
 * Opens the detail screen for one stored game. newIntent puts the game's database id into the
 * intent, and createFragment reads it back to build the detail fragment, which looks the game up
 * and finishes this activity when no row matches.
 */
package ca.solvavan.android.cmaandroid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class GameDetailActivity extends SingleFragmentActivity {
    private static final String EXTRA_GAME_ID = "ca.solvavan.android.cmaandroid.game_id";

    public static Intent newIntent(Context packageContext, Long gameId){
        Intent i = new Intent(packageContext, GameDetailActivity.class);
        i.putExtra(EXTRA_GAME_ID, gameId);
        return i;
    }

    @Override
    protected Fragment createFragment() {
        Long gameId = (Long)getIntent().getSerializableExtra(EXTRA_GAME_ID);
        return GameDetailFragment.newInstance(gameId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.game_detail_title);
    }
}
