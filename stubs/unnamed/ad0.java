package unnamed;

import java.io.File;

/** Stand-in for Kotlin's File.extension: the name after its last dot, or "". */
public final class ad0 {
    public static String F(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }
}
