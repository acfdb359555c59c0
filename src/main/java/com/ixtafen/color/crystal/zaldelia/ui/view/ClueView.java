/*
 * A layered panel for getting hint clues: a rewarded video grants 6, and three in-app products
 * grant 30, 200 and 1600. onShow registers for ad events and queries product details; onFinally
 * fills the price labels, and loadPrices derives struck-through comparison prices from the
 * cheapest pack. A product click starts consumeProduct, and onBreak maps the returned product id
 * to an amount and calls purchaseClue, which grants through the ClueCallback. Showing and hiding
 * are both slide animations run by animateToggle, and onDestroy unregisters from ads, notifies the
 * callback and releases the billing controller.
 */
package com.ixtafen.color.crystal.zaldelia.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import app.util.ScreenUtils;
import app.util.TouchScaleHelper;

import com.android.billingclient.api.ProductDetails;
import com.ixtafen.color.crystal.zaldelia.R;
import com.ixtafen.color.crystal.zaldelia.base.view.FakeViewParentLayout;
import com.ixtafen.color.crystal.zaldelia.config.SPConfig;
import com.ixtafen.sdkx.Ad;
import com.ixtafen.sdkx.AdResult;
import com.ixtafen.sdkx.AdType;
import com.ixtafen.sdkx.SdkxKt;
import com.zaldelia.google.bilinig2.BillingManager;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.Emitter;

import app.ads3.AdManager;
import app.ads3.AdRewardListener;
import app.ads3.Analytics;
import app.ads3.EventTracker;

import kotlin.Unit;

import com.zaldelia.google.presenter.ConsumeController;
import com.zaldelia.google.presenter.ListCallback;

import task.FileCallback;

import billing.SubscriptionRepo;

import app.ui.base.BaseLayerView;

public class ClueView extends BaseLayerView implements ListCallback, AdRewardListener {

    /**
     * Reset before each video is shown and set once the ad reports a reward.
     */
    private boolean adRewarded = false;
    /**
     * Guards purchaseClue so one purchase grants at most once; cleared on show and before each
     * product click.
     */
    private boolean purchasing = false;
    private ClueCallback callback;
    /**
     * Last position passed to showAt, where the lamp image is placed.
     */
    private int offsetX, offsetY;
    private AppCompatTextView clueNumText, oldPrice3Text, oldPrice4Text;
    private AppCompatTextView price0Text, price1Text, price2Text, price3Text;
    private AppCompatImageView lamImage, animBg;
    private View contentView;
    private ConsumeController consumeController;

    public ClueView(Context context, FakeViewParentLayout parentLayout, ClueCallback callback) {
        super(context, parentLayout);
        this.callback = callback;
        // The context is cast to Activity, so this view must be built with an Activity context or
        // construction throws.
        consumeController = new ConsumeController((Activity) context, this);
        setLayout(R.layout.clue_view);
    }

    private void showVideoAd() {
        // Does nothing when no video ad is ready; otherwise onAdResult receives the outcome.
        if (SdkxKt.getAds().hasAd(AdType.VIDEO)) {
            adRewarded = false;
            SdkxKt.getAds().showAd(AdType.VIDEO, this::onAdResult);
        }
    }

