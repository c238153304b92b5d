/*
 * Drives the running MIDlet through the Emulator helper against a ScoreServer started on the port
 * of the MIDlet's Score-Server property. It checks the global scorecard, the name form that sends
 * a won score, and the line shown when the server is down. The MIDlet starts once for the class,
 * but each test gets a new, empty server, so scores posted in one test are gone in the next. Tests
 * seed the server with post and read the scorecard rows back through shown.
 */
import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** The global scorecard and the name form, against the score server stand-in at the JAD's address. */
public class GlobalScoreTest {

    /**
     * Replaced before every test and stopped after it; null once a test has stopped it itself.
     */
    private HttpServer server;

    @BeforeClass
    public static void startMidlet() {
        Emulator.start();
    }

    @Before
    public void startServer() throws Exception {
        // Only the port of the property's URL is used, so every test begins with an empty score
        // list.
        server = ScoreServer.start(new URL(Emulator.midlet.getAppProperty("Score-Server")).getPort());
    }

    @After
    public void stopServer() {
        // stoppedServerIsReported stops the server itself and clears the field, which this check
        // relies on.
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Sends one "score name" line as the POST body; the server ranks it in its list, and the 200
     * check fails the test at once if the post was not answered normally.
     */
    private static void post(String line) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(Emulator.midlet.getAppProperty("Score-Server")).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(line.getBytes("UTF-8"));
        }
        assertEquals(200, http.getResponseCode());
    }

    private static List<String> shown() {
        List<String> lines = new ArrayList<String>();
        // Each item of the scores form is read as a StringItem and trimmed, so padding around a
        // row does not affect the comparison.
        for (int index = 0; index < Emulator.midlet.scores.size(); ++index) {
            lines.add(((StringItem) Emulator.midlet.scores.get(index)).getText().trim());
        }
        return lines;
    }

    /** Row 4, CONTINUE, then waits for the screen to show the given lines, and goes back. */
    private static void scorecardShows(String... lines) {
        // The first KEY_NUM5 must reach screenCoord 26, and the second opens the scorecard;
        // waitFor polls instead of asserting once, since the rows may appear after the key press.
        Emulator.toRow(4);
        Emulator.key(Canvas.KEY_NUM5);
        assertEquals(26, Emulator.canvas.screenCoord);
        Emulator.key(Canvas.KEY_NUM5);
        Emulator.waitFor("the scorecard showing " + Arrays.asList(lines),
                () -> Solitaire.display.getCurrent() == Emulator.midlet.scores && shown().equals(Arrays.asList(lines)));
        // After going back, RIGHT_SOFT must leave screenCoord at 4 again.
        back();
        Emulator.key(Emulator.RIGHT_SOFT);
        assertEquals(4, Emulator.canvas.screenCoord);
    }

    private static void back() {
        // Fires the form's back command, looked up by field name through Emulator.field, then
        // waits for the canvas to be current.
        Emulator.midlet.scores.commandAction((Command) Emulator.field(Emulator.midlet.scores, "back"), Emulator.midlet.scores);
        Emulator.waitFor("the canvas", () -> Solitaire.display.getCurrent() == Emulator.canvas);
    }

    @Test
    public void scorecardListsTheServersScoresBestFirst() throws Exception {
        // Posted worst first; the server inserts each entry before the first lower score, so the
        // list comes back BOB 700 then ANN 300.
        post("300 ANN");
        post("700 BOB");
        scorecardShows("1. BOB  700", "2. ANN  300");
    }

    @Test
    public void wonScoreIsSentWithTheNameEntered() throws Exception {
        post("900 BOB");
        Emulator.winGame();
        // Two KEY_NUM5 presses after the win must bring up the name form; the typed name replaces
        // the field's text and the OK command sends it.
        Emulator.key(Canvas.KEY_NUM5, Canvas.KEY_NUM5);
        Emulator.waitFor("the name form", () -> Solitaire.display.getCurrent() == Emulator.midlet.nameForm);
        ((TextField) Emulator.field(Emulator.midlet.nameForm, "name")).setString("ANNA");
        Emulator.midlet.nameForm.commandAction((Command) Emulator.field(Emulator.midlet.nameForm, "ok"), Emulator.midlet.nameForm);
        // The won score ranks below the posted 900, so it is listed second under the entered name.
        Emulator.waitFor("the list with the new score", () -> Solitaire.display.getCurrent() == Emulator.midlet.scores
                && shown().equals(Arrays.asList("1. BOB  900", "2. ANNA  599")));
        back();
        // Leaving this list lands on 27, not 4 as from the menu, and RIGHT_SOFT from there returns
        // to 0.
        assertEquals(27, Emulator.canvas.screenCoord);
        Emulator.key(Emulator.RIGHT_SOFT);
        assertEquals(0, Emulator.canvas.screenCoord);
    }

    @Test
    public void stoppedServerIsReported() {
        // With the server stopped and the field cleared, the scorecard must show the connection
        // error, and stopServer skips its stop.
        server.stop(0);
        server = null;
        scorecardShows("CAN NOT CONNECT TO THE SCORE SERVER.");
    }
}
