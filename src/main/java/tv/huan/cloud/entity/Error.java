/*
 * Lists failure codes, each paired with an English message. The constants fall into one group with
 * codes 1 to 8, a group with an Open prefix and codes 10001 to 10009, and Error_Other with -1.
 * Several messages appear in both groups, so code rather than message identifies the failure.
 */
package tv.huan.cloud.entity;

/**
 * 存放错误码与错误提示
 *
 */
public enum Error {

    /**
     * 不匹配给定的策略
     */
    Error_TypeStrategy(1,"Has not match to the given type strategy!"),

    /**
     * 策略参数验证无效
     */
    Error_ParamInValid(2,"Strategy init params is not valid,please check your config!"),


    Error_ApkPath(3,"ApkPath must not be empty!"),


    Error_Network(4,"Network is disconnect, Prohibit the use of virtual environments!"),

    Error_ApkParse(5,"Parse apk packageInfo error!"),

    Error_IsInstall(6,"The apk has installed in Cloud!"),

    Error_WriteFile(7,"Cache json write file error!"),

    Error_UploadFile(8,"Cache json upload error!"),

    /**
     * 打开的包名为空
     */
    Error_Open_PackageEmpty(10001,"PackageName isEmpty!"),
    /**
     * 不匹配给定的策略
     */
    Error_Open_TypeStrategy(10002,"Has not match to the given type strategy!"),
    /**
     * 策略参数验证无效
     */
    Error_Open_ParamInValid(10003,"Strategy init params is not valid,please check your config!"),
    /**
     * 网络已断开
     */
    Error_Open_Network(10004,"Network is disconnect, Prohibit the use of virtual environments!"),
    /**
     * 云端不存在该Apk
     */
    Error_Open_ApkNotExist(10005,"The Apk is not exist in cloud!"),

    Error_Open_ReInstallFail(10006,"ReInstall failed!"),

    Error_Open_WriteFile(10007,"Cache json write file error!"),

    Error_Open_UploadFile(10008,"Cache json upload error!"),

    Error_Open_ApkNotInstall(10009,"The apk has not installed in cloud!"),

    //其他异常
    Error_Other(-1,"other error!");


    /**
     * Code and message are final and set only by the constructor, so each constant's values stay
     * fixed.
     */
    private final int code;
    private final String message;

    Error(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Because toString is overridden, name() must be used wherever the constant's identifier is
     * needed; string output shows only the code and message.
     */
    @Override
    public String toString() {
        return "Error{" +
                "code=" + code +
                ", message='" + message + '\'' +
                '}';
    }
}
