/*
 * Blocks network protocols by name. Each blocked protocol is a field key stored as "name=1"
 * through the inherited setField, and isProtocolBlocked only checks whether the key is present.
 * setBlockAllValues fills the map from every protocol ProtocolStore lists, while the default and
 * allow-all presets clear it.
 */
package wc.utils.policy;

import java.util.Iterator;

import unnamed.ProtocolStore;

import wc.utils.ap.apProtocolData;
import wc.utils.logging.logging;

public final class policyDataBlockProtocol extends policyData {
  private static final String CURRENT_CLASS_NAME = "policyDataBlockProtocol";

  public policyDataBlockProtocol() {
    super(DEFAULT, "BLOCK_PROTOCOL", "Block Protocols Policy");
  }//policyDataBlockProtocol


  /**
   * Stores the name as given, but isProtocolBlocked lower-cases its argument, so only lower-case
   * keys can match.
   */
  public void setBlockedProtocol(String protocolName) {
    if (logging.getInstance().pmedReady())
      logging.getInstance().pmed(CURRENT_CLASS_NAME, "setBlockedProtocol",
          "Adding (" + protocolName + ") to blocked protocol.");

    setField(protocolName + "=1");
  }//setBlockedProtocol

  @Override
  public void setDefaultValues() {
    this.fieldsReset();
  }//setDefaultValues

  @Override
  public void setAllowAllValues() {
    this.fieldsReset();
  }//setAllowAllValues


  @Override
  public void setBlockAllValues() {
    this.fieldsReset();
    Iterator<apProtocolData> protocolIterator = ProtocolStore.getInstance().getProtocols().iterator();
    apProtocolData ppd;
    while (protocolIterator.hasNext()) {
      ppd = protocolIterator.next();
      setField(ppd.nameGet() + "=1");
    }
  }//setBlockAllValues



  /**
   * Null names and an empty map both give false; otherwise, e.g., "FTP" is looked up as key "ftp".
   */
  public boolean isProtocolBlocked(String protocolName) {
    boolean rc = false;

    if (logging.getInstance().pmedReady())
      logging.getInstance().pmed(CURRENT_CLASS_NAME, "isProtocolBlocked",
                                 "Checking if (" + protocolName + ") is a blocked protocol");

    if (protocolName != null) {
      if(!this.fieldsGet().isEmpty()) {
        rc = this.fieldsGet().containsKey(protocolName.toLowerCase());
      } else {
        if (logging.getInstance().pmedReady())
          logging.getInstance().pmed(CURRENT_CLASS_NAME, "isProtocolBlocked",
              "WARNING: No blocked protocols.");
      }
    }//protocolName found

    return rc;
  }//isProtocolBlocked


  public boolean isEmpty() {
    return this.fieldsGet().isEmpty();
  }//isEmpty

}
