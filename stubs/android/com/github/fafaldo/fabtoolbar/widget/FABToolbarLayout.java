// Stand-in for FABToolbarLayout of com.github.fafaldo:fab-toolbar, which no registry serves here.
// Written from its callers: a RelativeLayout whose first child is the toolbar and whose second is
// the button; show() and hide() swap them without the library's animation.
package com.github.fafaldo.fabtoolbar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class FABToolbarLayout extends RelativeLayout {

    public FABToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Reveals the toolbar and hides the button. */
    public void show() {
        getChildAt(0).setVisibility(VISIBLE);
        getChildAt(1).setVisibility(GONE);
    }

    /** Hides the toolbar and shows the button again. */
    public void hide() {
        getChildAt(0).setVisibility(GONE);
        getChildAt(1).setVisibility(VISIBLE);
    }
}
