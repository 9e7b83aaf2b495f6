/**
 * Base for units on two sides. The flipped flag picks the side: flipped units strike unitListB and
 * armyB, the others strike unitList and armyA. Kinds come in pairs that share behaviour in every
 * switch here: 0 and 3, 1 and 4, 2 and 5.
 */
public abstract class Unit {

    public int cooldown;
    int posX, posY;
    private int frameTimer;
    private int frameIndex3;
    private int keyUp;
    private int keyRight;
    private int animFrame;
    private int attackCooldown;
    int health;
    int maxHealth;
    int kind;
    private int slot;
    private boolean flipped;
    /**
     * Static, so it is already set when the instance initializer below reads entries 2 and 5.
     */
    private static int[] speedTable = new int[]{20, 9, 188, 20, 9, 144};
    /**
     * Six rows, one for each kind from 0 to 5. The second value is always twice the first, so 128
     * gives 256, 188 gives 376 and 144 gives 288.
     */
    private int[][] imageUnitSizes = new int[][]{
                                        {128, 128 << 1},
                                        {128, 128 << 1},
                                        {speedTable[2], speedTable[2] << 1},
                                        {128, 128 << 1},
                                        {128, 128 << 1},
                                        {speedTable[5], speedTable[5] << 1}
                                    };
    private static int[] costTable;

    int mode;
    int state;
    int centerX;
    private int barWidth;
    int animId,
        cooldown2;
    int frameIndex2;
    private int barFill;
    private boolean activated;
    int counter2;
    private AttackEffect animation;
    private int scoreValue;
    private int counterS,
        bounceCount,
        counterU, counterV, counterW,
        flashLevel;
    private static boolean[] blocked;

    private int counter;
    boolean active,
            active2;
    private static int[][] collisionBoxes;
    private SpriteMover arena;
    private GameCanvas world;
    private int bonusCount;

    /**
     * Rolls a dodge first, then either kills the unit or subtracts the damage. An inactive unit
     * ignores the hit entirely.
     */
    private void takeDamage(int damage, Unit attacker) {
        if (!isActive()) {
            return;
        }
        // some pairings of kinds may avoid the hit by chance
        switch (kind) {
            case 0:
            case 3:
                // Kinds 0 and 3 can dodge only hits from kinds 0 and 3. The dodge returns without
                // changing the action.
                if (attacker.kind != 0 && attacker.kind != 3 || Gameutil.nextValueA() != 1) {
                    break;
                }
                return;
            case 1:
            case 4:
                // State 3 is the hurt action that the end of this method sets. While a unit is in
                // it, the dodge uses a different roll.
                if (state == 3) {
                    if (Gameutil.nextValueB() == 1) {
                        setAction(6);
                        return;
                    }
                    break;
                }
                if (Gameutil.nextValueA() == 1) {
                    setAction(6);
                    return;
                }
                break;
            case 2:
            case 5:
                // Kinds 2 and 5 can dodge only hits from kinds 1 and 4.
                if (attacker.kind != 1 && attacker.kind != 4 || Gameutil.nextValueB() != 1) {
                    break;
                }
                return;
            default:
                break;
        }
        if (active2 && mode == 0) {
            active = false;
        }
        attacker.barWidth = mode;
        // Death needs damage strictly greater than health. A hit equal to health leaves health at
        // 0 and goes through the hurt path below.
        if (health < damage) {
            // A drop is rolled only for a unit that is not flipped, and only while counterS is 5.
            if (!flipped && counterS == 5) {
                // may drop a bonus item
                if (!Gameutil.intersects(hitLeft(attacker), getTopY(attacker) - 1, hitWidth(attacker), hitSize(),
                        world.armyA[world.armyATarget].x, world.armyA[world.armyATarget].y,
                        world.armyA[world.armyATarget].size, world.armyA[world.armyATarget].size)) {
                    if (!Gameutil.intersects(hitLeft(attacker), getTopY(attacker) - 1, hitWidth(attacker), hitSize(),
                            world.armyB[world.armyBTarget].x, world.armyB[world.armyBTarget].y,
                            world.armyB[world.armyBTarget].size, world.armyB[world.armyBTarget].size)) {
                        // The drop chance comes from roll B for a mode 0 attacker and from roll C
                        // otherwise. The value roll is inverted between mode 0 and other
                        // defenders. A value of 100 later heals and a value of 10 adds to the
                        // score.
                        if (attacker.mode == 0) {
                            if (Gameutil.nextValueB() == 1) {
                                if (mode == 0) {
                                    if (Gameutil.nextValueD() != 1) {
                                        scoreValue = 10;
                                    } else {
                                        scoreValue = 100;
                                    }
                                } else if (Gameutil.nextValueD() == 1) {
                                    scoreValue = 10;
                                } else {
                                    scoreValue = 100;
                                }
                                setState2(2);
                            }
                        } else if (Gameutil.nextValueC() == 1) {
                            if (mode == 0) {
                                if (Gameutil.nextValueD() != 1) {
                                    scoreValue = 10;
                                } else {
                                    scoreValue = 100;
                                }
                            } else if (Gameutil.nextValueD() == 1) {
                                scoreValue = 10;
                            } else {
                                scoreValue = 100;
                            }
                            setState2(2);
                        }
                    }
                }
            }
            setAction(2);
            // Both branches return, so a killed unit never reaches the subtraction below. Any
            // exception from the loss counters is swallowed.
            try {
                if (flipped) {
                    world.lossesB += 1L;
                    return;
                }
                world.lossesA += 1L;
                return;
            } catch (Exception e) {
                return;
            }
        }
        health -= damage;
        // Recomputes barFill from the new health.
        setMovePoints(health);
        // A mode 0 defender hit by an attacker whose mode is not 0 takes the damage without the
        // hurt action.
        if (mode != 0 || attacker.mode == 0) {
            setAction(3);
        }
    }

