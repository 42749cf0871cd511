/*
 * Runs the walking part of the game frame by frame: key events set held-direction fields and
 * shared LookupTables flags, runStep consumes them by state and its sub-state pendingAction, and
 * paint draws from the same fields. State 1 loads a map over twenty calls from m<map>.bin,
 * s<group>.bin, sp<group>.data and images. State 2 then shows the map name before the opening
 * (state 3, map 0) or the map scene (state 4). Story, bag and equipment data are static, so they
 * outlive an instance, and the system page writes them to the SAVE record. Battles run in
 * battleScreen during state 6.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Map-walking screen: loads a level's tile and collision grids, dialog text and sprite tables from
 * resources, moves the player over the map and draws the map, actors and dialog box.
 * Several fields are static, so their values are shared by every instance.
 *
 * 游戏主场景 — 由 {@code runStep()} 驱动的状态机。
 *
 * <ul>
 *   <li><b>state 0</b>: 读取 "SMS" 记录</li>
 *   <li><b>state 1</b>: 场景加载 — {@code progress} 每帧加 4，按进度分步载入资源</li>
 *   <li><b>state 2</b>: 场景渐变</li>
 *   <li><b>state 3</b>: 开场剧情 (地图 0)</li>
 *   <li><b>state 4</b>: 地图场景 — 移动、出口、对话与事件</li>
 *   <li><b>state 5</b>: 输入处理</li>
 *   <li><b>state 6</b>: 由 {@code battleScreen} 驱动，结束后回到 state 4</li>
 *   <li><b>state 7</b>: 等待按键后切换画布状态</li>
 * </ul>
 *
 * <p><b>对话系统</b>: {@code dialogLines[group][]} 存储每段对话文本，{@code dialogIndex} 为当前行。</p>
 */
public final class MenuScreen {

    // 游戏状态
    private byte state;                 // 当前状态
    /**
     * Shared frame counter with three uses: the load step in state 1 (0 to 80 in steps of 4), the
     * save step on the system page (steps of 8), and the short timers that count 0 to 9 before a
     * message closes. Each use ends by returning it to 0 (state 2 does this after a load), because
     * the next use assumes it starts there.
     */
    private short progress;             // 进度

    /**
     * Created at progress 4 of the first load and kept afterwards. State 6 hands it every update,
     * paint and key press, and the opening uses its intro methods while delegating is set.
     */
    BattleScreen battleScreen = null;
    /**
     * Created only for one read or write of stored records and set back to null afterwards. A null
     * here is one of the conditions for loadGame at progress 8 of a load, and for creating a new
     * one before a save.
     */
    private RecordStorage battle = null;
    /**
     * Created at progress 4 of the first load. Its handle is tested before each use: setMode(3) is
     * sent while a handle exists, and load is called only while it is null.
     */
    private SoundPlayer musicPlayer = null;
    /**
     * NPC sprite sheet for the current map. initState clears it on every load, and the load step
     * brings back npc0, npc1 or npc2 for the maps and story steps that show people.
     */
    private Image npcImage = null;
    /**
     * The one image initState leaves alone. It is loaded once progress reaches 44 and reloaded on
     * any later load where it is null, so map-scene sub-states 8 and 9 can hide the hero by
     * dropping it.
     */
    private Image playerImage = null;
    /**
     * Companion sprite sheet, loaded only for maps 0, 1, 2 and 23 at the story steps that show the
     * companion. drawCompanion skips drawing while it is null.
     */
    private Image companionImage = null;
    /**
     * Pointer image, needed only on maps 0 and 1, where the opening marks the speaker and map 1
     * marks the touched NPC.
     */
    private Image markerImage = null;
    /**
     * Index 0 to 24 into exitZones, encounterStages and mapTracks, which all hold 25 entries, one
     * per map. Map 0 is the opening scene. Being static, it is also read by the save code and set
     * by setStartPosition.
     */
    public static byte currentMap;
    /**
     * The map being left. setStartPosition takes it with currentMap to choose where the hero
     * appears, and a pair with no case there leaves the hero's position unchanged.
     */
    public static byte previousMap ;

    /**
     * Tile and map sizes come from the level file. mapCols and mapRows count tiles, tileWidth and
     * tileHeight are pixels, and their products give the map's pixel size, which clamps the camera
     * and the hero.
     */
    private byte tileWidth;             // 图块宽度
    private byte tileHeight;
    private byte mapCols;
    private byte mapRows;
    /**
     * Tiles per row of the tileset image, tilesetWidth / tileWidth, handed to DrawUtil.splitFrames
     * when the tiles are cut.
     */
    private byte columns;               // 列数

