// Stand-in for the JPush SDK's alias callback: told how a setAlias call ended.
package cn.jpush.android.api;

import java.util.Set;

/** Answer to JPushInterface.setAlias; code 0 means success. */
public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
