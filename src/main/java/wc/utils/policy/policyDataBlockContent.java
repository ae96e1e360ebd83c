/*
 * Blocks downloads by MIME content type or by file extension. It supports exemptions by URL
 * category and by file name, plus a separate set of anonymizer exceptions. Blocked types and
 * extensions are field keys stored through the inherited setField as "key=1"; only the key's
 * presence is checked. isContentTypeBlocked and isExtensionBlocked first apply the category
 * exemptions, then return false when no key is stored, then look up the keys. toXmlSpecific writes
 * the exemption sets after the base XML.
 */
package wc.utils.policy;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import unnamed.ContentStore;
import unnamed.NumberUtil;
import unnamed.StringUtil;

import wc.utils.logging.logging;
import wc.utils.utilBlockedContentGroupInfo;
import wc.utils.utilProductPaths;

public final class policyDataBlockContent extends policyData {
  private static final String CURRENT_CLASS_NAME = "policyDataBlockContent";
  /**
   * Lower-cased, trimmed file names that isExtensionBlocked lets through even when their extension
   * is blocked; the TreeSet keeps them sorted in the XML.
   */
  private final Set<String> exceptions;
  /**
   * Category numbers whose traffic skips both content checks; -1 is never stored.
   */
  private final Set<Integer> categoryExceptions;
  /**
   * Only the emptiness of this set is ever read: isAnonymousProxyBlocked, isEmpty and
   * toXmlSpecific all test it.
   */
  private final Set<String> anonymizerExceptions;

  public policyDataBlockContent() {
    super(DEFAULT, "BLOCK_CONTENT", "Block Web Content Policy");
    this.exceptions = new TreeSet<String>();
    this.categoryExceptions = new HashSet<Integer>();
    this.anonymizerExceptions = new TreeSet<String>();
  }//policyDataBlockContent


  public void exceptionsAdd(String val) {
    if ((val != null) && (!val.trim().equals(""))) {
      this.exceptions.add(val.trim().toLowerCase());
    }
  }//exceptionsAdd

  /**
   * Text is parsed with -1 as the fallback, and the Integer overload then drops that value.
   */
  public void categoryExceptionsAdd(String val) {
    this.categoryExceptionsAdd(Integer.valueOf(NumberUtil.parseIntOrDefault(-1, val)));
  }//categoryExceptionsAdd

  public void categoryExceptionsAdd(Integer val) {
    if (val.intValue() != -1) {
      this.categoryExceptions.add(val);
    }
  }//categoryExceptionsAdd

  public void anonymizerExceptionsAdd(String val) {
    this.anonymizerExceptions.add(val);
  }//anonymizerExceptionsAdd


  /**
   * Stores the value as given. isContentTypeBlocked lower-cases its input before lookup, so keys
   * must already be lower case to match there.
   */
  public void setBlockedContent(String contentTypeOrExtension) {
    if (logging.getInstance().pmedReady())
      logging.getInstance().pmed(CURRENT_CLASS_NAME, "setBlockedContent",
          "Adding (" + contentTypeOrExtension + ") to blocked content.");

    setField(contentTypeOrExtension + "=1");
  }//setBlockedContent

  @Override
  public void setDefaultValues() {
    this.fieldsReset();
  }//setDefaultValues

  @Override
  public void setAllowAllValues() {
    this.fieldsReset();
  }//setAllowAllValues

  /**
   * Reads content.xml from the product database path on every call and blocks every content entry
   * of every group in it.
   */
  @Override
  public void setBlockAllValues() {
    this.fieldsReset();
    ContentStore webContent = new ContentStore(utilProductPaths.createDbPath("content.xml"));
    webContent.load();

    Iterator<utilBlockedContentGroupInfo> gI = webContent.getGroupInfoIterator();
    while (gI.hasNext()) {
      //Get list of all the filters in the group and block them.
      Iterator i = gI.next().contentIteratorGet();
      while (i.hasNext()) {
        setField((String) i.next() + "=1");
      }
    }
  }//setBlockAllValues


