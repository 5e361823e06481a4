// Stand-in for the Paper server API: only the members the plug-in calls.
package org.bukkit;

/** Static access to the running server. */
public final class Bukkit {
    private static Server server;

    private Bukkit() {
    }

    public static void setServer(Server server) {
        Bukkit.server = server;
    }

    public static org.bukkit.entity.Player getPlayerExact(String name) {
        return server.getPlayerExact(name);
    }

    public static OfflinePlayer[] getOfflinePlayers() {
        return server.getOfflinePlayers();
    }
}
