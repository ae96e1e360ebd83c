package wc.jetty.jal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ConnectionStatus;
import unnamed.NtlmCodec;
import unnamed.StringUtil;
import unnamed.TextUtil;
import unnamed.NumberUtil;
import unnamed.ProtocolStore;
import unnamed.CacheJob;
import unnamed.CommandRunner;
import unnamed.JobRunData;
import unnamed.NetworkManager;
import unnamed.JobRunner;
import unnamed.PolicyStore;
import unnamed.ReportHelper;
import unnamed.ReportWriter;
import unnamed.MessageText;
import unnamed.StatusLabel;
import unnamed.FileUtil;
import unnamed.SnifferFifo;
import unnamed.PolicyChanges;

import wc.cf.server.cfsCfgMaster;
import wc.jetty.jettySessionData;
import wc.jetty.jettySessionManager;
import wc.utils.ap.apPortData;
import wc.utils.ap.apProgramData;
import wc.utils.ap.apProtocolData;
import wc.utils.ap.apSignatureData;
import wc.utils.array.array;
import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;
import wc.utils.policy.policyData;
import wc.utils.policy.policyDataBlockProtocol;
import wc.utils.utilProductPaths;

/**
 * Web-layer operations on Block Protocol policies, protocol definitions and sniffer stats. cfg and
 * data are static, so every construction replaces them for all instances. Instance methods that
 * read cfg need a constructor to have run first.
 */
public class jalProtocol {

  private static final String CURRENT_CLASS_NAME = "jalProtocol";

  private jettySessionData sessionData = null;

  private static cfsCfgMaster cfg = null;
  private static ReportWriter data = null;

  public jalProtocol() {
    cfg = array.getInstance().cfgGet();
    data = array.getInstance().dataGet();
  }

  /**
   * When the manager has no session for this ID, a new jettySessionData is created locally; it is
   * not handed to the manager here.
   */
  public jalProtocol(String sessionID) {
    // fetch session data
    sessionData = jettySessionManager.getInstance().getSession(sessionID);
    if (sessionData == null) {
      sessionData = new jettySessionData(sessionID);
    }

    // load config file
    cfg = array.getInstance().cfgGet();
    // load data file
    data = array.getInstance().dataGet();
  }

  /**
   * Names come in the order ProtocolStore returns its protocols; an empty store gives an empty
   * list.
   */
  public static final List<String> getProtocolListing() {

    // create the listing
    List<String> output = new ArrayList<String>();
    // scan through all protocols
    for (apProtocolData protocol : ProtocolStore.getInstance().getProtocols()) {
      output.add(protocol.nameGet());
    }

    // return the listing
    return output;
  }

  /**
   * method generates a list of existing policies
   */
  public final ArrayList<String> getProtocolPolicies() {
    // generate a list to return data through
    ArrayList<String> output = new ArrayList<String>();

    // scan through and add each policy uid in turn
    Iterator<?> policies = PolicyStore.getInstance().policyIterator("BLOCK_PROTOCOL");
    // The cast assumes every entry under "BLOCK_PROTOCOL" is a policyDataBlockProtocol.
    while (policies.hasNext()) {
      output.add(((policyDataBlockProtocol) policies.next()).uidGet());
    }

    return output;
  }

  /**
   * method fetches the groups associated with a policy
   */
  public final ArrayList<String> getPolicyGroups(String policyUid) {
    // Entries read "groupName_groupId"; e.g. group 42 named Staff gives "Staff_42". Groups failing
    // isValidGroup are left out, and an unknown policy yields an empty list.
    ArrayList<String> groupInfo = new ArrayList<String>();

    // check logger ready
    if (logging.getInstance().pmedReady()) {
      logging.getInstance().pmed(CURRENT_CLASS_NAME, "getPolicyGroups", "Getting groups belonging to Policy UID(" + policyUid + ")");
    }

    // fetch named policy
    policyData policy = PolicyStore.getInstance().getPolicy("BLOCK_PROTOCOL", policyUid);
    // check not null
    if (policy != null) {
      // scan through groups
      for (long group : policy.groupsGet()) {
        // sanitize group
        if (TextUtil.hasGroup(group)) {
          // buffer group data
          groupInfo.add(TextUtil.getGroupName(group) + "_" + group);
        }
      }
    } else {
      // check pmin available
      if (logging.getInstance().pminReady()) {
        logging.getInstance().pmin(CURRENT_CLASS_NAME, "getPolicyGroups", "No policy to load.");
      }
    }

    // return the collected info
    return groupInfo;
  }

