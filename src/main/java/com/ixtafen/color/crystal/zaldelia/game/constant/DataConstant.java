/*
 * Holds six public static final int values, from 1 to 1600, for other classes to read.
 */
package com.ixtafen.color.crystal.zaldelia.game.constant;

public class DataConstant {
    public final static int GAME_CLUE_INAPP_NUMBER_00 = 2;
    public final static int GAME_CLUE_INAPP_NUMBER_01 = 6;
    public final static int GAME_CLUE_INAPP_NUMBER_02 = 30;
    public final static int GAME_CLUE_INAPP_NUMBER_03 = 200;
    public final static int GAME_CLUE_INAPP_NUMBER_04 = 1600;
    public final static int GAME_CLUE_INAPP_NUMBER_05 = 1;
}
