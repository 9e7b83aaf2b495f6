/*
 * A tank that, on each update(), drives along the ground toward the opposing building, fires a
 * Cannon shell when close enough and cooled down, and damages that building when the shell's box
 * overlaps its hit box. state is the action (0 move, 1 fire, 2 wait, 3 destroyed, 4 and 5 timed
 * delays, 6 still display), and phase chooses which transition table update() applies. setState
 * starts the matching animation and timers: frameTimer counts down the animation length, and
 * cooldown serves both the firing gap and the death delays. render mirrors the sprite by side and
 * draws a health bar that blinks on some hits.
 */
import javax.microedition.lcdui.Graphics;

public class Tank
{
	Sprite sprite;
	/**
	 * Single shell owned by this tank; it is replaced on respawn and reset.
	 */
	Cannon shell;
	int health;
	/**
	 * Action code, see setState; only states 0 to 2 count as alive.
	 */
	int state;
	/**
	 * 0 when the game is in attacker mode, starting at x 0; 1 otherwise, starting at the map
	 * width. It also selects mirroring and the shell direction.
	 */
	int side;
	/**
	 * Selects which transition table update uses; 2 is resolved to 3 or 4 once a side is defeated.
	 */
	private int phase;
	private int healthBarWidth;
	/**
	 * healthBarVisible and canFlash drive a one-frame blink of the bar, see takeDamage and render.
	 */
	private boolean healthBarVisible;
	private boolean canFlash;
	private boolean fired;
	/**
	 * Frames left: the firing gap in states 0 to 2, and delays of 111 in states 4 and 5.
	 */
	private int cooldown;
	/**
	 * Frames left in the current animation; 0 means it has played through.
	 */
	private int frameTimer;
	private GameCanvas game;
	
	/**
	 * Takes side and x from game.attacker and starts at full health in state 0 and phase 2.
	 */
	Tank(GameCanvas gameCanvas)
	{
		game = gameCanvas;
		sprite = new Sprite("/spr_tank.sprite", "/image_tank.png");
		
		if (game.attacker) {
			//从左到右进攻
			sprite.x = 0;
			side = 0;
		} else {
			//从右到左进攻
			sprite.x = game.mapView.width;
			side = 1;
		}
		
		sprite.y = game.mapView.groundY + 64;
		shell = new Cannon(this, game);
		setHealth(1000);
		setHealth(1000);
		cooldown = 0;
		setState(0);
		phase = 2;
	}
	
	/**
	 * Display-only tank: state 6 centres it on screen, and render paints it without culling.
	 */
	Tank()
	{
		this.shell = new Cannon(this, game);
		sprite = new Sprite("/spr_tank.sprite", "/image_tank.png");
		setState(6);
		phase = 1;
	}
	
	private void respawn()
	{
		// In arena games the tank changes side after every death. In campaign games it keeps
		// its side.
		if (!game.isCampaign) {
			//每次阵亡后切换攻守
			game.attacker = !game.attacker;
		}
		
		if (game.attacker) {
			//从左到右进攻
			sprite.x = 0;
			side = 0;
		} else {
			//从右到左进攻
			sprite.x = game.mapView.width;
			side = 1;
		}
		
		sprite.y = game.mapView.groundY + 64;
		// A fresh shell replaces the one from the previous life, including any shot still in
		// flight.
		shell = new Cannon(this, game);
		setHealth(1000);
		cooldown = 0;
		setState(0);
	}
	
	/**
	 * Resets side, shell, health and state but leaves the sprite where it is.
	 */
	final void reset()
	{
		if (game.attacker)
			side = 0;
		else
			side = 1;
		this.shell = null;
		this.shell = new Cannon(this, game);
		setHealth(1000);
		cooldown = 0;
		setState(0);
	}
	
