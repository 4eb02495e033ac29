/*
 * Opens as the list screen and hosts the list fragment as its Callbacks. A tapped site becomes an
 * edit Intent carrying that site's id, and the add button becomes one with no id, which the edit
 * screen treats as a new site. Both are started without waiting for a result; the list reloads
 * itself when it resumes.
 */
package ca.solvavan.android.cmaandroid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class CmaWebSiteListActivity extends SingleFragmentActivity implements CmaWebSiteListFragment.Callbacks {

    public static Intent newIntent(Context context) {
        Intent i = new Intent(context, CmaWebSiteListActivity.class);
        return i;
    }

    @Override
    protected Fragment createFragment() {
        return CmaWebSiteListFragment.newInstance();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.cmaweb_site_list_title);
    }

    public void onCmaWebSiteClicked(CmaWebSite cmaWebSite) {
        Intent i = CmaWebSiteEditActivity.newIntent(this, cmaWebSite.getId());
        startActivity(i);
    }

    public void onAddCmaWebSiteClicked() {
        Intent i = CmaWebSiteEditActivity.newIntent(this);
        startActivity(i);
    }
}
