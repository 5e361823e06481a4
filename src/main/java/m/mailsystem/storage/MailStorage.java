/*
 * Keeps every inbox in memory as a map from recipient id to a newest-first list, and mirrors it to
 * mails.yml in the plugin data folder. load replaces the map from the file. Each change (add,
 * markRead, delete, clear) swaps in a new list or removes the entry, then rewrites the whole file
 * through save. Readers get immutable copies, and index lookups are 1-based against the
 * newest-first order.
 */
package m.mailsystem.storage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import m.mailsystem.model.MailMessage;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * YAML-backed storage for mail, persisted in {@code mails.yml}.
 */
public final class MailStorage {
    private final JavaPlugin plugin;
    private final File file;
    /**
     * Lists are replaced wholesale rather than mutated once stored, so save and getInbox can read
     * one while another thread swaps in a new list.
     */
    private final ConcurrentHashMap<UUID, List<MailMessage>> inbox = new ConcurrentHashMap<>();

    public MailStorage(JavaPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "mails.yml");
    }

    public void load() {
        // Clearing first means a missing file or a missing "mails" section leaves every inbox
        // empty rather than keeping earlier contents.
        inbox.clear();
        if (!file.exists()) {
            return;
        }

        FileConfiguration config = YamlConfiguration.loadConfiguration(file);
        ConfigurationSection root = config.getConfigurationSection("mails");
        if (root == null) {
            return;
        }

        for (String recipientKey : root.getKeys(false)) {
            UUID recipientId;
            try {
                // Recipient keys that are not UUIDs are skipped silently, which drops that
                // recipient's mail.
                recipientId = UUID.fromString(recipientKey);
            } catch (IllegalArgumentException ignored) {
                continue;
            }

            ConfigurationSection mailsSection = root.getConfigurationSection(recipientKey);
            if (mailsSection == null) {
                continue;
            }

            List<MailMessage> messages = new ArrayList<>();
            for (String mailKey : mailsSection.getKeys(false)) {
                ConfigurationSection section = mailsSection.getConfigurationSection(mailKey);
                if (section == null) {
                    continue;
                }
                try {
                    // The id falls back to the section key when "id" is absent. A missing senderId
                    // makes UUID.fromString throw NullPointerException, which is caught below so
                    // only that entry is skipped.
                    UUID id = UUID.fromString(section.getString("id", mailKey));
                    UUID senderId = UUID.fromString(section.getString("senderId"));
                    String senderName = section.getString("senderName", "Unknown");
                    String content = section.getString("content", "");
                    long timestamp = section.getLong("timestamp");
                    boolean read = section.getBoolean("read", false);
                    messages.add(new MailMessage(id, senderId, senderName, recipientId, content, timestamp, read));
                } catch (IllegalArgumentException | NullPointerException ex) {
                    plugin.getLogger().log(Level.WARNING, "Skipped invalid mail entry: " + mailKey, ex);
                }
            }

            // Sorting by timestamp, descending, restores newest-first regardless of key order in
            // the file; List.sort is stable, so ties keep file order.
            messages.sort(Comparator.comparingLong(MailMessage::timestamp).reversed());
            inbox.put(recipientId, messages);
        }
    }

    /**
     * If the data folder is missing and cannot be created, nothing is written and memory stays
     * ahead of the file.
     */
    public synchronized void save() {
        if (!plugin.getDataFolder().exists() && !plugin.getDataFolder().mkdirs()) {
            plugin.getLogger().warning("Could not create plugin data folder.");
            return;
        }

        // The file is rebuilt from the whole map on every save, one save at a time, so an older
        // snapshot never overwrites a newer one. Mail keys are list positions (0,
        // 1, ...), not ids, and load takes the id from the "id" field.
        FileConfiguration config = new YamlConfiguration();
        // The config starts empty, so recipients no longer in the map, whether cleared or emptied
        // by delete, vanish from the file.
        for (Map.Entry<UUID, List<MailMessage>> entry : inbox.entrySet()) {
            String recipientKey = entry.getKey().toString();
            List<MailMessage> messages = entry.getValue();
            for (int i = 0; i < messages.size(); i++) {
                MailMessage mail = messages.get(i);
                String path = "mails." + recipientKey + "." + i;
                config.set(path + ".id", mail.id().toString());
                config.set(path + ".senderId", mail.senderId().toString());
                config.set(path + ".senderName", mail.senderName());
                config.set(path + ".content", mail.content());
                config.set(path + ".timestamp", mail.timestamp());
                config.set(path + ".read", mail.read());
            }
        }

        try {
            config.save(file);
        } catch (IOException ex) {
            plugin.getLogger().log(Level.SEVERE, "Failed to save mails.yml", ex);
        }
    }

    public List<MailMessage> getInbox(UUID recipientId) {
        // An unknown recipient gives an empty list. Positions refer to this snapshot, and a
        // concurrent change can shift them.
        return List.copyOf(inbox.getOrDefault(recipientId, List.of()));
    }

    public Optional<MailMessage> find(UUID recipientId, UUID mailId) {
        return getInbox(recipientId).stream()
                .filter(mail -> mail.id().equals(mailId))
                .findFirst();
    }

    /**
     * index is 1-based: in a three-mail inbox, 1 is the newest and 3 the oldest, while 0,
     * negatives or 4 give empty.
     */
    public Optional<MailMessage> findByIndex(UUID recipientId, int index) {
        List<MailMessage> messages = getInbox(recipientId);
        if (index < 1 || index > messages.size()) {
            return Optional.empty();
        }
        return Optional.of(messages.get(index - 1));
    }

    public void add(MailMessage mail) {
        // compute is atomic per key, so two sends to the same recipient cannot lose each other's
        // mail.
        inbox.compute(mail.recipientId(), (id, existing) -> {
            List<MailMessage> updated = existing == null ? new ArrayList<>() : new ArrayList<>(existing);
            // addFirst keeps the list newest-first, matching the order load produces.
            updated.addFirst(mail);
            return updated;
        });
        save();
    }

    /**
     * Replaces the entry in a copy of the stored list. The file is saved only when a matching id
     * is found.
     */
    public boolean markRead(UUID recipientId, UUID mailId) {
        // The one-element array lets the lambda report a match, since captured locals must be
        // effectively final.
        boolean[] found = {false};
        // Like add, swaps in a changed copy inside compute, so no list that add or save may be
        // reading is ever modified.
        inbox.computeIfPresent(recipientId, (id, existing) -> {
            List<MailMessage> messages = new ArrayList<>(existing);
            // Stops at the first match; an unknown mail id or an absent recipient leaves found
            // false and skips the save.
            for (int i = 0; i < messages.size() && !found[0]; i++) {
                MailMessage mail = messages.get(i);
                if (mail.id().equals(mailId)) {
                    messages.set(i, mail.markRead());
                    found[0] = true;
                }
            }
            return messages;
        });
        if (found[0]) {
            save();
        }
        return found[0];
    }

    public boolean delete(UUID recipientId, UUID mailId) {
        boolean[] removed = {false};
        inbox.computeIfPresent(recipientId, (id, existing) -> {
            List<MailMessage> messages = new ArrayList<>(existing);
            removed[0] = messages.removeIf(mail -> mail.id().equals(mailId));
            // Returning null removes the key, so an inbox emptied by delete leaves the map; with
            // no match, the unchanged copy is kept.
            return removed[0] && messages.isEmpty() ? null : messages;
        });
        if (removed[0]) {
            save();
        }
        return removed[0];
    }

    public int clear(UUID recipientId) {
        // An absent or already-empty inbox returns 0 without saving.
        List<MailMessage> removed = inbox.remove(recipientId);
        if (removed == null || removed.isEmpty()) {
            return 0;
        }
        save();
        return removed.size();
    }

    public long unreadCount(UUID recipientId) {
        return getInbox(recipientId).stream().filter(mail -> !mail.read()).count();
    }
}
