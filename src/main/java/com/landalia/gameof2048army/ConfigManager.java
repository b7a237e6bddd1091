/*
 * Shared grid settings: a fixed column count and a mutable card width.
 */
package com.landalia.gameof2048army;

public class ConfigManager {
	/*列数*/
	public static final int lines = 4;
	/*卡片宽度*/
	public static int cardsWidth = 0;
}