  /**
   * method fetches the user ids associated with a policy
   */
  public final ArrayList<String> getPolicyUsers(String policyUid) {

    // Untyped because a policy's user set holds plain Objects, which are copied as they are. An
    // unknown policy yields an empty list.
    ArrayList userInfo = new ArrayList();

    // check logger ready
    if (logging.getInstance().pmedReady()) {
      logging.getInstance().pmed(CURRENT_CLASS_NAME, "getPolicyUsers", "Getting users for Policy UID(" + policyUid + ")");
    }
    // fetch named policy
    policyData policy = PolicyStore.getInstance().getPolicy("BLOCK_PROTOCOL", policyUid);
    // check is not null
    if (policy != null) {
      // scan through ids
      for (Object user : policy.usersGet()) {
        // buffer
        userInfo.add(user);
      }
    } else {
      // check pmin ready
      if (logging.getInstance().pminReady()) {
        logging.getInstance().pmin(CURRENT_CLASS_NAME, "getPolicyUsers", "No policy to load.");
      }
    }

    // return the collected data
    return userInfo;
  }

  /**
   * method applies changes to a policy
   */
  public final void setBlockProtocolsPolicy(HashMap<String, String> fields) throws Exception {
    // buffer groups
    Set<String> groups = jalGai.getGroupUids(fields.get("selected_groups"), fields.get("groupIds"));

    // fetch uid of policy being set
    String uid = fields.get("policy");

    // fetch name of custom policy being set
    String customUid = fields.get("selected_policy");

    // fetch users
    String users = fields.get("users");

    // create a policy to use
    policyDataBlockProtocol policy = new policyDataBlockProtocol();

    // check pmin ready
    if (logging.getInstance().pminReady()) {
      // The rebuilt policy takes the place of the one stored under "policy". Custom names are
      // sanitized, and names over 55 characters are cut to their first 54. The "users" field must
      // be present, with one id per line; "blockedProtocols" is comma separated and blank items
      // are skipped. Old members that are not in a selected group, not a selected group themselves
      // and not listed again stay in tmpUsers. They are handed back to "Default", Long entries as
      // groups and String entries as user ids. For example, old users {"alice", "bob", 7L} with
      // only "alice" listed and no groups selected send "bob" and group 7 to Default.
      logging.getInstance().pmin(CURRENT_CLASS_NAME, "setBlockProtocolsPolicy", "Adding/Modifying policy");
    }

    // check custom policy uid is not null
    if (customUid != null) {
      // sanitize name of policy
      String name = StringUtil.sanitize(customUid);
      // check length
      if (name.length() > 55) {
        // trunc policy name
        name = name.substring(0, 54);
      }

      // add name to policy
      policy.uidSet(name);
    }

    // load blocked protocols
    String bp = fields.get("blockedProtocols");
    // check data available
    if (bp != null && !bp.equals("")) {
      // split by ,
      String[] list = bp.split(",");
      // scan through array
      for (String item : list) {
        // strip whitespace
        item = item.trim();
        // check item not null
        if (!item.equals("")) {
          // add item to policy
          policy.setBlockedProtocol(item);
        }
      }
    }

    // create new user list
    ArrayList<Object> tmpUsers = new ArrayList<Object>();

    // fetch the policy being replaced
    policyData oldPolicy = PolicyStore.getInstance().getPolicy("BLOCK_PROTOCOL", uid);
    // check policy is valid
    if (oldPolicy != null) {
      // load user ids
      for (Object user : oldPolicy.usersGet()) {
        // buffer user id
        tmpUsers.add(user);
      }
    }

    // scan through user array
    String[] userArray = users.split("\n");

    // fetch existing groups
    HashSet<Long> tmpGroups = policy.groupsGet();

    // create working list
    PolicyChanges workingList = new PolicyChanges();

    // add policy uid
    workingList.setParameter("protocolUid", policy.uidGet());

    // scan through groups
    for (String str : groups) {
      // parse string to a long
      long group = Long.parseLong(str);

      // add string to list of groups
      tmpGroups.add(group);

      // add users in group
      for (Object obj : TextUtil.getMemberNames(group)) {
        // remove user from pending list of users
        tmpUsers.remove(obj);
      }

      // remove group from pending list of users
      tmpUsers.remove(group);

      // add group to working list
      workingList.addGroup(group);
    }

    // scan through user array
    for (String userStr : userArray) {
      // check item not null
      if (userStr != null && !userStr.equals("")) {
        // remove user id from pending list of users
        tmpUsers.remove(userStr);

        // add user id to working list
        workingList.addUser(userStr);

        // add user id to policy
        policy.usersGet().add(userStr);
      }
    }

    // create new job
    JobRunner job = new JobRunner(workingList);
    // add name to job
    job.setDescription("Modifying Block Protocols policy");

    // check filtering enabled
    if (cfg.isFilteringEnabled()) {
      // pass the filter target to the job
      job.targetSet(cfg.filterTarget);
    }

    // run job
    jobQueue.getInstance().enqueue(job, true);

    // check if have pending tmp users left to be added
    if (tmpUsers.size() > 0) {
      // create working list to reset users/groups
      PolicyChanges working = new PolicyChanges();
      // add uid to working lists
      working.setParameter("protocolUid", "Default");

      // scan through ids
      for (Object o : tmpUsers) {
        // check type is long
        if (o instanceof Long) {
          // add long to list of groups
          working.addGroup((Long) o);

          // add created group to default policy
          PolicyStore.getInstance().exportGroup("BLOCK_PROTOCOL", "Default",	/* policy UID - fixed */
                  "" + o,	/* group name	*/
                  TextUtil.getMemberNames((Long) o),	/* group members	*/
                  "");	/* no user */
        } else if (o instanceof String) {
          // add string to list of users
          working.addUser((String) o);

          // add created user to default policy
          PolicyStore.getInstance().exportUser("BLOCK_PROTOCOL", "Default",	/* policy UID - fixed */
                  (String) o,	/* user id */
                  "" + TextUtil.getGroupIdOrDefault((String) o));	/* group id */
        }
      }

      // create new job with job
      JobRunData data = new JobRunner(working);
      // add name to job
      data.setDescription("Resetting old Groups and Ids to default.");
      // run job
      jobQueue.getInstance().enqueue(data, true);
    }

    // remove policy
    PolicyStore.getInstance().removePolicy("BLOCK_PROTOCOL", uid);

    // register the policy's groups
    PolicyStore.getInstance().membersRelease("BLOCK_PROTOCOL", policy.groupsGet());
    // register the policy's user ids
    PolicyStore.getInstance().membersRelease("BLOCK_PROTOCOL", policy.usersGet());

    // add policy to database
    PolicyStore.getInstance().put("BLOCK_PROTOCOL", policy);
    // save policies
    PolicyStore.getInstance().save();

    // check logger ready
    if (logging.getInstance().pminReady()) {
      // By here both member jobs are queued and the store is saved; the sniffer cache job is
      // queued only after save().
      logging.getInstance().pmin(CURRENT_CLASS_NAME, "setBlockProtocolsPolicy", "OK: Success");
    }

    // update sniffer cache file with new policies
    this.updateSniffer();

  }

