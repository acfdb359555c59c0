package com.ixtafen.color.crystal.zaldelia.database.obj;

/**
 * Play state for one picture. Compared with SvgInfoBean it adds upAt and isDone, and lacks version
 * and the display-tracking fields.
 */
public class PlayInfoBean {

    public String theme;//主题
    public String svgPath;//svg路径
    public String svgKey;//svg文件名
    public String srcImgPath;//缩略图路径
    public String fileName;//游戏名称
    public String playKey;//正在玩的key
    public String playImgPath;//正在玩的截图path
    public boolean isVideo;//是否游戏视频
    public boolean isVideoUnLocked;//是否解锁
    public boolean isDayVideoUnLocked;//每日解锁
    public boolean isFree;//是否免费使用
    public long showAt;//解锁时间
    public long upAt;//更新时间
    public boolean isEncryption;//是否加密
    public boolean isDone;//是否完成
    public boolean isHide;//是否隐藏
}
