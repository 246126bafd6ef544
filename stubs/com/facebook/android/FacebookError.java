/*
 * Stand-in for the Facebook SDK's FacebookError: an error answered by the Graph stand-in.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
