/*
 * Sets up a drawer screen for subclasses: onCreate puts the subclass's main layout under the
 * drawer and adds both subclass fragments only when fragment_container is still empty. It then
 * creates an ActionBarDrawerToggle, which onPostCreate, onConfigurationChanged and
 * onOptionsItemSelected keep in step with the activity, so those overrides must keep calling it.
 */
package ca.solvavan.android.cmaandroid;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * A DrawerLayout holding the layout from getMainLayoutResId, whose fragment_container gets
 * createMainFragment, and navigation_drawer_container, which gets createDrawerFragment. The drawer
 * opens from the edge or from the action bar's toggle.
 */
public abstract class SingleFragmentDrawerActivity extends AppCompatActivity {

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;

    protected abstract Fragment createMainFragment();

    protected abstract Fragment createDrawerFragment();

    @LayoutRes
    protected abstract int getMainLayoutResId();

    /**
     * Lets subclasses and tests reach the drawer, for example to open it; null until onCreate has
     * run.
     */
    protected DrawerLayout getDrawerLayout() {
        return mDrawerLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The main content must be the first child, under the drawer.
        mDrawerLayout.addView(getLayoutInflater().inflate(getMainLayoutResId(), mDrawerLayout, false), 0);

        FragmentManager fm = getSupportFragmentManager();
        // Only the main container is checked: after recreation the fragment manager restores both
        // fragments, and adding them again would stack duplicates.
        if (fm.findFragmentById(R.id.fragment_container) == null) {
            fm.beginTransaction()
                    .add(R.id.fragment_container, createMainFragment())
                    .add(R.id.navigation_drawer_container, createDrawerFragment())
                    .commit();
        }

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.string.open_drawer, R.string.close_drawer);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // Assumes the theme supplies an action bar; getSupportActionBar returns null otherwise and
        // this line would throw.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the restored state is applied, so the toggle's icon matches whether the
        // drawer came back open or closed.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes taps on the home button to open or close the drawer; items it does
        // not handle go to the superclass.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
