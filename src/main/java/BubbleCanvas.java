/*
 * Runs the bubble game screen: a grid of up to 7 rows by 8 columns of coloured bubbles sits at the
 * top, a shooter at the bottom throws balls upward, and each hit pops the matching group around
 * the struck cell. Game state advances only inside paint. Each paint call is one frame: it drops
 * new rows on a timer, moves the shooter and balls, tests balls against the grid, steps effect
 * sprites and score popups, draws the HUD, and leaves for a menu once the round is won or lost.
 * The key handlers only set request fields such as moveDirection, fireRequested, aimIndex and
 * paused, which the next paint uses. popConnectedBubbles turns a hit into score changes and effect
 * sprites. restartGame resets a round behind a loading bar, and finishLevel passes the total score
 * to the high-score screens.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All game state lives in fields shared by paint, the key handlers, and the ShotBall and Sprite
 * objects. Those objects are handed this canvas, and the code below reads and writes canvas fields
 * through their canvas reference.
 */
public final class BubbleCanvas extends Canvas {
    private H2O_M2 gameMidlet;
    private Sprite effect;
    /**
     * Active effect sprites. Paint steps and draws each one every frame and removes those marked
     * finished. The win and loss checks wait until this list is empty, so the last pop animations
     * play out first.
     */
    private Vector effects;
    public static MenuFontRenderer menuFontRenderer;
    int screenWidth;
    int screenHeight;
    /**
     * While true, paint only draws the pause banner, and no timer, position or effect advances.
     */
    private boolean paused = false;
    boolean ready = true;
    /**
     * Receives pointsGained plus bonusTotal each time a round is won or lost. restartGame does not
     * clear it, so it builds up across levels.
     */
    int totalScore = 0;
    int scoreDiff = 0;
    int gameFinished = 0;
    int gamesStarted = 0;
    private Random random;
    int frameTick;
    /**
     * Bubble colour for each cell, indexed by row 0..6 from the top and column 0..7. A value of 0
     * means empty, and 1..4 select image index 0..3 in each bubble image set.
     */
    byte[][] colorGrid = new byte[7][8];
    /**
     * Bubble kind for each cell. 1 draws with bubbleStarImages, 3 with bubbleBombImages and 4 with
     * bubbleGlowImages. 5 is a plain bubble with the twinkling marker on top, and 2 or 0 draw
     * plain. The value is only read where colorGrid is non-zero.
     */
    private byte[][] typeGrid = new byte[7][8];
    /**
     * The shooter's anchor point. x stays within 20..screenWidth-20 while moving. y starts at 15
     * px below the screen bottom, and the pose images hang upward from it.
     */
    int shooterX;
    int shooterY;
    /**
     * 0 means idle, 1 left and 2 right. Key presses set it, any key release clears it, and paint
     * applies it as 8 px per frame.
     */
    private int moveDirection;
    private int aimX;
    private int aimY;
    /**
     * A fire key sets this when the power meter has charge. Paint turns it into a launch and
     * clears it once the throw starts. While it is set, a pending new row is held back and the
     * move keys are ignored.
     */
    private boolean fireRequested;
    /**
     * The ball's per-frame step and start point, fixed at launch from shooterX and aimIndex.
     */
    private int shotDx;
    private int shotDy;
    private int shotStartX;
    private int shotStartY;
    /**
     * The number of rows in use. Each paint recomputes it as one more than the lowest non-empty
     * row, and grid drawing and ball tests only look at rows below this count.
     */
    int rowCount;
    /**
     * Set by the drop timer and consumed by the row-insertion step of the same or a later paint.
     */
    private boolean addRowPending;
    private int shooterFrame;
    /**
     * Counts frames since launch. It drives shooterFrame, creates the ball on the third frame and
     * ends the throw on the fourth.
     */
    private int shootPhase;
    private boolean shotLaunched;
    /**
     * Starts at 10. Each blast that strikes the shooter removes one. At 0 the game ends once no
     * effects remain.
     */
    int lives;
    /**
     * Points earned this round. A plain pop adds 100, a star pop takes 25 and a bomb pop takes 50.
     */
    int pointsGained;
    /**
     * Frames between automatic new rows. Each paint picks it from level and rowCount.
     */
    private int rowDropDelay;
    private boolean gameOver;
    /**
     * Points still needed to finish the level. Each pop moves it by the opposite of its
     * pointsGained change, and reaching 0 completes the level once effects are done.
     */
    int targetLeft;
    int level;
    private boolean levelComplete;
    private boolean resetFlag;
    /**
     * Runs 0..4 from far left to far right. It selects both the ball's sideways step and the
     * character pose set.
     */
    private int aimIndex;
    /**
     * Bonus from caught gifts, 500 each. It is added to totalScore when the round ends.
     */
    int bonusTotal;
    /**
     * Set when a bomb cell pops. The next paint requests a new row at once and reveals it cell by
     * cell.
     */
    private boolean bombPopped;
    private int resetCounter;
    Image background;
    private Image[] bubbleImages = new Image[4];
    private Image[] bubbleStarImages = new Image[4];
    private Image[] bubbleBombImages = new Image[4];
    private Image[] bubbleGlowImages = new Image[4];
    Image[] rollImages = new Image[4];
    Image[] blastImages = new Image[4];
    Image[] giftImages = new Image[3];
    private Image hudImage;
    private Image lifeImage;
    private Image[] characterPose0Images = new Image[4];
    private Image[] characterPose1Images = new Image[4];
    private Image[] characterPose2Images = new Image[4];
    private Image[] characterPose3Images = new Image[4];
    private Image[] characterPose4Images = new Image[4];
    Image[] rainImages = new Image[4];
    /**
     * Frames of the blast sheet, stored as {index, x, y, width, height}. Drawing clips to width by
     * height at the target and shifts the sheet by x and y, so only that frame shows.
     */
    int[][] blastClipRects = {
        {0, 0, 0, 11, 14},
        {1, 11, 0, 13, 15},
        {2, 24, 0, 17, 10},
        {3, 41, 0, 17, 9}
    };
    /**
     * Frames of the roll sheet, in the same {index, x, y, width, height} layout. The roll effect
     * in paint reads entries 0, 3 and 4.
     */
    int[][] rollClipRects = {
        {0, 16, 0, 20, 19},
        {1, 36, 0, 20, 19},
        {2, 56, 0, 20, 19},
        {3, 0, 0, 16, 16},
        {4, 76, 0, 14, 15}
    };
    /**
     * Floating Region texts. Kind 1 moves downward from a popped cell, and kinds 2 and 3 drift
     * right or left from the shooter after a blast hit.
     */
    Vector scorePopups = new Vector();
    /**
     * Balls in flight. Paint moves each one, tests it against the grid and removes it once it is
     * done.
     */
    private Vector shotProjectiles = new Vector();
    /**
     * Grid layout in pixels. A cell's top-left corner is gridOriginX + col * cellWidth and
     * gridOriginY + row * cellHeight, before the even-row shift.
     */
    int gridOriginX;
    int gridOriginY;
    int cellWidth;
    int cellHeight;
    /**
     * When false, paint shows the loading bar instead of the game. restartGame clears it, and
     * paint sets it again once the bar is full.
     */
    boolean loaded = true;
    private int poppedCount;
    /**
     * Together with hitEffectTimer, shows the outline image around the shooter for 15 frames after
     * a gift is caught.
     */
    boolean effectActive;
    private int dropTimer;
    /**
     * Throws available, from 0 to 10. Each throw uses one, and paint adds one back every six
     * frames in which no fire key was pressed.
     */
    private int powerMeter;
    private int powerTick;
    /**
     * Set when a type-5 effect finishes. The next paint marks the level complete.
     */
    boolean endRequested;
    private boolean markerActive;
    /**
     * While rowShifting is set, a new top row waits in shiftColors and shiftTypes. Paint copies
     * one cell into row 0 every second frame, and shiftIndex is the next column to copy.
     */
    private boolean rowShifting;
    private int shiftIndex;
    private byte[] shiftColors = new byte[8];
    private byte[] shiftTypes = new byte[8];
    /**
     * Counts frames since the round was won or lost. Once it passes 20, paint hands over to the
     * menu.
     */
    int endDelay;
    /**
     * markerTimer schedules and times the marker star, and markerFrame selects one of the three
     * starImages.
     */
    private int markerTimer;
    private int markerFrame;
    int hitEffectTimer;
    private Image[] starImages = new Image[3];
    private Image outlineImage;

