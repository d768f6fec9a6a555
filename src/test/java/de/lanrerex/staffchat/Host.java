package de.lanrerex.staffchat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

/** The stand-in host on a temporary plugins folder holding the built plug-in, driven as its console does: one per test class. */
final class Host {
	private static final ByteArrayOutputStream output = new ByteArrayOutputStream();
	private static Path plugins;
	private static BungeeCord host;

	/** Starts the host on an empty data folder of the plug-in, ending the one before; returns what the start printed. */
	static String fresh() throws Exception {
		// The first call routes stdout and stderr into one buffer, so each call can return what
		// the plug-in printed; later calls reuse the same host.
		if (host == null) {
			PrintStream both = new PrintStream(output, true, StandardCharsets.UTF_8);
			System.setOut(both);
			System.setErr(both);
			plugins = Files.createTempDirectory("plugins");
			// Needs the built jar, so these tests run only after packaging.
			Files.copy(Path.of("target/OWNSTAFFZone.jar"), plugins.resolve("OWNSTAFFZone.jar"));
			host = new BungeeCord(plugins.toFile());
		} else {
			// Stops the plug-in first, so its saving on disable can't write files back after the
			// folder is emptied.
			run("end");
			// File.delete fails on a folder with contents, so only plain files and empty folders
			// go.
			for (File file : file("").listFiles())
				file.delete();
		}
		// Resets so only this start's output is returned.
		output.reset();
		host.start();
		return output.toString(StandardCharsets.UTF_8);
	}

	/** Runs console lines ({@code end} stops the host, {@code start} starts it again); returns what they printed. */
	static String run(String... lines) throws Exception {
		output.reset();
		for (String line : lines) {
			if (line.equals("end"))
				host.end();
			else if (line.equals("start"))
				host.start();
			else
				host.console(line);
		}
		return output.toString(StandardCharsets.UTF_8);
	}

	/** A file in the plug-in's data folder. */
	static File file(String name) {
		return plugins.resolve("OWNSTAFFZone").resolve(name).toFile();
	}

	static String read(String name) throws Exception {
		return Files.readString(file(name).toPath());
	}

	/** Replaces text in a file of the data folder. */
	static void edit(String name, String text, String replacement) throws Exception {
		Files.writeString(file(name).toPath(), read(name).replace(text, replacement));
	}

	/** The generated global password in config.yml. */
	static String password() throws Exception {
		return ConfigurationProvider.getProvider(YamlConfiguration.class).load(file("config.yml")).getString("PASSWORD");
	}
}
