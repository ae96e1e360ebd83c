/*
 * Holds one import record as strings in a map keyed by fixed names: ID, email, full name, up to
 * ten parent groups and a block policy. Setters trim their argument and remove the key when given
 * null, so getters return null for anything unset. addGroup fills the lowest empty parent slot, so
 * groups added in order become parent1, parent2 and so on, and getPath joins them in reverse with
 * backslashes. Matchers fill the parents and AdImportOperation fills the rest, clearing the same
 * instance between entries.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

import wc.utils.logging.logging;

public class ImportLine {
    private static final String logSource = "gaiImportLine";
    /**
     * These names are the map keys and also appear as such in toString output.
     */
    private static final String idField = "ID", emailField = "EMAIL", fullnameField = "FULLNAME";
    private static final String parent1Field = "PARENT1", parent2Field = "PARENT2", parent3Field = "PARENT3", parent4Field = "PARENT4";
    private static final String parent5Field = "PARENT5", parent6Field = "PARENT6", parent7Field = "PARENT7", parent8Field = "PARENT8";
    private static final String parent9Field = "PARENT9", parent10Field = "PARENT10";
    private static final String blockPolicyField = "BLOCK_POLICY";
    /**
     * Never holds a null value, because every setter removes the key on null.
     */
    private final Map<String, String> values = new HashMap<>();

    /**
     * Removes every field, including ID and block policy; unlike clearParents, parent1 goes too.
     */
    public void clear() {
        values.clear();
    }

    /**
     * Slots are checked from parent1 upward and the first null one is filled, so a gap left by
     * setting a middle slot to null is filled before higher slots; an all-space name trims to an
     * empty string, which still counts as filled.
     */
    public void addGroup(String name) {
        if (getParent1() == null) {
            setParent1(name);
        } else if (getParent2() == null) {
            setParent2(name);
        } else if (getParent3() == null) {
            setParent3(name);
        } else if (getParent4() == null) {
            setParent4(name);
        } else if (getParent5() == null) {
            setParent5(name);
        } else if (getParent6() == null) {
            setParent6(name);
        } else if (getParent7() == null) {
            setParent7(name);
        } else if (getParent8() == null) {
            setParent8(name);
        } else if (getParent9() == null) {
            setParent9(name);
        } else if (getParent10() == null) {
            setParent10(name);
        } else if (logging.getInstance().perrReady()) {
            logging.getInstance().perr(logSource, "addGroup", "ERROR: Could not add group (" + name + ") because of depth limit. (" + getParent10() + " - " + getParent9() + " - " + getParent8() + " - " + getParent7() + " - " + getParent6() + " - " + getParent5() + " - " + getParent4() + " - " + getParent3() + " - " + getParent2() + " - " + getParent1() + ")");
        }
    }

    /**
     * Backed by a HashMap, so the order of keys in the output is not fixed.
     */
    public @Override
    String toString() {
        return values.toString();
    }

    /**
     * Highest slot first, e.g. parent1 "Sales" and parent2 "Europe" give "Europe\Sales"; a set
     * slot above parent1 is always followed by a backslash, so with parent1 null the result ends
     * in one, and with no parents it is empty.
     */
    public String getPath() {
        var result = new StringBuffer();

        if (getParent10() != null) {
            result.append(getParent10());
            result.append("\\");
        }
        if (getParent9() != null) {
            result.append(getParent9());
            result.append("\\");
        }
        if (getParent8() != null) {
            result.append(getParent8());
            result.append("\\");
        }
        if (getParent7() != null) {
            result.append(getParent7());
            result.append("\\");
        }
        if (getParent6() != null) {
            result.append(getParent6());
            result.append("\\");
        }
        if (getParent5() != null) {
            result.append(getParent5());
            result.append("\\");
        }
        if (getParent4() != null) {
            result.append(getParent4());
            result.append("\\");
        }
        if (getParent3() != null) {
            result.append(getParent3());
            result.append("\\");
        }
        if (getParent2() != null) {
            result.append(getParent2());
            result.append("\\");
        }
        if (getParent1() != null) {
            result.append(getParent1());
        }

        return result.toString();
    }

    /**
     * Keeps parent1 and all non-parent fields; only parents 2 to 10 are removed.
     */
    public void clearParents() {
        setParent2(null);
        setParent3(null);
        setParent4(null);
        setParent5(null);
        setParent6(null);
        setParent7(null);
        setParent8(null);
        setParent9(null);
        setParent10(null);
    }

    // Getters
    public final String getId() {
        // Each getter returns null when the key was never set or was removed by clear,
        // clearParents or a null setter.
        return values.get(idField);
    }

    public final String getEmail() {
        return values.get(emailField);
    }

    public final String getFullname() {
        return values.get(fullnameField);
    }

    public final String getParent1() {
        return values.get(parent1Field);
    }

    public final String getParent2() {
        return values.get(parent2Field);
    }

    public final String getParent3() {
        return values.get(parent3Field);
    }

    public final String getParent4() {
        return values.get(parent4Field);
    }

    public final String getParent5() {
        return values.get(parent5Field);
    }

    public final String getParent6() {
        return values.get(parent6Field);
    }

    public final String getParent7() {
        return values.get(parent7Field);
    }

    public final String getParent8() {
        return values.get(parent8Field);
    }

    public final String getParent9() {
        return values.get(parent9Field);
    }

    public final String getParent10() {
        return values.get(parent10Field);
    }

    public final String getBlockPolicy() {
        return values.get(blockPolicyField);
    }

    // Setters
    public final void setId(String value) {
        // Every setter follows this pattern, trimming before storing, so stored values never carry
        // leading or trailing spaces.
        if (value != null) {
            values.put(idField, value.trim());
        } else {
            values.remove(idField);
        }
    }

    public final void setEmail(String value) {
        if (value != null) {
            values.put(emailField, value.trim());
        } else {
            values.remove(emailField);
        }
    }

    public final void setFullname(String value) {
        if (value != null) {
            values.put(fullnameField, value.trim());
        } else {
            values.remove(fullnameField);
        }
    }

    public final void setParent1(String value) {
        if (value != null) {
            values.put(parent1Field, value.trim());
        } else {
            values.remove(parent1Field);
        }
    }

    public final void setParent2(String value) {
        if (value != null) {
            values.put(parent2Field, value.trim());
        } else {
            values.remove(parent2Field);
        }
    }

    public final void setParent3(String value) {
        if (value != null) {
            values.put(parent3Field, value.trim());
        } else {
            values.remove(parent3Field);
        }
    }

    public final void setParent4(String value) {
        if (value != null) {
            values.put(parent4Field, value.trim());
        } else {
            values.remove(parent4Field);
        }
    }

    public final void setParent5(String value) {
        if (value != null) {
            values.put(parent5Field, value.trim());
        } else {
            values.remove(parent5Field);
        }
    }

    public final void setParent6(String value) {
        if (value != null) {
            values.put(parent6Field, value.trim());
        } else {
            values.remove(parent6Field);
        }
    }

    public final void setParent7(String value) {
        if (value != null) {
            values.put(parent7Field, value.trim());
        } else {
            values.remove(parent7Field);
        }
    }

    public final void setParent8(String value) {
        if (value != null) {
            values.put(parent8Field, value.trim());
        } else {
            values.remove(parent8Field);
        }
    }

    public final void setParent9(String value) {
        if (value != null) {
            values.put(parent9Field, value.trim());
        } else {
            values.remove(parent9Field);
        }
    }

    public final void setParent10(String value) {
        if (value != null) {
            values.put(parent10Field, value.trim());
        } else {
            values.remove(parent10Field);
        }
    }

    /**
     * AdImportOperation may call this several times for one entry; the last call wins.
     */
    public final void setBlockPolicy(String value) {
        if (value != null) {
            values.put(blockPolicyField, value.trim());
        } else {
            values.remove(blockPolicyField);
        }
    }

}
