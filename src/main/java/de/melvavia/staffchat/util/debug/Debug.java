package de.melvavia.staffchat.util.debug;

import de.melvavia.staffchat.interfaces.IDebug;

/**
 * Prints debug and developer lines to the console (DEBUGMODE: true).
 */
public class Debug implements IDebug {

	@Override
	public void debug(String s) {
		// SettingsIT matches this "[OWNSTAFFZone] [DEBUG]" prefix.
		System.out.println("[OWNSTAFFZone] [DEBUG] " + s);
	}

	@Override
	public void dev(String s) {
		System.out.println("[OWNSTAFFZone] [DEV] " + s);
	}
}
