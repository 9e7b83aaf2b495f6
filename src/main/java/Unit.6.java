/**
 * Base class for units. flipped selects which lists are searched: unitListB and armyB when set,
 * unitList and armyA otherwise. atTargetEdge, inTargetArea and overlapsFrom instead use
 * armyA[mainIndex] when flipped and armyB[enemyIndex] otherwise.
 */
public abstract class Unit {
    public int cooldown;
    int posX;
    int posY;
    private int frameTimer;
    private int frameIndex3;
    private int keyUp;
    private int animFrame;
    private int attackCooldown;
    int health;
    int kind;
    private int slot;
    private boolean flipped;
    private static int[] speedTable = {20, 9, 188, 20, 9, 144};

    /**
     * Entries 2 and 5 come from speedTable, giving {188, 376} and {144, 288}. The second value is
     * always the first shifted left once, so changing speedTable[2] or speedTable[5] changes both
     * values of that entry. The static table is set before any instance exists, so it can be read
     * here.
     */
    private int[][] frameSizes = {
            {128, 256}, {128, 256}, {speedTable[2], speedTable[2] << 1}, {128, 256}, {128, 256}, {speedTable[5], speedTable[5] << 1}};
    private static int[] costTable;
    int mode;
    int state;
    private static int[] animTable2;
    private static int[] aimTable;
    private static int[] durationTable;

    int cooldown2;
    private int barWidth;
    int animId;
    int frameIndex2;
    int animState;
    int targetIndex;
    private int barFill;
    private boolean activated;
    private int hitCounter;
    private Figure animation;
    private int hitTimer;
    boolean active;
    boolean active2;
    private int[] blockedFlags;

    private SpriteMover arena;
    private GameCanvas world;

    /**
     * Returns true only on the call that first succeeds; later calls return false. If setState
     * throws, the exception is dropped, the flag stays false and the next call tries again.
     * syncSprite runs on every attempt that gets past the flag check.
     */
    private boolean activate() {
        if (activated) return false;
        // This local shadows the field. The field is set only after setState returns without
        // throwing.
        boolean activated = false;
        syncSprite();
        try {
            GameCanvas.sprites[animId].setState(1);
            this.activated = activated = true;
        } catch (Exception e) {
        }
        return activated;
    }

