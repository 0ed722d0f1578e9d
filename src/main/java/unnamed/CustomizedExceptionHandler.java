package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Keeps the stack trace of an uncaught exception as a file in the folder of the given name (under
 * java.io.tmpdir, the app's cache folder on Android), then hands the exception on to the handler
 * that was installed before, so the crash still ends the app.
 */
public class CustomizedExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler defaultHandler;
    private final File folder;

    public CustomizedExceptionHandler(String folderName) {
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        this.folder = new File(System.getProperty("java.io.tmpdir"), folderName);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        folder.mkdirs();
        File file = new File(folder, System.currentTimeMillis() + ".stacktrace");
        try (PrintWriter writer = new PrintWriter(new FileWriter(file))) {
            throwable.printStackTrace(writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }
}
