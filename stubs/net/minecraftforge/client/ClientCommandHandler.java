// Stands in for the mod loader's client command handler: only the members that the mod and the game use.
package net.minecraftforge.client;

import net.minecraft.client.Minecraft;
import net.minecraft.command.ICommand;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ClientCommandHandler {
    public static ClientCommandHandler instance = new ClientCommandHandler();

    private final Map<String, ICommand> commands = new HashMap<>();
    private final Set<ICommand> commandSet = new HashSet<>();

    /** Registers a command: adds it to the set of commands, then under its name. */
    public void func_71560_a(ICommand command) {
        commandSet.add(command);
        commands.put(command.func_71517_b(), command);
    }

    /**
     * Runs a chat line that starts with '/': the command of its first word, with the other words as its
     * arguments.
     */
    public void executeCommand(Object sender, String line) {
        String[] words = line.substring(1).trim().split("\\s+");
        ICommand command = commands.get(words[0]);
        if (command == null)
            Minecraft.func_71410_x().field_71456_v.func_73827_b().func_73765_a("Unknown command: /" + words[0]);
        else
            command.func_71515_b(sender, Arrays.copyOfRange(words, 1, words.length));
    }
}
