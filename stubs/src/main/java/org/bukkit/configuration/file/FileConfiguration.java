// Stand-in for the Paper/Bukkit API: a configuration kept in a file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration extends ConfigurationSection {
    public abstract void save(File file) throws IOException;

    public void setDefaults(FileConfiguration defaults) { this.defaults = defaults; }
}
