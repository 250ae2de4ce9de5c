/*
 * Declares the traffic editor item, which in this class only adds a fixed three-line tooltip
 * naming what it edits: road nodes, signals and cabinets, plus toggling a car's autopilot.
 */
package ixlavik.item;

import java.util.List;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;

import org.jetbrains.annotations.Nullable;

public final class TrafficEditorItem extends class_1792
{
    public TrafficEditorItem(class_1792.class_1793 settings)
    {
        super(settings);
    }

    /**
     * The lines depend on neither the stack nor the world, so a null world is harmless here.
     */
    @Override
    public void method_7851(class_1799 stack, @Nullable class_1937 world, List<class_2561> tooltip, class_1836 context)
    {
        tooltip.add(class_2561.method_43470("Right-click road nodes, traffic signals, or cabinets to open their editor."));
        tooltip.add(class_2561.method_43470("Edit signal phases, links, and cabinet detector controls."));
        tooltip.add(class_2561.method_43470("Use on a car to toggle its autopilot."));
    }
}
