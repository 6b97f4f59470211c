/*
 * Keeps the application's settings in one PropertyMap2 of PropertyKey entries, filled from two
 * record stores and written back to one of them entry by entry. An entry goes to the extended
 * store when its OptionSpec is marked initialized, and to the standard store otherwise. Options
 * are registered with putWithCallback, which attaches the OptionSpec, checks the stored value with
 * the option's validator and writes a default for missing keys. putItem writes every change
 * through saveEntry. getInstance creates the one shared instance lazily, and reload rebuilds its
 * map while keeping the registered options.
 */
package app.core;

import java.util.Enumeration;
import java.util.Set;

import app.colors.UserColors;
import app.settings.PropertyKey;
import app.settings.PropertyStorage;
import app.settings.RecordPropertyStore;
import app.ui2.Alerts;
import app.util.CollectionUtils;
import app.util.Logger;
import app.util.Logger2;
import app.util.NamedValue;
import app.util.ObjectList;
import app.util.PropertyFilter;
import app.util.OptionSpec;
import app.util.PropertyMap2;
import app.util.Storage;
import app.util.TextUtils2;
import app.util.ValueEntry;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.PropertyStore;

public class PropertyManager implements PropertyStore, Storage {

    private static PropertyManager instance;
	public static PropertyStorage standardStore = new RecordPropertyStore("properties", false),
			extendedStore = new RecordPropertyStore("properties2", true);
	/**
	 * Logger that shows each message as a notice with a restart hint.
	 */
	public static final Logger logListener = new Logger() {
		public void log(final String msg) {
			Alerts.showSimpleNotice(msg, StringTable.changeRestartNotice);
		}
	};
	private PropertyMap2 store;

	public OptionSpec defaultInfo = new OptionSpec();

	public static PropertyManager getInstance() {		
		if  ( instance == null)
			instance = new PropertyManager();
		return instance;
	}
	
	/**
	 * A new start reads and writes the stores that it opens, not the record ids of an earlier one;
	 * the options registered so far stay with their keys.
	 */
	public static void reload() {
		if (instance == null)
			return;
		PropertyMap2 loaded = new PropertyMap2();
		synchronized (instance) {
			standardStore.load(loaded);
			extendedStore.load(loaded);
			// Each key that is already known gets its old OptionSpec carried over, and a
			// registered key missing from the stores is kept with record id -1.
			for (String key : (Set<String>) instance.store.keySet()) {
				PropertyKey old = instance.findEntry(key), now = (PropertyKey) loaded.get(key);
				if (now != null) {
					now.group = old.group;
				} else if (old.group != null) {
					old.recordId = -1;
					loaded.put(key, old);
				}
			}
			instance.store = loaded;
		}
	}

	public PropertyManager() {
		store = new PropertyMap2();

		// The standard store is loaded before the extended one, both into the same map under the
		// instance's lock, which reload also takes.
		synchronized (PropertyManager.this) {
			standardStore.load(store);
			extendedStore.load(store);
		}
	}

	/**
	 * Pairs each key with its option title, or with the key itself when no option is registered;
	 * propertyNames sorts these pairs.
	 */
	private ObjectList<NamedValue<String>> snapshotItems() {
		
		ObjectList<NamedValue<String>> result = new ObjectList<NamedValue<String>>();
		
		for (String key : (Set<String>) store.keySet()) {
			
			OptionSpec info = findEntry(key).group;
			String userTitle = info != null ? info.title : key;
			
			result.add(new NamedValue<String>(userTitle, key));			
		}
		
		return result;
	}
	
	private PropertyKey findEntry(String name) {
		return (PropertyKey) store.get(name);
	}

	private void saveEntry(String fileName, PropertyKey value) {

		OptionSpec info = value.group;
		if (info != null && info.initialized)
			extendedStore.write(store, fileName, value);
		else
			standardStore.write(store, fileName, value);
	}

	public String getString(String key) {
		ValueEntry<String> value = findEntry(key);
		if  ( value != null)
			return value.value;
		return null;
	}

	public String getValue(String key){
		try {
			return getString(key);
		} catch (Exception e) {
			Logger2.logErrorDetail("getItemState(" + key + ") failed!"+e.getMessage(), e);
			return null;
		}
	}

	@Override
	public boolean contains(String key) {
		ValueEntry<String> value = findEntry(key);
		if  ( value != null)
			return "true".equals(value.value);
		return false;
	}
	
	/**
	 * A missing key or a value that fails to parse gives 0; for example "12" gives 12 and "abc"
	 * gives 0.
	 */
	public int getInt(String key) {

		ValueEntry<String> value = findEntry(key);
		if (value == null)
			return 0;

		if (value.equals(""))
			return 0;
			
		try {
			return Integer.parseInt(value.value);
		} catch (Exception e) {
			return 0;
		}
	}	
	
	/**
	 * Only a missing entry or a null value falls back to the default; any text other than "true"
	 * gives false.
	 */
	public boolean getBoolean(String key, boolean defaultValue) {

		ValueEntry<String> value = findEntry(key);
		if (value != null && value.value != null)
			return value.value.equals("true");
		return defaultValue;
	}

	@Override
	public void putString(String key, String value) {
		putItem(key, value, true);
	}
	
	@Override
	public String keys() {		
		return toString();
	}
	
