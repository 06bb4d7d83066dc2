/*
 * Registers the base application module's dependency bindings on a Kodein builder, which calls
 * this object as a function. Each binding maps a type to a ready instance, a lazily built
 * singleton or a provider, so no factory runs until its type is first requested.
 */
package com.jetbrains.assist

import com.jetbrains.util.concurrent.InputOutputDispatcher
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider
import org.kodein.di.generic.singleton

// Kodein bindings of the base application module.
internal class BaseApplicationContainerBaseModule(private val container: BaseApplicationContainer) :
    (Kodein.Builder) -> Unit {

  override fun invoke(builder: Kodein.Builder) {
    with(builder) {
      // The container is bound as a ready instance, so dependents resolve the same object that
      // supplied this module.
      bind<BaseApplicationContainer>(tag = null, overrides = null) with instance(container)
      // Lifetime is bound under a tag, so an untagged Lifetime lookup will not match it; the
      // singleton reads container.lifetime on first request and keeps that value.
      bind<Lifetime>(tag = ApplicationLifetimeDefinitionTag, overrides = null) with
          singleton { container.lifetime }
      bind<Client>(tag = null, overrides = null) with singleton { ktorClient() }
      // With no type argument, Kodein takes the bound type from the factory's return type.
      bind(tag = null, overrides = null) from singleton { sdkProceduresModel() }
      bind(tag = null, overrides = null) from singleton { entryPointsModel() }
      bind(tag = null, overrides = null) from singleton { quickFixModel() }
      // A provider runs its factory on every retrieval, so each lookup of this and the next four
      // types yields a new result instead of a shared one.
      bind(tag = null, overrides = null) from provider { joinLocalModJarsModel() }
      bind(tag = null, overrides = null) from provider { localModJarsModel() }
      bind(tag = null, overrides = null) from provider { relinterceptUasModel() }
      bind(tag = null, overrides = null) from provider { analyticsModel() }
      bind(tag = null, overrides = null) from provider { performedRequestsModel() }
      bind<SdkResolversModel>(tag = null, overrides = null) with singleton { sdkResolversModel() }
      bind<ProcessWaitCwdModel>(tag = null, overrides = null) with
          singleton { processWaitCwdModel() }
      // The InputOutputDispatcher object itself is bound, so every lookup returns that one object.
      bind<InputOutputDispatcher>(tag = null, overrides = null) with
          instance(InputOutputDispatcher)
      bind<AutoClosePopupsModel>(tag = null, overrides = null) with
          singleton { autoClosePopupsModel() }
      bind<RdSharedContextModel>(tag = null, overrides = null) with
          singleton { rdSharedContextModel() }
      bind<ChangelistsModel>(tag = null, overrides = null) with singleton { changelistsModel() }
      bind<GitChangeRegistriesModel>(tag = null, overrides = null) with
          singleton { gitChangeRegistriesModel() }
      bind<MiddlewareModel>(tag = null, overrides = null) with singleton { middlewareModel() }
      bind<TokenRegistriesModel>(tag = null, overrides = null) with
          singleton { tokenRegistriesModel() }
      bind<FilesForPatchModel>(tag = null, overrides = null) with
          singleton { filesForPatchModel() }
      bind<DebuggerLineBreakpointsModel>(tag = null, overrides = null) with
          singleton { debuggerLineBreakpointsModel() }
      bind<DebuggerFileModel>(tag = null, overrides = null) with singleton { debuggerFileModel() }
      bind<DiffModel>(tag = null, overrides = null) with singleton { diffModel() }
      bind<RDGeneralApplicationModule>(tag = null, overrides = null) with
          singleton { rdGeneralApplicationModule() }
    }
  }
}
