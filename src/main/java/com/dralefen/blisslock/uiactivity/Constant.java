/*
 * Static integer codes for search-lock and communication timeouts.
 */
package com.dralefen.blisslock.uiactivity;

public class Constant {
    public static int search_lock_timeout = 1;
    public static int commucation_timeout = 2;
}
