/*
 * Holds the base server URL in a static field that tests reassign.
 */
package alrenor.sarahadetector;

public class SplashActivity {
    public static String urlConfig = "http://localhost/";
}
