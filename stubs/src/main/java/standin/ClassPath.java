// Stand-in host support: lists resources and classes on the classpath (directories and jars).
package standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.List;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

/** Finds resource names under a prefix in every classpath root that has it. */
public final class ClassPath {
    private ClassPath() {
    }

    /** Names (like "assets/ns/lang/en_us.json") of the files under the given directory prefix, sorted. */
    public static List<String> list(String prefix) {
        String dir = prefix.endsWith("/") ? prefix.substring(0, prefix.length() - 1) : prefix;
        TreeSet<String> names = new TreeSet<>();
        try {
            Enumeration<URL> roots = ClassPath.class.getClassLoader().getResources(dir);
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if ("file".equals(url.getProtocol())) {
                    Path base = Paths.get(url.toURI());
                    try (Stream<Path> files = Files.walk(base)) {
                        files.filter(Files::isRegularFile).forEach(p ->
                                names.add(dir + "/" + base.relativize(p).toString().replace('\\', '/')));
                    }
                } else if ("jar".equals(url.getProtocol())) {
                    JarURLConnection connection = (JarURLConnection) url.openConnection();
                    connection.setUseCaches(false);
                    try (JarFile jar = connection.getJarFile()) {
                        Enumeration<JarEntry> entries = jar.entries();
                        while (entries.hasMoreElements()) {
                            JarEntry entry = entries.nextElement();
                            if (!entry.isDirectory() && entry.getName().startsWith(dir + "/")) {
                                names.add(entry.getName());
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return List.copyOf(names);
    }

    /** The namespaces that have an assets/<namespace>/ directory. */
    public static List<String> assetNamespaces() {
        TreeSet<String> namespaces = new TreeSet<>();
        for (String name : list("assets")) {
            String[] parts = name.split("/");
            if (parts.length > 2) {
                namespaces.add(parts[1]);
            }
        }
        return List.copyOf(namespaces);
    }

    /** Binary names of the top-level and nested classes in the package and its subpackages. */
    public static List<String> classNames(String packageName) {
        TreeSet<String> classes = new TreeSet<>();
        for (String name : list(packageName.replace('.', '/'))) {
            if (name.endsWith(".class") && !name.endsWith("module-info.class") && !name.endsWith("package-info.class")) {
                classes.add(name.substring(0, name.length() - ".class".length()).replace('/', '.'));
            }
        }
        return List.copyOf(classes);
    }
}
