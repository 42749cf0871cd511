import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the screen chosen by state: 1 loading, 2 hint text, 3 scene or intro, 4 map, 5 menu, 6
 * delegated screen, 7 closing text, 8 shop, 9 extras menu. Any other state draws nothing, so the
 * previous frame stays visible. Anchors follow MIDP: 17 is HCENTER|TOP, 36 is LEFT|BOTTOM, 40 is
 * RIGHT|BOTTOM, 24 is RIGHT|TOP. Centred text uses x=120, half of the 240-pixel layout width.
 */
public final class MenuScreen {
    private byte state;

    BattleScreen menu = null;
    private Image bgImage = null;
    private short progress;
    public static byte mode;
    public static byte count;
    private boolean dialogOpen;
    private Image cursorImage;
    private String hintText;
    private boolean blink;
    private boolean encounterEnabled;

    private short bounce;
    /**
     * Static and shared by every instance. Index 1 picks the verification body text, and indexes 3
     * and 5 hold the extras multipliers shown in state 9.
     */
    public static byte[] buffer = new byte[10];
    public static byte battleMode = 0;
    public static byte actionId = 0;
    private boolean checkingVersion;
    private byte dialogGroup;
    private int[][] actionTable;

    private String[] eventTexts;
    private byte pendingAction;
    private byte animIndex;
    private byte frameIndex;
    private short[][] overlayPoints;
    private short playerX;
    private short playerY;
    private int[][] frameRects;
    private byte battleKind;
    private byte secretShopState;
    private byte jumpCount;
    private byte deathTimer2;
    private byte attackPower;
    private byte ammo;
    private byte quantity;
    private byte attackTimer;
    private int attackX;
    private short scrollOffset;
    private byte[][] categoryItems;
    private String[] menuLabels;
    private byte menuIndex;
    public static String[] itemNames = {
        "金疮药", "五龙丹", "金香玉", "杏花酒", "女儿红", "竹叶青", "承仙丹", "还魂丹"
    };

    private String[] equipNames;
    /**
     * Static: bagItems, bagItemIds and the counts are shared across instances. The sell view reads
     * them through this, but no per-instance copy exists.
     */
    public static byte[] bagItems;
    public static byte ownedCount;
    private int[][] costTable;
    public static byte bagItemCount;
    public static byte[] bagItemIds;
    public static byte[] buffer2;
    public static short[][] itemStats;

    private boolean delegating;
    private short cameraX;
    private short cameraY;
    private byte[] animFrames;
    private byte animFrame;
    private short animX;
    private short animY;