    /**
     * Sets a fixed 176 by 208 layout, fills the first two rows and loads the images. The shooter
     * starts at x = 24 + 4 * 17 = 92 and y = 208 + 15 = 223, so a ball launches from y 183.
     */
    BubbleCanvas(H2O_M2 midlet) {
        FontRenderer.loadFontImages();
        menuFontRenderer = new MenuFontRenderer();
        new BitmapFont();
        random = new Random();
        effects = new Vector();
        gameMidlet = midlet;
        screenWidth = 176;
        screenHeight = 208;
        gridOriginX = 24;
        gridOriginY = 27;
        cellWidth = 17;
        cellHeight = 20;
        shooterX = gridOriginX + 4 * cellWidth;
        shooterY = screenHeight + 15;
        moveDirection = 0;
        aimX = screenWidth / 2;
        aimY = 100;
        lives = 10;
        rowCount = 2;
        level = 1;
        aimIndex = 2;
        bombPopped = false;
        powerMeter = 10;
        // After each row is filled, resolveAdjacentColors rechecks rows 0 and 1. On the first pass
        // row 1 is still empty, so only same-row neighbours of a top-row bomb can change colour.
        for (int row = 0; row < rowCount; row++) {
            int usedStar = 0;
            int usedBomb = 0;
            int usedSilver = 0;
            for (int col = 0; col < 8; col++) {
                int i;
                // random colour 1..4
                colorGrid[row][col] = (byte) (Math.abs(random.nextInt() % 4) + 1);
                // at most one bubble of each special kind per row
                if ((i = Math.abs(random.nextInt() % 2)) == 0) {
                    typeGrid[row][col] = 2;
                } else if (i == 1 || i == 2) {
                    // A 1 from the first draw leads to a second draw of 0..4. Results 1, 3 and 4
                    // give a star, bomb or glow cell if that kind is still unused in the row. Any
                    // other result leaves the cell's type as it was, 0 in the new array, which
                    // draws as a plain bubble.
                    if ((i = Math.abs(random.nextInt() % 5)) == 1 && usedStar == 0) {
                        typeGrid[row][col] = 1;
                        usedStar = 1;
                    } else if (i == 3 && usedBomb == 0) {
                        typeGrid[row][col] = 3;
                        usedBomb = 1;
                    } else if (i == 4 && usedSilver == 0) {
                        typeGrid[row][col] = 4;
                        usedSilver = 1;
                    }
                }
            }
            resolveAdjacentColors();
        }

        // All images load inside one try block. The first file that fails skips every later load,
        // leaving those array slots null, and the exception is only printed.
        try {
            for (int i = 0; i < 4; i++) {
                // Each set holds one image per bubble colour, at index colour - 1. The character
                // sets hold four throw frames each.
                bubbleImages[i] = Image.createImage("/ingame/b" + i + ".png");
                rollImages[i] = Image.createImage("/ingame/r" + i + ".png");
                blastImages[i] = Image.createImage("/ingame/b_blast" + i + ".png");
                bubbleStarImages[i] = Image.createImage("/ingame/bs" + i + ".png");
                bubbleBombImages[i] = Image.createImage("/ingame/bb" + i + ".png");
                bubbleGlowImages[i] = Image.createImage("/ingame/bg" + i + ".png");
                characterPose0Images[i] = Image.createImage("/ingame/char/char0" + i + ".png");
                characterPose1Images[i] = Image.createImage("/ingame/char/char1" + i + ".png");
                characterPose2Images[i] = Image.createImage("/ingame/char/char2" + i + ".png");
                characterPose3Images[i] = Image.createImage("/ingame/char/char3" + i + ".png");
                characterPose4Images[i] = Image.createImage("/ingame/char/char4" + i + ".png");
            }
            for (int i = 0; i < 3; i++) {
                giftImages[i] = Image.createImage("/ingame/gift" + i + ".png");
                starImages[i] = Image.createImage("/ingame/Star" + i + ".png");
            }
            Image.createImage("/ingame/rr.png");
            hudImage = Image.createImage("/ingame/hud.png");
            lifeImage = Image.createImage("/ingame/life.png");
            outlineImage = Image.createImage("/ingame/char/outline.png");
        } catch (Exception ex) {
            System.out.println("Exception in Image " + ex);
        }
    }

    // Keeps bomb bubbles on the top row from sharing a colour with their neighbours.
    private void resolveAdjacentColors() {
        // Only rows 0 and 1 are read or written, so this must run right after a new top row is
        // placed. The top cell's kind chooses the branch. A bomb recolours itself and its same-row
        // neighbours, while any other cell only moves away from a same-coloured bomb directly
        // below it.
        for (int col = 0; col < 8; col++) {
            if (typeGrid[0][col] == 3) {
                // A bomb on the left edge re-rolls away from the cell below it. Then, if the right
                // neighbour shares its colour, that neighbour steps one colour along.
                if (col == 0) {
                    if (colorGrid[0][col] == colorGrid[1][col]) {
                        colorGrid[0][col] = getRandomColor(colorGrid[1][col], col);
                    }
                    byte color = colorGrid[0][col];
                    if (color == colorGrid[0][col + 1]) {
                        // The neighbour moves one step along the cycle 1 to 2 to 3 to 4 to 1. For
                        // example, a colour-4 bomb turns a colour-4 neighbour into colour 1.
                        if (color == 1) {
                            colorGrid[0][col + 1] = 2;
                        } else if (color == 2) {
                            colorGrid[0][col + 1] = 3;
                        } else if (color == 3) {
                            colorGrid[0][col + 1] = 4;
                        } else if (color == 4) {
                            colorGrid[0][col + 1] = 1;
                        }
                    }
                } else if (col == 7) {
                    // A bomb on the right edge re-rolls only if it matches the cell directly
                    // below. The new colour then avoids both cells below, in columns 6 and 7, and
                    // a matching left neighbour is stepped.
                    if (colorGrid[0][col] == colorGrid[1][col]) {
                        colorGrid[0][col] = getRandomColor(colorGrid[1][col - 1], colorGrid[1][col], col);
                    }
                    byte color = colorGrid[0][col];
                    if (color == colorGrid[0][col - 1]) {
                        if (color == 1) {
                            colorGrid[0][col - 1] = 2;
                        } else if (color == 2) {
                            colorGrid[0][col - 1] = 3;
                        } else if (color == 3) {
                            colorGrid[0][col - 1] = 4;
                        } else if (color == 4) {
                            colorGrid[0][col - 1] = 1;
                        }
                    }
                } else {
                    // An inner bomb that matches any of the three cells below (col - 1, col and
                    // col + 1) re-rolls away from all three. If those three colours all differ,
                    // only one colour remains, and getRandomColor keeps drawing until it gets that
                    // one.
                    if (colorGrid[0][col] == colorGrid[1][col - 1] || colorGrid[0][col] == colorGrid[1][col]
                            || colorGrid[0][col] == colorGrid[1][col + 1]) {
                        colorGrid[0][col] = getRandomColor(colorGrid[1][col - 1], colorGrid[1][col],
                                colorGrid[1][col + 1], col);
                    }
                    byte color = colorGrid[0][col];
                    // Both same-row neighbours are compared with the bomb's final colour, and each
                    // match steps one colour along.
                    if (color == colorGrid[0][col + 1]) {
                        if (color == 1) {
                            colorGrid[0][col + 1] = 2;
                        } else if (color == 2) {
                            colorGrid[0][col + 1] = 3;
                        } else if (color == 3) {
                            colorGrid[0][col + 1] = 4;
                        } else if (color == 4) {
                            colorGrid[0][col + 1] = 1;
                        }
                    }
                    if (color == colorGrid[0][col - 1]) {
                        if (color == 1) {
                            colorGrid[0][col - 1] = 2;
                        } else if (color == 2) {
                            colorGrid[0][col - 1] = 3;
                        } else if (color == 3) {
                            colorGrid[0][col - 1] = 4;
                        } else if (color == 4) {
                            colorGrid[0][col - 1] = 1;
                        }
                    }
                }
            } else if (col == 0) {
                // A non-bomb top cell on the left edge is compared with the bombs below and
                // below-right. The two checks are alternatives, so at most one re-roll happens.
                if (colorGrid[0][col] == colorGrid[1][col] && typeGrid[1][col] == 3) {
                    colorGrid[0][col] = getRandomColor(colorGrid[1][col], col);
                } else if (colorGrid[0][col] == colorGrid[1][col + 1] && typeGrid[1][col + 1] == 3) {
                    colorGrid[0][col] = getRandomColor(colorGrid[1][col + 1], col);
                }
            } else if (col == 7) {
                // On the right edge, the cells below and below-left are checked in turn. The
                // second check sees the colour chosen by the first.
                if (colorGrid[0][col] == colorGrid[1][col] && typeGrid[1][col] == 3) {
                    colorGrid[0][col] = getRandomColor(colorGrid[1][col], col);
                }
                if (colorGrid[0][col] == colorGrid[1][col - 1] && typeGrid[1][col - 1] == 3) {
                    colorGrid[0][col] = getRandomColor(colorGrid[1][col - 1], col);
                }
            } else {
                // For inner cells, the three cells below are checked one after another, each
                // against the colour left by the previous check.
                if (colorGrid[0][col] == colorGrid[1][col] && typeGrid[1][col] == 3) {
                    colorGrid[0][col] = getRandomColor(colorGrid[1][col], col);
                }
                if (colorGrid[0][col] == colorGrid[1][col - 1] && typeGrid[1][col - 1] == 3) {
                    colorGrid[0][col] = getRandomColor(colorGrid[1][col - 1], col);
                }
                if (colorGrid[0][col] == colorGrid[1][col + 1] && typeGrid[1][col + 1] == 3) {
                    colorGrid[0][col] = getRandomColor(colorGrid[1][col + 1], col);
                }
            }
        }
    }

