/*
 * A translucent, untitled dialog showing up to four action labels taken from menus, plus a cancel
 * button. onCreateView collects the four action views in order, and showActions fills those that
 * have a menu entry and hides the rest. A click on an action records its position in
 * selectedIndex, tells the dialog listener and dismisses. menus must be set before the view is
 * created to take effect.
 */
package com.evbefen.xiaomi.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbefen.xiaomi.base.DialogBase;
import com.evbefen.xiaomi_t.R;

import java.util.ArrayList;

public class ActionDialog extends DialogBase {
	public final static int ACTION_CANCEL=Integer.MAX_VALUE;
	private ViewGroup rootView;
	private TextView btnCancel;
	private ArrayList<TextView> actions = new ArrayList<TextView>();
	private ArrayList<String> menus = new ArrayList<String>();
	/**
	 * -1 until an action is clicked. A click on Cancel leaves it unchanged.
	 */
	int selectedIndex=-1;
	
	public ArrayList<String> getMenus() {
		return menus;
	}

	public void setMenus(ArrayList<String> menus) {
		this.menus = menus;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.dialog_action, null);
        
        btnCancel = (TextView) rootView.findViewById(R.id.action_cancel);
        // The order of these adds is the index later reported in selectedIndex. A dialog shown
        // again starts from its new views.
        actions.clear();
        actions.add((TextView) rootView.findViewById(R.id.action1));
        actions.add((TextView) rootView.findViewById(R.id.action2));
        actions.add((TextView) rootView.findViewById(R.id.action3));
        actions.add((TextView) rootView.findViewById(R.id.action4));

		btnCancel.setOnClickListener(clickListener);
        showActions();
        return rootView;
    }
    
    /**
     * Menu entries beyond the fourth are not shown. For example, two menus show action1 and
     * action2 and hide action3 and action4.
     */
    void showActions() {
    	for(int i=0; i<actions.size(); i++) {
    		TextView action = actions.get(i);
    		if(i<menus.size()) {
    			action.setVisibility(View.VISIBLE);
    			action.setText(menus.get(i));
            	action.setOnClickListener(clickListener);
    		}else {
    			action.setVisibility(View.GONE);
    		}
    	}
    }
    
    View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			for(int i=0; i<actions.size(); i++) {
				TextView action = actions.get(i);
				// Views are matched by id, so Cancel, whose id is none of the four, only
				// dismisses.
				if(action.getId()==v.getId()) {
					selectedIndex = i;
					if(dialogListener!=null) {
						dialogListener.OnDialogFinish(ActionDialog.this, null);
						break;
					}
				}
				
			}
			dismiss();
		}
	};
	



}
