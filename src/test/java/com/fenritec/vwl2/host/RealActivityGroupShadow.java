package com.fenritec.vwl2.host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

/** Lets the framework's ActivityGroup and LocalActivityManager run the child activities. */
@Implements(ActivityGroup.class)
public class RealActivityGroupShadow extends RealParentActivityShadow {
}
