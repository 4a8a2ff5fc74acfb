/*
 * Converts Uri properties to their string form for storage and back again; the Object overloads
 * cast and forward to the typed ones, so a value of another type throws ClassCastException.
 */
package com.obralix.music.data.local.dao;

import android.net.Uri;

public class UriConverter {
    public Object convertToDatabaseValue(Object entityProperty) {
        return convertToDatabaseValue((Uri) entityProperty);
    }

    public Object convertToEntityProperty(Object databaseValue) {
        return convertToEntityProperty((String) databaseValue);
    }

    public String convertToDatabaseValue(Uri entityProperty) {
        return entityProperty.toString();
    }

    public Uri convertToEntityProperty(String databaseValue) {
        return Uri.parse(databaseValue);
    }
}
