/*
 * Holds one picture's record: its theme, file paths and keys, unlock and visibility flags,
 * timestamps and version. copy() builds a new instance from this one, assigning each field
 * directly; the String fields share their references, which is harmless because Java strings are
 * immutable.
 */
package com.ixtafen.color.crystal.zaldelia.database.obj;

public class SvgInfoBean {

    public static final String COPY_FLAG = "_copy";

    public String theme;//主题
    public String svgPath;//svg路径
    public String svgKey;//svg文件名
    public String srcImgPath;//缩略图路径
    public String fileName;//游戏名称
    public String playKey;//正在玩的key
    public String playImgPath;//正在玩的截图path
    public boolean isVideo;//是否视频
    public boolean isVideoUnLocked;//是否解锁
    public boolean isDayVideoUnLocked;//每日解锁
    public boolean isFree;//是否免费使用
    public boolean isExistsSvgFile;//SVG文件是否存在
    public boolean isEncryption;//是否加密
    public long showAt;//创建时间
    public long newShowTime;//新图置顶保存时间
    public int version;//版本
    public boolean isShowed;//图是否展示过
    public boolean isHide;//图是否隐藏

    /**
     * Assigns all 18 instance fields one by one, so any field added to the class must also be
     * added here, or the copy keeps that field's default value (null, false or 0).
     */
    public SvgInfoBean copy() {
        SvgInfoBean bean = new SvgInfoBean();
        bean.newShowTime = newShowTime;
        bean.isShowed = isShowed;
        bean.fileName = fileName;
        bean.theme = theme;
        bean.svgPath = svgPath;
        bean.svgKey = svgKey;
        bean.srcImgPath = srcImgPath;
        bean.playKey = playKey;
        bean.playImgPath = playImgPath;
        bean.isVideo = isVideo;
        bean.isVideoUnLocked = isVideoUnLocked;
        bean.isDayVideoUnLocked = isDayVideoUnLocked;
        bean.isFree = isFree;
        bean.showAt = showAt;
        bean.isEncryption = isEncryption;
        bean.version = version;
        bean.isExistsSvgFile = isExistsSvgFile;
        bean.isHide = isHide;
        return bean;
    }
}
