/*
 * Turns a Bukkit FileConfiguration into one fixed settings object, read once through the static
 * from method. from reads every key with an inline default and builds the ore threshold map and
 * the Discord channel map with two private helpers. It then passes all values in order to the
 * private constructor, which only stores them. Callers read values through getters, and
 * getAutoBanThreshold picks one of the seven auto-ban fields by check name. Every field is final,
 * so a changed config file takes effect only when from is called again and the new instance
 * replaces the old one.
 */
package com.renbevel.security.manager;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * All 70 fields are final and are assigned once in the private constructor, so an instance never
 * changes after from returns; a config reload must build a new instance.
 */
public class ConfigSettings {

    /**
     * Settings for one Discord webhook target; parseDiscordChannels builds one of these for each
     * of its five fixed channel names.
     */
    public record DiscordChannelSettings(
            boolean enabled,
            String webhookUrl,
            String username,
            String avatarUrl,
            String embedTitle,
            String embedColor
    ) {
        /**
         * Reads six keys below the given prefix; for path "discord.report" it reads
         * "discord.report.enabled", "discord.report.webhook-url" and so on. A missing section
         * still yields a record, with enabled false and an empty webhook URL.
         */
        public static DiscordChannelSettings from(FileConfiguration config, String path) {
            return new DiscordChannelSettings(
                    config.getBoolean(path + ".enabled", false),
                    config.getString(path + ".webhook-url", ""),
                    config.getString(path + ".username", "ReversSecurity"),
                    config.getString(path + ".avatar-url", ""),
                    config.getString(path + ".embed-title", "ReversSecurity Alert"),
                    config.getString(path + ".embed-color", "#8A2BE2")
            );
        }
    }

    private final String prefix;
    private final String language;
    private final String databaseType;
    private final String databaseFile;
    private final String mysqlHost;
    private final int mysqlPort;
    private final String mysqlDatabase;
    private final String mysqlUsername;
    private final String mysqlPassword;
    private final boolean mysqlUseSsl;
    private final boolean securityModuleEnabled;
    private final boolean geoIpEnabled;
    private final boolean geoIpBlockVpn;
    private final boolean geoIpBlockOnFailure;
    private final boolean antiCheatEnabled;
    private final boolean antiCheatSpeedEnabled;
    private final boolean antiCheatFlyEnabled;
    private final boolean antiCheatReachEnabled;
    private final boolean antiCheatKillauraEnabled;
    private final boolean antiCheatNoFallEnabled;
    private final boolean antiCheatScaffoldEnabled;
    private final boolean antiCheatTowerEnabled;
    private final double maxReach;
    private final double maxSpeed;
    private final double maxVerticalSpeed;
    private final int maxCps;
    private final double maxAngleChange;
    private final int maxBlocksPerSecond;
    private final int maxTowerBlocks;
    private final int autoBanSpeed;
    private final int autoBanFly;
    private final int autoBanReach;
    private final int autoBanKillaura;
    private final int autoBanNoFall;
    private final int autoBanScaffold;
    private final int autoBanTower;
    private final boolean oreAlertEnabled;
    private final int oreWindowMinutes;
    /**
     * Maps each tracked ore to its alert count; filled by parseOreThresholds and exposed only
     * through an unmodifiable view.
     */
    private final Map<Material, Integer> oreThresholds;
    private final boolean staffModeEnabled;
    private final boolean staffSocialSpyDefault;
    private final boolean staffAutoVanish;
    private final boolean warningsEnabled;
    private final int warningThreshold;
    private final int warningExpirationDays;
    private final int warningMuteDuration;
    private final boolean freezeGuiEnabled;
    /**
     * Keyed by the five literal names put in by parseDiscordChannels ("anticheat", "ore-alerts",
     * "staff-actions", "report", "staff-sos").
     */
    private final Map<String, DiscordChannelSettings> discordChannels;
    private final String serverName;
    private final int dbPoolMaxSize;
    private final int dbPoolConnectionTimeoutMs;
    private final boolean vanishEnabled;
    private final boolean vanishEffectEnabled;
    private final boolean vanishShowInTab;
    private final boolean moderationFreezeSlowness;
    private final boolean moderationFreezeBlindness;
    private final int moderationAutoUnfreezeSeconds;
    private final boolean staffSosEnabled;
    private final int staffSosCooldownSeconds;
    private final int reportMaxReasonLength;
    /**
     * Held as a long in milliseconds because from reads it with getLong, unlike the int-second
     * durations around it.
     */
    private final long alertCooldownMs;
    private final int violationDecaySeconds;
    /**
     * The three list fields and historyHideTabs come from getStringList, which gives an empty list
     * rather than null when the key is absent.
     */
    private final List<String> checkWorldBlacklist;
    private final List<String> checkPlayerWhitelist;
    private final List<String> oreAlertExcludedWorlds;
    private final boolean altsEnabled;
    private final int altsMaxPerPage;
    private final boolean historyEnabled;
    private final List<String> historyHideTabs;
    private final boolean soundEffectsEnabled;

