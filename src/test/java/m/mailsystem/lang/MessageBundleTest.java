/*
 * Checks MessageBundle on an in-memory YamlConfiguration that each test fills before using the
 * shared bundle.
 */
package m.mailsystem.lang;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class MessageBundleTest {
    private final YamlConfiguration templates = new YamlConfiguration();
    private final MessageBundle bundle = new MessageBundle(templates);

    @Test
    void placeholdersAreReplacedOnceAndUnknownOnesStay() {
        templates.set("k", "{a} and {b} and {c}");
        // {b}$1 goes in as is: the single pass leaves its {b} alone, quoteReplacement stops $1
        // from being read as a group, and {c} has no value so it stays.
        assertEquals("{b}$1 and x and {c}", bundle.format("k", Map.of("a", "{b}$1", "b", "x")));
        assertEquals("missing", bundle.raw("missing"));
    }

    @Test
    void templateTagsParseButEscapedValuesShowLiterally() {
        templates.set("k", "<red>From {sender}</red>");
        var plain = PlainTextComponentSerializer.plainText();
        assertEquals("From <bold>Eve</bold>", plain.serialize(bundle.miniEscaped("k", Map.of("sender", "<bold>Eve</bold>"))));
        // Without escaping, the value's <bold> tags are parsed and vanish from the plain text.
        assertEquals("From Eve", plain.serialize(bundle.mini("k", Map.of("sender", "<bold>Eve</bold>"))));
    }
}
