package unnamed;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public final class LoginAbuseData
{
    private static final String moduleName    = "browserLoginAbuseData";

    /** The unauthorized attempts map. */
    private TreeMap attempts             = new TreeMap();

    /** The total number of recorded attempts. */
    private int attemptCount             = 0;


    /**
     *     Record a new login attempt.
     * 
     * @param loginName
     */
    public void recordAttempt(String loginName, String password)
    {
        Integer count = (Integer) attempts.get(loginName);
        attempts.put(loginName, new Integer(count == null ? 1 : count.intValue() + 1));
        attemptCount++;
    }


    /**
     *     Get the total number of login attempts.
     * 
     * @return  Login attempt count.
     */
    public int getAttemptCount()
    {
        return attemptCount;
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
                   .append(attemptCount)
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
                       .append(" ]-[ Attempts: ")
                       .append(entry.getValue())
                       .append(" ]")
                       .append("\n");
            }
        }
        else
        {
            results.append("Login Attempts: ")
                   .append(attemptCount);
        }

        return results.toString();
    }
}
