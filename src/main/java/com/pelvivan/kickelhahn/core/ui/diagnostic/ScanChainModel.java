/*
 * Maps each bit position of a boundary-scan chain to a display name, the chip that owns it and
 * that chip's loaded instruction. One constructor makes a plain chain of numbered bits under a
 * single unnamed chip. The board constructors walk the board's chips in list order and pick, for
 * each, the register its instruction selects, or the Instruction register when no list is given.
 * They sum the register lengths and fill the parallel arrays chipBitNames and bitChipIndex. The
 * getters index these by bit, and reach the per-chip arrays chipNames and chipInstructions through
 * bitChipIndex.
 */
package com.pelvivan.kickelhahn.core.ui.diagnostic;

import com.pelvivan.kickelhahn.core.elements.board.BoardPanel;
import com.pelvivan.kickelhahn.core.elements.bschip.BoundaryScanChip;

import java.util.List;

public final class ScanChainModel {

    private final String[] chipBitNames;
    private final String[] instructionNames;
    private final String[] chipInstructions;
    private final String[] chipNames;
    protected final int[] bitChipIndex;
    public final boolean simple;

    /**
     * Every bit maps to chip 0, because a new int array is all zeros, so getChipName and
     * getChipInstruction return "" for any bit.
     */
    protected ScanChainModel(int numBits) {
        simple = true; // simplified chain
        chipBitNames = new String[numBits];
        fillBitNames(chipBitNames, 0, numBits);
        chipNames = new String[1];
        chipNames[0] = "";
        instructionNames = new String[1];
        chipInstructions = new String[1];
        chipInstructions[0] = "";
        bitChipIndex = new int[numBits];
    }

    /**
     * With multipleInstructions true, no list is passed and every chip is read through its
     * Instruction register. Otherwise each chip's register label from collectChipNames is used as
     * its instruction name.
     */
    protected ScanChainModel(BoardPanel board, boolean multipleInstructions) {
        this(board, multipleInstructions ? null : collectChipNames(board));
    }

    /**
     * A non-null instructions array must hold one entry per chip, in the order of
     * board.getChips(). A null array makes every chip contribute its Instruction register and
     * report "IR" as its instruction.
     */
    protected ScanChainModel(BoardPanel board, String[] instructions) {
        simple = false; // scan chain of chips
        instructionNames = instructions;

        // get chip count
        chipNames = new String[board.getChips().size()];
        if (instructions != null && chipNames.length != instructions.length) {
            new IllegalArgumentException("number of instructions does not match to number of chips");
        }

        chipInstructions = new String[chipNames.length];
        for (int chip = 0; chip < chipInstructions.length; chip++) {
            chipInstructions[chip] = instructions == null ? "IR" : instructions[chip];
        }

        int numBits = 0;
        int[] chipBits = new int[chipNames.length];
        for (int chip = 0; chip < chipNames.length; chip++) {
            BoundaryScanChip bschip = ((BoundaryScanChip) (board.getChips().get(chip)));
            if (instructions == null) {
                chipBits[chip] = bschip.getRegisterNamed("Instruction").getLength();
            } else {
                // Register choice: EXTEST, INTEST, SAMPLE, PRELOAD and SAMPLE/PRELOAD read
                // Boundary, IDCODE reads Idcode, USERCODE reads Usercode, and BYPASS or any
                // unrecognised name reads Bypass.
                if (isBoundaryInstruction(instructions[chip])) {
                    chipBits[chip] = bschip.getRegisterNamed("Boundary").getLength();
                } else if (isIdcode(instructions[chip])) {
                    chipBits[chip] = bschip.getRegisterNamed("Idcode").getLength();
                } else if (isUsercode(instructions[chip])) {
                    chipBits[chip] = bschip.getRegisterNamed("Usercode").getLength();
                } else if (isBypass(instructions[chip])) {
                    chipBits[chip] = bschip.getRegisterNamed("Bypass").getLength();
                } else { // unknown
                    chipBits[chip] = bschip.getRegisterNamed("Bypass").getLength();
                }
            }
            // Example: two chips with 3-bit and 5-bit registers give numBits = 8.
            numBits += chipBits[chip];
            chipNames[chip] = bschip.getName();
        }

        chipBitNames = new String[numBits];
        bitChipIndex = new int[numBits];

        int currentBit = 0;
        for (int chip = 0; chip < chipNames.length; chip++) {
            BoundaryScanChip bschip = (BoundaryScanChip) (board.getChips().get(chip));
            String currInstrName = instructions == null ? null : instructions[chip];

            // assign chips
            for (int bit = chipBits[chip] - 1; bit >= 0; bit--) {
                // In the 3/5 example, positions 0 to 2 get chip 0 and positions 3 to 7 get chip 1.
                // currentBit is advanced only by the naming branch below, so this loop must run
                // first.
                bitChipIndex[currentBit + bit] = chip;
            }

            // fill bit names
            if (currInstrName == null || isIdcode(currInstrName) || isUsercode(currInstrName)) {
                // Instruction, IDCODE and USERCODE bits are named by their position within the
                // chip: "0 bit", "1 bit", and so on.
                fillBitNames(chipBitNames, currentBit, chipBits[chip]);
                currentBit += chipBits[chip];
            } else if (isBypass(currInstrName)) {
                // A bypassed chip fills a single slot named "bypass".
                chipBitNames[currentBit++] = "bypass";
            } else if (isBoundaryInstruction(currInstrName)) {
                for (int bit = 0; bit < chipBits[chip]; bit++) {
                    // Boundary bits take pin labels in reverse pin order. The chip's first chain
                    // position gets the label of pin chipBits - 1 and its last gets pin 0, so the
                    // chip needs at least as many pins as boundary cells.
                    chipBitNames[currentBit++] = bschip.getPins()[chipBits[chip] - bit - 1].getLabel();
                }
            } else { // fill with bit numbers
                fillBitNames(chipBitNames, currentBit, chipBits[chip]);
                currentBit += chipBits[chip];
            }
        }
    }

