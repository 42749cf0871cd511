import static org.junit.Assert.*;

import org.junit.Test;

/** Every exit (and every travel-menu stop) leads to a map whose setStartPosition has an entrance for it. */
public class ExitTest extends Emu {
    static int[][] zones(MenuScreen m) {
        return (int[][]) get(m, "exitZones");
    }

    /** Walk-through exits in a zone row: kind 1 has one, kind 2 two (kind 3 opens the travel menu). */
    static int exits(int[] z) {
        return z[0] == 1 ? 1 : z[0] == 2 ? 2 : 0;
    }

    /** Loads the map the scene is leaving for, and checks where the hero stands there. */
    static void arrive(MenuScreen m, String exit, int target) {
        assertEquals(exit + " loads", 1, state(m));
        assertEquals(exit + " target", target, MenuScreen.currentMap);
        set(m, "playerX", -999); // setStartPosition must place the hero
        for (int i = 0; i < 300 && !(state(m) == 4 && pending(m) == 1); i++) {
            step(m, 1);
        }
        assertEquals(exit, target, MenuScreen.currentMap);
        assertTrue(exit + ": setStartPosition has no entrance for it", x(m) != -999);
        int[] z = zones(m)[target];
        for (int o = 0; o < 6 * exits(z); o += 6) {
            boolean inside = x(m) > z[o + 1] && x(m) <= z[o + 2] && y(m) >= z[o + 3] && y(m) <= z[o + 4];
            assertFalse(exit + " arrives inside an exit of map " + target, inside);
        }
    }

    @Test
    public void exitsLeadToMapsWithAnEntranceForThem() {
        int[][] all = zones(new MenuScreen());
        for (int map = 1; map < all.length; map++) {
            int[] z = all[map];
            for (int o = 0; o < 6 * exits(z); o += 6) {
                MenuScreen m = enter(map, z[o + 6]); // as if back from where this exit leads
                int w = num(m, "mapCols") * num(m, "tileWidth") - 16, h = num(m, "mapRows") * num(m, "tileHeight") - 32;
                int px = Math.min(z[o + 2], w) & ~7, py = Math.min(z[o + 4], h) & ~7;
                String exit = "map " + map + " exit " + (o / 6);
                assertTrue(exit + " out of reach", px > z[o + 1] && py >= z[o + 3] && px >= 0 && py >= 0);
                set(m, "playerX", px);
                set(m, "playerY", py);
                step(m, 1);
                arrive(m, exit, z[o + 6]);
            }
        }
        int[] stops = {2, 6, 10, 24, 12, 16, 18};
        for (int i = 0; i < stops.length; i++) {
            MenuScreen m = enter(1, 0);
            set(m, "playerX", 312);
            set(m, "playerY", 448);
            step(m, 2);
            assertEquals("travel menu", 2, pending(m));
            for (int k = 0; k < i; k++) {
                key(m, -2);
            }
            key(m, -5);
            arrive(m, "travel stop " + i, stops[i]);
        }
    }
}
