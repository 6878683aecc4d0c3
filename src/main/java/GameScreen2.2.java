import java.io.IOException;
import app.battle.GameState;
import app.battle.TileMap;
import app.mapdata.SoundPlayer;
import app.battle.gfx.Graphics2;

public class GameScreen2
{
	static GameFlow game;
	static byte musicIndex=(byte)0;
	private boolean initialized;
	static SoundPlayer eventFlags;
	static int[][] cachedScoresA;
	static int[][] cachedScoresB;
	static int frameCount=0;
	static int[][] cachedScoresC;
	static byte[] emptyKeys=new byte[]{(byte)-1,(byte)-1};
	static byte currentLevel=(byte)0;
	byte cursorRow;
	byte cursorCol;
	short[][] hitBoxes;
	static byte[] blankSlots=new byte[]{(byte)-1,(byte)-1,(byte)-1,(byte)-1,(byte)-1,(byte)-1,(byte)-1,(byte)-1,(byte)-1,(byte)-1,(byte)-1,(byte)-1,(byte)-1,(byte)-1,(byte)-1,(byte)-1,(byte)-1,(byte)-1,(byte)-1,(byte)-1,(byte)-1,(byte)-1,(byte)-1,(byte)-1,(byte)-1,(byte)-1,(byte)-1,(byte)-1,(byte)-1,(byte)-1};
	byte sceneVisited;
	byte inputMode;
	byte bonusTier;
	byte giftClaimed;
	byte hintStep;
	static boolean cheatPending=false;
	boolean actionBusy;
	boolean restorePosition;
	static byte musicOn=(byte)0;
	static byte healthValue=(byte)0;
	static byte pendingCommand=(byte)-1;
	static boolean soundOn=false;
	static int cheatLevel=0;
	static byte cheatBonus=(byte)0;
	static boolean cheatActive=false;
	static int[] cheatArgsA=new int[]{-1,-1};
	static byte cheatMode=(byte)0;
	byte[] archiveBytes;
	int[][] stats;
	int baseX;
	int baseY;
	int baseZ;
	byte cursorRow2;
	static byte difficulty2=(byte)0;
	static boolean bossSpawned=false;
	static boolean eventTriggered=false;
	static boolean effectShown=false;
	static boolean menuOpen=false;
	static boolean shaking=false;
	static byte stepIndex=(byte)0;
	byte[] effectIds;
	static byte effectIndex=(byte)0;
	boolean canAct;
	int elapsed;
	static byte selectedChar=(byte)0;
	static boolean codeSent=false;
	static byte[] cheatArgsB=new byte[]{-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1};
	static boolean bonusStage=false;
	boolean actionPending;
	byte comboState;
	boolean actionReady;
	static boolean exitRequested=false;
	static boolean waitingInput=false;
	public static int[][] markers=new int[60][2];
	static boolean opening;
	static byte[] cheatCodes=new byte[]{(byte)-1,(byte)-1};
	boolean selecting;
	static int startX=0;
	static int startY=0;
	byte extraState;
	static byte[] offerFlags=new byte[]{(byte)-1,(byte)-1,(byte)-1,(byte)-1,(byte)-1,(byte)-1,(byte)-1,(byte)-1,(byte)-1,(byte)-1};

