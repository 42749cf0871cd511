import javax.microedition.lcdui.Image;

public final class MenuScreen {

    // 游戏状态
    private byte state;                 // 当前状态
    private short progress;             // 进度

    BattleScreen menu = null;
    private RecordStorage battle = null;
    private MenuView menuView = null;
    private Image bgImage = null;
    private Image effectImage = null;
    private Image enemyImage = null;
    private Image spareImage = null;
    /**
     * Static fields are shared by every MenuScreen and keep their values when a new instance is
     * created.
     */
    public static byte mode;
    public static byte count ;

    /**
     * Byte fields hold only -128 to 127, so larger tile sizes or map dimensions overflow.
     */
    private byte tileWidth;             // 图块宽度
    private byte tileHeight;
    private byte mapCols;
    private byte mapRows;
    private byte columns;               // 列数

    private Image fontImage = null;     // 字体图片
    private short[][] mapData;
    private short[][] collisionMap = null;
    private Image[] tileImages = null;  // 图块图片
    private Image cursorImage;          // 光标
    private String levelName;         // 名
    private String hintText;
    private short score;                // 分数
    private short baseY;
    private short bounce;
    private byte spawnCount;
    public static short playerX2;        // 玩家X2
    public static short playerY2;        // 玩家Y2
    private int delayCounter;
    /**
     * Holds 25 entries with values from 1 to 8, not strictly ascending.
     */
    private int[] levelWeights = {1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 5, 5, 5, 5, 6, 6, 7, 7, 7, 7, 7, 1, 8};
    public static byte[] buffer = new byte[10];
    private boolean encounterEnabled;
    private boolean isGameOver;
    private boolean dirty;
    private boolean left;
    private boolean isLoaded;
    private static String versionCode = "044001";
    /**
     * Static initializers run in textual order and versionCode is not final, so it must stay
     * declared above this line or create() receives null.
     */
    private static AudioPlayer audioPlayer = AudioPlayer.create(aMIDlet.instance, versionCode);
    /**
     * Not final, so other code in the package can change it at run time.
     */
    static int battlesPerReward = 2;
    private static int stepCount;
    private boolean menuLocked;
    private int[][] exitZones;
    private int[][] actionTable;
    public static byte battleMode = 0;
    public static byte actionId = 0;
    public static byte actionParam = 0;
    private String[] eventTexts;
    private String[] descriptions;
    private String[] helpLines;
    private byte animPhase;
    private int[] counters;
    private int goldCount;
    private byte frameIndex;
    private byte animIndex;
    private short[][] overlayPoints;
    private int[][] frameRects;
    private boolean blink;
    private int points;
    private byte attackPower;
    private byte defense;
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
    private byte[][] categoryItems;
    private String[] menuLabels;
    private String[][] menuLabels2;
    private byte pendingSelection;
    private byte musicVolume;
    private byte brightness;
    /**
     * Eight names, one per itemStats row, so both arrays must grow together.
     */
    public static String[] itemNames = {"\u91d1\u75ae\u836f", "\u4e94\u9f99\u4e39", "\u91d1\u9999\u7389", "\u674f\u82b1\u9152",
            "\u5973\u513f\u7ea2", "\u7af9\u53f6\u9752", "\u627f\u4ed9\u4e39", "\u8fd8\u9b42\u4e39"};
    private String[] equipNames;
    /**
     * Three slots of two bytes each, all starting at -1, like directionOrder below.
     */
    public static byte[][] equipSlots= {
            {-1,-1},
            {-1,-1},
            {-1, -1}
    };
    public static byte[] directionOrder = {-1, -1, -1};
    public static byte[] bagItems = {0, 1, 2, 3, 4, 5, 6, 10};
    /**
     * Starts all zero and has the same length as bagItems.
     */
    public static byte[] itemCounts = new byte[8];
    private byte cooldown;
    public static byte ownedCount = 0;
    private byte equipMode;
    private int[][] costTable;
    public static byte bagItemCount = 1;
    private byte itemSelected;
    /**
     * Each of 0 to 7 appears exactly once, so this reorders the eight item entries.
     */
    public static byte[] bagItemIds = {0, 3, 1, 4, 2, 5, 6, 7};
    public static byte[] buffer2 = {3, 0, 0, 0, 0, 0, 0, 0};
    private byte hurtTimer;
    private byte deathTimer;
    private byte pendingEffect;
    /**
     * Eight rows of five columns; the first column equals the row index 0 to 7, matching the eight
     * entries of itemNames.
     */
    public static short[][] itemStats = {
            {0,0,100,0,240},    // 金创药
            {1,0,400,0,800},    // 五龙丹
            {2,0,800,0,1200},   // 金香玉
            {3,1,25,0,400},     // 杏花酒
            {4,1,50,0,1000},    // 女儿红
            {5,1,100,0,2500},   // 竹叶青
            {6,0,2000,0,3000},  // 承仙丹
            {7,2,800,1,2500}    // 还魂丹
    };

    private static byte maxLevel = 3;
    private byte chargeLevel;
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
    private String[][] dialogTitles ;
    private byte[] animFrames;
    private short cameraX2;
    private short cameraY;
    private short firstCol;            // 首列
    private short firstRow;            // 首行
    private short hp;
    private short lastRow;             // 末行
    private int damageTaken;
    private int damageDealt;
    private boolean choicePending;
}
