/*
 * Checks the exit question from the main menu: the right soft key asks, answering No returns to
 * the menu, and answering Yes with the left soft key is expected to write the sound flag into
 * record 1 of the options store and end the MIDlet.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class ExitTest
{
    /** J6 */
    @Test
    public void exitQuestionNoReturnsYesSavesOptionsAndEnds() throws Exception
    {
        Phone.startToMenu();
        Phone.key(Phone.SOFT_R);
        assertEquals(Menu.SCENE_EXIT_QUERY, Menu.curScene);
        assertTrue(Phone.shows("Exit") && Phone.shows("Yes") && Phone.shows("No"));
        Phone.key(Phone.SOFT_R);
        assertEquals(Menu.SCENE_MAIN, Menu.curScene);
        Phone.key(Phone.SOFT_R);
        Data.isSoundOn = true;
        Phone.key(Phone.SOFT_L);
        RecordStore rs = RecordStore.openRecordStore(Menu.RS_OPT, false);
        assertTrue(new DataInputStream(new ByteArrayInputStream(rs.getRecord(1))).readBoolean());
        assertNotSame(Mid.ins, org.microemu.MIDletBridge.getCurrentMIDlet());
    }
}
