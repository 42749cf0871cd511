import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;

/**
 * Test harness. Boots the game once per JVM in MicroEmulator (headless, in-process, RMS in memory,
 * system class loader, game.jad as descriptor) and waits for the live canvas to reach the music
 * prompt (GameCanvas state 2), where its thread does nothing. Tests then drive fresh
 * TitleScreen/MenuScreen/BattleScreen instances on the test thread, one tick at a time, as
 * GameCanvas.run and keyPressed/keyReleased do. Each test starts from the game's statics as they
 * were at boot (a new game) and an empty RMS, and puts them back afterwards.
 */
abstract class Emu {
    static Graphics g;
    private static final Class<?>[] STATEFUL = {MenuScreen.class, BattleScreen.class, LookupTables.class};
    private final Map<Field, Object> statics = new HashMap<Field, Object>();

    @Before
    public void bootAndSnapshot() throws Exception {
        boot();
        for (int i = 0; i < 100 && canvasState() != 2; i++) {
            Thread.sleep(50);
        }
        for (Class<?> c : STATEFUL) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    statics.put(f, copy(f.get(null)));
                }
            }
        }
        clearRms();
    }

    @After
    public void restore() throws Exception {
        for (Map.Entry<Field, Object> e : statics.entrySet()) {
            e.getKey().set(null, copy(e.getValue()));
        }
        clearRms();
    }

    static synchronized void boot() throws Exception {
        if (aMIDlet.canvas != null) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        final String[] args = {"--rms", "memory", "--appclassloader", "system", "aMIDlet",
                "--propertiesjad", new File("game.jad").getAbsolutePath()};
        // Headless.main returns once startApp ran; its own thread keeps microemu's thread-local
        // MIDlet context off the test threads.
        Thread t = new Thread(new Runnable() {
            public void run() {
                org.microemu.app.Headless.main(args);
            }
        }, "microemu");
        t.setDaemon(true);
        t.start();
        for (int i = 0; i < 400 && aMIDlet.canvas == null; i++) {
            Thread.sleep(25);
        }
        if (aMIDlet.canvas == null) {
            throw new IllegalStateException("aMIDlet did not start in MicroEmulator");
        }
        g = Image.createImage(240, 320).getGraphics();
    }

    static byte canvasState() {
        return ((Byte) get(GameCanvas.class, "state")).byteValue();
    }

    /** Puts the live canvas back at the music prompt with no title or menu behind it. */
    static void park() throws Exception {
        GameCanvas c = aMIDlet.canvas;
        c.setState((byte) 2);
        Thread.sleep(200); // a tick that was running ends
        TitleScreen t = (TitleScreen) get(c, "titleScreen");
        if (t != null) {
            t.releaseImages();
        }
        set(c, "titleScreen", null);
        set(c, "menuScreen", null);
    }

    static void clearRms() {
        for (String store : new String[]{"SAVE", "SMS"}) {
            try {
                RecordStore.deleteRecordStore(store);
            } catch (Exception none) {
            }
        }
    }

    private static Object copy(Object v) {
        if (v == null || !v.getClass().isArray()) {
            return v;
        }
        int n = Array.getLength(v);
        Object c = Array.newInstance(v.getClass().getComponentType(), n);
        for (int i = 0; i < n; i++) {
            Array.set(c, i, copy(Array.get(v, i)));
        }
        return c;
    }

    /**
     * Runs r (which may call aMIDlet.quit()) on a thread whose MicroEmulator context is a
     * launcher's: notifyDestroyed is recorded on the MIDlet, but microemu keeps the game as its
     * current MIDlet (a real quit swaps in the launcher and, the second time, breaks resource
     * loading for the rest of the JVM). Returns whether the MIDlet notified its destruction.
     */
    static boolean quitsWhile(final Runnable r) throws Exception {
        final Throwable[] failure = new Throwable[1];
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    new org.microemu.app.launcher.Launcher(null);
                    r.run();
                } catch (Throwable e) {
                    failure[0] = e;
                }
            }
        });
        t.start();
        t.join(10000);
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
        Field f = javax.microedition.midlet.MIDlet.class.getDeclaredField("destroyed");
        f.setAccessible(true);
        boolean destroyed = f.getBoolean(aMIDlet.instance);
        f.setBoolean(aMIDlet.instance, false);
        return destroyed;
    }

    /** Makes MenuScreen's billing SDK answer paid (play true, 2 payments credited) until restore. */
    static void paying() {
        set(MenuScreen.class, "audioPlayer", new AudioPlayer() {
            public boolean play(Object canvas, String text, String id, int price, int okKey, int cancelKey) {
                return true;
            }

            public int getStatus() {
                return 2;
            }
        });
    }

    // ---- reflection ----

    static Object get(Object target, String name) {
        try {
            return field(target, name).get(target instanceof Class ? null : target);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static int num(Object target, String name) {
        Object v = get(target, name);
        return v instanceof Boolean ? (((Boolean) v).booleanValue() ? 1 : 0) : ((Number) v).intValue();
    }

    static void set(Object target, String name, Object value) {
        try {
            Field f = field(target, name);
            if (value instanceof Integer && f.getType() == byte.class) {
                value = Byte.valueOf(((Integer) value).byteValue());
            } else if (value instanceof Integer && f.getType() == short.class) {
                value = Short.valueOf(((Integer) value).shortValue());
            }
            f.set(target instanceof Class ? null : target, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Object target, String name) {
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new AssertionError(c.getName() + " has no field " + name);
        }
    }

    // ---- title: one tick is update + paint, as GameCanvas state 3 ----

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

    /** A fresh title as GameCanvas.setState(3) makes it, brought to its six-item menu. */
    static TitleScreen titleMenu() {
        TitleScreen t = new TitleScreen();
        t.reset();
        tick(t, 36);
        key(t, -5);
        tick(t, 4);
        key(t, -5);
        return t;
    }

    // ---- game scene: one step is runStep + paint, as GameCanvas state 4 ----

    static int state(MenuScreen m) {
        return num(m, "state");
    }

    static int pending(MenuScreen m) {
        return num(m, "pendingAction");
    }

    static void step(MenuScreen m, int n) {
        for (int i = 0; i < n; i++) {
            m.runStep();
            m.paint(g);
        }
    }

    /** A tap: press, one step, release. */
    static void key(MenuScreen m, int k) {
        m.handleKeyPress(k);
        step(m, 1);
        m.handleKeyRelease(k);
    }

    /**
     * The scene as GameCanvas.setState(4) makes it after a new game (gameLoaded set), entering map
     * `map` as if coming from map `from`, stepped until the hero can walk.
     */
    static MenuScreen enter(int map, int from) {
        MenuScreen m = new MenuScreen();
        m.reset();
        LookupTables.gameLoaded = true;
        MenuScreen.currentMap = (byte) map;
        MenuScreen.previousMap = (byte) from;
        play(m);
        return m;
    }

    /**
     * Steps until the game waits for the player: walking (two steps in a row), the travel or shop
     * choice, a menu, the ending, or the canvas left for the title. Fire is pressed through dialogs
     * and battles on the way.
     */
    static void play(MenuScreen m) {
        int walking = 0;
        for (int i = 0; i < 20000 && walking < 2; i++) {
            int s = state(m);
            int p = pending(m);
            if (s == 5 || s == 7 || s == 8 || s == 9 || (s == 4 && (p == 2 || p == 11)) || canvasState() == 3) {
                return;
            }
            if (s == 6 || ((s == 3 || s == 4) && p == 4)) {
                key(m, -5);
            } else {
                step(m, 1);
            }
            walking = state(m) == 4 && pending(m) == 1 ? walking + 1 : 0;
        }
    }

    /** Paints the scene once, as the canvas would, and returns every string drawn. */
    static String shown(MenuScreen m) {
        final StringBuilder text = new StringBuilder();
        org.microemu.device.j2se.J2SEDisplayGraphics d = (org.microemu.device.j2se.J2SEDisplayGraphics) g;
        m.paint(new org.microemu.device.j2se.J2SEDisplayGraphics(d.getGraphics(), d.getImage()) {
            public void drawString(String s, int x, int y, int anchor) {
                text.append(s);
                super.drawString(s, x, y, anchor);
            }
        });
        return text.toString();
    }

    static int x(MenuScreen m) {
        return num(m, "playerX");
    }

    static int y(MenuScreen m) {
        return num(m, "playerY");
    }

    /**
     * Walks by holding direction keys toward (x, y), x first, until there or until something else
     * takes over (an exit, a trigger, a random battle: that is played out and the walk goes on,
     * unless the map changed).
     */
    static void walkTo(MenuScreen m, int tx, int ty) {
        int map = MenuScreen.currentMap;
        for (int i = 0; i < 400 && (x(m) != tx || y(m) != ty); i++) {
            int k = x(m) < tx ? -4 : x(m) > tx ? -3 : y(m) < ty ? -2 : -1;
            m.handleKeyPress(k);
            step(m, 1);
            m.handleKeyRelease(k);
            if (state(m) != 4 || pending(m) != 1) {
                play(m);
                if (MenuScreen.currentMap != map || state(m) != 4 || pending(m) != 1) {
                    return;
                }
            }
        }
    }
}
