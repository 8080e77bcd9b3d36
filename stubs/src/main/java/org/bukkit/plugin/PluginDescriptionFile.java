// Stand-in for the Paper/Bukkit API: name, version and main class from plugin.yml.
package org.bukkit.plugin;

import io.papermc.paper.plugin.configuration.PluginMeta;

public class PluginDescriptionFile implements PluginMeta {
    private final String name, version, main;

    public PluginDescriptionFile(String name, String version, String main) {
        this.name = name;
        this.version = version;
        this.main = main;
    }

    @Override
    public String getName() { return name; }
    @Override
    public String getVersion() { return version; }
    public String getMain() { return main; }
}
