import javax.microedition.lcdui.Image;

/**
 * Screen controller for the menus, setup screens and city map, driven by the static state value.
 * Touch input is mapped to on-screen regions computed from the current screen size and image
 * sizes.
 */
public class BattleScreen implements StateStore {
    private boolean started = false;
    private long lastTick;
    private int screenWidth;
    private int screenHeight;
    private static int state;
    private int selectedIndex;
    private int cursor;
    private GameCanvas game;
    private Image[] arrowImages2;
    private Image[] buttonImages;
    private Image[] arrowImages3;
    private Image[][] tileImages;
    private int mapScrollY;
    private Image coinImage;
    private Image[] cityIcons;
    private Image arrow;
    private boolean attackMode;
    private boolean active;
    private boolean attacking;
    private boolean adjustingTroops;
    private boolean menuOpen;
    private boolean finished;
    private boolean confirmExit;
    private static int cursorRow;
    private static int cursorCol;
    static int attackRow;
    static int attackCol;
    /**
     * Lower bound for GameCanvas.maxUnits when it is decreased on screen 25.
     */
    static int gridGap = 4;
    /**
     * Upper bound for GameCanvas.maxUnits when it is increased on screen 25.
     */
    static int gridSize    = 8;
    private static int[][] growthRates;
    /**
     * Holds up to four [row, col] pairs, one per neighbouring direction. Only the first
     * targetCount entries are valid.
     */
    private int[][] targets;
    private int targetCount;
    /**
     * Indexed [row][col]. Element [0] is the x and element [1] the y that touch direction is
     * measured from. An x of 0 marks a cell with no city, and cursor movement and target search
     * skip such cells.
     */
    private static int[][][] cellBounds;
    /**
     * Gold held by each city. The transfer buttons keep it between 0 and 9999.
     */
    private static int[][]cityValues;
    /**
     * savedGold and pendingCount snapshot the treasury and the cursor city's gold. Cancelling an
     * attack or troop adjustment restores both.
     */
    private int savedGold;
    private int pendingCount;
    /**
     * rowCount and playerTurn snapshot the two unitCount entries of the current side when screen
     * 31 opens. The right soft key there restores them.
     */
    private int rowCount;
    private int playerTurn;
    private static int animFrame;
    private Image[] unitIcons;
    private Image digitSheet;
    private Image button;
    private int textPosition;
    private int animFrame2;
    private int animIndex;
    private String[] storyTexts;
    private String[][] cityNames;
    private static int activePlayer;
    private static int gameMode;
    private static String levelSaveSuffix;
    static String saveKeySingle;
    static  String hint;
    private String answerText;
    private static int[][] priceTable;
    private int cursorDelay;

