/*
 * Builds ErrorMessageConverter instances for Dagger: the factory keeps a Provider of
 * StringProvider, and each get() pulls a StringProvider from it and hands it to the converter's
 * constructor through newInstance.
 */
package cz.garrolix.android.screens.detail;

import cz.garrolix.android.common.translations.StringProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ErrorMessageConverter_Factory implements Factory<ErrorMessageConverter> {
  private final Provider<StringProvider> stringProvider;

  public ErrorMessageConverter_Factory(Provider<StringProvider> stringProvider) {
    this.stringProvider = stringProvider;
  }

  @Override
  public ErrorMessageConverter get() {
    // A new converter is built on every call; any sharing depends on how the binding is scoped.
    return newInstance(stringProvider.get());
  }

  public static ErrorMessageConverter_Factory create(
      Provider<StringProvider> stringProvider) {
    return new ErrorMessageConverter_Factory(stringProvider);
  }

  public static ErrorMessageConverter newInstance(StringProvider stringProvider) {
    return new ErrorMessageConverter(stringProvider);
  }
}
