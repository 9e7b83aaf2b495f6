import javax.microedition.lcdui.Image;

/**
 * Drives the menus and the map battle. Each update dispatches on the static state code and hands
 * itself to SaveStore as the StateStore for saving and loading.
 */
public class BattleScreen implements StateStore {

    private boolean loaded = false;
    /**
     * Milliseconds the current key has been held, or a state timer. A value of 0 marks a fresh
     * press, so a handler that acts only at 0 acts once per press, and one that also acts from 400
     * repeats while the key is held.
     */
    private long lastTick;
    private int tick;
    private static int state;
    private int selectedIndex; //Main menu selection.
    private int cursor; //Dialog window navigation.
    private GameCanvas game;
    private Image[] arrowImages2, buttonImages, arrowImages3;
    private Image[][] cityImages, tileImages;
    private boolean attackMode, active, attacking, adjustingTroops, menuOpen, finished, confirmExit;
    private String message;
    /**
     * Current grid cell coordinates [row][col].
     */
    private static int cursorRow, cursorCol;
    /**
     * Target cell of the current attack. Row 0, column 0 stands for no target.
     */
    static int attackRow;
    static int attackCol;
    static int smallStep = 4;
    static int largeStep = 8;
    /**
     * Percentage growth per cell, applied to cityValues after each attack.
     */
    private static int[][] growthRates;
    /**
     * Candidate target cells [index][row,col], cleared before each search.
     */
    private int[][] targets;
    private int targetCount;
    private static int[][][] cellBounds;
    /**
     * City value per tile [row][col].
     */
    private static int[][] cityValues;
    /**
     * killCount and the selected city's value, taken when an attack or money adjustment starts and
     * restored on cancel.
     */
    private int savedGold, pendingCount;
    /**
     * Snapshot of unitCount for the current side, taken on entering state 31 and restored on
     * cancel.
     */
    private int rowCount;
    private int playerTurn;
    /**
     * Besides animation, this parks the player's killCount while the enemy moves.
     */
    private static int animFrame;
    private Image[] unitIcons;
    private Image digitSheet;
    private int textPosition, animFrame2, animIndex;
    private String[] storyTexts;
    private String[][] cityNames;
    private static int activePlayer;
    /**
     * Tick counter for the enemy turn, reset to 0 at each handover.
     */
    private int level;
    private static int gameMode;
    private static String levelSaveSuffix;
    static String saveKeySingle;
    static String hint;
    private String answerText;
    private static int[][] priceTable;
    private int cursorDelay;

