/*
 * Holds one checklist item as an immutable pair of a section title and a question text, which are
 * read back only through the two getters.
 */
package st.hromlist.feelinggood.depression;

public class Depression {

    private final String questionTitle;
    private final String question;

    public Depression(String questionTitle, String question) {
        this.questionTitle = questionTitle;
        this.question = question;
    }

    public String getQuestionTitle() {
        return questionTitle;
    }

    public String getQuestion() {
        return question;
    }
}
