/*
 * Runs the menu, setup, help, ranking and campaign-map screens, keyed by the static state code.
 * setState(int) resets the per-screen counters and flags and loads, usually once, the images and
 * texts the new screen needs. update(long) then acts on the newest key each tick, paint(Graphics)
 * draws the same screen, and handlePointer turns touches into the same actions. The campaign map
 * keeps a 7x3 city grid spread over the static tables and game.cityOwners, alternates player and
 * enemy turns, and hands each battle to the game through startLoading. As a StateStore, read and
 * write move map and battle state to and from SaveStore under three key suffixes.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drives the numbered menu, help and campaign screens. setState resets per-screen fields, then
 * loads the images and texts each state needs and keeps them for later visits.
 * <p>
 * Drives the menus and the map battle. Each update dispatches on the static state code and hands
 * itself to SaveStore as the StateStore for saving and loading.
 * <p>
 * Screen controller for the menus, setup screens and city map, driven by the static state value.
 * Touch input is mapped to on-screen regions computed from the current screen size and image
 * sizes.
 */
public class BattleScreen implements StateStore {
    private boolean started = false;
    /**
     * Milliseconds a key has been held, summed from update's delta. Zero means the next press acts
     * at once. Most screens then add delta, so a held key acts only once, and clear it when
     * currentKey is 0. Screens 1 and 30 and the map's money steps act again on every tick once it
     * reaches 400. Screen 0 uses it as time spent on the title, and the map also uses it to time
     * how long a message stays up.
     */
    private long lastTick;
    /**
     * Screen size passed to the constructor. Every layout position in paint and every touch region
     * in handlePointer is derived from these two values and the sizes of the loaded images.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Static, so the current screen code is shared by every instance. update, paint and
     * handlePointer each switch on it, and only setState assigns it.
     */
    private static int state;
    /**
     * Ranges from 0 to 7, and 6 is never kept: a move that lands on it jumps on to 7 going forward
     * or back to 5 going backward. setState does not reset it, so returning to screen 1 keeps the
     * previous choice.
     */
    private int selectedIndex; //Main menu selection.
    /**
     * setState resets it to 0, and its meaning depends on the screen. It is a list row on 3, 21
     * and 30, the side on 22, the unit type on 31 and the settings row on 4 and 33. On the map it
     * is the option menu entry, or an index into targets while a target is being chosen.
     */
    private int cursor; //Dialog window navigation.
    private GameCanvas game;
    /**
     * Two title frames that screen 0 alternates every 150 ms of lastTick, drawn one pixel apart
     * vertically.
     */
    private Image[] logoFrames;
    private Image background;
    /**
     * Unlike most images here, this one is reloaded on every entry to screen 1, not only when it
     * is null.
     */
    private Image menuBackground;
    /**
     * Index 0 is the highlighted button and index 1 the plain one. The width of index 1 bounds the
     * slide-in counter of screen 1 and sets where its pointer and labels go.
     */
    private Image[] menuButtons;
    /**
     * One image holding the eight main menu labels stacked vertically. paint clips one eighth of
     * its height per row.
     */
    private Image menuLabels;
    /**
     * Pointer drawn just left of the selected main menu row.
     */
    private Image dirImage;
    /**
     * Backdrop for the settings, list, setup and unit screens, placed by drawBackdrop to suit the
     * screen width.
     */
    private Image backdrop;
    /**
     * Index 0 is the highlighted list button and index 1 the plain one. setState creates the array
     * once, and the screens that use the images load them only when they are still null.
     */
    private Image[] buttons;
    /**
     * The two corner images that drawArrow places at the bottom-left or bottom-right of the
     * screen.
     */
    private Image[] cornerArrows;
    /**
     * Tile repeated by drawPanel to shade the map panels, the strips and the side portrait that is
     * not selected.
     */
    private Image translucentTile;
    /**
     * Indexed [side][frame], with four frames per side. The selected side is drawn with frame
     * animFrame >> 1, so animFrame cycling from 0 to 7 steps through all four frames.
     */
    private Image[][] sideImages;
    /**
     * Banner for the story, city introduction and victory screens. It is left out when it is
     * taller than half the screen.
     */
    private Image headerImage;
    private Image worldMapImage;
    /**
     * Top of the map's status panel. It is kept between paints because a cursor in row 3 leaves it
     * unchanged. handlePointer reads it to place the option buttons and the money arrow hit boxes
     * where paint drew them.
     */
    private int statusPanelY;
    /**
     * Coin drawn before money values. Its width also shifts the money arrows and their touch boxes
     * to the right.
     */
    private Image coinIcon;
    /**
     * Portrait per side, shown on the map panel. Its width and height also position the option
     * menu and the status strip.
     */
    private Image[] headImages;
    /**
     * Flag images indexed [owner][frame], with four frames per owner. Only cells whose owner is 0
     * or 1 are drawn with them, and the frame is animFrame >> 1.
     */
    private Image[][] cityImages;
    /**
     * Three frames of the capture effect, loaded the first time screen 27 is entered with a battle
     * result pending.
     */
    private Image[] attackEffects;
    /**
     * Cursor marker drawn to the left of the cursor city.
     */
    private Image arrow;
    /**
     * Four-frame marker drawn over the selected attack target, stepped like the flags.
     */
    private Image[] attackArrow;
    /**
     * Image shared by screens 8 and 11, centred across the screen near its top.
     */
    private Image backImage;
    /**
     * Map sub-modes. update checks confirmExit, then attacking or adjustingGold, then
     * choosingTarget, then optionMenuOpen, and otherwise moves the cursor. setState clears all of
     * them except optionMenuOpen and messageShown.
     */
    private boolean optionMenuOpen;
    /**
     * Set while the player cycles through targets. The enemy turn also sets it, so paint marks the
     * target the enemy picked.
     */
    private boolean choosingTarget;
    /**
     * Set once a target is confirmed. The arrows can then move gold between money and the cursor
     * city before the battle opens.
     */
    private boolean attacking;
    /**
     * Set from the option menu's second entry. The arrows then move gold between money and the
     * cursor city.
     */
    private boolean adjustingGold;
    /**
     * Set by showMessage. While it is set, paint puts message in the status strip ahead of every
     * other strip text.
     */
    private boolean messageShown;
    /**
     * Set on entering screen 27 with a result pending. While it is set, the 20-tick effect plays
     * before the capture slide.
     */
    private boolean effectPlaying;
    /**
     * Set by -7 on the idle map. paint then draws the exit dialog over the map, and update waits
     * for -6 or -7.
     */
    private boolean confirmExit;
    /**
     * Strip text shown while messageShown is set. Only showMessage writes it.
     */
    private String message;
    /**
     * Current grid cell coordinates [row][col].
     */
    private static int cursorRow;
    /**
     * Static like cursorRow, so the map cursor position is kept across BattleScreen instances.
     */
    private static int cursorCol;
    /**
     * Row and column of the attack target. Cell (0, 0) is an unused corner, so the pair 0, 0 means
     * no target is chosen, and the map code tests for it before showing or confirming a target.
     */
    static int attackRow;
    static int attackCol;
    /**
     * minUnitLimit and maxUnitLimit feed the maxUnits value computed for state 25.
     * Bounds quoted in the troop-count hint.
     * Lower bound for GameCanvas.maxUnits when it is decreased on screen 25.
     */
    static int minUnitLimit = 4;
    static int maxUnitLimit = 8;
    /**
     * The seven rows of three cells form one grid that growthRates, cityPositions and unitLimits also
     * follow, so all four tables must keep this 7x3 shape and order. The four "0" corner cells are
     * unused, and they are zero in the other tables too.
     */
    private static String[][] locationNames = new String[][]{{"0", "0", "\u536b\u57ce"}, {"\u5c71\u6e2f\u6e7e", "\u91ce\u72fc\u5ce1\u8c37", "\u8fb9\u8d38\u4e4b\u90fd"}, {"\u6cb3\u53e3\u90e1", "\u5927\u6c34\u6f6d", "\u6c99\u6cb3\u8981\u585e"}, {"\u5723\u57ce\u4e4b\u8def", "\u5723\u5730", "\u7981\u9522\u5c71"}, {"\u4e30\u9976\u8c37", "\u9a6c\u5e02", "\u8352\u6f20\u4e4b\u90fd"}, {"\u996e\u6c34\u53c9", "\u9a86\u9a7c\u5c71", "\u54c8\u683c\u5c0f\u9547"}, {"\u4fe1\u4ef0\u4e4b\u90fd", "0", "0"}};
    /**
     * Indexed [row][column] in the same layout as locationNames.
     * Percentage growth per cell, applied to cityValues after each attack.
     */
    private static int[][] growthRates = new int[][]{{0, 0, 1}, {1, 1, 1}, {2, 2, 2}, {3, 4, 3}, {2, 2, 2}, {1, 1, 1}, {1, 0, 0}};
    /**
     * Candidate target cells [index][row,col], cleared before each search.
     * Holds up to four [row, col] pairs, one per neighbouring direction. Only the first
     * targetCount entries are valid.
     */
    private int[][] targets;
    /**
     * Number of filled entries in targets. addSlot sets it to the index of the slot it last wrote
     * plus one.
     */
    private int targetCount;
    /**
     * Each cell holds a pair of ints. The unused corners use new int[2], which is all zeros.
     * Indexed [row][col]. Element [0] is the x and element [1] the y that touch direction is
     * measured from. An x of 0 marks a cell with no city, and cursor movement and target search
     * skip such cells.
     */
    private static int[][][] cityPositions = new int[][][]{{new int[2], new int[2], {129, 52}}, {{84, 84}, {118, 82}, {161, 88}}, {{55, 109}, {123, 114}, {177, 112}}, {{73, 137}, {120, 141}, {174, 151}}, {{62, 160}, {104, 178}, {151, 177}}, {{58, 203}, {94, 200}, {138, 204}}, {{76, 234}, new int[2], new int[2]}};
    /**
     * City value per tile [row][col].
     * Gold held by each city. The transfer buttons keep it between 0 and 9999.
     */
    private static int[][] cityValues;
    /**
     * money and the selected city's value, taken when an attack or money adjustment starts and
     * restored on cancel.
     */
    private int savedGold;
    /**
     * savedGold and savedCityGold snapshot the treasury and the cursor city's gold. Cancelling an
     * attack or troop adjustment restores both.
     */
    private int savedCityGold;
    private int savedMeleeCount;
    /**
     * savedMeleeCount and savedRangedCount snapshot the two unitCount entries of the current side
     * when screen 31 opens. The right soft key there restores them.
     */
    private int savedRangedCount;
    /**
     * Parks the player's money while the enemy moves.
     */
    private static int parkedMoney;
    /**
     * Portraits of the current side's two unit types. They are reloaded on each entry to screen
     * 31, so they follow GameCanvas.side.
     */
    private Image[] unitImages;
    /**
     * Strip of ten equal-width digit cells, with cell d holding digit d, cut up by drawNumber.
     */
    private Image digitImage;
    /**
     * Four icon frames side by side. drawIcon shows frame n by clipping to a quarter of the width.
     */
    private Image arrowIcons;
    /**
     * Pointer drawn beside the selected row of screens 3, 21 and 30.
     */
    private Image pointerImage;
    /**
     * Characters revealed so far by revealText. Screens 23, 24 and 28 also jump it to half or full
     * length on a key. The enemy turn reuses it as a 0 to 5 counter that trims the waiting dots.
     */
    private int textPosition;
    /**
     * Animation counter whose use depends on the screen. It is a growing slide width on 0, 1, 3,
     * 21 and 30, a 0 to 7 frame cycle on 22, 25, 27 and 31, an even 0 to 6 cycle on 7, and a hold
     * counter once the victory text is fully shown. setState sets it to 0.
     */
    private int animFrame;
    /**
     * Step added to animFrame each tick on the sliding screens, which makes the slide speed up. On
     * the map it counts the ticks of the capture effect and slide.
     */
    private int animIndex;
    /**
     * Descriptions indexed [side][unitType], shown under the portraits on screen 31.
     */
    private String[][] unitDescriptions;
    private String[] sideDescriptions;
    /**
     * Story texts indexed by side, revealed on screen 23.
     */
    private String[] storyTexts;
    private String[][] cityDescriptions;
    /**
     * Help and contact texts, each built once. Each entry to their screens wraps them in a new
     * TextView.
     */
    private String introText;
    private String contactText;
    /**
     * Side whose turn it is on the map. It equals GameCanvas.side on player turns and the other
     * side on enemy turns. A capture gives the cell to this value.
     */
    private static int activePlayer;
    /**
     * Ticks since the enemy turn began. update scans for targets at tick 0, picks one at tick 50
     * and opens the battle introduction at tick 100.
     */
    private int enemyTurnTick;
    /**
     * Player turns taken in the current campaign. resetState starts it at 1, and it rises each
     * time the turn returns to the player. The map saves on exit only when it is above 1.
     */
    private static int turnNumber;
    /**
     * Key suffixes passed to SaveStore. levelSaveSuffix holds the map between battles,
     * saveKeyCampaign holds the map plus a campaign battle, and saveKeySingle holds an arena
     * battle. read and write tell them apart with endsWith.
     */
    private static String levelSaveSuffix = "save2";
    static String saveKeySingle = "save3";
    static String saveKeyCampaign = "save4";
    /**
     * Victory message, rebuilt on every entry to screen 28 from the title for
     * GameCanvas.finalScore.
     */
    private String victoryText;
    /**
     * Battle unit limit per cell, in the same 7x3 layout as locationNames. It is copied into
     * GameCanvas.maxUnits when a battle against that cell is opened from the map.
     */
    private static int[][] unitLimits = new int[][]{{0, 0, 8}, {10, 10, 8}, {6, 12, 12}, {6, 14, 12}, {12, 12, 12}, {8, 10, 6}, {8, 0, 0}};
    /**
     * Newest key, read from game.keyHistory at the start of update. handlePointer releases the
     * same code after its text-skipping touches.
     */
    private int currentKey;

    /**
     * Stores the game and the screen size before calling setState, which calls game.clearKeys and
     * sizes text views from screenWidth and screenHeight. Each of the three save keys goes to
     * game.saveStore.setSaveName before the first screen is set up.
     */
    public BattleScreen(GameCanvas game, int width, int height, int state) {
        this.game = game;
        this.screenWidth = width;
        this.screenHeight = height;
        this.game.saveStore.setSaveName(levelSaveSuffix);
        this.game.saveStore.setSaveName(saveKeySingle);
        this.game.saveStore.setSaveName(saveKeyCampaign);
        setState(state);
    }

    /**
     * Turns the keypad digits 2, 8, 4 and 6 into -1, -2, -3 and -4, and 5 into -5, so a digit acts
     * the same as the code it maps to. Any other code comes back unchanged, including -6 and -7,
     * which most screens here treat as confirm and back. -1 and -2 step rows backward and forward,
     * and -3 and -4 step columns or values.
     */
    private static int mapKeyCode(int keyCode) {
        switch (keyCode) {
            case Canvas.KEY_NUM2:
                return -1;
            case Canvas.KEY_NUM8:
                return -2;
            case Canvas.KEY_NUM4:
                return -3;
            case Canvas.KEY_NUM6:
                return -4;
            case Canvas.KEY_NUM5:
                return -5;
            default:
                return keyCode;
        }
    }

    // Switches to the given screen state and loads the images and texts that screen needs.
    public final void setState(int newState) {
        // Called before anything else, so the key state kept in game is cleared whenever the
        // screen changes.
        this.game.clearKeys();
        state = newState;
        // Every screen starts with these counters at 0 and the map sub-modes off. Cases 21 and 22
        // then overwrite cursor. optionMenuOpen and messageShown are not touched here.
        this.cursor = 0;
        this.textPosition = 0;
        this.animFrame = 0;
        this.animIndex = 0;
        this.adjustingGold = false;
        this.choosingTarget = false;
        this.attacking = false;
        this.effectPlaying = false;
        this.confirmExit = false;
        // The map rebuilds targets whenever it needs a target list, so the list is dropped on
        // every screen change.
        this.targets = null;
        // These two small arrays are created once and kept. Each case below fills only the slots
        // that are still null, so most images are loaded at most once per instance.
        if (this.buttons == null) {
            this.buttons = new Image[2];
        }

        if (this.cornerArrows == null) {
            this.cornerArrows = new Image[2];
        }

        // Cases load only what is still null, except menuBackground on screen 1 and unitImages on
        // screen 31, which reload on every entry. Several cases share loading by falling through:
        // 21 into 3, 25 into 4 and 33, and 4 and 33 into 6.
        switch (state) {
            case 0:
                if (this.logoFrames == null) {
                    this.logoFrames = new Image[2];
                }

                if (this.logoFrames[0] == null) {
                    this.logoFrames[0] = GameUtil.loadImage("title0");
                }

                if (this.logoFrames[1] == null) {
                    this.logoFrames[1] = GameUtil.loadImage("title1");
                }

                if (this.background == null) {
                    this.background = GameUtil.loadImage("menubg");
                    break;
                }
                break;
            case 1:
                if (this.menuButtons == null) {
                    this.menuButtons = new Image[2];
                }

                // Loaded even when already set, so each entry to screen 1 reloads it.
                this.menuBackground = GameUtil.loadImage("image_menu");
                if (this.menuButtons[0] == null) {
                    this.menuButtons[0] = GameUtil.loadImage("biaotl");
                }

                if (this.menuButtons[1] == null) {
                    this.menuButtons[1] = GameUtil.loadImage("biaotl1");
                }

                if (this.menuLabels == null) {
                    this.menuLabels = GameUtil.loadImage("zit");
                }

                if (this.dirImage == null) {
                    this.dirImage = GameUtil.loadImage("dir");
                }

                if (this.cornerArrows[0] == null) {
                    this.cornerArrows[0] = GameUtil.loadImage("0");
                }

                if (this.cornerArrows[1] == null) {
                    this.cornerArrows[1] = GameUtil.loadImage("1");
                }
                break;
            // Preselects item 1 when isCampaign is set, otherwise item 0, overriding the reset
            // above before the case 3 loading runs.
            case 21:
                if (!this.game.isCampaign) {
                    this.cursor = 0;
                } else {
                    this.cursor = 1;
                }
                // falls through to the shared loading below
            case 3:
                // Shared by the continue list, screen 3, and the mode screen, screen 21.
                if (this.backdrop == null) {
                    this.backdrop = GameUtil.loadImage("setbg");
                }

                if (this.pointerImage == null) {
                    this.pointerImage = GameUtil.loadImage("jiant2");
                }

                if (this.buttons[0] == null) {
                    this.buttons[0] = GameUtil.loadImage("image_button1");
                }

                if (this.buttons[1] == null) {
                    this.buttons[1] = GameUtil.loadImage("image_button2");
                }

                if (this.cornerArrows[0] == null) {
                    this.cornerArrows[0] = GameUtil.loadImage("0");
                }

                if (this.cornerArrows[1] == null) {
                    this.cornerArrows[1] = GameUtil.loadImage("1");
                }
                break;
            case 25:
                // Shifts bind looser than +, so this is ((maxUnitLimit + minUnitLimit) >> 2) << 1. It is
                // the sum divided by four and then doubled, which rounds down to an even number.
                // With maxUnitLimit 8 and minUnitLimit 4: 12 >> 1 = 6, >> 1 = 3, << 1 = 6.
                GameCanvas.maxUnits = maxUnitLimit + minUnitLimit >> 1 >> 1 << 1;
                // falls through
            case 4:
            case 33:
                // The settings screens (4 and 33) and the unit-limit screen (25) share these
                // images, then fall into the about screen's setup.
                if (this.arrowIcons == null) {
                    this.arrowIcons = GameUtil.loadImage("jiant");
                }

                if (this.backdrop == null) {
                    this.backdrop = GameUtil.loadImage("setbg");
                }
                // falls through
            case 6:
                // Reached by screen 6 directly, and by 4, 33 and 25 through fall-through, so all
                // four rebuild game.helpPager from contactText.
                if (this.contactText == null) {
                    this.contactText = "示例游戏工作室。|客服电话：000-00000000";
                }

                // A new TextView replaces game.helpPager on every entry, so any paging done
                // earlier is discarded.
                this.game.helpPager = new TextView(this.contactText, 10, 40, 2, this.screenWidth - 20, this.screenHeight - 60, 10, GameUtil.charFont);

                if (this.cornerArrows[0] == null) {
                    this.cornerArrows[0] = GameUtil.loadImage("0");
                }
                if (this.cornerArrows[1] == null) {
                    this.cornerArrows[1] = GameUtil.loadImage("1");
                }
                break;
            case 5:
            case 32:
                // Both help screens share this text: 5, opened from the main menu, and 32, opened
                // from the in-game menu. It is built once and kept for later visits.
                if (this.introText == null) {
                    this.introText
                            = "游戏简介：|1096年由于罗马天主教圣城耶路撒冷落入伊斯兰教徒手中，天主教会要从伊斯兰教手中夺回耶路撒冷。教会授予每一个战士十字架，组成十字军向圣城开进。天主教国家与伊斯兰国家的战争开始了。。。。|玩家将扮演十字军部队或伊斯兰部队进行游戏。|按键说明：|方向键上/2：控制主角向上走。|方向键下/8：控制主角向下走。|方向键左/4：控制主角向左走。|方向键右/6：控制主角向右走。|中间键/5：主角攻击。"
                            + "|数字键1/3：选择策略模式。|数字键7/9：选择兵种配置类型。|*/#：（游戏中）移动屏幕视角|左软键：调出菜单（游戏中）。|右软键：通常为菜单中的返回。"
                            + "|游戏玩法说明："
                            + "|竞技模式："
                            + "|游戏一开始玩家可以选择阿拉伯阵营或十字军阵营。"
                            + "游戏中主角带领几个士兵从屏幕左边向敌方主城（右边）进攻。敌方也有1个英雄带领几个士兵从右边向左边（我方主城）进攻。双方在行进过程中会发生战斗并互有伤亡。"
                            + "双方阵亡的士兵过一段时间后会再次补充，补充士兵将消耗物资(无物资将无法补充士兵)。补充的兵种类型可以随电脑控制或者由玩家进行选择，补充的部队会从各自定的主城出发向对方的主城继续进发。"
                            + "|1.主角所带领的士兵分为2个兵种(近战，远程)，玩家可通过数字键7/9来选择补充兵种的模式："
                            + "随机(随机补充兵种)；平均(补充的近战和远程兵种数相同)；预设(补充的战和远程比例按玩家预先设置好的)；近战(只补充近战兵种)；远程(只补充远程兵种)。"
                            + "|2.玩家可使用5个策略来调遣士兵（按数字键1/3键进行策略的选择：进攻敌方、跟随主将、追杀敌将、回城补血、进攻敌城）。|3.己方部队在城堡面前可以快速恢复生命值。|4.所有人员在战场上会自动缓慢恢复生命值。|5.双方建筑物在受损后会缓慢恢复生命值。|6.所有建筑物都可以被打击，当建筑物生命值为0时即被摧毁，所有建筑物都会射箭攻击对方部队。"
                            + "|7.敌方主将在死后一段时间会重新复活。我方主将死后战斗失败。|8.我方城堡被摧毁算失败，敌方城堡被摧毁算获胜。|9.战斗获胜后会获得爵位封赏(从大到小为：国王、亲王、公爵、侯爵、伯爵、子爵、男爵、勋爵、骑士、侍从)。|"
                            + "战役模式："
                            + "|1.战役模式中玩家可以在大地图中调节我方城镇的物资，并可以进攻邻近的敌方城镇。当确定进攻敌方城镇后就进入战斗画面。当确定了进攻后才结束该回合。"
                            + "|2.战役模式的战斗方式与竞技模式的战斗方式相同。"
                            + "|3.每座城镇在每次战斗结束后都会增长一定的物资(物资的增长多少根据该城的物资增长率和当前物资的数量而定。)"
                            + "|4.在战役模式中进攻方有投石车，并会进攻敌城堡，投石车只会打击城堡对其他部队和箭塔无伤害。投石车死后会重新补充。投石车补充不需要消耗物资。"
                            + "|5.战斗失败：该城就归敌方所有，战斗中双方所有剩余的物资也归敌方所有。战斗获胜：我方将拥有该城，并获得敌方剩余物资。|6.攻取所有城镇后游戏通关。|7.失去所有城镇游戏失败。";
                }

                // Unlike the text, the pager is rebuilt on each entry, so help always opens on a
                // new TextView.
                this.game.helpPager = new TextView(this.introText, 10, 40, 2, this.screenWidth - 20, this.screenHeight - 60, 10, GameUtil.charFont);
                break;
            case 7:
                if (this.arrowIcons == null) {
                    this.arrowIcons = GameUtil.loadImage("jiant");
                }

                // game.honorImage lives on the game object, so loading it here also serves screen
                // 28 and game.drawHonor, which check the same field.
                if (this.game.honorImage == null) {
                    this.game.honorImage = GameUtil.loadImage("img_honor");
                }

                if (this.cornerArrows[0] == null) {
                    this.cornerArrows[0] = GameUtil.loadImage("0");
                }

                if (this.cornerArrows[1] == null) {
                    this.cornerArrows[1] = GameUtil.loadImage("1");
                }

                if (this.backdrop == null) {
                    this.backdrop = GameUtil.loadImage("setbg");
                }
                break;
            case 8:
            case 11:
                // Screens 8 and 11 share this one image.
                if (this.backImage == null) {
                    this.backImage = GameUtil.loadImage("back");
                }
                break;
            case 22:
                if (this.arrowIcons == null) {
                    this.arrowIcons = GameUtil.loadImage("jiant");
                }

                if (this.sideImages == null) {
                    this.sideImages = new Image[2][4];
                }

                if (this.sideDescriptions == null) {
                    // Indexed by side, 0 then 1, the same order as sideImages and storyTexts.
                    this.sideDescriptions = new String[]{"十字军装备精良训练有素，但机动性差。", "阿拉伯军队装备较差，但行动迅速。"};
                }

                if (this.backdrop == null) {
                    this.backdrop = GameUtil.loadImage("setbg");
                }

                if (this.sideImages[0][0] == null) {
                    this.sideImages[0][0] = GameUtil.loadImage("newgame_2_1");
                }
                if (this.sideImages[0][1] == null) {
                    this.sideImages[0][1] = GameUtil.loadImage("newgame_2_2");
                }
                if (this.sideImages[0][2] == null) {
                    this.sideImages[0][2] = GameUtil.loadImage("newgame_2_3");
                }
                if (this.sideImages[0][3] == null) {
                    this.sideImages[0][3] = GameUtil.loadImage("newgame_2_4");
                }
                if (this.sideImages[1][0] == null) {
                    this.sideImages[1][0] = GameUtil.loadImage("newgame_2_5");
                }
                if (this.sideImages[1][1] == null) {
                    this.sideImages[1][1] = GameUtil.loadImage("newgame_2_6");
                }
                if (this.sideImages[1][2] == null) {
                    this.sideImages[1][2] = GameUtil.loadImage("newgame_2_7");
                }
                if (this.sideImages[1][3] == null) {
                    this.sideImages[1][3] = GameUtil.loadImage("newgame_2_8");
                }

                if (this.translucentTile == null) {
                    this.translucentTile = GameUtil.loadImage("translucence");
                }

                if (this.cornerArrows[0] == null) {
                    this.cornerArrows[0] = GameUtil.loadImage("0");
                }

                if (this.cornerArrows[1] == null) {
                    this.cornerArrows[1] = GameUtil.loadImage("1");
                }

                // cursor follows GameCanvas.side, so the highlighted portrait matches the side
                // already chosen, for example after going back from 23 or 25.
                if (GameCanvas.side == 0) {
                    this.cursor = 0;
                    break;
                }
                this.cursor = 1;
                break;
            case 23:
                // Campaign story texts, indexed by side in the same order as sideDescriptions.
                if (this.storyTexts == null) {
                    this.storyTexts = new String[]{"野蛮无知的回教徒占据了我们的圣地，我们要设法将它解救出来。拿起武器去战斗吧，带上十字架上帝会保佑你的。", "那些十字军强盗又来掠夺我们的村庄了，领主号召你们拿起武器反抗他们的侵略。真主与你们同在···"};
                }

                if (this.headerImage == null) {
                    this.headerImage = GameUtil.loadImage("newgame_3");
                }
                break;
            case 24:
                if (this.cityDescriptions == null) {
                    // Built once and read at [attackRow][attackCol] before each map battle. Each
                    // text embeds its cell's growthRates value at build time, and the four corner
                    // cells hold empty strings, matching the grid shape of locationNames.
                    this.cityDescriptions = new String[][]{
                        {"", "", new StringBuffer().append("虽然这是座小城，但它是你踏上征途的起点。(经济增长率").append(growthRates[0][2]).append(")").toString()},
                        {new StringBuffer().append("这里风景秀丽，但恶魔也会光顾这里(经济增长率").append(growthRates[1][0]).append(")").toString(),
                            new StringBuffer().append("这里除了饥饿的狼群什么都没有，连死人都不愿意在这里停留。(经济增长率").append(growthRates[1][1]).append(")").toString(),
                            new StringBuffer().append("谁都知道路过这里，因为这里前面的金子让人疯狂。拥有").append(locationNames[1][2]).append("吧，我们会获得很多财富的。(经济增长率").append(growthRates[1][2]).append(")").toString()},
                        {new StringBuffer().append("这里能让死者复活，因为它太神奇了。(经济增长率").append(growthRates[2][0]).append(")").toString(),
                            new StringBuffer().append("从这里渡河，到了对岸就是圣地了。(经济增长率").append(growthRates[2][1]).append(")").toString(),
                            new StringBuffer().append("在这里我们什么都做不了，还是快点通过吧。(经济增长率").append(growthRates[2][2]).append(")").toString()},
                        {new StringBuffer().append("占领这里我们离圣地就不远了。(经济增长率").append(growthRates[3][0]).append(")").toString(),
                            new StringBuffer().append("圣地将给帝国带来丰富的资源，拥有圣地将对战役带来决定性的胜利。(经济增长率").append(growthRates[3][1]).append(")").toString(),
                            new StringBuffer().append("不要失去这里否者你会后悔的。(经济增长率").append(growthRates[3][2]).append(")").toString()},
                        {new StringBuffer().append("在获得圣地之前你也可以再这里停留，因为这里拥有圣地一半的美丽。(经济增长率").append(growthRates[4][0]).append(")").toString(),
                            new StringBuffer().append("不用怀疑，圣地就在前面。士兵们打起精神来杀过去，一切都将是你们的。(经济增长率").append(growthRates[4][1]).append(")").toString(),
                            new StringBuffer().append("这里虽然很贫瘠，但起码是个歇脚的地方。能获得一点点的补给对我们来讲就已经足够了。(经济增长率").append(growthRates[4][2]).append(")").toString()},
                        {new StringBuffer().append("快乐的泉水声告诉我们这里有我们急需的水源。这里作为征途的驿站是个不错的地方。(经济增长率").append(growthRates[5][0]).append(")").toString(),
                            new StringBuffer().append("在这里买些骆驼不错，路上我们用的着。(经济增长率").append(growthRates[5][1]).append(")").toString(),
                            new StringBuffer().append("在这里我们可以得到源源不断的供给。士兵也会像回到了家一样。(经济增长率").append(growthRates[5][2]).append(")").toString()},
                        {new StringBuffer().append("守不住这里我们还能去哪里！！！(经济增长率").append(growthRates[6][0]).append(")").toString(), "", ""}
                    };
                }

                if (this.headerImage == null) {
                    this.headerImage = GameUtil.loadImage("newgame_3");
                }
                break;
            case 27:
                // The effectPlaying flag and the three effect images are set up only after a win. After
                // a loss, effectPlaying stays false from the reset above, and attackEffects is still
                // null if no win has happened yet.
                if (this.game.campaignResultPending) {
                    this.effectPlaying = true;

                    if (this.attackEffects == null) {
                        this.attackEffects = new Image[]{GameUtil.loadImage("b1"), GameUtil.loadImage("b2"), GameUtil.loadImage("b3")};
                    }
                }

                if (this.cityImages == null) {
                    // Flags per owner with four animation frames each. paint picks a frame with
                    // animFrame >> 1, which cycles 0 to 3 on this screen.
                    this.cityImages = new Image[][]{{GameUtil.loadImage("image_flag1"),
                        GameUtil.loadImage("image_flag12"),
                        GameUtil.loadImage("image_flag13"),
                        GameUtil.loadImage("image_flag14")},
                        {GameUtil.loadImage("image_flag2"),
                            GameUtil.loadImage("image_flag22"),
                            GameUtil.loadImage("image_flag23"),
                            GameUtil.loadImage("image_flag24")}};
                }

                if (this.translucentTile == null) {
                    this.translucentTile = GameUtil.loadImage("translucence");
                }

                if (this.cornerArrows[0] == null) {
                    this.cornerArrows[0] = GameUtil.loadImage("0");
                }

                if (this.cornerArrows[1] == null) {
                    this.cornerArrows[1] = GameUtil.loadImage("1");
                }

                if (this.headImages == null) {
                    this.headImages = new Image[2];
                }

                if (this.headImages[0] == null) {
                    this.headImages[0] = GameUtil.loadImage("image_head1");
                }

                if (this.headImages[1] == null) {
                    this.headImages[1] = GameUtil.loadImage("image_head2");
                }

                if (this.worldMapImage == null) {
                    // The scrollable map. paint clamps its drawing offset using this image's width
                    // and height.
                    this.worldMapImage = GameUtil.loadImage("image_newgame_map");
                }

                if (this.coinIcon == null) {
                    this.coinIcon = GameUtil.loadImage("image_money");
                }

                if (this.arrow == null) {
                    this.arrow = GameUtil.loadImage("image_dir1");
                }

                if (this.attackArrow == null) {
                    // Four frames for the attack-target marker, stepped by animFrame >> 1 like the
                    // flags.
                    this.attackArrow = new Image[]{GameUtil.loadImage("image_dir2_1"),
                        GameUtil.loadImage("image_dir2_2"),
                        GameUtil.loadImage("image_dir2_3"),
                        GameUtil.loadImage("image_dir2_4")};
                }

                if (this.buttons[0] == null) {
                    this.buttons[0] = GameUtil.loadImage("image_button1");
                }

                if (this.buttons[1] == null) {
                    this.buttons[1] = GameUtil.loadImage("image_button2");
                }

                if (this.arrowIcons == null) {
                    this.arrowIcons = GameUtil.loadImage("jiant");
                }
                break;
            case 28:
                // Rebuilt on each entry, so the title reflects the current GameCanvas.finalScore;
                // the index returned by rankIndex must fall within game.titles.
                this.victoryText = new StringBuffer().append("经过不懈的努力战斗，终于赢得了最终的胜利，特此予以表彰！授予你“").append(this.game.titles[this.game.rankIndex(GameCanvas.finalScore, -1)]).append("”称号!").toString();

                if (this.headerImage == null) {
                    this.headerImage = GameUtil.loadImage("newgame_3");
                }

                if (this.game.honorImage == null) {
                    this.game.honorImage = GameUtil.loadImage("img_honor");
                }

                if (this.cornerArrows[0] == null) {
                    this.cornerArrows[0] = GameUtil.loadImage("0");
                }

                if (this.cornerArrows[1] == null) {
                    this.cornerArrows[1] = GameUtil.loadImage("1");
                }
                break;
            case 30:
                // In-game menu opened from a battle. Its entries lead to screens 31 to 34.
                if (this.backdrop == null) {
                    this.backdrop = GameUtil.loadImage("setbg");
                }

                if (this.cornerArrows[0] == null) {
                    this.cornerArrows[0] = GameUtil.loadImage("0");
                }

                if (this.cornerArrows[1] == null) {
                    this.cornerArrows[1] = GameUtil.loadImage("1");
                }

                if (this.pointerImage == null) {
                    this.pointerImage = GameUtil.loadImage("jiant2");
                }

                if (this.buttons[0] == null) {
                    this.buttons[0] = GameUtil.loadImage("image_button1");
                }

                if (this.buttons[1] == null) {
                    this.buttons[1] = GameUtil.loadImage("image_button2");
                }
                break;
            case 31:
                // Unit-type setup for the current side, opened from the in-game menu.
                if (this.cornerArrows[0] == null) {
                    this.cornerArrows[0] = GameUtil.loadImage("0");
                }

                if (this.cornerArrows[1] == null) {
                    this.cornerArrows[1] = GameUtil.loadImage("1");
                }

                if (this.unitImages == null) {
                    this.unitImages = new Image[2];
                }

                if (this.unitDescriptions == null) {
                    this.unitDescriptions = new String[][]{{"英勇的十字军骑士身披锁甲在战斗中能承受住较大的打击。", "十字军弩兵虽然动作缓慢，但手中的努能释放威力巨大的箭。"}, {"阿拉伯步兵是骁勇善战的一只部队，他们的快速打击能压制敌人的进攻。", "阿拉伯弓兵弓箭技艺超群，轻巧的短弓使他们具有更快的打击速度。"}};
                }

                if (this.backdrop == null) {
                    this.backdrop = GameUtil.loadImage("setbg");
                }

                // Reloaded on every entry. The first pair of portraits is used for side 0 and the
                // second pair for any other side, so a side change before returning here shows the
                // matching units.
                if (GameCanvas.side == 0) {
                    this.unitImages[0] = GameUtil.loadImage("image_bingZhong1");
                    this.unitImages[1] = GameUtil.loadImage("image_bingZhong2");
                } else if (GameCanvas.side != 0) {
                    this.unitImages[0] = GameUtil.loadImage("image_bingZhong3");
                    this.unitImages[1] = GameUtil.loadImage("image_bingZhong4");
                }

                if (this.digitImage == null) {
                    this.digitImage = GameUtil.loadImage("image_number");
                }

                if (this.arrowIcons == null) {
                    this.arrowIcons = GameUtil.loadImage("jiant");
                }
                break;
            default:
                // States with nothing to load, such as 9 and 34, only request a collection here.
                System.gc();
                break;
        }
        // Requests garbage collection after every state change, in addition to the default case's
        // own request.
        System.gc();
    }

