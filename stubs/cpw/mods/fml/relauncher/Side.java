// Stands in for the game's mod loader: only the members that the mod uses.
package cpw.mods.fml.relauncher;

public enum Side { CLIENT }
