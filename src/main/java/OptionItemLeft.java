/**
 * State 0 when flipped, else state 1.
 */
public class OptionItemLeft extends Unit{
    OptionItemLeft(GameCanvas gameCanvas,int kind,int faction,int index,boolean commander,boolean playerSide,int posX,int posY){
        super(gameCanvas, kind, faction, index, commander, playerSide, posX, posY);
        // Facing is set after super returns: 0 for the player side, 1 otherwise.
        if (playerSide) {
        setFacing(0);
      } else {
        setFacing(1);
      }
    }
}
