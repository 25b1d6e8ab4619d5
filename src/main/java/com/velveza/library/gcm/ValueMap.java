/*
 * Holds, in static fields, the request maps and key names that GCMTools fills and ServerUtilities
 * posts, one map per server action. The setters store the caller's own map, not a copy.
 * addRegIdInMap therefore writes into that same object, and anyone else holding it sees the
 * change. Each map stays null until its setter runs.
 */
package com.velveza.library.gcm;

import java.util.Map;

public final class ValueMap
{
    public enum type{
        REG,
        SEND,
        UNREG,
        CLEAR
    }

    private static Map<String, String> regMap;
    private static Map<String, String> sendMap;
    private static Map<String, String> unRegMap;
    private static Map<String, String> clearMap;
    private static String regKeyName;
    private static String unRegKeyName;
    private static String clearKeyName;

    public static Map<String, String> getRegMap()
    {
        return regMap;
    }

    public static void setRegMap(Map<String, String> regMap)
    {
        ValueMap.regMap = regMap;
    }

    public static Map<String, String> getSendMap()
    {
        return sendMap;
    }

    public static void setSendMap(Map<String, String> sendMap)
    {
        ValueMap.sendMap = sendMap;
    }

    public static Map<String, String> getUnRegMap()
    {
        return unRegMap;
    }

    public static Map<String, String> getClearMap()
    {
        return clearMap;
    }

    public static void setUnRegMap(Map<String, String> unRegMap)
    {
        ValueMap.unRegMap = unRegMap;
    }

    public static void setClearMap(Map<String, String> clearMap)
    {
        ValueMap.clearMap = clearMap;
    }

    /**
     * Puts the id under keyname in the chosen map, silently skipping any map that is still null.
     * REG and SEND each write one map, while CLEAR writes only the clear map. A repeated key
     * replaces the earlier id.
     */
    public static void addRegIdInMap(type checkType, String keyname, String regId)
    {
        switch(checkType)
        {
            case REG:
                {
                    if (regMap != null)
                        regMap.put(keyname, regId);
                }
                break;
            case SEND:
                {
                    if (sendMap != null)
                        sendMap.put(keyname, regId);
                }
                break;
            case UNREG:
                {
                    if (unRegMap != null)
                        unRegMap.put(keyname, regId);
                }
                // falls through: UNREG also fills the clear map
            case CLEAR:
                {
                    if (clearMap != null)
                        clearMap.put(keyname, regId);
                }
        }
    }

    public static String getRegKeyName()
    {
        return regKeyName;
    }

    public static void setRegKeyName(String regKeyName)
    {
        ValueMap.regKeyName = regKeyName;
    }

    public static String getUnRegKeyName()
    {
        return unRegKeyName;
    }

    public static void setUnRegKeyName(String unRegKeyName)
    {
        ValueMap.unRegKeyName = unRegKeyName;
    }

    public static String getClearKeyName()
    {
        return clearKeyName;
    }

    public static void setClearKeyName(String clearKeyName)
    {
        ValueMap.clearKeyName = clearKeyName;
    }


}
