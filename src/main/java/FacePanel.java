import javax.microedition.lcdui.Image;

/**
 * Holds the face picture that GameResources loads with the other in-game images.
 */
public final class FacePanel {
    public static Image faceImage;
}
