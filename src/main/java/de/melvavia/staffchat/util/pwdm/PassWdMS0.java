package de.melvavia.staffchat.util.pwdm;

import net.md_5.bungee.api.connection.ProxiedPlayer;

/**
 * The password module of sec-level 0, the lowest: every player may autologin.
 */
public class PassWdMS0 extends PassWdM {

	@Override
	public boolean can_auto_login(ProxiedPlayer p) {
		// Ignores p: anyone with teamchat.use is logged in on joining, without a password.
		return true;
	}
}
