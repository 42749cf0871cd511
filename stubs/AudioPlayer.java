import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the publisher's SMS payment SDK, which no registry serves and which is not rebuilt
 * here. It sends nothing and always answers unpaid: play returns false and getStatus 0.
 */
public class AudioPlayer {
    public static AudioPlayer create(MIDlet midlet, String versionCode) {
        return new AudioPlayer();
    }

    public void stop() {
    }

    /**
     * Asks the player to pay price for text with the two soft keys; true when the player paid.
     */
    public boolean play(Object canvas, String text, String id, int price, int okKey, int cancelKey) {
        return false;
    }

    /**
     * The number of payments credited by the last play.
     */
    public int getStatus() {
        return 0;
    }
}
