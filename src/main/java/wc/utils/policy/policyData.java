/*
 * Holds one named policy and renders it as XML or as an HTML assignment report. The policy is made
 * of a uid, a type uid and label, a map of key/value settings, and the numeric group ids and login
 * names it is assigned to. setField splits "key=value" text and stores it. toXml writes each
 * setting back in that same shape through convertObject, then appends whatever toXmlSpecific
 * returns, so subclasses change storage and serialization by overriding those two hooks. toHtml
 * first fills tempGroups with the ancestors of every assigned user and group; createReport then
 * walks the group tree from the enterprise group through getPolicyTree, which reads both the
 * assigned sets and tempGroups.
 */
package wc.utils.policy;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import unnamed.DataManager;
import unnamed.NumberUtil;
import unnamed.PolicyStore;
import unnamed.ReportHelper;
import unnamed.ReportRequest;
import unnamed.Stopwatch;
import unnamed.StringUtil;
import unnamed.TextUtil;

import wc.browser.accounts.browserAllowedGaiData;
import wc.utils.logging.logging;

/**
 * compareTo orders policies by uid, which lets them sit in sorted collections.
 */
public class policyData implements Comparable {
  private static final String CURRENT_CLASS_NAME = "policyData";
  /**
   * Display labels for the preset choices; the matching set...Values hooks further down do nothing
   * in this class and are filled in by subclasses.
   */
  public static final String DEFAULT = "Default";
  public static final String ALLOW_ALL = "Allow All";
  public static final String BLOCK_ALL = "Block All";
  public static final String BLOCK_LEGAL_LIABILITY = "Block Legal Liability";
  public static final String BLOCK_EXCEPT_LUNCH = "Block Except During Lunch (12-1)";
  public static final String CREATE_NEW_POLICY = "Create new policy";
  /**
   * Prefix that opens each bullet in the notes list written by createReport.
   */
  public static final String HTML_ID_NOTATION_HEADER = "<LI CLASS=liid><B>&#183;</B> ";
  
  private String uid;
  private String typeUid;
  private String typeDefinition;
  /**
   * Kept as a raw Map because subclasses store non-String values (policyDataBlock keeps Long
   * pairs), which convertObject turns back into text for toXml.
   */
  public Map fields;
  private HashSet<Long> groups;
  /**
   * A TreeSet, so toXml emits users in sorted order while groups come out in hash order.
   */
  private TreeSet<String> users;
  /**
   * Ancestor group ids of the assigned users and groups. Only toHtml builds it and only
   * getPolicyTree reads it, so it stays null until toHtml has run.
   */
  private HashSet tempGroups;

  /**
   * The uid starts as the empty string until uidSet is called.
   */
  public policyData(String typeUid, String typeDefinition) {
    this("", typeUid, typeDefinition);
  }//policyData

  public policyData(String uid, String typeUid, String typeDefinition) {
    this.uid = uid;
    this.typeUid = typeUid;
    this.typeDefinition = typeDefinition;
    this.fields = new HashMap();
    this.groups = new HashSet<Long>();
    this.users = new TreeSet<String>();
  }//policyData

  public void addField(String key, String value) {
    fields.put(key, value);
  }//addField

  /**
   * Splits on the first '=' only, so "a=b=c" stores key "a" with value "b=c". The input must
   * contain '=' for tokens[1] to exist.
   */
  public void setField(Object o) {
    String[] tokens = ((String)o).split("=", 2);
    addField(tokens[0], tokens[1]);
  }//setField

  /**
   * The text is parsed with -1L passed as the fallback to parseLongOrDefault.
   */
  public void groupAdd(String val) {
    groups.add(new Long(NumberUtil.parseLongOrDefault(-1L, val)));
  }//groupAdd

  public void groupRemove(Long val) {
    groups.remove(val);
  }//groupRemove

  public void userAdd(String val) {
    users.add(val);
  }//userAdd

  public void userRemove(String val) {
    users.remove(val);
  }//userRemove

  /**
   * Hook that turns a stored field value into the text written after '=' in toXml; here values are
   * already strings.
   */
  public Object convertObject(Object o) {
    //nothing to do here
    return o;
  }//convertObject

  /**
   * Emits one <new> element per policy: the uid, one setField line per field, one add line per
   * group and per user, then the subclass extras.
   */
  public String toXml() {
    StringBuffer policyXml = new StringBuffer();

    policyXml.append("\t<new class=\"" + this.getClass().getName() + "\">\n");

    //uid
    policyXml.append("\t\t<set uid=\"").
      append(StringUtil.escapeXmlAttribute(this.uid)).
      append("\"/>\n");

    //fields
    for (Iterator i = iterator(); i.hasNext(); ) {
      Map.Entry me = (Map.Entry)i.next();
      // Writes key=value in the shape setField splits, with the value text coming from
      // convertObject.
      policyXml.append("\t\t<method setField=\"").append(me.getKey()).
          append("=").
          append(convertObject(me.getValue())).append("\"/>\n");
    }

    //groups
    Long groupId;
    for (Iterator i = groups.iterator(); i.hasNext(); ) {
      groupId = (Long)i.next();
      policyXml.append("\t\t<add group=\"").append(groupId.toString()).
          append("\"/>\n");
    }

    //users
    String userId;
    for (Iterator i = users.iterator(); i.hasNext(); ) {
      userId = (String)i.next();
      policyXml.append("\t\t<add user=\"").append(StringUtil.escapeXmlAttribute(userId)).append("\"/>\n");
    }

    //things that are specific to a certain rule
    policyXml.append(this.toXmlSpecific());

    policyXml.append("\t</new>\n");

    return policyXml.toString();
  }//toXml


