/*
 * Enumerates the kinds of physics representation a level object can be given.
 */
package dae.repest.level;

public enum PhysicsType {

    Character, BoundingBox, CollisionMesh, NavMesh, NONE, Box;
}
