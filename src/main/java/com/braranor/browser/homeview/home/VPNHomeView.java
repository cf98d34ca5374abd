/*
 * Shows the home screen's VPN row as one horizontal LinearLayout built from an inflated layout,
 * and turns taps into calls on a VPNOperatorListener. The constructor inflates the layout, finds
 * the server text, divider and icon, and creates the connected-state drawable before attaching
 * click handlers. A tap on the icon may swap in that drawable, then disables the icon and reports
 * onIconClick. A tap anywhere else on the row reports onRootClick.
 */
package com.braranor.browser.homeview.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.browser.module.homeview.DrawableIds;
import app.browser.module.homeview.LayoutIds;
import app.browser.module.homeview.ViewIds;
import app.browser.module.homeview.widget.vpn.VpnIconDrawable;

/**
 * 首页VPN显示，多个部件合成一个
 */
public class VPNHomeView extends LinearLayout implements View.OnClickListener {
    public Context context;
    public View rootView;
    public TextView serverText;
    public View lineView;
    public ImageView iconView;
    public VPNOperatorListener operatorListener;

    // 以下代码是关于icon的逻辑
    public boolean animating;
    public boolean iconVisible;
    public VpnIconDrawable connectedDrawable;

    public VPNHomeView(Context context) {
        this(context, null);
    }

    public VPNHomeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VPNHomeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setOrientation(LinearLayout.HORIZONTAL);
        initViews();
    }

    public final void initViews() {
        // Inflating with this as the parent and attaching returns the parent itself, so rootView
        // is this view and its click listener covers the whole row.
        rootView = LayoutInflater.from(context).inflate(LayoutIds.layout_vpn_home, this);
        serverText = findViewById(ViewIds.vpn_server);
        lineView = findViewById(ViewIds.vpn_line);
        iconView = findViewById(ViewIds.vpn_icon);

        createDrawable();

        iconView.setEnabled(true);
        iconView.setOnClickListener(this);
        rootView.setOnClickListener(this);
    }

    public final void createDrawable() {
        // 创建已连接状态的图标
        connectedDrawable = new VpnIconDrawable(context, DrawableIds.icon_vpn_connected);
    }

    public final void updateIcon() {
        // The icon keeps its current image while animating is true, while the drawable is missing,
        // or while iconVisible is false.
        if (animating) {
            return;
        }

        if (connectedDrawable == null) {
            return;
        }

        if (iconVisible) {
            iconView.setImageDrawable(connectedDrawable);
            connectedDrawable.setAnimating(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Without a listener every tap is ignored, and the icon is not disabled either.
        if (operatorListener == null) {
            return;
        }

        if (v == rootView) {
            operatorListener.onRootClick();
        } else if (v == iconView) {
            if (iconView.isEnabled()) {
                updateIcon();
                // Disabling the icon makes later icon taps fail the isEnabled check above, so
                // onIconClick fires once until the icon is enabled again.
                iconView.setEnabled(false);
                operatorListener.onIconClick();
            }
        }
    }

    public void setVPNOperatorListener(VPNOperatorListener l) {
        this.operatorListener = l;
    }

    public interface VPNOperatorListener {
        void onRootClick();
        void onIconClick();
    }

}
