package stub;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the game server stand-in: the account's roles (RoleSelectScreen). 20 lists them, 18
 * sends the create data (six occupations, hair and face lists), 16 creates a role, 22 deletes
 * one, 303 renames one. The list is kept in memory: a created role stays in it, a deleted one
 * goes. Bodies are the sprite sets obj/117 (male) and obj/116 (female); a role's parts are 12
 * sheet ids, hair in part 0 and face in part 11.
 */
public final class Roles {
    static final int MAX_ROLES = 4;
    static final String ORIGIN = "Máy chủ thử nghiệm";
    /** Hair and face choices: code, sheet id, name. */
    static final int[][] HAIRS = {{1, 1101}, {2, 1102}};
    static final String[] HAIR_NAMES = {"Tóc đen", "Tóc nâu"};
    static final int[][] FACES = {{1, 1111}, {2, 1112}};
    static final String[] FACE_NAMES = {"Mặt hiền", "Mặt dữ"};

    public static final class Role {
        public final int id;
        public String name;
        public final int occupation;
        public final int gender;
        public final int level;
        public final int hair;
        public final int face;
        public boolean needsRename;

        Role(int id, String name, int occupation, int gender, int level, int hair, int face, boolean needsRename) {
            this.id = id;
            this.name = name;
            this.occupation = occupation;
            this.gender = gender;
            this.level = level;
            this.hair = hair;
            this.face = face;
            this.needsRename = needsRename;
        }

        /** Body sprite set of the role's gender. */
        public int sprite() {
            return gender == 0 ? 117 : 116;
        }
    }

    public final List<Role> list = new ArrayList<>();
    private int nextId = 103;

    Roles(GameServer server) {
        list.add(new Role(101, "Long", 0, 0, 12, 1101, 1111, false));
        list.add(new Role(102, "Vân", 3, 1, 5, 1102, 1112, true));
        server.on(20, (s, in) -> s.send(20, roleList()));
        server.on(18, (s, in) -> s.send(18, createData()));
        server.on(16, (s, in) -> s.send(16, create(in)));
        server.on(22, (s, in) -> s.send(22, delete(in)));
        server.on(303, (s, in) -> s.send(303, rename(in)));
    }

    public Role find(int id) {
        for (Role r : list) {
            if (r.id == id) {
                return r;
            }
        }
        return null;
    }

    private Role findByName(String name) {
        for (Role r : list) {
            if (r.name.equals(name)) {
                return r;
            }
        }
        return null;
    }

    private Wire roleList() {
        Wire w = new Wire().b(1).b(list.size());
        for (Role r : list) {
            role(w, r);
        }
        return w;
    }

    /** RoleSelectScreen.readRole: id, origin, name, occupation, gender, level, mapping flag, appearance, rename flag. */
    private static void role(Wire w, Role r) {
        w.s32(r.id).str(ORIGIN).str(r.name).b(r.occupation).b(r.gender).s16(r.level).bool(false);
        appearance(w, r.sprite(), r.hair, r.face);
        w.bool(r.needsRename);
    }

    /** ItemSlot2.load: sprite id, variant, 12 part sheet ids (-1 none). */
    private static void appearance(Wire w, int sprite, int hair, int face) {
        w.s16(sprite).b(0).b(12).s16(hair);
        for (int i = 1; i < 11; i++) {
            w.s16(-1);
        }
        w.s16(face);
    }

    private Wire createData() {
        Wire w = new Wire().b(1).b(6);
        for (int occupation = 0; occupation < 6; occupation++) {
            w.bool(false);
            appearance(w, 117, -1, -1);
            appearance(w, 116, -1, -1);
        }
        w.b(0);
        for (int list = 0; list < 4; list++) {
            int[][] codes = list < 2 ? HAIRS : FACES;
            String[] names = list < 2 ? HAIR_NAMES : FACE_NAMES;
            w.b(codes.length);
            for (int i = 0; i < codes.length; i++) {
                w.s16(codes[i][0]).s16(codes[i][1]).str(names[i]);
            }
        }
        return w.str("Hiệp");
    }

    private static int sheetOf(int[][] codes, int code) {
        for (int[] c : codes) {
            if (c[0] == code) {
                return c[1];
            }
        }
        return codes[0][1];
    }

    /** 16: name, occupation, gender, hair code, face code; 1 + the role, 4 name taken, 5 bad name, 3 list full. */
    private Wire create(Wire in) {
        String name = in.str().trim();
        int occupation = in.i8();
        int gender = in.i8();
        int hair = in.i16();
        int face = in.i16();
        if (name.isEmpty() || name.length() > 6) {
            return new Wire().b(5);
        }
        if (findByName(name) != null) {
            return new Wire().b(4);
        }
        if (list.size() >= MAX_ROLES) {
            return new Wire().b(3);
        }
        Role r = new Role(nextId++, name, occupation, gender, 1, sheetOf(HAIRS, hair), sheetOf(FACES, face), false);
        list.add(r);
        Wire w = new Wire().b(1);
        role(w, r);
        return w;
    }

    /** 22: role id, password; 1 when deleted, else 0 and the reason. */
    private Wire delete(Wire in) {
        Role r = find(in.i32());
        if (r == null) {
            return new Wire().b(0).str("Vai trò không tồn tại");
        }
        list.remove(r);
        return new Wire().b(1);
    }

    /** 303: role id, new name; 1 renamed, -1 bad name, -3 name taken. */
    private Wire rename(Wire in) {
        Role r = find(in.i32());
        String name = in.str().trim();
        if (r == null || name.isEmpty() || name.length() > 6) {
            return new Wire().b(-1);
        }
        if (findByName(name) != null) {
            return new Wire().b(-3);
        }
        r.name = name;
        r.needsRename = false;
        return new Wire().b(1);
    }
}
