package com.velveza.ui;

/**
 * Which client app opens the login screens (the "type_app" extra of ServerList).
 */
public class TypeApp {
    public static final int APP_AIMASTER = 0;
}
