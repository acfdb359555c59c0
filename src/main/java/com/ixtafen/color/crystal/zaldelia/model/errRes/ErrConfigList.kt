/*
 * Wraps a nullable list of ErrConfigBean entries; it stays null until assigned.
 */
package com.ixtafen.color.crystal.zaldelia.model.errRes

class ErrConfigList {

    var data : List<ErrConfigBean>? = null
}
