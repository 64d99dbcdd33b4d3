// Stands in for the game's chat: prints each line to standard output, where the user reads it.
package net.minecraft.client.gui;

public class GuiNewChat {
    /** Shows a line. */
    public void func_73765_a(String line) {
        System.out.println(line);
    }
}
