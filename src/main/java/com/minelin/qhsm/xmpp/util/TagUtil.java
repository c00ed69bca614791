/*
 * Collects the fixed strings the messaging layer shares: the chat server name, host and port,
 * request names such as "GetSp", broadcast action strings, keys ending in RESPONSE_MODEL, SMS
 * intent actions and several web addresses. Most request names have a matching pair of strings
 * ending in BACK_ACTION and RESPONSE_MODEL. Those values are written out one by one rather than
 * built from the request name, so their case and wording vary and must be copied exactly. The
 * class has no methods, and its only changeable state is the few non-final static fields near the
 * end.
 */
package com.minelin.qhsm.xmpp.util;

/**
 * Holds only static fields and declares no constructor, so any instance carries no state of its
 * own.
 */
public class TagUtil {

	
	public static final String JD_SERVER_NAME = "qianhong.logic.qianhongapp";
	/**
	 * Despite its name, SERVER_IP holds a host name rather than a numeric address, and it differs
	 * from JD_SERVER_NAME, so code needing one cannot substitute the other.
	 */
	public static final String SERVER_IP = "test.shop.example";
	/**
	 * 5222 is the port IANA registers for XMPP client-to-server connections.
	 */
	public static final int SERVER_PORT = 5222;
	
	/**
	 * Unlike the dotted com.minelin.qhsm actions below, these values are plain lowercase words
	 * with no prefix.
	 */
	public static final String REGIST_BACK_ACTION = "regist_back_action";
	public static final String REGIST_RESPONSE_MODEL = "regist_response_model";
	/**
	 * A standalone prefix string, not paired with any BACK_ACTION or RESPONSE_MODEL key;
	 * comparisons against it are case-sensitive.
	 */
	public static final String GUEST_TYPE_START = "ANB";
	public static final String SEARCH_MEMBER = "SearchMember";
	public static final String SEARCH_MEMBER_RESPONSE_MODEL = "search_member_response_model";
	public static final String SEARCH_MEMBER_BACK_ACTION = "search_member_back_action";
	
	/**
	 * GetCompanyList and its two keys form the request-name, action and model triple that most
	 * later requests repeat.
	 */
	public static final String GET_COMPANY_LIST = "GetCompanyList";
	public static final String GET_COMPANY_LIST_RESPONSE_MODEL = "get_company_list_response_model";
	public static final String GET_COMPANY_LIST_BACK_ACTION = "get_company_list_back_action";
	/**
	 * 连接成功
	 */
	public static final String CONNECT_SUCCESS = "com.minelin.qhsm.ConnectSuccess.back.action";
	/**
	 * 接受SMS消息
	 */
	public static final String SMS = "com.minelin.qhsm.Sms.back.action";
	/**
	 * 没有网络链接广播
	 */
	public static final String NO_NETWORK_ACTION = "com.minelin.qhsm.NoNetWork.back.action";
	/**
	 * 没有找到账户广播
	 */
	public static final String NO_ACCOUNT_FOUND_ACTION = "com.minelin.qhsm.noAccount.back.action";
	/**
	 * 已经登录广播
	 */
	public static final String LOGIN_ALREDY_ACTION = "com.minelin.qhsm.LoginAlready.back.action";
	/**
	 * 别人登录, 其他人登录广播
	 */
	public static final String LOGIN_CONFLICT_ACTION = "com.minelin.qhsm.LoginConflict.back.action";
	/**
	 * 退出登陆
	 */
	public final static String LOGOUT_BACK_ACTION = "com.minelin.qhsm.logout.back.action";
	/**
	 * 退出后重新登录成功
	 */
	public final static String LOGOUT_THEN_LOGIN_SUCCESS_ACTION = "com.minelin.qhsm.logoutThenLoginSuccess.back.action";
	
