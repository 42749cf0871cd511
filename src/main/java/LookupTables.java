// Shared global state and constant lookup tables.
public final class LookupTables
{
    /**
     * The screen size is mutable shared state, 240 by 320 at start. As shorts, the two values can
     * never exceed 32767.
     */
    public static short screenWidth = 240;
    public static short screenHeight = 320;

    public static boolean gameLoaded = false;
    /**
     * This is a byte, so it holds only -128..127. It starts at one, not zero.
     */
    public static byte partySize = 1;
    public static boolean bossBattle = false;
    /**
     * This starts at zero, matching bossBattle starting false.
     */
    public static byte bossEnemyCount = 0;

    public static boolean musicOn = false;
    /**
     * This starts as an empty string rather than null, so String methods can be called on it
     * before any assignment.
     */
    public static String url = "";
    /**
     * Each key flag is a single boolean, so it keeps only the latest state. A press and release
     * between two reads leaves no trace, because no count or queue is kept.
     */
    public static boolean upPressed = false;
    public static boolean downPressed = false;

    public static boolean rightPressed = false;
    public static boolean leftPressed = false;
    public static boolean firePressed = false;
    public static boolean softRightPressed = false;
    public static boolean softLeftPressed = false;
    /**
     * The nine values are literals. The first two equal half the default screenWidth and
     * screenHeight, but they do not follow later changes to those fields.
     */
    public static short[] promptLayout = { 120, 160, 17, 4, 317, 36, 236, 317, 40 };
    public static short textScroll = 0;
    public static boolean scrollEnabled = true;
    /**
     * This starts at zero, and as a short it is limited to -32768..32767.
     */
    public static short fadeLevel = 0;

    /**
     * This holds forty-eight values in twelve groups of four. Group n starts at index 4n, and its
     * first value is 16n, followed by 0, 16 and 32. For example, group 3 at index 12 reads 48, 0,
     * 16, 32. Each first value is the previous one plus the third value, so the groups sit side by
     * side with no gap or overlap.
     */
    public static int[] actorClips = { 
        0, 0, 0x0010, 0x0020, 0x0010, 0, 0x0010, 0x0020, 0x0020, 0, 
        0x0010, 0x0020, 0x0030, 0, 0x0010, 0x0020, 0x0040, 0, 0x0010, 0x0020, 
        0x0050, 0, 0x0010, 0x0020, 0x0060, 0, 0x0010, 0x0020, 0x0070, 0, 
        0x0010, 0x0020, 0x0080, 0, 0x0010, 0x0020, 0x0090, 0, 0x0010, 0x0020, 
        0x00A0, 0, 0x0010, 0x0020, 0x00B0, 0, 0x0010, 0x0020 
    };

    /**
     * This holds five groups of four in the same layout as actorClips. Group n reads 16n, 0, 16,
     * 16, so the last group, at index 16, reads 64, 0, 16, 16.
     */
    public static int[] markerClips = { 
        0, 0, 0x0010, 0x0010, 0x0010, 0, 0x0010, 0x0010, 0x0020, 0, 
        0x0010, 0x0010, 0x0030, 0, 0x0010, 0x0010, 0x0040, 0, 0x0010, 0x0010 
    };

    /**
     * This holds eleven groups of four. Group n reads 7n, 0, 7, 10, so the final group, at index
     * 40, reads 70, 0, 7, 10.
     */
    public static int[] numberClips = { 
        0, 0, 0x0007, 0x000A, 0x0007, 0, 0x0007, 0x000A, 0x000E, 0, 
        0x0007, 0x000A, 0x0015, 0, 0x0007, 0x000A, 0x001C, 0, 0x0007, 0x000A, 
        0x0023, 0, 0x0007, 0x000A, 0x002A, 0, 0x0007, 0x000A, 0x0031, 0, 
        0x0007, 0x000A, 0x0038, 0, 0x0007, 0x000A, 0x003F, 0, 0x0007, 0x000A, 
        0x0046, 0, 0x0007, 0x000A 
    };

    /**
     * Thirty-two groups of four. The first value of every triplet in hero1Parts lies in 0..31,
     * one per group here, so adding or removing a group shifts those values.
     */
    public static int[] hero1Clips = { 
        0, 0, 26, 34,
        26, 0, 25, 34,
        51, 0, 30, 32,
        81, 0, 34, 30,
        115, 0, 34, 30,
        149, 0, 32, 30,
        181, 0, 30, 30,
        0, 34, 30, 30,
        30, 34, 32, 29,
        62, 32, 21, 34,
        83, 32, 22, 33,
        105, 32, 25, 33,
        130, 33, 35, 32,
        166, 30, 39, 36,
        27, 67, 26, 34,
        53, 67, 26, 34,
        80, 67, 26, 34,
        106, 67, 26, 34,
        132, 66, 24, 34,
        158, 67, 38, 30,
        0, 103, 32, 33,
        33, 103, 17, 47,
        51, 103, 23, 47,
        75, 103, 31, 48,
        107, 103, 22, 46,
        130, 102, 30, 46,
        161, 99, 27, 33,
        0, 136, 28, 51,
        29, 151, 47, 27,
        76, 152, 41, 27,
        184, 132, 21, 62,
        132, 151, 30, 31
    };

