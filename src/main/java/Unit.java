import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Base for every unit on the field. refresh() advances its animation, regeneration, key input and
 * behaviour by one tick.
 * <p>
 * Base for units driven by a numeric state. attackEnemy() chooses targets and moves by kind,
 * handleState() and handleDefeat() turn the current state into the next action, and playerSide chooses
 * which side's lists of world units and objects apply.
 * <p>
 * Base class for units. playerSide selects which lists are searched: enemyUnitList and enemyBuildings when set,
 * unitList and ownBuildings otherwise. isAtOwnBaseEdge, isInOwnBase and isUnitInOwnBase instead use
 * ownBuildings[mainIndex] when playerSide is set and enemyBuildings[enemyIndex] otherwise.
 * <p>
 * Base for units on two sides. The playerSide flag picks the side: playerSide units strike enemyUnitList and
 * enemyBuildings, the others strike unitList and ownBuildings. Kinds come in pairs that share behaviour in every
 * switch here: 0 and 3, 1 and 4, 2 and 5.
 */
public abstract class Unit {

	/**
	 * Divisor that turns a kind's maximum health into its per-heal amount; healAmounts below is
	 * built from it once, when the class loads.
	 */
	private static final int HEAL_STEPS = 0x63;
	/**
	 * Spawn price per kind, read by buyRespawn() after it has chosen a kind. Only indexes 1, 2, 4
	 * and 5 are filled, so kinds 0 and 3 cost 0 and their normal-mode check passes whenever the
	 * balance is not negative.
	 */
	private static int costTable[] = new int[6];

	static {
	    // Kinds 1 and 2 cost 10 and 7, kinds 4 and 5 cost 5 and 3. A side that can afford neither
	    // kind of its pair buys nothing and tries again on the next tick, because state 8 is still
	    // set.
	    costTable[1] = 10;
	    costTable[2] = 7;
	    costTable[4] = 5;
	    costTable[5] = 3;
	}

	/**
	 * Behaviour mode read by refresh(): 0 runs attackEnemy, 1 to 3 run the squad routines written
	 * inline, 4 attackEnemyBase, 5 handleDefeat and 6 handleState. setAction(2) on a playerSide
	 * kind 0 or 3 writes 5 into every unitList entry and 6 into every enemyUnitList entry.
	 */
	int strategy;

	/**
	 * 各类型单位的最大生命值
	 */
	private static int[] maxHealthTable = { 1200, 333, 0x32, 1000, 0x64, 50 };

	/**
	 * Integer division by 99 truncates, so 1200, 333, 50, 1000, 100, 50 give 12, 3, 0, 10, 1, 0;
	 * the 50-point kinds get a zero amount.
	 */
	private static int[] healAmounts = { maxHealthTable[0] / HEAL_STEPS, maxHealthTable[1] / HEAL_STEPS,
			maxHealthTable[2] / HEAL_STEPS, maxHealthTable[3] / HEAL_STEPS, maxHealthTable[4] / HEAL_STEPS,
			maxHealthTable[5] / HEAL_STEPS };

	/**
	 * Per-kind {low, high} damage pair used by getDamage(), which either rolls inside it or
	 * returns its midpoint. For kind 0 the midpoint is (20 + 30) >> 1 = 25; for kind 4 it is (3 +
	 * 6) >> 1 = 4.
	 */
	private static int[][] damageRanges = {

	{ 20, 30 }, { 4, 5 }, { 30, 40 }, { 10, 40 }, { 3, 6 }, { 5, 25 } };

	/**
	 * Sprite sequence per action for kinds 0 and 3, indexed by the action number handed to
	 * setFrame(). Each of the three tables needs a slot for every action from 0 to 10, or
	 * setFrame() would index past its end.
	 */
	private static int[] commanderSequences;

	/**
	 * Same mapping for kinds 1 and 4.
	 */
	private static int[] meleeSequences;
	/**
	 * Same mapping for kinds 2 and 5.
	 */
	private static int[] rangedSequences;
	static {
        // Eleven slots, one per action 0 to 10. Slots not assigned below keep the default 0, so
        // actions 0 and 10 both show sequence 0, the one used while moving.
        commanderSequences = new int[11];
        commanderSequences[1] = 0x01;
        commanderSequences[2] = 0x02;
        commanderSequences[3] = 0x03;
        commanderSequences[4] = 0x04;
        commanderSequences[5] = 0x05;
        commanderSequences[6] = 0x06;
        commanderSequences[7] = 0x07;
        commanderSequences[8] = 0x08;
        // Slot 9 repeats 8, so the entry wait started by setAction(9) plays sequence 8 for every
        // kind.
        commanderSequences[9] = 0x08;
        meleeSequences = new int[11];
        meleeSequences[1] = 0x01;
        meleeSequences[2] = 0x02;
        meleeSequences[3] = 0x03;
        meleeSequences[4] = 0x04;
        meleeSequences[5] = 0x05;
        meleeSequences[6] = 0x06;
        meleeSequences[7] = 0x07;
        meleeSequences[8] = 0x08;
        meleeSequences[9] = 0x08;
        rangedSequences = new int[11];
        rangedSequences[1] = 0x01;
        rangedSequences[2] = 0x02;
        rangedSequences[3] = 0x03;
        rangedSequences[4] = 0x04;
        // Slot 5 repeats 4, so both attack actions of kinds 2 and 5 would play sequence 4;
        // startAttack() picks action 4 for these kinds in any case.
        rangedSequences[5] = 0x04;
        rangedSequences[6] = 0x06;
        rangedSequences[7] = 0x07;
        rangedSequences[8] = 0x08;
        rangedSequences[9] = 0x08;
	}

	/**
	 * Visibility of a blinking pickup for each blink step, indexed by blinkIndex in paintPopup().
	 */
	private static boolean blinkPattern[];

	static {
        // Eight steps with the first four true. blinkIndex wraps from 0 to 7 and then counts down,
        // so a blinking pickup is hidden for four ticks (indexes 7 to 4) and shown for four (3 to
        // 0), a period of eight ticks.
        blinkPattern = new boolean[8];
        blinkPattern[0] = true;
        blinkPattern[1] = true;
        blinkPattern[2] = true;
        blinkPattern[3] = true;
	}

	static {
        int[] extraFrames = new int[10];
        extraFrames[2] = 0x01;
        extraFrames[3] = 0x01;
        extraFrames[4] = 0x02;
        extraFrames[5] = 0x02;
        extraFrames[6] = 0x03;
        extraFrames[7] = 0x03;
        extraFrames[8] = 0x04;
        extraFrames[9] = 0x04;
	}

	/** 人物类型 */
	int kind;
	/**
	 * Slot of this unit in its own list. 0 together with playerSide selects the key-driven path in
	 * refresh(), and 0 without playerSide selects the commander AI. When this unit is hit, the
	 * value is copied into the attacker's lastHitIndex, and it is passed to applyDamage() and the
	 * tank when this unit strikes.
	 */
	int listIndex;
	/**
	 * Current action, written only at the end of setAction(). States 2 and 7 to 10 count as
	 * inactive in isActive(), and every behaviour routine switches on this value to decide the
	 * next step.
	 */
	int state;
	/**
	 * Tick counter for states 7 and 9. setAction(7) loads a per-kind value and setAction(9) loads
	 * 33, and updateCooldown() and waitForEntry() count it down to 0 before moving on.
	 */
	public int cooldown;
	/**
	 * Index into GameCanvas.sprites. reset() makes it equal to kind, so all units of one kind
	 * share one sprite object, and each unit must call syncSprite() before it reads or draws that
	 * sprite.
	 */
	int animId;
	/**
	 * 0 is set by the right key and means facing larger x, 1 is set by the left key and means
	 * facing smaller x. With 1, setFacing() mirrors the sprite, and the body and weapon getters
	 * mirror their rectangles about posX.
	 */
	int facing;
	/**
	 * This unit's own sequence and frame, kept here because the sprite object is shared.
	 * syncSprite() writes them back before each use, and refresh() reads the frame after
	 * nextFrame().
	 */
	int sequence;
	int frame;
	/**
	 * Ticks left in the current sequence. setFrame() loads it from the sprite's animation length
	 * and refresh() counts it down, so isHurtOver(), isAttackOver(), finishDying() and the state 6
	 * checks fire about one sequence length after the action began.
	 */
	int animTicksLeft;
	/**
	 * Centre of the unit on the map. The mover keeps the matching top-left corner, so code that
	 * moves one must bring the other in line through syncFromBox() or pushPosition().
	 */
	int posY;

	int posX;
	/**
	 * Strip cell for each glowFrame step, used by both overlays in paint(). The cells run 2, 2, 1,
	 * 1, 0, 0, so each cell shows for two ticks while glowFrame counts down.
	 */
	private int[] glowCells;
	private int latchedKey;
	/**
	 * Ticks between speed gains on the key-driven path. It is set to 1 after each gain, so speed
	 * rises on every second tick until it reaches maxSpeed.
	 */
	private int speedUpDelay;
	/**
	 * Held-key flags, 1 while the key is down. pressKey() sets them, releaseKey() and
	 * clearInputs() clear them, and refresh() reads them only to choose and release latchedKey.
	 */
	private int keyUp;
	private int keyDown;
	private int keyLeft;
	private int keyRight;
	private int keyFire;
	/**
	 * Whether the key-driven unit's centre lies inside its own base's 180 by 180 area. Only the
	 * key path writes it, and paint() uses it to gate both overlays.
	 */
	private boolean inOwnBase;
	/**
	 * Ticks until the next passive heal, reloaded to 33 after each heal. At full health it keeps
	 * falling, so the first damaged tick heals at once.
	 */
	private int healTimer;
	/**
	 * Ticks until the next check for healing inside the base, reloaded to 3 every time the check
	 * runs, whether or not the unit is inside.
	 */
	private int baseHealTimer;
	/**
	 * Write health through setHealth() or addHealth() so that barFill follows it.
	 */
	int health;
	/**
	 * Set from maxHealthTable by reset(), so it changes when buyRespawn() gives the unit a new
	 * kind.
	 */
	int maxHealth;
	/**
	 * Picks the kind pair: 0 makes buyRespawn() choose between kinds 1 and 2, any other value
	 * between kinds 4 and 5.
	 */
	private int faction;
	/**
	 * Fixed at construction. It decides which lists count as opponents, which base is this side's
	 * own, the edge the unit enters from, and which balance pays for a respawn.
	 */
	private boolean playerSide;
	/**
	 * Extra horizontal reach per kind, added on both sides of the mover box by getReachLeft() and
	 * getReachWidth(). Entries 2 and 5 also size the square hit boxes of the ranged kinds.
	 */
	private static int[] attackReach = { 20, 9, 188, 20, 9, 144 };
	/**
	 * Kinds 2 and 5 take their size from attackReach and double it, giving {188, 376} and {144,
	 * 288}.
	 */
	private int[][] hitBoxSizes = { { 128, 256 }, { 128, 256 }, { attackReach[2], attackReach[2] << 1 }, { 128, 256 },
			{ 128, 256 }, { attackReach[5], attackReach[5] << 1 }, };
	/**
	 * Index into glowCells, stepped down each tick while the key-driven unit is in its own base.
	 * paint() multiplies the cell it picks by the cell width, so it must stay within 0 to 5.
	 */
	private int glowFrame;
	/**
	 * Pixels per step for key movement and walkIn(). reset() sets it to maxSpeed, and the key path
	 * raises it by one every second tick whenever it is lower.
	 */
	private int speed;
	/**
	 * Last attackSelect value seen. strategy takes this value once strategyDelay has run out.
	 */
	private int pendingStrategy;
	/**
	 * The thrown figure of kinds 2 and 5, created by reset(). It stays null for the other kinds,
	 * so it may only be read on paths reached by kinds 2 and 5.
	 */
	private Figure projectile;
	/**
	 * Formation for the AI branch of buyRespawn(); that branch assigns 1 before its switch.
	 */
	private int aiFormation;
	/**
	 * listIndex of the unit this one last damaged, written by the victim in takeDamage().
	 * planMove(), the direction keys, setAction(2) and reset() all set it back to -1, so
	 * findNearestAttackerOf() finds only units that struck and have not moved since.
	 */
	private int lastHitIndex;
	/**
	 * Filled width of the health bar out of 32, recomputed by setHealth().
	 */
	private int barFill;
	/**
	 * One-hit latch for the current swing. setAction(4) and setAction(5) clear it, and activate()
	 * sets it the first time the frame has a weapon rectangle.
	 */
	private boolean activated;
	/**
	 * Movement helper that holds the top-left corner, the piece size, the direction and
	 * blockedCount. planMove() moves it, and syncFromBox() copies its corner back into posX/posY.
	 */
	private SpriteMover mover;
	/**
	 * Obstacle table with a single box at (-1111, -1111), far off the map, passed to the mover
	 * when listIndex 0 moves so that no unit blocks it.
	 */
	private int[][] noObstacles;
	/**
	 * Top speed, 6 or 7 for kinds 0 and 3. The SpriteMover constructor also receives it.
	 */
	private int maxSpeed;
	/**
	 * Indexed across unitList then enemyUnitList, so it must hold at least their combined size.
	 */
	private int offBoardFlags[];
	/**
	 * Shared table of {x, y, width, height} per unit slot, with unitList slots first and
	 * enemyUnitList slots after them. Every constructor replaces it with a new table that has one
	 * row per offBoardFlags slot.
	 */
	private static int[][] obstacleBoxes;
	private GameCanvas world;
	/**
	 * Index of the opposing main base for the current tick, refreshed by refresh() before the AI
	 * compares the nearest object with it.
	 */
	private int targetBaseIndex;
	/**
	 * Ticks left before strategy adopts pendingStrategy.
	 */
	private int strategyDelay;
	/**
	 * When healthBarVisible is false, paint() skips the bar for one frame, then sets it true again
	 * and clears healthBarDrawn.
	 */
	boolean healthBarVisible;
	boolean healthBarDrawn;
	/**
	 * Pickup cycle for units without playerSide: 2 falls, 1 rests for 555 ticks, 3 blinks for 222
	 * ticks, 4 shows the collected value for 60 ticks, and 5 means there is no pickup.
	 */
	private int pickupState;
	/**
	 * 10 adds to money when collected and 100 heals entry 0 of unitList; takeDamage() picks one of
	 * them when a drop happens.
	 */
	private int pickupValue;
	/**
	 * Top-left corner of the 16 by 16 pickup. pickupLandY is its resting y and pickupFallStep the
	 * current fall step.
	 */
	private int pickupX;
	private int pickupY;
	private int pickupLandY;
	private int pickupFallStep;
	/**
	 * Countdown for pickup states 1, 3 and 4, loaded by setPickupState().
	 */
	private int pickupTimer;
	/**
	 * Current index into blinkPattern while the pickup blinks; it stays 0 while falling and
	 * resting.
	 */
	private int blinkIndex;

	/**
	 * Builds a unit for one side with its centre at (posX, posY). It starts idle in action 1, with
	 * strategy 0 and no pickup.
	 */
	Unit(GameCanvas world, int kind, int faction, int index, boolean commander, boolean playerSide, int posX, int posY) {
		// Each unit gets its own copies of these two tables, unlike obstacleBoxes, which all units
		// share.
		this.glowCells = new int[] { 2, 2, 1, 1, 0, 0 };
		this.noObstacles = new int[][] { { -1111, -1111, 1, 1 } };
		// world must be set before reset(), since reset() passes it to the Figure it creates for
		// kinds 2 and 5.
		this.world = world;
		this.kind = kind;
		// Kept equal to kind; reset() assigns it again after buyRespawn() changes the kind.
		this.animId = this.kind;
		this.faction = faction;
		this.listIndex = index;
		this.playerSide = playerSide;
		// reset must run before the SpriteMover is built, because it sets maxSpeed, which that
		// constructor receives.
		this.reset();
		// The position is stored after reset(), which does not touch it, and before the mover is
		// built from it.
		this.posX = posX;
		this.posY = posY;
		// The mover gets maxSpeed, the centre, two size values, the list index, and limits taken
		// from the own base's sprite width, mapView.groundY and the map width left between the two
		// bases.
		this.mover = new SpriteMover(this.maxSpeed, this.posX, this.posY, 24, 12, index, world.ownBuildings[world.mainIndex].spriteWidth,
				world.mapView.groundY, world.mapView.width - world.ownBuildings[world.mainIndex].spriteWidth - world.enemyBuildings[world.enemyIndex].spriteWidth, 128);
		if (!this.playerSide) {
			// Units without playerSide shift selfIndex by maxUnits + 1, the size of the first half
			// of offBoardFlags, so the two sides use separate index ranges.
			this.mover.selfIndex += this.world.maxUnits + 1;
		}
		// Converts the centre just stored into the mover's top-left corner. getBoxWidth() reads
		// the mover, so this cannot run any earlier.
		this.pushPosition();
		// + binds before <<, so the size is (maxUnits + 1) * 2. maxUnits 5 gives 12 slots, enough
		// for planMove() to write both lists when each holds at most maxUnits + 1 units.
		this.offBoardFlags = new int[world.maxUnits + 1 << 1];
		// Replaces the static table on every construction, so all units share the newest table;
		// its row count follows offBoardFlags.
		obstacleBoxes = new int[this.offBoardFlags.length][4];
		// Every slot starts off the board until planMove() fills it.
		for (int i = 0; i < this.offBoardFlags.length; ++i) {
			this.offBoardFlags[i] = 1;
		}
		this.strategy = 0;
		// setAction(1) also stores state 1 and loads the idle sequence through setFrame().
		this.setAction(1);
		// Pushes sequence, frame and position to the shared sprite so that the first paint is
		// correct.
		this.syncSprite();
		// pickupState 5 means no pickup; takeDamage() only starts a drop from this state.
		this.setPickupState(5);
	}

	/**
	 * Restores the per-kind values: sprite index, speed, maxHealth, projectile, lastHitIndex and
	 * full health. buyRespawn() calls it after choosing a kind, so the new kind's tables apply,
	 * while position and state are left unchanged.
	 */
	final void reset() {
		// Cleared first so that only kinds 2 and 5 end up with a projectile.
		this.projectile = null;
		this.animId = this.kind;
		// Base top speed; kinds 0 and 3 get one more below.
		this.maxSpeed = 6;
		this.maxHealth = maxHealthTable[this.kind];
		switch (this.kind) {
		case 3:
		case 0: {
			++this.maxSpeed;
			break;
		}
		case 2:
		case 5: {
			// A new Figure on every reset, so after a respawn the previous figure is no longer
			// updated or drawn.
			this.projectile = new Figure(this.world);
		}
		}
		// Speed starts at the maximum for the kind.
		this.speed = this.maxSpeed;
		this.lastHitIndex = -1;
		// setHealth() divides by maxHealth to compute barFill, so maxHealth must be set first.
		this.setHealth(this.maxHealth);
	}

	/**
	 * Draws the unit if its sprite box is on screen, adds the base overlays for the key-driven
	 * unit and a health bar for every other active unit, then draws the projectile. Every sprite
	 * query is preceded by syncSprite() because all units of a kind share the sprite object.
	 */
	final void paint(Graphics g) {
		// setFacing() changes the shared sprite's transform, so the sprite is synced before and
		// after it.
		syncSprite();
		this.setFacing(this.facing);
		this.syncSprite();
		int unitXLeft = 0;
		// With facing 1, the sprite's bounds are mirrored about its x before the on-screen test.
		if (this.facing == 1) {
			final int oppositeX = this.world.sprites[this.animId].getBoundsX() + (this.world.sprites[this.animId].getBoundsWidth() >> 1);
			// This is the same mirroring as getBodyX, applied about the sprite's x,
			// so the visibility test uses the flipped left edge.
			unitXLeft = ((oppositeX < this.world.sprites[this.animId].x) ? (this.world.sprites[this.animId].x
					+ Math.abs(this.world.sprites[this.animId].x - oppositeX) - (this.world.sprites[this.animId].getBoundsWidth() >> 1)) : (this.world.sprites[this.animId].x
					- Math.abs(this.world.sprites[this.animId].x - oppositeX) - (this.world.sprites[this.animId].getBoundsWidth() >> 1)));
		} else {
			// With facing 0 the bounds are used as the sprite reports them.
			unitXLeft = this.world.sprites[this.animId].getBoundsX();
		}
		this.syncSprite();
		final int boundsY = this.world.sprites[this.animId].getBoundsY();
		this.syncSprite();
		final int boundsWidth = this.world.sprites[this.animId].getBoundsWidth();
		this.syncSprite();
		final int boundsHeight = this.world.sprites[this.animId].getBoundsHeight();
		// Skips the unit and its overlays when its box misses the camera rectangle; the projectile
		// below has its own test.
		if (GameUtil.intersects(unitXLeft, boundsY, boundsWidth, boundsHeight, ScrollView.cameraX, ScrollView.cameraY, ScrollView.screenWidth,
				ScrollView.screenHeight)) {
			// Glow cell drawn under the sprite, only for the key-driven unit inside its own base,
			// since only the key path ever sets inOwnBase.
			if (this.listIndex == 0 && this.inOwnBase) {
				final int glowX = this.world.sprites[this.animId].x - 20;
				final int glowY = this.world.sprites[this.animId].y - 8;
				// Clip to one 41 by 17 cell that starts 20 left of and 8 above the sprite's
				// position.
				g.setClip(glowX, glowY, 41, 17);
				// The 41x17 clip shows one 41-pixel cell of the strip; glowCells[glowFrame] picks it,
				// so glowFrame 0 shifts the image by 82. glowFrame must stay within 0..5.
				g.drawImage(this.world.hpFullImage, glowX - this.glowCells[this.glowFrame] * 41, glowY, 0);
			}
			// Restores the camera clip before drawing the sprite itself.
			g.setClip(ScrollView.cameraX, ScrollView.cameraY, ScrollView.screenWidth, ScrollView.screenHeight);
			this.world.sprites[this.animId].paint(g);
			// Heal cell drawn over the sprite while the key-driven unit idles or moves inside its
			// base below full health, the same conditions under which base healing applies.
			if (this.listIndex == 0 && (this.state == 1 || this.state == 0) && this.health < this.maxHealth && this.inOwnBase) {
				final int healX = this.world.sprites[this.animId].x - 21;
				final int healY = this.world.sprites[this.animId].y - 52;
				// One 43 by 60 cell that starts 21 left of and 52 above the sprite's position.
				g.setClip(healX, healY, 43, 60);
				g.drawImage(this.world.hpEmptyImage, healX - this.glowCells[this.glowFrame] * 43, healY, 0);
			}
			// The key-driven unit gets no bar; every other unit shows one while active.
			if (!this.playerSide || this.listIndex != 0) {
				if (this.isActive()) {
					// 生命条
					if (this.healthBarVisible) {
						// A 34 by 3 bar: a 1-pixel frame, a 32-pixel track, and a fill of barFill
						// pixels. Health 600 of 1200 gives a fill of 16.
						g.setClip(this.posX - 1, this.posY - 1, 34, 3);
						g.setColor(0);
						g.fillRect(this.posX - 1, this.posY - 1, 34, 3);
						g.setColor(16711680);
						g.fillRect(this.posX, this.posY, 32, 1);
						g.setColor(16776960);
						g.fillRect(this.posX, this.posY, this.barFill, 1);
						this.healthBarDrawn = true;
					} else {
						// A skipped frame turns the bar back on for the next paint, so a hit makes
						// the bar vanish for one frame.
						this.healthBarDrawn = false;
						this.healthBarVisible = true;
					}
				}
			}
		}
		// Projectile of kinds 2 and 5, drawn while in flight (state not 0) and on screen.
		if (this.projectile != null) {
			final Figure figure = this.projectile;
			if (figure.state != 0) {
				if (GameUtil.intersects(figure.x, figure.y, figure.halfWidth, figure.height, ScrollView.cameraX, ScrollView.cameraY,
						ScrollView.screenWidth, ScrollView.screenHeight)) {
					// Each image holds two cells of halfWidth: direction 1 draws the left cell,
					// any other direction shifts the image left to draw the right cell. imageIndex
					// 0 uses largeArrowImage and 1 uses arrowImage.
					switch (figure.imageIndex) {
					case 0: {
						if (figure.direction == 1) {
							g.setClip(figure.x, figure.y, figure.halfWidth, figure.height);
							g.drawImage(figure.owner.largeArrowImage, figure.x, figure.y, 0);
							break;
						}
						g.setClip(figure.x, figure.y, figure.halfWidth, figure.height);
						g.drawImage(figure.owner.largeArrowImage, figure.x - figure.halfWidth, figure.y, 0);
						break;
					}
					case 1: {
						if (figure.direction == 1) {
							g.setClip(figure.x, figure.y, figure.halfWidth, figure.height);
							g.drawImage(figure.owner.arrowImage, figure.x, figure.y, 0);
							break;
						}
						g.setClip(figure.x, figure.y, figure.halfWidth, figure.height);
						g.drawImage(figure.owner.arrowImage, figure.x - figure.halfWidth, figure.y, 0);
						break;
					}
					}
				}
			}
		}
	}

	final void paintPopup(Graphics g) {
		// State 4 shows the collected value rising; every state other than 4 and 5 shows the
		// blinking icon.
		if (this.pickupState == 4) {
			g.setClip(this.pickupX, this.pickupY, 16, 16);
			// Icon cell chosen by value: 10 uses the cell 48 pixels in, 100 the cell 32 in. The
			// text colour moves toward full as pickupTimer runs down, by 4 per tick.
			switch (this.pickupValue) {
			case 10: {
				g.drawImage(this.world.appleImage, this.pickupX - 48, this.pickupY, 0);
				// Each flash step removes 4 from a colour component; pickupTimer above 63 would
				// make it negative, and setColor rejects values outside 0..255.
				g.setColor(255, 255, 255 - (this.pickupTimer << 2));
				break;
			}
			// The value 100 fades the green and blue components, the value 10 only blue.
			case 100: {
				g.drawImage(this.world.appleImage, this.pickupX - 32, this.pickupY, 0);
				g.setColor(255, 255 - (this.pickupTimer << 2), 255 - (this.pickupTimer << 2));
				break;
			}
			}
			// Restores the camera clip so the text is not cut to the 16-pixel icon.
			g.setClip(ScrollView.cameraX, ScrollView.cameraY, ScrollView.screenWidth, ScrollView.screenHeight);
			// The text sits right of the icon, vertically centred on the icon's height.
			g.drawString(new StringBuffer().append("+").append(this.pickupValue).toString(), this.pickupX + 16, this.pickupY
					+ (this.world.appleImage.getHeight() >> 1) - (GameUtil.charFont.getHeight() >> 1), 0);
		} else if (this.pickupState != 5 && Unit.blinkPattern[this.blinkIndex]
				&& GameUtil.intersects(this.pickupX, this.pickupY, 16, 16, ScrollView.cameraX, ScrollView.cameraY,
						ScrollView.screenWidth, ScrollView.screenHeight)) {
			// Falling, resting or blinking icon, drawn only on visible blink steps and when on
			// screen. In states 1 and 2 blinkIndex stays 0, which is a visible step.
			g.setClip(this.pickupX, this.pickupY, 16, 16);
			g.drawImage(this.world.appleImage, this.pickupX - (this.pickupValue << 4), this.pickupY, 0);
			// The second draw picks the icon by value: 10 shows the cell at 16 and 100 the cell at
			// 0.
			switch (this.pickupValue) {
			case 10: {
				g.drawImage(this.world.appleImage, this.pickupX - 16, this.pickupY, 0);
				break;
			}
			case 100: {
				g.drawImage(this.world.appleImage, this.pickupX, this.pickupY, 0);
				break;
			}
			}
		}
	}

	/**
	 * Bottom edge of the landed pickup: pickupLandY plus the image height.
	 */
	final int getBottomY() {
		return this.pickupLandY + this.world.appleImage.getHeight();
	}

