// Stand-in for the Paper server API: only the members the plug-in calls.
package io.papermc.paper.threadedregions.scheduler;

public interface ScheduledTask {
}
