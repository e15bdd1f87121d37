/*
 * Maps Android layout resource ids and view tags to data-binding objects for 23 layouts.
 * getDataBinder turns a layout resource id into a private code through INTERNAL_LAYOUT_ID_LOOKUP.
 * It then checks the root view's tag against the one tag string expected for that layout and
 * builds the matching binding class. getLayoutId goes the other way, from a tag string to a layout
 * resource id through InnerLayoutIdLookup, and convertBrIdToString reads InnerBrLookup. Each table
 * is static and filled once in a static initializer, so instances hold no state, and the tag
 * strings in the switch must match the keys of InnerLayoutIdLookup.
 */
package cz.garrolix.android;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cz.garrolix.android.databinding.DetailButtonBindingImpl;
import cz.garrolix.android.databinding.DetailCardInfoBindingImpl;
import cz.garrolix.android.databinding.DetailEpisodeBindingImpl;
import cz.garrolix.android.databinding.DetailPrimaryButtonBindingImpl;
import cz.garrolix.android.databinding.DetailSecondaryButtonBindingImpl;
import cz.garrolix.android.databinding.DetailSelectSeasonBindingImpl;
import cz.garrolix.android.databinding.DialogRateAppBindingImpl;
import cz.garrolix.android.databinding.FragmentEventDetailMoreInfoBindingImpl;
import cz.garrolix.android.databinding.FragmentEventDetailRootBindingImpl;
import cz.garrolix.android.databinding.FragmentEventDetailSelectSeasonBindingImpl;
import cz.garrolix.android.databinding.ProgramGroupRowBindingImpl;
import cz.garrolix.android.databinding.PvrButtonBindingImpl;
import cz.garrolix.android.databinding.PvrCapacityBindingImpl;
import cz.garrolix.android.databinding.PvrRecordBindingImpl;
import cz.garrolix.android.databinding.PvrSeasonTitleBindingImpl;
import cz.garrolix.android.databinding.RowContentItemHorizontalBindingImpl;
import cz.garrolix.android.databinding.RowContentItemVerticalBindingImpl;
import cz.garrolix.android.databinding.RowProfileBindingImpl;
import cz.garrolix.android.databinding.RowProfileIconBindingImpl;
import cz.garrolix.android.databinding.RowProfileTypeBindingImpl;
import cz.garrolix.android.databinding.RowTrackBindingImpl;
import cz.garrolix.android.databinding.SectionBindingImpl;
import cz.garrolix.android.databinding.ShadowOverlayBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the androidx DataBinderMapper hooks for this package's layouts; every instance reads
 * the same static tables, so creating several instances costs nothing extra and changes nothing.
 */
