import javax.microedition.lcdui.Image;

/**
 * 游戏主场景 — 由 {@code runStep()} 驱动的状态机。
 *
 * <ul>
 *   <li><b>state 0</b>: 读取 "SMS" 记录</li>
 *   <li><b>state 1</b>: 场景加载 — {@code progress} 每帧加 4，按进度分步载入资源</li>
 *   <li><b>state 2</b>: 场景渐变</li>
 *   <li><b>state 3</b>: 开场剧情 (地图 0)</li>
 *   <li><b>state 4</b>: 地图场景 — 移动、出口、对话与事件</li>
 *   <li><b>state 5</b>: 输入处理</li>
 *   <li><b>state 6</b>: 由 {@code menu} 驱动，结束后回到 state 4</li>
 *   <li><b>state 7</b>: 等待按键后切换画布状态</li>
 * </ul>
 *
 * <p><b>对话系统</b>: {@code dialogLines[group][]} 存储每段对话文本，{@code dialogIndex} 为当前行。</p>
 */
public final class MenuScreen
{
    private byte state;
    private short progress;
    BattleScreen menu = null;
    private RecordStorage battle = null;
    private MenuView menuView = null;

    private Image bgImage = null;
    private Image effectImage = null;
    private Image enemyImage = null;
    private Image bqImage = null;
    public static byte mode;
    public static byte count;
    private byte tileWidth;
    private byte tileHeight;
    private byte columns;
    private Image fontImage = null;
    private Image[] tileImages = null;
    private Image cursorImage;
    private String levelName;
    private short score;
    private short baseY;
    private short bounce;
    private byte bounceStep;
    public static short playerX2;
    public static short playerY2;
    private int delayCounter;
    /**
     * Indexed by mode, so mode must stay within 0..24. The value is shown as panel text when it
     * differs from delayCounter.
     */
    private int[] levelWeights = {1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 5, 5, 5, 5, 6, 6, 7, 7, 7, 7, 7, 1, 8};
    /**
     * buffer[0] and buffer[1] hold the prompt counters that saveSms stores.
     */
    public static byte[] buffer = new byte[10];
    private boolean encounterEnabled;
    private boolean up;
    private boolean down;
    private boolean left;
    private boolean right;
    private static AudioPlayer audioPlayer = AudioPlayer.create(aMIDlet.instance, MenuScreen.versionCode);
    /**
     * Passed to showPrompt as its price argument.
     */
    static int battlesPerReward = 2;
    private static int lastResult;
    private boolean menuLocked;
    private int[][] exitZones;
    private int[][] actionTable;
    public static byte battleMode = 0;
    public static byte actionId = 0;
    public static byte actionParam = 0;
    private byte animPhase;
    /**
     * Indexed by mode. A value of -1 disables random encounters on that map.
     */
    private int[] counters;
    private int goldCount;
    private byte frameIndex;
    private byte animIndex;
    /**
     * Indexed by frameIndex, with three entries per action slot.
     */
    private int[][] frameRects;
    private boolean blink;
    private byte battleKind;
    private byte jumpCount;
    private byte deathTimer2;
    private byte ammo;
    private byte attackPhase;
    private byte quantity;
    private byte attackTimer;
    private int attackX;
    private int attackY;
    private int targetIndex;
    private short scrollOffset;
    public static byte[] bagItems;
    public static byte[] dataB;
    public static byte[] buffer2;
    private static byte maxLevel;
    private byte actionIndex;
    private boolean dialogOpen;
    private byte cameraX;
    private byte bulletFrame;
    private int bulletX;
    private int bulletY;
    private short animX;
    private short animY;
    private byte jumpHeight;
    private byte animFrame;
    private short enemyX;
    private short enemyY;
    private byte enemyFrame;
    private byte dialogGroup;
    private short dialogIndex;
    private boolean dialogVisible;
    private byte animFrame2;
    private short playerX;
    private short playerY;
    private byte mapIndex;
    private byte pendingAction;
    private boolean delegating;
    private byte sceneType;
    private boolean isSpawning;
    private String[][] dialogLines;
    private String[][] dialogTitles;
    private int damageTaken;
    private int damageDealt;
    private boolean choicePending;

