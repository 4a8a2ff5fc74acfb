package lyrics;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A lyric found for a song: where it came from, the search it answered and its text. Passed to
 * the web lyric search screen in an intent.
 */
public class LyricResult implements Parcelable {
    public String source;
    public String query;
    public String lyric;

    public LyricResult(String source) {
        this.source = source;
    }

    protected LyricResult(Parcel in) {
        source = in.readString();
        query = in.readString();
        lyric = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(source);
        dest.writeString(query);
        dest.writeString(lyric);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LyricResult> CREATOR = new Creator<LyricResult>() {
        @Override
        public LyricResult createFromParcel(Parcel in) {
            return new LyricResult(in);
        }

        @Override
        public LyricResult[] newArray(int size) {
            return new LyricResult[size];
        }
    };
}
