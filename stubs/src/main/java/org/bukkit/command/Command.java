// Stand-in for the Paper server API: only the members the plug-in calls.
package org.bukkit.command;

public abstract class Command {
}