    /**
     * Damages only the first army entry this unit touches, then returns true.
     */
    private boolean hitDefender() {
        if (flipped) {
            for (int i = 0; i < world.armyB.length; i++) {
                if (touches(world.armyB[i])) {
                    world.armyB[i].takeDamage(getRange(world.armyB[i]), mode);
                    return true;
                }
            }
            return false;
        }
        for (int i = 0; i < world.armyA.length; i++) {
            if (touches(world.armyA[i])) {
                world.armyA[i].takeDamage(getRange(world.armyA[i]), mode);
                return true;
            }
        }
        return false;
    }

    /**
     * The target list follows the side. Returns true once a single target is damaged. Kind 0
     * outside state 4 instead damages every reachable unit and returns whether any was hit.
     */
    private boolean looseCheck() {
        int hiY = 9999;
        int id = 0;
        boolean b = false;
        switch (kind) {
            case 0:
                if (state == 4) {
                    if (flipped) {
                        for (int i = 0; i < world.unitListB.size(); i++) {
                            if (canReach((Unit) world.unitListB.get(i))) {
                                // Both passes must compute this value with the same expression, or
                                // the second pass finds no match. A value above 9999 never lowers
                                // hiY, so such a unit is never hit.
                                int ans = Math.abs(posX - ((Unit) world.unitListB.get(i)).posX + Math.abs(posY - ((Unit) world.unitListB.get(i)).posY));
                                if (hiY > ans) {
                                    hiY = ans;
                                }
                                // If entry 0 is reachable, the search stops there, so entry 0 wins
                                // over nearer units. The same applies to kind 3.
                                if (i == 0) {
                                    break;
                                }
                            }
                        }
                        // On equal values, the unit with the lowest index takes the hit.
                        for (int i = 0; i < world.unitListB.size(); i++) {
                            if (canReach((Unit) world.unitListB.get(i))
                                    && hiY == Math.abs(posX - ((Unit) world.unitListB.get(i)).posX + Math.abs(posY - ((Unit) world.unitListB.get(i)).posY))) {
                                ((Unit) world.unitListB.get(i)).takeDamage(getRange(world.unitListB.get(i)), this);
                                return true;
                            }
                        }
                    } else {
                        for (int i = 0; i < world.unitList.size(); i++) {
                            if (canReach((Unit) world.unitList.get(i))) {
                                int ans = Math.abs(posX - ((Unit) world.unitList.get(i)).posX + Math.abs(posY - ((Unit) world.unitList.get(i)).posY));
                                if (hiY > ans) {
                                    hiY = ans;
                                }
                                if (i == 0) {
                                    break;
                                }
                            }
                        }
                        for (int i = 0; i < world.unitList.size(); i++) {
                            if (canReach((Unit) world.unitList.get(i))
                                    && hiY == Math.abs(posX - ((Unit) world.unitList.get(i)).posX + Math.abs(posY - ((Unit) world.unitList.get(i)).posY))) {
                                ((Unit) world.unitList.get(i)).takeDamage(getRange(world.unitList.get(i)), this);
                                return true;
                            }
                        }
                    }
                } else {
                    if (flipped) {
                        for (int i = 0; i < world.unitListB.size(); i++) {
                            if (canReach((Unit) world.unitListB.get(i))) {
                                ((Unit) world.unitListB.get(i)).takeDamage(getRange(world.unitListB.get(i)), this);
                                b = true;
                            }
                        }
                    } else {
                        for (int i = 0; i < world.unitList.size(); i++) {
                            if (canReach((Unit) world.unitList.get(i))) {
                                ((Unit) world.unitList.get(i)).takeDamage(getRange(world.unitList.get(i)), this);
                                b = true;
                            }
                        }
                    }
                }
                break;
            case 1:
            case 2:
            case 4:
            case 5:
                if (flipped) {
                    for (int i = 0; i < world.unitListB.size(); i++) {
                        if (canReach((Unit) world.unitListB.get(i))) {
                            int ans3 = Math.abs(posX - ((Unit) world.unitListB.get(i)).posX + Math.abs(posY - ((Unit) world.unitListB.get(i)).posY));
                            if (hiY > ans3) {
                                hiY = ans3;
                            }
                        }
                    }
                    for (int i = 0; i < world.unitListB.size(); i++) {
                        if (canReach((Unit) world.unitListB.get(i))
                                && hiY == Math.abs(posX - ((Unit) world.unitListB.get(i)).posX + Math.abs(posY - ((Unit) world.unitListB.get(i)).posY))) {
                            ((Unit) world.unitListB.get(i)).takeDamage(getRange(world.unitListB.get(i)), this);
                            return true;
                        }
                    }
                } else {
                    for (int i = 0; i < world.unitList.size(); i++) {
                        if (canReach((Unit) world.unitList.get(i))) {
                            int ans3 = Math.abs(posX - ((Unit) world.unitList.get(i)).posX + Math.abs(posY - ((Unit) world.unitList.get(i)).posY));
                            if (hiY > ans3) {
                                hiY = ans3;
                            }
                        }
                    }
                    for (int i = 0; i < world.unitList.size(); i++) {
                        if (canReach((Unit) world.unitList.get(i))
                                && hiY == Math.abs(posX - ((Unit) world.unitList.get(i)).posX + Math.abs(posY - ((Unit) world.unitList.get(i)).posY))) {
                            ((Unit) world.unitList.get(i)).takeDamage(getRange(world.unitList.get(i)), this);
                            return true;
                        }
                    }
                }
                break;
            case 3:
                if (flipped) {
                    for (int i = 0; i < world.unitListB.size(); i++) {
                        if (canReach((Unit) world.unitListB.get(i))) {
                            int ans2 = Math.abs(posX - ((Unit) world.unitListB.get(i)).posX + Math.abs(posY - ((Unit) world.unitListB.get(i)).posY));
                            if (hiY > ans2) {
                                hiY = ans2;
                            }
                            if (i == 0) {
                                break;
                            }
                        }
                    }
                    for (int i = 0; i < world.unitListB.size(); i++) {
                        if (canReach((Unit) world.unitListB.get(i))
                                && hiY == Math.abs(posX - ((Unit) world.unitListB.get(i)).posX + Math.abs(posY - ((Unit) world.unitListB.get(i)).posY))) {
                            ((Unit) world.unitListB.get(i)).takeDamage(getRange(world.unitListB.get(i)), this);
                            return true;
                        }
                    }
                } else {
                    for (int i = 0; i < world.unitList.size(); i++) {
                        if (canReach((Unit) world.unitList.get(i))) {
                            int ans2 = Math.abs(posX - ((Unit) world.unitList.get(i)).posX + Math.abs(posY - ((Unit) world.unitList.get(i)).posY));
                            if (hiY > ans2) {
                                hiY = ans2;
                            }
                            if (i == 0) {
                                break;
                            }
                        }
                    }
                    for (int i = 0; i < world.unitList.size(); i++) {
                        if (canReach((Unit) world.unitList.get(i))
                                && hiY == Math.abs(posX - ((Unit) world.unitList.get(i)).posX + Math.abs(posY - ((Unit) world.unitList.get(i)).posY))) {
                            ((Unit) world.unitList.get(i)).takeDamage(getRange(world.unitList.get(i)), this);
                            return true;
                        }
                    }
                }
                break;
            default:
                break;
        }
        return b;
    }

