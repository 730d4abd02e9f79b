/*
 * Exposes LongWriteOperationBuilderImpl as the public RxBleConnection.LongWriteOperationBuilder
 * interface. The instance from its provider is routed through
 * ConnectionModule.provideLongWriteOperationBuilder. Because get asks the provider on every call,
 * whether two callers share a builder depends on how that provider is scoped, not on this factory.
 */
package com.polidea.rxandroidble.internal.connection;

import com.polidea.rxandroidble.RxBleConnection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ConnectionModule_ProvideLongWriteOperationBuilderFactory implements Factory<RxBleConnection.LongWriteOperationBuilder> {
    private final ConnectionModule module;
    private final Provider<LongWriteOperationBuilderImpl> operationBuilderProvider;

    public ConnectionModule_ProvideLongWriteOperationBuilderFactory(
            ConnectionModule module, Provider<LongWriteOperationBuilderImpl> operationBuilderProvider) {
        this.module = module;
        this.operationBuilderProvider = operationBuilderProvider;
    }

    /**
     * The builder comes from the provider fresh on each call and passes through the module method.
     * A null result throws NullPointerException with the message below.
     */
    @Override
    public RxBleConnection.LongWriteOperationBuilder get() {
        return Preconditions.checkNotNull(
                module.provideLongWriteOperationBuilder(operationBuilderProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<RxBleConnection.LongWriteOperationBuilder> create(
            ConnectionModule module, Provider<LongWriteOperationBuilderImpl> operationBuilderProvider) {
        return new ConnectionModule_ProvideLongWriteOperationBuilderFactory(module, operationBuilderProvider);
    }

    /**
     * Calls the module method directly with a builder the caller already holds, skipping both the
     * provider and the null check.
     */
    public static RxBleConnection.LongWriteOperationBuilder proxyProvideLongWriteOperationBuilder(
            ConnectionModule instance, LongWriteOperationBuilderImpl operationBuilder) {
        return instance.provideLongWriteOperationBuilder(operationBuilder);
    }
}
