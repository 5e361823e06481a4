/*
 * Runs /mail for players only. It picks the subcommand (help when none is given), checks the
 * argument count and parses the mail number for read and delete. It then calls MailService and
 * replies with components from a MessageFormatter in the sender's language. Console senders only
 * get an error. A sent mail also notifies an online recipient in that player's own language.
 */
package m.mailsystem.command;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import m.mailsystem.lang.LanguageManager;
import m.mailsystem.lang.MessageBundle;
import m.mailsystem.service.MailService;
import m.mailsystem.util.MessageFormatter;

import net.kyori.adventure.text.Component;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * The /mail command. Every reply is built by {@link MessageFormatter} in the receiver's language.
 */
public final class MailCommand implements CommandExecutor {
    private final MailService mailService;
    private final LanguageManager languageManager;

    public MailCommand(MailService mailService, LanguageManager languageManager) {
        this.mailService = mailService;
        this.languageManager = languageManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Taken before the player check, so the console's error is also built from a bundle, which
        // for the console is English.
        MessageBundle messages = languageManager.bundle(sender);
        MessageFormatter formatter = new MessageFormatter(messages);
        if (!(sender instanceof Player player)) {
            sender.sendMessage(formatter.errorKey("error-players-only"));
            return true;
        }
        UUID id = player.getUniqueId();
        String sub = args.length == 0 ? "help" : args[0].toLowerCase(Locale.ROOT);
        // Minimum length of args, counting the subcommand: send needs a name and at least one word
        // of text, and read and delete need a number. Any other word needs nothing and ends in
        // help.
        int needed = switch (sub) {
            case "send" -> 3;
            case "read", "delete" -> 2;
            default -> 0;
        };
        if (args.length < needed) {
            // The usage line is the raw help-<sub> template; for example, /mail read alone shows
            // help-read.
            player.sendMessage(formatter.errorKey("error-usage", Map.of("usage", messages.raw("help-" + sub))));
            return true;
        }
        int number = 0;
        if (needed == 2) {
            try {
                number = Integer.parseInt(args[1]);
            } catch (NumberFormatException ex) {
                player.sendMessage(formatter.errorKey("error-not-number", Map.of("input", args[1])));
                return true;
            }
        }
        // Built before the switch because read and delete share it. For example, /mail read 3
        // without a third mail answers no mail #3. For other subcommands number stays 0 and the
        // message goes unused.
        Component noMail = formatter.errorKey("error-no-mail", Map.of("number", String.valueOf(number)));
        switch (sub) {
            case "send" -> send(player, formatter, args);
            case "inbox" -> player.sendMessage(formatter.inbox(mailService.inbox(id), mailService.unreadCount(id)));
            case "read" -> {
                var mail = mailService.read(id, number);
                player.sendMessage(mail.isPresent() ? formatter.mailDetail(number, mail.get()) : noMail);
            }
            case "delete" -> player.sendMessage(mailService.delete(id, number)
                    ? formatter.successKey("delete-success", Map.of("number", String.valueOf(number))) : noMail);
            case "clear" -> player.sendMessage(formatter.successKey("clear-success",
                    Map.of("count", String.valueOf(mailService.clear(id)))));
            case "language" -> language(player, formatter, args);
            default -> player.sendMessage(formatter.help());
        }
        // Always true, so Bukkit never adds its own usage text; this method sends its errors
        // itself.
        return true;
    }

    private void send(Player player, MessageFormatter formatter, String[] args) {
        var recipient = mailService.resolvePlayer(args[1]);
        if (recipient.isEmpty()) {
            player.sendMessage(formatter.errorKey("error-unknown-player", Map.of("player", args[1])));
            return;
        }
        OfflinePlayer target = recipient.get();
        // Every word after the recipient name becomes the text, joined by single spaces: /mail
        // send Bob Hello there stores Hello there.
        String content = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
        mailService.send(player, target, content);
        player.sendMessage(formatter.sent(target.getName(), content));
        Player online = target.getPlayer();
        if (online != null) {
            // Uses the recipient's bundle, and the unread count is read after send, so it already
            // includes this mail.
            online.sendMessage(new MessageFormatter(languageManager.bundle(online))
                    .newMailNotify(player.getName(), mailService.unreadCount(online.getUniqueId())));
        }
    }

    /** Without a code shows the current language; with one sets it and answers in the new one. */
    private void language(Player player, MessageFormatter formatter, String[] args) {
        // The requested code is lowercased so DE picks de; the same map feeds all three replies.
        Map<String, String> values = Map.of(
                "language", args.length < 2 ? languageManager.language(player) : args[1].toLowerCase(Locale.ROOT),
                "available", String.join(", ", languageManager.available()));
        if (args.length < 2) {
            player.sendMessage(formatter.infoKey("language-current", values));
        } else if (languageManager.setLanguage(player, values.get("language"))) {
            // A new formatter built from the choice just saved, so the confirmation comes in the
            // new language.
            player.sendMessage(new MessageFormatter(languageManager.bundle(player)).successKey("language-set", values));
        } else {
            player.sendMessage(formatter.errorKey("error-unknown-language", values));
        }
    }
}
