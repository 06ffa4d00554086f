package stub;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the game server stand-in: chat lines (id chosen by the client, ChatLog). 494 from the
 * client: byte channel, str target (blank for a public line), str text. The line goes back to the
 * speaker (the only player here) as 494: byte channel, int speaker id, str speaker name, str text;
 * a private line (with a target) is sent on the private channel (5).
 */
public final class Chat {
    static final int PRIVATE = 5;

    private final Roles roles;
    /** The role each connection entered the world with. */
    private final Map<GameServer.Session, Roles.Role> speakers = new ConcurrentHashMap<>();

    Chat(GameServer server) {
        this.roles = server.roles;
        server.on(24, (s, in) -> {
            Roles.Role role = roles.find(in.i32());
            if (role != null) {
                speakers.put(s, role);
            }
        });
        server.on(494, this::say);
    }

    private void say(GameServer.Session session, Wire in) throws IOException {
        Roles.Role role = speakers.get(session);
        if (role == null) {
            return;
        }
        int channel = in.i8();
        String target = in.str();
        String text = in.str();
        if (!target.isEmpty()) {
            channel = PRIVATE;
        }
        session.send(494, new Wire().b(channel).s32(role.id).str(role.name).str(text));
    }
}
