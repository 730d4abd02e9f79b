/*
 * Supplies the TimeoutConfiguration for general operations. It passes a Scheduler from its
 * provider to DeviceModule.providesOperationTimeoutConfiguration. It mirrors the connect and
 * disconnect factories field for field. Which configuration comes out depends only on the module
 * method named in get, not on the scheduler passed in.
 */
package com.polidea.rxandroidble.internal;

import com.polidea.rxandroidble.internal.operations.TimeoutConfiguration;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import rx.Scheduler;

public final class DeviceModule_ProvidesOperationTimeoutConfigurationFactory implements Factory<TimeoutConfiguration> {
    private final DeviceModule module;
    private final Provider<Scheduler> timeoutSchedulerProvider;

    public DeviceModule_ProvidesOperationTimeoutConfigurationFactory(
            DeviceModule module, Provider<Scheduler> timeoutSchedulerProvider) {
        this.module = module;
        this.timeoutSchedulerProvider = timeoutSchedulerProvider;
    }

    /**
     * The scheduler is taken from the provider on each call. A null configuration fails
     * immediately with NullPointerException instead of surfacing later at the injection site.
     */
    @Override
    public TimeoutConfiguration get() {
        return Preconditions.checkNotNull(
                module.providesOperationTimeoutConfiguration(timeoutSchedulerProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<TimeoutConfiguration> create(
            DeviceModule module, Provider<Scheduler> timeoutSchedulerProvider) {
        return new DeviceModule_ProvidesOperationTimeoutConfigurationFactory(module, timeoutSchedulerProvider);
    }

    /**
     * Calls the module method directly with a scheduler the caller supplies, bypassing the
     * provider and the null check.
     */
    public static TimeoutConfiguration proxyProvidesOperationTimeoutConfiguration(
            DeviceModule instance, Scheduler timeoutScheduler) {
        return instance.providesOperationTimeoutConfiguration(timeoutScheduler);
    }
}
