/*
 * Binds the activity_main layout, whose root FrameLayout is the container the activity swaps
 * screens into. inflate creates the tree, and getRoot returns it to be set as the content view.
 */
package com.unblock.proxy.turbo.vpn.master.databinding;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

import com.unblock.proxy.turbo.vpn.master.R;

/**
 * View binding of activity_main.xml, written by hand as the view-binding generator would.
 */
public final class ActivityMainBinding implements ViewBinding {
    private final FrameLayout rootView;

    private ActivityMainBinding(FrameLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        // The layout is inflated without a parent, and the cast requires the layout's top element
        // to be a FrameLayout.
        return new ActivityMainBinding((FrameLayout) inflater.inflate(R.layout.activity_main, null, false));
    }
}
