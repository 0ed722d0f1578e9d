package st.hromlist.feelinggood.depression;

/**
 * One saved result, a level and its date string. A list of these is written to disk by Java
 * serialization.
 */
public class DepressionHistory implements java.io.Serializable {

    // The value the class had before it was declared, so files saved since then still load.
    private static final long serialVersionUID = 1883928974088510523L;

    private final int depressionLevel;
    private final String date;

    public DepressionHistory(int depressionLevel, String date) {
        this.depressionLevel = depressionLevel;
        this.date = date;
    }

    public int getDepressionLevel() {
        return depressionLevel;
    }

    public String getDate() {
        return date;
    }
}
