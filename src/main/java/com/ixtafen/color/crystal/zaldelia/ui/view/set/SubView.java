/*
 * Shows a slide-in subscription panel with weekly, monthly and yearly plans, and starts purchases
 * through a GoogleSubPresenter that reports back to this view as its OnSubListener. When the panel
 * is shown it asks the presenter for product details. onQuerySubSuccess then fills in the price
 * labels and picks either the single free-trial entry or the three plan rows. Plan clicks call
 * purchaseSub with "weekly", "monthly" or "yearly", and the purchase and query callbacks must
 * match those same ids. A successful purchase or restore stores the subscribed state in SPConfig,
 * notifies MainIView and plays the exit animation before dismissing, and onDismiss then destroys
 * the presenter.
 */
package com.ixtafen.color.crystal.zaldelia.ui.view.set;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.ixtafen.color.crystal.zaldelia.R;
import com.ixtafen.color.crystal.zaldelia.base.view.BaseFakeView;
import com.ixtafen.color.crystal.zaldelia.base.view.FakeViewParentLayout;
import com.ixtafen.color.crystal.zaldelia.config.SPConfig;
import com.ixtafen.color.crystal.zaldelia.google.GoogleBillingUtil;
import com.ixtafen.color.crystal.zaldelia.ui.uiInterface.MainIView;
import com.ixtafen.color.crystal.zaldelia.utils.MusicUtil;
import com.ixtafen.color.crystal.zaldelia.utils.StatisticalUtils;
import com.zaldelia.google.bilinig2.GoogleBillingHelper2;
import com.zaldelia.google.presenter.GoogleSubPresenter;
import com.zaldelia.google.presenter.OnSubListener;
import com.zaldelia.utils.GlideUtil;
import com.zaldelia.utils.ScreenUtils;
import com.zaldelia.utils.ViewAnimatorUtil;
import com.zaldelia.utils.WindowUtil;

