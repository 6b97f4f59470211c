/*
 * Turns plain Java objects into ObjectNode trees and rebuilds objects from them by reflecting over
 * their fields. Each field type is mapped to a ValueWriter or ValueReader chosen by type name, and
 * those handlers are cached in two registries. Types without a handler are handled by recursing
 * through writeObject or readObject. Arrays recurse back into the converter for each element. A
 * one-entry constructor cache is shared by all reads, so one instance must not serve two
 * conversions at once.
 */
package app.serial;

import app.enums.EnumUtil;
import app.log2.Log2;
import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Iterator;

/**
 * Converts POJO objects to JSON and vice versa.
 * See below implementations of ValueReader and ValueWriter for the
 * supported value types.
 *
 * Not thread safe and not re-entrant - don't use for nested conversions!
 *
 */
public class BeanConverter {

	/**
	 * Reader cache keyed by the field type's name, or by "#array" and "#enum" for array and enum
	 * types; filled lazily by getReader.
	 */
	private TypeRegistry<ValueReader> readers =
				new TypeRegistry<ValueReader>();
	private TypeRegistry<ValueWriter> writers =
				new TypeRegistry<ValueWriter>();

	/**
	 * Single-entry cache of the ObjectNode constructor found for cachedType; only findConstructor
	 * reads or writes these two fields.
	 */
	private Constructor cachedConstructor;
	private Class cachedType;


	/**
	 * constructorFailed remembers that cachedType has no public ObjectNode constructor, so the
	 * lookup is not retried for that type.
	 */
	private boolean
			constructorFailed,
			writeType, // when true, write the "@type" field
			declaredOnly;

	///////////////////////////////////////////////////////////////////////////

	public BeanConverter() {
		this(true); // write the "@type" field
	}

	public BeanConverter(boolean writeType) {
		this.writeType = writeType;
	}

	/**
	 * Passing false for initialize loads the class without running its static initializers; the
	 * class loader of this converter resolves the name.
	 */
	private static Class loadClass(String name)
					throws ClassNotFoundException {

		return Class.forName(name, false, BeanConverter.class.getClassLoader());
	}

	/**
	 * Set to true to use declared (also non-public) fields instead of public fields.
	 */
	public BeanConverter setDeclaredOnly(boolean value) {
		// Returns this so the call can be chained after construction.
		declaredOnly = value;
		return this;
	}

	/**
	 * Annotation instances are proxies implementing the annotation interface, so isAssignableFrom
	 * on the instance's class matches the requested annotation type; only annotations declared
	 * directly on the field are searched.
	 */
	private static Annotation findAnnotation(Field field, Class annoClass) {
		for (Annotation a : field.getDeclaredAnnotations() ) {
			if (annoClass.isAssignableFrom(a.getClass())) {
				return a;
			}
		}

		return null; // not found
	}

	private Constructor findConstructor(Class type) {
		// A new type clears the cache and the failure flag, so alternating between two types
		// repeats the reflective lookup each time.
		if (type != cachedType) {
			cachedType = type;
			cachedConstructor = null;
			constructorFailed = false;
		}

		if (constructorFailed) {
			return null;
		}

		if (cachedConstructor != null) {
			return cachedConstructor;
		}

		// Only a public constructor taking exactly one ObjectNode qualifies; any lookup exception
		// marks the type as failed and null is returned.
		try {
			cachedConstructor = type.getConstructor(new Class[] {
										ObjectNode.class});

		} catch (Exception ex) {
			constructorFailed = true;
		}

		return cachedConstructor;
	}

	///////////////////////////////////////////////////////////////////////////

