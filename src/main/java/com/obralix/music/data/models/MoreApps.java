package com.obralix.music.data.models;

/**
 * Response of the more-apps request: the developer page to open.
 */
public class MoreApps {
    public String moreApps;
}
