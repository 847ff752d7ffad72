/*
 * Works as a two-step state machine on one list. While pickingLength is false the rows are truck
 * types; tapping one stores it in truckType and swaps in that type's lengths from
 * TruckType4LengthUtil. Tapping a length stores truckLength and finishes with status 1. Both
 * fields keep their values after finishing, so after a cancel in the length step truckType holds
 * the new type but truckLength the previous one.
 */
package com.evbefen.xiaomi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evbefen.xiaomi.util.TruckType4LengthUtil;
import com.evbefen.xiaomi_t.Const;
import com.evbefen.xiaomi_t.R;

import java.util.Arrays;
import java.util.List;

/**
 * Inline picker of a truck type and then one of the lengths that type allows. The listener gets
 * status 1 once a length is picked and 0 on cancel; either way the list starts again at the types.
 */
public class TruckTypeLengthView extends LinearLayout {

	public interface TruckTypeLengthViewListener {
		void OnTypeLengthViewFinish(TruckTypeLengthView v, int status);
	}

	private boolean allowAnyType;
	private String truckType, truckLength;
	private boolean pickingLength;
	private TruckTypeLengthViewListener listener;
	private ListView list;

	public TruckTypeLengthView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View.inflate(context, R.layout.view_truck_param, this);
		list = (ListView) findViewById(R.id.param_list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String item = (String) parent.getItemAtPosition(position);
				if (!pickingLength) {
					truckType = item;
					pickingLength = true;
					// allowAnyType chooses which of the two length lists from TruckType4LengthUtil
					// is shown.
					show(allowAnyType ? TruckType4LengthUtil.getLengthWithTypeNoLimit(item)
							: TruckType4LengthUtil.getLengthWithType(item));
				} else {
					truckLength = item;
					finish(1);
				}
			}
		});
		findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish(0);
			}
		});
		showTypes();
	}

	private void show(List<String> items) {
		list.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, items));
	}

	private void showTypes() {
		pickingLength = false;
		show(Arrays.asList(allowAnyType ? Const.TruckTypeAddNoSelect : Const.TruckType));
	}

	private void finish(int status) {
		// The list returns to the types before the listener runs, so the listener finds the view
		// ready for a new pick.
		showTypes();
		if (listener != null)
			listener.OnTypeLengthViewFinish(this, status);
	}

	public void setAllowAnyType(boolean allowAnyType) {
		this.allowAnyType = allowAnyType;
		// Changing this in the middle of a pick returns the list to the type step.
		showTypes();
	}

	public void setTruckParamlistener(TruckTypeLengthViewListener l) {
		listener = l;
	}

	public String getTruckType() {
		return truckType;
	}

	public String getTruckLength() {
		return truckLength;
	}
}
