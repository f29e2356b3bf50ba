/*
 * Computes a logic block's outputs from its inputs using three-valued logic, where 'X' means
 * unknown. assign changes one input and evaluates the pattern. For each unknown input it tries
 * both 0 and 1 and merges the results, so any output that depends on an unknown becomes 'X'. It
 * then pushes the values that changed to the bound nodes and keeps the result for valueAt.
 * propagate builds its result in the shared candidate field, so assign must reset candidate before
 * the search.
 */
package com.pelvivan.kickelhahn.core.elements.logic;

import com.pelvivan.kickelhahn.core.formats.ssbdd.AgmFile;
import com.pelvivan.kickelhahn.core.formats.ssbdd.BitSolver;
import com.pelvivan.kickelhahn.core.formats.ssbdd.BitVector;
import com.pelvivan.kickelhahn.core.formats.ssbdd.VariableException;
import com.pelvivan.kickelhahn.core.formats.ssbdd.XVector;

import java.util.Vector;

public final class LogicSolver {

    /**
     * Works on a copy of the AgmFile it was given.
     */
    private BitSolver evaluator;

    /**
     * The last result for every variable, indexed by solver index; it starts as all '0'.
     */
    private XVector current;

    /**
     * The working result that propagate merges into; null means nothing has been evaluated yet.
     */
    private XVector candidate;

    /**
     * One '0', '1' or 'X' byte per input.
     */
    private XVector pattern;

    private Vector bindings = new Vector();

    public LogicSolver(AgmFile evaluator) {
        this.evaluator = new BitSolver(new AgmFile(evaluator));
        this.current = new XVector(evaluator.getVariableCount(), (byte) '0');
        this.pattern = new XVector(evaluator.getInputCount(), (byte) '0');
    }

    public final void addBinding(LogicNode variable) {
        bindings.addElement(variable);
    }

    public final void assign(char value, int index) throws VariableException {

        pattern.set(index, (byte) value);
        // The trials below overwrite the unknown inputs; the saved pattern keeps them for the next
        // assignment.
        XVector assigned = new XVector(pattern);

        candidate = null;
        // For example, if input 0 gives outputs "01" and input 1 gives "11", the merge yields
        // "X1".
        for (int i = 0; i < pattern.size(); i++) {
            if (pattern.get(i) == 'X') {
                pattern.set(i, (byte) '0');
                propagate(pattern);
                XVector firstPattern = new XVector(candidate);
                pattern.set(i, (byte) '1');
                propagate(pattern);
                candidate = merge(firstPattern, candidate);
            }
        }

        // Reached only when no input is 'X', so one direct evaluation is enough.
        if (candidate == null) {
            candidate = new XVector(evaluator.evaluate(pattern).getValues());
        }
        pattern = assigned;

        // Notify only the bound nodes whose value actually changed.
        for (int b = 0; b < bindings.size(); b++) {
            LogicNode variable = (LogicNode) bindings.elementAt(b);
            byte targetValue = candidate.get(variable.getSolverIndex());
            // Compared against the previous result, so a node is only notified when its value
            // changed.
            if (targetValue != current.get(variable.getSolverIndex())) {
                variable.setPinValue((char) targetValue);
            }
        }

        current = candidate;

    }


    // Evaluates both values of each unknown input and merges the results;
    // positions that disagree become 'X'. Stops early once everything is 'X'.
    private void propagate(XVector firstPattern) throws VariableException {

        for (int j = 0; j < firstPattern.size(); j++) {

            if (firstPattern.get(j) == 'X') {

                firstPattern.set(j, (byte) '0');

                BitVector oldSolution = null;

                if (candidate != null) {
                    if (isUniform(candidate, (byte) 'X')) {
                        return;
                    } else {
                        // A snapshot taken before the 0 branch, so that branch's result is merged
                        // with what earlier branches produced.
                        oldSolution = new BitVector(candidate);
                    }
                }

                propagate(firstPattern);

                if (oldSolution != null) {
                    candidate = merge(oldSolution, candidate);
                    if (isUniform(candidate, (byte) 'X')) {
                        return;
                    }
                }

                BitVector currentSolution = new BitVector(candidate);

                firstPattern.set(j, (byte) '1');

                propagate(firstPattern);

                candidate = merge(currentSolution, candidate);

                if (isUniform(candidate, (byte) 'X')) {
                    return;
                }

                firstPattern.set(j, (byte) 'X');

                return;
            }
        }

        if (candidate == null) {
            candidate = new XVector(evaluator.evaluate(firstPattern).getValues());
        } else {
            candidate = new XVector(merge(candidate, evaluator.evaluate(firstPattern).getValues()));
        }

    }

    /**
     * The length and base values come from p1, and every mismatch becomes 'X': "0110" and "0011"
     * give "0X1X".
     */
    private static XVector merge(BitVector p1, BitVector p2) {
        XVector newSolution = new XVector(p1);
        for (int i = 0; i < p1.size(); i++) {
            if (p1.get(i) != p2.get(i)) {
                newSolution.set(i, (byte) 'X');
            }
        }
        return newSolution;
    }

    /**
     * Returns true for an empty vector.
     */
    private static boolean isUniform(BitVector solution, byte v) {
        for (int i = 0; i < solution.size(); i++) {
            if (solution.get(i) != v) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads the result stored by the last assign, never the working candidate.
     */
    public final char valueAt(int index) {
        return (char) current.get(index);
    }

}
