import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Map-walking screen: loads a level's tile and collision grids, dialog text and sprite tables from
 * resources, moves the player over the map and draws the map, actors and dialog box.
 */
public final class MenuScreen
{
    private byte state;
    BattleScreen menu = null;
    private Image effectImage = null;
    private Image enemyImage = null;
    private Image bqImage = null;
    public static byte mode;
    public static byte count;
    private byte tileWidth;
    private byte tileHeight;
    private byte mapCols;
    private byte mapRows;
    /**
     * mapData and collisionMap are both indexed [row][col] and are filled by loadLevel.
     */
    private short[][] mapData;
    private short[][] collisionMap = null;
    private Image[] tileImages = null;
    private String levelName;
    private String hintText;
    private short score;
    private short baseY;
    private boolean isGameOver;
    private boolean dirty;
    private boolean left;
    private boolean isLoaded;
    private int[][] actionTable;
    public static byte battleMode = 0;
    public static byte actionParam = 0;
    private byte frameIndex;
    /**
     * frameRects[frameIndex] is a flat run of triples read by collidesWithItem.
     */
    private int[][] frameRects;
    private byte attackPower;
    private byte defense;
    private byte deathTimer2;
    private byte ammo;
    private byte quantity;
    private int attackX;
    private int attackY;
    private int targetIndex;
    private byte pendingA;
    private byte musicVolume;
    private byte brightness;
    public static byte[] bagItems;
    public static byte[] dataB;
    private byte hurtTimer;
    private byte deathTimer;
    private byte pendingF;
    private byte actionIndex;
    private byte bulletFrame;
    private int bulletX;
    private int bulletY;
    private short animX;
    private short animY;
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
    private String[][] dialogLines;
    private String[][] dialogTitles;
    private byte[] animFrames;
    private short firstCol;
    private short firstRow;
    private short hp;
    private short lastRow;
    /**
     * drawDialog uses damageTaken and damageDealt as character offsets: where the visible text
     * starts, and where the next page would start.
     */
    private int damageTaken;
    private int damageDealt;
    private boolean choicePending;

