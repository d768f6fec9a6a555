/*
 * Runs the team chat end to end: login, chat delivery, list, logout, password changes, auto-login
 * and shutdown. Before each test the host starts fresh, and alice (lobby) and bob (survival) join
 * with teamchat.use and teamchat.see but stay logged out. Most checks compare exact printed lines,
 * so their order and wording matter.
 */
package de.lanrerex.staffchat;

import static de.lanrerex.staffchat.Host.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Login, chat, list, passwords, auto-login and stop. */
class TeamChatIT {
	/**
	 * Must equal the UUID the host gives bob, which it derives from "OfflinePlayer:bob" with
	 * UUID.nameUUIDFromBytes.
	 */
	static final String BOB_UUID = "8e289159-2034-3a16-96b9-9fa637848b3b";

	@BeforeEach
	void start() throws Exception {
		fresh();
		run("join alice lobby teamchat.use teamchat.see", "join bob survival teamchat.use teamchat.see");
	}

	@Test
	void loginTellsEveryLoggedInPlayer() throws Exception {
		run("alice /tc login " + password());
		// Bob gets his confirmation first; then every logged-in player, in login order and
		// including bob himself, gets the notice.
		assertEquals("[bob] [TeamChat] » You are logged in to the team chat.\n"
				+ "[alice] [TeamChat] » bob logged in to the team chat.\n"
				+ "[bob] [TeamChat] » bob logged in to the team chat.\n", run("bob /tc login " + password()));
	}

	@Test
	void loginErrors() throws Exception {
		assertEquals("[alice] [TeamChat] » You must log in first: /tc login <password>\n", run("alice /tc list"));
		assertEquals("[alice] [TeamChat] » Wrong password.\n", run("alice /tc login wrong"));
		assertTrue(run("alice /tc login").contains("[alice] [TeamChat] » /tc login <password>"));
		run("alice /tc login " + password());
		assertEquals("[alice] [TeamChat] » You are already logged in.\n", run("alice /tc login " + password()));
	}

	@Test
	void messagesReachOnlyLoggedInPlayersWithTeamchatSee() throws Exception {
		run("join carol lobby teamchat.use", "join dave lobby teamchat.use teamchat.see");
		run("alice /tc login " + password(), "bob /tc login " + password(), "carol /tc login " + password());
		// Carol is logged in but lacks teamchat.see, and dave has teamchat.see but never logged
		// in, so only alice and bob receive the message.
		assertEquals("[alice] [TeamChat] » alice: hi there\n[bob] [TeamChat] » alice: hi there\n", run("alice /tc hi there"));
	}

	@Test
	void logoutTellsTheOthers() throws Exception {
		run("alice /tc login " + password(), "bob /tc login " + password());
		assertEquals("[bob] [TeamChat] » You are logged out of the team chat.\n"
				+ "[alice] [TeamChat] » bob logged out of the team chat.\n", run("bob /tc logout"));
	}

	@Test
	void listShowsEveryLoggedInPlayerAndTheirServer() throws Exception {
		run("alice /tc login " + password(), "bob /tc login " + password());
		// The blank first line is part of the list. The double space and the click suffix come
		// from the host's print, and each server name is the server from that player's join line.
		assertEquals("[alice] \n[alice] [TeamChat] » ----- [TeamChat] -----\n"
				+ "[alice] [TeamChat] » alice is on lobby  (click: RUN_COMMAND /server lobby)\n"
				+ "[alice] [TeamChat] » bob is on survival  (click: RUN_COMMAND /server survival)\n"
				+ "[alice] [TeamChat] » ----- [TeamChat] -----\n", run("alice /tc list"));
	}

