/*
 * Wraps the ViewerEditor that raised a UI event, fixed at construction, for UiEventListener
 * callbacks to inspect.
 */
package com.pelvivan.kickelhahn.core.ui.event;

import com.pelvivan.kickelhahn.core.ui.viewereditor.ViewerEditor;

public final class UiEvent
{
    private ViewerEditor editor;

    public UiEvent(ViewerEditor editor)
    {
        this.editor = editor;
    }

    public final ViewerEditor getEditor()
    {
        return editor;
    }
}
