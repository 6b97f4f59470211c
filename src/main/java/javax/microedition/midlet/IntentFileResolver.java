/*
 * Turns a VIEW intent's data URI into a file URL that the rest of the program can open. Content
 * URIs are copied into the app's cache directory, under their display name or else a timestamp,
 * and the URL of that copy is returned. File URIs are returned decoded, without copying. The
 * intent's data is cleared when first handled, so a later call with the same intent returns null.
 * If a failure follows a denied read-permission check, an alert explains the restriction.
 */
package javax.microedition.midlet;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;

import app.archive.FileOperation;
import app.util.DateUtils;
import app.util.Logger2;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import javax.microedition.io.file.FileConnection;

import shared.onyx.lang.StringTable;

public class IntentFileResolver
{

  /**
   *
   * @param intent
   * @return The file URL or null.
   */
  @TargetApi(Build.VERSION_CODES.KITKAT)
  public static String convertIntentToFile(Intent intent)
  {
    String action = intent.getAction();
    if (action != null && action.equals(Intent.ACTION_VIEW))
    {
      Uri uri = intent.getData();
      if (uri != null)
      {
        // Clearing the data marks the intent as consumed; later calls with this intent see a null
        // URI and return null.
        intent.setData(null);
        int result = 0;
        try
        {
          String dir = MIDlet.getContext().getCacheDir().getAbsolutePath().toString();
          if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()))
          {
            result = MIDlet.getContext().checkCallingOrSelfUriPermission(uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION);
            ContentResolver resolver = MIDlet.getContext().getContentResolver();
            String name = "";
            // Only the first row is read, and if there is no DISPLAY_NAME column the name stays
            // empty and falls back to a timestamp below.
            Cursor returnCursor = resolver.query(uri, null, null, null, null);
            if (returnCursor != null)

            {
              returnCursor.moveToFirst();
              int nameIndex = returnCursor.getColumnIndex (OpenableColumns.DISPLAY_NAME);
              if (nameIndex>=0)
                name = Uri.decode (returnCursor.getString (nameIndex));
            }
            // Keep only the last path segment so the copy stays inside the cache directory.
            name = name.substring(name.lastIndexOf('/') + 1);
            // Without a display name, use a timestamp as the file name.
            if (name.length()==0)
            {
                // timestampName replaces each colon with an underscore, and ".txt" is appended.
                name = timestampName() + ".txt";
            }
            String url = FileConnection.toFileUrl (FileOperation.joinPath(dir, name));

            // The content stream is opened here and copied by the operation below, into the file
            // at url in the cache directory.
            InputStream in = resolver.openInputStream(uri);
            // Copy from input stream to temporary internal storage
            new FileOperation (url, 3)
            {
                @Override protected void process(InputStream source, OutputStream out, Object param)
                {
                  // Copies from the content-resolver stream, not from the source argument, which
                  // this operation does not use.
                  transfer (in, out);
                }

            } .execute();              
            // The caller gets the cache copy's URL, not the original content URI.
            return url;
          }
          else if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()))
          {
            // Nothing is copied for file URIs; the whole URI string, scheme included, is returned
            // with percent escapes decoded.
            String path = uri.toString();
            path = Uri.decode(path);
            return path;

          }

        }
        catch (Exception ex)
        {
          Logger2.logErrorDetail("Error convertIntentToFile: ", ex);
          // result starts at 0, the value of PERMISSION_GRANTED, so the alert appears only when
          // the permission check ran and returned denied before the failure.
          if (result == PackageManager.PERMISSION_DENIED)
          {
            AlertDialog.Builder builder = new AlertDialog.Builder(MIDlet.getContext());
            builder
                .setMessage(StringTable.urlRestrictionNote)
                .setTitle(StringTable.infoHeader)
                .setCancelable(true)
                .setNeutralButton("OK",
                    new DialogInterface.OnClickListener()
                    {
                      public void onClick(DialogInterface dialog, int id)
                      {

                      }
                    });
            AlertDialog alert = builder.create();
            alert.show();
          }
        }
      }
    }
    // Reached for non-VIEW actions, missing data, schemes other than content and file, and after
    // any exception.
    return null;
  }

  /**
   * Builds a name from the current time's ISO date-time text with every ':' turned into '_', so
   * the text can serve as a file name.
   */
  public static String timestampName()
  {
    StringBuffer buffer = new StringBuffer(DateUtils.formatIsoDateTime(new Date()));
    for (int i = 0; i < buffer.length(); i++)
    {
      if (buffer.charAt(i) == ':')
      {
        buffer.setCharAt(i, '_');
      }
    }
    return buffer.toString();
  }
}
