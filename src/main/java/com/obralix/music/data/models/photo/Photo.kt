/*
 * Describes a MediaStore image and turns a list of photos into one flat list that mixes header
 * strings and photos, grouped by day, month or year. The public mapToGroupDate extensions pass an
 * optional filter to _mapToGroupDate and copy the result into an ArrayList. Day grouping uses
 * startOfDay with the default zone's raw offset. A header is added whenever a photo falls outside
 * the current period, so photos from the same period must be adjacent or their header repeats.
 */
package com.obralix.music.data.models.photo

import android.content.ContentUris
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import com.obralix.music.BaseApplication
import com.toh.mp3.music.player.R
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.LinkedList
import java.util.Locale
import java.util.TimeZone

data class Photo(
        val id: Long,
        var title: String,
        val data: String,
        var size: Int,
        var dateAdded: Long,
        val dateModified: Long,
        val albumName: String,
        val folderPath: String?,
        var isFavorite: Boolean,
        var isTrash: Boolean,

        val width: Int,
        val height: Int
) : Serializable {
    /**
     * Built from the external images content URI and id each time it is read.
     */
    val uri: Uri get() {
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
    }
}

/**
 * One day is 86,400,000 ms.
 */
const val MILLSSECOND_IN_DAY = 1000L * 60 * 60 * 24
/**
 * The offset of a day's last millisecond, 86,399,999, so [start, start + END_OF_DAY] covers
 * exactly one day.
 */
const val END_OF_DAY = MILLSSECOND_IN_DAY - 1
/**
 * The group type codes accepted by mapToGroupDate.
 */
const val DAY = 0
const val MONTH = 1
const val YEAR = 2

/**
 * The raw offset ignores daylight saving. The lambda reads the current default zone on each call.
 */
private val timeOffset: () -> Int = { TimeZone.getDefault().rawOffset }
/**
 * Floors to local midnight. For example, with a +2h offset and millis 3,600,000: (3,600,000 +
 * 7,200,000) % 86,400,000 = 10,800,000, and 3,600,000 - 10,800,000 = -7,200,000, which is local
 * midnight.
 */
fun startOfDay(millis: Long): Long = millis - (millis + timeOffset()) % MILLSSECOND_IN_DAY

private fun _mapToGroupDate(photos: List<Photo>, type: Int, isFilteredIdAdded: (Photo) -> Boolean): List<Any> {
    val dateFormat = when (type) {
        DAY -> "MMMM dd"
        MONTH -> "MMMM yyyy"
        YEAR -> "yyyy"
        else -> "MMMM dd"
    }
    val context = BaseApplication.appContext.applicationContext
    // Takes the primary locale from the configuration. Before API 24 it reads the deprecated
    // single locale.
    val locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        context.resources.configuration.locales[0]
    } else {
        @Suppress("DEPRECATION")
        context.resources.configuration.locale
    }
    val sdf = SimpleDateFormat(dateFormat, locale)
    val groupDateList = LinkedList<Any>()

    if (type == DAY) {
        val calendar = Calendar.getInstance()
        val currentTimeMillis = System.currentTimeMillis()
        calendar.timeInMillis = currentTimeMillis
        val currentYear = calendar.get(Calendar.YEAR)
        // tomorrow holds the start of the current day and today holds the start of the previous
        // day. They are matched to the today and yesterday headers.
        var tomorrow = startOfDay(currentTimeMillis)
        val today = tomorrow - MILLSSECOND_IN_DAY
        var date: Long
        // These extreme bounds make the first matching photo always open a header.
        var start = Long.MAX_VALUE
        var end = Long.MIN_VALUE
        var sToday: CharSequence = ""
        var sYes: CharSequence = ""
        photos.forEach { photo ->
            if (isFilteredIdAdded(photo)) {
                // dateAdded is in seconds. Formatting and comparing need milliseconds.
                date = photo.dateAdded * 1000L
                // A new header is added only when the photo leaves the day window [start, end].
                if (date < start || date > end) {
                    start = startOfDay(date)
                    end = start + END_OF_DAY
                    when {
                        // The empty checks allow each of the today and yesterday labels to be
                        // added once.
                        sToday.isEmpty() && tomorrow == start -> {
                            sToday = context.getString(R.string.today)
                            groupDateList.add(sToday)
                        }
                        sYes.isEmpty() && today == start -> {
                            sYes = context.getString(R.string.str_yesterday_txt)
                            groupDateList.add(sYes)
                        }
                        else -> {
                            calendar.timeInMillis = date
                            // Other days show the year only when it differs from the current year.
                            if (calendar.get(Calendar.YEAR) == currentYear) {
                                sdf.applyPattern("MMMM dd")
                                groupDateList.add(sdf.format(date))
                            } else {
                                sdf.applyPattern("MMMM dd yyyy")
                                groupDateList.add(sdf.format(date))
                            }
                        }
                    }
                }
                groupDateList.add(photo)
            }
        }
    } else {
        val calendar = Calendar.getInstance()
        var yearCode = -1
        var yearValue: Int
        var currentDate: Long
        photos.forEach { photo ->
            if (isFilteredIdAdded(photo)) {
                currentDate = photo.dateAdded * 1000L
                calendar.timeInMillis = currentDate
                // The MONTH key is year * 12 + month (0 to 11). Year 10, month 3 gives 123, so
                // equal months in different years stay apart.
                yearValue = if (type == MONTH) calendar.get(Calendar.MONTH) + calendar.get(Calendar.YEAR) * 12 else calendar.get(Calendar.YEAR)
                if (yearCode != yearValue) {
                    yearCode = yearValue
                    // Formats with the pattern chosen at the start, either month and year or year
                    // only.
                    groupDateList.add(sdf.format(currentDate))
                }
                groupDateList.add(photo)
            }
        }
    }
    // Returns a LinkedList. The public wrappers copy it into an ArrayList.
    return groupDateList
}

/**
 * Extension function to get the end timeInMillis of the day
 * @param timeStampForDay the timeStamp to search the hour timeInMillis
 * @return: end of day timestamp
 */
fun Calendar.getEndMillisInDay(timeStampForDay: Long): Long = getStartMillisInDay(timeStampForDay) + MILLSSECOND_IN_DAY

/**
 * Extension function to get the start timeInMillis of the day
 * Restart the clock, set to 0
 * @param timeStampForDay the timeStamp to search the hour timeInMillis
 * @return: start of day timestamp
 */
fun Calendar.getStartMillisInDay(timeStampForDay: Long): Long {
    // Changes the receiver calendar. The result is midnight in that calendar's own time zone.
    this.timeInMillis = timeStampForDay

    this[Calendar.HOUR_OF_DAY] = 0
    this[Calendar.MINUTE] = 0
    this[Calendar.SECOND] = 0
    this[Calendar.MILLISECOND] = 0
    return this.timeInMillis
}

/**
 * Group photo by Day, month or year
 * @param groupType DAY or MONTH or YEAR
 */
fun List<Photo>.mapToGroupDate(groupType: Int): List<Any> = ArrayList(_mapToGroupDate(this, groupType) { true })

/**
 * Same as above, but photos rejected by filter get no entry and start no header.
 */
fun List<Photo>.mapToGroupDate(groupType: Int, filter: (Photo) -> Boolean): List<Any> = ArrayList(_mapToGroupDate(this, groupType, filter))
