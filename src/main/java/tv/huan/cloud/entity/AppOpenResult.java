/*
 * Carries the outcome of opening an app: the package name, whether it opened, and an error code
 * and message for failures. The success factory sets code 0 and a null message, and the error
 * factory sets isOpen to false with the caller's code. The fixed serialVersionUID keeps serialized
 * forms compatible while the fields stay the same.
 */
package tv.huan.cloud.entity;

import java.io.Serializable;

/**
 * 打开App结果返回
 *
 */
public class AppOpenResult implements Serializable {

    private static final long serialVersionUID = -4186563564470576684L;

    /**
     * app的包名
     */
    private String packageName;
    /**
     * 是否打开成功 true:成功  false:失败
     */
    private boolean isOpen;

    /**
     * 失败原因的错误码
     */
    private int code;

    /**
     * 失败原因的错误信息
     */
    private String errMsg;

    public AppOpenResult(String packageName, boolean isOpen, int code, String errMsg){
        this.packageName = packageName;
        this.isOpen = isOpen;
        this.code = code;
        this.errMsg = errMsg;
    }

    /**
     * Nothing stops an error result from carrying code 0, the same code success uses, so isOpen
     * rather than code tells the two apart.
     */
    public static AppOpenResult error(String packageName, int code, String errMsg) {
        return new AppOpenResult(packageName, false,  code, errMsg);
    }

    public static AppOpenResult success(String packageName) {
        return new AppOpenResult(packageName, true,  0, null);
    }


    public int getCode() {
        return code;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        return "AppOpenResult{" +
                "packageName='" + packageName + '\'' +
                ", isOpen=" + isOpen +
                ", code=" + code +
                ", errMsg='" + errMsg + '\'' +
                '}';
    }
}
