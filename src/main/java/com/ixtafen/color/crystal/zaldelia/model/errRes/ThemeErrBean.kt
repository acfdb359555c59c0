/*
 * Mutable theme entry whose strings start as null and whose showAt and displayState start at zero.
 */
package com.ixtafen.color.crystal.zaldelia.model.errRes

class ThemeErrBean {

    var img: String? = null
    var name: String? = null
    var showAt: Long = 0
    var displayState: Int = 0
    var bgColor: String? = null
    var btColor: String? = null
    var nameLanguage: String? = null
}
