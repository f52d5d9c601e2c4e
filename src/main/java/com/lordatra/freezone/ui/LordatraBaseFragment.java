package com.lordatra.freezone.ui;

import androidx.fragment.app.Fragment;

/**
 * Fragment of the freezone screens that the hosting activity offers the back press first.
 */
public class LordatraBaseFragment extends Fragment {

    /**
     * Returns true when the fragment used the back press. A page that has nothing to go back
     * through leaves it to the activity, which then closes the screen or asks to close the app.
     */
    public boolean onBackPressed() {
        return false;
    }
}
