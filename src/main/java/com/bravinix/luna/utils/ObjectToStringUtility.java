/*
 * Serializes any object into its JSON text using a new Gson instance.
 */
package com.bravinix.luna.utils;

import com.google.gson.Gson;

public class ObjectToStringUtility {

    public static String toString(Object object) {
        return new Gson().toJson(object);
    }
}
