/*
 * Subscription paywall layer: on each show it asks a QueryController for product details, resets
 * to the three-plan layout and loads the header images, then fills prices in the onConstItems
 * callback. Plan clicks start a purchase of the weekly, monthly or yearly product through the same
 * controller. Purchase outcomes come back through onNativeItems and onNewItems, which log
 * analytics, store the subscribe state in SPConfig, tell the EditorView navigator and close the
 * panel. The controller gets its BillingManager from getDataSource and is released in onDestroy;
 * closing plays a slide-out before the base hide.
 */
package app.ui.panel;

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

import app.ads3.EventTracker;
import app.ads3.Analytics;
import billing.SubscriptionRepo;
import app.editor.EditorView;
import app.ui.base.BaseLayerView;
import app.util.ImageLoader;
import app.util.ScreenUtils;
import app.util.SystemUiHelper;
import app.util.TouchScaleHelper;

import com.android.billingclient.api.ProductDetails;
import com.ixtafen.color.crystal.zaldelia.R;
import com.ixtafen.color.crystal.zaldelia.base.view.FakeViewParentLayout;
import com.ixtafen.color.crystal.zaldelia.config.SPConfig;
import com.zaldelia.google.bilinig2.BillingManager;
import com.zaldelia.google.presenter.PagedListCallback;
import com.zaldelia.google.presenter.QueryController;

import java.util.List;
import java.util.Locale;

/**
 * 收费页
 */
public class SubscribePanel extends BaseLayerView implements PagedListCallback {
    @NonNull
    private final EditorView navigator;
    /**
     * Offer id that marks a product as having a free trial in onConstItems.
     */
    private String offerId = "freetrial";

    private QueryController billingPresenter;
    private AppCompatTextView weeklyButton;
    private AppCompatTextView monthlyButton;
    private AppCompatTextView yearlyButton;
    private AppCompatTextView weeklyTipView;
    private AppCompatTextView subInfoView;//订阅信息字段

    public SubscribePanel(@NonNull Context context, @NonNull FakeViewParentLayout parent, @NonNull EditorView navigator) {
        super(context, parent);
        this.navigator = navigator;

        // The context must be an Activity; any other Context throws ClassCastException here.
        billingPresenter = new QueryController((Activity) context, this);

        setLayout(R.layout.sub_view);
    }

    @Override
    protected void findViews() {
        weeklyButton = (AppCompatTextView) findView(R.id.mtv_one);
        monthlyButton = (AppCompatTextView) findView(R.id.mtv_two);
        yearlyButton = (AppCompatTextView) findView(R.id.mtv_three);
        weeklyTipView = (AppCompatTextView) findView(R.id.atv_one_tip);
        subInfoView = (AppCompatTextView) findView(R.id.tv_sub_info);
    }

    @Override
    protected void initData() {
        // Passes "?" for all three prices and 3 as the day count, before any product query result
        // exists.
        showPrices(String.valueOf(3), "?", "?", "?");
    }

    private void showPrices(String days, String weeklyPrice, String monthlyPrice, String yearlyPrice) {
    }

    private void loadTopImages() {
        ImageLoader imageLoader = ImageLoader.INSTANCE;
        imageLoader.loadThumbnail(context, R.drawable.subscription_top_1, (ImageView) findView(R.id.iv_top), 0f);
        imageLoader.loadThumbnail(context, R.drawable.subscription_top_2, (ImageView) findView(R.id.iv_top_shadow), 0f);
    }

