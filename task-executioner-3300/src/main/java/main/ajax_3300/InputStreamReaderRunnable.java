/*
 * Copies an input stream line by line onto the end of a file under log/, and is meant to run on
 * its own thread. It prints the stream's name to standard output first. An IOException does not
 * propagate; its message and stack trace go to Ajax2.fileLogger.
 */
package main.ajax_3300;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;

public class InputStreamReaderRunnable implements Runnable {

    private final BufferedReader reader;
 
    private final String name;
    private final String filename;
    
    public InputStreamReaderRunnable(InputStream is, String name,String filename) {

        // Nothing is read here; reading starts only when run is called.
        this.reader = new BufferedReader(new InputStreamReader(is));
        this.name = name;
        this.filename=filename;
    }
 
    public void run() {
        System.out.println("InputStream " + name + ":");
        try {
        	String line;
            File file = new File("log/"+filename);
            // Creates the target's parent directories, so the FileWriter can open the file on a
            // first run; directories that already exist are left as they are.
            file.getParentFile().mkdirs();
            
            
            // Appends, so that what the shell already wrote to the same log stays.
            PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(file, true)));
            // readLine drops each line terminator and println adds one back. The loop ends only
            // when readLine returns null at end of stream, so run blocks until the writing side
            // closes.
            line = reader.readLine();
            while (line != null) {
                writer.append(line).println();
                line = reader.readLine();
            }
            reader.close();
            writer.flush();
            writer.close();
        } catch (final IOException e) {
        	StringWriter stackTrace = new StringWriter();
			 e.printStackTrace(new PrintWriter(stackTrace));
			Ajax2.fileLogger.error(String.format("%s \n %s", e.getMessage(), stackTrace.toString()));
        	
        }
    }
}
