/*
 * Handles the /tc proxy command for staff chat: a player with teamchat.use logs in with a
 * password, and only then can use the other subcommands and free text. execute sends the first
 * argument to the private handlers. The login, logout, list and chat paths all read or change the
 * shared Main.login collection, which decides who counts as logged in and who gets chat and join
 * or leave notices. Password checks, edits and auto-login decisions go to the IPassWdM in passWdM,
 * and try_auto_login is a second way into Main.login without a typed password.
 */
package de.lanrerex.staffchat.Commands;

import de.melvavia.staffchat.interfaces.IPassWdM;
import de.melvavia.staffchat.util.Config;
import de.melvavia.staffchat.util.Lang;
import de.lanrerex.staffchat.Main.Main;

import java.util.Arrays;
import java.util.UUID;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class TeamChat extends Command {

	/**
	 * Module that handles password checks and edits; it is only assigned through setPassWdM, so
	 * the null-player probe runs on every module set.
	 */
	private IPassWdM passWdM;

	public TeamChat(IPassWdM passWdM) {
		super("tc");
		setPassWdM(passWdM);
	}

	public void execute(CommandSender sender, String[] args) {
		if (sender instanceof ProxiedPlayer) {
			ProxiedPlayer p = (ProxiedPlayer) sender;

			if (p.hasPermission("teamchat.use")) {

				if (args.length > 0) {

					// login is matched before the Main.login check because a logged-out player
					// must be able to run it; returning here also keeps its password argument out
					// of the debug line below.
					if(args[0].equalsIgnoreCase("login")){
						loginPlayer(p, args);
						return;
					}

					Main.debug(sender + " executes command with args: " + Arrays.toString(args));

					// Every other subcommand and plain chat need an existing login; other players
					// get MSG.MUSTLOGGEDIN.
					if (Main.login.contains(p)) {

						switch (args[0].toLowerCase()) {

							case "logout":
								logoutPlayer(p, args);
								return;
							case "help":
								p.sendMessage(Lang.getString("MSG.PREFIX") + Lang.getString("MSG.HELP"));
								return;
							case "list":
								listPlayers(p, args);
								return;
							case "setpw":
							case "chpw":
								setpw(p, args);
								return;
							case "chlang":
							case "setlang":
								chlang(p, args);
								return;
							case "ping":
								p.sendMessage("pong: " + p.getPing());
								return;
							// Any first word not listed above is treated as chat text: the whole
							// argument array, args[0] included, is joined and sent to each
							// logged-in member that also has teamchat.see.
							default:
								if (Main.login.contains(p)) {
									for (ProxiedPlayer all : Main.login) {
										if (all.hasPermission("teamchat.see")){
											// Each word gets a leading space, so args [hi, all]
											// become " hi all" after MSG.TAG.
											String nachricht = "";
											for (String s : args)
												nachricht = nachricht + " " + s;
											all.sendMessage(ChatColor.translateAlternateColorCodes(
													'&', Lang.getString("MSG.PREFIX")) + "§b§l"
													+ p.getDisplayName()
													+ Lang.getString("MSG.TAG")
													+ nachricht);
										}
									}
								} else {

									p.sendMessage(ChatColor
											.translateAlternateColorCodes('&',
													Lang.getString("MSG.PREFIX"))
											+ Lang.getString("MSG.MUSTLOGGEDIN"));

								}
								break;
						}
					} else {
						p.sendMessage(Lang.getString("MSG.PREFIX")
								+ Lang.getString("MSG.MUSTLOGGEDIN"));
					}
				}else{
					// A bare /tc shows the help text.
					p.sendMessage(ChatColor.translateAlternateColorCodes('&', Lang.getString("MSG.PREFIX"))
							+ Lang.getString("MSG.HELP"));
				}
			} else {
				p.sendMessage(ChatColor.translateAlternateColorCodes('&', Lang.getString("MSG.PREFIX"))
						+ Lang.getString("MSG.NOPERMS"));
			}
		}else{
			// Console and other non-player senders are refused.
			sender.sendMessage("§cMust be a player!");
		}
	}

	private void chlang(ProxiedPlayer p, String[] args) {
		// Changing the language affects every player, so it requires teamchat.admin and exactly
		// one language argument.
		if(!p.hasPermission("teamchat.admin")){
			p.sendMessage(Lang.getString("MSG.PREFIX") + Lang.getString("MSG.NOPERMS"));
			return;
		}
		if (args.length == 1)
			p.sendMessage(Lang.getString("MSG.PREFIX") + Lang.getString("MSG.PROVIDELANGUAGE"));
		else if (args.length == 2){
			if (args[1].equals("config")) 
				p.sendMessage("You shouldn't use the language \"config\", because it is probably empty.\n Easteregg activated");
			// The previous value is kept so a RuntimeException from Lang.init can roll Config back
			// to it.
			String old_lang = Config.getString("Language");
			Config.setString("Language",args[1]);
			try {
				// A false result still keeps the new language, but the two outdated-language
				// notices are sent first.
				if (!Lang.init()){ // Init is already being called
					p.sendMessage(Lang.getString("MSG.PREFIX") + Lang.getString("MSG.OUTDATEDLANGUAGE"));
					p.sendMessage(Lang.getString("MSG.PREFIX") + Lang.getString("MSG.OUTDATEDLANGUAGE2"));
					p.sendMessage(Lang.getString("MSG.PREFIX") + Lang.getString("MSG.LANGCHANGED"));
				} else 
					p.sendMessage(Lang.getString("MSG.PREFIX") + Lang.getString("MSG.LANGCHANGED"));
			} catch (RuntimeException e) {
				Config.setString("Language",old_lang);
				p.sendMessage(Lang.getString("MSG.PREFIX") + Lang.getString("MSG.INVALIDLANGUAGE"));
			}
			// The config is saved on both paths, so after a failure it stores the restored old
			// language.
			Main.getInstance().saveConfig();
			Lang.init(); //Reinit due to language change to change the prefix for error msg
		} else
			p.sendMessage(Lang.getString("MSG.PREFIX") + Lang.getString("MSG.INVALIDARGS"));
	}

	private void setpw(ProxiedPlayer p, String[] args) {
		// The argument count picks the form: one new password sets the caller's own password, or a
		// target given as UUID or name is followed by the new password.
		if(args.length == 1)
			p.sendMessage(Lang.getString("MSG.PREFIX") + Lang.getString("MSG.PWCHANGER.PROVIDEPASSWORD"));
		else if (args.length == 2){
			// With PassWdM, allow_edit_pw(p) is true for every player, so a player can always
			// change their own password.
			if (passWdM.allow_edit_pw(p)){
				if (passWdM.edit_pw(p, args[1])){
					p.sendMessage(Lang.getString("MSG.PREFIX") + Lang.getString("MSG.PWCHANGER.PWCHANGED"));
				} else {
					Main.debug(p + args[0] + args[1]);
					p.sendMessage("PLease report this error to the devs.");
				}
			} else 
				p.sendMessage(Lang.getString("MSG.PREFIX") + Lang.getString("MSG.PWCHANGER.NOPERM"));
			return;
		} else if (args.length == 3) {
			try {
				// UUID.fromString throws IllegalArgumentException for text that is not a UUID.
				// That exception, or any exception from the UUID edit itself, sends control to the
				// name-based overload in the catch.
				UUID uuid = UUID.fromString(args[1]);
				if (passWdM.edit_pw(p,uuid,args[2])){
					Main.dev(p + args[0] + args[1] + args[2]);
					p.sendMessage( Lang.getString("MSG.PWCHANGER.PWCHANGED"));
				} else {
					Main.debug(p + args[0] + args[1] + args[2]);
					p.sendMessage(Lang.getString("MSG.INVALIDARGS"));
				}
			} catch (Exception e){
				// With PassWdM the name overload sends MSG.PWCHANGER.NAME and returns false, so
				// the caller also gets MSG.INVALIDARGS.
				if (passWdM.edit_pw(p,args[1], args[2])){
					Main.dev(p + args[0] + args[1] + args[2]);
					p.sendMessage(Lang.getString("MSG.PWCHANGER.PWCHANGED"));
				} else {
					Main.debug(p + args[0] + args[1] + args[2]);
					p.sendMessage(Lang.getString("MSG.INVALIDARGS"));
				}
			}
		} else {
			Main.debug(p + Arrays.toString(args));
			p.sendMessage(Lang.getString("MSG.PREFIX") + Lang.getString("MSG.INVALIDARGS"));
		}
	}

	private void listPlayers(ProxiedPlayer p, String[] args) {
		if (Main.login.contains(p)) {
			p.sendMessage("");
			// The header, and the identical footer, use the prefix minus its last two characters,
			// so MSG.PREFIX needs at least two characters or substring throws
			// StringIndexOutOfBoundsException.
			p.sendMessage(ChatColor
					.translateAlternateColorCodes('&',
							Lang.getString("MSG.PREFIX"))
					+ Lang.getString("MSG.PH1")
					+ ChatColor
					.translateAlternateColorCodes('&',
							Lang.getString("MSG.PREFIX")
							.substring(
									0,
									Lang.getString("MSG.PREFIX")
									.length() - 2))
					+ Lang.getString("MSG.PH2"));
			// Prints one line per logged-in member, showing the member's name and current server.
			for (ProxiedPlayer all : Main.login) {

				TextComponent component = new TextComponent(
						TextComponent.fromLegacyText(
								ChatColor
								.translateAlternateColorCodes(
										'&',
										Lang.getString("MSG.PREFIX")
										+ "§c"
										+ all.getName()
										+ Lang.getString("MSG.LOGGEDINON")
										+ all.getServer()
										.getInfo().getName())));
				// Clicking the line makes the viewer run /server with that member's current server
				// name.
				component.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND,"/server "+all.getServer().getInfo().getName()));

				p.sendMessage(component);

			}
			p.sendMessage(ChatColor
					.translateAlternateColorCodes('&',
							Lang.getString("MSG.PREFIX"))
					+ Lang.getString("MSG.PH1")
					+ ChatColor
					.translateAlternateColorCodes('&',
							Lang.getString("MSG.PREFIX")
							.substring(
									0,
									Lang.getString("MSG.PREFIX")
									.length() - 2))
					+ Lang.getString("MSG.PH2"));
		} else {
			p.sendMessage(ChatColor.translateAlternateColorCodes('&',
					Lang.getString("MSG.PREFIX"))
					+ Lang.getString("MSG.MUSTLOGGEDIN"));
		}
	}

	private void logoutPlayer(ProxiedPlayer p, String[] args) {
		if (Main.login.contains(p)) {

			// p is removed before the notice loop, so only the remaining members are told, not p.
			Main.login.remove(p);
			p.sendMessage(ChatColor.translateAlternateColorCodes('&',
					Lang.getString("MSG.PREFIX"))
					+ Lang.getString("MSG.STAFF.LOGOUT.SELF"));

			if (!Main.login.contains(p)) {
				// Online players are filtered by membership, so members who went offline are
				// skipped.
				for (ProxiedPlayer all : BungeeCord.getInstance().getPlayers()) {
					if (Main.login.contains(all)) {
						all.sendMessage(ChatColor
								.translateAlternateColorCodes('&',
										Lang.getString("MSG.PREFIX"))
								+ Lang.getString("MSG.STAFF.LOGOUT.PREFIX")
								+ p.getDisplayName()
								+ Lang.getString("MSG.STAFF.LOGOUT.SUFFIX"));
					}

				}
			}
		} else {
			p.sendMessage(ChatColor.translateAlternateColorCodes('&',
					Lang.getString("MSG.PREFIX"))
					+ Lang.getString("MSG.STAFF.LOGOUT.ALREADY"));
		}
	}

	private void loginPlayer(ProxiedPlayer p, String[] args) {
		if (!Main.login.contains(p)) {
			if(args.length != 2)
				p.sendMessage(Lang.getString("MSG.PREFIX") + Lang.getString("MSG.HELP"));
			else {

				// A wrong password returns before any state changes.
				if(!passWdM.provePW(p,args[1])){
					p.sendMessage(Lang.getString("MSG.PREFIX") + Lang.getString("MSG.WRONGPASSWORD"));
					return;
				}

				passWdM.login(p);
				// p is added before the broadcast loop, so p gets the join notice in addition to
				// STAFF.LOGIN.SELF.
				Main.login.add(p);
				Main.debug(p + " logged in ");

				p.sendMessage(ChatColor
						.translateAlternateColorCodes('&',
								Lang.getString("MSG.PREFIX"))
						+ Lang.getString("MSG.STAFF.LOGIN.SELF"));
				for (ProxiedPlayer all : BungeeCord.getInstance().getPlayers()) {
					if (Main.login.contains(all)) {
						all.sendMessage(ChatColor
								.translateAlternateColorCodes(
										'&',
										Lang.getString("MSG.PREFIX")
										+ Lang.getString("MSG.STAFF.LOGIN.PREFIX")
										+ p.getDisplayName()
										+ Lang.getString("MSG.STAFF.LOGIN.SUFFIX")));
					}

				}
			}
		} else {
			p.sendMessage(ChatColor.translateAlternateColorCodes('&',
					Lang.getString("MSG.PREFIX"))
					+ Lang.getString("MSG.STAFF.LOGIN.ALREADY"));
		}
	}

	public void setPassWdM(IPassWdM passWdM) {
		this.passWdM = passWdM;
		// A failed probe only prints a console warning; the module is stored and used either way.
		if(!test_pwdm(passWdM)){
			String unsafe_PWdM = "YOUR ARE USING AN INSECURE CONFIG OF TEAMCHAT OR AN UNSECURE PassWdM\n\nUSE IT AT YOUR OWN RISK, AND DON'T EXPECT HELP FOR THINGS THAT HAPPEN BECAUSE OF THIS CONFIGURATION.";

			System.out.println(unsafe_PWdM);
		}
	}

	/**
	 * Tests whether the Password module grants autologin or password editing to a missing player.
	 * Exceptions thrown by the module are ignored.
	 * 
	 * @param pwdm which is tested
	 * @return false if a null player could autologin or edit passwords
	 */
	private boolean test_pwdm(IPassWdM pwdm) {
		try{
			// With PassWdM this throws NullPointerException at p.getUniqueId(), which is ignored,
			// so the probe continues.
			if (pwdm.can_auto_login(null))
				return false;
		} catch (Exception e){
		}
		try{
			// The cast selects the ProxiedPlayer overload. With PassWdM both calls call
			// hasPermission on null and throw, which is swallowed, so the probe returns true.
			if (pwdm.allow_edit_pw(null, "") || pwdm.allow_edit_pw(null, (ProxiedPlayer) null))
				return false;
		} catch (Exception e){
		}
		return true;
	}

	public void on_Disable() {
		// Shutdown is passed on to the module; PassWdM writes pws.xml here.
		passWdM.on_Disable();
	}

	public IPassWdM getPassWdM() {
		return passWdM;
	}

	/**
	 * Lets a ProxiedPlayer try to autologin
	 *
	 * @return true if you could get into Teamchat using this method.
	 */
	public boolean try_auto_login(ProxiedPlayer p){
		// The module alone decides; a player already in Main.login gets false and no second
		// notice.
		if(passWdM.can_auto_login(p)){
			if(!Main.login.contains(p)){
				passWdM.login(p);
				Main.login.add(p);

				p.sendMessage(ChatColor
						.translateAlternateColorCodes('&',
								Lang.getString("MSG.PREFIX"))
						+ Lang.getString("MSG.STAFF.LOGIN.SELF"));
				for (ProxiedPlayer all : BungeeCord.getInstance().getPlayers()) {
					if (Main.login.contains(all)) {
						all.sendMessage(ChatColor
								.translateAlternateColorCodes(
										'&',
										Lang.getString("MSG.PREFIX")
										+ Lang.getString("MSG.STAFF.LOGIN.PREFIX")
										+ p.getDisplayName()
										+ Lang.getString("MSG.STAFF.LOGIN.SUFFIX")));
					}

				}

				return true;
			}
		}

		return false;
	}

}
