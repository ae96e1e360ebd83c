package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.AuthenticationException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.PagedResultsControl;
import javax.naming.ldap.PagedResultsResponseControl;

import wc.cf.server.cfsCfgMaster;
import wc.utils.ad.adConfigurationData;
import wc.utils.ad.adManager;
import wc.utils.logging.logging;

public final class ActiveDirectoryLookup {

	private static final String LOG_TAG = "adDirectoryLookup";

	private static final int defaultPagingSize = 100000;

	private static HashMap<String, String> groupNameCache = new HashMap<String, String>();

	/**
	 * Open a connection to a directory.
	 * @param data - The active directory configuration information to use to connect.
	 * @return - Connected with success, return the connection, otherwise return null.
	 */
	private static LdapContext openContext(adConfigurationData data) {
		final String LOG_FUNCTION = "open";
		Hashtable<String, String> env = new Hashtable<String, String>();
		InitialLdapContext ctx = null;
		final String host = data.serverNameGet();
		final String port = data.portGet()+"";
		final String authenticationType = data.authenticationMethodGet();
		final String username = data.loginGet();
		final String password = data.passwordGet();
		final String timeoutValue = adManager.getInstance().timeoutGet();

		if (null != host && null != port && null != authenticationType && null != username && null != password && null != timeoutValue) {
			env.put(InitialDirContext.INITIAL_CONTEXT_FACTORY,
					"com.sun.jndi.ldap.LdapCtxFactory");
			env.put(InitialDirContext.PROVIDER_URL, "ldap://" + host + ":" + port);
			env.put("com.sun.jndi.ldap.connect.timeout", adManager.getInstance().timeoutGet());
			env.put(InitialDirContext.REFERRAL, "follow");
			// Set up the security for the initial call
			env.put(InitialDirContext.SECURITY_AUTHENTICATION, authenticationType);
			env.put(InitialDirContext.SECURITY_CREDENTIALS, password);
			env.put("java.naming.batchsize", "0");
			if (!authenticationType.equals("DIGEST-MD5")) {
				env.put(InitialDirContext.SECURITY_PRINCIPAL, username);
			} else {
				/**
				 * For DIGEST-MD5, the username is in the form <domainname>\<user>.
				 * What we need to send is the <user> so we must parse out the
				 * domain name and user name. If the string does not have a '\'
				 * in it, no principal is set.
				 */
				String fillerName = null;
				int index = username.indexOf("\\");
				if (index != -1 && index < username.length() - 1) // '\' in string
					env.put(InitialDirContext.SECURITY_PRINCIPAL, username.substring(index + 1));
			}

			try {
				ctx = new InitialLdapContext(env, null);
			} catch (NamingException ne1) {
				ctx = null;
				if (authenticationType.equals("DIGEST-MD5")) {
					// DIGEST-MD5 failed, lets try simple.
					env.remove(InitialDirContext.SECURITY_AUTHENTICATION);
					env.put(InitialDirContext.SECURITY_AUTHENTICATION, "simple");
					env.remove(InitialDirContext.SECURITY_PRINCIPAL);
					env.put(InitialDirContext.SECURITY_PRINCIPAL, username);

					try {
						// Try again to log on
						ctx = new InitialLdapContext(env, null);
						data.authenticationMethodSet("simple");
					} catch (AuthenticationException ae) {
						if (logging.getInstance().perrReady()) {
							logging.getInstance().perrStackTrace(
									LOG_TAG,
									LOG_FUNCTION,
									ae);
						}
						ctx = null;
					} catch (NamingException ne) {
						if (logging.getInstance().perrReady()) {
							logging.getInstance().perrStackTrace(
									LOG_TAG,
									LOG_FUNCTION,
									ne);
						}
						ctx = null;
					}
				}
			}
		}
		return ctx;
	}

