package unnamed;

import java.sql.SQLException;
import java.sql.SQLSyntaxErrorException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import wc.utils.database.dbCall;
import wc.utils.database.dbRecord;
import wc.utils.logging.logging;

/** Helper functions for database. */
public class DbHelper {
  /** Log tag. */
  private static final String logTag = "dbHelper";
  /** Cache store. */
  private static CacheStore cache;
  /** Used to sort v7 bitwise mask list. */
  private static Comparator descendingOrder = Collections.reverseOrder();
  /** Used in determining bitmask positions. */
  private static long bitMask = 1;

  /** Get the correct USERID based on unique hashed string and userid fields.
   *
   * @param connection connection
   * @param uniqueName unique name
   * @param loginProfileId login profile id to seek out
   *   a matching user
   * @return USERID the user id associated with unique name and login profile
   */
  public static Long findUserId(
    DatabaseConnection connection,
    String uniqueName, Long loginProfileId) {
    // the user id we will use
    Long id = null;

    // Returns null when the query fails or finds no row. A failure is only logged and never
    // rethrown.
    try {
      dbCall statement =
        new dbCall("queryUsernameFromHashcode.sql");

      // Parameter order must match queryUsernameFromHashcode.sql: hash, then plain name, then
      // profile id.
      statement.add(computeHash(uniqueName));
      statement.add(uniqueName);
      statement.add(loginProfileId);

      // query database and get result
      ArrayList<dbRecord> results = connection.query(statement);

      // only dig into the results if we have something
      if (results != null && results.size() > 0) {
        // Only the first row is read. Passing id (still null) as the default keeps null when the
        // row has no USERID.
        id = results.get(0).getValue("USERID", id);
      }
    } catch (SQLException sqle) {
      if (logging.getInstance().perrReady()) {
        logging.getInstance().perr(logTag, "findUsers",
          "ERROR:" + "(" + sqle + ")");
      }
      if (logging.getInstance().perrReady()) {
        logging.getInstance().perrStackTrace(logTag,
          "findUsers", sqle);
      }
    }

    return id;
  }

  /** Get records for username and userids using a list of hashed usernames.
   *
   * @param connection db connection
   * @param uniqueNames unique names of users to seek out
   * @return result set containing username and userid
   */
  public static ArrayList<dbRecord> findUsers(
    DatabaseConnection connection,
    List<Long> uniqueNames) {
    // the user record we will use
    ArrayList<dbRecord> users = null;

    // The whole hash list goes in as one parameter, so one query serves every name. Returns null
    // on failure, not an empty list.
    try {
      dbCall statement = new dbCall("queryUsernamesFromHashcodes.sql");

      // parameters to the query
      statement.add(uniqueNames);

      // query database and get result
      users = connection.query(statement);
    } catch (SQLException sqle) {
      if (logging.getInstance().perrReady()) {
        logging.getInstance().perr(logTag, "findUsers",
          "ERROR:" + "(" + sqle + ")");
      }
      if (logging.getInstance().perrReady()) {
        logging.getInstance().perrStackTrace(logTag,
          "findUsers", sqle);
      }
    }

    return users;
  }

