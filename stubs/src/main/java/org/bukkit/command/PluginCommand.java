// Stand-in for the Paper server API: only the members the plug-in calls.
package org.bukkit.command;

/** A command named in plugin.yml, run by the executor the plug-in sets. */
public final class PluginCommand extends Command {
    private CommandExecutor executor;

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public boolean execute(CommandSender sender, String label, String[] args) {
        return executor.onCommand(sender, this, label, args);
    }
}
