/*
 * Receives the verification code that SMSBroadcastReceiver found in an SMS.
 */
package net.torritor.aiyoutong.broadcast;

/**
 * 收到验证码短信后回填验证码
 */
public interface SMSInteraction {
	void setCodeValue(String content);
}
