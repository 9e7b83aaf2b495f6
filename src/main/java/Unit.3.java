/**
 * Base for every unit on the field. update() advances its animation, regeneration, key input and
 * behaviour by one tick.
 */
public abstract class Unit {
  public int cooldown;
  int drawX;
  int drawY;
  private int elapsed;
  private int delay;
  private int step;
  private int waitTicks;
  private int key2;
  private int key3;
  private int key4;
  private int key5;
  private int currentKey;
  private int healTimer;
  private int manaGainOnAction;
  int health;
  int maxHealth;
  int kind;
  private int speed;
  private boolean flag;
  /**
   * steps is static and shared by every instance. sizes reads entries 2 and 5 from it when each
   * instance is created.
   */
  private static int[] steps = {20, 9, 188, 20, 9, 144};
  /**
   * Entries 2 and 5 are derived: {188, 376} from steps[2] and {144, 288} from steps[5]. The second
   * value of each pair is the first shifted left by one, so every pair has a 1:2 ratio.
   */
  private int[][] sizes = {{128, 256}, {128, 256}, {steps[2], steps[2] << 1}, {128, 256}, {128, 256}, {steps[5], steps[5] << 1}};
  private static int[] costs;
  private static int[] frames;
  private static int[] fadeTimers;
  private static int[][] anims;
  int mode;
  int state;
  private static int[] states;
  private static int[] priorities;
  private static int[] ranges;
  int centerX;
  private int pathIndex;
  int row;
  int spellCol;
  int row2;
  int direction;
  private int spellLimit;
  private boolean offset;
  int counter2;
  private int baseLimit;
  private Figure attractor;
  private int curX;
  private int damageFlash;
  private int curY;
  private int callId;
  private int poll;
  private int goalX;
  private int flashTimer;
  private static boolean[] creeps;
  private int score;
  boolean visible;
  boolean active2;
  private boolean altFlag;
  private int target2;
  private int[] attacks;
  private SpriteMover mover;
  private GameCanvas canvas;
  private int watchDogIndex;
  private int hitCount;
  private int damageTimer;

