/*
 * Turns an OpenAppEntity into an Intent and sends it as a broadcast, a service start or an
 * activity start. buildIntent picks the shape of the intent from openType. If that step yields
 * null, it falls back to a package-scoped MAIN/LAUNCHER intent. It then adds typed extras parsed
 * from the entity's JSON param string. openApp chooses how to send the intent from the same
 * openType. formatIntent is a separate path that rebuilds an Intent from JSON through
 * IntentAdapter.
 */
package tv.huan.plugin.loader.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;

import tv.huan.plugin.loader.entity.IntentAdapter;
import tv.huan.plugin.loader.entity.IntentParam;
import tv.huan.plugin.loader.entity.OpenAppEntity;

/**
 * 跳转app uri工具类
 */

public class OpenAppUtil {

    public static final String TAG = "OpenAppUtil";
    /**
     * This value marks that no result is wanted. openApp calls startActivityForResult only when an
     * Activity caller passes a different code.
     */
    private static final int REQUESTCODE = -10001;
    //oepn类型
    public static final String NONE = "none";  //跳转逻辑交给第三方处理
    public static final String URL_SCHEME = "URL"; //网页
    public static final String LAUNCHER_INTENT = "LaunchIntent";//第三方app
    public static final String ACTION = "ACTION";  //隐式意图
    public static final String BROADCAST = "Broadcast";  //广播
    public static final String ACTIVITY = "Normal_Activity"; //明确的Acitvty,需要有完整包名
    public static final String SERVICE = "Service"; //服务


    public static void openApp(Context context, OpenAppEntity openAppEntity) {
        openApp(context, openAppEntity, REQUESTCODE);
    }

    /**
     * Any exception while sending, such as ActivityNotFoundException, is caught and printed, so
     * the caller gets no signal that the launch failed.
     */
    public static void openApp(Context context, OpenAppEntity openAppEntity, int requestCode) {
        Intent intent = buildIntent(context, openAppEntity);
        boolean isBroadcast = BROADCAST.equals(openAppEntity.getOpenType());
        boolean isService = SERVICE.equals(openAppEntity.getOpenType());
        try {
            if (isBroadcast) {
                intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                context.sendBroadcast(intent);
            } else if (isService) {
                // SDK_INT above 25 means API 26 or later, the first level that has
                // startForegroundService.
                if (Build.VERSION.SDK_INT > 25) {
                    context.startForegroundService(intent);
                } else {
                    context.startService(intent);
                }
            } else {
                // A non-Activity context, or the default code, falls through to startActivity.
                // That call relies on the NEW_TASK flag added in buildIntent.
                if (context instanceof Activity && REQUESTCODE != requestCode) {
                    ((Activity) context).startActivityForResult(intent, requestCode);
                } else {
                    context.startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static Intent buildIntent(Context context, OpenAppEntity openAppEntity) {
        Intent intent;
        // openType must not be null, because a switch on a string dereferences it. Unknown strings
        // take the default branch.
        switch (openAppEntity.getOpenType()) {
            case NONE:
                return null;
            case LAUNCHER_INTENT:  //自带的启动
                // getLaunchIntentForPackage returns null when the package is not installed or has
                // no launcher activity. The fallback below handles that case.
                intent = context.getPackageManager().getLaunchIntentForPackage(openAppEntity.getPkgname());
                break;
            case ACTIVITY:  //指定包名，activity名称
                // open must hold the fully qualified class name of the activity inside pkgname.
                ComponentName componentName = new ComponentName(openAppEntity.getPkgname(), openAppEntity.getOpen());
                intent = new Intent();
                intent.setComponent(componentName);
                break;
            case ACTION:  //根据IntentFilter指定启动
                // ACTION and BROADCAST both build an implicit intent from the action in open. They
                // differ only in how openApp sends it.
                intent = new Intent(openAppEntity.getOpen());
                break;
            case BROADCAST:
                intent = new Intent(openAppEntity.getOpen());
                break;
            case SERVICE:
                intent = new Intent(openAppEntity.getOpen());
                // Limiting the service intent to pkgname makes it resolve only within that
                // package.
                intent.setPackage(openAppEntity.getPkgname());  //指定包名
                break;
            case URL_SCHEME: //scheme 指定
                intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(openAppEntity.getOpen());
                intent.setData(uri);
                break;
            default:
                intent = context.getPackageManager().getLaunchIntentForPackage(openAppEntity.getPkgname());
                break;
        }
        // A package that the host doesn't hold (an app of the virtual engine) gets an intent by
        // package, which the engine resolves to its launch activity.
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(openAppEntity.getPkgname());
        }
        // This flag is required for startActivity from a non-Activity context such as an
        // Application or Service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A null or malformed param string gives an empty list, so no extras are added.
        List<IntentParam> intentParams = GsonUtil.getObjectList(openAppEntity.getParam(), IntentParam.class);
        for (IntentParam intentParam : intentParams) {
            // Type names match case-insensitively, so "INT" and "int" both give an int extra, and
            // unknown types are skipped. A number that doesn't parse throws NumberFormatException
            // to the caller. "boolean" never throws: anything other than "true" (in any case)
            // becomes false.
            switch (intentParam.getType().toLowerCase()) {
                case "int":
                    intent.putExtra(intentParam.getKey(), Integer.parseInt(intentParam.getValue()));
                    break;
                case "short":
                    intent.putExtra(intentParam.getKey(), Short.parseShort(intentParam.getValue()));
                    break;
                case "boolean":
                    intent.putExtra(intentParam.getKey(), Boolean.parseBoolean(intentParam.getValue()));
                    break;
                case "float":
                    intent.putExtra(intentParam.getKey(), Float.parseFloat(intentParam.getValue()));
                    break;
                case "long":
                    intent.putExtra(intentParam.getKey(), Long.parseLong(intentParam.getValue()));
                    break;
                case "double":
                    intent.putExtra(intentParam.getKey(), Double.parseDouble(intentParam.getValue()));
                    break;
                case "string":
                    intent.putExtra(intentParam.getKey(), intentParam.getValue());
                    break;
                default:
                    break;
            }
        }
        // Lets the intent reach packages that are in the stopped state.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        return intent;
    }


    /**
     * The argument must be JSON text in the shape IntentAdapter reads. For example,
     * {"component":{"pkg":"a.b","cls":"a.b.Main"},"extras":{"n":3}} gives an explicit intent with
     * the int extra n=3.
     */
    public static Intent formatIntent(String url) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Intent.class, new IntentAdapter());
        Gson gson = gsonBuilder.create();
        return gson.fromJson(url, Intent.class);
    }
}
