// Stand-in for com.google.android.ump.FormError (User Messaging Platform; not served on Maven Central):
// an error code and message of a consent request or form.
package com.google.android.ump;

public class FormError {

    public static final class ErrorCode {
        public static final int INTERNAL_ERROR = 1;
        public static final int INTERNET_ERROR = 2;
        public static final int INVALID_OPERATION = 3;
        public static final int TIME_OUT = 4;

        private ErrorCode() {
        }
    }

    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    static FormError noInternet() {
        return new FormError(ErrorCode.INTERNET_ERROR, "No internet connection.");
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
