/*
 * Expandable list adapter for FAQ screens with three row kinds: group headings, questions and
 * answers. Each FaqRow picks its view type through the constructor it is built with,
 * onCreateViewHolder maps that type to a layout, and binding reads the text from the parent's
 * visibleItems at the given position. Question rows are the parent adapter's group headers, so
 * their arrow turns when they expand. When highlighting is on, the search keyword is highlighted
 * in question and answer text.
 */
package app.faq;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.toh.mp3.music.player.R;
import com.obralix.music.utils.MusicUtils;

import app.ui.decoration.ExpandableAdapter;

import java.util.List;

public class FaqAdapter extends ExpandableAdapter<FaqAdapter.FaqRow> {
    /**
     * Degrees the expand arrow turns between the collapsed and expanded states.
     */
    private static final float ARROW_ROTATION_ANGLE = 180.0F;

    private Context context;
    private boolean highlightEnabled = false;
    private String keyword = "";

    public FaqAdapter(Context context, List<FaqRow> items) {
        super(context);
        this.context = context;
        setItems(items);
        setRotationAngle(ARROW_ROTATION_ANGLE);
    }

    /**
     * The highlight flag and keyword are stored before setItems, so rows bound for the new list
     * use them; the rotation is set again alongside the items.
     */
    public void setItemsWithHighlight(List<FaqRow> items, boolean highlightEnabled, String keyword) {
        this.highlightEnabled = highlightEnabled;
        this.keyword = keyword;
        setItems(items);
        setRotationAngle(ARROW_ROTATION_ANGLE);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        // Question rows bind through updateArrow, which also sets their text; any type other than
        // question or group is treated as an answer.
        switch (viewType) {
            case FaqRow.TYPE_QUESTION:
                ((QuestionViewHolder) holder).updateArrow(position);
                break;
            default:
                ((AnswerViewHolder) holder).bind(position);
                break;
            case FaqRow.TYPE_GROUP:
                ((GroupViewHolder) holder).bind(position);
                break;
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case FaqRow.TYPE_QUESTION:
                return new QuestionViewHolder(inflateItem(R.layout.item_faq_question, parent));
            case FaqRow.TYPE_GROUP:
                return new GroupViewHolder(inflateItem(R.layout.item_faq_group, parent));
        }
        // Fallback for TYPE_ANSWER and for any unknown type.
        return new AnswerViewHolder(inflateItem(R.layout.item_faq_answer, parent));
    }

    public static class FaqRow extends GroupItem {
        public static final int TYPE_QUESTION = 1000;
        public static final int TYPE_ANSWER = 1001;
        public static final int TYPE_GROUP = 1002;

        /**
         * This two-argument form builds a TYPE_GROUP row; the flag sets only expanded.
         */
        public FaqRow(String text, boolean isQuestion) {
            super(TYPE_GROUP);
            this.text = text;
            this.expanded = isQuestion;
        }

        /**
         * A single text gives a TYPE_QUESTION row.
         */
        public FaqRow(String text) {
            super(TYPE_QUESTION);
            this.text = text;
        }

        /**
         * Joins both strings with a space, so "Why?" and "Because." give "Why? Because.".
         */
        public FaqRow(String question, String answer) {
            super(TYPE_ANSWER);
            this.text = question + " " + answer;
        }

        public String text;
        public boolean expanded;
    }

    public class GroupViewHolder extends ItemViewHolder {
        public GroupViewHolder(View view) {
            super(view);
            groupTitle = view.findViewById(R.id.tvGroup);
        }

        public void bind(int position) {
            groupTitle.setText(visibleItems.get(position).text);
        }

        TextView groupTitle;
    }

    public class QuestionViewHolder extends GroupHeaderHolder {
        public QuestionViewHolder(View view) {
            super(view, view.findViewById(R.id.arrow_image));
            questionText = view.findViewById(R.id.tv_question);
        }

        /**
         * Runs the parent's arrow update first, then sets the question text and highlights it if
         * enabled.
         */
        @Override
        public void updateArrow(int position) {
            super.updateArrow(position);
            questionText.setText(visibleItems.get(position).text);
            if (highlightEnabled) {
                MusicUtils.highlightSearchText(context, keyword, questionText);
            }
        }

        TextView questionText;
    }

    public class AnswerViewHolder extends ItemViewHolder {
        public AnswerViewHolder(View view) {
            super(view);
            answerText = view.findViewById(R.id.tv_answer);
        }

        public void bind(int position) {
            answerText.setText(visibleItems.get(position).text);
            if (highlightEnabled) {
                MusicUtils.highlightSearchText(context, keyword, answerText);
            }
        }

        TextView answerText;
    }
}
