/*
 * Saves MainActivity.mainListSession as JSON in a private app file and reads it back. It uses Gson
 * with the DataItems wrapper, so the file holds one object with the list in its
 * sessionDataArrayList field. Export replaces the whole file and reports no failure to its caller,
 * while import returns null in the cases listed on it.
 */
package st.hromlist.feelinggood.myclass;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import st.hromlist.feelinggood.MainActivity;

public class JSONHelper {
    /**
     * Export and import share this name, so import will not find a file written under any other
     * name.
     */
    private static final String FILE_NAME = "main_list_0.0.3.json";

    /**
     * Gson uses the field name sessionDataArrayList as the JSON key, so renaming the field stops
     * existing files from loading their list.
     */
    private static class DataItems {
        private ArrayList<SessionData> sessionDataArrayList;

        ArrayList<SessionData> getSessionDataArrayList() {
            return sessionDataArrayList;
        }

        void setSessionDataArrayList(ArrayList<SessionData> sessionDataArrayList) {
            this.sessionDataArrayList = sessionDataArrayList;
        }
    }

    public static void exportToJSON(Context context) {
        Gson gson = new Gson();
        DataItems dataItems = new DataItems();
        dataItems.setSessionDataArrayList(MainActivity.mainListSession);
        String jsonString = gson.toJson(dataItems);

        FileOutputStream fos = null;

        try {
            //Remember to close all resources
            fos = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
            // getBytes here and the InputStreamReader in import both use the platform default
            // charset, so the two sides match.
            fos.write(jsonString.getBytes());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (fos != null) {
                try {
                    fos.close();
                }
                catch (IOException ie) {
                    ie.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null when the file is missing, empty or not valid JSON, or an IOException occurs.
     */
    public static ArrayList<SessionData> importFromJSON(Context context) {
        FileInputStream fis = null;
        InputStreamReader isr = null;
        ArrayList<SessionData> sessionDataArrayList = null;
        try {
            fis = context.openFileInput(FILE_NAME);
            isr = new InputStreamReader(fis);
            Gson gson = new Gson();
            // A file whose object lacks the list key yields a DataItems with a null list, which is
            // then returned as null.
            DataItems dataItems = gson.fromJson(isr, DataItems.class);
            // An empty file gives no object at all.
            if (dataItems != null) {
                sessionDataArrayList = dataItems.getSessionDataArrayList();
            }

        } catch (IOException | JsonParseException e) {
            e.printStackTrace();
            return null;
        }
        finally {
            // Closing the reader also closes fis, and the second close that follows does no harm.
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException ie) {
                    ie.printStackTrace();
                }
            }

            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ie) {
                    ie.printStackTrace();
                }
            }
        }
        return sessionDataArrayList;
    }
}
