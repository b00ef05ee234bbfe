/*
 * Static helpers that return fixed constants or do nothing, called as no-ops elsewhere.
 */
package app;

public class ConfigKt {
    public static int zero(){
        return 0;
    }

    public static void doNothing(){

    }

    public static void trace(){

    }

    public static boolean alwaysFalse(){
        return false;
    }

    public static boolean alwaysTrue(){
        return true;
    }
}
