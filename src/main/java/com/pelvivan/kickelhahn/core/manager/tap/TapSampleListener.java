package com.pelvivan.kickelhahn.core.manager.tap;

/**
 * <code>TapSampleListener</code> allows to receive TAP results
 */
public interface TapSampleListener {

    /**
     * Handles TAP results
     * Passes result together with event that has initiated result
     */
    public void onEventResult(TapEvent event, TapResult result);

}
