/*
 * Holds the settings for importing users and groups from a delimited text file, and performs that
 * import. Token indexes pick which field of each line holds the user id, the full name and up to
 * six parent groups. importTextfile reads the file and hands each user line to
 * ImportOptions.addUser, then each line that began with "!" to addGroup, and on success records
 * the file's modification time and the import time. isImportNeeded compares that stored time with
 * the file's current one. toXml writes the settings as set elements named after the String
 * setters, and toJSON gives a summary that leaves out unused indexes.
 */
package wc.utils.gai;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.FileUtil;
import unnamed.GaiImportTextfileManager;
import unnamed.ImportLine;
import unnamed.ImportOptions;
import unnamed.JsonEscaper;
import unnamed.NumberUtil;
import unnamed.StringUtil;

import wc.cf.server.cfsCfgMaster;
import wc.utils.logging.logging;

/**
 * An object that contains the data that we're reading/writting.
 * 
 *
 */
public final class gaiImportTextfileData
{
    /** Unique class name */
    private static final String CURRENT_CLASS_NAME = "gaiImportTextfileData";

    /** The file/location of the file that we'll import from */
    private String importFile;

    /** The timestamp of the the last import */
    private long lastImportedTime;

    /** The last modified time of the file when we last imported it */
    private long lastModifiedTime;

    /**
     * Indexes of the fields within a line, the fields being separated by
     * the delimiter.  -1 means the field is not used.
     */
    private int userTokenIndex;
    /**
     * Only userTokenIndex and parent1TokenIndex are required (see isRequiredTokensSet); the others
     * may stay -1 and are then skipped when a line is read and left out of toJSON.
     */
    private int fullnameTokenIndex;
    private int parent1TokenIndex;
    private int parent2TokenIndex;
    private int parent3TokenIndex;
    private int parent4TokenIndex;
    private int parent5TokenIndex;
    private int parent6TokenIndex;

    /** The character that delimits each field from one another, pipe by default */
    private String delimiter;

    /** Only import new users */
    private boolean onlyNewUsers;
    
    private static int counter = 0;
    /**
     * Default Constructor
     */
    public gaiImportTextfileData()
    {
        importFile = null;
        lastImportedTime = -1;
        lastModifiedTime = -1;
        // By default the user id is read from token 1, the full name from token 2 and parent1 from
        // token 3, with parents 2 to 6 switched off.
        userTokenIndex = 1;
        fullnameTokenIndex = 2;
        parent1TokenIndex = 3;
        parent2TokenIndex = -1;
        parent3TokenIndex = -1;
        parent4TokenIndex = -1;
        parent5TokenIndex = -1;
        parent6TokenIndex = -1;
        delimiter = "|";

        onlyNewUsers = false;
    }

