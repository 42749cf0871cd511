/*
 * Drives BattleScreen on the test thread the way MenuScreen state 6 does, reading its private
 * fields by reflection through Emu. Each test starts from initStats with a one-hero party, builds
 * a battle with battle(), then ticks with keys; until() is the usual way to wait for a battle
 * state and fails if it is not reached. The tests check victory rewards, level-ups that carry
 * leftover experience, damage floors and the tripled special, items, escape, and a party wipe that
 * ends in game over.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/**
 * BattleScreen as MenuScreen state 6 drives it: loaded over the fade (reset + loadImages per
 * fadeLevel step), then update + paint per tick with keys through onKey.
 */
public class BattleTest extends Emu {
    @Before
    public void newGameParty() {
        // JUnit runs Emu's @Before first, so these changes come after the snapshot and are undone
        // by restore after each test.
        BattleScreen.initStats();
        LookupTables.partySize = 1;
    }

    /** A battle on stage; a boss battle has exactly bossEnemies enemies and no escape. */
    static BattleScreen battle(int stage, boolean boss, int bossEnemies) {
        LookupTables.bossBattle = boss;
        LookupTables.bossEnemyCount = (byte) bossEnemies;
        BattleScreen b = new BattleScreen();
        // Eight fade steps (20, 40, ... 160), each setting fadeLevel before reset and loadImages.
        for (int s = 20; s <= 160; s += 20) {
            LookupTables.fadeLevel = (short) s;
            b.reset();
            b.loadImages(s, stage);
        }
        return b;
    }

    static int state(BattleScreen b) {
        return num(b, "battleState");
    }

    static void press(BattleScreen b, int key) {
        // Key 0 means a plain tick with no key event.
        if (key != 0) {
            b.onKey(key);
        }
        b.update();
        b.paint(g);
    }

    /** Ticks, pressing key on each, until the battle is in state s. */
    static void until(BattleScreen b, int s, int key) {
        // Both conditions must hold, screenState 1 and the wanted battleState; after 600 ticks the
        // assert below reports the state that was reached instead.
        for (int i = 0; i < 600 && !(num(b, "screenState") == 1 && state(b) == s); i++) {
            press(b, key);
        }
        assertEquals("battle state", s, state(b));
    }

    static int enemyHp(BattleScreen b) {
        // Column 2 of the first enemy's row, which the damage test reads as HP.
        return ((int[][]) get(b, "enemyStats"))[0][2];
    }

    static int[] hero() {
        // A shared static row; the tests use column 0 as level, 1 as HP, 5 as anger, 9 and 10 as
        // attack and defense bonuses, 11 as experience and 12 as the next threshold.
        return BattleScreen.heroStats[0];
    }

    /** From a hero's turn: fire on attack, fire on the first target. */
    static void attack(BattleScreen b) {
        until(b, 2, 0);
        press(b, -5);
        press(b, -5);
        assertEquals(4, state(b));
    }

    @Test
    public void attackingToVictoryPaysGoldAndExperience() {
        BattleScreen b = battle(1, false, 0); // kinds 0 and 1: 25 exp and 5 gold each
        for (int i = 0; i < 2000 && state(b) != 11; i++) {
            press(b, -5);
        }
        assertEquals("victory", 11, state(b));
        int enemies = num(b, "enemyCount");
        // Gold and experience grow per enemy, so the totals scale with enemyCount: with 3 enemies
        // that is 15 gold and 75 experience.
        assertEquals(5 * enemies, BattleScreen.gold);
        assertEquals(25 * enemies, hero()[11]);
        for (int i = 0; i < 100 && !b.isFinished(); i++) {
            press(b, -5);
        }
        assertTrue(b.isFinished());
        assertFalse(BattleScreen.allDefeated);
    }

    @Test
    public void levelUpsTakeTheThresholdAndCarryTheRest() {
        hero()[11] = 24; // +25 -> 49 < 50: no level-up
        BattleScreen b = battle(1, true, 1);
        until(b, 11, -5);
        until(b, 0, -5);
        assertEquals(1, hero()[0]);
        assertEquals(49, hero()[11]);

        BattleScreen.initStats();
        // The first level takes 50, leaving 260 - 50 = 210; the next threshold is 200, so one more
        // level-up follows on the next screen.
        hero()[11] = 235; // +25 -> 260: level 2 at 50, then level 3 at 200
        b = battle(1, true, 1);
        until(b, 11, -5);
        press(b, -5);
        until(b, 13, 0);
        assertEquals(2, hero()[0]);
        assertEquals(210, hero()[11]);
        assertEquals(200, hero()[12]);
        assertEquals(320, hero()[7]);
        assertEquals(62, hero()[8]);
        assertEquals(160, hero()[2]);
        until(b, 0, -5);
        // 210 - 200 = 10 is carried over, and the threshold rises to 450.
        assertEquals(3, hero()[0]);
        assertEquals(10, hero()[11]);
        assertEquals(450, hero()[12]);
        assertEquals(175, hero()[2]);
    }

