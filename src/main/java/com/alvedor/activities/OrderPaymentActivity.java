package com.alvedor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.alvedor.adapter.CartItemAdapter;
import com.alvedor.adapter.TimeslotAdapter;
import com.alvedor.base.BaseActivity;
import com.alvedor.api.ApiClient;
import com.alvedor.api.ApiService;
import com.alvedor.api.ResponseCallback;
import com.alvedor.font.RadioButtonNunitoBold;
import com.alvedor.font.RadioButtonRegularNunito;
import com.alvedor.font.TextViewNunitoRegular;
import com.alvedor.model.Address;
import com.alvedor.model.Cart;
import com.alvedor.model.CartItem;
import com.alvedor.model.Order;
import com.alvedor.model.Store;
import com.alvedor.model.Timeslot;
import com.alvedor.util.AppUtils;
import com.alvedor.util.NoConnectionDialog;
import com.alvedor.util.PreferenceHelper;
import com.alvedor.util.ProgressHelper;
import com.alvedor.util.TipInputDialog;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;
import com.worksapp.sjfc.R;

import retrofit2.Call;
import retrofit2.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

/**
 * The activity itself is the click listener for the advanced date, advanced time and clear-tip
 * views. The separate actionClickListener field handles the discard-coupon icon, the time slot
 * row, the coupon row and the continue button.
 */
