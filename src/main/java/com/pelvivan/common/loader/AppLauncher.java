/*
 * Runs an application behind a Java runtime version gate. launch first reads the
 * java.specification.version property; if it parses to less than 1.5, it shows an error on the
 * console and in a dialog, then exits with -1. Otherwise it calls the subclass's runApplication.
 * Any Throwable that escapes is reported to stderr with its stack trace and in a modal dialog
 * before the process exits with -1.
 */
package com.pelvivan.common.loader;

import javax.swing.JOptionPane;

/**
 * The template method pattern is applied in the class. 
 * Default implementation checks version of java runtime and runs main method of some application
 */
public abstract class AppLauncher {

    /**
     * Subclass hook holding the real startup work; launch calls it only after the version check
     * passes.
     */
    protected abstract void runApplication(String[] args);
    
    public final void launch(String[] args) {
        if (!checkJavaVersion()) {
            // exit if java version is not supported   (checkJavaVersion shows error message)
            System.exit(-1);
        }
        try {
            runApplication(args);
        } catch (Throwable ex) {
            // Catching Throwable rather than Exception also covers errors such as a class failing
            // to load during startup.
            String message = "FATAL ERROR occured during initialization:\n" + ex.toString();
            System.err.println(message);
            ex.printStackTrace();
            JOptionPane.showMessageDialog(null, message, "FATAL ERROR", JOptionPane.ERROR_MESSAGE);
            System.exit(-1);
        }
    }

    private boolean checkJavaVersion() {
        // These limits must match the pair in isVersionSupported, because the message built below
        // reports these values while the comparison uses the other pair.
        final int requiredMajor = 1;
        final int requiredMinor = 5;
        try {
            if (!isVersionSupported()) {
                String message = "Current version of Java Runtime Environment (JRE) is insufficient \n" +
                        "in order to run this program correctly: " +
                        getSpecificationVersion() + " (" +
                        System.getProperty("java.specification.vendor") + ")" +
                        "\n\n" +
                        "JRE version " + requiredMajor + "." + requiredMinor + " or higher is required.\n" +
                        "Please visit http://java.sun.com to update your JRE.";
                System.out.println(message);
                JOptionPane.showMessageDialog(null, message, "Invalid Java version", JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } catch (Throwable ex) {
            // A failure of the check itself is not fatal: it is logged and control falls through
            // to return true, so launching continues.
            System.err.println("Error while checking JRE version");
            System.err.println(ex.toString());
            System.err.println("Continue loading...");
        }
        return true;
    }

    private boolean isVersionSupported() {
        final int requiredMajor = 1;
        final int requiredMinor = 5;
        String version = getSpecificationVersion();
        if (version == null) {
            // nothing to check if the specification version is not provided
            return true;
        }
        String major = "";
        String minor = "";
        int dotInd;
        // Splits at the first dot only: "1.4" gives major 1 and minor 4 and is rejected since 4 <
        // 5, while "1.6" passes.
        dotInd = version.indexOf('.');
        if (dotInd < 0) {
            major = version;
        } else {
            major = version.substring(0, dotInd);
            minor = version.substring(dotInd + 1);
        }
        // A version with no dot, such as "9", gets minor 0 and is judged by major alone: 9 > 1
        // passes.
        if (minor.length() == 0) minor = "0";
        
        int majorVersion;
        int minorVersion;
        try {
            majorVersion = Integer.parseInt(major);
            // A third component stops parsing: "1.5.0" leaves minor as "5.0", which throws
            // NumberFormatException and so counts as supported.
            minorVersion = Integer.parseInt(minor);
        } catch (NumberFormatException e) {
            // nothing to check if version string is malformed
            return true;
        }
        if (majorVersion > requiredMajor || majorVersion == requiredMajor && minorVersion >= requiredMinor) {
            return true;
        }
        return false;
    }

    private static String getSpecificationVersion() {
        return System.getProperty("java.specification.version");
    }
}
