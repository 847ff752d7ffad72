/*
 * Holds the app's server base addresses and request paths as string constants; paths containing %d
 * are format templates for one integer. Several constants share identical text: FirmList and
 * AddClient, FirmInfo and DeleteFirm, SocialTrucksDetail, TruckAdd and TruckDelete, TaskDelete and
 * TaskAdd, BidOrder and BidRecord, UpdateSession and AuthSmsCode, SocialTrucks and AddExistTruck.
 * Choosing between them does not change the address. onServer lets a JVM property send a full
 * address to another server while keeping its path.
 */
package com.evbefen.xiaomi_t;

public final class URLAddress {
	/**
	 * Server and LiveServer hold the same address.
	 */
	public static final String Server ="https://live2.logistics.example";
	public static final String DebugServer = "https://dev2.logistics.example";
	public static final String ImageServer= "https://203.0.113.10/";
	public static final String VoiceServer= "https://m.logistics.example/soundrecord/";
	public static final String LiveServer = "https://live2.logistics.example";
	public static final String FirmList = "/social/firms";
	public static final String FirmInfo = "/social/firms/%d";
	public static final String TruckTrack = "/lbs/track/%d";
	public static final String UpLoadCert1 = "/auth/uploadcertimg1";
	public static final String UpLoadCert2 = "/auth/uploadcertimg2";
	public static final String UpPhoto = "/auth/savecert/%d";
	public static final String UpdateSession = "/auth/session";
	public static final String UpSound = "/sound/uploadvoice";
	public static final String IdcardVerify = "/tool/idcardverirty";
	public static final String AuthenticationNew = "/auth/newcert";
	public static final String GetSmsCode = "/auth/verify"; //验证码得到
	public static final String AuthSmsCode = "/auth/session"; //验证码验证
	
	public static final String Profile = "/profile";
	public static final String MyMibiDetail = "/profile/mibi";
	public static final String Complaint = "/sys/complaint";
	public static final String LoginGift = "/act/daily";
	public static final String AddClient = "/social/firms";
	public static final String DeleteFirm = "/social/firms/%d";
	public static final String Recomend = "/social/contact/%d/recomend";

	//社交客户 clients
	public static final String SocialTrucks = "/social/trucks";
	public static final String SocialTrucksCount = "/social/trucks/count";
	public static final String SocialTasks = "/social/tasks";
	public static final String SocialTrucksDetail = "/social/trucks/%d";
	public static final String TaskDelete = "/social/trucks/%d/task";
	public static final String TaskAdd = "/social/trucks/%d/task";
	public static final String TruckAdd = "/social/trucks/%d";
	public static final String TruckDetailByPhone = "/social/trucks/phone/%d";
	public static final String TruckDelete = "/social/trucks/%d";
	public static final String AddTruck = "/social/trucks/add/%d";
	public static final String AddExistTruck = "/social/trucks";
 
	public static final String RefreshOrderStatus = "/order/truckorders/status";
	public static final String UploadPoi = "/lbs/poi";
	
	public static final String NewOrder = "/order/truckorders";
	public static final String BidOrders = "/order/truckorders/subscribe2";
	public static final String BidOrder = "/order/truckorders/%d/bids";
	public static final String BidHistory = "/order/truckorders/bids";
	public static final String OrderInfo = "/order/truckorders/%d";
	public static final String TodayOrders = "/order/truckorders/today";
	public static final String NewBid = "/order/truckorders/%d/newbids";
	
	public static final String Rejectorder = "/order/truckorders/%d/rejectorder";
	public static final String BidCalled = "/order/truckorders/%d/call";
	public static final String AcceptBid = "/order/bids/%d/deal";
	public static final String OrderPraise = "/order/truckorders/%d/praise";
	
	public static final String BidRecord = "/order/truckorders/%d/bids";
	
	public static final String ProfileBizscope = "/profile/bizscope";
    public static final String ProfileBizscope2 ="/profile/bizscope2";
    
    public static final String ShopRecent ="/shop/%d/recent";
    public static final String ShopList ="/shop";
    
    public static final String MonthTopBid ="/act/monthtop/bid";
    public static final String MonthTopPraise ="/act/monthtop/praise";

	/** The url with its scheme and host replaced by the JVM property app.server when that is set. */
	public static String onServer(String url) {
		String s = System.getProperty("app.server");
		// An unset or empty property leaves the address unchanged.
		if (s == null || s.length() == 0)
			return url;
		int i = url.indexOf('/', url.indexOf("//") + 2);
		return s + (i < 0 ? "" : url.substring(i));
	}
}
