/*
 * On each join, reads the player's unread mail count through MailService and, if it is above zero,
 * schedules a localized notice on the player's own scheduler to run 40 ticks later.
 */
package m.mailsystem.listener;

import m.mailsystem.lang.LanguageManager;
import m.mailsystem.service.MailService;
import m.mailsystem.util.MessageFormatter;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Announces unread mail shortly after a player joins.
 */
public final class PlayerJoinListener implements Listener {
    private final JavaPlugin plugin;
    private final MailService mailService;
    private final LanguageManager languageManager;

    public PlayerJoinListener(JavaPlugin plugin, MailService mailService, LanguageManager languageManager) {
        this.plugin = plugin;
        this.mailService = mailService;
        this.languageManager = languageManager;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // The count is taken at join time and captured by the delayed task, so mail arriving
        // during the delay is not reflected in the number shown.
        long unread = mailService.unreadCount(player.getUniqueId());
        if (unread <= 0) {
            return;
        }

        // The null argument supplies no callback for the case where the player entity is removed
        // before the delay ends.
        player.getScheduler().runDelayed(plugin, task -> {
            // The player may have quit during the delay, so the notice is sent only if they are
            // still online.
            if (player.isOnline()) {
                player.sendMessage(new MessageFormatter(languageManager.bundle(player)).joinNotify(unread));
            }
        }, null, 40L);
    }
}
