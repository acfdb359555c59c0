package com.ixtafen.policy.util

import android.view.View
import com.ixtafen.debugger.item.ValueInfo

/**
 * Debugger entry stored under "policy_age", default -1; values of 0 or less mean no age override.
 */
class AgeValueInfo(parser: (String) -> Int?, tipHandler: (view: View) -> Unit): ValueInfo("修改用户年龄", -1, parser, "policy_age", tipHandler)
