import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SaveTest
{
    /** J14: loading a level saves it; Continue resumes this run's game, or the saved level after a restart. */
    @Test
    public void loadingALevelSavesItAndContinueResumes() throws Exception
    {
        Phone.startToMenu();
        assertEquals(5, Menu.itemCnt);
        Phone.newGame();
        RecordStore rs = RecordStore.openRecordStore(Menu.RS_GAME, false);
        // A new game saves at once: record 1 of the game store begins with the level as an int, 0
        // here.
        assertEquals(0, new DataInputStream(new ByteArrayInputStream(rs.getRecord(1))).readInt());
        rs.closeRecordStore();
        Phone.key(Phone.SOFT_R);
        Map.activeHexY = 3;
        Map.activeHexX = 2;
        Phone.key(Phone.SOFT_R);
        Phone.key(Phone.FIRE);
        Phone.key(Phone.SOFT_L);
        assertEquals(Menu.SCENE_MAIN, Menu.curScene);
        assertTrue(Phone.shows("Continue"));
        Phone.key(Phone.FIRE);
        assertEquals(Menu.SCENE_CONTINUE, Menu.curScene);
        // obj_type is indexed by row then column, so this is the hex set above, showing Continue
        // kept this run's map.
        assertEquals(Map.obj_unit, Map.obj_type[3][2]);

        Phone.keys("#55533888#");
        Phone.key(Phone.SOFT_R);
        assertEquals(1, Game.LEV);
        // a restart: nothing of this run's game is left but the saved level
        Menu.active = false;
        Game.LEV = 0;
        Phone.scene(Menu.SCENE_MAIN);
        Phone.key(Phone.FIRE);
        // LEV was cleared to 0 above, so 1 here can only come from the saved record.
        assertEquals(1, Game.LEV);
        assertEquals(2, Game.STAGE);
        assertEquals(MapsInit.race[1].length, Map.race.length);
        Phone.frame();
        assertTrue(Phone.shows("LAND 2"));
    }
}
