/*
 * Turns the pull-parser events inside a notification element into a NotificationIQ, reading the
 * text of the iqcode, token and message children into its setters; it is the parsing counterpart
 * of getChildElementXML.
 */
package com.minelin.qhsm.xmpp.util;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 解析 &lt;notification xmlns="androidpn:iq:notification"&gt; 为 NotificationIQ。
 * 在 ProviderManager 中以 ("notification", "androidpn:iq:notification") 注册。
 */
public class NotificationIQProvider implements IQProvider {

	public NotificationIQProvider() {
	}

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		NotificationIQ notification = new NotificationIQ();
		boolean done = false;
		// Loops until the closing notification tag or the end of the document. Unknown children
		// are skipped, and a repeated child overwrites the earlier value because its setter is
		// simply called again.
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				if ("iqcode".equals(parser.getName())) {
					notification.setIqcode(parser.nextText());
				} else if ("token".equals(parser.getName())) {
					notification.setToken(parser.nextText());
				} else if ("message".equals(parser.getName())) {
					notification.setMessage(parser.nextText());
				}
			} else if (eventType == XmlPullParser.END_TAG
					&& NotificationIQ.ELEMENT_NAME.equals(parser.getName())) {
				done = true;
			} else if (eventType == XmlPullParser.END_DOCUMENT) {
				done = true;
			}
		}
		return notification;
	}
}
