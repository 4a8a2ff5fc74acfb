/*
 * Receives the numeric id of a menu option the helper forwarded.
 */
package folder;

public interface OptionCallback {
    void onOptionSelected(int option);
}