	final void render(Graphics g)
	{
		switch (state)
		{
			case 6:
				sprite.paint(g);
				break;
			
			default:
			{
				// Culls horizontally: the tank is drawn only when its box overlaps the visible
				// strip from -camera.offset to that plus the screen width.
				if (getBoundsX() < -game.camera.offset + GameUtil.screenWidth &&
					getBoundsX() + sprite.getBoundsWidth() > -game.camera.offset)
				{
					g.setClip(ScrollView.cameraX, ScrollView.cameraY, ScrollView.screenWidth, ScrollView.screenHeight);
					// Side 1 draws with transform 0 and side 0 with transform 2; getBoundsX and
					// fireShell mirror their offsets about sprite.x to match.
					if (side == 1)
						sprite.setTransform(0);
					else
						sprite.setTransform(2);
					sprite.paint(g);
					// 绘制血条
					if (healthBarVisible)
					{
						if (isActiveState())
						{
							// The bar sits 33 pixels above sprite.y: a black 66x3 frame, a
							// 64-pixel red track and a yellow fill of healthBarWidth.
							g.setClip(sprite.x - 1, sprite.y - 33 - 1, 66, 3);
							g.setColor(0);
							g.fillRect(sprite.x - 1, sprite.y - 33 - 1, 66, 3);
							g.setColor(0xff0000);
							g.fillRect(sprite.x, sprite.y - 33, 64, 1);
							g.setColor(0xffff00);
							g.fillRect(sprite.x, sprite.y - 33, healthBarWidth, 1);
						}
						canFlash = true;
					}
					else
					{
						// Blink frame: the bar is skipped once, and canFlash stays false so
						// further hits do not extend the blink; the next render draws the bar and
						// re-arms canFlash. This also happens on the very first render.
						canFlash = false;
						healthBarVisible = true;
					}
				}
				break;
			}
		}
	}
	
