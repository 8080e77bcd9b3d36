// Stand-in for the Paper/Bukkit API: a command.
package org.bukkit.command;

/**
 * Lacks Bukkit's abstract execute method.
 */
public abstract class Command {
    private final String name;
    private String usage;

    protected Command(String name) {
        this.name = name;
        this.usage = "/" + name;
    }

    public String getName() { return name; }
    public String getUsage() { return usage; }

    public Command setUsage(String usage) {
        this.usage = usage == null ? "" : usage;
        return this;
    }
}