    /**
     * Only from calls this constructor. Its 70 parameters are positional and many neighbours share
     * a type, such as the seven autoBan ints, so swapping two arguments still compiles and quietly
     * moves values between settings.
     */
    private ConfigSettings(
            String prefix,
            String language,
            String databaseType,
            String databaseFile,
            String mysqlHost,
            int mysqlPort,
            String mysqlDatabase,
            String mysqlUsername,
            String mysqlPassword,
            boolean mysqlUseSsl,
            boolean securityModuleEnabled,
            boolean geoIpEnabled,
            boolean geoIpBlockVpn,
            boolean geoIpBlockOnFailure,
            boolean antiCheatEnabled,
            boolean antiCheatSpeedEnabled,
            boolean antiCheatFlyEnabled,
            boolean antiCheatReachEnabled,
            boolean antiCheatKillauraEnabled,
            boolean antiCheatNoFallEnabled,
            boolean antiCheatScaffoldEnabled,
            boolean antiCheatTowerEnabled,
            double maxReach,
            double maxSpeed,
            double maxVerticalSpeed,
            int maxCps,
            double maxAngleChange,
            int maxBlocksPerSecond,
            int maxTowerBlocks,
            int autoBanSpeed,
            int autoBanFly,
            int autoBanReach,
            int autoBanKillaura,
            int autoBanNoFall,
            int autoBanScaffold,
            int autoBanTower,
            boolean oreAlertEnabled,
            int oreWindowMinutes,
            Map<Material, Integer> oreThresholds,
            boolean staffModeEnabled,
            boolean staffSocialSpyDefault,
            boolean staffAutoVanish,
            boolean warningsEnabled,
            int warningThreshold,
            int warningExpirationDays,
            int warningMuteDuration,
            boolean freezeGuiEnabled,
            Map<String, DiscordChannelSettings> discordChannels,
            String serverName,
            int dbPoolMaxSize,
            int dbPoolConnectionTimeoutMs,
            boolean vanishEnabled,
            boolean vanishEffectEnabled,
            boolean vanishShowInTab,
            boolean moderationFreezeSlowness,
            boolean moderationFreezeBlindness,
            int moderationAutoUnfreezeSeconds,
            boolean staffSosEnabled,
            int staffSosCooldownSeconds,
            int reportMaxReasonLength,
            long alertCooldownMs,
            int violationDecaySeconds,
            List<String> checkWorldBlacklist,
            List<String> checkPlayerWhitelist,
            List<String> oreAlertExcludedWorlds,
            boolean altsEnabled,
            int altsMaxPerPage,
            boolean historyEnabled,
            List<String> historyHideTabs,
            boolean soundEffectsEnabled
    ) {
        // Plain assignment with no validation or copying; negative or zero numbers from the config
        // reach the getters unchanged.
        this.prefix = prefix;
        this.language = language;
        this.databaseType = databaseType;
        this.databaseFile = databaseFile;
        this.mysqlHost = mysqlHost;
        this.mysqlPort = mysqlPort;
        this.mysqlDatabase = mysqlDatabase;
        this.mysqlUsername = mysqlUsername;
        this.mysqlPassword = mysqlPassword;
        this.mysqlUseSsl = mysqlUseSsl;
        this.securityModuleEnabled = securityModuleEnabled;
        this.geoIpEnabled = geoIpEnabled;
        this.geoIpBlockVpn = geoIpBlockVpn;
        this.geoIpBlockOnFailure = geoIpBlockOnFailure;
        this.antiCheatEnabled = antiCheatEnabled;
        this.antiCheatSpeedEnabled = antiCheatSpeedEnabled;
        this.antiCheatFlyEnabled = antiCheatFlyEnabled;
        this.antiCheatReachEnabled = antiCheatReachEnabled;
        this.antiCheatKillauraEnabled = antiCheatKillauraEnabled;
        this.antiCheatNoFallEnabled = antiCheatNoFallEnabled;
        this.antiCheatScaffoldEnabled = antiCheatScaffoldEnabled;
        this.antiCheatTowerEnabled = antiCheatTowerEnabled;
        this.maxReach = maxReach;
        this.maxSpeed = maxSpeed;
        this.maxVerticalSpeed = maxVerticalSpeed;
        this.maxCps = maxCps;
        this.maxAngleChange = maxAngleChange;
        this.maxBlocksPerSecond = maxBlocksPerSecond;
        this.maxTowerBlocks = maxTowerBlocks;
        this.autoBanSpeed = autoBanSpeed;
        this.autoBanFly = autoBanFly;
        this.autoBanReach = autoBanReach;
        this.autoBanKillaura = autoBanKillaura;
        this.autoBanNoFall = autoBanNoFall;
        this.autoBanScaffold = autoBanScaffold;
        this.autoBanTower = autoBanTower;
        this.oreAlertEnabled = oreAlertEnabled;
        this.oreWindowMinutes = oreWindowMinutes;
        // Stored as given; the defensive wrapping happens in getOreThresholds instead, on each
        // call.
        this.oreThresholds = oreThresholds;
        this.staffModeEnabled = staffModeEnabled;
        this.staffSocialSpyDefault = staffSocialSpyDefault;
        this.staffAutoVanish = staffAutoVanish;
        this.warningsEnabled = warningsEnabled;
        this.warningThreshold = warningThreshold;
        this.warningExpirationDays = warningExpirationDays;
        this.warningMuteDuration = warningMuteDuration;
        this.freezeGuiEnabled = freezeGuiEnabled;
        // Always holds five entries, because parseDiscordChannels inserts every channel whether or
        // not the config defines it.
        this.discordChannels = discordChannels;
        this.serverName = serverName;
        this.dbPoolMaxSize = dbPoolMaxSize;
        this.dbPoolConnectionTimeoutMs = dbPoolConnectionTimeoutMs;
        this.vanishEnabled = vanishEnabled;
        this.vanishEffectEnabled = vanishEffectEnabled;
        this.vanishShowInTab = vanishShowInTab;
        this.moderationFreezeSlowness = moderationFreezeSlowness;
        this.moderationFreezeBlindness = moderationFreezeBlindness;
        this.moderationAutoUnfreezeSeconds = moderationAutoUnfreezeSeconds;
        this.staffSosEnabled = staffSosEnabled;
        this.staffSosCooldownSeconds = staffSosCooldownSeconds;
        this.reportMaxReasonLength = reportMaxReasonLength;
        this.alertCooldownMs = alertCooldownMs;
        this.violationDecaySeconds = violationDecaySeconds;
        this.checkWorldBlacklist = checkWorldBlacklist;
        this.checkPlayerWhitelist = checkPlayerWhitelist;
        this.oreAlertExcludedWorlds = oreAlertExcludedWorlds;
        this.altsEnabled = altsEnabled;
        this.altsMaxPerPage = altsMaxPerPage;
        this.historyEnabled = historyEnabled;
        this.historyHideTabs = historyHideTabs;
        this.soundEffectsEnabled = soundEffectsEnabled;
    }

