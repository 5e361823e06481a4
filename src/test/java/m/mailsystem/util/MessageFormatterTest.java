/*
 * Renders MessageFormatter output from the shipped English bundle to plain text, and checks
 * escaping, preview cutting and relative times. Mail timestamps are set relative to the current
 * clock, so each case sits well inside its time bucket.
 */
package m.mailsystem.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import m.mailsystem.lang.MessageBundle;
import m.mailsystem.model.MailMessage;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class MessageFormatterTest {
    private final MessageFormatter formatter = new MessageFormatter(new MessageBundle(YamlConfiguration.loadConfiguration(
            new InputStreamReader(getClass().getResourceAsStream("/lang/en.yml"), StandardCharsets.UTF_8))));

    private static MailMessage mail(String sender, String content, long secondsAgo) {
        return new MailMessage(UUID.randomUUID(), UUID.randomUUID(), sender, UUID.randomUUID(), content,
                System.currentTimeMillis() - secondsAgo * 1000, false);
    }

    private String inbox(MailMessage... mails) {
        // The unread count is simply the number of mails passed.
        return PlainTextComponentSerializer.plainText().serialize(formatter.inbox(List.of(mails), mails.length));
    }

    @Test
    void tagsInSenderNameAndTextShowLiterally() {
        String detail = PlainTextComponentSerializer.plainText().serialize(formatter.mailDetail(1, mail("<b>Eve", "<red>hi", 0)));
        assertTrue(detail.contains("From: <b>Eve") && detail.contains("<red>hi"), detail);
    }

    @Test
    void previewIsCutAt42Characters() {
        String out = inbox(mail("A", "x".repeat(42), 0), mail("A", "y".repeat(43), 0));
        // 42 characters fit unchanged; 43 are cut to 41 plus an ellipsis, keeping the preview at
        // 42.
        assertTrue(out.contains("   " + "x".repeat(42) + "\n") && out.contains("   " + "y".repeat(41) + "…\n"), out);
    }

    @Test
    void relativeTimeRoundsDown() {
        // Each value is floored: 59 s is just now, 3599 s is 59 min, 7500 s (2 h 5 min) is 2 h,
        // and 47 h is 1 d.
        String out = inbox(mail("A", "a", 59), mail("A", "b", 60 * 59 + 59), mail("A", "c", 7500), mail("A", "d", 47 * 3600));
        assertTrue(out.contains("just now") && out.contains("59 min ago") && out.contains("2 h ago") && out.contains("1 d ago"), out);
    }
}