public class OrderPaymentActivity extends BaseActivity implements View.OnClickListener, PaymentResultListener {
    /**
     * Controls the date/time bottom sheet that showDatePicker and showTimePicker expand and that
     * onDateSelected, onTimeSelected or a tap on the sheet collapse.
     */
    BottomSheetBehavior bottomSheetBehavior;
    RelativeLayout bottomSheetLayout;
    RecyclerView dateTimeRecycler;
    /**
     * Holds the tag, which is the gateway name, of the checked payment radio button.
     * setupPaymentOptions checks the first button, so this is set whenever the store lists at
     * least one gateway. With no gateways it stays null and placeOrder refuses to continue.
     */
    String selectedGateway = null;
    /**
     * Either "delivery" or "pickup", changed only through setOrderType. It is sent with every cart
     * request and with the order.
     */
    String orderType = "delivery";
    /**
     * Replaced by the parsed "cart" object on each successful cart response, and null until the
     * first one arrives from the refreshCart call in onResume.
     */
    Cart cart;
    Store store;
    ImageView couponArrow, discardCouponImage, timeSlotArrow;
    private TextView couponDescriptionText, couponCodeText, offerDiscountText, addressText, nameText, addressTypeText, payableAmountText, totalPayText, couponValueText, orderValueText, remarksText, continueText, deliveryChargeText;
    TextView deliveryTimeText, deliveryButton, pickupButton, advancedDeliveryTimeText, advancedDeliveryDateText, advancedDeliveryLabel, deliveryNowLabel;
    TextView chooseDeliveryPickupText;
    RecyclerView cartItemsRecycler;
    private TextView backArrow;
    TextView changeAddressText, deliveryBoyTipText, rewardUsageText, clearTipText;
    private LinearLayout selectedAddressLayout, addAddressLayout, emptyCartLayout, couponSummaryLayout;
    LinearLayout deliveryChargesLayout, checkRewardLayout, rewardUsageLayout, tipLayout, progressLayout;
    private LinearLayout timeslotLayout, couponEntryLayout, offerDiscountLayout;
    LinearLayout advancedDeliveryLayout, deliverySelectionLayout;
    private LinearLayout orderDetailLayout;
    LinearLayout addressSectionLayout, timeSelectionLayout;
    NestedScrollView scrollView;
    RelativeLayout cartLayout, noLocationLayout;
    /**
     * Filled by loadTimeslots. While it is null, the time slot row, the date picker and the time
     * picker do nothing.
     */
    Timeslot[] timeslots;
    Address selectedAddress;
    RadioGroup tipRadioGroup;
    /**
     * Distance from the selected address to the store, computed in bindCart and compared directly
     * with the store's service area.
     */
    Float distanceToStore;
    CheckBox rewardCheckBox;
    /**
     * Tip sent to the server by refreshCart. It is set by a fixed tip button, by the custom tip
     * dialog or to 0 by the clear-tip link.
     */
    double tipAmount;
    View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Dispatches by view id for the views that were given this listener in onCreate.
            switch (view.getId()) {
                case R.id.img_discard_coupon:
                    // Discarding a coupon only reloads the cart through getCart and re-binds it;
                    // no coupon value is sent from this method.
                    loadCart();
                    break;
                case R.id.timeslotLinerLayout:
                    // Opens only when the store config exists and enables time slots; otherwise
                    // the row does nothing. It also does nothing until loadTimeslots has filled
                    // the timeslots field.
                    if (store.getConfig() != null && store.getConfig().isShow_timeslot() && timeslots != null) {
                        Intent timeslotIntent = new Intent(OrderPaymentActivity.this, TimeslotActivity.class);
                        // Passes every day, including disabled ones, together with the current
                        // date and times so the time slot screen can show the current choice. The
                        // list is rebuilt as an ArrayList so it can travel as an extra.
                        timeslotIntent.putExtra("timeslots", new ArrayList(Arrays.asList(timeslots)));
                        timeslotIntent.putExtra("delivery_date", deliveryDate);
                        timeslotIntent.putExtra("delivery_start_time", deliveryStartTime);
                        timeslotIntent.putExtra("delivery_end_time", deliveryEndTime);
                        // Uses request code 2001. onActivityResult matches the result code 2001 to
                        // read the chosen date and times back.
                        startActivityForResult(timeslotIntent, 2001);
                    }
                    break;
                case R.id.couponLinerLayout:
                    // The coupon screen opens only while no coupon is applied. Once a coupon is
                    // set, tapping the row does nothing and the discard icon is the only way to
                    // remove the coupon.
                    if (cart.getCoupon_code() == null) {
                        Intent intent = new Intent(OrderPaymentActivity.this, CouponActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.continue_txt:
                    placeOrder();
                    break;
            }
        }
    };
    /**
     * Holds no value in this class; it is declared null and never assigned.
     */
    Map<String, String> extraParams = null;
    private CartItemAdapter cartAdapter;
    /**
     * Set to true in submitOrder and back to false in every callback of the order request. While
     * it is true, placeOrder shows a message instead of submitting.
     */
    private boolean paymentInProgress;
    /**
     * Dates use the "yyyy-MM-dd" form and times use "HH:mm:ss", as the conversions throughout the
     * class show. placeOrder needs all three to be non-null.
     */
    String deliveryDate, deliveryStartTime, deliveryEndTime;
    CheckBox deliveryNowCheckBox, advancedDeliveryCheckBox;
    Calendar calendar = Calendar.getInstance();
    /**
     * Set to 1 when the deliver-now box is checked and to 0 when the advanced box is checked; it
     * is sent unchanged as a parameter of the order request.
     */
    int deliveryMode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_payment);
        // The tip group is built in code, not taken from the layout. It is created first because
        // setupTips fills it and the clear-tip handler calls clearCheck on it.
        tipRadioGroup = new RadioGroup(this);
        // Preloads the payment library's checkout resources early, using the application context.
        Checkout.preload(getApplicationContext());
        this.store = AppUtils.getStore(this);
        deliverySelectionLayout = findViewById(R.id.deliverySelectionLayout);
        chooseDeliveryPickupText = findViewById(R.id.txt_choose_delivery_pickup);
        // The delivery/pickup selector is shown only when the store config exists and enables
        // pickup. Otherwise it is hidden and the order type stays "delivery" unless a cart
        // response says otherwise.
        if(store.getConfig() != null && store.getConfig().isEnable_pickup()){

        }else{
            deliverySelectionLayout.setVisibility(View.GONE);
        }
        advancedDeliveryLayout = findViewById(R.id.advancedDeliveryDateTimeLayout);
        timeSelectionLayout = findViewById(R.id.linearTimeSelection);
        deliveryNowCheckBox = findViewById(R.id.checkbox_delivery_now);
        advancedDeliveryCheckBox = findViewById(R.id.checkbox_advanced_delivery_time);
        // Only checking a box has an effect. Unchecking a box directly leaves deliveryMode and the
        // other box as they were.
        deliveryNowCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b) {
                    advancedDeliveryLayout.setVisibility(View.GONE);
                    // Unchecking the other box fires its listener with false, which does nothing,
                    // so the two listeners cannot trigger each other in a loop.
                    advancedDeliveryCheckBox.setChecked(false);
                    deliveryMode = 1;
                }
            }
        });
        advancedDeliveryCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    deliveryNowCheckBox.setChecked(false);
                    advancedDeliveryLayout.setVisibility(View.VISIBLE);
                    deliveryMode = 0;
                }
            }
        });
        // The sheet hosts the date and time lists, and tapping the sheet itself collapses it when
        // it is expanded.
        bottomSheetLayout = (RelativeLayout) findViewById(R.id.bottomSheetDateTime);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);
        bottomSheetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        });
        // The same recycler is reused for both pickers; each picker swaps in its own adapter
        // before expanding the sheet.
        dateTimeRecycler = (RecyclerView) findViewById(R.id.dateTimeRecyclerView);
        dateTimeRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        addressSectionLayout = findViewById(R.id.linearAddressLayout);
        advancedDeliveryLabel = findViewById(R.id.txt_advanced_delivery_label);
        deliveryNowLabel = findViewById(R.id.txt_delivery_now_label);
        pickupButton = (TextView) findViewById(R.id.img_pickup);
        // Switching the type is followed by refreshCart so the server reprices the cart for
        // pickup. bindCart may then apply the delivery type returned by the server.
        pickupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setOrderType("pickup");
                refreshCart();
            }
        });
        deliveryButton = (TextView) findViewById(R.id.img_delivery);
        deliveryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setOrderType("delivery");
                refreshCart();
            }
        });
        noLocationLayout = (RelativeLayout) findViewById(R.id.noLocationFoundLayout);
        cartLayout = (RelativeLayout) findViewById(R.id.cartLayout);
        scrollView = (NestedScrollView) findViewById(R.id.nestedScroll);
        orderDetailLayout = (LinearLayout) findViewById(R.id.layoutGetOrderDetail);
        // Tapping the order summary header scrolls to the bottom of the page, where the totals are
        // shown.
        orderDetailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
        remarksText = (TextView) findViewById(R.id.txt_remarks);
        emptyCartLayout = (LinearLayout) findViewById(R.id.linearEmptycart);
        addAddressLayout = (LinearLayout) findViewById(R.id.addAddressLayout);
        // Opens the address list. When it closes, onResume reads the selected address again and
        // refreshes the cart.
        addAddressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getBaseContext(), AddressListActivity.class);
                intent.putExtra("hide_my_location", true);
                startActivity(intent);
            }
        });
        backArrow = (TextView) findViewById(R.id.txt_go_back);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView noLocationGoBackText = findViewById(R.id.txt_location_go_back);
        noLocationGoBackText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        progressLayout = (LinearLayout) findViewById(R.id.lyt_progress);
        selectedAddressLayout = (LinearLayout) findViewById(R.id.addressLayout);
        continueText = (TextView) findViewById(R.id.continue_txt);
        // The continue button goes through actionClickListener to placeOrder.
        continueText.setOnClickListener(actionClickListener);

        timeSlotArrow = findViewById(R.id.imgTimeSlotMoveArrow);
        deliveryTimeText = (TextView) findViewById(R.id.txt_delivery_time);
        // When the config exists and turns time slots off, the slot row text and arrow are hidden
        // and deliver-now is checked. When the config is null or slots are on, the now/advanced
        // choice is hidden and the slot row is used instead.
        if (store.getConfig() != null && !store.getConfig().isShow_timeslot()) {
            deliveryTimeText.setVisibility(View.GONE);
            timeSlotArrow.setVisibility(View.GONE);
            // The checkbox listeners are already set at this point, so this check also hides the
            // advanced layout and sets deliveryMode to 1.
            deliveryNowCheckBox.setChecked(true);
        }else{
            timeSelectionLayout.setVisibility(View.GONE);
        }

        addressTypeText = (TextView) findViewById(R.id.txt_address_type);
        nameText = (TextView) findViewById(R.id.txt_name);
        addressText = (TextView) findViewById(R.id.txt_address);
        changeAddressText = (TextView) findViewById(R.id.txt_add_change_address);
        changeAddressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getBaseContext(), AddressListActivity.class);
                intent.putExtra("hide_my_location", true);
                startActivity(intent);
            }
        });
        TextView editLocationTextView = findViewById(R.id.txt_edit_location);
        editLocationTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OrderPaymentActivity.this, AddressListActivity.class);
                intent.putExtra("hide_my_location", true);
                startActivity(intent);
            }
        });
        // Coupons
        couponDescriptionText = (TextView) findViewById(R.id.coupon_code_description);
        couponValueText = (TextView) findViewById(R.id.txt_coupon_value);
        couponCodeText = (TextView) findViewById(R.id.txt_coupon_code);
        couponValueText = (TextView) findViewById(R.id.txt_coupon_value);

        couponCodeText = (TextView) findViewById(R.id.txt_coupon_code);
        couponArrow = (ImageView) findViewById(R.id.img_coupon_arrow_forward);

        // The discard icon is visible only while a coupon is applied, because bindCart sets its
        // visibility from the coupon code.
        discardCouponImage = (ImageView) findViewById(R.id.img_discard_coupon);
        discardCouponImage.setOnClickListener(actionClickListener);

        offerDiscountLayout = (LinearLayout) findViewById(R.id.offerDiscountLayout);
        offerDiscountText = findViewById(R.id.txt_offer_discount);
        couponEntryLayout = (LinearLayout) findViewById(R.id.couponLinerLayout);
        couponEntryLayout.setOnClickListener(actionClickListener);

        // Time slot
        timeslotLayout = findViewById(R.id.timeslotLinerLayout);
        timeslotLayout.setOnClickListener(actionClickListener);
        // couponSummaryLayout is the discount row in the totals, separate from couponEntryLayout,
        // which is the row that opens the coupon screen.
        couponSummaryLayout = (LinearLayout) findViewById(R.id.couponLayout);
        orderValueText = (TextView) findViewById(R.id.actual_order_value);
        deliveryChargeText = (TextView) findViewById(R.id.txt_delivery_charge);
        deliveryChargesLayout = (LinearLayout) findViewById(R.id.layoutDeliveryCharges);

        payableAmountText = (TextView) findViewById(R.id.payable_amount);
        totalPayText = (TextView) findViewById(R.id.txt_total_pay);
        cartItemsRecycler = (RecyclerView) findViewById(R.id.cart_item_list_rv);

        // Both advanced texts route through the activity's onClick to open the date or time
        // picker.
        advancedDeliveryDateText = (TextView) findViewById(R.id.txt_advanced_delivery_date);
        advancedDeliveryDateText.setOnClickListener(this);
        advancedDeliveryTimeText = (TextView) findViewById(R.id.txt_advanced_delivery_time);
        advancedDeliveryTimeText.setOnClickListener(this);

        // Cart list recyclerview
        LinearLayoutManager cartLayoutManager = new LinearLayoutManager(this);
        cartLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        cartItemsRecycler.setLayoutManager(cartLayoutManager);
        // Lets the recycler skip a full re-measure when adapter contents change; the adapter is
        // still replaced after each cart response.
        cartItemsRecycler.setHasFixedSize(true);

        checkRewardLayout = findViewById(R.id.linearCheckReward);
        rewardUsageLayout = findViewById(R.id.rewardUsageLayout);
        checkRewardLayout = findViewById(R.id.linearCheckReward);
        rewardUsageText = (TextView) findViewById(R.id.txt_reward_usage);
        tipLayout = findViewById(R.id.layoutTip);
        deliveryBoyTipText = (TextView) findViewById(R.id.txt_dasher_tip);
        clearTipText = (TextView) findViewById(R.id.txt_clear_tip);
        clearTipText.setOnClickListener(this);
        rewardCheckBox = (CheckBox) findViewById(R.id.check_reward);
        // Each toggle reprices the cart. The box state is sent as "1" when checked and as null
        // otherwise, here and in every other cart and order request.
        rewardCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                refreshCart();
            }
        });
        // The payment buttons must exist before the user can continue, and the tip buttons before
        // a tip can be chosen.
        setupPaymentOptions();
        setupTips();

        // Applies the default "delivery" styling and labels to the buttons, which are all found
        // above by this point.
        setOrderType(orderType);
        // Starts the time slot request. When it succeeds, the first enabled slot is selected
        // automatically.
        loadTimeslots();
    }

    @Override
    public void onClick(View view) {
        // Handles the advanced date, the advanced time and the clear-tip views.
        switch (view.getId()) {
            case R.id.txt_advanced_delivery_date:
                showDatePicker();
                break;
            case R.id.txt_advanced_delivery_time:
                showTimePicker();
                break;
            case R.id.txt_clear_tip:
                // Clearing a tip resets the amount and unchecks every tip button. Unchecking fires
                // each button's listener with false, which restores the unselected style, and
                // refreshCart then reprices the cart without the tip.
                tipAmount = 0;
                tipRadioGroup.clearCheck();
                refreshCart();
                break;
        }
    }

    /**
     * Builds one radio button per store payment gateway. Each button uses the gateway id as its
     * view id and the gateway name as its tag, and that name is what startPayment later matches in
     * lowercase. A missing display name shows as empty text.
     */
    private void setupPaymentOptions() {
        LinearLayout paymentOptionsContainer = findViewById(R.id.payment_options);
        RadioGroup radioGroup = new RadioGroup(this);
        radioGroup.setOrientation(RadioGroup.VERTICAL);
        Store.PaymentGateway[] gateways = store.getPayment_gateways();
        int selectedOptionIndex = 0;
        for (Store.PaymentGateway gateway : gateways) {
            RadioButtonRegularNunito optionRadioButton = new RadioButtonRegularNunito(this);
            optionRadioButton.setButtonDrawable(getApplicationContext().getResources().getDrawable(R.drawable.radiobutton_selector));
            optionRadioButton.setId(gateway.getId());
            optionRadioButton.setTag(gateway.getName());
            optionRadioButton.setTextColor(getResources().getColor(R.color.main_color_grey_800));
            optionRadioButton.setPadding(15, 15, 15, 15);
            optionRadioButton.setText(gateway.getDisplay_name() != null ? gateway.getDisplay_name() : "");
            optionRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        // The tag holds the gateway name, so selectedGateway always mirrors the
                        // checked button.
                        selectedGateway = compoundButton.getTag().toString();
                    }
                }
            });
            // selectedOptionIndex works as a first-pass flag, so only the first gateway is
            // checked. Checking it before adding it to the group still fires the listener, which
            // sets selectedGateway.
            if (selectedOptionIndex == 0) {
                optionRadioButton.setChecked(true);
                selectedOptionIndex = 1;
            }
            radioGroup.addView(optionRadioButton);
        }
        paymentOptionsContainer.addView(radioGroup);
    }

    /**
     * Builds the tip buttons from store.getTips. Each button's view id is its index and its tag is
     * the raw tip string. An optional "Custom" button takes the next id, so tips ["10","20"] with
     * custom tips enabled give ids 0, 1 and 2.
     */
    private void setupTips() {
        LinearLayout layoutTips = findViewById(R.id.ll_tips);
        LinearLayout layoutTipsOption = findViewById(R.id.ll_tip_options);
        // Emptying the group first prevents duplicate buttons if this method runs again.
        tipRadioGroup.removeAllViews();
        if (store.getTips() != null && store.getTips().length > 0) {
            tipRadioGroup.setOrientation(RadioGroup.HORIZONTAL);
            layoutTips.setVisibility(View.VISIBLE);
            String[] tips = store.getTips();
            int counter = 0;
            for (String tip : tips) {
                RadioButtonNunitoBold optionRadioButton = new RadioButtonNunitoBold(this);
                optionRadioButton.setBackground(getApplicationContext().getResources().getDrawable(R.drawable.background_custom_radio_buttons_unselected_state));
                optionRadioButton.setId(counter);
                optionRadioButton.setTag(tip);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT,1.0f);
                params.setMarginEnd(30);
                optionRadioButton.setLayoutParams(params);
                optionRadioButton.setButtonDrawable(null);
                optionRadioButton.setTextColor(getResources().getColor(R.color.material_green_400));
                optionRadioButton.setPadding(70, 20, 70, 20);
                // A tip entry equal to "custom" in any case gets no currency prefix; every other
                // entry is shown as the currency followed by the formatted amount.
                if (!tip.equalsIgnoreCase("custom")) {
                    optionRadioButton.setText(store.getCurrency() + AppUtils.formatAmount(tip));
                } else {
                    optionRadioButton.setText(AppUtils.formatAmount(tip));
                }

                optionRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        tipRadioGroup.clearCheck();
                        if (b) {
                            // The tag is parsed as the amount, so tag "20" sets tipAmount to 20.0,
                            // and refreshCart then sends it to the server.
                            tipAmount = Double.parseDouble(compoundButton.getTag().toString());
                            refreshCart();
                            // The checked button gets the selected background and white text; the
                            // else branch returns it to green text on the unselected background.
                            compoundButton.setBackground(getApplicationContext().getResources().getDrawable(R.drawable.background_custom_radio_buttons_selected_state));
                            compoundButton.setTextColor(getApplicationContext().getResources().getColor(R.color.white));
                        } else {
                            compoundButton.setBackground(getApplicationContext().getResources().getDrawable(R.drawable.background_custom_radio_buttons_unselected_state));
                            compoundButton.setTextColor(getApplicationContext().getResources().getColor(R.color.material_green_400));
                        }
                    }
                });

                tipRadioGroup.addView(optionRadioButton);
                counter++;
            }

            // The custom button is added only inside the branch where fixed tips exist, so a store
            // without fixed tips offers no custom tip either. The config is read from a fresh
            // store lookup here.
            if (AppUtils.getStore(this) != null && AppUtils.getStore(this).getConfig() != null && AppUtils.getStore(this).getConfig().isCustom_tip()) {
                RadioButtonNunitoBold optionRadioButton = new RadioButtonNunitoBold(this);
                optionRadioButton.setBackground(getApplicationContext().getResources().getDrawable(R.drawable.background_custom_radio_buttons_unselected_state));
                optionRadioButton.setId(counter);
                optionRadioButton.setTag("custom");
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT,1.0f);
                params.setMarginEnd(30);
                optionRadioButton.setLayoutParams(params);
                optionRadioButton.setButtonDrawable(null);
                optionRadioButton.setTextColor(getResources().getColor(R.color.material_green_400));
                optionRadioButton.setPadding(70, 20, 70, 20);
                optionRadioButton.setText("Custom");
                optionRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        tipRadioGroup.clearCheck();
                        if (b) {
                            // The dialog supplies the amount. An entered 0 unchecks the buttons,
                            // and any value is then sent through refreshCart.
                            new TipInputDialog(OrderPaymentActivity.this) {
                                @Override
                                protected void onTipEntered(double amount) {
                                    tipAmount = amount;
                                    if (amount == 0)
                                        tipRadioGroup.clearCheck();
                                    refreshCart();
                                }
                            }.show();
                            // The button takes the selected style as soon as it is checked, before
                            // the user has entered any amount.
                            compoundButton.setBackground(getApplicationContext().getResources().getDrawable(R.drawable.background_custom_radio_buttons_selected_state));
                            compoundButton.setTextColor(getApplicationContext().getResources().getColor(R.color.white));
                        } else {
                            compoundButton.setBackground(getApplicationContext().getResources().getDrawable(R.drawable.background_custom_radio_buttons_unselected_state));
                            compoundButton.setTextColor(getApplicationContext().getResources().getColor(R.color.material_green_400));
                        }
                    }
                });
                tipRadioGroup.addView(optionRadioButton);
            }
            // The group is attached to the container only when tips exist; otherwise the section
            // is hidden and its container emptied.
            layoutTipsOption.addView(tipRadioGroup);
        } else {
            layoutTips.setVisibility(View.GONE);
            layoutTipsOption.removeAllViews();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The selected address is read from shared app state each time, so a choice made on the
        // address list screen shows up here.
        selectedAddress = AppUtils.getSelectedAddress(
                this);

        if (selectedAddress != null) {
            showAddress(selectedAddress);
            addAddressLayout.setVisibility(View.GONE);
            selectedAddressLayout.setVisibility(View.VISIBLE);
        } else {
            addAddressLayout.setVisibility(View.VISIBLE);
            selectedAddressLayout.setVisibility(View.GONE);
        }
        refreshCart();
    }

    /**
     * Joins the address into one line, adding ", " and each non-null part in the order landmark,
     * locality, city, state, pincode. For example, a street "1 Main St" with locality "Park" and
     * city "Town" gives "1 Main St, Park, Town". A null address leaves the views unchanged.
     */
    public void showAddress(Address address) {
        if (address != null) {
            String addressText = address.getAddress();
            addressTypeText.setText(address.getType());
            // The name and mobile number are joined with a single space.
            nameText.setText(address.getName() + " " + address.getMobile_no());
            if (address.getLandmark() != null) {
                addressText += ", " + address.getLandmark();
            }
            if (address.getLocality() != null) {
                addressText += ", " + address.getLocality();
            }
            if (address.getCity() != null) {
                addressText += ", " + address.getCity();
            }
            if (address.getState() != null) {
                addressText += ", " + address.getState();
            }
            if (address.getPincode() != null) {
                addressText += ", " + address.getPincode();
            }
            // The local addressText shadows the field, so the field is reached through this.
            this.addressText.setText(addressText);
        }
    }

    /**
     * Renders the current cart field into every summary view. It begins by reloading the store so
     * the currency and service area are current. Callers must have set cart before calling it.
     */
    private void bindCart() {
        store = AppUtils.getStore(this);
        // Each of the three values is seeded from the cart's current timeslot only while it is
        // still null, and each step appends to the row text. When all three are seeded here, the
        // row reads as date, start time, "To", end time, for example "05-Mar-2024 10:00 AM To
        // 11:00 AM".
        if (deliveryDate == null && cart.getCurrent_timeslot() != null) {
            deliveryDate = cart.getCurrent_timeslot().getDate();
            String convertedDate = AppUtils.convertDateFormat(deliveryDate, "yyyy-MM-dd", "dd-MMM-yyyy");
            deliveryTimeText.setText(convertedDate);
        }
        if (deliveryStartTime == null && cart.getCurrent_timeslot() != null) {
            deliveryStartTime = cart.getCurrent_timeslot().getStart_time();
            String convertedStartTime = AppUtils.convertDateFormat(deliveryStartTime, "HH:mm:ss", "hh:mm a");
            deliveryTimeText.setText(deliveryTimeText.getText().toString() + " " + convertedStartTime);
        }
        if (deliveryEndTime == null && cart.getCurrent_timeslot() != null) {
            deliveryEndTime = cart.getCurrent_timeslot().getEnd_time();
            String convertedEndTime = AppUtils.convertDateFormat(deliveryEndTime, "HH:mm:ss", "hh:mm a");
            deliveryTimeText.setText(deliveryTimeText.getText().toString() + " To " + convertedEndTime);
        }

        // The reward option appears only when the server reports reward points, and the count is
        // shown in the checkbox label.
        if (cart.getReward_points() != null) {
            checkRewardLayout.setVisibility(View.VISIBLE);
            rewardCheckBox.setText("Use Reward Points (" + cart.getReward_points() + ")");
        } else {
            checkRewardLayout.setVisibility(View.GONE);
        }

        if (cart.getReward_usage() != null) {
            rewardUsageLayout.setVisibility(View.VISIBLE);
            rewardUsageText.setText(cart.getReward_usage() + "");
        } else {
            rewardUsageLayout.setVisibility(View.GONE);
        }

        // A cart with at least one item shows the summary; a null or empty item list shows the
        // empty-cart layout instead.
        if (cart.getItems() != null && cart.getItems().size() > 0) {
            cartLayout.setVisibility(View.VISIBLE);
            emptyCartLayout.setVisibility(View.GONE);
            noLocationLayout.setVisibility(View.GONE);
            AppUtils.refreshCartState(OrderPaymentActivity.this);
            String currency = store.getCurrency();

            // The discount is hidden when null, blank or exactly "0". The test compares strings,
            // so only the exact text "0" counts as zero.
            if (cart.getOffer_discount() != null && cart.getOffer_discount().trim().length() > 0 && !cart.getOffer_discount().equals("0")) {
                offerDiscountLayout.setVisibility(View.VISIBLE);
                offerDiscountText.setText("-" + currency + cart.getOffer_discount());
            } else {
                offerDiscountLayout.setVisibility(View.GONE);
            }

            // The coupon discount row is shown for any non-null value, including a zero amount.
            if (cart.getCoupon_discount() != null) {
                couponSummaryLayout.setVisibility(View.VISIBLE);
                couponValueText.setText("-" + currency + cart.getCoupon_discount());
            } else {
                couponSummaryLayout.setVisibility(View.GONE);
            }

            if (cart.getCoupon_code() != null) {
                couponCodeText.setText(cart.getCoupon_code());
                couponDescriptionText.setVisibility(View.VISIBLE);
                couponArrow.setVisibility(View.GONE);
                discardCouponImage.setVisibility(View.VISIBLE);
            } else {
                couponArrow.setVisibility(View.VISIBLE);
                discardCouponImage.setVisibility(View.GONE);
                couponDescriptionText.setVisibility(View.GONE);
                couponCodeText.setText("Apply Coupon");
            }
            orderValueText.setText(currency + cart.getSub_total());
            // Set order type, important
            if (cart.getDelivery_type() != null) {
                setOrderType(cart.getDelivery_type().toLowerCase());
            }

            if (cart.getTax() != null) {
                LinearLayout taxLayout = findViewById(R.id.taxLayout);
                taxLayout.setVisibility(View.VISIBLE);
                // The tax rows are rebuilt from scratch on every bind, so repeated binds do not
                // stack duplicate rows.
                taxLayout.removeAllViews();
                for (Cart.Tax tax : cart.getTax()
                ) {
                    LinearLayout taxItemLayout = new LinearLayout(this);
                    TextViewNunitoRegular taxNameText = new TextViewNunitoRegular(this);
                    taxNameText.setText(tax.getName());
                    taxNameText.setTextColor(getResources().getColor(R.color.titleColor));
                    taxNameText.setTextSize(12);

                    TextViewNunitoRegular taxValueText = new TextViewNunitoRegular(this);
                    taxValueText.setText(currency + tax.getAmount());
                    taxValueText.setTextColor(getResources().getColor(R.color.titleColor));
                    taxValueText.setTextSize(12);

                    taxItemLayout.addView(taxNameText);
                    taxItemLayout.addView(taxValueText);

                    LinearLayout.LayoutParams taxNameParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    // Weight 1 lets the name take the free width, which pushes the amount to the
                    // right edge of the row.
                    taxNameParam.weight = 1;
                    taxNameText.setLayoutParams(taxNameParam);
                    taxLayout.addView(taxItemLayout);

                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    param.setMargins(0, 0, 0, 10);
                    taxItemLayout.setLayoutParams(param);
                }
            } else {
                LinearLayout taxLayout = findViewById(R.id.taxLayout);
                taxLayout.setVisibility(View.GONE);
                taxLayout.removeAllViews();
            }
            // A null or blank delivery charge hides the row and leaves the text as "0".
            if (cart.getDelivery_charges() != null && cart.getDelivery_charges().trim().length() > 0) {
                deliveryChargeText.setText(currency + cart.getDelivery_charges());
                deliveryChargesLayout.setVisibility(View.VISIBLE);
            } else {
                deliveryChargeText.setText("0");
                deliveryChargesLayout.setVisibility(View.GONE);
            }

            // The tip row and the clear-tip link appear only when the server reports a non-blank
            // tip.
            if (cart.getOrder_tip() != null && cart.getOrder_tip().trim().length() > 0) {
                deliveryBoyTipText.setText(currency + cart.getOrder_tip());
                clearTipText.setVisibility(View.VISIBLE);
                tipLayout.setVisibility(View.VISIBLE);
            } else {
                deliveryBoyTipText.setText("0");
                clearTipText.setVisibility(View.GONE);
                tipLayout.setVisibility(View.GONE);
            }

            // Both total views show the server's total; no amounts are added up on the device.
            payableAmountText.setText(currency + cart.getTotal());
            totalPayText.setText(currency + cart.getTotal());
        } else {

            cartLayout.setVisibility(View.GONE);
            noLocationLayout.setVisibility(View.GONE);
            emptyCartLayout.setVisibility(View.VISIBLE);
        }

        // This check runs last and regardless of the cart's contents, so it overrides the
        // visibility set above. When the distance exceeds the store's service area, the
        // no-location layout replaces both the cart and the empty-cart layouts.
        if (selectedAddress != null) {
            distanceToStore = AppUtils.calculateDistance(this, selectedAddress.getLatitude(), selectedAddress.getLongitude());
            if (distanceToStore > store.getService_area()) {
                //Not serviceable
                noLocationLayout.setVisibility(View.VISIBLE);
                cartLayout.setVisibility(View.GONE);
                emptyCartLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The checks run in this order: a payment method is chosen, an address exists for delivery, no
     * order is already pending, and all three delivery date/time values are set. Each failed check
     * shows a message and stops.
     */
    public void placeOrder() {
        if (this.selectedGateway == null) {
            Toast.makeText(this, "Please select payment method", Toast.LENGTH_LONG).show();
            return;
        }

        if (selectedAddress == null && orderType.equals("delivery")) {
            Toast.makeText(this, "Please select address", Toast.LENGTH_LONG).show();
            return;
        }

        if (paymentInProgress) {
            Toast.makeText(this, "Order already in process", Toast.LENGTH_LONG).show();
            return;
        }
        // The three values must be set even in deliver-now mode, although submitOrder then
        // replaces them with the current time.
        if (this.deliveryDate == null || this.deliveryStartTime == null || this.deliveryEndTime == null) {
            Toast.makeText(this, "Please select delivery date time", Toast.LENGTH_LONG).show();
            return;
        }
        String remarks = "";
        if (remarksText.getText() != null) {
            remarks = remarksText.getText().toString();
        }
        if (AppUtils.isNetworkAvailable(OrderPaymentActivity.this)) {
            String addressId = null;
            // For pickup without an address, addressId stays null and is passed along as null.
            if (selectedAddress != null) {
                addressId = String.valueOf(selectedAddress.getId());
            }
            startPayment(
                    AppUtils.getStore(this).getId(),
                    addressId,
                    AppUtils.getDeviceId(this),
                    selectedGateway,
                    remarks
            );
        } else {
            // With no network, a dialog is shown and nothing is sent.
            new NoConnectionDialog(this, false).show();
        }
    }

    /**
     * For a positive total, the lowercased gateway name chooses the path. Two cases open a payment
     * screen with the total, using request codes 510 and 511. "cod" submits directly with no
     * token, and "paytm" or any other name does nothing. A total of zero or less is always
     * submitted as "cod", whatever gateway is selected.
     */
    public void startPayment(int storeId, String addressId, String deviceId, String gateway, String remarks) {

        // gateway is non-null here, because placeOrder returns before calling this when no gateway
        // is selected.
        Log.i("gateway>>>>", gateway);
        if (cart.getTotal() > 0) {
            switch (gateway.toLowerCase()) {
                case "paystack":
                    Intent intent = new Intent(this, PayStackActivity.class);
                    intent.putExtra("amount", cart.getTotal());
                    startActivityForResult(intent, 510);
                    break;
                case "stripe":
                    Intent stripeIntent = new Intent(this, StripePayActivity.class);
                    stripeIntent.putExtra("amount", cart.getTotal());
                    startActivityForResult(stripeIntent, 511);
                    break;
                case "paytm":
                    break;
                case "cod":
                    submitOrder(storeId, addressId, deviceId, gateway, null, null, remarks);
                    break;
                default:
                    break;
            }
        } else {
            submitOrder(storeId, addressId, deviceId, "cod", null, null, remarks);
        }
    }


    @Override
    public void onPaymentSuccess(String s) {

    }

    @Override
    public void onPaymentError(int i, String s) {

    }

    /**
     * Sends the order and sets paymentInProgress until a callback arrives. paymentToken and
     * tokenType come from a payment screen's result and are null for direct submissions.
     */
    private void submitOrder(int store_id, String addressId, String deviceId, String paymentGatewayName, String paymentToken, String tokenType, String remarks) {
        showProgressDialog(OrderPaymentActivity.this, "Please wait...");
        paymentInProgress = true;

        // Deliver-now replaces the chosen slot with the current time as the start, and the start
        // plus the config delivery time in minutes as the end. It uses 30 minutes when the config
        // is absent or its value is 0 or less. For example, 14:10 with a delivery time of 45 gives
        // a start of 14:10:00 and an end of 14:55:00.
        if(deliveryNowCheckBox.isChecked()){
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String formattedDate = simpleDateFormat.format(Calendar.getInstance().getTime());
            this.deliveryDate = AppUtils.convertDateFormat(formattedDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
            this.deliveryStartTime = AppUtils.convertDateFormat(formattedDate, "yyyy-MM-dd HH:mm:ss", "HH:mm:ss");
            Calendar calendarNew = Calendar.getInstance();
            if(store.getConfig() != null && store.getConfig().getDelivery_time() > 0)
                calendarNew.add(Calendar.MINUTE, store.getConfig().getDelivery_time());
            else
                calendarNew.add(Calendar.MINUTE, 30);
            String finalEndDate = simpleDateFormat.format(calendarNew.getTime());
            // Only the time part of the end is kept, so an end that passes midnight (23:50 plus 30
            // gives 00:20:00) is still paired with today's date.
            this.deliveryEndTime = AppUtils.convertDateFormat(finalEndDate, "yyyy-MM-dd HH:mm:ss", "HH:mm:ss");
        }

        String rewardPoint = rewardCheckBox.isChecked() ? "1" : null;
        // The gateway name is lowercased before sending, and orderType and deliveryMode are sent
        // exactly as they are set on this screen.
        Call<JsonObject> call = ApiClient.create(ApiService.class).placeOrder("Bearer " + AppUtils.getAccessToken(this), store_id, addressId, deviceId, paymentGatewayName.toLowerCase(), deliveryDate, deliveryStartTime, deliveryEndTime, orderType,deliveryMode, rewardPoint, paymentToken, tokenType, remarks);
        call.enqueue(new ResponseCallback<JsonObject>(this, true) {
            @Override
            protected void onFailure(Throwable t) {
                // Every callback clears paymentInProgress, so the user can try again after a
                // failure.
                hideProgressDialog();
                paymentInProgress = false;
            }

            @Override
            protected void onError(Response<JsonObject> response) {
                hideProgressDialog();
                paymentInProgress = false;
                showProgress(false);
            }

            @Override
            protected void onSuccess(Response<JsonObject> response) {
                hideProgressDialog();
                paymentInProgress = false;
                showProgress(false);
                // The stored cart is cleared as soon as the request succeeds, before the response
                // body is validated.
                PreferenceHelper.saveToPreferences(OrderPaymentActivity.this, "cart", null);
                JsonObject json_response = response.body();
                if (AppUtils.isResponseValid(OrderPaymentActivity.this, json_response)) {
                    // The confirmed order is parsed from the response's "order" object.
                    Order order = AppUtils.fromJson(AppUtils.toJsonString(json_response.get("order").getAsJsonObject()), Order.class);
                    Order.OrderTotal[] orderTotals = order.getOrder_totals();
                    for (Order.OrderTotal ttl : orderTotals
                    ) {
                        if (ttl.getName().equalsIgnoreCase("total")) {
                            ttl.getAmount();
                            break;
                        }
                    }
                    // Finishing after starting the confirmation screen keeps back navigation from
                    // returning to checkout.
                    Intent intent = new Intent(OrderPaymentActivity.this, ConfirmedOrderActivity.class);
                    intent.putExtra("order", order);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * Controls the inline progress layout, which is separate from the progress dialog used during
     * order submission.
     */
    @Override
    public void showProgress(boolean show) {
        if (show) {
            progressLayout.setVisibility(View.VISIBLE);
            progressLayout.setAlpha(1.0f);
        } else {
            ProgressHelper.hide(progressLayout);
        }

    }

    /**
     * Sends an update for the item. When the item's current quantity plus quantity is zero or
     * less, a removal call is sent instead; for example, a current quantity of 1 and an argument
     * of -1 gives 0 and removes the item. Failures leave the screen unchanged.
     */
    public void updateCartItemQuantity(CartItem cartItem, int quantity) {

        String addressId = null;
        if (selectedAddress != null)
            addressId = String.valueOf(selectedAddress.getId());

        String rewardPoint = rewardCheckBox.isChecked() ? "1" : null;
        ApiService apiService = ApiClient.create(ApiService.class);
        Call<JsonObject> call = apiService.updateCartItem("Bearer " + AppUtils.getAccessToken(this), cartItem.getId(), quantity, AppUtils.getStore(OrderPaymentActivity.this).getId(), orderType, addressId, rewardPoint, AppUtils.getDeviceId(this));
        if (cartItem.getQuantity() + quantity <= 0) {
            // The removal request carries no address id, unlike the update request it replaces.
            call = apiService.removeCartItem("Bearer " + AppUtils.getAccessToken(this), cartItem.getId(), AppUtils.getStore(OrderPaymentActivity.this).getId(), orderType, rewardPoint, AppUtils.getDeviceId(this));
        }

        call.enqueue(new ResponseCallback<JsonObject>(this, false) {
            @Override
            protected void onFailure(Throwable t) {

            }

            @Override
            protected void onError(Response<JsonObject> response) {

            }

            @Override
            protected void onSuccess(Response<JsonObject> response) {
                JsonObject json_response = response.body();
                if (AppUtils.isResponseValid(OrderPaymentActivity.this, json_response)) {
                    // Each successful item change replaces the cart, saves it to preferences, and
                    // rebuilds the list adapter before binding.
                    OrderPaymentActivity.this.cart = AppUtils.fromJson(AppUtils.toJsonString(json_response.get("cart")), Cart.class);
                    PreferenceHelper.saveToPreferences(OrderPaymentActivity.this, "cart", cart);
                    cartAdapter = new CartItemAdapter(OrderPaymentActivity.this, OrderPaymentActivity.this, cart.getItems());
                    cartItemsRecycler.setAdapter(cartAdapter);
                    bindCart();
                }
            }
        });
    }

    /**
     * Removes the item outright with the current order type and reward flag. It handles its
     * response the same way as updateCartItemQuantity.
     */
    public void removeCartItem(CartItem cartItem) {

        String rewardPoint = rewardCheckBox.isChecked() ? "1" : null;
        Call<JsonObject> call = ApiClient.create(ApiService.class).removeCartItem("Bearer " + AppUtils.getAccessToken(this), cartItem.getId(), AppUtils.getStore(OrderPaymentActivity.this).getId(), orderType, rewardPoint, AppUtils.getDeviceId(this));
        call.enqueue(new ResponseCallback<JsonObject>(this, false) {
            @Override
            protected void onFailure(Throwable t) {

            }

            @Override
            protected void onError(Response<JsonObject> response) {

            }

            @Override
            protected void onSuccess(Response<JsonObject> response) {
                JsonObject json_response = response.body();
                if (AppUtils.isResponseValid(OrderPaymentActivity.this, json_response)) {
                    OrderPaymentActivity.this.cart = AppUtils.fromJson(AppUtils.toJsonString(json_response.get("cart")), Cart.class);
                    PreferenceHelper.saveToPreferences(OrderPaymentActivity.this, "cart", cart);
                    cartAdapter = new CartItemAdapter(OrderPaymentActivity.this, OrderPaymentActivity.this, cart.getItems());
                    cartItemsRecycler.setAdapter(cartAdapter);
                    bindCart();
                }
            }
        });
    }


    /**
     * Asks the server to reprice the cart with the current tip, order type, reward flag and
     * address. Unlike the item calls, it does not save the cart to preferences. Failures are
     * ignored, so the previous cart stays on screen.
     */
    public void refreshCart() {
        String addressId = null;
        if (selectedAddress != null)
            addressId = String.valueOf(selectedAddress.getId());

        String rewardPoint = rewardCheckBox.isChecked() ? "1" : null;
        Call<JsonObject> call = ApiClient.create(ApiService.class).refreshCart("Bearer " + AppUtils.getAccessToken(this), AppUtils.getStore(OrderPaymentActivity.this).getId(), tipAmount, orderType, rewardPoint, addressId, AppUtils.getDeviceId(this));
        call.enqueue(new ResponseCallback<JsonObject>(this, false) {
            @Override
            protected void onFailure(Throwable t) {

            }

            @Override
            protected void onError(Response<JsonObject> response) {

            }

            @Override
            protected void onSuccess(Response<JsonObject> response) {
                JsonObject json_response = response.body();
                if (AppUtils.isResponseValid(OrderPaymentActivity.this, json_response)) {
                    OrderPaymentActivity.this.cart = AppUtils.fromJson(AppUtils.toJsonString(json_response.get("cart")), Cart.class);
                    cartAdapter = new CartItemAdapter(OrderPaymentActivity.this, OrderPaymentActivity.this, cart.getItems());
                    cartItemsRecycler.setAdapter(cartAdapter);
                    bindCart();
                }
            }
        });
    }

    /**
     * Fetches the cart with only the store and device, so the tip, order type and reward flag are
     * not sent. It saves and binds the result but keeps the existing list adapter.
     */
    public void loadCart() {
        Call<JsonObject> call = ApiClient.create(ApiService.class).getCart("Bearer " + AppUtils.getAccessToken(this), AppUtils.getStore(OrderPaymentActivity.this).getId(),AppUtils.getDeviceId(this));
        call.enqueue(new ResponseCallback<JsonObject>(this, false) {
            @Override
            protected void onFailure(Throwable t) {

            }

            @Override
            protected void onError(Response<JsonObject> response) {

            }

            @Override
            protected void onSuccess(Response<JsonObject> response) {
                JsonObject json_response = response.body();
                if (AppUtils.isResponseValid(OrderPaymentActivity.this, json_response)) {
                    OrderPaymentActivity.this.cart = AppUtils.fromJson(AppUtils.toJsonString(json_response.get("cart")), Cart.class);
                    PreferenceHelper.saveToPreferences(OrderPaymentActivity.this, "cart", cart);
                    bindCart();
                }
            }
        });
    }

    /**
     * The first two branches test only the result code. A result code of 2001 carries the date and
     * times chosen on the time slot screen, and 23111 carries a token and token type from a
     * payment screen. Request code 510 with RESULT_OK submits with only a token.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 2001) {
            // The row text is rebuilt as date, start and "To" end, the same form used by bindCart
            // and selectFirstAvailableSlot.
            this.deliveryDate = data.getStringExtra("delivery_date");
            String date = AppUtils.convertDateFormat(this.deliveryDate, "yyyy-MM-dd", "dd-MMM-yyyy");
            deliveryTimeText.setText(date);
            this.deliveryStartTime = data.getStringExtra("delivery_start_time");
            String startTime = AppUtils.convertDateFormat(this.deliveryStartTime, "HH:mm:ss", "hh:mm a");
            deliveryTimeText.setText(deliveryTimeText.getText().toString() + " " + startTime);

            this.deliveryEndTime = data.getStringExtra("delivery_end_time");
            String endTime = AppUtils.convertDateFormat(this.deliveryEndTime, "HH:mm:ss", "hh:mm a");
            deliveryTimeText.setText(deliveryTimeText.getText().toString() + " To " + endTime);

        } else if (resultCode == 23111) {
            String addressId = null;
            if (selectedAddress != null)
                addressId = String.valueOf(selectedAddress.getId());
            submitOrder(
                    AppUtils.getStore(this).getId(),
                    addressId,
                    AppUtils.getDeviceId(this),
                    selectedGateway,
                    data.getStringExtra("token"),
                    data.getStringExtra("token_type"),
                    remarksText.getText().toString()
            );

        } else if (requestCode == 510 && resultCode == RESULT_OK) {
            String addressId = null;
            if (selectedAddress != null)
                addressId = String.valueOf(selectedAddress.getId());
            submitOrder(
                    AppUtils.getStore(this).getId(),
                    addressId,
                    AppUtils.getDeviceId(this),
                    selectedGateway,
                    data.getStringExtra("token"),
                    null,
                    remarksText.getText().toString()
            );
        }
    }

    /**
     * Loads the store's days and slots, showing inline progress until any callback arrives. A
     * response without a "timeslots" key leaves timeslots null, which keeps the pickers and the
     * slot row inactive.
     */
    private void loadTimeslots() {
        showProgress(true);
        ApiService apiService = ApiClient.create(ApiService.class);
        Store store = AppUtils.getStore(this);
        Call<JsonObject> callTimeslot = apiService.getTimeslots(AppUtils.getAccessToken(OrderPaymentActivity.this), store.getId(), AppUtils.getDeviceId(this));
        callTimeslot.enqueue(new ResponseCallback<JsonObject>(this, true, false) {
            @Override
            protected void onFailure(Throwable t) {
                showProgress(false);
            }

            @Override
            protected void onError(Response<JsonObject> response) {
                showProgress(false);
            }

            @Override
            protected void onSuccess(Response<JsonObject> response) {
                showProgress(false);
                JsonObject json_response = response.body();
                if (AppUtils.isResponseValid(OrderPaymentActivity.this, json_response)) {
                    if (AppUtils.hasKey(json_response, "timeslots")) {
                        OrderPaymentActivity.this.timeslots = AppUtils.fromJson(AppUtils.toJsonString(json_response.get("timeslots").getAsJsonArray()), Timeslot[].class);
                        // On arrival, the first enabled slot becomes the selection.
                        selectFirstAvailableSlot(timeslots);
                    }
                }
            }
        });
    }

    /**
     * Picks the first enabled slot on the first enabled day. It sets the date, start and end
     * fields and the display texts unconditionally, replacing any values bindCart seeded. For
     * example, with day 1 disabled and day 2 slots [disabled, enabled 10:00-11:00], day 2 from
     * 10:00 to 11:00 is chosen. If nothing is enabled, the fields are left as they were.
     */
    private void selectFirstAvailableSlot(Timeslot[] timeslots) {
        for (int i = 0; i < timeslots.length; i++) {
            if (timeslots[i].isDisable()) continue;
            Timeslot.Slot[] slots = timeslots[i].getSlots();
            // disable stays true for a day with no enabled slot, so the outer loop moves on to the
            // next day.
            boolean disable = true;
            if (slots.length > 0) {
                for (int j = 0; j < slots.length; j++) {
                    if (!slots[j].isDisable()) {
                        deliveryDate = timeslots[i].getDate();
                        String convertedDeliveryDate = AppUtils.convertDateFormat(deliveryDate, "yyyy-MM-dd", "dd-MMM-yyyy");
                        advancedDeliveryDateText.setText(convertedDeliveryDate);
                        deliveryTimeText.setText(convertedDeliveryDate);
                        deliveryStartTime = slots[j].getStart_time();
                        String startTime = AppUtils.convertDateFormat(deliveryStartTime, "HH:mm:ss", "hh:mm a");
                        advancedDeliveryTimeText.setText(startTime);
                        deliveryTimeText.setText(deliveryTimeText.getText().toString() + " " + startTime);

                        deliveryEndTime = slots[j].getEnd_time();
                        String endTime = AppUtils.convertDateFormat(deliveryEndTime, "HH:mm:ss", "hh:mm a");
                        deliveryTimeText.setText(deliveryTimeText.getText().toString() + " To " + endTime);

                        // This is always false at this point because the branch was entered for an
                        // enabled slot, so the outer loop stops after this day.
                        disable = slots[j].isDisable();
                        break;
                    }
                }
            }
            if (!disable) {
                break;
            }
        }
    }

    /**
     * Matches case-insensitively and changes nothing for any other value. Pickup hides the address
     * section and relabels the now/advanced options. It does not reprice the cart, so callers call
     * refreshCart when needed.
     */
    public void setOrderType(String orderType) {
        if (orderType.equalsIgnoreCase("delivery")) {
            deliveryButton.setSelected(true);
            deliveryButton.setTextColor(getResources().getColor(R.color.white));
            pickupButton.setTextColor(getResources().getColor(R.color.black));
            pickupButton.setSelected(false);
            this.orderType = "delivery";
            addressSectionLayout.setVisibility(View.VISIBLE);
            advancedDeliveryLabel.setText("ADVANCED DELIVERY");
            deliveryNowLabel.setText("DELIVERY");
            chooseDeliveryPickupText.setText("Select Delivery");
        } else if (orderType.equalsIgnoreCase("pickup")) {
            deliveryButton.setTextColor(getResources().getColor(R.color.black));
            deliveryButton.setSelected(false);
            pickupButton.setSelected(true);
            pickupButton.setTextColor(getResources().getColor(R.color.white));
            this.orderType = "pickup";
            addressSectionLayout.setVisibility(View.GONE);
            advancedDeliveryLabel.setText("ADVANCED PICK UP");
            deliveryNowLabel.setText("PICK UP");
            chooseDeliveryPickupText.setText("Select Pickup");
        }
    }

    /**
     * Only enabled days are offered. When none are enabled, or the time slots have not loaded, the
     * sheet is not opened.
     */
    private void showDatePicker() {
        // Guard for the case where loadTimeslots has not yet produced days.
        if (timeslots == null) {
            return;
        }
        ArrayList<Timeslot> filtered = new ArrayList<>();
        for (int i = 0; i < timeslots.length; i++) {
            if (!timeslots[i].isDisable()) {
                filtered.add(timeslots[i]);
            }
        }
        if (filtered.size() > 0) {
            Timeslot[] filteredTimeSlots = new Timeslot[filtered.size()];
            // The adapter runs in "date" mode over the enabled days only; the time list argument
            // is null.
            TimeslotAdapter adapter = new TimeslotAdapter(this, "date", filtered.toArray(filteredTimeSlots), null);
            dateTimeRecycler.setAdapter(adapter);
            // The sheet is expanded only if it is not already, so a repeat tap just swaps the
            // adapter.
            if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }
    }

    private void showTimePicker() {
        // Times depend on the chosen day, so both the days and deliveryDate must be set before the
        // picker can open.
        if (timeslots == null || deliveryDate == null) {
            return;
        }
        // The scan does not stop at a match, so if several entries shared the chosen date, the
        // last one with enabled slots would set the adapter.
        for (int i = 0; i < timeslots.length; i++) {
            Timeslot.Slot[] slots = timeslots[i].getSlots();
            // Only slots on deliveryDate are considered, and the sheet stays closed when none of
            // them is enabled, or before the time slots and deliveryDate are set.
            if (deliveryDate.equalsIgnoreCase(timeslots[i].getDate())) {
                if (slots.length > 0) {
                    ArrayList<Timeslot.Slot> filtered = new ArrayList<>();
                    for (int j = 0; j < slots.length; j++) {
                        if (!slots[j].isDisable()) {
                            filtered.add(slots[j]);
                        }
                    }
                    if (filtered.size() > 0) {
                        Timeslot.Slot[] filteredSlotsArray = new Timeslot.Slot[filtered.size()];
                        // The adapter runs in "time" mode over the enabled slots of the chosen
                        // day; the day array argument is null.
                        TimeslotAdapter adapter = new TimeslotAdapter(this, "time", null, filtered.toArray(filteredSlotsArray));
                        dateTimeRecycler.setAdapter(adapter);
                        if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores the day ("yyyy-MM-dd"), collapses the sheet, and takes the first enabled slot of that
     * day as the start and end. If that day has no enabled slot, the start and end keep their
     * earlier values. timeslots must be non-null when this runs. Neither this method nor
     * onTimeSelected is called within this class.
     */
    public void onDateSelected(String date) {
        deliveryDate = date;
        advancedDeliveryDateText.setText(AppUtils.convertDateFormat(deliveryDate, "yyyy-MM-dd", "dd-MMM-yyyy"));
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        for (int i = 0; i < timeslots.length; i++) {
            Timeslot.Slot[] slots = timeslots[i].getSlots();

            // disable is reset for each day, and the loop ends after the matching day yields an
            // enabled slot.
            boolean disable = true;
            if (deliveryDate.equalsIgnoreCase(timeslots[i].getDate())) {
                if (slots.length > 0) {
                    for (int j = 0; j < slots.length; j++) {
                        if (!slots[j].isDisable()) {
                            deliveryStartTime = slots[j].getStart_time();
                            deliveryEndTime = slots[j].getEnd_time();
                            // Only the advanced time text is updated here; the slot row text from
                            // selectFirstAvailableSlot is left as it was.
                            advancedDeliveryTimeText.setText(AppUtils.convertDateFormat(slots[j].getStart_time(), "HH:mm:ss", "hh:mm a"));
                            disable = slots[j].isDisable();
                            break;
                        }
                    }
                    if (!disable) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Stores the given start and end as they are ("HH:mm:ss" judging by the conversion), shows the
     * start in 12-hour form and collapses the sheet.
     */
    public void onTimeSelected(String time, String endTime) {
        this.deliveryStartTime = time;
        this.deliveryEndTime = endTime;
        advancedDeliveryTimeText.setText(AppUtils.convertDateFormat(time, "HH:mm:ss", "hh:mm a"));
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }
}
