/*
 * Saves and restores the depression history in one file named SERIALIZABLE_HISTORY in the app's
 * private files directory, using Java object serialization. serializable writes the static list
 * HistoryActivity.depressionHistories and replaces whatever the file held before. deSerializable
 * reads that list back and falls back to a new empty list when the file is missing or cannot be
 * read. Both methods only print their errors and never throw an IOException to the caller.
 */
package st.hromlist.feelinggood.depression;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import st.hromlist.feelinggood.HistoryActivity;

public class Serializable {

    public static final String SERIALIZABLE_HISTORY = "SERIALIZABLE_HISTORY";

    /**
     * The whole list is written as one object, so every save rewrites the full history. Failures
     * are printed only, and the caller gets no signal.
     */
    public static void serializable(Context context) {
        File file = new File(context.getFilesDir(), SERIALIZABLE_HISTORY);
        FileOutputStream fileOutputStream = null;
        ObjectOutputStream outputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            outputStream = new ObjectOutputStream(fileOutputStream);
            outputStream.writeObject(HistoryActivity.depressionHistories);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            // Closing the object stream also closes the file stream beneath it. The file stream is
            // closed on its own only when wrapping it in an ObjectOutputStream failed.
            if (outputStream != null) {
                try {
                    outputStream.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static ArrayList<DepressionHistory> deSerializable(Context context) {
        File file = new File(context.getFilesDir(), SERIALIZABLE_HISTORY);
        FileInputStream fileInputStream = null;
        ObjectInputStream inputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            inputStream = new ObjectInputStream(fileInputStream);
            // At runtime only the ArrayList type is checked here; the element type is not.
            return (ArrayList<DepressionHistory>)inputStream.readObject();
        }
        catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
        finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
