/*
 * Full-screen truck filter dialog that lets the user pick a region, a truck length and a truck
 * type, and enter a name or phone text. The dialog owns one nested fragment, and its getters and
 * setters read and write that fragment's fields directly, so selections set before showing are
 * what init displays. setFilterType must be called before onCreateView, which copies the type into
 * the fragment before loading it. Pressing the OK button reports to the parent dialog's listener
 * with a null result and then dismisses, so the selections can only be read back through the
 * getters.
 */
package com.evbefen.xiaomi.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbefen.xiaomi.base.DialogFullScreen;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.region.Region;
import com.evbefen.xiaomi.region.RegionView;
import com.evbefen.xiaomi.view.TruckParamView;
import com.evbefen.xiaomi_t.R;

public class TruckFilterDialog extends DialogFullScreen{
    
    /**
     * Filter type values compared against filterType: CITY keeps the city cell visible in init,
     * and any other value, LENGTH included, hides it.
     */
    public static final int CITY = 0;
    public static final int LENGTH = 1;
    
    /**
     * Created with the dialog rather than in onCreateView, so the setters below can store
     * selections before any view exists; the same instance is loaded each time the view is built.
     */
    TruckFilterFragment fg = new TruckFilterFragment();
    
    /**
     * Copied into the fragment only in onCreateView, so changing it after the view is built does
     * not reach the shown fragment.
     */
    int filterType;
    
    public void setFilterType(int tp) {
        filterType = tp;
    }
    
    public Region getSelectedRegion() {
        return fg.selectedRegion;
    }
    
    public void setSelectedRegion(Region r) {
        fg.selectedRegion = r;
    }
    
    public String getSelectedLength() {
        return fg.selectedLength;
    }
    
    public void setSelectedLength(String s) {
        fg.selectedLength = s;
    }
    
    
    public String getSelectedType() {
        return fg.selectedType;
    }
    
    public void setSelectedType(String s) {
        fg.selectedType = s;
    }

    
    /**
     * When the fragment's views exist, copies the live EditText text into filterNamePhone, since
     * nothing else copies typed text back; before the views are built, it returns whatever was
     * last set.
     */
    public String getFilterNamePhone() {
        if (fg.name_phone != null)
            fg.filterNamePhone = fg.name_phone.getText().toString();
        return fg.filterNamePhone;
    }
    
    public void setFilterNamePhone(String s) {
        fg.filterNamePhone = s;
    }
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        
        addNavTitle("车辆筛选");

