package com.xc.hdscreen.fg;

import android.support.v4.app.Fragment;

/**
 * Base of the tab pages of PotalActivity. The pages are created by the support FragmentTabHost,
 * so they are support-library fragments.
 */
public class BaseFragment extends Fragment {
}