    /**
     * Twenty-nine groups of four. This matches the 0..28 range of the first values in
     * hero2Parts's rows.
     */
    public static int[] hero2Clips = { 
        0, 0, 29, 35,
        29, 0, 24, 35,
        54, 0, 28, 39,
        82, 0, 28, 39,
        110, 0, 28, 39,
        139, 0, 28, 39,
        0, 39, 35, 39,
        35, 39, 37, 39,
        72, 39, 37, 39,
        109, 39, 32, 39,
        141, 39, 29, 39,
        0, 78, 32, 52,
        32, 79, 28, 51,
        60, 79, 28, 51,
        88, 78, 28, 52,
        116, 79, 31, 46,
        147, 78, 32, 47,
        0, 130, 28, 44,
        28, 133, 28, 41,
        56, 130, 30, 44,
        86, 132, 28, 39,
        114, 130, 32, 41,
        147, 125, 28, 35,
        0, 174, 34, 39,
        38, 177, 29, 39,
        67, 177, 28, 39,
        100, 172, 38, 48,
        146, 160, 29, 33,
        139, 193, 36, 27
    };

    /**
     * Thirty-six groups of four. This matches the 0..35 range of the first values in hero3Parts's
     * rows.
     */
    public static int[] hero3Clips = { 
        208, 95, 27, 31,
        205, 65, 30, 27,
        197, 35, 39, 29,
        188, 0, 35, 35,
        180, 95, 28, 31,
        152, 95, 28, 32,
        84, 120, 35, 33,
        55, 120, 29, 31,
        27, 120, 28, 31,
        124, 95, 28, 29,
        180, 64, 25, 30,
        158, 64, 22, 30,
        158, 35, 39, 29,
        159, 0, 29, 35,
        135, 0, 24, 33,
        110, 0, 25, 31,
        82, 0, 28, 30,
        135, 63, 23, 29,
        108, 63, 27, 28,
        96, 96, 27, 23,
        62, 95, 34, 25,
        28, 93, 33, 27,
        0, 120, 27, 31,
        0, 91, 28, 29,
        76, 67, 32, 28,
        39, 60, 37, 28,
        0, 60, 39, 31,
        118, 33, 40, 30,
        79, 31, 39, 36,
        39, 31, 40, 28,
        0, 32, 38, 28,
        54, 0, 28, 31,
        25, 0, 29, 31,
        0, 0, 25, 31,
        119, 124, 28, 31,
        147, 127, 26, 29
    }; 

    /**
     * This holds four groups whose third and fourth values differ, unlike the evenly spaced tables
     * above. Their first values are 0, 17, 37 and 69, so a group's start cannot be computed from
     * its index and must be read from the table.
     */
    public static int[] effectClips = { 0, 0, 0x000F, 0x0025, 0x0011, 0, 0x0012, 0x0028, 0x0025, 0, 
        0x0020, 0x0027, 0x0045, 0, 0x001C, 0x0037 };

    /**
     * This holds five groups spaced 56 apart. Group n reads 56n, 0, 56, 39, ending with 224, 0,
     * 56, 39 at index 16.
     */
    public static int[] hitClips = { 0, 0, 0x0038, 0x0027, 0x0038,
            0, 0x0038, 0x0027, 0x0070, 0, 0x0038, 0x0027, 0x00A8, 0, 0x0038,
            0x0027, 0x00E0, 0, 0x0038, 0x0027 };

