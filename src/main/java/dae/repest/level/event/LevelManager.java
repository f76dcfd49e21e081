/*
 * Operations for starting, removing and setting levels, held by EventManager.
 */
package dae.repest.level.event;

import dae.repest.level.Level;

public interface LevelManager
{
    void startLevel();

    void removeCurrentLevel();

    void setCurrentLevel(Level level);

}
