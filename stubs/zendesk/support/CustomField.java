/*
 * Pairs a field id with text.
 */
package zendesk.support;

/** Stand-in for the Zendesk Support SDK's custom field of a request: the field's id and its value. */
public class CustomField {

    private final Long id;
    private final String value;

    public CustomField(Long id, String value) {
        this.id = id;
        this.value = value;
    }

    @Override
    public String toString() {
        return id + "=" + value;
    }
}
