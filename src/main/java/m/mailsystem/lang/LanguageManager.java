/*
 * Loads one message bundle per shipped language from the plug-in's lang/<code>.yml resources at
 * construction. It maps each player UUID to a chosen code kept in languages.yml in the data
 * folder. Lookups fall back to en when no choice is stored or the stored code has no bundle.
 * Setting a language rewrites the whole file at once.
 */
package m.mailsystem.lang;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The shipped languages, and each player's choice kept in {@code languages.yml} by UUID.
 */
public final class LanguageManager {
    private static final String DEFAULT_LANGUAGE = "en";
    private static final List<String> LANGUAGES = List.of("en", "de");
    private final JavaPlugin plugin;
    private final File file;
    private final Map<String, MessageBundle> bundles = new LinkedHashMap<>();
    private final FileConfiguration choices;

    public LanguageManager(JavaPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "languages.yml");
        for (String code : LANGUAGES) {
            // getResource gives null for a missing resource, and the InputStreamReader then
            // throws, so every code in LANGUAGES needs its file in the jar.
            var reader = new InputStreamReader(plugin.getResource("lang/" + code + ".yml"), StandardCharsets.UTF_8);
            bundles.put(code, new MessageBundle(YamlConfiguration.loadConfiguration(reader)));
        }
        this.choices = YamlConfiguration.loadConfiguration(file);
    }

    /** The console and players without a valid choice get English. */
    public String language(CommandSender sender) {
        String code = sender instanceof Player player ? choices.getString(player.getUniqueId().toString()) : null;
        // containsKey(null) is false, so a player with no entry, or with a code no longer in
        // LANGUAGES, gets en.
        return bundles.containsKey(code) ? code : DEFAULT_LANGUAGE;
    }

    public MessageBundle bundle(CommandSender sender) {
        return bundles.get(language(sender));
    }

    public List<String> available() {
        return LANGUAGES;
    }

    /** Refuses an unknown code; a known one is saved at once. */
    public boolean setLanguage(Player player, String code) {
        if (!bundles.containsKey(code)) {
            return false;
        }
        choices.set(player.getUniqueId().toString(), code);
        try {
            plugin.getDataFolder().mkdirs();
            // A failed write is only logged; the choice still holds in memory for this run and
            // true is still returned.
            choices.save(file);
        } catch (IOException ex) {
            plugin.getLogger().log(Level.SEVERE, "Failed to save languages.yml", ex);
        }
        return true;
    }
}