    /**
     * Main game loop tick.
     */
    public final void update(long delta) {
        // This tick's key. A value of 0 means no key, and the handlers use it to reset lastTick.
        cursorDelay = game.keyHistory[0][0];
        // Every case ends with break handled, which skips the switch to state 30. Only break
        // backToMenu, taken from states 32, 33 and 34, reaches that switch.
        handled:
        {
            // Sub-screens of the in-game menu break here to return to it.
            backToMenu:
            switch (state) {
                case 3: {
                    // animFrame2 grows by 1, 2, 3 and so on each tick until it reaches the button
                    // width, giving an accelerating slide. With a width of 20 it reads 1, 3, 6,
                    // 10, 15, 21 and then stops.
                    if (animFrame2 < buttonImages[1].getWidth()) {
                        animIndex++;
                        animFrame2 += animIndex;
                    } else {
                        animIndex = 0;
                    }
                    int initDefenseCursor = 0;
                    int maxCursor;
                    // A third entry is offered only when hint holds record 2, which saveRecords
                    // writes in defense mode.
                    if (game.saveStore.getRecordSize(hint, 2) > 0) {
                        maxCursor = 2;
                    } else {
                        maxCursor = 1;
                    }
                    switch (mapKeyCode(cursorDelay)) {
                        case -7: {
                            setState(1);
                            break;
                        }
                        case -6:
                        case -5: {
                            // cursor 1 resumes the level save, or opens side selection when there
                            // is none. cursor 2 continues from the hint save.
                            if (game.isDefense) {
                                if (cursor == 1) {
                                    if (game.saveStore.getRecordSize(levelSaveSuffix, 1) > 0) {
                                        setState(27);
                                        resetState();
                                        SaveStore.load(levelSaveSuffix, this, 1);
                                    } else {
                                        setState(22);
                                    }
                                } else if (cursor == 2) {
                                    if (game.saveStore.getRecordSize(hint, 2) > 0) {
                                        resetState();
                                        SaveStore.load(hint, this, 1);
                                        game.resumed = true;
                                        SaveStore.load(hint, this, 2);
                                        game.randomizeTip();
                                    } else {
                                        setState(27);
                                        resetState();
                                    }
                                }
                            } else {
                                if (game.saveStore.getRecordSize(saveKeySingle, 1) > 0) {
                                    // Both counters start at the same random multiple of 500; a
                                    // draw of 3 gives 1500 each.
                                    game.wavesDone = game.killCount = GameUtil.randomRange(2, 10) * 500;
                                    game.resumed = true;
                                    SaveStore.load(saveKeySingle, this, 1);
                                    game.randomizeTip();
                                } else {
                                    setState(22);
                                }
                            }
                            break;
                        }
                        default: {
                            if (cursorDelay == 0) {
                                lastTick = 0L;
                            }
                            break;
                        }
                        case -1: {
                            if (lastTick == 0L) {
                                cursor = cursor - 1 < initDefenseCursor ? maxCursor : cursor - 1;
                                if (cursor == 0) {
                                    game.isDefense = false;
                                } else {
                                    game.isDefense = true;
                                }
                                animFrame2 = 0;
                                lastTick += delta;
                                break;
                            }
                            lastTick += delta;
                            break;
                        }
                        case -2: {
                            if (lastTick == 0L) {
                                cursor = cursor + 1 > maxCursor ? initDefenseCursor : cursor + 1;
                                if (cursor == 0) {
                                    game.isDefense = false;
                                } else {
                                    game.isDefense = true;
                                }
                                animFrame2 = 0;
                                lastTick += delta;
                                break;
                            }
                            lastTick += delta;
                        }
                    }
                    break handled;

                }
                case 22: {
                    animFrame2 = animFrame2 + 1 >= 8 ? 0 : animFrame2 + 1;
                    switch (mapKeyCode(cursorDelay)) {
                        case -7: {
                            setState(1);
                            break;
                        }
                        case -6:
                        case -5: {
                            // Defense mode shows the story first in state 23; the other mode goes
                            // to state 25.
                            if (game.isDefense) {
                                setState(23);
                            } else {
                                setState(25);
                            }
                            break;
                        }
                        default: {
                            if (cursorDelay == 0) {
                                lastTick = 0L;
                            }
                            break;
                        }
                        case -3: {
                            if (lastTick == 0L) {
                                cursor = 0;
                                // GameCanvas.side follows the highlighted choice, 0 or 1.
                                GameCanvas.side = 0;
                                animFrame2 = 0;
                                lastTick += delta;
                                break;
                            }
                            lastTick += delta;
                            break;
                        }
                        case -4: {
                            if (lastTick == 0L) {
                                cursor = 1;
                                GameCanvas.side = 1;
                                animFrame2 = 0;
                                lastTick += delta;
                                break;
                            }
                            lastTick += delta;
                        }
                    }
                    break handled;

                }
                case 21: {
                    if (animFrame2 < buttonImages[1].getWidth()) {
                        animIndex++;
                        animFrame2 += animIndex;
                    } else {
                        animIndex = 0;
                    }
                    switch (mapKeyCode(cursorDelay)) {
                        case -7: {
                            setState(1);
                            break;
                        }
                        case -6:
                        case -5: {
                            setState(22);
                            break;
                        }
                        case -1:
                        case -2: {
                            if (lastTick == 0L) {
                                if (cursor == 0) {
                                    cursor = 1;
                                    game.isDefense = true;
                                } else {
                                    cursor = 0;
                                    game.isDefense = false;
                                }
                                animFrame2 = 0;
                                lastTick += delta;
                                break;
                            }
                            lastTick += delta;
                            break;
                        }
                        default: {
                            if (cursorDelay == 0) {
                                lastTick = 0L;
                            }
                            break;
                        }
                    }
                    break handled;

                }
                case 1: {
                    if (animFrame2 < arrowImages2[1].getWidth()) {
                        animIndex++;
                        animFrame2 += animIndex;
                    } else {
                        animIndex = 0;
                    }
                    // Moves fire once on a fresh press and then on every tick once the key has
                    // been held past 400 ms.
                    if (lastTick == 0L || lastTick >= 400L) {
                        switch (mapKeyCode(cursorDelay)) {
                            case -4: {
                                // Index 6 is never selectable: moving onto it continues to 7 going
                                // forward or to 5 going back. -4 and -3 stop at the ends, while -2
                                // and -1 wrap.
                                selectedIndex = selectedIndex + 1 <= 7 ? selectedIndex + 1 : 7;
                                lastTick += delta;
                                animFrame2 = 0;
                                if (selectedIndex != 6) break;
                                selectedIndex = 7;
                                break;
                            }
                            default: {
                                break;
                            }
                            case -1: {
                                selectedIndex = selectedIndex - 1 >= 0 ? selectedIndex - 1 : 7;
                                lastTick += delta;
                                animFrame2 = 0;
                                if (selectedIndex != 6) break;
                                selectedIndex = 5;
                                break;
                            }
                            case -2: {
                                selectedIndex = selectedIndex + 1 <= 7 ? selectedIndex + 1 : 0;
                                lastTick += delta;
                                animFrame2 = 0;
                                if (selectedIndex != 6) break;
                                selectedIndex = 7;
                                break;
                            }
                            case -3: {
                                selectedIndex = selectedIndex - 1 >= 0 ? selectedIndex - 1 : 0;
                                lastTick += delta;
                                animFrame2 = 0;
                                if (selectedIndex != 6) break;
                                selectedIndex = 5;
                            }
                        }
                    } else if (lastTick > 0L) {
                        lastTick += delta;
                    }
                    if (cursorDelay == 0) {
                        lastTick = 0L;
                    }
                    // Confirm is accepted as raw -6 or as mapped -5.
                    if (cursorDelay != -6 && mapKeyCode(cursorDelay) != -5) break handled;
                    // Menu index plus 2 is the state to enter, so index 0 opens 21 and index 7
                    // opens 9. Index 6 would give 8, which matches no case and does nothing.
                    switch (selectedIndex + 2) {
                        default: {
                            break;
                        }
                        case 2: {
                            game.isDefense = false;
                            setState(21);
                            break;
                        }
                        case 3: {
                            game.isDefense = false;
                            setState(3);
                            break;
                        }
                        case 4: {
                            setState(4);
                            break;
                        }
                        case 5: {
                            setState(5);
                            break;
                        }
                        case 6: {
                            setState(6);
                            break;
                        }
                        case 7: {
                            setState(7);
                            break;
                        }
                        case 9: {
                            setState(9);
                        }
                    }
                    break handled;

                }
                case 0: {
                    lastTick += delta;
                    // The splash waits 5000 ms. A key pressed before then advances the timer to
                    // 5000, so the next tick with a key held passes to the menu.
                    if (lastTick > 5000L) {
                        if (cursorDelay != 0) {
                            setState(1);
                            animFrame2 = 0;
                        }
                    } else if (cursorDelay != 0) {
                        lastTick = 5000L;
                    }
                    if (animFrame2 >= 0) {
                        animIndex++;
                        animFrame2 += animIndex;
                        break handled;
                    }
                    animIndex = 0;
                    break handled;

                }
                case 30: {
                    if (animFrame2 < buttonImages[1].getWidth()) {
                        animIndex++;
                        animFrame2 += animIndex;
                    } else {
                        animIndex = 0;
                    }
                    if (lastTick == 0L || lastTick >= 400L) {
                        if (mapKeyCode(cursorDelay) == -1) {
                            cursor = cursor - 1 >= 0 ? cursor - 1 : 3;
                            lastTick += delta;
                            animFrame2 = 0;
                        } else if (mapKeyCode(cursorDelay) == -2) {
                            cursor = cursor + 1 < 4 ? cursor + 1 : 0;
                            lastTick += delta;
                            animFrame2 = 0;
                        } else if (mapKeyCode(cursorDelay) == -3) {
                            cursor = cursor - 1 >= 0 ? cursor - 1 : 0;
                            lastTick += delta;
                            animFrame2 = 0;
                        } else if (mapKeyCode(cursorDelay) == -4) {
                            cursor = cursor + 1 < 4 ? cursor + 1 : 3;
                            lastTick += delta;
                            animFrame2 = 0;
                        }
                    } else if (lastTick > 0L) {
                        lastTick += delta;
                    }
                    if (cursorDelay == 0) {
                        lastTick = 0L;
                    }
                    switch (mapKeyCode(cursorDelay)) {
                        case -7: {
                            game.dialog = null;
                            game.gameState = 7;
                            game.startTime = System.currentTimeMillis();
                            break;
                        }
                        case -6:
                        case -5: {
                            // Entries 0 to 3 open states 31 to 34. Entering 31 snapshots the
                            // current side's unitCount so cancel can restore it.
                            switch (cursor + 31) {
                                case 31: {
                                    setState(31);
                                    rowCount = game.unitCount[GameCanvas.side][0];
                                    playerTurn = game.unitCount[GameCanvas.side][1];
                                    break;
                                }
                                case 32: {
                                    setState(32);
                                    break;
                                }
                                case 33: {
                                    setState(33);
                                    break;
                                }
                                case 34: {
                                    setState(34);
                                }
                            }
                        }
                    }
                    break handled;

                }
                case 31: {
                    animFrame2 = animFrame2 + 1 >= 8 ? 0 : animFrame2 + 1;
                    switch (mapKeyCode(cursorDelay)) {
                        case -7: {
                            setState(30);
                            game.unitCount[GameCanvas.side][0] = rowCount;
                            game.unitCount[GameCanvas.side][1] = playerTurn;
                            break;
                        }
                        case -6:
                        case -5: {
                            setState(30);
                            break;
                        }
                        case -4: {
                            if (lastTick == 0L) {
                                int maxUnits = GameCanvas.maxUnits;
                                // The two counts always sum to maxUnits, so raising one lowers the
                                // other. With maxUnits 10, [6, 4] becomes [7, 3], and the edited
                                // count stays within 0 to maxUnits.
                                game.unitCount[GameCanvas.side][cursor] =
                                        game.unitCount[GameCanvas.side][cursor] + 1 <= maxUnits ? game.unitCount[GameCanvas.side][cursor] + 1 : maxUnits;
                                if (cursor == 0) {
                                    game.unitCount[GameCanvas.side][1] = GameCanvas.maxUnits - game.unitCount[GameCanvas.side][0];
                                } else {
                                    game.unitCount[GameCanvas.side][0] = GameCanvas.maxUnits - game.unitCount[GameCanvas.side][1];
                                }
                                animFrame2 = 0;
                            }
                            lastTick += delta;
                            if (cursorDelay == 0) {
                                lastTick = 0L;
                            }
                            break;
                        }
                        case -3: {
                            if (lastTick == 0L) {
                                game.unitCount[GameCanvas.side][cursor] =
                                        game.unitCount[GameCanvas.side][cursor] - 1 >= 0 ? game.unitCount[GameCanvas.side][cursor] - 1 : 0;
                                if (cursor == 0) {
                                    game.unitCount[GameCanvas.side][1] = GameCanvas.maxUnits - game.unitCount[GameCanvas.side][0];
                                } else {
                                    game.unitCount[GameCanvas.side][0] = GameCanvas.maxUnits - game.unitCount[GameCanvas.side][1];
                                }
                                animFrame2 = 0;
                            }
                            lastTick += delta;
                            if (cursorDelay == 0) {
                                lastTick = 0L;
                            }
                            break;
                        }
                        case -2:
                        case -1: {
                            if (lastTick == 0L) {
                                if (cursor == 0) {
                                    cursor = 1;
                                } else {
                                    cursor = 0;
                                }
                                animFrame2 = 0;
                                lastTick += delta;
                                break;
                            }
                            lastTick += delta;
                        }
                    }
                    if (cursorDelay == 0) {
                        lastTick = 0L;
                    }
                    break handled;

                }
                case 4:
                case 33: {
                    switch (mapKeyCode(cursorDelay)) {
                        case -7:
                        case -6: {
                            if (state == 4) {
                                setState(1);
                                break;
                            }
                            // State 33 returns to the in-game menu through backToMenu; state 4
                            // returns to the main menu.
                            if (state == 33) break backToMenu;
                            break;
                        }
                        default: {
                            if (cursorDelay == 0) {
                                lastTick = 0L;
                            }
                            break;
                        }
                        case -1:
                        case -2: {
                            if (lastTick == 0L) {
                                if (cursor == 0) {
                                    cursor = 1;
                                } else {
                                    cursor = 0;
                                }
                                animFrame2 = 0;
                                lastTick += delta;
                                break;
                            }
                            lastTick += delta;
                            break;
                        }
                        case -4:
                        case -3: {
                            if (lastTick == 0L) {
                                if (cursor == 0) {
                                    // Only phase values 1 and 2 are swapped; any other value is
                                    // left as it is.
                                    if (game.phase == 1) {
                                        game.phase = 2;
                                    } else if (game.phase == 2) {
                                        game.phase = 1;
                                    }
                                } else {
                                    GameCanvas.ready = !GameCanvas.ready;
                                }
                                lastTick += delta;
                                break;
                            }
                            lastTick += delta;
                        }
                    }
                    break handled;

                }
                case 5:
                case 32: {
                    switch (mapKeyCode(cursorDelay)) {
                        case -7: {
                            if (state == 5) {
                                setState(1);
                                break;
                            }
                            if (state == 32) break backToMenu;
                            break;
                        }
                        default: {
                            break;
                        }
                        case -2:
                        case -4: {
                            game.helpPager.nextPage();
                            // Releasing the key makes one press turn one page.
                            game.releaseKey(cursorDelay);
                            break;
                        }
                        case -1:
                        case -3: {
                            game.helpPager.previousPage();
                            game.releaseKey(cursorDelay);
                            break;
                        }
                        case -6: {
                            game.helpPager.select();
                            game.releaseKey(cursorDelay);
                        }
                    }
                    break handled;

                }
                case 7: {
                    // Steps through 0, 2, 4 and 6, then wraps.
                    animFrame2 = animFrame2 + 2 >= 8 ? 0 : animFrame2 + 2;
                    switch (mapKeyCode(cursorDelay)) {
                        case -7: {
                            setState(1);
                            break;
                        }
                        default: {
                            break;
                        }
                        case -3:
                        case -4: {
                            game.isDefense = !game.isDefense;
                            game.releaseKey(cursorDelay);
                        }
                    }
                    break handled;

                }
                case 6: {
                    switch (mapKeyCode(cursorDelay)) {
                        case -7: {
                            setState(1);
                            break;
                        }
                        case -4:
                        case -2: {
                            game.helpPager.nextPage();
                            game.releaseKey(cursorDelay);
                            break;
                        }
                        case -1:
                        case -3: {
                            game.helpPager.previousPage();
                            game.releaseKey(cursorDelay);
                            break;
                        }
                        case -6: {
                            game.helpPager.select();
                            game.releaseKey(cursorDelay);
                        }
                    }
                    break handled;

                }
                case 8: {
                    switch (cursorDelay) {
                        case -6: {
                            new UrlLauncher("http://portal.example/gamecms/go/jpgd");
                            break;
                        }
                        case -7: {
                            setState(1);
                        }
                    }
                    break handled;

                }
                case 9: {
                    switch (cursorDelay) {
                        case -6: {
                            game.stopped = true;
                            break;
                        }
                        case -7: {
                            setState(1);
                        }
                    }
                    break handled;

                }
                case 11: {
                    switch (cursorDelay) {
                        case -6: {
                            new UrlLauncher("http://portal.example/gamecms/go/jpgd");
                            break;
                        }
                        case -7: {
                            game.stopped = true;
                        }
                    }
                    break handled;

                }
                case 25: {
                    animFrame2 = animFrame2 + 1 >= 8 ? 0 : animFrame2 + 1;
                    switch (mapKeyCode(cursorDelay)) {
                        case -7: {
                            setState(22);
                            break;
                        }
                        case -5:
                        case -6: {
                            game.wavesDone = game.killCount = GameUtil.randomRange(2, 6) * 500;
                            game.randomizeTip();
                            break;
                        }
                        default: {
                            if (cursorDelay != 0) break;
                            lastTick = 0L;
                        }
                    }
                    break handled;

                }
                case 23: {
                    switch (mapKeyCode(cursorDelay)) {
                        case -7: {
                            setState(22);
                            break;
                        }
                        case -5:
                        case -6: {
                            // The first confirm reveals the whole text; the next one, once the
                            // text is fully shown, moves on.
                            if (textPosition == storyTexts[GameCanvas.side].length()) {
                                setState(27);
                                resetState();
                                break;
                            }
                            textPosition = storyTexts[GameCanvas.side].length();
                            game.releaseKey(cursorDelay);
                        }
                    }
                    break handled;

                }
                case 24: {
                    switch (mapKeyCode(cursorDelay)) {
                        case -5:
                        case -6: {
                            // Same reveal-then-close rule for the city name of the attacked cell.
                            if (textPosition == cityNames[attackRow][attackCol].length()) {
                                game.dialog = null;
                                game.randomizeTip();
                            } else {
                                textPosition = cityNames[attackRow][attackCol].length();
                                game.releaseKey(cursorDelay);
                            }
                        }
                    }
                    break handled;

                }
                case 34: {
                    switch (cursorDelay) {
                        case -6: {
                            saveRecords();
                            setState(1);
                            game.unloadAssets(7);
                            break;
                        }
                        case -7: {
                            break backToMenu;
                        }
                    }
                    break handled;

                }
                case 27: {
                    if (confirmExit) {
                        switch (mapKeyCode(cursorDelay)) {
                            case -7: {
                                confirmExit = false;
                                break;
                            }
                            case -6: {
                                setState(1);
                                // On exit the level is saved only from the second player turn on
                                // and only while dirty is unset.
                                if (!game.dirty && gameMode > 1) {
                                    SaveStore.deleteStore(levelSaveSuffix);
                                    SaveStore.save(levelSaveSuffix, this, 1);
                                }
                                break;
                            }
                        }
                        // Only a closed prompt swallows the key and ends the tick. While the
                        // prompt stays open, the rest of the map tick runs with the same key.
                        if (!confirmExit) {
                            game.releaseKey(cursorDelay);
                            break handled;
                        }
                    }
                    animFrame2 = animFrame2 + 1 >= 8 ? 0 : animFrame2 + 1;
                    // The opponent is the other of sides 0 and 1. When it has no cell left, the
                    // player has won.
                    if (!game.containsValue((GameCanvas.side + 1) % 2)) {
                        showMessage("我们赢得最终胜利！");
                        switch (mapKeyCode(cursorDelay)) {
                            case -7: {
                                // Score is 10 per cell owned by the player's side, so 12 cells add
                                // 120 to scoreAccum.
                                int score = 0;
                                for (int row = 0; row < game.hitGrid.length; ++row) {
                                    for (int col = 0; col < game.hitGrid[row].length; ++col) {
                                        if (game.hitGrid[row][col] != GameCanvas.side) continue;
                                        score += 10;
                                    }
                                }
                                GameCanvas.scoreBase = GameCanvas.scoreAccum + score;
                                setState(28);
                                game.unloadAssets(7);
                            }
                        }
                        // Set on every tick of the end screens, so the level autosave, which
                        // requires dirty to be false, is skipped from then on.
                        game.dirty = true;
                        break handled;
                    }
                    if (!game.containsValue(GameCanvas.side)) {
                        showMessage("我们被赶出这片土地！");
                        switch (mapKeyCode(cursorDelay)) {
                            case -7: {
                                setState(0);
                                game.unloadAssets(7);
                            }
                        }
                        game.dirty = true;
                        break handled;
                    }
                    if (game.won) {
                        // True when attacker equals scoreReady. That pairing runs the capture
                        // animation; the other two pairings end the attack without the cell
                        // changing owner.
                        if (game.attacker && game.scoreReady || !game.attacker && !game.scoreReady) {
                            if (finished) {
                                // When finished is set, a 20-tick pause runs before the capture
                                // animation can start.
                                animIndex = animIndex + 1 < 20 ? animIndex + 1 : 20;
                                if (animIndex >= 20) {
                                    animIndex = 0;
                                    finished = false;
                                }
                            } else {
                                // animIndex counts up to four times the tile height, and the cell
                                // changes owner one tick before that cap. With 16-pixel tiles the
                                // capture happens on tick 63.
                                animIndex = animIndex + 1 < tileImages[activePlayer][0].getHeight() << 2 ? animIndex + 1 : tileImages[activePlayer][0].getHeight() << 2;
                                if (animIndex + 1 >= tileImages[activePlayer][0].getHeight() << 2) {
                                    game.hitGrid[attackRow][attackCol] = activePlayer;
                                    if (game.attacker) {
                                        // On a player capture the city gets wavesDone plus
                                        // killCount, capped at 9999, and killCount is emptied. On
                                        // an enemy capture it gets killCount.
                                        cityValues[attackRow][attackCol] = game.wavesDone + game.killCount < 9999 ? game.wavesDone + game.killCount : 9999;
                                        game.killCount = 0;
                                    } else {
                                        cityValues[attackRow][attackCol] = game.killCount;
                                    }
                                    game.won = false;
                                    // The cursor follows the captured cell. The target then falls
                                    // back to 0,0, the no-target marker the target picker checks.
                                    cursorRow = attackRow;
                                    cursorCol = attackCol;
                                    attackRow = 0;
                                    attackCol = 0;
                                    // Every cell then grows by its growthRates percentage, by at
                                    // least 1, and is capped at 9999. A value of 500 at rate 5
                                    // becomes 525; a value of 10 at rate 5 gains 0 from the
                                    // percentage and so becomes 11.
                                    for (int row = 0; row < growthRates.length; ++row) {
                                        for (int col = 0; col < growthRates[row].length; ++col) {
                                            cityValues[row][col] = cityValues[row][col] * growthRates[row][col] / 100 > 1 ? cityValues[row][col] + cityValues[row][col] * growthRates[row][col] / 100 : cityValues[row][col] + 1;
                                            cityValues[row][col] = cityValues[row][col] < 9999 ? cityValues[row][col] : 9999;
                                        }
                                    }
                                    // Turn handover. The killCount of the side leaving is parked
                                    // in animFrame and restored when the player's turn returns.
                                    // gameMode counts player turns, and from the second one on the
                                    // level is autosaved unless dirty is set.
                                    game.attacker = !game.attacker;
                                    if (game.attacker) {
                                        game.killCount = animFrame;
                                        activePlayer = GameCanvas.side;
                                        ++gameMode;
                                        if (!game.dirty && gameMode > 1) {
                                            SaveStore.deleteStore(levelSaveSuffix);
                                            SaveStore.save(levelSaveSuffix, this, 1);
                                        }
                                    } else {
                                        animFrame = game.killCount;
                                        activePlayer = (GameCanvas.side + 1) % 2;
                                        // Restarts the enemy-turn script at its first step.
                                        level = 0;
                                    }
                                }
                            }
                            break handled;
                        }
                        if (game.attacker) {
                            // A failed player attack leaves the target holding wavesDone and
                            // zeroes both killCount and the parked animFrame.
                            cityValues[attackRow][attackCol] = game.wavesDone;
                            game.killCount = animFrame = 0;
                            game.won = false;
                            attackRow = 0;
                            attackCol = 0;
                            for (int row = 0; row < growthRates.length; ++row) {
                                for (int col = 0; col < growthRates[row].length; ++col) {
                                    cityValues[row][col] = cityValues[row][col] * growthRates[row][col] / 100 > 1 ? cityValues[row][col] + cityValues[row][col] * growthRates[row][col] / 100 : cityValues[row][col] + 1;
                                    cityValues[row][col] = cityValues[row][col] < 9999 ? cityValues[row][col] : 9999;
                                }
                            }
                            game.attacker = !game.attacker;
                            if (game.attacker) {
                                game.killCount = animFrame;
                                activePlayer = GameCanvas.side;
                                ++gameMode;
                                if (!game.dirty && gameMode > 1) {
                                    SaveStore.deleteStore(levelSaveSuffix);
                                    SaveStore.save(levelSaveSuffix, this, 1);
                                }
                            } else {
                                animFrame = game.killCount;
                                activePlayer = (GameCanvas.side + 1) % 2;
                                level = 0;
                            }
                            break handled;
                        }
                        // A failed enemy attack leaves the target holding killCount, which started
                        // as the target's own value when the battle opened. The cursor returns to
                        // the target.
                        cityValues[attackRow][attackCol] = game.killCount;
                        game.won = false;
                        cursorRow = attackRow;
                        cursorCol = attackCol;
                        attackRow = 0;
                        attackCol = 0;
                        for (int row = 0; row < growthRates.length; ++row) {
                            for (int col = 0; col < growthRates[row].length; ++col) {
                                cityValues[row][col] = cityValues[row][col] * growthRates[row][col] / 1000 > 1 ? cityValues[row][col] + cityValues[row][col] * growthRates[row][col] / 100 : cityValues[row][col] + 1;
                                cityValues[row][col] = cityValues[row][col] < 9999 ? cityValues[row][col] : 9999;
                            }
                        }
                        game.attacker = !game.attacker;
                        if (game.attacker) {
                            game.killCount = animFrame;
                            activePlayer = GameCanvas.side;
                            ++gameMode;
                            if (!game.dirty && gameMode > 1) {
                                SaveStore.deleteStore(levelSaveSuffix);
                                SaveStore.save(levelSaveSuffix, this, 1);
                            }
                        } else {
                            animFrame = game.killCount;
                            activePlayer = (GameCanvas.side + 1) % 2;
                            level = 0;
                        }
                        break handled;
                    }
                    animIndex = 0;
                    if (!game.attacker) {
                        // textPosition cycles 0 to 5 here, so the dotted tail shrinks from six
                        // dots to one and starts over.
                        textPosition = textPosition + 1 >= 6 ? 0 : textPosition + 1;
                        showMessage("注意！敌人要反攻了" + "······".substring(textPosition));
                        // Enemy-turn script. At tick 0 a source cell and its targets are chosen,
                        // at 50 one target is picked at random, and at 100 the battle dialog
                        // opens. Ticks in between only animate the warning.
                        switch (level) {
                            case 0: {
                                int[][] tempTargets = new int[4][2];
                                int bestScore = 0;
                                int bestRow = 0;
                                int bestCol = 0;
                                targets = null;
                                targets = new int[4][2];
                                targetCount = 0;
                                // Random cut-off between 0 and the grid's cell count. It decides
                                // how far each row is scanned after the first candidate, which
                                // varies the cell the enemy attacks from.
                                int randomScoreThreshold = GameUtil.randomRange(0, cellBounds.length * cellBounds[0].length);
                                for (int row = 0; row < cellBounds.length; ++row) {
                                    for (int col = 0; col < cellBounds[row].length; ++col) {
                                        if (game.hitGrid[row][col] != activePlayer) continue;
                                        // Once a candidate cell is held, the rest of the current
                                        // row is skipped when the random threshold is below row *
                                        // 3 + col - 2. The break leaves only the column loop, so
                                        // later rows are still scanned. With a threshold of 4, row
                                        // 2 stops at column 1 (4 < 5) but not at column 0 (4 < 4
                                        // fails).
                                        if (bestScore > 0 && randomScoreThreshold < row * 3 + col - 2) break;
                                        targets = null;
                                        targets = new int[4][2];
                                        targetCount = 0;
                                        cursorRow = row;
                                        cursorCol = col;
                                        // A neighbour counts only when it lies inside the grid and
                                        // its cellBounds entry starts with a non-zero value.
                                        // Otherwise the current cell is used, and because that
                                        // cell belongs to activePlayer it is never added. At most
                                        // four slots fill, one per direction, matching the four
                                        // rows of targets.
                                        int upRow = row - 1 >= 0 && cellBounds[row - 1][cursorCol][0] != 0 ? row - 1 : row;
                                        if (game.hitGrid[upRow][col] != activePlayer) {
                                            addSlot(upRow, col);
                                        }
                                        int downRow = row + 1 < cellBounds.length && cellBounds[row + 1][cursorCol][0] != 0 ? row + 1 : row;
                                        if (game.hitGrid[downRow][col] != activePlayer) {
                                            addSlot(downRow, col);
                                        }
                                        int leftCol = col - 1 >= 0 && cellBounds[cursorRow][col - 1][0] != 0 ? col - 1 : col;
                                        if (game.hitGrid[row][leftCol] != activePlayer) {
                                            addSlot(row, leftCol);
                                        }
                                        int rightCol = col + 1 < cellBounds[cursorRow].length && cellBounds[cursorRow][col + 1][0] != 0 ? col + 1 : col;
                                        if (game.hitGrid[row][rightCol] != activePlayer) {
                                            addSlot(row, rightCol);
                                        }
                                        if (targetCount <= 0) continue;
                                        // targets is reallocated for every owned cell scanned, so
                                        // the candidate list is copied out here and copied back
                                        // after the loop.
                                        tempTargets = new int[4][2];
                                        for (int i = 0; i < tempTargets.length; ++i) {
                                            for (int j = 0; j < tempTargets[i].length; ++j) {
                                                tempTargets[i][j] = targets[i][j];
                                            }
                                        }
                                        // bestScore holds the count of the most recent owned cell
                                        // with targets. So the last qualifying cell scanned wins,
                                        // not the one with the most targets.
                                        bestScore = targetCount;
                                        bestRow = cursorRow;
                                        bestCol = cursorCol;
                                    }
                                }
                                if (bestScore > 0) {
                                    targets = null;
                                    targets = new int[4][2];
                                    for (int i = 0; i < targets.length; ++i) {
                                        for (int j = 0; j < targets[i].length; ++j) {
                                            targets[i][j] = tempTargets[i][j];
                                        }
                                    }
                                    targetCount = bestScore;
                                    cursorRow = bestRow;
                                    cursorCol = bestCol;
                                }
                                break;
                            }
                            case 50: {
                                if (targetCount <= 0) break;
                                active = true;
                                // Picks one of the collected targets. When none were found,
                                // targetCount stays 0 and attackRow and attackCol keep their
                                // previous values.
                                int randomTargetIndex = GameUtil.randomRange(0, targetCount - 1);
                                attackRow = targets[randomTargetIndex][0];
                                attackCol = targets[randomTargetIndex][1];
                                break;
                            }
                            case 100: {
                                setState(24);
                                game.killCount = cityValues[attackRow][attackCol];
                                // Strength for the enemy attack is the target's value plus the
                                // source cell's value times its growth rate plus 1000. With a
                                // target of 300 and a source of 200 at rate 5, that is 300 + 1000
                                // + 1000 = 2300.
                                game.wavesDone = cityValues[attackRow][attackCol] + cityValues[cursorRow][cursorCol] * growthRates[cursorRow][cursorCol] + 1000;
                                GameCanvas.maxUnits = priceTable[attackRow][attackCol];
                            }
                        }
                        ++level;
                        // The enemy turn returns before the key queue is compacted.
                        return;
                    }
                    if (menuOpen) {
                        // A message closes after 2000 ms or on any key. lastTick also serves the
                        // key-repeat timer, which is why it is reset here.
                        if (lastTick > 2000L || cursorDelay != 0) {
                            menuOpen = false;
                            lastTick = 0L;
                        }
                        lastTick += delta;
                    }
                    if (attacking || adjustingTroops) {
                        if (lastTick == 0L || lastTick >= 400L) {
                            switch (mapKeyCode(cursorDelay)) {
                                case -7: {
                                    // Cancel restores the killCount and city value captured when
                                    // this step was entered.
                                    if (adjustingTroops) {
                                        attackMode = true;
                                        adjustingTroops = false;
                                    } else if (attacking) {
                                        active = true;
                                        attacking = false;
                                    }
                                    game.killCount = savedGold;
                                    cityValues[cursorRow][cursorCol] = pendingCount;
                                    game.releaseKey(cursorDelay);
                                    break;
                                }
                                case -5:
                                case -6: {
                                    if (attacking) {
                                        // The battle opens with its strength taken from the target
                                        // city's value.
                                        setState(24);
                                        game.wavesDone = cityValues[attackRow][attackCol];
                                        GameCanvas.maxUnits = priceTable[attackRow][attackCol];
                                    } else if (adjustingTroops) {
                                        adjustingTroops = false;
                                        attackMode = true;
                                    }
                                    game.releaseKey(cursorDelay);
                                    break;
                                }
                                case -1: {
                                    // -1 moves money from the selected city into killCount, 100 at
                                    // a time, or the remainder when the city holds less, and
                                    // killCount never passes 9999. A city of 250 with killCount
                                    // 9950 moves 49, leaving 201 and 9999.
                                    if (cityValues[cursorRow][cursorCol] == 0 || game.killCount >= 9999) {
                                        showMessage("金钱已达调整限制");
                                        break;
                                    }
                                    if (cityValues[cursorRow][cursorCol] >= 100) {
                                        if (game.killCount + 100 <= 9999) {
                                            cityValues[cursorRow][cursorCol] = cityValues[cursorRow][cursorCol] - 100;
                                            game.killCount += 100;
                                            break;
                                        }
                                        int moved = 9999 - game.killCount;
                                        cityValues[cursorRow][cursorCol] = cityValues[cursorRow][cursorCol] - moved;
                                        game.killCount += moved;
                                        break;
                                    }
                                    // The city holds under 100 here, so the whole amount moves
                                    // unless that would take killCount past 9999.
                                    if (cityValues[cursorRow][cursorCol] >= 100) break;
                                    if (game.killCount + cityValues[cursorRow][cursorCol] <= 9999) {
                                        int moved = cityValues[cursorRow][cursorCol];
                                        cityValues[cursorRow][cursorCol] = cityValues[cursorRow][cursorCol] - moved;
                                        game.killCount += moved;
                                        break;
                                    }
                                    int moved = 9999 - game.killCount;
                                    cityValues[cursorRow][cursorCol] = cityValues[cursorRow][cursorCol] - moved;
                                    game.killCount += moved;
                                    break;
                                }
                                case -2: {
                                    // -2 moves money the other way, from killCount into the city,
                                    // with the same step of 100 and the city capped at 9999.
                                    if (cityValues[cursorRow][cursorCol] == 9999 || game.killCount == 0) {
                                        showMessage("金钱已达调整限制");
                                        break;
                                    }
                                    if (game.killCount >= 100) {
                                        if (cityValues[cursorRow][cursorCol] + 100 <= 9999) {
                                            cityValues[cursorRow][cursorCol] = cityValues[cursorRow][cursorCol] + 100;
                                            game.killCount -= 100;
                                            break;
                                        }
                                        int moved = 9999 - cityValues[cursorRow][cursorCol];
                                        game.killCount -= moved;
                                        cityValues[cursorRow][cursorCol] = cityValues[cursorRow][cursorCol] + moved;
                                        break;
                                    }
                                    if (game.killCount >= 100) break;
                                    if (cityValues[cursorRow][cursorCol] + game.killCount <= 9999) {
                                        int moved = game.killCount;
                                        game.killCount -= moved;
                                        cityValues[cursorRow][cursorCol] = cityValues[cursorRow][cursorCol] + moved;
                                        break;
                                    }
                                    int moved = 9999 - cityValues[cursorRow][cursorCol];
                                    game.killCount -= moved;
                                    cityValues[cursorRow][cursorCol] = cityValues[cursorRow][cursorCol] + moved;
                                }
                            }
                            lastTick += delta;
                        } else if (lastTick > 0L) {
                            lastTick += delta;
                        }
                        if (cursorDelay == 0) {
                            lastTick = 0L;
                        }
                        break handled;
                    }
                    if (active) {
                        // Preselects the first candidate when no target is set yet.
                        if (attackRow == 0 && attackCol == 0) {
                            attackRow = targets[0][0];
                            attackCol = targets[0][1];
                        }
                        switch (mapKeyCode(cursorDelay)) {
                            case -7: {
                                attackMode = true;
                                active = false;
                                attackRow = 0;
                                attackCol = 0;
                                break;
                            }
                            case -5:
                            case -6: {
                                // 0,0 is the no-target marker, so confirming without a pick only
                                // shows a message.
                                if (attackRow == 0 && attackCol == 0) {
                                    showMessage("未选择要进攻的敌城");
                                    break;
                                }
                                attacking = true;
                                active = false;
                                // Snapshot for cancel in the following money step.
                                savedGold = game.killCount;
                                pendingCount = cityValues[cursorRow][cursorCol];
                                break;
                            }
                            case -2:
                            case -4: {
                                if (targetCount > 1) {
                                    // cursor is reused as the index into targets, and both
                                    // directions wrap over targetCount.
                                    cursor = cursor + 1 >= targetCount ? 0 : cursor + 1;
                                    attackRow = targets[cursor][0];
                                    attackCol = targets[cursor][1];
                                    break;
                                }
                                showMessage("没有其他可攻击城市");
                                break;
                            }
                            case -1:
                            case -3: {
                                if (targetCount > 1) {
                                    cursor = cursor - 1 >= 0 ? cursor - 1 : targetCount - 1;
                                } else {
                                    showMessage("没有其他可攻击城市");
                                }
                                attackRow = targets[cursor][0];
                                attackCol = targets[cursor][1];
                            }
                        }
                        // Releasing the key makes one press step one target.
                        game.releaseKey(cursorDelay);
                        break handled;
                    }
                    if (attackMode) {
                        switch (mapKeyCode(cursorDelay)) {
                            case -7: {
                                attackMode = false;
                                break;
                            }
                            case -2: {
                                cursor = 1;
                                break;
                            }
                            case -1: {
                                cursor = 0;
                                break;
                            }
                            case -5:
                            case -6: {
                                switch (cursor) {
                                    case 0: {
                                        // Collects the neighbours of the selected own cell that
                                        // activePlayer does not own, using the same bound rule as
                                        // the enemy search.
                                        targetCount = 0;
                                        targets = null;
                                        targets = new int[4][2];
                                        int upRow = cursorRow - 1 >= 0 && cellBounds[cursorRow - 1][cursorCol][0] != 0 ? cursorRow - 1 : cursorRow;
                                        if (game.hitGrid[upRow][cursorCol] != activePlayer) {
                                            addSlot(upRow, cursorCol);
                                        }
                                        int downRow = cursorRow + 1 < cellBounds.length && cellBounds[cursorRow + 1][cursorCol][0] != 0 ? cursorRow + 1 : cursorRow;
                                        if (game.hitGrid[downRow][cursorCol] != activePlayer) {
                                            addSlot(downRow, cursorCol);
                                        }
                                        int leftRow = cursorRow;
                                        int leftCol = cursorCol - 1 >= 0 && cellBounds[cursorRow][cursorCol - 1][0] != 0 ? cursorCol - 1 : cursorCol;
                                        animFrame2 = 0;
                                        if (game.hitGrid[leftRow][leftCol] != activePlayer) {
                                            addSlot(leftRow, leftCol);
                                        }
                                        int rightRow = cursorRow;
                                        int rightCol = cursorCol + 1 < cellBounds[cursorRow].length && cellBounds[cursorRow][cursorCol + 1][0] != 0 ? cursorCol + 1 : cursorCol;
                                        animFrame2 = 0;
                                        if (game.hitGrid[rightRow][rightCol] != activePlayer) {
                                            addSlot(rightRow, rightCol);
                                        }
                                        if (targetCount != 0) {
                                            active = true;
                                            break;
                                        }
                                        showMessage("附近没有可进攻的敌城");
                                        break;
                                    }
                                    case 1: {
                                        adjustingTroops = true;
                                        savedGold = game.killCount;
                                        pendingCount = cityValues[cursorRow][cursorCol];
                                        break;
                                    }
                                }
                                // The submenu closes after a confirm whether or not a target was
                                // found.
                                attackMode = false;
                            }
                        }
                        game.releaseKey(cursorDelay);
                        break handled;
                    }
                    int row = cursorRow;
                    int col = cursorCol;
                    switch (mapKeyCode(cursorDelay)) {
                        case -7: {
                            confirmExit = true;
                            break;
                        }
                        case -2: {
                            int newRow;
                            // Entering row 6 always lands in column 0, and entering row 0 always
                            // lands in column 2, whatever column the cursor was in. Other moves
                            // keep the row or column and happen only into a cell whose cellBounds
                            // entry starts with a non-zero value.
                            if (row + 1 != 6) {
                                newRow = row + 1 < cellBounds.length && cellBounds[row + 1][cursorCol][0] != 0 ? row + 1 : row;
                            } else {
                                newRow = 6;
                                col = 0;
                            }
                            animFrame2 = 0;
                            active = false;
                            cursorRow = newRow;
                            cursorCol = col;
                            break;
                        }
                        case -1: {
                            int newRow;
                            if (row - 1 != 0) {
                                newRow = row - 1 >= 0 && cellBounds[row - 1][cursorCol][0] != 0 ? row - 1 : row;
                            } else {
                                newRow = 0;
                                col = 2;
                            }
                            animFrame2 = 0;
                            active = false;
                            cursorRow = newRow;
                            cursorCol = col;
                            break;
                        }
                        case -3: {
                            int newCol = col - 1 >= 0 && cellBounds[cursorRow][col - 1][0] != 0 ? col - 1 : col;
                            animFrame2 = 0;
                            active = false;
                            cursorRow = row;
                            cursorCol = newCol;
                            break;
                        }
                        case -4: {
                            int newCol = col + 1 < cellBounds[cursorRow].length && cellBounds[cursorRow][col + 1][0] != 0 ? col + 1 : col;
                            animFrame2 = 0;
                            active = false;
                            cursorRow = row;
                            cursorCol = newCol;
                            break;
                        }
                        case -5:
                        case -6: {
                            // Only a cell owned by activePlayer opens the attack or adjust
                            // submenu.
                            if (game.hitGrid[row][col] == activePlayer) {
                                cursor = 0;
                                attackMode = true;
                                break;
                            }
                            showMessage("不能设置敌城");
                        }
                    }
                    game.releaseKey(cursorDelay);
                    break handled;

                }
                case 28: {
                    if (textPosition >= answerText.length()) {
                        ++animFrame2;
                    }
                    switch (mapKeyCode(cursorDelay)) {
                        case -6:
                        case -5: {
                            if (textPosition >= answerText.length()) {
                                if (animFrame2 < 20) break;
                                setState(0);
                                // The game record is rewritten only when recordScore accepts the
                                // score.
                                if (!game.recordScore(GameCanvas.scoreBase)) break;
                                SaveStore.deleteStore(game.saveSlot);
                                SaveStore.save(game.saveSlot, game, 1);
                                break;
                            }
                            // Confirm first jumps to half the text, then to all of it, and after
                            // 20 more ticks leaves the screen. A 40-character text shows 20, then
                            // 40.
                            if (textPosition >= answerText.length() >> 1) {
                                textPosition = answerText.length();
                                game.releaseKey(cursorDelay);
                                break;
                            }
                            textPosition = answerText.length() >> 1;
                            game.releaseKey(cursorDelay);
                        }
                    }
                    break handled;
                }
                default: {
                    break handled;
                }
            }
            // Reached only through break backToMenu.
            setState(30);
        }
        game.compactKeys();
    }

    private void saveRecords() {
        // Defense mode writes three records under hint; the other mode writes two under
        // saveKeySingle. The store is deleted first, so each save starts from an empty store.
        if (game.isDefense) {
            SaveStore.deleteStore(hint);
            SaveStore.save(hint, this, 1);
            SaveStore.save(hint, this, 2);
            SaveStore.save(hint, this, 3);
            return;
        }
        SaveStore.deleteStore(saveKeySingle);
        SaveStore.save(saveKeySingle, this, 1);
        SaveStore.save(saveKeySingle, this, 2);
    }

    /**
     * Opens the message overlay, which the map tick closes after 2000 ms or on a key.
     */
    private void showMessage(String message) {
        menuOpen = true;
        this.message = message;
    }

}
