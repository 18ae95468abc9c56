/*
 * Holds the base host addresses and the endpoint addresses built from them, for the network
 * classes to request. Entries containing %d or %s are templates for String.format, whose arguments
 * fill the placeholders in the order they appear; the others are used as they are. All are
 * compile-time constants, so their values are copied into the classes that use them, and a change
 * here takes effect only once those classes are recompiled too.
 */
package com.obvovik.net;

/**
 * Only static constants and no state.
 */
public final class DataUrl {
	/**
	 * The base hosts below are joined to paths by plain string concatenation; none ends in a
	 * slash, so each appended path begins with one.
	 */
	public final static String xiaoyuleAppServer  =  "http://media.vendor.example" ;
	 public final static String xiaoyuAppServer  =  "http://client.vendor.example/api2" ;
	 public final static String AppRecommend_server  =  "http://apps.vendor.example" ;
	 public final static String attend_server = "http://campaign.vendor.example" ;
	 public final static String MT_server = "http://mt.vendor.example"  ;
	 public final static String Analytics_server  = "http://analytics.vendor.example" ;
	 
	 /**
	  * One %d, for example String.format(config, 1) fills the device parameter with 1.
	  */
	 public final static String  config = xiaoyuleAppServer +"/api/startup/conf?device=%d" ;
	 /**
	  * Four %d in the order type, page, size, total, for example String.format(recommends, 2, 1,
	  * 20, 0) for type 2, page 1 and twenty items per page.
	  */
	 public final static String  recommends = xiaoyuleAppServer +"/api/media/recommends?type=%d&page=%d&size=%d&total=%d" ;
	 
	 //连通性检测url
	 public final static String networkurl = "http://www.baidu.com" ;
	 public final static String networkurl1 = "http://m.baidu.com" ;
	 /**
	  * Fixed query with no placeholders, so it is used without String.format.
	  */
	 public final static String downurl_xiaoyule = "http://vendor.example/report/down_app_url?project=sampleapp" ;

	 /**
	  * Base for the two entries that follow; changing it moves both.
	  */
	 public final static String apiServer = "http://api.vendor.example";
	 public final static String HTTP_userserver = apiServer + "/api/network/test" ;
	 /**
	  * Three %d, filled in the order page, size, total.
	  */
	 public final static String HTTP_transfers = apiServer + "/api/payment/transfers?page=%d&size=%d&total=%d" ;
	
	 /**
	  * Shared base for the login, detect, config, credit, order and product entries below;
	  * changing it moves all of them.
	  */
	 public final static String server2 = "http://bc.vendor.example" ;
	 public final static String HTTP_sid2 = server2 +   "/api2/server/login" ;
	 public final static String HTTP_businessserver = server2 + "/api2/server/detect" ;
	 public final static String HTTP_config2 = server2 + "/api2/server/config" ;
	 public final static String HTTP_credit = server2 + "/api2/user/credit" ;
	 public final static String HTTP_credit_clear = server2 + "/api2/user/credit/settle";
	 /**
	  * One %s for the order id; String.format does not URL-encode, so an id with reserved
	  * characters must be encoded before formatting.
	  */
	 public final static String HTTP_order_detail = server2 + "/api2/order/detail/client?order_id=%s";
	 /**
	  * Both placeholders are %d, so pass ints for pindex and psize; String.format throws
	  * IllegalFormatConversionException if given a String.
	  */
	 public final static String HTTP_order_history = server2 + "/api2/order/detail/history?pindex=%d&psize=%d";
	
	 public final static String HTTP_package_change_autopay = server2 + "/api2/product/user/package/change";
	 public final static String HTTP_package_order = server2 + "/api2/product/order/package";
	 /**
	  * One %s for the app id.
	  */
	 public final static String HTTP_package_service_all = server2 + "/api2/product/all?app_id=%s";

	 public final static String HTTP_service_change_autopay = server2 + "/api2/product/user/service/change";
	 public final static String HTTP_service_order = server2 + "/api2/product/order/service";
	 public final static String HTTP_user_package_service_all = server2 + "/api2/product/user/all";	 
	 /**
	  * A full address with its own host and port, not built from any base constant above.
	  */
	 public final static String HTTP_mediaserver = "http://fs.vendor.example:82" + "/api/network/test" ;
	 public final static String HTTP_gratewayserver  = "http://gwn.vendor.example"  + "/api/network/test" ;
	 /**
	  * Resolves to the same string as HTTP_appserver.
	  */
	 public final static String HTTP_otherinternetserver  = "http://client.vendor.example"  + "/api/client/test" ;
	 public final static String HTTP_appserver = "http://client.vendor.example"  + "/api/client/test" ;
	
