/*
 * Plain pair holding one question and its answer text.
 */
package app.faq;

public class TitledText {
    public String question;
    public String answer;

    public TitledText(String question, String answer) {
        this.question = question;
        this.answer = answer;
    }
}
