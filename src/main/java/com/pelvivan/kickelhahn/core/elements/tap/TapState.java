/*
 * Models the sixteen TAP controller states as fixed instances, each linked to the state entered on
 * a TMS 0 or TMS 1 clock, and turns a pair of states into the TMS bit sequence that moves the
 * controller from one to the other. The static block wires those links after every instance
 * exists. pathBetween then does one of two things: for two of the four stable states it walks a
 * fixed route table, and otherwise it runs a bounded depth-first search over the links.
 * pathFromCurrent starts from the state held by the TapManager singleton.
 */
package com.pelvivan.kickelhahn.core.elements.tap;

import com.pelvivan.kickelhahn.core.manager.tap.TapManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The constructor is private, so only the sixteen constants below can exist and states are safely
 * compared with ==.
 */
public final class TapState
{
    /**
     * Sizes TRANSITIONS, so it must exceed every index value, 0 to 15.
     */
    private static final int STATE_COUNT = 16;

    public static final TapState RESET = new TapState("RESET", "Test-Logic-Reset", 0);

    public static final TapState IDLE = new TapState("IDLE", "Run-Test/Idle", 1);

    public static final TapState DRSELECT = new TapState("DRSELECT", "Select-DR-Scan", 2);

    public static final TapState IRSELECT = new TapState("IRSELECT", "Select-IR-Scan", 3);

    public static final TapState DRCAPTURE = new TapState("DRCAPTURE", "Capture-DR", 4);

    public static final TapState IRCAPTURE = new TapState("IRCAPTURE", "Capture-IR", 5);

    public static final TapState DRSHIFT = new TapState("DRSHIFT", "Shift-DR", 6);

    public static final TapState IRSHIFT = new TapState("IRSHIFT", "Shift-IR", 7);

    public static final TapState DREXIT1 = new TapState("DREXIT1", "Exit1-DR", 8);

    public static final TapState IREXIT1 = new TapState("IREXIT1", "Exit1-IR", 9);

    public static final TapState DRPAUSE = new TapState("DRPAUSE", "Pause-DR", 10);

    public static final TapState IRPAUSE = new TapState("IRPAUSE", "Pause-IR", 11);

    public static final TapState DREXIT2 = new TapState("DREXIT2", "Exit2-DR", 12);

    public static final TapState IREXIT2 = new TapState("IREXIT2", "Exit2-IR", 13);

    public static final TapState DRUPDATE = new TapState("DRUPDATE", "Update-DR", 14);

    public static final TapState IRUPDATE = new TapState("IRUPDATE", "Update-IR", 15);

    /**
     * This order fixes the row and column numbers of PATHS, as returned by stableIndex: RESET 0,
     * IDLE 1, DRPAUSE 2, IRPAUSE 3.
     */
    public static final TapState[] STABLE_STATES = {RESET, IDLE, DRPAUSE, IRPAUSE};

    /**
     * Kept in index order so that ALL_STATES[s.index] == s; buildPaths relies on this to turn an
     * index back into a state.
     */
    public static final TapState[] ALL_STATES = {RESET, IDLE, DRSELECT, IRSELECT, DRCAPTURE, IRCAPTURE, DRSHIFT, IRSHIFT,
            DREXIT1, IREXIT1, DRPAUSE, IRPAUSE, DREXIT2, IREXIT2, DRUPDATE, IRUPDATE};

    /**
     * Rows and columns are state indexes. Only the pairs set in the static block are true; every
     * other entry keeps Java's default false.
     */
    public static final boolean[][] TRANSITIONS = new boolean[STATE_COUNT][STATE_COUNT];

    public final String name;

    public final String description;

    /**
     * Set in the static block to the state entered on a TMS 0 clock; nextOnOne does the same for
     * TMS 1.
     */
    private TapState nextOnZero;

    private TapState nextOnOne;

    public final int index;

    /**
     * Routes between stable states, indexed [from][to] by stableIndex. Each inner array lists the
     * states entered after the start and ends at the destination, so its length is the number of
     * TMS clocks. Diagonal entries are never read, because pathBetween handles equal states first.
     */
    private static final TapState[][][] PATHS = {
            { // RESET
              { RESET },
              { IDLE },
              { IDLE, DRSELECT, DRCAPTURE, DREXIT1, DRPAUSE },
              { IDLE, DRSELECT, IRSELECT, IRCAPTURE, IREXIT1, IRPAUSE } },
            { // IDLE
              { DRSELECT, IRSELECT, RESET },
              { IDLE },
              { DRSELECT, DRCAPTURE, DREXIT1, DRPAUSE },
              { DRSELECT, IRSELECT, IRCAPTURE, IREXIT1, IRPAUSE } },
            { // DRPAUSE
              { DREXIT2, DRUPDATE, DRSELECT, IRSELECT, RESET },
              { DREXIT2, DRUPDATE, IDLE },
              { DREXIT2, DRUPDATE, DRSELECT, DRCAPTURE, DREXIT1, DRPAUSE },
              { DREXIT2, DRUPDATE, DRSELECT, IRSELECT, IRCAPTURE, IREXIT1, IRPAUSE } },
            { // IRPAUSE
              { IREXIT2, IRUPDATE, DRSELECT, IRSELECT, RESET },
              { IREXIT2, IRUPDATE, IDLE },
              { IREXIT2, IRUPDATE, DRSELECT, DRCAPTURE, DREXIT1, DRPAUSE },
              { IREXIT2, IRUPDATE, DRSELECT, IRSELECT, IRCAPTURE, IREXIT1, IRPAUSE } }, };

