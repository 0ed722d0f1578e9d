/*
 * Builds plain-text reports of the sessions held in MainActivity.mainListSession and hands them to
 * a share chooser. sendSessionContent picks the mode: one session by position, or every session
 * joined by sessionContentAll. sessionContent formats a single session as a header block (name,
 * emotion levels, first date element) followed by one numbered block per line of automatic
 * thoughts, distortions and rational responses. For the all-sessions mode, any exception while
 * building is turned into a sentinel string, which sendSessionContent reports with a toast instead
 * of sharing.
 */
package st.hromlist.feelinggood.myclass;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;


import st.hromlist.feelinggood.MainActivity;
import st.hromlist.feelinggood.R;

public class SessionContent {
    /**
     * Sentinel that sessionContentAll returns on failure; sendSessionContent detects it with
     * equals, so it is matched by content.
     */
    private static final String BUILD_STRING_ERROR = "BUILD_STRING_ERROR";

    /**
     * Mode keys matched by the switch in sendSessionContent.
     */
    public static final String SESSION_FULL = "SESSION_FULL";
    public static final String SESSION = "SESSION";


    /**
     * Joins every session in list order, so an empty list gives an empty string. Any Exception
     * thrown while formatting discards the partial text and returns the sentinel instead.
     */
    private static String sessionContentAll(Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        try {

            for (int i = 0; i < MainActivity.mainListSession.size(); i++) {

                stringBuilder.append(sessionContent(context, i));
            }
        } catch (Exception e) {
            return BUILD_STRING_ERROR;
        }

        return stringBuilder.toString();
    }


    /**
     * index must be valid in mainListSession, and dateSession must be set and non-empty because
     * element 0 is printed. The three per-line lists are all read at the same index z, so
     * rationalResponse and violationsCognition must hold at least as many entries as
     * automaticThoughts.
     */
    private static String sessionContent(Context context, int index) {
        SessionData sessionData = MainActivity.mainListSession.get(index);
        String levelEmotions = levelsEmotions(context, sessionData.getLevelsEmotions());

        StringBuilder sessionContentBuilder = new StringBuilder();
        sessionContentBuilder.append("====================").append("\n").append(context.
                        getString(R.string.dialog_rename_session)).append(": ").
                append(sessionData.getNameSession()).append("\n").append(levelEmotions).
                append("\n").append(context.
                        getString(R.string.date)).
                append(sessionData.getDateSession().get(0)).append("\n").
                append("====================").append("\n\n");

        // The line count comes from automaticThoughts alone; the other two lists follow it by
        // index.
        int sizeList = sessionData.getAutomaticThoughts().size();
        if (sizeList == 0) {

            sessionContentBuilder.
                    append(context.getString(R.string.empty)).append("\n\n");


        } else {

            for (int z = 0; z < sizeList; z++) {

                // Lines are numbered from 1, so z = 0 prints the line label followed by 1.
                sessionContentBuilder.append(context.getString(R.string.line)).
                        append(z + 1).
                        append("\n").
                        append("--------------------").
                        append("\n").
                        append(context.getString(R.string.automatic_thoughts)).append(":").
                        append("\n").append(sessionData.getAutomaticThoughts().get(z)).
                        append("\n\n");

                sessionContentBuilder.append(context.getString(R.string.cognitive_distortion)).append(":").append("\n");

                sessionContentBuilder.append(getViolationsCognition(context, sessionData.getViolationsCognition().get(z)));

                sessionContentBuilder.append("\n").append(context.getString(R.string.rational_response)).append(":").
                        append("\n");

                // An empty response is replaced by the empty placeholder; a null entry would throw
                // at this call.
                if (!sessionData.getRationalResponse().get(z).equals("")) {

                    sessionContentBuilder.append(sessionData.getRationalResponse().
                            get(z)).append("\n\n");

                } else {

                    sessionContentBuilder.append(context.getString(R.string.empty)).
                            append("\n\n");
                }

            }

        }

        return sessionContentBuilder.toString();
    }

    /**
     * Checks only the first 10 flags, so both the flag array and the violations_array resource
     * need at least 10 entries. Each selected name goes on its own line, in index order; for
     * example, flags true at 0 and 3 give the names at 0 and 3.
     */
    private static String getViolationsCognition(Context context, boolean[] array) {
        StringBuilder stringBuilder = new StringBuilder();
        String[] violationsArray = context.getResources().getStringArray(R.array.violations_array);
        for (int i = 0; i < 10; i++) {
            if (array[i]) {
                stringBuilder.append(violationsArray[i]).append("\n");
            }
        }
        // With no flag set, the placeholder is followed by a blank line. Selected names end with a
        // single newline, because the caller appends one more.
        if (stringBuilder.length() == 0) {
            stringBuilder.append(context.getString(R.string.empty)).append("\n\n");
            return stringBuilder.toString();
        } else {
            return stringBuilder.toString();

        }
    }

    /**
     * levels[0] is the before value and levels[1] the after value; {30, 70} yields label,
     * before-text 30, after-text 70%. Only the after value gets the percent sign.
     */
    private static String levelsEmotions(Context context, int[] levels) {
        String emotionAfter = context.getString(R.string.after);
        String emotionBefore = context.getString(R.string.before);

        return context.getString(R.string.level_emotions) + ": " + emotionBefore + levels[0]
                + emotionAfter + levels[1] + "%";
    }

    /**
     * position is used only in SESSION mode. Any other mode string matches no case, and the intent
     * is then built with a null text and title.
     */
    public static void sendSessionContent(Context context, String sendSessionsFull, int position) {
        String sendSessionContent = null;
        String chooserTitle = null;
        switch (sendSessionsFull) {
            case SESSION:

                chooserTitle = context.getString(R.string.send_session_content);
                sendSessionContent = sessionContent(context, position);
                break;
            case SESSION_FULL:

                chooserTitle = context.getString(R.string.settings_send_sessions);
                sendSessionContent = sessionContentAll(context);
                // On failure the user sees a toast, and nothing is shared.
                if (sendSessionContent.equals(BUILD_STRING_ERROR)) {

                    Toast.makeText(context, R.string.toast_too_many_sessions, Toast.LENGTH_LONG).show();
                    return;
                }
                break;
        }

        // Shares the report as plain text through a system chooser whose title depends on the
        // mode.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, sendSessionContent);
        Intent chooser = Intent.createChooser(intent, chooserTitle);
        CommonMethods.availabilityApp(context, chooser);

    }
}
