/*
 * Shows stored sites as a list of their endpoint addresses, or an empty-state view when there are
 * none. The host activity must implement Callbacks: onAttach casts the context to it, which throws
 * ClassCastException otherwise, and row taps and the add button report through it. updateUI
 * rereads every site from CmaWebSiteFactory when the view is built and on each resume, so edits
 * made elsewhere appear on return.
 */
package ca.solvavan.android.cmaandroid;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class CmaWebSiteListFragment extends Fragment {
    private static final String TAG = "CmaWebSiteListFragment";

    /**
     * Created on the first non-empty load; later loads only swap its list.
     */
    private CmaWebSiteAdapter mAdapter;

    public interface Callbacks {
        void onCmaWebSiteClicked(CmaWebSite cmaWebSite);
        void onAddCmaWebSiteClicked();
    }

    private RecyclerView mRecyclerView;
    private View mEmptyView;
    private FloatingActionButton mAddButton;
    /**
     * Set in onAttach and cleared in onDetach; click handlers use it without a null check, so they
     * rely on the fragment being attached.
     */
    private Callbacks mCallbacks;

    public static CmaWebSiteListFragment newInstance() {
        return new CmaWebSiteListFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_cmaweb_site_list, container, false);

        mEmptyView = v.findViewById(R.id.fragment_cmaweb_site_list_empty_view);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.fragment_cmaweb_site_list_recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mAddButton = (FloatingActionButton) v.findViewById(R.id.fragment_cmaweb_site_list_add_button);
        mAddButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                mCallbacks.onAddCmaWebSiteClicked();
            }
        });

        // On first display this load and the one in onResume both run, so the table is read twice.
        updateUI();
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mCallbacks = (Callbacks) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    public void onResume() {
        super.onResume();
        updateUI();
    }

    private void updateUI() {
        List<CmaWebSite> webSites = CmaWebSiteFactory.get(getActivity()).getCmaWebSites();

        // Exactly one of the empty view and the list is visible after each update.
        if(webSites.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            if (mAdapter == null) {
                mAdapter = new CmaWebSiteAdapter(webSites);
                mRecyclerView.setAdapter(mAdapter);
            } else {
                // No per-item changes are computed, so notifyDataSetChanged rebinds every row from
                // the new list.
                mAdapter.setWebSites(webSites);
                mAdapter.notifyDataSetChanged();
            }

            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * The item layout is simple_list_item_1, whose root view is itself a TextView, so the
     * constructor casts itemView directly.
     */
    private class CmaWebSiteHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private TextView mTextView;
        private CmaWebSite mCmaWebSite;

        public CmaWebSiteHolder(View itemView) {
            super(itemView);

            mTextView = (TextView) itemView;
            mTextView.setOnClickListener(this);
        }

        public void bindCmaWebSite(CmaWebSite webSite) {
            mCmaWebSite = webSite;
            mTextView.setText(webSite.getEndpoint().toString());
        }

        @Override
        public void onClick(View v) {
            // Reports the object this holder was last bound to, so a recycled holder always sends
            // its current row's site.
            mCallbacks.onCmaWebSiteClicked(mCmaWebSite);
        }
    }

    private class CmaWebSiteAdapter extends RecyclerView.Adapter<CmaWebSiteHolder> {

        /**
         * The list is used as it is given, not copied, and setWebSites replaces it wholesale.
         */
        private List<CmaWebSite> mWebSites;

        public CmaWebSiteAdapter(List<CmaWebSite> webSites) {
            mWebSites = webSites;
        }

        @Override
        public CmaWebSiteHolder onCreateViewHolder(ViewGroup parent, int type) {
            View itemView = LayoutInflater.from(getActivity())
                    .inflate(android.R.layout.simple_list_item_1, parent, false);
            return new CmaWebSiteHolder(itemView);
        }

        @Override
        public void onBindViewHolder(CmaWebSiteHolder holder, int position) {
            CmaWebSite webSite = mWebSites.get(position);
            holder.bindCmaWebSite(webSite);
        }

        @Override
        public int getItemCount() {
            return mWebSites.size();
        }

        public void setWebSites(List<CmaWebSite> webSites) {
            mWebSites = webSites;
        }
    }
}
