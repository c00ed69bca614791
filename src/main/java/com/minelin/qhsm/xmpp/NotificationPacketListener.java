/*
 * Turns server replies that arrive over a Smack XMPP connection into Android broadcasts that stay
 * inside this app. processPacket keeps only NotificationIQ packets whose child element mentions
 * the androidpn notification namespace, and GBK-URL-decodes their message. If iqcode is 3, it
 * forwards the text as a push broadcast. It then matches the packet id against a fixed set of
 * request names. For a match it builds an Intent with that request's action and attaches the
 * parsed JSON model or the raw text on iqcode 1, an error marker on iqcode 0 or null, and the
 * token. It sends the Intent through the notification service of the XMPPManager given at
 * construction, so receivers must use these exact action and extra names.
 */
package com.minelin.qhsm.xmpp;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.com.dorbebex.qianhong.bean.AddressBean;
import cn.com.dorbebex.qianhong.bean.BusiClassBean;
import cn.com.dorbebex.qianhong.bean.CompanyBean;
import cn.com.dorbebex.qianhong.bean.ConfigBean;
import cn.com.dorbebex.qianhong.bean.EvaluationBean;
import cn.com.dorbebex.qianhong.bean.LoginResult;
import cn.com.dorbebex.qianhong.bean.MemberResult;
import cn.com.dorbebex.qianhong.bean.MessageBean;
import cn.com.dorbebex.qianhong.bean.OrderBean;
import cn.com.dorbebex.qianhong.bean.ProductBean;
import cn.com.dorbebex.qianhong.bean.ProductCategoryBean;
import cn.com.dorbebex.qianhong.bean.Productdetail;
import cn.com.dorbebex.qianhong.bean.ResponseYzmBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minelin.qhsm.model.StatusBean;
import com.minelin.qhsm.update.Version;
import com.minelin.qhsm.xmpp.util.NotificationIQ;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

/**
 * Holds only the XMPPManager it was built with and a Gson field, and keeps no other state between
 * packets, so each packet is handled on its own.
 */
public class NotificationPacketListener implements PacketListener {

	private static final String TAG = "NotificationPacketListener";
	/**
	 * Null until the first matching packet arrives; processPacket replaces it with a new instance
	 * on every such packet, so no parser state carries over.
	 */
	private Gson gson = null;

	/**
	 * Source of the notification service, which supplies both the package name that scopes
	 * broadcasts and the sendBroadcast call itself.
	 */
	private final XMPPManager mXMPPManager;

	/**
	 * Only stores the manager; no work happens until packets are delivered to processPacket.
	 */
	public NotificationPacketListener(XMPPManager xmppManager) {
		mXMPPManager = xmppManager;
	}