	protected ValueReader getReader(Class valType) {
		// Looks up a cached reader by type name first; on a miss it creates one for arrays, enums
		// or known scalar types, stores it through readers.put and returns the result of that put.
		String t = valType.getName();

		// lookup by type name:
		ValueReader result = readers.get(t);
		if (result != null) {
			return result;
		}

		////////////////////////////////////////////////////////////////////////
		// Register a new reader for common types:

		if (valType.isArray()) {
			// Arrays and enums share one entry each because their readers take the concrete type
			// from the valType argument at read time.
			return readers.put("#array",
					new ArrayValueReader());

		} else if (valType.isEnum()) {
			return readers.put("#enum",
					new EnumValueReader());
		}

		// Standard types:
		if (valType == String.class) {
			return readers.put(t,
					new StringValueReader());

		} else if (t.equals("int") || t.equals("java.lang.Integer")) {
			return readers.put(t,
						new IntValueReader());

		} else if (t.equals("long") || t.equals("java.lang.Long")) {
			return readers.put(t,
						new LongValueReader());

		} else if (t.equals("double")) {
			return readers.put(t,
						new DoubleValueReader());

		} else if (t.equals("java.lang.Double")) {
			return readers.put(t,
						new DoubleValueReader());

		} else if (t.equals("float")) {
			return readers.put(t,
						new FloatValueReader());

		} else if (
				t.equals("boolean") ||
				t.toLowerCase().endsWith(".boolean")) {

			return readers.put(t,
					new BooleanValueReader());
		}

		// Null tells the caller to treat the value as a nested object and recurse into readObject.
		return null;
	}

	protected ValueWriter getWriter(Class valType) {
		// Arrays and enums are checked before the name lookup, so a fresh array or enum writer is
		// put into the registry on every call for those types.
		if (valType.isArray()) {
			return writers.put("@array",
					new ArrayValueWriter());

		} else if (valType.isEnum()) {
			return writers.put("@enum",
					new EnumValueWriter());
		}

		String t = valType.getName();

		// lookup by type name:
		ValueWriter result = writers.get(t);
		if (result != null) {
			return result;
		}

		//////////////////////////////////////////////////////////////////////
		// AUTO-ADD MISSING CONVERTER: (WHEN FOUND)

		// Standard types:
		if (valType == String.class) {
			return writers.put(t,
					new StringValueWriter());

		} else if (
				valType.getName().equals("int") ||
				valType.getName().equals("java.lang.Integer")) {

			// Integer and long values are written as the text of their toString, for example 42
			// becomes "42".
			return writers.put(t,
					new StringValueWriter());

		} else if (
				valType.getName().equals("long") ||
				valType.getName().equals("java.lang.Long")) {

			return writers.put(t,
					new StringValueWriter());

		} else if (valType.getName().equals("double")) {
			return writers.put(t,
					new DoubleValueWriter());

		} else if (valType.getName().equals("float")) {
			return writers.put(t,
					new FloatValueWriter());

		} else if (
				valType.getName().equals("boolean") ||
				valType.getName().endsWith(".Boolean")) {

			return writers.put(t,
					new StringValueWriter());
		}

		// Null makes writeObject recurse into the value, or only print a warning for primitives
		// and enums.
		return null;
	}

	///////////////////////////////////////////////////////////////////////////
	// Standard Writers:

	public ObjectNode write(Object bean) throws Exception {
		// Top-level call with no declared type, so "@type" is always written when writeType is
		// set.
		return writeObject(bean, null);
	}

