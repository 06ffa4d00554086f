/*
 * Plays a frame animation read from a SpriteReader on behalf of a target unit. Each syncFrame call
 * steps the frame index according to playMode and advances and prunes the sprites already in two
 * sorted layer chains. It then turns each cell of the new frame into a pooled AnimatedSprite,
 * which is either attached to the owner or inserted into a chain. paintBackground and paintLayer
 * draw both chains at the position computed by updateDrawPos. execute returns every chained sprite
 * to ResourceStore and resets the state, and init must run before syncFrame.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 精灵动画控制器, 管理多层图层动画播放和渲染.
 * 将多条 AnimatedSprite 动画链按层级索引存储, 每帧按层绘制.
 */
public final class SpriteAnimator extends Widget {

    /** 动画帧数据 */
    public SpriteReader reader;

    /** 父动画精灵引用 */
    public SpriteAnimator parentSprite;

    /** 精灵图像数据 */
    private SpriteSet sprite;

    //==================== Layer render flags ====================

    /** 默认图层阈值, 小于此值渲染到图层 0 (背景), 否则渲染到图层 1 (前景) */
    public static byte layerThreshold = 7;

    /** Radius of the ray bursts of kind-5 elements, long enough to reach every corner of the screen. */
    public static int effectRadius = 400;

    //==================== Draw state ====================

    /** 当前帧索引 (-1 = 未开始) */
    private byte frameIndex = -1;

    /** 暂停等待计数器 */
    private byte pauseTicks = 0;

    /** 循环次数 */
    public byte loopCount = 0;

    /** 播放模式: 0=单次播放, 1=停留当前帧并按次数计数, 2=循环播放 */
    public byte playMode = 0;

    /** 渲染偏移坐标 */
    private byte offsetX, offsetY;

    /** 随机偏移范围宽高 */
    private byte extraWidth, extraHeight;

    /** 最终绘制坐标 */
    private short drawX, drawY;

    /** 两个图层的精灵链表, 索引 0 = 背景, 1 = 前景 */
    private AnimatedSprite[] layerChains = new AnimatedSprite[2];

    /** 当前绑定的目标精灵 */
    private Widget targetSprite;
    

    public SpriteAnimator() {
        priority = (byte)4;
    }

    /**
     * 初始化精灵动画.
     *
     * @param unit     依附的目标单位
     * @param reader   动画帧数据
     * @param sprite   精灵图像数据
     * @param override 未使用
     */
    public final void init(Unit unit, SpriteReader reader, SpriteSet sprite, int override) {
        this.targetSprite = unit;
        this.reader = reader;
        this.sprite = sprite;
        // The animator takes its owner from the target, so unit must already have one. syncFrame
        // attaches sprites to this owner, and paintBackground reads its scroll offsets.
        this.owner = this.targetSprite.owner;
        this.pauseTicks = 0;
    }


    /**
     * 将动画精灵按 repeatCount 低 4 位升序插入到指定图层的链表中.
     *
     * @param layer 目标图层索引
     * @param anim  要插入的动画精灵
     */
    private void insertChain(int layer, AnimatedSprite anim) {
        try {
            AnimatedSprite current;
            // An empty layer simply takes the sprite as its head.
            if ((current = layerChains[layer]) == null) {
                layerChains[layer] = anim;
                return;
            }
            AnimatedSprite prev = null;
            for (; current != null; current = current.next2) {
                // Inserts before the first node whose key is equal or larger, so among equal keys
                // the newest comes first. Example: keys 2, 5, 9 plus a new 5 become 2, 5 (new), 5,
                // 9.
                if ((current.repeatCount & 0xF) >= (anim.repeatCount & 0xF)) {
                    if (prev == null) {
                        layerChains[layer] = anim;
                        anim.next2 = current;
                        return;
                    }
                    prev.next2 = anim;
                    anim.next2 = current;
                    return;
                }
                prev = current;
            }
            // No node had a key this large, so the sprite goes at the tail.
            prev.next2 = anim;
            return;
        } catch (Exception e) {
            return;
        }
    }

