/*
 * Implemented by the hosting activity, so that fragments can ask it to swap in another screen or
 * to go back one screen.
 */
package dev.dev7.dvpn.interfaces;

import androidx.fragment.app.Fragment;

public interface ChangeFragmentListener {
    void changeFragment(Fragment oldFragment, Fragment newFragment, String tag, boolean IsMainFragment);

    void backFragment();
}
