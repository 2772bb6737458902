package com.fenritec.vwl2.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Replaces Robolectric's TabHost shadow so that the framework's own TabHost runs. */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {
}
