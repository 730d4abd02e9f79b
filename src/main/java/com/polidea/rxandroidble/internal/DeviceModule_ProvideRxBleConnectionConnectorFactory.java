/*
 * Supplies RxBleConnection.Connector to Dagger. It takes an RxBleConnectionConnectorImpl from its
 * provider and passes it through DeviceModule.provideRxBleConnectionConnector, so callers see only
 * the public interface. The factory keeps just the module and the provider, both set once in the
 * constructor, and caches no result.
 */
package com.polidea.rxandroidble.internal;

import com.polidea.rxandroidble.RxBleConnection;
import com.polidea.rxandroidble.internal.connection.RxBleConnectionConnectorImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DeviceModule_ProvideRxBleConnectionConnectorFactory implements Factory<RxBleConnection.Connector> {
    private final DeviceModule module;
    private final Provider<RxBleConnectionConnectorImpl> rxBleConnectionConnectorProvider;

    public DeviceModule_ProvideRxBleConnectionConnectorFactory(
            DeviceModule module, Provider<RxBleConnectionConnectorImpl> rxBleConnectionConnectorProvider) {
        this.module = module;
        this.rxBleConnectionConnectorProvider = rxBleConnectionConnectorProvider;
    }

    /**
     * Each call asks the provider again and hands the result to the module method. A null from
     * that method throws NullPointerException with the message below, so an injection site never
     * receives null.
     */
    @Override
    public RxBleConnection.Connector get() {
        return Preconditions.checkNotNull(
                module.provideRxBleConnectionConnector(rxBleConnectionConnectorProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<RxBleConnection.Connector> create(
            DeviceModule module, Provider<RxBleConnectionConnectorImpl> rxBleConnectionConnectorProvider) {
        return new DeviceModule_ProvideRxBleConnectionConnectorFactory(module, rxBleConnectionConnectorProvider);
    }

    /**
     * Calls the module method directly with an implementation the caller already holds. This skips
     * both the provider and the null check.
     */
    public static RxBleConnection.Connector proxyProvideRxBleConnectionConnector(
            DeviceModule instance, RxBleConnectionConnectorImpl rxBleConnectionConnector) {
        return instance.provideRxBleConnectionConnector(rxBleConnectionConnector);
    }
}
