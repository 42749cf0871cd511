import java.io.File;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Test harness: boots the game once per JVM in MicroEmulator (headless, in-process, memory RMS,
 * system class loader), then gives tests private-field access and synchronous drivers for the
 * screens GameCanvas joins. The live canvas is parked in state 2 (the music prompt, where its
 * thread does nothing), so tests drive fresh TitleScreen/MenuScreen/BattleScreen instances on
 * their own thread, one tick at a time, exactly as GameCanvas.run and keyPressed/keyReleased do.
 */
final class Emu {
    static Graphics g;

    static synchronized void boot() throws Exception {
        if (aMIDlet.canvas != null) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        File jad = new File("game.jad");
        final String[] args = jad.isFile()
                ? new String[]{"--rms", "memory", "--appclassloader", "system", "aMIDlet", "--propertiesjad", jad.getAbsolutePath()}
                : new String[]{"--rms", "memory", "--appclassloader", "system", "aMIDlet"};
        Thread t = new Thread(new Runnable() {
            public void run() {
                org.microemu.app.Headless.main(args);
            }
        }, "microemu-boot");
        t.setDaemon(true);
        t.start();
        for (int i = 0; i < 200 && aMIDlet.canvas == null; i++) {
            Thread.sleep(50);
        }
        if (aMIDlet.canvas == null) {
            throw new IllegalStateException("aMIDlet did not start in MicroEmulator");
        }
        g = Image.createImage(240, 320).getGraphics();
    }

    /** Boots if needed and waits until the live canvas sits at the music prompt (state 2). */
    static void atPrompt() throws Exception {
        boot();
        for (int i = 0; i < 100 && canvasState() != 2; i++) {
            Thread.sleep(50);
        }
    }

    static byte canvasState() {
        return ((Byte) get(GameCanvas.class, "state")).byteValue();
    }

    /** Puts the live canvas back at the music prompt with no title or menu behind it. */
    static void park() throws Exception {
        GameCanvas c = aMIDlet.canvas;
        c.setState((byte) 2);
        Thread.sleep(200); // let a tick that was running finish
        TitleScreen t = (TitleScreen) get(c, "game");
        if (t != null) {
            t.releaseImages();
        }
        MenuScreen m = (MenuScreen) get(c, "menu");
        if (m != null) {
            SoundPlayer p = (SoundPlayer) get(m, "menuView");
            if (p != null) {
                p.setMode(3);
            }
        }
        set(c, "game", null);
        set(c, "menu", null);
    }

    // ---- reflection ----

    static Field field(Object target, String name) {
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new AssertionError(c.getName() + " has no field " + name);
        }
    }

    static Object get(Object target, String name) {
        try {
            return field(target, name).get(target instanceof Class ? null : target);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static int num(Object target, String name) {
        return ((Number) get(target, name)).intValue();
    }

    static void set(Object target, String name, Object value) {
        try {
            Field f = field(target, name);
            Object v = value;
            if (value instanceof Integer) {
                Class<?> t = f.getType();
                int i = ((Integer) value).intValue();
                if (t == byte.class) v = Byte.valueOf((byte) i);
                else if (t == short.class) v = Short.valueOf((short) i);
            }
            f.set(target instanceof Class ? null : target, v);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    // ---- drivers (one tick = update + paint, as in GameCanvas.run) ----

    static void tick(TitleScreen t, int n) {
        for (int i = 0; i < n; i++) {
            t.update();
            t.paint(g);
        }
    }

    static void key(TitleScreen t, int k) {
        t.keyPressed(k);
        tick(t, 1);
    }

    static void step(MenuScreen m, int n) {
        for (int i = 0; i < n; i++) {
            m.runStep();
            m.paint(g);
        }
    }

    /** Press, one tick, release: how a key tap reaches MenuScreen through GameCanvas. */
    static void key(MenuScreen m, int k) {
        m.handleKeyPress(k);
        step(m, 1);
        m.handleKeyRelease(k);
    }
}