    // index of the nearest active opposing unit whose position lies in this unit's hit box
    private int findNearestTarget2() {
        int likely = -1;
        if (flipped) {
            for (int i = 0; i < world.unitListB.size(); i++) {
                if (!((Unit) world.unitListB.get(i)).isActive()) continue;
                // The hit box is square, because getHitWidth() is passed as both width and height.
                // The candidate is tested as a 1 by 1 point at its position.
                if (GameUtil.intersects(getHitLeft(),
                        getHitTop(),
                        getHitWidth(),
                        getHitWidth(),
                        ((Unit) world.unitListB.get(i)).posX,
                        ((Unit) world.unitListB.get(i)).posY,
                        1,
                        1)) {
                    if (likely == -1) {
                        // Distance is Manhattan, not straight-line. A unit at (10, 20) and a
                        // target at (13, 16) give |10-13| + |20-16| = 3 + 4 = 7. -1 only means
                        // nothing has been found yet, so a target at distance 0 is still taken.
                        likely = Math.abs(posX - ((Unit) world.unitListB.get(i)).posX) + Math.abs(posY - ((Unit) world.unitListB.get(i)).posY);
                        continue;
                    }
                    int current = Math.abs(posX - ((Unit) world.unitListB.get(i)).posX) + Math.abs(posY - ((Unit) world.unitListB.get(i)).posY);
                    if (likely > current) {
                        likely = current;
                    }
                }
            }
            if (likely != -1) {
                // The second pass returns the first index whose distance equals the minimum, so on
                // a tie the lowest index wins. Both passes must apply the same filters, or the
                // minimum is never matched and -1 comes back.
                for (int i = 0; i < world.unitListB.size(); i++) {
                    if (!((Unit) world.unitListB.get(i)).isActive()) continue;
                    if (GameUtil.intersects(getHitLeft(),
                            getHitTop(),
                            getHitWidth(),
                            getHitWidth(),
                            ((Unit) world.unitListB.get(i)).posX,
                            ((Unit) world.unitListB.get(i)).posY,
                            1,
                            1)) {
                        if (likely == Math.abs(posX - ((Unit) world.unitListB.get(i)).posX) +
                                Math.abs(posY - ((Unit) world.unitListB.get(i)).posY)) {
                            return i;
                        }
                    }
                }
            } else {
                return -1;
            }
        } else {
            for (int i = 0; i < world.unitList.size(); i++) {
                if (!((Unit) world.unitList.get(i)).isActive()) continue;
                if (GameUtil.intersects(getHitLeft(),
                        getHitTop(),
                        getHitWidth(),
                        getHitWidth(),
                        ((Unit) world.unitList.get(i)).posX,
                        ((Unit) world.unitList.get(i)).posY,
                        1,
                        1)) {
                    if (likely == -1) {
                        likely = Math.abs(posX - ((Unit) world.unitList.get(i)).posX) + Math.abs(posY - ((Unit) world.unitList.get(i)).posY);
                        continue;
                    }
                    int current = Math.abs(posX - ((Unit) world.unitList.get(i)).posX) + Math.abs(posY - ((Unit) world.unitList.get(i)).posY);
                    if (likely > current) {
                        likely = current;
                    }
                }
            }
            if (likely != -1) {
                for (int i = 0; i < world.unitList.size(); i++) {
                    if (!((Unit) world.unitList.get(i)).isActive()) continue;
                    if (GameUtil.intersects(getHitLeft(),
                            getHitTop(),
                            getHitWidth(),
                            getHitWidth(),
                            ((Unit) world.unitList.get(i)).posX,
                            ((Unit) world.unitList.get(i)).posY,
                            1,
                            1)) {
                        if (likely == Math.abs(posX - ((Unit) world.unitList.get(i)).posX) +
                                Math.abs(posY - ((Unit) world.unitList.get(i)).posY)) {
                            return i;
                        }
                    }
                }
            }
        }
        return -1;
    }

    private boolean canReachItem() {
        // With no battle set, returns false before any other check. Otherwise it also requires
        // isOnTurn and an active battle state, as well as the overlap.
        if (world.battle == null) return false;
        if (isOnTurn() && world.battle.isActiveState() && GameUtil.intersects(
                world.battle.getScreenX(),
                world.battle.sprite.getFrameX(),
                world.battle.sprite.getFrameHeight(),
                world.battle.sprite.getHitX(),
                getHitLeft(),
                getHitTop(),
                getHitWidth(),
                getHitWidth()
        ))
            return true;
        else
            return false;
    }

