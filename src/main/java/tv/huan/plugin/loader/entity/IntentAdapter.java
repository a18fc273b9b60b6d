/*
 * Converts Android Intents to and from a JSON object for Gson. The object holds action, type,
 * package, a component given as pkg and cls, a data URI and a flat extras object. deserialize
 * builds a new Intent from the nodes that are present and of the expected JSON kind, and skips any
 * that are missing, null or of the wrong kind. serialize writes only non-empty fields, and only
 * String, Integer and Boolean extras. Gson calls these two methods once the adapter is registered
 * for Intent.class, as formatIntent does.
 */
package tv.huan.plugin.loader.entity;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.Set;

public class IntentAdapter
        implements
        JsonSerializer<Intent>,
        JsonDeserializer<Intent> {

    private static final String TAG = "IntentAdapter";

    private final String NODE_ACTION = "action";

    private final String NODE_PACKAGE = "package";

    private final String NODE_COMPONENT = "component";

    private final String NODE_COMPONENT_PKG = "pkg";
    private final String NODE_COMPONENT_CLS = "cls";

    private final String NODE_EXTRAS = "extras";

    private final String NODE_DATA_URI = "dataUri";

    private final String NODE_TYPE = "type";

    /**
     * True only for a non-null element that is a JSON object. It guards each getAsJsonObject call,
     * so input of the wrong shape is skipped instead of throwing.
     */
    private boolean isNotNullJsonObject(final JsonElement jsonElement) {
        return !(null == jsonElement || jsonElement.isJsonNull() || !jsonElement.isJsonObject());
    }

    /**
     * True only for a non-null element that is a JSON primitive, so the getAsString calls that
     * follow are never reached for a JsonNull, an array or an object.
     */
    private boolean isNotNullJsonPrimitive(final JsonElement jsonElement) {
        return !(null == jsonElement || jsonElement.isJsonNull() || !jsonElement.isJsonPrimitive());
    }

    @Override
    public Intent deserialize(
            final JsonElement jsonElement
            , final Type typeOfT
            , final JsonDeserializationContext context
    )
            throws JsonParseException {

        // A missing, null or non-object input gives null rather than an empty Intent.
        if (!isNotNullJsonObject(jsonElement)) {
            return null;
        }

        Intent intent = new Intent();
        JsonObject jsonObject = jsonElement.getAsJsonObject();

        JsonElement action = jsonObject.get(NODE_ACTION);
        if (isNotNullJsonPrimitive(action)) {
            intent.setAction(action.getAsString());
        }

        // The type is read before the data URI so that setDataAndType further down can carry it
        // over.
        JsonElement type = jsonObject.get(NODE_TYPE);
        if (isNotNullJsonPrimitive(type)) {
            intent.setType(type.getAsString());
        }

        JsonElement aPackage = jsonObject.get(NODE_PACKAGE);
        if (isNotNullJsonPrimitive(aPackage)) {
            intent.setPackage(aPackage.getAsString());
        }

        JsonElement componentJsonElement = jsonObject.get(NODE_COMPONENT);
        if (isNotNullJsonObject(componentJsonElement)) {
            JsonObject componentJsonObject = componentJsonElement.getAsJsonObject();

            JsonElement pkg = componentJsonObject.get(NODE_COMPONENT_PKG);
            JsonElement cls = componentJsonObject.get(NODE_COMPONENT_CLS);

            // Both halves are required, so a component with only pkg or only cls is dropped
            // entirely.
            if (isNotNullJsonPrimitive(pkg) && isNotNullJsonPrimitive(cls)) {
                intent.setClassName(pkg.getAsString(), cls.getAsString());
            }
        }

        /**
         * 暂定支持String boolean int
         */
        JsonElement extrasJsonElement = jsonObject.get(NODE_EXTRAS);
        if (isNotNullJsonObject(extrasJsonElement)) {
            JsonObject extrasJsonObject = extrasJsonElement.getAsJsonObject();
            Set<Map.Entry<String, JsonElement>> entrySet = extrasJsonObject.entrySet();
            // Nested objects, arrays and nulls inside extras are skipped; only primitive values
            // become extras.
            for (Map.Entry<String, JsonElement> entry : entrySet) {
                JsonElement value = entry.getValue();
                if (!isNotNullJsonPrimitive(value)) {
                    continue;
                }

                JsonPrimitive jsonPrimitive = (JsonPrimitive) value;
                if (jsonPrimitive.isString()) {
                    intent.putExtra(
                            entry.getKey()
                            , jsonPrimitive.getAsString()
                    );
                } else if (jsonPrimitive.isBoolean()) {
                    intent.putExtra(
                            entry.getKey()
                            , jsonPrimitive.getAsBoolean()
                    );
                } else if (jsonPrimitive.isNumber()) {
                    // Every JSON number becomes an int extra through getAsInt, so a fraction is
                    // lost (2.7 is stored as 2). Because serialize writes only Integer numbers,
                    // long or double extras do not survive a round trip.
                    intent.putExtra(
                            entry.getKey()
                            , jsonPrimitive.getAsInt()
                    );
                }

            }
        }

        JsonElement uriJsonElement = jsonObject.get(NODE_DATA_URI);
        // An empty string is treated as absent, so no empty Uri is attached.
        if (isNotNullJsonPrimitive(uriJsonElement) && !TextUtils.isEmpty(uriJsonElement.getAsString())) {
            Log.d(TAG, "uriJsonElement:" + uriJsonElement.getAsString());
            // setData alone would clear the type read above.
            intent.setDataAndType(Uri.parse(uriJsonElement.getAsString()), intent.getType());
        }

        return intent;
    }

    @Override
    public JsonElement serialize(
            final Intent src
            , final Type typeOfSrc
            , final JsonSerializationContext context
    ) {
        JsonObject jsonObject = new JsonObject();

        // Null or empty strings are left out, and deserialize treats an absent node as unset, so
        // these come back as null.
        if (!TextUtils.isEmpty(src.getAction())) {
            jsonObject.addProperty(NODE_ACTION, src.getAction());
        }

        if (!TextUtils.isEmpty(src.getType())) {
            jsonObject.addProperty(NODE_TYPE, src.getType());
        }

        if (!TextUtils.isEmpty(src.getPackage())) {
            jsonObject.addProperty(NODE_PACKAGE, src.getPackage());
        }

        // If the package name or class name is empty it is left out of the component object, and
        // deserialize then ignores that component.
        ComponentName componentName = src.getComponent();
        if (null != componentName) {
            JsonObject componentJsonObject = new JsonObject();

            String pkg = componentName.getPackageName();
            String cls = componentName.getClassName();
            if (!TextUtils.isEmpty(pkg)) {
                componentJsonObject.addProperty(NODE_COMPONENT_PKG, pkg);
            }
            if (!TextUtils.isEmpty(cls)) {
                componentJsonObject.addProperty(NODE_COMPONENT_CLS, cls);
            }

            jsonObject.add(NODE_COMPONENT, componentJsonObject);
        }

        Uri dataUri = src.getData();
        if (null != dataUri) {
            jsonObject.addProperty(NODE_DATA_URI, dataUri.toString());
        }

        // With no extras, or an empty key set, the method returns early and no extras node is
        // written.
        Bundle bundle = src.getExtras();
        if (null == bundle) {
            return jsonObject;
        }

        Set<String> keys = bundle.keySet();
        if (null == keys || keys.size() <= 0) {
            return jsonObject;
        }

        JsonObject extrasJsonObject = new JsonObject();
        for (String key : keys) {
            // Only String, Integer and Boolean values are written. Any other type, such as Long or
            // a nested Bundle, is skipped.
            Object o = bundle.get(key);
            if (o instanceof String) {
                extrasJsonObject.addProperty(
                        key
                        , (String) o
                );
            } else if (o instanceof Integer) {
                extrasJsonObject.addProperty(
                        key
                        , (Integer) o
                );
            } else if (o instanceof Boolean) {
                extrasJsonObject.addProperty(
                        key
                        , (Boolean) o
                );

            }
        }

        // The extras node is added even if every value was skipped, which gives an empty extras
        // object.
        jsonObject.add(
                NODE_EXTRAS
                , extrasJsonObject
        );

        return jsonObject;
    }
}
