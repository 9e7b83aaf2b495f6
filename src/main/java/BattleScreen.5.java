import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleScreen implements StateStore {

    private boolean started = false;
    private long lastTick;
    private int screenWidth, screenHeight;
    private static int state;
    private int frameCounter;
    private int subFrame;
    private GameCanvas game;
    private Image panelImage;
    private Image backdropImage;
    private Image[] buttonImages;
    private Image[] arrowImages3;
    private Image mapImage;
    private Image[][] tileImages;
    private Image gridCellImage;
    private Image introImage;
    private Image[] cityIcons;
    private Image[][] cityImages;
    private Image backImage;
    private boolean showHelp;
    private boolean showConfirm;
    private boolean loaded;
    private static int cursorRow;
    private static int cursorCol;
    static int attackRow;
    static int attackCol;
    static int gridGap = 4;
    static int gridSize = 8;
    private static int[][] offsetTable;
    private int[][] targets;
    private int targetCount;
    private static int[][][] frameSets;
    private static int[][] cityValues;
    private int hudState;
    private int stateAux;
    private int keyTimer;
    private static int animFrame;
    private Image digitImage;
    private Image gaugeImage;
    private Image iconImage;
    private int hitCounter;
    private int revealTimer;
    private static int activePlayer;
    private static int gameMode;
    private static String levelSaveSuffix;
    static String saveKeySingle;
    static String hint;

    /**
     * Three layouts. A screen at least as wide as the backdrop draws it once at the origin. Other
     * screens show the left part in the left half and the right part in the right half, each under
     * its own clip. The clip is reset to the full screen at the end because later drawing assumes
     * it.
     */
    private void drawBackdrop(Graphics graphics) {
        if (screenWidth >= backdropImage.getWidth()) {
            graphics.drawImage(backdropImage, 0, 0, 0);
        } else if (screenWidth <= 128) {
            graphics.setClip(0, 0, screenWidth >> 1, screenHeight);
            graphics.drawImage(backdropImage, 0, screenHeight - backdropImage.getHeight(), 0);
            graphics.setClip(screenWidth >> 1, 0, screenWidth >> 1, screenHeight);
            graphics.drawImage(backdropImage, screenWidth - backdropImage.getWidth(), screenHeight - backdropImage.getHeight(), 0);
            graphics.setClip(0, 14, screenWidth, 28);
            // Shift binds looser than minus, so this is (screenWidth - width) / 2, which centres
            // the image.
            graphics.drawImage(backdropImage, screenWidth - backdropImage.getWidth() >> 1, 0, 0);
            graphics.setClip(0, 0, screenWidth, screenHeight);
        } else {
            graphics.setClip(0, 0, screenWidth >> 1, screenHeight);
            graphics.drawImage(backdropImage, 0, 0, 0);
            graphics.setClip(screenWidth >> 1, 0, screenWidth >> 1, screenHeight);
            graphics.drawImage(backdropImage, screenWidth - backdropImage.getWidth(), 0, 0);
            graphics.setClip(0, 0, screenWidth, screenHeight);
        }
    }

    /**
     * The panel runs from two character widths above the vertical midline down to the bottom edge,
     * with a 1-px outline in 0xFFAA00. The text is centred just above the midline. The two answer
     * glyphs sit in the bottom-left and bottom-right corners.
     */
    private void drawConfirmDialog(Graphics graphics, String text) {
        graphics.setColor(0);
        graphics.fillRect(0, (screenHeight >> 1) - (TextRenderer.getCharWidth() << 1), screenWidth, (screenHeight >> 1) + (TextRenderer.getCharWidth() << 1));
        graphics.setColor(16755200);
        graphics.drawRect(0, (screenHeight >> 1) - (TextRenderer.getCharWidth() << 1), screenWidth - 1, (screenHeight >> 1) + (TextRenderer.getCharWidth() << 1) - 1);
        graphics.drawString(text, screenWidth - TextRenderer.charFont.stringWidth(text) >> 1, (screenHeight >> 1) - TextRenderer.getCharWidth() + 2, 0);
        graphics.drawString("\u662f", TextRenderer.getCharWidth(), screenHeight - (TextRenderer.getCharWidth() << 1), 0);
        graphics.drawString("\u5426", screenWidth - (TextRenderer.getCharWidth() << 1), screenHeight - (TextRenderer.getCharWidth() << 1), 0);
    }

    /**
     * The gauge image is a strip of four equal frames laid out side by side. frame selects 0 to 3
     * by shifting the strip under a one-frame clip.
     */
    private void drawGauge(Graphics graphics, int frame, int x, int y) {
        graphics.setClip(x, y, gaugeImage.getWidth() >> 2, gaugeImage.getHeight());
        graphics.drawImage(gaugeImage, x - (gaugeImage.getWidth() >> 2) * frame, y, 0);
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    private void drawIcon(Graphics graphics, int x, int y) {
        graphics.drawImage(iconImage, x, y, 0);
    }

    /**
     * Each call reveals one more character, stopping at the full length. For "abc", successive
     * calls return "a", "ab", "abc", "abc". hitCounter carries over between calls and between
     * texts, so it has to be cleared before a new text starts.
     */
    private String revealText(String text) {
        hitCounter = hitCounter + 1 < text.length() ? hitCounter + 1 : text.length();
        return text.substring(0, hitCounter);
    }

    /**
     * side 0 places the arrow at the bottom-left corner. Any other value places it at the
     * bottom-right. Both keep a 1-px margin.
     */
    private void drawArrow(Graphics graphics, int index, int side) {
        switch (side) {
            case 0:
                graphics.drawImage(arrowImages3[index], 1, screenHeight - arrowImages3[index].getHeight() - 1, 0);
                break;
            default:
                graphics.drawImage(arrowImages3[index], screenWidth - arrowImages3[index].getWidth() - 1, screenHeight - arrowImages3[index].getHeight() - 1, 0);
        }

    }

    public final void handleKeyPress(int key) {
        int mapped = GameCanvas.mapKeyCode(key);
        game.gameAction(mapped);
        game.recordKey(mapped);
        // Only state 25 reacts to keys here. In every state the mapped key is still passed to
        // gameAction() and recordKey() first.
        switch (state) {
            case 25:
                // -4 raises and -3 lowers the unit limit, kept within [gridGap, gridSize]
                switch (toDirection(mapped)) {
                    case -4:
                        // When a redraw is pending and the tick has run out, the key only advances
                        // the tick, and maxUnits stays unchanged.
                        if (game.needsRedraw && GameCanvas.tick <= 0) {
                            game.onTick();
                        } else {
                            // The limit moves in steps of 2 and is capped at gridSize. With
                            // gridSize 8, a value of 8 becomes 10 and is clamped back to 8.
                            GameCanvas.maxUnits += 2;
                            GameCanvas.maxUnits = GameCanvas.maxUnits < gridSize ? GameCanvas.maxUnits : gridSize;
                        }
                        break;
                    case -3:
                        if (game.needsRedraw && GameCanvas.tick <= 0) {
                            game.onTick();
                        } else {
                            // The limit is floored at gridGap. With gridGap 4, a value of 4
                            // becomes 2 and is raised back to 4.
                            GameCanvas.maxUnits -= 2;
                            GameCanvas.maxUnits = GameCanvas.maxUnits < gridGap ? gridGap : GameCanvas.maxUnits;
                        }
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    public final void handleKeyRelease(int key) {
        int mapped = GameCanvas.mapKeyCode(key);
        game.releaseKey(mapped);
    }

    /**
     * Tiles mapImage from (areaX, areaY) until the tiles pass the screen edge, not the area edge.
     * The clip keeps the drawing inside the area. The full-screen clip is restored afterwards.
     */
    private void fillTiles(Graphics graphics, int areaX, int areaY, int areaW, int areaH) {
        graphics.setClip(areaX, areaY, areaW, areaH);
        int row = 0;
        while (areaY + mapImage.getHeight() * row <= screenHeight) {
            for (int col = 0; areaX + mapImage.getWidth() * col <= screenWidth; col++) {
                graphics.drawImage(mapImage, areaX + mapImage.getWidth() * col, areaY + mapImage.getHeight() * row, 0);
            }
            row++;
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Draws value right-aligned, with its last digit at x = right, using a strip of ten equal
     * digit cells. For example, 305 draws 5 at right, 0 at right - w and 3 at right - 2w, where w
     * is a tenth of the strip width. The do-while draws one digit even for 0.
     */
    private void drawNumber(Graphics graphics, int right, int top, int value) {
        int charWidth = digitImage.getWidth() / 10;
        int idx = 0;
        do {
            int digit = value % 10;
            int cellX = right - charWidth * idx;
            int cellY = top;
            int cellW = digitImage.getWidth() / 10;
            graphics.setClip(cellX, cellY, cellW, digitImage.getHeight());
            // Shifts the strip left by digit cells so that only the wanted digit falls inside the
            // clip.
            graphics.drawImage(digitImage, cellX - digit * cellW, cellY, 0);
            graphics.setClip(0, 0, screenWidth, screenHeight);
            value /= 10;
        } while (++idx > 0 && value > 0);
    }

    /**
     * Centres text horizontally and within a 25-px band that starts at y = 15. The same precedence
     * rule makes both expressions halve the differences.
     */
    private void drawTitle(Graphics graphics, String text) {
        graphics.setColor(16755200);
        graphics.drawString(text, screenWidth - TextRenderer.charFont.stringWidth(text) >> 1, 15 + (25 - TextRenderer.getCharWidth() >> 1), 0);
    }

    /**
     * A slot holding (0, 0) counts as empty, so a target stored at col 0, row 0 leaves that slot
     * free. When every slot is used, nothing is stored and targetCount keeps its value.
     */
    private void addSlot(int col, int row) {
        for (int idx = 0; idx < targets.length; idx++) {
            if (targets[idx][0] == 0 && targets[idx][1] == 0) {
                targets[idx][0] = col;
                targets[idx][1] = row;
                // targetCount is the index of the last slot filled plus one, not the number of
                // used slots.
                targetCount = idx + 1;
                return;
            }
        }
    }

    /**
     * Sets up a new battle. killCount and animFrame both start at 1000.
     */
    private void resetState() {
        game.attacker = true;
        game.dirty = false;
        activePlayer = GameCanvas.side;
        game.killCount = animFrame = 1000;
        gameMode = 1;
        attackRow = 0;
        attackCol = 0;
        GameCanvas.scoreAccum = 0L;
        GameCanvas.scoreBase = 0L;
        game.hitGrid = null;
        // Only sides 0 and 1 get a grid and a start cursor. Any other side leaves hitGrid null,
        // and a later read() or write() that reaches the grid loops then fails inside the try.
        if (GameCanvas.side == 0) {
            cursorRow = 0;
            cursorCol = 2;
            game.hitGrid = new int[][]{{-1, -1, 0}, {1, 1, 1}, {1, 1, 1}, {1, 1, 1}, {1, 1, 1}, {1, 1, 1}, {1, -1, -1}};
        } else if (GameCanvas.side == 1) {
            cursorRow = 6;
            cursorCol = 0;
            game.hitGrid = new int[][]{{-1, -1, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {1, -1, -1}};
        }
        // One entry per hitGrid cell, in the same 7×3 shape. This is recreated on every reset, so
        // values changed in play do not survive it.
        cityValues = new int[][]{{0, 0, 5000}, {2300, 2500, 2200}, {3300, 3500, 3200}, {4500, 5000, 4400}, {3100, 3300, 3400}, {2100, 2400, 2200}, {5000, 0, 0}};
    }

    /**
     * Restores what write() stored for the same key suffix and category, reading fields in the
     * same order. Any exception, including a short stream or a null hitGrid, is swallowed, so a
     * failed load leaves every field read so far changed and the rest untouched.
     */
    public final void read(String keyName, DataInputStream stream, int category) {
        try {
            // Suffixes are tested in this order, levelSaveSuffix, then hint, then saveKeySingle,
            // so a key ending in more than one takes the first match. An unknown category, or a
            // key matching none of them, reads nothing.
            if (keyName.endsWith(levelSaveSuffix)) {
                switch (category) {
                    case 1:
                        game.attacker = stream.readBoolean();
                        game.dirty = stream.readBoolean();
                        activePlayer = stream.readInt();
                        game.killCount = stream.readInt();
                        gameMode = stream.readInt();
                        attackRow = stream.readInt();
                        attackCol = stream.readInt();
                        cursorRow = stream.readInt();
                        cursorCol = stream.readInt();
                        GameCanvas.scoreAccum = stream.readLong();
                        // hitGrid and cityValues are filled in place rather than reallocated, so
                        // they must already exist with the saved shape. resetState() builds both
                        // as 7 rows of 3, which means 21 ints each.
                        for (int i = 0; i < game.hitGrid.length; i++) {
                            for (int j = 0; j < game.hitGrid[i].length; j++) {
                                game.hitGrid[i][j] = stream.readInt();
                            }
                        }
                        for (int i2 = 0; i2 < cityValues.length; i2++) {
                            for (int j2 = 0; j2 < cityValues[i2].length; j2++) {
                                cityValues[i2][j2] = stream.readInt();
                            }
                        }
                        return;
                }
            } else if (keyName.endsWith(hint)) {
                switch (category) {
                    case 1:
                        game.attacker = stream.readBoolean();
                        game.dirty = stream.readBoolean();
                        activePlayer = stream.readInt();
                        game.killCount = stream.readInt();
                        gameMode = stream.readInt();
                        attackRow = stream.readInt();
                        attackCol = stream.readInt();
                        cursorRow = stream.readInt();
                        cursorCol = stream.readInt();
                        GameCanvas.scoreAccum = stream.readLong();
                        for (int i = 0; i < game.hitGrid.length; i++) {
                            for (int j = 0; j < game.hitGrid[i].length; j++) {
                                game.hitGrid[i][j] = stream.readInt();
                            }
                        }
                        for (int i2 = 0; i2 < cityValues.length; i2++) {
                            for (int j2 = 0; j2 < cityValues[i2].length; j2++) {
                                cityValues[i2][j2] = stream.readInt();
                            }
                        }
                        return;
                    case 2:
                        GameCanvas.side = stream.readInt();
                        game.mapType = stream.readInt();
                        game.mapIndex = stream.readInt();
                        GameCanvas.maxUnits = stream.readInt();
                        game.killCount = stream.readInt();
                        game.wavesDone = stream.readInt();
                        return;
                    case 3:
                        game.elapsed = stream.readLong();
                        game.myDamage = stream.readLong();
                        game.myLosses = stream.readLong();
                        game.enemyDamage = stream.readLong();
                        game.enemyKills = stream.readLong();
                        // unitList.size() also drives the reads from unitListB, so unitListB must
                        // hold at least as many units. kind is read before reset(), and the other
                        // fields after it, so whatever reset() assigns to them is overwritten by
                        // the loaded values. pushPosition() runs only once posX and posY are set.
                        for (int i3 = 0; i3 < game.unitList.size(); i3++) {
                            ((Unit) game.unitList.get(i3)).kind = stream.readInt();
                            ((Unit) game.unitList.get(i3)).reset();
                            ((Unit) game.unitList.get(i3)).state = stream.readInt();
                            ((Unit) game.unitList.get(i3)).posX = stream.readInt();
                            ((Unit) game.unitList.get(i3)).posY = stream.readInt();
                            ((Unit) game.unitList.get(i3)).cooldown2 = stream.readInt();
                            ((Unit) game.unitList.get(i3)).frameIndex2 = stream.readInt();
                            ((Unit) game.unitList.get(i3)).animState = stream.readInt();
                            ((Unit) game.unitList.get(i3)).health = stream.readInt();
                            ((Unit) game.unitList.get(i3)).cooldown = stream.readInt();
                            ((Unit) game.unitList.get(i3)).pushPosition();
                            ((Unit) game.unitListB.get(i3)).kind = stream.readInt();
                            ((Unit) game.unitListB.get(i3)).reset();
                            ((Unit) game.unitListB.get(i3)).state = stream.readInt();
                            ((Unit) game.unitListB.get(i3)).posX = stream.readInt();
                            ((Unit) game.unitListB.get(i3)).posY = stream.readInt();
                            ((Unit) game.unitListB.get(i3)).cooldown2 = stream.readInt();
                            ((Unit) game.unitListB.get(i3)).frameIndex2 = stream.readInt();
                            ((Unit) game.unitListB.get(i3)).animState = stream.readInt();
                            ((Unit) game.unitListB.get(i3)).health = stream.readInt();
                            ((Unit) game.unitListB.get(i3)).cooldown = stream.readInt();
                            ((Unit) game.unitListB.get(i3)).pushPosition();
                        }
                        // The saved state is folded before it is applied: 5 and 3 load as 3, 2
                        // loads as 1, and any other value is kept. setState() is then called with
                        // the result.
                        for (int i4 = 0; i4 < game.armyA.length; i4++) {
                            game.armyA[i4].state = stream.readInt();
                            game.armyA[i4].side = stream.readInt();
                            if (game.armyA[i4].state == 5 || game.armyA[i4].state == 3) {
                                game.armyA[i4].state = 3;
                            } else if (game.armyA[i4].state == 2) {
                                game.armyA[i4].state = 1;
                            }
                            game.armyA[i4].setState(game.armyA[i4].state);
                        }
                        for (int i5 = 0; i5 < game.armyB.length; i5++) {
                            game.armyB[i5].state = stream.readInt();
                            game.armyB[i5].side = stream.readInt();
                            if (game.armyB[i5].state == 5 || game.armyB[i5].state == 3) {
                                game.armyB[i5].state = 3;
                            } else if (game.armyB[i5].state == 2) {
                                game.armyB[i5].state = 1;
                            }
                            game.armyB[i5].setState(game.armyB[i5].state);
                        }
                        // The branch depends on the state just read. An active state reads health
                        // and then the origin. Any other state forces setState(3) and reads only
                        // the origin.
                        game.battle.state = stream.readInt();
                        if (game.battle.isActiveState()) {
                            game.battle.reset();
                            game.battle.health = stream.readInt();
                            game.battle.sprite.originX = stream.readInt();
                            game.battle.sprite.originY = stream.readInt();
                            return;
                        }
                        game.battle.reset();
                        game.battle.setState(3);
                        game.battle.sprite.originX = stream.readInt();
                        game.battle.sprite.originY = stream.readInt();
                        return;
                }
            } else if (keyName.endsWith(saveKeySingle)) {
                switch (category) {
                    case 1:
                        game.attacker = stream.readBoolean();
                        GameCanvas.side = stream.readInt();
                        game.mapType = stream.readInt();
                        game.mapIndex = stream.readInt();
                        GameCanvas.maxUnits = stream.readInt();
                        game.killCount = stream.readInt();
                        game.wavesDone = stream.readInt();
                        return;
                    case 2:
                        game.elapsed = stream.readLong();
                        game.myDamage = stream.readLong();
                        game.myLosses = stream.readLong();
                        game.enemyDamage = stream.readLong();
                        game.enemyKills = stream.readLong();
                        for (int i6 = 0; i6 < game.unitList.size(); i6++) {
                            ((Unit) game.unitList.get(i6)).kind = stream.readInt();
                            ((Unit) game.unitList.get(i6)).reset();
                            ((Unit) game.unitList.get(i6)).state = stream.readInt();
                            ((Unit) game.unitList.get(i6)).posX = stream.readInt();
                            ((Unit) game.unitList.get(i6)).posY = stream.readInt();
                            ((Unit) game.unitList.get(i6)).cooldown2 = stream.readInt();
                            ((Unit) game.unitList.get(i6)).frameIndex2 = stream.readInt();
                            ((Unit) game.unitList.get(i6)).animState = stream.readInt();
                            ((Unit) game.unitList.get(i6)).health = stream.readInt();
                            ((Unit) game.unitList.get(i6)).cooldown = stream.readInt();
                            ((Unit) game.unitList.get(i6)).pushPosition();
                            ((Unit) game.unitListB.get(i6)).kind = stream.readInt();
                            ((Unit) game.unitListB.get(i6)).reset();
                            ((Unit) game.unitListB.get(i6)).state = stream.readInt();
                            ((Unit) game.unitListB.get(i6)).posX = stream.readInt();
                            ((Unit) game.unitListB.get(i6)).posY = stream.readInt();
                            ((Unit) game.unitListB.get(i6)).cooldown2 = stream.readInt();
                            ((Unit) game.unitListB.get(i6)).frameIndex2 = stream.readInt();
                            ((Unit) game.unitListB.get(i6)).animState = stream.readInt();
                            ((Unit) game.unitListB.get(i6)).health = stream.readInt();
                            ((Unit) game.unitListB.get(i6)).cooldown = stream.readInt();
                            ((Unit) game.unitListB.get(i6)).pushPosition();
                        }
                        for (int i7 = 0; i7 < game.armyA.length; i7++) {
                            game.armyA[i7].state = stream.readInt();
                            game.armyA[i7].side = stream.readInt();
                            if (game.armyA[i7].state == 5 || game.armyA[i7].state == 3) {
                                game.armyA[i7].state = 3;
                            } else if (game.armyA[i7].state == 2) {
                                game.armyA[i7].state = 1;
                            }
                            game.armyA[i7].setState(game.armyA[i7].state);
                        }
                        for (int i8 = 0; i8 < game.armyB.length; i8++) {
                            game.armyB[i8].state = stream.readInt();
                            game.armyB[i8].side = stream.readInt();
                            if (game.armyB[i8].state == 5 || game.armyB[i8].state == 3) {
                                game.armyB[i8].state = 3;
                            } else if (game.armyB[i8].state == 2) {
                                game.armyB[i8].state = 1;
                            }
                            game.armyB[i8].setState(game.armyB[i8].state);
                        }
                        game.battle.state = stream.readInt();
                        if (game.battle.isActiveState()) {
                            game.battle.reset();
                            game.battle.health = stream.readInt();
                            game.battle.sprite.originX = stream.readInt();
                            game.battle.sprite.originY = stream.readInt();
                            return;
                        }
                        game.battle.reset();
                        game.battle.setState(3);
                        game.battle.sprite.originX = stream.readInt();
                        game.battle.sprite.originY = stream.readInt();
                        return;
                }
            }
        } catch (Exception e2) {
        }
    }

    /**
     * 将当前战斗相关状态写入 DataOutputStream。
     *
     * @param keyName  存档键名。
     * @param out      输出流。
     * @param category 存档类别。
     */
    public final void write(String keyName, DataOutputStream out, int category) {
        try {
            // Each case here fixes the byte layout that the matching case in read() consumes. A
            // field added, removed or reordered on one side must change on the other, or every
            // later field loads shifted.
            if (keyName.endsWith(levelSaveSuffix)) {
                switch (category) {
                    case 1:
                        out.writeBoolean(game.attacker);
                        out.writeBoolean(game.dirty);
                        out.writeInt(activePlayer);
                        out.writeInt(game.killCount);
                        out.writeInt(gameMode);
                        out.writeInt(attackRow);
                        out.writeInt(attackCol);
                        out.writeInt(cursorRow);
                        out.writeInt(cursorCol);
                        out.writeLong(GameCanvas.scoreAccum);
                        // Writes hitGrid then cityValues row by row. read() walks the same row and
                        // column order.
                        for (int i = 0; i < game.hitGrid.length; i++) {
                            for (int j = 0; j < game.hitGrid[i].length; j++) {
                                out.writeInt(game.hitGrid[i][j]);
                            }
                        }
                        for (int i2 = 0; i2 < cityValues.length; i2++) {
                            for (int j2 = 0; j2 < cityValues[i2].length; j2++) {
                                out.writeInt(cityValues[i2][j2]);
                            }
                        }
                        return;
                }
            } else if (keyName.endsWith(hint)) {
                switch (category) {
                    case 1:
                        out.writeBoolean(game.attacker);
                        out.writeBoolean(game.dirty);
                        out.writeInt(activePlayer);
                        out.writeInt(game.killCount);
                        out.writeInt(gameMode);
                        out.writeInt(attackRow);
                        out.writeInt(attackCol);
                        out.writeInt(cursorRow);
                        out.writeInt(cursorCol);
                        out.writeLong(GameCanvas.scoreAccum);
                        for (int i = 0; i < game.hitGrid.length; i++) {
                            for (int j = 0; j < game.hitGrid[i].length; j++) {
                                out.writeInt(game.hitGrid[i][j]);
                            }
                        }
                        for (int i2 = 0; i2 < cityValues.length; i2++) {
                            for (int j2 = 0; j2 < cityValues[i2].length; j2++) {
                                out.writeInt(cityValues[i2][j2]);
                            }
                        }
                        return;
                    case 2:
                        out.writeInt(GameCanvas.side);
                        out.writeInt(game.mapType);
                        out.writeInt(game.mapIndex);
                        out.writeInt(GameCanvas.maxUnits);
                        out.writeInt(game.killCount);
                        out.writeInt(game.wavesDone);
                        return;
                    case 3:
                        out.writeLong(game.elapsed);
                        out.writeLong(game.myDamage);
                        out.writeLong(game.myLosses);
                        out.writeLong(game.enemyDamage);
                        out.writeLong(game.enemyKills);
                        // Both lists are written per index, nine ints for the unitList unit and
                        // then nine for the unitListB unit. The count itself is not stored, so
                        // loading relies on the same list sizes.
                        for (int i3 = 0; i3 < game.unitList.size(); i3++) {
                            out.writeInt(((Unit) game.unitList.get(i3)).kind);
                            out.writeInt(((Unit) game.unitList.get(i3)).state);
                            out.writeInt(((Unit) game.unitList.get(i3)).posX);
                            out.writeInt(((Unit) game.unitList.get(i3)).posY);
                            out.writeInt(((Unit) game.unitList.get(i3)).cooldown2);
                            out.writeInt(((Unit) game.unitList.get(i3)).frameIndex2);
                            out.writeInt(((Unit) game.unitList.get(i3)).animState);
                            out.writeInt(((Unit) game.unitList.get(i3)).health);
                            out.writeInt(((Unit) game.unitList.get(i3)).cooldown);
                            out.writeInt(((Unit) game.unitListB.get(i3)).kind);
                            out.writeInt(((Unit) game.unitListB.get(i3)).state);
                            out.writeInt(((Unit) game.unitListB.get(i3)).posX);
                            out.writeInt(((Unit) game.unitListB.get(i3)).posY);
                            out.writeInt(((Unit) game.unitListB.get(i3)).cooldown2);
                            out.writeInt(((Unit) game.unitListB.get(i3)).frameIndex2);
                            out.writeInt(((Unit) game.unitListB.get(i3)).animState);
                            out.writeInt(((Unit) game.unitListB.get(i3)).health);
                            out.writeInt(((Unit) game.unitListB.get(i3)).cooldown);
                        }
                        for (int i4 = 0; i4 < game.armyA.length; i4++) {
                            out.writeInt(game.armyA[i4].state);
                            out.writeInt(game.armyA[i4].side);
                        }
                        for (int i5 = 0; i5 < game.armyB.length; i5++) {
                            out.writeInt(game.armyB[i5].state);
                            out.writeInt(game.armyB[i5].side);
                        }
                        // The battle block writes state, health and the origin, then the origin a
                        // second time.
                        out.writeInt(game.battle.state);
                        out.writeInt(game.battle.health);
                        out.writeInt(game.battle.sprite.originX);
                        out.writeInt(game.battle.sprite.originY);
                        out.writeInt(game.battle.sprite.originX);
                        out.writeInt(game.battle.sprite.originY);
                        return;
                }
            } else if (keyName.endsWith(saveKeySingle)) {
                switch (category) {
                    case 1:
                        out.writeBoolean(game.attacker);
                        out.writeInt(GameCanvas.side);
                        out.writeInt(game.mapType);
                        out.writeInt(game.mapIndex);
                        out.writeInt(GameCanvas.maxUnits);
                        out.writeInt(game.killCount);
                        out.writeInt(game.wavesDone);
                        return;
                    case 2:
                        out.writeLong(game.elapsed);
                        out.writeLong(game.myDamage);
                        out.writeLong(game.myLosses);
                        out.writeLong(game.enemyDamage);
                        out.writeLong(game.enemyKills);
                        for (int i6 = 0; i6 < game.unitList.size(); i6++) {
                            out.writeInt(((Unit) game.unitList.get(i6)).kind);
                            out.writeInt(((Unit) game.unitList.get(i6)).state);
                            out.writeInt(((Unit) game.unitList.get(i6)).posX);
                            out.writeInt(((Unit) game.unitList.get(i6)).posY);
                            out.writeInt(((Unit) game.unitList.get(i6)).cooldown2);
                            out.writeInt(((Unit) game.unitList.get(i6)).frameIndex2);
                            out.writeInt(((Unit) game.unitList.get(i6)).animState);
                            out.writeInt(((Unit) game.unitList.get(i6)).health);
                            out.writeInt(((Unit) game.unitList.get(i6)).cooldown);
                            out.writeInt(((Unit) game.unitListB.get(i6)).kind);
                            out.writeInt(((Unit) game.unitListB.get(i6)).state);
                            out.writeInt(((Unit) game.unitListB.get(i6)).posX);
                            out.writeInt(((Unit) game.unitListB.get(i6)).posY);
                            out.writeInt(((Unit) game.unitListB.get(i6)).cooldown2);
                            out.writeInt(((Unit) game.unitListB.get(i6)).frameIndex2);
                            out.writeInt(((Unit) game.unitListB.get(i6)).animState);
                            out.writeInt(((Unit) game.unitListB.get(i6)).health);
                            out.writeInt(((Unit) game.unitListB.get(i6)).cooldown);
                        }
                        for (int i7 = 0; i7 < game.armyA.length; i7++) {
                            out.writeInt(game.armyA[i7].state);
                            out.writeInt(game.armyA[i7].side);
                        }
                        for (int i8 = 0; i8 < game.armyB.length; i8++) {
                            out.writeInt(game.armyB[i8].state);
                            out.writeInt(game.armyB[i8].side);
                        }
                        out.writeInt(game.battle.state);
                        out.writeInt(game.battle.health);
                        out.writeInt(game.battle.sprite.originX);
                        out.writeInt(game.battle.sprite.originY);
                        out.writeInt(game.battle.sprite.originX);
                        out.writeInt(game.battle.sprite.originY);
                        return;
                }
            }
        } catch (Exception e2) {
        }
    }
}
