/*
 * Checks that the MIDlet's canvas is the shown screen in state 2, the music prompt, and that only
 * the soft keys leave it: left turns music on and opens the title (state 3), right leaves it off.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import org.junit.Test;

/** GameCanvas from boot to the title, on the live canvas MicroEmulator shows. */
public class StartTest extends Emu {
    @Test
    public void bootsHeadlessInMicroEmulatorToTheMusicPrompt() {
        assertSame(aMIDlet.canvas, Display.getDisplay(aMIDlet.instance).getCurrent());
        assertEquals(2, canvasState());
    }

    @Test
    public void leftSoftKeyTurnsMusicOnRightSoftKeyLeavesItOff() throws Exception {
        GameCanvas c = aMIDlet.canvas;
        try {
            // Key presses go straight to the canvas's keyPressed.
            c.keyPressed(-5);
            assertEquals(2, canvasState()); // only the soft keys answer
            c.keyPressed(-6);
            assertEquals(3, canvasState());
            assertTrue(LookupTables.musicOn);
            assertNotNull(get(c, "titleScreen"));
            park();
            c.keyPressed(-7);
            assertEquals(3, canvasState());
            assertFalse(LookupTables.musicOn);
        } finally {
            park();
        }
    }
}
