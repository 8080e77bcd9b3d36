// Stand-in Paper server: one flat world, plug-ins from plugins/, commands, events, a scheduler and a console.
package standin;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.Pattern;
import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.command.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.event.block.*;
import org.bukkit.event.entity.*;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.inventory.*;
import org.bukkit.event.player.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Plays the Paper server for tests and for a console: it becomes Bukkit's server, loads plug-ins
 * from jars, and keeps one world, the online players and the granted permissions. It turns console
 * lines into commands or into player actions that fire events through the plug-in manager. Player
 * actions go through fire(), which runs the default outcome only when the event ends uncancelled.
 * Ticks come from main() every 50 ms or, in manual mode, from the caller.
 */
public class StandInServer implements Server {
    private static final Pattern COLOR = Pattern.compile("(?i)[\u00a7&][0-9a-fk-orx]");

    private final File workFolder;
    private final PrintStream out;
    private final boolean manualTicks;
    private final Scheduler scheduler = new Scheduler(this);
    private final PluginManager pluginManager = new PluginManager(this);
    private final World world = new World("world");
    private final BanList banList = new BanList();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();
    private final Set<String> defaultPermissions = ConcurrentHashMap.newKeySet();
    private final Map<UUID, Set<String>> permissions = new ConcurrentHashMap<>();
    private final List<Player> players = new CopyOnWriteArrayList<>();
    /** Everyone who has joined: id to last name. */
    private final Map<UUID, String> known = new ConcurrentHashMap<>();
    private final CommandSender console = new CommandSender() {
        public void sendMessage(String message) { print(message); }
        public String getName() { return "CONSOLE"; }
        public boolean hasPermission(String permission) { return true; }
    };
    private volatile long waitUntil;
    private volatile boolean stopped;