	/**
	 * Releases every key and the latch, so the next refresh() acts on no key.
	 */
	final void clearInputs() {
		this.keyUp = 0;
		this.keyDown = 0;
		this.keyLeft = 0;
		this.keyRight = 0;
		this.keyFire = 0;
		this.latchedKey = 0;
	}

	/**
	 * Each direction accepts a negative device code and a keypad digit code (50, 56, 52, 54, 53).
	 * latchedKey records the last press as 1..5, and any of these presses clears freeCamera.
	 */
	final void pressKey(int key) {
		// Setting latchedKey at press time means a press released before the next refresh() still
		// drives one tick of behaviour.
		switch (key) {
		// KEY_UP
		case -1:
		case Canvas.KEY_NUM2: {
			this.keyUp = 1;
			this.latchedKey = 1;
			if (this.world.freeCamera) {
				this.world.freeCamera = false;
				break;
			}
			break;
		}
		// KEY_DOWN
		case -2:
		case Canvas.KEY_NUM8: {
			this.keyDown = 1;
			this.latchedKey = 2;
			if (this.world.freeCamera) {
				this.world.freeCamera = false;
				break;
			}
			break;
		}
		// KEY_LEFT
		case -3:
		case Canvas.KEY_NUM4: {
			this.keyLeft = 1;
			this.latchedKey = 3;
			if (this.world.freeCamera) {
				this.world.freeCamera = false;
				break;
			}
			break;
		}
		// KEY_RIGHT
		case -4:
		case Canvas.KEY_NUM6: {
			this.keyRight = 1;
			this.latchedKey = 4;
			if (this.world.freeCamera) {
				this.world.freeCamera = false;
				break;
			}
			break;
		}
		// KEY_CENTER
		case -5:
		case Canvas.KEY_NUM5: {
			this.keyFire = 1;
			this.latchedKey = 5;
			if (this.world.freeCamera) {
				this.world.freeCamera = false;
				break;
			}
			break;
		}
		}
	}

	/**
	 * Release clears only the key flag; latchedKey keeps the last press until clearInputs.
	 */
	final void releaseKey(int key) {
		switch (key) {
		case -1:
		case Canvas.KEY_NUM2: {
			this.keyUp = 0;
			break;
		}
		case -2:
		case Canvas.KEY_NUM8: {
			this.keyDown = 0;
			break;
		}
		case -3:
		case Canvas.KEY_NUM4: {
			this.keyLeft = 0;
			break;
		}
		case -4:
		case Canvas.KEY_NUM6: {
			this.keyRight = 0;
			break;
		}
		case -5:
		case Canvas.KEY_NUM5: {
			this.keyFire = 0;
			break;
		}
		}
	}

	/**
	 * Any non-zero facing maps to setTransform(2).
	 */
	final void setFacing(final int facing) {
		// Records facing after setting the shared sprite's transform. Code that writes facing
		// directly gets the transform on the next paint(), which calls setFacing(facing).
		if (facing == 0) {
			this.world.sprites[this.animId].setTransform(0);
		} else {
			this.world.sprites[this.animId].setTransform(2);
		}
		this.facing = facing;
	}

	private void addHealth(int n) {
		// Only regeneration and the 100-value pickup call this, both with positive amounts.
		this.health += n;
		// setHealth runs before the cap, so it sees health above maxHealth when n overshoots.
		this.setHealth(this.health);
		if (this.health > this.maxHealth) {
			this.health = this.maxHealth;
		}
	}

	/**
	 * Copies this unit's sequence, frame and centre onto the sprite shared by its kind; every
	 * sprite query in this class calls it first.
	 */
	final void syncSprite() {
		this.world.sprites[this.animId].setSequence(this.sequence);
		this.world.sprites[this.animId].setFrame(this.frame);
		this.world.sprites[this.animId].setPosition(this.posX, this.posY);
	}

	/**
	 * Kinds pair up by table: 0 and 3, 1 and 4, 2 and 5. action must be within 0..10, and entries 0 and
	 * 10 are 0. Each branch restarts at frame 0.
	 */
	private void setFrame(int action) {
		switch (this.kind) {
		case 0: {
			this.world.sprites[this.animId].setSequence(commanderSequences[action]);
			this.sequence = commanderSequences[action];
			this.frame = 0;
			break;
		}
		case 3: {
			this.world.sprites[this.animId].setSequence(commanderSequences[action]);
			this.sequence = commanderSequences[action];
			this.frame = 0;
			break;
		}
		case 1: {
			this.world.sprites[this.animId].setSequence(meleeSequences[action]);
			this.sequence = meleeSequences[action];
			this.frame = 0;
			break;
		}
		case 4: {
			this.world.sprites[this.animId].setSequence(meleeSequences[action]);
			this.sequence = meleeSequences[action];
			this.frame = 0;
			break;
		}
		case 2: {
			this.world.sprites[this.animId].setSequence(rangedSequences[action]);
			this.sequence = rangedSequences[action];
			this.frame = 0;
			break;
		}
		case 5: {
			this.world.sprites[this.animId].setSequence(rangedSequences[action]);
			this.sequence = rangedSequences[action];
			this.frame = 0;
			break;
		}
		}
		// animTicksLeft is read after the new state is set; the end checks below test it for 0.
		this.animTicksLeft = this.world.sprites[this.animId].getAnimationLength();
	}

	/**
	 * Left x of rectangle 0, the body box, of the current frame. With facing 1 the box is mirrored
	 * about posX.
	 */
	private static int getBodyX(final Unit unit) {
		unit.syncSprite();
		if (unit.facing == 1) {
			final int center = unit.world.sprites[unit.animId].getRectX(0) + (unit.world.sprites[unit.animId].getRectWidth(0) >> 1);
			final int halfWidth = unit.world.sprites[unit.animId].getRectWidth(0) >> 1;
			// When facing is 1 the box is mirrored about posX. With posX 100, part x 110 and
			// width 20, the centre 120 maps to 80, giving a left edge of 70.
			return (center > unit.posX) ? (unit.posX - Math.abs(center - unit.posX) - halfWidth) : (unit.posX + Math.abs(center - unit.posX) - halfWidth);
		}
		return unit.world.sprites[unit.animId].getRectX(0);
	}

	/**
	 * The body's y, width and height need no mirroring, only the sync.
	 */
	private static int getBodyY(final Unit unit) {
		unit.syncSprite();
		return unit.world.sprites[unit.animId].getRectY(0);
	}

	private static int getBodyWidth(final Unit unit) {
		unit.syncSprite();
		return unit.world.sprites[unit.animId].getRectWidth(0);
	}

	private static int getBodyHeight(final Unit unit) {
		unit.syncSprite();
		return unit.world.sprites[unit.animId].getRectHeight(0);
	}

	/**
	 * Left x of rectangle 1, the weapon box, mirrored like getBodyX(). activate() probes this
	 * rectangle to learn whether the frame has one.
	 */
	private static int getWeaponX(final Unit unit) {
		unit.syncSprite();
		if (unit.facing == 1) {
			final int center = unit.world.sprites[unit.animId].getRectX(1) + (unit.world.sprites[unit.animId].getRectWidth(1) >> 1);
			final int halfWidth = unit.world.sprites[unit.animId].getRectWidth(1) >> 1;
			return (center > unit.posX) ? (unit.posX - Math.abs(center - unit.posX) - halfWidth) : (unit.posX + Math.abs(center - unit.posX) - halfWidth);
		}
		return unit.world.sprites[unit.animId].getRectX(1);
	}

	/**
	 * Weapon y, width and height, read after a sync like the body getters.
	 */
	private static int getWeaponY(final Unit unit) {
		unit.syncSprite();
		return unit.world.sprites[unit.animId].getRectY(1);
	}

	private static int getWeaponWidth(final Unit unit) {
		unit.syncSprite();
		return unit.world.sprites[unit.animId].getRectWidth(1);
	}

	private static int getWeaponHeight(final Unit unit) {
		unit.syncSprite();
		return unit.world.sprites[unit.animId].getRectHeight(1);
	}

	/**
	 * Left edge of the reach box: the mover box widened on each side by attackReach of the unit's
	 * kind. At every call site the box's top is getTopY(this) - 1.
	 */
	private int getReachLeft(final Unit unit) {
		// The range widens the box by attackReach[kind] on each side; for kind 0 it is 20 left and
		// 40 wider.
		return getLeftX(unit) - attackReach[unit.kind];
	}

	/**
	 * Example: kind 1 with a 24-wide piece gives 24 + 18 = 42.
	 */
	private int getReachWidth(final Unit unit) {
		return getBoxWidth() + (attackReach[unit.kind] << 1);
	}

	/**
	 * Two more than the piece height. Paired with the top - 1 at call sites, the box reaches one
	 * pixel above and one below the piece.
	 */
	private int getReachHeight() {
		return getBoxHeight() + 2;
	}

	/**
	 * Uses this unit's piece width even for another unit, so other units are measured as if their
	 * box were this unit's size.
	 */
	final int getLeftX(final Unit unit) {
		return unit.posX - (getBoxWidth() >> 1);
	}

	/**
	 * Same as getLeftX() for y, with this unit's piece height.
	 */
	final int getTopY(final Unit unit) {
		return unit.posY - (getBoxHeight() >> 1);
	}

	/**
	 * Piece width and height of the mover, the size of every unit box in this class.
	 */
	final int getBoxWidth() {
		return this.mover.pieceWidth;
	}

	final int getBoxHeight() {
		return this.mover.pieceHeight;
	}

	/**
	 * Square hit box whose left and top lie hitBoxSizes[kind][0] from the centre and whose side is
	 * hitBoxSizes[kind][1]. Kind 0 gives 128 out and 256 across, centred on the unit; kind 2 gives
	 * 188 out and 376 across.
	 */
	private int getHitLeft() {
		return this.posX - this.hitBoxSizes[this.kind][0];
	}

	private int getHitTop() {
		return this.posY - this.hitBoxSizes[this.kind][0];
	}

	/**
	 * Used for both width and height, so the hit box is square.
	 */
	private int getHitWidth() {
		return this.hitBoxSizes[this.kind][1];
	}

	// 非 Combatant 目标按类型取随机值,其余取区间平均值
	private int getDamage(final Object target) {
		// Against a target that is not a Combatant, kinds 0 and 3 roll within their range and any
		// kind outside 0 to 5 gets 0. Every other case takes the midpoint below.
		int damage = 0;
		if (!(target instanceof Combatant)) {
			switch (this.kind) {
			case 0: {
				return GameUtil.randomRange(damageRanges[this.kind][0], damageRanges[this.kind][1]);
			}
			case 1:
			case 2:
			case 4:
			case 5: {
				break;
			}
			case 3: {
				if (this.state == 5) {
					// Kind 3 in state 5, the second attack action, multiplies its roll by four: a
					// roll of 25 deals 100.
					return GameUtil.randomRange(damageRanges[this.kind][0], damageRanges[this.kind][1]) << 2;
				}
				return GameUtil.randomRange(damageRanges[this.kind][0], damageRanges[this.kind][1]);
			}
			default: {
				return damage;
			}
			}
		}
		// + binds before >>, so this is the midpoint: kind 1 gives (4 + 5) >> 1 = 4 and kind 5
		// gives (5 + 25) >> 1 = 15.
		damage = damageRanges[this.kind][0] + damageRanges[this.kind][1] >> 1;
		return damage;
	}

	private void syncFromBox() {
		// Directions other than 3 and 4 leave facing unchanged.
		switch (this.mover.direction) {
		case 3: {
			this.facing = 1;
			break;
		}
		case 4: {
			this.facing = 0;
			break;
		}
		}
		// The mover holds the top-left corner and posX/posY hold the centre; pushPosition is the
		// inverse.
		this.posX = this.mover.x + (this.getBoxWidth() >> 1);
		this.posY = this.mover.y + (this.getBoxHeight() >> 1);
	}

	/**
	 * Writes the centre back as the mover's top-left corner: a 24 by 12 piece with centre (100,
	 * 50) gives (88, 44).
	 */
	final void pushPosition() {
		this.mover.x = this.posX - (this.getBoxWidth() >> 1);
		this.mover.y = this.posY - (this.getBoxHeight() >> 1);
	}

	/**
	 * True once the current sequence has run out; the hurt check and the attack check share this
	 * test.
	 */
	private boolean isHurtOver() {
		if (this.animTicksLeft == 0) {
			return true;
		}
		return false;
	}

	private boolean isAttackOver() {
		if (this.animTicksLeft == 0) {
			return true;
		}
		return false;
	}

	/**
	 * After the death sequence ends, action 7 starts the respawn cooldown.
	 */
	private void finishDying() {
		if (this.animTicksLeft == 0) {
			this.setAction(7);
		}
	}

	/**
	 * Counts down the cooldown of state 7 and moves to action 8 at 0. For every unit except the
	 * key-driven one, counting pauses while either main base or the first unitList unit is
	 * inactive.
	 */
	private void updateCooldown() {
		// && binds before ||, and when the first test holds, neither army's isActive() is called.
		if (this.playerSide && this.listIndex == 0
				|| (this.world.ownBuildings[this.world.mainIndex].isActive() && this.world.enemyBuildings[this.world.enemyIndex].isActive()
						&& ((Unit) this.world.unitList.get(0)).isActive())) {
			if (this.cooldown > 0) {
				--this.cooldown;
			} else {
				// setAction has no case for 8, so this only stores the state and the previous
				// sequence keeps playing until buyRespawn() moves on.
				this.setAction(8);
			}
		}
	}

	
	// 出撃させるユニットの種類を決め、コストを払えれば出撃させる
	private void buyRespawn() {
		// Chooses a kind for this dead slot and pays for it. isPossible stays true unless a branch
		// finds nothing affordable, and the purchase block at the end re-checks the full cost of
		// the kind chosen.
		boolean isPossible = true;
		int fieldSize = 0;
		
		// playerSide units choose by formationSelect and pay from money. The others pay from
		// enemyMoney, keeping their kind when listIndex is 0 and choosing by aiFormation
		// otherwise.
		if (playerSide) {
			// こっちがNPCの場合
			switch (world.formationSelect) {
			// Formation 0 buys either kind of the pair, and rolls between them when both are
			// affordable.
			case 0:
				if (faction == 0) {
					// Both kinds are affordable, so nextHalfChance() picks one: 0 gives kind 1 and any
					// other value gives kind 2.
					if (world.money >= costTable[1] && world.money >= costTable[2]) {
						
						// 確率
						if (GameUtil.nextHalfChance() == 0) {
							this.kind = 1;
						} else {
							this.kind = 2;
						}
					} else if (world.money >= costTable[1]) {
						this.kind = 1;
					} else if (world.money >= costTable[2]) {
						this.kind = 2;
					} else {
						isPossible = false;
					}
				} else {
					if (world.money >= costTable[4] && world.money >= costTable[5]) {
						if (GameUtil.nextHalfChance() == 0) {
							this.kind = 4;
						} else {
							this.kind = 5;
						}
					} else if (world.money >= costTable[4]) {
						this.kind = 4;
					} else if (world.money >= costTable[5]) {
						this.kind = 5;
					} else {
						isPossible = false;
					}
				}
				
				break;
				
			// Formation 1 buys the kind with fewer active units in unitList, or kind 2 on a tie.
			// It falls back to the other kind when the first costs too much.
			case 1:
				// 一番少ないやつを出動する
				// NPC-side -> world.unitList / my-side -> world.enemyUnitList
				if (faction == 0) {
					int rangerNum = 0, britishNum = 0;
					
					// Only active units are counted, so dead and respawning ones, including this
					// unit in state 8, are left out.
					for (int i=0;i<world.unitList.size();i++) {
						if (((Unit) world.unitList.get(i)).isActive()) {
							if (((Unit) world.unitList.get(i)).kind == 1) {
								rangerNum++;
							} else if (((Unit) world.unitList.get(i)).kind == 2) {
								britishNum++;
							}
						}
					}
					
					// Example: 2 of kind 1 and 3 of kind 2 with money 8 choose kind 1 first, but
					// it costs 10, so kind 2 at 7 is bought.
					if (rangerNum < britishNum) {
						if (world.money >= costTable[1]) {
							this.kind = 1;
						} else if (world.money >= costTable[2]) {
							this.kind = 2;
						} else {
							isPossible = false;
						}
					} else {
						if (world.money >= costTable[2]) {
							this.kind = 2;
						} else if (world.money >= costTable[1]) {
							this.kind = 1;
						} else {
							isPossible = false;
						}
					}
				} else {
					int ninjaNum = 0, samuraiNum = 0;
					
					for (int i=0;i<world.unitList.size();i++) {
						if (((Unit) world.unitList.get(i)).isActive()) {
							if (((Unit) world.unitList.get(i)).kind == 4) {
								ninjaNum++;
							} else if (((Unit) world.unitList.get(i)).kind == 5) {
								samuraiNum++;
							}
						}
					}
					
					if (ninjaNum < samuraiNum) {
						if (world.money >= costTable[4]) {
							this.kind = 4;
						} else if (world.money >= costTable[5]) {
							this.kind = 5;
						} else {
							isPossible = false;
						}
					} else {
						if (world.money >= costTable[5]) {
							this.kind = 5;
						} else if (world.money >= costTable[4]) {
							this.kind = 4;
						} else {
							isPossible = false;
						}
					}
				}
				
				break;
	
			// Formation 2 fills the per-kind caps in unitCount, trying kind 1 or 4 first. With
			// both caps reached or neither kind affordable, nothing is bought.
			case 2:
				// unitCountの上限に達していない種類を出す
				if (faction == 0) {
					int rangerNum = 0, britishNum = 0;
					
					for (int i=0;i<world.unitList.size();i++) {
						if (((Unit) world.unitList.get(i)).isActive()) {
							if (((Unit) world.unitList.get(i)).kind == 1) {
								rangerNum++;
							} else if (((Unit) world.unitList.get(i)).kind == 2) {
								britishNum++;
							}
						}
					}
					
					// initialize
					isPossible = false;
					
					// Row 0 of unitCount holds the caps for faction 0 and row 1 for the other
					// faction; column 0 caps the first kind of the pair and column 1 the second.
					if (rangerNum < world.unitCount[0][0]) {
						if (world.money >= costTable[1]) {
							this.kind = 1;
							isPossible = true;
						}
					}
					
					// The second kind is tried only when the first was not chosen.
					if (!isPossible) {
						if (britishNum < world.unitCount[0][1]) {
							if (world.money >= costTable[2]) {
								this.kind = 2;
								isPossible = true;
							}
						}
					}
					
				} else {
					int ninjaNum = 0, samuraiNum = 0;
					
					for (int i=0;i<world.unitList.size();i++) {
						if (((Unit) world.unitList.get(i)).isActive()) {
							if (((Unit) world.unitList.get(i)).kind == 4) {
								ninjaNum++;
							} else if (((Unit) world.unitList.get(i)).kind == 5) {
								samuraiNum++;
							}
						}
					}
					
					// initialize
					isPossible = false;
					
					if (ninjaNum < world.unitCount[1][0]) {
						if (world.money >= costTable[4]) {
							this.kind = 4;
							isPossible = true;
						}
					}
					
					if (!isPossible) {
						if (samuraiNum < world.unitCount[1][1]) {
							if (world.money >= costTable[5]) {
								this.kind = 5;
								isPossible = true;
							}
						}
					}
				}
				
				break;
				
			// Formation 3 buys only kind 1 or 4, testing money against a fixed amount instead of
			// the cost.
			case 3:
				// 種類1(または4)だけを作る
				if (faction == 0) {
					// The final block still needs the full cost: money 5 chooses kind 1 here, but
					// buys nothing because kind 1 costs 10.
					if (world.money > 1) {
						this.kind = 1;
					} else {
						isPossible = false;
					}
				} else {
					if (world.money > 4) {
						this.kind = 4;
					} else {
						isPossible = false;
					}
				}
				
				break;
				
			// Formation 4 buys only kind 2 or 5, with the same kind of fixed-amount test.
			case 4:
				// 種類2(または5)だけを作る
				if (faction == 0) {
					// Money 3 chooses kind 2, but the final block needs 7, so nothing is bought
					// this tick.
					if (world.money > 2) {
						this.kind = 2;
					} else {
						isPossible = false;
					}
				} else {
					if (world.money > 5) {
						this.kind = 5;
					} else {
						isPossible = false;
					}
				}
				break;
			}
		} else {
			// こっちが主人公側
			if (listIndex == 0) {
				// normal-mode
				if (faction == 0) {
					// The first unit keeps its kind. costTable[0] and costTable[3] are 0, so the
					// check passes whenever enemyMoney is not negative, and the purchase costs
					// nothing.
					if (world.enemyMoney >= costTable[0]) {
						// go
					} else {
						isPossible = false;
					}
				} else {
					if (world.enemyMoney >= costTable[3]) {
						// go
					} else {
						isPossible = false;
					}
				}
			} else {
				// AI-mode
				aiFormation = 1;
				
				// aiFormation was just set to 1, so the least-numerous rule of case 1 chooses the
				// kind.
				switch (aiFormation) {
				case 0:
					if (faction == 0) {
						// Formation 0 for this side, paid from enemyMoney.
						if (world.enemyMoney >= costTable[1] && world.enemyMoney >= costTable[2]) {
							
							// 確率
							if (GameUtil.nextHalfChance() == 0) {
								this.kind = 1;
							} else {
								this.kind = 2;
							}
						} else if (world.enemyMoney >= costTable[1]) {
							this.kind = 1;
						} else if (world.enemyMoney >= costTable[2]) {
							this.kind = 2;
						} else {
							isPossible = false;
						}
					} else {
						if (world.enemyMoney >= costTable[4] && world.enemyMoney >= costTable[5]) {
							if (GameUtil.nextHalfChance() == 0) {
								this.kind = 4;
							} else {
								this.kind = 5;
							}
						} else if (world.enemyMoney >= costTable[4]) {
							this.kind = 4;
						} else if (world.enemyMoney >= costTable[5]) {
							this.kind = 5;
						} else {
							isPossible = false;
						}
					}
					
					break;
					
				case 1:
					// 一番少ないやつを出動する
					// NPC-side -> world.unitList / my-side -> world.enemyUnitList
					if (faction == 0) {
						int rangerNum = 0, britishNum = 0;
						
						// This side counts its own enemyUnitList, just as the playerSide branch
						// counts unitList.
						for (int i=0;i<world.enemyUnitList.size();i++) {
							if (((Unit) world.enemyUnitList.get(i)).isActive()) {
								if (((Unit) world.enemyUnitList.get(i)).kind == 1) {
									rangerNum++;
								} else if (((Unit) world.enemyUnitList.get(i)).kind == 2) {
									britishNum++;
								}
							}
						}
						
						// When there are fewer of the first kind, it is bought if affordable and
						// the second kind otherwise. Ties and every other case try the second kind
						// first.
						if (rangerNum < britishNum) {
							if (world.enemyMoney >= costTable[1]) {
								this.kind = 1;
							} else if (world.enemyMoney >= costTable[2]) {
								this.kind = 2;
							} else {
								isPossible = false;
							}
						} else {
							if (world.enemyMoney >= costTable[2]) {
								this.kind = 2;
							} else if (world.enemyMoney >= costTable[1]) {
								this.kind = 1;
							} else {
								isPossible = false;
							}
						}
					} else {
						int ninjaNum = 0, samuraiNum = 0;
						
						for (int i=0;i<world.enemyUnitList.size();i++) {
							if (((Unit) world.enemyUnitList.get(i)).isActive()) {
								if (((Unit) world.enemyUnitList.get(i)).kind == 4) {
									ninjaNum++;
								} else if (((Unit) world.enemyUnitList.get(i)).kind == 5) {
									samuraiNum++;
								}
							}
						}
						
						if (ninjaNum < samuraiNum) {
							if (world.enemyMoney >= costTable[4]) {
								this.kind = 4;
							} else if (world.enemyMoney >= costTable[5]) {
								this.kind = 5;
							} else {
								isPossible = false;
							}
						} else {
							if (world.enemyMoney >= costTable[5]) {
								this.kind = 5;
							} else if (world.enemyMoney >= costTable[4]) {
								this.kind = 4;
							} else {
								isPossible = false;
							}
						}
					}
					
					break;
		
				// The caps come from the same unitCount rows as on the playerSide branch, chosen
				// by faction.
				case 2:
					// unitCountの上限に達していない種類を出す
					if (faction == 0) {
						int rangerNum = 0, britishNum = 0;
						
						for (int i=0;i<world.enemyUnitList.size();i++) {
							if (((Unit) world.enemyUnitList.get(i)).isActive()) {
								if (((Unit) world.enemyUnitList.get(i)).kind == 1) {
									rangerNum++;
								} else if (((Unit) world.enemyUnitList.get(i)).kind == 2) {
									britishNum++;
								}
							}
						}
						
						// initialize
						isPossible = false;
						
						if (rangerNum < world.unitCount[0][0]) {
							if (world.enemyMoney >= costTable[1]) {
								this.kind = 1;
								isPossible = true;
							}
						}
						
						if (!isPossible) {
							if (britishNum < world.unitCount[0][1]) {
								if (world.enemyMoney >= costTable[2]) {
									this.kind = 2;
									isPossible = true;
								}
							}
						}
						
					} else {
						int ninjaNum = 0, samuraiNum = 0;
						
						for (int i=0;i<world.enemyUnitList.size();i++) {
							if (((Unit) world.enemyUnitList.get(i)).isActive()) {
								if (((Unit) world.enemyUnitList.get(i)).kind == 4) {
									ninjaNum++;
								} else if (((Unit) world.enemyUnitList.get(i)).kind == 5) {
									samuraiNum++;
								}
							}
						}
						
						// initialize
						isPossible = false;
						
						if (ninjaNum < world.unitCount[1][0]) {
							if (world.enemyMoney >= costTable[4]) {
								this.kind = 4;
								isPossible = true;
							}
						}
						
						if (!isPossible) {
							if (samuraiNum < world.unitCount[1][1]) {
								if (world.enemyMoney >= costTable[5]) {
									this.kind = 5;
									isPossible = true;
								}
							}
						}
					}
					
					break;
					
				// These tests use >= where the playerSide branch uses >, so enemyMoney 1 already
				// chooses kind 1; the final cost check still decides.
				case 3:
					// 種類1(または4)だけを作る
					if (faction == 0) {
						if (world.enemyMoney >= 1) {
							this.kind = 1;
						} else {
							isPossible = false;
						}
					} else {
						if (world.enemyMoney >= 4) {
							this.kind = 4;
						} else {
							isPossible = false;
						}
					}
					
					break;
					
				case 4:
					// 種類2(または5)だけを作る
					if (faction == 0) {
						if (world.enemyMoney >= 2) {
							this.kind = 2;
						} else {
							isPossible = false;
						}
					} else {
						if (world.enemyMoney >= 5) {
							this.kind = 5;
						} else {
							isPossible = false;
						}
					}
					break;
				}
			}
		}
		
		
		// 実際にspawnする
		if (isPossible) {
			// Cost is checked again against costTable[kind] because normal mode only tested
			// costTable[0] or [3], and stages 3 and 4 test fixed numbers. This re-check keeps
			// money and enemyMoney from going below zero here.
			if (playerSide) {
				// The NPC side pays from money and adds the same amount to mySpending. The
				// player side pays from enemyMoney and adds it to enemySpending.
				if (world.money >= costTable[kind]) {
					// Example: money 12 buying kind 1 leaves 2 and raises mySpending by 10.
					world.money -= costTable[kind];
					
					world.mySpending += costTable[kind];
					
					// reset() runs after the kind is chosen, so maxHealth, speed and projectile
					// match it. setAction(9) then zeroes health and starts the 33-tick wait.
					reset();
					setAction(9);
				}
			} else {
				if (world.enemyMoney >= costTable[kind]) {
					// Example: enemyMoney 6 buying kind 5 leaves 3 and adds 3 to enemySpending.
					world.enemyMoney -= costTable[kind];
					
					world.enemySpending += costTable[kind];
					
					reset();
					setAction(9);
				}
			}
		}
	}
	
