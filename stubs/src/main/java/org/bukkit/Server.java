// Stand-in for the Paper server API: only the members the plug-in calls.
package org.bukkit;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public interface Server {
    Player getPlayerExact(String name);

    OfflinePlayer[] getOfflinePlayers();

    PluginManager getPluginManager();

    PluginCommand getPluginCommand(String name);
}
