/*
 * Thin wrappers over a fresh Gson instance. They turn an object into JSON text, text into a single
 * bean, or a JSON array into a typed list. Each one catches the failures it handles and prints the
 * stack trace instead of throwing, returning null or the list built so far.
 */
package tv.huan.plugin.loader.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

public class GsonUtil {

    /**
     * 转成json
     */
    public static String toJson(Object object) {
        String gsonString = null;
        if (null == object) {
            return null;
        }
        try {
            Gson gson = new Gson();
            gsonString = gson.toJson(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gsonString;
    }

    /**
     * 转成bean
     */
    public static <T> T fromJson(String gsonString, Class<T> cls) {
        // Only JsonSyntaxException is caught here. A null or empty string makes Gson return null
        // without an exception.
        T t = null;
        try {
            Gson gson = new Gson();
            t =  gson.fromJson(gsonString, cls);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        return t;
    }

    /**
     * 转成list
     */
    public static <T> List<T> getObjectList(String gsonString, Class<T> cls) {
        List<T> mList = new ArrayList<>();
        try {
            Gson gson = new Gson();
            // A null, empty or non-array string throws inside the try, so the list comes back
            // empty and buildIntent's loop runs zero times.
            JsonArray array = new JsonParser().parse(gsonString).getAsJsonArray();
            for (final JsonElement elem : array) {
                // If one element fails to convert, the loop stops, and the elements already added
                // are returned.
                mList.add(gson.fromJson(elem, cls));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mList;
    }
}
