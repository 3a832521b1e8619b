// Host stand-in: Android's own TabHost. Robolectric replaces it with a fake that keeps the tab
// specs in a list and puts no tab views into the TabWidget, so a FragmentTabHost shows no tabs;
// these empty shadows (registered with @Config(shadows = ...)) let the platform's real code run.
package com.android.widget;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
