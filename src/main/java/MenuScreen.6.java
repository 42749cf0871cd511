import javax.microedition.lcdui.Graphics;

/**
 * Draws the in-game menu. The tabs are drawn first, then the page for the selected tab, and the
 * soft-key labels last. Every Graphics color and position is set here on each call, so nothing
 * carries over from an earlier paint.
 */
public final class MenuScreen {
    private short progress;
    BattleScreen menu = null;
    public static byte mode;
    public static byte actionParam = 0;
    private String[] descriptions;
    private String[] helpLines;
    private String[][] menuLabels2;
    private byte pendingA;
    private byte musicVolume;
    private byte brightness;
    public static String[] itemNames = {"金疮药", "五龙丹", "金香玉", "杏花酒", "女儿红", "竹叶青", "承仙丹", "还魂丹"};
    private String[] equipNames;
    public static byte[][] equipSlots = {new byte[]{-1, -1}, new byte[]{-1, -1}, new byte[]{-1, -1}};
    public static byte[] bagItems;
    public static byte[] dataB;
    private byte cooldown;
    public static byte ownedCount;
    private byte equipMode;
    private int[][] costTable;
    public static byte bagItemCount;
    private byte itemSelected;
    public static byte[] bagItemIds;
    public static byte[] buffer2;
    private byte hurtTimer;
    private byte deathTimer;
    private byte pendingF;
    public static short[][] itemStats;
    private static byte maxLevel;
    
