/*
 * Exchanges framed game packets over one socket opened to the static address. The constructor
 * opens the socket and the static data streams, runs GameResources.onConnected on the first
 * success and starts a ConnectionWatchdog. send writes one framed request, and receive reads one
 * framed response into a growing pending buffer. flush hands that buffer to the owner's
 * dispatcher. The streams are static, so every instance shares them, and close2 on any instance
 * drops them for all.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.SocketConnection;

public final class NetConnection {
    private static final int BUFFER_INITIAL = 10240;
    private static final int BUFFER_GROWTH = 3072;

    /**
     * Gates send: while false, send returns false without writing, and receive sets it back to
     * true after each packet.
     */
    public static boolean ready = true;
    /**
     * When false, the constructor only sets up the buffer and leaves status idle, without opening
     * a socket.
     */
    public static boolean autoConnect = true;

    /** Connection status code: 0=idle. */
    public byte status = 0;

    public static byte statusIdle = 0;
    private static byte statusSendFailed = 1;
    public static byte statusOpen = 2;
    private static byte statusFailed = 3;
    public static byte statusConnected = 4;

    private byte[] buffer;
    private int bufferUsed;
    private byte[] received;
    private SocketConnection socket;
    private static DataInputStream input;
    private static DataOutputStream output;
    private static InputStream rawInput;
    private static OutputStream rawOutput;
    public static String address;
    /**
     * Zero until the first instance connects; the check below makes GameResources.onConnected run
     * once for all instances, not once per instance.
     */
    public static byte initialized;
    private final GameContext owner;
    private int packetLength;

    public NetConnection(GameContext owner) {
        this.buffer = new byte[BUFFER_INITIAL];
        this.bufferUsed = 0;
        this.status = statusIdle;
        this.owner = owner;

        if (!autoConnect) {
            return;
        }

        try {
            // Mode 3 is Connector.READ_WRITE. The options turn KEEPALIVE off, set DELAY to 0 so
            // small packets are not held back, and set LINGER to 5 seconds.
            this.socket = (SocketConnection)Connector.open(address, 3, false);
            this.socket.setSocketOption((byte)2, 0);
            this.socket.setSocketOption((byte)0, 0);
            this.socket.setSocketOption((byte)1, 5);
            input = ((InputConnection)this.socket).openDataInputStream();
            output = ((OutputConnection)this.socket).openDataOutputStream();
            if (initialized == 0) {
                initialized = 1;
                GameResources.onConnected();
            }
            new ConnectionWatchdog(this);
            this.status = statusConnected;
        } catch (Exception e) {
            // close2 releases whatever was opened before the failure and nulls the shared streams,
            // so send then returns false.
            this.close2();
            this.status = statusFailed;
            e.printStackTrace();
        }
    }

    /** Closes the connection and releases all resources. */
    public final void close2() {
        // Each close sits in its own try, so one failure does not stop the others. Because the
        // streams are static, this also cuts off every other instance.
        if (input != null) {
            try { input.close(); } catch (IOException e) { /* ignore */ }
        }
        if (output != null) {
            try { output.close(); } catch (IOException e) { /* ignore */ }
        }
        if (socket != null) {
            try { socket.close(); } catch (IOException e) { /* ignore */ }
        }
        rawInput = null;
        input = null;
        rawOutput = null;
        output = null;
        socket = null;
    }

    /** Appends received packet data to the pending buffer. */
    private synchronized void appendReceived() {
        try {
            // Grows in 3072-byte steps until the packet fits: with 10240 bytes, 10000 used and a
            // 500-byte packet, one step gives 13312.
            while (bufferUsed + packetLength > buffer.length) {
                byte[] grown = new byte[buffer.length + BUFFER_GROWTH];
                System.arraycopy(buffer, 0, grown, 0, buffer.length);
                buffer = grown;
            }
            System.arraycopy(received, 0, buffer, bufferUsed, packetLength);
            bufferUsed += packetLength;
        } catch (ArrayIndexOutOfBoundsException e) {
            System.err.println(new StringBuffer().append("setBuffData=").append(e.getMessage()).toString());
        }
    }

    /**
     * Hands the pending received data to the owner's dispatcher.
     *
     * @param reset if 0, shrinks the buffer back to initial size
     */
    public final synchronized void flush(byte reset) {
        if (bufferUsed > 0) {
            // The dispatcher gets the backing array plus the count of valid bytes; bufferUsed then
            // resets, so the next packet overwrites from the start.
            owner.dispatcher.dispatch(buffer, bufferUsed);
            bufferUsed = 0;
            // Only a reset of 0 drops a grown buffer back to 10240 bytes; any other value keeps
            // the larger array.
            if (reset == 0 && buffer.length > BUFFER_INITIAL) {
                buffer = new byte[BUFFER_INITIAL];
            }
        }
    }

    /**
     * Sends a request packet to the server.
     *
     * @param command the command code
     * @param body the request payload
     * @return true if the packet was sent successfully
     */
    public final boolean send(int command, byte[] body) {
        if (!ready) {
            return false;
        }
        if (output == null) {
            return false;
        }
        try {
            // Frame: marker short, length short, one menuState byte, command short, then the body.
            // The length counts the body plus those 3 bytes, so a 5-byte body gives length 8 and
            // 12 bytes on the wire.
            output.writeShort(9253);
            output.writeShort((short)(body.length + 3));
            output.writeByte(GameResources.menuState);
            output.writeShort((short)command);
            output.write(body);
            output.flush();
            return true;
        } catch (IOException e) {
            // A write failure sets status 1 but leaves the streams open.
            status = statusSendFailed;
            e.printStackTrace();
            return false;
        }
    }

    /** Reads a response packet from the input stream and appends it to the buffer. */
    static void receive(NetConnection conn) throws IOException {
        // Skip until the packet marker 0x2425 is found
        while (input.readShort() != 9253) {
        }
        // The payload is two bytes shorter than the length field. A field below 2, including any
        // read as a negative short, throws before anything is allocated.
        conn.packetLength = input.readShort() - 2;
        if (conn.packetLength < 0) {
            throw new IOException("Invalid packet length: " + conn.packetLength);
        }

        conn.received = new byte[conn.packetLength];
        int totalRead = 0;

        if (conn.packetLength > 0) {
            // read may return fewer bytes than asked, so the loop resumes at totalRead; at end of
            // stream it stops early and the unread tail stays zero.
            while (totalRead != conn.packetLength) {
                int bytesRead = input.read(conn.received, totalRead, conn.packetLength - totalRead);
                if (bytesRead == -1) {
                    break;
                }
                totalRead += bytesRead;
            }
        }

        conn.appendReceived();

        // Counts each received packet in GameResources.selectedIndex.
        GameResources.selectedIndex++;
        if (!ready) {
            ready = true;
        }
    }

    static GameContext getOwner(NetConnection conn) {
        return conn.owner;
    }
}
