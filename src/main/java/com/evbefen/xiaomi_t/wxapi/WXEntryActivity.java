/*
 * Receives WeChat SDK callbacks: onCreate hands the launching intent to the shared IWXAPI, which
 * calls back onResp, and the activity finishes after every response. Successful responses are
 * routed by their transaction tag, written as type:id, either as a synchronous local broadcast or
 * as a call into the running IndexActivity.
 */
package com.evbefen.xiaomi_t.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.util.AppUtil;
import com.evbefen.xiaomi_t.CoreData;
import com.evbefen.xiaomi_t.IndexActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;


public class WXEntryActivity extends ActivityBase implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        api = CoreData.sharedInstance().getWXAPI();
        api.handleIntent(getIntent(), this);
    }

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
        // Only ERR_OK is acted on; cancels and errors fall through to finish without any feedback.
        switch (resp.errCode) {
	        case BaseResp.ErrCode.ERR_OK:
	            handleWXResp(resp);
	            break;
	        default:
	            break;
        }
        finish();
	}

	private void handleWXResp(BaseResp resp)
	{
        // A null or empty transaction still counts as success and only shows a toast.
        if(resp.transaction != null && resp.transaction.length() > 0) {
            // Example: bargainshare:42 gives type bargainshare and id 42. A tag without a colon
            // returns early, and any parts after a second colon are ignored.
            String param[] = resp.transaction.split(":");
            if(param == null || param.length < 2) {
                return;
            }
            String otype = param[0];
            String oid = param[1];

            if("bargainshare".equals(otype)) {
                Intent intent = new Intent("com.evbefen.xiaomi_t.sharesuccess");
                intent.putExtra("offer_id",oid);
                // Synchronous delivery runs the receivers before onResp calls finish().
                LocalBroadcastManager.getInstance(this).sendBroadcastSync(intent);
            } else {
                // Other types need a numeric id, so order:17 becomes shareSuccess("order", 17); a
                // non-numeric id drops the event without notice.
                int oidn = 0;
                try {
                    oidn = Integer.parseInt(oid);
                }
                catch(Exception e) {
                    return;
                }
                // Skipped when no IndexActivity instance is available.
                IndexActivity main = IndexActivity.getIndexActivity();
                if(main != null)
                    main.shareSuccess(otype,oidn);
            }
        } else {
            AppUtil.toast(getApplicationContext(),"微信分享成功");
        }
	}
}
