/*
 * Hosts the game list with a navigation drawer and routes the callbacks of both fragments. Tapping
 * a game opens its detail in a new activity or in the side pane, depending on whether the layout
 * has a detail container. Drawer actions close the drawer and lock it shut, then run the chosen
 * step from onDrawerClosed, which clears the pending action and unlocks the drawer again.
 */
package ca.solvavan.android.cmaandroid;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import java.util.List;

public class GameListActivity extends
        SingleFragmentDrawerActivity implements
        GameListFragment.Callbacks,
        GameListDrawerFragment.Callbacks {
    private static final String TAG = "GameListActivity";

    private interface DrawerClosedListener{
        void onDrawerClosed();
    }

    /**
     * Action pending until the drawer finishes closing; it runs once and is then cleared, and is
     * null when nothing is pending.
     */
    private DrawerClosedListener mDrawerClosedListener;

    @Override
    protected Fragment createMainFragment() {
        return GameListFragment.newInstance();
    }

    @Override
    protected Fragment createDrawerFragment() {
        return GameListDrawerFragment.newInstance();
    }

    @Override
    @LayoutRes
    protected int getMainLayoutResId() {
        return R.layout.activity_masterdetail;
    }

    /**
     * Finds the list fragment in the main container; the cast assumes that container holds a
     * GameListFragment.
     */
    private GameListFragment getGameListFragment(){
        return (GameListFragment)getSupportFragmentManager().
                findFragmentById(R.id.fragment_container);
    }

    private GameListDrawerFragment getGameListDrawerFragment(){
        return (GameListDrawerFragment)getSupportFragmentManager().
                findFragmentById(R.id.navigation_drawer_container);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.game_list_title);

        getDrawerLayout().addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Clearing after the run keeps the next close of the drawer from repeating the
                // action.
                if (mDrawerClosedListener != null){
                    mDrawerClosedListener.onDrawerClosed();
                    mDrawerClosedListener = null;
                }
                // Unlocks on every close, including closes with no pending action, which undoes
                // the lock set in performCloseDrawerAction.
                getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
    }

    @Override
    public void onGameClicked(Game game, int position) {
        // Single panel
        if (findViewById(R.id.detail_fragment_container) == null){
            Intent i = GameDetailActivity.newIntent(this, game.getId());
            startActivity(i);
        } // Dual panel
        else{
            // Replacing rather than adding keeps one detail fragment in the pane, and the list
            // then marks the tapped row.
            Fragment fragment = GameDetailFragment.newInstance((game.getId()));
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.detail_fragment_container, fragment)
                    .commit();
            GameListFragment gameListFragment = getGameListFragment();
            if (gameListFragment != null){
                gameListFragment.setSelectedItem(position);
            }
        }
    }

    @Override
    public void onHeadersUpdated(List<GameListHeader> headers) {
        // When the drawer fragment lookup returns null, the update is dropped.
        GameListDrawerFragment fragment = getGameListDrawerFragment();
        if (fragment != null){
            fragment.setHeaders(headers);
        }
    }

    @Override
    public void onHeaderDrawn(GameListHeader header) {
        GameListDrawerFragment fragment = getGameListDrawerFragment();
        if (fragment != null){
            fragment.setSelectedHeader(header);
        }
    }

    /**
     * Locks the drawer closed so it cannot be reopened until onDrawerClosed has run the listener
     * and unlocked it.
     */
    private void performCloseDrawerAction(DrawerClosedListener listener){
        mDrawerClosedListener = listener;
        getDrawerLayout().closeDrawers();
        getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }


    @Override
    public void onGroupClicked() {
        // The group dialog is shown only after the drawer has finished closing.
        performCloseDrawerAction(new DrawerClosedListener() {
            @Override
            public void onDrawerClosed() {
                GameListFragment gameListFragment = getGameListFragment();
                if (gameListFragment != null){
                    gameListFragment.showGroupDialog();
                }
            }
        });
    }

    @Override
    public void onSortClicked() {
        performCloseDrawerAction(new DrawerClosedListener() {
            @Override
            public void onDrawerClosed() {
                GameListFragment gameListFragment = getGameListFragment();
                if (gameListFragment != null){
                    gameListFragment.showSortDialog();
                }
            }
        });
    }

    @Override
    public void onDataSourcesClicked() {
        performCloseDrawerAction(new DrawerClosedListener() {
            @Override
            public void onDrawerClosed() {
                Intent i = CmaWebSiteListActivity.newIntent(GameListActivity.this);
                startActivity(i);
            }
        });
    }

    @Override
    public void onGameListHeaderClicked(GameListHeader header) {
        // Jumps to the header at once; the null listener means that closing the drawer only
        // unlocks it again.
        GameListFragment fragment = getGameListFragment();
        if (fragment != null){
            fragment.gotoHeader(header);
        }
        performCloseDrawerAction(null);
    }
}
