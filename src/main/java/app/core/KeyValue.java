/*
 * Holds one string key/value pair and merges pairs into a PropertyMap2, creating the map when none
 * is passed.
 */
package app.core;

import app.util.PropertyMap2;

public class KeyValue {
    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public static PropertyMap2 addTo(PropertyMap2 params, KeyValue pair) {
        return addAll(params, new KeyValue[]{pair});
    }

    /**
     * Null pairs and pairs with a null value are skipped. The returned map is the one passed in,
     * or a new one when it was null.
     */
    public static PropertyMap2 addAll(PropertyMap2 params, KeyValue... pairs) {
        if (params == null) {
            params = new PropertyMap2();
        }
        for (KeyValue kv : pairs) {
            if (kv != null && kv.getValue() != null) {
                params.put(kv.getKey(), kv.getValue());
            }
        }
        return params;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public KeyValue(String key, int value) {
        this(key, String.valueOf(value));
    }

    /**
     * Booleans are stored as the literal strings "true" or "false".
     */
    public KeyValue(String key, boolean b) {
        this(key, b ? "true" : "false");
    }

    private String key;
    private String value;
}
