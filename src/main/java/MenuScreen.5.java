public final class MenuScreen {
	private byte state;
	private short progress;
	Player player = null;
	private RecordStorage battle = null;
	private byte pendingAction;
	private int points;
	private byte attackPower;
	private byte defense;
	private byte battleKind;
	private byte jumpCount;
	private byte deathTimer2;
	private byte ammo;
	private byte sangou;
	private byte quantity;
	private byte attackTimer;
	private int attackX;
	private int attackY;
	private int targetIndex;
	private short duddleDuoleiRuo;
	private byte[][] categoryItems;
	
	private void updateMenu() {
		dirty = false;
		isLoaded = false;
		isGameOver = false;
		left = false;
		switch (deathTimer2) {
		case 0: // 默认选项系统选项界面
			if (LookupTables.flagN) { // 如果抽键 退出
				state = 4;
				pendingAction = 1;
				LookupTables.flagN = false;
			}
			if (LookupTables.soundOn) {
				// The cursor wraps over the five entries 0 to 4 in both directions.
				attackPower--;
				if (attackPower < 0) {
					attackPower = 4;
				}
				LookupTables.soundOn = false;
			}
			if (LookupTables.vibrateOn) {
				attackPower++;
				if (attackPower > 4) {
					attackPower = 0;
				}
				LookupTables.vibrateOn = false;
			}
			if (LookupTables.flagM) {
				switch (attackPower) {
				case 0:
					deathTimer2 = 1;
					break;
				case 1:
					deathTimer2 = 2;
					break;
				case 2:
					deathTimer2 = 3;
					break;
				case 3: // 商店
					deathTimer2 = 4;
					break;
				case 4:
					// The last entry opens the prompt (state 9) until buffer[9] is non-zero. After
					// that it only toggles encounterEnabled.
					if (buffer[9] == 0) {
						deathTimer2 = 9;
					} else {
						encounterEnabled = !encounterEnabled;
					}
					break;
				}
				LookupTables.flagM = false;
			}
			break;

		case 1:
		case 2:
		case 3:
		case 9:
			if (LookupTables.flagM) {
				deathTimer2 = 5;
				LookupTables.flagM = false;
			}
			if (LookupTables.flagN) {
				deathTimer2 = 0;
				LookupTables.flagN = false;
			}
			// flagO has no use in these states and is dropped along with the others.
			LookupTables.flagM = false;
			LookupTables.flagO = false;
			LookupTables.flagN = false;
			break;

		case 4:// 商店模块
			switch (defense) {
			case 0: // 选择
				attackTimer = 0;
				quantity = 1;
				targetIndex = -1;
				if (LookupTables.soundOn) {
					// The shop cursor wraps over item ids 0 to 7, which matches the eight names in
					// itemNames.
					ammo--;
					if (ammo < 0) {
						ammo = 7;
					}
					LookupTables.soundOn = false;
				}
				if (LookupTables.vibrateOn) {
					ammo++;
					if (ammo > 7) {
						ammo = 0;
					}
					LookupTables.vibrateOn = false;
				}
				if (LookupTables.flagN) { // 如果抽键 退出
					deathTimer2 = 0;
					LookupTables.flagN = false;
				}
				if (LookupTables.flagM) {
					defense = 1;
					LookupTables.flagM = false;
				}
				break;

			case 1: // 初始化界面
				// If the id appears in more than one slot, the last matching slot wins. -1 means
				// the item is not owned, and a new slot is used below.
				for (int p = 0; p < bagItemCount; p++) {// 检索id
					if (ammo == bagItemIds[p]) {
						targetIndex = p;// 物品槽位
					}
				}
				if (targetIndex != -1) {
					attackTimer = buffer2[targetIndex];// 已有数量
				} else {
					attackTimer = 0;// 未检索到 数量为0
				}
				quantity = 1;
				// The price in this shop is doubled. A base of 50 costs 100 per unit here, while
				// updateShop charges the base itself.
				attackY = itemStats[ammo][4] << 1;// 基础 X2倍率
				attackX = attackY;
				// A full stack of 99 skips the quantity screen and goes straight to the full
				// message.
				if (attackTimer == 99) {// 如果满了 跳界面
					defense = 5;
				} else {
					defense = 2;
				}
				break;
			case 2: // 确认界面
				if (LookupTables.flagN) { // 如果抽键 退出
					defense = 0;
					LookupTables.flagN = false;
				}
				if (LookupTables.flagL) {// 减少数量
					quantity--;
					if (quantity <= 0) {
						quantity = 1;
					}
					LookupTables.flagL = false;
				}
				if (LookupTables.flagK) {// 增加数量
					quantity++;
					// Buying is capped so the stack never exceeds 99. With 95 owned, quantity
					// stops at 4, so the byte cast of attackTimer + quantity stays in range.
					if (quantity >= 99 - attackTimer) {
						quantity = (byte) (99 - attackTimer);
					}
					LookupTables.flagK = false;
				}
				if (LookupTables.flagM) {
					defense = 3;
					LookupTables.flagM = false;
				}
				attackX = attackY * quantity;
				break;
			case 3: // 购买环节
				if (Player.gold < attackX) { // 金币不足
					defense = 6;
				} else {
					if (targetIndex != -1) { // 有物品
						Player.gold -= attackX;
						buffer2[targetIndex] = (byte) (attackTimer + quantity);
						defense = 4;
					} else {
						// A new item needs one of the 8 slots. The slot is filled at the old
						// count, which is the index after the increment minus one.
						if (bagItemCount < 8) { // 背包空位
							bagItemCount++;
							bagItemIds[bagItemCount - 1] = ammo;
							buffer2[bagItemCount - 1] = (byte) (attackTimer + quantity);
							Player.gold -= attackX;
							defense = 4;
						}
					}

				}
				break;
			case 4:
			case 5:
			case 6:
				if (progress <= 8) {
					progress++;
				} else {
					progress = 0;
					defense = 0;
				}
				break;
			}// 商店模块结束
			break;
		case 5:
			// Attack power 3 goes to the shop and never reaches this state, so it has no message.
			String message = "";
			switch (attackPower) {
			case 0:
				message = "战斗双倍经验，更可多次获赠，累积计算!";
				break;

			case 1:
				message = "战斗双倍金钱，更可多次获赠，累积计算!";
				break;

			case 2:
				message = "大量金钱，更可多次获赠，累积计算!";
				break;

			case 4:
				message = "一次获赠即可永久自由设置是否遇敌";
				break;
			}
			// Each confirmed prompt adds audioState (at least 1) to a counter. The matching reward
			// flag rises only once the counter reaches battlesPerReward, and the counter then
			// restarts at 0. Below the threshold the state returns to 5, so the prompt shows
			// again.
			if (showPrompt(message, battlesPerReward)) {
				int amount = audioState > 0 ? audioState : 1;
				switch (attackPower) {
				case 0:
					buffer[2] += amount;
					break;

				case 1:
					buffer[4] += amount;
					break;

				case 2:
					buffer[6] += amount;
					break;

				case 4:
					points += amount;
					break;
				default:break;
				}
				deathTimer2 = 8;
				// The reward state is saved after every confirmed prompt, whether or not the
				// threshold was reached.
				if (battle == null) {
					battle = new RecordStorage();
				}
				if (attackPower == 0) {
					if (buffer[2] >= battlesPerReward) {
						buffer[3]++;
						buffer[2] = 0;
						deathTimer2 = 8;
					} else {
						deathTimer2 = 5;
					}
				}
				if (attackPower == 1) {
					if (buffer[4] >= battlesPerReward) {
						buffer[5]++;
						buffer[4] = 0;
						deathTimer2 = 8;
					} else {
						deathTimer2 = 5;
					}
				}
				if (attackPower == 2) {
					if (buffer[6] >= battlesPerReward) {
						buffer[7]++;
						buffer[6] = 0;
						deathTimer2 = 8;
					} else {
						deathTimer2 = 5;
					}
				}
				if (attackPower == 4) {
					if (points >= battlesPerReward) {
						points = 0;
						buffer[9]++;
						deathTimer2 = 8;
					} else {
						deathTimer2 = 5;
					}
				}
				if (battle != null) {
					battle.saveSms();
				}
			} else {
				deathTimer2 = 6;
			}
			break;
		case 6:
			// As in the other waits, this displays for ten ticks before returning to the main
			// menu.
			if (progress <= 8) {
				progress++;
			} else {
				progress = 0;
				deathTimer2 = 0;
			}
			break;

		case 8:
			// This waits ten ticks, as progress goes 0 to 9 and then resets. The 28888 gold is
			// added only after the wait, and only when attackPower is 2. Attack power 2 reaches
			// state 8 only when buffer[6] crossed the threshold.
			if (progress <= 8) {
				progress++;
			} else {
				if (attackPower == 2) {
					Player.gold += 28888;
				}
				// Gold is clamped to six digits. For example, 990000 + 28888 = 1018888 becomes
				// 999999.
				if (Player.gold >= 1000000) {
					Player.gold = 999999;
				}
				progress = 0;
				deathTimer2 = 0;
			}
			break;

		case 7:
		default:
			break;
		}
		// Every key flag is cleared at the end of the tick, so a press not consumed by the current
		// state does not carry into the next state.
		LookupTables.flagM = false;
		LookupTables.vibrateOn = false;
		LookupTables.soundOn = false;
		LookupTables.flagL = false;
		LookupTables.flagK = false;
		LookupTables.flagN = false;
		LookupTables.flagO = false;
	}
	/**
	 * This is the number of confirmations needed before one reward is granted.
	 */
	static int battlesPerReward = 2;

	private void updateShop() {// 道具
		if (jumpCount == 0) {// 购买
			// Kinds 0 and 3 use bagItemIds, buffer2 and itemStats. Kinds 1 and 2 use bagItems,
			// dataB and costTable.
			if (battleKind == 0 || battleKind == 3) {
				switch (deathTimer2) {
				case 0: // 选择

					attackTimer = 0;
					quantity = 1;
					targetIndex = -1;

					if (LookupTables.flagM) {
						deathTimer2 = 1;
						LookupTables.flagM = false;
					}

					if (LookupTables.vibrateOn) {
						ammo++;
						// The buy cursor wraps over the current category's item list, so
						// categoryItems[battleKind] must not be empty.
						if (ammo > categoryItems[battleKind].length - 1) {
							ammo = 0;
						}
						LookupTables.vibrateOn = false;
					}

					if (LookupTables.soundOn) {
						ammo--;
						if (ammo < 0) {
							ammo = (byte) (categoryItems[battleKind].length - 1);
						}
						LookupTables.soundOn = false;
					}
					
					if (LookupTables.flagN) { // 如果抽键 退出
						state = 4;
						pendingAction = 1;
						LookupTables.flagN = false;
					}
					break;

				case 1: // 初始化

					for (int p = 0; p < bagItemCount; p++) {// 检索id
						if (categoryItems[battleKind][ammo] == bagItemIds[p]) {
							targetIndex = p;// 物品槽位
						}
					}
					if (targetIndex != -1) {
						attackTimer = buffer2[targetIndex];// 已有数量
					} else {
						attackTimer = 0;// 未检索到 数量为0
					}
					quantity = 1;

					attackY = itemStats[categoryItems[battleKind][ammo]][4];// 基础
					attackX = attackY;

					if (attackTimer == 99) {// 如果满了 跳界面
						deathTimer2 = 5;
					} else {
						deathTimer2 = 2;
					}
					break;

				case 2: // 显示界面
					if (LookupTables.flagN) { // 如果抽键 退出
						deathTimer2 = 0;
						LookupTables.flagN = false;
					}
					if (LookupTables.flagL) {// 减少数量
						quantity--;
						if (quantity <= 0) {
							quantity = 1;
						}
						LookupTables.flagL = false;
					}
					if (LookupTables.flagK) {// 增加数量
						quantity++;
						if (quantity >= 99 - attackTimer) {
							quantity = (byte) (99 - attackTimer);
						}
						LookupTables.flagK = false;
					}
					if (LookupTables.flagM) {
						deathTimer2 = 3;
						LookupTables.flagM = false;
					}
					attackX = attackY * quantity;
					break;

				case 3: // 购买环节
					if (Player.gold < attackX) { // 金币不足
						deathTimer2 = 6;
					} else {
						if (targetIndex != -1) { // 有物品
							Player.gold -= attackX;
							buffer2[targetIndex] = (byte) (attackTimer + quantity);
							deathTimer2 = 4;
						} else {
							if (bagItemCount < 8) { // 背包空位
								bagItemCount++;
								bagItemIds[bagItemCount - 1] = categoryItems[battleKind][ammo];
								buffer2[bagItemCount - 1] = (byte) (attackTimer + quantity);
								Player.gold -= attackX;
								deathTimer2 = 4;
							}
						}

					}
					break;
				case 4:
				case 5:
				case 6:
					if (progress <= 8) {
						progress++;
					} else {
						progress = 0;
						deathTimer2 = 0;
					}
					break;
				}
			}
			if (battleKind == 1 || battleKind == 2) {
				switch (deathTimer2) {
				case 0: // 选择

					attackTimer = 0;
					quantity = 1;
					targetIndex = -1;
					if (LookupTables.flagN) { // 如果抽键 退出
						state = 4;
						pendingAction = 1;
						LookupTables.flagN = false;
					}
					if (LookupTables.flagM) {
						deathTimer2 = 1;
						LookupTables.flagM = false;
					}

					if (LookupTables.vibrateOn) {
						ammo++;
						sangou++;
						if (ammo > categoryItems[battleKind].length - 1) {
							sangou = 0;
							ammo = 0;
							duddleDuoleiRuo = 0;
						}

						// sangou is the visible row from 0 to 8. duddleDuoleiRuo scrolls in steps
						// of 25 when the cursor moves past row 8 or above row 0.
						if (sangou > 8) {
							duddleDuoleiRuo += 25;
							sangou = 8;
						}
						LookupTables.vibrateOn = false;
					}

					if (LookupTables.soundOn) {
						ammo--;
						sangou -= 1;

						// Wrapping up to the last item sets row 8 with offset 150. That is six
						// steps of 25, so the row lines up with index 14.
						if (ammo < 0) {
							sangou = 8;
							ammo = (byte) (categoryItems[battleKind].length - 1);
							duddleDuoleiRuo = 150;
						}

						if (sangou < 0 && duddleDuoleiRuo != 0) {
							duddleDuoleiRuo -= 25;
							sangou = 0;
						}
						LookupTables.soundOn = false;
					}

					break;

				case 1:

					for (int p = 0; p < ownedCount; p++) {// 检索id
						if (categoryItems[battleKind][ammo] == bagItems[p]) {
							targetIndex = p;// 物品槽位
						}
					}
					if (targetIndex != -1) {
						attackTimer = dataB[targetIndex];// 已有数量
					} else {
						attackTimer = 0;// 未检索到 数量为0
					}
					quantity = 1;

					attackY = costTable[categoryItems[battleKind][ammo]][4];// 基础
					attackX = attackY;

					if (attackTimer == 99) {// 如果满了 跳界面
						deathTimer2 = 5;
					} else {
						deathTimer2 = 2;
					}
					break;

				case 2: // 显示界面
					if (LookupTables.flagN) { // 如果抽键 退出
						deathTimer2 = 0;
						LookupTables.flagN = false;
					}
					if (LookupTables.flagL) {// 减少数量
						quantity--;
						if (quantity <= 0) {
							quantity = 1;
						}
						LookupTables.flagL = false;
					}
					if (LookupTables.flagK) {// 增加数量
						quantity++;
						if (quantity >= 99 - attackTimer) {
							quantity = (byte) (99 - attackTimer);
						}
						LookupTables.flagK = false;
					}
					if (LookupTables.flagM) {
						deathTimer2 = 3;
						LookupTables.flagM = false;
					}
					attackX = attackY * quantity;
					break;

				case 3: // 购买环节
					if (Player.gold < attackX) { // 金币不足
						deathTimer2 = 6;
					} else {
						if (targetIndex != -1) { // 有物品
							Player.gold -= attackX;
							dataB[targetIndex] = (byte) (attackTimer + quantity);
							deathTimer2 = 4;
						} else {
							// With all 8 slots used, state 7 shows the full-bag screen for the
							// same ten ticks as states 4 to 6.
							if (ownedCount < 8) { // 背包空位
								ownedCount++;
								bagItems[ownedCount - 1] = categoryItems[battleKind][ammo];
								dataB[ownedCount - 1] = (byte) (attackTimer + quantity);
								Player.gold -= attackX;
								deathTimer2 = 4;
							} else
								deathTimer2 = 7;
						}

					}
					break;
				case 4:
				case 5:
				case 6:
				case 7:
					if (progress <= 8) {
						progress++;
					} else {
						progress = 0;
						deathTimer2 = 0;
					}
					break;
				}
			}
		}
		if (jumpCount == 1) { // 出售
			if (battleKind == 0 || battleKind == 3) {
				if (bagItemCount > 0) { // 有物品
					switch (deathTimer2) {
					case 0: // 选择

						attackTimer = 0;
						quantity = 1;

						if (LookupTables.flagM) {
							deathTimer2 = 1;
							LookupTables.flagM = false;
						}
						if (LookupTables.vibrateOn) {
							// When selling, the cursor clamps at both ends rather than wrapping.
							ammo++;
							if (ammo > bagItemCount - 1) {
								ammo = (byte) (bagItemCount - 1);
							}
							LookupTables.vibrateOn = false;
						}

						if (LookupTables.soundOn) {
							ammo--;
							if (ammo < 0) {
								ammo = 0;
							}
							LookupTables.soundOn = false;
						}
						
						if (LookupTables.flagN) { // 如果抽键 退出
							state = 4;
							pendingAction = 1;
							LookupTables.flagN = false;
						}
						break;

					case 1: // 初始化
						attackTimer = buffer2[ammo];
						quantity = 1;
						// The sell price is a quarter of the base value, truncated. A base of 50
						// sells for 12 per unit.
						attackY = itemStats[bagItemIds[ammo]][4]>> 2;// 基础
						attackX = attackY;

						deathTimer2 = 2;
						break;

					case 2: // 显示界面
						if (LookupTables.flagN) { // 如果抽键 退出
							deathTimer2 = 0;
							LookupTables.flagN = false;
						}
						if (LookupTables.flagL) {// 减少数量
							quantity--;
							if (quantity <= 0) {
								quantity = 1;
							}
							LookupTables.flagL = false;
						}
						if (LookupTables.flagK) {// 增加数量
							quantity++;
							// Selling cannot exceed the owned count. Decreasing still stops at 1.
							if (quantity > attackTimer) {
								quantity = attackTimer;
							}
							LookupTables.flagK = false;
						}
						if (LookupTables.flagM) {
							deathTimer2 = 3;
							LookupTables.flagM = false;
						}
						attackX = attackY * quantity;
						break;

					case 3:
						Player.gold += attackX;
						if (Player.gold >= 1000000) {
							Player.gold = 999999;
						}
						attackTimer -= quantity;
						buffer2[ammo] = attackTimer;
						deathTimer2 = 5;
						break;
					case 4:// 排序
						for (int p = 0; p < bagItemCount; p++) {
							if (buffer2[p] == 0) {
								int nextIndex = p + 1;
								// Compaction: each emptied slot is swapped one place forward per
								// pass, so it bubbles to the last used index before the count
								// drops. At the last index, nextIndex is clamped to itself and the
								// swap changes nothing.
								if (nextIndex >= bagItemCount - 1) {
									nextIndex = bagItemCount - 1;
								}
								int currentIndex = p;
								if (buffer2[currentIndex] <= buffer2[p]) {
									byte tempCount = buffer2[currentIndex];
									buffer2[currentIndex] = buffer2[nextIndex];
									buffer2[nextIndex] = tempCount;
									byte tempId = bagItemIds[currentIndex];
									bagItemIds[currentIndex] = bagItemIds[nextIndex];
									bagItemIds[nextIndex] = tempId;
								}
							}
						}
						bagItemCount--;// 物品数量
						// The cursor moves to the new last slot and never drops below 0 when the
						// list becomes empty.
						ammo = (byte) (bagItemCount - 1);
						if (ammo < 0) {
							ammo = 0;
						}
						deathTimer2 = 0;
						break;
					case 5:
						if (progress <= 8) {
							progress++;
						} else {
							progress = 0;
							// A stack sold down to 0 goes to state 4, which compacts the list.
							// Otherwise the player returns to selection.
							if (attackTimer == 0) {
								deathTimer2 = 4;
							} else {
								deathTimer2 = 0;
							}
						}
						break;
					}
				} else {
					if (LookupTables.flagN) { // 如果抽键 退出
						state = 4;
						pendingAction = 1;
						LookupTables.flagN = false;
					}
				}
			}
			if (battleKind == 1 || battleKind == 2) {
				if (ownedCount > 0) { // 有物品
					switch (deathTimer2) {
					case 0: // 选择
						attackTimer = 0;
						quantity = 1;

						if (LookupTables.flagM) {
							deathTimer2 = 1;
							LookupTables.flagM = false;
						}
						if (LookupTables.vibrateOn) {
							ammo++;
							if (ammo > ownedCount - 1) {
								ammo = (byte) (ownedCount - 1);
							}
							LookupTables.vibrateOn = false;
						}

						if (LookupTables.soundOn) {
							ammo--;
							if (ammo < 0) {
								ammo = 0;
							}
							LookupTables.soundOn = false;
						}
						
						if (LookupTables.flagN) { // 如果抽键 退出
							state = 4;
							pendingAction = 1;
							LookupTables.flagN = false;
						}
						break;

					case 1:
						attackTimer = dataB[ammo];// 已有数量

						quantity = 1;

						attackY = costTable[bagItems[ammo]][4]>> 2;// 基础
						attackX = attackY;

						deathTimer2 = 2;
						break;

					case 2:

						if (LookupTables.flagN) { // 如果抽键 退出
							deathTimer2 = 0;
							LookupTables.flagN = false;
						}
						if (LookupTables.flagL) {// 减少数量
							quantity--;
							if (quantity <= 0) {
								quantity = 1;
							}
							LookupTables.flagL = false;
						}
						if (LookupTables.flagK) {// 增加数量
							quantity++;
							if (quantity > attackTimer) {
								quantity = attackTimer;
							}
							LookupTables.flagK = false;
						}
						if (LookupTables.flagM) {
							deathTimer2 = 3;
							LookupTables.flagM = false;
						}
						attackX = attackY * quantity;
						break;

					case 3:
						Player.gold += attackX;
						if (Player.gold >= 1000000) {
							Player.gold = 999999;
						}
						attackTimer -= quantity;
						dataB[ammo] = attackTimer;
						deathTimer2 = 5;
						break;

					case 4:// 排序
						// Same compaction as the bag loop: the zero-count entry moves to index
						// ownedCount-1 and is then cut off by the decrement below.
						for (int p = 0; p < ownedCount; p++) {
							if (dataB[p] == 0) {
								int nextIndex = p + 1;
								if (nextIndex >= ownedCount - 1) {
									nextIndex = ownedCount - 1;
								}
								int currentIndex = p;
								if (dataB[currentIndex] <= dataB[p]) {
									byte tempCount = dataB[currentIndex];
									dataB[currentIndex] = dataB[nextIndex];
									dataB[nextIndex] = tempCount;
									byte tempId = bagItems[currentIndex];
									bagItems[currentIndex] = bagItems[nextIndex];
									bagItems[nextIndex] = tempId;
								}
							}
						}

						ownedCount--;// 物品数量
						ammo = (byte) (ownedCount - 1);
						if (ammo < 0) {
							ammo = 0;
						}
						deathTimer2 = 0;
						break;

					case 5:
						if (progress <= 8) {
							progress++;
						} else {
							progress = 0;
							if (attackTimer == 0) {
								deathTimer2 = 4;
							} else {
								deathTimer2 = 0;
							}
						}
						break;
					}
				} else {
					if (LookupTables.flagN) { // 如果抽键 退出
						state = 4;
						pendingAction = 1;
						LookupTables.flagN = false;
					}
				}
			}
		}
		// Unconsumed presses are dropped here, the same as at the end of updateMenu.
		LookupTables.flagM = false;
		LookupTables.vibrateOn = false;
		LookupTables.soundOn = false;
		LookupTables.flagL = false;
		LookupTables.flagK = false;
		LookupTables.flagN = false;
		LookupTables.flagO = false;
	}// 商店
	public static byte mode;
	public static byte count;
	private static int audioState;
	public static byte[] buffer = new byte[10];
	private boolean encounterEnabled, isGameOver, dirty, left, isLoaded;

	public static String[] itemNames = { "金疮药", "五龙丹", "金香玉", "杏花酒", "女儿红", "竹叶青", "承仙丹", "还魂丹" };
	public static byte actionParam = 0;
	public static byte[][] equipSlots = { { -1, -1 }, { -1, -1 }, { -1, -1 } };
	public static byte[] bagItems;
	public static byte[] dataB;
	public static byte ownedCount;
	private int[][] costTable;
	public static byte bagItemCount;
	public static byte[] bagItemIds;
	public static byte[] buffer2;
	public static short[][] itemStats;
}
