/*
 * Ties one pin to a LogicSolver in one direction or both. bitIndex picks the input position that
 * setValue writes, and solverIndex picks the result position that getValue reads and that the
 * solver uses when it pushes changes back through setPinValue. Either index set to -1 turns off
 * that direction.
 */
package com.pelvivan.kickelhahn.core.elements.logic;

import com.pelvivan.kickelhahn.core.elements.pin.Pin;
import com.pelvivan.kickelhahn.core.formats.ssbdd.VariableException;

public final class LogicNode {

    private Pin pin;

    private int bitIndex;

    private int solverIndex;

    private LogicSolver solver;

    public LogicNode(Pin pin, LogicSolver solver, int bitIndex, int solverIndex) {

        this.solver = solver;
        this.pin = pin;
        this.bitIndex = bitIndex;
        this.solverIndex = solverIndex;

        // Registers itself on the pin so the pin can reach the solver.
        pin.setLogicElement(this);

        // Only nodes that can read a result are bound, so only they receive change notices.
        if (solverIndex != -1) solver.addBinding(this);

    }

    public final char getValue() {
        // A write-only node has no result to read, so it reports 'X'.
        if (solverIndex == -1) return 'X';
        else return this.solver.valueAt(solverIndex);
    }

    public final void setValue(char value) throws VariableException {
        if (bitIndex == -1) return;
        solver.assign(value, bitIndex);
    }

    public final int getSolverIndex() {
        return solverIndex;
    }

    public final void setPinValue(char value) {
        pin.setStoredValue(value);
    }

}
