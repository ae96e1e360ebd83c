package unnamed;

import java.util.Calendar;

import wc.cf.server.cfsCfgMaster;
import wc.cf.server.cfsJobRequestData;
import wc.utils.jobqueue.jobQueue;
import wc.utils.logging.logging;
import wc.utils.timeframes.timeframesData;
import wc.utils.utilProperties;
import wc.utils.utilReportTypes;

/************************************************************************
 * ReportScheduler implements the Runnable interface so that the class  *
 * can be run in a separate thread.  This is what sets up the thread for*
 * the scheduler to keep track of when the CFS reports should to be run *
 * for the purpose of scheduled reporting.                              *
 ************************************************************************/
public class ReportScheduler implements Runnable {
	private static String schedulerThreadName = "cfsSchedulerThread";

	public cfsCfgMaster config = null;

	private static ReportWriter cfsData = null;
	private ReportRequestWorker jobRequest = null;

	public static final String NEWLINE = "\r\n";
	public static final int MINUTES_PER_HOUR = 60;
	public String statusMessage = "";

	private static long startTime = 0;
	private static long stopTime = 0;

	private static String testStartTimeText = "";
	private static String testStopTimeText = "";
	private static String customStartText = "";
	private static String customStopText = "";

	private static String startDatePart = "";
	private static String stopDatePart = "";
	private static String startTimePart = "";
	private static String stopTimePart = "";

	private int jobId = -1;
	public static ReportScheduler instance = null;
	private int lastCheckedHour = -1;

	/** Initialize a new scheduler. */
	public ReportScheduler(cfsCfgMaster cfg, ReportWriter cfsData) {
		config = cfg;
		// cfsData is static, so each new scheduler replaces the writer used by every instance.
		ReportScheduler.cfsData = cfsData;

		return;
	}

	@Override
	public void run() {
		// Logging parameters
		final String methodName = "run";

		// Change thread name
		String suffix = StringUtil.splitPart(Thread.currentThread().getName(), "-", 2);
		Thread.currentThread().setName("scheduler" + "-" + suffix);

		while (true) {
			// Any exception from a pass is logged and followed by the usual hourly wait, so the
			// thread never ends. Schedules after a failing one are not checked until the next
			// hour.
			try {
				checkSchedules();

				// wait until the next hour
				waitUntilNextHour();
			} // try
			catch (Exception e1) {
				// Report error
				if (logging.getInstance().perrReady()) {
					logging.getInstance().perrStackTrace(schedulerThreadName, methodName, e1);
				}

				if (logging.getInstance().perrReady()) {
					logging.getInstance().perr(schedulerThreadName, methodName, "caught exception. allow thread to keep running.");
				}

				// wait until the next hour
				waitUntilNextHour();
			} // catch
		} // while
	} // run

