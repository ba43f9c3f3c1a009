/*
 * A small stand-in for JPush's TagAliasCallback, written for this project: the answer of
 * JPushInterface.setAliasAndTags (code 0 = set), called on the main thread.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

	void gotResult(int code, String alias, Set<String> tags);
}
