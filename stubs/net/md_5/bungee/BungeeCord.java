/*
 * Stand-in for BungeeCord, the proxy that hosts this plug-in: no registry serves it. It is not the
 * real proxy and opens no connection. It loads the jars in a plugins folder with the API's own
 * PluginManager, and its console lets players join, run commands and leave. Members that the
 * plug-in does not call throw UnsupportedOperationException (getScheduler too, so bStats sends nothing).
 */
package net.md_5.bungee;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class BungeeCord extends ProxyServer {

    private final File pluginsFolder;
    private final Map<String, ProxiedPlayer> players = new LinkedHashMap<>();
    private final CommandSender console = sender(CommandSender.class, "CONSOLE", null, Collections.<String>emptyList());
    private final Logger logger = Logger.getLogger("BungeeCord");
    private PluginManager pluginManager;
    private SpigotUpdateApi spigot;

    public BungeeCord(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
        setInstance(this);
    }

    public static BungeeCord getInstance() {
        return (BungeeCord) ProxyServer.getInstance();
    }

    public static void main(String[] args) throws Exception {
        BungeeCord host = new BungeeCord(new File("plugins"));
        host.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("end")) {
            host.console(line);
        }
        host.end();
        System.exit(0);
    }

    /** Loads and enables every plug-in in the plugins folder, as BungeeCord does at its start. */
    public void start() throws Exception {
        String latest = System.getProperty("spigot.latest");
        if (latest != null) {
            if (spigot == null) {
                spigot = new SpigotUpdateApi();
            }
            spigot.versions.put("94846", latest);
        }
        pluginManager = new PluginManager(this);
        pluginManager.detectPlugins(pluginsFolder);
        pluginManager.loadPlugins();
        pluginManager.enablePlugins();
    }

    /** Disables every plug-in, as BungeeCord does when it stops. */
    public void end() {
        // Only calls onDisable, unlike BungeeCord's stop, which also disconnects every player.
        for (Plugin plugin : pluginManager.getPlugins()) {
            plugin.onDisable();
        }
    }

    /** Runs one console line: {@code join NAME SERVER [PERMISSION...]}, {@code leave NAME}, {@code NAME /COMMAND [ARGS...]} or a console command. */
    public void console(String line) {
        String[] words = line.trim().split(" +");
        if (words[0].equals("join") && words.length > 2) {
            ProxiedPlayer player = sender(ProxiedPlayer.class, words[1], words[2], Arrays.asList(words).subList(3, words.length));
            players.put(words[1], player);
            System.out.println(words[1] + " joined, UUID " + player.getUniqueId());
            pluginManager.callEvent(new PostLoginEvent(player, null, (event, error) -> { }));
        } else if (words[0].equals("leave") && words.length == 2) {
            pluginManager.callEvent(new PlayerDisconnectEvent(players.get(words[1])));
            players.remove(words[1]);
        } else if (words.length > 1 && words[1].startsWith("/")) {
            pluginManager.dispatchCommand(players.get(words[0]), line.trim().substring(words[0].length()).trim().substring(1));
        } else {
            pluginManager.dispatchCommand(console, line.trim());
        }
    }

    /** A player or the console: prints each message it receives as {@code [NAME] text}. */
    private static <T> T sender(Class<T> type, String name, String server, List<String> permissions) {
        // This is the offline-mode UUID derived from the name; BungeeCord gives players in online
        // mode their account's UUID instead.
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            switch (method.getName()) {
                case "getName":
                case "getDisplayName":
                case "toString":
                    return name;
                case "getUniqueId":
                    return uuid;
                case "hasPermission":
                    // Only the permissions named on the join line count; BungeeCord also fires a
                    // PermissionCheckEvent that listeners can change, and this skips it.
                    return permissions.contains(args[0]);
                case "getPing":
                    // Always 0, unlike BungeeCord, where getPing reports the player's measured
                    // latency.
                    return 0;
                case "getServer":
                    return answer(Server.class, answer(ServerInfo.class, server));
                case "sendMessage":
                    print(name, args[0]);
                    return null;
                case "equals":
                    return self == args[0];
                case "hashCode":
                    return System.identityHashCode(self);
                default:
                    throw new UnsupportedOperationException(method.getName());
            }
        }));
    }

    private static void print(String name, Object message) {
        if (message instanceof BaseComponent) {
            BaseComponent component = (BaseComponent) message;
            message = component.toLegacyText() + (component.getClickEvent() == null ? ""
                    : "  (click: " + component.getClickEvent().getAction() + " " + component.getClickEvent().getValue() + ")");
        }
        System.out.println("[" + name + "] " + ChatColor.stripColor(String.valueOf(message)));
    }

    /** An object of the type whose every method returns the value. */
    private static <T> T answer(Class<T> type, Object value) {
        InvocationHandler handler = (self, method, args) -> value;
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler));
    }

    private static <T> T unsupported() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getName() {
        return "BungeeCord";
    }

    @Override
    public String getVersion() {
        // A fixed text, unlike BungeeCord, which returns its own build version.
        return "stand-in";
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public Collection<ProxiedPlayer> getPlayers() {
        return Collections.unmodifiableCollection(players.values());
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public CommandSender getConsole() {
        return console;
    }

    @Override
    public File getPluginsFolder() {
        return pluginsFolder;
    }

    @Override
    public Collection<String> getDisabledCommands() {
        return Collections.emptyList();
    }

    @Override
    public ProxyConfig getConfig() {
        // Every method of this ProxyConfig returns false whatever its return type, unlike
        // BungeeCord's, which holds the values from its config.yml.
        return answer(ProxyConfig.class, false);
    }

    // not served
    @Override public String getTranslation(String name, Object... args) { return unsupported(); }
    /**
     * BungeeCord returns null when no such player is online; here the call throws instead.
     */
    @Override public ProxiedPlayer getPlayer(String name) { return unsupported(); }
    @Override public ProxiedPlayer getPlayer(UUID uuid) { return unsupported(); }
    @Override public Map<String, ServerInfo> getServers() { return unsupported(); }
    @Override public ServerInfo getServerInfo(String name) { return unsupported(); }
    @Override public ConfigurationAdapter getConfigurationAdapter() { return unsupported(); }
    @Override public void setConfigurationAdapter(ConfigurationAdapter adapter) { unsupported(); }
    @Override public ReconnectHandler getReconnectHandler() { return unsupported(); }
    @Override public void setReconnectHandler(ReconnectHandler handler) { unsupported(); }
    @Override public void stop() { unsupported(); }
    @Override public void stop(String reason) { unsupported(); }
    @Override public void registerChannel(String channel) { unsupported(); }
    @Override public void unregisterChannel(String channel) { unsupported(); }
    @Override public Collection<String> getChannels() { return unsupported(); }
    @Override public String getGameVersion() { return unsupported(); }
    @Override public int getProtocolVersion() { return unsupported(); }
    @Override public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { return unsupported(); }
    @Override public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { return unsupported(); }
    @Override public TaskScheduler getScheduler() { return unsupported(); }
    @Override public int getOnlineCount() { return unsupported(); }
    @Override public void broadcast(String message) { unsupported(); }
    @Override public void broadcast(BaseComponent... message) { unsupported(); }
    @Override public void broadcast(BaseComponent message) { unsupported(); }
    @Override public Collection<ProxiedPlayer> matchPlayer(String match) { return unsupported(); }
    @Override public Title createTitle() { return unsupported(); }
    @Override public Unsafe unsafe() { return unsupported(); }
}