	final void update()
	{
		// Phase 2, set by the constructor, is settled on the first update where enemyDefeated() or
		// playerDefeated() holds. With enemyDefeated(), side 1 goes to phase 3 and side 0 to phase 4. With
		// playerDefeated() the choice is reversed. If neither holds, the tank stays in phase 2.
		if (phase == 2) {
			if (game.enemyDefeated()) {
				if (side != 1)
					phase = 4;
				else
					phase = 3;
			} else if (game.playerDefeated()) {
				if (side == 1)
					phase = 4;
				else
					phase = 3;
			}
		}
		switch (phase)
		{
			case 1:
			{
				advanceAnimation();
				this.shell.update();
				// 检查炮弹是否命中敌军单位
				if (this.shell.state == 1 || this.shell.state == 2)
				{
					// While the shell is in state 1 or 2, the attacker's shell is tested against
					// the enemy building and the defender's against the own main building. A hit
					// sets the shell to state 3, which takes it out of this check, deals 200
					// damage with shooter -1 and shakes the screen.
					if (game.attacker) {
						if (game.enemyBuildings[game.enemyIndex].isActive() && GameUtil.intersects(
							this.shell.sprite.getBoundsX(), this.shell.sprite.getBoundsY(),
						    this.shell.sprite.getBoundsWidth(), this.shell.sprite.getBoundsHeight(),
						    game.enemyBuildings[game.enemyIndex].getHitX(),
						    game.enemyBuildings[game.enemyIndex].getHitY(),
						    game.enemyBuildings[game.enemyIndex].getHitWidth(),
						    game.enemyBuildings[game.enemyIndex].getHitHeight())) {
							this.shell.setState(3);
							game.enemyBuildings[game.enemyIndex].applyDamage(200, -1);
							GameCanvas.shake();
						}
					} else {
						if (game.ownBuildings[game.mainIndex].isActive() && GameUtil.intersects(
							this.shell.sprite.getBoundsX(), this.shell.sprite.getBoundsY(),
						    this.shell.sprite.getBoundsWidth(), this.shell.sprite.getBoundsHeight(),
						    game.ownBuildings[game.mainIndex].getHitX(),
						    game.ownBuildings[game.mainIndex].getHitY(),
						    game.ownBuildings[game.mainIndex].getHitWidth(),
						    game.ownBuildings[game.mainIndex].getHitHeight())) {
							this.shell.setState(3);
							game.ownBuildings[game.mainIndex].applyDamage(200, -1);
							GameCanvas.shake();
						}
					}
				}
				switch (state)
				{
					case 0: // 运动
						// Nothing happens while unit 0 of unitList or either building is inactive.
						if (!((Unit) game.unitList.get(0)).isActive() || !game.ownBuildings[game.mainIndex].isActive()
							|| !game.enemyBuildings[game.enemyIndex].isActive())
							break;
						// In range, the tank halts and fires when canFire allows; otherwise it
						// rolls 2 pixels per frame toward the target.
						if (isNearTarget())
						{
							if (canFire())
								setState(1);
						}
						else
							if (game.attacker) {
								sprite.x += 2;
							} else {
								sprite.x -= 2;
							}
						break;
					case 1: // 开火
						if (!fired)
							try
							{
								// If getRectX(1) throws, fired stays false and the shot is retried
								// next frame; after firing, the state holds until the fire
								// animation ends.
								sprite.getRectX(1);
								fired = true;
								fireShell();
							}
							catch (Exception ex)
							{
							}
						if (frameTimer == 0)
							setState(2);
						break;
					case 2: // 等待
						if (!((Unit) game.unitList.get(0)).isActive() || !game.ownBuildings[game.mainIndex].isActive()
							|| !game.enemyBuildings[game.enemyIndex].isActive())
							break;
						if (isNearTarget())
						{
							if (canFire())
								setState(1);
						}
						else
							setState(0);
						break;
					case 3: // 破坏
						// Destroyed: waits for the animation, then 111 frames in state 4 and
						// another 111 in state 5 before respawning.
						if (frameTimer == 0)
							setState(4);
						break;
					case 4: // 破坏后延时
						if (cooldown == 0)
							setState(5);
						else
							cooldown--;
						break;
					case 5: // 重置状态
						if (cooldown == 0)
						{
							// Respawn happens only while both buildings stand; otherwise the tank
							// stays in state 5 with cooldown 0.
							if (game.ownBuildings[game.mainIndex].isActive() && game.enemyBuildings[game.enemyIndex].isActive())
								respawn();
						}
						else
							cooldown--;
						break;
				}
				break;
			}
			
			// Phase 2 repeats phase 1's table until update resolves it.
			case 2:
			{
				advanceAnimation();
				this.shell.update();
				// 检查炮弹是否命中敌军单位
				if (this.shell.state == 1 || this.shell.state == 2)
				{
					if (game.attacker) {
						if (game.enemyBuildings[game.enemyIndex].isActive() && GameUtil.intersects(
							this.shell.sprite.getBoundsX(), this.shell.sprite.getBoundsY(),
						    this.shell.sprite.getBoundsWidth(), this.shell.sprite.getBoundsHeight(),
						    game.enemyBuildings[game.enemyIndex].getHitX(),
						    game.enemyBuildings[game.enemyIndex].getHitY(),
						    game.enemyBuildings[game.enemyIndex].getHitWidth(),
						    game.enemyBuildings[game.enemyIndex].getHitHeight())) {
							this.shell.setState(3);
							game.enemyBuildings[game.enemyIndex].applyDamage(200, -1);
							GameCanvas.shake();
						}
					} else {
						if (game.ownBuildings[game.mainIndex].isActive() && GameUtil.intersects(
							this.shell.sprite.getBoundsX(), this.shell.sprite.getBoundsY(),
						    this.shell.sprite.getBoundsWidth(), this.shell.sprite.getBoundsHeight(),
						    game.ownBuildings[game.mainIndex].getHitX(),
						    game.ownBuildings[game.mainIndex].getHitY(),
						    game.ownBuildings[game.mainIndex].getHitWidth(),
						    game.ownBuildings[game.mainIndex].getHitHeight())) {
							this.shell.setState(3);
							game.ownBuildings[game.mainIndex].applyDamage(200, -1);
							GameCanvas.shake();
						}
					}
				}
				switch (state)
				{
					case 0: // 运动
						if (!((Unit) game.unitList.get(0)).isActive() || !game.ownBuildings[game.mainIndex].isActive()
							|| !game.enemyBuildings[game.enemyIndex].isActive())
							break;
						if (isNearTarget())
						{
							if (canFire())
								setState(1);
						}
						else
							if (game.attacker) {
								sprite.x += 2;
							} else {
								sprite.x -= 2;
							}
						break;
					case 1: // 开火
						if (!fired)
							try
							{
								sprite.getRectX(1);
								fired = true;
								fireShell();
							}
							catch (Exception ex)
							{
							}
						if (frameTimer == 0)
							setState(2);
						break;
					case 2: // 等待
						if (!((Unit) game.unitList.get(0)).isActive() || !game.ownBuildings[game.mainIndex].isActive()
							|| !game.enemyBuildings[game.enemyIndex].isActive())
							break;
						if (isNearTarget())
						{
							if (canFire())
								setState(1);
						}
						else
							setState(0);
						break;
					case 3: // 破坏
						if (frameTimer == 0)
							setState(4);
						break;
					case 4: // 破坏后延时
						if (cooldown == 0)
							setState(5);
						else
							cooldown--;
						break;
					case 5: // 重置状态
						if (cooldown == 0)
						{
							if (game.ownBuildings[game.mainIndex].isActive() && game.enemyBuildings[game.enemyIndex].isActive())
								respawn();
						}
						else
							cooldown--;
						break;
				}
				break;
			}
			
			case 3:
			{
				advanceAnimation();
				this.shell.update();
				// 检查炮弹是否命中敌军单位
				if (this.shell.state == 1 || this.shell.state == 2)
				{
					if (game.attacker) {
						if (game.enemyBuildings[game.enemyIndex].isActive() && GameUtil.intersects(
							this.shell.sprite.getBoundsX(), this.shell.sprite.getBoundsY(),
						    this.shell.sprite.getBoundsWidth(), this.shell.sprite.getBoundsHeight(),
						    game.enemyBuildings[game.enemyIndex].getHitX(),
						    game.enemyBuildings[game.enemyIndex].getHitY(),
						    game.enemyBuildings[game.enemyIndex].getHitWidth(),
						    game.enemyBuildings[game.enemyIndex].getHitHeight())) {
							this.shell.setState(3);
							game.enemyBuildings[game.enemyIndex].applyDamage(200, -1);
							GameCanvas.shake();
						}
					} else {
						if (game.ownBuildings[game.mainIndex].isActive() && GameUtil.intersects(
							this.shell.sprite.getBoundsX(), this.shell.sprite.getBoundsY(),
						    this.shell.sprite.getBoundsWidth(), this.shell.sprite.getBoundsHeight(),
						    game.ownBuildings[game.mainIndex].getHitX(),
						    game.ownBuildings[game.mainIndex].getHitY(),
						    game.ownBuildings[game.mainIndex].getHitWidth(),
						    game.ownBuildings[game.mainIndex].getHitHeight())) {
							this.shell.setState(3);
							game.ownBuildings[game.mainIndex].applyDamage(200, -1);
							GameCanvas.shake();
						}
					}
				}
				switch (state)
				{
					// Phase 3 sends a moving or waiting tank to state 3; a firing tank finishes
					// its shot, goes to state 2 and then to 3.
					case 0: // 运动
						setState(3);
						break;
					case 1: // 开火
						if (!fired)
							try
							{
								sprite.getRectX(1);
								fired = true;
								fireShell();
							}
							catch (Exception ex)
							{
							}
						if (frameTimer == 0)
							setState(2);
						break;
					case 2: // 等待
						setState(3);
						break;
					case 3: // 破坏
						if (frameTimer == 0)
							setState(4);
						break;
					case 5: // 重置状态
						if (cooldown == 0)
						{
							if (game.ownBuildings[game.mainIndex].isActive() && game.enemyBuildings[game.enemyIndex].isActive())
								respawn();
						}
						else
							cooldown--;
						break;
				}
				break;
			}
			
			case 4:
			{
				advanceAnimation();
				this.shell.update();
				// 检查炮弹是否命中敌军单位
				if (this.shell.state == 1 || this.shell.state == 2)
				{
					if (game.attacker) {
						if (game.enemyBuildings[game.enemyIndex].isActive() && GameUtil.intersects(
							this.shell.sprite.getBoundsX(), this.shell.sprite.getBoundsY(),
						    this.shell.sprite.getBoundsWidth(), this.shell.sprite.getBoundsHeight(),
						    game.enemyBuildings[game.enemyIndex].getHitX(),
						    game.enemyBuildings[game.enemyIndex].getHitY(),
						    game.enemyBuildings[game.enemyIndex].getHitWidth(),
						    game.enemyBuildings[game.enemyIndex].getHitHeight())) {
							this.shell.setState(3);
							game.enemyBuildings[game.enemyIndex].applyDamage(200, -1);
							GameCanvas.shake();
						}
					} else {
						if (game.ownBuildings[game.mainIndex].isActive() && GameUtil.intersects(
							this.shell.sprite.getBoundsX(), this.shell.sprite.getBoundsY(),
						    this.shell.sprite.getBoundsWidth(), this.shell.sprite.getBoundsHeight(),
						    game.ownBuildings[game.mainIndex].getHitX(),
						    game.ownBuildings[game.mainIndex].getHitY(),
						    game.ownBuildings[game.mainIndex].getHitWidth(),
						    game.ownBuildings[game.mainIndex].getHitHeight())) {
							this.shell.setState(3);
							game.ownBuildings[game.mainIndex].applyDamage(200, -1);
							GameCanvas.shake();
						}
					}
				}
				switch (state)
				{
					// Phase 4 turns movement into waiting, so the tank stays put and fires only if
					// already in range. Out of range, state 2 drops to 0 and returns to 2 the next
					// frame.
					case 0: // 运动
						setState(2);
						break;
					case 1: // 开火
						if (!fired)
							try
							{
								sprite.getRectX(1);
								fired = true;
								fireShell();
							}
							catch (Exception ex)
							{
							}
						if (frameTimer == 0)
							setState(2);
						break;
					case 2: // 等待
						if (!((Unit) game.unitList.get(0)).isActive() || !game.ownBuildings[game.mainIndex].isActive()
							|| !game.enemyBuildings[game.enemyIndex].isActive())
							break;
						if (isNearTarget())
						{
							if (canFire())
								setState(1);
						}
						else
							setState(0);
						break;
					case 3: // 破坏
						if (frameTimer == 0)
							setState(4);
						break;
					case 5: // 重置状态
						if (cooldown == 0)
						{
							if (game.ownBuildings[game.mainIndex].isActive() && game.enemyBuildings[game.enemyIndex].isActive())
								respawn();
						}
						else
							cooldown--;
						break;
				}
				break;
			}
		}
	}
	
