// Stand-in for the Paper/Bukkit API: a configuration section with dotted paths; keys keep file order.
package org.bukkit.configuration;

import java.util.*;

public class ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    /** Values used by get(path) and the getters without a default when the path is not set. */
    protected ConfigurationSection defaults;

    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        map.forEach((k, v) -> {
            keys.add(k);
            if (deep && v instanceof ConfigurationSection s) s.getKeys(true).forEach(sub -> keys.add(k + "." + sub));
        });
        return keys;
    }

    private Object raw(String path) {
        String[] p = path.split("\\.");
        ConfigurationSection s = this;
        for (int i = 0; i < p.length - 1; i++) {
            if (!(s.map.get(p[i]) instanceof ConfigurationSection c)) return null;
            s = c;
        }
        return s.map.get(p[p.length - 1]);
    }

    /**
     * An empty path looks up the key "" here, unlike Bukkit, which returns the section itself.
     */
    public Object get(String path) {
        Object v = raw(path);
        return v == null && defaults != null ? defaults.get(path) : v;
    }

    public void set(String path, Object value) {
        String[] p = path.split("\\.");
        ConfigurationSection s = this;
        for (int i = 0; i < p.length - 1; i++) {
            Object o = s.map.get(p[i]);
            if (!(o instanceof ConfigurationSection)) {
                if (value == null) return;
                o = new ConfigurationSection();
                s.map.put(p[i], o);
            }
            s = (ConfigurationSection) o;
        }
        // A map value is turned into a nested section here; Bukkit's set stores a map as given.
        if (value == null) s.map.remove(p[p.length - 1]);
        else s.map.put(p[p.length - 1], wrap(value));
    }

    /**
     * Defaults live on this section only, so a child section cannot see them, unlike Bukkit, which
     * keeps them on the root.
     */
    public void addDefault(String path, Object value) {
        if (defaults == null) defaults = new ConfigurationSection();
        defaults.set(path, value);
    }

    public boolean isSet(String path) { return raw(path) != null; }
    public boolean contains(String path) { return get(path) != null; }

    public String getString(String path) { return get(path) == null ? null : get(path).toString(); }
    public String getString(String path, String def) { return raw(path) == null ? def : raw(path).toString(); }
    public int getInt(String path) { return get(path) instanceof Number n ? n.intValue() : 0; }
    public int getInt(String path, int def) { return raw(path) instanceof Number n ? n.intValue() : def; }
    public long getLong(String path) { return get(path) instanceof Number n ? n.longValue() : 0; }
    public long getLong(String path, long def) { return raw(path) instanceof Number n ? n.longValue() : def; }
    public double getDouble(String path) { return get(path) instanceof Number n ? n.doubleValue() : 0; }
    public double getDouble(String path, double def) { return raw(path) instanceof Number n ? n.doubleValue() : def; }
    public boolean getBoolean(String path) { return get(path) instanceof Boolean b && b; }
    public boolean getBoolean(String path, boolean def) { return raw(path) instanceof Boolean b ? b : def; }

    /** The list's scalar entries as text; an empty list when the path holds no list. */
    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        if (get(path) instanceof List<?> l) {
            for (Object o : l) if (o != null && !(o instanceof Map) && !(o instanceof Collection)) out.add(o.toString());
        }
        return out;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection s ? s : null;
    }

    /** Puts the entries of a YAML map into this section; nested maps become sections. */
    protected void load(Map<?, ?> m) {
        m.forEach((k, x) -> map.put(String.valueOf(k), wrap(x)));
    }

    private static Object wrap(Object v) {
        if (!(v instanceof Map<?, ?> m)) return v;
        ConfigurationSection s = new ConfigurationSection();
        s.load(m);
        return s;
    }

    /** Sections back to plain maps and lists for SnakeYAML; other objects as text. */
    protected static Object plain(Object v) {
        if (v instanceof ConfigurationSection s) v = s.map;
        if (v instanceof Map<?, ?> m) {
            Map<String, Object> r = new LinkedHashMap<>();
            m.forEach((k, x) -> r.put(String.valueOf(k), plain(x)));
            return r;
        }
        if (v instanceof Collection<?> c) {
            List<Object> r = new ArrayList<>();
            for (Object x : c) r.add(plain(x));
            return r;
        }
        return v == null || v instanceof Number || v instanceof Boolean ? v : v.toString();
    }
}
