/*
 * Runs a tutorial guide whose progress is a bit set in flags, one bit per group of steps. load
 * reads flags, a target NPC id, two further target ids and a list of accepted answers, and puts
 * the machine into STATE_TALK. From STATE_TALK, a group is started by update polling screen and
 * target conditions, by onEvent mapping UI events, or by checkAnswer mapping a chosen reply.
 * startAction begins a group from stepTable, and startStep enters STATE_ACTION to show text or
 * open pages. getPriority maps keys while a step is shown and arms completeStep, which calls
 * advance; once a group's steps run out, its bit is set and its id is sent to the server.
 */
import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 新手指引管理器
public final class GuideManager {
    // 新手指引文本配置
    private String[] texts = {"Master, b\u1ea1n cu\u1ed1i c\u00f9ng c\u0169ng tho\u00e1t kh\u1ecfi Betau t\u1ed5ng th\u1ec3 b\u1ea1n m\u1ed9t th\u1eddi gian d\u00e0i t\u1ed5ng th\u1ec3 nh\u00ecn th\u1ea5y c\u00f4 \u1ea5y",
            "", "Danh m\u1ee5c ch\u00ednh",
            "X\u00e1c \u0111\u1ecbnh c\u00e1c n\u00fat b\u1ea5m b\u00ean tr\u00e1i \u0111\u1ec3 v\u00e0o xem chi ti\u1ebft nhi\u1ec7m v\u1ee5",
            "OK \u0111\u1ec3 ch\u1ea5p nh\u1eadn c\u00e1c c\u00f4ng vi\u1ec7c nh\u1ea5n n\u00fat tr\u00e1i ho\u1eb7c ph\u00edm",
            "N\u00fat \u0111\u1ec3 ch\u1ecdn Yao b\u0103ng d\u00e0nh",
            "B\u1ea5m ph\u00edm v\u00e0o b\u1ed9 s\u01b0u t\u1eadp",
            "B\u1ea5m n\u00fat b\u00ean tr\u00e1i ho\u1eb7c ph\u00edm \u0111\u1ec3 m\u1edf Task Actions \u0111\u01a1n",
            "Treasures click tr\u00e1i ho\u1eb7c n\u00fat \u0111\u1ec3 \u0111\u01b0a l\u00ean menu Actions",
            "Nh\u1ea5n v\u00e0o n\u00fat b\u00ean tr\u00e1i ho\u1eb7c t\u1ef1 \u0111\u1ed9ng chuy\u1ec3n h\u01b0\u1edbng \u0111\u1ebfn m\u1ee5c ti\u00eau",
            "Nh\u1ea5n tr\u00e1i ho\u1eb7c ph\u00edm \u0111\u1ec3 ho\u00e0n th\u00e0nh nhi\u1ec7m v\u1ee5",
            "Ch\u00eca kh\u00f3a \u0111\u1ec3 ch\u1ecdn con qu\u00e1i v\u1eadt",
            "T\u1ea5t c\u1ea3 m\u1ecdi th\u1ee9 \u0111\u00e3 s\u1eb5n s\u00e0ng, nh\u1ea5n n\u00fat gi\u1eefa c\u00f3 th\u1ec3 \u0111\u01b0\u1ee3c trang b\u1ecb v\u1edbi",
            "T\u1ea5t c\u1ea3 m\u1ecdi th\u1ee9 \u0111\u00e3 \u0111\u01b0\u1ee3c ho\u00e0n th\u00e0nh, ch\u1ee7 s\u1edf h\u1eefu c\u00f3 th\u1ec3 tr\u1edf l\u1ea1i",
            "Nh\u1ea5n n\u00fat \u0111\u1ec3 ch\u1ecdn m\u1ed9t c\u00e2u tr\u1ea3 l\u1eddi",
            "T\u1ea5t c\u1ea3 m\u1ecdi th\u1ee9 \u0111\u00e3 s\u1eb5n s\u00e0ng, nh\u1ea5n ch\u00eca kh\u00f3a \u0111\u1ec3 h\u1ecdc",
            "Nghi\u00ean c\u1ee9u t\u1ed5ng th\u1ec3 \u0111\u00e3 ho\u00e0n th\u00e0nh, b\u1ea1n c\u00f3 th\u1ec3 quay tr\u1edf l\u1ea1i",
            "Th\u1ea1c s\u0129 l\u01b0u \u00fd r\u1eb1ng h\u00e0nh \u0111\u1ed9ng n\u00e0y ph\u1ea3i theo h\u01b0\u1edbng \u0111\u1ec3 nh\u1eafm m\u1ee5c ti\u00eau",
            "M\u1ee5c ti\u00eau, ch\u1ee7 c\u00e1c k\u1ef9 n\u0103ng thi\u1ebft l\u1eadp \u0111\u1ec3 thanh ph\u00edm t\u1eaft",
            "Th\u1ea7y nh\u1ea5n n\u00fat b\u00ean tr\u00e1i \u0111\u1ec3 tr\u00ecnh thi\u1ebft l\u1eadp",
            "Nh\u1ea5n v\u00e0o n\u00fat b\u00ean tr\u00e1i ho\u1eb7c ph\u00edm \u0111\u1ec3 xem c\u00e1c chi ti\u1ebft nhi\u1ec7m v\u1ee5",
            "Xin ch\u1ee7, b\u1ea5m ph\u00edm \u0111\u1ec3 nh\u1ea3y",
            "Th\u1ea1c s\u0129, nh\u1ea5n n\u00fat b\u00ean tr\u00e1i ho\u1eb7c ph\u00edm, b\u1ea1n c\u00f3 th\u1ec3 m\u1edf menu Actions",
            "Th\u1ea1c s\u0129 ch\u00fa \u00fd yo, chuy\u1ec3n h\u01b0\u1edbng m\u1ee5c ti\u00eau b\u00ean ph\u1ea3i, nh\u1edb nh\u1edb",
            "Ch\u1ee7 s\u1edf h\u1eefu, b\u1ea1n c\u00f3 th\u1ec3 d\u1ec5 d\u00e0ng b\u1ea5m n\u00fat m\u1ed9t k\u1ef9 n\u0103ng m\u1edbi trong c\u00e1c c\u1ed9t t\u00f9y ch\u1ec9nh",
            "Th\u1ea1c s\u0129, k\u1ef9 n\u0103ng \u0111\u00e3 \u0111\u01b0\u1ee3c thi\u1ebft l\u1eadp th\u00e0nh c\u00f4ng, h\u00e3y nh\u1edb nh\u1ea5n n\u00fat b\u00ean tr\u00e1i \u0111\u1ec3 tr\u00ecnh thi\u1ebft l\u1eadp!",
            "Ch\u1ee7 s\u1edf h\u1eefu, d\u01b0\u1edbi s\u1ef1 ch\u1ec9 \u0111\u1ea1o c\u1ee7a c\u00e1c t\u1eadp tin \u0111\u00ednh k\u00e8m kh\u00f3a ph\u00edm",
            "Master, nh\u1ea5n n\u00fat \u0111\u1ec3 x\u00e1c \u0111\u1ecbnh ph\u00ed",
            "Th\u1ea1c s\u0129 ah, nh\u1ea5n n\u00fat \u0111\u1ec3 s\u1eed d\u1ee5ng kho b\u00e1u",
            "Th\u1ea1c s\u0129, b\u1ea1n c\u00f3 th\u1ec3 quay tr\u1edf l\u1ea1i!",
            "Th\u1ea1c s\u0129, b\u1ea5m n\u00fat sang tr\u00e1i ho\u1eb7c trung b\u00ecnh, mang l\u1ea1i menu Actions v\u1eadt nu\u00f4i.",
            "Th\u1ea1c s\u0129, nh\u1ea5n n\u00fat b\u00ean tr\u00e1i ho\u1eb7c ph\u00edm, b\u1ea1n c\u00f3 th\u1ec3 tri\u1ec7u t\u1eadp v\u1eadt nu\u00f4i ch\u01a1i",
            "C\u00e1c ho\u1ea1t \u0111\u1ed9ng \u0111\u00e3 \u0111\u01b0\u1ee3c ho\u00e0n th\u00e0nh, ch\u1ee7 s\u1edf h\u1eefu c\u00f3 th\u1ec3 tr\u1edf l\u1ea1i",
            "Ti\u1ebfp t\u1ee5c \u0111\u1ed1i tho\u1ea1i v\u1edbi m\u1ed9t ch\u00fat suy y\u1ebfu trong ch\u00ednh",
            "Ch\u00eca kh\u00f3a \u0111\u1ec3 t\u1ea5n c\u00f4ng",
            "N\u00fat \u0111\u1ec3 x\u00e1c nh\u1eadn ch\u1ecdn m\u1ed9t c\u00e2u tr\u1ea3 l\u1eddi",
            "Nh\u1ea5n chu\u1ed9t gi\u1eefa \u0111\u1ec3 g\u1eedi c\u00e2u tr\u1ea3 l\u1eddi",
            "Xin ch\u1ee7, b\u1ea5m ph\u00edm \u0111\u1ec3 nh\u1ea3y",
            "Th\u1ea1c s\u0129, b\u1ea1n c\u00f3 th\u1ec3 quay tr\u1edf l\u1ea1i!",
            "\u0110\u00e2y l\u00e0 d\u00f2ng ch\u1ea3y c\u1ee7a h\u1ec7 th\u1ed1ng kinh tuy\u1ebfn c\u1ee7a c\u00e1c b\u1eadc th\u1ea7y c\u1ee7a c\u01a1 th\u1ec3, h\u01a1i suy y\u1ebfu r\u00f5 r\u00e0ng c\u1ea3m th\u1ea5y t\u1ee9c gi\u1eadn ch\u1ee7",
            "Nh\u1ea5n chu\u1ed9t gi\u1eefa \u0111\u1ec3 c\u00e1c t\u00e1c \u0111\u1ed9ng c\u1ee7a c\u00e1c \u0111i\u1ec3m ch\u00e2m c\u1ee9u",
            "", "",
            "Ch\u1ecdn t\u00e1m m\u1eb7t h\u00e0ng ba l\u00f4 khi ch\u1ee7 s\u1edf h\u1eefu, b\u1ea1n c\u00f3 th\u1ec3 m\u1edf ba l\u00f4.",
            "Khi thuy\u1ec1n tr\u01b0\u1edfng \u0111\u01b0\u1ee3c ch\u1ecdn. Thi\u1ebft b\u1ecb, b\u1ea1n c\u00f3 th\u1ec3 th\u1ea5y c\u00e1c thi\u1ebft b\u1ecb m\u1edbi.",
            "Th\u1ea1c s\u0129 ah, nh\u00ecn, \u0111i\u1ec1u n\u00e0y ch\u1ec9 l\u00e0 b\u01b0\u1edbc \u0111\u1ea7u ti\u00ean.",
            "Xem t\u1ed5ng th\u1ec3, 2 n\u00fat Set \u0111\u00e3 \u0111\u01b0\u1ee3c ch\u1ecdn, l\u00e0 \u01b0u ti\u00ean th\u1ee9 hai",
            "Th\u1ea7y b\u1ea1n ch\u1ecdn chi\u1ebfn \u0111\u1ea5u t\u00f9y ch\u1ec9nh, b\u1ea1n c\u00f3 th\u1ec3 t\u00f9y \u00fd thi\u1ebft l\u1eadp c\u00e1c ch\u1ebf \u0111\u1ed9 chi\u1ebfn \u0111\u1ea5u.",
            "Th\u1ea1c s\u0129, ch\u1ecdn m\u1ed9t kho b\u00e1u, ch\u1ec9 l\u00e0 b\u01b0\u1edbc \u0111\u1ea7u ti\u00ean",
            "Ch\u1ecdn Reveal Jane v\u1eadt nu\u00f4i khi ch\u1ee7 s\u1edf h\u1eefu, b\u1ea1n c\u00f3 th\u1ec3 th\u1ea5y h\u1ecd nh\u00ecn.",
            "Xin vui l\u00f2ng t\u1ed5ng th\u1ec3 \u0111\u1ec3 gi\u1eef trong t\u00e2m tr\u00ed r\u1eb1ng \u1edf \u0111\u00e2y. V\u00f5 thu\u1eadt di chuy\u1ec3n v\u00e0 yo",
            "Ch\u1ecdn m\u1ed9t. Qui kinh",
            "Ch\u1ee7 s\u1edf h\u1eefu, b\u1ea5t c\u1ee9 khi n\u00e0o b\u1ea1n s\u1eed d\u1ee5ng ph\u00edm sao, t\u00f4i c\u1ea3m th\u1ea5y cu\u1ed9c g\u1ecdi c\u1ee7a b\u1ea1n.",
            "Xin ch\u00fac m\u1eebng t\u1ed5ng th\u1ec3 \u0111\u1ec3 c\u00f3 \u0111\u01b0\u1ee3c thi\u1ebft b\u1ecb nhi\u1ec1u h\u01a1n, \u0111\u1ec3 h\u01a1i suy y\u1ebfu ch\u1ee7 y\u1ebfu l\u00e0 thay \u0111\u1ed5i, xin vui l\u00f2ng b\u1ea5m ph\u00edm m\u1ec1m tr\u00e1i \u0111\u1ec3 truy c\u1eadp menu ch\u00ednh",
            "K\u1ef9 n\u0103ng t\u1ed5ng th\u1ec3 v\u1eadt b\u1ea1n c\u00f3 th\u1ec3 c\u1ea5u h\u00ecnh n\u00f3 v\u00e0o thanh ph\u00edm t\u1eaft, nh\u1ea5n v\u00e0o n\u00fat ph\u1ea7n m\u1ec1m tr\u00e1i \u0111\u1ec3 v\u00e0o menu ch\u00ednh",
            "V\u1ec1 ph\u00eda tr\u01b0\u1edbc, l\u00e0m cho nh\u00e0 l\u00e3nh \u0111\u1ea1o suy y\u1ebfu c\u1ee7a ng\u01b0\u1eddi d\u00e2n, k\u1ec3 t\u1eeb khi \u0111\u1ecbnh ngh\u0129a c\u1ee7a chi\u1ebfn \u0111\u1ea5u, ch\u1ee7 nh\u00e0 s\u1ebd nh\u1eadn \u0111\u01b0\u1ee3c \u0111\u1ec3 b\u1ea3o v\u1ec7 c\u00e1c y\u1ebfu \u0111i m\u1ed9t ch\u00fat.",
            "Xin ch\u00fac m\u1eebng cho ch\u1ee7 s\u1edf h\u1eefu, tinh th\u1ea7n huy\u1ec1n tho\u1ea1i v\u1eadt nu\u00f4i",
            "C\u00e1c ch\u1ee7 s\u1edf h\u1eefu mu\u1ed1n m\u1edf ra c\u00e1c kinh tuy\u1ebfn, h\u01a1i suy y\u1ebfu \u0111\u1ebfn vi\u1ec7c thi h\u00e0nh ph\u00e1p lu\u1eadt ch\u00ednh ng\u01b0\u1eddi",
            "K\u1ef9 n\u0103ng \u0111\u00e3 \u0111\u01b0\u1ee3c c\u1ea5u h\u00ecnh \u0111\u1ec3 thanh ph\u00edm t\u1eaft, ch\u1ee7 s\u1edf h\u1eefu \u0111\u00e3 n\u1ed9p",
            "\u0110\u00e3 thi\u1ebft l\u1eadp m\u1ed9t tr\u1eadn chi\u1ebfn t\u00f9y ch\u1ec9nh, ch\u1ee7 l\u01b0u",
            "Th\u1ea1c s\u0129, b\u1ea1n \u0111\u00e3 tham gia trong m\u1ed9t Xiancao ki\u1ec7t t\u00e1c ho\u1ea1t \u0111\u1ed9ng, nh\u1ea5p chu\u1ed9t v\u00e0o ph\u1ea7n m\u1ec1m b\u00ean tr\u00e1i \u0111\u1ec3 v\u00e0o menu ch\u00ednh",
            "Hee hee, khi ch\u1ee7 s\u1edf h\u1eefu \u0111\u1ec3 l\u1ef1a ch\u1ecdn c\u00e1c chi ti\u1ebft nhi\u1ec7m v\u1ee5, m\u1edf giao di\u1ec7n nhi\u1ec7m v\u1ee5.",
            "Th\u1ea1c s\u0129, s\u1eed d\u1ee5ng c\u00e1c ph\u00edm m\u0169i t\u00ean tr\u00e1i v\u00e0 ph\u1ea3i b\u1ea1n c\u00f3 th\u1ec3 chuy\u1ec3n sang danh s\u00e1ch ho\u1ea1t \u0111\u1ed9ng",
            "Khi ch\u1ee7 s\u1edf h\u1eefu theo c\u00e1c ph\u00edm h\u01b0\u1edbng, b\u1ea1n c\u00f3 th\u1ec3 ch\u1ecdn c\u1ecf ki\u1ec7t th\u1ea1ch nhi\u1ec7m v\u1ee5",
            "Th\u1ea1c s\u0129, s\u1eed d\u1ee5ng ch\u00eca kh\u00f3a \u0111\u1ec3 m\u1edf giao di\u1ec7n \u0111i\u1ec1u h\u01b0\u1edbng.",
            "S\u1eed d\u1ee5ng khi ch\u1ee7 s\u1edf h\u1eefu, b\u1ea1n c\u00f3 th\u1ec3 t\u00ecm th\u1ea5y c\u00e1c m\u1ee5c ti\u00eau nhi\u1ec7m v\u1ee5",
            "Xin vui l\u00f2ng t\u1ed5ng th\u1ec3 \u0111\u1ec3 xem, ch\u1ecdn 7. Gas Asamoto, l\u00e0 \u01b0u ti\u00ean th\u1ee9 hai",
            "Xin vui l\u00f2ng xem t\u1ed5ng th\u1ec3, l\u00e0 c\u00e1ch duy nh\u1ea5t \u0111\u1ec3 c\u00f3 \u0111\u01b0\u1ee3c kh\u00ed \u0111\u01b0\u1ee3c l\u1ef1a ch\u1ecdn. Lianqi, Lianqi",
            "C\u00e1i nh\u00ecn t\u1ed5ng th\u1ec3, Lianqi chia th\u00e0nh n\u00fat c\u1ed5 chai 5, t\u00e1c \u0111\u1ed9ng c\u1ee7a m\u1ed7i n\u00fat c\u1ed5 chai c\u00f3 c\u01a1 h\u1ed9i \u0111\u1ec3 \u0111\u1ea1t \u0111\u01b0\u1ee3c n\u00fat c\u1ed5 chai ti\u1ebfp theo, c\u00f3 \u0111\u01b0\u1ee3c m\u1ed9t kh\u00ed, cao h\u01a1n ch\u1ea5t l\u01b0\u1ee3ng kh\u00f4ng kh\u00ed thu \u0111\u01b0\u1ee3c b\u1eb1ng c\u1ea5p cao h\u01a1n c\u1ee7a n\u00fat c\u1ed5 chai",
            "K\u00edch chu\u1ed9t ph\u1ea3i v\u00e0o \u0111\u1ec3 tr\u1edf l\u1ea1i menu giao di\u1ec7n c\u1ee7a kh\u00ed thu gom v\u00e0 tinh ch\u1ec9nh t\u0103ng c\u01b0\u1eddng \u0111\u1ed9 ng\u01b0ng t\u1ee5 kh\u00ed trong s\u1ee9c m\u1ea1nh c\u1ee7a ch\u1ee7 s\u1edf h\u1eefu s\u1ebd \u0111\u01b0\u1ee3c c\u1ea5p.",
            "Ch\u1ee7 \u0111\u1ec3 xem, ch\u1ecdn \u0111a kh\u00ed, kh\u00ed \u0111\u1ed1t nh\u00e0 m\u00e1y l\u1ecdc d\u1ea7u c\u00f3 th\u1ec3 \u0111\u01b0\u1ee3c thu th\u1eadp v\u00e0o c\u01a1 th\u1ec3",
            "Ko biet"};
    /** 玩家选择的答案 */
    private String pendingAnswer;
    /** 与NPC对话的答案 */
    private String[] answers;
    /** 主界面指针 */
    private GameScreen2 panel;
    /** 游戏资源管理器指针 */
    private GameContext game;
    /** 要显示的文本 */
    private String currentText;
    /** NPC的ID */
    private int npcId;
    /**
     * NPC ids read by load; when the world's current target (type 2) equals targetA, update starts
     * group 3, and for targetB, group 4.
     */
    private int targetA;
    private int targetB;
    /** 状态机 */
    private byte state;
    /** 当前指引组 */
    private byte group;
    /** 要显示的文本Id */
    private byte step;
    /**
     * Step id placed first in group 0 of stepTable; as a step id it also indexes texts like every
     * other entry.
     */
    private final static byte Text_Guide_Start_0 = 0;

