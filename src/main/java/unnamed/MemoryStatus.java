package unnamed;

import wc.utils.logging.logging;

/** Utility to track out of memory events and report them if found.
 */
public final class MemoryStatus {
  /** Log tag. */
  private static final String logTag = "utilMemoryStatus";

  /** Singleton. */
  private static MemoryStatus instance = null;

  /** Flag. */
  private static boolean ready = true;

  /** Status message. */
  private static String message = "";

  /** Flag indicating whether or not a notification was sent. */
  private static boolean notified = false;

  /** Get the instance of the memory status tracker.
   *
   * @return instance
   */
  public static MemoryStatus getInstance() {

    // create our instance if not already there
    if (getInstanceValue() == null) {
      // Created lazily without locking. All state lives in static fields, so every caller sees the
      // same flags.
      setInstance(new MemoryStatus());
    }

    return getInstanceValue();
  }

  /** Constructor - performs basic setup. */
  private MemoryStatus() {

    // initial values
    setReady(true);
    setMessage("");
    // clearNotified is called only here, so the notified flag is reset only when the singleton is
    // created.
    clearNotified();
  }

  /** Notify the administrators of memory errors.
   *
   * @param subject notification subject
   * @param body notification body
   * @param from sender address
   * @param host mail host
   * @param cc cc recipients
   * @param bcc bcc recipients
   * @param replyto reply-to address, or NOT_SET
   * @param messageId message id, or NOT_SET
   */
  public void notifyOutOfMemory(
          String subject,
          String body,
          String from,
          String host,
          String cc,
          String bcc,
          String replyto,
          String messageId) {
    // clear the ready flag
    resetReady();

    // set the notification body
    setMessage(body);

    // write to log
    if (logging.getInstance().perrReady()) {
      // Every call logs the message; only the mail is limited.
      logging.getInstance().perr(logTag, "outOfMemory", getMessage());
    }

    // Mail goes out until one send succeeds, then never again. replyto and messageId take the text
    // NOT_SET for none; null for either throws NullPointerException.
    if (!isNotified()) {
      // create our sender
      EmailSender sender = new EmailSender(host);

      // send email
      if (!sender.send(
              from, cc, bcc,
              subject, "",
              getMessage(),
              replyto.equals("NOT_SET") ? null : replyto,
              messageId.equals("NOT_SET") ? null : messageId)) {
        if (logging.getInstance().perrReady()) {
          logging.getInstance().perr(logTag, "outOfMemory", "ERROR sending notifications");
        }
      } else {
        // notified is set only on success, so after a failed send the next call tries again.
        if (logging.getInstance().pminReady()) {
          logging.getInstance().pmin(logTag, "outOfMemory", "OK sent notifications");
        }

        // mark that we have sent notifications
        markNotified();
      }
    }
  }

  /** Get the instance for dynamic access.
   *
   * @return instance of tracker
   */
  private static MemoryStatus getInstanceValue() {
    return instance;
  }

  /** Get the ready flag.
   *
   * @return ready flag
   */
  private static boolean isReadyFlag() {
    return ready;
  }

  /** Get the status message.
   *
   * @return status message
   */
  public static String getMessage() {
    return message;
  }

  /** Whether or not the message was notified.
   *
   * @return whether or not notification have been sent
   */
  public static boolean isNotified() {
    return notified;
  }

  /** Clear the ready flag. */
  public static void resetReady() {
    // Only the constructor sets ready back to true, so once cleared it stays cleared.
    setReady(false);
  }

  /** Set the singleton instance. */
  private static void setInstance(MemoryStatus instance) {
    MemoryStatus.instance = instance;
  }

  /** Set the ready flag. */
  private static void setReady(boolean ready) {
    MemoryStatus.ready = ready;
  }

  /** Set the status message. */
  public static void setMessage(String message) {
    MemoryStatus.message = message;
  }

  /** Mark that notifications were sent. */
  public static void markNotified() {
    MemoryStatus.notified = true;
  }

  /** Flush the notification flag. */
  private static void clearNotified() {
    MemoryStatus.notified = false;
  }

  /** Opposite state of the ready flag.
   *
   * @return true when not ready
   */
  public static boolean isNotReady() {
    return !isReadyFlag();
  }

  /** Get the state of the ready flag.
   *
   * @return ready state
   */
  public static boolean isReady() {
    return isReadyFlag();
  }
}