  /** Sync the groups of the group tree with those in the database.
   *
   * @param connection db connection
   * @return map of input id to group id
   * @throws SQLException on failure.
   */
  public static HashMap<Long, Long> syncGroups(
    final DatabaseConnection connection) throws SQLException {

    // Maps each tree group id to its GROUPID in the database. It is also the lookup used to
    // resolve parent ids while inserting.
    HashMap<Long, Long> results = new HashMap<Long, Long>();

    // load groups, starting at depth 0
    List<ReportRequest> groupHierarchy =
      TextUtil.getGroups(0L);

    // list used to store and compute hash values
    // used in synchronizing the database and local
    // repository
    HashMap<String, GroupData> listCmp =
      new HashMap<String, GroupData>();

    // used to select all matching
    // groups from database
    // instead of firing N queries
    // to db.
    ArrayList<Long> uniqueNames =
      new ArrayList<Long>();

    // listCmp is keyed by unique name, so a duplicate unique name in the tree keeps only the last
    // group, while its hash is still queried twice.
    for (ReportRequest current : groupHierarchy) {
      GroupData dbrecord = new GroupData();

      dbrecord.setId(current.getId());
      dbrecord.setParentId(current.getParentId());
      dbrecord.setName(current.getName());

      String uniqueName =
        TextUtil.getGroupPath(current.getId());

      dbrecord.setUniqueName(uniqueName);

      // Stored rows are matched by this hash, so it must come from computeHash. Changing that
      // formula leaves existing rows unmatched.
      dbrecord.setHash(DbHelper.computeHash(
        dbrecord.getUniqueName()));

      uniqueNames.add(dbrecord.getHash());
      listCmp.put(dbrecord.getUniqueName(), dbrecord);
    }

    // If findGroups fails it returns null, the block below is skipped and no group is inserted, so
    // the map comes back empty.
    ArrayList<dbRecord> resultSet =
      findGroups(connection, uniqueNames);

    // resultSet has some groups
    // already in database, so we
    // have to check parent/child
    // relationships
    if (resultSet != null) {
      // Removing each match from listCmp leaves only groups not yet in the database. Rows are
      // matched by UNIQUENAME, so a row that only shares the hash leaves the group in listCmp.
      for (dbRecord current : resultSet) {

        // does this guy already exist?
        GroupData dbrecord = listCmp.remove(
          current.getValue("UNIQUENAME", ""));

        // if dbrecord is not null, this is an
        // existing record
        if (dbrecord != null) {
          // A row without GROUPID maps to 0.
          results.put(dbrecord.getId(), current.getValue(
            "GROUPID", (long) 0));
        }
      }

      // groups that are not in the database yet get inserted
      if (!listCmp.isEmpty()) {
        // Holds groups inserted with parent 0 because their parent's GROUPID was not known yet.
        // HashMap order is unspecified, so a child may be inserted before its parent.
        ArrayList<GroupData> groupsToCreate =
          new ArrayList<GroupData>(listCmp.size());

        // lets check the parent to see if
        // that has been stored or not
        for (GroupData current : listCmp.values()) {

          // create an insert query to store values
          dbCall statement =
            new dbCall("insertGroup.sql");

          // Parameter order for insertGroup.sql: name, unique name, parent GROUPID, hash.
          statement.add(current.getName());
          statement.add(current.getUniqueName());

          // does the parent exist?
          if (results.containsKey(current.getParentId())) {
            statement.add(results.get(current.getParentId()));
          } else {
            // 0 stands in for the parent until the second pass below. A group whose parent is
            // never inserted keeps 0.
            statement.add((long) 0);

            groupsToCreate.add(current);
          }

          statement.add(current.getHash());

          // -1 means no id came back. Such a group is left out of results, so its children stay at
          // parent 0.
          long id = connection.insert(statement).uniqueIdGet();

          // if we inserted a group, remember
          // its group id
          if (id != -1) {
            results.put(current.getId(), id);

            // The second pass updates the row by this GROUPID.
            current.setGroupId(id);
          }
        }

        // children whose parents did not exist at time:
        // lets iterate over these and see if
        // update parents requires updating
        for (final GroupData current : groupsToCreate) {
          // Parent ids are now known for every insert that succeeded. Update parameters are the
          // parent GROUPID first, then the child's GROUPID. An SQLException here propagates, and
          // inserts already done stay.
          if (results.containsKey(current.getParentId())) {

            // update what groups require group id
            dbCall update = new dbCall("updateGroup.sql");

            // parent group
            update.add(results.get(current.getParentId()));
            // group to update
            update.add(current.getGroupId());

            // now it gets fired
            connection.update(update);
          }
        }
      }
    }

    return results;
  }

