import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Background music: one track at a time, read from "/" + name + ".mid" at the jar root. TitleScreen
 * and MenuScreen drive it; none of its methods throws, and a track that can't be had leaves handle
 * null, so the game runs on silently.
 */
public final class SoundPlayer {
    Player handle;

    /**
     * Makes the player for a track and prefetches it, looping; it does not start it.
     */
    public final void load(String name) {
        try {
            InputStream in = getClass().getResourceAsStream("/" + name + ".mid");
            if (in != null) {
                handle = Manager.createPlayer(in, "audio/midi");
                handle.realize();
                handle.prefetch();
                handle.setLoopCount(-1);
            }
        } catch (Exception e) {
            handle = null;
        }
    }

    /**
     * 0 starts, 1 stops, 3 stops and closes the player and drops the handle.
     */
    public final void setMode(int mode) {
        try {
            if (handle != null) {
                if (mode == 0) {
                    handle.start();
                } else {
                    handle.stop();
                }
                if (mode == 3) {
                    handle.close();
                }
            }
        } catch (Exception e) {
        }
        if (mode == 3) {
            handle = null;
        }
    }

    /**
     * Sets the volume level 1 to 3.
     */
    public final void play(byte level) {
        try {
            ((VolumeControl) handle.getControl("VolumeControl")).setLevel(level * 33);
        } catch (Exception e) {
        }
    }
}
