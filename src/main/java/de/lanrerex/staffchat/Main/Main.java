/*
 * Starts and stops a BungeeCord staff-chat plugin. On enable it registers bStats metrics, keeps
 * itself in static fields, loads the config and picks a Debug or NoDebug logger, runs the Spigot
 * update check, and builds the TeamChat command with a password manager chosen by sec-level. It
 * also registers the join and leave listeners and writes the config back. On disable it saves the
 * config, shuts TeamChat down and unregisters everything. It also sends each player in login an
 * automatic logout message. The static debug and dev helpers forward to the logger chosen at load
 * time.
 */
package de.lanrerex.staffchat.Main;

import de.melvavia.staffchat.interfaces.IDebug;
import de.melvavia.staffchat.util.Config;
import de.melvavia.staffchat.util.Lang;
import de.melvavia.staffchat.util.LanguageFileManager;
import de.melvavia.staffchat.util.debug.Debug;
import de.melvavia.staffchat.util.debug.NoDebug;
import de.melvavia.staffchat.util.pwdm.PassWdM;
import de.melvavia.staffchat.util.pwdm.PassWdMS0;
import de.lanrerex.staffchat.Commands.TeamChat;
import de.lanrerex.staffchat.Listener.JoinListener;
import de.lanrerex.staffchat.Listener.LeaveListener;
import org.bstats.bungeecord.Metrics;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;

public class Main extends Plugin {
    /**
     * Players listed here get the automatic staff logout message in onDisable, after which the
     * list is replaced by an empty one.
     */
    public static ArrayList<ProxiedPlayer> login = new ArrayList<>();
    private static Main plugin;
    public static Main instance;
    public static IDebug debug;
    /**
     * Compared with the Spigot version in checkUpdate and written to the config key VERSION; its
     * last dash-separated part decides getType.
     */
    public static String langVersion = "0.5.2-SNAPSHOT";
    /**
     * Stays null unless an update check finds a differing Spigot version.
     */
    public static String remoteVersion;

    public String getType() {
        // For "0.5.2-SNAPSHOT" the last part after splitting on "-" is "snapshot", giving
        // "SNAPSHOT"; "5.2.2" has no dash, so the whole string falls to default and gives
        // "stable".
        switch (langVersion.split("-")[langVersion.split("-").length - 1].toLowerCase()) {
            case "snapshot":
            /*
            Snapshot is labeled after the version-number -> x.x.x-SNAPSHOT
             */
                return "SNAPSHOT";
            case "beta":
            /*
            Beta is labeled after the version-number -> x.x.x-beta
             */
                return "BETA";
            default:
            /*
            Default is a stable version -> e.g. 5.2.2
             */
                return "stable";
        }
    }

    private TeamChat tc;
    private final boolean dev = false;

    @Override
    @Deprecated
    public void onEnable() {
        final int pluginId = 15893;
        new Metrics(this, pluginId);
        plugin = this;
        instance = this;
        // Must run before the Config reads below, because Config.init happens inside it.
        initConf();
        // Both branches construct checkUpdate; with update-info false its constructor returns
        // before any network request, so only the console header differs.
        if (Config.getBoolean("update-info"))
            checkForUpdates();
        else new checkUpdate();
        // A sec-level of 0 selects PassWdMS0; any other value selects PassWdM.
        if (Config.getInt("sec-level") == 0) {
            tc = new TeamChat(new PassWdMS0());
        } else {
            tc = new TeamChat(new PassWdM());
        }
        getProxy().getPluginManager().registerCommand(this, tc);
        getProxy().getPluginManager().registerListener(this, new LeaveListener());
        getProxy().getPluginManager().registerListener(this, new JoinListener());
        // Writes the config back, including a VERSION value the update check may have changed.
        saveConfig();
    }

    private void initConf() {
        // Debug is the default and stays in place if DEBUGMODE is true or loading throws before
        // the check.
        debug = new Debug();
        try {
            Configuration c = LanguageFileManager.getConfig("config", true);
            Config.init(c);
            if (!c.getBoolean("DEBUGMODE"))
                debug = new NoDebug();
            Lang.init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Configuration getYMLFile(String name)
            throws IOException {
        return LanguageFileManager.getLangFiles(name);
    }

    public static Configuration getLangFile(String name)
            throws IOException {
        return LanguageFileManager.getLangFiles(name);
    }

    @Override
    public void onDisable() {
        saveConfig();
        tc.on_Disable();
        getProxy().getPluginManager().unregisterCommands(this);
        getProxy().getPluginManager().unregisterListeners(this);
        for (ProxiedPlayer p : login) {
            p.sendMessage(Lang.getString("MSG.PREFIX") + Lang.getString("MSG.STAFF.LOGOUT.AUTO"));
        }
        // A fresh list is assigned rather than clearing the old one.
        login = new ArrayList<>();
    }

    public void saveConfig() {
        try {
            File tfile = new File(getPlugin().getDataFolder(),
                    "config.yml");
            // Overwrites config.yml with the formatted text from Config; any error is printed and
            // the file may be left partly written.
            String content = Config.getFormated();
            FileWriter w = new FileWriter(tfile);
            for (char ch : content.toCharArray()) {
                w.append(ch);
            }
            w.flush();
            w.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Main getPlugin() {
        return plugin;
    }

    @Deprecated
    private void checkForUpdates() {
        getProxy().getConsole().sendMessage("[OWNSTAFFZone] checking for Updates");
        getProxy().getConsole().sendMessage("");
        new checkUpdate();
    }

    public TeamChat get_tc() {
        return tc;
    }

    public static Main getInstance() {
        return instance;
    }

    /**
     * Output depends on the IDebug picked in initConf: NoDebug when DEBUGMODE is false.
     */
    public static void debug(String s) {
        debug.debug(s);
    }

    public static void dev(String s) {
        debug.dev(s);
    }

}
