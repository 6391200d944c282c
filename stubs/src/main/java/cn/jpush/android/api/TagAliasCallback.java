// Stand-in for the JPush SDK: told the outcome of setting tags or an alias (0 means done).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

	void gotResult(int responseCode, String alias, Set<String> tags);
}
