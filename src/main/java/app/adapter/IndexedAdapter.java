/*
 * Provides a RecyclerView adapter base that builds a letter index from the titles a subclass
 * supplies and maps between scroll positions and sections. getSections reads the current locale's
 * alphabet, reduces each title to an index letter, and returns the letters with the position of
 * each letter's first item. The caller must pass those positions to setSectionStarts, because the
 * position lookups read only sectionStarts. Left and right margins are stored once and pushed onto
 * item views through applyMargins.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;

import androidx.recyclerview.widget.RecyclerView;

import com.obralix.music.BaseApplication;
import com.obralix.music.ui.base.BaseViewHolder;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import tabs.LocaleHelper;

public abstract class IndexedAdapter extends RecyclerView.Adapter<BaseViewHolder> implements SectionIndexer {
    private Context context;
    /**
     * Adapter position where each section begins, in section order; empty until setSectionStarts
     * is called.
     */
    protected ArrayList<Integer> sectionStarts = new ArrayList<>();
    public int leftMargin = 0;
    public int rightMargin = 0;

    /**
     * Index i in this list is taken as adapter position i when section starts are recorded.
     */
    public abstract List<String> getSectionTitles();

    /**
     * Refreshed by each getSections call before toIndexLetter reads it.
     */
    private String language;

    // For Vietnamese, maps an accented letter to its base letter; other languages just drop accents
    private String toIndexLetter(String sectionTitle) {
        if (!TextUtils.equals(language, "vi")) {
            return UtilsLib.removeAccents(sectionTitle);
        }
        try {
            String nonAccent = "àáãảạăằắẳẵặâầấẩẫậèéẻẽẹêềếểễệđùúủũụưừứửữựòóỏõọôồốổỗộơờớởỡợìíỉĩịäëïîöüûñçýỳỹỵỷ";
            String sources = "aaaaaăăăăăăââââââeeeeeêêêêêêđuuuuuưưưưưưoooooôôôôôôơơơơơơiiiiiaeiiouuncyyyyy";
            // Expects the one-character, upper-cased string getSections passes. For example, 'Ắ'
            // is lowered to 'ắ', found at index 7 of nonAccent, and swapped for 'ă' at the same
            // index of sources, giving 'Ă'. Letters absent from the table come back unchanged.
            String sectionAccentChar = sectionTitle.toLowerCase(Locale.ROOT);
            String sectionLetter;
            if (nonAccent.contains(sectionAccentChar)) {
                sectionLetter = String.valueOf(sources.toCharArray()[nonAccent.indexOf(sectionAccentChar)]).toUpperCase(Locale.ROOT);
            } else
                sectionLetter = sectionTitle;
            if (sectionLetter.isEmpty()) {
                return sectionTitle;
            }
            return sectionLetter;
        } catch (Exception e) {
            return sectionTitle;
        }

    }

    @Override
    public Object[] getSections() {
        List<String> sectionList = new ArrayList<>();
        List<Integer> integerList = new ArrayList<>();

        try {
            if (context == null) {
                context = BaseApplication.getInstance();
            }
            Context contextL = LocaleHelper.getLocalizedContext(context);
            language = LocaleHelper.getLocale(contextL.getResources()).getLanguage();

            LocaleHelper.isEnableLanguageCurrentLocale(contextL);

            // With no alphabet available, only A–Z letters get their own sections.
            List<String> enableLanguage = LocaleHelper.alphabet != null ? Arrays.asList(LocaleHelper.alphabet) : new ArrayList<>();

            // Get sections & section starts
            ArrayList<String> sectionTitles = new ArrayList<>(getSectionTitles());

            // Example, with no digits in the alphabet: titles apple, Banana, avocado, 42 give A at
            // 0 and B at 1, skip the second A, and turn 4 into # at 3. The sections are A, B, #
            // with starts 0, 1, 3; a letter seen again later adds nothing.
            for (int i = 0; i < sectionTitles.size(); i++) {
                if (TextUtils.isEmpty(sectionTitles.get(i))) {
                    // Empty titles get no section but still use up a position, since i keeps
                    // advancing.
                    continue;
                }

                String sectionCurrent = String.valueOf(sectionTitles.get(i).charAt(0)).toUpperCase();
                sectionCurrent = toIndexLetter(sectionCurrent);

                // letters of the current language and English letters get their own section, the rest go under "#"
                if (!enableLanguage.contains(sectionCurrent) && !sectionCurrent.matches("[a-zA-Z]")) {
                    sectionCurrent = "#";
                }

                if (!sectionList.contains(sectionCurrent)) {
                    sectionList.add(sectionCurrent);
                    integerList.add(i);
                }
            }

            // A single section counts as no index, so both lists come back empty.
            if (sectionList.size() == 1) {
                sectionList.clear();
                integerList.clear();
            }
        } catch (Exception e) {
            // On failure, whatever was gathered so far is still returned.
            e.printStackTrace();
        }
        // Element 0 is a String array of letters, element 1 the List of start positions, aligned
        // by index.
        return new Object[]{sectionList.toArray(new String[0]), integerList};
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Section indexes past the stored starts map to position 0.
        return sectionIndex < sectionStarts.size() ? sectionStarts.get(sectionIndex) : 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        if (sectionStarts != null) {
            // Section i covers positions from its start up to the next start, and the last section
            // runs up to getItemCount. With starts 0, 1, 3 and 5 items, position 2 gives section
            // 1, position 4 gives 2, and a position in no range gives 0.
            for (int i = 0; i < sectionStarts.size(); i++) {
                try {
                    int limitStart = sectionStarts.get(i);
                    int limitEnd = 0;
                    if (i < sectionStarts.size() - 1) {
                        if (sectionStarts.get(i + 1) != null)
                            limitEnd = sectionStarts.get(i + 1);
                    } else
                        limitEnd = getItemCount();
                    if (position >= limitStart && position < limitEnd) {
                        return i;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

    public Object[] loadSections(Context context) {
        // Later getSections calls use this context instead of the application instance.
        this.context = context;
        return getSections();
    }

    public void setMargins(int leftMargin, int rightMargin) {
        this.leftMargin = leftMargin;
        this.rightMargin = rightMargin;
        // Rebinding all items lets views pick up the new values when bind code calls applyMargins.
        notifyDataSetChanged();
    }

    public void setSectionStarts(List<Integer> sectionStart) {
        this.sectionStarts = new ArrayList<>(sectionStart);
    }

    public void applyMargins(View view) {
        if (view == null) {
            return;
        }
        // Frame, Relative and Linear layout params take the values as margins. Any other params
        // type, RecyclerView.LayoutParams included, gets them as left and right padding, keeping
        // top and bottom padding.
        if (view.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
            layoutParams.leftMargin = leftMargin;
            layoutParams.rightMargin = rightMargin;
            view.setLayoutParams(layoutParams);
        } else if (view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            layoutParams.leftMargin = leftMargin;
            layoutParams.rightMargin = rightMargin;
            view.setLayoutParams(layoutParams);
        } else if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            layoutParams.leftMargin = leftMargin;
            layoutParams.rightMargin = rightMargin;
            view.setLayoutParams(layoutParams);
        } else {
            view.setPadding(leftMargin, view.getPaddingTop(), rightMargin, view.getPaddingBottom());
        }
    }
}
