/*
 * Wraps Paper book storage in static helpers that catch every exception and turn it into a boolean
 * or null result, so callers never see a storage failure as a thrown exception. Write and read
 * each make a second attempt after a first failure, while contains makes just one.
 */
package com.ixtafen.color.crystal.zaldelia.game.database;

import io.paperdb.Paper;

/**
 * 使用Paper进行数据序列化存储及读取
 */
public class PaperDbUtil {

    /**
     * Book name under which PlayDBUtil keeps saved play data.
     */
    public static final String PAPER_DB_PLAY_DATA = "db_play_data";

    /**
     * 存储数据，失败时重试一次
     */
    public static <T> boolean write(String book, String code, T data){
        try{
            Paper.book(book).write(code, data);
            return true;
        }catch (Exception ex) {
            try{
                Paper.book(book).write(code, data);
                return true;
            }catch (Exception ignored) { }
        }
        // Reached only when both write attempts threw.
        return false;
    }

    /**
     * 读取数据
     */
    public static <T> T read(String book, String code){
        return read(book, code, null);
    }

    /**
     * 读取数据，失败时重试一次
     */
    public static <T> T read(String book, String code, T defaultValue){
        try {
            return Paper.book(book).read(code, defaultValue);
        } catch (Exception e) {
            try {
                return Paper.book(book).read(code, defaultValue);
            } catch (Exception ignored){}
        }
        return null;
    }

    public static boolean contains(String book, String code){
        try {
            return Paper.book(book).contains(code);
        } catch (Exception e) { }
        // A failed lookup reports false, the same as a missing key.
        return false;
    }

}
