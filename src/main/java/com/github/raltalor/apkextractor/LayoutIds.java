/*
 * Maps layout names to int identifiers in the 0x7f0c range, with values that rise in the same
 * order as the alphabetically sorted names. Only five fields, such as content_app_detail and
 * layout_base_dialog, are initialized where they are declared. The rest are blank finals that the
 * static block fills in, so code that reads the two groups sees them behave differently.
 */
package com.github.raltalor.apkextractor;

public final class LayoutIds {
	/**
	 * Because this value is set in the static block, other classes read it from the field at run
	 * time rather than copying it, and the first such read initializes the class.
	 */
	public static final int actionbar_search;
	public static final int activity_app_detail;
	public static final int activity_file_receive;
	public static final int activity_file_send;
	public static final int activity_folder_selector;
	public static final int activity_grant;
	public static final int activity_main;
	public static final int activity_package_detail;
	public static final int activity_settings;
	/**
	 * Setting it at the declaration makes this a constant expression that callers inline at
	 * compile time and may use as a switch case label; changing it means recompiling every class
	 * that refers to it.
	 */
	public static final int content_app_detail = 0x7f0c003c;
	public static final int content_package_detail = 0x7f0c003d;
	public static final int content_settings = 0x7f0c003e;
	public static final int dialog_about;
	public static final int dialog_custom_compressed_extension;
	public static final int dialog_data_obb;
	public static final int dialog_device_name;
	public static final int dialog_duplication_file;
	public static final int dialog_language;
	public static final int dialog_loading_selection;
	public static final int dialog_night_mode;
	public static final int dialog_package_name_split;
	public static final int dialog_package_permission;
	public static final int dialog_package_scope;
	public static final int dialog_port_number;
	public static final int dialog_rename;
	public static final int dialog_rule;
	public static final int dialog_share_function;
	public static final int dialog_share_mode;
	public static final int dialog_sort;
	public static final int dialog_sort_import;
	public static final int dialog_with_progress;
	public static final int item_app_info_grid;
	public static final int item_app_info_linear;
	public static final int item_device;
	public static final int item_folder;
	public static final int item_library;
	public static final int item_packagename_permission;
	public static final int item_receive_log;
	public static final int item_single_textview;
	public static final int item_spinner_single_text;
	public static final int item_static_loader;
	/**
	 * Sits at 0x7f0c0078, between item_static_loader (0x7f0c0077) and layout_card_assembly
	 * (0x7f0c0079), so the numbering stays in order across both kinds of field.
	 */
	public static final int layout_base_dialog = 0x7f0c0078;
	public static final int layout_card_assembly;
	public static final int layout_card_library;
	public static final int layout_card_signature;
	public static final int layout_edittext;
	public static final int nav_main_header = 0x7f0c0086;
	public static final int page_content = 0x7f0c0096;
	public static final int page_export;
	public static final int page_import;
	public static final int pp_more;
	public static final int pp_more_import;

	// Assigned at class initialization, so these are not compile-time constants
	static {
		// Every blank final above needs exactly one assignment in this block; leaving one out, or
		// assigning one twice, stops the class from compiling.
		actionbar_search = 0x7f0c001c;
		activity_app_detail = 0x7f0c001e;
		activity_file_receive = 0x7f0c0023;
		activity_file_send = 0x7f0c0024;
		activity_folder_selector = 0x7f0c0025;
		activity_grant = 0x7f0c0027;
		activity_main = 0x7f0c002b;
		activity_package_detail = 0x7f0c002c;
		activity_settings = 0x7f0c002d;
		dialog_about = 0x7f0c004e;
		dialog_custom_compressed_extension = 0x7f0c0050;
		dialog_data_obb = 0x7f0c0051;
		dialog_device_name = 0x7f0c0052;
		dialog_duplication_file = 0x7f0c0053;
		dialog_language = 0x7f0c0054;
		dialog_loading_selection = 0x7f0c0055;
		dialog_night_mode = 0x7f0c0056;
		dialog_package_name_split = 0x7f0c0057;
		dialog_package_permission = 0x7f0c0058;
		dialog_package_scope = 0x7f0c0059;
		dialog_port_number = 0x7f0c005a;
		dialog_rename = 0x7f0c005b;
		dialog_rule = 0x7f0c005c;
		dialog_share_function = 0x7f0c005e;
		dialog_share_mode = 0x7f0c005f;
		dialog_sort = 0x7f0c0060;
		dialog_sort_import = 0x7f0c0061;
		dialog_with_progress = 0x7f0c0062;
		item_app_info_grid = 0x7f0c006d;
		item_app_info_linear = 0x7f0c006e;
		item_device = 0x7f0c006f;
		item_folder = 0x7f0c0070;
		item_library = 0x7f0c0072;
		item_packagename_permission = 0x7f0c0073;
		item_receive_log = 0x7f0c0074;
		item_single_textview = 0x7f0c0075;
		item_spinner_single_text = 0x7f0c0076;
		item_static_loader = 0x7f0c0077;
		layout_card_assembly = 0x7f0c0079;
		layout_card_library = 0x7f0c007a;
		layout_card_signature = 0x7f0c007b;
		layout_edittext = 0x7f0c007c;
		// page_export (0x7f0c0097) follows page_content (0x7f0c0096), which gets its value at its
		// declaration, so the values keep climbing across both groups of fields.
		page_export = 0x7f0c0097;
		page_import = 0x7f0c0098;
		pp_more = 0x7f0c009a;
		pp_more_import = 0x7f0c009b;
	}
}
