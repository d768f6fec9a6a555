/*
 * Discards both debug channels, so callers can log unconditionally without printing anything.
 */
package de.melvavia.staffchat.util.debug;

import de.melvavia.staffchat.interfaces.IDebug;

/**
 * Prints nothing (DEBUGMODE: false).
 */
public class NoDebug implements IDebug {

	@Override
	public void debug(String s) {
	}

	@Override
	public void dev(String s) {
	}
}