    /**
     * Makes two passes over the opposing army. The first finds the smallest distance among active,
     * overlapping objects; the second returns the first index at that distance. Returns -1 if none
     * is found.
     */
    private int findNearestObject() {
        int likely = -1;
        if (flipped) {
            for (int i = 0; i < world.armyB.length; i++) {
                if (!world.armyB[i].isActive()) continue;
                // The if below has no braces. Its body is the likely == -1 check together with its
                // else, so only objects that intersect can update likely.
                if (GameUtil.intersects(
                        getHitLeft(),
                        getHitTop(),
                        getHitWidth(),
                        getHitWidth(),
                        world.armyB[i].getHitX(),
                        world.armyB[i].getHitY(),
                        world.armyB[i].getHitWidth(),
                        world.armyB[i].getHitHeight()))
                    if (likely == -1) {
                        if (world.armyB[i].type == 3) {
                            // Type 3 in armyB, like type 1 in armyA, is measured only by
                            // horizontal distance to the left edge of its hit box; posY is
                            // ignored.
                            likely = Math.abs(posX - world.armyB[i].getHitX());
                        } else
                            likely = Math.abs(posX - (world.armyB[i].getHitX() + (world.armyB[i].getHitWidth() >> 1))) + Math.abs(posY - world.armyB[i].getHitY());
                    } else {
                        int current;
                        if (world.armyB[i].type == 3) {
                            current = Math.abs(posX - world.armyB[i].getHitX());
                        } else
                            current = Math.abs(posX - (world.armyB[i].getHitX() + (world.armyB[i].getHitWidth() >> 1))) +
                                    Math.abs(posY - world.armyB[i].getHitY());
                        if (likely > current) {
                            likely = current;
                        }
                    }
            }
            if (likely != -1) {
                for (int i = 0; i < world.armyB.length; i++) {
                    if (!world.armyB[i].isActive())
                        continue;
                    if (GameUtil.intersects(getHitLeft(),
                            getHitTop(),
                            getHitWidth(),
                            getHitWidth(),
                            world.armyB[i].getHitX(),
                            world.armyB[i].getHitY(),
                            world.armyB[i].getHitWidth(),
                            world.armyB[i].getHitHeight())) {
                        int current;
                        if (world.armyB[i].type == 3) {
                            current = Math.abs(posX - world.armyB[i].getHitX());
                        } else
                            current = Math.abs(posX - (world.armyB[i].getHitX() + (world.armyB[i].getHitWidth() >> 1))) +
                                    Math.abs(posY - world.armyB[i].getHitY());
                        if (likely == current) {
                            return i;
                        }
                    }
                }
            } else {
                return -1;
            }
        } else {
            for (int i = 0; i < world.armyA.length; i++) {
                if (!world.armyA[i].isActive()) continue;
                if (GameUtil.intersects(
                        getHitLeft(),
                        getHitTop(),
                        getHitWidth(),
                        getHitWidth(),
                        world.armyA[i].getHitX(),
                        world.armyA[i].getHitY(),
                        world.armyA[i].getHitWidth(),
                        world.armyA[i].getHitHeight())) {
                    if (likely == -1) {
                        if (world.armyA[i].type == 1) {
                            likely = Math.abs(posX - world.armyA[i].getHitX());
                        } else
                            likely = Math.abs(posX - (world.armyA[i].getHitX() + (world.armyA[i].getHitWidth() >> 1))) + Math.abs(posY - world.armyA[i].getHitY());
                    } else {
                        int current;
                        if (world.armyA[i].type == 1) {
                            current = Math.abs(posX - world.armyA[i].getHitX());
                        } else
                            current = Math.abs(posX - (world.armyA[i].getHitX() + (world.armyA[i].getHitWidth() >> 1))) +
                                    Math.abs(posY - world.armyA[i].getHitY());
                        if (likely > current) {
                            likely = current;
                        }
                    }
                }
            }
            if (likely != -1) {
                for (int i = 0; i < world.armyA.length; i++) {
                    if (!world.armyA[i].isActive()) continue;
                    if (GameUtil.intersects(
                            getHitLeft(),
                            getHitTop(),
                            getHitWidth(),
                            getHitWidth(),
                            world.armyA[i].getHitX(),
                            world.armyA[i].getHitY(),
                            world.armyA[i].getHitWidth(),
                            world.armyA[i].getHitHeight())) {
                        int current;
                        if (world.armyA[i].type == 1) {
                            current = Math.abs(posX - world.armyA[i].getHitX());
                        } else
                            current = Math.abs(posX - (world.armyA[i].getHitX() + (world.armyA[i].getHitWidth() >> 1))) +
                                    Math.abs(posY - world.armyA[i].getHitY());
                        if (likely == current) {
                            return i;
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Checks whether the other unit's position lies inside the hit box of element 0 of unitList
     * when flipped, and of unitListB otherwise. That list must hold at least one unit, since
     * get(0) throws on an empty list.
     */
    private boolean overlaps(Unit another) {
        boolean flag = false;
        if (flipped) {
            if (GameUtil.intersects(another.posX,
                    another.posY,
                    1,
                    1,
                    ((Unit) world.unitList.get(0)).getHitLeft(),
                    ((Unit) world.unitList.get(0)).getHitTop(),
                    ((Unit) world.unitList.get(0)).getHitWidth(),
                    ((Unit) world.unitList.get(0)).getHitWidth())) {
                flag = true;
            }
        } else {
            if (GameUtil.intersects(another.posX,
                    another.posY,
                    1,
                    1,
                    ((Unit) world.unitListB.get(0)).getHitLeft(),
                    ((Unit) world.unitListB.get(0)).getHitTop(),
                    ((Unit) world.unitListB.get(0)).getHitWidth(),
                    ((Unit) world.unitListB.get(0)).getHitWidth())) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Matches on barWidth equal to the argument, with no position test. Returns the nearest match
     * by Manhattan distance, the lowest index on ties, or -1.
     */
    private int findNearestByKind(int type) {
        int likely = -1;
        if (flipped) {
            for (int i = 0; i < world.unitListB.size(); i++) {
                if (!((Unit) world.unitListB.get(i)).isActive()) continue;
                if (((Unit) world.unitListB.get(i)).barWidth == type) {
                    int current = Math.abs(posX - ((Unit) world.unitListB.get(i)).posX) + Math.abs(posY - ((Unit) world.unitListB.get(i)).posY);
                    if (likely == -1) {
                        likely = current;
                    } else {
                        if (likely > current) {
                            likely = current;
                        }
                    }
                }
            }
            if (likely != -1) {
                for (int i = 0; i < world.unitListB.size(); i++) {
                    if (!((Unit) world.unitListB.get(i)).isActive()) continue;
                    if (((Unit) world.unitListB.get(i)).barWidth == type) {
                        if (likely == Math.abs(posX - ((Unit) world.unitListB.get(i)).posX) +
                                Math.abs(posY - ((Unit) world.unitListB.get(i)).posY)) {
                            return i;
                        }
                    }
                }
            } else {
                return -1;
            }
        } else {
            for (int i = 0; i < world.unitList.size(); i++) {
                if (!((Unit) world.unitList.get(i)).isActive()) continue;
                if (((Unit) world.unitList.get(i)).barWidth == type) {
                    int current = Math.abs(posX - ((Unit) world.unitList.get(i)).posX) + Math.abs(posY - ((Unit) world.unitList.get(i)).posY);
                    if (likely == -1) {
                        likely = current;
                    } else {
                        if (likely > current) {
                            likely = current;
                        }
                    }
                }
            }
            if (likely != -1) {
                for (int i = 0; i < world.unitList.size(); i++) {
                    if (!((Unit) world.unitList.get(i)).isActive()) continue;
                    if (((Unit) world.unitList.get(i)).barWidth == type) {
                        if (likely == Math.abs(posX - ((Unit) world.unitList.get(i)).posX) +
                                Math.abs(posY - ((Unit) world.unitList.get(i)).posY)) {
                            return i;
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Same as findNearestByKind, but the filter is overlaps(), which tests each candidate against
     * the first unit of the other list rather than against this unit.
     */
    private int findNearestInRange() {
        int likely = -1;
        if (flipped) {
            for (int i = 0; i < world.unitListB.size(); i++) {
                if (!((Unit) world.unitListB.get(i)).isActive()) continue;
                if (overlaps(((Unit) world.unitListB.get(i)))) {
                    int current = Math.abs(posX - ((Unit) world.unitListB.get(i)).posX) + Math.abs(posY - ((Unit) world.unitListB.get(i)).posY);
                    if (likely == -1) {
                        likely = current;
                    } else {
                        if (likely > current) {
                            likely = current;
                        }
                    }
                }
            }
            if (likely != -1) {
                for (int i = 0; i < world.unitListB.size(); i++) {
                    if (!((Unit) world.unitListB.get(i)).isActive()) continue;
                    if (overlaps(((Unit) world.unitListB.get(i)))) {
                        if (likely == Math.abs(posX - ((Unit) world.unitListB.get(i)).posX) +
                                Math.abs(posY - ((Unit) world.unitListB.get(i)).posY)) {
                            return i;
                        }
                    }
                }
            } else {
                return -1;
            }
        } else {
            for (int i = 0; i < world.unitList.size(); i++) {
                if (!((Unit) world.unitList.get(i)).isActive()) continue;
                if (overlaps(((Unit) world.unitList.get(i)))) {
                    int current = Math.abs(posX - ((Unit) world.unitList.get(i)).posX) + Math.abs(posY - ((Unit) world.unitList.get(i)).posY);
                    if (likely == -1) {
                        likely = current;
                    } else {
                        if (likely > current) {
                            likely = current;
                        }
                    }
                }
            }
            if (likely != -1)
                for (int i = 0; i < world.unitList.size(); i++) {
                    if (!((Unit) world.unitList.get(i)).isActive()) continue;
                    if (overlaps(((Unit) world.unitList.get(i)))) {
                        if (likely == Math.abs(posX - ((Unit) world.unitList.get(i)).posX) +
                                Math.abs(posY - ((Unit) world.unitList.get(i)).posY)) {
                            return i;
                        }
                    }
                }
        }
        return -1;
    }

    private boolean atTargetEdge() {
        if (flipped) {
            // Uses exact equality, so this is true only when the left x sits exactly on the right
            // edge of armyA's main piece (drawX plus sprite width). A position one unit off gives
            // false.
            if (getLeftX(this) == world.armyA[world.mainIndex].getDrawX() +
                    world.armyA[world.mainIndex].getSpriteWidth()) {
                return true;
            } else
                return false;
        } else {
            // Here the edge is one piece width to the left of armyB's enemy piece, so this unit's
            // left x must equal the enemy's drawX minus pieceWidth.
            if (getLeftX(this) == world.armyB[world.enemyIndex].getDrawX() -
                    arena.pieceWidth) {
                return true;
            } else
                return false;
        }
    }

    private boolean inTargetArea() {
        boolean ret = false;
        if (flipped) {
            // Point test of this unit's position against a square box of side boxSize.
            if (GameUtil.intersects(this.posX,
                    this.posY,
                    1,
                    1,
                    world.armyA[world.mainIndex].boxX,
                    world.armyA[world.mainIndex].boxY,
                    world.armyA[world.mainIndex].boxSize,
                    world.armyA[world.mainIndex].boxSize))
                ret = true;
        } else {
            if (GameUtil.intersects(this.posX,
                    this.posY,
                    1,
                    1,
                    world.armyB[world.enemyIndex].boxX,
                    world.armyB[world.enemyIndex].boxY,
                    world.armyB[world.enemyIndex].boxSize,
                    world.armyB[world.enemyIndex].boxSize))
                ret = true;
        }
        return ret;
    }

    private boolean overlapsFrom(Unit another) {
        if (flipped) {
            if (another.isActive()) {
                // Uses the other unit's own arena piece size. canReach instead sizes the other
                // unit with this unit's arena.
                if (GameUtil.intersects(
                        another.getLeftX(another),
                        another.getTopY(another),
                        another.arena.pieceWidth,
                        another.arena.pieceHeight,
                        world.armyA[world.mainIndex].boxX,
                        world.armyA[world.mainIndex].boxY,
                        world.armyA[world.mainIndex].boxSize,
                        world.armyA[world.mainIndex].boxSize)) {
                    return true;
                }
            }
        } else {
            if (another.isActive()) {
                if (GameUtil.intersects(
                        another.getLeftX(another),
                        another.getTopY(another),
                        another.arena.pieceWidth,
                        another.arena.pieceHeight,
                        world.armyB[world.enemyIndex].boxX,
                        world.armyB[world.enemyIndex].boxY,
                        world.armyB[world.enemyIndex].boxSize,
                        world.armyB[world.enemyIndex].boxSize)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isAbove(Unit another) {
        if (another.isActive()) {
            // The -1 appears on both sides and cancels, so this holds when the two top edges
            // differ by strictly less than getFrameHeight(). With frame height 16 and the other
            // top at 40, this top must lie between 25 and 55.
            if (getTopY(this) - 1 < getTopY(another) - 1 + getFrameHeight() &&
                    getTopY(this) - 1 > getTopY(another) - 1 - getFrameHeight()) {
                if (GameUtil.intersects(
                        getLimitX(this),
                        getLimitY(this),
                        getBoundsX(this),
                        getBoundsY(this),
                        getAnchorX(another),
                        getAnchorY(another),
                        getSpanX(another),
                        getSpanY(another))) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean canReach(Unit another) {
        if (another.isActive()) {
            // The other unit's box takes this unit's arena piece width and height.
            if (GameUtil.intersects(
                    getLeftEdge(this),
                    getTopY(this) - 1,
                    getWidthFor(this),
                    getFrameHeight(),
                    getLeftX(another),
                    getTopY(another),
                    arena.pieceWidth,
                    arena.pieceHeight)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first reachable unit in list order, not the nearest. Returns -1 if none is
     * reachable, including when the list is empty.
     */
    private int findFirstHit() {
        int i;
        int count;
        if (flipped) {
            count = world.unitListB.size();
            for (i = 0; i < count; i++) {
                if (canReach(((Unit) world.unitListB.get(i))))
                    return i;
            }
        } else {
            count = world.unitList.size();
            for (i = 0; i < count; i++) {
                if (canReach(((Unit) world.unitList.get(i))))
                    return i;
            }
        }
        return -1;
    }

    private boolean collides(Combatant target) {
        if (target.isActive()) {
            boolean flag1;
            boolean flag2;
            flag1 = GameUtil.intersects(
                    getLeftEdge(this),
                    getTopY(this) - 1,
                    getWidthFor(this),
                    getFrameHeight(),
                    target.getHitX(),
                    target.getHitY(),
                    target.getHitWidth(),
                    target.getHitHeight());
            // Because of &&, this is evaluated only when flag1 holds. This unit's limit box is
            // tested against the target's frame box, so both pairs of boxes must overlap.
            flag2 = flag1 && GameUtil.intersects(
                    getLimitX(this),
                    getLimitY(this),
                    getBoundsX(this),
                    getBoundsY(this),
                    target.getFrameX(),
                    target.getFrameY(),
                    target.getFrameWidth(),
                    target.getFrameHeight());
            if (flag1 && flag2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the same first test as collides, without the frame-box check.
     */
    private boolean collidesX(Combatant target) {
        if (target.isActive()) {
            boolean flag1;
            flag1 = GameUtil.intersects(
                    getLeftEdge(this),
                    getTopY(this) - 1,
                    getWidthFor(this),
                    getFrameHeight(),
                    target.getHitX(),
                    target.getHitY(),
                    target.getHitWidth(),
                    target.getHitHeight());
            if (flag1) {
                return true;
            }
        }
        return false;
    }

    private boolean collidesY(Combatant target) {
        if (target.isActive()) {
            // The point duration minus half the piece height must lie within the target's hit
            // span, with both ends inclusive. Duration 100 and piece height 20 give 90, which hits
            // a target with hitY 80 and height 10, since 80 <= 90 <= 90.
            if (animation.duration - (arena.pieceHeight >> 1) >=
                    target.getHitY() &&
                    animation.duration - (arena.pieceHeight >> 1) <=
                            target.getHitY() + target.getHitHeight()) {
                if (GameUtil.intersects(
                        animation.x,
                        animation.y,
                        animation.halfWidth,
                        animation.height,
                        target.getFrameX(),
                        target.getFrameY(),
                        target.getFrameWidth(),
                        target.getFrameHeight())) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean blockedBy(Unit target) {
        if (target.isActive()) {
            if (GameUtil.intersects(
                    getAnchorX(target),
                    (animation.duration - (getFrameHeight() >> 1)),
                    getWidthFor(target),
                    getFrameHeight(),
                    getLeftEdge(target),
                    getTopY(target) - 1,
                    getWidthFor(target),
                    getFrameHeight())) {
                if (GameUtil.intersects(
                        animation.x,
                        animation.y,
                        animation.halfWidth,
                        Math.abs(animation.duration - animation.y) + 1,
                        getAnchorX(target),
                        getAnchorY(target),
                        getSpanX(target),
                        getSpanY(target))) {
                    return true;
                }
            }
        }
        return false;
    }

    // the main target of the opposing army is checked last
    private int findFirstCollidingX() {
        int i;
        if (flipped) {
            for (i = 0; i < world.armyB.length; i++) {
                // enemyIndex is skipped here, so the main target is tested exactly once, after all
                // the others. A hit on it is returned only if no other object collides.
                if (i != world.enemyIndex) {
                    if (collidesX(world.armyB[i])) return i;
                }
            }
            if (collidesX(world.armyB[world.enemyIndex]))
                return world.enemyIndex;
        } else {
            for (i = 0; i < world.armyA.length; i++) {
                if (i != world.mainIndex) {
                    if (collidesX(world.armyA[i])) return i;
                }
            }
            if (collidesX(world.armyA[world.mainIndex]))
                return world.mainIndex;
        }
        return -1;
    }

}
