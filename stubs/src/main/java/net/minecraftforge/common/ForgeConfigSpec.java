// Stand-in for Forge 1.20.1's ForgeConfigSpec: only the members this mod calls, plus load(Path) for the host.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;
import net.minecraftforge.fml.config.IConfigSpec;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

public class ForgeConfigSpec implements IConfigSpec<ForgeConfigSpec> {
    private final List<ConfigValue<?>> values;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    /**
     * Host use: loads every value from the file. A missing file, or one with missing or unusable
     * values, is (re)written with the values in force, defaults filling the gaps, as Forge does.
     */
    public void load(Path file) {
        try {
            CommentedConfig in = TomlFormat.newConfig();
            boolean exists = Files.exists(file);
            if (exists) {
                try (Reader r = Files.newBufferedReader(file)) {
                    in = new TomlParser().parse(r);
                } catch (ParsingException e) {
                    System.err.println("[config] " + file + " could not be parsed (" + e.getMessage() + "); using defaults");
                }
            }
            boolean correct = true;
            for (ConfigValue<?> v : values) correct &= v.read(in);
            if (correct) return;
            if (exists) System.err.println("[config] " + file + " is not correct; correcting it");
            Path dir = file.toAbsolutePath().getParent();
            if (dir != null) Files.createDirectories(dir);
            CommentedConfig out = TomlFormat.newConfig(LinkedHashMap::new);
            for (ConfigValue<?> v : values) {
                out.set(v.path, v.value);
                if (v.comment != null) out.setComment(v.path, v.comment);
            }
            try (Writer w = Files.newBufferedWriter(file)) {
                new TomlWriter().write(out, w);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Could not load config " + file, e);
        }
    }

    private static Object lookup(CommentedConfig config, List<String> path) {
        Object node = config;
        for (String key : path) {
            if (!(node instanceof CommentedConfig c)) return null;
            node = c.getRaw(List.of(key));
        }
        return node;
    }

    public static class Builder {
        private final List<String> current = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String pendingComment;

        public Builder() {
        }

        public Builder push(String path) {
            current.addAll(split(path));
            return this;
        }

        public Builder pop() {
            if (current.isEmpty()) throw new IllegalStateException("pop() without a matching push()");
            current.remove(current.size() - 1);
            return this;
        }

        public Builder comment(String comment) {
            pendingComment = comment;
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(fullPath(path), defaultValue, takeComment(null),
                    raw -> raw instanceof Boolean b ? b : null));
        }

        @SuppressWarnings("unchecked")
        public <T> ConfigValue<T> define(String path, T defaultValue) {
            Objects.requireNonNull(defaultValue, "defaultValue");
            Class<?> type = defaultValue.getClass();
            return add(new ConfigValue<>(fullPath(path), defaultValue, takeComment(null),
                    raw -> type.isInstance(raw) ? (T) raw : null));
        }

        public IntValue defineInRange(String path, int def, int min, int max) {
            return add(new IntValue(fullPath(path), def, takeComment(min + " ~ " + max),
                    raw -> (raw instanceof Integer || raw instanceof Long)
                            && ((Number) raw).longValue() >= min && ((Number) raw).longValue() <= max
                            ? ((Number) raw).intValue() : null));
        }

        public DoubleValue defineInRange(String path, double def, double min, double max) {
            return add(new DoubleValue(fullPath(path), def, takeComment(min + " ~ " + max),
                    raw -> raw instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max
                            ? n.doubleValue() : null));
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(values);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }

        private List<String> fullPath(String path) {
            List<String> full = new ArrayList<>(current);
            full.addAll(split(path));
            return List.copyOf(full);
        }

        private String takeComment(String range) {
            String c = pendingComment;
            pendingComment = null;
            if (range != null) c = (c == null ? "" : c + "\n") + "Range: " + range;
            return c;
        }

        private static List<String> split(String path) {
            return Arrays.asList(path.split("\\."));
        }
    }

    public static class ConfigValue<T> {
        private final List<String> path;
        private final T defaultValue;
        private final String comment;
        private final Function<Object, T> convert; // null result = unusable value
        private volatile T value;

        private ConfigValue(List<String> path, T defaultValue, String comment, Function<Object, T> convert) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.convert = convert;
            this.value = defaultValue;
        }

        public T get() {
            return value;
        }

        /** Takes the file's value; false when it was missing or unusable and the default is used. */
        private boolean read(CommentedConfig config) {
            Object raw = lookup(config, path);
            T converted = raw == null ? null : convert.apply(raw);
            value = converted == null ? defaultValue : converted;
            if (converted == null && raw != null) {
                System.err.println("[config] " + String.join(".", path) + " has invalid value " + raw + ", using default " + defaultValue);
            }
            return converted != null;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        private BooleanValue(List<String> path, Boolean def, String comment, Function<Object, Boolean> convert) {
            super(path, def, comment, convert);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private IntValue(List<String> path, Integer def, String comment, Function<Object, Integer> convert) {
            super(path, def, comment, convert);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private DoubleValue(List<String> path, Double def, String comment, Function<Object, Double> convert) {
            super(path, def, comment, convert);
        }
    }
}
