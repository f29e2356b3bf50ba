package com.pelvivan.kickelhahn.core.hardware;

/**
 * A port that drives the TAP pins of a JTAG cable.
 */
public interface JtagPort {

    /**
     * Brings the TAP to Test-Logic-Reset.
     * @return true on success
     */
    boolean resetTap();

    /**
     * Sets the TCK frequency in Hz; a negative value selects the port's default.
     */
    void setFrequency(int frequency);

    /**
     * @return true if setFrequency changes the TCK frequency
     */
    boolean isFrequencyConfigurable();

    /**
     * @return short description of the port and its frequency
     */
    String describe();

    /**
     * Releases the port.
     */
    void close();

    /**
     * Drives the TRST pin; false asserts it, true releases it.
     */
    void driveTrst(boolean state);

    /**
     * Clocks TCK once per element of tms, with the matching tdi bit.
     * @return one TDO bit per clock
     */
    boolean[] pulse(boolean[] tms, boolean[] tdi);

    /**
     * Sets the TMS, TDI and TRST pins.
     * @return TDO
     */
    boolean setPins(boolean tms, boolean tdi, boolean trst);
}
