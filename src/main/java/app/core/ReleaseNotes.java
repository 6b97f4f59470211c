/*
 * Reads release notes from the raw resource releasenotes.txt as UTF-8 and groups them into notes.
 * A line starting with '*' opens a new note whose title is the rest of that line. The non-blank
 * lines after it form the note's body until the next such line.
 */
package app.core;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import app.archive.LineReader;
import app.resource.ResourceHelper;
import app.util.Logger2;
import app.util.ObjectList;
import app.util.ObjectUtils;

public class ReleaseNotes {

	private ReleaseNote current;
	private ObjectList<ReleaseNote> notes = new ObjectList<ReleaseNote>();

	public ReleaseNotes() {

		this(ResourceHelper.openRaw("releasenotes.txt"));
	}

	private void parse(InputStream stream) throws UnsupportedEncodingException {

		ObjectUtils.requireNonNull(stream, "Input stream must not be null!");
		LineReader reader = new LineReader(new InputStreamReader(stream, "UTF-8"));		

		// Example: "* 1.2", "fixed X", "", "* 1.1" gives a note titled "1.2" with body "fixed X"
		// and a note "1.1" with an empty body; lines before the first '*' are dropped.
		while (true) {

			String line = reader.readLine();
			if (line == null) {
				break;
			}
			line = line.trim();

			if (line.length() == 0) {
				continue;
			}

			if (line.startsWith("*")) {
				if (current != null) {
					notes.add(current);
				}

				current = new ReleaseNote(line);
			} else if (current != null) {
				current.addLine(line);
			}
		}

		if (current != null) {
			notes.add(current);
		}
		current = null;
	}

	public ObjectList<ReleaseNote> getNotes() {
		return notes;
	}

	public static class ReleaseNote {
		
		private ObjectList<String> items = new ObjectList<String>();
		private String title;
		
		public ReleaseNote(String line) {
			if(line.startsWith("*"))
				line = line.substring(1);
			title = line.trim();
		}
		public void addLine(String line) {
			items.add(line);
		}
		/**
		 * Joins the body lines with a newline between them and none at the end.
		 */
		public String getBody() {
			
			StringBuilder builder = new StringBuilder();
			for(String item : items) {
				
				if(builder.length()>0)
					builder.append("\n");
				builder.append(item);
			}
			
			return builder.toString();
			
		}
		public String getTitle() {
			return title;
		}
	}

	ReleaseNotes(InputStream stream)
	{
		// Errors are logged, not thrown, which leaves only the notes that were completed before
		// the failure.
		try {
			this.parse(stream);
		} catch (Exception e) {
			Logger2.logErrorDetail("Loading release notes failed! " + e.getMessage(), e);
		}
	}
}
