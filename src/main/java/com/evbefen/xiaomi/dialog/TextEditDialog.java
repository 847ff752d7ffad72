/*
 * Full-screen dialog for editing an address: it loads a child fragment whose edit box starts with
 * the dialog's public text field. Save trims the input. Empty input shows a toast and keeps the
 * dialog open; otherwise the text is stored back on the dialog, passed to dialogListener, and the
 * dialog is dismissed.
 */
package com.evbefen.xiaomi.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evbefen.xiaomi.base.DialogFullScreen;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi_t.R;

public class TextEditDialog extends DialogFullScreen {

	public String text;
	TextEditFragment fg;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		addNavTitle("编辑地址");
		
		fg = new TextEditFragment();
		loadFragment(fg);
		
		return rootView;
	}

	public static class TextEditFragment extends FragmentBase {
		
		EditText edit_text;
		TextView btn_save;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setContentView(R.layout.fragment_text_edit);
			init(savedInstanceState);
			return rootView;
		}
		
		@Override
		public void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);
			// The cast requires this fragment to be loaded as a child of a TextEditDialog, as the
			// dialog's onCreateView does.
			TextEditDialog dlg = (TextEditDialog) getParentFragment();
			
			edit_text = (EditText) rootView.findViewById(R.id.edit_text);
			btn_save  = (TextView) rootView.findViewById(R.id.btn_save);
			
			edit_text.setText(dlg.text);
			btn_save.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String str = edit_text.getText().toString().trim();
					// Trimming first means whitespace-only input counts as empty.
					if (str.length() == 0) {
						showToast("请输入您的地址");
					} else {
						TextEditDialog dlg = (TextEditDialog) getParentFragment();
						dlg.text = str;
						// dialogListener is called without a null check, so it must be set before
						// save is tapped.
						dlg.dialogListener.OnDialogFinish(dlg, str);
						dlg.dismiss();
					}
				}
			});
		}
	}
}
