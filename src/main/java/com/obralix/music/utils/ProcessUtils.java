/*
 * Reads one Android system property by running getprop in a child process.
 */
package com.obralix.music.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class ProcessUtils {
    /**
     * use android console to get system property,
     * example getSystemProperty("gsm.version.baseband");
     *
     * @param propName system property name
     * @return system property value
     */
    public static String getSystemProperty(String propName) {
        BufferedReader input = null;
        Process p = null;
        try {
            // Runtime.exec(String) splits the command on whitespace, so the property name becomes
            // getprop's single argument.
            p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            // Only the first output line is returned. readLine gives null when the command prints
            // nothing, and any exception is logged and also yields null.
            return input.readLine();
        } catch (Exception ex) {
            Log.e("ProcessUtils", "Unable to read sysprop " + propName, ex);
            return null;
        } finally {
            // Cleanup runs on both paths: the reader is closed, then the process destroyed. Errors
            // from either are logged or dropped, so they never replace the returned value.
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    Log.e("ProcessUtils", "Exception while closing InputStream", e);
                }
            }
            if (p != null) {
                try {
                    p.destroy();
                } catch (Exception e) {
                }
            }
        }
    }
}
