package shared.onyx.web;

/**
 * User name and password of an account; the empty instance stands for "logged out".
 */
public class UserCredentials {
	/**
	 * Empty defaults make the no-argument instance fail isValid.
	 */
	private String username = "";
	private String password = "";

	public UserCredentials() {
	}

	public UserCredentials(String username, String password) {
		// Nulls are accepted here; isValid checks for them.
		this.username = username;
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * Both the name and the password must be non-empty.
	 */
	public boolean isValid() {
		// A name or password of spaces only still counts as non-empty.
		return username != null && username.length() > 0 && password != null && password.length() > 0;
	}
}
