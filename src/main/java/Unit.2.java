public abstract class Unit {
	
	private static int[] speedTable = new int[]{ 20, 9, 188,
													20, 9, 144};
	/**
	 * The third and sixth rows come from speedTable, and the second value is doubled by the shift:
	 * 188 gives 376, and 144 gives 288.
	 */
	private int[][] frameSizes = {{128, 256},
									{128, 256},
									{speedTable[2], speedTable[2] << 1},
									{128, 256},
									{128, 256},
									{speedTable[5], speedTable[5] << 1}};


	private static int[] costTable;
	
	public int cooldown;
	int mode;		// 0:normal, それ以外:AI
	int state;
	int centerX, posX, posY;
	int kind;
	int health;
	
	private int actionIndex, caps[], animFrame, attackCooldown;
	private int hitCounter, keyUp, keyLeft;
	private boolean flipped;
	
	private int slot;
	
	private int flashLevel, counter;
	private int holdTime;
	private int bonusCount;
	private int frameTimer, actionTimer;
	
	private GameCanvas world;
	private SpriteMover arena;
	
	// 出撃させるユニットの種類を決め、コストを払えれば出撃させる
	private void decideAction() {
		boolean isPossible = true;
		int fieldSize = 0;
		
		if (flipped) {
			// こっちがNPCの場合
			switch (world.battleStage) {
			case 0:
				if (slot == 0) {
					// Both kinds are affordable, so nextValueA() picks one: 0 gives kind 1 and any
					// other value gives kind 2.
					if (world.killCount >= costTable[1] && world.killCount >= costTable[2]) {
						
						// 確率
						if (GameUtil.nextValueA() == 0) {
							this.kind = 1;
						} else {
							this.kind = 2;
						}
					} else if (world.killCount >= costTable[1]) {
						this.kind = 1;
					} else if (world.killCount >= costTable[2]) {
						this.kind = 2;
					} else {
						isPossible = false;
					}
				} else {
					if (world.killCount >= costTable[4] && world.killCount >= costTable[5]) {
						if (GameUtil.nextValueA() == 0) {
							this.kind = 4;
						} else {
							this.kind = 5;
						}
					} else if (world.killCount >= costTable[4]) {
						this.kind = 4;
					} else if (world.killCount >= costTable[5]) {
						this.kind = 5;
					} else {
						isPossible = false;
					}
				}
				
				break;
				
			case 1:
				// 一番少ないやつを出動する
				// NPC-side -> world.unitList / my-side -> world.unitListB
				if (slot == 0) {
					int rangerNum = 0, britishNum = 0;
					
					// Only units whose isActive() is true are counted.
					for (int i=0;i<world.unitList.size();i++) {
						if (((Unit) world.unitList.get(i)).isActive()) {
							if (((Unit) world.unitList.get(i)).kind == 1) {
								rangerNum++;
							} else if (((Unit) world.unitList.get(i)).kind == 2) {
								britishNum++;
							}
						}
					}
					
					if (rangerNum < britishNum) {
						if (world.killCount >= costTable[1]) {
							this.kind = 1;
						} else if (world.killCount >= costTable[2]) {
							this.kind = 2;
						} else {
							isPossible = false;
						}
					} else {
						if (world.killCount >= costTable[2]) {
							this.kind = 2;
						} else if (world.killCount >= costTable[1]) {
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
						if (world.killCount >= costTable[4]) {
							this.kind = 4;
						} else if (world.killCount >= costTable[5]) {
							this.kind = 5;
						} else {
							isPossible = false;
						}
					} else {
						if (world.killCount >= costTable[5]) {
							this.kind = 5;
						} else if (world.killCount >= costTable[4]) {
							this.kind = 4;
						} else {
							isPossible = false;
						}
					}
				}
				
				break;
	
			case 2:
				// unitCountの上限に達していない種類を出す
				if (slot == 0) {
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
					
					if (rangerNum < world.unitCount[0][0]) {
						if (world.killCount >= costTable[1]) {
							this.kind = 1;
							isPossible = true;
						}
					}
					
					if (!isPossible) {
						if (britishNum < world.unitCount[0][1]) {
							if (world.killCount >= costTable[2]) {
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
						if (world.killCount >= costTable[4]) {
							this.kind = 4;
							isPossible = true;
						}
					}
					
					if (!isPossible) {
						if (samuraiNum < world.unitCount[1][1]) {
							if (world.killCount >= costTable[5]) {
								this.kind = 5;
								isPossible = true;
							}
						}
					}
				}
				
				break;
				
			case 3:
				// 種類1(または4)だけを作る
				if (slot == 0) {
					if (world.killCount > 1) {
						this.kind = 1;
					} else {
						isPossible = false;
					}
				} else {
					if (world.killCount > 4) {
						this.kind = 4;
					} else {
						isPossible = false;
					}
				}
				
				break;
				
			case 4:
				// 種類2(または5)だけを作る
				if (slot == 0) {
					if (world.killCount > 2) {
						this.kind = 2;
					} else {
						isPossible = false;
					}
				} else {
					if (world.killCount > 5) {
						this.kind = 5;
					} else {
						isPossible = false;
					}
				}
				break;
			}
		} else {
			// こっちが主人公側
			if (mode == 0) {
				// normal-mode
				if (slot == 0) {
					if (world.wavesDone >= costTable[0]) {
						// go
					} else {
						isPossible = false;
					}
				} else {
					if (world.wavesDone >= costTable[3]) {
						// go
					} else {
						isPossible = false;
					}
				}
			} else {
				// AI-mode
				hitCounter = 1;
				
				switch (hitCounter) {
				case 0:
					if (slot == 0) {
						if (world.wavesDone >= costTable[1] && world.wavesDone >= costTable[2]) {
							
							// 確率
							if (GameUtil.nextValueA() == 0) {
								this.kind = 1;
							} else {
								this.kind = 2;
							}
						} else if (world.wavesDone >= costTable[1]) {
							this.kind = 1;
						} else if (world.wavesDone >= costTable[2]) {
							this.kind = 2;
						} else {
							isPossible = false;
						}
					} else {
						if (world.wavesDone >= costTable[4] && world.wavesDone >= costTable[5]) {
							if (GameUtil.nextValueA() == 0) {
								this.kind = 4;
							} else {
								this.kind = 5;
							}
						} else if (world.wavesDone >= costTable[4]) {
							this.kind = 4;
						} else if (world.wavesDone >= costTable[5]) {
							this.kind = 5;
						} else {
							isPossible = false;
						}
					}
					
					break;
					
				case 1:
					// 一番少ないやつを出動する
					// NPC-side -> world.unitList / my-side -> world.unitListB
					if (slot == 0) {
						int rangerNum = 0, britishNum = 0;
						
						for (int i=0;i<world.unitListB.size();i++) {
							if (((Unit) world.unitListB.get(i)).isActive()) {
								if (((Unit) world.unitListB.get(i)).kind == 1) {
									rangerNum++;
								} else if (((Unit) world.unitListB.get(i)).kind == 2) {
									britishNum++;
								}
							}
						}
						
						if (rangerNum < britishNum) {
							if (world.wavesDone >= costTable[1]) {
								this.kind = 1;
							} else if (world.wavesDone >= costTable[2]) {
								this.kind = 2;
							} else {
								isPossible = false;
							}
						} else {
							if (world.wavesDone >= costTable[2]) {
								this.kind = 2;
							} else if (world.wavesDone >= costTable[1]) {
								this.kind = 1;
							} else {
								isPossible = false;
							}
						}
					} else {
						int ninjaNum = 0, samuraiNum = 0;
						
						for (int i=0;i<world.unitListB.size();i++) {
							if (((Unit) world.unitListB.get(i)).isActive()) {
								if (((Unit) world.unitListB.get(i)).kind == 4) {
									ninjaNum++;
								} else if (((Unit) world.unitListB.get(i)).kind == 5) {
									samuraiNum++;
								}
							}
						}
						
						if (ninjaNum < samuraiNum) {
							if (world.wavesDone >= costTable[4]) {
								this.kind = 4;
							} else if (world.wavesDone >= costTable[5]) {
								this.kind = 5;
							} else {
								isPossible = false;
							}
						} else {
							if (world.wavesDone >= costTable[5]) {
								this.kind = 5;
							} else if (world.wavesDone >= costTable[4]) {
								this.kind = 4;
							} else {
								isPossible = false;
							}
						}
					}
					
					break;
		
				case 2:
					// unitCountの上限に達していない種類を出す
					if (slot == 0) {
						int rangerNum = 0, britishNum = 0;
						
						for (int i=0;i<world.unitListB.size();i++) {
							if (((Unit) world.unitListB.get(i)).isActive()) {
								if (((Unit) world.unitListB.get(i)).kind == 1) {
									rangerNum++;
								} else if (((Unit) world.unitListB.get(i)).kind == 2) {
									britishNum++;
								}
							}
						}
						
						// initialize
						isPossible = false;
						
						if (rangerNum < world.unitCount[0][0]) {
							if (world.wavesDone >= costTable[1]) {
								this.kind = 1;
								isPossible = true;
							}
						}
						
						if (!isPossible) {
							if (britishNum < world.unitCount[0][1]) {
								if (world.wavesDone >= costTable[2]) {
									this.kind = 2;
									isPossible = true;
								}
							}
						}
						
					} else {
						int ninjaNum = 0, samuraiNum = 0;
						
						for (int i=0;i<world.unitListB.size();i++) {
							if (((Unit) world.unitListB.get(i)).isActive()) {
								if (((Unit) world.unitListB.get(i)).kind == 4) {
									ninjaNum++;
								} else if (((Unit) world.unitListB.get(i)).kind == 5) {
									samuraiNum++;
								}
							}
						}
						
						// initialize
						isPossible = false;
						
						if (ninjaNum < world.unitCount[1][0]) {
							if (world.wavesDone >= costTable[4]) {
								this.kind = 4;
								isPossible = true;
							}
						}
						
						if (!isPossible) {
							if (samuraiNum < world.unitCount[1][1]) {
								if (world.wavesDone >= costTable[5]) {
									this.kind = 5;
									isPossible = true;
								}
							}
						}
					}
					
					break;
					
				case 3:
					// 種類1(または4)だけを作る
					if (slot == 0) {
						if (world.wavesDone >= 1) {
							this.kind = 1;
						} else {
							isPossible = false;
						}
					} else {
						if (world.wavesDone >= 4) {
							this.kind = 4;
						} else {
							isPossible = false;
						}
					}
					
					break;
					
				case 4:
					// 種類2(または5)だけを作る
					if (slot == 0) {
						if (world.wavesDone >= 2) {
							this.kind = 2;
						} else {
							isPossible = false;
						}
					} else {
						if (world.wavesDone >= 5) {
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
			// killCount and wavesDone from going below zero here.
			if (flipped) {
				// The NPC side pays from killCount and adds the same amount to myDamage. The
				// player side pays from wavesDone and adds it to enemyDamage.
				if (world.killCount >= costTable[kind]) {
					world.killCount -= costTable[kind];
					
					world.myDamage += costTable[kind];
					
					reset();
					setAction(9);
				}
			} else {
				if (world.wavesDone >= costTable[kind]) {
					world.wavesDone -= costTable[kind];
					
					world.enemyDamage += costTable[kind];
					
					reset();
					setAction(9);
				}
			}
		}
	}
	
	// クールダウン後、味方に状態10のユニットがいなければ状態10にする
	private void updateCooldown2() {
		if (cooldown > 0) {
			cooldown--;
		} else {
			boolean isPossible = true;
			
			if (flipped) {
				// The check covers every unit in the list, active or not.
				for (int i=0;i<world.unitList.size();i++) {
					if (((Unit) world.unitList.get(i)).state == 10) {
						isPossible = false;
						break;
					}
				}
			} else {
				for (int i=0;i<world.unitListB.size();i++) {
					if (((Unit) world.unitListB.get(i)).state == 10) {
						isPossible = false;
						break;
					}
				}		
			}
			
			if (isPossible) {
				setAction(10);
			}
		}
	}
	
	// 前進させ、相手側の端を越えたかどうかを返す
	private boolean isInRange() {
		boolean isPossible = false;
		
		if (flipped) {
			// Each call moves the unit by frameTimer: to the right when flipped, to the left
			// otherwise. syncFromBox() must follow so that getLeftX() reads the new position.
			arena.x += frameTimer;
			syncFromBox();
						
			// The unit has passed once its left edge is beyond the right edge of armyA[mainIndex].
			if (getLeftX(this) > world.armyA[world.mainIndex].getScreenX() + world.armyA[world.mainIndex].getFrameWidth()) {
				isPossible = true;
				
				// Every call that finds the unit past the edge adds one again. Kinds other than 1,
				// 2, 4 and 5 add nothing.
				switch (kind) {
				case 1:
				case 4:
					world.myAlive++;
					break;
					
				case 2:
				case 5:
					world.enemyAlive++;
					break;
				}
			}
			
		} else {	
			arena.x -= frameTimer;
			syncFromBox();
			
			// True only when the unit's whole width is left of armyB[enemyIndex]'s screen X. No
			// counter changes on this side.
			if (getLeftX(this) < world.armyB[world.enemyIndex].getScreenX() - arena.width) {
				isPossible = true;
			}
		}
		
		return isPossible;
	}

}