    //指引的状态机
    private final static byte STATE_NULL = 0;
    //状态机 动作执行时
    private final static byte STATE_ACTION = 1;
    //模态对话时
    private final static byte STATE_TALK = 2;

    /**
     * Compared with hero.state3 in update: step 1 ends only once the hero's state3 has returned to
     * this value.
     */
    private final static byte CUS_STATE2_IDLE = 0;

    /** 指引内容表 */
    private byte[][] stepTable; //set in ctor
    /** 下标 */
    private byte index;
    /** 标志 */
    private int flags;

    /** 引导人物图片 */
    private Image image;
    /** 是否已按键 */
    private boolean waiting;

    /** 默认的构造函数 */
    public GuideManager(GameContext game) {
	// 设置指引内容
	stepTable = new byte[][] {
	    {Text_Guide_Start_0, 1, 2}, {4}, {10}, {34}, {42}, {7, 9}, {53, 43, 44, 22, 12, 13}, {14, 35, 36}, {15, 16},
	    {54, 45, 46, 37, 17, 18, 19, 58}, {55, 45, 47, 21, 23, 24, 25, 59}, {26, 27, 38}, {8, 28, 90, 29},
	    {30, 31, 32}, {39, 40}, {52}, {4}, {60, 61, 62, 63, 64, 65}, {50, 66, 67, 68, 69, 70, 71}
	};
	// panel is taken from game.screen once here, so later screen changes in game are not seen
	// through panel; the update check reads game.screen directly.
	this.game = game;
	panel = game.screen;
	state = STATE_NULL;
    }

