package com.pelvivan.kickelhahn.core.manager.tap;

/**
 * <code>TapStateListener</code> allows to receive global tap events
 */
public interface TapStateListener {

    /**
     * Handles TAP event
     * Passes event that came from the controller
     */
    public void onEvent(TapEvent event);

}