    /**
     * Each getter call passes its own default, which is used when the key is absent, so an empty
     * config still yields a complete object. Values are read independently; no setting depends on
     * another here.
     */
    public static ConfigSettings from(FileConfiguration config) {
        // The prefix is kept as the raw string with its ampersand colour codes; no colour
        // translation happens in this class.
        String prefix = config.getString("settings.prefix", "&8[&5Revers&dSecurity&8] ");
        String language = config.getString("settings.language", "es_ES");
        // Any value is accepted; only isMysql interprets it, and anything other than "mysql" in
        // any letter case, including this "sqlite" default, counts as non-MySQL.
        String databaseType = config.getString("database.type", "sqlite");
        String databaseFile = config.getString("database.sqlite.file", "reverssecurity.db");
        String mysqlHost = config.getString("database.mysql.host", "localhost");
        // The MySQL keys are read even when the type is sqlite, so the getters always return a
        // value, either configured or default.
        int mysqlPort = config.getInt("database.mysql.port", 3306);
        String mysqlDatabase = config.getString("database.mysql.database", "reverssecurity");
        String mysqlUsername = config.getString("database.mysql.username", "root");
        String mysqlPassword = config.getString("database.mysql.password", "");
        boolean mysqlUseSsl = config.getBoolean("database.mysql.use-ssl", false);
        boolean securityModuleEnabled = config.getBoolean("modules.security.enabled", true);
        boolean geoIpEnabled = config.getBoolean("modules.security.geoip.enabled", true);
        boolean geoIpBlockVpn = config.getBoolean("modules.security.geoip.block-vpn", true);
        // GeoIP lookup and VPN blocking default to on, while blocking after a failed lookup
        // defaults to off.
        boolean geoIpBlockOnFailure = config.getBoolean("modules.security.geoip.block-on-failure", false);
        boolean antiCheatEnabled = config.getBoolean("modules.anti-cheat.enabled", true);
        boolean antiCheatSpeedEnabled = config.getBoolean("modules.anti-cheat.checks.speed", true);
        boolean antiCheatFlyEnabled = config.getBoolean("modules.anti-cheat.checks.fly", true);
        boolean antiCheatReachEnabled = config.getBoolean("modules.anti-cheat.checks.reach", true);
        boolean antiCheatKillauraEnabled = config.getBoolean("modules.anti-cheat.checks.killaura", true);
        boolean antiCheatNoFallEnabled = config.getBoolean("modules.anti-cheat.checks.nofall", true);
        boolean antiCheatScaffoldEnabled = config.getBoolean("modules.anti-cheat.checks.scaffold", true);
        boolean antiCheatTowerEnabled = config.getBoolean("modules.anti-cheat.checks.tower", true);
        // The threshold defaults are 3.5 reach, 0.45 horizontal speed, 0.5 vertical speed, 20 CPS,
        // 90.0 angle change, 15 blocks per second and 5 tower blocks.
        double maxReach = config.getDouble("modules.anti-cheat.thresholds.max-reach", 3.5);
        double maxSpeed = config.getDouble("modules.anti-cheat.thresholds.max-speed", 0.45);
        double maxVerticalSpeed = config.getDouble("modules.anti-cheat.thresholds.max-vertical-speed", 0.5);
        int maxCps = config.getInt("modules.anti-cheat.thresholds.max-cps", 20);
        double maxAngleChange = config.getDouble("modules.anti-cheat.thresholds.max-angle-change", 90.0);
        int maxBlocksPerSecond = config.getInt("modules.anti-cheat.thresholds.max-blocks-per-second", 15);
        int maxTowerBlocks = config.getInt("modules.anti-cheat.thresholds.max-tower-blocks", 5);
        // Fly defaults to 5 and killaura to 3, while speed, reach, nofall, scaffold and tower
        // default to 0. That 0 is also what getAutoBanThreshold returns for an unknown check name.
        int autoBanSpeed = config.getInt("modules.anti-cheat.auto-ban.speed", 0);
        int autoBanFly = config.getInt("modules.anti-cheat.auto-ban.fly", 5);
        int autoBanReach = config.getInt("modules.anti-cheat.auto-ban.reach", 0);
        int autoBanKillaura = config.getInt("modules.anti-cheat.auto-ban.killaura", 3);
        int autoBanNoFall = config.getInt("modules.anti-cheat.auto-ban.nofall", 0);
        int autoBanScaffold = config.getInt("modules.anti-cheat.auto-ban.scaffold", 0);
        int autoBanTower = config.getInt("modules.anti-cheat.auto-ban.tower", 0);
        boolean oreAlertEnabled = config.getBoolean("modules.ore-alert.enabled", true);
        int oreWindowMinutes = config.getInt("modules.ore-alert.window-minutes", 5);
        // getConfigurationSection yields null when the key is absent, which sends
        // parseOreThresholds down its built-in diamond and ancient debris fallback.
        Map<Material, Integer> oreThresholds = parseOreThresholds(config.getConfigurationSection("modules.ore-alert.tracked-ores"));
        boolean staffModeEnabled = config.getBoolean("modules.staff-mode.enabled", true);
        boolean staffSocialSpyDefault = config.getBoolean("modules.staff-mode.enable-social-spy-by-default", true);
        boolean staffAutoVanish = config.getBoolean("modules.staff-mode.enable-auto-vanish", true);
        boolean warningsEnabled = config.getBoolean("modules.warnings.enabled", true);
        int warningThreshold = config.getInt("modules.warnings.threshold", 3);
        int warningExpirationDays = config.getInt("modules.warnings.expiration-days", 7);
        int warningMuteDuration = config.getInt("modules.warnings.mute-duration-minutes", 30);
        boolean freezeGuiEnabled = config.getBoolean("modules.freeze-gui.enabled", true);
        String serverName = config.getString("server.name", "ReversSecurity");
        // Pool size defaults to 10 connections and the connection timeout to 5000 ms.
        int dbPoolMaxSize = config.getInt("database.pool.max-pool-size", 10);
        int dbPoolConnectionTimeoutMs = config.getInt("database.pool.connection-timeout-ms", 5000);
        boolean vanishEnabled = config.getBoolean("modules.vanish.enabled", true);
        boolean vanishEffectEnabled = config.getBoolean("modules.vanish.effect-enabled", true);
        boolean vanishShowInTab = config.getBoolean("modules.vanish.show-in-tab", true);
        boolean moderationFreezeSlowness = config.getBoolean("modules.moderation.freeze-effects.slowness", true);
        boolean moderationFreezeBlindness = config.getBoolean("modules.moderation.freeze-effects.blindness", true);
        // Both the auto-unfreeze time and the SOS cooldown default to 0 seconds.
        int moderationAutoUnfreezeSeconds = config.getInt("modules.moderation.auto-unfreeze-seconds", 0);
        boolean staffSosEnabled = config.getBoolean("modules.staff-sos.enabled", true);
        int staffSosCooldownSeconds = config.getInt("modules.staff-sos.cooldown-seconds", 0);
        int reportMaxReasonLength = config.getInt("modules.report.max-reason-length", 100);
        // Read with getLong so a millisecond value above the int range is kept whole.
        long alertCooldownMs = config.getLong("modules.anti-cheat.alerts.cooldown-ms", 5000L);
        int violationDecaySeconds = config.getInt("modules.anti-cheat.alerts.violation-decay-seconds", 30);
        List<String> checkWorldBlacklist = config.getStringList("modules.anti-cheat.check-world-blacklist");
        List<String> checkPlayerWhitelist = config.getStringList("modules.anti-cheat.check-player-whitelist");
        List<String> oreAlertExcludedWorlds = config.getStringList("modules.ore-alert.excluded-worlds");
        boolean altsEnabled = config.getBoolean("modules.alts.enabled", true);
        int altsMaxPerPage = config.getInt("modules.alts.max-alts-per-page", 45);
        boolean historyEnabled = config.getBoolean("modules.history.enabled", true);
        List<String> historyHideTabs = config.getStringList("modules.history.hide-tabs");
        boolean soundEffectsEnabled = config.getBoolean("modules.sound-effects.enabled", true);
        // Discord channels are read last; the call order does not matter, since each read is
        // independent.
        Map<String, DiscordChannelSettings> channels = parseDiscordChannels(config);
        // Arguments must follow the constructor's parameter order exactly; the Discord map goes in
        // as "channels" between freezeGuiEnabled and serverName.
        return new ConfigSettings(prefix, language, databaseType, databaseFile, mysqlHost, mysqlPort, mysqlDatabase, mysqlUsername, mysqlPassword, mysqlUseSsl, securityModuleEnabled, geoIpEnabled, geoIpBlockVpn, geoIpBlockOnFailure, antiCheatEnabled, antiCheatSpeedEnabled, antiCheatFlyEnabled, antiCheatReachEnabled, antiCheatKillauraEnabled, antiCheatNoFallEnabled, antiCheatScaffoldEnabled, antiCheatTowerEnabled, maxReach, maxSpeed, maxVerticalSpeed, maxCps, maxAngleChange, maxBlocksPerSecond, maxTowerBlocks, autoBanSpeed, autoBanFly, autoBanReach, autoBanKillaura, autoBanNoFall, autoBanScaffold, autoBanTower, oreAlertEnabled, oreWindowMinutes, oreThresholds, staffModeEnabled, staffSocialSpyDefault, staffAutoVanish, warningsEnabled, warningThreshold, warningExpirationDays, warningMuteDuration, freezeGuiEnabled, channels, serverName, dbPoolMaxSize, dbPoolConnectionTimeoutMs, vanishEnabled, vanishEffectEnabled, vanishShowInTab, moderationFreezeSlowness, moderationFreezeBlindness, moderationAutoUnfreezeSeconds, staffSosEnabled, staffSosCooldownSeconds, reportMaxReasonLength, alertCooldownMs, violationDecaySeconds, checkWorldBlacklist, checkPlayerWhitelist, oreAlertExcludedWorlds, altsEnabled, altsMaxPerPage, historyEnabled, historyHideTabs, soundEffectsEnabled);
    }