  /**
   * Queues a rebuild of blockprotocols.cfg in the database path as a "system" job; it is called
   * after each saved policy change.
   */
  private void updateSniffer() {
    // create a new job
    CacheJob cache = new CacheJob("system", utilProductPaths.createDbPath("blockprotocols.cfg"));
    // enqueue job to run
    jobQueue.getInstance().enqueue(cache, true);
  }

  /**
   * Members of the deleted policy are merged into "Default", and Default's users whose group it
   * already holds are pruned. The store is then saved, and a job moves the deleted policy's full,
   * unpruned member sets to Default.
   */
  public final void deletePolicy(String policyName) {

    // check logger ready
    if (logging.getInstance().pminReady()) {
      logging.getInstance().pmin(CURRENT_CLASS_NAME, "deletePolicy", "Deleting policy (" + policyName + ")");
    }

    // fetch policy
    policyData policy = PolicyStore.getInstance().getPolicy("BLOCK_PROTOCOL", policyName);
    // fetch default policy
    policyData defaultPolicy = PolicyStore.getInstance().findPolicy("Default", "BLOCK_PROTOCOL");

    // check default policy is not null and policy is not null
    if (policy != null && defaultPolicy != null) {
      // transfer users and groups
      defaultPolicy.groupsGet().addAll(policy.groupsGet());
      // Groups are merged before users are pruned, so a user whose group came from the deleted
      // policy is pruned as well.
      defaultPolicy.usersGet().addAll(policy.usersGet());

      // prune duplicates
      HashSet<Long> groups = defaultPolicy.groupsGet();

      // scan through ids
      Iterator<String> iter = defaultPolicy.usersGet().iterator();
      // The cast assumes Default's user set holds only String ids. Example: user "u1" in group 12
      // is dropped once 12 is among Default's groups.
      while (iter.hasNext()) {
        // fetch id
        String id = (String) iter.next();
        // fetch group
        long group = TextUtil.getGroupIdOrDefault(id);

        // check group exists
        if (groups.contains(new Long(group))) {
          // user belongs to existing group so prune
          iter.remove();
        }
      }
    }

    // remove policy
    PolicyStore.getInstance().removePolicy("BLOCK_PROTOCOL", policyName);
    // save policies
    PolicyStore.getInstance().save();

    // move the policy's members back to the default policy
    PolicyChanges workingList = new PolicyChanges();
    // add policy name
    workingList.setParameter("protocolUid", "Default");
    // add groups
    if (policy != null) {
      workingList.getGroups().addAll(policy.groupsGet());
      // add users
      workingList.getUsers().addAll(policy.usersGet());
    }
    // create new job with job
    JobRunData jobRunData = new JobRunner(workingList);
    // add name to job
    jobRunData.setDescription("Deleting block protocols policy");
    // run job
    jobQueue.getInstance().enqueue(jobRunData, true);

    // update sniffer cache file with new policies
    this.updateSniffer();
  }

