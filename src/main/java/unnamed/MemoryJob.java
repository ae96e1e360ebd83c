/*
 * Non-persistent system job on the memory queue that restarts the given service through
 * utilShutdown at each interval.
 */
package unnamed;

import wc.utils.utilShutdown;

public class MemoryJob extends JobRunData
{
    private static final String moduleName = "jobQueueDataMemory";

    private RestartableService service = null;

    
    public MemoryJob(RestartableService service)
    {
        super(JobSettings.getMemoryQueueName(), 0);

        this.service = service;
        
        setPersistent(false);
        
        setSystemJob(true);

        setIntervalMillis(JobSettings.getMemoryInterval()); 
    }


    @Override
    public boolean performJob()
    {
        utilShutdown.restartService(service);
        
        // Holds the job for 30 seconds after the restart before it reports success.
        ThreadUtil.sleep(30000L);

        return true;
    }
}
