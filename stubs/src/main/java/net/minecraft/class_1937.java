// Stand-in for Minecraft's World (intermediary class_1937): block states in a map, entities, scheduled ticks.
// The client world (field_9236 = true) reads the same storage as the server world, as one process in single player.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.jetbrains.annotations.Nullable;

public class class_1937 implements class_4538, class_1920 {
    public final boolean field_9236;
    protected final Storage storage;

    public record PlayedSound(class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) {}
    public record SpawnedParticles(class_2394 effect, double x, double y, double z, int count) {}

    /** Block, entity and tick storage shared by the server and client views of one world. */
    public static final class Storage {
        final Map<class_2338, class_2680> blocks = new HashMap<>();
        final Set<Long> unloadedChunks = new HashSet<>();
        final Map<Integer, class_1297> entities = new LinkedHashMap<>();
        final Map<List<Object>, Long> pendingTicks = new LinkedHashMap<>();
        public final List<PlayedSound> sounds = new ArrayList<>();
        public final List<SpawnedParticles> particles = new ArrayList<>();
        long time;
    }

    public class_1937(Storage storage, boolean client) {
        this.storage = storage;
        this.field_9236 = client;
    }

    public Storage storage() { return storage; }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        // Positions outside the build height read as plain air here, where the game's World gives
        // void air.
        class_2680 state = storage.blocks.get(pos);
        return state == null ? class_2246.field_10124.method_9564() : state;
    }

    @Override
    public boolean method_8393(int chunkX, int chunkZ) {
        return !storage.unloadedChunks.contains(((long) chunkX << 32) ^ (chunkZ & 0xFFFFFFFFL));
    }

    /** Marks a chunk column unloaded or loaded again (the stand-in keeps every chunk loaded otherwise). */
    public void setChunkLoaded(int chunkX, int chunkZ, boolean loaded) {
        long key = ((long) chunkX << 32) ^ (chunkZ & 0xFFFFFFFFL);
        if (loaded) storage.unloadedChunks.remove(key); else storage.unloadedChunks.add(key);
    }

    @Override
    public boolean method_8608() { return field_9236; }

    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        // The height range is fixed here, while the game's World takes it from the dimension.
        if (pos.method_10264() < -64 || pos.method_10264() >= 320) return false;
        class_2680 old = method_8320(pos);
        if (old == state) return false;
        // The flags are not read, so no neighbour updates or client sync follow, unlike in the
        // game's World.
        if (state.method_27852(class_2246.field_10124)) storage.blocks.remove(pos.method_10062()); else storage.blocks.put(pos.method_10062(), state);
        if (!field_9236) {
            old.method_26204().method_9536(old, this, pos, state, false);
            state.method_26204().method_9615(state, this, pos, old, false);
        }
        return true;
    }

    public boolean method_22352(class_2338 pos, boolean drop) {
        return method_8651(pos, drop, null);
    }

    public boolean method_8651(class_2338 pos, boolean drop, @Nullable class_1297 breaker) {
        class_2680 state = method_8320(pos);
        if (state.method_27852(class_2246.field_10124)) return false;
        if (drop) for (class_1799 stack : lootTableDrops(state.method_26204())) class_2248.method_9577(this, pos, stack);
        // This leaves plain air even where a fluid was, and plays no break particles or sound,
        // unlike the game's World.
        return method_8652(pos, class_2246.field_10124.method_9564(), 3);
    }

    /**
     * What the block's loot table data/<namespace>/loot_tables/blocks/<path>.json names, as the game reads it from the
     * data packs (here the classpath); nothing when there is no table. Only the form the mod ships is read: pools of a
     * whole number of rolls, each roll giving one of every "minecraft:item" entry.
     */
    private static List<class_1799> lootTableDrops(class_2248 block) {
        class_2960 id = class_7923.field_41175.method_10221(block);
        List<class_1799> drops = new ArrayList<>();
        try (InputStream stream = class_1937.class.getResourceAsStream("/data/" + id.method_12836() + "/loot_tables/blocks/" + id.method_12832() + ".json")) {
            if (stream == null) return drops;
            JsonObject table = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement pool : table.getAsJsonArray("pools")) {
                for (int roll = 0; roll < pool.getAsJsonObject().get("rolls").getAsInt(); roll++) {
                    for (JsonElement entry : pool.getAsJsonObject().getAsJsonArray("entries")) {
                        if (!"minecraft:item".equals(entry.getAsJsonObject().get("type").getAsString())) continue;
                        String[] name = entry.getAsJsonObject().get("name").getAsString().split(":", 2);
                        drops.add(new class_1799(class_7923.field_41178.method_10223(new class_2960(name[0], name[1]))));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return drops;
    }

    public void method_39279(class_2338 pos, class_2248 block, int delay) {
        if (field_9236) return;
        storage.pendingTicks.putIfAbsent(List.of(pos.method_10062(), block), storage.time + delay);
    }

    /** isTickScheduled (the stand-in's view of the tick queue) */
    public boolean method_8397(class_2338 pos, class_2248 block) {
        return storage.pendingTicks.containsKey(List.of(pos, block));
    }

    public void method_8396(@Nullable class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) {
        // The except player is ignored here, while the game's World leaves that player out.
        storage.sounds.add(new PlayedSound(pos, sound, category, volume, pitch));
    }

    public boolean method_8649(class_1297 entity) {
        if (field_9236 || storage.entities.containsKey(entity.method_5628())) return false;
        storage.entities.put(entity.method_5628(), entity);
        return true;
    }

    @Nullable
    public class_1297 method_8469(int id) {
        return storage.entities.get(id);
    }

    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (class_1297 entity : storage.entities.values()) {
            if (type.isInstance(entity) && entity.method_5829().method_994(box) && predicate.test(type.cast(entity))) found.add(type.cast(entity));
        }
        return found;
    }

    /** The world's entities, in spawn order. */
    public List<class_1297> entities() {
        return List.copyOf(storage.entities.values());
    }

    public boolean method_49803(class_2338 pos) {
        for (class_2350 direction : class_2350.values()) {
            // Only an adjacent redstone block counts as power here, while the game's World also
            // reads wires, levers and other sources.
            if (method_8320(pos.method_10093(direction)).method_27852(class_2246.field_10002)) return true;
        }
        return false;
    }

    /** One world tick: time, due block ticks, then entity ticks. */
    public void tickWorld(class_5819 random) {
        storage.time++;
        List<Map.Entry<List<Object>, Long>> due = new ArrayList<>();
        for (Map.Entry<List<Object>, Long> entry : storage.pendingTicks.entrySet()) {
            if (entry.getValue() <= storage.time) due.add(entry);
        }
        due.sort(Map.Entry.comparingByValue());
        for (Map.Entry<List<Object>, Long> entry : due) {
            storage.pendingTicks.remove(entry.getKey());
            class_2338 pos = (class_2338) entry.getKey().get(0);
            class_2248 block = (class_2248) entry.getKey().get(1);
            class_2680 state = method_8320(pos);
            if (state.method_27852(block) && this instanceof class_3218 server) block.method_9588(state, server, pos, random);
        }
        for (class_1297 entity : entities()) {
            if (!entity.method_31481() && !entity.method_5765()) {
                entity.field_6012++;
                entity.method_5773();
                tickPassengers(entity);
            }
        }
        storage.entities.values().removeIf(class_1297::method_31481);
    }

    private void tickPassengers(class_1297 vehicle) {
        for (class_1297 passenger : vehicle.method_5685()) {
            if (passenger.method_31481() || passenger.method_5854() != vehicle) continue;
            passenger.field_6012++;
            passenger.method_5773();
            if (passenger.method_5854() == vehicle) vehicle.method_5865(passenger, class_1297::method_5814);
            tickPassengers(passenger);
        }
    }
}