import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public class SubView extends BaseFakeView implements OnSubListener {

    private final MainIView mMainIView;
    private GoogleSubPresenter mSubPresenter;
    private AppCompatTextView mAtvWeek;
    private AppCompatTextView mAtvMonth;
    private AppCompatTextView mAtvYear;
    private AppCompatTextView mAtvSubInfo;
    private AppCompatTextView mAtvWeekTip;
    /**
     * Offer id that marks a free trial; onQuerySubSuccess compares every offer of every product
     * against it.
     */
    private String FREE_ID = "freetrial";

    public SubView(@NonNull Context context, @NonNull FakeViewParentLayout fakeViewParentLayout, MainIView iView) {
        super(context, fakeViewParentLayout);
        mMainIView = iView;
        // The context is cast to Activity for the presenter, so this view must be built with an
        // Activity context or the constructor throws ClassCastException.
        mSubPresenter = new GoogleSubPresenter((Activity) context, this);
        setContentView(R.layout.sub_view);
    }

    private void loadImage(){
        GlideUtil.INSTANCE.load(mContext,R.drawable.subscription_top_1,(ImageView) findViewById(R.id.iv_top),0);
        GlideUtil.INSTANCE.load(mContext,R.drawable.subscription_top_2,(ImageView) findViewById(R.id.iv_top_shadow),0);
    }

    private void initSubInfo(String subCount, String week, String month, String year) {
    }

    private void setFreeState(boolean oneIsFree){
        // True shows only the single free-trial entry and hides the three plan rows; false does
        // the reverse.
        findViewById(R.id.mll_one).setVisibility(oneIsFree ? View.VISIBLE : View.GONE);
        findViewById(R.id.rl_week).setVisibility(oneIsFree ? View.GONE : View.VISIBLE);
        findViewById(R.id.rl_month).setVisibility(oneIsFree ? View.GONE : View.VISIBLE);
        findViewById(R.id.rl_year).setVisibility(oneIsFree ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean dismiss() {
        // While an exit or enter animation is still running, a second call is swallowed so the
        // exit animation is never restarted and the base dismiss runs at most once per exit.
        if (getRootView().getAnimation() != null && !getRootView().getAnimation().hasEnded()) {
            return true;
        }

        final Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.exit_to_right);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The base dismiss is delayed until the slide-out finishes; calling it right away
                // would remove the view before the animation is seen.
                SubView.super.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        getRootView().startAnimation(animation);
        return true;
    }

    @NotNull
    @Override
    public GoogleBillingHelper2 getGoogleBilling() {
        // Supplies the OnSubListener contract with the helper returned by GoogleBillingUtil.
        return GoogleBillingUtil.Companion.googleBilling();
    }

    @Override
    public void onDismiss() {
        // The presenter is destroyed before the base teardown, so no billing callback should
        // arrive after the view is gone.
        mSubPresenter.destory();
        super.onDismiss();
    }

    @Override
    protected void onFindView() {
        // The views are ordered one, two, three, which map to week, month and year; the week tip
        // sits under the first entry.
        mAtvWeek = (AppCompatTextView) findViewById(R.id.mtv_one);
        mAtvMonth = (AppCompatTextView) findViewById(R.id.mtv_two);
        mAtvYear = (AppCompatTextView) findViewById(R.id.mtv_three);
        mAtvWeekTip = (AppCompatTextView) findViewById(R.id.atv_one_tip);
        mAtvSubInfo = (AppCompatTextView) findViewById(R.id.tv_sub_info);
    }

    @Override
    protected void onInitData() {
        initSubInfo(String.valueOf(3), "?", "?", "?");
    }

    @Override
    protected void onInitListener() {
        addClickListener(new int[]{R.id.rl_week, R.id.rl_month, R.id.rl_year, R.id.mll_one,
                R.id.aiv_sub_close, R.id.atv_re_sub,
                R.id.atv_service, R.id.atv_police});

        ViewAnimatorUtil.setOnClickScaleAnimator(findViewById(R.id.rl_week), 0.95f);
        ViewAnimatorUtil.setOnClickScaleAnimator(findViewById(R.id.mll_one), 0.95f);
        ViewAnimatorUtil.setOnClickScaleAnimator(findViewById(R.id.rl_month), 0.95f);
        ViewAnimatorUtil.setOnClickScaleAnimator(findViewById(R.id.rl_year), 0.95f);
        ViewAnimatorUtil.setOnClickScaleAnimator(findViewById(R.id.atv_re_sub), 0.95f);
        ViewAnimatorUtil.setOnClickScaleAnimator(findViewById(R.id.aiv_sub_close), 0.95f);

        // Limit the scroll area to three fifths of the screen height once laid out
        getRootView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                View scrollView = findViewById(R.id.sv_sub);
                ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
                // For example, a 2400 px tall screen gives a scroll area 1440 px high.
                layoutParams.height = (int) (ScreenUtils.getScreenHeight() * 3 / 5.f);
                scrollView.setLayoutParams(layoutParams);
                // The listener removes itself after its first call, so the height is set once and
                // later layouts don't re-run it.
                getRootView().removeOnLayoutChangeListener(this);
            }
        });
    }

    @Override
    protected void onInitView() {
        WindowUtil.INSTANCE.fixPageMenuHeight(findViewById(R.id.aiv_sub_close));
        WindowUtil.INSTANCE.fixPageMenuHeight(findViewById(R.id.tv_title));
    }

    @Override
    public void onPurchaseSubSuccess(@NotNull List<String> list) {
        // The first product id is sent under the key "suk". A list with several ids reports only
        // its first.
        StatisticalUtils.uMengEvent(mContext, mContext.getString(R.string.umeng_SUB_COUNT), "suk", list.get(0));

        // Each known plan also fires its own uMeng and Adjust events, and the weekly plan is
        // logged as the free-trial event. Unknown ids fire only the generic count event.
        switch (list.get(0)) {
            case "weekly":
                StatisticalUtils.uMengEvent(mContext, "Sub_Freetrial");
                StatisticalUtils.adjustEvent("an3izg");
                break;
            case "yearly":
                StatisticalUtils.uMengEvent(mContext, "Sub_Year");
                StatisticalUtils.adjustEvent("koe10r");
                break;
            case "monthly":
                StatisticalUtils.uMengEvent(mContext, "Sub_Month");
                StatisticalUtils.adjustEvent("w9jumm");
                break;
            default:
                break;
        }

        // The state is saved before notifying MainIView, so the main view reads the new state when
        // it reacts.
        SPConfig.setSubscribeState(true, true);
        mMainIView.onSubSuccess();
        dismiss();
    }

    @Override
    public void onQuerySubSuccess(@NotNull List<ProductDetails> list) {
        // When this flag is set, the free-trial layout is never used, whatever offers come back.
        boolean isUseSub = (Boolean) SPConfig.IS_USE_SUB.value();
        String week = null;
        String month = null;
        String year = null;
        String price = "";
        boolean oneIsFree = false;

        // price ends up holding the formatted price of the last pricing phase of the last offer
        // for the product, and that string is used for the label. For example, a trial phase
        // followed by a paid phase leaves the paid phase's price.
        for (ProductDetails details : list) {
            List<ProductDetails.SubscriptionOfferDetails> offerDetailsList = details.getSubscriptionOfferDetails();
            if (offerDetailsList != null) {
                for (ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails : offerDetailsList) {
                    // Only one matching offer on any product is enough to switch to the free-trial
                    // layout.
                    if (!oneIsFree && FREE_ID.equals(subscriptionOfferDetails.getOfferId())) {
                        oneIsFree = true;
                    }
                    for (ProductDetails.PricingPhase pricingPhase : subscriptionOfferDetails.getPricingPhases().getPricingPhaseList()) {
                        price = pricingPhase.getFormattedPrice();
                    }
                }
            }

            // Product ids must match "weekly", "monthly" or "yearly" exactly. Any other id updates
            // no label but can still turn on the free-trial layout.
            switch (details.getProductId()) {
                case "weekly":
                    mAtvWeekTip.setVisibility(View.VISIBLE);
                    mAtvWeekTip.setText(String.format(Locale.getDefault(), mContext.getString(R.string.subscribe_activity_tip_weeked_0_99), price));
                    mAtvWeek.setText(String.format(Locale.getDefault(), "%s/%s", price, mContext.getString(R.string.subscribe_activity_bt_week)));
                    week = price;
                    break;
                case "monthly":
                    mAtvMonth.setText(String.format(Locale.getDefault(), "%s/%s", price, mContext.getString(R.string.subscribe_activity_bt_monthly)));
                    month = price;
                    break;
                case "yearly":
                    mAtvYear.setText(String.format(Locale.getDefault(), "%s/%s", price, mContext.getString(R.string.subscribe_activity_bt_yearly)));
                    year = price;
                    break;
            }
        }

        setFreeState(isUseSub ? false : oneIsFree);

        // Only a returned weekly product triggers this call, so month or year alone leave the info
        // text as set in onInitData.
        if (!TextUtils.isEmpty(week)) {
            initSubInfo(String.valueOf(3), week, month, year);
        }
    }

    @Override
    public void onResetSubState(int oldResultCode, @NotNull List<? extends Purchase> newPurchases) {
        // Result 1 is treated like a purchase and closes the panel. Result 0 keeps the stored
        // IS_USE_SUB value, passes false as the second flag and shows the failure toast. Any other
        // code shows the network toast and leaves the state alone.
        if (oldResultCode == 1) {
            SPConfig.setSubscribeState(true, true);
            dismiss();
            mMainIView.onSubSuccess();
        } else if (oldResultCode == 0) {
            SPConfig.setSubscribeState((Boolean) SPConfig.IS_USE_SUB.getValue(), false);
            Toast.makeText(mContext, R.string.tip_subscribe_fail, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, R.string.tip_subscribe_network, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onShow() {
        // The query is asynchronous, so the plan rows are shown first and the free-trial layout
        // only replaces them once onQuerySubSuccess runs.
        mSubPresenter.querySubGoodsDetails();
        setFreeState(false);
        loadImage();
        super.onShow();
    }

    @Override
    protected void onUnDoubleClickView(View v) {
        int id = v.getId();
        // The free-trial entry and the week row both buy the weekly product.
        if (id == R.id.mll_one || id == R.id.rl_week) {
            MusicUtil.INSTANCE.playOpen();
            mSubPresenter.purchaseSub("weekly");
        } else if (id == R.id.rl_month) {
            MusicUtil.INSTANCE.playOpen();
            mSubPresenter.purchaseSub("monthly");
        } else if (id == R.id.rl_year) {
            MusicUtil.INSTANCE.playOpen();
            mSubPresenter.purchaseSub("yearly");
        } else if (id == R.id.atv_re_sub) {
            MusicUtil.INSTANCE.playOpen();
            mSubPresenter.resetSub();
        } else if (id == R.id.aiv_sub_close) {
            MusicUtil.INSTANCE.playClose();
            dismiss();
        } else if (id == R.id.atv_service) {
            // Terms and privacy pages open through MainIView with a title string and a fixed
            // address.
            mMainIView.onClickWeb(mContext.getString(R.string.index_menu_left_privacy),"https://www.app.example/en/terms");
        } else if (id == R.id.atv_police) {
            mMainIView.onClickWeb(mContext.getString(R.string.index_menu_left_clause),"https://www.app.example/en/privacy");
        }
    }

    @Override
    public void show() {
        // The enter animation starts after the base show has attached the view, and dismiss checks
        // for this animation so it is not cut off.
        super.show();
        getRootView().startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.enter_from_right));
    }
}
