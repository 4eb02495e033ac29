/*
 * Builds the edit form for one site: onCreate loads the site whose id came through newInstance's
 * arguments, or starts a new http site when the lookup finds none, and onCreateView lets the base
 * class's populateView fill the inflated layout. The options menu either saves through the base
 * class's saveCmaWebSite or deletes through CmaWebSiteFactory, then tells the host through
 * Callbacks, which the host activity must implement.
 */
package ca.solvavan.android.cmaandroid;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

/**
 * Full-screen form for adding or editing a site; a null or unknown id starts a new site with the
 * http scheme, as the dialog does.
 */
public class CmaWebSiteEditFragment extends CmaWebSiteEditFragmentBase {
    private static final String ARG_CMAWEB_SITE_ID = "cmaWebSiteId";

    /**
     * Set in onAttach and cleared in onDetach; the menu handlers call it directly, so they expect
     * the fragment to be attached when an item is chosen.
     */
    private Callbacks mCallbacks;

    public interface Callbacks {
        void onCmaWebSiteSaved();
        void onCmaWebSiteDeleted();
    }

    public static CmaWebSiteEditFragment newInstance(Long cmaWebSiteId) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_CMAWEB_SITE_ID, cmaWebSiteId);

        CmaWebSiteEditFragment fragment = new CmaWebSiteEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // called.
        setHasOptionsMenu(true);

        Long cmaWebSiteId = (Long) getArguments().getSerializable(ARG_CMAWEB_SITE_ID);
        mCmaWebSite = CmaWebSiteFactory.get(getActivity()).getCmaWebSite(cmaWebSiteId);
        // A null id, or one with no stored site, lands here, so the form opens blank apart from
        // the scheme.
        if (mCmaWebSite == null) {
            mCmaWebSite = new CmaWebSite();
            mCmaWebSite.setScheme(getString(R.string.http));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_cmaweb_site_edit, container, false);
        populateView(v);
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException at attach time if the host activity does not implement
        // Callbacks.
        mCallbacks = (Callbacks) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_cmaweb_site_edit, menu);
        // Only a stored site can be deleted.
        menu.findItem(R.id.menu_item_delete_cmaweb_site).setVisible(mCmaWebSite.getId() != null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_save_cmaweb_site:
                saveCmaWebSite();
                // The save happens before the callback, so whatever the host does next already
                // sees the stored site.
                mCallbacks.onCmaWebSiteSaved();
                return true;
            case R.id.menu_item_delete_cmaweb_site:
                CmaWebSiteFactory.get(getActivity()).deleteCmaWebSite(mCmaWebSite);
                mCallbacks.onCmaWebSiteDeleted();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
