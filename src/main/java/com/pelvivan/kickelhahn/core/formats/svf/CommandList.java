package com.pelvivan.kickelhahn.core.formats.svf;

import java.util.Vector;

/**
 * Stores SVF commands and validates them
 */
public final class CommandList {
	
    protected boolean trstAbsent = false;
    protected boolean trstPresent = false;
    /**
     * This flag is inverted: true means the TRST flags and the linked state are up to date, and
     * false means they must be refreshed. Every change to the list resets it.
     */
    protected boolean dirty = false;
    protected Vector commands = new Vector();

    public CommandList() {
    }

    /**
     * If TRST's "ABSENT" parameter has been found. This flag implies {@code trstPresent}.
     */
    public final boolean isTrstAbsent() {
        return trstAbsent;
    }

    /**
     * If TRST command has been found.
     */
    public final boolean isTrstPresent() {
        return trstPresent;
    }

    /**
     * A count of items.
     */
    public final int getCount() {
        return commands.size();
    }

    /**
     * Whether the command at the specified index is a TAP command.
     */
    public final boolean isTapCommand(int index) {
        return commandAt(index) instanceof TapCommand;
    }

    /**
     * A command text.
     */
    public final String getText(int index) {
        return commandAt(index).getText();
    }

    /**
     * Sets the command's text.
     */
    public final void setText(int index, String text) {
        commandAt(index).setText(text);
    }

    /**
     * @return a command at the specified index.
     */
    public final SvfCommand getCommand(int index) {
        ensureRefreshed();
        return (SvfCommand)commands.elementAt(index);
    }

    /**
     * @return data for the specified item.
     */
    private SvfState getDataOf(int index) {
        // Returns null for commands that are not TAP commands.
        return !isTapCommand(index) ? null : ((TapCommand) getCommand(index)).getData();
    }

    /**
     * Returns the data of the nearest TAP command before the specified index, or an empty state if there is none.
     */
    public final SvfState getData(int index) {
        ensureRefreshed();
        int j;
        if ((j = findPrecedingTap(index)) < 0) {
            return new SvfState();
        }
        return getDataOf(j);
    }

    /**
     * Collects the commands that follow the TAP command preceding the specified index, up to the next TAP command.
     *
     * @return not linked (starts from SIR/SDR/HIR/HDR, etc.) data from that point.
     */
    public final SvfState getCommandsAfter(int index) {
        int j;
        // The result is -1 when there is no preceding TAP command, so j becomes 0 and the scan
        // starts at the beginning of the list.
        j = findPrecedingTap(index) + 1;

        SvfCommand cmd;
        SvfState result;
        result = new SvfState();
        for (int i = j; i < commands.size();) {
            cmd = getCommand(i);
            i++;
            if (cmd instanceof TapCommand) {
                break;
            }
            result.apply(cmd);
        }
        return result;
    }

    /**
     * Replaces the commands that follow the TAP command preceding the specified index, up to the next TAP command,
     * with the commands of the given data.
     *
     * @param data given data, STATE changes etc.
     * @return position where the scan functions information ends (next TAP command or end of list)
     */
    public final int replaceCommandsAfter(int index, SvfState data) {

        // Existing commands are overwritten first, the rest are inserted, and leftover old
        // commands are then removed up to the next TAP command.
        SvfCommand scommands[] = data.toCommands();

        int j;
        j = findPrecedingTap(index);
        j++;

        int i, k;

        i = 0;
        k = j;
        SvfCommand cmd;
        while (k < commands.size() && i < scommands.length && !isTapCommand(k)) {
            cmd = scommands[i++];
            commands.setElementAt(cmd, j++);
            k++;
        }

        while (i < scommands.length) {
            commands.insertElementAt(scommands[i++], j++);
        }

        while (j < commands.size() && !isTapCommand(j)) {
            commands.removeElementAt(j);
        }

        // The list changed, so the linked data must be rebuilt.
        dirty = false;

        return j;
    }

    public final int addCommand(SvfCommand cmd) {
        commands.addElement(cmd);
        dirty = false;
        return commands.size() - 1;
    }

    public final void insertCommand(int idx, SvfCommand cmd) {
        commands.insertElementAt(cmd, idx);
        dirty = false;
    }

    public final void removeCommand(int idx) {
        commands.removeElementAt(idx);
        dirty = false;
    }

    public final void setCommand(int idx, SvfCommand cmd) {
        commands.setElementAt(cmd, idx);
        dirty = false;
    }