    /**
     * Slides the lamp between its showAt position and the center of the background image, and
     * slides the content panel and background vertically by one parent height: in when show is
     * true, out when false.
     */
    private void animateToggle(final boolean show) {
        // A call made while the background's animation is still running is dropped, so repeated
        // hides during the closing slide start nothing new.
        if (animBg.getAnimation() != null && !animBg.getAnimation().hasEnded()) return;

        // The offset is the lamp center's distance to the background center in pixels; e.g.
        // background center x 540 and lamp center x 100 give 440, so showing moves the lamp from 0
        // to 440 and hiding moves it from 440 back to 0.
        int fromX = show ? 0 : (int) (animBg.getX() + animBg.getWidth() / 2 - lamImage.getX() - lamImage.getWidth() / 2);
        int toX = show ? (int) (animBg.getX() + animBg.getWidth() / 2 - lamImage.getX() - lamImage.getWidth() / 2) : 0;
        int fromY = show ? 0 : (int) (animBg.getY() + animBg.getHeight() / 2 - lamImage.getY() - lamImage.getHeight() / 2);
        int toY = show ? (int) (animBg.getY() + animBg.getHeight() / 2 - lamImage.getY() - lamImage.getHeight() / 2) : 0;

        // ABSOLUTE means these values are pixel offsets from the lamp's own position.
        lamImage.startAnimation(createSlideAnimation(TranslateAnimation.ABSOLUTE, fromX, toX, fromY, toY, null));
        // RELATIVE_TO_PARENT values are fractions of the parent size, so 1 to 0 slides up from one
        // parent height below into place and 0 to 1 slides back down.
        contentView.startAnimation(createSlideAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0, 0, show ? 1 : 0, show ? 0 : 1,
                new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // The count badge disappears as soon as the hide slide begins.
                        if (!show) clueNumText.setVisibility(View.INVISIBLE);
                    }

                    public void onAnimationEnd(Animation animation) {
                        if (show) {
                            // The count is refreshed only when the show slide ends, then the badge
                            // is made visible.
                            updateClueNumber();
                            clueNumText.setVisibility(View.VISIBLE);
                        }
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }
                }));
        // Only the hide direction gets a listener; the show slide needs no action at its end here.
        animBg.startAnimation(createSlideAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0, 0, show ? 1 : 0, show ? 0 : 1,
                show ? null : new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Calls BaseLayerView's hide, because this class's hide only
                        // starts the animation and would recurse.
                        ClueView.super.hide();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                }));
    }

    private Animation createSlideAnimation(int xType, float fromX, float toX, float fromY, float toY,
                                           Animation.AnimationListener listener) {
        // Both axes use the same coordinate type; the slide lasts 380 ms with ease-in-out, and
        // fillAfter keeps each view where the slide leaves it.
        Animation animation = new TranslateAnimation(xType, fromX, xType, toX, xType, fromY, xType, toY);
        animation.setDuration(380);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setFillAfter(true);
        if (listener != null) {
            animation.setAnimationListener(listener);
        }
        return animation;
    }

    private void updateClueNumber() {
        // The stored clue count must be an Integer for this cast to succeed; counts above 99
        // switch to the wider badge background.
        int clueCount = (Integer) SPConfig.GAME_CLUE_NUMBER.value();
        clueNumText.setBackgroundResource(clueCount > 99 ? R.drawable.clue_number_more : R.drawable.clue_number);
        clueNumText.setText(String.valueOf(clueCount));
        // Posted so the margin is worked out on a later pass of the UI thread, after the new text
        // and background are applied.
        contentView().post(() -> updateClueButtonMargin(clueCount));
    }

    private void grantRewardClue() {
        // A rewarded video gives 6 clues, matching the label set in findViews.
        callback.onClueGranted(6);
    }

    /**
     * Any result, rewarded or not, closes the panel and marks an ad as shown. The grant is posted
     * to the content view, so it runs on the UI thread after this callback returns, while the hide
     * slide is already under way. Returns null in place of the Kotlin Unit the callback type
     * expects.
     */
    private Unit onAdResult(AdResult result) {

        if (result == AdResult.REWARD) {
            EventTracker.logEvent(context, "AD_Get_Tips");
            EventTracker.logCode("c2zbbe");
            EventTracker.logCode("x1a33e");
            adRewarded = true;
            contentView.post(() -> grantRewardClue());
        }
        hide();

        AdManager.INSTANCE.markAdShown();

        return null;
    }

    /**
     * Counts above 99 pull the badge right by a negative margin of a third of its width, e.g.
     * width 60 gives rightMargin -20; counts up to 99 reset it to 0.
     */
    private void updateClueButtonMargin(int clueCount) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) clueNumText.getLayoutParams();
        layoutParams.rightMargin = clueCount > 99 ? -clueNumText.getWidth() / 3 : 0;
        clueNumText.setLayoutParams(layoutParams);
    }

    /**
     * subscribe reads the tip_level1 formatted price, splits it into its number and the remaining
     * text, and emits a map of scaled prices per product id; onNext passes that map to
     * updateLabels, which fills the two struck-through old-price labels.
     */
    private void loadPrices(final List<ProductDetails> products) {

        new FileCallback() {
            public void updateLabels(Map<String, String> values) {
                for (String key : values.keySet()) {
                    switch (key) {
                        case "tip_level2":
                            oldPrice3Text.setText(values.get(key));
                            break;
                        case "tip_level3":
                            oldPrice4Text.setText(values.get(key));
                            break;
                    }
                }
            }

            @Override
            public void onNext(Object result) {
                // The unchecked cast relies on subscribe emitting only a Map of product id to
                // price text.
                updateLabels((Map<String, String>) result);
            }

            // Derives the larger packs' undiscounted prices from the 30-clue pack's price
            @Override
            public void subscribe(Emitter emitter) {
                String oneTimeFormattedPrice = null;
                for (ProductDetails product : products) {
                    if ("tip_level1".equals(product.getProductId())) {
                        ProductDetails.OneTimePurchaseOfferDetails offerDetails = product.getOneTimePurchaseOfferDetails();
                        if (offerDetails != null) {
                            oneTimeFormattedPrice = offerDetails.getFormattedPrice();
                        }
                        break;
                    }
                }
                // When tip_level1 is missing, has no one-time offer or its price has no digits,
                // nothing is emitted and the old-price labels keep their current text.
                if (!TextUtils.isEmpty(oneTimeFormattedPrice)) {
                    // Matches the first run of digits with an optional decimal part, e.g. "3.00"
                    // in "$3.00".
                    Pattern pattern = Pattern.compile("\\d+(\\.\\d+)?");
                    Matcher matcher = pattern.matcher(oneTimeFormattedPrice);
                    if (matcher.find()) {
                        String oneTimePrice = matcher.group().trim();
                        if (!TextUtils.isEmpty(oneTimePrice)) {
                            double defaultPriceValue = Double.valueOf(oneTimePrice);
                            // replace removes every occurrence of the number text, and whatever
                            // text is left, before or after it, becomes the prefix.
                            String prefix = oneTimeFormattedPrice.replace(oneTimePrice, "");
                            String newPrice;
                            Map<String, String> valueMap = new HashMap<>();
                            for (ProductDetails product : products) {
                                switch (product.getProductId()) {
                                    case "tip_level1":
                                        // tip_level1 gets an empty entry, and updateLabels has no
                                        // case for it, so it sets no label.
                                        valueMap.put(product.getProductId(), "");
                                        break;
                                    case "tip_level2":
                                        // Double concatenation uses Java's default double text, so
                                        // results keep trailing ".0" or long fractions rather than
                                        // currency rounding.
                                        newPrice = (prefix + (defaultPriceValue * 200 / 30));
                                        valueMap.put(product.getProductId(), newPrice);
                                        break;
                                    case "tip_level3":
                                        newPrice = (prefix + (defaultPriceValue * 1600 / 30));
                                        valueMap.put(product.getProductId(), newPrice);
                                        break;
                                }
                            }
                            emitter.onNext(valueMap);
                        }
                    }
                }
            }
        };
    }

    private void updateVideoButtonColor() {
        // Only while the panel is showing: the video button uses the active color when a video ad
        // is ready and the other color otherwise. Runs on show and again on each onAdLoaded.
        if (isShowing()) {
            if (SdkxKt.getAds().hasAd(AdType.VIDEO)) {
                findView(R.id.rl_video).setBackgroundColor(ContextCompat.getColor(context, R.color.app_bt_sub_2_color));
            } else {
                findView(R.id.rl_video).setBackgroundColor(ContextCompat.getColor(context, R.color.color_5828282));
            }
        }
    }

    private void purchaseClue(int amount) {
        // The synchronized check-and-set lets only the first call after a reset grant the amount.
        synchronized (this) {
            if (!purchasing) {
                purchasing = true;
                callback.onClueGranted(amount);
            }
        }
        // hide runs whether or not this call granted anything.
        hide();
    }

    @Override
    protected void onViewClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_video) {
            Analytics.INSTANCE.trackClick();
            showVideoAd();
        } else if (id == R.id.rl_two) {
            Analytics.INSTANCE.trackClick();
            // Each product button clears purchasing before starting its consume flow, so the next
            // onBreak can grant again.
            purchasing = false;
            consumeController.consumeProduct("tip_level1", true);
        } else if (id == R.id.rl_three) {
            Analytics.INSTANCE.trackClick();
            purchasing = false;
            consumeController.consumeProduct("tip_level2", true);
        } else if (id == R.id.rl_four) {
            Analytics.INSTANCE.trackClick();
            purchasing = false;
            consumeController.consumeProduct("tip_level3", true);
        } else if (id == R.id.aiv_close || id == R.id.view_top) {
            Analytics.INSTANCE.trackClose();
            hide();
        }
    }

    public void showAt(int offsetX, int offsetY) {
        super.onEnter();

        this.offsetX = offsetX;
        this.offsetY = offsetY;
        lamImage.setX(offsetX);
        lamImage.setY(this.offsetY);
        // A positive x means the background has been laid out, so the show slide can start now;
        // otherwise the content stays invisible and the layout listener set in bindListeners shows
        // it and starts the slide once the content has a size.
        if (animBg.getX() > 0) {
            animateToggle(true);
        } else {
            contentView().setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onBreak(List mSkuList) {
        int skuType = 0;
        String sku = (String) mSkuList.get(0);
        switch (sku) {
            case "tip_level1":
                skuType = 0;
                break;
            case "tip_level2":
                skuType = 1;
                break;
            case "tip_level3":
                skuType = 2;
                break;
            default:
                skuType = -1;
                break;
        }
        switch (skuType) {
            case 0:
                EventTracker.logEvent(context, "Buy_Tips_1");
                EventTracker.logCode("71w4pl");
                // The granted amounts must match the labels in findViews.
                purchaseClue(30);
                break;
            case 1:
                EventTracker.logEvent(context, "Buy_Tips_2");
                EventTracker.logCode("1ipb3y");
                purchaseClue(200);
                break;
            case 2:
                EventTracker.logEvent(context, "Buy_Tips_3");
                EventTracker.logCode("y34mzw");
                purchaseClue(1600);
                break;
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        updateVideoButtonColor();
    }

    @Override
    public void onFinally(List productList) {
        List<ProductDetails> products = productList;
        List<ProductDetails> validSkuDetails = new LinkedList<>();
        String formattedPrice = "";
        for (ProductDetails product : products) {
            ProductDetails.OneTimePurchaseOfferDetails offerDetails = product.getOneTimePurchaseOfferDetails();
            if (offerDetails != null) {
                formattedPrice = offerDetails.getFormattedPrice();
            }
            if ("tip_level1".equals(product.getProductId())) {
                validSkuDetails.add(product);
                price1Text.setText(String.format(Locale.getDefault(), "%s", formattedPrice));
            } else if ("tip_level2".equals(product.getProductId())) {
                validSkuDetails.add(product);
                price2Text.setText(String.format(Locale.getDefault(), "%s", formattedPrice));
            } else if ("tip_level3".equals(product.getProductId())) {
                validSkuDetails.add(product);
                price3Text.setText(String.format(Locale.getDefault(), "%s", formattedPrice));
            }

        }
        // loadPrices runs only when at least one known product came back.
        if (validSkuDetails.size() > 0) {
            loadPrices(validSkuDetails);
        }
    }

    @Override
    public BillingManager getDataSource() {
        return SubscriptionRepo.INSTANCE.getBillingManager();
    }


    @Override
    public boolean hide() {
        animateToggle(false);
        return true;
    }

    /**
     * onClueGranted receives the number of clues to add; onClosed is called from onDestroy.
     */
    public interface ClueCallback {
        void onClueGranted(int amount);

        void onClosed();
    }

    @Override
    public void onDestroy() {
        AdManager.INSTANCE.removeAdListener(this);
        callback.onClosed();
        consumeController.release();
    }

    @Override
    protected void findViews() {
        // This first old-price label only gets the strike-through; its text is not set in this
        // class, while loadPrices fills the other two.
        AppCompatTextView oldPrice2Text = (AppCompatTextView) findView(R.id.tv_old_price_02);
        oldPrice3Text = (AppCompatTextView) findView(R.id.tv_old_price_03);
        oldPrice4Text = (AppCompatTextView) findView(R.id.tv_old_price_04);
        oldPrice2Text.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        oldPrice3Text.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        oldPrice4Text.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        price0Text = (AppCompatTextView) findView(R.id.tv_cur_price_01);
        price1Text = (AppCompatTextView) findView(R.id.tv_cur_price_02);
        price2Text = (AppCompatTextView) findView(R.id.tv_cur_price_03);
        price3Text = (AppCompatTextView) findView(R.id.tv_cur_price_04);

        AppCompatTextView clueNum1Text = (AppCompatTextView) findView(R.id.tv_clue_num_01);
        AppCompatTextView clueNum2Text = (AppCompatTextView) findView(R.id.tv_clue_num_02);
        AppCompatTextView clueNum3Text = (AppCompatTextView) findView(R.id.tv_clue_num_03);
        AppCompatTextView clueNum4Text = (AppCompatTextView) findView(R.id.tv_clue_num_04);

        // These counts, 6, 30, 200 and 1600, must stay in line with grantRewardClue and onBreak.
        clueNum1Text.setText(String.format(Locale.getDefault(), "%d %s", 6, context.getString(R.string.game_clue)));
        clueNum2Text.setText(String.format(Locale.getDefault(), "%d %s", 30, context.getString(R.string.game_clue)));
        clueNum3Text.setText(String.format(Locale.getDefault(), "%d %s", 200, context.getString(R.string.game_clue)));
        clueNum4Text.setText(String.format(Locale.getDefault(), "%d %s", 1600, context.getString(R.string.game_clue)));


        animBg = (AppCompatImageView) findView(R.id.iv_anim_bg);
        lamImage = (AppCompatImageView) findView(R.id.iv_lam);
        contentView = findView(R.id.rl_content);
        clueNumText = (AppCompatTextView) findView(R.id.tv_clue_num);
    }

    @Override
    protected void bindListeners() {
        bindClicks(R.id.view_top, R.id.aiv_close, R.id.rl_video, R.id.rl_two, R.id.rl_three, R.id.rl_four
        );
        TouchScaleHelper.attachPressEffect(findView(R.id.aiv_close), 0.95f);
        TouchScaleHelper.attachPressEffect(findView(R.id.rl_video), 0.95f);
        TouchScaleHelper.attachPressEffect(findView(R.id.rl_two), 0.95f);
        TouchScaleHelper.attachPressEffect(findView(R.id.rl_three), 0.95f);
        TouchScaleHelper.attachPressEffect(findView(R.id.rl_four), 0.95f);


        // Runs once: when the content first has a size, the background's top margin is set so its
        // vertical center sits on the content's top edge, e.g. content y 800 and background height
        // 200 give topMargin 700, and the listener then removes itself.
        contentView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (contentView.getWidth() > 0 && contentView.getHeight() > 0) {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) animBg.getLayoutParams();
                    layoutParams.topMargin = (int) (contentView.getY() - animBg.getHeight() / 2);
                    animBg.setLayoutParams(layoutParams);
                    // If showAt left the content invisible, it is shown and the show slide starts
                    // on a later UI-thread pass.
                    if (contentView().getVisibility() != View.VISIBLE) {
                        contentView().post(() -> {
                            contentView().setVisibility(View.VISIBLE);
                            animateToggle(true);
                        });
                    }
                    contentView().removeOnLayoutChangeListener(this);
                }
            }
        });
    }

    @Override
    protected void setupLabels() {
        // On large screens the content panel is limited to two thirds of the screen width, e.g.
        // 1200 px becomes 800 px.
        if (ScreenUtils.isLargeScreen()) {
            View contentParent = findView(R.id.rl_content);
            ViewGroup.LayoutParams layoutParams = contentParent.getLayoutParams();
            layoutParams.width = ScreenUtils.getScreenWidth() * 2 / 3;
            contentParent.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        purchasing = false;
        updateVideoButtonColor();
        AdManager.INSTANCE.addAdListener(this);
        consumeController.queryProductDetails();
    }
}