    /** 释放所有图层的动画链并重置状态 */
    public final void execute() {
        super.execute();
        this.reader = null;
        SpriteAnimator self = this;
        for (int i = 0; i < 2; i++) {
            AnimatedSprite next;
            for (AnimatedSprite anim = self.layerChains[i]; anim != null; anim = next) {
                // next is read before the node is released and recycled, so the walk does not use
                // a pooled object's link afterwards.
                next = anim.next2;
                anim.execute();
                ResourceStore.recycle(anim);
            }
            self.layerChains[i] = null;
        }
        // Setting frameIndex back to -1 makes a reused animator start again at frame 0.
        this.frameIndex = -1;
        this.pauseTicks = 0;
        this.type = 0;
        this.offsetX = 0;
        this.offsetY = 0;
        this.extraWidth = 0;
        this.extraHeight = 0;
        this.targetSprite = null;
        this.drawX = 0;
        this.drawY = 0;
        this.parentSprite = null;
        this.sprite = null;
        this.visible = false;
        this.active = false;
    }

    /**
     * 设置精灵偏移量和随机范围.
     *
     * @param offX   X 偏移
     * @param offY   Y 偏移
     * @param extraW X 随机扩展宽度
     * @param extraH Y 随机扩展高度
     */
    public final void setOffset(int offX, int offY, int extraW, int extraH) {
        this.offsetX = (byte)offX;
        this.offsetY = (byte)offY;
        this.extraWidth = (byte)extraW;
        this.extraHeight = (byte)extraH;
        updateDrawPos();
    }

    /** 根据偏移量和随机范围计算最终绘制坐标 */
    private void updateDrawPos() {
        // With no random range, the draw position is just the fixed offset.
        if (extraWidth < 1 && extraHeight < 1) {
            this.drawX = (short)offsetX;
            this.drawY = (short)offsetY;
            return;
        }
        // Once either range is set, both are raised to at least 8. For example, extraW 0 and
        // extraH 12 become 8 and 12.
        extraWidth = extraWidth < 8 ? (byte)8 : extraWidth;
        extraHeight = extraHeight < 8 ? (byte)8 : extraHeight;
        // A position of (0, 0) is treated as not placed yet, so the first placement is the offset
        // plus a random amount on each axis.
        if (this.drawX == 0 && this.drawY == 0) {
            this.drawX = (short)(offsetX + GameUtil.randomBelow((int)extraWidth));
            this.drawY = (short)(offsetY + GameUtil.randomBelow((int)extraHeight));
            return;
        }
        short oldX = this.drawX;
        short oldY = this.drawY;
        this.drawX = (short)(offsetX + GameUtil.randomBelow((int)extraWidth));
        this.drawY = (short)(offsetY + GameUtil.randomBelow((int)extraHeight));
        // If the new spot is within 3 pixels of the old one on both axes, it is replaced by the
        // old spot plus a random amount drawn with half the range. Example: old (4, 4) and new (5,
        // 6) differ by 1 and 2, so the second draw is used.
        if (Math.abs(oldX - this.drawX) <= 3 && Math.abs(oldY - this.drawY) <= 3) {
            this.drawX = (short)(oldX + GameUtil.randomBelow(extraWidth >> 1));
            this.drawY = (short)(oldY + GameUtil.randomBelow(extraHeight >> 1));
        }
    }

