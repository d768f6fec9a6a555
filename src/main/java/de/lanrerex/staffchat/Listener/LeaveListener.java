/*
 * On disconnect, a player who is in Main.login is removed from it and logged out in the password
 * module, then every player still logged in is told. Players who were not logged in cause nothing.
 */
package de.lanrerex.staffchat.Listener;

import de.melvavia.staffchat.util.Lang;
import de.lanrerex.staffchat.Main.Main;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class LeaveListener implements Listener {

	@EventHandler
	public void onLeave(PlayerDisconnectEvent e) {
		ProxiedPlayer p = e.getPlayer();
		if (Main.login.contains(p)) {
			// Removing first keeps the leaver out of the loop below, so they get no notice of
			// their own logout.
			Main.login.remove(p);
			Main.getInstance().get_tc().getPassWdM().logout(p);
			for (ProxiedPlayer all : Main.login) {
				all.sendMessage(ChatColor.translateAlternateColorCodes('&', Lang.getString("MSG.PREFIX"))
						+ Lang.getString("MSG.STAFF.LOGOUT.PREFIX")
						+ p.getDisplayName()
						+ Lang.getString("MSG.STAFF.LOGOUT.SUFFIX"));
			}
		}
	}
}