        // Copied before loadFragment so that the fragment's init, which decides whether the city
        // cell is shown, sees the current type.
        fg.filterType = this.filterType;
        loadFragment(fg);
        return rootView;
    }

    /**
     * Holds the selection state and the expanding cells, and reaches back to its TruckFilterDialog
     * through getParentFragment when the OK button is pressed.
     */
    static public class TruckFilterFragment extends FragmentBase{

        public int filterType;
        TextView filter_city;
        TextView filter_length;

        
        RegionView region_view;
        View cell_city;
        View cell_length;
        View cell_type;
        TruckParamView param_length;
        TruckParamView param_type;
        
        EditText name_phone;
        
        View btn_ok;
        
        /**
         * Current selections: a null region, or an empty length or type string, means no
         * restriction and is shown with the same placeholder text.
         */
        Region selectedRegion;
        String selectedLength;
        String selectedType;
        String filterNamePhone;
        
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            
            // The layout must be set before init, because init looks up every cell and control
            // through rootView.
            setContentView(R.layout.fragment_truck_filter);
            
            init(savedInstanceState);
            
            return rootView;

        }

        /**
         * Looks up the views and attaches the shared listeners, then writes the stored selections
         * into each cell's detail text, so values set through the dialog before the view existed
         * show up here.
         */
        public void init(Bundle savedInstanceState) {
            super.init(savedInstanceState);
            
            cell_city = rootView.findViewById(R.id.cell_city);
            cell_length = rootView.findViewById(R.id.cell_length);
            cell_type = rootView.findViewById(R.id.cell_type);
            
            name_phone = (EditText)rootView.findViewById(R.id.name_phone);
            
            btn_ok = rootView.findViewById(R.id.btn_filter);
            
            
            param_length = (TruckParamView)rootView.findViewById(R.id.param_length);
            // The length picker uses parameter type 0 and the type picker uses 1; paramListener
            // checks these same values before storing a selection, so they must stay in step.
            param_length.setParamType(0);
            param_length.setShowNotSelect(true);
            param_length.setTruckParamlistener(paramListener);
            
            param_type = (TruckParamView)rootView.findViewById(R.id.param_type);
            param_type.setParamType(1);
            param_type.setShowNotSelect(true);
            param_type.setTruckParamlistener(paramListener);
            
            region_view = (RegionView)rootView.findViewById(R.id.region_view);
            region_view.setRegionListener(regionListener);
            region_view.setMaxLevel(1);
            region_view.setShowNotSelect(true);
            
            btn_ok.setOnClickListener(clickListener);
            cell_city.setOnClickListener(clickListener);
            cell_length.setOnClickListener(clickListener);
            cell_type.setOnClickListener(clickListener);
            
            if (filterType != CITY)
                cell_city.setVisibility(View.GONE);
            
            TextView regionText = (TextView)cell_city.findViewById(R.id.detail_text);
            if (selectedRegion != null) {
                regionText.setText(selectedRegion.getDisplayName(true));
            }
            else {
                regionText.setText("不限");
            }
            
            TextView lengthText = (TextView)cell_length.findViewById(R.id.detail_text);
            // TextUtils.isEmpty treats null and the empty string alike, so an unset length shows
            // the placeholder.
            if (TextUtils.isEmpty(selectedLength)) {
                lengthText.setText("不限");
            }
            else {
                lengthText.setText(this.selectedLength);
            }
            
            TextView typeText = (TextView)cell_type.findViewById(R.id.detail_text);
            if (TextUtils.isEmpty(selectedType)) {
                typeText.setText("不限");
            }
            else {
                typeText.setText(this.selectedType);
            }
            
            name_phone.setText(this.filterNamePhone);
            
        }

        
        @Override
        public void onResume() {
            super.onResume();
            name_phone.clearFocus();
        }
        
        /**
         * One listener serves all four clickable views and tells them apart by view id; a cell
         * click expands that cell's picker, and the OK button ends the dialog.
         */
        View.OnClickListener clickListener = new View.OnClickListener() {

            public void onClick(View v) {
                if (v.getId() == R.id.cell_city) {
                    showCellContainer(cell_city);
                }
                if (v.getId() == R.id.cell_length) {
                    showCellContainer(cell_length);
                }
                if (v.getId() == R.id.cell_type) {
                    showCellContainer(cell_type);
                }
                if (v.getId() == R.id.btn_filter) {
                    if (filterType == CITY) {
                    }
                    if (filterType == LENGTH) {
                    }
                    // The cast assumes this fragment was loaded by TruckFilterDialog, and the
                    // result argument is null, so the chosen values are available only through the
                    // dialog's getters.
                    TruckFilterDialog dlg = (TruckFilterDialog)getParentFragment();
                    dlg.dialogListener.OnDialogFinish(dlg, null);
                    dlg.dismiss();
                }
            }
            
        };
        
        /**
         * Expects each cell and its view_container to share a parent, since the container is found
         * through the cell's parent; the arrow is switched to the down image while the container
         * is open.
         */
        void showCellContainer(View v) {
            ((View)v.getParent()).findViewById(R.id.view_container).setVisibility(View.VISIBLE);
            ((ImageView)v.findViewById(R.id.detail_arrow)).setImageResource(R.drawable.detail_arrow_down);
        }
        
        /**
         * Reverse of showCellContainer: hides the sibling container and restores the plain arrow.
         */
        void hideCellContainer(View v) {
            ((View)v.getParent()).findViewById(R.id.view_container).setVisibility(View.GONE);
            ((ImageView)v.findViewById(R.id.detail_arrow)).setImageResource(R.drawable.detail_arrow);
        }
        
        /**
         * A chosen region collapses the city cell and replaces selectedRegion, and a null region
         * resets the text to the placeholder; cancel only collapses the cell and keeps the
         * previous region.
         */
        RegionView.RegionListener regionListener = new RegionView.RegionListener() {

            public void regionSelected(RegionView view, Region region) {
                hideCellContainer(cell_city);
                
                selectedRegion = region;
                TextView city_name = (TextView)cell_city.findViewById(R.id.detail_text);
                if (selectedRegion != null) {
                    city_name.setText(selectedRegion.getDisplayName(true));
                } else {
                    city_name.setText("不限");
                }
            }
            
            public void regionCancel(RegionView view) {
                hideCellContainer(cell_city);
            }
        };
        
        TruckParamView.TruckParamViewListener paramListener = new TruckParamView.TruckParamViewListener() {

            // Matches the reporting picker by identity; its cell collapses even on cancel, but the
            // early return skips storing, so cancelling keeps the earlier selection and its text.
            public void OnTruckParamViewFinish(TruckParamView paramView, boolean isCanceled) {
                if (paramView == param_length) {
                    hideCellContainer(cell_length);
                    
                    if (isCanceled)
                        return;
                    // Checks that the picker still has the type set in init (0 for length here, 1
                    // for type below) before its value is stored.
                    if (paramView.getParamType() == 0) {
                        selectedLength = paramView.getSelectedParam();
                        TextView lengthText = (TextView)cell_length.findViewById(R.id.detail_text);
                        lengthText.setText(selectedLength);
                    }
                }
                if (paramView == param_type) {
                    hideCellContainer(cell_type);
                    
                    if (isCanceled)
                        return;
                    if (paramView.getParamType() == 1) {
                        selectedType = paramView.getSelectedParam();
                        TextView typeText = (TextView)cell_type.findViewById(R.id.detail_text);
                        typeText.setText(selectedType);
                    }
                }
            }
        };
    }
}