	/**
	 * ERROR and RESULT_CODE have no BACK_ACTION or RESPONSE_MODEL partner; they stand alone.
	 */
	public final static String ERROR = "SERVER_RESPONSE_ERROR";
	public final static String RESULT_CODE = "ResultCode";
	//登录结果
	public final static String LOGIN = "Login";
	//登录action
	public static  final String  LOGIN_BACK_ACTION="login_back_action";
	/**
	 * The login pair uses lowercase snake-case values, while the RES_YZM pair below uses
	 * upper-case values equal to its constant names. Both styles sit side by side, so never infer
	 * a value from its constant name.
	 */
	public static  final String  LOGIN_RESPONSE_MODEL="login_response_model";
	//注册
	public final static String REGIST = "Regist";
	//获取验证码
	public  static final  String RES_YZM="ResYzm";
	public static  final  String RES_YZM_RESPONSE_MODEL="RES_YZM_RESPONSE_MODEL";
	public static  final  String RES_YZM_BACK_ACTION="RES_YZM_BACK_ACTION";
	//个人资料 修改
	public  static final  String  UPDATE_MEMBER="UpdateMember";

	//商品列表
	public  static final  String GET_PRODUCT_LIST="GetProductList";
	public  static final  String GET_PRODUCT_LIST_RESPONSE_MODEL="GET_PRODUCT_LIST_RESPONSE_MODEL";
	public  static final  String GET_PRODUCT_LIST_BACK_ACTION="GET_PRODUCT_LIST_BACK_ACTION";

	/**
	 * These two keep mixed case in both name and value and pair with UPDATE_MEMBER.
	 */
	public  static final String Update_Member_BACK_ACTION="Update_Member_BACK_ACTION";
	public  static final  String Update_Member_RESPONSE_MODEL="Update_Member_RESPONSE_MODEL";

	//获取配置信息
	public static   final String  GET_CONFIG="GetConfig";
	public static   final String  GET_CONFIG_BACK_ACTION="GET_CONFIG_BACK_ACTION";
	public static   final String  GET_CONFIG_RESPONSE_MODEL="GET_CONFIG_RESPONSE_MODEL";

	//所有品类
	public static final String GET_PRODUCT_CATEGORY="GetProductCategory";
	//广告信息
	public static  final  String SHOW_AD="ShowAd";

	/**
	 * The SHOW_AD pair mixes case in its values, unlike the all-caps GET_CONFIG pair above.
	 */
	public static  final  String  SHOW_AD_RESPONSE_MODEL="Show_Ad_Response_model";

	public static  final  String  SHOW_AD_BACK_ACTION="Show_Ad_BACK_ACTION";
	//申请商店
	public static final String ADD_SP="AddSp";
	//申请专柜
	public static final String ADD_DP="AddDp";
	//获取专柜
	public static final String GET_DP="GetDp";
	//删除专柜
	public static final String DELETE_DP="DeleteDp";
	//申请订单
	public  static  final String ADD_ORDER="AddOrder";
	//获取地址
	public  static  final  String GET_ADDRESS="GetAddress";
	//商店列表
	public static  final  String GET_LIST_MERCHANT="GetListMerchant";
	//查询品类下品牌信息
	public  static final  String GET_PRODUCT_CATEGORY_RESPONSE_MODEL="GET_PRODUCT_CATEGORY_RESPONSE_MODEL";
	/**
	 * By name these two keys pair with GET_PRODUCT_CATEGORY; GET_CATEGORY has its own separate
	 * pair just below.
	 */
	public  static final  String GET_PRODUCT_CATEGORY_BACK_ACTION="GET_PRODUCT_CATEGORY_BACK_ACTION";
	//品牌相关商品
	public static final String GET_PRODUCT_DETAILS="GetProductdetails";
	//获取相关品类
	public static final String GET_CATEGORY_RESPONSE_MODEL="GET_CATEGORY_RESPONSE_MODEL";
	public static final String GET_CATEGORY_BACK_ACTION="GET_CATEGORY_BACK_ACTION";

