/*
 * Holds one therapy session in memory: its name, a date list, a before/after pair of emotion
 * levels, and three parallel per-line lists. Entries at the same index across automaticThoughts,
 * rationalResponse and violationsCognition form one line. Getters return the internal arrays and
 * lists themselves, so callers fill and edit a session in place.
 */
package st.hromlist.feelinggood.myclass;

import java.util.ArrayList;

public class SessionData {
    private final static long SerialVersionUID = 1;

    /**
     * Index 0 is the level before and index 1 the level after, as SessionContent.levelsEmotions
     * reads them. Both start at 0.
     */
    private final int[] levelsEmotions = {0, 0};

    private final ArrayList other = new ArrayList();

    private final ArrayList<String> automaticThoughts = new ArrayList<>();
    private final ArrayList<String> rationalResponse = new ArrayList<>();
    /**
     * One flag array per line; SessionContent reads the first 10 flags of each.
     */
    private final ArrayList<boolean[]> violationsCognition = new ArrayList<>();

    /**
     * Stays null until setDateSession is called; SessionContent reads its element 0, so it must be
     * set before export.
     */
    private ArrayList dateSession;
    private String nameSession;

    public SessionData(String nameSession) {
        this.nameSession = nameSession;
    }


    public ArrayList getOther() {
        return other;
    }

    public int[] getLevelsEmotions() {
        return levelsEmotions;
    }

    public ArrayList getDateSession() {
        return dateSession;
    }

    public ArrayList<String> getAutomaticThoughts() {
        return automaticThoughts;
    }

    public ArrayList<String> getRationalResponse() {
        return rationalResponse;
    }

    public ArrayList<boolean[]> getViolationsCognition() {
        return violationsCognition;
    }

    public String getNameSession() {
        return nameSession;
    }

    public void setDateSession(ArrayList dateSession) {
        this.dateSession = dateSession;
    }

    public void setNameSession(String nameSession) {
        this.nameSession = nameSession;
    }
}
