package javax.microedition.io.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileConnectionTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void fileUrlIsWrittenAndReadBackAndReadModeRefusesWriting() throws Exception {
		String url = "file://" + new File(tmp.getRoot(), "note.txt").getAbsolutePath();

		FileConnection out = (FileConnection) Connector.open(url, Connector.READ_WRITE);
		// A file URL that names no file yet opens, but exists() stays false until create().
		assertFalse(out.exists());
		out.create();
		OutputStream os = out.openOutputStream();
		os.write("hello".getBytes("UTF-8"));
		// The text is read back through a second connection opened in READ mode.
		out.close();

		FileConnection in = (FileConnection) Connector.open(url, Connector.READ);
		assertTrue(in.exists());
		// "hello" is 5 bytes in UTF-8.
		assertEquals(5, in.length());
		InputStream is = in.openInputStream();
		ByteArrayOutputStream read = new ByteArrayOutputStream();
		for (int b; (b = is.read()) != -1;) {
			read.write(b);
		}
		assertEquals("hello", read.toString("UTF-8"));
		try {
			in.openOutputStream();
			fail("a READ connection must not write");
		} catch (Exception expected) {
			assertTrue(expected instanceof IOException);
		}
		in.close();
	}
}