	 /**
	  * This and the following client entries are built from xiaoyuAppServer, so they inherit its
	  * extra path segment after the host.
	  */
	 public  final static String HTTP_client_login =xiaoyuAppServer+ "/client/login" ;	
	//消息推送
	 public  final static String HTTP_Pushxiaoyulelog =xiaoyuAppServer+ "/client/pushapplog" ;	
	 
	 public  final static String HTTP_client_loginout =xiaoyuAppServer+ "/client/logout" ;	
	
	 public  final static String HTTP_client_startnetwork =xiaoyuAppServer+ "/client/startnetwork" ;	
	
	 public  final static String HTTP_client_stopnetwork= xiaoyuAppServer+ "/client/stopnetwork" ;	
	 
	 public  final static String HTTP_client_proxynodeinfo =xiaoyuAppServer+ "/client/proxynodeinfo" ;	
	 
	 public  final static String HTTP_cheack_report =xiaoyuAppServer+ "/client/netspeedreport" ;	
	 
	 public  final static String HTTP_client_splash =xiaoyuAppServer+ "/client/splash" ;	
	 
	 public  final static String HTTP_CLIENT_feedback =xiaoyuAppServer+ "/client/feedback" ;	
	 
	 public  final static String HTTP_CLIENT_networkstatus =xiaoyuAppServer+ "/client/networkstatus" ;	

	 public  final static String HTTP_CLIENT_buyonehour =xiaoyuAppServer+ "/client/buyonehour" ;	

	 /**
	  * Ends with a parameter name and no value; callers append the value by concatenation, since
	  * there is no placeholder for String.format.
	  */
	 public  final static String HTTP_testspeed =xiaoyuAppServer+ "/client/testspeed&tt=" ;	
//计费接口
	 public  final static String HTTP_client_zifei =xiaoyuAppServer+ "/client/zifei" ;	
	//wifi list
	 public  final static String HTTP_wifi =xiaoyuAppServer+ "/client/bssidinfo" ;	
	 public  final static String HTTP_wifi_ads =xiaoyuAppServer+ "/client/wificonnadv" ;	
	 
	 public  final static String HTTP_hint =xiaoyuAppServer+ "/client/hint" ;	
	///////////////////////////////////////////////分享 //////////////////////////////////////////
	 public  final static String HTTP_BindShareUser =xiaoyuAppServer+ "//client/bindshareuser" ;	
	 public  final static String HTTP_MySharePackageInfo =xiaoyuAppServer+ "//client/mysharepackageInfo" ;	
	 public  final static String HTTP_UnbindShareUser =xiaoyuAppServer+ "//client/unbindshareuser" ;	
	 public  final static String HTTP_ValidBindShareUser =xiaoyuAppServer+ "//client/validbindshareuser" ;	
	 ///////////////////////////////////////////////////收集数据///////////////////////////////////////
	 public final static String HTTP_update = Analytics_server+"/report/update?app=%s" ;
	 /**
	  * One %s for the project, for example String.format(HTTP_appstart, name).
	  */
	 public final static String HTTP_appstart = Analytics_server+"/report/appstart?project=%s" ;
	 public final static String HTTP_userlogin = Analytics_server+"/report/user_login?project=%s" ;
	 public final static String HTTP_keepalive = Analytics_server+"/report/keepalive?project=%s" ;
	 public final static String HTTP_ad_push = Analytics_server+"/report_content/pushadv_click?project=%s" ;
	 public final static String HTTP_function_use = Analytics_server+"/report_content/function_use?fid=%s" ;
	 /**
	  * Two %s, filled in the order fid then t.
	  */
	 public final static String HTTP_function_usetime = Analytics_server+"/report_content/function_use_time?fid=%s&t=%s" ;
	 /**
	  * Two %s, productId then productName; a product name containing spaces or & must be
	  * URL-encoded first, or it splits the query.
	  */
	 public final static String HTTP_packgeUselog = Analytics_server+"/report_content/product_log?productId=%s&productName=%s" ;
	 
	 public final static String HTTP_apps_list = Analytics_server+"/report_content/user_apps?project=%s" ;
	 public final static String HTTP_ERROR = Analytics_server+"/api/logs/yc_new?project=%s" ;
	
	 
	 //签到统计接口
	 public final static String HTTP_attend = attend_server+"/report/lianchecklog" ;
	 
	  //我的签到接口
	 public final static String HTTP_attendhistory = attend_server+"/report/mylianchecklog" ;

	 
	 //推送特定页面activity接口
	 public final static String HTTP_push = attend_server+"/report/getpushact" ;
	 
	 //获取首次使用时的activity
	 public final static String HTTP_mainBottomActivity = attend_server+"/report/getappfirstAct" ;
	 
	 //启动页面广告请求 参数：project
	 public final static String HTTP_newsstartpageAdv = MT_server+"/report/NewestStartPageAdv?project=%s" ;
	 
	 /**
	  * No placeholders; used as is.
	  */
	 public final static String HTTP_navigate = MT_server+"/report/navigate" ;
	
}
