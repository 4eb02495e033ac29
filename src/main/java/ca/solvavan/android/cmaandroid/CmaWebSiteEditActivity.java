/*
 * Hosts the edit fragment for one site, named by an optional row id carried in the launching
 * Intent. A null id means a new site is being added, and onCreate picks the add or edit title from
 * that same id. The screen finishes with RESULT_OK whenever the fragment reports a save or a
 * delete.
 */
package ca.solvavan.android.cmaandroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class CmaWebSiteEditActivity extends SingleFragmentActivity implements CmaWebSiteEditFragment.Callbacks {
    private static final String EXTRA_CMAWEB_SITE_ID = "ca.solvavan.android.cmaandroid.cmaweb_site_id";

    public static Intent newIntent(Context context) {
        return newIntent(context, null);
    }

    public static Intent newIntent(Context context, Long cmaWebSiteId) {
        Intent i = new Intent(context, CmaWebSiteEditActivity.class);
        // A null id is still stored as the extra, so getSerializableExtra later returns null and
        // both createFragment and onCreate treat the screen as adding.
        i.putExtra(EXTRA_CMAWEB_SITE_ID, cmaWebSiteId);
        return i;
    }

    @Override
    protected Fragment createFragment() {
        Long cmaWebSiteId = (Long) getIntent().getSerializableExtra(EXTRA_CMAWEB_SITE_ID);
        return CmaWebSiteEditFragment.newInstance(cmaWebSiteId);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Long cmaWebSiteId = (Long) getIntent().getSerializableExtra(EXTRA_CMAWEB_SITE_ID);
        if(cmaWebSiteId == null) {
            setTitle(R.string.cmaweb_site_add_title);
        } else {
            setTitle(R.string.cmaweb_site_edit_title);
        }
    }

    /**
     * Save and delete both set RESULT_OK and close, so a caller cannot tell the two apart from the
     * result alone.
     */
    public void onCmaWebSiteSaved() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    public void onCmaWebSiteDeleted() {
        setResult(Activity.RESULT_OK);
        finish();
    }
}
