/*
 * Builds LoginActivityViewModel objects for Dagger from eleven dependencies held as providers.
 * create or the constructor stores them, and get() resolves each one once in argument order and
 * hands the values to newInstance. newInstance calls the view model constructor directly, so it
 * can also be used without Dagger. Every get() call constructs a new view model.
 */
package cz.garrolix.android.activity;

import android.content.Context;

import cz.garrolix.android.common.time.TimeInfo;
import cz.garrolix.android.common.time.TimeUtil;
import cz.garrolix.android.common.translations.StringProvider;
import cz.garrolix.android.mobile.core.account.AccountManagerUtil;
import cz.garrolix.android.repository.MiscRepository;
import cz.garrolix.android.repository.UserRepository;
import cz.garrolix.android.repository.app_config.AppUpdateCheckUtil;
import cz.garrolix.android.repository.preferences.Preferences;
import cz.garrolix.android.repository.service.UserService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LoginActivityViewModel_Factory implements Factory<LoginActivityViewModel> {
  private final Provider<Context> appContextProvider;

  /**
   * Declared as a UserService provider even though its name speaks of authentication; its value is
   * passed on as the authService argument.
   */
  private final Provider<UserService> authServiceProvider;

  private final Provider<TimeInfo> timeInfoProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<AccountManagerUtil> accountManagerUtilProvider;

  private final Provider<MiscRepository> miscRepositoryProvider;

  private final Provider<TimeUtil> timeUtilProvider;

  /**
   * The only plain String dependency, so which string arrives depends entirely on the binding
   * Dagger resolves for this Provider<String>; the factory does not check the value.
   */
  private final Provider<String> accountTypeProvider;

  /**
   * Despite its name, this field is a provider of StringProvider, not a StringProvider itself.
   * get() unwraps it before calling newInstance, where the parameter with the same name holds the
   * unwrapped value.
   */
  private final Provider<StringProvider> stringProvider;

  private final Provider<AppUpdateCheckUtil> appUpdateCheckUtilProvider;

  private final Provider<Preferences> preferencesProvider;

  public LoginActivityViewModel_Factory(Provider<Context> appContextProvider,
      Provider<UserService> authServiceProvider, Provider<TimeInfo> timeInfoProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<AccountManagerUtil> accountManagerUtilProvider,
      Provider<MiscRepository> miscRepositoryProvider, Provider<TimeUtil> timeUtilProvider,
      Provider<String> accountTypeProvider, Provider<StringProvider> stringProvider,
      Provider<AppUpdateCheckUtil> appUpdateCheckUtilProvider,
      Provider<Preferences> preferencesProvider) {
    this.appContextProvider = appContextProvider;
    this.authServiceProvider = authServiceProvider;
    this.timeInfoProvider = timeInfoProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.accountManagerUtilProvider = accountManagerUtilProvider;
    this.miscRepositoryProvider = miscRepositoryProvider;
    this.timeUtilProvider = timeUtilProvider;
    this.accountTypeProvider = accountTypeProvider;
    this.stringProvider = stringProvider;
    this.appUpdateCheckUtilProvider = appUpdateCheckUtilProvider;
    this.preferencesProvider = preferencesProvider;
  }

  /**
   * A provider that throws stops construction here, and no view model is created; the providers
   * before it in the argument list have already been asked for their values.
   */
  @Override
  public LoginActivityViewModel get() {
    return newInstance(appContextProvider.get(), authServiceProvider.get(), timeInfoProvider.get(), userRepositoryProvider.get(), accountManagerUtilProvider.get(), miscRepositoryProvider.get(), timeUtilProvider.get(), accountTypeProvider.get(), stringProvider.get(), appUpdateCheckUtilProvider.get(), preferencesProvider.get());
  }

  public static LoginActivityViewModel_Factory create(Provider<Context> appContextProvider,
      Provider<UserService> authServiceProvider, Provider<TimeInfo> timeInfoProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<AccountManagerUtil> accountManagerUtilProvider,
      Provider<MiscRepository> miscRepositoryProvider, Provider<TimeUtil> timeUtilProvider,
      Provider<String> accountTypeProvider, Provider<StringProvider> stringProvider,
      Provider<AppUpdateCheckUtil> appUpdateCheckUtilProvider,
      Provider<Preferences> preferencesProvider) {
    return new LoginActivityViewModel_Factory(appContextProvider, authServiceProvider, timeInfoProvider, userRepositoryProvider, accountManagerUtilProvider, miscRepositoryProvider, timeUtilProvider, accountTypeProvider, stringProvider, appUpdateCheckUtilProvider, preferencesProvider);
  }

  /**
   * Arguments go straight to the constructor in the same order. Every parameter type is distinct,
   * so a reordering mistake shows up as a compile error.
   */
  public static LoginActivityViewModel newInstance(Context appContext, UserService authService,
      TimeInfo timeInfo, UserRepository userRepository,
      AccountManagerUtil accountManagerUtil, MiscRepository miscRepository,
      TimeUtil timeUtil, String accountType, StringProvider stringProvider,
      AppUpdateCheckUtil appUpdateCheckUtil, Preferences preferences) {
    return new LoginActivityViewModel(appContext, authService, timeInfo, userRepository, accountManagerUtil, miscRepository, timeUtil, accountType, stringProvider, appUpdateCheckUtil, preferences);
  }
}