    /**
     * Reads the import file line by line and passes each user line, and
     * afterwards each line starting with "!", to importOptions.
     */
    public void importTextfile(cfsCfgMaster aCfgMaster,ImportOptions importOptions)
    throws Exception
    {
        // The catch clauses log and rethrow; a missing file or unset required tokens only log an
        // error, return normally and leave both timestamps unchanged.
        try
        {
            // This uses the raw importFile field, not importFileGet's fallback path, so a null
            // importFile throws NullPointerException here, and none of the catch clauses below
            // handle it.
            File textfileToImport = new File(importFile);

            if(textfileToImport.exists())
            {
                if(isRequiredTokensSet())
                {
                    FileReader fileReader = new FileReader(textfileToImport);
                    BufferedReader in = new BufferedReader(fileReader);

                    String objectVariable = "";

                    // Group lines are collected during the user pass and handled only after the
                    // file is closed, so every user is added before any group.
                    ArrayList<String> addToList = new ArrayList<String>();

                    // One ImportLine is cleared and refilled for each line, and the same instance
                    // is passed to addUser and addGroup every time.
                    ImportLine importLine = new ImportLine();

                    try
                    {
                    while((objectVariable = in.readLine()) != null)
                    {
                        if(objectVariable.startsWith("#") || //ignore comments
                           objectVariable.equals("")) //ignore blank lines
                        {
                            continue;
                        }
                        else if(objectVariable.startsWith("!"))
                        {
                            // The leading "!" is dropped so that the group line's tokens are
                            // numbered from its first real field.
                            addToList.add(objectVariable.substring(1));
                            continue;
                        }
                        else
                        {
                            // Clearing here drops the values of the previous user line, because
                            // the optional fields below are set only when their index is not -1.
                            importLine.clear();
                        }

                        String tokenValue;

                        tokenValue = StringUtil.getToken(objectVariable,delimiter,userTokenIndex);
                        // A line without a user token is skipped entirely, so no partial user is
                        // passed on.
                        if(tokenValue == null)
                            continue;
                        // The token is trimmed before being converted by cfsCfgMaster.toUserId, so
                        // spaces around the delimiter do not change the id.
                        importLine.setId(cfsCfgMaster.toUserId(tokenValue.trim()));
                        
                      	// No -1 check is needed here because the isRequiredTokensSet test above
                      	// has already ensured parent1TokenIndex is set.
                      	importLine.setParent1(StringUtil.getToken(objectVariable,delimiter,parent1TokenIndex));
                        
                        //The remaining parents are set backwards, from parent6 down to parent2.
                        
                        if(parent6TokenIndex != -1)
                        {
                            importLine.setParent6(StringUtil.getToken(objectVariable,delimiter,parent6TokenIndex));
                        }

                        if(parent5TokenIndex != -1)
                        {
                            importLine.setParent5(StringUtil.getToken(objectVariable,delimiter,parent5TokenIndex));
                        }

                        if(parent4TokenIndex != -1)
                        {
                            importLine.setParent4(StringUtil.getToken(objectVariable,delimiter,parent4TokenIndex));
                        }

                        if(parent3TokenIndex != -1)
                        {
                            importLine.setParent3(StringUtil.getToken(objectVariable,delimiter,parent3TokenIndex));
                        }

                        if(parent2TokenIndex != -1)
                        {
                            importLine.setParent2(StringUtil.getToken(objectVariable,delimiter,parent2TokenIndex));
                        }
                        
                        if(fullnameTokenIndex != -1)
                            importLine.setFullname(StringUtil.getToken(objectVariable,delimiter,fullnameTokenIndex));

                        // Users are handed over one line at a time while the file is still open.
                        importOptions.addUser(importLine); //Add user one-by-one.
                    }

                    }
                    finally
                    {
                        // Closing the BufferedReader also closes the wrapped FileReader, and the
                        // finally block does this even if addUser throws.
                        in.close();
                    }

                    // Group lines use fixed positions whatever token indexes are configured: token
                    // 1 is parent1, token 2 is the email and tokens 3 to 7 are parents 2 to 6.
                    for (String l : addToList)
                    {
                        importLine.clear();

                        // For example, the stored group line "A|B|C" gives parent1 "A", email "B"
                        // and parent2 "C", while parents 3 to 6 get whatever getToken returns for
                        // the missing fields.
                        importLine.setParent1(StringUtil.getToken(l, delimiter, 1));
                        importLine.setEmail(StringUtil.getToken(l, delimiter, 2));
                        importLine.setParent2(StringUtil.getToken(l, delimiter, 3));
                        importLine.setParent3(StringUtil.getToken(l, delimiter, 4));
                        importLine.setParent4(StringUtil.getToken(l, delimiter, 5));
                        importLine.setParent5(StringUtil.getToken(l, delimiter, 6));
                        importLine.setParent6(StringUtil.getToken(l, delimiter, 7));
                        importOptions.addGroup(importLine);
                    }
                   
                    // Both times are stored only after every user and group has been handed over,
                    // so a failed import leaves isImportNeeded true and the import will be tried
                    // again.
                    lastModifiedTime = getLastModifiedTime();
                    lastImportedTime = System.currentTimeMillis();
                }
                else if(logging.getInstance().perrReady())
                {
                    logging.getInstance().perr(CURRENT_CLASS_NAME,
                                               "importTextfile",
                                               "ERROR: Required Tokens not set. User(" +
                                               userTokenIndex +
                                               "),Parent1(" +
                                               parent1TokenIndex +
                                               ")");
                }
            }
            else if(logging.getInstance().perrReady())
            {
                logging.getInstance().perr(CURRENT_CLASS_NAME,
                                           "importTextfile",
                                           "ERROR: File (" +
                                           importFile +
                                           ") does not exists");
            }
        }
        catch(FileNotFoundException e)
        {
            if(logging.getInstance().perrReady())
            {
                logging.getInstance().perr(CURRENT_CLASS_NAME,
                                           "importTextfile",
                                           "ERROR: File (" +
                                           importFile +
                                           ") does NOT EXIST:" +
                                           e.toString() +
                                           ")");
            }
            // FileNotFoundException must be caught before IOException, its superclass, or this
            // clause could never be reached.
            throw e;
        }
        catch(IOException e)
        {
            if(logging.getInstance().perrReady())
            {
                logging.getInstance().perr(CURRENT_CLASS_NAME,
                                           "importTextfile",
                                           "ERROR: Reading/Writing (" +
                                           importFile +
                                           "):" +
                                           e.toString() +
                                           ")");
            }
            throw e;
        }
        catch(SecurityException e)
        {
            if(logging.getInstance().perrReady())
            {
                logging.getInstance().perr(CURRENT_CLASS_NAME,
                                           "importTextfile",
                                           "ERROR: Unable to access file (" +
                                           importFile +
                                           "):" +
                                           e.toString() +
                                           ")");
            }
            // SecurityException can come from File.exists or from opening the file, and it is
            // logged and rethrown in the same way.
            throw e;
        }
    }
    
