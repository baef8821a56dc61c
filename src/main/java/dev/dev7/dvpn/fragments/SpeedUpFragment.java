package dev.dev7.dvpn.fragments;

import androidx.fragment.app.Fragment;

public class SpeedUpFragment extends Fragment {
    // True while the speed-up mode is on; nothing turns it on yet.
    public static boolean IS_SPEED_UP = false;
}
