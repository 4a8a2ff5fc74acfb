package app.faq;

/**
 * Plain pair of a title and its text.
 */
public class TitledText {
    public String title;
    public String text;

    public TitledText(String title, String text) {
        this.title = title;
        this.text = text;
    }
}