	public static final String  GET_CATEGORY="GetCategory";
	//获取商品详情
	public static final String GET_PRODUCT_DETAILS_BACK_ACTION="GET_PRODUCT_DETAILS_BACK_ACTION";
	/**
	 * The request name GET_PRODUCT_DETAILS has the value "GetProductdetails" with a lowercase d,
	 * while its action and model values are all caps.
	 */
	public static final String GET_PRODUCT_DETAILS_RESPONSE_MODEL="GET_PRODUCT_DETAILS_RESPONSE_MODEL";
	//显示头像
	public static final String GET_PHOTO="GetPhoto";
	//订单状态列表
	public  static  final  String  GET_LIST_ORDER_STATUS="GetListOrderStatus";
	public  static  final  String  GET_LIST_ORDER_STATUS_BACK_ACTION="GET_LIST_ORDER_STATUS_BACK_ACTION";
	public  static  final  String  GET_LIST_ORDER_STATUS_RESPONSE_MODEL="GET_LIST_ORDER_STATUS_RESPONSE_MODEL";
	/**
	 * GET_SP is grouped with its own pair; ADD_SP and DELETE_SP have separate pairs further down.
	 */
	public  static  final  String  GET_SP="GetSp";
	public  static  final  String  GET_SP_RESPONSE_MODEL="GET_SP_RESPONSE_MODEL";
	public  static  final  String  GET_SP_BACK_ACTION="GET_SP_BACK_ACTION";
	public static final String GET_PHOTO_BACK_ACTION="GET_PHOTO_BACK_ACTION";
	public static final String GET_PHOTO_RESPONSE_MODEL="GET_PHOTO_RESPONSE_MODEL";

	/**
	 * A plain lowercase key, unlike the capitalised request names.
	 */
	public static final String  TOKEN="token";



	/**
	 * The value keeps the mixed-case "Get_List_Merchant" prefix, so it does not equal the
	 * upper-cased constant name.
	 */
	public static final String  GET_LIST_MERCHANT_BACK_ACTION="Get_List_Merchant_BACK_ACTION";
	public static final String  GET_LIST_MERCHANT_RESPONSE_MODEL="Get_List_Merchant_RESPONSE_MODEL";



	/**
	 * "SearchOrders" differs from SEARCH_ORDER's "SearchOrder" by one trailing letter, and each
	 * has its own action and model pair.
	 */
	public  static final String SEARCH_ORDERS="SearchOrders";
	public  static final  String SEARCH_ORDERS_BACK_ACTION="SEARCH_ORDERS_BACK_ACTION";
	public  static final   String SEARCH_ORDERS_RESPONSE_MODEL="SEARCH_ORDERS_RESPONSE_MODEL";


	//修改订单状况
	public static final String UPDATE_ORDER="UpdateOrder";
	/**
	 * The UPDATE_ORDER keys are distinct from the UPDATE_ORDER_STATUS keys declared further down.
	 */
	public static final String UPDATE_ORDER_BACK_ACTION="UPDATE_ORDER_BACK_ACTION";
	public static final String UPDATE_ORDER_RESPONSE_MODEL="UPDATE_ORDER_RESPONSE_MODEL";
	//获取费类型
	public static final String GET_COMMODITY_CLASS="GetCommodityClass";
	public static final String GET_COMMODITY_CLASS_BACK_ACTION="GET_COMMODITY_CLASS_BACK_ACTION";
	public static final String GET_COMMODITY_CLASS_RESPONSE_MODEL="GET_COMMODITY_CLASS_RESPONSE_MODEL";
	//店铺评价
	public static final String GET_STOREEVAL="GetStoreeval";
	/**
	 * Mixed-case values again: "Get_Storeeval_" rather than the upper-cased constant name.
	 */
	public static final String GET_STOREEVAL_BACK_ACTION="Get_Storeeval_BACK_ACTION";
	public static final String GET_STOREEVAL_RESPONSE_MODEL="Get_Storeeval_RESPONSE_MODEL";

	/**
	 * Only this and ACTION_XMPP_LOGIN_SUCCESS include the ".buyer" segment. The other com.minelin.qhsm
	 * actions don't.
	 */
	public  static final  String PUSH_MESSAGE_ACTION="com.minelin.qhsm.buyer.PushMessage.back.action";

