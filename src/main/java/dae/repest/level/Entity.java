/*
 * Contract for level objects that react when a player selects them.
 */
package dae.repest.level;

import dae.repest.player.Player;

import zalrotix.RePest;

public interface Entity {

    public void selected(RePest pest, Player player);
    
    public String getName();
}
