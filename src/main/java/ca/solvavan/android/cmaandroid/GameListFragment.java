/*
 * Shows the user's games in a scrolling list split into sections by the grouping columns from
 * SettingsManager, with a pinned copy of the current section header drawn over the top of the
 * list. updateGames rebuilds the shared mGameListItems list from GameFactory, the search text and
 * the grouping, and updateUI then shows either that list or an empty view; the adapter holds the
 * same list object, so the two must run in that order. A background AsyncTask refreshes the games,
 * and a ThumbnailDownloader fetches icons for game rows as they bind. The host activity must
 * implement Callbacks and is told about clicks, the rebuilt headers and the header now pinned.
 */
package ca.solvavan.android.cmaandroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GameListFragment extends Fragment {

    private static final String TAG = "GameListFragment";

    /**
     * Request codes passed to dialogs through setTargetFragment and checked in onActivityResult.
     */
    private static final int REQUEST_CMAWEB_SITE = 0;
    private static final int REQUEST_SORT = 1;
    private static final int REQUEST_GROUP = 2;

    /**
     * View types returned by the item containers; the adapter picks a layout from them and
     * drawHeader uses them to find where sections start.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_GAME = 1;

    private Callbacks mCallbacks;

    /**
     * Non-null only while a game list download runs; it blocks a second refresh and decides
     * whether the menu shows refresh or stop.
     */
    private GameListDownloadTask mGameListDownloadTask;

    private View mEmptyView;
    private TextView mEmptyTextView;
    private Button mEmptyButton;
    private View mGameListView;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private GameAdapter mGameAdapter;
    /**
     * Overlay view above the RecyclerView that shows the current section's header; mHeaderHolder
     * binds it.
     */
    private View mGameListHeader;
    private HeaderHolder mHeaderHolder;
    private ThumbnailDownloader<GameHolder> mThumbnailDownloader;
    /**
     * Current search text, null until the search view reports text, and passed as is to
     * GameFactory.
     */
    private String mSearch;
    /**
     * One entry per row, headers and games mixed in display order; the adapter shares this same
     * list object, so it is only cleared and refilled, never replaced.
     */
    private List<GameListItemContainer> mGameListItems;

    /**
     * The host activity must implement this; onAttach casts the context to it.
     */
    public interface Callbacks {
        void onGameClicked(Game game, int position);
        void onHeadersUpdated(List<GameListHeader> headers);
        void onHeaderDrawn(GameListHeader header);
    }

    public GameListFragment() {
        mGameListItems = new ArrayList<>();
    }

    public static GameListFragment newInstance() {
        return new GameListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The Handler is tied to the looper of the thread running onCreate, the main thread, and
        // is handed to the downloader for its responses.
        final Handler responseHandler = new Handler();
        mThumbnailDownloader = new ThumbnailDownloader<>(responseHandler);
        mThumbnailDownloader.setThumbnailDownloadListener(
                new ThumbnailDownloader.ThumbnailDownloadListener<GameHolder>() {
                    @Override
                    public void onThumbnailDownloaded(GameHolder target, Bitmap thumbnail) {
                        // A thumbnail can arrive after the fragment has left its activity; isAdded
                        // guards getResources, which needs an attached fragment.
                        if (isAdded()) {
                            Drawable drawable = new BitmapDrawable(getResources(), thumbnail);
                            target.bindGameIconDrawable(drawable);
                        }
                    }
                    @Override
                    public File getCacheDir() {
                        return getActivity().getCacheDir();
                    }
                }
        );
        mThumbnailDownloader.start();
        mThumbnailDownloader.getLooper();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_game_list, container, false);

        mEmptyView = v.findViewById(R.id.fragment_game_list_empty_view);
        mEmptyTextView = (TextView)v.findViewById(R.id.fragment_game_list_empty_text);
        mEmptyButton = (Button)v.findViewById(R.id.fragment_game_list_empty_button);
        mEmptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no site set up, the button opens the site editor, whose OK result returns
                // as REQUEST_CMAWEB_SITE; otherwise it starts a download. updateUI sets the button
                // text to match these two cases.
                CmaWebSiteFactory factory = CmaWebSiteFactory.get(getActivity());
                if (factory.getCmaWebSites().isEmpty()) {
                    CmaWebSiteEditDialogFragment fragment = CmaWebSiteEditDialogFragment.newInstance();
                    fragment.setTargetFragment(GameListFragment.this, REQUEST_CMAWEB_SITE);
                    fragment.show(getActivity().getSupportFragmentManager(), "cmaWebSiteDialog");
                } else {
                    refreshGames();
                }
            }
        });

        mGameListView = v.findViewById(R.id.fragment_game_list_list);
        mGameListHeader = v.findViewById(R.id.fragment_game_list_header);
        // The pinned header uses a HeaderHolder too, so binding a header container to it also
        // fires onHeaderDrawn.
        mHeaderHolder = new HeaderHolder(mGameListHeader);
        mRecyclerView = (RecyclerView)v.findViewById(R.id.fragment_game_list_recyclerview);
        mRecyclerView.setLayoutManager(new TopSmoothScrollingLinearLayoutManager(getActivity()));
        // A fragment that gets a new view keeps its adapter; the first one is made by updateUI.
        mRecyclerView.setAdapter(mGameAdapter);
        // Every scroll moves or rebinds the pinned header.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                drawHeader();
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout)v.findViewById(R.id.fragment_game_list_swiperefreshlayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshGames();
            }
        });
        // Let the refresh spinner travel down to one and a half header heights.
        int swipeFinish = getResources().getDimensionPixelOffset(R.dimen.game_list_header_height) * 3 / 2;
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, swipeFinish);

        return v;
    }

    /**
     * Shows the last header at or before the first visible row and pushes it up as the next header
     * row reaches it. With rows [H0, G1, G2, H3, G4] and first visible row 2, the backward walk
     * checks rows 2 and 1, finds no header, keeps prevHeader at 0 and binds H0.
     */
    private void drawHeader() {
        LinearLayoutManager manager = (LinearLayoutManager)mRecyclerView.getLayoutManager();
        int firstItem = manager.findFirstVisibleItemPosition();
        // Until a shorter list is laid out again, the manager's positions can lie past its end;
        // the header is then hidden, and the scroll listener draws it after the new layout.
        if (firstItem != RecyclerView.NO_POSITION
                && manager.findLastVisibleItemPosition() < mGameListItems.size()) {
            // The loop never checks row 0; prevHeader defaults to it and is tested below, so when
            // no header precedes the first visible row and row 0 is a game, the overlay is hidden.
            int prevHeader = 0;
            for (int i = firstItem; i > 0; i--) {
                if (mGameListItems.get(i).getViewType() == VIEW_TYPE_HEADER) {
                    prevHeader = i;
                    break;
                }
            }
            if (mGameListItems.get(prevHeader).getViewType() != VIEW_TYPE_HEADER) {
                mGameListHeader.setVisibility(View.GONE);
            } else {
                mGameListHeader.setVisibility(View.VISIBLE);
                mGameListItems.get(prevHeader).bindViewHolder(mHeaderHolder);
                int nextHeader = -1;
                // The search starts at the first visible row, so a header scrolled partly off the
                // top is found and, its top being zero or less, leaves the overlay at Y 0.
                for (int i = firstItem; i < manager.findLastCompletelyVisibleItemPosition(); i++) {
                    if (mGameListItems.get(i).getViewType() == VIEW_TYPE_HEADER) {
                        nextHeader = i;
                        break;
                    }
                }
                RecyclerView.ViewHolder vh = mRecyclerView.findViewHolderForAdapterPosition(nextHeader);
                if (vh != null) {
                    int nextTop = vh.itemView.getTop();
                    // When the next header's top lies inside the overlay's height, the overlay
                    // slides up by the overlap: with height 48 and top 30, Y becomes -18.
                    if (nextTop > 0 && nextTop < mGameListHeader.getHeight()) {
                        mGameListHeader.setY(nextTop - mGameListHeader.getHeight());
                    } else {
                        mGameListHeader.setY(0);
                    }
                }
            }
        } else {
            mGameListHeader.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement Callbacks.
        mCallbacks = (Callbacks)context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // updateGames and the holders call mCallbacks with no null check, so they must only run
        // while the fragment is attached.
        mCallbacks = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds on each resume so changes in GameFactory or the grouping settings since the
        // last build are shown.
        updateGames();
        updateUI();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Queued thumbnail requests point at holders of the destroyed view, so they are dropped.
        mThumbnailDownloader.clearQueue();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the downloader thread started in onCreate.
        mThumbnailDownloader.quit();
        // A game list download would otherwise report to a fragment that is gone.
        cancelRefreshGames();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.fragment_game_list, menu);

        MenuItem searchItem = menu.findItem(R.id.menu_item_search);
        final SearchView searchView = (SearchView)searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Typing and submitting both rebuild the list for the new text; returning true marks
            // the event handled.
            private boolean onTextChanged(String text) {
                mSearch = text;
                updateGames();
                updateUI();
                return true;
            }
            @Override
            public boolean onQueryTextSubmit(String s) {
                Log.d(TAG, "QueryTextSubmit: " + s);
                searchView.clearFocus();
                return onTextChanged(s);
            }
            @Override
            public boolean onQueryTextChange(String s) {
                Log.d(TAG, "QueryTextChange: " + s);
                return onTextChanged(s);
            }
        });

        MenuItem refreshItem = menu.findItem(R.id.menu_item_refresh);
        // The refresh item doubles as a stop button while a download runs; refreshGames and the
        // task's cleanup invalidate the menu so this runs again.
        if (mGameListDownloadTask == null) {
            refreshItem.setTitle(R.string.refresh_games);
            refreshItem.setIcon(R.drawable.ic_menu_refresh);
        } else {
            refreshItem.setTitle(R.string.stop_refresh_games);
            refreshItem.setIcon(R.drawable.ic_menu_cancel);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval = true;
        switch (item.getItemId()) {
            case R.id.menu_item_refresh:
                if (mGameListDownloadTask == null) {
                    refreshGames();
                } else {
                    cancelRefreshGames();
                }
                break;
            default:
                retval = super.onOptionsItemSelected(item);
                break;
        }
        return retval;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results act. A site edit changes just the empty view text, so the items are not
        // rebuilt; sort and group change order and sections, so they are.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CMAWEB_SITE:
                    updateUI();
                    break;
                case REQUEST_SORT:
                case REQUEST_GROUP:
                    updateGames();
                    updateUI();
                    break;
            }
        }
    }

    private void refreshGames() {
        if (mGameListDownloadTask == null) {
            // The swipe gesture shows the spinner by itself, but the menu item and empty button do
            // not, so it is set here.
            mSwipeRefreshLayout.setRefreshing(true);
            mGameListDownloadTask = new GameListDownloadTask();
            mGameListDownloadTask.execute();
            // Rebuilds the menu so the refresh item turns into stop.
            getActivity().invalidateOptionsMenu();
        }
    }

    private void cancelRefreshGames() {
        if (mGameListDownloadTask != null) {
            // cancel(true) interrupts the task; mGameListDownloadTask stays set until onCancelled
            // runs cleanup, so the menu shows stop until then.
            mGameListDownloadTask.cancel(true);
        }
    }

    private void updateUI() {
        if (mGameListItems.isEmpty()) {
            // Show or Hide the EmptyView and Button as appropriate.
            if (CmaWebSiteFactory.get(getActivity()).getCmaWebSites().isEmpty()) {
                mEmptyTextView.setText(R.string.empty_cmawebsites);
                mEmptyButton.setText(R.string.empty_cmawebsites_action);
            } else {
                mEmptyTextView.setText(R.string.empty_games);
                mEmptyButton.setText(R.string.empty_games_action);
            }
            mEmptyView.setVisibility(View.VISIBLE);
            mGameListView.setVisibility(View.GONE);
        } else {
            // The adapter is made for the first non-empty list; later calls pass the same list
            // object and redraw every row.
            if (mGameAdapter == null) {
                mGameAdapter = new GameAdapter(mGameListItems);
                mRecyclerView.setAdapter(mGameAdapter);
            } else {
                mGameAdapter.setGames(mGameListItems);
                mGameAdapter.notifyDataSetChanged();
            }
            mGameListView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
            // Redraws the pinned header, since the rows under it may have changed without a
            // scroll.
            drawHeader();
        }
    }

    /**
     * Rebuilds mGameListItems from the games matching mSearch, putting a header row before each
     * game for which GameListHeader.headerRequired reports a new section and marking each
     * section's last game. If headers are needed before the first and third of three games, the
     * list becomes [H, G, G, H, G], and the second and third games are last in their sections.
     */
    private void updateGames() {
        List<String> groupBy = SettingsManager.get(getActivity()).getGroupBy();
        List<Game> games = GameFactory.get(getActivity()).getGames(mSearch);
        List<GameListHeader> gameListHeaders = new ArrayList<>();
        mGameListItems.clear();

        Game prevGame = null;
        GameListGameContainer lastGameContainer = null;

        for (Game game : games) {
            if (GameListHeader.headerRequired(prevGame, game, groupBy)) {
                // A new section closes the previous one, whose last game then hides its divider.
                if (lastGameContainer != null) {
                    lastGameContainer.setLastInSection(true);
                }
                // The header stores the index it is about to take, which gotoHeader later scrolls
                // to.
                GameListHeader header = new GameListHeader(mGameListItems.size(), game, groupBy);
                mGameListItems.add(new GameListHeaderContainer(header));
                gameListHeaders.add(header);
            }
            lastGameContainer = new GameListGameContainer(game);
            mGameListItems.add(lastGameContainer);
            prevGame = game;
        }

        // The final game closes the last section; with no games nothing is marked.
        if (lastGameContainer != null) {
            lastGameContainer.setLastInSection(true);
        }

        // Runs even for an empty list, passing no headers.
        mCallbacks.onHeadersUpdated(gameListHeaders);
    }

    public void showSortDialog() {
        DialogFragment fragment = GameListSortDialogFragment.newInstance();
        fragment.setTargetFragment(GameListFragment.this, REQUEST_SORT);
        fragment.show(getActivity().getSupportFragmentManager(), "sortDialog");
    }

    public void showGroupDialog() {
        DialogFragment fragment = GameListGroupDialogFragment.newInstance();
        fragment.setTargetFragment(GameListFragment.this, REQUEST_GROUP);
        fragment.show(getActivity().getSupportFragmentManager(), "sortDialog");
    }

    /**
     * Needs the adapter, which exists only once updateUI has seen a non-empty list.
     */
    public void setSelectedItem(int selectedItem) {
        mGameAdapter.setSelectedItem(selectedItem);
    }

    /**
     * Scrolls to the index the header recorded when updateGames built the current list.
     */
    public void gotoHeader(GameListHeader header) {
        mRecyclerView.smoothScrollToPosition(header.getPosition());
    }

    /**
     * doInBackground runs off the main thread; onPostExecute and onCancelled run on it, so they
     * may touch views.
     */
    private class GameListDownloadTask extends AsyncTask<Void, Void, List<Game>> {
        @Override
        protected List<Game> doInBackground(Void... params) {
            // The returned list is only counted in the log; onPostExecute rebuilds the rows from
            // GameFactory.
            List<Game> games = new GameDownloader().downloadGames(getActivity());
            Log.i(TAG, "Found " + games.size() + " games.");
            return games;
        }

        @Override
        protected void onPostExecute(List<Game> games) {
            updateGames();
            updateUI();
            cleanup();
        }

        @Override
        protected void onCancelled(List<Game> games) {
            cleanup();
        }

        private void cleanup() {
            mSwipeRefreshLayout.setRefreshing(false);
            // Clearing the task lets the next refresh start and turns the menu item back to
            // refresh.
            mGameListDownloadTask = null;
            // A task cancelled by onDestroy ends after the fragment has left its activity.
            if (isAdded()) {
                getActivity().invalidateOptionsMenu();
            }
        }
    }

    /**
     * One row of the list; its view type picks the layout and bindViewHolder fills whichever
     * holder it is given.
     */
    private abstract class GameListItemContainer {
        public abstract int getViewType();
        public abstract void bindViewHolder(GameListViewHolder holder);
    }

    private class GameListHeaderContainer extends GameListItemContainer {
        private GameListHeader mHeader;

        public GameListHeaderContainer(GameListHeader header) {
            mHeader = header;
        }

        @Override
        public int getViewType() {
            return VIEW_TYPE_HEADER;
        }

        @Override
        public void bindViewHolder(GameListViewHolder holder) {
            holder.bindHeader(mHeader);
            // Only binding into the pinned overlay tells the host, so onHeaderDrawn reports the
            // header at the top rather than each header row bound while scrolling.
            if (holder == mHeaderHolder) {
                mCallbacks.onHeaderDrawn(mHeader);
            }
        }

        /**
         * Serves as the row's stable id: a 31-based polynomial over the header strings, so ["a",
         * "b"] gives 31 * "a".hashCode() + "b".hashCode().
         */
        @Override
        public int hashCode() {
            int hash = 0;
            for (String header : mHeader.getHeaders()) {
                hash = 31 * hash + header.hashCode();
            }
            return hash;
        }
    }

    private class GameListGameContainer extends GameListItemContainer {
        private Game mGame;
        private boolean mLastInSection;

        public GameListGameContainer(Game game) {
            mGame = game;
        }

        @Override
        public int getViewType() {
            return VIEW_TYPE_GAME;
        }

        @Override
        public void bindViewHolder(GameListViewHolder holder) {
            holder.bindGame(mGame, mLastInSection);
        }

        /**
         * The first term is computed in long and the second in int, then the sum is cut to int;
         * this value is the row's stable id.
         */
        @Override
        public int hashCode() {
            // Combines the CmaWebSite ID, the user and the gameId.
            return (int)(31L*mGame.getCmaWebSite().getId() + 31*mGame.getUser().hashCode() + mGame.getGameId().hashCode());
        }

        public void setLastInSection(boolean lastInSection) {
            mLastInSection = lastInSection;
        }
    }

    private class GameAdapter extends RecyclerView.Adapter<GameListViewHolder> {

        private List<GameListItemContainer> mGames;

        /**
         * Adapter position of the selected row, or NO_POSITION while none is selected.
         */
        private int mSelectedItem;

        public GameAdapter(List<GameListItemContainer> games) {
            // Ids come from the containers' hashCode, so rows keep their identity across
            // notifyDataSetChanged.
            setHasStableIds(true);
            mGames = games;
            mSelectedItem = RecyclerView.NO_POSITION;
        }

        @Override
        public long getItemId(int position) {
            return mGames.get(position).hashCode();
        }

        @Override
        public int getItemViewType(int position) {
            return mGames.get(position).getViewType();
        }

        @Override
        public GameListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            GameListViewHolder holder = null;
            View v;
            switch (viewType) {
                case VIEW_TYPE_HEADER:
                    v = layoutInflater.inflate(R.layout.list_item_game_header, parent, false);
                    holder = new HeaderHolder(v);
                    break;
                case VIEW_TYPE_GAME:
                    v = layoutInflater.inflate(R.layout.list_item_game, parent, false);
                    holder = new GameHolder(v);
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(GameListViewHolder holder, int position) {
            GameListItemContainer container = mGames.get(position);
            container.bindViewHolder(holder);
        }

        @Override
        public int getItemCount() {
            return mGames.size();
        }

        public void setGames(List<GameListItemContainer> games) {
            mGames = games;
        }

        /**
         * Both the old and the new row are redrawn, so bindGame clears the old highlight and sets
         * the new one.
         */
        public void setSelectedItem(int selectedItem) {
            int prevSelectedItem = mSelectedItem;
            mSelectedItem = selectedItem;
            notifyItemChanged(prevSelectedItem);
            notifyItemChanged(mSelectedItem);
        }

        public int getSelectedItem() {
            return mSelectedItem;
        }
    }

    /**
     * Both bind methods do nothing by default, so each holder overrides only the one for its kind
     * of row.
     */
    private abstract class GameListViewHolder extends RecyclerView.ViewHolder {
        public GameListViewHolder(View itemView) {
            super(itemView);
        }
        public void bindGame(Game game, boolean lastInSection) {}
        public void bindHeader(GameListHeader header) {}
    }

    private class GameHolder extends GameListViewHolder
    implements View.OnClickListener {

        private Game mGame;
        private TextView mTitleTextView;
        private TextView mPlatformTextView;
        private TextView mFormatTextView;
        private TextView mSizeTextView;
        private TextView mUserTextView;
        private ImageView mGameIconImageView;
        private View mDivider;

        public GameHolder(View itemView) {
            super(itemView);

            mGameIconImageView = (ImageView)itemView.findViewById(R.id.list_item_game_image);
            mTitleTextView = (TextView)itemView.findViewById(R.id.list_item_game_title);
            mPlatformTextView = (TextView)itemView.findViewById(R.id.list_item_game_platform);
            mFormatTextView = (TextView)itemView.findViewById(R.id.list_item_game_format);
            mSizeTextView = (TextView)itemView.findViewById(R.id.list_item_game_size);
            mUserTextView = (TextView)itemView.findViewById(R.id.list_item_game_user);
            mDivider = itemView.findViewById(R.id.list_item_game_divider);

            itemView.setOnClickListener(this);
        }

        @Override
        public void bindGame(Game game, boolean lastInSection) {
            mGame = game;
            mTitleTextView.setText(mGame.getTitle());
            mPlatformTextView.setText(mGame.getPlatform());
            mFormatTextView.setText(mGame.getFormat());
            mSizeTextView.setText(Game.humanReadableSize(mGame.getTotalSize()));
            mUserTextView.setText(mGame.getUser());
            // The placeholder replaces any icon left from a game this recycled row showed before,
            // until the new thumbnail arrives.
            mGameIconImageView.setImageResource(R.drawable.ic_image_download);

            mDivider.setVisibility(lastInSection ? View.GONE : View.VISIBLE);

            // This holder is the target the downloader later hands back to onThumbnailDownloaded.
            mThumbnailDownloader.queueThumbnail(this, game.getFullImgUrl(), game.getGameId());

            // Compared with the adapter's selection; onClick reports the same layout position,
            // header rows included.
            boolean selected = (getLayoutPosition() == mGameAdapter.getSelectedItem());
            itemView.setSelected(selected);
        }

        public void bindGameIconDrawable(Drawable drawable) {
            mGameIconImageView.setImageDrawable(drawable);
        }

        @Override
        public void onClick(View v) {
            mCallbacks.onGameClicked(mGame, getLayoutPosition());
        }
    }

    /**
     * Used both for header rows in the list and for the pinned overlay view.
     */
    private class HeaderHolder extends GameListViewHolder {
        private TextView mTextView;
        private GameListHeader mHeader;

        public HeaderHolder(View itemView) {
            super(itemView);
            mTextView = (TextView)itemView.findViewById(R.id.list_item_game_header_text);
        }

        @Override
        public void bindHeader(GameListHeader header) {
            mHeader = header;
            super.bindHeader(mHeader);
            mTextView.setText(mHeader.getCombinedHeader());
        }
    }
}