  /** Get matching groups from database.
   *
   * @param connection current database connection
   * @param uniqueNames uniqueName hashes
   * @return list of matching groups
   */
  private static ArrayList<dbRecord> findGroups(
    DatabaseConnection connection,
    List<Long> uniqueNames) {
    // the group record we will use
    ArrayList<dbRecord> groups = null;

    // Returns null on failure, which syncGroups treats as nothing to sync.
    try {
      dbCall statement =
        new dbCall("queryGroupsFromHashcodes.sql");

      // parameters to the query
      statement.add(uniqueNames);

      // query database and get result
      groups = connection.query(statement);
    } catch (SQLException sqle) {
      if (logging.getInstance().perrReady()) {
        logging.getInstance().perr(
          logTag, "findGroups", "ERROR:" + "(" + sqle + ")");
      }
      if (logging.getInstance().perrReady()) {
        logging.getInstance().perrStackTrace(logTag, "findGroups", sqle);
      }
    }

    return groups;
  }

  /** Get the correct DOMAINID based on unique hashed string.
   *
   * @param connection connection
   * @param uniqueName unique name
   * @param loginProfileId login profile id
   * @return DOMAINID the domain id associated with unique name
   */
  public static Long findDomainId(DatabaseConnection connection,
    String uniqueName, int loginProfileId) {
    // the domain id we will use
    Long id = null;

    try {
      dbCall statement = new dbCall("queryDomainFromHashcode.sql");
      // Same hash-then-name pair as findUserId.
      statement.add(computeHash(uniqueName));
      statement.add(uniqueName);

      // query database and get result
      ArrayList<dbRecord> results = connection.query(statement);

      // only dig into the results if we have something
      if (results != null && results.size() > 0) {
        // First row only; null when DOMAINID is absent, nothing matches or the query fails.
        id = results.get(0).getValue("DOMAINID", id);
      }
    } catch (SQLException sqle) {
      if (logging.getInstance().perrReady()) {
        logging.getInstance().perr(logTag, "findDomains",
          "ERROR:" + "(" + sqle + ")");
      }
      if (logging.getInstance().perrReady()) {
        logging.getInstance().perrStackTrace(logTag, "findDomains", sqle);
      }
    }

    return id;
  }


  /** Get records for domainname and domainids using a list of domain values.
   *
   * @param connection db connection
   * @param uniqueNames unique names of domains to seek out
   * @return result set of matching domains
   */
  public static ArrayList<dbRecord> findDomains(
    DatabaseConnection connection,
    List<Long> uniqueNames) {

    // the domain record we will use
    ArrayList<dbRecord> domains = null;

    // Null on failure, not an empty list.
    try {
      dbCall statement = new dbCall("queryDomainsFromHashcodes.sql");

      // parameters to the query
      statement.add(uniqueNames);

      // query database and get result
      domains = connection.query(statement);
    } catch (SQLException sqle) {
      if (logging.getInstance().perrReady()) {
        logging.getInstance().perr(logTag, "findDomains",
          "ERROR:" + "(" + sqle + ")");
      }
      if (logging.getInstance().perrReady()) {
        logging.getInstance().perrStackTrace(logTag, "findDomains", sqle);
      }
    }

    return domains;
  }

  /** Get the correct linking id based on the data contained in the main summary.
   *
   * @param connection connection
   * @param summary summary prop of linking
   * @return Long the linking id
   */
  public static Long findLinkId(
    DatabaseConnection connection, SummaryLink summary) {

    // the link id we will use
    Long id = null;

    try {
      dbCall statement =
        new dbCall("querySummaryLinkingFromHashcode.sql");

      // Parameter order must match querySummaryLinkingFromHashcode.sql: the summary's own
      // hashcode, then source id and type, then target id and type.
      statement.add(summary.getHashcode());
      statement.add(summary.getSourceId());
      statement.add(summary.getSourceType());
      statement.add(summary.getTargetId());
      statement.add(summary.getTargetType());

      // query database and get result
      ArrayList<dbRecord> result = connection.query(statement);

      // only dig into the results if we have something
      if (result != null && result.size() > 0) {
        // First row only; null when nothing matches or the query fails.
        id = result.get(0).getValue("LINKID", id);
      }
    } catch (SQLException sqle) {
      if (logging.getInstance().perrReady()) {
        logging.getInstance().perr(logTag, "findLink",
          "ERROR:" + "(" + sqle + ")");
      }
      if (logging.getInstance().perrReady()) {
        logging.getInstance().perrStackTrace(logTag, "findLink", sqle);
      }
    }

    return id;
  }

