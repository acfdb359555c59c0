/*
 * Stores and loads SvgPlayData by code across two backends, the Paper book and PlaySQLHelper.
 * Writes go first to whichever store already owns the record and fall back to the other store only
 * if that write returns false. Reads try Paper first.
 */
package com.ixtafen.color.crystal.zaldelia.game.database;

import com.ixtafen.color.crystal.zaldelia.game.model.SvgPlayData;

public class PlayDBUtil {

    public static boolean write(String code, SvgPlayData data){

        boolean isPaperDB = PaperDbUtil.contains(PaperDbUtil.PAPER_DB_PLAY_DATA, code);
        boolean isPlayDB = PlaySQLHelper.getInstance().hasPlayData(code);

        // Only a record found in SQL and absent from Paper is written to SQL first. New records
        // and Paper-held ones go to Paper first. With ||, the second store is written only when
        // the first write fails.
        if (!isPaperDB && isPlayDB){
            return PlaySQLHelper.getInstance().savePlayData(code, data)
                    || PaperDbUtil.write(PaperDbUtil.PAPER_DB_PLAY_DATA, code, data);
        }else{
            return PaperDbUtil.write(PaperDbUtil.PAPER_DB_PLAY_DATA, code, data)
                    || PlaySQLHelper.getInstance().savePlayData(code, data);
        }
    }

    public static SvgPlayData read(String code){
        SvgPlayData data = PaperDbUtil.read(PaperDbUtil.PAPER_DB_PLAY_DATA, code);
        // A null from Paper, whether the key is missing or the read failed, falls back to the SQL
        // copy.
        if (data == null){
            data = PlaySQLHelper.getInstance().getPlayData(code);
        }
        return data;
    }
}
