/*
 * Checks the start-up update message against the version served for the plugin's resource. That
 * version is set through the spigot.latest property, which the host reads at each start.
 */
package de.lanrerex.staffchat;

import static de.lanrerex.staffchat.Host.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The update check against the stand-in of the Spigot update API. */
class UpdateCheckIT {

	@Test
	void updateCheckComparesTheVersionOnSpigot() throws Exception {
		System.setProperty("spigot.latest", "0.6.0");
		fresh();
		run("end");
		edit("config.yml", "update-info: false", "update-info: true");
		edit("config.yml", "VERSION: 0.5.2-SNAPSHOT", "VERSION: 0.4.0");
		String start = run("start");
		// Local-Version comes from the jar, not from the 0.4.0 written into config.yml, which the
		// start then corrects.
		assertTrue(start.contains("Spigot-Version | 0.6.0 ||| Local-Version | 0.5.2-SNAPSHOT"), start);
		assertTrue(start.contains("The local Plugin Version is not the same as on Spigot."), start);
		assertTrue(read("config.yml").contains("VERSION: 0.5.2-SNAPSHOT"));
		System.setProperty("spigot.latest", "0.5.2-SNAPSHOT");
		start = run("end", "start");
		assertTrue(start.contains("[OWNSTAFFZone] Plugin Version is up to date."), start);
	}
}
