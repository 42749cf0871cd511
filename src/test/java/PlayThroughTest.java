import static org.junit.Assert.*;

import org.junit.Test;

/**
 * A new game played by keys through MenuScreen's own methods, along the story the maps,
 * dialogs and action tables tell: to the full-version gate (unpaid: refused, hero walked back),
 * then with payment forced on through to the ending and back to the title. The party's attack and
 * defense are raised once, so the ten boss fights end in a few rounds instead of hours.
 */
public class PlayThroughTest extends Emu {
    /** Walks through the points in turn, then lets whatever they set off play out. */
    static void go(MenuScreen m, int... xy) {
        for (int i = 0; i < xy.length; i += 2) {
            walkTo(m, xy[i], xy[i + 1]);
        }
        play(m);
    }

    static void talk(MenuScreen m) {
        key(m, -5);
        play(m);
    }

    /** From 白府 (map 23) out to the city (map 1) and into the 驿站 zone: the travel menu. */
    static void toStation(MenuScreen m) {
        assertEquals(23, MenuScreen.currentMap);
        go(m, 112, 272);
        assertEquals(1, MenuScreen.currentMap);
        go(m, 312, 448);
    }

    static void travel(MenuScreen m, int stop, int map) {
        assertEquals("travel menu", 2, pending(m));
        for (int i = 0; i < stop; i++) {
            key(m, -2);
        }
        key(m, -5);
        play(m);
        assertEquals(map, MenuScreen.currentMap);
    }

    static void at(int map, int storyStep) {
        assertEquals("map", map, MenuScreen.currentMap);
        assertEquals("story step", storyStep, MenuScreen.storyStep);
    }

    @Test
    public void newGameToTheFullVersionGateThenPaidToTheEnding() throws Exception {
        TitleScreen t = titleMenu();
        key(t, -2);
        key(t, -5); // 新游戏
        for (int i = 0; i < 3000 && !t.isDone(); i++) {
            tick(t, 1);
        }
        assertTrue(t.isDone());
        assertTrue(LookupTables.gameLoaded);
        MenuScreen m = new MenuScreen(); // GameCanvas.setState(4)
        m.reset();
        play(m); // the opening on map 0, with its scripted fight
        at(1, 0);
        for (int[] hero : BattleScreen.heroStats) {
            hero[7] = hero[8] = 100000;
        }

        go(m, 224, 144);
        talk(m); // 老板: pay 200 for news
        talk(m); // no money: 1000 lent
        talk(m); // paid
        at(1, 2);
        talk(m); // 白宜佳 comes: home
        at(23, 3);
        toStation(m);
        travel(m, 0, 2);
        at(2, 4);
        assertEquals("白宜佳 joined", 2, LookupTables.partySize);
        go(m, 16, 400);
        go(m, 16, 248);
        go(m, 200, 552, 208, 552);
        go(m, 112, 96); // 狼洞: boss, then home
        at(23, 6);
        toStation(m);
        travel(m, 1, 6);
        go(m, 560, 232); // 渡口: boss
        at(6, 8);
        go(m, 560, 128, 8, 128);
        go(m, 440, 144, 448, 144);
        go(m, 24, 272, 16, 272);
        go(m, 336, 160); // 唐门: boss, then home
        at(23, 11);
        assertEquals("唐很甜 joined", 3, LookupTables.partySize);
        toStation(m);
        travel(m, 2, 10);
        go(m, 648, 288);
        go(m, 192, 576); // 客栈: boss, then home
        at(23, 13);
        toStation(m);

        assertEquals("the travel menu is locked", 2, pending(m));
        key(m, -5); // 开启正版游戏: unpaid
        play(m);
        at(1, 13);
        assertEquals("hero walked back", 438, y(m));
        assertEquals(0, MenuScreen.buffer[1]);

        paying();
        go(m, 312, 446);
        key(m, -5);
        play(m);
        assertEquals("full version", 1, MenuScreen.buffer[1]);
        go(m, 312, 446);
        travel(m, 3, 24);
        go(m, 104, 128); // 武林盟
        at(24, 14);
        go(m, 104, 272, 312, 440);
        travel(m, 4, 12);
        go(m, 24, 88); // 荒山: boss
        at(12, 16);
        go(m, 24, 16);
        go(m, 80, 32);
        go(m, 632, 272, 632, 280);
        go(m, 224, 80); // 毒谷: boss, then 武林盟
        go(m, 104, 128);
        at(24, 19);
        go(m, 104, 272, 312, 440);
        travel(m, 5, 16);
        go(m, 416, 16);
        go(m, 40, 400); // 山顶: boss
        at(17, 21);
        go(m, 256, 360); // four more, then 武林盟
        go(m, 104, 128); // boss, then home
        at(23, 26);
        toStation(m);
        travel(m, 3, 24); // boss in 武林盟 at once
        at(24, 30);
        go(m, 104, 272, 312, 440);
        travel(m, 6, 18);
        go(m, 128, 160, 160, 160);
        go(m, 48, 592, 48, 480);
        go(m, 632, 168, 160, 168);
        go(m, 88, 360);
        go(m, 152, 88); // 魔教密室: the last fight, then home
        assertEquals("the ending", 7, state(m));

        try {
            key(m, -6);
            assertEquals("back to the title", 3, canvasState());
        } finally {
            park();
        }
    }

    @Test
    public void exitToTheTitleThenANewGameStartsWithTheNewGameParty() throws Exception {
        MenuScreen m = enter(1, 0);
        LookupTables.partySize = 3; // as far on as 唐很甜 joining, with a fuller bag and a sword on
        MenuScreen.bagItemCount = 2;
        MenuScreen.bagItemCounts[0] = 50;
        MenuScreen.ownedCount = 1;
        MenuScreen.equipSlots[0][0] = 3;
        try {
            key(m, -6);
            key(m, -3); // 系统
            for (int i = 0; i < 5; i++) {
                key(m, -2);
            }
            key(m, -5); // 退出游戏
            key(m, -5);
            assertEquals(3, canvasState());
        } finally {
            park();
        }
        TitleScreen t = titleMenu();
        key(t, -2);
        key(t, -5); // 新游戏
        for (int i = 0; i < 3000 && !t.isDone(); i++) {
            tick(t, 1);
        }
        MenuScreen fresh = new MenuScreen(); // GameCanvas.setState(4)
        fresh.reset();
        while (state(fresh) < 2) {
            step(fresh, 1);
        }
        assertEquals("party of one", 1, LookupTables.partySize);
        assertEquals(1, MenuScreen.bagItemCount);
        assertEquals(3, MenuScreen.bagItemCounts[0]);
        assertEquals(0, MenuScreen.ownedCount);
        assertEquals(-1, MenuScreen.equipSlots[0][0]);
    }
}
