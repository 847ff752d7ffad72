// Stand-in for the WeChat open SDK, old package (sharing to WeChat): makes the API object.
// The object keeps each request it is given (the last one is WXAPIFactory.sent) and reports it sent.
// handleIntent reads the answer WeChat sends back from the intent's extras:
//   "errCode" (int, BaseResp.ErrCode.ERR_OK = 0 for success) and "transaction" (String, the request's).
// An intent without "errCode" carries no answer: handleIntent returns false and calls nothing.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {
	public static final String EXTRA_ERR_CODE = "errCode";
	public static final String EXTRA_TRANSACTION = "transaction";

	/** The last request any API object sent (tests read it). */
	public static BaseReq sent;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				sent = req;
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE))
					return false;
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
				resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
