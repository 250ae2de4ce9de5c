// Stand-in for Minecraft's AbstractBlock (intermediary class_4970): settings and the default block hooks.
package net.minecraft;

import java.util.function.ToIntFunction;

public abstract class class_4970 implements class_1935 {
    protected final class_2251 field_23155;

    protected class_4970(class_2251 settings) {
        this.field_23155 = settings;
    }

    public class_2251 settings() { return field_23155; }

    public class_2464 method_9604(class_2680 state) { return class_2464.field_11458; }

    public class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return class_259.method_1077();
    }

    public class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return field_23155.collidable ? method_9530(state, world, pos, context) : class_259.method_1073();
    }

    public class_1269 method_9534(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        return class_1269.field_5811;
    }

    /**
     * Empty here; the game's default removes the block entity when the block is replaced by a
     * different block.
     */
    public void method_9536(class_2680 state, class_1937 world, class_2338 pos, class_2680 newState, boolean moved) {
    }

    public void method_9615(class_2680 state, class_1937 world, class_2338 pos, class_2680 oldState, boolean notify) {
    }

    public void method_9588(class_2680 state, class_3218 world, class_2338 pos, class_5819 random) {
    }

    public boolean method_9579(class_2680 state, class_1922 world, class_2338 pos) {
        return !class_259.method_1077().equals(state.method_26218(world, pos));
    }

    public interface class_4973 {
        boolean test(class_2680 state, class_1922 world, class_2338 pos);
    }

    public static class class_2251 {
        float hardness;
        float resistance;
        class_2498 sounds = class_2498.field_11544;
        boolean opaque = true;
        boolean collidable = true;
        boolean replaceable;
        /**
         * Every state counts as solid by default here; the game's default tests whether the
         * state's shape is a full cube.
         */
        class_4973 solidBlock = (state, world, pos) -> true;
        ToIntFunction<class_2680> luminance = state -> 0;

        public static class_2251 method_9637() {
            return new class_2251();
        }

        public static class_2251 method_9630(class_4970 block) {
            class_2251 source = block.field_23155, copy = new class_2251();
            copy.hardness = source.hardness;
            copy.resistance = source.resistance;
            copy.sounds = source.sounds;
            copy.opaque = source.opaque;
            copy.collidable = source.collidable;
            copy.replaceable = source.replaceable;
            copy.solidBlock = source.solidBlock;
            copy.luminance = source.luminance;
            return copy;
        }

        public class_2251 method_9632(float strength) {
            hardness = strength;
            resistance = strength;
            return this;
        }

        public class_2251 method_9626(class_2498 group) {
            sounds = group;
            return this;
        }

        public class_2251 method_22488() {
            opaque = false;
            return this;
        }

        public class_2251 method_26236(class_4973 predicate) {
            solidBlock = predicate;
            return this;
        }

        public class_2251 method_9631(ToIntFunction<class_2680> function) {
            luminance = function;
            return this;
        }

        /** noCollision */
        public class_2251 method_9634() {
            collidable = false;
            opaque = false;
            return this;
        }

        /** replaceable */
        public class_2251 method_51371() {
            replaceable = true;
            return this;
        }
    }
}
