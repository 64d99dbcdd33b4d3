// Stands in for the game's start: loads the mod as the mod loader does, then plays the game from the lines
// of standard input (see README).
package net.minecraft.client.main;

import cpw.mods.fml.common.ITickHandler;
import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.TickType;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.registry.TickRegistry;
import cpw.mods.fml.relauncher.Side;
import jalnorex.ctrlsprint.CtrlSprintMod;
import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraftforge.client.ClientCommandHandler;
import org.lwjgl.input.Keyboard;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.EnumSet;

public class Main {
    public static void main(String[] args) throws Exception {
        Minecraft mc = new Minecraft(new File(args.length > 0 ? args[0] : "."));
        EntityPlayerSP player = mc.field_71439_g = new EntityPlayerSP();

        // Plays the keyboard device, which no display creates here: marks LWJGL's keyboard created, with
        // every key up, and writes each key's state into its buffer.
        Field created = Keyboard.class.getDeclaredField("created");
        created.setAccessible(true);
        created.setBoolean(null, true);
        Field buffer = Keyboard.class.getDeclaredField("keyDownBuffer");
        buffer.setAccessible(true);
        ByteBuffer keys = (ByteBuffer) buffer.get(null);
        for (int i = 0; i < keys.capacity(); i++) keys.put(i, (byte) 0);

        Object mod = CtrlSprintMod.class.getDeclaredConstructor().newInstance();
        for (Method method : mod.getClass().getMethods())
            if (method.isAnnotationPresent(Mod.EventHandler.class)) method.invoke(mod, new FMLInitializationEvent());

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+");
            if (line.startsWith("/")) ClientCommandHandler.instance.executeCommand(player, line);
            else if (words[0].equals("press")) keys.put(Keyboard.getKeyIndex(words[1]), (byte) 1);
            else if (words[0].equals("release")) keys.put(Keyboard.getKeyIndex(words[1]), (byte) 0);
            else if (words[0].equals("open")) mc.field_71462_r = new Object();
            else if (words[0].equals("close")) mc.field_71462_r = null;
            else if (words[0].equals("tick"))
                for (int n = words.length > 1 ? Integer.parseInt(words[1]) : 1; n > 0; n--) tick(player);
        }
    }

    /** One client tick: the movement input from the keys, the mod loader's client tick, the game's sprint rule. */
    static void tick(EntityPlayerSP player) {
        player.field_71158_b.field_78900_b =
            (Keyboard.isKeyDown(Keyboard.KEY_W) ? 1 : 0) - (Keyboard.isKeyDown(Keyboard.KEY_S) ? 1 : 0);
        player.sneaking = Keyboard.isKeyDown(Keyboard.KEY_LSHIFT);
        EnumSet<TickType> client = EnumSet.of(TickType.CLIENT);
        for (ITickHandler handler : TickRegistry.handlers(Side.CLIENT)) {
            if (!handler.ticks().contains(TickType.CLIENT)) continue;
            handler.tickStart(client);
            handler.tickEnd(client);
        }
        if (player.field_71158_b.field_78900_b <= 0) player.sprinting = false;
        System.out.println("sprinting: " + player.sprinting);
    }
}
