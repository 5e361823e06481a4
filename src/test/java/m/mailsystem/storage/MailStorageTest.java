/*
 * Tests MailStorage against a temporary data folder. One instance writes and a second instance on
 * the same folder loads, with no save call in between, so add and markRead must already have
 * written the file.
 */
package m.mailsystem.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import m.mailsystem.model.MailMessage;

import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MailStorageTest {
    private static final UUID BOB = UUID.randomUUID();

    @TempDir
    File dir;

    private MailStorage storage() {
        JavaPlugin plugin = new JavaPlugin() {
        };
        // Only the data folder and logger are set; the server is null.
        plugin.init(null, dir, Logger.getLogger("test"));
        return new MailStorage(plugin);
    }

    private static MailMessage mail(long timestamp) {
        return new MailMessage(UUID.randomUUID(), UUID.randomUUID(), "Alice", BOB, "hi " + timestamp, timestamp, false);
    }

    @Test
    void roundTripKeepsNewestFirstAndTheReadFlag() {
        MailStorage storage = storage();
        MailMessage older = mail(1000);
        MailMessage newer = mail(2000);
        storage.add(older);
        storage.add(newer);
        storage.markRead(BOB, older.id());
        MailStorage loaded = storage();
        loaded.load();
        // Newest first whatever the insertion order, and the older mail must equal its markRead
        // copy.
        assertEquals(List.of(newer, older.markRead()), loaded.getInbox(BOB));
    }

    @Test
    void invalidEntryIsSkippedAndTheOthersLoad() throws Exception {
        // Entry 0 has only content and must be skipped. Entry 1 omits several fields but has id,
        // sender and timestamp, and must load.
        Files.writeString(dir.toPath().resolve("mails.yml"), "mails:\n  " + BOB + ":\n    0:\n      content: no sender\n"
                + "    1:\n      id: " + UUID.randomUUID() + "\n      senderId: " + BOB + "\n      content: kept\n      timestamp: 5\n");
        MailStorage storage = storage();
        storage.load();
        assertEquals(List.of("kept"), storage.getInbox(BOB).stream().map(MailMessage::content).toList());
    }
}