    /**
     * Runs after all constants above are built, because Java initializes static members in textual
     * order. The links cannot be given in the constructor, since states referenced later would
     * still be null.
     */
    static
    {
        RESET.nextOnZero = IDLE;
        RESET.nextOnOne = RESET;

        IDLE.nextOnZero = IDLE;
        IDLE.nextOnOne = DRSELECT;

        DRSELECT.nextOnZero = DRCAPTURE;
        DRSELECT.nextOnOne = IRSELECT;

        DRCAPTURE.nextOnZero = DRSHIFT;
        DRCAPTURE.nextOnOne = DREXIT1;

        DRSHIFT.nextOnZero = DRSHIFT;
        DRSHIFT.nextOnOne = DREXIT1;

        DREXIT1.nextOnZero = DRPAUSE;
        DREXIT1.nextOnOne = DRUPDATE;

        DRPAUSE.nextOnZero = DRPAUSE;
        DRPAUSE.nextOnOne = DREXIT2;

        DREXIT2.nextOnZero = DRSHIFT;
        DREXIT2.nextOnOne = DRUPDATE;

        DRUPDATE.nextOnZero = IDLE;
        DRUPDATE.nextOnOne = DRSELECT;

        IRSELECT.nextOnZero = IRCAPTURE;
        IRSELECT.nextOnOne = RESET;

        IRCAPTURE.nextOnZero = IRSHIFT;
        IRCAPTURE.nextOnOne = IREXIT1;

        IRSHIFT.nextOnZero = IRSHIFT;
        IRSHIFT.nextOnOne = IREXIT1;

        IREXIT1.nextOnZero = IRPAUSE;
        IREXIT1.nextOnOne = IRUPDATE;

        IRPAUSE.nextOnZero = IRPAUSE;
        IRPAUSE.nextOnOne = IREXIT2;

        IREXIT2.nextOnZero = IRSHIFT;
        IREXIT2.nextOnOne = IRUPDATE;

        IRUPDATE.nextOnZero = IDLE;
        IRUPDATE.nextOnOne = DRSELECT;

        // fill transitions matrix
        TRANSITIONS[RESET.index][DRCAPTURE.index] = true;
        TRANSITIONS[RESET.index][IRCAPTURE.index] = true;
        TRANSITIONS[DRCAPTURE.index][DRSHIFT.index] = true;
        TRANSITIONS[DRCAPTURE.index][DRUPDATE.index] = true;
        TRANSITIONS[DRCAPTURE.index][RESET.index] = true;
        TRANSITIONS[IRCAPTURE.index][IRSHIFT.index] = true;
        TRANSITIONS[IRCAPTURE.index][IRUPDATE.index] = true;
        TRANSITIONS[IRCAPTURE.index][RESET.index] = true;
        TRANSITIONS[DRUPDATE.index][DRCAPTURE.index] = true;
        TRANSITIONS[DRUPDATE.index][IRCAPTURE.index] = true;
        TRANSITIONS[DRUPDATE.index][RESET.index] = true;
        TRANSITIONS[IRUPDATE.index][DRCAPTURE.index] = true;
        TRANSITIONS[IRUPDATE.index][IRCAPTURE.index] = true;
        TRANSITIONS[IRUPDATE.index][RESET.index] = true;
        TRANSITIONS[DRSHIFT.index][DRUPDATE.index] = true;
        TRANSITIONS[IRSHIFT.index][IRUPDATE.index] = true;
        TRANSITIONS[IREXIT1.index][IRUPDATE.index] = true;
        TRANSITIONS[IREXIT1.index][IRSHIFT.index] = true;
        TRANSITIONS[IREXIT1.index][RESET.index] = true;
    }

    /**
     * Get path array from current TAP controller state to dest TAP controller
     * state.
     * 
     * @param dest
     *            the destination state of TAP controller.
     * @return an array of boolean, each value represents the change of TMS
     *         value. Note that the path might have a preceding true.
     */
    public static boolean[] pathFromCurrent(TapState dest)
    {
        TapState current = TapManager.getInstance().getState();
        return pathBetween(current, dest);
    }