@SuppressWarnings("unchecked")
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * The private layout codes run from 1 through 23 with no gaps; each must stay above zero,
   * because getDataBinder treats a lookup result of 0 as a layout not handled here.
   */
  private static final int LAYOUT_DETAILBUTTON = 1;

  private static final int LAYOUT_DETAILCARDINFO = 2;

  private static final int LAYOUT_DETAILEPISODE = 3;

  private static final int LAYOUT_DETAILPRIMARYBUTTON = 4;

  private static final int LAYOUT_DETAILSECONDARYBUTTON = 5;

  private static final int LAYOUT_DETAILSELECTSEASON = 6;

  private static final int LAYOUT_DIALOGRATEAPP = 7;

  private static final int LAYOUT_FRAGMENTEVENTDETAILMOREINFO = 8;

  private static final int LAYOUT_FRAGMENTEVENTDETAILROOT = 9;

  private static final int LAYOUT_FRAGMENTEVENTDETAILSELECTSEASON = 10;

  private static final int LAYOUT_PROGRAMGROUPROW = 11;

  private static final int LAYOUT_PVRBUTTON = 12;

  private static final int LAYOUT_PVRCAPACITY = 13;

  private static final int LAYOUT_PVRRECORD = 14;

  private static final int LAYOUT_PVRSEASONTITLE = 15;

  private static final int LAYOUT_ROWCONTENTITEMHORIZONTAL = 16;

  private static final int LAYOUT_ROWCONTENTITEMVERTICAL = 17;

  private static final int LAYOUT_ROWPROFILE = 18;

  private static final int LAYOUT_ROWPROFILEICON = 19;

  private static final int LAYOUT_ROWPROFILETYPE = 20;

  private static final int LAYOUT_ROWTRACK = 21;

  private static final int LAYOUT_SECTION = 22;

  private static final int LAYOUT_SHADOWOVERLAY = 23;

  /**
   * Keyed by R.layout resource id and valued by the private codes above, with initial capacity 23
   * for its 23 entries. SparseIntArray.get returns 0 for a missing key, which is why no layout
   * code may be 0.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(23);

  static {
    // Each put pairs one layout resource with its code; adding a layout needs an entry here, a
    // matching case in getDataBinder's switch and a tag entry in InnerLayoutIdLookup, or one of
    // the lookups will miss it.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.detail_button, LAYOUT_DETAILBUTTON);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.detail_card_info, LAYOUT_DETAILCARDINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.detail_episode, LAYOUT_DETAILEPISODE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.detail_primary_button, LAYOUT_DETAILPRIMARYBUTTON);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.detail_secondary_button, LAYOUT_DETAILSECONDARYBUTTON);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.detail_select_season, LAYOUT_DETAILSELECTSEASON);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_rate_app, LAYOUT_DIALOGRATEAPP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_event_detail_more_info, LAYOUT_FRAGMENTEVENTDETAILMOREINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_event_detail_root, LAYOUT_FRAGMENTEVENTDETAILROOT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_event_detail_select_season, LAYOUT_FRAGMENTEVENTDETAILSELECTSEASON);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.program_group_row, LAYOUT_PROGRAMGROUPROW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.pvr_button, LAYOUT_PVRBUTTON);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.pvr_capacity, LAYOUT_PVRCAPACITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.pvr_record, LAYOUT_PVRRECORD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.pvr_season_title, LAYOUT_PVRSEASONTITLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_content_item_horizontal, LAYOUT_ROWCONTENTITEMHORIZONTAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_content_item_vertical, LAYOUT_ROWCONTENTITEMVERTICAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_profile, LAYOUT_ROWPROFILE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_profile_icon, LAYOUT_ROWPROFILEICON);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_profile_type, LAYOUT_ROWPROFILETYPE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_track, LAYOUT_ROWTRACK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.section, LAYOUT_SECTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.shadow_overlay, LAYOUT_SHADOWOVERLAY);
  }

  /**
   * Resolves the binding for a single root view. Example: with layoutId R.layout.pvr_record the
   * lookup yields 14, the tag must equal "layout/pvr_record_0" and a new PvrRecordBindingImpl is
   * returned; the same layout with tag "layout/pvr_record_1" throws IllegalArgumentException, and
   * a layout id absent from the table returns null without reading the tag.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unknown layoutId yields 0, so the branch below is skipped and the method falls through to
    // return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only after the layout is known, so views of layouts outside this table
      // never reach the tag checks.
      final Object tag = view.getTag();
      // A missing tag raises a plain RuntimeException, which keeps it apart from the
      // IllegalArgumentException thrown for a tag that is present but does not match.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Every code from 1 to 23 has a case that either returns or throws, so once the switch is
      // entered the method never reaches the null return; there is no default branch.
      switch(localizedLayoutId) {
        case  LAYOUT_DETAILBUTTON: {
          // equals is called on the string literal, so a tag of any type can be compared; a
          // non-String tag fails the match and reaches the throw below.
          if ("layout/detail_button_0".equals(tag)) {
            return new DetailButtonBindingImpl(component, view);
          }
          // The message carries the received tag, so the unexpected layout variant can be read
          // straight from the exception.
          throw new IllegalArgumentException("The tag for detail_button is invalid. Received: " + tag);
        }
        case  LAYOUT_DETAILCARDINFO: {
          if ("layout/detail_card_info_0".equals(tag)) {
            return new DetailCardInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for detail_card_info is invalid. Received: " + tag);
        }
        case  LAYOUT_DETAILEPISODE: {
          if ("layout/detail_episode_0".equals(tag)) {
            return new DetailEpisodeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for detail_episode is invalid. Received: " + tag);
        }
        case  LAYOUT_DETAILPRIMARYBUTTON: {
          if ("layout/detail_primary_button_0".equals(tag)) {
            return new DetailPrimaryButtonBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for detail_primary_button is invalid. Received: " + tag);
        }
        case  LAYOUT_DETAILSECONDARYBUTTON: {
          if ("layout/detail_secondary_button_0".equals(tag)) {
            return new DetailSecondaryButtonBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for detail_secondary_button is invalid. Received: " + tag);
        }
        case  LAYOUT_DETAILSELECTSEASON: {
          if ("layout/detail_select_season_0".equals(tag)) {
            return new DetailSelectSeasonBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for detail_select_season is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGRATEAPP: {
          if ("layout/dialog_rate_app_0".equals(tag)) {
            return new DialogRateAppBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_rate_app is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTEVENTDETAILMOREINFO: {
          if ("layout/fragment_event_detail_more_info_0".equals(tag)) {
            return new FragmentEventDetailMoreInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_event_detail_more_info is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTEVENTDETAILROOT: {
          if ("layout/fragment_event_detail_root_0".equals(tag)) {
            return new FragmentEventDetailRootBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_event_detail_root is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTEVENTDETAILSELECTSEASON: {
          if ("layout/fragment_event_detail_select_season_0".equals(tag)) {
            return new FragmentEventDetailSelectSeasonBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_event_detail_select_season is invalid. Received: " + tag);
        }
        case  LAYOUT_PROGRAMGROUPROW: {
          if ("layout/program_group_row_0".equals(tag)) {
            return new ProgramGroupRowBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for program_group_row is invalid. Received: " + tag);
        }
        case  LAYOUT_PVRBUTTON: {
          if ("layout/pvr_button_0".equals(tag)) {
            return new PvrButtonBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for pvr_button is invalid. Received: " + tag);
        }
        case  LAYOUT_PVRCAPACITY: {
          if ("layout/pvr_capacity_0".equals(tag)) {
            return new PvrCapacityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for pvr_capacity is invalid. Received: " + tag);
        }
        case  LAYOUT_PVRRECORD: {
          if ("layout/pvr_record_0".equals(tag)) {
            return new PvrRecordBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for pvr_record is invalid. Received: " + tag);
        }
        case  LAYOUT_PVRSEASONTITLE: {
          if ("layout/pvr_season_title_0".equals(tag)) {
            return new PvrSeasonTitleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for pvr_season_title is invalid. Received: " + tag);
        }
        case  LAYOUT_ROWCONTENTITEMHORIZONTAL: {
          if ("layout/row_content_item_horizontal_0".equals(tag)) {
            return new RowContentItemHorizontalBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_content_item_horizontal is invalid. Received: " + tag);
        }
        case  LAYOUT_ROWCONTENTITEMVERTICAL: {
          if ("layout/row_content_item_vertical_0".equals(tag)) {
            return new RowContentItemVerticalBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_content_item_vertical is invalid. Received: " + tag);
        }
        case  LAYOUT_ROWPROFILE: {
          if ("layout/row_profile_0".equals(tag)) {
            return new RowProfileBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_profile is invalid. Received: " + tag);
        }
        case  LAYOUT_ROWPROFILEICON: {
          if ("layout/row_profile_icon_0".equals(tag)) {
            return new RowProfileIconBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_profile_icon is invalid. Received: " + tag);
        }
        case  LAYOUT_ROWPROFILETYPE: {
          if ("layout/row_profile_type_0".equals(tag)) {
            return new RowProfileTypeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_profile_type is invalid. Received: " + tag);
        }
        case  LAYOUT_ROWTRACK: {
          if ("layout/row_track_0".equals(tag)) {
            return new RowTrackBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_track is invalid. Received: " + tag);
        }
        case  LAYOUT_SECTION: {
          if ("layout/section_0".equals(tag)) {
            return new SectionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for section is invalid. Received: " + tag);
        }
        // Last case in the switch; its tag string and the last key in InnerLayoutIdLookup must
        // stay identical for getLayoutId and this method to agree.
        case  LAYOUT_SHADOWOVERLAY: {
          if ("layout/shadow_overlay_0".equals(tag)) {
            return new ShadowOverlayBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for shadow_overlay is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for a layout id missing from INTERNAL_LAYOUT_ID_LOOKUP, so callers get null
    // rather than an exception for layouts outside this table.
    return null;
  }

  /**
   * Multi-view variant: returns null for a null or empty array, and for a known layout checks only
   * that the first view carries a tag, throwing RuntimeException if not. No path here builds a
   * binding, so even a known layout with a tagged first view yields null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    // Same rule as the single-view method: 0 means unknown, and an unknown layout skips the tag
    // check entirely.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Converts a view tag back to its layout resource id. Example: "layout/section_0" returns
   * R.layout.section, while a null tag, or one not listed such as "layout/section_1", returns 0.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // The Integer is unboxed only after the null test, so an unknown tag yields 0 instead of a
    // NullPointerException.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Returns the name for a binding variable id; only id 0, named "_all", is known, and
   * SparseArray.get returns null for every other id.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Returns a new list on every call, holding one new mapper from the androidx data-binding
   * library's baseAdapters package; the capacity of 1 matches that single entry.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holder for variable-id names; as a static nested class it is initialized on first access to
   * sKeys, not when the outer class loads.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  /**
   * Tag-to-layout table read by getLayoutId, also built on first access. Its keys follow the
   * pattern "layout/<name>_0", the same strings the switch in getDataBinder compares against, with
   * initial capacity 23 for its 23 entries.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(23);

    static {
      // Each tag maps to the resource id that INTERNAL_LAYOUT_ID_LOOKUP uses as its key, so a tag
      // passed through getLayoutId and then getDataBinder reaches the case that accepts that same
      // tag.
      sKeys.put("layout/detail_button_0", R.layout.detail_button);
      sKeys.put("layout/detail_card_info_0", R.layout.detail_card_info);
      sKeys.put("layout/detail_episode_0", R.layout.detail_episode);
      sKeys.put("layout/detail_primary_button_0", R.layout.detail_primary_button);
      sKeys.put("layout/detail_secondary_button_0", R.layout.detail_secondary_button);
      sKeys.put("layout/detail_select_season_0", R.layout.detail_select_season);
      sKeys.put("layout/dialog_rate_app_0", R.layout.dialog_rate_app);
      sKeys.put("layout/fragment_event_detail_more_info_0", R.layout.fragment_event_detail_more_info);
      sKeys.put("layout/fragment_event_detail_root_0", R.layout.fragment_event_detail_root);
      sKeys.put("layout/fragment_event_detail_select_season_0", R.layout.fragment_event_detail_select_season);
      sKeys.put("layout/program_group_row_0", R.layout.program_group_row);
      sKeys.put("layout/pvr_button_0", R.layout.pvr_button);
      sKeys.put("layout/pvr_capacity_0", R.layout.pvr_capacity);
      sKeys.put("layout/pvr_record_0", R.layout.pvr_record);
      sKeys.put("layout/pvr_season_title_0", R.layout.pvr_season_title);
      sKeys.put("layout/row_content_item_horizontal_0", R.layout.row_content_item_horizontal);
      sKeys.put("layout/row_content_item_vertical_0", R.layout.row_content_item_vertical);
      sKeys.put("layout/row_profile_0", R.layout.row_profile);
      sKeys.put("layout/row_profile_icon_0", R.layout.row_profile_icon);
      sKeys.put("layout/row_profile_type_0", R.layout.row_profile_type);
      sKeys.put("layout/row_track_0", R.layout.row_track);
      sKeys.put("layout/section_0", R.layout.section);
      sKeys.put("layout/shadow_overlay_0", R.layout.shadow_overlay);
    }
  }
}
