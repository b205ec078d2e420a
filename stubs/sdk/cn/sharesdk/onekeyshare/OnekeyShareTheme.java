/*
 * Stand-in for ShareSDK's share-panel themes (not served by any registry).
 */
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
	/**
	 * ShareSDK's enum also has SKYBLUE.
	 */
	CLASSIC
}