    /** 读取数据 */
    public final void load(PacketBuffer pack) {
	// Bit n of flags marks group n as finished. At or above 0x3FFFF (for example, bits 0 to 17 all
	// set), only this int is read, and the target ids and answers keep their previous values; a
	// negative value still takes the full read.
	flags = pack.readInt();
	if (flags < 0x3FFFF) {
	    // 读取目标Id
	    npcId = pack.readInt();
	    targetA = pack.readInt();
	    targetB = pack.readInt();
	    // 读取回答的答案
	    byte len = pack.readByte();
	    // len is a signed byte, so a count above 127 arrives negative and the array allocation
	    // throws.
	    answers = new String[len];
	    for (int i = 0; i < len; i++) {
		answers[i] = pack.readString();
	    }
	    // The bit 15 sync is applied only to hero types below 5. Other types leave events
	    // untouched here.
	    if (game.hero.typeId < 5) {
		game.events.setEnabled(GameUtil.isBitSetInt(flags, (byte) 15));
	    }
	}
	// Set whether or not the extra data was read, so update starts polling for groups from the
	// next frame.
	state = STATE_TALK;
    }

    /** 指引功能 */
    public final void update() {
	// Before load has run, nothing happens; from then on the state stays STATE_TALK or
	// STATE_ACTION.
	if (state == STATE_NULL) {
	    return;
	}
	// In STATE_ACTION only step 1 can finish by itself; every other step waits for getPriority to
	// arm it and for completeStep to be called.
	if (state == STATE_ACTION) {
	    boolean end = false;
	    switch (step) {
		case 1:
		    end = game.hero.state3 == CUS_STATE2_IDLE;
		    break;
		default:
		    break;
	    }
	    if (end) {
		state = STATE_TALK;
		new StringBuffer()
			.append("GuideManager.closeActionDynaminc():\u4e00\u4e2a(\u52a8\u6001\u5b8c\u6210)\u52a8\u4f5c\u6267\u884c\u5b8c\u6bd5\uff0cid = ")
			.append(step).toString();
		// Step 1 walked the hero to the NPC, so once the hero is idle, its pending moves are
		// stopped and it is made active again before the next step.
		switch (step) {
		    case 1:
			game.hero.stopAll();
			game.activate(game.hero);
			break;
		    default:
			break;
		}
		// Step 1 only occurs in group 0 ({0, 1, 2}), so this advances to step 2, which finishes
		// the group at once.
		advance();
		return;
	    }
	} else if (state == STATE_TALK) {
	    //新手引导
	    byte sOrder = -1;
	    // Groups are only polled on screen 10, in priority order 0, 3, 4; when none applies sOrder
	    // stays -1 and startAction ignores it.
	    if (game.screen.screenId == 10) {
		// Group 0 needs unlocked input, an unfinished bit 0 and the NPC with id npcId present in
		// the world as entity type 2.
		if (!game.inputLocked && !GameUtil.isBitSetInt(flags, (byte) 0)
			&& game.world.getEntity(npcId, (byte) 2) != null) {
		    sOrder = 0;
		} else if (!GameUtil.isBitSetInt(flags, (byte) 3) && isTargetReached(targetA)) {
		    sOrder = 3;
		} else if (!GameUtil.isBitSetInt(flags, (byte) 4) && isTargetReached(targetB)) {
		    sOrder = 4;
		}
	    }
	    startAction(sOrder);
	}
    }

