package ca.solvavan.android.cmaandroid;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

/**
 * Hosts the fragment from createFragment in fragment_container; after a rotation the fragment
 * manager restores the existing fragment instead of a new one being added.
 */
public abstract class SingleFragmentActivity extends AppCompatActivity {

    /**
     * Called only on first creation. After a recreation the restored fragment is used instead.
     */
    protected abstract Fragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);

        FragmentManager fm = getSupportFragmentManager();
        // Checking for an existing fragment keeps a rotation from stacking a second copy.
        if (fm.findFragmentById(R.id.fragment_container) == null) {
            fm.beginTransaction()
                    .add(R.id.fragment_container, createFragment())
                    .commit();
        }
    }
}