	protected void updateScene()
	{
		if(this.initialized)
		{
			MidiPlayer.midiResource="xh/110.mid";
			if(ScriptScreen.pendingId!=-1)
			{
				try
				{
					GameState.currentScene.load(ScriptScreen.pendingId,GameDrawer.borderSize);
					GameState.grid.setPosition(GameState.playerLayer,GameState.playerSlot,startX,startY);
					ScriptScreen.pendingId=-1;
				}
				catch(Exception ignored)
				{
				}
			}
			for(int i=0;i<markers.length;i++)
			{
				for(int j=0;j<markers[i].length;j++)
				{
					markers[i][j]=-1;
				}
			}
			this.initialized=false;
		}
		else
		{
			GameState.grid.setActive(GameState.playerLayer,GameState.playerSlot,false);
			try
			{
				if(ScriptScreen.pendingId!=-1)
				{
					GameState.currentScene.load(ScriptScreen.pendingId,GameDrawer.borderSize);
					if(ScriptScreen.pendingId==30)
					{
						GameState.grid.setPosition(GameState.playerLayer,GameState.playerSlot,32,720);
					}
					else if(ScriptScreen.pendingId==20)
					{
						GameState.grid.setPosition(GameState.playerLayer,GameState.playerSlot,19,163);
					}
					if(this.restorePosition)
					{
						this.actionReady=false;
						GameState.grid.setPosition(GameState.playerLayer,GameState.playerSlot,startX,startY);
						this.restorePosition=false;
					}
					if(!this.actionReady)
					{
					}
					else if(currentLevel==22)
					{
						if(ScriptScreen.pendingId==48)
						{
							GameState.grid.setPosition(GameState.playerLayer,GameState.playerSlot,unitTable[3][this.cursorRow],unitTable[3][this.cursorCol]);
						}
						else if(ScriptScreen.pendingId==49)
						{
							GameState.grid.setPosition(GameState.playerLayer,GameState.playerSlot,unitTable[10][this.cursorRow],unitTable[10][this.cursorCol]);
						}
						else if(ScriptScreen.pendingId==50)
						{
							GameState.grid.setPosition(GameState.playerLayer,GameState.playerSlot,unitTable[11][this.cursorRow],unitTable[11][this.cursorCol]);
						}
						else if(ScriptScreen.pendingId==51)
						{
							GameState.grid.setPosition(GameState.playerLayer,GameState.playerSlot,unitTable[14][this.cursorRow],unitTable[14][this.cursorCol]);
						}
						else if(ScriptScreen.pendingId==52)
						{
							GameState.grid.setPosition(GameState.playerLayer,GameState.playerSlot,unitTable[19][this.cursorRow],unitTable[19][this.cursorCol]);
						}
						else if(ScriptScreen.pendingId==53)
						{
							GameState.grid.setPosition(GameState.playerLayer,GameState.playerSlot,unitTable[21][this.cursorRow],unitTable[21][this.cursorCol]);
						}
					}
					else
					{
						GameState.grid.setPosition(GameState.playerLayer,GameState.playerSlot,unitTable[currentLevel][this.cursorRow],unitTable[currentLevel][this.cursorCol]);
						this.actionReady=false;
					}
					ScriptScreen.pendingId=-1;
				}
				else
				{
					GameState.currentScene.refresh();
					// snap to the 16-pixel grid, one pixel above the tile edge
					int i1=GameState.grid.getY(GameState.playerLayer,GameState.playerSlot)/16*16;
					i1--;
					GameState.grid.setY(GameState.playerLayer,GameState.playerSlot,i1);
				}
			}
			catch(IOException ex)
			{
				ex.printStackTrace();
			}
		}
		GameState.world.focusOn(2,GameState.playerSlot);
		initTables();
		initStage();
		resetState2();
	}

	public void initStage()
	{
		BattleData.selectedUnit=-1;
		BattleData.selectedSkill=-1;
		BattleData.selectedItem=-1;
		this.selecting=false;
		opening=true;
		if(GameState.currentScene.getId()!=0)
		{
			ShootingScreen.locked=false;
		}
	}

