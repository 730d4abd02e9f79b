/*
 * Binds RxBleConnectionImpl to the public RxBleConnection interface for Dagger. It takes the
 * implementation from its provider and routes it through ConnectionModule.provideRxBleConnection.
 * The factory stores only the module and the provider, and keeps no instance between calls.
 */
package com.polidea.rxandroidble.internal.connection;

import com.polidea.rxandroidble.RxBleConnection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ConnectionModule_ProvideRxBleConnectionFactory implements Factory<RxBleConnection> {
    private final ConnectionModule module;
    private final Provider<RxBleConnectionImpl> rxBleConnectionProvider;

    public ConnectionModule_ProvideRxBleConnectionFactory(
            ConnectionModule module, Provider<RxBleConnectionImpl> rxBleConnectionProvider) {
        this.module = module;
        this.rxBleConnectionProvider = rxBleConnectionProvider;
    }

    /**
     * Each call asks the provider again. A null from the module method throws NullPointerException
     * with the message below, so RxBleConnection is never injected as null.
     */
    @Override
    public RxBleConnection get() {
        return Preconditions.checkNotNull(
                module.provideRxBleConnection(rxBleConnectionProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<RxBleConnection> create(ConnectionModule module, Provider<RxBleConnectionImpl> rxBleConnectionProvider) {
        return new ConnectionModule_ProvideRxBleConnectionFactory(module, rxBleConnectionProvider);
    }

    /**
     * Direct call to the module method for a caller that already holds the implementation. It
     * bypasses the provider and returns the result unchecked.
     */
    public static RxBleConnection proxyProvideRxBleConnection(ConnectionModule instance, RxBleConnectionImpl rxBleConnection) {
        return instance.provideRxBleConnection(rxBleConnection);
    }
}
