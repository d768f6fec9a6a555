/*
 * Tries an automatic team-chat login for each player who finishes joining the proxy with
 * teamchat.use; players without that permission are left alone.
 */
package de.lanrerex.staffchat.Listener;

import de.lanrerex.staffchat.Main.Main;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class JoinListener implements Listener {

	@EventHandler
	public void onJoin(PostLoginEvent e) {
		ProxiedPlayer p = e.getPlayer();
		if (p.hasPermission("teamchat.use"))
			Main.getInstance().get_tc().try_auto_login(p);
	}
}
