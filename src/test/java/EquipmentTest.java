import static org.junit.Assert.*;

import org.junit.Test;

/** The in-game menu's equipment tab, and the map exits. */
public class EquipmentTest extends Emu {
    static int mode(MenuScreen m) {
        return num(m, "equipMode");
    }

    /** On the equipment tab: fire on the listed item, pick hero, fire; returns the verdict mode. */
    static int equip(MenuScreen m, int hero) {
        key(m, -5);
        assertEquals(1, mode(m));
        while (num(m, "selectedHero") != hero) {
            key(m, num(m, "selectedHero") < hero ? -2 : -1);
        }
        key(m, -5);
        step(m, 1);
        int verdict = mode(m);
        step(m, 14);
        return verdict;
    }

    @Test
    public void equippingNeedsTheRightHeroAndLevelAndRaisesTheBonus() {
        MenuScreen m = enter(1, 0);
        LookupTables.partySize = 2;
        MenuScreen.ownedCount = 3; // 铁剑 (hero 0, lv 1, +20), 柳叶刀 (hero 1, lv 3, +30), 青钢剑 (hero 0, lv 5, +60)
        System.arraycopy(new byte[]{0, 1, 3}, 0, MenuScreen.equipIds, 0, 3);
        System.arraycopy(new byte[]{1, 1, 1}, 0, MenuScreen.equipCounts, 0, 3);
        key(m, -6);
        key(m, -4);
        key(m, -4); // tab 装备
        assertEquals(2, num(m, "menuTab"));

        assertEquals(4, equip(m, 0)); // 铁剑 on 江小白
        assertEquals(20, BattleScreen.heroStats[0][9]);
        assertEquals(0, MenuScreen.equipSlots[0][0]);
        assertEquals("the last one left the list", 2, MenuScreen.ownedCount);

        assertEquals(3, MenuScreen.equipIds[num(m, "equipCursor")]);
        assertEquals("level 1 < 5 refused", 8, equip(m, 0));
        key(m, -1);
        assertEquals(1, MenuScreen.equipIds[num(m, "equipCursor")]);
        assertEquals("柳叶刀 is not 江小白's", 3, equip(m, 0));
        key(m, -7);
        assertEquals(20, BattleScreen.heroStats[0][9]);
        assertEquals(0, BattleScreen.heroStats[1][9]);

        assertEquals(4, equip(m, 1)); // 柳叶刀 on 白宜佳, level 3
        assertEquals(30, BattleScreen.heroStats[1][9]);

        BattleScreen.heroStats[0][0] = 5;
        assertEquals(4, equip(m, 0)); // 青钢剑 replaces 铁剑
        assertEquals(60, BattleScreen.heroStats[0][9]);
        assertEquals(1, MenuScreen.ownedCount);
        assertEquals("铁剑 back in the list", 0, MenuScreen.equipIds[0]);
        assertEquals(1, MenuScreen.equipCounts[0]);
    }
}