    /**
     * Builds ore-to-count thresholds from the direct children of the section. For keys
     * diamond_ore: 4, emerald_ore: 0 and foo: 3, it uppercases each name, keeps DIAMOND_ORE=4,
     * drops the emerald entry for its zero count and drops foo because it matches no Material. The
     * result is {DIAMOND_ORE=4}.
     */
    private static Map<Material, Integer> parseOreThresholds(ConfigurationSection section) {
        Map<Material, Integer> result = new HashMap<>();
        // No configured ores: fall back to diamond ore and ancient debris
        if (section == null) {
            // This fallback runs only when the section is missing entirely; a present but empty
            // section gives an empty map, so no ore is tracked.
            result.put(Material.DIAMOND_ORE, 5);
            result.put(Material.ANCIENT_DEBRIS, 2);
            return result;
        }
        for (String key : section.getKeys(false)) {
            // Locale.ROOT keeps the uppercasing independent of the server locale, so a name like
            // "diamond_ore" does not become a dotted-I form under a Turkish default locale and
            // fail to match.
            Material material = Material.matchMaterial(key.toUpperCase(Locale.ROOT));
            // Unknown material names are skipped without any log message, so a misspelled ore just
            // disappears from tracking.
            if (material == null) {
                continue;
            }
            // The default of 5 applies when the key's value cannot be read as a number.
            int threshold = section.getInt(key, 5);
            // A zero or negative count removes that ore from the map instead of storing a
            // threshold that would never work.
            if (threshold <= 0) continue;
            result.put(material, threshold);
        }
        return result;
    }

