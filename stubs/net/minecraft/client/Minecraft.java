// Stands in for the game: only the members that the mod uses.
package net.minecraft.client;

import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.client.gui.GuiIngame;

import java.io.File;

public class Minecraft {
    private static Minecraft running;

    /** The player, null until in a world. */
    public EntityPlayerSP field_71439_g;
    /** The in-game GUI. */
    public GuiIngame field_71456_v = new GuiIngame();
    /** The open screen, null when none. */
    public Object field_71462_r;
    /** The game's data folder. */
    public File field_71412_D;

    public Minecraft(File dataDir) {
        field_71412_D = dataDir;
        running = this;
    }

    /** The running game. */
    public static Minecraft func_71410_x() {
        return running;
    }
}
