/*
 * Holds the push service endpoint and sender id as fixed string constants.
 */
package com.taltevel.frame.data.constant;

public class PushConstant {
	public final static String SERVER_URL="http://m.push.example/push.service/mobileObjectFeed.action";
	public final static String SENDERID = "YOUR_GCM_SENDER_ID";
}
