import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet once per JVM in MicroEmulator's headless mode and drives its canvas with keys,
 * as a player would. Waits poll for a state with a deadline.
 */
final class Emulator {

    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static Solitaire midlet;
    static SpiderCanvas canvas;
    /** The screens seen from the start until the main menu, each once in order. */
    static final List<Integer> startScreens = new ArrayList<Integer>();

    private Emulator() {
    }

    static synchronized void start() {
        if (canvas != null) {
            return;
        }
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "320",
                "--propertiesjad", "Solitaire.jad", "Solitaire"});
        midlet = (Solitaire) MIDletBridge.getCurrentMIDlet();
        canvas = SpiderCanvas.instance;
        waitFor("the main menu", () -> {
            int screen = canvas.screenCoord;
            if (startScreens.isEmpty() || startScreens.get(startScreens.size() - 1) != screen) {
                startScreens.add(screen);
            }
            if (screen == 99) {
                key(Canvas.KEY_NUM0); // any key, once the splash takes keys
            }
            return screen == 0;
        });
    }

    static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 60000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20L);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Presses keys on the event thread, as the platform does, so that no key lands inside a paint. */
    static void key(int... codes) {
        for (int code : codes) {
            AtomicBoolean pressed = new AtomicBoolean();
            Solitaire.display.callSerially(() -> {
                canvas.keyPressed(code);
                pressed.set(true);
            });
            waitFor("key " + code, pressed::get);
        }
    }

    /** Moves the highlight to a row of the main menu. */
    static void toRow(int row) {
        waitFor("menu row " + row, () -> {
            if (canvas.screenCoord != row) {
                key(Canvas.KEY_NUM8);
            }
            return canvas.screenCoord == row;
        });
    }

    /** From the main menu: new game in mode 1 or 2, returned once the top cards are turned up. */
    static GameBoard newGame(int mode) {
        toRow(0);
        key(Canvas.KEY_NUM5);
        if (mode == 2) {
            key(RIGHT_SOFT);
        }
        key(Canvas.KEY_NUM5);
        waitFor("a dealt board", () -> canvas.screenCoord == 10 && canvas.gameBoard != null
                && canvas.gameBoard.piles[9].getUnanchoredCount() == 1 && canvas.gameBoard.state == -1);
        return canvas.gameBoard;
    }

    /** From play: pause, END GAME, YES, back on the main menu. */
    static void endGame() {
        key(RIGHT_SOFT);
        toRow(5);
        key(Canvas.KEY_NUM5);
        waitFor("the end game question", () -> canvas.screenCoord == 12);
        key(Canvas.KEY_NUM5);
        waitFor("the main menu", () -> canvas.screenCoord == 0);
    }

    /** Lays out a pile: the first faceDown cards face down, the rest face up. */
    static void lay(ItemStack pile, int faceDown, int... cards) {
        pile.reset();
        for (int index = 0; index < cards.length; ++index) {
            pile.push(cards[index], index >= faceDown);
        }
    }

    /** The cards of a run from the king down to the given rank, in suit 0. */
    static int[] run(int lowest) {
        int[] cards = new int[13 - lowest];
        for (int index = 0; index < cards.length; ++index) {
            cards[index] = 12 - index;
        }
        return cards;
    }

    /** Moves the cursor to a column. */
    static void select(int pile) {
        for (int step = 0; step < 10; ++step) {
            key(Canvas.KEY_NUM4);
        }
        for (int step = 0; step < pile; ++step) {
            key(Canvas.KEY_NUM6);
        }
    }

    /** Picks up the run under the cursor on one column and drops it on another. */
    static void move(GameBoard board, int from, int to) {
        select(from);
        key(Canvas.KEY_NUM5);
        waitFor("the cards picked up", () -> board.holding && board.state == -1);
        for (int step = from; step != to; step += from < to ? 1 : -1) {
            key(from < to ? Canvas.KEY_NUM6 : Canvas.KEY_NUM4);
            waitFor("the cards carried", () -> board.state == -1);
        }
        key(Canvas.KEY_NUM5);
    }

    /** From the main menu: a new game laid out one move from the win, played to the win screen. */
    static GameBoard winGame() {
        GameBoard board = newGame(1);
        int[] finished = new int[91];
        for (int index = 0; index < 91; ++index) {
            finished[index] = 12 - index % 13;
        }
        for (int pile = 0; pile < 10; ++pile) {
            board.piles[pile].reset();
        }
        lay(board.stock, 0);
        lay(board.foundation, 0, finished);
        lay(board.piles[0], 0, run(1));
        lay(board.piles[1], 0, 0);
        move(board, 1, 0);
        waitFor("the win screen", () -> canvas.screenCoord == 14);
        return board;
    }

    static Object field(Object target, String name) {
        try {
            Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target instanceof Class ? null : target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
