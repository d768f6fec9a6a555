/*
 * Manages staff-chat passwords: a global password kept in Config under "PW", plus per-player
 * hashed passwords held in a Properties map and persisted as pws.xml in the plugin's data folder.
 * The constructor creates the global password if it is missing, then loads the map. provePW checks
 * a player against their own hash when one exists, otherwise against the global password. Each
 * edit_pw overload first asks its matching allow_edit_pw, stores the hash, then calls on_Disable
 * so the whole map is written back to disk.
 */
package de.melvavia.staffchat.util;

import static de.melvavia.staffchat.util.pwdm.PassWdM.hash;
import static de.melvavia.staffchat.util.pwdm.PassWdM.matches;

import de.lanrerex.staffchat.Main.Main;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Properties;

import net.md_5.bungee.api.connection.ProxiedPlayer;

public class PassWdM implements IPassWdM {
	/**
	 * Pool of 75 characters for generated passwords: 26 upper, 26 lower, 10 digits and 13 symbols.
	 */
	private static final String dict = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!@#$%^&*_=+-/";
	private Properties passwds = new Properties();
	File passwdFile = null;

	public PassWdM() {
		passwdFile = new File(Main.getPlugin().getDataFolder(), "pws.xml");
		SecureRandom random = new SecureRandom();
		// Generate a global password when none is configured yet
		if (null == Config.getString("PW") || "".equals(Config.getString("PW"))) {
			String pw = "";
			// Builds a 35-character password, each character chosen uniformly from dict by
			// SecureRandom.
			for (int i = 0; i < 35; i++) {
				int index = random.nextInt(dict.length());
				pw += dict.charAt(index);
			}
			Config.setString("PW", pw);
			System.out.println("§b########################################################");		
			System.out.println("§cThe password for the Teamchat is:\n" + pw); 
			System.out.println("§b########################################################");
		}
		try {
			// If the file is absent, the empty map is written out so later saves and loads find an
			// existing file.
			FileInputStream in = new FileInputStream(passwdFile);
			passwds.loadFromXML(in);
			in.close();
		} catch (FileNotFoundException e) {
			FileOutputStream out;
			try {
				out = new FileOutputStream(passwdFile);
				passwds.storeToXML(out, "TESTSTRING");
				out.close();
			} catch (FileNotFoundException e1) {
				System.err.println("[OWNSTAFFZone] File not created");
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean provePW(ProxiedPlayer player, String password) {
		// Players without a personal password are checked against the global one
		return passwds.containsKey(player.getUniqueId().toString()) ? matches(password, passwds.getProperty(player.getUniqueId().toString())) : password.equals(Config.getString("PW"));
	}

	@Override
	public boolean allow_edit_pw(ProxiedPlayer player, ProxiedPlayer target) {
		return false;
	}
	
	@Override
	public boolean allow_edit_pw(ProxiedPlayer player) {
		return true;
	}

	@Override
	public boolean allow_edit_pw(ProxiedPlayer player, String name) {
		return false;
	}

	@Override
	public boolean edit_pw(ProxiedPlayer player, ProxiedPlayer target, String newPW) {
		// With the current gates, only the self-edit overload passes; this and the name-based
		// overload return false without changing anything.
		if (!allow_edit_pw(player, target)) return false;
		passwds.setProperty(target.getUniqueId().toString(), hash(newPW));
		on_Disable();
		return true;
	}

	@Override
	public boolean edit_pw(ProxiedPlayer player, String name, String newPW) {
		if (!allow_edit_pw(player, name)) return false;
		passwds.setProperty(name, hash(newPW));
		on_Disable();
		return true;
	}

	@Override
	public boolean edit_pw(ProxiedPlayer player, String newPW) {
		if (!allow_edit_pw(player)) return false;
		// Once this entry exists, provePW stops accepting the global password for this player.
		passwds.setProperty(player.getUniqueId().toString(), hash(newPW));
		on_Disable();
		return true;
	}

	@Override
	public void on_Disable() {
		FileOutputStream out;
		// Overwrites the whole file with the current map on every call.
		try {
			out = new FileOutputStream(passwdFile);
			passwds.storeToXML(out, "TESTSTRING");
			out.close();
		} catch (FileNotFoundException e1) {
			System.err.println("[OWNSTAFFZone] Error saving PWs.");
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

	}
}
