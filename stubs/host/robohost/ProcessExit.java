/*
 * A stand-in for the end of the app's process. Under Robolectric the app runs in the test's own
 * JVM, so a System.exit from the app would end the whole test run. While watching, an exit is
 * refused the way a denied exit is (the app's System.exit call throws a SecurityException) and its
 * status is kept, so a test can see that the app asked to end its process.
 */
package robohost;

public final class ProcessExit {

    private static Integer status;
    private static SecurityManager before;

    private ProcessExit() {
    }

    /** From now on an exit is kept instead of ending the JVM. */
    @SuppressWarnings("removal")
    public static void watch() {
        status = null;
        before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkPermission(java.security.Permission permission, Object context) {
            }

            @Override
            public void checkExit(int code) {
                status = code;
                throw new SecurityException("the app's process ends here (status " + code + ")");
            }
        });
    }

    /** Exits end the JVM again, as the test runner needs at its close. */
    @SuppressWarnings("removal")
    public static void stop() {
        System.setSecurityManager(before);
    }

    /** The status the app exited with, or null when it did not exit. */
    public static Integer status() {
        return status;
    }
}
