/*
 * A navigation drawer fragment that shows three fixed settings rows (group, sort, data sources)
 * and a changeable list of game-list header rows. Each click is forwarded to the host through
 * Callbacks, which onAttach takes from the context. The view is built in onCreateView, so
 * setHeaders and setSelectedHeader only work after that has run. setHeaders rebuilds the header
 * rows and a header-to-view map, and setSelectedHeader uses that map to move the selected state
 * between rows.
 */
package ca.solvavan.android.cmaandroid;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameListDrawerFragment extends Fragment {
    /**
     * The host activity must implement this, because onAttach casts the context to it.
     */
    public interface Callbacks {
        public void onGroupClicked();
        public void onSortClicked();
        public void onDataSourcesClicked();
        public void onGameListHeaderClicked(GameListHeader header);
    }

    private Callbacks mCallbacks;
    private LinearLayout mSettingsContainer;
    private LinearLayout mHeadersContainer;
    private View mHeadersSection;
    /**
     * Filled only by setHeaders. Lookups go through GameListHeader's equals and hashCode, so equal
     * headers share one entry.
     */
    private Map<GameListHeader, View> mHeaderViewMap = new HashMap<>();
    /**
     * Null means no row is selected, which is the state right after setHeaders.
     */
    private GameListHeader mSelectedHeader;


    public static GameListDrawerFragment newInstance() {
        return new GameListDrawerFragment();
    }

    public GameListDrawerFragment() {
        // Required constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery attaches the returned view itself.
        View v = inflater.inflate(R.layout.fragment_game_list_drawer, container, false);

        mSettingsContainer = (LinearLayout) v.findViewById(R.id.fragment_game_list_drawer_settings_contents);

        View groupSetting = createSettingsItem(inflater, R.string.group_games,
                R.drawable.ic_menu_group);
        groupSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mCallbacks is only set between onAttach and onDetach, so clicks rely on the
                // fragment being attached.
                mCallbacks.onGroupClicked();
            }
        });
        mSettingsContainer.addView(groupSetting);

        View sortSetting = createSettingsItem(inflater, R.string.sort_games,
                R.drawable.ic_menu_sort);
        sortSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallbacks.onSortClicked();
            }
        });
        mSettingsContainer.addView(sortSetting);

        View dataSetting = createSettingsItem(inflater, R.string.data_sources,
                R.drawable.ic_menu_data);
        dataSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallbacks.onDataSourcesClicked();
            }
        });
        mSettingsContainer.addView(dataSetting);

        mHeadersSection = v.findViewById(R.id.fragment_game_list_drawer_headers_section);
        mHeadersContainer = (LinearLayout) v.findViewById(R.id.fragment_game_list_drawer_headers_contents);

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement Callbacks.
        mCallbacks = (Callbacks) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference stops the fragment from holding the detached activity.
        mCallbacks = null;
    }

    private View createSettingsItem(LayoutInflater inflater, @StringRes int textId,
            @DrawableRes int iconId) {
        // Inflated without a parent, and the caller adds the row to mSettingsContainer afterwards.
        View v = inflater.inflate(R.layout.list_item_navigation_icon,
                null,
                false);

        TextView textView = (TextView) v.findViewById(R.id.list_item_navigation_icon_textview);
        ImageView iconView = (ImageView) v.findViewById(R.id.list_item_navigation_icon_imageview);

        iconView.setImageResource(iconId);
        textView.setText(textId);

        return v;
    }

    private View createGameListHeaderItem(LayoutInflater inflater, final GameListHeader header) {
        View v = inflater.inflate(R.layout.list_item_navigation_text, null, false);
        TextView textView = (TextView) v.findViewById(R.id.list_item_navigation_text_textview);
        textView.setText(header.getCombinedHeader());
        textView.setAllCaps(true);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // header is captured per row, so each row reports its own header.
                mCallbacks.onGameListHeaderClicked(header);
            }
        });
        return v;
    }

    public void setHeaders(List<GameListHeader> headers) {
        // Needs an attached activity, and mHeadersContainer is only non-null after onCreateView.
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        mHeadersContainer.removeAllViews();
        mHeaderViewMap.clear();
        // The old row views are discarded, so any earlier selection is dropped. The caller must
        // call setSelectedHeader again to highlight a row.
        mSelectedHeader = null;
        for (GameListHeader header : headers)
        {
            View v = createGameListHeaderItem(inflater, header);
            mHeadersContainer.addView(v);
            mHeaderViewMap.put(header, v);
        }

        // An empty list hides the whole section, including its title, rather than showing an empty
        // container.
        if (headers.size() > 0) {
            mHeadersSection.setVisibility(View.VISIBLE);
        }
        else {
            mHeadersSection.setVisibility(View.GONE);
        }
    }

    public void setSelectedHeader(GameListHeader header) {
        // Compares references, so passing the same instance again does nothing, while an equal but
        // distinct header still runs both steps.
        if (header != mSelectedHeader) {
            // Deselect current item
            View currentSelection = mHeaderViewMap.get(mSelectedHeader);
            if (currentSelection != null)
                currentSelection.setSelected(false);

            mSelectedHeader = header;

            // Select new item
            View newSelection = mHeaderViewMap.get(mSelectedHeader);
            // A header that is not in the current list is still recorded as selected, but no row
            // gets highlighted.
            if (newSelection != null)
                newSelection.setSelected(true);
        }
    }
}