  /** Retrieve a hash code based on a string.
   *
   * @param input string hash
   * @return hash value
   */
  public static final Long computeHash(
    final String input) {
    // Each character is weighted by its 1-based position: h = 71*h + c*(i+1). A name starting "ab"
    // gives 97 after the first char and 71*97 + 98*2 = 7083 after the second. Long arithmetic
    // wraps silently on long names.
    long        h = 0;
    String      s = input;

    // Names under 10 characters get a fixed 10-character prefix, so every hashed string has at
    // least 10 characters. A null input throws NullPointerException here.
    if (s.length() < 10) {
        s = "asujdkslew" + s;
    }

    for (int i = 0; i < s.length(); i++) {
      h = 71 * h + s.charAt(i) * (i + 1);
    }

    // Different names can share a hash. findUserId and findDomainId also pass the plain name, and
    // syncGroups matches rows on UNIQUENAME.
    return h;
  }

  /** Get the category associated with a particular uri.
   *
   * @param uri uri to seek out
   * @return category index, or -1 when none was found
   */
  public static int getCategoryIndex(
    String uri) {
    // the category index
    int category = -1;

    // connection to database
    DatabaseConnection connection =
      null;

    // create our cache store if
    // it does not exist yet.
    if (cache == null) {
      // Created lazily without locking and shared with getCategoryFromCache; whichever runs first
      // decides whether the cache is a CacheStore or a CacheStoreV7.
      cache = new CacheStore(
            0, 250000, 100000);
    }

    // look for category in
    // cache
    Integer cidx = cache.lookup(uri);

    // we did not find it in
    // the cache...
    if (cidx == null) {

      // Any failure leaves category at -1, and that -1 is cached below like a real miss, so the
      // uri is not queried again while the entry stays cached.
      try {
        // get our database connection
        connection = DbManager.getInstance().getDefaultConfig().getConnection();

        // create our database query object
        dbCall statement = new dbCall("queryHashcodesFromControlList.sql");

        // feed query to database to get the control list data
        statement.add(HashCodec.getInstance().hash(uri));

        // query database and get result
        ArrayList<dbRecord> resultset = connection.query(statement);

        // was something found?
        if (resultset != null
            && resultset.size() > 0) {

          // read the category index
          category = resultset.get(0).getValue("CATEGORYINDEX", category);
        }
      } catch (Exception e) {
        if (logging.getInstance().perrReady()) {
          logging.getInstance().perr(logTag, "getFromCache", "ERROR: Getting category."
                                   + e);
        }
      } finally {

        // make sure connection closes
        if (connection != null) {
          // Closed in finally so a failed query does not keep the connection.
          connection.close();
        }
      }

      // add to cache
      cache.store(uri, category);
    } else {

      // yup. found it.
      category = cidx;
    }
    return category;
  }

