/*
 * Builds a CommandList from a fixed pattern: an optional TRST command, then an optional state
 * command, then one data-register scan for each vector the subclass returns from getVectors. Each
 * scan is followed by the run-test command when one is set. The setters may be called in any order
 * before build, and passing null drops that part.
 */
package com.pelvivan.kickelhahn.core.formats.svf;

public abstract class SvfSequenceBuilder {
    private TrstCommand resetCommand = null;

    private StateCommand stateCommand = null;

    private RunTestCommand runTestCommand = null;

    public final void setResetType(TrstMode type) {
        resetCommand = type == null ? null : new TrstCommand(type);
    }

    public final void setStateChange(StateCommand command) {
        stateCommand = command;
    }

    public final void setRunTest(RunTestCommand command) {
        runTestCommand = command;
    }

    public final CommandList build() {
        CommandList commandList = new CommandList();

        if (resetCommand != null) {
            commandList.addCommand(resetCommand);
        }

        if (stateCommand != null) {
            commandList.addCommand(stateCommand);
        }

        BitVector[] vectors = getVectors();

        ScanData scanData = null;
        ScanCommand scanCommand = null;

        for (int i = 0; i < vectors.length; i++) {
            scanData = new ScanData();

            scanData.setLength(vectors[i].length());
            scanData.setTdi(vectors[i]);
            // The expected TDO is the same vector as TDI.
            scanData.setTdo(vectors[i]);

            scanCommand = new ScanCommand(scanData, false);

            commandList.addCommand(scanCommand);

            if (runTestCommand != null) {
                // The same RunTestCommand instance follows every scan.
                commandList.addCommand(runTestCommand);
            }
        }

        return commandList;
    }

    public abstract BitVector[] getVectors();
}