	// クールダウン後、味方に状態10のユニットがいなければ状態10にする
	private void waitForEntry() {
		// Counts down the 33 ticks set by setAction(9), then enters only when no unit of the same
		// list is already in state 10, so units walk in one at a time.
		if (cooldown > 0) {
			cooldown--;
		} else {
			// While another unit is entering, this check repeats on every later tick, since
			// cooldown stays at 0.
			boolean isPossible = true;
			
			if (playerSide) {
				for (int i=0;i<world.unitList.size();i++) {
					if (((Unit) world.unitList.get(i)).state == 10) {
						isPossible = false;
						break;
					}
				}
			} else {
				for (int i=0;i<world.enemyUnitList.size();i++) {
					if (((Unit) world.enemyUnitList.get(i)).state == 10) {
						isPossible = false;
						break;
					}
				}		
			}
			
			// setAction(10) restores full health and places the unit just past its entry edge.
			if (isPossible) {
				setAction(10);
			}
		}
	}
	
	// 前進させ、相手側の端を越えたかどうかを返す
	private boolean walkIn() {
		// Moves the entering unit one step and reports whether it has passed the base it enters
		// beside. The callers leave state 10 when it returns true, so the counters below rise once
		// per entry.
		boolean passed = false;
		
		if (playerSide) {
			// Each call moves the unit by speed: to the right when playerSide is set, to the left
			// otherwise. syncFromBox() must follow so that getLeftX() reads the new position.
			mover.x += speed;
			syncFromBox();
						
			// The unit has passed once its left edge is beyond the right edge of ownBuildings[mainIndex].
			if (getLeftX(this) > world.ownBuildings[world.mainIndex].getDrawX() + world.ownBuildings[world.mainIndex].getFrameWidth()) {
				passed = true;
				
				// Counts the entry by pair: meleeAlive for kinds 1 and 4, rangedAlive for 2 and 5.
				// setAction(2) lowers the same counters when a playerSide unit dies.
				switch (kind) {
				case 1:
				case 4:
					world.meleeAlive++;
					break;
					
				case 2:
				case 5:
					world.rangedAlive++;
					break;
				}
			}
			
		} else {	
			// Units without playerSide enter from the right edge, so they walk toward smaller x.
			mover.x -= speed;
			syncFromBox();
			
			// True only when the unit's whole width is left of enemyBuildings[enemyIndex]'s screen X. No
			// counter changes on this side.
			if (getLeftX(this) < world.enemyBuildings[world.enemyIndex].getDrawX() - mover.pieceWidth) {
				passed = true;
			}
		}
		
		return passed;
	}


