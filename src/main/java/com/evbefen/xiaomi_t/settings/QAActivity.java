/*
 * Shows the frequently-asked-questions screen. The activity sets the title and loads QAFragment,
 * which inflates fragment_qa, looks up its list view and wires a customer-service button to a
 * phone call.
 */
package com.evbefen.xiaomi_t.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi_t.R;

public class QAActivity extends ActivityBase {

	/**
	 * Starts this screen from any Context without extras.
	 */
	public static void show(Context mContext) {
		Intent it = new Intent(mContext, QAActivity.class);
		mContext.startActivity(it);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addNavTitle("常见问题");
		loadFragment(new QAFragment());
	}

	public static class QAFragment extends FragmentBase {

	    ListView listView;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setContentView(R.layout.fragment_qa);
			// init must run after setContentView so the lookups on myRootView find the inflated
			// views.
			init(savedInstanceState);
			return rootView;
		}

		@Override
		public void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);
			// The list view is only looked up here and receives no adapter in this code.
			listView = (ListView) myRootView.findViewById(R.id.list_view);
			
			View btn_kefu = myRootView.findViewById(R.id.btn_kefu);
			btn_kefu.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Passes a fixed number to FragmentBase's dialPhone helper whenever the button
					// is tapped.
					dialPhone(4006315151L);
				}
			});
		}
		

	}

}
