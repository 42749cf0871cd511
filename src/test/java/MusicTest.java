import static org.junit.Assert.*;

import java.io.File;

import java.security.Permission;

import javax.microedition.media.Player;

import org.junit.Test;

/**
 * With music on, the title's and map 1's players are started, with it off none
 * is; battles switch the track and the system page's sound settings turn it off, on and louder.
 */
public class MusicTest extends Emu {
    static int playerState(SoundPlayer p) {
        return p == null || p.handle == null ? -1 : p.handle.getState();
    }

    @Test
    public void musicPlaysOnTheTitleAndOnMapOneOnlyWhenTurnedOn() {
        for (boolean on : new boolean[]{true, false}) {
            LookupTables.musicOn = on;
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
            SoundPlayer map = (SoundPlayer) get(m, "musicPlayer");
            assertNotNull("track 1 loaded", map.handle);
            assertEquals("map 1 music on=" + on, on, playerState(map) == Player.STARTED);
            map.setMode(3);
        }
    }

    static String opened;

    /** Holds down on a map until a random battle has started (state 6). */
    static void randomBattle(MenuScreen m) {
        set(m, "encounterSteps", 1);
        m.handleKeyPress(-2);
        for (int i = 0; i < 30 && state(m) == 4; i++) {
            step(m, 1);
        }
        m.handleKeyRelease(-2);
        assertEquals(6, state(m));
    }

    @Test
    public void battlesSwitchTheTrackAndTheSoundPageTurnsItOffOnAndSetsTheVolume() throws Exception {
        // The .mid files are alike and no synthesizer opens headless: the track is told by the
        // file SoundPlayer.load reads, as FileInputStream reports it to a security manager.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission p) {
            }

            public void checkRead(String file) {
                if (file.endsWith(".mid")) {
                    opened = new File(file).getName().replace(".mid", "");
                }
            }
        });
        try {
            LookupTables.musicOn = true;
            MenuScreen m = enter(2, 1); // track 2
            for (int[] hero : BattleScreen.heroStats) {
                hero[7] = 100000;
            }
            SoundPlayer p = (SoundPlayer) get(m, "musicPlayer");
            assertEquals("2", opened);
            for (boolean boss : new boolean[]{false, true}) {
                LookupTables.bossBattle = boss; // as a boss row sets it, with one enemy
                LookupTables.bossEnemyCount = 1;
                randomBattle(m);
                assertEquals(boss ? "f1" : "f0", opened);
                assertEquals(Player.STARTED, playerState(p));
                play(m);
                assertEquals("back on the map", 1, pending(m));
                assertEquals("2", opened);
                assertEquals(Player.STARTED, playerState(p));
            }

            key(m, -6);
            key(m, -3); // 系统
            for (int i = 0; i < 4; i++) {
                key(m, -2);
            }
            key(m, -5); // 声音设置
            key(m, -5);
            assertFalse(LookupTables.musicOn);
            assertNotEquals("stopped", Player.STARTED, playerState(p));
            key(m, -4);
            assertEquals("no volume while off", 3, num(MenuScreen.class, "volumeLevel"));
            key(m, -5);
            assertTrue(LookupTables.musicOn);
            assertEquals(Player.STARTED, playerState(p));
            int[] volumes = {1, 2, 3, 2, 1, 3};
            for (int i = 0; i < volumes.length; i++) {
                key(m, i < 3 ? -4 : -3);
                assertEquals(volumes[i], num(MenuScreen.class, "volumeLevel"));
            }

            key(m, -5); // off, then a battle with no music
            key(m, -7);
            key(m, -7);
            assertEquals(1, pending(m));
            randomBattle(m);
            assertEquals("2", opened);
            assertNotEquals(Player.STARTED, playerState(p));
            play(m);
            assertNotEquals(Player.STARTED, playerState(p));
            p.setMode(3);
        } finally {
            System.setSecurityManager(null);
        }
    }
}
