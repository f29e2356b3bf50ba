/*
 * Callback for objects notified with a UiEvent naming its source editor.
 */
package com.pelvivan.kickelhahn.core.ui.event;

public interface UiEventListener
{
    void onViewerEvent(UiEvent uiEvent);
}
