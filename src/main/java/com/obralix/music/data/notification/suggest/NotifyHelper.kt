/*
 * Chooses content and action codes for a suggestion notification while avoiding earlier picks.
 * Each pick method reads previous codes from NotifyPreferences, removes them from a small range,
 * draws one of the remaining codes with a shared time-seeded Random, and writes the result back so
 * later picks see it. buildSuggestion makes two such picks for a type and wraps them in
 * NotifyData. isPostponed and isDue compare stored moments with the current time.
 */
package com.obralix.music.data.notification.suggest

import android.content.Context
import kotlin.random.Random

object NotifyHelper {

    /**
     * Created once on first use and shared by every pick.
     */
    private val random by lazy {
        Random(System.currentTimeMillis())
    }

    /**
     * True while the stored after-day moment is still later than now, in epoch milliseconds.
     */
    fun isPostponed(context: Context): Boolean {
        val preferences = NotifyPreferences(context)
        return preferences.afterDayPushEventMoment > System.currentTimeMillis()
    }

    /**
     * True once the stored next-push moment has passed; a moment equal to now is not due.
     */
    fun isDue(context: Context): Boolean {
        val preferences = NotifyPreferences(context)
        return preferences.nextPushEventMoment < System.currentTimeMillis()
    }

    fun pickTimeSlot(context: Context): Int {
        val preferences = NotifyPreferences(context)
        val lastSlot = preferences.lastMorningContent
        // One value is excluded, so two of three slots remain; e.g. a last value of 1 gives [0,
        // 2], and a stored value outside 0..2 leaves all three.
        val availableSlots = ArrayList<Int>(3)
        for (slot in 0 until 3) {
            if (slot != lastSlot)
                availableSlots.add(slot)
        }
        val newTimeSlot = availableSlots[random.nextInt(availableSlots.size)]
        preferences.lastMorningContent = newTimeSlot
        return newTimeSlot
    }

    fun pickArtistType(context: Context): Int {
        val preferences = NotifyPreferences(context)
        val prevSlotAction = preferences.lastMorningAction
        val curSlotAction = preferences.lastAfternoonAction

        // Excludes the morning and afternoon actions; at most two of six are removed, so nextInt
        // never gets zero. E.g. 1 and 4 leave [0, 2, 3, 5].
        val availableTypes = ArrayList<Int>(6)
        for (type in 0 until 6) {
            if (type != prevSlotAction && type != curSlotAction)
                availableTypes.add(type)
        }
        val newTimeSlot = availableTypes[random.nextInt(availableTypes.size)]
        // pickAlbumType excludes this value, so the order of calls in buildSuggestion affects
        // which actions it can choose.
        preferences.lastAfternoonAction = newTimeSlot
        return newTimeSlot
    }

    fun pickPlaylistType(context: Context): Int {
        val preferences = NotifyPreferences(context)
        val prevSlotContent = preferences.lastAfternoonContent

        val availableTypes = ArrayList<Int>(3)
        for (type in 0 until 3) {
            if (type != prevSlotContent)
                availableTypes.add(type)
        }
        val newTimeSlot = availableTypes[random.nextInt(availableTypes.size)]
        preferences.lastAfternoonContent = newTimeSlot
        return newTimeSlot
    }

    fun pickAlbumType(context: Context): Int {
        val preferences = NotifyPreferences(context)
        val prevSlotAction = preferences.lastMorningAction
        val firstSlotAction = preferences.lastAfternoonAction
        val curSlotAction = preferences.lastEveningAction

        // Up to three earlier actions are dropped, so at least three of six remain; e.g. 0, 2 and
        // 5 leave [1, 3, 4].
        val availableTypes = ArrayList<Int>(6)
        for (type in 0 until 6) {
            if (type != prevSlotAction && type != firstSlotAction && type != curSlotAction)
                availableTypes.add(type)
        }
        val newTimeSlot = availableTypes[random.nextInt(availableTypes.size)]
        preferences.lastEveningAction = newTimeSlot
        return newTimeSlot
    }

    fun pickGenreType(context: Context): Int {
        val preferences = NotifyPreferences(context)
        val lastSlotContent = preferences.lastEveningContent

        val availableTypes = ArrayList<Int>(3)
        for (type in 0 until 3) {
            if (type != lastSlotContent)
                availableTypes.add(type)
        }
        val newTimeSlot = availableTypes[random.nextInt(availableTypes.size)]
        preferences.lastEveningContent = newTimeSlot
        return newTimeSlot
    }

    fun pickRecentType(context: Context): Int {
        val preferences = NotifyPreferences(context)
        val availableTypes = ArrayList<Int>(6)
        // Excludes the morning and evening actions but stores its result as the morning action,
        // which pickArtistType and pickAlbumType later exclude.
        val lastSlotAction = preferences.lastMorningAction
        val curSlotAction = preferences.lastEveningAction
        for (type in 0 until 6) {
            if (type != lastSlotAction && type != curSlotAction)
                availableTypes.add(type)
        }
        val newTimeSlot = availableTypes[random.nextInt(availableTypes.size)]
        preferences.lastMorningAction = newTimeSlot
        return newTimeSlot
    }

    @JvmStatic
    fun slotKey(slot: Int, type: Int): String {
        // Any slot other than 1 or 2 maps to morning; e.g. slotKey(2, 4) gives "evening_4".
        val slotStr = when (slot) {
            1 -> "afternoon"
            2 -> "evening"
            else -> "morning"
        }
        return slotStr + "_" + type
    }

    @JvmStatic
    fun typeKey(type: Int): String {
        // Codes outside 0..5 map to "unknown"; the pick methods only draw from 0 until 6.
        val typeKey = when (type) {
            0 -> "fav_artist"
            1 -> "fav_album"
            2 -> "fav_playlist"
            3 -> "fav_genre"
            4 -> "most_played"
            5 -> "continue_playing"
            else -> "unknown"
        }
        return typeKey
    }

    fun buildSuggestion(type: Int, context: Context): NotifyData {
        // Each branch makes two picks that update preferences, so every call changes the state
        // read by later calls. Type 0 uses the time slot and recent picks, type 1 the playlist and
        // artist picks, and any other type the genre and album picks.
        val data = when (type) {
            0 -> {
                val slot = pickTimeSlot(context)
                val contentType = pickRecentType(context)
                NotifyData(type, slot, contentType)
            }
            1 -> {
                val contentType = pickPlaylistType(context)
                val playType = pickArtistType(context)
                NotifyData(type, contentType, playType)
            }
            else -> {
                val contentType = pickGenreType(context)
                val playType = pickAlbumType(context)
                NotifyData(type, contentType, playType)
            }
        }
        return data
    }
}
