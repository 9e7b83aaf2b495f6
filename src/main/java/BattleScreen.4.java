import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleScreen implements StateStore {
    private long ticks;
    private int screenWidth;
    private int screenHeight;
    private static int state;
    private int menuIndex;
    private int cursor;
    private GameCanvas game;
    private Image[] logoFrames;
    private Image splashImage;
    private Image menuBackground;
    private Image[] menuButtons;
    private Image menuLabels;
    private Image menuPointer;
    private Image[] buttons;
    private Image[] bannerImages;
    private Image[][] sidePortraits;
    private Image headerImage;
    private Image mapImage;
    /**
     * Remembers where the map status panel was last drawn.
     */
    private int statusPanelY;
    private Image coinIcon;
    private Image[] cityIcons;
    private Image[][] cityImages;
    private Image[] attackEffects;
    private Image cursorImage;
    private Image[] targetFrames;
    private Image backImage;
    private boolean attackMode;
    private boolean active;
    private boolean attacking;
    private boolean adjustingTroops;
    private boolean menuOpen;
    private boolean finished;
    private boolean confirmExit;
    private String userMessage;
    private static int cursorRow;
    private static int cursorCol;
    static int attackRow;
    static int attackCol;
    /**
     * Bounds quoted in the troop-count hint.
     */
    static int minUnitLimit = 4;
    static int maxUnitLimit = 8;
    private static int[][] growthRates;
    private static int[][][] cellBounds;
    private static int[][] cityValues;
    private int scrollOffset;
    private int scrollLimit;
    private static int lastState;
    private Image[] unitImages;
    private Image frameImage;
    private Image arrowIcons;
    private Image pointerImage;
    private int textProgress;
    private int animFrame;
    private int animIndex;
    private String[][] unitDescriptions;
    private String[] sideDescriptions;
    private String[] storyTexts;
    private String[][] levelTexts;
    private static int activePlayer;
    private static int gameMode;
    static String saveName;
    private String victoryText;

    /**
     * Draws the screen selected by the static state. Most cases fill the whole screen first; cases
     * end in return or break, and nothing follows the switch.
     */
    public final void paint(Graphics g) {
        // The character width also serves as the line height and spacing unit throughout.
        int fh = GameUtil.getCharWidth();
        switch (state) {
            case 7: {
                // rankings
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);

                // draw background
                drawBackdrop(g);

                // draw title
                String rankTitle = "排行榜";
                String title;
                long[][] ranks;
                if (game.campaignMode) {
                    title = new StringBuffer("战役").append(rankTitle).toString();
                    ranks = game.campaignRanks;
                } else {
                    title = new StringBuffer("竞技").append(rankTitle).toString();
                    ranks = game.arenaRanks;
                }
                drawTitle(g, title);

                // draw selection arrows
                drawIcon(g, 2, ((screenWidth - GameUtil.charFont.stringWidth(title)) >> 1) - (animFrame >> 2) - (arrowIcons.getWidth() >> 2), 15 + (25 - arrowIcons.getHeight() >> 1));
                drawIcon(g, 3, screenWidth - ((screenWidth - GameUtil.charFont.stringWidth(title)) >> 1) + (animFrame >> 2), 15 + (25 - arrowIcons.getHeight() >> 1));

                // rows are spaced two lines apart unless the screen is too short
                int rowShift = 1;
                // Rows normally use every other line (i << 1) starting at line 4, so n ranks need
                // 2n + 4 lines. Example: fh 16 and 5 ranks need 224 pixels; on a 208-high screen
                // rows fall back to consecutive lines 4–8.
                if (GameUtil.getCharWidth() * ((ranks.length << 1) + 4) > screenHeight)
                    rowShift = 0;
                for (int i = 0; i < ranks.length; i++) {
                    // The first column of each rank row chooses the colour (0, 1, or anything
                    // else). A value of -1 also suppresses the honor icon below.
                    if (ranks[i][0] == 0L)
                        g.setColor(16755200);
                    else if (ranks[i][0] == 1L)
                        g.setColor(11163135);
                    else
                        g.setColor(11184810);
                    // nameIndex is used for the score position even when no honor is drawn, so
                    // honorTitles must have an entry for every index rankLevel can return.
                    int nameIndex = game.rankLevel(ranks[i][1], i);
                    g.drawString(game.rankNames[i], (screenWidth >> 1) - game.honorImage.getWidth() - 6 - GameUtil.charFont.stringWidth(game.rankNames[i]), GameUtil.getCharWidth() * ((i << rowShift) + 4), 0);
                    if ((ranks[i][0] != -1L) && (nameIndex < 10)) {
                        game.drawHonor(g, nameIndex, (screenWidth >> 1) - game.honorImage.getWidth() - 3, GameUtil.getCharWidth() * ((i << rowShift) + 4));
                        g.drawString(game.honorTitles[nameIndex], (screenWidth >> 1), GameUtil.getCharWidth() * ((i << rowShift) + 4), 0);
                    } else {
                        g.drawString("……", (screenWidth >> 1), GameUtil.getCharWidth() * ((i << rowShift) + 4), 0);
                    }
                    // score, right aligned
                    g.drawString(new StringBuffer(String.valueOf(ranks[i][1])).toString(), (screenWidth >> 1) + GameUtil.charFont.stringWidth(game.honorTitles[nameIndex]) + GameUtil.charFont.stringWidth(new StringBuffer(String.valueOf(ranks[0][1])).append("   ").toString()) - GameUtil.charFont.stringWidth(new StringBuffer(String.valueOf(ranks[i][1])).toString()), GameUtil.getCharWidth() * ((i << rowShift) + 4), 0);
                }
                drawArrow(g, 0, 1);
                return;
            }
            // Two states share one help screen; state 6 reuses the same text under a different
            // title.
            case 5:
            case 32:
                // clear screen
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                // draw help text
                g.setColor(5244416);
                game.drawHelp(g);
                drawTitle(g, "帮助");
                return;
            case 6:
                // clear screen
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                // draw help text
                g.setColor(5244416);
                game.drawHelp(g);
                // draw title
                drawTitle(g, "关于");
                return;
            case 11:
                // clear screen
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                // draw background
                g.drawImage(backImage, ((screenWidth - backImage.getWidth()) >> 1), (screenHeight - backImage.getHeight()) >> 2, 0);

                // draw text
                g.setColor(16777215);
                // Three lines stacked one font height apart around the vertical centre.
                g.drawString("更多精彩游戏", (screenWidth - GameUtil.charFont.stringWidth("更多精彩游戏")) >> 1, (screenHeight >> 1) - GameUtil.charFont.getHeight(), 0);
                g.drawString("尽在游戏频道", (screenWidth - GameUtil.charFont.stringWidth("尽在游戏频道")) >> 1, screenHeight >> 1, 0);
                g.drawString("wap.games.example", (screenWidth - GameUtil.charFont.stringWidth("wap.games.example")) >> 1, (screenHeight >> 1) + GameUtil.charFont.getHeight(), 0);
                // draw status bar
                GameUtil.drawStatusLine(g, "确定", "退出", 16777215);
                return;
            case 8:
                // clear screen
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);

                // draw background
                g.drawImage(backImage, ((screenWidth - backImage.getWidth()) >> 1), (screenHeight - backImage.getHeight()) >> 2, 0);

                // draw text
                g.setColor(16777215);
                g.drawString("你确定要访问游戏", (screenWidth - GameUtil.charFont.stringWidth("你确定要访问游戏")) >> 1, (screenHeight >> 1) - GameUtil.charFont.getHeight(), 0);
                g.drawString("频道并退出游戏吗?", (screenWidth - GameUtil.charFont.stringWidth("频道并退出游戏吗?")) >> 1, screenHeight >> 1, 0);

                // draw status bar
                GameUtil.drawStatusLine(g, "确定", "返回", 16777215);
                return;

            case 9:
                drawConfirmDialog(g, "是否退出游戏");
                return;

            case 0:
                // intro screen
                g.drawImage(splashImage, (screenWidth - splashImage.getWidth()) >> 1, 0,
                        0);

                // On screens wider than 230 the logo is revealed in fixed pixel bands, each opened
                // at the next quarter-width step of animFrame: W/4, W/2, 3W/4, W, then 1.5W. After
                // that the whole logo shows. Narrow screens skip the reveal.
                if (screenWidth > 230) {
                    if (animFrame < (screenWidth >> 2)) {
                        g.setClip(0, 0, 0, 66);
                    } else if (animFrame < (screenWidth >> 1)) {
                        g.setClip(0, 0, 78, 66);
                    } else if (animFrame < (screenWidth >> 1) + (screenWidth >> 2)) {
                        g.setClip(78, 0, 36, 66);
                    } else if (animFrame < screenWidth) {
                        g.setClip(114, 0, 46, 66);
                    } else if (animFrame < screenWidth + (screenWidth >> 1)) {
                        g.setClip(160, 0, screenWidth - 160, 66);
                    } else if (animFrame > (screenWidth << 2)) {
                        // The prompt appears only after animFrame passes 4W, and it blinks: shown
                        // for the first 200 ticks of every 400.
                        if ((ticks % 400L) < 200L) {
                            g.setColor(16755200);
                            String intro = "按任意键继续";
                            g.drawString(intro,
                                    (screenWidth - GameUtil.charFont.stringWidth(intro)) >> 1,
                                    (screenHeight >> 1) + (screenHeight >> 2), 0);
                        }
                    }
                } else {
                    if (animFrame > (screenWidth << 2)) {
                        if ((ticks % 400L) < 200L) {
                            g.setColor(16755200);
                            String intro = "按任意键继续";
                            g.drawString(intro,
                                    (screenWidth - GameUtil.charFont.stringWidth(intro)) >> 1,
                                    (screenHeight >> 1) + (screenHeight >> 2), 0);
                        }
                    }
                }

                // The two logo frames alternate every 150 ticks, and frame 1 is one pixel higher,
                // which makes the logo bob.
                if ((ticks % 300L) < 150L) {
                    g.drawImage(logoFrames[0], (screenWidth - logoFrames[0].getWidth()) >> 1,
                            6, 0);
                } else {
                    g.drawImage(logoFrames[1], (screenWidth - logoFrames[1].getWidth()) >> 1,
                            5, 0);
                }
                // Clears any reveal clip set above so it affects only the logo.
                g.setClip(0, 0, screenWidth, screenHeight);
                return;

            case 23: {
                // story introduction
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.setColor(16755200);

                int top;
                // The header image is drawn only when it is no taller than half the screen.
                // Otherwise the heading starts one line down. Example: header 80, fh 16 puts the
                // heading at 96 and the text at 112.
                if (headerImage.getHeight() > screenHeight >> 1) {
                    g.setClip(0, 0, screenWidth, 0);
                    top = fh;
                } else {
                    top = headerImage.getHeight() + fh;
                    g.drawImage(headerImage, 0, 0, 0);
                }
                g.setClip(0, 0, screenWidth, screenHeight);

                g.drawString("故事介绍:", fh, top, 0);

                g.setColor(16777215);
                WrappedText.drawWrappedText(g, revealText(storyTexts[GameCanvas.side]), screenWidth - fh,
                        (fh >> 1), top + fh, fh);
                GameUtil.drawStatusLine(g, "跳过", "", 16777215);
                return;
            }
            case 24: {
                // level introduction
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.setColor(16755200);

                int top;
                if (headerImage.getHeight() > screenHeight >> 1) {
                    g.setClip(0, 0, screenWidth, 0);
                    top = fh;
                } else {
                    top = headerImage.getHeight() + fh;
                    g.drawImage(headerImage, 0, 0, 0);
                }
                g.setClip(0, 0, screenWidth, screenHeight);

                g.drawString("关卡介绍:", fh, top, 0);

                g.setColor(16777215);
                // attackRow and attackCol must name a city that has an entry in levelTexts.
                WrappedText.drawWrappedText(g, revealText(levelTexts[attackRow][attackCol]), screenWidth - fh,
                        (fh >> 1), top + fh, fh);
                // text fully revealed
                if (textProgress == levelTexts[attackRow][attackCol].length()) {
                    drawArrow(g, 1, 0);
                    return;
                }
                break;
            }

            case 27: {
                // campaign map
                int x, y;
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                drawTitle(g, "大地图");
                // The view follows the cursor unless a target is being chosen or attacked, in
                // which case it follows the attack city.
                int ox = cursorRow, oy = cursorCol;
                if (active || attacking) {
                    ox = attackRow;
                    oy = attackCol;
                }
                // scroll the map so the focused city stays near the centre
                if (screenWidth > mapImage.getWidth()) {
                    x = (screenWidth - mapImage.getWidth()) >> 1;
                } else if ((screenWidth >> 1) > cellBounds[ox][oy][0]) {
                    x = 0;
                } else if ((screenWidth >> 1) > (mapImage.getWidth() - cellBounds[ox][oy][0])) {
                    x = screenWidth - mapImage.getWidth();
                } else {
                    x = (screenWidth >> 1) - cellBounds[ox][oy][0];
                }
                // Vertically there is no branch for a map shorter than the screen; only the two
                // edge clamps and the centring case apply.
                if ((screenHeight >> 1) > cellBounds[ox][oy][1]) {
                    y = 0;
                } else if ((screenHeight >> 1) > (mapImage.getHeight() - cellBounds[ox][oy][1])) {
                    y = screenHeight - mapImage.getHeight();
                } else {
                    y = (screenHeight >> 1) - cellBounds[ox][oy][1];
                }
                g.drawImage(mapImage, x, y, 0);
                // draw cities
                for (int row = 0; row < cellBounds.length; row++) {
                    for (int col = 0; col < cellBounds[row].length; col++) {
                        int owner = game.cityOwners[row][col];
                        if (game.won && row == attackRow && col == attackCol) {
                            // Holds exactly when game.attacker equals game.scoreReady. Otherwise
                            // the city is drawn normally under its current owner.
                            if ((game.attacker && game.scoreReady) || (!game.attacker && !game.scoreReady)) {
                                if (finished) {
                                    // Once finished, the effect frames follow animIndex: 0–5
                                    // nothing, 6–10 frame 0, 11–15 frame 1, above 15 frame 2.
                                    // Effects are centred horizontally but hang from the city's y
                                    // rather than centring on it.
                                    if (animIndex > 15) {
                                        g.drawImage(attackEffects[2],
                                                x + cellBounds[row][col][0] - (attackEffects[2].getWidth() >> 1),
                                                y + cellBounds[row][col][1], 0);
                                    } else if (animIndex > 10) {
                                        g.drawImage(attackEffects[1],
                                                x + cellBounds[row][col][0] - (attackEffects[1].getWidth() >> 1),
                                                y + cellBounds[row][col][1], 0);
                                    } else if (animIndex > 5) {
                                        g.drawImage(attackEffects[0],
                                                x + cellBounds[row][col][0] - (attackEffects[0].getWidth() >> 1),
                                                y + cellBounds[row][col][1], 0);
                                    }
                                } else {
                                    // old owner's city slides out, new owner's slides in
                                    int tc = game.cityOwners[attackRow][attackCol];
                                    // Old-owner image, read before the capture is applied:
                                    // cityOwners still holds the defender here, and activePlayer
                                    // supplies the incoming owner below.
                                    Image image = cityImages[tc][animFrame >> 1];
                                    // The clip is the city's own image box, so both images appear
                                    // to slide through a window. Example with a 20-pixel-high
                                    // image: animIndex 0–39 moves the old image down 0–19 pixels;
                                    // 40–79 raises the new one from offset +20 towards +1.
                                    g.setClip(x + cellBounds[row][col][0] - (image.getWidth() >> 1),
                                            y + cellBounds[row][col][1] - (image.getHeight() >> 1), image.getWidth(),
                                            image.getHeight());
                                    if (animIndex >> 1 < image.getHeight()) {
                                        g.drawImage(image, x + cellBounds[row][col][0] - (image.getWidth() >> 1),
                                                y + cellBounds[row][col][1] - (image.getHeight() >> 1) + (animIndex >> 1), 0);
                                    } else if (animIndex >> 1 < image.getHeight() << 1) {
                                        Image newOwnerImage = cityImages[activePlayer][animFrame >> 1];
                                        g.drawImage(newOwnerImage, x + cellBounds[row][col][0] - (newOwnerImage.getWidth() >> 1),
                                                y + cellBounds[row][col][1] - (newOwnerImage.getHeight() >> 1)
                                                + (newOwnerImage.getHeight() << 1) - (animIndex >> 1), 0);
                                    }
                                    g.setClip(0, 0, screenWidth, screenHeight);
                                }
                            } else {
                                Image image = cityImages[owner][animFrame >> 1];
                                g.drawImage(image,
                                        x + cellBounds[row][col][0] - (image.getWidth() >> 1),
                                        y + cellBounds[row][col][1] - (image.getHeight() >> 1), 0);
                            }
                        } else if (owner >= 0) {
                            Image image = cityImages[owner][animFrame >> 1];
                            g.drawImage(image,
                                    x + cellBounds[row][col][0] - (image.getWidth() >> 1),
                                    y + cellBounds[row][col][1] - (image.getHeight() >> 1), 0);
                        }
                    }
                }
                // draw cursor arrow
                g.drawImage(cursorImage, x + cellBounds[cursorRow][cursorCol][0]
                        - (cursorImage.getWidth() << 1) - (animFrame >> 1),
                        y + cellBounds[cursorRow][cursorCol][1]
                        - (cursorImage.getHeight() >> 1), 0);

                // draw selected target
                if (active && (attackRow != 0 || attackCol != 0)) {
                    Image image = targetFrames[animFrame >> 1];
                    g.drawImage(image, x + cellBounds[attackRow][attackCol][0] - (image.getWidth() >> 1),
                            y + cellBounds[attackRow][attackCol][1] - (image.getHeight() >> 1), 0);
                }

                // draw status panel, moved away from the focused city
                int panelTop = statusPanelY;
                if ((cursorRow <= 3)
                        && (!attacking && !active || attackRow <= 3)) {
                    if (cursorRow < 3 || (attacking || active) && attackRow < 3) {
                        // The bottom position sits the 5/16-high panel directly on the bottom
                        // strip. Example: H 320, fh 16 gives 320 - 80 - 20 - 17 = 203, and the
                        // panel ends at 303, where the strip at H - fh - 1 begins.
                        panelTop = screenHeight - (screenHeight >> 2)
                                - (screenHeight >> 4) - fh - 1;
                    }
                } else {
                    panelTop = fh + 1;
                }
                statusPanelY = panelTop;

                // 1/4 + 1/16 of the screen height, so 5/16. Example: H 320 gives 100.
                int panelHeight5 = (screenHeight >> 2) + (screenHeight >> 4);
                drawPanel(g, 0, panelTop, screenWidth, panelHeight5);

                int ownColor = 16755200;
                int enemyColor = 11163135;
                int textColor = 16777215;
                if (!game.roundOver) {
                    drawPanel(g, 0, 0, screenWidth, fh + 1);
                    // draw turn info
                    if (game.attacker) {
                        g.setColor(ownColor);
                        g.drawString("我方回合", 0, 1, 0);
                        g.drawImage(cityImages[GameCanvas.side][animFrame >> 1], (screenWidth - cityImages[GameCanvas.side][animFrame >> 1].getWidth()) >> 1, 1, 0);
                    } else {
                        g.setColor(enemyColor);
                        g.drawString("敌方回合", 0, 1, 0);
                    }
                    g.drawString(new StringBuffer("第 ").append(gameMode).append(" 回合").toString(), screenWidth - GameUtil.charFont.stringWidth(new StringBuffer("第 ").append(gameMode).append(" 回合").toString()), 1, 0);
                }

                // fill strip background of status info
                drawPanel(g, 0, screenHeight - fh - 1, screenWidth,
                        fh + 1);
                int panelTextX = 1 + cityIcons[GameCanvas.side].getWidth() + (screenWidth >> 4);
                int cityInfoTop = panelTop + arrowIcons.getHeight();

                // draw side portrait
                if (screenHeight > 200) {
                    g.setClip(1, panelTop, screenWidth >> 2, panelHeight5 - fh - 2);
                    g.drawImage(cityIcons[GameCanvas.side], ((screenWidth >> 2) - cityIcons[GameCanvas.side].getWidth()) >> 1,
                            panelTop, 0);
                }
                g.setClip(0, 0, screenWidth, screenHeight);
                int cityInfoCenterY = cityInfoTop + fh + (arrowIcons.getHeight() >> 1);
                if (game.attacker) {
                    if (!adjustingTroops && !attacking) {
                        // city name, value and growth, right aligned
                        String cityValues_cursorPosition = new StringBuffer(String.valueOf(cityValues[cursorRow][cursorCol]))
                                .append(" (+").append(growthRates[cursorRow][cursorCol]).append(")").toString();
                        g.drawString(locationNames[cursorRow][cursorCol],
                                GameUtil.canvasWidth - 3 - GameUtil.charFont.stringWidth(new StringBuffer(String.valueOf(cityValues_cursorPosition)).append(locationNames[cursorRow][cursorCol]).toString()) - coinIcon.getWidth(),
                                cityInfoTop, 0);
                        g.drawImage(coinIcon,
                                GameUtil.canvasWidth - 1 - GameUtil.charFont.stringWidth(cityValues_cursorPosition) - 1 - coinIcon.getWidth(),
                                cityInfoTop, 0);
                        g.drawString(cityValues_cursorPosition,
                                GameUtil.canvasWidth - 1 - GameUtil.charFont.stringWidth(cityValues_cursorPosition), cityInfoTop, 0);
                    } else {
                        // draw money
                        g.drawString("军资",
                                (screenWidth >> 1) - GameUtil.charFont.stringWidth("军资") - 3,
                                cityInfoTop, 0);
                        g.drawImage(coinIcon, (screenWidth >> 1), cityInfoTop,
                                0);
                        g.setColor(textColor);
                        g.drawString(new StringBuffer(String.valueOf(game.killCount)).toString(), (screenWidth >> 1) + coinIcon.getWidth(), cityInfoTop, 0);

                        // draw city value
                        g.setColor(ownColor);
                        g.drawString(locationNames[cursorRow][cursorCol],
                                (screenWidth >> 1) - GameUtil.charFont.stringWidth(locationNames[cursorRow][cursorCol]) - 3,
                                cityInfoCenterY, 0);
                        g.drawImage(coinIcon, (screenWidth >> 1),
                                cityInfoCenterY, 0);
                        g.drawString(new StringBuffer().append(cityValues[cursorRow][cursorCol]).toString(),
                                (screenWidth >> 1) + coinIcon.getWidth(), cityInfoCenterY, 0);
                    }
                }

                String strip = "";
                // The first matching flag decides the strip text and status labels. The order is
                // menuOpen, adjustingTroops, attacking, active, attackMode, then the idle map.
                if (menuOpen) {
                    strip = userMessage;
                } else if (adjustingTroops) {
                    strip = "调整该城金币";
                    drawIcon(g, 0, (screenWidth >> 1) + coinIcon.getWidth() + 5, cityInfoTop - (arrowIcons.getHeight() >> 1));
                    drawIcon(g, 1, (screenWidth >> 1) + coinIcon.getWidth() + 5, cityInfoTop - (arrowIcons.getHeight() >> 1) + fh);
                    GameUtil.drawStatusLine(g, "确认", "返回", textColor);
                } else if (attacking) {
                    strip = "我们带多少军资去攻城？";
                    drawIcon(g, 0, (screenWidth >> 1) + coinIcon.getWidth() + 5, cityInfoTop - (arrowIcons.getHeight() >> 1));
                    drawIcon(g, 1, (screenWidth >> 1) + coinIcon.getWidth() + 5, cityInfoTop - (arrowIcons.getHeight() >> 1) + fh);
                    GameUtil.drawStatusLine(g, "确认", "返回", textColor);
                } else if (active) {
                    if (attackRow != 0 || attackCol != 0) {
                        g.drawString(new StringBuffer("敌城  经济:").append(cityValues[attackRow][attackCol]).toString(),
                                (screenWidth >> 2) + (screenWidth >> 3), cityInfoTop + fh + (fh >> 1), 0);
                    }
                    strip = "是否进攻敌方城镇";
                    GameUtil.drawStatusLine(g, "进攻", "返回", textColor);
                } else if (attackMode) {
                    strip = "请选择：";
                    int xpp = cityIcons[GameCanvas.side].getWidth() + (cursorImage.getHeight() << 1);
                    int yo2 = cityInfoTop + (arrowIcons.getHeight() >> 1) + fh;
                    if (screenHeight > 310) {
                        for (int i = 0; i < 2; i++) {
                            if (cursor == i) {
                                g.drawImage(buttons[0], xpp, yo2 + buttons[i].getHeight() * i, 0);
                                drawIcon(g, 3, xpp - (arrowIcons.getWidth() >> 2) - (animFrame >> 2) - 2,
                                        yo2 + ((buttons[0].getHeight() - arrowIcons.getHeight()) >> 1) + buttons[i].getHeight() * i);
                            } else {
                                g.drawImage(buttons[1], xpp, yo2 + buttons[i].getHeight() * i, 0);
                            }
                        }
                        GameCanvas.drawShadowText(g, "进攻", xpp + ((buttons[0].getWidth() - GameUtil.charFont.stringWidth("进攻")) >> 1), yo2 + ((buttons[0].getHeight() - fh) >> 1));
                        GameCanvas.drawShadowText(g, "调整", xpp + ((buttons[0].getWidth() - GameUtil.charFont.stringWidth("调整")) >> 1), yo2 + buttons[0].getHeight() + ((buttons[0].getHeight() - fh) >> 1));
                    } else {
                        // Short screens draw text only. The selected entry stays at xpp and the
                        // other is indented by fh. Example: cursor 1 puts the first entry at xpp +
                        // fh and the second at xpp.
                        drawIcon(g, 3, xpp - (arrowIcons.getWidth() >> 2) - (animFrame >> 2) - 2,
                                yo2 + ((fh - arrowIcons.getHeight()) >> 1) + fh * cursor);
                        GameCanvas.drawShadowText(g, "进攻", xpp + fh * cursor, yo2 + ((fh - fh) >> 1));
                        GameCanvas.drawShadowText(g, "调整", xpp + fh * Math.abs(cursor - 1), yo2 + fh + ((fh - fh) >> 1));
                    }
                    GameUtil.drawStatusLine(g, "确认", "返回", textColor);
                } else {
                    if (!game.won) {
                        strip = "按方向键进行操作";
                        if (gameMode > 1) {
                            GameUtil.drawStatusLine(g, "选择", "保存退出", textColor);
                        } else {
                            GameUtil.drawStatusLine(g, "选择", "返回主菜单", textColor);
                        }
                    }
                    // draw side legend
                    g.setColor(ownColor);
                    int sx = panelTextX;
                    int sw;
                    // The assignment inside the test measures the legend. When it cannot fit right
                    // of the portrait column, it is pushed left so it ends at the right screen
                    // edge.
                    if ((sw = GameUtil.charFont.stringWidth("【 我方】【 敌方】") + cityImages[0][0].getWidth() + cityImages[1][0].getWidth()) > (screenWidth - panelTextX)) {
                        sx = screenWidth - sw;
                    }
                    int selfTextY = cityInfoCenterY;
                    // The legend is drawn only when two more lines still fit inside the panel
                    // below the city info.
                    if (cityInfoCenterY - panelTop + (fh << 1) < panelHeight5) {
                        String s = "【";
                        g.drawString(s, sx, selfTextY, 0);

                        Image si = cityImages[GameCanvas.side][animFrame >> 1];
                        int iconY = selfTextY + ((fh - si.getHeight()) >> 1);
                        g.drawImage(si, sx + GameUtil.charFont.stringWidth(s), iconY, 0);

                        String s2 = " 我方】【";
                        g.drawString(s2, sx + GameUtil.charFont.stringWidth(s) + si.getWidth(), selfTextY, 0);
                        // The enemy icon is the other side's image. Only side values 0 and 1 get
                        // one; any other side leaves the gap empty.
                        if (GameCanvas.side == 0) {
                            g.drawImage(cityImages[1][animFrame >> 1], sx + si.getWidth() + GameUtil.charFont.stringWidth(new StringBuffer(String.valueOf(s)).append(s2).toString()),
                                    iconY, 0);
                        } else if (GameCanvas.side == 1) {
                            g.drawImage(cityImages[0][animFrame >> 1], sx + si.getWidth() + GameUtil.charFont.stringWidth(new StringBuffer(String.valueOf(s)).append(s2).toString()),
                                    iconY, 0);
                        }
                        g.drawString(" 敌方】", sx
                                + (si.getWidth() << 1) + GameUtil.charFont.stringWidth(new StringBuffer(String.valueOf(s)).append(s2).toString()),
                                selfTextY, 0);
                    }
                }
                g.setColor(ownColor);
                // The strip goes under the portrait when the portrait plus one line fits in the
                // panel. Otherwise it goes at the panel bottom, and only in modes whose arrows and
                // status labels do not already use that area.
                if (cityIcons[GameCanvas.side].getHeight() + fh < panelHeight5) {
                    g.drawString(strip, 1,
                            panelTop + cityIcons[GameCanvas.side].getHeight(), 0);
                } else if (menuOpen || !adjustingTroops && !active && !attacking) {
                    g.drawString(strip, 1,
                            panelTop + panelHeight5 - fh - 1, 0);
                }

                if (game.roundOver) {
                    GameUtil.drawStatusLine(g, "", "确定", textColor);
                }
                // Drawn last so the dialog covers the finished map. Its wording follows the same
                // gameMode > 1 split as the status labels above.
                if (confirmExit) {
                    if (gameMode > 1) {
                        drawConfirmDialog(g, "是否保存退出");
                        return;
                    }
                    drawConfirmDialog(g, "是否返回主菜单");
                    return;
                }
                break;
            }
            case 28: {
                // final victory
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                int top2;
                if (headerImage.getHeight() > screenHeight >> 1) {
                    g.setClip(0, 0, screenWidth, 0);
                    top2 = fh;
                } else {
                    top2 = headerImage.getHeight() + fh;
                    g.drawImage(headerImage, 0, 0, 0);
                }
                g.setClip(0, 0, screenWidth, screenHeight);

                // score is shown once the text is almost fully revealed
                if (textProgress >= victoryText.length() - 3) {
                    if (GameCanvas.side == 0) {
                        g.setColor(16755200);
                    } else {
                        g.setColor(11163135);
                    }
                    int top = top2;
                    GameCanvas.drawAligned(g, "最终得分", top, 1);
                    g.setColor(16777215);
                    GameCanvas.drawAligned(g, new StringBuffer(String.valueOf(GameCanvas.scoreBase)).toString(), top, 2);
                    int titleIndex = game.rankLevel(GameCanvas.scoreBase, -1);
                    game.drawHonor(g, titleIndex, (screenWidth >> 1) - game.honorImage.getWidth() - 3, top);
                    g.drawString(game.honorTitles[titleIndex], (screenWidth >> 1), top, 0);
                    g.setColor(11184810);
                    g.drawLine(18, top + fh, screenWidth - 18, top + fh);
                }
                int textTop = top2 + (fh << 1);
                g.setColor(16755200);
                g.drawString("最终胜利:", fh, textTop, 0);

                g.setColor(16777215);
                WrappedText.drawWrappedText(g, revealText(victoryText), screenWidth - fh, (fh >> 1), textTop + fh, fh);

                // The arrow depends on animFrame only, not on how much text is shown.
                if (animFrame >= 20) {
                    drawArrow(g, 1, 0);
                    return;
                }
                break;
            }

            case 33:
            case 4: {
                // settings
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);

                // draw background
                drawBackdrop(g);
                // draw title
                drawTitle(g, "设置");
                // draw text
                g.setColor(16777215);
                g.drawString("声音", (screenWidth >> 2), (screenHeight / 3), 0);
                // Only sound modes 1 and 2 have a label; other values leave the field blank.
                switch (game.soundMode) {
                    case 1:
                        g.drawString("开", (screenWidth >> 1) + fh, (screenHeight / 3), 0);
                        break;
                    case 2:
                        g.drawString("关", (screenWidth >> 1) + fh, (screenHeight / 3), 0);
                        break;
                    default:
                        break;
                }
                g.drawString("震动", (screenWidth >> 2), (screenHeight >> 1), 0);
                if (GameCanvas.ready) {
                    g.drawString("开", (screenWidth >> 1) + fh, (screenHeight >> 1), 0);
                } else {
                    g.drawString("关", (screenWidth >> 1) + fh, (screenHeight >> 1), 0);
                }

                // draw cursor icons
                int m = 0;
                if (cursor == 0) {
                    m = screenHeight / 3;
                } else if (cursor == 1) {
                    m = screenHeight >> 1;
                }
                // The pair spreads apart by animFrame on each side.
                drawIcon(g, 2,
                        (screenWidth >> 1) - (fh >> 1) - animFrame,
                        m - ((arrowIcons.getHeight() - fh) >> 1));
                drawIcon(g, 3,
                        (screenWidth >> 1) + (fh << 1) + (fh >> 1) + animFrame,
                        m - ((arrowIcons.getHeight() - fh) >> 1));

                // draw arrow
                drawArrow(g, 1, 0);
                drawArrow(g, 0, 1);
                return;
            }
            case 34:
                drawConfirmDialog(g, "是否保存并退出");
                break;

            case 1: {
                // main menu
                g.drawImage(menuBackground, (screenWidth - menuBackground.getWidth()) >> 1, 0,
                        0);

                int dh = menuButtons[1].getHeight() + 3;
                if (screenHeight >= 310) {
                    // Tall screens list items 0–7 with index 6 skipped. Each item sits dh (button
                    // height + 3) below the last, starting at y 90, and the label row matches the
                    // item index.
                    for (int i = 0; i <= 7; i++) {
                        if (i != 6) {
                            if (menuIndex == i) {
                                // selected button is revealed from left to right
                                if (animFrame < menuButtons[1].getWidth()) {
                                    g.drawImage(menuButtons[1],
                                            (screenWidth - menuButtons[1].getWidth()) >> 1,
                                            90 + (i * dh), 0);
                                    g.setClip((screenWidth - menuButtons[1].getWidth()) >> 1,
                                            0, animFrame, screenHeight);
                                }
                                // draw selected
                                g.drawImage(menuButtons[0],
                                        (screenWidth - menuButtons[1].getWidth()) >> 1,
                                        90 + (i * dh), 0);
                            } else {
                                g.drawImage(menuButtons[1], (screenWidth - menuButtons[1].getWidth()) >> 1,
                                        90 + (i * dh),
                                        0);
                            }
                            // draw text, one eighth of the label strip per item
                            g.setClip(0, 96 + (i * dh), screenWidth, menuLabels.getHeight() / 8);
                            g.drawImage(menuLabels, (screenWidth - menuLabels.getWidth()) >> 1,
                                    96 + (i * dh) - ((i) * (menuLabels.getHeight() / 8)),
                                    0);
                            g.setClip(0, 0, screenWidth, screenHeight);
                        }
                    }

                    // draw icon
                    int x2 = animFrame != 0 ? 0 : 3;
                    g.drawImage(menuPointer,
                            ((screenWidth - menuButtons[0].getWidth()) >> 1)
                            - menuPointer.getWidth() - 1 + x2,
                            90 + menuIndex * dh,
                            0);
                    return;
                }
                // Short screens show only the selected item, placed just above the bottom status
                // line.
                int y2 = screenHeight - GameUtil.charFont.getHeight() - dh;

                if (animFrame < menuButtons[1].getWidth()) {
                    g.drawImage(menuButtons[1],
                            (screenWidth - menuButtons[1].getWidth()) >> 1,
                            y2, 0);
                    g.setClip((screenWidth - menuButtons[1].getWidth()) >> 1,
                            0, animFrame, screenHeight);
                }
                // draw selected
                g.drawImage(menuButtons[0],
                        (screenWidth - menuButtons[1].getWidth()) >> 1,
                        y2, 0);

                // draw text
                g.setClip(0, y2 + 6, screenWidth, menuLabels.getHeight() / 8);
                g.drawImage(menuLabels, (screenWidth - menuLabels.getWidth()) >> 1,
                        y2 + 6 - (menuIndex * (menuLabels.getHeight() / 8)),
                        0);
                g.setClip(0, 0, screenWidth, screenHeight);
                return;
            }

            case 30: {
                // in-game menu
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);

                // draw background
                drawBackdrop(g);
                // draw title
                String header;
                if (game.campaignMode) {
                    header = "战役";
                } else {
                    header = "竞技";
                }
                drawTitle(g, header + "菜单");
                // draw menu item background
                if (screenHeight > 210) {
                    for (int i = 0; i < 4; i++) {
                        if (cursor == i) {
                            g.drawImage(buttons[0], (screenWidth - buttons[0].getWidth()) >> 1,
                                    (screenHeight >> 3) * (i + 2),
                                    0);
                        } else {
                            g.drawImage(buttons[1], (screenWidth - buttons[0].getWidth()) >> 1,
                                    (screenHeight >> 3) * (i + 2),
                                    0);
                        }
                    }
                }
                // draw text
                GameCanvas.drawShadowText(g, "兵种配置",
                        (screenWidth) - GameUtil.charFont.stringWidth("兵种配置")
                        >> 1,
                        (screenHeight >> 3) * 2
                        + ((buttons[0].getHeight() - fh)
                        >> 1));
                GameCanvas.drawShadowText(g, "帮助",
                        (screenWidth) - GameUtil.charFont.stringWidth("帮助")
                        >> 1,
                        (screenHeight >> 3) * 3
                        + ((buttons[0].getHeight() - fh)
                        >> 1));
                GameCanvas.drawShadowText(g, "设置",
                        (screenWidth) - GameUtil.charFont.stringWidth("设置")
                        >> 1,
                        (screenHeight >> 3) * 4
                        + ((buttons[0].getHeight() - fh)
                        >> 1));
                GameCanvas.drawShadowText(g, "保存并退出",
                        (screenWidth) - GameUtil.charFont.stringWidth("保存并退出")
                        >> 1,
                        (screenHeight >> 3) * 5
                        + ((buttons[0].getHeight() - fh)
                        >> 1));
                // draw icon
                int x2 = animFrame != 0 ? 0 : 3;
                // With button images, the pointer is placed by the button edge. On short screens
                // it is placed by the widest label, so it clears every entry.
                int pointerX;
                if (screenHeight > 210) {
                    pointerX = ((screenWidth - buttons[0].getWidth()) >> 1)
                            - pointerImage.getWidth() - 4 + x2;
                } else {
                    pointerX = ((screenWidth - GameUtil.charFont.stringWidth("保存并退出")) >> 1)
                            - pointerImage.getWidth() - 4 + x2;
                }
                drawPointer(g, pointerX,
                        (cursor + 2) * (screenHeight >> 3)
                        - ((pointerImage.getHeight() - buttons[1].getHeight()) >> 1));
                // draw status bar
                GameUtil.drawStatusLine(g, "确定", "继续游戏", 16777215);
                return;
            }

            case 25: {
                // soldier count adjustment
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                // draw background
                drawBackdrop(g);
                drawTitle(g, "调整参战士兵数");

                // draw texts
                g.setColor(16777215);
                g.drawString("我方最大人数",
                        screenWidth >> 2,
                        (screenHeight >> 2) + 10,
                        0);

                // value right aligned
                g.drawString(new StringBuffer(String.valueOf(GameCanvas.maxUnits)).toString(),
                        (screenWidth >> 1) + fh + (fh >> 1)
                        - GameUtil.charFont.stringWidth(new StringBuffer(String.valueOf(GameCanvas.maxUnits)).toString()),
                        (screenHeight >> 2) + fh + 10,
                        0);

                // draw minus icon
                drawIcon(g,
                        2,
                        ((screenWidth >> 1)
                        - (fh >> 2))
                        - ((animFrame) >> 1),
                        (screenHeight >> 2) + fh
                        - ((arrowIcons.getHeight() - fh) >> 1) + 10);

                // draw plus icon
                drawIcon(g,
                        3,
                        ((screenWidth >> 1) + (fh << 1) + (fh >> 2))
                        + ((animFrame) >> 1),
                        (screenHeight >> 2) + fh
                        - ((arrowIcons.getHeight() - fh) >> 1) + 10);

                g.setColor(10066329);
                g.drawString("敌方最大人数",
                        screenWidth >> 2,
                        (screenHeight >> 2) + (fh << 1) + 10,
                        0);
                g.drawString(new StringBuffer(String.valueOf(GameCanvas.maxUnits)).toString(),
                        (screenWidth >> 1) + fh + (fh >> 1)
                        - GameUtil.charFont.stringWidth(new StringBuffer(String.valueOf(GameCanvas.maxUnits)).toString()),
                        (screenHeight >> 2) + (fh << 1) + fh + 10,
                        0);
                String plus = new StringBuffer("士兵最大人数在").append(minUnitLimit).append("到").append(maxUnitLimit).append("人之间").toString();
                if (game.needsRedraw) {
                    plus = new StringBuffer(String.valueOf(plus))
                            .append("当前可用调整次数还有")
                            .append(GameCanvas.tick).append("次。").toString();
                }
                // wrap the hint when it does not fit on one line
                if (GameUtil.charFont.stringWidth(plus) < screenWidth) {
                    g.drawString(plus, (screenWidth - GameUtil.charFont.stringWidth(plus)) >> 1, (screenHeight >> 2) + (fh << 2) + 10, 0);
                } else {
                    WrappedText.drawWrappedText(g, plus,
                            screenWidth - (fh),
                            fh >> 1, (screenHeight >> 2) + (fh << 2) + 10, fh);
                }
                // draw status bar
                GameUtil.drawStatusLine(g, "下一步", "返回", 16777215);
                return;
            }

            case 3: {
                // continue game menu
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                drawBackdrop(g);
                drawTitle(g, "继续游戏");
                g.setColor(5244416);

                // a third item appears when a saved battle exists
                int itemCount;
                // A third entry is offered only when slot 2 under saveName reads above zero. The
                // same test decides whether its label is drawn.
                if (game.saveStore.readValue(saveName, 2) > 0) {
                    itemCount = 3;
                } else {
                    itemCount = 2;
                }

                // start position of menu items
                int y3 = 50 + (screenHeight >> 3);

                if (screenHeight > 210) {
                    for (int i = 0; i < itemCount; i++) {
                        if (cursor == i) {
                            g.drawImage(
                                    buttons[0], (screenWidth - buttons[0].getWidth()) >> 1,
                                    y3 + (i * (screenHeight >> 3)),
                                    0);
                        } else {
                            g.drawImage(buttons[1], (screenWidth - buttons[1].getWidth()) >> 1,
                                    y3 + (i * (screenHeight >> 3)),
                                    0);
                        }
                    }
                    // The selected button is drawn once more after the loop, so it is always on
                    // top.
                    g.drawImage(
                            buttons[0], (screenWidth - buttons[0].getWidth()) >> 1,
                            y3 + (cursor * (screenHeight >> 3)),
                            0);
                }

                // draw text
                GameCanvas.drawShadowText(g, "继续竞技",
                        (screenWidth - GameUtil.charFont.stringWidth("继续竞技")) >> 1,
                        y3 + ((buttons[0].getHeight() - fh) >> 1));
                GameCanvas.drawShadowText(g, "继续战役",
                        (screenWidth - GameUtil.charFont.stringWidth("继续战役")) >> 1,
                        y3 + (screenHeight >> 3)
                        + ((buttons[0].getHeight() - fh) >> 1));

                if (game.saveStore.readValue(saveName, 2) > 0) {
                    GameCanvas.drawShadowText(g, "战斗延续",
                            (screenWidth - GameUtil.charFont.stringWidth("战斗延续")) >> 1,
                            y3 + (screenHeight >> 3 << 1)
                            + ((buttons[0].getHeight() - fh) >> 1));
                }

                // draw icon
                int x3 = animFrame != 0 ? 0 : 3;
                int pointerX;
                if (screenHeight > 210) {
                    pointerX = ((screenWidth - buttons[0].getWidth()) >> 1)
                            - pointerImage.getWidth() - 4 + x3;
                } else {
                    pointerX = ((screenWidth - GameUtil.charFont.stringWidth("继续战役")) >> 1)
                            - pointerImage.getWidth() - 4 + x3;
                }
                drawPointer(g, pointerX,
                        y3 + cursor * (screenHeight >> 3)
                        - ((pointerImage.getHeight() - buttons[1].getHeight()) >> 1));

                // draw arrow
                drawArrow(g, 1, 0);
                drawArrow(g, 0, 1);
                return;
            }

            case 21: {
                // game mode selection
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);

                // draw background
                drawBackdrop(g);
                drawTitle(g, "游戏模式选择");
                g.setColor(5244416);
                // start position of menu items
                int y5 = 50 + (screenHeight >> 3);
                if (screenHeight > 210) {
                    for (int i = 0; i < 2; i++) {
                        if (cursor == i) {
                            g.drawImage(buttons[0],
                                    (screenWidth - buttons[0].getWidth()) >> 1,
                                    y5 + (i * (screenHeight >> 3)),
                                    0);
                        } else {
                            g.drawImage(buttons[1],
                                    (screenWidth - buttons[1].getWidth()) >> 1,
                                    y5 + (i * (screenHeight >> 3)),
                                    0);
                        }
                    }
                    g.drawImage(buttons[0],
                            (screenWidth - buttons[0].getWidth()) >> 1,
                            y5 + (cursor * (screenHeight >> 3)),
                            0);
                }
                // draw text
                GameCanvas.drawShadowText(g, "竞技模式",
                        (screenWidth - GameUtil.charFont.stringWidth("竞技模式")) >> 1,
                        y5 + ((buttons[0].getHeight() - fh) >> 1));
                GameCanvas.drawShadowText(g, "战役模式",
                        (screenWidth - GameUtil.charFont.stringWidth("战役模式")) >> 1,
                        y5 + (screenHeight >> 3)
                        + ((buttons[0].getHeight() - fh) >> 1));

                // draw icon
                int x5 = animFrame != 0 ? 0 : 3;
                int pointerX;
                if (screenHeight > 210) {
                    pointerX = ((screenWidth - buttons[0].getWidth()) >> 1)
                            - pointerImage.getWidth() - 4 + x5;
                } else {
                    pointerX = ((screenWidth - GameUtil.charFont.stringWidth("战役模式")) >> 1)
                            - pointerImage.getWidth() - 4 + x5;
                }
                drawPointer(g, pointerX,
                        y5 + cursor * (screenHeight >> 3)
                        - ((pointerImage.getHeight() - buttons[1].getHeight()) >> 1));
                // draw arrow
                drawArrow(g, 1, 0);
                drawArrow(g, 0, 1);
                return;
            }

            case 22: {
                // side selection
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);

                // draw background
                drawBackdrop(g);
                // draw title
                drawTitle(g, "阵营选择");
                int sy = 55;
                int dx = (screenWidth - sidePortraits[0][0].getWidth() - sidePortraits[1][0].getWidth())
                        >> 1;

                // when both portraits do not fit, scroll to the selected one
                if ((sidePortraits[0][0].getWidth() + sidePortraits[1][0].getWidth()) > screenWidth) {
                    if (cursor == 0) {
                        dx = 0;
                    } else {
                        dx = screenWidth - sidePortraits[0][0].getWidth() - sidePortraits[1][0].getWidth();
                    }
                    sy = 1;
                }
                // Only the selected portrait animates. The other uses frame 0 and is covered with
                // drawPanel.
                if (cursor == 0) {
                    g.drawImage(sidePortraits[0][animFrame >> 1], dx, sy,
                            0);
                    g.drawImage(sidePortraits[1][0], dx + sidePortraits[0][0].getWidth(), sy,
                            0);
                    drawPanel(g, dx + sidePortraits[0][0].getWidth(), sy, sidePortraits[1][0].getWidth(), sidePortraits[1][0].getHeight());
                } else {
                    g.drawImage(sidePortraits[1][animFrame >> 1], dx + sidePortraits[0][0].getWidth(),
                            sy, 0);
                    g.drawImage(sidePortraits[0][0], dx, sy,
                            0);
                    drawPanel(g, dx, sy, sidePortraits[0][0].getWidth(), sidePortraits[0][0].getHeight());
                }
                // When portraits overflow, a single arrow points toward the portrait that is
                // partly off screen.
                if ((sidePortraits[0][0].getWidth() + sidePortraits[1][0].getWidth()) > screenWidth) {
                    if (cursor == 0) {
                        drawIcon(g, 3,
                                screenWidth
                                - (arrowIcons.getWidth() >> 2)
                                - (animFrame >> 2), screenHeight >> 1);
                    } else {
                        drawIcon(g, 2,
                                0
                                + (animFrame >> 2), screenHeight >> 1);
                    }
                }

                int btm;
                // If the portrait, banner and four lines fit, the description goes one line under
                // the portrait. Otherwise it is drawn at the top twice, one pixel apart in two
                // colours.
                if ((sidePortraits[0][0].getHeight() + bannerImages[0].getHeight()
                        + (fh << 2))
                        < screenHeight) {
                    btm = sy + sidePortraits[0][0].getHeight() + (fh);
                    g.setColor(16755200);
                } else {
                    btm = 7;
                    g.setColor(16777215);
                    if (GameUtil.charFont.stringWidth(sideDescriptions[GameCanvas.side])
                            < screenWidth) {
                        g.drawString(sideDescriptions[GameCanvas.side],
                                ((screenWidth
                                - GameUtil.charFont.stringWidth(sideDescriptions[GameCanvas.side])) >> 1) - 1,
                                6, 0);
                    } else {
                        WrappedText.drawWrappedText(g, sideDescriptions[GameCanvas.side], screenWidth - GameUtil.getCharWidth(),
                                (GameUtil.getCharWidth() >> 1) - 1, 6, GameUtil.getCharWidth());
                    }
                    g.setColor(0);
                }
                if (GameUtil.charFont.stringWidth(sideDescriptions[GameCanvas.side])
                        < screenWidth) {
                    g.drawString(sideDescriptions[GameCanvas.side], (screenWidth
                            - GameUtil.charFont.stringWidth(sideDescriptions[GameCanvas.side])) >> 1,
                            btm, 0);
                } else {
                    WrappedText.drawWrappedText(g, sideDescriptions[GameCanvas.side],
                            screenWidth - GameUtil.getCharWidth(), GameUtil.getCharWidth() >> 1,
                            btm, GameUtil.getCharWidth());
                }

                drawArrow(g, 1, 0);
                drawArrow(g, 0, 1);
                return;
            }

            case 31:
                // unit configuration
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);

                // draw background
                drawBackdrop(g);

                drawTitle(g, "兵种配置");

                drawIcon(g, 0,
                        ((screenWidth) >> 1)
                        - unitImages[0].getWidth()
                        + ((unitImages[0].getWidth() - (arrowIcons.getWidth() >> 2)) >> 1),
                        65
                        - arrowIcons.getHeight() - (animFrame >> 1));
                // Screens taller than 310 show both unit types and their counts. Shorter screens
                // show only unitImages[cursor], so cursor must be 0 or 1.
                if (screenHeight > 310) {
                    drawIcon(g, 1,
                            ((screenWidth) >> 1)
                            - unitImages[0].getWidth()
                            + ((unitImages[0].getWidth() - (arrowIcons.getWidth() >> 2)) >> 1),
                            215 + (animFrame >> 1));
                    g.drawImage(unitImages[0], (screenWidth
                            >> 1) - unitImages[0].getWidth(), 65, 0);
                    g.drawImage(unitImages[1], (screenWidth
                            >> 1) - unitImages[0].getWidth(),
                            145, 0);

                    drawNumber(g,
                            (screenWidth >> 1) + ((screenWidth) >> 3), 90,
                            game.unitCount[GameCanvas.side][0]);

                    drawNumber(g, (screenWidth >> 1) + ((screenWidth) >> 3),
                            90 + (unitImages[0].getHeight() + 10),
                            game.unitCount[GameCanvas.side][1]);

                    // arrows bounce only while the count can still change
                    if (game.unitCount[GameCanvas.side][cursor] > 0) {
                        drawIcon(g, 2,
                                (screenWidth >> 1) + (screenWidth >> 4)
                                - (animFrame >> 1),
                                90 + (cursor * (unitImages[0].getHeight() + 10)));
                    } else {
                        drawIcon(g, 2,
                                (screenWidth >> 1) + (screenWidth >> 4),
                                90 + (cursor * (unitImages[0].getHeight() + 10)));
                    }
                    if (game.unitCount[GameCanvas.side][cursor] < GameCanvas.maxUnits) {
                        drawIcon(g, 3,
                                (screenWidth >> 1) + ((screenWidth) >> 3) + 10
                                + (animFrame >> 1),
                                90 + (cursor * (unitImages[0].getHeight() + 10)));
                    } else {
                        drawIcon(g, 3,
                                (screenWidth >> 1) + ((screenWidth) >> 3) + 10,
                                90 + (cursor * (unitImages[0].getHeight() + 10)));
                    }

                    g.setColor(16777215);
                    WrappedText.drawWrappedText(g, unitDescriptions[GameCanvas.side][cursor], screenWidth - GameUtil.getCharWidth(),
                            GameUtil.getCharWidth() >> 1,
                            200 + (GameUtil.getCharWidth() << 1), GameUtil.getCharWidth());
                } else {
                    drawIcon(g, 1,
                            ((screenWidth) >> 1)
                            - unitImages[0].getWidth()
                            + ((unitImages[0].getWidth() - (arrowIcons.getWidth() >> 2)) >> 1),
                            65 + unitImages[0].getHeight()
                            + (animFrame >> 1));
                    g.drawImage(unitImages[cursor],
                            (screenWidth >> 1) - unitImages[0].getWidth(),
                            65, 0);
                    drawNumber(g,
                            (screenWidth >> 1) + ((screenWidth) >> 3) + (arrowIcons.getWidth() >> 3),
                            90, game.unitCount[GameCanvas.side][cursor]);

                    if (game.unitCount[GameCanvas.side][cursor] > 0) {
                        drawIcon(g, 2,
                                (screenWidth >> 1) + (screenWidth >> 4)
                                - (animFrame >> 1),
                                90 + (0 * (unitImages[0].getHeight() + 10)));
                    } else {
                        drawIcon(g, 2,
                                (screenWidth >> 1) + (screenWidth >> 4),
                                90 + (0 * (unitImages[0].getHeight() + 10)));
                    }
                    if (game.unitCount[GameCanvas.side][cursor] < GameCanvas.maxUnits) {
                        drawIcon(g, 3,
                                (screenWidth >> 1) + ((screenWidth) >> 3) + 10
                                + (animFrame >> 1),
                                90 + (0 * (unitImages[0].getHeight() + 10)));
                    } else {
                        drawIcon(g, 3,
                                (screenWidth >> 1) + ((screenWidth) >> 3) + 10,
                                90 + (0 * (unitImages[0].getHeight() + 10)));
                    }

                    if (screenHeight > 200) {
                        WrappedText.drawWrappedText(g, unitDescriptions[GameCanvas.side][cursor], screenWidth - GameUtil.getCharWidth(),
                                GameUtil.getCharWidth() >> 1,
                                65 + unitImages[0].getHeight() + arrowIcons.getHeight() + (GameUtil.getCharWidth() >> 1), GameUtil.getCharWidth());
                    }
                }

                // draw arrow
                drawArrow(g, 1, 0);
                drawArrow(g, 0, 1);
                return;
            default:
                break;
        }
    }
}
