/*
 * Supplies the Android BluetoothGatt to Dagger through two layers. The javax Provider yields a
 * BluetoothGattProvider object, and ConnectionModule.provideBluetoothGatt turns that object into
 * the BluetoothGatt returned here. Neither layer is cached by this factory.
 */
package com.polidea.rxandroidble.internal.connection;

import android.bluetooth.BluetoothGatt;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ConnectionModule_ProvideBluetoothGattFactory implements Factory<BluetoothGatt> {
    private final ConnectionModule module;
    private final Provider<BluetoothGattProvider> bluetoothGattProvider;

    public ConnectionModule_ProvideBluetoothGattFactory(
            ConnectionModule module, Provider<BluetoothGattProvider> bluetoothGattProvider) {
        this.module = module;
        this.bluetoothGattProvider = bluetoothGattProvider;
    }

    /**
     * Each call repeats both steps. A null from the module method throws NullPointerException at
     * this point, so anything injecting BluetoothGatt fails at injection rather than at first use.
     */
    @Override
    public BluetoothGatt get() {
        return Preconditions.checkNotNull(
                module.provideBluetoothGatt(bluetoothGattProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<BluetoothGatt> create(ConnectionModule module, Provider<BluetoothGattProvider> bluetoothGattProvider) {
        return new ConnectionModule_ProvideBluetoothGattFactory(module, bluetoothGattProvider);
    }

    /**
     * Calls the module method with a BluetoothGattProvider the caller already has. Neither the
     * provider lookup nor the null check happens.
     */
    public static BluetoothGatt proxyProvideBluetoothGatt(ConnectionModule instance, BluetoothGattProvider bluetoothGattProvider) {
        return instance.provideBluetoothGatt(bluetoothGattProvider);
    }
}
