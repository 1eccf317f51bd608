/*
 * Flags a number as private only when it parses as a negative int; input that cannot be parsed is
 * not private.
 */
package com.rennerio.device;

public class PrivateNumberChecker {

    public static boolean isPrivateNumber(String NR) {
        boolean isPrivate = false;
        try {
            int x = Integer.parseInt(NR);
            isPrivate = x < 0;
        }
        catch(Exception e){}
        return isPrivate;
    }
}