	/**
	 * Name and value both read REPONSE, so lookups by literal string must use that exact spelling.
	 */
	public static  final String PUSH_MESSAGE_REPONSE_MODEL="PUSH_MESSAGE_REPONSE_MODEL";
	//查看消息
	public  static final String GET_MESSAGELIST="GetMessagelist";
	/**
	 * The value is GET_MESSAGE_BACK_ACTION, without the LIST part of the constant name; the model
	 * key below is shortened the same way.
	 */
	public  static final  String GET_MESSAGELIST_BACK_ACTION="GET_MESSAGE_BACK_ACTION";

	public  static final  String GET_MESSAGELIST_RESPONSE_MODEL="GET_MESSAGE_RESPONSE_MODEL";
	//显示消息的详情
	public  static  final String  LIST_MESSAGE_BEAN="ListMessageBean";

	public  static final  String LIST_MESSAGE_BEAN_BACK_ACTION="LIST_MESSAGE_BEAN_BACK_ACTION";
	public  static final String LIST_MESSAGE_BEAN_RESPONSE_MODEL="LIST_MESSAGE_BEAN_RESPONSE_MODEL";
	//修改密码
	public  static final  String UPDATE_PASSWORD="UpdatePassword";
	public static final  String UPDATE_PASSWORD_BACK_ACTION="UPDATE_PASSWORD_BACK_ACTION";
	public static final String UPDATE_PASSWORD_RESPONSE_MODEL="UPDATE_PASSWORD_RESPONSE_MODEL";
	//	修改手机
	public static final  String UPDATE_MOBILE="UpdateMobile";
	public static final String UPDATE_MOBILE_BACK_ACTION="UPDATE_MOBILE_BACK_ACTION";
	public static final String UPDATE_MOBILE_RESPONSE_MODEL="UPDATE_MOBILE_RESPONSE_MODEL";

	//修改订单状态
	public static final String UPDATE_ORDER_STATUS="UpdateOrderStatus";
	public static final String UPDATE_ORDER_STATUS_BACK_ACTION="UPDATE_ORDER_STATUS_BACK_ACTION";
	public static final String UPDATE_ORDER_STATUS_RESPONSE_MODEL="UPDATE_ORDER_STATUS_RESPONSE_MODEL";

	//删除商店
	public static final String DELETE_SP="DeleteSp";
	public static final String DELETE_SP_BACK_ACTION="DELETE_SP_BACK_ACTION";
	public static final String DELETE_SP_RESPONSE_MODEL="DELETE_SP_RESPONSE_MODEL";

	/**
	 * The ADD_SP pair sits apart from the ADD_SP request name declared far above.
	 */
	public static final String ADD_SP_BACK_ACTION="ADD_SP_BACK_ACTION";
	public static final String ADD_SP_RESPONSE_MODEL="ADD_SP_RESPONSE_MODEL";

	public static final String DELETE_DP_BACK_ACTION="DELETE_DP_BACK_ACTION";
	public static final String DELETE_DP_RESPONSE_MODEL="DELETE_DP_RESPONSE_MODEL";

	public static final String GET_DP_BACK_ACTION="GET_DP_BACK_ACTION";
	public static final String GET_DP_RESPONSE_MODEL="GET_DP_RESPONSE_MODEL";

	//获取最新版本
	public static final String GET_VERSION="GetVersion";
	public static final String GET_VERSION_BACK_ACTION="GET_VERSION_BACK_ACTION";
	public static final String GET_VERSION_RESPONSE_MODEL="GET_VERSION_RESPONSE_MODEL";
	//查看订单
	public static final String SEARCH_ORDER="SearchOrder";
	//查看订单返回Action
	public static final String SEARCH_ORDER_BACK_ACTION="SEARCH_ORDER_BACK_ACTION";
	public static final String SEARCH_ORDER_RESPONSE_MODEL="SEARCH_ORDER_RESPONSE_MODEL";



