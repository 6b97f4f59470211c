/*
 * Holds a username and password pair and stores it as two tokens under the property key
 * prop.logindata.
 */
package app.login;

import app.core.PropertyManager;
import app.util.TextUtils2;

public class LoginData {
	private String username;
	private String password;

	public LoginData(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public static LoginData load() {
		String[] tokens = PropertyManager.getInstance().getItemTokens("prop.logindata");
		// Missing tokens, or fewer than two, mean nothing was saved, reported as null.
		if (tokens != null && tokens.length >= 2) {
			return new LoginData(tokens[0], tokens[1]);
		}

		return null;
	}

	public static void save(LoginData loginData) {
		PropertyManager.getInstance().setItemTokens("prop.logindata", new String[] { loginData.username, loginData.password });
	}

	public String getPassword() {
		return password;
	}

	public String getUsername() {
		return username;
	}

	public boolean isComplete() {
		// Complete only when both values are neither null nor empty.
		if (TextUtils2.isNullOrEmpty(getUsername()))
			return false;

		if (TextUtils2.isNullOrEmpty(getPassword()))
			return false;

		return true;
	}
}
