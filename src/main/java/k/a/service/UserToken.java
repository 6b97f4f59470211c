/*
 * Holds a name and its token string, both set once by the constructor.
 */
package k.a.service;

public class UserToken {

	public UserToken(String name, String token) {
		this.token = token;
		this.name = name;
	}

	private String token;
	private String name;

	public String getToken() {
		return token;
	}

	public String getName() {
		return name;
	}
}
