/*
 * Answers every java.net authentication challenge with the same username and password given at
 * construction, whatever host or scheme asks.
 */
package com.pririria.net;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

class PasswordAuthenticator extends Authenticator {
	final HxRequest request;
	private final String username;
	private final String password;

	PasswordAuthenticator(HxRequest request, String username, String password) {
		this.request = request;
		this.username = username;
		this.password = password;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(username, password.toCharArray());
	}
}
