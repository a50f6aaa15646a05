/*
 * Runs Start.main on a temporary directory with empty standard input and captured UTF-8 output,
 * then checks the printed registry, channel, key mapping and renderer counts and that a non-empty
 * frame.png and saves/world/level.dat were written there.
 */
package standin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job S: the start loads the mod, which registers its content, and runs the game with it. */
class StartTest {
    @Test
    void startRegistersTheModsContent(@TempDir Path dir) throws Exception {
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            // Empty input means a read of standard input ends at once instead of blocking on the
            // console.
            System.setIn(new ByteArrayInputStream(new byte[0]));
            System.setOut(new PrintStream(printed, true, "UTF-8"));
            Start.main(new String[] {dir.toString()});
        } finally {
            // Restored in finally so a throwing main does not leave later tests with the swapped
            // streams.
            System.setIn(in);
            System.setOut(out);
        }
        String text = printed.toString("UTF-8");
        for (String line : new String[] {"item (26)", "entity_type (11)", "sound_event (23)", "recipe_serializer (3)",
                "tab deathwithwings:main (22)", "channel deathwithwings:main: 28 messages",
                "channel deathwithwings:mig29: 2 messages", "key mappings (6)", "renderers (11)"}) {
            assertTrue(text.contains(line), () -> line + " missing from:\n" + text);
        }
        assertTrue(Files.size(dir.resolve("frame.png")) > 0);
        assertTrue(Files.isRegularFile(dir.resolve("saves/world/level.dat")));
    }
}
