// Stands in for the game's in-game GUI: only the member that the mod uses.
package net.minecraft.client.gui;

public class GuiIngame {
    private final GuiNewChat chat = new GuiNewChat();

    /** The chat. */
    public GuiNewChat func_73827_b() {
        return chat;
    }
}
