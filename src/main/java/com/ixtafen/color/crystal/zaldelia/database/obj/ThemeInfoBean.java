package com.ixtafen.color.crystal.zaldelia.database.obj;

/**
 * One theme row. imgPath and isExistImg are derived when the row is read, not stored.
 */
public class ThemeInfoBean {
    public String theme;//主题
    public String imgPath;//图片路径
    public boolean isExistImg;//文件是否存在
    public String Language;//语言
    public String bgColor;//背景颜色
    public String btColor;//按钮颜色
    public long showAt;//创建时间
    public boolean isHide;
}
