/*
 * fill rebuilds the list whenever paramType or showNotSelect changes, and once in the constructor
 * with type 0 and no "不限" entry. Tapping a row stores its text in selectedParam and finishes as
 * not cancelled. The cancel button finishes as cancelled and leaves selectedParam at the earlier
 * pick, or null.
 */
package com.evbefen.xiaomi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evbefen.xiaomi_t.Const;
import com.evbefen.xiaomi_t.R;

/**
 * Inline list for picking one truck parameter. Param type 0 lists truck lengths, 1 truck types,
 * 2 and 5 cargo types. With setShowNotSelect(true) the lengths and types start with "不限".
 * Picking an item or cancelling tells the listener.
 */
public class TruckParamView extends LinearLayout {

	public interface TruckParamViewListener {
		void OnTruckParamViewFinish(TruckParamView v, boolean isCanceled);
	}

	static final String[] CARGO_TYPES = { "整车", "重货", "泡货" };

	private int paramType;
	private boolean showNotSelect;
	private String selectedParam;
	private TruckParamViewListener listener;
	private ListView list;

	public TruckParamView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View.inflate(context, R.layout.view_truck_param, this);
		list = (ListView) findViewById(R.id.param_list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedParam = (String) parent.getItemAtPosition(position);
				finish(false);
			}
		});
		findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish(true);
			}
		});
		fill();
	}

	/**
	 * Nothing happens when no listener is set.
	 */
	void finish(boolean canceled) {
		if (listener != null)
			listener.OnTruckParamViewFinish(this, canceled);
	}

	private void fill() {
		// Any paramType other than 0 or 1 shows CARGO_TYPES, and showNotSelect has no effect on
		// that list.
		String[] items = paramType == 0 ? (showNotSelect ? Const.TruckLengthNoLimit : Const.TruckLength)
				: paramType == 1 ? (showNotSelect ? Const.TruckTypeAddNoSelect : Const.TruckType) : CARGO_TYPES;
		// Setting a new adapter replaces the old rows entirely.
		list.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, items));
	}

	public void setParamType(int paramType) {
		this.paramType = paramType;
		fill();
	}

	public int getParamType() {
		return paramType;
	}

	public void setShowNotSelect(boolean showNotSelect) {
		this.showNotSelect = showNotSelect;
		// Takes effect at once, because the list is refilled for the current paramType.
		fill();
	}

	public void setTruckParamlistener(TruckParamViewListener l) {
		listener = l;
	}

	public String getSelectedParam() {
		return selectedParam;
	}
}
