import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Runs the game loop on its own thread. Each tick updates the current state, draws into the
 * offscreen buffer, then asks for a repaint. The states are 1 logo, 2 music prompt, 3 titleScreen and 4
 * menuScreen.
 */
public final class GameCanvas extends Canvas implements Runnable {
    private Graphics g;
    private Image backbuffer;

    private static byte state = 1; //游戏状态,默认为logo  

    private Image logoImage = null; //logo 

    private short logoTimer; //logo定时器 

    private boolean init;
    private TitleScreen titleScreen = null;
    private MenuScreen menuScreen = null;

    public GameCanvas() {
        this.init = false;
        setFullScreenMode(true);

        // Every draw call goes through g into this screen-sized buffer. paint only copies the
        // finished frame.
        this.backbuffer = Image.createImage(LookupTables.screenWidth, LookupTables.screenHeight); // 后台缓冲

        this.g = this.backbuffer.getGraphics();

        this.setState((byte) 1);
        // Started last, so the loop never draws before the buffer exists.
        new Thread(this).start();
    }

    /**
     * 绘画,主要是负责把缓冲多的图片贴到主屏幕去
     */
    protected final void paint(Graphics g) {
        //清除原先数据
        g.setColor(0x000000); //背景颜色，黑色 
        // Clears to black first, then draws the buffer centred with anchor 3 (HCENTER | VCENTER).
        g.fillRect(0, 0, LookupTables.screenWidth, LookupTables.screenHeight);//填充整个窗口 

        //绘缓冲区
        g.drawImage(this.backbuffer, LookupTables.screenWidth >> 1, LookupTables.screenHeight >> 1, 3);
        //还原画笔
        g.setColor(0x00ff00);
        g.setClip(0, 0, LookupTables.screenWidth, LookupTables.screenHeight);
    }

    /**
     * 1.负责游戏数据(比如游戏状态,一些游戏性能的处理等),
     * 2.调用画图方法(draw),
     * 3.刷新屏幕
     */
    public final void run() {
        for (; ; ) {
            try {
                // Each tick lasts 80 ms plus the work it does, so about 12 ticks per second.
                Thread.sleep(80);
            } catch (Exception e) {
            }
            //数据处理
            this.serviceRepaints();

            //根据游戏状态修改全局参数
            switch (GameCanvas.state) {
                case 1:
                    //logo
                    if (this.logoTimer == 0) {
                        if (this.logoImage == null) {
                            // Loaded only while the timer is still 0, which is the first logo tick
                            // after setState(1).
                            this.logoImage = DrawUtil.loadImage("/lg01");
                        }
                    }


                    // The timer counts 0, -1 ... -25. That is 25 decrements and a switch on the
                    // 26th tick, about 2.1 s at 80 ms.
                    if (this.logoTimer <= -25) {
                        this.logoTimer = 3;
                        // Sets state directly instead of calling setState. That is equivalent here
                        // because setState has no setup for state 2.
                        GameCanvas.state = 2;
                        this.logoImage = null;
                    } else {
                        this.logoTimer--;
                    }
                    break;

                case 2:
                    break;

                // Entering the title drops the menuScreen, so its image can be collected.
                case 3:
                    //销毁menu 
                    if (this.menuScreen != null) {
                        if (this.menuScreen.battleScreen != null) {
                            this.menuScreen.battleScreen = null;
                        }
                        this.menuScreen = null;
                    }

                    //修改游戏数据 
                    if (this.titleScreen != null) {
                        this.titleScreen.update();
                        if (this.titleScreen.isDone()) {
                            // setState(4) creates or re-inits the menuScreen before the state changes.
                            // The menuScreen is therefore ready when the draw switch below runs.
                            this.setState((byte) 4);
                        }
                    }

                    break;

                case 4:
                    //销毁游戏内容 
                    if (this.titleScreen != null) {
                        // titleScreen becomes null after the first pass, so this release runs once per
                        // entry into state 4.
                        this.titleScreen.releaseImages();
                        this.titleScreen = null;
                        System.gc();
                    }
                    if (this.menuScreen != null) {
                        this.menuScreen.runStep();
                    }
                    break;
            }

            //绘制各元素
            switch (GameCanvas.state) {
                // The state is read again here, so a switch made during the update is drawn in the
                // same tick.
                case 1:
                    //logo 
                    g.setColor(0xffffff);
                    g.fillRect(0, 0, LookupTables.screenWidth, LookupTables.screenHeight);
                    if (this.logoImage != null) {
                        g.drawImage(this.logoImage, LookupTables.screenWidth >> 1, LookupTables.screenHeight >> 1, 3);
                    }
                    break;

                case 2:
                    String[] s = {"是否打开音乐？", "是", "否"};
                    g.setColor(0);
                    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                    g.setFont(font);
                    g.fillRect(0, 0, LookupTables.screenWidth, LookupTables.screenHeight);
                    g.setColor(0xffffff);
                    for (int u = 0; u < s.length; u++) {
                        // promptLayout holds one (x, y, anchor) triple per string, so it needs at
                        // least 9 entries.
                        g.drawString(s[u], LookupTables.promptLayout[u * 3], LookupTables.promptLayout[u * 3 + 1], LookupTables.promptLayout[u * 3 + 2]);
                    }
                    break;

                case 3:
                    //游戏 
                    if (this.titleScreen != null) {
                        this.titleScreen.paint(this.g);
                    }
                    break;

                case 4:
                    //设置界面 
                    if (this.menuScreen != null) {
                        this.menuScreen.paint(this.g);
                    }
                    break;
            }

            //刷新屏幕 
            this.repaint();
        }
    }

    protected final void keyPressed(int kcode) {

        switch (GameCanvas.state) {
            case 1:
                break;
            case 2: //
                switch (kcode) {
                    // Only keys -6 and -7 leave the music prompt. -6 sets musicOn and -7 clears it,
                    // and every other key is ignored.
                    case -6:
                        LookupTables.musicOn = true;
                        this.setState((byte) 3);
                        break;

                    case -7:

                        LookupTables.musicOn = false;
                        this.setState((byte) 3);
                        break;

                    default:
                }

                break;

            case 3: //游戏

                if (this.titleScreen != null) {
                    this.titleScreen.keyPressed(kcode);
                }
                break;

            case 4:
                //设置 
                if (this.menuScreen != null) {
                    this.menuScreen.handleKeyPress(kcode);
                }
                break;
        }
    }

    /**
     * Forwarded whenever a menuScreen exists, whatever the state. In state 3 the menuScreen is dropped on the
     * next tick.
     */
    protected final void keyReleased(int kcode) {
        if (this.menuScreen != null) {
            this.menuScreen.handleKeyRelease(kcode);
        }
    }

    /**
     * 修改游戏状态
     * 1.logo
     * 2.音乐设置
     * 3.游戏运行
     * 4.设置菜单
     *
     * @param state byte
     */
    public final void setState(byte state) {


        // The setup runs before state is assigned, so the loop thread never sees a state without
        // its object. An existing titleScreen is kept and not rebuilt.
        switch (state) {
            case 1:
                this.logoTimer = 0;
                break;
            case 2:
                break;
            case 3:
                if (this.titleScreen == null) {
                    this.titleScreen = new TitleScreen();
                    this.titleScreen.reset();
                }
                break;
            case 4:
                if (this.menuScreen == null) {
                    this.menuScreen = new MenuScreen();
                    this.menuScreen.reset();
                }
                if (this.menuScreen != null) {
                    this.menuScreen.reset();
                }
                break;
        }
        GameCanvas.state = state;
    }
}
