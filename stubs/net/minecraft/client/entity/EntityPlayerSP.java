// Stands in for the game's player: only the members that the mod and the stand-in start use.
package net.minecraft.client.entity;

import net.minecraft.util.MovementInput;

public class EntityPlayerSP {
    /** The movement input. */
    public MovementInput field_71158_b = new MovementInput();
    public boolean sprinting;
    public boolean sneaking;

    /** Sets sprinting. */
    public void func_70031_b(boolean sprinting) {
        this.sprinting = sprinting;
    }

    /** Whether the player sneaks. */
    public boolean func_70093_af() {
        return sneaking;
    }
}
