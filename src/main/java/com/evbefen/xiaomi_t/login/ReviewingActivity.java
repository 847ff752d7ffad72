/*
 * Shows a fixed under-review screen whose single button leads to IndexActivity. The activity sets
 * the title and loads ReviewingFragment, which inflates the layout and wires the button; the click
 * starts IndexActivity and finishes the hosting activity.
 */
package com.evbefen.xiaomi_t.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi_t.IndexActivity;
import com.evbefen.xiaomi_t.R;

/**
 * 正在审核
 */
public class ReviewingActivity extends ActivityBase {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addTitle("正在审核");
		loadFragment(new ReviewingFragment());
		setCanExit();
	}

	public static class ReviewingFragment extends FragmentBase {
		OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses a plain intent instead of IndexActivity.show, then finishes the host so
				// back does not return to this screen.
				Intent mainIntent = new Intent(getActivity(), IndexActivity.class);
				startActivity(mainIntent);
				getActivity().finish();

			}
		};

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setContentView(R.layout.fragment_reviewing);
			TextView btn_ok = (TextView) rootView.findViewById(R.id.btn_ok);
			btn_ok.setOnClickListener(clickListener);

			return rootView;
		}
	}
}