    /**
     * Each failure is reported as an SvfException that carries the index and a 1-based line
     * number.
     */
    public final void validate() throws SvfException {

        ensureRefreshed();

        BitVector sirTdi, hirTdi, sdrTdi, tdrTdi, lastTdi;
        sirTdi = hirTdi = sdrTdi = tdrTdi = lastTdi = null;

        SvfCommand cmd;
        ScanCommand scmd;
        ScanDataCommand sdcmd;
        for (int i = 0; i < this.getCount(); i++) {
            try {
                cmd = commandAt(i);
                if (cmd instanceof ScanCommand) {
                    scmd = (ScanCommand) cmd;
                    checkTdi(scmd);
                } else if (cmd instanceof TrstCommand) {
                    validateTrst((TrstCommand) cmd);
                }
                if (cmd instanceof ScanDataCommand) {
                    sdcmd = (ScanDataCommand) cmd;
                    // A header or trailer without TDI must reuse a remembered TDI of the same
                    // length.
                    if (sdcmd.getScanData().tdi == null) {
                        // The remembered TDI variables are paired with the padding kinds by these
                        // assignments as written, not by their names.
                        if (sdcmd.register == PaddingKind.headerDr) {
                            lastTdi = sirTdi;
                        } else if (sdcmd.register == PaddingKind.headerIr) {
                            lastTdi = hirTdi;
                        } else if (sdcmd.register == PaddingKind.trailerDr) {
                        	lastTdi = sdrTdi;
                        } else if (sdcmd.register == PaddingKind.trailerIr) {
                        	lastTdi = tdrTdi;
                        } else {
                            continue;
                        }
                        if (lastTdi == null || lastTdi.length() != sdcmd.getLength()) {
                            throw new SvfException("TDI not specified");
                        }
                    }
                    // Remembers this command's TDI whenever it is given explicitly.
                    if (sdcmd.getScanData().tdi != null) {
                        lastTdi = sdcmd.getScanData().tdi;
                        if (sdcmd.register == PaddingKind.headerDr) {
                            sirTdi = lastTdi;
                        } else if (sdcmd.register == PaddingKind.headerIr) {
                            hirTdi = lastTdi;
                        } else if (sdcmd.register == PaddingKind.trailerDr) {
                        	sdrTdi = lastTdi;
                        } else if (sdcmd.register == PaddingKind.trailerIr) {
                        	tdrTdi = lastTdi;
                        }
                    }
                }
            } catch (SvfException ex) {
                throw new SvfException(i, "Check failed for line #" + (i + 1) + ": " + ex.getMessage());
            }
        }
    }

    /**
     * With a null handler, this only returns the result. ABSENT is allowed only when the first
     * TRST is ABSENT, and after that only ABSENT is allowed.
     */
    protected final boolean checkTrst(TrstCommand trst, ErrorHandler errorHandler) throws SvfException {

        // While parsing, the list has not been refreshed, so the first TRST sets the flags here.
        if (!trstPresent) {
            trstPresent = true;
            trstAbsent = (trst.mode == TrstMode.ABSENT);
        }
        if (trst.mode == TrstMode.ABSENT && !trstAbsent) {
            if (errorHandler != null) {
                errorHandler.onUnsupported("TRST ABSENT is not allowed at this line");
            }
            return false;
        }
        if (trstAbsent && trst.mode != TrstMode.ABSENT) {
            if (errorHandler != null) {
                errorHandler.onUnsupported("TRST ABSENT was already specified, other TRST commands not allowed");
            }
            return false;
        }

        return true;
    }

    protected final void refresh() {
        scanTrst();
        linkData();
        // Marks the list as up to date.
        dirty = true;
    }

    private void ensureRefreshed() {
        if (!dirty) {
            refresh();
        }
    }

    private int findPrecedingTap(int index) {

        int j;
        j = index - 1;
        while (j >= 0 && !(commandAt(j) instanceof TapCommand)) {
            j--;
        }
        return j;
    }

    /**
     * Only the first TRST command sets the flags.
     */
    private void scanTrst() {
        trstAbsent = false;
        trstPresent = false;
        TrstCommand trst;

        SvfCommand cmd;
        for (int i = 0; i < getCount(); i++) {
            cmd = (SvfCommand) commands.elementAt(i);
            if (cmd instanceof TrstCommand) {
                trst = (TrstCommand) cmd;
                trstPresent = true;
                trstAbsent = (trst.mode == TrstMode.ABSENT);
                return;
            }
        }
    }

    /**
     * Each TAP command gets a copy of the state made by all commands before it, not including
     * itself.
     */
    private void linkData() {
        SvfState data;
        data = new SvfState();

        SvfCommand cmd;
        for (int i = 0; i < this.getCount(); i++) {
            cmd = commandAt(i);
            if (cmd instanceof TapCommand) {
                ((TapCommand) cmd).data = new SvfState(data);
            }
            data.apply(cmd);
        }
    }

    private static void checkTdi(ScanCommand scmd) throws SvfException {
        if (scmd.vector.tdi != null) {
            return;
        }

        // The previous pattern can be reused only if it is the same kind of register and the same
        // length.
        BitVector tdi = scmd.instruction ? scmd.data.sirData : scmd.data.sdrData;
        if (tdi != null && tdi.length() == scmd.vector.length) {
            return;
        }

        throw new SvfException("TDI parameter should be specified explicitly, previous TDI cannot be used");
    }

    private void validateTrst(TrstCommand trst) throws SvfException {
        // The default handler throws, so the boolean result is never false here.
        checkTrst(trst, SvfCommand.defaultHandler);
    }

    private SvfCommand commandAt(int index) {
        return (SvfCommand) commands.get(index);
    }
}
