/*
 * HardwareException for port problems: a missing driver, a frequency that is too high, or no TRST
 * line.
 */
package com.pelvivan.kickelhahn.core.hardware;

public final class PortException extends HardwareException
{

public PortException (String message)
{
  super (message);
}

}
