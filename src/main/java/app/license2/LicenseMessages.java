/*
 * Keeps a text log of license messages in the app folder. storeMessage appends one timestamped
 * line that starts with "MESSAGE(". getMessages reads the file back as text with <br> breaks,
 * grouping each marker line with the lines that follow it. Errors are logged and returned as text
 * instead of being thrown.
 */
package app.license2;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Vector;

import app.archive.FileOperation;
import app.util.DateUtils;
import app.util.Logger2;
import fendelor.apps.common.AppContext;

public class LicenseMessages
{
   public static String getMessages()
   {
      try
      {
         String filePath = getMessageFilePath();
         if (!FileOperation.existsSafe(filePath))
         {
            return "Keine Nachrichten vorhanden.";
         }
         Vector lines = FileOperation.readLines(filePath, -1);
         int lineCount = lines.size();
         StringBuffer body = new StringBuffer();

         StringBuffer tempLine = new StringBuffer();
         // Walks from the last line to the first, adding each line to the front of tempLine, and
         // writes out the group whenever it reaches a marker line. The newest message therefore
         // comes first, with its following lines in order, and lines before the first marker are
         // dropped. For example, lines M1, a, M2 give "M2" first and then "M1<br>a".
         for (int i = lineCount - 1; i >= 0; --i)
         {
            String line = (String) lines.elementAt(i);
            tempLine.insert(0, line + "<br>\n");
            if (line.startsWith("MESSAGE("))
            {
               body.append(tempLine.toString());
               body.append("<br>\n");
               tempLine = new StringBuffer();
            }
         }
         return body.toString();
      }
      catch (Exception e)
      {
         Logger2.logErrorDetail("Fehler beim lesen der Lizenz Lizenz-Nachrichten", e);
         return "Fehler beim lesen der Lizenz Lizenz-Nachrichten \"" + e.getMessage() + "\"";
      }
   }

   private static String getMessageFilePath()
   {
      return FileOperation.joinPath(AppContext.getApp().resolveName("app"), "licensemessages.txt");
   }

   public static void storeMessage(final String message)
   {
      try
      {
         final String filePath = getMessageFilePath();
         FileOperation fo = new FileOperation(filePath, 515)
         {

            @Override
            protected void process(InputStream input, OutputStream output, Object extras)
            {
               PrintStream p = new PrintStream(output);
               // The marker prefix is what getMessages splits on. A message that contains line
               // breaks becomes continuation lines in the same group.
               p.println("MESSAGE(" + DateUtils.formatGermanDateTime(new Date()) + ") - " + message);
               p.flush();
            }
         };
         fo.execute();
      }
      catch (Exception e)
      {
         Logger2.logErrorDetail("storeMessage failed! \"" + message + "\"", e);
      }
   }

}
