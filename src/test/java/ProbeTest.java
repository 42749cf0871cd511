import static org.junit.Assert.*;
import org.junit.Test;
public class ProbeTest {
 static Object d() throws Exception { java.lang.reflect.Field f=javax.microedition.midlet.MIDlet.class.getDeclaredField("destroyed"); f.setAccessible(true); return f.get(aMIDlet.instance);}
    @Test
    public void probe() throws Exception {
        Emu.atPrompt();
        System.out.println("label=" + LookupTables.label);
        org.microemu.app.ui.Message.addListener(new org.microemu.app.ui.MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                System.out.println("MSG " + level + " " + title + " / " + text);
            }
        });
        System.out.println("cur=" + org.microemu.MIDletBridge.getCurrentMIDlet());
        aMIDlet.instance.platformRequest(LookupTables.label);
        aMIDlet.quit();
        Thread.sleep(300);
        System.out.println("destroyed=" + d());
        System.out.println("cur=" + org.microemu.MIDletBridge.getCurrentMIDlet());
        System.out.println("img=" + DrawUtil.loadImage("/mn1"));
        aMIDlet.quit();
        Thread.sleep(300);
        System.out.println("cur=" + org.microemu.MIDletBridge.getCurrentMIDlet());
        System.out.println("img=" + DrawUtil.loadImage("/mn1"));
        RecordStorage.writeRecord(new byte[]{1}, "X");
        System.out.println("rec=" + RecordStorage.readRecord("X").length);
    }
}