    /**
     * Main game loop tick.
     */
    public final void update(long delta) {
        // Only the newest entry of game.keyHistory is acted on each tick.
        currentKey = game.keyHistory[0][0];
        // Every handled case leaves through break handled. Only break backToMenu, used when
        // leaving screens 32, 33 and 34, falls through to setState(30) below and returns to the
        // in-game menu.
        handled:
        {
            // Sub-screens of the in-game menu break here to return to it.
            backToMenu:
            switch (state) {
                case 3: {
                    // animFrame grows by 1, 2, 3 and so on each tick until it reaches the button
                    // width, giving an accelerating slide. With a width of 20 it reads 1, 3, 6,
                    // 10, 15, 21 and then stops.
                    if (animFrame < buttons[1].getWidth()) {
                        animIndex++;
                        animFrame += animIndex;
                    } else {
                        animIndex = 0;
                    }
                    // Rows run from 0 to maxCursor and wrap both ways: the arena save, the
                    // campaign map and, when it exists, the saved campaign battle.
                    int minCursor = 0;
                    int maxCursor;
                    // A third entry is offered only when saveKeyCampaign holds record 2, which saveRecords
                    // writes in campaign mode.
                    if (game.saveStore.getRecordSize(saveKeyCampaign, 2) > 0) {
                        maxCursor = 2;
                    } else {
                        maxCursor = 1;
                    }
                    // Most screens repeat the same hold rule. A direction acts only while lastTick
                    // is 0, lastTick then grows while the key is held, and the default branch
                    // clears it once no key is down, so each press moves once.
                    switch (mapKeyCode(currentKey)) {
                        case -7: {
                            // -7 returns to the main menu.
                            setState(1);
                            break;
                        }
                        case -6:
                        case -5: {
                            // cursor 1 resumes the level save, or opens side selection when there
                            // is none. cursor 2 continues from the saveKeyCampaign save.
                            if (game.isCampaign) {
                                // Row 1 needs only the map store. resetState runs after
                                // setState(27) and before the load because read fills cityOwners
                                // and cityValues in place and needs the grids that resetState
                                // builds.
                                if (cursor == 1) {
                                    if (game.saveStore.getRecordSize(levelSaveSuffix, 1) > 0) {
                                        setState(27);
                                        resetState();
                                        SaveStore.load(levelSaveSuffix, this, 1);
                                    } else {
                                        setState(22);
                                    }
                                } else if (cursor == 2) {
                                    if (game.saveStore.getRecordSize(saveKeyCampaign, 2) > 0) {
                                        // resetState builds the grids, and record 1 restores the
                                        // map into them. Record 2 then restores the side, map
                                        // choice, unit limit and both purses, and startLoading
                                        // opens the battle.
                                        resetState();
                                        SaveStore.load(saveKeyCampaign, this, 1);
                                        game.resumed = true;
                                        SaveStore.load(saveKeyCampaign, this, 2);
                                        game.startLoading();
                                    } else {
                                        // No battle record, so a new campaign map starts with the
                                        // side already chosen instead of going through side
                                        // selection.
                                        setState(27);
                                        resetState();
                                    }
                                }
                            } else {
                                // Arena resume. Both purses first get 500 times randomRange(2,
                                // 10), so a draw of 3 gives 1500 each. Record 1 of saveKeySingle
                                // then overwrites money and enemyMoney with the stored values when
                                // it loads.
                                if (game.saveStore.getRecordSize(saveKeySingle, 1) > 0) {
                                    game.enemyMoney = game.money = GameUtil.randomRange(2, 10) * 500;
                                    game.resumed = true;
                                    SaveStore.load(saveKeySingle, this, 1);
                                    game.startLoading();
                                } else {
                                    setState(22);
                                }
                            }
                            break;
                        }
                        default: {
                            // No key is down, so the hold timer clears and the next press acts at
                            // once.
                            if (currentKey == 0) {
                                lastTick = 0L;
                            }
                            break;
                        }
                        case -1: {
                            if (lastTick == 0L) {
                                // Moving sets isCampaign from the new row, since only row 0 is the
                                // arena entry. animFrame restarts the highlight slide.
                                cursor = cursor - 1 < minCursor ? maxCursor : cursor - 1;
                                if (cursor == 0) {
                                    game.isCampaign = false;
                                } else {
                                    game.isCampaign = true;
                                }
                                animFrame = 0;
                                lastTick += delta;
                                break;
                            }
                            lastTick += delta;
                            break;
                        }
                        case -2: {
                            if (lastTick == 0L) {
                                cursor = cursor + 1 > maxCursor ? minCursor : cursor + 1;
                                if (cursor == 0) {
                                    game.isCampaign = false;
                                } else {
                                    game.isCampaign = true;
                                }
                                animFrame = 0;
                                lastTick += delta;
                                break;
                            }
                            lastTick += delta;
                        }
                    }
                    break handled;

                }
                case 22: {
                    // animFrame cycles 0 to 7, which gives portrait frames 0 to 3 through
                    // animFrame >> 1.
                    animFrame = animFrame + 1 >= 8 ? 0 : animFrame + 1;
                    switch (mapKeyCode(currentKey)) {
                        case -7: {
                            setState(1);
                            break;
                        }
                        case -6:
                        case -5: {
                            // Campaign mode shows the story first in state 23; the other mode goes
                            // to state 25.
                            if (game.isCampaign) {
                                setState(23);
                            } else {
                                setState(25);
                            }
                            break;
                        }
                        default: {
                            if (currentKey == 0) {
                                lastTick = 0L;
                            }
                            break;
                        }
                        // Left picks side 0 and right picks side 1, each once per press. animFrame
                        // restarts so the new portrait animates from its first frame.
                        case -3: {
                            if (lastTick == 0L) {
                                cursor = 0;
                                GameCanvas.side = 0;
                                animFrame = 0;
                                lastTick += delta;
                                break;
                            }
                            lastTick += delta;
                            break;
                        }
                        case -4: {
                            if (lastTick == 0L) {
                                cursor = 1;
                                GameCanvas.side = 1;
                                animFrame = 0;
                                lastTick += delta;
                                break;
                            }
                            lastTick += delta;
                        }
                    }
                    break handled;

                }
                case 21: {
                    if (animFrame < buttons[1].getWidth()) {
                        animIndex++;
                        animFrame += animIndex;
                    } else {
                        animIndex = 0;
                    }
                    switch (mapKeyCode(currentKey)) {
                        case -7: {
                            setState(1);
                            break;
                        }
                        case -6:
                        case -5: {
                            setState(22);
                            break;
                        }
                        case -1:
                        case -2: {
                            // There are only two rows, so up and down both toggle between them,
                            // and isCampaign follows the row.
                            if (lastTick == 0L) {
                                if (cursor == 0) {
                                    cursor = 1;
                                    game.isCampaign = true;
                                } else {
                                    cursor = 0;
                                    game.isCampaign = false;
                                }
                                animFrame = 0;
                                lastTick += delta;
                                break;
                            }
                            lastTick += delta;
                            break;
                        }
                        default: {
                            if (currentKey == 0) {
                                lastTick = 0L;
                            }
                            break;
                        }
                    }
                    break handled;

                }
                case 1: {
                    if (animFrame < menuButtons[1].getWidth()) {
                        animIndex++;
                        animFrame += animIndex;
                    } else {
                        animIndex = 0;
                    }
                    // A direction acts at once, then again on every tick once it has been held for
                    // 400 ms. Between those two points lastTick only grows.
                    if (lastTick == 0L || lastTick >= 400L) {
                        switch (mapKeyCode(currentKey)) {
                            // Right and down both advance, but right stops at 7 while down wraps
                            // to 0. Left and up both step back, with left stopping at 0 and up
                            // wrapping to 7. Every path skips index 6.
                            case -4: {
                                selectedIndex = selectedIndex + 1 <= 7 ? selectedIndex + 1 : 7;
                                lastTick += delta;
                                animFrame = 0;
                                if (selectedIndex != 6) break;
                                selectedIndex = 7;
                                break;
                            }
                            default: {
                                break;
                            }
                            case -1: {
                                selectedIndex = selectedIndex - 1 >= 0 ? selectedIndex - 1 : 7;
                                lastTick += delta;
                                animFrame = 0;
                                if (selectedIndex != 6) break;
                                selectedIndex = 5;
                                break;
                            }
                            case -2: {
                                selectedIndex = selectedIndex + 1 <= 7 ? selectedIndex + 1 : 0;
                                lastTick += delta;
                                animFrame = 0;
                                if (selectedIndex != 6) break;
                                selectedIndex = 7;
                                break;
                            }
                            case -3: {
                                selectedIndex = selectedIndex - 1 >= 0 ? selectedIndex - 1 : 0;
                                lastTick += delta;
                                animFrame = 0;
                                if (selectedIndex != 6) break;
                                selectedIndex = 5;
                            }
                        }
                    } else if (lastTick > 0L) {
                        lastTick += delta;
                    }
                    if (currentKey == 0) {
                        lastTick = 0L;
                    }
                    // Only -6 or a keypad 5 confirms. The row index plus 2 picks the case below.
                    if (currentKey != -6 && mapKeyCode(currentKey) != -5) break handled;
                    // Rows map to screens as follows: row 0 to mode selection 21, row 1 to the
                    // continue list 3, row 2 to settings 4, row 3 to help 5, row 4 to about 6, row
                    // 5 to rankings 7 and row 7 to screen 9. Rows 0 and 1 clear isCampaign first,
                    // so both screens open on the arena row.
                    switch (selectedIndex + 2) {
                        default: {
                            break;
                        }
                        case 2: {
                            game.isCampaign = false;
                            setState(21);
                            break;
                        }
                        case 3: {
                            game.isCampaign = false;
                            setState(3);
                            break;
                        }
                        case 4: {
                            setState(4);
                            break;
                        }
                        case 5: {
                            setState(5);
                            break;
                        }
                        case 6: {
                            setState(6);
                            break;
                        }
                        case 7: {
                            setState(7);
                            break;
                        }
                        case 9: {
                            setState(9);
                        }
                    }
                    break handled;

                }
                case 0: {
                    // lastTick here is the time spent on the title screen. A key pressed in the
                    // first 5000 ms sets it to exactly 5000, so on the next tick it is above 5000
                    // and a key still down opens the menu.
                    lastTick += delta;
                    if (lastTick > 5000L) {
                        if (currentKey != 0) {
                            setState(1);
                            animFrame = 0;
                        }
                    } else if (currentKey != 0) {
                        lastTick = 5000L;
                    }
                    // animFrame is never negative here, so it grows each tick by a step that rises
                    // by one, giving n(n+1)/2 after n ticks. On a 240-wide screen, paint shows the
                    // prompt once it passes 960, which takes 44 ticks (44 * 45 / 2 = 990).
                    if (animFrame >= 0) {
                        animIndex++;
                        animFrame += animIndex;
                        break handled;
                    }
                    animIndex = 0;
                    break handled;

                }
                case 30: {
                    if (animFrame < buttons[1].getWidth()) {
                        animIndex++;
                        animFrame += animIndex;
                    } else {
                        animIndex = 0;
                    }
                    // Same hold-and-repeat rule as the main menu. Up and down wrap over the four
                    // rows, while left and right stop at the ends.
                    if (lastTick == 0L || lastTick >= 400L) {
                        if (mapKeyCode(currentKey) == -1) {
                            cursor = cursor - 1 >= 0 ? cursor - 1 : 3;
                            lastTick += delta;
                            animFrame = 0;
                        } else if (mapKeyCode(currentKey) == -2) {
                            cursor = cursor + 1 < 4 ? cursor + 1 : 0;
                            lastTick += delta;
                            animFrame = 0;
                        } else if (mapKeyCode(currentKey) == -3) {
                            cursor = cursor - 1 >= 0 ? cursor - 1 : 0;
                            lastTick += delta;
                            animFrame = 0;
                        } else if (mapKeyCode(currentKey) == -4) {
                            cursor = cursor + 1 < 4 ? cursor + 1 : 3;
                            lastTick += delta;
                            animFrame = 0;
                        }
                    } else if (lastTick > 0L) {
                        lastTick += delta;
                    }
                    if (currentKey == 0) {
                        lastTick = 0L;
                    }
                    // -7 returns to the battle by clearing game.battleScreen, setting gameState 7
                    // and giving game a new startTime. Confirm opens screen 31 + cursor.
                    switch (mapKeyCode(currentKey)) {
                        case -7: {
                            game.battleScreen = null;
                            game.gameState = 7;
                            game.startTime = System.currentTimeMillis();
                            break;
                        }
                        case -6:
                        case -5: {
                            switch (cursor + 31) {
                                case 31: {
                                    setState(31);
                                    // The snapshot is taken after setState(31), which leaves
                                    // unitCount alone, so cancelling on screen 31 can put both
                                    // counts back.
                                    savedMeleeCount = game.unitCount[GameCanvas.side][0];
                                    savedRangedCount = game.unitCount[GameCanvas.side][1];
                                    break;
                                }
                                case 32: {
                                    setState(32);
                                    break;
                                }
                                case 33: {
                                    setState(33);
                                    break;
                                }
                                case 34: {
                                    setState(34);
                                }
                            }
                        }
                    }
                    break handled;

                }
                case 31: {
                    // animFrame cycles 0 to 7 and drives the bouncing arrows and the number
                    // arrows.
                    animFrame = animFrame + 1 >= 8 ? 0 : animFrame + 1;
                    switch (mapKeyCode(currentKey)) {
                        // Back undoes every change made on this screen using the counts saved when
                        // it opened. Confirm keeps the changes.
                        case -7: {
                            setState(30);
                            game.unitCount[GameCanvas.side][0] = savedMeleeCount;
                            game.unitCount[GameCanvas.side][1] = savedRangedCount;
                            break;
                        }
                        case -6:
                        case -5: {
                            setState(30);
                            break;
                        }
                        case -4: {
                            if (lastTick == 0L) {
                                // Both directions keep the pair summing to GameCanvas.maxUnits.
                                // The selected count moves by 1 within 0 and maxUnits, and the
                                // other count becomes the rest. With maxUnits 6, melee 2 and
                                // ranged 4, pressing right on melee gives 3 and 3.
                                int maxUnits = GameCanvas.maxUnits;
                                game.unitCount[GameCanvas.side][cursor] =
                                        game.unitCount[GameCanvas.side][cursor] + 1 <= maxUnits ? game.unitCount[GameCanvas.side][cursor] + 1 : maxUnits;
                                if (cursor == 0) {
                                    game.unitCount[GameCanvas.side][1] = GameCanvas.maxUnits - game.unitCount[GameCanvas.side][0];
                                } else {
                                    game.unitCount[GameCanvas.side][0] = GameCanvas.maxUnits - game.unitCount[GameCanvas.side][1];
                                }
                                animFrame = 0;
                            }
                            lastTick += delta;
                            if (currentKey == 0) {
                                lastTick = 0L;
                            }
                            break;
                        }
                        case -3: {
                            if (lastTick == 0L) {
                                game.unitCount[GameCanvas.side][cursor] =
                                        game.unitCount[GameCanvas.side][cursor] - 1 >= 0 ? game.unitCount[GameCanvas.side][cursor] - 1 : 0;
                                if (cursor == 0) {
                                    game.unitCount[GameCanvas.side][1] = GameCanvas.maxUnits - game.unitCount[GameCanvas.side][0];
                                } else {
                                    game.unitCount[GameCanvas.side][0] = GameCanvas.maxUnits - game.unitCount[GameCanvas.side][1];
                                }
                                animFrame = 0;
                            }
                            lastTick += delta;
                            if (currentKey == 0) {
                                lastTick = 0L;
                            }
                            break;
                        }
                        case -2:
                        case -1: {
                            // Up and down only switch which unit type the left and right keys
                            // change.
                            if (lastTick == 0L) {
                                if (cursor == 0) {
                                    cursor = 1;
                                } else {
                                    cursor = 0;
                                }
                                animFrame = 0;
                                lastTick += delta;
                                break;
                            }
                            lastTick += delta;
                        }
                    }
                    if (currentKey == 0) {
                        lastTick = 0L;
                    }
                    break handled;

                }
                case 4:
                case 33: {
                    switch (mapKeyCode(currentKey)) {
                        case -7:
                        case -6: {
                            // Both soft keys leave. Screen 4 returns to the main menu, and 33
                            // breaks to backToMenu and so to the in-game menu.
                            if (state == 4) {
                                setState(1);
                                break;
                            }
                            if (state == 33) break backToMenu;
                            break;
                        }
                        default: {
                            if (currentKey == 0) {
                                lastTick = 0L;
                            }
                            break;
                        }
                        case -1:
                        case -2: {
                            if (lastTick == 0L) {
                                if (cursor == 0) {
                                    cursor = 1;
                                } else {
                                    cursor = 0;
                                }
                                animFrame = 0;
                                lastTick += delta;
                                break;
                            }
                            lastTick += delta;
                            break;
                        }
                        // Left or right changes the selected row once per press: row 0 is sound
                        // and row 1 is GameCanvas.vibrationOn. lastTick then blocks repeats until
                        // the key is released.
                        case -4:
                        case -3: {
                            if (lastTick == 0L) {
                                if (cursor == 0) {
                                    // Only soundSetting values 1 and 2 are swapped; any other value is
                                    // left as it is.
                                    if (game.soundSetting == 1) {
                                        game.soundSetting = 2;
                                    } else if (game.soundSetting == 2) {
                                        game.soundSetting = 1;
                                    }
                                } else {
                                    GameCanvas.vibrationOn = !GameCanvas.vibrationOn;
                                }
                                lastTick += delta;
                                break;
                            }
                            lastTick += delta;
                        }
                    }
                    break handled;

                }
                case 5:
                case 32: {
                    switch (mapKeyCode(currentKey)) {
                        case -7: {
                            // Screen 5 returns to the main menu, and 32 breaks out to the in-game
                            // menu.
                            if (state == 5) {
                                setState(1);
                                break;
                            }
                            if (state == 32) break backToMenu;
                            break;
                        }
                        default: {
                            break;
                        }
                        // Down and right page forward, up and left page back, and -6 calls cycle.
                        // Each releases the key after acting.
                        case -2:
                        case -4: {
                            game.helpPager.pageDown();
                            game.releaseKey(currentKey);
                            break;
                        }
                        case -1:
                        case -3: {
                            game.helpPager.pageUp();
                            game.releaseKey(currentKey);
                            break;
                        }
                        case -6: {
                            game.helpPager.cycle();
                            game.releaseKey(currentKey);
                        }
                    }
                    break handled;

                }
                case 7: {
                    // animFrame steps 0, 2, 4, 6 and back to 0, which moves the title arrows by
                    // animFrame >> 2.
                    animFrame = animFrame + 2 >= 8 ? 0 : animFrame + 2;
                    switch (mapKeyCode(currentKey)) {
                        case -7: {
                            setState(1);
                            break;
                        }
                        default: {
                            break;
                        }
                        case -3:
                        case -4: {
                            // Left or right switches between campaign and arena rankings. paint
                            // reads game.campaignRanks or game.arenaRanks based on this flag.
                            game.isCampaign = !game.isCampaign;
                            game.releaseKey(currentKey);
                        }
                    }
                    break handled;

                }
                case 6: {
                    switch (mapKeyCode(currentKey)) {
                        case -7: {
                            setState(1);
                            break;
                        }
                        case -4:
                        case -2: {
                            game.helpPager.pageDown();
                            game.releaseKey(currentKey);
                            break;
                        }
                        case -1:
                        case -3: {
                            game.helpPager.pageUp();
                            game.releaseKey(currentKey);
                            break;
                        }
                        case -6: {
                            game.helpPager.cycle();
                            game.releaseKey(currentKey);
                        }
                    }
                    break handled;

                }
                case 8: {
                    // Screens 8, 9 and 11 compare the raw key code, so keypad 5 does nothing here.
                    // On screen 8, -6 creates a UrlLauncher for a fixed address and -7 returns to
                    // the main menu.
                    switch (currentKey) {
                        case -6: {
                            new UrlLauncher("http://portal.example/gamecms/go/jpgd");
                            break;
                        }
                        case -7: {
                            setState(1);
                        }
                    }
                    break handled;

                }
                case 9: {
                    // On screen 9, -6 sets game.stopped and -7 returns to the main menu.
                    switch (currentKey) {
                        case -6: {
                            game.stopped = true;
                            break;
                        }
                        case -7: {
                            setState(1);
                        }
                    }
                    break handled;

                }
                case 11: {
                    // Same as screen 8 for -6, but here -7 sets game.stopped instead of going
                    // back.
                    switch (currentKey) {
                        case -6: {
                            new UrlLauncher("http://portal.example/gamecms/go/jpgd");
                            break;
                        }
                        case -7: {
                            game.stopped = true;
                        }
                    }
                    break handled;

                }
                case 25: {
                    // Unit-limit screen. Left and right are handled in handleKeyPress, once per
                    // press, so update reads only back and confirm.
                    animFrame = animFrame + 1 >= 8 ? 0 : animFrame + 1;
                    switch (mapKeyCode(currentKey)) {
                        case -7: {
                            setState(22);
                            break;
                        }
                        case -5:
                        case -6: {
                            // Both purses start equal at 500 times randomRange(2, 6), so a draw of
                            // 4 gives 2000 each, before the battle loads.
                            game.enemyMoney = game.money = GameUtil.randomRange(2, 6) * 500;
                            game.startLoading();
                            break;
                        }
                        default: {
                            if (currentKey != 0) break;
                            lastTick = 0L;
                        }
                    }
                    break handled;

                }
                case 23: {
                    switch (mapKeyCode(currentKey)) {
                        case -7: {
                            setState(22);
                            break;
                        }
                        case -5:
                        case -6: {
                            // The first confirm shows the whole story. A second one, once
                            // textPosition equals the length, starts a new campaign map through
                            // setState(27) and resetState.
                            if (textPosition == storyTexts[GameCanvas.side].length()) {
                                setState(27);
                                resetState();
                                break;
                            }
                            textPosition = storyTexts[GameCanvas.side].length();
                            game.releaseKey(currentKey);
                        }
                    }
                    break handled;

                }
                case 24: {
                    // City introduction shown before a map battle. It has no back key. The first
                    // confirm reveals the text and the next clears game.battleScreen and starts
                    // the battle.
                    switch (mapKeyCode(currentKey)) {
                        case -5:
                        case -6: {
                            if (textPosition == cityDescriptions[attackRow][attackCol].length()) {
                                game.battleScreen = null;
                                game.startLoading();
                            } else {
                                textPosition = cityDescriptions[attackRow][attackCol].length();
                                game.releaseKey(currentKey);
                            }
                        }
                    }
                    break handled;

                }
                case 34: {
                    // Save prompt from the in-game menu. -6 saves with saveRecords, returns to the
                    // main menu and calls game.unloadAssets(7). -7 goes back to the in-game menu.
                    switch (currentKey) {
                        case -6: {
                            saveRecords();
                            setState(1);
                            game.unloadAssets(7);
                            break;
                        }
                        case -7: {
                            break backToMenu;
                        }
                    }
                    break handled;

                }
                case 27: {
                    // While the exit dialog is up, -7 closes it and -6 leaves, since setState(1)
                    // also clears confirmExit. In both cases the tick ends there. Any other key
                    // leaves the dialog up and lets the tick continue below.
                    if (confirmExit) {
                        switch (mapKeyCode(currentKey)) {
                            case -7: {
                                confirmExit = false;
                                break;
                            }
                            case -6: {
                                setState(1);
                                // On exit the level is saved only from the second player turn on
                                // and only while campaignOver is unset.
                                if (!game.campaignOver && turnNumber > 1) {
                                    SaveStore.deleteStore(levelSaveSuffix);
                                    SaveStore.save(levelSaveSuffix, this, 1);
                                }
                                break;
                            }
                        }
                        if (!confirmExit) {
                            game.releaseKey(currentKey);
                            break handled;
                        }
                    }
                    // animFrame cycles 0 to 7 for the flag and marker frames.
                    animFrame = animFrame + 1 >= 8 ? 0 : animFrame + 1;
                    // A side left with no cell ends the campaign. The other side is tested before
                    // the player's side.
                    if (!game.containsValue((GameCanvas.side + 1) % 2)) {
                        showMessage("我们赢得最终胜利！");
                        switch (mapKeyCode(currentKey)) {
                            case -7: {
                                // Each cell the player owns adds 10 to the score carried over from
                                // battles. The grid has 17 city cells, so owning all of them adds
                                // 170.
                                int score = 0;
                                for (int row = 0; row < game.cityOwners.length; ++row) {
                                    for (int col = 0; col < game.cityOwners[row].length; ++col) {
                                        if (game.cityOwners[row][col] != GameCanvas.side) continue;
                                        score += 10;
                                    }
                                }
                                GameCanvas.finalScore = GameCanvas.scoreAccum + score;
                                setState(28);
                                game.unloadAssets(7);
                            }
                        }
                        // Set on every tick of the end screens, so the level autosave, which
                        // requires campaignOver to be false, is skipped from then on.
                        game.campaignOver = true;
                        break handled;
                    }
                    if (!game.containsValue(GameCanvas.side)) {
                        showMessage("我们被赶出这片土地！");
                        switch (mapKeyCode(currentKey)) {
                            case -7: {
                                // Defeat returns to the title screen 0, not to the main menu.
                                setState(0);
                                game.unloadAssets(7);
                            }
                        }
                        game.campaignOver = true;
                        break handled;
                    }
                    if (game.campaignResultPending) {
                        // True when attacker equals victory. That pairing runs the capture
                        // animation; the other two pairings end the attack without the cell
                        // changing owner.
                        if (game.attacker && game.victory || !game.attacker && !game.victory) {
                            if (effectPlaying) {
                                // When effectPlaying is set, a 20-tick pause runs before the capture
                                // animation can start.
                                animIndex = animIndex + 1 < 20 ? animIndex + 1 : 20;
                                if (animIndex >= 20) {
                                    animIndex = 0;
                                    effectPlaying = false;
                                }
                            } else {
                                // The slide counter runs to four times the flag height, which is
                                // 64 ticks for a 16-pixel flag. paint slides the old flag out over
                                // the first half and the new flag in over the second.
                                animIndex = animIndex + 1 < cityImages[activePlayer][0].getHeight() << 2 ? animIndex + 1 : cityImages[activePlayer][0].getHeight() << 2;
                                if (animIndex + 1 >= cityImages[activePlayer][0].getHeight() << 2) {
                                    // The cell changes owner only when the slide finishes, so
                                    // paint reads the old owner from cityOwners for the whole
                                    // slide.
                                    game.cityOwners[attackRow][attackCol] = activePlayer;
                                    if (game.attacker) {
                                        // On a player capture the city gets enemyMoney plus
                                        // money, capped at 9999, and money is emptied. On
                                        // an enemy capture it gets money.
                                        cityValues[attackRow][attackCol] = game.enemyMoney + game.money < 9999 ? game.enemyMoney + game.money : 9999;
                                        game.money = 0;
                                    } else {
                                        cityValues[attackRow][attackCol] = game.money;
                                    }
                                    // Clearing campaignResultPending ends the result step, and the
                                    // next tick runs the new turn.
                                    game.campaignResultPending = false;
                                    // The cursor moves onto the captured cell, and attackRow and
                                    // attackCol return to the no-target pair 0, 0.
                                    cursorRow = attackRow;
                                    cursorCol = attackCol;
                                    attackRow = 0;
                                    attackCol = 0;
                                    // Every cell grows once per resolved battle. It gains value *
                                    // rate / 100 when that share is above 1 and otherwise gains 1,
                                    // capped at 9999. 3500 at rate 2 gains 70, 150 at rate 1 gains
                                    // only 1, and the rate-0 corners also gain 1.
                                    for (int row = 0; row < growthRates.length; ++row) {
                                        for (int col = 0; col < growthRates[row].length; ++col) {
                                            cityValues[row][col] = cityValues[row][col] * growthRates[row][col] / 100 > 1 ? cityValues[row][col] + cityValues[row][col] * growthRates[row][col] / 100 : cityValues[row][col] + 1;
                                            cityValues[row][col] = cityValues[row][col] < 9999 ? cityValues[row][col] : 9999;
                                        }
                                    }
                                    // Turn handover. The money of the side leaving is parked
                                    // in parkedMoney and restored when the player's turn returns.
                                    // turnNumber counts player turns, and from the second one on the
                                    // level is autosaved unless campaignOver is set.
                                    game.attacker = !game.attacker;
                                    if (game.attacker) {
                                        game.money = parkedMoney;
                                        activePlayer = GameCanvas.side;
                                        ++turnNumber;
                                        if (!game.campaignOver && turnNumber > 1) {
                                            SaveStore.deleteStore(levelSaveSuffix);
                                            SaveStore.save(levelSaveSuffix, this, 1);
                                        }
                                    } else {
                                        parkedMoney = game.money;
                                        // (GameCanvas.side + 1) % 2 is the other of sides 0 and 1.
                                        // enemyTurnTick restarts the enemy's timed steps from 0.
                                        activePlayer = (GameCanvas.side + 1) % 2;
                                        enemyTurnTick = 0;
                                    }
                                }
                            }
                            break handled;
                        }
                        if (game.attacker) {
                            // A failed player attack leaves the target holding enemyMoney and
                            // zeroes both money and parkedMoney.
                            cityValues[attackRow][attackCol] = game.enemyMoney;
                            // The turn handover below then parks this 0, so the player's next turn
                            // also starts with no money.
                            game.money = parkedMoney = 0;
                            game.campaignResultPending = false;
                            attackRow = 0;
                            attackCol = 0;
                            for (int row = 0; row < growthRates.length; ++row) {
                                for (int col = 0; col < growthRates[row].length; ++col) {
                                    cityValues[row][col] = cityValues[row][col] * growthRates[row][col] / 100 > 1 ? cityValues[row][col] + cityValues[row][col] * growthRates[row][col] / 100 : cityValues[row][col] + 1;
                                    cityValues[row][col] = cityValues[row][col] < 9999 ? cityValues[row][col] : 9999;
                                }
                            }
                            game.attacker = !game.attacker;
                            if (game.attacker) {
                                game.money = parkedMoney;
                                activePlayer = GameCanvas.side;
                                ++turnNumber;
                                if (!game.campaignOver && turnNumber > 1) {
                                    SaveStore.deleteStore(levelSaveSuffix);
                                    SaveStore.save(levelSaveSuffix, this, 1);
                                }
                            } else {
                                parkedMoney = game.money;
                                activePlayer = (GameCanvas.side + 1) % 2;
                                enemyTurnTick = 0;
                            }
                            break handled;
                        }
                        // A failed enemy attack leaves the target holding money, which started
                        // as the target's own value when the battle opened. The cursor returns to
                        // the target.
                        cityValues[attackRow][attackCol] = game.money;
                        game.campaignResultPending = false;
                        cursorRow = attackRow;
                        cursorCol = attackCol;
                        attackRow = 0;
                        attackCol = 0;
                        for (int row = 0; row < growthRates.length; ++row) {
                            for (int col = 0; col < growthRates[row].length; ++col) {
                                cityValues[row][col] = cityValues[row][col] * growthRates[row][col] / 100 > 1 ? cityValues[row][col] + cityValues[row][col] * growthRates[row][col] / 100 : cityValues[row][col] + 1;
                                cityValues[row][col] = cityValues[row][col] < 9999 ? cityValues[row][col] : 9999;
                            }
                        }
                        game.attacker = !game.attacker;
                        if (game.attacker) {
                            game.money = parkedMoney;
                            activePlayer = GameCanvas.side;
                            ++turnNumber;
                            if (!game.campaignOver && turnNumber > 1) {
                                SaveStore.deleteStore(levelSaveSuffix);
                                SaveStore.save(levelSaveSuffix, this, 1);
                            }
                        } else {
                            parkedMoney = game.money;
                            activePlayer = (GameCanvas.side + 1) % 2;
                            enemyTurnTick = 0;
                        }
                        break handled;
                    }
                    // No result is pending, so the capture counter resets and the next capture
                    // starts from 0.
                    animIndex = 0;
                    // Enemy turn, driven only by enemyTurnTick. Keys are not read until it opens
                    // screen 24.
                    if (!game.attacker) {
                        // textPosition cycles 0 to 5 and trims that many characters off the dot
                        // suffix, so the dots shrink from six to one and then start again.
                        textPosition = textPosition + 1 >= 6 ? 0 : textPosition + 1;
                        showMessage("注意！敌人要反攻了" + "······".substring(textPosition));
                        switch (enemyTurnTick) {
                            case 0: {
                                int[][] tempTargets = new int[4][2];
                                int bestTargetCount = 0;
                                int bestRow = 0;
                                int bestCol = 0;
                                targets = null;
                                targets = new int[4][2];
                                targetCount = 0;
                                // Once some cell has targets, an owned cell whose row * 3 + col is
                                // more than the threshold + 2 ends the scan of its row. With a
                                // threshold of 7, owned cells up to (3, 0), index 9, can still
                                // replace the best. The bound passed is 21, the 7 rows times 3
                                // columns.
                                int randomScoreThreshold = GameUtil.randomRange(0, cityPositions.length * cityPositions[0].length);
                                for (int row = 0; row < cityPositions.length; ++row) {
                                    for (int col = 0; col < cityPositions[row].length; ++col) {
                                        if (game.cityOwners[row][col] != activePlayer) continue;
                                        if (bestTargetCount > 0 && randomScoreThreshold < row * 3 + col - 2) break;
                                        // targets is rebuilt for each owned cell, so the best list
                                        // found so far is kept in tempTargets.
                                        targets = null;
                                        targets = new int[4][2];
                                        targetCount = 0;
                                        cursorRow = row;
                                        cursorCol = col;
                                        // A neighbour counts only when it lies inside the grid and
                                        // its cityPositions entry starts with a non-zero value.
                                        // Otherwise the current cell is used, and because that
                                        // cell belongs to activePlayer it is never added. At most
                                        // four slots fill, one per direction, matching the four
                                        // rows of targets.
                                        int upRow = row - 1 >= 0 && cityPositions[row - 1][cursorCol][0] != 0 ? row - 1 : row;
                                        if (game.cityOwners[upRow][col] != activePlayer) {
                                            addSlot(upRow, col);
                                        }
                                        int downRow = row + 1 < cityPositions.length && cityPositions[row + 1][cursorCol][0] != 0 ? row + 1 : row;
                                        if (game.cityOwners[downRow][col] != activePlayer) {
                                            addSlot(downRow, col);
                                        }
                                        int leftCol = col - 1 >= 0 && cityPositions[cursorRow][col - 1][0] != 0 ? col - 1 : col;
                                        if (game.cityOwners[row][leftCol] != activePlayer) {
                                            addSlot(row, leftCol);
                                        }
                                        int rightCol = col + 1 < cityPositions[cursorRow].length && cityPositions[cursorRow][col + 1][0] != 0 ? col + 1 : col;
                                        if (game.cityOwners[row][rightCol] != activePlayer) {
                                            addSlot(row, rightCol);
                                        }
                                        if (targetCount <= 0) continue;
                                        tempTargets = new int[4][2];
                                        for (int i = 0; i < tempTargets.length; ++i) {
                                            for (int j = 0; j < tempTargets[i].length; ++j) {
                                                tempTargets[i][j] = targets[i][j];
                                            }
                                        }
                                        // bestTargetCount holds the count of the most recent owned cell
                                        // with targets. So the last qualifying cell scanned wins,
                                        // not the one with the most targets.
                                        bestTargetCount = targetCount;
                                        bestRow = cursorRow;
                                        bestCol = cursorCol;
                                    }
                                }
                                // When no owned cell has targets, targets and targetCount keep the
                                // last scanned cell's empty result, and tick 50 then picks
                                // nothing.
                                if (bestTargetCount > 0) {
                                    targets = null;
                                    targets = new int[4][2];
                                    for (int i = 0; i < targets.length; ++i) {
                                        for (int j = 0; j < targets[i].length; ++j) {
                                            targets[i][j] = tempTargets[i][j];
                                        }
                                    }
                                    targetCount = bestTargetCount;
                                    cursorRow = bestRow;
                                    cursorCol = bestCol;
                                }
                                break;
                            }
                            case 50: {
                                // At tick 50, randomRange(0, targetCount - 1) picks one entry.
                                // choosingTarget makes paint show the target marker over it until
                                // tick 100.
                                if (targetCount <= 0) break;
                                choosingTarget = true;
                                int randomTargetIndex = GameUtil.randomRange(0, targetCount - 1);
                                attackRow = targets[randomTargetIndex][0];
                                attackCol = targets[randomTargetIndex][1];
                                break;
                            }
                            case 100: {
                                // At tick 100 the battle introduction opens, and setState(24)
                                // clears choosingTarget. game.money takes the target's value.
                                // enemyMoney is the target's value plus the source's value times
                                // its rate plus 1000, so a target of 2300 and a source of 3500 at
                                // rate 2 give 10300.
                                setState(24);
                                game.money = cityValues[attackRow][attackCol];
                                game.enemyMoney = cityValues[attackRow][attackCol] + cityValues[cursorRow][cursorCol] * growthRates[cursorRow][cursorCol] + 1000;
                                GameCanvas.maxUnits = unitLimits[attackRow][attackCol];
                            }
                        }
                        ++enemyTurnTick;
                        // The enemy turn returns before the key queue is compacted.
                        return;
                    }
                    // A shown message clears on any key or once lastTick passes 2000 ms. The key
                    // that clears it is still handled below.
                    if (messageShown) {
                        if (lastTick > 2000L || currentKey != 0) {
                            messageShown = false;
                            lastTick = 0L;
                        }
                        lastTick += delta;
                    }
                    // Attack money or city money adjustment. Up and down move gold between
                    // game.money and the cursor city, once at first and then on every tick after
                    // 400 ms.
                    if (attacking || adjustingGold) {
                        if (lastTick == 0L || lastTick >= 400L) {
                            switch (mapKeyCode(currentKey)) {
                                case -7: {
                                    // Cancel restores the money and city value captured when
                                    // this step was entered.
                                    if (adjustingGold) {
                                        optionMenuOpen = true;
                                        adjustingGold = false;
                                    } else if (attacking) {
                                        choosingTarget = true;
                                        attacking = false;
                                    }
                                    game.money = savedGold;
                                    cityValues[cursorRow][cursorCol] = savedCityGold;
                                    game.releaseKey(currentKey);
                                    break;
                                }
                                case -5:
                                case -6: {
                                    // Confirming an attack opens screen 24 with the target's value
                                    // as enemyMoney and the target's unitLimits entry as the unit
                                    // limit. game.money keeps the amount set on this step.
                                    if (attacking) {
                                        setState(24);
                                        game.enemyMoney = cityValues[attackRow][attackCol];
                                        GameCanvas.maxUnits = unitLimits[attackRow][attackCol];
                                    } else if (adjustingGold) {
                                        adjustingGold = false;
                                        optionMenuOpen = true;
                                    }
                                    game.releaseKey(currentKey);
                                    break;
                                }
                                case -1: {
                                    // -1 moves money from the selected city into money, 100 at
                                    // a time, or the remainder when the city holds less, and
                                    // money never passes 9999. A city of 250 with money
                                    // 9950 moves 49, leaving 201 and 9999.
                                    if (cityValues[cursorRow][cursorCol] == 0 || game.money >= 9999) {
                                        showMessage("金钱已达调整限制");
                                        break;
                                    }
                                    // The city holds at least 100, so a full 100 moves unless
                                    // money would pass 9999, in which case only the gap moves.
                                    // Money of 9950 and a city of 400 move 49.
                                    if (cityValues[cursorRow][cursorCol] >= 100) {
                                        if (game.money + 100 <= 9999) {
                                            cityValues[cursorRow][cursorCol] = cityValues[cursorRow][cursorCol] - 100;
                                            game.money += 100;
                                            break;
                                        }
                                        int moved = 9999 - game.money;
                                        cityValues[cursorRow][cursorCol] = cityValues[cursorRow][cursorCol] - moved;
                                        game.money += moved;
                                        break;
                                    }
                                    // The city holds under 100 here, so the whole amount moves
                                    // unless that would take money past 9999.
                                    if (cityValues[cursorRow][cursorCol] >= 100) break;
                                    if (game.money + cityValues[cursorRow][cursorCol] <= 9999) {
                                        int moved = cityValues[cursorRow][cursorCol];
                                        cityValues[cursorRow][cursorCol] = cityValues[cursorRow][cursorCol] - moved;
                                        game.money += moved;
                                        break;
                                    }
                                    int moved = 9999 - game.money;
                                    cityValues[cursorRow][cursorCol] = cityValues[cursorRow][cursorCol] - moved;
                                    game.money += moved;
                                    break;
                                }
                                case -2: {
                                    // -2 moves money the other way, from money into the city,
                                    // with the same step of 100 and the city capped at 9999.
                                    if (cityValues[cursorRow][cursorCol] == 9999 || game.money == 0) {
                                        showMessage("金钱已达调整限制");
                                        break;
                                    }
                                    // Example: a city at 9950 and money of 300 move 49, leaving
                                    // money at 251 and the city at 9999.
                                    if (game.money >= 100) {
                                        if (cityValues[cursorRow][cursorCol] + 100 <= 9999) {
                                            cityValues[cursorRow][cursorCol] = cityValues[cursorRow][cursorCol] + 100;
                                            game.money -= 100;
                                            break;
                                        }
                                        int moved = 9999 - cityValues[cursorRow][cursorCol];
                                        game.money -= moved;
                                        cityValues[cursorRow][cursorCol] = cityValues[cursorRow][cursorCol] + moved;
                                        break;
                                    }
                                    // Money is under 100 at this point, so all of it moves unless
                                    // the city would pass 9999.
                                    if (game.money >= 100) break;
                                    if (cityValues[cursorRow][cursorCol] + game.money <= 9999) {
                                        int moved = game.money;
                                        game.money -= moved;
                                        cityValues[cursorRow][cursorCol] = cityValues[cursorRow][cursorCol] + moved;
                                        break;
                                    }
                                    int moved = 9999 - cityValues[cursorRow][cursorCol];
                                    game.money -= moved;
                                    cityValues[cursorRow][cursorCol] = cityValues[cursorRow][cursorCol] + moved;
                                }
                            }
                            lastTick += delta;
                        } else if (lastTick > 0L) {
                            lastTick += delta;
                        }
                        if (currentKey == 0) {
                            lastTick = 0L;
                        }
                        break handled;
                    }
                    if (choosingTarget) {
                        // Target choice. The pair 0, 0 is replaced by the first target, so a
                        // confirm has a target whenever targets holds one.
                        if (attackRow == 0 && attackCol == 0) {
                            attackRow = targets[0][0];
                            attackCol = targets[0][1];
                        }
                        switch (mapKeyCode(currentKey)) {
                            case -7: {
                                optionMenuOpen = true;
                                choosingTarget = false;
                                attackRow = 0;
                                attackCol = 0;
                                break;
                            }
                            case -5:
                            case -6: {
                                if (attackRow == 0 && attackCol == 0) {
                                    showMessage("未选择要进攻的敌城");
                                    break;
                                }
                                attacking = true;
                                choosingTarget = false;
                                savedGold = game.money;
                                savedCityGold = cityValues[cursorRow][cursorCol];
                                break;
                            }
                            case -2:
                            case -4: {
                                // Next and previous cycle cursor over the targetCount entries.
                                // With a single target a message says there is no other. The
                                // previous branch still reselects targets[cursor].
                                if (targetCount > 1) {
                                    cursor = cursor + 1 >= targetCount ? 0 : cursor + 1;
                                    attackRow = targets[cursor][0];
                                    attackCol = targets[cursor][1];
                                    break;
                                }
                                showMessage("没有其他可攻击城市");
                                break;
                            }
                            case -1:
                            case -3: {
                                if (targetCount > 1) {
                                    cursor = cursor - 1 >= 0 ? cursor - 1 : targetCount - 1;
                                } else {
                                    showMessage("没有其他可攻击城市");
                                }
                                attackRow = targets[cursor][0];
                                attackCol = targets[cursor][1];
                            }
                        }
                        game.releaseKey(currentKey);
                        break handled;
                    }
                    if (optionMenuOpen) {
                        // Option menu. Up selects entry 0, attack, down selects entry 1, adjust
                        // gold, and -7 closes the menu.
                        switch (mapKeyCode(currentKey)) {
                            case -7: {
                                optionMenuOpen = false;
                                break;
                            }
                            case -2: {
                                cursor = 1;
                                break;
                            }
                            case -1: {
                                cursor = 0;
                                break;
                            }
                            case -5:
                            case -6: {
                                switch (cursor) {
                                    case 0: {
                                        // Attack gathers up to four neighbours not owned by
                                        // activePlayer, using the same rules as the enemy scan. It
                                        // then enters target choice, or shows a message that no
                                        // enemy city is near.
                                        targetCount = 0;
                                        targets = null;
                                        targets = new int[4][2];
                                        // Up and down test the cursor column. A neighbour that is
                                        // off the grid or an empty cell falls back to the cursor
                                        // city itself, which activePlayer owns, so it is skipped.
                                        int upRow = cursorRow - 1 >= 0 && cityPositions[cursorRow - 1][cursorCol][0] != 0 ? cursorRow - 1 : cursorRow;
                                        if (game.cityOwners[upRow][cursorCol] != activePlayer) {
                                            addSlot(upRow, cursorCol);
                                        }
                                        int downRow = cursorRow + 1 < cityPositions.length && cityPositions[cursorRow + 1][cursorCol][0] != 0 ? cursorRow + 1 : cursorRow;
                                        if (game.cityOwners[downRow][cursorCol] != activePlayer) {
                                            addSlot(downRow, cursorCol);
                                        }
                                        int leftRow = cursorRow;
                                        int leftCol = cursorCol - 1 >= 0 && cityPositions[cursorRow][cursorCol - 1][0] != 0 ? cursorCol - 1 : cursorCol;
                                        animFrame = 0;
                                        if (game.cityOwners[leftRow][leftCol] != activePlayer) {
                                            addSlot(leftRow, leftCol);
                                        }
                                        int rightRow = cursorRow;
                                        int rightCol = cursorCol + 1 < cityPositions[cursorRow].length && cityPositions[cursorRow][cursorCol + 1][0] != 0 ? cursorCol + 1 : cursorCol;
                                        animFrame = 0;
                                        if (game.cityOwners[rightRow][rightCol] != activePlayer) {
                                            addSlot(rightRow, rightCol);
                                        }
                                        if (targetCount != 0) {
                                            choosingTarget = true;
                                            break;
                                        }
                                        showMessage("附近没有可进攻的敌城");
                                        break;
                                    }
                                    case 1: {
                                        // Adjust gold. The snapshot lets -7 restore money and the
                                        // city's value.
                                        adjustingGold = true;
                                        savedGold = game.money;
                                        savedCityGold = cityValues[cursorRow][cursorCol];
                                        break;
                                    }
                                }
                                optionMenuOpen = false;
                            }
                        }
                        game.releaseKey(currentKey);
                        break handled;
                    }
                    // Free cursor. -7 asks to exit, the arrows move between city cells, and
                    // confirm on an own city opens the option menu with cursor 0.
                    int row = cursorRow;
                    int col = cursorCol;
                    switch (mapKeyCode(currentKey)) {
                        case -7: {
                            confirmExit = true;
                            break;
                        }
                        case -2: {
                            int newRow;
                            // Entering row 6 always lands in column 0, and entering row 0 always
                            // lands in column 2, whatever column the cursor was in. Other moves
                            // keep the row or column and happen only into a cell whose cityPositions
                            // entry starts with a non-zero value.
                            if (row + 1 != 6) {
                                newRow = row + 1 < cityPositions.length && cityPositions[row + 1][cursorCol][0] != 0 ? row + 1 : row;
                            } else {
                                newRow = 6;
                                col = 0;
                            }
                            animFrame = 0;
                            choosingTarget = false;
                            cursorRow = newRow;
                            cursorCol = col;
                            break;
                        }
                        case -1: {
                            int newRow;
                            if (row - 1 != 0) {
                                newRow = row - 1 >= 0 && cityPositions[row - 1][cursorCol][0] != 0 ? row - 1 : row;
                            } else {
                                newRow = 0;
                                col = 2;
                            }
                            animFrame = 0;
                            choosingTarget = false;
                            cursorRow = newRow;
                            cursorCol = col;
                            break;
                        }
                        case -3: {
                            // Left and right stay in the row and move only onto a city cell. From
                            // (0, 2), left finds the empty corner and stays put.
                            int newCol = col - 1 >= 0 && cityPositions[cursorRow][col - 1][0] != 0 ? col - 1 : col;
                            animFrame = 0;
                            choosingTarget = false;
                            cursorRow = row;
                            cursorCol = newCol;
                            break;
                        }
                        case -4: {
                            int newCol = col + 1 < cityPositions[cursorRow].length && cityPositions[cursorRow][col + 1][0] != 0 ? col + 1 : col;
                            animFrame = 0;
                            choosingTarget = false;
                            cursorRow = row;
                            cursorCol = newCol;
                            break;
                        }
                        case -5:
                        case -6: {
                            // Only the active player's cities open the menu. Any other cell shows
                            // a message.
                            if (game.cityOwners[row][col] == activePlayer) {
                                cursor = 0;
                                optionMenuOpen = true;
                                break;
                            }
                            showMessage("不能设置敌城");
                        }
                    }
                    game.releaseKey(currentKey);
                    break handled;

                }
                case 28: {
                    // animFrame counts ticks only once the text is fully shown, and confirm leaves
                    // after 20 of them.
                    if (textPosition >= victoryText.length()) {
                        ++animFrame;
                    }
                    switch (mapKeyCode(currentKey)) {
                        case -6:
                        case -5: {
                            if (textPosition >= victoryText.length()) {
                                if (animFrame < 20) break;
                                setState(0);
                                // When game.recordScore returns true, the store named by
                                // game.saveSlot is deleted and game is saved into it as record 1.
                                if (!game.recordScore(GameCanvas.finalScore)) break;
                                SaveStore.deleteStore(game.saveSlot);
                                SaveStore.save(game.saveSlot, game, 1);
                                break;
                            }
                            // Confirm reveals the text in steps: below half it jumps to half, and
                            // from half on it jumps to the full text. A 40-character text goes to
                            // 20, then 40, then leaves after the 20-tick hold.
                            if (textPosition >= victoryText.length() >> 1) {
                                textPosition = victoryText.length();
                                game.releaseKey(currentKey);
                                break;
                            }
                            textPosition = victoryText.length() >> 1;
                            game.releaseKey(currentKey);
                        }
                    }
                    break handled;
                }
                default: {
                    break handled;
                }
            }
            // Reached only through break backToMenu.
            setState(30);
        }
        // game.compactKeys runs after every handled tick except the enemy turn.
        game.compactKeys();
    }

