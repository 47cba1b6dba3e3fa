/*
 * Holds a single permission name as a string constant.
 */
package com.alralix.awjk.activity;

public final class Manifest { 
    public static final class permission {
        public static final String activity = "getui.permission.GetuiService.com.hjh.awjk.activity";
    }
}
