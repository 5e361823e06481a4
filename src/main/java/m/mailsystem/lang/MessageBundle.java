package m.mailsystem.lang;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.configuration.ConfigurationSection;

/**
 * One language's message templates. A template may use MiniMessage tags and {name} placeholders.
 */
public final class MessageBundle {
    private static final MiniMessage MM = MiniMessage.miniMessage();
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{([a-z]+)}");
    private final ConfigurationSection templates;

    public MessageBundle(ConfigurationSection templates) {
        this.templates = templates;
    }

    /** A missing key shows as the key itself, so the gap is visible instead of failing. */
    public String raw(String key) {
        return templates.getString(key, key);
    }

    /**
     * Replaces each {name} in one pass, so a value that itself holds "{…}" stays as it is. Nothing
     * is parsed.
     */
    public String format(String key, Map<String, String> placeholders) {
        return PLACEHOLDER.matcher(raw(key)).replaceAll(match ->
                Matcher.quoteReplacement(placeholders.getOrDefault(match.group(1), match.group())));
    }

    public Component mini(String key) {
        return MM.deserialize(raw(key));
    }

    public Component mini(String key, Map<String, String> placeholders) {
        return MM.deserialize(format(key, placeholders));
    }

    /** Values are escaped first, so a player's name or text with tags shows literally. */
    public Component miniEscaped(String key, Map<String, String> placeholders) {
        return mini(key, placeholders.entrySet().stream()
                .collect(Collectors.toMap(Map.Entry::getKey, entry -> MM.escapeTags(entry.getValue()))));
    }
}
