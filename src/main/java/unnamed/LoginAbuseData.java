package unnamed;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public final class LoginAbuseData
{
    private static final String moduleName    = "browserLoginAbuseData";

    /** The unauthorized attempts map. */
    private TreeMap attempts             = new TreeMap();


    /**
     *     Record a new login attempt.
     * 
     * @param loginName
     */
    public void recordAttempt(String loginName, String password)
    {
        attempts.put(loginName, password);
    }


    /**
     *     Get the total number of login attempts.
     * 
     * @return  Login attempt count.
     */
    public int getAttemptCount()
    {
        return attempts.size();
    }


    /**
     *  Gets the debug string attribute of the LoginAbuseData object.
     *
     *@return    The debug string value.
     */
    public String toString()
    {
        return formatAttempts(false);
    }

    
    /**
     * Output the results of the login attempt.
     * 
     * @param detailed Whether to list every attempt or only the count.
     * 
     * @return  The formatted login attempts.
     */
    public String formatAttempts(boolean detailed)
    {
        StringBuffer results = new StringBuffer();

        if (detailed)
        {
            results.append("\n");
            results.append("--[ Login Attempts: ")
                   .append(attempts.size())
                   .append(" ]")
                   .append("\n");

            for (Iterator iter = attempts.entrySet().iterator(); iter.hasNext();)
            {
                Map.Entry entry = (Map.Entry) iter.next();

                if (iter.hasNext())
                {
                    results.append("  +");
                }
                else
                {
                    results.append("  `");
                }

                results.append("--[ Login: ")
                       .append(entry.getKey())
                       .append(" ]-[ Password: ")
                       .append(entry.getValue())
                       .append(" ]")
                       .append("\n");
            }
        }
        else
        {
            results.append("Login Attempts: ")
                   .append(attempts.size());
        }

        return results.toString();
    }
}