    /**
     * 加载关卡地图
     */
    private void loadLevel(byte macro) {
        // Reads resource "m<macro>.bin"; macro 3 opens m3.bin.
        InputStream resourceStream = this.getClass().getResourceAsStream(new StringBuffer("m").append(macro).append(".bin").toString());
        DataInputStream stream = new DataInputStream(resourceStream);
        try {
            this.levelName = stream.readUTF();
            this.hintText = stream.readUTF();
            this.score = (short) stream.readShort();
            // One byte after the score is read and thrown away; dropping this read would shift
            // every later field by one byte.
            stream.read();
            // Sizes come from read(), which yields 0..255, so each must be at most 127 to stay
            // positive after the byte cast; 200 would become -56.
            this.tileWidth = (byte) stream.read();
            this.tileHeight = (byte) stream.read();
            this.mapCols = (byte) stream.read();
            this.mapRows = (byte) stream.read();
            // The grids are indexed [row][col] but stored column by column: for each column, every
            // row in turn, with the collision byte before the tile byte. A map of 2 columns and 3
            // rows reads 12 bytes, cells [0][0], [1][0], [2][0] first, then column 1.
            this.mapData = new short[this.mapRows][this.mapCols];
            this.collisionMap = new short[this.mapRows][this.mapCols];
            int col = 0;
            while (col < this.mapCols) {
                int row = 0;
                while (row < this.mapRows) {
                    // read() returns -1 at end of stream without throwing, so a short file leaves
                    // -1 in the remaining cells instead of reaching the catch.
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
            // On a read error the method returns quietly; fields already read keep their new
            // values and the rest keep what they held before.
            return;
        }
    }

    /**
     * 加载对话数据
     */
    private void loadDialogs(int group) {
        // Reads resource "s<group>.bin". Layout: a group count, then for each group a line count
        // and, per line, a char count followed by that many two-byte chars. A second block of the
        // same shape holds the titles.
        InputStream resourceStream = this.getClass().getResourceAsStream(new StringBuffer("s").append(group).append(".bin").toString());
        DataInputStream stream = new DataInputStream(resourceStream);
        try {
            short groupCount = (short)stream.readShort();
            this.dialogLines = new String[groupCount][];
            this.dialogTitles = new String[groupCount][];
            short groupIdx = 0;
            while (groupIdx < groupCount) {
                short lineCount = (short)stream.readShort();
                this.dialogLines[groupIdx] = new String[lineCount];
                int lineIdx = 0;
                while (lineIdx < lineCount) {
                    String initial = "";
                    short charCount = (short)stream.readShort();
                    char[] chars = new char[charCount];
                    StringBuffer buffer = new StringBuffer(initial);
                    int charIdx = 0;
                    while (charIdx < charCount) {
                        // readChar takes two bytes, so a 5-char line uses 2 bytes of count plus 10
                        // bytes of text.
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
            // The title block has no group count of its own; it must hold exactly as many groups
            // as the line block because groupCount is reused here.
            while (titleGroupIdx < groupCount) {
                short lineCount = (short)stream.readShort();
                this.dialogTitles[titleGroupIdx] = new String[lineCount];
                int lineIdx = 0;
                while (lineIdx < lineCount) {
                    String initial = "";
                    short charCount = (short)stream.readShort();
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
        // Reads resource "sp<group>.data". Layout: a group count, then per group an entry count
        // followed by that many signed 16-bit values.
        InputStream resourceStream = this.getClass().getResourceAsStream(new StringBuffer("sp").append(group).append(".data").toString());
        DataInputStream stream = new DataInputStream(resourceStream);
        try {
            short groupCount = (short)stream.readShort();
            this.actionTable = new int[groupCount][];
            short groupIdx = 0;
            while (groupIdx < groupCount) {
                int entryCount = (short)stream.readShort();
                this.actionTable[groupIdx] = new int[entryCount];
                int entryIdx = 0;
                while (entryIdx < this.actionTable[groupIdx].length) {
                    // The short cast keeps the sign, so stored bytes FF FF become -1 in the int
                    // table.
                    this.actionTable[groupIdx][entryIdx] = (short)stream.readShort();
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
        // Each flag moves the player by mapIndex pixels and cycles animFrame2 through its own band
        // of four frames: this branch (decreasing playerX) uses 8..11, isLoaded 4..7, isGameOver
        // 0..3, dirty 12..15.
        if (this.left) {
            // A frame below the band counts up into it one step per call instead of jumping;
            // starting from 0, this branch shows frames 1 through 11 before the first wrap to 8.
            if (this.animFrame2 >= 11) {
                this.animFrame2 = 8;
            } else {
                ++this.animFrame2;
            }
            // The bound is checked before the step, so with a step of 4 the position can end as
            // low as -3.
            if (this.playerX > 0) {
                this.playerX -= this.mapIndex;
            }
        }
        // Several flags can be true in one call; every true branch runs, so moves combine and the
        // frame set by the last true branch is kept.
        if (this.isLoaded) {
            if (this.animFrame2 >= 7) {
                this.animFrame2 = 4;
            } else {
                ++this.animFrame2;
            }
            // 16 px is kept back from the right edge: with 16-px tiles and 20 columns the limit is
            // 320 - 16 = 304. The check runs before the step, so the position can pass the limit
            // by up to mapIndex - 1.
            if (this.playerX < this.tileWidth * this.mapCols - 16) {
                this.playerX += this.mapIndex;
            }
        }
        if (this.isGameOver) {
            if (this.animFrame2 >= 3) {
                this.animFrame2 = 0;
            } else {
                ++this.animFrame2;
            }
            if (this.playerY > 0) {
                this.playerY -= this.mapIndex;
            }
        }
        if (this.dirty) {
            if (this.animFrame2 >= 15) {
                this.animFrame2 = 12;
            } else {
                ++this.animFrame2;
            }
            // 32 px is kept back from the bottom edge: with 16-px tiles and 30 rows the limit is
            // 480 - 32 = 448.
            if (this.playerY < this.tileHeight * this.mapRows - 32) {
                this.playerY += this.mapIndex;
            }
        }
        // flagO resets one group of counters and sets state 5; flagN, handled after it, resets
        // another group and sets state 9, so when both are raised state ends at 9.
        if (LookupTables.flagO) {
            this.hurtTimer = 0;
            this.pendingA = 0;
            this.musicVolume = 0;
            this.deathTimer = 0;
            this.pendingF = 0;
            this.brightness = 0;
            this.state = 5;
            LookupTables.flagO = false;
        }
        if (LookupTables.flagN) {
            this.deathTimer2 = 0;
            this.attackPower = 0;
            this.ammo = 0;
            this.defense = 0;
            this.targetIndex = -1;
            this.attackX = 0;
            this.attackY = 0;
            this.quantity = 1;
            this.state = 9;
            LookupTables.flagN = false;
        }
        // Both flags are cleared on every call, handled or not, so a raised flag is seen by at
        // most one call.
        LookupTables.flagO = false;
        LookupTables.flagN = false;
    }

    /**
     * 设置初始坐标
     */
    private void setLevel(byte macro, byte mode) {
        // The parameter shadows the static field, hence the class-qualified assignment. The outer
        // switch picks by mode, the inner by macro; any pair not listed leaves playerX, playerY
        // and animFrame2 unchanged. Every animFrame2 set here is the first frame of one of the
        // bands used by updateState (0, 4, 8 or 12).
        MenuScreen.mode = mode;
        switch (mode) {
            case 0: {
                switch (macro) {
                    case 0: {
                        this.animX = 80;
                        this.animY = 121;
                        this.animFrame = 4;
                        this.enemyX = 100;
                        this.enemyY = 120;
                        this.enemyFrame = 0;
                        this.playerX = 180;
                        // The player starts 32 px above the top of the map.
                        this.playerY = -32;
                        this.animFrame2 = 12;
                        this.baseY = 90;
                        break;
                    }
                }
                break;
            }
            case 1: {
                switch (macro) {
                    case 0: {
                        this.playerX = 128;
                        this.playerY = 16;
                        this.animFrame2 = 12;
                        break;
                    }
                    case 2: {
                        this.playerX = 312;
                        this.playerY = 432;
                        this.animFrame2 = 0;
                        break;
                    }
                    case 6: {
                        this.playerX = 312;
                        this.playerY = 432;
                        this.animFrame2 = 0;
                        break;
                    }
                    case 10: {
                        this.playerX = 312;
                        this.playerY = 432;
                        this.animFrame2 = 0;
                        break;
                    }
                    case 12: {
                        this.playerX = 312;
                        this.playerY = 432;
                        this.animFrame2 = 0;
                        break;
                    }
                    case 16: {
                        this.playerX = 312;
                        this.playerY = 432;
                        this.animFrame2 = 0;
                        break;
                    }
                    case 18: {
                        this.playerX = 312;
                        this.playerY = 432;
                        this.animFrame2 = 0;
                        break;
                    }
                    case 24: {
                        this.playerX = 312;
                        this.playerY = 432;
                        this.animFrame2 = 0;
                        break;
                    }
                    case 23: {
                        this.playerX = 544;
                        this.playerY = 80;
                        this.animFrame2 = 12;
                        break;
                    }
                }
                break;
            }
            case 2: {
                switch (macro) {
                    case 0: {
                        this.playerX = 264;
                        this.playerY = 16;
                        this.animFrame2 = 12;
                        break;
                    }
                    case 3: {
                        this.playerX = 24;
                        this.playerY = 416;
                        this.animFrame2 = 4;
                        break;
                    }
                    case 1: {
                        this.playerX = 264;
                        this.playerY = 16;
                        this.animFrame2 = 12;
                        break;
                    }
                }
                break;
            }
            case 3: {
                switch (macro) {
                    case 2: {
                        this.playerX = 600;
                        this.playerY = 0;
                        this.animFrame2 = 8;
                        break;
                    }
                    case 4: {
                        this.playerX = 24;
                        this.playerY = 248;
                        this.animFrame2 = 4;
                        break;
                    }
                }
                break;
            }
            case 4: {
                switch (macro) {
                    case 3: {
                        this.playerX = 200;
                        this.playerY = 8;
                        this.animFrame2 = 8;
                        break;
                    }
                    case 5: {
                        this.playerX = 200;
                        this.playerY = 576;
                        this.animFrame2 = 8;
                        break;
                    }
                }
                break;
            }
            case 5: {
                switch (macro) {
                    case 4: {
                        this.playerX = 24;
                        this.playerY = 0;
                        this.animFrame2 = 4;
                        break;
                    }
                }
                break;
            }
            case 6: {
                switch (macro) {
                    case 7: {
                        this.playerX = 16;
                        this.playerY = 128;
                        this.animFrame2 = 4;
                        break;
                    }
                    case 1: {
                        this.playerX = 16;
                        this.playerY = 232;
                        this.animFrame2 = 4;
                        break;
                    }
                }
                break;
            }
            case 7: {
                switch (macro) {
                    case 6: {
                        this.playerX = 440;
                        this.playerY = 272;
                        this.animFrame2 = 8;
                        break;
                    }
                    case 8: {
                        this.playerX = 440;
                        this.playerY = 144;
                        this.animFrame2 = 8;
                        break;
                    }
                }
                break;
            }
            case 8: {
                switch (macro) {
                    case 7: {
                        this.playerX = 24;
                        this.playerY = 64;
                        this.animFrame2 = 4;
                        break;
                    }
                    case 9: {
                        this.playerX = 24;
                        this.playerY = 272;
                        this.animFrame2 = 4;
                        break;
                    }
                }
                break;
            }
            case 9: {
                switch (macro) {
                    case 8: {
                        this.playerX = 688;
                        this.playerY = 272;
                        this.animFrame2 = 8;
                        break;
                    }
                }
                break;
            }
            case 10: {
                switch (macro) {
                    case 11: {
                        this.playerX = 664;
                        this.playerY = 272;
                        this.animFrame2 = 0;
                        break;
                    }
                    case 1: {
                        this.playerX = 88;
                        this.playerY = 24;
                        this.animFrame2 = 12;
                        break;
                    }
                }
                break;
            }
            case 11: {
                switch (macro) {
                    case 10: {
                        this.playerX = 168;
                        this.playerY = 16;
                        this.animFrame2 = 12;
                        break;
                    }
                }
                break;
            }
            case 12: {
                switch (macro) {
                    case 13: {
                        this.playerX = 24;
                        this.playerY = 24;
                        this.animFrame2 = 12;
                        break;
                    }
                    case 1: {
                        this.playerX = 520;
                        this.playerY = 24;
                        this.animFrame2 = 12;
                        break;
                    }
                }
                break;
            }
            case 13: {
                switch (macro) {
                    case 12: {
                        this.playerX = 272;
                        this.playerY = 344;
                        this.animFrame2 = 0;
                        break;
                    }
                    case 14: {
                        this.playerX = 80;
                        this.playerY = 40;
                        this.animFrame2 = 12;
                        break;
                    }
                }
                break;
            }
            case 14: {
                switch (macro) {
                    case 13: {
                        this.playerX = 56;
                        this.playerY = 272;
                        this.animFrame2 = 0;
                        break;
                    }
                    case 15: {
                        this.playerX = 648;
                        this.playerY = 272;
                        this.animFrame2 = 0;
                        break;
                    }
                }
                break;
            }
            case 15: {
                switch (macro) {
                    case 14: {
                        this.playerX = 64;
                        this.playerY = 176;
                        this.animFrame2 = 12;
                        break;
                    }
                }
                break;
            }
            case 16: {
                switch (macro) {
                    case 1: {
                        this.playerX = 416;
                        this.playerY = 584;
                        this.animFrame2 = 0;
                        break;
                    }
                    case 17: {
                        this.playerX = 432;
                        this.playerY = 24;
                        this.animFrame2 = 12;
                        break;
                    }
                }
                break;
            }
            case 17: {
                switch (macro) {
                    case 16: {
                        this.playerX = 104;
                        this.playerY = 592;
                        this.animFrame2 = 0;
                        break;
                    }
                }
                break;
            }
            case 18: {
                switch (macro) {
                    case 1: {
                        this.playerX = 128;
                        this.playerY = 560;
                        this.animFrame2 = 0;
                        break;
                    }
                    case 19: {
                        this.playerX = 176;
                        this.playerY = 176;
                        this.animFrame2 = 12;
                        break;
                    }
                }
                break;
            }
            case 19: {
                switch (macro) {
                    case 18: {
                        this.playerX = 88;
                        this.playerY = 592;
                        this.animFrame2 = 0;
                        break;
                    }
                    case 20: {
                        this.playerX = 48;
                        this.playerY = 504;
                        this.animFrame2 = 12;
                        break;
                    }
                }
                break;
            }
            case 20: {
                switch (macro) {
                    case 19: {
                        this.playerX = 632;
                        this.playerY = 272;
                        this.animFrame2 = 0;
                        break;
                    }
                    case 21: {
                        this.playerX = 160;
                        this.playerY = 192;
                        this.animFrame2 = 12;
                        break;
                    }
                }
                break;
            }
            case 21: {
                switch (macro) {
                    case 20: {
                        this.playerX = 88;
                        this.playerY = 592;
                        this.animFrame2 = 0;
                        break;
                    }
                    case 22: {
                        this.playerX = 96;
                        this.playerY = 384;
                        this.animFrame2 = 12;
                        break;
                    }
                }
                break;
            }
            case 22: {
                switch (macro) {
                    case 21: {
                        this.playerX = 152;
                        this.playerY = 432;
                        this.animFrame2 = 0;
                        break;
                    }
                }
                break;
            }
            case 23: {
                switch (macro) {
                    case 1: {
                        this.playerX = 112;
                        this.playerY = 104;
                        this.animFrame2 = 0;
                        break;
                    }
                    case 5: {
                        this.playerX = 112;
                        this.playerY = 104;
                        this.animFrame2 = 0;
                        break;
                    }
                    case 9: {
                        this.playerX = 112;
                        this.playerY = 104;
                        this.animFrame2 = 0;
                        break;
                    }
                    case 11: {
                        this.playerX = 112;
                        this.playerY = 104;
                        this.animFrame2 = 0;
                        break;
                    }
                    case 22: {
                        this.playerX = 112;
                        this.playerY = 104;
                        this.animFrame2 = 0;
                        break;
                    }
                    case 24: {
                        this.playerX = 112;
                        this.playerY = 104;
                        this.animFrame2 = 0;
                        break;
                    }
                }
                break;
            }
            case 24: {
                switch (macro) {
                    case 1: {
                        // This is the only placement that also depends on battleMode: with 26 the
                        // player starts at y 152 instead of 264.
                        if (MenuScreen.battleMode == 26) {
                            this.playerX = 104;
                            this.playerY = 152;
                            this.animFrame2 = 0;
                            break;
                        }
                        this.playerX = 104;
                        this.playerY = 264;
                        this.animFrame2 = 0;
                        break;
                    }
                    case 15: {
                        this.playerX = 104;
                        this.playerY = 264;
                        this.animFrame2 = 0;
                        break;
                    }
                    case 17: {
                        this.playerX = 104;
                        this.playerY = 264;
                        this.animFrame2 = 0;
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
        // The hit box is 12x10 px, starting 2 px right of and 20 px below playerX/playerY;
        // collidesWithItem uses the same box so both tests agree.
        int otherX = this.playerX + 2;
        int otherY = this.playerY + 20;
        if (this.collisionMap != null) {
            int col = this.firstCol;
            // Only the cell window from firstCol and firstRow up to, but not including, hp and
            // lastRow is tested; cells outside it never block.
            while (col < this.hp) {
                int row = this.firstRow;
                while (row < this.lastRow) {
                    // A collision value of 16 or more marks a solid cell; lower values never
                    // block. With 16-px tiles, the cell at column 3, row 2 covers x 48..63 and y
                    // 32..47.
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
        // Only the second and third values of each triple are used, as x and y; one or two
        // trailing values beyond the last full triple are ignored. Item boxes get the same +2/+20
        // offset and 12x10 size as the player.
        if (this.frameRects != null) {
            int i = 0;
            while (i < this.frameRects[this.frameIndex].length / 3) {
                if (DrawUtil.rectsOverlap(otherX, otherY, 12, 10, this.frameRects[this.frameIndex][i * 3 + 1] + 2, this.frameRects[this.frameIndex][i * 3 + 2] + 20, 12, 10)) {
                    // The first overlapping triple wins; its index goes to actionIndex and must
                    // stay under 128 to fit the byte.
                    this.actionIndex = (byte)i;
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
        // The upper panel holds the title, the lower one the text.
        DrawUtil.drawPanel(gc, 5, 210, 85, 25);
        DrawUtil.drawPanel(gc, 5, 240, 230, 75);
        gc.setColor(6039318);
        if (this.dialogTitles != null) {
            // The title is centred at x 46 inside the 85-px panel that starts at x 5.
            gc.drawString(this.dialogTitles[this.dialogGroup][this.dialogIndex], 46, 216, Graphics.TOP | Graphics.HCENTER);
        }
        if (this.dialogLines != null) {
            String text = this.dialogLines[this.dialogGroup][this.dialogIndex];
            gc.setClip(10, 245, 227, 64);
            // System face, plain style, small size.
            Font font = Font.getFont(0, 0, 8);
            int length = text.length();
            int lineHeight = font.getHeight();
            int lineWidth = 0;
            int lineY = 0;
            // Drawing starts at character damageTaken, so a long text can be shown page by page.
            int lineStart = this.damageTaken;
            int index = this.damageTaken;
            // wrap the text into lines that fit the box; stop once the box is full
            while (index < length) {
                // The character that brings the width to 207 px is still drawn on the current
                // line, and the last character always ends a line.
                if ((lineWidth += font.stringWidth(text.substring(index, index + 1))) >= 207 || index == length - 1) {
                    gc.drawSubstring(text, lineStart, index - lineStart + 1, 10, lineY + 245, 0);
                    lineStart = index + 1;
                    lineWidth = 0;
                    lineY += lineHeight;
                    // When the box fills, damageDealt gets the index of the first undrawn
                    // character and choicePending is set. With a 16-px font, lines go at offsets
                    // 0, 16, 32, 48 and 64, and the break comes after the fifth.
                    if (lineY > 64) {
                        this.damageDealt = index + 1;
                        this.choicePending = true;
                        break;
                    }
                }
                ++index;
            }
            if (index == length - 1) {
                this.choicePending = false;
            }
        }
        // Resets the clip to a fixed 240x320 area so later drawing is not confined to the text
        // box.
        gc.setClip(0, 0, 240, 320);
    }

    /**
     * 绘制地图
     */
    private void drawMap(Graphics gc, int offsetX, int offsetY) {
        gc.setColor(15843176);
        // The whole screen is filled first, so with no tile images only this fill shows.
        gc.fillRect(0, 0, LookupTables.screenWidth, LookupTables.screenHeight);
        if (this.tileImages != null) {
            int col = this.firstCol;
            while (col < this.hp) {
                int row = this.firstRow;
                while (row < this.lastRow) {
                    // Each cell draws the image whose index is its tile value, shifted by the
                    // scroll offset; with 16-px tiles, column 5 at offsetX 40 lands at x 40. Every
                    // tile value must be a valid index into tileImages.
                    gc.drawImage(this.tileImages[this.mapData[row][col]], col * this.tileWidth - offsetX, row * this.tileHeight - offsetY, 0);
                    ++row;
                }
                ++col;
            }
            return;
        }
    }

    private void drawPlayer(Graphics gc, int offsetX, int offsetY) {
        if (this.effectImage != null) {
            // animFrames maps animFrame2 to a frame number n, and the four table values starting
            // at n*4 describe that frame; frame 3 uses rateTableT entries 12..15.
            DrawUtil.drawImageRegion(gc, this.effectImage, LookupTables.rateTableT[this.animFrames[this.animFrame2] << 2], LookupTables.rateTableT[(this.animFrames[this.animFrame2] << 2) + 1], LookupTables.rateTableT[(this.animFrames[this.animFrame2] << 2) + 2], LookupTables.rateTableT[(this.animFrames[this.animFrame2] << 2) + 3], this.playerX - offsetX, this.playerY - offsetY);
            return;
        }
    }

    private void drawEnemy(Graphics gc, int offsetX, int offsetY) {
        if (this.enemyImage != null) {
            // The enemy uses the same animFrames mapping and rateTableT as the player, indexed by
            // enemyFrame.
            DrawUtil.drawImageRegion(gc, this.enemyImage, LookupTables.rateTableT[this.animFrames[this.enemyFrame] << 2], LookupTables.rateTableT[(this.animFrames[this.enemyFrame] << 2) + 1], LookupTables.rateTableT[(this.animFrames[this.enemyFrame] << 2) + 2], LookupTables.rateTableT[(this.animFrames[this.enemyFrame] << 2) + 3], this.enemyX - offsetX, this.enemyY - offsetY);
            return;
        }
    }

    private void drawBullet(Graphics gc, int offsetX, int offsetY) {
        if (this.bqImage != null) {
            // Bullet frames are looked up directly in rateTableU, with no animFrames step, and
            // drawn 10 px above bulletY.
            DrawUtil.drawImageRegion(gc, this.bqImage, LookupTables.rateTableU[this.bulletFrame << 2], LookupTables.rateTableU[(this.bulletFrame << 2) + 1], LookupTables.rateTableU[(this.bulletFrame << 2) + 2], LookupTables.rateTableU[(this.bulletFrame << 2) + 3], this.bulletX - offsetX, this.bulletY - 10 - offsetY);
            return;
        }
    }


}
