package com.ixtafen.color.crystal.zaldelia.game.model;

import java.io.Serializable;
import java.util.List;

/**
 * The saved progress of one play: the ids of the placed pieces, in the order they were placed,
 * and the board's zoom and pan. Stored by play key in Paper, or in the db_game_data table.
 */
public class SvgPlayData implements Serializable {
    public List<Integer> mergeKeys;
    public float mScale = 1;
    public float mOffsetX;
    public float mOffsetY;
}
