/*
 * Body of WebhookService.postLog; the LinkedHashMap keeps params in insertion order when they are
 * serialized.
 */
package com.obralix.music.firebase.events

data class WebhookLog(val eventName: String, val params: LinkedHashMap<String, Any>)
