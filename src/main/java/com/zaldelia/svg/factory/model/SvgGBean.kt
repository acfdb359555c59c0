/*
 * Plain holder pairing two integer fields with a read-only list of SvgBaseBean items.
 */
package com.zaldelia.svg.factory.model

import com.zaldelia.svg.factory.model.svg.SvgBaseBean

class SvgGBean(val listIndex: Int, val kindKey: Int, val list: List<SvgBaseBean>)
