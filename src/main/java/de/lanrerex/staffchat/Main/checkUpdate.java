/*
 * Compares the plugin's version with the one published on SpigotMC and reports whether they
 * differ. The constructor runs the check once at creation, logs the outcome and stores itself in a
 * static field, so getUp and isAvailable can read the result later; check reruns it. When
 * update-info is false no request is made and no update is reported. A successful fetch also syncs
 * the config's VERSION with the local version.
 */
package de.lanrerex.staffchat.Main;

import de.melvavia.staffchat.util.Config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import net.md_5.bungee.api.plugin.Listener;

public class checkUpdate implements Listener {
    private static checkUpdate Up;

    /**
     * The request URL is this prefix with id appended.
     */
    private String url = "https://api.spigotmc.org/legacy/update.php?resource=";
    private String id = "94846";
    private boolean isAvailable;

    public checkUpdate() {
        Up = this;
        if (!Config.getBoolean("update-info")) {
            isAvailable = false;
            return;
        }
        // Runs synchronously, so construction waits for the HTTP response.
        isAvailable = checkUpdate();
        if (isAvailable) {
            System.err.println("[OWNSTAFFZone] The local Plugin Version is not the same as on Spigot. It is recommend to update your current Version to the newest Version from Spigot.");
        } else {
            System.out.println("[OWNSTAFFZone] Plugin Version is up to date.");
        }
    }

    public static checkUpdate getUp() {
        return Up;
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    public void check() {
        isAvailable = checkUpdate();
    }

    private boolean checkUpdate() {
        // Checked again here so later calls to check also honour the current setting.
        if (!Config.getBoolean("update-info")) {
            return false;
        }
        try {
            String localVersion = Main.langVersion;

            HttpsURLConnection connection = (HttpsURLConnection) new URL(url + id).openConnection();
            connection.setRequestMethod("GET");
            // Only the first line of the response is read as the remote version.
            String remoteVersion = new BufferedReader(new InputStreamReader(connection.getInputStream())).readLine();

            // Runs only after the request succeeded, because an IOException above skips it.
            if (!Config.getString("VERSION").equals(localVersion)) {
                Config.setString("VERSION", localVersion);
            }
            // "0.5.2-snapshot" against "0.5.2-SNAPSHOT" counts as equal; any other difference,
            // including an older remote version, reports an update.
            if (localVersion.equalsIgnoreCase(remoteVersion)) {
                return false;
            } else {
                System.out.println("========");
                System.out.println("Spigot-Version | " + remoteVersion + " ||| Local-Version | " + localVersion);
                System.out.println("========");
                Main.remoteVersion = remoteVersion;
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
