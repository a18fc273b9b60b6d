package com.github.raltalor.apkextractor;

/**
 * Values run without gaps from 0x7f0d0002 to 0x7f0d0006 in name order.
 */
public final class MenuIds {
	public static final int menu_folder_selector;
	public static final int menu_main;
	public static final int menu_main_navigation = 0x7f0d0004;
	public static final int menu_receive;
	public static final int menu_send;

	// Assigned at class initialization, so these are not compile-time constants
	static {
		menu_folder_selector = 0x7f0d0002;
		menu_main = 0x7f0d0003;
		menu_receive = 0x7f0d0005;
		menu_send = 0x7f0d0006;
	}
}