	/**
	 * Called each frame the tank is in range. It counts cooldown down, and once cooldown is 0 with
	 * the shell idle in state 0, it arms a 22-frame gap and returns true. Example: right after
	 * cooldown is set to 22, the next 22 calls return false.
	 */
	private boolean canFire()
	{
		// 如果冷却时间未结束，等待
		if (cooldown > 0)
		{
			cooldown--;
			return false;
		}
		// 只有在炮弹处于初始状态时才将状态更改为开火
		if (cooldown == 0 && shell.state == 0)
		{
			cooldown = 22;
			return true;
		}
		return false;
	}
	
	/**
	 * Attacker: within 200 pixels left of the enemy building's posX. Defender: sprite.x is at most
	 * posX + width + 200 of the own building; with posX 100 and width 50, that means x <= 350.
	 */
	private boolean isNearTarget()
	{
		if (game.attacker) {
			if (sprite.x >= game.enemyBuildings[game.enemyIndex].getPosX() - 200)
				return true;
		} else {
			if (sprite.x - 200 - game.ownBuildings[game.mainIndex].getWidth() <= game.ownBuildings[game.mainIndex].getPosX())
				return true;
		}
		return false;
	}
	
	private void fireShell()
	{
		int shootX = 0, shootY = 0;
		if (side == 1) {
			shootX = sprite.getRectX(1);
		} else {
			// Side 0 mirrors the muzzle offset to the right of sprite.x: x 100 with rectX 70 gives
			// 130.
			shootX = sprite.x + Math.abs(sprite.x - sprite.getRectX(1));
		}
		shootY = sprite.getRectY(1);
		// nextHalfChance() returns 0 or 1, so horizontal speed is 6 or 7 and vertical speed is 8 or 9.
		shell.speedX = 6 + GameUtil.nextHalfChance();
		shell.speedY = 8 + GameUtil.nextHalfChance();
		shell.direction = side;
		shell.groundY = sprite.y;
		shell.sprite.setPosition(shootX, shootY);
		shell.setState(1);
	}
	
