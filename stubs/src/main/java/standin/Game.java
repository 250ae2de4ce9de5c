// Stand-in host (not game API): one single-player game. A server world and a client view of the same storage, one
// player, the game loop, frames, and the actions the game performs for a player.
package standin;

import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroupEntries;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1761;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_1935;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_332;
import net.minecraft.class_3966;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4604;
import net.minecraft.class_5321;
import net.minecraft.class_5819;
import net.minecraft.class_746;
import net.minecraft.class_898;
import net.minecraft.server.MinecraftServer;

public final class Game {
    public final MinecraftServer server = new MinecraftServer();
    public final class_3218 world;
    public final class_1937 clientWorld;
    public final class_310 client;
    public final class_746 player;
    private final class_5819 random = new class_5819(0L);

    public Game() {
        class_1937.Storage storage = new class_1937.Storage();
        world = new class_3218(storage);
        clientWorld = new class_1937(storage, true);
        ServerPlayNetworking.bind(server);
        client = new class_310();
        client.field_1687 = clientWorld;
        // The client ticks once before the player joins, as it does on the title screen.
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        player = new class_746(world);
        world.method_8649(player);
        client.field_1724 = player;
    }

    /** One game tick: server tasks, block ticks, entity ticks; then client tasks, the open screen, END_CLIENT_TICK. */
    public void tick() {
        server.runTasks();
        world.tickWorld(random);
        client.runTasks();
        if (client.field_1755 != null) client.field_1755.method_25393();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
    }

    public void ticks(int count) {
        for (int i = 0; i < count; i++) tick();
    }

    /** One frame: the world's entities through the render dispatcher, the HUD, then the open screen. */
    public class_332 frame(int mouseX, int mouseY) {
        class_332 context = new class_332(client.method_22683().method_4486(), client.method_22683().method_4502());
        class_898 dispatcher = client.method_1561();
        double cx = player.method_23317(), cy = player.method_23318(), cz = player.method_23321();
        class_4604 frustum = new class_4604(new class_238(player.method_24515()).method_1009(64, 64, 64));
        class_4597 vertices = new class_4597() {};
        for (class_1297 entity : clientWorld.entities()) {
            if (dispatcher.method_3950(entity, frustum, cx, cy, cz)) {
                dispatcher.method_3954(entity, entity.method_23317() - cx, entity.method_23318() - cy, entity.method_23321() - cz,
                    entity.method_36454(), 1.0F, new class_4587(), vertices, 0xF000F0);
            }
        }
        HudRenderCallback.EVENT.invoker().onHudRender(context, 1.0F);
        if (client.field_1755 != null) client.field_1755.method_25394(context, mouseX, mouseY, 1.0F);
        return context;
    }

    public void hold(class_1935 item) {
        player.method_6122(class_1268.field_5808, new class_1799(item));
    }

    /** Turns the player to a yaw (0 south, 90 west, 180 north, 270 east). */
    public void face(float yaw) {
        player.method_5808(player.method_23317(), player.method_23318(), player.method_23321(), yaw, 0.0F);
    }

    /** Right-click on a block face with the main hand, as the game does it. */
    public class_1269 useOnBlock(class_2338 pos, class_2350 side) {
        class_1268 hand = class_1268.field_5808;
        net.minecraft.class_3965 hit = new net.minecraft.class_3965(pos, side);
        if (UseBlockCallback.EVENT.invoker().interact(player, clientWorld, hand, hit) == class_1269.field_5814) return class_1269.field_5814;
        class_1269 result = UseBlockCallback.EVENT.invoker().interact(player, world, hand, hit);
        if (result != class_1269.field_5811) return result;
        class_2680 state = world.method_8320(pos);
        if (!(player.method_5715() && !player.method_6047().method_7960())) {
            result = state.method_26204().method_9534(state, world, pos, player, hand, hit);
            if (result != class_1269.field_5811) return result;
        }
        class_1799 stack = player.method_6047();
        return stack.method_7960() ? class_1269.field_5811 : stack.method_7909().method_7884(new class_1838(world, player, hand, stack, hit));
    }

    /** Right-click on an entity with the main hand. */
    public class_1269 useOnEntity(class_1297 entity) {
        class_1268 hand = class_1268.field_5808;
        class_3966 hit = new class_3966(entity);
        if (UseEntityCallback.EVENT.invoker().interact(player, clientWorld, hand, entity, hit) == class_1269.field_5814) return class_1269.field_5814;
        class_1269 result = UseEntityCallback.EVENT.invoker().interact(player, world, hand, entity, hit);
        return result != class_1269.field_5811 ? result : entity.method_5688(player, hand);
    }

    /** Right-click in the air with the main hand: the client's then the server's UseItemCallback; the client's answer counts first. */
    public class_1269 useItem() {
        class_1269 client = UseItemCallback.EVENT.invoker().interact(player, clientWorld, class_1268.field_5808).getResult();
        if (client == class_1269.field_5814) return client;
        class_1269 server = UseItemCallback.EVENT.invoker().interact(player, world, class_1268.field_5808).getResult();
        return client != class_1269.field_5811 ? client : server;
    }

    public boolean attack(class_1297 entity) {
        return entity.method_5643(new class_1282(), 1.0F);
    }

    /** Mines a block: its onBreak, then it is removed. */
    public void breakBlock(class_2338 pos) {
        class_2680 state = world.method_8320(pos);
        state.method_26204().method_9576(world, pos, state, player);
        world.method_8652(pos, class_2246.field_10124.method_9564(), 3);
    }

    public void mouseClick(double x, double y) {
        class_437 screen = client.field_1755;
        screen.method_25402(x, y, 0);
        screen.method_25406(x, y, 0);
    }

    public void mouseDrag(double fromX, double fromY, double toX, double toY) {
        class_437 screen = client.field_1755;
        screen.method_25402(fromX, fromY, 0);
        screen.method_25403(toX, toY, 0, toX - fromX, toY - fromY);
        screen.method_25406(toX, toY, 0);
    }

    public boolean mouseScroll(double x, double y, double amount) {
        return client.field_1755.method_25401(x, y, amount);
    }

    /** The stacks the mod adds to a creative tab. */
    public static List<class_1799> creativeTab(class_5321<class_1761> tab) {
        FabricItemGroupEntries entries = new FabricItemGroupEntries();
        ItemGroupEvents.modifyEntriesEvent(tab).invoker().modifyEntries(entries);
        return entries.stacks();
    }

    /** Saves the world's persistent state and drops the live objects, so the next read rebuilds from NBT. */
    public void saveAndReload() {
        world.method_17983().method_125();
    }
}
