/*
 * Checks the menu flow of the running MIDlet through Emulator key presses and the canvas's
 * screenCoord values, the two scrolling text pages, music playback across games, and ScoreStore's
 * local score list. The MIDlet starts once for the class, and before each test the spiderscores
 * record store is deleted, so every test starts with no local scores.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The start, the main menu, its pages, the music row and the local scores. */
public class MenuTest {

    @BeforeClass
    public static void startMidlet() {
        Emulator.start();
    }

    @Before
    public void clearScores() throws Exception {
        // No store is the normal case when nothing was saved yet, so RecordStoreNotFoundException
        // is ignored.
        try {
            RecordStore.deleteRecordStore("spiderscores");
        } catch (RecordStoreNotFoundException none) {
        }
    }

    @Test
    public void startShowsLoadingLogoAndSplashThenTheMenu() {
        // Emulator records each screenCoord the canvas passed through while starting; the sequence
        // must end at 0.
        assertEquals(Arrays.asList(111, 112, 99, 0), Emulator.startScreens);
    }

    @Test
    public void menuRowsWrapAndAreChosenWithFireOrLeftSoftKey() {
        Emulator.toRow(0);
        // Each pair is a key and the screenCoord it must give after the previous step: from row 0,
        // KEY_NUM2 wraps up to 6 and KEY_NUM8 wraps back to 0, and KEY_NUM4/KEY_NUM6 and the
        // UP/DOWN game keys must move the same way.
        int[][] steps = {{Canvas.KEY_NUM2, 6}, {Canvas.KEY_NUM8, 0}, {Canvas.KEY_NUM4, 6}, {Canvas.KEY_NUM6, 0},
                {Emulator.canvas.getKeyCode(Canvas.UP), 6}, {Emulator.canvas.getKeyCode(Canvas.DOWN), 0}};
        for (int[] step : steps) {
            Emulator.key(step[0]);
            assertEquals("after key " + step[0], step[1], Emulator.canvas.screenCoord);
        }
        Emulator.toRow(3);
        // The FIRE key code chooses row 3 just as KEY_NUM5 does in wonScoreIsKeptLocallyOnNo,
        // giving 22; LEFT_SOFT must then return to 3.
        Emulator.key(Emulator.canvas.getKeyCode(Canvas.FIRE));
        assertEquals(22, Emulator.canvas.screenCoord);
        Emulator.key(Emulator.LEFT_SOFT);
        assertEquals(3, Emulator.canvas.screenCoord);
    }

    @Test
    public void instructionsAndAboutPagesScroll() {
        // Each pair is a menu row and the screenCoord its page opens on; both pages are read
        // through the same instructionsPage field.
        int[][] pages = {{1, 23}, {5, 24}};
        for (int[] page : pages) {
            Emulator.toRow(page[0]);
            Emulator.key(Canvas.KEY_NUM5);
            assertEquals(page[1], Emulator.canvas.screenCoord);
            TextPage text = (TextPage) Emulator.field(Emulator.canvas, "instructionsPage");
            // The number of lines getLines returns must grow by one per KEY_NUM8 and shrink by one
            // per KEY_NUM2.
            int shown = text.getLines().length;
            Emulator.key(Canvas.KEY_NUM8);
            assertEquals(shown + 1, text.getLines().length);
            Emulator.key(Canvas.KEY_NUM2);
            assertEquals(shown, text.getLines().length);
            // Presses KEY_NUM8 until a press leaves the line count unchanged, so the check below
            // covers the page down to its end.
            for (int last = -1; last != text.getLines().length; Emulator.key(Canvas.KEY_NUM8)) {
                last = text.getLines().length;
            }
            for (String line : text.getLines()) {
                // No returned line may still hold a '\n'; the page must break the line there
                // instead.
                assertEquals("a line break ends its line: " + line, -1, line.indexOf('\n'));
            }
            // KEY_NUM5 closes the page and must return to the row it was opened from.
            Emulator.key(Canvas.KEY_NUM5);
            assertEquals(page[0], Emulator.canvas.screenCoord);
        }
    }

