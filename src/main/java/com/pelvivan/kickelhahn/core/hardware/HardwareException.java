/*
 * Checked exception for failures on the hardware link; it carries only a message.
 */
package com.pelvivan.kickelhahn.core.hardware;

public class HardwareException extends Exception
{

public HardwareException (String message)
{
  super (message);
}

}
