/*
 * Checks what the loader's start registers. Each listed block name must resolve to a block and to
 * an item under the mod id, and the vehicle entity type must be registered as vehicle. Two
 * creative tabs are read back through Game: the tools tab must hold exactly seven tools in a fixed
 * order, and the other tab must hold the main item and each structure root's item. It then checks
 * client registrations: the signal's tint, the vehicle renderer factory and one block's render
 * layer. Last, a player is seated in a spawned car and the drawn frame must contain DRIVER.
 */
package ixlavik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.fabricmc.fabric.api.blockrenderlayer.v1.BlockRenderLayerMap;
import net.fabricmc.fabric.api.client.rendering.v1.ColorProviderRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_7706;
import net.minecraft.class_7923;

import org.junit.jupiter.api.Test;

import ixlavik.block.ModelPartBlock;
import ixlavik.entity.VehicleEntity;
import standin.Game;

/** Job 1: the loader's start registers the mod's content on both sides. */
class StartTest extends ModTestSupport {
    @Test
    void startRegistersContentTabsAndClientParts() {
        for (String name : List.of("road_node", "traffic_road", "control_cabinet", "traffic_camera", "traffic_radar",
                "inductive_loop", "mast_arm_base", "traffic_pole", "horizontal_traffic_pole", "ixlavik_0_0_0",
                "traffic_signal_0_0_0", "traffic_mast_arm_0_0_0", "span_wire_0_0_0")) {
            // The name is passed as the assertion message so that a failed lookup shows which
            // entry was missing.
            assertNotNull(block(name), name);
            assertNotNull(class_7923.field_41178.method_10223(new class_2960(SignalboundCars.MOD_ID, name)), name + " item");
        }
        assertEquals(new class_2960(SignalboundCars.MOD_ID, "vehicle"), class_7923.field_41177.method_10221(SignalboundCars.VEHICLE_ENTITY_TYPE));
        List<class_1792> tools = Game.creativeTab(class_7706.field_41060).stream().map(class_1799::method_7909).toList();
        // Lists are compared with equals, so adding, dropping or reordering a tool in the tab
        // fails here.
        assertEquals(List.of(SignalboundCars.EDITOR_ITEM, SignalboundCars.ROAD_REMOVER, SignalboundCars.ROTATION_TOOL,
            SignalboundCars.NODE_CONNECTOR, SignalboundCars.SIGNAL_CONNECTOR, SignalboundCars.SIGNAL_CABINET_CONNECTOR,
            SignalboundCars.DETECTION_CONNECTOR), tools);
        List<class_1792> functional = Game.creativeTab(class_7706.field_40197).stream().map(class_1799::method_7909).toList();
        assertTrue(functional.contains(SignalboundCars.MAIN_ITEM));
        for (String root : List.of("traffic_signal_0_0_0", "traffic_mast_arm_0_0_0", "span_wire_0_0_0")) {
            assertTrue(functional.contains(SignalboundCars.getInfrastructureItem(block(root))), root);
            // More than one placement means the root builds a multi-block structure rather than a
            // single block.
            assertTrue(SignalboundCars.getStructurePlacements(block(root)).size() > 1, root);
        }
        // The total of MODEL_BLOCKS is pinned, so adding or removing any model block changes this
        // assertion.
        assertEquals(22, SignalboundCars.MODEL_BLOCKS.size());

        // Client side: the signal's tint, the vehicle renderer and the HUD.
        ModelPartBlock signal = (ModelPartBlock) block("traffic_signal_0_0_0");
        // Tint index 0 is asked for with a null world and a null position, so the provider must
        // work from the block state alone.
        assertEquals(0xFFFF4545, ColorProviderRegistry.BLOCK.get(signal).getColor(signal.method_9564(), null, null, 0));
        assertNotNull(EntityRendererRegistry.factory(SignalboundCars.VEHICLE_ENTITY_TYPE));
        assertEquals(net.minecraft.class_1921.method_23583(), BlockRenderLayerMap.INSTANCE.get(block("ixlavik_1_0_0")));
        // The car has to be in the world and ridden before the frame is drawn, because the HUD
        // text only appears while the player rides.
        VehicleEntity car = at(new VehicleEntity(SignalboundCars.VEHICLE_ENTITY_TYPE, world), 0.5, 64, 0.5);
        world.method_8649(car);
        game.player.method_5804(car);
        assertTrue(game.frame(0, 0).texts().stream().anyMatch(text -> text.text().contains("DRIVER")));
    }
}
