package stub;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game server (not the real service). It reads the frames the client's
 * NetConnection writes (0x2425, u16 length = body + 3, u8 server id, u16 command, body) and
 * answers with the frames its PacketDispatcher reads (0x2425, u16 length = 2 + payload, payload =
 * u16 command, u16 body length, body). Each feature area registers its handlers by command id
 * in one line below (Roles, World, ...) and keeps its sample data in memory. Every request is
 * recorded, so tests can see what arrived.
 *
 * usage: GameServer port   (listens on 127.0.0.1)
 */
public final class GameServer {
    /** Answers one request: reads its body and sends the replies to the session. */
    public interface Handler {
        void handle(Session session, Wire in) throws IOException;
    }

    /** One received request. */
    public static final class Request {
        public final int command;
        public final byte[] body;

        Request(int command, byte[] body) {
            this.command = command;
            this.body = body;
        }
    }

    /** One client connection. */
    public static final class Session {
        private final DataOutputStream out;

        Session(DataOutputStream out) {
            this.out = out;
        }

        /** Sends one packet, in a frame of its own. */
        public synchronized void send(int command, Wire body) throws IOException {
            byte[] bytes = body.bytes();
            out.writeShort(0x2425);
            out.writeShort(2 + 4 + bytes.length);
            out.writeShort(command);
            out.writeShort(bytes.length);
            out.write(bytes);
            out.flush();
        }

        /**
         * Sends several packets of one command in a single frame (the client reads one frame
         * every 100 ms).
         */
        public synchronized void send(int command, List<Wire> bodies) throws IOException {
            int length = 2;
            for (Wire body : bodies) {
                length += 4 + body.bytes().length;
            }
            out.writeShort(0x2425);
            out.writeShort(length);
            for (Wire body : bodies) {
                out.writeShort(command);
                out.writeShort(body.bytes().length);
                out.write(body.bytes());
            }
            out.flush();
        }
    }

    private final Map<Integer, List<Handler>> handlers = new HashMap<>();
    private final List<Request> received = new ArrayList<>();
    public final Roles roles = new Roles(this);
    public final World world = new World(this);
    public final Fight fight = new Fight(this);
    public final Guide guide = new Guide(this);
    public final Dialogs dialogs = new Dialogs(this);
    public final Missions missions = new Missions(this);
    public final Events events = new Events(this);
    public final Chat chat = new Chat(this);
    public final Items items = new Items(this);
    public final Mail mail = new Mail(this);
    public final Resources resources = new Resources(this);
    public final Pets pets = new Pets(this);
    public final Crafting crafting = new Crafting(this);
    public final Skills skills = new Skills(this);
    public final Family family = new Family(this);
    public final Gang gang = new Gang(this);
    public final Wars wars = new Wars(this);
    public final Activities activities = new Activities(this);
    public final Recharge recharge = new Recharge(this);
    public final Menus menus = new Menus(this);

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        new GameServer().start(port);
        System.out.println("game server stand-in on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }

    /** Adds a handler for the command; several run in the order added, each reading the whole body. */
    public void on(int command, Handler handler) {
        handlers.computeIfAbsent(command, c -> new ArrayList<>()).add(handler);
    }

    /** The body of the last request with this command, or null if none arrived. */
    public synchronized Wire last(int command) {
        for (int i = received.size() - 1; i >= 0; i--) {
            if (received.get(i).command == command) {
                return new Wire(received.get(i).body);
            }
        }
        return null;
    }

    /**
     * Listens on 127.0.0.1:port (0: any free port) in a daemon thread; each connection is served
     * in its own. Returns the port.
     */
    public int start(int port) throws IOException {
        ServerSocket listener = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = listener.accept();
                    Thread t = new Thread(() -> serve(socket));
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
        return listener.getLocalPort();
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            Session session = new Session(new DataOutputStream(s.getOutputStream()));
            while (true) {
                if (in.readUnsignedShort() != 0x2425) {
                    continue;
                }
                int length = in.readUnsignedShort();
                in.readUnsignedByte();
                int command = in.readUnsignedShort();
                byte[] body = new byte[length - 3];
                in.readFully(body);
                List<Handler> list;
                synchronized (this) {
                    received.add(new Request(command, body));
                    list = handlers.get(command);
                }
                System.out.println("game request " + command + ", " + body.length + " bytes");
                if (list == null) {
                    System.out.println("game stand-in: no handler for " + command);
                    continue;
                }
                synchronized (this) {
                    for (Handler handler : list) {
                        handler.handle(session, new Wire(body));
                    }
                }
            }
        } catch (IOException e) {
            // the client closed the connection
        }
    }
}
