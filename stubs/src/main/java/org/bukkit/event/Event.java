// Stand-in for the Paper/Bukkit API: base of all events.
package org.bukkit.event;

public abstract class Event {}
