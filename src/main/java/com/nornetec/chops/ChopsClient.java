/*
 * Declares the client API: listener registration, queries for overall progress and state, and
 * paired check and fire methods for per-DLC commands, keyed by a binding key, and for overall
 * commands.
 */
package com.nornetec.chops;

import com.nornetec.chops.clientmodel.ChopsState;
import com.nornetec.chops.clientmodel.ChopsStateListener;
import com.nornetec.chops.clientmodel.DlcCommand;
import com.nornetec.chops.clientmodel.OverallCommand;
import com.nornetec.chops.progress.Progress;
import com.nornetec.chops.values.ChopsDlcToProductBindingKey;

/**
 * The main client access API into the Chops client.
 * 
 */
public interface ChopsClient {

	void addListener(ChopsStateListener listener);

	void removeListener(ChopsStateListener listener);

	Progress getOverallProgress();

	/**
	 * Check matching the fireCommand below for the same key and command.
	 */
	boolean canFireCommand(ChopsDlcToProductBindingKey dlc, DlcCommand command);

	void fireCommand(ChopsDlcToProductBindingKey dlc, DlcCommand command);

	void fireCommand(OverallCommand system);

	boolean canFireCommand(OverallCommand system);

	ChopsState getState();
}