    /**
     * This has thirty-two rows, so the rows are indexed 0..31, matching the values in hero1Frames.
     * Each row is one to five triplets. In each triplet, the first value is a group index into
     * hero1Clips and the next two are signed values. For example, hero1Frames[3][8] is 23, which
     * selects the row {26, 39, -25, 3, 4, -30}. Its two triplets point at hero1Clips group 26
     * (index 104: 161, 99, 27, 33) and group 3 (index 12: 81, 0, 34, 30). Row lengths must stay
     * multiples of three.
     */
    public static short[][] hero1Parts = {
        { 0, -8, -34 },
        { 16, -8, -34 },
        { 15, -8, -34 },
        { 14, -8, -34 },
        { 1, -8, -34 },
        { 9, -3, -34 },
        { 10, -1, -33 },
        { 11, -1, -33 },
        { 12, -7, -32 },
        { 13, -7, -36 },
        { 2, 1, -32 },
        { 3, 4, -30 },
        { 4, 4, -30 },
        { 5, 4, -30 },
        { 6, 4, -30 },
        { 7, 4, -30 },
        { 8, 12, -29 },
        { 28, -19, -27 },
        { 29, -19, -27 },
        { 17, -8, -34 },
        { 18, -8, -34 },
        { 23, 19, -48, 3, 4, -30 },
        { 23, 21, -48, 26, 35, -25, 3, 4, -30 },
        { 26, 39, -25, 3, 4, -30 },
        { 23, 22, -48, 25, 50, -49, 3, 4, -30 },
        { 3, 4, -30, 26, 43, -25, 24, 70, -31 },
        { 3, 4, -30, 23, 22, -48, 25, 54, -49 },
        { 3, 4, -30, 26, 45, -25, 24, 73, -31 },
        { 3, 4, -30, 23, 23, -48, 25, 55, -49 },
        { 19, 5, -30, 22, 32, -65, 20, 33, -13, 21, 72, -21, 27, 62, -72 },
        { 30, -7, -62 },
        { 31, -11, -28 }
    };

    /**
     * Every value lies in 0..31, which is the row range of hero1Parts. Rows differ in length, so
     * readers must bound by the row's own length. Values must stay within byte range.
     */
    public static byte[][] hero1Frames = {
        { 0, 1, 2, 3, 2, 1 },
        { 0, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 18, 18, 18, 18, 16, 16},
        { 20, 20, 20 },
        { 0, 4, 5, 6, 7, 8, 9, 10, 23, 25, 27, 29, 18, 18, 18, 18, 16, 16 },
        { 30 },
        { 31 }
    };

    /**
     * Twenty-nine single-triplet rows. Every value in hero2Frames lies in 0..28 and so fits this
     * row count.
     */
    public static short[][] hero2Parts = {
        { 0, -12, -35 },
        { 1, -9, -35 },
        { 2, -14, -39 },
        { 3, -14, -39 },
        { 4, -14, -39 },
        { 14, -14, -52 },
        { 5, -14, -39 },
        { 6, -21, -39 },
        { 7, -23, -39 },
        { 8, -23, -39 },
        { 9, -18, -39 },
        { 10, -15, -39 },
        { 25, -14, -39 },
        { 21, -18, -41 },
        { 22, -12, -35 },
        { 27, -3, -30 },
        { 28, -7, -26 },
        { 11, -14, -52 },
        { 19, -14, -44 },
        { 23, -14, -39 },
        { 26, -14, -48 },
        { 12, -14, -51 },
        { 17, -14, -44 },
        { 24, -14, -39 },
        { 16, -14, -47 },
        { 13, -14, -51 },
        { 18, -14, -41 },
        { 20, -14, -39 },
        { 15, -14, -46 }
    };

    /**
     * This has seven rows of indices into hero2Parts. A repeated value, such as 12 three times in
     * row 1, keeps the same part row for consecutive entries. Row 5 ends with the same tail as row
     * 1, running from 6 to 14. As a trace, row 3 is {0, 15, 16}. Its value 15 selects
     * hero2Parts[15], which is {27, -3, -30}, and that points at hero2Clips group 27 (index 108:
     * 146, 160, 29, 33).
     */
    public static short[][] hero2Frames = { new short[] { 0 },
            new short[] { 0, 1, 2, 3,
                    4, 5, 6, 7, 8, 9, 10, 11, 11, 12, 12, 12, 13, 13, 13,
                    14 }, new short[] { 14 }, new short[] { 0, 15, 16 },
            new short[] { 13 },
            new short[] { 0, 1, 2, 3, 4, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26,
                    27, 28, 6, 7, 8, 9, 10, 11, 11, 12, 12, 12, 13, 13, 13, 14 },
            new short[] { 16 } };

