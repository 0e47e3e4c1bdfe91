// The refresh-layout jars are compiled against the old support library (Gradle builds use them through
// Jetifier): this writes a jar's classes under a folder with those names moved to androidx.
// Run by build/aars.sh: java -cp <asm>:<asm-commons> build/Jetify.java <folder> <jar>...
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

public class Jetify {
    /**
     * Prefix pairs of internal class names, old then new. map uses the first pair whose old prefix
     * matches, so the ViewPager entry must stay above the general android/support/v4/view/ entry,
     * or ViewPager would land in androidx/core/view.
     */
    static final String[][] NAMES = {
            {"android/support/annotation/", "androidx/annotation/"},
            {"android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"},
            {"android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"},
            {"android/support/v4/app/", "androidx/fragment/app/"},
            {"android/support/v4/content/", "androidx/core/content/"},
            {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
            {"android/support/v4/view/", "androidx/core/view/"},
            {"android/support/v4/widget/", "androidx/core/widget/"},
            {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
    };

    public static void main(String[] args) throws Exception {
        Remapper remapper = new Remapper(Opcodes.ASM9) {
            @Override
            public String map(String name) {
                // Prefix matching also covers nested classes:
                // android/support/v4/view/ViewPager$OnPageChangeListener becomes
                // androidx/viewpager/widget/ViewPager$OnPageChangeListener. Names matching no pair
                // come back unchanged.
                for (String[] n : NAMES) {
                    if (name.startsWith(n[0])) return n[1] + name.substring(n[0].length());
                }
                return name;
            }
        };
        // args[0] is the output folder and every later argument is a jar; with no jars, nothing is
        // written.
        for (int i = 1; i < args.length; i++) {
            jetify(args[i], args[0], remapper);
        }
    }

    static void jetify(String jarFile, String folder, Remapper remapper) throws Exception {
        try (ZipFile jar = new ZipFile(jarFile)) {
            for (Enumeration<? extends ZipEntry> e = jar.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                // Directory entries and every non-class entry, such as resources or the manifest,
                // are skipped, so they do not appear under the folder.
                if (entry.isDirectory() || !entry.getName().endsWith(".class")) continue;
                byte[] bytes;
                try (InputStream in = jar.getInputStream(entry)) {
                    bytes = in.readAllBytes();
                }
                // With flags 0, ASM recomputes neither stack sizes nor frames. Renaming types
                // leaves both valid, and the remapper also renames the types inside the frames.
                ClassWriter writer = new ClassWriter(0);
                new ClassReader(bytes).accept(new ClassRemapper(writer, remapper), 0);
                // The entry's own path under the folder keeps the package layout. An existing file
                // is overwritten, so a class in a later jar replaces a same-named class from an
                // earlier jar.
                Path out = Paths.get(folder, entry.getName());
                Files.createDirectories(out.getParent());
                Files.write(out, writer.toByteArray());
            }
        }
    }
}
