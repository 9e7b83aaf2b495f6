/**
 * Base for units driven by a numeric state. update2() chooses targets and moves by kind,
 * handleState() and handleStop() turn the current state into the next action, and flipped chooses
 * which side's lists of world units and objects apply.
 */
public abstract class Unit {
    public int cooldown;
    int posX;
    int posY;
    private int frameTimer;
    private int frameIndex3;
    private int holdTime;
    private int actionTimer;
    private int keyUp;
    private int keyDown;
    private int keyRight;
    private int keyFire;
    private int animFrame;
    private int attackCooldown;
    private int health;
    int kind;
    private int slot;
    private boolean flipped;
    private static int[] speedTable = {20, 9, 188, 20, 9, 144};
    /**
     * Entries 2 and 5 are built from speedTable, so changing speedTable[2] or speedTable[5] also
     * resizes those frames. Each pair is {w, w << 1}: 188 gives {188, 376} and 144 gives {144,
     * 288}. The other kinds use {128, 256}. Static initializers run before any instance exists, so
     * speedTable is always filled when this runs.
     */
    private int[][] frameSizes = {{128, 256}, {128, 256}, {speedTable[2], speedTable[2] << 1}, {128, 256}, {128, 256},
            {speedTable[5], speedTable[5] << 1}};
    private static int[] frameTable;
    private static int[] baseDelays;
    private static int[][] animTable;
    int mode;
    int state;
    private static int[] animTable2;
    private static int[] aimTable;
    private static int[] durationTable;
    int centerX;
    private int barWidth;
    int animId;
    int cooldown2;
    int frameIndex2;
    int animState;
    private Figure animation;
    private int spareTimer;
    private int counterS;
    private int bounceCount;
    private int counterU;
    private int counterV;
    private int counterW;
    private static boolean[] blocked;
    boolean active;
    boolean active2;
    private SpriteMover arena;
    private GameCanvas world;

    /**
     * Maps the current state to its next step. States 0, 3 (once ready), 4 and 5 (once idle), 6
     * (once animState is 0) and 10 (once in range) lead to setAction(1). States 1 and any unlisted
     * value change nothing.
     */
    private void handleState() {
        switch (state) {
            case 0:
                setAction(1);
                return;
            case 1:
                return;
            case 2:
                idleAction();
                return;
            case 3:
                if (isReady()) {
                    setAction(1);
                    return;
                }
                return;
            case 4:
            case 5:
                // activate() is evaluated before the kind test, so it runs for every kind and only
                // drawSprite() is limited to kinds 2 and 5. Putting the kind test first would stop
                // activate() from running for the other kinds.
                if (activate()
                        && (kind == 2 || kind == 5)) {
                    drawSprite();
                }
                if (isIdle()) {
                    setAction(1);
                    return;
                }
                return;
            case 6:
                if (animState == 0) {
                    setAction(1);
                    return;
                }
                return;
            case 7:
                updateCooldown();
                return;
            case 8:
                trySpend();
                return;
            case 9:
                updateCooldown2();
                return;
            case 10:
                if (isInRange()) {
                    setAction(1);
                    return;
                }
                return;
        }
    }

    /**
     * Moves the unit to action 2 from most states. States 2, 7 and 9 keep running their own
     * routines, state 3 waits until isReady() is true, and state 8 and unknown states are left
     * unchanged.
     */
    private void handleStop() {
        switch (state) {
            case 0:
                setAction(2);
                return;
            case 1:
                setAction(2);
                return;
            case 2:
                idleAction();
                return;
            case 3:
                if (isReady()) {
                    // break falls through to the shared setAction(2) after the switch, as case 10
                    // does as well.
                    break;
                }
                return;
            case 4:
            case 5:
                setAction(2);
                return;
            case 6:
                setAction(2);
                return;
            case 7:
                updateCooldown();
                return;
            // Unlike handleState(), state 8 does not call trySpend() here.
            case 8:
                return;
            case 9:
                updateCooldown2();
                return;
            case 10:
                break;
            default:
                return;
        }
        setAction(2);
    }

