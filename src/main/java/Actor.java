import javax.microedition.lcdui.Graphics;

public abstract class Actor {
    public int posX, posY, width, height;
    protected short timer = 15;
    protected String label;
    protected byte layer, kind, group;
    protected int color = ColorPalette.white;

    /**
     * Khởi tạo đối tượng Actor.
     */
    public Actor() {
    }

    /**
     * Khởi tạo đối tượng Actor với các tham số cụ thể.
     * @param kind Loại thực thể
     * @param label Nhãn của thực thể
     * @param layer Lớp chứa thực thể
     * @param group Nhóm chứa thực thể
     * @param timer Thời gian hoạt động của thực thể
     * @param color Màu của thực thể
     */
    public Actor(byte kind, String label, byte layer, byte group, short timer, int color) {
        this.kind = kind;
        this.label = label;
        this.layer = layer;
        this.group = group;
        this.timer = timer;
        this.color = color;
    }

    public final byte getKind() {
        return kind;
    }

    public final byte getGroup() {
        return group;
    }

    public final short getTimer() {
        return timer;
    }

    public final void setTimer(short timer) {
        this.timer = timer;
    }

    public final String getLabel() {
        return label;
    }

    /**
     * Cập nhật trạng thái của thực thể sau mỗi bước thời gian.
     * @return Trả về true nếu thời gian kết thúc, ngược lại false
     */
    public boolean tick() {
        // Counts down to 0. Once at 0, every tick returns true and the timer stays 0. A negative
        // timer never changes. For example, timer 2 returns false, false, then true.
        boolean finishedTimer = false;
        if (timer > -1) {
            timer--;
            if (timer == -1) {
                timer++;
                finishedTimer = true;
            }
        }
        return finishedTimer;
    }

    /**
     * Xóa nhãn của thực thể.
     */
    public final void clearLabel() {
        label = null;
    }

    /**
     * Vẽ thực thể lên màn hình.
     * @param g Đối tượng đồ họa dùng để vẽ
     */
    public abstract void paint(Graphics g);

    /**
     * Matches equals: only the label counts, so actors of the same class with equal labels are
     * equal.
     */
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (label == null ? 0 : label.hashCode());
        return result;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Actor other = (Actor) obj;
        if (label == null) {
            if (other.label != null) {
                return false;
            }
        } else if (!label.equals(other.label)) {
            return false;
        }
        return true;
    }

}
