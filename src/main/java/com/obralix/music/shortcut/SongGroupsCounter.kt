/*
 * Wraps a Shortcutable with a running count and a checked flag. Equality and hashing follow the
 * model, using its hash captured once at construction.
 */
package com.obralix.music.shortcut

import com.obralix.music.data.models.Shortcutable

class SongGroupsCounter<T : Shortcutable>(val model: T) {
    var count = 0
        private set
    var checked = false
    private val modelHash: Int

    init {
        // Cached, so a later change to the model's hash does not move the counter within hash
        // sets.
        modelHash = model.hashCode()
    }

    fun addCount(n: Int) {
        count += n
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as SongGroupsCounter<*>
        // The cached hash is compared first as a cheap reject before model equality.
        if (modelHash != other.modelHash) return false
        if (model != other.model) return false
        return true
    }

    override fun hashCode(): Int {
        return modelHash
    }
}