	private void setAnimation(int id)
	{
		sprite.setSequence(id);
		// frameTimer gets the sequence length, so it reaches 0 once advanceAnimation has run once
		// per frame of the sequence.
		frameTimer = sprite.getAnimationLength();
	}
	
	private void advanceAnimation()
	{
		sprite.nextFrame();
		if (frameTimer > 0)
			frameTimer--;
	}
	
	/**
	 * Side 0 mirrors the bounds about sprite.x: x 100, boundsX 90 and width 64 give 46, so the box
	 * spans 46 to 110 instead of 90 to 154.
	 */
	final int getBoundsX()
	{
		if (side == 1)
			return sprite.getBoundsX();
		else
			return sprite.x - (sprite.getBoundsWidth() - Math.abs(sprite.getBoundsX() - sprite.x));
	}
	
	/**
	 * Rectangle 0 gives the aim box; side 0 derives x from that rectangle's centre relative to
	 * sprite.x.
	 */
	final int getAimX()
	{
		if (side == 1)
			return sprite.getRectX(0);
		else {
			int centerX = sprite.getRectX(0) + (sprite.getRectWidth(0) >> 1);
			if (centerX == sprite.x)
				return sprite.getRectX(0);
			else if (centerX < sprite.x)
				return sprite.x + Math.abs(centerX - sprite.x) - centerX;
			else
				return sprite.x - Math.abs(centerX - sprite.x) - centerX;
		}
	}
	