    /**
     * Draws colours 1..4 and calls itself again on a repeat, until a colour differs from current.
     * Each draw has a 3 in 4 chance to succeed.
     */
    private byte getRandomColor(byte current, int col) {
        byte newColor;
        if ((newColor = (byte) (Math.abs(random.nextInt() % 4) + 1)) == current) {
            newColor = getRandomColor(current, col);
        }
        return newColor;
    }

    /**
     * Draws until the colour differs from all three given colours. If the three differ from each
     * other, one colour remains, so a draw succeeds 1 time in 4 and about four draws are needed on
     * average.
     */
    private byte getRandomColor(byte color1, byte color2, byte color3, int col) {
        byte newColor;
        if ((newColor = (byte) (Math.abs(random.nextInt() % 4) + 1)) == color1 || newColor == color2
                || newColor == color3) {
            newColor = getRandomColor(color1, color2, color3, col);
        }
        return newColor;
    }

    /**
     * Draws until the colour differs from both given colours. When they differ from each other,
     * two colours remain and half the draws succeed.
     */
    private byte getRandomColor(byte color1, byte color2, int col) {
        byte newColor;
        if ((newColor = (byte) (Math.abs(random.nextInt() % 4) + 1)) == color1 || newColor == color2) {
            newColor = getRandomColor(color1, color2, col);
        }
        return newColor;
    }

    /**
     * Sets the points needed for the current level: level 1 needs 8000, level 2 needs 12000, and
     * each further level adds 4000.
     */
    public final void resetTarget() {
        targetLeft = 4000 + level * 4000;
    }

    /**
     * Called by the platform when the canvas leaves the screen. Any exception from the call is
     * ignored.
     */
    protected final void hideNotify() {
        try {
            RepaintThread.sleep(0L);
        } catch (Exception ex) {
        }
    }

    /**
     * Called by the platform when the canvas becomes visible. It starts the midlet's repaintThread
     * and ignores any exception from doing so.
     */
    protected final void showNotify() {
        try {
            gameMidlet.repaintThread.start();
        } catch (Exception ex) {
        }
    }

