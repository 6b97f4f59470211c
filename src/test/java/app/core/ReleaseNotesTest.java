package app.core;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class ReleaseNotesTest {

	@Test
	public void readsOneNotePerStarredTitleWithItsLines() {
		// The input mixes CRLF and LF, has a header line before the first "*", a blank line and
		// indentation. Titles and lines come out trimmed, blank lines are dropped and the lines
		// are joined with "\n".
		String text = "Release notes\r\n* 2.1 \r\n  Neue Karten für Südtirol\r\n\r\nFaster start\n*2.0\nFirst\n";
		ReleaseNotes notes = new ReleaseNotes(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
		assertEquals(2, notes.getNotes().size());
		assertEquals("2.1", notes.getNotes().get(0).getTitle());
		assertEquals("Neue Karten für Südtirol\nFaster start", notes.getNotes().get(0).getBody());
		assertEquals("2.0", notes.getNotes().get(1).getTitle());
		assertEquals("First", notes.getNotes().get(1).getBody());
	}
}
