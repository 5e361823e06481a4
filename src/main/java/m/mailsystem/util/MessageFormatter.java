/*
 * Turns localized strings from a MessageBundle into Adventure components by splicing them into
 * MiniMessage markup. escape neutralizes tags in bundle text and player content before they are
 * spliced in, so tags typed in mail or names print literally rather than styling the output. line
 * prefixes a body with the branded prefix; the error, success and info variants wrap escaped text
 * in a colour before calling it. Screens such as help, inbox and mailDetail stack a header,
 * newline-separated rows and a footer, with clickable buttons that run /mail subcommands.
 */
package m.mailsystem.util;

import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Map;

import m.mailsystem.lang.MessageBundle;
import m.mailsystem.model.MailMessage;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.minimessage.MiniMessage;

/**
 * Builds all player-facing text using MiniMessage, with localized strings
 * taken from {@link MessageBundle}.
 */
public final class MessageFormatter {
    /**
     * One shared MiniMessage instance does all parsing and escaping here.
     */
    private static final MiniMessage MM = MiniMessage.miniMessage();
    private final MessageBundle messages;

    public MessageFormatter(MessageBundle messages) {
        this.messages = messages;
    }

    public Component prefix() {
        // Escaping the brand means a bundle value containing tags shows as literal text inside the
        // gradient.
        String brand = escape(messages.raw("brand"));
        return MM.deserialize("<gradient:#7C5CFF:#B388FF><bold>✉ " + brand
                + "</bold></gradient> <dark_gray>»</dark_gray> ");
    }

    /**
     * The argument is parsed as MiniMessage, so callers must already have escaped any player text
     * inside it.
     */
    public Component line(String miniMessage) {
        return prefix().append(MM.deserialize(miniMessage));
    }

    public Component error(String text) {
        return line("<red>" + escape(text) + "</red>");
    }

    /**
     * Uses the raw bundle value; the overload below formats placeholders first. Either way error
     * escapes the result, so it cannot carry markup.
     */
    public Component errorKey(String key) {
        return error(messages.raw(key));
    }

    public Component errorKey(String key, Map<String, String> placeholders) {
        return error(messages.format(key, placeholders));
    }

    public Component success(String text) {
        return line("<green>" + escape(text) + "</green>");
    }

    public Component successKey(String key, Map<String, String> placeholders) {
        return success(messages.format(key, placeholders));
    }

    public Component info(String text) {
        return line("<gray>" + escape(text) + "</gray>");
    }

    public Component infoKey(String key) {
        return info(messages.raw(key));
    }

    public Component infoKey(String key, Map<String, String> placeholders) {
        return info(messages.format(key, placeholders));
    }

    /**
     * The escaped title sits between two ten-space struck-through runs, which render as horizontal
     * rules.
     */
    public Component header(String title) {
        return MM.deserialize("<dark_gray><strikethrough>          </strikethrough></dark_gray> "
                + "<gradient:#A78BFA:#E9D5FF><bold>" + escape(title)
                + "</bold></gradient> <dark_gray><strikethrough>          </strikethrough></dark_gray>");
    }

    public Component footer() {
        return MM.deserialize("<dark_gray><strikethrough>                                              </strikethrough></dark_gray>");
    }

    public Component help() {
        return Component.empty()
                .append(header(messages.raw("help-title"))).appendNewline()
                .append(helpLine("help-send", "help-send-desc")).appendNewline()
                .append(helpLine("help-inbox", "help-inbox-desc")).appendNewline()
                .append(helpLine("help-read", "help-read-desc")).appendNewline()
                .append(helpLine("help-delete", "help-delete-desc")).appendNewline()
                .append(helpLine("help-clear", "help-clear-desc")).appendNewline()
                .append(helpLine("help-language", "help-language-desc")).appendNewline()
                .append(helpLine("help-help", "help-help-desc")).appendNewline()
                .append(footer());
    }