    /**
     * Among units in the area, targetMode 1 picks the largest right edge (left plus span) and any
     * other mode picks the smallest left edge. The first unit with that value is hit. Returns
     * false when no unit is in the area.
     */
    private boolean checkRegion() {
        int hiX = 9999;
        boolean b = true;
        int id = 0;
        if (flipped) {
            for (int i = 0; i < world.unitListB.size(); i++) {
                if (isInArea((Unit) world.unitListB.get(i))) {
                    if (animation.targetMode == 1) {
                        // While b is true, no candidate has been seen yet, so the first one seeds
                        // hiX instead of being compared with 9999.
                        if (b) {
                            hiX = getLeftX((Unit) world.unitListB.get(i)) + getSpanX((Unit) world.unitListB.get(i));
                            b = false;
                        } else {
                            int ans = getLeftX((Unit) world.unitListB.get(i)) + getSpanX((Unit) world.unitListB.get(i));
                            if (hiX < ans) {
                                hiX = ans;
                            }
                        }
                    } else if (b) {
                        hiX = getLeftX((Unit) world.unitListB.get(i));
                        b = false;
                    } else if (hiX > getLeftX((Unit) world.unitListB.get(i))) {
                        hiX = getLeftX((Unit) world.unitListB.get(i));
                    }
                }
            }
            for (int i = 0; i < world.unitListB.size(); i++) {
                if (isInArea((Unit) world.unitListB.get(i))) {
                    if (animation.targetMode == 1) {
                        if (hiX == getLeftX((Unit) world.unitListB.get(i)) + getSpanX((Unit) world.unitListB.get(i))) {
                            ((Unit) world.unitListB.get(i)).takeDamage(getRange(world.unitListB.get(i)), this);
                            // Resetting the animation state ends the projectile, so it hits at
                            // most one unit.
                            animation.setState(0);
                            return true;
                        }
                    } else if (hiX == getLeftX((Unit) world.unitListB.get(i))) {
                        ((Unit) world.unitListB.get(i)).takeDamage(getRange(world.unitListB.get(i)), this);
                        animation.setState(0);
                        return true;
                    }
                }
            }
            return false;
        }
        for (int i = 0; i < world.unitList.size(); i++) {
            if (isInArea((Unit) world.unitList.get(i))) {
                if (animation.targetMode == 1) {
                    if (b) {
                        hiX = getLeftX((Unit) world.unitList.get(i)) + getSpanX((Unit) world.unitList.get(i));
                        b = false;
                    } else {
                        int ans = getLeftX((Unit) world.unitList.get(i)) + getSpanX((Unit) world.unitList.get(i));
                        if (hiX < ans) {
                            hiX = ans;
                        }
                    }
                } else if (b) {
                    hiX = getLeftX((Unit) world.unitList.get(i));
                    b = false;
                } else if (hiX > getLeftX((Unit) world.unitList.get(i))) {
                    hiX = getLeftX((Unit) world.unitList.get(i));
                }
            }
        }
        for (int i = 0; i < world.unitList.size(); i++) {
            if (isInArea((Unit) world.unitList.get(i))) {
                if (animation.targetMode == 1) {
                    if (hiX == getLeftX((Unit) world.unitList.get(i)) + getSpanX((Unit) world.unitList.get(i))) {
                        ((Unit) world.unitList.get(i)).takeDamage(getRange(world.unitList.get(i)), this);
                        animation.setState(0);
                        return true;
                    }
                } else if (hiX == getLeftX((Unit) world.unitList.get(i))) {
                    ((Unit) world.unitList.get(i)).takeDamage(getRange(world.unitList.get(i)), this);
                    animation.setState(0);
                    return true;
                }
            }
        }
        return false;
    }

