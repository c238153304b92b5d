/*
 * Runs one game of a Spider-style patience on an MIDP canvas: ten tableau columns (piles 0–9), a
 * stock (pile 10) and a foundation (pile 11), all held as ItemStack objects. Drawing is driven by
 * the state code: a public request method or a key handler sets a code and calls repaint, paint
 * performs the single step that code names (mostly into the off-screen back buffer), and paint
 * always ends by resetting the code to -1. Multi-frame animations advance one step per such paint
 * and keep their progress in shared fields (frame, animIndex, moveIndex, cardBuffer, dragStack). A
 * Timer fires a FrameTask every 30 ms. Keys move a cursor, lift a same-suit run into dragStack,
 * drag it between columns and drop it, or deal from the stock. serializeState flattens the piles
 * and flags into bytes.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameBoard implements Runnable {

    /**
     * Paint dispatch code. -1 means idle, and every request method refuses to act unless the board
     * is idle.
     */
    public int state = -1;
    public SpiderCanvas canvas;
    /**
     * Static, so only one loop runs at a time: run keeps looping only while this field still
     * points at the running thread, and stopThread ends it by setting the field to null.
     */
    public static Thread thread;
    public boolean enabled = true;
    /**
     * Set once a removal, deal or foundation step finishes, cleared when a move is queued, and
     * read only through isRedrawNeeded.
     */
    private boolean needsRedraw = true;
    /**
     * Set when queued moves finish, or when a run reaches the foundation without ending the game.
     * While it is set, startNewGame does nothing and Fire cannot lift cards.
     */
    public boolean turnOver = false;
    public boolean animating = false;
    /**
     * True while lifted cards sit in dragStack. While it is set, Fire means drop, Up and Down are
     * ignored, and Right cannot reach the stock.
     */
    public boolean holding = false;
    public boolean dealing = false;
    public boolean runComplete = false;
    /**
     * Step counter for the stock deal (0–10) and for moving a run to the foundation (0–13). Each
     * of those methods resets it to 0 when it finishes.
     */
    public int animIndex = 0;
    public boolean paused = false;
    /**
     * Index in movingPile of the lowest lifted card. Every card from here to the top moves
     * together.
     */
    private int moveStart;
    /**
     * Twelve slots: 0–9 are the columns, 10 is the stock and 11 is the foundation, so loops to 12
     * cover every pile.
     */
    public ItemStack[] piles;
    public ItemStack stock;
    public ItemStack foundation;
    public ItemStack dragStack;
    public boolean showScore = true;
    public int score;
    /**
     * Cursor position in pixels. pileX and pileY place it 8 px right of a column and 6 px below a
     * card, and paint draws the cursor image a further 5 px to the right.
     */
    public int cursorX;
    public int cursorY;
    public int scoreY;
    public boolean ready = false;
    public boolean redealing = false;
    private Timer timer = new Timer();
    private FrameTask frameTask;
    private SpriteSheet cardSprite;
    private Image cursorImage;
    /**
     * Column under the cursor. It ranges 0–10 (10 is the stock) when nothing is held, and 0–9
     * while holding.
     */
    private int selectedPile = 0;
    /**
     * Cursor card counted from the pile's anchor rather than from the bottom; cardY turns it into
     * a y coordinate.
     */
    private int selectedCard = 0;
    /**
     * Bumped by every serializeState call and by 5 when the game is won.
     */
    private int moveCount = 0;
    private int threshold = 128;
    public int difficulty = 1;
    /**
     * Created 55 px taller than the canvas. Every animation draws into it, and paint then copies
     * it to the screen.
     */
    public Image backBuffer;
    private Graphics backGraphics;
    /**
     * Pixel height of the lifted stack, used as the clip height while dragging.
     */
    private int moveHeight;
    /**
     * Set to 3 by startNewGame and otherwise only read or decremented through the static accessors
     * at the end.
     */
    private int animStage = 0;
    private int sourcePile;
    /**
     * Queue of up to five moves, each stored as a {from, to} pair; pendingCounts holds the start
     * index for each one.
     */
    private ItemStack[][] pendingMoves;
    private int[] pendingCounts;
    private int moveIndex;
    private int pendingCount;
    /**
     * Pile that animateReturn pushes cardBuffer onto when it finishes. moveCards sets it to the
     * move's target, and a failed drop sets it to movingPile.
     */
    private ItemStack dragSource;
    private int stackCount;
    /**
     * Buffers up to one run of 13 card values for animateReturn; stackCount says how many are
     * valid.
     */
    private int[] cardBuffer = new int[13];
    private boolean cardsAnimating = false;
    private boolean carrying = false;
    /**
     * Height of the carried stack for animateCarry's clip: 16 px for each card after the first,
     * plus 36 px for the full bottom card.
     */
    private int moveLength;
    /**
     * Animation frame. Frames 0–4 draw at interpolated positions, frame 5 only erases, and
     * anything above 5 finishes the move.
     */
    private int frame;
    /**
     * State code that animateReturn restores when its movement ends.
     */
    private int returnState;
    private int animX;
    private int animY;
    private int startX;
    private int startY;
    private int endX;
    private int endY;
    /**
     * Cursor pile and card saved at pick-up; animateCarry puts the cursor back there after
     * carrying cards home.
     */
    private int targetPile;
    private int targetCard;
    /**
     * True once saveImage holds the background under the last sprite position, so the next frame
     * must restore it before drawing again.
     */
    private boolean spriteDrawn = false;
    /**
     * Column the lifted cards came from; dropPile is the column chosen for the drop, or null for
     * putting them back.
     */
    private ItemStack movingPile = null;
    private ItemStack dropPile = null;
    /**
     * 22 px-wide snapshot of the lifted cards. saveImage is the same size and holds the background
     * currently covered by that snapshot.
     */
    public Image stackImage;
    public Graphics stackGraphics;
    public Image saveImage;
    public Graphics saveGraphics;
    /**
     * originX/Y is where the lifted stack is drawn now, dragX/Y is where it goes on the next drag
     * step, and offsetX/Y keeps the cursor's offset from the stack's corner.
     */
    private int originX;
    private int originY;
    private int dragX;
    private int dragY;
    private int offsetX;
    private int offsetY;
    private Deck deck;
    public Image background;

    public final int getCanvasWidth() {
        return canvas.getWidth();
    }

    public final int getCanvasHeight() {
        return canvas.getHeight();
    }

    public final void repaintCanvas() {
        canvas.repaint();
    }

    public static boolean isDisabled() {
        return false;
    }

    /**
     * Registers this board on the Solitaire object, allocates the off-screen images, builds the
     * twelve piles and the drag stack, and starts the 30 ms frame timer. If either image resource
     * fails to load, the exception is swallowed and the field stays null.
     */
    public GameBoard(Solitaire solitaire, SpiderCanvas canvas) {
        byte[] dataBlock = {2, 74, 58, -128, 64, 2, -118, 35, 66, 84, 39, 66, -108, 43, 66, -44, 47, 67, 20, 51, 67, 84, 55,
                67, -108, 89, 26, 16, -94, -114, 65, 100, 96, 0};
        byte[] shortBlock = {2, 74, 58, -128, 64, 0, 73, 39, 0, 0};
        byte[] altShortBlock = {2, 74, 58, -128, 64, 0, 73, 35, 0, 0};
        solitaire.board = this;
        this.canvas = canvas;
        this.backBuffer = Image.createImage(this.getCanvasWidth(), this.getCanvasHeight() + 55);
        this.backGraphics = this.backBuffer.getGraphics();
        // Both strip images are 22 px wide, the card width that the clips below also use, and as
        // tall as the canvas, so any lifted run fits.
        this.stackImage = Image.createImage(22, this.getCanvasHeight());
        this.stackGraphics = this.stackImage.getGraphics();
        this.saveImage = Image.createImage(22, this.getCanvasHeight());
        this.saveGraphics = this.saveImage.getGraphics();
        CardSheet assets = new CardSheet(solitaire);
        this.cardSprite = new SpriteSheet(assets.strip, 16, 26);
        this.piles = new ItemStack[12];

        for (int pile = 0; pile < 10; ++pile) {
            this.piles[pile] = new ItemStack(this, pile, 30);
        }

        // The stock and the foundation live both in named fields and in the piles array. The
        // foundation is built for 104 cards, which isFoundationComplete treats as a finished game.
        this.stock = this.piles[10] = new ItemStack(this, 10, 60);
        this.foundation = this.piles[11] = new ItemStack(this, 11, 104);
        this.dragStack = new ItemStack(this, 100, 13);
        this.pendingMoves = new ItemStack[5][2];
        this.pendingCounts = new int[5];
        this.frameTask = new FrameTask(this);
        // The first run is scheduled with no delay, after which it repeats every 30 ms on the
        // timer's own thread.
        this.timer.schedule(this.frameTask, 0L, 30L);

        try {
            this.cursorImage = Image.createImage("/cursor.png");
            this.background = Image.createImage("/playBg.png");
        } catch (Exception ignored) {
        }

    }

    public final void startThread() {
        thread = new Thread(this);
        thread.start();
    }

    public static void stopThread() {
        thread = null;
    }

    /**
     * Paces itself at about 70 ms per pass. It waits on this object for whatever part of the 70 ms
     * is left, or yields when a pass overran. Exceptions, including an interrupt during wait, end
     * the loop silently.
     */
    public final void run() {
        try {
            Thread current = Thread.currentThread();

            while (thread == current) {
                long frameStart = System.currentTimeMillis();
                if (thread != current) {
                    return;
                }

                long remaining;
                // Example: if a pass began at t=1000 and the clock now reads 1030, remaining is
                // 40, so the thread waits up to 40 ms.
                if ((remaining = frameStart + 70L - System.currentTimeMillis()) > 0L) {
                    synchronized (this) {
                        this.wait(remaining);
                    }
                } else {
                    Thread.yield();
                }
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Refused while a move or its aftermath is still in progress. Otherwise it deals a fresh game,
     * sets the score to 500, puts the cursor on the stock and sets state 1 so the next paint
     * redraws the whole table.
     */
    public final void startNewGame() {
        if (!this.turnOver && !this.animating) {
            this.redealing = false;
            this.showScore = true;
            this.dealCards();
            this.score = 500;
            this.cursorX = -10;
            this.cursorY = -10;
            this.selectedPile = 0;
            this.cursorX = pileX(this.piles[10]);
            this.cursorY = pileY(this.piles[10]);

            this.state = 1;
            this.repaintCanvas();
            this.animStage = 3;
        }
    }

    private void addScore(int amount) {
        this.score += amount;
    }

    /**
     * Resets all twelve piles, clears every move flag and returns the board to idle before a new
     * deal.
     */
    private void cancelDrag() {
        for (int pile = 0; pile < 12; ++pile) {
            this.piles[pile].reset();
        }

        this.movingPile = null;
        this.clearFlags();
        this.state = -1;
    }

    private void clearFlags() {
        this.animating = false;
        this.turnOver = this.holding = this.dealing = this.runComplete = false;
    }

    private static int pileX(ItemStack pile) {
        return pile.originX + 8;
    }

    private static int pileY(ItemStack pile) {
        return pile.itemY(pile.size - 1) + 6;
    }

    /**
     * With anchor 3 and card 2 this gives itemY(5)+6. A pile with no unanchored cards falls back
     * to its top card.
     */
    private static int cardY(ItemStack pile, int card) {
        if (pile.getUnanchoredCount() == 0) {
            return pile.itemY(pile.size - 1) + 6;
        }
        return pile.itemY(pile.anchor + card) + 6;
    }

    /**
     * Deals 5 cards to each of columns 0–3 and 4 to each of columns 4–9, which makes 44, then 60
     * to the stock, for 104 in all; the deck draws cards according to difficulty. The Deck is
     * dropped afterwards and a collection is requested.
     */
    private void dealCards() {
        this.cancelDrag();
        this.deck = new Deck();
        this.deck.shuffle();

        int pile;
        for (pile = 0; pile < 10; ++pile) {
            // the first four columns get five cards, the rest four
            int count = 5;
            if (pile >= 4) {
                count = 4;
            }

            for (int dealt = 0; dealt < count; ++dealt) {
                int card = this.deck.drawCard(this.difficulty);
                this.piles[pile].push(card, false);
            }
        }

        for (pile = 0; pile < 60; ++pile) {
            this.stock.push(this.deck.drawCard(this.difficulty), false);
        }

        this.deck = null;
        System.gc();
    }

    /**
     * Performs one step for the current state code, then draws the score and the cursor and resets
     * the code to -1. A multi-frame animation therefore needs its state set again before each
     * following paint.
     */
    public final void paint(Graphics graphics) {
        switch (this.state) {
        case -1:
        case 0:
            graphics.drawImage(this.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            break;
        case 1:
            this.drawTable(this.backGraphics);
            graphics.drawImage(this.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            break;
        case 2:
            // Lifting draws straight onto the screen graphics instead of the back buffer, so the
            // back buffer keeps the table without the lifted cards.
            this.drawCarried(graphics);
            break;
        case 4:
            this.animatePendingMoves(this.backGraphics);
            graphics.drawImage(this.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            break;
        case 5:
            this.removeCompletedRuns(this.backGraphics);
            graphics.drawImage(this.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            break;
        default:
            break;
        case 7:
            graphics.drawImage(this.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            this.drawDragStep(graphics);
            break;
        case 8:
            this.drawCarryRelease(this.backGraphics);
            graphics.drawImage(this.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            break;
        case 9:
            this.dealStockCards(this.backGraphics);
            graphics.drawImage(this.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            break;
        case 10:
            this.moveRunToFoundation(this.backGraphics);
            graphics.drawImage(this.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            break;
        case 11:
            graphics.drawImage(this.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            this.showWin();
            break;
        case 12:
            this.stock.paint(this.backGraphics);
            graphics.drawImage(this.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            break;
        case 13:
            this.animateCarry(this.backGraphics);
            graphics.drawImage(this.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            break;
        case 14:
            this.animateReturn(this.backGraphics);
            graphics.drawImage(this.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            break;
        case 15:
            this.drawTable(this.backGraphics);
            graphics.drawImage(this.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            graphics.setColor(16711680);
        }

        graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        if (this.showScore) {
            graphics.setColor(0xFFFFFF);
            int shortPiles = 0;

            // the score is drawn once five consecutive columns leave room at the bottom
            for (int pile = 0; pile < 10; ++pile) {
                if (this.piles[pile].topItemY() > 169) {
                    shortPiles = 0;
                } else {
                    ++shortPiles;
                }

                if (shortPiles >= 5) {
                    // Puts the score two and a half text lines above the bottom edge, centred
                    // horizontally.
                    this.scoreY = this.canvas.getHeight() - 5 * this.canvas.tipFont.charHeight / 2;
                    this.canvas.drawFontText(4, graphics, "Score: " + this.score, (this.canvas.getWidth() - this.canvas.tipFont.stringWidth("Score: " + this.score)) / 2, this.scoreY + 1);
                    break;
                }
            }
        }

        // The clip is left set to the cursor's rectangle after this.
        graphics.setClip(this.cursorX + 5, this.cursorY, this.cursorImage.getWidth(), this.cursorImage.getHeight());
        graphics.drawImage(this.cursorImage, this.cursorX + 5, this.cursorY, Graphics.TOP | Graphics.LEFT);
        this.state = -1;
    }

    /**
     * Scans the columns in order and records only the first one whose top 13 cards form a finished
     * run. The bottom card of those 13 must have rank 12, and each card above it must be exactly
     * one less in value. Example: 25 followed by 24 down to 13 is a complete run, and it stays
     * within one suit block of 13.
     */
    private void findCompleteRun() {
        for (int pile = 0; pile < 10; ++pile) {
            if (!this.piles[pile].isEmpty() && this.piles[pile].getUnanchoredCount() >= 13) {
                int index = this.piles[pile].size - 13;
                int card;
                if (rankOf(card = this.piles[pile].getItem(index)) == 12) {
                    boolean broken = false;

                    for (index++; index < this.piles[pile].size; ++index) {
                        --card;
                        if (this.piles[pile].getItem(index) != card) {
                            broken = true;
                            break;
                        }
                    }

                    if (!broken) {
                        this.runComplete = true;
                        this.sourcePile = pile;
                        return;
                    }
                }
            }
        }

    }

    /**
     * For each non-empty column that isFullyAnchored reports, moves the top card with a null
     * target. Then it aims moveIndex at the last queued move and checks whether any column now
     * holds a complete run.
     */
    private void removeCompletedRuns(Graphics graphics) {
        for (int pile = 0; pile < 10; ++pile) {
            if (!this.piles[pile].isEmpty() && this.piles[pile].isFullyAnchored()) {
                this.moveCard(graphics, this.piles[pile], null);
            }
        }

        this.turnOver = false;
        this.moveIndex = this.pendingCount - 1;
        this.needsRedraw = true;
        this.findCompleteRun();
    }

    /**
     * Moves one stock card per call. Calls 1–10 send a card to columns 0–9 in turn, and the
     * eleventh call clears the dealing flag and puts the cursor back on column 0.
     */
    private void dealStockCards(Graphics graphics) {
        if (this.animIndex < 10) {
            this.moveCard(graphics, this.piles[10], this.piles[this.animIndex++]);
        } else {
            this.animIndex = 0;
            this.dealing = false;
            this.needsRedraw = true;
            this.selectedPile = 0;
            this.cursorX = pileX(this.piles[this.selectedPile]);
            this.cursorY = pileY(this.piles[this.selectedPile]);
        }

    }

    /**
     * Thirteen calls each move the top card of the completed column to the foundation. The
     * fourteenth call awards 100 points and moves the cursor to the first non-empty column,
     * falling back to column 0.
     */
    private void moveRunToFoundation(Graphics graphics) {
        if (this.animIndex < 13) {
            this.moveCard(graphics, this.piles[this.sourcePile], this.piles[11]);
            ++this.animIndex;
        } else {
            this.animIndex = 0;
            this.runComplete = false;
            this.needsRedraw = true;
            this.selectedPile = 0;

            for (int pile = 0; pile < 10; ++pile) {
                if (!this.piles[pile].isEmpty()) {
                    this.selectedPile = pile;
                    break;
                }
            }

            this.cursorX = pileX(this.piles[this.selectedPile]);
            this.cursorY = pileY(this.piles[this.selectedPile]);
            // With all 104 cards on the foundation, hiding the score makes the next key press
            // start a new game through handleKey.
            if (this.isFoundationComplete()) {
                this.showScore = false;
                this.moveCount += 5;
                this.score += 100;
            } else {
                this.score += 100;
                this.turnOver = true;
            }
        }
    }

    /**
     * Passing size-1 as the start index moves just the top card, and animate=true sends it through
     * cardBuffer and animateReturn.
     */
    private void moveCard(Graphics graphics, ItemStack from, ItemStack to) {
        this.moveCards(graphics, from, to, from.size - 1, true);
    }

    /**
     * Carries out one queued move per paint. After the last one it clears animating and sets
     * turnOver.
     */
    private void animatePendingMoves(Graphics graphics) {
        if (!this.animating) {
            return;
        }
        this.moveCards(graphics, this.pendingMoves[this.moveIndex][0], this.pendingMoves[this.moveIndex][1], this.pendingCounts[this.moveIndex], false);
        ++this.moveIndex;
        if (this.moveIndex >= this.pendingCount) {
            this.animating = false;
            this.turnOver = true;
        }
    }

    /**
     * A null target only re-pushes a layout-2 pile's top card with the true flag. Otherwise cards
     * from start upward leave from. When animated they are buffered in cardBuffer along with the
     * start and end positions, and animateReturn later puts them on to. When not animated, the
     * contents of dragStack are pushed onto to at once, and the score moves by -5 or +5 when the
     * source or target has layout 1.
     */
    private void moveCards(Graphics graphics, ItemStack from, ItemStack to, int start, boolean animate) {
        if (to == null) {
            if (from.layout == 2) {
                from.pushAndDraw(graphics, from.pop(graphics), true);
            }

        } else {
            this.stackCount = 0;
            if (animate) {
                this.dragSource = to;
                this.cardsAnimating = true;
                this.spriteDrawn = false;
                this.frame = 0;
                this.returnState = this.state;
                this.startX = from.getOriginX();
                this.startY = from.topItemY();
                this.endX = to.getOriginX();
                this.endY = to.topItemY();
                // Each pass reads from.getItem(from.size - 1), the unchanged top card, because
                // truncation only happens after the loop; with moveCard's start this buffers
                // exactly one card.
                for (int index = from.size - 1; index >= start; --index) {
                    this.cardBuffer[this.stackCount++] = from.getItem(from.size - 1);
                }

                from.truncate(graphics, start, from.size - start);
            } else {
                for (int index = from.size - 1; index >= start; --index) {
                    this.cardBuffer[this.stackCount++] = from.getItem(from.size - 1);
                }

                from.truncate(graphics, start, from.size - start);

                for (int index = 0; index < this.dragStack.size; ++index) {
                    to.pushAndDraw(graphics, this.dragStack.getItem(index), true);
                }

                if (from.layout == 1) {
                    this.addScore(-5);
                }

                if (to.layout == 1) {
                    this.addScore(5);
                }
            }

        }
    }

    /**
     * Animates the lifted stack from its last drag position back to where it was picked up, over
     * frames 0–4. Each frame first restores the background saved at the previous spot, so the new
     * capture taken from the back buffer does not contain the old sprite. Example: startX 10 and
     * endX 60 put frame 2 at 10 + 2*50/5 = 30.
     */
    private void animateCarry(Graphics graphics) {
        // Finishing puts the dragStack cards back on movingPile, repaints that pile, and returns
        // the cursor to the pile and card saved at pick-up.
        if (this.frame > 5) {
            for (int index = 0; index < this.dragStack.size; ++index) {
                this.movingPile.push(this.dragStack.getItem(index), true);
            }

            this.movingPile.paint(graphics);
            this.selectedPile = this.targetPile;
            this.cursorX = pileX(this.movingPile);
            this.cursorY = cardY(this.piles[this.selectedPile], this.targetCard);
            this.carrying = false;
        } else {
            if (this.spriteDrawn) {
                graphics.setClip(this.animX, this.animY, 16, this.moveLength);
                graphics.drawImage(this.saveImage, this.animX, this.animY, Graphics.TOP | Graphics.LEFT);
            }

            if (this.frame == 5) {
                ++this.frame;
                graphics.setClip(0, 0, this.getCanvasWidth(), this.getCanvasHeight());
            } else {
                this.animX = this.startX + this.frame * (this.endX - this.startX) / 5;
                this.animY = this.startY + this.frame * (this.endY - this.startY) / 5;
                this.saveGraphics.drawImage(this.backBuffer, -this.animX, -this.animY, Graphics.TOP | Graphics.LEFT);
                this.spriteDrawn = true;
                graphics.setClip(this.animX, this.animY, 16, this.moveLength);
                graphics.drawImage(this.stackImage, this.animX, this.animY, Graphics.TOP | Graphics.LEFT);
                graphics.setClip(0, 0, this.getCanvasWidth(), this.getCanvasHeight());
                ++this.frame;
            }
        }
    }

    /**
     * Same five-frame interpolation as animateCarry, but it draws only the sprite frame for
     * cardBuffer[0]. On finishing it pushes the buffer in reverse, which keeps the original
     * stacking order, and restores the saved state code.
     */
    private void animateReturn(Graphics graphics) {
        if (this.frame > 5) {
            for (int index = this.stackCount - 1; index >= 0; --index) {
                this.dragSource.pushAndDraw(graphics, this.cardBuffer[index], true);
            }

            this.cardsAnimating = false;
            this.state = this.returnState;
        } else {
            if (this.spriteDrawn) {
                graphics.setClip(this.animX, this.animY, 22, 36);
                graphics.drawImage(this.saveImage, this.animX, this.animY, Graphics.TOP | Graphics.LEFT);
                graphics.setClip(0, 0, this.getCanvasWidth(), this.getCanvasHeight());
            }

            if (this.frame == 5) {
                ++this.frame;
            } else {
                this.animX = this.startX + this.frame * (this.endX - this.startX) / 5;
                this.animY = this.startY + this.frame * (this.endY - this.startY) / 5;
                this.saveGraphics.drawImage(this.backBuffer, -this.animX, -this.animY, Graphics.TOP | Graphics.LEFT);
                this.spriteDrawn = true;
                this.cardSprite.setFrame(this.cardBuffer[0]);
                this.cardSprite.setPosition(this.animX, this.animY);
                this.cardSprite.draw(graphics);
                ++this.frame;
            }
        }
    }

    private void drawTable(Graphics graphics) {
        graphics.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);

        for (int pile = 0; pile < 12; ++pile) {
            this.piles[pile].paint(graphics);
        }

    }

    /**
     * Draws the sprite frame for a face-up card with a non-negative value. Otherwise it outlines a
     * 22x36 slot in black, but only for layout 1, or for layout 0 when count is 0.
     */
    public final void drawCard(Graphics graphics, boolean faceUp, int x, int y, int card, int layout, int count) {
        if (faceUp && card >= 0) {
            this.cardSprite.setFrame(card);
            this.cardSprite.setPosition(x, y);
            this.cardSprite.draw(graphics);
        } else {
            if (layout == 1 || layout == 0 && count == 0) {
                graphics.setColor(0);
                graphics.drawRect(x, y, 21, 35);
            }

        }
    }

    private void drawCarried(Graphics graphics) {
        if (this.movingPile == null) {
            return;
        }
        int x = this.movingPile.originX;
        int y = this.movingPile.itemY(this.moveStart);
        int width = 22;
        // Example: moveStart 3 in a pile of 6 lifts 3 cards, so the height is 16*2 + 36 = 68.
        int height = 16 * (this.movingPile.size - this.moveStart - 1) + 36;
        this.drawMovingStack(graphics, x, y, width, height);
    }

    /**
     * The order matters here. The stack image is captured while the cards are still in the back
     * buffer. The cards are then moved into dragStack and truncated from the back buffer. Only
     * after that is saveImage captured, so it holds the bare table under the stack.
     */
    private void drawMovingStack(Graphics graphics, int x, int y, int width, int height) {
        this.moveHeight = height;
        this.stackGraphics.drawImage(this.backBuffer, -x, -y, Graphics.TOP | Graphics.LEFT);
        this.dragStack.reset();

        for (int index = this.moveStart; index < this.movingPile.size; ++index) {
            this.dragStack.push(this.movingPile.getItem(index), true);
        }

        this.movingPile.truncate(this.backGraphics, this.moveStart, this.movingPile.size - this.moveStart);
        this.holding = true;
        this.saveGraphics.drawImage(this.backBuffer, -x, -y, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(x + 1, y + 1, width, height);
        // The snapshot is drawn 1 px right of and below its source position.
        graphics.drawImage(this.stackImage, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, 0, this.getCanvasWidth(), this.getCanvasHeight());
    }

    /**
     * Erases the stack at its old position from saveImage, saves the background at the new
     * position, and then draws the stack there.
     */
    private void drawDragStep(Graphics graphics) {
        graphics.setClip(this.originX, this.originY, 22, this.moveHeight);
        graphics.drawImage(this.saveImage, this.originX, this.originY, Graphics.TOP | Graphics.LEFT);
        this.saveGraphics.drawImage(this.backBuffer, -this.dragX, -this.dragY, Graphics.TOP | Graphics.LEFT);
        this.originX = this.dragX;
        this.originY = this.dragY;
        graphics.setClip(this.dragX, this.dragY, 22, this.moveHeight);
        graphics.drawImage(this.stackImage, this.dragX, this.dragY, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, 0, this.getCanvasWidth(), this.getCanvasHeight());
    }

    /**
     * The lifted cards always go back on movingPile first, and the background under the last drag
     * position is restored. A drop onto a different column then queues a move from moveStart,
     * which takes them off again and pushes dragStack onto the target.
     */
    private void drawCarryRelease(Graphics graphics) {
        for (int index = 0; index < this.dragStack.size; ++index) {
            this.movingPile.push(this.dragStack.getItem(index), true);
        }

        graphics.drawImage(this.saveImage, this.originX, this.originY, Graphics.TOP | Graphics.LEFT);
        if (this.dropPile != null && this.dropPile != this.movingPile) {
            this.queueMove(this.movingPile, this.dropPile, this.moveStart);
        } else {
            this.movingPile.paint(graphics);
        }
    }

    private void showWin() {
        this.canvas.screenCoord = 14;
        this.canvas.repaint();
    }

    /**
     * Walks down from the second card from the top while each card's value is exactly one more
     * than the card above it. The result is the anchor-relative offset where that sequence starts.
     * Example: anchor 2 and items ending 9,7,6,5 (5 unanchored) stop at 9 with count 2, so it
     * returns 5-2-1 = 2, which is card 7.
     */
    private int countMovableCards() {
        int count = 0;
        int expected = this.piles[this.selectedPile].peek();

        for (int index = this.piles[this.selectedPile].size - 2; index >= this.piles[this.selectedPile].anchor; --index) {
            ++expected;
            if (this.piles[this.selectedPile].getItem(index) != expected) {
                return this.piles[this.selectedPile].getUnanchoredCount() - count - 1;
            }

            ++count;
        }

        return this.piles[this.selectedPile].getUnanchoredCount() - count - 1;
    }

    /**
     * Key codes -6 and -7 open the new-game confirmation and resume, whatever else is going on.
     * When the score is hidden after a win, any other key deals a new game. All other keys act
     * only while the board is idle and no animation, carry, deal or run removal is under way.
     */
    public final void handleKey(int keyCode) {
        if (keyCode == -6) {
            this.canvas.showNewGameConfirm();
        } else if (keyCode == -7) {
            this.canvas.resumeGame();
        } else if (!this.paused) {
            if (!this.showScore) {
                this.startNewGame();
            } else if (!this.cardsAnimating && !this.carrying && this.state == -1 && !this.dealing && !this.runComplete) {
                // the 3 key deals from the stock
                if (keyCode == Canvas.KEY_NUM3 && !this.holding) {
                    this.cursorX = pileX(this.piles[10]);
                    this.cursorY = pileY(this.piles[10]);
                    this.dealFromStock();
                    return;
                }

                int gameAction = this.canvas.getGameAction(keyCode);
                // Dropping: the cursor must hit a column. Hitting the source column puts the cards
                // back, and a legal target costs 1 point and starts the drop. A hit on an illegal
                // column, or no hit at all, falls through to the carry-back setup below.
                if (this.holding && (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE)) {
                    for (int pile = 0; pile < 10; ++pile) {
                        if (this.piles[pile].isHit(this.cursorX, this.cursorY)) {
                            if (this.piles[pile] == this.movingPile) {
                                this.beginDropCheck(null);
                                return;
                            }

                            if (this.canDropOn(this.dragStack, this.piles[pile], 0)) {
                                this.addScore(-1);
                                this.beginDropCheck(this.piles[pile]);
                                this.selectedPile = pile;
                                this.selectedCard = this.countMovableCards();
                                this.cursorY = cardY(this.piles[pile], this.selectedCard);
                                return;
                            }
                            break;
                        }
                    }

                    // no valid target: send the carried cards back to where they came from
                    this.carrying = true;
                    this.stackCount = 0;
                    this.dragSource = this.movingPile;
                    this.spriteDrawn = false;
                    // endX/endY still hold the pick-up position, so the carry runs from the
                    // current drag spot back to it.
                    this.moveLength = 16 * (this.dragStack.size - 1) + 36;
                    this.frame = 0;
                    this.returnState = this.state;
                    this.startX = this.originX;
                    this.startY = this.originY;
                    this.returnState = this.state;
                    this.holding = false;
                } else {
                    // The numeric keys 2, 8, 4 and 6 act as Up, Down, Left and Right.
                    if (keyCode == Canvas.KEY_NUM2) {
                        gameAction = Canvas.UP;
                    } else if (keyCode == Canvas.KEY_NUM8) {
                        gameAction = Canvas.DOWN;
                    } else if (keyCode == Canvas.KEY_NUM4) {
                        gameAction = Canvas.LEFT;
                    } else if (keyCode == Canvas.KEY_NUM6) {
                        gameAction = Canvas.RIGHT;
                    }

                    if (gameAction != Canvas.RIGHT && gameAction != Canvas.LEFT && gameAction != Canvas.UP && gameAction != Canvas.DOWN) {
                        if (!this.turnOver && !this.animating) {
                            if (keyCode != Canvas.KEY_NUM5 && gameAction != Canvas.FIRE) {
                                return;
                            }

                            // Fire without holding: a hit on the stock deals, and a hit on a
                            // column lifts from the hit card only if a same-suit descending run
                            // continues from there to the top. State 2 makes the next paint lift
                            // the cards.
                            for (int pile = 0; pile < 11; ++pile) {
                                int hitIndex;
                                if ((hitIndex = this.piles[pile].findHitIndex(this.cursorX, this.cursorY)) != -1) {
                                    if (pile == 10) {
                                        this.dealFromStock();
                                        return;
                                    }

                                    this.movingPile = this.piles[pile];
                                    this.moveStart = hitIndex;
                                    if (!isRunFrom(this.movingPile, hitIndex)) {
                                        return;
                                    }

                                    this.movingPile = this.piles[pile];
                                    this.moveStart = hitIndex;
                                    this.state = 2;
                                    this.originX = this.piles[pile].originX;
                                    this.originY = this.piles[pile].itemY(hitIndex);
                                    this.endX = this.originX;
                                    this.endY = this.originY;
                                    this.targetPile = this.selectedPile;
                                    this.targetCard = this.selectedCard;
                                    this.offsetX = this.cursorX - this.originX;
                                    this.offsetY = this.cursorY - this.originY;
                                    this.repaintCanvas();
                                    return;
                                }
                            }
                        }
                    } else {
                        if (gameAction == Canvas.RIGHT) {
                            if (this.holding) {
                                if (this.selectedPile < 9) {
                                    ++this.selectedPile;
                                }
                            } else if (this.selectedPile < 10) {
                                ++this.selectedPile;
                            }
                        } else if (gameAction == Canvas.LEFT) {
                            if (this.selectedPile > 0) {
                                --this.selectedPile;
                            }
                        } else {
                            if (gameAction == Canvas.DOWN) {
                                if (this.holding) {
                                    return;
                                }

                                int nextY;
                                // Moves down only while the target card's y does not pass the top
                                // card's y.
                                if ((nextY = cardY(this.piles[this.selectedPile], this.selectedCard + 1)) <= pileY(this.piles[this.selectedPile])) {
                                    this.cursorY = nextY;
                                    ++this.selectedCard;
                                    this.cursorY = cardY(this.piles[this.selectedPile], this.selectedCard);
                                    this.repaintCanvas();
                                }

                                return;
                            }

                            if (gameAction == Canvas.UP) {
                                if (this.holding) {
                                    return;
                                }

                                if (this.selectedCard > 0) {
                                    --this.selectedCard;
                                    this.cursorY = cardY(this.piles[this.selectedPile], this.selectedCard);
                                    this.repaintCanvas();
                                }

                                return;
                            }
                        }

                        // After a Left or Right move while free, the cursor lands on the start of
                        // the top run of a column, or on the stock's first card. While holding it
                        // sits 11 px below the top card, pulled back up 22 px if that would come
                        // within 11 px of the bottom edge.
                        ItemStack pile = this.piles[this.selectedPile];
                        this.cursorX = pileX(pile);
                        if (!this.holding) {
                            if (this.selectedPile < 10) {
                                this.selectedCard = this.countMovableCards();
                                this.cursorY = cardY(pile, this.selectedCard);
                            } else {
                                this.cursorY = cardY(pile, 0);
                            }
                        } else {
                            ++this.cursorX;
                            this.cursorY = pileY(pile);
                            this.cursorY += 11;
                            if (this.cursorY > this.getCanvasHeight() - 11) {
                                this.cursorY -= 22;
                            }
                        }

                        // Keeps the stack at the same offset from the cursor, and state 7 draws
                        // the move on the next paint.
                        if (this.holding && this.state == -1) {
                            this.dragX = this.cursorX - this.offsetX;
                            this.dragY = this.cursorY - this.offsetY;
                            this.state = 7;
                        }

                        this.repaintCanvas();
                    }

                }
            }
        }
    }

    /**
     * Requires every card from start to the top to be exactly one more than the card above it,
     * within the same block of 13 values. Example: 20, 19 and 18 pass, while 14 above 13 fails
     * because 13 and 14 have the same value/13 but 12 and 13 do not.
     */
    private static boolean isRunFrom(ItemStack pile, int start) {
        if (pile.isEmpty()) {
            return false;
        } else {
            int expected = pile.peek();
            int suit = expected / 13;

            for (int index = pile.size - 2; index >= start; --index) {
                ++expected;
                if (pile.getItem(index) != expected || pile.getItem(index) / 13 != suit) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * A null target means put the cards back on their source column. State 8 makes the next paint
     * release them.
     */
    private void beginDropCheck(ItemStack target) {
        this.dropPile = target;
        this.holding = false;
        this.state = 8;
        this.repaintCanvas();
    }

    /**
     * Replaces anything queued with this single move and sets animating, so a later
     * requestPendingMoves paint carries it out.
     */
    private boolean queueMove(ItemStack from, ItemStack to, int start) {
        this.redealing = true;
        this.needsRedraw = false;
        this.turnOver = false;
        this.animating = true;
        this.pendingCount = 0;
        this.moveIndex = 0;
        this.addPendingMove(from, to, start);
        this.movingPile = null;
        return true;
    }

    private void addPendingMove(ItemStack from, ItemStack to, int start) {
        this.pendingMoves[this.pendingCount][0] = from;
        this.pendingMoves[this.pendingCount][1] = to;
        this.pendingCounts[this.pendingCount] = start;
        ++this.pendingCount;
    }

    /**
     * The moving stack must exist, differ from the target, be non-empty and not fully anchored. An
     * empty target accepts anything, and otherwise only rank matters, not suit. Example: a target
     * top of rank 8 accepts a bottom card of rank 7.
     */
    private boolean canDropOn(ItemStack moving, ItemStack target, int index) {
        if (moving != null && moving != target && !moving.isEmpty() && !moving.isFullyAnchored()) {
            if (target.isEmpty()) {
                return true;
            } else {
                return this.isRankBelow(target.peek(), moving.getItem(index));
            }
        } else {
            return false;
        }
    }

    private boolean isRankBelow(int upper, int lower) {
        return rankOf(upper) == rankOf(lower) + 1;
    }

    /**
     * Negative values map to -2, so isRankBelow never matches a missing card: -2+1 = -1 is no
     * rank.
     */
    private static int rankOf(int card) {
        return card < 0 ? -2 : card % 13;
    }

    /**
     * Each request method acts only when the board is idle, sets its state code and asks for a
     * repaint, so the step runs on the next paint.
     */
    public final void requestPendingMoves() {
        if (this.state != -1) {
            return;
        }
        this.state = 4;
        this.repaintCanvas();
    }

    public final void requestRunRemoval() {
        if (this.state != -1) {
            return;
        }
        this.state = 5;
        this.repaintCanvas();
    }

    public final void requestDeal() {
        if (this.state != -1) {
            return;
        }
        this.state = 9;
        this.repaintCanvas();
    }

    public final void requestRunToFoundation() {
        if (this.state != -1) {
            return;
        }
        this.state = 10;
        this.repaintCanvas();
    }

    /**
     * Does nothing when the stock is empty. If any column is empty it shows canvas screen 15 and
     * forces the repaint at once with serviceRepaints.
     */
    private void dealFromStock() {
        if (this.piles[10].isEmpty()) {
            return;
        }

        // dealing is refused while any column is empty
        for (int pile = 0; pile < 10; ++pile) {
            if (this.piles[pile].isEmpty()) {
                this.canvas.screenCoord = 15;
                this.canvas.repaint();
                this.canvas.serviceRepaints();
                return;
            }
        }

        // handleKey ignores input while dealing is set, and dealStockCards clears it once ten
        // cards have gone out.
        this.dealing = true;
    }

    private boolean isFoundationComplete() {
        if (this.foundation.size == 104) {
            return true;
        } else {
            return false;
        }
    }

    public final void requestShowWin() {
        if (this.state != -1) {
            return;
        }
        this.state = 11;
        this.repaintCanvas();
    }

    /**
     * Writes, for each of the 12 piles, the size, the anchor, every card and the pile offset, then
     * the flags, counters, difficulty and score. A reader must consume the fields in exactly this
     * order. Every call increments moveCount before writing it.
     */
    public final byte[] serializeState() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);

        for (int pile = 0; pile < 12; ++pile) {
            out.writeInt(this.piles[pile].size);
            out.writeInt(this.piles[pile].anchor);

            for (int index = 0; index < this.piles[pile].size; ++index) {
                out.writeInt(this.piles[pile].getItem(index));
            }

            out.writeInt(this.piles[pile].offset);
        }

        out.writeBoolean(this.turnOver);
        out.writeInt(++this.moveCount);
        out.writeBoolean(this.animating);
        out.writeBoolean(this.holding);
        out.writeBoolean(this.showScore);
        out.writeBoolean(this.redealing);
        out.writeInt(this.threshold);
        out.writeBoolean(this.enabled);
        out.writeInt(this.difficulty);
        out.writeInt(this.score);
        out.flush();
        return bytes.toByteArray();
    }

    public static boolean isRedrawNeeded(GameBoard board) {
        return board.needsRedraw;
    }

    public static int getAnimStage(GameBoard board) {
        return board.animStage;
    }

    /**
     * Returns the value before the decrement.
     */
    public static int decrementAnimStage(GameBoard board) {
        return board.animStage--;
    }

    public static void triggerDeal(GameBoard board) {
        board.dealFromStock();
    }

    public static boolean isCardsAnimating(GameBoard board) {
        return board.cardsAnimating;
    }

    public static boolean isCarrying(GameBoard board) {
        return board.carrying;
    }
}