    /**
     * unread comes from the caller rather than being counted from mails. Entries are numbered by
     * 1-based position in the given list, and the read and delete buttons run /mail read N and
     * /mail delete N with that same number. The list passed in must therefore match the order that
     * index-based commands resolve against.
     */
    public Component inbox(List<MailMessage> mails, long unread) {
        Component out = Component.empty()
                .append(header(messages.raw("inbox-title"))).appendNewline()
                .append(messages.mini("inbox-stats", Map.of(
                        "total", String.valueOf(mails.size()),
                        "unread", String.valueOf(unread)
                ))).appendNewline();

        if (mails.isEmpty()) {
            // An empty inbox still shows the header and stats, then the empty-inbox line in place
            // of entries.
            return out.append(messages.mini("inbox-empty")).appendNewline().append(footer());
        }

        String fromWord = escape(messages.raw("inbox-from"));
        for (int i = 0; i < mails.size(); i++) {
            int number = i + 1;
            MailMessage mail = mails.get(i);
            // Unread mail shows a gold dot and read mail a dark gray one.
            String status = mail.read() ? "<dark_gray>●</dark_gray>" : "<gold>●</gold>";
            // The preview is capped at 42 characters, including the ellipsis added by truncate.
            String preview = truncate(mail.content(), 42);
            String numberStr = String.valueOf(number);

            // Sender name, time and preview are escaped so player-written tags appear as typed.
            Component entry = MM.deserialize(status + " <gradient:#DDD6FE:#FFFFFF><bold>#" + number + "</bold></gradient>"
                            + " <gray>" + fromWord + "</gray> <aqua>" + escape(mail.senderName()) + "</aqua>"
                            + " <dark_gray>·</dark_gray> <dark_gray>" + escape(relativeTime(mail.timestamp())) + "</dark_gray>")
                    .appendNewline()
                    .append(MM.deserialize("   <gray>" + escape(preview) + "</gray>"))
                    .appendNewline()
                    .append(Component.text("   ")
                            .append(actionButton("<green><underlined>" + escape(messages.raw("inbox-read")) + "</underlined></green>",
                                    "/mail read " + number,
                                    "<gray>" + escape(messages.format("inbox-read-hover", Map.of("number", numberStr))) + "</gray>"))
                            .append(Component.space())
                            .append(actionButton("<red><underlined>" + escape(messages.raw("inbox-delete")) + "</underlined></red>",
                                    "/mail delete " + number,
                                    "<gray>" + escape(messages.format("inbox-delete-hover", Map.of("number", numberStr))) + "</gray>")))
                    .appendNewline();
            out = out.append(entry);
        }
        return out.append(footer());
    }

    /**
     * number is only displayed and used for the delete button. Callers pass the same 1-based
     * position they used to look the mail up, so the button deletes this mail.
     */
    public Component mailDetail(int number, MailMessage mail) {
        return Component.empty()
                .append(header(messages.format("mail-title", Map.of("number", String.valueOf(number))))).appendNewline()
                .append(messages.miniEscaped("mail-from", Map.of("sender", mail.senderName()))).appendNewline()
                .append(messages.miniEscaped("mail-when", Map.of("time", relativeTime(mail.timestamp())))).appendNewline()
                .append(MM.deserialize("<dark_gray><strikethrough>                              </strikethrough></dark_gray>")).appendNewline()
                .append(MM.deserialize("<white>" + escape(mail.content()) + "</white>")).appendNewline()
                .append(MM.deserialize("<dark_gray><strikethrough>                              </strikethrough></dark_gray>")).appendNewline()
                .append(Component.text(" ")
                        .append(actionButton("<yellow><underlined>" + escape(messages.raw("mail-back")) + "</underlined></yellow>",
                                "/mail inbox", "<gray>" + escape(messages.raw("mail-back-hover")) + "</gray>"))
                        .append(Component.space())
                        .append(actionButton("<red><underlined>" + escape(messages.raw("mail-delete")) + "</underlined></red>",
                                "/mail delete " + number,
                                "<gray>" + escape(messages.raw("mail-delete-hover")) + "</gray>")))
                .appendNewline()
                .append(footer());
    }

