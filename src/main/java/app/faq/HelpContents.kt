/*
 * Builds the flat row list behind a help screen from string resources, either in full or filtered
 * by a search query. Five private builders turn pairs of question and answer resources into
 * TitledText groups. addSection and addMatches then expand each group into a header row, followed
 * by a question row and an answer row for each item. The class keeps no state: each public call
 * rereads every string from the Context it is given, so results follow that Context's current
 * resources.
 */
package app.faq

import android.content.Context
import androidx.lifecycle.ViewModel
import com.toh.mp3.music.player.R

class HelpContents: ViewModel() {
    // Appends a header row for the section followed by a question and an answer row per item
    private fun addSection(list: MutableList<FaqAdapter.FaqRow>, items: List<TitledText>?, title: String): List<FaqAdapter.FaqRow> {
        // A null or empty group adds nothing, not even its header, and the list comes back
        // unchanged.
        if (items == null || items.isEmpty()) {
            return list
        }
        // Header, question and answer rows use three distinct constructor forms: text with true,
        // text alone, and text with an empty string. addMatches uses the same three forms, so
        // change both together.
        list.add(FaqAdapter.FaqRow(title, true))
        for (item in items) {
            list.add(FaqAdapter.FaqRow(item.question))
            list.add(FaqAdapter.FaqRow(item.answer, ""))
        }
        // Returning the list is only a convenience, since buildHelpList ignores the result and
        // relies on the rows added in place.
        return list
    }
    /**
     * Each builder creates a fresh ArrayList on every call, so nothing is cached between calls.
     */
    private fun audioItems(context: Context): List<TitledText> {
        val list = ArrayList<TitledText>()
        list.add(TitledText(
                context.getString(R.string.txt_question_audio_1),
                context.getString(R.string.txt_answer_audio_1)
        ))
        list.add(TitledText(
                context.getString(R.string.txt_question_audio_2),
                context.getString(R.string.txt_answer_audio_2)
        ))
        // The tenth audio answer is assembled from four strings: an intro, a colon, then three
        // dash-prefixed lines. Parts A, B, C and D give "A:\n- B\n- C\n- D".
        val s1 = context.getString(R.string.txt_answer_audio_10)
        val s2 = context.getString(R.string.txt_answer_audio_10_1)
        val s3 = context.getString(R.string.txt_answer_audio_10_2)
        val s4 = context.getString(R.string.txt_answer_audio_10_3)
        // This entry sits third in the group, between items 2 and 3, because the order of adds
        // here is the order of the rows produced.
        list.add(TitledText(
                context.getString(R.string.txt_question_audio_10),
                "$s1:\n- $s2\n- $s3\n- $s4"
        ))
        list.add(TitledText(
                context.getString(R.string.txt_question_audio_3),
                context.getString(R.string.txt_answer_audio_3)
        ))
        list.add(TitledText(
                context.getString(R.string.txt_question_audio_4),
                context.getString(R.string.txt_answer_audio_4)
        ))
        list.add(TitledText(
                context.getString(R.string.txt_question_audio_5),
                context.getString(R.string.txt_answer_audio_5)
        ))
        list.add(TitledText(
                context.getString(R.string.txt_question_audio_6),
                context.getString(R.string.txt_answer_audio_6)
        ))
        list.add(TitledText(
                context.getString(R.string.txt_question_audio_7),
                context.getString(R.string.txt_answer_audio_7)
        ))
        list.add(TitledText(
                context.getString(R.string.txt_question_audio_8),
                context.getString(R.string.txt_answer_audio_8)
        ))
        return list
    }

    private fun displayItems(context: Context): List<TitledText> {
        val list = ArrayList<TitledText>()
        list.add(TitledText(
                context.getString(R.string.txt_question_display_1),
                context.getString(R.string.txt_answer_display_1)
        ))
        list.add(TitledText(
                context.getString(R.string.txt_question_display_2),
                context.getString(R.string.txt_answer_display_2)
        ))
        list.add(TitledText(
                context.getString(R.string.txt_question_display_3),
                context.getString(R.string.txt_answer_display_3)
        ))
        list.add(TitledText(
                context.getString(R.string.txt_question_display_4),
                context.getString(R.string.txt_answer_display_4)
        ))
        return list
    }

    private fun headsetItems(context: Context): List<TitledText> {
        val list = ArrayList<TitledText>()
        list.add(TitledText(
                context.getString(R.string.txt_question_headset_1),
                context.getString(R.string.txt_answer_headset_1)
        ))
        list.add(TitledText(
                context.getString(R.string.txt_question_headset_2),
                context.getString(R.string.txt_answer_headset_2)
        ))
        return list
    }

