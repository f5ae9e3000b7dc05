// baselib: collection checks (a companion object, as Java callers use CollectionUtil.Companion).
package com.aaron.baselib.tools

class CollectionUtil {
    companion object {
        /**
         * Null and empty both count as empty, so callers need no separate null check.
         */
        fun isEmpty(collection: Collection<*>?): Boolean {
            return collection == null || collection.isEmpty()
        }
    }
}