    private static Player player() {
        // Reads Solitaire's static player field; the tests treat null as no music playing.
        return (Player) Emulator.field(Solitaire.class, "player");
    }

    @Test
    public void musicPlaysInGamesWhileTheRowIsOn() {
        Emulator.toRow(2);
        Emulator.key(Canvas.KEY_NUM5);
        // The row toggles musicOn; it is switched on here and back off below, leaving it off for
        // later tests.
        assertTrue(Emulator.canvas.musicOn);
        Emulator.newGame(1);
        // Polls for a STARTED player rather than checking once, since playback may begin after
        // newGame returns.
        Emulator.waitFor("the music", () -> player() != null && player().getState() == Player.STARTED);
        // RIGHT_SOFT during a game must drop the player, and KEY_NUM5 after it must start a new
        // one.
        Emulator.key(Emulator.RIGHT_SOFT);
        assertNull(player());
        Emulator.key(Canvas.KEY_NUM5);
        Emulator.waitFor("the music again", () -> player() != null && player().getState() == Player.STARTED);
        Emulator.endGame();
        assertNull(player());
        Emulator.toRow(2);
        Emulator.key(Canvas.KEY_NUM5);
        assertFalse(Emulator.canvas.musicOn);
        // With musicOn false a new game must create no player at all.
        Emulator.newGame(1);
        assertNull(player());
        Emulator.endGame();
    }

    @Test
    public void wonScoreIsKeptLocallyOnNo() {
        Emulator.toRow(3);
        Emulator.key(Canvas.KEY_NUM5);
        assertEquals(22, Emulator.canvas.screenCoord);
        // The list must be empty because clearScores deleted the store.
        assertEquals(0, new ScoreStore().loadScores().length);
        Emulator.key(Canvas.KEY_NUM5);

        ScoreStore store = new ScoreStore();
        // A null second argument removes nothing; with the won game these saves make four scores,
        // within the five kept.
        store.saveScore("100", null, "ANN");
        store.saveScore("650", null, "BOB");
        store.saveScore("300", null, "CY");
        Emulator.winGame();
        // KEY_NUM5 then RIGHT_SOFT after the win must decline the upload and reach 0, and the won
        // score must be kept under the name PLAYER, placed among the others by value.
        Emulator.key(Canvas.KEY_NUM5, Emulator.RIGHT_SOFT);
        assertEquals(0, Emulator.canvas.screenCoord);
        assertArrayEquals(new String[][] {{"ANN", "100"}, {"CY", "300"}, {"PLAYER", "599"}, {"BOB", "650"}},
                store.loadScores());
    }

    @Test
    public void scoreStoreKeepsFiveBestInAscendingOrder() {
        ScoreStore store = new ScoreStore();
        assertEquals(0, store.loadScores().length);
        store.saveScore("300", null, "A");
        store.saveScore("100", null, "B");
        store.saveScore("200", null, "C");
        // loadScores returns {name, score} pairs in ascending score order whatever order they were
        // saved in.
        assertArrayEquals(new String[][] {{"B", "100"}, {"C", "200"}, {"A", "300"}}, store.loadScores());
        // A second argument of 100 removes B's entry, so D joins while the count stays at three.
        store.saveScore("250", "100", "D");
        assertArrayEquals(new String[][] {{"C", "200"}, {"D", "250"}, {"A", "300"}}, store.loadScores());
        // These three saves make six scores; only the five highest are kept, so E's 50 is not in
        // the list.
        store.saveScore("50", null, "E");
        store.saveScore("400", null, "F");
        store.saveScore("500", null, "G");
        assertArrayEquals(new String[][] {{"C", "200"}, {"D", "250"}, {"A", "300"}, {"F", "400"}, {"G", "500"}},
                store.loadScores());
    }
}