  /**
   * Returns false for a null type, an exempt category or an empty field map. A null categoryNumber
   * simply finds nothing in the HashSet.
   */
  public boolean isContentTypeBlocked(String contentType, Integer categoryNumber) {
    boolean rc = false;

    if (logging.getInstance().pmedReady())
      logging.getInstance().pmed(CURRENT_CLASS_NAME, "isContentTypeBlocked",
                                 "Checking if (" + contentType + ") is a blocked content type");

    if (contentType != null) {
      if (categoryExceptions.contains(categoryNumber)) {
        if (logging.getInstance().pmedReady())
          logging.getInstance().pmed(CURRENT_CLASS_NAME, "isContentTypeBlocked",
              "Content-Type (" + contentType + ") is part of exempt category: " + categoryNumber);

      } else if (!this.fieldsGet().isEmpty()) {
      	
      	int location = -1;
      	// Drops media-type parameters, e.g. "text/html; charset=UTF-8" becomes "text/html".
      	if ((location = contentType.indexOf(";")) > -1){
      		contentType = contentType.substring(0, location);
      	}
        rc = this.fieldsGet().containsKey(contentType.toLowerCase());

        if (!rc) {

          if (logging.getInstance().pmedReady())
            logging.getInstance().pmed(CURRENT_CLASS_NAME, "isContentTypeBlocked",
                                       "Checking if Content-Type (" + contentType.toLowerCase() + ") is Blocked");


          // Falls back to the major type including its slash, so a stored key "image/" blocks
          // "image/png" and every other image type.
          int index = contentType.indexOf('/');
          if (index != -1) {
            if (logging.getInstance().pmedReady())
              logging.getInstance().pmed(CURRENT_CLASS_NAME, "isContentTypeBlocked",
                        "It Wasn't so lets try its root (" + contentType.toLowerCase().substring(0, index + 1) + ")");

            //Check to see if the root of this really is blocked by looking
            // for the base
            rc = this.fieldsGet().containsKey(contentType.toLowerCase().substring(0, index + 1));
          }
        }//if it was not found by Content-Type

        if (logging.getInstance().pmedReady())
          logging.getInstance().pmed(CURRENT_CLASS_NAME, "isContentTypeBlocked",
              "ContentType (" + contentType + ") is blocked (" + rc + ")");

      } else {
        if (logging.getInstance().pmedReady())
          logging.getInstance().pmed(CURRENT_CLASS_NAME, "isContentTypeBlocked",
              "WARNING: No blocked content.");
      }
    }

    return rc;
  }//isContentTypeBlocked


  /**
   * The argument goes to ContentStore.getFileName for the exception test and to getFileExtension
   * for the key lookup. No lower-casing is done here.
   */
  public boolean isExtensionBlocked(String extension, Integer categoryNumber) {
    boolean rc = false;
    boolean fileFound = false;

    if (logging.getInstance().pmedReady())
      logging.getInstance().pmed(CURRENT_CLASS_NAME, "isExtensionBlocked",
                                 "Checking if (" + extension + ") has a blocked extension");

    if (extension != null) {
      if (categoryExceptions.contains(categoryNumber)) {
        if (logging.getInstance().pmedReady())
          logging.getInstance().pmed(CURRENT_CLASS_NAME, "isExtensionBlocked",
              "Extension (" + extension + ") is part of exempt category: " + categoryNumber);

      } else if (!this.fieldsGet().isEmpty()) {

        //check for exceptions first
        if (!exceptions.isEmpty()) {
          String shortExtenion = ContentStore.getFileName(extension);
          if (exceptions.contains(shortExtenion)) {
            rc = false;
            fileFound = true;
            if (logging.getInstance().pmedReady())
              logging.getInstance().pmed(CURRENT_CLASS_NAME, "isExtensionBlocked",
                 "Filename (" + shortExtenion + ") is explicitly allowed (" + rc + ")");
          }//If it was found
        }//there are some exceptions


        if (!fileFound) {
          extension = ContentStore.getFileExtension(extension);
          rc = this.fieldsGet().containsKey(extension);

          if (logging.getInstance().pmedReady())
            logging.getInstance().pmed(CURRENT_CLASS_NAME, "isExtensionBlocked",
              "Extension (" + extension + ") is blocked (" + rc + ")");

        }

      } else {

        if (logging.getInstance().pmedReady())
          logging.getInstance().pmed(CURRENT_CLASS_NAME, "isExtensionBlocked",
              "WARNING: No blocked extensions.");
      }
    }
    return rc;
  }//isExtensionBlocked


  /**
   * The argument's content is ignored: the result is true whenever any anonymizer exception exists
   * and the argument is not null.
   */
  public boolean isAnonymousProxyBlocked(String isAnonymousProxyBlocked) {
    return ( !anonymizerExceptions.isEmpty() &&
             (isAnonymousProxyBlocked != null));
  }//isAnonymousProxyBlocked

  @Override
  public String toXmlSpecific() {
    //policyDataBlockContent specific rules will be appended here
    StringBuffer policyXml = new StringBuffer();

    //exceptions
    String exception;
    for (Iterator i = this.exceptions.iterator(); i.hasNext(); ) {
      exception = (String)i.next();
      policyXml.append("\t\t<add exceptions=\"").
         append(StringUtil.escapeXmlAttribute(exception)).
         append("\"/>\n");
    }//while looking at exceptions



    //categoryExceptions
    Integer categoryException;
    for (Iterator i = this.categoryExceptions.iterator(); i.hasNext(); ) {
      categoryException = (Integer)i.next();
      policyXml.append("\t\t<add categoryExceptions=\"").
         append(categoryException).
         append("\"/>\n");
    }//while looking at categoryExceptions


    // Only a single flag is written, not the individual entries.
    if (!this.anonymizerExceptions.isEmpty()) {
      policyXml.append("\t\t<add anonymizerExceptions=\"true\"/>\n");
    }

    return policyXml.toString();
  }//toXmlSpecific

  /**
   * File-name and category exceptions do not count; only blocked keys or anonymizer exceptions
   * make the policy non-empty.
   */
  public boolean isEmpty() {
    return (this.fieldsGet().isEmpty() && anonymizerExceptions.isEmpty());
  }//isEmpty


  public final Set<String> exceptionsGet() {return this.exceptions;}
  public final Set<Integer> categoryExceptionsGet() {return this.categoryExceptions;}
}