  /** Categorize a user's URL based on v7 category definitions.
   *
   * @param ck category key
   * @return category data or content index
   */
  public static ListPluginDataV7 getCategory(CategoryKey ck) {

    ListPluginDataV7 category = new ListPluginDataV7();

    // first lets look in the cache store for the url
    category = getCategoryFromCache(ck, true);

    // get it from the db now. we did not find anything
    // so lets see if it's in the db.
    if (category.uidGetInt() < 0) {
      // The database lookup caches positive results itself. Only the miss is added here, so the
      // next call for this key stops at the cache.
      category = getCategoryFromDatabase(ck, true);

      // since we found no luck on either the cache or
      // the db, lets build an entry that identifies
      // the url as not categorized
      if (category.uidGetInt() < 0) {
        cache.addEntry(ck, category);
      }
    }

    // we have some data, and we have some other
    // category checks. so lets do them
    if (category.uidGetInt() > -1 && category.getRequireAdditionalCheck()) {

      // lets now extract each set bit position
      // and get the url construct to see
      // what we get
      ArrayList<String> otherCategoryChecks = new ArrayList<String>();

      // With OTHERCHECKS 0 the whole URL is the only secondary check.
      if (category.getAdditionalChecks() != 0) {
        // Each set bit n selects the prefix made of elements 0..n of the URL split on "/". For
        // "a.com/b/c/d" (4 elements) and OTHERCHECKS 5 (binary 101), positions 3 and 1 give
        // "a.com/b/c/d", then "a.com/b".
        String[] slashElements = ck.getUrl().split("/");

        // Positions come back in descending order, so longer prefixes are checked before shorter
        // ones.
        ArrayList<Integer> bitPositions =
          bitPositions(category.getAdditionalChecks());

        for (Integer position : bitPositions) {

          // check the position
          if (slashElements.length < position) {
            break;
          } else {
            // A position equal to the element count has no element to end on and is skipped.
            // Positions are 1-based, so 0 does not occur.
            if (position > 0 && slashElements.length > position) {

              // create composite path
              StringBuffer url = new StringBuffer();

              for (int i = 0; i < position; i++) {
                url.append(slashElements[i]).append("/");
              }

              // append final element
              url.append(slashElements[position]);

              // add to our queue of checks to check
              otherCategoryChecks.add(url.toString());
            }
          }
        }
      } else {

        // check directly on the URL
        otherCategoryChecks.add(ck.getUrl());
      }

      // flag for the category we find
      String categoryFoundUrl = null;

      // check all other categories.
      for (String urlCheck : otherCategoryChecks) {
        // Secondary keys are built from URL text. getCategoryFromDatabase hashes that text with
        // HashCodec instead of using the key's own hash.
        CategoryKey otherCategoryKey = new CategoryKey(urlCheck);

        // since we have this guy, lets see if
        // it can be categorized
        category = getCategoryFromCache(otherCategoryKey, false);

        // found it in the cache
        if (category.uidGetInt() > -1) {

          // we found an existing entry in the
          // cache, so lets associate each element
          // in our otherCategoryChecks here with
          // that category listing
          categoryFoundUrl = urlCheck;

          // Stops at the first, most specific, prefix that is categorized.
          break;
        }

        // get it from the db if it is not in our cache
        category = getCategoryFromDatabase(otherCategoryKey, false);

        if (category.uidGetInt() > -1) {

          // found it in the database
          categoryFoundUrl = urlCheck;

          break;
        } else {

          // since we're still searching i want category to default to -1
          // category will not reflect an correct category listing yet
          category = new ListPluginDataV7();
          // Reset after each miss, so when no check matches, getCategory returns this
          // uncategorized value rather than the primary result.
          category.uidSet("-1");
        }
      }

      // now we have to get the correct category for each element in our
      // otherCategoryChecks list based on which one we found a value
      // a category listing from database assigned to it.
      if (categoryFoundUrl != null) {

        // key each secondary check with an entry of the category
        for (String urlCheck : otherCategoryChecks) {
          CategoryKey otherCategoryKey = new CategoryKey(urlCheck);

          // Every prefix checked up to and including the match is cached with the found category,
          // so longer prefixes that missed resolve from the cache next time.
          cache.addSecondaryEntry(otherCategoryKey, category);

          // when we find a listing from our db checks
          // for a specific check, from that point on
          // each entry is associated with that category listing
          if (urlCheck.equals(categoryFoundUrl)) {
            // Prefixes after the match were never checked and are not cached.
            break;
          }
        }
      }
    }

    return category;
  }