    /**
     * 同步帧: 播放动画帧并将精灵链按图层分配.
     *
     * @return 1=渲染中, 0=播放完毕
     */
    public final byte syncFrame() {
        if (this.reader == null || this.sprite == null) {
            return (byte)0;
        }
        if (this.pauseTicks > 0) {
            this.pauseTicks--;
            return (byte)1;
        }
        // Mode 0 plays each frame once. Because frameIndex starts at -1, the first call shows
        // frame 0, and the call after the last frame returns 0.
        if (this.playMode == 0) {
            this.frameIndex++;
            if (this.frameIndex >= this.reader.count) {
                return (byte)0;
            }
        } else if (this.playMode == 1) {
            // Mode 1 does not move frameIndex; it re-emits the current frame's cells until
            // loopCount runs out.
            if (this.loopCount <= 0) {
                return (byte)0;
            }
            this.loopCount--;
        } else if (this.playMode == 2) {
            this.frameIndex++;
            if (this.frameIndex >= this.reader.count) {
                // A positive loopCount counts passes. With 3, the first two wraps lower it to 2
                // and then 1, and the third end returns 0, giving three passes. A loopCount of 0
                // loops without end. Each wrap also re-rolls the draw position.
                if (this.loopCount > 0) {
                    if (this.loopCount == 1) {
                        return (byte)0;
                    }
                    this.loopCount--;
                }
                this.frameIndex = 0;
                updateDrawPos();
            }
        }
        byte[][] cells = this.reader.frames[this.frameIndex];
        byte flags;
        // Bit 0 of the frame's layer byte marks the target as shifting, but only when the target's
        // type is 2 or 3.
        if (((flags = this.reader.layerIds[this.frameIndex]) & 1) != 0) {
            if (((Widget)this.targetSprite).type == 2 || ((Widget)this.targetSprite).type == 3) {
                ((Creature)this.targetSprite).shifting = true;
            }
        }
        // Existing sprites are advanced before the new frame's cells are added. Any sprite whose
        // advance returns false is unlinked and recycled, and prev stays on the last kept node.
        for (int i = 0; i < 2; i++) {
            AnimatedSprite anim = layerChains[i];
            AnimatedSprite prev = null;
            AnimatedSprite next;
            for (; anim != null; anim = next) {
                next = anim.next2;
                if (!anim.advance()) {
                    if (prev == null) {
                        layerChains[i] = next;
                    } else {
                        prev.next2 = next;
                    }
                    anim.execute();
                    ResourceStore.recycle(anim);
                } else {
                    prev = anim;
                }
            }
        }
        for (byte[] cell : cells) {
            AnimatedSprite anim;
            (anim = (AnimatedSprite)ResourceStore.obtainRecycled((byte)5)).parse(this, this.sprite, cell);
            // Kinds 3-5 are handed to the owner; all others go into a layer chain
            int kind;
            // The kind is the low 4 bits of flags. Kind 2, and any kind not matched below, falls
            // through to the layer chains.
            if ((kind = anim.flags & 0xf) != (byte)2) {
                if (kind == (byte)3) {
                    this.owner.attach(anim, 0);
                    continue;
                } else if (kind == (byte)4) {
                    this.owner.attach(anim, 1);
                    continue;
                } else if (kind == (byte)5) {
                    if (this.targetSprite == null) {
                        // Kind 5 offsets are made relative to the owner's selected position. The
                        // target's cursorY and cellSize are used when there is a target, and this
                        // animator's own values otherwise.
                        anim.offsetX += cursorY - this.owner.selectedX;
                        anim.offsetY += cellSize - this.owner.selectedY;
                    } else {
                        anim.offsetX += ((Widget)this.targetSprite).cursorY - this.owner.selectedX;
                        anim.offsetY += ((Widget)this.targetSprite).cellSize - this.owner.selectedY;
                    }
                    this.owner.attach(anim, 2);
                    continue;
                }
            }
            // With the default threshold of 7, keys 0 to 6 go to layer 0 and keys 7 to 15 go to
            // layer 1.
            if ((anim.repeatCount & 0xf) < SpriteAnimator.layerThreshold) {
                insertChain(0, anim);
            } else {
                insertChain(1, anim);
            }
        }
        return (byte)1;
    }

    /**
     * 渲染背景: 绘制图层 0 和 1 的精灵.
     *
     * @param g 图形上下文
     */
    public final void paintBackground(Graphics g) {
        // The owner's scroll offset is used here, and syncFrame uses its camera position.
        int dx = cursorY - owner.scrollX;
        int dy = cellSize - owner.scrollY;
        // Layer 0 is painted before layer 1, so layer 1 sprites end up on top.
        paintLayer(g, 0, dx, dy);
        paintLayer(g, 1, dx, dy);
    }

    /**
     * 不绘制任何内容
     *
     * @param g 图形上下文
     */
    public final void paintBorder(Graphics g) {
    }

    /**
     * 不绘制任何内容
     *
     * @param g 图形上下文
     */
    public final void paintContent(Graphics g) {
    }

    /**
     * 渲染指定图层的精灵
     *
     * @param g       图形上下文
     * @param layer   图层索引
     * @param baseX   基准 X
     * @param baseY   基准 Y
     */
    public final void paintLayer(Graphics g, int layer, int baseX, int baseY) {
        // The animator's draw position is added to the caller's base, so every sprite in the chain
        // shares one origin.
        int x = baseX + drawX;
        int y = baseY + drawY;
        for (AnimatedSprite anim = layerChains[layer]; anim != null; anim = anim.next2) {
            // When reader.hasExtra is set, drawWithFlip also receives the visible and active
            // flags. reader must not be null here.
            if (this.reader.hasExtra) {
                anim.drawWithFlip(g, x, y, this.visible, this.active);
            } else {
                anim.draw(g, x, y);
            }
        }
    }
    
}
