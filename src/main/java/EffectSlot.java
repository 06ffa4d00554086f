/**
 * A status effect (buff or debuff) held by a Creature, keyed by id in its effect table. The HUD
 * draws resId as an icon from the icon sheet (row in bits 4-7, column in bits 0-3) and text, when
 * positive, as a count beside it. While attached, the effect's looping sprite effectId (entry
 * layer of that sprite set) plays on the creature.
 */
public final class EffectSlot {
    public short id;
    public short resId = -1;
    public int text;
    public int effectId = -1;
    public int layer;
    private SpriteAnimator effect;

    /**
     * Starts the looping sprite on the creature; does nothing when there is no sprite or it is
     * already playing.
     */
    public final void attach(Creature creature) {
        if (this.effectId == -1 || this.effect != null) {
            return;
        }
        this.effect = creature.spawnEffect(this.effectId, this.layer, 0, 2, 0);
    }

    public final void detach(Creature creature) {
        if (this.effect != null) {
            creature.removeEffect(this.effect);
            this.effect = null;
        }
    }
}
