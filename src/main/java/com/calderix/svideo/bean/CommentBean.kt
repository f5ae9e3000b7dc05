/*
 * One comment as the server sends it, with every field nullable.
 */
package com.calderix.svideo.bean

class CommentBean {
    var id: String? = null
    var content: String? = null
    var time: String? = null
    /**
     * The commenter; only nickname and headimg are shown.
     */
    var user: UserBean? = null
}
