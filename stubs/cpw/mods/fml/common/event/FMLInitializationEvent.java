// Stands in for the game's mod loader: the event that the loader hands to a mod's init.
package cpw.mods.fml.common.event;

public class FMLInitializationEvent { }