  /**
   * Runs once per tick in a fixed order: attractor flight for kinds 2 and 5, the damageFlash
   * sub-state, regeneration, key latching, sprite animation, behaviour chosen by mode and
   * counter2, then key release. The latch must come before the behaviour switch, which reads
   * waitTicks in the same tick.
   */
  final void update() {
    if (kind == 2 || kind == 5) {
      Figure figure;
      // attractor must be set for kinds 2 and 5. State 1 rises: each tick moveDelay drops by one
      // and y falls by the new moveDelay. Starting at moveDelay 5, the rise is 4+3+2+1 = 10 px,
      // and the tick that reaches 0 switches to state 2 without moving y. Meanwhile moveStep grows
      // by one per tick, sideways by swayDir.
      switch ((figure = attractor).state) {
        case 1:
          figure.moveStep++;
          figure.moveDelay--;
          if (figure.moveDelay <= 0) {
            figure.setState(2);
          } else {
            if (figure.swayDir == 1) {
              figure.x -= figure.moveStep;
            } else {
              figure.x += figure.moveStep;
            }
            figure.y -= figure.moveDelay;
          }
          break;

        case 2:
          // In the fall, the sideways step shrinks but never below 2 px per tick. The vertical
          // speed grows by one each tick, mirroring the rise.
          figure.moveStep--;
          if (figure.moveStep < 2) {
            figure.moveStep = 2;
          }
          if (figure.swayDir == 1) {
            figure.x -= figure.moveStep;
          } else {
            figure.x += figure.moveStep;
          }
          figure.moveDelay++;
          figure.y += figure.moveDelay;
          // Landing happens when the figure's bottom (y - width) reaches angleOffset. y is snapped
          // so the figure rests exactly on that line, and state 0 ends the flight.
          if (figure.y - figure.width >= figure.angleOffset) {
            figure.y = figure.angleOffset - figure.width;
            figure.setState(0);
          }
          break;
        default:
          break;
      }
    }
    if (!flag) {
      // The damageFlash sub-states run only for units without flag. isPaused holds cases 1 and 3
      // in place, but cases 2 and 4 keep counting while paused.
      switch (this.damageFlash) {
        case 1:
          if (!isPaused()) {
            if (this.flashTimer > 0) {
              this.flashTimer--;
              break;
            }
            setState2(3);
          }
          break;

        case 2:
          // Case 2 moves callId toward poll with a step that grows by one each tick. From callId
          // 0, poll 10, goalX 1 the values are 1, 3, 6, 10. Landing exactly on poll does not
          // switch that tick. The next tick sees callId == poll and switches to sub-state 1.
          // Overshooting switches at once without raising goalX.
          if (this.callId < this.poll) {
            this.callId += this.goalX;
            if (this.callId > this.poll) {
              setState2(1);
              break;
            }
            this.goalX++;
            break;
          }
          setState2(1);
          break;

        case 3:
          if (!isPaused()) {
            if (this.flashTimer > 0) {
              this.flashTimer--;
              // While the timer runs, score steps down once per tick through the indexes of creeps
              // and wraps from 0 to the last index.
              if (this.score > 0) {
                this.score--;
                break;
              }
              this.score = creeps.length - 1;
              break;
            }
            setState2(5);
          }
          break;

        case 4:
          // Case 4 lowers callId by one on every tick of the countdown, then moves to sub-state 5.
          if (this.flashTimer > 0) {
            this.flashTimer--;
            this.callId--;
            break;
          }
          setState2(5);
          break;
        default:
          break;
      }
    }
    // regenerate health over time and faster near the own base
    Unit unit = this;
    // Dead units neither regenerate nor advance healTimer or manaGainOnAction, so both keep their
    // values until the unit is alive again.
    if (isAlive()) {
      // When health is full the else branch still runs, so healTimer keeps falling below 0. The
      // first tick after damage then heals at once. While damaged, healing repeats every 34 ticks:
      // the timer is reset to 33, counts down to 0 over 33 ticks, and heals on the next one.
      if (unit.health != unit.maxHealth && unit.healTimer <= 0) {
        int amount;
        // fadeTimers is indexed by kind and gives the amount per heal. Entries of 0 or less still
        // heal 1.
        if ((amount = fadeTimers[unit.kind]) < 1) {
          amount = 1;
        }
        unit.addHealth(amount);
        unit.healTimer = 33;
      } else {
        unit.healTimer--;
      }
      if (unit.manaGainOnAction > 0) {
        unit.manaGainOnAction--;
      }
      // The base bonus is checked every 3 ticks: reset to 3, then 2, 1, 0, then the check. It
      // applies only while damaged and in state 0 or 1. The counter is reset even when the unit is
      // outside the base, so entering the area does not shorten the wait.
      if (unit.health < unit.maxHealth && unit.manaGainOnAction <= 0 && (unit.state == 1 || unit.state == 0)) {
        unit.manaGainOnAction = 3;
        int amount;
        if ((amount = fadeTimers[unit.kind]) < 1) {
          amount = 1;
        }
        if (unit.flag) {
          if (unit.canvas.teamA[unit.canvas.turn].isActive()) {
            int x = unit.drawX;
            int y = unit.drawY;
            int areaX = unit.canvas.teamA[unit.canvas.turn].areaX;
            int areaY = unit.canvas.teamA[unit.canvas.turn].areaY;
            // Only the unit's draw point (a 1 x 1 box) is tested against the 180 x 180 area of its
            // own side's base. The sprite size plays no part. A base that is not active gives no
            // bonus.
            if (Geometry.colliding(x, y, 1, 1, areaX, areaY, 180, 180)) {
              unit.addHealth(amount);
            }
          }
        } else if (unit.canvas.teamB[unit.canvas.enm].isActive()) {
          int x = unit.drawX;
          int y = unit.drawY;
          int areaX = unit.canvas.teamB[unit.canvas.enm].areaX;
          int areaY = unit.canvas.teamB[unit.canvas.enm].areaY;
          if (Geometry.colliding(x, y, 1, 1, areaX, areaY, 180, 180)) {
            unit.addHealth(amount);
          }
        }
      }
    }
    Unit self = this;
    // waitTicks holds the code of one latched key (1 to 5), not a tick count. It is chosen only
    // while nothing is latched, with key2 first and currentKey last. A key pressed while another
    // is latched is ignored until that one is released.
    if (waitTicks == 0) {
      if (self.key2 == 1) {
        self.waitTicks = 1;
      } else if (self.key3 == 1) {
        self.waitTicks = 2;
      } else if (self.key4 == 1) {
        self.waitTicks = 3;
      } else if (self.key5 == 1) {
        self.waitTicks = 4;
      } else if (self.currentKey == 1) {
        self.waitTicks = 5;
      }
    }
    syncSprite();
    Unit self_ = this;
    // nextFrame runs before the index is read, so row2 holds the frame shown on this tick.
    GameCanvas.sprites[self_.row].nextFrame();
    self_.row2 = GameCanvas.sprites[self_.row].getFrameIndex();
    // direction counts down by one per tick and stops at 0. State 6 waits for it to reach 0 before
    // switching to action 1.
    if (self_.direction > 0) {
      self_.direction--;
    }
    if (mode == 0) {
      if (flag) {
        if (counter2 == 5) {
          handleStop();
        } else if (counter2 != 6) {
          Unit self3 = this;
          // altFlag and the target2 cycle update only while the canvas is not busy. While busy,
          // altFlag keeps its last value.
          if (!canvas.isBusy()) {
            int x = self3.drawX;
            int y = self3.drawY;
            int areaX = self3.canvas.teamA[self3.canvas.turn].areaX;
            int areaY = self3.canvas.teamA[self3.canvas.turn].areaY;
            if (Geometry.colliding(x, y, 1, 1, areaX, areaY, 180, 180)) {
              self3.altFlag = true;
              // Inside the own base area, target2 steps down once per tick through the indexes of
              // attacks and wraps from 0 to the last index.
              if (self3.target2 > 0) {
                self3.target2--;
              } else {
                self3.target2 = self3.attacks.length - 1;
              }
            } else {
              self3.altFlag = false;
            }
          }
          if (self3.elapsed < self3.delay) {
            // elapsed rises by one every second tick until it reaches delay, so holding a
            // direction speeds up. Example: once step reaches 0 at elapsed 1, elapsed becomes 2 at
            // once, then 3 two ticks later, then 4.
            if (self3.step <= 0) {
              self3.step = 1;
              self3.elapsed++;
            } else {
              self3.step--;
            }
          }
          switch (self3.state) {
            case 0:
              switch (self3.waitTicks) {
                case 1: {
                  Unit self4 = self3;
                  // Every direction key sets pathIndex to -1 before moving the unit by hand.
                  self3.pathIndex = -1;
                  // Vertical moves use elapsed - 1 but horizontal moves use elapsed. At elapsed 1
                  // an up or down key moves 0 px while left or right moves 1 px. At elapsed 4 they
                  // move 3 and 4 px.
                  self4.drawY -= self4.elapsed - 1;
                  if (self4.drawY < self4.canvas.mapDisplay.anchorY) {
                    self4.drawY = self4.canvas.mapDisplay.anchorY;
                  }
                  break;
                }
                case 2: {
                  Unit self4 = self3;
                  self3.pathIndex = -1;
                  self4.drawY += self4.elapsed - 1;
                  // drawY is kept inside a band 128 px tall that starts at mapDisplay.anchorY. For
                  // example, anchorY 100 allows 100 to 228.
                  int top = self4.canvas.mapDisplay.anchorY;
                  int bottom = top + 128;
                  if (self4.drawY > bottom) {
                    self4.drawY = bottom;
                  }
                  break;
                }
                case 3: {
                  Unit self4 = self3;
                  self3.pathIndex = -1;
                  self4.drawX -= self4.elapsed;
                  // The leftmost x is the width of the own base teamA[turn]. The rightmost x is
                  // the map width minus the width of the enemy base teamB[enm]. For example, map
                  // 480 and base 64 give a maximum of 416. Only horizontal keys call setState:
                  // left uses 1 and right uses 0.
                  int minX = 0 + self4.canvas.teamA[self4.canvas.turn].width;
                  if (self4.drawX < minX) {
                    self4.drawX = minX;
                  }
                  self4.setState(1);
                  break;
                }
                case 4: {
                  Unit self4 = self3;
                  self3.pathIndex = -1;
                  self4.drawX += self4.elapsed;
                  int maxX = 0 + self4.canvas.mapDisplay.width - self4.canvas.teamB[self4.canvas.enm].width;
                  if (self4.drawX > maxX) {
                    self4.drawX = maxX;
                  }
                  self4.setState(0);
                  break;
                }
                // Key 5 ends the turn straight from state 0. With no key latched, state 0 switches
                // to action 1.
                case 5:
                  self3.finishTurn();
                  break;
                default:
                  self3.setAction(1);
                  break;
              }
              break;
            case 1:
              // In state 1 any direction key returns to action 0. Horizontal keys also call
              // setState first, so the unit turns before it moves.
              switch (self3.waitTicks) {
                case 1:
                  self3.setAction(0);
                  break;

                case 2:
                  self3.setAction(0);
                  break;

                case 3:
                  self3.setState(1);
                  self3.setAction(0);
                  break;

                case 4:
                  self3.setState(0);
                  self3.setAction(0);
                  break;

                case 5:
                  self3.finishTurn();
                  break;

                default: {
                  // With no key held, the turn ends as soon as a special target, a unit target or
                  // a tower target exists, checked in that order. Both searches run before the
                  // special-target check.
                  if (self3.canvas.status == 0) {
                    int unitIndex = self3.findTargetUnit();
                    int towerIndex = self3.findTargetTower();
                    if (self3.overlapsSpecialFirst()) {
                      self3.finishTurn();
                      break;
                    }
                    if (unitIndex != -1) {
                      self3.finishTurn();
                      break;
                    }
                    if (towerIndex != -1) {
                      self3.finishTurn();
                    }
                    break;
                  }
                  int unitIndex = self3.findTargetUnit();
                  int towerIndex = self3.findTargetTower();
                  if (self3.overlapsSpecialFirst()) {
                    self3.finishTurn();
                    break;
                  }
                  if (unitIndex != -1) {
                    self3.finishTurn();
                    break;
                  }
                  if (towerIndex != -1) {
                    self3.finishTurn();
                  }
                  break;
                }
              }
              break;

            case 2:
              self3.idleAction();
              break;

            case 3:
              // In state 3, isReady takes priority over any held key. Key 5 does nothing in this
              // state.
              if (self3.isReady()) {
                self3.setAction(1);
                break;
              }
              switch (self3.waitTicks) {
                case 1:
                  self3.setAction(0);
                  break;

                case 2:
                  self3.setAction(0);
                  break;

                case 3:
                  self3.setState(1);
                  self3.setAction(0);
                  break;

                case 4:
                  self3.setState(0);
                  self3.setAction(0);
                  break;

                default:
                  break;
              }
              break;

            case 4:
            case 5:
              // In states 4 and 5, direction keys cancel at once. Key 5 and key release wait for
              // isIdle, so a running action is not cut short.
              if (self3.canvas.status == 0) {
                switch (self3.waitTicks) {
                  case 1:
                    self3.setAction(0);
                    break;

                  case 2:
                    self3.setAction(0);
                    break;

                  case 3:
                    self3.setState(1);
                    self3.setAction(0);
                    break;

                  case 4:
                    self3.setState(0);
                    self3.setAction(0);
                    break;

                  case 5:
                    if (self3.isIdle()) {
                      self3.finishTurn();
                    }
                    break;

                  default:
                    if (self3.isIdle()) {
                      self3.setAction(1);
                    }
                    break;
                }
              } else {
                switch (self3.waitTicks) {
                  case 1:
                    self3.setAction(0);
                    break;

                  case 2:
                    self3.setAction(0);
                    break;

                  case 3:
                    self3.setState(1);
                    self3.setAction(0);
                    break;

                  case 4:
                    self3.setState(0);
                    self3.setAction(0);
                    break;

                  case 5:
                    if (self3.isIdle()) {
                      self3.finishTurn();
                    }
                    break;

                  default:
                    if (self3.isIdle()) {
                      self3.setAction(1);
                    }
                    break;
                }
              }
              // An attack needs activate() and fires only if attackNearest returns false. A
              // special target takes the hit first. Otherwise the loop damages the first opposing
              // base that collides and stops, so one swing reaches at most one base.
              if (self3.activate() && !self3.attackNearest()) {
                if (self3.overlapsSpecialSecond()) {
                  self3.canvas.battle.handleTouch(self3.getRange(self3.canvas.battle), self3.mode);
                } else {
                  Unit self4 = self3;
                  if (self3.flag) {
                    for (int i = 0; i < self4.canvas.teamB.length; i++) {
                      if (self4.collides(self4.canvas.teamB[i])) {
                        self4.canvas.teamB[i].applyDamage(self4.getRange((Object) self4.canvas.teamB[i]), self4.mode);
                        self4.canvas.quitApp();
                        break;
                      }
                    }
                  } else {
                    for (int i = 0; i < self4.canvas.teamA.length; i++) {
                      if (self4.collides(self4.canvas.teamA[i])) {
                        self4.canvas.teamA[i].applyDamage(self4.getRange((Object) self4.canvas.teamA[i]), self4.mode);
                        self4.canvas.quitApp();
                        break;
                      }
                    }
                  }
                }
              }
              break;

            case 7:
              self3.updateCooldown();
              break;
            default:
              break;
          }
        } else {
          handleState();
        }
      } else if (counter2 == 5) {
        handleStop();
      } else if (counter2 != 6) {
        Unit self3 = this;
        if (flag) {
          self3.watchDogIndex = self3.canvas.enm;
        } else {
          self3.watchDogIndex = self3.canvas.turn;
        }
        switch (self3.kind) {
          case 0:
          case 3:
            switch (self3.state) {
              case 0:
              case 1: {
                int unitIndex = self3.findTargetUnit();
                int towerIndex = self3.findTargetTower();
                if (self3.overlapsSpecialFirst()) {
                  // centerX is 1 when the target lies at a smaller x. Here an equal x gives 0. In
                  // the counter2 branches below, an equal x gives 1 instead.
                  if (self3.canvas.battle.cursor.x < self3.drawX) {
                    self3.centerX = 1;
                  } else {
                    self3.centerX = 0;
                  }
                  self3.finishTurn();
                  break;
                }
                if (unitIndex != -1) {
                  if (((Unit) self3.canvas.squadA.get(unitIndex)).drawX < self3.drawX) {
                    self3.centerX = 1;
                  } else {
                    self3.centerX = 0;
                  }
                  self3.finishTurn();
                  break;
                }
                if (towerIndex != -1) {
                  if (self3.canvas.teamA[towerIndex].midX < self3.drawX) {
                    self3.centerX = 1;
                  } else {
                    self3.centerX = 0;
                  }
                  self3.finishTurn();
                  break;
                }
                // Fallback order after no direct target: an item within reach, then the nearer of
                // tower and unit, then any tower, then any unit, then the opposing base.
                int nearTower = self3.findNearestObject();
                int nearUnit = self3.findNearestTarget2();
                // A reachable item beats chasing. In state 1 the unit only returns to action 0 and
                // checks again next tick.
                if (self3.canReachItem()) {
                  if (self3.state == 1) {
                    self3.setAction(0);
                    break;
                  }
                  self3.checkSpecialHit();
                  break;
                }
                if (nearTower != -1 && nearUnit != -1) {
                  int towerDist;
                  // Towers of kind 3 are measured by horizontal distance to getPosX alone. Other
                  // towers add the vertical distance to the distance from their horizontal middle.
                  // For example, posX 100 and width 40 give a middle at 120.
                  if (self3.canvas.teamA[nearTower].kind == 3) {
                    towerDist = Math.abs(self3.drawX - self3.canvas.teamA[nearTower].getPosX());
                  } else {
                    towerDist = Math.abs(self3.drawX - (self3.canvas.teamA[nearTower].getPosX() + (self3.canvas.teamA[nearTower].getWidth() >> 1)))
                        + Math.abs(self3.drawY - self3.canvas.teamA[nearTower].getPosY());
                  }
                  int unitDist;
                  // The unit is chosen only when strictly closer than the tower, so a tie goes to
                  // the tower. For units the target box uses this unit's mover size, not the other
                  // unit's frame size.
                  if ((unitDist = Math.abs(((Unit) self3.canvas.squadA.get(nearUnit)).drawX - self3.drawX)
                      + Math.abs(((Unit) self3.canvas.squadA.get(nearUnit)).drawY - self3.drawY)) < towerDist) {
                    int left = self3.getLeftEdge(self3);
                    Unit self4 = self3;
                    // The own box starts one pixel above getTopY. The same offset is used in every
                    // planMove and collision call, so paths and contact tests agree.
                    int top = self3.getTopY(self4) - 1;
                    int width = self3.getWidthFor(self3);
                    int height = self3.getFrameHeight();
                    int targetX = self3.getLeftX((Unit) self3.canvas.squadA.get(nearUnit));
                    int targetY = self3.getTopY((Unit) self3.canvas.squadA.get(nearUnit));
                    int moverWidth = self3.mover.width;
                    self3.planMove(left, top, width, height, targetX, targetY, moverWidth, self3.mover.height);
                  } else if (nearTower == self3.watchDogIndex) {
                    int left = self3.getLeftEdge(self3);
                    Unit self4 = self3;
                    self3.planMove(left, self3.getTopY(self4) - 1, self3.getWidthFor(self3), self3.getFrameHeight(), self3.canvas.teamA[nearTower].getPosX(),
                        self3.canvas.teamA[nearTower].getPosY(), self3.canvas.teamA[nearTower].getWidth(), self3.canvas.teamA[nearTower].getHeight());
                  } else {
                    int left = self3.getLeftEdge(self3);
                    Unit self4 = self3;
                    self3.planMove(left, self3.getTopY(self4) - 1, self3.getWidthFor(self3), self3.getFrameHeight(), self3.canvas.teamA[nearTower].getPosX(),
                        self3.canvas.teamA[nearTower].getPosY(), self3.canvas.teamA[nearTower].getWidth(), self3.canvas.teamA[nearTower].getHeight());
                  }
                  // Planning a move leaves state 0 as it is. State 1 is sent back to action 0 so
                  // the unit does not keep running on the old plan.
                  if (self3.state == 1) {
                    self3.setAction(0);
                  }
                  break;
                }
                if (nearTower != -1) {
                  if (nearTower == self3.watchDogIndex) {
                    int left = self3.getLeftEdge(self3);
                    Unit self4 = self3;
                    self3.planMove(left, self3.getTopY(self4) - 1, self3.getWidthFor(self3), self3.getFrameHeight(), self3.canvas.teamA[nearTower].getPosX(),
                        self3.canvas.teamA[nearTower].getPosY(), self3.canvas.teamA[nearTower].getWidth(), self3.canvas.teamA[nearTower].getHeight());
                  } else {
                    int left = self3.getLeftEdge(self3);
                    Unit self4 = self3;
                    self3.planMove(left, self3.getTopY(self4) - 1, self3.getWidthFor(self3), self3.getFrameHeight(), self3.canvas.teamA[nearTower].getPosX(),
                        self3.canvas.teamA[nearTower].getPosY(), self3.canvas.teamA[nearTower].getWidth(), self3.canvas.teamA[nearTower].getHeight());
                  }
                  if (self3.state == 1) {
                    self3.setAction(0);
                  }
                  break;
                }
                if (nearUnit != -1) {
                  int left = self3.getLeftEdge(self3);
                  Unit self4 = self3;
                  int top = self3.getTopY(self4) - 1;
                  int width = self3.getWidthFor(self3);
                  int height = self3.getFrameHeight();
                  int targetX = self3.getLeftX((Unit) self3.canvas.squadA.get(nearUnit));
                  int targetY = self3.getTopY((Unit) self3.canvas.squadA.get(nearUnit));
                  int moverWidth = self3.mover.width;
                  self3.planMove(left, top, width, height, targetX, targetY, moverWidth, self3.mover.height);
                  if (self3.state == 1) {
                    self3.setAction(0);
                  }
                  break;
                }
                // With no target of any kind, the unit marches to the opposing base. Touching it
                // sets centerX to 0 and ends the turn.
                Unit self4 = self3;
                switch (self3.state) {
                  case 0:
                  case 1: {
                    if (self4.flag) {
                      int left = self4.getLeftEdge(self4);
                      Unit self5 = self4;
                      if (Geometry.colliding(left, self4.getTopY(self5) - 1, self4.getWidthFor(self4), self4.getFrameHeight(),
                          self4.canvas.teamB[self4.canvas.enm].getPosX(), self4.canvas.teamB[self4.canvas.enm].getPosY(),
                          self4.canvas.teamB[self4.canvas.enm].getWidth(), self4.canvas.teamB[self4.canvas.enm].getHeight())) {
                        self4.centerX = 0;
                        self4.finishTurn();
                        break;
                      }
                      int left2 = self4.getLeftEdge(self4);
                      Unit self7 = self4;
                      self4.planMove(left2, self4.getTopY(self7) - 1, self4.getWidthFor(self4), self4.getFrameHeight(),
                          self4.canvas.teamB[self4.canvas.enm].getPosX(), self4.canvas.teamB[self4.canvas.enm].getPosY(),
                          self4.canvas.teamB[self4.canvas.enm].getWidth(), self4.canvas.teamB[self4.canvas.enm].getHeight());
                      if (self4.state == 1) {
                        self4.setAction(0);
                      }
                      break;
                    }
                    int left = self4.getLeftEdge(self4);
                    Unit self5 = self4;
                    if (Geometry.colliding(left, self4.getTopY(self5) - 1, self4.getWidthFor(self4), self4.getFrameHeight(), self4.canvas.teamA[self4.canvas.turn].getPosX(),
                        self4.canvas.teamA[self4.canvas.turn].getPosY(), self4.canvas.teamA[self4.canvas.turn].getWidth(),
                        self4.canvas.teamA[self4.canvas.turn].getHeight())) {
                      self4.centerX = 0;
                      self4.finishTurn();
                      break;
                    }
                    int left2 = self4.getLeftEdge(self4);
                    Unit self7 = self4;
                    self4.planMove(left2, self4.getTopY(self7) - 1, self4.getWidthFor(self4), self4.getFrameHeight(), self4.canvas.teamA[self4.canvas.turn].getPosX(),
                        self4.canvas.teamA[self4.canvas.turn].getPosY(), self4.canvas.teamA[self4.canvas.turn].getWidth(),
                        self4.canvas.teamA[self4.canvas.turn].getHeight());
                    if (self4.state == 1) {
                      self4.setAction(0);
                    }
                    break;
                  }
                  case 2:
                    self4.idleAction();
                    break;
                  case 3:
                    if (self4.isReady()) {
                      self4.handleState();
                    }
                    break;
                  case 4:
                  case 5:
                    if (self4.activate() && !self4.hasAttacked()) {
                      self4.attackNearest();
                    }
                    if (self4.isIdle()) {
                      if (self4.flag) {
                        if (self4.canvas.teamB[self4.canvas.enm].isActive()) {
                          int left = self4.getLeftEdge(self4);
                          Unit self5 = self4;
                          if (Geometry.colliding(left, self4.getTopY(self5) - 1, self4.getWidthFor(self4), self4.getFrameHeight(),
                              self4.canvas.teamB[self4.canvas.enm].getPosX(), self4.canvas.teamB[self4.canvas.enm].getPosY(),
                              self4.canvas.teamB[self4.canvas.enm].getWidth(), self4.canvas.teamB[self4.canvas.enm].getHeight())) {
                            self4.finishTurn();
                          } else {
                            self4.setAction(1);
                          }
                        }
                      } else if (self4.canvas.teamA[self4.canvas.turn].isActive()) {
                        int left = self4.getLeftEdge(self4);
                        Unit self5 = self4;
                        if (Geometry.colliding(left, self4.getTopY(self5) - 1, self4.getWidthFor(self4), self4.getFrameHeight(),
                            self4.canvas.teamA[self4.canvas.turn].getPosX(), self4.canvas.teamA[self4.canvas.turn].getPosY(),
                            self4.canvas.teamA[self4.canvas.turn].getWidth(), self4.canvas.teamA[self4.canvas.turn].getHeight())) {
                          self4.finishTurn();
                        } else {
                          self4.setAction(1);
                        }
                      }
                    }
                    break;
                  case 7:
                    self4.updateCooldown();
                    break;
                  case 8:
                    self4.updateHit();
                    break;
                  case 9:
                    self4.updateFall();
                    break;
                  case 10:
                    if (self4.hasRecovered()) {
                      self4.setAction(0);
                    }
                    break;
                  default:
                    break;
                }
                break;
              }
              case 2:
                self3.idleAction();
                break;
              case 3:
                if (self3.isReady()) {
                  self3.handleState();
                }
                break;
              case 4:
              case 5:
                if (self3.activate() && !self3.attackNearest()) {
                  if (self3.overlapsSpecialSecond()) {
                    self3.canvas.battle.handleTouch(self3.getRange(self3.canvas.battle), self3.mode);
                  } else {
                    self3.attackAdjacent();
                  }
                }
                if (self3.isIdle()) {
                  self3.setAction(1);
                }
                break;
              case 7:
                self3.updateCooldown();
                break;
              case 8:
                self3.updateHit();
                break;
              case 9:
                self3.updateFall();
                break;
              case 10:
                if (self3.hasRecovered()) {
                  self3.setAction(0);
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
      // Once counter2 is 5 or 6, this block is skipped, so later canvas.mode changes no longer
      // reach counter2 through this path.
      if (flag && counter2 != 5 && counter2 != 6) {
        // counter2 follows canvas.mode only after a delay. A change stores the new value in
        // hitCount and restarts damageTimer at 11. The timer counts 11 down to 0 over that tick
        // and the next ten, and counter2 takes hitCount on the eleventh tick after the change.
        // Another change inside that window restarts the wait.
        if (hitCount != canvas.mode) {
          hitCount = canvas.mode;
          damageTimer = 11;
        }
        if (damageTimer <= 0) {
          counter2 = hitCount;
        } else {
          damageTimer--;
        }
      }
      if (!flag) {
        // Units without flag copy counter2 from the first unit of squadB every tick, so squadB
        // must hold at least one unit whenever mode is not 0.
        counter2 = ((Unit) canvas.squadB.get(0)).counter2;
      }
      switch (counter2) {
        case 0:
          update2();
          break;

        case 1: {
          Unit self3 = this;
          if (flag) {
            self3.watchDogIndex = self3.canvas.enm;
          } else {
            self3.watchDogIndex = self3.canvas.turn;
          }
          switch (self3.kind) {
            case 1:
            case 4:
              switch (self3.state) {
                case 0: {
                  // Target priority: the nearest unit of kind 0, then the nearest unit in range,
                  // then the nearest unit of this unit's mode. The first index that is not -1 wins
                  // even if a later one is closer. Units with flag search squadB, the others
                  // squadA.
                  int nearest = self3.findNearestByKind(0);
                  int inRange = self3.findNearestInRange();
                  int nearestTeam = self3.findNearestByKind(self3.mode);
                  if (nearest != -1) {
                    if (self3.flag) {
                      // Within reach, the unit turns toward the target and ends the turn.
                      // Otherwise state 0 approaches. In state 1 the same case only returns to
                      // action 0.
                      if (self3.canReach((Unit) self3.canvas.squadB.get(nearest))) {
                        if (self3.drawX < ((Unit) self3.canvas.squadB.get(nearest)).drawX) {
                          self3.centerX = 0;
                        } else {
                          self3.centerX = 1;
                        }
                        self3.finishTurn();
                        break;
                      }
                      self3.approach((Unit) self3.canvas.squadB.get(nearest));
                      break;
                    }
                    if (self3.canReach((Unit) self3.canvas.squadA.get(nearest))) {
                      if (self3.drawX < ((Unit) self3.canvas.squadA.get(nearest)).drawX) {
                        self3.centerX = 0;
                      } else {
                        self3.centerX = 1;
                      }
                      self3.finishTurn();
                      break;
                    }
                    self3.approach((Unit) self3.canvas.squadA.get(nearest));
                    break;
                  }
                  if (inRange != -1) {
                    if (self3.flag) {
                      if (self3.canReach((Unit) self3.canvas.squadB.get(inRange))) {
                        if (self3.drawX < ((Unit) self3.canvas.squadB.get(inRange)).drawX) {
                          self3.centerX = 0;
                        } else {
                          self3.centerX = 1;
                        }
                        self3.finishTurn();
                        break;
                      }
                      self3.approach((Unit) self3.canvas.squadB.get(inRange));
                      break;
                    }
                    if (self3.canReach((Unit) self3.canvas.squadA.get(inRange))) {
                      if (self3.drawX < ((Unit) self3.canvas.squadA.get(inRange)).drawX) {
                        self3.centerX = 0;
                      } else {
                        self3.centerX = 1;
                      }
                      self3.finishTurn();
                      break;
                    }
                    self3.approach((Unit) self3.canvas.squadA.get(inRange));
                    break;
                  }
                  if (nearestTeam != -1) {
                    if (self3.flag) {
                      if (self3.canReach((Unit) self3.canvas.squadB.get(nearestTeam))) {
                        if (self3.drawX < ((Unit) self3.canvas.squadB.get(nearestTeam)).drawX) {
                          self3.centerX = 0;
                        } else {
                          self3.centerX = 1;
                        }
                        self3.finishTurn();
                        break;
                      }
                      self3.approach((Unit) self3.canvas.squadB.get(nearestTeam));
                      break;
                    }
                    if (self3.canReach((Unit) self3.canvas.squadA.get(nearestTeam))) {
                      if (self3.drawX < ((Unit) self3.canvas.squadA.get(nearestTeam)).drawX) {
                        self3.centerX = 0;
                      } else {
                        self3.centerX = 1;
                      }
                      self3.finishTurn();
                      break;
                    }
                    self3.approach((Unit) self3.canvas.squadA.get(nearestTeam));
                    break;
                  }
                  // When nothing is found, state 0 calls checkFirstTarget unless overlaps(self3)
                  // is true, in which case it switches to action 1.
                  if (!self3.overlaps(self3)) {
                    self3.checkFirstTarget();
                    break;
                  }
                  self3.setAction(1);
                  break;
                }

                case 1: {
                  int nearest = self3.findNearestByKind(0);
                  int inRange = self3.findNearestInRange();
                  int nearestTeam = self3.findNearestByKind(self3.mode);
                  if (nearest != -1) {
                    if (self3.flag) {
                      if (self3.canReach((Unit) self3.canvas.squadB.get(nearest))) {
                        if (self3.drawX < ((Unit) self3.canvas.squadB.get(nearest)).drawX) {
                          self3.centerX = 0;
                        } else {
                          self3.centerX = 1;
                        }
                        self3.finishTurn();
                        break;
                      }
                      self3.setAction(0);
                      break;
                    }
                    if (self3.canReach((Unit) self3.canvas.squadA.get(nearest))) {
                      if (self3.drawX < ((Unit) self3.canvas.squadA.get(nearest)).drawX) {
                        self3.centerX = 0;
                      } else {
                        self3.centerX = 1;
                      }
                      self3.finishTurn();
                      break;
                    }
                    self3.setAction(0);
                    break;
                  }
                  if (inRange != -1) {
                    if (self3.flag) {
                      if (self3.canReach((Unit) self3.canvas.squadB.get(inRange))) {
                        if (self3.drawX < ((Unit) self3.canvas.squadB.get(inRange)).drawX) {
                          self3.centerX = 0;
                        } else {
                          self3.centerX = 1;
                        }
                        self3.finishTurn();
                        break;
                      }
                      self3.setAction(0);
                      break;
                    }
                    if (self3.canReach((Unit) self3.canvas.squadA.get(inRange))) {
                      if (self3.drawX < ((Unit) self3.canvas.squadA.get(inRange)).drawX) {
                        self3.centerX = 0;
                      } else {
                        self3.centerX = 1;
                      }
                      self3.finishTurn();
                      break;
                    }
                    self3.setAction(0);
                    break;
                  }
                  if (nearestTeam != -1) {
                    if (self3.flag) {
                      if (self3.canReach((Unit) self3.canvas.squadB.get(nearestTeam))) {
                        if (self3.drawX < ((Unit) self3.canvas.squadB.get(nearestTeam)).drawX) {
                          self3.centerX = 0;
                        } else {
                          self3.centerX = 1;
                        }
                        self3.finishTurn();
                        break;
                      }
                      self3.setAction(0);
                      break;
                    }
                    if (self3.canReach((Unit) self3.canvas.squadA.get(nearestTeam))) {
                      if (self3.drawX < ((Unit) self3.canvas.squadA.get(nearestTeam)).drawX) {
                        self3.centerX = 0;
                      } else {
                        self3.centerX = 1;
                      }
                      self3.finishTurn();
                      break;
                    }
                    self3.setAction(0);
                    break;
                  }
                  // In state 1 with nothing found, the unit returns to action 0 unless
                  // overlaps(self3) is true, and then it stays in state 1.
                  if (!self3.overlaps(self3)) {
                    self3.setAction(0);
                  }
                  break;
                }

                case 2:
                  self3.idleAction();
                  break;

                case 3:
                  if (self3.isReady()) {
                    self3.setAction(1);
                  }
                  break;

                case 4:
                case 5:
                  if (self3.activate() && !self3.attackNearest()) {
                    self3.attackAdjacent();
                  }
                  if (self3.isIdle()) {
                    self3.setAction(1);
                  }
                  break;

                case 6:
                  if (self3.direction == 0) {
                    self3.setAction(1);
                  }
                  break;

                case 7:
                  self3.updateCooldown();
                  break;

                case 8:
                  self3.updateHit();
                  break;

                case 9:
                  self3.updateFall();
                  break;

                case 10:
                  if (self3.hasRecovered()) {
                    self3.setAction(0);
                  }
                  break;

                default:
                  break;
              }
              break;

            case 2:
            case 5:
              // While the attractor is in flight this runs every tick, before and regardless of
              // the state switch. attackBest is tried only when attackMelee returns false.
              if (self3.attractor.state != 0 && !self3.attackMelee()) {
                self3.attackBest();
              }
              switch (self3.state) {
                case 0: {
                  int nearest = self3.findNearestByKind(0);
                  int inRange = self3.findNearestInRange();
                  int nearestTeam = self3.findNearestByKind(self3.mode);
                  if (nearest != -1) {
                    if (self3.flag) {
                      if (self3.canReach((Unit) self3.canvas.squadB.get(nearest))) {
                        if (self3.drawX < ((Unit) self3.canvas.squadB.get(nearest)).drawX) {
                          self3.centerX = 0;
                        } else {
                          self3.centerX = 1;
                        }
                        self3.finishTurn();
                        break;
                      }
                      self3.approach((Unit) self3.canvas.squadB.get(nearest));
                      break;
                    }
                    if (self3.canReach((Unit) self3.canvas.squadA.get(nearest))) {
                      if (self3.drawX < ((Unit) self3.canvas.squadA.get(nearest)).drawX) {
                        self3.centerX = 0;
                      } else {
                        self3.centerX = 1;
                      }
                      self3.finishTurn();
                      break;
                    }
                    self3.approach((Unit) self3.canvas.squadA.get(nearest));
                    break;
                  }
                  if (inRange != -1) {
                    if (self3.flag) {
                      if (self3.canReach((Unit) self3.canvas.squadB.get(inRange))) {
                        if (self3.drawX < ((Unit) self3.canvas.squadB.get(inRange)).drawX) {
                          self3.centerX = 0;
                        } else {
                          self3.centerX = 1;
                        }
                        self3.finishTurn();
                        break;
                      }
                      self3.approach((Unit) self3.canvas.squadB.get(inRange));
                      break;
                    }
                    if (self3.canReach((Unit) self3.canvas.squadA.get(inRange))) {
                      if (self3.drawX < ((Unit) self3.canvas.squadA.get(inRange)).drawX) {
                        self3.centerX = 0;
                      } else {
                        self3.centerX = 1;
                      }
                      self3.finishTurn();
                      break;
                    }
                    self3.approach((Unit) self3.canvas.squadA.get(inRange));
                    break;
                  }
                  if (nearestTeam != -1) {
                    if (self3.flag) {
                      if (self3.canReach((Unit) self3.canvas.squadB.get(nearestTeam))) {
                        if (self3.drawX < ((Unit) self3.canvas.squadB.get(nearestTeam)).drawX) {
                          self3.centerX = 0;
                        } else {
                          self3.centerX = 1;
                        }
                        self3.finishTurn();
                        break;
                      }
                      self3.approach((Unit) self3.canvas.squadB.get(nearestTeam));
                      break;
                    }
                    if (self3.canReach((Unit) self3.canvas.squadA.get(nearestTeam))) {
                      if (self3.drawX < ((Unit) self3.canvas.squadA.get(nearestTeam)).drawX) {
                        self3.centerX = 0;
                      } else {
                        self3.centerX = 1;
                      }
                      self3.finishTurn();
                      break;
                    }
                    self3.approach((Unit) self3.canvas.squadA.get(nearestTeam));
                    break;
                  }
                  if (!self3.overlaps(self3)) {
                    self3.checkFirstTarget();
                    break;
                  }
                  self3.setAction(1);
                  break;
                }

                case 1: {
                  int nearest = self3.findNearestByKind(0);
                  int inRange = self3.findNearestInRange();
                  int nearestTeam = self3.findNearestByKind(self3.mode);
                  if (nearest != -1) {
                    if (self3.flag) {
                      if (self3.canReach((Unit) self3.canvas.squadB.get(nearest))) {
                        if (self3.drawX < ((Unit) self3.canvas.squadB.get(nearest)).drawX) {
                          self3.centerX = 0;
                        } else {
                          self3.centerX = 1;
                        }
                        self3.finishTurn();
                        break;
                      }
                      self3.setAction(0);
                      break;
                    }
                    if (self3.canReach((Unit) self3.canvas.squadA.get(nearest))) {
                      if (self3.drawX < ((Unit) self3.canvas.squadA.get(nearest)).drawX) {
                        self3.centerX = 0;
                      } else {
                        self3.centerX = 1;
                      }
                      self3.finishTurn();
                      break;
                    }
                    self3.setAction(0);
                    break;
                  }
                  if (inRange != -1) {
                    if (self3.flag) {
                      if (self3.canReach((Unit) self3.canvas.squadB.get(inRange))) {
                        if (self3.drawX < ((Unit) self3.canvas.squadB.get(inRange)).drawX) {
                          self3.centerX = 0;
                        } else {
                          self3.centerX = 1;
                        }
                        self3.finishTurn();
                        break;
                      }
                      self3.setAction(0);
                      break;
                    }
                    if (self3.canReach((Unit) self3.canvas.squadA.get(inRange))) {
                      if (self3.drawX < ((Unit) self3.canvas.squadA.get(inRange)).drawX) {
                        self3.centerX = 0;
                      } else {
                        self3.centerX = 1;
                      }
                      self3.finishTurn();
                      break;
                    }
                    self3.setAction(0);
                    break;
                  }
                  if (nearestTeam != -1) {
                    if (self3.flag) {
                      if (self3.canReach((Unit) self3.canvas.squadB.get(nearestTeam))) {
                        if (self3.drawX < ((Unit) self3.canvas.squadB.get(nearestTeam)).drawX) {
                          self3.centerX = 0;
                        } else {
                          self3.centerX = 1;
                        }
                        self3.finishTurn();
                        break;
                      }
                      self3.setAction(0);
                      break;
                    }
                    if (self3.canReach((Unit) self3.canvas.squadA.get(nearestTeam))) {
                      if (self3.drawX < ((Unit) self3.canvas.squadA.get(nearestTeam)).drawX) {
                        self3.centerX = 0;
                      } else {
                        self3.centerX = 1;
                      }
                      self3.finishTurn();
                      break;
                    }
                    self3.setAction(0);
                    break;
                  }
                  if (!self3.overlaps(self3)) {
                    self3.setAction(0);
                  }
                  break;
                }

                case 2:
                  self3.idleAction();
                  break;

                case 3:
                  if (self3.isReady()) {
                    self3.setAction(1);
                  }
                  break;

                case 4:
                case 5:
                  // Kinds 2 and 5 attack through attackFromMover once activate() allows it, then
                  // return to action 1 when idle.
                  if (self3.activate()) {
                    self3.attackFromMover();
                  }
                  if (self3.isIdle()) {
                    self3.setAction(1);
                  }
                  break;

                case 7:
                  self3.updateCooldown();
                  break;

                case 8:
                  self3.updateHit();
                  break;

                case 9:
                  self3.updateFall();
                  break;

                case 10:
                  if (self3.hasRecovered()) {
                    self3.setAction(0);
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

        case 2: {
          Unit self3 = this;
          if (flag) {
            self3.watchDogIndex = self3.canvas.enm;
          } else {
            self3.watchDogIndex = self3.canvas.turn;
          }
          switch (self3.kind) {
            case 1:
            case 4:
              switch (self3.state) {
                case 0:
                case 1:
                  if (self3.flag) {
                    // counter2 2 fixes on the first unit of the opposing squad. Once that unit is
                    // no longer alive, the behaviour falls back to update2, the same routine as
                    // counter2 0.
                    if (((Unit) self3.canvas.squadB.get(0)).isAlive()) {
                      if (self3.canReach((Unit) self3.canvas.squadB.get(0))) {
                        if (self3.drawX < ((Unit) self3.canvas.squadB.get(0)).drawX) {
                          self3.centerX = 0;
                        } else {
                          self3.centerX = 1;
                        }
                        self3.finishTurn();
                        break;
                      }
                      // State 1 returns to action 0 and still plans the move on this same tick.
                      if (self3.state == 1) {
                        self3.setAction(0);
                      }
                      int left = self3.getLeftEdge(self3);
                      Unit self4 = self3;
                      int top = self3.getTopY(self4) - 1;
                      int width = self3.getWidthFor(self3);
                      int height = self3.getFrameHeight();
                      int targetX = self3.getLeftX((Unit) self3.canvas.squadB.get(0));
                      int targetY = self3.getTopY((Unit) self3.canvas.squadB.get(0));
                      int moverWidth = self3.mover.width;
                      self3.planMove(left, top, width, height, targetX, targetY, moverWidth, self3.mover.height);
                      break;
                    }
                    self3.update2();
                    break;
                  }
                  if (((Unit) self3.canvas.squadA.get(0)).isAlive()) {
                    if (self3.canReach((Unit) self3.canvas.squadA.get(0))) {
                      if (self3.drawX < ((Unit) self3.canvas.squadA.get(0)).drawX) {
                        self3.centerX = 0;
                      } else {
                        self3.centerX = 1;
                      }
                      self3.finishTurn();
                      break;
                    }
                    if (self3.state == 1) {
                      self3.setAction(0);
                    }
                    int left = self3.getLeftEdge(self3);
                    Unit self4 = self3;
                    int top = self3.getTopY(self4) - 1;
                    int width = self3.getWidthFor(self3);
                    int height = self3.getFrameHeight();
                    int targetX = self3.getLeftX((Unit) self3.canvas.squadA.get(0));
                    int targetY = self3.getTopY((Unit) self3.canvas.squadA.get(0));
                    int moverWidth = self3.mover.width;
                    self3.planMove(left, top, width, height, targetX, targetY, moverWidth, self3.mover.height);
                    break;
                  }
                  self3.update2();
                  break;

                case 2:
                  self3.idleAction();
                  break;

                case 3:
                  if (self3.isReady()) {
                    self3.handleState();
                  }
                  break;

                case 4:
                case 5:
                  if (self3.activate()) {
                    if (self3.flag) {
                      // When the first opposing unit is in strike range it is hit directly.
                      // Otherwise attackNearest runs, and attackAdjacent only if that returns
                      // false.
                      if (self3.inStrikeRange((Unit) self3.canvas.squadB.get(0))) {
                        ((Unit) self3.canvas.squadB.get(0)).takeHit(self3.getRange(self3.canvas.squadB.get(0)), self3);
                      } else if (!self3.attackNearest()) {
                        self3.attackAdjacent();
                      }
                    } else if (self3.inStrikeRange((Unit) self3.canvas.squadA.get(0))) {
                      ((Unit) self3.canvas.squadA.get(0)).takeHit(self3.getRange(self3.canvas.squadA.get(0)), self3);
                    } else if (!self3.attackNearest()) {
                      self3.attackAdjacent();
                    }
                  }
                  if (self3.isIdle()) {
                    self3.setAction(1);
                  }
                  break;

                case 6:
                  if (self3.direction == 0) {
                    self3.setAction(1);
                  }
                  break;

                case 7:
                  self3.updateCooldown();
                  break;

                case 8:
                  self3.updateHit();
                  break;

                case 9:
                  self3.updateFall();
                  break;

                case 10:
                  if (self3.hasRecovered()) {
                    self3.setAction(0);
                  }
                  break;

                default:
                  break;
              }
              break;

            case 2:
            case 5:
              if (self3.flag) {
                if (self3.attractor.state != 0) {
                  // When the first opposing unit is in throw range, it takes the hit and the
                  // attractor is put back to state 0. That ends the flight, so the same throw
                  // cannot hit again on later ticks. Out of range, melee is tried before
                  // attackBest.
                  if (self3.inThrowRange((Unit) self3.canvas.squadB.get(0))) {
                    ((Unit) self3.canvas.squadB.get(0)).takeHit(self3.getRange(self3.canvas.squadB.get(0)), self3);
                    self3.attractor.setState(0);
                  } else if (!self3.attackMelee()) {
                    self3.attackBest();
                  }
                }
              } else if (self3.attractor.state != 0) {
                // Same throw rule as above, with squadA as the opposing list for units without
                // flag.
                if (self3.inThrowRange((Unit) self3.canvas.squadA.get(0))) {
                  ((Unit) self3.canvas.squadA.get(0)).takeHit(self3.getRange(self3.canvas.squadA.get(0)), self3);
                  self3.attractor.setState(0);
                } else if (!self3.attackMelee()) {
                  self3.attackBest();
                }
              }
              switch (self3.state) {
                case 0:
                case 1:
                  if (self3.flag) {
                    if (((Unit) self3.canvas.squadB.get(0)).isAlive()) {
                      if (self3.canReach((Unit) self3.canvas.squadB.get(0))) {
                        if (self3.drawX < ((Unit) self3.canvas.squadB.get(0)).drawX) {
                          self3.centerX = 0;
                        } else {
                          self3.centerX = 1;
                        }
                        self3.finishTurn();
                        break;
                      }
                      if (self3.state == 1) {
                        self3.setAction(0);
                      }
                      int left = self3.getLeftEdge(self3);
                      Unit self4 = self3;
                      int top = self3.getTopY(self4) - 1;
                      int width = self3.getWidthFor(self3);
                      int height = self3.getFrameHeight();
                      int targetX = self3.getLeftX((Unit) self3.canvas.squadB.get(0));
                      int targetY = self3.getTopY((Unit) self3.canvas.squadB.get(0));
                      int moverWidth = self3.mover.width;
                      self3.planMove(left, top, width, height, targetX, targetY, moverWidth, self3.mover.height);
                      break;
                    }
                    self3.update2();
                    break;
                  }
                  if (((Unit) self3.canvas.squadA.get(0)).isAlive()) {
                    if (self3.canReach((Unit) self3.canvas.squadA.get(0))) {
                      if (self3.drawX < ((Unit) self3.canvas.squadA.get(0)).drawX) {
                        self3.centerX = 0;
                      } else {
                        self3.centerX = 1;
                      }
                      self3.finishTurn();
                      break;
                    }
                    if (self3.state == 1) {
                      self3.setAction(0);
                    }
                    int left = self3.getLeftEdge(self3);
                    Unit self4 = self3;
                    int top = self3.getTopY(self4) - 1;
                    int width = self3.getWidthFor(self3);
                    int height = self3.getFrameHeight();
                    int targetX = self3.getLeftX((Unit) self3.canvas.squadA.get(0));
                    int targetY = self3.getTopY((Unit) self3.canvas.squadA.get(0));
                    int moverWidth = self3.mover.width;
                    self3.planMove(left, top, width, height, targetX, targetY, moverWidth, self3.mover.height);
                    break;
                  }
                  self3.update2();
                  break;

                case 2:
                  self3.idleAction();
                  break;

                case 3:
                  if (self3.isReady()) {
                    self3.handleState();
                  }
                  break;

                case 4:
                case 5:
                  if (self3.activate()) {
                    self3.attackFromMover();
                  }
                  if (self3.isIdle()) {
                    self3.setAction(1);
                  }
                  break;

                case 7:
                  self3.updateCooldown();
                  break;

                case 8:
                  self3.updateHit();
                  break;

                case 9:
                  self3.updateFall();
                  break;

                case 10:
                  if (self3.hasRecovered()) {
                    self3.setAction(0);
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

        case 3: {
          Unit self3 = this;
          if (flag) {
            self3.watchDogIndex = self3.canvas.enm;
          } else {
            self3.watchDogIndex = self3.canvas.turn;
          }
          switch (self3.kind) {
            case 1:
            case 4:
              switch (self3.state) {
                case 0:
                case 1: {
                  int opponent = self3.touchesOpponent();
                  boolean suitable = self3.isSuitableState();
                  int hit = self3.findTargetUnit();
                  // With both an opponent and a special target, each is measured by Manhattan
                  // distance from the draw point. The opponent is chased only when strictly closer
                  // than the battle cursor, so ties go to the special target.
                  if (opponent != -1 && suitable) {
                    if (self3.flag) {
                      if (Math.abs(((Unit) self3.canvas.squadB.get(opponent)).drawX - self3.drawX)
                          + Math.abs(((Unit) self3.canvas.squadB.get(opponent)).drawY - self3.drawY) < Math.abs(self3.drawX
                          - self3.canvas.battle.getCursorX()) + Math.abs(self3.drawY - self3.canvas.battle.getCursorY())) {
                        if (self3.canReach((Unit) self3.canvas.squadB.get(opponent))) {
                          if (self3.drawX < ((Unit) self3.canvas.squadB.get(opponent)).drawX) {
                            self3.centerX = 0;
                          } else {
                            self3.centerX = 1;
                          }
                          self3.finishTurn();
                          break;
                        }
                        if (self3.state == 1) {
                          self3.setAction(0);
                          break;
                        }
                        self3.approach((Unit) self3.canvas.squadB.get(opponent));
                        break;
                      }
                      if (self3.overlapsSpecialFirst()) {
                        if (self3.drawX < self3.canvas.battle.cursor.x) {
                          self3.centerX = 0;
                        } else {
                          self3.centerX = 1;
                        }
                        self3.finishTurn();
                        break;
                      }
                      if (self3.state == 1) {
                        self3.setAction(0);
                        break;
                      }
                      self3.checkSpecialHit();
                      break;
                    }
                    if (Math.abs(((Unit) self3.canvas.squadA.get(opponent)).drawX - self3.drawX)
                        + Math.abs(((Unit) self3.canvas.squadA.get(opponent)).drawY - self3.drawY) < Math.abs(self3.drawX
                        - self3.canvas.battle.getCursorX()) + Math.abs(self3.drawY - self3.canvas.battle.getCursorY())) {
                      if (self3.canReach((Unit) self3.canvas.squadA.get(opponent))) {
                        if (self3.drawX < ((Unit) self3.canvas.squadA.get(opponent)).drawX) {
                          self3.centerX = 0;
                        } else {
                          self3.centerX = 1;
                        }
                        self3.finishTurn();
                        break;
                      }
                      if (self3.state == 1) {
                        self3.setAction(0);
                        break;
                      }
                      self3.approach((Unit) self3.canvas.squadA.get(opponent));
                      break;
                    }
                    if (self3.overlapsSpecialFirst()) {
                      if (self3.drawX < self3.canvas.battle.cursor.x) {
                        self3.centerX = 0;
                      } else {
                        self3.centerX = 1;
                      }
                      self3.finishTurn();
                      break;
                    }
                    if (self3.state == 1) {
                      self3.setAction(0);
                      break;
                    }
                    self3.checkSpecialHit();
                    break;
                  }
                  if (opponent != -1) {
                    if (self3.flag) {
                      if (self3.canReach((Unit) self3.canvas.squadB.get(opponent))) {
                        if (self3.drawX < ((Unit) self3.canvas.squadB.get(opponent)).drawX) {
                          self3.centerX = 0;
                        } else {
                          self3.centerX = 1;
                        }
                        self3.finishTurn();
                        break;
                      }
                      // hit comes from findTargetUnit and can differ from opponent. Facing follows
                      // hit, because that is the unit the attack range check found.
                      if (self3.checkAttackRange() && hit != -1) {
                        if (self3.drawX < ((Unit) self3.canvas.squadB.get(hit)).drawX) {
                          self3.centerX = 0;
                        } else {
                          self3.centerX = 1;
                        }
                        self3.finishTurn();
                        break;
                      }
                      if (self3.state == 1) {
                        self3.setAction(0);
                        break;
                      }
                      self3.approach((Unit) self3.canvas.squadB.get(opponent));
                      break;
                    }
                    if (self3.canReach((Unit) self3.canvas.squadA.get(opponent))) {
                      if (self3.drawX < ((Unit) self3.canvas.squadA.get(opponent)).drawX) {
                        self3.centerX = 0;
                      } else {
                        self3.centerX = 1;
                      }
                      self3.finishTurn();
                      break;
                    }
                    if (self3.checkAttackRange() && hit != -1) {
                      if (self3.drawX < ((Unit) self3.canvas.squadA.get(hit)).drawX) {
                        self3.centerX = 0;
                      } else {
                        self3.centerX = 1;
                      }
                      self3.finishTurn();
                      break;
                    }
                    if (self3.state == 1) {
                      self3.setAction(0);
                      break;
                    }
                    self3.approach((Unit) self3.canvas.squadA.get(opponent));
                    break;
                  }
                  if (suitable) {
                    if (self3.overlapsSpecialFirst()) {
                      if (self3.drawX < self3.canvas.battle.cursor.x) {
                        self3.centerX = 0;
                      } else {
                        self3.centerX = 1;
                      }
                      self3.finishTurn();
                      break;
                    }
                    if (self3.state == 1) {
                      self3.setAction(0);
                      break;
                    }
                    self3.checkSpecialHit();
                    break;
                  }
                  // At maximum range the unit faces a fixed direction by side: 0 with flag, 1
                  // without. In state 0 it then switches to action 1.
                  if (self3.checkMaxRangeObject()) {
                    if (self3.flag) {
                      if (self3.centerX != 0) {
                        self3.centerX = 0;
                      }
                    } else if (self3.centerX != 1) {
                      self3.centerX = 1;
                    }
                    if (self3.state == 0) {
                      self3.setAction(1);
                    }
                    break;
                  }
                  if (self3.state == 1) {
                    self3.setAction(0);
                    break;
                  }
                  // With no opponent, no special target and nothing at maximum range, state 0
                  // falls back to checkOpponentHit, while state 1 returns to action 0.
                  self3.checkOpponentHit();
                  break;
                }

                case 2:
                  self3.idleAction();
                  break;

                case 3:
                  if (self3.isReady()) {
                    self3.setAction(1);
                  }
                  break;

                case 4:
                case 5:
                  if (self3.activate() && !self3.attackNearest()) {
                    if (self3.overlapsSpecialSecond()) {
                      self3.canvas.battle.handleTouch(self3.getRange(self3.canvas.battle), self3.mode);
                    } else {
                      self3.attackAdjacent();
                    }
                  }
                  if (self3.isIdle()) {
                    self3.setAction(1);
                  }
                  break;

                case 6:
                  if (self3.direction == 0) {
                    self3.setAction(1);
                  }
                  break;

                case 7:
                  self3.updateCooldown();
                  break;

                case 8:
                  self3.updateHit();
                  break;

                case 9:
                  self3.updateFall();
                  break;

                case 10:
                  if (self3.hasRecovered()) {
                    self3.setAction(0);
                  }
                  break;

                default:
                  break;
              }
              break;

            case 2:
            case 5:
              // Under counter2 3 the airborne attack tries three options in order, and each later
              // one runs only if the earlier returned false: melee, then attackInRange, then
              // attackBest.
              if (self3.attractor.state != 0 && !self3.attackMelee() && !self3.attackInRange()) {
                self3.attackBest();
              }
              switch (self3.state) {
                case 0:
                case 1: {
                  int opponent = self3.touchesOpponent();
                  boolean suitable = self3.isSuitableState();
                  int hit = self3.findTargetUnit();
                  if (opponent != -1 && suitable) {
                    if (self3.flag) {
                      if (Math.abs(((Unit) self3.canvas.squadB.get(opponent)).drawX - self3.drawX)
                          + Math.abs(((Unit) self3.canvas.squadB.get(opponent)).drawY - self3.drawY) < Math.abs(self3.drawX
                          - self3.canvas.battle.getCursorX()) + Math.abs(self3.drawY - self3.canvas.battle.getCursorY())) {
                        if (self3.canReach((Unit) self3.canvas.squadB.get(opponent))) {
                          if (self3.drawX < ((Unit) self3.canvas.squadB.get(opponent)).drawX) {
                            self3.centerX = 0;
                          } else {
                            self3.centerX = 1;
                          }
                          self3.finishTurn();
                          break;
                        }
                        if (self3.state == 1) {
                          self3.setAction(0);
                          break;
                        }
                        self3.approach((Unit) self3.canvas.squadB.get(opponent));
                        break;
                      }
                      if (self3.overlapsSpecialFirst()) {
                        if (self3.drawX < self3.canvas.battle.cursor.x) {
                          self3.centerX = 0;
                        } else {
                          self3.centerX = 1;
                        }
                        self3.finishTurn();
                        break;
                      }
                      if (self3.state == 1) {
                        self3.setAction(0);
                        break;
                      }
                      self3.checkSpecialHit();
                      break;
                    }
                    if (Math.abs(((Unit) self3.canvas.squadA.get(opponent)).drawX - self3.drawX)
                        + Math.abs(((Unit) self3.canvas.squadA.get(opponent)).drawY - self3.drawY) < Math.abs(self3.drawX
                        - self3.canvas.battle.getCursorX()) + Math.abs(self3.drawY - self3.canvas.battle.getCursorY())) {
                      if (self3.canReach((Unit) self3.canvas.squadA.get(opponent))) {
                        if (self3.drawX < ((Unit) self3.canvas.squadA.get(opponent)).drawX) {
                          self3.centerX = 0;
                        } else {
                          self3.centerX = 1;
                        }
                        self3.finishTurn();
                        break;
                      }
                      if (self3.state == 1) {
                        self3.setAction(0);
                        break;
                      }
                      self3.approach((Unit) self3.canvas.squadA.get(opponent));
                      break;
                    }
                    if (self3.overlapsSpecialFirst()) {
                      if (self3.drawX < self3.canvas.battle.cursor.x) {
                        self3.centerX = 0;
                      } else {
                        self3.centerX = 1;
                      }
                      self3.finishTurn();
                      break;
                    }
                    if (self3.state == 1) {
                      self3.setAction(0);
                      break;
                    }
                    self3.checkSpecialHit();
                    break;
                  }
                  if (opponent != -1) {
                    if (self3.flag) {
                      if (self3.canReach((Unit) self3.canvas.squadB.get(opponent))) {
                        if (self3.drawX < ((Unit) self3.canvas.squadB.get(opponent)).drawX) {
                          self3.centerX = 0;
                        } else {
                          self3.centerX = 1;
                        }
                        self3.finishTurn();
                        break;
                      }
                      if (self3.checkAttackRange() && hit != -1) {
                        if (self3.drawX < ((Unit) self3.canvas.squadB.get(hit)).drawX) {
                          self3.centerX = 0;
                        } else {
                          self3.centerX = 1;
                        }
                        self3.finishTurn();
                        break;
                      }
                      if (self3.state == 1) {
                        self3.setAction(0);
                        break;
                      }
                      self3.approach((Unit) self3.canvas.squadB.get(opponent));
                      break;
                    }
                    if (self3.canReach((Unit) self3.canvas.squadA.get(opponent))) {
                      if (self3.drawX < ((Unit) self3.canvas.squadA.get(opponent)).drawX) {
                        self3.centerX = 0;
                      } else {
                        self3.centerX = 1;
                      }
                      self3.finishTurn();
                      break;
                    }
                    if (self3.checkAttackRange() && hit != -1) {
                      if (self3.drawX < ((Unit) self3.canvas.squadA.get(hit)).drawX) {
                        self3.centerX = 0;
                      } else {
                        self3.centerX = 1;
                      }
                      self3.finishTurn();
                      break;
                    }
                    if (self3.state == 1) {
                      self3.setAction(0);
                      break;
                    }
                    self3.approach((Unit) self3.canvas.squadA.get(opponent));
                    break;
                  }
                  if (suitable) {
                    if (self3.overlapsSpecialFirst()) {
                      if (self3.drawX < self3.canvas.battle.cursor.x) {
                        self3.centerX = 0;
                      } else {
                        self3.centerX = 1;
                      }
                      self3.finishTurn();
                      break;
                    }
                    if (self3.state == 1) {
                      self3.setAction(0);
                      break;
                    }
                    self3.checkSpecialHit();
                    break;
                  }
                  if (self3.checkMaxRangeObject()) {
                    if (self3.flag) {
                      if (self3.centerX != 0) {
                        self3.centerX = 0;
                      }
                    } else if (self3.centerX != 1) {
                      self3.centerX = 1;
                    }
                    if (self3.state == 0) {
                      self3.setAction(1);
                    }
                    break;
                  }
                  if (self3.state == 1) {
                    self3.setAction(0);
                    break;
                  }
                  self3.checkOpponentHit();
                  break;
                }

                case 2:
                  self3.idleAction();
                  break;

                case 3:
                  if (self3.isReady()) {
                    self3.setAction(1);
                  }
                  break;

                case 4:
                case 5:
                  if (self3.activate()) {
                    self3.attackFromMover();
                  }
                  if (self3.isIdle()) {
                    self3.setAction(1);
                  }
                  break;

                case 7:
                  self3.updateCooldown();
                  break;

                case 8:
                  self3.updateHit();
                  break;

                case 9:
                  self3.updateFall();
                  break;

                case 10:
                  if (self3.hasRecovered()) {
                    self3.setAction(0);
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

        case 4:
          updateState();
          break;

        case 5:
          handleStop();
          break;

        case 6:
          handleState();
          break;

        default:
          break;
      }
    }
    Unit self9 = this;
    // This releases the latch set at the top of update(). waitTicks returns to 0 only once the
    // latched key's own field reads 0. The next tick then picks the highest-priority key still
    // held. Because release comes after the behaviour switch, a key that is set for a single tick
    // still acts once.
    switch (waitTicks) {
      case 1:
        if (self9.key2 == 0) {
          self9.waitTicks = 0;
          return;
        }
        break;
      case 2:
        if (self9.key3 == 0) {
          self9.waitTicks = 0;
          return;
        }
        break;
      case 3:
        if (self9.key4 == 0) {
          self9.waitTicks = 0;
          return;
        }
        break;
      case 4:
        if (self9.key5 == 0) {
          self9.waitTicks = 0;
          return;
        }
        break;
      case 5:
        if (self9.currentKey == 0) {
          self9.waitTicks = 0;
        }
        break;
      default:
        break;
    }
  }
}
