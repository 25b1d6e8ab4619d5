package com.velveza.feedback;

/**
 * What the signed-in NAS told about itself, copied from LoginTool for a support request.
 */
public class NasProperties {
    public static String appVersion, account, isadministrators, isAdminGroup, osbit, chassis, haslcm, hasotbakup,
            model, serial, hostid, version, platform, lanport, sataport, satabay, isfromlocal, islocal;
}
