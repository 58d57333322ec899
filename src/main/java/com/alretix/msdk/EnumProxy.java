package com.alretix.msdk;

import java.util.EnumSet;
import java.util.Set;

/**
 * One native int from the core: either a single value of T, or a bit mask of T's values.
 */
public class EnumProxy<T extends Enum<T> & INativeEnum> {
    private final int mNative;
    private final Class<T> mClass;

    public EnumProxy(int nativeValue, Class<T> clazz) {
        mNative = nativeValue;
        mClass = clazz;
    }

    public int getNative() {
        return mNative;
    }

    /**
     * @return the value whose native value is this one, or null if none is
     */
    public T getSingle() {
        for (T value : mClass.getEnumConstants()) {
            if (value.getNative() == mNative) {
                return value;
            }
        }
        return null;
    }

    /**
     * @return the values whose bits are all set in this mask
     */
    public EnumSet<T> getAll() {
        EnumSet<T> all = EnumSet.noneOf(mClass);
        for (T value : mClass.getEnumConstants()) {
            if (value.getNative() != 0 && (mNative & value.getNative()) == value.getNative()) {
                all.add(value);
            }
        }
        return all;
    }

    public boolean isEqual(T value) {
        return value != null && value.getNative() == mNative;
    }

    static int maskToInt(Set<? extends INativeEnum> mask) {
        int bits = 0;
        if (mask != null) {
            for (INativeEnum value : mask) {
                bits |= value.getNative();
            }
        }
        return bits;
    }
}
