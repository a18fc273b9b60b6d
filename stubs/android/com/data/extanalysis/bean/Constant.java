/*
 * Stand-in for the analytics SDK's settings (com.data.extanalysis.bean.Constant): the client type,
 * manufacturer and device number that an app may set; "" leaves DeviceReport's defaults.
 */
package com.data.extanalysis.bean;

public class Constant {

    public static String ClientType = "";
    public static String MANUFACTURER = "";
    public static String DNUM = "";
}