    /**
     * The parameter hides the npcId field; the check needs both the id and target type 2, the same
     * type step 2 assigns.
     */
    private boolean isTargetReached(int npcId) {
	return game.world.targetId == npcId && game.world.targetType == 2;
    }

    /** 完成当前的指引步骤 */
    public final void completeStep() {
	// Outside STATE_ACTION the call is ignored, so stray calls between steps cannot skip anything.
	if (state != STATE_ACTION) {
	    return;
	}
	// waiting is set only by getPriority, so a key must have been mapped for the current step
	// before it can be completed; step 1 clears waiting there and so never completes here.
	if (waiting) {
	    // Dropping the image makes paint reload it for the next text step.
	    currentText = null;
	    image = null;
	    //对话完毕之后，需要进行的操作
	    switch (step) {
		// After these steps the hero's command queue is cleared. After step 52, events is switched
		// on.
		case 5:
		case 6:
		case 33:
		case 34:
		    game.hero.commandQueue.removeAllElements();
		    break;
		case 52:
		    game.events.setEnabled(true);
		    break;
		default:
		    break;
	    }
	    // advance moves to the next step of the group, or closes the group if this was the last.
	    advance();
	}
    }

    /** 进行新手指引的下一步 */
    private void advance() {
	// Reset first so that, when the group ends, the machine is back in polling mode.
	state = STATE_TALK;
	// Example: group 5 is {7, 9}; after step 7 index becomes 1 and step 9 starts; after step 9
	// index becomes 2, equal to the length, so bit 5 is set and 5 is sent.
	if (++index < stepTable[group].length) {
	    // 进行下一条
	    step = stepTable[group][index];
	    // startStep may call advance again (steps 2 and 42), so several steps can pass in one
	    // call.
	    startStep();
	    return;
	}
	// “引导”分组的所有内容完成，需要将该“引导”组标记为已执行完毕
	flags = GameUtil.setBit(flags, group);
	// 向服务器发送已经完成的某条指引
	sendAction(group);
    }

