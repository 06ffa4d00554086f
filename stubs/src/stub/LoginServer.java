package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the login (sign-in) server, not the real service. It answers the client's HTTP
 * requests (NetworkThread: POST body u16 length, i8 command, fields; reply u16 length, i8 reply
 * id, fields) for registration, login, quick play, the notice page and the account-security
 * forms. Accounts live in memory. The client reaches it through the JVM setting
 * http.proxyHost/http.proxyPort, so the host names in the client's URLs are never resolved.
 * Every server list names one game server: the game server stand-in at host:port from the
 * command line.
 *
 * usage: LoginServer httpPort gameHost gamePort
 */
public final class LoginServer {
    public static final class Account {
        final int id;
        public String password;
        public String advanced = "";
        String phone = "";
        String email = "";
        String realName = "";
        String idNumber = "";
        boolean frozen;

        Account(int id, String password) {
            this.id = id;
            this.password = password;
        }
    }

    private final Map<String, Account> accounts = new HashMap<>();
    /** Command ids received, oldest first. */
    public final java.util.List<Integer> received = new java.util.ArrayList<>();
    private final Random random = new Random();
    private final String gameAddress;
    private int nextId = 1001;
    private int guestCount = 0;

    public LoginServer(String gameHost, int gamePort) {
        this.gameAddress = gameHost + ":" + gamePort;
    }

