/*
 * Drives whole /mail scenarios through StandInServer. Each run starts a fresh plug-in instance
 * from the compiled classes and feeds it typed lines: join, quit, player commands or console
 * commands. It then stops the server so onDisable saves, and returns everything printed. All runs
 * inside one test share the same temp folder, so a second run reads the files the first wrote,
 * which is how persistence across restarts is checked.
 */
package m.mailsystem;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Each job through the stand-in server, which loads the plug-in as a server does. */
class MailJobsTest {
    /**
     * The text carries MiniMessage tags, so finding it verbatim in output and on disk shows that
     * player text is never rendered as formatting.
     */
    private static final String SEND = "Alice: /mail send Bob Hello <red>Bob</red>";

    @TempDir
    File dir;

    private String run(String... lines) throws Exception {
        var bytes = new ByteArrayOutputStream();
        // Captured as UTF-8 because replies contain characters such as ✉, ● and ·.
        StandInServer server = new StandInServer(Path.of("target/classes"), dir, new PrintStream(bytes, true, "UTF-8"));
        server.start();
        for (String line : lines) {
            server.handle(line);
        }
        // stop waits for scheduled tasks, so delayed messages are in the returned text.
        server.stop();
        return bytes.toString("UTF-8");
    }

    @Test
    void sendStoresTheMailAndTellsTheOnlineRecipient() throws Exception {
        // Bob switches to German first, so Alice's confirmation is English while Bob's notice is
        // German.
        String out = run("join Alice", "join Bob", "Bob: /mail language de", SEND);
        assertTrue(out.contains("[Alice] To: Bob\n[Alice] Hello <red>Bob</red>"), out);
        assertTrue(out.contains("[Bob] Von Alice · ungelesen: 1"), out);
        assertTrue(Files.readString(dir.toPath().resolve("plugins/MailSystem/mails.yml")).contains("Hello <red>Bob</red>"));
    }

    @Test
    void inboxListsNewestFirstOrSaysItIsEmpty() throws Exception {
        String out = run("join Alice", "join Bob", "Bob: /mail inbox", SEND, "Alice: /mail send Bob second", "Bob: /mail inbox");
        assertTrue(out.contains("[Bob] Your inbox is empty."), out);
        // Numbering follows list order: the newer mail, second, is #1 and the first SEND is #2.
        assertTrue(out.contains("Unread: 2\n[Bob] ● #1 from Alice · just now\n[Bob]    second\n[Bob]    [Read] [Delete]\n[Bob] ● #2"), out);
    }

    @Test
    void readShowsTheMailAndMarksItRead() throws Exception {
        String out = run("join Alice", "join Bob", SEND, "Bob: /mail read 1", "Bob: /mail inbox");
        assertTrue(out.contains("[Bob] From: Alice\n[Bob] Sent: just now"), out);
        // Reading mail #1 drops the unread count to 0.
        assertTrue(out.contains("Total: 1 · Unread: 0"), out);
    }

    @Test
    void deleteRemovesTheMail() throws Exception {
        String out = run("join Alice", "join Bob", SEND, "Bob: /mail delete 1", "Bob: /mail inbox");
        assertTrue(out.contains("Mail #1 deleted.") && out.contains("Your inbox is empty."), out);
    }

    @Test
    void clearRemovesAllAndCountsThem() throws Exception {
        String out = run("join Alice", "join Bob", SEND, SEND, "Bob: /mail clear", "Bob: /mail inbox");
        assertTrue(out.contains("2 mails removed.") && out.contains("Your inbox is empty."), out);
    }

    @Test
    void languageIsShownSetAndKeptAcrossARestart() throws Exception {
        String out = run("join Bob", "Bob: /mail language", "Bob: /mail language DE");
        assertTrue(out.contains("Your language: en. Available: en, de") && out.contains("Sprache auf de gestellt."), out);
        // A second run on the same folder: Bob's UUID comes from his name, so his saved de choice
        // applies again.
        assertTrue(run("join Bob", "Bob: /mail help").contains("Post-Hilfe"));
    }

    @Test
    void helpCardForNoOrHelpOrUnknownSubcommand() throws Exception {
        String out = run("join Bob", "Bob: /mail", "Bob: /mail help", "Bob: /mail what");
        // Splitting on the title gives four pieces only if it appears exactly three times, once
        // per command.
        assertTrue(out.split("Mail help", -1).length == 4 && out.contains("/mail clear — Delete all your mail"), out);
    }

    @Test
    void joinNoticeOnlyWithUnreadMailAndWhileStillOnline() throws Exception {
        // Bob rejoins with unread mail and must get the notice. Carol also has unread mail but
        // quits right after rejoining, and no notice may reach her. Alice has no mail.
        String out = run("join Alice", "join Bob", "join Carol", SEND, "Alice: /mail send Carol hi",
                "quit Bob", "join Bob", "quit Carol", "join Carol", "quit Carol", "quit Alice", "join Alice");
        assertTrue(out.contains("[Bob] ✉ Mail » You have 1 unread mail. [Open]"), out);
        assertFalse(out.contains("[Carol] ✉ Mail » You have") || out.contains("[Alice] ✉ Mail » You have"), out);
    }

    @Test
    void mailAndReadFlagsSurviveARestart() throws Exception {
        run("join Alice", "join Bob", SEND, "Alice: /mail send Bob second", "Bob: /mail read 2");
        String out = run("join Bob", "Bob: /mail inbox");
        assertTrue(out.contains("Total: 2 · Unread: 1") && out.contains("second") && out.contains("Hello <red>Bob</red>"), out);
    }

    @Test
    void errorPaths() throws Exception {
        // The first line has no name prefix, so it runs from the console. Bob's send has only two
        // arguments, so it fails the usage check.
        String out = run("mail inbox", "join Bob", "Bob: /mail send Bob", "Bob: /mail send Nobody hi",
                "Bob: /mail read", "Bob: /mail read x", "Bob: /mail read 1", "Bob: /mail delete 0",
                "Bob: /mail language xx");
        for (String error : new String[] {"[CONSOLE] ✉ Mail » Only players can use this command.",
                "Usage: /mail send <player> <message>", "Player Nobody was not found.", "Usage: /mail read <number>",
                "x is not a number.", "You have no mail #1.", "You have no mail #0.", "Unknown language xx. Available: en, de"}) {
            assertTrue(out.contains(error), error + " in " + out);
        }
    }
}