    private void saveRecords() {
        // Campaign mode writes three records under saveKeyCampaign; the other mode writes two under
        // saveKeySingle. The store is deleted first, so each save starts from an empty store.
        if (game.isCampaign) {
            SaveStore.deleteStore(saveKeyCampaign);
            // Campaign record 1 is the map, record 2 the side, map choice, unit limit and purses,
            // and record 3 the battle's units, buildings and tank. Arena record 1 holds setup and
            // record 2 the battle. Each matches a case in read and write.
            SaveStore.save(saveKeyCampaign, this, 1);
            SaveStore.save(saveKeyCampaign, this, 2);
            SaveStore.save(saveKeyCampaign, this, 3);
            return;
        }
        SaveStore.deleteStore(saveKeySingle);
        SaveStore.save(saveKeySingle, this, 1);
        SaveStore.save(saveKeySingle, this, 2);
    }

    /**
     * Shows message in the map's status strip until update clears messageShown, on a key or after
     * 2000 ms.
     */
    private void showMessage(String message) {
        messageShown = true;
        this.message = message;
    }

    /**
     * Draws the current screen. Some cases also change state while drawing: revealText advances
     * textPosition on each paint of 23, 24 and 28, and the map stores statusPanelY.
     */
    public final void paint(Graphics g) {
        // GameUtil.getCharWidth serves as the line height and margin in every case below.
        int fh = GameUtil.getCharWidth();
        switch (state) {
            case 7: {
                // rankings
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);

                // draw background
                drawBackdrop(g);

                // draw title
                String rankTitle = "排行榜";
                String title;
                long[][] ranks;
                // The ranking list follows isCampaign, which left and right toggle on this screen.
                if (game.isCampaign) {
                    title = new StringBuffer("战役").append(rankTitle).toString();
                    ranks = game.campaignRanks;
                } else {
                    title = new StringBuffer("竞技").append(rankTitle).toString();
                    ranks = game.arenaRanks;
                }
                drawTitle(g, title);

                // draw selection arrows
                drawIcon(g, 2, ((screenWidth - GameUtil.charFont.stringWidth(title)) >> 1) - (animFrame >> 2) - (arrowIcons.getWidth() >> 2), 15 + (25 - arrowIcons.getHeight() >> 1));
                drawIcon(g, 3, screenWidth - ((screenWidth - GameUtil.charFont.stringWidth(title)) >> 1) + (animFrame >> 2), 15 + (25 - arrowIcons.getHeight() >> 1));

                // rows are spaced two lines apart unless the screen is too short
                int rowShift = 1;
                if (GameUtil.getCharWidth() * ((ranks.length << 1) + 4) > screenHeight)
                    rowShift = 0;
                for (int i = 0; i < ranks.length; i++) {
                    // The entry's colour depends on ranks[i][0]: one colour for 0, another for 1
                    // and a third for anything else. The value -1 also hides the honor and title.
                    if (ranks[i][0] == 0L)
                        g.setColor(16755200);
                    else if (ranks[i][0] == 1L)
                        g.setColor(11163135);
                    else
                        g.setColor(11184810);
                    // nameIndex is used for the score position even when no honor is drawn, so
                    // game.titles must have an entry for every index rankIndex can return.
                    int nameIndex = game.rankIndex(ranks[i][1], i);
                    g.drawString(game.rankNames[i], (screenWidth >> 1) - game.honorImage.getWidth() - 6 - GameUtil.charFont.stringWidth(game.rankNames[i]), GameUtil.getCharWidth() * ((i << rowShift) + 4), 0);
                    // An honor is drawn only for an entry whose first value is not -1 and whose
                    // nameIndex is under 10. Otherwise a placeholder fills the title column.
                    if ((ranks[i][0] != -1L) && (nameIndex < 10)) {
                        game.drawHonor(g, nameIndex, (screenWidth >> 1) - game.honorImage.getWidth() - 3, GameUtil.getCharWidth() * ((i << rowShift) + 4));
                        g.drawString(game.titles[nameIndex], (screenWidth >> 1), GameUtil.getCharWidth() * ((i << rowShift) + 4), 0);
                    } else {
                        g.drawString("……", (screenWidth >> 1), GameUtil.getCharWidth() * ((i << rowShift) + 4), 0);
                    }
                    // score, right aligned
                    g.drawString(new StringBuffer(String.valueOf(ranks[i][1])).toString(), (screenWidth >> 1) + GameUtil.charFont.stringWidth(game.titles[nameIndex]) + GameUtil.charFont.stringWidth(new StringBuffer(String.valueOf(ranks[0][1])).append("   ").toString()) - GameUtil.charFont.stringWidth(new StringBuffer(String.valueOf(ranks[i][1])).toString()), GameUtil.getCharWidth() * ((i << rowShift) + 4), 0);
                }
                drawArrow(g, 0, 1);
                return;
            }
            case 5:
            case 32:
                // clear screen
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                // draw help text
                g.setColor(5244416);
                game.drawHelp(g);
                drawTitle(g, "帮助");
                return;
            case 6:
                // clear screen
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                // draw help text
                g.setColor(5244416);
                game.drawHelp(g);
                // draw title
                drawTitle(g, "关于");
                return;
            case 11:
                // clear screen
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                // draw background
                g.drawImage(backImage, ((screenWidth - backImage.getWidth()) >> 1), (screenHeight - backImage.getHeight()) >> 2, 0);

                // draw text
                g.setColor(16777215);
                g.drawString("更多精彩游戏", (screenWidth - GameUtil.charFont.stringWidth("更多精彩游戏")) >> 1, (screenHeight >> 1) - GameUtil.charFont.getHeight(), 0);
                g.drawString("尽在游戏频道", (screenWidth - GameUtil.charFont.stringWidth("尽在游戏频道")) >> 1, screenHeight >> 1, 0);
                g.drawString("wap.games.example", (screenWidth - GameUtil.charFont.stringWidth("wap.games.example")) >> 1, (screenHeight >> 1) + GameUtil.charFont.getHeight(), 0);
                // draw status bar
                GameUtil.drawStatusLine(g, "确定", "退出", 16777215);
                return;
            case 8:
                // clear screen
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);