  /** Return the positions in the integer that are 1.
   *
   * @param value integer value
   * @return list of bit positions that are set
   */
  private static ArrayList<Integer> bitPositions(
    long value) {

    // this is the value we working with
    long currentValue = value;

    // create our list
    ArrayList<Integer> bitPositions = new ArrayList<Integer>();

    // the postion we are in currently
    int currentPosition = 0;

    // the current value of bit mask
    long currentBitMask = currentValue;

    // continue to shift to find our values of 1
    while (currentValue > 0) {

      // we found a 1 in this bit mask
      if ((currentBitMask & bitMask) > 0) {

        // we found something, so we need to add position
        bitPositions.add(currentPosition + 1);
      }

      // set this value to the next index
      currentValue = currentBitMask;

      // set the next index
      currentBitMask = (currentValue) >>> 1;

      // increment the position
      ++currentPosition;
    }

    // we have to sort the return, since we want them to
    // be descending
    Collections.sort(bitPositions, descendingOrder);

    // 5 (binary 101) yields [3, 1]. Zero or a negative mask (top bit set) yields an empty list,
    // since the loop runs only while the value is positive. The static bitMask must stay 1.
    return bitPositions;
  }

  /** Check the cache for the content of a particular url.
   *
   * @param ck category key
   * @param isPrimaryCategorizationCheck true means it is based on id, false means based on url
   * @return category checked fetched from the cache
   */
  private static ListPluginDataV7 getCategoryFromCache(
    CategoryKey ck, boolean isPrimaryCategorizationCheck) {

    // the category index for this url
    ListPluginDataV7 category = new ListPluginDataV7();
    // "-1" marks uncategorized. Callers treat a negative category index as not found.
    category.uidSet("-1");

    // Any exception is logged and reported as a miss.
    try {
        // create our cache store if
        // it does not exist yet.
        if (cache == null) {
            // Same lazy, shared creation as in getCategoryIndex.
            cache = new CacheStoreV7(
                    0, 250000, 100000);
        }

        // look for category in
        // cache
        ListPluginDataV7 cacheData =
                cache.findEntry(ck, isPrimaryCategorizationCheck);

        // did we find it in
        // the cache?
        if (cacheData != null) {

            // found in the cache, so use it
            category = cacheData;
        }
    } catch (Exception e) {
        if (logging.getInstance().perrReady()) {
            logging.getInstance().perr(logTag, "getFromCacheV7",
                    "ERROR: Getting category from cache."
                    + e);
        }
        if (logging.getInstance().perrReady()) {
            logging.getInstance().perrStackTrace(logTag, "getFromCacheV7", e);
        }
    }

    return category;
  }

  /** Pull data from the database.
   *
   * @param ck category key
   * @param isPrimaryCategorizationCheck true means it is based on id, false means based on url
   * @return category data fetched from the database
   */
  private static ListPluginDataV7 getCategoryFromDatabase(
    CategoryKey ck, boolean isPrimaryCategorizationCheck) {

    // the category index for this url
    ListPluginDataV7 category = new ListPluginDataV7();
    // Returned unchanged when no row matches or the query fails.
    category.uidSet("-1");

    // connection to database
    DatabaseConnection connection = null;

    try {
      // get our database connection
      connection = DbManager.getInstance().getDefaultConfig().getConnection();

      // create our database query object
      dbCall statement =
        new dbCall("queryHashcodesFromControlListV7.sql");

      // feed query to database to get the control list data
      if (isPrimaryCategorizationCheck) {
        // Primary checks use the key's own hash; secondary checks hash the URL text.
        statement.add(ck.getHash());
      } else {
        statement.add(HashCodec.getInstance().hash(ck.getUrl()));
      }

      // query database and get result
      ArrayList<dbRecord> results = connection.query(statement);

      // was something found?
      if (results != null
          && results.size() > 0) {

        // put the info into a category object
        category.uidSet("" + results.get(0).getValue("CATEGORYINDEX", -1));
        // Only a stored 1 turns further checks on. A missing column reads -1 and turns them off.
        category.setRequireAdditionalCheck(results.get(0).getValue("FURTHERCHECK", -1) == 1);
        // 0 when absent, which makes getCategory check the whole URL.
        category.setAdditionalChecks(results.get(0).getValue("OTHERCHECKS", (long) 0));
      }

      // lets put an entry for positives
      // only into memory
      if (category.uidGetInt() != -1) {
        // Only positives are cached here. The miss for a primary key is cached by getCategory.
        if (isPrimaryCategorizationCheck) {
            cache.addEntry(ck, category);
        } else {
            cache.addSecondaryEntry(ck, category);
        }
      }
    } catch (Exception e) {
      if (logging.getInstance().perrReady()) {
        logging.getInstance().perr(logTag, "getFromDatabaseV7",
          "ERROR: Getting category from database."
          + e);
      }
      // The URL is logged beside the error to show which lookup failed.
      if (logging.getInstance().perrReady()) {
        logging.getInstance().perr(logTag, "getFromDatabaseV7",
          "url(" + ck.getUrl() + ")");
      }
      if (logging.getInstance().perrReady()) {
        logging.getInstance().perrStackTrace(logTag, "getFromDatabaseV7", e);
      }
    } finally {

      // make sure connection closes
      if (connection != null) {
        connection.close();
      }
    }

    return category;
  }

