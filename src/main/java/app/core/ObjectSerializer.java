/*
 * Turns a LineSink into the text "className@content" and back. deserialize splits the text at '@',
 * creates the named class through its no-argument constructor and feeds the rest to writeLine. A
 * round trip works only if writeLine accepts what the class's toString produced.
 */
package app.core;

import app.bluetooth.BtGpsReader;
import app.util.TextUtils2;

public class ObjectSerializer {

	private static LineSink newObjectOfClass(String name) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
		// This one class name is mapped to BtGpsReader instead of being loaded by name.
		if  (name.equals("fendelor.bluetooth.BtReaderMe")){            
			return new BtGpsReader();
		}		
		
        return instantiate(name);
	}

	private static LineSink instantiate(String name) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
		Class c = Class.forName(name);		
		return (LineSink) c.newInstance();
	}

	public static String serialize(LineSink objectData){
		return objectData.getClass().getName() +'@'+objectData.toString();
	}

	public static LineSink deserialize(String stringData){
        if (stringData == null)
            throw new RuntimeException("MyObjectSerializer.doString2Object(null) No String passed!");
        
        String[] tokens = TextUtils2.splitOnce(stringData, '@');
        if  (tokens.length != 2)
        	throw new RuntimeException("Invalid string representation, "+stringData);

        try {
			LineSink sink = newObjectOfClass(tokens[0]);
			sink.writeLine(tokens[1]);
			return sink;
		} catch (Exception e) {
			// Reflection and writeLine failures all surface as a RuntimeException that carries the
			// cause's text.
			throw new RuntimeException(e.toString());			
		}
	}
}
