package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import wc.browser.accounts.browserChartDetailsData;
import wc.browser.accounts.browserReportDetailsData;
import wc.browser.accounts.browserUserAccountData;
import wc.utils.ad.adManager;
import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;

/** Manages the user accounts. */
public final class AccountManager
{
    private static final String moduleName = "browserUserAccountManager";

    /** The user accounts manager singleton instance. */
    private static volatile AccountManager instance = null;

    /** A map of Accounts. */
    private final Map<String, browserUserAccountData> accounts;


    /**
     * Returns a User Account Manager instance.
     *
     *@return    A reference to a single User Account Manager object
     */
    public static AccountManager getInstance()
    {
        if (instance == null)
        {
            synchronized (AccountManager.class)
            {
                if (instance == null)
                {
                    instance = new AccountManager();
                    instance.load();
                }
            }
        }

        return instance;
    }


    /** Loads <db>/accessAccounts.xml, else the legacy accessAccounts.cfg, and adds the missing default accounts. */
    private void load()
    {
        String xmlFile = utilProductPaths.createDbPath(getAccountsFileName());

        if (FileUtil.exists(xmlFile))
        {
            loadFromXml(xmlFile);
        }
        else if (FileUtil.exists(utilProductPaths.createDbPath("accessAccounts.cfg")))
        {
            loadOldFormat(utilProductPaths.createDbPath("accessAccounts.cfg"));
        }

        createDefaultAccounts();
    }


    /**  Constructor */
    private AccountManager()
    {
        accounts = Collections.synchronizedMap(new HashMap<String, browserUserAccountData>());
    }


    /**
     * Adds a new user account.
     * 
     * @param account The user account.
     */
    public void addAccount(browserUserAccountData account)
    {
        accounts.put(account.usernameGet(), account);

        if (logging.getInstance().pminReady())
        {
            logging.getInstance().pmin(moduleName,
                                       "addUserAccount1",
                                       "adding username(" + account.usernameGet() + ")");
        }

        saveAccounts();
    }


    /**
     * Creates and add a new user account.
     * 
     * @param accountType The account type.
     * @param username The username.
     * @param accountDomain The account domain.
     * @param password The user password.
     * @param fullname The user's full name.
     * @param emailAddress The user's e-mail address.
     * @param certificatesDir The certificates directory.
     * @param userRetries The number of user retries.
     * @param accountTimeout The account timeout.
     * @param reportPrefs A settings object.
     * @param chartPrefs A settings object.
     */
    public void addAccount(int accountType,
                           String username,
                           String accountDomain,
                           String password,
                           String fullname,
                           String emailAddress,
                           String certificatesDir,
                           int userRetries,
                           int accountTimeout,
                           browserReportDetailsData reportPrefs,
                           browserChartDetailsData chartPrefs)
    {
        browserUserAccountData account;
        account = new browserUserAccountData(accountType, accountDomain, username,
                                             CipherUtil.getDefaultInstance().encrypt(password.getBytes()),
                                             fullname,
                                             emailAddress,
                                             certificatesDir,
                                             userRetries,
                                             accountTimeout,
                                             reportPrefs,
                                             chartPrefs);

        accounts.put(username, account);

        if (logging.getInstance().pminReady())
        {
            logging.getInstance().pmin(moduleName,
                                       "addUserAccount3",
                                       "adding username(" + username + ")");
        }

        saveAccounts();
    }


    /**
     * Creates and add a new user account with default settings.
     * 
     * @param accountType The account type.
     * @param username The username.
     * @param password The user password.
     * @param reportPrefs A settings object.
     * @param chartPrefs A settings object.
     */
    public void addAccountWithDefaults(int accountType,
                                       String username,
                                       String password,
                                       browserReportDetailsData reportPrefs,
                                       browserChartDetailsData chartPrefs)
    {
        addAccount(accountType,
                   username,
                   "NO AD",
                   password,
                   "Full Name",
                   EmailSender.defaultEmail,
                   "unknown",
                   -1,
                   -1,
                   reportPrefs,
                   chartPrefs);
    }


