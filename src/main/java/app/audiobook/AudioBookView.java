/*
 * Declares a view contract: provide and bind a BookVH holder, and look up an AudioBook by
 * position.
 */
package app.audiobook;

import com.obralix.music.data.models.AudioBook;
import com.obralix.music.ui.audiobook.adapter.BookVH;

public interface AudioBookView {
    BookVH getBookHolder();

    void bindBookHolder(BookVH holder);

    AudioBook getAudioBook(int position);
}
