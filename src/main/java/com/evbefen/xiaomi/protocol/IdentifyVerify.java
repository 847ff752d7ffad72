/*
 * Posts a person's name, ID card number and user id to the ID check endpoint and parses the
 * message in the reply.
 */
package com.evbefen.xiaomi.protocol;

import com.evbefen.http.HttpRequestBase;

public class IdentifyVerify extends HttpRequestBase {

	public IdentifyVerify(IdentifyVerifyParam param) {
		// Unlike the other requests here, the parameter object goes straight to the super
		// constructor rather than through setParams.
		super("/tool/idcardverirty", param, IdentifyVerifyData.class);
		setRequestType(RequestTypePost);
	}

	public static class IdentifyVerifyParam {
		String user_name;
		String id_card_no;
		int user_id;
		public String getUser_name() { return user_name; }
		public void setUser_name(String user_name) { this.user_name = user_name; }
		public String getId_card_no() { return id_card_no; }
		public void setId_card_no(String id_card_no) { this.id_card_no = id_card_no; }
		public int getUser_id() { return user_id; }
		public void setUser_id(int user_id) { this.user_id = user_id; }
	}

	public static class IdentifyVerifyData extends ResponseBase {
		String message;
		public String getMessage() { return message; }
		public void setMessage(String message) { this.message = message; }
	}
}
