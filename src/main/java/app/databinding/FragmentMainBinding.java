/*
 * Holds typed references to the main screen's views so callers reach them without looking each one
 * up again. inflate builds the fragment_main layout tree and hands its root to the private
 * constructor, which resolves every public field once by id. getRoot then returns that same
 * DrawerLayout, which the screen uses as its content view. The fields stay fixed for the life of
 * the binding, so each binding belongs to one inflated tree.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.navigation.NavigationView;
import com.unblock.proxy.turbo.vpn.master.R;

/**
 * View binding of fragment_main.xml, written by hand as the view-binding generator would.
 */
public final class FragmentMainBinding implements ViewBinding {
    /**
     * The drawer layout at the top of fragment_main; every field below is found inside it.
     */
    private final DrawerLayout rootView;
    public final FrameLayout connectBtnContainer;
    public final ImageView connectBtn;
    public final ProgressBar connectingAnimationView;
    public final TextView connectionDuration;
    public final ImageView countryFlagIv;
    public final TextView countryName;
    public final TextView downloadSpeedTv;
    public final Button menuBtn;
    public final NavigationView navigationMenu;
    public final TextView newIpText;
    public final LinearLayout selectLocation;
    public final TextView serverIp;
    public final TextView uploadSpeedTv;
    public final TextView vpnState;

    /**
     * Each lookup searches the whole tree below the root. If a layout lacks one of these ids,
     * findViewById returns null and that field stays null without any error here.
     */
    private FragmentMainBinding(DrawerLayout rootView) {
        this.rootView = rootView;
        connectBtnContainer = rootView.findViewById(R.id.connect_btn_container);
        connectBtn = rootView.findViewById(R.id.connect_btn);
        connectingAnimationView = rootView.findViewById(R.id.connecting_animation_view);
        connectionDuration = rootView.findViewById(R.id.connection_duration);
        countryFlagIv = rootView.findViewById(R.id.country_flag_iv);
        countryName = rootView.findViewById(R.id.country_name);
        downloadSpeedTv = rootView.findViewById(R.id.download_speed_tv);
        menuBtn = rootView.findViewById(R.id.menu_btn);
        navigationMenu = rootView.findViewById(R.id.navigation_menu);
        newIpText = rootView.findViewById(R.id.new_ip_text);
        selectLocation = rootView.findViewById(R.id.select_location);
        serverIp = rootView.findViewById(R.id.server_ip);
        uploadSpeedTv = rootView.findViewById(R.id.upload_speed_tv);
        vpnState = rootView.findViewById(R.id.vpn_state);
    }

    @Override
    public DrawerLayout getRoot() {
        return rootView;
    }

    public static FragmentMainBinding inflate(LayoutInflater inflater) {
        // The layout is inflated with no parent and is not attached, so the caller must add the
        // root to a container itself. The cast fails with a ClassCastException unless the layout's
        // top element is a DrawerLayout.
        return new FragmentMainBinding((DrawerLayout) inflater.inflate(R.layout.fragment_main, null, false));
    }
}
