// Stand-in host (not game API): applies the mod's mixin config. Each @Inject HEAD handler is called, on an instance of
// a subclass defined here with ASM, at the head of the stand-in's target method, with a real CallbackInfoReturnable.
package standin;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

public final class Mixins {
    private record Head(Class<?> target, String method, boolean cancellable, Object instance, Method handler) {}

    private static final List<Head> HEADS = new ArrayList<>();

    private Mixins() {
    }

    /** Reads a mixin config from the classpath and hooks every listed mixin class. */
    public static void apply(String configResource) throws Exception {
        JsonObject config;
        try (InputStream stream = Mixins.class.getResourceAsStream("/" + configResource)) {
            if (stream == null) throw new IllegalStateException("Mixin config not found: " + configResource);
            config = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        // The refmap maps each mixin's target names to the game's (intermediary) references, as Mixin reads it.
        JsonObject mappings = new JsonObject();
        if (config.has("refmap")) {
            try (InputStream stream = Mixins.class.getResourceAsStream("/" + config.get("refmap").getAsString())) {
                if (stream != null) mappings = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("mappings");
            }
        }
        String pkg = config.get("package").getAsString();
        for (String side : new String[]{"mixins", "client"}) {
            if (!config.has(side)) continue;
            for (JsonElement name : config.getAsJsonArray(side)) hook(Class.forName(pkg + "." + name.getAsString()), mappings);
        }
    }

    /** A target method name through the mixin's refmap entry: `Lowner;name(desc)` gives `name`; no entry keeps it. */
    private static String resolve(JsonObject refs, String name) {
        if (refs == null || !refs.has(name)) return name;
        String reference = refs.get(name).getAsString();
        int start = reference.startsWith("L") ? reference.indexOf(';') + 1 : 0, paren = reference.indexOf('(', start);
        return reference.substring(start, paren < 0 ? reference.length() : paren);
    }

    private static void hook(Class<?> mixin, JsonObject mappings) throws Exception {
        JsonObject refs = mappings.getAsJsonObject(Type.getInternalName(mixin));
        // @Mixin is kept only in the class file, so the annotations are read with ASM.
        ClassNode node = new ClassNode();
        try (InputStream bytes = mixin.getResourceAsStream("/" + Type.getInternalName(mixin) + ".class")) {
            new ClassReader(bytes).accept(node, ClassReader.SKIP_CODE);
        }
        List<Class<?>> targets = new ArrayList<>();
        for (AnnotationNode annotation : annotations(node.invisibleAnnotations, node.visibleAnnotations)) {
            if (annotation.desc.equals(Type.getDescriptor(Mixin.class))) {
                for (Object target : (List<?>) value(annotation, "value")) targets.add(Class.forName(((Type) target).getClassName()));
            }
        }
        Object instance = MethodHandles.privateLookupIn(mixin, MethodHandles.lookup()).defineClass(subclass(mixin))
            .getDeclaredConstructor().newInstance();
        for (MethodNode method : node.methods) {
            for (AnnotationNode inject : annotations(method.invisibleAnnotations, method.visibleAnnotations)) {
                if (!inject.desc.equals(Type.getDescriptor(Inject.class))) continue;
                for (Object at : (List<?>) value(inject, "at")) {
                    if (!"HEAD".equals(value((AnnotationNode) at, "value"))) throw new UnsupportedOperationException("Only HEAD injections are supported: " + method.name);
                }
                Method handler = null;
                for (Method candidate : mixin.getDeclaredMethods()) {
                    if (candidate.getName().equals(method.name) && Type.getMethodDescriptor(candidate).equals(method.desc)) handler = candidate;
                }
                handler.setAccessible(true);
                boolean cancellable = Boolean.TRUE.equals(value(inject, "cancellable"));
                for (Class<?> target : targets) {
                    for (Object name : (List<?>) value(inject, "method")) HEADS.add(new Head(target, resolve(refs, (String) name), cancellable, instance, handler));
                }
            }
        }
    }

    @SafeVarargs
    private static List<AnnotationNode> annotations(List<AnnotationNode>... lists) {
        List<AnnotationNode> all = new ArrayList<>();
        for (List<AnnotationNode> list : lists) if (list != null) all.addAll(list);
        return all;
    }

    private static Object value(AnnotationNode annotation, String name) {
        for (int i = 0; annotation.values != null && i < annotation.values.size(); i += 2) {
            if (annotation.values.get(i).equals(name)) return annotation.values.get(i + 1);
        }
        return null;
    }

    /** A concrete subclass of the abstract mixin class, with a constructor that calls the mixin's. */
    private static byte[] subclass(Class<?> mixin) {
        String superName = Type.getInternalName(mixin);
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        writer.visit(Opcodes.V17, Opcodes.ACC_PUBLIC | Opcodes.ACC_SUPER, superName + "$Applied", null, superName, null);
        MethodVisitor init = writer.visitMethod(Opcodes.ACC_PUBLIC, "<init>", "()V", null, null);
        init.visitCode();
        init.visitVarInsn(Opcodes.ALOAD, 0);
        init.visitMethodInsn(Opcodes.INVOKESPECIAL, superName, "<init>", "()V", false);
        init.visitInsn(Opcodes.RETURN);
        init.visitMaxs(0, 0);
        init.visitEnd();
        writer.visitEnd();
        return writer.toByteArray();
    }

    /**
     * Runs the HEAD handlers for a target method. Returns the callback of the first handler that cancelled, else the
     * last callback (or null when no handler is hooked there).
     */
    public static <R> CallbackInfoReturnable<R> head(Object target, String method, Object... args) {
        CallbackInfoReturnable<R> last = null;
        for (Head head : HEADS) {
            if (!head.method.equals(method) || !head.target.isInstance(target)) continue;
            CallbackInfoReturnable<R> callback = new CallbackInfoReturnable<>(method, head.cancellable);
            Object[] withCallback = java.util.Arrays.copyOf(args, args.length + 1);
            withCallback[args.length] = callback;
            try {
                head.handler.invoke(head.instance, withCallback);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Mixin handler failed: " + head.handler, e);
            }
            if (callback.isCancelled()) return callback;
            last = callback;
        }
        return last;
    }
}
