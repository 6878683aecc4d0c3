/**
 * What the set-up of the scene's pieces (GameScreen2 fills each piece's row of the rank table by its
 * kind) leaves for the fight: a piece was set up whose kind asks for the board to be drawn again
 * (redrawNeeded), and the group (its value / 16) of the piece of kind 126 (pieceGroup).
 */
public class BattleState {

    static boolean redrawNeeded;
    /**
     * Holds the piece's value / 16: a value of 53 gives 3.
     */
    static byte pieceGroup;
}
