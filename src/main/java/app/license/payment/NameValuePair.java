/*
 * Plain holder of one name and its value, both public and mutable.
 */
package app.license.payment;

public class NameValuePair
	{
	public String name;
	public String value;
	public NameValuePair(String name, String value, String groupId, String productId)
		{
		this.name = name;
		this.value = value;
		}
	}
