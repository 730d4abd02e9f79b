/*
 * Binds OperationsProviderImpl to the OperationsProvider interface for Dagger. It takes the
 * implementation from its provider and passes it through
 * ConnectionModule.provideOperationsProvider. Code injecting OperationsProvider therefore depends
 * only on the interface, while the implementation comes from the provider field below.
 */
package com.polidea.rxandroidble.internal.connection;

import com.polidea.rxandroidble.internal.operations.OperationsProvider;
import com.polidea.rxandroidble.internal.operations.OperationsProviderImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ConnectionModule_ProvideOperationsProviderFactory implements Factory<OperationsProvider> {
    private final ConnectionModule module;
    private final Provider<OperationsProviderImpl> operationsProvider;

    public ConnectionModule_ProvideOperationsProviderFactory(
            ConnectionModule module, Provider<OperationsProviderImpl> operationsProvider) {
        this.module = module;
        this.operationsProvider = operationsProvider;
    }

    /**
     * Each call asks the provider and then the module method. A null from the module method throws
     * NullPointerException rather than being injected.
     */
    @Override
    public OperationsProvider get() {
        return Preconditions.checkNotNull(
                module.provideOperationsProvider(operationsProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<OperationsProvider> create(
            ConnectionModule module, Provider<OperationsProviderImpl> operationsProvider) {
        return new ConnectionModule_ProvideOperationsProviderFactory(module, operationsProvider);
    }

    /**
     * Calls the module method directly with an implementation the caller already has. No provider
     * lookup or null check occurs.
     */
    public static OperationsProvider proxyProvideOperationsProvider(ConnectionModule instance, OperationsProviderImpl operationsProvider) {
        return instance.provideOperationsProvider(operationsProvider);
    }
}
