/*
 * Names a set of int identifiers in the 0x7f08 range as public static final fields, with values
 * that rise in the alphabetical order of the names. Most are set where they are declared. Ten are
 * blank finals filled in by the static block, and callers see those two groups differently.
 */
package com.github.raltalor.apkextractor;

public final class DrawableIds {
	/**
	 * Because it is set in place, this is a constant expression, so the compiler copies the value
	 * into each class that uses it; after editing it, those classes must be recompiled.
	 */
	public static final int arrow = 0x7f080057;
	public static final int face_wonder = 0x7f0800b8;
	public static final int ic_role_permissions = 0x7f0800e0;
	public static final int ic_top = 0x7f0800e2;
	public static final int icon_alipay = 0x7f0800e7;
	public static final int icon_ap = 0x7f0800e8;
	/**
	 * Its value comes from the static block, so reads go through the field at run time, and it
	 * cannot be used as a switch case label.
	 */
	public static final int icon_apk;
	public static final int icon_close = 0x7f0800ea;
	public static final int icon_confirm = 0x7f0800eb;
	public static final int icon_delete = 0x7f0800ec;
	public static final int icon_download = 0x7f0800ed;
	public static final int icon_face_neutral = 0x7f0800ee;
	public static final int icon_file;
	public static final int icon_folder;
	public static final int icon_help = 0x7f0800f1;
	public static final int icon_info = 0x7f0800f2;
	public static final int icon_install = 0x7f0800f3;
	public static final int icon_launcher;
	public static final int icon_local_net = 0x7f0800f5;
	public static final int icon_market = 0x7f0800f6;
	public static final int icon_phone = 0x7f0800f7;
	public static final int icon_play = 0x7f0800f8;
	public static final int icon_sd = 0x7f0800f9;
	public static final int icon_search = 0x7f0800fa;
	public static final int icon_settings = 0x7f0800fd;
	public static final int icon_share = 0x7f0800fe;
	public static final int icon_sort = 0x7f0800ff;
	public static final int icon_usb = 0x7f080100;
	public static final int icon_view_module = 0x7f080101;
	public static final int icon_warn = 0x7f080102;
	public static final int icon_xapk;
	public static final int icon_zip;
	public static final int ll_tv_underline = 0x7f080109;
	public static final int shape_card_32bit_abi;
	public static final int shape_card_64bit_abi;
	public static final int shape_green_dot;
	public static final int shape_red_dot;
	public static final int shape_scrollbar_thumb = 0x7f08012c;
	public static final int shape_scrollbar_track = 0x7f08012d;
	public static final int shape_share_dialog = 0x7f08012e;
	public static final int thumb_scrollbar = 0x7f080132;
	public static final int track_scrollbar = 0x7f080135;

	// Assigned at class initialization, so these are not compile-time constants
	static {
		icon_apk = 0x7f0800e9;
		icon_file = 0x7f0800ef;
		icon_folder = 0x7f0800f0;
		icon_launcher = 0x7f0800f4;
		icon_xapk = 0x7f080103;
		icon_zip = 0x7f080104;
		shape_card_32bit_abi = 0x7f080127;
		shape_card_64bit_abi = 0x7f080128;
		shape_green_dot = 0x7f080129;
		// Each blank final must get exactly one assignment here or the class fails to compile;
		// this one, 0x7f08012b, sits between shape_green_dot (0x7f080129) and
		// shape_scrollbar_thumb (0x7f08012c).
		shape_red_dot = 0x7f08012b;
	}
}
