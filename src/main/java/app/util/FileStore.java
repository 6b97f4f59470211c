/*
 * Stores one object as JSON in a single file: save converts the bean with BeanConverter,
 * serializes it and writes the bytes through a FileOperation, and load parses the file back into
 * an object of the given type. Both lock the instance, so loads and saves on one FileStore never
 * interleave.
 */
package app.util;

import app.archive.FileOperation;
import app.serial.BeanConverter;
import app.serial.ObjectNode;
import app.serial.JsonInputStream;

import java.io.InputStream;
import java.io.OutputStream;

public class FileStore {
	private BeanConverter converter = new BeanConverter();

	private String path;

	public FileStore(String path) {
		this.path = path;
	}

	public Object load(final Class type) throws Exception {

		synchronized (this) {
			final ObjectNode[] root = new ObjectNode[1];

			new FileOperation(path) {

				@Override
				protected void process(InputStream input, OutputStream output,
						Object parameter) {

					root[0] = new ObjectNode(new JsonInputStream(input));
				}
			}.execute();

			// root is set only inside process, so if process never ran, load returns null.
			if (root[0] != null) {
				return converter.readObject(root[0], type);
			} else {
				return null;
			}
		}
	}

	public void save(final Object bean, final Class type) throws Exception {

		synchronized (this) {
			final String data = converter.writeObject(bean, type).serialize(3);
			new FileOperation(path, 3) {

				@Override
				protected void process(InputStream input, OutputStream output,
						Object parameter) {

					try {
						output.write(data.getBytes());
					} catch (Throwable e) {
						// The unchecked generic cast lets a checked exception from write propagate
						// out of process, whose signature declares none.
						throw rethrowUnchecked(e);
					}
				}

				// rethrows a checked exception without declaring it
				@SuppressWarnings("unchecked")
				private <T extends Throwable> RuntimeException rethrowUnchecked(
						Throwable thrown) throws T {
					throw (T) thrown;
				}

			}.execute();
		}
	}

	public void saveWithMode(final Object bean, final Class type,
			ElementId mode) throws Exception {
		if (mode == ElementId.CALLING_THREAD) {
			save(bean, type);
		} else {
			// On another thread a failure cannot reach the caller, so it is only logged.
			TaskExecutor.executeOn(new Runnable() {

				@Override
				public void run() {
					try {
						save(bean, type);
					} catch (Exception e) {
						Logger2.errorLine("Save failed! " + bean + " / " + e);
					}
				}
			}, mode);
		}
	}

}
