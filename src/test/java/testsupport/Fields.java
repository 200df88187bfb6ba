package testsupport;

import java.lang.reflect.Field;

/** Reads a private field, such as a GPUImage filter's current value, which the library keeps without a getter. */
public final class Fields {
    private Fields() {
    }

    public static Object read(Object target, String name) {
        // The search starts at the runtime class, so subclasses' fields come first.
        return read(target.getClass(), target, name);
    }

    public static Object readStatic(Class<?> owner, String name) {
        // The target is null here, so reading an instance field this way throws.
        return read(owner, null, name);
    }

    private static Object read(Class<?> start, Object target, String name) {
        // Walks up the superclasses, so private inherited fields are found; the first match wins.
        for (Class<?> type = start; type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        // A name found in no class fails the test.
        throw new AssertionError("no field " + name);
    }
}