    /** 评估下一帧状态转移。state 0-9。 */
    public final void runStep() {
        switch (this.state) {
            case 0:
                // === STATE 0: Init save ===
                if (battle == null) {
                    // This RecordStorage is used only for the optional load below. It is dropped
                    // right after, whether or not the record exists.
                    battle = new RecordStorage();
                    if (RecordStorage.readRecord("SMS") == null) {
                        System.out.println("dddd");
                    }else{
                        System.out.println("this");
                        battle.loadSms();
                    }
                }
                battle =null;
                state = 1;

                break;
            case 1:
                // === STATE 1: Scene load ===
                progress = (short)(progress + 4);
                if (progress == 4) {
                    if (menu == null) {
                        menu = new BattleScreen();
                        BattleScreen.initStats();
                    }
                    if (menuView == null) {
                        menuView = new MenuView();
                    }
                }
                // The saved game is loaded once, before flagC is set at the end of the first load.
                if (progress == 8 && LookupTables.flagC == false && battle==null) {
                    battle = new RecordStorage();
                    battle.loadGame();
                }
                if (progress == 12) {
                    if (menuView != null) {
                        // The panel is touched only when the weight for this mode differs from the
                        // one shown, and delayCounter is then updated to match.
                        if (delayCounter != levelWeights[mode]) {
                            if (menuView.panel != null) menuView.setPanelMode(3);
                            if (menuView.panel == null) menuView.setPanelText(new StringBuffer().append(levelWeights[mode]).toString());
                        }
                        if (LookupTables.dirtyG && menuView.panel != null) {
                            menuView.setPanelMode(0);
                            menuView.setPanelMode(maxLevel);
                        }
                    }
                    delayCounter = levelWeights[mode];
                }
                if (progress == 16) {
                    // battle is released before initState runs.
                    battle =null;
                    initState();
                }
                if (progress == 24) loadLevel(mode);
                if (progress == 28 && fontImage == null) fontImage = DrawUtil.loadImage(levelName);
                // Tiles are cut only if the font image loaded by progress 36. fontImage is then
                // released because only the split frames are kept.
                if (fontImage != null && progress == 36) {
                    // tileWidth must be nonzero here, or the integer division throws
                    // ArithmeticException. For example, score 160 and tileWidth 16 give 10
                    // columns. The byte cast wraps any result above 127.
                    columns = (byte)(score / tileWidth);
                    if (tileImages == null) tileImages = DrawUtil.splitFrames(fontImage, tileWidth, tileHeight, columns);
                    fontImage = null;
                }
                // This check uses >= rather than ==, so it is retried on every later loading frame
                // until effectImage is non-null. It also reloads the image if an earlier step
                // cleared it.
                if (effectImage == null && progress >= 44) effectImage = DrawUtil.loadImage("/kx1");
                if ((mode == 0 || mode == 1) && bqImage == null && progress == 52) bqImage = DrawUtil.loadImage("/bq_1");
                switch (mode) {
                    case 0:
                        if (enemyImage == null && progress == 60) enemyImage = DrawUtil.loadImage("/lin_1");
                        if (bgImage == null && progress == 68) bgImage = DrawUtil.loadImage("/npc0");
                        if (progress == 72 && dialogTitles == null) loadDialogs(0);
                        break;
                    case 1:
                        // The enemy position for map 1 is set only while battleMode is below 3.
                        if (battleMode < 3) {
                            if (enemyImage == null && progress == 60) enemyImage = DrawUtil.loadImage("/lin_1");
                            enemyX = 368;
                            enemyY = 144;
                        }
                        if (bgImage == null && progress == 68) bgImage = DrawUtil.loadImage("/npc1");
                        if (cursorImage == null && progress == 72) cursorImage = DrawUtil.loadImage("/house1");
                        if (progress == 76 && dialogTitles == null) loadDialogs(1);
                        // This load is not tied to a progress value, so it runs on the first
                        // loading frame (progress 4), before the dialogs at 76.
                        if (actionTable == null) loadSprites(1);
                        frameIndex = 0;
                        animIndex = 0;
                        break;
                    case 2:
                        // On map 2, both images are dropped on every loading frame.
                        bgImage = null;
                        cursorImage = null;
                        if (battleMode == 3) {
                            enemyX = 264; enemyY = 28; enemyFrame = 8;
                            if (enemyImage == null && progress == 48) enemyImage = DrawUtil.loadImage("/lin_1");
                            if (progress == 60 && dialogTitles == null) loadDialogs(3);
                            if (actionTable == null) loadSprites(3);
                        }
                        break;
                    case 5:
                        if (battleMode == 4) {
                            if (dialogTitles == null) loadDialogs(4);
                            if (actionTable == null) loadSprites(4);
                        }
                        break;
                    case 6:
                        if (battleMode == 6) {
                            frameIndex = 2;
                            if (bgImage == null && progress == 60) bgImage = DrawUtil.loadImage("/npc2");
                            if (progress == 72 && dialogTitles == null) loadDialogs(6);
                            if (actionTable == null) loadSprites(6);
                        }
                        break;
                    case 9:
                        if (battleMode == 8) {
                            frameIndex = 3;
                            if (bgImage == null && progress == 60) bgImage = DrawUtil.loadImage("/npc2");
                            if (progress == 72 && dialogTitles == null) loadDialogs(7);
                            if (actionTable == null) loadSprites(7);
                        }
                        break;
                    case 11:
                        if (battleMode == 11) {
                            frameIndex = 5;
                            if (bgImage == null && progress == 60) bgImage = DrawUtil.loadImage("/npc2");
                            if (progress == 72 && dialogTitles == null) {
                                loadDialogs(9);
                                if (actionTable == null) loadSprites(9);
                            }
                        }
                        break;
                    case 12:
                        if (battleMode == 14) {
                            frameIndex = 7;
                            if (bgImage == null && progress == 60) bgImage = DrawUtil.loadImage("/npc2");
                            if (progress == 72 && dialogTitles == null) {
                                loadDialogs(12);
                                if (actionTable == null) loadSprites(12);
                            }
                        }
                        break;
                    case 15:
                        if (battleMode == 16) {
                            frameIndex = 8;
                            if (bgImage == null && progress == 60) bgImage = DrawUtil.loadImage("/npc2");
                            if (progress == 72 && dialogTitles == null) {
                                loadDialogs(13);
                                if (actionTable == null) loadSprites(13);
                            }
                        }
                        break;
                    case 17:
                        if (battleMode == 19 || battleMode == 21) {
                            frameIndex = 9;
                            if (bgImage == null && progress == 60) bgImage = DrawUtil.loadImage("/npc2");
                            if (progress == 72 && dialogTitles == null) {
                                loadDialogs(15);
                                if (actionTable == null) loadSprites(15);
                            }
                        }
                        break;
                    case 22:
                        if (battleMode == 30) {
                            frameIndex = 14;
                            if (bgImage == null && progress == 60) bgImage = DrawUtil.loadImage("/npc2");
                            if (progress == 72 && dialogTitles == null) {
                                loadDialogs(19);
                                if (actionTable == null) loadSprites(19);
                            }
                        }
                        break;
                    case 23:
                        animIndex = 1;
                        if (cursorImage == null && progress == 60) cursorImage = DrawUtil.loadImage("/house2");
                        if (enemyImage == null && progress == 68) enemyImage = DrawUtil.loadImage("/lin_1");
                        if (battleMode == 25) {
                            if (bgImage == null && progress == 72) bgImage = DrawUtil.loadImage("/npc2");
                            frameIndex = 11; enemyX = 132; enemyY = 104; enemyFrame = 8;
                        } else if (battleMode == 32) {
                            if (bgImage == null && progress == 72) bgImage = DrawUtil.loadImage("/npc2");
                            frameIndex = 15; enemyX = 96; enemyY = 96; enemyFrame = 12;
                        } else {
                            // Any battleMode on map 23 other than 25 and 32 uses this default
                            // background and enemy placement.
                            if (bgImage == null && progress == 72) bgImage = DrawUtil.loadImage("/npc1");
                            frameIndex = 1; enemyX = 132; enemyY = 88; enemyFrame = 12;
                        }
                        if (progress == 76 && dialogTitles == null) {
                            if (battleMode == 2) { loadDialogs(2); if (actionTable == null) loadSprites(2); }
                            if (battleMode == 5) { loadDialogs(5); if (actionTable == null) loadSprites(5); }
                            if (battleMode == 10) { loadDialogs(8); if (actionTable == null) loadSprites(8); }
                            if (battleMode == 12) { loadDialogs(10); if (actionTable == null) loadSprites(10); }
                            if (battleMode == 25) { loadDialogs(17); if (actionTable == null) loadSprites(17); }
                            if (battleMode == 32) { loadDialogs(20); if (actionTable == null) loadSprites(20); }
                        }
                        break;
                    case 24:
                        animIndex = 2;
                        if (battleMode == 26) {
                            frameIndex = 12;
                            if (bgImage == null && progress == 60) bgImage = DrawUtil.loadImage("/npc2");
                        }
                        if (cursorImage == null && progress == 68) cursorImage = DrawUtil.loadImage("/house3");
                        if (battleMode == 13 || battleMode == 18 || battleMode == 23) {
                            frameIndex = 6;
                            if (bgImage == null && progress == 76) bgImage = DrawUtil.loadImage("/npc2");
                        }
                        if (progress == 72 && dialogTitles == null) {
                            if (battleMode == 26) { loadDialogs(18); if (actionTable == null) loadSprites(18); }
                            if (battleMode == 13) { loadDialogs(11); if (actionTable == null) loadSprites(11); }
                            if (battleMode == 18) { loadDialogs(14); if (actionTable == null) loadSprites(14); }
                            if (battleMode == 23) { loadDialogs(16); if (actionTable == null) loadSprites(16); }
                        }
                        break;
                }
                // The clamp makes the load end even if progress skips a value. setLevel runs once
                // per load.
                if (progress >= 80) {
                    progress = (short)80;
                    setLevel(count, mode);
                    // flagC is false only until the first completed load. The start position is
                    // copied from playerX2 and playerY2 once, and later loads keep the current
                    // position. The same flag gates loadGame at progress 8.
                    if (LookupTables.flagC == false) {
                        playerX = playerX2;
                        playerY = playerY2;
                        LookupTables.flagC = true;
                    }
                    // The fade starts from 160 and is counted in steps of 20. Counting down, it
                    // reaches 0 after 8 frames and goes negative on the 9th, where it is clamped.
                    LookupTables.counterS = 160;
                    dialogGroup = 0; dialogIndex = 0; dialogVisible = false;
                    isSpawning = true; sceneType = 1; delegating = false; pendingAction = 0;
                    state = 2;
                }
                break;
            case 2:
                // === STATE 2: Scene entrance animation ===
                bounce = (short)(bounce + bounceStep);
                if (bounce >= 255) bounceStep = -15;
                if (bounce < 0) {
                    // progress is zeroed because states 3 and 4 reuse it as a frame counter.
                    bounce = 0; bounceStep = 15; progress = 0;
                    if (mode == 0) state = 3;
                    else state = 4;
                }
                break;
            case 3:
                // === STATE 3: Opening sequence (map 0) ===
                updateViewport();
                switch (pendingAction) {
                    case 0:
                        // The fade-in picks the next step from sceneType: 1 to the dialog marker,
                        // 2 to the menu intro, 3 to the group 6 dialog.
                        if (isSpawning) {
                            LookupTables.counterS = (short)(LookupTables.counterS - 20);
                            if (sceneType == 1 && LookupTables.counterS < 0) { LookupTables.counterS = (short)0; pendingAction = 1; }
                            if (sceneType == 2 && LookupTables.counterS < 0) { LookupTables.counterS = (short)0; pendingAction = 7; }
                            if (sceneType == 3 && LookupTables.counterS < 0) { LookupTables.counterS = (short)0; pendingAction = 9; }
                        } else {
                            LookupTables.counterS = (short)(LookupTables.counterS + 20);
                            if (sceneType == 1) {
                                if (menu != null) menu.loadImagesByProgress(LookupTables.counterS, 0);
                                if (LookupTables.counterS >= 160) {
                                    LookupTables.counterS = (short)160;
                                    // sceneType 1 ends its fade-out by handing over to the menu
                                    // intro in pendingAction 7, and drops bgImage.
                                    delegating = true; isSpawning = true; sceneType = 2; bgImage = null; pendingAction = 0;
                                }
                            }
                            if (sceneType == 3 && LookupTables.counterS >= 160) {
                                LookupTables.counterS = (short)160; delegating = false; isSpawning = true; pendingAction = 0;
                            }
                            if (sceneType == 4 && LookupTables.counterS >= 160) {
                                LookupTables.counterS = (short)160; pendingAction = 13;
                            }
                        }
                        break;
                    case 1:
                        // Point the marker at the speaker of the current dialog group
                        bulletX = 0;
                        bulletY = 0;
                        switch (dialogGroup) {
                            case 0:
                            case 2:
                            case 5:
                                bulletX = animX; bulletY = animY;
                                break;
                            case 1:
                            case 3:
                            case 4:
                            case 6:
                            case 7:
                            case 9:
                                bulletX = enemyX; bulletY = enemyY;
                                break;
                            case 8:
                                bulletX = playerX; bulletY = playerY;
                                break;
                        }
                        pendingAction = 2;
                        break;
                    case 2:
                        bulletFrame++;
                        // The marker plays 5 frames before the dialog opens.
                        if (bulletFrame >= 5) { bulletFrame = 0; pendingAction = 4; }
                        break;
                    case 3:
                        // Each walk cycles four frames per direction: 4..7, 0..3, 8..11 and
                        // 12..15. The actor moves 4 px per frame until it reaches its target.
                        if (animFrame >= 7) animFrame = 4; else animFrame++;
                        if (animX < baseY) {
                            animX = (short)(animX + 4);
                        } else {
                            animFrame = 4;
                            if (jumpHeight == 1) { dialogGroup = 1; pendingAction = 1; }
                            if (jumpHeight == 2) { dialogGroup = 3; pendingAction = 1; }
                        }
                        break;
                    case 4:
                        if (LookupTables.flagM) {
                            if (choicePending) { damageTaken = damageDealt; choicePending = false; }
                            else { damageTaken = 0; damageDealt = 0; dialogIndex++; }
                            LookupTables.flagM = false;
                        }
                        dialogVisible = true;
                        if (dialogIndex >= dialogLines[dialogGroup].length) {
                            dialogIndex = 0; dialogVisible = false;
                            switch (dialogGroup) {
                                // baseY is reused as the walk target for the next pendingAction 3
                                // or 5. jumpHeight selects which group follows the walk.
                                case 0: pendingAction = 3; jumpHeight = 1; baseY = 90; break;
                                case 1: pendingAction = 5; baseY = 140; break;
                                case 2: pendingAction = 3; baseY = 110; jumpHeight = 2; break;
                                case 3: pendingAction = 5; baseY = 154; break;
                                case 4: jumpHeight = 3; pendingAction = 6; break;
                                case 5: isSpawning = false; sceneType = 1; pendingAction = 0; break;
                                case 6: pendingAction = 10; enemyFrame = 12; baseY = 230; animFrame2 = 12; break;
                                case 7: pendingAction = 11; break;
                                case 8: pendingAction = 12; animFrame2 = 12; break;
                                case 9: isSpawning = false; sceneType = 4; pendingAction = 0; break;
                            }
                        }
                        break;
                    case 5:
                        if (enemyFrame >= 3) enemyFrame = 0; else enemyFrame++;
                        if (enemyX < baseY) {
                            enemyX = (short)(enemyX + 4);
                        } else {
                            enemyFrame = 0;
                            if (jumpHeight == 1) { dialogGroup = 2; pendingAction = 1; }
                            if (jumpHeight == 2) { dialogGroup = 3; pendingAction = 6; }
                        }
                        break;
                    case 6:
                        if (jumpHeight == 2) {
                            if (animFrame2 >= 15) animFrame2 = 12; else animFrame2++;
                            if (playerY < 120) playerY = (short)(playerY + 4);
                            else { animFrame2 = 8; enemyFrame = 6; dialogGroup = 4; pendingAction = 1; }
                        }
                        if (jumpHeight == 3) {
                            if (animFrame2 >= 11) animFrame2 = 8; else animFrame2++;
                            if (playerX > 140) playerX = (short)(playerX - 4);
                            else { enemyFrame = 0; animFrame2 = 8; dialogGroup = 5; pendingAction = 1; }
                        }
                        break;
                    case 7:
                        if (delegating) {
                            menu.updateIntro();
                            if (menu.isFinished()) {
                                // progress counts 6 frames after the menu reports finished before
                                // the opening moves on.
                                progress++;
                                if (progress >= 6) { progress = 0; isSpawning = false; sceneType = 3; pendingAction = 0; }
                            }
                        }
                        break;
                    case 9:
                        menu.releaseImages();
                        animFrame2 = 4; pendingAction = 1; dialogGroup = 6;
                        break;
                    case 10:
                        if (enemyY < baseY) {
                            enemyY = (short)(enemyY + 4);
                            if (enemyFrame >= 15) enemyFrame = 12; else enemyFrame++;
                        } else {
                            if (enemyX > 100) {
                                enemyX = (short)(enemyX - 4);
                                if (enemyFrame >= 3) enemyFrame = 0; else enemyFrame++;
                            }
                        }
                        // The player starts moving only once the enemy has passed y 160.
                        if (enemyY >= 160) {
                            if (playerY < baseY) {
                                playerY = (short)(playerY + 4);
                                if (animFrame2 >= 15) animFrame2 = 12; else animFrame2++;
                            } else {
                                if (playerX > 116) {
                                    playerX = (short)(playerX - 4);
                                    if (animFrame2 >= 11) animFrame2 = 8; else animFrame2++;
                                } else {
                                    animFrame2 = 8; enemyFrame = 6; dialogGroup = 7; pendingAction = 1;
                                }
                            }
                        }
                        break;
                    case 11:
                        dialogGroup = 8; pendingAction = 1;
                        break;
                    case 12:
                        // The player leaves by walking down past the screen edge.
                        if (playerY < LookupTables.screenHeight) {
                            playerY = (short)(playerY + 4);
                            if (animFrame2 >= 15) animFrame2 = 12; else animFrame2++;
                        } else {
                            animFrame2 = 12; enemyFrame = 12; dialogGroup = 9; pendingAction = 1;
                        }
                        break;
                    case 13:
                        // Opening finished: load map 1
                        mode = 1;
                        state = 1;
                        break;
                }
                break;
            case 4:
                // === STATE 4: Map scene ===
                updateViewport();
                switch (pendingAction) {
                    case 0:
                        if (isSpawning) {
                            LookupTables.counterS = (short)(LookupTables.counterS - 20);
                            // The fade-in ends by clearing flagO, so a press made during the fade
                            // does not carry over.
                            if (LookupTables.counterS < 0) { LookupTables.counterS = (short)0; pendingAction = 1; LookupTables.flagO = false; }
                        } else {
                            LookupTables.counterS = (short)(LookupTables.counterS + 20);
                            // counterS moves in steps of 20 from 0, so the checks for 20 and 40
                            // each fire on exactly one frame of the fade-out.
                            if (LookupTables.counterS == 20 && LookupTables.dirtyG) {
                                if (menuView.panel != null) menuView.setPanelMode(3);
                                if (menuView.panel == null) {
                                    if (LookupTables.pausedE) { menuView.setPanelText("f1"); }
                                    else { menuView.setPanelText("f0"); }
                                }
                            }
                            if (LookupTables.counterS == 40 && LookupTables.dirtyG && menuView.panel != null) {
                                menuView.setPanelMode(0);
                                menuView.setPanelMode(maxLevel);
                            }
                            if (menu != null) { menu.reset(); menu.loadImages(LookupTables.counterS, animPhase); }
                            // When the fade-out completes, control passes to the menu in state 6.
                            // State 6 later returns here with isSpawning true.
                            if (LookupTables.counterS >= 160) { LookupTables.counterS = (short)160; state = 6; }
                        }
                        break;
                    case 1:
                        // Movement, collision, exits and map events
                        updateState();
                        if (up || left || right || down) {
                            if (collidesWithSolid()) {
                                // On a collision the step is undone by mapIndex along each held
                                // direction. The facing frame is set, and that direction is
                                // cleared.
                                if (left) { playerX = (short)(playerX + mapIndex); animFrame2 = 8; left = false; }
                                if (right) { playerX = (short)(playerX - mapIndex); animFrame2 = 4; right = false; }
                                if (up) { playerY = (short)(playerY + mapIndex); animFrame2 = 0; up = false; }
                                if (down) { playerY = (short)(playerY - mapIndex); animFrame2 = 12; down = false; }
                            }
                        }
                        if (mode == 1) {
                            // Item contact is checked only on map 1. Elsewhere dialogOpen keeps
                            // its last value.
                            if (collidesWithItem()) {
                                dialogOpen = true;
                                // frameRects rows hold triples per action: entry +1 is x and entry
                                // +2 is y. For example, actionIndex 2 reads entries 7 and 8.
                                bulletX = frameRects[frameIndex][actionIndex * 3 + 1];
                                bulletY = frameRects[frameIndex][actionIndex * 3 + 2];
                                if (bulletFrame >= 4) bulletFrame = 0; else bulletFrame++;
                            } else {
                                dialogOpen = false; bulletFrame = 0; bulletX = 0; bulletY = 0;
                            }
                        }
                        if (dialogOpen) {
                            if (LookupTables.flagM) { pendingAction = 5; LookupTables.flagM = false; }
                        } else { LookupTables.flagM = false; }
                        // Exit type 3: triggers an action
                        if (exitZones[mode][0] == 3 && playerX > exitZones[mode][1] && playerX <= exitZones[mode][2] && playerY >= exitZones[mode][3] && playerY <= exitZones[mode][4]) {
                            up = false; right = false; left = false; down = false;
                            pendingAction = (byte)exitZones[mode][5];
                        }
                        // Exit type 2: two exits
                        if (exitZones[mode][0] == 2) {
                            if (playerX > exitZones[mode][1] && playerX <= exitZones[mode][2] && playerY >= exitZones[mode][3] && playerY <= exitZones[mode][4]) {
                                up = false; right = false; left = false; down = false;
                                count = (byte)exitZones[mode][5]; mode = (byte)exitZones[mode][6]; state = 1;
                            } else if (playerX > exitZones[mode][7] && playerX <= exitZones[mode][8] && playerY >= exitZones[mode][9] && playerY <= exitZones[mode][10]) {
                                up = false; right = false; left = false; down = false;
                                count = (byte)exitZones[mode][11]; mode = (byte)exitZones[mode][12]; state = 1;
                            }
                        }
                        // Exit type 1: one exit
                        if (exitZones[mode][0] == 1) {
                            if (playerX > exitZones[mode][1] && playerX <= exitZones[mode][2] && playerY >= exitZones[mode][3] && playerY <= exitZones[mode][4]) {
                                up = false; right = false; left = false; down = false;
                                count = (byte)exitZones[mode][5]; mode = (byte)exitZones[mode][6]; state = 1;
                            }
                        }
                        // Specific map checks
                        if (mode == 2 && battleMode == 3) { LookupTables.modeD = 2; up = false; right = false; left = false; down = false; pendingAction = 4; }
                        if (mode == 5 && playerX > 111 && playerX <= 118 && playerY >= 94 && playerY <= 103 && (battleMode == 4 || battleMode == 5)) { playerX = 112; pendingAction = 4; animFrame2 = 4; up = false; right = false; left = false; down = false; }
                        if (mode == 6 && playerX > 559 && playerX <= 576 && playerY >= 224 && playerY <= 232 && (battleMode == 6 || battleMode == 7)) { playerY = 232; pendingAction = 4; animFrame2 = 0; up = false; right = false; left = false; down = false; }
                        if (mode == 9 && playerX > 335 && playerX <= 368 && playerY >= 158 && playerY <= 166 && (battleMode == 8 || battleMode == 9)) { animFrame2 = 0; playerY = 166; pendingAction = 4; up = false; right = false; left = false; down = false; }
                        if (mode == 11 && playerX > 184 && playerX <= 192 && playerY >= 576 && playerY <= 592 && (battleMode == 11 || battleMode == 12)) { playerX = 186; animFrame2 = 4; pendingAction = 4; up = false; right = false; left = false; down = false; }
                        if (mode == 12 && playerX > 15 && playerX <= 32 && playerY >= 88 && playerY <= 96 && (battleMode == 14 || battleMode == 15)) { animFrame2 = 0; playerY = 92; pendingAction = 4; up = false; right = false; left = false; down = false; }
                        if (mode == 15 && playerX > 223 && playerX <= 240 && playerY >= 80 && playerY <= 90 && (battleMode == 16 || battleMode == 17)) { playerY = 88; animFrame2 = 0; pendingAction = 4; up = false; right = false; left = false; down = false; }
                        if (mode == 17) {
                            if (playerX > 31 && playerX <= 40 && playerY >= 400 && playerY <= 416 && (battleMode == 19 || battleMode == 20)) { playerX = 32; animFrame2 = 8; pendingAction = 4; up = false; right = false; left = false; down = false; }
                            if (playerX > 255 && playerX <= 272 && playerY >= 360 && playerY <= 376) {
                                // On map 17, battleMode 21 forces dialog group 3 before the dialog
                                // opens.
                                if (battleMode == 21) dialogGroup = 3;
                                if (battleMode == 21 || battleMode == 22) { animFrame2 = 0; pendingAction = 4; up = false; right = false; left = false; down = false; }
                            }
                        }
                        if (mode == 22 && playerX > 111 && playerX <= 192 && playerY >= 80 && playerY <= 96 && (battleMode == 30 || battleMode == 31)) { playerX = 152; playerY = 88; animFrame2 = 0; pendingAction = 4; up = false; right = false; left = false; down = false; }
                        if (mode == 23 && (battleMode == 2 || battleMode == 5 || battleMode == 10 || battleMode == 12 || battleMode == 25 || battleMode == 32)) { up = false; right = false; left = false; down = false; animFrame2 = 0; pendingAction = 4; }
                        if (mode == 24) {
                            if ((battleMode == 13 || battleMode == 18 || battleMode == 23 || battleMode == 24) && playerX > 87 && playerX <= 120 && playerY >= 112 && playerY <= 136) {
                                playerY = 128; pendingAction = 4; animFrame2 = 0; up = false; right = false; left = false; down = false;
                            }
                            if ((battleMode == 26 || battleMode == 27 || battleMode == 28 || battleMode == 29) && playerX > 95 && playerX <= 112 && playerY >= 144 && playerY <= 160) {
                                pendingAction = 4; animFrame2 = 0; up = false; right = false; left = false; down = false;
                            }
                        }
                        // modeD stays 3 from battleMode 10 onward.
                        if (battleMode >= 10) LookupTables.modeD = 3;
                        // Random encounter step countdown
                        if (encounterEnabled && counters[mode] != -1) {
                            animPhase = (byte)counters[mode];
                            if (up || left || right || down) {
                                // goldCount counts held-direction frames down to the next
                                // encounter. State 6 resets it to 20 plus DrawUtil.randomInt(30),
                                // for example 27 if that call returns 7.
                                goldCount--;
                                System.out.println(new StringBuffer("遇敌步数").append(goldCount).toString());
                                if (goldCount <= 0) {
                                    // The last step is undone before the encounter so the player
                                    // is not left inside the trigger.
                                    if (left) { playerX = (short)(playerX + mapIndex); animFrame2 = 8; left = false; }
                                    if (right) { playerX = (short)(playerX - mapIndex); animFrame2 = 4; right = false; }
                                    if (up) { playerY = (short)(playerY + mapIndex); animFrame2 = 0; up = false; }
                                    if (down) { playerY = (short)(playerY - mapIndex); animFrame2 = 12; down = false; }
                                    // This starts the blink in pendingAction 12, which then fades
                                    // out into state 6.
                                    pendingAction = 12;
                                }
                            }
                        }
                        break;
                    case 2:
                        // === Destination selection ===
                        if (!menuLocked) {
                            if (LookupTables.flagM) {
                                // cameraX indexes seven fixed destinations and wraps at both ends,
                                // so it stays in 0..6.
                                switch (cameraX) {
                                    case 0: mode = 2; break;
                                    case 1: mode = 6; break;
                                    case 2: mode = 10; break;
                                    case 3: mode = 24; break;
                                    case 4: mode = 12; break;
                                    case 5: mode = 16; break;
                                    case 6: mode = 18; break;
                                }
                                count = 1; state = 1; LookupTables.flagM = false;
                            }
                            if (LookupTables.flagI) { cameraX--; if (cameraX < 0) cameraX = 6; LookupTables.flagI = false; }
                            if (LookupTables.flagJ) { cameraX++; if (cameraX > 6) cameraX = 0; LookupTables.flagJ = false; }
                        } else {
                            if (LookupTables.flagM) { pendingAction = 13; LookupTables.flagM = false; }
                        }
                        if (LookupTables.flagN) { pendingAction = 3; LookupTables.flagN = false; }
                        break;
                    case 3:
                        // The player is walked up 2 px per frame to y 438, then returns to free
                        // movement.
                        if (playerY > 438) playerY = (short)(playerY - 2);
                        else { pendingAction = 1; animFrame2 = 12; }
                        break;
                    case 4:
                        // === Dialog display ===
                        if (LookupTables.flagM) {
                            // With choicePending set, confirm copies damageDealt into damageTaken
                            // and stays on the same line. Otherwise it clears both and advances.
                            // dialogLines[dialogGroup] must exist for the group in use.
                            if (choicePending) { damageTaken = damageDealt; choicePending = false; }
                            else { damageTaken = 0; damageDealt = 0; dialogIndex++; }
                            LookupTables.flagM = false;
                        }
                        dialogVisible = true;
                        // A finished dialog always goes on to the actionTable step for the same
                        // dialogGroup.
                        if (dialogIndex >= dialogLines[dialogGroup].length) { dialogIndex = 0; dialogVisible = false; pendingAction = 6; }
                        break;
                    case 5:
                        switch (actionIndex) {
                            case 0:
                                // === Case 0 => NPC interaction menu ===
                                if (battleMode == 0) dialogGroup = 0;
                                else if (battleMode == 1) {
                                    if (BattleScreen.gold >= 200) { dialogGroup = 3; BattleScreen.gold -= 200; }
                                    else dialogGroup = 2;
                                }
                                if (battleMode == 2) dialogGroup = 4;
                                if (battleMode > 2) dialogGroup = 6;
                                break;
                            case 1: dialogGroup = 9; break;
                            case 2: dialogGroup = 7; break;
                            case 3: dialogGroup = 8; break;
                            case 4: dialogGroup = 10; break;
                            case 5: if (DrawUtil.randomInt(2) == 0) dialogGroup = 12; else dialogGroup = 11; break;
                            case 6: if (DrawUtil.randomInt(2) == 0) dialogGroup = 16; else dialogGroup = 15; break;
                            case 7: if (DrawUtil.randomInt(2) == 0) dialogGroup = 14; else dialogGroup = 13; break;
                            case 8: if (DrawUtil.randomInt(2) == 0) dialogGroup = 18; else dialogGroup = 17; break;
                            case 9: if (DrawUtil.randomInt(2) == 0) dialogGroup = 20; else dialogGroup = 19; break;
                            case 10: if (DrawUtil.randomInt(2) == 0) dialogGroup = 21; else dialogGroup = 22; break;
                        }
                        dialogIndex = 0; up = false; right = false; left = false; down = false;
                        pendingAction = 4;
                        break;
                    case 6:
                        // === Execute action from actionTable ===
                        if (actionTable[dialogGroup][0] == 0) {
                            actionId = (byte)actionTable[dialogGroup][1];
                            actionParam = (byte)actionTable[dialogGroup][5];
                            // progress is reused here as a delay. It counts 0..11 over 12 frames,
                            // and the row runs on the 13th frame. The break leaves the whole
                            // pendingAction switch, not just this if.
                            if (progress < 12) { progress++; break; }
                            progress = 0;
                            // Action ids 5 and 15 add 1000 gold each time the row runs.
                            if (actionId == 5 || actionId == 15) BattleScreen.gold += 1000;
                            if (actionId == 8) frameIndex = 4;
                            if (actionId == 9) frameIndex = 3;
                            if (actionId == 17) frameIndex = 10;
                            if (actionId == 20) frameIndex = 13;
                            if (actionTable[dialogGroup][2] == 1) {
                                if (actionTable[dialogGroup][3] == 0) { battleMode = (byte)actionTable[dialogGroup][4]; pendingAction = 1; }
                                // dialogGroup is overwritten last because every earlier read in
                                // the statement indexes actionTable by the old dialogGroup. Moving
                                // that assignment earlier would make the remaining reads use
                                // another row.
                                if (actionTable[dialogGroup][3] == 1) { animFrame2 = (byte)actionTable[dialogGroup][7]; battleMode = (byte)actionTable[dialogGroup][4]; pendingAction = (byte)actionTable[dialogGroup][8]; dialogGroup = (byte)actionTable[dialogGroup][6]; }
                            }
                            // dialogGroup is assigned after battleMode so that both values come
                            // from the same row.
                            if (actionTable[dialogGroup][2] == 2) { bgImage = null; battleMode = (byte)actionTable[dialogGroup][4]; dialogGroup = (byte)actionTable[dialogGroup][3]; pendingAction = 4; }
                            if (actionTable[dialogGroup][2] == 4) { battleMode = (byte)actionTable[dialogGroup][4]; dialogGroup = (byte)actionTable[dialogGroup][3]; pendingAction = 4; }
                            // Type 0 rows stop here, so the type 1 to 7 checks below never see
                            // them.
                            break;
                        }
                        if (actionTable[dialogGroup][0] == 1) {
                            if (actionTable[dialogGroup][1] == 0) { battleMode = (byte)actionTable[dialogGroup][2]; pendingAction = 1; }
                            if (actionTable[dialogGroup][1] == 2) { battleMode = (byte)actionTable[dialogGroup][2]; pendingAction = 7; }
                            // The row index changes when dialogGroup is assigned, so that
                            // assignment stays after the battleMode read.
                            if (actionTable[dialogGroup][1] == 5) { battleMode = (byte)actionTable[dialogGroup][2]; dialogGroup = (byte)actionTable[dialogGroup][3]; pendingAction = 1; }
                            if (actionTable[dialogGroup][1] == 6) { animFrame2 = 12; battleMode = (byte)actionTable[dialogGroup][2]; dialogGroup = (byte)actionTable[dialogGroup][3]; pendingAction = 9; }
                            break;
                        }
                        if (actionTable[dialogGroup][0] == 2) {
                            if (actionTable[dialogGroup][1] == 1) { count = (byte)actionTable[dialogGroup][2]; mode = (byte)actionTable[dialogGroup][3]; state = 1; }
                            break;
                        }
                        if (actionTable[dialogGroup][0] == 3) {
                            // dialogGroup is assigned after the other three reads from this row.
                            // pendingAction 0 with isSpawning false starts the fade-out, which
                            // ends in state 6.
                            LookupTables.pausedE = true; animPhase = (byte)actionTable[dialogGroup][1]; LookupTables.levelF = (byte)actionTable[dialogGroup][2]; battleMode = (byte)actionTable[dialogGroup][3]; dialogGroup = (byte)actionTable[dialogGroup][4]; pendingAction = 0; isSpawning = false; break;
                        }
                        if (actionTable[dialogGroup][0] == 5) {
                            // Opens the three-way choice in pendingAction 11, with the cursor
                            // starting at 0.
                            battleKind = (byte)actionTable[dialogGroup][1]; jumpCount = 0; pendingAction = 11; break;
                        }
                        if (actionTable[dialogGroup][0] == 6) { pendingAction = 1; break; }
                        if (actionTable[dialogGroup][0] == 7) { pendingAction = 10; break; }
                        break;
                    case 7:
                        if (enemyFrame >= 3) enemyFrame = 0; else enemyFrame++;
                        if (enemyX > 272) enemyX = (short)(enemyX - 4);
                        else { enemyFrame = 0; animFrame2 = 4; dialogGroup = 5; pendingAction = 4; }
                        break;
                    case 8:
                        if (animFrame2 >= 15) animFrame2 = 12; else animFrame2++;
                        if (playerY < 200) playerY = (short)(playerY + 8);
                        else { effectImage = null; enemyFrame = 0; pendingAction = 4; }
                        break;
                    case 9:
                        if (animFrame2 >= 15) animFrame2 = 12; else animFrame2++;
                        if (playerY < 200) playerY = (short)(playerY + 12);
                        else { effectImage = null; pendingAction = 4; }
                        break;
                    case 10:
                        LookupTables.counterS = (short)(LookupTables.counterS + 20);
                        if (LookupTables.counterS >= 160) { LookupTables.counterS = (short)160; state = 7; }
                        break;
                    case 11:
                        // These fields are reset on every frame of the choice, so state 8 always
                        // starts from the same values.
                        ammo = 0; deathTimer2 = 0; scrollOffset = 0; attackPhase = 0;
                        targetIndex = -1; quantity = 1; attackY = 0; attackX = 0; attackTimer = 0;
                        if (LookupTables.flagM) {
                            switch (jumpCount) {
                                // Choices 0 and 1 both hand over to state 8, and choice 2 returns
                                // to free movement. jumpCount wraps within 0..2.
                                case 0: state = 8; break;
                                case 1: state = 8; break;
                                case 2: pendingAction = 1; break;
                            }
                            LookupTables.flagM = false;
                        }
                        if (LookupTables.flagN) { pendingAction = 1; LookupTables.flagN = false; }
                        if (LookupTables.flagI) { jumpCount--; if (jumpCount < 0) jumpCount = 2; LookupTables.flagI = false; }
                        if (LookupTables.flagJ) { jumpCount++; if (jumpCount > 2) jumpCount = 0; LookupTables.flagJ = false; }
                        break;
                    case 12:
                        blink = !blink;
                        // Blinks for 6 frames: progress counts 0..4 while toggling, and the frame
                        // at 5 resets it. The exit then triggers the fade-out.
                        if (progress <= 4) progress++;
                        else { progress = 0; blink = false; pendingAction = 0; isSpawning = false; }
                        break;
                    case 13:
                        // === Full version purchase prompt ===
                        boolean paymentOk = showPrompt("开启正版游戏，感谢您的支持!", battlesPerReward);
                        if (paymentOk) {
                            pendingAction = 15;
                        } else {
                            pendingAction = 16;
                        }
                        break;
                    case 14:
                        // The menu stays locked only while buffer[1] is 0 and battleMode is 13.
                        if (buffer[1] == 0) {
                            if (battleMode == 13) menuLocked = true;
                            else menuLocked = false;
                        } else {
                            menuLocked = false;
                        }
                        battle = null;
                        pendingAction = 2;
                        break;
                    case 15:
                        // === Payment success: count and save ===
                        if (battle == null) battle = new RecordStorage();
                        // buffer[0] counts confirmations up to 2. The second confirmation resets
                        // it to 0, increments buffer[1] and unlocks the menu. Both paths save
                        // before moving on.
                        buffer[0]++;
                        if (buffer[0] >= 2) {
                            buffer[1]++; buffer[0] = 0; menuLocked = false;
                            if (battle != null) battle.saveSms();
                            pendingAction = 3;
                        } else {
                            if (battle != null) battle.saveSms();
                            // After one confirmation the prompt is shown again.
                            pendingAction = 13;
                        }
                        break;
                    case 16:
                        // === Payment cancelled timer ===
                        if (progress <= 8) { progress++; break; }
                        progress = 0;
                        battle = null;
                        pendingAction = 3;
                        break;
                }
                break;
            case 5:
                // === STATE 5: Input handler ===
                up = false; right = false; left = false; down = false;
                handleInput();
                break;
            case 6:
                // === STATE 6: Driven by menu, then back to state 4 ===
                if (menu != null) {
                    if (menu.isFinished()) {
                        // If allDefeated is set, control passes to canvas state 3. Otherwise the
                        // scene fades back in with a new encounter countdown, and pausedE is
                        // cleared.
                        if (BattleScreen.allDefeated) {
                            if (menuView.panel != null) menuView.setPanelMode(3);
                            aMIDlet.canvas.setState((byte)3);
                        } else {
                            if (menuView.panel != null) menuView.setPanelMode(3);
                            if (menuView.panel == null) menuView.setPanelText(new StringBuffer().append(delayCounter).toString());
                            if (LookupTables.dirtyG && menuView.panel != null) {
                                menuView.setPanelMode(0);
                                menuView.setPanelMode(maxLevel);
                            }
                            state = 4;
                            goldCount = 20 + DrawUtil.randomInt(30);
                            pendingAction = 0;
                            isSpawning = true;
                            LookupTables.pausedE = false;
                        }
                    } else {
                        menu.update();
                    }
                }
                break;
            case 7:
                // === STATE 7: Wait for key, then switch canvas state ===
                if (LookupTables.flagO) {
                    if (menuView.panel != null) menuView.setPanelMode(3);
                    aMIDlet.canvas.setState((byte)3);
                    LookupTables.flagO = false;
                }
                break;
            case 8:
                updateShop();
                break;
            case 9:
                updateMenu();
                break;
        }
        // Key flags are cleared after every step, whatever the state did with them. A handler must
        // act on flagO, flagN or flagM in the same step it sees them, or the press is lost.
        LookupTables.flagO = false;
        LookupTables.flagN = false;
        LookupTables.flagM = false;
    }

    /** 显示购买确认弹窗，返回玩家的选择并记录状态。 */
    public static boolean showPrompt(String text, int price) {
        // The player is stopped before play is called. The result of getStatus is kept in
        // lastResult, and the return value of play is the caller's answer.
        audioPlayer.stop();
        boolean confirmed = audioPlayer.play(aMIDlet.canvas, text, "0", price, -6, -7);
        lastResult = audioPlayer.getStatus();
        return confirmed;
    }

}
