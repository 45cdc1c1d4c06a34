// Stand-in for the Easemob chat SDK class com.easemob.EMEventListener (the real SDK can't be had).
package com.easemob;

/**
 * Receives the events it was registered for through EMChatManager.registerEventListener.
 */
public interface EMEventListener {

	void onEvent(EMNotifierEvent event);
}