    /**
     * If we have a importFile then get it's last modified time.  This value is
     * returned rather then saved this way we can use it for what ever purpose.
     */
    public long getLastModifiedTime()
    {
        long result = -1;

        try
        {
            File textfileToImport = new File(importFile);
            // File.lastModified returns 0 for a file that does not exist or cannot be read, so a
            // missing file gives 0 here, while a null importFile ends in the catch below and gives
            // -1.
            result = textfileToImport.lastModified();
        }
        catch(Exception e)
        {
            if(logging.getInstance().perrReady())
            {
                logging.getInstance().perr(CURRENT_CLASS_NAME,
                                           "getLastModifiedTime",
                                           "ERROR: Unable to retrieve last modified time for (" +
                                           importFile +
                                           ")");
            }
        }

        return result;
    }
    
    /**
     * Write this object out as an XML string.  The resulting XML takes the form of:
     * <new class=name>
     * <set importFile=""/>
     * ...
     * </new>
     */
    public String toXml()
    {
        StringBuffer buffer = new StringBuffer();
        
        // Each set element is named so that it matches a String setter (importFileSet,
        // userTokenIndexSet and so on), so the XML can be read back through those setters.
        buffer.append("\t<new class=\""+getClass().getName()+"\">\n");
        // A null importFile is passed through unescaped, and StringBuffer then appends the text
        // "null".
        buffer.append("\t\t<set importFile=\"").append(escapeXmlAttribute(importFile)).append("\"/>\n");
        buffer.append("\t\t<set lastImportedTime=\"").append(lastImportedTime).append("\"/>\n");
        buffer.append("\t\t<set lastModifiedTime=\"").append(lastModifiedTime).append("\"/>\n");
        buffer.append("\t\t<set userTokenIndex=\"").append(userTokenIndex).append("\"/>\n");
        buffer.append("\t\t<set fullnameTokenIndex=\"").append(fullnameTokenIndex).append("\"/>\n");
        buffer.append("\t\t<set parent1TokenIndex=\"").append(parent1TokenIndex).append("\"/>\n");
        buffer.append("\t\t<set parent2TokenIndex=\"").append(parent2TokenIndex).append("\"/>\n");
        buffer.append("\t\t<set parent3TokenIndex=\"").append(parent3TokenIndex).append("\"/>\n");
        buffer.append("\t\t<set parent4TokenIndex=\"").append(parent4TokenIndex).append("\"/>\n");
        buffer.append("\t\t<set parent5TokenIndex=\"").append(parent5TokenIndex).append("\"/>\n");
        buffer.append("\t\t<set parent6TokenIndex=\"").append(parent6TokenIndex).append("\"/>\n");
        // The delimiter is written encoded under delimiterDecode so that delimiterDecodeSet, which
        // decodes it, restores the original value.
        buffer.append("\t\t<set delimiterDecode=\"").append(StringUtil.encode(delimiter)).append("\"/>\n");
        buffer.append("\t\t<set onlyNewUsers=\"").append(onlyNewUsers).append("\"/>\n");
        buffer.append("\t</new>\n");
        
        return buffer.toString();
    }
    
