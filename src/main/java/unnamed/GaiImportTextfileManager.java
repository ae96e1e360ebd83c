/*
 * Keeps the text-file import configuration, read from an XML file in the gai directory, as a
 * lazily created singleton. Construction makes sure the directory exists and parses the file.
 * parse2 rebuilds the entry list, makes the first entry current and rewrites the file when that
 * entry has onlyNewUsers set. saveToDisk serializes every entry inside a TOP element, while
 * setData and createDefaultData let callers replace the configuration or build one with default
 * token positions.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;

import wc.utils.gai.gaiImportTextfileData;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;

public final class GaiImportTextfileManager extends XmlConfigReader2 {
    private static final String logSource = "gaiImportTextfileManager";

    private static GaiImportTextfileManager instance = null;

    private final String textfilePath = utilProductPaths.createDbPath("import.txt");
    /**
     * Static because it is passed to super() in the constructor, where instance fields cannot yet
     * be referenced.
     */
    private static final String configPath = utilProductPaths.createGaiPath("import.xml");

    private ArrayList<gaiImportTextfileData> textfileData;
    private gaiImportTextfileData currentData;

    public static GaiImportTextfileManager getInstance() {
        // Created on the first call and reused afterwards.
        if (instance == null) {
            instance = new GaiImportTextfileManager();
        }

        return instance;
    }

    private GaiImportTextfileManager() {
        super(configPath);
        currentData = null;

        // Create the directory, if not exists, for the textfile import
        try {
            // Only SecurityException is caught; when it is thrown, parse2 is skipped because it
            // sits in the same try, whereas a mkdirs that merely returns false lets parsing go on.
            var dir = new File(utilProductPaths.getGaiDirectory());
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // Parse configuration
            parse2();
        } catch (SecurityException e) {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(logSource, "constructor", "ERROR: Unable to create dirs (" + utilProductPaths.getGaiDirectory() + "):" + e.toString() + ")");
            }
        }
    }

    @Override
    public boolean parse2() {
        var result = false;

        // Create the list
        textfileData = new ArrayList<gaiImportTextfileData>();

        // setRootObject appends to the list recreated just above, so entries added while
        // super.parse2 runs do not pile up across repeated parses.
        result = super.parse2();

        if (!textfileData.isEmpty()) {
            currentData = textfileData.get(0);

            // An entry with onlyNewUsers set causes the whole list to be written back right after
            // parsing.
            if (currentData.onlyNewUsersGet()) {
                saveToDisk();
            }
        } else {
            currentData = null;
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(logSource, "parseData", "WARNING: No textfile import configured");
            }
        }

        return result;
    }

    @Override
    public void setRootObject(Object data) {
        // Objects of any other type are ignored.
        if (data instanceof gaiImportTextfileData) {
            textfileData.add((gaiImportTextfileData) data);
        }
    }

    public void saveToDisk() {
        var fls = new FileUtil();
        var result = true;
        var xmlOut = new StringBuffer();

        // Generate the XML string
        xmlOut.append("<TOP>\n");
        // Two entries produce "<TOP>\n", the first entry's XML, the second's, then "</TOP>\n".
        for (var data : textfileData) {
            xmlOut.append(data.toXml());
        }
        xmlOut.append("</TOP>\n");

        // Write to disk
        result = fls.writeText(configPath, xmlOut.toString(), true);

        // Write debug info
        if (result == true) {
            if (logging.getInstance().pminReady()) {
                logging.getInstance().pmin(logSource, "toDisk", "OK: Saved import configuration to disk (" + configPath + ")");
            }
        } else {
            if (logging.getInstance().perrReady()) {
                logging.getInstance().perr(logSource, "toDisk", "ERROR: Could not store import information to disk (" + configPath + ")");
            }
        }
    }

    /**
     * Replaces the list with the single given entry and makes it current without writing to disk;
     * saveToDisk has to be called to persist it.
     */
    public void setData(gaiImportTextfileData data) {
        textfileData = new ArrayList<gaiImportTextfileData>();
        textfileData.add(data);
        currentData = data;
    }

    public gaiImportTextfileData createDefaultData() {
        gaiImportTextfileData result;

        result = new gaiImportTextfileData();

        // Defaults: the file at textfilePath, user token 1, parent1 token 2, full name token 3,
        // parents 2 to 6 set to -1, delimiter "|", and onlyNewUsers off.
        result.importFileSet(textfilePath);
        result.userTokenIndexSet(1);
        result.fullnameTokenIndexSet(3);
        result.parent1TokenIndexSet(2);
        result.parent2TokenIndexSet(-1);
        result.parent3TokenIndexSet(-1);
        result.parent4TokenIndexSet(-1);
        result.parent5TokenIndexSet(-1);
        result.parent6TokenIndexSet(-1);
        result.delimiterSet("|");
        result.onlyNewUsersSet(false);

        return result;
    }

    public final String getTextfilePath() {
        return textfilePath;
    }

    public final gaiImportTextfileData getCurrentData() {
        return currentData;
    }
}