  /**
   * True when filtering is enabled or merely ready; false only when both flags are off.
   */
  public final boolean checkFilterStatusOk() {
    // check flags
    return  (cfg.isFilteringEnabled() || cfg.isFilterStarted());
  }

  /**
   * The result has the shape {section: {protocolName: "TRUE"|"FALSE"}}, with "TRUE" when the
   * protocol name is a key in the policy's fields. Names starting with "Create new policy" show
   * Default's settings; any other name must resolve to a stored policy.
   */
  public String getBlockProtocolData(String name) throws JSONException {
    // check default policy
    if (name.startsWith("Create new policy")) {
      name = "Default";
    }

    // fetch the requested policy
    policyDataBlockProtocol policy = (policyDataBlockProtocol) PolicyStore.getInstance().findPolicy(name, "BLOCK_PROTOCOL");

    // fetch the listing of protocols
    List<apProtocolData> protocolList = new ArrayList<apProtocolData>(ProtocolStore.getInstance().getProtocols());

    // create hash set
    HashSet<String> sectionList = new HashSet<String>();
    for (apProtocolData protocol : protocolList) {
      // check if filterable
      if (protocol.filterableGet()) {
        // Only sections with at least one filterable protocol are listed, and the set keeps each
        // section once.
        sectionList.add(protocol.sectionGet());
      }
    }

    // create object array
    JSONObject sections = new JSONObject();

    // A fresh object is made per section, so protocols never mix between sections. Example:
    // filterable A and B in section "P2P", with only A in the policy, give
    // {"P2P":{"A":"TRUE","B":"FALSE"}}.
    JSONObject dataGroup = null;
    // scan through sections
    for (String section : sectionList) {
      // create object
      dataGroup = new JSONObject();
      // scan through protocols
      for (apProtocolData protocol : protocolList) {
        // check matches current section
        if (protocol.sectionGet().equals(section)) {
          // check if filterable
          if (protocol.filterableGet()) {
            // fetch existing policy for this protocol
            if (policy.fieldsGet().keySet().contains(protocol.nameGet())) {
              // yes, its already there
              dataGroup.put(protocol.nameGet(), "TRUE");
            } else {
              // nope
              dataGroup.put(protocol.nameGet(), "FALSE");
            }
          }
        }
      }
      // add group to object
      sections.put(section, dataGroup);
    }

    // Section order follows the HashSet and is not stable between calls.
    return sections.toString();

  }

