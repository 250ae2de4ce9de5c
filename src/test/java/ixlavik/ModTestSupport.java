package ixlavik;

import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1935;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_7923;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

import ixlavik.block.ModelPartBlock;
import ixlavik.entity.VehicleEntity;
import standin.Game;

/** Loads the mod once through the stand-in loader and gives each test a fresh world with one player. */
abstract class ModTestSupport {
    protected Game game;
    protected class_3218 world;

    @BeforeAll
    static void loadMod() throws Exception {
        standin.Loader.load();
    }

    @BeforeEach
    void newGame() {
        ModelPartBlock.BLOCK_TO_MAIN.clear();
        game = new Game();
        world = game.world;
        game.player.method_5814(0.5, 64, 0.5);
    }

    static class_2248 block(String name) {
        return class_7923.field_41175.method_10223(new class_2960(SignalboundCars.MOD_ID, name));
    }

    static class_2338 pos(int x, int y, int z) {
        return new class_2338(x, y, z);
    }

    /** The player, facing the given yaw, places the item at an empty position (clicking its top face). */
    protected void place(class_1935 item, class_2338 pos, float yaw) {
        game.hold(item);
        game.face(yaw);
        game.useOnBlock(pos, class_2350.field_11036);
    }

    protected void set(class_2338 pos, class_2248 block) {
        world.method_8652(pos, block.method_9564(), 3);
    }

    protected class_2680 state(class_2338 pos) {
        return world.method_8320(pos);
    }

    /** Uses the held item on a block's top face. */
    protected void use(class_1935 item, class_2338 pos) {
        game.hold(item);
        game.useOnBlock(pos, class_2350.field_11036);
    }

    protected String lastMessage() {
        List<net.minecraft.class_1657.Message> messages = game.player.messages();
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1).text();
    }

    protected List<VehicleEntity> vehicles() {
        return world.entities().stream().filter(VehicleEntity.class::isInstance).map(VehicleEntity.class::cast).toList();
    }

    /** Sends an editor action as the editor screen writes it for a block target. */
    protected void sendBlockAction(int type, class_2338 target, int action, int value) {
        net.minecraft.class_2540 buf = net.fabricmc.fabric.api.networking.v1.PacketByteBufs.create();
        buf.method_10804(type);
        buf.method_10807(target);
        buf.method_10804(action);
        buf.method_10804(value);
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(SignalboundCars.EDITOR_ACTION_PACKET, buf);
    }

    protected static <T extends class_1297> T at(T entity, double x, double y, double z) {
        entity.method_5814(x, y, z);
        return entity;
    }
}
