/*
 * Runs a slot-machine MIDlet's screen flow on a full-screen canvas: a splash with a load progress
 * bar, a carousel main menu, help text, a picture gallery, the game itself, high-score name entry
 * and a scrolling high-score table. The constructor starts one game thread whose run loop loads
 * assets, dispatches the one buffered key press, advances the game and repaints at a per-screen
 * frame delay. All state is static and shared between that thread and the system paint and key
 * callbacks. The painting and busy flags keep a key dispatch and a paint from overlapping. Screen
 * numbers are 0 splash, 3 menu, 4 help, 5 gallery, 6 game, 7 name entry, 8 high scores and 9 exit;
 * setScreenState is the one place that switches them.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SlotGameCanvas extends FullCanvas implements Runnable {
    public static Init midlet;

    public static GraphicsUtil utils;

    private static SlotGame slots;
    /**
     * Holds only the most recent non-zero key code from keyPressed until the game thread consumes
     * it, so presses arriving faster than one per frame overwrite each other.
     */
    private static int pendingKey;
    public static Thread gameThread;

    private static Font titleFont;
    public static Font labelFont;
    public static int labelFontHeight;
    public static int spaceWidth;
    public static int menuLabelWidth;
    private static int okLabelWidth;
    private static int cancelLabelWidth;

    public static HighScoreTable highScores;
    public static SoundManager sound;
    public static TextPanel textPanel = new TextPanel();

    private static Display display;
    public static int screenWidth;
    public static int screenHeight;

    private static int frameDelay = 80;

    private static int loadProgress;
    private static String loadingText;
    /**
     * Sixteen grey levels rising to white and falling back, indexed cyclically by the menu arrows,
     * the name cursor and the score rows to give a pulsing shade.
     */
    public static int[] colorCycle = new int[]{
            0x202020, 0x404040, 0x606060, 0x808080, 0xA0A0A0, 0xC0C0C0, 0xE0E0E0, 0xF0F0F0,
            0xFFFFFF, 0xF0F0F0, 0xE0E0E0, 0xC0C0C0, 0xA0A0A0, 0x808080, 0x606060, 0x404040
    };

    public static int credits;
    /**
     * Scroll offset at the last help repaint; -1 forces the first repaint after the help text is
     * rebuilt.
     */
    private static int lastHelpScroll = -1;
    /**
     * Lets drawHelp spend one paint showing a wait message before the slower text layout on the
     * next paint.
     */
    private static byte waitPhase;

    private static int menuMode;
    /**
     * Starts at 1 so the first menu entry shown is "New Game", not "Continue".
     */
    private static int menuIndex = 1;
    private static int subMenuIndex;
    private static String currentMenuLabel;
    private static int menuY;
    public static String menuLabel;

    private static String okLabel;
    private static String cancelLabel;
    public static String rightLabel;

    private static int arrowWidth;
    private static int visibleCount;
    private static int scrollOffset;
    private static int menuTextX;
    private static int menuTextY;
    private static String currentMenuItem;
    private static int carouselIndex;

    /**
     * Current screen number; set through setScreenState so the per-screen labels, layout and frame
     * delay stay in step.
     */
    private static int screenState;
    private static byte initialized;
    /**
     * Set to 1 while paint runs; the run loop and dispatchPendingKey wait or skip while it is set
     * so game state is not changed mid-frame.
     */
    private static byte painting;
    /**
     * 1 while the game screen is suspended; the next game paint reloads images and clears it
     * instead of drawing a frame.
     */
    private static byte paused;
    public static byte soundOff;
    private static byte savedFlag;
    /**
     * 1 while a game is in progress, which makes the "Continue" menu entry reachable.
     */
    private static byte hasSavedGame;
    private static byte hasConfig;
    private static byte needsRedraw = 1;
    /**
     * Starts true so paints during construction return early; run clears it before loading, and
     * key dispatch sets it for the duration of a handler.
     */
    public static boolean busy = true;
    public static boolean needsFullRepaint = true;

    private static byte menuDirty = 1;
    private static Image logoImage;
    private static Image progressImage;
    private static long splashStartTime;
    /**
     * Stays -1 in this class, so leaveSplash releases no channel unless some other code sets it.
     */
    private static int soundChannel = -1;

    private static Font scoreFont;
    private static String highScoresTitle;
    private static StringBuffer[] scoreRows;
    private static int titleX;
    private static int titleY;
    private static int colorIndex;
    private static int scoreColumnWidth;
    private static int scoreListHeight;
    /**
     * Vertical offset of the score list inside its window; reset to visibleHeight whenever rows
     * are rebuilt so the list enters from below.
     */
    private static int scrollY = -1;
    /**
     * 0 scrolls the score list upward, 1 scrolls it back down.
     */
    private static int scrollDirection;
    private static int rowHeight;
    private static int scoreX;
    private static int headerHeight;
    private static int visibleHeight;
    private static int rowLength;
    private static int scoreLength;

    private static byte submitRequested;
    private static byte submitDone;
    private static String alphabet;
    private static String highScoreTitle;
    private static String positionText;
    private static String playerName = "SLOTS";
    private static Font entryFont;
    /**
     * Zero-based row of the newly entered score to tint in the table, derived before the score is
     * inserted.
     */
    private static int highlightRow = -1;
    private static int titleTextX;
    private static int positionTextX;
    private static int titleTextY;
    private static int positionTextY;
    private static int pendingScore;
    private static int cursorPos;
    private static int cursorLetter;
    private static int letterWidth;
    private static char[] nameChars;
    private static int letterHeight;
    private static int letterSpacing;
    private static int nameStartX;
    private static int nameY;
    private static int cursorWidth;
    private static int cursorBlink;

    public static int layoutWidth;
    public static int layoutHeight;

    public static int savedLevel;
    public static int savedCounter;
    public static int savedTotal;

    private static long lastPaintTime;
    private static long lastFrameTime;
    private static byte exitRequested;

    private static Graphics currentGraphics;
    private static byte menuNeedsRefresh = 1;

    private static final String[] difficultyNames = new String[]{"Easy", "Hard"};

    /**
     * Builds helpers, shows the canvas, loads the two splash images and the SlotGame, then starts
     * the game thread last so every static it reads already exists.
     */
    public SlotGameCanvas(Init init) {
        utils = new GraphicsUtil(this);
        KeyCodes.init(this);
        midlet = init;
        display = Display.getDisplay(midlet);
        display.setCurrent(this);
        logoImage = GraphicsUtil.loadImage("/de1.png");
        progressImage = GraphicsUtil.loadImage("/de2.png");
        nameChars = new char[5];
        slots = new SlotGame(this, 0, 0);
        System.gc();
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * The first repaint happens while busy is still true, so paint only stamps lastPaintTime; the
     * real screen size is read after that paint, once the canvas is shown.
     */
    public final void run() {
        repaint();
        serviceRepaints();
        screenWidth = getWidth();
        screenHeight = getHeight();
        SlotGame.setScreenSize(screenWidth, screenHeight);
        busy = false;
        loadAssets();
        layoutWidth = screenWidth;
        layoutHeight = screenHeight;
        lastFrameTime = System.currentTimeMillis();

        // A gap of more than 12 seconds between iterations means the thread was stalled (for
        // example the phone suspended it), so showNotify is replayed to pause and fall back to the
        // menu.
        while (exitRequested == 0) {
            long now = System.currentTimeMillis();
            if (lastFrameTime + 12000L < now) {
                showNotify();
            }
            lastFrameTime = now;
            // Spins until any paint in progress finishes so the key handler and game update do not
            // run against a half-drawn frame.
            while (painting == 1) {
                Thread.yield();
            }
            dispatchPendingKey();
            // While playing, a game with no paint for 12 seconds is treated as hidden and paused
            // instead of advanced.
            if (screenState == 6 && paused == 0) {
                if (lastPaintTime + 12000L < now) {
                    hideNotify();
                } else {
                    SlotGame.updateGame();
                }
            }
            repaint();
            serviceRepaints();
            // Sleeps only the remainder of frameDelay, e.g. with an 80 ms delay and 30 ms of work
            // it sleeps 50 ms; a frame slower than the delay does not sleep at all.
            long elapsed = System.currentTimeMillis() - now;
            if (elapsed < frameDelay) {
                try {
                    Thread.sleep(frameDelay - elapsed);
                } catch (Exception ignored) {
                }
            }
        }

        // After the loop ends, sound is stopped before the MIDlet is destroyed.
        if (sound != null) {
            SoundManager.stopAll();
        }
        midlet.destroyApp(false);
    }

    /**
     * Runs once; initialized is set only at the very end, so an exception part way leaves it 0,
     * splashStartTime stays 0 and key dispatch stays disabled.
     */
    private void loadAssets() {
        try {
            if (initialized == 1) {
                return;
            }

            labelFont = GraphicsUtil.createFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            spaceWidth = GraphicsUtil.charWidth(labelFont, ' ');
            labelFontHeight = labelFont.getHeight();

            // Screens 120 pixels or smaller in either direction get small fonts for the title,
            // score and entry text.
            if (screenHeight <= 120 || screenWidth <= 120) {
                titleFont = GraphicsUtil.createFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                scoreFont = GraphicsUtil.createFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                entryFont = GraphicsUtil.createFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
            } else {
                titleFont = GraphicsUtil.createFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
                scoreFont = GraphicsUtil.createFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
                entryFont = GraphicsUtil.createFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
            }

            setLoadProgress(0, "[init Menu]");
            // The config must be read before the SoundManager exists so the stored mute choice can
            // be applied at once.
            hasConfig = loadConfig();
            setLoadProgress(5, null);

            sound = new SoundManager(5);
            if (hasConfig == 1 && soundOff == 1) {
                SoundManager.setMuted(true);
            }
            setLoadProgress(10, null);
            // Progress text only changes when the value rises, so this "[init Device]" label at an
            // unchanged 10 is never shown.
            setLoadProgress(10, "[init Device]");
            setLoadProgress(14, null);
            setLoadProgress(17, null);

            setLoadProgress(21, "[reading Scores]");
            highScores = new HighScoreTable("HiS", 10);
            setLoadProgress(28, null);

            // An empty table gets the default scores from SlotGame.
            if (highScores.size() == 0) {
                setLoadProgress(35, null);
                SlotGame.loadHighScores();
            }

            setLoadProgress(42, "[loading Language]");
            setLoadProgress(56, "[loading Images]");
            setLoadProgress(63, null);
            setLoadProgress(70, null);
            SlotGame.loadAssets();
            arrowWidth = GraphicsUtil.charWidth(titleFont, '>');
            setLoadProgress(100, "");
            System.gc();
            // Marks the moment loading ended; drawSplash leaves the splash one second later.
            splashStartTime = System.currentTimeMillis();
            initialized = 1;
        } catch (Exception ignored) {
        }
    }

    /**
     * Reads the Cfg record in the exact field order saveConfig writes; a leading zero byte or a
     * missing record returns 0, and a read failing part way returns 0 though earlier fields are
     * already assigned.
     */
    private static byte loadConfig() {
        byte[] data;
        if ((data = GraphicsUtil.loadRecord("Cfg")) == null) {
            return 0;
        }
        ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
        DataInputStream dataIn = new DataInputStream(byteIn);
        boolean loaded = false;
        try {
            if (dataIn.readByte() != 0) {
                credits = dataIn.readInt();
                soundOff = dataIn.readByte();
                savedFlag = dataIn.readByte();
                playerName = dataIn.readUTF();
                savedLevel = dataIn.readInt();
                savedCounter = dataIn.readInt();
                savedTotal = dataIn.readInt();
                loaded = true;
            }
        } catch (Exception ignored) {
        }
        try {
            dataIn.close();
        } catch (Exception ignored) {
        }
        try {
            byteIn.close();
        } catch (Exception ignored) {
        }
        return loaded ? (byte) 1 : (byte) 0;
    }

    /**
     * Writes a 1 marker byte followed by credits, sound flag, saved flag, player name and the
     * three saved game values; loadConfig depends on this order, so both must change together.
     */
    public static void saveConfig() {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(byteOut);
        try {
            dataOut.writeByte(1);
            dataOut.writeInt(credits);
            dataOut.writeByte(soundOff);
            dataOut.writeByte(savedFlag);
            dataOut.writeUTF(playerName);
            dataOut.writeInt(savedLevel);
            dataOut.writeInt(savedCounter);
            dataOut.writeInt(savedTotal);
            GraphicsUtil.saveRecord("Cfg", byteOut.toByteArray());
            hasConfig = 1;
        } catch (Exception ignored) {
        }
        try {
            dataOut.close();
        } catch (Exception ignored) {
        }
        try {
            byteOut.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * Keeps progress strictly increasing and capped at 100; a call at or below the current value
     * is ignored entirely, text included, otherwise the splash is repainted synchronously.
     */
    public final void setLoadProgress(int progress, String text) {
        if (progress <= loadProgress) {
            return;
        }
        loadProgress = progress > 100 ? 100 : progress;
        if (text != null) {
            loadingText = text;
        }
        repaint();
        serviceRepaints();
    }

    /**
     * Marks a game as in progress so the menu offers "Continue" afterwards.
     */
    private void startNewGame() {
        SlotGame.startNewGame();
        setScreenState(6);
        paused = 0;
        hasSavedGame = 1;
    }

    /**
     * Called at game end; a qualifying score whose table position is 0 goes straight to the table,
     * any other qualifying score opens name entry, and a non-qualifying one returns to the menu.
     */
    public final void handleGameOver(boolean qualifies, int score) {
        hasSavedGame = 0;
        int nextState;
        if (qualifies) {
            if (highScores.indexFor(score) == 0) {
                nextState = 8;
            } else {
                // Clearing alphabet makes drawNameEntry rebuild its layout and reload the name on
                // its next paint.
                cursorPos = 0;
                submitDone = submitRequested = 0;
                alphabet = null;
                pendingScore = score;
                nextState = 7;
            }
        } else {
            nextState = 3;
        }
        setScreenState(nextState);
    }

    /**
     * Switching to the current state does nothing, so the setup below runs only on real changes.
     */
    private static void setScreenState(int state) {
        if (screenState == state) {
            return;
        }
        needsRedraw = 1;
        if (state == 6) {
            menuLabel = "Menu";
            rightLabel = "Start";
            menuLabelWidth = labelFont.stringWidth(menuLabel);
            // In game the layout area gives up the width of the "Menu" label plus a space and one
            // label-font line of height for the soft-key labels.
            layoutWidth = screenWidth - menuLabelWidth - spaceWidth;
            layoutHeight = screenHeight - labelFontHeight;
        } else if (state == 7) {
            okLabel = "ok";
            cancelLabel = "cancel";
            okLabelWidth = labelFont.stringWidth(okLabel);
            cancelLabelWidth = labelFont.stringWidth(cancelLabel);
        }
        if (state == 3) {
            menuDirty = 1;
        } else if (state == 8) {
            // Dropping the rows makes drawHighScores rebuild them from the current table.
            scoreRows = null;
        }
        screenState = state;
        needsFullRepaint = true;
        // The game screen runs at the game's spin speed, every other screen at 80 ms per frame.
        frameDelay = screenState == 6 ? SlotGame.spinSpeed : 80;
        System.gc();
    }

    /**
     * Pauses a running game, clears held keys and stops all sound when the canvas is hidden; run
     * also calls it when game paints stall.
     */
    public final void hideNotify() {
        if (screenState == 6 && paused == 0) {
            if (slots != null) {
                SlotGame.stopSound();
            }
            paused = 1;
        }

        KeyCodes.keyMask = 0;
        if (sound != null) {
            SoundManager.stopAll();
        }
    }

    /**
     * On becoming visible again, forces full repaints and moves a running game back to the menu in
     * a paused state.
     */
    public final void showNotify() {
        needsFullRepaint = true;
        menuDirty = 1;
        menuNeedsRefresh = 1;

        if (screenState == 6) {
            if (paused == 0) {
                if (slots != null) {
                    SlotGame.stopSound();
                }
                paused = 1;
            }
            setScreenState(3);
        }

        KeyCodes.keyMask = 0;
    }

    /**
     * The painting flag is tested and set under the canvas lock so two paints cannot both enter;
     * busy being set means a key handler is running on the game thread.
     */
    public final void paint(Graphics graphics) {
        synchronized (this) {
            if (painting == 1 || busy) {
                lastPaintTime = System.currentTimeMillis();
                return;
            }
            painting = 1;
        }
        currentGraphics = graphics;
        if (titleFont != null) {
            GraphicsUtil.setFont(currentGraphics, titleFont);
        }
        // Each paint starts from a full-screen clip because the name entry and score screens
        // narrow it.
        currentGraphics.setClip(0, 0, screenWidth, screenHeight);
        switch (screenState) {
            case 0:
                drawSplash(currentGraphics);
                break;
            case 3:
                drawMenu(currentGraphics);
                break;
            case 4:
                drawHelp(currentGraphics);
                break;
            case 5:
                drawGallery(currentGraphics);
                break;
            case 6:
                if (paused == 0) {
                    drawGameScreen(currentGraphics);
                } else {
                    SlotGame.reloadStateImages();
                    paused = 0;
                }
                break;
            case 7:
                drawNameEntry(currentGraphics);
                drawNameEntryButtons(currentGraphics);
                break;
            case 8:
                drawHighScores(currentGraphics);
                break;
            case 9:
                if (needsFullRepaint) {
                    GraphicsUtil.setColorRgb(currentGraphics, 0, 0, 0);
                    currentGraphics.fillRect(0, 0, screenWidth, screenHeight);
                }
                // The exit screen only blacks out the display and tells the run loop to stop.
                exitRequested = 1;
                break;
        }
        lastPaintTime = System.currentTimeMillis();
        painting = 0;
    }

    /**
     * Both soft-key buttons share one width, the wider of the two labels plus a space, with "ok"
     * on the left and "cancel" on the right, each label centered in its box.
     */
    private static void drawNameEntryButtons(Graphics graphics) {
        if (screenState == 7) {
            int labelWidth = (cancelLabelWidth > okLabelWidth ? cancelLabelWidth : okLabelWidth) + spaceWidth;
            GraphicsUtil.setFont(graphics, labelFont);
            GraphicsUtil.setColor(graphics, 16711680);
            graphics.fillRoundRect(screenWidth - labelWidth, screenHeight - labelFontHeight, labelWidth, labelFontHeight, 5, 5);
            GraphicsUtil.setColor(graphics, 16777215);
            GraphicsUtil.drawText(graphics, cancelLabel, screenWidth - labelWidth + (labelWidth - cancelLabelWidth) / 2, 2 + screenHeight - labelFontHeight, 0);
            GraphicsUtil.setColor(graphics, 16711680);
            graphics.fillRoundRect(0, screenHeight - labelFontHeight, labelWidth, labelFontHeight, 5, 5);
            GraphicsUtil.setColor(graphics, 16777215);
            GraphicsUtil.drawText(graphics, okLabel, (labelWidth - okLabelWidth) / 2, 2 + screenHeight - labelFontHeight, 0);
        }
    }

    /**
     * After the first game frame, later frames are drawn as partial updates.
     */
    private static void drawGameScreen(Graphics graphics) {
        SlotGame.paint(graphics, needsFullRepaint);
        if (screenState == 6) {
            needsFullRepaint = false;
            frameDelay = SlotGame.spinSpeed;
        }
    }

    /**
     * Re-reads the canvas size each splash paint since the screen can report its final size only
     * once shown.
     */
    private final void drawSplash(Graphics graphics) {
        Font splashFont = GraphicsUtil.createFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        GraphicsUtil.setFont(graphics, splashFont);
        GraphicsUtil.setColor(graphics, 16777215);
        screenWidth = getWidth();
        screenHeight = getHeight();
        if (splashStartTime != 0L && splashStartTime + 1000L < System.currentTimeMillis()) {
            leaveSplash();
            return;
        }
        graphics.fillRect(0, 0, screenWidth, screenHeight);

        if (logoImage != null) {
            GraphicsUtil.drawImage(graphics, logoImage, 0, (screenHeight - (logoImage.getHeight() + progressImage.getHeight() + 3)) / 2, Graphics.HCENTER);
        }
        if (progressImage != null && loadProgress != 0) {
            // The bar is revealed from the middle outwards by covering both ends; e.g. a 100 pixel
            // image at 40% gives 100*40/100 = 40 visible, so gap = 30 covers x..x+30 and
            // x+70..x+100.
            int gap = (progressImage.getWidth() - progressImage.getWidth() * loadProgress / 100) / 2;
            int y = (screenHeight - (logoImage.getHeight() + progressImage.getHeight() + 3)) / 2 + logoImage.getHeight() + 3;
            int x = (screenWidth - progressImage.getWidth()) / 2;
            GraphicsUtil.drawImage(graphics, progressImage, x, y, 0);
            if (loadProgress < 100) {
                GraphicsUtil.setColor(graphics, 16777215);
                graphics.fillRect(x, y, gap, progressImage.getHeight());
                GraphicsUtil.setColor(graphics, 16777215);
                graphics.fillRect(x + progressImage.getWidth() - gap, y, gap, progressImage.getHeight());
            }
        }
        if (loadingText != null) {
            GraphicsUtil.setColor(graphics, 0);
            GraphicsUtil.drawText(graphics, loadingText, 0, screenHeight - splashFont.getHeight() - 10, Graphics.HCENTER);
        }
    }

    /**
     * Fills currentMenuLabel from menuIndex (main menu) or subMenuIndex (second mode), and flags
     * the label area for re-layout.
     */
    private static void updateMenuLabel() {
        String text;
        menuNeedsRefresh = 1;
        if (menuMode == 0) {
            switch (menuIndex) {
                case 0:
                    if (hasSavedGame == 1) {
                        text = "Continue";
                        break;
                    }
                    // Without a saved game the Continue slot falls through to "New Game" and
                    // menuIndex is moved to 1.
                    menuIndex = 1;
                case 1:
                    text = "New Game";
                    break;
                case 2:
                    text = "Help";
                    break;
                case 3:
                    text = "Gallery";
                    break;
                case 4:
                    text = new StringBuffer().append("Sound: ").append(soundOff == 1 ? "off" : "on").toString();
                    break;
                case 5:
                    text = "High Scores";
                    break;
                case 6:
                    text = "Exit Game";
                    break;
                default:
                    return;
            }
            currentMenuLabel = text;
            return;
        }
        if (menuMode == 1) {
            // In the second mode index 0 shows the first difficulty name and any higher index
            // shows "Back".
            currentMenuLabel = subMenuIndex < 1 ? difficultyNames[subMenuIndex] : "Back";
        }
    }

    /**
     * Draws rows of arrows on both sides of the menu label that slide one pixel a frame, with each
     * arrow one step further along colors; the index advances by one per call so the gradient also
     * moves. With animate set, left arrows are '>' and right arrows '<', otherwise the reverse.
     */
    private static void drawCarousel(Graphics graphics, int[] colors, int highlightColor, boolean animate) {
        int startIndex = carouselIndex;
        // Left arrows start one and a half arrow widths plus visibleCount arrows left of the label
        // text.
        int startX = menuTextX - arrowWidth - arrowWidth / 2 - visibleCount * arrowWidth;
        if (++carouselIndex >= colors.length) {
            carouselIndex = 0;
        }
        if (animate) {
            if (++scrollOffset >= arrowWidth) {
                scrollOffset = 0;
            }
        } else {
            if (--scrollOffset < 0) {
                scrollOffset = arrowWidth - 1;
            }
        }
        // The left pass walks the colors away from startIndex; the label then takes the colour
        // reached there unless highlightColor is given, and the right pass continues from that
        // same index so the gradient runs across.
        int index = startIndex;
        for (int i = 0; i < visibleCount; ++i) {
            char character;
            if (animate) {
                if (--index < 0) {
                    index = colors.length - 1;
                }
                GraphicsUtil.setColor(graphics, colors[index]);
                character = '>';
            } else {
                if (++index >= colors.length) {
                    index = 0;
                }
                GraphicsUtil.setColor(graphics, colors[index]);
                character = '<';
            }
            GraphicsUtil.drawChar(graphics, character, startX + i * arrowWidth + scrollOffset, menuTextY, 0);
        }

        GraphicsUtil.setColor(graphics, highlightColor == -1 ? colors[index] : highlightColor);
        GraphicsUtil.drawText(graphics, currentMenuItem, menuTextX, menuTextY, 128);

        // With menuTextX centring the label, screenWidth - menuTextX is the label's right edge, so
        // right arrows start one and a half arrow widths past it.
        int rightStart = screenWidth - menuTextX + arrowWidth + arrowWidth / 2;
        for (int i = 0; i < visibleCount; ++i) {
            if (animate) {
                GraphicsUtil.setColor(graphics, colors[index]);
                GraphicsUtil.drawChar(graphics, '<', rightStart + i * arrowWidth - scrollOffset, menuTextY, 0);
                if (++index >= colors.length) {
                    index = 0;
                }
            } else {
                GraphicsUtil.setColor(graphics, colors[index]);
                GraphicsUtil.drawChar(graphics, '>', rightStart + i * arrowWidth - scrollOffset, menuTextY, 0);
                if (--index < 0) {
                    index = colors.length - 1;
                }
            }
        }
    }

    /**
     * Rebuilds the label when marked dirty, after a full repaint request or before the first label
     * exists, and computes the bottom text line once.
     */
    private static void drawMenu(Graphics graphics) {
        int drawY;
        if (menuDirty == 1 || needsFullRepaint || currentMenuLabel == null) {
            if (needsRedraw == 1) {
                needsRedraw = 0;
            }
            updateMenuLabel();
            needsFullRepaint = true;
            menuDirty = 0;
            if (menuY == 0) {
                menuY = screenHeight - GraphicsUtil.getFont(graphics).getHeight();
                if (menuY + GraphicsUtil.getFont(graphics).getHeight() > screenHeight) {
                    menuY = screenHeight - GraphicsUtil.getFont(graphics).getHeight();
                }
            }
        }

        if (menuNeedsRefresh == 1) {
            menuNeedsRefresh = 0;
            // Centres the label and fills each margin with arrows; e.g. screen 176, label 60 wide,
            // arrow 6 gives menuTextX 58 and visibleCount 58/6+1 = 10.
            menuTextX = (screenWidth - GraphicsUtil.getFont(graphics).stringWidth(currentMenuLabel)) / 2;
            menuTextY = menuY;
            visibleCount = menuTextX / arrowWidth + 1;
            currentMenuItem = currentMenuLabel;
            GraphicsUtil.setColor(graphics, 0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            drawY = 1;
        } else {
            drawY = needsFullRepaint ? 1 : 0;
        }

        // SlotGame draws the menu background and may return a non-zero y to move the label line.
        if ((drawY = SlotGame.drawMenu(graphics, drawY != 0)) != 0) {
            menuTextY = drawY;
        }

        graphics.setClip(0, 0, screenWidth, screenHeight);
        needsFullRepaint = false;
        drawCarousel(graphics, colorCycle, 16777215, true);
    }

    /**
     * Shows a wait screen on the first paint after entering help; the next paint builds and lays
     * out the text, so the message is visible during the layout.
     */
    private static void drawHelp(Graphics graphics) {
        if (needsRedraw == 1) {
            if (waitPhase == 0) {
                waitPhase = 1;
                GraphicsUtil.setColor(graphics, 13158);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                GraphicsUtil.setColor(graphics, 16777215);
                String loadingText = "Please wait ...";
                GraphicsUtil.drawText(graphics, loadingText, (screenWidth - GraphicsUtil.getFont(graphics).stringWidth(loadingText)) / 2, (screenHeight - GraphicsUtil.getFont(graphics).getHeight()) / 2, 0);
                return;
            }
            waitPhase = 0;
            lastHelpScroll = -1;
            needsRedraw = 0;
            textPanel.clear();
            textPanel.setText("%bThe game%b\n\nSlotmachine\nThe slotmachine has 5 slots.  Depending on your bet there are 1-9 winlines.  These winlines are shown when changing the bet. If there are three Slots showing a dollar symbol one of the two bonusgames starts.\n\nPictureboard\nAfter all pieces of a picture have been bought it is available in the gallery.\nThe next picture is more expensiv than the previous one. Each piece is worth 2 more credits.\n\nBonusgame\nIn each round can one of three cards can be uncovered.  There are two prices and one rivet under the cards.  If you pick the rivet the bonusgame ends.\n\nWheel of fortune\nThe arrow can  be turned with variable strength.  If it stops on an empty field, the game ends.%bControls%b\n\nSlotmachine\nUP/2 - DOWN/8 - increase or decrease bet\nOK/5 - spin slots\n * - show pictureboard\n\nPictureboard\nThe selection rectangle can be move with the direction keys or the keys 4-6-2-8. OK/5 buys the respective section.  * the key hides the pictureboard.\nBonusgame\n1 - choose first card\n2 - choose second card\n3 - choose third card\n\nWheel of fortune\nOK/5 starts the powerbar.  When pressing the key again the arrow starts to spin with corresponding speed.\nHave Fun\n\nAbout\n(c) 2006 Northwind Games, Bluefield Studio\n\nNORTHWIND, NORTHWIND CROWN, GOLD STAR and SILVER STAR are trademarks of EXAMPLE HOLDINGS, INC. Used by permission.\n\nPublished and developed by Bluefield Studio.\n V1.3.1");
            GraphicsUtil.layoutTextPanel(textPanel, screenWidth, screenHeight);
        }

        // Redraws the whole page only when a full repaint is pending or the panel scrolled since
        // the last paint.
        if (needsFullRepaint || lastHelpScroll != textPanel.scrollOffset) {
            lastHelpScroll = textPanel.scrollOffset;
            needsFullRepaint = false;
            GraphicsUtil.setColor(graphics, 13158);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            GraphicsUtil.setColor(graphics, 16777215);
            textPanel.paint(graphics, true, true);
        }
    }

    /**
     * Returns the first position of the character in alphabet, or 0 when absent, so unknown name
     * characters start at the alphabet's first letter.
     */
    private static int alphabetIndex(char target) {
        for (int i = 0; i < alphabet.length(); ++i) {
            if (alphabet.charAt(i) == target) {
                return i;
            }
        }
        return 0;
    }

    private static void clearBackground(Graphics graphics) {
        GraphicsUtil.setColor(graphics, 13158);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
    }

    /**
     * Lays out the screen once per entry (alphabet null), then on later paints either performs a
     * two-frame submit or redraws the name row with its moving cursor.
     */
    private void drawNameEntry(Graphics graphics) {
        int clipY;
        int clipW;
        int clipX;
        int clipH;
        GraphicsUtil.setFont(graphics, entryFont);
        if (alphabet == null) {
            alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ.,_+-#!?/\\()=\\s";
            highScoreTitle = "High Score";
            positionText = new StringBuffer().append("Position: ").append(highScores.indexFor(pendingScore)).toString();
            int charIndex = 0;
            // Copies the stored name into the five slots and pads any left over with the
            // alphabet's first character.
            for (charIndex = 0; charIndex < nameChars.length && charIndex < playerName.length(); ++charIndex) {
                nameChars[charIndex] = playerName.charAt(charIndex);
            }

            for (; charIndex < nameChars.length; ++charIndex) {
                nameChars[charIndex] = alphabet.charAt(0);
            }
            cursorLetter = alphabetIndex(nameChars[cursorPos]);

            letterWidth = 0;
            for (int i = 0; i < alphabet.length(); ++i) {
                int charWidth = GraphicsUtil.charWidth(entryFont, alphabet.charAt(i));
                if (charWidth > letterWidth) {
                    letterWidth = charWidth;
                }
            }

            // The letter cell is made even so the cursor chevrons split into two equal halves.
            if ((letterWidth & 1) != 0) {
                ++letterWidth;
            }

            letterHeight = entryFont.getHeight();
            cursorWidth = letterWidth;
            cursorWidth &= -2;
            // Space left after five cells and a one-cell margin each side is shared among the four
            // gaps, capped at one cell; e.g. width 176, cell 12: 176-60-24 = 92, 92/4 = 23, capped
            // to 12, so nameStartX = (176-60-48)/2 = 34.
            letterSpacing = screenWidth - letterWidth * nameChars.length - 2 * letterWidth;
            if (letterSpacing > 0) {
                letterSpacing /= nameChars.length - 1;
                if (letterSpacing > letterWidth) {
                    letterSpacing = letterWidth;
                }
            } else {
                letterSpacing = 0;
            }

            nameStartX = (screenWidth - letterWidth * nameChars.length - letterSpacing * (nameChars.length - 1)) / 2;
            titleTextX = (screenWidth - titleFont.stringWidth(highScoreTitle)) / 2;
            positionTextX = (screenWidth - titleFont.stringWidth(positionText)) / 2;
            // The name sits two thirds down; the title and position lines are spaced in the area
            // above it.
            nameY = screenHeight * 2 / 3;
            titleTextY = (nameY - 2 * letterHeight) / 2;
            positionTextY = (nameY - titleTextY - letterHeight) / 2 + titleTextY;
        }

        // Submitting spans two paints: this one shows a wait message, the next saves the name and
        // score and opens the table.
        if (submitRequested == 1) {
            submitRequested = 0;
            submitDone = 1;
            clearBackground(graphics);
            GraphicsUtil.setFont(graphics, labelFont);
            GraphicsUtil.setColor(graphics, 16777215);
            GraphicsUtil.drawText(graphics, "Please wait ...", 0, 0, 0x80 | Graphics.HCENTER | Graphics.VCENTER);
        } else if (submitDone == 1) {
            submitDone = 0;
            // The highlight row is taken before the score is inserted, turning the one-based
            // position into a zero-based row.
            highlightRow = highScores.indexFor(pendingScore) - 1;
            // The full five-character name, padding included, is kept for the config, while the
            // table gets it trimmed.
            playerName = new String(nameChars);
            saveConfig();
            highScores.add(playerName.trim(), pendingScore);
            highScores.save();
            setScreenState(8);
        } else {
            if (needsFullRepaint) {
                needsFullRepaint = false;
                clipX = 0;
                clipY = 0;
                clipW = screenWidth;
                clipH = screenHeight;
            } else {
                // Partial repaints clip to the name row with one cell of margin on each side,
                // starting one letter height above it and three letters tall, which covers both
                // cursor chevrons.
                clipX = nameStartX - letterWidth;
                clipY = nameY - letterHeight;
                clipW = letterWidth * (nameChars.length + 2) + (nameChars.length - 1) * letterSpacing;
                clipH = 3 * entryFont.getHeight();
            }
            graphics.setClip(clipX, clipY, clipW, clipH);

            clearBackground(graphics);
            GraphicsUtil.setColor(graphics, 16777215);
            for (int charIndex = 0; charIndex < nameChars.length; ++charIndex) {
                int charOffset = 1 + (letterWidth - GraphicsUtil.charWidth(entryFont, nameChars[charIndex])) / 2;
                GraphicsUtil.setColor(graphics, 16777215);
                GraphicsUtil.drawChar(graphics, nameChars[charIndex], nameStartX + charIndex * letterWidth + charIndex * letterSpacing + charOffset, nameY, 128);
            }

            if (++colorIndex >= colorCycle.length) {
                colorIndex = 0;
            }

            GraphicsUtil.setFont(graphics, titleFont);
            GraphicsUtil.setColor(graphics, 16777215);
            GraphicsUtil.drawText(graphics, highScoreTitle, titleTextX, titleTextY, 128);
            GraphicsUtil.drawText(graphics, positionText, positionTextX, positionTextY, 128);
            GraphicsUtil.setFont(graphics, entryFont);
            GraphicsUtil.setColor(graphics, colorCycle[colorIndex]);
            // cursorBlink cycles from 2 up to cursorWidth/4+2 and back to 2, so the chevrons drift
            // away from the letter and snap back.
            if (cursorBlink++ >= cursorWidth / 4 + 2) {
                cursorBlink = 2;
            }

            int charX = 1 + (letterWidth - GraphicsUtil.charWidth(entryFont, nameChars[cursorPos])) / 2;
            int startX = nameStartX + cursorPos * letterWidth + cursorPos * letterSpacing;
            // Each chevron is drawn at three x offsets to make it three pixels thick: one pointing
            // up above the letter and one pointing down below it.
            for (int i = -1; i < 2; ++i) {
                graphics.drawLine(startX + i, nameY - cursorBlink, startX + cursorWidth / 2 + i, nameY - cursorBlink - cursorWidth / 2);
                graphics.drawLine(startX + cursorWidth / 2 + i, nameY - cursorBlink - cursorWidth / 2, startX + cursorWidth + i, nameY - cursorBlink);
                graphics.drawLine(startX + i, nameY + cursorBlink + letterHeight, startX + cursorWidth / 2 + i, nameY + cursorBlink + letterHeight + cursorWidth / 2);
                graphics.drawLine(startX + cursorWidth / 2 + i, nameY + cursorBlink + letterHeight + cursorWidth / 2, startX + cursorWidth + i, nameY + cursorBlink + letterHeight);
            }

            GraphicsUtil.setColor(graphics, colorCycle[colorIndex]);
            GraphicsUtil.drawChar(graphics, nameChars[cursorPos], startX + charX, nameY, 128);
        }
    }

    /**
     * Builds fixed-width rows from the table once, then each frame redraws only the list window,
     * scrolling it and shading rows from colorCycle.
     */
    private static void drawHighScores(Graphics graphics) {
        GraphicsUtil.setFont(graphics, scoreFont);
        if (scoreRows == null) {
            StringBuffer label = new StringBuffer(16);
            StringBuffer score = new StringBuffer(16);
            scoreRows = new StringBuffer[highScores.size()];
            for (int row = 0; row < scoreRows.length; ++row) {
                scoreRows[row] = new StringBuffer(20);
            }

            for (int rank = 1; rank <= highScores.size(); ++rank) {
                label.setLength(0);
                label.append(highScores.getLabel(rank));

                // Names are padded and cut to exactly five characters so every score starts at the
                // same column.
                for (int j = label.length(); j < 5; ++j) {
                    label.append(' ');
                }

                label.setLength(5);
                score.setLength(0);
                score.append(highScores.getScore(rank));
                // Scores are left-padded to the digit count of the rank-1 score.
                if (rank == 1) {
                    scoreLength = score.length();
                } else {
                    for (int j = score.length(); j < scoreLength; ++j) {
                        score.insert(0, ' ');
                    }
                }

                scoreRows[rank - 1].append(label);
                scoreRows[rank - 1].append(score);
            }

            highScoresTitle = "High Scores";
            titleX = (screenWidth - scoreFont.stringWidth(highScoresTitle)) / 2;
            rowHeight = scoreFont.getHeight();
            scoreListHeight = scoreRows.length * rowHeight;
            scoreColumnWidth = screenWidth - 14;
            scoreX = (screenWidth - scoreColumnWidth) / 2;
            rowLength = scoreRows[0].length();
            headerHeight = 3 * rowHeight;
            visibleHeight = screenHeight - headerHeight - rowHeight;
            // Rows get half a line of extra spacing, then any spare window height is spread across
            // them; e.g. height 12 becomes 18, ten rows make 180, and a 200 pixel window adds
            // (200-180-1)/10 = 1 for 19.
            rowHeight += rowHeight / 2;
            scoreListHeight = scoreRows.length * rowHeight;
            if (scoreListHeight < visibleHeight) {
                rowHeight += (visibleHeight - scoreListHeight - 1) / scoreRows.length;
                scoreListHeight = scoreRows.length * rowHeight;
            }

            scrollY = visibleHeight;
            titleY = (headerHeight - rowHeight) / 2;
            if (titleY <= 0) {
                titleY = 1;
            }
        }

        // A full repaint clears the whole screen before clipping to the list window; otherwise
        // only the window is cleared.
        if (needsFullRepaint) {
            needsFullRepaint = false;
            graphics.setClip(0, 0, screenWidth, screenHeight);
            clearBackground(graphics);
            graphics.setClip(0, headerHeight - 1, screenWidth, visibleHeight + 1);
        } else {
            graphics.setClip(0, headerHeight - 1, screenWidth, visibleHeight + 1);
            clearBackground(graphics);
        }

        if (++colorIndex >= colorCycle.length) {
            colorIndex = 0;
        }

        // Scroll the list up and back down, reversing direction at either end
        if (scrollDirection != 0) {
            // Scrolling down happens only for a list taller than its window, until its top returns
            // to the window top; a list that fits stays at the top once the direction flips.
            if (visibleHeight - scoreListHeight < 0) {
                ++scrollY;
                if (scrollY >= 0) {
                    scrollDirection ^= 1;
                }
            }
        } else if (visibleHeight - scoreListHeight > 0) {
            // A list that fits rises until its top reaches the window top.
            --scrollY;
            if (scrollY <= 0) {
                scrollDirection ^= 1;
            }
        } else {
            // A longer list rises until its bottom passes the window bottom.
            --scrollY;
            if (scrollY < visibleHeight - scoreListHeight) {
                scrollDirection ^= 1;
            }
        }

        int colorOffset = colorIndex;
        for (int rank = 0; rank < scoreRows.length; ++rank) {
            int rowY = scrollY + headerHeight + rank * rowHeight;
            // Only rows at least partly inside the window are drawn, each one colour step further
            // so the shading runs with the scroll direction.
            if (headerHeight <= rowY + rowHeight && headerHeight + visibleHeight >= rowY) {
                String rowText = scoreRows[rank].toString();
                if (scrollDirection == 0) {
                    if (--colorOffset < 0) {
                        colorOffset = colorCycle.length - 1;
                    }
                } else if (++colorOffset >= colorCycle.length) {
                    colorOffset = 0;
                }

                int suffixStart = rowLength - scoreLength;
                for (suffixStart = rowLength - scoreLength; suffixStart < scoreLength && rowText.charAt(suffixStart) == ' '; ++suffixStart) {
                }

                int color;
                if (rank == highlightRow) {
                    // The new entry's row has its high red bits forced on to set it apart.
                    color = colorCycle[colorOffset] | 15728640;
                } else {
                    color = colorCycle[colorOffset];
                }
                GraphicsUtil.setColor(graphics, color);
                GraphicsUtil.drawSubstring(graphics, rowText, 0, 5, scoreX, rowY, 0);
                // The score is right-aligned to the column's right edge using its measured width.
                GraphicsUtil.drawSubstring(graphics, rowText, suffixStart, rowText.length() - suffixStart, scoreX + scoreColumnWidth - scoreFont.substringWidth(rowText, suffixStart, rowText.length() - suffixStart), rowY, 0);
            }
        }

        graphics.setClip(0, 0, screenWidth, screenHeight);
        GraphicsUtil.setColor(graphics, 13158);
        // Repaints background bands just above and below the list window to cover the edges of
        // rows that crossed them.
        graphics.fillRect(0, headerHeight - 1 - rowHeight, screenWidth, rowHeight);
        graphics.fillRect(0, headerHeight - 1 + visibleHeight + 1, screenWidth, rowHeight);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        GraphicsUtil.setColor(graphics, colorCycle[colorIndex]);
        GraphicsUtil.drawText(graphics, highScoresTitle, titleX, titleY, 128);
    }

    /**
     * Runs on the system event thread: it only records the key state and buffers the code for the
     * game thread.
     */
    public final void keyPressed(int key) {
        KeyCodes.addKeyMask(key);
        if (key != 0) {
            pendingKey = key;
        }
    }

    public final void keyReleased(int key) {
        KeyCodes.removeKeyMask(key);
    }

    /**
     * Takes the buffered key under the lock and sets busy so no paint starts while the handler
     * changes screen state; keys are ignored until loading has finished.
     */
    private void dispatchPendingKey() {
        int key;
        synchronized (this) {
            if (pendingKey == 0 || initialized == 0 || painting == 1 || busy) {
                return;
            }
            key = pendingKey;
            pendingKey = 0;
            busy = true;
        }
        switch (screenState) {
            case 0:
                skipSplashIfLoaded();
                break;
            case 3:
                handleMenuKey(key);
                break;
            case 4:
                handleHelpKey(key);
                break;
            case 5:
                handleGalleryKey(key);
                break;
            case 6:
                handleGameKey(key);
                break;
            case 7:
                handleNameKey(key);
                break;
            case 8:
                handleScoresKey(key);
                break;
            case 9:
                exitRequested = 1;
                break;
        }
        busy = false;
    }

    /**
     * Goes to the menu and drops the splash images so their memory can be reclaimed.
     */
    private void leaveSplash() {
        setScreenState(3);
        logoImage = null;
        progressImage = null;
        if (soundChannel >= 0) {
            SoundManager.release(soundChannel);
        }
        System.gc();
    }

    /**
     * A key on the splash skips the one-second wait, but only once loading has finished.
     */
    private void skipSplashIfLoaded() {
        if (initialized == 1) {
            leaveSplash();
        }
    }

    /**
     * Down or right moves forward and up or left back through seven menu entries, wrapping and
     * skipping Continue (0) when no game is saved; e.g. moving forward from 6 wraps to 0 and, with
     * no save, goes on to 1.
     */
    private void handleMenuKey(int action) {
        if (KeyCodes.isDown(action) || KeyCodes.isRight(action)) {
            if (menuMode == 0) {
                if (++menuIndex >= 7) {
                    menuIndex = 0;
                }

                if (menuIndex == 0 && hasSavedGame == 0 && ++menuIndex >= 7) {
                    menuIndex = 0;
                }
            } else if (menuMode == 1 && ++subMenuIndex > 1) {
                subMenuIndex = 0;
            }

            updateMenuLabel();
            return;
        }
        if (KeyCodes.isUp(action) || KeyCodes.isLeft(action)) {
            if (menuMode == 0) {
                if (--menuIndex < 0) {
                    menuIndex = 6;
                }

                if (menuIndex == 0 && hasSavedGame == 0 && --menuIndex < 0) {
                    menuIndex = 6;
                }
            } else if (menuMode == 1 && --subMenuIndex < 0) {
                subMenuIndex = 1;
            }

            updateMenuLabel();
            return;
        }

        // Only the left soft key or fire activates the shown entry.
        if (!KeyCodes.isSoftLeft(action) && !KeyCodes.isFire(action)) {
            return;
        }
        if (menuMode == 0) {
            int targetState;
            switch (menuIndex) {
                case 0:
                    setScreenState(6);
                    SlotGame.reloadStateImages();
                    paused = 0;
                    return;
                case 1:
                    // After starting a new game the menu points at Continue, since startNewGame
                    // marks a game as in progress.
                    menuIndex = 0;
                    menuMode = 0;
                    startNewGame();
                    return;
                case 2: {
                    targetState = 4;
                    break;
                }
                case 3: {
                    targetState = 5;
                    break;
                }
                case 4: {
                    boolean mute;
                    if (soundOff == 1) {
                        soundOff = 0;
                        mute = false;
                    } else {
                        soundOff = 1;
                        mute = true;
                    }

                    SoundManager.setMuted(mute);
                    saveConfig();
                    updateMenuLabel();
                    return;
                }
                case 5: {
                    targetState = 8;
                    break;
                }
                case 6: {
                    SoundManager.stopAll();
                    savedCounter = SlotGame.money;
                    savedTotal = SlotGame.totalWinnings;
                    // Exiting stores money and total winnings, with level 7 standing in for the
                    // level once all pictures are unlocked.
                    savedLevel = SlotGame.allPicturesUnlocked ? 7 : SlotGame.level;
                    saveConfig();
                    targetState = 9;
                    break;
                }
                default:
                    return;
            }
            setScreenState(targetState);
            return;
        }
        if (menuMode == 1) {
            menuIndex = 0;
            menuMode = 0;
            if (subMenuIndex < 1) {
                startNewGame();
            } else {
                updateMenuLabel();
            }
        }
    }

    /**
     * Up and down scroll by one, left and right by a page; any other key leaves help and frees its
     * text.
     */
    private void handleHelpKey(int key) {
        if (KeyCodes.isUp(key)) {
            textPanel.scrollBy(-1);
        } else if (KeyCodes.isDown(key)) {
            textPanel.scrollBy(1);
        } else if (KeyCodes.isLeft(key)) {
            textPanel.pageUp();
        } else if (KeyCodes.isRight(key)) {
            textPanel.pageDown();
        } else {
            textPanel.clear();
            setScreenState(3);
        }
    }

    /**
     * The right soft key leaves to the menu; the left soft key is remapped to the device fire key
     * when one exists, and everything else goes to the game.
     */
    private void handleGameKey(int key) {
        if (KeyCodes.isSoftRight(key)) {
            SlotGame.stopSound();
            setScreenState(3);
            return;
        }
        if (KeyCodes.isSoftLeft(key) && KeyCodes.hasFireKey()) {
            key = KeyCodes.getFireKey();
        }
        SlotGame.handleKey(key);
    }

    /**
     * Left and right move the cursor within the five slots and reload its alphabet position; up
     * and down cycle the letter with wraparound, e.g. down from index 0 gives the last character;
     * cancel leaves without saving the score.
     */
    private void handleNameKey(int key) {
        if (KeyCodes.isSoftRight(key)) {
            setScreenState(3);
        } else if (KeyCodes.isLeft(key)) {
            if (cursorPos > 0) {
                --cursorPos;
            }

            cursorLetter = alphabetIndex(nameChars[cursorPos]);
        } else if (KeyCodes.isRight(key)) {
            if (++cursorPos >= 5) {
                cursorPos = 4;
            }

            cursorLetter = alphabetIndex(nameChars[cursorPos]);
        } else if (KeyCodes.isDown(key)) {
            cursorLetter = (cursorLetter > 0 ? cursorLetter : alphabet.length()) - 1;
            nameChars[cursorPos] = alphabet.charAt(cursorLetter);
        } else if (KeyCodes.isUp(key)) {
            if (++cursorLetter >= alphabet.length()) {
                cursorLetter = 0;
            }

            nameChars[cursorPos] = alphabet.charAt(cursorLetter);
        } else if (KeyCodes.isSoftLeft(key) || KeyCodes.isFire(key)) {
            submitRequested = 1;
        }
    }

    private void handleScoresKey(int key) {
        if (KeyCodes.isSoftLeft(key) || KeyCodes.isSoftRight(key) || KeyCodes.isFire(key)) {
            setScreenState(3);
            scoreRows = null;
            System.gc();
        }
    }

    /**
     * The gallery runs at the game's spin speed and draws partial updates after its first frame.
     */
    private static final void drawGallery(Graphics graphics) {
        SlotGame.paintPicturePreview(graphics);
        if (screenState == 5) {
            needsFullRepaint = false;
        }

        frameDelay = SlotGame.spinSpeed;
    }

    /**
     * Public entry for other code to send the display back to the main menu.
     */
    public final void returnToMenu() {
        setScreenState(3);
    }

    private static void handleGalleryKey(int key) {
        SlotGame.changePreview(key);
    }
}
