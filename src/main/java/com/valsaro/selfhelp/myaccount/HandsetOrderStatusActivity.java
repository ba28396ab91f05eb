/*
 * Loads a handset order status list once when the activity is created, shows it as a summary list,
 * and switches to a detail screen for the tapped order. The data callback only posts a message to
 * mHandler, so the view work runs on the thread that created the handler. On success the handler
 * fills mOrders and shows the list; on error it puts the error message into the loading view. The
 * adapter and the detail header both read mOrders by position and fill rows through
 * populateOrderStatus. The summary and detail screens are two layouts toggled by visibility, and
 * isDetailView lets the back key return from the detail screen to the summary instead of closing
 * the activity.
 */
package com.valsaro.selfhelp.myaccount;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valsaro.selfhelp.R;
import com.valsaro.selfhelp.data.DataException;
import com.valsaro.selfhelp.data.DataManager;
import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.data.DataRequest;
import com.valsaro.selfhelp.data.metrics.Metrics;
import com.valsaro.selfhelp.data.model.HandsetOrderStatusData;
import com.valsaro.selfhelp.utils.Utils;
import com.valsaro.selfhelp.utils.WiFiMonitor;
import com.valsaro.selfhelp.view.control.LoadingView;

import java.util.ArrayList;

/**
 * Presents the handset order status list and the details of a selected order.
 */