	/**
	 * Write nested Object tree to ObjectNode.
	 */
	public ObjectNode writeObject(Object bean, Class declared) throws Exception {
		// Builds a fresh node per object; nested objects become child nodes via recursion with the
		// field's declared type passed along.
		ObjectNode result = new ObjectNode();

		if (bean == null) {
			// A null bean becomes {"@null": true}, which readObject turns back into null.
			result.putBoolean("@null", true);
			return result;
		}

		Class type = bean.getClass();

		// write class (if required):
		if (writeType && declared != type) {
			// The runtime class name is written only when it differs from the declared type; a
			// field declared Object that holds a Point gets "@type" with Point's class name, a
			// field declared Point does not.
			result.put("@type", type.getName());
		}

		// collect declared or public fields:
		Field[] fields;
		if (declaredOnly ) {
			// getDeclaredFields gives only this class's own fields, including private ones, but
			// none inherited; getFields gives public fields including inherited ones.
			fields = type.getDeclaredFields();
		} else {
			fields = type.getFields();
		}

		for (Field field : fields) {
			// Static fields and fields carrying SerialIgnore are never written.
			if ((field.getModifiers() & Modifier.STATIC) != 0) {
				continue; // skip static fields!

			} else if ((SerialIgnore) findAnnotation(field, SerialIgnore.class) != null) {
				continue;
			}

			if (declaredOnly ) {
				// Non-public declared fields throw IllegalAccessException on get unless access is
				// forced.
				field.setAccessible(true);	// enforce (core Java fails otherwise)
			}

			Class valType = field.getType();

			ValueWriter writer = getWriter(valType);
			String name = field.getName();

			// write field value:
			Object value = field.get(bean);
			// Null field values are left out entirely, so on reading the field keeps whatever the
			// no-arg constructor set.
			if (value != null) {
				if (writer != null) {
					writer.write(this, name, value, result);

				} else if (
						valType.isPrimitive() ||
						valType.isEnum()) {

					// Reached by primitives such as short, byte or char, which have no writer; the
					// field is skipped after the warning.
					System.out.println("WARNING: No serializer for primitive: " +
								valType.getName());

				} else {
					// write nested value:
					result.put(name, writeObject(value, valType));
				}
			}
		}

		return result;
	}

	///////////////////////////////////////////////////////////////////////////
	// FILL OBJECT:

	/**
	 * Create object from ObjectNode.
	 */
	public Object readObject(ObjectNode json, Class target) throws Exception {
		// null returned:
		if (json.has("@null")) {
			// An "@null" marker yields null before any type resolution.
			return null;
		}

		if (json.has("@type")) {
			Class declared = target;
			// A stored "@type" overrides the requested target, but must be the target or a subtype
			// of it when a target was given.
			target = loadClass(json.getString("@type"));

			if (declared != null && !declared.isAssignableFrom(target)) {
				throw new Exception("Type " + target.getName() +
						" is not assignable to " + declared.getName());
			}
		}

		if (target == null) {
			throw new Exception("No type for Object: " + json);
		}

		// A public constructor taking ObjectNode takes over the whole read; the node's fields are
		// then not copied by reflection.
		Constructor constr = findConstructor(target);
		if (constr != null) {
			return constr.newInstance(new Object[] {json});
		}

		// Otherwise the class needs an accessible no-argument constructor.
		Object bean = target.newInstance();

		// fill values:
		Iterator<Object> it = json.keys();

		Field field;
		String key;
		while (it.hasNext()) {
			key = (String) it.next();

			// The "@type" key is metadata and maps to no field.
			if (key.equals("@type")) {
				continue;
			}

			try {
				// check name:
				try {
					// Declared fields are tried first, then public fields, which include inherited
					// ones; keys matching neither are silently skipped.
					field = target.getDeclaredField(key);
				} catch (NoSuchFieldException ex) {
					try {
						field = target.getField(key);
					} catch (NoSuchFieldException ex2) {
						continue;
					}
				}

				// Forced so private fields can be set as well.
				field.setAccessible(true);

				Class valType = field.getType();

				ValueReader reader = getReader(valType);

				// read field value:
				Object value;
				if (reader != null) {
					// Scalar, enum and array fields go through their reader; anything else is read
					// as a nested node with the field type as target.
					value = reader.read(this, json, key, valType);
				} else {
					// read nested value:
					value = readObject(json.getObject(
								field.getName()), valType);
				}

				// set target field:
				field.set(bean, value);

			} catch (Exception ex) {
				// A failing field is logged and left unset while the remaining keys are still
				// processed.
				Log2.printError("#FillField \"" + key + "\" failed!", ex);
			}
		}

		return bean;
	}

	///////////////////////////////////////////////////////////////////////////

	interface ValueReader {

		/**
		 * Reads the value stored under key in an object node; valType is the field type, which
		 * enum and array readers need.
		 */
		Object read(BeanConverter pojoSerializer,
					ObjectNode json, String key, Class valType)
						throws Exception;

		/**
		 * Reads one array element by index; valType is the array's component type.
		 */
		Object readElement(BeanConverter pojoSerializer,
						ArrayNode array, int indx, Class valType)
						throws Exception;
	}

