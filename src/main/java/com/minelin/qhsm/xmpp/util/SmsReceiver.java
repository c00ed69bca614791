/*
 * Listens for incoming SMS broadcasts and joins the bodies of the parts sent from
 * TagUtil.SmsAccessNumber. It then rebroadcasts the first 4-to-6 digit run it finds as the "code"
 * extra on the TagUtil.SMS action, limited to this app's package.
 */
package com.minelin.qhsm.xmpp.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 接收验证码短信：来自 TagUtil.SmsAccessNumber 的短信中取出 4-6 位数字验证码，
 * 以 com.minelin.qhsm.Sms.back.action (extra code) 广播给注册和修改手机号页面。
 */
public class SmsReceiver extends BroadcastReceiver {

	private static final String TAG = "SmsReceiver";

	/**
	 * The lookarounds keep a part of a longer number from matching: "12345678" yields nothing,
	 * while "code 123456." yields the six digits.
	 */
	private static final Pattern CODE_PATTERN = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!TagUtil.SMS_RECEIVED.equals(intent.getAction())) {
			return;
		}
		SmsMessage[] messages;
		try {
			messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
		} catch (Exception e) {
			Log.e(TAG, "read sms failed", e);
			return;
		}
		if (messages == null) {
			return;
		}
		StringBuilder body = new StringBuilder();
		for (SmsMessage message : messages) {
			// Parts are concatenated in order so a code split across parts is still found; parts
			// from other senders, or every part while SmsAccessNumber is null, are dropped.
			if (message != null && TagUtil.SmsAccessNumber != null
					&& TagUtil.SmsAccessNumber.equals(message.getOriginatingAddress())) {
				body.append(message.getMessageBody());
			}
		}
		if (body.length() == 0) {
			return;
		}
		Matcher matcher = CODE_PATTERN.matcher(body);
		if (matcher.find()) {
			Intent it = new Intent(TagUtil.SMS);
			it.putExtra("code", matcher.group());
			it.setPackage(context.getPackageName());
			context.sendBroadcast(it);
		}
	}
}