    /**
     * Always returns exactly these five channels, and other keys under "discord" are ignored. A
     * channel missing from the config still gets a disabled record from
     * DiscordChannelSettings.from.
     */
    private static Map<String, DiscordChannelSettings> parseDiscordChannels(FileConfiguration config) {
        Map<String, DiscordChannelSettings> channels = new HashMap<>();
        channels.put("anticheat", DiscordChannelSettings.from(config, "discord.anticheat"));
        channels.put("ore-alerts", DiscordChannelSettings.from(config, "discord.ore-alerts"));
        channels.put("staff-actions", DiscordChannelSettings.from(config, "discord.staff-actions"));
        channels.put("report", DiscordChannelSettings.from(config, "discord.report"));
        channels.put("staff-sos", DiscordChannelSettings.from(config, "discord.staff-sos"));
        return channels;
    }

    public String getPrefix() {
        return this.prefix;
    }

    public String getLanguage() {
        return this.language;
    }

    public String getDatabaseFile() {
        return this.databaseFile;
    }

    public String getDatabaseType() {
        return this.databaseType;
    }

    /**
     * Compares case-insensitively, so "MySQL" and "MYSQL" both select MySQL.
     */
    public boolean isMysql() {
        return "mysql".equalsIgnoreCase(this.databaseType);
    }

