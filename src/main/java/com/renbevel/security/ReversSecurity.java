/*
 * Bootstraps the moderation plugin. onEnable loads the configuration, caches a settings snapshot
 * and validates it, then opens the database. It then builds each manager, restores its saved
 * state, wires up commands and listeners, and prints a console summary. Each command executor and
 * listener is constructed with this plugin instance, and the executors reach the shared managers
 * through the getters at the bottom. The database check splits startup in two: if no connection
 * opens, the plugin disables itself before any later manager exists. reloadPluginConfiguration
 * repeats the config, validation and database steps at runtime, and onDisable saves state back.
 */
package com.renbevel.security;

import com.renbevel.security.commands.AltsCommand;
import com.renbevel.security.commands.BanCommand;
import com.renbevel.security.commands.ClearChatCommand;
import com.renbevel.security.commands.FreezeCommand;
import com.renbevel.security.commands.HistoryCommand;
import com.renbevel.security.commands.KickCommand;
import com.renbevel.security.commands.MuteCommand;
import com.renbevel.security.commands.NoteCommand;
import com.renbevel.security.commands.ReportCommand;
import com.renbevel.security.commands.ReversCommand;
import com.renbevel.security.commands.StaffChatCommand;
import com.renbevel.security.commands.StaffCommand;
import com.renbevel.security.commands.StaffSosCommand;
import com.renbevel.security.commands.TempBanCommand;
import com.renbevel.security.commands.UnbanCommand;
import com.renbevel.security.commands.UnmuteCommand;
import com.renbevel.security.commands.UnwarnCommand;
import com.renbevel.security.commands.VanishCommand;
import com.renbevel.security.commands.WarnCommand;
import com.renbevel.security.commands.WarningsCommand;
import com.renbevel.security.commands.WhoisCommand;
import com.renbevel.security.listeners.AdvancedAntiCheatListener;
import com.renbevel.security.listeners.AltsGuiListener;
import com.renbevel.security.listeners.FreezeGuiListener;
import com.renbevel.security.listeners.GeoIpLoginListener;
import com.renbevel.security.listeners.HistoryGuiListener;
import com.renbevel.security.listeners.ModerationListener;
import com.renbevel.security.listeners.OreAlertListener;
import com.renbevel.security.listeners.ScaffoldTowerListener;
import com.renbevel.security.listeners.SocialSpyListener;
import com.renbevel.security.listeners.StaffChatListener;
import com.renbevel.security.listeners.StaffToolListener;
import com.renbevel.security.listeners.VanishListener;
import com.renbevel.security.manager.ConfigManager;
import com.renbevel.security.manager.ConfigSettings;
import com.renbevel.security.manager.ConfigValidator;
import com.renbevel.security.manager.DatabaseManager;
import com.renbevel.security.manager.GeoIpManager;
import com.renbevel.security.manager.ModerationManager;
import com.renbevel.security.manager.OreAlertManager;
import com.renbevel.security.manager.SoundManager;
import com.renbevel.security.manager.StaffModeManager;
import com.renbevel.security.manager.WarningManager;
import com.renbevel.security.manager.WebhookManager;

import java.util.List;

