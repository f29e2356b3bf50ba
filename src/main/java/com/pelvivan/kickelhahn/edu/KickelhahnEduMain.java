package com.pelvivan.kickelhahn.edu;

import com.pelvivan.common.loader.AppLauncher;

/**
 * The KickelhahnEduMain class launches KickelhahnEdu through the application loader. <br><br>
 * TO RUN EXECUTE COMMAND:
 *
 * <CODE> java -cp <MAIN_CLASSPATH> com.pelvivan.kickelhahn.edu.KickelhahnEduMain</CODE>
 * 
 */

public class KickelhahnEduMain extends AppLauncher {

    /**
     * The application loader calls this method to build the main frame with the startup arguments.
     */
    protected final void runApplication(String[] args) {
        new KickelhahnEdu(args);
    }

    public static void main(String[] args) {
        // Startup goes through the loader's launch method instead of building the frame directly.
        new KickelhahnEduMain().launch(args);
    }
}
