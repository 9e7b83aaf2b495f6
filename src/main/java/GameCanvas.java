/*
 * Drives the whole game on one full-screen canvas. A frame loop repaints at a fixed period, and
 * each paint() call first updates the state held in gameState (logo, splash, loading, menus,
 * battle, purchase menu, result panel) and then draws it. Key and pointer callbacks store
 * pressedKey, releasedKey and lastKey, which processInput consumes once per frame; some states
 * also hand keys straight to BattleScreen or the commander unit. setState prepares each state, and
 * for loading it starts a thread (run) that builds the map, buildings and both armies while paint
 * shows progress and finally switches to battle. Finished battles are scored and ranked into two
 * five-row tables that are saved and restored through SaveStore.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Runnable is used by the loader thread that setState(2) starts. The canvas is also handed to
 * SaveStore.load and SaveStore.save as a StateStore; read and write handle the two ranking tables
 * and must keep the same field order.
 */
public class GameCanvas extends Canvas implements Runnable, StateStore {

    /**
     * 为true时主循环结束
     */
    boolean stopped;

    /**
     * 游戏操作变量：当前按下的按键，-111表示无
     */
    private int pressedKey;
    /**
     * 游戏操作变量：释放的按键，-111表示无
     */
    private int releasedKey;
    /**
     * 游戏操作变量：最近按下且尚未松开的按键
     */
    private int lastKey;
    /**
     * 游戏操作变量：按住按键的帧数，超过5帧后视为连按
     */
    private int keyRepeatCount;
    /**
     * Logo画面剩余帧数
     */
    private int splashFrames;
    /**
     * 进入状态8之前的游戏状态
     */
    private int savedState;
    /**
     * 游戏状态编号，决定按键处理、逻辑更新和画面绘制
     */
    int gameState;
    /**
     * 游戏是否暂停，true-暂停
     */
    private static boolean paused;
    /**
     * 加载画面结束后要进入的场景
     */
    private int sceneId;
    /**
     * 声音设置：1-开启，2-关闭
     */
    int soundSetting;
    /**
     * 资源加载总步数，用于进度计算
     */
    private int loadTotal;
    /**
     * 进度条当前显示的步数
     */
    private int loadProgress;
    /**
     * 已完成的加载步数
     */
    private int loadCount;
    /**
     * 加载阶段：0-未开始计数，1-计数加载中，2-加载完成
     */
    private byte loadStage;
    /**
     * 帮助文字分页对象
     */
    TextView helpPager;
    /**
     * 开机画面（声音选择）
     */
    private Decor splash;
    /**
     * 菜单界面对象
     */
    BattleScreen battleScreen;
    /**
     * 应用程序主类
     */
    private MyMIDlet midlet;
    /**
     * 背景音乐播放器
     */
    private MidiPlayer music;
    /**
     * 存档
     */
    public SaveStore saveStore;
    /**
     * 存档名称
     */
    String saveSlot = "save1";
    /**
     * 荣誉称号图片（10个称号纵向排列）
     */
    Image honorImage;
    /**
     * 加载画面显示的提示文字
     */
    private String tipText;
    /**
     * 加载画面随机显示的小贴士
     */
    private static String[] tips = {
            "中间键或5：控制主角攻击(按住可连续攻击)",
            "数字键1/3：选择策略模式",
            "数字键7/9：选择兵种配置类型",
            "按键*/#：(游戏中)移动画面视角",
            "我方主将死亡游戏立即结束",
            "干掉敌人的总部才能获胜",
            "阿拉伯主将是个单挑高手",
            "十字军主将适合对付一群敌人",
            "拔掉敌人的箭塔可以扫清障碍",
            "游戏菜单中可以修改兵力配比",
            "可以叫士兵回城补血以减少伤亡",
            "集结多些部队再出击能增强战斗力",
            "没钱就无法再补充士兵",
            "士兵死亡是要花钱的",
            "回到总部面前可以恢复我方部队的生命值",
            "多多利用士兵去打击敌人，那样才更容易取得胜利",
    };

    int mode = 1;
    static int tick;
    boolean needsRedraw;
    /**
     * 菜单（状态8）
     */
    private SmsPurchase menu;

    /**
     * 按键历史
     * [0]-按键值
     * [1]-按键值，松开后清零
     */
    int[][] keyHistory = new int[30][2];

    /**
     * 上一帧到本帧的间隔（毫秒）
     */
    private long frameDelta;

    /**
     * Logo图片
     */
    private Image logoImage;
    /**
     * 底部策略/兵种选择栏图片
     */
    private Image uiBar;
    /**
     * Headquarters and arrow images for a battle; unloadAssets(7) sets each of them to null when a
     * battle is left.
     */
    Image hqImage;
    Image hqOverlayImage;
    Image enemyHqImage;
    Image enemyHqOverlayImage;
    Image arrowImage;
    Image largeArrowImage;
    /**
     * Loaded by run() for every battle and, unlike most battle images, not cleared by
     * unloadAssets(7).
     */
    Image appleImage;
    /**
     * 金币图标
     */
    private Image moneyImage;
    /**
     * 兵数图标
     */
    private Image headImage;
    /**
     * Both loaded by run() for every battle and cleared by unloadAssets(7).
     */
    Image hpFullImage;
    Image hpEmptyImage;

    /**
     * 显示在金币图标旁的数值
     */
    int money;
    int enemyMoney;

    /**
     * 地图
     */
    MapView mapView;
    /**
     * 士兵（类型0~2）
     */
    private OptionItemLeft[] side0Units;
    /**
     * 士兵（类型3~5）
     */
    private OptionItemRight[] side1Units;
    /**
     * 相机
     */
    ScrollView camera;
    /**
     * 我方建筑（总部与箭塔）
     */
    Combatant[] ownBuildings;
    /**
     * 敌方建筑（总部与箭塔）
     */
    Combatant[] enemyBuildings;
    /**
     * 我方总部在armyA中的索引
     */
    int mainIndex;
    /**
     * 敌方总部在armyB中的索引
     */
    int enemyIndex;
    /**
     * 我方单位列表，第0个为主将
     */
    UnitList unitList;
    /**
     * 敌方单位列表
     */
    UnitList enemyUnitList;

    /**
     * 人物精灵素材
     */
    static Sprite[] sprites;
    /**
     * Cleared by unloadAssets(7) together with the other battle objects.
     */
    Sprite explosionSprite;
    Sprite towerSprite;
    /**
     * 加载动画与战场中的对象
     */
    Tank tank;
    /**
     * x方向震屏偏移
     */
    private int shakeX;
    /**
     * y方向震屏偏移
     */
    private int shakeY;
    /**
     * 震屏模式，1-震动中
     */
    private static byte shakeMode;
    /**
     * 震屏剩余帧数
     */
    private static int shakeTime;
    static boolean vibrationOn;
    /**
     * 战役模式的地形类型表，按[attackRow][attackCol]取值
     */
    private int[][] campaignMapTypes = {
            {-1, -1, 3}, {1, 1, 2}, {3, 1, 2}, {1, 3, 2}, {1, 1, 1}, {1, 1, 3}, {2, -1, -1},
    };
    /**
     * 地形类型，1时有天气效果
     */
    int mapType;
    /**
     * 是否从存档恢复游戏
     */
    boolean resumed;
    /**
     * 地图布局编号
     */
    int mapIndex;
    /**
     * 显示的战斗用时
     */
    private long totalTime = 0;
    /**
     * 两队士兵刷新顺序交替标记
     */
    private boolean flip;
    /**
     * 战斗已结束
     */
    private boolean roundOver;
    /**
     * 是否为战役模式
     */
    boolean isCampaign;
    /**
     * 我方阵营
     */
    static int side = 0;
    /**
     * 敌方阵营
     */
    static int enemySide;
    /**
     * 策略模式名称
     */
    private String[] attackNames;
    /**
     * 兵种配置名称
     */
    private String[] formationNames;
    /**
     * 当前策略模式
     */
    int attackSelect;
    /**
     * 当前兵种配置
     */
    int formationSelect;
    /**
     * 按键提示箭头
     */
    private Image[] arrowImages;
    /**
     * 选择栏中的光标图片
     */
    private Image cursorImage;
    /**
     * 天气图片
     */
    Image[] weatherImages = new Image[2];
    /**
     * 天气效果
     */
    private Weather weather;
    /**
     * 相机是否跟随camX/camY而不是主将
     */
    boolean freeCamera;

    /**
     * Grid read by containsValue and, in campaign mode, by computeScore, where each cell equal to
     * side adds 10 points; both loops need it to be non-null.
     */
    int[][] cityOwners;
    /**
     * 本段计时的开始时间
     */
    long startTime;
    /**
     * 累计的战斗用时
     */
    long elapsed;
    /**
     * 我方消耗
     */
    long mySpending;
    /**
     * 我方阵亡
     */
    long myLosses;
    /**
     * 敌方消耗
     */
    long enemySpending;
    /**
     * 敌方阵亡
     */
    long enemyLosses;
    /**
     * 结算面板展开高度
     */
    private int panelHeight;
    /**
     * 结算数值的右移位数，逐帧减小形成滚动效果
     */
    private int countShift;
    /**
     * 结算后进入的菜单：true-战役菜单
     */
    boolean campaignResultPending;
    /**
     * 战役中我方是否为进攻方
     */
    boolean attacker;
    /**
     * 半透明背景
     */
    private Image translucentBg;
    boolean campaignOver;
    /**
     * 双方两种士兵的初始数量
     */
    int[][] unitCount;
    /**
     * 每方士兵数量
     */
    static int maxUnits = 8;
    /**
     * 我方类型1/4的存活单位数
     */
    int meleeAlive;
    /**
     * 类型2/5的存活单位数
     */
    int rangedAlive;
    /**
     * 相机目标X
     */
    private int camX;
    /**
     * 相机目标Y
     */
    private int camY;
    /**
     * 是否胜利并计算得分
     */
    boolean victory;
    /**
     * 画面两侧的方向提示图片（横向4帧）
     */
    private Image edgeArrowImage;
    /**
     * 主将生命条图片
     */
    private Image[] lifeImages;
    /**
     * 生命条闪烁标记
     */
    private boolean blinkHp;

    /**
     * 战役模式累计得分
     */
    static long scoreAccum;
    /**
     * 本局得分是否已计入scoreAccum
     */
    private boolean scoreCounted;
    static long finalScore;
    /**
     * 竞技模式排行榜
     * [0]-阵营
     * [1]-得分
     */
    long[][] arenaRanks = new long[][]{
            {-1, 0},
            {-1, 0},
            {-1, 0},
            {-1, 0},
            {-1, 0},
    };
    /**
     * 战役模式排行榜
     * [0]-阵营
     * [1]-得分
     */
    long[][] campaignRanks = new long[][]{
            {-1, 0},
            {-1, 0},
            {-1, 0},
            {-1, 0},
            {-1, 0},
    };
    /**
     * Labels for the five rows of arenaRanks and campaignRanks, in the same order.
     */
    final String[] rankNames = new String[]{
            "第一名",
            "第二名",
            "第三名",
            "第四名",
            "第五名",
    };
    /**
     * Title i pairs with row i of scoreBands and with strip i of honorImage, which drawHonor cuts
     * into ten equal strips, so all three must keep the same order of ten.
     */
    final String[] titles = new String[]{
            "国王",
            "亲王",
            "公爵",
            "侯爵",
            "伯爵",
            "子爵",
            "男爵",
            "勋爵",
            "骑士",
            "侍从",
    };
    /**
     * Inclusive score bands, best first. rankIndex walks them from the last upward and takes the
     * first whose upper bound is at least the score, so 450 falls in {400, 499}, index 4.
     */
    private int[][] scoreBands = new int[][]{
            {800, 999},
            {700, 799},
            {600, 699},
            {500, 599},
            {400, 499},
            {300, 399},
            {200, 299},
            {100, 199},
            {50, 99},
            {0, 49},
    };

    /**
     * 初始化画布、全局配置和开机画面，并读取存档
     */
    GameCanvas(MyMIDlet midlet)
    {
        this.midlet = midlet;
        setFullScreenMode(true);
        // The screen size is fixed here; layout code reads GameUtil.screenWidth and screenHeight,
        // while getWidth and getHeight are used only for full clears and clip resets.
        GameUtil.screenWidth = 240;
        GameUtil.screenHeight = 320;
        BattleScreen.minUnitLimit = 6;
        BattleScreen.maxUnitLimit = 14;
        Globals.language = 2;
        Globals.loadingLabel = null;
        // language has just been set to 2, so loadingLabel is always the Chinese loading text.
        switch (Globals.language){
        	case 1:
        		Globals.loadingLabel="loader";
        		break;
        	case 2:
        		Globals.loadingLabel="载入游戏";
        		break;
        }
    	unitCount = null;
        // Each side starts with maxUnits split evenly between its two soldier kinds: with maxUnits
        // 8 that is 4 and 4. run() rebuilds the same table for every battle.
        unitCount = new int[][]{
                {maxUnits>>1, maxUnits>>1},
                {maxUnits>>1, maxUnits>>1},
        };
    	// No battle exists yet, so the unitList check inside resetKeys keeps it away from the
    	// commander.
    	resetKeys();
        // Sound starts off (2) until the splash screen records the player's choice.
        soundSetting = 2;
        vibrationOn = true;
        // State 1 builds the Decor splash that walks through the delay, the sound prompt and the
        // second image.
        setState(1);
        // 初始化存档并读取排行榜
        saveStore = new SaveStore();
        saveStore.setSaveName(saveSlot);
        // Rankings are loaded only when the save store already holds records; otherwise both
        // tables keep their {-1, 0} rows.
        if (saveStore.getRecordCount(saveSlot) > 0){
     	   SaveStore.load(saveSlot, this, 1);
        }
    }

