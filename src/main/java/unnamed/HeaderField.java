package unnamed;

/**
 * One header record of an HTTP message: "name: value".
 */
public class HeaderField {

    public String name;

    public String value;

    public HeaderField(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Adds a continuation line (folded header) to the value.
     */
    public void appendValue(String line) {
        value = value + " " + line.trim();
    }

    public String toLine() {
        return name + ": " + value;
    }
}