    public String getMysqlHost() {
        return this.mysqlHost;
    }

    public int getMysqlPort() {
        return this.mysqlPort;
    }

    public String getMysqlDatabase() {
        return this.mysqlDatabase;
    }

    public String getMysqlUsername() {
        return this.mysqlUsername;
    }

    public String getMysqlPassword() {
        return this.mysqlPassword;
    }

    public boolean isMysqlUseSsl() {
        return this.mysqlUseSsl;
    }

    public boolean isSecurityModuleEnabled() {
        return this.securityModuleEnabled;
    }

    public boolean isGeoIpEnabled() {
        return this.geoIpEnabled;
    }

    public boolean isGeoIpBlockVpn() {
        return this.geoIpBlockVpn;
    }

    public boolean isGeoIpBlockOnFailure() {
        return this.geoIpBlockOnFailure;
    }

    public boolean isAntiCheatEnabled() {
        return this.antiCheatEnabled;
    }

    public boolean isAntiCheatSpeedEnabled() {
        return this.antiCheatSpeedEnabled;
    }

    public boolean isAntiCheatFlyEnabled() {
        return this.antiCheatFlyEnabled;
    }

    public boolean isAntiCheatReachEnabled() {
        return this.antiCheatReachEnabled;
    }

    public boolean isAntiCheatKillauraEnabled() {
        return this.antiCheatKillauraEnabled;
    }