	@Test
	void ownPasswordReplacesTheGlobalOneAlsoAfterARestart() throws Exception {
		run("bob /tc login " + password());
		assertEquals("[bob] [TeamChat] » The password was changed.\n", run("bob /tc setpw newpw"));
		// Fails if the file holds newpw's plain String.hashCode, which is the format that older
		// files use.
		assertFalse(read("pws.xml").contains(">" + "newpw".hashCode() + "<"), "stored as a salted hash");
		run("bob /tc logout", "end", "start", "join bob survival teamchat.use");
		assertTrue(run("bob /tc login " + password()).contains("Wrong password."));
		assertTrue(run("bob /tc login newpw").contains("You are logged in"));
		run("bob /tc logout", "end");
		// The regex reduces the file to the last text between > and < that holds a colon, which is
		// bob's stored hash. That text is then replaced by oldpw's hashCode as a string.
		edit("pws.xml", read("pws.xml").replaceAll("(?s).*>([^<]*:[^<]*)<.*", "$1"), "" + "oldpw".hashCode());
		run("start", "join bob survival teamchat.use");
		assertTrue(run("bob /tc login oldpw").contains("You are logged in"), "older files hold hashCode strings");
	}

	@Test
	void setpwErrorsAndOthersPasswords() throws Exception {
		run("join admin lobby teamchat.use teamchat.admin.chpw");
		run("alice /tc login " + password(), "admin /tc login " + password());
		// Alice lacks teamchat.admin.chpw, so the two-argument form is refused even with a valid
		// UUID.
		assertEquals("[alice] Invalid arguments.\n", run("alice /tc setpw " + BOB_UUID + " x"));
		assertEquals("[alice] [TeamChat] » Please give a password: /tc setpw <password>\n", run("alice /tc setpw"));
		assertEquals("[admin] Please give the UUID of the player, not the name.\n[admin] Invalid arguments.\n", run("admin /tc setpw bob x"));
		assertEquals("[admin] The password was changed.\n", run("admin /tc setpw " + BOB_UUID + " x"));
		assertTrue(run("bob /tc login x").contains("You are logged in"));
	}

	@Test
	void ping() throws Exception {
		run("alice /tc login " + password());
		// The host answers getPing with 0.
		assertEquals("[alice] pong: 0\n", run("alice /tc ping"));
	}

	@Test
	void leavingLogsOutAndJoiningAgainLogsInWithoutPassword() throws Exception {
		run("alice /tc login " + password(), "bob /tc login " + password());
		// LeaveListener drops bob from Main.login before notifying anyone, so only alice hears of
		// it.
		assertEquals("[alice] [TeamChat] » bob logged out of the team chat.\n", run("leave bob"));
		// At the default sec-level 1, JoinListener's auto-login brings bob back in, and alice is
		// told.
		assertTrue(run("join bob survival teamchat.use").contains("[alice] [TeamChat] » bob logged in to the team chat."));
		run("alice /tc logout", "leave alice");
		// Alice logged out before leaving, so LeaveListener did nothing, and the test expects no
		// auto-login.
		assertFalse(run("join alice lobby teamchat.use").contains("logged in"));
	}

	@Test
	void noAutoLoginAtSecLevel2() throws Exception {
		run("end");
		// The edit is made while the host is stopped, because stopping writes config.yml back.
		edit("config.yml", "sec-level: 1", "sec-level: 2");
		run("start", "join bob survival teamchat.use", "bob /tc login " + password(), "leave bob");
		assertFalse(run("join bob survival teamchat.use").contains("logged in"));
	}

	@Test
	void secLevel0LogsEveryPlayerInOnJoining() throws Exception {
		run("end");
		edit("config.yml", "sec-level: 1", "sec-level: 0");
		String start = run("start");
		assertTrue(start.contains("YOUR Password module isn't save."), start);
		assertTrue(start.contains("YOUR ARE USING AN INSECURE CONFIG OF TEAMCHAT"), start);
		assertTrue(run("join carol lobby teamchat.use").contains("[carol] [TeamChat] » You are logged in"));
		// Dave lacks teamchat.use, so JoinListener never tries to log him in.
		assertFalse(run("join dave lobby").contains("logged in"));
	}

	@Test
	void stopLogsOutAndSaves() throws Exception {
		run("alice /tc login " + password());
		file("config.yml").delete();
		file("pws.xml").delete();
		assertEquals("[alice] [TeamChat] » The team chat stops: you are logged out.\n", run("end"));
		// Stopping must tell logged-in players they are logged out and must write both files anew.
		assertTrue(file("config.yml").exists() && file("pws.xml").exists());
		// The host is restarted because the next fresh() begins by ending it.
		run("start");
	}
}