    /** Becomes Bukkit's server. manualTicks: the caller runs the ticks (tests); otherwise main() does. */
    public StandInServer(File workFolder, PrintStream out, boolean manualTicks) {
        this.workFolder = workFolder;
        this.out = out;
        this.manualTicks = manualTicks;
        Bukkit.setServer(this);
        // Tests load the plug-in's classes before shading, where bStats is not relocated yet.
        System.setProperty("bstats.relocatecheck", "false");
        // The owner's choice on this closed machine: bStats stays off and never reaches its service.
        File bStats = new File(workFolder, "plugins/bStats/config.yml");
        try {
            if (!bStats.exists()) {
                bStats.getParentFile().mkdirs();
                Files.writeString(bStats.toPath(), "enabled: false\n");
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        PrintStream stdout = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        StandInServer s = new StandInServer(new File("."), stdout, false);
        s.loadPlugins();
        s.enablePlugins();
        s.print("Done. Lines: a console command, '@Name <action> ...', 'setblock', 'wait <s>', 'stop'.");
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String l; (l = r.readLine()) != null; ) lines.add(l);
            } catch (IOException ignored) {
                // end of input
            }
            lines.add("stop");
        }, "Console");
        reader.setDaemon(true);
        reader.start();
        long next = System.nanoTime();
        while (!s.stopped) {
            s.tick(1);
            String l = System.currentTimeMillis() >= s.waitUntil ? lines.poll() : null;
            if (l != null) s.console(l); // one line a tick, as typed
            next += 50_000_000L;
            Scheduler.sleep(Math.max(0, (next - System.nanoTime()) / 1_000_000));
        }
        System.exit(0);
    }

    // ---- test API ----

    /** Loads each jar in plugins/, one class loader per jar. */
    public void loadPlugins() {
        File[] jars = new File(workFolder, "plugins").listFiles((d, n) -> n.endsWith(".jar"));
        if (jars == null) return;
        // Load order is plain file-name order; depend, softdepend and loadbefore in plugin.yml are
        // not read, unlike Paper, which orders plug-ins by them.
        Arrays.sort(jars);
        for (File jar : jars) {
            try {
                loadPlugin(new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader()));
            } catch (Exception e) {
                error("Could not load " + jar, e);
            }
        }
    }

    /** Reads plugin.yml through cl, builds the main class and registers its commands and permission defaults. */
    public JavaPlugin loadPlugin(ClassLoader cl) {
        try (InputStream in = cl.getResource("plugin.yml").openStream()) {
            Map<?, ?> y = new Yaml().load(in);
            PluginDescriptionFile d = new PluginDescriptionFile(String.valueOf(y.get("name")), String.valueOf(y.get("version")),
                    String.valueOf(y.get("main")));
            JavaPlugin p = (JavaPlugin) Class.forName(d.getMain(), true, cl).getDeclaredConstructor().newInstance();
            p.init(this, d, new File(workFolder, "plugins/" + d.getName()), cl);
            if (y.get("commands") instanceof Map<?, ?> cs) cs.forEach((name, v) -> {
                Map<?, ?> c = v instanceof Map<?, ?> m ? m : Map.of();
                PluginCommand command = new PluginCommand(name.toString(), p);
                if (c.get("usage") != null) command.setUsage(c.get("usage").toString());
                commands.put(name.toString().toLowerCase(Locale.ROOT), command);
                Object a = c.get("aliases");
                for (Object alias : a instanceof List<?> l ? l : a == null ? List.of() : List.of(a)) {
                    commands.putIfAbsent(alias.toString().toLowerCase(Locale.ROOT), command);
                }
            });
            if (y.get("permissions") instanceof Map<?, ?> ps) ps.forEach((name, v) -> {
                // Only "default: true" counts. Bukkit would also grant "not op" nodes to a player
                // who is not an op and would resolve child permissions, both ignored here.
                if (v instanceof Map<?, ?> m && "true".equals(String.valueOf(m.get("default")))) defaultPermissions.add(name.toString());
            });
            plugins.add(p);
            return p;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot load plug-in", e);
        }
    }

    public void enablePlugins() {
        for (JavaPlugin p : plugins) if (!p.isEnabled()) pluginManager.enablePlugin(p);
    }

    /** Runs n ticks on the calling thread. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) scheduler.tick();
    }

    public void awaitAsync() { scheduler.awaitAsync(); }

    /** The online player with this name (any case), or null. */
    public Player player(String name) { return getPlayerExact(name); }

    /** Disables the plug-ins, cancels the tasks, shuts the pool down and releases Bukkit's server. */
    public void stop() {
        if (stopped) return;
        stopped = true;
        print("Stopping the server");
        // Online players stay in the list and get no PlayerQuitEvent here, unlike a Paper
        // shutdown, which kicks them.
        for (int i = plugins.size() - 1; i >= 0; i--) pluginManager.disablePlugin(plugins.get(i));
        scheduler.shutdown();
        if (Bukkit.getServer() == this) Bukkit.setServer(null);
    }

    /** One console line: a command, "@Name action ...", "setblock", "wait" or "stop". */
    public void console(String line) {
        String l = line.trim();
        if (l.isEmpty() || l.startsWith("#")) return;
        print("> " + l);
        String[] w = l.split(" +");
        try {
            if (l.startsWith("@")) {
                act(w, l);
                return;
            }
            switch (w[0]) {
                case "stop" -> stop();
                case "wait" -> pause(Double.parseDouble(w[1]));
                case "setblock" -> world.setType(i(w[2]), i(w[3]), i(w[4]), material(w[1]));
                default -> dispatchCommand(console, l.startsWith("/") ? l.substring(1) : l);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            print("Bad line '" + l + "': missing argument");
        } catch (Exception e) {
            print("Bad line '" + l + "': " + (e.getMessage() == null ? e : e.getMessage()));
        }
    }

    // ---- used by the API classes ----

    /** Prints one line (or a multi-line text) with the colour codes removed. */
    public void print(String text) { out.println(COLOR.matcher(String.valueOf(text)).replaceAll("")); }

    public void error(String message, Throwable t) {
        if (message != null) print(message);
        t.printStackTrace(out);
    }

    /** Granted with "@Name perm", or declared "default: true" in a plugin.yml. */
    public boolean hasPermission(Player p, String permission) {
        return defaultPermissions.contains(permission) || permissions.getOrDefault(p.getUniqueId(), Set.of()).contains(permission);
    }

    /** PlayerQuitEvent, then the player is removed. */
    public void quit(Player p) {
        if (!players.contains(p)) return;
        pluginManager.callEvent(new PlayerQuitEvent(p));
        players.remove(p);
        p.setOffline();
        print(p.getName() + " left the game");
    }

    // ---- Server ----

    public String getName() { return "Paper"; }
    public String getVersion() { return "StandIn (MC: 1.21.4)"; }
    public boolean getOnlineMode() { return false; }
    public Collection<? extends Player> getOnlinePlayers() { return Collections.unmodifiableList(players); }
    public BukkitScheduler getScheduler() { return scheduler; }
    public PluginManager getPluginManager() { return pluginManager; }
    public CommandSender getConsoleSender() { return console; }
    public List<World> getWorlds() { return List.of(world); }
    /**
     * Every ban type gets the same list here, whereas Bukkit keeps separate name and IP ban lists.
     */
    public BanList getBanList(BanList.Type type) { return banList; }
    public Inventory createInventory(InventoryHolder owner, int size, String title) { return new Inventory(owner, size, title); }

    public Player getPlayerExact(String name) {
        return players.stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    /** Exact name, else the shortest name starting with it (any case). */
    public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        String n = name.toLowerCase(Locale.ROOT);
        return exact != null ? exact : players.stream().filter(p -> p.getName().toLowerCase(Locale.ROOT).startsWith(n))
                .min(Comparator.comparingInt(p -> p.getName().length())).orElse(null);
    }

    public Player getPlayer(UUID id) {
        return players.stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        Player p = getPlayerExact(name);
        if (p != null) return p;
        for (Map.Entry<UUID, String> e : known.entrySet()) {
            if (e.getValue().equalsIgnoreCase(name)) return new Offline(e.getValue(), e.getKey(), true);
        }
        return new Offline(name, offlineId(name), false);
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player p = getPlayer(id);
        return p != null ? p : new Offline(known.get(id), id, known.containsKey(id));
    }

    /** A player who is not online; the component names are the OfflinePlayer getters. */
    private record Offline(String getName, UUID getUniqueId, boolean hasPlayedBefore) implements OfflinePlayer {
        public Player getPlayer() { return Bukkit.getPlayer(getUniqueId); }
        public boolean isOnline() { return getPlayer() != null; }
    }

    private static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public int broadcast(String message, String permission) {
        int n = 1;
        for (Player p : players) {
            if (p.hasPermission(permission)) {
                p.sendMessage(message);
                n++;
            }
        }
        console.sendMessage(message);
        return n;
    }

    public int broadcastMessage(String message) {
        players.forEach(p -> p.sendMessage(message));
        console.sendMessage(message);
        return players.size() + 1;
    }

    public PluginCommand getPluginCommand(String name) {
        PluginCommand c = commands.get(name.toLowerCase(Locale.ROOT));
        return c != null && c.getPlugin().isEnabled() ? c : null;
    }

    /** Plug-in commands first, then the built-in msg/tell/w; the usage is sent when the executor returns false. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] parts = line.split(" ");
        String label = parts[0].toLowerCase(Locale.ROOT);
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        PluginCommand c = getPluginCommand(label);
        if (c != null) {
            try {
                // A command's permission from plugin.yml is neither read nor tested before the
                // executor runs, whereas Bukkit refuses a sender who lacks it.
                if ((c.getExecutor() == null || !c.getExecutor().onCommand(sender, c, label, args)) && !c.getUsage().isEmpty()) {
                    for (String u : c.getUsage().replace("<command>", label).split("\n")) sender.sendMessage(u);
                }
            } catch (Throwable t) {
                error("Unhandled exception executing '" + line + "' in " + c.getPlugin().getName(), t);
                sender.sendMessage("Se produjo un error interno al intentar ejecutar este comando.");
            }
            return true;
        }
        // Only msg, tell and w exist as built-ins; Paper's other built-in commands, such as help,
        // count as unknown here.
        if (List.of("msg", "tell", "w").contains(label)) {
            Player target = args.length < 2 ? null : getPlayer(args[0]);
            if (args.length < 2) sender.sendMessage("Uso: /" + label + " <jugador> <mensaje>");
            else if (target == null) sender.sendMessage("No se encontró al jugador.");
            else {
                String text = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
                target.sendMessage(sender.getName() + " te susurra: " + text);
                sender.sendMessage("Le susurras a " + target.getName() + ": " + text);
            }
            return true;
        }
        sender.sendMessage("Comando desconocido. Escribe \"/help\" para obtener ayuda.");
        return false;
    }

    // ---- console actions ----

    private void act(String[] w, String line) throws IOException {
        String name = w[0].substring(1), action = w.length > 1 ? w[1] : "";
        String after = line.substring(w[0].length()).trim();
        String rest = after.indexOf(' ') < 0 ? "" : after.substring(after.indexOf(' ') + 1);
        if (action.equals("join")) {
            join(name, w.length > 2 ? w[2] : "127.0.0.1");
            return;
        }
        Player p = getPlayerExact(name);
        if (p == null) throw new IllegalStateException(name + " is not online");
        PlayerInventory inv = p.getInventory();
        ItemStack held = inv.getItemInMainHand();
        boolean cancelled = switch (action) {
            case "quit" -> { quit(p); yield false; }
            case "perm" -> { permissions.computeIfAbsent(p.getUniqueId(), k -> ConcurrentHashMap.newKeySet()).add(w[2]); yield false; }
            case "hold" -> { hold(inv, material(w[2])); yield false; }
            case "close" -> { p.closeInventory(); yield false; }
            case "view" -> { printView(p, view(p)); yield false; }
            case "chat" -> {
                // Fired on the calling thread, though Paper fires chat events off the main thread;
                // the outcome ignores the event's format and recipients and sends "<name> message"
                // to every online player.
                AsyncPlayerChatEvent e = new AsyncPlayerChatEvent(p, rest);
                yield fire(e, () -> players.forEach(o -> o.sendMessage("<" + p.getName() + "> " + e.getMessage())));
            }
            case "move", "look" -> move(p, w);
            case "place" -> place(p, material(w[2]), i(w[3]), i(w[4]), i(w[5]));
            // No drops and no tool wear: an uncancelled break only sets the block to air.
            case "break" -> {
                Block b = world.getBlockAt(i(w[2]), i(w[3]), i(w[4]));
                yield fire(new BlockBreakEvent(b, p), () -> b.setType(Material.AIR));
            }
            case "hit" -> damage(online(w[2]), new EntityDamageByEntityEvent(p, online(w[2]), DamageCause.ENTITY_ATTACK, 1));
            case "fall" -> damage(p, new EntityDamageEvent(p, DamageCause.FALL, Double.parseDouble(w[2])));
            // As in Paper, a right click reaches the plug-ins once for each hand, main hand first.
            case "use" -> fire(new PlayerInteractEvent(p, Action.RIGHT_CLICK_AIR, held.getType() == Material.AIR ? null : held, EquipmentSlot.HAND), null)
                    | fire(new PlayerInteractEvent(p, Action.RIGHT_CLICK_AIR, null, EquipmentSlot.OFF_HAND), null);
            case "useon" -> fire(new PlayerInteractEntityEvent(p, online(w[2]), EquipmentSlot.HAND), null)
                    | fire(new PlayerInteractEntityEvent(p, online(w[2]), EquipmentSlot.OFF_HAND), null);
            // The whole held stack vanishes and no item entity appears, unlike a real drop.
            case "drop" -> {
                if (held.getType() == Material.AIR) throw new IllegalStateException("nothing in hand");
                yield fire(new PlayerDropItemEvent(p), () -> inv.setItemInMainHand(null));
            }
            case "pickup" -> fire(new EntityPickupItemEvent(p), () -> {
                if (inv.firstEmpty() >= 0) inv.setItem(inv.firstEmpty(), new ItemStack(Material.STONE));
            });
            case "targeted" -> {
                LivingEntity zombie = new LivingEntity(this, "Zombie", UUID.randomUUID(), p.getLocation().add(3, 0, 0));
                yield fire(new EntityTargetLivingEntityEvent(zombie, p), null);
            }
            // An uncancelled click only empties the slot; the item does not move to the cursor as
            // it would in Paper.
            case "click" -> {
                InventoryView v = view(p);
                int slot = i(w[2]);
                yield fire(new InventoryClickEvent(v, slot), () -> v.setItem(slot, null));
            }
            case "drag" -> fire(new InventoryDragEvent(view(p)), null);
            default -> {
                if (!action.startsWith("/")) throw new IllegalArgumentException("unknown action " + action);
                PlayerCommandPreprocessEvent e = new PlayerCommandPreprocessEvent(p, after);
                yield fire(e, () -> dispatchCommand(p, e.getMessage().substring(1)));
            }
        };
        if (cancelled) print("[" + p.getName() + "] (cancelled)");
    }

    private void join(String name, String ip) throws IOException {
        if (getPlayerExact(name) != null) throw new IllegalStateException(name + " is already online");
        UUID id = offlineId(name);
        InetAddress address = InetAddress.getByName(ip);
        AsyncPlayerPreLoginEvent pre = new AsyncPlayerPreLoginEvent(name, address, id);
        pluginManager.callEvent(pre);
        String refusal = pre.getLoginResult() == AsyncPlayerPreLoginEvent.Result.ALLOWED ? null : pre.getKickMessage();
        // Only name bans are checked here, with no IP bans, and no PlayerLoginEvent is fired
        // between the pre-login and join events as Paper does.
        BanEntry ban = banList.getBanEntry(name);
        if (refusal == null && ban != null) {
            refusal = "Estás baneado de este servidor.\nRazón: " + ban.getReason() + (ban.getExpiration() == null
                    ? "" : "\nTu baneo expira el " + new SimpleDateFormat("dd/MM/yyyy HH:mm").format(ban.getExpiration()));
        }
        if (refusal != null) {
            print("[" + name + " refused] " + refusal);
            return;
        }
        Player p = new Player(this, name, id, world.getSpawnLocation(), new InetSocketAddress(address, 0), known.containsKey(id));
        known.put(id, name);
        players.add(p);
        print(name + " joined the game");
        pluginManager.callEvent(new PlayerJoinEvent(p));
    }

    /** Fires the event and, unless it ends cancelled, runs then; true when cancelled. */
    private boolean fire(Event e, Runnable then) {
        pluginManager.callEvent(e);
        boolean cancelled = e instanceof Cancellable c && c.isCancelled();
        if (!cancelled && then != null) then.run();
        return cancelled;
    }

    /**
     * Health falls by getDamage() with no armour or other modifiers, where Paper subtracts the
     * final damage.
     */
    private boolean damage(LivingEntity victim, EntityDamageEvent e) {
        return fire(e, () -> victim.setHealth(Math.max(0, victim.getHealth() - e.getDamage())));
    }

    private boolean move(Player p, String[] w) {
        Location from = p.getLocation();
        double a = Double.parseDouble(w[2]), b = Double.parseDouble(w[3]);
        Location to = w[1].equals("move")
                ? new Location(world, a, b, Double.parseDouble(w[4]), from.getYaw(), from.getPitch())
                : new Location(world, from.getX(), from.getY(), from.getZ(), (float) a, (float) b);
        // As in Paper, the player is already at the destination while the handlers run.
        p.teleport(to);
        PlayerMoveEvent e = new PlayerMoveEvent(p, from, to);
        boolean cancelled = fire(e, null);
        p.teleport(cancelled ? from : e.getTo());
        return cancelled;
    }

    /**
     * Placing needs no matching item in hand and uses none, unlike a real placement.
     */
    private boolean place(Player p, Material type, int x, int y, int z) {
        Block b = world.getBlockAt(x, y, z);
        Material old = b.getType();
        b.setType(type);
        if (!fire(new BlockPlaceEvent(b, b.getRelative(BlockFace.DOWN), p), null)) return false;
        b.setType(old);
        return true;
    }

    /** Selects the hotbar slot holding that material, or puts a new item of it in the held slot. */
    private static void hold(PlayerInventory inv, Material type) {
        for (int s = 0; s < 9; s++) {
            if (inv.getItem(s) != null && inv.getItem(s).getType() == type) {
                inv.setHeldItemSlot(s);
                return;
            }
        }
        inv.setItemInMainHand(new ItemStack(type));
    }

    private void printView(Player p, InventoryView v) {
        String tag = "[" + p.getName() + " view] ";
        print(tag + v.getTitle());
        Inventory top = v.getTopInventory();
        for (int s = 0; s < top.getSize(); s++) {
            ItemStack it = top.getItem(s);
            if (it == null) continue;
            String name = it.hasItemMeta() && it.getItemMeta().hasDisplayName() ? it.getItemMeta().getDisplayName() : it.getType().name();
            if (!COLOR.matcher(name).replaceAll("").isBlank()) print(tag + s + ": " + name);
        }
    }

    private static InventoryView view(Player p) {
        return Objects.requireNonNull(p.getOpenInventory(), p.getName() + " has no open view");
    }

    private Player online(String name) { return Objects.requireNonNull(getPlayer(name), name + " is not online"); }

    private static Material material(String name) {
        return Objects.requireNonNull(Material.matchMaterial(name), "unknown material " + name);
    }

    private static int i(String s) { return (int) Math.floor(Double.parseDouble(s)); }

    /** "wait": manual mode runs the ticks now, 50 ms apart; threaded mode holds the next line back. */
    private void pause(double seconds) {
        if (!manualTicks) {
            waitUntil = System.currentTimeMillis() + (long) (seconds * 1000);
            return;
        }
        for (long n = Math.round(seconds * 20); n > 0; n--) {
            tick(1);
            Scheduler.sleep(50);
        }
    }
}