    /**
     * Thirty-six single-triplet rows. Every value in hero3Frames lies in 0..35 and so fits this
     * row count.
     */
    public static short[][] hero3Parts = {
        { 33, -10, -31 },
        { 32, -13, -31 },
        { 31, -12, -30 },
        { 16, -5, -30 },
        { 15, -4, -31 },
        { 14, 2, -34 },
        { 13, 4, -37 },
        { 3, 3, -37 },
        { 6, 3, -35 },
        { 30, 9, -30 },
        { 29, 7, -29 },
        { 28, 7, -37 },
        { 27, 7, -31 },
        { 12, 7, -30 },
        { 2, 7, -30 },
        { 26, 7, -32 },
        { 25, 7, -29 },
        { 24, 7, -29 },
        { 18, 7, -29 },
        { 17, 7, -30 },
        { 11, 5, -30 },
        { 10, 0, -30 },
        { 1, -5, -27 },
        { 23, -10, -30 },
        { 21, -12, -27 },
        { 20, -11, -25 },
        { 19, -7, -23 },
        { 9, -7, -29 },
        { 5, -13, -32 },
        { 4, -13, -31 },
        { 0, -12, -31 },
        { 22, -12, -31 },
        { 8, -12, -31 },
        { 7, -13, -31 },
        { 34, -11, -31 },
        { 35, -18, -31 }
    };

    /**
     * This has ten rows of indices into hero3Parts. Row 5 is row 1 without its leading 0, placed
     * after a prefix running 0, 23..33. Both rows skip 11..14 and 19. As a trace, row 2 is {27},
     * which selects hero3Parts[27], {9, -7, -29}, and that points at hero3Clips group 9 (index 36:
     * 124, 95, 28, 29).
     */
    public static short[][] hero3Frames = { new short[] { 0 },
            new short[] { 0, 1, 2, 3, 4,
                5, 6, 7, 8,
                9, 10, 15,
                16, 17, 18,
                20, 21, 22
            }, new short[] { 27 }, new short[] { 0, 34, 35 }, new short[] { 29 },
            new short[] { 0, 23, 24,
                25, 26, 27, 28, 29,
                30, 31, 32, 33, 
                
                1, 2, 3, 4,
                5, 6, 7, 8,
                9, 10, 15,
                16, 17, 18,
                20, 21, 22
            }, new short[] { 26 },
            new short[] { 23, 24, 25, 26, 27, 0 }, new short[] { 28, 29, 30, 31, 32, 33, 0 },
            new short[] { 27, 28, 29, 30, 31 } };

    /**
     * This has nine rows, each a run of four or five triplets in the same form as the hero part
     * rows: a first value followed by two signed values. Rows 0 and 3 repeat their opening
     * triplet. Row 8 repeats one triplet four times, and row 6 reuses first values 5 and 4.
     */
    public static short[][] effectFrames = {
            new short[] { 0, -11, -47, 0, -11, -47, 1, -17, -39, 2, -20,
                -31, 3, -24, -26 },
            new short[] { 0, 0, -22, 1, 0, -20, 2, 0, -18, 3, 0, -17 },
            new short[] { 3, -10, -26, 2, -15, -35, 1, -17, -37, 0, -19, -37 },
            new short[] { 3, -12, -55, 3, -12, -55, 2, -21, -43, 1, -21, -44, 0,
                -17, -41 },
            new short[] { 0, 0, -55, 1, 0, -55, 2, 0, -55, 3, 0, -55 },
            new short[] { 0, 0, -39, 1, 0, -39, 2, 0, -39, 3, 0, -39, 4, 0, -39 },
            new short[] { 5, -16, -48, 4, -16, -48, 4, -16, -48, 5, -16, -48 },
            new short[] { 3, -15, -32, 3, -15, -32, 2, -16, -32, 1, -16, -32 },
            new short[] { 0, 0, -16, 0, 0, -16, 0, 0, -16, 0, 0, -16 } };

    /**
     * This holds six groups in two columns. In each pair, the second group's first value equals
     * the first group's first value plus its third value, for example 0 + 27 = 27. The second
     * values step 0, 16, 28, which is each previous second value plus that row's fourth value.
     */
    public static int[] menuClips = {
        0, 0, 27, 16,
        27, 0, 27, 16,
        0, 16, 23, 12,
        23, 16, 23, 12,
        0, 28, 23, 12,
        23, 28, 23, 12
    };

    /**
     * This holds two groups of four: 0, 0, 15, 14 and 15, 0, 15, 14. The trailing comma is allowed
     * in a Java array initializer and adds no element.
     */
    public static int[] cursorClips = { 0, 0, 0x000F, 0x000E, 0x000F, 0, 
        0x000F, 0x000E, };

    /**
     * This holds six groups of four with irregular first values, 64, 126, 94, 64, 32 and 0. A
     * group must therefore be looked up at index 4n rather than computed from n.
     */
    public static int[] skillClips = new int[] { 
        64, 36, 40, 16,
        126, 1, 32, 32,
        94, 1, 32, 32,
        64, 0, 30, 32,
        32, 0, 32, 53,
        0, 0, 32, 48
    };

}
