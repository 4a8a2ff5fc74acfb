/*
 * Immutable pair of an integer code and a non-null message describing a consent form failure.
 */
package consent;

import androidx.annotation.RecentlyNonNull;

public class FormError {
    private final int code;
    private final String message;

    /**
     * Neither value is checked; the code is stored as given.
     */
    public FormError(int code, @RecentlyNonNull String message){
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return this.code;
    }

    @RecentlyNonNull
    public String getMessage() {
        return this.message;
    }
}
