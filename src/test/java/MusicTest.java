import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

/** Issue 5: with music on, the title's and map 1's players are started; with it off, none is. */
public class MusicTest extends Emu {
    static int playerState(SoundPlayer p) {
        return p == null || p.handle == null ? -1 : p.handle.getState();
    }

    @Test
    public void musicPlaysOnTheTitleAndOnMapOneOnlyWhenTurnedOn() {
        for (boolean on : new boolean[]{true, false}) {
            LookupTables.dirtyG = on;
            TitleScreen t = new TitleScreen();
            t.reset();
            tick(t, 36);
            key(t, -5);
            tick(t, 4); // loading: track "0" made at 20, started at 40
            SoundPlayer title = (SoundPlayer) get(t, "player");
            assertNotNull(title);
            assertNotNull("track 0 loaded", title.handle);
            assertEquals("title music on=" + on, on, playerState(title) == Player.STARTED);
            t.releaseImages();
            assertNull(title.handle);

            MenuScreen m = enter(1, 0);
            SoundPlayer map = (SoundPlayer) get(m, "menuView");
            assertNotNull("track 1 loaded", map.handle);
            assertEquals("map 1 music on=" + on, on, playerState(map) == Player.STARTED);
            map.setMode(3);
        }
    }
}
