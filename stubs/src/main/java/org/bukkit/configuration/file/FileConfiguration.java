package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for Bukkit's configuration: a YAML file read with SnakeYAML, looked up by dotted paths.
 */
public class FileConfiguration {

    private final Object root;

    public FileConfiguration(File file) {
        try (InputStream in = Files.newInputStream(file.toPath())) {
            root = new Yaml().load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The value at a path such as "messages.vanishnoperm.chat", or null when there is none.
     */
    public String getString(String path) {
        Object node = root;
        for (String key : path.split("\\.")) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node == null ? null : node.toString();
    }
}
