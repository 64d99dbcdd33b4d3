// Stands in for the game's movement input: only the member that the mod uses.
package net.minecraft.util;

public class MovementInput {
    /** The forward input: 1 forward, -1 back, 0 still. */
    public float field_78900_b;
}