    @Test
    public void damageIsAttackMinusDefenseAtLeastOneAndTheSpecialTriples() {
        BattleScreen b = battle(8, true, 1); // one 女侍卫长: HP 3500, attack 400, defense 250
        hero()[10] = 300; // defense 50 + 300: her hits do 50
        attack(b); // attack 200 < defense 250
        until(b, 6, 0);
        // Attack 200 minus defense 250 is negative, so the hit is raised to the floor of 1.
        assertEquals(3499, enemyHp(b));
        until(b, 9, 0);
        assertEquals(100, hero()[1]);
        // 50 * 200 / 150 = 66 in integer division.
        assertEquals(50 * 200 / 150, hero()[5]); // anger from a hit over 10

        hero()[9] = 250; // attack bonus: 450 - 250
        attack(b);
        until(b, 6, 0);
        // Attack 200 + 250 = 450, minus defense 250, is 200: 3499 - 200 = 3299.
        assertEquals(3299, enemyHp(b));

        until(b, 2, 0);
        hero()[5] = 99;
        press(b, -1);
        press(b, -5);
        press(b, 0);
        assertEquals("special refused below 100 anger", 33, state(b));
        until(b, 2, 0); // the cursor stays on the special
        hero()[5] = 100;
        press(b, -5);
        press(b, 0);
        press(b, -5);
        until(b, 6, 0);
        // The special does three times 200, and spends all the anger.
        assertEquals(3299 - 600, enemyHp(b));
        assertEquals(0, hero()[5]);
    }

    @Test
    public void itemsHealUpToMaxRefuseAFullBarAndReviveOnlyTheDead() {
        MenuScreen.bagItemCount = 3;
        MenuScreen.bagItemIds = new byte[]{0, 3, 7, 1, 2, 4, 5, 6}; // 金创药 +100 HP, 杏花酒 +25 anger, 还魂丹
        MenuScreen.bagItemCounts = new byte[]{2, 1, 1, 0, 0, 0, 0, 0};
        BattleScreen b = battle(1, true, 1);
        until(b, 2, 0);
        hero()[1] = 120;
        press(b, -3); // items
        press(b, -5);
        assertEquals(20, state(b));
        press(b, -5);
        press(b, -5);
        until(b, 15, 0);
        // 120 + 100 = 220 is cut to 150, and one of the two 金创药 is spent.
        assertEquals(150, hero()[1]); // 120 + 100, capped at max HP 150
        assertEquals(1, MenuScreen.bagItemCounts[0]);

        until(b, 2, 0);
        hero()[1] = 150;
        press(b, -3);
        press(b, -5);
        press(b, -5);
        press(b, -5);
        press(b, 0);
        assertEquals("full HP refused", 27, state(b));
        assertEquals(1, MenuScreen.bagItemCounts[0]);
        until(b, 21, 0);
        press(b, -7);
        press(b, -2);
        press(b, -2);
        press(b, -5);
        press(b, -5);
        press(b, 0);
        assertEquals("revive refused on a living hero", 25, state(b));
        until(b, 21, 0);
        press(b, -7);
        press(b, -2);
        press(b, -5);
        hero()[5] = 10;
        press(b, -5);
        until(b, 15, 0);
        // 10 + 25 = 35 anger.
        assertEquals(35, hero()[5]);
        assertEquals("the used-up 杏花酒 left the bag", 2, MenuScreen.bagItemCount);
        // The bag closed up: 还魂丹 moved from index 2 to 1.
        assertEquals(7, MenuScreen.bagItemIds[1]);
        assertEquals("the refused revive was not spent", 1, MenuScreen.bagItemCounts[1]);
    }

    @Test
    public void escapeIsRefusedInABossFightOnly() {
        BattleScreen b = battle(1, true, 1);
        until(b, 2, 0);
        press(b, -4); // 逃跑
        press(b, -5);
        press(b, -5);
        assertEquals("Boss战还想跑??", 29, state(b));
        until(b, 2, 0);

        b = battle(1, false, 0);
        until(b, 2, 0);
        press(b, -4);
        press(b, -5);
        press(b, -5);
        assertEquals("escape bar", 30, state(b));
    }

    @Test
    public void aWipedPartyRefusedTheRevivePaymentIsGameOver() {
        BattleScreen b = battle(22, true, 1); // 雪狼王 hits 290 on 150 HP
        attack(b);
        until(b, 36, 0);
        // The hit of 290 exceeds 150 HP, so the only hero is dead.
        assertEquals(1, BattleScreen.heroDead[0]);
        press(b, -5); // accept the revive offer: unpaid
        press(b, 0);
        // Emu's default billing stub does not pay, so the revive is not granted.
        assertEquals(40, state(b));
        until(b, 14, 0);
        for (int i = 0; i < 10; i++) {
            press(b, 0);
        }
        assertTrue(BattleScreen.allDefeated);
        assertEquals(0, MenuScreen.buffer[8]);
        assertEquals(1, BattleScreen.heroDead[0]);
        press(b, -5);
        for (int i = 0; i < 20 && !b.isFinished(); i++) {
            press(b, 0);
        }
        assertTrue("faded out to game over", b.isFinished());
    }
}
