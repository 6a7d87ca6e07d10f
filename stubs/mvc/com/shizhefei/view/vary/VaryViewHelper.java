// Stand-in for the MVC list helper library's VaryViewHelper, which no registry serves:
// swaps a layout into the place of a view in its parent, and puts the view back.
package com.shizhefei.view.vary;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class VaryViewHelper {
    private final View view;
    private View currentLayout;

    public VaryViewHelper(View view) {
        this.view = view;
        this.currentLayout = view;
    }

    public Context getContext() {
        return view.getContext();
    }

    /** Puts the layout where the view stands: same parent, index and layout params. */
    public void showLayout(View layout) {
        if (layout == currentLayout) {
            return;
        }
        ViewGroup parent = (ViewGroup) currentLayout.getParent();
        int index = parent.indexOfChild(currentLayout);
        ViewGroup.LayoutParams params = currentLayout.getLayoutParams();
        parent.removeViewAt(index);
        if (layout.getParent() != null) {
            ((ViewGroup) layout.getParent()).removeView(layout);
        }
        parent.addView(layout, index, params);
        currentLayout = layout;
    }

    public void restoreView() {
        showLayout(view);
    }
}
