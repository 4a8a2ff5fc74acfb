/*
 * Holds one string given at construction, read back through getValue.
 */
package app.events;

public class StringValue {
    String value;

    public StringValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
