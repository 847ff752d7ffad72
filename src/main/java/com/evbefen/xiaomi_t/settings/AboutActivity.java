/*
 * Shows an about screen: the activity adds a navigation title and hosts AboutFragment, which
 * inflates its layout, fills in the app name and a version line, and wires a button to dial a
 * fixed number.
 */
package com.evbefen.xiaomi_t.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.util.AppUtil;
import com.evbefen.xiaomi_t.R;

public class AboutActivity extends ActivityBase {

    /**
     * Launches the screen with a plain intent carrying no extras.
     */
    public static void show(Context ctx){
        Intent it = new Intent(ctx, AboutActivity.class);
        ctx.startActivity(it);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addNavTitle("关于我们");
        loadFragment(new AboutFragment());
    }

    public static class AboutFragment extends FragmentBase{
        TextView app_name,app_version,dial_btn;
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // init reads rootView, so it must run after setContentView has filled it.
            super.onCreateView(inflater, container, savedInstanceState);
            setContentView(R.layout.fragment_about);
            init(savedInstanceState);
            return rootView;
        }

        @Override
        public void init(Bundle savedInstanceState) {
            super.init(savedInstanceState);
            app_name = (TextView)rootView.findViewById(R.id.app_name);
            app_version = (TextView)rootView.findViewById(R.id.app_version);
            dial_btn = (TextView)rootView.findViewById(R.id.dial_btn);
            app_name.setText("物流小秘(司机版)");
            // Combines the version name and build from AppUtil, for example "版本: V1.2(Build:34)
            // for Android".
            app_version.setText("版本: V"+ AppUtil.getAppVersion(getActivity())
                    +"(Build:"+ AppUtil.getAppBuild(getActivity())+") for Android");
            dial_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The trailing l makes the literal a long, since the value is beyond int
                    // range.
                    dialPhone(4006315151l);
                }
            });
        }
    }
}
