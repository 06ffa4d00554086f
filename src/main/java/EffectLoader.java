/**
 * Loads the emoticon frames that chat text and widgets draw (GameResources.effectFrames), one PNG
 * per entry of GameResources.effectPaths.
 */
public final class EffectLoader {
    public static void load() {
        for (int i = 0; i < GameResources.effectPaths.length; i++) {
            if (GameResources.effectFrames[i] == null) {
                GameResources.effectFrames[i] = GameUtil.loadImage(GameResources.effectPaths[i] + ".png");
            }
        }
    }
}
