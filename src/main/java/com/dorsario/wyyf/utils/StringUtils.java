/*
 * Returns a random UUID as 32 hex characters, without hyphens.
 */
package com.dorsario.wyyf.utils;

import java.util.UUID;

public class StringUtils {

    public static String getUUID32() {

        return UUID.randomUUID().toString().replaceAll("-", "");
    }
}
