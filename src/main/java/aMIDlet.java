/*
 * MIDlet entry point: the constructor records the single instance used by the static quit and by
 * TitleScreen's URL request, and startApp stores the URL property in LookupTables and shows one
 * GameCanvas, created on the first start only.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class aMIDlet extends MIDlet {

    static aMIDlet instance;        // 静态的，全局唯一

    static GameCanvas canvas;

    public aMIDlet() {
        instance = this;

    }
    // 实现MIDlet抽象方法，这里是空的
    protected void destroyApp(boolean unconditional) {
    }

    protected void pauseApp() {}
    protected void startApp() 
    {
        getAppProperty("SendNo");
	getAppProperty("smsCMD");	
	LookupTables.url= getAppProperty("URL");
        if(canvas == null) {
              canvas = new GameCanvas();
        }
        if (canvas != null) {
            Display.getDisplay(this).setCurrent(canvas);
        }
    }

    public static void quit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }
}
