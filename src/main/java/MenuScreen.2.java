import javax.microedition.lcdui.Image;

/**
 * Turns key events into the shared flags in LookupTables and tracks which way the hero faces.
 * Several fields are static, so their values are shared by every instance.
 */
public final class MenuScreen
{
    private byte state;
    private short progress;
    BattleScreen menu = null;
    private Image bgImage = null;
    private Image enemyImage = null;
    private Image cursorImage = null;
    public static byte battleMode;
    public static byte actionId;
    private byte mapRows;
    private byte mapCols;
    private byte tileSize;
    private byte tileWidth;
    private byte tileHeight;
    private Image spriteImage = null;
    private short[][] mapData;
    private short[][] layerData = null;
    private Image[] frameImages = null;
    private Image avatarImage;
    private String titleText;
    private String bodyText;
    private short score;
    private byte cursorTick;
    private int gold;
    private boolean needsInit;
    // direction keys currently held: up, down, left, right
    private boolean isGameOver;
    private boolean dirty;
    private boolean left;
    private boolean isLoaded;
    private int[][] dialogData;
    public static byte mode = 0;
    public static byte count = 0;
    public static byte actionParam = 0;
    private byte loadingStep;
    private int waitTimer;
    public static String[] itemNames =
    {
        "金疮药",
        "五龙丹",
        "金香玉",
        "杏花酒",
        "女儿红",
        "竹叶青",
        "承仙丹",
        "还魂丹",
    };
    public static byte[][] equipSlots =
    {
        { -1, -1 },
        { -1, -1 },
        { -1, -1 },
    };
    public static byte[] bagItems;
    public static byte[] dataB;
    private static byte maxLevel;
    private byte buffStatus;
    private boolean buffFlag;
    private byte menuPos;
    private byte nextDialogPage;
    private boolean effectActive;
    // frame offset of the facing direction: 0 up, 4 right, 8 left, 12 down
    private byte facing;
    private byte maxSlots;
    private byte subState;
    private String[][] helpText;
    private String[][] dialogLines;
    private short heroHp;
    private short maxHp;
    private short enemyHp;
    private short enemyFullHp;
    private short speedLevel;
    private short buffDuration;

    /**
     * Clears the static battle and menu fields as well as the instance state, so a new instance
     * does not inherit them.
     */
    public final void reset()
    {
        battleMode = 0;
        actionId = 0;
        state = 0;
        progress = 0;
        effectActive = false;
        LookupTables.pausedE = false;
        mode = 0;
        count = 0;
        maxSlots = 8;
        gold = 0;
        // maxLevel is static, so this resets it for every instance, not just this one.
        maxLevel = 3;
        needsInit = true;
    }

    /**
     * nextDialogPage starts at 1, and cursorTick at 15, rather than zero.
     */
    private void initState()
    {
        mapRows = 0;
        mapCols = 0;
        tileSize = 0;
        tileWidth = 0;
        tileHeight = 0;
        spriteImage = null;
        frameImages = null;
        layerData = null;
        mapData = null;
        titleText = null;
        bodyText = null;
        score = 0;
        helpText = null;
        dialogLines = null;
        dialogData = null;
        nextDialogPage = 1;
        cursorImage = null;
        bgImage = null;
        enemyImage = null;
        avatarImage = null;
        menuPos = 0;
        // The wait is a base of 20 plus a random part, so it differs on each init.
        waitTimer = 20 + DrawUtil.randomInt( 30 );
        loadingStep = 0;
        heroHp = 0;
        maxHp = 0;
        enemyHp = 0;
        enemyFullHp = 0;
        speedLevel = 0;
        buffDuration = 0;
        cursorTick = 15;
        buffStatus = 0;
        buffFlag = false;
    }