  /**
   * Runs once per tick in a fixed order: projectile flight for kinds 2 and 5, the pickupState
   * sub-state, regeneration, key latching, sprite animation, behaviour chosen by listIndex and
   * strategy, then key release. The latch must come before the behaviour switch, which reads
   * latchedKey in the same tick.
   */
  final void refresh() {
    if (kind == 2 || kind == 5) {
      Figure figure;
      // projectile must be set for kinds 2 and 5. State 1 rises: each tick speedY drops by one
      // and y falls by the new speedY. Starting at speedY 5, the rise is 4+3+2+1 = 10 px,
      // and the tick that reaches 0 switches to state 2 without moving y. Meanwhile speedX grows
      // by one per tick, sideways by direction.
      switch ((figure = projectile).state) {
        case 1:
          figure.speedX++;
          figure.speedY--;
          if (figure.speedY <= 0) {
            // Reaching the top switches to the falling state 2 on the same tick.
            figure.setState(2);
          } else {
            if (figure.direction == 1) {
              // Direction 1 travels toward smaller x, like facing 1.
              figure.x -= figure.speedX;
            } else {
              figure.x += figure.speedX;
            }
            figure.y -= figure.speedY;
          }
          break;

        case 2:
          // While falling, sideways speed drops by one per tick but never below 2.
          figure.speedX--;
          if (figure.speedX < 2) {
            figure.speedX = 2;
          }
          if (figure.direction == 1) {
            figure.x -= figure.speedX;
          } else {
            figure.x += figure.speedX;
          }
          // Vertical speed grows by one each tick, so the fall speeds up: starting from 0, y moves
          // by 1, 2, 3 and so on.
          figure.speedY++;
          figure.y += figure.speedY;
          // Landing happens when the figure's bottom (y - height) reaches groundY. y is snapped
          // so the figure rests exactly on that line, and state 0 ends the flight.
          if (figure.y - figure.height >= figure.groundY) {
            figure.y = figure.groundY - figure.height;
            figure.setState(0);
          }
          break;
        default:
          break;
      }
    }
    if (!playerSide) {
      // The pickupState sub-states run only for units without playerSide. collectPickup holds cases 1 and 3
      // in place, but cases 2 and 4 keep counting while paused.
      switch (this.pickupState) {
        case 1:
          // Resting pickup: it stays for 555 ticks and then starts blinking. The count is held
          // while entry 0 of unitList touches it.
          if (!collectPickup()) {
            if (this.pickupTimer > 0) {
              this.pickupTimer--;
              break;
            }
            // Blinking lasts 222 ticks.
            setPickupState(3);
          }
          break;

        case 2:
          // Case 2 moves pickupY toward pickupLandY with a step that grows by one each tick. From pickupY
          // 0, pickupLandY 10, pickupFallStep 1 the values are 1, 3, 6, 10. Landing exactly on pickupLandY does not
          // switch that tick. The next tick sees pickupY == pickupLandY and switches to sub-state 1.
          // Overshooting switches at once without raising pickupFallStep.
          if (this.pickupY < this.pickupLandY) {
            this.pickupY += this.pickupFallStep;
            if (this.pickupY > this.pickupLandY) {
              setPickupState(1);
              break;
            }
            this.pickupFallStep++;
            break;
          }
          // Also reached when the pickup already sits at or below pickupLandY.
          setPickupState(1);
          break;

        case 3:
          if (!collectPickup()) {
            if (this.pickupTimer > 0) {
              this.pickupTimer--;
              // While the timer runs, blinkIndex steps down once per tick through the indexes of blinkPattern
              // and wraps from 0 to the last index.
              if (this.blinkIndex > 0) {
                this.blinkIndex--;
                break;
              }
              this.blinkIndex = blinkPattern.length - 1;
              break;
            }
            // When the blink time runs out, the pickup is gone.
            setPickupState(5);
          }
          break;

        case 4:
          // Case 4 lowers pickupY by one on every tick of the countdown, then moves to sub-state 5.
          if (this.pickupTimer > 0) {
            this.pickupTimer--;
            this.pickupY--;
            break;
          }
          // The pop-up ends after its 60 ticks.
          setPickupState(5);
          break;
        default:
          break;
      }
    }
    // regenerate health over time and faster near the own base
    // Dead units neither regenerate nor advance healTimer or baseHealTimer, so both keep their
    // values until the unit is alive again.
    if (isActive()) {
      // At full health healTimer keeps falling below 0, so the first tick after a hit heals at
      // once; after a heal it waits 33 ticks. Kind 0 heals 1200 / 99 = 12 per step.
      if (this.health != this.maxHealth && this.healTimer <= 0) {
        int amount;
        // healAmounts is indexed by kind and gives the amount per heal. Entries of 0 or less still
        // heal 1.
        if ((amount = healAmounts[this.kind]) < 1) {
          amount = 1;
        }
        // addHealth() caps the result at maxHealth.
        this.addHealth(amount);
        this.healTimer = 33;
      } else {
        // Also decrements while health is full, with no lower bound.
        this.healTimer--;
      }
      // Counts down on every active tick, including ticks spent outside the base.
      if (this.baseHealTimer > 0) {
        this.baseHealTimer--;
      }
      if (this.health < this.maxHealth && this.baseHealTimer <= 0 && (this.state == 1 || this.state == 0)) {
        // The timer restarts before the position test, so the check runs every third tick whether
        // or not the unit is inside. Each check inside the base adds the same amount as a passive
        // heal.
        this.baseHealTimer = 3;
        int amount;
        if ((amount = healAmounts[this.kind]) < 1) {
          amount = 1;
        }
        // Each side heals in its own base: ownBuildings[mainIndex] for playerSide,
        // enemyBuildings[enemyIndex] otherwise. The base must be active.
        if (this.playerSide) {
          if (this.world.ownBuildings[this.world.mainIndex].isActive()) {
            // The centre point must lie inside a 180 by 180 square at the base's boxX and boxY.
            if (GameUtil.intersects(this.posX, this.posY, 1, 1, this.world.ownBuildings[this.world.mainIndex].boxX,
                this.world.ownBuildings[this.world.mainIndex].boxY, 180, 180)) {
              this.addHealth(amount);
            }
          }
        } else if (this.world.enemyBuildings[this.world.enemyIndex].isActive()) {
          if (GameUtil.intersects(this.posX, this.posY, 1, 1, this.world.enemyBuildings[this.world.enemyIndex].boxX,
              this.world.enemyBuildings[this.world.enemyIndex].boxY, 180, 180)) {
            this.addHealth(amount);
          }
        }
      }
    }
    // latchedKey holds the code of one latched key (1 to 5), not a tick count. It is chosen only
    // while nothing is latched, with keyUp first and keyFire last. A key pressed while another
    // is latched is ignored until that one is released.
    if (latchedKey == 0) {
      if (this.keyUp == 1) {
        this.latchedKey = 1;
      } else if (this.keyDown == 1) {
        this.latchedKey = 2;
      } else if (this.keyLeft == 1) {
        this.latchedKey = 3;
      } else if (this.keyRight == 1) {
        this.latchedKey = 4;
      } else if (this.keyFire == 1) {
        this.latchedKey = 5;
      }
    }
    // Restores this unit's frame on the shared sprite before advancing it.
    syncSprite();
    // nextFrame runs before the index is read, so frame holds the frame shown on this tick.
    GameCanvas.sprites[this.animId].nextFrame();
    this.frame = GameCanvas.sprites[this.animId].getFrame();
    // animTicksLeft counts down by one per tick and stops at 0. State 6 waits for it to reach 0 before
    // switching to action 1.
    if (this.animTicksLeft > 0) {
      this.animTicksLeft--;
    }
    // Three paths: listIndex 0 with playerSide is driven by keys, listIndex 0 without playerSide
    // runs the commander AI, and every other unit runs the squad strategies.
    if (listIndex == 0) {
      if (playerSide) {
        // strategy 5 comes from setAction(2) when a playerSide kind 0 or 3 dies; handleDefeat()
        // sends this unit to its death as well.
        if (strategy == 5) {
          handleDefeat();
        } else if (strategy != 6) {
          // inOwnBase and the glowFrame cycle update only while the canvas is not busy. While busy,
          // inOwnBase keeps its last value.
          if (!world.playerDefeated()) {
            if (GameUtil.intersects(this.posX, this.posY, 1, 1, this.world.ownBuildings[this.world.mainIndex].boxX,
                this.world.ownBuildings[this.world.mainIndex].boxY, 180, 180)) {
              this.inOwnBase = true;
              // Inside the own base area, glowFrame steps down once per tick through the indexes of
              // glowCells and wraps from 0 to the last index.
              if (this.glowFrame > 0) {
                this.glowFrame--;
              } else {
                this.glowFrame = this.glowCells.length - 1;
              }
            } else {
              this.inOwnBase = false;
            }
          }
          if (this.speed < this.maxSpeed) {
            // speed rises by one every second tick until it reaches maxSpeed, so holding a
            // direction speeds up. Example: once speedUpDelay reaches 0 at speed 1, speed becomes 2 at
            // once, then 3 two ticks later, then 4.
            if (this.speedUpDelay <= 0) {
              this.speedUpDelay = 1;
              this.speed++;
            } else {
              this.speedUpDelay--;
            }
          }
          // Cases cover states 0 to 5 and 7; any other state does nothing on this path.
          switch (this.state) {
            case 0:
              // In state 0 a held direction key moves the unit one step each tick.
              switch (this.latchedKey) {
                case 1: {
                  // Every direction key sets lastHitIndex to -1 before moving the unit by hand.
                  this.lastHitIndex = -1;
                  // Vertical moves use speed - 1 but horizontal moves use speed. At speed 1
                  // an up or down key moves 0 px while left or right moves 1 px. At speed 4 they
                  // move 3 and 4 px.
                  this.posY -= this.speed - 1;
                  // groundY is the top limit for posY.
                  if (this.posY < this.world.mapView.groundY) {
                    this.posY = this.world.mapView.groundY;
                  }
                  break;
                }
                // Down keeps posY at or above groundY + 128 at most, the bottom of the band.
                case 2: {
                  this.lastHitIndex = -1;
                  this.posY += this.speed - 1;
                  // posY is kept inside a band 128 px tall that starts at mapView.groundY. For
                  // example, groundY 100 allows 100 to 228.
                  int top = this.world.mapView.groundY;
                  int bottom = top + 128;
                  if (this.posY > bottom) {
                    this.posY = bottom;
                  }
                  break;
                }
                case 3: {
                  this.lastHitIndex = -1;
                  this.posX -= this.speed;
                  // The leftmost x is the width of the own base ownBuildings[mainIndex]. The rightmost x is
                  // the map width minus the width of the enemy base enemyBuildings[enemyIndex]. For example, map
                  // 480 and base 64 give a maximum of 416. Only horizontal keys call setFacing:
                  // left uses 1 and right uses 0.
                  int minX = this.world.ownBuildings[this.world.mainIndex].spriteWidth;
                  // Left stops at the own base's sprite width.
                  if (this.posX < minX) {
                    this.posX = minX;
                  }
                  this.setFacing(1);
                  break;
                }
                case 4: {
                  this.lastHitIndex = -1;
                  this.posX += this.speed;
                  // Right stops where the enemy base's sprite begins.
                  int maxX = this.world.mapView.width - this.world.enemyBuildings[this.world.enemyIndex].spriteWidth;
                  if (this.posX > maxX) {
                    this.posX = maxX;
                  }
                  this.setFacing(0);
                  break;
                }
                // Fire starts an attack straight from moving.
                case 5:
                  this.startAttack();
                  break;
                // With no key the unit returns to idle.
                default:
                  this.setAction(1);
                  break;
              }
              break;
            // State 1 is idle: keys switch to moving or attacking, and with no key the unit
            // attacks anything in reach by itself.
            case 1:
              // In state 1 any direction key returns to action 0. Horizontal keys also call
              // setFacing first, so the unit turns before it moves.
              switch (this.latchedKey) {
                case 1:
                  this.setAction(0);
                  break;

                case 2:
                  this.setAction(0);
                  break;

                case 3:
                  this.setFacing(1);
                  this.setAction(0);
                  break;

                case 4:
                  this.setFacing(0);
                  this.setAction(0);
                  break;

                case 5:
                  this.startAttack();
                  break;

                default: {
                  // With no key held, the turn ends as soon as a special target, a unit target or
                  // a tower target exists, checked in that order. Both searches run before the
                  // special-target check.
                  // GameCanvas has no status member, and both branches of this test are the same code.
                  if (true) {
                    int unitIndex = this.findTargetUnit();
                    int towerIndex = this.findTargetTower();
                    if (this.tankInReach()) {
                      this.startAttack();
                      break;
                    }
                    if (unitIndex != -1) {
                      this.startAttack();
                      break;
                    }
                    if (towerIndex != -1) {
                      this.startAttack();
                    }
                    break;
                  }
                  int unitIndex = this.findTargetUnit();
                  int towerIndex = this.findTargetTower();
                  if (this.tankInReach()) {
                    this.startAttack();
                    break;
                  }
                  if (unitIndex != -1) {
                    this.startAttack();
                    break;
                  }
                  if (towerIndex != -1) {
                    this.startAttack();
                  }
                  break;
                }
              }
              break;

            // Dying: waits for the death sequence to end.
            case 2:
              this.finishDying();
              break;

            case 3:
              // In state 3, isHurtOver takes priority over any held key. Key 5 does nothing in this
              // state.
              if (this.isHurtOver()) {
                this.setAction(1);
                break;
              }
              switch (this.latchedKey) {
                case 1:
                  this.setAction(0);
                  break;

                case 2:
                  this.setAction(0);
                  break;

                case 3:
                  this.setFacing(1);
                  this.setAction(0);
                  break;

                case 4:
                  this.setFacing(0);
                  this.setAction(0);
                  break;

                default:
                  break;
              }
              break;

            case 4:
            case 5:
              // In states 4 and 5, direction keys cancel at once. Key 5 and key release wait for
              // isAttackOver, so a running action is not cut short.
              // GameCanvas has no status member, and both branches of this test are the same code.
              if (true) {
                switch (this.latchedKey) {
                  case 1:
                    this.setAction(0);
                    break;

                  case 2:
                    this.setAction(0);
                    break;

                  case 3:
                    this.setFacing(1);
                    this.setAction(0);
                    break;

                  case 4:
                    this.setFacing(0);
                    this.setAction(0);
                    break;

                  // Fire held through an attack starts the next swing once the current sequence
                  // ends.
                  case 5:
                    if (this.isAttackOver()) {
                      this.startAttack();
                    }
                    break;

                  default:
                    if (this.isAttackOver()) {
                      this.setAction(1);
                    }
                    break;
                }
              } else {
                switch (this.latchedKey) {
                  case 1:
                    this.setAction(0);
                    break;

                  case 2:
                    this.setAction(0);
                    break;

                  case 3:
                    this.setFacing(1);
                    this.setAction(0);
                    break;

                  case 4:
                    this.setFacing(0);
                    this.setAction(0);
                    break;

                  case 5:
                    if (this.isAttackOver()) {
                      this.startAttack();
                    }
                    break;

                  default:
                    if (this.isAttackOver()) {
                      this.setAction(1);
                    }
                    break;
                }
              }
              // An attack needs activate() and fires only if strikeUnit returns false. A
              // special target takes the hit first. Otherwise the loop damages the first opposing
              // base that collides and stops, so one swing reaches at most one base.
              if (this.activate() && !this.strikeUnit()) {
                if (this.canStrikeTank()) {
                  this.world.tank.takeDamage(this.getDamage(this.world.tank), this.listIndex);
                } else {
                  if (this.playerSide) {
                    for (int i = 0; i < this.world.enemyBuildings.length; i++) {
                      if (this.collides(this.world.enemyBuildings[i])) {
                        this.world.enemyBuildings[i].applyDamage(this.getDamage(this.world.enemyBuildings[i]), this.listIndex);
                        // The device vibrates only when a base is hit.
                        this.world.vibrateShort();
                        break;
                      }
                    }
                  } else {
                    for (int i = 0; i < this.world.ownBuildings.length; i++) {
                      if (this.collides(this.world.ownBuildings[i])) {
                        this.world.ownBuildings[i].applyDamage(this.getDamage(this.world.ownBuildings[i]), this.listIndex);
                        this.world.vibrateShort();
                        break;
                      }
                    }
                  }
                }
              }
              break;

            // State 7 counts the respawn cooldown; the key-driven unit counts it whatever the
            // state of the bases.
            case 7:
              this.updateCooldown();
              break;
            default:
              break;
          }
        } else {
          // strategy 6 hands the key-driven unit to handleState(), which idles it and lets a
          // running action or respawn step finish.
          handleState();
        }
      } else if (strategy == 5) {
        handleDefeat();
      } else if (strategy != 6) {
        // targetBaseIndex names the opposing main base, which is compared with the nearest object
        // below.
        if (playerSide) {
          this.targetBaseIndex = this.world.enemyIndex;
        } else {
          this.targetBaseIndex = this.world.mainIndex;
        }
        // Only kinds 0 and 3 act here; any other kind at listIndex 0 does nothing on this path.
        switch (this.kind) {
          case 0:
          case 3:
            // States 0 and 1 look for targets in order: the tank in reach, the first unit in
            // reach, an object in reach, then the nearest unit or object inside the hit box, then
            // the opposing main base.
            switch (this.state) {
              case 0:
              case 1: {
                // This path reads unitList and ownBuildings directly, which are the opposing lists
                // for a unit without playerSide.
                int unitIndex = this.findTargetUnit();
                int towerIndex = this.findTargetTower();
                if (this.tankInReach()) {
                  // facing is 1 when the target lies at a smaller x. Here an equal x gives 0. In
                  // the strategy branches below, an equal x gives 1 instead.
                  if (this.world.tank.sprite.x < this.posX) {
                    this.facing = 1;
                  } else {
                    this.facing = 0;
                  }
                  this.startAttack();
                  break;
                }
                if (unitIndex != -1) {
                  if (((Unit) this.world.unitList.get(unitIndex)).posX < this.posX) {
                    this.facing = 1;
                  } else {
                    this.facing = 0;
                  }
                  this.startAttack();
                  break;
                }
                if (towerIndex != -1) {
                  // Objects are compared by drawX, the left edge of their sprite.
                  if (this.world.ownBuildings[towerIndex].drawX < this.posX) {
                    this.facing = 1;
                  } else {
                    this.facing = 0;
                  }
                  this.startAttack();
                  break;
                }
                // Nothing in reach: the nearest unit and object inside the square hit box are
                // found, and a hostile tank inside the hit box takes priority over both.
                int nearTower = this.findNearestObject();
                int nearUnit = this.findNearestUnit();
                // In state 1 the unit only switches to moving; the approach happens on the next
                // tick, from state 0.
                if (this.tankInHitBox()) {
                  if (this.state == 1) {
                    this.setAction(0);
                    break;
                  }
                  this.approachTank();
                  break;
                }
                // With both found, the unit goes after the unit only when it is strictly closer by
                // Manhattan distance; ties go to the object.
                if (nearTower != -1 && nearUnit != -1) {
                  int towerDist;
                  // Type 3 objects count only the horizontal distance to getPosX; others add the
                  // vertical distance to the horizontal centre. Example: a unit at (100, 50) and
                  // an object at x 60, width 40, y 40 give 20 + 10 = 30.
                  if (this.world.ownBuildings[nearTower].type == 3) {
                    towerDist = Math.abs(this.posX - this.world.ownBuildings[nearTower].getPosX());
                  } else {
                    towerDist = Math.abs(this.posX - (this.world.ownBuildings[nearTower].getPosX() + (this.world.ownBuildings[nearTower].getWidth() >> 1)))
                        + Math.abs(this.posY - this.world.ownBuildings[nearTower].getPosY());
                  }
                  // A unit target is sized with this unit's piece, while an object keeps its own
                  // width and height.
                  if (Math.abs(((Unit) this.world.unitList.get(nearUnit)).posX - this.posX)
                      + Math.abs(((Unit) this.world.unitList.get(nearUnit)).posY - this.posY) < towerDist) {
                    this.planMove(this.getReachLeft(this), this.getTopY(this) - 1, this.getReachWidth(this), this.getReachHeight(),
                        this.getLeftX((Unit) this.world.unitList.get(nearUnit)), this.getTopY((Unit) this.world.unitList.get(nearUnit)),
                        this.mover.pieceWidth, this.mover.pieceHeight);
                  } else if (nearTower == this.targetBaseIndex) {
                    this.planMove(this.getReachLeft(this), this.getTopY(this) - 1, this.getReachWidth(this), this.getReachHeight(), this.world.ownBuildings[nearTower].getPosX(),
                        this.world.ownBuildings[nearTower].getPosY(), this.world.ownBuildings[nearTower].getWidth(), this.world.ownBuildings[nearTower].getHeight());
                  } else {
                    this.planMove(this.getReachLeft(this), this.getTopY(this) - 1, this.getReachWidth(this), this.getReachHeight(), this.world.ownBuildings[nearTower].getPosX(),
                        this.world.ownBuildings[nearTower].getPosY(), this.world.ownBuildings[nearTower].getWidth(), this.world.ownBuildings[nearTower].getHeight());
                  }
                  // An idle unit switches to moving once a path is planned; a moving unit stays
                  // moving.
                  if (this.state == 1) {
                    this.setAction(0);
                  }
                  break;
                }
                if (nearTower != -1) {
                  if (nearTower == this.targetBaseIndex) {
                    this.planMove(this.getReachLeft(this), this.getTopY(this) - 1, this.getReachWidth(this), this.getReachHeight(), this.world.ownBuildings[nearTower].getPosX(),
                        this.world.ownBuildings[nearTower].getPosY(), this.world.ownBuildings[nearTower].getWidth(), this.world.ownBuildings[nearTower].getHeight());
                  } else {
                    this.planMove(this.getReachLeft(this), this.getTopY(this) - 1, this.getReachWidth(this), this.getReachHeight(), this.world.ownBuildings[nearTower].getPosX(),
                        this.world.ownBuildings[nearTower].getPosY(), this.world.ownBuildings[nearTower].getWidth(), this.world.ownBuildings[nearTower].getHeight());
                  }
                  if (this.state == 1) {
                    this.setAction(0);
                  }
                  break;
                }
                if (nearUnit != -1) {
                  this.planMove(this.getReachLeft(this), this.getTopY(this) - 1, this.getReachWidth(this), this.getReachHeight(),
                      this.getLeftX((Unit) this.world.unitList.get(nearUnit)), this.getTopY((Unit) this.world.unitList.get(nearUnit)),
                      this.mover.pieceWidth, this.mover.pieceHeight);
                  if (this.state == 1) {
                    this.setAction(0);
                  }
                  break;
                }
                // With no target of any kind, the unit marches to the opposing base. Touching it
                // sets facing to 0 and ends the turn.
                switch (this.state) {
                  case 0:
                  case 1: {
                    // Marches on the opposing main base: attacks on contact, plans a move
                    // otherwise.
                    if (this.playerSide) {
                      if (GameUtil.intersects(this.getReachLeft(this), this.getTopY(this) - 1, this.getReachWidth(this), this.getReachHeight(),
                          this.world.enemyBuildings[this.world.enemyIndex].getPosX(), this.world.enemyBuildings[this.world.enemyIndex].getPosY(),
                          this.world.enemyBuildings[this.world.enemyIndex].getWidth(), this.world.enemyBuildings[this.world.enemyIndex].getHeight())) {
                        this.facing = 0;
                        this.startAttack();
                        break;
                      }
                      this.planMove(this.getReachLeft(this), this.getTopY(this) - 1, this.getReachWidth(this), this.getReachHeight(),
                          this.world.enemyBuildings[this.world.enemyIndex].getPosX(), this.world.enemyBuildings[this.world.enemyIndex].getPosY(),
                          this.world.enemyBuildings[this.world.enemyIndex].getWidth(), this.world.enemyBuildings[this.world.enemyIndex].getHeight());
                      if (this.state == 1) {
                        this.setAction(0);
                      }
                      break;
                    }
                    // Without playerSide, the march goes to ownBuildings[mainIndex], and contact
                    // sets facing to 0 before the attack.
                    if (GameUtil.intersects(this.getReachLeft(this), this.getTopY(this) - 1, this.getReachWidth(this), this.getReachHeight(), this.world.ownBuildings[this.world.mainIndex].getPosX(),
                        this.world.ownBuildings[this.world.mainIndex].getPosY(), this.world.ownBuildings[this.world.mainIndex].getWidth(),
                        this.world.ownBuildings[this.world.mainIndex].getHeight())) {
                      this.facing = 0;
                      this.startAttack();
                      break;
                    }
                    this.planMove(this.getReachLeft(this), this.getTopY(this) - 1, this.getReachWidth(this), this.getReachHeight(), this.world.ownBuildings[this.world.mainIndex].getPosX(),
                        this.world.ownBuildings[this.world.mainIndex].getPosY(), this.world.ownBuildings[this.world.mainIndex].getWidth(),
                        this.world.ownBuildings[this.world.mainIndex].getHeight());
                    if (this.state == 1) {
                      this.setAction(0);
                    }
                    break;
                  }
                  case 2:
                    this.finishDying();
                    break;
                  case 3:
                    if (this.isHurtOver()) {
                      this.handleState();
                    }
                    break;
                  case 4:
                  case 5:
                    if (this.activate() && !this.strikeEnemyBase()) {
                      this.strikeUnit();
                    }
                    if (this.isAttackOver()) {
                      if (this.playerSide) {
                        if (this.world.enemyBuildings[this.world.enemyIndex].isActive()) {
                          if (GameUtil.intersects(this.getReachLeft(this), this.getTopY(this) - 1, this.getReachWidth(this), this.getReachHeight(),
                              this.world.enemyBuildings[this.world.enemyIndex].getPosX(), this.world.enemyBuildings[this.world.enemyIndex].getPosY(),
                              this.world.enemyBuildings[this.world.enemyIndex].getWidth(), this.world.enemyBuildings[this.world.enemyIndex].getHeight())) {
                            this.startAttack();
                          } else {
                            this.setAction(1);
                          }
                        }
                      } else if (this.world.ownBuildings[this.world.mainIndex].isActive()) {
                        if (GameUtil.intersects(this.getReachLeft(this), this.getTopY(this) - 1, this.getReachWidth(this), this.getReachHeight(),
                            this.world.ownBuildings[this.world.mainIndex].getPosX(), this.world.ownBuildings[this.world.mainIndex].getPosY(),
                            this.world.ownBuildings[this.world.mainIndex].getWidth(), this.world.ownBuildings[this.world.mainIndex].getHeight())) {
                          this.startAttack();
                        } else {
                          this.setAction(1);
                        }
                      }
                    }
                    break;
                  case 7:
                    this.updateCooldown();
                    break;
                  case 8:
                    this.buyRespawn();
                    break;
                  case 9:
                    this.waitForEntry();
                    break;
                  case 10:
                    if (this.walkIn()) {
                      this.setAction(0);
                    }
                    break;
                  default:
                    break;
                }
                break;
              }
              // Remaining states of the commander AI: dying, hurt, attacking and the respawn
              // cycle.
              case 2:
                this.finishDying();
                break;
              // handleState() runs after the hurt sequence, reads state 3 again and calls
              // isHurtOver() once more.
              case 3:
                if (this.isHurtOver()) {
                  this.handleState();
                }
                break;
              case 4:
              case 5:
                // A swing lands on one target: the nearest unit in reach, otherwise the tank,
                // otherwise the first object in weapon contact.
                if (this.activate() && !this.strikeUnit()) {
                  if (this.canStrikeTank()) {
                    this.world.tank.takeDamage(this.getDamage(this.world.tank), this.listIndex);
                  } else {
                    this.strikeObject();
                  }
                }
                // Returns to idle when the attack sequence ends, whether or not anything was hit.
                if (this.isAttackOver()) {
                  this.setAction(1);
                }
                break;
              case 7:
                this.updateCooldown();
                break;
              // For this unit buyRespawn() pays from enemyMoney at a cost of 0, so it goes ahead
              // whenever enemyMoney is not negative.
              case 8:
                this.buyRespawn();
                break;
              case 9:
                this.waitForEntry();
                break;
              // Entry ends in action 0, moving, so the next tick starts the target search.
              case 10:
                if (this.walkIn()) {
                  this.setAction(0);
                }
                break;
              default:
                break;
            }
            break;
          default:
            break;
        }
      } else {
        handleState();
      }
    } else {
      // Once strategy is 5 or 6, this block is skipped, so later attackSelect changes no longer
      // reach strategy through this path.
      if (playerSide && strategy != 5 && strategy != 6) {
        // strategy follows attackSelect only after a delay. A change stores the new value in
        // pendingStrategy and restarts strategyDelay at 11. The timer counts 11 down to 0 over that tick
        // and the next ten, and strategy takes pendingStrategy on the eleventh tick after the change.
        // Another change inside that window restarts the wait.
        if (pendingStrategy != world.attackSelect) {
          pendingStrategy = world.attackSelect;
          strategyDelay = 11;
        }
        if (strategyDelay <= 0) {
          strategy = pendingStrategy;
        } else {
          strategyDelay--;
        }
      }
      if (!playerSide) {
        // Units without playerSide copy strategy from the first unit of enemyUnitList every tick, so enemyUnitList
        // must hold at least one unit whenever listIndex is not 0.
        strategy = ((Unit) world.enemyUnitList.get(0)).strategy;
      }
      // Squad strategies. playerSide units take strategy from attackSelect, and the other units
      // copy it from the first enemyUnitList unit.
      switch (strategy) {
        case 0:
          attackEnemy();
          break;

        // Strategy 1 guards the first unit of this side's list. Kinds 1, 2, 4 and 5 chase opposing
        // units that last hit a listIndex 0 unit, units inside the first unit's hit box, or units
        // that last hit this listIndex, and otherwise follow the first unit.
        case 1: {
          if (playerSide) {
            this.targetBaseIndex = this.world.enemyIndex;
          } else {
            this.targetBaseIndex = this.world.mainIndex;
          }
          // Kinds 0 and 3 have no case here and do nothing under this strategy.
          switch (this.kind) {
            case 1:
            case 4:
              switch (this.state) {
                case 0: {
                  // Target priority: the nearest unit of kind 0, then the nearest unit in range,
                  // then the nearest unit of this unit's listIndex. The first index that is not -1 wins
                  // even if a later one is closer. Units with playerSide search enemyUnitList, the others
                  // unitList.
                  int commanderAttacker = this.findNearestAttackerOf(0);
                  // All three searches run before any result is used.
                  int commanderThreat = this.findNearestByCommander();
                  int ownAttacker = this.findNearestAttackerOf(this.listIndex);
                  if (commanderAttacker != -1) {
                    // facing is 0 when the target lies at larger x; an equal x gives 1.
                    if (this.playerSide) {
                      if (this.canReach((Unit) this.world.enemyUnitList.get(commanderAttacker))) {
                        if (this.posX < ((Unit) this.world.enemyUnitList.get(commanderAttacker)).posX) {
                          this.facing = 0;
                        } else {
                          this.facing = 1;
                        }
                        this.startAttack();
                        break;
                      }
                      // Out of reach in state 0, the unit plans a move toward the target, sized
                      // with this unit's piece.
                      this.approach((Unit) this.world.enemyUnitList.get(commanderAttacker));
                      break;
                    }
                    if (this.canReach((Unit) this.world.unitList.get(commanderAttacker))) {
                      if (this.posX < ((Unit) this.world.unitList.get(commanderAttacker)).posX) {
                        this.facing = 0;
                      } else {
                        this.facing = 1;
                      }
                      this.startAttack();
                      break;
                    }
                    this.approach((Unit) this.world.unitList.get(commanderAttacker));
                    break;
                  }
                  if (commanderThreat != -1) {
                    if (this.playerSide) {
                      if (this.canReach((Unit) this.world.enemyUnitList.get(commanderThreat))) {
                        if (this.posX < ((Unit) this.world.enemyUnitList.get(commanderThreat)).posX) {
                          this.facing = 0;
                        } else {
                          this.facing = 1;
                        }
                        this.startAttack();
                        break;
                      }
                      this.approach((Unit) this.world.enemyUnitList.get(commanderThreat));
                      break;
                    }
                    if (this.canReach((Unit) this.world.unitList.get(commanderThreat))) {
                      if (this.posX < ((Unit) this.world.unitList.get(commanderThreat)).posX) {
                        this.facing = 0;
                      } else {
                        this.facing = 1;
                      }
                      this.startAttack();
                      break;
                    }
                    this.approach((Unit) this.world.unitList.get(commanderThreat));
                    break;
                  }
                  if (ownAttacker != -1) {
                    if (this.playerSide) {
                      if (this.canReach((Unit) this.world.enemyUnitList.get(ownAttacker))) {
                        if (this.posX < ((Unit) this.world.enemyUnitList.get(ownAttacker)).posX) {
                          this.facing = 0;
                        } else {
                          this.facing = 1;
                        }
                        this.startAttack();
                        break;
                      }
                      this.approach((Unit) this.world.enemyUnitList.get(ownAttacker));
                      break;
                    }
                    if (this.canReach((Unit) this.world.unitList.get(ownAttacker))) {
                      if (this.posX < ((Unit) this.world.unitList.get(ownAttacker)).posX) {
                        this.facing = 0;
                      } else {
                        this.facing = 1;
                      }
                      this.startAttack();
                      break;
                    }
                    this.approach((Unit) this.world.unitList.get(ownAttacker));
                    break;
                  }
                  // When nothing is found, state 0 calls followCommander unless nearCommander(this)
                  // is true, in which case it switches to action 1.
                  if (!this.nearCommander(this)) {
                    this.followCommander();
                    break;
                  }
                  this.setAction(1);
                  break;
                }

                // Idle state 1 uses the same order, but a target out of reach only switches it to
                // moving; the move comes next tick from state 0.
                case 1: {
                  int commanderAttacker = this.findNearestAttackerOf(0);
                  int commanderThreat = this.findNearestByCommander();
                  int ownAttacker = this.findNearestAttackerOf(this.listIndex);
                  if (commanderAttacker != -1) {
                    if (this.playerSide) {
                      if (this.canReach((Unit) this.world.enemyUnitList.get(commanderAttacker))) {
                        if (this.posX < ((Unit) this.world.enemyUnitList.get(commanderAttacker)).posX) {
                          this.facing = 0;
                        } else {
                          this.facing = 1;
                        }
                        this.startAttack();
                        break;
                      }
                      this.setAction(0);
                      break;
                    }
                    if (this.canReach((Unit) this.world.unitList.get(commanderAttacker))) {
                      if (this.posX < ((Unit) this.world.unitList.get(commanderAttacker)).posX) {
                        this.facing = 0;
                      } else {
                        this.facing = 1;
                      }
                      this.startAttack();
                      break;
                    }
                    this.setAction(0);
                    break;
                  }
                  if (commanderThreat != -1) {
                    if (this.playerSide) {
                      if (this.canReach((Unit) this.world.enemyUnitList.get(commanderThreat))) {
                        if (this.posX < ((Unit) this.world.enemyUnitList.get(commanderThreat)).posX) {
                          this.facing = 0;
                        } else {
                          this.facing = 1;
                        }
                        this.startAttack();
                        break;
                      }
                      this.setAction(0);
                      break;
                    }
                    if (this.canReach((Unit) this.world.unitList.get(commanderThreat))) {
                      if (this.posX < ((Unit) this.world.unitList.get(commanderThreat)).posX) {
                        this.facing = 0;
                      } else {
                        this.facing = 1;
                      }
                      this.startAttack();
                      break;
                    }
                    this.setAction(0);
                    break;
                  }
                  if (ownAttacker != -1) {
                    if (this.playerSide) {
                      if (this.canReach((Unit) this.world.enemyUnitList.get(ownAttacker))) {
                        if (this.posX < ((Unit) this.world.enemyUnitList.get(ownAttacker)).posX) {
                          this.facing = 0;
                        } else {
                          this.facing = 1;
                        }
                        this.startAttack();
                        break;
                      }
                      this.setAction(0);
                      break;
                    }
                    if (this.canReach((Unit) this.world.unitList.get(ownAttacker))) {
                      if (this.posX < ((Unit) this.world.unitList.get(ownAttacker)).posX) {
                        this.facing = 0;
                      } else {
                        this.facing = 1;
                      }
                      this.startAttack();
                      break;
                    }
                    this.setAction(0);
                    break;
                  }
                  // In state 1 with nothing found, the unit returns to action 0 unless
                  // nearCommander(this) is true, and then it stays in state 1.
                  if (!this.nearCommander(this)) {
                    this.setAction(0);
                  }
                  break;
                }

                // The remaining states work as in the commander AI, with hurt and state 6
                // returning to idle.
                case 2:
                  this.finishDying();
                  break;

                case 3:
                  if (this.isHurtOver()) {
                    this.setAction(1);
                  }
                  break;

                case 4:
                case 5:
                  // A swing lands on the nearest unit in reach, otherwise on the first object in
                  // weapon contact; the tank is not tested here.
                  if (this.activate() && !this.strikeUnit()) {
                    this.strikeObject();
                  }
                  if (this.isAttackOver()) {
                    this.setAction(1);
                  }
                  break;

                // State 6 is set when kinds 1 and 4 dodge in takeDamage(); it ends with its
                // sequence.
                case 6:
                  if (this.animTicksLeft == 0) {
                    this.setAction(1);
                  }
                  break;

                case 7:
                  this.updateCooldown();
                  break;

                case 8:
                  this.buyRespawn();
                  break;

                case 9:
                  this.waitForEntry();
                  break;

                case 10:
                  if (this.walkIn()) {
                    this.setAction(0);
                  }
                  break;

                default:
                  break;
              }
              break;

            case 2:
            case 5:
              // While the projectile is in flight this runs every tick, before and regardless of
              // the state switch. shootObject is tried only when shootUnit returns false.
              if (this.projectile.state != 0 && !this.shootUnit()) {
                this.shootObject();
              }
              // The state logic runs after the projectile step and does not depend on its result.
              switch (this.state) {
                // Same targets as kinds 1 and 4; only the attack in states 4 and 5 differs.
                case 0: {
                  int commanderAttacker = this.findNearestAttackerOf(0);
                  int commanderThreat = this.findNearestByCommander();
                  int ownAttacker = this.findNearestAttackerOf(this.listIndex);
                  if (commanderAttacker != -1) {
                    if (this.playerSide) {
                      if (this.canReach((Unit) this.world.enemyUnitList.get(commanderAttacker))) {
                        if (this.posX < ((Unit) this.world.enemyUnitList.get(commanderAttacker)).posX) {
                          this.facing = 0;
                        } else {
                          this.facing = 1;
                        }
                        this.startAttack();
                        break;
                      }
                      this.approach((Unit) this.world.enemyUnitList.get(commanderAttacker));
                      break;
                    }
                    if (this.canReach((Unit) this.world.unitList.get(commanderAttacker))) {
                      if (this.posX < ((Unit) this.world.unitList.get(commanderAttacker)).posX) {
                        this.facing = 0;
                      } else {
                        this.facing = 1;
                      }
                      this.startAttack();
                      break;
                    }
                    this.approach((Unit) this.world.unitList.get(commanderAttacker));
                    break;
                  }
                  if (commanderThreat != -1) {
                    if (this.playerSide) {
                      if (this.canReach((Unit) this.world.enemyUnitList.get(commanderThreat))) {
                        if (this.posX < ((Unit) this.world.enemyUnitList.get(commanderThreat)).posX) {
                          this.facing = 0;
                        } else {
                          this.facing = 1;
                        }
                        this.startAttack();
                        break;
                      }
                      this.approach((Unit) this.world.enemyUnitList.get(commanderThreat));
                      break;
                    }
                    if (this.canReach((Unit) this.world.unitList.get(commanderThreat))) {
                      if (this.posX < ((Unit) this.world.unitList.get(commanderThreat)).posX) {
                        this.facing = 0;
                      } else {
                        this.facing = 1;
                      }
                      this.startAttack();
                      break;
                    }
                    this.approach((Unit) this.world.unitList.get(commanderThreat));
                    break;
                  }
                  if (ownAttacker != -1) {
                    if (this.playerSide) {
                      if (this.canReach((Unit) this.world.enemyUnitList.get(ownAttacker))) {
                        if (this.posX < ((Unit) this.world.enemyUnitList.get(ownAttacker)).posX) {
                          this.facing = 0;
                        } else {
                          this.facing = 1;
                        }
                        this.startAttack();
                        break;
                      }
                      this.approach((Unit) this.world.enemyUnitList.get(ownAttacker));
                      break;
                    }
                    if (this.canReach((Unit) this.world.unitList.get(ownAttacker))) {
                      if (this.posX < ((Unit) this.world.unitList.get(ownAttacker)).posX) {
                        this.facing = 0;
                      } else {
                        this.facing = 1;
                      }
                      this.startAttack();
                      break;
                    }
                    this.approach((Unit) this.world.unitList.get(ownAttacker));
                    break;
                  }
                  if (!this.nearCommander(this)) {
                    this.followCommander();
                    break;
                  }
                  this.setAction(1);
                  break;
                }

                case 1: {
                  int commanderAttacker = this.findNearestAttackerOf(0);
                  int commanderThreat = this.findNearestByCommander();
                  int ownAttacker = this.findNearestAttackerOf(this.listIndex);
                  if (commanderAttacker != -1) {
                    if (this.playerSide) {
                      if (this.canReach((Unit) this.world.enemyUnitList.get(commanderAttacker))) {
                        if (this.posX < ((Unit) this.world.enemyUnitList.get(commanderAttacker)).posX) {
                          this.facing = 0;
                        } else {
                          this.facing = 1;
                        }
                        this.startAttack();
                        break;
                      }
                      this.setAction(0);
                      break;
                    }
                    if (this.canReach((Unit) this.world.unitList.get(commanderAttacker))) {
                      if (this.posX < ((Unit) this.world.unitList.get(commanderAttacker)).posX) {
                        this.facing = 0;
                      } else {
                        this.facing = 1;
                      }
                      this.startAttack();
                      break;
                    }
                    this.setAction(0);
                    break;
                  }
                  if (commanderThreat != -1) {
                    if (this.playerSide) {
                      if (this.canReach((Unit) this.world.enemyUnitList.get(commanderThreat))) {
                        if (this.posX < ((Unit) this.world.enemyUnitList.get(commanderThreat)).posX) {
                          this.facing = 0;
                        } else {
                          this.facing = 1;
                        }
                        this.startAttack();
                        break;
                      }
                      this.setAction(0);
                      break;
                    }
                    if (this.canReach((Unit) this.world.unitList.get(commanderThreat))) {
                      if (this.posX < ((Unit) this.world.unitList.get(commanderThreat)).posX) {
                        this.facing = 0;
                      } else {
                        this.facing = 1;
                      }
                      this.startAttack();
                      break;
                    }
                    this.setAction(0);
                    break;
                  }
                  if (ownAttacker != -1) {
                    if (this.playerSide) {
                      if (this.canReach((Unit) this.world.enemyUnitList.get(ownAttacker))) {
                        if (this.posX < ((Unit) this.world.enemyUnitList.get(ownAttacker)).posX) {
                          this.facing = 0;
                        } else {
                          this.facing = 1;
                        }
                        this.startAttack();
                        break;
                      }
                      this.setAction(0);
                      break;
                    }
                    if (this.canReach((Unit) this.world.unitList.get(ownAttacker))) {
                      if (this.posX < ((Unit) this.world.unitList.get(ownAttacker)).posX) {
                        this.facing = 0;
                      } else {
                        this.facing = 1;
                      }
                      this.startAttack();
                      break;
                    }
                    this.setAction(0);
                    break;
                  }
                  if (!this.nearCommander(this)) {
                    this.setAction(0);
                  }
                  break;
                }

                case 2:
                  this.finishDying();
                  break;

                case 3:
                  if (this.isHurtOver()) {
                    this.setAction(1);
                  }
                  break;

                case 4:
                case 5:
                  // Kinds 2 and 5 attack through throwProjectile once activate() allows it, then
                  // return to action 1 when idle.
                  if (this.activate()) {
                    this.throwProjectile();
                  }
                  if (this.isAttackOver()) {
                    this.setAction(1);
                  }
                  break;

                case 7:
                  this.updateCooldown();
                  break;

                case 8:
                  this.buyRespawn();
                  break;

                case 9:
                  this.waitForEntry();
                  break;

                case 10:
                  if (this.walkIn()) {
                    this.setAction(0);
                  }
                  break;

                default:
                  break;
              }
              break;

            default:
              break;
          }
          break;
        }

        // Strategy 2 focuses on the first unit of the opposing list while that unit is active.
        case 2: {
          if (playerSide) {
            this.targetBaseIndex = this.world.enemyIndex;
          } else {
            this.targetBaseIndex = this.world.mainIndex;
          }
          // Again only kinds 1, 2, 4 and 5 act.
          switch (this.kind) {
            case 1:
            case 4:
              switch (this.state) {
                case 0:
                case 1:
                  if (this.playerSide) {
                    // strategy 2 fixes on the first unit of the opposing squad. Once that unit is
                    // no longer alive, the behaviour falls back to attackEnemy, the same routine as
                    // strategy 0.
                    if (((Unit) this.world.enemyUnitList.get(0)).isActive()) {
                      if (this.canReach((Unit) this.world.enemyUnitList.get(0))) {
                        if (this.posX < ((Unit) this.world.enemyUnitList.get(0)).posX) {
                          this.facing = 0;
                        } else {
                          this.facing = 1;
                        }
                        this.startAttack();
                        break;
                      }
                      // setAction(0) comes before planMove(), so an idle unit starts moving on
                      // this same tick, unlike under strategy 1.
                      if (this.state == 1) {
                        this.setAction(0);
                      }
                      this.planMove(this.getReachLeft(this), this.getTopY(this) - 1, this.getReachWidth(this), this.getReachHeight(),
                          this.getLeftX((Unit) this.world.enemyUnitList.get(0)), this.getTopY((Unit) this.world.enemyUnitList.get(0)),
                          this.mover.pieceWidth, this.mover.pieceHeight);
                      break;
                    }
                    // With the focus target inactive, the unit behaves as under strategy 0.
                    this.attackEnemy();
                    break;
                  }
                  if (((Unit) this.world.unitList.get(0)).isActive()) {
                    if (this.canReach((Unit) this.world.unitList.get(0))) {
                      if (this.posX < ((Unit) this.world.unitList.get(0)).posX) {
                        this.facing = 0;
                      } else {
                        this.facing = 1;
                      }
                      this.startAttack();
                      break;
                    }
                    if (this.state == 1) {
                      this.setAction(0);
                    }
                    this.planMove(this.getReachLeft(this), this.getTopY(this) - 1, this.getReachWidth(this), this.getReachHeight(),
                        this.getLeftX((Unit) this.world.unitList.get(0)), this.getTopY((Unit) this.world.unitList.get(0)),
                        this.mover.pieceWidth, this.mover.pieceHeight);
                    break;
                  }
                  this.attackEnemy();
                  break;

                case 2:
                  this.finishDying();
                  break;

                // handleState() after the hurt sequence tests isHurtOver() again and returns the
                // unit to idle.
                case 3:
                  if (this.isHurtOver()) {
                    this.handleState();
                  }
                  break;

                case 4:
                case 5:
                  if (this.activate()) {
                    if (this.playerSide) {
                      // When the first opposing unit is in strike range it is hit directly.
                      // Otherwise strikeUnit runs, and strikeObject only if that returns
                      // false.
                      if (this.inStrikeRange((Unit) this.world.enemyUnitList.get(0))) {
                        ((Unit) this.world.enemyUnitList.get(0)).takeDamage(this.getDamage(this.world.enemyUnitList.get(0)), this);
                      } else if (!this.strikeUnit()) {
                        this.strikeObject();
                      }
                    } else if (this.inStrikeRange((Unit) this.world.unitList.get(0))) {
                      ((Unit) this.world.unitList.get(0)).takeDamage(this.getDamage(this.world.unitList.get(0)), this);
                    } else if (!this.strikeUnit()) {
                      this.strikeObject();
                    }
                  }
                  if (this.isAttackOver()) {
                    this.setAction(1);
                  }
                  break;

                // State 6 ends with its sequence.
                case 6:
                  if (this.animTicksLeft == 0) {
                    this.setAction(1);
                  }
                  break;

                case 7:
                  this.updateCooldown();
                  break;

                case 8:
                  this.buyRespawn();
                  break;

                case 9:
                  this.waitForEntry();
                  break;

                case 10:
                  if (this.walkIn()) {
                    this.setAction(0);
                  }
                  break;

                default:
                  break;
              }
              break;

            case 2:
            case 5:
              if (this.playerSide) {
                if (this.projectile.state != 0) {
                  // When the first opposing unit is in throw range, it takes the hit and the
                  // projectile is put back to state 0. That ends the flight, so the same throw
                  // cannot hit again on later ticks. Out of range, melee is tried before
                  // shootObject.
                  if (this.projectileHitsUnit((Unit) this.world.enemyUnitList.get(0))) {
                    ((Unit) this.world.enemyUnitList.get(0)).takeDamage(this.getDamage(this.world.enemyUnitList.get(0)), this);
                    this.projectile.setState(0);
                  } else if (!this.shootUnit()) {
                    this.shootObject();
                  }
                }
              } else if (this.projectile.state != 0) {
                // Same throw rule as above, with unitList as the opposing list for units without
                // playerSide.
                if (this.projectileHitsUnit((Unit) this.world.unitList.get(0))) {
                  ((Unit) this.world.unitList.get(0)).takeDamage(this.getDamage(this.world.unitList.get(0)), this);
                  this.projectile.setState(0);
                } else if (!this.shootUnit()) {
                  this.shootObject();
                }
              }
              // Ranged kinds use the same focus logic; the attack is thrown in states 4 and 5.
              switch (this.state) {
                case 0:
                case 1:
                  if (this.playerSide) {
                    if (((Unit) this.world.enemyUnitList.get(0)).isActive()) {
                      if (this.canReach((Unit) this.world.enemyUnitList.get(0))) {
                        if (this.posX < ((Unit) this.world.enemyUnitList.get(0)).posX) {
                          this.facing = 0;
                        } else {
                          this.facing = 1;
                        }
                        this.startAttack();
                        break;
                      }
                      if (this.state == 1) {
                        this.setAction(0);
                      }
                      this.planMove(this.getReachLeft(this), this.getTopY(this) - 1, this.getReachWidth(this), this.getReachHeight(),
                          this.getLeftX((Unit) this.world.enemyUnitList.get(0)), this.getTopY((Unit) this.world.enemyUnitList.get(0)),
                          this.mover.pieceWidth, this.mover.pieceHeight);
                      break;
                    }
                    this.attackEnemy();
                    break;
                  }
                  if (((Unit) this.world.unitList.get(0)).isActive()) {
                    if (this.canReach((Unit) this.world.unitList.get(0))) {
                      if (this.posX < ((Unit) this.world.unitList.get(0)).posX) {
                        this.facing = 0;
                      } else {
                        this.facing = 1;
                      }
                      this.startAttack();
                      break;
                    }
                    if (this.state == 1) {
                      this.setAction(0);
                    }
                    this.planMove(this.getReachLeft(this), this.getTopY(this) - 1, this.getReachWidth(this), this.getReachHeight(),
                        this.getLeftX((Unit) this.world.unitList.get(0)), this.getTopY((Unit) this.world.unitList.get(0)),
                        this.mover.pieceWidth, this.mover.pieceHeight);
                    break;
                  }
                  this.attackEnemy();
                  break;

                case 2:
                  this.finishDying();
                  break;

                case 3:
                  if (this.isHurtOver()) {
                    this.handleState();
                  }
                  break;

                case 4:
                case 5:
                  if (this.activate()) {
                    this.throwProjectile();
                  }
                  if (this.isAttackOver()) {
                    this.setAction(1);
                  }
                  break;

                case 7:
                  this.updateCooldown();
                  break;

                case 8:
                  this.buyRespawn();
                  break;

                case 9:
                  this.waitForEntry();
                  break;

                case 10:
                  if (this.walkIn()) {
                    this.setAction(0);
                  }
                  break;

                default:
                  break;
              }
              break;

            default:
              break;
          }
          break;
        }

        // Strategy 3 defends the base: units chase intruders in this side's base square and a
        // hostile tank near it, hold at the base edge, and otherwise go back to the base.
        case 3: {
          if (playerSide) {
            this.targetBaseIndex = this.world.enemyIndex;
          } else {
            this.targetBaseIndex = this.world.mainIndex;
          }
          switch (this.kind) {
            case 1:
            case 4:
              switch (this.state) {
                case 0:
                case 1: {
                  // findNearestIntruder() considers only active opposing units whose box touches
                  // this side's base square.
                  int opponent = this.findNearestIntruder();
                  // True for an active hostile tank that overlaps this side's base square.
                  boolean tankAtBase = this.tankNearBase();
                  // First opposing unit in reach, used only while this unit is inside its own
                  // base.
                  int hit = this.findTargetUnit();
                  // With both an opponent and a special target, each is measured by Manhattan
                  // distance from the draw point. The opponent is chased only when strictly closer
                  // than the tank, so ties go to the special target.
                  if (opponent != -1 && tankAtBase) {
                    if (this.playerSide) {
                      if (Math.abs(((Unit) this.world.enemyUnitList.get(opponent)).posX - this.posX)
                          + Math.abs(((Unit) this.world.enemyUnitList.get(opponent)).posY - this.posY) < Math.abs(this.posX
                          - this.world.tank.sprite.x) + Math.abs(this.posY - this.world.tank.sprite.y)) {
                        if (this.canReach((Unit) this.world.enemyUnitList.get(opponent))) {
                          if (this.posX < ((Unit) this.world.enemyUnitList.get(opponent)).posX) {
                            this.facing = 0;
                          } else {
                            this.facing = 1;
                          }
                          this.startAttack();
                          break;
                        }
                        // In state 1 the unit only switches to moving; state 0 moves on the next
                        // tick.
                        if (this.state == 1) {
                          this.setAction(0);
                          break;
                        }
                        this.approach((Unit) this.world.enemyUnitList.get(opponent));
                        break;
                      }
                      // The tank is at least as close: attack it in reach, otherwise approach it.
                      if (this.tankInReach()) {
                        if (this.posX < this.world.tank.sprite.x) {
                          this.facing = 0;
                        } else {
                          this.facing = 1;
                        }
                        this.startAttack();
                        break;
                      }
                      if (this.state == 1) {
                        this.setAction(0);
                        break;
                      }
                      this.approachTank();
                      break;
                    }
                    if (Math.abs(((Unit) this.world.unitList.get(opponent)).posX - this.posX)
                        + Math.abs(((Unit) this.world.unitList.get(opponent)).posY - this.posY) < Math.abs(this.posX
                        - this.world.tank.sprite.x) + Math.abs(this.posY - this.world.tank.sprite.y)) {
                      if (this.canReach((Unit) this.world.unitList.get(opponent))) {
                        if (this.posX < ((Unit) this.world.unitList.get(opponent)).posX) {
                          this.facing = 0;
                        } else {
                          this.facing = 1;
                        }
                        this.startAttack();
                        break;
                      }
                      if (this.state == 1) {
                        this.setAction(0);
                        break;
                      }
                      this.approach((Unit) this.world.unitList.get(opponent));
                      break;
                    }
                    if (this.tankInReach()) {
                      if (this.posX < this.world.tank.sprite.x) {
                        this.facing = 0;
                      } else {
                        this.facing = 1;
                      }
                      this.startAttack();
                      break;
                    }
                    if (this.state == 1) {
                      this.setAction(0);
                      break;
                    }
                    this.approachTank();
                    break;
                  }
                  if (opponent != -1) {
                    if (this.playerSide) {
                      if (this.canReach((Unit) this.world.enemyUnitList.get(opponent))) {
                        if (this.posX < ((Unit) this.world.enemyUnitList.get(opponent)).posX) {
                          this.facing = 0;
                        } else {
                          this.facing = 1;
                        }
                        this.startAttack();
                        break;
                      }
                      // Inside the own base, any opposing unit in reach is attacked even while the
                      // nearest intruder is out of reach.
                      if (this.isInOwnBase() && hit != -1) {
                        if (this.posX < ((Unit) this.world.enemyUnitList.get(hit)).posX) {
                          this.facing = 0;
                        } else {
                          this.facing = 1;
                        }
                        this.startAttack();
                        break;
                      }
                      if (this.state == 1) {
                        this.setAction(0);
                        break;
                      }
                      this.approach((Unit) this.world.enemyUnitList.get(opponent));
                      break;
                    }
                    if (this.canReach((Unit) this.world.unitList.get(opponent))) {
                      if (this.posX < ((Unit) this.world.unitList.get(opponent)).posX) {
                        this.facing = 0;
                      } else {
                        this.facing = 1;
                      }
                      this.startAttack();
                      break;
                    }
                    if (this.isInOwnBase() && hit != -1) {
                      if (this.posX < ((Unit) this.world.unitList.get(hit)).posX) {
                        this.facing = 0;
                      } else {
                        this.facing = 1;
                      }
                      this.startAttack();
                      break;
                    }
                    if (this.state == 1) {
                      this.setAction(0);
                      break;
                    }
                    this.approach((Unit) this.world.unitList.get(opponent));
                    break;
                  }
                  // No intruder: a hostile tank near the base is attacked or approached.
                  if (tankAtBase) {
                    if (this.tankInReach()) {
                      if (this.posX < this.world.tank.sprite.x) {
                        this.facing = 0;
                      } else {
                        this.facing = 1;
                      }
                      this.startAttack();
                      break;
                    }
                    if (this.state == 1) {
                      this.setAction(0);
                      break;
                    }
                    this.approachTank();
                    break;
                  }
                  // At maximum range the unit faces a fixed direction by side: 0 with playerSide, 1
                  // without. In state 0 it then switches to action 1.
                  if (this.isAtOwnBaseEdge()) {
                    if (this.playerSide) {
                      if (this.facing != 0) {
                        this.facing = 0;
                      }
                    } else if (this.facing != 1) {
                      this.facing = 1;
                    }
                    if (this.state == 0) {
                      this.setAction(1);
                    }
                    break;
                  }
                  if (this.state == 1) {
                    this.setAction(0);
                    break;
                  }
                  // With no opponent, no special target and nothing at maximum range, state 0
                  // falls back to returnToBase, while state 1 returns to action 0.
                  this.returnToBase();
                  break;
                }

                case 2:
                  this.finishDying();
                  break;

                case 3:
                  if (this.isHurtOver()) {
                    this.setAction(1);
                  }
                  break;

                // A swing lands on the nearest unit, otherwise the tank, otherwise the first
                // object in weapon contact.
                case 4:
                case 5:
                  if (this.activate() && !this.strikeUnit()) {
                    if (this.canStrikeTank()) {
                      this.world.tank.takeDamage(this.getDamage(this.world.tank), this.listIndex);
                    } else {
                      this.strikeObject();
                    }
                  }
                  if (this.isAttackOver()) {
                    this.setAction(1);
                  }
                  break;

                case 6:
                  if (this.animTicksLeft == 0) {
                    this.setAction(1);
                  }
                  break;

                case 7:
                  this.updateCooldown();
                  break;

                case 8:
                  this.buyRespawn();
                  break;

                case 9:
                  this.waitForEntry();
                  break;

                case 10:
                  if (this.walkIn()) {
                    this.setAction(0);
                  }
                  break;

                default:
                  break;
              }
              break;

            case 2:
            case 5:
              // Under strategy 3 the airborne attack tries three options in order, and each later
              // one runs only if the earlier returned false: melee, then shootTank, then
              // shootObject.
              if (this.projectile.state != 0 && !this.shootUnit() && !this.shootTank()) {
                this.shootObject();
              }
              // Ranged kinds follow the same defence order; only states 4 and 5 differ.
              switch (this.state) {
                case 0:
                case 1: {
                  int opponent = this.findNearestIntruder();
                  boolean tankAtBase = this.tankNearBase();
                  int hit = this.findTargetUnit();
                  if (opponent != -1 && tankAtBase) {
                    if (this.playerSide) {
                      if (Math.abs(((Unit) this.world.enemyUnitList.get(opponent)).posX - this.posX)
                          + Math.abs(((Unit) this.world.enemyUnitList.get(opponent)).posY - this.posY) < Math.abs(this.posX
                          - this.world.tank.sprite.x) + Math.abs(this.posY - this.world.tank.sprite.y)) {
                        if (this.canReach((Unit) this.world.enemyUnitList.get(opponent))) {
                          if (this.posX < ((Unit) this.world.enemyUnitList.get(opponent)).posX) {
                            this.facing = 0;
                          } else {
                            this.facing = 1;
                          }
                          this.startAttack();
                          break;
                        }
                        if (this.state == 1) {
                          this.setAction(0);
                          break;
                        }
                        this.approach((Unit) this.world.enemyUnitList.get(opponent));
                        break;
                      }
                      if (this.tankInReach()) {
                        if (this.posX < this.world.tank.sprite.x) {
                          this.facing = 0;
                        } else {
                          this.facing = 1;
                        }
                        this.startAttack();
                        break;
                      }
                      if (this.state == 1) {
                        this.setAction(0);
                        break;
                      }
                      this.approachTank();
                      break;
                    }
                    if (Math.abs(((Unit) this.world.unitList.get(opponent)).posX - this.posX)
                        + Math.abs(((Unit) this.world.unitList.get(opponent)).posY - this.posY) < Math.abs(this.posX
                        - this.world.tank.sprite.x) + Math.abs(this.posY - this.world.tank.sprite.y)) {
                      if (this.canReach((Unit) this.world.unitList.get(opponent))) {
                        if (this.posX < ((Unit) this.world.unitList.get(opponent)).posX) {
                          this.facing = 0;
                        } else {
                          this.facing = 1;
                        }
                        this.startAttack();
                        break;
                      }
                      if (this.state == 1) {
                        this.setAction(0);
                        break;
                      }
                      this.approach((Unit) this.world.unitList.get(opponent));
                      break;
                    }
                    if (this.tankInReach()) {
                      if (this.posX < this.world.tank.sprite.x) {
                        this.facing = 0;
                      } else {
                        this.facing = 1;
                      }
                      this.startAttack();
                      break;
                    }
                    if (this.state == 1) {
                      this.setAction(0);
                      break;
                    }
                    this.approachTank();
                    break;
                  }
                  if (opponent != -1) {
                    if (this.playerSide) {
                      if (this.canReach((Unit) this.world.enemyUnitList.get(opponent))) {
                        if (this.posX < ((Unit) this.world.enemyUnitList.get(opponent)).posX) {
                          this.facing = 0;
                        } else {
                          this.facing = 1;
                        }
                        this.startAttack();
                        break;
                      }
                      if (this.isInOwnBase() && hit != -1) {
                        if (this.posX < ((Unit) this.world.enemyUnitList.get(hit)).posX) {
                          this.facing = 0;
                        } else {
                          this.facing = 1;
                        }
                        this.startAttack();
                        break;
                      }
                      if (this.state == 1) {
                        this.setAction(0);
                        break;
                      }
                      this.approach((Unit) this.world.enemyUnitList.get(opponent));
                      break;
                    }
                    if (this.canReach((Unit) this.world.unitList.get(opponent))) {
                      if (this.posX < ((Unit) this.world.unitList.get(opponent)).posX) {
                        this.facing = 0;
                      } else {
                        this.facing = 1;
                      }
                      this.startAttack();
                      break;
                    }
                    if (this.isInOwnBase() && hit != -1) {
                      if (this.posX < ((Unit) this.world.unitList.get(hit)).posX) {
                        this.facing = 0;
                      } else {
                        this.facing = 1;
                      }
                      this.startAttack();
                      break;
                    }
                    if (this.state == 1) {
                      this.setAction(0);
                      break;
                    }
                    this.approach((Unit) this.world.unitList.get(opponent));
                    break;
                  }
                  if (tankAtBase) {
                    if (this.tankInReach()) {
                      if (this.posX < this.world.tank.sprite.x) {
                        this.facing = 0;
                      } else {
                        this.facing = 1;
                      }
                      this.startAttack();
                      break;
                    }
                    if (this.state == 1) {
                      this.setAction(0);
                      break;
                    }
                    this.approachTank();
                    break;
                  }
                  // Same edge hold as for kinds 1 and 4.
                  if (this.isAtOwnBaseEdge()) {
                    if (this.playerSide) {
                      if (this.facing != 0) {
                        this.facing = 0;
                      }
                    } else if (this.facing != 1) {
                      this.facing = 1;
                    }
                    if (this.state == 0) {
                      this.setAction(1);
                    }
                    break;
                  }
                  if (this.state == 1) {
                    this.setAction(0);
                    break;
                  }
                  // returnToBase() heads for this side's own main base sprite.
                  this.returnToBase();
                  break;
                }

                case 2:
                  this.finishDying();
                  break;

                case 3:
                  if (this.isHurtOver()) {
                    this.setAction(1);
                  }
                  break;

                // The swing throws the projectile; the flight step above settles the hit on later
                // ticks.
                case 4:
                case 5:
                  if (this.activate()) {
                    this.throwProjectile();
                  }
                  if (this.isAttackOver()) {
                    this.setAction(1);
                  }
                  break;

                case 7:
                  this.updateCooldown();
                  break;

                case 8:
                  this.buyRespawn();
                  break;

                case 9:
                  this.waitForEntry();
                  break;

                case 10:
                  if (this.walkIn()) {
                    this.setAction(0);
                  }
                  break;

                default:
                  break;
              }
              break;

            default:
              break;
          }
          break;
        }

        // Strategy 4: march on the opposing main base.
        case 4:
          attackEnemyBase();
          break;

        // Strategy 5 sends every unit of the list to its death.
        case 5:
          handleDefeat();
          break;

        // Strategy 6 lets running actions finish and then idles.
        case 6:
          handleState();
          break;

        default:
          break;
      }
    }
    // This releases the latch set at the top of refresh(). latchedKey returns to 0 only once the
    // latched key's own field reads 0. The next tick then picks the highest-priority key still
    // held. Because release comes after the behaviour switch, a key that is set for a single tick
    // still acts once.
    switch (latchedKey) {
      case 1:
        if (this.keyUp == 0) {
          this.latchedKey = 0;
          return;
        }
        break;
      case 2:
        if (this.keyDown == 0) {
          this.latchedKey = 0;
          return;
        }
        break;
      case 3:
        if (this.keyLeft == 0) {
          this.latchedKey = 0;
          return;
        }
        break;
      case 4:
        if (this.keyRight == 0) {
          this.latchedKey = 0;
          return;
        }
        break;
      case 5:
        if (this.keyFire == 0) {
          this.latchedKey = 0;
        }
        break;
      default:
        break;
    }
  }

