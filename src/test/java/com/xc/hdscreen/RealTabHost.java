package com.xc.hdscreen;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow adds the tab indicators to the TabHost instead of its
 * TabWidget, and PotalActivity styles them through getTabWidget().getChildAt(i): every test
 * (robolectric.properties) lets TabHost and its specs run their real code.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