    /**
     * 订阅点位显示
     *
     * @param hasFreeTrial 是否有免费试用
     */
    private void setPlanVisibility(boolean hasFreeTrial) {
        // With a free trial, only the single trial entry shows and the three plan rows are GONE;
        // without one, the reverse. Example: hasFreeTrial=true gives mll_one VISIBLE and rl_week,
        // rl_month, rl_year GONE.
        findView(R.id.mll_one).setVisibility(hasFreeTrial ? View.VISIBLE : View.GONE);
        findView(R.id.rl_week).setVisibility(hasFreeTrial ? View.GONE : View.VISIBLE);
        findView(R.id.rl_month).setVisibility(hasFreeTrial ? View.GONE : View.VISIBLE);
        findView(R.id.rl_year).setVisibility(hasFreeTrial ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void bindListeners() {
        bindClicks(R.id.rl_week, R.id.rl_month, R.id.rl_year, R.id.mll_one, R.id.aiv_sub_close, R.id.atv_re_sub,
                R.id.atv_service, R.id.atv_police);
        TouchScaleHelper.attachPressEffect(findView(R.id.rl_week), 0.95f);
        TouchScaleHelper.attachPressEffect(findView(R.id.mll_one), 0.95f);
        TouchScaleHelper.attachPressEffect(findView(R.id.rl_month), 0.95f);
        TouchScaleHelper.attachPressEffect(findView(R.id.rl_year), 0.95f);
        TouchScaleHelper.attachPressEffect(findView(R.id.atv_re_sub), 0.95f);
        TouchScaleHelper.attachPressEffect(findView(R.id.aiv_sub_close), 0.95f);
        // One-shot listener: on the first layout pass it fixes the scroll area at three fifths of
        // the screen height, e.g. 2400 px gives 1440, then removes itself so the relayout from
        // setLayoutParams and later passes leave the height alone.
        contentView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                View sv_sub = findView(R.id.sv_sub);
                ViewGroup.LayoutParams layoutParams = sv_sub.getLayoutParams();
                layoutParams.height = (int) (ScreenUtils.getScreenHeight() * 3 / 5f);
                sv_sub.setLayoutParams(layoutParams);
                contentView().removeOnLayoutChangeListener(this);
            }
        });
    }

    @Override
    protected void setupLabels() {
        SystemUiHelper systemUiHelper = SystemUiHelper.INSTANCE;
        systemUiHelper.applyStatusBarMargin(findView(R.id.aiv_sub_close));
        systemUiHelper.applyStatusBarMargin(findView(R.id.tv_title));
    }

    @Override
    protected void onViewClick(View v) {
        int i = v.getId();
        // Monthly and yearly play their click here; weekly and the trial entry play it in their
        // own branch, so playClick runs once per plan click.
        if (i == R.id.rl_month || i == R.id.rl_year) {
            Analytics.skipReporter.playClick();
        }
        // The trial entry and the weekly row both buy the "weekly" product; the ids passed must
        // match the productId values handled in onConstItems and onNativeItems.
        if (i == R.id.mll_one || i == R.id.rl_week) {
            Analytics.skipReporter.playClick();
            billingPresenter.consumeSku("weekly");
        } else if (i == R.id.rl_month) {
            billingPresenter.consumeSku("monthly");
        } else if (i == R.id.rl_year) {
            billingPresenter.consumeSku("yearly");
        } else if (i == R.id.atv_re_sub) {
            Analytics.skipReporter.playClick();
            // Asks the controller to report the current purchase status rather than start a
            // purchase.
            billingPresenter.reportPurchaseStatus();
        } else if (i == R.id.aiv_sub_close) {
            Analytics.skipReporter.playClose();
            hide();
        } else if (i == R.id.atv_service) {
            //跳转服务协议
            navigator.onClickWeb(context.getString(R.string.index_menu_left_privacy), "https://www.studio.example/en/terms");
        } else if (i == R.id.atv_police) {
            //跳转隐私政策
            navigator.onClickWeb(context.getString(R.string.index_menu_left_clause), "https://www.studio.example/en/privacy");
        }
    }

    @Override
    public void onEnter() {
        super.onEnter();
        contentView().startAnimation(AnimationUtils.loadAnimation(context, R.anim.enter_from_right));
    }

    /**
     * 重写关闭逻辑，退出动画结束后再关闭
     *
     * @return boolean
     */
    @Override
    public boolean hide() {
        //如果当前动画正在进行中，则拦截点击事件
        if (contentView().getAnimation() != null) {
            // A close while the enter or exit animation is still running is swallowed, returning
            // true without a second slide-out.
            if (!contentView().getAnimation().hasEnded()) {
                return true;
            }
        }
        Animation animation_out = AnimationUtils.loadAnimation(context, R.anim.exit_to_right);
        animation_out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The base hide waits for the slide-out to end; callers get true immediately in
                // both paths.
                SubscribePanel.super.hide();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        contentView().startAnimation(animation_out);
        return true;
    }

    @Override
    public void onDestroy() {
        // Releases the billing controller before the base teardown.
        billingPresenter.release();
        super.onDestroy();
    }

    @Override
    public void onShow() {
        // Each show starts a new product query and resets to the three-plan layout; onConstItems
        // may then switch to the trial layout.
        billingPresenter.querySkuDetails();
        setPlanVisibility(false);
        loadTopImages();
        super.onShow();
    }

    // = 价格展示回调区
    @Override
    public void onConstItems(List goodsList) {
        // IS_USE_SUB suppresses the trial layout even when a matching offer exists.
        boolean useSub = SPConfig.IS_USE_SUB.value();
        boolean hasFreeTrial = false;
        String weeklyPrice = null;
        String monthlyPrice = null;
        String yearlyPrice = null;
        // 价格在商品之间沿用，未取到新价格时保留上一个
        String price = "";
        // goodsList must hold ProductDetails; the unchecked cast fails with ClassCastException on
        // any other element type.
        for (ProductDetails goods : (List<ProductDetails>) goodsList) {
            String newPrice;

            // 查询免费试用
            List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetailsList = goods.getSubscriptionOfferDetails();
            if (subscriptionOfferDetailsList != null) {
                for (ProductDetails.SubscriptionOfferDetails offer : subscriptionOfferDetailsList) {
                    // hasFreeTrial becomes true once any offer of any product carries offerId, and
                    // then stays true.
                    if (!hasFreeTrial && offerId.equals(offer.getOfferId())) {
                        hasFreeTrial = true;
                    }
                    List<ProductDetails.PricingPhase> pricingPhaseList = offer.getPricingPhases().getPricingPhaseList();
                    // price ends as the formatted price of the last phase of the last offer, so a
                    // product whose offer has a free phase and then a paid one shows the paid
                    // price. Example: phases "Free", "0.99" leave price "0.99".
                    for (ProductDetails.PricingPhase phase : pricingPhaseList) {
                        price = phase.getFormattedPrice();
                    }
                }
            }

            // 价格获取
            String productId = goods.getProductId();
            // Only the three known product ids update text; any other id is skipped here but still
            // feeds price and hasFreeTrial.
            switch (productId) {
                case "weekly":
                    newPrice = price;
                    weeklyPrice = newPrice;

                    weeklyTipView.setVisibility(View.VISIBLE);
                    // The weekly price fills both the tip line, through its format string, and the
                    // button, as the price followed by a slash and the week label.
                    weeklyTipView.setText(String.format(Locale.getDefault(), context.getString(R.string.subscribe_activity_tip_weeked_0_99), price));
                    weeklyButton.setText(String.format(Locale.getDefault(), "%s/%s", price, context.getString(R.string.subscribe_activity_bt_week)));
                    break;
                case "monthly":
                    newPrice = price;
                    monthlyPrice = newPrice;

                    monthlyButton.setText(String.format(Locale.getDefault(), "%s/%s", price, context.getString(R.string.subscribe_activity_bt_monthly)));
                    break;
                case "yearly":
                    newPrice = price;
                    yearlyPrice = newPrice;

                    yearlyButton.setText(String.format(Locale.getDefault(), "%s/%s", price, context.getString(R.string.subscribe_activity_bt_yearly)));
                    break;
                default:
                    break;
            }
        }
        // The trial layout needs both a matching offer and IS_USE_SUB false; otherwise the three
        // plans stay shown.
        setPlanVisibility(!useSub && hasFreeTrial);
        // Prices go to showPrices only when a weekly price was found; monthly or yearly may still
        // be null.
        if (!TextUtils.isEmpty(weeklyPrice)) {
            showPrices(String.valueOf(3), weeklyPrice, monthlyPrice, yearlyPrice);
        }
    }

    @Override
    public void onNativeItems(List purchases) {
        // purchases must be non-empty with a String product id first; an empty list throws
        // IndexOutOfBoundsException.
        EventTracker.logEventValue(context, context.getString(R.string.umeng_SUB_COUNT), "suk", (String) purchases.get(0));
        // Per-plan events and tokens are logged for the three known ids; other ids only get the
        // count event above.
        switch ((String) purchases.get(0)) {
            case "weekly":
                EventTracker.logEvent(context, "Sub_Freetrial");
                EventTracker.trackToken("an3izg");
                break;
            case "monthly":
                EventTracker.logEvent(context, "Sub_Month");
                EventTracker.trackToken("w9jumm");
                break;
            case "yearly":
                EventTracker.logEvent(context, "Sub_Year");
                EventTracker.trackToken("koe10r");
                break;
            default:
        }
        // Subscription state is saved before the navigator is told and the panel closes.
        SPConfig.setSubscribeState(true, true);
        navigator.onSubSuccess();
        hide();
    }

    @Override
    public void onNewItems(int resultCode, List list) {
        // Result 1 saves the subscribed state, closes and notifies the navigator; 0 keeps the
        // stored IS_USE_SUB value, passes false as the second flag and shows a failure toast; any
        // other code only shows a network toast.
        if (resultCode == 1) {
            SPConfig.setSubscribeState(true, true);
            hide();
            navigator.onSubSuccess();
        } else if (resultCode == 0) {
            SPConfig.setSubscribeState(SPConfig.IS_USE_SUB.getValue(), false);
            Toast.makeText(context, R.string.tip_subscribe_fail, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, R.string.tip_subscribe_network, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public BillingManager getDataSource() {
        // Returns the BillingManager held by SubscriptionRepo.INSTANCE.
        return SubscriptionRepo.INSTANCE.getBillingManager();
    }

}
