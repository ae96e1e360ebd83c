/*
 * Collects entries keyed by their first distinguishedName value; a repeated DN replaces the
 * earlier entry, and getResults returns the live map itself rather than a copy.
 */
package unnamed;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdResultCollector implements ImportSink {
    private static final String resultMapSource = "adResultFieldMap";
    private Map<String, Map<String, List<String>>> resultsByDn;

    public AdResultCollector() {
        resultsByDn = new HashMap<>();
    }

    @Override
    public void add(Map<String, List<String>> dataIn) {
        resultsByDn.put(dataIn.get("distinguishedName").get(0), dataIn);
    }

    public final Map<String, Map<String, List<String>>> getResults() {
        return resultsByDn;
    }
}