    private void paintMenu(Graphics g) {
        DrawUtil.drawPanel(g, 3, 3, 234, 313);
        DrawUtil.drawPanel(g, 12, 8, 216, 20);
        for (int i = 0; i < menuLabels2[0].length; i++) {
            g.setColor(6039318);
            g.drawString(menuLabels2[0][i], 16 + i * 44, 10, 0);
        }
        // musicVolume picks which tab label is redrawn on top in the highlight color, at the same
        // 44-pixel step as the plain labels. It also picks which page the switch below draws.
        DrawUtil.drawOutlinedText(g, 15843176, menuLabels2[0][musicVolume], 16 + musicVolume * 44, 10, 0);
        switch (musicVolume) {
            case 0:
                // deathTimer 0 lists the whole party. Value 1 shows the detail page for hero
                // pendingA. Any other value draws only the tab bar.
                switch (deathTimer) {
                    case 0:
                        DrawUtil.drawPanel(g, 12, 280, 216, 16);
                        // Each hero gets an 80-pixel row starting at y 40. Three rows end at y
                        // 270, just above the footer panel at 280.
                        for (int i3 = 0; i3 < LookupTables.modeD; i3++) {
                            DrawUtil.drawPanel(g, 12, 40 + i3 * 80, 216, 70);
                            g.setColor(6039318);
                            g.drawString(BattleScreen.heroNames[i3], 20, 45 + i3 * 80, 0);
                            for (int i2 = 0; i2 < menuLabels2[3].length; i2++) {
                                g.drawString(menuLabels2[3][i2], 90, 45 + i2 * 20 + i3 * 80, 0);
                            }
                            g.drawString(new StringBuffer().append(BattleScreen.heroStats[i3][0]).toString(), 170, 45 + i3 * 80, 17);
                            g.drawString(new StringBuffer(String.valueOf(BattleScreen.heroStats[i3][1])).append(" / ").append(BattleScreen.heroStats[i3][2]).toString(), 170, 65 + i3 * 80, 17);
                            g.drawString(new StringBuffer(String.valueOf(BattleScreen.heroStats[i3][5])).append(" / ").append(BattleScreen.heroStats[i3][6]).toString(), 170, 85 + i3 * 80, 17);
                        }
                        g.drawString(new StringBuffer("经验 ").append(BattleScreen.heroStats[pendingA][11]).append(" / ").append(BattleScreen.heroStats[pendingA][12]).toString(), 120, 282, 17);
                        g.drawString(new StringBuffer("金: ").append(BattleScreen.gold).toString(), 120, 302, 17);
                        g.setColor(65280);
                        // The green frame sits 3 pixels outside the selected hero's panel. With
                        // pendingA 1 the panel spans y 120 to 190 and the frame spans y 117 to
                        // 192.
                        g.drawRect(9, 37 + pendingA * 80, 221, 75);
                        break;
                    case 1:
                        DrawUtil.drawPanel(g, 12, 40, 216, 70);
                        g.setColor(6039318);
                        for (int i4 = 0; i4 < menuLabels2[3].length; i4++) {
                            g.drawString(menuLabels2[3][i4], 90, 45 + i4 * 20, 0);
                        }
                        for (int i5 = 0; i5 < menuLabels2[4].length; i5++) {
                            // Stats 7 and 8 sit on 25-pixel rows at y 130 and 155, and their bonus
                            // values 9 and 10 sit beside them at x 200.
                            g.drawString(menuLabels2[4][i5], 20, 110 + 20 + i5 * 25, 0);
                        }
                        g.drawString(BattleScreen.heroNames[pendingA], 20, 45, 0);
                        g.drawString(new StringBuffer().append(BattleScreen.heroStats[pendingA][7]).toString(), 160, 110 + 20, 17);
                        g.drawString(new StringBuffer().append(BattleScreen.heroStats[pendingA][8]).toString(), 160, 135 + 20, 17);
                        g.drawString(new StringBuffer(" + ").append(BattleScreen.heroStats[pendingA][9]).toString(), 200, 110 + 20, 17);
                        g.drawString(new StringBuffer(" + ").append(BattleScreen.heroStats[pendingA][10]).toString(), 200, 135 + 20, 17);
                        g.drawString(new StringBuffer().append(BattleScreen.heroStats[pendingA][0]).toString(), 170, 45, 17);
                        g.drawString(new StringBuffer(String.valueOf(BattleScreen.heroStats[pendingA][1])).append(" / ").append(BattleScreen.heroStats[pendingA][2]).toString(), 170, 65, 17);
                        g.drawString(new StringBuffer(String.valueOf(BattleScreen.heroStats[pendingA][5])).append(" / ").append(BattleScreen.heroStats[pendingA][6]).toString(), 170, 85, 17);
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                DrawUtil.drawPanel(g, 23, 43, 195, 200);
                DrawUtil.drawPanel(g, 23, 253, 195, 40);
                // Both branches end in their own break, so the item page never falls through into
                // the equipment page.
                if (bagItemCount > 0) {
                    g.setColor(6039318);
                    for (int i6 = 0; i6 < bagItemCount; i6++) {
                        // Slots with a zero count are skipped but keep their 25-pixel row, so an
                        // emptied slot leaves a gap in the list.
                        if (buffer2[i6] > 0) {
                            g.drawString(itemNames[bagItemIds[i6]], 30, 50 + i6 * 25, 0);
                            g.drawString(new StringBuffer(String.valueOf(buffer2[i6])).toString(), 196, 50 + i6 * 25, 0);
                        }
                    }
                    // itemSelected must be below bagItemCount. The description and highlight
                    // appear only while the selected slot still has a count above zero.
                    if (buffer2[itemSelected] > 0) {
                        // Type 0 and type 1 print the item's amount from column 2 under different
                        // labels. Any other type prints the fixed revive text and no amount.
                        if (itemStats[bagItemIds[itemSelected]][1] == 0) {
                            g.drawString(new StringBuffer("生命+ ").append(itemStats[bagItemIds[itemSelected]][2]).toString(), 120, 95 + 169, 17);
                        } else if (itemStats[bagItemIds[itemSelected]][1] == 1) {
                            g.drawString(new StringBuffer("怒气+ ").append(itemStats[bagItemIds[itemSelected]][2]).toString(), 120, 95 + 169, 17);
                        } else {
                            g.drawString("单体恢复死亡状态", 120, 95 + 169, 17);
                        }
                        DrawUtil.drawOutlinedText(g, 15843176, itemNames[bagItemIds[itemSelected]], 30, 50 + itemSelected * 25, 0);
                        DrawUtil.drawOutlinedText(g, 15843176, new StringBuffer(String.valueOf(buffer2[itemSelected])).toString(), 196, 50 + itemSelected * 25, 0);
                    }
                    // hurtTimer 1 shows the hero picker for using an item. Values 4 to 7 and 9
                    // each show a one-line result popup over the list.
                    switch (hurtTimer) {
                        case 1:
                            for (int i7 = 0; i7 < LookupTables.modeD; i7++) {
                                DrawUtil.drawPanel(g, 83, 53 + i7 * 35, 75, 25);
                                g.setColor(6039318);
                                g.drawString(BattleScreen.heroNames[i7], 120, 55 + i7 * 35, 17);
                            }
                            DrawUtil.drawPanel(g, 33, 163, 174, 70);
                            g.setColor(6039318);
                            g.drawString("生命", 60, 174, 0);
                            g.drawString("怒气", 60, 43 + 165, 0);
                            g.drawRect(110, 188, 60, 5);
                            g.drawRect(110, 43 + 175, 60, 5);
                            g.drawString(new StringBuffer(String.valueOf(BattleScreen.heroStats[pendingA][1])).append(" / ").append(BattleScreen.heroStats[pendingA][2]).toString(), 140, 170, 17);
                            g.drawString(new StringBuffer(String.valueOf(BattleScreen.heroStats[pendingA][5])).append(" / ").append(BattleScreen.heroStats[pendingA][6]).toString(), 140, 200, 17);
                            g.drawRect(110, 43 + 145, 60, 5);
                            g.drawRect(110, 43 + 175, 60, 5);
                            g.setColor(16711680);
                            // The fill width is 60 times current over maximum, using integer
                            // division. For example, 45 of 90 gives 30 pixels. The maximum in
                            // column 2 (and column 6 below) must be nonzero. A current value above
                            // the maximum would draw past the 60-pixel outline.
                            g.fillRect(111, 44 + 145, (60 * BattleScreen.heroStats[pendingA][1]) / BattleScreen.heroStats[pendingA][2], 4);
                            g.setColor(255, 166, 38);
                            g.fillRect(111, 44 + 175, (60 * BattleScreen.heroStats[pendingA][5]) / BattleScreen.heroStats[pendingA][6], 4);
                            g.setColor(65280);
                            // Picker rows are 35 pixels apart, so the frame follows pendingA in
                            // steps of 35.
                            g.drawRect(80, 50 + pendingA * 35, 80, 30);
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
                            g.drawString(new StringBuffer("生命+").append(itemStats[bagItemIds[itemSelected]][2]).toString(), 120, 110, 17);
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
                    for (int i8 = 0; i8 < ownedCount; i8++) {
                        if (dataB[i8] > 0) {
                            g.drawString(equipNames[bagItems[i8]], 30, 50 + i8 * 25, 0);
                            g.drawString(new StringBuffer(String.valueOf(dataB[i8])).toString(), 196, 50 + i8 * 25, 0);
                        }
                    }
                    // cooldown is the selected equipment row. Column 0 chooses an attack or
                    // defense label, column 3 is the bonus, and column 2 is the level required.
                    // Unlike the item page, this line is drawn even when the selected count is
                    // zero.
                    if (costTable[bagItems[cooldown]][0] == 0) {
                        g.drawString(new StringBuffer("攻击 +").append(costTable[bagItems[cooldown]][3]).append(" 要求 ").append(costTable[bagItems[cooldown]][2]).append("级").toString(), 120, 95 + 169, 17);
                    } else {
                        g.drawString(new StringBuffer("防御 +").append(costTable[bagItems[cooldown]][3]).append(" 要求 ").append(costTable[bagItems[cooldown]][2]).append("级").toString(), 120, 95 + 169, 17);
                    }
                    if (dataB[cooldown] > 0) {
                        DrawUtil.drawOutlinedText(g, 15843176, equipNames[bagItems[cooldown]], 30, 50 + cooldown * 25, 0);
                        DrawUtil.drawOutlinedText(g, 15843176, new StringBuffer(String.valueOf(dataB[cooldown])).toString(), 196, 50 + cooldown * 25, 0);
                    }
                    switch (equipMode) {
                        case 1:
                            for (int i11 = 0; i11 < LookupTables.modeD; i11++) {
                                DrawUtil.drawPanel(g, 43, 63 + i11 * 60, 155, 50);
                                g.setColor(6039318);
                                g.drawString(BattleScreen.heroNames[i11], 120, 65 + i11 * 60, 17);
                                for (int i9 = 0; i9 < menuLabels2[6].length; i9++) {
                                    g.drawString(menuLabels2[6][i9], 74, 81 + (i9 << 4) + i11 * 60, 17);
                                    // -1 marks an empty slot, and every slot starts at -1. Slot 0
                                    // holds the type-0 equipment and slot 1 holds the other type,
                                    // matching the test on column 0 below.
                                    if (equipSlots[i11][i9] == -1) {
                                        g.drawString("(空)", 130, 81 + (i9 << 4) + i11 * 60, 17);
                                    } else {
                                        g.drawString(equipNames[equipSlots[i11][i9]], 130, 81 + (i9 << 4) + i11 * 60, 17);
                                    }
                                }
                            }
                            g.setColor(65280);
                            g.drawRect(40, 60 + pendingA * 60, 160, 55);
                            break;
                        case 3:
                            DrawUtil.drawPanel(g, 53, 103, 135, 30);
                            g.setColor(6039318);
                            g.drawString("这不是我的装备", 120, 110, 17);
                            break;
                        case 6:
                            DrawUtil.drawPanel(g, 53, 103, 135, 30);
                            g.setColor(6039318);
                            // The success message names whatever now sits in the slot matching the
                            // selected item's type. That slot must already be filled, because a -1
                            // there would index equipNames out of range.
                            if (costTable[bagItems[cooldown]][0] == 0) {
                                g.drawString(new StringBuffer("装备").append(equipNames[equipSlots[pendingA][0]]).append("成功").toString(), 120, 110, 17);
                                break;
                            } else {
                                g.drawString(new StringBuffer("装备").append(equipNames[equipSlots[pendingA][1]]).append("成功").toString(), 120, 110, 17);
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
                // actionParam indexes helpLines and descriptions in parallel, so both arrays need
                // the same length.
                DrawUtil.drawOutlinedText(g, 15843176, helpLines[actionParam], 120, 60, 17);
                g.setColor(6039318);
                DrawUtil.drawWrappedText(g, descriptions[actionParam], 40, 0, 170, 95);
                break;
            case 4:
                DrawUtil.drawPanel(g, 63, 73, 115, 155);
                for (int i10 = 0; i10 < menuLabels2[5].length; i10++) {
                    g.setColor(6039318);
                    g.drawString(menuLabels2[5][i10], 120, 80 + i10 * 25, 17);
                }
                // brightness is the highlighted row of the system menu, on the same 25-pixel step
                // as the plain labels.
                DrawUtil.drawOutlinedText(g, 15843176, menuLabels2[5][brightness], 120, 80 + brightness * 25, 17);
                switch (pendingF) {
                    case 1:
                        DrawUtil.drawPanel(g, 53, 103, 135, 50);
                        g.setColor(6039318);
                        g.drawString("存储中..", 120, 110, 17);
                        // The bar follows progress while saving. The completed dialog below passes
                        // a constant 80 instead, so it does not depend on where progress stopped.
                        DrawUtil.drawProgressBar(g, progress, 80, 135, 80, 7);
                        break;
                    case 2:
                        DrawUtil.drawPanel(g, 53, 103, 135, 50);
                        g.setColor(6039318);
                        g.drawString("存储完毕..", 120, 110, 17);
                        DrawUtil.drawProgressBar(g, 80, 80, 135, 80, 7);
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
                        // LookupTables.dirtyG holds the music on/off flag shown here.
                        if (LookupTables.dirtyG) {
                            g.drawString("开", 160, 90, 0);
                        } else {
                            g.drawString("关", 160, 90, 0);
                        }
                        g.drawString("音量大小", 40, 120, 0);
                        String[] volLabels = {"小", "中", "大"};
                        // maxLevel must be 1 to 3. Level 1 maps to the first label, and anything
                        // outside that range throws ArrayIndexOutOfBoundsException.
                        g.drawString(volLabels[maxLevel - 1], 160, 120, 0);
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
        // Anchor 36 is LEFT|BOTTOM and anchor 40 is RIGHT|BOTTOM, which pins the two soft-key
        // labels to the bottom corners. Elsewhere 17 is HCENTER|TOP, and 0 is treated as TOP|LEFT.
        DrawUtil.drawOutlinedText(g, 15843176, "确定", 4, 317, 36);
        DrawUtil.drawOutlinedText(g, 15843176, "返回", 236, 317, 40);
    }

}
