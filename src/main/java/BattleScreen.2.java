import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Drives the numbered menu, help and campaign screens. setState resets per-screen fields, then
 * loads the images and texts each state needs and keeps them for later visits.
 */
public class BattleScreen implements StateStore {
    private long lastTick;
    private int screenWidth;
    private int screenHeight;
    private static int state;
    private int cursor;
    private MainCanvas game;
    private Image[] arrowImages;
    private Image background;
    private Image cursor2;
    private Image[] arrowImages2;
    private Image bannerImage;
    private Image dirImage;
    private Image backdrop;
    private Image[] buttonImages;
    private Image[] arrowImages3;
    private Image mapImage;
    private Image[][] tileImages;
    private Image storyBackground;
    private Image worldMapImage;
    private Image coinImage;
    private Image[] cityIcons;
    private Image[][] cityImages;
    private Image[] attackEffects;
    private Image arrow;
    private Image[] attackArrow;
    private Image backImage;
    private boolean active;
    private boolean attacking;
    private boolean adjustingTroops;
    private boolean toggled;
    private boolean finished;
    private boolean confirmExit;
    static int attackRow;
    static int attackCol;
    /**
     * gridGap and gridSize feed the maxUnits value computed for state 25.
     */
    static int gridGap = 4;
    static int gridSize = 8;
    private static int[][] growthRates;
    private int[][] targets;
    private int animFrame;
    private Image[] unitIcons;
    private Image digitSheet;
    private Image button;
    private Image iconImage;
    private int textPosition;
    private int animFrame2;
    private int animIndex;
    private String[][] unitDescriptions;
    private String[] factionNames;
    private String[] storyTexts;
    private String[][] cityNames;
    private String introText;
    private String contactText;
    static String sharedText;
    private String answerText;

