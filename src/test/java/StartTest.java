import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void bootsHeadlessToMusicPrompt() throws Exception {
        Emu.boot();
        long end = System.currentTimeMillis() + 10000;
        while (Emu.canvasState() != 2 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(2, Emu.canvasState());
    }
}
