package net.jalvovia

import java.net.URLEncoder

/** Turns a search phrase into the image-search page address that ImageUrlParser reads. */
class Normalizer {
    companion object {
        fun buildImageSearchUrl(query: String): String =
            "https://www.google.com/search?tbm=isch&q=" + URLEncoder.encode(query.trim(), "UTF-8")
    }
}
