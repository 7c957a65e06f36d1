/*
 * Static helpers for the install-reader question: the two manufacturer checks let a caller pick a
 * store address, and openStore tries that address before a web one. The private constructor keeps
 * the class from being instantiated.
 */
package com.qualevel.diccionario.strongs.en.espanol.completo;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

/**
 * Store helper for the install-reader dialog: tells which store the device has and opens an
 * address in it, or in the browser when no store app takes the address.
 */
final class StoreHelper {

    private StoreHelper() {
    }

    /** True on an Amazon device, whose apps come from the Amazon store. */
    static boolean isAmazonDevice() {
        // Comparing from the literal gives false, not an exception, if the manufacturer is null.
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** True on a Samsung device. */
    static boolean isSamsungDevice() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** The Samsung store's address for the given package. */
    static String samsungStoreAddress(String packageName) {
        // The package name is appended as is, without encoding.
        return "samsungapps://ProductDetail/" + packageName;
    }

    /** Views storeAddress, or webAddress when no activity takes storeAddress. */
    static void openStore(Context context, String storeAddress, String webAddress) {
        // Only a failure of the first start is caught; if nothing handles webAddress either, the
        // second startActivity throws to the caller.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeAddress)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webAddress)));
        }
    }
}
