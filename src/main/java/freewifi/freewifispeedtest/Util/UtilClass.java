/*
 * Holds the network-type labels that are stored in history records, plus a shared Random for
 * bounded integers. getRandomNumber returns a value from 2500 to 3500 inclusive.
 */
package freewifi.freewifispeedtest.Util;

import java.util.Random;

public class UtilClass {


    public static String TYPE_WIFI = "wifi";
    public static String TYPE_MOBILE = "mobile";
    public static String TYPE_NONE = "none";

    static Random r = new Random();

    static int max = 3500;
    static int min = 2500;

    public UtilClass() {
    }

    public static int getRandomNumber(){
        return (r.nextInt((max - min) + 1) + min);
    }

    /**
     * Both ends are inclusive, and hi must be at least low. For example, (10, 20) calls
     * nextInt(11) and adds 10, giving 10 to 20.
     */
    public static int getRandomProgress(int low , int hi){
        return (r.nextInt((hi - low) + 1) + low);
    }


}
