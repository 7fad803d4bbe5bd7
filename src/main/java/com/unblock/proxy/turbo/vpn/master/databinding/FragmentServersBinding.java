/*
 * Gives the servers screen typed access to its back button and its country list. inflate builds
 * fragment_servers without a parent, and the private constructor looks up both views once by id.
 * getRoot returns the LinearLayout for the screen to show.
 */
package com.unblock.proxy.turbo.vpn.master.databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.unblock.proxy.turbo.vpn.master.R;

/**
 * View binding of fragment_servers.xml, written by hand as the view-binding generator would.
 */
public final class FragmentServersBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final Button backBtn;
    public final RecyclerView countriesRv;

    /**
     * Both lookups run once here. A missing id leaves its field null.
     */
    private FragmentServersBinding(LinearLayout rootView) {
        this.rootView = rootView;
        backBtn = rootView.findViewById(R.id.back_btn);
        countriesRv = rootView.findViewById(R.id.countries_rv);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static FragmentServersBinding inflate(LayoutInflater inflater) {
        // The cast requires the layout's top element to be a LinearLayout. Because there is no
        // parent, the root's layout params are not resolved against a container.
        return new FragmentServersBinding((LinearLayout) inflater.inflate(R.layout.fragment_servers, null, false));
    }
}
