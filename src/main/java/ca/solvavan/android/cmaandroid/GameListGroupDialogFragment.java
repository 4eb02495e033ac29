/*
 * Shows a multi-choice dialog of the columns the game list can group by, starting from the saved
 * settings or from state saved across recreation. Confirming stores the checked columns in
 * SettingsManager and reports RESULT_OK to the target fragment, which then rebuilds its list;
 * cancelling reports RESULT_CANCELED.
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

import java.util.ArrayList;
import java.util.List;

public class GameListGroupDialogFragment extends DialogFragment {

    private static final String TAG = "GameListGroupDialog";
    private static final String KEY_SELECTED_CHOICES = "selectedChoices";

    /**
     * Parallel to sGroupChoiceIds: index i holds the settings value for the choice titled by entry
     * i.
     */
    private static final String[] sGroupCols = new String[] {
            "user",
            "platform",
            "format" };

    @StringRes
    private static final int[] sGroupChoiceIds = new int[] {
            R.string.group_choice_user,
            R.string.group_choice_platform,
            R.string.group_choice_format };

    private String[] mChoiceTitles;
    private boolean[] mSelectedChoices;

    public static GameListGroupDialogFragment newInstance() {
        return new GameListGroupDialogFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSelectedChoices = new boolean[sGroupChoiceIds.length];
        // Restored choices replace the fresh array; otherwise a column is checked if the saved
        // group-by list contains it, and saved values not in sGroupCols are ignored.
        if (savedInstanceState != null) {
            mSelectedChoices = savedInstanceState.getBooleanArray(KEY_SELECTED_CHOICES);
        } else {
            List<String> savedChoices = SettingsManager.get(getActivity()).getGroupBy();
            for (int i = 0; i<sGroupCols.length; i++) {
                if (savedChoices.contains(sGroupCols[i])) {
                    mSelectedChoices[i] = true;
                }
            }
        }
        mChoiceTitles = new String[sGroupChoiceIds.length];
        for (int i = 0; i<sGroupChoiceIds.length; i++) {
            mChoiceTitles[i] = getResources().getString(sGroupChoiceIds[i]);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBooleanArray(KEY_SELECTED_CHOICES, mSelectedChoices);
    }

    private List<String> getSelectedColumns() {
        List<String> cols = new ArrayList<>();
        // Columns follow array order, not click order: checking format and then user gives [user,
        // format].
        for (int i = 0; i<mSelectedChoices.length; i++) {
            if (mSelectedChoices[i]) {
                cols.add(sGroupCols[i]);
            }
        }
        return cols;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.group_dialog_title);
        // The array gives the initial checks, and the listener keeps it in step with each click,
        // so saving and recreation both see the current state.
        builder.setMultiChoiceItems(mChoiceTitles, mSelectedChoices, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                mSelectedChoices[which] = isChecked;
            }
        });
        builder.setPositiveButton(R.string.group_dialog_positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SettingsManager.get(getActivity()).setGroupBy(getSelectedColumns());
                sendResult(Activity.RESULT_OK);
            }
        });
        builder.setNegativeButton(R.string.group_dialog_negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendResult(Activity.RESULT_CANCELED);
            }
        });

        return builder.create();
    }

    private void sendResult(int resultCode) {
        // Without a target fragment the result is dropped.
        if (getTargetFragment() != null) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, null);
        }
    }
}