  /** Delete summary totals.
   *
   * @param logId log id
   */
  public static void deleteSummaryTotals(long logId) {

    // connection to database
    DatabaseConnection connection = null;

    try {
      // get our database connection
      connection = DbManager.getInstance().getDefaultConfig().getConnection();

      // create our database query object
      dbCall statement =
        new dbCall("deleteSummaryTotalFromLogs.sql");

      // The statement takes a list of log ids, so the single id is wrapped.
      ArrayList<Long> id = new ArrayList<Long>(1);
      id.add(logId);

      statement.add(id);
      connection.update(statement);
    } catch (Exception e) {
      // Failures are logged only, so the caller cannot tell whether the delete happened.
      if (logging.getInstance().perrReady()) {
        logging.getInstance().perrStackTrace(logTag,
          "deleteSummaryTotalsFromLogs", e);
      }
    } finally {

      // make sure connection closes
      if (connection != null) {
        connection.close();
      }
    }
  }

  /** Drop the tables for control list.
   *
   * @return result of drop
   */
  public static boolean dropControlListTables() {
    String functionName = "dropControlListTables";
    // connection to database
    DatabaseConnection connection = null;

    boolean result = false;

    try {
      // get our database connection
      connection = DbManager.getInstance().getDefaultConfig().getConnection();

      // create our database query object
      dbCall statement =
        new dbCall("dropControlList.sql");

      // The v6 and v7 drops share one try, so if the first fails the v7 table stays in place.
      connection.execute(statement);

      if (logging.getInstance().pminReady()) {
        logging.getInstance().pmin(logTag, functionName,
          "dropped control list v6 table");
      }

      statement =
        new dbCall("dropControlListV7.sql");

      connection.execute(statement);

      if (logging.getInstance().pminReady()) {
        logging.getInstance().pmin(logTag, functionName,
          "dropped control list v7 table");
      }
    } catch (SQLSyntaxErrorException e) {
      // A missing table counts as already dropped and is ignored without logging. Any other syntax
      // error is logged.
      if (e.toString().indexOf("does not exist") >= 0) {
      } else if (logging.getInstance().perrReady()) {
        logging.getInstance().perrStackTrace(logTag, functionName, e);
      }
    } catch (Exception e) {
      if (logging.getInstance().perrReady()) {
        logging.getInstance().perrStackTrace(logTag, functionName, e);
      }
    } finally {
      // make sure connection closes
      if (connection != null) {
        connection.close();
      }
    }

    // Runs in its own try with a new connection, so the load table is dropped even when the
    // earlier drops failed.
    try {
      connection = DbManager.getInstance().getDefaultConfig().getConnection();

      dbCall statement = new dbCall("dropControlListLoaded.sql");

      connection.execute(statement);

      if (logging.getInstance().pminReady()) {
        logging.getInstance().pmin(logTag, functionName, "dropped load table");
      }
    } catch (SQLSyntaxErrorException e) {

      // if the table exists, we make some fuss about it, otherwise
      // we ignore if the error was that it does not exist
      if (e.toString().indexOf("does not exist") >= 0) {
      } else if (logging.getInstance().perrReady()) {
        logging.getInstance().perrStackTrace(logTag, functionName, e);
      }
    } catch (Exception e) {
      if (logging.getInstance().perrReady()) {
        logging.getInstance().perrStackTrace(logTag, functionName, e);
      }
    } finally {

      // make sure connection closes
      if (connection != null) {
        connection.close();
      }
    }

    return result;
  }

