/*
 * Sets an unusual party, bag, equipment, gold and position on map 1, saves from the menu's system
 * tab, wipes all of it, then continues from the title and checks that every value returns. The
 * second test swaps the emulator's record store manager for one that reports no free space, so the
 * save ends in systemPageState 7 with "存储失败" shown and then returns to 0. The original manager is
 * put back in finally so later tests keep working storage.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.util.MemoryRecordStoreManager;
import org.microemu.util.RecordStoreImpl;

/** A game saved from the in-game system page comes back through the title's continue. */
public class SaveLoadTest extends Emu {
    @Test
    public void savedGameComesBackThroughContinue() {
        // Each value below differs from what the wipe further down leaves, so an assertion after
        // loading only passes if the save carried it.
        MenuScreen m = enter(1, 0);
        LookupTables.partySize = 2;
        MenuScreen.storyStep = 3;
        BattleScreen.gold = 4321;
        BattleScreen.heroStats[0][0] = 7;
        BattleScreen.heroStats[1][1] = 123;
        BattleScreen.heroStats[0][9] = 20;
        BattleScreen.heroDead[1] = 1;
        MenuScreen.bagItemCount = 2;
        MenuScreen.bagItemIds[1] = 4;
        MenuScreen.bagItemCounts[1] = 9;
        MenuScreen.ownedCount = 1;
        MenuScreen.equipIds[0] = 3;
        MenuScreen.equipCounts[0] = 2;
        MenuScreen.equipSlots[0][0] = 0;
        MenuScreen.replacedEquipIds[0] = 0;
        // The saved position; after loading, the hero must stand at 160, 48 again.
        walkTo(m, 160, 48);
        assertEquals(160, x(m));

        key(m, -6); // 菜单
        assertEquals(5, state(m));
        key(m, -3); // tab 系统
        key(m, -2); // 保存进度
        key(m, -5);
        // Ten steps let the save finish; systemPageState 2 is read as success.
        step(m, 10);
        assertEquals("saved", 2, num(m, "systemPageState"));
        // Cloning an int[][] copies only the outer array, so each row is cloned too, or a later
        // write into a row would also change the expected copy.
        int[][] stats = BattleScreen.heroStats.clone();
        for (int i = 0; i < stats.length; i++) {
            stats[i] = stats[i].clone();
        }
        byte[] bag = MenuScreen.bagItemIds.clone(), counts = MenuScreen.bagItemCounts.clone();
        byte[] owned = MenuScreen.equipIds.clone(), ownedCounts = MenuScreen.equipCounts.clone();

        // Everything that follows is reset to empty (-1) or zero, so the asserts can only pass
        // through the load.
        BattleScreen.initStats(); // wipe what was saved, as a fresh start of the game would
        for (byte[] a : new byte[][]{MenuScreen.bagItemIds, MenuScreen.bagItemCounts, MenuScreen.equipIds, MenuScreen.equipCounts,
                MenuScreen.replacedEquipIds, MenuScreen.equipSlots[0], MenuScreen.equipSlots[1], MenuScreen.equipSlots[2]}) {
            Arrays.fill(a, (byte) -1);
        }
        MenuScreen.bagItemCount = MenuScreen.ownedCount = MenuScreen.storyStep = 0;
        MenuScreen.savedPlayerX = MenuScreen.savedPlayerY = 0;
        LookupTables.partySize = 1;

        TitleScreen t = titleMenu();
        // 继续游戏 is the first item, so fire with the cursor at 0 picks it.
        key(t, -5); // 继续游戏
        tick(t, 1);
        assertTrue(t.isDone());
        // A continue leaves gameLoaded false, unlike a new game.
        assertFalse(LookupTables.gameLoaded);
        // Built and reset as the canvas does on entering state 4, then played until input is
        // needed.
        MenuScreen loaded = new MenuScreen(); // GameCanvas.setState(4)
        loaded.reset();
        play(loaded);

        // State 4 is walking on the map.
        assertEquals(4, state(loaded));
        assertEquals(1, MenuScreen.currentMap);
        assertEquals(160, x(loaded));
        assertEquals(48, y(loaded));
        assertEquals(3, MenuScreen.storyStep);
        assertEquals(2, LookupTables.partySize);
        assertEquals(2, MenuScreen.bagItemCount);
        assertArrayEquals(bag, MenuScreen.bagItemIds);
        assertArrayEquals(counts, MenuScreen.bagItemCounts);
        assertEquals(1, MenuScreen.ownedCount);
        assertArrayEquals(owned, MenuScreen.equipIds);
        assertArrayEquals(ownedCounts, MenuScreen.equipCounts);
        assertEquals(0, MenuScreen.equipSlots[0][0]);
        assertEquals(0, MenuScreen.replacedEquipIds[0]);
        assertArrayEquals(stats, BattleScreen.heroStats);
        // Only the second hero was marked dead before saving.
        assertArrayEquals(new int[]{0, 1, 0}, BattleScreen.heroDead);
        assertEquals(4321, BattleScreen.gold);
    }

    @Test
    public void aSaveIntoFullStorageSaysItFailed() {
        // The cast to Common reaches the record store manager the emulator saves through.
        Common emulator = (Common) MIDletBridge.getMicroEmulator();
        RecordStoreManager rms = emulator.getRecordStoreManager();
        emulator.setRecordStoreManager(new MemoryRecordStoreManager() {
            public int getSizeAvailable(RecordStoreImpl store) {
                return 0; // the phone's storage is full
            }
        });
        try {
            MenuScreen m = enter(1, 0);
            key(m, -6); // 菜单
            key(m, -3); // tab 系统
            key(m, -2); // 保存进度
            key(m, -5);
            step(m, 10);
            assertEquals("not saved", 7, num(m, "systemPageState"));
            assertTrue(shown(m).contains("存储失败"));
            // Ten more steps end the failure message.
            step(m, 10);
            assertEquals("back at the system page", 0, num(m, "systemPageState"));
        } finally {
            // Restored even when an assertion fails, so later tests can save again.
            emulator.setRecordStoreManager(rms);
        }
    }
}
