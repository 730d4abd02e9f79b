/*
 * Supplies RxBleDevice to Dagger by handing an RxBleDeviceImpl from its provider to
 * DeviceModule.provideRxBleDevice. The result is checked for null before it is returned.
 */
package com.polidea.rxandroidble.internal;

import com.polidea.rxandroidble.RxBleDevice;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DeviceModule_ProvideRxBleDeviceFactory implements Factory<RxBleDevice> {
    private final DeviceModule module;
    private final Provider<RxBleDeviceImpl> rxBleDeviceProvider;

    public DeviceModule_ProvideRxBleDeviceFactory(
            DeviceModule module, Provider<RxBleDeviceImpl> rxBleDeviceProvider) {
        this.module = module;
        this.rxBleDeviceProvider = rxBleDeviceProvider;
    }

    /**
     * A null from the module method throws NullPointerException here instead of reaching whatever
     * injects RxBleDevice.
     */
    @Override
    public RxBleDevice get() {
        return Preconditions.checkNotNull(
                module.provideRxBleDevice(rxBleDeviceProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<RxBleDevice> create(
            DeviceModule module, Provider<RxBleDeviceImpl> rxBleDeviceProvider) {
        return new DeviceModule_ProvideRxBleDeviceFactory(module, rxBleDeviceProvider);
    }

    /**
     * The argument is typed Object and cast, so anything other than an RxBleDeviceImpl throws
     * ClassCastException. A null passes the cast, and the result gets no null check.
     */
    public static RxBleDevice proxyProvideRxBleDevice(DeviceModule instance, Object rxBleDevice) {
        return instance.provideRxBleDevice((RxBleDeviceImpl) rxBleDevice);
    }
}
