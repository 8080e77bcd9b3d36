// Stand-in for the Paper/Bukkit API: a plug-in.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;
import org.bukkit.Server;

/**
 * Declares far fewer methods than Bukkit's Plugin.
 */
public interface Plugin {
    String getName();
    PluginDescriptionFile getDescription();
    Logger getLogger();
    File getDataFolder();
    Server getServer();
    boolean isEnabled();
    void onEnable();
    void onDisable();
}