	/**
	 * Checks every schedule once per hour and queues the reports that are due, then queues the
	 * Top Not Categorized report for the otherwise program when it is due.
	 */
	public void checkSchedules() {
		// Logging parameters
		final String methodName = "check";

		if (logging.getInstance().pmedReady()) {
			logging.getInstance().pmed(schedulerThreadName, methodName, "currentHour(" + LogDateUtil.getHourNow() + ")");
		}

		// A second pass in the same hour returns here without queuing anything. This happens when
		// the sleep in waitUntilNextHour is interrupted, because run then calls checkSchedules
		// again at once; without this guard, due reports would be queued twice in one hour.
		if (lastCheckedHour == LogDateUtil.getHourNow()) {
			if (logging.getInstance().pminReady()) {
				logging.getInstance().pmin(schedulerThreadName, methodName,
						"This hour is the same as the previous hour, we have alread done our check, lets just let it sleep again");
			}

			lastCheckedHour = LogDateUtil.getHourNow();
			return;
		}

		boolean ready = false;
		// Collected from every schedule, due or not. The address test is a substring match on the
		// recipient text.
		boolean otherwiseSent = false;

		// Load and initialize the schedule list.
		ScheduleList.loadSchedules(cfsCfgMaster.settings.scheduleSource(), "");
		ScheduleList.initialize(this.config.schedulesConfig(), instance);

		for (int i = 0; i < ScheduleList.count(); ++i) {
			ready = false;
			ScheduleList.select(i);

			// Remember whether a schedule already sends the Top Not Categorized report to the
			// otherwise address.
			otherwiseSent = otherwiseSent
					|| (ScheduleList.getReportTypeIndex() == utilReportTypes.getTopNonCatWebSitesIndex()
							&& ScheduleList.getRecipientText().contains(this.config.otherwiseEmailAddress()) ? true
							: false);

			int hourOfDay = 0;
			// Stays "N/A" when the timeframe has neither day flag, so a weekly or monthly schedule
			// then never matches.
			String DayOfWeekOrDayOfMonth = "N/A";

			String name = ScheduleList.getName();
			String scheduledTime = ScheduleList.getScheduledTime();

			String hour = StringUtil.splitPart(scheduledTime, " ", 1);
			String ampm = StringUtil.splitPart(scheduledTime, " ", 2);

			timeframesData row = null;

			// *************************** DayOfWeek or DayOfMonth ***************************
			// This is based on the contents of the associated Timeframe attribute string.
			if ((row = Timeframes.getInstance().getTimeframe(name)).scheduleDayOfWeekGet()) {
				DayOfWeekOrDayOfMonth = ScheduleList.getDayOfWeek();
			} // if
			else if (row.scheduleDayOfMonthGet()) {
				DayOfWeekOrDayOfMonth = ScheduleList.getDayOfMonth();
			} // else if

			// ***************** if current timeframe is Single Day **************
			hourOfDay = toHourOfDay(hour, ampm);

			if (row.isSingleDay()) {
				// With the testing property set to "ignore", single-day schedules are due on every
				// hourly pass regardless of their hour.
				if (utilProperties.getPropValue("TESTING_ONLY", "scheduler.check", "ERROR").equals("ignore")) {
					ready = true;

					if (logging.getInstance().perrReady()) {
						logging.getInstance().perr(schedulerThreadName, methodName, "IGNORING \"" + name + "\" Hour Check for TESTING.");
					}
				} // if
				else {
					if (LogDateUtil.getHourNow() == hourOfDay) {
						ready = true;
					} // if
					else if (logging.getInstance().pmedReady()) {
						logging.getInstance().pmed(schedulerThreadName, methodName, name + ":Hour NOT= CurrentHour");
					} // else if
				} // else
			} // if
			else // ************************ if current timeframe is Weekly or Monthly ***************
			if (row.isWeekly()) {
				// if current day of week matches para
				if (LogDateUtil.getWeekdayNameNow().equals(DayOfWeekOrDayOfMonth)) {
					// if current hour matches para
					if (LogDateUtil.getHourNow() == hourOfDay) {
						// Reached only when the weekday name matches the schedule's text exactly.
						ready = true;
					} // if
					else if (logging.getInstance().pmedReady()) {
						logging.getInstance().pmed(schedulerThreadName, methodName,
								name + ":Hour(" + hourOfDay + ") != CurrentHour(" + LogDateUtil.getHourNow() + ")");
					} // else if
				} // if
				else if (logging.getInstance().pmedReady()) {
					logging.getInstance().pmed(schedulerThreadName, methodName,
							name + ":DayOfWeek(" + DayOfWeekOrDayOfMonth + ") != CurrentDayOfWeek("
									+ LogDateUtil.getWeekdayNameNow() + ")");
				} // else if
			} // if
			else if (row.isMonthly()) {
				// if current day of month matches para
				if (LogDateUtil.getDayOfMonthNow() == NumberUtil.parseOrDefault(0, DayOfWeekOrDayOfMonth)) {
					// if hour of day matches para
					if (LogDateUtil.getHourNow() == hourOfDay) {
						// Reached only on an exact day match. A non-numeric day reads as 0 and
						// never matches, and a day past the month's length is skipped that month.
						ready = true;
					} // if
					else if (logging.getInstance().pmedReady()) {
						logging.getInstance().pmed(schedulerThreadName, methodName,
								name + ":Hour(" + hourOfDay + ") != CurrentHour(" + LogDateUtil.getHourNow() + ")");
					} // else if
				} // if
				else if (logging.getInstance().pmedReady()) {
					logging.getInstance().pmed(schedulerThreadName, methodName,
							name + ":DayOfMonth(" + DayOfWeekOrDayOfMonth + ") != CurrentHour("
									+ LogDateUtil.getDayOfMonthNow() + ")");
				} // else if
			} // else if
			else { // ERROR - Unknown Frequency
				// An unknown frequency is treated as due, so such a schedule is queued on every
				// hourly pass.
				if (logging.getInstance().perrReady()) {
					logging.getInstance().perr(schedulerThreadName, methodName, "ERROR:Unknown Frequency(" + name + ")");
				} // if

				// An unknown frequency does not hold the schedule back.
				ready = true;
			} // else

			if (!ready) {
				if (logging.getInstance().pminReady()) {
					logging.getInstance().pmin(schedulerThreadName, methodName, "NOT READY:"
							+ ScheduleList.getDescription(i) + ":" + "scheduled(" + name + "," + DayOfWeekOrDayOfMonth
							+ "@" + hourOfDay + ")," + "current(" + LogDateUtil.getDayOfMonthNow() + ","
							+ LogDateUtil.getWeekdayNameNow() + "," + LogDateUtil.getHourNow() + ")");
				} // if
			} // if
			else {
				if (logging.getInstance().pminReady()) {
					logging.getInstance().pmin(schedulerThreadName, methodName, "READY:"
							+ ScheduleList.getDescription(i) + ":" + "scheduled(" + name + "," + DayOfWeekOrDayOfMonth
							+ "@" + hourOfDay + ")," + "current(" + LogDateUtil.getDayOfMonthNow() + ","
							+ LogDateUtil.getWeekdayNameNow() + "," + LogDateUtil.getHourNow() + ")");
				} // if

				// Queued without waiting, so one slow report does not delay the remaining
				// schedules.
				runScheduled(i, false);
			} // else
		} // foreach schedule

		// Scheduled report support for sending to the otherwise program.
		// *******************************************************************************
		if (!this.config.isOtherwiseProgramEnabled()) {
			if (logging.getInstance().pminReady()) {
				logging.getInstance().pmin(schedulerThreadName, methodName, "Otherwise program disabled.");
			} // if
		} // if
		else if (otherwiseSent) {
			if (logging.getInstance().pminReady()) {
				logging.getInstance().pmin(schedulerThreadName, methodName,
						"Top Not Categorized report already being sent to sites@company.example");
			} // if
		} // else if
		else if (LogDateUtil.getWeekdayNameNow().equals(this.config.otherwiseDayOfWeek())
				&& LogDateUtil.getHourNow() == this.config.otherwiseHour()) {
			// -------------------------------------------------------------------------------
			// This is essentially the same as what runScheduled does.
			cfsJobRequestData cjrd = new cfsJobRequestData(RequestIds.nextId(),
					2, cfsData, this.config, ReportRequestWorker.getReportRequestType());
			// The otherwise report goes out once a week, at the configured weekday and hour,
			// covering last week. It is skipped when any schedule already sends that report to the
			// same address.
			cjrd.scheduledReportSet();
			cjrd.jettyInterfaceSet();
			cjrd.timeframeFilterSet(TimeframeFilters.getInstance().findByName("No Filter"));
			cjrd.thresholdingForThisReportSet(ReportConstants.getThresholdingSetting());
			cjrd.logfileConfigurationSet("all");
			cjrd.urlDetailsSet(1);
			cjrd.identitySet("System");
			cjrd.serverAliasNameSet(this.config.serverAliasName());
			cjrd.typeOfReportIndexSet(utilReportTypes.getTopNonCatWebSitesIndex());
			cjrd.interactiveReportSet(false);
			cjrd.idTypeSet(1);
			cjrd.anonymousIdsSet(false);
			cjrd.visitsForThisReportSet("true");
			cjrd.selectedCategoriesSet("");
			cjrd.selectedGroupsAdd("" + TextUtil.getEnterpriseGroupId());
			cjrd.howToReceiveReportSet(ReportDeliveryOptions.INDIVIDUAL_EMAIL_CODE);
			cjrd.otherEmailAddressSet(this.config.otherwiseEmailAddress());
			cjrd.frequencySet("Last Week");

			// -------------------------------------------------------------------------------
			if (logging.getInstance().pminReady()) {
				logging.getInstance().pmin(schedulerThreadName, methodName,
						cjrd.frequencyGet() + ":" + "Otherwise program IS ready(" + LogDateUtil.getHourNow() + "->"
								+ cjrd.isThresholdingForThisReportEnabled() + "," + cjrd.identityGet() + ","
								+ cjrd.serverAliasNameGet() + "," + cjrd.typeOfReportIndexGet() + ","
								+ cjrd.idTypeGet() + "," + cjrd.anonymousIdsGet() + "," + cjrd.urlDetailsGet()
								+ "," + ")");
			} // if

			cjrd.setDescription(utilReportTypes.getReportTypeInEnglish(cjrd.typeOfReportIndexGet()));

			// Always queued without waiting for completion; the job id replaces any earlier one.
			this.jobId = jobQueue.getInstance().enqueue(cjrd, false);
		} // if
		else if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(schedulerThreadName, methodName,
					"Otherwise program not ready. (" + this.config.otherwiseDayOfWeek() + ", " + this.config.otherwiseHour() + ")");
		} // else if