  /**
   * Shows every group. The null allowed-group data is never read, because showAllGroups
   * short-circuits the check in getPolicyTree.
   */
  public String toHtml() {
    return toHtml(true, null);
  }//toHtml


  /**
   * allowedGaiData may be null only when allGroups is true.
   */
  public String toHtml(boolean allGroups, browserAllowedGaiData allowedGaiData) {
    StringBuffer policyHTML = new StringBuffer();

    // Rebuilt on every call, and it must be filled before createReport runs because getPolicyTree
    // reads it.
    tempGroups = new HashSet();
    Long groId;
    String usrId;
    long i;
    Iterator iterator;

    /* collect the ancestor groups of the assigned users and groups -
     * getPolicyTree shows these entries 'italicized' so the user knows
     * they are only shown for hierarchical purposes */

    for (iterator = users.iterator();iterator.hasNext(); ) {
      usrId = (String) iterator.next();
      for (Iterator ai = TextUtil.
           getAncestorIteratorForKey(usrId); ai.hasNext(); ) {
        String ancestorId = (String)ai.next();
        // Any entry equal to the user's own key is skipped, so only real ancestor groups are
        // recorded.
        if (!usrId.equalsIgnoreCase(ancestorId)) {
          tempGroups.add(new Long(ancestorId));
        }
      }
    }

    for (iterator = groups.iterator();iterator.hasNext(); ) {
      groId = (Long) iterator.next();
      Iterator it = TextUtil.getAncestorIterator(groId.longValue());
      while (it.hasNext()) {
        // Ancestor ids arrive as strings and are parsed with -1 as the fallback.
        i = NumberUtil.parseLongOrDefault(-1l, (String) it.next());
        // The group itself is left out; only its ancestors go into tempGroups.
        if (groId.longValue() != i) {
          tempGroups.add(new Long(i));
        }
      }
    }
    // The section title is the type label followed by the quoted uid, e.g. Block Policy "Default"
    // for a default block policy.
    policyHTML.append(ReportHelper.buildSection("",
        "rbPolicyGai",
        ReportHelper.REPORT_TEMPLATE,
        typeDefinition + " \"" + uid + "\"",
        createReport(allGroups, allowedGaiData), ""));

    return policyHTML.toString();
  }//toHtml

  /**
   * Builds the report body: either the tree or a not-assigned message, then a fixed notes list.
   * The elapsed time is logged when pmin logging is on. It depends on tempGroups from toHtml
   * whenever any group or user is assigned.
   */
  public StringBuffer createReport(boolean allGroups,
                                   browserAllowedGaiData allowedGaiData) {
    StringBuffer HTML = new StringBuffer();
    Stopwatch sw;

    sw = new Stopwatch();
    HTML.append("<PRE><FONT class=DataLabel>");
    new Stopwatch();
    // With nothing assigned the tree walk is skipped, so tempGroups is not touched on this path.
    if ((groups.isEmpty()) && (users.isEmpty())) {
      HTML.append("This policy is currently not assigned to any users.<BR>");
    } else {
      // The walk starts at the enterprise group, so only groups reachable below it appear.
      HTML.append(getPolicyTree(allGroups, allowedGaiData, TextUtil.
                                getEnterpriseGroupId(), ""));
    }

    HTML.append("<BR><B>Notes:</B>");
    HTML.append("<UL>");
    HTML.append("\n");
    HTML.append(HTML_ID_NOTATION_HEADER);
    HTML.append("Groups are <B>bolded</B> and IDs are not.");
    HTML.append("\n");
    HTML.append(HTML_ID_NOTATION_HEADER);
    HTML.append("Groups that are <I>italicized</I> do not adhere to listed policy, but are displayed for hierarchical purpose.");
    HTML.append("\n");
    HTML.append(HTML_ID_NOTATION_HEADER);
    HTML.append("The number of IDs within a group is denoted by parentheses.");
    HTML.append("\n");
    HTML.append(HTML_ID_NOTATION_HEADER);
    HTML.append("If an ID has a full name, its login name is shown in parentheses.");
    HTML.append("\n");
    HTML.append("</UL>");
    HTML.append("\n");

    if (logging.getInstance().pminReady())
      logging.getInstance().pmin(CURRENT_CLASS_NAME, "createReport",
          "time to create groups and ids policy report(" +
          sw.elapsedText() + ")");

    return (HTML);
  }


