/*
 * Contract of the password module. It checks a typed password and decides who may change whose
 * password, with the target given as a player, a UUID, a name or oneself, and then changes it. It
 * also decides who may log others out and whether auto-login is allowed, and offers hooks for
 * login, logout, activity and shutdown.
 */
package de.melvavia.staffchat.interfaces;

import java.util.UUID;

import net.md_5.bungee.api.connection.ProxiedPlayer;

/**
 * A password module: checks and changes the passwords of the Teamchat and decides on autologin.
 */
public interface IPassWdM {

	boolean provePW(ProxiedPlayer p, String pw);

	boolean allow_edit_pw(ProxiedPlayer p, UUID uuid);

	boolean allow_edit_pw(ProxiedPlayer p, ProxiedPlayer target);

	boolean allow_edit_pw(ProxiedPlayer p);

	boolean allow_edit_pw(ProxiedPlayer p, String name);

	boolean edit_pw(ProxiedPlayer p, ProxiedPlayer target, String newPW);

	boolean edit_pw(ProxiedPlayer p, UUID uuid, String newPW);

	boolean edit_pw(ProxiedPlayer p, String name, String newPW);

	boolean edit_pw(ProxiedPlayer p, String newPW);

	boolean can_log_out(ProxiedPlayer p, String name);

	boolean can_log_out(ProxiedPlayer p, ProxiedPlayer target);

	boolean can_auto_login(ProxiedPlayer p);

	void login(ProxiedPlayer p);

	void logout(ProxiedPlayer p);

	void did_something(ProxiedPlayer p);

	void on_Disable();
}
