package com.jetbrains.assist

import com.jetbrains.util.concurrent.InputOutputDispatcher
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.eagerSingleton
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider
import org.kodein.di.generic.singleton

/**
 * Each read of this property builds a new lambda that is meant to be passed to Kodein as a module;
 * nothing is bound until Kodein runs it.
 */
internal val BaseApplicationContainer.baseModule: Kodein.Builder.() -> Unit
    get() {
        // Inside the lambda `this` becomes the Kodein.Builder, so the container is captured here
        // to be bound and to reach its lifetime definition.
        val container = this
        return {
            bind<BaseApplicationContainer>() with instance(container)
            // Tagged binding: consumers must ask for Lifetime with
            // ApplicationLifetimeDefinitionTag, and the lifetime is read only once, on first
            // retrieval.
            bind<Lifetime>(tag = ApplicationLifetimeDefinitionTag) with singleton { container.lifetimeDefinition.lifetime }
            bind<LogManager>() with singleton { LogManagerImpl() }

            // `bind() from` takes the bound type from the factory's result type, and each
            // instance() call resolves its argument from the constructor's expected parameter
            // type.
            bind() from singleton { AuthenticationRestTemplateHandler(instance()) }
            bind() from singleton { BearerRestTemplateHandler() }
            bind() from singleton { ErrorRouter(instance()) }

            // provider runs its block on every retrieval, whereas singleton builds its value once,
            // lazily, and then reuses it.
            bind() from provider { MissingBearerToken }
            bind() from provider { CloudUrls(instance()) }
            bind() from provider { RemoteUrls(instance()) }
            bind() from provider { LocalUrls(instance()) }

            bind<RestTemplateFactory>() with singleton { RestTemplateFactoryImpl(instance()) }
            bind<AuthServiceFactory>() with singleton { AuthServiceFactoryImpl(instance()) }

            bind<InputOutputDispatcher>() with instance(InputOutputDispatcher)

            bind() from singleton { DangerousStateDetector() }
            bind() from singleton { OutOfDateDetector(instance()) }

            bind<BearerRestTemplateFactory>() with singleton { BearerRestTemplateFactoryImpl(instance()) }
            bind<ServerService>() with singleton { ServerSettings(instance()) }
            bind<Settings>() with singleton { SettingsImpl() }
            bind<TelemetryService>() with singleton { TelemetryServiceImpl(instance()) }
            bind<AuthHeaderDataSource>() with singleton { SettingsAuthHeaderDataSource(instance()) }
            bind<RestTemplateHandler>() with singleton { DefaultRestTemplateHandler() }
            bind<AuthService>() with singleton { AuthServiceImpl(instance()) }
            bind<UserService>() with singleton { UserServiceImpl(instance()) }
            bind<ProjectService>() with singleton { ProjectServiceImpl(instance()) }
            bind<NotificationService>() with singleton { NotificationServiceImpl(instance()) }
            bind<UpdateService>() with singleton { UpdateServiceImpl(instance()) }
            bind<LicenseService>() with singleton { LicenseServiceImpl(instance()) }
            bind<StatisticsService>() with singleton { StatisticsServiceImpl(instance()) }
            bind<CacheService>() with singleton { InMemoryCacheService() }

            // eagerSingleton builds its value as soon as the Kodein container is created, not on
            // first request.
            bind() from eagerSingleton { FailedHttpRequestTracker() }
        }
    }
