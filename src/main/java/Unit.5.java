public abstract class Unit {
    public int health;
    int posX;
    int posY;
    private int boxX;
    private int boxY;
    private int boxSize;
    private int drawX;
    private int drawY;
    private int cooldown;
    private int frame;
    private int frameTimer;
    private int targetIndex;
    int damage;
    int kind;
    private int speed;
    private boolean flipped;
    /**
     * Entries 2 and 5 set the frame widths of kinds 2 and 5 in frameSizes, with the height
     * doubled: 188 gives 188×376 and 144 gives 144×288.
     */
    private static int[] sizeTable = {20, 9, 188, 20, 9, 144};
    // Width and height per kind
    private int[][] frameSizes = {{128, 256}, {128, 256}, {sizeTable[2], sizeTable[2] << 1}, {128, 256}, {128, 256},
            {sizeTable[5], sizeTable[5] << 1}};
    private static int[] offsetsX;
    private static int[] offsetsY;
    private static int[] speeds;
    private static int[][] hitBoxes;
    int mode;
    int state;
    private static int[] ranges;
    int centerX;
    private int barWidth;
    int attackPower;
    int defense;
    int moveRange;
    int countdown;
    private Animation animation;
    private int lastX;
    private int lastY;
    private static boolean[] flags;
    boolean selected;
    boolean moved;
    /**
     * Shared by all instances. Each row holds x, y, width and height, so rows need at least 4
     * entries.
     */
    private static int[][] units;
    /**
     * Indexed across unitList then unitListB, so it must hold at least their combined size.
     */
    private int[] blocked;
    private Arena arena;
    private World world;
    private int[][] otherUnit;

    private void handleMeleeAttack() {
        // break outer leaves both switches. The plain break in case 10 only leaves the inner
        // switch, but it then reaches the return below, so both end the call the same way.
        outer:
        switch (kind) {
            case 1:
            case 4:
                switch (state) {
                    case 0:
                    case 1: {
                        if (flipped) {
                            // Our box is tested one unit above getTopY, with getWidthFor and
                            // getFrameHeight. Every contact test and planMove call in this method
                            // uses this same box, so keep them matching.
                            if (GameUtil.intersects(getLeftEdge(this),
                                    getTopY(this) - 1,
                                    getWidthFor(this),
                                    getFrameHeight(),
                                    world.armyB[world.enemyIndex].getHitX(),
                                    world.armyB[world.enemyIndex].getHitY(),
                                    world.armyB[world.enemyIndex].getHitWidth(),
                                    world.armyB[world.enemyIndex].getHitHeight())) {
                                // centerX records which side was reached: 0 for armyB, 1 for
                                // armyA. drawSprite shifts the spawn x right by getBoundsX only
                                // when it is 1.
                                centerX = 0;
                                onTargetReached();
                                return;
                            }
                            planMove(getLeftEdge(this),
                                    getTopY(this) - 1,
                                    getWidthFor(this),
                                    getFrameHeight(),
                                    world.armyB[world.enemyIndex].getHitX(),
                                    world.armyB[world.enemyIndex].getHitY(),
                                    world.armyB[world.enemyIndex].getHitWidth(),
                                    world.armyB[world.enemyIndex].getHitHeight());
                            // planMove's result is ignored here. A unit in state 1 drops to 0
                            // after one move step; one already in 0 stays there.
                            if (state == 1) {
                                setState(0);
                                return;
                            }
                            break outer;
                        }
                        if (GameUtil.intersects(getLeftEdge(this),
                                getTopY(this) - 1,
                                getWidthFor(this),
                                getFrameHeight(),
                                world.armyA[world.mainIndex].getHitX(),
                                world.armyA[world.mainIndex].getHitY(),
                                world.armyA[world.mainIndex].getHitWidth(),
                                world.armyA[world.mainIndex].getHitHeight())) {
                            centerX = 1;
                            onTargetReached();
                            return;
                        }
                        planMove(getLeftEdge(this),
                                getTopY(this) - 1,
                                getWidthFor(this),
                                getFrameHeight(),
                                world.armyA[world.mainIndex].getHitX(),
                                world.armyA[world.mainIndex].getHitY(),
                                world.armyA[world.mainIndex].getHitWidth(),
                                world.armyA[world.mainIndex].getHitHeight());
                        if (state == 1) {
                            setState(0);
                            return;
                        }
                        break outer;
                    }
                    // States 2, 7, 8, 9 and 10 each hand the call to their own handler. These are
                    // exactly the states isActive reports as inactive.
                    case 2: updateCooldown(); return;
                    case 3:
                        if (trySpend()) {
                            finishSpend();
                            return;
                        }
                        break outer;
                    case 4:
                    case 5:
                        // && short-circuits, so collisionAfterLoad, which applies damage, runs
                        // only when activate() is true. retarget happens only when that check
                        // landed no hit.
                        if (activate() && !collisionAfterLoad()) {
                            retarget();
                        }
                        // With the target active, contact gives onTargetReached and no contact
                        // sends the unit back to state 1 to chase. With the target inactive,
                        // nothing changes in this call.
                        if (attackReady()) {
                            if (flipped) {
                                if (world.armyB[world.enemyIndex].isActive()) {
                                    if (GameUtil.intersects(getLeftEdge(this),
                                            getTopY(this) - 1,
                                            getWidthFor(this),
                                            getFrameHeight(),
                                            world.armyB[world.enemyIndex].getHitX(),
                                            world.armyB[world.enemyIndex].getHitY(),
                                            world.armyB[world.enemyIndex].getHitWidth(),
                                            world.armyB[world.enemyIndex].getHitHeight())) {
                                        onTargetReached();
                                        return;
                                    }
                                    setState(1);
                                    return;
                                }
                            } else if (world.armyA[world.mainIndex].isActive()) {
                                if (GameUtil.intersects(getLeftEdge(this),
                                        getTopY(this) - 1,
                                        getWidthFor(this),
                                        getFrameHeight(),
                                        world.armyA[world.mainIndex].getHitX(),
                                        world.armyA[world.mainIndex].getHitY(),
                                        world.armyA[world.mainIndex].getHitWidth(),
                                        world.armyA[world.mainIndex].getHitHeight())) {
                                    onTargetReached();
                                    return;
                                }
                                setState(1);
                                return;
                            }
                        }
                        break outer;
                    case 6:
                        // State 6 waits until countdown reaches 0 and then resumes moving in state
                        // 1.
                        if (countdown == 0) {
                            setState(1);
                            return;
                        }
                        break outer;
                    case 7: updateCooldown2(); return;
                    case 8: processActions(); return;
                    case 9: collectLoot(); return;
                    case 10:
                        if (isInRange()) {
                            setState(0);
                            break;
                        }
                        break outer;
                    default:
                        break;
                }
                return;
            case 2:
            case 5:
                // Kinds 2 and 5 settle a pending animation before the state logic on every call.
                // On a hit the damage is applied and animation.setState(0) clears the pending
                // state, so the same animation cannot hit again on the next call.
                if (animation.state != 0) {
                    if (flipped) {
                        if (inAttackRange(world.armyB[world.enemyIndex])) {
                            world.armyB[world.enemyIndex].applyDamage(getRange(world.armyB[world.enemyIndex]), mode);
                            animation.setState(0);
                        } else {
                            onMiss();
                        }
                    } else if (inAttackRange(world.armyA[world.mainIndex])) {
                        world.armyA[world.mainIndex].applyDamage(getRange(world.armyA[world.mainIndex]), mode);
                        animation.setState(0);
                    } else {
                        onMiss();
                    }
                }
                switch (state) {
                    case 0:
                    case 1: {
                        if (flipped) {
                            if (GameUtil.intersects(getLeftEdge(this),
                                    getTopY(this) - 1,
                                    getWidthFor(this),
                                    getFrameHeight(),
                                    world.armyB[world.enemyIndex].getHitX(),
                                    world.armyB[world.enemyIndex].getHitY(),
                                    world.armyB[world.enemyIndex].getHitWidth(),
                                    world.armyB[world.enemyIndex].getHitHeight())) {
                                centerX = 0;
                                onTargetReached();
                                return;
                            }
                            planMove(getLeftEdge(this),
                                    getTopY(this) - 1,
                                    getWidthFor(this),
                                    getFrameHeight(),
                                    world.armyB[world.enemyIndex].getHitX(),
                                    world.armyB[world.enemyIndex].getHitY(),
                                    world.armyB[world.enemyIndex].getHitWidth(),
                                    world.armyB[world.enemyIndex].getHitHeight());
                            if (state == 1) {
                                setState(0);
                                return;
                            }
                            break;
                        }
                        if (GameUtil.intersects(getLeftEdge(this),
                                getTopY(this) - 1,
                                getWidthFor(this),
                                getFrameHeight(),
                                world.armyA[world.mainIndex].getHitX(),
                                world.armyA[world.mainIndex].getHitY(),
                                world.armyA[world.mainIndex].getHitWidth(),
                                world.armyA[world.mainIndex].getHitHeight())) {
                            centerX = 1;
                            onTargetReached();
                            return;
                        }
                        planMove(getLeftEdge(this),
                                getTopY(this) - 1,
                                getWidthFor(this),
                                getFrameHeight(),
                                world.armyA[world.mainIndex].getHitX(),
                                world.armyA[world.mainIndex].getHitY(),
                                world.armyA[world.mainIndex].getHitWidth(),
                                world.armyA[world.mainIndex].getHitHeight());
                        if (state == 1) {
                            setState(0);
                            return;
                        }
                        break;
                    }
                    case 2: updateCooldown(); return;
                    case 3:
                        if (trySpend()) {
                            finishSpend();
                            return;
                        }
                        break;
                    case 4:
                    case 5:
                        // Kinds 2 and 5 only spawn a sprite here. Unlike kinds 1 and 4, no damage
                        // is applied in this step.
                        if (activate()) {
                            drawSprite();
                        }
                        if (attackReady()) {
                            if (flipped) {
                                if (world.armyB[world.enemyIndex].isActive()) {
                                    if (GameUtil.intersects(getLeftEdge(this),
                                            getTopY(this) - 1,
                                            getWidthFor(this),
                                            getFrameHeight(),
                                            world.armyB[world.enemyIndex].getHitX(),
                                            world.armyB[world.enemyIndex].getHitY(),
                                            world.armyB[world.enemyIndex].getHitWidth(),
                                            world.armyB[world.enemyIndex].getHitHeight())) {
                                        onTargetReached();
                                        return;
                                    }
                                    setState(1);
                                    return;
                                }
                            } else if (world.armyA[world.mainIndex].isActive()) {
                                if (GameUtil.intersects(getLeftEdge(this),
                                        getTopY(this) - 1,
                                        getWidthFor(this),
                                        getFrameHeight(),
                                        world.armyA[world.mainIndex].getHitX(),
                                        world.armyA[world.mainIndex].getHitY(),
                                        world.armyA[world.mainIndex].getHitWidth(),
                                        world.armyA[world.mainIndex].getHitHeight())) {
                                    onTargetReached();
                                    return;
                                }
                                setState(1);
                                return;
                            }
                        }
                        break;
                    case 7: updateCooldown2(); return;
                    case 8: processActions(); return;
                    case 9: collectLoot(); return;
                    case 10:
                        if (isInRange()) {
                            setState(0);
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks only the one opposing unit picked by flipped, and only when it is active and
     * animationAfterRemove holds. Damage is already applied when this returns true.
     */
    private boolean collisionAfterLoad() {
        boolean hit = false;
        if (flipped) {
            if (world.armyB[world.enemyIndex].isActive() && animationAfterRemove(world.armyB[world.enemyIndex])) {
                hit = true;
                world.armyB[world.enemyIndex].applyDamage(getRange(world.armyB[world.enemyIndex]), mode);
            }
        } else {
            if (world.armyA[world.mainIndex].isActive() && animationAfterRemove(world.armyA[world.mainIndex])) {
                hit = true;
                world.armyA[world.mainIndex].applyDamage(getRange(world.armyA[world.mainIndex]), mode);
            }
        }
        return hit;
    }

    /**
     * Side 1 spawns at getLimitX + getBoundsX; side 0 spawns at getLimitX alone.
     */
    private void drawSprite() {
        if (centerX == 1)
            animation.spawn(getLimitX(this) + getBoundsX(this), getLimitY(this), posY, centerX, kind);
        else
            animation.spawn(getLimitX(this), getLimitY(this), posY, centerX, kind);
    }

    /**
     * barWidth is reset to -1 on every call. Returns true only when arena.move reports true for
     * kinds 2 and 5, or for other kinds when mode is not 0.
     */
    private boolean planMove(int x1, int y1, int w1, int h1,
                     int x2, int y2, int w2, int h2) {
        barWidth = -1;
        if (mode != 0) {
            // Units overlapping the arena piece block the path; the rest are ignored
            int id = 0;
            for (int i = 0; i < world.unitList.size(); i++) {
                // A unit gets 0, and so stays on the board as an obstacle, only when all of these
                // hold: it is not entry 0 of its list, arena.blockedCount is below 1, it is
                // active, and its piece does not overlap the arena piece. Every other case gets 1.
                // Once blockedCount reaches 1, every slot is 1 and the table holds no obstacles.
                if (i != 0 && arena.blockedCount < 1 && ((Unit) world.unitList.get(i)).isActive())
                    if (!GameUtil.intersects(arena.x, arena.y, arena.pieceWidth, arena.pieceHeight,
                            getLeftX((Unit) world.unitList.get(i)), getTopY((Unit) world.unitList.get(i)),
                            arena.pieceWidth, arena.pieceHeight))
                        blocked[id] = 0;
                    else blocked[id] = 1;
                else blocked[id] = 1;
                id++;
            }
            for (int i = 0; i < world.unitListB.size(); i++) {
                if (i != 0 && arena.blockedCount < 1 && ((Unit) world.unitListB.get(i)).isActive())
                    if (!GameUtil.intersects(arena.x, arena.y, arena.pieceWidth, arena.pieceHeight,
                            getLeftX((Unit) world.unitListB.get(i)), getTopY((Unit) world.unitListB.get(i)),
                            arena.pieceWidth, arena.pieceHeight))
                        blocked[id] = 0;
                    else blocked[id] = 1;
                else blocked[id] = 1;
                id++;
            }
            // -1111 keeps ignored units off the board
            id = 0;
            for (int i = 0; i < world.unitList.size(); i++) {
                if (blocked[id] == 0) {
                    units[id][0] = getLeftX((Unit) world.unitList.get(i));
                    units[id][1] = getTopY((Unit) world.unitList.get(i));
                } else {
                    units[id][0] = -1111;
                    units[id][1] = -1111;
                }
                // Width and height are written for every row, off-board ones included, so each row
                // always holds a full box.
                units[id][2] = arena.pieceWidth;
                units[id][3] = arena.pieceHeight;
                id++;
            }
            for (int i = 0; i < world.unitListB.size(); i++) {
                if (blocked[id] == 0) {
                    units[id][0] = getLeftX((Unit) world.unitListB.get(i));
                    units[id][1] = getTopY((Unit) world.unitListB.get(i));
                } else {
                    units[id][0] = -1111;
                    units[id][1] = -1111;
                }
                units[id][2] = arena.pieceWidth;
                units[id][3] = arena.pieceHeight;
                id++;
            }
        }
        // units is static and shared by every Unit. When mode is 0 it is not refilled here, so
        // kinds 2 and 5 pass the table as last filled by any unit. For other kinds, mode 0 moves
        // against otherUnit and drops the result, so attacked stays false.
        boolean attacked = false;
        // Kinds 2 and 5 move with the box the caller passed. Other kinds always move their own
        // piece at getLeftX/getTopY with the arena piece size, and take only the target box from
        // the arguments.
        if (kind == 2 || kind == 5) {
            if (arena.move(units, x1, y1, w1, h1, x2, y2, w2, h2)) attacked = true;
        } else {
            if (mode == 0) arena.move(otherUnit, getLeftX(this), getTopY(this),
                    arena.pieceWidth, arena.pieceHeight, x2, y2, w2, h2);
            else if (arena.move(units, getLeftX(this), getTopY(this),
                    arena.pieceWidth, arena.pieceHeight, x2, y2, w2, h2)) attacked = true;
        }
        // Runs after every call, whether or not move reported true, so the position fields follow
        // the arena's result.
        syncFromBox();
        return attacked;
    }

    private void pleCol(Unit other) {
        planMove(getLeftEdge(this),
                getTopY(this) - 1,
                getWidthFor(this),
                getFrameHeight(),
                getLeftX(other),
                getTopY(other),
                arena.pieceWidth,
                arena.pieceHeight);
    }

    /**
     * Heads for entry 0 of the opposing list (unitList when flipped, unitListB otherwise), so that
     * list needs at least one entry.
     */
    private void findNearestSpriteB() {
        if (flipped) {
            planMove(getLeftX(this),
                    getTopY(this),
                    arena.pieceWidth,
                    arena.pieceHeight,
                    getLeftX((Unit) world.unitList.get(0)),
                    getTopY((Unit) world.unitList.get(0)),
                    arena.pieceWidth,
                    arena.pieceHeight);
            return;
        }
        planMove(getLeftX(this),
                getTopY(this),
                arena.pieceWidth,
                arena.pieceHeight,
                getLeftX((Unit) world.unitListB.get(0)),
                getTopY((Unit) world.unitListB.get(0)),
                arena.pieceWidth,
                arena.pieceHeight);
    }

    /**
     * The battle box is passed as getDrawY, getSpriteWidth, getSpriteHeight, getFrameX in x, y,
     * width, height order. touchesSelf, touchedByBattle and touchesOpponent read it the same way.
     * Nothing moves unless getFrameY() is true.
     */
    private void findNearestSpriteC() {
        if (world.battle == null) return;
        if (world.battle.getFrameY()) {
            planMove(getLeftEdge(this),
                    getTopY(this) - 1,
                    getWidthFor(this),
                    getFrameHeight(),
                    world.battle.getDrawY(),
                    world.battle.getSpriteWidth(),
                    world.battle.getSpriteHeight(),
                    world.battle.getFrameX());
        }
    }

    /**
     * Here flipped targets armyA[mainIndex] and not flipped targets armyB[enemyIndex], the reverse
     * of the pairing in handleMeleeAttack.
     */
    private void findNearestSprite() {
        if (flipped) {
            planMove(getLeftX(this),
                    getTopY(this),
                    arena.pieceWidth,
                    arena.pieceHeight,
                    world.armyA[world.mainIndex].getDrawX(),
                    world.armyA[world.mainIndex].getDrawY(),
                    world.armyA[world.mainIndex].getSpriteWidth(),
                    world.armyA[world.mainIndex].getSpriteHeight());
        } else {
            planMove(getLeftX(this),
                    getTopY(this),
                    arena.pieceWidth,
                    arena.pieceHeight,
                    world.armyB[world.enemyIndex].getDrawX(),
                    world.armyB[world.enemyIndex].getDrawY(),
                    world.armyB[world.enemyIndex].getSpriteWidth(),
                    world.armyB[world.enemyIndex].getSpriteHeight());
        }
    }

    // Index of the closest reachable unit by grid distance, or -1 if none
    private int findNearestTarget() {
        // Distance is Manhattan on posX and posY: from (3, 4) to (5, 1) it is 2 + 3 = 5. The first
        // pass finds the smallest distance; the second returns the lowest index at that distance,
        // so ties go to the earlier entry. Flipped scans unitListB, otherwise unitList.
        int cost = -1;
        if (flipped) {
            for (int i = 0; i < world.unitListB.size(); i++)
                if (animationRange((Unit) world.unitListB.get(i))) {
                    int dis = Math.abs(posX - ((Unit) world.unitListB.get(i)).posX) +
                            Math.abs(posY - ((Unit) world.unitListB.get(i)).posY);
                    if (cost == -1) cost = dis;
                    else if (cost > dis) cost = dis;
                }
            if (cost != -1) {
                for (int i = 0; i < world.unitListB.size(); i++) {
                    if (animationRange((Unit) world.unitListB.get(i)) && cost == Math.abs(posX - ((Unit) world.unitListB.get(i)).posX) +
                            Math.abs(posY - ((Unit) world.unitListB.get(i)).posY))
                        return i;
                }
            }
        } else {
            for (int i = 0; i < world.unitList.size(); i++)
                if (animationRange((Unit) world.unitList.get(i))) {
                    int dis = Math.abs(posX - ((Unit) world.unitList.get(i)).posX) +
                            Math.abs(posY - ((Unit) world.unitList.get(i)).posY);
                    if (cost == -1) cost = dis;
                    else if (cost > dis) cost = dis;
                }
            if (cost != -1) {
                for (int i = 0; i < world.unitList.size(); i++) {
                    if (animationRange((Unit) world.unitList.get(i)) && cost == Math.abs(posX - ((Unit) world.unitList.get(i)).posX) +
                            Math.abs(posY - ((Unit) world.unitList.get(i)).posY))
                        return i;
                }
            }
        }
        return cost;
    }

    /**
     * The inactive states are the ones whose handleMeleeAttack branch hands off to a dedicated
     * handler. A new state of that kind needs adding in both places.
     */
    final boolean isActive() {
        switch (state) {
            case 2:
            case 7:
            case 8:
            case 9:
            case 10:
                return false;
            default:
                return true;
        }
    }

    /**
     * True when flipped differs from world.attacker; false while there is no battle.
     */
    private boolean myGuyTurn() {
        if (world.battle == null) return false;
        if (flipped && !world.attacker) return true;
        if (!flipped && world.attacker) return true;
        return false;
    }

    private boolean touchesSelf() {
        if (world.battle == null) return false;
        boolean collided = false;
        // The battle box is the first rectangle and our own raised box the second.
        if (myGuyTurn() && world.battle.getFrameY()) {
            if (GameUtil.intersects(world.battle.getDrawY(),
                    world.battle.getSpriteWidth(),
                    world.battle.getSpriteHeight(),
                    world.battle.getFrameX(),
                    getLeftEdge(this),
                    getTopY(this) - 1,
                    getWidthFor(this),
                    getFrameHeight())) {
                collided = true;
            }
        }
        return collided;
    }

    /**
     * Same test as touchesSelf.
     */
    private boolean touchedByBattle() {
        if (world.battle == null) return false;
        boolean collided = false;
        if (myGuyTurn() && world.battle.getFrameY()) {
            if (GameUtil.intersects(world.battle.getDrawY(),
                    world.battle.getSpriteWidth(),
                    world.battle.getSpriteHeight(),
                    world.battle.getFrameX(),
                    getLeftEdge(this),
                    getTopY(this) - 1,
                    getWidthFor(this),
                    getFrameHeight())) {
                collided = true;
            }
        }
        return collided;
    }

    /**
     * Tests the opponent's square at boxX, boxY with side boxSize, not its hit box. When flipped
     * it looks at armyA[mainIndex].
     */
    private boolean touchesOpponent() {
        if (world.battle == null) return false;
        if (flipped) {
            if (myGuyTurn() && world.battle.getFrameY()
                    && GameUtil.intersects(world.armyA[world.mainIndex].boxX,
                            world.armyA[world.mainIndex].boxY,
                            world.armyA[world.mainIndex].boxSize,
                            world.armyA[world.mainIndex].boxSize,
                            world.battle.getDrawY(),
                            world.battle.getSpriteWidth(),
                            world.battle.getSpriteHeight(),
                            world.battle.getFrameX()))
                return true;
        } else if (myGuyTurn() && world.battle.getFrameY()
                && GameUtil.intersects(world.armyB[world.enemyIndex].boxX,
                        world.armyB[world.enemyIndex].boxY,
                        world.armyB[world.enemyIndex].boxSize,
                        world.armyB[world.enemyIndex].boxSize,
                        world.battle.getDrawY(),
                        world.battle.getSpriteWidth(),
                        world.battle.getSpriteHeight(),
                        world.battle.getFrameX())) {
            return true;
        }
        return false;
    }
}