    /**
     * Held only from progress 28 to 36 of a load, until it is cut into tileImages. It is then
     * dropped.
     */
    private Image tilesetImage = null;
    /**
     * Tile index per [row][col], looked up in tileImages by drawMap. Every value must be a valid
     * index into that array.
     */
    private short[][] mapData;
    /**
     * Collision code per [row][col], read from the level file next to each tile. collidesWithSolid
     * treats codes of 16 and above as solid.
     */
    private short[][] collisionMap = null;
    /**
     * Tiles cut from the tileset at progress 36. They are kept until initState clears them for the
     * next map.
     */
    private Image[] tileImages = null;  // 图块图片
    /**
     * House picture drawn at every (x, y) pair of housePositions[houseSet]. Only maps 1, 23 and 24
     * load one.
     */
    private Image houseImage;
    /**
     * Resource name of the tileset image. It is the first field of the level file and is loaded at
     * progress 28.
     */
    private String tilesetPath;
    /**
     * Caption from the level file, shown during the state 2 fade and in the top-left panel of
     * state 4.
     */
    private String mapName;
    /**
     * Pixel width of the tileset image as stored in the level file. It is only used to work out
     * columns.
     */
    private short tilesetWidth;
    /**
     * Coordinate at which a scripted walk in the opening stops. A walk keeps stepping by 4 until
     * it reaches or passes the target, so a target that is not on the 4-pixel grid is overshot.
     */
    private short walkTarget;
    /**
     * Grey level of the state 2 caption. It rises and falls by mapNameFadeStep, and paint uses it
     * for all three colour channels.
     */
    private short mapNameGrey;
    /**
     * The caption brightens through 0, 15, ... 255 over 17 frames. The step then flips to -15 and
     * it dims until it drops below 0 on the 35th frame, which ends state 2. Because 255 is exactly
     * 17 times 15, the top test is met exactly.
     */
    private byte mapNameFadeStep;
    /**
     * Static copy of the hero's position. The system page fills it just before writing SAVE, and
     * the first completed load copies it into playerX and playerY.
     */
    public static short savedPlayerX;        // 玩家X2
    public static short savedPlayerY;        // 玩家Y2
    /**
     * The mapTracks value whose music was last set up. 0 matches no entry, so the first load after
     * reset enters the track-change branch. State 6 reloads this same number after a battle.
     */
    private int currentTrack;
    /**
     * Music number per map, one for each of the 25 maps. The decimal string of the entry is the
     * name passed to musicPlayer.load, so map 4 loads "2" and maps 2 to 5 share a track.
     */
    private int[] mapTracks = {1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 5, 5, 5, 5, 6, 6, 7, 7, 7, 7, 7, 1, 8};
    /**
     * Ten byte counters, each change to which is followed by a call to battle.saveSms. buffer[0]
     * and buffer[1] count confirmations of the map-scene prompt. buffer[2]/[3], [4]/[5] and
     * [6]/[7] are count-and-level pairs raised from the state 9 list, and a nonzero buffer[9] lets
     * that list toggle encounters directly. Byte arithmetic wraps past 127.
     */
    public static byte[] buffer = new byte[10];
    /**
     * Random battles run only while this is true and encounterStages has a stage for the map. The
     * state 9 list flips it once buffer[9] is nonzero, and reset turns it back on.
     */
    private boolean encounterEnabled;
    /**
     * Directions held on the keypad. handleKeyPress sets one and clears the other three, so
     * normally at most one is true. Many sub-states clear all four to stop the hero before a
     * scene.
     */
    private boolean upHeld;
    private boolean downHeld;
    private boolean leftHeld;
    private boolean rightHeld;
    private static String versionCode = "044001";
    /**
     * Shared by all instances and used only by showPrompt, which stops it and then asks it to show
     * a prompt.
     */
    private static AudioPlayer audioPlayer = AudioPlayer.create(aMIDlet.instance, versionCode);
    /**
     * Passed to showPrompt as the price, and also the number of confirmations needed to raise one
     * level in buffer: with 2, two confirmations add one level.
     */
    static int battlesPerReward = 2;
    /**
     * Last value of audioPlayer.getStatus(). updateMenu credits this many confirmations, or 1 when
     * it is 0 or less.
     */
    private static int stepCount;
    /**
     * When true, sub-state 2 of the map scene shows the verification panel instead of the
     * destination list, and fire opens the prompt instead of travelling.
     */
    private boolean menuLocked;
    private int[][] exitZones;
    /**
     * One row per dialog group, read from sp<group>.data. Column 0 chooses what sub-state 6 does
     * when that group's dialog ends, and the other columns are that kind's arguments.
     */
    private int[][] actionTable;
    /**
     * Story position. The load step, the scripted triggers in state 4 and the map-1 replies all
     * test it, and actionTable rows move it forward.
     */
    public static byte storyStep = 0;
    /**
     * Index into eventTexts for the caption shown while an action row of kind 0 waits. It is also
     * saved.
     */
    public static byte actionId = 0;
    /**
     * Index into questTitles and questDescriptions for the quest tab. It is set from column 5 of
     * kind-0 action rows and saved.
     */
    public static byte questIndex = 0;
    private String[] eventTexts;
    private String[] questDescriptions;
    private String[] questTitles;
    /**
     * Row handed to battleScreen.loadImages during the fade-out. It is copied from encounterStages
     * for random battles, or from column 1 of a kind-3 action row for fixed ones.
     */
    private byte battleStage;
    private int[] encounterStages;
    /**
     * Frames of held movement left before a random battle. initState restarts it on each load, and
     * state 6 restarts it after each battle.
     */
    private int encounterSteps;
    /**
     * Row of npcPlacements that is drawn and, on map 1, tested for contact. The load step sets it
     * per map, and action ids 8, 9, 17 and 20 switch it to rows 4, 3, 10 and 13.
     */
    private byte npcSet;
    /**
     * Row of housePositions drawn while houseImage is loaded: 0 for map 1, 1 for map 23, 2 for map
     * 24.
     */
    private byte houseSet;
    private short[][] housePositions;
    private int[][] npcPlacements;
    /**
     * Toggled every frame of sub-state 12, so paint fills the screen on alternate frames before a
     * battle.
     */
    private boolean blink;
    /**
     * Confirmations counted toward the encounter-toggle unlock. Reaching battlesPerReward raises
     * buffer[9] and zeroes it. As a plain instance field it starts at 0 for each instance.
     */
    private int points;
    /**
     * Cursor over the five entries of the state 9 list, wrapping 0 to 4. It also selects which
     * counter a confirmed prompt raises and which text the prompt shows.
     */
    private byte attackPower;
    /**
     * Sub-state of the shop opened from entry 3 of the state 9 list: 0 choose, 1 look up the
     * stack, 2 quantity, 3 pay, 4 to 7 timed messages.
     */
    private byte portableShopState;
    /**
     * Row of categoryItems the shop sells, taken from column 1 of a kind-5 action row. Kinds 0 and
     * 3 list items, and kinds 1 and 2 list equipment.
     */
    private byte shopKind;
    /**
     * 0 buy, 1 sell, 2 leave. It is chosen in sub-state 11 and then kept by the state 8 shop to
     * pick its view.
     */
    private byte tradeChoice;
    /**
     * Sub-state shared by the state 8 shop and the state 9 list. In the shop: 0 choose, 1 look up
     * the stack, 2 pick a quantity, 3 pay or sell, then 4 and up for results or compaction. In the
     * list: 0 choose, 1/2/3/9 info panels, 4 shop, 5 prompt, 6 and 8 timed results.
     */
    private byte deathTimer2;
    /**
     * Cursor in the shop lists. The buy view indexes categoryItems[shopKind], the sell views index
     * bagItemIds or equipIds, and the state 9 shop uses item ids 0 to 7 directly.
     */
    private byte shopCursor;
    /**
     * Screen row of the cursor in the scrolled equipment buy list, kept from 0 to 8 so nine rows
     * are visible.
     */
    private byte visibleRow;
    /**
     * Amount being bought or sold, at least 1. Buying caps it at 99 minus the held count, and
     * selling caps it at the held count.
     */
    private byte quantity;
    /**
     * Stack size already held of the item under the cursor, looked up in sub-state 1 of the shop
     * and reduced when selling.
     */
    private byte heldCount;
    /**
     * Price of quantity units, recomputed every frame of the quantity dialog as unitPrice *
     * quantity.
     */
    private int totalPrice;
    /**
     * Price of one unit. Buying uses column 4 of the stats, selling a quarter of it (>> 2), and
     * the state 9 shop twice it.
     */
    private int unitPrice;
    /**
     * Position of the item in the bag or equipment list, or -1 when it is not there. A purchase
     * with -1 appends a new stack.
     */
    private int bagSlot;
    /**
     * Pixels the equipment buy list is shifted up, a multiple of 25 from 0 to 150.
     */
    private short scrollOffset;
    private byte[][] categoryItems;
    /**
     * Seven names shown in the travel menu. Sub-state 2 maps the cursor positions to maps in the
     * same order.
     */
    private String[] destinationNames;
    private String[][] gameMenuLabels;
    /**
     * Hero index used by the status page, the item picker and the equipment picker. It is kept
     * from 0 to partySize - 1.
     */
    private byte selectedHero;
    /**
     * Tab of the pause menu, 0 to 4 (status, items, equipment, quest, system). Left and right wrap
     * around.
     */
    private byte menuTab;
    /**
     * Cursor over the six system options, clamped to 0..5 without wrapping.
     */
    private byte systemCursor;
    /**
     * Names per item id, parallel to the rows of itemStats. bagItemIds and categoryItems hold
     * indexes into both.
     */
    public static String[] itemNames = {"\u91d1\u75ae\u836f", "\u4e94\u9f99\u4e39", "\u91d1\u9999\u7389", "\u674f\u82b1\u9152",
            "\u5973\u513f\u7ea2", "\u7af9\u53f6\u9752", "\u627f\u4ed9\u4e39", "\u8fd8\u9b42\u4e39"};
    /**
     * Names per equipment id, parallel to the 30 rows of equipStats.
     */
    private String[] equipNames;
    /**
     * Three slots of two bytes each, all starting at -1, like replacedEquipIds below.
     */
    public static byte[][] equipSlots= {
            {-1,-1},
            {-1,-1},
            {-1, -1}
    };
    /**
     * Per hero, the equipment id pushed out of a slot by the last equip, or -1. The equipment tab
     * puts it back into the owned list.
     */
    public static byte[] replacedEquipIds = {-1, -1, -1};
    /**
     * Ids of owned equipment, of which only the first ownedCount entries are live. With ownedCount
     * 0, none of these is listed until a purchase writes slot 0.
     */
    public static byte[] equipIds = {0, 1, 2, 3, 4, 5, 6, 10};
    /**
     * Starts all zero and has the same length as equipIds.
     */
    public static byte[] equipCounts = new byte[8];
    /**
     * Selected entry on the equipment tab. It wraps over the live entries and moves to the last
     * one after each equip.
     */
    private byte equipCursor;
    /**
     * Live length of equipIds and equipCounts, at most 8, the limit the shop and equip code
     * enforce.
     */
    public static byte ownedCount = 0;
    /**
     * Sub-state of the equipment tab: 0 list, 1 hero picker, 2 checks, 3/7/8 refusals, 4 equip, 5
     * return the old piece, 6 success.
     */
    private byte equipMode;
    /**
     * Filled in the constructor, one row per equipment id.
     */
    private int[][] equipStats;
    /**
     * Live length of bagItemIds and bagItemCounts, at most 8. It starts at 1, so the bag opens
     * with the three of item 0 in slot 0.
     */
    public static byte bagItemCount = 1;
    /**
     * Selected bag slot on the item tab, wrapping over 0 to bagItemCount - 1.
     */
    private byte itemSelected;
    public static byte[] bagItemIds = {0, 3, 1, 4, 2, 5, 6, 7};
    public static byte[] bagItemCounts = {3, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Sub-state of the item tab: 0 list, 1 hero picker, 2 use, 3 compact the bag, 4 to 7 refusals,
     * 8 check for an emptied stack, 9 show the gain.
     */
    private byte itemPageState;
    /**
     * Status tab: 0 lists the party, and 1 shows one hero's details.
     */
    private byte statusPageState;
    /**
     * System tab: 0 options, 1 saving, 2 saved, 3 load confirm, 4 controls text, 5 sound, 6 exit
     * confirm, 7 save failed.
     */
    private byte systemPageState;
    /**
     * Per item id: [0] the id, [1] effect kind (0 adds to heroStats[1], 1 adds to heroStats[5], 2
     * revives a dead hero), [2] amount and [4] price. Shops and menus pick their effect caption
     * from [1].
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

    /**
     * Volume passed to musicPlayer.play, 1 to 3. Being static, it is shared by all instances, and
     * the sound page cycles it.
     */
    private static byte volumeLevel = 3;
    /**
     * Index in equipIds where the piece pushed out of a slot was found, or -1 when it has no
     * entry.
     */
    private byte replacedEquipIndex;
    /**
     * Index of the npcPlacements[npcSet] triple the hero last touched on map 1. Sub-state 5 uses
     * it, 0 to 10, to choose a reply.
     */
    private byte nearNpcIndex;
    /**
     * True while the hero touches an NPC on map 1. It decides whether fire opens a reply and
     * whether the pointer is drawn.
     */
    private boolean nearNpc;
    /**
     * Cursor over the seven travel destinations, wrapping at both ends.
     */
    private byte destinationCursor;
    /**
     * Animation frame of the pointer. Each frame reads four entries of markerClips, so it must
     * stay 0 to 4.
     */
    private byte markerFrame;
    /**
     * Map position of the pointer, copied from the speaker in the opening or from the touched NPC
     * on map 1.
     */
    private int markerX;
    private int markerY;
    /**
     * Opening-scene actor drawn with npcImage. It is placed by setStartPosition(0, 0) and walked
     * by sub-state 3.
     */
    private short introNpcX;
    private short introNpcY;
    /**
     * Which walk of the opening is running. Values 1 and 2 pick the dialog group that follows
     * sub-states 3 and 5, and values 2 and 3 pick the direction of sub-state 6.
     */
    private byte introStage;
    private byte introNpcFrame;
    /**
     * Companion position. The load step and setStartPosition place it per map and story step, and
     * the scripted walks move it.
     */
    private short companionX;
    private short companionY;
    private byte companionFrame;
    /**
     * Row of dialogLines, dialogTitles and actionTable in use. dialogLines and dialogTitles must
     * both hold this row whenever a dialog sub-state runs.
     */
    private byte dialogGroup;
    /**
     * Line within the group. The dialog sub-state advances it and closes the dialog when it
     * reaches the group's length.
     */
    private short dialogIndex;
    /**
     * drawDialog draws nothing while false. The dialog sub-states set it every frame they run and
     * clear it when the group ends.
     */
    private boolean dialogVisible;
    /**
     * Index 0 to 15 into animFrames, in bands of four per facing as handleKeyPress sets them: 0
     * up, 4 right, 8 left, 12 down.
     */
    private byte playerFrame;
    /**
     * Hero position in map pixels. A short, so it can go slightly negative at the top or left
     * edge.
     */
    private short playerX;
    private short playerY;
    /**
     * Pixels moved per frame of held direction, and also the distance undone on a collision or
     * when a random battle starts. reset sets it to 8.
     */
    private byte walkStep;
    /**
     * Sub-state of states 3 and 4. The same number means different things in each.
     */
    private byte pendingAction;
    /**
     * In state 3, true while battleScreen draws and advances the intro instead of the map.
     */
    private boolean delegating;
    /**
     * Chooses where a fade in state 3 leads: 1 to the first dialog, 2 to the battleScreen intro, 3
     * to the dialog after it, 4 to loading map 1.
     */
    private byte sceneType;
    /**
     * Direction of the fade in sub-state 0. True lowers fadeLevel by 20 per frame to 0, and false
     * raises it to 160.
     */
    private boolean fadingIn;
    /**
     * Text lines per dialog group from s<group>.bin. The title array below runs parallel to it.
     */
    private String[][] dialogLines;
    private String[][] dialogTitles ;
    private byte[] animFrames;
    /**
     * Top-left of the visible area in map pixels. updateViewport recomputes it every frame of
     * states 3 and 4.
     */
    private short cameraX;
    private short cameraY;
    /**
     * Visible tile window. drawMap and collidesWithSolid loop from the first index up to, but not
     * including, the last.
     */
    private short firstCol;            // 首列
    private short firstRow;            // 首行
    private short lastCol;
    private short lastRow;             // 末行
    /**
     * Character offset where the current dialog page starts. The next two fields are set by
     * drawDialog while drawing and read by the dialog sub-states on fire.
     */
    private int dialogPageStart;
    private int dialogNextPageStart;
    private boolean dialogHasMore;

    /**
     * Fills only the fixed tables. Tile grids, images, dialog text and action rows come later from
     * the load step of runStep, and the bag and equipment arrays are set in their declarations and
     * by reset.
     */
    public MenuScreen() {
        // One row per map. [0] is the kind: 0 no exit, 1 one exit, 2 two exits, 3 a zone that sets
        // pendingAction. Each zone is x in ([1], [2]], y in [[3], [4]], then [5] the map being left
        // and [6] the map entered (kind 3: [5] is the pendingAction); a second exit repeats this in
        // [7..12]. Every zone lies just beyond the spot setStartPosition gives for the way back in.
        this.exitZones = new int[][]{
                {0},
                {3, 288, 336, 440, 472, 14},
                {2, 240, 288, -24, 8, 2, 1, -16, 16, 392, 440, 2, 3},
                {2, 600, 632, -24, 24, 3, 2, -16, 16, 224, 272, 3, 4},
                {2, 200, 232, -16, 32, 4, 3, 200, 232, 552, 600, 4, 5},
                {1, -16, 16, -24, 24, 5, 4},
                {2, -24, 8, 104, 152, 6, 7, -24, 8, 208, 256, 6, 1},
                {2, 440, 472, 248, 296, 7, 6, 440, 472, 120, 168, 7, 8},
                {2, -16, 16, 40, 88, 8, 7, -16, 16, 248, 296, 8, 9},
                {1, 688, 720, 248, 296, 9, 8},
                {2, 640, 688, 280, 312, 10, 11, 64, 112, -16, 16, 10, 1},
                {1, 144, 192, -24, 8, 11, 10},
                {2, 0, 48, -16, 16, 12, 13, 496, 544, -16, 16, 12, 1},
                {2, 248, 296, 352, 384, 13, 12, 56, 104, -8, 32, 13, 14},
                {2, 32, 80, 280, 312, 14, 13, 624, 672, 280, 312, 14, 15},
                {1, 40, 88, 136, 168, 15, 14},
                {2, 392, 440, 592, 624, 16, 1, 408, 456, -16, 16, 16, 17},
                {1, 80, 128, 600, 632, 17, 16},
                {2, 104, 152, 568, 600, 18, 1, 152, 200, 136, 168, 18, 19},
                {2, 64, 112, 600, 632, 19, 18, 24, 72, 464, 496, 19, 20},
                {2, 608, 656, 280, 312, 20, 19, 136, 184, 152, 184, 20, 21},
                {2, 64, 112, 600, 632, 21, 20, 72, 120, 344, 376, 21, 22},
                {1, 128, 176, 440, 472, 22, 21},
                {1, 88, 136, 272, 304, 23, 1},
                {1, 80, 128, 272, 304, 24, 1}};
        // Random-battle stage (a stageTable row) per map, -1 where there are none.
        this.encounterStages = new int[]{-1, -1, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, -1, -1};
        // Per npcSet, runs of (frame, x, y). Row 0 holds the eleven people of map 1 in the
        // order of nearNpcIndex; rows 4, 10 and 13 are what is left once a foe has gone.
        this.npcPlacements = new int[][]{
                {9, 224, 144, 9, 64, 96, 9, 64, 208, 9, 64, 320, 9, 160, 320, 9, 432, 208, 9, 496, 208, 9, 432, 320, 9, 496, 320, 9, 160, 208, 9, 304, 320},
                {9, 104, 56},
                {9, 568, 200},
                {9, 352, 128},
                {},
                {6, 208, 584},
                {9, 104, 96},
                {9, 24, 56},
                {9, 232, 48},
                {3, 8, 408, 9, 264, 336},
                {9, 264, 336},
                {9, 104, 56},
                {9, 104, 120},
                {},
                {9, 152, 56},
                {9, 128, 56}};
        // House images as (x, y) pairs: map 1, map 23, map 24.
        this.housePositions = new short[][]{{160, 16, 400, 16}, {0, 0}, {56, 0}};
        // actorClips frame per walk frame: up 0..3, right 4..7, left 8..11, down 12..15.
        this.animFrames = new byte[]{0, 1, 0, 2, 3, 4, 3, 5, 6, 7, 6, 8, 9, 10, 9, 11};
        // Indexed by actionId; 5 and 15 add gold, 8, 9, 17 and 20 change npcSet.
        this.eventTexts = new String[]{"接到任务", "付出二百金", "任务更新", "白宜佳加入队伍", "任务更新", "获得一千金", "任务更新", "任务更新", "斗笠怪人逃走了", "唐很甜加入队伍", "任务更新", "任务更新", "任务更新", "任务更新", "任务更新", "获得一千金", "任务更新", "东方不败逃走了", "任务更新", "魔教覆灭", "教主夫人逃走了"};
        // The quest page, indexed by questIndex: title, then text.
        this.questTitles = new String[]{"初入扬州", "打听消息", "等候同伴", "前往城郊", "狼洞", "渡口", "唐门", "回府", "客栈", "武林盟", "荒山", "毒谷", "回武林盟", "雪山", "西方必败", "回武林盟", "回府", "决战", "魔教密室", "回家"};
        // Twenty entries, one per questTitles entry, read with the same questIndex.
        this.questDescriptions = new String[]{"去扬州城找老板打听魔教的消息。", "付给老板二百两银子,打听魔教的消息。", "再和老板说说话。", "到城南驿站坐车去城郊。", "穿过竹林和山道,到狼洞除掉恶狼。", "从驿站去渡口,查探魔教的行踪。", "沿江边经小镇去唐门。", "带唐很甜回白府见白员外。", "从驿站去古道,到客栈打听消息。", "从驿站去武林盟给盟主报信。", "从驿站去荒山,查探魔教的据点。", "经山谷和毒林去毒谷。", "赶回武林盟保护盟主。", "从驿站去雪山,登上山顶。", "在山顶找到西方必败。", "赶回武林盟。", "回白府歇一歇。", "赶到武林盟迎战教主夫人。", "从驿站去魔教外围,一路杀进魔教密室。", "回白府。"};
        // Travel menu, in the order runStep maps the cursor to maps 2, 6, 10, 24, 12, 16, 18.
        this.destinationNames = new String[]{"城郊", "渡口", "古道", "武林盟", "荒山", "雪山", "魔教外围"};
        // In-game menu: [0] tabs, [3] status rows, [4] detail rows, [5] system options, [6]
        // equipment slots. Rows 1 and 2 are not read.
        this.gameMenuLabels = new String[][]{
                {"状态", "物品", "装备", "任务", "系统"},
                {},
                {},
                {"等级", "生命", "怒气"},
                {"攻击", "防御"},
                {"返回游戏", "保存进度", "读取进度", "操作说明", "声音设置", "退出游戏"},
                {"武器", "防具"}};
        // Equipment: ids 0..14 weapons, 15..29 armour, five tiers of one per hero.
        this.equipNames = new String[]{"铁剑", "柳叶刀", "飞镖", "青钢剑", "雁翎刀", "袖箭", "龙泉剑", "鸳鸯刀", "飞蝗石", "倚天剑", "冷月刀", "孔雀翎", "轩辕剑", "屠龙刀", "梨花针",
                "布衣", "布裙", "短褂", "皮甲", "绸衫", "锦衣", "铁甲", "彩衣", "紫衣", "金甲", "霓裳", "软甲", "龙鳞甲", "天蚕衣", "金丝衣"};
        // Per equipment id: [0] slot (0 weapon, 1 armour), [1] hero, [2] level needed, [3] bonus,
        // [4] price.
        this.equipStats = new int[][]{
                {0, 0, 1, 20, 300}, {0, 1, 3, 30, 400}, {0, 2, 15, 150, 2000},
                {0, 0, 5, 60, 1000}, {0, 1, 8, 80, 1200}, {0, 2, 20, 300, 5000},
                {0, 0, 10, 150, 3000}, {0, 1, 15, 200, 4000}, {0, 2, 25, 500, 10000},
                {0, 0, 20, 400, 10000}, {0, 1, 25, 500, 12000}, {0, 2, 30, 800, 20000},
                {0, 0, 30, 800, 30000}, {0, 1, 35, 1000, 35000}, {0, 2, 40, 1500, 50000},
                {1, 0, 1, 10, 200}, {1, 1, 3, 15, 300}, {1, 2, 15, 60, 1500},
                {1, 0, 5, 30, 800}, {1, 1, 8, 40, 1000}, {1, 2, 20, 120, 4000},
                {1, 0, 10, 80, 2500}, {1, 1, 15, 100, 3000}, {1, 2, 25, 200, 8000},
                {1, 0, 20, 150, 8000}, {1, 1, 25, 200, 10000}, {1, 2, 30, 300, 15000},
                {1, 0, 30, 300, 25000}, {1, 1, 35, 400, 30000}, {1, 2, 40, 500, 40000}};
        // Shop lists per kind: 0 medicine, 1 weapons, 2 armour (equipment ids), 3 wine (item ids).
        this.categoryItems = new byte[][]{
                {0, 1, 2, 6, 7},
                {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14},
                {15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29},
                {3, 4, 5}};
    }


    /**
     * Clears the static battle and battleScreen fields as well as the instance state, so a new instance
     * does not inherit them.
     */
    public final void reset()
    {
        // Map 0 with previous map 0 makes the next load place the opening actors through
        // setStartPosition(0, 0), and sends state 2 on to the opening in state 3.
        currentMap = 0;
        previousMap = 0;
        // State 0 makes the next runStep read the SMS record again. Progress 0 lets every load
        // step fire from the start.
        state = 0;
        progress = 0;
        dialogVisible = false;
        // With bossBattle false, the next fade-out into a battle loads music "f0" rather than
        // "f1".
        LookupTables.bossBattle = false;
        // storyStep, actionId and questIndex at 0 start the story, the event caption and the quest
        // page from their first entries.
        storyStep = 0;
        actionId = 0;
        // Movement, collision undo and encounter undo all use this 8-pixel step.
        walkStep = 8;
        // 0 matches no entry in mapTracks, since every entry is at least 1, so the next load sets
        // up music.
        currentTrack = 0;
        // volumeLevel is static, so this resets it for every instance, not just this one.
        volumeLevel = 3;
        // Random encounters come back on after a reset, even if the state 9 list had turned them
        // off.
        encounterEnabled = true;
        // The party, bag and equipment start as declared; a saved game overwrites them on load.
        LookupTables.partySize = 1;
        questIndex = 0;
        bagItemCount = 1;
        // Fresh arrays are built rather than the old ones being cleared. The bag and equipment
        // lists get their starting contents back, and the slot arrays return to -1, meaning no
        // piece.
        bagItemIds = new byte[]{0, 3, 1, 4, 2, 5, 6, 7};
        bagItemCounts = new byte[]{3, 0, 0, 0, 0, 0, 0, 0};
        ownedCount = 0;
        equipIds = new byte[]{0, 1, 2, 3, 4, 5, 6, 10};
        equipCounts = new byte[8];
        equipSlots = new byte[][]{{-1, -1}, {-1, -1}, {-1, -1}};
        replacedEquipIds = new byte[]{-1, -1, -1};
    }


    /**
     * markerFrame starts at 1, and mapNameFadeStep at 15, rather than zero.
     */
    private void initState()
    {
        // Called at progress 16 of every load, before loadLevel at 24 refills the map fields.
        // Anything the new map needs later is loaded again by the steps after it.
        tileWidth = 0;
        tileHeight = 0;
        mapCols = 0;
        mapRows = 0;
        columns = 0;
        // Clearing tileImages and the images forces the load steps, each of which tests for null,
        // to load this map's versions.
        tilesetImage = null;
        tileImages = null;
        collisionMap = null;
        mapData = null;
        tilesetPath = null;
        mapName = null;
        tilesetWidth = 0;
        // dialogTitles and actionTable at null make this map's loadDialogs and loadSprites calls
        // run, since each is guarded by a null test.
        dialogLines = null;
        dialogTitles = null;
        actionTable = null;
        markerFrame = 1;
        markerImage = null;
        npcImage = null;
        companionImage = null;
        houseImage = null;
        destinationCursor = 0;
        // Each load restarts the countdown, so leaving a map and coming back gives a fresh count.
        encounterSteps = 20 + DrawUtil.randomInt( 30 );
        // battleStage is refreshed from encounterStages on every walking frame of a map with
        // encounters, so this 0 lasts only until then.
        battleStage = 0;
        cameraX = 0;
        cameraY = 0;
        firstCol = 0;
        firstRow = 0;
        lastCol = 0;
        lastRow = 0;
        mapNameFadeStep = 15;
        // nearNpc false keeps fire from opening a reply until contact is found again on map 1.
        nearNpcIndex = 0;
        nearNpc = false;
    }



    /**
     * Turns key events into the shared flags in LookupTables and tracks which way the hero faces.
     */
    // key codes: -1 up, -2 down, -3 left, -4 right, -5 fire, -6 left soft key, -7 right soft key
    public final void handleKeyPress( int key )
    {
        // Handling depends on state. States 0, 1 and 2 fall to the default and ignore every key,
        // so presses during loading and the map-name fade are lost.
        switch ( state )
        {
        case 4:
        {
            // Within the map scene only sub-states 1 (walking), 2 (travel menu), 4 (dialog) and 11
            // (trade menu) react. During fades, scripted walks and timers every key is ignored.
            switch ( pendingAction )
            {
            case 1:
                switch ( key )
                {
                // Each direction, on both the navigation key and its digit ('6' here), sets its
                // held flag, clears the other three and sets the first frame of that facing, so
                // the hero turns at once.
                case 54:
                case -4:
                    rightHeld = true;
                    leftHeld = false;
                    downHeld = false;
                    upHeld = false;
                    playerFrame = 4;
                    return;

                // '4' and the navigation key both mean left, and frames 8 to 11 are the
                // left-facing walk that updateState cycles.
                case 52:
                case -3:
                    leftHeld = true;
                    rightHeld = false;
                    downHeld = false;
                    upHeld = false;
                    playerFrame = 8;
                    return;

                case 56:
                case -2:
                    downHeld = true;
                    upHeld = false;
                    rightHeld = false;
                    leftHeld = false;
                    playerFrame = 12;
                    return;

                case 50:
                case -1:
                    upHeld = true;
                    leftHeld = false;
                    rightHeld = false;
                    downHeld = false;
                    playerFrame = 0;
                    return;

                // Fire and the soft keys are one-shot flags that runStep must use in the same
                // step. While walking, fire opens replies and updateState opens the menus on the
                // soft keys.
                case 53:
                case -5:
                    LookupTables.firePressed = true;
                    return;

                case -6:
                    LookupTables.softLeftPressed = true;
                    return;

                case -7:
                    LookupTables.softRightPressed = true;
                    return;

                default:
                    return;
                }

            // In this state and in states 5, 8, 9 and 11 the left soft key also raises
            // firePressed. Up raises upPressed and down raises downPressed.
            case 2:
                // The travel menu needs up and down to move the cursor, and fire or the left soft
                // key to pick. Left and right are not reported here.
                switch ( key )
                {
                case -7:
                    LookupTables.softRightPressed = true;
                    return;

                case -5:
                case 53:
                    LookupTables.firePressed = true;
                    return;

                case -6:
                    LookupTables.firePressed = true;
                    return;

                case -1:
                case 50:
                    LookupTables.upPressed = true;
                    return;

                case -2:
                case 56:
                    LookupTables.downPressed = true;
                    return;

                default:
                    return;
                }

            // During a dialog only fire or '5' counts, to turn a page or move to the next line.
            case 4:
                switch ( key )
                {
                case -5:
                case 53:
                    LookupTables.firePressed = true;
                    return;
                }
                return;

            // Same mapping as the travel menu, used for the buy/sell/leave menu.
            case 11:
                switch ( key )
                {
                case -7:
                    LookupTables.softRightPressed = true;
                    return;

                case -5:
                case 53:
                    LookupTables.firePressed = true;
                    return;

                case -6:
                    LookupTables.firePressed = true;
                    return;

                case -1:
                case 50:
                    LookupTables.upPressed = true;
                    return;

                case -2:
                case 56:
                    LookupTables.downPressed = true;
                    return;

                default:
                    return;
                }
            }

            return;
        }

        // The shop (8) and the state 9 list also take left and right, which change quantities.
        case 8:
        case 9:
            switch ( key )
            {
            case -5:
            case 53:
                LookupTables.firePressed = true;
                return;

            case -3:
            case 52:
                LookupTables.leftPressed = true;
                return;

            case -4:
            case 54:
                LookupTables.rightPressed = true;
                return;

            case -6:
                LookupTables.firePressed = true;
                return;

            case -1:
            case 50:
                LookupTables.upPressed = true;
                return;

            case -2:
            case 56:
                LookupTables.downPressed = true;
                return;

            case -7:
                LookupTables.softRightPressed = true;
                break;
            }

            return;

        // Every key goes to battleScreen, so battleScreen must be set before state becomes 6.
        case 6:
            battleScreen.onKey( key );
            return;

        // In the opening only the dialog sub-state 4 takes input, and only fire. Everything else
        // in the script runs without the player.
        case 3:
            switch(pendingAction){
                case 4:
                    switch(key){
                        case (-5):
                        case ('5'):
                            LookupTables.firePressed=true;
                            break;
                    }
                    break;
            }
            return;

        // The pause menu gets every direction plus fire and both soft keys. Left and right switch
        // tabs there.
        case 5:
            switch ( key )
            {
            case -5:
            case 53:
                LookupTables.firePressed = true;
                return;

            case -4:
            case 54:
                LookupTables.rightPressed = true;
                return;

            case -3:
            case 52:
                LookupTables.leftPressed = true;
                return;

            case -6:
                LookupTables.firePressed = true;
                return;

            case -1:
            case 50:
                LookupTables.upPressed = true;
                return;

            case -2:
            case 56:
                LookupTables.downPressed = true;
                return;

            case -7:
                LookupTables.softRightPressed = true;
                return;

            default:
                return;
            }
        // The ending text waits only for the left soft key, the one its caption labels.
        case 7:
            switch(key){
                case(-6):
                    LookupTables.softLeftPressed=true;
                    break;
            }
            return;
        default:
            return;
        }

    }


    /**
     * Runs in every state. Releasing a direction clears its held flag and, if no other direction
     * is held, rests playerFrame on the first frame of that facing. Only firePressed and the soft
     * keys are cleared here, while upPressed, downPressed, leftPressed and rightPressed wait for
     * their consumers to clear them.
     */
    public final void handleKeyRelease( int key )
    {
        switch ( key )
        {
        // A press released before the next runStep is dropped, because the flag is gone by the
        // time the state looks at it.
        case -5:
        case 53:
            LookupTables.firePressed = false;
            break;

        case -6:
            LookupTables.softLeftPressed = false;
            return;

        case -7:
            LookupTables.softRightPressed = false;
            return;

        // With no other direction held, the hero rests on the first right-facing frame (4) instead
        // of stopping mid-stride.
        case -4:
        case 54:
            rightHeld = false;
            if ( !upHeld && !downHeld && !leftHeld )
            {
                playerFrame = 4;
            }
            return;

        case -3:
        case 52:
            leftHeld = false;
            if ( !upHeld && !rightHeld && !downHeld )
            {
                playerFrame = 8;
            }
            return;

        case -2:
        case 56:
            downHeld = false;
            if ( !upHeld && !rightHeld && !leftHeld )
            {
                playerFrame = 12;
            }
            return;

        case -1:
        case 50:
            upHeld = false;
            if ( !leftHeld && !rightHeld && !downHeld )
            {
                playerFrame = 0;
            }
            return;

        default:
            break;
        }
    }


    /** 评估下一帧状态转移。state 0-9。 */
    public final void runStep() {
        // Each call is one frame. A state that assigns state hands over, and the new state's work
        // begins on the next call, with paint reading the same fields in between.
        switch (this.state) {
            case 0:
                // === STATE 0: Init save ===
                if (battle == null) {
                    battle = new RecordStorage();
                    // readRecord returns null when no SMS record exists. Otherwise loadSms reads
                    // it through the new storage object, and the printed words only mark which
                    // branch ran.
                    if (RecordStorage.readRecord("SMS") == null) {
                        System.out.println("dddd");
                    }else{
                        System.out.println("this");
                        battle.loadSms();
                    }
                }
                // battle is dropped whether or not anything was read, so the load step at progress
                // 8, which needs it null, can open its own storage.
                battle =null;
                state = 1;

                break;
            case 1:
                // === STATE 1: Scene load ===
                progress = (short)(progress + 4);
                // Entry normally has progress 0 (state 2 and restart leave it there), so each
                // equality check below fires once over the 20 calls it takes to reach 80.
                if (progress == 4) {
                    // battleScreen and musicPlayer are built on the first load only and then kept.
                    // BattleScreen.initStats runs with that first construction.
                    if (battleScreen == null) {
                        battleScreen = new BattleScreen();
                        BattleScreen.initStats();
                    }
                    if (musicPlayer == null) {
                        musicPlayer = new SoundPlayer();
                    }
                }
                // The saved game is loaded once, before gameLoaded is set at the end of the first load.
                if (progress == 8 && LookupTables.gameLoaded == false && battle==null) {
                    // The storage is created and kept until progress 16 drops it, after loadGame
                    // has run.
                    battle = new RecordStorage();
                    battle.loadGame();
                }
                // Music is set up at progress 12 of every load, for whatever map currentMap names
                // at that point.
                if (progress == 12) {
                    if (musicPlayer != null) {
                        // The panel is touched only when the weight for this map differs from the
                        // one shown, and currentTrack is then updated to match.
                        if (currentTrack != mapTracks[currentMap]) {
                            if (musicPlayer.handle != null) musicPlayer.setMode(3);
                            // The name is the decimal of the map's mapTracks entry, so map 6 loads
                            // "3".
                            if (musicPlayer.handle == null) musicPlayer.load(new StringBuffer().append(mapTracks[currentMap]).toString());
                        }
                        // Playback starts only with music switched on, and it starts even when the
                        // track did not change.
                        if (LookupTables.musicOn && musicPlayer.handle != null) {
                            musicPlayer.setMode(0);
                            musicPlayer.play(volumeLevel);
                        }
                    }
                    // Recorded after the comparison, so the next load compares against this map's
                    // track.
                    currentTrack = mapTracks[currentMap];
                }
                // Runs after the music step and before loadLevel: battle is dropped, then
                // initState clears the previous map's data.
                if (progress == 16) {
                    battle =null;
                    initState();
                }
                // loadLevel must come before progress 28 and 36, which use the tilesetPath and
                // tile sizes it reads.
                if (progress == 24) loadLevel(currentMap);
                if (progress == 28 && tilesetImage == null) tilesetImage = DrawUtil.loadImage(tilesetPath);
                // Tiles are cut only if the font image loaded by progress 36. tilesetImage is then
                // released because only the split frames are kept.
                if (tilesetImage != null && progress == 36) {
                    // tileWidth must be nonzero here, or the integer division throws
                    // ArithmeticException. For example, tilesetWidth 160 and tileWidth 16 give 10
                    // columns. The byte cast wraps any result above 127.
                    columns = (byte)(tilesetWidth / tileWidth);
                    // The tiles are cut only once per load, because initState leaves tileImages
                    // null for this test.
                    if (tileImages == null) tileImages = DrawUtil.splitFrames(tilesetImage, tileWidth, tileHeight, columns);
                    tilesetImage = null;
                }
                // This check uses >= rather than ==, so it is retried on every later loading frame
                // until playerImage is non-null. It also reloads the image if an earlier step
                // cleared it.
                if (playerImage == null && progress >= 44) playerImage = DrawUtil.loadImage("/kx1");
                // The pointer image serves only the opening's speaker marker and map 1's NPC
                // marker.
                if ((currentMap == 0 || currentMap == 1) && markerImage == null && progress == 52) markerImage = DrawUtil.loadImage("/bq_1");
                // Extra images, dialogs and action rows per map and story step. Maps with no case
                // here get no dialog or actionTable, so a dialog must not open on them.
                switch (currentMap) {
                    // Map 0 is the opening. Its dialog comes from s0.bin, and it needs no
                    // actionTable because the opening's script lives in state 3.
                    case 0:
                        if (companionImage == null && progress == 60) companionImage = DrawUtil.loadImage("/lin_1");
                        if (npcImage == null && progress == 68) npcImage = DrawUtil.loadImage("/npc0");
                        if (progress == 72 && dialogTitles == null) loadDialogs(0);
                        break;
                    // Map 1 loads s1.bin and sp1.data on every visit and uses npcSet 0, the eleven
                    // people whose replies sub-state 5 picks.
                    case 1:
                        // The enemy position for map 1 is set only while storyStep is below 3.
                        if (storyStep < 3) {
                            if (companionImage == null && progress == 60) companionImage = DrawUtil.loadImage("/lin_1");
                            companionX = 368;
                            companionY = 144;
                        }
                        if (npcImage == null && progress == 68) npcImage = DrawUtil.loadImage("/npc1");
                        if (houseImage == null && progress == 72) houseImage = DrawUtil.loadImage("/house1");
                        if (progress == 76 && dialogTitles == null) loadDialogs(1);
                        // This has no progress test, so it runs at progress 4, is cleared by
                        // initState at 16, and runs again at 20.
                        if (actionTable == null) loadSprites(1);
                        // npcSet and houseSet are written on every load frame of map 1, so the
                        // values after loading are these.
                        npcSet = 0;
                        houseSet = 0;
                        break;
                    // On map 2 the NPC and house images are dropped every frame. Companion and
                    // dialog appear only at storyStep 3, where state 4 opens the dialog as soon as
                    // walking starts.
                    case 2:
                        npcImage = null;
                        houseImage = null;
                        if (storyStep == 3) {
                            companionX = 264; companionY = 28; companionFrame = 8;
                            if (companionImage == null && progress == 48) companionImage = DrawUtil.loadImage("/lin_1");
                            if (progress == 60 && dialogTitles == null) loadDialogs(3);
                            if (actionTable == null) loadSprites(3);
                        }
                        break;
                    // Map 5 loads its dialog and actions on the first load frame with no progress
                    // test, and again after initState clears them.
                    case 5:
                        if (storyStep == 4) {
                            if (dialogTitles == null) loadDialogs(4);
                            if (actionTable == null) loadSprites(4);
                        }
                        break;
                    // Maps 6, 9, 11, 12, 15, 17 and 22 follow one pattern: at a matching storyStep
                    // they pick an npcSet, load npc2 at 60 and the dialog at 72. Actions come with
                    // the dialog on maps 11 onward, but with no progress test on maps 6 and 9.
                    case 6:
                        if (storyStep == 6) {
                            npcSet = 2;
                            if (npcImage == null && progress == 60) npcImage = DrawUtil.loadImage("/npc2");
                            if (progress == 72 && dialogTitles == null) loadDialogs(6);
                            if (actionTable == null) loadSprites(6);
                        }
                        break;
                    case 9:
                        if (storyStep == 8) {
                            npcSet = 3;
                            if (npcImage == null && progress == 60) npcImage = DrawUtil.loadImage("/npc2");
                            if (progress == 72 && dialogTitles == null) loadDialogs(7);
                            if (actionTable == null) loadSprites(7);
                        }
                        break;
                    case 11:
                        if (storyStep == 11) {
                            npcSet = 5;
                            if (npcImage == null && progress == 60) npcImage = DrawUtil.loadImage("/npc2");
                            if (progress == 72 && dialogTitles == null) {
                                loadDialogs(9);
                                if (actionTable == null) loadSprites(9);
                            }
                        }
                        break;
                    case 12:
                        if (storyStep == 14) {
                            npcSet = 7;
                            if (npcImage == null && progress == 60) npcImage = DrawUtil.loadImage("/npc2");
                            if (progress == 72 && dialogTitles == null) {
                                loadDialogs(12);
                                if (actionTable == null) loadSprites(12);
                            }
                        }
                        break;
                    case 15:
                        if (storyStep == 16) {
                            npcSet = 8;
                            if (npcImage == null && progress == 60) npcImage = DrawUtil.loadImage("/npc2");
                            if (progress == 72 && dialogTitles == null) {
                                loadDialogs(13);
                                if (actionTable == null) loadSprites(13);
                            }
                        }
                        break;
                    case 17:
                        if (storyStep == 19 || storyStep == 21) {
                            npcSet = 9;
                            if (npcImage == null && progress == 60) npcImage = DrawUtil.loadImage("/npc2");
                            if (progress == 72 && dialogTitles == null) {
                                loadDialogs(15);
                                if (actionTable == null) loadSprites(15);
                            }
                        }
                        break;
                    case 22:
                        if (storyStep == 30) {
                            npcSet = 14;
                            if (npcImage == null && progress == 60) npcImage = DrawUtil.loadImage("/npc2");
                            if (progress == 72 && dialogTitles == null) {
                                loadDialogs(19);
                                if (actionTable == null) loadSprites(19);
                            }
                        }
                        break;
                    // Map 23 has its house and companion at every visit. storyStep picks the NPC
                    // image, npcSet and companion placement, and at progress 76 the dialog and
                    // action group.
                    case 23:
                        houseSet = 1;
                        if (houseImage == null && progress == 60) houseImage = DrawUtil.loadImage("/house2");
                        if (companionImage == null && progress == 68) companionImage = DrawUtil.loadImage("/lin_1");
                        if (storyStep == 25) {
                            if (npcImage == null && progress == 72) npcImage = DrawUtil.loadImage("/npc2");
                            npcSet = 11; companionX = 132; companionY = 104; companionFrame = 8;
                        } else if (storyStep == 32) {
                            if (npcImage == null && progress == 72) npcImage = DrawUtil.loadImage("/npc2");
                            npcSet = 15; companionX = 96; companionY = 96; companionFrame = 12;
                        } else {
                            // Any storyStep on map 23 other than 25 and 32 uses this default
                            // background and enemy placement.
                            if (npcImage == null && progress == 72) npcImage = DrawUtil.loadImage("/npc1");
                            npcSet = 1; companionX = 132; companionY = 88; companionFrame = 12;
                        }
                        // Only the listed story steps load a dialog here, and they are the same
                        // steps for which state 4 opens one on arrival at map 23.
                        if (progress == 76 && dialogTitles == null) {
                            if (storyStep == 2) { loadDialogs(2); if (actionTable == null) loadSprites(2); }
                            if (storyStep == 5) { loadDialogs(5); if (actionTable == null) loadSprites(5); }
                            if (storyStep == 10) { loadDialogs(8); if (actionTable == null) loadSprites(8); }
                            if (storyStep == 12) { loadDialogs(10); if (actionTable == null) loadSprites(10); }
                            if (storyStep == 25) { loadDialogs(17); if (actionTable == null) loadSprites(17); }
                            if (storyStep == 32) { loadDialogs(20); if (actionTable == null) loadSprites(20); }
                        }
                        break;
                    // Map 24 picks npcSet 12 for storyStep 26 and npcSet 6 for 13, 18 and 23. The
                    // NPC image loads at progress 60 or 76 to match, around the house at 68.
                    case 24:
                        houseSet = 2;
                        if (storyStep == 26) {
                            npcSet = 12;
                            if (npcImage == null && progress == 60) npcImage = DrawUtil.loadImage("/npc2");
                        }
                        if (houseImage == null && progress == 68) houseImage = DrawUtil.loadImage("/house3");
                        if (storyStep == 13 || storyStep == 18 || storyStep == 23) {
                            npcSet = 6;
                            if (npcImage == null && progress == 76) npcImage = DrawUtil.loadImage("/npc2");
                        }
                        // Dialog groups for map 24 load at progress 72, one group per listed story
                        // step.
                        if (progress == 72 && dialogTitles == null) {
                            if (storyStep == 26) { loadDialogs(18); if (actionTable == null) loadSprites(18); }
                            if (storyStep == 13) { loadDialogs(11); if (actionTable == null) loadSprites(11); }
                            if (storyStep == 18) { loadDialogs(14); if (actionTable == null) loadSprites(14); }
                            if (storyStep == 23) { loadDialogs(16); if (actionTable == null) loadSprites(16); }
                        }
                        break;
                }
                // The clamp makes the load end even if progress skips a value. setStartPosition runs once
                // per load.
                if (progress >= 80) {
                    progress = 80;
                    // Placement runs before the first-load override below, so a loaded game's
                    // saved position wins over the entry point.
                    setStartPosition(previousMap, currentMap);
                    // gameLoaded is false only until the first completed load. The start position is
                    // copied from savedPlayerX and savedPlayerY once, and later loads keep the current
                    // position. The same flag gates loadGame at progress 8.
                    if (LookupTables.gameLoaded == false) {
                        playerX = savedPlayerX;
                        playerY = savedPlayerY;
                        LookupTables.gameLoaded = true;
                    }
                    // The scene starts fully covered at 160, and the fade-in lowers it by 20 per
                    // frame: 140, 120, ..., 0, then -20 is clamped on the ninth frame and walking
                    // starts.
                    LookupTables.fadeLevel = 160;
                    // Dialog state from the previous map is cleared, and the next state starts in
                    // sub-state 0 fading in. sceneType 1 makes that fade lead to the first dialog
                    // in the opening.
                    dialogGroup = 0; dialogIndex = 0; dialogVisible = false;
                    fadingIn = true; sceneType = 1; delegating = false; pendingAction = 0;
                    state = 2;
                }
                break;
            case 2:
                // === STATE 2: Scene entrance animation ===
                mapNameGrey = (short)(mapNameGrey + mapNameFadeStep);
                // Once the caption is at full brightness it starts to dim, and the end test below
                // fires only after it has dimmed past 0.
                if (mapNameGrey >= 255) mapNameFadeStep = -15;
                if (mapNameGrey < 0) {
                    mapNameGrey = 0; mapNameFadeStep = 15; progress = 0;
                    // Only map 0 goes to the scripted opening. Every other map goes straight to
                    // the map scene.
                    if (currentMap == 0) state = 3;
                    else state = 4;
                }
                break;
            case 3:
                // === STATE 3: Opening sequence (map 0) ===
                updateViewport();
                // The opening is a fixed chain. Groups 0 to 5 alternate with walks (sub-states 3,
                // 5, 6), and group 5 fades into the battleScreen intro (sceneType 1 then 2,
                // sub-state 7). A fade-out and fade-in with sceneType 3 lead to sub-state 9 and
                // group 6. Groups 6 to 9 alternate with walks 10 to 12, and group 9 fades out with
                // sceneType 4 to sub-state 13, which loads map 1.
                switch (pendingAction) {
                    case 0:
                        // The fade-in picks the next step from sceneType: 1 to the dialog marker,
                        // 2 to the battleScreen intro, 3 to the group 6 dialog.
                        if (fadingIn) {
                            LookupTables.fadeLevel = (short)(LookupTables.fadeLevel - 20);
                            // The fade that just ended is told apart by sceneType, each value
                            // leading to a different sub-state.
                            if (sceneType == 1 && LookupTables.fadeLevel < 0) { LookupTables.fadeLevel = 0; pendingAction = 1; }
                            if (sceneType == 2 && LookupTables.fadeLevel < 0) { LookupTables.fadeLevel = 0; pendingAction = 7; }
                            if (sceneType == 3 && LookupTables.fadeLevel < 0) { LookupTables.fadeLevel = 0; pendingAction = 9; }
                        } else {
                            LookupTables.fadeLevel = (short)(LookupTables.fadeLevel + 20);
                            if (sceneType == 1) {
                                // During this fade-out battleScreen receives each fadeLevel from
                                // 20 to 160, together with 0.
                                if (battleScreen != null) battleScreen.loadImagesByProgress(LookupTables.fadeLevel, 0);
                                if (LookupTables.fadeLevel >= 160) {
                                    LookupTables.fadeLevel = 160;
                                    // sceneType 1 ends its fade-out by handing over to the battleScreen
                                    // intro in pendingAction 7, and drops npcImage.
                                    delegating = true; fadingIn = true; sceneType = 2; npcImage = null; pendingAction = 0;
                                }
                            }
                            // sceneType 3 closes the battleScreen intro: delegating goes off so
                            // the map is drawn again, and the following fade-in, still sceneType
                            // 3, leads to sub-state 9.
                            if (sceneType == 3 && LookupTables.fadeLevel >= 160) {
                                LookupTables.fadeLevel = 160; delegating = false; fadingIn = true; pendingAction = 0;
                            }
                            // sceneType 4 is the last fade-out. Sub-state 13 then loads map 1
                            // while paint fills the screen black.
                            if (sceneType == 4 && LookupTables.fadeLevel >= 160) {
                                LookupTables.fadeLevel = 160; pendingAction = 13;
                            }
                        }
                        break;
                    case 1:
                        // Point the marker at the speaker of the current dialog group
                        markerX = 0;
                        // The pointer goes over whoever speaks in the coming group: the intro NPC
                        // for 0, 2 and 5, the companion for 1, 3, 4, 6, 7 and 9, and the hero for
                        // 8. Any other group leaves it at 0,0.
                        markerY = 0;
                        switch (dialogGroup) {
                            case 0:
                            case 2:
                            case 5:
                                markerX = introNpcX; markerY = introNpcY;
                                break;
                            case 1:
                            case 3:
                            case 4:
                            case 6:
                            case 7:
                            case 9:
                                markerX = companionX; markerY = companionY;
                                break;
                            case 8:
                                markerX = playerX; markerY = playerY;
                                break;
                        }
                        pendingAction = 2;
                        break;
                    case 2:
                        // From initState's starting value of 1 this takes four frames. Later runs
                        // start from 0 and take five, then the dialog opens.
                        markerFrame++;
                        if (markerFrame >= 5) { markerFrame = 0; pendingAction = 4; }
                        break;
                    case 3:
                        // The intro NPC walks right 4 px a frame on frames 4 to 7. From 80 toward
                        // 90 it steps 84, 88 and 92 and stops at 92, past the target.
                        if (introNpcFrame >= 7) introNpcFrame = 4; else introNpcFrame++;
                        if (introNpcX < walkTarget) {
                            introNpcX = (short)(introNpcX + 4);
                        } else {
                            introNpcFrame = 4;
                            if (introStage == 1) { dialogGroup = 1; pendingAction = 1; }
                            if (introStage == 2) { dialogGroup = 3; pendingAction = 1; }
                        }
                        break;
                    case 4:
                        // Dialog works as in the map scene: fire either shows the next page of the
                        // same line or moves to the next line. Past the last line, the group
                        // decides what comes next.
                        if (LookupTables.firePressed) {
                            if (dialogHasMore) { dialogPageStart = dialogNextPageStart; dialogHasMore = false; }
                            else { dialogPageStart = 0; dialogNextPageStart = 0; dialogIndex++; }
                            LookupTables.firePressed = false;
                        }
                        dialogVisible = true;
                        if (dialogIndex >= dialogLines[dialogGroup].length) {
                            dialogIndex = 0; dialogVisible = false;
                            switch (dialogGroup) {
                                // walkTarget is reused as the walk target for the next pendingAction 3
                                // or 5. introStage selects which group follows the walk.
                                case 0: pendingAction = 3; introStage = 1; walkTarget = 90; break;
                                case 1: pendingAction = 5; walkTarget = 140; break;
                                case 2: pendingAction = 3; walkTarget = 110; introStage = 2; break;
                                case 3: pendingAction = 5; walkTarget = 154; break;
                                case 4: introStage = 3; pendingAction = 6; break;
                                // Group 5 starts the fade-out with sceneType 1, which hands over
                                // to the battleScreen intro.
                                case 5: fadingIn = false; sceneType = 1; pendingAction = 0; break;
                                case 6: pendingAction = 10; companionFrame = 12; walkTarget = 230; playerFrame = 12; break;
                                case 7: pendingAction = 11; break;
                                case 8: pendingAction = 12; playerFrame = 12; break;
                                // Group 9 ends the opening: a fade-out with sceneType 4 leads to
                                // loading map 1.
                                case 9: fadingIn = false; sceneType = 4; pendingAction = 0; break;
                            }
                        }
                        break;
                    case 5:
                        // The companion walks right 4 px a frame on frames 0 to 3. From 100 to 140
                        // that takes ten frames and lands exactly on the target, while the later
                        // target 154 is passed at 156.
                        if (companionFrame >= 3) companionFrame = 0; else companionFrame++;
                        if (companionX < walkTarget) {
                            companionX = (short)(companionX + 4);
                        } else {
                            companionFrame = 0;
                            if (introStage == 1) { dialogGroup = 2; pendingAction = 1; }
                            if (introStage == 2) { dialogGroup = 3; pendingAction = 6; }
                        }
                        break;
                    case 6:
                        // introStage 2 walks the hero down from setStartPosition's -32 to 120 in
                        // 38 frames. introStage 3 walks the hero left to 140. Each walk then opens
                        // the next group.
                        if (introStage == 2) {
                            if (playerFrame >= 15) playerFrame = 12; else playerFrame++;
                            if (playerY < 120) playerY = (short)(playerY + 4);
                            else { playerFrame = 8; companionFrame = 6; dialogGroup = 4; pendingAction = 1; }
                        }
                        if (introStage == 3) {
                            if (playerFrame >= 11) playerFrame = 8; else playerFrame++;
                            if (playerX > 140) playerX = (short)(playerX - 4);
                            else { companionFrame = 0; playerFrame = 8; dialogGroup = 5; pendingAction = 1; }
                        }
                        break;
                    case 7:
                        // Sub-state 7 does anything only while delegating. The intro's own frames
                        // belong to battleScreen.
                        if (delegating) {
                            battleScreen.updateIntro();
                            if (battleScreen.isFinished()) {
                                // progress counts 6 frames after the battleScreen reports finished before
                                // the opening moves on.
                                progress++;
                                if (progress >= 6) { progress = 0; fadingIn = false; sceneType = 3; pendingAction = 0; }
                            }
                        }
                        break;
                    case 9:
                        // The intro's images are released before the next dialog, which plays with
                        // the hero facing right (frame 4).
                        battleScreen.releaseImages();
                        playerFrame = 4; pendingAction = 1; dialogGroup = 6;
                        break;
                    case 10:
                        // Two-part walk: the companion goes down to walkTarget, then left to 100.
                        // The hero waits until the companion reaches y 160, then goes down and
                        // left to 116, and group 7 opens.
                        if (companionY < walkTarget) {
                            companionY = (short)(companionY + 4);
                            if (companionFrame >= 15) companionFrame = 12; else companionFrame++;
                        } else {
                            if (companionX > 100) {
                                companionX = (short)(companionX - 4);
                                if (companionFrame >= 3) companionFrame = 0; else companionFrame++;
                            }
                        }
                        if (companionY >= 160) {
                            if (playerY < walkTarget) {
                                playerY = (short)(playerY + 4);
                                if (playerFrame >= 15) playerFrame = 12; else playerFrame++;
                            } else {
                                if (playerX > 116) {
                                    playerX = (short)(playerX - 4);
                                    if (playerFrame >= 11) playerFrame = 8; else playerFrame++;
                                } else {
                                    playerFrame = 8; companionFrame = 6; dialogGroup = 7; pendingAction = 1;
                                }
                            }
                        }
                        break;
                    case 11:
                        dialogGroup = 8; pendingAction = 1;
                        break;
                    case 12:
                        // The hero walks down until y passes screenHeight, a screen size compared
                        // against a map position, and group 9 then opens.
                        if (playerY < LookupTables.screenHeight) {
                            playerY = (short)(playerY + 4);
                            if (playerFrame >= 15) playerFrame = 12; else playerFrame++;
                        } else {
                            playerFrame = 12; companionFrame = 12; dialogGroup = 9; pendingAction = 1;
                        }
                        break;
                    case 13:
                        // Opening finished: load map 1
                        currentMap = 1;
                        // previousMap is still 0 here, so the load places the hero at
                        // setStartPosition's map-0-to-map-1 point, 128,16, facing down.
                        state = 1;
                        break;
                }
                break;
            case 4:
                // === STATE 4: Map scene ===
                updateViewport();
                // The camera was placed from the position before this frame's movement, so the
                // drawn view trails the hero by one step.
                switch (pendingAction) {
                    case 0:
                        // Sub-state 0 is the fade. Fading in (after a load or a battle) lowers
                        // fadeLevel to 0 and starts walking. Fading out (before a battle) raises
                        // it to 160 and hands over to state 6.
                        if (fadingIn) {
                            LookupTables.fadeLevel = (short)(LookupTables.fadeLevel - 20);
                            // The fade-in ends by clearing softLeftPressed, so a press made during the fade
                            // does not carry over.
                            if (LookupTables.fadeLevel < 0) { LookupTables.fadeLevel = 0; pendingAction = 1; LookupTables.softLeftPressed = false; }
                        } else {
                            LookupTables.fadeLevel = (short)(LookupTables.fadeLevel + 20);
                            // fadeLevel moves in steps of 20 from 0, so the checks for 20 and 40
                            // each fire on exactly one frame of the fade-out.
                            if (LookupTables.fadeLevel == 20 && LookupTables.musicOn) {
                                if (musicPlayer.handle != null) musicPlayer.setMode(3);
                                if (musicPlayer.handle == null) {
                                    // The battle music is chosen by bossBattle: "f1" for fixed
                                    // battles from kind-3 action rows, "f0" for random ones.
                                    if (LookupTables.bossBattle) { musicPlayer.load("f1"); }
                                    else { musicPlayer.load("f0"); }
                                }
                            }
                            if (LookupTables.fadeLevel == 40 && LookupTables.musicOn && musicPlayer.handle != null) {
                                musicPlayer.setMode(0);
                                musicPlayer.play(volumeLevel);
                            }
                            // battleScreen is reset and given the rising fadeLevel and battleStage
                            // on every frame of the fade-out, eight frames in all from 0 to 160.
                            if (battleScreen != null) { battleScreen.reset(); battleScreen.loadImages(LookupTables.fadeLevel, battleStage); }
                            // When the fade-out completes, control passes to the battleScreen in state 6.
                            // State 6 later returns here with fadingIn true.
                            if (LookupTables.fadeLevel >= 160) { LookupTables.fadeLevel = 160; state = 6; }
                        }
                        break;
                    case 1:
                        // Movement, collision, exits and map events
                        updateState();
                        // updateState has just moved the hero and may have switched state to the
                        // menus. The checks below still run in this frame.
                        if (upHeld || leftHeld || rightHeld || downHeld) {
                            // Collision is tested after the move, so a blocked step is taken and
                            // undone within one frame and never drawn.
                            if (collidesWithSolid()) {
                                // On a collision the step is undone by walkStep along each held
                                // direction. The facing frame is set, and that direction is
                                // cleared.
                                if (leftHeld) { playerX = (short)(playerX + walkStep); playerFrame = 8; leftHeld = false; }
                                if (rightHeld) { playerX = (short)(playerX - walkStep); playerFrame = 4; rightHeld = false; }
                                if (upHeld) { playerY = (short)(playerY + walkStep); playerFrame = 0; upHeld = false; }
                                if (downHeld) { playerY = (short)(playerY - walkStep); playerFrame = 12; downHeld = false; }
                            }
                        }
                        if (currentMap == 1) {
                            // Item contact is checked only on map 1. Elsewhere nearNpc keeps
                            // its last value.
                            if (collidesWithItem()) {
                                nearNpc = true;
                                // npcPlacements rows hold triples per action: entry +1 is x and entry
                                // +2 is y. For example, nearNpcIndex 2 reads entries 7 and 8.
                                markerX = npcPlacements[npcSet][nearNpcIndex * 3 + 1];
                                // Kept every frame while in contact, so the pointer follows the
                                // touched NPC.
                                markerY = npcPlacements[npcSet][nearNpcIndex * 3 + 2];
                                if (markerFrame >= 4) markerFrame = 0; else markerFrame++;
                            } else {
                                nearNpc = false; markerFrame = 0; markerX = 0; markerY = 0;
                            }
                        }
                        // initState clears nearNpc on every load, so off map 1 it stays false and
                        // fire is discarded here.
                        if (nearNpc) {
                            if (LookupTables.firePressed) { pendingAction = 5; LookupTables.firePressed = false; }
                        } else { LookupTables.firePressed = false; }
                        // Exit type 3: triggers an action
                        if (exitZones[currentMap][0] == 3 && playerX > exitZones[currentMap][1] && playerX <= exitZones[currentMap][2] && playerY >= exitZones[currentMap][3] && playerY <= exitZones[currentMap][4]) {
                            // Map 1's kind-3 zone opens the travel menu: pendingAction 14 checks
                            // the lock and goes on to 2. Arrivals from the destinations land at y
                            // 432, just above the zone's 440, and sub-state 3 walks the hero back
                            // to 438 when the menu closes.
                            upHeld = false; rightHeld = false; leftHeld = false; downHeld = false;
                            pendingAction = (byte)exitZones[currentMap][5];
                        }
                        // Exit type 2: two exits
                        if (exitZones[currentMap][0] == 2) {
                            // The first zone is tested first. On map 2, for example, x in (240,
                            // 288] with y in [-24, 8] leaves for map 1 with previousMap 2, which
                            // setStartPosition turns into 312,432.
                            if (playerX > exitZones[currentMap][1] && playerX <= exitZones[currentMap][2] && playerY >= exitZones[currentMap][3] && playerY <= exitZones[currentMap][4]) {
                                upHeld = false; rightHeld = false; leftHeld = false; downHeld = false;
                                previousMap = (byte)exitZones[currentMap][5]; currentMap = (byte)exitZones[currentMap][6]; state = 1;
                            } else if (playerX > exitZones[currentMap][7] && playerX <= exitZones[currentMap][8] && playerY >= exitZones[currentMap][9] && playerY <= exitZones[currentMap][10]) {
                                upHeld = false; rightHeld = false; leftHeld = false; downHeld = false;
                                previousMap = (byte)exitZones[currentMap][11]; currentMap = (byte)exitZones[currentMap][12]; state = 1;
                            }
                        }
                        // Exit type 1: one exit
                        if (exitZones[currentMap][0] == 1) {
                            // A one-exit map uses only [1] to [6] of its row.
                            if (playerX > exitZones[currentMap][1] && playerX <= exitZones[currentMap][2] && playerY >= exitZones[currentMap][3] && playerY <= exitZones[currentMap][4]) {
                                upHeld = false; rightHeld = false; leftHeld = false; downHeld = false;
                                previousMap = (byte)exitZones[currentMap][5]; currentMap = (byte)exitZones[currentMap][6]; state = 1;
                            }
                        }
                        // Specific map checks
                        if (currentMap == 2 && storyStep == 3) { LookupTables.partySize = 2; upHeld = false; rightHeld = false; leftHeld = false; downHeld = false; pendingAction = 4; }
                        // Scripted triggers open the map's dialog (sub-state 4) at set spots for
                        // the listed story steps. They stop the hero and often snap position and
                        // facing, so each scene starts the same way. Map 2 above needs no spot and
                        // also raises partySize to 2.
                        if (currentMap == 5 && playerX > 111 && playerX <= 118 && playerY >= 94 && playerY <= 103 && (storyStep == 4 || storyStep == 5)) { playerX = 112; pendingAction = 4; playerFrame = 4; upHeld = false; rightHeld = false; leftHeld = false; downHeld = false; }
                        if (currentMap == 6 && playerX > 559 && playerX <= 576 && playerY >= 224 && playerY <= 232 && (storyStep == 6 || storyStep == 7)) { playerY = 232; pendingAction = 4; playerFrame = 0; upHeld = false; rightHeld = false; leftHeld = false; downHeld = false; }
                        if (currentMap == 9 && playerX > 335 && playerX <= 368 && playerY >= 158 && playerY <= 166 && (storyStep == 8 || storyStep == 9)) { playerFrame = 0; playerY = 166; pendingAction = 4; upHeld = false; rightHeld = false; leftHeld = false; downHeld = false; }
                        if (currentMap == 11 && playerX > 184 && playerX <= 192 && playerY >= 576 && playerY <= 592 && (storyStep == 11 || storyStep == 12)) { playerX = 186; playerFrame = 4; pendingAction = 4; upHeld = false; rightHeld = false; leftHeld = false; downHeld = false; }
                        if (currentMap == 12 && playerX > 15 && playerX <= 32 && playerY >= 88 && playerY <= 96 && (storyStep == 14 || storyStep == 15)) { playerFrame = 0; playerY = 92; pendingAction = 4; upHeld = false; rightHeld = false; leftHeld = false; downHeld = false; }
                        if (currentMap == 15 && playerX > 223 && playerX <= 240 && playerY >= 80 && playerY <= 90 && (storyStep == 16 || storyStep == 17)) { playerY = 88; playerFrame = 0; pendingAction = 4; upHeld = false; rightHeld = false; leftHeld = false; downHeld = false; }
                        if (currentMap == 17) {
                            if (playerX > 31 && playerX <= 40 && playerY >= 400 && playerY <= 416 && (storyStep == 19 || storyStep == 20)) { playerX = 32; playerFrame = 8; pendingAction = 4; upHeld = false; rightHeld = false; leftHeld = false; downHeld = false; }
                            if (playerX > 255 && playerX <= 272 && playerY >= 360 && playerY <= 376) {
                                // On map 17, storyStep 21 forces dialog group 3 before the dialog
                                // opens.
                                if (storyStep == 21) dialogGroup = 3;
                                if (storyStep == 21 || storyStep == 22) { playerFrame = 0; pendingAction = 4; upHeld = false; rightHeld = false; leftHeld = false; downHeld = false; }
                            }
                        }
                        if (currentMap == 22 && playerX > 111 && playerX <= 192 && playerY >= 80 && playerY <= 96 && (storyStep == 30 || storyStep == 31)) { playerX = 152; playerY = 88; playerFrame = 0; pendingAction = 4; upHeld = false; rightHeld = false; leftHeld = false; downHeld = false; }
                        // On map 23 the dialog opens on arrival for these story steps, with no
                        // position test.
                        if (currentMap == 23 && (storyStep == 2 || storyStep == 5 || storyStep == 10 || storyStep == 12 || storyStep == 25 || storyStep == 32)) { upHeld = false; rightHeld = false; leftHeld = false; downHeld = false; playerFrame = 0; pendingAction = 4; }
                        if (currentMap == 24) {
                            if ((storyStep == 13 || storyStep == 18 || storyStep == 23 || storyStep == 24) && playerX > 87 && playerX <= 120 && playerY >= 112 && playerY <= 136) {
                                playerY = 128; pendingAction = 4; playerFrame = 0; upHeld = false; rightHeld = false; leftHeld = false; downHeld = false;
                            }
                            if ((storyStep == 26 || storyStep == 27 || storyStep == 28 || storyStep == 29) && playerX > 95 && playerX <= 112 && playerY >= 144 && playerY <= 160) {
                                pendingAction = 4; playerFrame = 0; upHeld = false; rightHeld = false; leftHeld = false; downHeld = false;
                            }
                        }
                        // partySize stays 3 from storyStep 10 onward.
                        if (storyStep >= 10) LookupTables.partySize = 3;
                        // Random encounter step countdown
                        if (encounterEnabled && encounterStages[currentMap] != -1) {
                            // Encounters count down only where encounterStages has a stage, which
                            // is maps 2 to 22, and only on frames with a direction held.
                            battleStage = (byte)encounterStages[currentMap];
                            if (upHeld || leftHeld || rightHeld || downHeld) {
                                // encounterSteps counts held-direction frames down to the next
                                // encounter. State 6 resets it to 20 plus DrawUtil.randomInt(30),
                                // for example 27 if that call returns 7.
                                encounterSteps--;
                                System.out.println(new StringBuffer("遇敌步数").append(encounterSteps).toString());
                                // When the count runs out the last step is undone like a
                                // collision, and sub-state 12 flashes the screen before the
                                // fade-out into battle.
                                if (encounterSteps <= 0) {
                                    if (leftHeld) { playerX = (short)(playerX + walkStep); playerFrame = 8; leftHeld = false; }
                                    if (rightHeld) { playerX = (short)(playerX - walkStep); playerFrame = 4; rightHeld = false; }
                                    if (upHeld) { playerY = (short)(playerY + walkStep); playerFrame = 0; upHeld = false; }
                                    if (downHeld) { playerY = (short)(playerY - walkStep); playerFrame = 12; downHeld = false; }
                                    pendingAction = 12;
                                }
                            }
                        }
                        break;
                    case 2:
                        // === Destination selection ===
                        if (!menuLocked) {
                            if (LookupTables.firePressed) {
                                // destinationCursor indexes seven fixed destinations and wraps at both ends,
                                // so it stays in 0..6.
                                switch (destinationCursor) {
                                    // destinationCursor indexes destinationNames in the same
                                    // order: 0 is the first name, which loads map 2.
                                    case 0: currentMap = 2; break;
                                    case 1: currentMap = 6; break;
                                    case 2: currentMap = 10; break;
                                    case 3: currentMap = 24; break;
                                    case 4: currentMap = 12; break;
                                    case 5: currentMap = 16; break;
                                    case 6: currentMap = 18; break;
                                }
                                // previousMap 1 sends each destination through its from-map-1
                                // entry in setStartPosition, and all seven destination maps have
                                // one.
                                previousMap = 1; state = 1; LookupTables.firePressed = false;
                            }
                            if (LookupTables.upPressed) { destinationCursor--; if (destinationCursor < 0) destinationCursor = 6; LookupTables.upPressed = false; }
                            if (LookupTables.downPressed) { destinationCursor++; if (destinationCursor > 6) destinationCursor = 0; LookupTables.downPressed = false; }
                        } else {
                            // While locked, fire opens the purchase prompt. The soft right key
                            // below leaves in either case.
                            if (LookupTables.firePressed) { pendingAction = 13; LookupTables.firePressed = false; }
                        }
                        if (LookupTables.softRightPressed) { pendingAction = 3; LookupTables.softRightPressed = false; }
                        break;
                    case 3:
                        // Walks the hero up 2 px a frame until y 438, out of the kind-3 zone that
                        // starts at 440. From 472 that takes 17 frames.
                        if (playerY > 438) playerY = (short)(playerY - 2);
                        else { pendingAction = 1; playerFrame = 12; }
                        break;
                    case 4:
                        // === Dialog display ===
                        if (LookupTables.firePressed) {
                            // With dialogHasMore set, confirm copies dialogNextPageStart into dialogPageStart
                            // and stays on the same line. Otherwise it clears both and advances.
                            // dialogLines[dialogGroup] must exist for the group in use.
                            if (dialogHasMore) { dialogPageStart = dialogNextPageStart; dialogHasMore = false; }
                            else { dialogPageStart = 0; dialogNextPageStart = 0; dialogIndex++; }
                            // Without this, the same press would also be read by later code in the
                            // frame.
                            LookupTables.firePressed = false;
                        }
                        dialogVisible = true;
                        // Past the last line, sub-state 6 applies the group's actionTable row, so
                        // every group that can be shown here needs a row.
                        if (dialogIndex >= dialogLines[dialogGroup].length) { dialogIndex = 0; dialogVisible = false; pendingAction = 6; }
                        break;
                    case 5:
                        // Replies depend on which of map 1's eleven people was touched. Indexes 5
                        // to 10 pick one of two groups at random.
                        switch (nearNpcIndex) {
                            case 0:
                                // === Case 0 => NPC interaction menu ===
                                if (storyStep == 0) dialogGroup = 0;
                                else if (storyStep == 1) {
                                    // The 200 gold is taken as soon as the reply is chosen, before
                                    // the dialog shows.
                                    if (BattleScreen.gold >= 200) { dialogGroup = 3; BattleScreen.gold -= 200; }
                                    else dialogGroup = 2;
                                }
                                if (storyStep == 2) dialogGroup = 4;
                                if (storyStep > 2) dialogGroup = 6;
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
                        // The held flags are cleared so the hero does not walk on once the dialog
                        // ends.
                        dialogIndex = 0; upHeld = false; rightHeld = false; leftHeld = false; downHeld = false;
                        pendingAction = 4;
                        break;
                    case 6:
                        // === Execute action from actionTable ===
                        if (actionTable[dialogGroup][0] == 0) {
                            // Kind 0 rows hold [1] actionId, [2] follow-up, [3], [4] and [6] to
                            // [8] its targets, and [5] questIndex. The row first waits 12 frames,
                            // while paint shows eventTexts[actionId], then applies gold and npcSet
                            // changes.
                            actionId = (byte)actionTable[dialogGroup][1];
                            questIndex = (byte)actionTable[dialogGroup][5];
                            // actionId and questIndex are set on every waiting frame, so the
                            // caption is right from the first frame on.
                            if (progress < 12) { progress++; break; }
                            progress = 0;
                            // Action ids 5 and 15 add 1000 gold, and ids 8, 9, 17 and 20 switch
                            // npcSet to rows 4, 3, 10 and 13.
                            if (actionId == 5 || actionId == 15) BattleScreen.gold += 1000;
                            if (actionId == 8) npcSet = 4;
                            if (actionId == 9) npcSet = 3;
                            if (actionId == 17) npcSet = 10;
                            if (actionId == 20) npcSet = 13;
                            // Follow-up 1 with [3] 0 returns to walking at the new storyStep. With
                            // [3] 1 it also sets the facing, the next group and the sub-state to
                            // go to.
                            if (actionTable[dialogGroup][2] == 1) {
                                if (actionTable[dialogGroup][3] == 0) { storyStep = (byte)actionTable[dialogGroup][4]; pendingAction = 1; }
                                if (actionTable[dialogGroup][3] == 1) { playerFrame = (byte)actionTable[dialogGroup][7]; storyStep = (byte)actionTable[dialogGroup][4]; pendingAction = (byte)actionTable[dialogGroup][8]; dialogGroup = (byte)actionTable[dialogGroup][6]; }
                            }
                            // dialogGroup is assigned after storyStep so that both values come
                            // from the same row.
                            if (actionTable[dialogGroup][2] == 2) { npcImage = null; storyStep = (byte)actionTable[dialogGroup][4]; dialogGroup = (byte)actionTable[dialogGroup][3]; pendingAction = 4; }
                            if (actionTable[dialogGroup][2] == 4) { storyStep = (byte)actionTable[dialogGroup][4]; dialogGroup = (byte)actionTable[dialogGroup][3]; pendingAction = 4; }
                            break;
                        }
                        // Kind 1 rows: [1] chooses 0 walk on, 2 the companion's walk (sub-state
                        // 7), 5 walk on with a new group, or 6 the hero's walk-off (sub-state 9),
                        // and [2] is the new storyStep.
                        if (actionTable[dialogGroup][0] == 1) {
                            if (actionTable[dialogGroup][1] == 0) { storyStep = (byte)actionTable[dialogGroup][2]; pendingAction = 1; }
                            if (actionTable[dialogGroup][1] == 2) { storyStep = (byte)actionTable[dialogGroup][2]; pendingAction = 7; }
                            // The row index changes when dialogGroup is assigned, so that
                            // assignment stays after the storyStep read.
                            if (actionTable[dialogGroup][1] == 5) { storyStep = (byte)actionTable[dialogGroup][2]; dialogGroup = (byte)actionTable[dialogGroup][3]; pendingAction = 1; }
                            if (actionTable[dialogGroup][1] == 6) { playerFrame = 12; storyStep = (byte)actionTable[dialogGroup][2]; dialogGroup = (byte)actionTable[dialogGroup][3]; pendingAction = 9; }
                            break;
                        }
                        // Kind 2 with [1] equal to 1 changes map, [2] becoming previousMap and [3]
                        // currentMap, and starts a load.
                        if (actionTable[dialogGroup][0] == 2) {
                            if (actionTable[dialogGroup][1] == 1) { previousMap = (byte)actionTable[dialogGroup][2]; currentMap = (byte)actionTable[dialogGroup][3]; state = 1; }
                            break;
                        }
                        // Kind 3 starts a fixed battle: [1] stage, [2] enemy count, [3] new
                        // storyStep, [4] the group shown after it.
                        if (actionTable[dialogGroup][0] == 3) {
                            // dialogGroup is assigned after the other three reads from this row.
                            // pendingAction 0 with fadingIn false starts the fade-out, which
                            // ends in state 6.
                            LookupTables.bossBattle = true; battleStage = (byte)actionTable[dialogGroup][1]; LookupTables.bossEnemyCount = (byte)actionTable[dialogGroup][2]; storyStep = (byte)actionTable[dialogGroup][3]; dialogGroup = (byte)actionTable[dialogGroup][4]; pendingAction = 0; fadingIn = false; break;
                        }
                        // Kind 5 opens the buy/sell/leave menu for shop list [1]. Kind 6 just
                        // returns to walking, and kind 7 fades to the ending in state 7.
                        if (actionTable[dialogGroup][0] == 5) {
                            shopKind = (byte)actionTable[dialogGroup][1]; tradeChoice = 0; pendingAction = 11; break;
                        }
                        if (actionTable[dialogGroup][0] == 6) { pendingAction = 1; break; }
                        if (actionTable[dialogGroup][0] == 7) { pendingAction = 10; break; }
                        break;
                    case 7:
                        // The companion walks left 4 px a frame to 272, then group 5 opens with
                        // the hero facing right.
                        if (companionFrame >= 3) companionFrame = 0; else companionFrame++;
                        if (companionX > 272) companionX = (short)(companionX - 4);
                        else { companionFrame = 0; playerFrame = 4; dialogGroup = 5; pendingAction = 4; }
                        break;
                    case 8:
                        // The hero walks down 8 px a frame (12 in sub-state 9) to y 200 and is
                        // then hidden by dropping playerImage. The next load brings it back from
                        // progress 44.
                        if (playerFrame >= 15) playerFrame = 12; else playerFrame++;
                        if (playerY < 200) playerY = (short)(playerY + 8);
                        else { playerImage = null; companionFrame = 0; pendingAction = 4; }
                        break;
                    case 9:
                        if (playerFrame >= 15) playerFrame = 12; else playerFrame++;
                        if (playerY < 200) playerY = (short)(playerY + 12);
                        else { playerImage = null; pendingAction = 4; }
                        break;
                    case 10:
                        // Fades to 160 over eight frames and moves to the ending text in state 7.
                        LookupTables.fadeLevel = (short)(LookupTables.fadeLevel + 20);
                        if (LookupTables.fadeLevel >= 160) { LookupTables.fadeLevel = 160; state = 7; }
                        break;
                    case 11:
                        // These shop fields are reset on every frame of the menu, so state 8 opens
                        // at the top of a list with no trade pending.
                        shopCursor = 0; deathTimer2 = 0; scrollOffset = 0; visibleRow = 0;
                        bagSlot = -1; quantity = 1; unitPrice = 0; totalPrice = 0; heldCount = 0;
                        if (LookupTables.firePressed) {
                            switch (tradeChoice) {
                                // Choices 0 and 1 both hand over to state 8, and choice 2 returns
                                // to free movement. tradeChoice wraps within 0..2.
                                case 0: state = 8; break;
                                case 1: state = 8; break;
                                case 2: pendingAction = 1; break;
                            }
                            LookupTables.firePressed = false;
                        }
                        if (LookupTables.softRightPressed) { pendingAction = 1; LookupTables.softRightPressed = false; }
                        if (LookupTables.upPressed) { tradeChoice--; if (tradeChoice < 0) tradeChoice = 2; LookupTables.upPressed = false; }
                        if (LookupTables.downPressed) { tradeChoice++; if (tradeChoice > 2) tradeChoice = 0; LookupTables.downPressed = false; }
                        break;
                    case 12:
                        // The flash lasts six frames: blink toggles while progress counts 0 to 5,
                        // then ends false and starts the fade-out into battle.
                        blink = !blink;
                        if (progress <= 4) progress++;
                        else { progress = 0; blink = false; pendingAction = 0; fadingIn = false; }
                        break;
                    case 13:
                        // === Full version purchase prompt ===
                        boolean paymentOk = showPrompt("开启正版游戏，感谢您的支持!", battlesPerReward);
                        // showPrompt reports whether the player confirmed. Either way the next
                        // frame moves on.
                        if (paymentOk) {
                            pendingAction = 15;
                        } else {
                            pendingAction = 16;
                        }
                        break;
                    case 14:
                        // The menu stays locked only while buffer[1] is 0 and storyStep is 13.
                        if (buffer[1] == 0) {
                            if (storyStep == 13) menuLocked = true;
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
                        // Two confirmations unlock. buffer[0] goes from 0 to 1 and the prompt
                        // shows again, then from 1 to 2, which zeroes it, raises buffer[1] and
                        // unlocks. Each step is stored with saveSms.
                        buffer[0]++;
                        if (buffer[0] >= 2) {
                            buffer[1]++; buffer[0] = 0; menuLocked = false;
                            if (battle != null) battle.saveSms();
                            pendingAction = 3;
                        } else {
                            if (battle != null) battle.saveSms();
                            pendingAction = 13;
                        }
                        break;
                    case 16:
                        // === Payment cancelled timer ===
                        if (progress <= 8) { progress++; break; }
                        // The failure message stays ten frames before the hero is walked out of
                        // the menu zone.
                        progress = 0;
                        battle = null;
                        pendingAction = 3;
                        break;
                }
                break;
            case 5:
                // === STATE 5: Input handler ===
                upHeld = false; rightHeld = false; leftHeld = false; downHeld = false;
                // The held flags were cleared just before, so walking stops while the pause menu
                // is open.
                handleInput();
                break;
            case 6:
                // === STATE 6: Driven by battleScreen, then back to state 4 ===
                if (battleScreen != null) {
                    // While the battle runs, battleScreen.update does all the work, and its
                    // isFinished result decides when this state leaves.
                    if (battleScreen.isFinished()) {
                        // If allDefeated is set, control passes to canvas state 3. Otherwise the
                        // scene fades back in with a new encounter countdown, and bossBattle is
                        // cleared.
                        if (BattleScreen.allDefeated) {
                            if (musicPlayer.handle != null) musicPlayer.setMode(3);
                            aMIDlet.canvas.setState((byte)3);
                        } else {
                            if (musicPlayer.handle != null) musicPlayer.setMode(3);
                            // After a battle the map's own track is loaded back by its number in
                            // currentTrack.
                            if (musicPlayer.handle == null) musicPlayer.load(new StringBuffer().append(currentTrack).toString());
                            if (LookupTables.musicOn && musicPlayer.handle != null) {
                                musicPlayer.setMode(0);
                                musicPlayer.play(volumeLevel);
                            }
                            state = 4;
                            encounterSteps = 20 + DrawUtil.randomInt(30);
                            pendingAction = 0;
                            fadingIn = true;
                            LookupTables.bossBattle = false;
                        }
                    } else {
                        battleScreen.update();
                    }
                }
                break;
            case 7:
                // === STATE 7: Wait for key, then switch canvas state ===
                if (LookupTables.softLeftPressed) {
                    // Exit stops the music before the canvas takes over.
                    if (musicPlayer.handle != null) musicPlayer.setMode(3);
                    aMIDlet.canvas.setState((byte)3);
                    LookupTables.softLeftPressed = false;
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
        // act on softLeftPressed, softRightPressed or firePressed in the same step it sees them, or the press is lost.
        LookupTables.softLeftPressed = false;
        LookupTables.softRightPressed = false;
        LookupTables.firePressed = false;
    }


    /** 显示购买确认弹窗，返回玩家的选择并记录状态。 */
    public static boolean showPrompt(String text, int price) {
        // Any prompt still shown is stopped first. -6 and -7 are the left and right soft key codes
        // handleKeyPress uses.
        audioPlayer.stop();
        boolean confirmed = audioPlayer.play(aMIDlet.canvas, text, "0", price, -6, -7);
        // The status is kept for updateMenu, which credits that many confirmations.
        stepCount = audioPlayer.getStatus();
        return confirmed;
    }


    /**
     * Draws one frame for the current state from the fields runStep left, changing nothing but the
     * dialog paging fields drawDialog sets. Anchors are MIDP Graphics constants: 17 is
     * TOP|HCENTER, 0 counts as TOP|LEFT, 24 is TOP|RIGHT, 36 BOTTOM|LEFT and 40 BOTTOM|RIGHT.
     */
    public final void paint(Graphics g) {
        switch (state) {
            // Loading screen, with the bar drawn from progress as it runs 0 to 80.
            case 1:
                g.setColor(0);
                g.fillRect(0, 0, LookupTables.screenWidth, LookupTables.screenHeight);
                String str = "读取数据..";
                // gameLoaded only chooses which of two loading captions is shown.
                if (LookupTables.gameLoaded) { str = "加载数据.." ;}
                DrawUtil.drawPanel(g, 53, 133, 135, 50);
                DrawUtil.drawOutlinedText(g, 15843176, str, 120, 145, 17);
                g.setColor(6039318);
                DrawUtil.drawProgressBar(g, progress, 80, 165, 80, 7);
                break;
            case 2:
                g.setColor(0);
                g.fillRect(0, 0, LookupTables.screenWidth, LookupTables.screenHeight);
                // MIDP setColor(r, g, b) throws IllegalArgumentException outside 0..255, so mapNameGrey
                // must stay in that range. Equal channels give a grey level.
                g.setColor(mapNameGrey, mapNameGrey, mapNameGrey);
                // mapName is null until loadLevel has run, hence the check here.
                if (null != mapName) {
                    g.drawString(mapName, LookupTables.screenWidth >> 1,
                        (LookupTables.screenHeight >> 1) - 20, 17);
                }
                break;
            case 3:
                // While delegating, the intro drawn by battleScreen replaces the map scene. The
                // pendingAction overlays below are still drawn on top of it.
                if (delegating) {
                    if (battleScreen != null) {
                        battleScreen.paintIntro(g);
                    }
                } else {
                    drawMap(g, cameraX, cameraY);
                    if (null != npcImage) {
                        // Each frame id owns four consecutive actorClips entries. Frame id 3 reads
                        // entries 12 to 15.
                        DrawUtil.drawImageRegion(g, npcImage,
                            LookupTables.actorClips[animFrames[introNpcFrame] << 2],
                            LookupTables.actorClips[(animFrames[introNpcFrame] << 2) + 1],
                            LookupTables.actorClips[(animFrames[introNpcFrame] << 2) + 2],
                            LookupTables.actorClips[(animFrames[introNpcFrame] << 2) + 3],
                            introNpcX - cameraX, introNpcY - cameraY);
                    }
                    drawCompanion(g, cameraX, cameraY);
                    drawPlayer(g, cameraX, cameraY);
                }
                // These overlays follow the opening's sub-state: the fade letterbox, the pointer,
                // the dialog box, and a black screen while map 1 starts loading.
                switch (pendingAction) {
                    case 0:
                        DrawUtil.drawLetterbox(g, LookupTables.fadeLevel);
                    break;
                    case 2:
                        drawMarker(g, cameraX, cameraY);
                    break;
                    case 4:
                        drawDialog(g);
                    break;
                    case 13:
                        g.setColor(0);
                        g.fillRect(0, 0, 240, 320);
                    break;
                }
            break;
            case 4:
                // Drawn back to front: tiles, houses, NPCs, the name panel, the hero, the
                // companion for a few story cases, then the sub-state's overlay.
                drawMap(g, cameraX, cameraY);
                if (null != houseImage) {
                    // Each housePositions row holds x,y pairs. A row of length 7 draws 3 images and
                    // ignores the last value.
                    for (int i = 0; i < (housePositions[houseSet]).length / 2; i++) {
                        g.drawImage(houseImage,
                            housePositions[houseSet][i << 1] - cameraX,
                            housePositions[houseSet][(i << 1) + 1] - cameraY, 0);
                    }
                }
                if (null != npcImage) {
                    // Each npcPlacements row holds triples of frame id, x and y. The frame id goes
                    // through the same four-entry actorClips lookup as above.
                    for (int i = 0; i < (npcPlacements[npcSet]).length / 3; i++) {
                        DrawUtil.drawImageRegion(g, npcImage,
                            LookupTables.actorClips[npcPlacements[npcSet][i * 3] << 2],
                            LookupTables.actorClips[(npcPlacements[npcSet][i * 3] << 2) + 1],
                            LookupTables.actorClips[(npcPlacements[npcSet][i * 3] << 2) + 2],
                            LookupTables.actorClips[(npcPlacements[npcSet][i * 3] << 2) + 3],
                            npcPlacements[npcSet][i * 3 + 1] - cameraX,
                            npcPlacements[npcSet][i * 3 + 2] - cameraY);
                    }
                }
                DrawUtil.drawPanel(g, 3, 3, 90, 25);
                g.setColor(6039318);
                // Unlike state 2 there is no null check here. MIDP drawString throws on a null
                // string, so mapName must be set before entering state 4.
                g.drawString(mapName, 48, 8, 17);
                drawPlayer(g, cameraX, cameraY);
                // Here the enemy is drawn after the player, so it overlaps the player. This is the
                // reverse of state 3, and it happens only for these storyStep and currentMap
                // combinations.
                if (storyStep == 2 || currentMap == 23 ||
                    (storyStep == 3 && currentMap == 2)) {
                    drawCompanion(g, cameraX, cameraY);
                }
                switch (pendingAction) {
                    case 0:
                        DrawUtil.drawLetterbox(g, LookupTables.fadeLevel);
                    break;
                    case 1:
                        g.setColor(6039318);
                        // Walking view: the hero's map position appears at the top right, and the
                        // two soft-key captions at the bottom corners match the menus updateState
                        // opens.
                        g.drawString(new StringBuffer().
                            append(playerX).append("/").append(playerY)
                            .toString(), LookupTables.screenWidth, 0, 24);
                        DrawUtil.drawOutlinedText(g, 15843176, "菜单", 4, 317, 36);
                        DrawUtil.drawOutlinedText(g, 15843176, "秘籍", 236, 317, 40);
                        // The pointer shows over the touched NPC only while one is touched on a
                        // map with NPCs drawn.
                        if (null != npcImage && nearNpc) {
                            drawMarker(g, cameraX, cameraY);
                        }
                    break;
                    case 2:
                        String str1 = "";
                        // The verification text is set only while buffer[1] is 0, which is also
                        // the only case in which sub-state 14 locks the menu, so the locked panel
                        // does not show an empty string.
                        if (buffer[1] == 0) {
                            str1 = "点击<确定>短信点播看游戏秘技,可以继续进行游戏!这是游戏中的第一次正版验证,信息费1元/条(共2条,合计2元),不含通信费.客服:010-55500000";
                        }
                        if (!menuLocked) {
                            DrawUtil.drawPanel(g, 63, 113, 115, 180);
                            g.setColor(6039318);
                            for (int i = 0; i < destinationNames.length; i++) {
                                g.drawString(destinationNames[i], 120, 120 + i * 25, 17);
                            }
                            // The selected row is drawn a second time in the outline style over
                            // its plain copy. destinationCursor must stay below destinationNames.length.
                            DrawUtil.drawOutlinedText(g, 15843176, this.destinationNames[this.destinationCursor], 120,
                                120 + this.destinationCursor * 25, 17);
                        } else {
                            DrawUtil.drawPanel(g, 33, 53, 175, 215);
                            DrawUtil.drawOutlinedText(g, 15843176, "正版验证", 120, 60, 17);
                            g.setColor(6039318);
                            DrawUtil.drawWrappedText(g, str1, 40, 0, 170, 95);
                        }
                        DrawUtil.drawOutlinedText(g, 15843176, "确定", 4, 317, 36);
                        DrawUtil.drawOutlinedText(g, 15843176, "返回", 236, 317, 40);
                    break;
                    case 4:
                        drawDialog(g);
                    break;
                    case 6:
                        // The event caption shows while a kind-0 row waits, during progress 2 to
                        // 11.
                        if (actionTable[dialogGroup][0] == 0 &&
                            progress < 12 && progress > 1) {
                            DrawUtil.drawPanel(g, 43, 163, 155, 25);
                            g.setColor(6039318);
                            g.drawString(eventTexts[actionId], 120, 166, 17);
                        }
                    break;
                    case 10:
                        DrawUtil.drawLetterbox(g, LookupTables.fadeLevel);
                    break;
                    case 11:
                        // The three option strings are built on each paint. Their order matches
                        // the tradeChoice values runStep acts on.
                        DrawUtil.drawPanel(g, 73, 163, 95, 80);
                        String[] arr2 = {
                            "我要买", "我要卖", "离开"};
                        g.setColor(6039318);
                        for (int i = 0; i < arr2.length; i++) {
                            g.drawString(arr2[i], 120, 170 + i * 25, 17);
                        }
                        // tradeChoice is the cursor over the three options and must stay in 0..2.
                        // State 8 reuses it, with 0 as the buy list and 1 as the sell list.
                        DrawUtil.drawOutlinedText(g, 15843176, arr2[tradeChoice], 120, 170 + tradeChoice * 25, 17);
                    break;
                    case 12:
                        // On frames where blink is set the whole 240x320 screen is filled, which
                        // makes the pre-battle flash.
                        g.setColor(16777215);
                        if (blink) {
                            g.fillRect(0, 0, 240, 320);
                        }
                    break;
                    case 16:
                        DrawUtil.drawPanel(g, 63, 133, 115, 30);
                        g.setColor(6039318);
                        g.drawString("发送失败", 120, 140, 17);
                }
            break;
            case 5:
                paintMenu(g);
            break;
            case 6:
                if (battleScreen != null) {
                    battleScreen.paint(g);
                }
            break;
            case 7:
                // The ending page. Only the left soft key caption is drawn, matching the one key
                // state 7 reacts to.
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.setColor(6039318);
                DrawUtil.drawWrappedText(g,
                    "感谢您将这个游戏打穿！这个游戏有很多不足，但是我们仍然希望您能喜欢我们的作品，希望它能给您的生活带来一些快乐！如果这个游戏有什么让您不爽的地方，或者有什么您希望我们改进的地方，欢迎您发邮件给我们，我们的客服邮箱是：service@mail.example。",
                    20, 0, 200, 60);
                DrawUtil.drawOutlinedText(g, 15843176, "返回", 4, 317, 36);
            break;
            case 8:
                // Shop frame: a header with two column captions, the list area, a footer for the
                // selected entry's effect, and gold at the bottom.
                DrawUtil.drawPanel(g, 3, 3, 234, 313);
                DrawUtil.drawPanel(g, 3, 3, 234, 25);
                DrawUtil.drawPanel(g, 3, 273, 234, 25);
                g.setColor(6039318);
                g.drawString("\u540d\u79f0", 30, 10, 17);
                g.drawString("\u4ef7\u683c", 204, 10, 17);
                // tradeChoice 0 is the buy view. shopKind 0 or 3 lists consumables from itemNames
                // and itemStats. 1 or 2 lists equipment from equipNames and equipStats. Column 4 of
                // both tables is drawn as the price.
                if (this.tradeChoice == 0) {
                    if (this.shopKind == 0 || this.shopKind == 3) {
                        g.setColor(6039318);
                        for (int i = 0; i < this.categoryItems[this.shopKind].length; i++) {
                            g.drawString(itemNames[categoryItems[shopKind][i]], 20, 40 + i * 25, 0);
                            g.drawString(new StringBuffer().append(
                                itemStats[categoryItems[shopKind][i]][4]).
                                toString(), 176, 40 + i * 25, 0);
                        }
                        // shopCursor is the cursor into categoryItems[shopKind] and must be below its
                        // length. Column 1 picks one of three effect captions: 0, 1, or anything
                        // else. The third caption shows no amount.
                        if (itemStats[categoryItems[shopKind][shopCursor]][1] == 0) {
                            g.drawString("\u751f\u547d+ " + itemStats[categoryItems[shopKind][shopCursor]][2], 120, 278,
                                         17);
                        } else if (itemStats[categoryItems[shopKind][shopCursor]][1] == 1) {
                            g.drawString("\u6012\u6c14+ " + itemStats[categoryItems[shopKind][shopCursor]][2], 120, 278,
                                         17);
                        } else {
                            g.drawString("\u5355\u4f53\u6062\u590d\u6b7b\u4ea1\u72b6\u6001", 120, 278, 17);
                        }
                        // The selected row is drawn again in the outline style over its plain
                        // copy.
                        DrawUtil.drawOutlinedText(g, 15843176, itemNames[categoryItems[shopKind][shopCursor]], 20, 40 + shopCursor * 25, 0);
                        DrawUtil.drawOutlinedText(g, 15843176, new StringBuffer().append(itemStats[categoryItems[shopKind][shopCursor]][4]).toString(), 176, 40 + shopCursor * 25, 0);
                        // deathTimer2 is the shop sub-state. 2 shows the quantity dialog using
                        // heldCount, totalPrice and quantity. The other codes show one-line
                        // results.
                        switch (deathTimer2) {
                            case 2:
                                DrawUtil.drawPanel(g, 63, 83, 115, 130);
                                g.setColor(6039318);
                                g.drawString("\u6301\u6709: " + heldCount, 120, 90, 17);
                                g.drawString("\u4ef7\u683c: " + totalPrice, 120, 130, 17);
                                g.drawString("\u8d2d\u4e70\u6570\u91cf: < " + quantity + " >", 120, 170, 17);
                                break;
                            case 4:
                                DrawUtil.drawPanel(g, 63, 133, 115, 30);
                                g.setColor(6039318);
                                g.drawString("\u8d2d\u4e70\u6210\u529f", 120, 140, 17);
                                break;
                            case 5:
                                DrawUtil.drawPanel(g, 63, 133, 115, 30);
                                g.setColor(6039318);
                                g.drawString("\u7269\u54c1\u6570\u91cf\u5df2\u6700\u5927", 120, 140, 17);
                                break;
                            case 6:
                                DrawUtil.drawPanel(g, 63, 133, 115, 30);
                                g.setColor(6039318);
                                g.drawString("\u91d1\u94b1\u4e0d\u591f", 120, 140, 17);
                                break;
                            case 7:
                                DrawUtil.drawPanel(g, 63, 133, 115, 30);
                                g.setColor(6039318);
                                g.drawString("\u53EA\u80FD\u643A\u5E268\u79CD\u7269\u54C1", 120, 140, 17);
                        }
                    }
                    if (this.shopKind == 1 || this.shopKind == 2) {
                        g.setColor(6039318);
                        // The equipment list is clipped to y 31 to 260, so scrolled rows do not
                        // cover the header or footer. At the last entry, scrollOffset 150 puts row
                        // 14 at y 240.
                        g.setClip(0, 31, 240, 230);
                        for (int i = 0; i < this.categoryItems[this.shopKind].length; i++) {
                            g.drawString(this.equipNames[categoryItems[shopKind][i]], 20, 40 + i * 25 - this.scrollOffset, 0);
                            g.drawString(new StringBuffer().append(
                                this.equipStats[categoryItems[shopKind][i]][4]).
                                toString(), 176, 40 + i * 25 - this.scrollOffset, 0);
                        }
                        // The clip is restored to the full 240x320 screen before the footer and
                        // the outlined row.
                        g.setClip(0, 0, 240, 320);
                        // In the buy view the stat caption is chosen by shopKind. The sell view
                        // chooses it by equipStats column 0 instead. Both append column 3 and then
                        // column 2.
                        if (this.shopKind == 1) {
                            g.drawString(
                                new StringBuffer().
                                append("\u653b\u51fb +").append(this.equipStats[this.categoryItems[this.shopKind][this.shopCursor]][3]).
                                append(" \u8981\u6c42 ").append(this.equipStats[this.categoryItems[this.shopKind][this.shopCursor]][2]).
                                append("\u7ea7").toString(), 120, 278, 17);
                        }
                        if (this.shopKind == 2) {
                            g.drawString(
                                new StringBuffer().
                                append("\u9632\u5fa1 +").append(this.equipStats[this.categoryItems[this.shopKind][this.shopCursor]][3]).
                                append(" \u8981\u6c42 ").append(this.equipStats[this.categoryItems[this.shopKind][this.shopCursor]][2]).
                                append("\u7ea7").toString(), 120, 278, 17);
                        }
                        DrawUtil.drawOutlinedText(g, 15843176, new StringBuffer().append(this.equipNames[this.categoryItems[this.shopKind][this.shopCursor]]).toString(), 20, 40 + this.shopCursor * 25 - this.scrollOffset, 0);
                        DrawUtil.drawOutlinedText(g, 15843176, new StringBuffer().append(this.equipStats[this.categoryItems[this.shopKind][this.shopCursor]][4]).toString(), 176, 40 + this.shopCursor * 25 - this.scrollOffset, 0);
                        // Code 7 is the full-bag message, as for items.
                        switch (this.deathTimer2) {
                            case 2:
                                DrawUtil.drawPanel(g, 63, 83, 115, 130);
                                g.setColor(6039318);
                                g.drawString("\u6301\u6709: " + this.heldCount, 120, 90, 17);
                                g.drawString("\u4ef7\u683c: " + this.totalPrice, 120, 130, 17);
                                g.drawString("\u8d2d\u4e70\u6570\u91cf: < " + this.quantity + " >", 120, 170, 17);
                                break;
                            case 4:
                                DrawUtil.drawPanel(g, 63, 133, 115, 30);
                                g.setColor(6039318);
                                g.drawString("\u8d2d\u4e70\u6210\u529f", 120, 140, 17);
                                break;
                            case 5:
                                DrawUtil.drawPanel(g, 63, 133, 115, 30);
                                g.setColor(6039318);
                                g.drawString("\u88C5\u5907\u6570\u91CF\u5DF2\u6700\u5927", 120, 140, 17);
                                break;
                            case 6:
                                DrawUtil.drawPanel(g, 63, 133, 115, 30);
                                g.setColor(6039318);
                                g.drawString("\u91D1\u94B1\u4E0D\u591F", 120, 140, 17);
                                break;
                            case 7:
                                DrawUtil.drawPanel(g, 63, 133, 115, 30);
                                g.setColor(6039318);
                                g.drawString("\u53EA\u80FD\u643A\u5E268\u79CD\u88C5\u5907", 120, 140, 17);
                        }
                    }
                }
                // tradeChoice 1 is the sell view, listing only what the bag holds.
                if (this.tradeChoice == 1) {
                    if (this.shopKind == 0 || this.shopKind == 3) {
                        g.setColor(6039318);
                        // When the bag is empty a single notice is drawn instead. This is the only
                        // guard keeping shopCursor from indexing an empty bagItemIds.
                        if (this.bagItemCount > 0) {
                            for (int i = 0; i < this.bagItemCount; i++) {
                                g.drawString(itemNames[this.bagItemIds[i]], 20, 40 + i * 25, 0);
                                g.drawString(new StringBuffer().append(this.itemStats[this.bagItemIds[i]][4]).toString(), 176, 40 + i * 25, 0);
                            }
                            if (itemStats[bagItemIds[shopCursor]][1] == 0) {
                                g.drawString("\u751f\u547d+ " + itemStats[bagItemIds[shopCursor]][2], 120, 278, 17);
                            } else if (itemStats[bagItemIds[shopCursor]][1] == 1) {
                                g.drawString("\u6012\u6c14+ " + itemStats[bagItemIds[shopCursor]][2], 120, 278, 17);
                            } else {
                                g.drawString("\u5355\u4f53\u6062\u590d\u6b7b\u4ea1\u72b6\u6001", 120, 278, 17);
                            }
                            DrawUtil.drawOutlinedText(g, 15843176, itemNames[bagItemIds[shopCursor]], 20, 40 + shopCursor * 25, 0);
                            DrawUtil.drawOutlinedText(g, 15843176, new StringBuffer().append(itemStats[bagItemIds[shopCursor]][4]).toString(), 176, 40 + shopCursor * 25, 0);
                            // Selling has only the quantity dialog (2) and the done message (5).
                            // Other codes draw nothing here.
                            switch (deathTimer2) {
                                case 2:
                                    DrawUtil.drawPanel(g, 63, 83, 115, 130);
                                    g.setColor(6039318);
                                    g.drawString("\u6301\u6709: " + heldCount, 120, 90, 17);
                                    g.drawString("\u4ef7\u683c: " + totalPrice, 120, 130, 17);
                                    g.drawString("\u5356\u51fa\u6570\u91cf: < " + quantity + " >", 120, 170, 17);
                                    break;
                                case 5:
                                    DrawUtil.drawPanel(g, 63, 133, 115, 30);
                                    g.setColor(6039318);
                                    g.drawString("\u4ea4\u6613\u6210\u529f", 120, 140, 17);
                            }
                        } else {
                            g.setColor(6039318);
                            g.drawString("\u80cc\u5305\u5185\u65e0\u7269\u54c1", 120, 278, 17);
                        }
                    }
                    if (this.shopKind == 1 || this.shopKind == 2) {
                        g.setColor(6039318);
                        // When nothing is owned only the notice is drawn, so shopCursor never
                        // indexes an empty equipIds.
                        if (this.ownedCount > 0) {
                            for (int i = 0; i < this.ownedCount; i++) {
                                g.drawString(this.equipNames[this.equipIds[i]], 20, 40 + i * 25, 0);
                                g.drawString(new StringBuffer().append(this.equipStats[this.equipIds[i]][4]).toString(), 176, 40 + i * 25, 0);
                            }
                            // equipStats column 0 selects the caption here: 0 gets the first
                            // caption and any other value the second.
                            if (equipStats[equipIds[shopCursor]][0] == 0) {
                                g.drawString("\u653b\u51fb+" + equipStats[equipIds[shopCursor]][3] + " \u8981\u6c42 " + equipStats[equipIds[shopCursor]][2] + "\u7ea7", 120, 278, 17);
                            } else {
                                g.drawString("\u9632\u5fa1+" + equipStats[equipIds[shopCursor]][3] + " \u8981\u6c42 " + equipStats[equipIds[shopCursor]][2] + "\u7ea7", 120, 278, 17);
                            }
                            DrawUtil.drawOutlinedText(g, 15843176, this.equipNames[this.equipIds[shopCursor]], 20, 40 + shopCursor * 25, 0);
                            DrawUtil.drawOutlinedText(g, 15843176, new StringBuffer().append(this.equipStats[this.equipIds[shopCursor]][4]).toString(), 176, 40 + shopCursor * 25, 0);
                            switch (this.deathTimer2) {
                                case 2:
                                    DrawUtil.drawPanel(g, 63, 83, 115, 130);
                                    g.setColor(6039318);
                                    g.drawString("\u6301\u6709: " + this.heldCount, 120, 90, 17);
                                    g.drawString("\u4ef7\u683c: " + this.totalPrice, 120, 130, 17);
                                    g.drawString("\u5356\u51fa\u6570\u91cf: < " + this.quantity + " >", 120, 170, 17);
                                    break;
                                case 5:
                                    DrawUtil.drawPanel(g, 63, 133, 115, 30);
                                    g.setColor(6039318);
                                    g.drawString("\u4ea4\u6613\u6210\u529f", 120, 140, 17);
                            }
                        } else {
                            g.setColor(6039318);
                            g.drawString("\u80cc\u5305\u5185\u65e0\u88c5\u5907", 120, 278, 17);
                        }
                    }
                }
                g.setColor(6039318);
                // Gold is shown in every shop view, and buying or selling updates it at once.
                g.drawString("\u91D1: " + BattleScreen.gold, 120, 302, 17);
                DrawUtil.drawOutlinedText(g, 15843176, "确定", 4, 317, 36);
                DrawUtil.drawOutlinedText(g, 15843176, "返回", 236, 317, 40);
            break;
            case 9:
                // The state 9 list: five entries, the current level or setting of the selected one
                // at y 240, and the sub-state's panel on top.
                DrawUtil.drawPanel(g, 3, 3, 234, 313);
                DrawUtil.drawOutlinedText(g, 15843176, "\u5f00\u542f\u6e38\u620f\u79d8\u7c4d", 120, 20, 17);
                String[] arr3 = {
                    "\u591a\u500d\u7ecf\u9a8c", "\u591a\u500d\u91d1\u94b1", "\u5151\u6362\u91d1\u94b1", "\u968f\u8eab\u5546\u5e97", "\u9047\u654c\u5f00\u5173"
                };
                String[] arr4 = {
                    "\u70b9\u51fb<\u786e\u5b9a>\u77ed\u4fe1\u70b9\u64ad\u770b\u6e38\u620f\u79d8\u6280\uff0c\u6218\u6597\u5373\u53ef\u83b7\u5f97\u53cc\u500d\u7ecf\u9a8c\uff0c\u66f4\u53ef\u591a\u6b21\u8d2d\u4e70\uff01",
                    "\u70b9\u51fb<\u786e\u5b9a>\u77ed\u4fe1\u70b9\u64ad\u770b\u6e38\u620f\u79d8\u6280\uff0c\u6218\u6597\u5373\u53ef\u83b7\u5f97\u53cc\u500d\u91d1\u94b1\uff0c\u66f4\u53ef\u591a\u6b21\u8d2d\u4e70\uff01",
                    "\u70b9\u51fb<\u786e\u5b9a>\u77ed\u4fe1\u70b9\u64ad\u770b\u6e38\u620f\u79d8\u6280\uff0c\u5373\u53ef\u76f4\u63a5\u5f97\u523028888\u91d1\uff0c\u6f47\u6d12\u8d2d\u7269\u53bb\u4e5f\uff01",
                    "\u70b9\u51fb<\u786e\u5b9a>\u77ed\u4fe1\u70b9\u64ad\u770b\u6e38\u620f\u79d8\u6280\uff0c\u4e00\u6b21\u8d2d\u4e70\u5373\u53ef\u6c38\u4e45\u81ea\u7531\u8bbe\u7f6e\u662f\u5426\u9047\u654c\uff01"
                };
                g.setColor(6039318);
                for (int i = 0; i < 5; i++) {
                    g.drawString(arr3[i], 120, 100 + i * 20, 17);
                }
                // attackPower indexes arr3, so it must stay 0 to 4, the range updateMenu keeps.
                DrawUtil.drawOutlinedText(g, 15843176, arr3[this.attackPower],
                                          120, 100 + this.attackPower * 20, 17);
                g.setColor(6039318);
                if (this.attackPower == 0) {
                    // The count shown is buffer[3] plus one, so level 0 shows as 1.
                    g.drawString(new StringBuffer().append("\u5f53\u524d\u7ecf\u9a8c\uff1a").
                                 append(this.buffer[3] + 1).
                                 append("\u500d").toString(), 120, 240, 17);
                } else {
                    if (this.attackPower == 1) {
                        g.drawString(new StringBuffer().append("\u5f53\u524d\u91d1\u94b1\uff1a").append(this.buffer[5] + 1).append("\u500d").toString(), 120, 240, 17);
                    } else {
                        if (this.attackPower == 4) {
                            g.drawString(new StringBuffer().append("\u662f\u5426\u9047\u654c\uff1a").append(this.encounterEnabled ? "\u662f" : "\u5426").toString(), 120, 240, 17);
                        }
                    }
                }
                // Panels 1 to 3 and 9 describe the entry before the prompt, 4 is the shop, and 6
                // and 8 show the prompt's result. Panel 9 uses arr4[3] because arr4 holds no text
                // for the shop entry.
                switch (this.deathTimer2) {
                    case 1:
                        DrawUtil.drawPanel(g, 33, 53, 175, 215);
                        DrawUtil.drawOutlinedText(g, 15843176, arr3[0], 120, 60, 17);
                        g.setColor(6039318);
                        DrawUtil.drawWrappedText(g, arr4[0], 40, 0, 170, 95);
                        break;
                    case 2:
                        DrawUtil.drawPanel(g, 33, 53, 175, 215);
                        DrawUtil.drawOutlinedText(g, 15843176, arr3[1], 120, 60, 17);
                        g.setColor(6039318);
                        DrawUtil.drawWrappedText(g, arr4[1], 40, 0, 170, 95);
                        break;
                    case 3:
                        DrawUtil.drawPanel(g, 33, 53, 175, 215);
                        DrawUtil.drawOutlinedText(g, 15843176, arr3[2], 120, 60, 17);
                        g.setColor(6039318);
                        DrawUtil.drawWrappedText(g, arr4[2], 40, 0, 170, 95);
                        break;
                    case 4:
                        // secret shop: prices are doubled
                        DrawUtil.drawPanel(g, 3, 3, 234, 313);
                        DrawUtil.drawPanel(g, 3, 3, 234, 25);
                        DrawUtil.drawPanel(g, 3, 273, 234, 25);
                        g.setColor(6039318);
                        g.drawString("名称", 30, 10, 17);
                        g.drawString("价格", 204, 10, 17);
                        g.drawString("金: " + BattleScreen.gold, 120, 302, 17);
                        // All eight item ids are listed at twice their itemStats price, so 240
                        // shows as 480.
                        for (int i = 0; i < 8; i++) {
                            g.drawString(itemNames[i], 20, 40 + i * 25, 0);
                            g.drawString(new StringBuffer().append(itemStats[i][4] << 1).toString(), 176, 40 + i * 25, 0);
                        }
                        // Here shopCursor indexes itemStats directly, 0..7, not through categoryItems as
                        // the state-8 shop does.
                        if (itemStats[shopCursor][1] == 0) {
                            g.drawString("生命+ " + itemStats[shopCursor][2], 120, 278, 17);
                        } else if (itemStats[shopCursor][1] == 1) {
                            g.drawString("怒气+ " + itemStats[shopCursor][2], 120, 278, 17);
                        } else {
                            g.drawString("单体恢复死亡状态", 120, 278, 17);
                        }
                        DrawUtil.drawOutlinedText(g, 15843176, itemNames[shopCursor], 20, 40 + shopCursor * 25, 0);
                        DrawUtil.drawOutlinedText(g, 15843176, new StringBuffer().append(itemStats[shopCursor][4] << 1).toString(), 176, 40 + shopCursor * 25, 0);
                        // This panel keeps its own sub-state in portableShopState, because
                        // deathTimer2 stays at 4 to keep the panel open.
                        switch (this.portableShopState) {
                            case 2:
                                DrawUtil.drawPanel(g, 63, 83, 115, 130);
                                g.setColor(6039318);
                                g.drawString("持有: " + this.heldCount, 120, 90, 17);
                                g.drawString("价格: " + this.totalPrice, 120, 130, 17);
                                g.drawString("购买数量: < " + this.quantity + " >", 120, 170, 17);
                                break;
                            case 4:
                                DrawUtil.drawPanel(g, 63, 133, 115, 30);
                                g.setColor(6039318);
                                g.drawString("购买成功", 120, 140, 17);
                                break;
                            case 5:
                                DrawUtil.drawPanel(g, 63, 133, 115, 30);
                                g.setColor(6039318);
                                g.drawString("物品数量已最大", 120, 140, 17);
                                break;
                            case 6:
                                DrawUtil.drawPanel(g, 63, 133, 115, 30);
                                g.setColor(6039318);
                                g.drawString("金钱不够", 120, 140, 17);
                                break;
                            case 7:
                                DrawUtil.drawPanel(g, 63, 133, 115, 30);
                                g.setColor(6039318);
                                g.drawString("只能携带8种物品", 120, 140, 17);
                        }
                        break;
                    case 6:
                        DrawUtil.drawPanel(g, 63, 133, 115, 30);
                        g.setColor(6039318);
                        g.drawString("发送失败", 120, 140, 17);
                        break;
                    case 8:
                        DrawUtil.drawPanel(g, 63, 133, 115, 30);
                        g.setColor(6039318);
                        g.drawString("发送成功", 120, 140, 17);
                        break;
                    case 9:
                        DrawUtil.drawPanel(g, 33, 53, 175, 215);
                        DrawUtil.drawOutlinedText(g, 15843176, arr3[4], 120, 60, 17);
                        g.setColor(6039318);
                        DrawUtil.drawWrappedText(g, arr4[3], 40, 0, 170, 95);
                }
                DrawUtil.drawOutlinedText(g, 15843176, "确定", 4, 317, 36);
                DrawUtil.drawOutlinedText(g, 15843176, "返回", 236, 317, 40);
            break;
        }
    }

	
	/**
	 * Logic of the state 9 list, one frame per call. deathTimer2 holds the sub-state, and the shop
	 * in sub-state 4 keeps its own portableShopState. Every input flag is cleared at the end,
	 * whether used or not.
	 */
	private void updateMenu() {
		// Walking stops while the list is open.
		downHeld = false;
		rightHeld = false;
		upHeld = false;
		leftHeld = false;
		switch (deathTimer2) {
		case 0: // 默认选项系统选项界面
			if (LookupTables.softRightPressed) { // 如果抽键 退出
				state = 4;
				pendingAction = 1;
				LookupTables.softRightPressed = false;
			}
			if (LookupTables.upPressed) {
				attackPower--;
				if (attackPower < 0) {
					attackPower = 4;
				}
				LookupTables.upPressed = false;
			}
			if (LookupTables.downPressed) {
				attackPower++;
				if (attackPower > 4) {
					attackPower = 0;
				}
				LookupTables.downPressed = false;
			}
			// Fire opens the panel for the entry under the cursor. Entry 4 toggles encounters
			// directly once buffer[9] is nonzero.
			if (LookupTables.firePressed) {
				switch (attackPower) {
				case 0:
					deathTimer2 = 1;
					break;
				case 1:
					deathTimer2 = 2;
					break;
				case 2:
					deathTimer2 = 3;
					break;
				case 3: // 商店
					deathTimer2 = 4;
					break;
				case 4:
					if (buffer[9] == 0) {
						deathTimer2 = 9;
					} else {
						encounterEnabled = !encounterEnabled;
					}
					break;
				}
				LookupTables.firePressed = false;
			}
			break;

		case 1:
		case 2:
		case 3:
		case 9:
			// Fire on an info panel moves to the prompt (5), and the soft right key closes the
			// panel.
			if (LookupTables.firePressed) {
				deathTimer2 = 5;
				LookupTables.firePressed = false;
			}
			if (LookupTables.softRightPressed) {
				deathTimer2 = 0;
				LookupTables.softRightPressed = false;
			}
			// softLeftPressed has no use in these states and is dropped along with the others.
			LookupTables.firePressed = false;
			LookupTables.softLeftPressed = false;
			LookupTables.softRightPressed = false;
			break;

		case 4:// 商店模块
			switch (portableShopState) {
			case 0: // 选择
				heldCount = 0;
				quantity = 1;
				bagSlot = -1;
				// The cursor wraps over all eight item ids, since this shop sells every item.
				if (LookupTables.upPressed) {
					shopCursor--;
					if (shopCursor < 0) {
						shopCursor = 7;
					}
					LookupTables.upPressed = false;
				}
				if (LookupTables.downPressed) {
					shopCursor++;
					if (shopCursor > 7) {
						shopCursor = 0;
					}
					LookupTables.downPressed = false;
				}
				if (LookupTables.softRightPressed) { // 如果抽键 退出
					deathTimer2 = 0;
					LookupTables.softRightPressed = false;
				}
				if (LookupTables.firePressed) {
					portableShopState = 1;
					LookupTables.firePressed = false;
				}
				break;

			case 1: // 初始化界面
				// The last bag slot holding this id wins, and -1 means the item is not in the bag
				// yet.
				for (int p = 0; p < bagItemCount; p++) {// 检索id
					if (shopCursor == bagItemIds[p]) {
						bagSlot = p;// 物品槽位
					}
				}
				if (bagSlot != -1) {
					heldCount = bagItemCounts[bagSlot];// 已有数量
				} else {
					heldCount = 0;// 未检索到 数量为0
				}
				quantity = 1;
				unitPrice = itemStats[shopCursor][4] << 1;// 基础 X2倍率
				totalPrice = unitPrice;
				if (heldCount == 99) {// 如果满了 跳界面
					portableShopState = 5;
				} else {
					portableShopState = 2;
				}
				break;
			case 2: // 确认界面
				if (LookupTables.softRightPressed) { // 如果抽键 退出
					portableShopState = 0;
					LookupTables.softRightPressed = false;
				}
				if (LookupTables.leftPressed) {// 减少数量
					quantity--;
					if (quantity <= 0) {
						quantity = 1;
					}
					LookupTables.leftPressed = false;
				}
				if (LookupTables.rightPressed) {// 增加数量
					quantity++;
					// Buying is capped so the stack never exceeds 99. With 95 owned, quantity
					// stops at 4, so the byte cast of heldCount + quantity stays in range.
					if (quantity >= 99 - heldCount) {
						quantity = (byte) (99 - heldCount);
					}
					LookupTables.rightPressed = false;
				}
				if (LookupTables.firePressed) {
					portableShopState = 3;
					LookupTables.firePressed = false;
				}
				// The total follows the quantity every frame, so three of item 0 at 480 each cost
				// 1440.
				totalPrice = unitPrice * quantity;
				break;
			case 3: // 购买环节
				// Gold is checked against the whole total. An existing stack grows, and otherwise
				// a new stack is appended if fewer than eight kinds are held.
				if (BattleScreen.gold < totalPrice) { // 金币不足
					portableShopState = 6;
				} else {
					if (bagSlot != -1) { // 有物品
						BattleScreen.gold -= totalPrice;
						bagItemCounts[bagSlot] = (byte) (heldCount + quantity);
						portableShopState = 4;
					} else {
						if (bagItemCount < 8) { // 背包空位
							bagItemCount++;
							bagItemIds[bagItemCount - 1] = shopCursor;
							bagItemCounts[bagItemCount - 1] = (byte) (heldCount + quantity);
							BattleScreen.gold -= totalPrice;
							portableShopState = 4;
						} else
							portableShopState = 7;
					}

				}
				break;
			case 4:
			case 5:
			case 6:
			case 7:
				// Each result message stays ten frames (progress 0 to 9) before the list returns.
				if (progress <= 8) {
					progress++;
				} else {
					progress = 0;
					portableShopState = 0;
				}
				break;
			}// 商店模块结束
			break;
		case 5:
			// The prompt text depends on the entry. Entry 3 is the shop and never reaches this
			// sub-state.
			String message = "";
			switch (attackPower) {
			case 0:
				message = "战斗双倍经验，更可多次获赠，累积计算!";
				break;

			case 1:
				message = "战斗双倍金钱，更可多次获赠，累积计算!";
				break;

			case 2:
				message = "大量金钱，更可多次获赠，累积计算!";
				break;

			case 4:
				message = "一次获赠即可永久自由设置是否遇敌";
				break;
			}
			if (showPrompt(message, battlesPerReward)) {
				// A confirmed prompt credits at least one confirmation.
				int amount = stepCount > 0 ? stepCount : 1;
				switch (attackPower) {
				case 0:
					buffer[2] += amount;
					break;

				case 1:
					buffer[4] += amount;
					break;

				case 2:
					buffer[6] += amount;
					break;

				case 4:
					points += amount;
					break;
				default:break;
				}
				// Success is set first, then each entry checks whether its count reached
				// battlesPerReward. With 2 and amount 1, the first confirmation leaves the count
				// at 1 and returns to the prompt (5), and the second raises the level and shows
				// success (8).
				deathTimer2 = 8;
				if (battle == null) {
					battle = new RecordStorage();
				}
				if (attackPower == 0) {
					if (buffer[2] >= battlesPerReward) {
						buffer[3]++;
						buffer[2] = 0;
						deathTimer2 = 8;
					} else {
						deathTimer2 = 5;
					}
				}
				if (attackPower == 1) {
					if (buffer[4] >= battlesPerReward) {
						buffer[5]++;
						buffer[4] = 0;
						deathTimer2 = 8;
					} else {
						deathTimer2 = 5;
					}
				}
				if (attackPower == 2) {
					if (buffer[6] >= battlesPerReward) {
						buffer[7]++;
						buffer[6] = 0;
						deathTimer2 = 8;
					} else {
						deathTimer2 = 5;
					}
				}
				if (attackPower == 4) {
					if (points >= battlesPerReward) {
						points = 0;
						buffer[9]++;
						deathTimer2 = 8;
					} else {
						deathTimer2 = 5;
					}
				}
				// The new counters are stored through saveSms before the message shows.
				if (battle != null) {
					battle.saveSms();
				}
			} else {
				// A refused prompt shows the failure message for ten frames.
				deathTimer2 = 6;
			}
			break;
		case 6:
			if (progress <= 8) {
				progress++;
			} else {
				progress = 0;
				deathTimer2 = 0;
			}
			break;

		case 8:
			if (progress <= 8) {
				progress++;
			} else {
				// The 28888 gold for entry 2 is added after the success message has shown, and
				// gold is then capped at 999999.
				if (attackPower == 2) {
					BattleScreen.gold += 28888;
				}
				if (BattleScreen.gold >= 1000000) {
					BattleScreen.gold = 999999;
				}
				progress = 0;
				deathTimer2 = 0;
			}
			break;

		case 7:
		default:
			break;
		}
		// All flags are cleared on the way out, so a press does not carry into the next frame or
		// state.
		LookupTables.firePressed = false;
		LookupTables.downPressed = false;
		LookupTables.upPressed = false;
		LookupTables.leftPressed = false;
		LookupTables.rightPressed = false;
		LookupTables.softRightPressed = false;
		LookupTables.softLeftPressed = false;
	}


	/**
	 * Logic of the state 8 shop. tradeChoice picks buying or selling and shopKind the list, and
	 * deathTimer2 steps through choose, look up, quantity, pay and message. The soft right key on
	 * a list returns to walking.
	 */
	private void updateShop() {// 道具
		if (tradeChoice == 0) {// 购买
			// Kinds 0 and 3 use bagItemIds, bagItemCounts and itemStats. Kinds 1 and 2 use equipIds,
			// equipCounts and equipStats.
			if (shopKind == 0 || shopKind == 3) {
				switch (deathTimer2) {
				case 0: // 选择

					// Sub-state 0 resets the trade, so each choice starts from one unit and no
					// known stack.
					heldCount = 0;
					quantity = 1;
					bagSlot = -1;

					if (LookupTables.firePressed) {
						deathTimer2 = 1;
						LookupTables.firePressed = false;
					}

					if (LookupTables.downPressed) {
						shopCursor++;
						// The buy cursor wraps over the current category's item list, so
						// categoryItems[shopKind] must not be empty.
						if (shopCursor > categoryItems[shopKind].length - 1) {
							shopCursor = 0;
						}
						LookupTables.downPressed = false;
					}

					if (LookupTables.upPressed) {
						shopCursor--;
						if (shopCursor < 0) {
							shopCursor = (byte) (categoryItems[shopKind].length - 1);
						}
						LookupTables.upPressed = false;
					}
					
					if (LookupTables.softRightPressed) { // 如果抽键 退出
						state = 4;
						pendingAction = 1;
						LookupTables.softRightPressed = false;
					}
					break;

				case 1: // 初始化

					// The cursor's item id is searched in the live bag, so an item already held
					// extends its stack rather than starting a new one.
					for (int p = 0; p < bagItemCount; p++) {// 检索id
						if (categoryItems[shopKind][shopCursor] == bagItemIds[p]) {
							bagSlot = p;// 物品槽位
						}
					}
					if (bagSlot != -1) {
						heldCount = bagItemCounts[bagSlot];// 已有数量
					} else {
						heldCount = 0;// 未检索到 数量为0
					}
					quantity = 1;

					unitPrice = itemStats[categoryItems[shopKind][shopCursor]][4];// 基础
					totalPrice = unitPrice;

					// A full stack of 99 goes straight to the full message, with no quantity
					// dialog.
					if (heldCount == 99) {// 如果满了 跳界面
						deathTimer2 = 5;
					} else {
						deathTimer2 = 2;
					}
					break;

				case 2: // 显示界面
					if (LookupTables.softRightPressed) { // 如果抽键 退出
						deathTimer2 = 0;
						LookupTables.softRightPressed = false;
					}
					if (LookupTables.leftPressed) {// 减少数量
						quantity--;
						if (quantity <= 0) {
							quantity = 1;
						}
						LookupTables.leftPressed = false;
					}
					if (LookupTables.rightPressed) {// 增加数量
						quantity++;
						if (quantity >= 99 - heldCount) {
							quantity = (byte) (99 - heldCount);
						}
						LookupTables.rightPressed = false;
					}
					if (LookupTables.firePressed) {
						deathTimer2 = 3;
						LookupTables.firePressed = false;
					}
					// The total is recomputed every frame, so it matches the quantity shown.
					totalPrice = unitPrice * quantity;
					break;

				case 3: // 购买环节
					// On success gold and the stack are updated at once. Eight kinds is the limit
					// for new stacks.
					if (BattleScreen.gold < totalPrice) { // 金币不足
						deathTimer2 = 6;
					} else {
						if (bagSlot != -1) { // 有物品
							BattleScreen.gold -= totalPrice;
							bagItemCounts[bagSlot] = (byte) (heldCount + quantity);
							deathTimer2 = 4;
						} else {
							if (bagItemCount < 8) { // 背包空位
								bagItemCount++;
								bagItemIds[bagItemCount - 1] = categoryItems[shopKind][shopCursor];
								bagItemCounts[bagItemCount - 1] = (byte) (heldCount + quantity);
								BattleScreen.gold -= totalPrice;
								deathTimer2 = 4;
							} else
								deathTimer2 = 7;
						}

					}
					break;
				case 4:
				case 5:
				case 6:
				case 7:
					if (progress <= 8) {
						progress++;
					} else {
						progress = 0;
						deathTimer2 = 0;
					}
					break;
				}
			}
			// Equipment works like items, but over equipIds, equipCounts and ownedCount, with the
			// fifteen-entry list scrolled.
			if (shopKind == 1 || shopKind == 2) {
				switch (deathTimer2) {
				case 0: // 选择

					heldCount = 0;
					quantity = 1;
					bagSlot = -1;
					if (LookupTables.softRightPressed) { // 如果抽键 退出
						state = 4;
						pendingAction = 1;
						LookupTables.softRightPressed = false;
					}
					if (LookupTables.firePressed) {
						deathTimer2 = 1;
						LookupTables.firePressed = false;
					}

					if (LookupTables.downPressed) {
						shopCursor++;
						// With 15 entries and nine rows visible, moving down past row 8 scrolls by
						// one row, and wrapping back to the top clears the scroll.
						visibleRow++;
						if (shopCursor > categoryItems[shopKind].length - 1) {
							visibleRow = 0;
							shopCursor = 0;
							scrollOffset = 0;
						}

						// visibleRow is the visible row from 0 to 8. scrollOffset scrolls in steps
						// of 25 when the cursor moves past row 8 or above row 0.
						if (visibleRow > 8) {
							scrollOffset += 25;
							visibleRow = 8;
						}
						LookupTables.downPressed = false;
					}

					if (LookupTables.upPressed) {
						shopCursor--;
						visibleRow -= 1;

						if (shopCursor < 0) {
							visibleRow = 8;
							shopCursor = (byte) (categoryItems[shopKind].length - 1);
							// Wrapping from the top to the last entry scrolls to 150, six rows
							// down, so the last of the 15 entries sits on row 8.
							scrollOffset = 150;
						}

						if (visibleRow < 0 && scrollOffset != 0) {
							scrollOffset -= 25;
							visibleRow = 0;
						}
						LookupTables.upPressed = false;
					}

					break;

				case 1:

					// The last matching entry wins, and its count is held in equipCounts.
					for (int p = 0; p < ownedCount; p++) {// 检索id
						if (categoryItems[shopKind][shopCursor] == equipIds[p]) {
							bagSlot = p;// 物品槽位
						}
					}
					if (bagSlot != -1) {
						heldCount = equipCounts[bagSlot];// 已有数量
					} else {
						heldCount = 0;// 未检索到 数量为0
					}
					quantity = 1;

					unitPrice = equipStats[categoryItems[shopKind][shopCursor]][4];// 基础
					totalPrice = unitPrice;

					if (heldCount == 99) {// 如果满了 跳界面
						deathTimer2 = 5;
					} else {
						deathTimer2 = 2;
					}
					break;

				case 2: // 显示界面
					if (LookupTables.softRightPressed) { // 如果抽键 退出
						deathTimer2 = 0;
						LookupTables.softRightPressed = false;
					}
					if (LookupTables.leftPressed) {// 减少数量
						quantity--;
						if (quantity <= 0) {
							quantity = 1;
						}
						LookupTables.leftPressed = false;
					}
					if (LookupTables.rightPressed) {// 增加数量
						quantity++;
						if (quantity >= 99 - heldCount) {
							quantity = (byte) (99 - heldCount);
						}
						LookupTables.rightPressed = false;
					}
					if (LookupTables.firePressed) {
						deathTimer2 = 3;
						LookupTables.firePressed = false;
					}
					totalPrice = unitPrice * quantity;
					break;

				case 3: // 购买环节
					if (BattleScreen.gold < totalPrice) { // 金币不足
						deathTimer2 = 6;
					} else {
						if (bagSlot != -1) { // 有物品
							BattleScreen.gold -= totalPrice;
							equipCounts[bagSlot] = (byte) (heldCount + quantity);
							deathTimer2 = 4;
						} else {
							if (ownedCount < 8) { // 背包空位
								ownedCount++;
								equipIds[ownedCount - 1] = categoryItems[shopKind][shopCursor];
								equipCounts[ownedCount - 1] = (byte) (heldCount + quantity);
								BattleScreen.gold -= totalPrice;
								deathTimer2 = 4;
							} else
								deathTimer2 = 7;
						}

					}
					break;
				case 4:
				case 5:
				case 6:
				case 7:
					if (progress <= 8) {
						progress++;
					} else {
						progress = 0;
						deathTimer2 = 0;
					}
					break;
				}
			}
		}
		// Selling lists only held stacks, and the cursor stops at both ends instead of wrapping.
		if (tradeChoice == 1) { // 出售
			if (shopKind == 0 || shopKind == 3) {
				if (bagItemCount > 0) { // 有物品
					switch (deathTimer2) {
					case 0: // 选择

						heldCount = 0;
						quantity = 1;

						if (LookupTables.firePressed) {
							deathTimer2 = 1;
							LookupTables.firePressed = false;
						}
						if (LookupTables.downPressed) {
							shopCursor++;
							if (shopCursor > bagItemCount - 1) {
								shopCursor = (byte) (bagItemCount - 1);
							}
							LookupTables.downPressed = false;
						}

						if (LookupTables.upPressed) {
							shopCursor--;
							if (shopCursor < 0) {
								shopCursor = 0;
							}
							LookupTables.upPressed = false;
						}
						
						if (LookupTables.softRightPressed) { // 如果抽键 退出
							state = 4;
							pendingAction = 1;
							LookupTables.softRightPressed = false;
						}
						break;

					case 1: // 初始化
						heldCount = bagItemCounts[shopCursor];
						quantity = 1;
						// Items sell for a quarter of column 4, rounded down, so 240 sells for 60.
						unitPrice = itemStats[bagItemIds[shopCursor]][4]>> 2;// 基础
						totalPrice = unitPrice;

						deathTimer2 = 2;
						break;

					case 2: // 显示界面
						if (LookupTables.softRightPressed) { // 如果抽键 退出
							deathTimer2 = 0;
							LookupTables.softRightPressed = false;
						}
						if (LookupTables.leftPressed) {// 减少数量
							quantity--;
							if (quantity <= 0) {
								quantity = 1;
							}
							LookupTables.leftPressed = false;
						}
						if (LookupTables.rightPressed) {// 增加数量
							quantity++;
							// At most the held amount can be sold.
							if (quantity > heldCount) {
								quantity = heldCount;
							}
							LookupTables.rightPressed = false;
						}
						if (LookupTables.firePressed) {
							deathTimer2 = 3;
							LookupTables.firePressed = false;
						}
						totalPrice = unitPrice * quantity;
						break;

					case 3:
						// Gold is capped at 999999 after a sale.
						BattleScreen.gold += totalPrice;
						if (BattleScreen.gold >= 1000000) {
							BattleScreen.gold = 999999;
						}
						heldCount -= quantity;
						// The stack shrinks in place. A stack emptied to 0 is compacted after the
						// message, through sub-state 5 and then 4.
						bagItemCounts[shopCursor] = heldCount;
						deathTimer2 = 5;
						break;
					case 4:// 排序
						// Each zero-count entry is swapped with the next one, so it keeps moving
						// on until it reaches the last live slot, and the others keep their order.
						// Counts 3,0,5,2 become 3,5,2,0, and the count then drops to three. Ids
						// move with their counts.
						for (int p = 0; p < bagItemCount; p++) {
							if (bagItemCounts[p] == 0) {
								int nextIndex = p + 1;
								if (nextIndex >= bagItemCount - 1) {
									nextIndex = bagItemCount - 1;
								}
								int currentIndex = p;
								if (bagItemCounts[currentIndex] <= bagItemCounts[p]) {
									byte tempCount = bagItemCounts[currentIndex];
									bagItemCounts[currentIndex] = bagItemCounts[nextIndex];
									bagItemCounts[nextIndex] = tempCount;
									byte tempId = bagItemIds[currentIndex];
									bagItemIds[currentIndex] = bagItemIds[nextIndex];
									bagItemIds[nextIndex] = tempId;
								}
							}
						}
						bagItemCount--;// 物品数量
						// The cursor moves to the new last entry, or to 0 if the bag is now empty.
						shopCursor = (byte) (bagItemCount - 1);
						if (shopCursor < 0) {
							shopCursor = 0;
						}
						deathTimer2 = 0;
						break;
					case 5:
						if (progress <= 8) {
							progress++;
						} else {
							progress = 0;
							// After the message, an emptied stack is compacted. Otherwise the list
							// shows again.
							if (heldCount == 0) {
								deathTimer2 = 4;
							} else {
								deathTimer2 = 0;
							}
						}
						break;
					}
				} else {
					if (LookupTables.softRightPressed) { // 如果抽键 退出
						state = 4;
						pendingAction = 1;
						LookupTables.softRightPressed = false;
					}
				}
			}
			if (shopKind == 1 || shopKind == 2) {
				if (ownedCount > 0) { // 有物品
					switch (deathTimer2) {
					case 0: // 选择
						heldCount = 0;
						quantity = 1;

						if (LookupTables.firePressed) {
							deathTimer2 = 1;
							LookupTables.firePressed = false;
						}
						if (LookupTables.downPressed) {
							shopCursor++;
							if (shopCursor > ownedCount - 1) {
								shopCursor = (byte) (ownedCount - 1);
							}
							LookupTables.downPressed = false;
						}

						if (LookupTables.upPressed) {
							shopCursor--;
							if (shopCursor < 0) {
								shopCursor = 0;
							}
							LookupTables.upPressed = false;
						}
						
						if (LookupTables.softRightPressed) { // 如果抽键 退出
							state = 4;
							pendingAction = 1;
							LookupTables.softRightPressed = false;
						}
						break;

					case 1:
						heldCount = equipCounts[shopCursor];// 已有数量

						quantity = 1;

						unitPrice = equipStats[equipIds[shopCursor]][4]>> 2;// 基础
						totalPrice = unitPrice;

						deathTimer2 = 2;
						break;

					case 2:

						if (LookupTables.softRightPressed) { // 如果抽键 退出
							deathTimer2 = 0;
							LookupTables.softRightPressed = false;
						}
						if (LookupTables.leftPressed) {// 减少数量
							quantity--;
							if (quantity <= 0) {
								quantity = 1;
							}
							LookupTables.leftPressed = false;
						}
						if (LookupTables.rightPressed) {// 增加数量
							quantity++;
							if (quantity > heldCount) {
								quantity = heldCount;
							}
							LookupTables.rightPressed = false;
						}
						if (LookupTables.firePressed) {
							deathTimer2 = 3;
							LookupTables.firePressed = false;
						}
						totalPrice = unitPrice * quantity;
						break;

					case 3:
						BattleScreen.gold += totalPrice;
						if (BattleScreen.gold >= 1000000) {
							BattleScreen.gold = 999999;
						}
						heldCount -= quantity;
						equipCounts[shopCursor] = heldCount;
						deathTimer2 = 5;
						break;

					case 4:// 排序
						for (int p = 0; p < ownedCount; p++) {
							if (equipCounts[p] == 0) {
								int nextIndex = p + 1;
								if (nextIndex >= ownedCount - 1) {
									nextIndex = ownedCount - 1;
								}
								int currentIndex = p;
								if (equipCounts[currentIndex] <= equipCounts[p]) {
									byte tempCount = equipCounts[currentIndex];
									equipCounts[currentIndex] = equipCounts[nextIndex];
									equipCounts[nextIndex] = tempCount;
									byte tempId = equipIds[currentIndex];
									equipIds[currentIndex] = equipIds[nextIndex];
									equipIds[nextIndex] = tempId;
								}
							}
						}

						ownedCount--;// 物品数量
						shopCursor = (byte) (ownedCount - 1);
						if (shopCursor < 0) {
							shopCursor = 0;
						}
						deathTimer2 = 0;
						break;

					case 5:
						if (progress <= 8) {
							progress++;
						} else {
							progress = 0;
							if (heldCount == 0) {
								deathTimer2 = 4;
							} else {
								deathTimer2 = 0;
							}
						}
						break;
					}
				} else {
					if (LookupTables.softRightPressed) { // 如果抽键 退出
						state = 4;
						pendingAction = 1;
						LookupTables.softRightPressed = false;
					}
				}
			}
		}
		LookupTables.firePressed = false;
		LookupTables.downPressed = false;
		LookupTables.upPressed = false;
		LookupTables.leftPressed = false;
		LookupTables.rightPressed = false;
		LookupTables.softRightPressed = false;
		LookupTables.softLeftPressed = false;
	}

    
    private void paintMenu(Graphics g) {
        DrawUtil.drawPanel(g, 3, 3, 234, 313);
        DrawUtil.drawPanel(g, 12, 8, 216, 20);
        for (int i = 0; i < gameMenuLabels[0].length; i++) {
            g.setColor(6039318);
            g.drawString(gameMenuLabels[0][i], 16 + i * 44, 10, 0);
        }
        // menuTab picks which tab label is redrawn on top in the highlight color, at the same
        // 44-pixel step as the plain labels. It also picks which page the switch below draws.
        DrawUtil.drawOutlinedText(g, 15843176, gameMenuLabels[0][menuTab], 16 + menuTab * 44, 10, 0);
        switch (menuTab) {
            case 0:
                // statusPageState 0 lists the whole party. Value 1 shows the detail page for hero
                // selectedHero. Any other value draws only the tab bar.
                switch (statusPageState) {
                    case 0:
                        DrawUtil.drawPanel(g, 12, 280, 216, 16);
                        for (int hero = 0; hero < LookupTables.partySize; hero++) {
                            DrawUtil.drawPanel(g, 12, 40 + hero * 80, 216, 70);
                            g.setColor(6039318);
                            g.drawString(BattleScreen.heroNames[hero], 20, 45 + hero * 80, 0);
                            for (int row = 0; row < gameMenuLabels[3].length; row++) {
                                g.drawString(gameMenuLabels[3][row], 90, 45 + row * 20 + hero * 80, 0);
                            }
                            g.drawString(new StringBuffer().append(BattleScreen.heroStats[hero][0]).toString(), 170, 45 + hero * 80, 17);
                            g.drawString(new StringBuffer(String.valueOf(BattleScreen.heroStats[hero][1])).append(" / ").append(BattleScreen.heroStats[hero][2]).toString(), 170, 65 + hero * 80, 17);
                            g.drawString(new StringBuffer(String.valueOf(BattleScreen.heroStats[hero][5])).append(" / ").append(BattleScreen.heroStats[hero][6]).toString(), 170, 85 + hero * 80, 17);
                        }
                        g.drawString(new StringBuffer("经验 ").append(BattleScreen.heroStats[selectedHero][11]).append(" / ").append(BattleScreen.heroStats[selectedHero][12]).toString(), 120, 282, 17);
                        g.drawString(new StringBuffer("金: ").append(BattleScreen.gold).toString(), 120, 302, 17);
                        g.setColor(65280);
                        // The green frame sits 3 pixels outside the selected hero's panel. With
                        // selectedHero 1 the panel spans y 120 to 190 and the frame spans y 117 to
                        // 192.
                        g.drawRect(9, 37 + selectedHero * 80, 221, 75);
                        break;
                    case 1:
                        DrawUtil.drawPanel(g, 12, 40, 216, 70);
                        g.setColor(6039318);
                        for (int row = 0; row < gameMenuLabels[3].length; row++) {
                            g.drawString(gameMenuLabels[3][row], 90, 45 + row * 20, 0);
                        }
                        for (int row = 0; row < gameMenuLabels[4].length; row++) {
                            g.drawString(gameMenuLabels[4][row], 20, 110 + 20 + row * 25, 0);
                        }
                        g.drawString(BattleScreen.heroNames[selectedHero], 20, 45, 0);
                        g.drawString(new StringBuffer().append(BattleScreen.heroStats[selectedHero][7]).toString(), 160, 110 + 20, 17);
                        g.drawString(new StringBuffer().append(BattleScreen.heroStats[selectedHero][8]).toString(), 160, 135 + 20, 17);
                        g.drawString(new StringBuffer(" + ").append(BattleScreen.heroStats[selectedHero][9]).toString(), 200, 110 + 20, 17);
                        g.drawString(new StringBuffer(" + ").append(BattleScreen.heroStats[selectedHero][10]).toString(), 200, 135 + 20, 17);
                        g.drawString(new StringBuffer().append(BattleScreen.heroStats[selectedHero][0]).toString(), 170, 45, 17);
                        g.drawString(new StringBuffer(String.valueOf(BattleScreen.heroStats[selectedHero][1])).append(" / ").append(BattleScreen.heroStats[selectedHero][2]).toString(), 170, 65, 17);
                        g.drawString(new StringBuffer(String.valueOf(BattleScreen.heroStats[selectedHero][5])).append(" / ").append(BattleScreen.heroStats[selectedHero][6]).toString(), 170, 85, 17);
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                DrawUtil.drawPanel(g, 23, 43, 195, 200);
                DrawUtil.drawPanel(g, 23, 253, 195, 40);
                if (bagItemCount > 0) {
                    g.setColor(6039318);
                    for (int slot = 0; slot < bagItemCount; slot++) {
                        if (bagItemCounts[slot] > 0) {
                            g.drawString(itemNames[bagItemIds[slot]], 30, 50 + slot * 25, 0);
                            g.drawString(new StringBuffer(String.valueOf(bagItemCounts[slot])).toString(), 196, 50 + slot * 25, 0);
                        }
                    }
                    if (bagItemCounts[itemSelected] > 0) {
                        if (itemStats[bagItemIds[itemSelected]][1] == 0) {
                            g.drawString(new StringBuffer("生命+ ").append(itemStats[bagItemIds[itemSelected]][2]).toString(), 120, 95 + 169, 17);
                        } else if (itemStats[bagItemIds[itemSelected]][1] == 1) {
                            g.drawString(new StringBuffer("怒气+ ").append(itemStats[bagItemIds[itemSelected]][2]).toString(), 120, 95 + 169, 17);
                        } else {
                            g.drawString("单体恢复死亡状态", 120, 95 + 169, 17);
                        }
                        DrawUtil.drawOutlinedText(g, 15843176, itemNames[bagItemIds[itemSelected]], 30, 50 + itemSelected * 25, 0);
                        DrawUtil.drawOutlinedText(g, 15843176, new StringBuffer(String.valueOf(bagItemCounts[itemSelected])).toString(), 196, 50 + itemSelected * 25, 0);
                    }
                    // itemPageState 1 shows the hero picker for using an item. Values 4 to 7 and 9
                    // each show a one-line result popup over the list.
                    switch (itemPageState) {
                        case 1:
                            for (int hero = 0; hero < LookupTables.partySize; hero++) {
                                DrawUtil.drawPanel(g, 83, 53 + hero * 35, 75, 25);
                                g.setColor(6039318);
                                g.drawString(BattleScreen.heroNames[hero], 120, 55 + hero * 35, 17);
                            }
                            DrawUtil.drawPanel(g, 33, 163, 174, 70);
                            g.setColor(6039318);
                            g.drawString("生命", 60, 174, 0);
                            g.drawString("怒气", 60, 43 + 165, 0);
                            g.drawRect(110, 188, 60, 5);
                            g.drawRect(110, 43 + 175, 60, 5);
                            g.drawString(new StringBuffer(String.valueOf(BattleScreen.heroStats[selectedHero][1])).append(" / ").append(BattleScreen.heroStats[selectedHero][2]).toString(), 140, 170, 17);
                            g.drawString(new StringBuffer(String.valueOf(BattleScreen.heroStats[selectedHero][5])).append(" / ").append(BattleScreen.heroStats[selectedHero][6]).toString(), 140, 200, 17);
                            g.drawRect(110, 43 + 145, 60, 5);
                            g.drawRect(110, 43 + 175, 60, 5);
                            g.setColor(16711680);
                            g.fillRect(111, 44 + 145, (60 * BattleScreen.heroStats[selectedHero][1]) / BattleScreen.heroStats[selectedHero][2], 4);
                            g.setColor(255, 166, 38);
                            g.fillRect(111, 44 + 175, (60 * BattleScreen.heroStats[selectedHero][5]) / BattleScreen.heroStats[selectedHero][6], 4);
                            g.setColor(65280);
                            // Picker rows are 35 pixels apart, so the frame follows selectedHero in
                            // steps of 35.
                            g.drawRect(80, 50 + selectedHero * 35, 80, 30);
                            break;
                        case 4:
                            DrawUtil.drawPanel(g, 53, 103, 135, 30);
                            g.setColor(6039318);
                            g.drawString("我还没死呢", 120, 110, 17);
                            break;
                        case 5:
                            DrawUtil.drawPanel(g, 53, 103, 135, 30);
                            g.setColor(6039318);
                            g.drawString("请使用复活药品", 120, 110, 17);
                            break;
                        case 6:
                            DrawUtil.drawPanel(g, 53, 103, 135, 30);
                            g.setColor(6039318);
                            g.drawString("血值已最大", 120, 110, 17);
                            break;
                        case 7:
                            DrawUtil.drawPanel(g, 53, 103, 135, 30);
                            g.setColor(6039318);
                            g.drawString("怒气已最大", 120, 110, 17);
                            break;
                        case 9:
                            DrawUtil.drawPanel(g, 53, 103, 135, 30);
                            g.setColor(6039318);
                            g.drawString(new StringBuffer(itemStats[bagItemIds[itemSelected]][1] == 1 ? "怒气+" : "生命+").append(itemStats[bagItemIds[itemSelected]][2]).toString(), 120, 110, 17);
                            break;
                        default:
                            break;
                    }
                    break;
                } else {
                    g.setColor(6039318);
                    g.drawString("背包内无物品", 120, 265, 17);
                    break;
                }
            case 2:
                DrawUtil.drawPanel(g, 23, 43, 195, 200);
                DrawUtil.drawPanel(g, 23, 253, 195, 40);
                g.setColor(6039318);
                if (ownedCount > 0) {
                    for (int slot = 0; slot < ownedCount; slot++) {
                        if (equipCounts[slot] > 0) {
                            g.drawString(equipNames[equipIds[slot]], 30, 50 + slot * 25, 0);
                            g.drawString(new StringBuffer(String.valueOf(equipCounts[slot])).toString(), 196, 50 + slot * 25, 0);
                        }
                    }
                    // equipCursor is the selected equipment row. Column 0 chooses an attack or
                    // defense label, column 3 is the bonus, and column 2 is the level required.
                    // Unlike the item page, this line is drawn even when the selected count is
                    // zero.
                    if (equipStats[equipIds[equipCursor]][0] == 0) {
                        g.drawString(new StringBuffer("攻击 +").append(equipStats[equipIds[equipCursor]][3]).append(" 要求 ").append(equipStats[equipIds[equipCursor]][2]).append("级").toString(), 120, 95 + 169, 17);
                    } else {
                        g.drawString(new StringBuffer("防御 +").append(equipStats[equipIds[equipCursor]][3]).append(" 要求 ").append(equipStats[equipIds[equipCursor]][2]).append("级").toString(), 120, 95 + 169, 17);
                    }
                    if (equipCounts[equipCursor] > 0) {
                        DrawUtil.drawOutlinedText(g, 15843176, equipNames[equipIds[equipCursor]], 30, 50 + equipCursor * 25, 0);
                        DrawUtil.drawOutlinedText(g, 15843176, new StringBuffer(String.valueOf(equipCounts[equipCursor])).toString(), 196, 50 + equipCursor * 25, 0);
                    }
                    switch (equipMode) {
                        case 1:
                            for (int hero = 0; hero < LookupTables.partySize; hero++) {
                                DrawUtil.drawPanel(g, 43, 63 + hero * 60, 155, 50);
                                g.setColor(6039318);
                                g.drawString(BattleScreen.heroNames[hero], 120, 65 + hero * 60, 17);
                                for (int slot = 0; slot < gameMenuLabels[6].length; slot++) {
                                    g.drawString(gameMenuLabels[6][slot], 74, 81 + (slot << 4) + hero * 60, 17);
                                    if (equipSlots[hero][slot] == -1) {
                                        g.drawString("(空)", 130, 81 + (slot << 4) + hero * 60, 17);
                                    } else {
                                        g.drawString(equipNames[equipSlots[hero][slot]], 130, 81 + (slot << 4) + hero * 60, 17);
                                    }
                                }
                            }
                            g.setColor(65280);
                            g.drawRect(40, 60 + selectedHero * 60, 160, 55);
                            break;
                        case 3:
                            DrawUtil.drawPanel(g, 53, 103, 135, 30);
                            g.setColor(6039318);
                            g.drawString("这不是我的装备", 120, 110, 17);
                            break;
                        case 6:
                            DrawUtil.drawPanel(g, 53, 103, 135, 30);
                            g.setColor(6039318);
                            if (equipStats[equipIds[equipCursor]][0] == 0) {
                                g.drawString(new StringBuffer("装备").append(equipNames[equipSlots[selectedHero][0]]).append("成功").toString(), 120, 110, 17);
                                break;
                            } else {
                                g.drawString(new StringBuffer("装备").append(equipNames[equipSlots[selectedHero][1]]).append("成功").toString(), 120, 110, 17);
                                break;
                            }
                        case 7:
                            DrawUtil.drawPanel(g, 53, 103, 135, 30);
                            g.setColor(6039318);
                            g.drawString("背包已满 无法装备", 120, 110, 17);
                            break;
                        case 8:
                            DrawUtil.drawPanel(g, 53, 103, 135, 30);
                            g.setColor(6039318);
                            g.drawString("等级不够 无法装备", 120, 110, 17);
                            break;
                        default:
                            break;
                    }
                    break;
                } else {
                    g.setColor(6039318);
                    g.drawString("背包内无装备", 120, 265, 17);
                    break;
                }
            case 3:
                DrawUtil.drawPanel(g, 33, 53, 175, 235);
                // questIndex indexes questTitles and questDescriptions in parallel, so both arrays need
                // the same length.
                DrawUtil.drawOutlinedText(g, 15843176, questTitles[questIndex], 120, 60, 17);
                g.setColor(6039318);
                DrawUtil.drawWrappedText(g, questDescriptions[questIndex], 40, 0, 170, 95);
                break;
            case 4:
                DrawUtil.drawPanel(g, 63, 73, 115, 155);
                for (int row = 0; row < gameMenuLabels[5].length; row++) {
                    g.setColor(6039318);
                    g.drawString(gameMenuLabels[5][row], 120, 80 + row * 25, 17);
                }
                // systemCursor is the highlighted row of the system menu, on the same 25-pixel step
                // as the plain labels.
                DrawUtil.drawOutlinedText(g, 15843176, gameMenuLabels[5][systemCursor], 120, 80 + systemCursor * 25, 17);
                switch (systemPageState) {
                    case 1:
                        DrawUtil.drawPanel(g, 53, 103, 135, 50);
                        g.setColor(6039318);
                        g.drawString("存储中..", 120, 110, 17);
                        DrawUtil.drawProgressBar(g, progress, 80, 135, 80, 7);
                        break;
                    case 2:
                        DrawUtil.drawPanel(g, 53, 103, 135, 50);
                        g.setColor(6039318);
                        g.drawString("存储完毕..", 120, 110, 17);
                        DrawUtil.drawProgressBar(g, 80, 80, 135, 80, 7);
                        break;
                    case 7:
                        DrawUtil.drawPanel(g, 53, 103, 135, 50);
                        g.setColor(6039318);
                        g.drawString("存储失败..", 120, 110, 17);
                        break;
                    case 3:
                        DrawUtil.drawPanel(g, 53, 103, 135, 50);
                        g.setColor(6039318);
                        g.drawString("是要读取吗?", 120, 120, 17);
                        break;
                    case 4:
                        DrawUtil.drawPanel(g, 33, 53, 175, 215);
                        String title = "操作方式";
                        String body = "菜单界面,左软键,导航中心键/5键确定,右软键返回/退出;游戏模式,左软键进入游戏菜单,右软键进入短信菜单.";
                        DrawUtil.drawOutlinedText(g, 15843176, title, 120, 60, 17);
                        g.setColor(6039318);
                        DrawUtil.drawWrappedText(g, body, 40, 0, 170, 95);
                        break;
                    case 5:
                        DrawUtil.drawPanel(g, 33, 53, 175, 215);
                        String title2 = "声音设置";
                        DrawUtil.drawOutlinedText(g, 15843176, title2, 120, 60, 17);
                        g.setColor(6039318);
                        g.drawString("音乐开关", 40, 90, 0);
                        // LookupTables.musicOn holds the music on/off flag shown here.
                        if (LookupTables.musicOn) {
                            g.drawString("开", 160, 90, 0);
                        } else {
                            g.drawString("关", 160, 90, 0);
                        }
                        g.drawString("音量大小", 40, 120, 0);
                        String[] volLabels = {"小", "中", "大"};
                        // volumeLevel must be 1 to 3. Level 1 maps to the first label, and anything
                        // outside that range throws ArrayIndexOutOfBoundsException.
                        g.drawString(volLabels[volumeLevel - 1], 160, 120, 0);
                        DrawUtil.drawWrappedText(g, "中心键/5键控制声音的开关,左/右键或2/4键控制音量大小;声音开的时候可以设置音量大小", 40, 0, 170, 160);
                        break;
                    case 6:
                        DrawUtil.drawPanel(g, 53, 103, 135, 50);
                        g.setColor(6039318);
                        g.drawString("要退出游戏吗?", 120, 120, 17);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        DrawUtil.drawOutlinedText(g, 15843176, "确定", 4, 317, 36);
        DrawUtil.drawOutlinedText(g, 15843176, "返回", 236, 317, 40);
    }


    /**
     * Runs the pause menu once per frame. menuTab selects the page (0 to 4) and each page has
     * its own sub-state field. Input flags are one-shot: each handled flag is cleared, and all of
     * them are cleared at the end.
     */
    private void handleInput()
    {
        switch(menuTab)
        {
        case 0: // '\0'
            switch(statusPageState)
            {
            case 0: // '\0'
                if(LookupTables.firePressed)
                {
                    statusPageState = 1;
                    LookupTables.firePressed = false;
                }
                if(LookupTables.downPressed)
                {
                    selectedHero++;
                    // selectedHero is a hero index kept within 0 to partySize-1.
                    if(selectedHero >= LookupTables.partySize - 1)
                        selectedHero = (byte)(LookupTables.partySize - 1);
                    LookupTables.downPressed = false;
                }
                if(LookupTables.upPressed)
                {
                    selectedHero--;
                    if(selectedHero <= 0)
                        selectedHero = 0;
                    LookupTables.upPressed = false;
                }
                if(LookupTables.leftPressed)
                {
                    menuTab = 4;
                    systemCursor = 0;
                    LookupTables.leftPressed = false;
                }
                if(LookupTables.rightPressed)
                {
                    menuTab = 1;
                    itemPageState = 0;
                    itemSelected = 0;
                    LookupTables.rightPressed = false;
                }
                if(LookupTables.softRightPressed)
                {
                    // On every page softRightPressed leaves the menu the same way, setting state 4 with
                    // pendingAction 1.
                    state = 4;
                    pendingAction = 1;
                    LookupTables.softRightPressed = false;
                }
                break;

            case 1: // '\001'
                if(LookupTables.softRightPressed)
                {
                    statusPageState = 0;
                    LookupTables.softRightPressed = false;
                }
                break;
            }
            break;

        case 1: // '\001'
            switch(itemPageState)
            {
            case 0: // '\0'
                if(LookupTables.firePressed)
                {
                    if(bagItemCount > 0)
                        itemPageState = 1;
                    else
                        itemPageState = 0;
                    LookupTables.firePressed = false;
                }
                if(LookupTables.downPressed)
                {
                    itemSelected++;
                    if(itemSelected > bagItemCount - 1)
                        itemSelected = 0;
                    LookupTables.downPressed = false;
                }
                if(LookupTables.upPressed)
                {
                    itemSelected--;
                    if(itemSelected < 0)
                        itemSelected = (byte)(bagItemCount - 1);
                    LookupTables.upPressed = false;
                }
                if(LookupTables.leftPressed)
                {
                    menuTab = 0;
                    statusPageState = 0;
                    selectedHero = 0;
                    LookupTables.leftPressed = false;
                }
                if(LookupTables.rightPressed)
                {
                    menuTab = 2;
                    equipMode = 0;
                    equipCursor = 0;
                    LookupTables.rightPressed = false;
                }
                if(LookupTables.softRightPressed)
                {
                    state = 4;
                    pendingAction = 1;
                    LookupTables.softRightPressed = false;
                }
                break;

            case 1: // '\001'
                if(LookupTables.firePressed)
                {
                    itemPageState = 2;
                    LookupTables.firePressed = false;
                }
                if(LookupTables.softRightPressed)
                {
                    itemPageState = 0;
                    LookupTables.softRightPressed = false;
                }
                if(LookupTables.upPressed)
                {
                    selectedHero--;
                    if(selectedHero <= 0)
                        selectedHero = 0;
                    LookupTables.upPressed = false;
                }
                if(LookupTables.downPressed)
                {
                    selectedHero++;
                    if(selectedHero >= LookupTables.partySize - 1)
                        selectedHero = (byte)(LookupTables.partySize - 1);
                    LookupTables.downPressed = false;
                }
                break;

            case 2: // '\002'
                if(itemStats[bagItemIds[itemSelected]][1] == 2)
                    if(BattleScreen.heroDead[selectedHero] == 1)
                    {
                        bagItemCounts[itemSelected]--;
                        BattleScreen.heroDead[selectedHero] = 0;
                        BattleScreen.heroStats[selectedHero][1] += itemStats[bagItemIds[itemSelected]][2];
                        itemPageState = 9;
                    } else
                    {
                        itemPageState = 4;
                    }
                else
                if(BattleScreen.heroDead[selectedHero] == 1)
                {
                    itemPageState = 5;
                } else
                {
                    if(itemStats[bagItemIds[itemSelected]][1] == 0)
                        if(BattleScreen.heroStats[selectedHero][1] < BattleScreen.heroStats[selectedHero][2])
                        {
                            bagItemCounts[itemSelected]--;
                            BattleScreen.heroStats[selectedHero][1] += itemStats[bagItemIds[itemSelected]][2];
                            itemPageState = 9;
                        } else
                        {
                            itemPageState = 6;
                        }
                    if(itemStats[bagItemIds[itemSelected]][1] == 1)
                        if(BattleScreen.heroStats[selectedHero][5] < BattleScreen.heroStats[selectedHero][6])
                        {
                            bagItemCounts[itemSelected]--;
                            BattleScreen.heroStats[selectedHero][5] += itemStats[bagItemIds[itemSelected]][2];
                            itemPageState = 9;
                        } else
                        {
                            itemPageState = 7;
                        }
                }
                if(BattleScreen.heroStats[selectedHero][5] > BattleScreen.heroStats[selectedHero][6])
                    BattleScreen.heroStats[selectedHero][5] = BattleScreen.heroStats[selectedHero][6];
                if(BattleScreen.heroStats[selectedHero][1] > BattleScreen.heroStats[selectedHero][2])
                    BattleScreen.heroStats[selectedHero][1] = BattleScreen.heroStats[selectedHero][2];
                break;

            case 3: // '\003'
                // move used-up entries towards the end of the bag
                for(int i = 0; i < bagItemCount; i++)
                {
                    if(bagItemCounts[i] != 0)
                        continue;
                    int startIndex = i;
                    int endIndex;
                    if((endIndex = i + 1) >= bagItemCount - 1)
                        endIndex = bagItemCount - 1;
                    if(bagItemCounts[startIndex] > bagItemCounts[i])
                        continue;
                    int temp = bagItemCounts[startIndex];
                    bagItemCounts[startIndex] = bagItemCounts[endIndex];
                    bagItemCounts[endIndex] = (byte)temp;
                    short tempId = bagItemIds[startIndex];
                    bagItemIds[startIndex] = bagItemIds[endIndex];
                    bagItemIds[endIndex] = (byte)tempId;
                }

                if(--bagItemCount > 0)
                    itemSelected = (byte)(bagItemCount - 1);
                itemPageState = 0;
                break;

            case 4: // '\004'
            case 5: // '\005'
            case 6: // '\006'
            case 7: // '\007'
                if(progress <= 8)
                    progress++;
                else
                {
                    progress = 0;
                    itemPageState = 1;
                }
                break;

            case 8: // '\b'
                if(bagItemCounts[itemSelected] <= 0)
                {
                    bagItemCounts[itemSelected] = 0;
                    itemPageState = 3;
                    break;
                } else
                {
                    itemPageState = 1;
                    break;
                }

            case 9: // '\t'
                if(progress <= 8)
                    progress++;
                else
                {
                    progress = 0;
                    itemPageState = 8;
                }
                break;
            }
            break;

        case 2: // '\002'
            switch(equipMode)
            {
            case 0: // '\0'
                progress = 0;
                if(LookupTables.firePressed)
                {
                    // Equipment selection only opens when ownedCount is above zero. replacedEquipIndex is
                    // reset to -1, meaning "not found", before the searches below.
                    if(ownedCount > 0)
                    {
                        equipMode = 1;
                        replacedEquipIndex = -1;
                    } else
                    {
                        equipMode = 0;
                    }
                    LookupTables.firePressed = false;
                }
                if(LookupTables.downPressed)
                {
                    equipCursor++;
                    if(equipCursor > ownedCount - 1)
                        equipCursor = 0;
                    LookupTables.downPressed = false;
                }
                if(LookupTables.upPressed)
                {
                    equipCursor--;
                    if(equipCursor < 0)
                        equipCursor = (byte)(ownedCount - 1);
                    LookupTables.upPressed = false;
                }
                if(LookupTables.leftPressed)
                {
                    menuTab = 1;
                    itemPageState = 0;
                    itemSelected = 0;
                    LookupTables.leftPressed = false;
                }
                if(LookupTables.rightPressed)
                {
                    menuTab = 3;
                    equipMode = 0;
                    equipCursor = 0;
                    LookupTables.rightPressed = false;
                }
                if(LookupTables.softRightPressed)
                {
                    state = 4;
                    pendingAction = 1;
                    LookupTables.softRightPressed = false;
                }
                break;

            case 1: // '\001'
                if(LookupTables.firePressed)
                {
                    equipMode = 2;
                    LookupTables.firePressed = false;
                }
                if(LookupTables.softRightPressed)
                {
                    equipMode = 0;
                    LookupTables.softRightPressed = false;
                }
                if(LookupTables.upPressed)
                {
                    selectedHero--;
                    if(selectedHero <= 0)
                        selectedHero = 0;
                    LookupTables.upPressed = false;
                }
                if(LookupTables.downPressed)
                {
                    selectedHero++;
                    if(selectedHero >= LookupTables.partySize - 1)
                        selectedHero = (byte)(LookupTables.partySize - 1);
                    LookupTables.downPressed = false;
                }
                break;

            case 2: // '\002'
                // Three checks in order. equipStats[id][1] must name this hero (else mode 3),
                // heroStats[0] must reach equipStats[id][2] (else mode 8), and equipStats[id][0]
                // picks slot 0 or 1.
                if(equipStats[equipIds[equipCursor]][1] == selectedHero)
                {
                    if(BattleScreen.heroStats[selectedHero][0] >= equipStats[equipIds[equipCursor]][2])
                    {
                        if(equipStats[equipIds[equipCursor]][0] == 0)
                            replacedEquipIds[selectedHero] = equipSlots[selectedHero][0];
                        else
                            replacedEquipIds[selectedHero] = equipSlots[selectedHero][1];
                        if(replacedEquipIds[selectedHero] != -1)
                        {
                            for(int i = 0; i < ownedCount; i++)
                                if(replacedEquipIds[selectedHero] == equipIds[i])
                                    replacedEquipIndex = (byte)i;

                            if(replacedEquipIndex != -1 || ownedCount < 8 || equipCounts[equipCursor] <= 1)
                                equipMode = 4;
                            else
                                equipMode = 7;
                        } else
                        {
                            equipMode = 4;
                        }
                    } else
                    {
                        equipMode = 8;
                    }
                } else
                {
                    equipMode = 3;
                }
                break;

            case 3: // '\003'
                if(progress <= 8)
                    progress++;
                else
                {
                    progress = 0;
                    equipMode = 1;
                }
                break;

            case 4: // '\004'
                if(equipStats[equipIds[equipCursor]][0] == 0)
                {
                    equipSlots[selectedHero][0] = equipIds[equipCursor];
                    BattleScreen.heroStats[selectedHero][9] = equipStats[equipIds[equipCursor]][3];
                } else
                {
                    equipSlots[selectedHero][1] = equipIds[equipCursor];
                    BattleScreen.heroStats[selectedHero][10] = equipStats[equipIds[equipCursor]][3];
                }
                equipCounts[equipCursor]--;
                if(equipCounts[equipCursor] <= 0)
                    equipCounts[equipCursor] = 0;
                equipMode = 5;
                break;

            case 5: // '\005'
                if(equipCounts[equipCursor] <= 0)
                {
                    // move used-up entries towards the end of the list
                    for(int i = 0; i < ownedCount; i++)
                    {
                        if(equipCounts[i] != 0)
                            continue;
                        int startIndex = i;
                        int endIndex;
                        if((endIndex = i + 1) >= ownedCount - 1)
                            endIndex = ownedCount - 1;
                        if(equipCounts[startIndex] > equipCounts[i])
                            continue;
                        int temp = equipCounts[startIndex];
                        equipCounts[startIndex] = equipCounts[endIndex];
                        equipCounts[endIndex] = (byte)temp;
                        short tempId = equipIds[startIndex];
                        equipIds[startIndex] = equipIds[endIndex];
                        equipIds[endIndex] = (byte)tempId;
                    }

                    ownedCount--;
                    if(replacedEquipIds[selectedHero] != -1)
                    {
                        for(int i = 0; i < ownedCount; i++)
                            if(replacedEquipIds[selectedHero] == equipIds[i])
                                replacedEquipIndex = (byte)i;

                        if(replacedEquipIndex != -1)
                            equipCounts[replacedEquipIndex]++;
                        else
                        {
                            ownedCount++;
                            equipIds[ownedCount - 1] = replacedEquipIds[selectedHero];
                            equipCounts[ownedCount - 1]++;
                        }
                    }
                    equipMode = 6;
                } else
                {
                    for(int i = 0; i < ownedCount; i++)
                        if(replacedEquipIds[selectedHero] == equipIds[i])
                            replacedEquipIndex = (byte)i;

                    if(replacedEquipIds[selectedHero] != -1)
                    {
                        if(replacedEquipIndex != -1)
                        {
                            equipCounts[replacedEquipIndex]++;
                        } else
                        {
                            if(++ownedCount >= 8)
                                ownedCount = 8;
                            equipIds[ownedCount - 1] = replacedEquipIds[selectedHero];
                            equipCounts[ownedCount - 1]++;
                        }
                    }
                    equipMode = 6;
                }
                break;

            case 6: // '\006'
            case 7: // '\007'
            case 8: // '\b'
                if(progress <= 8)
                    progress++;
                else
                {
                    progress = 0;
                    if(ownedCount > 0)
                        equipCursor = (byte)(ownedCount - 1);
                    equipMode = 0;
                }
                break;
            }
            break;

        case 3: // '\003'
            if(LookupTables.leftPressed)
            {
                menuTab = 2;
                equipMode = 0;
                equipCursor = 0;
                LookupTables.leftPressed = false;
            }
            if(LookupTables.rightPressed)
            {
                menuTab = 4;
                systemCursor = 0;
                LookupTables.rightPressed = false;
            }
            if(LookupTables.softRightPressed)
            {
                state = 4;
                pendingAction = 1;
                LookupTables.softRightPressed = false;
            }
            break;

        case 4: // '\004'
            switch(systemPageState)
            {
            case 0: // '\0'
                if(LookupTables.firePressed)
                {
                    // systemCursor is the cursor over six options. 0 closes the menu, 1 saves, 2
                    // asks to restart, 3 shows a page, 4 opens settings and 5 asks to exit.
                    switch(systemCursor)
                    {
                    case 0: // '\0'
                        state = 4;
                        pendingAction = 1;
                        break;

                    case 1: // '\001'
                        progress = 0;
                        systemPageState = 1;
                        break;

                    case 2: // '\002'
                        systemPageState = 3;
                        break;

                    case 3: // '\003'
                        systemPageState = 4;
                        break;

                    case 4: // '\004'
                        systemPageState = 5;
                        break;

                    case 5: // '\005'
                        systemPageState = 6;
                        break;
                    }
                    LookupTables.firePressed = false;
                }
                if(LookupTables.downPressed)
                {
                    systemCursor++;
                    if(systemCursor >= 5)
                        systemCursor = 5;
                    LookupTables.downPressed = false;
                }
                if(LookupTables.upPressed)
                {
                    systemCursor--;
                    if(systemCursor <= 0)
                        systemCursor = 0;
                    LookupTables.upPressed = false;
                }
                if(LookupTables.leftPressed)
                {
                    menuTab = 3;
                    itemPageState = 0;
                    itemSelected = 0;
                    LookupTables.leftPressed = false;
                }
                if(LookupTables.rightPressed)
                {
                    menuTab = 0;
                    LookupTables.rightPressed = false;
                }
                if(LookupTables.softRightPressed)
                {
                    state = 4;
                    pendingAction = 1;
                    LookupTables.softRightPressed = false;
                }
                break;

            case 1: // '\001'
                // The save runs over several frames in steps of 8: position copied at 16, storage
                // created at 24, record written at 40, done at 80. That is ten frames from 0. A
                // failed write goes to the failure message (7) instead.
                progress += 8;
                if(progress == 16)
                {
                    // The save writes savedPlayerX/savedPlayerY, so the current position must be copied
                    // here before the write at 40.
                    savedPlayerX = playerX;
                    savedPlayerY = playerY;
                }
                if(battle == null && progress == 24)
                    battle = new RecordStorage();
                if(battle != null && progress == 40)
                {
                    RecordStorage recordStorage = battle;
                    try
                    {
                        // serialize the game state into the "SAVE" record
                        ByteArrayOutputStream bytearray = new ByteArrayOutputStream();
                        DataOutputStream dataout = new DataOutputStream(bytearray);
                        dataout.writeByte(currentMap);
                        dataout.writeByte(previousMap);
                        dataout.writeByte(storyStep);
                        dataout.writeByte(questIndex);
                        dataout.writeByte(actionId);
                        dataout.writeByte(LookupTables.partySize);
                        dataout.writeShort(savedPlayerX);
                        dataout.writeShort(savedPlayerY);
                        dataout.writeByte(bagItemCount);
                        dataout.writeByte(bagItemIds.length);
                        for(int i = 0; i < bagItemIds.length; i++)
                        {
                            dataout.writeByte(bagItemIds[i]);
                            dataout.writeByte(bagItemCounts[i]);
                        }

                        dataout.writeByte(ownedCount);
                        dataout.writeByte(equipIds.length);
                        for(int i = 0; i < equipIds.length; i++)
                        {
                            dataout.writeByte(equipIds[i]);
                            dataout.writeByte(equipCounts[i]);
                        }

                        dataout.writeByte(replacedEquipIds.length);
                        for(int i = 0; i < replacedEquipIds.length; i++)
                            dataout.writeShort(replacedEquipIds[i]);

                        dataout.writeByte(equipSlots.length);
                        for(int i = 0; i < equipSlots.length; i++)
                        {
                            dataout.writeByte(equipSlots[i].length);
                            for(int j = 0; j < equipSlots[i].length; j++)
                                dataout.writeShort(equipSlots[i][j]);

                        }

                        dataout.writeByte(BattleScreen.heroStats.length);
                        for(int i = 0; i < BattleScreen.heroStats.length; i++)
                        {
                            dataout.writeByte(BattleScreen.heroDead[i]);
                            dataout.writeByte(BattleScreen.heroStats[i].length);
                            for(int j = 0; j < BattleScreen.heroStats[i].length; j++)
                                dataout.writeInt(BattleScreen.heroStats[i][j]);

                        }

                        dataout.writeInt(BattleScreen.gold);
                        if(!RecordStorage.writeRecord((bytearray.toByteArray()), "SAVE"))
                        {
                            progress = 0;
                            systemPageState = 7;
                        }
                        dataout.close();
                        bytearray.close();
                    }
                    catch(Throwable exception)
                    {
                        System.out.println("" + exception.getMessage());
                        progress = 0;
                        systemPageState = 7;
                    }
                }
                if(progress >= 80)
                {
                    progress = 0;
                    battle = null;
                    systemPageState = 2;
                }
                break;

            case 2: // '\002'
            case 7: // '\007'
                if(progress <= 8)
                    progress++;
                else
                {
                    progress = 0;
                    systemPageState = 0;
                }
                break;

            case 3: // '\003'
                if(LookupTables.firePressed)
                {
                    progress = 0;
                    // Confirmed restart resets this screen and clears gameLoaded before changing state.
                    reset();
                    LookupTables.gameLoaded = false;
                    state = 1;
                    LookupTables.firePressed = false;
                }
                if(LookupTables.softRightPressed)
                {
                    systemPageState = 0;
                    LookupTables.softRightPressed = false;
                }
                break;

            case 4: // '\004'
                if(LookupTables.softRightPressed)
                {
                    systemPageState = 0;
                    LookupTables.softRightPressed = false;
                }
                break;

            case 5: // '\005'
                if(LookupTables.softRightPressed)
                {
                    systemPageState = 0;
                    LookupTables.softRightPressed = false;
                }
                if(LookupTables.firePressed)
                {
                    // firePressed toggles musicOn and shows option 1 or 0 to match.
                    if(LookupTables.musicOn)
                    {
                        LookupTables.musicOn = false;
                        musicPlayer.setMode(1);
                    } else
                    {
                        LookupTables.musicOn = true;
                        musicPlayer.setMode(0);
                    }
                    LookupTables.firePressed = false;
                }
                if(LookupTables.musicOn)
                {
                    if(LookupTables.rightPressed)
                    {
                        // volumeLevel cycles through 1 to 3, wrapping at both ends, and is shown only
                        // while musicOn is set.
                        if(++volumeLevel > 3)
                            volumeLevel = 1;
                        LookupTables.rightPressed = false;
                    }
                    if(LookupTables.leftPressed)
                    {
                        if(--volumeLevel <= 0)
                            volumeLevel = 3;
                        LookupTables.rightPressed = false;
                    }
                    musicPlayer.play(volumeLevel);
                }
                break;

            case 6: // '\006'
                if(LookupTables.firePressed)
                {
                    musicPlayer.setMode(3);
                    aMIDlet.canvas.setState((byte)3);
                    LookupTables.firePressed = false;
                }
                if(LookupTables.softRightPressed)
                {
                    systemPageState = 0;
                    LookupTables.softRightPressed = false;
                }
                break;
            }
            break;
        }
        LookupTables.upPressed = false;
        LookupTables.downPressed = false;
        LookupTables.leftPressed = false;
        LookupTables.rightPressed = false;
        LookupTables.firePressed = false;
        LookupTables.softLeftPressed = false;
        LookupTables.softRightPressed = false;
    }


    /**
     * Centres the camera on the player and clamps it inside the map, then works out the visible
     * tile range. With 16-pixel tiles, 20 columns (320 px), a 176-pixel screen and playerX 300:
     * 300-88=212 is clamped to 320-176=144. That gives firstCol 9 and lastCol (144+176)/16+1=21,
     * clamped to 20.
     */
    private void updateViewport()
    {
        cameraX = (short)(playerX - (LookupTables.screenWidth >> 1));
        cameraY = (short)(playerY - (LookupTables.screenHeight >> 1));
        if(cameraX < 0)
            cameraX = 0;
        else
        if(cameraX > mapCols * tileWidth - LookupTables.screenWidth)
            cameraX = (short)(mapCols * tileWidth - LookupTables.screenWidth);
        if(cameraY < 0)
            cameraY = 0;
        else
        if(cameraY > mapRows * tileHeight - LookupTables.screenHeight)
            cameraY = (short)(mapRows * tileHeight - LookupTables.screenHeight);
        firstCol = (short)(cameraX / tileWidth);
        lastCol = (short)((cameraX + LookupTables.screenWidth) / tileWidth + 1);
        if(lastCol > mapCols)
            lastCol = mapCols;
        firstRow = (short)(cameraY / tileHeight);
        lastRow = (short)((cameraY + LookupTables.screenHeight) / tileHeight + 1);
        if(lastRow > mapRows)
            lastRow = mapRows;
    }


    /**
     * 加载关卡地图
     */
    private void loadLevel(byte map) {
        // Reads resource "m<map>.bin"; map 3 opens m3.bin.
        InputStream resourceStream = this.getClass().getResourceAsStream(new StringBuffer("m").append(map).append(".bin").toString());
        DataInputStream stream = new DataInputStream(resourceStream);
        try {
            this.tilesetPath = stream.readUTF();
            this.mapName = stream.readUTF();
            this.tilesetWidth = stream.readShort();
            // One byte after the tilesetWidth is read and thrown away; dropping this read would shift
            // every later field by one byte.
            stream.read();
            this.tileWidth = (byte) stream.read();
            this.tileHeight = (byte) stream.read();
            this.mapCols = (byte) stream.read();
            this.mapRows = (byte) stream.read();
            this.mapData = new short[this.mapRows][this.mapCols];
            this.collisionMap = new short[this.mapRows][this.mapCols];
            int col = 0;
            while (col < this.mapCols) {
                int row = 0;
                while (row < this.mapRows) {
                    this.collisionMap[row][col] = (short)stream.read();
                    this.mapData[row][col] = (short)stream.read();
                    ++row;
                }
                ++col;
            }
            stream.close();
            resourceStream.close();
            return;
        }
        catch (IOException ex) {
            return;
        }
    }


    /**
     * 加载对话数据
     */
    private void loadDialogs(int group) {
        InputStream resourceStream = this.getClass().getResourceAsStream(new StringBuffer("s").append(group).append(".bin").toString());
        DataInputStream stream = new DataInputStream(resourceStream);
        try {
            short groupCount = stream.readShort();
            this.dialogLines = new String[groupCount][];
            this.dialogTitles = new String[groupCount][];
            short groupIdx = 0;
            while (groupIdx < groupCount) {
                short lineCount = stream.readShort();
                this.dialogLines[groupIdx] = new String[lineCount];
                int lineIdx = 0;
                while (lineIdx < lineCount) {
                    String initial = "";
                    short charCount = stream.readShort();
                    char[] chars = new char[charCount];
                    StringBuffer buffer = new StringBuffer(initial);
                    int charIdx = 0;
                    while (charIdx < charCount) {
                        chars[charIdx] = stream.readChar();
                        buffer.append(chars[charIdx]);
                        ++charIdx;
                    }
                    this.dialogLines[groupIdx][lineIdx] = buffer.toString();
                    ++lineIdx;
                }
                ++groupIdx;
            }
            short titleGroupIdx = 0;
            while (titleGroupIdx < groupCount) {
                short lineCount = stream.readShort();
                this.dialogTitles[titleGroupIdx] = new String[lineCount];
                int lineIdx = 0;
                while (lineIdx < lineCount) {
                    String initial = "";
                    short charCount = stream.readShort();
                    char[] chars = new char[charCount];
                    StringBuffer buffer = new StringBuffer(initial);
                    int charIdx = 0;
                    while (charIdx < charCount) {
                        chars[charIdx] = stream.readChar();
                        buffer.append(chars[charIdx]);
                        ++charIdx;
                    }
                    this.dialogTitles[titleGroupIdx][lineIdx] = buffer.toString();
                    ++lineIdx;
                }
                ++titleGroupIdx;
            }
            stream.close();
            resourceStream.close();
            return;
        }
        catch (IOException ex) {
            return;
        }
    }


    /**
     * 加载精灵数据(碎片信息)
     */
    private void loadSprites(int group) {
        InputStream resourceStream = this.getClass().getResourceAsStream(new StringBuffer("sp").append(group).append(".data").toString());
        DataInputStream stream = new DataInputStream(resourceStream);
        try {
            short groupCount = stream.readShort();
            this.actionTable = new int[groupCount][];
            short groupIdx = 0;
            while (groupIdx < groupCount) {
                int entryCount = stream.readShort();
                this.actionTable[groupIdx] = new int[entryCount];
                int entryIdx = 0;
                while (entryIdx < this.actionTable[groupIdx].length) {
                    this.actionTable[groupIdx][entryIdx] = stream.readShort();
                    ++entryIdx;
                }
                ++groupIdx;
            }
            stream.close();
            resourceStream.close();
            return;
        }
        catch (IOException ex) {
            return;
        }
    }


    /**
     * 更新方向玩法
     */
    private void updateState() {
        // Each flag moves the player by walkStep pixels and cycles playerFrame through its own band
        // of four frames: this branch (decreasing playerX) uses 8..11, rightHeld 4..7, upHeld
        // 0..3, downHeld 12..15.
        if (this.leftHeld) {
            if (this.playerFrame >= 11) {
                this.playerFrame = 8;
            } else {
                ++this.playerFrame;
            }
            if (this.playerX > 0) {
                this.playerX -= this.walkStep;
            }
        }
        if (this.rightHeld) {
            if (this.playerFrame >= 7) {
                this.playerFrame = 4;
            } else {
                ++this.playerFrame;
            }
            // 16 px is kept back from the right edge: with 16-px tiles and 20 columns the limit is
            // 320 - 16 = 304. The check runs before the step, so the position can pass the limit
            // by up to walkStep - 1.
            if (this.playerX < this.tileWidth * this.mapCols - 16) {
                this.playerX += this.walkStep;
            }
        }
        if (this.upHeld) {
            if (this.playerFrame >= 3) {
                this.playerFrame = 0;
            } else {
                ++this.playerFrame;
            }
            if (this.playerY > 0) {
                this.playerY -= this.walkStep;
            }
        }
        if (this.downHeld) {
            if (this.playerFrame >= 15) {
                this.playerFrame = 12;
            } else {
                ++this.playerFrame;
            }
            if (this.playerY < this.tileHeight * this.mapRows - 32) {
                this.playerY += this.walkStep;
            }
        }
        // softLeftPressed resets one group of counters and sets state 5; softRightPressed, handled after it, resets
        // another group and sets state 9, so when both are raised state ends at 9.
        if (LookupTables.softLeftPressed) {
            this.itemPageState = 0;
            this.selectedHero = 0;
            this.menuTab = 0;
            this.statusPageState = 0;
            this.systemPageState = 0;
            this.systemCursor = 0;
            this.state = 5;
            LookupTables.softLeftPressed = false;
        }
        if (LookupTables.softRightPressed) {
            this.deathTimer2 = 0;
            this.attackPower = 0;
            this.shopCursor = 0;
            this.portableShopState = 0;
            this.bagSlot = -1;
            this.totalPrice = 0;
            this.unitPrice = 0;
            this.quantity = 1;
            this.state = 9;
            LookupTables.softRightPressed = false;
        }
        LookupTables.softLeftPressed = false;
        LookupTables.softRightPressed = false;
    }


    /**
     * 设置初始坐标
     */
    private void setStartPosition(byte fromMap, byte currentMap) {
        // The parameter shadows the static field, hence the class-qualified assignment. The outer
        // switch picks by currentMap, the inner by fromMap; any pair not listed leaves playerX, playerY
        // and playerFrame unchanged. Every playerFrame set here is the first frame of one of the
        // bands used by updateState (0, 4, 8 or 12).
        MenuScreen.currentMap = currentMap;
        switch (currentMap) {
            case 0: {
                switch (fromMap) {
                    case 0: {
                        this.introNpcX = 80;
                        this.introNpcY = 121;
                        this.introNpcFrame = 4;
                        this.companionX = 100;
                        this.companionY = 120;
                        this.companionFrame = 0;
                        this.playerX = 180;
                        this.playerY = -32;
                        this.playerFrame = 12;
                        this.walkTarget = 90;
                        break;
                    }
                }
                break;
            }
            case 1: {
                switch (fromMap) {
                    case 0: {
                        this.playerX = 128;
                        this.playerY = 16;
                        this.playerFrame = 12;
                        break;
                    }
                    case 2: {
                        this.playerX = 312;
                        this.playerY = 432;
                        this.playerFrame = 0;
                        break;
                    }
                    case 6: {
                        this.playerX = 312;
                        this.playerY = 432;
                        this.playerFrame = 0;
                        break;
                    }
                    case 10: {
                        this.playerX = 312;
                        this.playerY = 432;
                        this.playerFrame = 0;
                        break;
                    }
                    case 12: {
                        this.playerX = 312;
                        this.playerY = 432;
                        this.playerFrame = 0;
                        break;
                    }
                    case 16: {
                        this.playerX = 312;
                        this.playerY = 432;
                        this.playerFrame = 0;
                        break;
                    }
                    case 18: {
                        this.playerX = 312;
                        this.playerY = 432;
                        this.playerFrame = 0;
                        break;
                    }
                    case 24: {
                        this.playerX = 312;
                        this.playerY = 432;
                        this.playerFrame = 0;
                        break;
                    }
                    case 23: {
                        this.playerX = 544;
                        this.playerY = 80;
                        this.playerFrame = 12;
                        break;
                    }
                }
                break;
            }
            case 2: {
                switch (fromMap) {
                    case 0: {
                        this.playerX = 264;
                        this.playerY = 16;
                        this.playerFrame = 12;
                        break;
                    }
                    case 3: {
                        this.playerX = 24;
                        this.playerY = 416;
                        this.playerFrame = 4;
                        break;
                    }
                    case 1: {
                        this.playerX = 264;
                        this.playerY = 16;
                        this.playerFrame = 12;
                        break;
                    }
                }
                break;
            }
            case 3: {
                switch (fromMap) {
                    case 2: {
                        this.playerX = 600;
                        this.playerY = 0;
                        this.playerFrame = 8;
                        break;
                    }
                    case 4: {
                        this.playerX = 24;
                        this.playerY = 248;
                        this.playerFrame = 4;
                        break;
                    }
                }
                break;
            }
            case 4: {
                switch (fromMap) {
                    case 3: {
                        this.playerX = 200;
                        this.playerY = 8;
                        this.playerFrame = 8;
                        break;
                    }
                    case 5: {
                        this.playerX = 200;
                        this.playerY = 576;
                        this.playerFrame = 8;
                        break;
                    }
                }
                break;
            }
            case 5: {
                switch (fromMap) {
                    case 4: {
                        this.playerX = 24;
                        this.playerY = 0;
                        this.playerFrame = 4;
                        break;
                    }
                }
                break;
            }
            case 6: {
                switch (fromMap) {
                    case 7: {
                        this.playerX = 16;
                        this.playerY = 128;
                        this.playerFrame = 4;
                        break;
                    }
                    case 1: {
                        this.playerX = 16;
                        this.playerY = 232;
                        this.playerFrame = 4;
                        break;
                    }
                }
                break;
            }
            case 7: {
                switch (fromMap) {
                    case 6: {
                        this.playerX = 440;
                        this.playerY = 272;
                        this.playerFrame = 8;
                        break;
                    }
                    case 8: {
                        this.playerX = 440;
                        this.playerY = 144;
                        this.playerFrame = 8;
                        break;
                    }
                }
                break;
            }
            case 8: {
                switch (fromMap) {
                    case 7: {
                        this.playerX = 24;
                        this.playerY = 64;
                        this.playerFrame = 4;
                        break;
                    }
                    case 9: {
                        this.playerX = 24;
                        this.playerY = 272;
                        this.playerFrame = 4;
                        break;
                    }
                }
                break;
            }
            case 9: {
                switch (fromMap) {
                    case 8: {
                        this.playerX = 688;
                        this.playerY = 272;
                        this.playerFrame = 8;
                        break;
                    }
                }
                break;
            }
            case 10: {
                switch (fromMap) {
                    case 11: {
                        this.playerX = 664;
                        this.playerY = 272;
                        this.playerFrame = 0;
                        break;
                    }
                    case 1: {
                        this.playerX = 88;
                        this.playerY = 24;
                        this.playerFrame = 12;
                        break;
                    }
                }
                break;
            }
            case 11: {
                switch (fromMap) {
                    case 10: {
                        this.playerX = 168;
                        this.playerY = 16;
                        this.playerFrame = 12;
                        break;
                    }
                }
                break;
            }
            case 12: {
                switch (fromMap) {
                    case 13: {
                        this.playerX = 24;
                        this.playerY = 24;
                        this.playerFrame = 12;
                        break;
                    }
                    case 1: {
                        this.playerX = 520;
                        this.playerY = 24;
                        this.playerFrame = 12;
                        break;
                    }
                }
                break;
            }
            case 13: {
                switch (fromMap) {
                    case 12: {
                        this.playerX = 272;
                        this.playerY = 344;
                        this.playerFrame = 0;
                        break;
                    }
                    case 14: {
                        this.playerX = 80;
                        this.playerY = 40;
                        this.playerFrame = 12;
                        break;
                    }
                }
                break;
            }
            case 14: {
                switch (fromMap) {
                    case 13: {
                        this.playerX = 56;
                        this.playerY = 272;
                        this.playerFrame = 0;
                        break;
                    }
                    case 15: {
                        this.playerX = 648;
                        this.playerY = 272;
                        this.playerFrame = 0;
                        break;
                    }
                }
                break;
            }
            case 15: {
                switch (fromMap) {
                    case 14: {
                        this.playerX = 64;
                        this.playerY = 176;
                        this.playerFrame = 12;
                        break;
                    }
                }
                break;
            }
            case 16: {
                switch (fromMap) {
                    case 1: {
                        this.playerX = 416;
                        this.playerY = 584;
                        this.playerFrame = 0;
                        break;
                    }
                    case 17: {
                        this.playerX = 432;
                        this.playerY = 24;
                        this.playerFrame = 12;
                        break;
                    }
                }
                break;
            }
            case 17: {
                switch (fromMap) {
                    case 16: {
                        this.playerX = 104;
                        this.playerY = 592;
                        this.playerFrame = 0;
                        break;
                    }
                }
                break;
            }
            case 18: {
                switch (fromMap) {
                    case 1: {
                        this.playerX = 128;
                        this.playerY = 560;
                        this.playerFrame = 0;
                        break;
                    }
                    case 19: {
                        this.playerX = 176;
                        this.playerY = 176;
                        this.playerFrame = 12;
                        break;
                    }
                }
                break;
            }
            case 19: {
                switch (fromMap) {
                    case 18: {
                        this.playerX = 88;
                        this.playerY = 592;
                        this.playerFrame = 0;
                        break;
                    }
                    case 20: {
                        this.playerX = 48;
                        this.playerY = 504;
                        this.playerFrame = 12;
                        break;
                    }
                }
                break;
            }
            case 20: {
                switch (fromMap) {
                    case 19: {
                        this.playerX = 632;
                        this.playerY = 272;
                        this.playerFrame = 0;
                        break;
                    }
                    case 21: {
                        this.playerX = 160;
                        this.playerY = 192;
                        this.playerFrame = 12;
                        break;
                    }
                }
                break;
            }
            case 21: {
                switch (fromMap) {
                    case 20: {
                        this.playerX = 88;
                        this.playerY = 592;
                        this.playerFrame = 0;
                        break;
                    }
                    case 22: {
                        this.playerX = 96;
                        this.playerY = 384;
                        this.playerFrame = 12;
                        break;
                    }
                }
                break;
            }
            case 22: {
                switch (fromMap) {
                    case 21: {
                        this.playerX = 152;
                        this.playerY = 432;
                        this.playerFrame = 0;
                        break;
                    }
                }
                break;
            }
            case 23: {
                switch (fromMap) {
                    case 1: {
                        this.playerX = 112;
                        this.playerY = 104;
                        this.playerFrame = 0;
                        break;
                    }
                    case 5: {
                        this.playerX = 112;
                        this.playerY = 104;
                        this.playerFrame = 0;
                        break;
                    }
                    case 9: {
                        this.playerX = 112;
                        this.playerY = 104;
                        this.playerFrame = 0;
                        break;
                    }
                    case 11: {
                        this.playerX = 112;
                        this.playerY = 104;
                        this.playerFrame = 0;
                        break;
                    }
                    case 22: {
                        this.playerX = 112;
                        this.playerY = 104;
                        this.playerFrame = 0;
                        break;
                    }
                    case 24: {
                        this.playerX = 112;
                        this.playerY = 104;
                        this.playerFrame = 0;
                        break;
                    }
                }
                break;
            }
            case 24: {
                switch (fromMap) {
                    case 1: {
                        // This is the only placement that also depends on storyStep: with 26 the
                        // player starts at y 152 instead of 264.
                        if (MenuScreen.storyStep == 26) {
                            this.playerX = 104;
                            this.playerY = 152;
                            this.playerFrame = 0;
                            break;
                        }
                        this.playerX = 104;
                        this.playerY = 264;
                        this.playerFrame = 0;
                        break;
                    }
                    case 15: {
                        this.playerX = 104;
                        this.playerY = 264;
                        this.playerFrame = 0;
                        break;
                    }
                    case 17: {
                        this.playerX = 104;
                        this.playerY = 264;
                        this.playerFrame = 0;
                        break;
                    }
                }
                break;
            }
        }
    }


    /**
     * 是否与障碍物碰撞
     */
    private boolean collidesWithSolid() {
        int otherX = this.playerX + 2;
        int otherY = this.playerY + 20;
        if (this.collisionMap != null) {
            int col = this.firstCol;
            // Only the cell window from firstCol and firstRow up to, but not including, lastCol and
            // lastRow is tested; cells outside it never block.
            while (col < this.lastCol) {
                int row = this.firstRow;
                while (row < this.lastRow) {
                    if (this.collisionMap[row][col] >= 16 && DrawUtil.rectsOverlap(otherX, otherY, 12, 10, col * this.tileWidth, row * this.tileHeight, this.tileWidth, this.tileHeight)) {
                        return true;
                    }
                    ++row;
                }
                ++col;
            }
            return false;
        }
        return false;
    }


    /**
     * 是否与物品碰撞
     */
    private boolean collidesWithItem() {
        int otherX = this.playerX + 2;
        int otherY = this.playerY + 20;
        if (this.npcPlacements != null) {
            int i = 0;
            while (i < this.npcPlacements[this.npcSet].length / 3) {
                if (DrawUtil.rectsOverlap(otherX, otherY, 12, 10, this.npcPlacements[this.npcSet][i * 3 + 1] + 2, this.npcPlacements[this.npcSet][i * 3 + 2] + 20, 12, 10)) {
                    // The first overlapping triple wins; its index goes to nearNpcIndex and must
                    // stay under 128 to fit the byte.
                    this.nearNpcIndex = (byte)i;
                    return true;
                }
                ++i;
            }
            return false;
        }
        return false;
    }


    /**
     * 绘制对话框
     */
    private void drawDialog(Graphics gc) {
        if (!this.dialogVisible) {
            return;
        }
        DrawUtil.drawPanel(gc, 5, 210, 85, 25);
        DrawUtil.drawPanel(gc, 5, 240, 230, 75);
        gc.setColor(6039318);
        if (this.dialogTitles != null) {
            gc.drawString(this.dialogTitles[this.dialogGroup][this.dialogIndex], 46, 216, Graphics.TOP | Graphics.HCENTER);
        }
        if (this.dialogLines != null) {
            String text = this.dialogLines[this.dialogGroup][this.dialogIndex];
            gc.setClip(10, 245, 227, 64);
            Font font = Font.getFont(0, 0, 8);
            int length = text.length();
            int lineHeight = font.getHeight();
            int lineWidth = 0;
            int lineY = 0;
            // Drawing starts at character dialogPageStart, so a long text can be shown page by page.
            int lineStart = this.dialogPageStart;
            int index = this.dialogPageStart;
            // wrap the text into lines that fit the box; stop once the box is full
            while (index < length) {
                if ((lineWidth += font.stringWidth(text.substring(index, index + 1))) >= 207 || index == length - 1) {
                    gc.drawSubstring(text, lineStart, index - lineStart + 1, 10, lineY + 245, 0);
                    lineStart = index + 1;
                    lineWidth = 0;
                    lineY += lineHeight;
                    // When the box fills, dialogNextPageStart gets the index of the first undrawn
                    // character and dialogHasMore is set. With a 16-px font, lines go at offsets
                    // 0, 16, 32, 48 and 64, and the break comes after the fifth.
                    if (lineY > 64) {
                        this.dialogNextPageStart = index + 1;
                        this.dialogHasMore = true;
                        break;
                    }
                }
                ++index;
            }
            if (index == length - 1) {
                this.dialogHasMore = false;
            }
        }
        gc.setClip(0, 0, 240, 320);
    }


    /**
     * 绘制地图
     */
    private void drawMap(Graphics gc, int offsetX, int offsetY) {
        gc.setColor(15843176);
        gc.fillRect(0, 0, LookupTables.screenWidth, LookupTables.screenHeight);
        if (this.tileImages != null) {
            int col = this.firstCol;
            while (col < this.lastCol) {
                int row = this.firstRow;
                while (row < this.lastRow) {
                    gc.drawImage(this.tileImages[this.mapData[row][col]], col * this.tileWidth - offsetX, row * this.tileHeight - offsetY, 0);
                    ++row;
                }
                ++col;
            }
            return;
        }
    }


    private void drawPlayer(Graphics gc, int offsetX, int offsetY) {
        if (this.playerImage != null) {
            // animFrames maps playerFrame to a frame number n, and the four table values starting
            // at n*4 describe that frame; frame 3 uses actorClips entries 12..15.
            DrawUtil.drawImageRegion(gc, this.playerImage, LookupTables.actorClips[this.animFrames[this.playerFrame] << 2], LookupTables.actorClips[(this.animFrames[this.playerFrame] << 2) + 1], LookupTables.actorClips[(this.animFrames[this.playerFrame] << 2) + 2], LookupTables.actorClips[(this.animFrames[this.playerFrame] << 2) + 3], this.playerX - offsetX, this.playerY - offsetY);
            return;
        }
    }


    private void drawCompanion(Graphics gc, int offsetX, int offsetY) {
        if (this.companionImage != null) {
            // The enemy uses the same animFrames mapping and actorClips as the player, indexed by
            // companionFrame.
            DrawUtil.drawImageRegion(gc, this.companionImage, LookupTables.actorClips[this.animFrames[this.companionFrame] << 2], LookupTables.actorClips[(this.animFrames[this.companionFrame] << 2) + 1], LookupTables.actorClips[(this.animFrames[this.companionFrame] << 2) + 2], LookupTables.actorClips[(this.animFrames[this.companionFrame] << 2) + 3], this.companionX - offsetX, this.companionY - offsetY);
            return;
        }
    }


    private void drawMarker(Graphics gc, int offsetX, int offsetY) {
        if (this.markerImage != null) {
            // Bullet frames are looked up directly in markerClips, with no animFrames step, and
            // drawn 10 px above markerY.
            DrawUtil.drawImageRegion(gc, this.markerImage, LookupTables.markerClips[this.markerFrame << 2], LookupTables.markerClips[(this.markerFrame << 2) + 1], LookupTables.markerClips[(this.markerFrame << 2) + 2], LookupTables.markerClips[(this.markerFrame << 2) + 3], this.markerX - offsetX, this.markerY - 10 - offsetY);
            return;
        }
    }
}
