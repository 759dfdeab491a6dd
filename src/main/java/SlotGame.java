/*
 * Runs a five-reel, nine-line slot machine as a state machine whose state lives entirely in static
 * fields. handleKey interprets input for the current state, updateGame advances timers, spins and
 * transitions once per tick, and paint draws the current state. A spin costs one credit per active
 * line and pays for runs of equal symbols from reel 0 along each line. Three or more visible bonus
 * symbols lead to a pick-a-box round or a power-charged wheel, whose winnings are credited before
 * the picture shop opens; the shop also opens when credits have grown by the price of all nine
 * shop cells since the last baseline. loadAssets must run before startNewGame, and a state change
 * that drops resources calls releaseStateResources for the old state before enterState sets up the
 * new one.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SlotGame {
    /**
     * Owning canvas, used to report load progress and game over and to return to the menu.
     */
    private static SlotGameCanvas canvas;
    /**
     * Shared score table taken from SlotGameCanvas; loadHighScores seeds it with preset entries.
     */
    private static HighScoreTable highScores;
    /**
     * Only checked for null before stopping sounds; playback itself goes through static
     * SoundManager calls.
     */
    private static SoundManager soundPlayer;
    /**
     * Bound in loadAssets; the loading itself is done through static GraphicsUtil calls.
     */
    private static GraphicsUtil imageLoader;
    /**
     * Text panel shared with the canvas, used for the load prompt and for the empty picture
     * preview message.
     */
    private static TextPanel dialog;
    private static Random random;
    private static int screenWidth;
    private static int screenHeight;
    /**
     * Public speed value: 100 on the reels, 50 when the wheel starts, changed while the wheel
     * turns, and set back to 100 when the wheel state is released.
     */
    public static int spinSpeed;
    /**
     * Kept only while the menu is shown; startNewGame and reloadStateImages drop it to free
     * memory.
     */
    private static Image menuImage;
    /**
     * Sound ids stay -1 when loading fails, and every play call in this class is skipped while an
     * id is negative.
     */
    private static int musicId;
    private static int bonusSoundId;
    /**
     * When true, the next updateGame tick in the reels or shop state starts the music and clears
     * the flag; it is set again after the win sound and after bonus rounds.
     */
    private static boolean musicPending;
    /**
     * Ten 6x7 digit frames, used only by drawNumber.
     */
    private static final TiledSprite digitSprite;
    /**
     * Ticks of the game-over banner; once it passes 132, updateGame returns to the menu.
     */
    private static int gameOverTimer;
    /**
     * Eleven colors cycled for flashing win frames, the game-over text, the shop cursor and the
     * shop border.
     */
    private static final int[] palette;
    /**
     * reelTop, leftColumnX and rightColumnX place the two columns of nine 4x8 payline markers
     * relative to the board origin.
     */
    private static int reelTop;
    private static int leftColumnX;
    private static int rightColumnX;
    /**
     * Maps a payline index to the row of its marker in the left column; rightMarkerRows does the
     * same for the right column.
     */
    private static final byte[] leftMarkerRows;
    private static final byte[] rightMarkerRows;
    /**
     * Ticks spent in the bonus trigger state (7); at 30 the bonus round starts, and any key sets
     * it to 30 at once.
     */
    private static int reshuffleTimer;
    /**
     * Flash color index for states 3 and 7, wrapped to 0 at palette.length.
     */
    private static byte paletteIndex;
    /**
     * Credit balance: each spin deducts bet, line wins are added when a spin is scored, and bonus
     * winnings when a round ends.
     */
    public static int money;
    /**
     * Number of active paylines, 1 to 9, and also the credits a spin costs; it is clamped down to
     * money whenever it changes and before a spin.
     */
    private static int bet;
    /**
     * Value in the four-digit win field, set by every scored spin and during bonus rounds.
     */
    private static int lastWin;
    /**
     * Balance at game start or at the last shop close; the shop opens once money reaches
     * startBalance + totalPrice.
     */
    private static int startBalance;
    /**
     * Sum of all wins this game, reported as the score at game over unless a cheat code matched.
     */
    public static int totalWinnings;
    /**
     * Counts scored spins without a line win; a win resets it to 0.
     */
    private static byte noWinCount;
    /**
     * Countdown of spins before stops are steered toward bonus symbols; set to 12..16 at game
     * start and after each bonus trigger.
     */
    private static byte spinsLeft;
    /**
     * Credits won in the running bonus round, moved into money when the round ends.
     */
    private static int pendingWin;
    /**
     * Ticks of the win display (state 3); at 30 play resumes, and any key sets it to 30.
     */
    private static int settleTimer;
    /**
     * animFrame steps at most once per 300 ms, timed by nextAnimTime, and drives marker chasing
     * and info field blinking.
     */
    private static int animFrame;
    private static long nextAnimTime;
    /**
     * Requests a full clear and redraw on the next paint, which clears it again.
     */
    private static boolean redrawNeeded;
    /**
     * Tells drawShop to repaint the whole panel rather than only the cell the cursor left.
     */
    private static byte fullRedraw;
    /**
     * Ticks since the current spin started; the spin is scored when it reaches 16 + spinLength.
     */
    private static int spinFrame;
    /**
     * Largest stop offset plus one, rounded up to an odd number by randomizeStops.
     */
    private static int spinLength;
    /**
     * Extra frames each reel keeps moving after the first 15 ticks of a spin.
     */
    private static int[] stopOffsets;
    private static Image slotImage;
    private static Image scoreFieldImage;
    /**
     * 1 while the active lines are drawn over the reels, after a bet change or reel setup; cleared
     * when a spin starts.
     */
    private static byte paylinesVisible;
    /**
     * Set when the bet goes down, so the next reel paint redraws the board and the dropped payline
     * disappears.
     */
    private static byte boardDirty;
    /**
     * Twenty reel cell sprites, four per reel, indexed row + reel * 4; rows 0 to 2 lie in the
     * 69-pixel reel window with row 0 lowest, and row 3 sits above it.
     */
    private static TiledSprite[] symbols;
    /**
     * Frame of row 0 on each reel, saved when the reel sprites are released, or -1 when nothing is
     * saved; spinSymbols restores and clears it.
     */
    private static int[] savedPositions;
    /**
     * boardX and boardY center the slot image; scoreX and scoreY place the score field at a fixed
     * offset from it.
     */
    private static int boardX;
    private static int boardY;
    private static int scoreX;
    private static int scoreY;
    /**
     * Per payline, the length of the run that paid, first reel included, or 0; cleared when the
     * win display ends.
     */
    private static byte[] lineMatchCounts;
    private static Image bonusBoardImage;
    private static Image priceImage;
    /**
     * Hidden prize per bonus box; after shuffleBoxValues one box holds 25, one 10 and one 0.
     */
    private static int[] boxValues;
    private static int bonusX;
    private static int bonusY;
    private static TiledSprite[] boxSprites;
    /**
     * Deadline for the revealed box: a shown win closes again after it (phase 2), an empty box
     * ends the round (phase 3).
     */
    private static long stateDeadline;
    /**
     * Box being opened, 0 to 2, chosen by key bit in handleKey.
     */
    private static int selectedBox;
    private static Image wheelLadyImage;
    private static Image wheelImage;
    /**
     * 57x57 animated sprite shown during the wind-up; its position also anchors the wheel lady
     * image and the trail clip.
     */
    private static TiledSprite motionArrow;
    /**
     * Power meter value, rising by 2 per tick while charging and wrapping to 1 at 94; it lengthens
     * both the wind-up and the spin.
     */
    private static short powerLevel;
    private static int wheelX;
    private static int wheelY;
    /**
     * End of the wind-up in phase 3, then end of the spin in phase 2; set to 0 when the wheel
     * stops.
     */
    private static long wheelStopTime;
    /**
     * End of the 3 s pause after a blank wheel result, after which the winnings are paid and the
     * shop opens.
     */
    private static long wheelSettleTime;
    /**
     * X and Y offsets from the wheel center, indexed by wheelAngle plus or minus a trail step;
     * updateMarker applies the signs for the quadrant.
     */
    private static final byte[] circleDx;
    private static final byte[] circleDy;
    /**
     * Quadrant 0 to 3; in even quadrants wheelAngle walks up the offset tables, in odd ones down.
     */
    private static byte wheelQuadrant;
    /**
     * Index into the offset tables, stepped by 25 and clamped to 0 or the last index when the
     * quadrant changes.
     */
    private static short wheelAngle;
    /**
     * Result of updateMarker: the end point of one trail line.
     */
    private static short markerX;
    private static short markerY;
    /**
     * Wheel center, 46 pixels right of and below the wheel's top-left corner.
     */
    private static short wheelCenterX;
    private static short wheelCenterY;
    private static Image pictureImage;
    /**
     * Current picture, 1 to 6; stored as 7 in savedLevel once all six are finished, which loads
     * back as level 1 with allPicturesUnlocked set.
     */
    public static int level;
    /**
     * Cost of all nine shop cells at current prices, and also the credit gain over startBalance
     * that opens the shop.
     */
    private static int totalPrice;
    /**
     * Top-left of the 101x124 shop panel; panelY equal to screenHeight puts it below the screen.
     */
    private static int panelX;
    private static int panelY;
    /**
     * 1 for each of the nine picture cells already bought at this level.
     */
    private static byte[] purchased;
    /**
     * Per-cell price, set by updatePrices; every cell has the same price.
     */
    private static final byte[] prices;
    private static String[] priceLabels;
    private static String balanceLabel;
    /**
     * Shop cursor: 0 to 8 are grid cells left to right, top to bottom, and 9 is EXIT.
     */
    private static byte selectedItem;
    /**
     * Cell to repaint after the cursor moves or a purchase, -1 when there is none.
     */
    private static byte previousItem;
    /**
     * Shop color index, advanced each tick and wrapped at palette.length.
     */
    private static byte paletteTick;
    public static boolean allPicturesUnlocked;
    private static Image previewImage;
    private static Image arrowLeftImage;
    private static Image arrowRightImage;
    /**
     * Picture shown by the preview screen, counting from 1.
     */
    private static byte previewIndex;
    /**
     * 1 until the "No image found" text has been laid out, so layout happens once per preview
     * visit.
     */
    private static byte noImageFlag;
    /**
     * Region cleared before drawing the bonus board or the wheel; both set it to the full screen.
     */
    private static int clipX;
    private static int clipY;
    private static int clipW;
    private static int clipH;
    // 0 reels, 1 bonus boxes, 2 wheel, 3 win display, 4 picture shop, 5 game over, 6 load prompt, 7 bonus trigger
    private static byte gameState;
    /**
     * Reel sub-state: 0 set up again, 1 idle and taking input, 2 spinning.
     */
    private static byte spinPhase;
    /**
     * Bonus sub-state: 0 choosing a box, 1 opening it, 2 showing a win before the boxes close, 3
     * showing an empty box before the round ends.
     */
    private static byte bonusPhase;
    /**
     * Shop sub-state: 0 opening, 1 open and taking input, 2 closing.
     */
    private static byte shopPhase;
    /**
     * Wheel sub-state: 0 ready, 1 charging power, 3 wind-up animation, 2 spinning, 4 pause after a
     * blank result.
     */
    private static byte wheelPhase;
    /**
     * Load prompt answer: 0 keeps the saved credits, 1 starts with 100.
     */
    private static byte loadChoice;
    /**
     * Label of the current load choice, drawn centered at the bottom of the prompt.
     */
    private static String dialogText;
    /**
     * Color of each of the nine paylines, by line index.
     */
    private static final int[] lineColors;
    /**
     * Row 0 holds the highlight colors and row 1 the resting colors of the nine left markers;
     * rightMarkerColors does the same for the right column.
     */
    private static final int[][] leftMarkerColors;
    private static final int[][] rightMarkerColors;
    /**
     * Rows 0 to 4 are the 38-symbol strips of the five reels and rows 5 to 9 the strips shown
     * while reels move, used position for position. Symbol 8 occurs only on reels 0, 2 and 4, so
     * three bonus symbols in view need all three even reels.
     */
    private static int[][] reelSymbols;
    /**
     * Payout per symbol (row) and number of extra matches after reel 0 (column 0 to 4); symbol 0
     * on three reels in a row pays payTable[0][2] = 200, and row 8 pays nothing.
     */
    private static int[][] payTable;
    private static final byte[][] payLines;
    /**
     * Board-relative x points of each payline's polyline; lineYs holds the matching y points.
     */
    private static final int[][] lineXs;
    private static final int[][] lineYs;
    /**
     * Preset names seeded into the score table by loadHighScores.
     */
    private static final String[] playerNames;
    // key sequences that open the wheel, add credits or open the bonus board
    private static final byte[][] cheatCodes;
    /**
     * Rolling window of the last eleven key codes, newest at the end; each nine-entry code is
     * compared with its tail.
     */
    private static byte[] keyHistory;
    /**
     * Set to 1 when any code matches; the game-over report then carries no score.
     */
    private static byte cheatUsed;
    /**
     * Start of the idle countdown for the menu label, reset by startNewGame and reloadStateImages.
     */
    private static long idleStart;
    /**
     * 1 when the menu label was drawn on the last paint, so the area under it is cleaned once more
     * after it leaves view.
     */
    private static byte screensaverDrawn;
    
    static {
        SlotGame.random = new Random();
        SlotGame.spinSpeed = 100;
        SlotGame.musicId = -1;
        SlotGame.bonusSoundId = -1;
        SlotGame.musicPending = true;
        digitSprite = new TiledSprite();
        palette = new int[] { 131586, 4140590, 4532778, 4726816, 5446941, 7152162, 7805723, 8983572, 10686223, 13306378, 16058633 };
        leftMarkerRows = new byte[] { 4, 7, 1, 0, 8, 2, 6, 5, 3 };
        rightMarkerRows = new byte[] { 4, 7, 1, 0, 8, 6, 2, 3, 5 };
        SlotGame.startBalance = 0;
        SlotGame.totalWinnings = 0;
        SlotGame.redrawNeeded = false;
        SlotGame.spinLength = 15;
        SlotGame.stopOffsets = new int[5];
        SlotGame.paylinesVisible = 0;
        SlotGame.boardDirty = 0;
        SlotGame.symbols = new TiledSprite[20];
        SlotGame.savedPositions = new int[5];
        SlotGame.lineMatchCounts = new byte[9];
        SlotGame.boxValues = new int[3];
        SlotGame.boxSprites = new TiledSprite[3];
        SlotGame.stateDeadline = 0L;
        SlotGame.wheelSettleTime = 0L;
        // Both offset tables have 100 entries; advanceWheel and updateMarker treat their length as
        // the end of a quadrant.
        circleDx = new byte[] { 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13, 14, 14, 15, 15, 16, 16, 17, 17, 18, 18, 18, 19, 19, 20, 20, 21, 22, 22, 23, 23, 24, 24, 25, 25, 25, 26, 26, 27, 27, 28, 28, 28, 29, 29, 30, 30, 31, 30, 30, 31, 31, 32, 31, 32, 32, 33, 32, 33, 32, 33, 33, 34, 33, 34, 33, 34, 34, 35, 34, 35, 34, 35, 34, 35, 34, 35, 34, 35, 34, 35, 34, 35, 35 };
        circleDy = new byte[] { 35, 35, 34, 35, 34, 35, 34, 35, 34, 35, 34, 35, 34, 35, 34, 35, 34, 34, 33, 34, 33, 34, 33, 33, 32, 33, 32, 33, 32, 32, 31, 32, 31, 31, 30, 30, 31, 30, 30, 29, 29, 28, 28, 28, 27, 27, 26, 26, 25, 25, 25, 24, 24, 23, 23, 22, 22, 21, 20, 20, 19, 19, 18, 18, 18, 17, 17, 16, 16, 15, 15, 14, 14, 13, 13, 12, 12, 11, 11, 10, 10, 9, 9, 8, 8, 7, 7, 6, 6, 5, 5, 4, 4, 3, 3, 2, 2, 1, 1, 0 };
        SlotGame.purchased = new byte[9];
        prices = new byte[] { 10, 10, 10, 10, 10, 10, 10, 10, 10 };
        SlotGame.priceLabels = new String[9];
        SlotGame.allPicturesUnlocked = false;
        SlotGame.previewIndex = 1;
        SlotGame.noImageFlag = 1;
        lineColors = new int[] { 16601425, 16777028, 14249680, 16749086, 3089804, 8027003, 16393126, 8239704, 28402 };
        leftMarkerColors = new int[][] { { 16616985, 16548338, 13290700, 29695, 16601425, 10151276, 16393126, 16777028, 5061861 }, { 10049039, 6698082, 6645350, 11878, 10039601, 5668924, 8393301, 11711280, 3089548 } };
        rightMarkerColors = new int[][] { { 16616985, 16548338, 16393126, 10151276, 16601425, 29695, 13290700, 16777028, 5061861 }, { 10049039, 6698082, 8393301, 5668924, 10039601, 11878, 6645350, 11711280, 3089548 } };
        SlotGame.reelSymbols = new int[][] { { 7, 6, 4, 1, 7, 5, 2, 3, 8, 7, 6, 4, 5, 7, 2, 5, 0, 7, 6, 4, 3, 7, 5, 6, 3, 7, 8, 6, 5, 4, 7, 6, 2, 3, 5, 6, 4, 1 }, { 6, 7, 5, 4, 6, 2, 7, 5, 6, 1, 7, 4, 3, 2, 7, 6, 5, 4, 7, 6, 3, 0, 7, 6, 5, 4, 7, 3, 2, 7, 1, 6, 5, 4, 7, 6, 3, 5 }, { 5, 4, 7, 6, 3, 8, 7, 5, 1, 4, 6, 7, 5, 3, 7, 6, 2, 4, 0, 6, 8, 1, 7, 5, 3, 4, 6, 2, 3, 7, 5, 6, 4, 7, 5, 2, 6, 7 }, { 7, 6, 4, 1, 7, 6, 5, 2, 3, 7, 6, 4, 5, 7, 2, 5, 0, 7, 6, 4, 3, 7, 5, 6, 3, 7, 6, 5, 4, 7, 6, 2, 3, 5, 4, 7, 6, 1 }, { 6, 7, 5, 4, 2, 7, 5, 6, 1, 7, 4, 3, 8, 2, 7, 6, 5, 4, 7, 6, 3, 0, 7, 6, 5, 4, 7, 3, 2, 7, 6, 1, 8, 5, 4, 6, 3, 5 }, { 16, 15, 12, 10, 16, 14, 11, 12, 17, 16, 15, 12, 14, 16, 11, 14, 9, 16, 15, 12, 12, 16, 14, 15, 12, 16, 17, 15, 14, 12, 16, 15, 11, 12, 14, 15, 12, 10 }, { 15, 16, 14, 12, 15, 11, 16, 14, 15, 10, 16, 12, 12, 11, 16, 15, 14, 12, 16, 15, 12, 9, 16, 15, 14, 12, 16, 12, 11, 16, 10, 15, 14, 12, 16, 15, 12, 14 }, { 14, 12, 16, 15, 12, 17, 16, 14, 10, 12, 15, 16, 14, 12, 16, 15, 11, 12, 9, 15, 17, 10, 16, 14, 12, 12, 15, 11, 12, 16, 14, 15, 12, 16, 14, 11, 15, 16 }, { 16, 15, 12, 10, 16, 15, 14, 11, 12, 16, 15, 12, 14, 16, 11, 14, 9, 16, 15, 12, 12, 16, 14, 15, 12, 16, 15, 14, 12, 16, 15, 11, 12, 14, 12, 16, 15, 10 }, { 15, 16, 14, 12, 11, 16, 14, 15, 10, 16, 12, 12, 17, 11, 16, 15, 14, 12, 16, 15, 12, 9, 16, 15, 14, 12, 16, 12, 11, 16, 15, 10, 17, 14, 13, 15, 12, 14 } };
        SlotGame.payTable = new int[][] { { 0, 50, 200, 700, 1000 }, { 0, 35, 150, 400, 700 }, { 0, 25, 100, 200, 400 }, { 0, 0, 75, 250, 300 }, { 0, 0, 50, 200, 250 }, { 0, 0, 25, 100, 175 }, { 0, 0, 15, 50, 75 }, { 0, 0, 5, 15, 50 }, { 0, 0, 0, 0, 0 } };
        payLines = new byte[][] { { 1, 5, 9, 13, 17 }, { 0, 4, 8, 12, 16 }, { 2, 6, 10, 14, 18 }, { 2, 5, 8, 13, 18 }, { 0, 5, 10, 13, 16 }, { 2, 6, 9, 12, 16 }, { 0, 4, 9, 14, 18 }, { 1, 6, 9, 12, 17 }, { 1, 4, 9, 14, 17 } };
        lineXs = new int[][] { { 14, 115 }, { 14, 115 }, { 14, 115 }, { 14, 67, 115 }, { 14, 67, 115 }, { 14, 49, 84, 115 }, { 14, 49, 84, 115 }, { 14, 49, 84, 115 }, { 14, 49, 84, 115 } };
        lineYs = new int[][] { { 49, 49 }, { 73, 73 }, { 25, 25 }, { 17, 81, 17 }, { 81, 17, 81 }, { 33, 33, 65, 65 }, { 65, 65, 33, 33 }, { 57, 28, 68, 41 }, { 41, 68, 28, 57 } };
        playerNames = new String[] { "LUCY", "MAJA", "JANA", "CLARA", "ALEX", "LYDIA", "MARIA", "ALINA", "DARLA", "TANJA" };
        cheatCodes = new byte[][] { { 57, 56, 55, 57, 56, 55, 57, 56, 55 }, { 55, 56, 57, 57, 56, 55, 55, 56, 57 }, { 55, 56, 57, 55, 56, 57, 55, 56, 57 } };
        SlotGame.keyHistory = new byte[11];
        SlotGame.screensaverDrawn = 0;
    }
    
    /**
     * All state is static; the instance only records the canvas and screen size for the static
     * methods.
     */
    public SlotGame(final SlotGameCanvas canvas, final int width, final int height) {
        SlotGame.canvas = canvas;
        SlotGame.screenWidth = width;
        SlotGame.screenHeight = height;
    }
    
    /**
     * Requests a collection and sleeps 50 ms so released images can be reclaimed before the next
     * load; an interrupted sleep is ignored.
     */
    private static void gcPause() {
        System.gc();
        try {
            Thread.sleep(50L);
        }
        catch (Exception ignored) {}
    }
    
    /**
     * Only stores the size; board and panel positions derived from it are recomputed by
     * startNewGame and the state setup methods.
     */
    public static void setScreenSize(final int width, final int height) {
        SlotGame.screenWidth = width;
        SlotGame.screenHeight = height;
    }
    
    public static void loadHighScores() {
        SlotGame.highScores = SlotGameCanvas.highScores;
        // Each preset name gets a random score from 0 to 2990 in steps of 10: abs of nextInt() %
        // 3000 is 0..2999, and / 10 * 10 drops the last digit. The table is saved afterwards.
        for (int i = 0; i < SlotGame.playerNames.length; ++i) {
            SlotGame.highScores.add(SlotGame.playerNames[i], Math.abs(SlotGame.random.nextInt() % 3000) / 10 * 10);
        }
        SlotGame.highScores.save();
    }
    
    public static void loadAssets() {
        // Binds the shared helpers, the dialog included, that enterState and the drawing code rely
        // on, which is why this must run before startNewGame.
        SlotGame.highScores = SlotGameCanvas.highScores;
        SlotGame.soundPlayer = SlotGameCanvas.sound;
        SlotGame.imageLoader = SlotGameCanvas.utils;
        SlotGame.dialog = SlotGameCanvas.textPanel;
        SlotGame.canvas.setLoadProgress(70, "[init Game]");
        try {
            // The digit strip holds ten 6x7 frames; a load failure is only logged and leaves
            // drawNumber without frames.
            final Image digitImage = GraphicsUtil.loadImage("/numbers");
            SlotGame.digitSprite.defineFrames(digitImage, 0, 0, 6, 7, 10);
        }
        catch (Exception e) {
            System.out.println("NUMSPRITEPROBLEME!!!");
        }
        try {
            // If loading throws, the ids stay -1 and later play calls are skipped.
            SlotGame.musicId = SoundManager.load("/gm.ott");
            SlotGame.bonusSoundId = SoundManager.load("/wj.ott");
        }
        catch (Exception e) {
            System.out.println("SOUNDPROBLEME!!!");
        }
        SlotGame.level = 1;
        // savedLevel 1..6 restores that level; 7 marks all pictures finished and restarts at level
        // 1 with allPicturesUnlocked; any other value keeps level 1.
        if (SlotGameCanvas.savedLevel > 0 && SlotGameCanvas.savedLevel <= 7) {
            SlotGame.level = SlotGameCanvas.savedLevel;
            if (SlotGame.level > 6) {
                SlotGame.allPicturesUnlocked = true;
                SlotGame.level = 1;
            }
        }
        // Prices must be set before they are summed; at level 1 each cell costs 10, so totalPrice
        // is 90.
        updatePrices();
        SlotGame.totalPrice = 0;
        for (int i = 0; i < SlotGame.prices.length; ++i) {
            SlotGame.totalPrice += SlotGame.prices[i];
        }
        // -1 marks that no reel layout is saved, so the first reel setup picks random positions.
        for (int i = 0; i < SlotGame.savedPositions.length; ++i) {
            SlotGame.savedPositions[i] = -1;
        }
        gcPause();
        SlotGame.canvas.setLoadProgress(100, "");
    }
    
    public static void startNewGame() {
        // A new game starts with no cheat recorded.
        SlotGame.cheatUsed = 0;
        SlotGame.menuImage = null;
        gcPause();
        // Drops any reel sprites from an earlier game so spinSymbols builds fresh ones at the new
        // board position.
        if (SlotGame.symbols[0] != null) {
            for (int i = 0; i < 20; ++i) {
                SlotGame.symbols[i].reset();
                SlotGame.symbols[i] = null;
            }
        }
        gcPause();
        SlotGame.slotImage = GraphicsUtil.loadImage("/slot");
        // Centers the board; a 128-wide slot image on a 176-wide screen gives boardX 24, and every
        // later position is an offset from boardX and boardY.
        SlotGame.boardX = (SlotGame.screenWidth - SlotGame.slotImage.getWidth()) / 2;
        SlotGame.boardY = (SlotGame.screenHeight - SlotGame.slotImage.getHeight()) / 2;
        SlotGame.scoreFieldImage = GraphicsUtil.loadImage("/score-field");
        SlotGame.scoreX = SlotGame.boardX + 54;
        SlotGame.scoreY = SlotGame.boardY + 87;
        SlotGame.rightColumnX = 118 + SlotGame.boardX;
        SlotGame.leftColumnX = 7 + SlotGame.boardX;
        SlotGame.reelTop = 15 + SlotGame.boardY;
        SlotGame.bet = 1;
        int startingWinnings = 0;
        // A positive saved counter means a game can be resumed: the reels are set up first, then
        // the load prompt (state 6) asks whether to keep the saved credits.
        if (SlotGameCanvas.savedCounter > 0) {
            enterState(0);
            SlotGame.gameState = 6;
            SlotGame.money = SlotGameCanvas.savedCounter;
            // Saved total winnings are carried over only when resuming; a fresh game starts from
            // 0.
            startingWinnings = SlotGameCanvas.savedTotal;
        }
        else {
            SlotGame.money = 100;
            SlotGame.gameState = 0;
        }
        SlotGame.totalWinnings = startingWinnings;
        for (int i = 0; i < 9; ++i) {
            SlotGame.lineMatchCounts[i] = 0;
        }
        for (int i = 0; i < 9; ++i) {
            SlotGame.purchased[i] = 0;
        }
        SlotGame.noWinCount = 0;
        // 12 plus 0..4 gives 12 to 16 spins before the first steered spin.
        SlotGame.spinsLeft = (byte)(12 + Math.abs(SlotGame.random.nextInt() % 5));
        SlotGame.lastWin = 0;
        SlotGame.pendingWin = 0;
        SlotGame.spinFrame = 0;
        // The shop threshold is measured from the starting balance.
        SlotGame.startBalance = SlotGame.money;
        for (int i = 0; i < 3; ++i) {
            SlotGame.boxValues[i] = 0;
        }
        SlotGame.stateDeadline = 0L;
        SlotGame.settleTimer = 0;
        for (int i = 0; i < 5; ++i) {
            SlotGame.savedPositions[i] = -1;
        }
        // Sets up the chosen state: the reels for a fresh game, or the prompt dialog for a resumed
        // one.
        enterState(SlotGame.gameState);
        // Clears KeyCodes.keyMask so bits left over from the menu are not read as game input.
        KeyCodes.keyMask = 0;
        SlotGame.idleStart = System.currentTimeMillis();
    }
    
    public static void stopSound() {
        if (SlotGame.soundPlayer != null) {
            SoundManager.stopAll();
        }
    }
    
    /**
     * Restores what drawMenu freed: the board images always, plus the picture, bonus board or
     * wheel image of the current state, and restarts the music on the reels and in the shop.
     */
    public static void reloadStateImages() {
        SlotGame.menuImage = null;
        gcPause();
        KeyCodes.keyMask = 0;
        SlotGame.slotImage = GraphicsUtil.loadImage("/slot");
        SlotGame.scoreFieldImage = GraphicsUtil.loadImage("/score-field");
        if (SlotGame.gameState == 4) {
            SlotGame.pictureImage = GraphicsUtil.loadImage("/picture" + SlotGame.level);
        }
        else if (SlotGame.gameState == 1) {
            SlotGame.bonusBoardImage = GraphicsUtil.loadImage("/bonusboard");
        }
        else if (SlotGame.gameState == 2) {
            SlotGame.wheelImage = GraphicsUtil.loadImage("/wheel");
        }
        if ((SlotGame.gameState == 4 || SlotGame.gameState == 0) && SlotGame.musicId >= 0) {
            SoundManager.play(SlotGame.musicId, 0);
        }
        SlotGame.idleStart = System.currentTimeMillis();
    }
    
    /**
     * Sets up the resources of a state without assigning gameState itself, so callers set
     * gameState before or after as they need.
     */
    private static void enterState(final int state) {
        // Dialog text from the previous state is dropped first.
        SlotGame.dialog.clear();
        switch (state) {
            case 0: {
                spinSymbols();
                break;
            }
            case 1: {
                SoundManager.stopAll();
                initBonus();
                break;
            }
            case 2: {
                SoundManager.stopAll();
                // wheelImage briefly holds the arrow strip, which the 57x57 sprite keeps, before
                // it is reloaded with the wheel image.
                SlotGame.wheelImage = GraphicsUtil.loadImage("/motion-arrow");
                SlotGame.motionArrow = new TiledSprite(SlotGame.wheelImage, 57, 57);
                SlotGame.wheelImage = GraphicsUtil.loadImage("/wheel");
                SlotGame.wheelLadyImage = GraphicsUtil.loadImage("/wheel-lady");
                SlotGame.wheelPhase = 0;
                SlotGame.wheelQuadrant = 0;
                SlotGame.wheelAngle = 0;
                SlotGame.spinSpeed = 50;
                SlotGame.wheelX = SlotGame.boardX + 5;
                SlotGame.wheelY = SlotGame.boardY + 5;
                // The arrow sprite is centered on the wheel center by subtracting 28 from each
                // coordinate.
                SlotGame.wheelCenterX = (short)(SlotGame.wheelX + 46);
                SlotGame.wheelCenterY = (short)(SlotGame.wheelY + 46);
                SlotGame.motionArrow.setPosition(SlotGame.wheelCenterX - 28, SlotGame.wheelCenterY - 28);
                // Full-screen clip region so paint clears everything around the wheel.
                SlotGame.clipX = 0;
                SlotGame.clipY = 0;
                SlotGame.clipW = SlotGame.screenWidth;
                SlotGame.clipH = SlotGame.screenHeight;
                SlotGame.redrawNeeded = true;
                break;
            }
            case 4: {
                initShop();
                break;
            }
            case 6: {
                // The label starts on yes; handleKey toggles the label and loadChoice together.
                SlotGame.dialogText = "<  yes  >";
                SlotGame.dialog.setText("A saved game was found. Do you want to load? (If you choose no here, your Credits are set to 100)");
                // The text area leaves 15 pixels at the bottom for the choice label.
                SlotGame.dialog.layout(3, 3, SlotGame.screenWidth - 3, SlotGame.screenHeight - 15, 0);
                break;
            }
        }
        // Each setup ends with a collection pause so freed images are reclaimed.
        gcPause();
    }
    
    /**
     * Builds or restores the reel layout and leaves the reels idle (spinPhase 1).
     */
    private static void spinSymbols() {
        SlotGame.musicPending = true;
        SlotGame.redrawNeeded = true;
        // The board images may have been freed by releaseStateResources or drawMenu, so they are
        // reloaded when missing.
        if (SlotGame.slotImage == null) {
            SlotGame.slotImage = GraphicsUtil.loadImage("/slot");
        }
        if (SlotGame.scoreFieldImage == null) {
            SlotGame.scoreFieldImage = GraphicsUtil.loadImage("/score-field");
        }
        if (SlotGame.symbols[0] == null) {
            createReels();
        }
        // Without a saved layout each reel gets a random start frame and rows 0 to 3 show
        // consecutive strip entries, wrapping at the end: start 36 gives frames 36, 37, 0, 1.
        if (SlotGame.savedPositions[0] < 0) {
            for (int reel = 0; reel < 5; ++reel) {
                final int startFrame = Math.abs(SlotGame.random.nextInt()) % SlotGame.reelSymbols[0].length;
                for (int row = 0; row < 4; ++row) {
                    int frame = startFrame + row;
                    if (frame >= SlotGame.reelSymbols[0].length) {
                        frame -= SlotGame.reelSymbols[0].length;
                    }
                    SlotGame.symbols[row + reel * 4].setFrame(frame);
                }
            }
        }
        else {
            // A saved layout brings back the exact reels from before a bonus round or the shop,
            // wrapping the same way (saved 36, row 2 gives 0), and is cleared to -1 after use.
            for (int reel = 0; reel < 5; ++reel) {
                for (int row = 0; row < 4; ++row) {
                    if (SlotGame.savedPositions[reel] + row >= SlotGame.reelSymbols[0].length) {
                        SlotGame.symbols[row + reel * 4].setFrame(SlotGame.savedPositions[reel] + row - SlotGame.reelSymbols[0].length);
                    }
                    else {
                        SlotGame.symbols[row + reel * 4].setFrame(SlotGame.savedPositions[reel] + row);
                    }
                }
                SlotGame.savedPositions[reel] = -1;
            }
        }
        // The active paylines stay visible until the next spin.
        SlotGame.paylinesVisible = 1;
        SlotGame.spinPhase = 1;
    }
    
    /**
     * Builds the twenty 18x23 cell sprites from one image; each reel's four rows share that reel's
     * strip as frame sequence, with reels 21 pixels apart and rows 23 pixels apart, row 0 lowest.
     */
    private static void createReels() {
        final Image slotSprite = GraphicsUtil.loadImage("/sprites4");
        for (int reel = 0; reel < 5; ++reel) {
            for (int row = 0; row < 4; ++row) {
                (SlotGame.symbols[row + reel * 4] = new TiledSprite(slotSprite, 18, 23)).setPosition(SlotGame.boardX + 14 + 18 * reel + 3 * reel, SlotGame.boardY - 8 + 23 * (3 - row));
                SlotGame.symbols[row + reel * 4].setSequence(SlotGame.reelSymbols[reel]);
            }
        }
    }
    
    /**
     * Loads the bonus board and three 35x52 box sprites placed 39 pixels apart, gives them the
     * seven-frame sequence and hides the prizes with shuffleBoxValues.
     */
    private static void initBonus() {
        SlotGame.redrawNeeded = true;
        if (SlotGame.bonusBoardImage == null) {
            SlotGame.bonusBoardImage = GraphicsUtil.loadImage("/bonusboard");
        }
        SlotGame.bonusX = SlotGame.boardX + 9;
        SlotGame.bonusY = SlotGame.boardY + 8;
        SlotGame.clipX = 0;
        SlotGame.clipY = 0;
        SlotGame.clipW = SlotGame.screenWidth;
        SlotGame.clipH = SlotGame.screenHeight;
        // Frames up to 3 animate the opening; paint then shows frame 4 for an empty box, 5 for 10
        // and 6 for 25.
        final byte[] coinSeq = { 0, 1, 2, 3, 4, 5, 6 };
        SlotGame.priceImage = GraphicsUtil.loadImage("/price-sprite");
        for (int i = 0; i < 3; ++i) {
            SlotGame.boxSprites[i] = new TiledSprite(SlotGame.priceImage, 35, 52);
        }
        SlotGame.boxSprites[0].setPosition(SlotGame.boardX + 8, SlotGame.boardY + 44);
        SlotGame.boxSprites[1].setPosition(SlotGame.boardX + 47, SlotGame.boardY + 44);
        SlotGame.boxSprites[2].setPosition(SlotGame.boardX + 86, SlotGame.boardY + 44);
        for (int i = 0; i < 3; ++i) {
            SlotGame.boxSprites[i].setSequence(coinSeq);
        }
        shuffleBoxValues();
        SlotGame.bonusPhase = 0;
    }
    
    private static void initShop() {
        SlotGame.paletteTick = 0;
        // The picture for the current level is what purchased cells reveal.
        SlotGame.pictureImage = GraphicsUtil.loadImage("/picture" + SlotGame.level);
        GraphicsUtil.loadImage("/close");
        SlotGame.shopPhase = 0;
        // The panel starts below the screen; openShop moves it up on the next tick.
        SlotGame.panelY = SlotGame.screenHeight;
        // Prices may have changed with the level, so the labels are rebuilt each time the shop
        // opens.
        updatePrices();
        for (int i = 0; i < SlotGame.priceLabels.length; ++i) {
            SlotGame.priceLabels[i] = "$" + SlotGame.prices[i];
        }
        SlotGame.balanceLabel = "$ " + SlotGame.money;
        // Centers the 101-wide panel; a 176-wide screen gives panelX 37.
        SlotGame.panelX = (SlotGame.screenWidth - 101) / 2;
        SlotGame.selectedItem = 0;
    }
    
    /**
     * Puts 25 in a random box and 10 in a different random box, leaving the third at 0. The loop
     * draws boxes until it hits an empty one; after 100 draws it falls back to box 2 when the
     * jackpot is in box 1, otherwise box 1, which is then always empty.
     */
    private static void shuffleBoxValues() {
        boolean done = false;
        for (int i = 0; i < 3; ++i) {
            SlotGame.boxValues[i] = 0;
        }
        final int jackpot = Math.abs(SlotGame.random.nextInt()) % 3;
        SlotGame.boxValues[jackpot] = 25;
        int attempts = 0;
        do {
            final int idx = Math.abs(SlotGame.random.nextInt()) % 3;
            if (SlotGame.boxValues[idx] == 0) {
                SlotGame.boxValues[idx] = 10;
                done = true;
            }
            if (++attempts >= 100) {
                if (jackpot == 1) {
                    SlotGame.boxValues[2] = 10;
                }
                else {
                    SlotGame.boxValues[1] = 10;
                }
                done = true;
            }
        } while (!done);
    }
    
    /**
     * Frees the sprites and images of the state being left, then pauses for collection; states 3,
     * 5, 6 and 7 free nothing here.
     */
    private static void releaseStateResources(final int state) {
        switch (state) {
            case 0: {
                try {
                    for (int i = 0; i < 5; ++i) {
                        // Row 0's frame of each reel is saved so spinSymbols can rebuild the same
                        // layout after a bonus round or the shop.
                        SlotGame.savedPositions[i] = SlotGame.symbols[i * 4].frameIndex;
                    }
                    for (int i = 0; i < 20; ++i) {
                        SlotGame.symbols[i].reset();
                        SlotGame.symbols[i] = null;
                    }
                    SlotGame.priceImage = null;
                    SlotGame.slotImage = null;
                    SlotGame.scoreFieldImage = null;
                }
                catch (Exception e) {
                    System.out.println("\n\n[ATTENTION] removeObjects::" + e.toString() + "\n\n");
                    break;
                }
                break;
            }
            case 1: {
                try {
                    for (int i = 0; i < 3; ++i) {
                        SlotGame.boxSprites[i].reset();
                    }
                    SlotGame.priceImage = null;
                    SlotGame.bonusBoardImage = null;
                }
                catch (Exception e) {
                    System.out.println("\n\n[ATTENTION] removeObjects::" + e.toString() + "\n\n");
                    break;
                }
                break;
            }
            case 2: {
                // The wheel changed spinSpeed; it goes back to the reel value of 100.
                SlotGame.spinSpeed = 100;
                SlotGame.wheelImage = null;
                SlotGame.motionArrow.reset();
                SlotGame.wheelLadyImage = null;
                break;
            }
            case 4: {
                SlotGame.pictureImage = null;
                break;
            }
        }
        gcPause();
    }
    
    /**
     * Draws the menu background; with forceClear it first stops sounds and frees the board and
     * current state images, which reloadStateImages loads again. When the menu image is shorter
     * than the screen it returns a y one font height above the image's bottom edge (screen 208,
     * image 176, font 14 gives 178), else 0.
     */
    public static int drawMenu(final Graphics g, final boolean forceClear) {
        g.setClip(0, 0, SlotGame.screenWidth, SlotGame.screenHeight);
        if (forceClear) {
            if (SlotGame.soundPlayer != null) {
                SoundManager.stopAll();
            }
            if (SlotGame.previewImage != null) {
                SlotGame.previewImage = null;
            }
            if (SlotGame.slotImage != null) {
                SlotGame.slotImage = null;
            }
            if (SlotGame.scoreFieldImage != null) {
                SlotGame.scoreFieldImage = null;
            }
            if (SlotGame.gameState == 4) {
                if (SlotGame.pictureImage != null) {
                    SlotGame.pictureImage = null;
                }
                // The shop repaints fully once the menu is left.
                SlotGame.fullRedraw = 1;
            }
            else if (SlotGame.gameState == 1) {
                if (SlotGame.bonusBoardImage != null) {
                    SlotGame.bonusBoardImage = null;
                }
            }
            else if (SlotGame.gameState == 2 && SlotGame.wheelImage != null) {
                SlotGame.wheelImage = null;
            }
            gcPause();
            if (SlotGame.menuImage == null) {
                SlotGame.menuImage = GraphicsUtil.loadImage("/menu");
            }
            GraphicsUtil.drawImage(g, SlotGame.menuImage, 0, 0, Graphics.HCENTER | Graphics.VCENTER);
        }
        if (SlotGame.menuImage.getHeight() < SlotGame.screenHeight) {
            final int menuTop = (SlotGame.screenHeight - SlotGame.menuImage.getHeight()) / 2;
            return SlotGame.screenHeight - g.getFont().getHeight() - menuTop;
        }
        return 0;
    }
    
    private static void randomizeStops() {
        // Once the countdown is used up every spin is steered toward bonus symbols until a bonus
        // trigger resets spinsLeft; pinning it to 0 stops it counting further down.
        if (SlotGame.spinsLeft <= 0) {
            chooseStops();
            SlotGame.spinsLeft = 0;
        }
        else {
            for (int i = 0; i < 5; ++i) {
                // Random extra travel of 0 to 14 frames per reel.
                SlotGame.stopOffsets[i] = Math.abs(SlotGame.random.nextInt()) % 15;
            }
        }
        // spinLength becomes the largest offset plus one, then odd: a largest offset of 14 gives
        // 15, of 5 gives 7.
        SlotGame.spinLength = 0;
        for (int reel = 0; reel < 5; ++reel) {
            if (SlotGame.stopOffsets[reel] > SlotGame.spinLength) {
                SlotGame.spinLength = SlotGame.stopOffsets[reel];
            }
            for (int row = 0; row < 4; ++row) {
                // Switches each cell to the moving strip but keeps its frame index, so the reel
                // continues from the same strip position.
                final byte frame = SlotGame.symbols[row + reel * 4].frameIndex;
                SlotGame.symbols[row + reel * 4].setSequence(SlotGame.reelSymbols[reel + 5]);
                SlotGame.symbols[row + reel * 4].setFrame(frame);
            }
        }
        ++SlotGame.spinLength;
        if (SlotGame.spinLength % 2 == 0) {
            ++SlotGame.spinLength;
        }
        SlotGame.redrawNeeded = true;
    }
    
    /**
     * Pays from the quadrant and the sector wheelAngle / 25, which is 0 to 3 because the angle
     * stops at index 99. Quadrant 0 pays 10 on even sectors, quadrants 1 and 3 pay 10 on odd
     * sectors, quadrant 2 pays 25 on sector 0 and 10 on sector 2, and everything else pays 0.
     * Quadrant 2 at angle 50 is sector 2 and pays 10.
     */
    private static int wheelPayout() {
        final int quadrant = SlotGame.wheelAngle / 25;
        int creditWin = 0;
        switch (SlotGame.wheelQuadrant) {
            case 0: {
                if (quadrant % 2 == 1) {
                    creditWin = 0;
                    break;
                }
                creditWin = 10;
                break;
            }
            case 1:
            case 3: {
                creditWin = (quadrant % 2 == 1) ? 10 : 0;
                break;
            }
            case 2: {
                if (quadrant == 0) {
                    creditWin = 25;
                    break;
                }
                if (quadrant == 2) {
                    creditWin = 10;
                    break;
                }
                creditWin = 0;
                break;
            }
        }
        return creditWin;
    }
    
    /**
     * Scores the first bet lines: the reel 0 symbol of each line is the reference, matches are
     * counted left to right until one differs, and payTable[symbol][extra matches] is added. A
     * line reading 3, 3, 3, 5, 3 has 2 extra matches and pays payTable[3][2] = 75.
     */
    private static int calculatePayout() {
        int totalWin = 0;
        for (int lineIdx = 0; lineIdx < SlotGame.bet; ++lineIdx) {
            int matchLength = 0;
            // Symbol ids are read from the strip arrays at each cell's frame index, not from the
            // sprites' current sequences.
            final int refSymbol = SlotGame.reelSymbols[0][SlotGame.symbols[SlotGame.payLines[lineIdx][0]].frameIndex];
            for (int reel = 1; reel < 5 && SlotGame.reelSymbols[reel][SlotGame.symbols[SlotGame.payLines[lineIdx][reel]].frameIndex] == refSymbol; ++reel) {
                ++matchLength;
            }
            final int lineWin = SlotGame.payTable[refSymbol][matchLength];
            if (lineWin > 0) {
                // Stores the run length, first reel included, for drawWinLines; lines that did not
                // pay keep their value, which is 0 after the win display clears them.
                SlotGame.lineMatchCounts[lineIdx] = (byte)(matchLength + 1);
                totalWin += lineWin;
            }
        }
        return totalWin;
    }
    
    /**
     * Returns 1 when at least three visible cells (rows 0 to 2) across all reels show symbol 8, on
     * any line, else 0.
     */
    private static int hasBonusTrigger() {
        boolean hasTrigger = false;
        int bonusCount = 0;
        for (int reel = 0; reel < 5; ++reel) {
            for (int row = 0; row < 3; ++row) {
                if (SlotGame.reelSymbols[reel][SlotGame.symbols[row + reel * 4].frameIndex] == 8) {
                    ++bonusCount;
                }
            }
        }
        if (bonusCount >= 3) {
            hasTrigger = true;
        }
        return hasTrigger ? 1 : 0;
    }
    
    // steers the even reels so that a bonus symbol lands in view
    private static void chooseStops() {
        for (int reel = 0; reel < 5; ++reel) {
            // Only even reels carry symbol 8, so only they are aimed; odd reels get random travel
            // of 0 to 14.
            if (reel % 2 == 0) {
                // The search starts 15 frames past the row 1 frame, the distance every reel covers
                // before its own offset, wrapped at the strip length of 38.
                int frame = SlotGame.symbols[reel * 4 + 1].frameIndex + 15;
                if (frame >= SlotGame.reelSymbols[0].length) {
                    frame -= SlotGame.reelSymbols[0].length;
                }
                int steps = 0;
                int checkIdx = frame;
                int target = -1;
                // Counts steps forward to the first symbol 8; if the strip ends first, it
                // continues from index 0, adding the steps already counted.
                while (target < 0 && checkIdx < SlotGame.reelSymbols[0].length) {
                    if (SlotGame.reelSymbols[reel][checkIdx] == 8) {
                        target = steps;
                    }
                    else {
                        ++steps;
                    }
                    ++checkIdx;
                }
                if (target < 0) {
                    for (int i = 0; i <= frame; ++i) {
                        if (target < 0 && SlotGame.reelSymbols[reel][i] == 8) {
                            target = steps + i;
                        }
                    }
                }
                // nextInt() % 2 is -1, 0 or 1, so the offset is target - 2, target - 1 or target,
                // varying where the bonus symbol lands.
                SlotGame.stopOffsets[reel] = target - 1 + SlotGame.random.nextInt() % 2;
            }
            else {
                SlotGame.stopOffsets[reel] = Math.abs(SlotGame.random.nextInt()) % 15;
            }
        }
    }
    
    private static void checkCheatCode(final int keyCode) {
        // Shifts the history left by one and appends the new key.
        int i = 0;
        while (i < SlotGame.keyHistory.length - 1) {
            SlotGame.keyHistory[i] = SlotGame.keyHistory[i + 1];
            ++i;
        }
        SlotGame.keyHistory[i] = (byte)keyCode;
        for (int ci = 0; ci < SlotGame.cheatCodes.length; ++ci) {
            int matchIdx;
            // Compares a code with the last entries of the history; matchIdx reaches the code
            // length only on a full match.
            for (matchIdx = 0; matchIdx < SlotGame.cheatCodes[ci].length && SlotGame.cheatCodes[ci][matchIdx] == SlotGame.keyHistory[SlotGame.keyHistory.length - SlotGame.cheatCodes[ci].length + matchIdx]; ++matchIdx) {}
            if (matchIdx == SlotGame.cheatCodes[ci].length) {
                switch (ci) {
                    case 0: {
                        // A code only acts while the reels are idle, but cheatUsed is set on any
                        // full match.
                        if (SlotGame.gameState != 0 || SlotGame.spinPhase != 1) {
                            break;
                        }
                        // The reel sprites are released before the switch, as when a bonus round
                        // starts normally.
                        releaseStateResources(SlotGame.gameState);
                        SlotGame.gameState = 2;
                        enterState(SlotGame.gameState);
                        break;
                    }
                    case 1: {
                        if (SlotGame.gameState != 0 || SlotGame.spinPhase != 1) {
                            break;
                        }
                        SlotGame.money += 1500;
                        break;
                    }
                    case 2: {
                        if (SlotGame.gameState != 0 || SlotGame.spinPhase != 1) {
                            break;
                        }
                        releaseStateResources(SlotGame.gameState);
                        SlotGame.gameState = 1;
                        enterState(SlotGame.gameState);
                        break;
                    }
                }
                SlotGame.cheatUsed = 1;
            }
        }
    }
    
    public static void handleKey(final int keyCode) {
        // Every key first feeds the cheat window, then is read by the current state.
        checkCheatCode(keyCode);
        switch (SlotGame.gameState) {
            case 7: {
                // Any key ends the bonus trigger flash on the next tick.
                SlotGame.reshuffleTimer = 30;
                break;
            }
            case 0: {
                // Fire with bit 0x8000 of KeyCodes.keyMask clear spins, but only while the reels
                // are idle.
                if (KeyCodes.isFire(keyCode) && (KeyCodes.keyMask & 0x8000) == 0) {
                    if (SlotGame.spinPhase != 1) {
                        break;
                    }
                    // Clamping plays only what the balance covers: balance 3 with bet 9 plays 3
                    // lines.
                    if (SlotGame.bet > SlotGame.money) {
                        SlotGame.bet = SlotGame.money;
                    }
                    if (SlotGame.money > 0) {
                        SlotGame.money -= SlotGame.bet;
                        if (SlotGame.paylinesVisible == 1) {
                            SlotGame.paylinesVisible = 0;
                        }
                        SlotGame.spinPhase = 2;
                        SlotGame.redrawNeeded = true;
                        randomizeStops();
                        break;
                    }
                    // A zero balance at fire ends the game instead of spinning.
                    SlotGame.gameState = 5;
                    SlotGame.gameOverTimer = 0;
                }
                else if ((KeyCodes.keyMask & 0x8000) != 0) {
                    // Bit 0x8000 opens the shop from idle reels without releasing the reel
                    // sprites, which the shop draws behind its panel.
                    if (SlotGame.spinPhase == 1) {
                        SlotGame.gameState = 4;
                        enterState(SlotGame.gameState);
                    }
                }
                else if (KeyCodes.isUp(keyCode)) {
                    if (SlotGame.spinPhase == 1) {
                        // Up adds a line up to 9; a raise is capped at money and shows the
                        // paylines.
                        ++SlotGame.bet;
                        if (SlotGame.bet > 9) {
                            SlotGame.bet = 9;
                        }
                        else {
                            if (SlotGame.bet > SlotGame.money) {
                                SlotGame.bet = SlotGame.money;
                            }
                            SlotGame.paylinesVisible = 1;
                        }
                    }
                }
                else if (KeyCodes.isDown(keyCode) && SlotGame.spinPhase == 1) {
                    // Down removes a line down to 1; boardDirty makes the next paint redraw the
                    // board so the dropped line is erased.
                    --SlotGame.bet;
                    if (SlotGame.bet <= 0) {
                        SlotGame.bet = 1;
                    }
                    else {
                        if (SlotGame.bet > SlotGame.money) {
                            SlotGame.bet = SlotGame.money;
                        }
                        SlotGame.boardDirty = 1;
                        SlotGame.paylinesVisible = 1;
                    }
                }
                break;
            }
            case 1: {
                // Key bits 0x40, 0x80 and 0x100 pick box 0, 1 or 2; the opening itself runs in
                // paint.
                if (SlotGame.bonusPhase == 0) {
                    if ((KeyCodes.keyMask & 0x40) != 0) {
                        SlotGame.selectedBox = 0;
                        SlotGame.bonusPhase = 1;
                    }
                    else if ((KeyCodes.keyMask & 0x80) != 0) {
                        SlotGame.selectedBox = 1;
                        SlotGame.bonusPhase = 1;
                    }
                    else if ((KeyCodes.keyMask & 0x100) != 0) {
                        SlotGame.selectedBox = 2;
                        SlotGame.bonusPhase = 1;
                    }
                }
                else if (SlotGame.bonusPhase == 2) {
                    // A key closes the revealed win at once instead of waiting for stateDeadline.
                    SlotGame.bonusPhase = 0;
                    for (int i = 0; i < 3; ++i) {
                        SlotGame.boxSprites[i].setFrame(0);
                    }
                }
                break;
            }
            case 2: {
                // The first fire starts charging; the second fixes the power and starts the
                // wind-up, lasting 200 ms plus 200 ms per two power points, so power 40 gives 4.2
                // s.
                if (KeyCodes.isFire(keyCode)) {
                    if (SlotGame.wheelPhase == 0) {
                        SlotGame.wheelPhase = 1;
                    }
                    else if (SlotGame.wheelPhase == 1) {
                        SlotGame.wheelStopTime = System.currentTimeMillis() + 200L + SlotGame.powerLevel / 2 * 200;
                        SlotGame.wheelPhase = 3;
                    }
                    break;
                }
                break;
            }
            case 3: {
                // Any key cuts the win display short.
                SlotGame.settleTimer = 30;
                break;
            }
            case 5: {
                // Any key ends the game-over banner within two ticks.
                SlotGame.gameOverTimer = 132;
                break;
            }
            case 6: {
                if (KeyCodes.isFire(keyCode)) {
                    // loadChoice 0 keeps the saved credits, anything else starts from 100; either
                    // way the balance becomes the new shop baseline.
                    if (SlotGame.loadChoice == 0) {
                        SlotGame.gameState = 0;
                        SlotGame.money = SlotGameCanvas.savedCounter;
                    }
                    else {
                        SlotGame.money = 100;
                        SlotGame.gameState = 0;
                    }
                    enterState(SlotGame.gameState);
                    SlotGame.startBalance = SlotGame.money;
                    break;
                }
                // Left and right both toggle between yes and no.
                if (KeyCodes.isLeft(keyCode) || KeyCodes.isRight(keyCode)) {
                    if (SlotGame.loadChoice > 0) {
                        SlotGame.loadChoice = 0;
                        SlotGame.dialogText = "<  yes  >";
                    }
                    else {
                        SlotGame.loadChoice = 1;
                        SlotGame.dialogText = "<  no  >";
                    }
                    break;
                }
                if (KeyCodes.isUp(keyCode)) {
                    SlotGame.dialog.pageUp();
                    break;
                }
                if (KeyCodes.isDown(keyCode)) {
                    SlotGame.dialog.pageDown();
                    break;
                }
                break;
            }
            case 4: {
                // The cursor moves over cells 0 to 8 and EXIT (9), recording the old cell in
                // previousItem for repainting: up from EXIT goes to cell 8, up from the top row
                // and left from cell 0 go to EXIT, and right from EXIT wraps to 0.
                if (SlotGame.shopPhase == 1) {
                    if (KeyCodes.isUp(keyCode)) {
                        if (SlotGame.selectedItem == 9) {
                            SlotGame.previousItem = SlotGame.selectedItem;
                            SlotGame.selectedItem = 8;
                            break;
                        }
                        SlotGame.previousItem = SlotGame.selectedItem;
                        // Cell 1 up gives -2, which becomes EXIT.
                        SlotGame.selectedItem -= 3;
                        if (SlotGame.selectedItem < 0) {
                            SlotGame.selectedItem = 9;
                            break;
                        }
                        break;
                    }
                    else if (KeyCodes.isLeft(keyCode)) {
                        SlotGame.previousItem = SlotGame.selectedItem;
                        --SlotGame.selectedItem;
                        if (SlotGame.selectedItem < 0) {
                            SlotGame.selectedItem = 9;
                            break;
                        }
                        break;
                    }
                    else if (KeyCodes.isRight(keyCode)) {
                        SlotGame.previousItem = SlotGame.selectedItem;
                        ++SlotGame.selectedItem;
                        if (SlotGame.selectedItem > 9) {
                            SlotGame.selectedItem -= 10;
                            break;
                        }
                        break;
                    }
                    else if (KeyCodes.isDown(keyCode)) {
                        SlotGame.previousItem = SlotGame.selectedItem;
                        // Cell 7 down gives 10, capped to EXIT; EXIT down gives 12, which becomes
                        // cell 2.
                        SlotGame.selectedItem += 3;
                        if (SlotGame.selectedItem == 12) {
                            SlotGame.selectedItem = 2;
                            break;
                        }
                        if (SlotGame.selectedItem >= 9) {
                            SlotGame.selectedItem = 9;
                            break;
                        }
                        break;
                    }
                    else {
                        // Bit 0x8000 closes the shop from any cursor position; other non-fire keys
                        // do nothing.
                        if (!KeyCodes.isFire(keyCode) || (KeyCodes.keyMask & 0x8000) != 0) {
                            if ((KeyCodes.keyMask & 0x8000) != 0) {
                                SlotGame.shopPhase = 2;
                            }
                            break;
                        }
                        if (SlotGame.selectedItem >= 9) {
                            SlotGame.shopPhase = 2;
                            break;
                        }
                        // A cell can be bought once, and only while money is strictly above its
                        // price: at price 10 a balance of 10 cannot buy.
                        if (SlotGame.purchased[SlotGame.selectedItem] == 0 && SlotGame.money > SlotGame.prices[SlotGame.selectedItem]) {
                            SlotGame.previousItem = SlotGame.selectedItem;
                            SlotGame.money -= SlotGame.prices[SlotGame.selectedItem];
                            SlotGame.purchased[SlotGame.selectedItem] = 1;
                            SlotGame.balanceLabel = "$" + SlotGame.money;
                            break;
                        }
                        // Fire on a bought or unaffordable cell checks whether the whole picture
                        // is bought; if so the next level's picture and prices replace it in
                        // place.
                        int fullyPurchased = 1;
                        for (int i = 0; i < 9; ++i) {
                            if (SlotGame.purchased[i] == 0) {
                                fullyPurchased = 0;
                            }
                        }
                        if (fullyPurchased == 1) {
                            SlotGame.fullRedraw = 1;
                            advanceLevel();
                            SlotGame.pictureImage = null;
                            gcPause();
                            SlotGame.pictureImage = GraphicsUtil.loadImage("/picture" + SlotGame.level);
                            break;
                        }
                        break;
                    }
                }
                else if (SlotGame.shopPhase == 0) {
                    // A key before the panel has opened moves it near its open height; openShop
                    // sets the final position on the next tick.
                    SlotGame.panelY = SlotGame.screenHeight - 124 - 2;
                    break;
                }
                else {
                    if (SlotGame.shopPhase == 2) {
                        // During closing a key moves the panel below the screen at once.
                        SlotGame.panelY = SlotGame.screenHeight;
                        break;
                    }
                    break;
                }
            }
        }
    }
    
    /**
     * One game tick: advances the blink counter, starts pending music, then runs the current
     * state's timers and transitions.
     */
    public static void updateGame() {
        // animFrame steps at most every 300 ms whatever the tick rate, and wraps from 100 back to
        // 0.
        if (SlotGame.nextAnimTime < System.currentTimeMillis()) {
            ++SlotGame.animFrame;
            if (SlotGame.animFrame > 100) {
                SlotGame.animFrame = 0;
            }
            SlotGame.nextAnimTime = System.currentTimeMillis() + 300L;
        }
        // Music starts once per entry into the reels or shop; clearing musicPending keeps it from
        // restarting every tick.
        if ((SlotGame.gameState == 0 || SlotGame.gameState == 4) && SlotGame.musicPending) {
            SlotGame.musicPending = false;
            if (SlotGame.musicId >= 0) {
                SoundManager.play(SlotGame.musicId, 0);
            }
        }
        switch (SlotGame.gameState) {
            case 0: {
                switch (SlotGame.spinPhase) {
                    // Phase 0 rebuilds the reels and returns them to idle.
                    case 0: {
                        enterState(0);
                        SlotGame.spinPhase = 1;
                        break;
                    }
                    case 2: {
                        // Each reel advances one frame per tick while spinFrame is at most 15 plus
                        // its offset, so a reel with offset 4 moves 20 frames.
                        for (int reel = 0; reel < 5; ++reel) {
                            for (int row = 0; row < 4; ++row) {
                                if (SlotGame.spinFrame <= 15 + SlotGame.stopOffsets[reel]) {
                                    SlotGame.symbols[row + reel * 4].nextFrame();
                                }
                            }
                        }
                        ++SlotGame.spinFrame;
                        // Moving reels alternate between their rest position and 11 pixels lower
                        // on even ticks; stopped reels sit at rest.
                        final int offset = (SlotGame.spinFrame % 2 == 0) ? 11 : 0;
                        // After 15 ticks every cell switches back to its reel's normal strip at
                        // the same frame index, so stopping reels show their normal symbols.
                        if (SlotGame.spinFrame == 15) {
                            for (int reel = 0; reel < 5; ++reel) {
                                for (int row = 0; row < 4; ++row) {
                                    final byte frame = SlotGame.symbols[row + reel * 4].frameIndex;
                                    SlotGame.symbols[row + reel * 4].setSequence(SlotGame.reelSymbols[reel]);
                                    SlotGame.symbols[row + reel * 4].setFrame(frame);
                                }
                            }
                        }
                        for (int reel = 0; reel < 5; ++reel) {
                            for (int row = 0; row < 4; ++row) {
                                if (SlotGame.spinFrame <= 15 + SlotGame.stopOffsets[reel]) {
                                    SlotGame.symbols[row + reel * 4].setPosition(SlotGame.boardX + 14 + 18 * reel + 3 * reel, SlotGame.boardY - 8 + 23 * (3 - row) + offset);
                                }
                                else {
                                    SlotGame.symbols[row + reel * 4].setPosition(SlotGame.boardX + 14 + 18 * reel + 3 * reel, SlotGame.boardY - 8 + 23 * (3 - row));
                                }
                            }
                        }
                        // Scoring waits for the slowest reel: with spinLength 15 (largest offset
                        // 14) the last reel moves for the final time on the tick that brings
                        // spinFrame to 30, and the spin is scored on the next tick at 31.
                        if (SlotGame.spinFrame == 15 + SlotGame.spinLength + 1) {
                            SlotGame.settleTimer = 0;
                            SlotGame.lastWin = calculatePayout();
                            // A win is credited at once and shown in state 3; the marker columns
                            // are put back at their board offsets.
                            if (SlotGame.lastWin > 0) {
                                SlotGame.totalWinnings += SlotGame.lastWin;
                                SlotGame.noWinCount = 0;
                                SlotGame.money += SlotGame.lastWin;
                                // The bonus sound plays after a win, and musicPending restarts the
                                // music afterwards.
                                if (SlotGame.bonusSoundId >= 0) {
                                    SoundManager.play(SlotGame.bonusSoundId, 1);
                                    SlotGame.musicPending = true;
                                }
                                SlotGame.rightColumnX = 118 + SlotGame.boardX;
                                SlotGame.leftColumnX = 7 + SlotGame.boardX;
                                SlotGame.reelTop = 15 + SlotGame.boardY;
                                SlotGame.gameState = 3;
                                break;
                            }
                            ++SlotGame.noWinCount;
                            // Without a line win, three visible bonus symbols lead to state 7
                            // before any shop check.
                            if (hasBonusTrigger() == 1) {
                                SlotGame.reshuffleTimer = 0;
                                SlotGame.gameState = 7;
                                break;
                            }
                            // Otherwise one countdown spin is spent, and the shop opens when money
                            // has grown by totalPrice since startBalance: startBalance 100 with
                            // totalPrice 90 opens it at 190.
                            if (SlotGame.money > 0) {
                                --SlotGame.spinsLeft;
                                if (SlotGame.startBalance + SlotGame.totalPrice <= SlotGame.money) {
                                    SlotGame.gameState = 4;
                                    enterState(SlotGame.gameState);
                                }
                                else {
                                    SlotGame.spinPhase = 1;
                                }
                                SlotGame.spinFrame = 0;
                                break;
                            }
                            // A zero balance after a losing spin ends the game.
                            SlotGame.gameState = 5;
                            SlotGame.gameOverTimer = 0;
                            break;
                        }
                        break;
                    }
                }
                break;
            }
            case 1: {
                // Once an empty box has been shown for its 1.5 s, the round's winnings are paid
                // and the shop opens.
                if (SlotGame.bonusPhase == 3 && SlotGame.stateDeadline < System.currentTimeMillis()) {
                    SlotGame.money += SlotGame.pendingWin;
                    SlotGame.lastWin = SlotGame.pendingWin;
                    SlotGame.totalWinnings += SlotGame.pendingWin;
                    SlotGame.pendingWin = 0;
                    releaseStateResources(SlotGame.gameState);
                    SlotGame.gameState = 4;
                    // The reels are rebuilt from the saved layout before the shop is set up,
                    // because the shop paint draws the reel sprites that state 7 released.
                    enterState(0);
                    enterState(SlotGame.gameState);
                    SlotGame.redrawNeeded = true;
                    SlotGame.musicPending = true;
                    break;
                }
                // A shown win closes again after its 1.5 s so another box can be picked.
                if (SlotGame.bonusPhase == 2 && SlotGame.stateDeadline < System.currentTimeMillis()) {
                    SlotGame.bonusPhase = 0;
                    for (int i = 0; i < 3; ++i) {
                        SlotGame.boxSprites[i].setFrame(0);
                    }
                    break;
                }
                break;
            }
            case 2: {
                if (SlotGame.wheelPhase == 1) {
                    // Power climbs by 2 per tick; reaching 94 restarts it at 1.
                    SlotGame.powerLevel += 2;
                    if (SlotGame.powerLevel >= 94) {
                        SlotGame.powerLevel = 1;
                        break;
                    }
                    break;
                }
                else if (SlotGame.wheelPhase == 2) {
                    // While spinning, spinSpeed grows by 30 per tick until 500 ms before the stop.
                    if (SlotGame.wheelStopTime > System.currentTimeMillis()) {
                        if (SlotGame.wheelStopTime - 500L > System.currentTimeMillis()) {
                            SlotGame.spinSpeed += 30;
                            break;
                        }
                        break;
                    }
                    else {
                        // At the stop the prize comes from the final position: a win adds to
                        // pendingWin and returns to phase 0 for another spin, a blank starts the 3
                        // s settle pause.
                        SlotGame.spinSpeed = 50;
                        SlotGame.wheelStopTime = 0L;
                        SlotGame.powerLevel = 1;
                        final int prize = wheelPayout();
                        if (prize > 0) {
                            SlotGame.pendingWin += prize;
                            SlotGame.lastWin = SlotGame.pendingWin;
                            SlotGame.wheelPhase = 0;
                            break;
                        }
                        SlotGame.wheelSettleTime = System.currentTimeMillis() + 3000L;
                        SlotGame.wheelPhase = 4;
                        break;
                    }
                }
                else if (SlotGame.wheelPhase == 3) {
                    // When the wind-up ends the wheel jumps 1 to 16 steps for a random start, then
                    // spins for 1 to 1.5 s plus 100 ms per two power points.
                    if (SlotGame.wheelStopTime < System.currentTimeMillis()) {
                        SlotGame.wheelPhase = 2;
                        final int advance = Math.abs(SlotGame.random.nextInt() % 16);
                        for (int i = 0; i <= advance; ++i) {
                            advanceWheel();
                        }
                        SlotGame.wheelStopTime = System.currentTimeMillis() + (Math.abs(SlotGame.random.nextInt() % 500) + 1000) + SlotGame.powerLevel / 2 * 100;
                        // The speed change shrinks as power grows: power 10 adds 100 - 50 = 50.
                        SlotGame.spinSpeed += 100 - SlotGame.powerLevel / 2 * 10;
                        break;
                    }
                    break;
                }
                else {
                    // After the settle pause the wheel round pays out and leads to the shop,
                    // rebuilding the reels first as the bonus boxes do.
                    if (SlotGame.wheelPhase == 4 && SlotGame.wheelSettleTime < System.currentTimeMillis()) {
                        SlotGame.money += SlotGame.pendingWin;
                        SlotGame.lastWin = SlotGame.pendingWin;
                        SlotGame.totalWinnings += SlotGame.pendingWin;
                        SlotGame.pendingWin = 0;
                        releaseStateResources(SlotGame.gameState);
                        SlotGame.gameState = 4;
                        enterState(0);
                        enterState(SlotGame.gameState);
                        SlotGame.redrawNeeded = true;
                        SlotGame.musicPending = true;
                        break;
                    }
                    break;
                }
            }
            case 3: {
                // The win display runs for 30 ticks, cycling the flash color.
                if (SlotGame.settleTimer < 30) {
                    ++SlotGame.settleTimer;
                    ++SlotGame.paletteIndex;
                    if (SlotGame.paletteIndex >= SlotGame.palette.length) {
                        SlotGame.paletteIndex = 0;
                        break;
                    }
                    break;
                }
                else {
                    // Then the line results are cleared; a bonus trigger still takes precedence
                    // over returning to the reels.
                    for (int i = 0; i < 9; ++i) {
                        SlotGame.lineMatchCounts[i] = 0;
                    }
                    SlotGame.paletteIndex = 0;
                    SlotGame.settleTimer = 0;
                    SlotGame.spinFrame = 0;
                    if (hasBonusTrigger() == 1) {
                        SlotGame.reshuffleTimer = 0;
                        SlotGame.redrawNeeded = true;
                        SlotGame.gameState = 7;
                        break;
                    }
                    // Counts the spin, then opens the shop if the balance has reached the
                    // threshold, else goes back to idle reels.
                    --SlotGame.spinsLeft;
                    releaseStateResources(SlotGame.gameState);
                    SlotGame.redrawNeeded = true;
                    if (SlotGame.startBalance + SlotGame.totalPrice <= SlotGame.money) {
                        SlotGame.gameState = 4;
                        enterState(SlotGame.gameState);
                        break;
                    }
                    SlotGame.gameState = 0;
                    SlotGame.spinPhase = 1;
                    break;
                }
            }
            case 5: {
                try {
                    // The banner timer counts up to 133, and the tick after that returns to the
                    // menu; a failure there is only logged.
                    if (SlotGame.gameOverTimer <= 132) {
                        ++SlotGame.gameOverTimer;
                        break;
                    }
                    returnToMenu();
                }
                catch (Exception e) {
                    System.out.println(e.toString());
                    break;
                }
                break;
            }
            case 4: {
                // The shop color cycles every tick.
                ++SlotGame.paletteTick;
                if (SlotGame.paletteTick >= SlotGame.palette.length) {
                    SlotGame.paletteTick = 0;
                }
                switch (SlotGame.shopPhase) {
                    // Phases 0 and 2 each last one tick: openShop shows the panel, closeShop puts
                    // the reels back.
                    case 0: {
                        SlotGame.fullRedraw = 1;
                        openShop();
                        break;
                    }
                    case 2: {
                        SlotGame.fullRedraw = 1;
                        closeShop();
                        break;
                    }
                }
                break;
            }
            case 7: {
                // The bonus trigger flashes for 30 ticks; any key skips to the end.
                if (SlotGame.reshuffleTimer < 30) {
                    ++SlotGame.reshuffleTimer;
                    ++SlotGame.paletteIndex;
                    if (SlotGame.paletteIndex >= SlotGame.palette.length) {
                        SlotGame.paletteIndex = 0;
                        break;
                    }
                    break;
                }
                else {
                    SlotGame.reshuffleTimer = 0;
                    // Resets the bonus countdown to 12..16 and the round's winnings, saves the
                    // reel layout and picks the box game or the wheel with equal odds.
                    SlotGame.spinsLeft = (byte)(12 + Math.abs(SlotGame.random.nextInt() % 5));
                    SlotGame.lastWin = 0;
                    SlotGame.pendingWin = 0;
                    SlotGame.spinFrame = 0;
                    releaseStateResources(0);
                    final int firstEvent = Math.abs(SlotGame.random.nextInt()) % 2;
                    SlotGame.gameState = (byte)((firstEvent == 0) ? 1 : 2);
                    enterState(SlotGame.gameState);
                    break;
                }
            }
        }
    }
    
    /**
     * Draws the current state and always returns false. A forced or requested full repaint clears
     * the screen and lays down the background, then each state draws its changing parts on top;
     * box reveals and wheel stepping also happen here, once per paint.
     */
    public static boolean paint(final Graphics g, final boolean fullRepaint) {
        if (fullRepaint || SlotGame.redrawNeeded) {
            g.setClip(0, 0, SlotGame.screenWidth, SlotGame.screenHeight);
            GraphicsUtil.setColor(g, 0);
            g.fillRect(0, 0, SlotGame.screenWidth, SlotGame.screenHeight);
            // The bonus and wheel states have their own backgrounds, so the board and full info
            // panel are skipped for them.
            if (SlotGame.gameState != 1 && SlotGame.gameState != 2) {
                GraphicsUtil.drawImage(g, SlotGame.slotImage, SlotGame.boardX, SlotGame.boardY, 0);
                drawInfoPanel(g);
            }
            // The bonus or wheel area is cleared before its board image is drawn.
            if ((SlotGame.gameState == 1 && SlotGame.bonusPhase != 4 && SlotGame.bonusPhase != 5) || (SlotGame.gameState == 2 && SlotGame.wheelPhase != 5 && SlotGame.wheelPhase != 6)) {
                GraphicsUtil.setColor(g, 0);
                g.fillRect(SlotGame.clipX, SlotGame.clipY, SlotGame.clipW, SlotGame.clipH);
                if (SlotGame.gameState == 1) {
                    GraphicsUtil.drawImage(g, SlotGame.bonusBoardImage, SlotGame.bonusX, SlotGame.bonusY, 0);
                }
            }
            // States 7, 4 and 5 do not draw the reels every frame, so a full repaint draws them
            // here.
            if (SlotGame.gameState == 7 || SlotGame.gameState == 4 || SlotGame.gameState == 5) {
                drawReelArea(g);
            }
            SlotGame.redrawNeeded = false;
            g.setClip(0, 0, SlotGame.screenWidth, SlotGame.screenHeight);
        }
        // While the shop panel slides, the board and reels above panelY are redrawn each frame so
        // the panel leaves no trail; the info panel returns once the panel is below it.
        if (SlotGame.gameState == 4 && (SlotGame.shopPhase == 2 || SlotGame.shopPhase == 0)) {
            g.setClip(0, 0, SlotGame.screenWidth, SlotGame.panelY);
            // When closing, the strip below a board shorter than the screen is cleared as well.
            if (SlotGame.slotImage.getHeight() < SlotGame.screenHeight && SlotGame.shopPhase == 2) {
                GraphicsUtil.setColor(g, 0);
                g.fillRect(0, SlotGame.screenHeight - (SlotGame.screenHeight - SlotGame.slotImage.getHeight()) / 2, SlotGame.screenWidth, SlotGame.screenHeight - (SlotGame.screenHeight - SlotGame.slotImage.getHeight()) / 2);
            }
            GraphicsUtil.drawImage(g, SlotGame.slotImage, SlotGame.boardX, SlotGame.boardY, 0);
            drawReelArea(g);
            g.setClip(0, 0, SlotGame.screenWidth, SlotGame.screenHeight);
            if (SlotGame.panelY >= SlotGame.scoreY) {
                drawInfoPanel(g);
            }
        }
        // The reels, win display, bonus trigger and game over show the score field: the full panel
        // with blinking fields in states 3 and 7, only the number fields otherwise.
        if (SlotGame.gameState != 4 && SlotGame.gameState != 2 && SlotGame.gameState != 1 && SlotGame.gameState != 6) {
            if (SlotGame.gameState == 7 || SlotGame.gameState == 3) {
                drawInfoPanel(g);
            }
            else {
                drawCompactPanel(g);
            }
        }
        switch (SlotGame.gameState) {
            case 3: {
                drawLineMarkers(g);
                // The markers of winning lines blink on even settle ticks.
                if (SlotGame.settleTimer % 2 == 0) {
                    for (int i = 0; i < 9; ++i) {
                        if (SlotGame.lineMatchCounts[i] > 0) {
                            highlightRows(g, SlotGame.leftMarkerRows[i], SlotGame.rightMarkerRows[i]);
                        }
                    }
                }
                g.setClip(0, 0, SlotGame.screenWidth, SlotGame.screenHeight);
                drawWinLines(g);
                break;
            }
            case 0: {
                // The reel window is 102x69, from the top of row 2 to the bottom of row 0.
                g.setClip(SlotGame.boardX + 14, SlotGame.boardY - 8 + 23, 102, 69);
                GraphicsUtil.setColor(g, 16777215);
                if (SlotGame.boardDirty == 1) {
                    GraphicsUtil.drawImage(g, SlotGame.slotImage, SlotGame.boardX, SlotGame.boardY, 0);
                    SlotGame.boardDirty = 0;
                }
                for (int reel = 0; reel < 5; ++reel) {
                    // Each reel column is cleared before its sprites are drawn, removing the
                    // previous frame.
                    g.fillRect(SlotGame.symbols[reel * 4 + 2].positionX, SlotGame.boardY - 8 + 23, 18, 69);
                }
                try {
                    for (int i = 0; i < 20; ++i) {
                        SlotGame.symbols[i].draw(g);
                    }
                }
                catch (Exception e) {
                    System.out.println("Problems to paint slotsymbols, reason: " + e.toString());
                }
                g.setClip(0, 0, SlotGame.screenWidth, SlotGame.screenHeight);
                if (SlotGame.paylinesVisible == 1) {
                    for (int i = 0; i < SlotGame.bet; ++i) {
                        drawPaylines(g, i);
                    }
                }
                // Markers chase in index order while spinning, and in payline order through
                // leftMarkerRows and rightMarkerRows when idle.
                if (SlotGame.spinPhase == 2) {
                    drawLineMarkers(g);
                    final int animIdx = SlotGame.animFrame % 9;
                    highlightRows(g, (byte)animIdx, (byte)animIdx);
                    break;
                }
                drawLineMarkers(g);
                highlightRows(g, SlotGame.leftMarkerRows[SlotGame.animFrame % 9], SlotGame.rightMarkerRows[SlotGame.animFrame % 9]);
                break;
            }
            case 4: {
                drawLineMarkers(g);
                final int animIdx = SlotGame.animFrame % 9;
                highlightRows(g, (byte)animIdx, (byte)animIdx);
                drawShop(g);
                break;
            }
            case 2: {
                try {
                    g.setClip(SlotGame.clipX, SlotGame.clipY, SlotGame.clipW, SlotGame.clipH);
                    // Phases 0 and 1 show the lady and a still trail, phase 2 draws the trail and
                    // steps the wheel each paint, phase 3 plays the arrow animation, and phase 4
                    // holds the final picture.
                    switch (SlotGame.wheelPhase) {
                        case 0:
                        case 1: {
                            GraphicsUtil.drawImage(g, SlotGame.wheelLadyImage, SlotGame.motionArrow.positionX, SlotGame.motionArrow.positionY, 0);
                            drawWheelTrail(g);
                            break;
                        }
                        case 2: {
                            GraphicsUtil.drawImage(g, SlotGame.wheelLadyImage, SlotGame.motionArrow.positionX, SlotGame.motionArrow.positionY, 0);
                            drawWheelFrame(g);
                            break;
                        }
                        case 3: {
                            SlotGame.motionArrow.nextFrame();
                            SlotGame.motionArrow.draw(g);
                            break;
                        }
                        case 4: {
                            // Within 100 ms of the settle deadline the screen is blanked with a
                            // wait message ahead of the switch to the shop, which loads new
                            // images.
                            if (SlotGame.wheelSettleTime > System.currentTimeMillis() + 100L) {
                                GraphicsUtil.drawImage(g, SlotGame.wheelLadyImage, SlotGame.motionArrow.positionX, SlotGame.motionArrow.positionY, 0);
                                drawWheelTrail(g);
                                GraphicsUtil.drawImage(g, SlotGame.wheelImage, SlotGame.wheelX, SlotGame.wheelY, 0);
                                break;
                            }
                            g.setClip(0, 0, SlotGame.screenWidth, SlotGame.screenHeight);
                            GraphicsUtil.setColor(g, 0);
                            g.fillRect(0, 0, SlotGame.screenWidth, SlotGame.screenHeight);
                            GraphicsUtil.setColor(g, 16777215);
                            GraphicsUtil.drawText(g, "Please wait ...", 0, 0, Graphics.HCENTER | Graphics.VCENTER);
                            return false;
                        }
                    }
                    if (SlotGame.wheelPhase != 5 && SlotGame.wheelPhase != 6 && SlotGame.wheelPhase != 4) {
                        GraphicsUtil.setColor(g, 0);
                        g.fillRect(SlotGame.boardX + 110, SlotGame.boardY + 15, 10, 94);
                        GraphicsUtil.setColor(g, 7270925);
                        // The power meter is 94 one-pixel lines drawn bottom up: lines below
                        // powerLevel use the first color, changing at 78 and again at 90, and
                        // lines from powerLevel up use the unlit color.
                        for (int i = 0; i < 94; ++i) {
                            if (i == SlotGame.powerLevel) {
                                GraphicsUtil.setColor(g, 5586751);
                            }
                            if (i < SlotGame.powerLevel) {
                                if (i == 78) {
                                    GraphicsUtil.setColor(g, 16317199);
                                }
                                else if (i == 90) {
                                    GraphicsUtil.setColor(g, 15013402);
                                }
                            }
                            g.drawLine(SlotGame.boardX + 110, SlotGame.boardY + 15 + (94 - i), SlotGame.boardX + 110 + 10, SlotGame.boardY + 15 + (94 - i));
                        }
                        GraphicsUtil.drawImage(g, SlotGame.wheelImage, SlotGame.wheelX, SlotGame.wheelY, 0);
                        break;
                    }
                    break;
                }
                catch (Exception e) {
                    System.out.println(e.toString());
                    break;
                }
            }
            case 1: {
                g.setClip(0, 0, SlotGame.screenWidth, SlotGame.screenHeight);
                switch (SlotGame.bonusPhase) {
                    case 0: {
                        for (int i = 0; i < 3; ++i) {
                            SlotGame.boxSprites[i].draw(g);
                        }
                        break;
                    }
                    case 1: {
                        // The box opens one frame per paint until frame 3, then the prize frame is
                        // set: a 10 or 25 is added to pendingWin and the boxes are reshuffled for
                        // the next pick, an empty box ends the round.
                        final int pick = SlotGame.selectedBox;
                        if (SlotGame.boxSprites[pick].frameIndex < 3) {
                            GraphicsUtil.setColor(g, 0);
                            g.fillRect(SlotGame.boxSprites[pick].positionX, SlotGame.boxSprites[pick].positionY, 35, 52);
                            SlotGame.boxSprites[pick].nextFrame();
                        }
                        else {
                            switch (SlotGame.boxValues[pick]) {
                                case 10: {
                                    SlotGame.boxSprites[pick].setFrame(5);
                                    SlotGame.bonusPhase = 2;
                                    SlotGame.pendingWin += 10;
                                    shuffleBoxValues();
                                    break;
                                }
                                case 25: {
                                    SlotGame.boxSprites[pick].setFrame(6);
                                    SlotGame.bonusPhase = 2;
                                    SlotGame.pendingWin += 25;
                                    shuffleBoxValues();
                                    break;
                                }
                                default: {
                                    SlotGame.boxSprites[pick].setFrame(4);
                                    SlotGame.bonusPhase = 3;
                                    break;
                                }
                            }
                            SlotGame.lastWin = SlotGame.pendingWin;
                        }
                        for (int i = 0; i < 3; ++i) {
                            SlotGame.boxSprites[i].draw(g);
                        }
                        // Every opening frame pushes the deadline forward, so the 1.5 s wait
                        // counts from the reveal.
                        SlotGame.stateDeadline = System.currentTimeMillis() + 1500L;
                        break;
                    }
                    case 3: {
                        // Near the end of an empty-box reveal the screen is blanked with a wait
                        // message before the switch to the shop.
                        if (SlotGame.stateDeadline < System.currentTimeMillis() + 100L) {
                            g.setClip(0, 0, SlotGame.screenWidth, SlotGame.screenHeight);
                            GraphicsUtil.setColor(g, 0);
                            g.fillRect(0, 0, SlotGame.screenWidth, SlotGame.screenHeight);
                            GraphicsUtil.setColor(g, 16777215);
                            GraphicsUtil.drawText(g, "Please wait ...", 0, 0, Graphics.HCENTER | Graphics.VCENTER);
                            return false;
                        }
                        break;
                    }
                }
                break;
            }
            case 6: {
                GraphicsUtil.setColor(g, 0);
                g.setClip(0, 0, SlotGame.screenWidth, SlotGame.screenHeight);
                GraphicsUtil.setColor(g, 5446941);
                g.fillRect(0, 0, SlotGame.screenWidth, SlotGame.screenHeight);
                GraphicsUtil.setColor(g, 16777215);
                // The choice label is centered two pixels above the bottom edge.
                GraphicsUtil.drawText(g, SlotGame.dialogText, (SlotGame.screenWidth - g.getFont().stringWidth(SlotGame.dialogText)) / 2, SlotGame.screenHeight - g.getFont().getHeight() - 2, 0);
                SlotGame.dialog.paint(g, true, true);
                break;
            }
            case 5: {
                try {
                    GraphicsUtil.setColor(g, 13158);
                    // A band across the middle carries the text, which slides 5 pixels per tick,
                    // wraps at the screen width and changes color with the timer.
                    g.fillRect(0, (SlotGame.screenHeight - g.getFont().getHeight()) / 2, SlotGame.screenWidth, g.getFont().getHeight());
                    GraphicsUtil.setColor(g, SlotGame.palette[SlotGame.gameOverTimer % SlotGame.palette.length]);
                    GraphicsUtil.drawText(g, "GAME OVER", SlotGame.gameOverTimer * 5 % SlotGame.screenWidth, 0, Graphics.VCENTER);
                    break;
                }
                catch (Exception e) {
                    System.out.println("Short: " + e.toString() + " Message: " + e.getMessage() + " Trace:");
                    e.printStackTrace();
                    break;
                }
            }
        }
        if (SlotGame.gameState == 1 || SlotGame.gameState == 2) {
            // Both bonus rounds show the running round total at the bottom.
            final String winMsg = "Win: $" + SlotGame.pendingWin;
            g.setClip(0, 0, SlotGame.screenWidth, SlotGame.screenHeight);
            GraphicsUtil.setColor(g, 0);
            g.fillRect((SlotGame.screenWidth - g.getFont().stringWidth(winMsg)) / 2, SlotGame.screenHeight - g.getFont().getHeight(), g.getFont().stringWidth(winMsg), g.getFont().getHeight());
            GraphicsUtil.setColor(g, 16777215);
            GraphicsUtil.drawText(g, winMsg, 0, SlotGame.screenHeight - g.getFont().getHeight(), Graphics.HCENTER);
        }
        if (SlotGame.gameState == 7) {
            drawLineMarkers(g);
            // During the bonus trigger the markers chase in opposite directions on the two sides,
            // and every visible bonus symbol is framed.
            final int animIdx = SlotGame.reshuffleTimer % 9;
            highlightRows(g, (byte)animIdx, (byte)(9 - SlotGame.reshuffleTimer % 9 - 1));
            g.setClip(0, 0, SlotGame.screenWidth, SlotGame.screenHeight);
            drawMatchBoxes(g);
        }
        // The idle overlay is drawn on every paint, whatever the state.
        drawIdleOverlay(g);
        return false;
    }
    
    /**
     * Draws all twenty cells clipped to the reel window and leaves the clip set there.
     */
    private static void drawReelArea(final Graphics g) {
        g.setClip(SlotGame.boardX + 14, SlotGame.boardY - 8 + 23, 102, 69);
        for (int i = 0; i < 20; ++i) {
            SlotGame.symbols[i].draw(g);
        }
    }
    
    /**
     * Draws the trail at the current position, then steps the wheel, so it moves once per paint
     * while spinning.
     */
    private static void drawWheelFrame(final Graphics g) {
        drawWheelTrail(g);
        advanceWheel();
    }
    
    /**
     * Draws 25 lines from the wheel center to the points updateMarker gives for steps 0 to 24,
     * clipped to the 59x59 area of the arrow sprite.
     */
    private static void drawWheelTrail(final Graphics g) {
        GraphicsUtil.setColor(g, 287743);
        g.setClip(SlotGame.motionArrow.positionX, SlotGame.motionArrow.positionY, 59, 59);
        for (int i = 0; i < 25; ++i) {
            updateMarker((byte)i);
            g.drawLine(SlotGame.wheelCenterX, SlotGame.wheelCenterY, SlotGame.markerX, SlotGame.markerY);
        }
        g.setClip(0, 0, SlotGame.screenWidth, SlotGame.screenHeight);
    }
    
    /**
     * Steps wheelAngle by 25, up in quadrants 0 and 2 and down in 1 and 3; overshooting clamps to
     * the table end and moves to the next quadrant, so angles run 0, 25, 50, 75, 99, then 74, 49,
     * 24, 0, and quadrant 3 wraps back to 0.
     */
    private static void advanceWheel() {
        switch (SlotGame.wheelQuadrant) {
            case 0:
            case 2: {
                SlotGame.wheelAngle += 25;
                if (SlotGame.wheelAngle < SlotGame.circleDx.length) {
                    break;
                }
                SlotGame.wheelAngle = (short)(SlotGame.circleDx.length - 1);
                ++SlotGame.wheelQuadrant;
                break;
            }
            case 1:
            case 3: {
                SlotGame.wheelAngle -= 25;
                if (SlotGame.wheelAngle >= 0) {
                    break;
                }
                SlotGame.wheelAngle = 0;
                ++SlotGame.wheelQuadrant;
                if (SlotGame.wheelQuadrant > 3) {
                    SlotGame.wheelQuadrant = 0;
                    break;
                }
                break;
            }
        }
    }
    
    /**
     * Turns wheelAngle plus or minus a trail step into a point: the quadrant sets the direction
     * through the tables and the signs of the offsets, (+x, -y), (+x, +y), (-x, +y) and (-x, -y)
     * for quadrants 0 to 3. A step that leaves the table is taken from the other side of
     * wheelAngle with one sign flipped: quadrant 0, angle 99, step 3 uses index 96 with a positive
     * y.
     */
    private static void updateMarker(final byte startIdx) {
        int offsetX = 1;
        int offsetY = 1;
        short cursor = (short)(SlotGame.wheelAngle + startIdx);
        if (SlotGame.wheelQuadrant == 0) {
            offsetY = -1;
            if (cursor >= SlotGame.circleDx.length) {
                offsetY = 1;
                cursor = (short)(SlotGame.wheelAngle - startIdx);
            }
        }
        else if (SlotGame.wheelQuadrant == 1) {
            cursor = (short)(SlotGame.wheelAngle - startIdx);
            if (cursor < 0) {
                offsetX = -1;
                cursor = (short)(SlotGame.wheelAngle + startIdx);
            }
        }
        else if (SlotGame.wheelQuadrant == 2) {
            cursor = (short)(SlotGame.wheelAngle + startIdx);
            offsetX = -1;
            if (cursor >= SlotGame.circleDx.length) {
                offsetY = -1;
                cursor = (short)(SlotGame.wheelAngle - startIdx);
            }
        }
        else if (SlotGame.wheelQuadrant == 3) {
            cursor = (short)(SlotGame.wheelAngle - startIdx);
            offsetX = -1;
            offsetY = -1;
            if (cursor < 0) {
                offsetX = 1;
                cursor = (short)(SlotGame.wheelAngle + startIdx);
            }
        }
        SlotGame.markerX = (short)(SlotGame.wheelCenterX + SlotGame.circleDx[cursor] * offsetX);
        SlotGame.markerY = (short)(SlotGame.wheelCenterY + SlotGame.circleDy[cursor] * offsetY);
    }
    
    /**
     * Every cell costs 8 + 2 * level, 10 at level 1 and 18 at level 5, or 20 at level 6 and once
     * all pictures are unlocked.
     */
    private static void updatePrices() {
        if (!SlotGame.allPicturesUnlocked && SlotGame.level != 6) {
            for (int i = 0; i < 9; ++i) {
                SlotGame.prices[i] = (byte)(8 + 2 * SlotGame.level);
            }
        }
        else {
            for (int i = 0; i < 9; ++i) {
                SlotGame.prices[i] = 20;
            }
        }
    }
    
    /**
     * Moves to the next picture; finishing level 6 unlocks all pictures and restarts at 1.
     * Purchases are cleared and prices, labels and totalPrice recomputed: level 3 gives 14 per
     * cell and totalPrice 126.
     */
    private static void advanceLevel() {
        ++SlotGame.level;
        if (SlotGame.level > 6) {
            SlotGame.allPicturesUnlocked = true;
            SlotGame.level = 1;
        }
        updatePrices();
        SlotGame.totalPrice = 9 * SlotGame.prices[0];
        for (int i = 0; i < 9; ++i) {
            SlotGame.purchased[i] = 0;
            SlotGame.priceLabels[i] = "$" + SlotGame.prices[i];
        }
    }
    
    /**
     * Clears the bet, win and balance fields, blinks one of them per animFrame step in states 3
     * and 7, overlays the score field image, then draws win (4 digits), balance (5 digits) and bet
     * (1 digit).
     */
    private static void drawInfoPanel(final Graphics g) {
        GraphicsUtil.setColor(g, 13158);
        g.fillRect(SlotGame.scoreX + 6, SlotGame.scoreY + 17, 11, 12);
        g.fillRect(SlotGame.scoreX + 26, SlotGame.scoreY + 30, 41, 7);
        g.fillRect(SlotGame.scoreX + 26, SlotGame.scoreY + 10, 41, 7);
        if (SlotGame.gameState == 3 || SlotGame.gameState == 7) {
            GraphicsUtil.setColor(g, 13408563);
            if (SlotGame.animFrame % 3 == 0) {
                g.fillRect(SlotGame.scoreX + 6, SlotGame.scoreY + 17, 11, 12);
            }
            else if (SlotGame.animFrame % 3 == 1) {
                g.fillRect(SlotGame.scoreX + 26, SlotGame.scoreY + 30, 41, 7);
            }
            else if (SlotGame.animFrame % 3 == 2) {
                g.fillRect(SlotGame.scoreX + 26, SlotGame.scoreY + 10, 41, 7);
            }
        }
        GraphicsUtil.drawImage(g, SlotGame.scoreFieldImage, SlotGame.scoreX, SlotGame.scoreY, 0);
        drawNumber(g, SlotGame.lastWin, SlotGame.scoreX + 31, SlotGame.scoreY + 10, 4);
        drawNumber(g, SlotGame.money, SlotGame.scoreX + 27, SlotGame.scoreY + 30, 5);
        drawNumber(g, SlotGame.bet, SlotGame.scoreX + 8, SlotGame.scoreY + 19, 1);
    }
    
    /**
     * Clears only the digit areas and redraws the three numbers, without the field image.
     */
    private static void drawCompactPanel(final Graphics g) {
        GraphicsUtil.setColor(g, 13158);
        g.fillRect(SlotGame.scoreX + 31, SlotGame.scoreY + 10, 30, 7);
        g.fillRect(SlotGame.scoreX + 27, SlotGame.scoreY + 30, 38, 7);
        g.fillRect(SlotGame.scoreX + 8, SlotGame.scoreY + 19, 6, 7);
        drawNumber(g, SlotGame.lastWin, SlotGame.scoreX + 31, SlotGame.scoreY + 10, 4);
        drawNumber(g, SlotGame.money, SlotGame.scoreX + 27, SlotGame.scoreY + 30, 5);
        drawNumber(g, SlotGame.bet, SlotGame.scoreX + 8, SlotGame.scoreY + 19, 1);
    }
    
    /**
     * On fullRedraw draws the frame and each cell row whose top is above the screen bottom;
     * otherwise repaints only the cell the cursor left. While the shop is open it then draws the
     * cursor, the selected price and the balance.
     */
    private static void drawShop(final Graphics g) {
        g.setClip(0, 0, SlotGame.screenWidth, SlotGame.screenHeight);
        if (SlotGame.fullRedraw == 1) {
            drawShopFrame(g);
            GraphicsUtil.setColor(g, SlotGame.palette[SlotGame.paletteTick]);
            for (int row = 0; row < 3; ++row) {
                drawShopItem(g, row);
            }
            // Rows 1 and 2 start 31 and 62 pixels below row 0 and are drawn only once their top is
            // on screen.
            if (SlotGame.panelY + 15 + 31 < SlotGame.screenHeight) {
                for (int row = 3; row < 6; ++row) {
                    drawShopItem(g, row);
                }
            }
            if (SlotGame.panelY + 15 + 62 < SlotGame.screenHeight) {
                for (int row = 6; row < 9; ++row) {
                    drawShopItem(g, row);
                }
            }
            SlotGame.fullRedraw = 0;
            SlotGame.previousItem = -1;
        }
        else if (SlotGame.previousItem >= 0) {
            // The same cell in previousItem and selectedItem follows a purchase, so the balance
            // line and the bought cell are repainted.
            if (SlotGame.previousItem == SlotGame.selectedItem) {
                g.setClip((SlotGame.screenWidth - g.getFont().stringWidth(SlotGame.balanceLabel)) / 2 - 15, SlotGame.panelY + 15 + 93, g.getFont().stringWidth(SlotGame.balanceLabel) + 30, 16);
                drawShopFrame(g);
                drawShopItem(g, SlotGame.previousItem);
                if (SlotGame.purchased[8] == 1) {
                    drawShopItem(g, 8);
                }
            }
            else if (SlotGame.previousItem == 9) {
                g.setClip(SlotGame.panelX + 93 - g.getFont().stringWidth("EXIT") - 2, SlotGame.panelY, 8 + g.getFont().stringWidth("EXIT") + 4, 8 + g.getFont().getHeight());
                drawShopFrame(g);
                drawShopItem(g, 2);
            }
            else {
                drawShopItem(g, SlotGame.previousItem);
            }
            SlotGame.previousItem = -1;
        }
        g.setClip(0, 0, SlotGame.screenWidth, SlotGame.screenHeight);
        if (SlotGame.shopPhase == 1) {
            if (SlotGame.selectedItem < 9) {
                // The price color shows whether the cell can be bought now, and the price is
                // centered in its 25x31 cell.
                if (SlotGame.purchased[SlotGame.selectedItem] == 0 && SlotGame.prices[SlotGame.selectedItem] < SlotGame.money) {
                    GraphicsUtil.setColor(g, 65280);
                }
                else {
                    GraphicsUtil.setColor(g, 16711680);
                }
                if (SlotGame.purchased[SlotGame.selectedItem] == 0) {
                    GraphicsUtil.drawText(g, SlotGame.priceLabels[SlotGame.selectedItem], SlotGame.panelX + 13 + 25 * (SlotGame.selectedItem % 3) + (25 - g.getFont().stringWidth(SlotGame.priceLabels[SlotGame.selectedItem])) / 2, SlotGame.panelY + 15 + 31 * (SlotGame.selectedItem / 3) + (31 - g.getFont().getHeight()) / 2, 128);
                }
                g.drawRect(SlotGame.panelX + 13 + 25 * (SlotGame.selectedItem % 3), SlotGame.panelY + 15 + 31 * (SlotGame.selectedItem / 3), 24, 30);
            }
            else {
                // On EXIT the label and its crossed box are drawn in the cursor color.
                GraphicsUtil.setColor(g, 16711680);
                GraphicsUtil.drawText(g, "EXIT", SlotGame.panelX + 93 - g.getFont().stringWidth("EXIT") - 2, SlotGame.panelY + 2, 0);
                g.drawRect(SlotGame.panelX + 93, SlotGame.panelY, 8, 8);
                g.drawLine(SlotGame.panelX + 93, SlotGame.panelY, SlotGame.panelX + 93 + 8, SlotGame.panelY + 8);
                g.drawLine(SlotGame.panelX + 93 + 8, SlotGame.panelY, SlotGame.panelX + 93, SlotGame.panelY + 8);
            }
            GraphicsUtil.setColor(g, SlotGame.palette[SlotGame.paletteTick]);
            GraphicsUtil.drawText(g, SlotGame.balanceLabel, 0, 2 + SlotGame.panelY + 15 + 93, Graphics.HCENTER);
        }
    }
    
    /**
     * Clips to one 25x31 cell, shortened where it runs below the screen, and draws the whole
     * picture at the grid origin so only that cell's part shows; unbought cells get the frame
     * instead. Index 5 is column 2, row 1, clipped at panelX + 63, panelY + 46.
     */
    private static void drawShopItem(final Graphics g, final int index) {
        int imageHeight = SlotGame.screenHeight - (SlotGame.panelY + 15 + 31 * (index / 3));
        if (imageHeight >= 31) {
            imageHeight = 31;
        }
        g.setClip(SlotGame.panelX + 13 + 25 * (index % 3), SlotGame.panelY + 15 + 31 * (index / 3), 25, imageHeight);
        if (SlotGame.purchased[index] > 0) {
            GraphicsUtil.drawImage(g, SlotGame.pictureImage, SlotGame.panelX + 13, SlotGame.panelY + 15, 0);
        }
        else {
            drawShopFrame(g);
        }
    }
    
    /**
     * Fills the 101x124 panel, outlines the 3x3 grid of cells, draws eleven nested border
     * rectangles in palette order and the EXIT label with its crossed box at the top right.
     */
    private static void drawShopFrame(final Graphics g) {
        GraphicsUtil.setColor(g, 5446941);
        g.fillRect(SlotGame.panelX, SlotGame.panelY, 101, 124);
        GraphicsUtil.setColor(g, SlotGame.palette[SlotGame.palette.length - 1]);
        g.drawRect(SlotGame.panelX + 13 - 1, SlotGame.panelY + 15 - 1, 76, 94);
        for (int col = 0; col < 3; ++col) {
            for (int row = 0; row < 3; ++row) {
                g.drawRect(SlotGame.panelX + 13 + 25 * col, SlotGame.panelY + 15 + 31 * row, 24, 30);
            }
        }
        for (int i = 0; i < SlotGame.palette.length; ++i) {
            GraphicsUtil.setColor(g, SlotGame.palette[i]);
            g.drawRect(SlotGame.panelX + i, SlotGame.panelY + i, 101 - i * 2, 149 - i * 2);
        }
        GraphicsUtil.setColor(g, 65280);
        GraphicsUtil.drawText(g, "EXIT", SlotGame.panelX + 93 - g.getFont().stringWidth("EXIT") - 2, SlotGame.panelY + 2, 0);
        g.drawRect(SlotGame.panelX + 93, SlotGame.panelY, 8, 8);
        g.drawLine(SlotGame.panelX + 93, SlotGame.panelY, SlotGame.panelX + 93 + 8, SlotGame.panelY + 8);
        g.drawLine(SlotGame.panelX + 93 + 8, SlotGame.panelY, SlotGame.panelX + 93, SlotGame.panelY + 8);
    }
    
    // draws value right-aligned with the digit sprite; iDigits <= 0 uses as many digits as needed
    private static void drawNumber(final Graphics g, int value, int iX, final int iY, int iDigits) {
        int divisor = 1;
        // Negative values show as 0.
        if (value < 0) {
            value = 0;
        }
        // Counting digits for 0 leaves the count at 0, and one digit is still drawn below.
        if (iDigits <= 0) {
            iDigits = 0;
            while (value / divisor != 0) {
                ++iDigits;
                divisor *= 10;
            }
        }
        // iDigits becomes the index of the leftmost digit: 5 digits move iX 32 pixels right, then
        // digits go right to left 8 pixels apart. 1234 in 5 digits draws 4, 3, 2, 1 and a leading
        // 0; digits beyond the width are dropped, so 123456 shows 23456.
        if (iDigits > 0) {
            --iDigits;
        }
        iX += iDigits * 8;
        int pos = 1;
        int slot = iDigits;
        while (slot >= 0) {
            SlotGame.digitSprite.setFrame(value / pos % 10);
            SlotGame.digitSprite.setPosition(iX, iY);
            SlotGame.digitSprite.draw(g);
            iX -= 8;
            --slot;
            pos *= 10;
        }
    }
    
    /**
     * Lights one marker cell per side in its highlight color, then redraws the board and score
     * images inside that 4x8 clip so their artwork lies over the colored cell; a negative row
     * skips that side.
     */
    private static void highlightRows(final Graphics g, final byte leftRow, final byte rightRow) {
        if (leftRow >= 0) {
            g.setClip(SlotGame.leftColumnX, SlotGame.reelTop + 8 * leftRow, 4, 8);
            GraphicsUtil.setColor(g, SlotGame.leftMarkerColors[0][leftRow]);
            g.fillRect(SlotGame.leftColumnX, SlotGame.reelTop + 8 * leftRow, 4, 8);
            GraphicsUtil.drawImage(g, SlotGame.slotImage, SlotGame.boardX, SlotGame.boardY, 0);
            GraphicsUtil.drawImage(g, SlotGame.scoreFieldImage, SlotGame.scoreX, SlotGame.scoreY, 0);
        }
        if (rightRow >= 0) {
            g.setClip(SlotGame.rightColumnX, SlotGame.reelTop + 8 * rightRow, 4, 8);
            GraphicsUtil.setColor(g, SlotGame.rightMarkerColors[0][rightRow]);
            g.fillRect(SlotGame.rightColumnX, SlotGame.reelTop + 8 * rightRow, 4, 8);
            GraphicsUtil.drawImage(g, SlotGame.slotImage, SlotGame.boardX, SlotGame.boardY, 0);
            GraphicsUtil.drawImage(g, SlotGame.scoreFieldImage, SlotGame.scoreX, SlotGame.scoreY, 0);
        }
    }
    
    /**
     * Paints all nine cells of both marker columns in their resting colors and overlays the board
     * artwork inside each column's 4x77 clip, erasing any earlier highlight.
     */
    private static void drawLineMarkers(final Graphics g) {
        g.setClip(0, 0, SlotGame.screenWidth, SlotGame.screenHeight);
        for (int row = 0; row < 9; ++row) {
            GraphicsUtil.setColor(g, SlotGame.leftMarkerColors[1][row]);
            g.fillRect(SlotGame.leftColumnX, SlotGame.reelTop + 8 * row, 4, 8);
            GraphicsUtil.setColor(g, SlotGame.rightMarkerColors[1][row]);
            g.fillRect(SlotGame.rightColumnX, SlotGame.reelTop + 8 * row, 4, 8);
        }
        g.setClip(SlotGame.leftColumnX, SlotGame.reelTop, 4, 77);
        GraphicsUtil.drawImage(g, SlotGame.slotImage, SlotGame.boardX, SlotGame.boardY, 0);
        GraphicsUtil.drawImage(g, SlotGame.scoreFieldImage, SlotGame.scoreX, SlotGame.scoreY, 0);
        g.setClip(SlotGame.rightColumnX, SlotGame.reelTop, 4, 77);
        GraphicsUtil.drawImage(g, SlotGame.slotImage, SlotGame.boardX, SlotGame.boardY, 0);
        GraphicsUtil.drawImage(g, SlotGame.scoreFieldImage, SlotGame.scoreX, SlotGame.scoreY, 0);
    }
    
    /**
     * For each active line that paid, frames its matching cells from reel 0 onward in the current
     * flash color and draws the payline.
     */
    private static void drawWinLines(final Graphics g) {
        GraphicsUtil.setColor(g, SlotGame.palette[SlotGame.paletteIndex]);
        for (int line = 0; line < SlotGame.bet; ++line) {
            if (SlotGame.lineMatchCounts[line] > 0) {
                for (int m = 0; m < SlotGame.lineMatchCounts[line]; ++m) {
                    g.drawRect(SlotGame.symbols[SlotGame.payLines[line][m]].positionX, SlotGame.symbols[SlotGame.payLines[line][m]].positionY, 18, 23);
                }
                drawPaylines(g, line);
            }
        }
    }
    
    /**
     * Frames every visible cell that shows symbol 8.
     */
    private static void drawMatchBoxes(final Graphics g) {
        GraphicsUtil.setColor(g, SlotGame.palette[SlotGame.paletteIndex]);
        for (int reel = 0; reel < 5; ++reel) {
            for (int row = 0; row < 3; ++row) {
                if (SlotGame.reelSymbols[reel][SlotGame.symbols[row + reel * 4].frameIndex] == 8) {
                    g.drawRect(SlotGame.symbols[4 * reel + row].positionX, SlotGame.symbols[4 * reel + row].positionY, 18, 23);
                }
            }
        }
    }
    
    /**
     * Draws the polyline twice, one pixel apart vertically, for a two-pixel line, then restores
     * the caller's color.
     */
    private static void drawPaylines(final Graphics g, final int lineIdx) {
        final int restore = g.getColor();
        GraphicsUtil.setColor(g, SlotGame.lineColors[lineIdx]);
        for (int j = 0; j < 2; ++j) {
            for (int i = 0; i < SlotGame.lineXs[lineIdx].length - 1; ++i) {
                g.drawLine(SlotGame.boardX + SlotGame.lineXs[lineIdx][i], SlotGame.boardY + SlotGame.lineYs[lineIdx][i] + j, SlotGame.boardX + SlotGame.lineXs[lineIdx][i + 1], SlotGame.boardY + SlotGame.lineYs[lineIdx][i + 1] + j);
            }
        }
        GraphicsUtil.setColor(g, restore);
    }
    
    /**
     * Puts the panel at its open height and starts taking input.
     */
    private static void openShop() {
        SlotGame.panelY = SlotGame.screenHeight - 124;
        SlotGame.shopPhase = 1;
    }
    
    /**
     * A fully bought picture advances the level; the baseline then moves to the current balance,
     * so the shop reopens only after another totalPrice gain.
     */
    private static void closeShop() {
        boolean fullyPurchased = true;
        for (int i = 0; i < 9; ++i) {
            if (SlotGame.purchased[i] == 0) {
                fullyPurchased = false;
            }
        }
        if (fullyPurchased) {
            advanceLevel();
        }
        releaseStateResources(SlotGame.gameState);
        SlotGame.redrawNeeded = true;
        SlotGame.startBalance = SlotGame.money;
        SlotGame.gameState = 0;
        SlotGame.spinPhase = 1;
    }
    
    // after 7.5 s the menu label slides down out of view
    private static void drawIdleOverlay(final Graphics g) {
        // The label stays put for 7.5 s, then slides one pixel per 125 ms: 8.5 s idle gives an
        // offset of 8.
        int idleOffset = 0;
        long elapsed = System.currentTimeMillis() - SlotGame.idleStart;
        if (elapsed > 7500L) {
            elapsed -= 7500L;
            idleOffset = (int)(elapsed / 125L);
        }
        g.setClip(0, 0, SlotGame.screenWidth, SlotGame.screenHeight);
        if (idleOffset != 0) {
            // While the label is still partly visible, or once more after it was last drawn, its
            // area is cleared and what lies under it is repainted for the current state.
            if (idleOffset < SlotGameCanvas.labelFontHeight || SlotGame.screensaverDrawn == 1) {
                SlotGame.screensaverDrawn = 0;
                GraphicsUtil.setColor(g, 0);
                g.setClip(SlotGameCanvas.layoutWidth, SlotGameCanvas.layoutHeight, SlotGame.screenWidth - SlotGameCanvas.layoutWidth, SlotGame.screenHeight - SlotGameCanvas.layoutHeight);
                switch (SlotGame.gameState) {
                    case 0:
                    case 3:
                    case 5:
                    case 6: {
                        GraphicsUtil.setColor(g, 0);
                        g.fillRect(SlotGameCanvas.layoutWidth, SlotGameCanvas.layoutHeight, SlotGame.screenWidth - SlotGameCanvas.layoutWidth, SlotGame.screenHeight - SlotGameCanvas.layoutHeight);
                        GraphicsUtil.drawImage(g, SlotGame.slotImage, SlotGame.boardX, SlotGame.boardY, 0);
                        GraphicsUtil.setColor(g, 13158);
                        g.fillRect(SlotGame.scoreX + 26, SlotGame.scoreY + 30, 41, 7);
                        GraphicsUtil.drawImage(g, SlotGame.scoreFieldImage, SlotGame.scoreX, SlotGame.scoreY, 0);
                        drawNumber(g, SlotGame.money, SlotGame.scoreX + 27, SlotGame.scoreY + 30, 5);
                        break;
                    }
                    case 1:
                    case 2: {
                        g.fillRect(SlotGameCanvas.layoutWidth, SlotGameCanvas.layoutHeight, SlotGame.screenWidth - SlotGameCanvas.layoutWidth, SlotGame.screenHeight - SlotGameCanvas.layoutHeight);
                        break;
                    }
                    case 4: {
                        GraphicsUtil.setColor(g, 0);
                        g.fillRect(SlotGameCanvas.layoutWidth, SlotGameCanvas.layoutHeight, SlotGame.screenWidth - SlotGameCanvas.layoutWidth, SlotGame.screenHeight - SlotGameCanvas.layoutHeight);
                        GraphicsUtil.drawImage(g, SlotGame.slotImage, SlotGame.boardX, SlotGame.boardY, 0);
                        g.fillRect(SlotGame.scoreX + 26, SlotGame.scoreY + 30, 41, 7);
                        GraphicsUtil.drawImage(g, SlotGame.scoreFieldImage, SlotGame.scoreX, SlotGame.scoreY, 0);
                        drawNumber(g, SlotGame.money, SlotGame.scoreX + 27, SlotGame.scoreY + 30, 5);
                        drawShopFrame(g);
                        break;
                    }
                }
                g.setClip(0, 0, SlotGame.screenWidth, SlotGame.screenHeight);
            }
            // Past the font height the label is out of view and no longer drawn, so
            // screensaverDrawn stays 0 and the clean-up stops.
            if (idleOffset > SlotGameCanvas.labelFontHeight) {
                return;
            }
        }
        GraphicsUtil.setFont(g, SlotGameCanvas.labelFont);
        GraphicsUtil.setColor(g, 16711680);
        // The label is drawn idleOffset pixels below its rest position.
        g.fillRoundRect(SlotGameCanvas.layoutWidth, SlotGameCanvas.layoutHeight + idleOffset, SlotGameCanvas.menuLabelWidth + SlotGameCanvas.spaceWidth, SlotGameCanvas.labelFontHeight, 5, 5);
        GraphicsUtil.setColor(g, 16777215);
        GraphicsUtil.drawText(g, SlotGameCanvas.menuLabel, 0 + SlotGame.screenWidth - SlotGameCanvas.menuLabelWidth - SlotGameCanvas.spaceWidth / 2, 2 + SlotGame.screenHeight - SlotGameCanvas.labelFontHeight + idleOffset, 0);
        SlotGame.screensaverDrawn = 1;
    }
    
    /**
     * Saves progress with savedCounter 0 and savedLevel 7 once all pictures are unlocked, then
     * reports game over to the canvas; a game in which a cheat code matched reports no score.
     */
    private static void returnToMenu() {
        SoundManager.stopAll();
        SlotGame.slotImage = null;
        SlotGame.scoreFieldImage = null;
        SlotGame.menuImage = GraphicsUtil.loadImage("/menu");
        SlotGameCanvas.savedCounter = 0;
        SlotGameCanvas.savedLevel = (SlotGame.allPicturesUnlocked ? 7 : SlotGame.level);
        SlotGameCanvas.saveConfig();
        if (SlotGame.cheatUsed == 1) {
            SlotGame.canvas.handleGameOver(false, 0);
        }
        else {
            SlotGame.canvas.handleGameOver(true, SlotGame.totalWinnings);
        }
    }
    
    /**
     * Draws the picture viewer and always returns true. At level 1 without unlocks there is no
     * finished picture, so a message is shown; otherwise picture previewIndex is drawn centered
     * with a palette border, with arrows when more than one picture can be browsed (level above 2
     * or all unlocked).
     */
    public static boolean paintPicturePreview(final Graphics g) {
        final int savedAttrs = GraphicsUtil.getColor();
        g.setClip(0, 0, SlotGame.screenWidth, SlotGame.screenHeight);
        GraphicsUtil.setColor(g, 13158);
        g.fillRect(0, 0, SlotGame.screenWidth, SlotGame.screenHeight);
        if (SlotGame.level <= 1 && !SlotGame.allPicturesUnlocked) {
            // The message is laid out once per visit.
            if (SlotGame.noImageFlag == 1) {
                SlotGame.dialog.clear();
                SlotGame.dialog.setText("No image found");
                SlotGame.dialog.layout(0, 0, SlotGame.screenWidth, SlotGame.screenHeight, 0);
                SlotGame.noImageFlag = 0;
            }
            GraphicsUtil.setColor(g, 16777215);
            SlotGame.dialog.paint(g, true, true);
        }
        else {
            if (SlotGame.previewImage == null) {
                SlotGame.previewImage = GraphicsUtil.loadImage("/picture" + SlotGame.previewIndex);
            }
            if (SlotGame.level > 2 || SlotGame.allPicturesUnlocked) {
                if (SlotGame.arrowLeftImage == null) {
                    SlotGame.arrowLeftImage = GraphicsUtil.loadImage("/arrow-left");
                }
                if (SlotGame.arrowRightImage == null) {
                    SlotGame.arrowRightImage = GraphicsUtil.loadImage("/arrow-right");
                }
                GraphicsUtil.drawImage(g, SlotGame.arrowLeftImage, 2, 0, Graphics.VCENTER);
                GraphicsUtil.drawImage(g, SlotGame.arrowRightImage, SlotGame.screenWidth - 2 - SlotGame.arrowRightImage.getWidth(), 0, Graphics.VCENTER);
            }
            GraphicsUtil.drawImage(g, SlotGame.previewImage, (SlotGame.screenWidth - SlotGame.previewImage.getWidth()) / 2, (SlotGame.screenHeight - SlotGame.previewImage.getHeight()) / 2, 0);
            // Ten rectangles step outward around the 75x93 picture area, colors taken from the end
            // of the palette.
            for (int i = 1; i < SlotGame.palette.length; ++i) {
                GraphicsUtil.setColor(g, SlotGame.palette[SlotGame.palette.length - i]);
                g.drawRect((SlotGame.screenWidth - 75) / 2 - i, (SlotGame.screenHeight - 93) / 2 - i, 75 + i * 2, 93 + i * 2);
            }
            GraphicsUtil.setColor(g, savedAttrs);
        }
        return true;
    }
    
    /**
     * Left and right cycle previewIndex over the finished pictures, 1 to level - 1, or 1 to 6 once
     * unlocked; any other key frees the preview images, resets to picture 1 and returns to the
     * menu.
     */
    public static void changePreview(final int keyCode) {
        if (KeyCodes.isLeft(keyCode)) {
            --SlotGame.previewIndex;
            if (SlotGame.previewIndex < 1) {
                // Going left from 1 wraps to the last finished picture: level 4 gives 3.
                SlotGame.previewIndex = (SlotGame.allPicturesUnlocked ? 6 : (byte)(SlotGame.level - 1));
            }
            if (SlotGame.level > 1 || SlotGame.allPicturesUnlocked) {
                SlotGame.previewImage = GraphicsUtil.loadImage("/picture" + SlotGame.previewIndex);
            }
        }
        else if (KeyCodes.isRight(keyCode)) {
            ++SlotGame.previewIndex;
            // Going right wraps to 1 after the last finished picture; with all unlocked it wraps
            // only after 6.
            if (SlotGame.previewIndex >= SlotGame.level && (!SlotGame.allPicturesUnlocked || SlotGame.previewIndex > 6)) {
                SlotGame.previewIndex = 1;
            }
            if (SlotGame.level > 1 || SlotGame.allPicturesUnlocked) {
                SlotGame.previewImage = GraphicsUtil.loadImage("/picture" + SlotGame.previewIndex);
            }
        }
        else {
            SlotGame.previewImage = null;
            SlotGame.arrowLeftImage = null;
            SlotGame.arrowRightImage = null;
            SlotGame.previewIndex = 1;
            SlotGame.noImageFlag = 1;
            SlotGame.canvas.returnToMenu();
        }
    }
}
