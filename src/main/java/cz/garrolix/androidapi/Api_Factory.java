/*
 * Builds Api objects for Dagger from eleven injected providers. The constructor and create only
 * store the providers, and nothing is resolved until get() runs. get() then resolves nine of them
 * and forwards them, together with two unresolved providers, to newInstance, which calls the Api
 * constructor. Each get() call produces a separate Api built from whatever the providers return at
 * that moment.
 */
package cz.garrolix.androidapi;

import cz.garrolix.android.entities.parser.MoshiParser;
import cz.garrolix.androidapi.request.ApiRequestExecutor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class Api_Factory implements Factory<Api> {
  private final Provider<ApiRequestExecutor> requestExecutorProvider;

  /**
   * Seven of the providers share the type Provider<String>, so the compiler cannot catch a swapped
   * argument. The order in the constructor, in create and in newInstance must stay the same.
   */
  private final Provider<String> deviceTypeProvider;

  private final Provider<String> apiUrlProvider;

  private final Provider<String> unitProvider;

  /**
   * Declared as Integer but passed on as an int. When get() runs, a null from this provider would
   * throw a NullPointerException during unboxing.
   */
  private final Provider<Integer> onlyAccessibleVODsProvider;

  private final Provider<String> versionNameWithoutSuffixProvider;

  private final Provider<String> customizationIdProvider;

  private final Provider<String> languageCodeProvider;

  private final Provider<String> appConfigSystemNameProvider;

  private final Provider<String> publicApiKeyProvider;

  private final Provider<MoshiParser> moshiParserProvider;

  /**
   * Keeps references only and calls no get(), so building the factory has no side effects and its
   * dependencies can still be unavailable at this point.
   */
  public Api_Factory(Provider<ApiRequestExecutor> requestExecutorProvider,
      Provider<String> deviceTypeProvider, Provider<String> apiUrlProvider, Provider<String> unitProvider,
      Provider<Integer> onlyAccessibleVODsProvider,
      Provider<String> versionNameWithoutSuffixProvider,
      Provider<String> customizationIdProvider, Provider<String> languageCodeProvider,
      Provider<String> appConfigSystemNameProvider, Provider<String> publicApiKeyProvider,
      Provider<MoshiParser> moshiParserProvider) {
    this.requestExecutorProvider = requestExecutorProvider;
    this.deviceTypeProvider = deviceTypeProvider;
    this.apiUrlProvider = apiUrlProvider;
    this.unitProvider = unitProvider;
    this.onlyAccessibleVODsProvider = onlyAccessibleVODsProvider;
    this.versionNameWithoutSuffixProvider = versionNameWithoutSuffixProvider;
    this.customizationIdProvider = customizationIdProvider;
    this.languageCodeProvider = languageCodeProvider;
    this.appConfigSystemNameProvider = appConfigSystemNameProvider;
    this.publicApiKeyProvider = publicApiKeyProvider;
    this.moshiParserProvider = moshiParserProvider;
  }

  @Override
  public Api get() {
    // customizationIdProvider and publicApiKeyProvider are passed as providers rather than values.
    // Api can therefore read their current value at each later use, while the other arguments are
    // fixed when get() is called.
    return newInstance(requestExecutorProvider.get(), deviceTypeProvider.get(), apiUrlProvider.get(), unitProvider.get(), onlyAccessibleVODsProvider.get(), versionNameWithoutSuffixProvider.get(), customizationIdProvider, languageCodeProvider.get(), appConfigSystemNameProvider.get(), publicApiKeyProvider, moshiParserProvider.get());
  }

  public static Api_Factory create(Provider<ApiRequestExecutor> requestExecutorProvider,
      Provider<String> deviceTypeProvider, Provider<String> apiUrlProvider, Provider<String> unitProvider,
      Provider<Integer> onlyAccessibleVODsProvider,
      Provider<String> versionNameWithoutSuffixProvider,
      Provider<String> customizationIdProvider, Provider<String> languageCodeProvider,
      Provider<String> appConfigSystemNameProvider, Provider<String> publicApiKeyProvider,
      Provider<MoshiParser> moshiParserProvider) {
    return new Api_Factory(requestExecutorProvider, deviceTypeProvider, apiUrlProvider, unitProvider, onlyAccessibleVODsProvider, versionNameWithoutSuffixProvider, customizationIdProvider, languageCodeProvider, appConfigSystemNameProvider, publicApiKeyProvider, moshiParserProvider);
  }

  /**
   * Lets callers that already hold concrete values build an Api directly, skipping the providers,
   * except for customizationId and publicApiKey, which are still providers.
   */
  public static Api newInstance(ApiRequestExecutor requestExecutor, String deviceType,
      String apiUrl, String unit, int onlyAccessibleVODs,
      String versionNameWithoutSuffix,
      Provider<String> customizationId,
      String languageCode, String appConfigSystemName,
      Provider<String> publicApiKey, MoshiParser moshiParser) {
    return new Api(requestExecutor, deviceType, apiUrl, unit, onlyAccessibleVODs, versionNameWithoutSuffix, customizationId, languageCode, appConfigSystemName, publicApiKey, moshiParser);
  }
}
