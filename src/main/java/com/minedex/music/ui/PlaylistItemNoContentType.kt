/*
 * Content-type function that ignores its argument and always returns null.
 */
package com.minedex.music.ui

private object PlaylistItemNoContentType : (Any?) -> Any? {
    override operator fun invoke(it: Any?): Any? = null
}