    public Component sent(String recipientName, String content) {
        return Component.empty()
                .append(header(messages.raw("sent-title"))).appendNewline()
                .append(messages.miniEscaped("sent-to", Map.of("recipient", recipientName))).appendNewline()
                .append(MM.deserialize("<white>" + escape(content) + "</white>")).appendNewline()
                .append(footer());
    }

    public Component newMailNotify(String senderName, long unread) {
        return Component.empty()
                .append(header(messages.raw("new-mail-title"))).appendNewline()
                .append(messages.miniEscaped("new-mail-body",
                        Map.of("sender", senderName, "unread", String.valueOf(unread)))).appendNewline()
                .append(actionButton("<green><underlined>" + escape(messages.raw("new-mail-open")) + "</underlined></green>",
                        "/mail inbox",
                        "<gray>" + escape(messages.raw("new-mail-open-hover")) + "</gray>")).appendNewline()
                .append(footer());
    }

    /**
     * Here the formatted bundle text goes to line without escape, so it is parsed as MiniMessage
     * and the join-unread string may contain tags. The open button is appended after the prefixed
     * line.
     */
    public Component joinNotify(long unread) {
        return line(messages.format("join-unread", Map.of("count", String.valueOf(unread))))
                .append(actionButton("<aqua><underlined>" + escape(messages.raw("join-open")) + "</underlined></aqua>",
                        "/mail inbox",
                        "<gray>" + escape(messages.raw("join-open-hover")) + "</gray>"));
    }

    private Component helpLine(String commandKey, String descKey) {
        return MM.deserialize("<gradient:#C4B5FD:#FFFFFF>" + escape(messages.raw(commandKey))
                + "</gradient> <dark_gray>—</dark_gray> <gray>" + escape(messages.raw(descKey)) + "</gray>");
    }

    /**
     * Label and hover are MiniMessage strings. Clicking makes the client run the command as if the
     * player typed it.
     */
    private Component actionButton(String labelMini, String command, String hoverMini) {
        return MM.deserialize(labelMini)
                .clickEvent(ClickEvent.runCommand(command))
                .hoverEvent(HoverEvent.showText(MM.deserialize(hoverMini)));
    }

    /**
     * Picks the largest whole unit by floor division. A mail 5400 seconds old gives 90 minutes,
     * then 1 hour, so it uses "time-hours" with n=1; 100000 seconds gives 27 hours, so "time-days"
     * with n=1.
     */
    private String relativeTime(long timestamp) {
        Duration duration = Duration.between(Instant.ofEpochMilli(timestamp), Instant.now());
        // A future timestamp gives a negative duration, which is clamped to zero and so reads as
        // just now.
        long seconds = Math.max(0, duration.getSeconds());
        if (seconds < 60) {
            return messages.raw("time-just-now");
        }
        long minutes = seconds / 60;
        if (minutes < 60) {
            return messages.format("time-minutes", Map.of("n", String.valueOf(minutes)));
        }
        long hours = minutes / 60;
        if (hours < 24) {
            return messages.format("time-hours", Map.of("n", String.valueOf(hours)));
        }
        long days = hours / 24;
        return messages.format("time-days", Map.of("n", String.valueOf(days)));
    }

    /**
     * Cuts to max-1 chars and appends one ellipsis, so the result never exceeds max. With max 42,
     * a 50-char text becomes 41 chars plus "…". Lengths count UTF-16 chars.
     */
    private static String truncate(String text, int max) {
        if (text.length() <= max) {
            return text;
        }
        return text.substring(0, Math.max(0, max - 1)) + "…";
    }

    /**
     * escapeTags makes MiniMessage tags in the input render literally instead of being parsed.
     */
    private static String escape(String input) {
        return MM.escapeTags(input);
    }
}
