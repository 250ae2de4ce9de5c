// Stand-in host (not game API): the loader's part of a start. Reads fabric.mod.json from the classpath, applies the
// mixin configs, then creates and calls every `main` entrypoint and every `client` entrypoint.
package standin;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;

public final class Loader {
    private static JsonObject mod;

    private Loader() {
    }

    /** Loads the mod once per process; later calls return the mod's metadata. */
    public static synchronized JsonObject load() throws Exception {
        if (mod != null) return mod;
        try (InputStream stream = Loader.class.getResourceAsStream("/fabric.mod.json")) {
            if (stream == null) throw new IllegalStateException("fabric.mod.json not found on the classpath");
            mod = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        if (mod.has("mixins")) {
            for (JsonElement config : mod.getAsJsonArray("mixins")) {
                Mixins.apply(config.isJsonObject() ? config.getAsJsonObject().get("config").getAsString() : config.getAsString());
            }
        }
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        for (JsonElement entry : entrypoints.getAsJsonArray("main")) {
            ((ModInitializer) create(entry)).onInitialize();
        }
        for (JsonElement entry : entrypoints.getAsJsonArray("client")) {
            ((ClientModInitializer) create(entry)).onInitializeClient();
        }
        return mod;
    }

    private static Object create(JsonElement entry) throws Exception {
        String name = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
        return Class.forName(name).getDeclaredConstructor().newInstance();
    }
}
