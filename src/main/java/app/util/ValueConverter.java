/*
 * Turns text into an Integer or a Double, selected by an exact destination Class. Any other class
 * raises a checked Exception.
 */
package app.util;

public class ValueConverter {

	// ######################################################################
	
	private static Converter<String, Object> INTEGER_CONVERTER = new Converter<String, Object>() {

		@Override
		public Object convert(String aValue) {
			// Malformed text throws NumberFormatException.
			return Integer.valueOf(aValue);
		}
	};
	
	private static Converter<String, Object> DOUBLE_CONVERTER = new Converter<String, Object>() {

		@Override
		public Object convert(String aValue) {
			return Double.valueOf(aValue);
		}
	};
	
	// ######################################################################
	
	@SuppressWarnings("unchecked")
	public static <DestinationType> DestinationType convert(String aValueAsString, Class aDestinationClass) throws Exception {
		// For example, Long.class finds no converter and ends in the exception below.
		Converter<String, Object> aConverter = findConverter(aDestinationClass);
		if (aConverter == null) {
			throw new Exception("No converter found for type \"" + aDestinationClass + "\"!");
		} else {
			// The cast is unchecked; if DestinationType does not match, the caller gets a
			// ClassCastException at its assignment.
			return (DestinationType) aConverter.convert(aValueAsString);
		}
	}
		
	private static Converter<String, Object> findConverter(Class aClass) {
		// The match is by identity, so int.class and double.class do not match and return null.
		if (aClass == Integer.class) {
			return INTEGER_CONVERTER;
		} else if (aClass == Double.class) {
			return DOUBLE_CONVERTER;
		} else {
			return null;
		}
	}
	
	// ######################################################################
	
}
