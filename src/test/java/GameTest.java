/*
 * Drives real games through key presses on the emulated MIDlet and checks the board, score and
 * screen codes after each step. The MIDlet starts once for the whole class, so each test starts on
 * the main menu and ends there through endGame or the win screen. Tests that need a particular
 * position deal a new game and then overwrite its piles directly with Emulator.lay before pressing
 * keys.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Play, through keys on the running MIDlet: dealing, moves, the stock, the win, pause and save. */
public class GameTest {

    @BeforeClass
    public static void startMidlet() {
        Emulator.start();
    }

    @Test
    public void newGameDealsTenColumnsOfTheChosenSuits() {
        for (int mode = 1; mode <= 2; ++mode) {
            GameBoard board = Emulator.newGame(mode);
            int[] copies = new int[52];
            // Piles 0 to 10 are counted. Ten columns hold 4 × 5 + 6 × 4 = 44 cards, so pile 10
            // must hold the 60 stock cards for the total to reach 104.
            for (int pile = 0; pile < 11; ++pile) {
                ItemStack stack = board.piles[pile];
                if (pile < 10) {
                    assertEquals(pile < 4 ? 5 : 4, stack.size);
                    assertEquals("only the top card face up", stack.size - 1, stack.anchor);
                }
                for (int index = 0; index < stack.size; ++index) {
                    ++copies[stack.getItem(index)];
                }
            }
            assertEquals(60, board.stock.size);
            assertEquals(500, board.score);
            for (int card = 0; card < 52; ++card) {
                // For mode 2, cards 0 to 25 appear 8 / 2 = 4 times each. For mode 1, cards 0 to 12
                // appear 8 times each. Every higher card appears 0 times, matching Deck.drawCard
                // folding the suit modulo the difficulty.
                assertEquals("copies of card " + card, card < 13 * mode ? 8 / mode : 0, copies[card]);
            }
            Emulator.endGame();
        }
    }

    @Test
    public void runMovesOntoOneRankHigherAndAWrongDropGoesBack() {
        GameBoard board = Emulator.newGame(1);
        // Column 0 holds a 9 face down under a 4, column 1 a 5, and column 2 a king. The 4 may go
        // on the 5, but the result cannot then go on the king.
        Emulator.lay(board.piles[0], 1, 9, 4);
        Emulator.lay(board.piles[1], 0, 5);
        Emulator.lay(board.piles[2], 0, 12);

        Emulator.move(board, 0, 1);
        Emulator.waitFor("the card left face down turned up",
                () -> board.piles[0].size == 1 && board.piles[0].anchor == 0 && board.state == -1);
        assertEquals(2, board.piles[1].size);
        assertEquals(4, board.piles[1].peek());
        // A good move costs one point from the starting 500.
        assertEquals(499, board.score);

        Emulator.move(board, 1, 2);
        // The refused drop on the king returns the cards to column 1 and leaves the score
        // unchanged.
        Emulator.waitFor("the cards carried back", () -> !GameBoard.isCarrying(board) && board.piles[1].size == 2);
        assertEquals(4, board.piles[1].peek());
        assertEquals(1, board.piles[2].size);
        assertEquals(499, board.score);
        Emulator.endGame();
    }

    @Test
    public void stockDealsACardToEachColumnAndIsRefusedWithAnEmptyColumn() {
        GameBoard board = Emulator.newGame(1);
        // Column 0 runs from king down to two, so the dealt ace completes it. The other nine
        // columns each hold one face-down 7.
        Emulator.lay(board.piles[0], 0, Emulator.run(1));
        for (int pile = 1; pile < 10; ++pile) {
            Emulator.lay(board.piles[pile], 1, 7);
        }
        int[] stock = new int[20];
        java.util.Arrays.fill(stock, 3);
        stock[19] = 0; // the ace goes to column 0 first and finishes its run
        Emulator.lay(board.stock, 20, stock);

        Emulator.key(Canvas.KEY_NUM3);
        // The deal takes 10 of the 20 stock cards. The finished run moves 13 cards to the
        // foundation and adds 100, giving 500 + 100 = 600, and leaves column 0 empty.
        Emulator.waitFor("the finished run on pile 11", () -> board.foundation.size == 13 && board.score == 600);
        for (int pile = 1; pile < 10; ++pile) {
            assertEquals(2, board.piles[pile].size);
            assertEquals("the dealt card face up", 1, board.piles[pile].anchor);
        }
        assertTrue(board.piles[0].isEmpty());
        assertEquals(10, board.stock.size);

        // The second deal waits for the board to go idle, so the empty column, not a step still
        // running, decides the outcome.
        Emulator.waitFor("the board idle", () -> board.state == -1 && !board.turnOver);
        Emulator.key(Canvas.KEY_NUM3);
        // With column 0 empty the deal is refused and warning screen 15 is shown, so the stock
        // stays at 10.
        Emulator.waitFor("the warning", () -> Emulator.canvas.screenCoord == 15 && !Emulator.canvas.inputLocked);
        assertEquals(10, board.stock.size);
        Emulator.key(Canvas.KEY_NUM8);
        // Keys 8 and 2 scroll the five warning lines down and back up one row at a time.
        assertEquals(1, Emulator.field(Emulator.canvas, "firstItemShown"));
        Emulator.key(Canvas.KEY_NUM2);
        assertEquals(0, Emulator.field(Emulator.canvas, "firstItemShown"));
        Emulator.key(Canvas.KEY_NUM5);
        assertEquals(10, Emulator.canvas.screenCoord);
        assertTrue(Emulator.canvas.inputLocked);
        Emulator.endGame();
    }

