package de.melvavia.staffchat.util;

import de.lanrerex.staffchat.Main.Main;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

/**
 * Loads the yml files (config.yml and the language files) from the data folder of the plugin.
 */
public class LanguageFileManager {

	/**
	 * @param name of the file without ".yml"
	 * @param copy whether a missing file is copied from the plugin's jar first
	 */
	public static Configuration getConfig(String name, boolean copy) throws IOException {
		File file = new File(Main.getPlugin().getDataFolder(), name + ".yml");
		// An existing file is never overwritten, so edits in the data folder survive; with copy
		// false a missing file reaches load and fails there.
		if (copy && !file.exists()) {
			try (InputStream in = Main.getPlugin().getResourceAsStream(name + ".yml")) {
				if (in == null)
					throw new IOException("There is no file " + name + ".yml");
				// Creates the data folder on the first start.
				file.getParentFile().mkdirs();
				Files.copy(in, file.toPath());
			}
		}
		return ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
	}

	public static Configuration getLangFiles(String name) throws IOException {
		return getConfig(name, true);
	}
}
