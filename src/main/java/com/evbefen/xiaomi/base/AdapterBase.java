/*
 * Base list adapter that keeps its items in one ArrayList it owns, which getCount, getItem and
 * getItemId (the position itself) all read. setDatas, addDatas and remove change that list and
 * always call notifyDataSetChanged.
 */
package com.evbefen.xiaomi.base;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类，子类只需实现getView
 */
public abstract class AdapterBase<E> extends BaseAdapter {
	protected List<E> datas = new ArrayList<E>();

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public E getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 替换全部数据，null清空列表
	 */
	public void setDatas(List<E> ds) {
		datas = new ArrayList<E>();
		addDatas(ds);
	}

	public void addDatas(List<E> ds) {
		if (ds != null)
			datas.addAll(ds);
		notifyDataSetChanged();
	}

	public void remove(E item) {
		datas.remove(item);
		notifyDataSetChanged();
	}
}
