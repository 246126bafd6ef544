/*
 * The Facebook app id and the permissions requested at login.
 */
package com.pririria.third.lib;

public class FacebookConstant {
	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	public static String[] SCOPE = new String[]{"publish_stream", "publish_actions"};
}