    /**
     * Per-tick decision for one unit. Kinds 0, 1, 3 and 4 share one priority order, kinds 2 and 5
     * use another, and any other kind does nothing. The indexes the find methods return refer to
     * the right-hand lists when flipped and to the left-hand lists otherwise.
     */
    private void update2() {
        // flipped units work with the right-hand lists of the world, the others with the left-hand ones
        int centerLimit;
        if (flipped) {
            centerLimit = world.rightBaseIndex;
        } else {
            centerLimit = world.leftBaseIndex;
        }
        int spare1 = 0;
        int spare2 = 0;
        // spare1 and spare2 are not read in the code shown.
        switch (kind) {
            case 0:
            case 1:
            case 3:
            case 4:
                switch (state) {
                    case 0:
                    case 1:
                            int firstHit = findFirstHit();
                            int secondHit = findSecondHit();
                            // For kinds 0, 1, 3 and 4 the special target is checked before hostile
                            // units and objects. Kinds 2 and 5 check units first. Both
                            // findFirstHit() and findSecondHit() are called before any of these
                            // checks, even when their result is not used.
                            if (overlapsSpecialFirst()) {
                                // centerX becomes 1 only when the target lies strictly left of
                                // posX. A target at the same x gives 0. finishTurn() then ends
                                // this tick.
                                if (world.specialTarget.position.x < posX) {
                                    centerX = 1;
                                } else {
                                    centerX = 0;
                                }
                                finishTurn();
                                return;
                            }
                            // firstHit indexes the unit list and secondHit indexes the object
                            // array. Both use -1 for nothing found.
                            if (firstHit != -1) {
                                if (flipped) {
                                    if (((Unit) world.rightUnits.get(firstHit)).posX < posX) {
                                        centerX = 1;
                                    } else {
                                        centerX = 0;
                                    }
                                } else if (((Unit) world.leftUnits.get(firstHit)).posX < posX) {
                                    centerX = 1;
                                } else {
                                    centerX = 0;
                                }
                                finishTurn();
                                return;
                            } else if (secondHit != -1) {
                                if (flipped) {
                                    if (world.rightObjects[secondHit].x < posX) {
                                        centerX = 1;
                                    } else {
                                        centerX = 0;
                                    }
                                } else if (world.leftObjects[secondHit].x < posX) {
                                    centerX = 1;
                                } else {
                                    centerX = 0;
                                }
                                finishTurn();
                                return;
                            } else {
                                // These two lookups run only when neither the special target nor
                                // any hit was found. Both return -1 when nothing qualifies.
                                int nearestObject = findNearestObject();
                                int nearestTarget = findNearestTarget2();
                                // For these kinds, a reachable item takes priority over every
                                // object and unit. Kinds 2 and 5 check canReachItem() only after
                                // finding neither an object nor a unit. In state 1 the unit
                                // switches to action 0; in state 0 it runs checkSpecialHit()
                                // instead.
                                if (canReachItem()) {
                                    if (state == 1) {
                                        setAction(0);
                                    } else {
                                        checkSpecialHit();
                                    }
                                } else if (nearestObject != -1 && nearestTarget != -1) {
                                       int topEdge = 0;
                                    if (flipped) {
                                           int distObj;
                                           if (world.rightObjects[nearestObject].type == 3){
                                            // Objects of type 3 are measured by horizontal
                                            // distance from their x alone. Other objects use the
                                            // Manhattan distance from their horizontal centre.
                                            // Example: posX 100, posY 50, object x 60, width 40, y
                                            // 30 gives a centre of 80 and a distance of |100-80| +
                                            // |50-30| = 40.
                                            distObj =
                                                        Math.abs(posX - world.rightObjects[nearestObject].getX());
                                           } else{
                                                distObj = Math.abs(posX - (world.rightObjects[nearestObject].getX() + (world.rightObjects[nearestObject].getWidth() >> 1))) + Math.abs(posY - world.rightObjects[nearestObject].getY());

                                           }
                                            int dist;
                                            // A unit is chosen over the object only when it is
                                            // strictly closer. A unit at (110, 70) against the 40
                                            // above gives 10 + 20 = 30 and wins. Equal distances
                                            // go to the object.
                                            if ((dist = Math.abs(((Unit) world.rightUnits.get(nearestTarget)).posX - posX) + Math.abs(((Unit) world.rightUnits.get(nearestTarget)).posY - posY)) < distObj) {
                                                // The mover's own box starts one pixel above
                                                // getTopY(this). A unit target is sized with
                                                // arena.pieceWidth and arena.pieceHeight, while an
                                                // object target keeps its own width and height.
                                                planMove(getLeftEdge(this), getTopY(this) - 1,
                                                        getWidthFor(this), getFrameHeight(),
                                                        getLeftX((Unit) world.rightUnits.get(nearestTarget)),
                                                        getTopY((Unit) world.rightUnits.get(nearestTarget)),
                                                        arena.pieceWidth, arena.pieceHeight);
                                            } else if (nearestObject == centerLimit) {
                                                planMove(getLeftEdge(this), getTopY(this) - 1,
                                                        getWidthFor(this), getFrameHeight(),
                                                        world.rightObjects[nearestObject].getX(),
                                                        world.rightObjects[nearestObject].getY(),
                                                        world.rightObjects[nearestObject].getWidth(),
                                                        world.rightObjects[nearestObject].getHeight());
                                            } else {
                                                planMove(getLeftEdge(this), getTopY(this) - 1,
                                                        getWidthFor(this), getFrameHeight(),
                                                        world.rightObjects[nearestObject].getX(),
                                                        world.rightObjects[nearestObject].getY(),
                                                        world.rightObjects[nearestObject].getWidth(),
                                                        world.rightObjects[nearestObject].getHeight());
                                            }
                                    } else{
                                            int distObj;
                                        if (world.leftObjects[nearestObject].type == 3){
                                            distObj =
                                                    Math.abs(posX - world.leftObjects[nearestObject].getX());
                                        } else{
                                            distObj = Math.abs(posX - (world.leftObjects[nearestObject].getX() + (world.leftObjects[nearestObject].getWidth() >> 1))) + Math.abs(posY - world.leftObjects[nearestObject].getY());

                                        }
                                            int dist;
                                            if ((dist = Math.abs(((Unit) world.leftUnits.get(nearestTarget)).posX - posX) + Math.abs(((Unit) world.leftUnits.get(nearestTarget)).posY - posY)) < distObj) {
                                                planMove(getLeftEdge(this), getTopY(this) - 1,
                                                        getWidthFor(this), getFrameHeight(),
                                                        getLeftX((Unit) world.leftUnits.get(nearestTarget)),
                                                        getTopY((Unit) world.leftUnits.get(nearestTarget)),
                                                        arena.pieceWidth, arena.pieceHeight);
                                            } else if (nearestObject == centerLimit) {
                                                planMove(getLeftEdge(this), getTopY(this) - 1,
                                                        getWidthFor(this), getFrameHeight(),
                                                        world.leftObjects[nearestObject].getX(),
                                                        world.leftObjects[nearestObject].getY(),
                                                        world.leftObjects[nearestObject].getWidth(),
                                                        world.leftObjects[nearestObject].getHeight());
                                            } else {
                                                planMove(getLeftEdge(this), getTopY(this) - 1,
                                                        getWidthFor(this), getFrameHeight(),
                                                        world.leftObjects[nearestObject].getX(),
                                                        world.leftObjects[nearestObject].getY(),
                                                        world.leftObjects[nearestObject].getWidth(),
                                                        world.leftObjects[nearestObject].getHeight());
                                            }
                                    }

                                    // Only state 1 switches to action 0 after a route is planned.
                                    // State 0 returns and keeps its current action, so the plan is
                                    // made again on later ticks.
                                    if (state == 1) {
                                        setAction(0);
                                    } else {
                                        return;
                                    }
                                } else if (nearestObject != -1) {
                                    if (flipped) {
                                        if (nearestObject == centerLimit) {
                                            planMove(getLeftEdge(this), getTopY(this) - 1,
                                                    getWidthFor(this), getFrameHeight(),
                                                    world.rightObjects[nearestObject].getX(),
                                                    world.rightObjects[nearestObject].getY(),
                                                    world.rightObjects[nearestObject].getWidth(),
                                                    world.rightObjects[nearestObject].getHeight());
                                        } else {
                                            planMove(getLeftEdge(this), getTopY(this) - 1,
                                                    getWidthFor(this), getFrameHeight(),
                                                    world.rightObjects[nearestObject].getX(),
                                                    world.rightObjects[nearestObject].getY(),
                                                    world.rightObjects[nearestObject].getWidth(),
                                                    world.rightObjects[nearestObject].getHeight());
                                        }
                                    } else if (nearestObject == centerLimit) {
                                        planMove(getLeftEdge(this), getTopY(this) - 1,
                                                getWidthFor(this), getFrameHeight(),
                                                world.leftObjects[nearestObject].getX(),
                                                world.leftObjects[nearestObject].getY(),
                                                world.leftObjects[nearestObject].getWidth(),
                                                world.leftObjects[nearestObject].getHeight());
                                    } else {
                                        planMove(getLeftEdge(this), getTopY(this) - 1,
                                                getWidthFor(this), getFrameHeight(),
                                                world.leftObjects[nearestObject].getX(),
                                                world.leftObjects[nearestObject].getY(),
                                                world.leftObjects[nearestObject].getWidth(),
                                                world.leftObjects[nearestObject].getHeight());
                                    }

                                    if (state == 1) {
                                        setAction(0);
                                    } else {
                                        return;
                                    }
                                } else if (nearestTarget != -1) {
                                    if (flipped) {
                                        planMove(getLeftEdge(this), getTopY(this) - 1,
                                                getWidthFor(this), getFrameHeight(),
                                                getLeftX((Unit) world.rightUnits.get(nearestTarget)),
                                                getTopY((Unit) world.rightUnits.get(nearestTarget)),
                                                arena.pieceWidth, arena.pieceHeight);
                                    } else {
                                        planMove(getLeftEdge(this), getTopY(this) - 1,
                                                getWidthFor(this), getFrameHeight(),
                                                getLeftX((Unit) world.leftUnits.get(nearestTarget)),
                                                getTopY((Unit) world.leftUnits.get(nearestTarget)),
                                                arena.pieceWidth, arena.pieceHeight);
                                    }

                                    if (state == 1) {
                                        setAction(0);
                                    } else {
                                        return;
                                    }
                                } else {
                                    // Reached only when there is no reachable item, object or
                                    // unit.
                                    wander();
                                }
                            }

                        return;
                    case 2:
                            idleAction();

                            return;
                    case 3:
                            // When ready, this calls handleState(), which reads state again. Since
                            // state is still 3 there, isReady() runs a second time in the same
                            // tick, and setAction(1) happens only if that second call is also
                            // true.
                            if (isReady()) {
                                handleState();
                            }

                            return;
                    case 4:
                    case 5:
                            // If attackBest() lands nothing, the special target is hit when it
                            // overlaps; otherwise an adjacent attack is tried. The idle check
                            // below runs whether or not activate() succeeded.
                            if (activate()) {
                                if (!attackBest()) {
                                    if (overlapsSpecialSecond()) {
                                        // The damage passed to takeHit comes from getRange()
                                        // measured against the special target, together with the
                                        // current mode.
                                        world.specialTarget.takeHit(getRange(world.specialTarget), mode);

                                    } else {
                                        attackAdjacent();

                                    }
                                }
                            }

                            // Runs every tick in states 4 and 5, including ticks where activate()
                            // returned false.
                            if (isIdle()) {
                                setAction(1);
                            }

                            return;
                    case 6:
                            // The unit leaves state 6 once animState returns to 0.
                            if (animState == 0) {
                                setAction(1);
                            }

                            return;
                    case 7:
                            updateCooldown();

                            return;
                    case 8:
                            trySpend();

                            return;
                    case 9:
                            updateCooldown2();

                            return;
                    // Here a unit in range goes to action 0, while handleState() sends the same
                    // case to action 1.
                    case 10:
                            if (isInRange()) {
                                setAction(0);
                            }

                            return;
                }
                return;
            case 2:
            case 5:
                // For kinds 2 and 5 this runs before the state switch, in every state, whenever
                // animation.state is nonzero. The three attacks are tried in order, and
                // short-circuiting means attackFromMover() runs only when both attackInRange() and
                // attackNearby() return false.
                if (animation.state != 0 && !attackInRange() && !attackNearby()) {
                    attackFromMover();
                }

                // This switch has no case 6, so a unit of kind 2 or 5 in state 6 does nothing
                // beyond the attack attempt above.
                switch (state) {
                    case 0:
                    case 1:
                            int firstHit = findFirstHit();
                            int secondHit = findSecondHit();

                            if (firstHit != -1) {
                                if (flipped) {
                                    if (((Unit) world.rightUnits.get(firstHit)).posX < posX) {
                                        centerX = 1;
                                    } else {
                                        centerX = 0;
                                    }
                                } else if (((Unit) world.leftUnits.get(firstHit)).posX < posX) {
                                    centerX = 1;
                                } else {
                                    centerX = 0;
                                }

                                finishTurn();

                                return;
                            } else if (overlapsSpecialFirst()) {
                                if (world.specialTarget.position.x < posX) {
                                    centerX = 1;
                                } else {
                                    centerX = 0;
                                }

                                finishTurn();

                                return;
                            } else if (secondHit != -1) {
                                if (flipped) {
                                    // Kinds 2 and 5 compare against the object's horizontal
                                    // centre, x + (width >> 1). The branch for kinds 0, 1, 3 and 4
                                    // compares against the left x only.
                                    if (world.rightObjects[secondHit].x
                                            + (world.rightObjects[secondHit].width >> 1) < posX) {
                                        centerX = 1;
                                    } else {
                                        centerX = 0;
                                    }
                                } else if (world.leftObjects[secondHit].x
                                        + (world.leftObjects[secondHit].width >> 1) < posX) {
                                    centerX = 1;
                                } else {
                                    centerX = 0;
                                }

                                finishTurn();
                                return;
                            } else {
                                int nearestObject = findNearestObject();
                                int nearestTarget = findNearestTarget2();
                                if (nearestObject != -1 && nearestTarget != -1) {
                                    int topEdge = 0;
                                    if (flipped) {
                                        int distObj;
                                        if (world.rightObjects[nearestObject].type == 3) {
                                            distObj =
                                                    Math.abs(posX - world.rightObjects[nearestObject].getX());
                                        }else{
                                            distObj = Math.abs(posX - (world.rightObjects[nearestObject].getX() + (world.rightObjects[nearestObject].getWidth() >> 1))) + Math.abs(posY - world.rightObjects[nearestObject].getY());

                                        }
                                        int dist;
                                        if ((dist = Math.abs(((Unit) world.rightUnits.get(nearestTarget)).posX - posX) + Math.abs(((Unit) world.rightUnits.get(nearestTarget)).posY - posY)) < distObj) {
                                            planMove(getLeftEdge(this), getTopY(this) - 1,
                                                    getWidthFor(this), getFrameHeight(),
                                                    getLeftX((Unit) world.rightUnits.get(nearestTarget)),
                                                    getTopY((Unit) world.rightUnits.get(nearestTarget)),
                                                    arena.pieceWidth, arena.pieceHeight);
                                        } else if (nearestObject == centerLimit) {
                                            planMove(getLeftEdge(this), getTopY(this) - 1,
                                                    getWidthFor(this), getFrameHeight(),
                                                    world.rightObjects[nearestObject].getX(),
                                                    world.rightObjects[nearestObject].getY(),
                                                    world.rightObjects[nearestObject].getWidth(),
                                                    world.rightObjects[nearestObject].getHeight());
                                        } else {
                                            planMove(getLeftEdge(this), getTopY(this) - 1,
                                                    getWidthFor(this), getFrameHeight(),
                                                    world.rightObjects[nearestObject].getX(),
                                                    world.rightObjects[nearestObject].getY(),
                                                    world.rightObjects[nearestObject].getWidth(),
                                                    world.rightObjects[nearestObject].getHeight());
                                        }
                                    }else{
                                        int distObj;
                                        if (world.leftObjects[nearestObject].type == 3){
                                            distObj =
                                                    Math.abs(posX - world.leftObjects[nearestObject].getX());
                                        } else{
                                            distObj = Math.abs(posX - (world.leftObjects[nearestObject].getX() + (world.leftObjects[nearestObject].getWidth() >> 1))) + Math.abs(posY - world.leftObjects[nearestObject].getY());

                                        }
                                        int dist;
                                        if ((dist = Math.abs(((Unit) world.leftUnits.get(nearestTarget)).posX - posX) + Math.abs(((Unit) world.leftUnits.get(nearestTarget)).posY - posY)) < distObj) {
                                            planMove(getLeftEdge(this), getTopY(this) - 1,
                                                    getWidthFor(this), getFrameHeight(),
                                                    getLeftX((Unit) world.leftUnits.get(nearestTarget)),
                                                    getTopY((Unit) world.leftUnits.get(nearestTarget)),
                                                    arena.pieceWidth, arena.pieceHeight);
                                        } else if (nearestObject == centerLimit) {
                                            planMove(getLeftEdge(this), getTopY(this) - 1,
                                                    getWidthFor(this), getFrameHeight(),
                                                    world.leftObjects[nearestObject].getX(),
                                                    world.leftObjects[nearestObject].getY(),
                                                    world.leftObjects[nearestObject].getWidth(),
                                                    world.leftObjects[nearestObject].getHeight());
                                        } else {
                                            planMove(getLeftEdge(this), getTopY(this) - 1,
                                                    getWidthFor(this), getFrameHeight(),
                                                    world.leftObjects[nearestObject].getX(),
                                                    world.leftObjects[nearestObject].getY(),
                                                    world.leftObjects[nearestObject].getWidth(),
                                                    world.leftObjects[nearestObject].getHeight());
                                        }
                                    }

                                    if (state == 1) {
                                        setAction(0);
                                    } else {
                                        return;
                                    }
                                } else if (nearestObject != -1) {
                                    if (flipped) {
                                        if (nearestObject == centerLimit) {
                                            planMove(getLeftEdge(this), getTopY(this) - 1,
                                                    getWidthFor(this), getFrameHeight(),
                                                    world.rightObjects[nearestObject].getX(),
                                                    world.rightObjects[nearestObject].getY(),
                                                    world.rightObjects[nearestObject].getWidth(),
                                                    world.rightObjects[nearestObject].getHeight());
                                        } else {
                                            planMove(getLeftEdge(this), getTopY(this) - 1,
                                                    getWidthFor(this), getFrameHeight(),
                                                    world.rightObjects[nearestObject].getX(),
                                                    world.rightObjects[nearestObject].getY(),
                                                    world.rightObjects[nearestObject].getWidth(),
                                                    world.rightObjects[nearestObject].getHeight());
                                        }
                                    } else if (nearestObject == centerLimit) {
                                        planMove(getLeftEdge(this), getTopY(this) - 1,
                                                getWidthFor(this), getFrameHeight(),
                                                world.leftObjects[nearestObject].getX(),
                                                world.leftObjects[nearestObject].getY(),
                                                world.leftObjects[nearestObject].getWidth(),
                                                world.leftObjects[nearestObject].getHeight());
                                    } else {
                                        planMove(getLeftEdge(this), getTopY(this) - 1,
                                                getWidthFor(this), getFrameHeight(),
                                                world.leftObjects[nearestObject].getX(),
                                                world.leftObjects[nearestObject].getY(),
                                                world.leftObjects[nearestObject].getWidth(),
                                                world.leftObjects[nearestObject].getHeight());
                                    }

                                    if (state == 1) {
                                        setAction(0);
                                    } else {
                                        return;
                                    }
                                } else if (nearestTarget != -1) {
                                    if (flipped) {
                                        planMove(getLeftEdge(this), getTopY(this) - 1,
                                                getWidthFor(this), getFrameHeight(),
                                                getLeftX((Unit) world.rightUnits.get(nearestTarget)),
                                                getTopY((Unit) world.rightUnits.get(nearestTarget)),
                                                arena.pieceWidth, arena.pieceHeight);
                                    } else {
                                        planMove(getLeftEdge(this), getTopY(this) - 1,
                                                getWidthFor(this), getFrameHeight(),
                                                getLeftX((Unit) world.leftUnits.get(nearestTarget)),
                                                getTopY((Unit) world.leftUnits.get(nearestTarget)),
                                                arena.pieceWidth, arena.pieceHeight);
                                    }

                                    if (state == 1) {
                                        setAction(0);
                                    } else {
                                        return;
                                    }
                                } else if (canReachItem()) {
                                    if (state == 1) {
                                        setAction(0);
                                    } else {
                                        checkSpecialHit();
                                    }
                                } else {
                                    // Reached only when nothing at all was found.
                                    wander();
                                }
                            }

                        return;
                    case 2:
                            idleAction();

                            return;
                    case 3:
                            if (isReady()) {
                                handleState();
                            }

                            return;
                    case 4:
                    case 5:
                            // Kinds 2 and 5 draw a sprite instead of running the melee attacks
                            // used by the other kinds.
                            if (activate()) {
                                drawSprite();
                            }

                            if (isIdle()) {
                                setAction(1);
                            }

                            return;
                    case 7:
                            updateCooldown();

                            return;
                    case 8:
                            trySpend();

                            return;
                    case 9:
                            updateCooldown2();

                            return;
                    case 10:
                            if (isInRange()) {
                                setAction(0);
                            }

                            return;
                }
        }
    }
}
