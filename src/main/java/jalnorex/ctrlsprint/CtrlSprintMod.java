/*
 * Adds a configurable sprint key to the Minecraft client and reaches every game and keyboard class
 * through reflection. At startup `init` finds the config file under the game data directory and
 * loads the key and mode. It then registers a `/sprint` chat command built as a dynamic proxy, and
 * a client tick handler. On each tick the handler reads the key, updates hold or toggle state, and
 * starts the player sprinting when they are moving forward and not sneaking. The command and the
 * tick handler share the static key, mode and toggle fields, and every command change is written
 * back through `saveConfig`.
 */
package jalnorex.ctrlsprint;

import cpw.mods.fml.common.ITickHandler;
import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.TickType;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.registry.TickRegistry;
import cpw.mods.fml.relauncher.Side;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.EnumSet;
import java.util.Properties;

/**
 * EasySprint: accesses Minecraft and LWJGL classes through reflection.
 */
@Mod(modid = "easysprint", name = "EasySprint", version = "1.0")
public class CtrlSprintMod {

    // Config
    static int sprintKeycode = 29; // LCONTROL
    static boolean toggleMode = false;
    /**
     * The latched sprint state used in toggle mode. It flips on each new key press, and `/sprint
     * hold` clears it but `/sprint toggle` leaves it unchanged.
     */
    static boolean toggleActive = false;
    /**
     * Key state from the previous tick, used to detect a new press. It is cleared while a screen
     * is open, so a key still held when the screen closes counts as a new press in toggle mode.
     */
    static boolean sprintKeyWasDown = false;
    /**
     * Stays null until the data directory is resolved; until then `loadConfig` and `saveConfig`
     * return without doing anything.
     */
    private static File configFile = null;

    // ── Reflection cache (filled lazily once game classes load) ──────────
    private static Method  mcGetMinecraft;
    private static Field   mcThePlayer;
    private static Field   mcIngameGUI;
    private static Field   mcCurrentScreen;
    private static Field   mcDataDir;
    /**
     * These three handles come from the runtime class of the live player and are filled by
     * `initPlayerReflection`, not `initReflection`.
     */
    private static Method  entitySetSprint;
    private static Field   playerMovementInput;
    private static Field   movementInputForward;
    private static Method  kbIsKeyDown;
    private static Method  kbGetKeyIndex;
    /**
     * The chat handles are looked up on the first `sendChat` call, from the classes of the objects
     * it actually receives.
     */
    private static Method  guiIngameGetChat;
    private static Method  guiNewChatPrint;

