package unnamed;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import wc.utils.logging.logging;
import wc.utils.logging.loggingEvent;

/**
 * This thread handles any messages sent to this box
 * through UDP.
 */
public final class LocalReceiverThread
    extends java.lang.Thread {

  private static final String LOGGER_NAME =
      "loggingProtocolLocalReceiverThread";

  /**
   * The UDP port that listens for discovery
   * and death messages.
   */
  public final static int FIREWALL_PORT = 7980;

  private String identity;

  private DatagramSocket socket;
  private DatagramPacket discoveryReply;
  private DatagramPacket receivePacket;

  private String lastStatus = "";

  /**
   * The thread that is listening for
   * UDP messages to respond
   * with a discovery reply.
   */
  public LocalReceiverThread(String ident) {
    identity = ident;
  }

  /**
   * the run thread
   */
  @Override
  public void run() {

    String msg = "";

    try {
      /**
       * Change the name of our thread to reflect
       * that we are now ready to receive packets.
       */
      String cmd = StringUtil.splitAndPick(Thread.currentThread().getName(),
                                           "-", 2);

      Thread.currentThread().setName("logging:firewall-receiver-" + cmd);

      /**
       * create a Datagram reply packet.
       */
      msg = "127.0.0.1" + "|" + identity;
      discoveryReply = new DatagramPacket(msg.getBytes(),
                                          msg.length());
      discoveryReply.setPort(7982);

      /**
       * Create the listening socket
       */
      socket = new DatagramSocket(FIREWALL_PORT);

      if (logging.getInstance().pminReady()) {
        logging.getInstance().pmin(LOGGER_NAME, "run",
                                   "The Firewall Local Receiver Thread has been started on ("
                                   + FIREWALL_PORT + ")");
      }
      loggingEvent.system("The Firewall Local Receiver Thread has been started on port ("
                             + FIREWALL_PORT + ")");

      /**
       * Create the comm buffer of 4k.
       */
      byte[] buf = new byte[4 * 1024];
      receivePacket = new DatagramPacket(buf,
                                         buf.length);
    }

    catch (SocketException se) {
      if (logging.getInstance().perrReady()) {
        logging.getInstance().perr(LOGGER_NAME, "run",
                                   "FATAL: Unable to Create Socket connection("
                                   + msg + ")");
      }
      loggingEvent.systemError(
          "FATAL: loggingProtocolLocalReceiverThread-Unable to Create Socket connection("
          + msg + ")");
      socket = null;
    }
    catch (java.io.IOException ioe) {
      if (logging.getInstance().perrReady()) {
        logging.getInstance().perr(LOGGER_NAME, "run",
                                   "FATAL: Invalid IO");
      }
      loggingEvent.systemError(
          "FATAL: loggingProtocolLocalReceiverThread-Invalid IO");
      socket = null;
    }

    /**
     * Get in the loop and process the data.
     */
    try {

      while (socket != null) {
        this.socket.receive(receivePacket);
        String inbound = new String(receivePacket.getData(), 0, receivePacket.getLength());

        if (receivePacket.getLength() == 0) continue;

        /**
         * Process the discovery packets if it's "discwave".
         */
        if (inbound.equalsIgnoreCase("discwave")) {
          loggingEvent.system(
              "loggingProtocolLocalReceiverThread-Received Discovery Packet from ("
              + receivePacket.getAddress() + ")");
          discoveryReply.setAddress(receivePacket.getAddress());
          socket.send(discoveryReply);
        }

        /**
         * Processes the shutdown notification. Its payload will be
         * "deathwave". The request must have come from the local
         * host.
         */
        else if (inbound.equalsIgnoreCase("deathwave")) {

          if (receivePacket.getAddress().isLoopbackAddress()) {
            terminate();
            break;
          }

        }

        else {

          if (inbound.startsWith("rotate")) {
            //it now has the log date on the end of it.
            String remoteLogDate = inbound.substring(6);
            if (logging.getInstance().pdebugReady()) {
              logging.getInstance().pdebug(LOGGER_NAME,
                                           "run",
                                           "remote:the appliance is asking to rotate the logs @("+remoteLogDate+")");
            }
          }
          else {
            /************************************************************
             *
             * else send "fw" records off to the protocol log...
             * the payload is split on '|' into the parameters
             * of the eleven-field message format.
             *
             ************************************************************/
            if (inbound.startsWith("fw")) {
              LogRecord lr = new LogRecord(Level.INFO, "{0} {1} {2} {3} {4} {5} {6} {7} {8} {9} {10}");
              String[] items = inbound.substring(2).split("\\x7C");
              Object[] realItems = new Object[items.length];
              for (int j=0;j<items.length;j++) {
                realItems[j] = items[j];
              }
              lr.setParameters(realItems);
              // the inbound protocol log...
              logging.getInstance().addRtmProtocolLog(lr);
            }
          }

        }

      }
    }
    catch (UnknownHostException uhe) {
      if (logging.getInstance().perrReady()) {
        logging.getInstance().perr(LOGGER_NAME, "run",
                                   "FATAL: Error Unable to Identify this Host");
      }
      loggingEvent.systemError(
          "FATAL: loggingProtocolLocalReceiverThread-Error Unable to Identify this Host");
      if (logging.getInstance().perrReady()) {
        logging.getInstance().perrStackTrace(LOGGER_NAME, "run", uhe);
      }

    }
    catch (java.net.SocketException se) {
      if (socket != null) {
        if (logging.getInstance().perrReady()) {
          logging.getInstance().perrStackTrace(LOGGER_NAME, "run", se);
        }
      }
    }
    catch (java.io.IOException ioe) {
      if (logging.getInstance().perrReady()) {
        logging.getInstance().perr(LOGGER_NAME, "run",
                                   "FATAL: Invalid IO");
      }
      loggingEvent.systemError(
          "FATAL: loggingProtocolLocalReceiverThread-Invalid IO");
      if (logging.getInstance().perrReady()) {
        logging.getInstance().perrStackTrace(LOGGER_NAME, "run", ioe);
      }
    }
    terminate();
    if (logging.getInstance().pminReady()) {
      logging.getInstance().pmin(LOGGER_NAME, "run",
                                 "The Firewall Local Receiver has been stopped.");
    }
    loggingEvent.system("The Firewall Local Receiver has been stopped.");

  } // run


  /**
   * Terminates the socket and thread.
   */
  public void terminate() {
    try {
      if (socket != null) {
        socket.close();
        socket = null;
      }
    } catch (Exception e) {
      if (logging.getInstance().perrReady()) {
        logging.getInstance().perrStackTrace(LOGGER_NAME, "terminate",
                                             e);
      }
    }
  }


}