	/**
	 * Perform a search against the active directory server.
	 * @param data - The active directory configuration to use for the connection.
	 * @param theScope - The scope of the search, check javax.naming.SearchControls for
	 * valid types.
	 * @param theAttributes - An array of the attributes the user wants for each groups.
	 * @param contextName - The context name to search against.
	 * @param theFilter - The filter format to use for the search in LDAP structured format.
	 * @param importSink - Receives an (attribute, list<values>) map for each object found.
	 * @return int - The number of objects that were found.
	 */
	public static int search(adConfigurationData data,
			int theScope,
			String theAttributes[],
			String contextName,
			String theFilter,
			ImportSink importSink) {
		final String LOG_FUNCTION = "search";
		int count = 0;

		if (logging.getInstance().pmedReady()) {
			logging.getInstance().pmed(LOG_TAG, LOG_FUNCTION, "BEGIN...Open connection to alias(" + data.aliasGet() + ")");
		}
		LdapContext ctx = openContext(data);
		if (null != ctx) {
			try {
				if (logging.getInstance().pmedReady()) {
					logging.getInstance().pmed(LOG_TAG, LOG_FUNCTION, "Preprocessing...");
				}
				byte[] cookie = null;
				int paging = defaultPagingSize;
				NamingEnumeration answer = null;

				if (data.usePagedResultsGet()) {
					if (logging.getInstance().pmedReady()) {
						logging.getInstance().pmed(LOG_TAG, LOG_FUNCTION, "Using Paged Results");
					}

					ctx.setRequestControls(new Control[] {
							new PagedResultsControl(paging, true)
					});
				}  else {
					if (logging.getInstance().pmedReady()) {
						logging.getInstance().pmed(LOG_TAG, LOG_FUNCTION, "NOT Using Paged Results");
					}
				}

				SearchControls controls = new SearchControls();
				controls.setSearchScope(theScope);
				controls.setReturningAttributes(theAttributes);

				if (logging.getInstance().pmedReady()) {
					logging.getInstance().pmed(LOG_TAG, LOG_FUNCTION, "Preprocessing...Done!");
				}

				// Now traverse the list of returned objects
				int pages = 0;
				do {
					int pageCount = 0;

					if (logging.getInstance().pmedReady()) {
						logging.getInstance().pmed(LOG_TAG, LOG_FUNCTION, "Searching...");
					}
					answer = ctx.search(contextName, theFilter, controls);

					if (logging.getInstance().pmedReady()) {
						logging.getInstance().pmed(LOG_TAG, LOG_FUNCTION, "Searching...Done!");
					}

					if (logging.getInstance().pmedReady()) {
						logging.getInstance().pmed(LOG_TAG, LOG_FUNCTION, "Processing page(" + pages + ")...");
					}
					// Errors while enumerating the answer are logged and the page processing
					// ends, the function itself continues.
					try {
						while (answer.hasMore()) {
							++pageCount;
							++count;
							SearchResult sr = (SearchResult)answer.next();
							Attributes attrs = sr.getAttributes();
							// when feature f1 is on, resolve the netbios name of the naming context
							if(cfsCfgMaster.isNetbiosNamesEnabled() && !contextName.isEmpty() && !contextName.equals("EMPTY")) {
									groupNameCache.computeIfAbsent(contextName, name -> resolveNetBiosName(ctx, name));
							}
							try {
								Map<String, List<String>> foundAttributes = new HashMap<String, List<String>>();
								NamingEnumeration ne = attrs.getAll();

								while (ne.hasMore()) {
									Attribute attr = (Attribute) ne.next();
									// We need to go through the string values of the attribute
									List<String> values = new ArrayList<String>();
									NamingEnumeration ane = attr.getAll();

									while (ane.hasMore()) {
										values.add((String)ane.next());
										if (logging.getInstance().pmedReady()) {
											logging.getInstance().pmed(LOG_TAG, LOG_FUNCTION, "Adding [" + attr.getID() + "] -> (" + values.get(values.size()-1) + ")");
										}
									}
									foundAttributes.put(attr.getID(), values);
								}

								// Add the distinguished name as we also need that
								String fullName = sr.getName();

								// Check to see if the name has quotes in it.
								if (fullName.endsWith("\"") && fullName.startsWith("\""))
									fullName = fullName.substring(1, fullName.length()-1);

								ArrayList<String> distinguishedName = new ArrayList<String>();
								distinguishedName.add(fullName);
								foundAttributes.put("distinguishedName", distinguishedName);

								// lets add the netbios name to the list of attributes for the entry
								if(cfsCfgMaster.isNetbiosNamesEnabled() && !contextName.isEmpty() && !contextName.equals("EMPTY")) {
									ArrayList<String> domainName = new ArrayList<String>();
									domainName.add(lookupGroupName(contextName));
									foundAttributes.put("domainName", domainName);
								}

								if (logging.getInstance().pmedReady())
									logging.getInstance().pmed(LOG_TAG, LOG_FUNCTION, "Name (" + sr.getName() + ") has attribs (" + foundAttributes.size() + ")");

								importSink.add(foundAttributes);
							} catch (Exception e) {
								if (logging.getInstance().perrReady())
									logging.getInstance().perr(LOG_TAG, LOG_FUNCTION, "ERROR: answer.hasMore non-fatal exception("+e+")");
							}
						}
					} catch (Exception e) {
						if (logging.getInstance().perrReady())
							logging.getInstance().perr(LOG_TAG, LOG_FUNCTION, "ERROR: answer.hasMore exception("+e+")");
					}

					if (logging.getInstance().pmedReady())
						logging.getInstance().pmed(LOG_TAG, LOG_FUNCTION, "Processing page(" + pages++ + ")...Done! ("+pageCount+") per page. Total("+count+").");

					if (data.usePagedResultsGet()) {
						if (logging.getInstance().pmedReady())
							logging.getInstance().pmed(LOG_TAG, LOG_FUNCTION, "Getting additional page...");

						Control[] controlsR = ctx.getResponseControls();
						if (controlsR != null) {
							for (int i = 0; i < controlsR.length; i++) {
								if (controlsR[i] instanceof PagedResultsResponseControl) {
									cookie = ((PagedResultsResponseControl) controlsR[i])
									.getCookie();
								}
							}
						}

						if (logging.getInstance().pmedReady())
							logging.getInstance().pmed(LOG_TAG, LOG_FUNCTION, "Got cookie...("+cookie+")");

						ctx.setRequestControls(new Control[] {
								new PagedResultsControl(paging, cookie, true)
						});

						if (logging.getInstance().pmedReady())
							logging.getInstance().pmed(LOG_TAG, LOG_FUNCTION, "Getting additional page...Done!");
					} else {
						if (logging.getInstance().pmedReady())
							logging.getInstance().pmed(LOG_TAG, LOG_FUNCTION, "No paged results!.");
						cookie = null;
					}
				} while (cookie != null);

				if (logging.getInstance().pmedReady())
					logging.getInstance().pmed(LOG_TAG, LOG_FUNCTION, "Closing...");

				ctx.close();

				if (logging.getInstance().pmedReady())
					logging.getInstance().pmed(LOG_TAG, LOG_FUNCTION, "Closing...Done!");

			} catch (NamingException e) {
				closeContext(ctx);
				if (logging.getInstance().perrReady())
					logging.getInstance().perr(LOG_TAG, LOG_FUNCTION, "ERROR: " + e);
				if (logging.getInstance().perrReady())
					logging.getInstance().perrStackTrace(LOG_TAG, LOG_FUNCTION, e);
			} catch (IOException e) {
				closeContext(ctx);
				if (logging.getInstance().perrReady())
					logging.getInstance().perr(LOG_TAG, LOG_FUNCTION, "ERROR: " + e);
				if (logging.getInstance().perrReady())
					logging.getInstance().perrStackTrace(LOG_TAG, LOG_FUNCTION, e);
			}
		} else {
			if (logging.getInstance().pmedReady())
				logging.getInstance().pmed(LOG_TAG, LOG_FUNCTION, "ERROR: Could not open connection to alias (" + data.aliasGet() + ").");
		}

		if (logging.getInstance().pmedReady()) {
			logging.getInstance().pmed(LOG_TAG, LOG_FUNCTION, "END...alias(" + data.aliasGet() + ")");
		}
		return count;
	}

