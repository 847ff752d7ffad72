/*
 * One page of the intro: it shows a drawable passed in its arguments as the full background and,
 * only on the last page, becomes clickable to leave the intro. The click finishes the hosting
 * activity, then opens the next screen chosen from the user_status of the shared profile, showing
 * a centered long toast first for some statuses.
 */
package com.evbefen.xiaomi_t.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evbefen.xiaomi.protocol.Profile;
import com.evbefen.xiaomi_t.CoreData;
import com.evbefen.xiaomi_t.IndexActivity;
import com.evbefen.xiaomi_t.R;
import com.evbefen.xiaomi_t.login.ReauthActivity;
import com.evbefen.xiaomi_t.login.ReviewingActivity;
import com.evbefen.xiaomi_t.login.VerifyMobileActivity;

public class WelcomeFragment extends Fragment {
    /**
     * Inflated root, kept so that init can attach the click listener to it.
     */
    View view;
    boolean the_last;
    TextView experience_btn;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_welcome, null);
        // Relies on arguments set by the creating adapter before the view is built; a null
        // getArguments() would throw here.
        int backSource = getArguments().getInt("backSource");
        the_last = getArguments().getBoolean("the_last");
        view.setBackgroundResource(backSource);
        // Only the last page listens for clicks; earlier pages are left for swiping.
        if (the_last) {
            init();
        }
        return view;
    }
    
    private void init() {
        view.setOnClickListener(listener);
    }
    
    View.OnClickListener listener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // finish() only schedules the activity's end, so getActivity() below still returns it
            // and can start the next screen.
            getActivity().finish();
            Profile.ProfileData profile = CoreData.sharedInstance().getProfileData();
            Context ctx = getActivity();
            // With no stored profile the user goes to IndexActivity, the same target as status 3.
            if(profile==null){
                Intent logit = new Intent(ctx, IndexActivity.class);
                ctx.startActivity(logit);               
            } else {
                // Routing by status: 0 goes to mobile verification, 1 to the reviewing screen, 2
                // to a toast and then reauth, 3 to IndexActivity, and any other value to a toast
                // and then mobile verification.
                switch (profile.getUser_status()) {
                    case 0:
                        Intent itv=new Intent(ctx,VerifyMobileActivity.class);
                        ctx.startActivity(itv);
                        break;
                    case 1:
                        Intent itr=new Intent(ctx,ReviewingActivity.class);
                        ctx.startActivity(itr);
                        break;
                    case 2:
                        Toast toast = Toast.makeText(ctx, "您的资料未通过审核，请重新提交验证资料！", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        Intent its=new Intent(ctx,ReauthActivity.class);
                        ctx.startActivity(its);
                        break;
                    case 3:
                        Intent itm = new Intent(ctx, IndexActivity.class);
                        ctx.startActivity(itm);
                        break;
                    default:
                        Toast toas = Toast.makeText(ctx, "您的号码已经被禁用，请联系小秘客服！", Toast.LENGTH_LONG);
                        toas.setGravity(Gravity.CENTER, 0, 0);
                        toas.show();
                        Intent itv1=new Intent(ctx,VerifyMobileActivity.class);
                        ctx.startActivity(itv1);
                        break;
                }
            }
            
        }
    };
}