  /**
   * An unknown protocol gives "{}". A port lands in "tcp", "udp", both or neither according to its
   * flags. Each signature is "offset," followed by the payload, hex-encoded when its hex flag is
   * set; e.g. offset 4 gives "4," then the payload.
   */
  public final String getProtocolDefinition(String protocol) throws JSONException {
    // fetch protocol
    apProtocolData protocolData = ProtocolStore.getInstance().getProtocol(protocol);

    // create json object to hold data
    JSONObject obj = new JSONObject();

    // create containers
    JSONArray tcp = new JSONArray();
    JSONArray udp = new JSONArray();
    JSONArray signatures = new JSONArray();
    JSONArray programs = new JSONArray();

    // check data ok
    if (protocolData != null) {
      // scan through ports
      for (apPortData port : protocolData.portsGet()) {
        // check if ip tcp protocol enabled
        if (port.tcpGet()) {
          // buffer port
          tcp.put(port.portGet());
        }

        // check if ip udp protocol enabled
        if (port.udpGet()) {
          // buffer port
          udp.put(port.portGet());
        }
      }

      for (apSignatureData signature : protocolData.signaturesGet()) {
        // add offset
        String buffer = signature.offsetGet() + ",";

        // check hex
        if (signature.hexGet()) {
          // add as a hex string
          buffer += NtlmCodec.toHexString(signature.signatureGet());
        } else {
          // add as raw data
          buffer += new String(signature.signatureGet());
        }

        // add buffer to list
        signatures.put(buffer);
      }

      for (apProgramData program : protocolData.programsGet()) {
        // buffer
        programs.put(program.nameGet());
      }

      // add section to json object
      obj.put("section", protocolData.sectionGet());
      // add tcp to json object
      obj.put("tcp", tcp);
      // add udp to json object
      obj.put("udp", udp);
      // add signatures to json object
      obj.put("signatures", signatures);
      // add programs to json object
      obj.put("programs", programs);

    }

    return obj.toString();
  }

  /**
   * "name" and "protocol" must be present. A blank name is stored as "EMPTY". Uid "-1", or one not
   * found in the store, adds a new protocol; otherwise the new data replaces the entry under that
   * uid. The store is saved before the network changes are applied.
   */
  public final void setProtocolDefinition(HashMap<String, String> fields) {
    String protocolUid = fields.get("protocol");
    String section = fields.get("section");
    String tcp = fields.get("tcp");
    String udp = fields.get("udp");
    String signatures = fields.get("signatures");
    String programs = fields.get("programs");
    String name = fields.get("name");

    if (name.trim().equals("")) {
      name = "EMPTY";
    }

    // create new data
    apProtocolData protocol = apProtocolData.parse(name, section, tcp, udp, signatures, programs, "");

    // check old protocol exists
    if (protocolUid.equals("-1") || ProtocolStore.getInstance().getProtocol(protocolUid) == null) {
      // add new
      ProtocolStore.getInstance().addProtocol(protocol);
    } else {
      // replace existing entry
      ProtocolStore.getInstance().replaceProtocol(protocolUid, protocol);
    }

    // write to db
    ProtocolStore.getInstance().save();

    // logging the event
    loggingEvent.system("changes to the protocol definitions have been set");

    // apply the changes
    NetworkManager.getInstance().reloadProtocols();
  }

  /**
   * An unknown uid changes nothing.
   */
  public final void deleteProtocol(String protocolUid) {
    // fetch protocol
    apProtocolData protocol = ProtocolStore.getInstance().getProtocol(protocolUid);
    // check existing
    if (protocol != null) {
      // remove
      ProtocolStore.getInstance().removeProtocol(protocol);
      // write to db
      ProtocolStore.getInstance().save();
      // apply the changes
      NetworkManager.getInstance().reloadProtocols();
    }
  }

