// Stand-in for Minecraft's net.minecraft.locale.Language: en_us keys read from each namespace's assets/<ns>/lang/en_us.json on the classpath.
package net.minecraft.locale;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Language {
    private static final Language INSTANCE = new Language();
    private final Map<String, Map<String, String>> byNamespace = new HashMap<>();

    public static Language getInstance() { return INSTANCE; }

    public synchronized String getOrDefault(String key) {
        String[] parts = key.split("\\.");
        // The namespace is the second dot-separated part, so a key such as gui.done looks in a
        // file for "done" and falls back to the key itself.
        String namespace = parts.length > 1 ? parts[1] : parts[0];
        return byNamespace.computeIfAbsent(namespace, Language::load).getOrDefault(key, key);
    }

    private static Map<String, String> load(String namespace) {
        try (InputStream in = Language.class.getResourceAsStream("/assets/" + namespace + "/lang/en_us.json")) {
            if (in == null) return Map.of();
            return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), new TypeToken<Map<String, String>>() {}.getType());
        } catch (Exception e) {
            return Map.of();
        }
    }
}