    /**
     * Maps the current state to its next step. States 0, 3 (once ready), 4 and 5 (once idle), 6
     * (once animTicksLeft is 0) and 10 (once in range) lead to setAction(1). States 1 and any unlisted
     * value change nothing.
     */
    private void handleState() {
        switch (state) {
            // State 0 goes straight to idle.
            case 0:
                setAction(1);
                return;
            case 1:
                return;
            // State 2 waits for the death sequence.
            case 2:
                finishDying();
                return;
            case 3:
                if (isHurtOver()) {
                    setAction(1);
                    return;
                }
                return;
            case 4:
            case 5:
                // activate() is evaluated before the kind test, so it runs for every kind and only
                // throwProjectile() is limited to kinds 2 and 5. Putting the kind test first would stop
                // activate() from running for the other kinds.
                if (activate()
                        && (kind == 2 || kind == 5)) {
                    throwProjectile();
                }
                if (isAttackOver()) {
                    setAction(1);
                    return;
                }
                return;
            case 6:
                if (animTicksLeft == 0) {
                    setAction(1);
                    return;
                }
                return;
            // States 7 to 10 carry on the respawn cycle: cooldown, purchase, wait, entry.
            case 7:
                updateCooldown();
                return;
            case 8:
                buyRespawn();
                return;
            case 9:
                waitForEntry();
                return;
            case 10:
                // Entry here ends in idle action 1, where the strategy routines use action 0.
                if (walkIn()) {
                    setAction(1);
                    return;
                }
                return;
        }
    }

