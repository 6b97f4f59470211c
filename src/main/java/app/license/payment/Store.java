/*
 * Registry of named stores: each constructor call records the instance under its lower-cased name
 * in a shared table, and the static block registers the rest when the class loads.
 */
package app.license.payment;

import java.util.Hashtable;

public class Store
	{

	/**
	 * Declared before android so the table exists when android's initializer registers it.
	 */
	private static Hashtable registry = new Hashtable();

	public static Store android = new Store("android", true);

	private String name;

	static
		{
		new Store("samsung", true);
		new Store("amazon", true);
		new Store("iphone", true);
		new Store("shop", false);
		}

	public String getName()
		{
		return name;
		}

	private Store(String name, boolean isAppStore)
		{
		this.name = name;
		registry.put(name.toLowerCase(), this);
		}
	}
