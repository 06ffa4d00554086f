import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class NetworkThread implements Runnable {

   private static LoginCanvas responseHandler = null;
   private Thread worker;
   private boolean running = true;

   // Specifies the packet id of the current data request.
   private byte pendingCommand = (byte)0;

   // Number of requests that are in flight or waiting in the queue.
   private int queued = 0;

   // List for queued data requests.
   private Vector queue = new Vector();

   // Specifies the status of the communications subsystem.
   public static byte status = (byte)0;
   private HttpConnection connection = null;
   private DataInputStream input = null;
   private DataOutputStream output = null;

   public final void start() {

      if (worker == null) {
         worker = new Thread(this);
      }
      worker.start();
   }

   public final void stop() {

      running = false;
      synchronized (this) {
         notify();
      }
   }

   // Returns the packet id of the current request.
   public final byte getCommand() {

      return pendingCommand;
   }

   private static HttpConnection openHostConnection(String path, String virtualHost) {

      HttpConnection conn = null;

      try {
         // Routes through a fixed proxy address and names the real host in X-Online-Host.
         conn = (HttpConnection)Connector.open(GameResources.httpPrefix + "10.0.0.172:" + "80" + path, 
                                               Connector.READ_WRITE);
         conn.setRequestProperty("X-Online-Host", virtualHost);
         conn.setRequestProperty("Accept", "*/*");
      } catch (Exception error) {
         conn = null;
      }

      return(conn);
   }

   private static HttpConnection openConnection(String path) {

      HttpConnection conn = null;

      try {
         conn = (HttpConnection)Connector.open(GameResources.httpPrefix + path, 
                                               Connector.READ_WRITE);
      } catch (Exception error) {
         conn = null;
      }

      return(conn);
   }

   public static void setResponseHandler(LoginCanvas lc) {

      responseHandler = lc;
   }

   private synchronized boolean sendPayload(byte[] data) {

      boolean success = false;

      try {
         transmit(data,GameResources.defaultMode);
         success = true;
      } catch (Exception exc) {
      }

      return success;
   }

   /**
    * The thread waits for the first request, unless enqueue queued it before the thread got here.
    * Each pass sends the current command, counts it as done, then either sleeps or takes the next
    * queued id.
    */
   public final void run() {

      status = 1;

      synchronized (this) {
         try {
            if (queued == 0) wait();
         } catch (InterruptedException ie) {
         }
      }

      for (;;) {
         synchronized (this) {
            if (!running) {break;}

            // Send the pending request.
            if (!sendPayload(responseHandler.getResponse())) {
               // transmit catches its own failures, so sendPayload always returns true and this
               // step is not set here; GameScreenManager.tick retries a failed send and reports
               // step 11 once its retries run out.
               responseHandler.setStep((byte)11);
            }

            // The current request has been handled.
            if (queued > 0) {
               queued--;
            }

            if (queue.size() == 0) {
               try {
                  wait();
               } catch (InterruptedException ie) {}
            } else {

               // Dispatch the first request in the queue.
               responseHandler.setStep((byte)0);
               pendingCommand = ((byte)Integer.parseInt((String)queue.elementAt(0)));
               queue.removeElementAt(0);
            }
         } 
      }
   }

   /**
    * With nothing in flight the command is sent at once. Otherwise its id is queued as a decimal
    * string, which run parses back into a byte.
    */
   public final synchronized void enqueue(byte commandType) {

      if (queued == 0) {
         queued++;
         responseHandler.setStep((byte)0);
         pendingCommand = commandType;

         synchronized(this) {
            notify();
            NetworkThread.status = 2;
         }
         return;
      }
      queued++;
      queue.addElement(Integer.toString(commandType));
   }

   private void closeStreams() {

      try {
         if (input != null) {
            input.close();
            input = null;
         }
         if (output != null) {
            output.close();
            output = null;
         }
         if (connection != null) {
            connection.close();
            connection = null;
         }
      } catch (IOException ioe) {
      }
   }

   /**
    * The body is a short length that counts the id byte, then the command id, then the data. The
    * reply is a short length followed by that many bytes. Streams are always closed in finally,
    * and any exception makes the call return false.
    */
   private boolean transmit(byte[] data, int hostPolicy) {

      boolean success = false;

      try {
         String suffix = LoginCanvas.getToken();
         if (hostPolicy == 0) {
            connection = openHostConnection(GameResources.loginServletPath + suffix,
                                            GameResources.loginHost);

         } else {
            connection = openConnection(GameResources.loginHost + GameResources.loginServletPath + suffix);
         }

         GameScreenManager.running = true;
         GameScreenManager.frameTick = 0;
         GameScreenManager.reconnectPending = true;
         GameScreenManager.retryCount++;

         connection.setRequestMethod(HttpConnection.POST);

         output = (DataOutputStream)connection.openDataOutputStream();
         output.writeShort((short)(data.length + 1)); // +1 for packet ID.
         output.writeByte(pendingCommand);
         output.write(data);

         // Setup a data input stream.
         input = (DataInputStream)connection.openDataInputStream();
         byte[] response = new byte[input.readShort()];
         input.readFully(response, 0, response.length);

         if (responseHandler != null) {
            responseHandler.onMessage(response);
         }

         success = true;
         GameResources.inputBlocked = false;
         resetStatus();
      } catch (Exception exc) {
         // The false value returned here wins over the true set before the exception, because the
         // return is taken in the catch block.
         return success;
      } finally {
         closeStreams();
      }

      return true;
   }

   public static void resetStatus() {

      GameScreenManager.running = false;
      GameScreenManager.retryCount = 0;
      GameScreenManager.frameTick = 0;
   }
}