	public void resetState2()
	{
		exitRequested=false;
		ShootingScreen.shooting=false;
		BattleData.selectedSkill=-1;
		BattleData.selectedItem=-1;
		BattleData.selectedUnit=-1;
		this.canAct=true;
		menuOpen=false;
		eventTriggered=false;
		shaking=false;
		BattleData.skillActive=false;
		ScriptScreen.cutsceneActive=false;
		waitingInput=false;
		ShootingScreen.shooting=false;
		ShootingScreen.shotIndex=0;
		for(int i=0;i<ShootingScreen.shotIds.length;i++)
		{
			ShootingScreen.shotIds[i]=-1;
		}
		if(game.loader.running)
		{
			game.loader.running=false;
		}
		if(GameState.currentScene.getId()==55)
		{
			for(int i=0;i<GameState.grid.getSpriteCount(1);i++)
			{
				if((GameState.grid.getSpriteType(1,i)==87)||(GameState.grid.getSpriteType(1,i)==84))
				{
					if(blankSlots[i]!=-1)
					{
						GameState.grid.setActive(1,i,true);
					}
				}
			}
		}
		this.actionPending=false;
		if(this.comboState==1)
		{
			this.comboState=0;
		}
		if((GameState.currentScene.getId()==48)||(GameState.currentScene.getId()==49)||(GameState.currentScene.getId()==50)||(GameState.currentScene.getId()==51)||(GameState.currentScene.getId()==52)||(GameState.currentScene.getId()==53))
		{
			BattleData.turnPhase=0;
			GameState.grid.setLayerMode(1,(byte)1);
			GameState.grid.setLayerMode(2,(byte)1);
			GameState.grid.setLayerMode(3,(byte)1);
			if(!effectShown)
			{
				GameCanvas.pool.clear();
				GameCanvas.pool.spawn(this.hitBoxes[this.effectIds[effectIndex]],135,50,false,0);
				effectShown=true;
			}
		}
		for(int i=0;i<cachedScoresA.length;i++)
		{
			cachedScoresC[i][0]=-9999;
			cachedScoresA[i][0]=-9999;
			cachedScoresB[i][0]=-9999;
		}
		GameState.grid.setActive(GameState.playerLayer,GameState.playerSlot,false);
		frameCount=0;
		codeSent=false;
		this.elapsed=0;
		codeSent=false;
		if(!game.loader.visible)
		{
			game.loader.visible=true;
		}
		for(int i=0;i<GameCanvas.buffer.length;i++)
		{
			GameCanvas.buffer[i]=0;
		}
		game.loader.currentIndex=-1;
		BattleData.autoBattle=false;
		if((GameState.currentScene.getId()!=11)&&(GameState.currentScene.getId()!=22)&&(GameState.currentScene.getId()!=29)&&(GameState.currentScene.getId()!=42)&&(GameState.currentScene.getId()!=43))
		{
			if(BattleData.bossMode)
			{
				BattleData.bossMode=false;
			}
		}
		BattleData.targetIndex=-1;
		BattleData.victory=false;
		BattleData.defeated=false;
		System.out.println(new StringBuffer().append("\u5f53\u524d\u573a\u666f:======:").append(GameState.currentScene.getId()).toString());
		if(GameState.currentScene.getId()==48)
		{
			BattleData.battleType=0;
			BattleData.battleStage=0;
		}
		else if(GameState.currentScene.getId()==50)
		{
			BattleData.battleType=0;
			BattleData.battleStage=1;
		}
		else if(GameState.currentScene.getId()==51)
		{
			BattleData.battleType=0;
			BattleData.battleStage=2;
		}
		else if(GameState.currentScene.getId()==53)
		{
			BattleData.battleType=0;
			BattleData.battleStage=3;
		}
		else if(GameState.currentScene.getId()==0)
		{
			eventFlags.setLevel(0,4);
			eventFlags.setLevel(3,4);
			ShootingScreen.locked=true;
			game.loader.play(0,"Gut_0","Gut_0");
			BattleData.scriptRunning=true;
		}
		else if(GameState.currentScene.getId()==1)
		{
			BattleData.scriptRunning=false;
			if(BattleData.scriptStep!=0)
			{
				BattleData.scriptStep=0;
			}
			applyPreset(1,1);
			ShootingScreen.energyMax=700;
		}
		else if(GameState.currentScene.getId()==2)
		{
			GameState.grid.setDirection(GameState.playerLayer,GameState.playerSlot,(byte)3);
		}
		else if(GameState.currentScene.getId()==3)
		{
			if(MainMenuScreen.flagThree)
			{
				game.loader.play(0,"UITs0","UITs0");
			}
		}
		else if((GameState.currentScene.getId()==5)||(GameState.currentScene.getId()==6)||(GameState.currentScene.getId()==9))
		{
		}
		else if(GameState.currentScene.getId()==11)
		{
			BattleData.bossPhase=0;
			MidiPlayer.midiResource="xh/110.mid";
			BattleData.enemyHp=(7000+100*BattleData.boss1Level);
			BattleData.enemyHpMax=(7000+100*BattleData.boss1Level);
			BattleData.bossHp=(8000+100*BattleData.boss1Level);
			BattleData.bossHpMax=(8000+100*BattleData.boss1Level);
			ShootingScreen.locked=true;
			game.loader.play(0,"Boss0","Boss3");
			BattleData.scriptRunning=true;
		}
		else if(GameState.currentScene.getId()==12)
		{
			applyPreset(2,2);
			GameState.world.setCameraBounds(70,GameState.screenHeight/2,15,15);
			ShootingScreen.direction=1;
			GameState.grid.setPosition(GameState.playerLayer,GameState.playerSlot,150,194);
			GameState.grid.setAction(GameState.playerLayer,GameState.playerSlot,(byte)44);
			GameState.world.setCameraBounds(0,GameState.screenHeight-60,15,15);
			ShootingScreen.locked=true;
			game.loader.play(0,"Gut_8","Gut_8");
			BattleData.scriptRunning=true;
			bossSpawned=true;
		}
		else if(GameState.currentScene.getId()==13)
		{
			ShootingScreen.direction=1;
		}
		else if(GameState.currentScene.getId()==18)
		{
			BattleData.lockType=5;
			BattleData.lockCount=1;
			ShootingScreen.locked=true;
			game.loader.play(0,"Lockscene","Lockscene0");
			BattleData.scriptRunning=true;
			GameState.world.setScrollLock(5,0,20,120);
		}
		else if(GameState.currentScene.getId()==22)
		{
			for(int i=0;i<BattleData.slotIds.length;i++)
			{
				for(int j=0;j<BattleData.slotIds[0].length;j++)
				{
					BattleData.slotIds[i][j]=-1;
				}
			}
			for(int i=0;i<BattleData.slotCounts.length;i++)
			{
				BattleData.slotCounts[i]=0;
			}
			BattleData.gauges[0]=750;
			BattleData.gauges[1]=750;
			BattleData.gauges[2]=750;
			BattleData.gauges[3]=750;
			BattleData.enemyHp=(4000+100*BattleData.boss2Level);
			BattleData.enemyHpMax=(4000+100*BattleData.boss2Level);
			BattleData.bossHp=(3000+100*BattleData.boss2Level);
			BattleData.bossHpMax=(3000+100*BattleData.boss2Level);
			ShootingScreen.locked=true;
			game.loader.play(0,"Gut_9","Gut_9");
			BattleData.scriptRunning=true;
		}
		else if(GameState.currentScene.getId()==23)
		{
			ShootingScreen.locked=true;
			game.loader.play(0,"Gut_10","Gut_10");
			BattleData.scriptRunning=true;
		}
		else if(GameState.currentScene.getId()==29)
		{
			BattleData.bossHp=(10000+100*BattleData.boss3Level);
			BattleData.bossHpMax=(10000+100*BattleData.boss3Level);
			ShootingScreen.locked=true;
			game.loader.play(0,"Boss3","Boss3_0");
			BattleData.scriptRunning=true;
		}
		else if(GameState.currentScene.getId()==30)
		{
			ShootingScreen.locked=true;
			game.loader.play(0,"Gut_11","Gut_11");
			BattleData.scriptRunning=true;
			GameState.grid.setDirection(GameState.playerLayer,GameState.playerSlot,(byte)3);
		}
		else if(GameState.currentScene.getId()==33)
		{
			if(this.sceneVisited==0)
			{
				ShootingScreen.locked=true;
				game.loader.play(0,"Gut_12","Gut_12");
				BattleData.scriptRunning=true;
				this.sceneVisited=1;
			}
		}
		else if(GameState.currentScene.getId()==43)
		{
		}
		else if(GameState.currentScene.getId()==41)
		{
			BattleData.lockType=11;
			BattleData.lockCount=8;
			GameState.world.setScrollLock(5,0,20,TileMap.getScrollY()/16);
			ShootingScreen.locked=true;
			game.loader.play(0,"Lockscene","Lockscene7");
			BattleData.scriptRunning=true;
		}
		if(GameState.currentScene.getId()==42)
		{
			GameState.grid.setPosition(GameState.playerLayer,GameState.playerSlot,49,256);
			BattleData.bossHp=(8000+100*BattleData.boss1Level);
			BattleData.bossHpMax=(8000+100*BattleData.boss1Level);
			BattleData.canEscape=false;
			BattleData.bossX=50;
			BattleData.bossY=210;
			BattleData.bossSize=30;
			BattleData.bossPhase=1;
			ShootingScreen.locked=true;
			bonusStage=true;
			game.loader.play(0,"Gut_13","Gut_13");
			BattleData.scriptRunning=true;
		}
		else if(GameState.currentScene.getId()==43)
		{
			game.loader.lineIndex=0;
			BattleData.bossHp=(50000+100*BattleData.boss4Level);
			BattleData.bossHpMax=(50000+100*BattleData.boss4Level);
			BattleData.enemyHp=(50000+100*BattleData.boss4Level);
			BattleData.enemyHpMax=(50000+100*BattleData.boss4Level);
			ShootingScreen.locked=true;
			game.loader.play(0,"Gut_14","Gut_14");
			BattleData.scriptRunning=true;
			bonusStage=true;
			GameState.grid.setY(GameState.playerLayer,GameState.playerSlot,GameState.grid.getY(GameState.playerLayer,GameState.playerSlot)-15);
		}
		else if(GameState.currentScene.getId()==44)
		{
			BattleData.bossMode=false;
			GameState.grid.setActive(GameState.playerLayer,GameState.playerSlot,true);
			ShootingScreen.locked=true;
			game.loader.play(0,"Gut_15","Gut_15");
			BattleData.scriptRunning=true;
		}
		else if(GameState.currentScene.getId()==45)
		{
			GameState.world.setCameraBounds(70,GameState.screenHeight-60,15,15);
			ShootingScreen.direction=10;
		}
		else if(GameState.currentScene.getId()==2)
		{
			stepIndex=0;
		}
		BattleData.lastAction=-1;
		BattleData.paused=false;
		if((GameState.currentScene.getId()!=12)&&(GameState.currentScene.getId()!=43))
		{
			GameState.grid.setAction(GameState.playerLayer,GameState.playerSlot,(byte)0);
		}
		BattleData.cameraLocked=false;
	}

