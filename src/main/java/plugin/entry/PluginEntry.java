package plugin.entry;

/** An entry of a PluginSpec; nothing reads its members. */
public interface PluginEntry {
}
