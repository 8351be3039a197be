/*
 * Looks up Android resource ids by name and resource type in the calling app's package through
 * Resources.getIdentifier. Each public getter fixes one type string and delegates to
 * getResourceIdByType, which returns 0 when nothing matches and -1 when the lookup throws, logging
 * both cases.
 */
package com.galnovex.uap.um.util;

import android.content.Context;

import com.galnovex.uap.um.log.Log;

public class ResourceUtil {
	
	private final static String TAG = "ResourceUtil";

    /**
     * getIdentifier returns 0 for no match, so id <= 0 logs a miss but that id is still returned;
     * an exception, such as from a null context, returns -1.
     */
    private static int getResourceIdByType(Context context, String name, String type){
        try {
            int id = context.getResources().getIdentifier(name, type,
                    context.getPackageName()); 
            if (id <= 0) {
                Log.d(TAG, "no found - " + name + "[" + type + "]");
            }
            return id;
        } catch (Exception e) {
            Log.d(TAG, "no found - " + name + "[" + type + "]");
            Log.d(TAG, e.getMessage());
            return -1;
        }   
    }  


    public static int getLayoutId(Context context, String name) {
        return getResourceIdByType(context, name, "layout");
    }

    public static int getStringId(Context context, String name) {
        return getResourceIdByType(context, name, "string");
    }

    public static int getDrawableId(Context context, String name) {
        return getResourceIdByType(context, name, "drawable");
    }

    public static int getStyleId(Context context, String name) {
        return getResourceIdByType(context, name, "style");
    }

    public static int getId(Context context, String name) {
        return getResourceIdByType(context, name, "id");
    }

    public static int getColorId(Context context, String name) {
        return getResourceIdByType(context, name, "color");
    }

    public static int getAnimId(Context context, String name) {
        return getResourceIdByType(context, name, "anim");
    }
    /**
     * "raw" is the type for files kept under res/raw.
     */
    public static int getRaw(Context context, String name) {
        return getResourceIdByType(context, name, "raw");
    }
}
