import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public final class MenuScreen
{

    private byte state;
    /**
     * Frame counter shared by the message delays and the save steps. Each user resets it to 0 when
     * done.
     */
    private short progress;
    BattleScreen menu;
    private RecordStorage battle;
    private MenuView menuView;
    public static byte mode;
    public static byte count;
    private byte tileWidth;
    private byte tileHeight;
    private byte mapCols;
    private byte mapRows;
    public static short playerX2;
    public static short playerY2;
    /**
     * Fixed-size shared buffer.
     */
    public static byte[] buffer = new byte[10];
    static int battlesPerReward = 2;
    public static byte battleMode = 0;
    public static byte actionId = 0;
    public static byte actionParam = 0;

    private byte pendingA;
    private byte musicVolume;
    private byte brightness;
    public static String itemNames[] = {
        "\u91d1\u75ae\u836f", "\u4e94\u9f99\u4e39", "\u91d1\u9999\u7389", "\u674f\u82b1\u9152", "\u5973\u513f\u7ea2", "\u7af9\u53f6\u9752", "\u627f\u4ed9\u4e39", "\u8fd8\u9b42\u4e39"
    };
    /**
     * Per hero, the item id in slot 0 and slot 1; -1 means the slot is empty.
     */
    public static byte equipSlots[][] = {
        {-1, -1}, {-1, -1}, {-1, -1}
    };
    public static byte directionOrder[] = {
        -1, -1, -1
    };
    /**
     * bagItems holds owned equipment ids and dataB their counts at the same index. handleInput
     * keeps at most 8 entries.
     */
    public static byte bagItems[], dataB[];
    private byte cooldown;
    public static byte ownedCount;
    private byte equipMode;
    /**
     * Indexed by item id: [0] slot, [1] hero index the item fits, [2] required heroStats[0], [3]
     * stat value granted.
     */
    private int costTable[][];
    public static byte bagItemCount;
    private byte itemSelected;
    /**
     * Bag item ids. buffer2 holds the counts at the same index, and bagItemCount entries are in
     * use.
     */
    public static byte bagItemIds[];
    public static byte buffer2[];
    private byte hurtTimer;
    private byte deathTimer;
    private byte pendingF;
    /**
     * Indexed by item id: [1] effect type, [2] amount.
     */
    public static short itemStats[][];
    private static byte maxLevel;
    private byte chargeLevel;
    private short playerX;
    private short playerY;
    private byte pendingAction;
    private String dialogLines[][];
    private short cameraX2;
    private short cameraY;
    private short firstCol;
    private short firstRow;
    private short hp;
    private short lastRow;

    /**
     * Runs the pause menu once per frame. musicVolume selects the page (0 to 4) and each page has
     * its own sub-state field. Input flags are one-shot: each handled flag is cleared, and all of
     * them are cleared at the end.
     */
    private void handleInput()
    {
        switch(musicVolume)
        {
        case 0: // '\0'
            switch(deathTimer)
            {
            case 0: // '\0'
                if(LookupTables.flagM)
                {
                    deathTimer = 1;
                    LookupTables.flagM = false;
                }
                if(LookupTables.vibrateOn)
                {
                    pendingA++;
                    // pendingA is a hero index kept within 0 to modeD-1.
                    if(pendingA >= LookupTables.modeD - 1)
                        pendingA = (byte)(LookupTables.modeD - 1);
                    LookupTables.vibrateOn = false;
                }
                if(LookupTables.soundOn)
                {
                    pendingA--;
                    if(pendingA <= 0)
                        pendingA = 0;
                    LookupTables.soundOn = false;
                }
                if(LookupTables.flagL)
                {
                    musicVolume = 4;
                    brightness = 0;
                    LookupTables.flagL = false;
                }
                if(LookupTables.flagK)
                {
                    musicVolume = 1;
                    hurtTimer = 0;
                    itemSelected = 0;
                    LookupTables.flagK = false;
                }
                if(LookupTables.flagN)
                {
                    // On every page flagN leaves the menu the same way, setting state 4 with
                    // pendingAction 1.
                    state = 4;
                    pendingAction = 1;
                    LookupTables.flagN = false;
                }
                break;

            case 1: // '\001'
                if(LookupTables.flagN)
                {
                    deathTimer = 0;
                    LookupTables.flagN = false;
                }
                break;
            }
            break;

        case 1: // '\001'
            switch(hurtTimer)
            {
            case 0: // '\0'
                if(LookupTables.flagM)
                {
                    // The item page only opens with at least one bag entry.
                    if(bagItemCount > 0)
                        hurtTimer = 1;
                    else
                        hurtTimer = 0;
                    LookupTables.flagM = false;
                }
                if(LookupTables.vibrateOn)
                {
                    itemSelected++;
                    if(itemSelected > bagItemCount - 1)
                        itemSelected = 0;
                    LookupTables.vibrateOn = false;
                }
                if(LookupTables.soundOn)
                {
                    itemSelected--;
                    if(itemSelected < 0)
                        itemSelected = (byte)(bagItemCount - 1);
                    LookupTables.soundOn = false;
                }
                if(LookupTables.flagL)
                {
                    musicVolume = 0;
                    deathTimer = 0;
                    pendingA = 0;
                    LookupTables.flagL = false;
                }
                if(LookupTables.flagK)
                {
                    musicVolume = 2;
                    equipMode = 0;
                    cooldown = 0;
                    LookupTables.flagK = false;
                }
                if(LookupTables.flagN)
                {
                    state = 4;
                    pendingAction = 1;
                    LookupTables.flagN = false;
                }
                break;

            case 1: // '\001'
                if(LookupTables.flagM)
                {
                    hurtTimer = 2;
                    LookupTables.flagM = false;
                }
                if(LookupTables.flagN)
                {
                    hurtTimer = 0;
                    LookupTables.flagN = false;
                }
                if(LookupTables.soundOn)
                {
                    pendingA--;
                    if(pendingA <= 0)
                        pendingA = 0;
                    LookupTables.soundOn = false;
                }
                if(LookupTables.vibrateOn)
                {
                    pendingA++;
                    if(pendingA >= LookupTables.modeD - 1)
                        pendingA = (byte)(LookupTables.modeD - 1);
                    LookupTables.vibrateOn = false;
                }
                break;

            case 2: // '\002'
                // itemStats[id][1] selects the effect. 2 revives a dead hero, 0 raises
                // heroStats[1], 1 raises heroStats[5], each by itemStats[id][2]. Dead heroes can
                // only take type 2. A unit is used only when the effect applies; otherwise a
                // message state 4 to 7 is shown.
                if(itemStats[bagItemIds[itemSelected]][1] == 2)
                    if(BattleScreen.heroDead[pendingA] == 1)
                    {
                        buffer2[itemSelected]--;
                        BattleScreen.heroDead[pendingA] = 0;
                        BattleScreen.heroStats[pendingA][1] += itemStats[bagItemIds[itemSelected]][2];
                        hurtTimer = 9;
                    } else
                    {
                        hurtTimer = 4;
                    }
                else
                if(BattleScreen.heroDead[pendingA] == 1)
                {
                    hurtTimer = 5;
                } else
                {
                    if(itemStats[bagItemIds[itemSelected]][1] == 0)
                        if(BattleScreen.heroStats[pendingA][1] < BattleScreen.heroStats[pendingA][2])
                        {
                            buffer2[itemSelected]--;
                            BattleScreen.heroStats[pendingA][1] += itemStats[bagItemIds[itemSelected]][2];
                            hurtTimer = 9;
                        } else
                        {
                            hurtTimer = 6;
                        }
                    if(itemStats[bagItemIds[itemSelected]][1] == 1)
                        if(BattleScreen.heroStats[pendingA][5] < BattleScreen.heroStats[pendingA][6])
                        {
                            buffer2[itemSelected]--;
                            BattleScreen.heroStats[pendingA][5] += itemStats[bagItemIds[itemSelected]][2];
                            hurtTimer = 9;
                        } else
                        {
                            hurtTimer = 7;
                        }
                }
                // Clamps after any gain so heroStats[1] never exceeds [2] and heroStats[5] never
                // exceeds [6].
                if(BattleScreen.heroStats[pendingA][5] > BattleScreen.heroStats[pendingA][6])
                    BattleScreen.heroStats[pendingA][5] = BattleScreen.heroStats[pendingA][6];
                if(BattleScreen.heroStats[pendingA][1] > BattleScreen.heroStats[pendingA][2])
                    BattleScreen.heroStats[pendingA][1] = BattleScreen.heroStats[pendingA][2];
                break;

            // Compacts the bag after an entry's count drops to zero. Each zero entry is swapped
            // with the next one (clamped to the last index), so it moves one step per pass and
            // ends up last; with counts [3,0,2] and bagItemCount 3, i=1 gives [3,2,0] and i=2
            // swaps the last entry with itself. The ids in bagItemIds are swapped with the counts
            // so the two arrays stay paired.
            case 3: // '\003'
                // move used-up entries towards the end of the bag
                for(int i = 0; i < bagItemCount; i++)
                {
                    if(buffer2[i] != 0)
                        continue;
                    int startIndex = i;
                    int endIndex;
                    if((endIndex = i + 1) >= bagItemCount - 1)
                        endIndex = bagItemCount - 1;
                    if(buffer2[startIndex] > buffer2[i])
                        continue;
                    int temp = buffer2[startIndex];
                    buffer2[startIndex] = buffer2[endIndex];
                    buffer2[endIndex] = (byte)temp;
                    short tempId = bagItemIds[startIndex];
                    bagItemIds[startIndex] = bagItemIds[endIndex];
                    bagItemIds[endIndex] = (byte)tempId;
                }

                // Removes the emptied entry at the end and puts the cursor on the new last entry.
                // An empty bag leaves itemSelected unchanged.
                if(--bagItemCount > 0)
                    itemSelected = (byte)(bagItemCount - 1);
                hurtTimer = 0;
                break;

            case 4: // '\004'
            case 5: // '\005'
            case 6: // '\006'
            case 7: // '\007'
                // progress <= 8 lets it count 0 to 9, so each message stays about ten frames
                // before returning.
                if(progress <= 8)
                    progress++;
                else
                {
                    progress = 0;
                    hurtTimer = 1;
                }
                break;

            case 8: // '\b'
                // A count of zero or below is set to zero and sent to compaction. Any other count
                // returns to picking a hero for the same item.
                if(buffer2[itemSelected] <= 0)
                {
                    buffer2[itemSelected] = 0;
                    hurtTimer = 3;
                    break;
                } else
                {
                    hurtTimer = 1;
                    break;
                }

            case 9: // '\t'
                if(progress <= 8)
                    progress++;
                else
                {
                    progress = 0;
                    hurtTimer = 8;
                }
                break;
            }
            break;

        case 2: // '\002'
            switch(equipMode)
            {
            case 0: // '\0'
                progress = 0;
                if(LookupTables.flagM)
                {
                    // Equipment selection only opens when ownedCount is above zero. chargeLevel is
                    // reset to -1, meaning "not found", before the searches below.
                    if(ownedCount > 0)
                    {
                        equipMode = 1;
                        chargeLevel = -1;
                    } else
                    {
                        equipMode = 0;
                    }
                    LookupTables.flagM = false;
                }
                if(LookupTables.vibrateOn)
                {
                    cooldown++;
                    if(cooldown > ownedCount - 1)
                        cooldown = 0;
                    LookupTables.vibrateOn = false;
                }
                if(LookupTables.soundOn)
                {
                    cooldown--;
                    if(cooldown < 0)
                        cooldown = (byte)(ownedCount - 1);
                    LookupTables.soundOn = false;
                }
                if(LookupTables.flagL)
                {
                    musicVolume = 1;
                    hurtTimer = 0;
                    itemSelected = 0;
                    LookupTables.flagL = false;
                }
                if(LookupTables.flagK)
                {
                    musicVolume = 3;
                    equipMode = 0;
                    cooldown = 0;
                    LookupTables.flagK = false;
                }
                if(LookupTables.flagN)
                {
                    state = 4;
                    pendingAction = 1;
                    LookupTables.flagN = false;
                }
                break;

            case 1: // '\001'
                if(LookupTables.flagM)
                {
                    equipMode = 2;
                    LookupTables.flagM = false;
                }
                if(LookupTables.flagN)
                {
                    equipMode = 0;
                    LookupTables.flagN = false;
                }
                if(LookupTables.soundOn)
                {
                    pendingA--;
                    if(pendingA <= 0)
                        pendingA = 0;
                    LookupTables.soundOn = false;
                }
                if(LookupTables.vibrateOn)
                {
                    pendingA++;
                    if(pendingA >= LookupTables.modeD - 1)
                        pendingA = (byte)(LookupTables.modeD - 1);
                    LookupTables.vibrateOn = false;
                }
                break;

            case 2: // '\002'
                // Three checks in order. costTable[id][1] must name this hero (else mode 3),
                // heroStats[0] must reach costTable[id][2] (else mode 8), and costTable[id][0]
                // picks slot 0 or 1.
                if(costTable[bagItems[cooldown]][1] == pendingA)
                {
                    if(BattleScreen.heroStats[pendingA][0] >= costTable[bagItems[cooldown]][2])
                    {
                        if(costTable[bagItems[cooldown]][0] == 0)
                            directionOrder[pendingA] = equipSlots[pendingA][0];
                        else
                            directionOrder[pendingA] = equipSlots[pendingA][1];
                        if(directionOrder[pendingA] != -1)
                        {
                            for(int i = 0; i < ownedCount; i++)
                                if(directionOrder[pendingA] == bagItems[i])
                                    chargeLevel = (byte)i;

                            // The equip can go ahead if the item now in that slot already has an
                            // entry to return to, if the list has room below 8 entries, or if more
                            // than one of the chosen item remains so its entry does not disappear.
                            // Otherwise mode 7 shows the refusal.
                            if(chargeLevel != -1 || ownedCount < 8 || dataB[cooldown] <= 1)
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
                if(costTable[bagItems[cooldown]][0] == 0)
                {
                    equipSlots[pendingA][0] = bagItems[cooldown];
                    // The stat the item gives goes to heroStats[9] for slot 0 and heroStats[10]
                    // for slot 1.
                    BattleScreen.heroStats[pendingA][9] = costTable[bagItems[cooldown]][3];
                } else
                {
                    equipSlots[pendingA][1] = bagItems[cooldown];
                    BattleScreen.heroStats[pendingA][10] = costTable[bagItems[cooldown]][3];
                }
                // Clamped so a count never goes below zero.
                dataB[cooldown]--;
                if(dataB[cooldown] <= 0)
                    dataB[cooldown] = 0;
                equipMode = 5;
                break;

            case 5: // '\005'
                // The chosen item's count reached zero, so its entry is compacted out first. The
                // item taken off the hero is then put back, either added to its existing entry or
                // appended as a new one.
                if(dataB[cooldown] <= 0)
                {
                    // move used-up entries towards the end of the list
                    for(int i = 0; i < ownedCount; i++)
                    {
                        if(dataB[i] != 0)
                            continue;
                        int startIndex = i;
                        int endIndex;
                        if((endIndex = i + 1) >= ownedCount - 1)
                            endIndex = ownedCount - 1;
                        if(dataB[startIndex] > dataB[i])
                            continue;
                        int temp = dataB[startIndex];
                        dataB[startIndex] = dataB[endIndex];
                        dataB[endIndex] = (byte)temp;
                        short tempId = bagItems[startIndex];
                        bagItems[startIndex] = bagItems[endIndex];
                        bagItems[endIndex] = (byte)tempId;
                    }

                    ownedCount--;
                    if(directionOrder[pendingA] != -1)
                    {
                        // Searched again after compaction because entries may have moved.
                        for(int i = 0; i < ownedCount; i++)
                            if(directionOrder[pendingA] == bagItems[i])
                                chargeLevel = (byte)i;

                        if(chargeLevel != -1)
                            dataB[chargeLevel]++;
                        else
                        {
                            ownedCount++;
                            bagItems[ownedCount - 1] = directionOrder[pendingA];
                            dataB[ownedCount - 1]++;
                        }
                    }
                    equipMode = 6;
                } else
                {
                    for(int i = 0; i < ownedCount; i++)
                        if(directionOrder[pendingA] == bagItems[i])
                            chargeLevel = (byte)i;

                    if(directionOrder[pendingA] != -1)
                    {
                        if(chargeLevel != -1)
                        {
                            dataB[chargeLevel]++;
                        } else
                        {
                            // The list never grows past 8 entries. At the cap, the last entry is
                            // overwritten.
                            if(++ownedCount >= 8)
                                ownedCount = 8;
                            bagItems[ownedCount - 1] = directionOrder[pendingA];
                            dataB[ownedCount - 1]++;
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
                    // The cursor lands on the last entry, since the list may have shrunk.
                    if(ownedCount > 0)
                        cooldown = (byte)(ownedCount - 1);
                    equipMode = 0;
                }
                break;
            }
            break;

        case 3: // '\003'
            if(LookupTables.flagL)
            {
                musicVolume = 2;
                equipMode = 0;
                cooldown = 0;
                LookupTables.flagL = false;
            }
            if(LookupTables.flagK)
            {
                musicVolume = 4;
                brightness = 0;
                LookupTables.flagK = false;
            }
            if(LookupTables.flagN)
            {
                state = 4;
                pendingAction = 1;
                LookupTables.flagN = false;
            }
            break;

        case 4: // '\004'
            switch(pendingF)
            {
            case 0: // '\0'
                if(LookupTables.flagM)
                {
                    // brightness is the cursor over six options. 0 closes the menu, 1 saves, 2
                    // asks to restart, 3 shows a page, 4 opens settings and 5 asks to exit.
                    switch(brightness)
                    {
                    case 0: // '\0'
                        state = 4;
                        pendingAction = 1;
                        break;

                    case 1: // '\001'
                        progress = 0;
                        pendingF = 1;
                        break;

                    case 2: // '\002'
                        pendingF = 3;
                        break;

                    case 3: // '\003'
                        pendingF = 4;
                        break;

                    case 4: // '\004'
                        pendingF = 5;
                        break;

                    case 5: // '\005'
                        pendingF = 6;
                        break;
                    }
                    LookupTables.flagM = false;
                }
                if(LookupTables.vibrateOn)
                {
                    brightness++;
                    // The cursor is clamped at 0 and 5; it does not wrap.
                    if(brightness >= 5)
                        brightness = 5;
                    LookupTables.vibrateOn = false;
                }
                if(LookupTables.soundOn)
                {
                    brightness--;
                    if(brightness <= 0)
                        brightness = 0;
                    LookupTables.soundOn = false;
                }
                if(LookupTables.flagL)
                {
                    musicVolume = 3;
                    hurtTimer = 0;
                    itemSelected = 0;
                    LookupTables.flagL = false;
                }
                if(LookupTables.flagK)
                {
                    musicVolume = 0;
                    LookupTables.flagK = false;
                }
                if(LookupTables.flagN)
                {
                    state = 4;
                    pendingAction = 1;
                    LookupTables.flagN = false;
                }
                break;

            case 1: // '\001'
                // The save runs over several frames in steps of 8: position copied at 16, storage
                // created at 24, record written at 40, done at 80. That is ten frames from 0.
                progress += 8;
                if(progress == 16)
                {
                    // The save writes playerX2/playerY2, so the current position must be copied
                    // here before the write at 40.
                    playerX2 = playerX;
                    playerY2 = playerY;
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
                        dataout.writeByte(mode);
                        dataout.writeByte(count);
                        dataout.writeByte(battleMode);
                        dataout.writeByte(actionParam);
                        dataout.writeByte(actionId);
                        dataout.writeByte(LookupTables.modeD);
                        dataout.writeShort(playerX2);
                        dataout.writeShort(playerY2);
                        dataout.writeByte(bagItemCount);
                        // The full array length is written, not just the used count, so every
                        // slot, including unused ones, is stored.
                        dataout.writeByte(bagItemIds.length);
                        for(int i = 0; i < bagItemIds.length; i++)
                        {
                            dataout.writeByte(bagItemIds[i]);
                            dataout.writeByte(buffer2[i]);
                        }

                        dataout.writeByte(ownedCount);
                        dataout.writeByte(bagItems.length);
                        for(int i = 0; i < bagItems.length; i++)
                        {
                            dataout.writeByte(bagItems[i]);
                            dataout.writeByte(dataB[i]);
                        }

                        dataout.writeByte(directionOrder.length);
                        for(int i = 0; i < directionOrder.length; i++)
                            dataout.writeShort(directionOrder[i]);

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
                        RecordStorage.writeRecord((bytearray.toByteArray()), "SAVE");
                        dataout.close();
                        bytearray.close();
                    }
                    catch(Throwable exception)
                    {
                        System.out.println("" + exception.getMessage());
                    }
                }
                if(progress >= 80)
                {
                    progress = 0;
                    battle = null;
                    pendingF = 2;
                }
                break;

            case 2: // '\002'
                if(progress <= 8)
                    progress++;
                else
                {
                    progress = 0;
                    pendingF = 0;
                }
                break;

            case 3: // '\003'
                if(LookupTables.flagM)
                {
                    progress = 0;
                    // Confirmed restart resets this screen and clears flagC before changing state.
                    reset();
                    LookupTables.flagC = false;
                    state = 1;
                    LookupTables.flagM = false;
                }
                if(LookupTables.flagN)
                {
                    pendingF = 0;
                    LookupTables.flagN = false;
                }
                break;

            case 4: // '\004'
                if(LookupTables.flagN)
                {
                    pendingF = 0;
                    LookupTables.flagN = false;
                }
                break;

            case 5: // '\005'
                if(LookupTables.flagN)
                {
                    pendingF = 0;
                    LookupTables.flagN = false;
                }
                if(LookupTables.flagM)
                {
                    // flagM toggles dirtyG and shows option 1 or 0 to match.
                    if(LookupTables.dirtyG)
                    {
                        LookupTables.dirtyG = false;
                        menuView.setOption(1);
                    } else
                    {
                        LookupTables.dirtyG = true;
                        menuView.setOption(0);
                    }
                    LookupTables.flagM = false;
                }
                if(LookupTables.dirtyG)
                {
                    if(LookupTables.flagK)
                    {
                        // maxLevel cycles through 1 to 3, wrapping at both ends, and is shown only
                        // while dirtyG is set.
                        if(++maxLevel > 3)
                            maxLevel = 1;
                        LookupTables.flagK = false;
                    }
                    if(LookupTables.flagL)
                    {
                        if(--maxLevel <= 0)
                            maxLevel = 3;
                        LookupTables.flagK = false;
                    }
                    menuView.setOption(maxLevel);
                }
                break;

            case 6: // '\006'
                if(LookupTables.flagM)
                {
                    menuView.setOption(3);
                    aMIDlet.canvas.setState((byte)3);
                    LookupTables.flagM = false;
                }
                if(LookupTables.flagN)
                {
                    pendingF = 0;
                    LookupTables.flagN = false;
                }
                break;
            }
            break;
        }
        // Clears every input flag, including ones the current page ignored, so a press never
        // carries over into the next frame or page.
        LookupTables.soundOn = false;
        LookupTables.vibrateOn = false;
        LookupTables.flagL = false;
        LookupTables.flagK = false;
        LookupTables.flagM = false;
        LookupTables.flagO = false;
        LookupTables.flagN = false;
    }

    /**
     * Centres the camera on the player and clamps it inside the map, then works out the visible
     * tile range. With 16-pixel tiles, 20 columns (320 px), a 176-pixel screen and playerX 300:
     * 300-88=212 is clamped to 320-176=144. That gives firstCol 9 and hp (144+176)/16+1=21,
     * clamped to 20.
     */
    private void updateViewport()
    {
        cameraX2 = (short)(playerX - (LookupTables.screenWidth >> 1));
        cameraY = (short)(playerY - (LookupTables.screenHeight >> 1));
        if(cameraX2 < 0)
            cameraX2 = 0;
        else
        if(cameraX2 > mapCols * tileWidth - LookupTables.screenWidth)
            cameraX2 = (short)(mapCols * tileWidth - LookupTables.screenWidth);
        if(cameraY < 0)
            cameraY = 0;
        else
        if(cameraY > mapRows * (int)tileHeight - LookupTables.screenHeight)
            cameraY = (short)(mapRows * (int)tileHeight - LookupTables.screenHeight);
        firstCol = (short)(cameraX2 / (int)tileWidth);
        // The +1 covers a tile only partly on screen at the right edge.
        hp = (short)((cameraX2 + LookupTables.screenWidth) / (int)tileWidth + 1);
        if(hp > mapCols)
            hp = mapCols;
        firstRow = (short)(cameraY / (int)tileHeight);
        lastRow = (short)((cameraY + LookupTables.screenHeight) / (int)tileHeight + 1);
        if(lastRow > mapRows)
            lastRow = mapRows;
    }

}