    // 启动步骤
    private void startStep() {
	// 状态机进入一个需要玩家人为动作的指引
	state = STATE_ACTION;
	// Cleared so that completeStep does nothing until getPriority has mapped a key for this new
	// step.
	waiting = false;
	// 要显示的文本为静态文本
	if (step < texts.length) {
	    // Step ids at or past texts.length leave currentText as it was.
	    currentText = texts[step];
	}
	switch (step) {
	    // Walks the hero toward the NPC's widget position and shows the text as a speech bubble;
	    // if the NPC is absent, the step stays in STATE_ACTION until update sees the hero idle.
	    case 1: {
		Widget widget;
		if ((widget = game.world.getEntity(npcId, (byte) 2)) != null) {
		    game.hero.moveTo(widget.cursorY, widget.cellSize, (byte) 3);
		    game.hero.commandType = 5;
		    game.hero.setBubble(texts[step]);
		    return;
		}
		break;
	    }
	    case 2:
		// Makes the NPC the current world target (type 2), opens tab 1 and moves on at once
		// without waiting for a key.
		game.world.targetId = npcId;
		game.world.targetType = 2;
		game.openTab(1, (byte) -2);
		advance();
		return;
	    case 8: {
		// Selects the first bag slot whose item category is 29 in attachment page 6; with none,
		// the step still shows its text.
		ItemDef[] slots = game.bagSlots;
		for (int i = 0; i < slots.length; i++) {
		    if (slots[i] != null && slots[i].category == 29) {
			AttachmentSlot page;
			(page = panel.getSlot(6)).selectSlot((byte) i);
			return;
		    }
		}
		break;
	    }
	    case 22:
		// Only selects bag slot 0 on page 2 when the bag is not empty.
		if (game.bagCount > 0) {
		    AttachmentSlot page;
		    (page = panel.getSlot(2)).selectSlot((byte) 0);
		    return;
		}
		break;
	    case 34:
		game.hero.setBubble(texts[step]);
		return;
	    case 42: {
		// 选中任务列表中的第一个任务
		Enumeration tasks = game.tasks.elements();
		Task task = null;
		if (tasks.hasMoreElements()) {
		    task = (Task) tasks.nextElement();
		}
		if (task != null) {
		    game.openTab(task.id, (byte) 0);
		}
		// Records the current world target as game.targetNpc, then advances immediately, like step
		// 2.
		game.pendingAction = -2;
		game.targetNpc = game.world.targetId;
		advance();
		return;
	    }
	    case 43:
		openGuidePage(56);
		return;
	    case 44:
	    case 46:
		panel.showPage(50);
		return;
	    case 45:
		openGuidePage(57);
		return;
	    case 47:
		panel.showPage(51);
		return;
	    case 48:
	    case 51:
	    case 67:
		panel.showPage(49);
		return;
	    case 49:
		openGuidePage(51);
		return;
	    case 50:
		openGuidePage(52);
		return;
	    case 61:
		openGuidePage(53);
		return;
	    case 66:
		panel.showPage(55);
		return;
	    case 70:
		panel.showPage(50);
		return;
	    default:
		break;
	}
    }

