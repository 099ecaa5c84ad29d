/*
 * Each check writes a raw record into the "save" store and then builds a new GameScreen, whose
 * construction reads that record into the static fields and the table. The record holds, in order,
 * the money, the stage, the skill count, seven high scores and seven high-score heroes, which is
 * 17 ints or 68 bytes.
 */
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The record store "save" (17 little-endian ints) read back when the game starts, and a
 * short record that leaves the game as it was.
 */
public class SaveTest {
    /**
     * Record 1 is added when the store is empty and overwritten otherwise, so the game always
     * finds the data under id 1.
     */
    private static void writeSave(byte[] record) throws Exception {
        RecordStore store = RecordStore.openRecordStore("save", true);
        if (store.getNumRecords() == 0) {
            store.addRecord(record, 0, record.length);
        } else {
            store.setRecord(1, record, 0, record.length);
        }
        store.closeRecordStore();
    }

    private static MahjongTable startAgain() {
        final GameScreen[] screen = new GameScreen[1];
        // The screen is built on the event thread because building it loads the save.
        Game.run(() -> screen[0] = new GameScreen());
        return (MahjongTable) Game.get(screen[0], "gameData");
    }

    @Test
    public void aSavedRecordGivesPointsStageSkillsAndHighScores() throws Exception {
        Game.start();
        int[] saved = {23456, 3, 2, 9000, 8000, 7000, 6000, 5000, 4000, 3000, 5, 4, 3, 2, 1, 0, 5};
        ByteBuffer record = ByteBuffer.allocate(68).order(ByteOrder.LITTLE_ENDIAN);
        record.asIntBuffer().put(saved);
        writeSave(record.array());

        MahjongTable table = startAgain();
        assertEquals(23456, MahjongTable.storyMoney);
        assertEquals(3, MahjongTable.storyStage);
        assertEquals(2, table.skillCount);
        assertArrayEquals(new int[] {9000, 8000, 7000, 6000, 5000, 4000, 3000}, GameScreen.highScores);
        assertArrayEquals(new int[] {5, 4, 3, 2, 1, 0, 5}, GameScreen.highScoreHeroes);
        // The generals of the stages won are learned.
        assertTrue(table.heroUnlocked[0] && table.heroUnlocked[1] && table.heroUnlocked[2]);
        assertFalse(table.heroUnlocked[3]);

        // A 2-byte record is too short to read, so the static storyStage keeps the 3 from the
        // earlier load, while the new table starts with no skills.
        writeSave(new byte[] {7, 0});
        MahjongTable again = startAgain();
        assertEquals("a record under 4 bytes is not read", 3, MahjongTable.storyStage);
        assertEquals(0, again.skillCount);
    }
}
