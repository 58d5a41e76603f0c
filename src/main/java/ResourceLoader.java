import java.io.InputStream;

/** Opens the game's data files, which lie at the root of its jar. */
public final class ResourceLoader {

    public static InputStream getResourceAsStream(String name) {
        // This class is in the default package, so a name without a slash resolves at the jar
        // root; null when there is no such file.
        return ResourceLoader.class.getResourceAsStream(name);
    }
}
