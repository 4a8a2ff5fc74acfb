/*
 * Groups the parts used to load a File from an InputStream source: o_2 as the source encoder, a
 * loader that wraps files directly, and a stream decoder that refuses to run. d() returns whatever
 * s4.b_2.c() provides.
 */
package glide.file;

import com.bumptech.glide.load.engine.i_2;

import java.io.File;
import java.io.InputStream;

import l4.e_2;

import p4.o_2;

public class FileStreamModule implements b5.b_2<InputStream, File> {
    private static final StreamFileDecoder EMPTY_DECODER = new StreamFileDecoder();
    private final l4.d_2<File, File> fileLoader = new FileModelLoader();
    private final l4.a_2<InputStream> streamEncoder = new o_2();

    @Override
    public l4.a_2<InputStream> b() {
        return streamEncoder;
    }

    @Override
    public e_2<File> d() {
        return s4.b_2.c();
    }

    @Override
    public l4.d_2<InputStream, File> e() {
        return EMPTY_DECODER;
    }

    @Override
    public l4.d_2<File, File> g() {
        return fileLoader;
    }

    private static class StreamFileDecoder implements l4.d_2<InputStream, File> {

        @Override
        public i_2<File> a(InputStream source, int width, int height) {
            // Every call fails with an Error, which passes through catch (Exception) handlers; the
            // message names the two ways to avoid reaching this decoder.
            throw new Error("You cannot decode a File from an InputStream " +
                    "by default, try either #diskCacheStratey(DiskCacheStrategy.SOURCE) to avoid this call " +
                    "or #decoder(ResourceDecoder) to replace this Decoder");
        }

        @Override
        public String getId() {
            return "";
        }
    }
}
