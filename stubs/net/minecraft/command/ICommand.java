// Stands in for the game's command interface: only what the game calls.
package net.minecraft.command;

public interface ICommand {
    /** The command's name. */
    String func_71517_b();

    /** Runs the command for its sender with the words after its name. */
    void func_71515_b(Object sender, String[] args);
}
