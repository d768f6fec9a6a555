/*
 * Static holder of the plugin's loaded config.yml. init must run before any other call, because
 * until then config is null and every getter or setter throws a NullPointerException. setString
 * changes only the in-memory tree.
 */
package de.melvavia.staffchat.util;

import java.io.StringWriter;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

/**
 * Holds the loaded config.yml.
 */
public class Config {

	private static Configuration config;

	public static void init(Configuration c) {
		config = c;
	}

	public static String getString(String key) {
		return config.getString(key);
	}

	public static void setString(String key, String value) {
		config.set(key, value);
	}

	public static boolean getBoolean(String key) {
		return config.getBoolean(key);
	}

	public static int getInt(String key) {
		return config.getInt(key);
	}

	/**
	 * @return the settings as the YAML text of config.yml
	 */
	public static String getFormated() {
		StringWriter w = new StringWriter();
		// The YAML goes into a StringWriter, so nothing is written to disk.
		ConfigurationProvider.getProvider(YamlConfiguration.class).save(config, w);
		return w.toString();
	}
}