    /**
     * Get path array between key and dest TAP controller state.
     * 
     * @param key
     *            the key state of TAP controller.
     * @param dest
     *            the destination state of TAP controller.
     * @return an array of boolean, each value represents the change of TMS
     *         value. Note that the path might have a preceding true.
     */
    public static boolean[] pathBetween(TapState key, TapState dest)
    {
        // Equal states: a stable state stays put for one clock, using the bit that loops back to
        // it. That bit is true only for RESET, so RESET gives {true} and IDLE gives {false}. A
        // non-stable state gives no clocks at all.
        if (key == dest)
        {
            // only one step
            if (key.isStable())
            {
                return new boolean[] { key.getNextOnOne() == key };
            }
            else
            {
                return new boolean[] {};
            }
        }
        if (key.isStable() && dest.isStable())
        {
            int from = stableIndex(key);
            int to = stableIndex(dest);

            // Example, IDLE to DRPAUSE: the route DRSELECT, DRCAPTURE, DREXIT1, DRPAUSE gives
            // true, false, true, false. Each bit is chosen by which link of the previous state
            // reaches the next route entry.
            boolean[] res = new boolean[PATHS[from][to].length];
            TapState prev = key;
            for (int i = 0; i < res.length; i++)
            {
                if (prev.getNextOnZero() == PATHS[from][to][i])
                {
                    res[i] = false;
                }
                else if (prev.getNextOnOne() == PATHS[from][to][i])
                {
                    res[i] = true;
                }
                else
                {
                    // Reached only when a route entry is neither neighbour of the previous state.
                    throw new IllegalStateException("TAPState: can't build path between stable states");
                }
                prev = PATHS[from][to][i];
            }

            // Also fails if the route ends somewhere other than dest.
            if (prev != dest)
            {
                throw new IllegalStateException("TAPState: can't build path between stable states");
            }

            return res;
        }
        else
        {
            // The search starts with key as both the previous and the current state, at depth 0,
            // with empty current and best lists. An empty result here means no path shorter than
            // ten clocks was found.
            List<Boolean> list = buildPaths(key.index, key.index, 0, false, new ArrayList<Boolean>(),
                    new ArrayList<Boolean>(), key.index, dest.index);
            boolean[] res = new boolean[list.size()];

            for (int i = 0; i < list.size(); i++)
            {
                res[i] = list.get(i);
            }

            return res;
        }
    }

    /**
     * Depth-first search that returns the shortest TMS sequence found from begin to dest. key is
     * the previous state, from is the current one, and and is the bit that moved between them; cur
     * holds the bits so far and min the best complete path so far. The TMS 0 branch is searched
     * first and its result bounds the TMS 1 branch, so among paths of equal length the first one
     * found is kept.
     */
    private static List<Boolean> buildPaths(int key, int from, int depth, boolean and, List<Boolean> cur,
            List<Boolean> min, int begin, int dest)
    {
        List<Boolean> list = new ArrayList<Boolean>(cur);
        // In the top call key equals from, so no bit is recorded before the first step.
        if (key != from)
        {
            list.add(and);
        }

        // A branch is pruned once its length reaches 10 while nothing is found yet, or reaches the
        // best length found, so a tie never replaces the best path. It is also pruned on a
        // self-loop (key == from) or on a return to begin after the first step. Example, DRSHIFT
        // to DRUPDATE: the 0 branch loops on itself and is cut. The 1 branch to DREXIT1 first
        // finds true, false, true, true via DRPAUSE and DREXIT2, then the shorter true, true
        // directly.
        if (depth >= (min.size() == 0 ? 10 : min.size())
                || (key == from || begin == from) && depth != 0)
            return min;
        else if (dest == from)
            return new ArrayList<Boolean>(list);
        else
        {
            // The depth passed is the child's path length, one more than this list's size.
            List<Boolean> list1 = buildPaths(from, ALL_STATES[from].getNextOnZero().index, list.size() + 1, false, list,
                    min, begin, dest);
            return buildPaths(from, ALL_STATES[from].getNextOnOne().index, list.size() + 1, true, list, list1, begin,
                    dest);
        }
    }

    /**
     * Return whether it is one of the stable states.
     */
    public final boolean isStable()
    {
        // True for RESET, IDLE, DRPAUSE and IRPAUSE.
        if (stableIndex(this) >= 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    public final String toString()
    {
        return name;
    }

    public final TapState getNextOnZero()
    {
        return nextOnZero;
    }

    public final TapState getNextOnOne()
    {
        return nextOnOne;
    }

    private TapState(String name, String desc, int index)
    {
        this.name = name;
        this.description = desc;
        this.index = index;
    }

    private static int stableIndex(final TapState tapState)
    {
        for (int i = 0; i < STABLE_STATES.length; i++)
        {
            if (STABLE_STATES[i] == tapState)
            {
                return i;
            }
        }
        return -1;
    }

}