	public void putValue(String key, String value){
		try {
			putString(key, value);
		} catch (Exception e) {
			Logger2.logErrorDetail("setItemState(" + key + ", ...) failed!"+e.getMessage(), e);
		}
	}	

	public void putWithCallback(String key, String defaultValue,
			OptionSpec info) {

		PropertyKey state = (PropertyKey) store.get(key);
		if  ( state != null)
		{
			state.group = info;
			// An invalid stored value is replaced by the default without notifying the option's
			// converter.
			if (info != null && info.validator != null && defaultValue != null)
				if  ( !info.validator.isValid(state.value))
				{
					Logger2.errorLine("Property \"" + key + "\" value was invalid \"" + state.value + "\" set to default \"" + defaultValue + "\"!");
					putItem(key, defaultValue, false);
				}
				
			PropertyStorage groupToUse = info == null || !info.initialized ? standardStore
				: extendedStore;
				
			// When the store the option calls for differs from the entry's current storage, the
			// entry is written again.
			if (state.storage != groupToUse)
				saveEntry(key, state);
		}
		else
		{
			// store the info even if the value is null then automatically on
			// putItem the stored info will be used
			store.put(key, new PropertyKey(info));
			((PropertyKey) store.get(key)).group = info;
			// With a null default the entry stays without a value until a later putItem.
			if (defaultValue != null)
			{
				putItem(key, defaultValue, false);
			}
		}
	}

	public Enumeration<String> propertyNames() {
		// sorted key enumeration
		ObjectList<NamedValue<String>> properties = snapshotItems();
		CollectionUtils.sort(properties);
		return CollectionUtils.toVector(properties).elements();
	}

	public ObjectList<PropertyKey> filterProperties(PropertyFilter condition) {

		ObjectList<PropertyKey> result = new ObjectList<PropertyKey>();		
		
		Enumeration<String> keys = propertyNames();
		while (keys.hasMoreElements())
		{
			try {
				String key = keys.nextElement();
			
				// Keys without an option are tested against defaultInfo; an exception for one key
				// is logged and that key is skipped.
				OptionSpec info = getItemInfo(key);
				if  ( condition.accept(info))
				{
					PropertyKey p = new PropertyKey(key, info);
					result.append(p);
				}
			} catch (Exception e) {
				Logger2.errorLine("PropertyManager.getProperties() "+e);
			}
		}
		
		return result;
	}

	/**
	 * Return default value if property is null
	 */
	public String getItemOrDefault(String key, String defVal)
	{
		String val = getString(key);
		if  ( val != null)
			return val;
		return defVal;
	}	
	
	/** resolves the value as a user color - for menus showing color pictures */
	public int getChoiceIndex(String key) {
		
		ValueEntry<String> value = findEntry(key);
		if  ( value != null)
		{
			// A missing or empty value, or one that UserColors cannot resolve, gives the default
			// color's value.
			if  ( value != null && !value.value.equals(""))
			{
				try
				{
					return UserColors.getInstance().findColor(value.value).value;
				}
				catch (Exception e) {
					return UserColors.defaultColor.value;
				}
			}
			else
				return UserColors.defaultColor.value;				
		}
		else
			return UserColors.defaultColor.value;
	}

	public String[] getItemTokens(String key) {
		
		String value = getString(key);
		if  ( value != null && value.length() > 0)
		{
			// Splits on ';', the separator that setItemTokens joins with; a null or empty value
			// gives null rather than an empty array.
			return TextUtils2.splitString(value, ';', 999);
		}
		
		return null;
	}

	public OptionSpec getItemInfo(String key) {

		// falls back to the default info if the entry or its info is missing
		PropertyKey state = (PropertyKey) store.get(key);
		if  ( state != null && null != state.group)
			return state.group;

		return defaultInfo;
	}

	public synchronized void putItem(String key, String value, boolean logChange) {

		PropertyKey state = (PropertyKey) store.get(key);
		if  ( state == null)
		{
			state = new PropertyKey(value, -1);
			store.put(key, state);
		}
		else
			state.value = value;

		// Every call writes through to a record store, even when the value has not changed.
		saveEntry(key, state);

		// notify the option's listener only when requested
		if (state.group != null && state.group.converter != null) {

			if  ( logChange)			
				state.group.converter.log(key);
		}
	}

	public void setItemTokens(String key, String[] values2Set) {

		StringBuffer buffer = new StringBuffer();
		// A null array stores an empty string; {"a","b"} is stored as "a;b".
		if  ( values2Set != null)
		{
			for (String value : values2Set) {
				if  ( buffer.length() > 0)				
					buffer.append(";");
				
				buffer.append(value);
			}
		}
		
		putString(key, buffer.toString());
	}

	/**
	 * @see Object#toString()
	 */
	public String toString() {
		// Lists each entry as "key value;" on its own line; keys() returns this text.
		StringBuffer buffer = new StringBuffer();

		Enumeration keys = store.keys();
		while (keys.hasMoreElements()) {

			String key = (String) keys.nextElement();
			String dummy = store.get(key).toString();
			
			buffer.append(key);
			buffer.append(" ");
			buffer.append(dummy);
			buffer.append(";\n");
		}
		
		// Any "VOTING" in the text, whether in a key or a value, is shortened to "VO".
		return buffer.toString().replace("VOTING", "VO");
	}

}
