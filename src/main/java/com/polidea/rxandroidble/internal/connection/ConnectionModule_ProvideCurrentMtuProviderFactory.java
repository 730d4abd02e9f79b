/*
 * Supplies a Callable<Integer> for the current MTU. It passes the RxBleConnectionImpl from its
 * provider to ConnectionModule.provideCurrentMtuProvider. What get returns is the Callable itself,
 * not a number. The integer is produced only when a consumer later invokes call.
 */
package com.polidea.rxandroidble.internal.connection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.concurrent.Callable;

import javax.inject.Provider;

public final class ConnectionModule_ProvideCurrentMtuProviderFactory implements Factory<Callable<Integer>> {
    private final ConnectionModule module;
    private final Provider<RxBleConnectionImpl> rxBleConnectionProvider;

    public ConnectionModule_ProvideCurrentMtuProviderFactory(
            ConnectionModule module, Provider<RxBleConnectionImpl> rxBleConnectionProvider) {
        this.module = module;
        this.rxBleConnectionProvider = rxBleConnectionProvider;
    }

    /**
     * Only the Callable is null-checked here, and a null one throws NullPointerException. The
     * integer it yields on call is not examined by this factory.
     */
    @Override
    public Callable<Integer> get() {
        return Preconditions.checkNotNull(
                module.provideCurrentMtuProvider(rxBleConnectionProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Callable<Integer>> create(
            ConnectionModule module, Provider<RxBleConnectionImpl> rxBleConnectionProvider) {
        return new ConnectionModule_ProvideCurrentMtuProviderFactory(module, rxBleConnectionProvider);
    }

    /**
     * Calls the module method directly with a connection the caller holds, with no provider lookup
     * and no null check.
     */
    public static Callable<Integer> proxyProvideCurrentMtuProvider(
            ConnectionModule instance, RxBleConnectionImpl rxBleConnection) {
        return instance.provideCurrentMtuProvider(rxBleConnection);
    }
}
