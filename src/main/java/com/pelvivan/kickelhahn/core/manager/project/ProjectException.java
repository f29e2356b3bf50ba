/*
 * IOException raised for project problems, with or without a message.
 */
package com.pelvivan.kickelhahn.core.manager.project;

import java.io.IOException;

public final class ProjectException extends IOException
{

public ProjectException () {
  super ();
}

public ProjectException (String message) {
  super (message);
}

}
