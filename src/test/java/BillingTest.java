/*
 * Checks the extras menu's paid options against the billing stub. With the default stub, options
 * 0, 1, 2 and 4 change neither the save buffer nor gold and write no SMS record; after paying(),
 * options 0 and 2 take effect and the buffer is stored in the SMS record store.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The extras menu's paid options (MenuScreen state 9) behind the billing SDK. */
public class BillingTest extends Emu {
    /** From the extras menu: cursor to option, confirm twice (offer, then the SDK prompt). */
    static void buy(MenuScreen m, int option) {
        // The extras cursor is held in attackPower; -2 steps it until it matches the option.
        while (num(m, "attackPower") != option) {
            key(m, -2);
        }
        key(m, -5);
        key(m, -5);
        assertEquals(5, num(m, "deathTimer2"));
        step(m, 12);
        assertEquals("back on the extras list", 0, num(m, "deathTimer2"));
    }

    @Test
    public void unpaidOptionsChangeNothingPaidOnesCount() {
        MenuScreen m = enter(1, 0);
        key(m, -7); // 秘籍
        assertEquals(9, state(m));
        BattleScreen.gold = 100;
        // A copy, so the compare below is not made against the same array.
        byte[] before = MenuScreen.buffer.clone();
        for (int option : new int[]{0, 1, 2, 4}) {
            buy(m, option);
        }
        assertArrayEquals(before, MenuScreen.buffer);
        assertEquals(100, BattleScreen.gold);
        assertNull("nothing saved", RecordStorage.readRecord("SMS"));

        paying();
        buy(m, 0);
        // Double experience adds one to buffer[3].
        assertEquals("double experience bought", before[3] + 1, MenuScreen.buffer[3]);
        buy(m, 2);
        assertEquals(100 + 28888, BattleScreen.gold);
        // The paid purchase wrote the whole buffer to the SMS store.
        assertArrayEquals(MenuScreen.buffer, RecordStorage.readRecord("SMS"));
        key(m, -7);
        assertEquals(4, state(m));
    }
}
