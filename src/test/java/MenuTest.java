/*
 * Opens the in-game menu from map 1 and goes through its tabs. It uses an item on the second hero,
 * reads the quest text, and quits to the title, which closes the music player. park() then puts
 * the canvas back at the music prompt.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The in-game menu (MenuScreen state 5, handleInput / paintMenu), opened from the map. */
public class MenuTest extends Emu {
    @Test
    public void tabsItemsOnAHeroTheQuestPageAndBackToTheTitleClosingTheMusic() throws Exception {
        // With music on, the scene gets a musicPlayer whose handle is asserted below.
        LookupTables.musicOn = true;
        MenuScreen m = enter(1, 0);
        LookupTables.partySize = 2;
        MenuScreen.bagItemCount = 2;
        MenuScreen.bagItemCounts[0] = 1; // the last 金创药 (+100 HP), then one 杏花酒
        MenuScreen.bagItemCounts[1] = 1;
        BattleScreen.heroStats[1][1] = 100;
        MenuScreen.questIndex = 2;
        key(m, -6);
        assertEquals(5, state(m));
        assertEquals("status tab", 0, num(m, "menuTab"));
        key(m, -4);
        assertEquals("items tab", 1, num(m, "menuTab"));
        key(m, -5);
        key(m, -2); // hero 1, 白宜佳
        key(m, -5);
        step(m, 14);
        // 100 + 100 = 200 goes to hero 1 only; hero 0 keeps 150.
        assertEquals(200, BattleScreen.heroStats[1][1]);
        assertEquals(150, BattleScreen.heroStats[0][1]);
        assertEquals("the used-up entry left the bag", 1, MenuScreen.bagItemCount);
        // The used-up entry left the bag, so the 杏花酒 moved up to index 0.
        assertEquals(3, MenuScreen.bagItemIds[0]);
        assertEquals(1, MenuScreen.bagItemCounts[0]);

        key(m, -4);
        key(m, -4);
        assertEquals("quest tab", 3, num(m, "menuTab"));
        String text = shown(m);
        assertTrue(text, text.contains("等候同伴") && text.contains("再和老板说说话。"));
        key(m, -3);
        assertEquals(2, num(m, "menuTab"));
        key(m, -4);
        key(m, -4);
        assertEquals("system tab", 4, num(m, "menuTab"));

        SoundPlayer music = (SoundPlayer) get(m, "musicPlayer");
        assertNotNull(music.handle);
        try {
            // Five downs bring the cursor to 退出游戏.
            for (int i = 0; i < 5; i++) {
                key(m, -2);
            }
            key(m, -5); // 退出游戏
            key(m, -5);
            assertNull("music closed", music.handle);
            assertEquals("title", 3, canvasState());
        } finally {
            // In finally, so the canvas goes back to state 2 with no title or menu even when an
            // assert fails.
            park();
        }
    }
}
