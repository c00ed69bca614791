/*
 * Builds the XML child of a custom Smack IQ that carries an iqcode, a token and a message, and
 * holds those three strings for NotificationIQProvider, which parses replies back into this same
 * type. The values are set through the setters before getChildElementXML is called, and getId
 * exposes the packet id.
 */
package com.minelin.qhsm.xmpp.util;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 自定义 IQ: &lt;notification xmlns="androidpn:iq:notification"&gt; 携带 iqcode、token、message。
 * 请求和回复共用，packet id 为请求名 (TagUtil)。
 */
public class NotificationIQ extends IQ {

	public static final String ELEMENT_NAME = "notification";
	public static final String NAMESPACE = "androidpn:iq:notification";

	private String iqcode;

	private String token;

	private String message;

	public NotificationIQ() {
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<").append(ELEMENT_NAME).append(" xmlns=\"").append(NAMESPACE).append("\">");
		// iqcode is written only when set, but token and message always appear, as empty elements
		// when null. Every value is XML-escaped so a '<' or '&' in the text cannot break the
		// element.
		if (iqcode != null) {
			buf.append("<iqcode>").append(StringUtils.escapeForXML(iqcode)).append("</iqcode>");
		}
		buf.append("<token>");
		if (token != null) {
			buf.append(StringUtils.escapeForXML(token));
		}
		buf.append("</token>");
		buf.append("<message>");
		if (message != null) {
			buf.append(StringUtils.escapeForXML(message));
		}
		buf.append("</message>");
		buf.append("</").append(ELEMENT_NAME).append(">");
		return buf.toString();
	}

	/**
	 * 请求名 (packet id)。Smack 3 的 Packet 只有 getPacketID()。
	 */
	public String getId() {
		return getPacketID();
	}

	public String getIqcode() {
		return iqcode;
	}

	public void setIqcode(String iqcode) {
		this.iqcode = iqcode;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
