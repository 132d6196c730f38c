/*
 * Holds a fixed table of named int identifiers for drawables, one public static final field per
 * name, with no methods and no mutable state. Every field but one is a compile-time constant
 * initialised inline, so javac copies its value into any class that reads it. The remaining field,
 * icon_top_0, is a blank final set in the static initializer, so readers load it from this class
 * at run time, after class initialization. Apart from that field, values rise in declaration
 * order, and no two fields share a value.
 */
package android.content;

/**
 * Declared final, so it cannot be subclassed. It declares no constructor, so Java supplies a
 * public no-argument one and instances can still be created; they carry no state, since every
 * member is static.
 */
public final class R$drawable
{
  /**
   * Because this initializer is a constant expression, code compiled against this field holds the
   * literal 2131165190 rather than a field read. Editing the number here therefore has no effect
   * on already-compiled callers until they are rebuilt, and the same holds for every
   * inline-initialised field below.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 2131165190;
  /**
   * Within a run of consecutive names the values step by one: 2131165190 plus one gives 2131165191
   * here, and the run continues unbroken down to abc_vector_test at 2131165275.
   */
  public static final int abc_action_bar_item_background_material = 2131165191;
  public static final int abc_btn_borderless_material = 2131165192;
  public static final int abc_btn_check_material = 2131165193;
  public static final int abc_btn_check_material_anim = 2131165194;
  public static final int abc_btn_check_to_on_mtrl_000 = 2131165195;
  public static final int abc_btn_check_to_on_mtrl_015 = 2131165196;
  public static final int abc_btn_colored_material = 2131165197;
  public static final int abc_btn_default_mtrl_shape = 2131165198;
  public static final int abc_btn_radio_material = 2131165199;
  public static final int abc_btn_radio_material_anim = 2131165200;
  public static final int abc_btn_radio_to_on_mtrl_000 = 2131165201;
  public static final int abc_btn_radio_to_on_mtrl_015 = 2131165202;
  public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165203;
  public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165204;
  public static final int abc_cab_background_internal_bg = 2131165205;
  public static final int abc_cab_background_top_material = 2131165206;
  public static final int abc_cab_background_top_mtrl_alpha = 2131165207;
  public static final int abc_control_background_material = 2131165208;
  public static final int abc_dialog_material_background = 2131165209;
  public static final int abc_edit_text_material = 2131165210;
  public static final int abc_ic_ab_back_material = 2131165211;
  public static final int abc_ic_arrow_drop_right_black_24dp = 2131165212;
  public static final int abc_ic_clear_material = 2131165213;
  public static final int abc_ic_commit_search_api_mtrl_alpha = 2131165214;
  public static final int abc_ic_go_search_api_material = 2131165215;
  public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131165216;
  public static final int abc_ic_menu_cut_mtrl_alpha = 2131165217;
  public static final int abc_ic_menu_overflow_material = 2131165218;
  public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131165219;
  public static final int abc_ic_menu_selectall_mtrl_alpha = 2131165220;
  public static final int abc_ic_menu_share_mtrl_alpha = 2131165221;
  public static final int abc_ic_search_api_material = 2131165222;
  public static final int abc_ic_star_black_16dp = 2131165223;
  public static final int abc_ic_star_black_36dp = 2131165224;
  public static final int abc_ic_star_black_48dp = 2131165225;
  public static final int abc_ic_star_half_black_16dp = 2131165226;
  public static final int abc_ic_star_half_black_36dp = 2131165227;
  public static final int abc_ic_star_half_black_48dp = 2131165228;
  public static final int abc_ic_voice_search_api_material = 2131165229;
  public static final int abc_item_background_holo_dark = 2131165230;
  public static final int abc_item_background_holo_light = 2131165231;
  public static final int abc_list_divider_material = 2131165232;
  public static final int abc_list_divider_mtrl_alpha = 2131165233;
  public static final int abc_list_focused_holo = 2131165234;
  public static final int abc_list_longpressed_holo = 2131165235;
  public static final int abc_list_pressed_holo_dark = 2131165236;
  public static final int abc_list_pressed_holo_light = 2131165237;
  public static final int abc_list_selector_background_transition_holo_dark = 2131165238;
  public static final int abc_list_selector_background_transition_holo_light = 2131165239;
  public static final int abc_list_selector_disabled_holo_dark = 2131165240;
  public static final int abc_list_selector_disabled_holo_light = 2131165241;
  public static final int abc_list_selector_holo_dark = 2131165242;
  public static final int abc_list_selector_holo_light = 2131165243;
  public static final int abc_menu_hardkey_panel_mtrl_mult = 2131165244;
  public static final int abc_popup_background_mtrl_mult = 2131165245;
  public static final int abc_ratingbar_indicator_material = 2131165246;
  public static final int abc_ratingbar_material = 2131165247;
  public static final int abc_ratingbar_small_material = 2131165248;
  public static final int abc_scrubber_control_off_mtrl_alpha = 2131165249;
  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165250;
  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165251;
  public static final int abc_scrubber_primary_mtrl_alpha = 2131165252;
  public static final int abc_scrubber_track_mtrl_alpha = 2131165253;
  public static final int abc_seekbar_thumb_material = 2131165254;
  public static final int abc_seekbar_tick_mark_material = 2131165255;
  public static final int abc_seekbar_track_material = 2131165256;
  public static final int abc_spinner_mtrl_am_alpha = 2131165257;
  public static final int abc_spinner_textfield_background_material = 2131165258;
  public static final int abc_switch_thumb_material = 2131165259;
  public static final int abc_switch_track_mtrl_alpha = 2131165260;
  public static final int abc_tab_indicator_material = 2131165261;
  public static final int abc_tab_indicator_mtrl_alpha = 2131165262;
  public static final int abc_text_cursor_material = 2131165263;
  public static final int abc_text_select_handle_left_mtrl_dark = 2131165264;
  public static final int abc_text_select_handle_left_mtrl_light = 2131165265;
  public static final int abc_text_select_handle_middle_mtrl_dark = 2131165266;
  public static final int abc_text_select_handle_middle_mtrl_light = 2131165267;
  public static final int abc_text_select_handle_right_mtrl_dark = 2131165268;
  public static final int abc_text_select_handle_right_mtrl_light = 2131165269;
  public static final int abc_textfield_activated_mtrl_alpha = 2131165270;
  public static final int abc_textfield_default_mtrl_alpha = 2131165271;
  public static final int abc_textfield_search_activated_mtrl_alpha = 2131165272;
  public static final int abc_textfield_search_default_mtrl_alpha = 2131165273;
  public static final int abc_textfield_search_material = 2131165274;
  public static final int abc_vector_test = 2131165275;
  /**
   * The values jump here: abc_vector_test is 2131165275 and this is 2131165282, a difference of 7.
   * The numbering is not dense, so a new entry cannot be assumed to take the next integer after
   * its predecessor.
   */
  public static final int avd_hide_password = 2131165282;
  public static final int avd_show_password = 2131165283;
  /**
   * Another jump: 2131165486 minus 2131165283 is 203. Each of these inline-initialised fields is a
   * constant variable, so it can serve as a switch case label; icon_top_0 below cannot.
   */
  public static final int btn_checkbox_checked_mtrl = 2131165486;
  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131165487;
  public static final int btn_checkbox_unchecked_mtrl = 2131165488;
  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131165489;
  /**
   * 2131165490 is skipped between btn_checkbox_unchecked_to_checked_mtrl_animation and this field,
   * so this run is not contiguous either.
   */
  public static final int btn_radio_off_mtrl = 2131165491;
  public static final int btn_radio_off_to_on_mtrl_animation = 2131165492;
  public static final int btn_radio_on_mtrl = 2131165493;
  public static final int btn_radio_on_to_off_mtrl_animation = 2131165494;
  public static final int design_bottom_navigation_item_background = 2131165521;
  public static final int design_fab_background = 2131165522;
  public static final int design_ic_visibility = 2131165523;
  public static final int design_ic_visibility_off = 2131165524;
  public static final int design_password_eye = 2131165525;
  public static final int design_snackbar_background = 2131165526;
  /**
   * Declared without an initializer, which makes it a blank final that the static block must
   * assign exactly once; javac rejects the class if that assignment is removed or duplicated.
   * Since it is not a constant variable, it cannot appear as a switch case label or in other
   * constant expressions, and callers read its value at run time. It also breaks the ordering: by
   * position it sits before ic_clock_black_24dp, yet its value 2131165986 falls between
   * ic_mtrl_chip_close_circle and material_cursor_drawable.
   */
  public static final int icon_top_0;
  /**
   * Ascending order resumes here, running from 2131165739 through 2131165843 across the ic_ group.
   */
  public static final int ic_clock_black_24dp = 2131165739;
  public static final int ic_keyboard_black_24dp = 2131165816;
  public static final int ic_mtrl_checked_circle = 2131165840;
  public static final int ic_mtrl_chip_checked_black = 2131165841;
  public static final int ic_mtrl_chip_checked_circle = 2131165842;
  public static final int ic_mtrl_chip_close_circle = 2131165843;
  /**
   * A gap of 515 separates this value from ic_mtrl_chip_close_circle (2131166358 minus
   * 2131165843), and icon_top_0's 2131165986 lies inside that gap.
   */
  public static final int material_cursor_drawable = 2131166358;
  public static final int material_ic_calendar_black_24dp = 2131166359;
  public static final int material_ic_clear_black_24dp = 2131166360;
  public static final int material_ic_edit_black_24dp = 2131166361;
  public static final int material_ic_keyboard_arrow_left_black_24dp = 2131166362;
  public static final int material_ic_keyboard_arrow_next_black_24dp = 2131166363;
  public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131166364;
  public static final int material_ic_keyboard_arrow_right_black_24dp = 2131166365;
  public static final int material_ic_menu_arrow_down_black_24dp = 2131166366;
  public static final int material_ic_menu_arrow_up_black_24dp = 2131166367;
  public static final int mtrl_dialog_background = 2131166411;
  public static final int mtrl_dropdown_arrow = 2131166412;
  public static final int mtrl_ic_arrow_drop_down = 2131166413;
  public static final int mtrl_ic_arrow_drop_up = 2131166414;
  public static final int mtrl_ic_cancel = 2131166415;
  public static final int mtrl_ic_error = 2131166416;
  public static final int mtrl_popupmenu_background = 2131166417;
  public static final int mtrl_popupmenu_background_dark = 2131166418;
  public static final int mtrl_tabs_default_indicator = 2131166419;
  /**
   * 2131166420 is skipped between mtrl_tabs_default_indicator and this field.
   */
  public static final int navigation_empty_icon = 2131166421;
  public static final int notification_action_background = 2131166425;
  public static final int notification_bg = 2131166426;
  public static final int notification_bg_low = 2131166427;
  public static final int notification_bg_low_normal = 2131166428;
  public static final int notification_bg_low_pressed = 2131166429;
  public static final int notification_bg_normal = 2131166430;
  public static final int notification_bg_normal_pressed = 2131166431;
  public static final int notification_icon_background = 2131166432;
  public static final int notification_template_icon_bg = 2131166433;
  public static final int notification_template_icon_low_bg = 2131166434;
  public static final int notification_tile_bg = 2131166435;
  public static final int notify_panel_notification_icon_bg = 2131166436;
  /**
   * The values jump from 2131166436 to 2131166549, a difference of 113; the last two fields after
   * it are consecutive again.
   */
  public static final int test_custom_background = 2131166549;
  public static final int tooltip_frame_dark = 2131166554;
  public static final int tooltip_frame_light = 2131166555;

  /**
   * Runs once, when the class is initialised. The first read of icon_top_0 triggers that
   * initialization, because that field, unlike the others, is not inlined into callers.
   */
  static
  {
    // Sole assignment of the blank final. Unlike the inline-initialised fields above, a change to
    // this number takes effect for callers without recompiling them.
    icon_top_0 = 2131165986;
  }
}
