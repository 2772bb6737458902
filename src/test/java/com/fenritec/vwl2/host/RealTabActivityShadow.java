package com.fenritec.vwl2.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

/** Lets the framework's TabActivity run, with the real parent of RealParentActivityShadow. */
@Implements(TabActivity.class)
public class RealTabActivityShadow extends RealParentActivityShadow {
}