    private static String escapeXmlAttribute(String value)
    {
        return (value == null) ? null : JsonEscaper.escape(value);
    }

    public JSONObject toJSON()
    {
        JSONObject result = new JSONObject();
        try
        {
            result.put("location",importFile);
            // The id index is always written, even when it is -1, while the other indexes appear
            // only when they are set.
            result.put("id",userTokenIndex);
            if(fullnameTokenIndex != -1)
                result.put("fullname", fullnameTokenIndex);
            if(parent1TokenIndex != -1)
                result.put("parent1", parent1TokenIndex);
            if(parent2TokenIndex != -1)
                result.put("parent2", parent2TokenIndex);
            if(parent3TokenIndex != -1)
                result.put("parent3", parent3TokenIndex);
            if(parent4TokenIndex != -1)
                result.put("parent4", parent4TokenIndex);
            if(parent5TokenIndex != -1)
                result.put("parent5", parent5TokenIndex);
            if(parent6TokenIndex != -1)
                result.put("parent6", parent6TokenIndex);
            StringBuffer sb = new StringBuffer();
            //send deliminators as JSON state objects, unless there is a explicitly defined deliminator
            for(char c : delimiter.toCharArray())
            {
                // Each delimiter character of a known kind becomes a flag key, and any other
                // characters are gathered in order; for example, the delimiter ",;" gives
                // comma="comma" and otherdelim=";".
                if(c == '|')
                    result.put("vertical", "vertical");
                else if(c == ',')
                    result.put("comma", "comma");
                else if(c == '\t')
                    result.put("tab", "tab");
                else if(c == ' ')
                    result.put("space", "space");
                else
                    sb.append(c);
            }
            if(sb.length() > 0)
                result.put("otherdelim", sb.toString());
        }
        catch(Exception e)
        {
            //ignore, return what we can
        }
        // If any put fails, or the delimiter is null, the exception is swallowed and whatever keys
        // were already added are returned.
        return result;
    }

    public final void lastImportedTimeSet(String aLastImportedTime)
    {
        // The String setters let NumberUtil parse the text, with -1 given as the fallback, and -1
        // means "unused" for every token index.
        lastImportedTime = NumberUtil.parseLong(-1L,aLastImportedTime);
    }
    
    public final void lastModifiedTimeSet(String aLastModifiedTime)
    {
        lastModifiedTime = NumberUtil.parseLong(-1L,aLastModifiedTime);
    }
    
    public final void userTokenIndexSet(String aUserTokenIndex)
    {
        userTokenIndex = NumberUtil.parseInt(-1,aUserTokenIndex);
    }
    
    public final void fullnameTokenIndexSet(String aFullnameTokenIndex)
    {
        fullnameTokenIndex = NumberUtil.parseInt(-1, aFullnameTokenIndex);
    }
    
    public final void parent1TokenIndexSet(String aParent1TokenIndex)
    {
        parent1TokenIndex = NumberUtil.parseInt(-1,aParent1TokenIndex);
    }

    public final void parent2TokenIndexSet(String aParent2TokenIndex)
    {
        parent2TokenIndex = NumberUtil.parseInt(-1,aParent2TokenIndex);
    }

    public final void parent3TokenIndexSet(String aParent3TokenIndex)
    {
        parent3TokenIndex = NumberUtil.parseInt(-1,aParent3TokenIndex);
    }

    public final void parent4TokenIndexSet(String aParent4TokenIndex)
    {
        parent4TokenIndex = NumberUtil.parseInt(-1,aParent4TokenIndex);
    }

    public final void parent5TokenIndexSet(String aParent5TokenIndex)
    {
        parent5TokenIndex = NumberUtil.parseInt(-1,aParent5TokenIndex);
    }

    public final void parent6TokenIndexSet(String aParent6TokenIndex)
    {
        parent6TokenIndex = NumberUtil.parseInt(-1,aParent6TokenIndex);
    }

    public final void onlyNewUsersSet(String aOnlyNewUsers)
    {
        // The Boolean(String) constructor gives true only for "true" in any case; any other text,
        // and null, gives false.
        onlyNewUsers = new Boolean(aOnlyNewUsers).booleanValue();
    }
    
