/*
 * Mutable holder pairing a version number with nullable ThemeErrBean and SvgErrBean lists.
 */
package com.ixtafen.color.crystal.zaldelia.model.errRes

class ErrConfigBean {

    var version = 0
    var topics: List<ThemeErrBean>? = null
    var extras: List<SvgErrBean>? = null
}
