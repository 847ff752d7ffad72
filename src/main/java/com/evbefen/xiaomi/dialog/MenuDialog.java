/*
 * Drop-down menu built from MenuItem entries in the order they were added. Tapping a row reports
 * that row's index to the item listener, and any tap dismisses the menu.
 */
package com.evbefen.xiaomi.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbefen.xiaomi.base.DialogBase;
import com.evbefen.xiaomi_t.R;

import java.util.ArrayList;

/**
 * 标题栏右上角的下拉菜单，按添加顺序列出；点击一项报告其序号，点击菜单外关闭
 */
public class MenuDialog extends DialogBase {
	/**
	 * Icon resource and title for one row, read in onCreateView.
	 */
	public static class MenuItem {
		int iconResId;
		String title;

		public MenuItem(int iconResId, String title) {
			this.iconResId = iconResId;
			this.title = title;
		}
	}

	public static interface OnMenuItemClickListener {
		public void OnItemClicked(MenuDialog dlg, int index);
	}

	private ArrayList<MenuItem> items = new ArrayList<MenuItem>();
	private OnMenuItemClickListener itemListener;

	/**
	 * Items must be added before showing, because rows are created only once, in onCreateView.
	 */
	public void addMenuItem(MenuItem item) {
		items.add(item);
	}

	public void setItemListerner(OnMenuItemClickListener l) {
		itemListener = l;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.dialog_title_menu, null);
		// No tag is set on the root here, so a tap that lands outside the rows only dismisses.
		rootView.setOnClickListener(clickListener);
		ViewGroup list = (ViewGroup) rootView.findViewById(R.id.menu_list);
		for (int i = 0; i < items.size(); i++) {
			View cell = inflater.inflate(R.layout.cell_title_menu, list, false);
			((ImageView) cell.findViewById(R.id.menu_icon)).setImageResource(items.get(i).iconResId);
			((TextView) cell.findViewById(R.id.menu_text)).setText(items.get(i).title);
			// The row index is stored as the tag, so the third item added reports index 2.
			cell.setTag(i);
			cell.setOnClickListener(clickListener);
			list.addView(cell);
		}
		return rootView;
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// For rows and root alike, dismiss happens before the callback.
			dismiss();
			if (v.getTag() != null && itemListener != null)
				itemListener.OnItemClicked(MenuDialog.this, (Integer) v.getTag());
		}
	};
}
