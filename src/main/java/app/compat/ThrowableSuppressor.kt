package app.compat

import app.platform.ThrowableSupport

/**
 * Підкласс для Android, що додає придушений виняток через Throwable.addSuppressed,
 * коли SDK_INT невідомий або не менший за 19; інакше делегує базовій реалізації.
 *
 * Важливо: SDK_INT читається лише під час *виконання*, поза <init>.
 */
open class ThrowableSuppressor : ThrowableSupport() {

    // Ледачо (initialization-on-demand) отримуємо SDK_INT через рефлексію.
    // Якщо щось піде не так або значення не додатне — повернемо null.
    private object SdkVersionHolder {
        /**
         * The holder is initialized on first access, so the reflection runs once, on the first
         * isSdkAtLeast call rather than in the constructor. Any exception, a non-Int value or a
         * non-positive value yields null.
         */
        val SDK_INT: Int? = try {
            val build = Class.forName("android.os.Build\$VERSION")
            val field = build.getField("SDK_INT")
            val v = field.get(null) as? Int
            v?.takeIf { it > 0 }
        } catch (_: Throwable) {
            null
        }
    }

    /**
     * A null version counts as supported, so addSuppressed is called whenever the version lookup
     * fails.
     */
    private fun isSdkAtLeast(api: Int): Boolean {
        val v = SdkVersionHolder.SDK_INT
        // Якщо не вдалось визначити версію — вважаємо, що API доступний.
        return v == null || v >= api
    }

    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        // addSuppressed викликаємо лише коли API >= 19 або версія невідома.
        if (isSdkAtLeast(19)) {
            cause.addSuppressed(exception)
        } else {
            // Інакше — базова реалізація.
            super.addSuppressed(cause, exception)
        }
    }
}
