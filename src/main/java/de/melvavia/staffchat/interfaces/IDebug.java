/*
 * Two debug-output channels; Debug prints them and NoDebug drops them.
 */
package de.melvavia.staffchat.interfaces;

public interface IDebug {

	void debug(String s);

	void dev(String s);
}