	interface ValueWriter {

		/**
		 * Writes value under key into json; the converter is passed so array writers can recurse.
		 */
		void write(BeanConverter pojoSerializer,
					String key, Object value, ObjectNode json)
						throws Exception;

		/**
		 * Appends one value to an array node, used for array elements.
		 */
		void writeElement(BeanConverter pojoSerializer,
						Object value, ArrayNode array)
						throws Exception;
	}

	///////////////////////////////////////////////////////////////////////////
	// writers:

	static class StringValueWriter implements ValueWriter {

		@Override
		public void write(BeanConverter pojoSerializer,
					String key, Object value, ObjectNode json) {

			json.put(key, value.toString());
		}

		@Override
		public void writeElement(BeanConverter pojoSerializer,
								Object value, ArrayNode array) {

			array.add(value.toString());
		}
	}

	static class DoubleValueWriter implements ValueWriter {

		@Override
		public void write(BeanConverter pojoSerializer,
					String key, Object value, ObjectNode json) {

			// Primitive double fields arrive boxed as Double from Field.get, so the cast holds for
			// both forms.
			json.put(key, Double.toString(((Double) value).doubleValue()));
		}

		@Override
		public void writeElement(BeanConverter pojoSerializer,
								Object value, ArrayNode array) {

			array.add(Double.toString(((Double) value).doubleValue()));
		}
	}

	static class FloatValueWriter implements ValueWriter {

		@Override
		public void write(BeanConverter pojoSerializer,
					String key, Object value, ObjectNode json) {

			// Any comma becomes a dot, so 1,5 text is stored as "1.5".
			json.put(key, value.toString().replace(',', '.'));
		}

		@Override
		public void writeElement(BeanConverter pojoSerializer,
								Object value, ArrayNode array) {

			array.add(value.toString().replace(',', '.'));
		}
	}

	static class EnumValueWriter implements ValueWriter {

		@Override
		public void write(BeanConverter pojoSerializer,
					String key, Object value, ObjectNode json) {

			// The enum's text form comes from EnumUtil using the value's own class.
			json.put(key, EnumUtil.enumToString(value.getClass(),
					value));
		}

		@Override
		public void writeElement(BeanConverter pojoSerializer,
								Object value, ArrayNode array) {

			array.add(EnumUtil.enumToString(value.getClass(),
					value));
		}
	}

	static class ArrayValueWriter implements ValueWriter {

		@Override
		public void writeElement(BeanConverter pojoSerializer,
								Object target, ArrayNode array)
									throws Exception {
			// nested arrays are not supported
			throw new Exception("Must not be used!");
		}