	final int getAimY()
	{
		return sprite.getRectY(0);
	}
	
	final int getAimWidth()
	{
		return sprite.getRectWidth(0);
	}
	
	final int getAimHeight()
	{
		return sprite.getRectHeight(0);
	}
	
	final boolean isActiveState()
	{
		return state == 2 || state == 0 || state == 1;
	}
	
	/**
	 * shooterType 0 starts the bar blink when canFlash allows. Health 1000 survives four hits of
	 * 200 (800, 600, 400, 200); the fifth, with amount equal to health, sends the tank to state 3.
	 */
	final void takeDamage(int amount, int shooterType)
	{
		if (canFlash && shooterType == 0)
			healthBarVisible = false;
		if (health <= amount)
			setState(3);
		else
		{
			health -= amount;
			setHealth(health);
		}
	}
	
	private void setHealth(int value)
	{
		health = value;
		// Scales 0..1000 to a 0..64-pixel bar: 1000 gives 64, 500 gives 32 and 10 gives 0.
		healthBarWidth = (health << 6) / 1000;
	}
	
	final void setState(int stateId)
	{
		switch (stateId)
		{
			case 0:
				setAnimation(0);
				break;
			// Clearing fired lets each entry into state 1 launch at most one shell.
			case 1:
				fired = false;
				setAnimation(stateId);
				break;
			case 2:
				setAnimation(stateId);
				break;
			case 3:
				// Destruction zeroes health and so empties the bar.
				setHealth(0);
				setAnimation(stateId);
				break;
			case 4:
				// Both delay states use 111 frames of cooldown, overwriting any firing countdown.
				cooldown = 111;
				setAnimation(stateId);
				break;
			case 5:
				cooldown = 111;
				setAnimation(stateId);
				break;
			// State 6 uses animation 1, a fixed side 0 and the screen centre; the inner switch of
			// update has no case 6.
			case 6:
				setAnimation(1);
				side = 0;
				sprite.x = GameUtil.screenWidth >> 1;
				sprite.y = GameUtil.screenHeight >> 1;
				break;
		}
		// state is assigned after the switch, so helpers called above still see the previous
		// state.
		state = stateId;
	}
}