	public static final String GET_ADDRESS_BACK_ACTION="GET_ADDRESS_BACK_ACTION";
	public static final String GET_ADDRESS_RESPONSE_MODEL="GET_ADDRESS_RESPONSE_MODEL";


	//申请专柜
	public static final String ADD_DP_BACK_ACTION="ADD_DP_BACK_ACTION";
	public static final String ADD_DP_RESPONSE_MODEL="ADD_DP_RESPONSE_MODEL";


	//申请订单
	public static final String ADD_ORDER_BACK_ACTION="ADD_ORDER_BACK_ACTION";
	public static final String ADD_ORDER_RESPONSE_MODEL="ADD_ORDER_RESPONSE_MODEL";
	//订单详情
	public static final String GET_ORDER_DEAIL="GetOrderDeail";
	/**
	 * The request name and both keys all share the DEAIL spelling.
	 */
	public static final String GET_ORDER_DEAIL_BACK_ACTION="GET_ORDER_DEAIL_BACK_ACTION";
	public static final String GET_ORDER_DEAIL_RESPONSE_MODEL="GET_ORDER_DEAIL_RESPONSE_MODEL";
	/**
	 * for XMPP Login
	 */
	public static final String ACTION_XMPP_LOGIN_SUCCESS = "com.minelin.qhsm.buyer.ACTION_XMPP_LOGIN_SUCCESS";
//	服务器上传文件地址 (test)
	public static  String UPLOAD_URL="http://test.shop.example/api/services/UploadFile";
	//添加评价
	public  static  final String ADD_EVALUATION="AddEvaluation";
	/**
	 * ADD_EVALUATION follows the same three-string pattern with all-caps action and model values.
	 */
	public  static  final String ADD_EVALUATION_BACK_ACTION="ADD_EVALUATION_BACK_ACTION";
	public  static  final String ADD_EVALUATION_RESPONSE_MODEL="ADD_EVALUATION_RESPONSE_MODEL";

	//意见反馈
	public static final String ADD_FEEDBACK="AddFeedback";
	public static final String ADD_FEEDBACK_BACK_ACTION="ADD_FEEDBACK_BACK_ACTION";
	public static final String ADD_FEEDBACK_RESPONSE_MODEL="ADD_FEEDBACK_RESPONSE_MODEL";


	//服务器 图片地址(test)
	  public static  String PIC_BASE_URL="http://test.shop.example/extImage";

	//关于我们
	public static String ABOUT_US_WEB_URL = "http://test.shop.example/about/about_buyers.html";


	/**
	 * FUNCTION_INFO_WEB_URL and LICENSE_WEB_URL, like UPLOAD_URL, PIC_BASE_URL and
	 * ABOUT_US_WEB_URL, are non-final, so any code can reassign them at run time and readers see
	 * the latest value. The final String fields are compile-time constants that Java copies into
	 * each class using them, so changing one means rebuilding those classes.
	 */
	public static  String FUNCTION_INFO_WEB_URL = "http://test.shop.example/about/feature_buyers.html";
	/**
	 * This address uses a different host from the other web addresses in this class.
	 */
	public static  String LICENSE_WEB_URL="http://www.shop.example/license.html";


	/**
	 * Also non-final, and kept as a String of digits, so it is compared as text and keeps its full
	 * length.
	 */
	public static String SmsAccessNumber = "10690000000000000";
	//短信接收的action
	public static final  String GSM_SMS_RECEIVED="android.provider.Telephony.GSM_SMS_RECEIVED";
	public static final String SMS_RECEIVED_2 = "android.provider.Telephony.SMS_RECEIVED_2";

	/**
	 * SMS_RECEIVED equals Android's Telephony.Sms.Intents.SMS_RECEIVED_ACTION. The two actions
	 * above are separate strings, and a receiver gets them only if it registers for each one.
	 */
	public static final String SMS_RECEIVED="android.provider.Telephony.SMS_RECEIVED";
}
