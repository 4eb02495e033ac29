/*
 * Offers adding a new site in a dialog. onCreate starts an empty site with the http scheme, and
 * onCreateDialog inflates the shared edit layout and binds it through the base class's
 * populateView. The Add button saves and then reports RESULT_OK to the target fragment, while
 * Cancel reports RESULT_CANCELED.
 */
package ca.solvavan.android.cmaandroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

public class CmaWebSiteEditDialogFragment extends CmaWebSiteEditFragmentBase {

    public static CmaWebSiteEditDialogFragment newInstance() {
        return new CmaWebSiteEditDialogFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The scheme has to be set here, because populateView calls equals on it; onCreate runs
        // before onCreateDialog.
        mCmaWebSite = new CmaWebSite();
        mCmaWebSite.setScheme(getString(R.string.http));
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_cmaweb_site_edit, null);
        populateView(v);

        /* Padding is in dp, we need pixels */
        float scale = getResources().getDisplayMetrics().density;
        // Converts dp to pixels and rounds up. Example: density 1.5 gives 30 px horizontally and
        // 15 px vertically, while density 1.33 gives 26.6, which rounds up to 27. Bottom padding
        // stays 0.
        int horizontalPadding = (int) Math.ceil(20 * scale);
        int verticalPadding = (int) Math.ceil(10 * scale);
        v.setPadding(horizontalPadding, verticalPadding, horizontalPadding, 0);

        return new AlertDialog.Builder(getActivity())
                .setView(v)
                .setTitle(R.string.cmaweb_site_add_title)
                .setPositiveButton(R.string.cmaweb_site_dialog_add, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Saving runs before the result is sent, so the row already exists when
                        // the target reacts.
                        saveCmaWebSite();
                        sendResult(Activity.RESULT_OK);
                    }
                })
                .setNegativeButton(R.string.cmaweb_site_dialog_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        sendResult(Activity.RESULT_CANCELED);
                    }
                })
                .create();
    }

    private void sendResult(int resultCode) {
        // With no target fragment the result is dropped; when a target exists it receives null as
        // the Intent data.
        if(getTargetFragment() == null) {
            return;
        }
        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, null);
    }
}