    public boolean isAntiCheatNoFallEnabled() {
        return this.antiCheatNoFallEnabled;
    }

    public boolean isAntiCheatScaffoldEnabled() {
        return this.antiCheatScaffoldEnabled;
    }

    public boolean isAntiCheatTowerEnabled() {
        return this.antiCheatTowerEnabled;
    }

    /**
     * Returns the configured reach, 3.5 unless overridden.
     */
    public double getMaxReach() {
        return this.maxReach;
    }

    public double getMaxSpeed() {
        return this.maxSpeed;
    }

    public double getMaxVerticalSpeed() {
        return this.maxVerticalSpeed;
    }

    public int getMaxCps() {
        return this.maxCps;
    }

    public double getMaxAngleChange() {
        return this.maxAngleChange;
    }

    public int getMaxBlocksPerSecond() {
        return this.maxBlocksPerSecond;
    }

    public int getMaxTowerBlocks() {
        return this.maxTowerBlocks;
    }

    /**
     * Lowercases the name first, so "Fly" and "FLY" both return autoBanFly. A null name throws
     * NullPointerException from toLowerCase. Unknown names fall to the default 0, which cannot be
     * told apart from a check configured as 0. Unlike parseOreThresholds, the lowercasing uses the
     * default locale.
     */
    public int getAutoBanThreshold(String check) {
        return switch (check.toLowerCase()) {
            case "speed" -> this.autoBanSpeed;
            case "fly" -> this.autoBanFly;
            case "reach" -> this.autoBanReach;
            case "killaura" -> this.autoBanKillaura;
            case "nofall" -> this.autoBanNoFall;
            case "scaffold" -> this.autoBanScaffold;
            case "tower" -> this.autoBanTower;
            default -> 0;
        };
    }

    public boolean isOreAlertEnabled() {
        return this.oreAlertEnabled;
    }