                // draw background
                g.drawImage(backImage, ((screenWidth - backImage.getWidth()) >> 1), (screenHeight - backImage.getHeight()) >> 2, 0);

                // draw text
                g.setColor(16777215);
                g.drawString("你确定要访问游戏", (screenWidth - GameUtil.charFont.stringWidth("你确定要访问游戏")) >> 1, (screenHeight >> 1) - GameUtil.charFont.getHeight(), 0);
                g.drawString("频道并退出游戏吗?", (screenWidth - GameUtil.charFont.stringWidth("频道并退出游戏吗?")) >> 1, screenHeight >> 1, 0);

                // draw status bar
                GameUtil.drawStatusLine(g, "确定", "返回", 16777215);
                return;

            case 9:
                drawConfirmDialog(g, "是否退出游戏");
                return;

            case 0:
                // intro screen
                g.drawImage(background, (screenWidth - background.getWidth()) >> 1, 0,
                        0);

                // On screens wider than 230, the logo is shown through clips over the top 66 rows.
                // Each clip shows a single band as animFrame passes each quarter of the width: 0
                // to 78, 78 to 114, 114 to 160, then 160 to the edge. After 1.5 widths no clip is
                // set and the whole logo shows.
                if (screenWidth > 230) {
                    if (animFrame < (screenWidth >> 2)) {
                        g.setClip(0, 0, 0, 66);
                    } else if (animFrame < (screenWidth >> 1)) {
                        g.setClip(0, 0, 78, 66);
                    } else if (animFrame < (screenWidth >> 1) + (screenWidth >> 2)) {
                        g.setClip(78, 0, 36, 66);
                    } else if (animFrame < screenWidth) {
                        g.setClip(114, 0, 46, 66);
                    } else if (animFrame < screenWidth + (screenWidth >> 1)) {
                        g.setClip(160, 0, screenWidth - 160, 66);
                    } else if (animFrame > (screenWidth << 2)) {
                        // The prompt blinks, shown for the first 200 ms of every 400, once
                        // animFrame passes four screen widths.
                        if ((lastTick % 400L) < 200L) {
                            g.setColor(16755200);
                            String intro = "按任意键继续";
                            g.drawString(intro,
                                    (screenWidth - GameUtil.charFont.stringWidth(intro)) >> 1,
                                    (screenHeight >> 1) + (screenHeight >> 2), 0);
                        }
                    }
                } else {
                    if (animFrame > (screenWidth << 2)) {
                        if ((lastTick % 400L) < 200L) {
                            g.setColor(16755200);
                            String intro = "按任意键继续";
                            g.drawString(intro,
                                    (screenWidth - GameUtil.charFont.stringWidth(intro)) >> 1,
                                    (screenHeight >> 1) + (screenHeight >> 2), 0);
                        }
                    }
                }

                // The logo frames alternate every 150 ms with a one-pixel vertical shift, limited
                // by any clip set above.
                if ((lastTick % 300L) < 150L) {
                    g.drawImage(logoFrames[0], (screenWidth - logoFrames[0].getWidth()) >> 1,
                            6, 0);
                } else {
                    g.drawImage(logoFrames[1], (screenWidth - logoFrames[1].getWidth()) >> 1,
                            5, 0);
                }
                // Restores the full clip so later drawing is not cut off.
                g.setClip(0, 0, screenWidth, screenHeight);
                return;

            case 23: {
                // story introduction
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.setColor(16755200);

                int top;
                // The banner is left out when it is taller than half the screen, and the text then
                // starts one line from the top.
                if (headerImage.getHeight() > screenHeight >> 1) {
                    g.setClip(0, 0, screenWidth, 0);
                    top = fh;
                } else {
                    top = headerImage.getHeight() + fh;
                    g.drawImage(headerImage, 0, 0, 0);
                }
                g.setClip(0, 0, screenWidth, screenHeight);

                g.drawString("故事介绍:", fh, top, 0);

                g.setColor(16777215);
                // revealText adds one character per paint, so the reveal speed follows the paint
                // rate.
                WrappedText.drawWrappedText(g, revealText(storyTexts[GameCanvas.side]), screenWidth - fh,
                        (fh >> 1), top + fh, fh);
                GameUtil.drawStatusLine(g, "跳过", "", 16777215);
                return;
            }
            case 24: {
                // level introduction
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.setColor(16755200);

                int top;
                if (headerImage.getHeight() > screenHeight >> 1) {
                    g.setClip(0, 0, screenWidth, 0);
                    top = fh;
                } else {
                    top = headerImage.getHeight() + fh;
                    g.drawImage(headerImage, 0, 0, 0);
                }
                g.setClip(0, 0, screenWidth, screenHeight);

                g.drawString("关卡介绍:", fh, top, 0);

                g.setColor(16777215);
                // attackRow and attackCol must name a city that has an entry in cityDescriptions.
                WrappedText.drawWrappedText(g, revealText(cityDescriptions[attackRow][attackCol]), screenWidth - fh,
                        (fh >> 1), top + fh, fh);
                // text fully revealed
                if (textPosition == cityDescriptions[attackRow][attackCol].length()) {
                    drawArrow(g, 1, 0);
                    return;
                }
                break;
            }

