/*
 * Checks map walking in MenuScreen. The map-name fade runs into walking at (128, 16), where each
 * arrow or digit key moves 8 pixels and a solid collision cell undoes the step. Fire next to a
 * passerby opens his dialog, and fire on its last line returns to walking. The random-battle
 * counter counts down per step, but only on maps that have an encounter stage and are enabled.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Jobs 9 to 11: walking on a map (MenuScreen state 4, pendingAction 1), talking, random battles. */
public class MapTest extends Emu {
    @Test
    public void theFadeRunsIntoWalkingArrowsAndDigitsStepEightAndASolidCellStops() {
        MenuScreen m = new MenuScreen(); // as enter(1, 0), watching the map-name fade
        m.reset();
        LookupTables.gameLoaded = true;
        MenuScreen.currentMap = 1;
        for (int i = 0; i < 100 && state(m) < 2; i++) {
            step(m, 1);
        }
        assertEquals("map-name fade", 2, state(m));
        for (int i = 0; i < 100 && state(m) == 2; i++) {
            step(m, 1);
        }
        assertEquals(4, state(m));
        step(m, 10);
        assertEquals("walking", 1, pending(m));
        assertEquals(128, x(m));
        assertEquals(16, y(m));

        // Each row is a key, dx and dy; 56, 50, 54 and 52 are the digit keys '8', '2', '6' and
        // '4', and they move like the arrows.
        int[][] moves = {{-2, 0, 8}, {56, 0, 8}, {-1, 0, -8}, {50, 0, -8}, {-4, 8, 0}, {54, 8, 0}, {-3, -8, 0}, {52, -8, 0}};
        for (int[] k : moves) {
            int x = x(m), y = y(m);
            key(m, k[0]);
            assertEquals("x after key " + k[0], x + k[1], x(m));
            assertEquals("y after key " + k[0], y + k[2], y(m));
        }
        ((short[][]) get(m, "collisionMap"))[2][9] = 16; // the cell right of the hero at (128, 16)
        key(m, -4);
        assertEquals("a solid cell undoes the step", 128, x(m));
        key(m, -2);
        // Down is still allowed: 16 + 8 = 24.
        assertEquals("other ways stay open", 24, y(m));
    }

    @Test
    public void fireOnAPasserbyShowsHisLineThenWalkingGoesOn() {
        MenuScreen m = enter(1, 0);
        walkTo(m, 432, 208); // npcPlacements[0] person 5
        key(m, -5);
        step(m, 1);
        assertEquals("dialog", 4, pending(m));
        int group = num(m, "dialogGroup");
        String line = ((String[][]) get(m, "dialogLines"))[group][0];
        assertEquals("路人", ((String[][]) get(m, "dialogTitles"))[group][0]);
        step(m, 1);
        String text = shown(m);
        assertTrue(text, text.contains("路人") && text.contains(line));
        key(m, -5); // the last line
        step(m, 1);
        assertEquals(4, state(m));
        assertEquals("back to walking", 1, pending(m));
        assertFalse(shown(m).contains(line));
        key(m, -2);
        // Walking resumes: 208 + 8 = 216.
        assertEquals(216, y(m));
    }

    /** Holds a direction for n steps. */
    static void hold(MenuScreen m, int key, int n) {
        m.handleKeyPress(key);
        step(m, n);
        m.handleKeyRelease(key);
    }

    @Test
    public void walkingCountsDownToARandomBattleOnlyOnMapsThatHaveThem() {
        MenuScreen m = enter(2, 1); // encounterStages[2] = stage 1
        set(m, "encounterSteps", 3);
        hold(m, -2, 1);
        assertEquals(2, num(m, "encounterSteps"));
        hold(m, -2, 2);
        assertEquals("the blink before the battle", 12, pending(m));
        // From y 16 the steps reach 24 and 32; the third, to 40, is undone.
        assertEquals("the last step is undone", 16 + 16, y(m));
        for (int i = 0; i < 30 && state(m) == 4; i++) {
            step(m, 1);
        }
        assertEquals("battle", 6, state(m));
        assertEquals("stage", 1, num(m.battleScreen, "stageIndex"));
        assertFalse(LookupTables.bossBattle);

        for (int map : new int[]{1, 2}) {
            m = enter(map, map == 1 ? 0 : 1);
            set(m, "encounterEnabled", map == 1); // map 1 has -1
            set(m, "encounterSteps", 1);
            hold(m, -2, 5);
            assertEquals("map " + map, 1, pending(m));
            assertEquals(1, num(m, "encounterSteps"));
            // Five steps of 8 from 16 give 56, with no battle.
            assertEquals(16 + 40, y(m));
        }
    }
}