    // key codes: -1 up, -2 down, -3 left, -4 right, -5 fire, -6 left soft key, -7 right soft key
    public final void handleKeyPress( int key )
    {
        // Only states 3 to 9 react to presses, and each state accepts its own set of keys. Any
        // other state ignores every key.
        switch ( state )
        {
        case 4:
        {
            switch ( subState )
            {
            // Digit codes are ASCII: 50 '2', 52 '4', 53 '5', 54 '6', 56 '8'. Each acts like the
            // matching direction or fire key. Pressing a direction sets only that flag, clears the
            // other three and sets facing. So at most one direction flag is set after any press.
            case 1:
                switch ( key )
                {
                case 54:
                case -4:
                    isLoaded = true;
                    left = false;
                    dirty = false;
                    isGameOver = false;
                    facing = 4;
                    return;

                case 52:
                case -3:
                    left = true;
                    isLoaded = false;
                    dirty = false;
                    isGameOver = false;
                    facing = 8;
                    return;

                case 56:
                case -2:
                    dirty = true;
                    isGameOver = false;
                    isLoaded = false;
                    left = false;
                    facing = 12;
                    return;

                case 50:
                case -1:
                    isGameOver = true;
                    left = false;
                    isLoaded = false;
                    dirty = false;
                    facing = 0;
                    return;

                // Fire and the soft keys only raise flags here, so the direction flags and facing
                // are left as they were.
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
            // firePressed. Up raises soundOn and down raises vibrateOn.
            case 2:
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
                    LookupTables.soundOn = true;
                    return;

                case -2:
                case 56:
                    LookupTables.vibrateOn = true;
                    return;

                default:
                    return;
                }

            case 4:
                switch ( key )
                {
                case -5:
                case 53:
                    LookupTables.firePressed = true;
                    return;
                }
                return;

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
                    LookupTables.soundOn = true;
                    return;

                case -2:
                case 56:
                    LookupTables.vibrateOn = true;
                    return;

                default:
                    return;
                }
            }

            return;
        }

        // Here left and right set the shared flags instead of the direction flags, so facing does
        // not change.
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
                LookupTables.soundOn = true;
                return;

            case -2:
            case 56:
                LookupTables.vibrateOn = true;
                return;

            case -7:
                LookupTables.softRightPressed = true;
                break;
            }

            return;

        // Every key goes to menu, so menu must be set before state becomes 6.
        case 6:
            menu.onKey( key );
            return;

        case 3:
            switch(subState){
                case 4:
                    switch(key){
                        case (-5):
                        // The character '5' is code 53, the same digit key the other states
                        // accept.
                        case ('5'):
                            LookupTables.firePressed=true;
                            break;
                    }
                    break;
            }
            return;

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
                LookupTables.soundOn = true;
                return;

            case -2:
            case 56:
                LookupTables.vibrateOn = true;
                return;

            case -7:
                LookupTables.softRightPressed = true;
                return;

            default:
                return;
            }
        // Only the left soft key is read in this state.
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
     * Releases are handled the same way in every state, so a key pressed in one state is still
     * cleared if the state changes before it is let go.
     */
    public final void handleKeyRelease( int key )
    {
        switch ( key )
        {
        // Only the negative fire code and 53 clear firePressed.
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

        // The flag is cleared first, so the test below sees only the other keys. If none is held,
        // facing stays on the released direction. For example, releasing right with nothing else
        // held leaves facing at 4.
        case -4:
        case 54:
            isLoaded = false;
            if ( !isGameOver && !dirty && !left )
            {
                facing = 4;
            }
            return;

        case -3:
        case 52:
            left = false;
            if ( !isGameOver && !isLoaded && !dirty )
            {
                facing = 8;
            }
            return;

        case -2:
        case 56:
            dirty = false;
            if ( !isGameOver && !isLoaded && !left )
            {
                facing = 12;
            }
            return;

        case -1:
        case 50:
            isGameOver = false;
            if ( !left && !isLoaded && !dirty )
            {
                facing = 0;
            }
            return;

        default:
            break;
        }
    }
}