    public final void importFileSet(String aImportFile)
    {
        importFile = aImportFile;
    }
    
    public final void lastImportedTimeSet(long aLastImportedTime)
    {
        lastImportedTime = aLastImportedTime;
    }
    
    public final void lastModifiedTimeSet(long aLastModifiedTime)
    {
        lastModifiedTime = aLastModifiedTime;
    }
    
    public final void userTokenIndexSet(int aUserTokenIndex)
    {
        userTokenIndex = aUserTokenIndex;
    }

    public final void fullnameTokenIndexSet(int aFullnameTokenIndex)
    {
        fullnameTokenIndex = aFullnameTokenIndex;
    }
    
    public final void parent1TokenIndexSet(int aParent1TokenIndex)
    {
        parent1TokenIndex = aParent1TokenIndex;
    }

    public final void parent2TokenIndexSet(int aParent2TokenIndex)
    {
        parent2TokenIndex = aParent2TokenIndex;
    }

    public final void parent3TokenIndexSet(int aParent3TokenIndex)
    {
        parent3TokenIndex = aParent3TokenIndex;
    }

    public final void parent4TokenIndexSet(int aParent4TokenIndex)
    {
        parent4TokenIndex = aParent4TokenIndex;
    }

    public final void parent5TokenIndexSet(int aParent5TokenIndex)
    {
        parent5TokenIndex = aParent5TokenIndex;
    }

    public final void parent6TokenIndexSet(int aParent6TokenIndex)
    {
        parent6TokenIndex = aParent6TokenIndex;
    }

    public final void delimiterSet(String aDelimiter)
    {
        delimiter = aDelimiter;
    }

    public final void delimiterDecodeSet(String aDelimiter)
    {
        // Decodes the value that toXml wrote with StringUtil.encode; delimiterSet stores its
        // argument as given.
        delimiter = StringUtil.decode(aDelimiter);
    }

    public final void onlyNewUsersSet(boolean aOnlyNewUsers)
    {
        onlyNewUsers = aOnlyNewUsers;
    }

    public final String importFileGet()
    {
        // Returns the manager's textfile path when no file has been set, although the import
        // itself reads the field directly.
        return importFile == null ? GaiImportTextfileManager.getInstance().getTextfilePath() : importFile;
    }

    public final long lastImportedTimeGet()
    {
        return lastImportedTime;
    }
    
    public final long lastModifiedTimeGet()
    {
        return lastModifiedTime;
    }

    public final int userTokenIndexGet()
    {
        return userTokenIndex;
    }

    public final int fullnameTokenIndexGet()
    {
        return fullnameTokenIndex;
    }

    public final int parent1TokenIndexGet()
    {
        return parent1TokenIndex;
    }

    public final int parent2TokenIndexGet()
    {
        return parent2TokenIndex;
    }

    public final int parent3TokenIndexGet()
    {
        return parent3TokenIndex;
    }

    public final int parent4TokenIndexGet()
    {
        return parent4TokenIndex;
    }

    public final int parent5TokenIndexGet()
    {
        return parent5TokenIndex;
    }

    public final int parent6TokenIndexGet()
    {
        return parent6TokenIndex;
    }

    public final String delimiterGet()
    {
        return delimiter;
    }

    public final boolean onlyNewUsersGet()
    {
        return onlyNewUsers;
    }
    
    /**
     * Returns true if we were imported from a textfile on the local filesystem,
     * and that textfile has changed since the last import.
     */
    public final boolean isImportNeeded()
    {
        // Before the first import lastModifiedTime is -1, so any file that has a modification time
        // above -1 and that FileUtil reports as local counts as needing an import.
        boolean result = (FileUtil.isLocalFile(importFile) == true &&
                          getLastModifiedTime() > lastModifiedTime);
        return result;
    }
    
    /**
     * Checks if the [Username] is set along with the Parent1 group token
     * index.
     */
    public final boolean isRequiredTokensSet()
    {
        // The full name and parents 2 to 6 are optional, so only these two indexes decide whether
        // importTextfile will read the file.
        boolean result = (userTokenIndex != -1 &&
                          parent1TokenIndex != -1);
        return result;
    }
}
