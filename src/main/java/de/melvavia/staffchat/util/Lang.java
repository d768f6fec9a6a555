package de.melvavia.staffchat.util;

import de.lanrerex.staffchat.Main.Main;

import java.io.IOException;
import java.io.UncheckedIOException;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.config.Configuration;

/**
 * The messages of the language that is set in config.yml.
 */
public class Lang {

	private static Configuration lang;

	/**
	 * Loads the language that Config's "Language" names.
	 *
	 * @return false if the language file's VERSION is not Main.langVersion
	 * @throws RuntimeException if there is no such language
	 */
	public static boolean init() {
		try {
			// A missing language file is copied from the jar first; a name the jar lacks throws
			// IOException, rethrown unchecked.
			lang = LanguageFileManager.getLangFiles(Config.getString("Language"));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		// The language stays loaded even when this returns false.
		return Main.langVersion.equals(lang.getString("VERSION"));
	}

	public static String getString(String key) {
		return ChatColor.translateAlternateColorCodes('&', lang.getString(key));
	}
}