    /**
     * Moves the unit to action 2 from most states. States 2, 7 and 9 keep running their own
     * routines, state 3 waits until isHurtOver() is true, and state 8 and unknown states are left
     * unchanged.
     */
    private void handleDefeat() {
        switch (state) {
            // Idle and moving units die at once.
            case 0:
                setAction(2);
                return;
            case 1:
                setAction(2);
                return;
            // A dying unit keeps dying.
            case 2:
                finishDying();
                return;
            case 3:
                if (isHurtOver()) {
                    // break falls through to the setAction(2) after the switch.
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
            // Units in cooldown or waiting to enter keep running their routines.
            case 7:
                updateCooldown();
                return;
            // Unlike handleState(), state 8 does not call buyRespawn() here.
            case 8:
                return;
            case 9:
                waitForEntry();
                return;
            // An entering unit is sent to its death through the break below.
            case 10:
                break;
            default:
                return;
        }
        // Death sets health to 0 and, for a playerSide kind 0 or 3, writes the strategies of both
        // lists again.
        setAction(2);
    }

    /**
     * Per-tick decision for one unit. Kinds 0, 1, 3 and 4 share one priority order, kinds 2 and 5
     * use another, and any other kind does nothing. The indexes the find methods return refer to
     * the right-hand lists when playerSide is set and to the left-hand lists otherwise.
     */
    private void attackEnemy() {
        // playerSide units work with the right-hand lists of the world, the others with the left-hand ones
        int targetBase;
        // targetBase is the opposing main base index, compared with the nearest object later.
        if (playerSide) {
            targetBase = world.enemyIndex;
        } else {
            targetBase = world.mainIndex;
        }
        // Kinds 0, 1, 3 and 4 fight in melee.
        switch (kind) {
            case 0:
            case 1:
            case 3:
            case 4:
                switch (state) {
                    case 0:
                    case 1:
                            int unitIndex = findTargetUnit();
                            int objectIndex = findTargetTower();
                            // For kinds 0, 1, 3 and 4 the special target is checked before hostile
                            // units and objects. Kinds 2 and 5 check units first. Both
                            // findTargetUnit() and findTargetTower() are called before any of these
                            // checks, even when their result is not used.
                            if (tankInReach()) {
                                // facing becomes 1 only when the target lies strictly left of
                                // posX. A target at the same x gives 0. startAttack() then ends
                                // this tick.
                                if (world.tank.sprite.x < posX) {
                                    facing = 1;
                                } else {
                                    facing = 0;
                                }
                                startAttack();
                                return;
                            }
                            // unitIndex indexes the unit list and objectIndex indexes the object
                            // array. Both use -1 for nothing found.
                            if (unitIndex != -1) {
                                // The unit turns toward the first unit in reach; the index refers
                                // to enemyUnitList for playerSide and to unitList otherwise.
                                if (playerSide) {
                                    if (((Unit) world.enemyUnitList.get(unitIndex)).posX < posX) {
                                        facing = 1;
                                    } else {
                                        facing = 0;
                                    }
                                } else if (((Unit) world.unitList.get(unitIndex)).posX < posX) {
                                    facing = 1;
                                } else {
                                    facing = 0;
                                }
                                startAttack();
                                return;
                            } else if (objectIndex != -1) {
                                // Objects are compared by drawX alone here.
                                if (playerSide) {
                                    if (world.enemyBuildings[objectIndex].drawX < posX) {
                                        facing = 1;
                                    } else {
                                        facing = 0;
                                    }
                                } else if (world.ownBuildings[objectIndex].drawX < posX) {
                                    facing = 1;
                                } else {
                                    facing = 0;
                                }
                                startAttack();
                                return;
                            } else {
                                // Nothing in reach: the nearest unit and object inside the square
                                // hit box are searched next.
                                int nearestObject = findNearestObject();
                                int nearestTarget = findNearestUnit();
                                // For these kinds, a reachable item takes priority over every
                                // object and unit. Kinds 2 and 5 check tankInHitBox() only after
                                // finding neither an object nor a unit. In state 1 the unit
                                // switches to action 0; in state 0 it runs approachTank()
                                // instead.
                                if (tankInHitBox()) {
                                    if (state == 1) {
                                        setAction(0);
                                    } else {
                                        approachTank();
                                    }
                                } else if (nearestObject != -1 && nearestTarget != -1) {
                                    // Type 3 uses horizontal distance only, other types the
                                    // horizontal centre plus the vertical distance; the unit is
                                    // chosen only when strictly closer.
                                    if (playerSide) {
                                           int distObj;
                                           if (world.enemyBuildings[nearestObject].type == 3){
                                            distObj =
                                                        Math.abs(posX - world.enemyBuildings[nearestObject].getPosX());
                                           } else{
                                                distObj = Math.abs(posX - (world.enemyBuildings[nearestObject].getPosX() + (world.enemyBuildings[nearestObject].getWidth() >> 1))) + Math.abs(posY - world.enemyBuildings[nearestObject].getPosY());

                                           }
                                            if (Math.abs(((Unit) world.enemyUnitList.get(nearestTarget)).posX - posX) + Math.abs(((Unit) world.enemyUnitList.get(nearestTarget)).posY - posY) < distObj) {
                                                // The mover's own box starts one pixel above
                                                // getTopY(this). A unit target is sized with
                                                // mover.pieceWidth and mover.pieceHeight, while an
                                                // object target keeps its own width and height.
                                                planMove(getReachLeft(this), getTopY(this) - 1,
                                                        getReachWidth(this), getReachHeight(),
                                                        getLeftX((Unit) world.enemyUnitList.get(nearestTarget)),
                                                        getTopY((Unit) world.enemyUnitList.get(nearestTarget)),
                                                        mover.pieceWidth, mover.pieceHeight);
                                            } else if (nearestObject == targetBase) {
                                                planMove(getReachLeft(this), getTopY(this) - 1,
                                                        getReachWidth(this), getReachHeight(),
                                                        world.enemyBuildings[nearestObject].getPosX(),
                                                        world.enemyBuildings[nearestObject].getPosY(),
                                                        world.enemyBuildings[nearestObject].getWidth(),
                                                        world.enemyBuildings[nearestObject].getHeight());
                                            } else {
                                                planMove(getReachLeft(this), getTopY(this) - 1,
                                                        getReachWidth(this), getReachHeight(),
                                                        world.enemyBuildings[nearestObject].getPosX(),
                                                        world.enemyBuildings[nearestObject].getPosY(),
                                                        world.enemyBuildings[nearestObject].getWidth(),
                                                        world.enemyBuildings[nearestObject].getHeight());
                                            }
                                    } else{
                                            int distObj;
                                        if (world.ownBuildings[nearestObject].type == 3){
                                            distObj =
                                                    Math.abs(posX - world.ownBuildings[nearestObject].getPosX());
                                        } else{
                                            distObj = Math.abs(posX - (world.ownBuildings[nearestObject].getPosX() + (world.ownBuildings[nearestObject].getWidth() >> 1))) + Math.abs(posY - world.ownBuildings[nearestObject].getPosY());

                                        }
                                            if (Math.abs(((Unit) world.unitList.get(nearestTarget)).posX - posX) + Math.abs(((Unit) world.unitList.get(nearestTarget)).posY - posY) < distObj) {
                                                planMove(getReachLeft(this), getTopY(this) - 1,
                                                        getReachWidth(this), getReachHeight(),
                                                        getLeftX((Unit) world.unitList.get(nearestTarget)),
                                                        getTopY((Unit) world.unitList.get(nearestTarget)),
                                                        mover.pieceWidth, mover.pieceHeight);
                                            } else if (nearestObject == targetBase) {
                                                planMove(getReachLeft(this), getTopY(this) - 1,
                                                        getReachWidth(this), getReachHeight(),
                                                        world.ownBuildings[nearestObject].getPosX(),
                                                        world.ownBuildings[nearestObject].getPosY(),
                                                        world.ownBuildings[nearestObject].getWidth(),
                                                        world.ownBuildings[nearestObject].getHeight());
                                            } else {
                                                planMove(getReachLeft(this), getTopY(this) - 1,
                                                        getReachWidth(this), getReachHeight(),
                                                        world.ownBuildings[nearestObject].getPosX(),
                                                        world.ownBuildings[nearestObject].getPosY(),
                                                        world.ownBuildings[nearestObject].getWidth(),
                                                        world.ownBuildings[nearestObject].getHeight());
                                            }
                                    }

                                    // State 0 returns after planning; state 1 switches to moving
                                    // first.
                                    if (state == 1) {
                                        setAction(0);
                                    } else {
                                        return;
                                    }
                                } else if (nearestObject != -1) {
                                    if (playerSide) {
                                        if (nearestObject == targetBase) {
                                            planMove(getReachLeft(this), getTopY(this) - 1,
                                                    getReachWidth(this), getReachHeight(),
                                                    world.enemyBuildings[nearestObject].getPosX(),
                                                    world.enemyBuildings[nearestObject].getPosY(),
                                                    world.enemyBuildings[nearestObject].getWidth(),
                                                    world.enemyBuildings[nearestObject].getHeight());
                                        } else {
                                            planMove(getReachLeft(this), getTopY(this) - 1,
                                                    getReachWidth(this), getReachHeight(),
                                                    world.enemyBuildings[nearestObject].getPosX(),
                                                    world.enemyBuildings[nearestObject].getPosY(),
                                                    world.enemyBuildings[nearestObject].getWidth(),
                                                    world.enemyBuildings[nearestObject].getHeight());
                                        }
                                    } else if (nearestObject == targetBase) {
                                        planMove(getReachLeft(this), getTopY(this) - 1,
                                                getReachWidth(this), getReachHeight(),
                                                world.ownBuildings[nearestObject].getPosX(),
                                                world.ownBuildings[nearestObject].getPosY(),
                                                world.ownBuildings[nearestObject].getWidth(),
                                                world.ownBuildings[nearestObject].getHeight());
                                    } else {
                                        planMove(getReachLeft(this), getTopY(this) - 1,
                                                getReachWidth(this), getReachHeight(),
                                                world.ownBuildings[nearestObject].getPosX(),
                                                world.ownBuildings[nearestObject].getPosY(),
                                                world.ownBuildings[nearestObject].getWidth(),
                                                world.ownBuildings[nearestObject].getHeight());
                                    }

                                    if (state == 1) {
                                        setAction(0);
                                    } else {
                                        return;
                                    }
                                } else if (nearestTarget != -1) {
                                    if (playerSide) {
                                        planMove(getReachLeft(this), getTopY(this) - 1,
                                                getReachWidth(this), getReachHeight(),
                                                getLeftX((Unit) world.enemyUnitList.get(nearestTarget)),
                                                getTopY((Unit) world.enemyUnitList.get(nearestTarget)),
                                                mover.pieceWidth, mover.pieceHeight);
                                    } else {
                                        planMove(getReachLeft(this), getTopY(this) - 1,
                                                getReachWidth(this), getReachHeight(),
                                                getLeftX((Unit) world.unitList.get(nearestTarget)),
                                                getTopY((Unit) world.unitList.get(nearestTarget)),
                                                mover.pieceWidth, mover.pieceHeight);
                                    }

                                    if (state == 1) {
                                        setAction(0);
                                    } else {
                                        return;
                                    }
                                } else {
                                    // Nothing in the hit box either: wander() marches on the
                                    // opposing main base.
                                    wander();
                                }
                            }

                        return;
                    // Dying waits for the death sequence.
                    case 2:
                            finishDying();

                            return;
                    case 3:
                            // When ready, this calls handleState(), which reads state again. Since
                            // state is still 3 there, isHurtOver() runs a second time in the same
                            // tick, and setAction(1) happens only if that second call is also
                            // true.
                            if (isHurtOver()) {
                                handleState();
                            }

                            return;
                    case 4:
                    case 5:
                            // If strikeUnit() lands nothing, the special target is hit when it
                            // overlaps; otherwise an adjacent attack is tried. The idle check
                            // below runs whether or not activate() succeeded.
                            if (activate()) {
                                if (!strikeUnit()) {
                                    if (canStrikeTank()) {
                                        // The damage passed to takeDamage comes from getDamage()
                                        // measured against the special target, together with the
                                        // current listIndex.
                                        world.tank.takeDamage(getDamage(world.tank), listIndex);

                                    } else {
                                        strikeObject();

                                    }
                                }
                            }

                            if (isAttackOver()) {
                                setAction(1);
                            }

                            return;
                    case 6:
                            // The unit leaves state 6 once animTicksLeft returns to 0.
                            if (animTicksLeft == 0) {
                                setAction(1);
                            }

                            return;
                    // The respawn states run the same routines as elsewhere; entry ends in action
                    // 0.
                    case 7:
                            updateCooldown();

                            return;
                    case 8:
                            buyRespawn();

                            return;
                    case 9:
                            waitForEntry();

                            return;
                    case 10:
                            if (walkIn()) {
                                setAction(0);
                            }

                            return;
                }
                return;
            case 2:
            case 5:
                // For kinds 2 and 5 this runs before the state switch, in every state, whenever
                // projectile.state is nonzero. The three attacks are tried in order, and
                // short-circuiting means shootObject() runs only when both shootUnit() and
                // shootTank() return false.
                if (projectile.state != 0 && !shootUnit() && !shootTank()) {
                    shootObject();
                }

                // Ranged kinds check the first unit in reach, then the tank, then an object, then
                // search the hit box.
                switch (state) {
                    case 0:
                    case 1:
                            int unitIndex = findTargetUnit();
                            int objectIndex = findTargetTower();

                            if (unitIndex != -1) {
                                if (playerSide) {
                                    if (((Unit) world.enemyUnitList.get(unitIndex)).posX < posX) {
                                        facing = 1;
                                    } else {
                                        facing = 0;
                                    }
                                } else if (((Unit) world.unitList.get(unitIndex)).posX < posX) {
                                    facing = 1;
                                } else {
                                    facing = 0;
                                }

                                startAttack();

                                return;
                            } else if (tankInReach()) {
                                if (world.tank.sprite.x < posX) {
                                    facing = 1;
                                } else {
                                    facing = 0;
                                }

                                startAttack();

                                return;
                            } else if (objectIndex != -1) {
                                if (playerSide) {
                                    // Objects are compared by their sprite centre here, drawX plus
                                    // half of spriteWidth, where the melee kinds compare drawX
                                    // alone.
                                    if (world.enemyBuildings[objectIndex].drawX
                                            + (world.enemyBuildings[objectIndex].spriteWidth >> 1) < posX) {
                                        facing = 1;
                                    } else {
                                        facing = 0;
                                    }
                                } else if (world.ownBuildings[objectIndex].drawX
                                        + (world.ownBuildings[objectIndex].spriteWidth >> 1) < posX) {
                                    facing = 1;
                                } else {
                                    facing = 0;
                                }

                                startAttack();
                                return;
                            } else {
                                // Here the nearest unit and object are weighed before the tank in
                                // the hit box.
                                int nearestObject = findNearestObject();
                                int nearestTarget = findNearestUnit();
                                if (nearestObject != -1 && nearestTarget != -1) {
                                    if (playerSide) {
                                        int distObj;
                                        if (world.enemyBuildings[nearestObject].type == 3) {
                                            distObj =
                                                    Math.abs(posX - world.enemyBuildings[nearestObject].getPosX());
                                        }else{
                                            distObj = Math.abs(posX - (world.enemyBuildings[nearestObject].getPosX() + (world.enemyBuildings[nearestObject].getWidth() >> 1))) + Math.abs(posY - world.enemyBuildings[nearestObject].getPosY());

                                        }
                                        if (Math.abs(((Unit) world.enemyUnitList.get(nearestTarget)).posX - posX) + Math.abs(((Unit) world.enemyUnitList.get(nearestTarget)).posY - posY) < distObj) {
                                            planMove(getReachLeft(this), getTopY(this) - 1,
                                                    getReachWidth(this), getReachHeight(),
                                                    getLeftX((Unit) world.enemyUnitList.get(nearestTarget)),
                                                    getTopY((Unit) world.enemyUnitList.get(nearestTarget)),
                                                    mover.pieceWidth, mover.pieceHeight);
                                        } else if (nearestObject == targetBase) {
                                            planMove(getReachLeft(this), getTopY(this) - 1,
                                                    getReachWidth(this), getReachHeight(),
                                                    world.enemyBuildings[nearestObject].getPosX(),
                                                    world.enemyBuildings[nearestObject].getPosY(),
                                                    world.enemyBuildings[nearestObject].getWidth(),
                                                    world.enemyBuildings[nearestObject].getHeight());
                                        } else {
                                            planMove(getReachLeft(this), getTopY(this) - 1,
                                                    getReachWidth(this), getReachHeight(),
                                                    world.enemyBuildings[nearestObject].getPosX(),
                                                    world.enemyBuildings[nearestObject].getPosY(),
                                                    world.enemyBuildings[nearestObject].getWidth(),
                                                    world.enemyBuildings[nearestObject].getHeight());
                                        }
                                    }else{
                                        int distObj;
                                        if (world.ownBuildings[nearestObject].type == 3){
                                            distObj =
                                                    Math.abs(posX - world.ownBuildings[nearestObject].getPosX());
                                        } else{
                                            distObj = Math.abs(posX - (world.ownBuildings[nearestObject].getPosX() + (world.ownBuildings[nearestObject].getWidth() >> 1))) + Math.abs(posY - world.ownBuildings[nearestObject].getPosY());

                                        }
                                        if (Math.abs(((Unit) world.unitList.get(nearestTarget)).posX - posX) + Math.abs(((Unit) world.unitList.get(nearestTarget)).posY - posY) < distObj) {
                                            planMove(getReachLeft(this), getTopY(this) - 1,
                                                    getReachWidth(this), getReachHeight(),
                                                    getLeftX((Unit) world.unitList.get(nearestTarget)),
                                                    getTopY((Unit) world.unitList.get(nearestTarget)),
                                                    mover.pieceWidth, mover.pieceHeight);
                                        } else if (nearestObject == targetBase) {
                                            planMove(getReachLeft(this), getTopY(this) - 1,
                                                    getReachWidth(this), getReachHeight(),
                                                    world.ownBuildings[nearestObject].getPosX(),
                                                    world.ownBuildings[nearestObject].getPosY(),
                                                    world.ownBuildings[nearestObject].getWidth(),
                                                    world.ownBuildings[nearestObject].getHeight());
                                        } else {
                                            planMove(getReachLeft(this), getTopY(this) - 1,
                                                    getReachWidth(this), getReachHeight(),
                                                    world.ownBuildings[nearestObject].getPosX(),
                                                    world.ownBuildings[nearestObject].getPosY(),
                                                    world.ownBuildings[nearestObject].getWidth(),
                                                    world.ownBuildings[nearestObject].getHeight());
                                        }
                                    }

                                    if (state == 1) {
                                        setAction(0);
                                    } else {
                                        return;
                                    }
                                } else if (nearestObject != -1) {
                                    if (playerSide) {
                                        if (nearestObject == targetBase) {
                                            planMove(getReachLeft(this), getTopY(this) - 1,
                                                    getReachWidth(this), getReachHeight(),
                                                    world.enemyBuildings[nearestObject].getPosX(),
                                                    world.enemyBuildings[nearestObject].getPosY(),
                                                    world.enemyBuildings[nearestObject].getWidth(),
                                                    world.enemyBuildings[nearestObject].getHeight());
                                        } else {
                                            planMove(getReachLeft(this), getTopY(this) - 1,
                                                    getReachWidth(this), getReachHeight(),
                                                    world.enemyBuildings[nearestObject].getPosX(),
                                                    world.enemyBuildings[nearestObject].getPosY(),
                                                    world.enemyBuildings[nearestObject].getWidth(),
                                                    world.enemyBuildings[nearestObject].getHeight());
                                        }
                                    } else if (nearestObject == targetBase) {
                                        planMove(getReachLeft(this), getTopY(this) - 1,
                                                getReachWidth(this), getReachHeight(),
                                                world.ownBuildings[nearestObject].getPosX(),
                                                world.ownBuildings[nearestObject].getPosY(),
                                                world.ownBuildings[nearestObject].getWidth(),
                                                world.ownBuildings[nearestObject].getHeight());
                                    } else {
                                        planMove(getReachLeft(this), getTopY(this) - 1,
                                                getReachWidth(this), getReachHeight(),
                                                world.ownBuildings[nearestObject].getPosX(),
                                                world.ownBuildings[nearestObject].getPosY(),
                                                world.ownBuildings[nearestObject].getWidth(),
                                                world.ownBuildings[nearestObject].getHeight());
                                    }

                                    if (state == 1) {
                                        setAction(0);
                                    } else {
                                        return;
                                    }
                                } else if (nearestTarget != -1) {
                                    if (playerSide) {
                                        planMove(getReachLeft(this), getTopY(this) - 1,
                                                getReachWidth(this), getReachHeight(),
                                                getLeftX((Unit) world.enemyUnitList.get(nearestTarget)),
                                                getTopY((Unit) world.enemyUnitList.get(nearestTarget)),
                                                mover.pieceWidth, mover.pieceHeight);
                                    } else {
                                        planMove(getReachLeft(this), getTopY(this) - 1,
                                                getReachWidth(this), getReachHeight(),
                                                getLeftX((Unit) world.unitList.get(nearestTarget)),
                                                getTopY((Unit) world.unitList.get(nearestTarget)),
                                                mover.pieceWidth, mover.pieceHeight);
                                    }

                                    if (state == 1) {
                                        setAction(0);
                                    } else {
                                        return;
                                    }
                                } else if (tankInHitBox()) {
                                    if (state == 1) {
                                        setAction(0);
                                    } else {
                                        approachTank();
                                    }
                                } else {
                                    // Nothing at all: march on the opposing main base.
                                    wander();
                                }
                            }

                        return;
                    case 2:
                            finishDying();

                            return;
                    case 3:
                            if (isHurtOver()) {
                                handleState();
                            }

                            return;
                    case 4:
                    case 5:
                            // The swing throws the projectile once activate() allows it; the
                            // flight step at the top settles the hit.
                            if (activate()) {
                                throwProjectile();
                            }

                            if (isAttackOver()) {
                                setAction(1);
                            }

                            return;
                    case 7:
                            updateCooldown();

                            return;
                    case 8:
                            buyRespawn();

                            return;
                    case 9:
                            waitForEntry();

                            return;
                    case 10:
                            if (walkIn()) {
                                setAction(0);
                            }

                            return;
                }
        }
    }

    /**
     * Fallback of attackEnemy() when nothing else was found: march on the opposing HQ, enemyBuildings[enemyIndex]
     * when playerSide is set and ownBuildings[mainIndex] otherwise, as attackEnemyBase() does for strategy 4 and
     * the commander AI in refresh() does when it has no target. Touching the HQ turns the unit
     * towards it and ends the turn. Otherwise a move is planned, and state 1 goes back to action 0.
     */
    private void wander() {
        Combatant hq;
        if (playerSide) {
            hq = world.enemyBuildings[world.enemyIndex];
        } else {
            hq = world.ownBuildings[world.mainIndex];
        }
        // The reach box is tested against the base's hit box.
        if (GameUtil.intersects(getReachLeft(this), getTopY(this) - 1, getReachWidth(this), getReachHeight(),
                hq.getHitX(), hq.getHitY(), hq.getHitWidth(), hq.getHitHeight())) {
            // playerSide units face larger x toward enemyBuildings, the others face smaller x
            // toward ownBuildings.
            if (playerSide) {
                facing = 0;
            } else {
                facing = 1;
            }
            startAttack();
            return;
        }
        // The move targets the base's hit box, the same box used for the contact test.
        planMove(getReachLeft(this), getTopY(this) - 1, getReachWidth(this), getReachHeight(),
                hq.getHitX(), hq.getHitY(), hq.getHitWidth(), hq.getHitHeight());
        // An idle unit switches to moving after planning.
        if (state == 1) {
            setAction(0);
        }
    }

    /**
     * Strategy 4. Kinds 1/4 and 2/5 ignore units in states 0 and 1, head for the opposing main
     * base and attack it on contact; other kinds do nothing. Hurt, death and respawn states behave
     * as in the other routines.
     */
    private void attackEnemyBase() {
        // break outer leaves the kind switch and ends the method, the same as a return here.
        outer:
        switch (kind) {
            case 1:
            case 4:
                switch (state) {
                    case 0:
                    case 1: {
                        if (playerSide) {
                            // Our box is tested one unit above getTopY, with getReachWidth and
                            // getReachHeight. Every contact test and planMove call in this method
                            // uses this same box, so keep them matching.
                            if (GameUtil.intersects(getReachLeft(this),
                                    getTopY(this) - 1,
                                    getReachWidth(this),
                                    getReachHeight(),
                                    world.enemyBuildings[world.enemyIndex].getHitX(),
                                    world.enemyBuildings[world.enemyIndex].getHitY(),
                                    world.enemyBuildings[world.enemyIndex].getHitWidth(),
                                    world.enemyBuildings[world.enemyIndex].getHitHeight())) {
                                // facing records which side was reached: 0 for enemyBuildings, 1 for
                                // ownBuildings. throwProjectile shifts the spawn x right by getWeaponWidth only
                                // when it is 1.
                                facing = 0;
                                startAttack();
                                return;
                            }
                            planMove(getReachLeft(this),
                                    getTopY(this) - 1,
                                    getReachWidth(this),
                                    getReachHeight(),
                                    world.enemyBuildings[world.enemyIndex].getHitX(),
                                    world.enemyBuildings[world.enemyIndex].getHitY(),
                                    world.enemyBuildings[world.enemyIndex].getHitWidth(),
                                    world.enemyBuildings[world.enemyIndex].getHitHeight());
                            // An idle unit switches to moving; the planned move has already
                            // happened this tick.
                            if (state == 1) {
                                setAction(0);
                                return;
                            }
                            break outer;
                        }
                        if (GameUtil.intersects(getReachLeft(this),
                                getTopY(this) - 1,
                                getReachWidth(this),
                                getReachHeight(),
                                world.ownBuildings[world.mainIndex].getHitX(),
                                world.ownBuildings[world.mainIndex].getHitY(),
                                world.ownBuildings[world.mainIndex].getHitWidth(),
                                world.ownBuildings[world.mainIndex].getHitHeight())) {
                            // A unit without playerSide faces smaller x toward ownBuildings.
                            facing = 1;
                            startAttack();
                            return;
                        }
                        planMove(getReachLeft(this),
                                getTopY(this) - 1,
                                getReachWidth(this),
                                getReachHeight(),
                                world.ownBuildings[world.mainIndex].getHitX(),
                                world.ownBuildings[world.mainIndex].getHitY(),
                                world.ownBuildings[world.mainIndex].getHitWidth(),
                                world.ownBuildings[world.mainIndex].getHitHeight());
                        if (state == 1) {
                            setAction(0);
                            return;
                        }
                        break outer;
                    }
                    case 2: finishDying(); return;
                    // After the hurt sequence handleState() returns the unit to idle.
                    case 3:
                        if (isHurtOver()) {
                            handleState();
                            return;
                        }
                        break outer;
                    case 4:
                    case 5:
                        // && short-circuits, so strikeEnemyBase, which applies damage, runs
                        // only when activate() is true. strikeUnit happens only when that check
                        // landed no hit.
                        if (activate() && !strikeEnemyBase()) {
                            strikeUnit();
                        }
                        // With the target active, contact gives startAttack and no contact
                        // sends the unit back to state 1 to chase. With the target inactive,
                        // nothing changes in this call.
                        if (isAttackOver()) {
                            if (playerSide) {
                                if (world.enemyBuildings[world.enemyIndex].isActive()) {
                                    if (GameUtil.intersects(getReachLeft(this),
                                            getTopY(this) - 1,
                                            getReachWidth(this),
                                            getReachHeight(),
                                            world.enemyBuildings[world.enemyIndex].getHitX(),
                                            world.enemyBuildings[world.enemyIndex].getHitY(),
                                            world.enemyBuildings[world.enemyIndex].getHitWidth(),
                                            world.enemyBuildings[world.enemyIndex].getHitHeight())) {
                                        startAttack();
                                        return;
                                    }
                                    setAction(1);
                                    return;
                                }
                            } else if (world.ownBuildings[world.mainIndex].isActive()) {
                                if (GameUtil.intersects(getReachLeft(this),
                                        getTopY(this) - 1,
                                        getReachWidth(this),
                                        getReachHeight(),
                                        world.ownBuildings[world.mainIndex].getHitX(),
                                        world.ownBuildings[world.mainIndex].getHitY(),
                                        world.ownBuildings[world.mainIndex].getHitWidth(),
                                        world.ownBuildings[world.mainIndex].getHitHeight())) {
                                    startAttack();
                                    return;
                                }
                                setAction(1);
                                return;
                            }
                        }
                        break outer;
                    case 6:
                        // State 6 waits until animTicksLeft reaches 0 and then resumes moving in state
                        // 1.
                        if (animTicksLeft == 0) {
                            setAction(1);
                            return;
                        }
                        break outer;
                    case 7: updateCooldown(); return;
                    case 8: buyRespawn(); return;
                    case 9: waitForEntry(); return;
                    // Entry ends in action 0; the inner break then reaches the return after the
                    // switch.
                    case 10:
                        if (walkIn()) {
                            setAction(0);
                            break;
                        }
                        break outer;
                    default:
                        break;
                }
                return;
            // Ranged kinds settle a pending projectile against the base first; on a miss they try
            // units instead.
            case 2:
            case 5:
                // Kinds 2 and 5 settle a pending projectile before the state logic on every call.
                // On a hit the damage is applied and projectile.setState(0) clears the pending
                // state, so the same projectile cannot hit again on the next call.
                if (projectile.state != 0) {
                    if (playerSide) {
                        if (projectileHitsObject(world.enemyBuildings[world.enemyIndex])) {
                            world.enemyBuildings[world.enemyIndex].applyDamage(getDamage(world.enemyBuildings[world.enemyIndex]), listIndex);
                            projectile.setState(0);
                        } else {
                            shootUnit();
                        }
                    } else if (projectileHitsObject(world.ownBuildings[world.mainIndex])) {
                        world.ownBuildings[world.mainIndex].applyDamage(getDamage(world.ownBuildings[world.mainIndex]), listIndex);
                        projectile.setState(0);
                    } else {
                        shootUnit();
                    }
                }
                switch (state) {
                    case 0:
                    case 1: {
                        // Same approach as for the melee kinds, with the same box.
                        if (playerSide) {
                            if (GameUtil.intersects(getReachLeft(this),
                                    getTopY(this) - 1,
                                    getReachWidth(this),
                                    getReachHeight(),
                                    world.enemyBuildings[world.enemyIndex].getHitX(),
                                    world.enemyBuildings[world.enemyIndex].getHitY(),
                                    world.enemyBuildings[world.enemyIndex].getHitWidth(),
                                    world.enemyBuildings[world.enemyIndex].getHitHeight())) {
                                facing = 0;
                                startAttack();
                                return;
                            }
                            planMove(getReachLeft(this),
                                    getTopY(this) - 1,
                                    getReachWidth(this),
                                    getReachHeight(),
                                    world.enemyBuildings[world.enemyIndex].getHitX(),
                                    world.enemyBuildings[world.enemyIndex].getHitY(),
                                    world.enemyBuildings[world.enemyIndex].getHitWidth(),
                                    world.enemyBuildings[world.enemyIndex].getHitHeight());
                            if (state == 1) {
                                setAction(0);
                                return;
                            }
                            break;
                        }
                        if (GameUtil.intersects(getReachLeft(this),
                                getTopY(this) - 1,
                                getReachWidth(this),
                                getReachHeight(),
                                world.ownBuildings[world.mainIndex].getHitX(),
                                world.ownBuildings[world.mainIndex].getHitY(),
                                world.ownBuildings[world.mainIndex].getHitWidth(),
                                world.ownBuildings[world.mainIndex].getHitHeight())) {
                            facing = 1;
                            startAttack();
                            return;
                        }
                        planMove(getReachLeft(this),
                                getTopY(this) - 1,
                                getReachWidth(this),
                                getReachHeight(),
                                world.ownBuildings[world.mainIndex].getHitX(),
                                world.ownBuildings[world.mainIndex].getHitY(),
                                world.ownBuildings[world.mainIndex].getHitWidth(),
                                world.ownBuildings[world.mainIndex].getHitHeight());
                        if (state == 1) {
                            setAction(0);
                            return;
                        }
                        break;
                    }
                    case 2: finishDying(); return;
                    case 3:
                        if (isHurtOver()) {
                            handleState();
                            return;
                        }
                        break;
                    case 4:
                    case 5:
                        // The swing throws the projectile, and once the sequence ends, contact
                        // with the base decides whether to keep attacking.
                        if (activate()) {
                            throwProjectile();
                        }
                        if (isAttackOver()) {
                            if (playerSide) {
                                if (world.enemyBuildings[world.enemyIndex].isActive()) {
                                    if (GameUtil.intersects(getReachLeft(this),
                                            getTopY(this) - 1,
                                            getReachWidth(this),
                                            getReachHeight(),
                                            world.enemyBuildings[world.enemyIndex].getHitX(),
                                            world.enemyBuildings[world.enemyIndex].getHitY(),
                                            world.enemyBuildings[world.enemyIndex].getHitWidth(),
                                            world.enemyBuildings[world.enemyIndex].getHitHeight())) {
                                        startAttack();
                                        return;
                                    }
                                    setAction(1);
                                    return;
                                }
                            } else if (world.ownBuildings[world.mainIndex].isActive()) {
                                if (GameUtil.intersects(getReachLeft(this),
                                        getTopY(this) - 1,
                                        getReachWidth(this),
                                        getReachHeight(),
                                        world.ownBuildings[world.mainIndex].getHitX(),
                                        world.ownBuildings[world.mainIndex].getHitY(),
                                        world.ownBuildings[world.mainIndex].getHitWidth(),
                                        world.ownBuildings[world.mainIndex].getHitHeight())) {
                                    startAttack();
                                    return;
                                }
                                setAction(1);
                                return;
                            }
                        }
                        break;
                    case 7: updateCooldown(); return;
                    case 8: buyRespawn(); return;
                    case 9: waitForEntry(); return;
                    case 10:
                        if (walkIn()) {
                            setAction(0);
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
     * Checks only the one opposing unit picked by playerSide, and only when it is active and
     * collides holds. Damage is already applied when this returns true.
     */
    private boolean strikeEnemyBase() {
        // The target must be active and pass collides(): the reach box against its hit box, then
        // the weapon box against its frame box.
        boolean hit = false;
        if (playerSide) {
            if (world.enemyBuildings[world.enemyIndex].isActive() && collides(world.enemyBuildings[world.enemyIndex])) {
                hit = true;
                // Damage is measured against the base and credited with listIndex.
                world.enemyBuildings[world.enemyIndex].applyDamage(getDamage(world.enemyBuildings[world.enemyIndex]), listIndex);
            }
        } else {
            if (world.ownBuildings[world.mainIndex].isActive() && collides(world.ownBuildings[world.mainIndex])) {
                hit = true;
                world.ownBuildings[world.mainIndex].applyDamage(getDamage(world.ownBuildings[world.mainIndex]), listIndex);
            }
        }
        return hit;
    }

    /**
     * Side 1 spawns at getWeaponX + getWeaponWidth; side 0 spawns at getWeaponX alone.
     */
    private void throwProjectile() {
        if (facing == 1)
            projectile.spawn(getWeaponX(this) + getWeaponWidth(this), getWeaponY(this), posY, facing, kind);
        else
            projectile.spawn(getWeaponX(this), getWeaponY(this), posY, facing, kind);
    }

    /**
     * lastHitIndex is reset to -1 on every call. Returns true only when mover.move reports true for
     * kinds 2 and 5, or for other kinds when listIndex is not 0.
     */
    private boolean planMove(int x1, int y1, int w1, int h1,
                     int x2, int y2, int w2, int h2) {
        lastHitIndex = -1;
        // Only units other than listIndex 0 rebuild the obstacle table, in slots numbered across
        // unitList and then enemyUnitList.
        if (listIndex != 0) {
            // Units overlapping the mover piece block the path; the rest are ignored
            int id = 0;
            for (int i = 0; i < world.unitList.size(); i++) {
                // A unit gets 0, and so stays on the board as an obstacle, only when all of these
                // hold: it is not entry 0 of its list, mover.blockedCount is below 1, it is
                // active, and its piece does not overlap the mover piece. Every other case gets 1.
                // Once blockedCount reaches 1, every slot is 1 and the table holds no obstacles.
                if (i != 0 && mover.blockedCount < 1 && ((Unit) world.unitList.get(i)).isActive())
                    if (!GameUtil.intersects(mover.x, mover.y, mover.pieceWidth, mover.pieceHeight,
                            getLeftX((Unit) world.unitList.get(i)), getTopY((Unit) world.unitList.get(i)),
                            mover.pieceWidth, mover.pieceHeight))
                        offBoardFlags[id] = 0;
                    else offBoardFlags[id] = 1;
                else offBoardFlags[id] = 1;
                id++;
            }
            // enemyUnitList slots follow the unitList ones, so id keeps counting.
            for (int i = 0; i < world.enemyUnitList.size(); i++) {
                if (i != 0 && mover.blockedCount < 1 && ((Unit) world.enemyUnitList.get(i)).isActive())
                    if (!GameUtil.intersects(mover.x, mover.y, mover.pieceWidth, mover.pieceHeight,
                            getLeftX((Unit) world.enemyUnitList.get(i)), getTopY((Unit) world.enemyUnitList.get(i)),
                            mover.pieceWidth, mover.pieceHeight))
                        offBoardFlags[id] = 0;
                    else offBoardFlags[id] = 1;
                else offBoardFlags[id] = 1;
                id++;
            }
            // -1111 keeps ignored units off the board
            id = 0;
            // The second pass turns the flags into boxes: a unit on the board gets its own box,
            // every other slot gets the far-off -1111 corner.
            for (int i = 0; i < world.unitList.size(); i++) {
                if (offBoardFlags[id] == 0) {
                    obstacleBoxes[id][0] = getLeftX((Unit) world.unitList.get(i));
                    obstacleBoxes[id][1] = getTopY((Unit) world.unitList.get(i));
                } else {
                    obstacleBoxes[id][0] = -1111;
                    obstacleBoxes[id][1] = -1111;
                }
                // Every slot takes this unit's piece size, the same size that getLeftX() and
                // getTopY() assume.
                obstacleBoxes[id][2] = mover.pieceWidth;
                obstacleBoxes[id][3] = mover.pieceHeight;
                id++;
            }
            for (int i = 0; i < world.enemyUnitList.size(); i++) {
                if (offBoardFlags[id] == 0) {
                    obstacleBoxes[id][0] = getLeftX((Unit) world.enemyUnitList.get(i));
                    obstacleBoxes[id][1] = getTopY((Unit) world.enemyUnitList.get(i));
                } else {
                    obstacleBoxes[id][0] = -1111;
                    obstacleBoxes[id][1] = -1111;
                }
                obstacleBoxes[id][2] = mover.pieceWidth;
                obstacleBoxes[id][3] = mover.pieceHeight;
                id++;
            }
        }
        // obstacleBoxes is static and shared by every Unit. When listIndex is 0 it is not refilled here, so
        // kinds 2 and 5 pass the table as last filled by any unit. For other kinds, listIndex 0 moves
        // against noObstacles and drops the result, so reached stays false.
        boolean reached = false;
        // Kinds 2 and 5 move with the box the caller passed. Other kinds always move their own
        // piece at getLeftX/getTopY with the mover piece size, and take only the target box from
        // the arguments.
        if (kind == 2 || kind == 5) {
            // Kinds 2 and 5 move the reach box given by the caller.
            if (mover.move(obstacleBoxes, x1, y1, w1, h1, x2, y2, w2, h2)) reached = true;
        } else {
            if (listIndex == 0) mover.move(noObstacles, getLeftX(this), getTopY(this),
                    mover.pieceWidth, mover.pieceHeight, x2, y2, w2, h2);
            else if (mover.move(obstacleBoxes, getLeftX(this), getTopY(this),
                    mover.pieceWidth, mover.pieceHeight, x2, y2, w2, h2)) reached = true;
        }
        // Runs after every call, whether or not move reported true, so the position fields follow
        // the mover's result.
        syncFromBox();
        return reached;
    }

    /**
     * Plans a move of the reach box toward the other unit's box, sized with this unit's piece.
     */
    private void approach(Unit other) {
        planMove(getReachLeft(this),
                getTopY(this) - 1,
                getReachWidth(this),
                getReachHeight(),
                getLeftX(other),
                getTopY(other),
                mover.pieceWidth,
                mover.pieceHeight);
    }

    /**
     * Heads for entry 0 of the opposing list (unitList when playerSide is set, enemyUnitList otherwise), so that
     * list needs at least one entry.
     */
    private void followCommander() {
        // Moves the plain piece box, not the reach box.
        if (playerSide) {
            planMove(getLeftX(this),
                    getTopY(this),
                    mover.pieceWidth,
                    mover.pieceHeight,
                    getLeftX((Unit) world.unitList.get(0)),
                    getTopY((Unit) world.unitList.get(0)),
                    mover.pieceWidth,
                    mover.pieceHeight);
            return;
        }
        planMove(getLeftX(this),
                getTopY(this),
                mover.pieceWidth,
                mover.pieceHeight,
                getLeftX((Unit) world.enemyUnitList.get(0)),
                getTopY((Unit) world.enemyUnitList.get(0)),
                mover.pieceWidth,
                mover.pieceHeight);
    }

    /**
     * The tank box is passed as getAimX, getAimY, getAimWidth, getAimHeight in x, y,
     * width, height order. tankInReach, canStrikeTank and tankNearBase read it the same way.
     * Nothing moves unless isActiveState() is true.
     */
    private void approachTank() {
        // Without a tank there is nothing to approach.
        if (world.tank == null) return;
        if (world.tank.isActiveState()) {
            planMove(getReachLeft(this),
                    getTopY(this) - 1,
                    getReachWidth(this),
                    getReachHeight(),
                    world.tank.getAimX(),
                    world.tank.getAimY(),
                    world.tank.getAimWidth(),
                    world.tank.getAimHeight());
        }
    }

    /**
     * Here playerSide units target ownBuildings[mainIndex] and the others enemyBuildings[enemyIndex], the reverse
     * of the pairing in attackEnemyBase.
     */
    private void returnToBase() {
        // playerSide units head back to ownBuildings, whose sprite sits at the left where they
        // enter.
        if (playerSide) {
            planMove(getLeftX(this),
                    getTopY(this),
                    mover.pieceWidth,
                    mover.pieceHeight,
                    world.ownBuildings[world.mainIndex].getDrawX(),
                    world.ownBuildings[world.mainIndex].getDrawY(),
                    world.ownBuildings[world.mainIndex].getSpriteWidth(),
                    world.ownBuildings[world.mainIndex].getSpriteHeight());
        } else {
            planMove(getLeftX(this),
                    getTopY(this),
                    mover.pieceWidth,
                    mover.pieceHeight,
                    world.enemyBuildings[world.enemyIndex].getDrawX(),
                    world.enemyBuildings[world.enemyIndex].getDrawY(),
                    world.enemyBuildings[world.enemyIndex].getSpriteWidth(),
                    world.enemyBuildings[world.enemyIndex].getSpriteHeight());
        }
    }

    // Index of the closest reachable unit by grid distance, or -1 if none
    private int findNearestIntruder() {
        // Distance is Manhattan on posX and posY: from (3, 4) to (5, 1) it is 2 + 3 = 5. The first
        // pass finds the smallest distance; the second returns the lowest index at that distance,
        // so ties go to the earlier entry. playerSide scans enemyUnitList, otherwise unitList.
        int minDistance = -1;
        if (playerSide) {
            for (int i = 0; i < world.enemyUnitList.size(); i++)
                if (isUnitInOwnBase((Unit) world.enemyUnitList.get(i))) {
                    int distance = Math.abs(posX - ((Unit) world.enemyUnitList.get(i)).posX) +
                            Math.abs(posY - ((Unit) world.enemyUnitList.get(i)).posY);
                    if (minDistance == -1) minDistance = distance;
                    else if (minDistance > distance) minDistance = distance;
                }
            // The second pass returns the first index at that distance.
            if (minDistance != -1) {
                for (int i = 0; i < world.enemyUnitList.size(); i++) {
                    if (isUnitInOwnBase((Unit) world.enemyUnitList.get(i)) && minDistance == Math.abs(posX - ((Unit) world.enemyUnitList.get(i)).posX) +
                            Math.abs(posY - ((Unit) world.enemyUnitList.get(i)).posY))
                        return i;
                }
            }
        } else {
            for (int i = 0; i < world.unitList.size(); i++)
                if (isUnitInOwnBase((Unit) world.unitList.get(i))) {
                    int distance = Math.abs(posX - ((Unit) world.unitList.get(i)).posX) +
                            Math.abs(posY - ((Unit) world.unitList.get(i)).posY);
                    if (minDistance == -1) minDistance = distance;
                    else if (minDistance > distance) minDistance = distance;
                }
            if (minDistance != -1) {
                for (int i = 0; i < world.unitList.size(); i++) {
                    if (isUnitInOwnBase((Unit) world.unitList.get(i)) && minDistance == Math.abs(posX - ((Unit) world.unitList.get(i)).posX) +
                            Math.abs(posY - ((Unit) world.unitList.get(i)).posY))
                        return i;
                }
            }
        }
        // minDistance is -1 here whenever no candidate was found, because the second pass matches
        // any candidate the first pass saw.
        return minDistance;
    }

    /**
     * The inactive states are the ones whose attackEnemyBase branch hands off to a dedicated
     * handler. A new state of that kind needs adding in both places.
     */
    final boolean isActive() {
        // States 2 and 7 to 10 are inactive: dying, cooling down, buying, waiting and entering
        // units are skipped as targets and take no damage.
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
     * True when playerSide differs from world.attacker; false while there is no tank.
     */
    private boolean tankIsHostile() {
        // playerSide units see the tank as hostile when attacker is false, the others when it is
        // true.
        if (world.tank == null) return false;
        if (playerSide && !world.attacker) return true;
        if (!playerSide && world.attacker) return true;
        return false;
    }

    /**
     * Reach box against the tank's aim box, for a hostile and active tank only.
     */
    private boolean tankInReach() {
        if (world.tank == null) return false;
        boolean collided = false;
        // The tank box is the first rectangle and our own raised box the second.
        if (tankIsHostile() && world.tank.isActiveState()) {
            if (GameUtil.intersects(world.tank.getAimX(),
                    world.tank.getAimY(),
                    world.tank.getAimWidth(),
                    world.tank.getAimHeight(),
                    getReachLeft(this),
                    getTopY(this) - 1,
                    getReachWidth(this),
                    getReachHeight())) {
                collided = true;
            }
        }
        return collided;
    }

    /**
     * Same test as tankInReach.
     */
    private boolean canStrikeTank() {
        // Used to decide whether a swing lands on the tank, while tankInReach() decides whether to
        // start the swing.
        if (world.tank == null) return false;
        boolean collided = false;
        if (tankIsHostile() && world.tank.isActiveState()) {
            if (GameUtil.intersects(world.tank.getAimX(),
                    world.tank.getAimY(),
                    world.tank.getAimWidth(),
                    world.tank.getAimHeight(),
                    getReachLeft(this),
                    getTopY(this) - 1,
                    getReachWidth(this),
                    getReachHeight())) {
                collided = true;
            }
        }
        return collided;
    }

    /**
     * Tests the opponent's square at boxX, boxY with side boxSize, not its hit box. When playerSide is set
     * it looks at ownBuildings[mainIndex].
     */
    private boolean tankNearBase() {
        // This side's base square against the tank's aim box.
        if (world.tank == null) return false;
        if (playerSide) {
            if (tankIsHostile() && world.tank.isActiveState()
                    && GameUtil.intersects(world.ownBuildings[world.mainIndex].boxX,
                            world.ownBuildings[world.mainIndex].boxY,
                            world.ownBuildings[world.mainIndex].boxSize,
                            world.ownBuildings[world.mainIndex].boxSize,
                            world.tank.getAimX(),
                            world.tank.getAimY(),
                            world.tank.getAimWidth(),
                            world.tank.getAimHeight()))
                return true;
        } else if (tankIsHostile() && world.tank.isActiveState()
                && GameUtil.intersects(world.enemyBuildings[world.enemyIndex].boxX,
                        world.enemyBuildings[world.enemyIndex].boxY,
                        world.enemyBuildings[world.enemyIndex].boxSize,
                        world.enemyBuildings[world.enemyIndex].boxSize,
                        world.tank.getAimX(),
                        world.tank.getAimY(),
                        world.tank.getAimWidth(),
                        world.tank.getAimHeight())) {
            return true;
        }
        return false;
    }

    /**
     * Returns true only on the call that first succeeds; later calls return false. If getRectX(1)
     * throws, the exception is dropped, the flag stays false and the next call tries again.
     * syncSprite runs on every attempt that gets past the flag check.
     */
    private boolean activate() {
        // A swing hits at most once: the field stays true until setAction(4) or setAction(5)
        // clears it.
        if (activated) return false;
        // This local shadows the field. The field is set only after getRectX(1) returns without
        // throwing.
        boolean activated = false;
        syncSprite();
        try {
            // Probe: getRectX(1) throws unless the current frame has its second (weapon) rect.
            GameCanvas.sprites[animId].getRectX(1);
            this.activated = activated = true;
        } catch (Exception e) {
        }
        // false while the frame has no weapon rectangle, so the hit waits for the first frame that
        // has one.
        return activated;
    }

    // index of the nearest active opposing unit whose position lies in this unit's hit box
    private int findNearestUnit() {
        // Two passes: the first finds the smallest Manhattan distance among active opposing units
        // whose centre lies in the square hit box, the second returns the first such unit at that
        // distance.
        int minDistance = -1;
        if (playerSide) {
            for (int i = 0; i < world.enemyUnitList.size(); i++) {
                if (!((Unit) world.enemyUnitList.get(i)).isActive()) continue;
                if (GameUtil.intersects(getHitLeft(),
                        getHitTop(),
                        getHitWidth(),
                        getHitWidth(),
                        ((Unit) world.enemyUnitList.get(i)).posX,
                        ((Unit) world.enemyUnitList.get(i)).posY,
                        1,
                        1)) {
                    // The first candidate seeds minDistance.
                    if (minDistance == -1) {
                        minDistance = Math.abs(posX - ((Unit) world.enemyUnitList.get(i)).posX) + Math.abs(posY - ((Unit) world.enemyUnitList.get(i)).posY);
                        continue;
                    }
                    int current = Math.abs(posX - ((Unit) world.enemyUnitList.get(i)).posX) + Math.abs(posY - ((Unit) world.enemyUnitList.get(i)).posY);
                    if (minDistance > current) {
                        minDistance = current;
                    }
                }
            }
            if (minDistance != -1) {
                for (int i = 0; i < world.enemyUnitList.size(); i++) {
                    if (!((Unit) world.enemyUnitList.get(i)).isActive()) continue;
                    if (GameUtil.intersects(getHitLeft(),
                            getHitTop(),
                            getHitWidth(),
                            getHitWidth(),
                            ((Unit) world.enemyUnitList.get(i)).posX,
                            ((Unit) world.enemyUnitList.get(i)).posY,
                            1,
                            1)) {
                        if (minDistance == Math.abs(posX - ((Unit) world.enemyUnitList.get(i)).posX) +
                                Math.abs(posY - ((Unit) world.enemyUnitList.get(i)).posY)) {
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
                    if (minDistance == -1) {
                        minDistance = Math.abs(posX - ((Unit) world.unitList.get(i)).posX) + Math.abs(posY - ((Unit) world.unitList.get(i)).posY);
                        continue;
                    }
                    int current = Math.abs(posX - ((Unit) world.unitList.get(i)).posX) + Math.abs(posY - ((Unit) world.unitList.get(i)).posY);
                    if (minDistance > current) {
                        minDistance = current;
                    }
                }
            }
            if (minDistance != -1) {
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
                        if (minDistance == Math.abs(posX - ((Unit) world.unitList.get(i)).posX) +
                                Math.abs(posY - ((Unit) world.unitList.get(i)).posY)) {
                            return i;
                        }
                    }
                }
            }
        }
        return -1;
    }

    private boolean tankInHitBox() {
        // With no tank set, returns false before any other check. Otherwise it also requires
        // tankIsHostile and an active tank state, as well as the overlap.
        if (world.tank == null) return false;
        // Uses the tank sprite's bounds rather than its aim box.
        if (tankIsHostile() && world.tank.isActiveState() && GameUtil.intersects(
                world.tank.getBoundsX(),
                world.tank.sprite.getBoundsY(),
                world.tank.sprite.getBoundsWidth(),
                world.tank.sprite.getBoundsHeight(),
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
     * Nearest active opposing object whose hit box overlaps this unit's square hit box, by the
     * same two-pass scheme as findNearestUnit(); -1 when none.
     */
    private int findNearestObject() {
        int minDistance = -1;
        if (playerSide) {
            for (int i = 0; i < world.enemyBuildings.length; i++) {
                if (!world.enemyBuildings[i].isActive()) continue;
                // The if below has no braces. Its body is the minDistance == -1 check together with its
                // else, so only objects that intersect can update minDistance.
                if (GameUtil.intersects(
                        getHitLeft(),
                        getHitTop(),
                        getHitWidth(),
                        getHitWidth(),
                        world.enemyBuildings[i].getHitX(),
                        world.enemyBuildings[i].getHitY(),
                        world.enemyBuildings[i].getHitWidth(),
                        world.enemyBuildings[i].getHitHeight()))
                    if (minDistance == -1) {
                        if (world.enemyBuildings[i].type == 3) {
                            // Type 3 in enemyBuildings, like type 1 in ownBuildings, is measured only by
                            // horizontal distance to the left edge of its hit box; posY is
                            // ignored.
                            minDistance = Math.abs(posX - world.enemyBuildings[i].getHitX());
                        } else
                            minDistance = Math.abs(posX - (world.enemyBuildings[i].getHitX() + (world.enemyBuildings[i].getHitWidth() >> 1))) + Math.abs(posY - world.enemyBuildings[i].getHitY());
                    } else {
                        int current;
                        if (world.enemyBuildings[i].type == 3) {
                            current = Math.abs(posX - world.enemyBuildings[i].getHitX());
                        } else
                            current = Math.abs(posX - (world.enemyBuildings[i].getHitX() + (world.enemyBuildings[i].getHitWidth() >> 1))) +
                                    Math.abs(posY - world.enemyBuildings[i].getHitY());
                        if (minDistance > current) {
                            minDistance = current;
                        }
                    }
            }
            if (minDistance != -1) {
                for (int i = 0; i < world.enemyBuildings.length; i++) {
                    if (!world.enemyBuildings[i].isActive())
                        continue;
                    if (GameUtil.intersects(getHitLeft(),
                            getHitTop(),
                            getHitWidth(),
                            getHitWidth(),
                            world.enemyBuildings[i].getHitX(),
                            world.enemyBuildings[i].getHitY(),
                            world.enemyBuildings[i].getHitWidth(),
                            world.enemyBuildings[i].getHitHeight())) {
                        int current;
                        if (world.enemyBuildings[i].type == 3) {
                            current = Math.abs(posX - world.enemyBuildings[i].getHitX());
                        } else
                            current = Math.abs(posX - (world.enemyBuildings[i].getHitX() + (world.enemyBuildings[i].getHitWidth() >> 1))) +
                                    Math.abs(posY - world.enemyBuildings[i].getHitY());
                        if (minDistance == current) {
                            return i;
                        }
                    }
                }
            } else {
                return -1;
            }
        } else {
            for (int i = 0; i < world.ownBuildings.length; i++) {
                if (!world.ownBuildings[i].isActive()) continue;
                if (GameUtil.intersects(
                        getHitLeft(),
                        getHitTop(),
                        getHitWidth(),
                        getHitWidth(),
                        world.ownBuildings[i].getHitX(),
                        world.ownBuildings[i].getHitY(),
                        world.ownBuildings[i].getHitWidth(),
                        world.ownBuildings[i].getHitHeight())) {
                    if (minDistance == -1) {
                        // In ownBuildings, type 1 takes the horizontal-only distance; other types
                        // measure to the horizontal centre and top of the hit box.
                        if (world.ownBuildings[i].type == 1) {
                            minDistance = Math.abs(posX - world.ownBuildings[i].getHitX());
                        } else
                            minDistance = Math.abs(posX - (world.ownBuildings[i].getHitX() + (world.ownBuildings[i].getHitWidth() >> 1))) + Math.abs(posY - world.ownBuildings[i].getHitY());
                    } else {
                        int current;
                        if (world.ownBuildings[i].type == 1) {
                            current = Math.abs(posX - world.ownBuildings[i].getHitX());
                        } else
                            current = Math.abs(posX - (world.ownBuildings[i].getHitX() + (world.ownBuildings[i].getHitWidth() >> 1))) +
                                    Math.abs(posY - world.ownBuildings[i].getHitY());
                        if (minDistance > current) {
                            minDistance = current;
                        }
                    }
                }
            }
            // The second pass returns the first object at the smallest distance.
            if (minDistance != -1) {
                for (int i = 0; i < world.ownBuildings.length; i++) {
                    if (!world.ownBuildings[i].isActive()) continue;
                    if (GameUtil.intersects(
                            getHitLeft(),
                            getHitTop(),
                            getHitWidth(),
                            getHitWidth(),
                            world.ownBuildings[i].getHitX(),
                            world.ownBuildings[i].getHitY(),
                            world.ownBuildings[i].getHitWidth(),
                            world.ownBuildings[i].getHitHeight())) {
                        int current;
                        if (world.ownBuildings[i].type == 1) {
                            current = Math.abs(posX - world.ownBuildings[i].getHitX());
                        } else
                            current = Math.abs(posX - (world.ownBuildings[i].getHitX() + (world.ownBuildings[i].getHitWidth() >> 1))) +
                                    Math.abs(posY - world.ownBuildings[i].getHitY());
                        if (minDistance == current) {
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
     * when playerSide is set, and of enemyUnitList otherwise. That list must hold at least one unit, since
     * get(0) throws on an empty list.
     */
    private boolean nearCommander(Unit another) {
        // Only the centre point of another counts, as a 1 by 1 box.
        boolean flag = false;
        if (playerSide) {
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
                    ((Unit) world.enemyUnitList.get(0)).getHitLeft(),
                    ((Unit) world.enemyUnitList.get(0)).getHitTop(),
                    ((Unit) world.enemyUnitList.get(0)).getHitWidth(),
                    ((Unit) world.enemyUnitList.get(0)).getHitWidth())) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Matches on lastHitIndex equal to the argument, with no position test. Returns the nearest match
     * by Manhattan distance, the lowest index on ties, or -1.
     */
    private int findNearestAttackerOf(int index) {
        // Two passes over the active opposing units, as in findNearestUnit().
        int minDistance = -1;
        if (playerSide) {
            for (int i = 0; i < world.enemyUnitList.size(); i++) {
                if (!((Unit) world.enemyUnitList.get(i)).isActive()) continue;
                if (((Unit) world.enemyUnitList.get(i)).lastHitIndex == index) {
                    int current = Math.abs(posX - ((Unit) world.enemyUnitList.get(i)).posX) + Math.abs(posY - ((Unit) world.enemyUnitList.get(i)).posY);
                    if (minDistance == -1) {
                        minDistance = current;
                    } else {
                        if (minDistance > current) {
                            minDistance = current;
                        }
                    }
                }
            }
            if (minDistance != -1) {
                for (int i = 0; i < world.enemyUnitList.size(); i++) {
                    if (!((Unit) world.enemyUnitList.get(i)).isActive()) continue;
                    if (((Unit) world.enemyUnitList.get(i)).lastHitIndex == index) {
                        if (minDistance == Math.abs(posX - ((Unit) world.enemyUnitList.get(i)).posX) +
                                Math.abs(posY - ((Unit) world.enemyUnitList.get(i)).posY)) {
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
                if (((Unit) world.unitList.get(i)).lastHitIndex == index) {
                    int current = Math.abs(posX - ((Unit) world.unitList.get(i)).posX) + Math.abs(posY - ((Unit) world.unitList.get(i)).posY);
                    if (minDistance == -1) {
                        minDistance = current;
                    } else {
                        if (minDistance > current) {
                            minDistance = current;
                        }
                    }
                }
            }
            if (minDistance != -1) {
                for (int i = 0; i < world.unitList.size(); i++) {
                    if (!((Unit) world.unitList.get(i)).isActive()) continue;
                    if (((Unit) world.unitList.get(i)).lastHitIndex == index) {
                        if (minDistance == Math.abs(posX - ((Unit) world.unitList.get(i)).posX) +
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
     * Same as findNearestAttackerOf, but the filter is nearCommander(), which tests each candidate against
     * the first unit of the other list rather than against this unit.
     */
    private int findNearestByCommander() {
        // A candidate must lie inside the hit box of the first unit of this side's list.
        int minDistance = -1;
        if (playerSide) {
            for (int i = 0; i < world.enemyUnitList.size(); i++) {
                if (!((Unit) world.enemyUnitList.get(i)).isActive()) continue;
                if (nearCommander(((Unit) world.enemyUnitList.get(i)))) {
                    int current = Math.abs(posX - ((Unit) world.enemyUnitList.get(i)).posX) + Math.abs(posY - ((Unit) world.enemyUnitList.get(i)).posY);
                    if (minDistance == -1) {
                        minDistance = current;
                    } else {
                        if (minDistance > current) {
                            minDistance = current;
                        }
                    }
                }
            }
            if (minDistance != -1) {
                for (int i = 0; i < world.enemyUnitList.size(); i++) {
                    if (!((Unit) world.enemyUnitList.get(i)).isActive()) continue;
                    if (nearCommander(((Unit) world.enemyUnitList.get(i)))) {
                        if (minDistance == Math.abs(posX - ((Unit) world.enemyUnitList.get(i)).posX) +
                                Math.abs(posY - ((Unit) world.enemyUnitList.get(i)).posY)) {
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
                if (nearCommander(((Unit) world.unitList.get(i)))) {
                    int current = Math.abs(posX - ((Unit) world.unitList.get(i)).posX) + Math.abs(posY - ((Unit) world.unitList.get(i)).posY);
                    if (minDistance == -1) {
                        minDistance = current;
                    } else {
                        if (minDistance > current) {
                            minDistance = current;
                        }
                    }
                }
            }
            if (minDistance != -1)
                for (int i = 0; i < world.unitList.size(); i++) {
                    if (!((Unit) world.unitList.get(i)).isActive()) continue;
                    if (nearCommander(((Unit) world.unitList.get(i)))) {
                        if (minDistance == Math.abs(posX - ((Unit) world.unitList.get(i)).posX) +
                                Math.abs(posY - ((Unit) world.unitList.get(i)).posY)) {
                            return i;
                        }
                    }
                }
        }
        return -1;
    }

    /**
     * Strategy 3 uses this to hold a unit still at the base edge.
     */
    private boolean isAtOwnBaseEdge() {
        if (playerSide) {
            // Uses exact equality, so this is true only when the left x sits exactly on the right
            // edge of ownBuildings's main piece (drawX plus sprite width). A position one unit off gives
            // false.
            if (getLeftX(this) == world.ownBuildings[world.mainIndex].getDrawX() +
                    world.ownBuildings[world.mainIndex].getSpriteWidth()) {
                return true;
            } else
                return false;
        } else {
            // Here the edge is one piece width to the left of enemyBuildings's enemy piece, so this unit's
            // left x must equal the enemy's drawX minus pieceWidth.
            if (getLeftX(this) == world.enemyBuildings[world.enemyIndex].getDrawX() -
                    mover.pieceWidth) {
                return true;
            } else
                return false;
        }
    }

    /**
     * True when the centre lies in this side's base square at boxX, boxY with side boxSize.
     */
    private boolean isInOwnBase() {
        boolean ret = false;
        if (playerSide) {
            if (GameUtil.intersects(this.posX,
                    this.posY,
                    1,
                    1,
                    world.ownBuildings[world.mainIndex].boxX,
                    world.ownBuildings[world.mainIndex].boxY,
                    world.ownBuildings[world.mainIndex].boxSize,
                    world.ownBuildings[world.mainIndex].boxSize))
                ret = true;
        } else {
            if (GameUtil.intersects(this.posX,
                    this.posY,
                    1,
                    1,
                    world.enemyBuildings[world.enemyIndex].boxX,
                    world.enemyBuildings[world.enemyIndex].boxY,
                    world.enemyBuildings[world.enemyIndex].boxSize,
                    world.enemyBuildings[world.enemyIndex].boxSize))
                ret = true;
        }
        return ret;
    }

    /**
     * Whether another, if active, has its box inside this side's base square.
     */
    private boolean isUnitInOwnBase(Unit another) {
        if (playerSide) {
            if (another.isActive()) {
                // Uses the other unit's own mover piece size. canReach instead sizes the other
                // unit with this unit's mover.
                if (GameUtil.intersects(
                        another.getLeftX(another),
                        another.getTopY(another),
                        another.mover.pieceWidth,
                        another.mover.pieceHeight,
                        world.ownBuildings[world.mainIndex].boxX,
                        world.ownBuildings[world.mainIndex].boxY,
                        world.ownBuildings[world.mainIndex].boxSize,
                        world.ownBuildings[world.mainIndex].boxSize)) {
                    return true;
                }
            }
        } else {
            if (another.isActive()) {
                if (GameUtil.intersects(
                        another.getLeftX(another),
                        another.getTopY(another),
                        another.mover.pieceWidth,
                        another.mover.pieceHeight,
                        world.enemyBuildings[world.enemyIndex].boxX,
                        world.enemyBuildings[world.enemyIndex].boxY,
                        world.enemyBuildings[world.enemyIndex].boxSize,
                        world.enemyBuildings[world.enemyIndex].boxSize)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Weapon test for a strike on one unit: the rows must be close enough, then the weapon box
     * must meet the body box.
     */
    private boolean inStrikeRange(Unit another) {
        if (another.isActive()) {
            // The -1 appears on both sides and cancels, so this holds when the two top edges
            // differ by strictly less than getReachHeight(). With reach height 16 and the other
            // top at 40, this top must lie between 25 and 55.
            if (getTopY(this) - 1 < getTopY(another) - 1 + getReachHeight() &&
                    getTopY(this) - 1 > getTopY(another) - 1 - getReachHeight()) {
                // The other unit's body box is mirrored by that unit's own facing.
                if (GameUtil.intersects(
                        getWeaponX(this),
                        getWeaponY(this),
                        getWeaponWidth(this),
                        getWeaponHeight(this),
                        getBodyX(another),
                        getBodyY(another),
                        getBodyWidth(another),
                        getBodyHeight(another))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reach box against the other unit's box; inactive units never count.
     */
    private boolean canReach(Unit another) {
        if (another.isActive()) {
            // The other unit's box takes this unit's mover piece width and height.
            if (GameUtil.intersects(
                    getReachLeft(this),
                    getTopY(this) - 1,
                    getReachWidth(this),
                    getReachHeight(),
                    getLeftX(another),
                    getTopY(another),
                    mover.pieceWidth,
                    mover.pieceHeight)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first unit in list order that canReach() accepts, not the nearest; -1 when none.
     */
    private int findTargetUnit() {
        int i;
        int count;
        if (playerSide) {
            count = world.enemyUnitList.size();
            for (i = 0; i < count; i++) {
                if (canReach(((Unit) world.enemyUnitList.get(i))))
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

    /**
     * Both the reach box against the hit box and the weapon box against the frame box must
     * overlap.
     */
    private boolean collides(Combatant target) {
        if (target.isActive()) {
            boolean inReach;
            boolean weaponHits;
            inReach = GameUtil.intersects(
                    getReachLeft(this),
                    getTopY(this) - 1,
                    getReachWidth(this),
                    getReachHeight(),
                    target.getHitX(),
                    target.getHitY(),
                    target.getHitWidth(),
                    target.getHitHeight());
            // Because of &&, this is evaluated only when inReach holds. This unit's weapon box is
            // tested against the target's frame box, so both pairs of boxes must overlap.
            weaponHits = inReach && GameUtil.intersects(
                    getWeaponX(this),
                    getWeaponY(this),
                    getWeaponWidth(this),
                    getWeaponHeight(this),
                    target.getFrameX(),
                    target.getFrameY(),
                    target.getFrameWidth(),
                    target.getFrameHeight());
            if (inReach && weaponHits) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reach box against hit box only, with no weapon test.
     */
    private boolean touches(Combatant target) {
        if (target.isActive()) {
            if (GameUtil.intersects(
                    getReachLeft(this),
                    getTopY(this) - 1,
                    getReachWidth(this),
                    getReachHeight(),
                    target.getHitX(),
                    target.getHitY(),
                    target.getHitWidth(),
                    target.getHitHeight())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The ground line must lie near the target's hit span, then the projectile box must meet the
     * frame box.
     */
    private boolean projectileHitsObject(Combatant target) {
        if (target.isActive()) {
            // The point groundY minus half the piece height must lie within the target's hit
            // span, with both ends inclusive. groundY 100 and piece height 20 give 90, which hits
            // a target with getHitY() 80 and height 10, since 80 <= 90 <= 90.
            if (projectile.groundY - (mover.pieceHeight >> 1) >=
                    target.getHitY() &&
                    projectile.groundY - (mover.pieceHeight >> 1) <=
                            target.getHitY() + target.getHitHeight()) {
                // The projectile box is halfWidth by height at its x and y.
                if (GameUtil.intersects(
                        projectile.x,
                        projectile.y,
                        projectile.halfWidth,
                        projectile.height,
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

    /**
     * A row test, then the projectile's column down to the ground line against the target's body.
     */
    private boolean projectileHitsUnit(Unit target) {
        if (target.isActive()) {
            // A strip getReachHeight() tall centred on groundY, tested against the target's raised
            // reach box, so the throw line must lie within about one piece height of the target's
            // row.
            if (GameUtil.intersects(
                    getBodyX(target),
                    (projectile.groundY - (getReachHeight() >> 1)),
                    getReachWidth(target),
                    getReachHeight(),
                    getReachLeft(target),
                    getTopY(target) - 1,
                    getReachWidth(target),
                    getReachHeight())) {
                // The column covers everything from projectile.y to groundY, so a projectile still
                // above the target counts.
                if (GameUtil.intersects(
                        projectile.x,
                        projectile.y,
                        projectile.halfWidth,
                        Math.abs(projectile.groundY - projectile.y) + 1,
                        getBodyX(target),
                        getBodyY(target),
                        getBodyWidth(target),
                        getBodyHeight(target))) {
                    return true;
                }
            }
        }
        return false;
    }

    // the main target of the opposing army is checked last
    private int findTargetTower() {
        // Objects other than the main base come first, so a side object in reach is chosen before
        // the main base.
        int i;
        if (playerSide) {
            for (i = 0; i < world.enemyBuildings.length; i++) {
                if (i != world.enemyIndex) {
                    if (touches(world.enemyBuildings[i])) return i;
                }
            }
            if (touches(world.enemyBuildings[world.enemyIndex]))
                return world.enemyIndex;
        } else {
            for (i = 0; i < world.ownBuildings.length; i++) {
                if (i != world.mainIndex) {
                    if (touches(world.ownBuildings[i])) return i;
                }
            }
            if (touches(world.ownBuildings[world.mainIndex]))
                return world.mainIndex;
        }
        return -1;
    }


    /**
     * Applies damage from attacker unless this unit is inactive or dodges. It records the hit on
     * the attacker, then either kills the unit, with a possible pickup drop, or starts the hurt
     * action.
     */
    private void takeDamage(int damage, Unit attacker) {
        if (!isActive()) {
            return;
        }
        // some pairings of kinds may avoid the hit by chance
        switch (kind) {
            case 0:
            case 3:
                // Kinds 0 and 3 ignore a hit from kind 0 or 3 when nextHalfChance() returns 1.
                if (attacker.kind != 0 && attacker.kind != 3 || GameUtil.nextHalfChance() != 1) {
                    break;
                }
                return;
            case 1:
            case 4:
                // Kinds 1 and 4 dodge into action 6 on a roll: nextQuarterChance() while hurt,
                // nextHalfChance() otherwise.
                if (state == 3) {
                    if (GameUtil.nextQuarterChance() == 1) {
                        setAction(6);
                        return;
                    }
                    break;
                }
                if (GameUtil.nextHalfChance() == 1) {
                    setAction(6);
                    return;
                }
                break;
            case 2:
            case 5:
                // Kinds 2 and 5 ignore a hit from kind 1 or 4 when nextQuarterChance() returns 1.
                if (attacker.kind != 1 && attacker.kind != 4 || GameUtil.nextQuarterChance() != 1) {
                    break;
                }
                return;
            default:
                break;
        }
        // The bar of a listIndex 0 unit hides for one paint once it has been drawn.
        if (healthBarDrawn && listIndex == 0) {
            healthBarVisible = false;
        }
        // Recorded even when the hit kills; findNearestAttackerOf() reads it.
        attacker.lastHitIndex = listIndex;
        // Only damage greater than health kills: health 20 with damage 20 leaves health 0 and
        // starts the hurt action.
        if (health < damage) {
            // A drop is rolled only for a unit that is not playerSide, and only while pickupState is 5.
            if (!playerSide && pickupState == 5) {
                // may drop a bonus item
                if (!GameUtil.intersects(getReachLeft(attacker), getTopY(attacker) - 1, getReachWidth(attacker), getReachHeight(),
                        world.ownBuildings[world.mainIndex].boxX, world.ownBuildings[world.mainIndex].boxY,
                        world.ownBuildings[world.mainIndex].boxSize, world.ownBuildings[world.mainIndex].boxSize)) {
                    if (!GameUtil.intersects(getReachLeft(attacker), getTopY(attacker) - 1, getReachWidth(attacker), getReachHeight(),
                            world.enemyBuildings[world.enemyIndex].boxX, world.enemyBuildings[world.enemyIndex].boxY,
                            world.enemyBuildings[world.enemyIndex].boxSize, world.enemyBuildings[world.enemyIndex].boxSize)) {
                        // The drop chance comes from roll B for a listIndex 0 attacker and from roll C
                        // otherwise. The value roll is inverted between listIndex 0 and other
                        // defenders. A value of 100 later heals and a value of 10 adds to the
                        // score.
                        if (attacker.listIndex == 0) {
                            if (GameUtil.nextQuarterChance() == 1) {
                                if (listIndex == 0) {
                                    if (GameUtil.nextOneEleventhChance() != 1) {
                                        pickupValue = 10;
                                    } else {
                                        pickupValue = 100;
                                    }
                                } else if (GameUtil.nextOneEleventhChance() == 1) {
                                    pickupValue = 10;
                                } else {
                                    pickupValue = 100;
                                }
                                setPickupState(2);
                            }
                        } else if (GameUtil.nextSevenEleventhsChance() == 1) {
                            if (listIndex == 0) {
                                if (GameUtil.nextOneEleventhChance() != 1) {
                                    pickupValue = 10;
                                } else {
                                    pickupValue = 100;
                                }
                            } else if (GameUtil.nextOneEleventhChance() == 1) {
                                pickupValue = 10;
                            } else {
                                pickupValue = 100;
                            }
                            setPickupState(2);
                        }
                    }
                }
            }
            // Death comes before the loss counter, which counts the side of the dying unit.
            setAction(2);
            try {
                if (playerSide) {
                    world.myLosses += 1L;
                    return;
                }
                world.enemyLosses += 1L;
                return;
            } catch (Exception e) {
                return;
            }
        }
        // Otherwise health drops by the damage and barFill follows.
        health -= damage;
        setHealth(health);
        // A listIndex 0 defender hit by an attacker whose listIndex is not 0 takes the damage without the
        // hurt action.
        if (listIndex != 0 || attacker.listIndex == 0) {
            setAction(3);
        }
    }

    private boolean strikeObject() {
        if (playerSide) {
            for (int i = 0; i < world.enemyBuildings.length; i++) {
                if (collides(world.enemyBuildings[i])) {
                    world.enemyBuildings[i].applyDamage(getDamage(world.enemyBuildings[i]), listIndex);
                    return true;
                }
            }
            return false;
        }
        for (int i = 0; i < world.ownBuildings.length; i++) {
            if (collides(world.ownBuildings[i])) {
                world.ownBuildings[i].applyDamage(getDamage(world.ownBuildings[i]), listIndex);
                return true;
            }
        }
        return false;
    }

    private boolean strikeUnit() {
        int minDistance = 9999;
        boolean hit = false;
        // Kind 0 in action 4 and kind 3 hit the nearest unit in reach, kind 0 in action 5 hits
        // every unit in reach, and kinds 1, 2, 4 and 5 hit the nearest.
        switch (kind) {
            case 0:
                if (state == 4) {
                    if (playerSide) {
                        for (int i = 0; i < world.enemyUnitList.size(); i++) {
                            if (canReach((Unit) world.enemyUnitList.get(i))) {
                                // Both passes must compute this value with the same expression, or
                                // the second pass finds no match. A value above 9999 never lowers
                                // minDistance, so such a unit is never hit.
                                int distance = Math.abs(posX - ((Unit) world.enemyUnitList.get(i)).posX) + Math.abs(posY - ((Unit) world.enemyUnitList.get(i)).posY);
                                if (minDistance > distance) {
                                    minDistance = distance;
                                }
                                // Entry 0 in reach stops the scan at once, so it becomes the
                                // minimum and is the one hit, whatever its distance.
                                if (i == 0) {
                                    break;
                                }
                            }
                        }
                        for (int i = 0; i < world.enemyUnitList.size(); i++) {
                            if (canReach((Unit) world.enemyUnitList.get(i))
                                    && minDistance == Math.abs(posX - ((Unit) world.enemyUnitList.get(i)).posX) + Math.abs(posY - ((Unit) world.enemyUnitList.get(i)).posY)) {
                                ((Unit) world.enemyUnitList.get(i)).takeDamage(getDamage(world.enemyUnitList.get(i)), this);
                                return true;
                            }
                        }
                    } else {
                        for (int i = 0; i < world.unitList.size(); i++) {
                            if (canReach((Unit) world.unitList.get(i))) {
                                int distance = Math.abs(posX - ((Unit) world.unitList.get(i)).posX) + Math.abs(posY - ((Unit) world.unitList.get(i)).posY);
                                if (minDistance > distance) {
                                    minDistance = distance;
                                }
                                if (i == 0) {
                                    break;
                                }
                            }
                        }
                        for (int i = 0; i < world.unitList.size(); i++) {
                            if (canReach((Unit) world.unitList.get(i))
                                    && minDistance == Math.abs(posX - ((Unit) world.unitList.get(i)).posX) + Math.abs(posY - ((Unit) world.unitList.get(i)).posY)) {
                                ((Unit) world.unitList.get(i)).takeDamage(getDamage(world.unitList.get(i)), this);
                                return true;
                            }
                        }
                    }
                } else {
                    // Every unit in reach is damaged, and true means at least one was.
                    if (playerSide) {
                        for (int i = 0; i < world.enemyUnitList.size(); i++) {
                            if (canReach((Unit) world.enemyUnitList.get(i))) {
                                ((Unit) world.enemyUnitList.get(i)).takeDamage(getDamage(world.enemyUnitList.get(i)), this);
                                hit = true;
                            }
                        }
                    } else {
                        for (int i = 0; i < world.unitList.size(); i++) {
                            if (canReach((Unit) world.unitList.get(i))) {
                                ((Unit) world.unitList.get(i)).takeDamage(getDamage(world.unitList.get(i)), this);
                                hit = true;
                            }
                        }
                    }
                }
                break;
            case 1:
            case 2:
            case 4:
            case 5:
                // Nearest unit in reach, first index on ties.
                if (playerSide) {
                    for (int i = 0; i < world.enemyUnitList.size(); i++) {
                        if (canReach((Unit) world.enemyUnitList.get(i))) {
                            int distance = Math.abs(posX - ((Unit) world.enemyUnitList.get(i)).posX) + Math.abs(posY - ((Unit) world.enemyUnitList.get(i)).posY);
                            if (minDistance > distance) {
                                minDistance = distance;
                            }
                        }
                    }
                    for (int i = 0; i < world.enemyUnitList.size(); i++) {
                        if (canReach((Unit) world.enemyUnitList.get(i))
                                && minDistance == Math.abs(posX - ((Unit) world.enemyUnitList.get(i)).posX) + Math.abs(posY - ((Unit) world.enemyUnitList.get(i)).posY)) {
                            ((Unit) world.enemyUnitList.get(i)).takeDamage(getDamage(world.enemyUnitList.get(i)), this);
                            return true;
                        }
                    }
                } else {
                    for (int i = 0; i < world.unitList.size(); i++) {
                        if (canReach((Unit) world.unitList.get(i))) {
                            int distance = Math.abs(posX - ((Unit) world.unitList.get(i)).posX) + Math.abs(posY - ((Unit) world.unitList.get(i)).posY);
                            if (minDistance > distance) {
                                minDistance = distance;
                            }
                        }
                    }
                    for (int i = 0; i < world.unitList.size(); i++) {
                        if (canReach((Unit) world.unitList.get(i))
                                && minDistance == Math.abs(posX - ((Unit) world.unitList.get(i)).posX) + Math.abs(posY - ((Unit) world.unitList.get(i)).posY)) {
                            ((Unit) world.unitList.get(i)).takeDamage(getDamage(world.unitList.get(i)), this);
                            return true;
                        }
                    }
                }
                break;
            // Same as kind 0 in action 4, with entry 0 preferred.
            case 3:
                if (playerSide) {
                    for (int i = 0; i < world.enemyUnitList.size(); i++) {
                        if (canReach((Unit) world.enemyUnitList.get(i))) {
                            int distance = Math.abs(posX - ((Unit) world.enemyUnitList.get(i)).posX) + Math.abs(posY - ((Unit) world.enemyUnitList.get(i)).posY);
                            if (minDistance > distance) {
                                minDistance = distance;
                            }
                            if (i == 0) {
                                break;
                            }
                        }
                    }
                    for (int i = 0; i < world.enemyUnitList.size(); i++) {
                        if (canReach((Unit) world.enemyUnitList.get(i))
                                && minDistance == Math.abs(posX - ((Unit) world.enemyUnitList.get(i)).posX) + Math.abs(posY - ((Unit) world.enemyUnitList.get(i)).posY)) {
                            ((Unit) world.enemyUnitList.get(i)).takeDamage(getDamage(world.enemyUnitList.get(i)), this);
                            return true;
                        }
                    }
                } else {
                    for (int i = 0; i < world.unitList.size(); i++) {
                        if (canReach((Unit) world.unitList.get(i))) {
                            int distance = Math.abs(posX - ((Unit) world.unitList.get(i)).posX) + Math.abs(posY - ((Unit) world.unitList.get(i)).posY);
                            if (minDistance > distance) {
                                minDistance = distance;
                            }
                            if (i == 0) {
                                break;
                            }
                        }
                    }
                    for (int i = 0; i < world.unitList.size(); i++) {
                        if (canReach((Unit) world.unitList.get(i))
                                && minDistance == Math.abs(posX - ((Unit) world.unitList.get(i)).posX) + Math.abs(posY - ((Unit) world.unitList.get(i)).posY)) {
                            ((Unit) world.unitList.get(i)).takeDamage(getDamage(world.unitList.get(i)), this);
                            return true;
                        }
                    }
                }
                break;
            default:
                break;
        }
        return hit;
    }

    /**
     * Among units in the area, direction 1 picks the largest right edge (left plus span) and any
     * other mode picks the smallest left edge. The first unit with that value is hit. Returns
     * false when no unit is in the area.
     */
    private boolean shootUnit() {
        // 9999 is only a starting value; the first candidate replaces it.
        int edge = 9999;
        boolean first = true;
        if (playerSide) {
            for (int i = 0; i < world.enemyUnitList.size(); i++) {
                if (projectileHitsUnit((Unit) world.enemyUnitList.get(i))) {
                    if (projectile.direction == 1) {
                        // While first is true, no candidate has been seen yet, so the first one seeds
                        // edge instead of being compared with 9999.
                        if (first) {
                            edge = getLeftX((Unit) world.enemyUnitList.get(i)) + getBodyWidth((Unit) world.enemyUnitList.get(i));
                            first = false;
                        } else {
                            int rightEdge = getLeftX((Unit) world.enemyUnitList.get(i)) + getBodyWidth((Unit) world.enemyUnitList.get(i));
                            if (edge < rightEdge) {
                                edge = rightEdge;
                            }
                        }
                    } else if (first) {
                        edge = getLeftX((Unit) world.enemyUnitList.get(i));
                        first = false;
                    } else if (edge > getLeftX((Unit) world.enemyUnitList.get(i))) {
                        edge = getLeftX((Unit) world.enemyUnitList.get(i));
                    }
                }
            }
            // The second pass damages the first unit found at the chosen edge.
            for (int i = 0; i < world.enemyUnitList.size(); i++) {
                if (projectileHitsUnit((Unit) world.enemyUnitList.get(i))) {
                    if (projectile.direction == 1) {
                        if (edge == getLeftX((Unit) world.enemyUnitList.get(i)) + getBodyWidth((Unit) world.enemyUnitList.get(i))) {
                            ((Unit) world.enemyUnitList.get(i)).takeDamage(getDamage(world.enemyUnitList.get(i)), this);
                            // Resetting the projectile state ends its flight, so it hits at
                            // most one unit.
                            projectile.setState(0);
                            return true;
                        }
                    } else if (edge == getLeftX((Unit) world.enemyUnitList.get(i))) {
                        ((Unit) world.enemyUnitList.get(i)).takeDamage(getDamage(world.enemyUnitList.get(i)), this);
                        projectile.setState(0);
                        return true;
                    }
                }
            }
            return false;
        }
        // Same for units without playerSide, against unitList.
        for (int i = 0; i < world.unitList.size(); i++) {
            if (projectileHitsUnit((Unit) world.unitList.get(i))) {
                if (projectile.direction == 1) {
                    if (first) {
                        edge = getLeftX((Unit) world.unitList.get(i)) + getBodyWidth((Unit) world.unitList.get(i));
                        first = false;
                    } else {
                        int rightEdge = getLeftX((Unit) world.unitList.get(i)) + getBodyWidth((Unit) world.unitList.get(i));
                        if (edge < rightEdge) {
                            edge = rightEdge;
                        }
                    }
                } else if (first) {
                    edge = getLeftX((Unit) world.unitList.get(i));
                    first = false;
                } else if (edge > getLeftX((Unit) world.unitList.get(i))) {
                    edge = getLeftX((Unit) world.unitList.get(i));
                }
            }
        }
        for (int i = 0; i < world.unitList.size(); i++) {
            if (projectileHitsUnit((Unit) world.unitList.get(i))) {
                if (projectile.direction == 1) {
                    if (edge == getLeftX((Unit) world.unitList.get(i)) + getBodyWidth((Unit) world.unitList.get(i))) {
                        ((Unit) world.unitList.get(i)).takeDamage(getDamage(world.unitList.get(i)), this);
                        projectile.setState(0);
                        return true;
                    }
                } else if (edge == getLeftX((Unit) world.unitList.get(i))) {
                    ((Unit) world.unitList.get(i)).takeDamage(getDamage(world.unitList.get(i)), this);
                    projectile.setState(0);
                    return true;
                }
            }
        }
        return false;
    }

    private boolean shootObject() {
        // Hits only while the projectile is live. The reset below keeps it from hitting again.
        if (projectile.state != 0) {
            if (playerSide) {
                // The first opposing object the projectile hits takes the damage.
                for (int i = 0; i < world.enemyBuildings.length; i++) {
                    if (projectileHitsObject(world.enemyBuildings[i])) {
                        world.enemyBuildings[i].applyDamage(getDamage(world.enemyBuildings[i]), listIndex);
                        projectile.setState(0);
                        return true;
                    }
                }
                return false;
            }
            for (int i = 0; i < world.ownBuildings.length; i++) {
                if (projectileHitsObject(world.ownBuildings[i])) {
                    world.ownBuildings[i].applyDamage(getDamage(world.ownBuildings[i]), listIndex);
                    projectile.setState(0);
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    private boolean shootTank() {
        // The tank takes the hit only when it is hostile and active, and the projectile is reset
        // so it hits only once.
        if (world.tank != null) {
            if (tankIsHostile()) {
                if (world.tank.isActiveState()) {
                    // Quick horizontal test: half of getReachHeight() on each side of projectile.groundY must
                    // overlap the tank's horizontal extent before the rectangle test runs.
                    if ((projectile.groundY - (getReachHeight() >> 1)) < (world.tank.getAimY() + world.tank.getAimHeight())) {
                        if ((projectile.groundY + (getReachHeight() >> 1)) > world.tank.getAimY()) {
                            if (GameUtil.intersects(projectile.x, projectile.y, projectile.halfWidth,
                                    Math.abs(projectile.groundY - projectile.y) + 1, world.tank.getBoundsX(),
                                    world.tank.sprite.getBoundsY(), world.tank.sprite.getBoundsWidth(), world.tank.sprite.getBoundsHeight())) {
                                world.tank.takeDamage(getDamage(world.tank), listIndex);
                                projectile.setState(0);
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
     * Only entry 0 of unitList can collect the pickup, which is a 16 by 16 box at pickupX and
     * pickupY. Returns true on overlap even when nothing is applied.
     */
    private boolean collectPickup() {
        // Called on the unit that dropped the pickup. The test uses the first unitList unit's
        // position, sized with this unit's piece.
        boolean touched = false;
        if (((Unit) world.unitList.get(0)).isActive()) {
            if (GameUtil.intersects(pickupX, pickupY, 16, 16, getLeftX((Unit) world.unitList.get(0)), getTopY((Unit) world.unitList.get(0)), mover.pieceWidth, mover.pieceHeight)) {
                switch (pickupValue) {
                    case 100:
                        // At full health the health pickup is not used, but the touch still
                        // counts, so states 1 and 3 stop counting down while entry 0 stands on it.
                        if (((Unit) world.unitList.get(0)).health < ((Unit) world.unitList.get(0)).maxHealth) {
                            ((Unit) world.unitList.get(0)).addHealth(100);
                            setPickupState(4);
                        }
                        break;
                    case 10:
                        // A score pickup adds 10 to money, capped at 9999.
                        world.money += pickupValue;
                        if (world.money > 9999) {
                            world.money = 9999;
                        }
                        setPickupState(4);
                        break;
                    default:
                        break;
                }
                touched = true;
            }
        }
        return touched;
    }

    private void startAttack() {
        // Kinds 0/3 and 1/4 choose action 5 or 4 by a roll; kinds 2 and 5 use action 4.
        switch (kind) {
            case 0:
            case 3:
                if (GameUtil.nextQuarterChance() == 1) {
                    setAction(5);
                } else {
                    setAction(4);
                }
                break;
            case 1:
            case 4:
                if (GameUtil.nextHalfChance() == 1) {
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
     * barFill = health * 32 / maxHealth, so 300 of 1200 gives 8. maxHealth must be set and
     * non-zero, which holds for every maxHealthTable entry.
     */
    final void setHealth(int h) {
        health = h;
        barFill = (health << 5) / maxHealth;
    }

    /**
     * This method sets pickupState and never changes state.
     */
    private void setPickupState(int newState) {
        switch (newState) {
            case 3:
                // Blinks for 222 ticks.
                pickupTimer = 222;
                break;
            case 1:
                // Rests for 555 ticks, snapped onto the landing line.
                pickupTimer = 555;
                pickupY = pickupLandY;
                break;
            case 4:
                // The addition binds before the shift, so this is pickupX + 8 - ((16 + w) >>
                // 1). For w = 20, that is pickupX + 8 - 18, which equals pickupX - 10.
                pickupX = pickupX + 8 - (16 + GameUtil.charFont.stringWidth("+" + pickupValue) >> 1);
                pickupTimer = 60;
                break;
            // Places the pickup centred on posX, one image height above posY. pickupY starts 33
            // pixels above pickupLandY.
            case 2:
                blinkIndex = 0;
                pickupX = posX - (world.appleImage.getWidth() >> 1);
                pickupLandY = posY - world.appleImage.getHeight();
                pickupY = pickupLandY - 33;
                pickupFallStep = 0;
                break;
            default:
                break;
        }
        // Assigned after the switch, so case 4 still sees the old pickupX and pickupValue.
        pickupState = newState;
    }

    /**
     * Applies the side effects of the action, restarts its sequence through setFrame() where there
     * is one, and stores it as state last. Action 8 has no case, so it only stores the state and
     * the previous sequence keeps playing.
     */
    final void setAction(int action) {
        switch (action) {
            case 0:
                setFrame(0);
                break;
            case 1:
                setFrame(1);
                break;
            // Death. Only playerSide units change the shared counters or the strategy values of both
            // lists. Health drops to 0 and lastHitIndex becomes -1.
            case 2:
                // Death bookkeeping by kind.
                switch (kind) {
                    case 0:
                    case 3:
                        if (playerSide) {
                            // Every unitList unit gets strategy 5 (death) and every enemyUnitList
                            // unit gets strategy 6 (finish and idle).
                            for (int i = 0; i < world.unitList.size(); i++) {
                                ((Unit) world.unitList.get(i)).strategy = 5;
                            }
                            for (int i = 0; i < world.enemyUnitList.size(); i++) {
                                ((Unit) world.enemyUnitList.get(i)).strategy = 6;
                            }
                        }
                        break;
                    case 1:
                    case 4:
                        if (playerSide) {
                            // Pairs with walkIn(), which raises the counter on entry.
                            world.meleeAlive--;
                        }
                        break;
                    case 2:
                    case 5:
                        if (playerSide) {
                            world.rangedAlive--;
                        }
                        break;
                    default:
                        break;
                }
                lastHitIndex = -1;
                // Health 0 also empties the bar.
                setHealth(0);
                setFrame(2);
                break;
            case 3:
                setFrame(3);
                break;
            case 4:
                // Clearing activated lets activate() succeed once for this swing.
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
            // Cooldown by kind: 444 ticks for kinds 1 and 2, 200 for kinds 4 and 5.
            case 7:
                switch (kind) {
                    case 0:
                    case 3:
                        // A playerSide kind 0 or 3 gets a far shorter cooldown than one of the other side:
                        // 44 against 999.
                        if (playerSide) {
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
            // Health 0 and a 33-tick wait that waitForEntry() counts down.
            case 9:
                setHealth(0);
                cooldown = 33;
                setFrame(9);
                break;
            // Respawn at full health. The mover position must be set before syncFromBox so that
            // the unit follows it.
            case 10:
                setHealth(maxHealth);
                // enter from the left or the right edge depending on the side
                if (playerSide) {
                    mover.x = 0 - mover.pieceWidth;
                    mover.direction = 4;
                } else {
                    // Units without playerSide start at the right edge and move toward smaller x.
                    mover.x = world.mapView.width;
                    mover.direction = 3;
                }
                // mover.y starts 64 below groundY, the middle of the 128-pixel band used by the
                // key path.
                mover.y = world.mapView.groundY + 64;
                syncFromBox();
                setFrame(0);
                break;
            default:
                break;
        }
        // Stored last, so the cases above still see the previous state.
        state = action;
    }
}