import org.bstats.bukkit.Metrics;
import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class ReversSecurity extends JavaPlugin {

    private ConfigManager configManager;
    /**
     * Snapshot of normalized config values; a fresh object replaces it on each reload, so code
     * that kept an old reference keeps the old values.
     */
    private ConfigSettings settings;
    private DatabaseManager databaseManager;
    private ConfigValidator configValidator;
    private ModerationManager moderationManager;
    private StaffModeManager staffModeManager;
    private WarningManager warningManager;
    private GeoIpManager geoIpManager;
    private WebhookManager webhookManager;
    private OreAlertManager oreAlertManager;
    private SoundManager soundManager;

    @Override
    public void onEnable() {
        // Load configuration files
        this.configManager = new ConfigManager(this);
        this.configManager.load();

        // Cache normalized values once — invalidated on reload
        this.settings = ConfigSettings.from(getConfig());

        // Validate config and collect startup warnings
        this.configValidator = new ConfigValidator(this);
        // The warnings are held for displayStartupMessage instead of being logged here; on reload
        // the same validator logs them directly.
        List<String> startupWarnings = this.configValidator.validate(settings);

        // Initialize database (must be before any manager that needs it)
        this.databaseManager = new DatabaseManager(this);
        this.databaseManager.init();
        // Without a connection no sanction can be read or stored, so the plugin stops here.
        if (this.databaseManager.getConnection() == null) {
            // disablePlugin runs onDisable, whose null checks cover the managers that this early
            // return leaves unassigned.
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        this.webhookManager = new WebhookManager(this);

        // Initialize managers
        this.moderationManager = new ModerationManager(this, this.databaseManager);
        // Active sanctions are loaded into memory before any command or listener is registered.
        this.moderationManager.loadActiveSanctions();
        this.staffModeManager = new StaffModeManager(this);
        // Vanished players are restored from storage here; onDisable writes them back with
        // saveVanishedPlayers.
        this.staffModeManager.loadVanishedPlayers();
        this.warningManager = new WarningManager(this, this.databaseManager);

        // GeoIP
        this.geoIpManager = new GeoIpManager(this);

        this.oreAlertManager = new OreAlertManager(this);
        // Placed-block records are read back here, then saved in onDisable and around each reload.
        this.oreAlertManager.loadPlacedBlocks();

        this.soundManager = new SoundManager(this);

        // Register commands and listeners
        registerCommands();
        // Registration comes after every manager is assigned, so no command or event handler can
        // run while a getter still returns null.
        registerListeners();

        // Startup console message with validation results
        displayStartupMessage(startupWarnings);

        // bStats — plugin metrics
        new Metrics(this, 31653);
        getLogger().info("✓ bStats metrics inicializado");
    }

    @Override
    public void onDisable() {
        // Each guard matters because a failed database start returns from onEnable early, leaving
        // the warning, ore alert and staff mode managers null when the plugin is then disabled.
        if (this.warningManager != null)   this.warningManager.shutdown();
        if (this.databaseManager != null)  this.databaseManager.close();
        if (this.oreAlertManager != null)  this.oreAlertManager.savePlacedBlocks();
        if (this.staffModeManager != null) this.staffModeManager.saveVanishedPlayers();
        getLogger().info("ReversSecurity deshabilitado.");
    }

    private void registerCommands() {
        // Each name must be declared in the plugin descriptor: getCommand returns null for an
        // undeclared name, and setExecutor would then throw and abort onEnable. One executor
        // instance serves each command for the plugin's lifetime, so in-memory state such as a
        // cooldown map lasts across uses.
        getCommand("staff").setExecutor(new StaffCommand(this));
        getCommand("vanish").setExecutor(new VanishCommand(this));
        getCommand("ban").setExecutor(new BanCommand(this));
        getCommand("mute").setExecutor(new MuteCommand(this));
        getCommand("kick").setExecutor(new KickCommand(this));
        getCommand("freeze").setExecutor(new FreezeCommand(this));
        getCommand("warn").setExecutor(new WarnCommand(this));
        getCommand("warnings").setExecutor(new WarningsCommand(this));
        getCommand("unwarn").setExecutor(new UnwarnCommand(this));
        getCommand("unmute").setExecutor(new UnmuteCommand(this));
        getCommand("revers").setExecutor(new ReversCommand(this));
        getCommand("staffchat").setExecutor(new StaffChatCommand(this));
        getCommand("report").setExecutor(new ReportCommand(this));
        getCommand("ss").setExecutor(new StaffSosCommand(this));
        getCommand("alts").setExecutor(new AltsCommand(this));
        getCommand("history").setExecutor(new HistoryCommand(this));
        getCommand("tempban").setExecutor(new TempBanCommand(this));
        getCommand("unban").setExecutor(new UnbanCommand(this));
        getCommand("clearchat").setExecutor(new ClearChatCommand(this));
        getCommand("note").setExecutor(new NoteCommand(this));
        getCommand("whois").setExecutor(new WhoisCommand(this));
    }

    private void registerListeners() {
        // Listeners are registered with this plugin as owner, so Bukkit unregisters them when the
        // plugin is disabled.
        Bukkit.getPluginManager().registerEvents(new GeoIpLoginListener(this), this);
        Bukkit.getPluginManager().registerEvents(new AdvancedAntiCheatListener(this), this);
        Bukkit.getPluginManager().registerEvents(new ModerationListener(this), this);
        Bukkit.getPluginManager().registerEvents(new SocialSpyListener(this), this);
        Bukkit.getPluginManager().registerEvents(new StaffToolListener(this), this);
        Bukkit.getPluginManager().registerEvents(new OreAlertListener(this), this);
        Bukkit.getPluginManager().registerEvents(new StaffChatListener(this), this);
        Bukkit.getPluginManager().registerEvents(new VanishListener(this), this);
        Bukkit.getPluginManager().registerEvents(new ScaffoldTowerListener(this), this);
        Bukkit.getPluginManager().registerEvents(new FreezeGuiListener(this), this);
        Bukkit.getPluginManager().registerEvents(new AltsGuiListener(this), this);
        Bukkit.getPluginManager().registerEvents(new HistoryGuiListener(this), this);
    }

    /** Reloads all configuration files without restarting the server. */
    public void reloadPluginConfiguration() {
        // Reload follows the onEnable order: files first, then a new settings snapshot, then
        // validation, so getSettings reflects the files just read.
        configManager.reloadAll();
        settings = ConfigSettings.from(getConfig());

        List<String> reloadWarnings = configValidator.validate(settings);
        // Unlike startup, the warnings go to the log instead of the console banner.
        configValidator.logWarnings(reloadWarnings);

        if (databaseManager != null) {
            // The connection is closed and reopened so that changed database settings take effect.
            databaseManager.close();
            databaseManager.init();
            // As at startup, without a connection the plugin stops.
            if (databaseManager.getConnection() == null) {
                getServer().getPluginManager().disablePlugin(this);
                return;
            }
        }

        // Saving and then loading round-trips the placed-block records through storage, so the ore
        // alert manager's in-memory records are rebuilt from what was just written.
        oreAlertManager.savePlacedBlocks();
        oreAlertManager.loadPlacedBlocks();

        if (warningManager != null) {
            // The warning cache is refreshed last, after the database has been reopened.
            warningManager.reloadCache();
        }
    }

    private void displayStartupMessage(List<String> warnings) {
        // p, a and d hold section-sign formatting codes that are reused as prefixes across the
        // banner lines.
        String p = "§5", a = "§d", d = "§8";
        String border = d + "✦------------------------------------------✦";
        getServer().getConsoleSender().sendMessage(border);
        getServer().getConsoleSender().sendMessage(p + " ✦ REVERS SECURITY " + d + "✦ " + a + "Plugin Habilitado");
        getServer().getConsoleSender().sendMessage(d + " ◆ Versión: §7" + getPluginMeta().getVersion());
        getServer().getConsoleSender().sendMessage(d + " ◆ Autor: §7Example Author");
        // The database type is read straight from config, with SQLITE as the fallback, and
        // upper-cased, so a value of mysql prints as MYSQL.
        String dbType = getConfig().getString("database.type", "SQLITE").toUpperCase();
        getServer().getConsoleSender().sendMessage(d + " ◆ Base de Datos: " + a + dbType);
        // An empty list prints a single no-errors line; otherwise a count line such as 2 aviso(s)
        // is printed, followed by one bullet per warning.
        if (!warnings.isEmpty()) {
            getServer().getConsoleSender().sendMessage(d + " ⚠ Validación: §e" + warnings.size() + " aviso(s):");
            for (String w : warnings) {
                getServer().getConsoleSender().sendMessage("  §e• " + w);
            }
        } else {
            getServer().getConsoleSender().sendMessage(d + " ✓ Validación: §aSin errores.");
        }
        getServer().getConsoleSender().sendMessage(border);
    }

    /**
     * These getters return fields set in onEnable. Every manager assigned after the database check
     * stays null if the connection failed, and settings is replaced on each reload.
     */
    public DatabaseManager getDatabaseManager()  { return databaseManager; }
    public ConfigManager   getConfigManager()    { return configManager; }
    public ModerationManager getModerationManager() { return moderationManager; }
    public ConfigSettings  getSettings()         { return settings; }
    public StaffModeManager getStaffModeManager() { return staffModeManager; }
    public GeoIpManager    getGeoIpManager()     { return geoIpManager; }
    public WebhookManager  getWebhookManager()   { return webhookManager; }
    public OreAlertManager getOreAlertManager()  { return oreAlertManager; }
    public WarningManager  getWarningManager()   { return warningManager; }
    public SoundManager    getSoundManager()     { return soundManager; }
}