    private boolean checkRegionY() {
        // Hits only while the animation is live. The reset below keeps it from hitting again.
        if (animation.state != 0) {
            if (flipped) {
                for (int i = 0; i < world.armyB.length; i++) {
                    if (collidesY(world.armyB[i])) {
                        world.armyB[i].takeDamage(getRange(world.armyB[i]), mode);
                        animation.setState(0);
                        return true;
                    }
                }
                return false;
            }
            for (int i = 0; i < world.armyA.length; i++) {
                if (collidesY(world.armyA[i])) {
                    world.armyA[i].takeDamage(getRange(world.armyA[i]), mode);
                    animation.setState(0);
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    private boolean attackRegion() {
        if (world.battle != null) {
            if (isOnTurn()) {
                if (world.battle.isActiveState()) {
                    // Quick horizontal test: half of hitSize on each side of animation.x must
                    // overlap the battle's horizontal extent before the rectangle test runs.
                    if ((animation.x - (hitSize() >> 1)) < (world.battle.getX() + world.battle.getWidth())) {
                        if ((animation.x + (hitSize() >> 1)) > world.battle.getX()) {
                            if (Gameutil.intersects(animation.rectX, animation.rectY, animation.rectWidth,
                                    Math.abs(animation.x - animation.rectY) + 1, world.battle.getHitX(),
                                    world.battle.box.getY(), world.battle.box.getWidth(), world.battle.box.getHeight())) {
                                world.battle.takeDamage(getRange(world.battle), mode);
                                animation.setState(0);
                                return true;
                            }
                        }
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Only entry 0 of unitList can collect the pickup, which is a 16 by 16 box at bounceCount and
     * counterU. Returns true on overlap even when nothing is applied.
     */
    private boolean weaponHitsIt() {
        boolean b = false;
        if (((Unit) world.unitList.get(0)).isActive()) {
            if (Gameutil.intersects(bounceCount, counterU, 16, 16, getBoxLeft((Unit) world.unitList.get(0)), getTopY((Unit) world.unitList.get(0)), arena.width, arena.height)) {
                switch (scoreValue) {
                    case 100:
                        // At full health the heal is skipped and the pickup stays, with no switch
                        // to state 4.
                        if (((Unit) world.unitList.get(0)).health < ((Unit) world.unitList.get(0)).maxHealth) {
                            ((Unit) world.unitList.get(0)).addHealth(100);
                            setState2(4);
                        }
                        break;
                    case 10:
                        world.out += scoreValue;
                        // The score is capped at 9999.
                        if (world.out > 9999) {
                            world.out = 9999;
                        }
                        setState2(4);
                        break;
                    default:
                        break;
                }
                b = true;
            }
        }
        return b;
    }

    /**
     * Kinds 0 and 3 choose action 5 using roll B, kinds 1 and 4 using roll A. Kinds 2 and 5 always
     * take action 4.
     */
    private void pickIdleAction() {
        switch (kind) {
            case 0:
            case 3:
                if (Gameutil.nextValueB() == 1) {
                    setAction(5);
                } else {
                    setAction(4);
                }
                break;
            case 1:
            case 4:
                if (Gameutil.nextValueA() == 1) {
                    setAction(5);
                } else {
                    setAction(4);
                }
                break;
            case 2:
            case 5:
                setAction(4);
                break;
            default:
                break;
        }
    }

    /**
     * barFill is a 0 to 32 scale when health is between 0 and maxHealth. For example, 50 of 200
     * gives 1600 / 200 = 8. maxHealth must not be 0, or the integer division throws.
     */
    final void setMovePoints(int h) {
        health = h;
        barFill = (health << 5) / maxHealth;
    }

    /**
     * The parameter hides the field state. This method sets counterS and never changes state.
     */
    private void setState2(int state) {
        switch (state) {
            case 3:
                flashLevel = 222;
                break;
            case 1:
                flashLevel = 555;
                counterU = counterV;
                break;
            case 4:
                // The addition binds before the shift, so this is bounceCount + 8 - ((16 + w) >>
                // 1). For w = 20, that is bounceCount + 8 - 18, which equals bounceCount - 10.
                bounceCount = bounceCount + 8 - (16 + Gameutil.charFont.stringWidth("+" + scoreValue) >> 1);
                flashLevel = 60;
                break;
            // Places the pickup centred on posX, one image height above posY. counterU starts 33
            // pixels above counterV.
            case 2:
                counter = 0;
                bounceCount = posX - (world.appleImage.getWidth() >> 1);
                counterV = posY - world.appleImage.getHeight();
                counterU = counterV - 33;
                counterW = 0;
                break;
            default:
                break;
        }
        // Assigned after the switch, so case 4 still sees the old bounceCount and scoreValue.
        counterS = state;
    }

    final void setAction(int s) {
        switch (s) {
            case 0:
                setFrame(0);
                break;
            case 1:
                setFrame(1);
                break;
            // Death. Only flipped units change the shared counters or the counter2 values of both
            // lists. Health drops to 0 and barWidth becomes -1.
            case 2:
                switch (kind) {
                    case 0:
                    case 3:
                        if (flipped) {
                            for (int i = 0; i < world.unitList.size(); i++) {
                                ((Unit) world.unitList.get(i)).counter2 = 5;
                            }
                            for (int i = 0; i < world.unitListB.size(); i++) {
                                ((Unit) world.unitListB.get(i)).counter2 = 6;
                            }
                        }
                        break;
                    case 1:
                    case 4:
                        if (flipped) {
                            world.myAlive--;
                        }
                        break;
                    case 2:
                    case 5:
                        if (flipped) {
                            world.enemyAlive--;
                        }
                        break;
                    default:
                        break;
                }
                barWidth = -1;
                setMovePoints(0);
                setFrame(2);
                break;
            case 3:
                setFrame(3);
                break;
            case 4:
                activated = false;
                setFrame(4);
                break;
            case 5:
                activated = false;
                setFrame(5);
                break;
            case 6:
                setFrame(6);
                break;
            case 7:
                switch (kind) {
                    case 0:
                    case 3:
                        // A flipped kind 0 or 3 gets a far shorter cooldown than an unflipped one:
                        // 44 against 999.
                        if (flipped) {
                            cooldown = 44;
                        } else {
                            cooldown = 999;
                        }
                        break;
                    case 1:
                        cooldown = 444;
                        break;
                    case 2:
                        cooldown = 444;
                        break;
                    case 4:
                        cooldown = 200;
                        break;
                    case 5:
                        cooldown = 200;
                        break;
                    default:
                        break;
                }
                setFrame(7);
                break;
            case 9:
                setMovePoints(0);
                cooldown = 33;
                setFrame(9);
                break;
            // Respawn at full health. The arena position must be set before syncFromBox so that
            // the unit follows it.
            case 10:
                setMovePoints(maxHealth);
                // enter from the left or the right edge depending on the side
                if (flipped) {
                    // Starts one full width left of 0, so the unit begins off screen.
                    arena.x = 0 - arena.width;
                    arena.direction = 4;
                } else {
                    arena.x = 0 + world.viewZoomUI.offsetX;
                    arena.direction = 3;
                }
                arena.y = world.viewZoomUI.offsetY + 64;
                syncFromBox();
                setFrame(0);
                break;
            default:
                break;
        }
        // Stored after setFrame, so setFrame still sees the previous action. Values with no case,
        // such as 8, change state without setting a frame.
        state = s;
    }
}
