/*
 * A full-screen, translucent, untitled dialog fragment whose view is a white frame with a title
 * area and a content area. Subclasses fill the title with addNavTitle and the content with
 * addRootView, setRootViewRes or a child fragment through loadFragment. onCreateView must run
 * before any of these, because it stores the inflater and finds both areas. The title's left image
 * calls onBack, which dismisses by default and can be overridden.
 */
package com.evbefen.xiaomi.base;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbefen.xiaomi_t.R;

public class DialogFullScreen extends DialogBase {
	protected ViewGroup rootView;
	protected ViewGroup rootGroup;
	protected ViewGroup titleGroup;
	protected LayoutInflater inflater;
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	super.onCreateView(inflater, container, savedInstanceState);
    	this.inflater = inflater;
        rootView = (ViewGroup) inflater.inflate(R.layout.dialog_fullscreen_base, null);
        titleGroup = (ViewGroup) rootView.findViewById(R.id.activity_title);
        rootGroup = (ViewGroup) rootView.findViewById(R.id.activity_content);
        rootView.setBackgroundColor(Color.WHITE);
        return rootView;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
    	super.show(manager, tag);
        setCancelable(true);
    }
    
    /**
     * Needs onCreateView to have run first, since it uses the stored inflater and titleGroup. Each
     * call adds another title view to the title area.
     */
    public void addNavTitle(String titleStr) {
    	ViewGroup titleView = (ViewGroup) inflater.inflate(R.layout.title_normal, null);
    	ImageView leftImage = (ImageView) titleView.findViewById(R.id.title_left);
    	TextView title = (TextView) titleView.findViewById(R.id.title_text);
    	title.setText(titleStr);
    	leftImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBack();
			}
    		
		});
       	titleGroup.addView(titleView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
    
    public void onBack() {
    	dismiss();
    }
    
    protected final void addRootView(View v) {
    	rootGroup.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
    
    protected final void setRootViewRes(int resid) {
    	// After this, rootView points at the inflated content, not the frame returned by
    	// onCreateView. The content area is emptied first, so the new view is its only child.
    	rootView = (ViewGroup) inflater.inflate(resid, null);
    	rootGroup.removeAllViews();
    	addRootView(rootView);
    }
    
	protected void loadFragment(Fragment fg){
		// replace swaps out any child fragment already in the content area. commit is scheduled,
		// not run at once.
		getChildFragmentManager().beginTransaction().replace(R.id.activity_content, fg).commit();
        rootGroup.requestLayout();
	}

}
