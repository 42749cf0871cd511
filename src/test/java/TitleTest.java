/*
 * Drives TitleScreen through its phases, reading its private fields state, subState and cursor by
 * name. The strips slide in (state 3), a key starts loading (state 1), and a few ticks later state
 * 2 shows the prompt page 1; any key then opens menu page 2, whose cursor wraps over six items, 0
 * to 5. Other tests cover continue with no save, the help and about pages, the more-games link and
 * the exit confirmation.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

/** The title screen, driven as GameCanvas state 3 drives it: update + paint per tick, keys in. */
public class TitleTest extends Emu {
    /**
     * The test polls this while the emulator may add to it from another thread; Vector's methods
     * are synchronized.
     */
    private static final Vector<String> messages = new Vector<String>();

    static {
        // Registered once when the class loads, so messages build up across tests; the more-games
        // test clears them first.
        org.microemu.app.ui.Message.addListener(new org.microemu.app.ui.MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                messages.add(text);
            }
        });
    }

    static int state(TitleScreen t) {
        return num(t, "state");
    }

    static int page(TitleScreen t) {
        return num(t, "subState");
    }

    static int cursor(TitleScreen t) {
        return num(t, "cursor");
    }

    @Test
    public void stripsSlideInThenAKeyLoadsAndAnyKeyOpensTheWrappingMenu() {
        TitleScreen t = new TitleScreen();
        t.reset();
        key(t, -5); // strips still moving: ignored
        tick(t, 36);
        assertEquals(3, state(t));
        assertEquals(0, num(t, "stripX1"));
        assertEquals(0, num(t, "stripX2"));
        assertEquals(0, num(t, "stripX3"));
        assertNotNull(get(t, "stripOverlay3"));
        // 35 is the '#' key code; any key is taken once the strips have stopped.
        key(t, 35); // any key once the strips are in
        assertEquals(1, state(t));
        tick(t, 4);
        assertEquals(2, state(t));
        assertEquals(1, page(t)); // "请按任意键"
        assertNotNull(get(t, "background"));
        key(t, 42);
        assertEquals(2, page(t));
        assertEquals(0, cursor(t));
        key(t, -1);
        // Up from 0 wraps to 5, so the menu has six items.
        assertEquals(5, cursor(t)); // up wraps to the last item
        key(t, 56);
        assertEquals(0, cursor(t)); // '8' wraps down to the first
        key(t, 50);
        assertEquals(5, cursor(t)); // '2' is up
        key(t, -2);
        assertEquals(0, cursor(t));
        key(t, -2);
        // Two downs put the cursor at 1; the back key still returns to the prompt.
        key(t, -7); // back to the prompt, cursor reset
        assertEquals(1, page(t));
        assertEquals(0, cursor(t));
        assertFalse(t.isDone());
    }

    @Test
    public void continueWithoutASaveSaysNoRecordAndGoesBack() {
        TitleScreen t = titleMenu();
        // The left soft key fires like -5; at cursor 0 it opens the continue page 3.
        key(t, -6);
        assertEquals(3, page(t));
        tick(t, 3);
        assertEquals("当前没有记录 shown", 1, num(t, "noSaveFound")); // true when there is no record
        assertFalse(t.isDone());
        key(t, -7);
        assertEquals(1, page(t));
    }

    @Test
    public void helpAndAboutPagesOpenWithFireOrFiveAndCloseWithBack() {
        TitleScreen t = titleMenu();
        key(t, -2);
        key(t, -2);
        key(t, -5);
        assertEquals(5, page(t)); // 操作方式
        tick(t, 2);
        assertEquals(5, page(t));
        key(t, -7);
        assertEquals(1, page(t));
        // Any key reopens the menu at cursor 0, three '8' presses move it to 3, and '5' fires it.
        key(t, 1);
        key(t, 56);
        key(t, 56);
        key(t, 56);
        key(t, 53);
        assertEquals(7, page(t)); // 关于
        key(t, -7);
        assertEquals(1, page(t));
    }

    @Test
    public void moreGamesRequestsTheDescriptorUrlThenQuits() throws Exception {
        assertTrue("URL from game.jad", LookupTables.url.startsWith("http"));
        final TitleScreen t = titleMenu();
        // Up twice from 0 wraps to 5, then 4, the more-games item.
        key(t, -1);
        key(t, -1);
        assertEquals(4, cursor(t));
        messages.clear();
        assertTrue(quitsWhile(new Runnable() {
            public void run() {
                key(t, -5);
                tick(t, 1);
            }
        }));
        // Waits at most 40 × 50 ms = 2 s for the message.
        for (int i = 0; i < 40 && messages.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals("MIDlet requests that the device handle the following URL: " + LookupTables.url,
                messages.isEmpty() ? null : messages.get(0));
    }

    @Test
    public void exitAsksFirstBackKeepsTheGameConfirmQuits() throws Exception {
        final TitleScreen t = titleMenu();
        // Up once from 0 wraps to 5, the exit item.
        key(t, -1);
        // Fire opens the confirmation and back leaves it, so nothing quits.
        assertFalse(quitsWhile(new Runnable() {
            public void run() {
                key(t, -5);
                tick(t, 2);
                key(t, -7);
            }
        }));
        assertEquals(1, page(t));
        key(t, 1); // any key
        key(t, -1);
        // At cursor 5 the left soft key opens the confirmation page 6, and pressing it again
        // confirms.
        key(t, -6);
        assertEquals(6, page(t)); // 要退出游戏吗?
        assertTrue(quitsWhile(new Runnable() {
            public void run() {
                key(t, -6);
            }
        }));
    }
}
