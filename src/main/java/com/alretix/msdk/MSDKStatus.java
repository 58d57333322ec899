/*
 * Lists the call outcomes with the int code each has in the native core, where SUCCESS is 0.
 */
package com.alretix.msdk;

public enum MSDKStatus implements INativeEnum {
    SUCCESS(0),
    INVALID_ARGUMENT(1),
    INTERNAL_ERROR(2),
    OPERATION_IN_PROGRESS(3),
    GENERIC_ERROR(4),
    INVALID_STATE(5),
    NETWORK_ERROR(6),
    USER_CANCELED(7),
    PARTIAL_SUCCESS(8),
    OPERATION_NOT_SUPPORTED(9),
    CONFIGURATION_ERROR(10),
    NOT_AUTHORIZED(11);

    private final int mNative;

    MSDKStatus(int nativeValue) {
        mNative = nativeValue;
    }

    public int getNative() {
        return mNative;
    }

    public static EnumProxy<MSDKStatus> getProxy(int nativeValue) {
        return new EnumProxy<MSDKStatus>(nativeValue, MSDKStatus.class);
    }

    /**
     * Wraps a Java status's native code, for places that expect an EnumProxy.
     */
    public static EnumProxy<MSDKStatus> getProxy(MSDKStatus status) {
        return getProxy(status.getNative());
    }
}
