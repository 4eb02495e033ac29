/*
 * Binds the edit widgets to mCmaWebSite: populateView attaches listeners that write every change
 * straight into that object, and saveCmaWebSite hands the object to CmaWebSiteFactory. A subclass
 * must assign mCmaWebSite with a non-null scheme before calling populateView. Listeners are
 * attached before the initial setChecked and setText calls, so filling the widgets also passes the
 * current values back through them.
 */
package ca.solvavan.android.cmaandroid;

import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;

public class CmaWebSiteEditFragmentBase extends DialogFragment {

    /**
     * Shared with subclasses, which create the site object; the widgets edit it in place.
     */
    protected CmaWebSite mCmaWebSite;
    private RadioButton mHttpRadioButton;
    private RadioButton mHttpsRadioButton;
    private EditText mHostnameEditText;
    private EditText mDirectoryEditText;
    private EditText mPortEditText;

    protected void populateView(View v) {
        mHttpRadioButton = (RadioButton) v.findViewById(R.id.fragment_cmaweb_site_edit_radio_http);
        // Each radio listener acts only when its button becomes checked, so the uncheck event on
        // the other button never overwrites the scheme.
        mHttpRadioButton.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    mCmaWebSite.setScheme(getString(R.string.http));
                }
            }
        });
        // If the scheme matches neither string, neither button starts checked and the scheme is
        // kept as it is.
        mHttpRadioButton.setChecked(mCmaWebSite.getScheme().equals(getString(R.string.http)));

        mHttpsRadioButton = (RadioButton) v.findViewById(R.id.fragment_cmaweb_site_edit_radio_https);
        mHttpsRadioButton.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    mCmaWebSite.setScheme(getString(R.string.https));
                }
            }
        });
        mHttpsRadioButton.setChecked(mCmaWebSite.getScheme().equals(getString(R.string.https)));

        // Hostname and directory are copied on every keystroke, so the object always holds the
        // field's current text.
        mHostnameEditText = (EditText) v.findViewById(R.id.fragment_cmaweb_site_edit_scheme_hostname);
        mHostnameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mCmaWebSite.setHostname(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });
        mHostnameEditText.setText(mCmaWebSite.getHostname());

        mDirectoryEditText = (EditText) v.findViewById(R.id.fragment_cmaweb_site_edit_scheme_directory);
        mDirectoryEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mCmaWebSite.setDirectory(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });
        mDirectoryEditText.setText(mCmaWebSite.getDirectory());

        mPortEditText = (EditText) v.findViewById(R.id.fragment_cmaweb_site_edit_scheme_port);
        mPortEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text clears the port to null so no port goes into the address, and so does
                // text that is not a valid int, such as a number past Integer.MAX_VALUE.
                if(s.length() > 0) {
                    try {
                        mCmaWebSite.setPort(Integer.parseInt(s.toString()));
                    } catch (NumberFormatException e) {
                        mCmaWebSite.setPort(null);
                    }
                } else {
                    mCmaWebSite.setPort(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });
        // A null port leaves the field empty instead of showing "null".
        if(mCmaWebSite.getPort() != null) {
            mPortEditText.setText(mCmaWebSite.getPort().toString());
        }
    }

    protected void saveCmaWebSite() {
        // For a site with no id the factory inserts a row and stores the new id on mCmaWebSite, so
        // a second save updates that row instead of adding another.
        CmaWebSiteFactory fac = CmaWebSiteFactory.get(getActivity());
        fac.saveCmaWebSite(mCmaWebSite);
    }
}
