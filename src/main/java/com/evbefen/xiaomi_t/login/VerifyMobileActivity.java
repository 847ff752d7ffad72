/*
 * Logs a driver in with a mobile number and a code sent by SMS or read out in a voice call, then
 * routes the new session to the matching screen. Each button first reads the number, and an empty
 * or malformed number ends the click. A successful code request disables the request button for a
 * 60-second countdown. That countdown is held in timer and cancelled in onDestroy. A successful
 * AuthSmsCode reply is stored in coreData, earlier screens are closed by broadcast, and the next
 * screen opens before this activity finishes.
 */
package com.evbefen.xiaomi_t.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.DialogBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.dialog.DialogCommon;
import com.evbefen.xiaomi.protocol.AuthSmsCode;
import com.evbefen.xiaomi.protocol.GetSmsCode;
import com.evbefen.xiaomi_t.IndexActivity;
import com.evbefen.xiaomi_t.R;

/**
 * 手机号登录：短信或语音验证码
 */
public class VerifyMobileActivity extends ActivityBase {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addNavTitle("手机号登录");
		loadFragment(new VerifyMobileFragment());
	}

	/**
	 * Opens the screen the user's status leads to: 0 registration, 1 review, 2 the certificate
	 * photos again, 3 the main screen; any other status is a disabled number.
	 */
	public static void handleNewSession(Context ctx, int user_status) {
		// Case 0 returns early because AuthenticationActivity.show starts its own screen; every
		// other case falls through to the single startActivity below.
		Intent it;
		switch (user_status) {
		case 0:
			AuthenticationActivity.show(ctx, false);
			return;
		case 1:
			it = new Intent(ctx, ReviewingActivity.class);
			break;
		case 2:
			centerToast(ctx, "您的资料未通过审核，请重新提交验证资料！");
			it = new Intent(ctx, ReauthActivity.class);
			break;
		case 3:
			it = new Intent(ctx, IndexActivity.class);
			break;
		default:
			// A disabled number is sent back to this login screen once the toast has been shown.
			centerToast(ctx, "您的号码已经被禁用，请联系小秘客服！");
			it = new Intent(ctx, VerifyMobileActivity.class);
			break;
		}
		ctx.startActivity(it);
	}

	/**
	 * A long toast centred on the screen, used for the status messages in handleNewSession.
	 */
	static void centerToast(Context ctx, String text) {
		Toast toast = Toast.makeText(ctx, text, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static class VerifyMobileFragment extends FragmentBase {
		EditText edit_mobile, edit_verify_code;
		TextView btn_get_code;
		/**
		 * Null until a code request succeeds; onDestroy cancels it so no tick touches the button
		 * after the fragment is gone.
		 */
		CountDownTimer timer;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			setContentView(R.layout.fragment_verify_mobile);
			init(savedInstanceState);
			return rootView;
		}

		@Override
		protected void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);
			edit_mobile = (EditText) rootView.findViewById(R.id.edit_mobile);
			edit_verify_code = (EditText) rootView.findViewById(R.id.edit_verify_code);
			btn_get_code = (TextView) rootView.findViewById(R.id.btn_get_code);
			btn_get_code.setOnClickListener(listener);
			rootView.findViewById(R.id.unreceived_code).setOnClickListener(listener);
			rootView.findViewById(R.id.btn_submit).setOnClickListener(listener);
		}

		@Override
		public void onDestroy() {
			if (timer != null)
				timer.cancel();
			super.onDestroy();
		}

		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The number is checked before the switch, so every button, the voice-code link
				// included, needs a valid number first.
				final long phone = getPhone();
				if (phone == 0)
					return;
				switch (v.getId()) {
				case R.id.btn_get_code:
					requestCode(phone, true);
					break;
				case R.id.unreceived_code:
					// The voice code is requested only when the dialog closes with isOk, so
					// dismissing it sends nothing.
					final DialogCommon dlg = new DialogCommon();
					dlg.setTitle("收不到验证码？");
					dlg.setContent("小秘将给您打电话，用语音告诉您验证码");
					dlg.setDialogListener(new DialogBase.DialogListener() {
						@Override
						public void OnDialogFinish(DialogBase dialog, Object obj) {
							if (dlg.isOk())
								requestCode(phone, false);
						}
					});
					dlg.show(getFragmentManager(), null);
					break;
				case R.id.btn_submit:
					String code = edit_verify_code.getText().toString().trim();
					if (code.length() == 0)
						showToast("请输入验证码");
					else
						login(phone, code);
					break;
				}
			}
		};

		/**
		 * The typed mobile number, or 0 after telling the user it is empty or malformed.
		 */
		long getPhone() {
			String s = edit_mobile.getText().toString().trim();
			if (s.length() == 0) {
				showToast("请输入手机号码");
				return 0;
			}
			// Accepts exactly eleven digits beginning with 1. The text is trimmed first, but a
			// leading +86 or spaces inside the number fail the match.
			if (!s.matches("^1\\d{10}$")) {
				showToast("请输入正确的手机号码");
				return 0;
			}
			// Eleven digits always fit in a long, so parseLong cannot overflow after the match.
			return Long.parseLong(s);
		}

		void requestCode(long phone, final boolean sms) {
			GetSmsCode req = new GetSmsCode(phone, sms);
			req.setRequestTag(1);
			httpRequest(req, new OnHttpResult() {
				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					showToast(sms ? "验证码已发送，请查收短信" : "请注意接听小秘的来电");
					btn_get_code.setEnabled(false);
					// 60000 ms with 1000 ms ticks makes the label count down in whole seconds; for
					// example, a tick with 59500 ms left shows 59. onFinish then restores the text
					// and enables the button again.
					timer = new CountDownTimer(60000, 1000) {
						@Override
						public void onTick(long ms) {
							btn_get_code.setText(ms / 1000 + "秒后重新获取");
						}

						@Override
						public void onFinish() {
							btn_get_code.setText("获取验证码");
							btn_get_code.setEnabled(true);
						}
					}.start();
				}

				@Override
				public void OnHttpFailure(int statusCode, String content) {
					showToast(content);
				}
			});
		}

		void login(long phone, String code) {
			AuthSmsCode req = new AuthSmsCode(phone, code);
			req.setRequestTag(2);
			httpRequest(req, new OnHttpResult() {
				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					AuthSmsCode.SessionData session = (AuthSmsCode.SessionData) data;
					// A null session, or a fragment already detached from its activity, ends the
					// callback before anything is stored.
					if (session == null || getActivity() == null)
						return;
					coreData.setSession(session);
					// Drops any profile held from before this login, so nothing of the old account
					// stays with the new session.
					coreData.setProfileData(null);
					// Closes the screens opened before the login; the next one starts fresh.
					sendBroadcast("com.evbefen.xiaomi_t.exit_login");
					// Status 3 without a business scope goes to authentication with true instead
					// of the main screen; every other case follows handleNewSession.
					if (session.getUser_status() == 3 && !session.isHas_biz_scope())
						AuthenticationActivity.show(getActivity(), true);
					else
						handleNewSession(getActivity(), session.getUser_status());
					// Finishes after the next screen has started, so the back key does not return
					// to the login form.
					getActivity().finish();
				}

				@Override
				public void OnHttpFailure(int statusCode, String content) {
					showToast(content);
				}
			});
		}
	}
}
