/*
 * Supplies the TimeoutConfiguration used for disconnecting. It passes a Scheduler from its
 * provider to DeviceModule.providesDisconnectTimeoutConfiguration. It has the same shape as the
 * connect and operation factories, and only the module method called here separates it from them.
 * Swapping that call would silently give a different timeout to disconnects.
 */
package com.polidea.rxandroidble.internal;

import com.polidea.rxandroidble.internal.operations.TimeoutConfiguration;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import rx.Scheduler;

public final class DeviceModule_ProvidesDisconnectTimeoutConfigurationFactory implements Factory<TimeoutConfiguration> {
    private final DeviceModule module;
    private final Provider<Scheduler> timeoutSchedulerProvider;

    public DeviceModule_ProvidesDisconnectTimeoutConfigurationFactory(
            DeviceModule module, Provider<Scheduler> timeoutSchedulerProvider) {
        this.module = module;
        this.timeoutSchedulerProvider = timeoutSchedulerProvider;
    }

    /**
     * A new scheduler lookup happens on each call. A null result from the module method throws
     * NullPointerException with the message below.
     */
    @Override
    public TimeoutConfiguration get() {
        return Preconditions.checkNotNull(
                module.providesDisconnectTimeoutConfiguration(timeoutSchedulerProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<TimeoutConfiguration> create(
            DeviceModule module, Provider<Scheduler> timeoutSchedulerProvider) {
        return new DeviceModule_ProvidesDisconnectTimeoutConfigurationFactory(module, timeoutSchedulerProvider);
    }

    /**
     * Direct path to the module method with a ready scheduler. The result is returned unchecked,
     * so null is possible here but not from get.
     */
    public static TimeoutConfiguration proxyProvidesDisconnectTimeoutConfiguration(
            DeviceModule instance, Scheduler timeoutScheduler) {
        return instance.providesDisconnectTimeoutConfiguration(timeoutScheduler);
    }
}
