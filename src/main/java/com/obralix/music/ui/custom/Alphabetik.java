package com.obralix.music.ui.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.toh.mp3.music.player.R;

import app.config.StyleableAttrs;

import java.util.Arrays;

/**
 * Shows an alphabet as a vertical list beside the current view and can mark one letter in bold.
 */
public class Alphabetik extends RecyclerView {

    private LetterAdapter adapter;
    private LinearLayoutManager layoutManager;
    private int padding;
    private float textSize;
    /**
     * Each instance keeps its own color. Zero means the
     * row keeps its layout color.
     */
    private int textColor;
    private String [] alphabet = {"A", "B", "C"};

    public Alphabetik(Context context, AttributeSet attrs) {
        super(context, attrs);

        //Prevent glow over effect.
        setOverScrollMode(OVER_SCROLL_NEVER);

        readAttributes(context, attrs);
        setupList();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Index 0 is the text size, 1 the text color resource and 2 the padding, with a default of
        // 15 px.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.attrIds019);
        padding = typedArray.getDimensionPixelSize(2, 15);
        // The default is 12 sp, converted to px here and back to sp on the next line. With
        // scaledDensity 2.0 that is 24 px, which gives 12 sp again.
        int spSize = typedArray.getDimensionPixelSize(0, (int) spToPx(context, 12));
        textSize = pxToSp(context, spSize);

        // If the attribute is missing, textColor stays 0.
        if (typedArray.hasValue(1)) {
            int resId = typedArray.getResourceId(1, 0);
            textColor = resolveColor(resId);
        }

        typedArray.recycle();
    }

    private int resolveColor(int resId) {
        return ContextCompat.getColor(getContext(), resId);
    }

    private void setupList() {
        // A new adapter and layout manager are made on every call, so the bold index goes back to
        // 0.
        adapter = new LetterAdapter(this.alphabet, getContext());
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        // Rows never change the list's own size, so RecyclerView can skip relayout when items
        // change.
        this.setHasFixedSize(true);
        this.setAdapter(adapter);
        this.setLayoutManager(layoutManager);
    }

    private float pxToSp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    private float spToPx(Context context, float sp) {
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * Set the alphabet.
     */
    public void setAlphabet(String [] alphabet) {
        // setupList must run after the field changes, because the adapter holds the array it was
        // given.
        this.alphabet = alphabet;
        setupList();
    }

    /**
     * Bolds the row that matches the letter and scrolls it to the top. A letter not in the
     * alphabet gives index -1, so no row matches.
     */
    public void setLetterToBold(String letter) {
        //Getting the selectedIndex
        //If selected index is number, setting it to other not mentioned in the list

        int selectedIndex = Arrays.asList(alphabet).indexOf(letter);
        // Any all-digit letter maps to the last entry of the alphabet.
        if(letter.matches("[0-9]+")) {
            selectedIndex = alphabet.length - 1;
        }


        adapter.setSelectedIndex(selectedIndex);
        layoutManager.scrollToPositionWithOffset(selectedIndex, 0);
        // Every row is rebound so the old bold row goes back to normal.
        getAdapter().notifyDataSetChanged();
    }

    /**
     * Formats and displays a list of letter/symbols in {@link Alphabetik}.
     */
    class LetterAdapter extends RecyclerView.Adapter<LetterAdapter.LetterViewHolder> {
        private String[] letters;
        private LayoutInflater inflater;
        /**
         * Starts at 0, so the first letter is bold until a selection is made.
         */
        private int selectedIndex = 0;

        /**
         * Creates a LetterAdapter
         * @param letters  A list of the letter to display in the list.
         * @param context  The context of of the containing @class{Alphabetik}.
         */
        LetterAdapter(String[] letters, Context context) {
            this.letters = letters;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public void onBindViewHolder(LetterViewHolder holder, final int position) {
            final String letter = letters[position];

            holder.getLabel().setText(letter);

            Typeface unlocked = Typeface.defaultFromStyle(Typeface.NORMAL);
            Typeface locked = Typeface.defaultFromStyle(Typeface.BOLD);

            // Only the row at selectedIndex is bold; all others are set to normal so reused views
            // do not stay bold.
            holder.getLabel().setTypeface(position == selectedIndex ? locked : unlocked);

            holder.getLabel().setTextSize(TypedValue.COMPLEX_UNIT_SP, Alphabetik.this.textSize);

            // Zero means no color attribute was read, so the color from the row layout stays.
            if (Alphabetik.this.textColor != 0) {
                holder.getLabel().setTextColor(Alphabetik.this.textColor);
            }
        }

        /**
         * Inflates a view holder for one letter.
         */
        @Override
        public LetterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            @SuppressLint("InflateParams")
            final View view = this.inflater.inflate(R.layout.item_fisrt_letter, parent, false);
            return new LetterViewHolder(view);
        }

        /**
         * The number of letter to display.
         */
        @Override
        public int getItemCount() {
            return this.letters != null ? this.letters.length : 0;
        }

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
        }

        /**
         * Holds the visual display of the letter.
         */
        class LetterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextView label;

            /**
             * Creates LetterViewHolder
             * @param itemView The root view.
             */
            public LetterViewHolder(View itemView) {
                super(itemView);
                this.label = itemView.findViewById(R.id.tvLetter);
                itemView.setOnClickListener(this);
            }

            TextView getLabel() {
                return label;
            }

            /**
             * No letter selection listener is registered, so a click does nothing.
             */
            @Override
            public void onClick(View v) {
            }
        }
    }

    public interface LetterSelectListener {
    }
}
