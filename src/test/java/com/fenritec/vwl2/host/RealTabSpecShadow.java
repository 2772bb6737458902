package com.fenritec.vwl2.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Replaces Robolectric's TabSpec shadow so that real tab indicators and contents are made. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpecShadow {
}
