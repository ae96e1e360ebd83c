package wc.utils;

import unnamed.RestartableService;
import wc.utils.logging.loggingEvent;

/**
 * The server's shutdown hook, which logs the stop, and the restart of a service.
 */
public class utilShutdown extends Thread {

	@Override
	public void run() {
		loggingEvent.system("Stopped");
	}

	/** Restarts the service and logs it; nothing happens without a service. */
	public static void restartService(RestartableService service) {
		if (service != null) {
			loggingEvent.system("Restarting service");
			service.restart();
			loggingEvent.system("Service restarted");
		}
	}
}
