package unnamed;

import java.util.LinkedHashMap;

/**
 * The fields of one groups-and-IDs entry by name (name, uid, fullname, parentUid, parentName).
 */
public class FieldMap extends LinkedHashMap<String, String> {
}
