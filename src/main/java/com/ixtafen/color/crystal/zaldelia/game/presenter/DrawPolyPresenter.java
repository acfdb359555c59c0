/*
 * Presenter behind DrawPolyIView. It owns the ordered list of SvgBaseBean pieces and mirrors each
 * change to the view through the notify callbacks. One recorded bean, set by removeSvg or
 * recordDrawSvg, is the piece being dragged: drawRecordPoint draws it and addSvg re-inserts it,
 * with mAddMap keeping one insert per bean key until a removal. It also reads and writes the clue
 * counter in SPConfig.GAME_CLUE_NUMBER and fetches the material file. setGameCode must run before
 * downloadSvg, and refreshPoint before the list operations.
 */
package com.ixtafen.color.crystal.zaldelia.game.presenter;

import android.content.Context;

import com.ixtafen.color.crystal.zaldelia.MainApplication;
import com.ixtafen.color.crystal.zaldelia.config.HttpConfig;
import com.ixtafen.color.crystal.zaldelia.config.SPConfig;
import com.ixtafen.color.crystal.zaldelia.database.dao.SvgSQLHelper;
import com.ixtafen.color.crystal.zaldelia.database.obj.SvgInfoBean;
import com.ixtafen.color.crystal.zaldelia.game.iView.DrawPolyIView;
import com.ixtafen.color.crystal.zaldelia.utils.EWPathUtil;
import com.ixtafen.color.crystal.zaldelia.utils.StatisticalUtils;
import com.zaldelia.download.handler.Downloader;
import com.zaldelia.download.imp.DownloadListenerImp;
import com.zaldelia.download.model.DownloadBean;
import com.zaldelia.svg.factory.model.svg.SvgBaseBean;
import com.zaldelia.utils.AssertUtil;
import com.zaldelia.utils.FileUtils;
import com.zaldelia.utils.rxjava.RxJavaCreate;

