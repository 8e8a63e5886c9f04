/*
 * Shows a full-screen bottom sheet where the shopper picks a product spec and a quantity, then
 * passes the chosen inventory id and amount back to the goods detail screen. PropertyAdapter
 * reports each spec choice through onParamsReady or onParamsFailed. showMatchedProperty then finds
 * the GoodProperty whose parsed property map matches and fills in the price, stock, picture and
 * starting count, while resetView clears them. The fields specSelected, stock and count are shared
 * by those callbacks and by the plus, minus and confirm buttons. The confirm click sends a Message
 * to the handler only when all three allow it.
 */
package com.evsalio.lequan.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.evsalio.lequan.activity.GoodDetailActivity;
import com.evsalio.lequan.activity.R;
import com.evsalio.lequan.adapter.PropertyAdapter;
import com.evsalio.lequan.callback.ParamsListener;
import com.evsalio.lequan.entity.CommodityProperty;
import com.evsalio.lequan.entity.GoodProperty;
import com.evsalio.lequan.entity.InventoryProperty;
import com.evsalio.lequan.util.MapEqualUtils;
import com.evsalio.lequan.util.ParamUtils;
import com.evsalio.lequan.util.PriceFormatter;
import com.evsalio.lequan.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AddCartPopup extends PopupWindow implements ParamsListener {

    private Context context;

    private View contentView;

    private LinearLayout promptLayout;

    private RoundedImageView picImage;
    private TextView priceText;

    // 库存数量
    private TextView amountText;

    private TwinklingRefreshLayout refreshLayout;
    private WrapRecyclerView recyclerView;

    private PropertyAdapter cartAdapter;

    /**
     * Quantity row, inflated on its own and added as a footer of the recycler view so it scrolls
     * below the spec list; minusButton, plusButton and addNumText are looked up inside it, not in
     * contentView.
     */
    private View cartItemView;
    private ImageView minusButton;
    private ImageView plusButton;
    // 数量
    private TextView addNumText;

    private TextView addButton;

    /**
     * Id of the matched GoodProperty, set in showMatchedProperty and sent under the key
     * inventoryId; resetView does not clear it, so specSelected alone tells whether it belongs to
     * the current choice.
     */
    private String inventoryId;

    private DisplayImageOptions imageOptions;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Shown by resetView when no spec matches, and loaded as given, without the host prefix and
     * size suffix that showMatchedProperty adds.
     */
    private String defaultImageUrl;

    // 选择的商品数量
    private int count = 0;
    // 当前库存
    private int stock = 0;
    // 是否选择过商品规格
    private boolean specSelected = false;

    // 1.默认加入购物车  2.默认购买按钮
    private int mode;

    /**
     * All three lists go to PropertyAdapter; goodProperties is also scanned here, and a selection
     * matches an entry only when MapEqualUtils finds the reported params equal to that entry's
     * parsed property string.
     */
    private ArrayList<CommodityProperty> commodities;
    private ArrayList<GoodProperty> goodProperties;
    private ArrayList<InventoryProperty> inventories;

    /**
     * Receives one Message per confirmed choice, whose data holds inventoryId as a String and
     * addGoodsAmounts as an int.
     */
    private GoodDetailActivity.ActivityHandler handler;

    /**
     * The whole view tree is built at once by initView, so the lists and handler must be ready
     * before construction; mode also picks the confirm label and the message code.
     */
    public AddCartPopup(Context context, String defaultImageUrl, ArrayList<CommodityProperty> commodities,
                        ArrayList<GoodProperty> goodProperties, ArrayList<InventoryProperty> inventories,
                        GoodDetailActivity.ActivityHandler handler, int mode) {
        super(context);
        this.context = context;
        this.defaultImageUrl = defaultImageUrl;
        this.commodities = commodities;
        this.goodProperties = goodProperties;
        this.inventories = inventories;
        this.handler = handler;
        this.mode = mode;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the popup's own MATCH_PARENT width and height decide its
        // size rather than the root's layout params.
        contentView = inflater.inflate(R.layout.view_add_cart_prompt, null);
        setContentView(contentView);

        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);
        update();

        // Translucent black (alpha 0xb0) dims everything around the sheet, since the popup covers
        // the whole window.
        setBackgroundDrawable(new ColorDrawable(0xb0000000));

        Animation anim = AnimationUtils.loadAnimation(context,
                R.anim.popup_down_enter);

        // 加载图片
        imageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.image_loading_200_200)
                .showImageOnFail(R.drawable.image_loading_200_200)
                .resetViewBeforeLoading(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                .build();

        promptLayout = (LinearLayout) contentView.findViewById(R.id.layout_prompt);
        // Only the sheet slides in; the dimmed backdrop appears without animation.
        promptLayout.startAnimation(anim);

        picImage = (RoundedImageView) contentView.findViewById(R.id.riv_pic);
        priceText = (TextView) contentView.findViewById(R.id.tv_price);
        amountText = (TextView) contentView.findViewById(R.id.tv_amounts);
        refreshLayout = (TwinklingRefreshLayout) contentView.findViewById(R.id.refreshLayout);
        // Pure-scroll mode leaves only the elastic overscroll of the refresh layout around the
        // list.
        refreshLayout.setPureScrollModeOn(true);
        recyclerView = (WrapRecyclerView) contentView.findViewById(R.id.recyclerview);
        cartItemView = LayoutInflater.from(context).inflate(R.layout.item_cart_buy_view, null);
        LinearLayout.LayoutParams cartParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        cartItemView.setLayoutParams(cartParams);
        // The footer is added before setAdapter, so WrapRecyclerView wraps cartAdapter in a
        // HeaderFooterAdapter when it is set below.
        recyclerView.addFooterView(cartItemView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setFocusable(false);

        cartAdapter = new PropertyAdapter(context, commodities, goodProperties, inventories);
        // The popup listens for spec changes itself, and its onParamsReady and onParamsFailed
        // drive showMatchedProperty and resetView.
        cartAdapter.setOnSelectListener(this);
        recyclerView.setAdapter(cartAdapter);

        addNumText = (TextView) cartItemView.findViewById(R.id.tv_add_num);
        addButton = (TextView) contentView.findViewById(R.id.tv_add);
        if (mode == 1) {
            addButton.setText("确定加入");
        } else {
            addButton.setText("购买");
        }
        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in this order, so a missing spec is reported before empty stock,
                // and empty stock before a zero count; a matched spec with stock 0 gets count 0
                // but is caught by the stock check first.
                if (!specSelected) {
                    MyToast.showMessage(context, "请选择商品规则");
                } else if (stock < 1) {
                    MyToast.showMessage(context, "库存不足");
                } else if (count < 1) {
                    MyToast.showMessage(context, "请选择商品数量");
                } else {
                    Message msg = new Message();
                    Bundle b = new Bundle();
                    b.putString("inventoryId", inventoryId);
                    b.putInt("addGoodsAmounts", count);
                    msg.setData(b);
                    // Modes 1, 2 and 3 become the same what value, and any other mode sends 0.
                    if (mode == 1) {
                        msg.what = 1;
                    } else if (mode == 2) {
                        msg.what = 2;
                    } else if (mode == 3) {
                        msg.what = 3;
                    } else {
                        msg.what = 0;
                    }
                    handler.sendMessage(msg);
                    // The sheet closes only after a send; every failed check leaves it open.
                    dismissWithAnimation(context);
                }
            }
        });

        minusButton = (ImageView) cartItemView.findViewById(R.id.iv_minus);
        minusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The count never goes below 0, so with stock 0 or no spec this button does
                // nothing.
                if (count > 0) {
                    count = count - 1;
                    addNumText.setText(count + "");
                }
            }
        });
        plusButton = (ImageView) cartItemView.findViewById(R.id.iv_plus);
        plusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (specSelected) {
                    // The matched stock caps the count; with stock 3 the taps go 1, 2, 3, and a
                    // fourth tap shows the out-of-stock message.
                    if (count < stock) {
                        count = count + 1;
                        addNumText.setText(count + "");
                    } else {
                        MyToast.showMessage(context, "库存不足");
                    }
                } else {
                    MyToast.showMessage(context, "请选择商品规则");
                }
            }
        });

        // 设置点击非菜单区域关闭菜单
        contentView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The sheet's top edge in contentView coordinates, the same space as event.getY()
                // because the listener sits on contentView.
                int height = contentView
                        .findViewById(R.id.layout_prompt)
                        .getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismissWithAnimation(context);
                    }
                }
                // Returning true claims the down event, which is what makes the later ACTION_UP
                // arrive here; a release above the sheet's top, on the dimmed area, closes the
                // popup.
                return true;
            }
        });
    }

    /**
     * Starts the exit animation on the sheet and dismisses the popup 200 ms later; fillAfter holds
     * the sheet at its end position until then. Handler() binds to the calling thread's looper, so
     * this must run on a looper thread such as the UI thread that the listeners use. Returns the
     * current count as a string.
     */
    public String dismissWithAnimation(Context context) {
        // 加载动画
        Animation anim = AnimationUtils.loadAnimation(context,
                R.anim.popup_down_exit);
        anim.setFillAfter(true);
        promptLayout.startAnimation(anim);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 200);
        return count + "";
    }

    @Override
    public void onParamsReady(HashMap<String, String> params) {
        // Any blank value sends the view back to its reset state instead of matching; an empty map
        // has no blank values and goes on to matching.
        boolean isValid = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (!StringUtils.isNotBlank(entry.getValue())) {
                isValid = false;
            }
        }
        if (isValid) {
            showMatchedProperty(params);
        } else {
            resetView();
        }
    }

    @Override
    public void onParamsFailed(HashMap<String, String> params) {
        resetView();
    }

    /**
     * Scans goodProperties linearly, and the break means only the first matching entry fills the
     * view; specSelected is cleared first so that a failed search ends in resetView.
     */
    private void showMatchedProperty(HashMap<String, String> params) {
        specSelected = false;
        for (int i = 0; i < goodProperties.size(); i++) {
            GoodProperty gp = goodProperties.get(i);
            Map<String, String> m = ParamUtils.parseStringMap(gp.getProperty());
            if (!MapEqualUtils.mapsEqual(params, m)) {
                continue;
            }
            // 选择了某项
            specSelected = true;
            // 展示图片
            String imageUrl = gp.getImageUrl();
            if (StringUtils.isNotBlank(imageUrl)) {
                // The suffix goes before the file extension, e.g. "/p/a.jpg" becomes "/p/a_120x120.jpg".
                int dot = imageUrl.lastIndexOf('.');
                // A dot inside a directory name, as in /v1.2/a, comes before the last slash and
                // leaves the URL unchanged.
                String extUrl = dot > imageUrl.lastIndexOf('/')
                        ? imageUrl.substring(0, dot) + "_120x120" + imageUrl.substring(dot) : imageUrl;
                imageLoader.displayImage("http://img.shop.example" + extUrl, picImage, imageOptions);
            } else {
                imageLoader.displayImage("http://img.shop.example" + imageUrl, picImage, imageOptions);
            }
            // 价格
            int price = gp.getPrice();
            inventoryId = gp.getId();
            // The price is held as an integer in hundredths: 1990 divides to 19.9 before
            // PriceFormatter trims it, and the fullwidth yen sign goes in front.
            priceText.setText(new StringBuilder().append("\uffe5").append(PriceFormatter.trimTrailingZeros(price / 100d)).toString());
            stock = gp.getQuantity();
            amountText.setText(new StringBuilder().append("库存\uff1a").append(stock).toString());
            // A matched spec starts at quantity 1 when it has stock and at 0 otherwise, so
            // switching specs throws away the earlier count.
            if (stock > 0) {
                count = 1;
            } else {
                count = 0;
            }
            addNumText.setText(count + "");
            break;
        }
        if (!specSelected) {
            resetView();
        }
    }

    /**
     * Clears the choice after an incomplete or unmatched selection; until a new match, confirm
     * reports a missing spec and plus is refused.
     */
    private void resetView() {
        specSelected = false;
        stock = 0;
        if (StringUtils.isNotBlank(defaultImageUrl)) {
            imageLoader.displayImage(defaultImageUrl, picImage, imageOptions);
        } else {
            picImage.setImageDrawable(null);
        }
        priceText.setText("");
        amountText.setText("");
        count = 0;
        addNumText.setText(count + "");
    }

}
