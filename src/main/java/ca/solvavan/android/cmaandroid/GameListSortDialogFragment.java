/*
 * Shows a single-choice dialog for the game list's sort column, starting from the column stored in
 * SettingsManager. The positive button writes the chosen column back and reports RESULT_OK to the
 * target fragment. The negative button reports RESULT_CANCELED without saving. The pending choice
 * lives in mSelectedIndex, which onCreate sets before onCreateDialog builds the list, and which
 * survives recreation through the saved state.
 */
package ca.solvavan.android.cmaandroid;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import java.util.Arrays;

public class GameListSortDialogFragment extends DialogFragment {
    private static final String KEY_SELECTED_INDEX = "selectedIndex";
    /**
     * Parallel to sSortChoiceIds: index i holds the column stored for the title at index i, so the
     * two arrays must keep the same length and order.
     */
    private final static String[] sSortCols = { "title", "total_size" };
    private @StringRes static final int[] sSortChoiceIds = { R.string.sort_choice_title, R.string.sort_choice_size };

    private int mSelectedIndex;
    private String[] mChoiceTitles;

    public GameListSortDialogFragment() {
    }

    public static GameListSortDialogFragment newInstance() {
        return new GameListSortDialogFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String selectedChoice = SettingsManager.get(getActivity()).getSortBy();
        // indexOf gives -1 for a stored column not offered here, such as another column that
        // setSortBy accepts; max turns that into 0, the title choice.
        mSelectedIndex = Math.max(Arrays.asList(sSortCols).indexOf(selectedChoice), 0);
        if (savedInstanceState != null) {
            // A saved index takes priority over the setting, so a choice not yet confirmed
            // survives recreation.
            mSelectedIndex = savedInstanceState.getInt(KEY_SELECTED_INDEX, mSelectedIndex);
        }
        mChoiceTitles = new String[sSortChoiceIds.length];
        for (int i = 0; i < sSortChoiceIds.length; i++) {
            mChoiceTitles[i] = getResources().getString(sSortChoiceIds[i]);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_SELECTED_INDEX, mSelectedIndex);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.sort_dialog_title);

        builder.setSingleChoiceItems(mChoiceTitles, mSelectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the field changes; nothing is saved until the positive button is pressed.
                mSelectedIndex = which;
            }
        });

        builder.setPositiveButton(R.string.sort_dialog_positive, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                SettingsManager.get(getActivity()).setSortBy(sSortCols[mSelectedIndex]);
                sendResult(Activity.RESULT_OK);
            }
        });

        builder.setNegativeButton(R.string.sort_dialog_negative, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                sendResult(Activity.RESULT_CANCELED);
            }
        });

        return builder.create();
    }

    private void sendResult(int resultCode) {

        if (getTargetFragment() != null) {
            // No Intent is passed, so the target learns only the result code; without a target
            // fragment, nothing is reported.
            getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, null);
        }
    }
}