  /** Get dashboard data that's missing from the logs that should be there.
   *
   * @return log ids missing
   */
  public static List<Integer> getMissingDashboardLogIds() {
    // connection to database
    DatabaseConnection connection = null;

    // On any failure the list holds whatever was collected so far, possibly log ids with no
    // summary ids subtracted.
    List<Integer> missingLogIds = new ArrayList<Integer>();

    try {
      // get our database connection
      connection = DbManager.getInstance().getDefaultConfig().getConnection();

      ArrayList<dbRecord> results = null;

      ArrayList<Integer> summaryIds = new ArrayList<Integer>();

      results = connection.query(
              new dbCall("queryLogIdsFromSummaryTotals.sql"));

      for (dbRecord result : results) {
        long logId = result.getValue("LOGID", (long) -1);

        // -1 marks a row without LOGID, which is skipped.
        if (logId != -1) {
          summaryIds.add((int) logId);
        }
      }

      results = connection.query(new dbCall("queryLogIdsFromLogs.sql"));

      for (dbRecord result : results) {
        long logId = result.getValue("LOGID", (long) -1);

        if (logId != -1) {
          missingLogIds.add((int) logId);
        }
      }

      for (Integer id : summaryIds) {
        // id is an Integer, so List.remove(Object) removes by value. Passing an int would call
        // remove(int) and remove by index. Only the first occurrence goes.
        missingLogIds.remove(id);
      }
    } catch (SQLException e) {
      if (logging.getInstance().perrReady()) {
        logging.getInstance().perrStackTrace(logTag, "getMissingDashboardData", e);
      }
    } catch (Exception e) {
      if (logging.getInstance().perrReady()) {
        logging.getInstance().perrStackTrace(logTag, "getMissingDashboardData", e);
      }
    } finally {
      if (connection != null) {
        connection.close();
      }
    }

    return missingLogIds;
  }

  /** Get whether or not the sql state is recoverable or one that may indicate a bad link in the connection.
   * @param sql sql state
   * @return true for recoverable, false for a bad link
   */
  public static boolean isRecoverableState(final String sql) {
    boolean recoverable = true;

    // Only MySQL links are judged. 08S01 (communication link failure) and 08003 (connection does
    // not exist) mark a bad link. Every other state and database type counts as recoverable. With
    // type mysql, a null state throws NullPointerException.
    if (DbManager.getInstance().getDefaultConfig().getType().equals("mysql")
            && (sql.equals("08S01") || sql.equals("08003"))) {
      recoverable = false;
    }

    return recoverable;
  }


  /** Get the sql state returned from sql exception.
   * @param e exception
   * @return sql state of the last exception in the chain
   */
  public static String getSqlState(final SQLException e) {
    // grab the current sql state, just in case
    String sqlState = e.getSQLState();

    // check to see if there are more links to this exception
    SQLException next, current;
    // Walks the getNextException chain and keeps the last state. If the last link has a null
    // state, null is returned even when an earlier link had one.
    next = e.getNextException();

    while (next != null && next instanceof SQLException) {
      current = (SQLException) next;
      sqlState = current.getSQLState();
      next = current.getNextException();
    }

    return sqlState;
  }

  /** The size of the cache. Just useful messaging.
   * @return the cache size
   */
  public static long getCacheSize() {
    // 0 before the cache is first created.
    return cache != null
            ? cache.size()
            : 0;
  }

  /** The content of the cache.
   * @return the cache content
   */
  public static String getCacheString() {
    return cache != null
            ? cache.toString()
            : "null";
  }

  /** Clear the cache. */
  public static void clearCache() {
    if (cache != null) {
      // Clears entries but keeps the instance, so its type stays as first created.
      cache.clear();
    }
  }
}
