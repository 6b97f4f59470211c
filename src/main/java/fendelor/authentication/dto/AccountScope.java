/*
 * Account scope with one instance, APEMAP; getAccountKey prefixes the name, giving
 * "account.apemap".
 */
package fendelor.authentication.dto;

public final class AccountScope {

	public static final AccountScope APEMAP = new AccountScope( "apemap" );
	
	private String name;
	
	private AccountScope( final String name ) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	public String getAccountKey() {
		return "account." + name;
	}
}