public class HandsetOrderStatusActivity extends Activity implements 
       DataRequest.DataRequestCallback, AdapterView.OnItemClickListener {

    /**
     * List on the summary screen; the adapter binds each of its rows from mOrders.
     */
    private ListView mOrderStatusList;
    private OrderStatusAdapter mAdapter;

    /**
     * These two screens are shown one at a time: each show method sets one VISIBLE and the other
     * GONE.
     */
    private LinearLayout mOrdersummaryScreen;
    private LinearLayout mOrderDetailScreen;

    private LoadingView mLoadingView;   // Shown while the request is in progress; the current message also indicates progress (success or failure).

    /**
     * Message codes sent from onDataRequestFinished to mHandler; msg.obj carries the DataObject on
     * success and the DataException on error.
     */
    private static final int HSOS_EVENTS_SUCCESS = 1;
    private static final int HSOS_EVENTS_ERROR = 2;
   
    /**
     * True only after showOrderDetail; the back key clears it and returns to the summary instead
     * of finishing.
     */
    private boolean isDetailView;

    /**
     * Backing store for the adapter, filled by displaySuccessState and indexed by list position in
     * onItemClick, so positions must match the adapter's rows.
     */
    private final ArrayList<HandsetOrderStatusData.HandsetOrderStatus> mOrders = new ArrayList<HandsetOrderStatusData.HandsetOrderStatus>();


    /**
     * Built while the activity is constructed, so handleMessage runs on that thread and may touch
     * views; any code other than the two constants is ignored.
     */
    private final Handler mHandler = new Handler() {
                
                @Override
        public void handleMessage(Message msg) {
                        switch (msg.what) {
                                case HSOS_EVENTS_SUCCESS:                                       
                                        displaySuccessState((HandsetOrderStatusData) msg.obj);
                                        break;
                                case HSOS_EVENTS_ERROR:
                                        // The loading view switches to its error state with the
                                        // exception's user message; the summary list is never made
                                        // visible.
                                        mLoadingView.setErrorState(((DataException)msg.obj).getUserMessage());
                                        break;
                        }
        }
    };

    /**
     * Called when the activity is first created. Responsible for initializing the UI.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // The title feature must be requested before setContentView, because the window refuses
        // feature requests once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.handset_order_status_activity);

        mLoadingView = (LoadingView)findViewById(R.id.loading_view);    // The loading/error message view.
        
        mOrdersummaryScreen = (LinearLayout)findViewById(R.id.order_summary_screen);
        mOrderDetailScreen = (LinearLayout)findViewById(R.id.order_detail_screen);

        
        // Setup adapter for the listview.
        mAdapter = new OrderStatusAdapter(this);
        // Retrieve actual list and assign the adapter to it.
        mOrderStatusList = (ListView) findViewById(R.id.order_status_list);
        // Allow focusable views inside the list items.
        mOrderStatusList.setItemsCanFocus(true);
        mOrderStatusList.setAdapter(mAdapter);
        mOrderStatusList.setOnItemClickListener(this);

        // Starts from an empty list, so the request made below is the only source of rows.
        mOrders.clear();
        // Wi-Fi monitoring is started here as well as in onResume; onPause pairs with it.
        WiFiMonitor.onResume();
        // The request is made once per creation; onResume does not request again, so coming back
        // to the activity keeps the current list.
        requestData();
        
        // Records a page view for the summary screen once per creation.
        Metrics.addPageMetric("MAM", "ORDER_STATUS");
        
    }


    @Override
    public void onPause() {
        super.onPause();
        WiFiMonitor.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
        WiFiMonitor.onResume();
    }

    /**
     * Requests the handset order status data and shows the loading state.
     */
    private void requestData() {
        // The result comes back through onDataRequestFinished. The loading state set here stays
        // until a success or error message replaces it.
        DataManager.requestHandsetOrderStatusData(this);
        mLoadingView.setLoadingState(R.string.loading_account);
    }


    private void showOrderSummaryScreen() {

        // Makes the list re-read mOrders. This is needed after addAll because the adapter keeps no
        // copy of its own, and it also runs when the back key returns from the detail screen.
        mAdapter.notifyDataSetChanged();
        // Data loaded, display the summary list and hide the loading message.
        mLoadingView.hide();

        mOrdersummaryScreen.setVisibility(View.VISIBLE);
        mOrderDetailScreen.setVisibility(View.GONE);    

    }
    
    /**
     * populate the order status screen
     */
    private void populateOrderStatusView(HandsetOrderStatusData.HandsetOrderStatus hsos) {
        // The detail screen reuses the summary row layout at its top, so the same
        // populateOrderStatus fills it.
        View view = mOrderDetailScreen.findViewById(R.id.order_summary_row);
        populateOrderStatus(hsos, view);
    }

    /**
     * populate the shipping info section on the view
     */
    protected void populateShippingInfoView(HandsetOrderStatusData.HandsetOrderStatus hsos) {
        // Blank defaults keep the tracking line and the link checks below working when the details
        // have no number or URL.
        String trackingNbr="";
        String url="";
        HandsetOrderStatusData.HandsetOrderShippingDetails hsosDetail = hsos.getHandsetOrderShippingDetails();
        TextView shippingInfoItem;
        SpannableStringBuilder text = new SpannableStringBuilder();
        shippingInfoItem = (TextView) findViewById(R.id.order_shipping_info_item);
        // With a carrier name, four lines are built: carrier, estimated delivery, tracking number
        // and carrier contact, each label followed by a space even when its value is absent.
        // Without a carrier name, only a single estimated delivery line is shown.
        if (!Utils.isBlank(hsosDetail.getCarrierName())) {
            text.clear();
            text.append(this.getString(R.string.hsos_carrier));
            text.append(' ');
            
            if (!Utils.isBlank(hsosDetail.getCarrierName())) {
                text.append(hsosDetail.getCarrierName());
            }

            text.append('\n');
            text.append(this.getString(R.string.hsos_ed));
            text.append(' ');
            
            if (hsosDetail.getEstimatedDelivery() != null) {
                text.append(Utils.format(hsosDetail.getEstimatedDelivery()));
            }
            if (!Utils.isBlank(hsosDetail.getTrackingNumber())) {
                trackingNbr = hsosDetail.getTrackingNumber();
            }

            if (!Utils.isBlank(hsosDetail.getCarrierURL())) {
                url = hsosDetail.getCarrierURL();
            }
            
            text.append('\n');
            text.append(this.getString(R.string.hsos_tracking));
            text.append(' ');
            text.append(trackingNbr);
            text.append('\n');
            text.append(this.getString(R.string.hsos_carrier_ctnum));
            text.append(' ');
            
            if (!Utils.isBlank(hsosDetail.getContactInfo())) {
                text.append(hsosDetail.getContactInfo());
            }
            shippingInfoItem.setText(text);
            
            if ((Utils.isNotEmpty(trackingNbr)) && (url.length() > 4) && ((url.substring(0, 4)).equalsIgnoreCase("http"))) {
                Utils.linkify(shippingInfoItem, trackingNbr, url);
            }
            else if((Utils.isNotEmpty(trackingNbr)) && url.length()> 3 &&((url.substring(0, 3)).equalsIgnoreCase("www")))
            {
                StringBuilder urlStr = new StringBuilder(url);
                urlStr.insert(0, "http://");
                Utils.linkify(shippingInfoItem, trackingNbr, urlStr.toString());
            }
        }
        else {
            text.clear();
            text.append(this.getString(R.string.hsos_ed_date));
            text.append(' ');
            if (hsosDetail.getEstimatedDelivery() != null) {
                text.append(Utils.format(hsosDetail.getEstimatedDelivery()));
            }
            shippingInfoItem.setText(text);
        }
    }

    /**
     * populate the order details section on the view
     */
    protected void populateOrderDetailsView(HandsetOrderStatusData.HandsetOrderStatus hsos) {
        HandsetOrderStatusData.HandsetOrderDetails hd = hsos.getHandsetOrderDetails();
        ArrayList<HandsetOrderStatusData.HandsetOrderDetail> orderItem = hd.getDetails();
        LinearLayout orderDetailsLL = (LinearLayout) findViewById(R.id.order_details_items_ll);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        String compMSISDN = "";
        // Cleared first, so opening another order does not stack its rows under the previous
        // order's rows.
        orderDetailsLL.removeAllViews();
        SpannableStringBuilder text = new SpannableStringBuilder();
        // With no items, a single not-available row is shown, built from the same item layout.
        if (orderItem.size() < 1) {
            View separatorView = inflater.inflate(R.layout.handset_order_detail_item, null);
            TextView orderDetails = (TextView) separatorView.findViewById(R.id.item_title);
            text.clear();
            text.append(this.getString(R.string.not_available));
            orderDetails.setText(text);
            orderDetailsLL.addView(separatorView);
        }
        else {
            // A header row is added each time an item's MSISDN differs from the previous item's.
            // For example, MSISDNs A, A, B give header A, item, item, header B, item; an A
            // appearing again later would get a second header.
            for (int i = 0; i < orderItem.size(); i++) {
                text.clear();
                // Add a line header whenever the MSISDN changes
                if (!compMSISDN.equals(orderItem.get(i).getMSISDN())) {
                    // Every header except the first gets a leading newline to space the groups
                    // apart.
                    if (!Utils.isBlank(compMSISDN)) {
                        text.append("\n");
                    }
                    // When the MSISDN equals this value, the header row is still added but holds
                    // no number.
                    if (!"0000000000".equals(orderItem.get(i).getMSISDN())) {
                        text.append(PhoneNumberUtils.formatNumber(orderItem.get(i).getMSISDN()));
                    }
                    
                    View view = inflater.inflate(R.layout.handset_order_detail_item, null);
                    TextView msisdnTv = (TextView) view.findViewById(R.id.item_title);
                    TextView orderDetailsPrice = (TextView) view.findViewById(R.id.item_detail); //NOSONAR
                    // Header rows show only the number, so their price column is hidden.
                    orderDetailsPrice.setVisibility(View.GONE);
                    msisdnTv.setText(text);
                    orderDetailsLL.addView(view);
                    compMSISDN = orderItem.get(i).getMSISDN();
                }
                text.clear();
                // An item line is the quantity, a space, then the description. The price goes in
                // the second column after the currency symbol.
                text.append(Integer.toString(orderItem.get(i).getQuantity()));
                text.append(' ');
                if (!Utils.isBlank(orderItem.get(i).getDescription())) {
                    text.append(orderItem.get(i).getDescription());
                }
                View detailView = inflater.inflate(R.layout.handset_order_detail_item, null);
                TextView orderDetails = (TextView) detailView.findViewById(R.id.item_title);
                TextView orderDetailsPrice = (TextView) detailView.findViewById(R.id.item_detail); //NOSONAR
                orderDetails.setText(text);
                text.clear();
                text.append(this.getString(R.string.currency_symbol));
                // The price is a float turned into text with Float.toString before
                // Utils.checkForCents gets it, so 5.0 arrives as "5.0".
                text.append(Utils.checkForCents(Float.toString(orderItem.get(i).getPrice())));
                orderDetailsPrice.setText(text);
                orderDetailsLL.addView(detailView);
            }
        }
    }

    /**
     * populate the order history section on the view
     */
    protected void populateOrderHistoryView(HandsetOrderStatusData.HandsetOrderStatus hsos) {
        HandsetOrderStatusData.HandsetOrderHistory hh = hsos.getHandsetOrderHistory();
        ArrayList<HandsetOrderStatusData.HandsetOrderHistoryItem> historyItem = hh.getHistoryItems();
        TextView historyDetail = (TextView) findViewById(R.id.order_history_item);
        SpannableStringBuilder text = new SpannableStringBuilder();
        // With no history items, a not-available line is shown. Otherwise there is one line per
        // event (date, space, event type), joined by newlines with none after the last.
        if (historyItem.size() == 0) {
            text.clear();
            text.append(this.getString(R.string.not_available));
        }
        else {
            for (int j = 0; j < historyItem.size(); j++) {
                if (j != 0) {
                    text.append('\n');
                }
                if (historyItem.get(j).getEventDate() != null) {
                    text.append(Utils.format(historyItem.get(j).getEventDate()));
                }
                text.append(' ');
                if (!Utils.isBlank(historyItem.get(j).getEventType())) {
                    text.append(historyItem.get(j).getEventType());
                }
            }
        }
        historyDetail.setText(text);
    }

    private void showOrderDetail() {
        // The flag is set before the screens switch, so the back key knows to return to the
        // summary.
        isDetailView = true;
        mOrdersummaryScreen.setVisibility(View.GONE);
        mOrderDetailScreen.setVisibility(View.VISIBLE);
        ((ScrollView) findViewById(R.id.scroll_detail_content)).scrollTo(0, 0);
        // Records the detail page separately from the summary page.
        Metrics.addPageMetric("MAM", "ORDER_STATUS_DETAIL");
    }


    /**
     * Handle successful retrieval of data. Display the order summary list.
     */
    private void displaySuccessState(HandsetOrderStatusData data) {
        // A null result calls nothing, so the loading state stays on screen.
        if (data != null) {
            if (data.getHandsetOrderStatusList().size() > 0) {
            // Rows are appended to whatever mOrders already holds; then the list is refreshed and
            // shown.
            mOrders.addAll(data.getHandsetOrderStatusList());
            showOrderSummaryScreen();
            }
            else {
                // Empty list: the summary content and the detail screen are hidden, and the
                // loading view becomes a no-active-order message.
                mOrdersummaryScreen.findViewById(R.id.summary_content).setVisibility(View.GONE);
                mOrderDetailScreen.setVisibility(View.GONE);
                // Data loaded, display error that there is no active order for the account
                mLoadingView.setErrorState(this.getString(R.string.no_active_order));
            }
        }
    }

    /**
     * Rows are views of mOrders. Count, item and id all come from it by position, and the position
     * also serves as the id.
     */
    public class OrderStatusAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;

        public OrderStatusAdapter(Context context) {
            // Cache the LayoutInflater to avoid asking for a new one each time.
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return mOrders.size();
        }

        public Object getItem(int position) {
            return mOrders.get(position);
        }

        public long getItemId(int position) {
            // Items have no stable IDs; the position is used.
            return position;
        }

        /**
         * Reuses a recycled row when the list supplies one and inflates a new one otherwise.
         * Either way every field is rebound, which is why populateOrderStatus sets or clears each
         * view rather than only setting the filled ones.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView == null) {
                view = mInflater.inflate(R.layout.handset_order_row, parent, false);
            } else {
                view = convertView;
            }
            bindView(view, position);
            return view;
        }

        private void bindView(View view, int position) {
            HandsetOrderStatusData.HandsetOrderStatus hsos = (HandsetOrderStatusData.HandsetOrderStatus) mOrders.get(position);
            populateOrderStatus(hsos, view);
        }
    }

    /**
     * Fills all four detail sections for the tapped order before making the detail screen visible;
     * position indexes mOrders directly, matching the adapter.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            HandsetOrderStatusData.HandsetOrderStatus hsos = (HandsetOrderStatusData.HandsetOrderStatus) mOrders.get(position);
            populateOrderStatusView(hsos);
            populateShippingInfoView(hsos);
            populateOrderDetailsView(hsos);
            populateOrderHistoryView(hsos);
            showOrderDetail();
    }

    @Override
    public void onDataRequestFinished(DataObject.DataObjectType request, DataObject data, DataException exception) {
        // Only posts a message, and the handler does the view work on its own thread. A non-null
        // exception takes precedence even when data is also passed.
        if(exception!=null){
                 mHandler.sendMessage(Message.obtain(mHandler, HSOS_EVENTS_ERROR, exception)); //NOSONAR
            }else{              
                     mHandler.sendMessage(Message.obtain(mHandler, HSOS_EVENTS_SUCCESS, data)); //NOSONAR
            }       
    }
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){ 
                boolean handled;
        switch (keyCode) { 
            case KeyEvent.KEYCODE_BACK: 
               // Back on the detail screen returns to the summary and consumes the key. Back on
               // the summary calls finish and then, with no break, falls into default, so the
               // framework's own handling also runs and decides the return value.
               if(isDetailView){
                          isDetailView = false;
                          showOrderSummaryScreen();
                           handled = true;
                           break;
                }
               else{
            	   finish();
                }
            default: 
                handled = super.onKeyDown(keyCode, event); 
        } 
                return handled; 
    }
    
    /**
     * This is shared by the list rows and the summary row at the top of the detail screen, so both
     * layouts must contain these view ids. Status and MSISDN are cleared when blank. The
     * order number always gets text, using a placeholder when it is missing.
     */
    private void populateOrderStatus(HandsetOrderStatusData.HandsetOrderStatus hsos, View view){
            // Order Date
              if(hsos.getOrderDate() == null){
                      ((TextView) view.findViewById(R.id.order_summary_date)).setText("Missing Date:");
              }else{
                      ((TextView) view.findViewById(R.id.order_summary_date)).setText(Utils.format(hsos.getOrderDate()) + ":");
              }
              // Order Status
              if (!Utils.isBlank(hsos.getOrderStatus())) {
                      ((TextView) view.findViewById(R.id.order_summary_status)).setText(hsos.getOrderStatus());
              } else {
                      ((TextView) view.findViewById(R.id.order_summary_status)).setText("");
              }
              // Order MSISDN
              if (!Utils.isBlank(hsos.getMSISDN())) {
                      ((TextView) view.findViewById(R.id.order_summary_msisdn)).setText(PhoneNumberUtils.formatNumber(hsos.getMSISDN()));             
              } else {
                      ((TextView) view.findViewById(R.id.order_summary_msisdn)).setText("");
              }
              // Order Number
              if (!Utils.isBlank(hsos.getOrderNumber())) {
                      ((TextView) view.findViewById(R.id.order_summary_order_number)).setText(this.getString(R.string.hsos_order_number) + " " + hsos.getOrderNumber());                        
              }
              else {
                      ((TextView) view.findViewById(R.id.order_summary_order_number)).setText(this.getString(R.string.hsos_order_number) + " " + this.getString(R.string.not_available));                  
              }
              // Multiple Item indicator
              if (hsos.getHandsetOrderDetails().getDetails().size()> 1) {
                      ((TextView) view.findViewById(R.id.order_summary_multiple_items)).setVisibility(View.VISIBLE);
              }
              else {
                      ((TextView) view.findViewById(R.id.order_summary_multiple_items)).setVisibility(View.GONE);
              }
              // Gift purchase
              if (hsos.isGiftIndicator()) {
                      ((TextView) view.findViewById(R.id.order_summary_gift)).setVisibility(View.VISIBLE);            
              }
              else {
                      ((TextView) view.findViewById(R.id.order_summary_gift)).setVisibility(View.GONE);
              }        
    }
}