    /**
     * Dispatches a touch on the current state. Most screens share two soft keys on the bottom
     * line, one charFont height tall. The left half confirms and the right half goes back; screens
     * 9, 27 (exit prompt) and 34 use two font lines. Every branch returns or breaks after the
     * first region hit, so overlapping regions resolve in the order tested.
     */
    public final void handleTouch(int touchX, int touchY) {
        int charWidth = GameUtil.getCharWidth();
        switch(state) {
            case 0:
                // Two touches are needed to leave this screen. A touch while lastTick is at most
                // 5000 only raises it to 5000. The move to the main menu happens on a touch once
                // lastTick is above 5000.
                if(GameUtil.intersects(touchX, touchY, 1, 1, 0, 0, screenWidth, screenHeight))
                {
                    if(lastTick > 5000L)
                    {
                        setState(1);
                        animFrame2 = 0;
                        return;
                    }
                    lastTick = 5000L;
                    return;
                }
                break;

            case 1: {

                // Menu rows start at y 90 and are 3 pixels taller than the arrow image. For
                // example, an arrow 27 high gives rows 30 apart, so touchY 150 selects row (150 -
                // 90) / 30 = 2.
                int rowHeight = 3 + arrowImages2[1].getHeight();
                // The row index plus 2 is the target state. The sixth row (state 8) is excluded
                // here, so touching it does nothing.
                if(GameUtil.intersects(touchX, touchY, 1, 1, screenWidth - arrowImages2[1].getWidth() >> 1, 90, arrowImages2[1].getWidth(), rowHeight * 8) && (touchY - 90) / rowHeight + 2 != 8) {
                    selectedIndex = (touchY - 90) / rowHeight;
                    // Row 0 leads to 21, row 1 to 3, row 2 to 4, and so on up to row 7 to 9.
                    switch(selectedIndex + 2) {
                        case 2:
                            game.isDefense = false;
                            setState(21);
                            break;

                        case 3:
                            game.isDefense = false;
                            setState(3);
                            break;

                        case 4:
                            setState(4);
                            break;

                        case 5:
                            setState(5);
                            break;

                        case 6:
                            setState(6);
                            break;

                        case 7:
                            setState(7);
                            break;

                        case 9:
                            setState(9);
                            break;

                        case 8:
                        default:
                            break;
                    }
                    return;
                }
                break;
            }
            case 3: {

                // The list shows two entries when slot 2 of the hint store holds data, otherwise
                // one. The hit area covers that count plus one row.
                int saveCount = 0;
                if(game.saveStore.getRecordSize(hint, 2) > 0) {
                    saveCount = 2;
                } else {
                    saveCount = 1;
                }
                // Rows are screenHeight / 8 tall, starting 50 pixels below the first row step.
                // With screenHeight 320, rows are 40 tall and start at y 90, so touchY 135 gives
                // cursor 1.
                int yOfs = 50 + (screenHeight >> 3);
                if(GameUtil.intersects(touchX, touchY, 1, 1, screenWidth - arrowImages2[1].getWidth() >> 1, yOfs, arrowImages2[1].getWidth(), (saveCount + 1) * (screenHeight >> 3)))
                {
                    cursor = (touchY - yOfs) / (screenHeight >> 3);
                    // Cursor 0 picks the non-defense mode. Any other row picks defense and is then
                    // told apart by the cursor value.
                    if(cursor == 0) {
                        game.isDefense = false;
                    } else {
                        game.isDefense = true;
                    }
                    if(!game.isDefense)
                    {
                        if(game.saveStore.getRecordSize(saveKeySingle, 1) > 0)
                        {
                            // wavesDone and killCount both start at 500 times randomRange(2, 10)
                            // before the load. For example, a random value of 4 gives 2000 for
                            // each. Fields stored in the record then replace these.
                            game.wavesDone = game.killCount = 500 * GameUtil.randomRange(2, 10);
                            game.resumed = true;
                            SaveStore.load(saveKeySingle, this, 1);
                            game.randomizeTip();
                        } else
                        {
                            setState(22);
                        }
                    }
                    else if(cursor == 1)
                    {
                        if(game.saveStore.getRecordSize(levelSaveSuffix, 1) > 0)
                        {
                            // resetState runs before the load. Anything it sets is then
                            // overwritten by the loaded record.
                            setState(27);
                            resetState();
                            SaveStore.load(levelSaveSuffix, this, 1);
                        } else
                        {
                            setState(22);
                        }
                    } else
                    if(cursor == 2)
                    {
                        // The hint store is read in two passes, record 1 and then record 2.
                        // resumed is set between them, so it is already true when record 2 is
                        // applied.
                        if(game.saveStore.getRecordSize(hint, 2) > 0)
                        {
                            resetState();
                            SaveStore.load(hint, this, 1);
                            game.resumed = true;
                            SaveStore.load(hint, this, 2);
                            game.randomizeTip();
                        } else
                        {
                            // With no record 2 in the hint store, a fresh map starts instead of
                            // falling back to the setup screens.
                            setState(27);
                            resetState();
                        }
                    }
                    return;
                }
                // The left soft key repeats the row action for the current cursor without
                // recomputing it from the touch.
                if(GameUtil.intersects(touchX, touchY, 1, 1, 0, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight())) {
                    if(!game.isDefense) {
                        if(game.saveStore.getRecordSize(saveKeySingle, 1) > 0) {
                            game.wavesDone = game.killCount = 500 * GameUtil.randomRange(2, 10);
                            game.resumed = true;
                            SaveStore.load(saveKeySingle, this, 1);
                            game.randomizeTip();
                        } else  {
                            setState(22);
                        }
                        return;
                    } else if(cursor == 1) {
                        if(game.saveStore.getRecordSize(levelSaveSuffix, 1) > 0) {
                            setState(27);
                            resetState();
                            SaveStore.load(levelSaveSuffix, this, 1);
                        } else {
                            setState(22);
                        }
                        return;
                    } else if(cursor == 2) {
                        if(game.saveStore.getRecordSize(hint, 2) > 0){
                            resetState();
                            SaveStore.load(hint, this, 1);
                            game.resumed = true;
                            SaveStore.load(hint, this, 2);
                            game.randomizeTip();
                        }else {
                            setState(27);
                            resetState();
                        }
                        return;
                    }
                    return;
                }
                if(GameUtil.intersects(touchX, touchY, 1, 1, screenWidth >> 1, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight())) {
                    setState(1);
                    return;
                }
                break;
            }

            default:
                if(state == 4 || state == 33) {
                    // The first row toggles phase between 1 and 2. Any other phase value is left
                    // unchanged.
                    if(GameUtil.intersects(touchX, touchY, 1, 1, 0, screenHeight / 3 - (button.getHeight() - charWidth >> 1), screenWidth, charWidth)) {
                        cursor = 0;
                        if(game.phase == 1) {
                            game.phase = 2;
                        } else {
                            if(game.phase == 2)  {
                                game.phase = 1;
                            }
                        }
                        return;
                    }
                    if(GameUtil.intersects(touchX, touchY, 1, 1, 0, (screenHeight >> 1) - (button.getHeight() - charWidth >> 1), screenWidth, charWidth)) {
                        cursor = 1;
                        // The second row flips the shared GameCanvas.ready flag.
                        GameCanvas.ready = !GameCanvas.ready;
                        return;
                    }
                    // Both soft keys leave this screen. From 4 they return to the main menu, from
                    // 33 to the in-game menu 30.
                    if(GameUtil.intersects(touchX, touchY, 1, 1, 0, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight())) {
                        if(state == 4)  {
                            setState(1);
                        } else if(state == 33) {
                            setState(30);
                        }
                        return;
                    }
                    if(GameUtil.intersects(touchX, touchY, 1, 1, screenWidth >> 1, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight())) {
                        if(state == 4) {
                            setState(1);
                        } else if(state == 33){
                            setState(30);
                        }
                        return;
                    }
                } else if(state == 5 || state == 32) {

                    // Help screens 5 and 32 share a pager. The left key turns the page and the
                    // right key returns to whichever menu opened it.
                    if(GameUtil.intersects(touchX, touchY, 1, 1, 0, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight()))   {
                        game.helpPager.nextPage();
                        return;
                    }
                    if(GameUtil.intersects(touchX, touchY, 1, 1, screenWidth >> 1, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight())) {
                        if(state == 5) {
                            setState(1);
                        } else if(state == 32) {
                            setState(30);
                        }
                        return;
                    }

                } else if(state == 6) {
                    if(GameUtil.intersects(touchX, touchY, 1, 1, 0, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight())) {
                        game.helpPager.nextPage();
                        return;
                    }
                    if(GameUtil.intersects(touchX, touchY, 1, 1, screenWidth >> 1, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight())) {
                        setState(1);
                        return;
                    }
                } else if(state == 7) {
                    // The band from y 15 to 40 toggles isDefense.
                    if(GameUtil.intersects(touchX, touchY, 1, 1, 0, 15, screenWidth, 25)) {
                        game.isDefense = !game.isDefense;
                        return;
                    }
                    if(!GameUtil.intersects(touchX, touchY, 1, 1, 0, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight())
                            && GameUtil.intersects(touchX, touchY, 1, 1, screenWidth >> 1, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight())) {
                        setState(1);
                        return;
                    }
                } else if(state == 8) {
                    if(GameUtil.intersects(touchX, touchY, 1, 1, 0, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight())) {
                        new UrlLauncher("http://portal.example/more");
                        return;
                    }

                    if(GameUtil.intersects(touchX, touchY, 1, 1, screenWidth >> 1, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight()))
                    {
                        setState(1);
                        return;
                    }
                } else if(state == 9) {
                    // The soft keys on this screen are two font lines tall.
                    if(GameUtil.intersects(touchX, touchY, 1, 1, 0, screenHeight - (GameUtil.charFont.getHeight() << 1), screenWidth >> 1, GameUtil.charFont.getHeight() << 1)) {
                        game.stopped = true;
                        return;
                    }
                    if(GameUtil.intersects(touchX, touchY, 1, 1, screenWidth >> 1, screenHeight - (GameUtil.charFont.getHeight() << 1), screenWidth >> 1, GameUtil.charFont.getHeight() << 1)) {
                        setState(1);
                        return;
                    }
                }
                else if(state == 11) {
                    if(GameUtil.intersects(touchX, touchY, 1, 1, 0, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight())) {
                        new UrlLauncher("http://portal.example/more");
                        return;
                    }
                    if(GameUtil.intersects(touchX, touchY, 1, 1, screenWidth >> 1, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight())) {
                        game.stopped = true;
                        return;
                    }
                } else if(state == 21) {
                    // Same row layout as the save list, with three rows. Row 0 selects non-defense
                    // and rows 1 and 2 select defense. Either way setup continues at 22.
                    int yOfs = 50 + (screenHeight >> 3);
                    if(GameUtil.intersects(touchX, touchY, 1, 1, screenWidth - arrowImages2[1].getWidth() >> 1,
                            yOfs, arrowImages2[1].getWidth(), 3 * (screenHeight >> 3))) {
                        cursor = (touchY - yOfs) / (screenHeight >> 3);
                        if(cursor == 0) {
                            game.isDefense = false;
                        } else {
                            game.isDefense = true;
                        }
                        setState(22);
                        return;
                    }
                    if(GameUtil.intersects(touchX, touchY, 1, 1, 0, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight())) {
                        setState(22);
                        return;
                    }

                    if(GameUtil.intersects(touchX, touchY, 1, 1, screenWidth >> 1, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight())) {
                        setState(1);
                        return;
                    }
                } else if(state == 22) {
                    // The tile row at y 55 is split in two. The left half picks side 0 and the
                    // right half side 1. animFrame2 restarts from 0 on each pick.
                    if(GameUtil.intersects(touchX, touchY, 1, 1, 0, 55, screenWidth, tileImages[0][0].getHeight())) {
                        if(touchX < screenWidth >> 1) {
                            cursor = 0;
                            GameCanvas.side = 0;
                            animFrame2 = 0;
                            return;
                        }
                        cursor = 1;
                        GameCanvas.side = 1;
                        animFrame2 = 0;
                        return;
                    }

                    if(GameUtil.intersects(touchX, touchY, 1, 1, 0, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight())) {
                        // Defense goes through the story text (23), the other mode through the
                        // unit-limit screen (25).
                        if(game.isDefense) {
                            setState(23);
                        } else {
                            setState(25);
                        }
                        return;
                    }
                    if(GameUtil.intersects(touchX, touchY, 1, 1, screenWidth >> 1, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight())) {
                        setState(1);
                        return;
                    }
                } else if(state == 23) {
                    if(GameUtil.intersects(touchX, touchY, 1, 1, 0, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight())) {
                        // The first press shows the whole story at once. A press after the text is
                        // complete starts the map.
                        if(textPosition == storyTexts[GameCanvas.side].length()) {
                            setState(27);
                            resetState();
                            return;
                        } else {
                            textPosition = storyTexts[GameCanvas.side].length();
                            game.releaseKey(cursorDelay);
                            return;
                        }
                    }
                    if(GameUtil.intersects(touchX, touchY, 1, 1, screenWidth >> 1, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight())) {
                        setState(22);
                        return;
                    }
                } else if(state == 24) {
                    if(GameUtil.intersects(touchX, touchY, 1, 1, 0, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight())) {
                        // Same two-step press as the story: complete the city text, then close the
                        // dialog.
                        if(textPosition == cityNames[attackRow][attackCol].length()) {
                            game.dialog = null;
                            game.randomizeTip();
                        } else {
                            textPosition = cityNames[attackRow][attackCol].length();
                            game.releaseKey(cursorDelay);
                        }
                    }
                    GameUtil.charFont.getHeight();
                    GameUtil.charFont.getHeight();
                } else if(state == 25) {
                    // The minus and plus buttons sit either side of the centre and drift apart by
                    // animFrame2 / 2.
                    if(GameUtil.intersects(touchX, touchY, 1, 1, (screenWidth >> 1) - (charWidth >> 2) - (animFrame2 >> 1), (screenHeight >> 2) + GameUtil.getCharWidth() - (button.getHeight() - charWidth >> 1) + 10, button.getWidth() >> 2, button.getHeight())) {
                        // While needsRedraw is set and credits are 0 or less, the buttons call
                        // onTick instead of changing the limit.
                        if(game.needsRedraw && GameCanvas.credits <= 0) {
                            game.onTick();
                            return;
                        }
                        // Decreases by 2 but not below gridGap. For example, 5 becomes 4, not 3.
                        GameCanvas.maxUnits = GameCanvas.maxUnits - 2 >= gridGap ? GameCanvas.maxUnits - 2 : gridGap;
                        return;
                    }
                    if(GameUtil.intersects(touchX, touchY, 1, 1, (screenWidth >> 1) + (charWidth << 1) + (charWidth >> 2) + (animFrame2 >> 1), (screenHeight >> 2) + GameUtil.getCharWidth() - (button.getHeight() - charWidth >> 1) + 10, button.getWidth() >> 2, button.getHeight())) {
                        if(game.needsRedraw && GameCanvas.credits <= 0) {
                            game.onTick();
                            return;
                        }
                        // Increases by 2 but not above gridSize. For example, 7 becomes 8.
                        GameCanvas.maxUnits = GameCanvas.maxUnits + 2 < gridSize ? GameCanvas.maxUnits + 2 : gridSize;
                        return;
                    }
                    if(GameUtil.intersects(touchX, touchY, 1, 1, 0, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight())) {
                        // The treasury and wavesDone start at 500 times randomRange(2, 6).
                        game.wavesDone = game.killCount = 500 * GameUtil.randomRange(2, 6);
                        game.randomizeTip();
                        return;
                    }

                    if(GameUtil.intersects(touchX, touchY, 1, 1, screenWidth >> 1, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight())) {
                        setState(22);
                        return;
                    }
                } else if(state == 27) {
                    if(confirmExit) {
                        if(GameUtil.intersects(touchX, touchY, 1, 1, 0, screenHeight - (GameUtil.charFont.getHeight() << 1), screenWidth >> 1, GameUtil.charFont.getHeight() << 1)) {
                            setState(1);
                            // The level is saved only when no result screen has set dirty and
                            // gameMode is above 1. The store is deleted first so it holds just the
                            // new record.
                            if(!game.dirty && gameMode > 1) {
                                SaveStore.deleteStore(levelSaveSuffix);
                                SaveStore.save(levelSaveSuffix, this, 1);
                            }
                            return;
                        }
                        if(GameUtil.intersects(touchX, touchY, 1, 1, screenWidth >> 1, screenHeight - (GameUtil.charFont.getHeight() << 1), screenWidth >> 1, GameUtil.charFont.getHeight() << 1)) {
                            confirmExit = false;
                            return;
                        }
                    } else if(!game.containsValue((GameCanvas.side + 1) % 2)) {
                        showMessage("\u6211\u4eec\u8d62\u5f97\u6700\u7ec8\u80dc\u5229\uff01");
                        if(GameUtil.intersects(touchX, touchY, 1, 1, screenWidth >> 1, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight())) {
                            // Each grid cell owned by the player adds 10. For example, 12 cells
                            // add 120 to scoreAccum.
                            int scoreBonus = 0;
                            for(int row = 0; row < game.hitGrid.length; row++) {
                                for(int col = 0; col < game.hitGrid[row].length; col++)  {
                                    if(game.hitGrid[row][col] == GameCanvas.side) {
                                        scoreBonus += 10;
                                    }
                                }

                            }

                            GameCanvas.scoreBase = GameCanvas.scoreAccum + scoreBonus;
                            setState(28);
                            game.unloadAssets(7);
                        }
                        // dirty is set on every touch while a result is shown. This also blocks
                        // the level save on the exit prompt.
                        game.dirty = true;
                        return;
                    } else
                    if(!game.containsValue(GameCanvas.side)) {
                        showMessage("\u6211\u4eec\u88ab\u8d76\u51fa\u8fd9\u7247\u571f\u5730\uff01");
                        if(GameUtil.intersects(touchX, touchY, 1, 1, screenWidth >> 1, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight())) {
                            setState(0);
                            game.unloadAssets(7);
                        }
                        game.dirty = true;
                        return;
                    } else if(game.attacker) {
                        // yOfs is the top of the gold panel. The transfer buttons below are placed
                        // relative to it.
                        int yOfs = mapScrollY + button.getHeight();
                        if(!attacking && !adjustingTroops) {
                            int direction = 0;
                            // active means the player is choosing which enemy city to attack from
                            // targets.
                            if(active) {
                                // (0, 0) stands for "no target chosen". When it is still (0, 0),
                                // the first collected target is selected.
                                if(attackRow == 0 && attackCol == 0) {
                                    attackRow = targets[0][0];
                                    attackCol = targets[0][1];
                                }
                                if(GameUtil.intersects(touchX, touchY, 1, 1, 0, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight())) {
                                    if(attackRow == 0 && attackCol == 0)  {
                                        showMessage("\u672a\u9009\u62e9\u8981\u8fdb\u653b\u7684\u654c\u57ce");
                                        return;
                                    }
                                    attacking = true;
                                    active = false;
                                    // Snapshot taken so that cancelling the attack can restore the
                                    // treasury and the cursor city's gold.
                                    savedGold = game.killCount;
                                    pendingCount = cityValues[cursorRow][cursorCol];
                                    return;
                                }
                                if(GameUtil.intersects(touchX, touchY, 1, 1, screenWidth >> 1, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight())) {
                                    attackMode = true;
                                    active = false;
                                    attackRow = 0;
                                    attackCol = 0;
                                    return;
                                }
                                // direction of the touch relative to the selected target city
                                if(Math.abs(cellBounds[attackRow][attackCol][0] - touchX) > Math.abs(cellBounds[attackRow][attackCol][1] - touchY))
                                {
                                    if(cellBounds[attackRow][attackCol][0] > touchX) {
                                        direction = -3;
                                    } else {
                                        direction = -4;
                                    }
                                } else if(cellBounds[attackRow][attackCol][1] > touchY) {
                                    direction = -1;
                                } else {
                                    direction = -2;
                                }

                                // Right or down steps forward through targets, wrapping to the
                                // first. Left or up steps back, wrapping to the last.
                                switch(direction) {
                                    case -4:
                                    case -2:
                                        if(targetCount > 1) {
                                            cursor = cursor + 1 < targetCount ? cursor + 1 : 0;
                                            attackRow = targets[cursor][0];
                                            attackCol = targets[cursor][1];
                                        } else {
                                            showMessage("\u6ca1\u6709\u5176\u4ed6\u53ef\u653b\u51fb\u57ce\u5e02");
                                        }
                                        break;

                                    default:
                                        if(targetCount > 1) {
                                            cursor = cursor - 1 >= 0 ? cursor - 1 : targetCount - 1;
                                        } else {
                                            showMessage("\u6ca1\u6709\u5176\u4ed6\u53ef\u653b\u51fb\u57ce\u5e02");
                                        }
                                        attackRow = targets[cursor][0];
                                        attackCol = targets[cursor][1];
                                        break;
                                }
                                return;
                            }
                            if(attackMode) {
                                // Despite its name, this is the x position of the two option
                                // buttons.
                                int saveCount = cityIcons[GameCanvas.side].getWidth() + (arrow.getHeight() << 1);
                                int yOfs1 = yOfs + (button.getHeight() >> 1) + GameUtil.getCharWidth();
                                buttonImages[0].getHeight();
                                if(GameUtil.intersects(touchX, touchY, 1, 1, saveCount, yOfs1 + 0, buttonImages[0].getWidth(), buttonImages[0].getHeight())) {
                                    cursor = 0;
                                    return;
                                } else if(GameUtil.intersects(touchX, touchY, 1, 1, saveCount, yOfs1 + buttonImages[1].getHeight(), buttonImages[0].getWidth(), buttonImages[0].getHeight())) {
                                    cursor = 1;
                                    return;
                                }
                                if(GameUtil.intersects(touchX, touchY, 1, 1, 0, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight())) {
                                    switch(cursor) {
                                        case 0:
                                            // collect the neighbouring cities not owned by the active player
                                            targetCount = 0;
                                            targets = null;
                                            // Four slots, one per direction, so addSlot can never
                                            // receive more than four entries here.
                                            targets = new int[4][2];
                                            int row1 = cursorRow;
                                            int col1 = cursorCol;
                                            if(row1 - 1 >= 0 && cellBounds[row1 - 1][cursorCol][0] != 0)  {
                                                row1--;
                                            } else {
                                                row1 = row1;
                                            }
                                            if(game.hitGrid[row1][col1] != activePlayer) {
                                                addSlot(row1, col1);
                                            }

                                            row1 = cursorRow;
                                            col1 = cursorCol;

                                            if(row1 + 1 < cellBounds.length && cellBounds[row1 + 1][cursorCol][0] != 0) {
                                                row1++;
                                            } else {
                                                row1 = row1;
                                            }

                                            if(game.hitGrid[row1][col1] != activePlayer) {
                                                addSlot(row1, col1);
                                            }

                                            row1 = cursorRow;
                                            col1 = cursorCol;
                                            if(col1 - 1 >= 0 && cellBounds[row1][col1 - 1][0] != 0) {
                                                col1--;
                                            } else {
                                                col1 = col1;
                                            }
                                            animFrame2 = 0;
                                            if(game.hitGrid[row1][col1] != activePlayer) {
                                                addSlot(row1, col1);
                                            }
                                            row1 = cursorRow;
                                            col1 = cursorCol;

                                            if(col1 + 1 < cellBounds[cursorRow].length && cellBounds[row1][col1 + 1][0] != 0) {
                                                col1++;
                                            } else {
                                                col1 = col1;
                                            }
                                            animFrame2 = 0;
                                            if(game.hitGrid[row1][col1] != activePlayer) {
                                                addSlot(row1, col1);
                                            }
                                            // Target selection starts only when at least one enemy
                                            // neighbour exists. Otherwise a message is shown and
                                            // the menu closes.
                                            if(targetCount != 0) {
                                                active = true;
                                            } else {
                                                showMessage("\u9644\u8fd1\u6ca1\u6709\u53ef\u8fdb\u653b\u7684\u654c\u57ce");
                                            }
                                            break;

                                        case 1:
                                            adjustingTroops = true;
                                            // Snapshot taken so that cancelling the troop
                                            // adjustment restores the treasury and the city's
                                            // gold.
                                            savedGold = game.killCount;
                                            pendingCount = cityValues[cursorRow][cursorCol];
                                            break;

                                        default:
                                            break;
                                    }
                                    // The option menu closes after either choice and after the
                                    // right soft key.
                                    attackMode = false;
                                    return;
                                }
                                if(GameUtil.intersects(touchX, touchY, 1, 1, screenWidth >> 1, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight())) {
                                    attackMode = false;
                                    return;
                                }
                            } else
                            {
                                int row = cursorRow;
                                int col = cursorCol;
                                if(GameUtil.intersects(touchX, touchY, 1, 1, 0, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight())) {
                                    // The option menu opens only on a city owned by the active
                                    // player.
                                    if(game.hitGrid[row][col] != activePlayer) {
                                        showMessage("\u4e0d\u80fd\u8bbe\u7f6e\u654c\u57ce");
                                        return;
                                    }
                                    cursor = 0;
                                    attackMode = true;
                                    return;
                                }
                                if(GameUtil.intersects(touchX, touchY, 1, 1, screenWidth >> 1, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight())) {
                                    confirmExit = true;
                                    return;
                                }
                                // direction of the touch relative to the city under the cursor
                                if(Math.abs(cellBounds[cursorRow][cursorCol][0] - touchX) > Math.abs(cellBounds[cursorRow][cursorCol][1] - touchY))
                                {
                                    if(cellBounds[cursorRow][cursorCol][0] > touchX) {
                                        direction = -3;
                                    } else {
                                        direction = -4;
                                    }
                                } else if(cellBounds[cursorRow][cursorCol][1] > touchY) {
                                    direction = -1;
                                } else {
                                    direction = -2;
                                }

                                // Each move goes one cell and stays put when the next cell is off
                                // the grid or has no city. Any move clears target selection.
                                switch(direction) {
                                    case -4:
                                        int col2 = col + 1 < cellBounds[cursorRow].length && cellBounds[cursorRow][col + 1][0] != 0 ? col + 1 : col;
                                        animFrame2 = 0;
                                        active = false;
                                        cursorRow = row;
                                        cursorCol = col2;
                                        return;
                                    case -2:
                                        int row2;
                                        // A move down into row 6 always lands at column 0, with no
                                        // cellBounds check.
                                        if(row + 1 != 6) {
                                            if(row + 1 < cellBounds.length && cellBounds[row + 1][cursorCol][0] != 0) {
                                                row2 = row + 1;
                                            } else {
                                                row2 = row;
                                            }
                                        } else {
                                            row2 = 6;
                                            col = 0;
                                        }
                                        animFrame2 = 0;
                                        active = false;
                                        cursorRow = row2;
                                        cursorCol = col;
                                        return;
                                    case -1:
                                        // A move up into row 0 always lands at column 2, with no
                                        // cellBounds check.
                                        if(row - 1 != 0) {
                                            if(row - 1 >= 0 && cellBounds[row - 1][cursorCol][0] != 0) {
                                                row2 = row - 1;
                                            } else {
                                                row2 = row;
                                            }
                                        } else {
                                            row2 = 0;
                                            col = 2;
                                        }
                                        animFrame2 = 0;
                                        active = false;
                                        cursorRow = row2;
                                        cursorCol = col;
                                        return;
                                    default:
                                        int col3 = col - 1 >= 0 && cellBounds[cursorRow][col - 1][0] != 0 ? col - 1 : col;
                                        animFrame2 = 0;
                                        active = false;
                                        cursorRow = row;
                                        cursorCol = col3;
                                        return;

                                }
                            }
                        } else
                        if(GameUtil.intersects(touchX, touchY, 1, 1, (screenWidth >> 1) + coinImage.getWidth() + 5, yOfs - (button.getHeight() >> 1), button.getWidth() >> 2, button.getHeight())) {
                            // move gold from the city back to the treasury, capped at 9999
                            if(game.killCount < 9999 && cityValues[cursorRow][cursorCol] != 0) {
                                if(cityValues[cursorRow][cursorCol] >= 100) {
                                    if(game.killCount + 100 <= 9999) {
                                        cityValues[cursorRow][cursorCol] -= 100;
                                        game.killCount += 100;
                                        return;
                                    } else {
                                        int abc2 = 9999 - game.killCount;
                                        cityValues[cursorRow][cursorCol] -= abc2;
                                        game.killCount += abc2;
                                        return;
                                    }
                                }

                                if(cityValues[cursorRow][cursorCol] < 100) {
                                    if(game.killCount + cityValues[cursorRow][cursorCol] <= 9999) {
                                        int cityGold = cityValues[cursorRow][cursorCol];
                                        cityValues[cursorRow][cursorCol] -= cityGold;
                                        game.killCount += cityGold;
                                        return;
                                    } else {
                                        int abc2 = 9999 - game.killCount;
                                        cityValues[cursorRow][cursorCol] -= abc2;
                                        game.killCount += abc2;
                                        return;
                                    }
                                }
                            } else {
                                showMessage("\u91d1\u94b1\u5df2\u8fbe\u8c03\u6574\u9650\u5236");
                                return;
                            }
                        }
                        if(GameUtil.intersects(touchX, touchY, 1, 1, (screenWidth >> 1) + coinImage.getWidth() + 5, yOfs - (button.getHeight() >> 1) + GameUtil.getCharWidth(), button.getWidth() >> 2, button.getHeight())) {
                            // move gold from the treasury into the city, capped at 9999
                            if(cityValues[cursorRow][cursorCol] == 9999 || game.killCount == 0) {
                                showMessage("\u91d1\u94b1\u5df2\u8fbe\u8c03\u6574\u9650\u5236");
                                return;
                            }
                            if(game.killCount >= 100) {
                                if(cityValues[cursorRow][cursorCol] + 100 <= 9999) {
                                    cityValues[cursorRow][cursorCol] += 100;
                                    game.killCount -= 100;
                                } else {
                                    int cityGold = 9999 - cityValues[cursorRow][cursorCol];
                                    game.killCount -= cityGold;
                                    cityValues[cursorRow][cursorCol] += cityGold;
                                }
                            } else if(game.killCount < 100) {
                                if(cityValues[cursorRow][cursorCol] + game.killCount <= 9999) {
                                    int cityGold = game.killCount;
                                    game.killCount -= cityGold;
                                    cityValues[cursorRow][cursorCol] += cityGold;
                                } else {
                                    int abc2 = 9999 - cityValues[cursorRow][cursorCol];
                                    game.killCount -= abc2;
                                    cityValues[cursorRow][cursorCol] += abc2;
                                }
                            }
                            return;
                        }
                        // Confirming an attack opens the city dialog. It passes the target city's
                        // gold as wavesDone and its priceTable entry as the unit limit.
                        if(GameUtil.intersects(touchX, touchY, 1, 1, 0, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight())) {
                            if(attacking) {
                                setState(24);
                                game.wavesDone = cityValues[attackRow][attackCol];
                                GameCanvas.maxUnits = priceTable[attackRow][attackCol];
                            } else if(adjustingTroops) {
                                // Confirming an adjustment keeps the new amounts and returns to
                                // the option menu.
                                adjustingTroops = false;
                                attackMode = true;
                            }
                        } else
                        if(GameUtil.intersects(touchX, touchY, 1, 1, screenWidth >> 1, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight()))
                        {
                            if(adjustingTroops) {
                                attackMode = true;
                                adjustingTroops = false;
                            } else if(attacking) {
                                active = true;
                                attacking = false;
                            }
                            // Cancel restores the snapshot for the cursor city and the treasury,
                            // undoing any transfers made since.
                            game.killCount = savedGold;
                            cityValues[cursorRow][cursorCol] = pendingCount;
                            return;
                        }
                    }
                } else if(state == 28) {
                    if(GameUtil.intersects(touchX, touchY, 1, 1, 0, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight())) {
                        // Each press advances the answer text. A press below half shows the first
                        // half, and the next press shows all of it. For example, with length 40,
                        // position 10 jumps to 20 and then to 40.
                        if(textPosition >= answerText.length()) {
                            // Once the text is complete, the press is ignored until animFrame2
                            // reaches 20.
                            if(animFrame2 >= 20) {
                                setState(0);
                                // The save slot is rewritten only when recordKey accepts the
                                // score. The store is deleted first so it holds one record.
                                if(game.recordKey(GameCanvas.scoreBase)){
                                    SaveStore.deleteStore(game.saveSlot);
                                    SaveStore.save(game.saveSlot, game, 1);
                                }
                                return;
                            }
                        } else if(textPosition >= answerText.length() >> 1) {
                            textPosition = answerText.length();
                            game.releaseKey(cursorDelay);
                            return;
                        } else {
                            textPosition = answerText.length() >> 1;
                            game.releaseKey(cursorDelay);
                            return;
                        }
                    }
                    GameUtil.charFont.getHeight();
                    GameUtil.charFont.getHeight();
                } else if(state == 30) {
                    // Four rows of screenHeight / 8 start two rows down. cursor is the row index
                    // and cursor + 31 is the target state. For example, with screenHeight 320 a
                    // touch at y 170 gives 170 / 40 - 2 = 2, which is state 33.
                    if(GameUtil.intersects(touchX, touchY, 1, 1, screenWidth - buttonImages[0].getWidth() >> 1, screenHeight >> 3 << 1, buttonImages[0].getWidth(), screenHeight >> 3 << 2)) {
                        cursor = touchY / (screenHeight >> 3) - 2;
                        switch(cursor + 31) {
                            case 31:
                                setState(31);
                                // Unit counts are snapshot on entry so that the right soft key on
                                // screen 31 can undo changes.
                                rowCount = game.unitCount[GameCanvas.side][0];
                                playerTurn = game.unitCount[GameCanvas.side][1];
                                break;

                            case 32:
                                setState(32);
                                break;

                            case 33:
                                setState(33);
                                break;

                            case 34:
                                setState(34);
                                break;

                            default:
                                break;
                        }
                    } else if(GameUtil.intersects(touchX, touchY, 1, 1, 0, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight())) {
                        // The left soft key opens the entry under the current cursor.
                        switch(cursor + 31) {
                            case 31:
                                setState(31);
                                rowCount = game.unitCount[GameCanvas.side][0];
                                playerTurn = game.unitCount[GameCanvas.side][1];
                                break;

                            case 32:
                                setState(32);
                                break;

                            case 33:
                                setState(33);
                                break;

                            case 34:
                                setState(34);
                                break;

                            default:
                                break;
                        }
                    } else if(GameUtil.intersects(touchX, touchY, 1, 1, screenWidth >> 1, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight())) {
                        game.dialog = null;
                        // The right soft key closes the dialog and resumes play in game state 7,
                        // restarting the clock.
                        game.gameState = 7;
                        game.startTime = System.currentTimeMillis();
                    }
                } else
                if(state == 31) {
                    // The minus and plus buttons sit on the selected row, 10 + icon height apart.
                    // After either change, the other count is set to maxUnits minus this one, so
                    // the two always sum to maxUnits.
                    if(GameUtil.intersects(touchX, touchY, 1, 1, (screenWidth >> 1) + (screenWidth >> 4), 90 + cursor * (10 + unitIcons[0].getHeight()), button.getWidth() >> 1, button.getHeight())) {
                        // Never below 0. For example, with maxUnits 6, counts of 4 and 2 become 3
                        // and 3.
                        game.unitCount[GameCanvas.side][cursor] = game.unitCount[GameCanvas.side][cursor] - 1 >= 0 ? game.unitCount[GameCanvas.side][cursor] - 1 : 0;
                        if(cursor == 0) {
                            game.unitCount[GameCanvas.side][1] = GameCanvas.maxUnits - game.unitCount[GameCanvas.side][0];
                        } else {
                            game.unitCount[GameCanvas.side][0] = GameCanvas.maxUnits - game.unitCount[GameCanvas.side][1];
                        }
                        animFrame2 = 0;
                    } else if(GameUtil.intersects(touchX, touchY, 1, 1, (screenWidth >> 1) + (screenWidth >> 3) + 10, 90 + cursor * (10 + unitIcons[0].getHeight()), button.getWidth() >> 1, button.getHeight())) {
                        final int limit = GameCanvas.maxUnits;
                        // Never above maxUnits, which makes the other count never negative.
                        game.unitCount[GameCanvas.side][cursor] = game.unitCount[GameCanvas.side][cursor] + 1 <= limit ? game.unitCount[GameCanvas.side][cursor] + 1 : limit;
                        if(cursor == 0) {
                            game.unitCount[GameCanvas.side][1] = GameCanvas.maxUnits - game.unitCount[GameCanvas.side][0];
                        } else {
                            game.unitCount[GameCanvas.side][0] = GameCanvas.maxUnits - game.unitCount[GameCanvas.side][1];
                        }
                        animFrame2 = 0;
                    } else if(GameUtil.intersects(touchX, touchY, 1, 1, (screenWidth >> 1) - unitIcons[0].getWidth(), 65, unitIcons[0].getWidth() << 1, unitIcons[0].getHeight())) {
                        cursor = 0;
                    } else if(GameUtil.intersects(touchX, touchY, 1, 1, (screenWidth >> 1) - unitIcons[0].getWidth(), 145, unitIcons[0].getWidth() << 1, unitIcons[0].getHeight())) {
                        cursor = 1;
                    } else if(GameUtil.intersects(touchX, touchY, 1, 1, 0, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight())) {
                        setState(30);
                    } else if(GameUtil.intersects(touchX, touchY, 1, 1, screenWidth >> 1, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight())) {
                        setState(30);
                        game.unitCount[GameCanvas.side][0] = rowCount;
                        game.unitCount[GameCanvas.side][1] = playerTurn;
                    }
                } else
                if(state == 34) {
                    // Confirming saves the records, returns to the main menu and unloads the map
                    // assets.
                    if(GameUtil.intersects(touchX, touchY, 1, 1, 0, screenHeight - (GameUtil.charFont.getHeight() << 1), screenWidth >> 1, GameUtil.charFont.getHeight() << 1)) {
                        saveRecords();
                        setState(1);
                        game.unloadAssets(7);
                        return;
                    } else if(GameUtil.intersects(touchX, touchY, 1, 1, screenWidth >> 1, screenHeight - (GameUtil.charFont.getHeight() << 1), screenWidth >> 1, GameUtil.charFont.getHeight() << 1)) {
                        setState(30);
                        return;
                    }
                }
        }
    }
}
