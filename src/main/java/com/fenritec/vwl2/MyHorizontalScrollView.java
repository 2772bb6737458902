/*
 * Horizontal scroller that shows or hides the leftArrow and rightArrow views of its parent
 * depending on how far its content is scrolled. After every layout it reruns the scroll handler
 * with the unchanged current offset, so the arrows also match the first layout and any size
 * change, not just real scrolls.
 */
package com.fenritec.vwl2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

public class MyHorizontalScrollView extends HorizontalScrollView {
    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyHorizontalScrollView(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        //call onScrollChanged to set the left and right arrow for the current scroll offset
        onScrollChanged(getScrollX(),getScrollY(),getScrollX(),getScrollY());
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Requires the parent to be a View holding both arrow ids and this scroller to have a
        // first child, whose measured width is the full scrollable content.
        View parent = ((View)getParent());
        // An edge counts as reached within 50 px: e.g. child width 800, parent width 400 and
        // offset 360 leave 800 - 360 - 400 = 40 < 50, so the right arrow hides, while offset 0
        // hides the left one.
        if (l < 50 && (getChildAt(0).getMeasuredWidth() - l - parent.getMeasuredWidth()) < 50) {
            parent.findViewById(R.id.leftArrow).setVisibility(INVISIBLE);
            parent.findViewById(R.id.rightArrow).setVisibility(INVISIBLE);
        } else if (l < 50) {
            parent.findViewById(R.id.leftArrow).setVisibility(INVISIBLE);
            parent.findViewById(R.id.rightArrow).setVisibility(VISIBLE);
        } else {
            parent.findViewById(R.id.leftArrow).setVisibility(VISIBLE);
            if ((getChildAt(0).getMeasuredWidth() - l - parent.getMeasuredWidth()) < 50) {
                parent.findViewById(R.id.rightArrow).setVisibility(INVISIBLE);
            } else {
                parent.findViewById(R.id.rightArrow).setVisibility(VISIBLE);
            }
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
