/*
 * Stores per-player staff-chat passwords as salted PBKDF2 hashes in a Properties map keyed by UUID
 * string and saved to pws.xml in the plugin data folder. Players without an entry fall back to the
 * global PASSWORD in Config. The constructor creates that global password when it is missing,
 * prints it and loads or creates the file, and each successful edit rewrites the file through
 * on_Disable. Edits on other players are gated by permissions, while can_auto_login checks the
 * in-memory logout time written by logout against autologin.time when sec-level is below 2.
 */
package de.melvavia.staffchat.util.pwdm;

import de.melvavia.staffchat.interfaces.IPassWdM;
import de.melvavia.staffchat.util.Config;
import de.melvavia.staffchat.util.Lang;
import de.lanrerex.staffchat.Main.Main;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Properties;
import java.util.UUID;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import net.md_5.bungee.api.connection.ProxiedPlayer;

public class PassWdM implements IPassWdM {
	
	/**
	 * Alphabet for the generated global password; each character is picked by a SecureRandom index
	 * into it.
	 */
	private final static String dict = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!@#$%^&*_=+-/";

	/**
	 * UUID strings mapped to hash() output or to older hashCode strings.
	 */
	private final Properties passwds = new Properties();

	/**
	 * UUID string mapped to the System.currentTimeMillis value of the last logout; it lives only
	 * in memory, so it starts empty with every instance.
	 */
	private final HashMap<String, Long> last_time = new HashMap<>();
	
	/**
	 * Resolved when the instance is created, so Main.getPlugin() must already return the plugin.
	 */
	File file = new File(Main.getPlugin().getDataFolder(), "pws.xml");
	
	public PassWdM(){
		SecureRandom random = new SecureRandom();
		// A null or empty PASSWORD triggers a new 35-character password, which is saved to Config
		// and printed so the operator can read it.
		if(null == Config.getString("PASSWORD") || "".equals(Config.getString("PASSWORD"))){
			StringBuilder password_builder = new StringBuilder();
			for(int i = 0; i < 35; i++){
				int index = random.nextInt(dict.length());
				password_builder.append(dict.charAt(index));
			}
			String pw = password_builder.toString();
			Config.setString("PASSWORD", pw);
			System.out.println("§b########################################################");
			System.out.println("§cThe Password for the Teamchat is:");
			System.out.println("§a" + pw);
			
			// && binds tighter than ||, so the warning shows for sec-level 0 or below, or for
			// sec-level 1 with autologin.time over 300 seconds.
			if(Config.getInt("sec-level") < 1 || Config.getInt("sec-level") == 1 && Config.getInt("autologin.time") > 300){
				System.out.println("§cYOUR Password module isn't save.\n");
				System.out.println("§cYOUR Password module isn't save.\n");
			}
			System.out.println("§b########################################################");
		} else {
			if(Config.getInt("sec-level") < 1 || Config.getInt("sec-level") == 1 && Config.getInt("autologin.time") > 300){
				System.out.println("§b########################################################\n");
				System.out.println("§cYOUR Password module isn't save.\n");
				System.out.println("§b########################################################");
			}
		}
		// A missing pws.xml is created empty; any other IO error is only printed and leaves
		// passwds empty.
		try{
			FileInputStream in = new FileInputStream(file);
			passwds.loadFromXML(in);
			in.close();
		} catch (FileNotFoundException e) {
			try {
				FileOutputStream out = new FileOutputStream(file);
				passwds.storeToXML(out, "PlaceholderString");
				out.close();
			} catch (FileNotFoundException e1) {
				System.err.println("[OWNSTAFFZone] File not created");
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			} 
		} catch (IOException e){
			e.printStackTrace();
		}
	}

	@Override
	public boolean provePW(ProxiedPlayer p, String pw) {
		// Stored passwords are salted hashes; players without their own fall back to the global password
		return passwds.containsKey(p.getUniqueId().toString()) ? matches(pw, passwds.getProperty(p.getUniqueId().toString())) : pw.equals(Config.getString("PASSWORD"));
	}

	/**
	 * @return the password as "salt:hash" of PBKDF2, both Base64
	 */
	public static String hash(String pw) {
		// A new 16-byte salt on each call means hashing one password twice gives different
		// strings; matches reads the salt back from the stored value.
		byte[] salt = new byte[16];
		new SecureRandom().nextBytes(salt);
		return Base64.getEncoder().encodeToString(salt) + ":" + Base64.getEncoder().encodeToString(pbkdf2(pw, salt));
	}

	/**
	 * @param stored a value of {@link #hash(String)}, or the hashCode string that older pws.xml files hold
	 */
	public static boolean matches(String pw, String stored) {
		// Base64 never contains a colon, so hash() output always splits into two parts; anything
		// else is treated as a String.hashCode number.
		String[] salt_hash = stored.split(":");
		if(salt_hash.length != 2)
			return ("" + pw.hashCode()).equals(stored);
		// MessageDigest.isEqual compares the whole arrays without stopping at the first byte that
		// differs.
		return MessageDigest.isEqual(pbkdf2(pw, Base64.getDecoder().decode(salt_hash[0])), Base64.getDecoder().decode(salt_hash[1]));
	}

