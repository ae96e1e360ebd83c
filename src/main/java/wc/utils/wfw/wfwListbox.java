package wc.utils.wfw;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import unnamed.NumberUtil;

import wc.utils.utilProperties;

/**
 * Handles construction of HTML &lt;SELECT&gt; tags. This class uses three basic entities: a name,
 * a set of choices and a set of default selections. The name is the standard NAME attribute for an
 * HTML &lt;SELECT&gt;. The choices are value/text pairs. A choice is selected by default when its
 * value or its text is among the default selections.
 * <p>
 * Subsequently, this class will build a listing of user choices which can then be placed on an
 * HTML page.
 */
public class wfwListbox extends wfwComponent {
    private static final String CURRENT_CLASS_NAME = "wfwListbox";
    private static final int DEFAULT_VISIBLE_ROWS = 5; // Totally arbitrary.

    private static final boolean SINGLE = false; // Allow single selection.
    private static final boolean MULTIPLE = true; // Allow multiple selections.

    private boolean multiple = false; // Allow multiple selected values if true.
    private ArrayList defaultSelection = null; // This is the set of default selected entries, if
                                                // any.
    private Map listing; // Set of listing choices.
    private boolean specialJavascriptFormat = false;

    // HTML text sections.
    private static StringBuffer htmlSelectHeader = null;
    private static StringBuffer htmlOptionHeader = null;
    private static StringBuffer htmlOptionSelected = null;
    private static StringBuffer htmlSelectFooter = null;
    private static StringBuffer htmlVisableRows = null;

    /**
     * Constructor for wfwListbox to build the HTML for a SELECT tag.
     */
    public wfwListbox() {
        final String defaultName = "";

        nameSet(defaultName);
        specialJavascriptFormatSet(false);
        singleSet();
        listing = null;
        defaultSelection = null;
        init();
        htmlSetup();
    }

    /**
     * Set up a listbox with the default visible rows and a sorted listing.
     * @param name is the name of the listbox.
     */
    public void set(String name) {
        set(name, DEFAULT_VISIBLE_ROWS, "", MULTIPLE);
    }

    /**
     * Set up a listbox with the default visible rows.
     * @param name is the name of the listbox.
     * @param sorted true to sort the listing, false to keep insertion order.
     */
    public void set(String name, boolean sorted) {
        set(name, DEFAULT_VISIBLE_ROWS, "", sorted);
    }

    /**
     * Set up a listbox with a size and a sorted listing.
     * @param name is the name of the listbox.
     * @param rows is the size of the listbox to build; how many rows are visible.
     */
    public void set(String name, int rows) {
        set(name, rows, "", MULTIPLE);
    }

    /**
     * Set up a listbox with a size.
     * @param name is the name of the listbox.
     * @param rows is the size of the listbox to build; how many rows are visible.
     * @param sorted true to sort the listing, false to keep insertion order.
     */
    public void set(String name, int rows, boolean sorted) {
        set(name, rows, "", sorted);
    }

    /**
     * Set up a listbox with a size and onclick event.
     * @param name is the name of the listbox.
     * @param rows is the size of the listbox to build; how many rows are visible.
     * @param onclick is the onclick attribute value.
     */
    public void set(String name, int rows, String onclick) {
        set(name, rows, onclick, MULTIPLE);
    }

    /**
     * Set up the listbox.
     * @param name which gives the name for retrieving values.
     * @param rows is the size of the listbox to build; how many rows are visible.
     * @param onclick String with the onclick event set.
     * @param sorted true to sort the listing, false to keep insertion order.
     */
    public void set(String name, int rows, String onclick, boolean sorted) {
        nameSet(name);
        compSizeSet(NumberUtil.valueOrDefault(NumberUtil.parseIntOrDefault(
            DEFAULT_VISIBLE_ROWS + "", DEFAULT_VISIBLE_ROWS), rows));
        onclickSet(onclick);
        styleSet("listbox");

        if (sorted) {
            listing = new TreeMap(); // Alphabetizes the additions.
        } else {
            listing = new LinkedHashMap();
        }
        defaultSelection = new ArrayList(); // Doesn't alphabetize the additions.
    }

    /**
     * Gets formats from properties file into local variables so we don't have to repeat then
     * getting this information.
     */
    private void htmlSetup() {
        String methodName = "htmlSetup";

        // Prevent possible conditional execution across threads.
        synchronized(wfwListbox.class) {
            // Only need to get properties the first time.
            if( htmlSelectHeader == null ) {
                // SELECT header: name, style, size, multiple, onclick and edit mode.
                htmlSelectHeader = new StringBuffer();
                htmlSelectHeader.append(utilProperties.getPropValue(propFileGet(),
                        "listboxHeader",
                "<SELECT NAME=\"{0}\"{1}{2}{3}{4}{5}>"));
            }
            
            if( htmlOptionHeader == null ) {
                // OPTION element for each choice.
                htmlOptionHeader = new StringBuffer();
                htmlOptionHeader.append(utilProperties.getPropValue(propFileGet(),
                        "listboxElement",
                        "<OPTION VALUE=\"{0}\"{2}>{1}"));
            }
            
            if( htmlOptionSelected == null ) {
                // Marker making an option selected.
                htmlOptionSelected = new StringBuffer();
                htmlOptionSelected.append(" ");  // Add in a space for formatting bufore the SELECT.
                htmlOptionSelected.append(utilProperties.getPropValue(propFileGet(),
                        "listboxDefault",
                        "SELECTED"));
            }
            
            if ( htmlSelectFooter == null ) {
                // SELECT footer.
                htmlSelectFooter = new StringBuffer();
                htmlSelectFooter.append(utilProperties.getPropValue(propFileGet(),
                        "listboxFooter",
                        "</SELECT>"));
            }
        }
    }

