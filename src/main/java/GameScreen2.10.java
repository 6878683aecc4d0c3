import app.battle.GameState;
import app.battle.TileMap;
import app.mapdata.SoundPlayer;
import app.battle.gfx.Graphics2;
import app.core.engine.SaveStore;
import app.battle.gfx.Sprite;

public class GameScreen2 {
	static SoundPlayer soundPlayer;
	// Floating number entries: [0] value, [1] x, [2] y, [3] digit count, [4] age, [5] frame, [6] style
	static int[][] effectTexts;
	static int[][] popupTexts;
	static byte sceneFlag = 0;
	static byte[] eventFlags = { -1, -1, -1, -1, -1,
						-1, -1, -1, -1, -1, 
						-1, -1, -1, -1, -1,
						-1, -1, -1, -1, -1,
						-1, -1, -1, -1, -1,
						-1, -1, -1, -1, -1 };
	byte areaIndex;
	static int[] checkpoints = {
			-1, -1 };
	byte[] ownedItems;
	static byte[] itemFlags = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
	static byte[] itemStates = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
	static byte modeState = 0;
	int[][] recordTable;
	static int purchaseCount = 0;
	static int purchaseTotal = 0;
	static boolean shopActive = false;
	byte[] itemCodes;
	static byte endingFlag = 0;
	static int bonusScore = 0;
	static int battleCount = 0;
	Sprite[] digitSprites;
	static boolean soundOn = false;
	byte[] extraBytes;
	byte gameMode;
	static byte[] slotFlags = {-1, -1};
	static int effectDirection = 0;
	static int popupDirection = 0;
	static boolean archiveSaved = false;
	static boolean archiveLoaded = false;
	byte autoFireState;
	static int cellX = 0;
	static int cellY = 0;
	byte screenState;
	byte sceneId;
	byte musicState;
	byte soundState;
	static byte[] shopItems = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};

	public void drawPopups(Graphics2 g) {
		for (int i=0; i<GameScreen2.effectTexts.length; i++) {
			if (GameScreen2.popupTexts[i][0]!=-9999) {
				if (GameScreen2.popupTexts[i][3]==0) {
					GameScreen2.popupTexts[i][3]=Integer.toString(MidiPlayer.abs(
							GameScreen2.popupTexts[i][0])).length();
					continue;
				}
				g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
				if (GameScreen2.popupTexts[i][0]<=0) {}
				else {
					switch (GameScreen2.popupTexts[i][5]) {
					default:
						break;
					case 0:
					case 1:
					case 2:
					case 3:
					case 4:
						g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
						drawAmount(g, digitSprites, GameScreen2.popupTexts[i][0],GameScreen2.popupTexts[i][1] -
								TileMap.getScrollX()-
									20-
									GameScreen2.popupTexts[i][3]*10/2,
									GameScreen2.popupTexts[i][2]-
									TileMap.getScrollY()-10,
									5,
									GameScreen2.popupTexts[i][6], 10,
									false);
						if (GameScreen2.popupTexts[i][0]>=1000) {
							g.setClip(GameScreen2.popupTexts[i][1]-
									TileMap.getScrollX()-digitSprites[11].getWidth()-31,
									GameScreen2.popupTexts[i][2]-
									TileMap.getScrollY()-10, digitSprites[11].getWidth(),
									digitSprites[11].getHeight());
							g.drawImage(digitSprites[11], GameScreen2.popupTexts[i][1]-
									TileMap.getScrollX()-
									digitSprites[11].getWidth()-31,
									GameScreen2.popupTexts[i][2]-
									TileMap.getScrollY()-10, 0);
						} else {
							g.setClip(GameScreen2.popupTexts[i][1]-
									TileMap.getScrollX()-digitSprites[11].getWidth()-20,
									GameScreen2.popupTexts[i][2]-
									TileMap.getScrollY()-10,
									digitSprites[11].getWidth(),
									digitSprites[11].getHeight());
							g.drawImage(digitSprites[11], GameScreen2.popupTexts[i][1]-
									TileMap.getScrollX()-digitSprites[11].getWidth()-20,
									GameScreen2.popupTexts[i][2]-
									TileMap.getScrollY()-10, 0);
						}
					break;
					case 5:
					case 6:
					case 7:
					case 8:
					case 9:
						g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
						drawAmount(g, digitSprites, GameScreen2.popupTexts[i][0],GameScreen2.popupTexts[i][1] -
								TileMap.getScrollX()-
									20-
									GameScreen2.popupTexts[i][3]*10/2,
									GameScreen2.popupTexts[i][2]-
								TileMap.getScrollY()-10,
								5,
								GameScreen2.popupTexts[i][6], 10,
								false);
						if (GameScreen2.popupTexts[i][0]>=1000) {
							g.setClip(GameScreen2.popupTexts[i][1]-
									TileMap.getScrollX()-digitSprites[11].getWidth()-31,
									GameScreen2.popupTexts[i][2]-
									TileMap.getScrollY()-10, digitSprites[11].getWidth(),
									digitSprites[11].getHeight());
							g.drawImage(digitSprites[11], GameScreen2.popupTexts[i][1]-
									TileMap.getScrollX()-
									digitSprites[11].getWidth()-31,
									GameScreen2.popupTexts[i][2]-
									TileMap.getScrollY()-10, 0);
						} else {
							g.setClip(GameScreen2.popupTexts[i][1]-
									TileMap.getScrollX()-digitSprites[11].getWidth()-20,
									GameScreen2.popupTexts[i][2]-
									TileMap.getScrollY()-10,
									digitSprites[11].getWidth(),
									digitSprites[11].getHeight());
							g.drawImage(digitSprites[11], GameScreen2.popupTexts[i][1]-
									TileMap.getScrollX()-digitSprites[11].getWidth()-20,
									GameScreen2.popupTexts[i][2]-
									TileMap.getScrollY()-10, 0);
						}
						// frames 5-9 are drawn once more by the next case
					case 10:
					case 11:
					case 12:
					case 13:
					case 14:
						g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
						drawAmount(g, digitSprites, GameScreen2.popupTexts[i][0],GameScreen2.popupTexts[i][1] -
								TileMap.getScrollX()-
									20-
									GameScreen2.popupTexts[i][3]*10/2,
									GameScreen2.popupTexts[i][2]-
									TileMap.getScrollY()-10,
									5,
									GameScreen2.popupTexts[i][6], 10,
									false);
						if (GameScreen2.popupTexts[i][0]>=1000) {
							g.setClip(GameScreen2.popupTexts[i][1]-
									TileMap.getScrollX()-digitSprites[11].getWidth()-31,
									GameScreen2.popupTexts[i][2]-
									TileMap.getScrollY()-10, digitSprites[11].getWidth(),
									digitSprites[11].getHeight());
							g.drawImage(digitSprites[11], GameScreen2.popupTexts[i][1]-
									TileMap.getScrollX()-
									digitSprites[11].getWidth()-31,
									GameScreen2.popupTexts[i][2]-
									TileMap.getScrollY()-10, 0);
						} else {
							g.setClip(GameScreen2.popupTexts[i][1]-
									TileMap.getScrollX()-digitSprites[11].getWidth()-20,
									GameScreen2.popupTexts[i][2]-
									TileMap.getScrollY()-10,
									digitSprites[11].getWidth(),
									digitSprites[11].getHeight());
							g.drawImage(digitSprites[11], GameScreen2.popupTexts[i][1]-
									TileMap.getScrollX()-digitSprites[11].getWidth()-20,
									GameScreen2.popupTexts[i][2]-
									TileMap.getScrollY()-10, 0);
						}
					break;
					case 15:
					case 16:
					case 17:
					case 18:
					case 19:
						g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
						drawAmount(g, digitSprites, GameScreen2.popupTexts[i][0],GameScreen2.popupTexts[i][1] -
								TileMap.getScrollX()-
									20-
									GameScreen2.popupTexts[i][3]*10/2,
									GameScreen2.popupTexts[i][2]-
									TileMap.getScrollY()-10,
									5,
									GameScreen2.popupTexts[i][6], 10,
									false);
						if (GameScreen2.popupTexts[i][0]>=1000) {
							g.setClip(GameScreen2.popupTexts[i][1]-
									TileMap.getScrollX()-digitSprites[11].getWidth()-31,
									GameScreen2.popupTexts[i][2]-
									TileMap.getScrollY()-10, digitSprites[11].getWidth(),
									digitSprites[11].getHeight());
							g.drawImage(digitSprites[11], GameScreen2.popupTexts[i][1]-
									TileMap.getScrollX()-
									digitSprites[11].getWidth()-31,
									GameScreen2.popupTexts[i][2]-
									TileMap.getScrollY()-10, 0);
						} else {
							g.setClip(GameScreen2.popupTexts[i][1]-
									TileMap.getScrollX()-digitSprites[11].getWidth()-20,
									GameScreen2.popupTexts[i][2]-
									TileMap.getScrollY()-10,
									digitSprites[11].getWidth(),
									digitSprites[11].getHeight());
							g.drawImage(digitSprites[11], GameScreen2.popupTexts[i][1]-
									TileMap.getScrollX()-digitSprites[11].getWidth()-20,
									GameScreen2.popupTexts[i][2]-
									TileMap.getScrollY()-10, 0);
						}
					break;
					}
				}
				GameScreen2.popupTexts[i][4]++;
				GameScreen2.popupTexts[i][5]++;
				if (popupDirection==0) {
					if (GameScreen2.popupTexts[i][4]>15) {
						GameScreen2.popupTexts[i][5]=0;
						GameScreen2.popupTexts[i][0]=-9999;
					} else {
						if (GameScreen2.popupTexts[i][4]<5) {
							GameScreen2.popupTexts[i][2]-=15;
						}
					}
				} else {
					if (GameScreen2.popupTexts[i][4]>10) {
						GameScreen2.popupTexts[i][5]=0;
						GameScreen2.popupTexts[i][0]=-9999;
					} else {
						if (GameScreen2.popupTexts[i][4]<3) {
							GameScreen2.popupTexts[i][2]+=10;
						}
					}
				}
			}
		}
	}
	public void drawEffects(Graphics2 g) {
		for (int i=0; i<GameScreen2.effectTexts.length; i++) {
			if (GameScreen2.effectTexts[i][0]!=-9999) {
				if (GameScreen2.effectTexts[i][3]==0) {
					GameScreen2.effectTexts[i][3]=Integer.toString(MidiPlayer.abs(
							GameScreen2.effectTexts[i][0])).length();
					continue;
				}
				g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
				if (GameScreen2.effectTexts[i][0]>0) {
				switch (GameScreen2.effectTexts[i][5]) {
				default: break;
				case 15:
				case 16:
				case 17:
				case 18:
				case 19:
					drawAmount(g, digitSprites, GameScreen2.effectTexts[i][0],GameScreen2.effectTexts[i][1] -
							TileMap.getScrollX()-35-
							GameScreen2.effectTexts[i][3]*10/2,
							GameScreen2.effectTexts[i][2]-
							TileMap.getScrollY()-10,
							5,
							GameScreen2.effectTexts[i][6], 10,
							false);
				break;
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
					drawAmount(g, digitSprites, GameScreen2.effectTexts[i][0],GameScreen2.effectTexts[i][1] -
								TileMap.getScrollX()-35-
								GameScreen2.effectTexts[i][3]*10/2,
								GameScreen2.effectTexts[i][2]-
								TileMap.getScrollY()-10,
								5,
								GameScreen2.effectTexts[i][6], 10,
								false);
					// frames 5-9 are drawn once more by the next case
				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
					drawAmount(g, digitSprites, GameScreen2.effectTexts[i][0],GameScreen2.effectTexts[i][1] -
								TileMap.getScrollX()-35-
								GameScreen2.effectTexts[i][3]*10/2,
								GameScreen2.effectTexts[i][2]-
								TileMap.getScrollY()-10,
								5,
								GameScreen2.effectTexts[i][6], 10,
								false);
				break;
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
					drawAmount(g, digitSprites, GameScreen2.effectTexts[i][0],GameScreen2.effectTexts[i][1] -
							TileMap.getScrollX()-35-
							GameScreen2.effectTexts[i][3]*10/2,
							GameScreen2.effectTexts[i][2]-
									TileMap.getScrollY()-10,
									5,
									GameScreen2.effectTexts[i][6], 10,
									false);
				break;
				}
				} else {
					if (GameScreen2.effectTexts[i][0]<0) {
						g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
						drawAmount(g, digitSprites, GameScreen2.effectTexts[i][0],GameScreen2.effectTexts[i][1] -
									TileMap.getScrollX()-35-
									GameScreen2.effectTexts[i][3]*10/2,
									GameScreen2.effectTexts[i][2]-
									TileMap.getScrollY()-10,
									5,
									GameScreen2.effectTexts[i][6], 10,
									false);
						GameScreen2.effectTexts[i][2]-=5;
					} else {
						if (GameScreen2.effectTexts[i][0]==0) {
							GameScreen2.effectTexts[i][2]-=10;
						}
					}
				}
				GameScreen2.effectTexts[i][4]++;
				GameScreen2.effectTexts[i][5]++;
				if (effectDirection==0) {
					if (GameScreen2.effectTexts[i][4]>10) {
						GameScreen2.effectTexts[i][5]=0;
						GameScreen2.effectTexts[i][0]=-9999;
					} else {
						if (GameScreen2.effectTexts[i][4]<3) {
							GameScreen2.effectTexts[i][2]-=15;
						}
					}
				} else {
					if (GameScreen2.effectTexts[i][4]>10) {
						GameScreen2.effectTexts[i][5]=0;
						GameScreen2.effectTexts[i][0]=-9999;
					} else {
						if (GameScreen2.effectTexts[i][4]<3) {
							GameScreen2.effectTexts[i][2]+=10;
						}
					}
				}
			}
		}
	}
	// Draws up to three digits of value from a digit strip, rightmost digit last
	public static void drawNumber(Graphics2 g, Sprite[] sprites, int value, int x, int y, int digitWidth, int digitHeight, int style, boolean includeZeroes, int spriteIndex) {
		int digitToPaint = 1;
		byte paintThis = 0;
		for (int j = 0; j < 3; j++) {
			if (value >= digitToPaint) {
				paintThis = (byte) ((value / digitToPaint) % 10);
			}
			if (includeZeroes) {
				g.setClip(x + ((3 - 1) - j) * digitWidth, y, digitWidth, sprites[ spriteIndex ].getHeight());
				g.drawImage(sprites[ spriteIndex ], x + ((3 - 1) - j) * digitWidth - digitWidth * paintThis, y, 0);
			} else {
				if (digitToPaint <= value || value == 0 && j == 0) {
					if (style==11) {
						g.setClip(x + ((3 - 1) - j) * digitWidth-j, y, digitWidth, sprites[ spriteIndex ].getHeight());
						g.drawImage(sprites[ spriteIndex ], x + ((3 - 1) - j) * digitWidth - digitWidth * paintThis-j, y, 0);
					} else {
						g.setClip(x + ((3 - 1) - j) * digitWidth, y, digitWidth, sprites[ spriteIndex ].getHeight());
						g.drawImage(sprites[ spriteIndex ], x + ((3 - 1) - j) * digitWidth - digitWidth * paintThis, y, 0);
					}
				}
			}
			digitToPaint *= 10;
			paintThis = 0;
		}
	}
	public void saveShop(int on) {
		SaveStore.openForWrite("shop", shopSize());
		for (int i=0; i<shopItems.length; i++) {
			SaveStore.writeByte(shopItems[i]);
		}
		if (on==6) {
			GameScreen2.soundPlayer.stop(0);
		}
		SaveStore.close();
	}
	public void loadShop() {
		SaveStore.openForRead("shop");
		for (int i=0; i<shopItems.length; i++) {
			shopItems[i]=SaveStore.readByte();
		}
		SaveStore.close();
	}
	public void saveArchive() {
		if (GameState.currentScene.getId()==0) {
			return;
		}
		if (!archiveSaved) {
			archiveSaved=true;
		}
		musicState = (byte)(GameProgress.musicOn ? 0: 1);
		soundState = (byte)(soundOn ? 0: 1);
		autoFireState = (byte)(ShootingScreen.autoFire ? 0: 1);
		SaveStore.openForWrite("archive", archiveSize());
		for (int i = 0; i < ownedItems.length; i++) {
			SaveStore.writeByte(ownedItems[ i ]);
		}
		SaveStore.writeByte(autoFireState);
		SaveStore.writeByte(ShootingScreen.variant);
		SaveStore.writeByte(ShootingScreen.stage);
		SaveStore.writeInt(ShootingScreen.score);
		SaveStore.writeInt(ShootingScreen.hits);
		SaveStore.writeInt(ShootingScreen.shots);
		SaveStore.writeInt(ShootingScreen.bestScore);
		SaveStore.writeInt(ShootingScreen.combo);
		SaveStore.writeByte(ShootingScreen.lives);
		cellX = GameState.BoardLogic.getCellX(GameState.playerLayer, GameState.playerSlot);
		cellY = GameState.BoardLogic.getCellY(GameState.playerLayer, GameState.playerSlot);
		SaveStore.writeInt(cellX);
		SaveStore.writeInt(cellY);
		SaveStore.writeByte(screenState);
		sceneId = GameState.currentScene.getId();
		SaveStore.writeByte(sceneId);
		SaveStore.writeByte(musicState);
		SaveStore.writeByte(ScriptScreen.chapter);
		SaveStore.writeInt(ShootingScreen.timeLeft);
		for (int i = 0; i < statTable.length; i++) {
			for (int h = 0; h < statTable[ 0 ].length; h++) {
				SaveStore.writeInt(statTable[ i ][ h ]);
			}
		}
		SaveStore.writeByte(sceneFlag);
		SaveStore.writeByte(soundState);
		SaveStore.writeInt(GameProgress.money);
		SaveStore.writeInt(battleCount);
		SaveStore.writeInt(GameProgress.experience);
		SaveStore.writeByte(modeState);
		SaveStore.writeInt(purchaseCount);
		SaveStore.writeInt(purchaseTotal);
		SaveStore.writeInt(GameProgress.playTime);
		SaveStore.writeInt(bonusScore);
		SaveStore.writeInt(GameProgress.highScore);
		for (int i=0; i<itemCodes.length; i++) {
			SaveStore.writeByte(itemCodes[i]);
		}
		SaveStore.writeByte(areaIndex);
		for (int i=0; i<itemFlags.length; i++) {
			SaveStore.writeByte(itemFlags[i]);
		}
		for (int i=0; i<itemStates.length; i++) {
			SaveStore.writeByte(itemStates[i]);
		}
		for (int i=0; i<checkpoints.length; i++) {
			SaveStore.writeInt(checkpoints[i]);
		}
		for (int i=0; i<slotFlags.length; i++) {
			SaveStore.writeByte(slotFlags[i]);
		}
		for (int i=0; i<recordTable.length; i++) {
			for (int h=0; h<recordTable[0].length; h++) {
				SaveStore.writeInt(recordTable[i][h]);
			}
		}
		SaveStore.writeInt(ShootingScreen.totalScore);
		SaveStore.writeByte(ShootingScreen.weapon);
		SaveStore.writeByte(ShootingScreen.armor);
		SaveStore.writeByte(ShootingScreen.ammoType);
		SaveStore.writeByte(ShootingScreen.targetType);
		SaveStore.writeByte(ShootingScreen.stage);
		SaveStore.writeByte(ShootingScreen.variant);
		SaveStore.writeByte(ShootingScreen.round);
		SaveStore.writeByte(GameProgress.difficulty);
		SaveStore.writeByte(gameMode);
		for (int i = 0; i < GameScreen2.eventFlags.length; i++) {
			SaveStore.writeByte(GameScreen2.eventFlags[ i ]);
		}
		SaveStore.writeByte(endingFlag);
		SaveStore.close();
		GameScreen2.soundPlayer.stop(0);
	}
	public void loadArchive() {
		SaveStore.openForRead("archive");
		archiveLoaded=true;
		for (int i = 0; i < ownedItems.length; i++) {
			ownedItems[ i ] = SaveStore.readByte();
		}
		autoFireState = SaveStore.readByte();
		ShootingScreen.variant = SaveStore.readByte();
		ShootingScreen.stage = SaveStore.readByte();
		ShootingScreen.score = SaveStore.readInt();
		ShootingScreen.hits = SaveStore.readInt();
		ShootingScreen.shots = SaveStore.readInt();
		ShootingScreen.bestScore = SaveStore.readInt();
		ShootingScreen.combo = SaveStore.readInt();
		ShootingScreen.lives = SaveStore.readByte();
		cellX = SaveStore.readInt();
		cellY = SaveStore.readInt();
		screenState = SaveStore.readByte();
		sceneId = SaveStore.readByte();
		musicState = SaveStore.readByte();
		ScriptScreen.chapter = SaveStore.readByte();
		ShootingScreen.timeLeft = SaveStore.readInt();
		for (int i = 0; i < statTable.length; i++) {
			for (int h = 0; h < statTable[ 0 ].length; h++) {
				statTable[ i ][ h ] = SaveStore.readInt();
			}
		}
		sceneFlag = SaveStore.readByte();
		soundState = SaveStore.readByte();
		GameProgress.money = SaveStore.readInt();
		battleCount = SaveStore.readInt();
		GameProgress.experience = SaveStore.readInt();
		modeState = SaveStore.readByte();
		purchaseCount = SaveStore.readInt();
		purchaseTotal = SaveStore.readInt();
		GameProgress.playTime = SaveStore.readInt();
		bonusScore = SaveStore.readInt();
		GameProgress.highScore = SaveStore.readInt();
		for (int i=0; i<itemCodes.length; i++) {
			itemCodes[i]=SaveStore.readByte();
		}
		areaIndex = SaveStore.readByte();
		for (int i=0; i<itemFlags.length; i++) {
			itemFlags[i]=SaveStore.readByte();
		}
		for (int i=0; i<itemStates.length; i++) {
			itemStates[i]=SaveStore.readByte();
		}
		for (int i=0; i<checkpoints.length; i++) {
			checkpoints[i]=SaveStore.readInt();
		}
		for (int i=0; i<slotFlags.length; i++) {
			slotFlags[i]=SaveStore.readByte();
		}
		for (int i=0; i<recordTable.length; i++) {
			for (int h=0; h<recordTable[0].length; h++) {
				recordTable[i][h]=SaveStore.readInt();
			}
		}
		ShootingScreen.totalScore = SaveStore.readInt();
		ShootingScreen.weapon = SaveStore.readByte();
		ShootingScreen.armor = SaveStore.readByte();
		ShootingScreen.ammoType = SaveStore.readByte();
		ShootingScreen.targetType = SaveStore.readByte();
		ShootingScreen.stage = SaveStore.readByte();
		ShootingScreen.variant = SaveStore.readByte();
		ShootingScreen.round = SaveStore.readByte();
		GameProgress.difficulty = SaveStore.readByte();
		gameMode = SaveStore.readByte();
		for (int i = 0; i < eventFlags.length; i++) {
			eventFlags[ i ] = SaveStore.readByte();
		}
		endingFlag = SaveStore.readByte();
		SaveStore.close();
		if (autoFireState==0) {
			ShootingScreen.autoFire=true;
		} else {
			ShootingScreen.autoFire=false;
		}
		if (musicState==0) {
			GameProgress.musicOn=true;
		} else {
			GameProgress.musicOn=false;
		}
		if (soundState==0) {
			soundOn=true;
		} else {
			soundOn=false;
		}
		for (int i = 0; i < GameCanvas.buffer.length; i++) {
			GameCanvas.buffer[ i ] = 0;
		}
		GameProgress.selectedItem = -1;
		GameProgress.selectedTarget = -1;
		GameProgress.busy = false;
		GameProgress.paused = false;
		GameProgress.keyUp = false;
		GameProgress.keyDown = false;
		GameProgress.keyLeft = false;
		GameProgress.keyRight = false;
		GameProgress.keyFire = false;
		GameProgress.keySoft = false;
		GameProgress.keyPressed = false;
		try {
			GameScreen2.soundPlayer.play(0);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		GameState.BoardLogic.setCell(GameState.playerLayer, GameState.playerSlot, (byte)0);
		MainMenuScreen.flagSix = false;
		MainMenuScreen.flagFive = false;
		ScriptScreen.pendingId=sceneId;
	}
	public int archiveSize() {
		int result = 0;
		result += (ownedItems.length * 1) + 1 + 1 + 1 + 4 + 4 + 4 + 4 + 4 + 4 + 1 + 4 + 4 + 1 + 1 + 1 + 1 + 4;
		result += statTable.length * statTable[ 0 ].length * 4;
		result += 1 + 1 + 33 + itemCodes.length + 8 + 1 + 20 + 2;
		result += recordTable.length*recordTable[0].length*4+
		12+1+eventFlags.length+1;
		return result;
	}
	public int shopSize() {
		int result = 0;
		result+=shopItems.length;
		return result;
	}
}