	private static byte[] pbkdf2(String pw, byte[] salt) {
		try {
			// 600000 iterations of HMAC-SHA256 giving a 256-bit key; hash and matches share these
			// parameters, and changing them would stop existing entries from verifying.
			return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(new PBEKeySpec(pw.toCharArray(), salt, 600000, 256)).getEncoded();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public boolean allow_edit_pw(ProxiedPlayer p, UUID uuid) {
		return p.hasPermission("teamchat.admin.chpw");
	}
	
	@Override
	public boolean allow_edit_pw(ProxiedPlayer p, ProxiedPlayer target) {
		return p.hasPermission("teamchat.admin.chpw");
	}

	@Override
	public boolean allow_edit_pw(ProxiedPlayer p) {
		return true;
	}
	
	@Override
	public boolean allow_edit_pw(ProxiedPlayer p, String name) {
		return p.hasPermission("teamchat.admin.chpw");
	}

	@Override
	public boolean edit_pw(ProxiedPlayer p, ProxiedPlayer target, String newPW) {
		if(!allow_edit_pw(p, target))
			return false;
		// on_Disable runs right after each change, so pws.xml is updated at once.
		passwds.setProperty(target.getUniqueId().toString(), hash(newPW));
		on_Disable();
		return true;
	}
	
	@Override
	public boolean edit_pw(ProxiedPlayer p, UUID uuid, String newPW) {
		if(!allow_edit_pw(p, uuid))
			return false;
		passwds.setProperty(uuid.toString(), hash(newPW));
		on_Disable();
		return true;
	}
	
	@Override
	public boolean edit_pw(ProxiedPlayer p, String name, String newPW) {
		// Even with permission, this overload never changes passwds: it sends MSG.PWCHANGER.NAME
		// and returns false.
		if(!allow_edit_pw(p, name))
			return false;
		p.sendMessage(Lang.getString("MSG.PWCHANGER.NAME"));
		return false;
	}
	
	@Override
	public boolean edit_pw(ProxiedPlayer p, String newPW) {
		if(!allow_edit_pw(p))
			return false;
		passwds.setProperty(p.getUniqueId().toString(), hash(newPW));
		on_Disable();
		return true;
	}

	@Override
	public boolean can_log_out(ProxiedPlayer p, String name) {
		return p.hasPermission("teamchat.admin.logout");
	}

	@Override
	public boolean can_log_out(ProxiedPlayer p, ProxiedPlayer target) {
		return p.hasPermission("teamchat.admin.logout");
	}

	@Override
	public boolean can_auto_login(ProxiedPlayer p) {
		if(last_time.containsKey(p.getUniqueId().toString()))
			Main.debug(p + " tried to autologin" + Config.getInt("sec-level") + last_time.containsKey(p.getUniqueId().toString()) + (System.currentTimeMillis()-last_time.get(p.getUniqueId().toString()) - Config.getInt("autologin.time") * 1000L));
		else
			Main.debug(p + " tried to autologin" + Config.getInt("sec-level") + last_time.containsKey(p.getUniqueId().toString()));
		Main.debug(Arrays.toString(last_time.keySet().toArray()));
		// All three must hold. Example with sec-level 1 and autologin.time 300: a logout 120000 ms
		// ago gives 120000 - 300000 = -180000 < 0, so true, while 400000 ms ago gives 100000, so
		// false.
		return Config.getInt("sec-level") < 2
				&& last_time.containsKey(p.getUniqueId().toString()) 
				&& System.currentTimeMillis()-last_time.get(p.getUniqueId().toString()) - (Config.getInt("autologin.time") * 1000L) < 0L;
	}

	@Override
	public void login(ProxiedPlayer p) {
	}

	@Override
	public void logout(ProxiedPlayer p) {
		// Logout times are recorded only when sec-level is below 2, the same limit can_auto_login
		// checks.
		if(Config.getInt("sec-level") < 2){
			last_time.put(p.getUniqueId().toString(),System.currentTimeMillis());
			Main.debug(Arrays.toString(last_time.keySet().toArray()));
		}
	}

	@Override
	public void did_something(ProxiedPlayer p) {
	}

	@Override
	public void on_Disable() {
		try {
			// Overwrites pws.xml with the whole map each time.
			FileOutputStream out = new FileOutputStream(file);
			passwds.storeToXML(out, "PlaceholderString");
			out.close();
		} catch (FileNotFoundException e1) {
			System.err.println("[OWNSTAFFZone] Error saving Passwords.");
			e1.printStackTrace();
		} catch (IOException e){
			e.printStackTrace();
		}
	}
	
	
	
}