    public final String getBitName(int index) {
        return chipBitNames[index];
    }

    public final String getChipInstruction(int bit) {
        return chipInstructions[bitChipIndex[bit]];
    }

    public final String getChipName(int bit) {
        return chipNames[bitChipIndex[bit]];
    }

    /**
     * True when the next position belongs to another chip, i.e. this bit closes a chip's segment;
     * the chain's final bit reports false. In the 3/5 example, bit 2 gives true and bit 7 gives
     * false.
     */
    public final boolean isLastBitOfChip(int bit) {
        if (bit + 1 >= chipBitNames.length) {
            return false;
        } else if (bitChipIndex[bit] != bitChipIndex[bit + 1]) {
            return true;
        } else {
            return false;
        }
    }

    public final int getBitCount() {
        return chipBitNames.length;
    }

    /**
     * Names the register that the chip's instruction selects. It gives null for a simple chain or
     * an unrecognised instruction, and "Instruction" when no list was given.
     */
    protected final String getInstructionKind(int chip) {
        if (simple) {
            return null;
        } else if (instructionNames == null) {
            return "Instruction";
        } else if (isBypass(instructionNames[chip]))
            return "Bypass";
        else if (isIdcode(instructionNames[chip]))
            return "Idcode";
        else if (isUsercode(instructionNames[chip]))
            return "Usercode";
        else if (isBoundaryInstruction(instructionNames[chip])) {
            return "Boundary";
        } else {
            return null;
        }
    }

    /**
     * True only when an instruction list exists and this chip's entry is one of the boundary
     * instructions.
     */
    protected final boolean isBoundaryAt(int chip) {
        if (instructionNames == null) {
            return false;
        } else if (isBoundaryInstruction(instructionNames[chip])) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds the per-chip instruction list from each chip's register label, in board order.
     */
    private static String[] collectChipNames(BoardPanel board) {
        List chips = board.getChips();
        String[] names = new String[chips.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((BoundaryScanChip) chips.get(i)).getRegisterLabel();
        }
        return names;
    }

    private static boolean isBoundaryInstruction(String instruction) {
        return instruction.equals("INTEST") || instruction.equals("EXTEST")
                || instruction.equals("SAMPLE") || instruction.equals("SAMPLE/PRELOAD")
                || instruction.equals("PRELOAD");
    }

    private static boolean isIdcode(String instruction) {
        return instruction.equals("IDCODE");
    }

    private static boolean isUsercode(String instruction) {
        return instruction.equals("USERCODE");
    }

    private static boolean isBypass(String instruction) {
        return instruction.equals("BYPASS");
    }

    /**
     * Numbering restarts at 0 for each call and is written from startPos onward.
     */
    private static void fillBitNames(String[] names, int startPos, int numBits) {
        for (int i = 0; i < numBits; i++) {
            names[startPos + i] = String.valueOf(i) + " bit";
        }
    }

}
