/*
 * Declares an empty singleton object with no members.
 */
package com.ixtafen.color.crystal.zaldelia.utils

object RenderscriptUtils
