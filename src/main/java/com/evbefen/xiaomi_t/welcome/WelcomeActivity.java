/*
 * Shows a full-screen, swipeable intro of four images with a row of four page-indicator dots.
 * onCreate sets the fullscreen flag and the layout, then init looks up the pager and the dots and
 * gives the pager an adapter built from the four drawable ids. Each page is a WelcomeFragment
 * whose arguments carry its image and whether it is the last page. The page-change listener
 * repaints the dots so the selected page's dot uses dot_shi and the others use dot_kong. Other
 * screens open the intro through the static show helper.
 */
package com.evbefen.xiaomi_t.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.evbefen.xiaomi_t.R;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends FragmentActivity {
    
    /**
     * Indicator dots, one per page in order; the page-change listener reads them, so init must
     * assign them before any page is selected.
     */
    public ImageView dot1,dot2,dot3,dot4;
    private ViewPager vp;
    
    
    public static void show(Context ctx) {
        Intent it = new Intent(ctx, WelcomeActivity.class);
        ctx.startActivity(it);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar while the intro is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.welcome);
        init();
    }
    
    void init(){
        
        vp = (ViewPager)findViewById(R.id.welcome_viewpager);
        dot1 = (ImageView)findViewById(R.id.dot1);
        dot2 = (ImageView)findViewById(R.id.dot2);
        dot3 = (ImageView)findViewById(R.id.dot3);
        dot4 = (ImageView)findViewById(R.id.dot4);
        
        // The array order sets the page order, and its length (4) sets getCount and which page is
        // marked last.
        MyFragmentAdapter adapter = new MyFragmentAdapter(getSupportFragmentManager(),
                new int[]{R.drawable.welcome1,R.drawable.welcome2,
                        R.drawable.welcome3,R.drawable.welcome4});
        vp.setAdapter(adapter);
        // The listener only reacts to page changes, so the dot images shown before the first swipe
        // come from the layout, not from this code.
        vp.setOnPageChangeListener(pageChangeListener);
    }
    
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
        
        @Override
        public void onPageSelected(int arg0) {
            // arg0 is the newly selected page index; each case makes all dots visible and gives
            // only the dot at that index dot_shi. For example, page 2 gives kong, kong, shi, kong.
            switch (arg0) {
                case 0:
                    dot1.setVisibility(View.VISIBLE);
                    dot2.setVisibility(View.VISIBLE);
                    dot3.setVisibility(View.VISIBLE);
                    dot4.setVisibility(View.VISIBLE);
                    dot1.setImageResource(R.drawable.dot_shi);
                    dot2.setImageResource(R.drawable.dot_kong);
                    dot3.setImageResource(R.drawable.dot_kong);
                    dot4.setImageResource(R.drawable.dot_kong);
                    break;
                case 1:
                    dot1.setVisibility(View.VISIBLE);
                    dot2.setVisibility(View.VISIBLE);
                    dot3.setVisibility(View.VISIBLE);
                    dot4.setVisibility(View.VISIBLE);
                    dot1.setImageResource(R.drawable.dot_kong);
                    dot2.setImageResource(R.drawable.dot_shi);
                    dot3.setImageResource(R.drawable.dot_kong);
                    dot4.setImageResource(R.drawable.dot_kong);
                    break;
                case 2:
                    dot1.setVisibility(View.VISIBLE);
                    dot2.setVisibility(View.VISIBLE);
                    dot3.setVisibility(View.VISIBLE);
                    dot4.setVisibility(View.VISIBLE);
                    dot1.setImageResource(R.drawable.dot_kong);
                    dot2.setImageResource(R.drawable.dot_kong);
                    dot3.setImageResource(R.drawable.dot_shi);
                    dot4.setImageResource(R.drawable.dot_kong);
                    break;
                case 3:
                    dot1.setVisibility(View.VISIBLE);
                    dot2.setVisibility(View.VISIBLE);
                    dot3.setVisibility(View.VISIBLE);
                    dot4.setVisibility(View.VISIBLE);
                    dot1.setImageResource(R.drawable.dot_kong);
                    dot2.setImageResource(R.drawable.dot_kong);
                    dot3.setImageResource(R.drawable.dot_kong);
                    dot4.setImageResource(R.drawable.dot_shi);
                    break;
                // Index 4 hides every dot instead of highlighting one.
                case 4:
                    dot1.setVisibility(View.GONE);
                    dot2.setVisibility(View.GONE);
                    dot3.setVisibility(View.GONE);
                    dot4.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
        
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };
    
    /**
     * Creates one WelcomeFragment per image on demand; FragmentPagerAdapter calls getItem only
     * when the fragment manager does not already hold that page's fragment.
     */
    class MyFragmentAdapter extends FragmentPagerAdapter{
        
        List<Fragment> fms = new ArrayList<Fragment>();
        Fragment fragment = null;
        int[] pics;
        
        public MyFragmentAdapter(FragmentManager fm,int[] pics) {
            super(fm);
            this.pics = pics;
        }
        
        @Override
        public Fragment getItem(int pos) {
            // The key backSource carries the drawable id that the fragment uses as its background.
            Bundle backSource = new Bundle();
            backSource.putInt("backSource", pics[pos]);
            // Only the final index gets the_last true: with four images pos 3 is last and pos 0 to
            // 2 are not. An out-of-range pos already fails on the array read above.
            if(pos<pics.length-1){
                backSource.putBoolean("the_last", false);
            }else if(pos==pics.length-1) {
                backSource.putBoolean("the_last", true);
            }
            fragment = new WelcomeFragment();
            fms.add(fragment);
            fragment.setArguments(backSource);
            return fragment;
        }
        
        @Override
        public int getCount() {
            return pics.length;
        }
    }
    
}
