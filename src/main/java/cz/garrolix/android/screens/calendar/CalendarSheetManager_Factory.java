/*
 * Supplies CalendarSheetManager instances to Dagger. The factory holds one Provider per
 * constructor dependency: string provider, day name adapter, calendar paging adapter, EPG edge
 * info and time info. get() pulls one value from each provider and hands the values to
 * newInstance, which calls the constructor. create() builds the factory from those providers and
 * keeps the same parameter order.
 */
package cz.garrolix.android.screens.calendar;

import cz.garrolix.android.common.time.EpgEdgeInfo;
import cz.garrolix.android.common.time.TimeInfo;
import cz.garrolix.android.common.translations.StringProvider;
import cz.garrolix.android.screens.calendar.adapter.CalendarPagingAdapter;
import cz.garrolix.android.screens.calendar.adapter.DayNameAdapter;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a new CalendarSheetManager on every get(); the activity scope keeps one per activity.
 */
public final class CalendarSheetManager_Factory implements Factory<CalendarSheetManager> {
  /**
   * Each provider is queried only inside get(), so whether a dependency is shared between managers
   * depends on its provider and not on this factory.
   */
  private final Provider<StringProvider> stringProvider;

  private final Provider<DayNameAdapter> dayNameAdapterProvider;

  private final Provider<CalendarPagingAdapter> calendarPagingAdapterProvider;

  private final Provider<EpgEdgeInfo> epgEdgeInfoProvider;

  private final Provider<TimeInfo> timeInfoProvider;

  public CalendarSheetManager_Factory(Provider<StringProvider> stringProvider,
      Provider<DayNameAdapter> dayNameAdapterProvider,
      Provider<CalendarPagingAdapter> calendarPagingAdapterProvider,
      Provider<EpgEdgeInfo> epgEdgeInfoProvider, Provider<TimeInfo> timeInfoProvider) {
    this.stringProvider = stringProvider;
    this.dayNameAdapterProvider = dayNameAdapterProvider;
    this.calendarPagingAdapterProvider = calendarPagingAdapterProvider;
    this.epgEdgeInfoProvider = epgEdgeInfoProvider;
    this.timeInfoProvider = timeInfoProvider;
  }

  @Override
  public CalendarSheetManager get() {
    // Queries the providers in constructor parameter order; if one throws, the build stops before
    // the constructor runs.
    return newInstance(stringProvider.get(), dayNameAdapterProvider.get(), calendarPagingAdapterProvider.get(), epgEdgeInfoProvider.get(), timeInfoProvider.get());
  }

  public static CalendarSheetManager_Factory create(Provider<StringProvider> stringProvider,
      Provider<DayNameAdapter> dayNameAdapterProvider,
      Provider<CalendarPagingAdapter> calendarPagingAdapterProvider,
      Provider<EpgEdgeInfo> epgEdgeInfoProvider, Provider<TimeInfo> timeInfoProvider) {
    // Only stores the five providers and performs no lookups, so calling create has no side
    // effects on the dependencies.
    return new CalendarSheetManager_Factory(stringProvider, dayNameAdapterProvider, calendarPagingAdapterProvider, epgEdgeInfoProvider, timeInfoProvider);
  }

  /**
   * The argument order must match the CalendarSheetManager constructor. Callers that already hold the
   * dependencies can use this method without providers.
   */
  public static CalendarSheetManager newInstance(StringProvider stringProvider,
      DayNameAdapter dayNameAdapter, CalendarPagingAdapter calendarPagingAdapter,
      EpgEdgeInfo epgEdgeInfo, TimeInfo timeInfo) {
    return new CalendarSheetManager(stringProvider, dayNameAdapter, calendarPagingAdapter, epgEdgeInfo, timeInfo);
  }
}