    /** Generates default accounts if they do not already exist. */
    public void createDefaultAccounts()
    {
        // If an account doesn't currently exist, create it.
        if (accounts.get("admin") == null)
        {
            addAccount(0,
                       "admin",
                       "NO AD",
                       "password",
                       "Administrator", EmailSender.defaultEmail,
                       "C:\\TEMP",
                       -1,
                       -1,
                       new browserReportDetailsData(),
                       new browserChartDetailsData());

            browserUserAccountData adminAccount = getAccount("admin");
            adminAccount.allowedGaiGet().groupAdd("1");
            adminAccount.reportDetailsGet().reportTypeSet(ReportConstants.getDefaultReportType());
        }

        if (accounts.get("report_viewer") == null)
        {
            addAccount(1,
                       "report_viewer",
                       "NO AD",
                       "password",
                       "Report Viewer",
                       EmailSender.defaultEmail,
                       "C:\\TEMP",
                       -1,
                       -1,
                       new browserReportDetailsData(),
                       new browserChartDetailsData());
        }
    }


    /**
     * Gets a user account from the given username.
     * 
     * @param username The username.
     * 
     * @return  The user account with the given username. 
     */
    public browserUserAccountData getAccount(String username)
    {
        return accounts.get(username);
    }


    /**
     * Removes an account.
     * 
     * @param username The username.
     */
    public void removeAccount(String username)
    {
        accounts.remove(username);
        saveAccounts();
    }


    /**  Whether there are any accounts. */
    public boolean isEmpty()
    {
        return accounts.isEmpty();
    }


    public Iterator<Map.Entry<String, browserUserAccountData>> getAccountIterator()
    {
        return new ArrayList<Map.Entry<String, browserUserAccountData>>(accounts.entrySet()).iterator();
    }


    public Collection<browserUserAccountData> getAccounts()
    {
    	return accounts.values();
    }


    /**
     * Verifies the login info. 
     * 
     * @param username
     * @param password
     * 
     * @return The user account object with the login data.
     */
    public browserUserAccountData authenticate2(String username, String password)
    {
        browserUserAccountData result = null;

        browserUserAccountData account = accounts.get(username);
        boolean authenticated = false;

        if ((account != null) && (account.passwordGet() == null))
        {
            authenticated = adManager.getInstance().authenticate(username, password);
        }
        else if ((account != null) && password.equals(new String(CipherUtil.getDefaultInstance().decrypt(account.passwordGet()))))
        {
            authenticated = true;
        }

        if (authenticated)
        {
            result = account;
        }

        return result;
    }


    /**
     * Load access accounts from file.
     */
    public void loadFromXml(String accessAccountsFile)
    {
        // parse each access account object, creating
        //  the hash mapping
        AccountsXmlReader reader;
        reader = new AccountsXmlReader(accessAccountsFile);
        reader.parse2();

        if (!accounts.isEmpty())
        {
            for (Iterator i = getUsernames(); i.hasNext();)
            {
                String username = (String) i.next();
                removeAccount(username);
            }

            // reset defaults
            getInstance().createDefaultAccounts();
        }

        for (Iterator iter = reader.getAccounts().iterator(); iter.hasNext();)
        {
            browserUserAccountData account = (browserUserAccountData) iter.next();
            accounts.put(account.usernameGet(), account);

            if (logging.getInstance().pmedReady())
            {
                logging.getInstance().pmed(moduleName,
                                           "load",
                                           "loading username(" + account.usernameGet() + ")");
            }
        }

        if (logging.getInstance().pminReady())
        {
            logging.getInstance().pmin(moduleName,
                                       "load",
                                       getProfile() + ")");
        }
    }


    public void loadOldFormat(String fileName)
    {
        // parse each access account object, creating
        //  the hash mapping
        AccessAccountsReader.loadAccessAccounts(fileName);

        if (logging.getInstance().pminReady())
        {
            logging.getInstance().pmin(moduleName,
                                       "loadOldFormat",
                                       "OLD.." + getProfile() + ")");
        }
    }


