/*
 * Wraps the given File in a FileResource without reading it, ignoring width and height.
 */
package glide.file;

import com.bumptech.glide.load.engine.i_2;

import java.io.File;

public class FileModelLoader implements l4.d_2<File, File> {
	@Override
	public i_2<File> a(File file, int width, int height) {
		return new FileResource(file);
	}

	@Override
	public String getId() {
		return "";
	}
}
