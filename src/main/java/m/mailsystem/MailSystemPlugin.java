/*
 * Enables the mail plug-in. It loads stored mail first, then builds one MailService and one
 * LanguageManager and shares them between the /mail executor and the join listener. On disable it
 * writes the storage back.
 */
package m.mailsystem;

import m.mailsystem.command.MailCommand;
import m.mailsystem.lang.LanguageManager;
import m.mailsystem.listener.PlayerJoinListener;
import m.mailsystem.service.MailService;
import m.mailsystem.storage.MailStorage;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Wires storage, service and languages together, and hands them to the command and the listener.
 */
public final class MailSystemPlugin extends JavaPlugin {
    private MailStorage storage;

    @Override
    public void onEnable() {
        storage = new MailStorage(this);
        storage.load();
        MailService mailService = new MailService(storage);
        LanguageManager languageManager = new LanguageManager(this);
        getServer().getPluginManager().registerEvents(new PlayerJoinListener(this, mailService, languageManager), this);
        getCommand("mail").setExecutor(new MailCommand(mailService, languageManager));
    }

    @Override
    public void onDisable() {
        // Only mail is written here; language choices are saved at the moment they are set.
        storage.save();
    }
}
