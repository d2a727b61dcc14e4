/*
 * Callback handed a ChopsTransition; ChopsClientConfig keeps these listeners in an ordered list.
 */
package com.nornetec.chops.clientmodel;

public interface ChopsStateListener {

    void onTransition(ChopsTransition transition);
}
