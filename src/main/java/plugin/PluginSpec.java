/*
 * Describes a plugin by its entries, target class and parent spec.
 */
package plugin;

import plugin.entry.PluginEntry;

public interface PluginSpec {
    PluginEntry[] getEntries();

    Class<?> getTargetClass();

    PluginSpec getParent();
}