import io.reactivex.ObservableEmitter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class DrawPolyPresenter {

    private final Context mContext; // 上下文
    private final DrawPolyIView mIView; // 主页接口
    private String mMaterialPath; // 素材路径
    private String mPlayCode; // 游戏Code
    private String mImageCode; // 图片Code
    private List<SvgBaseBean> mPoints; // SVG图块列表
    /**
     * Set only by refreshPoint while still 0, to the list size at that moment. It is then passed
     * as the size argument of notifyItemInsert and notifyItemRemove.
     */
    private int mPointSize = 0;
    /**
     * -1 means no position is recorded. It changes only through setRecordPosition and destroy.
     */
    private int mRecordPosition = -1;
    private SvgBaseBean mRecordSvgBean; // 记录当前刷新的bean
    private int mLastPosition;
    private float mItemScale = 1f;
    /**
     * Keys are getPosition() values of beans that addSvg inserted. removeSvg clears a key and
     * addAllPoint clears all of them. The map is also the lock shared by addSvg and removeSvg.
     */
    private final Map<Integer, Integer> mAddMap = Collections.synchronizedMap(new Hashtable<>());

    public DrawPolyPresenter(Context context, DrawPolyIView drawPolyIView){
        mContext = context;
        mIView = drawPolyIView;
        mPoints = new ArrayList<>();
    }

    /**
     * Replaces the contents in place, so the instance that getPoints handed out stays current. The
     * view receives beanList itself, not mPoints.
     */
    private void addAllPoint(List<SvgBaseBean> beanList){
        mAddMap.clear();
        mPoints.clear();
        mPoints.addAll(beanList);
        mIView.notifyDataSetChanged(beanList);
    }

    /**
     * 添加提示数量
     */
    public void addClueNum(int number) {
        // Example: a stored 3 with number 6 becomes 9 and the view gets (true, 9). A negative
        // number lowers the counter.
        int value =  (Integer) SPConfig.GAME_CLUE_NUMBER.value() + number;
        SPConfig.GAME_CLUE_NUMBER.value(value);
        mIView.onReadClueResult(value > 0, value);
    }

    /**
     * 动画添加一个bean图片
     */
    public void addSvg(int addPosition){
        // Without a recorded bean there is nothing to insert, so a call made before removeSvg or
        // recordDrawSvg is ignored.
        if(addPosition < 0 || mRecordSvgBean == null){
            return;
        }
        synchronized (mAddMap){
            int position = mRecordSvgBean.getPosition();
            // Blocks a second insert of the same bean key until removeSvg clears it.
            if(!mAddMap.containsKey(position)){
                try {
                    mPoints.add(addPosition, mRecordSvgBean);
                    mIView.notifyItemInsert(addPosition, mPointSize);
                    // The key is recorded only after a successful insert. If add throws because
                    // addPosition is beyond the list size, the map is left unchanged and the
                    // insert can be tried again.
                    mAddMap.put(position, position);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Resets the list and drag state but leaves the game codes, paths and clue counter untouched.
     */
    public void destroy() {
        mPoints.clear();
        mAddMap.clear();
        mRecordPosition = -1;
        mRecordSvgBean = null;
    }

    /**
     * 下载素材图片
     */
    public void downloadSvg() {
        // mMaterialPath comes from setGameCode, and a null path makes the File constructor throw.
        File file = new File(mMaterialPath);
        // Work starts if no file exists at mMaterialPath or the existing file was deleted.
        if (!file.exists() || file.delete()){
            // When a file exists but delete fails, none of this runs and onDownloadSvgResult is
            // never called.
            SvgInfoBean bean = SvgSQLHelper.getInstance().getSvgInfo(mImageCode);
            // Sources whose srcImgPath has no "http" are copied from bundled assets, and both
            // branches build their path from svgPath.
            if (!bean.srcImgPath.contains("http")){
                String assetImgPath = EWPathUtil.getAssetGameImgPath(bean.svgPath);
                new RxJavaCreate<File>(){
                    @Override
                    public void subscribe(ObservableEmitter<File> emitter) {
                        boolean success = FileUtils.copyFile(MainApplication.getAppContext(), assetImgPath, mMaterialPath, false, true);
                        if(success){
                            emitter.onComplete();
                        } else {
                            // No onError override is given here, so a failed copy never reaches
                            // the view.
                            emitter.onError(new Throwable(assetImgPath+"  copyFile fail"));
                        }
                    }

                    @Override
                    public void onComplete() {
                        // Skips the callback once the Activity behind mContext has been destroyed.
                        if (!AssertUtil.activityDestroy(mContext)){
                            mIView.onDownloadSvgResult();
                        }
                    }
                };

            } else {
                String url = HttpConfig.getSvgFileUrl(bean.svgPath);
                // Remote source: the file is fetched to mMaterialPath at HIGH level and the view
                // is told on completion, guarded the same way.
                Downloader.with(mContext)
                        .url(url)
                        .outPath(mMaterialPath)
                        .first(true)
                        .level(DownloadBean.LEVEL.HIGH)
                        .addSubscriber(new DownloadListenerImp() {

                            @Override
                            public void onDownloadComplete(String s, String s1, Object o) {
                                if (!AssertUtil.activityDestroy(mContext)){
                                    mIView.onDownloadSvgResult();
                                }
                            }
                        })
                        .push();
            }
        }
    }

    /**
     * 画出移动的低模图片
     */
    public void drawRecordPoint(float addPointX, float addPointY, float offsetX, float offsetY) {
        // mRecordSvgBean is not null-checked, so a bean must already be recorded. The view gets
        // the bean's getGCenterPoint() x and y as pivot values.
        mIView.onDrawMoveLowPoly(mRecordSvgBean.getPath(), mRecordSvgBean.getBaseGradient(),
                addPointX, addPointY, offsetX, offsetY,
                mRecordSvgBean.getGCenterPoint().x,
                mRecordSvgBean.getGCenterPoint().y);
    }

    public int getClueNum() {
        return (Integer) SPConfig.GAME_CLUE_NUMBER.value();
    }

    public String getImageCode() {
        return mImageCode;
    }

    public float getItemScale() {
        return mItemScale;
    }

    public int getLastPosition() {
        return mLastPosition;
    }

    /**
     * 获取bean
     */
    public SvgBaseBean getLayoutBean(int position){
        // Returns null for any index outside the list.
        try{
            if(position > -1 && position < mPoints.size()){
                return mPoints.get(position);
            }
        } catch (Exception e){
        }
        return null;
    }

    public int getListSize(){
        return mPoints.size();
    }

    public String getMaterialPath() {
        return mMaterialPath;
    }

    public String getPlayCode() {
        return mPlayCode;
    }

    /**
     * 获取key
     */
    public int getPointKey(int position) {
        // Returns the bean's getPosition() key, the same key mAddMap uses, or -1 for an index
        // outside the list.
        try {
            if (position > -1 && position < mPoints.size()) {
                return mPoints.get(position).getPosition();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public int getPointSize() {
        return mPointSize;
    }

    /**
     * 获取图块列表
     */
    public List<SvgBaseBean> getPoints() {
        // Returns the live list, so changes made by a caller are changes to the presenter's state.
        return mPoints;
    }

    public int getRecordPosition() {
        return mRecordPosition;
    }

    public void initValue() {
        // Reports the stored counter to the view without changing it.
        int value = (Integer) SPConfig.GAME_CLUE_NUMBER.value();
        mIView.onReadClueResult(value > 0, value);
    }

    /**
     * 是否具有提示
     */
    public boolean isExistClue() {
        int value = (Integer) SPConfig.GAME_CLUE_NUMBER.value();
        return value > 0;
    }

    /**
     * 添加要移动的bean
     */
    public void recordDrawSvg(int position){
        // A bad index only prints the stack trace and leaves the previous recorded bean in place.
        try {
            setDrawSvgBean(mPoints.get(position));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 刷新列表
     */
    public void refreshPoint(List<SvgBaseBean> points){
        // Both branches replace the list. Only the size is fixed by the first refresh: 40 pieces
        // first sets mPointSize to 40, and a later refresh with 12 keeps it at 40.
        if (mPointSize > 0){
            addAllPoint(points);
        }else{
            addAllPoint(points);
            mPointSize = mPoints.size();
        }
    }

    /**
     * 移除bean
     */
    public void removeSvg(int removePosition){
        if(removePosition < 0 || removePosition > mPoints.size()-1){
            return;
        }
        synchronized (mAddMap) {
            try {
                // The removed bean becomes the recorded bean, so it can be dragged and then put
                // back with addSvg, and its key is freed for that insert.
                SvgBaseBean bean = mPoints.remove(removePosition);
                setDrawSvgBean(bean);
                mIView.notifyItemRemove(removePosition, mPointSize);
                mAddMap.remove(bean.getPosition());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setDrawSvgBean(SvgBaseBean drawSvgBean) {
        mRecordSvgBean = drawSvgBean;
    }

    public void setGameCode(String mMaterialPath, String mPlayCode, String mImageCode) {
        this.mMaterialPath = mMaterialPath;
        this.mPlayCode = mPlayCode;
        this.mImageCode = mImageCode;
    }

    public void setItemScale(float itemScale) {
        mItemScale = itemScale;
    }

    public void setLastPosition(int lastPosition) {
        mLastPosition = lastPosition;
    }

    public void setRecordPosition(int recordPosition) {
        mRecordPosition = recordPosition;
    }

    /**
     * 交换位置
     */
    public void swapSvg(int fromPosition, int toPosition){
        // toPosition is checked only for being negative.
        if(fromPosition < 0 || fromPosition > mPoints.size()-1 || toPosition < 0){
            return;
        }
        try {
            // Remove-then-insert shifts the items in between. Moving index 1 to 3 in [A,B,C,D]
            // removes B to give [A,C,D], then inserts it to give [A,C,D,B].
            SvgBaseBean bean = mPoints.remove(fromPosition);
            mPoints.add(toPosition, bean);
            mIView.notifyItemMove(fromPosition, toPosition);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void useClueNum() {
        // There is no lower bound here: from 0 the counter becomes -1 and the view gets (false,
        // -1). Each use also records a "game_use_clue" statistics event.
        int value =  (Integer) SPConfig.GAME_CLUE_NUMBER.value() - 1;
        SPConfig.GAME_CLUE_NUMBER.value(value);
        mIView.onReadClueResult(value > 0, value);
        StatisticalUtils.uMengEvent(mContext, "game_use_clue");
    }
}
