/*
 * Runs the ID card verification screen: the activity passes a user ID and an optional name from
 * its intent to an embedded fragment with name and number fields. Separate listener classes reach
 * into the fragment's package-private members, so control goes from the button click through a
 * confirm dialog to submit() and then to the result listener.
 */
package com.evbefen.xiaomi_t.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.DialogBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.protocol.IdentifyVerify;
import com.evbefen.xiaomi_t.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IdentificationVerifyActivity extends ActivityBase {
	/**
	 * Extras are read back in onCreate under the same keys.
	 */
	public static void show(Context ctx, int user_id, String name){
		 Intent it = new Intent(ctx, IdentificationVerifyActivity.class);
		 it.putExtra("user_id", user_id);
		 it.putExtra("name", name);
		 ctx.startActivity(it);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addNavTitle("身份证验证");
		IdentificationVerifyFragment fg = new IdentificationVerifyFragment();
		loadFragment(fg);
		// A missing user_id extra becomes 0; init reads name while building the view, so both
		// values must be set before then.
		fg.user_id = getIntent().getIntExtra("user_id", 0);
		fg.name = getIntent().getStringExtra("name");
	}
	public static class IdentificationVerifyFragment extends FragmentBase{
		TextView identify_name;
		TextView identify_numb;
		TextView identify_ok;
		
		String name;
		String identify_number;
		int user_id;
		
		View.OnClickListener onClickListener = new IdentificationVerifyClickListener(this);
		DialogBase.DialogListener dialogListener = new IdentificationVerifyDialogListener(this);
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setContentView(R.layout.fragment_identification_verify);
			init(savedInstanceState);
			return rootView;
		}
		@Override
		public void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);
			identify_name = (TextView) rootView.findViewById(R.id.identify_name);
			identify_numb = (TextView) rootView.findViewById(R.id.identify_numb);
			identify_ok = (TextView) rootView.findViewById(R.id.identify_ok);
			// A supplied name is shown grey and disabled so only the number is editable, and focus
			// moves to the number field.
			if(!TextUtils.isEmpty(name)){
				identify_name.setText(name);
				identify_name.setTextColor(Color.GRAY);
				identify_name.setEnabled(false);
				identify_numb.requestFocus();
			}
			identify_ok.setOnClickListener(onClickListener);
		}
		/**
		 * The whole string must match: 15 digits pass, 16 fail, and 12345678901234567X passes as
		 * 17 digits plus X; only the format is tested.
		 */
		public boolean veriftyId(String identification){
			// 15 or 18 digits; an 18-character number may end in X
			Pattern identfypPattern = Pattern.compile("^(^\\d{15}$|^\\d{18}$|^\\d{17}(\\d|X|x))$");    
			 
			Matcher matcher = identfypPattern.matcher(identification);    
			return matcher.matches();    
		}
		/**
		 * Reads both fields at call time, so the request carries what is on screen, plus the
		 * user_id from the intent.
		 */
		final void submit() {
			String name = identify_name.getText().toString();
			String numb = identify_numb.getText().toString();
			IdentifyVerify.IdentifyVerifyParam param = new IdentifyVerify.IdentifyVerifyParam();
			param.setUser_name(name);
			param.setId_card_no(numb);
			param.setUser_id(user_id);
			IdentifyVerify req = new IdentifyVerify(param);
			this.httpRequest(req, new IdentificationVerifyResultListener(this));
			
		}

		
	}
}
