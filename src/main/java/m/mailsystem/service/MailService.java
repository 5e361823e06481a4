/*
 * Sits between commands and MailStorage. send builds a new unread message with a random id and the
 * current time and stores it. read and delete turn a 1-based inbox position into a mail id before
 * calling storage. resolvePlayer looks a name up among online players first, then
 * case-insensitively among known offline players.
 */
package m.mailsystem.service;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import m.mailsystem.model.MailMessage;
import m.mailsystem.storage.MailStorage;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * High-level mail operations on top of {@link MailStorage}.
 */
public final class MailService {
    private final MailStorage storage;

    public MailService(MailStorage storage) {
        this.storage = storage;
    }

    public MailMessage send(Player sender, OfflinePlayer recipient, String content) {
        MailMessage mail = new MailMessage(
                UUID.randomUUID(),
                sender.getUniqueId(),
                sender.getName(),
                recipient.getUniqueId(),
                content,
                System.currentTimeMillis(),
                false
        );
        storage.add(mail);
        return mail;
    }

    public List<MailMessage> inbox(UUID playerId) {
        return storage.getInbox(playerId);
    }

    /**
     * The returned message is built here with read set, not re-read from storage, so the caller
     * gets the marked copy even if the storage update found nothing.
     */
    public Optional<MailMessage> read(UUID playerId, int index) {
        var mail = storage.findByIndex(playerId, index);
        if (mail.isEmpty()) return Optional.empty();
        storage.markRead(playerId, mail.get().id());
        return Optional.of(mail.get().markRead());
    }

    /**
     * An out-of-range index yields false without touching storage.
     */
    public boolean delete(UUID playerId, int index) {
        return storage.findByIndex(playerId, index)
                .map(mail -> storage.delete(playerId, mail.id()))
                .orElse(false);
    }

    public int clear(UUID playerId) {
        return storage.clear(playerId);
    }

    public long unreadCount(UUID playerId) {
        return storage.unreadCount(playerId);
    }

    public Optional<OfflinePlayer> resolvePlayer(String name) {
        Player online = Bukkit.getPlayerExact(name);
        if (online != null) {
            return Optional.of(online);
        }
        // Offline entries may have no stored name, so null names are skipped before comparing; the
        // first case-insensitive match wins.
        for (OfflinePlayer offline : Bukkit.getOfflinePlayers()) {
            if (offline.getName() != null && offline.getName().equalsIgnoreCase(name)) {
                return Optional.of(offline);
            }
        }
        return Optional.empty();
    }
}
