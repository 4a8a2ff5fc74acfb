package app.player;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Lưu lại lựa chọn trình phát cho từng khóa.
 */
public class PlayerChoicePrefs {
    private SharedPreferences prefs;

    public PlayerChoicePrefs(Context context) {
        this.prefs = context.getSharedPreferences("default_player_chooser", Context.MODE_PRIVATE);
    }

    /**
     * Kiểm tra xem đã lưu lựa chọn cho khóa này hay chưa (giá trị đã lưu là 2, mặc định là 1).
     * @param bucketKey Khóa lưu lựa chọn.
     */
    public boolean isPlayerChosen(String bucketKey) {
        // A stored 2 marks a choice. A missing key reads as the default 1, so unset keys report
        // false.
        return prefs.getInt(bucketKey, 1) == 2;
    }

    /**
     * After removal, isPlayerChosen reports false again for this key.
     */
    public void clearPlayerChoice(String bucketKey) {
        prefs.edit().remove(bucketKey).apply();
    }

    public void setPlayerChoice(String bucketKey) {
        prefs.edit().putInt(bucketKey, 2).apply();
    }
}
