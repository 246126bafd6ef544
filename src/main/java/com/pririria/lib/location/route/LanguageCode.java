/*
 * Language tags for the language argument of RouteUtility.GetRoutePlanning, which appends the
 * chosen value to the directions request as given.
 */
package com.pririria.lib.location.route;

public class LanguageCode {
	
	public static final String Chinese_Simplified = "zh-CN";
	public static final String Chinese_Traditional = "zh-TW";
	public static final String English = "en";
	public static final String English_Australian = "en-AU";
	public static final String English_GreatBritain = "en-GB";
	public static final String French = "fr";
	public static final String German = "de";
	public static final String Italian = "it";
	public static final String Japan = "ja";
	public static final String Korean = "ko";
	public static final String Spanish = "es";
}
