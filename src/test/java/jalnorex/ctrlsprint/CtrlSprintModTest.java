/*
 * Tests the sprint mod end to end: each run starts the game's Main on the temporary folder with
 * scripted lines on standard input (commands, key presses and releases, screen open or close,
 * ticks) and compares everything printed. Chat lines and the per-tick "sprinting:" line both go to
 * standard output, so one string holds a run's whole result. The mod keeps its settings in static
 * fields, which last across runs in one JVM, so reset restores them before each test.
 * writeSettings seeds config/easysprint.properties before a run, and settings reads back what a
 * command saved.
 */
package jalnorex.ctrlsprint;

import cpw.mods.fml.common.registry.TickRegistry;
import cpw.mods.fml.relauncher.Side;
import net.minecraft.client.main.Main;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.lwjgl.input.Keyboard;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Properties;

import static org.junit.Assert.assertEquals;

/**
 * Each test starts the stand-in game on a temporary data folder, as a user would, and reads what it prints.
 */
public class CtrlSprintModTest {

    /**
     * JUnit gives each test a new empty folder and deletes it afterwards, so no saved settings
     * leak between tests.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Before
    public void reset() {
        CtrlSprintMod.sprintKeycode = 29;
        CtrlSprintMod.toggleMode = false;
        CtrlSprintMod.toggleActive = false;
        CtrlSprintMod.sprintKeyWasDown = false;
        // Each start registers the mod's tick handler again.
        TickRegistry.handlers(Side.CLIENT).clear();
    }

    @Test
    public void loadingReadsTheSettings() throws Exception {
        writeSettings("keycode=19\ntoggleMode=true\n");
        // R is the sprint key, and in toggle mode sprinting comes back without it.
        assertEquals(lines("sprinting: true", "sprinting: false", "sprinting: true"),
            run("press W", "press R", "tick", "release R", "release W", "tick", "press W", "tick"));

        // The unreadable value leaves the key that the first run loaded, which is why R is still
        // expected after this run.
        writeSettings("keycode=LSHIFT\n");
        run();
        assertEquals(Keyboard.KEY_R, CtrlSprintMod.sprintKeycode);
    }

    @Test
    public void helpAndUsage() throws Exception {
        assertEquals(lines("--- EasySprint Help ---", "/sprint hold - hold key to sprint",
                "/sprint toggle - press key to toggle sprint",
                "/sprint bind <key> - change sprint key (default: LCONTROL)"),
            run("/sprint help"));
        String usage = "Usage: /sprint <hold|toggle|bind <key>|help>";
        // The three inputs are no argument, an unknown word, and bind without a key name.
        assertEquals(lines(usage, usage, usage), run("/sprint", "/sprint jump", "/sprint bind"));
    }

    @Test
    public void holdAndToggleSwitchTheModeAndSaveIt() throws Exception {
        assertEquals(lines("Toggle mode on"), run("/sprint toggle"));
        assertEquals("true", settings().getProperty("toggleMode"));
        assertEquals(lines("Hold mode on"), run("/sprint hold"));
        assertEquals("false", settings().getProperty("toggleMode"));
    }

    @Test
    public void bindSetsAKnownKeyAndSavesIt() throws Exception {
        // The lowercase name still binds and is echoed as R, while the unknown name changes
        // nothing, as the next line checks.
        assertEquals(lines("Sprint key set to R", "Unknown key: nokey"), run("/sprint bind r", "/sprint bind nokey"));
        assertEquals(Keyboard.KEY_R, CtrlSprintMod.sprintKeycode);
        assertEquals(String.valueOf(Keyboard.KEY_R), settings().getProperty("keycode"));
    }

    @Test
    public void holdModeSprintsWhileTheKeyIsDownAndThePlayerMovesForward() throws Exception {
        // Only the fourth tick sprints: backing up, sneaking and an open screen each block it, and
        // pressing W without the key held gives no sprint.
        assertEquals(lines("sprinting: false", "sprinting: false", "sprinting: false", "sprinting: true",
                "sprinting: false", "sprinting: false"),
            run("press LCONTROL", "press S", "tick",        // backs up
                "release S", "press W", "press LSHIFT", "tick", // sneaks
                "release LSHIFT", "open", "tick",              // a screen is open
                "close", "tick",
                "release LCONTROL", "release W", "tick", "press W", "tick"));
    }

    /**
     * Turning the toggle off with the second press leaves the current sprint running on that tick.
     * It ends only when W is released and does not return on the next press of W.
     */
    @Test
    public void toggleModeFlipsOnEachPress() throws Exception {
        // Sprinting stops when the player stops moving forward, and while the toggle is on it comes back
        // when the player walks on.
        assertEquals(lines("Toggle mode on", "sprinting: true", "sprinting: true", "sprinting: false",
                "sprinting: true", "sprinting: true", "sprinting: true", "sprinting: false", "sprinting: false",
                "sprinting: false", "sprinting: true"),
            run("/sprint toggle", "press W", "press LCONTROL", "tick 2", "release W", "tick", "press W", "tick",
                "release LCONTROL", "tick", "press LCONTROL", "tick", "release W", "tick", "press W", "tick", // off
                "open", "tick", "close", "tick")); // the key still held counts as a new press
    }

    private String run(String... input) throws Exception {
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Lines are joined with no trailing newline, and readLine still returns the last line.
        System.setIn(new ByteArrayInputStream(String.join("\n", input).getBytes()));
        System.setOut(new PrintStream(printed, true));
        try {
            // The folder's path becomes the game's data folder, so the settings file lands inside
            // it.
            Main.main(new String[]{ dir.getRoot().getPath() });
        } finally {
            // Restoring in finally keeps later tests on the real streams even when a run throws.
            System.setIn(in);
            System.setOut(out);
        }
        return printed.toString();
    }

    private static String lines(String... lines) {
        // A separator is added after the last line as well, because println ends every printed
        // line with one.
        return String.join(System.lineSeparator(), lines) + System.lineSeparator();
    }

    private File settingsFile() {
        return new File(dir.getRoot(), "config/easysprint.properties");
    }

    private void writeSettings(String text) throws Exception {
        // A fresh folder has no config directory, and FileOutputStream would fail without it.
        settingsFile().getParentFile().mkdirs();
        try (FileOutputStream file = new FileOutputStream(settingsFile())) {
            file.write(text.getBytes());
        }
    }

    private Properties settings() throws Exception {
        Properties props = new Properties();
        // This throws if no run has saved settings yet.
        try (FileInputStream file = new FileInputStream(settingsFile())) {
            props.load(file);
        }
        return props;
    }
}
