/*
 * Declares a final PositionalCellEditor subtype that adds no members of its own.
 */
package com.pelvivan.kickelhahn.core.ui.svf;

final class DefaultStatePanel extends PositionalCellEditor {
}