	public void render(Graphics2 g)
	{
		switch(this.inputMode)
		{
			case 0:
				g.setClip(0,0,GameState.screenWidth,GameState.screenHeight);
				GameData.drawMenu(g,pendingCommand,GameFlow.mirrorLayout);
				break;
			case 1:
				drawScreen(g);
		}
	}

	public void clearSelection()
	{
		GameData.cache.reset();
		pendingCommand=(byte)-1;
		game.unsuspend();
	}

	public void handleKey2(int keyCode)
	{
		switch(this.inputMode)
		{
			case 0:
				if(keyCode==12)
				{
					GameData.game.open(pendingCommand,0);
					this.inputMode=(byte)1;
				}
				else if(keyCode==13)
				{
					clearSelection();
				}
				break;
			case 1:
				handleKeyInput(keyCode);
		}
	}

	protected void releaseResources()
	{
		for(int i=0;i<GameState.grid.getLayerCount();i++)
		{
			GameState.grid.clearLayer(i);
		}
		GameState.currentScene.release();
	}

	public void applyPendingCommand()
	{
		if(pendingCommand==0)
		{
			if(offerFlags[0]!=-1)
			{
				unitTable[0][12]=0;
				offerFlags[0]=(byte)1;
			}
		}
		else if(pendingCommand==1)
		{
			unitTable[13][12]=0;
		}
		else if(pendingCommand==2)
		{
			this.stats[0][4]+=5;
			this.stats[0][1]=(this.baseX+this.stats[0][4]*40);
			ShootingScreen.energyCap=this.stats[0][1];
			this.stats[0][2]=(this.stats[0][1]+40);
			this.stats[0][3]=(this.stats[0][3]+this.stats[0][4]*400);

			this.stats[1][4]+=5;
			this.stats[1][1]=(this.baseY+this.stats[1][4]*20);
			ShootingScreen.ammoCap=this.stats[1][1];
			this.stats[1][2]=(this.stats[1][1]+20);
			this.stats[1][3]=(this.stats[1][3]+this.stats[1][4]*200);

			this.stats[2][4]+=5;
			this.stats[2][1]=(this.baseZ+this.stats[2][4]*5);
			ShootingScreen.ammoCost=this.stats[2][1];
			this.stats[2][2]=(this.stats[2][1]+5);
			this.stats[2][3]=(this.stats[2][3]+this.stats[2][4]*1000);
		}
		else if(pendingCommand==3)
		{
			this.archiveBytes[0]=(byte)17;
			this.archiveBytes[1]=(byte)23;
			this.archiveBytes[2]=(byte)29;
			this.archiveBytes[3]=(byte)35;
			this.archiveBytes[4]=(byte)35;
			this.archiveBytes[5]=(byte)35;
			this.archiveBytes[6]=(byte)53;
			ShootingScreen.comboMax=5;
			BattleData.skillCount=6;
			ShootingScreen.variant=5;
			ShootingScreen.extraLevel=5;
		}
		else if(pendingCommand==4)
		{
			this.bonusTier=(byte)2;
		}
		else if(pendingCommand==5)
		{
			this.actionBusy=false;
			ShootingScreen.gameOver=false;
			ShootingScreen.cooldownOn=true;
			ShootingScreen.cooldownTicks=90;
			ShootingScreen.phase=0;
			GameState.grid.setLayerMode(1,(byte)0);
			GameState.grid.setLayerMode(2,(byte)0);
			GameState.grid.setLayerMode(3,(byte)0);
			pendingCommand=(byte)-1;
			ShootingScreen.energy=ShootingScreen.energyCap;
			GameState.grid.setBlinkTime(GameState.playerLayer,GameState.playerSlot,ShootingScreen.cooldownTicks);
		}
		else if(pendingCommand==6)
		{
			eventFlags.setLevel(6,10);
			eventFlags.setLevel(7,10);
			eventFlags.setLevel(8,10);
			eventFlags.setLevel(9,10);
			eventFlags.setLevel(10,10);
			eventFlags.setLevel(11,10);
		}
		else if(pendingCommand==7)
		{
			this.hintStep=1;
		}
		else if(pendingCommand==8)
		{
			this.stats[0][4]=10;
			this.stats[0][1]=(this.baseX+this.stats[0][4]*40);
			ShootingScreen.energyCap=this.stats[0][1];
			this.stats[0][2]=(this.stats[0][1]+40);
			this.stats[0][3]=(this.stats[0][3]+this.stats[0][4]*400);

			this.stats[1][4]=10;
			this.stats[1][1]=(this.baseY+this.stats[1][4]*20);
			ShootingScreen.ammoCap=this.stats[1][1];
			this.stats[1][2]=(this.stats[1][1]+20);
			this.stats[1][3]=(this.stats[1][3]+this.stats[1][4]*200);

			this.stats[2][4]=10;
			this.stats[2][1]=(this.baseZ+this.stats[2][4]*5);
			ShootingScreen.ammoCost=this.stats[2][1];
			this.stats[2][2]=(this.stats[2][1]+5);
			this.stats[2][3]=(this.stats[2][3]+this.stats[2][4]*1000);
		}
		else if(pendingCommand==9)
		{
			this.archiveBytes[0]=(byte)17;
			this.archiveBytes[1]=(byte)23;
			this.archiveBytes[2]=(byte)29;
			this.archiveBytes[3]=(byte)35;
			this.archiveBytes[4]=(byte)35;
			this.archiveBytes[5]=(byte)35;
			this.archiveBytes[6]=(byte)53;
			ShootingScreen.comboMax=5;
			BattleData.skillCount=6;
			ShootingScreen.variant=5;
			ShootingScreen.extraLevel=5;
			this.giftClaimed=(byte)1;
		}
		else if(pendingCommand==10)
		{
			ShootingScreen.selectedIndex+=50000;
		}
		else if(pendingCommand==11)
		{
			unitTable[7][12]=0;
			unitTable[12][12]=0;
			unitTable[16][12]=0;
			unitTable[18][12]=0;
			unitTable[currentLevel][12]=0;
		}
		else if(pendingCommand==12)
		{
			unitTable[10][12]=0;
			unitTable[11][12]=0;
			unitTable[14][12]=0;
			unitTable[19][12]=0;
			unitTable[21][12]=0;
			unitTable[22][12]=0;
			unitTable[currentLevel][12]=0;
		}
	}