  /**
   * Depth-first walk that returns indented preformatted text: a header for this group, one line
   * per member to show, then each child group recursively. When drawOK is false this group's
   * header and members are hidden, but its child groups are still visited.
   */
  public StringBuffer getPolicyTree(boolean showAllGroups, browserAllowedGaiData
                                    allowedGaiData, long groupId,
                                    String indentation) {
    StringBuffer idTree = new StringBuffer();
    ReportRequest rr;
    boolean drawOK = (showAllGroups ||
                      allowedGaiData.isGroupAllowed(groupId));

    if (drawOK) {
      // Directly assigned groups are plain bold, groups present only as ancestors are bold italic,
      // and any other group gets no header line.
      if (groups.contains(new Long(groupId))) {
        //append an extra indent for the nested group
        idTree.append(indentation);
        idTree.append("+ <B>");
        idTree.append(TextUtil.getGroupName(groupId));
        idTree.append(" (");
        idTree.append(TextUtil.getEntryCount(groupId));
        idTree.append(")</B>\n");
      } else if (tempGroups.contains(new Long(groupId))) {
        idTree.append(indentation);
        idTree.append("+ <B><I>");
        idTree.append(TextUtil.getGroupName(groupId));
        idTree.append(" (");
        idTree.append(TextUtil.getEntryCount(groupId));
        idTree.append(")");
        idTree.append("</B></I>\n");
      }
    }

    for (Iterator i = DataManager.getInstance().getEntrySet().getMembers(groupId).
                       iterator(); i. hasNext(); ) {
      rr = (ReportRequest) i.next();
      if (drawOK) {
        // A member is listed if its login is assigned directly, or if this group is assigned and
        // PolicyStore has not excluded that login for this type uid and uid.
        if (users.contains(rr.getLoginName())) {
          idTree.append(indentation);
          idTree.append("\t- ");
          // A full name of null or "-" counts as missing, so only the login is shown; otherwise
          // the line reads "Full Name (login)".
          if ((rr.getFullName() != null) && (!rr.getFullName().equals("-"))) {
            idTree.append(rr.getFullName());
            idTree.append(" (");
            idTree.append(rr.getLoginName());
            idTree.append(")");
          } else {
            idTree.append(rr.getLoginName());
          }
          idTree.append("\n");
        } else if (groups.contains(new Long(groupId)) &&
                   !PolicyStore.getInstance().isUserExcluded(typeUid, uid, rr.getLoginName())) {
          idTree.append(indentation);
          idTree.append("\t- ");
          if ((rr.getFullName() != null) && (!rr.getFullName().equals("-"))) {
            idTree.append(rr.getFullName());
            idTree.append(" (");
            idTree.append(rr.getLoginName());
            idTree.append(")");
          } else {
            idTree.append(rr.getLoginName());
          }
          idTree.append("\n");
        }
      }
    }

    // Child groups get one more tab only when this group was drawn, so hidden levels add no
    // indentation.
    for (Iterator i = DataManager.getInstance().getEntrySet().getChildEntries(groupId).
                        iterator(); i.hasNext(); ) {
      rr = (ReportRequest)i.next();
      if (rr.isGroup()) {
        idTree.append(getPolicyTree(showAllGroups, allowedGaiData, rr.getGroupId(),
                                    indentation +
                                    (drawOK ? "\t" : "")));
      }
    }

    return (idTree);
  }//getPolicyTree


  /**
   * Preset hooks matching the labels above. They do nothing here; subclasses override them to
   * refill fields.
   */
  public void setDefaultValues() {}
  public void setAllowAllValues() {}
  public void setBlockAllValues() {}
  public void setBlockLegalLiabilityValues() {}
  public void setBlockExceptLunchValues() {}


  /**
   * Subclass hook whose text is placed inside the <new> element just before it closes.
   */
  public String toXmlSpecific() {
    //no specific rules
    return "";
  }//toXmlSpecific

  /**
   * Compares by uid; any argument that is not a policyData yields -1.
   */
  @Override
  public int compareTo(Object o) {
    int rc = -1;
    if (o instanceof policyData) {
      rc = this.uidGet().compareTo(((policyData)o).uidGet());
    }
    return rc;
  }//compareTo

  public void uidSet(String uid) {this.uid = uid;}
  public void typeUidSet(String typeUid) {this.typeUid = typeUid;}
  public void fieldsReset() {this.fields.clear();}

  public String uidGet() {return this.uid;}
  public String typeUidGet() {return this.typeUid;}
  /**
   * These getters return the internal objects themselves, so changes made through them alter this
   * policy.
   */
  public Map fieldsGet() {return this.fields;}
  public HashSet<Long> groupsGet() {return this.groups;}
  public TreeSet<String> usersGet() {return this.users;}

  /**
   * Iterates the live field entries; toXml uses it to emit the fields.
   */
  public Iterator iterator() {return this.fields.entrySet().iterator();}
}
