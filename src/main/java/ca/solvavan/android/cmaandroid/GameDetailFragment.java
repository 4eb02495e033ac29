/*
 * Shows one stored game: its title, its icon, rows for id, platform, format and user, and a pie
 * chart of how its storage splits into game, patch, DLC, save data and other. onCreate looks the
 * game up by the id in the fragment arguments and finishes the host activity when none is found,
 * after which onCreateView builds nothing. A pre-draw listener resizes the chart from its measured
 * width and scales its center text. A background task loads the icon from the cache directory or
 * the network and replaces the placeholder with it.
 */
package ca.solvavan.android.cmaandroid;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GameDetailFragment extends Fragment {
    /**
     * Key for the game's database id in the arguments bundle; newInstance writes it and onCreate
     * reads it.
     */
    private static final String ARG_GAME_ID = "gameId";

    /**
     * Game loaded in onCreate; null means the lookup failed and the views are never built.
     */
    private Game mGame;
    private TextView mGameTitleTextView;
    private ImageView mIconView;
    private LinearLayout mGameDetailsLayout;
    private PieChart mStorageChart;

    public static GameDetailFragment newInstance(Long gameId) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_GAME_ID, gameId);

        GameDetailFragment fragment = new GameDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        GameFactory factory = GameFactory.get(getActivity());
        Long gameId = (Long)args.getSerializable(ARG_GAME_ID);
        // getGame returns null when no row has this id; a null id fails there, so callers must
        // pass one.
        mGame = factory.getGame(gameId);

        if (mGame == null){
            getActivity().finish();
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        // the activity is already finishing when the game could not be found
        if (mGame == null){
            return null;
        }

        View v = inflater.inflate(R.layout.fragment_game_detail, container, false);

        mGameTitleTextView = (TextView)v.findViewById(R.id.fragment_game_detail_game_title);
        mGameTitleTextView.setText(mGame.getTitle());

        mIconView = (ImageView)v.findViewById(R.id.fragment_game_detail_icon);
        // The download placeholder stays until IconLoadTask delivers a decodable bitmap.
        mIconView.setImageResource(R.drawable.ic_image_download);
        mGameDetailsLayout = (LinearLayout)v.findViewById(R.id.fragment_game_detail_game_details);
        // A divider goes before every detail row, so the four rows get four dividers, the first
        // one above the game id.
        for (View detailView : getGameDetailViews(inflater)){
            mGameDetailsLayout.addView(createDividerView(inflater, container));
            mGameDetailsLayout.addView(detailView);
        }

        mStorageChart = (PieChart)v.findViewById(R.id.fragment_game_detail_storage_chart);

        // Sizes that are zero or negative add no slice, so a game with only a game size draws a
        // single full circle.
        mStorageChart.setData(getPieData());
        mStorageChart.setDrawSliceText(false);
        mStorageChart.setDrawHoleEnabled(true);

        Legend l = mStorageChart.getLegend();
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_CENTER);
        l.setTypeface(Typeface.SANS_SERIF);
        l.setTextSize(13f);

        mStorageChart.setCenterTextTypeface(Typeface.SANS_SERIF);

        mStorageChart.setDescription(null);
        mStorageChart.setCenterText(Game.humanReadableSize(mGame.getTotalSize()));

        mStorageChart.invalidate();

        final ViewTreeObserver observer = mStorageChart.getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
            // Returning false cancels the current draw. The listener stays registered and runs
            // before each later draw, so the size is rechecked on every pass.
            boolean returnVal = true;
            // Skipped once the fragment is detached, since getResources needs an attached
            // fragment.
            if (GameDetailFragment.this.isAdded()){
                ViewGroup.LayoutParams params = mStorageChart.getLayoutParams();
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

                int maxHeightPixels = displayMetrics.heightPixels;
                int newWidth = params.width;

                // Height starts from the chart's measured width. For example, width 1080 on a
                // 1920-pixel-high display is not capped and gives 1080 * 3 / 5 = 648. Width 2000
                // on a 1200-pixel display becomes 960 and then 576, and the width is set to 1200.
                int newHeight = mStorageChart.getWidth();
                if (newHeight > maxHeightPixels){
                    newHeight = maxHeightPixels * 4 / 5; //start by taking 80% of max height
                    newWidth = maxHeightPixels; //cap the width at the display height
                }
                newHeight = newHeight * 3 / 5; //then take 60% of that

                // New params are set only when the size differs, so after one resize the next pass
                // finds them equal and lets the draw go ahead.
                if (params.width != newWidth || params.height != newHeight){
                    mStorageChart.setLayoutParams(new LinearLayout.LayoutParams(newWidth, newHeight));
                    returnVal = false; //trigger another draw pass, since we've changed the size
                }

                float density = displayMetrics.density;
                float circleBoxWidthDp = mStorageChart.getCircleBox().width() / density;
                // Center text is a tenth of the hole's box width in dp, so a 600-pixel box at
                // density 2 is 300 dp and gets size 30.
                float textSize = circleBoxWidthDp / 10f;
                mStorageChart.setCenterTextSize(textSize);
                }
            return returnVal;
            }
        });

        // The task keeps a reference to this fragment; it takes the cache directory now, since
        // getActivity is null in the background if the fragment was detached first.
        new IconLoadTask().execute();
        return v;
    }

    private String getPieLabel(@StringRes int stringRes, long size){
        return getString(stringRes) + " (" + Game.humanReadableSize(size) + ")";
    }

    private PieData getPieData(){
        List<PieEntry> yVals = new ArrayList<PieEntry>();

        addToPieVals(yVals, R.string.game_size, mGame.getGameSize());
        addToPieVals(yVals, R.string.patch_size, mGame.getPatchSize());
        addToPieVals(yVals, R.string.dlc_size, mGame.getDlcSize());
        addToPieVals(yVals, R.string.savedata_size, mGame.getSaveDataSize());
        addToPieVals(yVals, R.string.other_size, mGame.getOtherSize());

        // Values are hidden here and slice text in onCreateView, so the sizes appear only in the
        // legend labels built by getPieLabel.
        PieDataSet set = new PieDataSet(yVals, null);
        set.setColors(ColorTemplate.COLORFUL_COLORS);
        set.setDrawValues(false);

        return new PieData(set);
    }

    private void addToPieVals(List<PieEntry> yVals, @StringRes int label, long size){
        if (size > 0){
            yVals.add(new PieEntry(size, getPieLabel(label, size)));
        }
    }

    private List<View> getGameDetailViews(LayoutInflater inflater){
        List<View> views = new ArrayList<>();
        views.add(createListItemView(inflater, R.string.game_id, mGame.getGameId()));
        views.add(createListItemView(inflater, R.string.platform, mGame.getPlatform()));
        views.add(createListItemView(inflater, R.string.format, mGame.getFormat()));
        views.add(createListItemView(inflater, R.string.user, mGame.getUser()));
        return views;
    }

    private View createListItemView(LayoutInflater inflater, @StringRes int textId, String detail){
        // Inflated with no parent, so the row takes the default layout params of the LinearLayout
        // it is later added to.
        View v = inflater.inflate(android.R.layout.simple_list_item_2, null);
        TextView titleView = (TextView)v.findViewById(android.R.id.text1);
        TextView detailView = (TextView)v.findViewById(android.R.id.text2);

        titleView.setText(textId);
        detailView.setText(detail);

        return v;
    }

    private View createDividerView(LayoutInflater inflater, ViewGroup container){
        return inflater.inflate(R.layout.divider, container, false);
    }

    /**
     * Loads the icon off the main thread and sets it on mIconView back on the main thread; the
     * game id serves as the cache file name.
     */
    private class IconLoadTask extends AsyncTask<Void, Void, Bitmap> {
        private final File mCacheDir = getActivity().getCacheDir();

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Only IOException is caught here; the downloader itself returns null when the cached
            // or downloaded bytes do not decode.
            GameDownloader downloader = new GameDownloader();
            Bitmap bitmap = null;
            try {
                bitmap = downloader.getCachedBitmap(
                        mGame.getFullImgUrl(),
                        mGame.getGameId(),
                        mCacheDir);
            }catch (IOException e) {
                // keep the placeholder icon
            }
            return bitmap;
        }
        @Override
        protected void onPostExecute(Bitmap bitmap){
            // A null bitmap, from an IO failure or bytes that do not decode, leaves the download
            // placeholder in place; a detached fragment has no resources to draw it with.
            if (bitmap != null && isAdded()) {
                Drawable d = new BitmapDrawable(GameDetailFragment.this.getResources(), bitmap);
                mIconView.setImageDrawable(d);
            }
        }
    }
}
