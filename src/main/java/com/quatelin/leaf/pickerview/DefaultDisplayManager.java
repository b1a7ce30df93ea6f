package com.quatelin.leaf.pickerview;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Shows a layout in the middle of a screen, over its content, until dismissed.
 */
public class DefaultDisplayManager {

    private View mLayout;

    public static DefaultDisplayManager newInstance() {
        return new DefaultDisplayManager();
    }

    public void setLayout(View layout) {
        mLayout = layout;
    }

    /** Shows the layout over the screen that the given view was made for. */
    public void show(View view) {
        ViewGroup content = (ViewGroup) ((Activity) view.getContext()).findViewById(android.R.id.content);
        content.addView(mLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void dismiss() {
        ViewGroup parent = (ViewGroup) mLayout.getParent();
        if (parent != null) {
            parent.removeView(mLayout);
        }
    }
}
