/*
 * Adapts a stream decoder so it can decode from a File. It opens the file through FileOpener,
 * passes the stream to the wrapped decoder with the same width and height, and closes the stream
 * afterwards whether decoding succeeds or throws. The package-private constructor lets a different
 * opener be supplied.
 */
package glide.file;

import com.bumptech.glide.load.engine.i_2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class FileDecoder<T> implements l4.d_2<File, T> {
	private static final FileOpener DEFAULT_OPENER = new FileOpener();
	private l4.d_2<InputStream, T> decode;
	private final FileOpener opener;

	public FileDecoder(l4.d_2<InputStream, T> decode) {
		this(decode, DEFAULT_OPENER);
	}

	FileDecoder(l4.d_2<InputStream, T> decode, FileOpener opener) {
		this.decode = decode;
		this.opener = opener;
	}

	@Override
	public i_2<T> a(File file, int width, int height) throws IOException {
		InputStream stream = null;
		try {
			// A missing file throws FileNotFoundException unchecked from open, so stream stays
			// null and the finally block has nothing to close.
			stream = opener.open(file);
			return decode.a(stream, width, height);
		} finally {
			if (stream != null) {
				try {
					// Errors from close are ignored so they cannot replace the decoder's result or
					// its exception.
					stream.close();
				} catch (IOException e) {
					// ignored
				}
			}
		}
	}

	@Override
	public String getId() {
		return "";
	}

	static class FileOpener {
		public InputStream open(File file) {
			try {
				return new FileInputStream(file);
			} catch (FileNotFoundException e) {
				// Rethrown as is, without declaring it.
				throw FileOpener.<RuntimeException>sneakyThrow(e);
			}
		}

		@SuppressWarnings("unchecked")
		private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
			throw (E) thrown;
		}
	}
}