  /**
   * False unless filtering is installed and the "iptables -L" listing contains the text
   * WAVEKILLER.
   */
  public final boolean getProtocolStatus() {
    boolean active = false;

    // check filtering is installed
    if (cfsCfgMaster.settings.isProtocolBlockingEnabled()) {
      // create command helper
      CommandRunner command = new CommandRunner();
      // scan iptables
      command.execute("iptables -L");
      // scan for hits
      // check for "active"
      if (command.getOutput().indexOf("WAVEKILLER") > 0) {
        active = true;
      }
    }

    return active;
  }

  /**
   * stats is one comma-separated line from the sniffer, and a trailing newline is stripped so the
   * last token parses. Each packet row shows the first counter of a pair "of" the pair's sum.
   * Tokens that do not parse count as 0, the fallback passed to parseInt. The TreeMap keeps rows
   * sorted by label, not by insertion order.
   */
  public final TreeMap<String, String> getProtocolStats() {
    TreeMap<String, String> output = new TreeMap<String, String>();

    // get string from monitoring daemon
    String stats = SnifferFifo.readStats();

    // check stats fetched
    if (stats == null || stats.startsWith("ERROR")) {
      // add info
      output.put("Protocol Info:", "<div class='body1error'>Unable to acquire protocol stats </div>");
      // A missing reply, or one starting with "ERROR", yields only this row.
      return output;
    }

    // check ends with \n
    if (stats.endsWith("\n")) {
      // strip \n
      stats = stats.substring(0, (stats.length() - 1));
    }
    // get and add blocked packets
    int blocked1 = NumberUtil.parseInt(0, StringUtil.getToken(stats, ",", 6));
    // Example: token 6 = "3" and token 5 = "7" give blocked = 10 and the text "3 of 10".
    int blocked2 = NumberUtil.parseInt(0, StringUtil.getToken(stats, ",", 5));
    int blocked = blocked1 + blocked2;

    String blockedText = StringUtil.formatCount(blocked1, Locale.getDefault()) + " of " + StringUtil.formatCount(blocked, Locale.getDefault()) + "<br>";
    blockedText += "<a href=\"javascript:newWindow('protocolblockreport.php')\">Get block report</a>";
    output.put("Packets Blocked:", blockedText);

    // get and add known packets
    int known1 = NumberUtil.parseInt(0, StringUtil.getToken(stats, ",", 8));
    int known2 = NumberUtil.parseInt(0, StringUtil.getToken(stats, ",", 9));
    int known = known1 + known2;

    String knownText = StringUtil.formatCount(known1, Locale.getDefault()) + " of " + StringUtil.formatCount(known, Locale.getDefault());
    output.put("Packets Known:", knownText);

    // get and add analyzed packets
    int analyzed1 = NumberUtil.parseInt(0, StringUtil.getToken(stats, ",", 12));
    int analyzed2 = NumberUtil.parseInt(0, StringUtil.getToken(stats, ",", 13));
    int analyzed = analyzed1 + analyzed2;

    String analyzedText = StringUtil.formatCount(analyzed1, Locale.getDefault()) + " of " + StringUtil.formatCount(analyzed, Locale.getDefault());
    output.put("Packets Analyzed:", analyzedText);

    // get and add id'd packets
    int id1 = NumberUtil.parseInt(0, StringUtil.getToken(stats, ",", 10));
    int id2 = NumberUtil.parseInt(0, StringUtil.getToken(stats, ",", 11));
    int id = id1 + id2;

    String idText = StringUtil.formatCount(id1, Locale.getDefault()) + " of " + StringUtil.formatCount(id, Locale.getDefault());
    output.put("Packets w/ IDs:", idText);

    // get and add status
    boolean running = false;
    // Only "1" in token 3 counts as active; any other value shows "No".
    if (StringUtil.getToken(stats, ",", 3).equals("1")) {
      running = true;
    }
    output.put("Is Monitor Active:", running ? "Yes" : "No");

    // get and add profiling level
    String profile = "Unknown";
    // Values other than "0", "1" or "2" show "Unknown".
    if (StringUtil.getToken(stats, ",", 4).equals("0")) {
      profile = "Off";
    } else if (StringUtil.getToken(stats, ",", 4).equals("1")) {
      profile = "On (Minimum)";
    } else if (StringUtil.getToken(stats, ",", 4).equals("2")) {
      profile = "On (Medium)";
    }
    output.put("Profiling:", profile);

    // return stats
    return output;
  }