    /**
     * Folds keypad keys 2, 8, 4, 6 and 5 into the codes -1 to -5, so both sources can be handled
     * by one branch; the help text lists these keys as up, down, left, right and attack. Any other
     * key comes back unchanged, so a device key already equal to one of -1..-5 cannot be told
     * apart from its keypad twin.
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
        // Keys are cleared before anything else so input meant for the previous screen is not read
        // by the new one.
        this.game.clearKeys();
        // state is static, so the current screen is shared by every BattleScreen instance.
        state = newState;
        // These per-screen fields are reset on every call, so each screen starts at cursor 0 with
        // all flags off unless its case sets them. Images are loaded only when null and are not
        // released here, so they stay cached across screens.
        this.cursor = 0;
        this.textPosition = 0;
        this.animFrame2 = 0;
        this.animIndex = 0;
        this.adjustingTroops = false;
        this.active = false;
        this.attacking = false;
        this.finished = false;
        this.confirmExit = false;
        this.targets = null;
        // Allocated before the switch because states 3, 21, 27 and 30 write its slots directly;
        // without the array those writes would throw NullPointerException.
        if (this.buttonImages == null) {
            this.buttonImages = new Image[2];
        }

        // Allocated before the switch for the same reason; most cases below fill both of its
        // slots.
        if (this.arrowImages3 == null) {
            this.arrowImages3 = new Image[2];
        }

        switch (state) {
            case 0:
                if (this.arrowImages == null) {
                    this.arrowImages = new Image[2];
                }

                if (this.arrowImages[0] == null) {
                    this.arrowImages[0] = GameUtil.loadImage("title0");
                }

                if (this.arrowImages[1] == null) {
                    this.arrowImages[1] = GameUtil.loadImage("title1");
                }

                if (this.background == null) {
                    this.background = GameUtil.loadImage("menubg");
                    break;
                }
                break;
            case 1:
                if (this.arrowImages2 == null) {
                    this.arrowImages2 = new Image[2];
                }

                // Reloaded on every entry to state 1, unlike the other images here, which are
                // loaded once and kept.
                this.cursor2 = GameUtil.loadImage("image_menu");
                if (this.arrowImages2[0] == null) {
                    this.arrowImages2[0] = GameUtil.loadImage("biaotl");
                }

                if (this.arrowImages2[1] == null) {
                    this.arrowImages2[1] = GameUtil.loadImage("biaotl1");
                }

                if (this.bannerImage == null) {
                    this.bannerImage = GameUtil.loadImage("zit");
                }

                if (this.dirImage == null) {
                    this.dirImage = GameUtil.loadImage("dir");
                }

                if (this.arrowImages3[0] == null) {
                    this.arrowImages3[0] = GameUtil.loadImage("0");
                }

                if (this.arrowImages3[1] == null) {
                    this.arrowImages3[1] = GameUtil.loadImage("1");
                }
                break;
            // Preselects item 1 when optionEnabled is set, otherwise item 0, overriding the reset
            // above before the case 3 loading runs.
            case 21:
                if (!this.game.optionEnabled) {
                    this.cursor = 0;
                } else {
                    this.cursor = 1;
                }
                // falls through to the shared loading below
            case 3:
                if (this.backdrop == null) {
                    this.backdrop = GameUtil.loadImage("setbg");
                }

                if (this.iconImage == null) {
                    this.iconImage = GameUtil.loadImage("jiant2");
                }

                if (this.buttonImages[0] == null) {
                    this.buttonImages[0] = GameUtil.loadImage("image_button1");
                }

                if (this.buttonImages[1] == null) {
                    this.buttonImages[1] = GameUtil.loadImage("image_button2");
                }

                if (this.arrowImages3[0] == null) {
                    this.arrowImages3[0] = GameUtil.loadImage("0");
                }

                if (this.arrowImages3[1] == null) {
                    this.arrowImages3[1] = GameUtil.loadImage("1");
                }
                break;
            // Case 25 sets maxUnits and then falls through cases 4 and 33 into case 6, so all four
            // states build the contact pager; only 25, 4 and 33 also load the arrow and backdrop.
            case 25:
                // Shifts bind looser than +, so this is ((gridSize + gridGap) >> 2) << 1. It is
                // the sum divided by four and then doubled, which rounds down to an even number.
                // With gridSize 8 and gridGap 4: 12 >> 1 = 6, >> 1 = 3, << 1 = 6.
                MainCanvas.maxUnits = gridSize + gridGap >> 1 >> 1 << 1;
                // falls through
            case 4:
            case 33:
                if (this.button == null) {
                    this.button = GameUtil.loadImage("jiant");
                }

                if (this.backdrop == null) {
                    this.backdrop = GameUtil.loadImage("setbg");
                }
                // falls through
            case 6:
                if (this.contactText == null) {
                    this.contactText = "示例游戏工作室。|客服电话：000-00000000";
                }

                // Rebuilt on each entry from the current screen size, passing screenWidth - 20 and
                // screenHeight - 60, for example 156 and 148 on a 176x208 screen.
                this.game.helpPager = new TextView(this.contactText, 10, 40, 2, this.screenWidth - 20, this.screenHeight - 60, 10, GameUtil.charFont);

                if (this.arrowImages3[0] == null) {
                    this.arrowImages3[0] = GameUtil.loadImage("0");
                }
                if (this.arrowImages3[1] == null) {
                    this.arrowImages3[1] = GameUtil.loadImage("1");
                }
                break;
            case 5:
            case 32:
                if (this.introText == null) {
                    // Built once on the first visit and kept; states 5 and 32 show the same pager.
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

                this.game.helpPager = new TextView(this.introText, 10, 40, 2, this.screenWidth - 20, this.screenHeight - 60, 10, GameUtil.charFont);
                break;
            case 7:
                if (this.button == null) {
                    this.button = GameUtil.loadImage("jiant");
                }

                if (this.game.honorImage == null) {
                    this.game.honorImage = GameUtil.loadImage("img_honor");
                }

                if (this.arrowImages3[0] == null) {
                    this.arrowImages3[0] = GameUtil.loadImage("0");
                }

                if (this.arrowImages3[1] == null) {
                    this.arrowImages3[1] = GameUtil.loadImage("1");
                }

                if (this.backdrop == null) {
                    this.backdrop = GameUtil.loadImage("setbg");
                }
                break;
            case 8:
            case 11:
                // States 8 and 11 share the single back image.
                if (this.backImage == null) {
                    this.backImage = GameUtil.loadImage("back");
                }
                break;
            case 22:
                if (this.button == null) {
                    this.button = GameUtil.loadImage("jiant");
                }

                if (this.tileImages == null) {
                    this.tileImages = new Image[2][4];
                }

                if (this.factionNames == null) {
                    this.factionNames = new String[]{"十字军装备精良训练有素，但机动性差。", "阿拉伯军队装备较差，但行动迅速。"};
                }

                if (this.backdrop == null) {
                    this.backdrop = GameUtil.loadImage("setbg");
                }

                if (this.tileImages[0][0] == null) {
                    this.tileImages[0][0] = GameUtil.loadImage("newgame_2_1");
                }
                if (this.tileImages[0][1] == null) {
                    this.tileImages[0][1] = GameUtil.loadImage("newgame_2_2");
                }
                if (this.tileImages[0][2] == null) {
                    this.tileImages[0][2] = GameUtil.loadImage("newgame_2_3");
                }
                if (this.tileImages[0][3] == null) {
                    this.tileImages[0][3] = GameUtil.loadImage("newgame_2_4");
                }
                if (this.tileImages[1][0] == null) {
                    this.tileImages[1][0] = GameUtil.loadImage("newgame_2_5");
                }
                if (this.tileImages[1][1] == null) {
                    this.tileImages[1][1] = GameUtil.loadImage("newgame_2_6");
                }
                if (this.tileImages[1][2] == null) {
                    this.tileImages[1][2] = GameUtil.loadImage("newgame_2_7");
                }
                if (this.tileImages[1][3] == null) {
                    this.tileImages[1][3] = GameUtil.loadImage("newgame_2_8");
                }

                if (this.mapImage == null) {
                    this.mapImage = GameUtil.loadImage("translucence");
                }

                if (this.arrowImages3[0] == null) {
                    this.arrowImages3[0] = GameUtil.loadImage("0");
                }

                if (this.arrowImages3[1] == null) {
                    this.arrowImages3[1] = GameUtil.loadImage("1");
                }

                // Preselects the entry matching MainCanvas.side: 0 for side 0, 1 for any other
                // value.
                if (MainCanvas.side == 0) {
                    this.cursor = 0;
                    break;
                }
                this.cursor = 1;
                break;
            case 23:
                if (this.storyTexts == null) {
                    this.storyTexts = new String[]{"野蛮无知的回教徒占据了我们的圣地，我们要设法将它解救出来。拿起武器去战斗吧，带上十字架上帝会保佑你的。", "那些十字军强盗又来掠夺我们的村庄了，领主号召你们拿起武器反抗他们的侵略。真主与你们同在···"};
                }

                if (this.storyBackground == null) {
                    this.storyBackground = GameUtil.loadImage("newgame_3");
                }
                break;
            case 24:
                if (this.cityNames == null) {
                    // Built only on the first visit to state 24, so the rates in these strings are
                    // the values growthRates held at that moment; later changes to growthRates do
                    // not show here. growthRates must already hold at least seven rows, with three
                    // entries in rows 0 to 5. Slots with no text in rows 0 and 6 hold empty
                    // strings.
                    this.cityNames = new String[][]{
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

                if (this.storyBackground == null) {
                    this.storyBackground = GameUtil.loadImage("newgame_3");
                }
                break;
            case 27:
                // The finished flag and the three effect images are set up only after a win. After
                // a loss, finished stays false from the reset above, and attackEffects is still
                // null if no win has happened yet.
                if (this.game.won) {
                    this.finished = true;

                    if (this.attackEffects == null) {
                        this.attackEffects = new Image[]{GameUtil.loadImage("b1"), GameUtil.loadImage("b2"), GameUtil.loadImage("b3")};
                    }
                }

                if (this.cityImages == null) {
                    this.cityImages = new Image[][]{{GameUtil.loadImage("image_flag1"),
                        GameUtil.loadImage("image_flag12"),
                        GameUtil.loadImage("image_flag13"),
                        GameUtil.loadImage("image_flag14")},
                        {GameUtil.loadImage("image_flag2"),
                            GameUtil.loadImage("image_flag22"),
                            GameUtil.loadImage("image_flag23"),
                            GameUtil.loadImage("image_flag24")}};
                }

                if (this.mapImage == null) {
                    this.mapImage = GameUtil.loadImage("translucence");
                }

                if (this.arrowImages3[0] == null) {
                    this.arrowImages3[0] = GameUtil.loadImage("0");
                }

                if (this.arrowImages3[1] == null) {
                    this.arrowImages3[1] = GameUtil.loadImage("1");
                }

                if (this.cityIcons == null) {
                    this.cityIcons = new Image[2];
                }

                if (this.cityIcons[0] == null) {
                    this.cityIcons[0] = GameUtil.loadImage("image_head1");
                }

                if (this.cityIcons[1] == null) {
                    this.cityIcons[1] = GameUtil.loadImage("image_head2");
                }

                if (this.worldMapImage == null) {
                    this.worldMapImage = GameUtil.loadImage("image_newgame_map");
                }

                if (this.coinImage == null) {
                    this.coinImage = GameUtil.loadImage("image_money");
                }

                if (this.arrow == null) {
                    this.arrow = GameUtil.loadImage("image_dir1");
                }

                if (this.attackArrow == null) {
                    this.attackArrow = new Image[]{GameUtil.loadImage("image_dir2_1"),
                        GameUtil.loadImage("image_dir2_2"),
                        GameUtil.loadImage("image_dir2_3"),
                        GameUtil.loadImage("image_dir2_4")};
                }

                if (this.buttonImages[0] == null) {
                    this.buttonImages[0] = GameUtil.loadImage("image_button1");
                }

                if (this.buttonImages[1] == null) {
                    this.buttonImages[1] = GameUtil.loadImage("image_button2");
                }

                if (this.button == null) {
                    this.button = GameUtil.loadImage("jiant");
                }
                break;
            case 28:
                // Rebuilt on each entry, so the title reflects the current MainCanvas.scoreBase;
                // the index returned by rankIndex must fall within game.titles.
                this.answerText = new StringBuffer().append("经过不懈的努力战斗，终于赢得了最终的胜利，特此予以表彰！授予你“").append(this.game.titles[this.game.rankIndex(MainCanvas.scoreBase, -1)]).append("”称号!").toString();

                if (this.storyBackground == null) {
                    this.storyBackground = GameUtil.loadImage("newgame_3");
                }

                if (this.game.honorImage == null) {
                    this.game.honorImage = GameUtil.loadImage("img_honor");
                }

                if (this.arrowImages3[0] == null) {
                    this.arrowImages3[0] = GameUtil.loadImage("0");
                }

                if (this.arrowImages3[1] == null) {
                    this.arrowImages3[1] = GameUtil.loadImage("1");
                }
                break;
            case 30:
                if (this.backdrop == null) {
                    this.backdrop = GameUtil.loadImage("setbg");
                }

                if (this.arrowImages3[0] == null) {
                    this.arrowImages3[0] = GameUtil.loadImage("0");
                }

                if (this.arrowImages3[1] == null) {
                    this.arrowImages3[1] = GameUtil.loadImage("1");
                }

                if (this.iconImage == null) {
                    this.iconImage = GameUtil.loadImage("jiant2");
                }

                if (this.buttonImages[0] == null) {
                    this.buttonImages[0] = GameUtil.loadImage("image_button1");
                }

                if (this.buttonImages[1] == null) {
                    this.buttonImages[1] = GameUtil.loadImage("image_button2");
                }
                break;
            case 31:
                if (this.arrowImages3[0] == null) {
                    this.arrowImages3[0] = GameUtil.loadImage("0");
                }

                if (this.arrowImages3[1] == null) {
                    this.arrowImages3[1] = GameUtil.loadImage("1");
                }

                if (this.unitIcons == null) {
                    this.unitIcons = new Image[2];
                }

                if (this.unitDescriptions == null) {
                    this.unitDescriptions = new String[][]{{"英勇的十字军骑士身披锁甲在战斗中能承受住较大的打击。", "十字军弩兵虽然动作缓慢，但手中的努能释放威力巨大的箭。"}, {"阿拉伯步兵是骁勇善战的一只部队，他们的快速打击能压制敌人的进攻。", "阿拉伯弓兵弓箭技艺超群，轻巧的短弓使他们具有更快的打击速度。"}};
                }

                if (this.backdrop == null) {
                    this.backdrop = GameUtil.loadImage("setbg");
                }

                // Reloaded on every entry rather than cached, because the icons depend on
                // MainCanvas.side, which can differ between visits. The else-if branch runs
                // whenever side is not 0.
                if (MainCanvas.side == 0) {
                    this.unitIcons[0] = GameUtil.loadImage("image_bingZhong1");
                    this.unitIcons[1] = GameUtil.loadImage("image_bingZhong2");
                } else if (MainCanvas.side != 0) {
                    this.unitIcons[0] = GameUtil.loadImage("image_bingZhong3");
                    this.unitIcons[1] = GameUtil.loadImage("image_bingZhong4");
                }

                if (this.digitSheet == null) {
                    this.digitSheet = GameUtil.loadImage("image_number");
                }

                if (this.button == null) {
                    this.button = GameUtil.loadImage("jiant");
                }
                break;
            default:
                System.gc();
                break;
        }
        // Requested after every state change once the new screen's resources are loaded; for
        // states without a case this follows the request already made in default.
        System.gc();
    }
}