		@Override
		public void write(BeanConverter pojoSerializer,
					String key, Object arr, ObjectNode json)
						throws Exception {
			// Null or empty arrays write nothing, so the key is absent from the node.
			if (arr == null) {
				return;
			}

			ArrayNode array = new ArrayNode();

			// iterate:
			int count = Array.getLength(arr);
			if (count <= 0) {
				return;
			}

			// One writer is chosen for the declared component type and used for every element.
			ValueWriter writer = pojoSerializer.getWriter(
						arr.getClass().getComponentType());

			if (writer != null) {
				for (int i = 0; i < count; i++) {
					writer.writeElement(pojoSerializer,
								Array.get(arr, i),
								array);
				}
			} else {
				for (int i = 0; i < count; i++) {
					// Without a writer each element becomes a nested object; passing the component
					// type leaves out "@type" for elements of exactly that type.
					array.add(pojoSerializer.writeObject(
								Array.get(arr, i),
								arr.getClass().getComponentType()
							));
				}
			}

			json.put(key, array);
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// readers:

	static class FloatValueReader implements ValueReader {

		@Override
		public Object read(BeanConverter pojoSerializer,
					ObjectNode json, String key, Class valType) {

			// The double value is narrowed to float and boxed as Float for Field.set or Array.set.
			return (float) json.getDouble(key);
		}

		@Override
		public Object readElement(BeanConverter pojoSerializer,
								ArrayNode array, int indx, Class valType) {

			return (float) array.getDouble(indx);
		}
	}

	static class DoubleValueReader implements ValueReader {

		@Override
		public Object read(BeanConverter pojoSerializer,
					ObjectNode json, String key, Class valType) {

			return json.getDouble(key);
		}

		@Override
		public Object readElement(BeanConverter pojoSerializer,
								ArrayNode array, int indx, Class valType) {

			return array.getDouble(indx);
		}
	}

	static class LongValueReader implements ValueReader {
		@Override
		public Object read(BeanConverter pojoSerializer,
					ObjectNode json, String key, Class valType) {

			return json.getLong(key);
		}

		@Override
		public Object readElement(BeanConverter pojoSerializer,
								ArrayNode array, int indx, Class valType) {

			return array.getLong(indx);
		}
	}

	static class IntValueReader implements ValueReader {
		@Override
		public Object read(BeanConverter pojoSerializer,
					ObjectNode json, String key, Class valType) {

			return json.getInt(key);
		}

		@Override
		public Object readElement(BeanConverter pojoSerializer,
								ArrayNode array, int indx, Class valType) {

			return array.getInt(indx);
		}
	}

	static class BooleanValueReader implements ValueReader {
		@Override
		public Object read(BeanConverter pojoSerializer,
					ObjectNode json, String key, Class valType) {

			// The boxed Boolean is unboxed by Field.set when the field is primitive boolean.
			return json.getBoolean(key);
		}

		@Override
		public Object readElement(BeanConverter pojoSerializer,
								ArrayNode array, int indx, Class valType) {

			return array.getBoolean(indx);
		}
	}

	static class StringValueReader implements ValueReader {

		@Override
		public Object read(BeanConverter pojoSerializer,
					ObjectNode json, String key, Class valType) {

			// A JSON null yields a null String instead of text.
			if (json.isNull(key)) {
				return null;
			}

			return json.getString(key);
		}

		@Override
		public Object readElement(BeanConverter pojoSerializer,
								ArrayNode array, int indx, Class valType) {

			return array.getString(indx);
		}
	}

	///////////////////////////////////////////////////////////////////////////

	static class EnumValueReader implements ValueReader {

		@Override
		public Object read(BeanConverter pojoSerializer,
					ObjectNode json, String key, Class valType)
						throws Exception {

			// Resolves the stored name against the enum class given as valType.
			return EnumUtil.findEnumByName(valType,
						json.getString(key));
		}

		@Override
		public Object readElement(BeanConverter pojoSerializer,
								ArrayNode array, int indx, Class valType)
									throws Exception {

			return EnumUtil.findEnumByName(valType,
						array.getString(indx));
		}
	}

	static class ArrayValueReader implements ValueReader {

		@Override
		public Object read(BeanConverter pojoSerializer,
					ObjectNode json, String key, Class valType)
						throws Exception {

			// The element reader is chosen from the component type, for example int for an int[]
			// field.
			Class valueType = valType.getComponentType();

			ValueReader reader = pojoSerializer.getReader(valueType);

			ArrayNode array = json.getArray(key);
			int count = array.length();

			// For int[] with three elements this creates new int[3]; Array.set then unboxes each
			// Integer returned by IntValueReader.
			Object arr = Array.newInstance(valueType, count);

			int i;

			if (reader != null) {
				for (i = 0; i < count; i++) {
					Array.set(arr, i, reader.readElement(
							pojoSerializer,
							array,
							i,
							valueType));
				}
			} else {
				// Elements without a reader are read as nested objects with the component type as
				// target.
				for (i = 0; i < count; i++) {
					Array.set(arr, i,
						pojoSerializer.readObject(
							array.getObject(i), valueType));
				}
			}

			return arr;
		}

		@Override
		public Object readElement(BeanConverter pojoSerializer,
								ArrayNode array, int indx, Class valType)
									throws Exception {
			// nested arrays are not supported
			throw new Exception(
						"ArrayReader - nested arrays not supported yet.");
		}
	}
}
