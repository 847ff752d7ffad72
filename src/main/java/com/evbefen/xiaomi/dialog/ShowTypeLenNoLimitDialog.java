/*
 * Shows a two-column truck picker. The left list holds every entry of Const.TruckType, and tapping
 * one rebuilds the right list with the lengths typeForLength allows for that type. Tapping a
 * length stores it and, if a dialogListener is set, reports completion with a null payload and
 * closes. Callers therefore read the choice back through getType_str and getLength_str. The layout
 * is the city chooser's with its third list hidden, and the back view simply dismisses.
 */
package com.evbefen.xiaomi.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evbefen.xiaomi.base.DialogBase;
import com.evbefen.xiaomi_t.Const;
import com.evbefen.xiaomi_t.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 选择车长车型的对话框
 */
public class ShowTypeLenNoLimitDialog extends DialogBase implements View.OnClickListener {


    ListView typeList;
    ListView lengthList;

    // 不可见的
    ListView invisiblelist;

    TextView dialog_title;
    View dialog_back;
    View rootView;
    TypeAdapter typeAdapter;
    LengthAdapter lengthAdapter;
    List<String> type;
    List<String> length;
    /**
     * Both selections stay null until the matching list is tapped. type_str is overwritten by each
     * new type tap, while length_str keeps the last length picked even after the type changes.
     */
    private String type_str;
    private String length_str;


    public String getType_str() {
        return type_str;
    }

    AdapterView.OnItemClickListener typeListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 根据车型选车长
            type_str = type.get(position);
            // `length` is replaced rather than cleared, and lengthListener reads this same field, so a
            // length position always indexes the list currently shown.
            length = typeForLength(type_str);
            // A fresh adapter is built around the new list so the right column shows the chosen
            // type's lengths; the previous adapter still points at the old list.
            lengthAdapter = new LengthAdapter(length);
            lengthList.setAdapter(lengthAdapter);
            lengthAdapter.notifyDataSetChanged();
            // The length list gets its click listener only here, so its rows respond only once a
            // type has been chosen.
            lengthList.setOnItemClickListener(lengthListener);
        }

    };

    public String getLength_str() {
        return length_str;
    }

    AdapterView.OnItemClickListener lengthListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            length_str = length.get(position);
            // Without a listener the length is still stored, but the dialog stays open.
            if (dialogListener != null) {
                dialogListener.OnDialogFinish(ShowTypeLenNoLimitDialog.this, null);
                dismiss();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DialogFragment only honours setStyle before its dialog is built, which is why the call
        // sits in onCreate ahead of onCreateView.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_choose_city, null);
        init();
        return rootView;
    }

    /**
     * Reads every view from rootView, so it must run after the layout is inflated in onCreateView.
     */
    private void init() {
        typeList = (ListView) rootView.findViewById(R.id.province_list);
        lengthList = (ListView) rootView.findViewById(R.id.city_list);
        // 不显值且不用的区级
        invisiblelist = (ListView) rootView.findViewById(R.id.district_list);
        // GONE rather than INVISIBLE, so the unused third column takes up no layout space.
        invisiblelist.setVisibility(View.GONE);
        dialog_title = (TextView) rootView.findViewById(R.id.dialog_title);

        dialog_back = rootView.findViewById(R.id.dialog_back);
        dialog_title.setText("选择车长车型");
        dialog_back.setOnClickListener(this);

        // Copied into a list in the same order, so a tapped position in the type list indexes
        // straight into the Const.TruckType order.
        String[] truckType = Const.TruckType;

        type = new ArrayList<String>();
        length = new ArrayList<String>();

        for (String string : truckType) {
            type.add(string);
        }
        typeAdapter = new TypeAdapter(type);
        typeList.setAdapter(typeAdapter);
        typeList.setOnItemClickListener(typeListener);
    }

    /**
     * 根据车型选择车长
     *
     * @param type 具体车型
     */
    public List<String> typeForLength(String type) {
        // Matches by string content against fixed Const.TruckType slots and returns a fresh list
        // of Const.TruckLength entries; a null type gives an empty list. Slot 0 gets the first 2
        // lengths, slot 1 the first 3, slots 4 and 8 everything from index 12 on, slot 5
        // everything from index 3 on, and any other type the whole array. For example, with 20
        // lengths, slot 4 yields indices 12 through 19, eight entries.
        List<String> list = new ArrayList<String>();
        if (type != null) {
            // Branches are tested in order, so if two type slots held equal strings the earlier
            // branch would decide.
            if (type.equals(Const.TruckType[0])) {
                for (int i = 0; i < 2; i++) {
                    list.add(Const.TruckLength[i]);
                }
            } else if (type.equals(Const.TruckType[1])) {
                for (int i = 0; i < 3; i++) {
                    list.add(Const.TruckLength[i]);
                }
            } else if (type.equals(Const.TruckType[4])
                    || type.equals(Const.TruckType[8])) {
                for (int i = 12; i < Const.TruckLength.length; i++) {
                    list.add(Const.TruckLength[i]);
                }
            } else if (type.equals(Const.TruckType[5])) {
                for (int i = 3; i < Const.TruckLength.length; i++) {
                    list.add(Const.TruckLength[i]);
                }
            } else {
                for (int i = 0; i < Const.TruckLength.length; i++) {
                    list.add(Const.TruckLength[i]);
                }
            }
        }
        return list;
    }


    @Override
    public void onClick(View v) {
        // The back view is the only view registered with this listener, so a click just closes the
        // dialog without reporting to dialogListener.
        dismiss();
    }


    /**
     * 车型列表的适配器
     */
    class TypeAdapter extends BaseAdapter {

        ViewHolder vh;
        List<String> list;

        public TypeAdapter(List<String> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click listeners rely on position, not id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Rows are recycled. A new row is inflated only when the list has none to reuse, and
            // the holder kept in its tag avoids repeating findViewById.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = View.inflate(getActivity(), R.layout.cell_choose_city, null);
                vh.textView = (TextView) convertView.findViewById(R.id.region_name);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            vh.textView.setText(list.get(position));

            return convertView;
        }

        class ViewHolder {
            TextView textView;
        }

    }

    /**
     * 车长列表的适配器
     */
    class LengthAdapter extends BaseAdapter {

        ViewHolder vh;
        List<String> list;

        public LengthAdapter(List<String> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Same recycling pattern as the type adapter, but it inflates cell_sub_choose_city and
            // fills region_subname.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = View.inflate(getActivity(),
                        R.layout.cell_sub_choose_city, null);
                vh.textView = (TextView) convertView
                        .findViewById(R.id.region_subname);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            vh.textView.setText(list.get(position));

            return convertView;
        }

        class ViewHolder {
            TextView textView;
        }
    }

}
