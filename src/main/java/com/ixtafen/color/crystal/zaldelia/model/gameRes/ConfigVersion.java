/*
 * Holds three public int version counters named err, stop and svg.
 */
package com.ixtafen.color.crystal.zaldelia.model.gameRes;

public class ConfigVersion {
    public int err;
    public int stop;
    public int svg;
}