    /**
     * 主渲染与逻辑更新入口
     * @param g
     */
    public final void paint(Graphics g) {
    	// While paused, music handling, input polling and state updates are all skipped; the frame
    	// is still drawn, and the pause overlay at the end handles input instead.
    	if(!paused){
        	// Music rules: with sound off the player is closed and dropped every frame; in battle
        	// (state 7) a player is created once and restarted whenever it sits in PREFETCHED; in
        	// any other state an existing player is only stopped and kept.
        	if (soundSetting == 2) {
        		stopMusic();
        	}
        	else if(gameState == 7){
                if (music == null){
                	music = new MidiPlayer();
                	music.loadSong("sound_game.mid");
                	music.restart(- 1);
                } else{
                	int playerState;
                	// 将Player状态值转换为1~5的编号
                	switch (music.player.getState()) {
                	case Player.CLOSED:
                		playerState = 5;
                		break;
                	case Player.UNREALIZED:
                		playerState = 1;
                		break;
                	case Player.REALIZED:
                		playerState = 2;
                		break;
                	case Player.PREFETCHED:
                		playerState = 3;
                		break;
                	case Player.STARTED:
                		playerState = 4;
                		break;
                	default:
                		playerState = -1;
                		break;
                	}
                	// 已预取但未播放时重新播放
                	if (playerState == 3){
                		music.restart(- 1);
                	}
                }
            }
        	else{
            	if (music != null){
            		music.stopPlayback();
                }
            }
        	if (splashFrames > 0) {
        		splashFrames--;
            }
        	// Keys are consumed before the state update, so a press recorded since the last frame
        	// affects this frame's logic and drawing.
        	processInput();

            switch (gameState){
            case 1:{
            	// 开机画面：等待->选择声音->进入
            	boolean done;
            	Decor d = splash;
                // The splash reads only the newest entry of keyHistory, which keyPressed fills
                // through recordKey with the mapped key code while state 1 is active.
                d.lastKey = d.game.keyHistory[0][0];
                // frameDelta is the real time since the previous repaint, so the 1000 ms waits
                // follow wall-clock time rather than a count of frames.
                d.elapsed += frameDelta;
                // step 1 waits 1000 ms of frameDelta and then shows the prompt, step 2 waits for a
                // soft key, and step 3 shows the second image for 1000 ms before leaving.
                switch (d.step){
                case 1:
                	if (d.elapsed >= 1000L){
                		d.step = 2;
                		d.elapsed = 0L;
                	}
                	// compactKeys removes entries that releaseKey has marked, so a held key stays
                	// visible to the splash and a released one disappears after one frame.
                	d.game.compactKeys();
                	done = false;
                	break;
                case 2:
                	switch (d.lastKey){
                	// -7 and -4 turn sound off (soundSetting 2); -6 and -3 turn it on (soundSetting 1). The
                	// codes are compared after mapKeyCode.
                	case -7:
                	case -4:
                		d.game.soundSetting = 2;
                      	d.game.releaseKey(d.lastKey);
                        d.step = 3;
                        break;
                	case -6:
                	case -3:
                		d.game.soundSetting = 1;
                      	d.game.releaseKey(d.lastKey);
                        d.step = 3;
                        break;
                	}
                	// The timer is zeroed on every waiting frame, so the 1000 ms of step 3 counts
                	// from the choice.
                	d.elapsed = 0L;
                	d.game.compactKeys();
                	done = false;
                	break;
                case 3:
                	if (d.elapsed >= 1000L){
                		d.elapsed = 0L;
                		done = true;
                		break;
                	}
                	d.game.compactKeys();
                	done = false;
                	break;
                default:
                	d.game.compactKeys();
                	done = false;
                	break;
                }
                if (done)
                {
                	// battleScreen is still null at this point, so setState(4) creates the menus;
                	// the splash images are then dropped for the garbage collector.
                	setState(4);
                	splash.image = null;
                	splash.altImage = null;
                	System.gc();
                }
                break;
            }
            case 2:{
            	// Only the battle scene (sceneId 7) has work here, driven by loadStage, which the
            	// loader thread in run() advances.
            	switch (sceneId) {
            	case 7:
            		switch (loadStage) {
            		case 0:
            			tank.update();
                        break;
            		case 1:
            			tank.update();
                        // loadProgress chases loadCount by at most one step per frame, so the bar
                        // moves smoothly even when the loader runs ahead: with loadCount 10 and
                        // loadProgress 7 the bar needs three more frames.
                        if (loadProgress < loadCount)
                        {
                            loadProgress++;
                        }
            			break;
            		case 2:
            			// setState(2) built the loading-screen Tank with no arguments; the battle
            			// replaces it with Tank(this), which updateBattle and drawWorld then use.
            			tank = null;
            			tank = new Tank(this);
            			// A campaign restores menu record 3 under saveKeyCampaign; other modes restore record
            			// 2 under saveKeySingle.
            			if (resumed) {
            				// 恢复菜单存档
            				if (isCampaign){
            					if (saveStore.getRecordSize(BattleScreen.saveKeyCampaign, 3) > 0) {
            						SaveStore.load(BattleScreen.saveKeyCampaign, battleScreen, 3);
            					}
            				} else if (saveStore.getRecordSize(BattleScreen.saveKeySingle, 2) > 0) {
            					SaveStore.load(BattleScreen.saveKeySingle, battleScreen, 2);
            				}
            			}
            			// After the optional restore the menu object is dropped; openBattleMenu
            			// creates a new one in state 30 if the menu is opened during the fight.
            			battleScreen = null;
                		resumed = false;
                        // gameState is set directly rather than through setState, so key state and
                        // keyHistory are left as they are and the battle clock started in run()
                        // keeps running.
                        gameState = 7;
            			// The alive counts start from zero and count only active units: kinds 1
            			// and 4 go to meleeAlive, kinds 2 and 5 to rangedAlive.
            			meleeAlive = 0;
            	        rangedAlive = 0;
            	        for (int i = 0; i< unitList.size(); i++){
            	        	if (((Unit) unitList.get(i)).isActive()){
            	        		switch (((Unit) unitList.get(i)).kind){
            	        		case 1:
            	        		case 4:
            	        			meleeAlive++;
            	        			break;
            	        		case 2:
            	        		case 5:
            	        			rangedAlive++;
            	        			break;
            	        		}
            	        	}
            	        }
            			break;
            		}
            		break;
            	}
            	break;
            }
            case 4:{
                // BattleScreen receives the real gap between frames, frameDelta, rather than a
                // fixed step.
                battleScreen.update(frameDelta);
                break;
            }
            case 7:{
            	updateBattle(this);
                break;
            }
            case 8:{
            	SmsPurchase sms = menu;
                // Only the two waiting states, 2 and 9, are polled here; the other purchase states
                // change only on key presses in processInput.
                switch (sms.menuState){
                case 2:
                	// State 2 waits for the send to finish. A failure returns to state 3; a
                	// success adds feePerMessage to the running total kept as a string under
                	// countKey, creating it as "0" first, then shows state 4 once countAtLeast
                	// reports totalFee reached, or state 3 otherwise. For example, a stored "2"
                	// with a fee of 2 becomes "4".
                	if (sms.sendFinished){
                		if (!sms.sendSucceeded){
                			sms.showMenu(3);
                			break;
                		}
                		if (sms.payInfo == null){
                			sms.loadPayInfo();
                		}
                		// 累加已计费的数额
                		new PreferenceStore();
                        if (!PreferenceStore.exists(sms.countKey)){
                        	PreferenceStore.create(sms.countKey);
                        	PreferenceStore.put(sms.countKey, "0");
                        }
                        int total = Integer.parseInt(PreferenceStore.get(sms.countKey)) + sms.feePerMessage;
                        PreferenceStore.put(sms.countKey, String.valueOf(total));
                        if (SmsPurchase.countAtLeast(sms.countKey, sms.totalFee)) {
                        	sms.showMenu(4);
                        }
                        else{
                        	sms.showMenu(3);
                        }
                	}
                	break;
                case 9:
                	// State 9 follows a resend started from state 8 or 11: success goes to state 3
                	// and failure to state 11, which offers another resend.
                	if (sms.sendFinished){
                		if (sms.sendSucceeded){
                			sms.showMenu(3);
                			break;
                		}
                		sms.showMenu(11);
                	}
                	break;
                }
                if (menu.menuState == 5){
                }
                else if (menu.menuState == 6) {
                }
                break;
            }
            }
        }
    	// The clip is reset before drawing so every state starts from the full canvas.
    	g.setFont(GameUtil.charFont);
		g.setClip(0, 0, this.getWidth(), this.getHeight());
        switch (gameState) {
        case -100:{
        	// 统计画面
        	drawWorld(g);
            String eventText = "游戏结束";
            String resultText = "统计画面";
            String modeName;
            if (isCampaign){
            	if (attacker)
            		modeName = "进攻";
            	else
            		modeName = "防守";
            } else {
            	modeName = "竞技";
            }

            // The checks run in order, so an enemy headquarters in state 5 counts as a win even if
            // the player's side has also fallen. If none match, the default texts stay and victory
            // keeps the false value run() gave it.
            if (enemyBuildings[enemyIndex].state == 5)
            {
            	eventText = "攻下敌方总部";
                resultText = modeName + "胜利";
                victory = true;
            }
            else if (ownBuildings[mainIndex].state == 5)
            {
            	eventText = "我方总部被攻陷";
            	resultText = modeName + "失败";
            	victory = false;
            }
            else if (((Unit) unitList.get(0)).health <= 0 || ((Unit) unitList.get(0)).health == 5)
            {
            	eventText = "我方将领被打败";
            	resultText = modeName + "失败";
            	victory = false;
            }
            // campaignResultPending decides where confirming the panel leads: BattleScreen state
            // 27 for a campaign, state 1 otherwise.
            if (isCampaign){
            	campaignResultPending = true;
            }
            else {
            	campaignResultPending = false;
            }
            // The panel grows 9 px per frame. While it is shorter than the screen, countShift stays
            // at 31 so every value shifted by it shows as about 0. Once it is full, countShift
            // drops by one per frame, so each displayed value doubles until it reaches its true
            // value. At 320 px that is about 36 frames to open and 31 frames to count up.
            if (panelHeight < GameUtil.screenHeight)
            {
                panelHeight += 9;
                countShift = 31;
            }
            else
            {
                panelHeight += 9;
                if (countShift > 0)
                {
                    countShift--;
                }
            }
            // The panel is centred vertically: with panelHeight 90 on a 320 px screen it starts at
            // y = 115. Once panelHeight passes the screen height the start goes negative and the
            // panel covers the whole screen.
            drawTiled(g, 0, (GameUtil.screenHeight - panelHeight) >> 1, GameUtil.screenWidth, panelHeight);
            int orangeColor = 0xFFAA00;
            int purpleColor = 0xAA55FF;
            int whiteColor = 0xFFFFFF;
            // While opening, only the event text is drawn and break leaves the state switch before
            // the statistics. Orange stands for side 0 and purple for side 1, so the title takes
            // the winner's colour: orange when side 0 won or side 1 lost.
            if (panelHeight > GameUtil.getCharWidth() && panelHeight < GameUtil.screenHeight){
            	// 面板展开中只显示标题
                if ((victory && side == 0)
                        || (!victory && side == 1))
                {
                    g.setColor(orangeColor);
                }
                else
                {
                    g.setColor(purpleColor);
                }
                drawAligned(g, eventText, (GameUtil.screenHeight - GameUtil.getCharWidth()) >> 1, 0);
                break;
            }
            if (panelHeight >= GameUtil.screenHeight)
            {
            	// rows is the spacing, in text lines, between statistic rows. It drops to 1 when
            	// sixteen lines would not fit: with GameUtil.getCharWidth() at 16, 3 + 256 = 259
            	// fits in 320, so rows stays 2 and rows are 32 px apart.
            	int rows = 2;
                // barWidth is the longest a share bar can be: the screen width minus the widest
                // label and 72 px, with bars ending 18 px from the right edge.
                int barWidth = GameUtil.screenWidth - GameUtil.charFont.stringWidth("我方消耗 ") - 72;
            	if (3 + (GameUtil.getCharWidth() << 4) > GameUtil.screenHeight){
            		rows = 1;
            	}
                g.setColor(0xAAAAAA);
                // Six separator lines sit one text line below each row from the battle time down
                // to the score.
                g.drawLine(18, 3 + GameUtil.getCharWidth() * (rows + 1), GameUtil.screenWidth - 18, 3 + GameUtil.getCharWidth() * (rows + 1));
                g.drawLine(18, 3 + GameUtil.getCharWidth() * ((rows << 1) + 1), GameUtil.screenWidth - 18, 3 + GameUtil.getCharWidth() * ((rows << 1) + 1));
                g.drawLine(18, 3 + GameUtil.getCharWidth() * (rows*3 + 1), GameUtil.screenWidth - 18, 3 + GameUtil.getCharWidth() * (rows*3 + 1));
                g.drawLine(18, 3 + GameUtil.getCharWidth() * ((rows << 2) + 1), GameUtil.screenWidth - 18, 3 + GameUtil.getCharWidth() * ((rows << 2) + 1));
                g.drawLine(18, 3 + GameUtil.getCharWidth() * (rows*5 + 1), GameUtil.screenWidth - 18, 3 + GameUtil.getCharWidth() * (rows*5 + 1));
                g.drawLine(18, 3 + GameUtil.getCharWidth() * (rows*6 + 1), GameUtil.screenWidth - 18, 3 + GameUtil.getCharWidth() * (rows*6 + 1));
                if ((victory && side == 0)
                        || (!victory && side == 1))
                {
                    g.setColor(orangeColor);
                }
                else
                {
                    g.setColor(purpleColor);
                }
                drawAligned(g, resultText, 3, 0);
                drawAligned(g, "战斗用时", 3 + GameUtil.getCharWidth() * rows, 1);
                // Every value shown is shifted right by countShift, so it climbs from about 0 to
                // its true value as countShift falls to 0.
                drawAligned(g, formatTime(elapsed >> countShift), 3 + GameUtil.getCharWidth() * rows, 2);
                if (side == 0)
                {
                    g.setColor(orangeColor);
                }
                else
                {
                    g.setColor(purpleColor);
                }
                drawAligned(g, "我方消耗", 3 + GameUtil.getCharWidth() * (rows << 1), 1);
            	// Each share bar is right-aligned 18 px from the edge and sized by this side's
            	// share of the combined total; the guard avoids dividing by zero when both totals
            	// are 0. For example, barWidth 100 with spending 30 against 70 gives a 30 px bar
            	// from x = 192 on a 240 px screen.
            	if (mySpending + enemySpending != 0L)
                {
                    g.fillRect(GameUtil.screenWidth - 18 - ((int) (barWidth * mySpending / (mySpending + enemySpending)) >> countShift),
                            3 + GameUtil.getCharWidth() * (rows << 1), (int) (barWidth * mySpending / (mySpending + enemySpending)) >> countShift, GameUtil.getCharWidth());
                }
                drawAligned(g, "我方阵亡", 3 + GameUtil.getCharWidth() * (rows*3), 1);
                if (myLosses + enemyLosses != 0L)
                {
                    g.fillRect(GameUtil.screenWidth - 18 - ((int) (barWidth * myLosses / (myLosses + enemyLosses)) >> countShift),
                            3 + GameUtil.getCharWidth() * (rows*3), (int) (barWidth * myLosses / (myLosses + enemyLosses)) >> countShift, GameUtil.getCharWidth());
                }
                g.setColor(whiteColor);
                // A number is drawn only when narrower than a quarter of the screen (60 px at
                // 240); otherwise a fixed phrase replaces it.
                if (GameUtil.charFont.stringWidth(String.valueOf(mySpending >> countShift)) < GameUtil.screenWidth >> 2)
                {
                    drawAligned(g, String.valueOf(mySpending >> countShift), 3 + GameUtil.getCharWidth() * (rows << 1), 2);
                } else {
                    drawAligned(g, "消耗过多", 3 + GameUtil.getCharWidth() * (rows << 1), 2);
                }
                if (GameUtil.charFont.stringWidth(String.valueOf(myLosses >> countShift)) < GameUtil.screenWidth >> 2)
                {
                    drawAligned(g, String.valueOf(myLosses >> countShift), 3 + GameUtil.getCharWidth() * (rows*3), 2);
                } else {
                	drawAligned(g, "伤亡惨重", 3 + GameUtil.getCharWidth() * (rows*3), 2);
                }
                // Enemy rows take the other side's colour.
                if (side == 0)
                {
                    g.setColor(purpleColor);
                }
                else
                {
                    g.setColor(orangeColor);
                }
                drawAligned(g, "敌方消耗", 3 + GameUtil.getCharWidth() * (rows << 2), 1);
            	if (mySpending + enemySpending != 0L)
                {
                	g.fillRect(GameUtil.screenWidth - 18 - ((int) (barWidth * enemySpending / (mySpending + enemySpending)) >> countShift),
                            3 + GameUtil.getCharWidth() * (rows << 2),
                            (int) (barWidth * enemySpending / (mySpending + enemySpending)) >> countShift,
                            GameUtil.getCharWidth());
                }
                drawAligned(g, "敌方阵亡", 3 + GameUtil.getCharWidth() * (rows*5), 1);
                if (myLosses + enemyLosses != 0L)
                {
                    g.fillRect(GameUtil.screenWidth - 18 - ((int) (barWidth * enemyLosses / (myLosses + enemyLosses)) >> countShift),
                            3 + GameUtil.getCharWidth() * (rows*5),
                            (int) (barWidth * enemyLosses / (myLosses + enemyLosses)) >> countShift,
                            GameUtil.getCharWidth());
                }
                g.setColor(whiteColor);
                if (GameUtil.charFont.stringWidth(String.valueOf(enemySpending >> countShift)) < GameUtil.screenWidth >> 2)
                {
                    drawAligned(g, String.valueOf(enemySpending >> countShift), 3 + GameUtil.getCharWidth() * (rows << 2), 2);
                } else {
                    drawAligned(g, "消耗极大", 3 + GameUtil.getCharWidth() * (rows << 2), 2);
                }
                if (GameUtil.charFont.stringWidth(String.valueOf(enemyLosses >> countShift)) < GameUtil.screenWidth >> 2)
                {
                    drawAligned(g, String.valueOf(enemyLosses >> countShift), 3 + GameUtil.getCharWidth() * (rows*5), 2);
                } else {
                	drawAligned(g, "杀敌无数", 3 + GameUtil.getCharWidth() * (rows*5), 2);
                }
                if (side == 0)
                {
                    g.setColor(orangeColor);
                }
                else
                {
                    g.setColor(purpleColor);
                }
                drawAligned(g, "得分", 3 + GameUtil.getCharWidth() * (rows*6), 1);
                g.setColor(whiteColor);
                // computeScore runs on every frame of the panel; in campaign mode scoreCounted
                // lets it fold this battle into scoreAccum only on the first call.
                long score = computeScore(myLosses, mySpending, enemyLosses, enemySpending, elapsed);
                int scoreY = 3 + GameUtil.getCharWidth() * (rows*6);
                drawAligned(g, String.valueOf(score >> countShift), scoreY, 2);
                // The title appears only once counting has finished. rankIndex gets -1 as rankRow,
                // so a top-band score is ranked against the current first place of the matching
                // table.
                if (countShift == 0){
                    int titleIndex = rankIndex(score >> countShift, -1);
                    // The honour icon sits just left of the screen centre and the title text
                    // starts at the centre, both on the score row.
                    drawHonor(g, titleIndex, (GameUtil.screenWidth >> 1) - honorImage.getWidth() - 3, scoreY);
                    g.drawString(titles[titleIndex], GameUtil.screenWidth >> 1, scoreY, 0);
                }
                // panelHeight keeps growing after the panel is full. The confirm prompt appears once it
                // is 190 px past the screen height, about 22 frames later, and input is accepted
                // only from then on.
                if (countShift <= 0 && panelHeight >= GameUtil.screenHeight + 190){
                	GameUtil.drawStatusLine(g, "确定", "", 0xFFFFFF);
                }
            }
        	break;
        }
        case 0: {
        	g.setColor(0xFFFFFF);
            g.fillRect(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        	// In Java, >> binds more loosely than -, so each coordinate is (screen size - image
        	// size) / 2, which centres the image; the same pattern centres text and images
        	// throughout this class.
        	g.drawImage(logoImage, GameUtil.screenWidth - logoImage.getWidth() >> 1, GameUtil.screenHeight - logoImage.getHeight() >> 1, 0);
        	break;
        }
        case 1: {
        	Decor d = splash;
        	// Steps 1 and 2 show altImage on black, step 2 adding the sound prompt; step 3 shows
        	// image on white.
        	switch (d.step) {
        	case 1:
        		g.setColor(0);
                g.fillRect(0, 0, d.screenWidth, d.screenHeight);
        		g.drawImage(d.altImage, d.screenWidth - d.altImage.getWidth() >> 1, d.screenHeight - d.altImage.getHeight() >> 1, 0);
        		break;
        	case 2:
        		g.setColor(0);
                g.fillRect(0, 0, d.screenWidth, d.screenHeight);
        		g.drawImage(d.altImage, d.screenWidth - d.altImage.getWidth() >> 1, d.screenHeight - d.altImage.getHeight() >> 1, 0);
        		g.setFont(GameUtil.charFont);
        		g.setColor(0xFFAA00);
        		String s = "是否开启声音";
                g.drawString(s, d.screenWidth - GameUtil.charFont.stringWidth(s) >> 1, d.screenHeight >> 2, 0);
        		// The left soft-key label means sound on and the right one sound off, matching the
        		// halves tested in pointerPressed.
        		GameUtil.drawStatusLine(g, "是", "否", 0xFFFFFF);
        		break;
        	case 3:
        		g.setColor(0xFFFFFF);
                g.fillRect(0, 0, d.screenWidth, d.screenHeight);
        		g.drawImage(d.image, d.screenWidth - d.image.getWidth() >> 1, d.screenHeight - d.image.getHeight() >> 1, 0);
        		break;
        	}
      	 	break;
        }
        case 2:{
            // 加载画面：进度百分比、加载动画和小贴士
            g.setColor(0x000000);
            g.fillRect(0, 0, getWidth(), getHeight());
        	int percent;
        	// percent uses the smoothed loadProgress; the catch yields 0 while loadTotal is still
        	// 0, before run() sets it. With 11 of 22 steps the label shows 50%.
        	try {
        		percent = loadProgress * 100 / loadTotal;
            } catch (Exception e) {
            	percent = 0;
            }
        	g.setColor(0xFFFFFF);
            // The label is centred using the width of the label plus " 88%", so it does not shift
            // as the digits change, and it sits midway in the space above the tank sprite.
            g.drawString(Globals.loadingLabel + " " + percent + "%",
            		GameUtil.screenWidth - GameUtil.charFont.stringWidth(Globals.loadingLabel + " 88%") >> 1,
            		tank.sprite.top - GameUtil.charFont.getHeight() >> 1, 0);
            tank.render(g);
            g.setColor(0xFFAA00);
            // A tip that fits on one line is centred below the tank; a longer one is wrapped by
            // WrappedText, starting half a character in from the left.
            if (GameUtil.charFont.stringWidth(tipText) < GameUtil.screenWidth){
            	g.drawString(tipText, GameUtil.screenWidth - GameUtil.charFont.stringWidth(tipText) >> 1,
            			tank.sprite.getY() + tank.sprite.getBoundsHeight() + GameUtil.getCharWidth(), 0);
            	break;
            }
            // 文字过长时换行绘制
            WrappedText.drawWrappedText(g, tipText, GameUtil.screenWidth - GameUtil.getCharWidth(), GameUtil.getCharWidth() >> 1,
            		tank.sprite.getY() + tank.sprite.getBoundsHeight() + GameUtil.getCharWidth(), GameUtil.getCharWidth());
        	break;
        }
        case 4:{
        	battleScreen.paint(g);
        	break;
        }
        case 5:
        	drawHelp(g);
        	break;
        case 6:
        	drawHelp(g);
        	break;
        case 7:{
        	drawWorld(g);
        	break;
        }
        case 8:{
        	// Each purchase state clears to black and paints its dialog; the status-line labels
        	// match the keys processInput accepts in that state, and states with no case show only
        	// black.
        	SmsPurchase sms = menu;
        	g.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
            g.setColor(0x000000);
            g.fillRect(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        	switch (sms.menuState) {
        	case 1:
        		sms.dialog.paint(g, 0xFFFFFF);
        		GameUtil.drawStatusLine(g, "点播", "返回", 0xFFFFFF);
        		break;
        	case 3:
        		sms.dialog.paint(g, 0xFFFFFF);
        		GameUtil.drawStatusLine(g, "确定", "返回", 0xFFFFFF);
        		break;
        	case 4:
        		sms.dialog.paint(g, 0xFFFFFF);
        		GameUtil.drawStatusLine(g, "继续游戏", "", 0xFFFFFF);
        		break;
        	case 8:
        		sms.dialog.paint(g, 0xFFFFFF);
        		GameUtil.drawStatusLine(g, "是", "否", 0xFFFFFF);
        		break;
        	case 11:
        		sms.dialog.paint(g, 0xFFFFFF);
        		GameUtil.drawStatusLine(g, "再发", "返回", 0xFFFFFF);
        		break;
        	}
        	break;
        }
        case 14:{
        	// State 14 is a blank screen; processInput leaves it on key -7 for the state held in
        	// savedState.
        	g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
            break;
        }
        }
        // 暂停时绘制提示
        if (paused){
        	drawTiled(g, 0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
            g.setColor(0xFFFFFF);
            g.drawString("是否继续游戏", GameUtil.screenWidth - GameUtil.charFont.stringWidth("是否继续游戏") >> 1, GameUtil.screenHeight >> 1, 0);
            GameUtil.drawStatusLine(g, "继续游戏", "退出游戏", 0xFFFFFF);
            processInput();
        }
    }

    /**
     * 绘制帮助文字分页
     * @param g
     */
    final void drawHelp(Graphics g){
    	g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        helpPager.paint(g, 0xFFFFFF);
        g.setColor(0xFFFFFF);
        g.drawString(helpPager.page + "/" + helpPager.pageCount,
        		GameUtil.screenWidth - GameUtil.charFont.stringWidth(helpPager.page + "/" + helpPager.pageCount) >> 1, GameUtil.screenHeight - 2 - GameUtil.getCharWidth(), 0);
        // The page-turn label appears only when there is more than one page.
        if (helpPager.pageCount > 1){
        	GameUtil.drawStatusLine(g, "翻页", "返回", 0xFFFFFF);
        	return;
        }
       	GameUtil.drawStatusLine(g, "", "返回", 0xFFFFFF);
    }

    /**
     * 每帧处理记录下的按键
     */
    private void processInput() {
        // 暂停状态下的按键处理
        if (paused){
            // While paused only the overlay keys count: -7 sets stopped, which ends frameLoop and
            // saves the sound setting; -6 or -5 resume and reset startTime so the paused time is
            // not added to elapsed. Both pending keys are discarded.
            switch (this.pressedKey){
            case -7:
            	stopped = true;
            	break;
            case -6:
            case -5:
            	paused = false;
            	startTime = System.currentTimeMillis();
        		break;
            }
            this.pressedKey = -111;
            this.releasedKey = -111;
            return;
        }
        // 按住*或#时持续移动视角
    	if (lastKey == KEY_STAR || lastKey == KEY_POUND){
    		pressedKey = lastKey;
    	}
        switch (gameState) {
        // Auto-repeat for the purchase menu: after the first press is consumed, keyRepeatCount
        // grows by one per frame while the key is held, and from the seventh frame after the
        // press, once it exceeds 5, the held key is reissued every frame.
        case 8:
        	if (pressedKey == -111 && lastKey != 0) {
        		if (keyRepeatCount > 5) {
        			pressedKey = lastKey;
        			break;
        		}
        		keyRepeatCount++;
        	}
            break;
        }

        if (pressedKey != -111) {
            switch (gameState) {
            case -100:{
            	switch (pressedKey){
                case -7:
                case -6:
                case -5:
                	// The first confirm during the count-up skips to the final values; leaving
                	// needs the panel to have grown 190 px past the screen height, when the prompt
                	// is shown.
                	if (countShift > 0)
                    {
                        countShift = 0;
                        break;
                    }
                	if (panelHeight >= GameUtil.screenHeight + 190){
                        if (campaignResultPending)
                    	{
                    		// Campaign results return to BattleScreen state 27; both paths free
                    		// the battle through unloadAssets(7).
                    		setState(4);
                    		battleScreen.setState(27);
                    		unloadAssets(7);
                    		translucentBg = null;
                    	} else {
                    		setState(4);
                    		battleScreen.setState(1);
                    		unloadAssets(7);
                    		// 成绩进入排行榜时更新存档
                    		if (!isCampaign && recordScore(computeScore(myLosses, mySpending, enemyLosses, enemySpending, elapsed))){
                    			SaveStore.deleteStore(saveSlot);
                    			SaveStore.save(saveSlot, this, 1);
                    		}
                    		translucentBg = null;
                    		honorImage = null;
                    	}
                    }
                    break;
            	}
                break;
            }
            case 7:{
            	if (!roundOver) {
            		switch (pressedKey){
            		case -6:
            			// Play time up to now is banked into elapsed before the menu opens, so
            			// time spent in the menu is not counted from the old startTime.
            			elapsed = elapsed + System.currentTimeMillis() - startTime;
            			openBattleMenu();
            			break;
            		case KEY_POUND:
            			// The first # press switches to a free camera at the commander, with camX
            			// at least half a screen (120 px at 240); later presses move it 11 px
            			// right. Example: a commander at posX 50 gives camX 120.
            			if (!freeCamera) {
            				freeCamera = true;
            				camX = ((Unit) unitList.get(0)).posX < GameUtil.screenWidth >> 1 ? GameUtil.screenWidth >> 1 : ((Unit) unitList.get(0)).posX;
            				camY = ((Unit) unitList.get(0)).posY;
            				break;
            			}
            			camX = camX + 11 < GameUtil.screenWidth >> 1 ? GameUtil.screenWidth >> 1 : camX + 11;
            			break;
            		case KEY_STAR:
            			// * mirrors #: the first press starts at the commander, capped at the map
            			// width minus half a screen, and later presses move 11 px left under the
            			// same cap.
            			if (!freeCamera) {
            				freeCamera = true;
            				camX = ((Unit) unitList.get(0)).posX > mapView.width - (GameUtil.screenWidth >> 1)
            						? mapView.width - (GameUtil.screenWidth >> 1) : ((Unit) unitList.get(0)).posX;
            				camY = ((Unit) unitList.get(0)).posY;
            				break;
            			}
            			camX = camX - 11 > mapView.width - (GameUtil.screenWidth >> 1)
            					? mapView.width - (GameUtil.screenWidth >> 1) : camX - 11;
            			break;
            		}
            	}
            	break;
            }
            case 8:{
            	switch (pressedKey){
            	case -7: {
            		SmsPurchase sms = menu;
            		// Key -7 backs out: states 1, 8 and 11 go to state 5, and state 3 goes to
            		// state 6 once isPurchased is set, or to state 5 otherwise.
            		switch (sms.menuState){
            		case 1:
            			sms.showMenu(5);
            			break;
            		case 3:
            			if (sms.isPurchased){
            				sms.showMenu(6);
            				break;
            			}
            			sms.showMenu(5);
            			break;
            		case 8:
            		case 11:
            			sms.showMenu(5);
            			break;
            		}
            		break;
            	}
            	case -6: {
            		SmsPurchase sms = menu;
            		// Key -6 confirms. From state 1 it loads the payment data and asks for
            		// confirmation (state 8) when hasFreeMessages is set, otherwise starts sending
            		// at once (state 2); state 3 always starts sending; state 4 moves to state 7.
            		switch (sms.menuState){
            		case 1:
            			sms.loadPayInfo();
            			if (sms.hasFreeMessages){
            				sms.showMenu(8);
            				break;
            			}
            			sms.showMenu(2);
            			sms.startSending();
            			break;
            		case 3:
            			sms.loadPayInfo();
            			sms.showMenu(2);
            			sms.startSending();
            			break;
            		case 4:
            			sms.showMenu(7);
            			break;
            		case 8:
            		case 11:
            			// Both flags are cleared before a resend so the state 9 check in paint
            			// waits for the new SmsSender thread instead of reading the previous
            			// result.
            			sms.sendFinished = false;
            			sms.sendSucceeded = false;
            			new SmsSender(sms).start();
            			sms.showMenu(9);
            			break;
            		}
            		break;
            	}
            	// Keys -2 and -1 page the dialog down and up when one exists.
            	case -2: {
            		SmsPurchase sms = menu;
            		if (sms.dialog != null){
            			sms.dialog.pageDown();
            		}
            		break;
            	}
            	case -1: {
            		SmsPurchase sms = menu;
            		if (sms.dialog != null){
            			sms.dialog.pageUp();
            		}
            		break;
            	}
            	}
            	break;
            }
            case 14:
            	switch (pressedKey){
            	case -7:
            		// Leaving state 14: a saved state 4 is restored directly, keeping the menu as
            		// it was, while a saved state 7 goes through setState, which resets input and
            		// key history.
            		switch (savedState) {
            		case 4:
                		gameState = savedState;
                    	break;
            		case 7:
            			setState(7);
            			break;
            		}
            		break;
            	}
            	break;
            }
            // Each press is handled in one frame; the held-key paths above reissue it when needed.
            this.pressedKey = -111;
        }

        if (this.releasedKey != -111){
        	this.releasedKey = -111;
        }
    }

    /**
     * 重置按键状态
     */
    private void resetKeys(){
        // -111 marks no pending key. Called by setState and hideNotify; once a battle exists it
        // also calls clearInputs on the commander, unitList entry 0.
        this.pressedKey = -111;
        this.releasedKey = -111;
        lastKey = 0;
    	keyRepeatCount = 0;
        if (unitList != null) {
        	((Unit) unitList.get(0)).clearInputs();
        }
    }
    /**
     * 按键按下
     */
    public final void keyPressed(int keyCode) {
    	// Every press is stored for processInput and as lastKey for held-key behaviour; states 1,
    	// 4 and 7 also act on it here, outside the frame update.
    	pressedKey = keyCode;
    	lastKey = keyCode;
        switch (gameState){
        case 1:{
        	Decor d = splash;
        	// The splash stores the mapped code in keyHistory, where paint reads it.
        	int key = mapKeyCode(keyCode);
            d.game.gameAction(key);
            d.game.recordKey(key);
            return;
        }
        case 4:
        	battleScreen.handleKeyPress(keyCode);
            return;
        case 7:
        	((Unit) unitList.get(0)).pressKey(keyCode);
        	// The raw key has already gone to the commander; 1/3 and 7/9 then step the strategy
        	// and formation selections within their arrays, stopping at the ends rather than
        	// wrapping.
        	switch (pressedKey){
        	case KEY_NUM1:
        		if (attackSelect > 0){
        			attackSelect--;
        			return;
        		}
        		break;
        	case KEY_NUM3:
        		if (attackSelect < attackNames.length - 1){
        			attackSelect++;
        			return;
        		}
        		break;
        	case KEY_NUM5:
        		return;
        	case KEY_NUM7:
        		if (formationSelect > 0){
        			formationSelect--;
        			return;
        		}
        		break;
        	case KEY_NUM9:
        		if (formationSelect < formationNames.length - 1){
        			formationSelect++;
        		}
        		break;
        	}
        	break;
        }
    }

    /**
     * 按键松开
     */
    public final void keyReleased(int keyCode) {
    	// Clearing lastKey ends auto-repeat, camera panning and the one-frame arrow hints drawn by
    	// drawWorld.
    	releasedKey = keyCode;
    	lastKey = 0;
    	keyRepeatCount = 0;
    	switch (gameState){
    	case 1:{
    		Decor d = splash;
        	int key = mapKeyCode(keyCode);
            d.game.releaseKey(key);
            return;
        }
        case 4:
            battleScreen.handleKeyRelease(keyCode);
            return;
        case 7:
        	((Unit) unitList.get(0)).releaseKey(keyCode);
            break;
        }
    }

    /**
     * 触屏按下
     */
    public final void pointerPressed(int x,int y) {
    	// Soft-key hit areas are the two halves of a strip one font height tall at the bottom of
    	// the screen: with a 16 px font on 240x320 the left one covers x 0 to 119, y 304 to 319.
    	// While paused, left resumes and right stops the loop.
    	if (paused){
    		if (GameUtil.intersects(x, y, 1, 1, 0, GameUtil.screenHeight - GameUtil.charFont.getHeight(), GameUtil.screenWidth >> 1, GameUtil.charFont.getHeight())){
    			paused = false;
    			startTime = System.currentTimeMillis();
    			return;
        	}
    		if (GameUtil.intersects(x, y, 1, 1, GameUtil.screenWidth >> 1, GameUtil.screenHeight - GameUtil.charFont.getHeight(), GameUtil.screenWidth >> 1, GameUtil.charFont.getHeight())){
    			stopped = true;
        	}
            return;
        }
		switch (gameState) {
		case -100:{
			// A tap on the left soft key acts as a confirm key on the result panel, with the same
			// two steps and the same saving rule.
			if (GameUtil.intersects(x, y, 1, 1, 0, GameUtil.screenHeight - GameUtil.charFont.getHeight(), GameUtil.screenWidth >> 1, GameUtil.charFont.getHeight())){
            	if (countShift > 0)
                {
                    countShift = 0;
                    return;
                }
            	if (panelHeight >= GameUtil.screenHeight + 190) {
                	if (campaignResultPending)
                	{
                		setState(4);
                		battleScreen.setState(27);
                		unloadAssets(7);
                		translucentBg = null;
                		return;
                	}
            		setState(4);
            		battleScreen.setState(1);
            		unloadAssets(7);
            		// 成绩进入排行榜时更新存档
            		if (!isCampaign && recordScore(computeScore(myLosses, mySpending, enemyLosses, enemySpending, elapsed))){
            			SaveStore.deleteStore(saveSlot);
            			SaveStore.save(saveSlot, this, 1);
            		}
            		translucentBg = null;
            		honorImage = null;
                }
        	}
        	break;
        }
		case 1:{
			Decor splash = this.splash;
			switch (splash.step) {
            case 2:
    			// splash.screenWidth and splash.screenHeight hold the screen size. The left half means sound on, the
    			// right half sound off.
    			if (GameUtil.intersects(x, y, 1, 1, 0, splash.screenHeight - GameUtil.charFont.getHeight(), splash.screenWidth >> 1, GameUtil.charFont.getHeight())){
    				splash.game.soundSetting = 1;
                	splash.step = 3;
                	return;
            	}
    			if (GameUtil.intersects(x, y, 1, 1, splash.screenWidth >> 1, splash.screenHeight - GameUtil.charFont.getHeight(), splash.screenWidth >> 1, GameUtil.charFont.getHeight())){
                	splash.game.soundSetting = 2;
                	splash.step = 3;
             	}
            	break;
        	}
			return;
		}
		case 4:
			battleScreen.handlePointer(x, y);
			return;
		case 7:
			// 策略模式选择区
			if (GameUtil.intersects(x, y, 1, 1, 27, GameUtil.screenHeight - uiBar.getHeight(), 115, uiBar.getHeight() >> 1)){
				attackSelect = (x - 27) / 23;
				return;
			}
			// 兵种配置选择区
			if (GameUtil.intersects(x, y, 1, 1, 61, GameUtil.screenHeight - (uiBar.getHeight() >> 1), 115, uiBar.getHeight() >> 1)){
				formationSelect = (x - 61) / 23;
				return;
			}
			if (GameUtil.intersects(x, y, 1, 1, 0, GameUtil.screenHeight - GameUtil.charFont.getHeight(), GameUtil.screenWidth >> 1, GameUtil.charFont.getHeight())){
				// The left soft key opens the battle menu after banking play time, as key -6 does.
				elapsed = elapsed + System.currentTimeMillis() - startTime;
				openBattleMenu();
				return;
			}
			break;
		}
    }

    public final void pointerReleased(int x, int y) {
	}

    /**
     * 记录按键：移到历史记录的最前面
     * @param keyCode
     */
    public final int recordKey(int keyCode) {
    	// Keeps keyHistory most-recent-first without duplicates. A key already present moves to
    	// slot 0 and the entries before it shift down one; a new key shifts entries down into the
    	// first empty slot. Example: [A, B, C, 0] recording C gives [C, A, B, 0], then D gives [D,
    	// C, A, B]. With all 30 slots used and the key absent, nothing changes.
    	for (int i = 0; i < keyHistory.length; i++) {
			if (keyHistory[i][0] == keyCode) {
				for (int i1 = i; i1>0; i1--) {
					keyHistory[i1][0] = keyHistory[i1-1][0];
					keyHistory[i1][1] = keyHistory[i1-1][1];
				}
				keyHistory[0][0] = keyCode;
				keyHistory[0][1] = keyCode;
				return keyCode;
			}
			if (keyHistory[i][0] == 0) {
				for (int i1 = i; i1 > 0; i1--) {
					keyHistory[i1][0] = keyHistory[i1-1][0];
					keyHistory[i1][1] = keyHistory[i1-1][1];
				}
				keyHistory[0][0] = keyCode;
				keyHistory[0][1] = keyCode;
				return keyCode;
			}
		}
    	return keyCode;
    }
    /**
     * 标记按键已松开
     * @param keyCode
     */
    public final int releaseKey(int keyCode) {
    	// Only the flag column is cleared; the entry stays until compactKeys removes it, so a
    	// press and release within one frame is still seen once by the splash.
    	for (int i = 0; i < keyHistory.length; i++) {
    		if (keyHistory[i][0] == keyCode) {
				keyHistory[i][1] = 0;
				break;
			}
		}
    	return keyCode;
    }
    /**
     * 从按键历史中移除已松开的按键
     */
    public final void compactKeys() {
    	// Walks entries up to the first empty slot; each entry whose flag is 0 is overwritten by
    	// shifting the later entries one slot toward the front.
    	for (int i = 0; i<keyHistory.length; i++) {
    		if (keyHistory[i][0] == 0) {
				return;
			}
			if (keyHistory[i][1] == 0) {
				for (int i1 = i; i1 < keyHistory.length-1 && keyHistory[i1][0] != 0; i1++) {
					keyHistory[i1][0] = keyHistory[i1+1][0];
					keyHistory[i1][1] = keyHistory[i1+1][1];
				}
			}
		}
	}
    /**
     * 清空按键历史
     */
    public final void clearKeys() {
    	// Zeroes key codes and flags from slot 0 onward; setState calls it so a new state starts
    	// without key history.
    	for (int i = 0; i < keyHistory.length-1; i++) {
			keyHistory[i][0] = 0;
			keyHistory[i][1] = 0;
		}
	}

    /**
     * 将-22/-21键码映射为-7/-6
     * @param keyCode
     * @return
     */
	public static int mapKeyCode(int keyCode){
    	// Applied only to splash-screen keys, so -22 and -21 pick the same sound options as -7 and
    	// -6.
    	int result = keyCode;
    	switch (keyCode) {
		case -22:
			result = -7;
			break;
		case -21:
			result = -6;
			break;
		}
    	return result;
    }
    /**
     * 获取按键对应的游戏动作
     * @param keyCode
     * @return
     */
	public final int gameAction(int keyCode){
    	// getGameAction throws IllegalArgumentException for an invalid key code; the catch turns
    	// that into 0.
    	int result = 0;
    	try {
			result = getGameAction(keyCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return result;
    }
    /**
     * 随机选一条小贴士并进入战斗的加载画面
     */
    final void startLoading() {
        // sceneId must be set before setState(2), which unloads the old battle and builds the
        // loading Tank based on it, and the loader thread reads it again in run().
        this.tipText = tips[GameUtil.randomRange(0, tips.length - 1)];
        this.sceneId = 7;
        this.setState(2);
    }
    /**
     * 主循环，结束后保存声音设置
     */
    final void frameLoop() {
        // baseTime marks the last repaint; the loop runs until stopped is set from the pause
        // overlay.
        long baseTime = System.currentTimeMillis();
        while (!this.stopped) {
        	long now = System.currentTimeMillis();
        	// A frame is repainted only after more than GameUtil.framePeriod ms have passed, and
        	// frameDelta records the real gap. Otherwise the loop sleeps for the rest of the
        	// period: with framePeriod 50 and 20 ms gone, it sleeps 30 ms.
        	if (now > baseTime + GameUtil.framePeriod){
                this.frameDelta = now - baseTime;
                baseTime = now;
                repaint();
                continue;
            }
            try {
                Thread.sleep(GameUtil.framePeriod - (now - baseTime));
            } catch (InterruptedException e) {
            }
        }
        new PreferenceStore();
        // On exit the sound choice is saved under "sound", creating the record first if needed.
        if (!PreferenceStore.exists("sound")){
        	PreferenceStore.create("sound");
        }
        PreferenceStore.put("sound", String.valueOf(this.soundSetting));
    }

    /**
     * 关闭并释放背景音乐
     */
    private void stopMusic() {
        // Closing and dropping both the Player and the MidiPlayer makes the next battle frame with
        // sound on build a fresh one.
        if (this.music != null){
        	MidiPlayer m = this.music;
        	if (m.player != null) {
        		m.player.close();
                m.player = null;
        	}
        	this.music = null;
        }
    }
    /**
     * 战斗画面的逻辑更新：胜负判定、单位、相机、天气和震屏
     * @param game
     */
    private void updateBattle(GameCanvas game) {
        // End checks run in this order: own headquarters, enemy headquarters, then the commander.
        // When a headquarters stops being active the round ends and the camera is pinned to it;
        // the result panel opens only once its state reaches 5, so the camera stays on it until
        // then. The rest of this method still runs in the frame that switches state.
        if (!ownBuildings[game.mainIndex].isActive()) {
            roundOver = true;
            freeCamera = true;
            this.camX = ownBuildings[game.mainIndex].drawX;
            this.camY = ownBuildings[game.mainIndex].drawY;
            if (ownBuildings[mainIndex].state == 5) {
            	setState(-100);
            }
        } else if (!enemyBuildings[enemyIndex].isActive()) {
            roundOver = true;
            freeCamera = true;
            this.camX = enemyBuildings[enemyIndex].drawX;
            this.camY = enemyBuildings[enemyIndex].drawY;
            if (enemyBuildings[enemyIndex].state == 5) {
            	setState(-100);
            }
        } else if (((Unit) unitList.get(0)).state == 2
        		|| ((Unit) unitList.get(0)).state == 8)
        {
            // When the commander falls, freeCamera is cleared so the camera follows the commander;
            // the panel opens at state 8.
            roundOver = true;
            freeCamera = false;
            if (((Unit) unitList.get(0)).state == 8) {
            	setState(-100);
            }
        }

        // 两队士兵交替先后刷新
        for (int i = 0; i < side0Units.length; i++) {
            if (flip){
                side1Units[i].refresh();
                side0Units[i].refresh();
            } else {
                side0Units[i].refresh();
                side1Units[i].refresh();
            }
            flip = !flip;
        }

        for (int i = 0; i < ownBuildings.length; i++) {
			ownBuildings[i].update();
		}
        for (int i = 0; i < enemyBuildings.length; i++) {
        	enemyBuildings[i].update();
        }
        // The camera follows the commander unless free camera is on, which also holds after a
        // headquarters falls.
        if (!freeCamera) {
            camera.updateScroll(((Unit) unitList.get(0)).posX, ((Unit) unitList.get(0)).posY, 6, 6, mapView.width, mapView.image.getHeight());
        } else {
        	camera.updateScroll(this.camX, this.camY, 6, 6, mapView.width, mapView.image.getHeight());
        }

        {
        	// 按相机位置重新排列地面图块的横坐标
        	MapView mapView = this.mapView;
        	// Ground tiles are laid out from the tile boundary at or left of the view: if
        	// -camera.offset is 250 and tileWidth 100, startX is 200 and tiles sit at 200, 300,
        	// 400 and on.
        	int startX = -game.camera.offset / mapView.tileWidth * mapView.tileWidth;
        	for (int i = 0; i < mapView.tileX.length; i++) {
        		mapView.tileX[i] = startX + i * mapView.tileWidth;
			}
		}

        // The Tank built at the end of loading is updated on every battle frame.
        if (tank != null) {
            tank.update();
        }

        // 天气效果
        if (mapType == 1) {
        	Weather w = weather;
            if (w.active){
            	if (w.dir == -1) {
                    if (w.delay == 0) {
                        // dir -1 drifts driftX down and +1 up, one step every delay frames. step
                        // grows by one every 112 frames, making the drift slower, until it reaches
                        // limit (10 or 11). The direction then reverses.
                        w.driftX--;
                        if (w.step < w.limit){
                            if (w.tickCounter == 0) {
                                w.step++;
                                w.tickCounter = 111;
                            } else{
                                w.tickCounter--;
                            }
                            w.delay = w.step;
                        } else {
                            w.dir = 1;
                            w.limit = GameUtil.randomRange(10, 11);
                            w.step = 0;
                            w.delay = 0;
                        }
                    } else
                        w.delay--;
                } else {
                    if (w.delay == 0) {
                        w.driftX++;
                        if (w.step < w.limit){
                            if (w.tickCounter == 0) {
                                w.step++;
                                w.tickCounter = 111;
                            } else{
                                w.tickCounter--;
                            }
                            w.delay = w.step;
                        } else {
                            w.dir = -1;
                            w.limit = GameUtil.randomRange(10, 11);
                            w.step = 0;
                            w.delay = 0;
                        }
                    } else
                        w.delay--;
                }
                // windState在0~3之间循环
                if (w.windTimer == 0) {
                    if (w.windState == 0)
                        w.windState = 1;
                    else if (w.windState == 1)
                        w.windState = 2;
                    else if (w.windState == 2)
                        w.windState = 3;
                    else if (w.windState == 3)
                        w.windState = 0;

                    // windState 0 lasts 3 to 11 frames and draws nothing in drawWorld; states 1 to
                    // 3 last 11 to 33 frames, state 2 using the second weather image.
                    if (w.windState == 0)
                        w.windTimer = GameUtil.randomRange(3, 11);
                    else
                        w.windTimer = GameUtil.randomRange(11, 33);
                } else
                    w.windTimer--;
                // frame climbs to frameCount with random pauses of 0 to 2 frames, then wraps to 0;
                // drawWorld subtracts it from drawY, so the image rises as frame grows.
                if (w.frame < w.frameCount) {
                    if (w.frameDelay == 0) {
                        w.frame++;
                        w.frameDelay = GameUtil.randomRange(0, 2);
                    } else
                        w.frameDelay--;
                } else
                    w.frame = 0;

                // This swing also uses dir, so reversing the swing also reverses the driftX drift
                // above.
                if (w.dir > 0) {
                    if (w.swing > w.swingLimit) {
                        w.dir = -w.dir;
                        w.swingLimit = GameUtil.randomRange(w.swingRange >> 1, w.swingRange);
                    }
                } else if (w.dir < 0 && -w.swing > w.swingLimit) {
                    w.dir = -w.dir;
                    w.swingLimit = GameUtil.randomRange(w.swingRange >> 1, w.swingRange);
                }
                w.swing += w.dir;
            }
            // While frame is 0 the effect is given a new random x at least 50 px from either map
            // edge.
            if (weather.frame == 0) {
                weather.drawX = GameUtil.randomRange(50, mapView.width - 50);
            }
        }
        // 震屏
        if (shakeMode == 1) {
            // A shake lasts the 11 frames set by shake(); on the first of them the device also
            // vibrates for 222 ms.
            if (shakeTime > 0){
                if (shakeTime == 11){
                	this.midlet.vibrate(222);
                }
                // Each axis flips around zero: a negative offset becomes 0 to 2, zero becomes one
                // of -2, -1, 1 or 2, and a positive one becomes -2, -1 or 0, so the view jitters
                // by at most 2 px each way.
                if (this.shakeX < 0){
                	this.shakeX = GameUtil.randomRange(0, 2);
                } else if (this.shakeX == 0){
                	this.shakeX = GameUtil.randomRange(1, 2);
                    switch (GameUtil.randomRange(1, 4)) {
                    case 1:
                    	this.shakeX = -2;
                        break;
                    case 2:
                    	this.shakeX = -1;
                        break;
                    case 3:
                    	this.shakeX = 1;
                        break;
                    case 4:
                    	this.shakeX = 2;
                        break;
                    }
                } else{
                    switch (GameUtil.randomRange(1, 3)) {
                    case 1:
                    	this.shakeX = -2;
                        break;
                    case 2:
                    	this.shakeX = -1;
                        break;
                    case 3:
                    	this.shakeX = 0;
                        break;
                    }
                }

                if (this.shakeY < 0) {
                	this.shakeY = GameUtil.randomRange(0, 2);
                } else if (this.shakeY == 0){
                	this.shakeY = GameUtil.randomRange(1, 2);
                    switch (GameUtil.randomRange(1, 4)) {
                    case 1:
                    	this.shakeY = -2;
                        break;
                    case 2:
                    	this.shakeY = -1;
                        break;
                    case 3:
                    	this.shakeY = 1;
                        break;
                    case 4:
                    	this.shakeY = 2;
                        break;
                    }
                } else {
                    switch (GameUtil.randomRange(1, 3)) {
                    case 1:
                    	this.shakeY = -2;
                        break;
                    case 2:
                    	this.shakeY = -1;
                        break;
                    case 3:
                    	this.shakeY = 0;
                        break;
                    }
                }
                shakeTime--;
            } else {
                // When the time runs out both offsets return to 0 and drawWorld stops applying
                // them.
                shakeMode = 0;
                shakeTime = 0;
                this.shakeX = 0;
                this.shakeY = 0;
            }
        }
    }
    final void unusedHook() { }

    /**
     * 释放指定场景的资源
     * @param state
     */
    final void unloadAssets(int state) {
    	// Releases references for the given state; the System.gc call at the end runs for every
    	// value, including ones with no case.
    	switch (state){
    	case 0:
    		logoImage = null;
    		break;
    	case 5:
    		helpPager = null;
    		break;
    	case 6:
    		helpPager = null;
    		break;
    	// Leaving a battle drops its images and objects, including the static sprites, and closes
    	// the music. Images that run() loads only when null, such as arrowImages, attackNames,
    	// lifeImages and edgeArrowImage, are kept.
    	case 7:
    		logoImage = null;
    		uiBar = null;
    		hqImage = null;
    		hqOverlayImage = null;
    		enemyHqImage = null;
    		enemyHqOverlayImage = null;
    		arrowImage = null;
    		largeArrowImage = null;
    		moneyImage = null;
    		headImage = null;
            mapView = null;
            side0Units = null;
            side1Units = null;
            camera = null;
            ownBuildings = null;
            enemyBuildings = null;
            unitList = null;
            enemyUnitList = null;
            sprites = null;
            explosionSprite = null;
            towerSprite = null;
            tank = null;
            hpFullImage = null;
            hpEmptyImage = null;
            stopMusic();
    		break;
    	case 8:
    		menu = null;
    		break;
    	}
    	System.gc();
    }

    /**
     * 切换游戏状态并初始化该状态所需的数据
     * @param state
     */
    final void setState(int state) {
    	// Input is reset before the new state's setup, and keyHistory is cleared after it, just
    	// before gameState changes.
    	resetKeys();
        switch (state){
        case -100:
        	// Entering the result panel banks play time since startTime, so it belongs where the
        	// battle clock is running; scoreCounted is cleared so the campaign average is updated
        	// once for this battle.
        	elapsed = elapsed + System.currentTimeMillis() - startTime;
        	scoreCounted = false;
            panelHeight = 0;
            // countShift starts at 0, but paint sets it to 31 on the first frame while the panel
            // is still opening.
            countShift = 0;
            if (translucentBg == null)
            {
            	translucentBg = GameUtil.loadImage("translucence");
            }
            if (honorImage == null)
            {
            	honorImage = GameUtil.loadImage("img_honor");
            }
            break;
    	case 0:
            logoImage = null;
            logoImage = GameUtil.loadImage("logo_dangle");
        	// For example, with framePeriod 50 the logo stays 1111 / 50 = 22 frames.
        	splashFrames = (int) (1111L / GameUtil.framePeriod);
            break;
        case 1:
            splash = new Decor(this, GameUtil.screenWidth, GameUtil.screenHeight);
            break;
        case 2:{
        	// A resumed battle keeps the menu until loading stage 2 has read the saved battle into it.
        	if (!resumed) {
        	battleScreen = null;
        	}
        	switch (sceneId) {
			case 7:
				// Starting a battle load clears everything left from the previous battle, then a
				// Tank without the canvas serves as the loading animation.
				unloadAssets(7);
				tank = new Tank();
				break;
			}
        	// Counters restart at stage 0, where paint only animates; run() moves to stage 1 when
        	// it starts counting.
        	loadProgress = 0;
        	loadCount = 0;
        	loadStage = 0;
        	// 在线程中加载资源
        	new Thread(this).start();
        	break;
        }
        case 4:
        	if (battleScreen == null) {
        		// The first entry creates the menus in state 0; later entries reuse the object and
        		// reset it to state 0.
        		battleScreen = new BattleScreen(this, GameUtil.screenWidth, GameUtil.screenHeight, 0);
        		break;
        	}
        	battleScreen.setState(0);
        	break;
        case 8:
        	savedState = gameState;
            break;
        }
        clearKeys();
		gameState = state;
		System.gc();
    }

    /**
     * 加载线程，按sceneId分步加载资源
     */
    public final void run() {
        switch (sceneId){
        // For sceneId 4, loadTotal is taken from loadProgress before counting starts, and
        // gameState is set straight to 4 at the end.
        case 4:
        	unloadAssets(4);
			loadStep();
			loadStep();
			loadStep();
            loadTotal = loadProgress;
            loadProgress = 0;
            loadStage = 1;
            loadStep();
            loadStep();
            loadStep();
            gameState = 4;
            return;
    	case 7: {
    		// There are 22 loadStep calls below when the six sprites are loaded, which happens
    		// every time because setState(2) clears sprites first, so the bar reaches 100%.
    		loadTotal = 22;
			loadStage = 1;
			GameUtil.initTables();
			loadStep();
	        // Per-battle flags and counters are reset before anything else is built.
	        roundOver = false;
	        victory = false;
	        meleeAlive = 0;
	        rangedAlive = 0;
	        mySpending = 0L;
	        myLosses = 0L;
	        enemySpending = 0L;
	        enemyLosses = 0L;
			loadStep();
			if (sprites == null){
				// Six sprites are loaded in the order of unit kinds 0 to 5; OptionItemLeft units
				// below use kinds 0 to 2 and OptionItemRight units kinds 3 to 5.
				sprites = new Sprite[6];
		        sprites[0] = new Sprite("/spr_man_11.sprite", "/image_man_11.png");
		        loadStep();
		        sprites[1] = new Sprite("/spr_man_12.sprite", "/image_man_12.png");
		        loadStep();
		        sprites[2] = new Sprite("/spr_man_13.sprite", "/image_man_13.png");
		        loadStep();
		        sprites[3] = new Sprite("/spr_man_21.sprite", "/image_man_21.png");
		        loadStep();
		        sprites[4] = new Sprite("/spr_man_22.sprite", "/image_man_22.png");
		        loadStep();
		        sprites[5] = new Sprite("/spr_man_23.sprite", "/image_man_23.png");
			}
	        // enemySide is always the other side, so side and enemySide are 0 and 1 in some order.
	        if (side == 0) {
	        	enemySide = 1;
			}
	        else {
	        	enemySide = 0;
			}
	        loadStep();
	        if (moneyImage == null) {
	        	moneyImage = GameUtil.loadImage("image_money");
	      	}
	        loadStep();
	        if (headImage == null) {
	        	headImage = GameUtil.loadImage("image_head");
	      	}
	        loadStep();
	        hpFullImage = GameUtil.loadImage("image_hp_1");
	        hpEmptyImage = GameUtil.loadImage("image_hp_2");
	        appleImage = GameUtil.loadImage("image_apple");
	        loadStep();
	        freeCamera = false;
	        attackSelect = 0;
	        // Each battle starts with strategy 0 and formation 1.
	        formationSelect = 1;
	        // Images and names that survive between battles are loaded only when null;
	        // unloadAssets(7) does not clear them.
	        if (arrowImages == null) {
	        	arrowImages = new Image[] {GameUtil.loadImage("img_dir1_an"),
		                GameUtil.loadImage("img_dir3_an"),
		                GameUtil.loadImage("img_dir7_an"),
		                GameUtil.loadImage("img_dir9_an"),
		        };
			}
	        loadStep();
	        if (attackNames == null) {
	        	attackNames = new String[]{"进攻敌方", "跟随主将", "追杀敌将", "回城补血", "进攻敌城"};
			}
	        loadStep();
	        if (formationNames == null) {
	        	formationNames = new String[]{"随机", "平均", "预设", "近战", "远攻"};
			}
	        loadStep();
	        // The selection bar and the second life image depend on the player's side.
	        if (side == 0) {
	        	uiBar = GameUtil.loadImage("image_ui1");
	  	      	lifeImages = new Image[]{
	    				GameUtil.loadImage("life1"),
	    				GameUtil.loadImage("S_life2"),
	    		};
			} else{
				uiBar = GameUtil.loadImage("image_ui2");
	  	      	lifeImages = new Image[]{
	    				GameUtil.loadImage("life1"),
	    				GameUtil.loadImage("A_life2"),
	    		};
			}
	        loadStep();
	        cursorImage = GameUtil.loadImage("image_x");
	        loadStep();
	        GameUtil.loadImage("1");
	        loadStep();
	        GameUtil.loadImage("image_jian");
	        int[][] grid = null;
	        // 选择地图布局与地形
	        if (!resumed) {
	        	// Resumed games keep the mapIndex and mapType they already hold.
	        	if (isCampaign) {
	                // For example, row 1 with column 2 gives layout 3 and terrain
	                // campaignMapTypes[1][2] = 2.
	                mapIndex = BattleScreen.attackRow * 3 + BattleScreen.attackCol - 2;
	                mapType = campaignMapTypes[BattleScreen.attackRow][BattleScreen.attackCol];
	        	}
				else {
	                // Arena battles draw a layout from 0 to 16 and replace 0, 9 and 11 with 1; the
	                // terrain is 1 to 3, and only 1 adds weather.
	                mapIndex = GameUtil.randomRange(0, 16);
	                if (mapIndex == 0 || mapIndex == 9 || mapIndex == 11)
	                	mapIndex = 1;
	                mapType = GameUtil.randomRange(1, 3);
				}
			}

	        // 第0行为建筑布局：1-我方总部，2-我方箭塔，3-敌方总部，4-敌方箭塔
	        if (mapIndex == 0){
	        	// Each row-0 column becomes a building at x = column * 100, so a 12-column layout
	        	// puts the two headquarters at 0 and 1100.
	        	grid = new int[][] {
	            		{1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3},
	            		{1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3},
	            		new int[12], new int[12], new int[12], new int[12], new int[12], new int[12],
	            };
			}
	        else if (mapIndex == 1) {
	        	grid = new int[][] {
	          		{1, 2, 2, 2, 2, 2, 2, 0, 4, 4, 4, 4, 4, 3},
	          		{1, 4, 4, 4, 4, 4, 4, 0, 4, 4, 4, 4, 4, 3},
	          		new int[14], new int[14], new int[14], new int[14], new int[14], new int[14],
	          	};
			}
	        else if (mapIndex == 2) {
	        	grid = new int[][] {
	        		{1, 2, 2, 2, 2, 0, 0, 4, 4, 4, 4, 3},
	        		{1, 0, 0, 0, 0, 0, 0, 4, 4, 4, 4, 3},
	        		new int[12], new int[12], new int[12], new int[12], new int[12], new int[12],
	          	};
			}
	        else if (mapIndex == 3) {
	        	grid = new int[][] {
	            		{1, 0, 2, 0, 0, 2, 2, 0, 0, 4, 4, 0, 0, 4, 0, 3},
	            		{1, 0, 0, 0, 0, 0, 0, 0, 0, 4, 4, 0, 0, 4, 0, 3},
	            		new int[16], new int[16], new int[16], new int[16], new int[16], new int[16],
	           	};
			}
	        else if (mapIndex == 4) {
	        	grid = new int[][] {
		        		{1, 2, 2, 0, 0, 0, 2, 2, 0, 0, 4, 4, 0, 0, 0, 4, 4, 3},
		        		{1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 4, 0, 0, 0, 4, 4, 3},
		        		new int[18], new int[18], new int[18], new int[18], new int[18], new int[18],
		        	};
			}
        	else if (mapIndex == 5) {
    	      	grid = new int[][] {
    	        		{1, 2, 0, 0, 2, 2, 2, 2, 4, 4, 4, 4, 0, 0, 4, 3},
    	        		{1, 0, 0, 0, 0, 0, 0, 0, 4, 4, 4, 4, 0, 0, 4, 3},
    	        		new int[16], new int[16], new int[16], new int[16], new int[16], new int[16],
    	        	};
    		} else if (mapIndex == 6) {
        		grid = new int[][] {
        	   		{1, 2, 2, 2, 2, 2, 2, 2, 2, 4, 4, 4, 4, 4, 4, 4, 4, 3},
        	   		{1, 0, 0, 0, 0, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 3},
        	   		new int[18], new int[18], new int[18], new int[18], new int[18], new int[18],
        	   	};
    		} else if (mapIndex == 7) {
        		grid = new int[][] {
        	   		{1, 2, 2, 2, 2, 2, 2, 2, 2, 4, 4, 4, 4, 4, 4, 4, 4, 3},
        	   		{1, 0, 0, 0, 0, 0, 0, 0, 0, 4, 4, 4, 4, 4, 4, 4, 4, 3},
        	   		new int[18], new int[18], new int[18], new int[18], new int[18], new int[18],
        	   	};
    		} else if (mapIndex == 8) {
        		grid = new int[][] {
        	   		{1, 2, 2, 2, 0, 0, 2, 2, 2, 4, 4, 4, 0, 0, 4, 4, 4, 3},
        	   		{1, 0, 0, 0, 0, 0, 0, 0, 0, 4, 4, 4, 0, 0, 4, 4, 4, 3},
        	   		new int[18], new int[18], new int[18], new int[18], new int[18], new int[18],
        	   	};
    		} else if (mapIndex == 9) {
            	grid = new int[][] {
            	   		{1, 0, 2, 4, 0, 2, 0, 4, 4, 2, 2, 0, 2, 0, 4, 2, 0, 3},
            	   		{1, 0, 2, 4, 0, 2, 0, 4, 4, 2, 2, 0, 2, 0, 4, 2, 0, 3},
            	   		new int[18], new int[18], new int[18], new int[18], new int[18], new int[18],
            	   	};
        	} else if (mapIndex == 10) {
            	grid = new int[][] {
            	   		{1, 2, 2, 2, 2, 0, 2, 0, 2, 4, 0, 4, 0, 4, 4, 4, 4, 3},
            	   		{1, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 4, 0, 4, 4, 4, 4, 3},
            	   		new int[18], new int[18], new int[18], new int[18], new int[18], new int[18],
            	   	};
        	} else if (mapIndex == 11) {
            	grid = new int[][] {
            	   		{1, 4, 2, 4, 2, 4, 2, 4, 2, 4, 2, 4, 2, 4, 2, 4, 2, 3},
            	   		{1, 4, 2, 4, 2, 4, 2, 4, 2, 4, 2, 4, 2, 4, 2, 4, 2, 3},
            	   		new int[18], new int[18], new int[18], new int[18], new int[18], new int[18],
            	   	};
        	} else if (mapIndex == 12) {
        		grid = new int[][] {
        	   		{1, 0, 0, 0, 0, 2, 0, 0, 0, 0, 4, 0, 0, 0, 0, 3},
        	   		{1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 0, 0, 0, 3},
        	   		new int[16], new int[16], new int[16], new int[16], new int[16], new int[16],
        	   	};
    		} else if (mapIndex == 13) {
            	grid = new int[][] {
            	   		{1, 2, 0, 0, 2, 2, 0, 2, 4, 0, 4, 4, 0, 0, 4, 3},
            	   		{1, 0, 0, 0, 0, 0, 0, 0, 4, 0, 4, 4, 0, 0, 4, 3},
            	   		new int[16], new int[16], new int[16], new int[16], new int[16], new int[16],
            	   	};
        	} else if (mapIndex == 14) {
	        	grid = new int[][] {
	    	   		{1, 2, 2, 0, 0, 0, 0, 0, 0, 0, 0, 4, 4, 3},
	    	   		{1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 4, 3},
	    	   		new int[14], new int[14], new int[14], new int[14], new int[14], new int[14],
	    	   	};
			} else if (mapIndex == 15) {
	        	grid = new int[][] {
	        		{1, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 3},
	        		{1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 3},
	        		new int[14], new int[14], new int[14], new int[14], new int[14], new int[14],
	        	};
			} else if (mapIndex == 16) {
	        	grid = new int[][] {
	        		{1, 0, 0, 2, 0, 2, 4, 0, 4, 0, 0, 3},
	        		{1, 0, 0, 0, 0, 0, 4, 0, 4, 0, 0, 3},
	        		new int[12], new int[12], new int[12], new int[12], new int[12], new int[12],
	        	};
			} else if (mapIndex == 17) {
    	        grid = new int[][] {
    	        	{1, 0, 0, 3},
    	        	{1, 0, 0, 3},
    	        	{1, 0, 0, 3},
    	        	{1, 0, 0, 3},
    	        	{1, 0, 0, 3},
    	        	{1, 0, 0, 3},
    	        	{1, 0, 0, 3},
    	        	{1, 0, 0, 3},
    	        };
    		}
	        mapView = new MapView(GameUtil.screenWidth, GameUtil.screenHeight, grid, mapType);
        	loadStep();
        	int myCount = 0, enemyCount = 0;
        	// 战役模式下移除一方的箭塔
        	if (isCampaign) {
        		// In a campaign the attacker fights without its own towers (2) and the defender
        		// faces no enemy towers (4); both headquarters stay.
        		if (attacker) {
        			for (int i0 = 0; i0<grid[0].length; i0++) {
        				switch (grid[0][i0]) {
        				case 2:
        					grid[0][i0] = 0;
        					break;
        				}
    				}
				} else {
        			for (int i0 = 0; i0<grid[0].length; i0++) {
        				switch (grid[0][i0]) {
        				case 4:
        					grid[0][i0] = 0;
        					break;
        				}
    				}
				}
			}
        	// Buildings are counted first so the two arrays are sized exactly.
        	for (int i0 = 0; i0<grid[0].length; i0++) {
				switch (grid[0][i0]){
				case 1:
				case 2:
					myCount++;
					break;
				case 3:
				case 4:
					enemyCount++;
					break;
				}
			}
        	ownBuildings = new Combatant[myCount];
	        enemyBuildings = new Combatant[enemyCount];
	        int indexA = 0;
	        int indexB = 0;
        	// Columns are scanned left to right, so ownBuildings and enemyBuildings are in map order. Every layout
        	// has 1 in column 0 and 3 in the last column, so mainIndex is always 0 and enemyIndex
        	// is always the last index of enemyBuildings.
        	for (int i1 = 0; i1<grid[0].length; i1++){
        		if (grid[0][i1] != 0){
	        		switch (grid[0][i1]){
		        	case 1:
		        		// Each building stands on the map's ground line at its column times 100,
		        		// owned by side or enemySide.
		        		ownBuildings[indexA] = new Combatant(this, grid[0][i1], i1 * 100, mapView.groundY, side);
		        		mainIndex = indexA;
		        		indexA++;
		        		break;
		        	case 2:
		        		ownBuildings[indexA] = new Combatant(this, grid[0][i1], i1 * 100, mapView.groundY, side);
		        		indexA++;
		        		break;
		        	case 3:
		        		enemyBuildings[indexB] = new Combatant(this, grid[0][i1], i1 * 100, mapView.groundY, enemySide);
		        		enemyIndex = indexB;
		        		indexB++;
		        		break;
		        	case 4:
		        		enemyBuildings[indexB] = new Combatant(this, grid[0][i1], i1 * 100, mapView.groundY, enemySide);
		        		indexB++;
		        		break;
	        		}
        		}
        	}
        	loadStep();
            // unitCount is rebuilt for every battle, so each kind starts with maxUnits / 2 units.
            unitCount = null;
            unitCount = new int[][]{
                    {maxUnits>>1, maxUnits>>1},
                    {maxUnits>>1, maxUnits>>1},
            };
        	unitList = new UnitList();
            enemyUnitList = new UnitList();
            // 128为地图的地面区域高度，17为士兵纵向间距
            if (side == 0) {
            	// Side 0 placement: the commander (kind 0) stands 32 px right of the own
            	// headquarters' hit box and 96 px below groundY; kind 1 lines up at x 96 and kind
            	// 2 at x 64, 17 px apart downward from groundY, so with 4 of each the rows are at
            	// groundY + 0, 17, 34 and 51. unitCount rows sum to maxUnits, so every slot gets a
            	// unit.
            	int first = unitCount[0][0];
            	int second = unitCount[0][1];
            	side0Units = new OptionItemLeft[1 + maxUnits];
        		side0Units[0] = new OptionItemLeft(this, 0, side, 0, true, true,
        				ownBuildings[mainIndex].getHitX() + ownBuildings[mainIndex].getHitWidth() + 32, mapView.groundY + 128 - 32);
                // Each commander is added first, so unitList.get(0) is the player's commander, as
                // the rest of the class relies on.
                unitList.add(side0Units[0]);
        		for (int j = 1; j < side0Units.length; j++) {
              	  if (first > 0){
              		side0Units[j] = new OptionItemLeft(this, 1, side, j, false, true, 96, mapView.groundY + (unitCount[0][0] - first) * 17);
              		first--;
              	  } else if (second > 0){
				    side0Units[j] = new OptionItemLeft(this, 2, side, j, false, true, 64, mapView.groundY + (unitCount[0][1] - second) * 17);
				  	second--;
				  }
                  unitList.add(side0Units[j]);
        		}
            	int enemyFirst = unitCount[1][0];
            	int enemySecond = unitCount[1][1];
            	// The enemy mirrors this near the right edge: commander 32 px left of the enemy
            	// headquarters' hit box, kind 4 at map width - 112 and kind 5 at map width - 80.
            	side1Units = new OptionItemRight[1 + maxUnits];
            	side1Units[0] = new OptionItemRight(this, 3, enemySide, 0, true, false,
            			enemyBuildings[enemyIndex].getHitX() - 32, mapView.groundY + 128 - 32);
                enemyUnitList.add(side1Units[0]);
            	for (int j = 1; j < side1Units.length; j++) {
            		if (enemyFirst > 0){
                		side1Units[j] = new OptionItemRight(this, 4, enemySide, j, false, false, mapView.width - 32 - 16 - 64,
                				mapView.groundY + (unitCount[1][0] - enemyFirst) * 17);
                		enemyFirst--;
                	} else if (enemySecond > 0){
            		    side1Units[j] = new OptionItemRight(this, 5, enemySide, j, false, false, mapView.width - 16 - 64,
            		    		mapView.groundY + (unitCount[1][1] - enemySecond) * 17);
            		    enemySecond--;
            		}
                    enemyUnitList.add(side1Units[j]);
            	}
			} else {
				// For side 1 the arrays swap roles: OptionItemRight units (kinds 3 to 5) form the
				// player's army on the left and OptionItemLeft units (kinds 0 to 2) the enemy on
				// the right, at the same positions as above.
				int first = unitCount[1][0];
				int second = unitCount[1][1];
            	side1Units = new OptionItemRight[1 + maxUnits];
            	side1Units[0] = new OptionItemRight(this, 3, side, 0, true, true,
            			ownBuildings[mainIndex].getHitX() + ownBuildings[mainIndex].getHitWidth() + 32, mapView.groundY + 128 - 32);
                unitList.add(side1Units[0]);
            	for (int j = 1; j < side1Units.length; j++) {
            		if (first > 0){
                		side1Units[j] = new OptionItemRight(this, 4, side, j, false, true, 96, mapView.groundY + (unitCount[1][0] - first) * 17);
                		first--;
                	} else if (second > 0){
            		    side1Units[j] = new OptionItemRight(this, 5, side, j, false, true, 64, mapView.groundY + (unitCount[1][1] - second) * 17);
            		    second--;
            		}
                    unitList.add(side1Units[j]);
            	}
            	int enemyFirst = unitCount[0][0];
            	int enemySecond = unitCount[0][1];
            	side0Units = new OptionItemLeft[1 + maxUnits];
        		side0Units[0] = new OptionItemLeft(this, 0, enemySide, 0, true, false,
        				enemyBuildings[enemyIndex].getHitX() - 32, mapView.groundY + 128 - 32);
                enemyUnitList.add(side0Units[0]);
        		for (int j = 1; j < side0Units.length; j++) {
              	  if (enemyFirst > 0){
              		  side0Units[j] = new OptionItemLeft(this, 1, enemySide, j, false, false, mapView.width - 32 - 16 - 64,
              				  mapView.groundY + (unitCount[0][0] - enemyFirst) * 17);
              		  enemyFirst--;
              	  } else if (enemySecond > 0){
				    side0Units[j] = new OptionItemLeft(this, 2, enemySide, j, false, false, mapView.width - 16 - 64,
				    		mapView.groundY + (unitCount[0][1] - enemySecond) * 17);
				    enemySecond--;
				  }
                  enemyUnitList.add(side0Units[j]);
        		}
			}
	        loadStep();
	        // Arena battles always count the player as the attacker; campaign and resumed games
	        // keep the stored value.
	        if (!resumed && !isCampaign) {
				attacker = true;
			}
	        loadStep();
	        camera = new ScrollView(GameUtil.screenWidth, GameUtil.screenHeight);
	        if (mapType == 1){
	        	// Weather exists only for terrain 1.
	        	weather = new Weather(this, GameUtil.randomRange(50, mapView.width - 50), mapView.groundY, 30, mapView.groundY);
	        	weather.active = true;
	        }
	        // The battle clock starts here and elapsed is cleared for the new battle.
	        startTime = System.currentTimeMillis();
	        elapsed = 0L;
			if (edgeArrowImage == null) {
				edgeArrowImage = GameUtil.loadImage("jiant");
			}
	        loadStep();
	        // The pause holds the finished bar on screen for 1111 ms while paint keeps animating
	        // the tank.
	        GameUtil.sleep(1111L);
	        // Stage 2 tells paint() to build the tank and switch to state 7 on its next
	        // frame.
	        loadStage = 2;
	        break;
    	}
    	}
	}
    /**
     * 完成一个加载步骤
     */
	private void loadStep(){
		// Steps count only in stage 1; each also asks for garbage collection and sleeps 1 ms.
		if (loadStage == 1) {
			loadCount++;
            System.gc();
            GameUtil.sleep(1L);
		}
	}
    /**
     * 绘制战场与界面
     * @param g
     */
    private void drawWorld(Graphics g) {
    	// World drawing is shifted by camera.offset, plus the shake offsets while shaking; both
    	// are undone in reverse order before the HUD.
    	g.translate(camera.offset, 0);
        if (shakeMode == 1) {
        	g.translate(shakeX, shakeY);
        }
    	// 地面图块，只绘制可见部分
    	MapView mapView = this.mapView;
    	for (int i = 0; i < mapView.tileX.length; i++) {
			// A tile is drawn only if it overlaps the view from ScrollView.cameraX to cameraX +
			// ScrollView.screenWidth.
			if (mapView.tileX[i] - ScrollView.screenWidth < ScrollView.cameraX && mapView.tileX[i] > ScrollView.cameraX - mapView.tileWidth) {
				g.drawImage(mapView.image, mapView.tileX[i], 0, 0);
			}
		}

        // 天气
        if (mapType == 1){
        	Weather w = weather;
            if (w.active){
                // Weather draws nothing in windState 0; state 2 uses the second image and states 1
                // and 3 the first.
                if (w.windState == 2)
                    g.drawImage(w.owner.weatherImages[1], w.drawX + w.driftX, w.drawY - w.frame, 0);
                else if (w.windState == 1 || w.windState == 3)
                    g.drawImage(w.owner.weatherImages[0], w.drawX + w.driftX, w.drawY - w.frame, 0);
            }
        }

        for (int i = 0; i < ownBuildings.length; i++) {
        	ownBuildings[i].paint(g);
        	ownBuildings[i].paintIdleTrail(g);
		}
        for (int i = 0; i < enemyBuildings.length; i++) {
        	enemyBuildings[i].paint(g);
        	enemyBuildings[i].paintIdleTrail(g);
		}

    	// 合并双方单位并按y从小到大排序
        UnitList byY = new UnitList();
        for (int j = 0; j < unitList.size(); j++) {
        	byY.add(unitList.get(j));
		}
        for (int j = 0; j < enemyUnitList.size(); j++) {
        	byY.add(enemyUnitList.get(j));
		}
        Unit other = null;
        for (int j = 0; j < byY.size()-1; j++) {
        	Unit current = (Unit) byY.get(j);
    		for (int i1 = j + 1; i1 < byY.size(); i1++) {
    			other = (Unit) byY.get(i1);
    			if (current.posY >= other.posY) {
    				byY.set(current, i1);
					current = other;
					byY.set(current, j);
				}
			}
		}

        // 再复制一份按底部y排序，用于绘制单位的弹出层
        UnitList byBottomY = new UnitList();
        for (int j = 0; j < byY.size(); j++) {
        	byBottomY.add(byY.get(j));
		}
        for (int j = 0; j < byBottomY.size()-1; j++) {
        	Unit current = (Unit) byBottomY.get(j);
    		for (int i1 = j + 1; i1 < byBottomY.size(); i1++) {
    			other = (Unit) byBottomY.get(i1);
    			if (current.getBottomY() >= other.getBottomY()) {
    				byBottomY.set(current, i1);
					current = other;
					byBottomY.set(current, j);
				}
			}
		}

		// Each unit is drawn after the popups whose bottom lies above its posY, so popups are
		// layered with the units by depth; popups left over are drawn after the last unit.
		int index = 0, index2 = 0;
        if (tank != null) {
        	// 以battle为界分前后两组绘制，battle夹在中间
            UnitList behind = new UnitList();
            UnitList inFront = new UnitList();
            UnitList popupsBehind = new UnitList();
            UnitList popupsInFront = new UnitList();
            for (int i = 0; i < byY.size(); i++) {
                // Units with posY below tank.sprite.getFootY() are drawn before the tank, the
                // rest after.
                if (((Unit) byY.get(i)).posY < tank.sprite.getFootY()) {
                    behind.add(byY.get(i));
                } else {
                    inFront.add(byY.get(i));
                }
            }
            for (int i = 0; i < byBottomY.size(); i++) {
                if (((Unit) byBottomY.get(i)).getBottomY() < tank.sprite.getFootY()) {
                    popupsBehind.add(byBottomY.get(i));
                } else {
                    popupsInFront.add(byBottomY.get(i));
                }
            }
            for (int i = 0; i < behind.size(); i++) {
                if (index < popupsBehind.size()) {
                    Unit current = (Unit) behind.get(i);
                    other = (Unit) popupsBehind.get(index);
                    try {
                    	for (; other.getBottomY() < current.posY; other = (Unit) popupsBehind.get(index)) {
                    		other.paintPopup(g);
                    		index++;
                    		if (index >= popupsBehind.size()){
                    			break;
                    		}
                    	}
                    } catch (Exception e) {
                    	e.printStackTrace();
                    }
                }
                ((Unit) behind.get(i)).paint(g);
            }
            while (index < popupsBehind.size()) {
                other.paintPopup(g);
                index++;
                if (index >= popupsBehind.size()){
                    break;
            	}
                other = (Unit) popupsBehind.get(index);
            }
            tank.render(g);
            for (int i = 0; i < inFront.size(); i++) {
                if (index2 < popupsInFront.size()) {
                    Unit current = (Unit) inFront.get(i);
                    other = (Unit) popupsInFront.get(index2);
                    try{
                    	for (; other.getBottomY() < current.posY; other = (Unit) popupsInFront.get(index2)) {
                    		other.paintPopup(g);
                    		index2++;
                    		if (index2 >= popupsInFront.size()){
                    			break;
                    		}
                    	}
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
                ((Unit) inFront.get(i)).paint(g);
            }
            while (index2 < popupsInFront.size()) {
                other.paintPopup(g);
                index2++;
                if (index2 >= popupsInFront.size()){
                    break;
                }
                other = (Unit) popupsInFront.get(index2);
            }
        }
        else {
        	// Without a tank the same interleaving runs over all units as one group.
        	for (int i = 0; i < byY.size(); i++){
            	if (index2 < byBottomY.size()){
                    Unit current = (Unit) byY.get(i);
                    for (other = (Unit) byBottomY.get(index2); other.getBottomY() < current.posY; other = (Unit) byBottomY.get(index2)) {
                        other.paintPopup(g);
                        index2++;
                        if (index2 >= byBottomY.size()){
                            break;
                    	}
                    }
            	}
            	((Unit) byY.get(i)).paint(g);
            }
	        while (index2 < byBottomY.size()) {
	            other.paintPopup(g);
	            index2++;
	            if (index2 >= byBottomY.size()){
	                break;
	            }
	            other = (Unit) byBottomY.get(index2);
	        }
        }

        // Headquarters overlays and shot trails go over every unit.
        ownBuildings[mainIndex].paintOverlay(g);
        enemyBuildings[enemyIndex].paintOverlay(g);
        for (int i = 0; i < ownBuildings.length; i++) {
        	ownBuildings[i].paintShotTrail(g);
        }
        for (int i = 0; i < enemyBuildings.length; i++) {
        	enemyBuildings[i].paintShotTrail(g);
        }

        if (tank != null){
            Cannon cannon = tank.shell;
            // The shell is drawn only while active and at least partly inside the view; frame 0 is
            // used for direction 1 and frame 2 otherwise.
            if (cannon.state != 0){
                // 只绘制在屏幕内的部分
                if (cannon.sprite.getX() < -cannon.game.camera.offset + GameUtil.screenWidth
                        && cannon.sprite.getX() + cannon.sprite.getBoundsWidth() > -cannon.game.camera.offset)
                {
                    g.setClip(0, 0, cannon.game.mapView.width, GameUtil.screenHeight);
                    if (cannon.direction == 1){
                    	cannon.sprite.setFrame(0);
                    } else {
                    	cannon.sprite.setFrame(2);
                    }
                    cannon.sprite.paint(g);
                }
            }
        }
        if (shakeMode == 1) {
        	g.translate(-shakeX, -shakeY);
		}
        g.translate(-camera.offset, 0);
        // From here the HUD is drawn in screen coordinates.
        g.setClip(0, 0, this.getWidth(), this.getHeight());

        // 底部选择栏
        uiBar.getHeight();
        g.drawImage(uiBar, 0, GameUtil.screenHeight - uiBar.getHeight(), 0);
        int attackY = GameUtil.screenHeight - uiBar.getHeight() + 2;
        // The cursor steps by its own width plus 1 px per index, from x 26 for strategy and x 63
        // for formation.
        g.drawImage(cursorImage, attackSelect * (cursorImage.getWidth() + 1) + 26, attackY, 0);
        int attackArrowY = attackY + ((uiBar.getHeight() >> 1) - arrowImages[0].getHeight() >> 1);
        // Drawing an arrow hint clears lastKey, so each number-key press shows its arrow for one
        // frame.
        if (lastKey == KEY_NUM1){
            g.drawImage(arrowImages[0], 13, attackArrowY, 0);
            lastKey = 0;
        }
        if (lastKey == KEY_NUM3){
        	g.drawImage(arrowImages[1], 143, attackArrowY, 0);
        	lastKey = 0;
        }
        int formationY = GameUtil.screenHeight - (uiBar.getHeight() >> 1) + 1;
        g.drawImage(cursorImage, formationSelect * (cursorImage.getWidth() + 1) + 63, formationY, 0);
        int formationArrowY = formationY + ((uiBar.getHeight() >> 1) - arrowImages[0].getHeight() >> 1);
        if (lastKey == KEY_NUM7){
        	g.drawImage(arrowImages[2], 50, formationArrowY, 0);
        	lastKey = 0;
        }
        if (lastKey == KEY_NUM9){
        	g.drawImage(arrowImages[3], 180, formationArrowY, 0);
        	lastKey = 0;
        }
        g.setColor(0x000000);
        g.drawString(attackNames[attackSelect], 160, attackArrowY - (GameUtil.getCharWidth() - arrowImages[0].getHeight() >> 1), 0);
        g.drawString(formationNames[formationSelect], 200, formationArrowY - (GameUtil.getCharWidth() - arrowImages[2].getHeight() >> 1), 0);

        // 小地图条：主将位置与可见范围
        int footY = GameUtil.screenHeight - uiBar.getHeight();
        // Minimap strip above the bar: the red marker sits at screenWidth * posX / map width, so a
        // commander at 900 on an 1800 px map marks x 120; the white frame shows the visible span
        // scaled the same way.
        g.setColor(0x00FF00);
        g.fillRect(0, footY - 4, GameUtil.screenWidth, 2);
        g.setColor(0xFF0000);
        g.fillRect(GameUtil.screenWidth * ((Unit) unitList.get(0)).posX / mapView.width, footY - 6, 3, 5);
        // Edge arrows (frames 2 and 3) appear only while the free camera is on during play.
        if (freeCamera && !roundOver){
            drawEdgeArrow(g, 2, 0, GameUtil.screenHeight >> 1);
            drawEdgeArrow(g, 3, GameUtil.screenWidth - (edgeArrowImage.getWidth() >> 2), GameUtil.screenHeight >> 1);
        }
        g.setColor(0xFFFFFF);
        g.drawRect(GameUtil.screenWidth * ScrollView.cameraX / mapView.width, footY - 7,
                GameUtil.screenWidth * ScrollView.screenWidth / mapView.width, 6);

        // 顶部状态栏：兵数、金币、时间
        int hudWidth = GameUtil.charFont.stringWidth("00:00") + (headImage.getWidth()
        		+ GameUtil.charFont.stringWidth(maxUnits + " / " + maxUnits))
        		+ (moneyImage.getWidth() + GameUtil.charFont.stringWidth("9999 ")) + GameUtil.getCharWidth();
        // hudWidth sums the widest time, unit-count and money texts with their icons; hudHeight is
        // the larger of a text line or the money icon, plus 2.
        int hudHeight;
        if ((hudHeight = GameUtil.getCharWidth() + 2) < moneyImage.getHeight() + 2){
        	hudHeight = moneyImage.getHeight() + 2;
        }
        g.setColor(0x000000);
        // The black HUD backing is drawn only on screens taller than 300 px when the life bar and
        // HUD fit side by side.
        if (GameUtil.screenHeight > 300 && lifeImages[1].getWidth() + hudWidth < GameUtil.screenWidth) {
        	g.fillRect(GameUtil.screenWidth - hudWidth, 2, hudWidth - 1, hudHeight);
		}
        g.setColor(0x00FF00);
        int countWidth = GameUtil.charFont.stringWidth((meleeAlive + rangedAlive) + "/" + maxUnits) + 3;
        int headWidth = headImage.getWidth() + GameUtil.charFont.stringWidth(maxUnits + "/" + maxUnits) + 3;
        // When the life bar and HUD fit in one row the unit count goes top right; otherwise it
        // moves below the HUD at the left.
        if (lifeImages[1].getWidth() + hudWidth < GameUtil.screenWidth) {
        	g.drawString((meleeAlive + rangedAlive) + "/" + maxUnits, GameUtil.screenWidth - countWidth, 3, 0);
			g.drawImage(headImage, GameUtil.screenWidth - headWidth, 3 + (GameUtil.getCharWidth() - headImage.getHeight() >> 1), 0);
		} else {
			g.drawImage(headImage, 1, hudHeight + 1 + (GameUtil.getCharWidth() - headImage.getHeight() >> 1), 0);
			g.drawString((meleeAlive + rangedAlive) + "/" + maxUnits, headWidth - countWidth + 3, hudHeight + 1, 0);
		}
        int moneyWidth = GameUtil.charFont.stringWidth("9999") + headWidth + (GameUtil.getCharWidth() >> 1);
        if (lifeImages[1].getWidth() + hudWidth > GameUtil.screenWidth) {
        	moneyWidth = GameUtil.charFont.stringWidth("9999") + (GameUtil.getCharWidth() >> 1);
		}
        g.drawString(" " + money, GameUtil.screenWidth - moneyWidth, 3, 0);
        int moneyIconX = moneyWidth + moneyImage.getWidth();
        g.drawImage(moneyImage, GameUtil.screenWidth - moneyIconX, 3, 0);
        // totalTime freezes while paused; on the result panel it shows the banked elapsed value.
        if (!paused) {
        	if (gameState != -100){
	            totalTime = elapsed + System.currentTimeMillis() - startTime;
	        } else {
	        	totalTime = elapsed;
	        }
		}
    	// The time is shown only when the life bar and HUD fit in one row.
    	if (lifeImages[1].getWidth() + hudWidth <= GameUtil.screenWidth) {
    		String str = formatTime(totalTime);
    		int timeX = GameUtil.charFont.stringWidth(str) + moneyIconX + (GameUtil.getCharWidth() >> 1);
        	g.drawString(str, GameUtil.screenWidth - timeX, 3, 0);
		}

        // 主将生命条
        int health = ((Unit) unitList.get(0)).health;
        int maxHealth = ((Unit) unitList.get(0)).maxHealth;
        // When healthBarVisible is false, the bar frame is skipped for one frame and healthBarVisible is set back to
        // true.
        if (((Unit) unitList.get(0)).healthBarVisible) {
        	g.drawImage(lifeImages[1], 1, 1, 0);
        	((Unit) unitList.get(0)).healthBarDrawn = true;
		} else {
			((Unit) unitList.get(0)).healthBarDrawn = false;
			((Unit) unitList.get(0)).healthBarVisible = true;
		}
    	// lostWidth trims the right end of the 35 px health fill: 60 of 100 health gives 35 - 21 =
    	// 14 px hidden.
    	int lostWidth = 35 - health * 35 / maxHealth;
        g.setClip(1, 1, lifeImages[1].getWidth() - 3 - lostWidth, GameUtil.screenHeight);
        // 生命低于30%时闪烁
        if (blinkHp) {
        	g.drawImage(lifeImages[0], 17, 8, 0);
		    if (health * 100 / maxHealth < 30){
		    	blinkHp = false;
		    }
		} else {
			blinkHp = true;
		}
        g.setClip(0, 0, this.getWidth(), this.getHeight());
        g.setClip(0, 0, this.getWidth(), this.getHeight());
	}
    /**
     * 将毫秒数转换为"分:秒"
     */
    private static String formatTime(long ms) {
    	// 100 minutes or more shows "99:60"; otherwise minutes and seconds are padded to two
    	// digits, so 125000 ms gives "02:05".
    	String str = null;
		if (ms / 6000000L > 0L) {
			str = "99:60";
		} else {
			String min;
			if (ms % 6000000L / 60000L / 10L > 0L) {
				min = ms % 6000000L / 60000L + "";
			} else {
				min = "0" + (ms % 6000000L / 60000L);
			}
			String sec;
			if (ms % 60000L / 1000L / 10L > 0L) {
				sec = ms % 60000L / 1000L + "";
			} else {
				sec = "0" + (ms % 60000L / 1000L);
			}
			str = min + ":" + sec;
		}
		return str;
	}
    /**
     * 打开菜单界面（菜单状态30）
     */
    private void openBattleMenu() {
    	// gameState is set directly, so keyHistory is kept; only the commander's held inputs are
    	// cleared.
    	if (battleScreen == null) {
    		battleScreen = new BattleScreen(this, GameUtil.screenWidth, GameUtil.screenHeight, 30);
    	}
    	else {
    		battleScreen.setState(30);
    	}
    	if (unitList != null && unitList.get(0) != null) {
    		((Unit) unitList.get(0)).clearInputs();
		}
        gameState = 4;
    }

    /**
     * 切到后台时暂停游戏并记录用时
     */
	protected final void hideNotify() {
		// Nothing happens while gm2010.isMenuOpen() returns true. In state 8 input is reset but
		// the game is not paused.
		if (gm2010.isMenuOpen()) {
            return;
        }
		resetKeys();
    	if (gameState == 8)
    		return;
        clearKeys();
        // Adds play time up to the pause, except on the result panel and the menus (state 4),
        // where the battle clock has already stopped. Resuming resets startTime, and the overlay
        // needs translucentBg.
        if (gameState != -100 && gameState != 4) {
        	elapsed = elapsed + System.currentTimeMillis() - startTime;
        }
        if (translucentBg == null){
        	translucentBg = GameUtil.loadImage("translucence");
        }
        stopMusic();
        // Music is closed here; after resuming, paint recreates it if the battle state and sound
        // setting call for it.
        paused = true;
    }

    /**
     * 开启震屏
     */
    public static void shake() {
    	// Starts an 11-frame shake that updateBattle plays out; calling it again restarts the
    	// count.
    	shakeMode = 1;
        shakeTime = 11;
    }

	public final void vibrateShort() {
    	// Vibrates for 33 ms through the MIDlet.
    	this.midlet.vibrate(33);
	}
    /**
     * 绘制带描边的文字
     */
    static void drawShadowText(Graphics g, String str, int x, int y) {
    	// The text is drawn four times offset by 1 px, grey left and up, white right and down,
    	// then in black on top, giving an outlined look; the clip is opened to the whole screen
    	// first.
    	g.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
        g.setColor(0x888888);
        g.drawString(str, x - 1, y, 0);
        g.setColor(0x888888);
        g.drawString(str, x, y - 1, 0);
        g.setColor(0xFFFFFF);
        g.drawString(str, x + 1, y, 0);
        g.setColor(0xFFFFFF);
        g.drawString(str, x, y + 1, 0);
        g.setColor(0);
        g.drawString(str, x, y, 0);
    }

	public final void loadWeatherImages() {
		// Each weather image is loaded only if missing; drawWorld uses index 1 in windState 2 and
		// index 0 in states 1 and 3.
		if (weatherImages[0] == null) {
			weatherImages[0] = GameUtil.loadImage("image_y_1");
		}
		if (weatherImages[1] == null) {
			weatherImages[1] = GameUtil.loadImage("image_y_2");
		}
	}
	/**
	 * 绘制第honorIndex个荣誉称号图标
	 */
	public final void drawHonor(Graphics g, int honorIndex, int x, int y) {
		// honorImage holds ten equal strips stacked vertically. Clipping to one strip and shifting
		// the image up by segHeight * honorIndex shows strip honorIndex: with a 200 px image each
		// strip is 20 px and index 3 is drawn at y - 60.
		final int segHeight = honorImage.getHeight() / 10;
		g.setClip(x, y, honorImage.getWidth(), segHeight);
		g.drawImage(honorImage, x, y - segHeight * honorIndex, 0);
		g.setClip(0, 0, this.getWidth(), this.getHeight());
	}
	/**
	 * 在y到y+height的区域平铺半透明背景（始终从x=0开始）
	 * @param g
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 */
	private void drawTiled(Graphics g, int x, int y, int width, int height) {
		// The clip limits tiles to the band from y to y + height; tiles start at x 0 and go down
		// from y until past the screen, so with y negative the band covers the whole screen.
		g.setClip(0, y, width, height);
		for (int y1 = 0; y + translucentBg.getHeight() * y1 <= GameUtil.screenHeight; y1++) {
			for (int x1 = 0; translucentBg.getWidth() * x1 <= GameUtil.screenWidth; x1++) {
				g.drawImage(translucentBg, translucentBg.getWidth() * x1, y + translucentBg.getHeight() * y1, 0);
			}
		}
		g.setClip(0, 0, this.getWidth(), this.getHeight());
	}
	/**
	 * 按对齐方式绘制文字：0-居中，1-左侧，2-右侧
	 */
	public static void drawAligned(Graphics g, String text, int y, int align) {
    	// Side alignments keep a 20 px margin.
    	switch (align) {
		case 0:
			g.drawString(text, GameUtil.screenWidth - GameUtil.charFont.stringWidth(text) >> 1, y, 0);
			return;
		case 1:
			g.drawString(text, 20, y, 0);
			return;
		case 2:
			g.drawString(text, GameUtil.screenWidth - GameUtil.charFont.stringWidth(text) - 20, y, 0);
			break;
		}
    }
	/**
	 * 绘制edgeArrowImage横向4帧中的第index帧
	 */
    private void drawEdgeArrow(Graphics g, int index, int x, int y) {
		g.setClip(x, y, edgeArrowImage.getWidth() >> 2, edgeArrowImage.getHeight());
		// edgeArrowImage holds 4 frames side by side; frame index is shifted left by index quarters of
		// the image width.
		g.drawImage(edgeArrowImage, x - (edgeArrowImage.getWidth() >> 2) * index, y, 0);
		g.setClip(0, 0, this.getWidth(), this.getHeight());
	}
	/**
      * hitGrid中是否包含value
      */
    public final boolean containsValue(int value){
    	// cityOwners must not be null.
    	for (int i1= 0; i1<cityOwners.length; i1++)
        {
            for (int j1= 0; j1<cityOwners[i1].length; j1++)
            {
                if (cityOwners[i1][j1] == value)
                {
                	return true;
                }
            }
        }
		return false;
    }
    /**
     * 根据分数取得荣誉称号的序号
     * @param score
     * @param rankRow
     * @return
     */
    public final int rankIndex(long score, int rankRow) {
        // The table follows the mode: campaignRanks in a campaign, arenaRanks otherwise.
        long[][] rankings;
        if (isCampaign){
        	rankings = campaignRanks;
        } else {
        	rankings = arenaRanks;
        }
        // The lowest band is checked first and the loop stops at the first whose upper bound is at
        // least the score. A score of 800 or more stops at once: in state 4 with a rankRow given,
        // row 0 gets title 0 and any other row title 1; otherwise title 0 needs a score above the
        // current first place.
        int index = titles.length - 1;
        for (int i = titles.length - 1; i >= 0; i--){
        	// 达到最高分段时按排行榜第一名决定是国王还是亲王
        	if (score >= scoreBands[0][0]) {
        		if (gameState == 4 && rankRow != -1) {
        			if (rankRow == 0){
        				index = 0;
        			} else {
        				index = 1;
        			}
        		} else if (score > rankings[0][1]){
        			index = 0;
        		} else {
        			index = 1;
        		}
        		break;
        	}
        	if (score <= scoreBands[i][1]){
        		index = i;
        		break;
            }
        }
        return index;
    }

    /**
     * 计算本局得分
     */
    private long computeScore(long myLosses, long myDamage, long enemyKills, long enemyDamage, long elapsed) {
        if (!victory) {
            return 0L;
        }
        long damageBonus;
        // Returns 0 unless victory is set, which the result panel does only for a win.
        if (myDamage < enemyDamage){
        	// damageBonus rewards spending less than the enemy: 100 against 300 gives 333 * 300 /
        	// 400 = 249.
        	damageBonus = 333L * enemyDamage / (myDamage + enemyDamage);
        } else {
        	damageBonus = 0L;
        }
        long seconds;
        long timeBonus;
        // timeBonus falls from 666 at 0 s to 0 at 20 minutes: at 300 s it is 666 * 900 / 1500 =
        // 399, so with the figures above the score is 399 + 249 + 10 = 658.
        if ((seconds = elapsed / 1000L) < 1200L) {
        	timeBonus = 666L * (1200L - seconds) / (seconds + 1200L);
        } else {
        	timeBonus = 0L;
        }
        long score = timeBonus + damageBonus + 10L;
        if (isCampaign) {
        	int bonus = 0;
        	// Each cityOwners cell equal to side adds 10 on top of the averaged campaign score.
        	for (int i1 = 0; i1 < cityOwners.length; i1++) {
        		for (int i2 = 0; i2 < cityOwners[i1].length; i2++) {
        			if (cityOwners[i1][i2] == side) {
        				bonus += 10;
        			}
        		}
        	}
        	// The result panel asks every frame; the battle's score is averaged in only once.
        	if (!scoreCounted) {
        		scoreCounted = true;
        		if (scoreAccum != 0L) {
        			// The new score is averaged with the running value; >> applies after +, so 658
        			// with a previous 500 gives 579.
        			scoreAccum = score + scoreAccum >> 1;
        		} else {
        			scoreAccum = score;
        		}
        	}
        	// The campaign result is the running average plus the city bonus, which is not stored
        	// in scoreAccum.
        	return scoreAccum + bonus;
        }
        return score;
    }

    /**
     * 将成绩插入排行榜，成功返回true
     */
    public final boolean recordScore(long score) {
        long[][] rankings;
        if (isCampaign){
        	rankings = campaignRanks;
        }
        else {
        	rankings = arenaRanks;
        }
        // The score goes before the first entry it beats strictly; lower entries move down one and
        // the last drops off. With scores 900, 700, 500, 0, 0 a new 700 lands at index 2. A score
        // that beats none, such as 0, is not stored and false is returned.
        for (int i = 0; i < rankings.length; i++) {
            if (score > rankings[i][1]){
            	for (int j=rankings.length-1;j>i;j--){
                    rankings[j][0] = rankings[j-1][0];
                    rankings[j][1] = rankings[j-1][1];
                }
            	rankings[i][0] = side;
            	rankings[i][1] = score;
                return true;
            }
        }
		return false;
    }

    /**
     * 读取排行榜
     * @param name
     * @param in
     * @param version
     */
    public final void read(String name, DataInputStream in, int version) {
    	// The stored layout is 20 longs: five arena rows of side and score, then five campaign
    	// rows, matching write. A read error stops reading silently and leaves the remaining rows
    	// as they were.
    	try {
            for (int i = 0; i < arenaRanks.length; i++) {
                arenaRanks[i][0] = in.readLong();
                arenaRanks[i][1] = in.readLong();
            }
            for (int i = 0; i < campaignRanks.length; i++) {
            	campaignRanks[i][0] = in.readLong();
            	campaignRanks[i][1] = in.readLong();
            }
        } catch (Exception e) {
        }
    }
    /**
     * 保存排行榜
     * @param name
     * @param out
     * @param version
     */
    public final void write(String name, DataOutputStream out, int version) {
    	// Writes both tables in the order read expects; errors only print a stack trace.
    	try {
            for (int i = 0; i < arenaRanks.length; i++) {
                out.writeLong(arenaRanks[i][0]);
                out.writeLong(arenaRanks[i][1]);
            }
            for (int i = 0; i < campaignRanks.length; i++) {
            	out.writeLong(campaignRanks[i][0]);
            	out.writeLong(campaignRanks[i][1]);
            }
        } catch (Exception e) {
    		e.printStackTrace();
        }
    }
    /**
     * 我方总部或主将是否已失效
     * @return
     */
	final boolean playerDefeated() {
		// True when either the own headquarters or the commander is no longer active.
		if (ownBuildings[mainIndex].isActive() && ((Unit) unitList.get(0)).isActive()) {
			return false;
		}
		return true;
	}

	/**
	 * 敌方总部是否已失效
	 */
	final boolean enemyDefeated() {
		if (enemyBuildings[enemyIndex].isActive()) {
			return false;
		}
		return true;
	}
}