    /**
     * Two groups are guarded separately, the Minecraft handles by `mcGetMinecraft` and the
     * keyboard handles by `kbIsKeyDown`. It returns false if any lookup throws.
     */
    private static boolean initReflection() {
        try {
            // `getMethod` and `getField` find only public members, including inherited ones.
            if (mcGetMinecraft == null) {
                Class<?> mc = Class.forName("net.minecraft.client.Minecraft");
                mcGetMinecraft      = mc.getMethod("func_71410_x");
                mcThePlayer         = mc.getField("field_71439_g");
                mcIngameGUI         = mc.getField("field_71456_v");
                mcCurrentScreen     = mc.getField("field_71462_r");
                mcDataDir           = mc.getField("field_71412_D");
            }
            if (kbIsKeyDown == null) {
                Class<?> kb = Class.forName("org.lwjgl.input.Keyboard");
                kbIsKeyDown    = kb.getMethod("isKeyDown", int.class);
                kbGetKeyIndex  = kb.getMethod("getKeyIndex", String.class);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean initPlayerReflection(Object player) {
        try {
            if (entitySetSprint == null) {
                entitySetSprint = player.getClass().getMethod("func_70031_b", boolean.class);
            }
            if (playerMovementInput == null) {
                Class<?> cls = player.getClass();
                // `getDeclaredField` sees only the fields declared on one class, so the loop
                // climbs the superclass chain. If no class declares the field, the loop ends at
                // null and the method returns false.
                while (cls != null) {
                    try {
                        playerMovementInput = cls.getDeclaredField("field_71158_b");
                        playerMovementInput.setAccessible(true);
                        break;
                    } catch (NoSuchFieldException e) {
                        cls = cls.getSuperclass();
                    }
                }
            }
            // The forward field is found through a live movement-input object. While that object
            // is null the handle stays unset and the lookup is retried on a later call.
            if (movementInputForward == null && playerMovementInput != null) {
                Object movInput = playerMovementInput.get(player);
                if (movInput != null) {
                    Class<?> cls = movInput.getClass();
                    while (cls != null) {
                        try {
                            movementInputForward = cls.getDeclaredField("field_78900_b");
                            movementInputForward.setAccessible(true);
                            break;
                        } catch (NoSuchFieldException e) {
                            cls = cls.getSuperclass();
                        }
                    }
                }
            }
            return entitySetSprint != null && playerMovementInput != null && movementInputForward != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Goes from the Minecraft instance to the in-game GUI, then to its chat object, then prints
     * the message. A null at either step, or any exception, drops the message silently.
     * `mcIngameGUI` must already be set by `initReflection`.
     */
    private static void sendChat(Object mc, String message) {
        try {
            Object gui = mcIngameGUI.get(mc);
            if (gui == null) return;
            if (guiIngameGetChat == null)
                guiIngameGetChat = gui.getClass().getMethod("func_73827_b");
            Object chat = guiIngameGetChat.invoke(gui);
            if (chat == null) return;
            if (guiNewChatPrint == null)
                guiNewChatPrint = chat.getClass().getMethod("func_73765_a", String.class);
            guiNewChatPrint.invoke(chat, message);
        } catch (Exception e) { }
    }

    /**
     * The name is upper-cased before the keyboard lookup, so "lshift" is looked up as "LSHIFT".
     * Any failure returns -1, and the bind command rejects every result of 0 or less.
     */
    private static int resolveKey(String name) {
        try {
            if (!initReflection()) return -1;
            return (Integer) kbGetKeyIndex.invoke(null, name.toUpperCase());
        } catch (Exception e) { return -1; }
    }

    /**
     * A missing file keeps the current values, and a missing property falls back to the default
     * given here. A non-numeric keycode throws before `toggleMode` is read, so the mode is left
     * unchanged as well.
     */
    private static void loadConfig() {
        try {
            if (configFile == null || !configFile.exists()) return;
            Properties props = new Properties();
            try (FileInputStream in = new FileInputStream(configFile)) { props.load(in); }
            sprintKeycode = Integer.parseInt(props.getProperty("keycode", "29"));
            toggleMode    = Boolean.parseBoolean(props.getProperty("toggleMode", "false"));
        } catch (Exception e) { }
    }

    private static void saveConfig() {
        try {
            if (configFile == null) return;
            // The parent directory is created first so that the output stream can open the file,
            // and both properties are rewritten every time.
            configFile.getParentFile().mkdirs();
            Properties props = new Properties();
            props.setProperty("keycode",    String.valueOf(sprintKeycode));
            props.setProperty("toggleMode", String.valueOf(toggleMode));
            try (FileOutputStream out = new FileOutputStream(configFile)) { props.store(out, "EasySprint config"); }
        } catch (Exception e) { }
    }

    @Mod.EventHandler
    public void init(FMLInitializationEvent event) {
        // Resolve config path from Minecraft data dir
        try {
            // The result is ignored. If the lookup failed, `mcGetMinecraft` is null, the invoke
            // throws and is caught, and `configFile` stays null until the tick handler resolves
            // it.
            initReflection();
            Object mc = mcGetMinecraft.invoke(null);
            if (mc != null) {
                File dataDir = (File) mcDataDir.get(mc);
                configFile = new File(dataDir, "config/easysprint.properties");
                loadConfig();
            }
        } catch (Exception e) { }

        // Register client command via reflection proxy
        try {
            // This block has its own try, so a registration failure only prints a stack trace and
            // the tick handler is still registered below.
            Class<?> iCommand  = Class.forName("net.minecraft.command.ICommand");
            Object   handler   = Class.forName("net.minecraftforge.client.ClientCommandHandler")
                                      .getField("instance").get(null);
            Method   regMethod = handler.getClass().getMethod("func_71560_a", iCommand);

            // The proxy also implements `Comparable` because command handlers may sort or compare
            // commands.
            Object commandProxy = Proxy.newProxyInstance(
                iCommand.getClassLoader(),
                new Class[]{ iCommand, Comparable.class },
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        // Calls are dispatched by method name; any name not matched here falls
                        // through to the final `return null`.
                        String name = method.getName();
                        if (name.equals("func_71517_b")) return "sprint";
                        if (name.equals("func_71518_a")) return "/sprint <hold|toggle|bind <key>|help>";
                        if (name.equals("func_71514_a")) return null;
                        if (name.equals("func_71519_b")) return true;
                        if (name.equals("func_82358_a")) return false;
                        if (name.equals("func_71516_a")) return null;
                        // Every proxy compares as equal in ordering, while `hashCode` and `equals`
                        // use identity.
                        if (name.equals("compareTo")) return 0;
                        if (name.equals("hashCode")) return System.identityHashCode(proxy);
                        if (name.equals("equals")) return proxy == args[0];
                        // `args[1]` carries the typed arguments. A bare `/sprint` gives an empty
                        // sub-command and falls through to the usage message.
                        if (name.equals("func_71515_b")) {
                            String[] cargs = (String[]) args[1];
                            Object mc = mcGetMinecraft.invoke(null);
                            String sub = cargs.length >= 1 ? cargs[0].toLowerCase() : "";
                            if (sub.equals("help")) {
                                if (mc != null) {
                                    sendChat(mc, "--- EasySprint Help ---");
                                    sendChat(mc, "/sprint hold - hold key to sprint");
                                    sendChat(mc, "/sprint toggle - press key to toggle sprint");
                                    sendChat(mc, "/sprint bind <key> - change sprint key (default: LCONTROL)");
                                }
                            } else if (sub.equals("hold")) {
                                // Clearing the toggle here means a later switch back to toggle
                                // mode starts with sprinting off.
                                toggleMode = false;
                                toggleActive = false;
                                saveConfig();
                                if (mc != null) sendChat(mc, "Hold mode on");
                            } else if (sub.equals("toggle")) {
                                toggleMode = true;
                                saveConfig();
                                if (mc != null) sendChat(mc, "Toggle mode on");
                            } else if (sub.equals("bind") && cargs.length >= 2) {
                                String keyName = cargs[1];
                                int kc = resolveKey(keyName);
                                // For example, `/sprint bind nokey` gives a result of 0 or less,
                                // so the message is shown and the config is not changed.
                                if (kc <= 0) {
                                    if (mc != null) sendChat(mc, "Unknown key: " + keyName);
                                } else {
                                    sprintKeycode = kc;
                                    saveConfig();
                                    // The reply echoes the upper-cased name the player typed, not
                                    // the numeric code.
                                    if (mc != null) sendChat(mc, "Sprint key set to " + keyName.toUpperCase());
                                }
                            } else {
                                if (mc != null) sendChat(mc, "Usage: /sprint <hold|toggle|bind <key>|help>");
                            }
                        }
                        return null;
                    }
                }
            );
            regMethod.invoke(handler, commandProxy);
        } catch (Exception e) { e.printStackTrace(); }

        // Because `ticks()` returns `CLIENT` and the handler is registered for `Side.CLIENT`,
        // `tickStart` runs once per client tick.
        TickRegistry.registerTickHandler(new ITickHandler() {

            @Override
            public void tickStart(EnumSet<TickType> type, Object... tickData) {
                try {
                    if (!initReflection()) return;

                    // Load config on first tick if not yet loaded
                    if (configFile == null) {
                        // This is the fallback for when `init` could not resolve the data
                        // directory; it repeats the same path and load steps.
                        Object mc = mcGetMinecraft.invoke(null);
                        if (mc != null) {
                            File dataDir = (File) mcDataDir.get(mc);
                            configFile = new File(dataDir, "config/easysprint.properties");
                            loadConfig();
                        }
                    }

                    Object mc = mcGetMinecraft.invoke(null);
                    // While any screen is open the method returns before reading the key, so
                    // typing in chat does not flip toggle mode.
                    if (mc != null && mcCurrentScreen.get(mc) != null) {
                        sprintKeyWasDown = false;
                        return;
                    }

                    // Determine sprint state
                    boolean keyDown = (Boolean) kbIsKeyDown.invoke(null, sprintKeycode);
                    // The toggle flips only on a rising edge. If the key is held from tick 1 to
                    // tick 5, it flips once at tick 1, and again only on the next press after
                    // release.
                    if (toggleMode && keyDown && !sprintKeyWasDown) {
                        toggleActive = !toggleActive;
                    }
                    sprintKeyWasDown = keyDown;
                    // In hold mode sprinting simply follows the key on each tick. The code only
                    // ever calls the sprint method with true, so releasing the key just stops the
                    // calls.
                    boolean sprinting = toggleMode ? toggleActive : keyDown;
                    if (!sprinting) return;

                    // The instance is fetched again because `mc` may have been null when the
                    // screen check ran.
                    Object mcNow = mcGetMinecraft.invoke(null);
                    if (mcNow == null) return;

                    Object player = mcThePlayer.get(mcNow);
                    if (player == null) return;
                    if (!initPlayerReflection(player)) return;

                    Object movInput = playerMovementInput.get(player);
                    if (movInput == null) return;

                    // A forward value of zero or less means the player is standing still or moving
                    // backward, so sprint is not set.
                    float fwd = movementInputForward.getFloat(movInput);
                    if (fwd <= 0.0f) return;

                    // Don't sprint while sneaking
                    boolean sneaking = (Boolean) player.getClass()
                        .getMethod("func_70093_af").invoke(player);
                    // The sneak method is looked up again on every tick rather than cached; if the
                    // lookup or the call throws, the catch below skips this tick.
                    if (sneaking) return;

                    // Directly call setSprinting
                    entitySetSprint.invoke(player, true);

                } catch (Exception e) { }
            }

            // Only `tickStart` does work; `tickEnd` has nothing to do.
            @Override
            public void tickEnd(EnumSet<TickType> type, Object... tickData) { }
            @Override
            public EnumSet<TickType> ticks() { return EnumSet.of(TickType.CLIENT); }
            @Override
            public String getLabel() { return "EasySprint"; }

        }, Side.CLIENT);
    }
}
