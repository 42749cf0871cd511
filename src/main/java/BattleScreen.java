/*
 * Runs a turn-based battle scene on a MIDP Graphics canvas, plus a short scripted intro that
 * reuses the first hero's sprite. loadImages fetches the art in steps and sets screenState to 0.
 * The next update then rolls the enemy party from stageTable and enemyTable. Each later tick
 * advances the battleState machine through the hero menu, targeting, attack animation, damage,
 * enemy turns, items, escape, rewards, level-ups and the revive or game-over panels. onKey only
 * raises LookupTables flags, which update reads and clears at the end of each battle tick, and
 * paint draws whatever screenState and battleState currently imply. Hero stats, death flags, gold
 * and allDefeated are static and outlive a battle, while finished, read through isFinished, is
 * raised when a battle fade-out, the game-over fade or the intro ends.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen {
   /**
    * Stage background, drawn centred at (120, 70) in both the battle and the intro; loadImages
    * names it "/fight" plus stageTable[stage][0], while loadImagesByProgress always uses row 0.
    */
   private Image fightImage;
   /**
    * Sprite sheet of the first hero; drawHero1Sprite cuts it into parts through
    * LookupTables.hero1Parts and hero1Clips.
    */
   private Image heroImage1 = null;
   /**
    * Sheets for the second and third heroes, loaded only when LookupTables.partySize exceeds 1 and
    * 2 respectively.
    */
   private Image heroImage2 = null;
   private Image heroImage3 = null;
   /**
    * Digit strip for damage numbers, drawn by drawNumber through LookupTables.numberClips.
    */
   private Image damageNumberImage = null;
   /**
    * Digit strip for item amounts shown in state 23, cut with the same numberClips layout as
    * damageNumberImage.
    */
   private Image itemNumberImage = null;
   /**
    * Hit effect drawn by drawSkill kinds 1 and 2, and by paintIntro during the intro lunge.
    */
   private Image heroAttackEffectImage = null;
   /**
    * Two monster images, one per enemy kind; each enemyNKind indexes this two-slot array, and the
    * images come from stageTable[stage][1] and [2].
    */
   private Image[] monsterImages = null;
   /**
    * Sheet for the action menu drawn by drawActionIcons.
    */
   private Image actionMenuImage = null;
   /**
    * Hit effect shown over the attacked hero in state 7.
    */
   private Image enemyAttackEffectImage = null;
   /**
    * Cursor sheet with two clips, cursorClips[0..3] and cursorClips[4..7], used to mark targets,
    * the acting hero and the item recipient.
    */
   private Image cursorImage = null;
   /**
    * Single enemy image used only by the intro; releaseImages and the end of updateIntro drop it.
    */
   private Image bossImage = null;
   /**
    * Effect sheet used by drawSkill kinds 3 to 5.
    */
   private Image skillImage = null;
   /**
    * Pixel shift of the first hero's sprite; besides the attack placement, state 7 raises the x
    * value by one per tick as recoil and state 8 walks it back to 0.
    */
   private short hero1OffsetX;
   private short hero1OffsetY;
   /**
    * Current frame id of the first hero, read from LookupTables.hero1Frames[hero1Anim][hero1Frame]
    * at the start of each battle tick and used to index hero1Parts.
    */
   private short hero1Sprite;
   /**
    * Row of hero1Frames, as set here: 0 at rest, 1 normal attack, 2 hit, 3 special, 4 victory, 5
    * while dead.
    */
   private short hero1Anim;
   /**
    * Frame within the hero1Anim row; the end of each battle tick advances it and wraps it to 0
    * after the row's last entry.
    */
   private byte hero1Frame;
   /**
    * Second hero's frame id, animation row and frame, used like the first hero's fields; its rows
    * are 0 rest, 1 normal attack, 2 hit, 4 victory, 5 special and 6 while dead.
    */
   private short hero2Sprite;
   private short hero2Anim;
   private byte hero2Frame;
   /**
    * Horizontal recoil of the second hero, added to its x when painted; raised in state 7 and
    * walked back in state 8.
    */
   private short hero2Offset;
   /**
    * Third hero's counterparts of the second hero's fields, with the same row numbers for rest,
    * attack, hit, victory, special and dead.
    */
   private short hero3Sprite;
   private short hero3Anim;
   private byte hero3Frame;
   private short hero3Offset;
   /**
    * Cycles 0 to 3 and picks the (clip, dx, dy) triple at animStep * 3 in a
    * LookupTables.effectFrames row; state 7 also counts its recoil ticks with it.
    */
   private byte animStep;
   /**
    * Intro-only push of bossImage to the left, one pixel per tick while the lunge lasts, then back
    * one per tick.
    */
   private byte bossOffset;
   /**
    * Current step of the battle machine in update and the overlay chosen in paint; updateIntro and
    * paintIntro reuse it as the intro step.
    */
   private byte battleState;
   /**
    * 0 rolls the enemy party on the next update, 1 runs the battle, 2 runs the game-over fade;
    * loadImages sets it back to 0.
    */
   private byte screenState;
   /**
    * Raised when the battle fade-out, the game-over fade or the intro ends; reset clears it.
    */
   private boolean finished;
   /**
    * Living flags for the four enemy slots. Slots at or past enemyCount stay false, because reset
    * clears them and the roll in update only sets the slots in use; the target cycling in state 3
    * and the turn order depend on that.
    */
   private boolean enemy1Alive;
   private boolean enemy2Alive;
   private boolean enemy3Alive;
   private boolean enemy4Alive;
   /**
    * Which of the stage's two monster kinds each slot shows: it indexes monsterImages and selects
    * stageTable[stageIndex][kind + 1].
    */
   private byte enemy1Kind;
   private byte enemy2Kind;
   private byte enemy3Kind;
   private byte enemy4Kind;
   /**
    * Number of enemy slots in use; it sizes enemyStats and enemyMaxHp and bounds the loop in state
    * 34, and it must not pass 4 since enemyPositions, enemyRestX, enemyDamage and damageDigits
    * hold four slots.
    */
   private byte enemyCount;
   /**
    * Direction of the fade in battle state 0: true fades in and then starts a round, false fades
    * out, drops the images and raises finished.
    */
   private boolean inBattle;
   /**
    * Row of stageTable chosen by loadImages and used by the enemy roll.
    */
   private byte stageIndex;
   /**
    * Kind passed to drawSkill for a special: 1 or 3 for the first hero, 2 or 5 for the second, 1
    * or 4 for the third; normal attacks keep it at 1.
    */
   private int attackEffectKind;
   /**
    * One row per enemy: [0] enemyTable row (also the enemyNames index), [1] height from enemyTable
    * column 0, [2] current HP, [3] attack, [4] defense, and [5] exp and [6] gold, which are only
    * filled on victory in state 10.
    */
   private int[][] enemyStats = null;
   /**
    * Shared per-hero stats that outlive a battle. Columns as used here: [0] level, [1] HP, [2] max
    * HP, [5] anger, [6] max anger, [7] attack, [8] defense, [9] added to attack and [10] added to
    * defense in damage, [11] exp, [12] exp needed for the next level. initStats replaces these
    * 12-column rows with 13-column ones, which column 12 requires.
    */
   public static int[][] heroStats = new int[3][12];
   /**
    * 1 marks a hero as dead, 0 as alive; it selects the dead pose, is skipped in turn order and
    * enemy targeting, and every party member at 1 leads to the revive offer in state 36.
    */
   public static int[] heroDead = new int[3];
   /**
    * Party gold, raised by battle rewards and held at 999999 once it reaches 1000000.
    */
   public static int gold;
   /**
    * Raised when the game-over panel has finished growing and when the game-over fade ends;
    * initStats clears it.
    */
   public static boolean allDefeated;
   /**
    * Exp and gold won in the last victory, after the MenuScreen.buffer multipliers, shown in state
    * 11.
    */
   private int expGained;
   private int goldGained;
   /**
    * Per-hero level-up growth rows built in the constructor; state 12 applies them and state 13
    * prints columns 0, 3 and 4.
    */
   private int[][] levelUpStats;
   private String[] enemyNames;
   private int[][] stageTable;
   private int[][] enemyTable;
   /**
    * Per-slot (x, y) points the enemy sprites are anchored at; the x values move during attacks
    * and are put back to enemyRestX.
    */
   private short[] enemyPositions;
   private byte[] enemyRestX;
   /**
    * Starting HP per enemy, the denominator of the fill width in drawHpBar.
    */
   private int[] enemyMaxHp;
   /**
    * Per-slot damage from the area special, kept for the numbers drawn in state 35.
    */
   private int[] enemyDamage;
   /**
    * (dx, dy) per target slot that moves the first hero next to that enemy during its attack.
    */
   private short[] hero1AttackOffsets;
   /**
    * Leftward shake of every enemy during the second hero's area special; paint subtracts it from
    * each enemy's x and HP bar x.
    */
   private int enemyShakeOffset;
   /**
    * Frame from which the current hero attack lands; the first and third heroes set it in state 4,
    * and states 5 and 34 reset it.
    */
   private byte actionLimit;
   /**
    * Shared counter for timed states: each waits while it counts up, then resets it to 0 as it
    * moves on; state 30 instead uses it as its progress value.
    */
   private byte tickCounter;
   /**
    * Damage of the last single-target hero attack, after clamping to 1..9999.
    */
   private int damageDealt;
   /**
    * Damage of the last enemy attack, clamped to 1..9999.
    */
   private int damageTaken;
   /**
    * Screen positions of the item list, one (x, y) pair per bag slot.
    */
   private int[] itemSlotPositions;
   /**
    * Selected bag slot in states 20 to 24.
    */
   private int itemCursor;
   /**
    * Party slot chosen to receive the item in state 21.
    */
   private int heroCursor;
   /**
    * HP or anger the chosen item adds, taken from MenuScreen.itemStats column 2.
    */
   private int itemAmount;
   /**
    * Height of the game-over panel, grown by state 14 and drawn in paint.
    */
   private int gameOverPanelHeight;
   /**
    * Display names indexed by hero slot.
    */
   public static String[] heroNames = new String[]{"江小白", "白宜佳", "唐很甜"};
   /**
    * Text shown by state 31, picked in state 30.
    */
   private String escapeMessage;
   /**
    * 0 when the escape roll succeeded; any other value is a failure.
    */
   private byte escapeResult;
   /**
    * Menu choice on the action menu, as handleInput maps it: 0 attack, 1 special, 2 items, 3
    * escape.
    */
   private byte selectedAction;
   /**
    * Four values per action: [1] the clip number of its icon in LookupTables.menuClips, [2] and
    * [3] its x and y.
    */
   private short[] actionIconPos;
   /**
    * (x, y) per hero slot used for cursors, hit effects and numbers over that hero.
    */
   private short[] heroPositions;
   /**
    * Party slot of the hero acting during hero turns, and of the hero being hit during enemy
    * turns.
    */
   private byte activeHero;
   /**
    * 1 while picking one enemy, 2 when a special hits all enemies; only 1 lets up and down move
    * targetIndex.
    */
   private byte targetMode;
   /**
    * Enemy slot 0..3. It indexes enemyStats, the enemyPositions pair at targetIndex << 1, and
    * enemyRestX, so it must stay below enemyCount.
    */
   private byte targetIndex;
   /**
    * Max HP gained by the last level-up, shown in state 13.
    */
   private int levelUpHp;
   /**
    * x of the wave drawn by drawSkill kind 5; starts at 180, drops 30 per tick during the second
    * hero's special and is restored in states 2 and 34.
    */
   private int skillWaveX;
   /**
    * Four digit arrays from toDigits, one per enemy slot for area damage; row 0 also carries
    * single-target damage, enemy hits and item amounts.
    */
   private int[][] damageDigits;

   /**
    * Builds the fixed tables used by the battle; arrays filled one element at a time leave the
    * unset entries at 0.
    */
   public BattleScreen() {
      // Level-up rows per hero: [0] levels gained, [1] times the new level gives the max HP gain,
      // [3] attack gain, [4] defense gain, [5] times the new level squared gives the next exp
      // threshold. [2] stays 0 and isn't read.
      int[][] levelUps = new int[3][];
      int[] row = new int[6];
      row[0] = 1;
      row[1] = 5;
      row[3] = 120;
      row[4] = 12;
      row[5] = 50;
      levelUps[0] = row;
      row = new int[6];
      row[0] = 1;
      row[1] = 6;
      row[3] = 110;
      row[4] = 13;
      row[5] = 48;
      levelUps[1] = row;
      row = new int[6];
      row[0] = 1;
      row[1] = 4;
      row[3] = 130;
      row[4] = 12;
      row[5] = 55;
      levelUps[2] = row;
      this.levelUpStats = levelUps;
      // Enemy names, one per enemyTable row, indexed through enemyStats[i][0].
      this.enemyNames = new String[]{"狂野恶猫", "深林野兔", "疯狂鬣狗", "邪恶黑鸦", "狂暴土狼", "下级侍卫", "中级侍卫", "高级侍卫", "女侍卫长", "阴谷毒蝎", "深林雪狼", "紫毒蜘蛛", "白头恶鹰", "黑山怪蛇", "魔窟骷髅", "剧毒狂人", "鬼头刀兵", "饿鬼刀客", "魔教打手", "魔教女侍", "魔教护法", "魔教长老", "雪狼王", "斗笠怪人", "唐很甜", "李寻欢", "斗笠怪人", "东方不败", "西方必败", "斗笠怪人", "教主夫人", "移不动"};
      // 35 stage rows of {background number, enemyTable row for kind 0, enemyTable row for kind
      // 1}; the two rows also name the monster images. The first three rows are built sparsely, so
      // stage 0 is {0, 18, 18}, stage 1 {0, 0, 1} and stage 2 {0, 1, 2}.
      int[][] stages = new int[35][];
      int[] stage = new int[3];
      stage[1] = 18;
      stage[2] = 18;
      stages[0] = stage;
      stage = new int[3];
      stage[2] = 1;
      stages[1] = stage;
      stage = new int[3];
      stage[1] = 1;
      stage[2] = 2;
      stages[2] = stage;
      stages[3] = new int[]{1, 2, 3};
      stages[4] = new int[]{1, 3, 4};
      stages[5] = new int[]{2, 5, 6};
      stages[6] = new int[]{2, 6, 7};
      stages[7] = new int[]{2, 7, 8};
      stages[8] = new int[]{2, 8, 8};
      stages[9] = new int[]{1, 9, 10};
      stages[10] = new int[]{1, 9, 10};
      stages[11] = new int[]{3, 11, 12};
      stages[12] = new int[]{3, 12, 13};
      stages[13] = new int[]{4, 13, 14};
      stages[14] = new int[]{3, 12, 12};
      stages[15] = new int[]{1, 15, 16};
      stages[16] = new int[]{4, 15, 16};
      stages[17] = new int[]{3, 17, 18};
      stages[18] = new int[]{4, 18, 19};
      stages[19] = new int[]{4, 19, 20};
      stages[20] = new int[]{4, 20, 21};
      stages[21] = new int[]{4, 21, 21};
      stages[22] = new int[]{1, 22, 22};
      stages[23] = new int[]{2, 23, 23};
      stages[24] = new int[]{2, 24, 24};
      stages[25] = new int[]{1, 25, 25};
      stages[26] = new int[]{3, 26, 26};
      stages[27] = new int[]{3, 27, 27};
      stages[28] = new int[]{4, 28, 28};
      stages[29] = new int[]{4, 29, 29};
      stages[30] = new int[]{2, 30, 30};
      stages[31] = new int[]{2, 19, 19};
      stages[32] = new int[]{2, 20, 20};
      stages[33] = new int[]{2, 21, 21};
      stages[34] = new int[]{4, 30, 31};
      this.stageTable = stages;
      // Enemy types, one row each: [0] height used to lift the cursor and HP bar above the
      // bottom-anchored sprite, [1] HP, [2] attack, [3] defense, [4] exp and [5] gold reward. Row
      // 0 gives 300 HP, 60 attack, 30 defense, 25 exp and 5 gold.
      this.enemyTable = new int[][]{{24, 300, 60, 30, 25, 5}, {32, 400, 70, 40, 25, 5}, {30, 700, 100, 90, 40, 10}, {32, 1000, 150, 130, 60, 15}, {42, 1200, 200, 170, 80, 15}, {48, 2000, 300, 210, 100, 20}, {48, 2400, 320, 230, 110, 30}, {48, 3000, 360, 270, 120, 40}, {46, 3500, 400, 250, 150, 60}, {31, 4600, 500, 390, 150, 15}, {48, 5100, 560, 430, 180, 100}, {28, 5700, 560, 470, 180, 15}, {39, 5900, 700, 490, 200, 15}, {30, 6200, 700, 510, 220, 65}, {31, 6500, 810, 530, 220, 80}, {47, 7200, 940, 590, 250, 80}, {31, 7600, 980, 630, 300, 100}, {31, 8000, 1020, 670, 320, 150}, {45, 8500, 1120, 730, 320, 260}, {45, 9000, 1170, 770, 350, 280}, {48, 9400, 1200, 790, 400, 300}, {61, 9800, 1230, 810, 420, 400}, {48, 20000, 340, 200, 2000, 100}, {63, 40000, 400, 300, 3000, 100}, {31, 50000, 600, 400, 5000, 200}, {48, 70000, 1000, 500, 8000, 200}, {63, 120000, 1200, 500, 10000, 100}, {64, 140000, 1500, 600, 13000, 400}, {68, 140000, 1800, 700, 15000, 400}, {63, 130000, 2000, 700, 13000, 100}, {56, 160000, 2800, 750, 20000, 1000}, {71, 230000, 3200, 810, 40000, 1000}};
      // (x, y) bottom-centre points for slots 0 to 3: (27, 160), (23, 190), (77, 150), (73, 180).
      this.enemyPositions = new short[]{27, 160, 23, 190, 77, 150, 73, 180};
      // Rest x per slot, equal to the even entries of enemyPositions above; attack steps move x
      // away from it and back.
      this.enemyRestX = new byte[]{27, 23, 77, 73};
      // Area damage per slot, overwritten in state 34 before it is drawn.
      this.enemyDamage = new int[]{1, 1, 1, 1};
      // Pairs per target slot: (-110, 0), (-113, 30), (-70, -10), (-73, 20). Added to the first
      // hero's base point (164, 160), target 0 puts the hero at (54, 160).
      short[] offsets = new short[8];
      offsets[0] = -110;
      offsets[2] = -113;
      offsets[3] = 30;
      offsets[4] = -70;
      offsets[5] = -10;
      offsets[6] = -73;
      offsets[7] = 20;
      this.hero1AttackOffsets = offsets;
      // Eight bag slots in a grid of two columns at x 20 and 120 and four rows from y 210 to 285,
      // so the list has room for eight items.
      this.itemSlotPositions = new int[]{20, 210, 120, 210, 20, 235, 120, 235, 20, 260, 120, 260, 20, 285, 120, 285};
      this.escapeMessage = null;
      // Action menu layout: attack at (120, 200), special above it at (120, 184), items to its
      // left at (93, 200) and escape to its right at (147, 200), matching the moves in
      // handleInput.
      this.actionIconPos = new short[]{1, 4, 120, 200, 1, 5, 120, 184, 1, 3, 93, 200, 1, 2, 147, 200};
      // Hero points: slot 0 at (164, 122), slot 1 at (196, 154), slot 2 at (192, 106).
      this.heroPositions = new short[]{164, 122, 196, 154, 192, 106};
      this.skillWaveX = 180;
      // One digit array per enemy slot so the area special can show four numbers at once.
      this.damageDigits = new int[][]{new int[4], new int[4], new int[4], new int[4]};
   }

   /**
    * Clears per-battle turn, animation, enemy and cursor state so the machine restarts at
    * battleState 0 and finished reads false; screenState, enemyPositions, loaded images and the
    * static hero data are left as they are.
    */
   public final void reset() {
      this.battleState = 0;
      this.hero1OffsetX = 0;
      this.hero1OffsetY = 0;
      this.hero1Sprite = 0;
      this.hero1Anim = 0;
      this.hero1Frame = 0;
      this.animStep = 0;
      this.hero2Sprite = 0;
      this.hero2Anim = 0;
      this.hero2Frame = 0;
      this.hero2Offset = 0;
      this.hero3Sprite = 0;
      this.hero3Anim = 0;
      this.hero3Frame = 0;
      this.hero3Offset = 0;
      this.finished = false;
      this.enemyCount = 0;
      this.enemy1Alive = false;
      this.enemy2Alive = false;
      this.enemy3Alive = false;
      this.enemy4Alive = false;
      this.enemy1Kind = 0;
      this.enemy2Kind = 0;
      this.enemy3Kind = 0;
      this.enemy4Kind = 0;
      this.targetIndex = 0;
      this.activeHero = 0;
      this.selectedAction = 0;
      this.targetMode = 1;
      this.itemCursor = 0;
      this.heroCursor = 0;
      this.tickCounter = 0;
      this.gameOverPanelHeight = 0;
   }

   /**
    * Builds fresh 13-column stat rows for all three heroes, revives them and clears gold and
    * allDefeated. The heroes start at levels 1, 3 and 15 with full HP of 150, 300 and 760, anger 0
    * of 100, attack 200, 350 and 2000, defense 50, 88 and 250, and exp thresholds 50, 450 and
    * 12375. Columns 3 and 4 start at 1 and aren't read here.
    */
   public static void initStats() {
      int[][] stats = new int[3][];
      int[] row = new int[13];
      row[0] = 1;
      row[1] = 150;
      row[2] = 150;
      row[3] = 1;
      row[4] = 1;
      row[6] = 100;
      row[7] = 200;
      row[8] = 50;
      row[12] = 50;
      stats[0] = row;
      row = new int[13];
      row[0] = 3;
      row[1] = 300;
      row[2] = 300;
      row[3] = 1;
      row[4] = 1;
      row[6] = 100;
      row[7] = 350;
      row[8] = 88;
      row[12] = 450;
      stats[1] = row;
      row = new int[13];
      row[0] = 15;
      row[1] = 760;
      row[2] = 760;
      row[3] = 1;
      row[4] = 1;
      row[6] = 100;
      row[7] = 2000;
      row[8] = 250;
      row[12] = 12375;
      stats[2] = row;
      heroStats = stats;
      heroDead[0] = 0;
      heroDead[1] = 0;
      heroDead[2] = 0;
      allDefeated = false;
      gold = 0;
   }

   /**
    * Loads battle art step by step for the given stage and sets screenState to 0 so the next
    * update rolls a new enemy party. Each image is fetched only while its field is null; the
    * background, first hero, monsters, hit effect and menu load only when progress equals 60, 80,
    * 100, 120 or 140 respectively, while the rest load on any call.
    */
   public final void loadImages(int progress, int stage) {
      this.stageIndex = (byte)stage;
      this.screenState = 0;
      if (progress == 60 && this.fightImage == null) {
         this.fightImage = DrawUtil.loadImage((new StringBuffer("/fight")).append(this.stageTable[stage][0]).toString());
      }

      if (progress == 80 && this.heroImage1 == null) {
         this.heroImage1 = DrawUtil.loadImage("/fkx2");
      }

      if (LookupTables.partySize > 1 && this.heroImage2 == null) {
         this.heroImage2 = DrawUtil.loadImage("/lin");
      }

      if (LookupTables.partySize > 2 && this.heroImage3 == null) {
         this.heroImage3 = DrawUtil.loadImage("/lln");
      }

      if (this.monsterImages == null) {
         this.monsterImages = new Image[2];
      }

      // The monster array is created just above, so it only needs filling here once progress
      // reaches exactly 100.
      if (progress == 100 && this.monsterImages != null) {
         if (this.monsterImages[0] == null) {
            // Slot 0 holds the kind-0 monster of this stage and slot 1 the kind-1 monster, so
            // monsterImages[enemyNKind] matches the enemyTable row chosen in update.
            this.monsterImages[0] = DrawUtil.loadImage((new StringBuffer("/monster")).append(this.stageTable[stage][1]).toString());
         }

         if (this.monsterImages[1] == null) {
            this.monsterImages[1] = DrawUtil.loadImage((new StringBuffer("/monster")).append(this.stageTable[stage][2]).toString());
         }
      }

      if (progress == 120 && this.heroAttackEffectImage == null) {
         this.heroAttackEffectImage = DrawUtil.loadImage("/tx1");
      }

      if (progress == 140 && this.actionMenuImage == null) {
         this.actionMenuImage = DrawUtil.loadImage("/fm1");
      }

      if (this.damageNumberImage == null) {
         this.damageNumberImage = DrawUtil.loadImage("/num1");
      }

      if (this.itemNumberImage == null) {
         this.itemNumberImage = DrawUtil.loadImage("/num2");
      }

      if (this.enemyAttackEffectImage == null) {
         this.enemyAttackEffectImage = DrawUtil.loadImage("/tx3");
      }

      if (this.cursorImage == null) {
         this.cursorImage = DrawUtil.loadImage("/fm2");
      }

      if (this.skillImage == null) {
         this.skillImage = DrawUtil.loadImage("/skill");
      }

   }

   /**
    * Advances the scene by one tick: screenState 0 rolls the enemies, 1 runs one step of the
    * battle machine followed by the hero animations, 2 runs the game-over fade.
    */
   public final void update() {
      switch(this.screenState) {
      case 0:
         // Both arrays are dropped first so the null checks below always allocate them for the new
         // enemy count.
         this.enemyStats = null;
         this.enemyMaxHp = null;
         this.enemyCount = rollEnemyCount(LookupTables.partySize);
         // Each slot's kind is rolled even past enemyCount; only the slots in use are read later.
         this.enemy1Kind = (byte)DrawUtil.randomInt(2);
         this.enemy2Kind = (byte)DrawUtil.randomInt(2);
         this.enemy3Kind = (byte)DrawUtil.randomInt(2);
         this.enemy4Kind = (byte)DrawUtil.randomInt(2);
         // A boss fight takes its count from LookupTables.bossEnemyCount; a count of 2 fixes the
         // kinds to 0 and 1 and clears the field, so that fixed layout applies once.
         if (LookupTables.bossBattle) {
            this.enemyCount = LookupTables.bossEnemyCount;
            if (LookupTables.bossEnemyCount == 2) {
               this.enemy1Kind = 0;
               this.enemy2Kind = 1;
               LookupTables.bossEnemyCount = 0;
            }
         }

         if (this.enemyMaxHp == null) {
            this.enemyMaxHp = new int[this.enemyCount];
         }

         if (this.enemyStats == null) {
            this.enemyStats = new int[this.enemyCount][7];
         }

         // Each slot copies its enemyTable row into enemyStats and stores its starting HP.
         // Example: stage 3 is {1, 2, 3}, so kind 0 gives enemyTable row 2 with 700 HP, 100 attack
         // and 90 defense.
         this.enemy1Alive = true;
         if (this.enemyStats != null) {
            this.enemyStats[0][0] = this.stageTable[this.stageIndex][this.enemy1Kind + 1];
            this.enemyStats[0][1] = this.enemyTable[this.enemyStats[0][0]][0];
            this.enemyStats[0][2] = this.enemyTable[this.enemyStats[0][0]][1];
            this.enemyStats[0][3] = this.enemyTable[this.enemyStats[0][0]][2];
            this.enemyStats[0][4] = this.enemyTable[this.enemyStats[0][0]][3];
            if (this.enemyMaxHp != null) {
               this.enemyMaxHp[0] = this.enemyStats[0][2];
            }

            if (this.enemyCount > 1) {
               this.enemy2Alive = true;
               this.enemyStats[1][0] = this.stageTable[this.stageIndex][this.enemy2Kind + 1];
               this.enemyStats[1][1] = this.enemyTable[this.enemyStats[1][0]][0];
               this.enemyStats[1][2] = this.enemyTable[this.enemyStats[1][0]][1];
               this.enemyStats[1][3] = this.enemyTable[this.enemyStats[1][0]][2];
               this.enemyStats[1][4] = this.enemyTable[this.enemyStats[1][0]][3];
               if (this.enemyMaxHp != null) {
                  this.enemyMaxHp[1] = this.enemyStats[1][2];
               }
            }

            if (this.enemyCount > 2) {
               this.enemy3Alive = true;
               this.enemyStats[2][0] = this.stageTable[this.stageIndex][this.enemy3Kind + 1];
               this.enemyStats[2][1] = this.enemyTable[this.enemyStats[2][0]][0];
               this.enemyStats[2][2] = this.enemyTable[this.enemyStats[2][0]][1];
               this.enemyStats[2][3] = this.enemyTable[this.enemyStats[2][0]][2];
               this.enemyStats[2][4] = this.enemyTable[this.enemyStats[2][0]][3];
               if (this.enemyMaxHp != null) {
                  this.enemyMaxHp[2] = this.enemyStats[2][2];
               }
            }

            if (this.enemyCount > 3) {
               this.enemy4Alive = true;
               this.enemyStats[3][0] = this.stageTable[this.stageIndex][this.enemy4Kind + 1];
               this.enemyStats[3][1] = this.enemyTable[this.enemyStats[3][0]][0];
               this.enemyStats[3][2] = this.enemyTable[this.enemyStats[3][0]][1];
               this.enemyStats[3][3] = this.enemyTable[this.enemyStats[3][0]][2];
               this.enemyStats[3][4] = this.enemyTable[this.enemyStats[3][0]][3];
               if (this.enemyMaxHp != null) {
                  this.enemyMaxHp[3] = this.enemyStats[3][2];
               }
            }
         }

         System.out.println((new StringBuffer(String.valueOf(this.enemyCount))).append("怪物的数量").toString());
         // inBattle true makes battle state 0 fade in before the first round.
         this.inBattle = true;
         this.screenState = 1;
         break;
      case 1:
         // The frame advance at the end of this branch runs after any animation change in the
         // state machine, so the frame it leaves fits the row read here on the next tick.
         this.hero1Sprite = LookupTables.hero1Frames[this.hero1Anim][this.hero1Frame];
         if (LookupTables.partySize > 1) {
            this.hero2Sprite = LookupTables.hero2Frames[this.hero2Anim][this.hero2Frame];
         }

         if (LookupTables.partySize > 2) {
            this.hero3Sprite = LookupTables.hero3Frames[this.hero3Anim][this.hero3Frame];
         }

         // battle state machine
         switch(this.battleState) {
         // State 0 is the fade: in by 20 per tick before a battle, out by 20 per tick after it.
         case 0:
            if (this.inBattle) {
               // Example: from 160 the ninth step goes below 0, is clamped and hands over to state
               // 19 to start the first round.
               LookupTables.fadeLevel -= 20;
               if (LookupTables.fadeLevel < 0) {
                  LookupTables.fadeLevel = 0;
                  this.battleState = 19;
               }
            } else {
               LookupTables.fadeLevel += 20;
               if (LookupTables.fadeLevel >= 160) {
                  LookupTables.fadeLevel = 160;
                  // Once fully dark, every image and enemy array is released and finished is
                  // raised.
                  this.fightImage = null;
                  this.heroImage1 = null;
                  this.heroAttackEffectImage = null;
                  this.heroImage2 = null;
                  this.itemNumberImage = null;
                  this.damageNumberImage = null;
                  this.enemyAttackEffectImage = null;
                  this.heroImage3 = null;
                  this.actionMenuImage = null;
                  this.cursorImage = null;
                  this.skillImage = null;
                  this.enemyMaxHp = null;
                  this.enemyStats = null;
                  if (this.monsterImages != null) {
                     this.monsterImages[0] = null;
                     this.monsterImages[1] = null;
                     this.monsterImages = null;
                  }

                  this.finished = true;
               }
            }
            break;
         case 1:
            // Start of a hero turn: resets the menu to attack, clears the area shake, resets poses
            // and points targetIndex at the first living enemy.
            this.selectedAction = 0;
            this.enemyShakeOffset = 0;
            if (heroDead[0] == 1) {
               this.hero1Anim = 5;
            } else {
               this.hero1Anim = 0;
            }

            if (heroDead[1] == 1) {
               this.hero2Anim = 6;
            } else {
               this.hero2Anim = 0;
            }

            if (heroDead[2] == 1) {
               this.hero3Anim = 6;
            } else {
               this.hero3Anim = 0;
            }

            if (this.enemy1Alive) {
               this.targetIndex = 0;
            } else if (this.enemy2Alive) {
               this.targetIndex = 1;
            } else if (this.enemy3Alive) {
               this.targetIndex = 2;
            } else if (this.enemy4Alive) {
               this.targetIndex = 3;
            }

            this.battleState = 2;
            break;
         case 2:
            // Action menu: handleInput moves selectedAction and, on fire, jumps to 3, 32, 20 or
            // 28.
            if (heroDead[0] == 1) {
               this.hero1Anim = 5;
            } else {
               this.hero1Anim = 0;
            }

            if (heroDead[1] == 1) {
               this.hero2Anim = 6;
            } else {
               this.hero2Anim = 0;
            }

            this.handleInput();
            // These are set after handleInput on every tick, so a plain attack reaches state 3
            // single-target with effect kind 1 and the wave at 180; state 32 overrides them for
            // specials.
            this.targetMode = 1;
            this.attackEffectKind = 1;
            this.skillWaveX = 180;
            break;
         case 3:
            // Target choice: in single-target mode up and down both step targetIndex forward; the
            // block below then skips dead slots and wraps past the last living one.
            if (LookupTables.upPressed || LookupTables.downPressed) {
               if (this.targetMode == 1) {
                  ++this.targetIndex;
               }

               LookupTables.upPressed = false;
               LookupTables.downPressed = false;
            }

            // skip over defeated enemies when cycling the target
            if (!this.enemy4Alive) {
               if (!this.enemy3Alive) {
                  if (!this.enemy2Alive) {
                     this.targetIndex = 0;
                  } else if (!this.enemy1Alive) {
                     this.targetIndex = 1;
                  } else if (this.targetIndex >= 2) {
                     this.targetIndex = 0;
                  }
               } else if (!this.enemy2Alive) {
                  if (!this.enemy1Alive) {
                     this.targetIndex = 2;
                  } else {
                     if (this.targetIndex >= 3) {
                        this.targetIndex = 0;
                     }

                     if (this.targetIndex == 1) {
                        this.targetIndex = 2;
                     }
                  }
               } else if (!this.enemy1Alive) {
                  if (this.targetIndex >= 3) {
                     this.targetIndex = 1;
                  }
               } else if (this.targetIndex >= 3) {
                  this.targetIndex = 0;
               }
            } else if (!this.enemy3Alive) {
               if (!this.enemy2Alive) {
                  if (!this.enemy1Alive) {
                     this.targetIndex = 3;
                  } else {
                     if (this.targetIndex >= 4) {
                        this.targetIndex = 0;
                     }

                     if (this.targetIndex == 1) {
                        this.targetIndex = 3;
                     }
                  }
               } else if (!this.enemy1Alive) {
                  if (this.targetIndex >= 4) {
                     this.targetIndex = 1;
                  }

                  if (this.targetIndex == 2) {
                     this.targetIndex = 3;
                  }
               } else {
                  if (this.targetIndex >= 4) {
                     this.targetIndex = 0;
                  }

                  if (this.targetIndex == 2) {
                     this.targetIndex = 3;
                  }
               }
            } else if (!this.enemy2Alive) {
               if (!this.enemy1Alive) {
                  if (this.targetIndex >= 4) {
                     this.targetIndex = 2;
                  }
               } else {
                  if (this.targetIndex >= 4) {
                     this.targetIndex = 0;
                  }

                  if (this.targetIndex == 1) {
                     this.targetIndex = 2;
                  }
               }
            } else if (!this.enemy1Alive) {
               if (this.targetIndex >= 4) {
                  this.targetIndex = 1;
               }
            } else if (this.targetIndex >= 4) {
               this.targetIndex = 0;
            }

            // Soft right goes back to the menu; fire confirms the target and starts the attack in
            // state 4.
            if (LookupTables.softRightPressed) {
               this.battleState = 2;
               LookupTables.softRightPressed = false;
            }

            if (LookupTables.firePressed) {
               this.battleState = 4;
               LookupTables.firePressed = false;
            }
            break;
         case 4:
            // Attack animation of the acting hero; each case moves the enemy and the effect on set
            // frames and moves on when its animation row ends.
            switch(this.activeHero) {
            case 0:
               // First hero: the normal attack uses row 1 and lands from frame 14, the special
               // uses row 3 and lands from frame 12.
               if (this.selectedAction == 0) {
                  this.hero1Anim = 1;
                  this.attackEffectKind = 1;
                  this.actionLimit = 14;
               }

               if (this.selectedAction == 1) {
                  this.hero1Anim = 3;
                  this.actionLimit = 12;
               }

               if (this.hero1Frame >= this.actionLimit) {
                  // hero1OffsetX/hero1OffsetY move the first hero beside the target from the hit frame onward.
                  // State 5 clears them.
                  this.hero1OffsetX = this.hero1AttackOffsets[this.targetIndex << 1];
                  this.hero1OffsetY = this.hero1AttackOffsets[(this.targetIndex << 1) + 1];
                  // animStep steps the effect frames drawn by paint through 0 to 3.
                  ++this.animStep;
                  if (this.animStep >= 4) {
                     this.animStep = 0;
                  }

                  // The enemy is pushed left one pixel per tick until it stands 2 left of rest;
                  // slot 0 goes from 27 to 25.
                  if (this.enemyPositions[this.targetIndex << 1] > this.enemyRestX[this.targetIndex] - 2) {
                     --this.enemyPositions[this.targetIndex << 1];
                  }
               }

               // After the row's last frame the damage step in state 5 takes over.
               if (this.hero1Frame >= LookupTables.hero1Frames[this.hero1Anim].length - 1) {
                  this.hero1Frame = 0;
                  this.battleState = 5;
               }
               break;
            case 1:
               // Second hero's normal attack: lands from frame 14 of row 1 and ends after that
               // row's last frame.
               if (this.selectedAction == 0) {
                  this.hero2Anim = 1;
                  this.attackEffectKind = 1;
                  if (this.hero2Frame >= 14) {
                     ++this.animStep;
                     if (this.enemyPositions[this.targetIndex << 1] > this.enemyRestX[this.targetIndex] - 2) {
                        --this.enemyPositions[this.targetIndex << 1];
                     }
                  }

                  if (this.animStep >= 4) {
                     this.animStep = 0;
                  }

                  if (this.hero2Frame >= LookupTables.hero2Frames[1].length - 1) {
                     this.hero2Frame = 0;
                     this.battleState = 5;
                  }
               }

               // The second hero's special is the area attack. It runs the effect from frame 24,
               // shakes all enemies through enemyShakeOffset (at most 2), and ends in state 34 instead
               // of 5.
               if (this.selectedAction == 1) {
                  this.hero2Anim = 5;
                  if (this.hero2Frame >= 24) {
                     if (this.attackEffectKind == 5) {
                        // Kind 5 moves its wave left 30 per tick from 180: 150, 120, 90 and so on.
                        this.skillWaveX -= 30;
                     }

                     ++this.animStep;
                     if (this.enemyShakeOffset < 2) {
                        ++this.enemyShakeOffset;
                     }
                  }

                  if (this.animStep >= 4) {
                     this.animStep = 0;
                  }

                  if (this.hero2Frame >= LookupTables.hero2Frames[this.hero2Anim].length - 1) {
                     this.hero2Frame = 0;
                     this.battleState = 34;
                  }
               }
               break;
            case 2:
               // Third hero: the hit window is frames 10 to 14 for the normal attack and 21 to 25
               // for the special, and the enemy only recoils inside that window.
               if (this.selectedAction == 0) {
                  this.hero3Anim = 1;
                  this.attackEffectKind = 1;
                  this.actionLimit = 15;
                  if (this.hero3Frame >= 10 && this.hero3Frame < 15) {
                     ++this.animStep;
                     if (this.enemyPositions[this.targetIndex << 1] > this.enemyRestX[this.targetIndex] - 2) {
                        --this.enemyPositions[this.targetIndex << 1];
                     }
                  }
               }

               if (this.selectedAction == 1) {
                  this.hero3Anim = 5;
                  this.actionLimit = 26;
                  if (this.hero3Frame >= 21 && this.hero3Frame < 26) {
                     ++this.animStep;
                     if (this.enemyPositions[this.targetIndex << 1] > this.enemyRestX[this.targetIndex] - 2) {
                        --this.enemyPositions[this.targetIndex << 1];
                     }
                  }
               }

               if (this.animStep >= 4) {
                  this.animStep = 0;
               }

               // Past actionLimit the enemy walks back one pixel per tick while the animation
               // finishes.
               if (this.hero3Frame > this.actionLimit && this.enemyPositions[this.targetIndex << 1] < this.enemyRestX[this.targetIndex]) {
                  ++this.enemyPositions[this.targetIndex << 1];
               }

               if (this.hero3Frame >= LookupTables.hero3Frames[this.hero3Anim].length - 1) {
                  this.hero3Frame = 0;
                  this.battleState = 5;
               }
            }
            break;
         case 5:
            // Single-target damage: resets poses and offsets, walks the enemy back one pixel per
            // tick and applies damage only once it stands at its rest x.
            if (heroDead[0] == 1) {
               this.hero1Anim = 5;
            } else {
               this.hero1Anim = 0;
            }

            if (heroDead[1] == 1) {
               this.hero2Anim = 6;
            } else {
               this.hero2Anim = 0;
            }

            if (heroDead[2] == 1) {
               this.hero3Anim = 6;
            } else {
               this.hero3Anim = 0;
            }

            this.animStep = 0;
            this.hero1OffsetX = 0;
            this.hero1OffsetY = 0;
            this.actionLimit = 0;
            if (this.enemyPositions[this.targetIndex << 1] < this.enemyRestX[this.targetIndex]) {
               ++this.enemyPositions[this.targetIndex << 1];
            } else {
               this.enemyPositions[this.targetIndex << 1] = this.enemyRestX[this.targetIndex];
               // Damage is attack plus heroStats column 9 minus enemy defense. Example: the first
               // hero at start deals 200 + 0 - 30 = 170 to an enemyTable row 0 enemy.
               this.damageDealt = heroStats[this.activeHero][7] + heroStats[this.activeHero][9] - this.enemyStats[this.targetIndex][4];
               if (this.selectedAction == 1) {
                  // The special triples it, so 170 becomes 510, and empties the hero's anger.
                  this.damageDealt = (heroStats[this.activeHero][7] + heroStats[this.activeHero][9] - this.enemyStats[this.targetIndex][4]) * 3;
                  heroStats[this.activeHero][5] = 0;
               }

               // Clamped to 1..9999 so even a weaker attack scores and toDigits' four digits cover
               // the number.
               if (this.damageDealt <= 0) {
                  this.damageDealt = 1;
               }

               if (this.damageDealt > 9999) {
                  this.damageDealt = 9999;
               }

               this.damageDigits[0] = toDigits(this.damageDealt);
               // Enemy HP is floored at 0.
               this.enemyStats[this.targetIndex][2] -= this.damageDealt;
               if (this.enemyStats[this.targetIndex][2] < 0) {
                  this.enemyStats[this.targetIndex][2] = 0;
               }

               this.battleState = 6;
            }
            break;
         case 6:
            // Holds the damage number for eight ticks, then clears the living flags of slots at 0
            // HP; the enemyCount tests guard rows enemyStats doesn't have.
            if (this.tickCounter <= 6) {
               ++this.tickCounter;
            } else {
               this.tickCounter = 0;
               if (this.enemyStats[0][2] <= 0) {
                  this.enemy1Alive = false;
               }

               if (this.enemyCount > 1 && this.enemyStats[1][2] <= 0) {
                  this.enemy2Alive = false;
               }

               if (this.enemyCount > 2 && this.enemyStats[2][2] <= 0) {
                  this.enemy3Alive = false;
               }

               if (this.enemyCount > 3 && this.enemyStats[3][2] <= 0) {
                  this.enemy4Alive = false;
               }

               // No living enemy means victory; otherwise state 15 hands the turn to the next hero
               // or to the enemy side.
               if (!this.enemy1Alive && !this.enemy2Alive && !this.enemy3Alive && !this.enemy4Alive) {
                  this.battleState = 10;
               } else {
                  this.battleState = 15;
               }
            }
            break;
         case 7:
            // Enemy attack. The enemy steps right to rest + 2, then the hit hero recoils one pixel
            // per tick for four ticks: hero1OffsetX for the first hero, hero2Offset or hero3Offset for
            // the others.
            if (this.enemyPositions[this.targetIndex << 1] < this.enemyRestX[this.targetIndex] + 2) {
               ++this.enemyPositions[this.targetIndex << 1];
            } else {
               switch(this.activeHero) {
               case 0:
                  this.hero1Anim = 2;
                  ++this.hero1OffsetX;
                  ++this.animStep;
                  break;
               case 1:
                  this.hero2Anim = 2;
                  ++this.hero2Offset;
                  ++this.animStep;
                  break;
               case 2:
                  this.hero3Anim = 2;
                  ++this.hero3Offset;
                  ++this.animStep;
               }
            }

            // After four recoil ticks the enemy snaps to rest, and state 8 walks the hit hero's
            // offset back to 0 one pixel per tick before the damage in state 17.
            if (this.animStep >= 4) {
               this.animStep = 0;
               this.enemyPositions[this.targetIndex << 1] = this.enemyRestX[this.targetIndex];
               this.battleState = 8;
            }
            break;
         case 8:
            switch(this.activeHero) {
            case 0:
               if (this.hero1OffsetX > 0) {
                  --this.hero1OffsetX;
               } else {
                  this.hero1OffsetX = 0;
                  this.hero1Anim = 0;
                  this.battleState = 17;
               }
               break;
            case 1:
               if (this.hero2Offset > 0) {
                  --this.hero2Offset;
               } else {
                  this.hero2Offset = 0;
                  this.hero2Anim = 0;
                  this.battleState = 17;
               }
               break;
            case 2:
               if (this.hero3Offset > 0) {
                  --this.hero3Offset;
               } else {
                  this.hero3Offset = 0;
                  this.hero3Anim = 0;
                  this.battleState = 17;
               }
            }
            break;
         case 9:
            // Holds the damage number for eight ticks, then marks the hit hero dead at 0 HP and
            // hands the turn to the next enemy.
            if (this.tickCounter <= 6) {
               ++this.tickCounter;
            } else {
               this.tickCounter = 0;
               if (heroStats[this.activeHero][1] <= 0) {
                  heroStats[this.activeHero][1] = 0;
                  heroDead[this.activeHero] = 1;
                  if (this.activeHero == 0) {
                     this.hero1Anim = 5;
                  }

                  if (this.activeHero == 1) {
                     this.hero2Anim = 6;
                  }

                  if (this.activeHero == 2) {
                     this.hero3Anim = 6;
                  }
               }

               // targetIndex is the enemy that just attacked; the next living slot after it
               // attacks via state 16, and when none is left state 19 starts a new hero round.
               // Example: slots 0 and 2 alive and slot 0 done, so slot 2 attacks next.
               if (this.targetIndex == 0) {
                  if (this.enemy2Alive) {
                     this.targetIndex = 1;
                     this.battleState = 16;
                  } else if (this.enemy3Alive) {
                     this.targetIndex = 2;
                     this.battleState = 16;
                  } else if (this.enemy4Alive) {
                     this.targetIndex = 3;
                     this.battleState = 16;
                  } else {
                     this.battleState = 19;
                  }
               } else if (this.targetIndex == 1) {
                  if (this.enemy3Alive) {
                     this.targetIndex = 2;
                     this.battleState = 16;
                  } else if (this.enemy4Alive) {
                     this.targetIndex = 3;
                     this.battleState = 16;
                  } else {
                     this.battleState = 19;
                  }
               } else if (this.targetIndex == 2) {
                  if (this.enemy4Alive) {
                     this.targetIndex = 3;
                     this.battleState = 16;
                  } else {
                     this.battleState = 19;
                  }
               } else {
                  this.battleState = 19;
               }
            }

            // The wipe checks run on every tick of this state and override the choice above, so on
            // the tick the last hero is marked dead the flow goes to the revive offer in state 36.
            if (LookupTables.partySize == 1 && heroDead[0] == 1) {
               this.battleState = 36;
            }

            if (LookupTables.partySize == 2 && heroDead[0] == 1 && heroDead[1] == 1) {
               this.battleState = 36;
            }

            if (LookupTables.partySize == 3 && heroDead[0] == 1 && heroDead[1] == 1 && heroDead[2] == 1) {
               this.battleState = 36;
            }
            break;
         case 10:
            // Victory: living heroes take the victory row, dead ones keep the dead pose.
            if (heroDead[0] == 1) {
               this.hero1Anim = 5;
            } else {
               this.hero1Anim = 4;
            }

            if (LookupTables.partySize > 1) {
               if (heroDead[1] == 1) {
                  this.hero2Anim = 6;
               } else {
                  this.hero2Anim = 4;
               }
            }

            if (LookupTables.partySize > 2) {
               if (heroDead[2] == 1) {
                  this.hero3Anim = 6;
               } else {
                  this.hero3Anim = 4;
               }
            }

            // Exp and gold are summed over every enemy slot from enemyTable columns 4 and 5.
            // Example: two row 0 enemies give 50 exp and 10 gold.
            this.expGained = 0;
            if (this.enemyStats != null) {
               this.enemyStats[0][5] = this.enemyTable[this.enemyStats[0][0]][4];
               this.enemyStats[0][6] = this.enemyTable[this.enemyStats[0][0]][5];
               this.expGained = this.enemyStats[0][5];
               this.goldGained = this.enemyStats[0][6];
               if (this.enemyCount > 1) {
                  this.enemyStats[1][5] = this.enemyTable[this.enemyStats[1][0]][4];
                  this.enemyStats[1][6] = this.enemyTable[this.enemyStats[1][0]][5];
                  this.expGained = this.enemyStats[0][5] + this.enemyStats[1][5];
                  this.goldGained = this.enemyStats[0][6] + this.enemyStats[1][6];
               }

               if (this.enemyCount > 2) {
                  this.enemyStats[2][5] = this.enemyTable[this.enemyStats[2][0]][4];
                  this.enemyStats[2][6] = this.enemyTable[this.enemyStats[2][0]][5];
                  this.expGained = this.enemyStats[0][5] + this.enemyStats[1][5] + this.enemyStats[2][5];
                  this.goldGained = this.enemyStats[0][6] + this.enemyStats[1][6] + this.enemyStats[2][6];
               }

               if (this.enemyCount > 3) {
                  this.enemyStats[3][5] = this.enemyTable[this.enemyStats[3][0]][4];
                  this.enemyStats[3][6] = this.enemyTable[this.enemyStats[3][0]][5];
                  this.expGained = this.enemyStats[0][5] + this.enemyStats[1][5] + this.enemyStats[2][5] + this.enemyStats[3][5];
                  this.goldGained = this.enemyStats[0][6] + this.enemyStats[1][6] + this.enemyStats[2][6] + this.enemyStats[3][6];
               }
            }

            // MenuScreen.buffer[3] and [5] act as multipliers minus one: 0 leaves rewards
            // unchanged, 1 doubles them.
            this.expGained *= MenuScreen.buffer[3] + 1;
            this.goldGained *= MenuScreen.buffer[5] + 1;
            // Each party member gets the full amount; it isn't split between them.
            heroStats[0][11] += this.expGained;
            if (LookupTables.partySize > 1) {
               heroStats[1][11] += this.expGained;
            }

            if (LookupTables.partySize > 2) {
               heroStats[2][11] += this.expGained;
            }

            // Gold stops at 999999.
            gold += this.goldGained;
            if (gold >= 1000000) {
               gold = 999999;
            }

            // A press left over from the battle can't skip the reward panel.
            LookupTables.firePressed = false;
            this.battleState = 11;
            break;
         case 11:
            // Reward panel; fire moves on to the level check in state 18.
            if (LookupTables.firePressed) {
               this.battleState = 18;
               LookupTables.firePressed = false;
            }
            break;
         case 12: {
            // Raises activeHero by one level. Example for the first hero at level 1 with 50 exp:
            // exp drops to 0, level 2, attack 320, defense 62, max HP 160, next threshold 2 * 2 *
            // 50 = 200.
            this.levelUpHp = 0;
            int oldMaxHp = heroStats[this.activeHero][2];
            // Subtracting the old threshold keeps any surplus exp toward the next level.
            heroStats[this.activeHero][11] -= heroStats[this.activeHero][12];
            heroStats[this.activeHero][0] += this.levelUpStats[this.activeHero][0];
            heroStats[this.activeHero][7] += this.levelUpStats[this.activeHero][3];
            heroStats[this.activeHero][8] += this.levelUpStats[this.activeHero][4];
            // Max HP grows by the new level times levelUpStats column 1, while current HP is left
            // as it was.
            heroStats[this.activeHero][2] += heroStats[this.activeHero][0] * this.levelUpStats[this.activeHero][1];
            heroStats[this.activeHero][12] = heroStats[this.activeHero][0] * heroStats[this.activeHero][0] * this.levelUpStats[this.activeHero][5];
            this.levelUpHp = heroStats[this.activeHero][2] - oldMaxHp;
            this.battleState = 13;
            break;
         }
         case 13:
            if (LookupTables.firePressed) {
               this.battleState = 18;
               LookupTables.firePressed = false;
            }
            break;
         case 14:
            // The game-over panel grows 15 pixels per tick; from 0 it is full after eight ticks,
            // and the next tick raises allDefeated, which shows the text.
            if (this.gameOverPanelHeight < 120) {
               this.gameOverPanelHeight += 15;
            } else {
               this.gameOverPanelHeight = 120;
               allDefeated = true;
            }

            // Fire then starts the game-over fade of screenState 2.
            if (allDefeated && LookupTables.firePressed) {
               this.screenState = 2;
               LookupTables.firePressed = false;
            }
            break;
         case 15:
            // Hands the turn to the next living party member after activeHero; when none is left,
            // the first living enemy becomes the attacker and state 16 picks its target.
            if (this.activeHero == 0) {
               if (LookupTables.partySize > 1 && heroDead[1] == 0) {
                  this.activeHero = 1;
                  this.battleState = 1;
               } else if (LookupTables.partySize > 2 && heroDead[2] == 0) {
                  this.activeHero = 2;
                  this.battleState = 1;
               } else {
                  if (this.enemy1Alive) {
                     this.targetIndex = 0;
                  } else if (this.enemy2Alive) {
                     this.targetIndex = 1;
                  } else if (this.enemy3Alive) {
                     this.targetIndex = 2;
                  } else if (this.enemy4Alive) {
                     this.targetIndex = 3;
                  }

                  this.battleState = 16;
               }
            } else if (this.activeHero == 1) {
               if (LookupTables.partySize > 2 && heroDead[2] == 0) {
                  this.activeHero = 2;
                  this.battleState = 1;
               } else {
                  if (this.enemy1Alive) {
                     this.targetIndex = 0;
                  } else if (this.enemy2Alive) {
                     this.targetIndex = 1;
                  } else if (this.enemy3Alive) {
                     this.targetIndex = 2;
                  } else if (this.enemy4Alive) {
                     this.targetIndex = 3;
                  }

                  this.battleState = 16;
               }
            } else if (this.activeHero == 2) {
               if (this.enemy1Alive) {
                  this.targetIndex = 0;
               } else if (this.enemy2Alive) {
                  this.targetIndex = 1;
               } else if (this.enemy3Alive) {
                  this.targetIndex = 2;
               } else if (this.enemy4Alive) {
                  this.targetIndex = 3;
               }

               this.battleState = 16;
            }
            break;
         case 16:
            // pick a living hero for the enemy to attack
            this.activeHero = (byte)DrawUtil.randomInt(LookupTables.partySize);
            // With two heroes a dead one redirects the roll to the other. With three, each dead
            // hero triggers a reroll among the other two and a second dead hero fixes the pick;
            // with only the second hero dead the pick is 0 or 2.
            if (LookupTables.partySize == 2) {
               if (heroDead[0] == 1) {
                  this.activeHero = 1;
               }

               if (heroDead[1] == 1) {
                  this.activeHero = 0;
               }
            }

            if (LookupTables.partySize == 3) {
               if (heroDead[0] == 1) {
                  this.activeHero = (byte)(DrawUtil.randomInt(2) + 1);
                  if (heroDead[1] == 1) {
                     this.activeHero = 2;
                  }

                  if (heroDead[2] == 1) {
                     this.activeHero = 1;
                  }
               }

               if (heroDead[1] == 1) {
                  if (DrawUtil.randomInt(2) == 0) {
                     this.activeHero = 0;
                  } else {
                     this.activeHero = 2;
                  }

                  if (heroDead[0] == 1) {
                     this.activeHero = 2;
                  }

                  if (heroDead[2] == 1) {
                     this.activeHero = 0;
                  }
               }

               if (heroDead[2] == 1) {
                  this.activeHero = (byte)DrawUtil.randomInt(2);
                  if (heroDead[0] == 1) {
                     this.activeHero = 1;
                  }

                  if (heroDead[1] == 1) {
                     this.activeHero = 0;
                  }
               }
            }

            this.battleState = 7;
            break;
         case 17:
            // Applies the attacking enemy's hit to activeHero.
            this.animStep = 0;
            this.enemyPositions[this.targetIndex << 1] = this.enemyRestX[this.targetIndex];
            // Damage is enemy attack minus the sum of hero defense and column 10. Example: an
            // enemyTable row 0 enemy with attack 60 against the first hero at start with defense
            // 50 deals 10.
            this.damageTaken = this.enemyStats[this.targetIndex][3] - (heroStats[this.activeHero][8] + heroStats[this.activeHero][10]);
            if (this.damageTaken <= 0) {
               this.damageTaken = 1;
            }

            if (this.damageTaken >= 9999) {
               this.damageTaken = 9999;
            }

            this.damageDigits[0] = toDigits(this.damageTaken);
            // Anger gain: a hit of 10 or less adds 4 plus DrawUtil.randomInt(6); a bigger hit adds
            // damage * 200 / max HP, so 30 damage to a 150 max HP hero adds 40. The total is
            // capped at 100 just below.
            if (this.damageTaken <= 10) {
               heroStats[this.activeHero][5] += 4 + DrawUtil.randomInt(6);
            } else {
               heroStats[this.activeHero][5] += this.damageTaken * 200 / heroStats[this.activeHero][2];
            }

            heroStats[this.activeHero][1] -= this.damageTaken;
            if (heroStats[this.activeHero][5] >= 100) {
               heroStats[this.activeHero][5] = 100;
            }

            if (heroStats[this.activeHero][1] <= 0) {
               heroStats[this.activeHero][1] = 0;
            }

            this.battleState = 9;
            break;
         case 18:
            // Checks heroes in order 0, 1, 2 for exp at or above the threshold and levels the
            // first one found; state 13 returns here, so several level-ups are shown one after
            // another. When none qualifies, inBattle goes false and state 0 fades the battle out.
            if (heroStats[0][11] >= heroStats[0][12]) {
               this.activeHero = 0;
               this.battleState = 12;
            } else if (heroStats[1][11] >= heroStats[1][12]) {
               this.activeHero = 1;
               this.battleState = 12;
            } else if (heroStats[2][11] >= heroStats[2][12]) {
               this.activeHero = 2;
               this.battleState = 12;
            } else {
               this.battleState = 0;
               this.inBattle = false;
            }
            break;
         case 19:
            // New round: the first living hero acts, and with the first two dead the third is
            // chosen.
            if (heroDead[0] == 1) {
               if (heroDead[1] == 1) {
                  this.activeHero = 2;
               } else {
                  this.activeHero = 1;
               }
            } else {
               this.activeHero = 0;
            }

            this.battleState = 1;
            break;
         case 20:
            // Item list. Up and down wrap within MenuScreen.bagItemCount. Fire with no items stays
            // here.
            if (LookupTables.upPressed) {
               --this.itemCursor;
               if (this.itemCursor < 0) {
                  this.itemCursor = MenuScreen.bagItemCount - 1;
               }

               LookupTables.upPressed = false;
            }

            if (LookupTables.downPressed) {
               ++this.itemCursor;
               if (this.itemCursor > MenuScreen.bagItemCount - 1) {
                  this.itemCursor = 0;
               }

               LookupTables.downPressed = false;
            }

            // Fire with items moves to choosing a hero in state 21; with an empty bag the state
            // stays 20.
            if (LookupTables.firePressed) {
               if (MenuScreen.bagItemCount > 0) {
                  this.battleState = 21;
               } else {
                  this.battleState = 20;
               }

               LookupTables.firePressed = false;
            }

            if (LookupTables.softRightPressed) {
               this.battleState = 2;
               LookupTables.softRightPressed = false;
            }

            // Fire is cleared again whether or not it was read above.
            LookupTables.firePressed = false;
            break;
         case 21:
            // Choosing which hero takes the item; up and down wrap within partySize, fire checks
            // the item in state 22, soft right returns to the list with both cursors at 0.
            if (LookupTables.firePressed) {
               this.battleState = 22;
               LookupTables.firePressed = false;
            }

            if (LookupTables.softRightPressed) {
               this.heroCursor = 0;
               this.itemCursor = 0;
               this.battleState = 20;
               LookupTables.softRightPressed = false;
            }

            if (LookupTables.upPressed) {
               --this.heroCursor;
               if (this.heroCursor < 0) {
                  this.heroCursor = LookupTables.partySize - 1;
               }

               LookupTables.upPressed = false;
            }

            if (LookupTables.downPressed) {
               ++this.heroCursor;
               if (this.heroCursor > LookupTables.partySize - 1) {
                  this.heroCursor = 0;
               }

               LookupTables.downPressed = false;
            }
            break;
         case 22:
            // MenuScreen.itemStats[id][1] is the item type (0 heals HP, 1 adds anger, 2 revives) and [2] its
            // amount. A revive only works on a dead hero (else 25). Other items only work on a
            // living hero (26). A full HP or anger bar refuses the item (27).
            if (MenuScreen.itemStats[MenuScreen.bagItemIds[this.itemCursor]][1] == 2) {
               if (heroDead[this.heroCursor] == 1) {
                  heroDead[this.heroCursor] = 0;
                  if (this.heroCursor == 0) {
                     this.hero1Anim = 0;
                  } else if (this.heroCursor == 1) {
                     this.hero2Anim = 0;
                  } else {
                     this.hero3Anim = 0;
                  }

                  this.itemAmount = MenuScreen.itemStats[MenuScreen.bagItemIds[this.itemCursor]][2];
                  this.battleState = 23;
               } else {
                  this.battleState = 25;
               }
            } else if (heroDead[this.heroCursor] == 1) {
               this.battleState = 26;
            } else {
               if (MenuScreen.itemStats[MenuScreen.bagItemIds[this.itemCursor]][1] == 0) {
                  if (heroStats[this.heroCursor][1] == heroStats[this.heroCursor][2]) {
                     this.battleState = 27;
                  } else {
                     this.itemAmount = MenuScreen.itemStats[MenuScreen.bagItemIds[this.itemCursor]][2];
                     this.battleState = 23;
                  }
               }

               if (MenuScreen.itemStats[MenuScreen.bagItemIds[this.itemCursor]][1] == 1) {
                  if (heroStats[this.heroCursor][5] == heroStats[this.heroCursor][6]) {
                     this.battleState = 27;
                  } else {
                     this.itemAmount = MenuScreen.itemStats[MenuScreen.bagItemIds[this.itemCursor]][2];
                     this.battleState = 23;
                  }
               }
            }

            // The digits are prepared for the number drawn in state 23.
            this.damageDigits[0] = toDigits(this.itemAmount);
            break;
         case 23:
            // Waits ten ticks, then spends one of the item and applies its amount.
            if (this.tickCounter <= 8) {
               ++this.tickCounter;
            } else {
               this.tickCounter = 0;
               --MenuScreen.bagItemCounts[this.itemCursor];
               // Type 1 goes to anger; types 0 and 2 go to HP, so a revive brings the hero back
               // with itemAmount HP.
               if (MenuScreen.itemStats[MenuScreen.bagItemIds[this.itemCursor]][1] != 2 && MenuScreen.itemStats[MenuScreen.bagItemIds[this.itemCursor]][1] != 0) {
                  heroStats[this.heroCursor][5] += this.itemAmount;
               } else {
                  heroStats[this.heroCursor][1] += this.itemAmount;
               }

               // An emptied slot is removed in state 24; either way the item uses up the hero's
               // turn and the flow continues through state 15.
               if (MenuScreen.bagItemCounts[this.itemCursor] <= 0) {
                  MenuScreen.bagItemCounts[this.itemCursor] = 0;
                  this.battleState = 24;
               } else {
                  this.battleState = 15;
               }
            }

            // Clamped to the maximums on each tick. Example: a hero at 140 of 150 HP using a 50 HP
            // item ends at 150.
            if (heroStats[this.heroCursor][5] > heroStats[this.heroCursor][6]) {
               heroStats[this.heroCursor][5] = heroStats[this.heroCursor][6];
            }

            if (heroStats[this.heroCursor][1] > heroStats[this.heroCursor][2]) {
               heroStats[this.heroCursor][1] = heroStats[this.heroCursor][2];
            }
            break;
         case 24:
            // Moves the emptied slot to the end by swapping it forward, then shortens the bag.
            // Example: counts {2, 0, 3} become {2, 3, 0} with their ids swapped alongside, then
            // bagItemCount drops from 3 to 2.
            for(int i = 0; i < MenuScreen.bagItemCount; ++i) {
               if (MenuScreen.bagItemCounts[i] == 0) {
                  int current = i;
                  int next;
                  if ((next = i + 1) >= MenuScreen.bagItemCount - 1) {
                     next = MenuScreen.bagItemCount - 1;
                  }

                  if (MenuScreen.bagItemCounts[current] <= MenuScreen.bagItemCounts[i]) {
                     byte count = MenuScreen.bagItemCounts[current];
                     MenuScreen.bagItemCounts[current] = MenuScreen.bagItemCounts[next];
                     MenuScreen.bagItemCounts[next] = count;
                     byte id = MenuScreen.bagItemIds[current];
                     MenuScreen.bagItemIds[current] = MenuScreen.bagItemIds[next];
                     MenuScreen.bagItemIds[next] = id;
                  }
               }
            }

            // The cursor moves to the new last item.
            --MenuScreen.bagItemCount;
            if (MenuScreen.bagItemCount > 0) {
               this.itemCursor = (byte)(MenuScreen.bagItemCount - 1);
            }

            this.battleState = 15;
            break;
         case 25:
         case 26:
         case 27:
            // Item refusal messages stay for ten ticks, then the hero choice in state 21 returns.
            if (this.tickCounter <= 8) {
               ++this.tickCounter;
            } else {
               this.tickCounter = 0;
               this.battleState = 21;
            }
            break;
         case 28:
            // Escape confirmation: fire tries to escape, except in a boss battle, which shows a
            // refusal; soft right returns to the menu.
            if (LookupTables.firePressed) {
               if (LookupTables.bossBattle) {
                  this.battleState = 29;
               } else {
                  this.battleState = 30;
                  this.escapeResult = 0;
               }

               LookupTables.firePressed = false;
            }

            if (LookupTables.softRightPressed) {
               this.battleState = 2;
               LookupTables.softRightPressed = false;
            }
            break;
         case 29:
            // The boss refusal stays for ten ticks, then the menu returns.
            if (this.tickCounter <= 8) {
               ++this.tickCounter;
            } else {
               this.tickCounter = 0;
               this.battleState = 2;
            }
            break;
         case 30:
            // Progress rises 10 per tick and reaches 80 after eight ticks; paint draws it as a
            // bar.
            this.tickCounter += 10;
            if (this.tickCounter >= 80) {
               this.tickCounter = 0;
               this.escapeMessage = null;
               // A roll of 0 succeeds.
               this.escapeResult = (byte)DrawUtil.randomInt(2);
               if (this.escapeResult == 0) {
                  this.escapeMessage = "逃跑成功";
               } else {
                  this.escapeMessage = "逃跑失败";
               }

               this.battleState = 31;
            }
            break;
         case 31:
            // After ten ticks a success fades the battle out through state 0; with two or three
            // heroes a failure moves activeHero to the last party slot, so state 15 skips the
            // remaining heroes and the enemies attack.
            if (this.tickCounter <= 8) {
               ++this.tickCounter;
            } else {
               this.tickCounter = 0;
               if (this.escapeResult == 0) {
                  this.screenState = 1;
                  this.battleState = 0;
                  this.inBattle = false;
               } else {
                  if (LookupTables.partySize == 2) {
                     this.activeHero = 1;
                  } else if (LookupTables.partySize == 3) {
                     this.activeHero = 2;
                  }

                  this.battleState = 15;
               }
            }
            break;
         case 32:
            // A special needs a full anger bar (100). The second hero's special hits all enemies
            // (targetMode 2, kind 2 or 5). The others stay single-target (kind 1, or 3/4).
            // attackEffectKind holds the drawSkill kind, and each variant has equal odds.
            if (heroStats[this.activeHero][5] >= 100) {
               if (this.activeHero == 1) {
                  this.targetMode = 2;
                  if (DrawUtil.randomInt(2) == 0) {
                     this.attackEffectKind = 2;
                  } else {
                     this.attackEffectKind = 5;
                  }
               } else if (this.activeHero == 0) {
                  this.targetMode = 1;
                  if (DrawUtil.randomInt(2) == 0) {
                     this.attackEffectKind = 1;
                  } else {
                     this.attackEffectKind = 3;
                  }
               } else if (this.activeHero == 2) {
                  this.targetMode = 1;
                  if (DrawUtil.randomInt(2) == 0) {
                     this.attackEffectKind = 1;
                  } else {
                     this.attackEffectKind = 4;
                  }
               }

               // Full anger goes to targeting in state 3; anything less shows the anger message in
               // state 33 and then returns to the menu.
               this.battleState = 3;
            } else {
               this.battleState = 33;
            }
            break;
         case 33:
            // The message stays for ten ticks before the menu returns.
            if (this.tickCounter <= 8) {
               ++this.tickCounter;
            } else {
               this.tickCounter = 0;
               this.battleState = 2;
            }
            break;
         case 34:
            if (heroDead[1] == 1) {
               this.hero2Anim = 6;
            } else {
               this.hero2Anim = 0;
            }

            this.skillWaveX = 180;
            this.animStep = 0;
            this.actionLimit = 0;
            // enemyShakeOffset counts the shake back down before the damage lands, so the shift drawn
            // in paint returns to 0.
            if (this.enemyShakeOffset > 0) {
               --this.enemyShakeOffset;
            } else {
               this.enemyShakeOffset = 0;
               // The attack includes column 9, as single-target damage does.
               int attack = heroStats[this.activeHero][7] + heroStats[this.activeHero][9];
               heroStats[this.activeHero][5] = 0;

               // the special attack hits every enemy for double damage
               for(int i = 0; i < this.enemyCount; ++i) {
                  // The shift binds after the subtraction, so this is (attack - defense) * 2.
                  // Example: the second hero at start, attack 350, against defense 30 deals 640.
                  // Slots already at 0 HP are hit too and stay at 0.
                  this.enemyDamage[i] = attack - this.enemyStats[i][4] << 1;
                  if (this.enemyDamage[i] <= 0) {
                     this.enemyDamage[i] = 1;
                  }

                  if (this.enemyDamage[i] > 9999) {
                     this.enemyDamage[i] = 9999;
                  }

                  this.damageDigits[i] = toDigits(this.enemyDamage[i]);
                  this.enemyStats[i][2] -= this.enemyDamage[i];
                  if (this.enemyStats[i][2] < 0) {
                     this.enemyStats[i][2] = 0;
                  }
               }

               this.battleState = 35;
            }
            break;
         case 35:
            // Same end check as state 6 after the area damage: eight ticks, then the living flags
            // are updated and either victory or the next turn follows.
            if (this.tickCounter <= 6) {
               ++this.tickCounter;
            } else {
               this.tickCounter = 0;
               if (this.enemyStats[0][2] <= 0) {
                  this.enemy1Alive = false;
               }

               if (this.enemyCount > 1 && this.enemyStats[1][2] <= 0) {
                  this.enemy2Alive = false;
               }

               if (this.enemyCount > 2 && this.enemyStats[2][2] <= 0) {
                  this.enemy3Alive = false;
               }

               if (this.enemyCount > 3 && this.enemyStats[3][2] <= 0) {
                  this.enemy4Alive = false;
               }

               if (!this.enemy1Alive && !this.enemy2Alive && !this.enemy3Alive && !this.enemy4Alive) {
                  this.battleState = 10;
               } else {
                  this.battleState = 15;
               }
            }
            break;
         case 36:
            // Whole party down: fire opens the revive prompt in state 37, soft right goes to the
            // game-over panel in state 14.
            if (LookupTables.softRightPressed) {
               this.battleState = 14;
               LookupTables.softRightPressed = false;
            }

            if (LookupTables.firePressed) {
               this.battleState = 37;
               LookupTables.firePressed = false;
            }
            break;
         case 37:
            // Each accepted dialog adds one to MenuScreen.buffer[8]. State 38 sends the flow
            // back here until that count reaches 2, so two accepts are needed before the count
            // resets. A refusal shows the failure panel (40) and then goes to game over.
            if (MenuScreen.showPrompt("原地复活，并且血怒全满!", MenuScreen.battlesPerReward)) {
               ++MenuScreen.buffer[8];
               this.battleState = 38;
            } else {
               this.battleState = 40;
            }
            break;
         case 38:
            if (MenuScreen.buffer[8] >= 2) {
               MenuScreen.buffer[8] = 0;
               this.battleState = 39;
            } else {
               this.battleState = 37;
            }
            break;
         case 39:
            // After ten ticks each party member is revived with full HP and anger, and a new round
            // starts in state 19.
            if (this.tickCounter <= 8) {
               ++this.tickCounter;
            } else {
               this.tickCounter = 0;
               heroDead[0] = 0;
               this.hero1Anim = 0;
               heroStats[0][1] = heroStats[0][2];
               heroStats[0][5] = heroStats[0][6];
               if (LookupTables.partySize > 1) {
                  heroDead[1] = 0;
                  this.hero2Anim = 0;
                  heroStats[1][1] = heroStats[1][2];
                  heroStats[1][5] = heroStats[1][6];
               }

               if (LookupTables.partySize > 2) {
                  heroDead[2] = 0;
                  this.hero3Anim = 0;
                  heroStats[2][1] = heroStats[2][2];
                  heroStats[2][5] = heroStats[2][6];
               }

               this.battleState = 19;
            }
            break;
         case 40:
            // The failure panel stays for ten ticks, then the game-over panel follows.
            if (this.tickCounter <= 8) {
               ++this.tickCounter;
            } else {
               this.tickCounter = 0;
               this.battleState = 14;
            }
         }

         // advance each hero's animation frame
         if (this.hero1Frame >= LookupTables.hero1Frames[this.hero1Anim].length - 1) {
            this.hero1Frame = 0;
         } else {
            ++this.hero1Frame;
         }

         if (LookupTables.partySize > 1) {
            if (this.hero2Frame >= LookupTables.hero2Frames[this.hero2Anim].length - 1) {
               this.hero2Frame = 0;
            } else {
               ++this.hero2Frame;
            }
         }

         if (LookupTables.partySize > 2) {
            if (this.hero3Frame >= LookupTables.hero3Frames[this.hero3Anim].length - 1) {
               this.hero3Frame = 0;
            } else {
               ++this.hero3Frame;
            }
         }

         // Every input flag is cleared at the end of each battle tick, so an unread press doesn't
         // carry over.
         LookupTables.upPressed = false;
         LookupTables.downPressed = false;
         LookupTables.leftPressed = false;
         LookupTables.rightPressed = false;
         LookupTables.firePressed = false;
         LookupTables.softRightPressed = false;
         break;
      case 2:
         // Game-over fade: darkens 16 per tick to 160, releases images and enemy arrays, and
         // raises allDefeated and finished.
         LookupTables.fadeLevel += 16;
         if (LookupTables.fadeLevel >= 160) {
            LookupTables.fadeLevel = 160;
            if (this.monsterImages != null) {
               this.monsterImages[0] = null;
               this.monsterImages[1] = null;
               this.monsterImages = null;
            }

            this.skillImage = null;
            this.fightImage = null;
            this.heroImage1 = null;
            this.damageNumberImage = null;
            this.heroAttackEffectImage = null;
            this.actionMenuImage = null;
            this.cursorImage = null;
            this.enemyAttackEffectImage = null;
            this.bossImage = null;
            this.enemyStats = null;
            this.heroImage2 = null;
            this.itemNumberImage = null;
            this.enemyAttackEffectImage = null;
            this.heroImage3 = null;
            this.enemyMaxHp = null;
            allDefeated = true;
            this.finished = true;
         }
      }

   }

   /**
    * Draws screenState 1 as background, living enemies with HP bars, the hero sprites, the party
    * status and then an overlay chosen by battleState; screenState 2 draws only the fade. Anchors
    * 33 and 17 are Graphics.HCENTER with BOTTOM and with TOP, and 36 and 40 are LEFT and RIGHT
    * with BOTTOM.
    */
   public final void paint(Graphics graphics) {
      switch(this.screenState) {
      case 1:
         // The top panel holds the message line at y 20; the bottom panel holds the party status
         // and menus.
         DrawUtil.drawPanel(graphics, 3, 3, 234, 64);
         DrawUtil.drawPanel(graphics, 3, 201, 234, 115);
         if (this.fightImage != null) {
            graphics.drawImage(this.fightImage, 120, 70, 17);
         }

         // The area special shakes every enemy left by enemyShakeOffset px, and the HP bars move with
         // them.
         int shift = this.enemyShakeOffset;
         // Each living enemy is drawn from the image of its kind at its slot point, shifted left
         // by the area shake.
         if (this.monsterImages != null) {
            if (this.enemy1Alive && this.monsterImages[this.enemy1Kind] != null) {
               graphics.drawImage(this.monsterImages[this.enemy1Kind], this.enemyPositions[0] - shift, this.enemyPositions[1], 33);
               this.drawHpBar(graphics, shift, 0);
            }

            if (this.enemy2Alive && this.monsterImages[this.enemy2Kind] != null) {
               graphics.drawImage(this.monsterImages[this.enemy2Kind], this.enemyPositions[2] - shift, this.enemyPositions[3], 33);
               this.drawHpBar(graphics, shift, 1);
            }

            if (this.enemy3Alive && this.monsterImages[this.enemy3Kind] != null) {
               graphics.drawImage(this.monsterImages[this.enemy3Kind], this.enemyPositions[4] - shift, this.enemyPositions[5], 33);
               this.drawHpBar(graphics, shift, 2);
            }

            if (this.enemy4Alive && this.monsterImages[this.enemy4Kind] != null) {
               graphics.drawImage(this.monsterImages[this.enemy4Kind], this.enemyPositions[6] - shift, this.enemyPositions[7], 33);
               this.drawHpBar(graphics, shift, 3);
            }
         }

         // Heroes are drawn third, first, second, so the second hero is painted over the other
         // two.
         if (LookupTables.partySize > 2) {
            // hero3Parts[sprite] gives a clip number and a (dx, dy) from base point (195, 140);
            // the clip number times 4 indexes four values in hero3Clips.
            int clip = LookupTables.hero3Parts[this.hero3Sprite][0] << 2;
            if (this.heroImage3 != null) {
               DrawUtil.drawImageRegion(graphics, this.heroImage3, LookupTables.hero3Clips[clip], LookupTables.hero3Clips[clip + 1], LookupTables.hero3Clips[clip + 2], LookupTables.hero3Clips[clip + 3], this.hero3Offset + 195 + LookupTables.hero3Parts[this.hero3Sprite][1], 140 + LookupTables.hero3Parts[this.hero3Sprite][2]);
            }
         }

         this.drawHero1Sprite(graphics, this.hero1OffsetX, this.hero1OffsetY);
         if (LookupTables.partySize > 1) {
            int clip = LookupTables.hero2Parts[this.hero2Sprite][0] << 2;
            if (this.heroImage2 != null) {
               DrawUtil.drawImageRegion(graphics, this.heroImage2, LookupTables.hero2Clips[clip], LookupTables.hero2Clips[clip + 1], LookupTables.hero2Clips[clip + 2], LookupTables.hero2Clips[clip + 3], this.hero2Offset + 195 + LookupTables.hero2Parts[this.hero2Sprite][1], 190 + LookupTables.hero2Parts[this.hero2Sprite][2]);
            }
         }

         // Status columns are 80 pixels apart, one per party member, with name, HP and anger as
         // text and bars.
         for(int i = 0; i < LookupTables.partySize; ++i) {
            graphics.setColor(6039318);
            graphics.drawRect(30 + i * 80, 225, 45, 5);
            graphics.drawRect(30 + i * 80, 265, 45, 5);
            graphics.drawString(heroNames[i], 20 + i * 80, 205, 0);
            graphics.drawString("血", 12 + i * 80, 225, 0);
            graphics.drawString((new StringBuffer(String.valueOf(heroStats[i][1]))).append(" / ").append(heroStats[i][2]).toString(), 12 + i * 80, 245, 0);
            graphics.drawString("怒", 12 + i * 80, 265, 0);
            graphics.drawString((new StringBuffer(String.valueOf(heroStats[i][5]))).append(" / ").append(heroStats[i][6]).toString(), 12 + i * 80, 285, 0);
            graphics.setColor(16711680);
            // Bar widths scale to 44 pixels: 75 of 150 HP draws 22 pixels, and 50 of 100 anger
            // also draws 22; 16711680 is 0xFF0000.
            graphics.fillRect(31 + i * 80, 226, 44 * heroStats[i][1] / heroStats[i][2], 4);
            graphics.setColor(255, 166, 38);
            graphics.fillRect(31 + i * 80, 266, 44 * heroStats[i][5] / heroStats[i][6], 4);
         }

         switch(this.battleState) {
         case 0:
            DrawUtil.drawLetterbox(graphics, LookupTables.fadeLevel);
            break;
         case 2:
            graphics.setColor(6039318);
            graphics.drawString((new StringBuffer(String.valueOf(heroNames[this.activeHero]))).append("行动中").toString(), 120, 20, 17);
            this.drawActionIcons(graphics);
            break;
         case 3:
            if (this.cursorImage != null) {
               // cursorClips[4..7] marks the acting hero; targetMode 1 marks targetIndex, 2 marks
               // every living enemy.
               graphics.drawRegion(this.cursorImage, LookupTables.cursorClips[4], LookupTables.cursorClips[5], LookupTables.cursorClips[6], LookupTables.cursorClips[7], 0, this.heroPositions[this.activeHero << 1], this.heroPositions[(this.activeHero << 1) + 1], 33);
               switch(this.targetMode) {
               case 1:
                  // The marker is lifted by the enemy's height, enemyStats[i][1], to sit over the
                  // bottom-anchored sprite.
                  graphics.drawRegion(this.cursorImage, LookupTables.cursorClips[0], LookupTables.cursorClips[1], LookupTables.cursorClips[2], LookupTables.cursorClips[3], 0, this.enemyPositions[this.targetIndex << 1], this.enemyPositions[(this.targetIndex << 1) + 1] - this.enemyStats[this.targetIndex][1], 33);
                  graphics.setColor(6039318);
                  graphics.drawString((new StringBuffer("选择了")).append(this.enemyNames[this.enemyStats[this.targetIndex][0]]).toString(), 120, 20, 17);
                  break;
               case 2:
                  graphics.setColor(6039318);
                  graphics.drawString("选择了全体敌人", 120, 20, 17);
                  if (this.enemy1Alive) {
                     graphics.drawRegion(this.cursorImage, LookupTables.cursorClips[0], LookupTables.cursorClips[1], LookupTables.cursorClips[2], LookupTables.cursorClips[3], 0, this.enemyPositions[0], this.enemyPositions[1] - this.enemyStats[0][1], 33);
                  }

                  if (this.enemy2Alive) {
                     graphics.drawRegion(this.cursorImage, LookupTables.cursorClips[0], LookupTables.cursorClips[1], LookupTables.cursorClips[2], LookupTables.cursorClips[3], 0, this.enemyPositions[2], this.enemyPositions[3] - this.enemyStats[1][1], 33);
                  }

                  if (this.enemy3Alive) {
                     graphics.drawRegion(this.cursorImage, LookupTables.cursorClips[0], LookupTables.cursorClips[1], LookupTables.cursorClips[2], LookupTables.cursorClips[3], 0, this.enemyPositions[4], this.enemyPositions[5] - this.enemyStats[2][1], 33);
                  }

                  if (this.enemy4Alive) {
                     graphics.drawRegion(this.cursorImage, LookupTables.cursorClips[0], LookupTables.cursorClips[1], LookupTables.cursorClips[2], LookupTables.cursorClips[3], 0, this.enemyPositions[6], this.enemyPositions[7] - this.enemyStats[3][1], 33);
                  }
                  break;
               default:
                  break;
               }
            }
            break;
         case 4:
            // The effect is drawn on the same frame windows state 4 uses for each hero's hit.
            if (this.selectedAction == 0 && (this.hero1Frame >= 14 || this.hero2Frame >= 14 || this.hero3Frame >= 10 && this.hero3Frame < 15)) {
               this.drawSkill(graphics, 1);
            }

            if (this.selectedAction == 1 && (this.hero1Frame >= 12 || this.hero3Frame >= 21 && this.hero3Frame < 26 || this.hero2Frame >= 24)) {
               this.drawSkill(graphics, this.attackEffectKind);
            }

            graphics.setColor(6039318);
            graphics.drawString((new StringBuffer(String.valueOf(heroNames[this.activeHero]))).append(" 攻击了 ").append(this.enemyNames[this.enemyStats[this.targetIndex][0]]).toString(), 120, 20, 17);
            break;
         case 6:
            // The number appears once the enemy is back at rest, which is when state 5 has applied
            // the damage.
            if (this.enemyPositions[this.targetIndex << 1] >= this.enemyRestX[this.targetIndex]) {
               drawNumber(graphics, this.damageDealt, this.enemyPositions[this.targetIndex << 1] - 10, this.enemyPositions[(this.targetIndex << 1) + 1] - 25, this.damageNumberImage, 0, 0, this.damageDigits[0]);
            }

            graphics.setColor(6039318);
            graphics.drawString((new StringBuffer(String.valueOf(this.enemyNames[this.enemyStats[this.targetIndex][0]]))).append(" 生命减少 ").append(this.damageDealt).toString(), 120, 20, 17);
            break;
         case 7:
            graphics.setColor(6039318);
            graphics.drawString((new StringBuffer(String.valueOf(this.enemyNames[this.enemyStats[this.targetIndex][0]]))).append(" 攻击了 ").append(heroNames[this.activeHero]).toString(), 120, 20, 17);
            // The hit effect shows only once the enemy has reached rest + 2, stepping through
            // effectFrames row 5 with animStep.
            if (this.enemyPositions[this.targetIndex << 1] >= this.enemyRestX[this.targetIndex] + 2) {
               if (this.enemyAttackEffectImage == null) {
                  return;
               }

               int clip = LookupTables.effectFrames[5][this.animStep * 3] << 2;
               DrawUtil.drawImageRegion(graphics, this.enemyAttackEffectImage, LookupTables.hitClips[clip], LookupTables.hitClips[clip + 1], LookupTables.hitClips[clip + 2], LookupTables.hitClips[clip + 3], this.heroPositions[this.activeHero << 1] + LookupTables.effectFrames[5][this.animStep * 3 + 1] - 20, this.heroPositions[(this.activeHero << 1) + 1] + LookupTables.effectFrames[5][this.animStep * 3 + 2] + 30);
            }
            break;
         case 9:
            graphics.setColor(6039318);
            graphics.drawString((new StringBuffer(String.valueOf(heroNames[this.activeHero]))).append(" 生命减少 ").append(this.damageTaken).toString(), 120, 20, 17);
            drawNumber(graphics, this.damageTaken, this.heroPositions[this.activeHero << 1] - 4, this.heroPositions[(this.activeHero << 1) + 1], this.damageNumberImage, 0, 0, this.damageDigits[0]);
            break;
         case 10:
            graphics.setColor(6039318);
            graphics.drawString((new StringBuffer(String.valueOf(heroNames[this.activeHero]))).append(" 生命减少 ").append(this.damageTaken).toString(), 120, 20, 17);
            break;
         case 11:
            // Victory panel with the exp and gold from state 10.
            DrawUtil.drawPanel(graphics, 63, 103, 115, 115);
            graphics.setColor(6039318);
            graphics.drawString("敌全灭 战斗胜利", 120, 20, 17);
            graphics.drawString((new StringBuffer("获得 ")).append(this.expGained).append(" 经验").toString(), 120, 110, 17);
            graphics.drawString((new StringBuffer("获得 ")).append(this.goldGained).append(" 金").toString(), 120, 135, 17);
            break;
         case 13:
            // Level-up panel with the fixed gains from levelUpStats and the HP gain worked out in
            // state 12.
            DrawUtil.drawPanel(graphics, 63, 103, 115, 130);
            graphics.setColor(6039318);
            graphics.drawString("敌全灭 战斗胜利", 120, 20, 17);
            graphics.drawString((new StringBuffer(String.valueOf(heroNames[this.activeHero]))).append(" 升级了").toString(), 120, 110, 17);
            graphics.drawString((new StringBuffer("等级 + ")).append(this.levelUpStats[this.activeHero][0]).toString(), 120, 135, 17);
            graphics.drawString((new StringBuffer("攻击 + ")).append(this.levelUpStats[this.activeHero][3]).toString(), 120, 160, 17);
            graphics.drawString((new StringBuffer("防御 + ")).append(this.levelUpStats[this.activeHero][4]).toString(), 120, 185, 17);
            graphics.drawString((new StringBuffer("血值 + ")).append(this.levelUpHp).toString(), 120, 210, 17);
            break;
         case 14:
            // Panel height tracks gameOverPanelHeight, so the game-over panel grows with state 14.
            DrawUtil.drawPanel(graphics, 43, 103, 155, -5 + this.gameOverPanelHeight);
            graphics.setColor(6039318);
            graphics.drawString("全灭", 120, 20, 17);
            if (allDefeated) {
               graphics.drawString("人生自古谁无死..", 120, 110, 17);
               graphics.drawString("留取丹心照汗青..", 120, 135, 17);
               graphics.drawString("大侠,你已经挂了.", 120, 160, 17);
               graphics.drawString("再来过吧..", 120, 185, 17);
            }
            break;
         case 20:
            graphics.drawRegion(this.cursorImage, LookupTables.cursorClips[4], LookupTables.cursorClips[5], LookupTables.cursorClips[6], LookupTables.cursorClips[7], 0, this.heroPositions[this.activeHero << 1], this.heroPositions[(this.activeHero << 1) + 1], 33);
            DrawUtil.drawPanel(graphics, 3, 201, 234, 115);
            graphics.setColor(6039318);
            // Slots with a zero count are skipped; the selected slot's effect goes on the message
            // line, and its name and count are redrawn outlined.
            if (MenuScreen.bagItemCount > 0) {
               for(int i = 0; i < MenuScreen.bagItemCount; ++i) {
                  if (MenuScreen.bagItemCounts[i] > 0) {
                     graphics.drawString(MenuScreen.itemNames[MenuScreen.bagItemIds[i]], this.itemSlotPositions[i << 1], this.itemSlotPositions[(i << 1) + 1], 0);
                     graphics.drawString((new StringBuffer(String.valueOf(MenuScreen.bagItemCounts[i]))).toString(), this.itemSlotPositions[i << 1] + 80, this.itemSlotPositions[(i << 1) + 1], 0);
                  }
               }

               if (MenuScreen.bagItemCounts[this.itemCursor] > 0) {
                  short amount = MenuScreen.itemStats[MenuScreen.bagItemIds[this.itemCursor]][2];
                  if (MenuScreen.itemStats[MenuScreen.bagItemIds[this.itemCursor]][1] == 0) {
                     graphics.drawString((new StringBuffer("生命+ ")).append(amount).toString(), 120, 20, 17);
                  } else if (MenuScreen.itemStats[MenuScreen.bagItemIds[this.itemCursor]][1] == 1) {
                     graphics.drawString((new StringBuffer("怒气+ ")).append(amount).toString(), 120, 20, 17);
                  } else {
                     graphics.drawString("单体恢复死亡状态", 120, 20, 17);
                  }

                  DrawUtil.drawOutlinedText(graphics, 15843176, MenuScreen.itemNames[MenuScreen.bagItemIds[this.itemCursor]], this.itemSlotPositions[this.itemCursor << 1], this.itemSlotPositions[(this.itemCursor << 1) + 1], 0);
                  DrawUtil.drawOutlinedText(graphics, 15843176, (new StringBuffer(String.valueOf(MenuScreen.bagItemCounts[this.itemCursor]))).toString(), this.itemSlotPositions[this.itemCursor << 1] + 80, this.itemSlotPositions[(this.itemCursor << 1) + 1], 0);
               }
               break;
            }

            graphics.setColor(6039318);
            graphics.drawString("背包内无物品", 120, 240, 17);
            break;
         case 21: {
            // Marks the acting hero and the item recipient, and shows what the selected item does.
            if (this.cursorImage != null) {
               graphics.drawRegion(this.cursorImage, LookupTables.cursorClips[4], LookupTables.cursorClips[5], LookupTables.cursorClips[6], LookupTables.cursorClips[7], 0, this.heroPositions[this.activeHero << 1], this.heroPositions[(this.activeHero << 1) + 1], 33);
               graphics.drawRegion(this.cursorImage, LookupTables.cursorClips[0], LookupTables.cursorClips[1], LookupTables.cursorClips[2], LookupTables.cursorClips[3], 0, this.heroPositions[this.heroCursor << 1] + 4, this.heroPositions[(this.heroCursor << 1) + 1] + 2, 33);
            }

            graphics.setColor(6039318);
            short amount = MenuScreen.itemStats[MenuScreen.bagItemIds[this.itemCursor]][2];
            if (MenuScreen.itemStats[MenuScreen.bagItemIds[this.itemCursor]][1] == 0) {
               graphics.drawString((new StringBuffer("生命+ ")).append(amount).toString(), 120, 20, 17);
               break;
            }

            if (MenuScreen.itemStats[MenuScreen.bagItemIds[this.itemCursor]][1] == 1) {
               graphics.drawString((new StringBuffer("怒气+ ")).append(amount).toString(), 120, 20, 17);
               break;
            }

            graphics.drawString("单体恢复死亡状态", 120, 20, 17);
            break;
         }
         case 23:
            graphics.setColor(6039318);
            // The anger label appears only for type 1 items; HP items and revives both show the HP
            // label.
            graphics.drawString((new StringBuffer(String.valueOf(heroNames[this.heroCursor]))).append(MenuScreen.itemStats[MenuScreen.bagItemIds[this.itemCursor]][1] == 1 ? "怒气+" : "生命+").append(this.itemAmount).toString(), 120, 20, 17);
            // The amount uses itemNumberImage, 16 pixels below the recipient's point.
            drawNumber(graphics, this.itemAmount, this.heroPositions[this.heroCursor << 1] - 4, this.heroPositions[(this.heroCursor << 1) + 1] + 16, this.itemNumberImage, 0, 0, this.damageDigits[0]);
            break;
         case 25:
            DrawUtil.drawPanel(graphics, 53, 123, 135, 25);
            graphics.setColor(6039318);
            graphics.drawString("我还没挂呢...", 120, 130, 17);
            break;
         case 26:
            DrawUtil.drawPanel(graphics, 53, 123, 135, 25);
            graphics.setColor(6039318);
            graphics.drawString("请使用复活药品", 120, 130, 17);
            break;
         case 27:
            DrawUtil.drawPanel(graphics, 53, 123, 135, 25);
            graphics.setColor(6039318);
            graphics.drawString("我不需要这个道具", 120, 130, 17);
            break;
         case 28:
            DrawUtil.drawPanel(graphics, 53, 133, 135, 50);
            graphics.setColor(6039318);
            graphics.drawString("确定逃跑吗?", 120, 140, 17);
            graphics.drawString("中心键确定,右软键取消", 120, 165, 17);
            break;
         case 29:
            DrawUtil.drawPanel(graphics, 53, 123, 135, 25);
            graphics.setColor(6039318);
            graphics.drawString("Boss战还想跑??", 120, 130, 17);
            break;
         case 30:
            DrawUtil.drawPanel(graphics, 53, 123, 135, 40);
            graphics.setColor(6039318);
            graphics.drawString("逃跑中..", 120, 130, 17);
            // tickCounter runs from 0 to 80 during state 30, filling the 80-pixel bar.
            DrawUtil.drawProgressBar(graphics, this.tickCounter, 80, 150, 80, 7);
            break;
         case 31:
            DrawUtil.drawPanel(graphics, 53, 123, 135, 40);
            graphics.setColor(6039318);
            graphics.drawString(this.escapeMessage, 120, 130, 17);
            // The bar stays full while the result is shown.
            DrawUtil.drawProgressBar(graphics, 80, 80, 150, 80, 7);
            break;
         case 33:
            DrawUtil.drawPanel(graphics, 53, 123, 135, 25);
            graphics.setColor(6039318);
            graphics.drawString("怒气不足", 120, 130, 17);
            break;
         case 35:
            // Area damage numbers appear once enemyShakeOffset is back to 0, which is when state 34
            // applies the damage.
            if (this.enemyShakeOffset <= 0) {
               // Each living slot shows its own area damage from enemyDamage and damageDigits.
               if (this.enemy1Alive) {
                  drawNumber(graphics, this.enemyDamage[0], this.enemyPositions[0] - 10, this.enemyPositions[1] - 25, this.damageNumberImage, 0, 0, this.damageDigits[0]);
               }

               if (this.enemy2Alive) {
                  drawNumber(graphics, this.enemyDamage[1], this.enemyPositions[2] - 10, this.enemyPositions[3] - 25, this.damageNumberImage, 0, 0, this.damageDigits[1]);
               }

               if (this.enemy3Alive) {
                  drawNumber(graphics, this.enemyDamage[2], this.enemyPositions[4] - 10, this.enemyPositions[5] - 25, this.damageNumberImage, 0, 0, this.damageDigits[2]);
               }

               if (this.enemy4Alive) {
                  drawNumber(graphics, this.enemyDamage[3], this.enemyPositions[6] - 10, this.enemyPositions[7] - 25, this.damageNumberImage, 0, 0, this.damageDigits[3]);
               }
            }
            break;
         case 36: {
            // Revive offer panel with two outlined labels in the bottom corners, left-anchored at
            // x 40 and right-anchored at x 200, and a wrapped message between them.
            DrawUtil.drawPanel(graphics, 33, 53, 175, 215);
            String message = "点击<确定>短信点播看游戏秘技,即可原地复活并且血怒全满.";
            DrawUtil.drawOutlinedText(graphics, 15843176, "原地复活", 120, 60, 17);
            DrawUtil.drawOutlinedText(graphics, 15843176, "确定", 40, 263, 36);
            DrawUtil.drawOutlinedText(graphics, 15843176, "返回", 200, 263, 40);
            graphics.setColor(6039318);
            DrawUtil.drawWrappedText(graphics, message, 40, 0, 170, 95);
            break;
         }
         case 39:
            DrawUtil.drawPanel(graphics, 63, 133, 115, 30);
            graphics.setColor(6039318);
            graphics.drawString("发送成功", 120, 140, 17);
            break;
         case 40:
            DrawUtil.drawPanel(graphics, 63, 133, 115, 30);
            graphics.setColor(6039318);
            graphics.drawString("发送失败", 120, 140, 17);
            break;
         default:
            break;
         }
         break;
      case 2:
         // Only the fade is drawn during the game-over fade.
         DrawUtil.drawLetterbox(graphics, LookupTables.fadeLevel);
         break;
      default:
      }
   }

   /**
    * Turns key codes into LookupTables flags during screenState 1 only; update consumes them on
    * its next battle tick.
    */
   public final void onKey(int keyCode) {
      switch(this.screenState) {
      case 1:
         switch(keyCode) {
         case -7:
            LookupTables.softRightPressed = true;
            return;
         case -6:
         case -5:
         // 53 is Canvas.KEY_NUM5; 50, 52, 54 and 56 are KEY_NUM2, 4, 6 and 8 and are mapped like
         // the directions.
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
         case -2:
         case 56:
            LookupTables.downPressed = true;
            return;
         case -1:
         case 50:
            LookupTables.upPressed = true;
         default:
            return;
         }
      default:
      }
   }

   /**
    * Draws the four action icons from actionIconPos, highlights selectedAction and marks the
    * acting hero; nothing is drawn until actionMenuImage is loaded.
    */
   private void drawActionIcons(Graphics graphics) {
      if (this.actionMenuImage != null) {
         for(int i = 0; i < 4; ++i) {
            graphics.drawRegion(this.actionMenuImage, LookupTables.menuClips[4], LookupTables.menuClips[5], LookupTables.menuClips[6], LookupTables.menuClips[7], 0, this.actionIconPos[(i << 2) + 2], this.actionIconPos[(i << 2) + 3], 33);
            // Each icon is a backing clip, menuClips[4..7], with the icon clip from
            // actionIconPos[1] drawn 2 pixels higher; the four actions use clips 4, 5, 3 and 2.
            graphics.drawRegion(this.actionMenuImage, LookupTables.menuClips[this.actionIconPos[(i << 2) + 1] << 2], LookupTables.menuClips[(this.actionIconPos[(i << 2) + 1] << 2) + 1], LookupTables.menuClips[(this.actionIconPos[(i << 2) + 1] << 2) + 2], LookupTables.menuClips[(this.actionIconPos[(i << 2) + 1] << 2) + 3], 0, this.actionIconPos[(i << 2) + 2], this.actionIconPos[(i << 2) + 3] - 2, 33);
         }

         // menuClips[0..3] marks the current choice.
         graphics.drawRegion(this.actionMenuImage, LookupTables.menuClips[0], LookupTables.menuClips[1], LookupTables.menuClips[2], LookupTables.menuClips[3], 0, this.actionIconPos[(this.selectedAction << 2) + 2], this.actionIconPos[(this.selectedAction << 2) + 3], 33);
         if (this.cursorImage != null) {
            graphics.drawRegion(this.cursorImage, LookupTables.cursorClips[0], LookupTables.cursorClips[1], LookupTables.cursorClips[2], LookupTables.cursorClips[3], 0, this.heroPositions[this.activeHero << 1], this.heroPositions[(this.activeHero << 1) + 1], 33);
         }

      }
   }

   /**
    * Reads the menu keys: fire picks the next state for selectedAction, left and right cycle
    * attack, items and escape, and up and down switch between attack and special. Each move
    * returns at once, so one press moves one step.
    */
   private void handleInput() {
      if (LookupTables.firePressed) {
         switch(this.selectedAction) {
         case 0:
            this.battleState = 3;
            break;
         case 1:
            this.battleState = 32;
            break;
         case 2:
            this.battleState = 20;
            break;
         case 3:
            this.battleState = 28;
         }

         LookupTables.firePressed = false;
      }

      // Left goes 0 to 2 to 3 to 0 and right the reverse; from the special, neither key does
      // anything.
      if (LookupTables.leftPressed) {
         if (this.selectedAction == 0) {
            this.selectedAction = 2;
            LookupTables.leftPressed = false;
            return;
         }

         if (this.selectedAction == 2) {
            this.selectedAction = 3;
            LookupTables.leftPressed = false;
            return;
         }

         if (this.selectedAction == 3) {
            this.selectedAction = 0;
            LookupTables.leftPressed = false;
            return;
         }
      }

      if (LookupTables.rightPressed) {
         if (this.selectedAction == 0) {
            this.selectedAction = 3;
            LookupTables.rightPressed = false;
            return;
         }

         if (this.selectedAction == 3) {
            this.selectedAction = 2;
            LookupTables.rightPressed = false;
            return;
         }

         if (this.selectedAction == 2) {
            this.selectedAction = 0;
            LookupTables.rightPressed = false;
            return;
         }
      }

      if (LookupTables.upPressed) {
         if (this.selectedAction == 0) {
            this.selectedAction = 1;
            LookupTables.upPressed = false;
            return;
         }

         if (this.selectedAction == 1) {
            this.selectedAction = 0;
            LookupTables.upPressed = false;
            return;
         }
      }

      if (LookupTables.downPressed) {
         if (this.selectedAction == 0) {
            this.selectedAction = 1;
            LookupTables.downPressed = false;
            return;
         }

         if (this.selectedAction == 1) {
            this.selectedAction = 0;
            LookupTables.downPressed = false;
         }
      }

   }

   /**
    * Draws the first hero's sprite parts from heroImage1. Each hero1Parts entry is a (clip, dx,
    * dy) triple placed relative to (164, 160) plus the given offset.
    */
   private void drawHero1Sprite(Graphics graphics, int offsetX, int offsetY) {
      if (this.heroImage1 != null) {
         for(int i = 0; i < LookupTables.hero1Parts[this.hero1Sprite].length / 3; ++i) {
            short part = LookupTables.hero1Parts[this.hero1Sprite][i * 3];
            DrawUtil.drawImageRegion(graphics, this.heroImage1, LookupTables.hero1Clips[part << 2], LookupTables.hero1Clips[(part << 2) + 1], LookupTables.hero1Clips[(part << 2) + 2], LookupTables.hero1Clips[(part << 2) + 3], 164 + LookupTables.hero1Parts[this.hero1Sprite][i * 3 + 1] + offsetX, 160 + LookupTables.hero1Parts[this.hero1Sprite][i * 3 + 2] + offsetY);
         }

      }
   }

   /**
    * Draws the HP bar over enemy slot enemy: x is the slot x minus half of enemyStats[enemy][1],
    * minus shift, plus 5, and y sits 12 above the point lifted by that same height. The fill is 30
    * * HP / starting HP, so 150 of 300 HP fills 15 pixels.
    */
   private void drawHpBar(Graphics graphics, int shift, int enemy) {
      graphics.setColor(6039318);
      graphics.drawRect(this.enemyPositions[enemy << 1] - (this.enemyStats[enemy][1] >> 1) - shift + 5, this.enemyPositions[(enemy << 1) + 1] - this.enemyStats[enemy][1] - 12, 31, 5);
      graphics.setColor(16711680);
      graphics.fillRect(this.enemyPositions[enemy << 1] - shift + 1 - (this.enemyStats[enemy][1] >> 1) + 5, this.enemyPositions[(enemy << 1) + 1] - this.enemyStats[enemy][1] - 11, 30 * this.enemyStats[enemy][2] / this.enemyMaxHp[enemy], 4);
   }

   /**
    * Draws one frame of a hit effect: kind 1 at the target and kind 2 at each living enemy from
    * heroAttackEffectImage with effectFrames row 3, kinds 3 and 4 at the target from skillImage
    * with rows 7 and 6, and kind 5 as three copies at skillWaveX with row 8. animStep picks the
    * frame, and nothing is drawn before heroAttackEffectImage loads.
    */
   private void drawSkill(Graphics graphics, int kind) {
      int clip = LookupTables.effectFrames[3][this.animStep * 3] << 2;
      if (this.heroAttackEffectImage != null) {
         switch(kind) {
         case 1:
            DrawUtil.drawImageRegion(graphics, this.heroAttackEffectImage, LookupTables.effectClips[clip], LookupTables.effectClips[clip + 1], LookupTables.effectClips[clip + 2], LookupTables.effectClips[clip + 3], this.enemyPositions[this.targetIndex << 1] + LookupTables.effectFrames[3][this.animStep * 3 + 1], this.enemyPositions[(this.targetIndex << 1) + 1] + LookupTables.effectFrames[3][this.animStep * 3 + 2]);
            return;
         case 2:
            if (this.enemy1Alive) {
               DrawUtil.drawImageRegion(graphics, this.heroAttackEffectImage, LookupTables.effectClips[clip], LookupTables.effectClips[clip + 1], LookupTables.effectClips[clip + 2], LookupTables.effectClips[clip + 3], this.enemyPositions[0] + LookupTables.effectFrames[3][this.animStep * 3 + 1], this.enemyPositions[1] + LookupTables.effectFrames[3][this.animStep * 3 + 2]);
            }

            if (this.enemy2Alive) {
               DrawUtil.drawImageRegion(graphics, this.heroAttackEffectImage, LookupTables.effectClips[clip], LookupTables.effectClips[clip + 1], LookupTables.effectClips[clip + 2], LookupTables.effectClips[clip + 3], this.enemyPositions[2] + LookupTables.effectFrames[3][this.animStep * 3 + 1], this.enemyPositions[3] + LookupTables.effectFrames[3][this.animStep * 3 + 2]);
            }

            if (this.enemy3Alive) {
               DrawUtil.drawImageRegion(graphics, this.heroAttackEffectImage, LookupTables.effectClips[clip], LookupTables.effectClips[clip + 1], LookupTables.effectClips[clip + 2], LookupTables.effectClips[clip + 3], this.enemyPositions[4] + LookupTables.effectFrames[3][this.animStep * 3 + 1], this.enemyPositions[5] + LookupTables.effectFrames[3][this.animStep * 3 + 2]);
            }

            if (this.enemy4Alive) {
               DrawUtil.drawImageRegion(graphics, this.heroAttackEffectImage, LookupTables.effectClips[clip], LookupTables.effectClips[clip + 1], LookupTables.effectClips[clip + 2], LookupTables.effectClips[clip + 3], this.enemyPositions[6] + LookupTables.effectFrames[3][this.animStep * 3 + 1], this.enemyPositions[7] + LookupTables.effectFrames[3][this.animStep * 3 + 2]);
            }
            break;
         case 3: {
            int skillClip = LookupTables.effectFrames[7][this.animStep * 3] << 2;
            DrawUtil.drawImageRegion(graphics, this.skillImage, LookupTables.skillClips[skillClip], LookupTables.skillClips[skillClip + 1], LookupTables.skillClips[skillClip + 2], LookupTables.skillClips[skillClip + 3], this.enemyPositions[this.targetIndex << 1] + LookupTables.effectFrames[7][this.animStep * 3 + 1], this.enemyPositions[(this.targetIndex << 1) + 1] + LookupTables.effectFrames[7][this.animStep * 3 + 2]);
            return;
         }
         case 4: {
            int skillClip = LookupTables.effectFrames[6][this.animStep * 3] << 2;
            DrawUtil.drawImageRegion(graphics, this.skillImage, LookupTables.skillClips[skillClip], LookupTables.skillClips[skillClip + 1], LookupTables.skillClips[skillClip + 2], LookupTables.skillClips[skillClip + 3], this.enemyPositions[this.targetIndex << 1] + LookupTables.effectFrames[6][this.animStep * 3 + 1], this.enemyPositions[(this.targetIndex << 1) + 1] + LookupTables.effectFrames[6][this.animStep * 3 + 2]);
            return;
         }
         case 5: {
            int skillClip = LookupTables.effectFrames[8][this.animStep * 3] << 2;
            // The copies sit at y 130, 150 and 170, with the middle one 10 pixels left of the
            // other two.
            DrawUtil.drawImageRegion(graphics, this.skillImage, LookupTables.skillClips[skillClip], LookupTables.skillClips[skillClip + 1], LookupTables.skillClips[skillClip + 2], LookupTables.skillClips[skillClip + 3], this.skillWaveX + 10, 130);
            DrawUtil.drawImageRegion(graphics, this.skillImage, LookupTables.skillClips[skillClip], LookupTables.skillClips[skillClip + 1], LookupTables.skillClips[skillClip + 2], LookupTables.skillClips[skillClip + 3], this.skillWaveX, 150);
            DrawUtil.drawImageRegion(graphics, this.skillImage, LookupTables.skillClips[skillClip], LookupTables.skillClips[skillClip + 1], LookupTables.skillClips[skillClip + 2], LookupTables.skillClips[skillClip + 3], this.skillWaveX + 10, 170);
            break;
         }
         default:
            break;
         }
      }

   }

   /**
    * True once the current scene has ended; reset clears it.
    */
   public final boolean isFinished() {
      return this.finished;
   }

   /**
    * Rolls the enemy count from the party size: one hero gets DrawUtil.randomInt(2) + 1, two
    * heroes get randomInt(3) + 2 or randomInt(2) + 2 depending on the parity of a randomInt(5)
    * roll, and larger parties get randomInt(3) + 2.
    */
   private static byte rollEnemyCount(byte partySize) {
      if (partySize == 1) {
         return (byte)(DrawUtil.randomInt(2) + 1);
      } else {
         return partySize == 2 ? (DrawUtil.randomInt(5) % 2 != 0 ? (byte)(DrawUtil.randomInt(3) + 2) : (byte)(DrawUtil.randomInt(2) + 2)) : (byte)(DrawUtil.randomInt(3) + 2);
      }
   }

   // splits a value into its four lowest decimal digits, ones first
   private static int[] toDigits(int value) {
      // Example: 1234 gives {4, 3, 2, 1} and 57 gives {7, 5, 0, 0}; digits beyond the fourth are
      // dropped, and damage callers clamp to 9999 first.
      int[] digits = new int[4];

      for(int i = 0; i < digits.length; ++i) {
         digits[i] = value % 10;
         value /= 10;
      }

      return digits;
   }

   /**
    * Draws clip 10 of numberClips at x, then the significant digits of value 8 pixels apart from x
    * + 8, with the branch chosen by its size. Example: 170 with digits {0, 7, 1, 0} draws 1, 7 and
    * 0 at x + 8, x + 16 and x + 24. Each caller here passes 0 for both y offsets, and a negative
    * value draws only the leading clip.
    */
   private static void drawNumber(Graphics graphics, int value, int x, int y, Image image, int onesOffsetY, int digitOffsetY, int[] digits) {
      graphics.drawRegion(image, LookupTables.numberClips[40], LookupTables.numberClips[41], LookupTables.numberClips[42], LookupTables.numberClips[43], 0, x, y, 33);
      if (value < 10 && value >= 0) {
         graphics.drawRegion(image, LookupTables.numberClips[digits[0] << 2], LookupTables.numberClips[(digits[0] << 2) + 1], LookupTables.numberClips[(digits[0] << 2) + 2], LookupTables.numberClips[(digits[0] << 2) + 3], 0, x + 8, y + onesOffsetY, 33);
      }

      if (value >= 10 && value < 100) {
         graphics.drawRegion(image, LookupTables.numberClips[digits[1] << 2], LookupTables.numberClips[(digits[1] << 2) + 1], LookupTables.numberClips[(digits[1] << 2) + 2], LookupTables.numberClips[(digits[1] << 2) + 3], 0, x + 8, y + digitOffsetY, 33);
         graphics.drawRegion(image, LookupTables.numberClips[digits[0] << 2], LookupTables.numberClips[(digits[0] << 2) + 1], LookupTables.numberClips[(digits[0] << 2) + 2], LookupTables.numberClips[(digits[0] << 2) + 3], 0, x + 16, y + onesOffsetY, 33);
      }

      if (value >= 100 && value < 1000) {
         graphics.drawRegion(image, LookupTables.numberClips[digits[2] << 2], LookupTables.numberClips[(digits[2] << 2) + 1], LookupTables.numberClips[(digits[2] << 2) + 2], LookupTables.numberClips[(digits[2] << 2) + 3], 0, x + 8, y + digitOffsetY, 33);
         graphics.drawRegion(image, LookupTables.numberClips[digits[1] << 2], LookupTables.numberClips[(digits[1] << 2) + 1], LookupTables.numberClips[(digits[1] << 2) + 2], LookupTables.numberClips[(digits[1] << 2) + 3], 0, x + 16, y + digitOffsetY, 33);
         graphics.drawRegion(image, LookupTables.numberClips[digits[0] << 2], LookupTables.numberClips[(digits[0] << 2) + 1], LookupTables.numberClips[(digits[0] << 2) + 2], LookupTables.numberClips[(digits[0] << 2) + 3], 0, x + 24, y + onesOffsetY, 33);
      }

      // Values of 1000 or more draw four digits, matching the four that toDigits keeps.
      if (value >= 1000) {
         graphics.drawRegion(image, LookupTables.numberClips[digits[3] << 2], LookupTables.numberClips[(digits[3] << 2) + 1], LookupTables.numberClips[(digits[3] << 2) + 2], LookupTables.numberClips[(digits[3] << 2) + 3], 0, x + 8, y, 33);
         graphics.drawRegion(image, LookupTables.numberClips[digits[2] << 2], LookupTables.numberClips[(digits[2] << 2) + 1], LookupTables.numberClips[(digits[2] << 2) + 2], LookupTables.numberClips[(digits[2] << 2) + 3], 0, x + 16, y, 33);
         graphics.drawRegion(image, LookupTables.numberClips[digits[1] << 2], LookupTables.numberClips[(digits[1] << 2) + 1], LookupTables.numberClips[(digits[1] << 2) + 2], LookupTables.numberClips[(digits[1] << 2) + 3], 0, x + 24, y + digitOffsetY, 33);
         graphics.drawRegion(image, LookupTables.numberClips[digits[0] << 2], LookupTables.numberClips[(digits[0] << 2) + 1], LookupTables.numberClips[(digits[0] << 2) + 2], LookupTables.numberClips[(digits[0] << 2) + 3], 0, x + 32, y + onesOffsetY, 33);
      }

   }

   /**
    * Drops the four images the intro loads through loadImagesByProgress.
    */
   public final void releaseImages() {
      if (this.bossImage != null) {
         this.bossImage = null;
      }

      if (this.fightImage != null) {
         this.fightImage = null;
      }

      if (this.heroImage1 != null) {
         this.heroImage1 = null;
      }

      if (this.heroAttackEffectImage != null) {
         this.heroAttackEffectImage = null;
      }

   }

   /**
    * Loads the intro art from stageTable row 0 once progress reaches 10, 20, 40 and 60; each image
    * loads only while its field is null, and stage isn't read.
    */
   public final void loadImagesByProgress(int progress, int stage) {
      if (progress >= 10 && this.fightImage == null) {
         this.fightImage = DrawUtil.loadImage((new StringBuffer("/fight")).append(this.stageTable[0][0]).toString());
      }

      if (progress >= 20 && this.heroImage1 == null) {
         this.heroImage1 = DrawUtil.loadImage("/fkx2");
      }

      if (progress >= 40 && this.bossImage == null) {
         this.bossImage = DrawUtil.loadImage((new StringBuffer("/monster")).append(this.stageTable[0][1]).toString());
      }

      if (progress >= 60 && this.heroAttackEffectImage == null) {
         this.heroAttackEffectImage = DrawUtil.loadImage("/tx1");
      }

   }

   /**
    * Plays the intro: state 0 starts the first hero's special row, state 1 runs it with a lunge
    * from frame 12 that pushes the boss left one pixel per tick, and state 2 pulls the boss back
    * and ends the scene, dropping bossImage. Unlike update, this method advances hero1Frame
    * itself.
    */
   public final void updateIntro() {
      this.hero1Sprite = LookupTables.hero1Frames[this.hero1Anim][this.hero1Frame];
      switch(this.battleState) {
      case 0:
         this.hero1Anim = 3;
         this.targetIndex = 0;
         this.battleState = 1;
         break;
      case 1:
         if (this.hero1Frame >= LookupTables.hero1Frames[3].length - 1) {
            this.hero1Frame = 0;
            this.battleState = 2;
         } else {
            ++this.hero1Frame;
         }

         if (this.hero1Frame >= 12) {
            // -110 is the same lunge offset hero1AttackOffsets gives target 0.
            this.hero1OffsetX = -110;
            this.hero1OffsetY = 0;
            ++this.animStep;
            ++this.bossOffset;
         } else {
            this.hero1OffsetX = 0;
            this.hero1OffsetY = 0;
         }

         if (this.animStep >= 4) {
            this.animStep = 0;
         }
         break;
      case 2:
         // Takes one pixel back per tick; the tick it goes below 0 ends the intro on the victory
         // row.
         --this.bossOffset;
         if (this.bossOffset < 0) {
            this.bossOffset = 0;
            this.hero1Anim = 4;
            this.hero1Frame = 0;
            this.bossImage = null;
            this.finished = true;
         }
      }

   }

   /**
    * Draws the intro only once the background is loaded: background, first hero, the boss shifted
    * left by bossOffset, and the kind 1 hit from frame 12 while state 1 runs.
    */
   public final void paintIntro(Graphics graphics) {
      if (this.fightImage != null) {
         graphics.drawImage(this.fightImage, 120, 70, 17);
         this.drawHero1Sprite(graphics, this.hero1OffsetX, this.hero1OffsetY);
         if (this.bossImage != null) {
            graphics.drawImage(this.bossImage, 27 - this.bossOffset, 160, 33);
         }

         switch(this.battleState) {
         case 1:
            if (this.hero1Frame >= 12) {
               this.drawSkill(graphics, 1);
            }
         default:
         }
      }
   }
}
