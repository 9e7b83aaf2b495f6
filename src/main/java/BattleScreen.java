import javax.microedition.lcdui.Image;

public class BattleScreen implements StateStore {
    private boolean started = false;
    private long lastTick;
    private int screenWidth;
    private int screenHeight;
    /**
     * Static, so one value is shared by every BattleScreen instance.
     */
    private static int state;
    private int selectedIndex;
    private int cursor;
    private GameCanvas game;
    private Image[] arrowImages;
    private Image background;
    private Image cursorImage;
    private Image[] cityIcons;
    private Image bannerImage;
    private Image dirImage;
    private Image backdrop;
    private Image[] arrowImages2;
    private Image[] arrowImages3;
    private Image button;
    private Image[][] cityImages;
    private Image coinImage;
    private Image digitSheet;
    private int frameCounter;
    private Image iconImage;
    private Image[] attackEffects;
    private Image[][] tileImages;
    private Image[] unitIcons;
    private Image attackArrow;
    private Image[] buttonImages;
    private Image arrow;
    private boolean active;
    private boolean attackMode;
    private boolean attacking;
    private boolean adjustingTroops;
    private boolean menuOpen;
    private boolean finished;
    private boolean confirmExit;
    private String message;
    private static int statusCode;
    private static int statusLevel;
    static int attackRow;
    static int attackCol;
    static int gridGap = 4;
    static int gridSize = 8;
    /**
     * The seven rows of three cells form one grid that growthRates, cellBounds and priceTable also
     * follow, so all four tables must keep this 7x3 shape and order. The four "0" corner cells are
     * unused, and they are zero in the other tables too.
     */
    private static String[][] locationNames = new String[][]{{"0", "0", "\u536b\u57ce"}, {"\u5c71\u6e2f\u6e7e", "\u91ce\u72fc\u5ce1\u8c37", "\u8fb9\u8d38\u4e4b\u90fd"}, {"\u6cb3\u53e3\u90e1", "\u5927\u6c34\u6f6d", "\u6c99\u6cb3\u8981\u585e"}, {"\u5723\u57ce\u4e4b\u8def", "\u5723\u5730", "\u7981\u9522\u5c71"}, {"\u4e30\u9976\u8c37", "\u9a6c\u5e02", "\u8352\u6f20\u4e4b\u90fd"}, {"\u996e\u6c34\u53c9", "\u9a86\u9a7c\u5c71", "\u54c8\u683c\u5c0f\u9547"}, {"\u4fe1\u4ef0\u4e4b\u90fd", "0", "0"}};
    /**
     * Indexed [row][column] in the same layout as locationNames.
     */
    private static int[][] growthRates = new int[][]{{0, 0, 1}, {1, 1, 1}, {2, 2, 2}, {3, 4, 3}, {2, 2, 2}, {1, 1, 1}, {1, 0, 0}};
    private int[][] targets;
    private int targetCount;
    /**
     * Each cell holds a pair of ints. The unused corners use new int[2], which is all zeros.
     */
    private static int[][][] cellBounds = new int[][][]{{new int[2], new int[2], {129, 52}}, {{84, 84}, {118, 82}, {161, 88}}, {{55, 109}, {123, 114}, {177, 112}}, {{73, 137}, {120, 141}, {174, 151}}, {{62, 160}, {104, 178}, {151, 177}}, {{58, 203}, {94, 200}, {138, 204}}, {{76, 234}, new int[2], new int[2]}};
    private static int[][] cityValues;
    private int mapScrollY;
    private int rowCount;
    private int savedGold;
    private int pendingCount;
    private static int animFrame;
    private Image[] menuImages;
    private Image mapImage;
    private Image hintImage;
    private Image buttonImage;
    private int textPosition;
    private int cursorDelay;
    private int playerTurn;
    private String[][] unitDescriptions;
    private String[] factionNames;
    private String[] storyTexts;
    private String[][] cityNames;
    private String introText;
    private String contactText;
    private static int activePlayer;
    private int animIndex;
    private static int gameMode;
    /**
     * Store names opened by the constructor.
     */
    private static String levelSaveSuffix = "save2";
    static String saveKeySingle = "save3";
    static String saveKeyExtra = "save4";
    private String promptText;
    /**
     * Price per grid cell, in the same layout, with 0 at the unused corners.
     */
    private static int[][] priceTable = new int[][]{{0, 0, 8}, {10, 10, 8}, {6, 12, 12}, {6, 14, 12}, {12, 12, 12}, {8, 10, 6}, {8, 0, 0}};
    private int level;

    public BattleScreen(GameCanvas game, int width, int height, int state) {
        this.game = game;
        this.screenWidth = width;
        this.screenHeight = height;
        // All three stores are opened before setState runs.
        this.game.saveStore.open(levelSaveSuffix);
        this.game.saveStore.open(saveKeySingle);
        this.game.saveStore.open(saveKeyExtra);
        setState(state);
    }
}