    @Test
    public void lastFinishedRunWinsAndMenuLeadsToTheScorePrompt() {
        GameBoard board = Emulator.winGame();
        assertEquals(104, board.foundation.size);
        // The score is 500, less 1 for the single move, plus 100 for the last run: 599.
        assertEquals(599, board.score);
        Emulator.key(Canvas.KEY_NUM5);
        // Key 5 on the win screen leads to screen 27, the score prompt, and the right soft key
        // leaves it for the menu.
        assertEquals(27, Emulator.canvas.screenCoord);
        Emulator.key(Emulator.RIGHT_SOFT);
        assertEquals(0, Emulator.canvas.screenCoord);
    }

    @Test
    public void pauseResumesTheSameBoardAndEndGameDropsIt() {
        GameBoard board = Emulator.newGame(1);
        Emulator.key(Emulator.RIGHT_SOFT);
        assertEquals(0, Emulator.canvas.screenCoord);
        assertEquals(true, Emulator.field(Emulator.canvas, "gamePaused"));
        Emulator.key(Canvas.KEY_NUM5);
        assertEquals(10, Emulator.canvas.screenCoord);
        assertSame(board, Emulator.canvas.gameBoard);

        // The left soft key opens screen 16. Right soft backs out with the same board, and left
        // soft followed by 5 deals a new one.
        Emulator.key(Emulator.LEFT_SOFT);
        assertEquals(16, Emulator.canvas.screenCoord);
        Emulator.key(Emulator.RIGHT_SOFT);
        assertEquals(10, Emulator.canvas.screenCoord);
        assertSame(board, Emulator.canvas.gameBoard);
        Emulator.key(Emulator.LEFT_SOFT, Canvas.KEY_NUM5);
        Emulator.waitFor("a new deal", () -> Emulator.canvas.gameBoard != board && Emulator.canvas.screenCoord == 10);
        assertNotSame(board, Emulator.canvas.gameBoard);

        Emulator.endGame();
        assertEquals(false, Emulator.field(Emulator.canvas, "gamePaused"));
    }

    @Test
    public void pauseAppWritesTheBoardToTheRecordStore() throws Exception {
        GameBoard board = Emulator.newGame(2);
        MIDletBridge.getMIDletAccess(Emulator.midlet).pauseApp();
        RecordStore store = RecordStore.openRecordStore("spidersolitaire", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(store.getNextRecordID() - 1)));
        store.closeRecordStore();
        // The record holds, for each of the 12 piles, its size, anchor, cards and offset, followed
        // by the board's flags, counts, difficulty and score. No bytes are left over.
        for (int pile = 0; pile < 12; ++pile) {
            ItemStack stack = board.piles[pile];
            assertEquals(stack.size, in.readInt());
            assertEquals(stack.anchor, in.readInt());
            for (int index = 0; index < stack.size; ++index) {
                assertEquals(stack.getItem(index), in.readInt());
            }
            assertEquals(stack.offset, in.readInt());
        }
        assertFalse(in.readBoolean()); // turnOver
        in.readInt(); // moveCount
        assertArrayEquals(new boolean[] {false, false, true, false},
                new boolean[] {in.readBoolean(), in.readBoolean(), in.readBoolean(), in.readBoolean()});
        in.readInt(); // threshold
        assertTrue(in.readBoolean());
        assertEquals(2, in.readInt());
        assertEquals(500, in.readInt());
        assertEquals(0, in.available());
        // Resuming the MIDlet lets the remaining tests keep using it.
        MIDletBridge.getMIDletAccess(Emulator.midlet).startApp();
        Emulator.endGame();
    }
}
