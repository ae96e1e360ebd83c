/*
 * Loads user accounts from the legacy comma-separated accounts file into AccountManager, one
 * account per data line. Lines starting with '#' or 'Format:' are skipped, and so are lines with
 * no comma. A line with nine or more fields becomes report details, a group list and an account
 * that addAccount registers under the field-0 username, and the groups are then attached to the
 * stored account. Short lines, a missing file and any exception are logged, not thrown.
 * AccountManager.loadOldFormat calls this while the manager is loading, and getInstance already
 * returns that manager because it is assigned before load runs.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.StringTokenizer;

import wc.browser.accounts.browserAllowedGaiData;
import wc.browser.accounts.browserChartDetailsData;
import wc.browser.accounts.browserReportDetailsData;
import wc.utils.logging.logging;

/**
 * Read access accounts in comma-separated format from disk [legacy]
 */
public final class AccessAccountsReader
{
    /**
     * Source name passed to the error logger for every message from this reader.
     */
    private static final String readerName = "browserUserAccountAAReader";


    /**
     * Loads the access accounts from the accounts file.
     * 
     * @param accountsFileName The accounts file name.
     */
    public static void loadAccessAccounts(String accountsFileName)
    {
        String methodName = "loadFromAccessAccounts";

        try
        {
            File accountsFile = new File(accountsFileName);

            if (accountsFile.exists())
            {
                // The finally below closes the reader whether the loop ends normally or by an
                // exception.
                BufferedReader reader = new BufferedReader(new FileReader(accountsFile));
                try
                {
                String line;

                while ((line = reader.readLine()) != null)
                {
                    // Skip old comments
                    if (line.startsWith("#") || line.startsWith("Format:"))
                    {
                        continue;
                    }

                    // Blank lines and other lines without a comma are dropped silently, with no
                    // log entry.
                    if (line.indexOf(",") > -1)
                    {
                        String[] toks = line.split(",");

                        // String.split drops trailing empty fields, so 'a,b,c,d,e,f,g,h,' yields
                        // only 8 tokens and is logged as too short; fields past index 8 are
                        // ignored.
                        if (toks.length >= 9)
                        {
                        	// New objects are made for each line so no two accounts share
                        	// settings; the chart details keep their defaults.
                        	browserReportDetailsData reportDetails = new browserReportDetailsData();
                        	browserChartDetailsData chartDetails = new browserChartDetailsData();
                            browserAllowedGaiData allowGaI = new browserAllowedGaiData();

                            // Field 1: encoded password
                            String mAccountPassword = toks[1];

                            // Field 7: Report Id Type
                            reportDetails.idTypeSet(toks[7]);
                            // Field 4: other e-mail
                            reportDetails.otherEmailSet(toks[4]);

                            // Field 8: allowed group IDs, separated by '|'
                            StringTokenizer st = new StringTokenizer(toks[8], "|");

                            // StringTokenizer skips empty tokens, so '1||3' gives groups 1 and 3,
                            // and an empty field 8 gives no groups.
                            while (st.hasMoreTokens())
                            {
                                allowGaI.addGroup(st.nextToken());
                            }

                            // Field 6: account type
                            int accountType = NumberUtil.parseIntOrDefault(0, toks[6]);

                            // addAccount encrypts the decoded password with CipherUtil and queues
                            // a write job. It stores the account keyed by username, so a later
                            // line with the same username replaces the earlier one. The domain "NO
                            // AD" and the -1 retries and timeout match addAccountWithDefaults.
                            AccountManager.getInstance().addAccount(accountType,
                                                                    // Field 0: User
                                                                    toks[0],
                                                                    "NO AD",
                                                                    LegacyPasswordCodec.decodePassword(mAccountPassword),
                                                                    // Field 2: Full Name
                                                                    toks[2],
                                                                    // Field 3: Email Address
                                                                    toks[3],
                                                                    // Field 5: certificates directory
                                                                    toks[5],
                                                                    -1,
                                                                    -1,
                                                                    reportDetails,
                                                                    chartDetails);

                            // The lookup returns the account just stored under toks[0], and its
                            // allowed groups are replaced by the ones parsed from field 8.
                            AccountManager.getInstance().getAccount(toks[0]).allowedGaiSet(allowGaI);
                        }
                        else if (logging.getInstance().perrReady())
                        {
                            logging.getInstance().perr(readerName,
                                                       methodName,
                                                       "Line Did Not Have Enough Tokens (" + line + ")");
                        }
                    }
                }

                }
                finally
                {
                    reader.close();
                }
            }
            else if (logging.getInstance().perrReady())
            {
                logging.getInstance().perr(readerName,
                                           methodName,
                                           "Could Not Find File: (" + accountsFile + ")");
            }
        }
        catch (Exception e)
        {
            // An exception stops the rest of the file; accounts added from earlier lines stay
            // registered.
            if (logging.getInstance().perrReady())
            {
                logging.getInstance().perr(readerName,
                                           methodName,
                                           "Error Reading From Access Accounts File");
            }

            if (logging.getInstance().perrReady())
            {
                logging.getInstance().perr(readerName,
                                           methodName,
                                           e.toString());
            }
        }
    }
}
