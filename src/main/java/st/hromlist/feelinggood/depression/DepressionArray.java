/*
 * Builds the depression checklist as a list of 25 Depression items, resolving every title and
 * question from string resources through the given Context. Items are grouped under four section
 * titles: questions 1–10 share title 1, 11–17 title 2, 18–22 title 3 and 23–25 title 4. Each call
 * builds and returns a new ArrayList, so a caller can change its copy without touching another
 * caller's list.
 */
package st.hromlist.feelinggood.depression;

import android.content.Context;

import java.util.ArrayList;

import st.hromlist.feelinggood.R;

public class DepressionArray {

    /**
     * Strings are resolved at call time from the Context's resources, so the returned text follows
     * that Context's current configuration, such as its locale, and the Context must not be null.
     */
    public static ArrayList<Depression> depressionArray(Context context){
        ArrayList<Depression> depressionArray = new ArrayList<>();
        // Insertion order is the question order: index i holds question i+1, so index 0 is
        // question 1 and index 24 is question 25.
        depressionArray.add(new Depression(context.getString(R.string.depression_question_title_1),
                context.getString(R.string.depression_question_1)));
        depressionArray.add(new Depression(context.getString(R.string.depression_question_title_1),
                context.getString(R.string.depression_question_2)));
        depressionArray.add(new Depression(context.getString(R.string.depression_question_title_1),
                context.getString(R.string.depression_question_3)));
        depressionArray.add(new Depression(context.getString(R.string.depression_question_title_1),
                context.getString(R.string.depression_question_4)));
        depressionArray.add(new Depression(context.getString(R.string.depression_question_title_1),
                context.getString(R.string.depression_question_5)));
        depressionArray.add(new Depression(context.getString(R.string.depression_question_title_1),
                context.getString(R.string.depression_question_6)));
        depressionArray.add(new Depression(context.getString(R.string.depression_question_title_1),
                context.getString(R.string.depression_question_7)));
        depressionArray.add(new Depression(context.getString(R.string.depression_question_title_1),
                context.getString(R.string.depression_question_8)));
        depressionArray.add(new Depression(context.getString(R.string.depression_question_title_1),
                context.getString(R.string.depression_question_9)));
        depressionArray.add(new Depression(context.getString(R.string.depression_question_title_1),
                context.getString(R.string.depression_question_10)));
        // The section title changes here for the first time, at index 10: questions 11 to 17 use
        // title 2.
        depressionArray.add(new Depression(context.getString(R.string.depression_question_title_2),
                context.getString(R.string.depression_question_11)));
        depressionArray.add(new Depression(context.getString(R.string.depression_question_title_2),
                context.getString(R.string.depression_question_12)));
        depressionArray.add(new Depression(context.getString(R.string.depression_question_title_2),
                context.getString(R.string.depression_question_13)));
        depressionArray.add(new Depression(context.getString(R.string.depression_question_title_2),
                context.getString(R.string.depression_question_14)));
        depressionArray.add(new Depression(context.getString(R.string.depression_question_title_2),
                context.getString(R.string.depression_question_15)));
        depressionArray.add(new Depression(context.getString(R.string.depression_question_title_2),
                context.getString(R.string.depression_question_16)));
        depressionArray.add(new Depression(context.getString(R.string.depression_question_title_2),
                context.getString(R.string.depression_question_17)));
        // Second title change, at index 17: questions 18 to 22 use title 3.
        depressionArray.add(new Depression(context.getString(R.string.depression_question_title_3),
                context.getString(R.string.depression_question_18)));
        depressionArray.add(new Depression(context.getString(R.string.depression_question_title_3),
                context.getString(R.string.depression_question_19)));
        depressionArray.add(new Depression(context.getString(R.string.depression_question_title_3),
                context.getString(R.string.depression_question_20)));
        depressionArray.add(new Depression(context.getString(R.string.depression_question_title_3),
                context.getString(R.string.depression_question_21)));
        depressionArray.add(new Depression(context.getString(R.string.depression_question_title_3),
                context.getString(R.string.depression_question_22)));
        // Last title change, at index 22: questions 23 to 25 use title 4.
        depressionArray.add(new Depression(context.getString(R.string.depression_question_title_4),
                context.getString(R.string.depression_question_23)));
        depressionArray.add(new Depression(context.getString(R.string.depression_question_title_4),
                context.getString(R.string.depression_question_24)));
        depressionArray.add(new Depression(context.getString(R.string.depression_question_title_4),
                context.getString(R.string.depression_question_25)));
        // The list always holds exactly 25 items, added in the fixed order above.
        return depressionArray;
    }
}