	public void drawScreen(Graphics2 g)
	{
		g.setColor(0,0,0);
		g.fillRect(0,0,GameState.screenWidth,GameState.screenHeight);
		GameData.game.paint(g);
		if(GameData.game.state==GameData.game.finishedState)
		{
			GameData.game.state=GameData.game.idleState;
			applyPendingCommand();
		}
	}
	public void cancelAction()
	{
		game.unsuspend();
		GameData.cache.reset();
		pendingCommand=(byte)-1;
		this.actionBusy=false;
	}
	public void returnToMain()
	{
		game.unsuspend();
		GameData.cache.reset();
		pendingCommand=(byte)-1;
		this.actionBusy=false;
	}
	public boolean handleKeyInput(int keyCode)
	{
		switch(GameData.game.state)
		{
			case 1:
				if((keyCode==14)||(keyCode==0))
				{
					GameData.game.movePrevious();
				}
				else if((keyCode==15)||(keyCode==1))
				{
					GameData.game.moveNext();
				}
				else if(keyCode==12)
				{
					if(!GameData.cache.isBusy())
					{
						GameData.game.state=GameData.game.sendingState;
						PaymentScreen.onDestroy();
					}
				}
				else if(keyCode==13)
				{
					cancelAction();
					return true;
				}
				break;
			case 3:
				if(keyCode==12)
				{
					GameData.game.confirm();
				}
				else if(keyCode==13)
				{
					this.inputMode=(byte)0;
					GameData.game.close();
					return true;
				}
				break;
			case 5:
				if(keyCode==12)
				{
					if(pendingCommand==8)
					{
						this.actionBusy=false;
						pendingCommand=(byte)9;
						GameData.cache.reset();
						GameData.game.open(pendingCommand,0);
					}
					else if(pendingCommand==9)
					{
						this.actionBusy=false;
						pendingCommand=(byte)-1;
					}
					else
					{
						returnToMain();
					}
					System.out.println("发送成功:=====================:");
					return true;
				}
				break;
		}
		return  false;
	}