	public static List<String> getNamingContexts( adConfigurationData data) {
		final String LOG_FUNCTION = "namingContextList";
		final String contextName = "";
		final String filter = "(objectClass=*)";

		final String singleKey = "namingContexts";
		final String list[] = new String[] {singleKey};
		AttributeCollector importSink = new AttributeCollector(singleKey);
		int count = search(data, SearchControls.OBJECT_SCOPE, list, contextName, filter, importSink);
		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(LOG_TAG, LOG_FUNCTION, "Search found (" + count + ") entries.");
		}
		return importSink.getValues();
	}

	public static int hasUsersInNamingContext(adConfigurationData data,
			String prefixName) {
		final String LOG_FUNCTION = "userCountNamingContext";
		int count = -1;

		DirContext ctx = openContext(data);
		String filter = adManager.getInstance().filterGet();
		String contextName = prefixName;

		/**
		 * The root is represented by the string "Root", we must convert
		 * it to actual root way in the LDAP
		 */
		if (prefixName.equals("Root"))
			contextName = "";

		if (logging.getInstance().pmedReady())
			logging.getInstance().pmed(LOG_TAG, LOG_FUNCTION, "ctx = (" + ctx + "), filter = (" + filter + ")");

		if (null != ctx && null != filter) {
			try {
				SearchControls controls = new SearchControls();
				controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
				controls.setReturningAttributes(new String[] {"*"});

				// Only the existence of an entry matters, so limit the number of results.
				controls.setCountLimit(10);
				NamingEnumeration names = ctx.search(contextName, filter, controls);
				count = 0;

				if (names.hasMore())
					count = 1;

				ctx.close();
			} catch (NamingException e) {
				closeContext(ctx);
				if (logging.getInstance().perrReady())
					logging.getInstance().perrStackTrace(LOG_TAG, LOG_FUNCTION, e);
			}
		} else if (null != ctx) {
			closeContext(ctx);
		}

		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(LOG_TAG, LOG_FUNCTION, "Configuration : " + data.serverNameGet() + " has users? (" + count + ")");
		}
		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(LOG_TAG, LOG_FUNCTION, "END.");
		}
		return count;
	}

	private static Map<String, Map<String, List<String>>> getGroupMap( adConfigurationData data) {
		final String LOG_FUNCTION = "groupMap";
		final String filter = "(objectClass=group)";

		final String list[] = new String[] {
				"name",
				"primaryGroupToken",
				"member",
				"memberOf"};
		AdResultCollector importSink = new AdResultCollector();
		int count = search(data, SearchControls.SUBTREE_SCOPE, list, "Root".equals(data.namingContextGet()) ? "" : data.namingContextGet(), filter, importSink);
		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(LOG_TAG, LOG_FUNCTION, "Search found (" + count + ") entries.");
		}
		return importSink.getResults();
	}

	public static Map<String, String> getGroupIdMap(adConfigurationData data) {
		final String LOG_FUNCTION = "groupIdMap";
		Map<String, String> groupIdMap = new HashMap<String, String>();
		final String filter = "(objectClass=group)";

		final String list[] = new String[] {
				"name",
				"primaryGroupToken"
		};
		AdResultCollector importSink = new AdResultCollector();
		int count = search(data,
				SearchControls.SUBTREE_SCOPE,
				list,
				"Root".equals(data.namingContextGet()) ? "" : data.namingContextGet(),
				filter,
				importSink);

		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(LOG_TAG, LOG_FUNCTION, "Search found (" + count + ") entries.");
		}

		Map<String, Map<String, List<String>>> resultMap = importSink.getResults();
		for (Map<String, List<String>> group : resultMap.values()) {
			List<String> primaryGroupToken = group.get("primaryGroupToken");
			List<String> name = group.get("name");
			List<String> distinguishedName = group.get("distinguishedName");

			if (null != primaryGroupToken && null != name)
				groupIdMap.put(primaryGroupToken.get(0), name.get(0));

			if (null != primaryGroupToken && null != distinguishedName) {
				groupIdMap.put(distinguishedName.get(0)+("Root".equals(data.namingContextGet()) ? "" : ","+data.namingContextGet()), name.get(0));
			}
		}
		return groupIdMap;
	}

	public static List<String> getOuList( adConfigurationData data) {
		final String LOG_FUNCTION = "ouList";
		final String filter = adManager.getInstance().filterGet();
		List<String> ouList = new ArrayList<String>();

		// We need the DN (easiest way to get the OU); search() adds it to every entry
		final String singleKey = "distinguishedName";
		final String list[] = new String[] {
				adManager.getInstance().accountGet(),
				adManager.getInstance().fullnameGet(),
				"memberOf",
				"primaryGroupID",
				"department",
				"company",
				"name"
		};
		AttributeCollector importSink = new AttributeCollector(singleKey);
		int count = search(data,
				SearchControls.SUBTREE_SCOPE,
				list,
				"Root".equals(data.namingContextGet()) ? "" : data.namingContextGet(),
				filter,
				importSink);
		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(LOG_TAG, LOG_FUNCTION, "Search found (" + count + ") entries.");
		}
		for (String dn : importSink.getValues()) {
			StringBuffer ouName = new StringBuffer();
			List<String> ouNames = new ArrayList<String>();
			// Split the String up by "," after we replace all the \, because they
			// do not correspond to the delimiters we're looking for.
			String attributes[] = dn.replace("\\,", "").split(",");

			for (int i = 0; i < attributes.length; i++) {
				String name = StringUtil.getToken(attributes[i], "=", 1);
				if (null != name) {
					if (name.toLowerCase().equals("ou")) { // We're only interested in the ou's
						String value = StringUtil.getToken(attributes[i], "=", 2);
						if (null != value)
							ouNames.add(value);
					}
				}
			}

			// active directory spec for ou is switched.. so reverse it
			Collections.reverse(ouNames);

			for (Iterator iter = ouNames.iterator(); iter.hasNext();) {
				if (ouName.length() > 0)
					ouName.append("\\");

				ouName.append(iter.next());
			}

			if (!ouList.contains(ouName.toString()))
				ouList.add(ouName.toString());
		}

		return ouList;
	}

	public static List<String> getGroupNames( adConfigurationData data) {
		return new ArrayList<String>(getGroupMapping(data).values());
	}

	public static Map<String, String> getGroupMapping(adConfigurationData data) {
		final String LOG_FUNCTION = "groupMapping";
		Map<String, String> groupNames = new HashMap<String, String>();
		Map<String, Map<String, List<String>>> groupMap = getGroupMap(data);

		final Set<String> ignoredSubgroups = adManager.getInstance().ignoredSubgroupGet();
		for (java.util.Map.Entry<String, Map<String, List<String>>> entry : groupMap.entrySet()) {
			Map<String, List<String>> entryValue = entry.getValue();

			List<String> memberOfList = entryValue.get("memberOf");
			if (logging.getInstance().pmedReady()) {
				logging.getInstance().pmed(LOG_TAG, LOG_FUNCTION, "Found Entry -> " + entryValue.get("name").toString());
			}

			String entryName = entryValue.get("name").get(0);
			if (memberOfList == null) {
				groupNames.put(entryName, entryName);
				continue;
			}

			String memberOf = memberOfList.get(0);
			// See if we match against some particular memberof in the list.
			if (memberOfList.size() > 1 && data.subgroupFilterGet() != null) {
				// use the first member in the list that contains the subgroup filter
				boolean foundMatch = false;
				for (String check : memberOfList)
					if (check.contains(data.subgroupFilterGet())) {
						if (!foundMatch) {
							memberOf = check;
							foundMatch = true;
						} else if (logging.getInstance().pminReady()) {
							logging.getInstance().pmin(LOG_TAG, LOG_FUNCTION, "WARNING: (" + entryName + ") with memberOf (" + memberOf + ") has multiple memberOfs that match (" + data.subgroupFilterGet() + ") -> (" + check + ")");
						}
					}
			}

			StringBuffer entryBuffer = new StringBuffer();
			if (logging.getInstance().pmedReady()) {
				logging.getInstance().pmed(LOG_TAG, LOG_FUNCTION, "Entry -> \"" + entryValue.get("name").toString() + "\" is a member of " + memberOf + ".");
			}

			// Add the CN elements to the list of attributes.
			List<String> attributeList = new ArrayList<String>();

			String attributes[] = memberOf.replace("\\,", "").split(",");
			for (int i = 0; i < attributes.length; i++) {
				String name = StringUtil.getToken(attributes[i], "=", 1);
				if (null != name) {
					if (name.equalsIgnoreCase("cn")) { // We're only interested in the cn's
						String value = StringUtil.getToken(attributes[i], "=", 2);
						// Add the value to the list of values with the exception of
						// ignored items.
						if (null != value && !ignoredSubgroups.contains(value))
							attributeList.add(value);
					}
				}
			}

			// big endian notation.. reverse
			Collections.reverse(attributeList);

			// Now put the subgroup together
			for (String value : attributeList) {
				entryBuffer.append(value);
				entryBuffer.append("\\");
			}

			// Finally, add the actual entry name as the last portion of the group name
			entryBuffer.append(entryName);
			groupNames.put(entryName, entryBuffer.toString());
		}

		return groupNames;
	}

	public static List<String> getDepartments( adConfigurationData data) {
		final String LOG_FUNCTION = "departmentList";
		final String singleKey = "department";
		final String list[] = new String[] {singleKey};
		AttributeCollector importSink = new AttributeCollector(singleKey);
		final String filter = adManager.getInstance().filterGet();
		int count = search(data, SearchControls.SUBTREE_SCOPE, list, "Root".equals(data.namingContextGet()) ? "" : data.namingContextGet(), filter, importSink);
		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(LOG_TAG, LOG_FUNCTION, "Search found (" + count + ") entries.");
		}
		return importSink.getValues();
	}

	public static List<String> getCompanies( adConfigurationData data) {
		final String LOG_FUNCTION = "companyList";
		final String singleKey = "company";
		final String list[] = new String[] {singleKey};
		AttributeCollector importSink = new AttributeCollector(singleKey);
		final String filter = adManager.getInstance().filterGet();
		int count = search(data, SearchControls.SUBTREE_SCOPE, list, "Root".equals(data.namingContextGet()) ? "" : data.namingContextGet(), filter, importSink);
		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(LOG_TAG, LOG_FUNCTION, "Search found (" + count + ") entries.");
		}
		return importSink.getValues();
	}

	/**
	 * Test the connection to a directory.
	 * @return 0 - not connected, 1 - connected but failed to bind, 3 - connected and bound.
	 */
	public static int testConnection( adConfigurationData data) {
		int res = 0;
		final String host = data.serverNameGet();
		final String port = data.portGet()+"";
		String authenticationType = data.authenticationMethodGet();
		if (null == authenticationType) {
			data.authenticationMethodSet("DIGEST-MD5");
			authenticationType = data.authenticationMethodGet();
		}
		final String username = data.loginGet();
		final String password = data.passwordGet();
		final String timeoutValue = adManager.getInstance().timeoutGet();

		if (null != host && null != port && null != username && null != password && null != timeoutValue) {
			Hashtable<String, String> env = new Hashtable<String, String>();

			env.put(InitialDirContext.INITIAL_CONTEXT_FACTORY,
			"com.sun.jndi.ldap.LdapCtxFactory");
			env.put(InitialDirContext.PROVIDER_URL, "ldap://" + host + ":" + port);
			env.put("com.sun.jndi.ldap.connect.timeout", timeoutValue);
			env.put(InitialDirContext.REFERRAL, "follow");

			// Set up the security for the initial call
			env.put(InitialDirContext.SECURITY_AUTHENTICATION, authenticationType);
			env.put(InitialDirContext.SECURITY_CREDENTIALS, password);
			env.put("java.naming.batchsize", "0");

			if (!authenticationType.equals("DIGEST-MD5")) {
				env.put(InitialDirContext.SECURITY_PRINCIPAL, username);
			} else {
				/**
				 * For DIGEST-MD5, the username is in the form <domainname>\<user>.
				 * What we need to send is the <user> so we must parse out the
				 * domain name and user name. If the string does not have a '\'
				 * in it, no principal is set.
				 */
				String fillerName = null;

				int index = username.indexOf("\\");
				if (index != -1 && index < username.length() - 1) // '\' in string
					env.put(InitialDirContext.SECURITY_PRINCIPAL, username.substring(index + 1));
			}

			try {
				closeContext(new InitialDirContext(env));
				res = 3;
			} catch (NamingException ne) {

				// The first attempt failed, try simple authentication with the full username
				env.remove(InitialDirContext.SECURITY_AUTHENTICATION);
				env.put(InitialDirContext.SECURITY_AUTHENTICATION, "simple");
				env.remove(InitialDirContext.SECURITY_PRINCIPAL);
				env.put(InitialDirContext.SECURITY_PRINCIPAL, username);

				// Try again to log on
				try {
					closeContext(new InitialDirContext(env));
					data.authenticationMethodSet("simple");
					res = 3;
				} catch (AuthenticationException ae) {
					// Could not authenticate for some reason.
					if (logging.getInstance().perrReady()) {
						logging.getInstance().perrStackTrace(
								LOG_TAG,
								"testConnection",
								ae);
					}
					res = 1;
				} catch (NamingException nex) {
					if (logging.getInstance().perrReady()) {
						logging.getInstance().perrStackTrace(
								LOG_TAG,
								"testConnection",
								nex);
					}
				}
			}
		}
		return res;
	}

	public static HashMap<String, Boolean> lookupAllConfigurations(Collection<adConfigurationData> configurations, cfsCfgMaster current, ImportOptions options) throws Exception {
		final String LOG_FUNCTION = "gaiLookup";
		HashMap<String, Boolean> result = new HashMap<String, Boolean>();

		if (configurations.size() > 0) {
			final String accountName = adManager.getInstance().accountGet();
			final String fullName = adManager.getInstance().fullnameGet();

			if (null != accountName && null != fullName) {

				// Create the Import Operation which will be use for all the neccessary callbacks
				AdImportOperation aio = new AdImportOperation(current, options);

				try {
					if (logging.getInstance().pmedReady()) {
						logging.getInstance().pmed(LOG_TAG, LOG_FUNCTION, "Systems ok, ready for configurations");
					}
					for (adConfigurationData filter : configurations) {
						String name = null;
						if (filter.namingContextGet().equals("Root")) {
							// We need to query the basedn
							name = "";
						}
						else
							name = filter.namingContextGet();

						String mode = adManager.getInstance().filterGet();

						if (logging.getInstance().pmedReady()) {
							logging.getInstance().pmed(LOG_TAG, LOG_FUNCTION, "Getting mapping (" + filter.serverNameGet() + ")->(" + name + "," + mode + ")");
						}

						// Get the mapping between group ids and the names of the groups
						Map<String, String> groupIdMap =  filter.needGroupMapping() ? getGroupIdMap(filter) : new HashMap<String, String>();

						if (logging.getInstance().pmedReady()) {
							logging.getInstance().pmed(LOG_TAG, LOG_FUNCTION, "Getting groupIdMap...Done! (" + groupIdMap.size() + ")");
						}

						// Get the mapping between the subgroups in this configuration and their actual names
						Map<String, String> subgroupMap = filter.needGroupMapping() ? getGroupMapping(filter) : new HashMap<String, String>();

						if (logging.getInstance().pmedReady()) {
							logging.getInstance().pmed(LOG_TAG, LOG_FUNCTION, "Sub Group Mapping...Done! (" + subgroupMap.size() + ")");
						}

						// Set up the correct comparator for the AIO
						aio.configureComparator(filter, groupIdMap, subgroupMap);

						int count = search(filter,
								SearchControls.SUBTREE_SCOPE,
								new String[] {
								adManager.getInstance().accountGet(),
								adManager.getInstance().fullnameGet(),
								"memberOf",
								"primaryGroupID",
								"department",
								"company",
								"name",
								adManager.getInstance().emailGet()
								},
								name,
								mode,
								aio);
						// record whether this configuration found any entries
						result.put(filter.serverNameGet(), count > 0);

						if (logging.getInstance().pmedReady()) {
							logging.getInstance().pmed(LOG_TAG, LOG_FUNCTION, "Getting mapping (" + filter.serverNameGet() + ")->(" + name + "," + mode + ")...Done! (" + aio.getImportedCount() + " users)");
						}
					}
				} catch (Exception e) {
					if (logging.getInstance().pminReady())
						logging.getInstance().pmin(
								LOG_TAG,
								LOG_FUNCTION,
								"Exception (" + e + ")");
					if (logging.getInstance().perrReady())
						logging.getInstance().perrStackTrace(
								LOG_TAG,
								LOG_FUNCTION,
								e);
					throw e;
				}

			} else {
				if (logging.getInstance().pminReady())
					logging.getInstance().pmin(
							LOG_TAG,
							LOG_FUNCTION,
							"accountAttributeName (" + (null != accountName ? accountName :  "null") + ")"
							+", fullnameAttributeName (" + (null != fullName ? fullName :  "null") + ")");
			}
		} else {
			if (logging.getInstance().pminReady())
				logging.getInstance().pmin(LOG_TAG, LOG_FUNCTION, "NO Active Directory Configuration Datas (" + configurations.size() + ")");
		}

		return result;
	}
	
	public static String resolveNetBiosName(LdapContext context, String name) {
		String netbName = convertToNetBios(context, name);
		// fall back to the value of the first component of the distinguished name
		if (netbName == null) {
			netbName = name.split(",")[0].split("=")[1];
		}
		return netbName;
	}
	
	public static String lookupGroupName(String distName) {
		return groupNameCache.get(distName);
	}

	private static void closeContext(DirContext ctx) {
		try {
			ctx.close();
		} catch (NamingException e) {
			if (logging.getInstance().perrReady())
				logging.getInstance().perrStackTrace(LOG_TAG, "close", e);
		}
	}
	
	public static String convertToNetBios(LdapContext ctx, String distName) {
		String netbName = null;
		try{
			int a = 1;
			int b = 2;
			// the LDAP command
			String cmd = "cn=Partitions,cn=Configuration,"+distName;
			String netbString = "(&(objectClass=crossRef)(systemFlags:1.2.840.113556.1.4.803:="+Integer.toString(a+b)+"))";
			SearchControls controls = new SearchControls();
			controls.setSearchScope(SearchControls.ONELEVEL_SCOPE); 
			// executes command and retrieves the results
			NamingEnumeration results=ctx.search(cmd, netbString, controls);
	
			while (results.hasMore()) {
				SearchResult aEntry = (SearchResult) results.next();
				Attributes attrs = aEntry.getAttributes();
				Attribute ncName = attrs.get("nCName");
				if (ncName != null && new LdapName(distName).equals(new LdapName(ncName.get(0).toString())))
					netbName = attrs.get("NetBIOSName").get(0).toString();
				System.out.println(netbName);
			}
	
		}
		catch (Exception e) {
			e.printStackTrace();
			if (logging.getInstance().perrReady())
				logging.getInstance().perr(LOG_TAG, "convertToNetBios", "ERROR: Converting netbios name."+e);
			if (logging.getInstance().perrReady())
				logging.getInstance().perrStackTrace(LOG_TAG, "convertToNetBios", e);
		}
		return netbName;
	}
	

}