    /**
     * One call is one game frame. In the running branch it updates state and draws in a fixed
     * order: background, grid, balls, shooter, power bar, effects, popups, rain and HUD. It then
     * decides whether to leave for a menu. The paused and loading branches draw overlays without
     * moving the game, and the bottom strip is painted at the end of every call.
     */
    public final void paint(Graphics g) {
        if (!paused && loaded) {
            frameTick++;
            g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);

            // rows drop faster on higher levels
            if (level == 1 || level == 2) {
                // Rows drop sooner when three or five rows are showing, and sooner on later
                // levels. For example, level 3 with five rows waits 100 frames and level 6 with
                // three rows waits 75. With seven rows no case matches, and the previous delay
                // stays.
                if (rowCount == 0 || rowCount == 1 || rowCount == 2) rowDropDelay = 175;
                else if (rowCount == 3) rowDropDelay = 125;
                else if (rowCount == 4) rowDropDelay = 175;
                else if (rowCount == 5) rowDropDelay = 125;
                else if (rowCount == 6) rowDropDelay = 175;
            } else if (level == 3 || level == 4) {
                if (rowCount == 0 || rowCount == 1 || rowCount == 2) rowDropDelay = 125;
                else if (rowCount == 3) rowDropDelay = 100;
                else if (rowCount == 4) rowDropDelay = 125;
                else if (rowCount == 5) rowDropDelay = 100;
                else if (rowCount == 6) rowDropDelay = 125;
            } else {
                if (rowCount == 0 || rowCount == 1 || rowCount == 2) rowDropDelay = 125;
                else if (rowCount == 3) rowDropDelay = 75;
                else if (rowCount == 4) rowDropDelay = 125;
                else if (rowCount == 5) rowDropDelay = 75;
                else if (rowCount == 6) rowDropDelay = 125;
            }

            // rowCount is the index of the lowest non-empty row plus one
            for (int i = colorGrid.length - 1; i >= 0; i--) {
                int found = 0;
                for (int j = 0; j < 8; j++) {
                    if (colorGrid[i][j] != 0) {
                        rowCount = i + 1;
                        found = 1;
                    }
                    if (found == 1) break;
                }
                if (found == 1) break;
            }

            // A new row is requested when the timer hits a multiple of the delay, at once when
            // only one row is left, or at once after a bomb pop. No row drops once the round is
            // won or lost or the target is met. With all seven rows full, the next drop ends the
            // game instead.
            dropTimer++;
            if ((dropTimer % rowDropDelay == 0 || rowCount == 1 || bombPopped) && !gameOver && !levelComplete
                    && targetLeft > 0) {
                if (rowCount < 7) {
                    addRowPending = true;
                } else if (rowCount >= 7) {
                    gameOver = true;
                    explodeAllBubbles();
                }
                dropTimer = 0;
                // A row brought in by a bomb pop is revealed gradually through rowShifting rather
                // than appearing at once.
                if (bombPopped) {
                    rowShifting = true;
                }
                bombPopped = false;
            }

            // Win and loss are checked only after every effect has finished. explodeAllBubbles
            // then adds new effects, and because the grid is empty afterwards, later calls add
            // none.
            if (effects.size() == 0) {
                if (lives <= 0) {
                    gameOver = true;
                    explodeAllBubbles();
                }
                if (targetLeft <= 0) {
                    levelComplete = true;
                    explodeAllBubbles();
                }
            }

            if (endRequested) {
                levelComplete = true;
                explodeAllBubbles();
            }

            // The new row waits while a fire request is pending. Rows are copied downward from
            // rowCount - 1 to 1, so each copy reads a row that has not been overwritten yet, and
            // row 0 gets new bubbles last. For example, with three rows, rowCount becomes 4 and
            // rows 3, 2 and 1 take rows 2, 1 and 0.
            if (addRowPending && !fireRequested) {
                rowCount++;
                for (int i = rowCount - 1; i >= 0; i--) {
                    int usedStar = 0;
                    int usedBomb = 0;
                    int usedSilver = 0;
                    for (int j = 0; j < 8; j++) {
                        if (i == 0) {
                            int ij;
                            if (!rowShifting) {
                                colorGrid[i][j] = (byte) (Math.abs(random.nextInt() % 4) + 1);
                                if ((ij = Math.abs(random.nextInt() % 2)) == 0) {
                                    typeGrid[i][j] = 2;
                                } else if (ij == 1 || ij == 2) {
                                    if ((ij = Math.abs(random.nextInt() % 5)) == 1 && usedStar == 0) {
                                        typeGrid[i][j] = 1;
                                        usedStar = 1;
                                    } else if (ij == 3 && usedBomb == 0) {
                                        typeGrid[i][j] = 3;
                                        usedBomb = 1;
                                    } else if (ij == 4 && usedSilver == 0) {
                                        typeGrid[i][j] = 4;
                                        usedSilver = 1;
                                    }
                                }
                            } else {
                                // the new top row is revealed cell by cell below
                                shiftColors[j] = (byte) (Math.abs(random.nextInt() % 4) + 1);
                                if ((ij = Math.abs(random.nextInt() % 2)) == 0) {
                                    shiftTypes[j] = 2;
                                } else if (ij == 1 || ij == 2) {
                                    if ((ij = Math.abs(random.nextInt() % 5)) == 1 && usedStar == 0) {
                                        shiftTypes[j] = 1;
                                        usedStar = 1;
                                    } else if (ij == 3 && usedBomb == 0) {
                                        shiftTypes[j] = 3;
                                        usedBomb = 1;
                                    } else if (ij == 4 && usedSilver == 0) {
                                        shiftTypes[j] = 4;
                                        usedSilver = 1;
                                    }
                                }
                                // Row 0 stays empty for now, and the shift step below fills it
                                // from shiftColors.
                                colorGrid[i][j] = 0;
                                typeGrid[i][j] = 0;
                            }
                        } else {
                            colorGrid[i][j] = colorGrid[i - 1][j];
                            typeGrid[i][j] = typeGrid[i - 1][j];
                            // The source row's type is cleared here. Its colour is overwritten by
                            // the next pass, or by the new top row.
                            typeGrid[i - 1][j] = 0;
                        }
                    }
                    // The colour check runs after every row of the shift, but it only ever reads
                    // rows 0 and 1.
                    resolveAdjacentColors();
                }
                addRowPending = false;
            }

            // One cell is revealed per even frame, from left to right, so a full row takes 16
            // frames.
            if (rowShifting && frameTick % 2 == 0) {
                colorGrid[0][shiftIndex] = shiftColors[shiftIndex];
                typeGrid[0][shiftIndex] = shiftTypes[shiftIndex];
                shiftColors[shiftIndex] = 0;
                shiftTypes[shiftIndex] = 0;
                shiftIndex++;
                if (shiftIndex >= 8) {
                    rowShifting = false;
                    shiftIndex = 0;
                }
            }

            // now and then mark a plain bubble with a twinkling star
            markerTimer++;
            // Every 400 frames on level 2 and above, the scan starts at a random row 0..3 and
            // column 0..7. It runs row by row to the end of the grid and marks the first plain
            // cell it finds. If none is found, nothing is marked, but the timer still restarts.
            if (markerTimer % 400 == 0 && level > 1 && !markerActive) {
                int startRow = Math.abs(random.nextInt() % 4);
                int startCol = Math.abs(random.nextInt() % 8);
                for (int i = startRow; i < typeGrid.length; i++) {
                    for (int j = startCol; j < typeGrid[i].length; j++) {
                        if (typeGrid[i][j] == 2) {
                            typeGrid[i][j] = 5;
                            markerActive = true;
                            break;
                        }
                    }
                    // Rows after the first are scanned from column 0.
                    startCol = 0;
                    if (markerActive) break;
                }
                markerTimer = 0;
            }
            // markerTimer restarts when the marker is placed, so the marker lasts 80 frames. Its
            // star frame advances every second frame through 0, 1 and 2.
            if (markerActive) {
                if (markerTimer < 80) {
                    if (markerTimer % 2 == 0) {
                        markerFrame++;
                        if (markerFrame > 2) markerFrame = 0;
                    }
                } else {
                    markerActive = false;
                    markerFrame = 0;
                    markerTimer = 0;
                }
            }

            // Even rows are drawn 8 px further left than odd rows. For example, row 2, column 3
            // draws at x = -8 + 24 + 3 * 17 = 67 and y = 27 + 2 * 20 = 67.
            for (int i = 0; i < rowCount; i++) {
                for (int j = 0; j < 8; j++) {
                    int offset;
                    if (i % 2 == 0) offset = -8;
                    else offset = 0;

                    // Once the marker time is over, a marked cell turns back into a plain one as
                    // it is drawn.
                    if (!markerActive && typeGrid[i][j] == 5) typeGrid[i][j] = 2;
                    // Colours 1..4 select image index 0..3 in the set chosen by the cell's kind. A
                    // colour of 0 draws nothing.
                    switch (colorGrid[i][j]) {
                        case 1:
                            g.setColor(255, 0, 0);
                            if (typeGrid[i][j] == 1) {
                                g.drawImage(bubbleStarImages[0], offset + gridOriginX + j * cellWidth, gridOriginY + i * cellHeight, Graphics.TOP | Graphics.LEFT);
                            } else if (typeGrid[i][j] == 3) {
                                g.drawImage(bubbleBombImages[0], offset + gridOriginX + j * cellWidth, gridOriginY + i * cellHeight, Graphics.TOP | Graphics.LEFT);
                            } else if (typeGrid[i][j] == 4) {
                                g.drawImage(bubbleGlowImages[0], offset + gridOriginX + j * cellWidth, gridOriginY + i * cellHeight, Graphics.TOP | Graphics.LEFT);
                            } else {
                                g.drawImage(bubbleImages[0], offset + gridOriginX + j * cellWidth, gridOriginY + i * cellHeight, Graphics.TOP | Graphics.LEFT);
                                if (typeGrid[i][j] == 5) g.drawImage(starImages[markerFrame], offset + gridOriginX + j * cellWidth + cellWidth / 2, gridOriginY + i * cellHeight + cellHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                            }
                            break;
                        case 2:
                            g.setColor(0, 255, 0);
                            if (typeGrid[i][j] == 1) {
                                g.drawImage(bubbleStarImages[1], offset + gridOriginX + j * cellWidth, gridOriginY + i * cellHeight, Graphics.TOP | Graphics.LEFT);
                            } else if (typeGrid[i][j] == 3) {
                                g.drawImage(bubbleBombImages[1], offset + gridOriginX + j * cellWidth, gridOriginY + i * cellHeight, Graphics.TOP | Graphics.LEFT);
                            } else if (typeGrid[i][j] == 4) {
                                g.drawImage(bubbleGlowImages[1], offset + gridOriginX + j * cellWidth, gridOriginY + i * cellHeight, Graphics.TOP | Graphics.LEFT);
                            } else {
                                g.drawImage(bubbleImages[1], offset + gridOriginX + j * cellWidth, gridOriginY + i * cellHeight, Graphics.TOP | Graphics.LEFT);
                                if (typeGrid[i][j] == 5) g.drawImage(starImages[markerFrame], offset + gridOriginX + j * cellWidth + cellWidth / 2, gridOriginY + i * cellHeight + cellHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                            }
                            break;
                        case 3:
                            g.setColor(0, 0, 255);
                            if (typeGrid[i][j] == 1) {
                                g.drawImage(bubbleStarImages[2], offset + gridOriginX + j * cellWidth, gridOriginY + i * cellHeight, Graphics.TOP | Graphics.LEFT);
                            } else if (typeGrid[i][j] == 3) {
                                g.drawImage(bubbleBombImages[2], offset + gridOriginX + j * cellWidth, gridOriginY + i * cellHeight, Graphics.TOP | Graphics.LEFT);
                            } else if (typeGrid[i][j] == 4) {
                                g.drawImage(bubbleGlowImages[2], offset + gridOriginX + j * cellWidth, gridOriginY + i * cellHeight, Graphics.TOP | Graphics.LEFT);
                            } else {
                                g.drawImage(bubbleImages[2], offset + gridOriginX + j * cellWidth, gridOriginY + i * cellHeight, Graphics.TOP | Graphics.LEFT);
                                if (typeGrid[i][j] == 5) g.drawImage(starImages[markerFrame], offset + gridOriginX + j * cellWidth + cellWidth / 2, gridOriginY + i * cellHeight + cellHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                            }
                            break;
                        case 4:
                            g.setColor(255, 255, 0);
                            if (typeGrid[i][j] == 1) {
                                g.drawImage(bubbleStarImages[3], offset + gridOriginX + j * cellWidth, gridOriginY + i * cellHeight, Graphics.TOP | Graphics.LEFT);
                            } else if (typeGrid[i][j] == 3) {
                                g.drawImage(bubbleBombImages[3], offset + gridOriginX + j * cellWidth, gridOriginY + i * cellHeight, Graphics.TOP | Graphics.LEFT);
                            } else if (typeGrid[i][j] == 4) {
                                g.drawImage(bubbleGlowImages[3], offset + gridOriginX + j * cellWidth, gridOriginY + i * cellHeight, Graphics.TOP | Graphics.LEFT);
                            } else {
                                g.drawImage(bubbleImages[3], offset + gridOriginX + j * cellWidth, gridOriginY + i * cellHeight, Graphics.TOP | Graphics.LEFT);
                                if (typeGrid[i][j] == 5) g.drawImage(starImages[markerFrame], offset + gridOriginX + j * cellWidth + cellWidth / 2, gridOriginY + i * cellHeight + cellHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            // The shooter moves 8 px per frame and is clamped to 20..156 on this 176-wide screen.
            // For example, one left step from x 24 gives 16, which is clamped to 20.
            if (moveDirection == 1) {
                if (shooterX > 20) {
                    shooterX -= 8;
                    if (shooterX <= 20) shooterX = 20;
                }
            } else if (moveDirection == 2 && shooterX < screenWidth - 20) {
                shooterX += 8;
                if (shooterX >= screenWidth - 20) shooterX = screenWidth - 20;
            }

            // The ball starts 40 px above shooterY and aims 40 px higher still, shifted sideways
            // by the aimIndex offset. Dividing by 5 gives the per-frame step: dy is -8, and dx is
            // -6, -3, 0, 3 or 6 for aimIndex 0..4.
            if (fireRequested && !shotLaunched) {
                shotStartX = shooterX;
                shotStartY = shooterY - 40;
                if (aimIndex == 0) {
                    aimX = shotStartX - 30;
                } else if (aimIndex == 1) {
                    aimX = shotStartX - 15;
                } else if (aimIndex == 2) {
                    aimX = shotStartX;
                } else if (aimIndex == 3) {
                    aimX = shotStartX + 15;
                } else if (aimIndex == 4) {
                    aimX = shotStartX + 30;
                }
                aimY = shotStartY - 40;
                shotDx = (aimX - shotStartX) / 5;
                shotDy = (aimY - shotStartY) / 5;
                shotLaunched = true;
            }

            // Frames 1 and 2 of the throw show poses 0 and 1. Frame 3 shows pose 2 and creates the
            // ball. Frame 4 returns to pose 0 and allows the next launch. fireRequested is cleared
            // on every throw frame.
            if (shotLaunched) {
                fireRequested = false;
                shootPhase++;
                if (shootPhase < 2) {
                    shooterFrame = 0;
                } else if (shootPhase < 3) {
                    shooterFrame = 1;
                } else if (shootPhase < 4) {
                    shooterFrame = 2;
                    ShotBall shot = new ShotBall(shotStartX, shotStartY, shotDx, shotDy, this);
                    shotProjectiles.addElement(shot);
                } else {
                    shooterFrame = 0;
                    shootPhase = 0;
                    shotLaunched = false;
                }
            }

            // move the shots and test them against the grid
            for (int i = 0; i < shotProjectiles.size(); i++) {
                ShotBall shot = (ShotBall) shotProjectiles.elementAt(i);
                shot.y += shot.dy;
                shot.x += shot.dx;
                // Each non-empty cell is tested as a 20 by 20 box, 2 px right and 5 px down from
                // its corner, with even rows shifted 12 px left. The ball is a 5 by 5 box at its
                // new position. The first overlapping cell in row-major order is the hit.
                for (int row = 0; row < shot.canvas.rowCount; row++) {
                    for (int col = 0; col < 8; col++) {
                        int offset;
                        if (row % 2 == 0) offset = -12;
                        else offset = 0;
                        if (shot.canvas.colorGrid[row][col] != 0 && !shot.hit) {
                            int cellX = offset + shot.canvas.gridOriginX + col * shot.canvas.cellWidth + 2;
                            int cellY = shot.canvas.gridOriginY + row * shot.canvas.cellHeight + 5;
                            shot.hit = rectsOverlap(cellX, cellY, 20, 20, shot.x, shot.y, 5, 5);
                            if (shot.hit) {
                                shot.hitRow = row;
                                shot.hitCol = col;
                                break;
                            }
                        }
                    }
                    if (shot.hit) break;
                }
                // A ball that misses every cell leaves play once its x is more than 10 px outside
                // either side of the screen.
                if (!shot.hit) {
                    if (shot.x <= -10 || shot.x >= shot.canvas.screenWidth + 10) {
                        shot.hit = false;
                        shot.x = 0;
                        shot.y = 0;
                        shot.done = true;
                    }
                } else {
                    // On a hit, the same-colour group around the struck cell is popped. The ball
                    // is finished whether or not that cell still had a colour.
                    byte color;
                    if (shot.hit && (color = shot.canvas.colorGrid[shot.hitRow][shot.hitCol]) != 0) {
                        shot.canvas.popConnectedBubbles(shot.hitRow, shot.hitCol, color);
                    }
                    shot.hit = false;
                    shot.x = 0;
                    shot.y = 0;
                    shot.done = true;
                }
                // The ball is drawn as an 8 px blue circle at its position after this frame's
                // update.
                g.setColor(0, 0, 255);
                g.fillArc(shot.x, shot.y, 8, 8, 0, 360);
            }

            // Finished balls are removed from the list after all of them have moved.
            for (int i = 0; i < shotProjectiles.size(); i++) {
                ShotBall shotBall = (ShotBall) shotProjectiles.elementAt(i);
                if (shotBall.done) {
                    shotProjectiles.removeElementAt(i);
                }
            }

            // The pose set follows aimIndex, and the frame follows the throw animation. The images
            // are bottom-anchored at shooterY, which starts 15 px below the screen edge.
            if (aimIndex == 0) g.drawImage(characterPose0Images[shooterFrame], shooterX - 12, shooterY, Graphics.BOTTOM | Graphics.LEFT);
            else if (aimIndex == 1) g.drawImage(characterPose1Images[shooterFrame], shooterX - 12, shooterY, Graphics.BOTTOM | Graphics.LEFT);
            else if (aimIndex == 2) g.drawImage(characterPose2Images[shooterFrame], shooterX - 12, shooterY, Graphics.BOTTOM | Graphics.LEFT);
            else if (aimIndex == 3) g.drawImage(characterPose3Images[shooterFrame], shooterX - 12, shooterY, Graphics.BOTTOM | Graphics.LEFT);
            else if (aimIndex == 4) g.drawImage(characterPose4Images[shooterFrame], shooterX - 12, shooterY, Graphics.BOTTOM | Graphics.LEFT);

            // The outline shows for 15 frames after hitEffectTimer is reset by a gift catch.
            if (effectActive && hitEffectTimer < 15) {
                g.drawImage(outlineImage, shooterX - 18, shooterY + 3, Graphics.BOTTOM | Graphics.LEFT);
                hitEffectTimer++;
            }

            // the power meter refills one step every six frames
            powerTick++;
            // With the meter at 7 and no presses, it reaches 10 after 18 frames. Each fire press
            // restarts this count.
            if (powerTick % 6 == 0) {
                powerMeter++;
                if (powerMeter > 10) powerMeter = 10;
                powerTick = 0;
            }

            // The bar is a 72 px black frame starting at x 52, y 201, with a white fill of 7 px
            // per charge, 70 px when full.
            g.setColor(0, 0, 0);
            g.fillRect(screenWidth / 2 - 35 - 1, screenHeight - 7, 72, 3);
            g.setColor(255, 255, 255);
            g.fillRect(screenWidth / 2 - 35, screenHeight - 7 + 1, powerMeter * 7, 1);

            // Each effect advances one frame per paint, and its type decides how it is drawn.
            // Types 0, 1 and 3 are short pop animations, type 5 is a roll animation that ends the
            // level, type 4 is a gift and type 2 is a blast.
            for (int i = 0; i < effects.size(); i++) {
                Sprite sprite = (Sprite) effects.elementAt(i);
                // Frames 1, 2 and 3 use animation indices 0, 3 and 4 with small position offsets,
                // and the sprite is finished after frame 3.
                if (sprite.type == 0) {
                    sprite.frame++;
                    if (sprite.frame <= 1) {
                        sprite.animIndex = 0;
                        sprite.offsetX = -1;
                        sprite.offsetY = -1;
                    } else if (sprite.frame <= 2) {
                        sprite.animIndex = 3;
                        sprite.offsetX = 2;
                        sprite.offsetY = 4;
                    } else if (sprite.frame <= 3) {
                        sprite.animIndex = 4;
                        sprite.offsetX = 4;
                        sprite.offsetY = 5;
                    }
                    if (!sprite.finished) sprite.paint(g);
                    if (sprite.frame >= 3) sprite.finished = true;
                } else if (sprite.type == 5) {
                    sprite.frame++;
                    if (sprite.frame <= 1) {
                        sprite.animIndex = 0;
                        sprite.offsetX = -1;
                        sprite.offsetY = -1;
                    } else if (sprite.frame <= 2) {
                        sprite.animIndex = 3;
                        sprite.offsetX = 2;
                        sprite.offsetY = 4;
                    } else if (sprite.frame <= 3) {
                        sprite.animIndex = 4;
                        sprite.offsetX = 4;
                        sprite.offsetY = 5;
                    }
                    if (!sprite.finished) {
                        // The clip is set to the rollClipRects entry's width and height at the
                        // target, and the whole sheet is drawn shifted by the entry's x, so only
                        // that frame shows. For example, animIndex 0 clips 20 by 19 and draws the
                        // sheet 16 px left of the target.
                        g.setClip(sprite.startX + sprite.offsetX, sprite.startY + sprite.offsetY, sprite.canvas.rollClipRects[sprite.animIndex][3], sprite.canvas.rollClipRects[sprite.animIndex][4]);
                        g.drawImage(sprite.canvas.rollImages[0], sprite.startX + sprite.offsetX - sprite.canvas.rollClipRects[sprite.animIndex][1], sprite.startY + sprite.offsetY - sprite.canvas.rollClipRects[sprite.animIndex][2], Graphics.TOP | Graphics.LEFT);
                        g.setClip(0, 0, sprite.canvas.screenWidth, sprite.canvas.screenHeight);
                    }
                    // When this effect ends it sets endRequested, which the next paint turns into
                    // a completed level.
                    if (sprite.frame >= 3) {
                        sprite.finished = true;
                        sprite.canvas.endRequested = true;
                    }
                } else if (sprite.type == 4) {
                    // a falling gift that gives a bonus when caught
                    sprite.frame++;
                    if (sprite.frame <= 1) {
                        sprite.animIndex = 0;
                        sprite.offsetX = -1;
                        sprite.offsetY = -1;
                    } else if (sprite.frame <= 2) {
                        sprite.animIndex = 3;
                        sprite.offsetX = 2;
                        sprite.offsetY = 4;
                    } else if (sprite.frame <= 3) {
                        sprite.animIndex = 4;
                        sprite.offsetX = 4;
                        sprite.offsetY = 5;
                    }
                    if (!sprite.finished && sprite.frame <= 3) sprite.paint(g);

                    // After its first frame, the gift falls 4 px per frame and swings 2 px per
                    // frame between 30 px left and 30 px right of originX. animState 1 moves it
                    // left and 2 moves it right, and any other value only lets it fall.
                    if (sprite.frame > 1 && !sprite.landed) {
                        sprite.startY += 4;
                        if (sprite.animState == 1) {
                            sprite.startX -= 2;
                            if (sprite.startX <= sprite.originX - 30) {
                                sprite.startX = sprite.originX - 30;
                                sprite.animState = 2;
                            }
                        } else if (sprite.animState == 2) {
                            sprite.startX += 2;
                            if (sprite.startX >= sprite.originX + 30) {
                                sprite.startX = sprite.originX + 30;
                                sprite.animState = 1;
                            }
                        }
                    }

                    // The gift is caught when its box enters a 20 by 40 area starting 55 px above
                    // shooterY. A catch adds 500 to bonusTotal and starts the outline. A gift that
                    // drops below screenHeight - 50, which is 158, lands with no bonus.
                    if (!sprite.hitShooter) {
                        sprite.hitShooter = rectsOverlap(sprite.canvas.shooterX, sprite.canvas.shooterY - 55, 20, 40,
                                sprite.startX + 1, sprite.startY + 1, 15, 15);
                        if (sprite.startY > sprite.canvas.screenHeight - 50 || sprite.hitShooter) {
                            sprite.landed = true;
                            if (sprite.hitShooter) {
                                sprite.canvas.bonusTotal += 500;
                                sprite.canvas.effectActive = true;
                                sprite.canvas.hitEffectTimer = 0;
                            }
                        }
                    }

                    if (sprite.frame > 1 && !sprite.landed) {
                        g.drawImage(sprite.canvas.giftImages[0], sprite.startX, sprite.startY, Graphics.TOP | Graphics.LEFT);
                    } else if (sprite.landed) {
                        if (sprite.frame % 12 < 4) {
                            g.drawImage(sprite.canvas.giftImages[1], sprite.startX, sprite.startY, Graphics.TOP | Graphics.LEFT);
                        } else if (sprite.frame % 12 < 8) {
                            g.drawImage(sprite.canvas.giftImages[2], sprite.startX, sprite.startY, Graphics.TOP | Graphics.LEFT);
                        } else {
                            sprite.finished = true;
                        }
                    }
                } else if (sprite.type == 2) {
                    // a falling blast that costs a life when it hits the shooter
                    if (!sprite.hitShooter) {
                        // The blast is the first rectangle, a 12 by 15 box 10 px below its top.
                        // The shooter's 20 by 20 area is the second, so the points tested are the
                        // shooter's corners and centre.
                        sprite.hitShooter = rectsOverlap(sprite.startX, sprite.startY + 10, 12, 15,
                                sprite.canvas.shooterX - 10, sprite.canvas.shooterY - 55, 20, 20);
                        if (sprite.hitShooter) {
                            // A hit costs a life, pins the blast to the shooter and starts its
                            // burst. The popup shows the remaining lives negated, for example -9
                            // after the first hit. It drifts toward the screen centre, left from
                            // the right half and right from the left half.
                            sprite.canvas.lives--;
                            sprite.animState = 2;
                            sprite.frame = 0;
                            sprite.animIndex = 0;
                            sprite.offsetX = 0;
                            sprite.offsetY = 0;
                            sprite.startX = sprite.canvas.shooterX;
                            sprite.startY = sprite.canvas.shooterY - 55;
                            if (sprite.canvas.shooterX >= sprite.canvas.screenWidth / 2) {
                                sprite.canvas.scorePopups.addElement(new Region(sprite.canvas.shooterX, sprite.canvas.shooterY - 55, -sprite.canvas.lives, 3));
                            } else if (sprite.canvas.shooterX <= sprite.canvas.screenWidth / 2) {
                                sprite.canvas.scorePopups.addElement(new Region(sprite.canvas.shooterX, sprite.canvas.shooterY - 55, -sprite.canvas.lives, 2));
                            }
                        }
                    }
                    // In the falling state, frames 1..3 play the opening animation. The blast then
                    // drops 15 px per frame until it passes screenHeight - 20, which is 188, and
                    // switches to the burst.
                    if (sprite.animState == 1) {
                        sprite.frame++;
                        if (sprite.frame <= 1) {
                            sprite.animIndex = 0;
                            sprite.offsetX = -1;
                            sprite.offsetY = -1;
                        } else if (sprite.frame <= 2) {
                            sprite.animIndex = 3;
                            sprite.offsetX = 2;
                            sprite.offsetY = 4;
                        } else if (sprite.frame <= 3) {
                            sprite.animIndex = 4;
                            sprite.offsetX = 4;
                            sprite.offsetY = 5;
                        } else if (sprite.frame >= 3) {
                            sprite.startY += 15;
                            if (sprite.startY > sprite.canvas.screenHeight - 20) {
                                sprite.animState = 2;
                                sprite.frame = 0;
                                sprite.animIndex = 0;
                                sprite.offsetX = 0;
                                sprite.offsetY = 0;
                            }
                        }
                        if (sprite.frame <= 3) sprite.paint(g);
                    } else if (sprite.animState == 2) {
                        sprite.frame++;
                        if (sprite.frame <= 2) {
                            sprite.animIndex = 1;
                            sprite.offsetX = 0;
                            sprite.offsetY = 0;
                        } else if (sprite.frame <= 4) {
                            sprite.animIndex = 2;
                            sprite.offsetX = 0;
                            sprite.offsetY = 0;
                        } else if (sprite.frame <= 6) {
                            sprite.animIndex = 3;
                            sprite.offsetX = 0;
                            sprite.offsetY = 0;
                        }
                        if (sprite.frame >= 6) {
                            sprite.finished = true;
                            sprite.frame = 0;
                        }
                    }
                    // The falling state always draws blast frame 0. The burst state draws the
                    // current animIndex and follows the shooter if the blast hit it. blastImages
                    // is read at imageIndex - 1, so imageIndex must lie in 1..4.
                    if (sprite.animState == 1) {
                        g.setClip(sprite.startX, sprite.startY, sprite.canvas.blastClipRects[0][3], sprite.canvas.blastClipRects[0][4]);
                        g.drawImage(sprite.canvas.blastImages[sprite.imageIndex - 1], sprite.startX - sprite.canvas.blastClipRects[0][1], sprite.startY - sprite.canvas.blastClipRects[0][2], Graphics.TOP | Graphics.LEFT);
                        g.setClip(0, 0, sprite.canvas.screenWidth, sprite.canvas.screenHeight);
                    } else if (sprite.animState == 2) {
                        if (sprite.hitShooter) {
                            sprite.startX = sprite.canvas.shooterX - 9;
                            sprite.startY = sprite.canvas.shooterY - 55;
                        }
                        g.setClip(sprite.startX, sprite.startY, sprite.canvas.blastClipRects[sprite.animIndex][3], sprite.canvas.blastClipRects[sprite.animIndex][4]);
                        g.drawImage(sprite.canvas.blastImages[sprite.imageIndex - 1], sprite.startX - sprite.canvas.blastClipRects[sprite.animIndex][1], sprite.startY - sprite.canvas.blastClipRects[sprite.animIndex][2], Graphics.TOP | Graphics.LEFT);
                        g.setClip(0, 0, sprite.canvas.screenWidth, sprite.canvas.screenHeight);
                    }
                } else if (sprite.type == 1) {
                    // Types 1 and 3 are six-frame pop animations that move one step every two
                    // frames. Type 1 starts at index 1 and type 3 at index 2.
                    sprite.frame++;
                    if (sprite.frame <= 2) {
                        sprite.animIndex = 1;
                        sprite.offsetX = -1;
                        sprite.offsetY = -1;
                    } else if (sprite.frame <= 4) {
                        sprite.animIndex = 3;
                        sprite.offsetX = 2;
                        sprite.offsetY = 4;
                    } else if (sprite.frame <= 6) {
                        sprite.animIndex = 4;
                        sprite.offsetX = 4;
                        sprite.offsetY = 5;
                    }
                    if (!sprite.finished) sprite.paint(g);
                    if (sprite.frame >= 6) sprite.finished = true;
                } else if (sprite.type == 3) {
                    sprite.frame++;
                    if (sprite.frame <= 2) {
                        sprite.animIndex = 2;
                        sprite.offsetX = -1;
                        sprite.offsetY = -1;
                    } else if (sprite.frame <= 4) {
                        sprite.animIndex = 3;
                        sprite.offsetX = 2;
                        sprite.offsetY = 4;
                    } else if (sprite.frame <= 6) {
                        sprite.animIndex = 4;
                        sprite.offsetX = 4;
                        sprite.offsetY = 5;
                    }
                    if (!sprite.finished) sprite.paint(g);
                    if (sprite.frame >= 6) sprite.finished = true;
                }
            }

            // Finished effects are removed only after all of them have been stepped and drawn.
            for (int i = 0; i < effects.size(); i++) {
                Sprite sprite = (Sprite) effects.elementAt(i);
                if (sprite.finished) {
                    effects.removeElementAt(i);
                }
            }

            // Popups age one frame per paint. Kind 1 moves down 10 px per frame in the bitmap
            // font. Kinds 2 and 3 move up 2 px and 8 px right or left per frame, in a red bold
            // system font.
            for (int i = 0; i < scorePopups.size(); i++) {
                Region region = (Region) scorePopups.elementAt(i);
                region.age++;
                if (region.kind == 1) {
                    BitmapFont.drawText(g, "" + region.value, region.x + 10, region.y + region.age * 10, Graphics.TOP | Graphics.LEFT, BitmapFont.fontImage2);
                    g.setClip(0, 0, region.screenWidth, region.screenHeight);
                } else if (region.kind == 2) {
                    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                    g.setColor(255, 0, 0);
                    g.drawString("" + region.value, region.x + 10 + (region.age << 3), region.y - (region.age << 1), Graphics.TOP | Graphics.LEFT);
                } else if (region.kind == 3) {
                    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                    g.setColor(255, 0, 0);
                    g.drawString("" + region.value, region.x + 10 - (region.age << 3), region.y - (region.age << 1), Graphics.TOP | Graphics.LEFT);
                }
            }

            // Kind 1 is removed once it would be drawn below shooterY - 70, which is 153 by
            // default. Kinds 2 and 3 are removed after 10 frames. For example, a kind-1 popup
            // created at y 47 is drawn at 57, 67 and so on, and is removed when age 11 puts it at
            // 157.
            for (int i = 0; i < scorePopups.size(); i++) {
                Region region = (Region) scorePopups.elementAt(i);
                if (region.kind == 1) {
                    if (region.y + region.age * 10 > shooterY - 70) scorePopups.removeElement(region);
                } else if ((region.kind == 2 || region.kind == 3) && region.age > 10) {
                    scorePopups.removeElement(region);
                }
            }

            // on even levels the rain images rotate
            if (level % 2 == 0) {
                // Four 44 px strips cover the screen width. Their image order rotates by one every
                // 4 frames, so a full cycle takes 16 frames.
                if (frameTick % 16 < 4) {
                    g.drawImage(rainImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(rainImages[1], 44, 0, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(rainImages[2], 88, 0, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(rainImages[3], 132, 0, Graphics.TOP | Graphics.LEFT);
                } else if (frameTick % 16 < 8) {
                    g.drawImage(rainImages[1], 0, 0, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(rainImages[2], 44, 0, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(rainImages[3], 88, 0, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(rainImages[0], 132, 0, Graphics.TOP | Graphics.LEFT);
                } else if (frameTick % 16 < 12) {
                    g.drawImage(rainImages[2], 0, 0, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(rainImages[3], 44, 0, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(rainImages[0], 88, 0, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(rainImages[1], 132, 0, Graphics.TOP | Graphics.LEFT);
                } else if (frameTick % 16 < 16) {
                    g.drawImage(rainImages[3], 0, 0, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(rainImages[0], 44, 0, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(rainImages[1], 88, 0, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(rainImages[2], 132, 0, Graphics.TOP | Graphics.LEFT);
                }
            }

            g.drawImage(hudImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            // the clip width shows one life icon per two lives left
            g.setClip(88, 5, lives << 3, 11);
            // Five icons are placed 16 px apart from x 90. With 10 lives the 80 px clip from x 88
            // shows all of them, and with 3 lives the clip ends at x 112.
            for (int i = 0; i < 5; i++) {
                g.drawImage(lifeImage, 90 + (i << 4), 5, Graphics.TOP | Graphics.LEFT);
            }
            g.setClip(0, 0, screenWidth, screenHeight);
            // targetLeft is clamped to 0, both for display and for the checks in later frames.
            if (targetLeft <= 0) targetLeft = 0;
            BitmapFont.drawText(g, "" + targetLeft, 40, 4, Graphics.TOP | Graphics.LEFT, BitmapFont.fontImage1);
            g.setClip(0, 0, screenWidth, screenHeight);

            // Once the round is over, endDelay counts frames. The switch to the menu happens on
            // the 21st frame, which gives the explosion effects time to play.
            if (gameOver || levelComplete) {
                endDelay++;
            }

            // Both endings add this round's points and bonus to totalScore and clear targetLeft. A
            // win also advances the level and sets its new target before the level menu is shown.
            if (levelComplete && endDelay > 20) {
                endDelay = 0;
                totalScore += pointsGained + bonusTotal;
                targetLeft = 0;
                level++;
                resetTarget();
                gameMidlet.menuCanvas.screenState = "levelmenu";
                gameMidlet.display.setCurrent(gameMidlet.menuCanvas);
            } else if (gameOver && endDelay > 20) {
                endDelay = 0;
                totalScore += pointsGained + bonusTotal;
                targetLeft = 0;
                gameMidlet.menuCanvas.screenState = "gameover";
                gameMidlet.display.setCurrent(gameMidlet.menuCanvas);
            }
        } else if (paused && loaded) {
            // In a paused frame, only the banner is drawn and nothing in the game moves.
            g.setColor(255, 255, 0);
            g.drawRect(0, screenHeight / 2 - 14, screenWidth, 21);
            g.setColor(53, 0, 0);
            g.fillRect(0, screenHeight / 2 - 13, screenWidth, 20);
            BitmapFont.drawText(g, "PAUSED", screenWidth / 2, screenHeight / 2 - 6 - 2, Graphics.TOP | Graphics.LEFT, BitmapFont.fontImage1);
            g.setClip(0, 0, screenWidth, screenHeight);
        }

        // The loading bar grows 2 px per paint, and the game resumes when it reaches 130, after 65
        // paints. frameTick then restarts at 0.
        if (!loaded) {
            g.drawImage(gameMidlet.menuCanvas.introImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(gameMidlet.menuCanvas.menuPatchImage, 44, 84, Graphics.TOP | Graphics.LEFT);
            frameTick += 2;
            BitmapFont.drawText(g, "Loading", 60, screenHeight / 2 - 15, 0, BitmapFont.fontImage3);
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(0, 0, 0);
            g.fillRect(60, screenHeight / 2, frameTick, 2);
            if (frameTick >= 130) {
                loaded = true;
                frameTick = 0;
            }
        }

        // The last steps of every paint draw a red line at y 204 and a black band below it, and
        // leave the clip at 176 by 204.
        if (loaded) System.gc();
        g.setClip(0, 0, screenWidth, 900);
        g.setColor(255, 0, 0);
        g.fillRect(0, 204, 176, 1);
        g.setColor(0, 0, 0);
        g.fillRect(0, 205, 176, 16);
        g.setClip(0, 0, 176, 204);
    }

    // Pops the bubble at (i, j) and every connected bubble of the same colour.
    public final void popConnectedBubbles(int i, int j, byte colorIndex) {
        // The loop body ends in break on both branches, so each call handles one cell and the fill
        // spreads through the recursive calls. colorIndex must be non-zero, because clearing the
        // cell to 0 before recursing is what stops a cell being visited again.
        while (colorGrid[i][j] == colorIndex) {
            colorGrid[i][j] = 0;
            // Even rows use a 12 px left shift for the effect and popup positions.
            final int xpos = (i % 2 == 0) ? -12 + gridOriginX + j * cellWidth : gridOriginX + j * cellWidth;
            final int ypos = gridOriginY + i * cellHeight;

            // Star and bomb cells take points away and raise targetLeft, and every other kind adds
            // 100. For example, a group of three plain bubbles and one star gives 300 - 25 = 275
            // points and lowers targetLeft by 275.
            if (typeGrid[i][j] == 1) {
                pointsGained -= 25;
                targetLeft += 25;
                scorePopups.addElement(new Region(xpos, ypos, -25, 1));
                poppedCount++;
            } else if (typeGrid[i][j] == 3) {
                pointsGained -= 50;
                targetLeft += 50;
                scorePopups.addElement(new Region(xpos, ypos, -50, 1));
                // bombPopped makes the next paint bring in a new row at once.
                bombPopped = true;
                poppedCount++;
            } else {
                pointsGained += 100;
                targetLeft -= 100;
                poppedCount++;
            }

            // A bomb passes effect type 0 while lives are 5 or more, and type 3 below that. Every
            // other cell passes its own type value.
            byte t;
            if ((t = typeGrid[i][j]) == 3) {
                if (lives >= 5) {
                    effect = new Sprite(xpos, ypos, colorIndex, 0, this);
                } else {
                    effect = new Sprite(xpos, ypos, colorIndex, t, this);
                }
            } else {
                effect = new Sprite(xpos, ypos, colorIndex, t, this);
            }
            effects.addElement(effect);
            // typeGrid is cleared only after its value has chosen the score and the effect.
            typeGrid[i][j] = 0;

            // even rows are shifted left, so their diagonal neighbours lie to the left
            if (i % 2 == 0) {
                // The row limits 0..6 and column limits 0..7 keep every recursive call inside the
                // grid.
                if (i > 0)
                    popConnectedBubbles(i - 1, j, colorIndex);
                if (i < 6)
                    popConnectedBubbles(i + 1, j, colorIndex);
                if (j > 0)
                    popConnectedBubbles(i, j - 1, colorIndex);
                if (j < 7)
                    popConnectedBubbles(i, j + 1, colorIndex);
                if (i > 0 && j > 0)
                    popConnectedBubbles(i - 1, j - 1, colorIndex);
                if (i < 6 && j > 0)
                    popConnectedBubbles(i + 1, j - 1, colorIndex);
                break;
            } else {
                if (i > 0)
                    popConnectedBubbles(i - 1, j, colorIndex);
                if (i < 6)
                    popConnectedBubbles(i + 1, j, colorIndex);
                if (j > 0)
                    popConnectedBubbles(i, j - 1, colorIndex);
                if (j < 7)
                    popConnectedBubbles(i, j + 1, colorIndex);
                if (i > 0 && j < 7)
                    popConnectedBubbles(i - 1, j + 1, colorIndex);
                if (i < 6 && j < 7)
                    popConnectedBubbles(i + 1, j + 1, colorIndex);
                break;
            }
        }
    }

    /**
     * Clears all 7 rows and 8 columns of both grids. For each coloured cell it starts a type-0 pop
     * effect at that cell's screen position, using the same 12 px even-row shift as popping.
     */
    private void explodeAllBubbles() {
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 8; j++) {
                final int xpos = (i % 2 == 0) ? -12 + gridOriginX + j * cellWidth : gridOriginX + j * cellWidth;
                final int ypos = gridOriginY + i * cellHeight;
                if (colorGrid[i][j] != 0) {
                    byte colorIndex = colorGrid[i][j];
                    effect = new Sprite(xpos, ypos, colorIndex, 0, this);
                    effects.addElement(effect);
                }
                colorGrid[i][j] = 0;
                typeGrid[i][j] = 0;
            }
        }
    }

    /**
     * Returns true when a corner or the centre of the second rectangle lies strictly inside the
     * first. Touching edges do not count, and only the second rectangle's points are tested, so
     * argument order matters. For example, first (0, 0, 20, 20) with second (18, 18, 5, 5) is true
     * through the upper-left corner. A second rectangle at (20, 5, 5, 5) is false, because neither
     * x2 = 20 nor its centre x of 22 is below 20.
     */
    public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        boolean overlaps;
        if (x2 > x1 && x2 < x1 + w1 && y2 > y1 && y2 < y1 + h1) {
            overlaps = true; // upper left corner
        } else if (x2 + w2 > x1 && x2 + w2 < x1 + w1 && y2 > y1 && y2 < y1 + h1) {
            overlaps = true; // upper right corner
        } else if (x2 + w2 > x1 && x2 + w2 < x1 + w1 && y2 + h2 > y1 && y2 + h2 < y1 + h1) {
            overlaps = true; // bottom right corner
        } else if (x2 > x1 && x2 < x1 + w1 && y2 + h2 > y1 && y2 + h2 < y1 + h1) {
            overlaps = true; // bottom left corner
        } else if (x2 + w2 / 2 > x1 && x2 + w2 / 2 < x1 + w1 && y2 + h2 / 2 > y1 && y2 + h2 / 2 < y1 + h1) {
            overlaps = true; // centre
        } else {
            overlaps = false;
        }
        return overlaps;
    }

    /**
     * Resets the shooter, ball, row, marker and power state and refills two random rows the way
     * the constructor does. It also gives new effect, popup and ball lists and sets loaded to
     * false so paint shows the loading bar first. level, totalScore, targetLeft and paused are not
     * changed here.
     */
    public final void restartGame() {
        frameTick = 0;
        shooterX = gridOriginX + 4 * cellWidth;
        shooterY = screenHeight + 15;
        moveDirection = 0;
        aimX = screenWidth / 2;
        aimY = 100;
        fireRequested = false;
        shotDx = 0;
        shotDy = 0;
        shotStartX = 0;
        shotStartY = 0;
        addRowPending = false;
        shooterFrame = 0;
        shootPhase = 0;
        shotLaunched = false;
        lives = 10;
        pointsGained = 0;
        gameOver = false;
        rowCount = 2;
        pointsGained = 0;
        levelComplete = false;
        resetFlag = false;
        aimIndex = 2;
        // The grid is emptied before rowCount rows are refilled, so no bubbles from the last round
        // remain.
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 8; j++) {
                colorGrid[i][j] = 0;
                typeGrid[i][j] = 0;
            }
        }

        for (int row = 0; row < rowCount; row++) {
            int usedStar = 0;
            int usedBomb = 0;
            int usedSilver = 0;
            for (int column = 0; column < 8; column++) {
                int i;
                colorGrid[row][column] = (byte) (Math.abs(random.nextInt() % 4) + 1);
                if ((i = Math.abs(random.nextInt() % 2)) == 0) {
                    typeGrid[row][column] = 2;
                } else if (i == 1 || i == 2) {
                    if ((i = Math.abs(random.nextInt() % 5)) == 1 && usedStar == 0) {
                        typeGrid[row][column] = 1;
                        usedStar = 1;
                    } else if (i == 3 && usedBomb == 0) {
                        typeGrid[row][column] = 3;
                        usedBomb = 1;
                    } else if (i == 4 && usedSilver == 0) {
                        typeGrid[row][column] = 4;
                        usedSilver = 1;
                    }
                }
            }
            resolveAdjacentColors();
        }

        // New lists drop any effects, popups or balls still in progress.
        effects = new Vector();
        scorePopups = new Vector();
        shotProjectiles = new Vector();

        bonusTotal = 0;
        bombPopped = false;
        resetCounter = 0;
        // shows the loading screen again
        loaded = false;
        dropTimer = 0;
        powerMeter = 10;
        powerTick = 0;
        endRequested = false;
        markerActive = false;
    }

    /**
     * Marks the game finished and loads the stored high scores. If totalScore beats none of the
     * five entries, ties included, it shows the wannacompete menu screen, and otherwise the
     * TopScoreForm. For example, with stored scores 500, 400, 300, 200 and 100, a total of 100
     * goes to the menu and 101 goes to the form.
     */
    public final void finishLevel() {
        gameFinished = 1;
        gameMidlet.menuCanvas.scrollOffset = 0;
        HighScores.load(HighScores.storeName, HighScores.playerScores);
        if (totalScore <= HighScores.playerScores[0] && totalScore <= HighScores.playerScores[1]
                && totalScore <= HighScores.playerScores[2] && totalScore <= HighScores.playerScores[3]
                && totalScore <= HighScores.playerScores[4]) {
            gameMidlet.menuCanvas.scrollOffset = 0;
            gameMidlet.menuCanvas.screenState = "wannacompete";
            gameMidlet.display.setCurrent(gameMidlet.menuCanvas);
            return;
        }
        gameMidlet.topScoreForm = new TopScoreForm(gameMidlet);
        gameMidlet.display.setCurrent(gameMidlet.topScoreForm);
    }

    /**
     * Any key release stops sideways movement, whichever key it was.
     */
    public final void keyReleased(int keyCode) {
        moveDirection = 0;
    }

    /**
     * Game actions are checked first. Only keys with no UP, DOWN, LEFT, RIGHT or FIRE action reach
     * the default branch, which handles soft keys and number keys by keyCode. Movement and firing
     * are refused once the round is won or lost.
     */
    public final void keyPressed(int keyCode) {
        switch (getGameAction(keyCode)) {
            case Canvas.UP:
                return;
            case Canvas.LEFT:
                if (!gameOver && !levelComplete && !fireRequested) {
                    moveDirection = 1;
                }
                return;
            case Canvas.RIGHT:
                if (!gameOver && !levelComplete && !fireRequested) {
                    moveDirection = 2;
                }
                return;
            case Canvas.DOWN:
                return;
            case Canvas.FIRE:
                // A fire press needs a positive target. With an empty meter nothing is thrown, but
                // the press still restarts the refill count, so presses less than six frames apart
                // keep the meter empty.
                if (!gameOver && !levelComplete && targetLeft > 0) {
                    if (powerMeter > 0) {
                        fireRequested = true;
                        powerMeter--;
                    }
                    powerTick = 0;
                }
                return;
            default:
                // These key codes open the in-game submenu with its first entry selected, unless
                // the game is paused or the round has ended.
                if (keyCode == -6 || keyCode == KEY_STAR || keyCode == -21 || keyCode == 21) {
                    // soft key: open the in-game menu
                    if (!paused && !levelComplete && !gameOver) {
                        gameMidlet.menuCanvas.menuIndex = 0;
                        gameMidlet.menuCanvas.screenState = "submenu";
                        gameMidlet.display.setCurrent(gameMidlet.menuCanvas);
                    }
                } else if (keyCode == -7 || keyCode == KEY_POUND || keyCode == -22 || keyCode == 22) {
                    // toggle pause
                    if (!levelComplete && !gameOver) {
                        // Pause toggles only while the round is running, and while it is set paint
                        // freezes the game.
                        if (paused) {
                            paused = false;
                        } else {
                            paused = true;
                        }
                    }
                } else if (keyCode == KEY_NUM1) {
                    // Keys 1 and 3 turn the aim one step left or right, kept within 0..4.
                    aimIndex--;
                    if (aimIndex < 0) aimIndex = 0;
                } else if (keyCode == KEY_NUM3) {
                    aimIndex++;
                    if (aimIndex > 4) aimIndex = 4;
                } else if (keyCode == KEY_NUM2) {
                    // no action
                } else if (keyCode == KEY_NUM4) {
                    // Keys 4, 5 and 6 repeat the LEFT, FIRE and RIGHT rules for devices that give
                    // them no game action.
                    if (!gameOver && !levelComplete && !fireRequested) {
                        moveDirection = 1;
                    }
                } else if (keyCode == KEY_NUM5) {
                    if (!gameOver && !levelComplete && targetLeft > 0) {
                        if (powerMeter > 0) {
                            fireRequested = true;
                            powerMeter--;
                        }
                        powerTick = 0;
                    }
                } else if (keyCode == KEY_NUM6) {
                    if (!gameOver && !levelComplete && !fireRequested) {
                        moveDirection = 2;
                    }
                }
                break;
        }
    }
}