            case 27: {
                // campaign map
                int x, y;
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                drawTitle(g, "大地图");
                // The view centres on the target while one is being chosen or attacked, and
                // otherwise on the cursor.
                int focusRow = cursorRow, focusCol = cursorCol;
                if (choosingTarget || attacking) {
                    focusRow = attackRow;
                    focusCol = attackCol;
                }
                // scroll the map so the focused city stays near the centre
                if (screenWidth > worldMapImage.getWidth()) {
                    x = (screenWidth - worldMapImage.getWidth()) >> 1;
                } else if ((screenWidth >> 1) > cityPositions[focusRow][focusCol][0]) {
                    x = 0;
                } else if ((screenWidth >> 1) > (worldMapImage.getWidth() - cityPositions[focusRow][focusCol][0])) {
                    x = screenWidth - worldMapImage.getWidth();
                } else {
                    x = (screenWidth >> 1) - cityPositions[focusRow][focusCol][0];
                }
                // The vertical offset uses only the clamped centring, with no case for a map
                // shorter than the screen.
                if ((screenHeight >> 1) > cityPositions[focusRow][focusCol][1]) {
                    y = 0;
                } else if ((screenHeight >> 1) > (worldMapImage.getHeight() - cityPositions[focusRow][focusCol][1])) {
                    y = screenHeight - worldMapImage.getHeight();
                } else {
                    y = (screenHeight >> 1) - cityPositions[focusRow][focusCol][1];
                }
                g.drawImage(worldMapImage, x, y, 0);
                // draw cities
                for (int row = 0; row < cityPositions.length; row++) {
                    for (int col = 0; col < cityPositions[row].length; col++) {
                        int owner = game.cityOwners[row][col];
                        // Only the target of a pending result is drawn specially. Every other cell
                        // draws its owner's flag.
                        if (game.campaignResultPending && row == attackRow && col == attackCol) {
                            // Holds exactly when game.attacker equals game.victory. Otherwise
                            // the city is drawn normally under its current owner.
                            if ((game.attacker && game.victory) || (!game.attacker && !game.victory)) {
                                if (effectPlaying) {
                                    // With effectPlaying, the effect frames follow animIndex: 0–5
                                    // nothing, 6–10 frame 0, 11–15 frame 1, above 15 frame 2.
                                    // Effects are centred horizontally but hang from the city's y
                                    // rather than centring on it.
                                    if (animIndex > 15) {
                                        g.drawImage(attackEffects[2],
                                                x + cityPositions[row][col][0] - (attackEffects[2].getWidth() >> 1),
                                                y + cityPositions[row][col][1], 0);
                                    } else if (animIndex > 10) {
                                        g.drawImage(attackEffects[1],
                                                x + cityPositions[row][col][0] - (attackEffects[1].getWidth() >> 1),
                                                y + cityPositions[row][col][1], 0);
                                    } else if (animIndex > 5) {
                                        g.drawImage(attackEffects[0],
                                                x + cityPositions[row][col][0] - (attackEffects[0].getWidth() >> 1),
                                                y + cityPositions[row][col][1], 0);
                                    }
                                } else {
                                    // old owner's city slides out, new owner's slides in
                                    int oldOwner = game.cityOwners[attackRow][attackCol];
                                    // oldOwner comes from cityOwners, which update changes only
                                    // after the slide completes.
                                    Image image = cityImages[oldOwner][animFrame >> 1];
                                    g.setClip(x + cityPositions[row][col][0] - (image.getWidth() >> 1),
                                            y + cityPositions[row][col][1] - (image.getHeight() >> 1), image.getWidth(),
                                            image.getHeight());
                                    // While animIndex / 2 is under the flag height, the old flag
                                    // drops by that much. Up to twice the height, the new flag
                                    // rises into place from one flag height below, inside the same
                                    // clip.
                                    if (animIndex >> 1 < image.getHeight()) {
                                        g.drawImage(image, x + cityPositions[row][col][0] - (image.getWidth() >> 1),
                                                y + cityPositions[row][col][1] - (image.getHeight() >> 1) + (animIndex >> 1), 0);
                                    } else if (animIndex >> 1 < image.getHeight() << 1) {
                                        Image newOwnerImage = cityImages[activePlayer][animFrame >> 1];
                                        g.drawImage(newOwnerImage, x + cityPositions[row][col][0] - (newOwnerImage.getWidth() >> 1),
                                                y + cityPositions[row][col][1] - (newOwnerImage.getHeight() >> 1)
                                                + (newOwnerImage.getHeight() << 1) - (animIndex >> 1), 0);
                                    }
                                    g.setClip(0, 0, screenWidth, screenHeight);
                                }
                            } else {
                                // When the attacker did not win, the target keeps drawing its
                                // owner's flag during the pending step.
                                Image image = cityImages[owner][animFrame >> 1];
                                g.drawImage(image,
                                        x + cityPositions[row][col][0] - (image.getWidth() >> 1),
                                        y + cityPositions[row][col][1] - (image.getHeight() >> 1), 0);
                            }
                        } else if (owner >= 0) {
                            Image image = cityImages[owner][animFrame >> 1];
                            g.drawImage(image,
                                    x + cityPositions[row][col][0] - (image.getWidth() >> 1),
                                    y + cityPositions[row][col][1] - (image.getHeight() >> 1), 0);
                        }
                    }
                }
                // draw cursor arrow
                g.drawImage(arrow, x + cityPositions[cursorRow][cursorCol][0]
                        - (arrow.getWidth() << 1) - (animFrame >> 1),
                        y + cityPositions[cursorRow][cursorCol][1]
                        - (arrow.getHeight() >> 1), 0);

                // draw selected target
                if (choosingTarget && (attackRow != 0 || attackCol != 0)) {
                    Image image = attackArrow[animFrame >> 1];
                    g.drawImage(image, x + cityPositions[attackRow][attackCol][0] - (image.getWidth() >> 1),
                            y + cityPositions[attackRow][attackCol][1] - (image.getHeight() >> 1), 0);
                }

                // draw status panel, moved away from the focused city
                int panelTop = statusPanelY;
                // The panel goes to the bottom when the cursor, or a shown target, is in rows 0 to
                // 2 and neither is below row 3. It goes to the top, under the turn strip, when
                // either is below row 3, and otherwise keeps its last position. On a 208-high
                // screen with a 12-pixel line the bottom position is 130.
                if ((cursorRow <= 3)
                        && (!attacking && !choosingTarget || attackRow <= 3)) {
                    if (cursorRow < 3 || (attacking || choosingTarget) && attackRow < 3) {
                        panelTop = screenHeight - (screenHeight >> 2)
                                - (screenHeight >> 4) - fh - 1;
                    }
                } else {
                    panelTop = fh + 1;
                }
                statusPanelY = panelTop;

                // The panel is 5/16 of the screen height, which is 65 on a 208-high screen.
                int panelHeight = (screenHeight >> 2) + (screenHeight >> 4);
                drawPanel(g, 0, panelTop, screenWidth, panelHeight);

                int ownColor = 16755200;
                int enemyColor = 11163135;
                int textColor = 16777215;
                // The top strip with the turn owner and turn number is hidden once the campaign is
                // over. Only the player's turn also shows its flag in the middle.
                if (!game.campaignOver) {
                    drawPanel(g, 0, 0, screenWidth, fh + 1);
                    // draw turn info
                    if (game.attacker) {
                        g.setColor(ownColor);
                        g.drawString("我方回合", 0, 1, 0);
                        g.drawImage(cityImages[GameCanvas.side][animFrame >> 1], (screenWidth - cityImages[GameCanvas.side][animFrame >> 1].getWidth()) >> 1, 1, 0);
                    } else {
                        g.setColor(enemyColor);
                        g.drawString("敌方回合", 0, 1, 0);
                    }
                    // The turn number is right-aligned on the top strip.
                    g.drawString(new StringBuffer("第 ").append(turnNumber).append(" 回合").toString(), screenWidth - GameUtil.charFont.stringWidth(new StringBuffer("第 ").append(turnNumber).append(" 回合").toString()), 1, 0);
                }

                // fill strip background of status info
                drawPanel(g, 0, screenHeight - fh - 1, screenWidth,
                        fh + 1);
                int panelTextX = 1 + headImages[GameCanvas.side].getWidth() + (screenWidth >> 4);
                int cityInfoTop = panelTop + arrowIcons.getHeight();

                // draw side portrait
                if (screenHeight > 200) {
                    // The portrait is shown only on screens taller than 200, clipped to the
                    // panel's left quarter.
                    g.setClip(1, panelTop, screenWidth >> 2, panelHeight - fh - 2);
                    g.drawImage(headImages[GameCanvas.side], ((screenWidth >> 2) - headImages[GameCanvas.side].getWidth()) >> 1,
                            panelTop, 0);
                }
                g.setClip(0, 0, screenWidth, screenHeight);
                int cityInfoCenterY = cityInfoTop + fh + (arrowIcons.getHeight() >> 1);
                // City details and purses are drawn only on player turns.
                if (game.attacker) {
                    if (!adjustingGold && !attacking) {
                        // city name, value and growth, right aligned
                        String valueText = new StringBuffer(String.valueOf(cityValues[cursorRow][cursorCol]))
                                .append(" (+").append(growthRates[cursorRow][cursorCol]).append(")").toString();
                        g.drawString(locationNames[cursorRow][cursorCol],
                                GameUtil.screenWidth - 3 - GameUtil.charFont.stringWidth(new StringBuffer(String.valueOf(valueText)).append(locationNames[cursorRow][cursorCol]).toString()) - coinIcon.getWidth(),
                                cityInfoTop, 0);
                        g.drawImage(coinIcon,
                                GameUtil.screenWidth - 1 - GameUtil.charFont.stringWidth(valueText) - 1 - coinIcon.getWidth(),
                                cityInfoTop, 0);
                        g.drawString(valueText,
                                GameUtil.screenWidth - 1 - GameUtil.charFont.stringWidth(valueText), cityInfoTop, 0);
                    } else {
                        // draw money
                        g.drawString("军资",
                                (screenWidth >> 1) - GameUtil.charFont.stringWidth("军资") - 3,
                                cityInfoTop, 0);
                        g.drawImage(coinIcon, (screenWidth >> 1), cityInfoTop,
                                0);
                        g.setColor(textColor);
                        g.drawString(new StringBuffer(String.valueOf(game.money)).toString(), (screenWidth >> 1) + coinIcon.getWidth(), cityInfoTop, 0);

                        // draw city value
                        g.setColor(ownColor);
                        g.drawString(locationNames[cursorRow][cursorCol],
                                (screenWidth >> 1) - GameUtil.charFont.stringWidth(locationNames[cursorRow][cursorCol]) - 3,
                                cityInfoCenterY, 0);
                        g.drawImage(coinIcon, (screenWidth >> 1),
                                cityInfoCenterY, 0);
                        g.drawString(new StringBuffer().append(cityValues[cursorRow][cursorCol]).toString(),
                                (screenWidth >> 1) + coinIcon.getWidth(), cityInfoCenterY, 0);
                    }
                }

                String strip = "";
                // The first matching flag decides the strip text and status labels. The order is
                // messageShown, adjustingGold, attacking, choosingTarget, optionMenuOpen, then the idle map.
                if (messageShown) {
                    strip = message;
                } else if (adjustingGold) {
                    strip = "调整该城金币";
                    drawIcon(g, 0, (screenWidth >> 1) + coinIcon.getWidth() + 5, cityInfoTop - (arrowIcons.getHeight() >> 1));
                    drawIcon(g, 1, (screenWidth >> 1) + coinIcon.getWidth() + 5, cityInfoTop - (arrowIcons.getHeight() >> 1) + fh);
                    GameUtil.drawStatusLine(g, "确认", "返回", textColor);
                } else if (attacking) {
                    strip = "我们带多少军资去攻城？";
                    drawIcon(g, 0, (screenWidth >> 1) + coinIcon.getWidth() + 5, cityInfoTop - (arrowIcons.getHeight() >> 1));
                    drawIcon(g, 1, (screenWidth >> 1) + coinIcon.getWidth() + 5, cityInfoTop - (arrowIcons.getHeight() >> 1) + fh);
                    GameUtil.drawStatusLine(g, "确认", "返回", textColor);
                } else if (choosingTarget) {
                    // The target's value appears only once a real target is set.
                    if (attackRow != 0 || attackCol != 0) {
                        g.drawString(new StringBuffer("敌城  经济:").append(cityValues[attackRow][attackCol]).toString(),
                                (screenWidth >> 2) + (screenWidth >> 3), cityInfoTop + fh + (fh >> 1), 0);
                    }
                    strip = "是否进攻敌方城镇";
                    GameUtil.drawStatusLine(g, "进攻", "返回", textColor);
                } else if (optionMenuOpen) {
                    strip = "请选择：";
                    // The option buttons start to the right of the portrait. handlePointer uses
                    // the same x and y to hit-test them.
                    int menuX = headImages[GameCanvas.side].getWidth() + (arrow.getHeight() << 1);
                    int menuY = cityInfoTop + (arrowIcons.getHeight() >> 1) + fh;
                    // Taller screens draw both buttons, with the selected one highlighted and an
                    // arrow beside it.
                    if (screenHeight > 310) {
                        for (int i = 0; i < 2; i++) {
                            if (cursor == i) {
                                g.drawImage(buttons[0], menuX, menuY + buttons[i].getHeight() * i, 0);
                                drawIcon(g, 3, menuX - (arrowIcons.getWidth() >> 2) - (animFrame >> 2) - 2,
                                        menuY + ((buttons[0].getHeight() - arrowIcons.getHeight()) >> 1) + buttons[i].getHeight() * i);
                            } else {
                                g.drawImage(buttons[1], menuX, menuY + buttons[i].getHeight() * i, 0);
                            }
                        }
                        GameCanvas.drawShadowText(g, "进攻", menuX + ((buttons[0].getWidth() - GameUtil.charFont.stringWidth("进攻")) >> 1), menuY + ((buttons[0].getHeight() - fh) >> 1));
                        GameCanvas.drawShadowText(g, "调整", menuX + ((buttons[0].getWidth() - GameUtil.charFont.stringWidth("调整")) >> 1), menuY + buttons[0].getHeight() + ((buttons[0].getHeight() - fh) >> 1));
                    } else {
                        // Short screens draw text only. The selected entry stays at menuX and the
                        // other is indented by fh. Example: cursor 1 puts the first entry at menuX +
                        // fh and the second at menuX.
                        drawIcon(g, 3, menuX - (arrowIcons.getWidth() >> 2) - (animFrame >> 2) - 2,
                                menuY + ((fh - arrowIcons.getHeight()) >> 1) + fh * cursor);
                        GameCanvas.drawShadowText(g, "进攻", menuX + fh * cursor, menuY + ((fh - fh) >> 1));
                        GameCanvas.drawShadowText(g, "调整", menuX + fh * Math.abs(cursor - 1), menuY + fh + ((fh - fh) >> 1));
                    }
                    GameUtil.drawStatusLine(g, "确认", "返回", textColor);
                } else {
                    // The soft-key labels change at turnNumber > 1, the same point at which
                    // leaving saves the level.
                    if (!game.campaignResultPending) {
                        strip = "按方向键进行操作";
                        if (turnNumber > 1) {
                            GameUtil.drawStatusLine(g, "选择", "保存退出", textColor);
                        } else {
                            GameUtil.drawStatusLine(g, "选择", "返回主菜单", textColor);
                        }
                    }
                    // draw side legend
                    g.setColor(ownColor);
                    int legendX = panelTextX;
                    int legendWidth;
                    // The legend moves left when it would run past the right edge.
                    if ((legendWidth = GameUtil.charFont.stringWidth("【 我方】【 敌方】") + cityImages[0][0].getWidth() + cityImages[1][0].getWidth()) > (screenWidth - panelTextX)) {
                        legendX = screenWidth - legendWidth;
                    }
                    // The legend is drawn only if two more lines fit inside the panel.
                    if (cityInfoCenterY - panelTop + (fh << 1) < panelHeight) {
                        String s = "【";
                        g.drawString(s, legendX, cityInfoCenterY, 0);

                        Image ownFlag = cityImages[GameCanvas.side][animFrame >> 1];
                        int iconY = cityInfoCenterY + ((fh - ownFlag.getHeight()) >> 1);
                        g.drawImage(ownFlag, legendX + GameUtil.charFont.stringWidth(s), iconY, 0);

                        String s2 = " 我方】【";
                        g.drawString(s2, legendX + GameUtil.charFont.stringWidth(s) + ownFlag.getWidth(), cityInfoCenterY, 0);
                        // The enemy flag is the other side's image, placed after the own flag and
                        // the text between them.
                        if (GameCanvas.side == 0) {
                            g.drawImage(cityImages[1][animFrame >> 1], legendX + ownFlag.getWidth() + GameUtil.charFont.stringWidth(new StringBuffer(String.valueOf(s)).append(s2).toString()),
                                    iconY, 0);
                        } else if (GameCanvas.side == 1) {
                            g.drawImage(cityImages[0][animFrame >> 1], legendX + ownFlag.getWidth() + GameUtil.charFont.stringWidth(new StringBuffer(String.valueOf(s)).append(s2).toString()),
                                    iconY, 0);
                        }
                        g.drawString(" 敌方】", legendX
                                + (ownFlag.getWidth() << 1) + GameUtil.charFont.stringWidth(new StringBuffer(String.valueOf(s)).append(s2).toString()),
                                cityInfoCenterY, 0);
                    }
                }
                g.setColor(ownColor);
                // The strip sits under the portrait when both fit in the panel. Otherwise it moves
                // to the panel's last line and is shown only for messages or the idle map.
                if (headImages[GameCanvas.side].getHeight() + fh < panelHeight) {
                    g.drawString(strip, 1,
                            panelTop + headImages[GameCanvas.side].getHeight(), 0);
                } else if (messageShown || !adjustingGold && !choosingTarget && !attacking) {
                    g.drawString(strip, 1,
                            panelTop + panelHeight - fh - 1, 0);
                }

                if (game.campaignOver) {
                    GameUtil.drawStatusLine(g, "", "确定", textColor);
                }
                // Drawn last so the dialog covers the finished map. Its wording follows the same
                // turnNumber > 1 split as the status labels above.
                if (confirmExit) {
                    if (turnNumber > 1) {
                        drawConfirmDialog(g, "是否保存退出");
                        return;
                    }
                    drawConfirmDialog(g, "是否返回主菜单");
                    return;
                }
                break;
            }
            case 28: {
                // final victory
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                int top;
                if (headerImage.getHeight() > screenHeight >> 1) {
                    g.setClip(0, 0, screenWidth, 0);
                    top = fh;
                } else {
                    top = headerImage.getHeight() + fh;
                    g.drawImage(headerImage, 0, 0, 0);
                }
                g.setClip(0, 0, screenWidth, screenHeight);

                // score is shown once the text is almost fully revealed
                if (textPosition >= victoryText.length() - 3) {
                    if (GameCanvas.side == 0) {
                        g.setColor(16755200);
                    } else {
                        g.setColor(11163135);
                    }
                    GameCanvas.drawAligned(g, "最终得分", top, 1);
                    g.setColor(16777215);
                    GameCanvas.drawAligned(g, new StringBuffer(String.valueOf(GameCanvas.finalScore)).toString(), top, 2);
                    int titleIndex = game.rankIndex(GameCanvas.finalScore, -1);
                    game.drawHonor(g, titleIndex, (screenWidth >> 1) - game.honorImage.getWidth() - 3, top);
                    g.drawString(game.titles[titleIndex], (screenWidth >> 1), top, 0);
                    g.setColor(11184810);
                    g.drawLine(18, top + fh, screenWidth - 18, top + fh);
                }
                int textTop = top + (fh << 1);
                g.setColor(16755200);
                g.drawString("最终胜利:", fh, textTop, 0);

                g.setColor(16777215);
                WrappedText.drawWrappedText(g, revealText(victoryText), screenWidth - fh, (fh >> 1), textTop + fh, fh);

                // The corner arrow appears once the hold after the text reaches 20 ticks, the same
                // point at which confirm leaves.
                if (animFrame >= 20) {
                    drawArrow(g, 1, 0);
                    return;
                }
                break;
            }

            case 33:
            case 4: {
                // settings
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);

                // draw background
                drawBackdrop(g);
                // draw title
                drawTitle(g, "设置");
                // draw text
                g.setColor(16777215);
                g.drawString("声音", (screenWidth >> 2), (screenHeight / 3), 0);
                // Sound shows one of two labels for values 1 and 2, and nothing for any other
                // value.
                switch (game.soundSetting) {
                    case 1:
                        g.drawString("开", (screenWidth >> 1) + fh, (screenHeight / 3), 0);
                        break;
                    case 2:
                        g.drawString("关", (screenWidth >> 1) + fh, (screenHeight / 3), 0);
                        break;
                    default:
                        break;
                }
                g.drawString("震动", (screenWidth >> 2), (screenHeight >> 1), 0);
                if (GameCanvas.vibrationOn) {
                    g.drawString("开", (screenWidth >> 1) + fh, (screenHeight >> 1), 0);
                } else {
                    g.drawString("关", (screenWidth >> 1) + fh, (screenHeight >> 1), 0);
                }

                // draw cursor icons
                int cursorY = 0;
                // The icons flank the value of the selected row. cursorY stays 0 for any other
                // cursor value.
                if (cursor == 0) {
                    cursorY = screenHeight / 3;
                } else if (cursor == 1) {
                    cursorY = screenHeight >> 1;
                }
                drawIcon(g, 2,
                        (screenWidth >> 1) - (fh >> 1) - animFrame,
                        cursorY - ((arrowIcons.getHeight() - fh) >> 1));
                drawIcon(g, 3,
                        (screenWidth >> 1) + (fh << 1) + (fh >> 1) + animFrame,
                        cursorY - ((arrowIcons.getHeight() - fh) >> 1));

