/*
 * Supplies the TimeoutConfiguration used for connecting by passing a Scheduler from its provider
 * to DeviceModule.providesConnectTimeoutConfiguration. The disconnect and operation factories take
 * the same kind of Scheduler provider. They differ only in which module method they call, so that
 * method alone decides which configuration is built.
 */
package com.polidea.rxandroidble.internal;

import com.polidea.rxandroidble.internal.operations.TimeoutConfiguration;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import rx.Scheduler;

public final class DeviceModule_ProvidesConnectTimeoutConfigurationFactory implements Factory<TimeoutConfiguration> {
    private final DeviceModule module;
    private final Provider<Scheduler> timeoutSchedulerProvider;

    public DeviceModule_ProvidesConnectTimeoutConfigurationFactory(
            DeviceModule module, Provider<Scheduler> timeoutSchedulerProvider) {
        this.module = module;
        this.timeoutSchedulerProvider = timeoutSchedulerProvider;
    }

    /**
     * The scheduler is fetched from the provider on every call, and the factory itself caches
     * nothing. A null configuration throws NullPointerException rather than being injected.
     */
    @Override
    public TimeoutConfiguration get() {
        return Preconditions.checkNotNull(
                module.providesConnectTimeoutConfiguration(timeoutSchedulerProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<TimeoutConfiguration> create(
            DeviceModule module, Provider<Scheduler> timeoutSchedulerProvider) {
        return new DeviceModule_ProvidesConnectTimeoutConfigurationFactory(module, timeoutSchedulerProvider);
    }

    /**
     * For a caller that already has the scheduler, this calls the module method directly, with no
     * provider lookup and no null check.
     */
    public static TimeoutConfiguration proxyProvidesConnectTimeoutConfiguration(
            DeviceModule instance, Scheduler timeoutScheduler) {
        return instance.providesConnectTimeoutConfiguration(timeoutScheduler);
    }
}
