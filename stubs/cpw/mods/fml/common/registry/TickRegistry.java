// Stands in for the game's mod loader: only the members that the mod uses.
package cpw.mods.fml.common.registry;

import cpw.mods.fml.common.ITickHandler;
import cpw.mods.fml.relauncher.Side;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class TickRegistry {
    private static final Map<Side, List<ITickHandler>> handlers = new EnumMap<>(Side.class);

    public static void registerTickHandler(ITickHandler handler, Side side) {
        handlers(side).add(handler);
    }

    /**
     * The handlers kept under a side, in the order they came, for the game's loop to tick.
     */
    public static List<ITickHandler> handlers(Side side) {
        return handlers.computeIfAbsent(side, s -> new ArrayList<>());
    }
}
