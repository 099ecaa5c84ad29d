import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The in-game panel, opened with the left soft key in the discard phase: continue goes back
 * to the match, and save & quit stores the money and the stage and goes to the top menu.
 */
public class PanelTest {
    @Test
    public void panelContinuesThenSavesAndQuits() throws Exception {
        Game.toStoryTable();
        Game.key(-6);
        Game.waitForState(3);
        Game.key(53);
        Game.waitForState(7);

        // Back on the table, the money is set only after the discard phase returns, where the
        // panel opens.
        Game.waitFor("the discard phase", () -> Game.tableScreen() == 2);
        MahjongTable.players[0].money = 76543;
        Game.key(-6);
        Game.waitForState(3);
        // Up from continue lands on save & quit.
        Game.keys(-1, 53);
        Game.waitForState(2);
        int[] saved = Game.savedInts();
        assertEquals(17, saved.length);
        assertEquals(76543, saved[0]);
        // The money as set just before, and the story's stage 1.
        assertEquals(1, saved[1]);
    }
}
