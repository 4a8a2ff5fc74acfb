/*
 * Rewrites compiled class files in place so that references to old android/support class names
 * point at their androidx names instead. main walks every file under the directory given as the
 * first argument, skips any .class file whose raw bytes lack the text android/support/, and feeds
 * the rest through ASM's ClassRemapper with a Remapper that defers to map. map checks the MAP
 * pairs in order and returns the first match's replacement, or the name unchanged. A file is
 * written back only when the new bytes differ, and the number written is printed at the end.
 */
import java.io.IOException;
import java.nio.file.*;
import java.util.*;
import java.util.stream.Stream;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

/**
 * Points the old support-library names in prebuilt library classes (Glide 3, material-dialogs 0.9.6,
 * SwipeLayout 1.2, MaterialProgressBar 1.4) at their androidx homes, as Android's jetifier does.
 * usage: java -cp asm.jar:asm-commons.jar Jetify.java CLASSES_DIR
 */
public class Jetify {
    /**
     * Each pair is an old internal-name prefix and its new one. A prefix ending in / renames a
     * whole package tree, while any other names a single class together with its nested classes.
     */
    static final String[][] MAP = {
        {"android/support/annotation/", "androidx/annotation/"},
        {"android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat"},
        {"android/support/v4/content/res/ResourcesCompat", "androidx/core/content/res/ResourcesCompat"},
        {"android/support/v4/graphics/drawable/DrawableCompat", "androidx/core/graphics/drawable/DrawableCompat"},
        {"android/support/v4/graphics/ColorUtils", "androidx/core/graphics/ColorUtils"},
        {"android/support/v4/util/SimpleArrayMap", "androidx/collection/SimpleArrayMap"},
        {"android/support/v4/view/animation/PathInterpolatorCompat", "androidx/core/view/animation/PathInterpolatorCompat"},
        {"android/support/v4/view/GravityCompat", "androidx/core/view/GravityCompat"},
        {"android/support/v4/view/ViewCompat", "androidx/core/view/ViewCompat"},
        {"android/support/v4/widget/CursorAdapter", "androidx/cursoradapter/widget/CursorAdapter"},
        {"android/support/v4/widget/SimpleCursorAdapter", "androidx/cursoradapter/widget/SimpleCursorAdapter"},
        {"android/support/v4/widget/ViewDragHelper", "androidx/customview/widget/ViewDragHelper"},
        {"android/support/v4/app/FragmentActivity", "androidx/fragment/app/FragmentActivity"},
        {"android/support/v4/app/FragmentManager", "androidx/fragment/app/FragmentManager"},
        {"android/support/v4/app/FragmentTransaction", "androidx/fragment/app/FragmentTransaction"},
        {"android/support/v4/app/Fragment", "androidx/fragment/app/Fragment"},
        {"android/support/v7/widget/AppCompatEditText", "androidx/appcompat/widget/AppCompatEditText"},
        {"android/support/v7/widget/TintTypedArray", "androidx/appcompat/widget/TintTypedArray"},
        {"android/support/v7/widget/GridLayoutManager", "androidx/recyclerview/widget/GridLayoutManager"},
        {"android/support/v7/widget/LinearLayoutManager", "androidx/recyclerview/widget/LinearLayoutManager"},
        {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
    };

    static String map(String name) {
        for (String[] m : MAP) {
            // For example, android/support/v7/widget/RecyclerView$Adapter passes the $ test and
            // becomes androidx/recyclerview/widget/RecyclerView$Adapter. Requiring equality or a $
            // keeps a different class whose name merely begins with RecyclerView from being
            // renamed.
            if (m[0].endsWith("/") ? name.startsWith(m[0])
                    : name.equals(m[0]) || name.startsWith(m[0] + "$")) {
                return m[1] + name.substring(m[0].length());
            }
        }
        // Names outside the table, including android/support classes that are not listed, come
        // back unchanged and stay in the output as they were.
        return name;
    }

    public static void main(String[] args) throws IOException {
        Remapper remapper = new Remapper() {
            @Override public String map(String internalName) { return Jetify.map(internalName); }
        };
        int[] count = {0};
        try (Stream<Path> files = Files.walk(Path.of(args[0]))) {
            // The stream is turned into an Iterable through a method reference so that a plain
            // loop can call readAllBytes and write, whose IOException could not escape a stream
            // lambda.
            for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                byte[] in = Files.readAllBytes(p);
                // ISO-8859-1 maps each byte to exactly one char, so this is a search of the raw
                // bytes. ASCII class names in the constant pool appear as their own bytes, which
                // lets files with no old names skip parsing entirely.
                if (!new String(in, java.nio.charset.StandardCharsets.ISO_8859_1).contains("android/support/")) continue;
                ClassReader reader = new ClassReader(in);
                // With flags 0, nothing is recomputed: the existing frames and stack sizes are
                // passed through, and ClassRemapper renames the types inside them.
                ClassWriter writer = new ClassWriter(0);
                reader.accept(new ClassRemapper(writer, remapper), 0);
                byte[] out = writer.toByteArray();
                // Only changed files are rewritten and counted, so the printed number reports
                // rewrites rather than the number of files scanned.
                if (!Arrays.equals(in, out)) { Files.write(p, out); count[0]++; }
            }
        }
        System.out.println("jetify: " + count[0] + " classes");
    }
}