  /**
   * Remote logging counts as enabled only when the level is above -1 and the enabled flag is set.
   * Only then are the logger and record-count rows added.
   */
  public final TreeMap<String, String> getRemoteLogfileStatus() {
    // create container to hold info
    TreeMap<String, String> output = new TreeMap<String, String>();

    MessageText errorNotice = new MessageText();
    StatusLabel okNotice = new StatusLabel();

    // get string from monitoring daemon
    String stats = SnifferFifo.readStats();

    // check ends with \n
    if (stats.endsWith("\n")) {
      // strip \n
      stats = stats.substring(0, (stats.length() - 1));
    }

    // is log protocol activity enabled
    output.put("Log Protocol Activity:", ((cfg.idGet() > -1 && cfg.isSet())) ? "Enabled" : "Disabled");

    // check log enabled
    if (cfg.idGet() > -1 && cfg.isSet()) {

      // check for valid IP address
      if (ConnectionStatus.addressGet(cfg.valueGet()) == null) {
        // add info to container
        errorNotice.set("Remote Log System is not working propertly.");

        // toHtml() is taken before the next setText, because the same notice object is reused for
        // the second row.
        output.put("Protocol Logging:", errorNotice.get());
        // get logger server to whatever it is
        errorNotice.set(cfg.valueGet() + " / unknown ip address ");
        // add details
        output.put("Remote Logger:", errorNotice.get());
      } else {
        // add info to container
        okNotice.set("Remote Log System is OK.");
        // The host is resolved again for the displayed address.
        output.put("Protocol Logging:", okNotice.get());
        // add details
        output.put("Remote Logger:", cfg.valueGet() + " / " + ConnectionStatus.addressGet(cfg.valueGet()));
      }

      // buffer logged records
      output.put("Records Logged:", NumberUtil.formatNumber(StringUtil.getToken(stats, ",", 7), Locale.getDefault()));
    }

    // return stats
    return output;
  }

  /**
   * Static, and reads cfsCfgMaster.master rather than cfg, so no instance is needed. Header and
   * footer are always written; a missing devread tool gives an error line instead of entries.
   */
  public static final String getProtocolBlockReport() {
    // path of the devread tool
    String binpath = utilProductPaths.createUtilsPath("tools") + utilProductPaths.getFileSeparator() + "devread";
    boolean devreadExists = FileUtil.exists(binpath);
    // create a buffer
    StringBuffer buffer = new StringBuffer();
    // create header
    buffer.append(ReportHelper.buildHeader(false, "rb", cfsCfgMaster.product.getProductTitle(), cfsCfgMaster.product.getVersion(), " - Protocol Block Report", ""));
    // add title
    buffer.append("<span class=\"body1\"><b>").append("A List of IP Addresses and Local Ports Currently Blocked").append("</b></span>");
    buffer.append("<br>");
    buffer.append("<br>");
    // check devread

    if (!devreadExists) {
      // error
      buffer.append("<span class=\"body1\">").append("Error: Unable to acquire data.").append("</span>");
      buffer.append("<br>");
      buffer.append("<br>");
    } else {
      // get devread output
      CommandRunner command = new CommandRunner();
      command.execute(binpath);

      // The output is split on commas, and each piece contributes its token 2 split on ">". Null,
      // empty and single-space tokens are skipped and not counted.
      String output = command.getOutput();

      // split output
      String[] ips = output.split(",");
      // count holds the number of entries written; zero gives the "no blocked ip/ports" line.
      int count = 0;

      // scan through ips
      for (String ip : ips) {
        // get entry
        ip = StringUtil.getToken(ip, ">", 2);

        // check entry not blank
        if (ip != null && !ip.equals("") && !ip.equals(" ")) {
          // buffer entry
          buffer.append("<span class=\"body1\">").append(ip).append("</span>");
          buffer.append("<br>");
          count++;
        }
      }

      // check any entries were found
      if (count == 0) {
        // buffer error string
        buffer.append("<span class=\"body1\">").append("no blocked ip/ports").append("</span>");
        buffer.append("<br>");
        buffer.append("<br>");
      } else {
        // add spacer
        buffer.append("<br>");
      }
    }

    // add footer
    buffer.append(ReportHelper.getFooter());

    // return buffer
    return buffer.toString();
  }

}