    /** Save the accounts configuration to the file system. */
    public void saveAccounts()
    {
        AccountsWriteJob job = new AccountsWriteJob();

        jobQueue.getInstance().enqueue(job, true);
    }


    /**  Gets the number of accounts. */
    public int getAccountCount()
    {
        return accounts.size();
    }


    /** Creates the default accounts if they do not already exist. */
    public void resetDefaults()
    {
        createDefaultAccounts();
    }


    public browserUserAccountData getAccountByFullname(String name)
    {
        browserUserAccountData result = null;
        browserUserAccountData temp = null;

        synchronized (accounts)
        {
            for (Iterator i = accounts.values().iterator(); i.hasNext();)
            {
                temp = (browserUserAccountData) i.next();

                if (temp.fullnameGet().equalsIgnoreCase(name))
                {
                    result = temp;
                    break;
                }
            }
        }

        return result;
    }


    /**
     * Gets a list of all usernames.
     * 
     * @return A list of all usernames.
     */
    public Iterator<String> getUsernames()
    {
        ArrayList<String> result = new ArrayList<String>();

        if (this.isEmpty())
        {
            if (logging.getInstance().pminReady())
            {
                logging.getInstance().pmin(moduleName,
                                           "getAllUsernames",
                                           "WARNING: there are no usernames defined for access accounts.");
            }
        }
        else
        {
            synchronized (accounts)
            {
                for (browserUserAccountData account : accounts.values())
                {
                    result.add(account.usernameGet());
                }
            }
        }

        return result.iterator();
    }


    /**
     * Gets a list of all admin usernames.
     * 
     * @return A list of all admin usernames.
     */
    public ArrayList<String> getAdminUsernames()
    {
        ArrayList<String> result = new ArrayList<String>();

        if (this.isEmpty())
        {
            if (logging.getInstance().pminReady())
            {
                logging.getInstance().pmin(moduleName,
                                           "getAdminUsernames",
                                           "WARNING: there are no usernames defined for access accounts.");
            }
        }
        else
        {
            synchronized (accounts)
            {
                for (browserUserAccountData account : accounts.values())
                {
                    if (account.isAdmin())
                    {
                        result.add(account.usernameGet());
                    }
                }
            }
        }

        return result;
    }


    /**
     * Gets a list of all operator usernames.
     * 
     * @return A list of all operator usernames.
     */
    public Iterator<String> getOperatorUsernames()
    {
        ArrayList<String> result = new ArrayList<String>();

        if (this.isEmpty())
        {
            if (logging.getInstance().pminReady())
            {
                logging.getInstance().pmin(moduleName,
                                           "getOperUsernames",
                                           "WARNING: there are no usernames defined for access accounts.");
            }
        }
        else
        {
            synchronized (accounts)
            {
                for (browserUserAccountData account : accounts.values())
                {
                    if (account.isOperator())
                    {
                        result.add(account.usernameGet());
                    }
                }
            }
        }

        return result.iterator();
    }


    /**
     *  Gets the debug string attribute of the AccountManager object.
     *
     *@return    The debug string value.
     */
    public String toString()
    {
        String methodName = "toString";
        StringBuffer results = new StringBuffer("\n");

        results.append(" Account Start ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~\n");

        synchronized (accounts)
        {
            for (Iterator iter = accounts.values().iterator(); iter.hasNext();)
            {
                results.append((browserUserAccountData) iter.next());
            }
        }

        results.append("\n Account Stop ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~\n");

        return results.toString();
    }


    /**
     *  Gets the Profile to facilitate resource consumption tracking
     *
     *@return    The debug string value.
     */
    public StringBuffer getProfile()
    {
        browserUserAccountData account;
        StringBuffer results = new StringBuffer();

        results.append("access accounts(").append(getAccountCount()).append(")").append("\n");

        synchronized (accounts)
        {
            for (Iterator iter = accounts.values().iterator(); iter.hasNext();)
            {
                account = (browserUserAccountData) iter.next();
                results.append(account.toProfiler());
            }
        }

        return results;
    }


    public static String getAccountsFileName()
    {
        return "accessAccounts.xml";
    }
}
