/*
 * Wraps a country row view that already exists, exposing its flag image and its name text. Unlike
 * the other bindings it does not inflate anything: bind takes a row someone else inflated, which
 * suits list rows whose views are reused.
 */
package com.unblock.proxy.turbo.vpn.master.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.unblock.proxy.turbo.vpn.master.R;

/**
 * View binding of country_item_layout.xml, written by hand as the view-binding generator would.
 */
public final class CountryItemLayoutBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final ImageView countryFlag;
    public final TextView countryName;

    /**
     * If either id is missing from the row, findViewById leaves that field null.
     */
    private CountryItemLayoutBinding(LinearLayout rootView) {
        this.rootView = rootView;
        countryFlag = rootView.findViewById(R.id.country_flag);
        countryName = rootView.findViewById(R.id.country_name);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static CountryItemLayoutBinding bind(View view) {
        // The cast throws unless the view passed in is a LinearLayout, the top element of
        // country_item_layout.
        return new CountryItemLayoutBinding((LinearLayout) view);
    }
}
