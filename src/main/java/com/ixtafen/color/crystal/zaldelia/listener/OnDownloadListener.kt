/*
 * Image and SVG download callbacks taking a key; both default to no-op.
 */
package com.ixtafen.color.crystal.zaldelia.listener

interface OnDownloadListener {
    fun onDownLoadImgUp(key: String) { }
    fun onDownloadSvgUp(key: String){}
}
