// Stand-in for the Paper server API: only the members the plug-in calls.
package org.bukkit.configuration;

import java.util.Set;

/** A tree of values addressed by dotted paths such as "mails.&lt;uuid&gt;.0.id". */
public interface ConfigurationSection {
    Set<String> getKeys(boolean deep);

    ConfigurationSection getConfigurationSection(String path);

    String getString(String path);

    String getString(String path, String def);

    long getLong(String path);

    boolean getBoolean(String path, boolean def);

    void set(String path, Object value);
}
