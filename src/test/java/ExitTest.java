/*
 * Deals a one-suit game, pauses it with the right soft key, picks row 6 of the menu and confirms,
 * then waits until the bridge no longer reports this MIDlet as current. It then reads the newest
 * record of the game store and checks that it begins with column 0's size, anchor and bottom card.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** EXIT saves the game and ends the MIDlet: in a JVM of its own, since the MIDlet is gone after. */
public class ExitTest {

    @Test
    public void exitSavesTheGameAndEndsTheMidlet() throws Exception {
        Emulator.start();
        GameBoard board = Emulator.newGame(1);
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.toRow(6);
        Emulator.key(Canvas.KEY_NUM5);
        Emulator.waitFor("the MIDlet ended", () -> MIDletBridge.getCurrentMIDlet() != Emulator.midlet);
        assertNotSame(Emulator.midlet, MIDletBridge.getCurrentMIDlet());

        RecordStore store = RecordStore.openRecordStore("spidersolitaire", false);
        // Record IDs in a record store rise by one per added record, so the next ID minus one is
        // the record written last, the save made on exit.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(store.getNextRecordID() - 1)));
        assertEquals(board.piles[0].size, in.readInt());
        assertEquals(board.piles[0].anchor, in.readInt());
        assertEquals(board.piles[0].getItem(0), in.readInt());
    }
}
