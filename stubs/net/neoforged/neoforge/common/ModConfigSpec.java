// Stand-in for NeoForge's config spec, for the kingdom mod.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.neoforged.fml.config.IConfigSpec;

// The file is plain TOML: `key = value` lines under `[section]` headers, `#` comments.
public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;
    private boolean loaded;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    /**
     * Reads an existing file as it is and never rewrites it; NeoForge instead corrects the file on
     * load, writing defaults over invalid or out-of-range entries and removing keys the spec does
     * not define.
     */
    @Override
    public void load(Path file) {
        try {
            if (Files.exists(file)) {
                read(file);
            } else {
                write(file);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        loaded = true;
    }

    private void read(Path file) throws IOException {
        Map<String, ConfigValue<?>> byPath = new LinkedHashMap<>();
        for (ConfigValue<?> value : values) {
            value.value = null;
            byPath.put(value.path(), value);
        }
        String section = "";
        for (String raw : Files.readAllLines(file)) {
            String line = raw.trim();
            int equals = line.indexOf('=');
            if (line.startsWith("[") && line.endsWith("]")) {
                section = line.substring(1, line.length() - 1).trim() + ".";
            } else if (!line.startsWith("#") && equals > 0) {
                ConfigValue<?> value = byPath.get(section + line.substring(0, equals).trim());
                if (value != null) {
                    value.load(line.substring(equals + 1).split("#")[0].trim());
                }
            }
        }
    }

    private void write(Path file) throws IOException {
        Map<String, StringBuilder> sections = new LinkedHashMap<>();
        sections.put("", new StringBuilder());
        for (ConfigValue<?> value : values) {
            value.value = null;
            StringBuilder text = sections.computeIfAbsent(value.section, name -> new StringBuilder("\n[" + name + "]\n"));
            if (value.comment != null) {
                // Only the builder's comment is written; NeoForge also adds a range line such as
                // Range: 0 ~ 10 for values made by defineInRange.
                text.append('#').append(value.comment).append('\n');
            }
            text.append(value.key).append(" = ").append(value.defaultValue).append('\n');
        }
        Files.createDirectories(file.toAbsolutePath().getParent());
        Files.writeString(file, String.join("", sections.values()).strip() + "\n");
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<String> path = new ArrayList<>();
        private String comment;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder push(String name) {
            path.add(name);
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        public BooleanValue define(String key, boolean defaultValue) {
            return new BooleanValue(this, key, defaultValue);
        }

        public IntValue defineInRange(String key, int defaultValue, int min, int max) {
            return new IntValue(this, key, defaultValue, min, max);
        }

        public DoubleValue defineInRange(String key, double defaultValue, double min, double max) {
            return new DoubleValue(this, key, defaultValue, min, max);
        }

        public ModConfigSpec build() {
            ModConfigSpec spec = new ModConfigSpec(List.copyOf(values));
            for (ConfigValue<?> value : values) {
                value.spec = spec;
            }
            return spec;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final String section;
        private final String key;
        private final String comment;
        private final T defaultValue;
        // Turns file text into a value, or null when it is invalid or out of range.
        private final Function<String, T> parser;
        private ModConfigSpec spec;
        private T value;

        ConfigValue(Builder builder, String key, T defaultValue, Function<String, T> parser) {
            this.section = String.join(".", builder.path);
            this.key = key;
            this.comment = builder.comment;
            this.defaultValue = defaultValue;
            this.parser = parser;
            builder.comment = null;
            builder.values.add(this);
        }

        private String path() {
            return section.isEmpty() ? key : section + "." + key;
        }

        private void load(String text) {
            try {
                value = parser.apply(text);
            } catch (NumberFormatException e) {
                value = null;
            }
        }

        @Override
        public T get() {
            if (spec == null || !spec.loaded) {
                throw new IllegalStateException("Config value " + path() + " read before its config was registered");
            }
            return value != null ? value : defaultValue;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(Builder builder, String key, boolean defaultValue) {
            super(builder, key, defaultValue,
                    text -> text.equals("true") || text.equals("false") ? Boolean.valueOf(text) : null);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(Builder builder, String key, int defaultValue, int min, int max) {
            super(builder, key, defaultValue, text -> {
                // Integer.parseInt rejects TOML forms such as 1_000 or 0x10, which a TOML reader
                // accepts, so such a value falls back to its default here.
                int value = Integer.parseInt(text);
                return value >= min && value <= max ? value : null;
            });
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(Builder builder, String key, double defaultValue, double min, double max) {
            super(builder, key, defaultValue, text -> {
                double value = Double.parseDouble(text);
                return value >= min && value <= max ? value : null;
            });
        }
    }
}
