package stub;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the game server stand-in: the player's title, chat channel and system menus (ids 760-763
 * chosen by the client, GameContext.CMD_SUB_MENU). 760 (byte mode) is answered with 760: byte
 * mode, then the server menu layout of 596 (SpriteAnimator2.read): mode 0 the hero's titles (by
 * level, and the post in its family), 1 the chat channels, 2 the system commands. The choices come
 * back on 761 (int title id, 0 none), 762 (int channel) and 763 (byte command, str text); the
 * title and channel are kept for the role, a feedback text (command 2) in feedback, and each is
 * answered with a text on its own id.
 */
public final class Menus {
    /** Titles by id (index), with the level a role needs for the first three. */
    static final String[] TITLES = {"", "Tân thủ", "Hiệp khách", "Đại hiệp"};
    static final int[] TITLE_LEVELS = {0, 1, 10, 30};
    /** Family posts (Family.Member.rank); title id 10 + post. */
    static final String[] POSTS = {"Tộc trưởng", "Phó tộc trưởng", "Trưởng lão", "Thành viên"};
    /** Chat channels one can speak on (ChoiceOptions.names of the client). */
    static final int[] CHANNELS = {0, 1, 2, 3, 4};
    static final String[] CHANNEL_NAMES = {"Thế giới", "Hiện tại", "Đội ngũ", "Gang", "Gia đình"};
    /** System commands by code; 3 is none. */
    static final String[] COMMANDS = {"Vị trí", "Nhân vật", "Góp ý", null, "Đăng nhập lại", "Làm mới", "Xóa trò chuyện"};

    private final Roles roles;
    private final World world;
    private final Family family;
    /** The role each connection entered the world with. */
    private final Map<GameServer.Session, Roles.Role> players = new ConcurrentHashMap<>();
    /** Title id and channel each role chose. */
    public final Map<Integer, Integer> titles = new ConcurrentHashMap<>();
    public final Map<Integer, Integer> channels = new ConcurrentHashMap<>();
    /** Feedback texts received (command 2). */
    public final List<String> feedback = new ArrayList<>();

    Menus(GameServer server) {
        this.roles = server.roles;
        this.world = server.world;
        this.family = server.family;
        server.on(24, (s, in) -> {
            Roles.Role role = roles.find(in.i32());
            if (role != null) {
                players.put(s, role);
            }
        });
        server.on(760, this::menu);
        server.on(761, this::title);
        server.on(762, this::channel);
        server.on(763, this::command);
    }

    /** Name of a title the role has, or null. */
    private String titleOf(Roles.Role role, int id) {
        if (id > 0 && id < TITLES.length && role.level >= TITLE_LEVELS[id]) {
            return TITLES[id];
        }
        Family.Fam fam = role.id == family.heroId ? family.own() : null;
        if (fam != null && id == 10 + fam.member(role.id).rank) {
            return POSTS[id - 10] + " " + fam.name;
        }
        return null;
    }

    /** 760: byte mode; the menu of that mode. */
    private void menu(GameServer.Session session, Wire in) throws IOException {
        Roles.Role role = players.get(session);
        int mode = in.i8();
        if (role == null) {
            return;
        }
        Wire w = new Wire().b(mode);
        if (mode == 0) {
            // "Cấp bậc" and "Gia đình" open the titles of their kind; "Bỏ danh hiệu" is title 0.
            List<Integer> ranks = new ArrayList<>();
            for (int id = 1; id < TITLES.length; id++) {
                if (titleOf(role, id) != null) {
                    ranks.add(id);
                }
            }
            Family.Fam fam = role.id == family.heroId ? family.own() : null;
            w.b(fam == null ? 2 : 3);
            w.str("Cấp bậc").b(0).b(0).b(ranks.size());
            for (int id : ranks) {
                w.str(TITLES[id]).s32(id).b(0);
            }
            if (fam != null) {
                int id = 10 + fam.member(role.id).rank;
                w.str("Gia đình").b(0).b(0).b(1).str(titleOf(role, id)).s32(id).b(0);
            }
            w.str("Bỏ danh hiệu").b(0).b(0).b(0);
        } else if (mode == 1) {
            w.b(CHANNELS.length);
            for (int i = 0; i < CHANNELS.length; i++) {
                w.str(CHANNEL_NAMES[i]).b(CHANNELS[i]).b(0).b(0);
            }
        } else {
            w.b(COMMANDS.length - 1);
            for (int code = 0; code < COMMANDS.length; code++) {
                if (COMMANDS[code] != null) {
                    w.str(COMMANDS[code]).b(code).b(0).b(0);
                }
            }
        }
        // no answer id, no extra bytes: the client's own menus answer on 761-763
        session.send(760, w.s16(0).b(0));
    }

    /** 761: int title id; the title the hero now shows. */
    private void title(GameServer.Session session, Wire in) throws IOException {
        Roles.Role role = players.get(session);
        int id = in.i32();
        String name = role == null ? null : titleOf(role, id);
        String text;
        if (id == 0 && role != null) {
            titles.remove(role.id);
            text = "Đã bỏ danh hiệu.";
        } else if (name == null) {
            text = "Bạn chưa có danh hiệu này.";
        } else {
            titles.put(role.id, id);
            text = "Danh hiệu: " + name;
        }
        session.send(761, new Wire().str(text));
    }

    /** 762: int channel; the channel the hero now speaks on. */
    private void channel(GameServer.Session session, Wire in) throws IOException {
        Roles.Role role = players.get(session);
        int channel = in.i32();
        for (int i = 0; i < CHANNELS.length; i++) {
            if (CHANNELS[i] == channel && role != null) {
                channels.put(role.id, channel);
                session.send(762, new Wire().str("Kênh phát biểu: " + CHANNEL_NAMES[i]));
                return;
            }
        }
        session.send(762, new Wire().str("Không thể phát biểu trên kênh này."));
    }

    /** 763: byte command, str text; 0 the hero's place, 1 the hero, 2 feedback. */
    private void command(GameServer.Session session, Wire in) throws IOException {
        Roles.Role role = players.get(session);
        int code = in.i8();
        String text = in.str();
        if (role == null) {
            return;
        }
        String answer;
        switch (code) {
            case 0: {
                int[] place = world.place(role.id);
                answer = place == null ? "Chưa vào bản đồ." : role.name + " ở (" + place[0] * 3 / 4 + ", " + place[1] * 3 / 4 + ").";
                break;
            }
            case 1:
                answer = role.name + ", cấp " + role.level + ".";
                break;
            case 2:
                feedback.add(text);
                answer = "Đã nhận góp ý: " + text;
                break;
            default:
                answer = "Lệnh không có.";
                break;
        }
        session.send(763, new Wire().str(answer));
    }
}