    /**
     * guideMode is set before switching the panel to state 11 so that the page shown afterwards
     * opens in guide mode.
     */
    private void openGuidePage(int page) {
	panel.guideMode = true;
	panel.switchState((short) 11, true);
	panel.showPage(page);
    }

    /** 绘制指引文本 */
    public final void paint(Graphics graphics) {
	// Text is drawn only while a step is active.
	if (state != STATE_ACTION) {
	    return;
	}
	if (!TextUtil.isBlank(currentText)) {
	    if (image == null) {
		// Loaded lazily and kept until completeStep clears it.
		image = GameUtil.loadImage("/ui/starBeauty.png");
	    }
	    int lineHeight = GameResources.fontHeight;
	    int width = image.getWidth();
	    // The layout assumes a 240-pixel wide screen with its bottom edge at 296; the text box
	    // fills the width left beside the portrait.
	    int boxWidth = 240 - width;
	    String[] lines;
	    // Example: with a 16-pixel font and three wrapped lines, boxHeight is 3 * 16 + 8 = 56 and
	    // y is 240; with one line, boxHeight is 24 and y is lifted one more line to 256.
	    int boxHeight = (lines = TextUtil.wrapByWidth(currentText, boxWidth - 5)).length * lineHeight + (lineHeight >> 1);
	    int y = 296 - boxHeight;
	    if (lines.length == 1) {
		y -= lineHeight;
	    }
	    // Group 11 draws the portrait mirrored at the right edge and sets width to 0, so the box
	    // and text start at the left edge.
	    if (group == 11) {
		// 人物图片翻转后画在右侧
		UiPainter.drawImageFlipped(graphics, image, 240 - width, 296 - image.getHeight(), true, false);
		width = 0;
	    } else {
		// Anchor 36 is Graphics.BOTTOM | Graphics.LEFT, so the portrait's bottom-left corner sits
		// at (0, 296).
		graphics.drawImage(image, 0, 296, 36);
	    }
	    FrameRenderer.getInstance().drawFrame((byte) 4, width + 1, y + 1, boxWidth - 1, boxHeight - 1);
	    for (int i = 0; i < lines.length; i++) {
		UiPainter.drawTextLine(lines[i], width + 5, y + (lineHeight >> 2), Graphics.TOP | Graphics.LEFT, -1, ColorPalette.textColor, graphics);
		y += lineHeight;
	    }
	}
    }