    private fun otherItems(context: Context): List<TitledText> {
        val list = ArrayList<TitledText>()
        list.add(TitledText(
                context.getString(R.string.txt_question_other_1),
                context.getString(R.string.txt_answer_other_1)
        ))
        list.add(TitledText(
                context.getString(R.string.txt_question_other_2),
                context.getString(R.string.txt_answer_other_2)
        ))
        list.add(TitledText(
                context.getString(R.string.txt_question_other_3),
                context.getString(R.string.txt_answer_other_3)
        ))
        // The fourth answer joins its four parts with plain newlines, with no colon or dashes,
        // unlike the composed audio answer.
        val s1 = context.getString(R.string.txt_answer_other_4_1)
        val s2 = context.getString(R.string.txt_answer_other_4_2)
        val s3 = context.getString(R.string.txt_answer_other_4_3)
        val s4 = context.getString(R.string.txt_answer_other_4_4)
        list.add(TitledText(
                context.getString(R.string.txt_question_other_4),
                "$s1\n$s2\n$s3\n$s4"
        ))
        list.add(TitledText(
                context.getString(R.string.txt_question_other_5),
                context.getString(R.string.txt_answer_other_5)
        ))
        return list
    }

    private fun toolsItems(context: Context): List<TitledText> {
        val list = ArrayList<TitledText>()
        list.add(TitledText(
                context.getString(R.string.txt_question_tool_1),
                context.getString(R.string.txt_answer_tool_1)
        ))
        list.add(TitledText(
                context.getString(R.string.txt_question_tool_2),
                context.getString(R.string.txt_answer_tool_2)
        ))
        list.add(TitledText(
                context.getString(R.string.txt_question_tool_3),
                context.getString(R.string.txt_answer_tool_3)
        ))
        list.add(TitledText(
                context.getString(R.string.txt_question_tool_4),
                context.getString(R.string.txt_answer_tool_4)
        ))
        list.add(TitledText(
                context.getString(R.string.txt_question_tool_5),
                context.getString(R.string.txt_answer_tool_5)
        ))
        list.add(TitledText(
                context.getString(R.string.txt_question_tool_6),
                context.getString(R.string.txt_answer_tool_6)
        ))
        list.add(TitledText(
                context.getString(R.string.txt_question_tool_7),
                context.getString(R.string.txt_answer_tool_7)
        ))
        list.add(TitledText(
                context.getString(R.string.txt_question_tool_8),
                context.getString(R.string.txt_answer_tool_8)
        ))
        return list
    }

    /**
     * Matching is a case-insensitive substring test on the question or the answer. lowercase()
     * uses the invariant locale, so the same query matches the same text whatever the device
     * language is.
     */
    private fun addMatches(query: String, list: MutableList<FaqAdapter.FaqRow>, items: List<TitledText>, title: String) {
        val query = query.lowercase()
        val matches = ArrayList<TitledText>()
        for (item in items) {
            val question = item.question.lowercase()
            val answer = item.answer.lowercase()
            // An empty query is contained in every string, so it matches every item and every
            // group gets its header.
            if (question.contains(query) || answer.contains(query)) {
                matches.add(item)
            }
        }
        // A group with no matching item adds no header, so a query that matches nothing makes
        // searchHelp return an empty list.
        if (matches.isEmpty()) {
            return
        }
        list.add(FaqAdapter.FaqRow(title, true))
        // Matches keep their original order within the group.
        for (item in matches) {
            list.add(FaqAdapter.FaqRow(item.question))
            list.add(FaqAdapter.FaqRow(item.answer, ""))
        }
    }

    /**
     * Sections come out in the order audio, tools, display, headset, other. Each section adds one
     * header plus two rows per item. With 9, 8, 4, 2 and 5 items, that gives 19 + 17 + 9 + 5 + 11
     * = 61 rows.
     */
    fun buildHelpList(context: Context): List<FaqAdapter.FaqRow> {
        val list = ArrayList<FaqAdapter.FaqRow>()
        val audioTitle = context.getString(R.string.txt_audio)
        addSection(list, audioItems(context), audioTitle)
        val toolsTitle = context.getString(R.string.txt_tools)
        addSection(list, toolsItems(context), toolsTitle)
        val displayTitle = context.getString(R.string.txt_display)
        addSection(list, displayItems(context), displayTitle)
        val headsetTitle = context.getString(R.string.txt_headset)
        addSection(list, headsetItems(context), headsetTitle)
        val otherTitle = context.getString(R.string.txt_other)
        addSection(list, otherItems(context), otherTitle)
        return list
    }

    /**
     * Groups are searched in a different order from buildHelpList: tools, display, audio, headset,
     * other. Every item list is rebuilt from resources on each call, so each search rereads all
     * strings.
     */
    fun searchHelp(context: Context, searchQuery: String): List<FaqAdapter.FaqRow> {
        val list = ArrayList<FaqAdapter.FaqRow>()
        addMatches(searchQuery, list, toolsItems(context), context.getString(R.string.txt_tools))
        addMatches(searchQuery, list, displayItems(context), context.getString(R.string.txt_display))
        addMatches(searchQuery, list, audioItems(context), context.getString(R.string.txt_audio))
        addMatches(searchQuery, list, headsetItems(context), context.getString(R.string.txt_headset))
        addMatches(searchQuery, list, otherItems(context), context.getString(R.string.str_other))
        return list
    }
}