    public final void paint(Graphics g) {
        switch (state) {
            case 1:
                g.setColor(0);
                g.fillRect(0, 0, LookupTables.screenWidth, LookupTables.screenHeight);
                String str = "读取数据..";
                // flagC only chooses which of two loading captions is shown.
                if (LookupTables.flagC) { str = "加载数据.." ;}
                DrawUtil.drawPanel(g, 53, 133, 135, 50);
                DrawUtil.drawOutlinedText(g, 15843176, str, 120, 145, 17);
                g.setColor(6039318);
                DrawUtil.drawProgressBar(g, progress, 80, 165, 80, 7);
                break;
            case (byte) 2:
                g.setColor(0);
                g.fillRect(0, 0, LookupTables.screenWidth, LookupTables.screenHeight);
                // MIDP setColor(r, g, b) throws IllegalArgumentException outside 0..255, so bounce
                // must stay in that range. Equal channels give a grey level.
                g.setColor((int) bounce, bounce, bounce);
                if (null != hintText) {
                    g.drawString(hintText, LookupTables.screenWidth >> 1,
                        (LookupTables.screenHeight >> 1) - 20, 17);
                }
                break;
            case (byte) 3:
                // While delegating, the intro drawn by menu replaces the map scene. The
                // pendingAction overlays below are still drawn on top of it.
                if (delegating) {
                    if (menu != null) {
                        menu.paintIntro(g);
                    }
                } else {
                    drawMap(g, cameraX, cameraY);
                    if (null != bgImage) {
                        // Each frame id owns four consecutive rateTableT entries. Frame id 3 reads
                        // entries 12 to 15.
                        DrawUtil.drawImageRegion(g, bgImage,
                            LookupTables.rateTableT[animFrames[animFrame] << 2],
                            LookupTables.rateTableT[(animFrames[animFrame] << 2) + 1],
                            LookupTables.rateTableT[(animFrames[animFrame] << 2) + 2],
                            LookupTables.rateTableT[(animFrames[animFrame] << 2) + 3],
                            (int) animX - cameraX, (int) animY - cameraY);
                    }
                    // Enemy before player, so the player is drawn over the enemy in this state.
                    drawEnemy(g, cameraX, cameraY);
                    drawPlayer(g, cameraX, cameraY);
                }
                // Overlays are drawn after the scene so they cover it. Code 13 blanks the full
                // 240x320 area.
                switch (pendingAction) {
                    case (byte) 0:
                        DrawUtil.drawLetterbox(g, LookupTables.counterS);
                    break;
                    case 2:
                        drawBullet(g, cameraX, cameraY);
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
                drawMap(g, cameraX, cameraY);
                if (null != cursorImage) {
                    // Each overlayPoints row holds x,y pairs. A row of length 7 draws 3 images and
                    // ignores the last value.
                    for (int i = 0; i < (overlayPoints[animIndex]).length / 2; i++) {
                        g.drawImage(cursorImage,
                            overlayPoints[animIndex][i << 1] - cameraX,
                            overlayPoints[animIndex][(i << 1) + 1] - cameraY, 0);
                    }
                }
                if (null != bgImage) {
                    // Each frameRects row holds triples of frame id, x and y. The frame id goes
                    // through the same four-entry rateTableT lookup as above.
                    for (int i = 0; i < (frameRects[frameIndex]).length / 3; i++) {
                        DrawUtil.drawImageRegion(g, bgImage,
                            LookupTables.rateTableT[frameRects[frameIndex][i * 3] << 2],
                            LookupTables.rateTableT[(frameRects[frameIndex][i * 3] << 2) + 1],
                            LookupTables.rateTableT[(frameRects[frameIndex][i * 3] << 2) + 2],
                            LookupTables.rateTableT[(frameRects[frameIndex][i * 3] << 2) + 3],
                            frameRects[frameIndex][i * 3 + 1] - cameraX,
                            frameRects[frameIndex][i * 3 + 2] - cameraY);
                    }
                }
                DrawUtil.drawPanel(g, 3, 3, 90, 25);
                g.setColor(6039318);
                // Unlike state 2 there is no null check here. MIDP drawString throws on a null
                // string, so hintText must be set before entering state 4.
                g.drawString(hintText, 48, 8, 17);
                drawPlayer(g, cameraX, cameraY);
                // Here the enemy is drawn after the player, so it overlaps the player. This is the
                // reverse of state 3, and it happens only for these battleMode and mode
                // combinations.
                if (battleMode == 2 || mode == 23 ||
                    (battleMode == 3 && mode == 2)) {
                    drawEnemy(g, cameraX, cameraY);
                }
                switch (pendingAction) {
                    case 0:
                        DrawUtil.drawLetterbox(g, LookupTables.counterS);
                    break;
                    case 1:
                        g.setColor(6039318);
                        // Shown at the top-right corner: x is the screen width with a RIGHT|TOP
                        // anchor.
                        g.drawString(new StringBuffer().
                            append(playerX).append("/").append(playerY)
                            .toString(), LookupTables.screenWidth, 0, 24);
                        DrawUtil.drawOutlinedText(g, 15843176, "菜单", 4, 317, 36);
                        DrawUtil.drawOutlinedText(g, 15843176, "秘籍", 236, 317, 40);
                        if (null != bgImage && dialogOpen) {
                            drawBullet(g, cameraX, cameraY);
                        }
                    break;
                    case 2:
                        String str1 = "";
                        // When buffer[1] is not 0, str1 stays empty and the verification panel
                        // shows no body text.
                        if (buffer[1] == 0) {
                            str1 = "点击<确定>短信点播看游戏秘技,可以继续进行游戏!这是游戏中的第一次正版验证,信息费1元/条(共2条,合计2元),不含通信费.客服:010-55500000";
                        }
                        if (!checkingVersion) {
                            DrawUtil.drawPanel(g, 63, 113, 115, 180);
                            g.setColor(6039318);
                            for (int i = 0; i < menuLabels.length; i++) {
                                g.drawString(menuLabels[i], 120, 120 + i * 25, 17);
                            }
                            // The selected row is drawn a second time in the outline style over
                            // its plain copy. menuIndex must stay below menuLabels.length.
                            DrawUtil.drawOutlinedText(g, 15843176, this.menuLabels[this.menuIndex], 120,
                                120 + this.menuIndex * 25, 17);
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
                        // The event line shows only while progress is 2 to 11 and the group's
                        // first action value is 0. actionId is static and must index eventTexts.
                        if (actionTable[dialogGroup][0] == 0 &&
                            progress < 12 && progress > 1) {
                            DrawUtil.drawPanel(g, 43, 163, 155, 25);
                            g.setColor(6039318);
                            g.drawString(eventTexts[actionId], 120, 166, 17);
                        }
                    break;
                    case 10:
                        DrawUtil.drawLetterbox(g, LookupTables.counterS);
                    break;
                    case 11:
                        DrawUtil.drawPanel(g, 73, 163, 95, 80);
                        String[] arr2 = {
                            "我要买", "我要卖", "离开"};
                        g.setColor(6039318);
                        for (int i = 0; i < arr2.length; i++) {
                            g.drawString(arr2[i], 120, 170 + i * 25, 17);
                        }
                        // jumpCount is the cursor over the three options and must stay in 0..2.
                        // State 8 reuses it, with 0 as the buy list and 1 as the sell list.
                        DrawUtil.drawOutlinedText(g, 15843176, arr2[jumpCount], 120, 170 + jumpCount * 25, 17);
                    break;
                    case 12:
                        // The colour is set even when blink is off. The full-screen white fill
                        // only appears on alternate blink values.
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
            case (byte) 6:
                if (menu != null) {
                    menu.paint(g);
                }
            break;
            case (byte) 7:
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.setColor(6039318);
                DrawUtil.drawWrappedText(g,
                    "感谢您将这个游戏打穿！这个游戏有很多不足，但是我们仍然希望您能喜欢我们的作品，希望它能给您的生活带来一些快乐！如果这个游戏有什么让您不爽的地方，或者有什么您希望我们改进的地方，欢迎您发邮件给我们，我们的客服邮箱是：service@mail.example。",
                    20, 0, 200, 60);
                DrawUtil.drawOutlinedText(g, 15843176, "返回", 4, 317, 36);
            break;
            case (byte) 8:
                DrawUtil.drawPanel(g, 3, 3, 234, 313);
                DrawUtil.drawPanel(g, 3, 3, 234, 25);
                DrawUtil.drawPanel(g, 3, 273, 234, 25);
                g.setColor(6039318);
                g.drawString("\u540d\u79f0", 30, 10, 17);
                g.drawString("\u4ef7\u683c", 204, 10, 17);
                // jumpCount 0 is the buy view. battleKind 0 or 3 lists consumables from itemNames
                // and itemStats. 1 or 2 lists equipment from equipNames and costTable. Column 4 of
                // both tables is drawn as the price.
                if (this.jumpCount == 0) {
                    if (this.battleKind == 0 || this.battleKind == 3) {
                        g.setColor(6039318);
                        // This list is neither clipped nor scrolled. Rows start at y = 40 + i*25,
                        // so index 9 already starts at 265, next to the footer panel at 273.
                        for (int i = 0; i < this.categoryItems[this.battleKind].length; i++) {
                            g.drawString(itemNames[categoryItems[battleKind][i]], 20, 40 + i * 25, 0);
                            g.drawString(new StringBuffer().append(
                                itemStats[categoryItems[battleKind][i]][4]).
                                toString(), 176, 40 + i * 25, 0);
                        }
                        // ammo is the cursor into categoryItems[battleKind] and must be below its
                        // length. Column 1 picks one of three effect captions: 0, 1, or anything
                        // else. The third caption shows no amount.
                        if (itemStats[categoryItems[battleKind][ammo]][1] == 0) {
                            g.drawString("\u751f\u547d+ " + itemStats[categoryItems[battleKind][ammo]][2], 120, 278,
                                         17);
                        } else if (itemStats[categoryItems[battleKind][ammo]][1] == 1) {
                            g.drawString("\u6012\u6c14+ " + itemStats[categoryItems[battleKind][ammo]][2], 120, 278,
                                         17);
                        } else {
                            g.drawString("\u5355\u4f53\u6062\u590d\u6b7b\u4ea1\u72b6\u6001", 120, 278, 17);
                        }
                        DrawUtil.drawOutlinedText(g, 15843176, itemNames[categoryItems[battleKind][ammo]], 20, 40 + ammo * 25, 0);
                        DrawUtil.drawOutlinedText(g, 15843176, new StringBuffer().append(itemStats[categoryItems[battleKind][ammo]][4]).toString(), 176, 40 + ammo * 25, 0);
                        // deathTimer2 is the shop sub-state. 2 shows the quantity dialog using
                        // attackTimer, attackX and quantity. The other codes show one-line
                        // results.
                        switch (deathTimer2) {
                            case 2:
                                DrawUtil.drawPanel(g, 63, 83, 115, 130);
                                g.setColor(6039318);
                                g.drawString("\u6301\u6709: " + attackTimer, 120, 90, 17);
                                g.drawString("\u4ef7\u683c: " + attackX, 120, 130, 17);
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
                        }
                    }
                    if (this.battleKind == 1 || this.battleKind == 2) {
                        g.setColor(6039318);
                        // Equipment lists can scroll. Rows are shifted by scrollOffset and clipped
                        // to y 31..260 so they stay between the header and footer panels.
                        g.setClip(0, 31, 240, 230);
                        for (int i = 0; i < this.categoryItems[this.battleKind].length; i++) {
                            g.drawString(this.equipNames[categoryItems[battleKind][i]], 20, 40 + i * 25 - this.scrollOffset, 0);
                            g.drawString(new StringBuffer().append(
                                this.costTable[categoryItems[battleKind][i]][4]).
                                toString(), 176, 40 + i * 25 - this.scrollOffset, 0);
                        }
                        // The clip is reset so the description, gold and soft-key text drawn below
                        // are not cut off.
                        g.setClip(0, 0, 240, 320);
                        // In the buy view the stat caption is chosen by battleKind. The sell view
                        // chooses it by costTable column 0 instead. Both append column 3 and then
                        // column 2.
                        if (this.battleKind == 1) {
                            g.drawString(
                                new StringBuffer().
                                append("\u653b\u51fb +").append(this.costTable[this.categoryItems[this.battleKind][this.ammo]][3]).
                                append(" \u8981\u6c42 ").append(this.costTable[this.categoryItems[this.battleKind][this.ammo]][2]).
                                append("\u7ea7").toString(), 120, 278, 17);
                        }
                        if (this.battleKind == 2) {
                            g.drawString(
                                new StringBuffer().
                                append("\u9632\u5fa1 +").append(this.costTable[this.categoryItems[this.battleKind][this.ammo]][3]).
                                append(" \u8981\u6c42 ").append(this.costTable[this.categoryItems[this.battleKind][this.ammo]][2]).
                                append("\u7ea7").toString(), 120, 278, 17);
                        }
                        // The highlight uses the same scrollOffset shift as the list, so it stays
                        // on its row while scrolling.
                        DrawUtil.drawOutlinedText(g, 15843176, new StringBuffer().append(this.equipNames[this.categoryItems[this.battleKind][this.ammo]]).toString(), 20, 40 + this.ammo * 25 - this.scrollOffset, 0);
                        DrawUtil.drawOutlinedText(g, 15843176, new StringBuffer().append(this.costTable[this.categoryItems[this.battleKind][this.ammo]][4]).toString(), 176, 40 + this.ammo * 25 - this.scrollOffset, 0);
                        // Code 7 exists only for equipment purchases.
                        switch (this.deathTimer2) {
                            case 2:
                                DrawUtil.drawPanel(g, 63, 83, 115, 130);
                                g.setColor(6039318);
                                g.drawString("\u6301\u6709: " + this.attackTimer, 120, 90, 17);
                                g.drawString("\u4ef7\u683c: " + this.attackX, 120, 130, 17);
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
                // jumpCount 1 is the sell view, listing only what the bag holds.
                if (this.jumpCount == 1) {
                    if (this.battleKind == 0 || this.battleKind == 3) {
                        g.setColor(6039318);
                        // When the bag is empty a single notice is drawn instead. This is the only
                        // guard keeping ammo from indexing an empty bagItemIds.
                        if (this.bagItemCount > 0) {
                            for (int i = 0; i < this.bagItemCount; i++) {
                                g.drawString(itemNames[this.bagItemIds[i]], 20, 40 + i * 25, 0);
                                g.drawString(new StringBuffer().append(this.itemStats[this.bagItemIds[i]][4]).toString(), 176, 40 + i * 25, 0);
                            }
                            if (itemStats[bagItemIds[ammo]][1] == 0) {
                                g.drawString("\u751f\u547d+ " + itemStats[bagItemIds[ammo]][2], 120, 278, 17);
                            } else if (itemStats[bagItemIds[ammo]][1] == 1) {
                                g.drawString("\u6012\u6c14+ " + itemStats[bagItemIds[ammo]][2], 120, 278, 17);
                            } else {
                                g.drawString("\u5355\u4f53\u6062\u590d\u6b7b\u4ea1\u72b6\u6001", 120, 278, 17);
                            }
                            DrawUtil.drawOutlinedText(g, 15843176, itemNames[bagItemIds[ammo]], 20, 40 + ammo * 25, 0);
                            DrawUtil.drawOutlinedText(g, 15843176, new StringBuffer().append(itemStats[bagItemIds[ammo]][4]).toString(), 176, 40 + ammo * 25, 0);
                            // In the sell views code 5 shows a different message from the buy
                            // views, so the same deathTimer2 value means something else per view.
                            switch (deathTimer2) {
                                case 2:
                                    DrawUtil.drawPanel(g, 63, 83, 115, 130);
                                    g.setColor(6039318);
                                    g.drawString("\u6301\u6709: " + attackTimer, 120, 90, 17);
                                    g.drawString("\u4ef7\u683c: " + attackX, 120, 130, 17);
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
                    if (this.battleKind == 1 || this.battleKind == 2) {
                        g.setColor(6039318);
                        // The equipment sell list is not clipped or scrolled, unlike the equipment
                        // buy list.
                        if (this.ownedCount > 0) {
                            for (int i = 0; i < this.ownedCount; i++) {
                                g.drawString(this.equipNames[this.bagItems[i]], 20, 40 + i * 25, 0);
                                g.drawString(new StringBuffer().append(this.costTable[this.bagItems[i]][4]).toString(), 176, 40 + i * 25, 0);
                            }
                            // costTable column 0 selects the caption here: 0 gets the first
                            // caption and any other value the second.
                            if (costTable[bagItems[ammo]][0] == 0) {
                                g.drawString("\u653b\u51fb+" + costTable[bagItems[ammo]][3] + " \u8981\u6c42 " + costTable[bagItems[ammo]][2] + "\u7ea7", 120, 278, 17);
                            } else {
                                g.drawString("\u9632\u5fa1+" + costTable[bagItems[ammo]][3] + " \u8981\u6c42 " + costTable[bagItems[ammo]][2] + "\u7ea7", 120, 278, 17);
                            }
                            DrawUtil.drawOutlinedText(g, 15843176, this.equipNames[this.bagItems[ammo]], 20, 40 + ammo * 25, 0);
                            DrawUtil.drawOutlinedText(g, 15843176, new StringBuffer().append(this.costTable[this.bagItems[ammo]][4]).toString(), 176, 40 + ammo * 25, 0);
                            switch (this.deathTimer2) {
                                case 2:
                                    DrawUtil.drawPanel(g, 63, 83, 115, 130);
                                    g.setColor(6039318);
                                    g.drawString("\u6301\u6709: " + this.attackTimer, 120, 90, 17);
                                    g.drawString("\u4ef7\u683c: " + this.attackX, 120, 130, 17);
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
                // Gold is read from BattleScreen for every shop view, with soft-key labels at the
                // bottom corners.
                g.drawString("\u91D1: " + BattleScreen.gold, 120, 302, 17);
                DrawUtil.drawOutlinedText(g, 15843176, "确定", 4, 317, 36);
                DrawUtil.drawOutlinedText(g, 15843176, "返回", 236, 317, 40);
            break;
            case (byte) 9:
                DrawUtil.drawPanel(g, 3, 3, 234, 313);
                DrawUtil.drawOutlinedText(g, 15843176, "\u5f00\u542f\u6e38\u620f\u79d8\u7c4d", 120, 20, 17);
                // Five options but only four body texts. Options 0 to 2 use arr4[0..2], and option
                // 4 uses arr4[3]. Option 3 has no description panel in this method.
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
                // attackPower is the cursor over arr3 and must stay in 0..4.
                for (int i = 0; i < 5; i++) {
                    g.drawString(arr3[i], 120, 100 + i * 20, 17);
                }
                DrawUtil.drawOutlinedText(g, 15843176, arr3[this.attackPower],
                                          120, 100 + this.attackPower * 20, 17);
                g.setColor(6039318);
                if (this.attackPower == 0) {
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
                // deathTimer2 1 to 3 open the description of options 0 to 2, and 9 opens option
                // 4's. 6 and 8 report a failed or successful send.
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
                        // The loop is fixed at 8 and lists itemNames directly, so itemStats needs
                        // at least 8 rows.
                        for (int i = 0; i < 8; i++) {
                            g.drawString(itemNames[i], 20, 40 + i * 25, 0);
                            g.drawString(new StringBuffer().append(itemStats[i][4] << 1).toString(), 176, 40 + i * 25, 0);
                        }
                        // Here ammo indexes itemStats directly, 0..7, not through categoryItems as
                        // the state-8 shop does.
                        if (itemStats[ammo][1] == 0) {
                            g.drawString("生命+ " + itemStats[ammo][2], 120, 278, 17);
                        } else if (itemStats[ammo][1] == 1) {
                            g.drawString("怒气+ " + itemStats[ammo][2], 120, 278, 17);
                        } else {
                            g.drawString("单体恢复死亡状态", 120, 278, 17);
                        }
                        DrawUtil.drawOutlinedText(g, 15843176, itemNames[ammo], 20, 40 + ammo * 25, 0);
                        // The highlight must apply the same doubling as the list rows. A stored
                        // price of 30 shows as 60 in both places.
                        DrawUtil.drawOutlinedText(g, 15843176, new StringBuffer().append(itemStats[ammo][4] << 1).toString(), 176, 40 + ammo * 25, 0);
                        // This panel keeps its own sub-state in secretShopState, because
                        // deathTimer2 stays at 4 to keep the panel open.
                        switch (this.secretShopState) {
                            case 2:
                                DrawUtil.drawPanel(g, 63, 83, 115, 130);
                                g.setColor(6039318);
                                g.drawString("持有: " + this.attackTimer, 120, 90, 17);
                                g.drawString("价格: " + this.attackX, 120, 130, 17);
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

}