	public static boolean applyCheat(int flag)
	{
		if(cheatPending)
		{
			if(flag==0)
			{
				GameCanvas.pool.clear();
				musicIndex=(byte)3;
			}
			else if(flag==1)
			{
				healthValue=1;
			}
			else if(flag==2)
			{
				musicOn=(byte)1;
			}
			else if(flag==3)
			{
				musicIndex=(byte)2;
			}
			else if(flag==4)
			{
				difficulty2=(byte)1;
			}
			else if(flag==5)
			{
				soundOn=true;
			}
			else if(flag==6)
			{
				cheatLevel=1;
			}
			else if(flag==7)
			{
				cheatActive=true;
			}
			else if(flag==8)
			{
				cheatArgsA[0]=0;
				cheatCodes[0]=0;
				cheatActive=false;
				soundOn=false;
				cheatLevel=0;
			}
			else if(flag==9)
			{
				cheatMode=(byte)1;
			}
			else if(flag==10)
			{
				soundOn=true;
			}
			else if(flag==11)
			{
				cheatLevel=1;
			}
			else if(flag==12)
			{
				cheatActive=true;
				cheatBonus=(byte)6;
			}
			else if(flag==13)
			{
				cheatArgsA[1]=3;
				cheatCodes[1]=0;
				cheatActive=false;
				cheatBonus=(byte)0;
				soundOn=false;
				cheatLevel=0;
				difficulty2=(byte)0;
				musicIndex=(byte)0;
				cheatMode=(byte)0;
			}
			else if(flag==14)
			{
				musicIndex=(byte)2;
			}
			else if(flag==15)
			{
				difficulty2=(byte)1;
			}
			else if(flag==16)
			{
				difficulty2=(byte)2;
			}
			else if(flag==17)
			{
				difficulty2=(byte)3;
			}
			else if(flag==18)
			{
				musicIndex=(byte)0;
				difficulty2=(byte)0;
			}
			cheatPending=false;
		}
		return true;
	}
}