    public int getOreWindowMinutes() {
        return this.oreWindowMinutes;
    }

    /**
     * Wraps the stored map on every call, so callers can read but not put or remove; the
     * underlying map is never handed out directly.
     */
    public Map<Material, Integer> getOreThresholds() {
        return Collections.unmodifiableMap(this.oreThresholds);
    }

    public boolean isStaffModeEnabled() {
        return this.staffModeEnabled;
    }

    public boolean isStaffSocialSpyDefault() {
        return this.staffSocialSpyDefault;
    }

    public boolean isStaffAutoVanish() {
        return this.staffAutoVanish;
    }

    public boolean isWarningsEnabled() {
        return this.warningsEnabled;
    }

    public boolean isFreezeGuiEnabled() {
        return this.freezeGuiEnabled;
    }

    public int getWarningThreshold() {
        return this.warningThreshold;
    }

    public int getWarningExpirationDays() {
        return this.warningExpirationDays;
    }

    public int getWarningMuteDuration() {
        return this.warningMuteDuration;
    }

    /**
     * Returns null for any name outside the five inserted by parseDiscordChannels; "report" works
     * but "reports" gives null, so callers must use the exact key.
     */
    public DiscordChannelSettings getDiscordChannel(String channel) {
        return this.discordChannels.get(channel);
    }

    public String getServerName() {
        return this.serverName;
    }

    public int getDbPoolMaxSize() {
        return this.dbPoolMaxSize;
    }

    /**
     * In milliseconds, 5000 by default.
     */
    public int getDbPoolConnectionTimeoutMs() {
        return this.dbPoolConnectionTimeoutMs;
    }

    public boolean isVanishEnabled() {
        return this.vanishEnabled;
    }

    public boolean isVanishEffectEnabled() {
        return this.vanishEffectEnabled;
    }

    public boolean isVanishShowInTab() {
        return this.vanishShowInTab;
    }

    public boolean isModerationFreezeSlowness() {
        return this.moderationFreezeSlowness;
    }

    public boolean isModerationFreezeBlindness() {
        return this.moderationFreezeBlindness;
    }

    /**
     * Seconds, 0 by default; this class applies no special meaning to 0.
     */
    public int getModerationAutoUnfreezeSeconds() {
        return this.moderationAutoUnfreezeSeconds;
    }

    public boolean isStaffSosEnabled() {
        return this.staffSosEnabled;
    }

    public int getStaffSosCooldownSeconds() {
        return this.staffSosCooldownSeconds;
    }

    public int getReportMaxReasonLength() {
        return this.reportMaxReasonLength;
    }

    /**
     * Milliseconds, 5000 by default.
     */
    public long getAlertCooldownMs() {
        return this.alertCooldownMs;
    }

    /**
     * Seconds, 30 by default.
     */
    public int getViolationDecaySeconds() {
        return this.violationDecaySeconds;
    }

    /**
     * Returned as stored, without the unmodifiable wrapper that getOreThresholds applies; the same
     * holds for the other list getters below.
     */
    public List<String> getCheckWorldBlacklist() {
        return this.checkWorldBlacklist;
    }

    public List<String> getCheckPlayerWhitelist() {
        return this.checkPlayerWhitelist;
    }

    public List<String> getOreAlertExcludedWorlds() {
        return this.oreAlertExcludedWorlds;
    }

    public boolean isAltsEnabled() {
        return this.altsEnabled;
    }

    /**
     * 45 by default; the value is not checked against any upper or lower bound here.
     */
    public int getAltsMaxPerPage() {
        return this.altsMaxPerPage;
    }

    public boolean isHistoryEnabled() {
        return this.historyEnabled;
    }

    /**
     * Empty when "modules.history.hide-tabs" is absent, since it comes from getStringList.
     */
    public List<String> getHistoryHideTabs() {
        return this.historyHideTabs;
    }

    /**
     * Defaults to true, like most module switches in from.
     */
    public boolean isSoundEffectsEnabled() {
        return this.soundEffectsEnabled;
    }
}