    /** 开始一组指引 */
    public final void startAction(byte id) {
	// The state is forced to STATE_TALK before the test, so a request is gated by id != -1 and by
	// the group's bit not being set.
	state = STATE_TALK;
	if (state != STATE_NULL && id != -1 && !GameUtil.isBitSetInt(flags, id)) {
	    boolean pending = true;
	    // 已经超过该阶段的指引直接标记为完成
	    switch (id) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 15:
		case 16:
		    // Groups 0 to 9, 15 and 16 only run while guideProgress equals 1001; otherwise they
		    // are marked done and reported without showing anything.
		    if (game.guideProgress != 1001) {
			flags = GameUtil.setBit(flags, id);
			sendAction(id);
			pending = false;
		    }
		    break;
		case 10:
		case 17:
		    // Groups 10 and 17 are skipped the same way once guideProgress is above 1002.
		    if (game.guideProgress > 1002) {
			flags = GameUtil.setBit(flags, id);
			sendAction(id);
			pending = false;
		    }
		    break;
		default:
		    break;
	    }
	    if (pending) {
		boolean ready = false;
		// The breaks to check skip the final assignment, so cases 5, 8 and 11 keep their computed
		// ready, while every other id reaches ready = true.
		check: {
		    switch (id) {
			case 5:
			    ready = game.getEquip(0) != null;
			    break check;
			case 8:
			    ready = 0 == game.hotkeys[0];
			    break check;
			case 11:
			    ready = null != panel.shortcuts && panel.shortcuts.length > 0;
			    break check;
			// If a category-29 slot is found, it is selected, the inner break leaves the loop and
			// the switch, and ready becomes true; if the bag has none, break check leaves ready
			// false and the group waits for a later request.
			case 12: {
			    ItemDef[] slots = game.bagSlots;
			    int i = 0;
			    while (true) {
				if (i >= slots.length) {
				    break check;
				}
				if (slots[i] != null && slots[i].category == 29) {
				    AttachmentSlot page;
				    (page = panel.getSlot(6)).selectSlot((byte) i);
				    break;
				}
				i++;
			    }
			    break;
			}
			default:
			    break;
		    }
		    ready = true;
		}
		if (ready) {
		    group = id;
		    index = 0;
		    // group indexes stepTable directly, so only ids 0 to 18 have rows; the callers here
		    // pass at most 17.
		    step = stepTable[group][index];
		    startStep();
		}
	    }
	    return;
	}
    }

    /** 根据界面事件触发指引 */
    public final void onEvent(short event) {
	// Events are ignored while a step is on screen, so a running group is never replaced.
	if (state == STATE_ACTION) {
	    return;
	}
	int id = -1;
	switch (event) {
	    case 0:
		id = 5;
		break;
	    case 7:
		id = 12;
		break;
	    // Event 40 in view mode 2 starts group 1, or group 16 once bit 1 is set; both groups show
	    // step 4. In view mode 0, it starts group 2.
	    case 40:
		if (game.viewMode == 2) {
		    id = !GameUtil.isBitSetInt(flags, (byte) 1) ? 1 : 16;
		    break;
		}
		if (game.viewMode == 0) {
		    id = 2;
		}
		break;
	    case 117:
		id = 8;
		break;
	    case 122:
		if (panel.battleMode == 1) {
		    id = 11;
		}
		break;
	    case 126:
		id = 14;
		break;
	    case 127:
		id = 13;
		break;
	    case 133:
		id = 7;
		break;
	    default:
		break;
	}
	// Unmapped events leave id at -1, which startAction ignores.
	startAction((byte) id);
    }

    /** 检查玩家选择的答案 */
    public final void checkAnswer() {
	// The answer is cleared only on a match; an unmatched answer stays pending and is checked
	// again on the next call.
	if (pendingAnswer != null && answers != null) {
	    byte id = -1;
	    for (byte i = 0; i < answers.length; i++) {
		if (pendingAnswer.equals(answers[i])) {
		    pendingAnswer = null;
		    id = i;
		    break;
		}
	    }
	    // Answer positions 0 to 4 map to groups 6, 9, 10, 15 and 17; no match leaves -1, while a
	    // position of 5 or more is passed on unchanged as the group id (for example, position 5
	    // starts group 5).
	    switch (id) {
		case 0:
		    id = 6;
		    break;
		case 1:
		    id = 9;
		    break;
		case 2:
		    id = 10;
		    break;
		case 3:
		    id = 15;
		    break;
		case 4:
		    id = 17;
		    break;
		default:
		    break;
	    }
	    startAction(id);
	    return;
	}
    }

    /** 指引显示时的按键映射 */
    public final int getPriority(int def) {
	// When input is blocked or busyCount is non-zero, or when a step is shown, the default key is
	// not returned. -1000 is given instead whenever input is blocked or busy.
	if (!GameResources.inputBlocked && game.busyCount == 0) {
	    // With no step shown, the caller's key passes through unchanged.
	    if (state != STATE_ACTION) {
		return def;
	    }
	    // Any mapped key arms completeStep for the current step.
	    waiting = true;
	    int key;
	    switch (step) {
		case 0:
		case 53:
		case 54:
		case 55:
		case 60:
		case 68:
		    key = -1000;
		    break;
		case 1:
		    // Step 1 is not armed, so it can only end through update watching the hero.
		    waiting = false;
		    key = -1000;
		    break;
		case 13:
		case 16:
		case 29:
		case 32:
		case 38:
		case 41:
		case 69:
		case 71:
		    key = -7;
		    break;
		case 14:
		case 26:
		case 63:
		    key = -2;
		    break;
		case 17:
		case 23:
		    key = -4;
		    break;
		case 19:
		case 25:
		case 43:
		case 45:
		case 49:
		case 50:
		case 58:
		case 59:
		case 61:
		    key = -6;
		    break;
		case 62:
		    key = -3;
		    break;
		default:
		    key = -5;
		    break;
	    }
	    return key;
	}
	return -1000;
    }

    /**
     * The shared game.writer is rewound and reused, so its previous contents are discarded; the
     * single byte is the group id, and message code 512 is sent. Callers ignore the returned
     * result.
     */
    private boolean sendAction(byte id) {
	PacketBuffer pb;
	(pb = game.writer).rewind();
	pb.writeByte(id);
	return game.connection.send(512, pb.toByteArray());
    }

    /** 释放所有资源 */
    public final void release() {
	// After release, texts, stepTable and game are null, so any later call to update, paint or
	// startAction would fail.
	currentText = null;
	pendingAnswer = null;
	pendingAnswer = null;
	stepTable = null;
	texts = null;
	game = null;
	panel = null;
    }

    /** 设置玩家选择的答案 */
    public final void setPendingAnswer(String answer) {
	// Stored until checkAnswer finds it among the answers loaded by load.
	pendingAnswer = answer;
    }
}