    /** Arguments: port, game server host, game server port[, server code]. */
    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        LoginServer server = new LoginServer(args[1], Integer.parseInt(args[2]));
        if (args.length > 3) {
            server.serverCode = Integer.parseInt(args[3]);
        }
        server.start(port);
        System.out.println("login stand-in on 127.0.0.1:" + port + ", game server " + server.gameAddress);
    }

    public HttpServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
        return http;
    }

    private void serve(HttpExchange exchange) throws IOException {
        byte[] reply;
        try (DataInputStream in = new DataInputStream(exchange.getRequestBody())) {
            int length = in.readUnsignedShort();
            byte[] body = new byte[length];
            in.readFully(body);
            Wire request = new Wire(java.util.Arrays.copyOfRange(body, 1, body.length));
            synchronized (this) {
                received.add((int) body[0]);
                System.out.println("request " + body[0]);
                reply = answer(body[0], request);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Wire().b(-9).bytes();
        }
        byte[] framed = new Wire().s16(reply.length).raw(reply).bytes();
        exchange.sendResponseHeaders(200, framed.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(framed);
        }
    }

    /** Builds the reply (id and fields) to one request. */
    byte[] answer(int command, Wire in) {
        switch (command) {
            case 32:
                return new Wire().b(-32).str("Thông báo").str("Chào mừng bạn đến với máy chủ thử nghiệm. Hãy giữ an toàn cho tài khoản của bạn.").str("127.0.0.1/thongbao").bytes();
            case 34:
                return new Wire().b(-34).b(0).bytes();
            case 23:
                return new Wire().b(23).str(Long.toHexString(random.nextLong() & Long.MAX_VALUE)).bytes();
            case 39:
                return quickPlay(in);
            case 22:
            case 1:
                return login(command, in);
            case 2:
                return registration(in);
            case 14:
                return changePassword(in);
            default:
                return security(command, in);
        }
    }

    private byte[] quickPlay(Wire in) {
        skipHeader(in, true);
        String name;
        do {
            name = "khach" + (++guestCount + 1000);
        } while (accounts.containsKey(name));
        String password = String.valueOf(100000 + random.nextInt(900000));
        Account account = register(name, password);
        Wire reply = new Wire().b(-39).b(1).str(name).str(password);
        return serverList(reply, account).bytes();
    }

    /** Login (1) and quick login (22) send the same fields; a wrong password gets result 0. */
    private byte[] login(int command, Wire in) {
        skipHeader(in, false);
        Account account = accounts.get(in.str());
        String error = check(account, in.str());
        if (error != null) {
            return new Wire().b(-command).b(0).str(error).bytes();
        }
        if (command == 22) {
            return new Wire().b(-22).b(1).bool(false).s32(account.id).b(1).str(gameAddress).s32(serverCode).bytes();
        }
        return serverList(new Wire().b(-1).b(1), account).bytes();
    }

    private byte[] registration(Wire in) {
        skipHeader(in, true);
        String name = in.str();
        String password = in.str();
        if (accounts.containsKey(name)) {
            String suggestion = name;
            for (int n = 1; accounts.containsKey(suggestion); n++) {
                suggestion = name + n;
            }
            return new Wire().b(-2).b(4).str("Tài khoản đã tồn tại").str(suggestion).bytes();
        }
        return serverList(new Wire().b(-2).b(1), register(name, password)).bytes();
    }

    public synchronized Account account(String name) {
        return accounts.get(name);
    }

    /** Creates an account, as a registration does. */
    public synchronized Account register(String name, String password) {
        Account account = new Account(nextId++, password);
        accounts.put(name, account);
        return account;
    }

    private byte[] changePassword(Wire in) {
        byte kind = in.i8();
        Account account = accounts.get(in.str());
        String old = in.str();
        String fresh = in.str();
        if (kind == 0) {
            String error = check(account, old);
            if (error != null) {
                return new Wire().b(-14).b(0).str(error).bytes();
            }
            account.password = fresh;
            return new Wire().b(-14).b(1).str("Thay đổi mật khẩu thành công").bytes();
        }
        if (account == null || account.advanced.isEmpty() || !account.advanced.equals(old)) {
            return new Wire().b(-14).b(0).str("Mật khẩu cấp cao không đúng").bytes();
        }
        account.advanced = fresh;
        return new Wire().b(-14).b(1).str("Thay đổi mật khẩu cấp cao thành công").bytes();
    }

    /** The personal centre's forms (AccountActionForm modes 21 to 30). */
    private byte[] security(int command, Wire in) {
        if (command == 20 || command == 21 || command == 33) {
            in.i8(); in.i8(); in.i8(); in.i8();
        }
        Account account = accounts.get(in.str());
        if (account == null) {
            return result(command, false, "Tài khoản không tồn tại");
        }
        switch (command) {
            case 20: {
                String password = in.str();
                String advanced = in.str();
                if (!account.password.equals(password)) {
                    return result(command, false, "Mật khẩu không đúng");
                }
                if (!account.advanced.isEmpty()) {
                    return result(command, false, "Mật khẩu cấp cao đã được thiết lập");
                }
                account.advanced = advanced;
                return result(command, true, "Thiết lập mật khẩu cấp cao thành công");
            }
            case 26: {
                byte way = in.i8();
                String target = way == 0 ? account.phone : account.email;
                if (target.isEmpty()) {
                    return result(command, false, way == 0 ? "Chưa ràng buộc điện thoại" : "Chưa ràng buộc hộp thư");
                }
                return result(command, true, "Mật khẩu đã được gửi tới " + target);
            }
            case 27:
            case 29: {
                String advanced = in.str();
                String target = in.str();
                if (!advancedMatches(account, advanced)) {
                    return result(command, false, "Mật khẩu cấp cao không đúng");
                }
                if (command == 27) {
                    account.phone = target;
                } else {
                    account.email = target;
                }
                return result(command, true, "Ràng buộc thành công");
            }
            case 28:
            case 30: {
                if (!advancedMatches(account, in.str())) {
                    return result(command, false, "Mật khẩu cấp cao không đúng");
                }
                if (command == 28) {
                    account.phone = "";
                } else {
                    account.email = "";
                }
                return result(command, true, "Gỡ ràng buộc thành công");
            }
            case 31: {
                String password = in.str();
                String advanced = in.str();
                String realName = in.str();
                in.i8();
                String number = in.str();
                if (!account.password.equals(password) || !advancedMatches(account, advanced)) {
                    return result(command, false, "Mật khẩu không đúng");
                }
                account.realName = realName;
                account.idNumber = number;
                return result(command, true, "Ràng buộc tài liệu thành công");
            }
            case 21:
            case 33: {
                String number = in.str();
                if (account.idNumber.isEmpty() || !account.idNumber.equals(number)) {
                    return result(command, false, "Số giấy tờ không đúng");
                }
                account.frozen = command == 21;
                return result(command, true, command == 21 ? "Tài khoản đã bị đóng băng" : "Tài khoản đã được tan băng");
            }
            default:
                return new Wire().b(-9).bytes();
        }
    }

    /** Replies -20, -21 and -33 carry only a message; -26 to -31 a result byte first. */
    private static byte[] result(int command, boolean ok, String message) {
        Wire reply = new Wire().b(-command);
        if (command >= 26 && command <= 31) {
            reply.b(ok ? 1 : 0);
        }
        return reply.str(message).bytes();
    }

    private static boolean advancedMatches(Account account, String advanced) {
        return !account.advanced.isEmpty() && account.advanced.equals(advanced);
    }

    private static String check(Account account, String password) {
        if (account == null || !account.password.equals(password)) {
            return "Tên người dùng hoặc mật khẩu không đúng";
        }
        if (account.frozen) {
            return "Tài khoản đã bị đóng băng";
        }
        return null;
    }

    /** Network type, version bytes, device flag, save count and last user, then channel id. */
    private static void skipHeader(Wire in, boolean withDevice) {
        in.i8();
        in.i8(); in.i8(); in.i8(); in.i8();
        if (withDevice) {
            in.bool();
            if (in.i8() != 0) {
                in.str();
            }
        }
        in.str();
    }

    /** The server list (LoginCanvas.readDataTable): one row, the game server stand-in. */
    private Wire serverList(Wire reply, Account account) {
        return reply.bool(false).s32(account.id).s32(1)
                .s32(1).str("Máy chủ thử nghiệm").str(gameAddress).b(0).b(0).str("");
    }

    /** Code of the game server handed with a quick login (-22); the recharge layouts follow it. */
    public int serverCode = 1;
}
