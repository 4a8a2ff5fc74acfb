/*
 * Wraps a LiveData of collections so observers get a value only when its contents change.
 * distinctCollection puts a DistinctLiveData mediator over the source and seeds it with any value
 * already set. Each later emission is checked on GlobalScope against the last forwarded one by
 * collectionsEqual, which reads the mediator's current equalizer.
 */
package com.obralix.music.data.local.videos.daos

import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

private val defaultEqualizer: (Any?, Any?) -> Boolean = { a, b -> a == b }

@Suppress("UNCHECKED_CAST")
@SuppressLint("NullSafeMutableLiveData")
fun <T, V : Collection<T>> LiveData<V>.distinctCollection(
    checkClass: Boolean = false,
    equalizer: (T, T) -> Boolean = defaultEqualizer as (T, T) -> Boolean
): LiveData<V> {
    // If LiveData is already distinct, update the equalizer and return as is
    if (this is DistinctLiveData<*, *>) {
        try {
            (this as DistinctLiveData<T, V>).equalizer = equalizer
        } catch (e: Exception) {
        }
        return this
    }
    val outputLiveData = DistinctLiveData<T, V>(equalizer)

    var first = true
    // A seeded value counts as already forwarded, so the next emission is compared against it.
    if (isInitialized) {
        outputLiveData.setValue(value)
        first = false
    }

    var job: Job? = null
    var lastPosted: V? = outputLiveData.value

    outputLiveData.addSource(this) { newValue ->
        val oldValue = lastPosted
        // Cancelling the previous job can drop a comparison that has not started yet when
        // emissions arrive quickly.
        job?.cancel()
        job = GlobalScope.launch {
            // Old null and new null is never forwarded; old non-null and new null is, since
            // collectionsEqual returns false when one side is null.
            if (first) {
                first = false
                lastPosted = newValue
                outputLiveData.postValue(newValue)
            } else if ((oldValue == null && newValue != null)
                || (oldValue != null && !collectionsEqual(
                    oldValue, newValue, outputLiveData.equalizer, checkClass
                ))
            ) {
                first = false
                lastPosted = newValue
                outputLiveData.postValue(newValue)
            }
        }
    }

    return outputLiveData
}

// Compares two collections element by element using the given equalizer
private fun <T> collectionsEqual(
    a: Collection<T>?,
    b: Collection<T>?,
    equalizer: (T, T) -> Boolean,
    checkClass: Boolean
): Boolean {
    if (a === b) return true // Same reference
    if (a == null || b == null) return false // One is null
    if (a.size != b.size) return false // Different sizes

    // With checkClass false, listOf(1, 2) and setOf(1, 2) compare equal, but iteration order still
    // matters, so setOf(2, 1) against listOf(1, 2) does not.
    if (checkClass && a.javaClass != b.javaClass) return false // Different classes

    val iteratorA = a.iterator()
    val iteratorB = b.iterator()

    // Compare elements one by one
    while (iteratorA.hasNext() && iteratorB.hasNext()) {
        val elementA = iteratorA.next()
        val elementB = iteratorB.next()
        if (!equalizer(elementA, elementB)) {
            return false // Elements are not equal
        }
    }
    return true // All elements are equal
}