		// Set only after a full pass. A pass that ends in an exception leaves the hour unmarked,
		// but run still waits for the next hour before trying again.
		lastCheckedHour = LogDateUtil.getHourNow();
	} // check

	/**
	 * Builds the job request for the schedule at the given index and puts it on the job queue.
	 * Returns the request, or null when nothing was queued.
	 */
	public cfsJobRequestData runScheduled(final Integer index, final Boolean waitForCompletion) {
		// Stays null when the period is invalid or email delivery is unavailable for a wait code.
		cfsJobRequestData rv = null;

		// Setup req to be able to save thresholding,jetty interface properties, etc.
		ScheduleList.select(index);

		String myFrequency = ScheduleList.getName();

		if (!ScheduleList.getStartTimeRange().equals("") && !ScheduleList.getStopTimeRange().equals("")) {
			startDatePart = StringUtil.splitPart(ScheduleList.getStartTimeRange(), " ", 1);
			startTimePart = StringUtil.splitPart(ScheduleList.getStartTimeRange(), " ", 2);

			stopDatePart = StringUtil.splitPart(ScheduleList.getStopTimeRange(), " ", 1);
			stopTimePart = StringUtil.splitPart(ScheduleList.getStopTimeRange(), " ", 2);
		} // if
		customStartText = "";
		customStopText = "";

		long[] startstop = LogDateUtil.getReportPeriod(myFrequency);

		startTime = startstop[0];
		stopTime = startstop[1];

		// Testing only: start and stop times can be overridden through properties.
		String startTestTime = utilProperties.getPropValue("TESTING_ONLY",
				"scheduler." + StringUtil.splitPart(myFrequency, " ", 1).toLowerCase() + ".time.start", "ERROR");
		String stopTestTime = utilProperties.getPropValue("TESTING_ONLY",
				"scheduler." + StringUtil.splitPart(myFrequency, " ", 1).toLowerCase() + ".time.stop", "ERROR");

		if (!startTestTime.equals("ERROR") && !stopTestTime.equals("ERROR")) {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr(schedulerThreadName, "runNow",
						"Using TESTING start time(" + startTestTime + ")");
			} // if
			// Property values are written without the leading '[' that is added here before
			// parsing.
			testStartTimeText = "[" + startTestTime;
			startTime = LogDateUtil.parseApacheDate(testStartTimeText);

			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr(schedulerThreadName, "runNow",
						"Using TESTING stop time(" + stopTestTime + ")");
			} // if
			testStopTimeText = "[" + stopTestTime;
			stopTime = LogDateUtil.parseApacheDate(testStopTimeText);

			// With this frequency, the request below also carries the overridden start and stop
			// times.
			myFrequency = "customtimeframe";
		} // if

		if (ReportScheduler.cfsData == null && logging.getInstance().perrReady()) {
			logging.getInstance().perr(schedulerThreadName, "runNow", "CFSdata is NULL");
		} // if
		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(schedulerThreadName, "runNow",
					"OK: Lets send this request to the job queue.");
		} // if

		// ******************** Do stuff ***************************
		if (startTime >= stopTime) {
			if (logging.getInstance().pminReady()) {
				logging.getInstance().pmin(schedulerThreadName, "runNow",
						"ERROR: Start Time cannot be greater than Stop Time.");
			} // if

			return rv;
		} // if

		if (logging.getInstance().pminReady()) {
			logging.getInstance().pmin(schedulerThreadName, "runNow",
					"Ready to send request to the job queue.");
		} // if

		// A schedule is queued unless its delivery code is a wait code and the email server is
		// none or disabled. Other delivery codes go ahead even with no email server.
		if (!ReportDeliveryOptions.isWaitCode(NumberUtil.parseOrDefault(0, ScheduleList.getHowToReceiveText())) || (!this.config.getSmtpServer().equals(EmailSender.SERVER_NONE)
				& !this.config.emailServerState().equals(EmailSender.SERVER_DISABLED))) {
			// Save the request to the data file.
			cfsJobRequestData myReq = new cfsJobRequestData(RequestIds.nextId(),
					2, ReportScheduler.cfsData, this.config, ReportRequestWorker.getReportRequestType());

			myReq.scheduledReportSet();
			
			String xxx = ScheduleList.getJettyInterface();

			// The flag is set for null, the text "null", or "true" in any case. Any other text
			// leaves it unset.
			if (xxx == null || xxx.equalsIgnoreCase("null") || new Boolean(xxx)) {
				myReq.jettyInterfaceSet();
			} // if
			myReq.timeframeFilterSet(TimeframeFilters.getInstance().findByName(ScheduleList.getFilterName()));
			myReq.thresholdingForThisReportSet(ScheduleList.getThresholding());
			myReq.logfileConfigurationSet(ScheduleList.getLogfileConfig());
			myReq.urlDetailsSet(ScheduleList.getUrlDetails());
			myReq.identitySet(ScheduleList.getIdentity());
			myReq.serverAliasNameSet(this.config.serverAliasName());
			myReq.typeOfReportIndexSet(
					ScheduleList.getReportTypeIndex());
			// Interactive only when both the schedule and the configuration allow it.
			myReq.interactiveReportSet(
					ScheduleList.isInteractive() && this.config.interactiveReportsEnabled());
			myReq.idTypeSet(ScheduleList.getIdType());
			// Anonymous IDs are on for every value except "0", and always off for interactive
			// schedules.
			if (ScheduleList.getAnonymousIds().equals("0") || ScheduleList.isInteractive()) {
				myReq.anonymousIdsSet(false);
			} // if
			else {
				myReq.anonymousIdsSet(true);
			} // else
			myReq.visitsForThisReportSet(ScheduleList.getVisits());
			myReq.selectedGroupsSet(ScheduleList.getSelectedGroups());
			myReq.selectedIdsSet(ScheduleList.getSelectedIds());
			myReq.selectedCategoriesSet(ScheduleList.getSelectedCategories());
			myReq.setSelectedUrls(ScheduleList.getSelectedUrls());
			myReq.howToReceiveReportSet(NumberUtil.parseOrDefault(0, ScheduleList.getHowToReceiveText()));
			myReq.identityEmailAddressSet(null);
			// The configured save directory is the default. A recipient with a save-directory code
			// replaces it below.
			myReq.identitySaveDirectorySet(this.config.saveDirectory());

			String recipient = ScheduleList.getRecipientText();

			// The recipient is used only with individual email or save-directory codes; with any
			// other code it is ignored.
			if (recipient != null && !recipient.equals("")) {
				if (ReportDeliveryOptions.isIndividualEmailCode(NumberUtil.parseOrDefault(0, ScheduleList.getHowToReceiveText()))) {
					myReq.otherEmailAddressSet(recipient);
				} // if
				else if (ReportDeliveryOptions.isSaveDirCode(NumberUtil.parseOrDefault(0, ScheduleList.getHowToReceiveText()))) {
					myReq.identitySaveDirectorySet(recipient);
				} // else if
			} // if
			myReq.frequencySet(myFrequency);

			if (myFrequency.equals("customtimeframe")) {
				myReq.startDateTimeSet(startTime);
				myReq.stopDateTimeSet(stopTime);
			} // if

			if (logging.getInstance().pminReady()) {
				logging.getInstance().pmin(schedulerThreadName, "runNow",
						ScheduleList.getDescription(index) + ":" + myFrequency + ":" + "schedule IS ready("
								+ LogDateUtil.getHourNow() + "->" + myReq.isThresholdingForThisReportEnabled() + ","
								+ myReq.identityGet() + "," + myReq.serverAliasNameGet() + ","
								+ myReq.typeOfReportIndexGet() + "," + myReq.idTypeGet() + ","
								+ myReq.anonymousIdsGet() + "," + myReq.urlDetailsGet() + "," + ")");
			} // if

			if (this.config == null && logging.getInstance().pmedReady()) {
				logging.getInstance().pmed(schedulerThreadName, "runNow", "this.cfg IS NULL");
			}
			if (jobRequest == null && logging.getInstance().pmedReady()) {
				logging.getInstance().pmed(schedulerThreadName, "runNow", "this.jr IS NULL");
			}

			if (ReportScheduler.cfsData == null) {
				if (logging.getInstance().pmedReady()) {
					logging.getInstance().pmed(schedulerThreadName, "runNow", "this.CFSdata IS NULL");
				}
				else if (ReportWriter.jobRequestData == null && logging.getInstance().pmedReady()) {
					logging.getInstance().pmed(schedulerThreadName, "runNow", "this.CFSdata.jrd IS NULL");
				} // else if
			} // if

			myReq.setDescription(utilReportTypes.getReportTypeInEnglish(myReq.typeOfReportIndexGet()));

			// Keeps the id of the last queued job. waitForCompletion is passed to the queue
			// unchanged.
			this.jobId = jobQueue.getInstance().enqueue(myReq, waitForCompletion);
			
			rv = myReq;
		} // if
		else if (this.config.getSmtpServer().equals(EmailSender.SERVER_NONE)) {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr(schedulerThreadName, "runNow",
						"ERROR:Unable to run Scheduled Reports:No Email Server is configured!");
			} // if
		} // else if
		else if (this.config.emailServerState().equals(EmailSender.SERVER_DISABLED)) {
			if (logging.getInstance().perrReady()) {
				logging.getInstance().perr(schedulerThreadName, "runNow",
						"ERROR:Unable to run Scheduled Reports:No Email Server is configured!");
			} // if
		} // else if

		return rv;
	} // runScheduled

	/**
	 * Sleeps until five seconds past the start of the next hour.
	 */
	public void waitUntilNextHour() {
		// Logging parameters
		final String methodName = "waitUntilNextHour";

		try {
			final Calendar cal = Calendar.getInstance();
			final long now = LogDateUtil.nowMillis();
			final long sleepUntil = now + LogDateUtil.millisPerHour;

			cal.clear();
			// Calendar months are zero-based, hence the minus one on the month number.
			cal.set(LogDateUtil.getYear(sleepUntil), LogDateUtil.getMonthNumber(sleepUntil) - 1,
					LogDateUtil.getDayOfMonth(sleepUntil), LogDateUtil.getHourOfDay(sleepUntil), 0, 0);

			// The target is the start of the hour after now, plus five seconds so that the hour
			// read on waking is already the new one. For example, at 10:42:30 the target is
			// 11:00:00 and the sleep is 17 min 35 s.
			final long sleep = cal.getTime().getTime() - now + 5000L;

			if (logging.getInstance().pmedReady()) {
				logging.getInstance().pmed(schedulerThreadName, methodName,
						LogDateUtil.nowMillis() + ":" + LogDateUtil.formatDefaultLocale(LogDateUtil.nowMillis()) + ":"
								+ "sleep(" + sleep + " ms)," + "current+sleep(" + (now + sleep)
								+ " ms)," + "current+sleep("
								+ LogDateUtil.formatDefaultLocale(now + sleep) + ")");
			} // if

			ThreadUtil.sleep(sleep);

			if (logging.getInstance().pmedReady()) {
				logging.getInstance().pmed(schedulerThreadName, methodName,
						LogDateUtil.nowMillis() + ":" + LogDateUtil.formatDefaultLocale(LogDateUtil.nowMillis()) + ":"
								+ "Waking Up->"
								+ LogDateUtil.formatDateTimeWithWeekday(LogDateUtil.nowMillis()));
			} // if
		} // try
		catch (Exception e) {
			// The exception is swallowed and the method returns early. The hour guard in
			// checkSchedules keeps the immediate next pass from queuing reports again.
			if (logging.getInstance().pminReady()) {
				logging.getInstance().pmin(schedulerThreadName, methodName, "Schedule was interrupted!");
			} // if
		} // catch
	} // waitUntilNextHour

	/**
	 * This function is only called by one function. It converts a string hour parmeter to an
	 * integer that is used for comparison with the current hour returned by the OS.
	 */
	private int toHourOfDay(final String hour, final String ampm) {
		int val = 0;
		// An unparsable hour reads as 0, giving 0 for AM and 12 for PM.
		int hourOfDay = NumberUtil.parseOrDefault(0, hour);

		// ***************** compute hourOfDay *********************
		if (ampm.equals(LogDateUtil.amMarker)) {
			// Any marker other than amMarker counts as PM. For example, 12 AM gives 0, 12 PM gives
			// 12, 3 AM gives 3 and 3 PM gives 15.
			if (hourOfDay == 12) {
				val = 0;
			} // if
			else {
				val = hourOfDay;
			} // else
		} // if
		else { // PM
			if (hourOfDay == 12) {
				val = hourOfDay;
			} // if
			else {
				val = hourOfDay + 12;
			} // else
		} // else

		return val;
	} // toHourOfDay
} // class ReportScheduler
