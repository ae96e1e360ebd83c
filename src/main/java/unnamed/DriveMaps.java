package unnamed;

import java.util.StringTokenizer;

import wc.utils.logging.logging;

/**
 * Resolves Windows mapped drive letters from the output of 'net use'.
 */
public class DriveMaps
{
    /** Logging descriptor. */
    private static final String LOG_TAG = "utilDriveMaps";


    /**
     * Helper function that removes any mapped path chars from path
     *
     * @return  String - path with no mapped drives
     * @param   String - Path to obtain mapped path from
     */
    public static String getTruePath(String loadPath)
    {
        /*
         * Store result
         */
        String result = null;

        /*
         * Run it 
         */
        try
        {
            /*
             * If a UNC path return
             */
            if(loadPath.substring(0, 2).equals("\\\\")) 
            {
                // Two leading backslashes mark a UNC path, which already names the machine. A null
                // path, or one shorter than two characters, throws here and ends in the catch, so
                // null is returned.
                return(loadPath);
            }


            /*
             * Windows specific: figure out the actual machine name/path based on
             * the mapped drive point.
             */
            if(OsUtils.isWindows())
            {
                /*
                 * Execute 'net use' to find out drive mappings
                 */
                CommandRunner cmd = new CommandRunner();
                cmd.run("net use");

                /*
                 * Figure out mapped drive path.
                 * File path is returned as:
                 *
                 *   "machine\drivemap_dest". Both of which may contain spaces so
                 *   we must tokenize using ":".
                 *
                 *   If we come across a mapping in the form of
                 *   "driveletter: fullpath" then we know we want to
                 *   modify the file path
                 */
                String file[]                 = loadPath.split(":");
                // Example: loadPath Z:\logs\a.txt gives file = [Z, \logs\a.txt]. A line with the
                // token Z: followed by \\srv\share yields \\srv\share\logs\a.txt.
                StringTokenizer linetokenizer = new StringTokenizer(cmd.getOutput(), "\n"); 
                while (linetokenizer.hasMoreTokens()) 
                {
                    String line = (String) linetokenizer.nextToken();
                    if (line.contains(":")) 
                    {
                        StringTokenizer parttokenizer = new StringTokenizer(line, " ");
                        while (parttokenizer.hasMoreTokens()) 
                        {
                            String part = (String) parttokenizer.nextToken();
                            if(part.contains(":")) 
                            {
                                // Only the first character of the token is compared with the drive
                                // letter, ignoring case.
                                if(part.substring(0, 1).equalsIgnoreCase(file[0])) 
                                {
                                    // The token after the drive is taken as the remote path. If
                                    // none follows, nextToken throws and null is returned. A
                                    // missing backslash is inserted: Z:logs becomes
                                    // \\srv\share\logs, and Z: alone gives just the share.
                                    String actual = parttokenizer.nextToken() + (file.length == 1 ? "" : (file[1].substring(0, 1).equals("\\") ? file[1] : "\\" + file[1]));

                                    /*
                                     * Record time minder (INFO)
                                     */
                                    if(logging.getInstance().pmedReady()) 
                                        logging.getInstance().pmed(LOG_TAG,  "getTruePath", "Mapped path conversion: \'" + loadPath + "\' > \'" + actual + "\'");

                                    /*
                                     * Finally, set our result
                                     */
                                    result = actual;
                                }
                            }
                        }
                    }
                }

                /*
                 * An unmapped path starting with a drive letter is returned as given
                 */
                if(result == null && loadPath.charAt(1) == ':') 
                {
                    result = loadPath;
                }
            }
            else
            {
                // Outside Windows the path is returned unchanged.
                result = loadPath;
            }
        }
        catch(Throwable th)
        {
            /*
             * Throwable Error (ERROR)
             */
            if(logging.getInstance().perrReady()) 
                logging.getInstance().perr(LOG_TAG, "getTruePath", "ERROR: while obtaining drive information.(" + th + ")");

            /*
             * Stack Trace (ERROR)
             */
            if(logging.getInstance().perrReady()) 
                logging.getInstance().perrStackTrace(LOG_TAG, "getTruePath", th);
        }

        // Null after an error, or on Windows for a path that is neither UNC nor has ':' as its
        // second character.
        return(result);
    } // End of getTruePath() method


    /** 
     * Returns True if loadPath is Local drive, that is not a mapped drive
     *
     * @return  boolean - true if local drive
     * @param   String - Path to obtain mapped path from
     */
    public static boolean isLocalPath(String loadPath)
    {
        /*
         * Store result
         */
        boolean result = false;

        /*
         * Run it 
         */
        if(OsUtils.isWindows())
        {
            /*
             * Ensure we are working with true path
             */
            String currentPath = DriveMaps.getTruePath(loadPath); 

            /*
             * Record time minder (INFO)
             */
            if(logging.getInstance().pmedReady()) 
                logging.getInstance().pmed(LOG_TAG,  "isLocalPath", "Path check: \'" + loadPath + "\'");

            /*
             * If we have a result
             */
            if(currentPath != null)
            {
                // Anything except a UNC path counts as local. The result is always false off
                // Windows, or when getTruePath returned null.
                if(!currentPath.substring(0, 2).equals("\\\\")) 
                {
                    result = true;
                }
            }
        }


        return(result);
    } // End of isLocalPath() method

} // End of DriveMaps class


// End of DriveMaps.java
