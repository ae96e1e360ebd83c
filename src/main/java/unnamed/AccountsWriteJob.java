package unnamed;

/**
 * A job that writes the user accounts to disk.
 */
public final class AccountsWriteJob extends JobRunData
{
    /** The job name. */
    private final String jobName = "jobQueueDataBrowserUserAccountXmlWrite";


    /**
     * Constructor.
     */
    public AccountsWriteJob()
    {
        super(JobSettings.getWriteQueueName(), 0);

        setIntervalMillis(JobSettings.getWriteInterval());
    }


    /**
     * Perform the job.
     */
    @Override
    public boolean performJob()
    {
        AccountsXmlWriter.writeAccountsXml();
        
        setSuccessful(true);
        setMessage("Successfully saved Access Accounts data to disk");

        return true;
    }
}
