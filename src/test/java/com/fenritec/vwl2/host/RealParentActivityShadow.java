package com.fenritec.vwl2.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** An Activity shadow whose getParent() is the real parent, so a tab's child sees its group. */
@Implements(Activity.class)
public class RealParentActivityShadow extends ShadowActivity {

	@Implementation
	protected Activity getParent() {
		// The framework's own mParent field, so a child started by an ActivityGroup or TabActivity
		// gets that group.
		return ReflectionHelpers.getField(realActivity, "mParent");
	}
}
