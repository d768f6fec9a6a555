/*
 * Checks start-up, help, language switching and debug output by sending console lines to a host
 * that is started fresh before each test. Each test compares what was printed, or what the plugin
 * wrote into its data folder. Settings are edited only while the host is stopped, because stopping
 * writes config.yml back.
 */
package de.lanrerex.staffchat;

import static de.lanrerex.staffchat.Host.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Start, help, language and debug output. */
class SettingsIT {
	/**
	 * Output of the fresh start, the only start that prints the generated password.
	 */
	String start;

	@BeforeEach
	void start() throws Exception {
		start = fresh();
	}

	@Test
	void startCreatesTheSettingsAndPrintsTheGeneratedPasswordOnce() throws Exception {
		assertFalse(start.contains("Exception"), start);
		assertEquals(35, password().length());
		assertTrue(start.contains("The Password for the Teamchat is:\n§a" + password()), start);
		assertTrue(read("en.yml").contains("VERSION: 0.5.2-SNAPSHOT"));
		assertTrue(read("pws.xml").contains("<properties>"));
		// A restart must not print the password again, so it appears only when it is first
		// generated.
		assertFalse(run("end", "start").contains(password()));
	}

	@Test
	void helpNeedsTeamchatUseAndAPlayer() throws Exception {
		run("join alice lobby teamchat.use", "join bob lobby");
		assertTrue(run("alice /tc").contains("[alice] [TeamChat] » /tc login <password>, /tc <message>"));
		assertEquals("[bob] [TeamChat] » You have no permission to do this.\n", run("bob /tc"));
		// A bare "tc" line is neither join, leave nor a player command, so the host dispatches it
		// as the console, which is refused.
		assertEquals("[CONSOLE] Must be a player!\n", run("tc"));
		run("alice /tc login " + password());
		assertTrue(run("alice /tc help").contains("[alice] [TeamChat] » /tc login <password>"));
	}

	@Test
	void chlangSwitchesEveryMessageAndKeepsTheLanguageAfterARestart() throws Exception {
		run("join alice lobby teamchat.use teamchat.admin", "alice /tc login " + password());
		assertEquals("[alice] [TeamChat] » Die Sprache wurde geändert.\n", run("alice /tc chlang de"));
		assertTrue(read("config.yml").contains("Language: de"));
		// Alice must join again after the restart; the German reply proves that the saved Language
		// was read back.
		run("end", "start", "join alice lobby teamchat.use");
		assertTrue(run("alice /tc ping").contains("Du musst dich zuerst anmelden"));
	}

	@Test
	void chlangErrors() throws Exception {
		run("join alice lobby teamchat.use teamchat.admin", "join bob lobby teamchat.use");
		run("alice /tc login " + password(), "bob /tc login " + password());
		assertEquals("[bob] [TeamChat] » You have no permission to do this.\n", run("bob /tc chlang de"));
		assertEquals("[alice] [TeamChat] » Please name a language: /tc chlang <language>\n", run("alice /tc chlang"));
		assertEquals("[alice] [TeamChat] » This language does not exist.\n", run("alice /tc chlang xx"));
		assertTrue(read("config.yml").contains("Language: en"));
		// Loading de once copies de.yml into the data folder, so edit can read it; switching back
		// to en makes the next chlang de a real change.
		run("alice /tc chlang de", "alice /tc chlang en");
		edit("de.yml", "VERSION: 0.5.2-SNAPSHOT", "VERSION: 0.4.0");
		assertEquals("[alice] [TeamChat] » Diese Sprachdatei ist veraltet.\n"
				+ "[alice] [TeamChat] » Manche ihrer Nachrichten können fehlen oder falsch sein.\n"
				+ "[alice] [TeamChat] » Die Sprache wurde geändert.\n", run("alice /tc chlang de"));
	}

	@Test
	void debugLinesPrintOnlyInDebugMode() throws Exception {
		run("join alice lobby teamchat.use");
		assertFalse(run("alice /tc ping").contains("executes command"));
		run("end");
		edit("config.yml", "DEBUGMODE: false", "DEBUGMODE: true");
		run("start", "join alice lobby teamchat.use");
		// The expected prefix is Debug.debug's own; it is captured because Host redirects
		// System.out.
		assertTrue(run("alice /tc ping").contains("[OWNSTAFFZone] [DEBUG] alice executes command with args: [ping]"));
	}
}