    /**
     * Build the listbox associated with the current instance of the wfwListbox class. Each time this
     * method is called, it generates a new, unique listbox using the parameters given.
     * @return String containing the HTML for the listbox.
     */
    public String build() {
        return build(0);
    }

    /**
     * Build the listbox associated with the current instance of the wfwListbox class. Each time this
     * method is called, it generates a new, unique listbox using the parameters given.
     * @param mode is the edit mode: 1 for read-only, 2 for disabled, anything else for editable.
     * @return String containing the HTML for the listbox.
     */
    public String build(int mode) {
        String methodName = "build";

        Object[] arg = null;
        StringBuffer buf = new StringBuffer();

        arg = new Object[6];
        arg[0] = "";
        arg[1] = "";
        arg[2] = "";
        arg[3] = "";
        arg[4] = "";
        arg[5] = "";

        // Generate the SELECT tag portion.
        if (htmlSelectHeader != null) {
            // Set the listbox name for the NAME attribute of the SELECT tag.
            arg[0] = nameGet();

            // Set the style text for the listbox - check out the method
            // for details.
            arg[1] = buildStyleCode();

            // Set the size code for the tag.
            arg[2] = buildSizeCode();

            // Allow the selection of multiple values if enabled.
            if (isMultiple()) {
                arg[3] = " MULTIPLE";
            }

            // Denote any particular edit mode in a field generated.
            arg[5] = "";
            if (mode == 1) {
                arg[5] = readonlyCodeGet();
            } else if (mode == 2) {
                arg[5] = disableCodeGet();
            }

            // Set the onclick code for when we modify the list.
            if (onclickGet() != "") {
                arg[4] = " " + onclickGet();
            }

            // Put SELECT tag's first part together from the arguments
            // defined earlier.
            buf.append(utilProperties.format(htmlSelectHeader.toString(), arg));

            if (specialJavascriptFormatGet()) {
                buf.append("' +");
            }
            buf.append("\n");
        }

        // Generate selection choices.
        if (htmlOptionHeader != null) {
            if (specialJavascriptFormatGet()) {
                buf.append("'");
            }

            final String singleQuote = "'";
            final String escapedQuote = "&#039;";
            String quoteString = "";

            for (Map.Entry entry : (Set<Map.Entry>) listing.entrySet()) {
                // Option value.
                arg[0] = (String)entry.getKey();

                // Option display text.
                arg[1] = (String)entry.getValue();

                // Mark the option as selected if either its value or its text
                // is a default selection.
                arg[2] = "";
                if (isDefaultSelection((String)arg[0]) || (isDefaultSelection((String)arg[1]))) {
                    arg[2] = htmlOptionSelected.toString();
                }

                // Add in the OPTION tag.
                quoteString = utilProperties.format(htmlOptionHeader.toString(), arg);
                if (!specialJavascriptFormatGet()) {
                    buf.append(quoteString);
                    buf.append("\n");
                } else {
                    // Escape single quotes so the option fits inside a Javascript string.
                    for (int ii = quoteString.indexOf(singleQuote); ii > 0; 
                             ii = quoteString.indexOf(singleQuote)) {
                             quoteString = quoteString.substring(0,ii)+ 
                                           escapedQuote + 
                                           quoteString.substring(ii+singleQuote.length(),
                                                                 quoteString.length());
                    }
                    buf.append(quoteString);
                }
            }
            if (specialJavascriptFormatGet()) {
                buf.append("' +");
                buf.append("\n");
            }
        }

        // Close up the SELECT tag.
        if (htmlSelectFooter != null) {
            if (specialJavascriptFormatGet()) {
                buf.append("'");
            }
            buf.append(htmlSelectFooter.toString());
        }

        return buf.toString();
    }
    
    private boolean isMultiple() {
        boolean multi = false;
        if (multiple) {
            multi = true;
        } 
        return multi;
    }

    public void multipleSet() {
        multiple = true;
    }

    private boolean isSingle() {
        boolean single = true;
        if (! multiple) {
            single = false;
        } 
        return single;
    }

    public void singleSet() {
        multiple = false;
    }

    private boolean isDefaultSelection(String alternative) {
        return (defaultSelection.contains(alternative)); 
    }

    /**
     * Add to the set of ordered defaults. Note that this method still takes care of the case where
     * the listbox is single only.
     * @param value is to be defaulted in the listing.
     */
    public void defaultSelectionAdd(String value) {
        if (isMultiple()) {
            defaultSelection.add(value); // Add to end of existing defaults.
        } else {
            defaultSelection = new ArrayList(); // Clear.
            defaultSelection.add(value); // Reset to set first one.
        }
    }

    /**
     * Set a set of default values. Note that this method still takes care of the case where the
     * listbox is single only.
     * @param values is a set of defaults to be placed in the listing.
     */
    public void defaultSelectionsSet(List values) {
        if (isMultiple()) {
            defaultSelection = new ArrayList(values); // Reset to supplied values.
        } else {
            // Clear; use only first value, if there are any values, that is!
            defaultSelection = new ArrayList();
            if (values.size() > 0) {
                defaultSelection.add((String)values.get(0));
            } 
        }
    }
    
    private boolean specialJavascriptFormatGet() {
        return specialJavascriptFormat; 
    }

    public void specialJavascriptFormatSet(boolean specialJavascriptFormat) {
        this.specialJavascriptFormat = specialJavascriptFormat; 
    }
    
    /**
     * Add an entry into the list for a listbox.
     * @param name is the option value.
     * @param value is the option text.
     */
    public void add(String name, String value) {
        listing.put(name, value);
    }
}