                // draw arrow
                drawArrow(g, 1, 0);
                drawArrow(g, 0, 1);
                return;
            }
            case 34:
                drawConfirmDialog(g, "是否保存并退出");
                break;

            case 1: {
                // main menu
                g.drawImage(menuBackground, (screenWidth - menuBackground.getWidth()) >> 1, 0,
                        0);

                int dh = menuButtons[1].getHeight() + 3;
                // Screens at least 310 high list every row except 6, starting at y 90 and dh
                // apart. Shorter screens show only the selected row near the bottom.
                if (screenHeight >= 310) {
                    for (int i = 0; i <= 7; i++) {
                        if (i != 6) {
                            if (selectedIndex == i) {
                                // selected button is revealed from left to right
                                if (animFrame < menuButtons[1].getWidth()) {
                                    g.drawImage(menuButtons[1],
                                            (screenWidth - menuButtons[1].getWidth()) >> 1,
                                            90 + (i * dh), 0);
                                    // The clip is set only while animFrame is below the button
                                    // width. It limits the highlighted button drawn next to its
                                    // first animFrame pixels, so the highlight wipes in over the
                                    // plain button.
                                    g.setClip((screenWidth - menuButtons[1].getWidth()) >> 1,
                                            0, animFrame, screenHeight);
                                }
                                // draw selected
                                g.drawImage(menuButtons[0],
                                        (screenWidth - menuButtons[1].getWidth()) >> 1,
                                        90 + (i * dh), 0);
                            } else {
                                g.drawImage(menuButtons[1], (screenWidth - menuButtons[1].getWidth()) >> 1,
                                        90 + (i * dh),
                                        0);
                            }
                            // draw text, one eighth of the label strip per item
                            g.setClip(0, 96 + (i * dh), screenWidth, menuLabels.getHeight() / 8);
                            // The strip is shifted up by i slices, so slice i lands in the clip.
                            // With a 160-high strip, row 3 is drawn 60 pixels higher.
                            g.drawImage(menuLabels, (screenWidth - menuLabels.getWidth()) >> 1,
                                    96 + (i * dh) - ((i) * (menuLabels.getHeight() / 8)),
                                    0);
                            g.setClip(0, 0, screenWidth, screenHeight);
                        }
                    }

                    // draw icon
                    int pointerShift = animFrame != 0 ? 0 : 3;
                    g.drawImage(dirImage,
                            ((screenWidth - menuButtons[0].getWidth()) >> 1)
                            - dirImage.getWidth() - 1 + pointerShift,
                            90 + selectedIndex * dh,
                            0);
                    return;
                }
                int itemY = screenHeight - GameUtil.charFont.getHeight() - dh;

                if (animFrame < menuButtons[1].getWidth()) {
                    g.drawImage(menuButtons[1],
                            (screenWidth - menuButtons[1].getWidth()) >> 1,
                            itemY, 0);
                    g.setClip((screenWidth - menuButtons[1].getWidth()) >> 1,
                            0, animFrame, screenHeight);
                }
                // draw selected
                g.drawImage(menuButtons[0],
                        (screenWidth - menuButtons[1].getWidth()) >> 1,
                        itemY, 0);

                // draw text
                g.setClip(0, itemY + 6, screenWidth, menuLabels.getHeight() / 8);
                // Same slice rule, with selectedIndex choosing the label.
                g.drawImage(menuLabels, (screenWidth - menuLabels.getWidth()) >> 1,
                        itemY + 6 - (selectedIndex * (menuLabels.getHeight() / 8)),
                        0);
                g.setClip(0, 0, screenWidth, screenHeight);
                return;
            }

            case 30: {
                // in-game menu
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);

                // draw background
                drawBackdrop(g);
                // draw title
                String header;
                if (game.isCampaign) {
                    header = "战役";
                } else {
                    header = "竞技";
                }
                drawTitle(g, header + "菜单");
                // draw menu item background
                if (screenHeight > 210) {
                    for (int i = 0; i < 4; i++) {
                        if (cursor == i) {
                            g.drawImage(buttons[0], (screenWidth - buttons[0].getWidth()) >> 1,
                                    (screenHeight >> 3) * (i + 2),
                                    0);
                        } else {
                            g.drawImage(buttons[1], (screenWidth - buttons[0].getWidth()) >> 1,
                                    (screenHeight >> 3) * (i + 2),
                                    0);
                        }
                    }
                }
                // draw text
                GameCanvas.drawShadowText(g, "兵种配置",
                        (screenWidth) - GameUtil.charFont.stringWidth("兵种配置")
                        >> 1,
                        (screenHeight >> 3) * 2
                        + ((buttons[0].getHeight() - fh)
                        >> 1));
                GameCanvas.drawShadowText(g, "帮助",
                        (screenWidth) - GameUtil.charFont.stringWidth("帮助")
                        >> 1,
                        (screenHeight >> 3) * 3
                        + ((buttons[0].getHeight() - fh)
                        >> 1));
                GameCanvas.drawShadowText(g, "设置",
                        (screenWidth) - GameUtil.charFont.stringWidth("设置")
                        >> 1,
                        (screenHeight >> 3) * 4
                        + ((buttons[0].getHeight() - fh)
                        >> 1));
                GameCanvas.drawShadowText(g, "保存并退出",
                        (screenWidth) - GameUtil.charFont.stringWidth("保存并退出")
                        >> 1,
                        (screenHeight >> 3) * 5
                        + ((buttons[0].getHeight() - fh)
                        >> 1));
                // draw icon
                int pointerShift = animFrame != 0 ? 0 : 3;
                // Without buttons, the pointer lines up with the widest label instead.
                int pointerX;
                if (screenHeight > 210) {
                    pointerX = ((screenWidth - buttons[0].getWidth()) >> 1)
                            - pointerImage.getWidth() - 4 + pointerShift;
                } else {
                    pointerX = ((screenWidth - GameUtil.charFont.stringWidth("保存并退出")) >> 1)
                            - pointerImage.getWidth() - 4 + pointerShift;
                }
                drawPointer(g, pointerX,
                        (cursor + 2) * (screenHeight >> 3)
                        - ((pointerImage.getHeight() - buttons[1].getHeight()) >> 1));
                // draw status bar
                GameUtil.drawStatusLine(g, "确定", "继续游戏", 16777215);
                return;
            }

            case 25: {
                // soldier count adjustment
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                // draw background
                drawBackdrop(g);
                drawTitle(g, "调整参战士兵数");

                // draw texts
                g.setColor(16777215);
                g.drawString("我方最大人数",
                        screenWidth >> 2,
                        (screenHeight >> 2) + 10,
                        0);

                // value right aligned
                g.drawString(new StringBuffer(String.valueOf(GameCanvas.maxUnits)).toString(),
                        (screenWidth >> 1) + fh + (fh >> 1)
                        - GameUtil.charFont.stringWidth(new StringBuffer(String.valueOf(GameCanvas.maxUnits)).toString()),
                        (screenHeight >> 2) + fh + 10,
                        0);

                // draw minus icon
                drawIcon(g,
                        2,
                        ((screenWidth >> 1)
                        - (fh >> 2))
                        - ((animFrame) >> 1),
                        (screenHeight >> 2) + fh
                        - ((arrowIcons.getHeight() - fh) >> 1) + 10);

                // draw plus icon
                drawIcon(g,
                        3,
                        ((screenWidth >> 1) + (fh << 1) + (fh >> 2))
                        + ((animFrame) >> 1),
                        (screenHeight >> 2) + fh
                        - ((arrowIcons.getHeight() - fh) >> 1) + 10);

                g.setColor(10066329);
                g.drawString("敌方最大人数",
                        screenWidth >> 2,
                        (screenHeight >> 2) + (fh << 1) + 10,
                        0);
                g.drawString(new StringBuffer(String.valueOf(GameCanvas.maxUnits)).toString(),
                        (screenWidth >> 1) + fh + (fh >> 1)
                        - GameUtil.charFont.stringWidth(new StringBuffer(String.valueOf(GameCanvas.maxUnits)).toString()),
                        (screenHeight >> 2) + (fh << 1) + fh + 10,
                        0);
                String limitHint = new StringBuffer("士兵最大人数在").append(minUnitLimit).append("到").append(maxUnitLimit).append("人之间").toString();
                // When game.needsRedraw is set, the hint adds the count in GameCanvas.tick, the
                // same value handleKeyPress checks before allowing a change.
                if (game.needsRedraw) {
                    limitHint = new StringBuffer(String.valueOf(limitHint))
                            .append("当前可用调整次数还有")
                            .append(GameCanvas.tick).append("次。").toString();
                }
                // wrap the hint when it does not fit on one line
                if (GameUtil.charFont.stringWidth(limitHint) < screenWidth) {
                    g.drawString(limitHint, (screenWidth - GameUtil.charFont.stringWidth(limitHint)) >> 1, (screenHeight >> 2) + (fh << 2) + 10, 0);
                } else {
                    WrappedText.drawWrappedText(g, limitHint,
                            screenWidth - (fh),
                            fh >> 1, (screenHeight >> 2) + (fh << 2) + 10, fh);
                }
                // draw status bar
                GameUtil.drawStatusLine(g, "下一步", "返回", 16777215);
                return;
            }

            case 3: {
                // continue game menu
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                drawBackdrop(g);
                drawTitle(g, "继续游戏");
                g.setColor(5244416);

                // a third item appears when a saved battle exists
                int itemCount;
                if (game.saveStore.getRecordSize(saveKeyCampaign, 2) > 0) {
                    itemCount = 3;
                } else {
                    itemCount = 2;
                }

                // start position of menu items
                int itemsTop = 50 + (screenHeight >> 3);

                if (screenHeight > 210) {
                    // Each row first gets a plain button, then the highlighted one is drawn again
                    // over the cursor row.
                    for (int i = 0; i < itemCount; i++) {
                        if (cursor == i) {
                            g.drawImage(
                                    buttons[0], (screenWidth - buttons[0].getWidth()) >> 1,
                                    itemsTop + (i * (screenHeight >> 3)),
                                    0);
                        } else {
                            g.drawImage(buttons[1], (screenWidth - buttons[1].getWidth()) >> 1,
                                    itemsTop + (i * (screenHeight >> 3)),
                                    0);
                        }
                    }
                    g.drawImage(
                            buttons[0], (screenWidth - buttons[0].getWidth()) >> 1,
                            itemsTop + (cursor * (screenHeight >> 3)),
                            0);
                }

                // draw text
                GameCanvas.drawShadowText(g, "继续竞技",
                        (screenWidth - GameUtil.charFont.stringWidth("继续竞技")) >> 1,
                        itemsTop + ((buttons[0].getHeight() - fh) >> 1));
                GameCanvas.drawShadowText(g, "继续战役",
                        (screenWidth - GameUtil.charFont.stringWidth("继续战役")) >> 1,
                        itemsTop + (screenHeight >> 3)
                        + ((buttons[0].getHeight() - fh) >> 1));

                // The third label follows the same record check as the item count.
                if (game.saveStore.getRecordSize(saveKeyCampaign, 2) > 0) {
                    GameCanvas.drawShadowText(g, "战斗延续",
                            (screenWidth - GameUtil.charFont.stringWidth("战斗延续")) >> 1,
                            itemsTop + (screenHeight >> 3 << 1)
                            + ((buttons[0].getHeight() - fh) >> 1));
                }

                // draw icon
                int pointerShift = animFrame != 0 ? 0 : 3;
                int pointerX;
                if (screenHeight > 210) {
                    pointerX = ((screenWidth - buttons[0].getWidth()) >> 1)
                            - pointerImage.getWidth() - 4 + pointerShift;
                } else {
                    pointerX = ((screenWidth - GameUtil.charFont.stringWidth("继续战役")) >> 1)
                            - pointerImage.getWidth() - 4 + pointerShift;
                }
                drawPointer(g, pointerX,
                        itemsTop + cursor * (screenHeight >> 3)
                        - ((pointerImage.getHeight() - buttons[1].getHeight()) >> 1));

                // draw arrow
                drawArrow(g, 1, 0);
                drawArrow(g, 0, 1);
                return;
            }

            case 21: {
                // game mode selection
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);

                // draw background
                drawBackdrop(g);
                drawTitle(g, "游戏模式选择");
                g.setColor(5244416);
                // start position of menu items
                int itemsTop = 50 + (screenHeight >> 3);
                // Same row layout as the continue list, with exactly two rows.
                if (screenHeight > 210) {
                    for (int i = 0; i < 2; i++) {
                        if (cursor == i) {
                            g.drawImage(buttons[0],
                                    (screenWidth - buttons[0].getWidth()) >> 1,
                                    itemsTop + (i * (screenHeight >> 3)),
                                    0);
                        } else {
                            g.drawImage(buttons[1],
                                    (screenWidth - buttons[1].getWidth()) >> 1,
                                    itemsTop + (i * (screenHeight >> 3)),
                                    0);
                        }
                    }
                    g.drawImage(buttons[0],
                            (screenWidth - buttons[0].getWidth()) >> 1,
                            itemsTop + (cursor * (screenHeight >> 3)),
                            0);
                }
                // draw text
                GameCanvas.drawShadowText(g, "竞技模式",
                        (screenWidth - GameUtil.charFont.stringWidth("竞技模式")) >> 1,
                        itemsTop + ((buttons[0].getHeight() - fh) >> 1));
                GameCanvas.drawShadowText(g, "战役模式",
                        (screenWidth - GameUtil.charFont.stringWidth("战役模式")) >> 1,
                        itemsTop + (screenHeight >> 3)
                        + ((buttons[0].getHeight() - fh) >> 1));

                // draw icon
                int pointerShift = animFrame != 0 ? 0 : 3;
                int pointerX;
                if (screenHeight > 210) {
                    pointerX = ((screenWidth - buttons[0].getWidth()) >> 1)
                            - pointerImage.getWidth() - 4 + pointerShift;
                } else {
                    pointerX = ((screenWidth - GameUtil.charFont.stringWidth("战役模式")) >> 1)
                            - pointerImage.getWidth() - 4 + pointerShift;
                }
                drawPointer(g, pointerX,
                        itemsTop + cursor * (screenHeight >> 3)
                        - ((pointerImage.getHeight() - buttons[1].getHeight()) >> 1));
                // draw arrow
                drawArrow(g, 1, 0);
                drawArrow(g, 0, 1);
                return;
            }

            case 22: {
                // side selection
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);

                // draw background
                drawBackdrop(g);
                // draw title
                drawTitle(g, "阵营选择");
                int sy = 55;
                int dx = (screenWidth - sideImages[0][0].getWidth() - sideImages[1][0].getWidth())
                        >> 1;

                // when both portraits do not fit, scroll to the selected one
                if ((sideImages[0][0].getWidth() + sideImages[1][0].getWidth()) > screenWidth) {
                    if (cursor == 0) {
                        dx = 0;
                    } else {
                        dx = screenWidth - sideImages[0][0].getWidth() - sideImages[1][0].getWidth();
                    }
                    sy = 1;
                }
                // The selected side animates through its four frames. The other side shows frame 0
                // under a translucent panel.
                if (cursor == 0) {
                    g.drawImage(sideImages[0][animFrame >> 1], dx, sy,
                            0);
                    g.drawImage(sideImages[1][0], dx + sideImages[0][0].getWidth(), sy,
                            0);
                    drawPanel(g, dx + sideImages[0][0].getWidth(), sy, sideImages[1][0].getWidth(), sideImages[1][0].getHeight());
                } else {
                    g.drawImage(sideImages[1][animFrame >> 1], dx + sideImages[0][0].getWidth(),
                            sy, 0);
                    g.drawImage(sideImages[0][0], dx, sy,
                            0);
                    drawPanel(g, dx, sy, sideImages[0][0].getWidth(), sideImages[0][0].getHeight());
                }
                if ((sideImages[0][0].getWidth() + sideImages[1][0].getWidth()) > screenWidth) {
                    if (cursor == 0) {
                        drawIcon(g, 3,
                                screenWidth
                                - (arrowIcons.getWidth() >> 2)
                                - (animFrame >> 2), screenHeight >> 1);
                    } else {
                        drawIcon(g, 2,
                                0
                                + (animFrame >> 2), screenHeight >> 1);
                    }
                }

                int btm;
                // If the portrait, a corner arrow and four lines fit, the description goes under
                // the portraits. Otherwise it goes at the top, drawn in white at y 6 and again in
                // black at y 7, one pixel to the right.
                if ((sideImages[0][0].getHeight() + cornerArrows[0].getHeight()
                        + (fh << 2))
                        < screenHeight) {
                    btm = sy + sideImages[0][0].getHeight() + (fh);
                    g.setColor(16755200);
                } else {
                    btm = 7;
                    g.setColor(16777215);
                    if (GameUtil.charFont.stringWidth(sideDescriptions[GameCanvas.side])
                            < screenWidth) {
                        g.drawString(sideDescriptions[GameCanvas.side],
                                ((screenWidth
                                - GameUtil.charFont.stringWidth(sideDescriptions[GameCanvas.side])) >> 1) - 1,
                                6, 0);
                    } else {
                        WrappedText.drawWrappedText(g, sideDescriptions[GameCanvas.side], screenWidth - GameUtil.getCharWidth(),
                                (GameUtil.getCharWidth() >> 1) - 1, 6, GameUtil.getCharWidth());
                    }
                    g.setColor(0);
                }
                if (GameUtil.charFont.stringWidth(sideDescriptions[GameCanvas.side])
                        < screenWidth) {
                    g.drawString(sideDescriptions[GameCanvas.side], (screenWidth
                            - GameUtil.charFont.stringWidth(sideDescriptions[GameCanvas.side])) >> 1,
                            btm, 0);
                } else {
                    WrappedText.drawWrappedText(g, sideDescriptions[GameCanvas.side],
                            screenWidth - GameUtil.getCharWidth(), GameUtil.getCharWidth() >> 1,
                            btm, GameUtil.getCharWidth());
                }

                drawArrow(g, 1, 0);
                drawArrow(g, 0, 1);
                return;
            }

            case 31:
                // unit configuration
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);

                // draw background
                drawBackdrop(g);

                drawTitle(g, "兵种配置");

                drawIcon(g, 0,
                        ((screenWidth) >> 1)
                        - unitImages[0].getWidth()
                        + ((unitImages[0].getWidth() - (arrowIcons.getWidth() >> 2)) >> 1),
                        65
                        - arrowIcons.getHeight() - (animFrame >> 1));
                // Screens over 310 high show both unit types with their counts. Shorter screens
                // show only the selected type and its count.
                if (screenHeight > 310) {
                    drawIcon(g, 1,
                            ((screenWidth) >> 1)
                            - unitImages[0].getWidth()
                            + ((unitImages[0].getWidth() - (arrowIcons.getWidth() >> 2)) >> 1),
                            215 + (animFrame >> 1));
                    g.drawImage(unitImages[0], (screenWidth
                            >> 1) - unitImages[0].getWidth(), 65, 0);
                    g.drawImage(unitImages[1], (screenWidth
                            >> 1) - unitImages[0].getWidth(),
                            145, 0);

                    drawNumber(g,
                            (screenWidth >> 1) + ((screenWidth) >> 3), 90,
                            game.unitCount[GameCanvas.side][0]);

                    drawNumber(g, (screenWidth >> 1) + ((screenWidth) >> 3),
                            90 + (unitImages[0].getHeight() + 10),
                            game.unitCount[GameCanvas.side][1]);

                    // arrows bounce only while the count can still change
                    if (game.unitCount[GameCanvas.side][cursor] > 0) {
                        drawIcon(g, 2,
                                (screenWidth >> 1) + (screenWidth >> 4)
                                - (animFrame >> 1),
                                90 + (cursor * (unitImages[0].getHeight() + 10)));
                    } else {
                        drawIcon(g, 2,
                                (screenWidth >> 1) + (screenWidth >> 4),
                                90 + (cursor * (unitImages[0].getHeight() + 10)));
                    }
                    if (game.unitCount[GameCanvas.side][cursor] < GameCanvas.maxUnits) {
                        drawIcon(g, 3,
                                (screenWidth >> 1) + ((screenWidth) >> 3) + 10
                                + (animFrame >> 1),
                                90 + (cursor * (unitImages[0].getHeight() + 10)));
                    } else {
                        drawIcon(g, 3,
                                (screenWidth >> 1) + ((screenWidth) >> 3) + 10,
                                90 + (cursor * (unitImages[0].getHeight() + 10)));
                    }

                    g.setColor(16777215);
                    WrappedText.drawWrappedText(g, unitDescriptions[GameCanvas.side][cursor], screenWidth - GameUtil.getCharWidth(),
                            GameUtil.getCharWidth() >> 1,
                            200 + (GameUtil.getCharWidth() << 1), GameUtil.getCharWidth());
                } else {
                    drawIcon(g, 1,
                            ((screenWidth) >> 1)
                            - unitImages[0].getWidth()
                            + ((unitImages[0].getWidth() - (arrowIcons.getWidth() >> 2)) >> 1),
                            65 + unitImages[0].getHeight()
                            + (animFrame >> 1));
                    g.drawImage(unitImages[cursor],
                            (screenWidth >> 1) - unitImages[0].getWidth(),
                            65, 0);
                    drawNumber(g,
                            (screenWidth >> 1) + ((screenWidth) >> 3) + (arrowIcons.getWidth() >> 3),
                            90, game.unitCount[GameCanvas.side][cursor]);

                    if (game.unitCount[GameCanvas.side][cursor] > 0) {
                        drawIcon(g, 2,
                                (screenWidth >> 1) + (screenWidth >> 4)
                                - (animFrame >> 1),
                                90 + (0 * (unitImages[0].getHeight() + 10)));
                    } else {
                        drawIcon(g, 2,
                                (screenWidth >> 1) + (screenWidth >> 4),
                                90 + (0 * (unitImages[0].getHeight() + 10)));
                    }
                    if (game.unitCount[GameCanvas.side][cursor] < GameCanvas.maxUnits) {
                        drawIcon(g, 3,
                                (screenWidth >> 1) + ((screenWidth) >> 3) + 10
                                + (animFrame >> 1),
                                90 + (0 * (unitImages[0].getHeight() + 10)));
                    } else {
                        drawIcon(g, 3,
                                (screenWidth >> 1) + ((screenWidth) >> 3) + 10,
                                90 + (0 * (unitImages[0].getHeight() + 10)));
                    }

                    if (screenHeight > 200) {
                        WrappedText.drawWrappedText(g, unitDescriptions[GameCanvas.side][cursor], screenWidth - GameUtil.getCharWidth(),
                                GameUtil.getCharWidth() >> 1,
                                65 + unitImages[0].getHeight() + arrowIcons.getHeight() + (GameUtil.getCharWidth() >> 1), GameUtil.getCharWidth());
                    }
                }

                // draw arrow
                drawArrow(g, 1, 0);
                drawArrow(g, 0, 1);
                return;
            default:
                break;
        }
    }

    /**
     * Fits the backdrop to the screen. On a screen narrower than the image, the left half shows
     * the image's left edge and the right half its right edge. At 128 or less, both halves are
     * bottom-aligned and the band from y 14 to 42 is filled again from the image's centred top.
     */
    private void drawBackdrop(Graphics graphics) {
        if (screenWidth >= backdrop.getWidth()) {
            graphics.drawImage(backdrop, 0, 0, 0);
        } else if (screenWidth <= 128) {
            graphics.setClip(0, 0, screenWidth >> 1, screenHeight);
            graphics.drawImage(backdrop, 0, screenHeight - backdrop.getHeight(), 0);
            graphics.setClip(screenWidth >> 1, 0, screenWidth >> 1, screenHeight);
            graphics.drawImage(backdrop, screenWidth - backdrop.getWidth(), screenHeight - backdrop.getHeight(), 0);
            graphics.setClip(0, 14, screenWidth, 28);
            graphics.drawImage(backdrop, screenWidth - backdrop.getWidth() >> 1, 0, 0);
            graphics.setClip(0, 0, screenWidth, screenHeight);
        } else {
            graphics.setClip(0, 0, screenWidth >> 1, screenHeight);
            graphics.drawImage(backdrop, 0, 0, 0);
            graphics.setClip(screenWidth >> 1, 0, screenWidth >> 1, screenHeight);
            graphics.drawImage(backdrop, screenWidth - backdrop.getWidth(), 0, 0);
            graphics.setClip(0, 0, screenWidth, screenHeight);
        }
    }

    /**
     * Covers the lower half plus two lines with a bordered box and centres text in it. The two
     * one-character labels sit at the bottom-left and bottom-right, matching the halves that
     * handlePointer tests on screens 9, 27 and 34.
     */
    private void drawConfirmDialog(Graphics graphics, String text) {
        graphics.setColor(0);
        graphics.fillRect(0, (screenHeight >> 1) - (GameUtil.getCharWidth() << 1), screenWidth, (screenHeight >> 1) + (GameUtil.getCharWidth() << 1));
        graphics.setColor(16755200);
        graphics.drawRect(0, (screenHeight >> 1) - (GameUtil.getCharWidth() << 1), screenWidth - 1, (screenHeight >> 1) + (GameUtil.getCharWidth() << 1) - 1);
        graphics.drawString(text, screenWidth - GameUtil.charFont.stringWidth(text) >> 1, (screenHeight >> 1) - GameUtil.getCharWidth() + 2, 0);
        graphics.drawString("\u662f", GameUtil.getCharWidth(), screenHeight - (GameUtil.getCharWidth() << 1), 0);
        graphics.drawString("\u5426", screenWidth - (GameUtil.getCharWidth() << 1), screenHeight - (GameUtil.getCharWidth() << 1), 0);
    }

    /**
     * arrowIcons holds four frames side by side. This clips to one quarter and shifts the image
     * left by whole quarters, so with a 48-wide strip frame 2 is drawn from x - 24. Frames 0 and 1
     * mark the money lines, and frames 2 and 3 sit left and right of values.
     */
    private void drawIcon(Graphics graphics, int frame, int x, int y) {
        graphics.setClip(x, y, arrowIcons.getWidth() >> 2, arrowIcons.getHeight());
        graphics.drawImage(arrowIcons, x - (arrowIcons.getWidth() >> 2) * frame, y, 0);
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    private void drawPointer(Graphics graphics, int x, int y) {
        graphics.drawImage(pointerImage, x, y, 0);
    }

    /**
     * Each call reveals one more character, stopping at the full length. For "abc", successive
     * calls return "a", "ab", "abc", "abc". textPosition carries over between calls and between
     * texts, so it has to be cleared before a new text starts.
     */
    private String revealText(String text) {
        textPosition = textPosition + 1 < text.length() ? textPosition + 1 : text.length();
        return text.substring(0, textPosition);
    }

    /**
     * index picks one of the two corner images. side puts it at the bottom-left when 0 or the
     * bottom-right for any other value, one pixel from the edges.
     */
    private void drawArrow(Graphics graphics, int index, int side) {
        switch (side) {
            case 0:
                graphics.drawImage(cornerArrows[index], 1, screenHeight - cornerArrows[index].getHeight() - 1, 0);
                break;
            default:
                graphics.drawImage(cornerArrows[index], screenWidth - cornerArrows[index].getWidth() - 1, screenHeight - cornerArrows[index].getHeight() - 1, 0);
        }

    }

    /**
     * Runs on each key press. The code from GameCanvas.mapKeyCode goes to game.gameAction and
     * game.recordKey. Screen 25 changes the unit limit here, once per press, and not in update.
     */
    public final void handleKeyPress(int key) {
        int mapped = GameCanvas.mapKeyCode(key);
        game.gameAction(mapped);
        game.recordKey(mapped);
        switch (state) {
            case 25:
                // -4 raises and -3 lowers the unit limit, kept within [minUnitLimit, maxUnitLimit]
                switch (mapKeyCode(mapped)) {
                    case -4:
                        // With game.needsRedraw set and GameCanvas.tick at 0 or below,
                        // game.unusedHook runs instead of the change.
                        if (game.needsRedraw && GameCanvas.tick <= 0) {
                            game.unusedHook();
                        } else {
                            // The limit moves in steps of 2 and is capped at maxUnitLimit. With
                            // maxUnitLimit 8, a value of 8 becomes 10 and is clamped back to 8.
                            GameCanvas.maxUnits += 2;
                            GameCanvas.maxUnits = GameCanvas.maxUnits < maxUnitLimit ? GameCanvas.maxUnits : maxUnitLimit;
                        }
                        break;
                    case -3:
                        if (game.needsRedraw && GameCanvas.tick <= 0) {
                            game.unusedHook();
                        } else {
                            // The limit is floored at minUnitLimit. With minUnitLimit 4, a value of 4
                            // becomes 2 and is raised back to 4.
                            GameCanvas.maxUnits -= 2;
                            GameCanvas.maxUnits = GameCanvas.maxUnits < minUnitLimit ? minUnitLimit : GameCanvas.maxUnits;
                        }
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Releases the key in game, using the same mapping as handleKeyPress.
     */
    public final void handleKeyRelease(int key) {
        game.releaseKey(GameCanvas.mapKeyCode(key));
    }

    /**
     * Tiles translucentTile from (areaX, areaY) until the tiles pass the screen edge, not the area edge.
     * The clip keeps the drawing inside the area. The full-screen clip is restored afterwards.
     */
    private void drawPanel(Graphics graphics, int areaX, int areaY, int areaW, int areaH) {
        graphics.setClip(areaX, areaY, areaW, areaH);
        int row = 0;
        while (areaY + translucentTile.getHeight() * row <= screenHeight) {
            for (int col = 0; areaX + translucentTile.getWidth() * col <= screenWidth; col++) {
                graphics.drawImage(translucentTile, areaX + translucentTile.getWidth() * col, areaY + translucentTile.getHeight() * row, 0);
            }
            row++;
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Draws value right to left starting from the cell at x right, one digit cell per step, each
     * clipped out of digitImage. With 8-pixel cells, 120 draws 0 at right, 2 at right - 8 and 1 at
     * right - 16. A value of 0 still draws one 0, because the loop tests only after the first
     * digit.
     */
    private void drawNumber(Graphics graphics, int right, int top, int value) {
        int charWidth = digitImage.getWidth() / 10;
        int idx = 0;
        do {
            int digit = value % 10;
            int cellX = right - charWidth * idx;
            int cellY = top;
            int cellW = digitImage.getWidth() / 10;
            graphics.setClip(cellX, cellY, cellW, digitImage.getHeight());
            graphics.drawImage(digitImage, cellX - digit * cellW, cellY, 0);
            graphics.setClip(0, 0, screenWidth, screenHeight);
            value /= 10;
        } while (++idx > 0 && value > 0);
    }

    /**
     * Centres text in the title band from y 15 to 40. With a 12-pixel line it is drawn at y 21.
     */
    private void drawTitle(Graphics graphics, String text) {
        graphics.setColor(16755200);
        graphics.drawString(text, screenWidth - GameUtil.charFont.stringWidth(text) >> 1, 15 + (25 - GameUtil.getCharWidth() >> 1), 0);
    }

    /**
     * A slot holding (0, 0) counts as empty, so a target stored at row 0, col 0 leaves that slot
     * free. When every slot is used, nothing is stored and targetCount keeps its value.
     */
    private void addSlot(int row, int col) {
        for (int idx = 0; idx < targets.length; idx++) {
            if (targets[idx][0] == 0 && targets[idx][1] == 0) {
                targets[idx][0] = row;
                targets[idx][1] = col;
                targetCount = idx + 1;
                return;
            }
        }
    }

    /**
     * Sets up a new battle. money and parkedMoney both start at 1000.
     */
    private void resetState() {
        game.attacker = true;
        game.campaignOver = false;
        activePlayer = GameCanvas.side;
        game.money = parkedMoney = 1000;
        turnNumber = 1;
        attackRow = 0;
        attackCol = 0;
        GameCanvas.scoreAccum = 0L;
        GameCanvas.finalScore = 0L;
        game.cityOwners = null;
        // Only sides 0 and 1 get a grid and a start cursor. Any other side leaves cityOwners null,
        // and a later read() or write() that reaches the grid loops then fails inside the try.
        if (GameCanvas.side == 0) {
            // Side 0 starts owning only (0, 2) and side 1 only (6, 0). Every other city belongs to
            // the opponent, and the cursor starts on the player's city.
            cursorRow = 0;
            cursorCol = 2;
            game.cityOwners = new int[][]{{-1, -1, 0}, {1, 1, 1}, {1, 1, 1}, {1, 1, 1}, {1, 1, 1}, {1, 1, 1}, {1, -1, -1}};
        } else if (GameCanvas.side == 1) {
            cursorRow = 6;
            cursorCol = 0;
            game.cityOwners = new int[][]{{-1, -1, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {1, -1, -1}};
        }
        // One entry per cityOwners cell, in the same 7×3 shape. This is recreated on every reset, so
        // values changed in play do not survive it.
        cityValues = new int[][]{{0, 0, 5000}, {2300, 2500, 2200}, {3300, 3500, 3200}, {4500, 5000, 4400}, {3100, 3300, 3400}, {2100, 2400, 2200}, {5000, 0, 0}};
    }

    /**
     * Restores what write() stored for the same key suffix and category, reading fields in the
     * same order. Any exception, including a short stream or a null cityOwners, is swallowed, so a
     * failed load leaves every field read so far changed and the rest untouched.
     */
    public final void read(String keyName, DataInputStream stream, int category) {
        try {
            // Suffixes are tested in this order, levelSaveSuffix, then saveKeyCampaign, then saveKeySingle,
            // so a key ending in more than one takes the first match. An unknown category, or a
            // key matching none of them, reads nothing.
            if (keyName.endsWith(levelSaveSuffix)) {
                switch (category) {
                    case 1:
                        // Level record layout: attacker, campaignOver, seven ints from
                        // activePlayer to cursorCol, scoreAccum, then 21 owner ints and 21 value
                        // ints, 206 bytes in all.
                        game.attacker = stream.readBoolean();
                        game.campaignOver = stream.readBoolean();
                        activePlayer = stream.readInt();
                        game.money = stream.readInt();
                        turnNumber = stream.readInt();
                        attackRow = stream.readInt();
                        attackCol = stream.readInt();
                        cursorRow = stream.readInt();
                        cursorCol = stream.readInt();
                        GameCanvas.scoreAccum = stream.readLong();
                        // cityOwners and cityValues are filled in place rather than reallocated, so
                        // they must already exist with the saved shape. resetState() builds both
                        // as 7 rows of 3, which means 21 ints each.
                        for (int i = 0; i < game.cityOwners.length; i++) {
                            for (int j = 0; j < game.cityOwners[i].length; j++) {
                                game.cityOwners[i][j] = stream.readInt();
                            }
                        }
                        for (int i2 = 0; i2 < cityValues.length; i2++) {
                            for (int j2 = 0; j2 < cityValues[i2].length; j2++) {
                                cityValues[i2][j2] = stream.readInt();
                            }
                        }
                        return;
                }
            } else if (keyName.endsWith(saveKeyCampaign)) {
                switch (category) {
                    case 1:
                        // Same layout as the level record, so both stores hold the map the same
                        // way.
                        game.attacker = stream.readBoolean();
                        game.campaignOver = stream.readBoolean();
                        activePlayer = stream.readInt();
                        game.money = stream.readInt();
                        turnNumber = stream.readInt();
                        attackRow = stream.readInt();
                        attackCol = stream.readInt();
                        cursorRow = stream.readInt();
                        cursorCol = stream.readInt();
                        GameCanvas.scoreAccum = stream.readLong();
                        for (int i = 0; i < game.cityOwners.length; i++) {
                            for (int j = 0; j < game.cityOwners[i].length; j++) {
                                game.cityOwners[i][j] = stream.readInt();
                            }
                        }
                        for (int i2 = 0; i2 < cityValues.length; i2++) {
                            for (int j2 = 0; j2 < cityValues[i2].length; j2++) {
                                cityValues[i2][j2] = stream.readInt();
                            }
                        }
                        return;
                    case 2:
                        // Record 2 is the campaign battle setup: six ints with no attacker flag,
                        // unlike the arena's record 1.
                        GameCanvas.side = stream.readInt();
                        game.mapType = stream.readInt();
                        game.mapIndex = stream.readInt();
                        GameCanvas.maxUnits = stream.readInt();
                        game.money = stream.readInt();
                        game.enemyMoney = stream.readInt();
                        return;
                    case 3:
                        // Record 3 starts with five longs of battle statistics, followed by the
                        // per-unit data.
                        game.elapsed = stream.readLong();
                        game.mySpending = stream.readLong();
                        game.myLosses = stream.readLong();
                        game.enemySpending = stream.readLong();
                        game.enemyLosses = stream.readLong();
                        // unitList.size() also drives the reads from enemyUnitList, so enemyUnitList must
                        // hold at least as many units. kind is read before reset(), and the other
                        // fields after it, so whatever reset() assigns to them is overwritten by
                        // the loaded values. pushPosition() runs only once posX and posY are set.
                        for (int i3 = 0; i3 < game.unitList.size(); i3++) {
                            ((Unit) game.unitList.get(i3)).kind = stream.readInt();
                            ((Unit) game.unitList.get(i3)).reset();
                            ((Unit) game.unitList.get(i3)).state = stream.readInt();
                            ((Unit) game.unitList.get(i3)).posX = stream.readInt();
                            ((Unit) game.unitList.get(i3)).posY = stream.readInt();
                            ((Unit) game.unitList.get(i3)).sequence = stream.readInt();
                            ((Unit) game.unitList.get(i3)).frame = stream.readInt();
                            ((Unit) game.unitList.get(i3)).animTicksLeft = stream.readInt();
                            ((Unit) game.unitList.get(i3)).health = stream.readInt();
                            ((Unit) game.unitList.get(i3)).cooldown = stream.readInt();
                            ((Unit) game.unitList.get(i3)).pushPosition();
                            ((Unit) game.enemyUnitList.get(i3)).kind = stream.readInt();
                            ((Unit) game.enemyUnitList.get(i3)).reset();
                            ((Unit) game.enemyUnitList.get(i3)).state = stream.readInt();
                            ((Unit) game.enemyUnitList.get(i3)).posX = stream.readInt();
                            ((Unit) game.enemyUnitList.get(i3)).posY = stream.readInt();
                            ((Unit) game.enemyUnitList.get(i3)).sequence = stream.readInt();
                            ((Unit) game.enemyUnitList.get(i3)).frame = stream.readInt();
                            ((Unit) game.enemyUnitList.get(i3)).animTicksLeft = stream.readInt();
                            ((Unit) game.enemyUnitList.get(i3)).health = stream.readInt();
                            ((Unit) game.enemyUnitList.get(i3)).cooldown = stream.readInt();
                            ((Unit) game.enemyUnitList.get(i3)).pushPosition();
                        }
                        // Each building's state is normalised before setState, with hp read first.
                        // A stored 5 or 3 loads as 3 and a stored 2 as 1, so a saved 5 comes back
                        // as 3.
                        for (int i4 = 0; i4 < game.ownBuildings.length; i4++) {
                            game.ownBuildings[i4].state = stream.readInt();
                            game.ownBuildings[i4].hp = stream.readInt();
                            if (game.ownBuildings[i4].state == 5 || game.ownBuildings[i4].state == 3) {
                                game.ownBuildings[i4].state = 3;
                            } else if (game.ownBuildings[i4].state == 2) {
                                game.ownBuildings[i4].state = 1;
                            }
                            game.ownBuildings[i4].setState(game.ownBuildings[i4].state);
                        }
                        for (int i5 = 0; i5 < game.enemyBuildings.length; i5++) {
                            game.enemyBuildings[i5].state = stream.readInt();
                            game.enemyBuildings[i5].hp = stream.readInt();
                            if (game.enemyBuildings[i5].state == 5 || game.enemyBuildings[i5].state == 3) {
                                game.enemyBuildings[i5].state = 3;
                            } else if (game.enemyBuildings[i5].state == 2) {
                                game.enemyBuildings[i5].state = 1;
                            }
                            game.enemyBuildings[i5].setState(game.enemyBuildings[i5].state);
                        }
                        // The branch depends on the state just read. An active state reads health
                        // and then the origin. Any other state forces setState(3) first, then
                        // reads the same.
                        game.tank.state = stream.readInt();
                        if (game.tank.isActiveState()) {
                            game.tank.reset();
                            game.tank.health = stream.readInt();
                            game.tank.sprite.x = stream.readInt();
                            game.tank.sprite.y = stream.readInt();
                            return;
                        }
                        game.tank.reset();
                        game.tank.setState(3);
                        game.tank.health = stream.readInt();
                        game.tank.sprite.x = stream.readInt();
                        game.tank.sprite.y = stream.readInt();
                        return;
                }
            } else if (keyName.endsWith(saveKeySingle)) {
                switch (category) {
                    // Arena record 1 holds attacker, side, map choice, unit limit and both purses:
                    // one boolean and six ints, 25 bytes.
                    case 1:
                        game.attacker = stream.readBoolean();
                        GameCanvas.side = stream.readInt();
                        game.mapType = stream.readInt();
                        game.mapIndex = stream.readInt();
                        GameCanvas.maxUnits = stream.readInt();
                        game.money = stream.readInt();
                        game.enemyMoney = stream.readInt();
                        return;
                    case 2:
                        // Arena record 2 has the same layout as campaign record 3.
                        game.elapsed = stream.readLong();
                        game.mySpending = stream.readLong();
                        game.myLosses = stream.readLong();
                        game.enemySpending = stream.readLong();
                        game.enemyLosses = stream.readLong();
                        for (int i6 = 0; i6 < game.unitList.size(); i6++) {
                            ((Unit) game.unitList.get(i6)).kind = stream.readInt();
                            ((Unit) game.unitList.get(i6)).reset();
                            ((Unit) game.unitList.get(i6)).state = stream.readInt();
                            ((Unit) game.unitList.get(i6)).posX = stream.readInt();
                            ((Unit) game.unitList.get(i6)).posY = stream.readInt();
                            ((Unit) game.unitList.get(i6)).sequence = stream.readInt();
                            ((Unit) game.unitList.get(i6)).frame = stream.readInt();
                            ((Unit) game.unitList.get(i6)).animTicksLeft = stream.readInt();
                            ((Unit) game.unitList.get(i6)).health = stream.readInt();
                            ((Unit) game.unitList.get(i6)).cooldown = stream.readInt();
                            ((Unit) game.unitList.get(i6)).pushPosition();
                            ((Unit) game.enemyUnitList.get(i6)).kind = stream.readInt();
                            ((Unit) game.enemyUnitList.get(i6)).reset();
                            ((Unit) game.enemyUnitList.get(i6)).state = stream.readInt();
                            ((Unit) game.enemyUnitList.get(i6)).posX = stream.readInt();
                            ((Unit) game.enemyUnitList.get(i6)).posY = stream.readInt();
                            ((Unit) game.enemyUnitList.get(i6)).sequence = stream.readInt();
                            ((Unit) game.enemyUnitList.get(i6)).frame = stream.readInt();
                            ((Unit) game.enemyUnitList.get(i6)).animTicksLeft = stream.readInt();
                            ((Unit) game.enemyUnitList.get(i6)).health = stream.readInt();
                            ((Unit) game.enemyUnitList.get(i6)).cooldown = stream.readInt();
                            ((Unit) game.enemyUnitList.get(i6)).pushPosition();
                        }
                        for (int i7 = 0; i7 < game.ownBuildings.length; i7++) {
                            game.ownBuildings[i7].state = stream.readInt();
                            game.ownBuildings[i7].hp = stream.readInt();
                            if (game.ownBuildings[i7].state == 5 || game.ownBuildings[i7].state == 3) {
                                game.ownBuildings[i7].state = 3;
                            } else if (game.ownBuildings[i7].state == 2) {
                                game.ownBuildings[i7].state = 1;
                            }
                            game.ownBuildings[i7].setState(game.ownBuildings[i7].state);
                        }
                        for (int i8 = 0; i8 < game.enemyBuildings.length; i8++) {
                            game.enemyBuildings[i8].state = stream.readInt();
                            game.enemyBuildings[i8].hp = stream.readInt();
                            if (game.enemyBuildings[i8].state == 5 || game.enemyBuildings[i8].state == 3) {
                                game.enemyBuildings[i8].state = 3;
                            } else if (game.enemyBuildings[i8].state == 2) {
                                game.enemyBuildings[i8].state = 1;
                            }
                            game.enemyBuildings[i8].setState(game.enemyBuildings[i8].state);
                        }
                        game.tank.state = stream.readInt();
                        if (game.tank.isActiveState()) {
                            game.tank.reset();
                            game.tank.health = stream.readInt();
                            game.tank.sprite.x = stream.readInt();
                            game.tank.sprite.y = stream.readInt();
                            return;
                        }
                        game.tank.reset();
                        game.tank.setState(3);
                        game.tank.health = stream.readInt();
                        game.tank.sprite.x = stream.readInt();
                        game.tank.sprite.y = stream.readInt();
                        return;
                }
            }
        } catch (Exception e2) {
        }
    }

    /**
     * 将当前战斗相关状态写入 DataOutputStream。
     *
     * @param keyName  存档键名。
     * @param out      输出流。
     * @param category 存档类别。
     */
    public final void write(String keyName, DataOutputStream out, int category) {
        try {
            // Every branch writes the same fields in the same order as the matching branch of
            // read, so a change to one must be made in the other too. Exceptions are swallowed,
            // which can leave a record partly written.
            if (keyName.endsWith(levelSaveSuffix)) {
                switch (category) {
                    case 1:
                        out.writeBoolean(game.attacker);
                        out.writeBoolean(game.campaignOver);
                        out.writeInt(activePlayer);
                        out.writeInt(game.money);
                        out.writeInt(turnNumber);
                        out.writeInt(attackRow);
                        out.writeInt(attackCol);
                        out.writeInt(cursorRow);
                        out.writeInt(cursorCol);
                        out.writeLong(GameCanvas.scoreAccum);
                        // Writes cityOwners then cityValues row by row. read() walks the same row and
                        // column order.
                        for (int i = 0; i < game.cityOwners.length; i++) {
                            for (int j = 0; j < game.cityOwners[i].length; j++) {
                                out.writeInt(game.cityOwners[i][j]);
                            }
                        }
                        for (int i2 = 0; i2 < cityValues.length; i2++) {
                            for (int j2 = 0; j2 < cityValues[i2].length; j2++) {
                                out.writeInt(cityValues[i2][j2]);
                            }
                        }
                        return;
                }
            } else if (keyName.endsWith(saveKeyCampaign)) {
                switch (category) {
                    case 1:
                        out.writeBoolean(game.attacker);
                        out.writeBoolean(game.campaignOver);
                        out.writeInt(activePlayer);
                        out.writeInt(game.money);
                        out.writeInt(turnNumber);
                        out.writeInt(attackRow);
                        out.writeInt(attackCol);
                        out.writeInt(cursorRow);
                        out.writeInt(cursorCol);
                        out.writeLong(GameCanvas.scoreAccum);
                        for (int i = 0; i < game.cityOwners.length; i++) {
                            for (int j = 0; j < game.cityOwners[i].length; j++) {
                                out.writeInt(game.cityOwners[i][j]);
                            }
                        }
                        for (int i2 = 0; i2 < cityValues.length; i2++) {
                            for (int j2 = 0; j2 < cityValues[i2].length; j2++) {
                                out.writeInt(cityValues[i2][j2]);
                            }
                        }
                        return;
                    case 2:
                        // Campaign record 2 is six ints, 24 bytes.
                        out.writeInt(GameCanvas.side);
                        out.writeInt(game.mapType);
                        out.writeInt(game.mapIndex);
                        out.writeInt(GameCanvas.maxUnits);
                        out.writeInt(game.money);
                        out.writeInt(game.enemyMoney);
                        return;
                    case 3:
                        out.writeLong(game.elapsed);
                        out.writeLong(game.mySpending);
                        out.writeLong(game.myLosses);
                        out.writeLong(game.enemySpending);
                        out.writeLong(game.enemyLosses);
                        // Both lists are written per index, nine ints for the unitList unit and
                        // then nine for the enemyUnitList unit. The count itself is not stored, so
                        // loading relies on the same list sizes.
                        for (int i3 = 0; i3 < game.unitList.size(); i3++) {
                            out.writeInt(((Unit) game.unitList.get(i3)).kind);
                            out.writeInt(((Unit) game.unitList.get(i3)).state);
                            out.writeInt(((Unit) game.unitList.get(i3)).posX);
                            out.writeInt(((Unit) game.unitList.get(i3)).posY);
                            out.writeInt(((Unit) game.unitList.get(i3)).sequence);
                            out.writeInt(((Unit) game.unitList.get(i3)).frame);
                            out.writeInt(((Unit) game.unitList.get(i3)).animTicksLeft);
                            out.writeInt(((Unit) game.unitList.get(i3)).health);
                            out.writeInt(((Unit) game.unitList.get(i3)).cooldown);
                            out.writeInt(((Unit) game.enemyUnitList.get(i3)).kind);
                            out.writeInt(((Unit) game.enemyUnitList.get(i3)).state);
                            out.writeInt(((Unit) game.enemyUnitList.get(i3)).posX);
                            out.writeInt(((Unit) game.enemyUnitList.get(i3)).posY);
                            out.writeInt(((Unit) game.enemyUnitList.get(i3)).sequence);
                            out.writeInt(((Unit) game.enemyUnitList.get(i3)).frame);
                            out.writeInt(((Unit) game.enemyUnitList.get(i3)).animTicksLeft);
                            out.writeInt(((Unit) game.enemyUnitList.get(i3)).health);
                            out.writeInt(((Unit) game.enemyUnitList.get(i3)).cooldown);
                        }
                        // Each building adds its state and hp, 8 bytes.
                        for (int i4 = 0; i4 < game.ownBuildings.length; i4++) {
                            out.writeInt(game.ownBuildings[i4].state);
                            out.writeInt(game.ownBuildings[i4].hp);
                        }
                        for (int i5 = 0; i5 < game.enemyBuildings.length; i5++) {
                            out.writeInt(game.enemyBuildings[i5].state);
                            out.writeInt(game.enemyBuildings[i5].hp);
                        }
                        // The tank block writes state, health and the origin, then the origin a
                        // second time.
                        out.writeInt(game.tank.state);
                        out.writeInt(game.tank.health);
                        out.writeInt(game.tank.sprite.x);
                        out.writeInt(game.tank.sprite.y);
                        // read() stops after the first x and y, so these last two ints are never
                        // read back.
                        out.writeInt(game.tank.sprite.x);
                        out.writeInt(game.tank.sprite.y);
                        return;
                }
            } else if (keyName.endsWith(saveKeySingle)) {
                switch (category) {
                    case 1:
                        out.writeBoolean(game.attacker);
                        out.writeInt(GameCanvas.side);
                        out.writeInt(game.mapType);
                        out.writeInt(game.mapIndex);
                        out.writeInt(GameCanvas.maxUnits);
                        out.writeInt(game.money);
                        out.writeInt(game.enemyMoney);
                        return;
                    case 2:
                        out.writeLong(game.elapsed);
                        out.writeLong(game.mySpending);
                        out.writeLong(game.myLosses);
                        out.writeLong(game.enemySpending);
                        out.writeLong(game.enemyLosses);
                        for (int i6 = 0; i6 < game.unitList.size(); i6++) {
                            out.writeInt(((Unit) game.unitList.get(i6)).kind);
                            out.writeInt(((Unit) game.unitList.get(i6)).state);
                            out.writeInt(((Unit) game.unitList.get(i6)).posX);
                            out.writeInt(((Unit) game.unitList.get(i6)).posY);
                            out.writeInt(((Unit) game.unitList.get(i6)).sequence);
                            out.writeInt(((Unit) game.unitList.get(i6)).frame);
                            out.writeInt(((Unit) game.unitList.get(i6)).animTicksLeft);
                            out.writeInt(((Unit) game.unitList.get(i6)).health);
                            out.writeInt(((Unit) game.unitList.get(i6)).cooldown);
                            out.writeInt(((Unit) game.enemyUnitList.get(i6)).kind);
                            out.writeInt(((Unit) game.enemyUnitList.get(i6)).state);
                            out.writeInt(((Unit) game.enemyUnitList.get(i6)).posX);
                            out.writeInt(((Unit) game.enemyUnitList.get(i6)).posY);
                            out.writeInt(((Unit) game.enemyUnitList.get(i6)).sequence);
                            out.writeInt(((Unit) game.enemyUnitList.get(i6)).frame);
                            out.writeInt(((Unit) game.enemyUnitList.get(i6)).animTicksLeft);
                            out.writeInt(((Unit) game.enemyUnitList.get(i6)).health);
                            out.writeInt(((Unit) game.enemyUnitList.get(i6)).cooldown);
                        }
                        for (int i7 = 0; i7 < game.ownBuildings.length; i7++) {
                            out.writeInt(game.ownBuildings[i7].state);
                            out.writeInt(game.ownBuildings[i7].hp);
                        }
                        for (int i8 = 0; i8 < game.enemyBuildings.length; i8++) {
                            out.writeInt(game.enemyBuildings[i8].state);
                            out.writeInt(game.enemyBuildings[i8].hp);
                        }
                        out.writeInt(game.tank.state);
                        out.writeInt(game.tank.health);
                        out.writeInt(game.tank.sprite.x);
                        out.writeInt(game.tank.sprite.y);
                        out.writeInt(game.tank.sprite.x);
                        out.writeInt(game.tank.sprite.y);
                        return;
                }
            }
        } catch (Exception e2) {
        }
    }

    /**
     * Turns a touch at (touchX, touchY) into the action the keys would take on the current screen.
     * Most screens treat the bottom strip, one font height tall, as two soft keys: the left half
     * confirms and the right half goes back.
     */
    public final void handlePointer(int touchX, int touchY) {
        int charWidth = GameUtil.getCharWidth();
        switch(state) {
            case 0:
                // Any touch skips the title the way a key does. The first touch only moves
                // lastTick to 5000, and a later one, once lastTick is past 5000, opens the menu.
                if(GameUtil.intersects(touchX, touchY, 1, 1, 0, 0, screenWidth, screenHeight))
                {
                    if(lastTick > 5000L)
                    {
                        setState(1);
                        animFrame = 0;
                        return;
                    }
                    lastTick = 5000L;
                    return;
                }
                break;

            case 1: {

                // Rows are the button height plus 3 apart from y 90, the same spacing paint uses
                // on tall screens. (touchY - 90) / rowHeight gives the row, and row 6 is excluded.
                // With 30-pixel rows, a touch at y 185 picks row 3, the help screen.
                int rowHeight = 3 + menuButtons[1].getHeight();
                if(GameUtil.intersects(touchX, touchY, 1, 1, screenWidth - menuButtons[1].getWidth() >> 1, 90, menuButtons[1].getWidth(), rowHeight * 8) && (touchY - 90) / rowHeight + 2 != 8) {
                    selectedIndex = (touchY - 90) / rowHeight;
                    switch(selectedIndex + 2) {
                        case 2:
                            game.isCampaign = false;
                            setState(21);
                            break;

                        case 3:
                            game.isCampaign = false;
                            setState(3);
                            break;

                        case 4:
                            setState(4);
                            break;

                        case 5:
                            setState(5);
                            break;

                        case 6:
                            setState(6);
                            break;

                        case 7:
                            setState(7);
                            break;

                        case 9:
                            setState(9);
                            break;

                        case 8:
                        default:
                            break;
                    }
                    return;
                }
                break;
            }
            case 3: {

                // The list shows two entries when slot 2 of the saveKeyCampaign store holds data, otherwise
                // one. The hit area covers that count plus one row.
                int saveCount = 0;
                if(game.saveStore.getRecordSize(saveKeyCampaign, 2) > 0) {
                    saveCount = 2;
                } else {
                    saveCount = 1;
                }
                int yOfs = 50 + (screenHeight >> 3);
                if(GameUtil.intersects(touchX, touchY, 1, 1, screenWidth - menuButtons[1].getWidth() >> 1, yOfs, menuButtons[1].getWidth(), (saveCount + 1) * (screenHeight >> 3)))
                {
                    // The row is (touchY - yOfs) / (screenHeight / 8). On a 208-high screen yOfs
                    // is 76 and rows are 26 apart, so y 110 gives row 1, the campaign map.
                    cursor = (touchY - yOfs) / (screenHeight >> 3);
                    // Cursor 0 picks the arena mode. Any other row picks campaign and is then
                    // told apart by the cursor value.
                    if(cursor == 0) {
                        game.isCampaign = false;
                    } else {
                        game.isCampaign = true;
                    }
                    if(!game.isCampaign)
                    {
                        if(game.saveStore.getRecordSize(saveKeySingle, 1) > 0)
                        {
                            // enemyMoney and money both start at 500 times randomRange(2, 10)
                            // before the load. For example, a random value of 4 gives 2000 for
                            // each. Fields stored in the record then replace these.
                            game.enemyMoney = game.money = 500 * GameUtil.randomRange(2, 10);
                            game.resumed = true;
                            SaveStore.load(saveKeySingle, this, 1);
                            game.startLoading();
                        } else
                        {
                            setState(22);
                        }
                    }
                    else if(cursor == 1)
                    {
                        if(game.saveStore.getRecordSize(levelSaveSuffix, 1) > 0)
                        {
                            setState(27);
                            resetState();
                            SaveStore.load(levelSaveSuffix, this, 1);
                        } else
                        {
                            setState(22);
                        }
                    } else
                    if(cursor == 2)
                    {
                        // The saveKeyCampaign store is read in two passes, record 1 and then record 2.
                        // resumed is set between them, so it is already true when record 2 is
                        // applied.
                        if(game.saveStore.getRecordSize(saveKeyCampaign, 2) > 0)
                        {
                            resetState();
                            SaveStore.load(saveKeyCampaign, this, 1);
                            game.resumed = true;
                            SaveStore.load(saveKeyCampaign, this, 2);
                            game.startLoading();
                        } else
                        {
                            // With no record 2 in the saveKeyCampaign store, a fresh map starts instead of
                            // falling back to the setup screens.
                            setState(27);
                            resetState();
                        }
                    }
                    return;
                }
                // The bottom-left half confirms the row already selected, and the bottom-right
                // half returns to the main menu.
                if(GameUtil.intersects(touchX, touchY, 1, 1, 0, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight())) {
                    if(!game.isCampaign) {
                        if(game.saveStore.getRecordSize(saveKeySingle, 1) > 0) {
                            game.enemyMoney = game.money = 500 * GameUtil.randomRange(2, 10);
                            game.resumed = true;
                            SaveStore.load(saveKeySingle, this, 1);
                            game.startLoading();
                        } else  {
                            setState(22);
                        }
                        return;
                    } else if(cursor == 1) {
                        if(game.saveStore.getRecordSize(levelSaveSuffix, 1) > 0) {
                            setState(27);
                            resetState();
                            SaveStore.load(levelSaveSuffix, this, 1);
                        } else {
                            setState(22);
                        }
                        return;
                    } else if(cursor == 2) {
                        if(game.saveStore.getRecordSize(saveKeyCampaign, 2) > 0){
                            resetState();
                            SaveStore.load(saveKeyCampaign, this, 1);
                            game.resumed = true;
                            SaveStore.load(saveKeyCampaign, this, 2);
                            game.startLoading();
                        }else {
                            setState(27);
                            resetState();
                        }
                        return;
                    }
                    return;
                }
                if(GameUtil.intersects(touchX, touchY, 1, 1, screenWidth >> 1, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight())) {
                    setState(1);
                    return;
                }
                break;
            }

            default:
                if(state == 4 || state == 33) {
                    // The first row toggles soundSetting between 1 and 2. Any other soundSetting value is left
                    // unchanged.
                    if(GameUtil.intersects(touchX, touchY, 1, 1, 0, screenHeight / 3 - (arrowIcons.getHeight() - charWidth >> 1), screenWidth, charWidth)) {
                        cursor = 0;
                        if(game.soundSetting == 1) {
                            game.soundSetting = 2;
                        } else {
                            if(game.soundSetting == 2)  {
                                game.soundSetting = 1;
                            }
                        }
                        return;
                    }
                    if(GameUtil.intersects(touchX, touchY, 1, 1, 0, (screenHeight >> 1) - (arrowIcons.getHeight() - charWidth >> 1), screenWidth, charWidth)) {
                        cursor = 1;
                        // The second row flips the shared GameCanvas.vibrationOn flag.
                        GameCanvas.vibrationOn = !GameCanvas.vibrationOn;
                        return;
                    }
                    // Both bottom halves leave: screen 4 to the main menu and 33 to the in-game
                    // menu.
                    if(GameUtil.intersects(touchX, touchY, 1, 1, 0, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight())) {
                        if(state == 4)  {
                            setState(1);
                        } else if(state == 33) {
                            setState(30);
                        }
                        return;
                    }
                    if(GameUtil.intersects(touchX, touchY, 1, 1, screenWidth >> 1, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight())) {
                        if(state == 4) {
                            setState(1);
                        } else if(state == 33){
                            setState(30);
                        }
                        return;
                    }
                } else if(state == 5 || state == 32) {

                    // The bottom-left half pages forward. The bottom-right half leaves to the
                    // screen the help was opened from.
                    if(GameUtil.intersects(touchX, touchY, 1, 1, 0, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight()))   {
                        game.helpPager.pageDown();
                        return;
                    }
                    if(GameUtil.intersects(touchX, touchY, 1, 1, screenWidth >> 1, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight())) {
                        if(state == 5) {
                            setState(1);
                        } else if(state == 32) {
                            setState(30);
                        }
                        return;
                    }

                } else if(state == 6) {
                    if(GameUtil.intersects(touchX, touchY, 1, 1, 0, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight())) {
                        game.helpPager.pageDown();
                        return;
                    }
                    if(GameUtil.intersects(touchX, touchY, 1, 1, screenWidth >> 1, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight())) {
                        setState(1);
                        return;
                    }
                } else if(state == 7) {
                    // The band from y 15 to 40 toggles isCampaign.
                    if(GameUtil.intersects(touchX, touchY, 1, 1, 0, 15, screenWidth, 25)) {
                        game.isCampaign = !game.isCampaign;
                        return;
                    }
                    // Only the bottom-right half returns to the main menu, and the bottom-left
                    // half does nothing.
                    if(!GameUtil.intersects(touchX, touchY, 1, 1, 0, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight())
                            && GameUtil.intersects(touchX, touchY, 1, 1, screenWidth >> 1, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight())) {
                        setState(1);
                        return;
                    }
                } else if(state == 8) {
                    if(GameUtil.intersects(touchX, touchY, 1, 1, 0, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight())) {
                        // Creates a UrlLauncher for a fixed address, as the left half does on
                        // screen 11 too.
                        new UrlLauncher("http://portal.example/more");
                        return;
                    }

                    if(GameUtil.intersects(touchX, touchY, 1, 1, screenWidth >> 1, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight()))
                    {
                        setState(1);
                        return;
                    }
                } else if(state == 9) {
                    // Screen 9 uses two-line halves that match drawConfirmDialog. The left half
                    // sets game.stopped and the right half returns.
                    if(GameUtil.intersects(touchX, touchY, 1, 1, 0, screenHeight - (GameUtil.charFont.getHeight() << 1), screenWidth >> 1, GameUtil.charFont.getHeight() << 1)) {
                        game.stopped = true;
                        return;
                    }
                    if(GameUtil.intersects(touchX, touchY, 1, 1, screenWidth >> 1, screenHeight - (GameUtil.charFont.getHeight() << 1), screenWidth >> 1, GameUtil.charFont.getHeight() << 1)) {
                        setState(1);
                        return;
                    }
                }
                else if(state == 11) {
                    if(GameUtil.intersects(touchX, touchY, 1, 1, 0, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight())) {
                        new UrlLauncher("http://portal.example/more");
                        return;
                    }
                    if(GameUtil.intersects(touchX, touchY, 1, 1, screenWidth >> 1, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight())) {
                        game.stopped = true;
                        return;
                    }
                } else if(state == 21) {
                    // Same row layout as the save list, with three rows. Row 0 selects the arena
                    // and rows 1 and 2 select campaign. Either way setup continues at 22.
                    int yOfs = 50 + (screenHeight >> 3);
                    if(GameUtil.intersects(touchX, touchY, 1, 1, screenWidth - menuButtons[1].getWidth() >> 1,
                            yOfs, menuButtons[1].getWidth(), 3 * (screenHeight >> 3))) {
                        cursor = (touchY - yOfs) / (screenHeight >> 3);
                        if(cursor == 0) {
                            game.isCampaign = false;
                        } else {
                            game.isCampaign = true;
                        }
                        setState(22);
                        return;
                    }
                    if(GameUtil.intersects(touchX, touchY, 1, 1, 0, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight())) {
                        setState(22);
                        return;
                    }

                    if(GameUtil.intersects(touchX, touchY, 1, 1, screenWidth >> 1, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight())) {
                        setState(1);
                        return;
                    }
                } else if(state == 22) {
                    // The tile row at y 55 is split in two. The left half picks side 0 and the
                    // right half side 1. animFrame restarts from 0 on each pick.
                    if(GameUtil.intersects(touchX, touchY, 1, 1, 0, 55, screenWidth, sideImages[0][0].getHeight())) {
                        if(touchX < screenWidth >> 1) {
                            cursor = 0;
                            GameCanvas.side = 0;
                            animFrame = 0;
                            return;
                        }
                        cursor = 1;
                        GameCanvas.side = 1;
                        animFrame = 0;
                        return;
                    }

                    if(GameUtil.intersects(touchX, touchY, 1, 1, 0, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight())) {
                        // Campaign goes through the story text (23), the other mode through the
                        // unit-limit screen (25).
                        if(game.isCampaign) {
                            setState(23);
                        } else {
                            setState(25);
                        }
                        return;
                    }
                    if(GameUtil.intersects(touchX, touchY, 1, 1, screenWidth >> 1, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight())) {
                        setState(1);
                        return;
                    }
                } else if(state == 23) {
                    // The bottom-left half confirms as the keys do: first it shows the whole
                    // story, then it starts a new campaign map.
                    if(GameUtil.intersects(touchX, touchY, 1, 1, 0, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight())) {
                        if(textPosition == storyTexts[GameCanvas.side].length()) {
                            setState(27);
                            resetState();
                            return;
                        } else {
                            textPosition = storyTexts[GameCanvas.side].length();
                            game.releaseKey(currentKey);
                            return;
                        }
                    }
                    if(GameUtil.intersects(touchX, touchY, 1, 1, screenWidth >> 1, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight())) {
                        setState(22);
                        return;
                    }
                } else if(state == 24) {
                    // The bottom-left half confirms. The first touch reveals the whole
                    // introduction and the next starts the battle.
                    if(GameUtil.intersects(touchX, touchY, 1, 1, 0, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight())) {
                        if(textPosition == cityDescriptions[attackRow][attackCol].length()) {
                            game.battleScreen = null;
                            game.startLoading();
                        } else {
                            textPosition = cityDescriptions[attackRow][attackCol].length();
                            game.releaseKey(currentKey);
                        }
                    }
                    GameUtil.charFont.getHeight();
                    GameUtil.charFont.getHeight();
                } else if(state == 25) {
                    // The minus and plus buttons sit either side of the centre and drift apart by
                    // animFrame / 2.
                    if(GameUtil.intersects(touchX, touchY, 1, 1, (screenWidth >> 1) - (charWidth >> 2) - (animFrame >> 1), (screenHeight >> 2) + GameUtil.getCharWidth() - (arrowIcons.getHeight() - charWidth >> 1) + 10, arrowIcons.getWidth() >> 2, arrowIcons.getHeight())) {
                        if(game.needsRedraw && GameCanvas.tick <= 0) {
                            game.unusedHook();
                            return;
                        }
                        // Decreases by 2 but not below minUnitLimit. For example, 5 becomes 4, not 3.
                        GameCanvas.maxUnits = GameCanvas.maxUnits - 2 >= minUnitLimit ? GameCanvas.maxUnits - 2 : minUnitLimit;
                        return;
                    }
                    if(GameUtil.intersects(touchX, touchY, 1, 1, (screenWidth >> 1) + (charWidth << 1) + (charWidth >> 2) + (animFrame >> 1), (screenHeight >> 2) + GameUtil.getCharWidth() - (arrowIcons.getHeight() - charWidth >> 1) + 10, arrowIcons.getWidth() >> 2, arrowIcons.getHeight())) {
                        if(game.needsRedraw && GameCanvas.tick <= 0) {
                            game.unusedHook();
                            return;
                        }
                        // Increases by 2 but not above maxUnitLimit. For example, 7 becomes 8.
                        GameCanvas.maxUnits = GameCanvas.maxUnits + 2 < maxUnitLimit ? GameCanvas.maxUnits + 2 : maxUnitLimit;
                        return;
                    }
                    if(GameUtil.intersects(touchX, touchY, 1, 1, 0, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight())) {
                        // The treasury and enemyMoney start at 500 times randomRange(2, 6).
                        game.enemyMoney = game.money = 500 * GameUtil.randomRange(2, 6);
                        game.startLoading();
                        return;
                    }

                    if(GameUtil.intersects(touchX, touchY, 1, 1, screenWidth >> 1, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight())) {
                        setState(22);
                        return;
                    }
                } else if(state == 27) {
                    if(confirmExit) {
                        // Dialog halves: the left half leaves to the main menu, saving as the -6
                        // key does, and the right half closes the dialog.
                        if(GameUtil.intersects(touchX, touchY, 1, 1, 0, screenHeight - (GameUtil.charFont.getHeight() << 1), screenWidth >> 1, GameUtil.charFont.getHeight() << 1)) {
                            setState(1);
                            // The level is saved only when no result screen has set campaignOver and
                            // turnNumber is above 1. The store is deleted first so it holds just the
                            // new record.
                            if(!game.campaignOver && turnNumber > 1) {
                                SaveStore.deleteStore(levelSaveSuffix);
                                SaveStore.save(levelSaveSuffix, this, 1);
                            }
                            return;
                        }
                        if(GameUtil.intersects(touchX, touchY, 1, 1, screenWidth >> 1, screenHeight - (GameUtil.charFont.getHeight() << 1), screenWidth >> 1, GameUtil.charFont.getHeight() << 1)) {
                            confirmExit = false;
                            return;
                        }
                    } else if(!game.containsValue((GameCanvas.side + 1) % 2)) {
                        showMessage("\u6211\u4eec\u8d62\u5f97\u6700\u7ec8\u80dc\u5229\uff01");
                        // While a result is shown, only the bottom-right half acts. After a win it
                        // adds 10 per owned cell and opens screen 28, and after a loss it returns
                        // to the title.
                        if(GameUtil.intersects(touchX, touchY, 1, 1, screenWidth >> 1, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight())) {
                            int scoreBonus = 0;
                            for(int row = 0; row < game.cityOwners.length; row++) {
                                for(int col = 0; col < game.cityOwners[row].length; col++)  {
                                    if(game.cityOwners[row][col] == GameCanvas.side) {
                                        scoreBonus += 10;
                                    }
                                }

                            }

                            GameCanvas.finalScore = GameCanvas.scoreAccum + scoreBonus;
                            setState(28);
                            game.unloadAssets(7);
                        }
                        // campaignOver is set on every touch while a result is shown. This also blocks
                        // the level save on the exit prompt.
                        game.campaignOver = true;
                        return;
                    } else
                    if(!game.containsValue(GameCanvas.side)) {
                        showMessage("\u6211\u4eec\u88ab\u8d76\u51fa\u8fd9\u7247\u571f\u5730\uff01");
                        if(GameUtil.intersects(touchX, touchY, 1, 1, screenWidth >> 1, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight())) {
                            setState(0);
                            game.unloadAssets(7);
                        }
                        game.campaignOver = true;
                        return;
                    } else if(game.attacker) {
                        // yOfs mirrors cityInfoTop in paint, using the panel top that paint stored
                        // in statusPanelY.
                        int yOfs = statusPanelY + arrowIcons.getHeight();
                        if(!attacking && !adjustingGold) {
                            int direction = 0;
                            // choosingTarget means the player is choosing which enemy city to attack from
                            // targets.
                            if(choosingTarget) {
                                if(attackRow == 0 && attackCol == 0) {
                                    attackRow = targets[0][0];
                                    attackCol = targets[0][1];
                                }
                                if(GameUtil.intersects(touchX, touchY, 1, 1, 0, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight())) {
                                    if(attackRow == 0 && attackCol == 0)  {
                                        showMessage("\u672a\u9009\u62e9\u8981\u8fdb\u653b\u7684\u654c\u57ce");
                                        return;
                                    }
                                    attacking = true;
                                    choosingTarget = false;
                                    savedGold = game.money;
                                    savedCityGold = cityValues[cursorRow][cursorCol];
                                    return;
                                }
                                // The bottom-right half goes back to the option menu and clears
                                // the target.
                                if(GameUtil.intersects(touchX, touchY, 1, 1, screenWidth >> 1, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight())) {
                                    optionMenuOpen = true;
                                    choosingTarget = false;
                                    attackRow = 0;
                                    attackCol = 0;
                                    return;
                                }
                                // direction of the touch relative to the selected target city
                                if(Math.abs(cityPositions[attackRow][attackCol][0] - touchX) > Math.abs(cityPositions[attackRow][attackCol][1] - touchY))
                                {
                                    if(cityPositions[attackRow][attackCol][0] > touchX) {
                                        direction = -3;
                                    } else {
                                        direction = -4;
                                    }
                                } else if(cityPositions[attackRow][attackCol][1] > touchY) {
                                    direction = -1;
                                } else {
                                    direction = -2;
                                }

                                // Right or down steps to the next target, and any other direction
                                // to the previous one. Example: a target at (123, 114) touched at
                                // (200, 120) differs more in x and lies to the right, giving -4,
                                // the next target.
                                switch(direction) {
                                    case -4:
                                    case -2:
                                        if(targetCount > 1) {
                                            cursor = cursor + 1 < targetCount ? cursor + 1 : 0;
                                            attackRow = targets[cursor][0];
                                            attackCol = targets[cursor][1];
                                        } else {
                                            showMessage("\u6ca1\u6709\u5176\u4ed6\u53ef\u653b\u51fb\u57ce\u5e02");
                                        }
                                        break;

                                    default:
                                        if(targetCount > 1) {
                                            cursor = cursor - 1 >= 0 ? cursor - 1 : targetCount - 1;
                                        } else {
                                            showMessage("\u6ca1\u6709\u5176\u4ed6\u53ef\u653b\u51fb\u57ce\u5e02");
                                        }
                                        attackRow = targets[cursor][0];
                                        attackCol = targets[cursor][1];
                                        break;
                                }
                                return;
                            }
                            if(optionMenuOpen) {
                                // x position of the two option buttons.
                                int buttonsX = headImages[GameCanvas.side].getWidth() + (arrow.getHeight() << 1);
                                int buttonsY = yOfs + (arrowIcons.getHeight() >> 1) + GameUtil.getCharWidth();
                                buttons[0].getHeight();
                                // Touching a button only selects it. The bottom-left half then
                                // runs the selected option.
                                if(GameUtil.intersects(touchX, touchY, 1, 1, buttonsX, buttonsY, buttons[0].getWidth(), buttons[0].getHeight())) {
                                    cursor = 0;
                                    return;
                                } else if(GameUtil.intersects(touchX, touchY, 1, 1, buttonsX, buttonsY + buttons[1].getHeight(), buttons[0].getWidth(), buttons[0].getHeight())) {
                                    cursor = 1;
                                    return;
                                }
                                if(GameUtil.intersects(touchX, touchY, 1, 1, 0, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight())) {
                                    switch(cursor) {
                                        case 0:
                                            // collect the neighbouring cities not owned by the active player
                                            targetCount = 0;
                                            targets = null;
                                            targets = new int[4][2];
                                            int neighbourRow = cursorRow;
                                            int neighbourCol = cursorCol;
                                            if(neighbourRow - 1 >= 0 && cityPositions[neighbourRow - 1][cursorCol][0] != 0)  {
                                                neighbourRow--;
                                            } else {
                                                neighbourRow = neighbourRow;
                                            }
                                            if(game.cityOwners[neighbourRow][neighbourCol] != activePlayer) {
                                                addSlot(neighbourRow, neighbourCol);
                                            }

                                            neighbourRow = cursorRow;
                                            neighbourCol = cursorCol;

                                            if(neighbourRow + 1 < cityPositions.length && cityPositions[neighbourRow + 1][cursorCol][0] != 0) {
                                                neighbourRow++;
                                            } else {
                                                neighbourRow = neighbourRow;
                                            }

                                            if(game.cityOwners[neighbourRow][neighbourCol] != activePlayer) {
                                                addSlot(neighbourRow, neighbourCol);
                                            }

                                            neighbourRow = cursorRow;
                                            neighbourCol = cursorCol;
                                            if(neighbourCol - 1 >= 0 && cityPositions[neighbourRow][neighbourCol - 1][0] != 0) {
                                                neighbourCol--;
                                            } else {
                                                neighbourCol = neighbourCol;
                                            }
                                            animFrame = 0;
                                            if(game.cityOwners[neighbourRow][neighbourCol] != activePlayer) {
                                                addSlot(neighbourRow, neighbourCol);
                                            }
                                            neighbourRow = cursorRow;
                                            neighbourCol = cursorCol;

                                            if(neighbourCol + 1 < cityPositions[cursorRow].length && cityPositions[neighbourRow][neighbourCol + 1][0] != 0) {
                                                neighbourCol++;
                                            } else {
                                                neighbourCol = neighbourCol;
                                            }
                                            animFrame = 0;
                                            if(game.cityOwners[neighbourRow][neighbourCol] != activePlayer) {
                                                addSlot(neighbourRow, neighbourCol);
                                            }
                                            if(targetCount != 0) {
                                                choosingTarget = true;
                                            } else {
                                                showMessage("\u9644\u8fd1\u6ca1\u6709\u53ef\u8fdb\u653b\u7684\u654c\u57ce");
                                            }
                                            break;

                                        case 1:
                                            adjustingGold = true;
                                            savedGold = game.money;
                                            savedCityGold = cityValues[cursorRow][cursorCol];
                                            break;

                                        default:
                                            break;
                                    }
                                    optionMenuOpen = false;
                                    return;
                                }
                                // The bottom-right half closes the option menu.
                                if(GameUtil.intersects(touchX, touchY, 1, 1, screenWidth >> 1, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight())) {
                                    optionMenuOpen = false;
                                    return;
                                }
                            } else
                            {
                                int row = cursorRow;
                                int col = cursorCol;
                                // On the idle map, the bottom-left half opens the option menu for
                                // an own city and the bottom-right half asks to exit.
                                if(GameUtil.intersects(touchX, touchY, 1, 1, 0, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight())) {
                                    if(game.cityOwners[row][col] != activePlayer) {
                                        showMessage("\u4e0d\u80fd\u8bbe\u7f6e\u654c\u57ce");
                                        return;
                                    }
                                    cursor = 0;
                                    optionMenuOpen = true;
                                    return;
                                }
                                if(GameUtil.intersects(touchX, touchY, 1, 1, screenWidth >> 1, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight())) {
                                    confirmExit = true;
                                    return;
                                }
                                // direction of the touch relative to the city under the cursor
                                if(Math.abs(cityPositions[cursorRow][cursorCol][0] - touchX) > Math.abs(cityPositions[cursorRow][cursorCol][1] - touchY))
                                {
                                    if(cityPositions[cursorRow][cursorCol][0] > touchX) {
                                        direction = -3;
                                    } else {
                                        direction = -4;
                                    }
                                } else if(cityPositions[cursorRow][cursorCol][1] > touchY) {
                                    direction = -1;
                                } else {
                                    direction = -2;
                                }

                                // The cursor moves one step toward the touch, with the same rules
                                // as the arrow keys. Example: a cursor city at (118, 82) touched
                                // at (115, 160) differs more in y and lies below, so the cursor
                                // moves down.
                                switch(direction) {
                                    case -4:
                                        int rightCol = col + 1 < cityPositions[cursorRow].length && cityPositions[cursorRow][col + 1][0] != 0 ? col + 1 : col;
                                        animFrame = 0;
                                        choosingTarget = false;
                                        cursorRow = row;
                                        cursorCol = rightCol;
                                        return;
                                    case -2:
                                        int newRow;
                                        // A move down into row 6 always lands at column 0, with no
                                        // cityPositions check.
                                        if(row + 1 != 6) {
                                            if(row + 1 < cityPositions.length && cityPositions[row + 1][cursorCol][0] != 0) {
                                                newRow = row + 1;
                                            } else {
                                                newRow = row;
                                            }
                                        } else {
                                            newRow = 6;
                                            col = 0;
                                        }
                                        animFrame = 0;
                                        choosingTarget = false;
                                        cursorRow = newRow;
                                        cursorCol = col;
                                        return;
                                    case -1:
                                        // A move up into row 0 always lands at column 2, with no
                                        // cityPositions check.
                                        if(row - 1 != 0) {
                                            if(row - 1 >= 0 && cityPositions[row - 1][cursorCol][0] != 0) {
                                                newRow = row - 1;
                                            } else {
                                                newRow = row;
                                            }
                                        } else {
                                            newRow = 0;
                                            col = 2;
                                        }
                                        animFrame = 0;
                                        choosingTarget = false;
                                        cursorRow = newRow;
                                        cursorCol = col;
                                        return;
                                    default:
                                        int leftCol = col - 1 >= 0 && cityPositions[cursorRow][col - 1][0] != 0 ? col - 1 : col;
                                        animFrame = 0;
                                        choosingTarget = false;
                                        cursorRow = row;
                                        cursorCol = leftCol;
                                        return;

                                }
                            }
                        } else
                        if(GameUtil.intersects(touchX, touchY, 1, 1, (screenWidth >> 1) + coinIcon.getWidth() + 5, yOfs - (arrowIcons.getHeight() >> 1), arrowIcons.getWidth() >> 2, arrowIcons.getHeight())) {
                            // move gold from the city back to the treasury, capped at 9999
                            if(game.money < 9999 && cityValues[cursorRow][cursorCol] != 0) {
                                if(cityValues[cursorRow][cursorCol] >= 100) {
                                    if(game.money + 100 <= 9999) {
                                        cityValues[cursorRow][cursorCol] -= 100;
                                        game.money += 100;
                                        return;
                                    } else {
                                        int moved = 9999 - game.money;
                                        cityValues[cursorRow][cursorCol] -= moved;
                                        game.money += moved;
                                        return;
                                    }
                                }

                                if(cityValues[cursorRow][cursorCol] < 100) {
                                    if(game.money + cityValues[cursorRow][cursorCol] <= 9999) {
                                        int moved = cityValues[cursorRow][cursorCol];
                                        cityValues[cursorRow][cursorCol] -= moved;
                                        game.money += moved;
                                        return;
                                    } else {
                                        int moved = 9999 - game.money;
                                        cityValues[cursorRow][cursorCol] -= moved;
                                        game.money += moved;
                                        return;
                                    }
                                }
                            } else {
                                showMessage("\u91d1\u94b1\u5df2\u8fbe\u8c03\u6574\u9650\u5236");
                                return;
                            }
                        }
                        if(GameUtil.intersects(touchX, touchY, 1, 1, (screenWidth >> 1) + coinIcon.getWidth() + 5, yOfs - (arrowIcons.getHeight() >> 1) + GameUtil.getCharWidth(), arrowIcons.getWidth() >> 2, arrowIcons.getHeight())) {
                            // move gold from the treasury into the city, capped at 9999
                            if(cityValues[cursorRow][cursorCol] == 9999 || game.money == 0) {
                                showMessage("\u91d1\u94b1\u5df2\u8fbe\u8c03\u6574\u9650\u5236");
                                return;
                            }
                            if(game.money >= 100) {
                                if(cityValues[cursorRow][cursorCol] + 100 <= 9999) {
                                    cityValues[cursorRow][cursorCol] += 100;
                                    game.money -= 100;
                                } else {
                                    int moved = 9999 - cityValues[cursorRow][cursorCol];
                                    game.money -= moved;
                                    cityValues[cursorRow][cursorCol] += moved;
                                }
                            } else if(game.money < 100) {
                                if(cityValues[cursorRow][cursorCol] + game.money <= 9999) {
                                    int moved = game.money;
                                    game.money -= moved;
                                    cityValues[cursorRow][cursorCol] += moved;
                                } else {
                                    int moved = 9999 - cityValues[cursorRow][cursorCol];
                                    game.money -= moved;
                                    cityValues[cursorRow][cursorCol] += moved;
                                }
                            }
                            return;
                        }
                        // Confirming an attack opens the city dialog. It passes the target city's
                        // gold as enemyMoney and its unitLimits entry as the unit limit.
                        if(GameUtil.intersects(touchX, touchY, 1, 1, 0, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight())) {
                            if(attacking) {
                                setState(24);
                                game.enemyMoney = cityValues[attackRow][attackCol];
                                GameCanvas.maxUnits = unitLimits[attackRow][attackCol];
                            } else if(adjustingGold) {
                                adjustingGold = false;
                                optionMenuOpen = true;
                            }
                        } else
                        if(GameUtil.intersects(touchX, touchY, 1, 1, screenWidth >> 1, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight()))
                        {
                            if(adjustingGold) {
                                optionMenuOpen = true;
                                adjustingGold = false;
                            } else if(attacking) {
                                choosingTarget = true;
                                attacking = false;
                            }
                            game.money = savedGold;
                            cityValues[cursorRow][cursorCol] = savedCityGold;
                            return;
                        }
                    }
                } else if(state == 28) {
                    // The bottom-left half mirrors the confirm key on the victory text: half, then
                    // full, then back to the title after the 20-tick hold.
                    if(GameUtil.intersects(touchX, touchY, 1, 1, 0, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight())) {
                        if(textPosition >= victoryText.length()) {
                            // Once the text is complete, the press is ignored until animFrame
                            // reaches 20.
                            if(animFrame >= 20) {
                                setState(0);
                                // The save slot is rewritten only when recordScore accepts the
                                // score. The store is deleted first so it holds one record.
                                if(game.recordScore(GameCanvas.finalScore)){
                                    SaveStore.deleteStore(game.saveSlot);
                                    SaveStore.save(game.saveSlot, game, 1);
                                }
                                return;
                            }
                        } else if(textPosition >= victoryText.length() >> 1) {
                            textPosition = victoryText.length();
                            game.releaseKey(currentKey);
                            return;
                        } else {
                            textPosition = victoryText.length() >> 1;
                            game.releaseKey(currentKey);
                            return;
                        }
                    }
                    GameUtil.charFont.getHeight();
                    GameUtil.charFont.getHeight();
                } else if(state == 30) {
                    // The four rows cover 2/8 to 6/8 of the height, and touchY / (screenHeight /
                    // 8) - 2 gives the row. On a 208-high screen, y 80 gives row 1, help screen
                    // 32.
                    if(GameUtil.intersects(touchX, touchY, 1, 1, screenWidth - buttons[0].getWidth() >> 1, screenHeight >> 3 << 1, buttons[0].getWidth(), screenHeight >> 3 << 2)) {
                        cursor = touchY / (screenHeight >> 3) - 2;
                        switch(cursor + 31) {
                            case 31:
                                setState(31);
                                savedMeleeCount = game.unitCount[GameCanvas.side][0];
                                savedRangedCount = game.unitCount[GameCanvas.side][1];
                                break;

                            case 32:
                                setState(32);
                                break;

                            case 33:
                                setState(33);
                                break;

                            case 34:
                                setState(34);
                                break;

                            default:
                                break;
                        }
                    } else if(GameUtil.intersects(touchX, touchY, 1, 1, 0, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight())) {
                        switch(cursor + 31) {
                            case 31:
                                setState(31);
                                savedMeleeCount = game.unitCount[GameCanvas.side][0];
                                savedRangedCount = game.unitCount[GameCanvas.side][1];
                                break;

                            case 32:
                                setState(32);
                                break;

                            case 33:
                                setState(33);
                                break;

                            case 34:
                                setState(34);
                                break;

                            default:
                                break;
                        }
                    } else if(GameUtil.intersects(touchX, touchY, 1, 1, screenWidth >> 1, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight())) {
                        game.battleScreen = null;
                        game.gameState = 7;
                        game.startTime = System.currentTimeMillis();
                    }
                } else
                if(state == 31) {
                    // The minus and plus boxes follow the selected row at 90 plus cursor times the
                    // image height plus 10, where paint draws the arrows. Each keeps the two
                    // counts summing to GameCanvas.maxUnits.
                    if(GameUtil.intersects(touchX, touchY, 1, 1, (screenWidth >> 1) + (screenWidth >> 4), 90 + cursor * (10 + unitImages[0].getHeight()), arrowIcons.getWidth() >> 2, arrowIcons.getHeight())) {
                        game.unitCount[GameCanvas.side][cursor] = game.unitCount[GameCanvas.side][cursor] - 1 >= 0 ? game.unitCount[GameCanvas.side][cursor] - 1 : 0;
                        if(cursor == 0) {
                            game.unitCount[GameCanvas.side][1] = GameCanvas.maxUnits - game.unitCount[GameCanvas.side][0];
                        } else {
                            game.unitCount[GameCanvas.side][0] = GameCanvas.maxUnits - game.unitCount[GameCanvas.side][1];
                        }
                        animFrame = 0;
                    } else if(GameUtil.intersects(touchX, touchY, 1, 1, (screenWidth >> 1) + (screenWidth >> 3) + 10, 90 + cursor * (10 + unitImages[0].getHeight()), arrowIcons.getWidth() >> 2, arrowIcons.getHeight())) {
                        final int limit = GameCanvas.maxUnits;
                        game.unitCount[GameCanvas.side][cursor] = game.unitCount[GameCanvas.side][cursor] + 1 <= limit ? game.unitCount[GameCanvas.side][cursor] + 1 : limit;
                        if(cursor == 0) {
                            game.unitCount[GameCanvas.side][1] = GameCanvas.maxUnits - game.unitCount[GameCanvas.side][0];
                        } else {
                            game.unitCount[GameCanvas.side][0] = GameCanvas.maxUnits - game.unitCount[GameCanvas.side][1];
                        }
                        animFrame = 0;
                    } else if(GameUtil.intersects(touchX, touchY, 1, 1, (screenWidth >> 1) - unitImages[0].getWidth(), 65, unitImages[0].getWidth() << 1, unitImages[0].getHeight())) {
                        cursor = 0;
                    } else if(GameUtil.intersects(touchX, touchY, 1, 1, (screenWidth >> 1) - unitImages[0].getWidth(), 145, unitImages[0].getWidth() << 1, unitImages[0].getHeight())) {
                        cursor = 1;
                    } else if(GameUtil.intersects(touchX, touchY, 1, 1, 0, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight())) {
                        setState(30);
                    } else if(GameUtil.intersects(touchX, touchY, 1, 1, screenWidth >> 1, screenHeight - GameUtil.charFont.getHeight(), screenWidth >> 1, GameUtil.charFont.getHeight())) {
                        setState(30);
                        game.unitCount[GameCanvas.side][0] = savedMeleeCount;
                        game.unitCount[GameCanvas.side][1] = savedRangedCount;
                    }
                } else
                if(state == 34) {
                    // Dialog halves: the left half saves, returns to the main menu and unloads,
                    // and the right half returns to the in-game menu.
                    if(GameUtil.intersects(touchX, touchY, 1, 1, 0, screenHeight - (GameUtil.charFont.getHeight() << 1), screenWidth >> 1, GameUtil.charFont.getHeight() << 1)) {
                        saveRecords();
                        setState(1);
                        game.unloadAssets(7);
                        return;
                    } else if(GameUtil.intersects(touchX, touchY, 1, 1, screenWidth >> 1, screenHeight - (GameUtil.charFont.getHeight() << 1), screenWidth >> 1, GameUtil.charFont.getHeight() << 1)) {
                        setState(30);
                        return;
                    }
                }
        }
    }
}
