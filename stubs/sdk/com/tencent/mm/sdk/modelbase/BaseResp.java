// Stand-in for the WeChat open SDK, old package: WeChat's answer to a request.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
	public interface ErrCode {
		int ERR_OK = 0;
	}

	public int errCode;
	public String transaction;
}