	/**
	 * Everything here, including JSON parsing and broadcasting, runs synchronously on the thread
	 * that delivers the packet.
	 */
	@Override
	public void processPacket(Packet packet) {
		// Logs the whole packet XML, still URL-encoded and including the token, before any
		// filtering.
		Log.d(TAG, "receive packet.toXML() = " + packet.toXML());
		// Any other packet type is ignored and produces no broadcast.
		if (packet instanceof NotificationIQ) {
			NotificationIQ notification = (NotificationIQ) packet;
			// A substring test on the serialized child element, so the namespace text only has to
			// appear somewhere in it; an IQ without it is dropped.
			if (notification.getChildElementXML().contains("androidpn:iq:notification")) {
				// The id carries the request name, such as Login or GetDp, that selects a reply
				// branch below, and iqcode carries the status that decides which extras are
				// attached.
				String id = notification.getId();
				String iqcode = notification.getIqcode();
				String token = notification.getToken();
				String message = notification.getMessage();
				// Only UnsupportedEncodingException is caught. If it occurred, message would keep
				// its encoded form and still be dispatched below. A malformed percent escape
				// instead makes URLDecoder throw IllegalArgumentException, which is not caught
				// here, so processPacket ends with no broadcast.
				try {
					// A reply without a message, such as an error reply, keeps a null message and
					// is still dispatched below. Decoding turns '+' into a space, so payloads must
					// arrive as percent-encoded GBK text.
					if (message != null) {
						// For example, a%2Bb+c decodes to a+b c, because a plus sign becomes a
						// space and %2B becomes a plus sign.
						message = URLDecoder.decode(message, "gbk");
					}
					Log.d(TAG, "receive msg =" + message);
					Log.d(TAG, "receive Iqcode =" + iqcode);
					// iqcode "3" marks a server push message
					if ("3".equals(iqcode) &&
							!TextUtils.isEmpty(message)) {
						// Failures while building or sending the push broadcast are caught here,
						// so the reply dispatch below still runs for the same packet.
						try {
							Intent intent = new Intent("com.minelin.qhsm.buyer.PushMessage.back.action");
							intent.putExtra("PUSH_MESSAGE_REPONSE_MODEL", message);
							// setPackage limits delivery of the push text to receivers in this
							// app's package.
							intent.setPackage(mXMPPManager.getmNotificationService().getPackageName());
							Log.d(TAG, "ready to send a push braodcast.");
							mXMPPManager.getmNotificationService().sendBroadcast(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Each branch below compares id with a different literal, so at most one assigns
				// ri. If ri stays null, as for an unknown id or a push whose id matches no
				// request, no reply broadcast is sent.
				Intent ri = null;
				gson = new Gson();
				// The branches share one pattern. On iqcode 1 the decoded JSON is parsed into the
				// type the receiver expects. A parse failure is printed and swallowed, which
				// leaves the Intent without the model extra but still marked as success. On iqcode
				// 0 or null the error marker is set, and any other code leaves ResultCode unset.
				if ("Regist".equals(id)) {
					ri = new Intent("regist_back_action");
					if ("1".equals(iqcode)) {
						try {
							// Gson returns null for a null or empty string, so a success reply
							// with no body attaches a null model instead of failing.
							LoginResult model = gson.fromJson(message, LoginResult.class);
							ri.putExtra("regist_response_model", model);
						}catch (Exception e) {
							e.printStackTrace();
						}
					}else if(("0").equals(iqcode) || iqcode == null){
						// The tail after all branches writes this same value again for the same
						// iqcodes, so this line and its copies in the other branches do not change
						// the outcome.
						ri.putExtra("ResultCode", "SERVER_RESPONSE_ERROR");
					}
				}
				// Login replies are parsed into the same LoginResult type as registration and
				// differ only in action and extra names.
				if ("Login".equals(id)) {
					ri = new Intent("login_back_action");
					if ("1".equals(iqcode)) {
						try {
							LoginResult model = gson.fromJson(message, LoginResult.class);
							ri.putExtra("login_response_model", model);
						}catch (Exception e) {
							e.printStackTrace();
						}
					}else if(("0").equals(iqcode) || iqcode == null){
						ri.putExtra("ResultCode", "SERVER_RESPONSE_ERROR");
					}
				}
				if ("SearchMember".equals(id)) {
					ri = new Intent("search_member_back_action");
					if ("1".equals(iqcode)) {
						try {
							MemberResult model = gson.fromJson(message, MemberResult.class);
							ri.putExtra("search_member_response_model", model);
						}catch (Exception e) {
							e.printStackTrace();
						}
					}else if(("0").equals(iqcode) || iqcode == null){
						ri.putExtra("ResultCode", "SERVER_RESPONSE_ERROR");
					}
				}

				if ("UpdateMember".equals(id)) {
					ri = new Intent("Update_Member_BACK_ACTION");
					if ("1".equals(iqcode)) {
						try {
							// The decoded text is passed through unparsed, and the receiver reads
							// it as a String extra, which may be null.
							ri.putExtra("Update_Member_RESPONSE_MODEL", message);
						}catch (Exception e) {
							e.printStackTrace();
						}
					}else if(("0").equals(iqcode) || iqcode == null){
						ri.putExtra("ResultCode", "SERVER_RESPONSE_ERROR");
					}
				}
				if ("UpdatePassword".equals(id)) {
					ri = new Intent("UPDATE_PASSWORD_BACK_ACTION");
					if ("1".equals(iqcode)) {
						try {
							ri.putExtra("UPDATE_PASSWORD_RESPONSE_MODEL", message);
						}catch (Exception e) {
							e.printStackTrace();
						}
					}else if(("0").equals(iqcode) || iqcode == null){
						ri.putExtra("ResultCode", "SERVER_RESPONSE_ERROR");
					}
				}
				if ("UpdateMobile".equals(id)) {
					ri = new Intent("UPDATE_MOBILE_BACK_ACTION");
					if ("1".equals(iqcode)) {
						try {
							ri.putExtra("UPDATE_MOBILE_RESPONSE_MODEL", message);
						}catch (Exception e) {
							e.printStackTrace();
						}
					}else if(("0").equals(iqcode) || iqcode == null){
						ri.putExtra("ResultCode", "SERVER_RESPONSE_ERROR");
					}
				}
				
				if ("GetListMerchant".equals(id)) {
					ri = new Intent("Get_List_Merchant_BACK_ACTION");
					if ("1".equals(iqcode)) {
						try {
							// The TypeToken keeps the element type, so Gson builds CompanyBean
							// items rather than generic maps; for a List target Gson produces an
							// ArrayList.
							List<CompanyBean> model = gson.fromJson(message, new TypeToken<List<CompanyBean>>(){}.getType());
							// The cast selects the Serializable overload of putExtra, which a
							// plain List reference would not match.
							ri.putExtra("Get_List_Merchant_RESPONSE_MODEL", (Serializable) model);
						}catch (Exception e) {
							e.printStackTrace();
						}
					}else if(("0").equals(iqcode) || iqcode == null){
						ri.putExtra("ResultCode", "SERVER_RESPONSE_ERROR");
					}
				}
				if ("GetCompanyList".equals(id)) {
					ri = new Intent("get_company_list_back_action");
					if ("1".equals(iqcode)) {
						try {
							// The body is parsed as a single CompanyBean object, not a list. A
							// JSON array here makes Gson throw, which the catch swallows, so the
							// extra is missing.
							CompanyBean model = gson.fromJson(message, new TypeToken<CompanyBean>(){}.getType());
							ri.putExtra("get_company_list_response_model", model);
						}catch (Exception e) {
							e.printStackTrace();
						}
					}else if(("0").equals(iqcode) || iqcode == null){
						ri.putExtra("ResultCode", "SERVER_RESPONSE_ERROR");
					}
				}
				if ("GetStoreeval".equals(id)) {
					ri = new Intent("Get_Storeeval_BACK_ACTION");
					if ("1".equals(iqcode)) {
						try {
							List<EvaluationBean> model = gson.fromJson(message, new TypeToken<List<EvaluationBean>>(){}.getType());
							ri.putExtra("Get_Storeeval_RESPONSE_MODEL", (Serializable) model);
						}catch (Exception e) {
							e.printStackTrace();
						}
					}else if(("0").equals(iqcode) || iqcode == null){
						ri.putExtra("ResultCode", "SERVER_RESPONSE_ERROR");
					}
				}
				if ("GetProductCategory".equals(id)) {
					ri = new Intent("GET_PRODUCT_CATEGORY_BACK_ACTION");
					if ("1".equals(iqcode)) {
						try {
							List<ProductCategoryBean> model = gson.fromJson(message, new TypeToken<List<ProductCategoryBean>>(){}.getType());
							ri.putExtra("GET_PRODUCT_CATEGORY_RESPONSE_MODEL", (Serializable) model);
						}catch (Exception e) {
							e.printStackTrace();
						}
					}else if(("0").equals(iqcode) || iqcode == null){
						ri.putExtra("ResultCode", "SERVER_RESPONSE_ERROR");
					}
				}
				if ("GetCategory".equals(id)) {
					ri = new Intent("GET_CATEGORY_BACK_ACTION");
					if ("1".equals(iqcode)) {
						try {
							List<ProductCategoryBean> model = gson.fromJson(message, new TypeToken<List<ProductCategoryBean>>(){}.getType());
							ri.putExtra("GET_CATEGORY_RESPONSE_MODEL", (Serializable) model);
						}catch (Exception e) {
							e.printStackTrace();
						}
					}else if(("0").equals(iqcode) || iqcode == null){
						ri.putExtra("ResultCode", "SERVER_RESPONSE_ERROR");
					}
				}
				if ("GetProductList".equals(id)) {
					ri = new Intent("GET_PRODUCT_LIST_BACK_ACTION");
					if ("1".equals(iqcode)) {
						try {
							List<ProductBean> model = gson.fromJson(message, new TypeToken<List<ProductBean>>(){}.getType());
							ri.putExtra("GET_PRODUCT_LIST_RESPONSE_MODEL", (Serializable) model);
						}catch (Exception e) {
							e.printStackTrace();
						}
					}else if(("0").equals(iqcode) || iqcode == null){
						ri.putExtra("ResultCode", "SERVER_RESPONSE_ERROR");
					}
				}
				if ("SearchOrder".equals(id)) {
					ri = new Intent("SEARCH_ORDER_BACK_ACTION");
					if ("1".equals(iqcode)) {
						try {
							List<BusiClassBean> model = gson.fromJson(message, new TypeToken<List<BusiClassBean>>(){}.getType());
							ri.putExtra("SEARCH_ORDER_RESPONSE_MODEL", (Serializable) model);
						}catch (Exception e) {
							e.printStackTrace();
						}
					}else if(("0").equals(iqcode) || iqcode == null){
						ri.putExtra("ResultCode", "SERVER_RESPONSE_ERROR");
					}
				}
				if ("SearchOrders".equals(id)) {
					ri = new Intent("SEARCH_ORDERS_BACK_ACTION");
					if ("1".equals(iqcode)) {
						try {
							List<BusiClassBean> model = gson.fromJson(message, new TypeToken<List<BusiClassBean>>(){}.getType());
							ri.putExtra("SEARCH_ORDERS_RESPONSE_MODEL", (Serializable) model);
						}catch (Exception e) {
							e.printStackTrace();
						}
					}else if(("0").equals(iqcode) || iqcode == null){
						ri.putExtra("ResultCode", "SERVER_RESPONSE_ERROR");
					}
				}
				// Parsed as one Productdetail object, not a list like the product list reply
				// above.
				if ("GetProductdetails".equals(id)) {
					ri = new Intent("GET_PRODUCT_DETAILS_BACK_ACTION");
					if ("1".equals(iqcode)) {
						try {
							Productdetail model = gson.fromJson(message, Productdetail.class);
							ri.putExtra("GET_PRODUCT_DETAILS_RESPONSE_MODEL", model);
						}catch (Exception e) {
							e.printStackTrace();
						}
					}else if(("0").equals(iqcode) || iqcode == null){
						ri.putExtra("ResultCode", "SERVER_RESPONSE_ERROR");
					}
				}
				// Order creation replies reuse LoginResult as their model type.
				if ("AddOrder".equals(id)) {
					ri = new Intent("ADD_ORDER_BACK_ACTION");
					if ("1".equals(iqcode)) {
						try {
							LoginResult model = gson.fromJson(message, LoginResult.class);
							ri.putExtra("ADD_ORDER_RESPONSE_MODEL", model);
						}catch (Exception e) {
							e.printStackTrace();
						}
					}else if(("0").equals(iqcode) || iqcode == null){
						ri.putExtra("ResultCode", "SERVER_RESPONSE_ERROR");
					}
				}

				if ("GetListOrderStatus".equals(id)) {
					ri = new Intent("GET_LIST_ORDER_STATUS_BACK_ACTION");
					if ("1".equals(iqcode)) {
						try {
							List<OrderBean> model = gson.fromJson(message, new TypeToken<List<OrderBean>>(){}.getType());
							ri.putExtra("GET_LIST_ORDER_STATUS_RESPONSE_MODEL", (Serializable) model);
						}catch (Exception e) {
							e.printStackTrace();
						}
					}else if(("0").equals(iqcode) || iqcode == null){
						ri.putExtra("ResultCode", "SERVER_RESPONSE_ERROR");
					}
				}
				// Order detail replies are parsed as a list of ProductBean, the same shape as
				// product list replies.
				if ("GetOrderDeail".equals(id)) {
					ri = new Intent("GET_ORDER_DEAIL_BACK_ACTION");
					if ("1".equals(iqcode)) {
						try {
							List<ProductBean> model = gson.fromJson(message, new TypeToken<List<ProductBean>>(){}.getType());
							ri.putExtra("GET_ORDER_DEAIL_RESPONSE_MODEL", (Serializable) model);
						}catch (Exception e) {
							e.printStackTrace();
						}
					}else if(("0").equals(iqcode) || iqcode == null){
						ri.putExtra("ResultCode", "SERVER_RESPONSE_ERROR");
					}
				}
				if ("AddEvaluation".equals(id)) {
					ri = new Intent("ADD_EVALUATION_BACK_ACTION");
					if ("1".equals(iqcode)) {
						try {
							ri.putExtra("ADD_EVALUATION_RESPONSE_MODEL", message);
						}catch (Exception e) {
							e.printStackTrace();
						}
					}else if(("0").equals(iqcode) || iqcode == null){
						ri.putExtra("ResultCode", "SERVER_RESPONSE_ERROR");
					}
				}
				if ("GetMessagelist".equals(id)) {
					ri = new Intent("GET_MESSAGE_BACK_ACTION");
					if ("1".equals(iqcode)) {
						try {
							List<MessageBean> model = gson.fromJson(message, new TypeToken<List<MessageBean>>(){}.getType());
							ri.putExtra("GET_MESSAGE_RESPONSE_MODEL", (Serializable) model);
						}catch (Exception e) {
							e.printStackTrace();
						}
					}else if(("0").equals(iqcode) || iqcode == null){
						ri.putExtra("ResultCode", "SERVER_RESPONSE_ERROR");
					}
				}
				if ("AddDp".equals(id)) {
					ri = new Intent("ADD_DP_BACK_ACTION");
					if ("1".equals(iqcode)) {
						try {
							ri.putExtra("ADD_DP_RESPONSE_MODEL", message);
						}catch (Exception e) {
							e.printStackTrace();
						}
					}else if(("0").equals(iqcode) || iqcode == null){
						ri.putExtra("ResultCode", "SERVER_RESPONSE_ERROR");
					}
				}
				if ("DeleteDp".equals(id)) {
					ri = new Intent("DELETE_DP_BACK_ACTION");
					if ("1".equals(iqcode)) {
						try {
							ri.putExtra("DELETE_DP_RESPONSE_MODEL", message);
						}catch (Exception e) {
							e.printStackTrace();
						}
					}else if(("0").equals(iqcode) || iqcode == null){
						ri.putExtra("ResultCode", "SERVER_RESPONSE_ERROR");
					}
				}
				if ("AddSp".equals(id)) {
					ri = new Intent("ADD_SP_BACK_ACTION");
					if ("1".equals(iqcode)) {
						try {
							ri.putExtra("ADD_SP_RESPONSE_MODEL", message);
						}catch (Exception e) {
							e.printStackTrace();
						}
					}else if(("0").equals(iqcode) || iqcode == null){
						ri.putExtra("ResultCode", "SERVER_RESPONSE_ERROR");
					}
				}
				if ("DeleteSp".equals(id)) {
					ri = new Intent("DELETE_SP_BACK_ACTION");
					if ("1".equals(iqcode)) {
						try {
							ri.putExtra("DELETE_SP_RESPONSE_MODEL", message);
						}catch (Exception e) {
							e.printStackTrace();
						}
					}else if(("0").equals(iqcode) || iqcode == null){
						ri.putExtra("ResultCode", "SERVER_RESPONSE_ERROR");
					}
				}
				if ("GetDp".equals(id)) {
					ri = new Intent("GET_DP_BACK_ACTION");
					if ("1".equals(iqcode)) {
						try {
							List<CompanyBean> model = gson.fromJson(message, new TypeToken<List<CompanyBean>>(){}.getType());
							// A null result from an empty body, or an empty array, is replaced
							// with a new empty ArrayList. Receivers of this action therefore get a
							// non-null list unless parsing threw.
							if(model != null && model.size() > 0){
								ri.putExtra("GET_DP_RESPONSE_MODEL", (Serializable) model);
							}else {
								ri.putExtra("GET_DP_RESPONSE_MODEL", new ArrayList());
							}
						}catch (Exception e) {
							e.printStackTrace();
						}
					}else if(("0").equals(iqcode) || iqcode == null){
						ri.putExtra("ResultCode", "SERVER_RESPONSE_ERROR");
					}
				}
				if ("GetSp".equals(id)) {
					ri = new Intent("GET_SP_BACK_ACTION");
					// No model is attached for this request, so on success the receiver gets only
					// ResultCode 1 and the token. The first clause is true whenever the second
					// holds, so the test reduces to the usual 0-or-null check.
					if (!"1".equals(iqcode)
							&& (("0").equals(iqcode) || iqcode == null)){
						ri.putExtra("ResultCode", "SERVER_RESPONSE_ERROR");
					}
				}

				if ("ResYzm".equals(id)) {
					ri = new Intent("RES_YZM_BACK_ACTION");
					if ("1".equals(iqcode)) {
						try {
							ResponseYzmBean model = gson.fromJson(message, ResponseYzmBean.class);
							ri.putExtra("RES_YZM_RESPONSE_MODEL", model);
						}catch (Exception e) {
							e.printStackTrace();
						}
					}else if(("0").equals(iqcode) || iqcode == null){
						ri.putExtra("ResultCode", "SERVER_RESPONSE_ERROR");
					}
				}
				if ("GetAddress".equals(id)) {
					ri = new Intent("GET_ADDRESS_BACK_ACTION");
					if ("1".equals(iqcode)) {
						try {
							List<AddressBean> model = gson.fromJson(message,  new TypeToken<List<AddressBean>>(){}.getType());
							ri.putExtra("GET_ADDRESS_RESPONSE_MODEL", (Serializable) model);
						}catch (Exception e) {
							e.printStackTrace();
						}
					}else if(("0").equals(iqcode) || iqcode == null){
						ri.putExtra("ResultCode", "SERVER_RESPONSE_ERROR");
					}
				}
				if ("UpdateOrder".equals(id)) {
					ri = new Intent("UPDATE_ORDER_BACK_ACTION");
					if ("1".equals(iqcode)) {
						try {
							ri.putExtra("UPDATE_ORDER_RESPONSE_MODEL", message);
						}catch (Exception e) {
							e.printStackTrace();
						}
					}else if(("0").equals(iqcode) || iqcode == null){
						ri.putExtra("ResultCode", "SERVER_RESPONSE_ERROR");
					}
				}
				if ("GetPhoto".equals(id)) {
					ri = new Intent("GET_PHOTO_BACK_ACTION");
					if ("1".equals(iqcode)) {
						try {
							ri.putExtra("GET_PHOTO_RESPONSE_MODEL", message);
						}catch (Exception e) {
							e.printStackTrace();
						}
					}else if(("0").equals(iqcode) || iqcode == null){
						ri.putExtra("ResultCode", "SERVER_RESPONSE_ERROR");
					}
				}
				if ("GetConfig".equals(id)) {
					ri = new Intent("GET_CONFIG_BACK_ACTION");
					if ("1".equals(iqcode)) {
						try {
							List<ConfigBean> model = gson.fromJson(message,  new TypeToken<List<ConfigBean>>(){}.getType());
							ri.putExtra("GET_CONFIG_RESPONSE_MODEL", (Serializable) model);
						}catch (Exception e) {
							e.printStackTrace();
						}
					}else if(("0").equals(iqcode) || iqcode == null){
						ri.putExtra("ResultCode", "SERVER_RESPONSE_ERROR");
					}
				}
				// On a parse failure the receiver sees ResultCode 1 with no version extra and must
				// not assume the model is present.
				if ("GetVersion".equals(id)) {
					ri = new Intent("GET_VERSION_BACK_ACTION");
					if ("1".equals(iqcode)) {
						try {
							Version model = gson.fromJson(message,  Version.class);
							ri.putExtra("GET_VERSION_RESPONSE_MODEL", model);
						}catch (Exception e) {
							e.printStackTrace();
						}
					}else if(("0").equals(iqcode) || iqcode == null){
						ri.putExtra("ResultCode", "SERVER_RESPONSE_ERROR");
					}
				}
				// Order status updates and feedback replies below share StatusBean as their model
				// type.
				if ("UpdateOrderStatus".equals(id)) {
					ri = new Intent("UPDATE_ORDER_STATUS_BACK_ACTION");
					if ("1".equals(iqcode)) {
						try {
							StatusBean model = gson.fromJson(message,  StatusBean.class);
							ri.putExtra("UPDATE_ORDER_STATUS_RESPONSE_MODEL", model);
						}catch (Exception e) {
							e.printStackTrace();
						}
					}else if(("0").equals(iqcode) || iqcode == null){
						ri.putExtra("ResultCode", "SERVER_RESPONSE_ERROR");
					}
				}
				if ("ListMessageBean".equals(id)) {
					ri = new Intent("LIST_MESSAGE_BEAN_BACK_ACTION");
					if ("1".equals(iqcode)) {
						try {
							ri.putExtra("LIST_MESSAGE_BEAN_RESPONSE_MODEL", message);
						}catch (Exception e) {
							e.printStackTrace();
						}
					}else if(("0").equals(iqcode) || iqcode == null){
						ri.putExtra("ResultCode", "SERVER_RESPONSE_ERROR");
					}
				}
				if ("AddFeedback".equals(id)) {
					ri = new Intent("ADD_FEEDBACK_BACK_ACTION");
					if ("1".equals(iqcode)) {
						try {
							StatusBean model = gson.fromJson(message,  StatusBean.class);
							ri.putExtra("ADD_FEEDBACK_RESPONSE_MODEL", model);
						}catch (Exception e) {
							e.printStackTrace();
						}
					}else if(("0").equals(iqcode) || iqcode == null){
						ri.putExtra("ResultCode", "SERVER_RESPONSE_ERROR");
					}
				}
				
				// This branch has no error case of its own, but the tail below still adds the
				// error marker for iqcode 0 or null.
				if ("ShowAd".equals(id)) {
					ri = new Intent("Show_Ad_BACK_ACTION");
					if ("1".equals(iqcode)) {
						try {
							ri.putExtra("Show_Ad_Response_model", message);
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				// Common tail for every matched reply: it sets ResultCode from iqcode and always
				// adds the token, which is null if the packet carried none.
				if (ri != null) {
					// For example, iqcode 1 gives ResultCode 1, and 0 or null gives
					// SERVER_RESPONSE_ERROR. Any other value, such as 3, adds no ResultCode at
					// all, so receivers must handle its absence.
					if ("1".equals(iqcode)) {
						ri.putExtra("ResultCode", iqcode);
					}else if(("0").equals(iqcode) || iqcode == null){
						ri.putExtra("ResultCode", "SERVER_RESPONSE_ERROR");
					}
					ri.putExtra("token", token);
					// Scoping to the notification service's package keeps replies inside this app.
					// Unlike the push step, this step is not inside a try, so a failure to get the
					// service ends processPacket with no broadcast.
					ri.setPackage(mXMPPManager.getmNotificationService().getPackageName());
					Log.d(TAG, "Ready to send Broadcast. has response.");
					// sendBroadcast makes a normal broadcast, so every receiver in the package
					// that is registered for this action gets the same Intent, which is built anew
					// for each packet.
					mXMPPManager.getmNotificationService().sendBroadcast(ri);
				}
			}
		}
	}

}
