package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Collects the values of one attribute over all directory entries, each distinct value once, in
 * the order first seen.
 */
public class AttributeCollector implements ImportSink {
    private final String attributeName;
    private final List<String> values = new ArrayList<String>();

    public AttributeCollector(String attributeName) {
        this.attributeName = attributeName;
    }

    @Override
    public void add(Map<String, List<String>> data) {
        List<String> found = data.get(attributeName);
        if (found != null) {
            for (String value : found) {
                if (!values.contains(value)) {
                    values.add(value);
                }
            }
        }
    }

    public List<String> getValues() {
        return values;
    }
}
