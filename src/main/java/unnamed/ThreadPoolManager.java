package unnamed;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import wc.utils.logging.logging;

/**
 * Manages the thread pool used to handle incoming connections.
 * <P>
 */
public class ThreadPoolManager
{
    /** Name of the module, used for logging purposes. */
    private static final String moduleName = "proxyThreadPool";
	/** Default thread pool size. */
	private static final int DEFAULT_POOL_SIZE = 400; 
	/** Used to manage the threads of the system. */
	private ThreadPoolExecutor pool;	
	
	/**
	 * Changes the parameters of the pool for the threads to be able to create.
	 * @param ps size of the pool.
	 * <P>
	 * @return   reference the the threadpool being used.
	 */
	public final ThreadPoolExecutor setPoolSize(int ps)
	{
		// Sizes outside 1..2999 fall back to DEFAULT_POOL_SIZE (400).
		int poolSize = (ps > 0 && ps < 3000 ? ps : DEFAULT_POOL_SIZE);
		
		// Core is half the max, e.g. 400 gives 200 core and 400 max, and 1 gives 0 core.
		// SynchronousQueue holds no tasks, so work beyond max threads is rejected. Idle threads
		// above core end after 120 seconds.
		if(pool == null) {
			/* Create a new thread pool. Keepalive set at 2 minutes. */
			pool = new ThreadPoolExecutor(
									(int)(0.5 * poolSize), 
									poolSize, 
									120, 
									TimeUnit.SECONDS, 
									new SynchronousQueue<Runnable>(),
									new ThreadPoolFactory());
			if(logging.getInstance().pproxyReady()) logging.getInstance().pproxy("-", moduleName, "setPoolSize", "Threadpool created w/ max size(" + pool.getMaximumPoolSize() + ")!");
		} 
		else {
			/* Re-adjust the size of the pool. */
			if(poolSize > pool.getMaximumPoolSize()) pool.setMaximumPoolSize(poolSize);
			pool.setCorePoolSize((int)(0.5 * poolSize));
			// Keeps the same half-core ratio used when the pool was created.
			pool.setMaximumPoolSize(poolSize);
			if(logging.getInstance().pproxyReady()) logging.getInstance().pproxy("-", moduleName, "setPoolSize", "Threadpool adjusted to new max size(" + pool.getMaximumPoolSize() + ")!");
		}
		
		return pool;
	} // end setPoolSize

    /**
     * Retrieves a reference to the threadpool being managed by this object.
     * <P>
     * @return   reference the the threadpool being used.
     */
	public final ThreadPoolExecutor getPool() 
	{
		// Null until setPoolSize() has been called once.
		return pool;
	} // end getPool
}
