/*
 * Loads and saves per-code play data across two stores, a Paper book and the SQLite helper. get
 * reads Paper first and falls back to SQLite when Paper gives null. save writes first to the store
 * that already holds the code, then tries the other store if that write fails, and returns false
 * only when both fail.
 */
package com.ixtafen.color.crystal.zaldelia.game.database;

import com.ixtafen.color.crystal.zaldelia.game.model.SvgPlayData;

public abstract class PlayDataStore {
    public static final String BOOK_NAME = "db_play_data";

    public static SvgPlayData get(String code) {
        SvgPlayData data = (SvgPlayData) PaperStorage.get(BOOK_NAME, code);
        if (data == null) {
            return PlaySQLHelper.getInstance().getPlayData(code);
        }
        return data;
    }

    public static boolean save(String code, SvgPlayData playData) {
        final String bookName = BOOK_NAME;
        boolean contains = PaperStorage.containsKey(bookName, code);
        boolean sqlContains = PlaySQLHelper.getInstance().hasPlayData(code);
        boolean success;
        // A code held only by SQLite (contains false, sqlContains true) is updated there; a new
        // code, or one already in Paper, is written to Paper first.
        if (!contains && sqlContains) {
            success = PlaySQLHelper.getInstance().savePlayData(code, playData);
            if (success) {
                return true;
            }
            success = PaperStorage.write(bookName, code, playData);
            if (success) {
                return true;
            }
            //根据数据所在位置，选择由哪个库来优先保存
        } else {
            success = PaperStorage.write(bookName, code, playData);
            if (success) {
                return true;
            }
            success = PlaySQLHelper.getInstance().savePlayData(code, playData);
            if (success) {
                return true;
            }
        }
        return false;
    }
}
