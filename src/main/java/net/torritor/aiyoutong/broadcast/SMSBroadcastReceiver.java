/*
 * Extracts a verification code from incoming SMS text and passes it to the registered
 * SMSInteraction, if one is set.
 */
package net.torritor.aiyoutong.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 读取收到的短信，取出其中的验证码交给SMSInteraction
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {

	private SMSInteraction interaction;

	public void setSMSInteractionListener(SMSInteraction interaction) {
		this.interaction = interaction;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		StringBuilder body = new StringBuilder();
		// Multi-part messages are joined before matching.
		for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
			body.append(sms.getMessageBody());
		}
		// The first run of four to eight digits wins: "code 123456, 5 min" gives 123456, and a
		// ten-digit run gives its first eight.
		Matcher m = Pattern.compile("\\d{4,8}").matcher(body);
		if (m.find() && interaction != null) {
			interaction.setCodeValue(m.group());
		}
	}
}
