/*
 * Converts AccountSettings to and from JSON with one shared BeanConverter limited to declared
 * fields.
 */
package fendelor.authentication.dto;

import app.serial.BeanConverter;
import app.serial.ObjectNode;

public final class AccountSettingsSerializer {

	private static final BeanConverter mapper = new BeanConverter( false );
	static {
		mapper.setDeclaredOnly(true);
	}
	
	public static AccountSettings fromJson(final String json) throws Exception {
		// Null or empty input gives default settings; parse errors are not caught here.
		if ( json == null || json.length() == 0 ) {
			return new AccountSettings();
		}

		ObjectNode node = new ObjectNode( json );
		return (AccountSettings) mapper.readObject( node, AccountSettings.class );
	}
	
	public static String toJson(final AccountSettings settings) throws Exception {
		ObjectNode node = mapper.write( settings );
		return node.toString();
	}
}
