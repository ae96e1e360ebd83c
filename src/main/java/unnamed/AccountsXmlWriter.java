/*
 * Writes every account held by AccountManager to the accounts XML file in the db directory, as
 * each account's toXml output inside a top element. Output goes first to a .tmp file, which is
 * moved over the real file only after it closes without a print error, so a failed write leaves
 * the previous file in place. AccountsWriteJob runs this from the job queue, and failures are
 * logged rather than thrown.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;
import java.util.Map;

import wc.browser.accounts.browserUserAccountData;
import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;
import wc.utils.utilProductPaths;

public final class AccountsXmlWriter
{
    private final static String writerName        = "browserUserAccountXmlWriter";
    private final static String accountsFilePath  = utilProductPaths.createDbPath(AccountManager.getAccountsFileName());

    public static void writeAccountsXml()
    {
        String methodName = "method";
        
        JobRunData jobData = jobQueue.getInstance().getCurrentRunningData();
        
        // Progress is reported only to a running job from the write queue; any other current job
        // is ignored.
        if ((jobData != null) && !jobData.getQueueName().equals(JobSettings.getWriteQueueName()))
        {
            jobData = null;
        }
        
        PrintWriter writer = null;
        try
        {
            File newFile = new File(accountsFilePath);
            File tempFile = new File(accountsFilePath + ".tmp");

            FileOutputStream fstream = new FileOutputStream(tempFile);
            writer = new PrintWriter(fstream, true);
            writer.println("<top>");

            // The count is read once, while getAccountIterator walks a copy of the entries, so
            // accounts added meanwhile do not disturb the loop.
            int numAccounts = AccountManager.getInstance().getAccountCount();

            if (logging.getInstance().pminReady())
            {
                logging.getInstance().pmin(writerName,
                                           methodName,
                                           "writing a total of (" + numAccounts + ") access accounts");
            }

            int i = 1;

            for (Iterator<Map.Entry<String, browserUserAccountData>> iter = AccountManager.getInstance().getAccountIterator(); iter.hasNext();)
            {
                Map.Entry<String, browserUserAccountData> next = iter.next();
                browserUserAccountData account = next.getValue();
                writer.println(account.toXml());
                
                if (numAccounts > 0)
                {
                    if (jobData != null)
                    {
                        // Integer percentage: with 3 accounts the steps are 33, 66 and 100, and
                        // the numAccounts > 0 check guards the division.
                        jobData.setProgress(i++ * 100 / numAccounts);
                    }
                    else if (jobData != null)
                    {
                        jobData.setProgress(100);
                    }
                }
            }

            writer.println("</top>");

            writer.close();
            fstream.close();

            // PrintWriter hides IO errors, so its error flag is checked here and turned into an
            // exception before the move.
            if (writer.checkError())
            {
                throw new IOException("Error writing file(" + tempFile.getPath() + ")");
            }

            // Replaces the existing accounts file with the finished temporary one.
            Files.move(tempFile.toPath(), newFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        catch (Exception e)
        {
            if (logging.getInstance().perrReady())
            {
                logging.getInstance().perr(writerName,
                                           methodName,
                                           "Unable to Write to file(" + AccountManager.getAccountsFileName() + ")");
            }

            if (logging.getInstance().perrReady())
            {
                logging.getInstance().perrStackTrace(writerName,
                                                     methodName,
                                                     e);
            }
        }
        finally
        {
            // Closes the writer when an exception came before the close above.
            if (writer != null)
            {
                writer.close();
            }
        }
    }
}
