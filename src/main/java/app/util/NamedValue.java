package app.util;

/**
 * Simple value associated with a name.
 * <p>
 * <strong>Note:</strong> equality is defined as object identity only.
 * <p>
 * 
 * @param <TObject> type of the value
 */
public class NamedValue<TObject> {

    private String name;

    private TObject value;

    /**
     * A null name is rejected; a null value is allowed.
     */
    public NamedValue(String name, TObject value) {

        if (name == null) {
            throw new NullPointerException("name must not be null!");
        }
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public TObject getValue() {
        return value;
    }
}
