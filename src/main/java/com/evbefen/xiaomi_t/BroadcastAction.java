/*
 * Holds the action strings of local broadcasts; a sender and its receivers must use the same
 * string. CoreData sends the profile and location actions after storing new data, and
 * SellListFragment reloads its list on refresh_offer_list and records a share on sharesuccess.
 */
package com.evbefen.xiaomi_t;

/**
 * 本地广播的 action。ActivityBase 通过 StaticReflectUtils.getActionList 注册这里的每个常量。
 */
public interface BroadcastAction {
	String ACTION_EXIT = "com.evbefen.xiaomi_t.exit";
	String ACTION_EXIT_LOGIN = "com.evbefen.xiaomi_t.exit_login";
	String ACTION_LOCATION = "com.evbefen.xiaomi_t.location";
	String ACTION_LOGIN_SUCCESS = "com.evbefen.xiaomi_t.login_success";
	String ACTION_SHARE_SUCCESS = "com.evbefen.xiaomi_t.sharesuccess";
	String ACTION_UMENG_UPDATE = "com.evbefen.xiaomi_t.umeng_update";
	String ACTION_VERSION_UPDATE = "com.evbefen.xiaomi_t.version_update";
	String ACTION_PROFILE = "com.evbefen.xiaomi.profile";
	String ACTION_JUMP = "com.evbefen.xiaomi.jump";
	String ACTION_BID_FINISH = "com.evbefen.xiaomi.bid_finish";
	String ACTION_CARGO_ORDER_SUBMIT = "com.evbefen.xiaomi.cargo_Order_submit";
	String ACTION_REFRESH_IDSTATUS_CHANGED = "com.evbefen.xiaomi.refresh_idstatus_changed";
	String ACTION_REFRESH_OFFER_LIST = "com.evbefen.xiaomi.refresh_offer_list";
	String ACTION_FINISH_THE_FRONT_ACTIVITY = "ACTION_FINISH_THE_FRONT_ACTIVITY";
}
