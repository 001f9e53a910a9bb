/*
 * Shows one train order's details and lets the user pay for it, refund a ticket or start changing
 * one. On create it reads the order id from the launching intent and asks TrainController for the
 * order. OrderDetailListener then fills the header, prices and pay button, and
 * generateTicketsForDisplay links each ticket to the change or refund orders that followed it, so
 * TicketListAdapter can draw one row per passenger with matching remarks and fees. A refund runs
 * in a fixed order against the shared mSelectTicket and mCaptchaCode: fetch a captcha, enter it,
 * get a refund quote, then send the refund. Paying picks a channel, fetches pay data, hands it to
 * Alipay or UnionPay, confirms with the server and reloads the order, as a submitted refund also
 * does.
 */
package com.jalvetix.smeclient.train;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jalvetix.common.BaseListAdapter;
import com.jalvetix.core.ControllerListener;
import com.jalvetix.core.Response;
import com.jalvetix.pay.PayUtil;
import com.jalvetix.pay.alipay.AlipayCallback;
import com.jalvetix.product.sme.TrainClientService;
import com.jalvetix.sme.R;
import com.jalvetix.smeclient.common.BaseActivity;
import com.jalvetix.smeclient.common.NoScrollableListView;
import com.jalvetix.smeclient.control.SmeCache;
import com.jalvetix.smeclient.control.TrainController;
import com.jalvetix.smeclient.database.Place;
import com.jalvetix.smeclient.user.OrderListActivity;
import com.jalvetix.smeclient.util.DialogUtils;
import com.jalvetix.smeclient.util.Util;
import com.jalvetix.train.domain.OrderTicket;
import com.jalvetix.train.domain.TrainOrder;
import com.jalvetix.train.domain.TrainTicket;
import com.jalvetix.train.response.GetOrderDetailResponse;
import com.jalvetix.train.response.GetRefundInfoResponse;
import com.jalvetix.train.response.PayInfoResponse;
import com.jalvetix.train.response.RefundVerifycodeResponse;
import com.jalvetix.util.Logger;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;

/**
 * Implements OnClickListener only for the refund/change rules expander that initView wires up;
 * every other click goes through an inner listener class.
 */
public class TrainOrderDetailActivity extends BaseActivity implements OnClickListener{

	public static final String EXTRA_ACTION_BAR_TITLE = "action_bar_title";

	/**
	 * Ticket status codes compared with Ticket.getStatusCode(). getView picks a row layout from
	 * them, and it treats A21 like ENDORSING and A11 like REFUNDING.
	 */
	private static final String TRAIN_TICKET_STATUS_CODE_ENDORSED = "B2";
	private static final String TRAIN_TICKET_STATUS_CODE_REFUNDED = "B1";
	private static final String TRAIN_TICKET_STATUS_CODE_ENDORSING = "A2";
	private static final String TRAIN_TICKET_STATUS_CODE_REFUNDING = "A1";
	/**
	 * Order type strings compared with a related ticket's type, which generateRelatedOrderTicket
	 * copies from the related order.
	 */
	private static final String TRAIN_TICKET_TYPE_REFUND = "SME_TRAIN_REFUND_ORDER";
	private static final String TRAIN_TICKET_TYPE_CHANGE = "SME_TRAIN_CHANGE_ORDER";
	private static final String TRAIN_TICKET_STATUS_CODE_ENDORSE_FAILAR = "93";
	private static final String TRAIN_TICKET_STATUS_CODE_REFUND_FAILAR = "92";
	private static final String TRAIN_TICKET_STATUS_CODE_SUCCESS = "5";
	private static final String TRAIN_TICKET_STATUS_CODE_ENDORSING_A21 = "A21";
	private static final String TRAIN_TICKET_STATUS_CODE_REFUNDING_A11 = "A11";

	/**
	 * Created along with the activity on the main thread, so runnables posted to it from
	 * decodeVerifyCodeText's worker thread run on the UI thread.
	 */
	private Handler mHandler =  new Handler();
	/**
	 * Built on the first refund and reused after that. Its isShowing state decides whether captcha
	 * results and load failures still reach mVerifyCodeView.
	 */
	private Dialog mVerifyCodeDialog;
	/**
	 * Rebuilt for every refund quote, because its message carries that quote's policy, fee and
	 * refund amount.
	 */
	private Dialog mRefundInfoDialog;

	/**
	 * Captcha text saved when the refund quote is requested and sent again with the final refund
	 * request, so both requests carry the same code.
	 */
	private String mCaptchaCode;//验证码
	private VerifyCodeView mVerifyCodeView;
	private EditText mVerifyCodeEdit;
	/**
	 * Order id from the launching intent. The detail request and the payment confirmation both use
	 * it, and so does aliPay.
	 */
	private String mOrderId;
	/**
	 * Order number from the launching intent, shown only in the header text.
	 */
	private String mOrderNumber;
	/**
	 * Order code of the ticket whose refund was last started from a row's refund button.
	 */
	private String mSelectOrderCode;
	/**
	 * This is the ticket that the refund dialog, captcha refresh and refund request act on.
	 * Pressing a row's refund button sets it to the ticket that row's expander set on the button.
	 */
	private TrainOrder.Ticket mSelectTicket;

	/**
	 * Passenger list. The adapter is attached in initView and attached again after each detail
	 * load.
	 */
	private NoScrollableListView mPassengerListView;
	private TicketListAdapter mTicketListAdapter;
	private Button mPayButton;
	/**
	 * Replaced by a new instance each time the pay channel dialog opens.
	 */
	private PayChannelDialogListener mPayChannelDialogListener;
	private RelativeLayout mCancelOrChangeInfoLayout;//退改签规则页面布局
	private LinearLayout mCancelOrChangeInfoButtonLayout;//退改签规则按钮

	/**
	 * Order from the last successful detail load; null until then. List rows, the SMS menu, the
	 * pay dialog and the rules expander all read it.
	 */
	private TrainOrder mOrder;

	/**
	 * Turns each TrainTicket into a passenger row. The layout depends on the ticket's own status
	 * and rcControlFlag and on the type and status of the one or two orders linked after it. The
	 * row's buttons start the refund flow or the change flow.
	 */
	private class TicketListAdapter extends BaseListAdapter<TrainTicket> {

		private Drawable mDownDrawable;
		private Drawable mUpDrawable;

		public TicketListAdapter (final Context context) {
			super(context);
			// Each arrow drawable's bounds are set to its intrinsic size, because a drawable used
			// as a compound drawable is drawn only within bounds set beforehand.
			final Drawable downDrawable = getResources().getDrawable(R.drawable.down_arrow);
			downDrawable.setBounds(0, 0, downDrawable.getIntrinsicWidth(), downDrawable.getIntrinsicHeight());
			final Drawable upDrawable = getResources().getDrawable(R.drawable.up_arrow);
			upDrawable.setBounds(0, 0, upDrawable.getIntrinsicWidth(), upDrawable.getIntrinsicHeight());
			mDownDrawable = downDrawable;
			mUpDrawable = upDrawable;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call, so each row starts from the layout defaults,
			// and grey colours or hidden blocks set for one ticket do not carry over to another.
			convertView = getLayoutInflater().inflate(R.layout.train_ticket_list_item, null);
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			if (viewHolder == null) {
				viewHolder = new ViewHolder();
				viewHolder.mPassengerName = (TextView) convertView.findViewById(R.id.passenger_name_text);
				viewHolder.mIdNo = (TextView) convertView.findViewById(R.id.passenger_id_no);
				viewHolder.mRefundResignLayout = (LinearLayout) convertView.findViewById(R.id.refund_resign_layout);
				viewHolder.mRefundResignText = (TextView) convertView.findViewById(R.id.refund_resign_text);
				viewHolder.mRefundResignImage = (ImageView) convertView.findViewById(R.id.refund_resign_image);
				viewHolder.mRefundBtnLayout = (RelativeLayout) convertView.findViewById(R.id.refund_button_layout);
				viewHolder.mRefundBtn = (Button) convertView.findViewById(R.id.refund_button);
				viewHolder.mTicketMsgFirstLayout = (RelativeLayout) convertView.findViewById(R.id.ticket_msg_first_layout);
				viewHolder.mTicketMsgSecondLayout = (RelativeLayout) convertView.findViewById(R.id.ticket_msg_second_layout);
				viewHolder.mSeatNumberText = (TextView) convertView.findViewById(R.id.seat_number_text);
				viewHolder.mSeatTypeText = (TextView) convertView.findViewById(R.id.seat_type_text);
				viewHolder.mEndorseBtn = (Button)convertView.findViewById(R.id.endorse_button);
				viewHolder.mResignMsgLayout = (RelativeLayout) convertView.findViewById(R.id.resign_msg_layout);
				viewHolder.mTicketMsgLayout = (RelativeLayout) convertView.findViewById(R.id.ticket_msg_layout);
				viewHolder.mSubMsgContent = (TextView)convertView.findViewById(R.id.sub_msg_content);
				viewHolder.mRefundMsgLayout = (RelativeLayout) convertView.findViewById(R.id.refund_msg_layout);
				viewHolder.mRefundFeeText = (TextView)convertView.findViewById(R.id.refund_fee_content);
				viewHolder.mRefundStatusText = (TextView) convertView.findViewById(R.id.refund_status_text);
				viewHolder.mResignFeeLayout = (RelativeLayout)convertView.findViewById(R.id.resign_fee_layout);
				viewHolder.mResignStatusContent = (TextView) convertView.findViewById(R.id.resign_status_content);
				viewHolder.mResignMsgTitleText = (TextView) convertView.findViewById(R.id.resign_msg_title_text);
				viewHolder.mEndorseFeeText = (TextView) convertView.findViewById(R.id.endorse_fee_text);
				viewHolder.mResignInfoLayout = (RelativeLayout)convertView.findViewById(R.id.resign_info_layout);
				viewHolder.mResignSeatInfoLayout = (RelativeLayout)convertView.findViewById(R.id.resign_seat_info_layout);
				viewHolder.mResignSeatNumberText = (TextView)convertView.findViewById(R.id.resign_seat_number_text);
				viewHolder.mResignSeatTypeText = (TextView)convertView.findViewById(R.id.resign_seat_type_text);
				convertView.setTag(viewHolder);
			}
			// The order's segment is captured for the change button, which needs the departure
			// date and both station names.
			final TrainOrder.Segment orderTrain = mOrder.getSegment();
			final ViewHolder finalViewHolder = viewHolder;
			final TrainTicket trainTicket = (TrainTicket) getItem(position);
			finalViewHolder.mPassengerName.setText(trainTicket.getTicket().getPassengerName());
			finalViewHolder.mIdNo.setText(trainTicket.getTicket().getPassengerCertificateCode());

			// The related ticket is the first ticket of a later change or refund order that points
			// back at this ticket; the sub-related ticket follows the related ticket in the same
			// way. Both are null when no such order exists.
			final TrainTicket relatedOrderTicket = trainTicket.getRelatedTrainTicket();
			TrainTicket subRelatedOrderTicket = null;
			if(relatedOrderTicket != null){
				subRelatedOrderTicket = relatedOrderTicket.getRelatedTrainTicket();
			}

			// Issued tickets whose rcControlFlag is "1" or "2" keep the refund/change expander.
			// With "2" the row still opens, but the refund and change buttons only show the toast
			// about going to the station.
			if (trainTicket.getTicket().getStatusCode().equals(TRAIN_TICKET_STATUS_CODE_SUCCESS) && (trainTicket.getTicket().getRcControlFlag().equals("1") || trainTicket.getTicket().getRcControlFlag().equals("2") )){
				// A change order for this ticket whose status name is 已取消 (cancelled): the row
				// turns grey and shows the cancelled change's time, train and status, plus a price
				// difference taken from that order's total.
				if(relatedOrderTicket != null && relatedOrderTicket.getTicket().getType().equals(TRAIN_TICKET_TYPE_CHANGE)
						 && relatedOrderTicket.getTicket().getStatusName().equals("已取消")){
					//改签单取消的情况
					finalViewHolder.mPassengerName.setTextColor(getResources().getColor(R.color.light_gray_color));
					finalViewHolder.mIdNo.setTextColor(getResources().getColor(R.color.light_gray_color));
					finalViewHolder.mSeatNumberText.setTextColor(getResources().getColor(R.color.light_gray_color));
					finalViewHolder.mSeatTypeText.setTextColor(getResources().getColor(R.color.light_gray_color));
					finalViewHolder.mSeatNumberText.setText(trainTicket.getTicket().getSeatNumber());
					finalViewHolder.mSeatTypeText.setText(trainTicket.getTicket().getSeatGradeName());
					// Each branch sets the ticket info block's height back to WRAP_CONTENT before
					// filling it.
					LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) finalViewHolder.mTicketMsgLayout.getLayoutParams();
					layout.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					finalViewHolder.mTicketMsgLayout.setLayoutParams(layout);
					finalViewHolder.mResignSeatInfoLayout.setVisibility(View.GONE);
					finalViewHolder.mRefundMsgLayout.setVisibility(View.GONE);

					//设置备注部分
					String timeDes = DateFormatUtils.format(relatedOrderTicket.getTicket().getDepartDate(),"yyyy-MM-dd HH:mm ");
					finalViewHolder.mSubMsgContent.setText(timeDes+" "+relatedOrderTicket.getTicket().getTrainNum());
					finalViewHolder.mResignStatusContent.setText(relatedOrderTicket.getTicket().getStatusName());

					//设置费用部分
					finalViewHolder.mResignFeeLayout.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams relate = (RelativeLayout.LayoutParams)finalViewHolder.mResignFeeLayout.getLayoutParams();
					relate.addRule(RelativeLayout.BELOW, R.id.resign_info_layout);
					finalViewHolder.mResignFeeLayout.setLayoutParams(relate);
					StringBuilder buffer = new StringBuilder();
					// Here the difference is the related order's total, not a fare subtraction.
					// With an old fare of 100 and a related total of 20, the note shows an extra
					// charge of 20 with a new fare of 120. A total of -15 shows a refund of 15
					// with a new fare of 85.
					double oldTicketPrice = Double.parseDouble(trainTicket.getTicket().getTicketPrice());
					double extraFee = relatedOrderTicket.getTicket().getOrderTotalPrice();
					double newTicketPrice = oldTicketPrice + extraFee ;
					// Zero counts as an extra charge, so equal fares show a supplement of 0 rather
					// than a refund.
					if(extraFee >= 0){
						buffer.append("需补交  ").append("￥").append(com.jalvetix.smeclient.util.StringUtils.convertDoubleToString(extraFee))
							  .append("  (新票价 ").append(com.jalvetix.smeclient.util.StringUtils.convertDoubleToString(newTicketPrice)).append(" - ")
							  .append("原票价 ").append(com.jalvetix.smeclient.util.StringUtils.convertDoubleToString(oldTicketPrice)).append(")");
					}else{
						//退款
						buffer.append("应退还  ").append("￥").append(com.jalvetix.smeclient.util.StringUtils.convertDoubleToString(extraFee*-1.0))
						.append("  (原票价 ").append(com.jalvetix.smeclient.util.StringUtils.convertDoubleToString(oldTicketPrice)).append(" - ")
						.append("新票价 ").append(com.jalvetix.smeclient.util.StringUtils.convertDoubleToString(newTicketPrice)).append(")");
					}
					finalViewHolder.mEndorseFeeText.setText(buffer);
				}else if(relatedOrderTicket != null && relatedOrderTicket.getTicket().getType().equals(TRAIN_TICKET_TYPE_REFUND)
						 && relatedOrderTicket.getTicket().getStatusName().equals("已取消")){
					//退单取消的情况
					finalViewHolder.mPassengerName.setTextColor(getResources().getColor(R.color.light_gray_color));
					finalViewHolder.mIdNo.setTextColor(getResources().getColor(R.color.light_gray_color));
					finalViewHolder.mSeatNumberText.setTextColor(getResources().getColor(R.color.light_gray_color));
					finalViewHolder.mSeatTypeText.setTextColor(getResources().getColor(R.color.light_gray_color));
					finalViewHolder.mSeatNumberText.setText(trainTicket.getTicket().getSeatNumber());
					finalViewHolder.mSeatTypeText.setText(trainTicket.getTicket().getSeatGradeName());
					LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) finalViewHolder.mTicketMsgLayout.getLayoutParams();
					layout.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					finalViewHolder.mTicketMsgLayout.setLayoutParams(layout);
					finalViewHolder.mResignMsgLayout.setVisibility(View.GONE);
					//设置费用部分
					StringBuilder buffer = new StringBuilder();
					// oldRefundFee adds the refund order's fee to this ticket's extra fee, and
					// paid is the fare plus that fee. With fare 100, refund fee 5 and extra fee 2,
					// the note shows paid 107, fee 7 and refundable 100.
					double oldRefundFee = Double.parseDouble(relatedOrderTicket.getTicket().getOrderRefundFee()) + trainTicket.getTicket().getExtraFee();
					double orderTotalPrice = Double.parseDouble(trainTicket.getTicket().getTicketPrice()) + oldRefundFee;
					double newTotalRefundAmount = orderTotalPrice - oldRefundFee;
					buffer.append("应退  ").append("￥").append(com.jalvetix.smeclient.util.StringUtils.convertDoubleToString(newTotalRefundAmount))
					  .append("  (已支付 ").append(com.jalvetix.smeclient.util.StringUtils.convertDoubleToString(orderTotalPrice)).append(" - ")
					  .append("退票费 ").append(com.jalvetix.smeclient.util.StringUtils.convertDoubleToString(oldRefundFee)).append(")");
					finalViewHolder.mRefundFeeText.setText(buffer);
					finalViewHolder.mRefundStatusText.setText(relatedOrderTicket.getTicket().getStatusName());
				}else{

					finalViewHolder.mSeatNumberText.setText(trainTicket.getTicket().getSeatNumber());
					finalViewHolder.mSeatTypeText.setText(trainTicket.getTicket().getSeatGradeName());
					LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) finalViewHolder.mTicketMsgLayout.getLayoutParams();
					layout.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					finalViewHolder.mTicketMsgLayout.setLayoutParams(layout);
					finalViewHolder.mResignMsgLayout.setVisibility(View.GONE);
					finalViewHolder.mRefundMsgLayout.setVisibility(View.GONE);
				}
				// The button panel's visibility serves as the open/closed state, and the arrow
				// image is switched to match on each tap.
				finalViewHolder.mRefundResignLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(finalViewHolder.mRefundBtnLayout.getVisibility() == View.GONE){
							finalViewHolder.mRefundBtnLayout.setVisibility(View.VISIBLE);
							finalViewHolder.mRefundResignImage.setImageResource(R.drawable.up_arrow);
							// Opening the expander makes this row's own ticket its refund button's target.
							finalViewHolder.mRefundBtn.setTag(trainTicket.getTicket());
						}else{
							finalViewHolder.mRefundBtnLayout.setVisibility(View.GONE);
							finalViewHolder.mRefundResignImage.setImageResource(R.drawable.down_arrow);
						}
					}
				});
			}else if (trainTicket.getTicket().getStatusCode().equals(TRAIN_TICKET_STATUS_CODE_ENDORSING) || trainTicket.getTicket().getStatusCode().equals(TRAIN_TICKET_STATUS_CODE_ENDORSING_A21)){
				//改签中
				finalViewHolder.mPassengerName.setTextColor(getResources().getColor(R.color.light_gray_color));
				finalViewHolder.mIdNo.setTextColor(getResources().getColor(R.color.light_gray_color));
				finalViewHolder.mSeatNumberText.setTextColor(getResources().getColor(R.color.light_gray_color));
				finalViewHolder.mSeatTypeText.setTextColor(getResources().getColor(R.color.light_gray_color));
				finalViewHolder.mSeatNumberText.setText(trainTicket.getTicket().getSeatNumber());
				finalViewHolder.mSeatTypeText.setText(trainTicket.getTicket().getSeatGradeName());
				LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) finalViewHolder.mTicketMsgLayout.getLayoutParams();
				layout.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				finalViewHolder.mTicketMsgLayout.setLayoutParams(layout);

				finalViewHolder.mRefundResignLayout.setVisibility(View.GONE);
				finalViewHolder.mResignSeatInfoLayout.setVisibility(View.GONE);
				finalViewHolder.mRefundMsgLayout.setVisibility(View.GONE);

				//设置备注部分
				String timeDes = DateFormatUtils.format(relatedOrderTicket.getTicket().getDepartDate(),"yyyy-MM-dd HH:mm ");
				finalViewHolder.mSubMsgContent.setText(timeDes+" "+relatedOrderTicket.getTicket().getTrainNum());
				finalViewHolder.mResignStatusContent.setText(relatedOrderTicket.getTicket().getStatusName());

				//设置费用部分
				finalViewHolder.mResignFeeLayout.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams resignFeeLayoutParams = (RelativeLayout.LayoutParams)finalViewHolder.mResignFeeLayout.getLayoutParams();
				resignFeeLayoutParams.addRule(RelativeLayout.BELOW, R.id.resign_info_layout);
				finalViewHolder.mResignFeeLayout.setLayoutParams(resignFeeLayoutParams);
				StringBuilder buffer = new StringBuilder();
				// This difference is computed from the two fares. New 80 and old 100 give -20,
				// shown as a refund of 20; new 120 gives a supplement of 20.
				double newTicketPrice = Double.parseDouble(relatedOrderTicket.getTicket().getTicketPrice());
				double oldTicketPrice = Double.parseDouble(trainTicket.getTicket().getTicketPrice());
				double extraFee = newTicketPrice - oldTicketPrice ;
				if(extraFee >= 0){
					buffer.append("需补交  ").append("￥").append(com.jalvetix.smeclient.util.StringUtils.convertDoubleToString(extraFee))
						  .append("  (新票价 ").append(com.jalvetix.smeclient.util.StringUtils.convertDoubleToString(newTicketPrice)).append(" - ")
						  .append("原票价 ").append(com.jalvetix.smeclient.util.StringUtils.convertDoubleToString(oldTicketPrice)).append(")");
				}else{
					//退款
					buffer.append("应退还  ").append("￥").append(com.jalvetix.smeclient.util.StringUtils.convertDoubleToString(extraFee*-1.0))
					.append("  (原票价 ").append(com.jalvetix.smeclient.util.StringUtils.convertDoubleToString(oldTicketPrice)).append(" - ")
					.append("新票价 ").append(com.jalvetix.smeclient.util.StringUtils.convertDoubleToString(newTicketPrice)).append(")");
				}
				finalViewHolder.mEndorseFeeText.setText(buffer);
			}else if (trainTicket.getTicket().getStatusCode().equals(TRAIN_TICKET_STATUS_CODE_REFUNDING) || trainTicket.getTicket().getStatusCode().equals(TRAIN_TICKET_STATUS_CODE_REFUNDING_A11)){
				//退票中
				finalViewHolder.mPassengerName.setTextColor(getResources().getColor(R.color.light_gray_color));
				finalViewHolder.mIdNo.setTextColor(getResources().getColor(R.color.light_gray_color));
				finalViewHolder.mSeatNumberText.setTextColor(getResources().getColor(R.color.light_gray_color));
				finalViewHolder.mSeatTypeText.setTextColor(getResources().getColor(R.color.light_gray_color));
				finalViewHolder.mSeatNumberText.setText(trainTicket.getTicket().getSeatNumber());
				finalViewHolder.mSeatTypeText.setText(trainTicket.getTicket().getSeatGradeName());
				LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) finalViewHolder.mTicketMsgLayout.getLayoutParams();
				layout.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				finalViewHolder.mTicketMsgLayout.setLayoutParams(layout);
				finalViewHolder.mResignMsgLayout.setVisibility(View.GONE);
				finalViewHolder.mRefundResignLayout.setVisibility(View.GONE);

				//设置费用部分
				StringBuilder buffer = new StringBuilder();
				// The related order total is shown as an absolute value, and paid is rebuilt as
				// refund plus fee. A total of -93, a refund fee of 5 and an extra fee of 2 give
				// refund 93, fee 7 and paid 100.
				double refundAmount = Math.abs(relatedOrderTicket.getTicket().getOrderTotalPrice());
				double refundTicketFee = Double.parseDouble(relatedOrderTicket.getTicket().getOrderRefundFee()) + trainTicket.getTicket().getExtraFee();
				double paidAmount = refundAmount + refundTicketFee;
				buffer.append("应退  ").append("￥").append(com.jalvetix.smeclient.util.StringUtils.convertDoubleToString(refundAmount))
				  .append("  (已支付 ").append(com.jalvetix.smeclient.util.StringUtils.convertDoubleToString(paidAmount)).append(" - ")
				  .append("退票费 ").append(com.jalvetix.smeclient.util.StringUtils.convertDoubleToString(refundTicketFee)).append(")");
				finalViewHolder.mRefundFeeText.setText(buffer);
				finalViewHolder.mRefundStatusText.setText(relatedOrderTicket.getTicket().getStatusName());
			}else if(trainTicket.getTicket().getStatusCode().equals(TRAIN_TICKET_STATUS_CODE_REFUNDED)){
				//已退票
				finalViewHolder.mResignMsgLayout.setVisibility(View.GONE);
				finalViewHolder.mRefundResignLayout.setVisibility(View.GONE);
				finalViewHolder.mPassengerName.setTextColor(getResources().getColor(R.color.light_gray_color));
				finalViewHolder.mIdNo.setTextColor(getResources().getColor(R.color.light_gray_color));
				finalViewHolder.mSeatNumberText.setTextColor(getResources().getColor(R.color.light_gray_color));
				finalViewHolder.mSeatTypeText.setTextColor(getResources().getColor(R.color.light_gray_color));
				finalViewHolder.mSeatNumberText.setText(trainTicket.getTicket().getSeatNumber());
				finalViewHolder.mSeatTypeText.setText(trainTicket.getTicket().getSeatGradeName());
				LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) finalViewHolder.mTicketMsgLayout.getLayoutParams();
				layout.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				finalViewHolder.mTicketMsgLayout.setLayoutParams(layout);

				StringBuilder buffer = new StringBuilder();
				double refundAmount = Math.abs(relatedOrderTicket.getTicket().getOrderTotalPrice());
				double refundTicketFee = Double.parseDouble(relatedOrderTicket.getTicket().getOrderRefundFee()) + trainTicket.getTicket().getExtraFee();
				double paidAmount = refundAmount + refundTicketFee;
				buffer.append("应退  ").append("￥").append(com.jalvetix.smeclient.util.StringUtils.convertDoubleToString(refundAmount))
				  .append("  (已支付 ").append(com.jalvetix.smeclient.util.StringUtils.convertDoubleToString(paidAmount)).append(" - ")
				  .append("退票费 ").append(com.jalvetix.smeclient.util.StringUtils.convertDoubleToString(refundTicketFee)).append(")");
				finalViewHolder.mRefundFeeText.setText(buffer);
				finalViewHolder.mRefundStatusText.setText(relatedOrderTicket.getTicket().getStatusName());

			}else if(trainTicket.getTicket().getStatusCode().equals(TRAIN_TICKET_STATUS_CODE_ENDORSED) && relatedOrderTicket != null){
				//已改签
				StringBuilder buffer = null;
				// With no order after the change, the new ticket can still be refunded. The
				// expander label becomes the refund title, and the refund button is resized to 120
				// by 40 dp and centred.
				if(subRelatedOrderTicket == null){
					//只有一次改签
					finalViewHolder.mPassengerName.setTextColor(getResources().getColor(R.color.light_gray_color));
					finalViewHolder.mIdNo.setTextColor(getResources().getColor(R.color.light_gray_color));
					finalViewHolder.mSeatNumberText.setTextColor(getResources().getColor(R.color.light_gray_color));
					finalViewHolder.mSeatTypeText.setTextColor(getResources().getColor(R.color.light_gray_color));
					finalViewHolder.mSeatNumberText.setText(trainTicket.getTicket().getSeatNumber());
					finalViewHolder.mSeatTypeText.setText(trainTicket.getTicket().getSeatGradeName());
					LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) finalViewHolder.mTicketMsgLayout.getLayoutParams();
					layout.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					finalViewHolder.mTicketMsgLayout.setLayoutParams(layout);

					//操作按钮改为退票
					finalViewHolder.mRefundResignText.setText(getResources().getString(R.string.title_refund_ticket));
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Util.Dp2Px(TrainOrderDetailActivity.this,120),Util.Dp2Px(TrainOrderDetailActivity.this,40));
					layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					finalViewHolder.mRefundBtn.setLayoutParams(layoutParams);
					//备注部分
					layout = (LinearLayout.LayoutParams) finalViewHolder.mResignMsgLayout.getLayoutParams();
					// The change note gets a fixed height of 68 dp, which is 136 px at density 2.
					layout.height = dip2px(TrainOrderDetailActivity.this,68);
					finalViewHolder.mResignMsgLayout.setLayoutParams(layout);

					//设置备注部分
					String timeDes = DateFormatUtils.format(relatedOrderTicket.getTicket().getDepartDate(),"yyyy-MM-dd HH:mm ");
					finalViewHolder.mSubMsgContent.setText(timeDes+" "+relatedOrderTicket.getTicket().getTrainNum());
					finalViewHolder.mResignStatusContent.setText(relatedOrderTicket.getTicket().getStatusName());

					//设置改签现车次信息
					finalViewHolder.mResignSeatInfoLayout.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams relate2 = (RelativeLayout.LayoutParams)finalViewHolder.mResignSeatInfoLayout.getLayoutParams();
					relate2.addRule(RelativeLayout.BELOW, R.id.resign_info_layout);
					finalViewHolder.mResignSeatInfoLayout.setLayoutParams(relate2);
					finalViewHolder.mResignSeatNumberText.setText(relatedOrderTicket.getTicket().getSeatNumber());
					finalViewHolder.mResignSeatTypeText.setText(relatedOrderTicket.getTicket().getSeatGradeName());


					//设置费用部分
					finalViewHolder.mResignFeeLayout.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams relate = (RelativeLayout.LayoutParams)finalViewHolder.mResignFeeLayout.getLayoutParams();
					relate.addRule(RelativeLayout.BELOW, R.id.resign_seat_info_layout);
					finalViewHolder.mResignFeeLayout.setLayoutParams(relate);
					buffer = new StringBuilder();
					double newTicketPrice = Double.parseDouble(relatedOrderTicket.getTicket().getTicketPrice());
					double oldTicketPrice = Double.parseDouble(trainTicket.getTicket().getTicketPrice());
					double extraFee = newTicketPrice - oldTicketPrice ;
					if(extraFee >= 0){
						buffer.append("需补交  ").append("￥").append(com.jalvetix.smeclient.util.StringUtils.convertDoubleToString(extraFee))
							  .append("  (新票价 ").append(com.jalvetix.smeclient.util.StringUtils.convertDoubleToString(newTicketPrice)).append(" - ")
							  .append("原票价 ").append(com.jalvetix.smeclient.util.StringUtils.convertDoubleToString(oldTicketPrice)).append(")");
					}else{
						//退款
						buffer.append("应退还  ").append("￥").append(com.jalvetix.smeclient.util.StringUtils.convertDoubleToString(extraFee*-1.0))
						.append("  (原票价 ").append(com.jalvetix.smeclient.util.StringUtils.convertDoubleToString(oldTicketPrice)).append(" - ")
						.append("新票价 ").append(com.jalvetix.smeclient.util.StringUtils.convertDoubleToString(newTicketPrice)).append(")");
					}
					finalViewHolder.mEndorseFeeText.setText(buffer);

					//设置退款备注
					finalViewHolder.mRefundMsgLayout.setVisibility(View.GONE);

					//不允许退改签时隐藏操作入口
					if(relatedOrderTicket.getTicket().getRcControlFlag().equals("0")){
						finalViewHolder.mRefundResignLayout.setVisibility(View.GONE);
					}
					// Opening this expander hides the change button and tags the refund button
					// with the new ticket, so a refund from this row targets the replacement
					// ticket, not the original one.
					finalViewHolder.mRefundResignLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(finalViewHolder.mRefundBtnLayout.getVisibility() == View.GONE){
								finalViewHolder.mRefundBtnLayout.setVisibility(View.VISIBLE);
								finalViewHolder.mEndorseBtn.setVisibility(View.GONE);
								finalViewHolder.mRefundResignImage.setImageResource(R.drawable.up_arrow);
								finalViewHolder.mRefundBtn.setTag(relatedOrderTicket.getTicket());
							}else{
								finalViewHolder.mRefundBtnLayout.setVisibility(View.GONE);
								finalViewHolder.mRefundResignImage.setImageResource(R.drawable.down_arrow);
							}
						}
					});
				}

				// This chain runs after the block above, not instead of it. When the new ticket's
				// status is refunding or refunded, the settings below replace those made above.
				buffer = null;
				// New ticket being refunded: everything is greyed, the expander is hidden, and the
				// change status shows the related order's status name. The refund note is built
				// from the sub-related refund order.
				if(relatedOrderTicket.getTicket().getStatusCode().equals(TRAIN_TICKET_STATUS_CODE_REFUNDING) || relatedOrderTicket.getTicket().getStatusCode().equals(TRAIN_TICKET_STATUS_CODE_REFUNDING_A11)){
					//退票中
					finalViewHolder.mPassengerName.setTextColor(getResources().getColor(R.color.light_gray_color));
					finalViewHolder.mIdNo.setTextColor(getResources().getColor(R.color.light_gray_color));
					finalViewHolder.mSeatNumberText.setTextColor(getResources().getColor(R.color.light_gray_color));
					finalViewHolder.mSeatTypeText.setTextColor(getResources().getColor(R.color.light_gray_color));
					finalViewHolder.mSeatNumberText.setText(trainTicket.getTicket().getSeatNumber());
					finalViewHolder.mSeatTypeText.setText(trainTicket.getTicket().getSeatGradeName());
					LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) finalViewHolder.mTicketMsgLayout.getLayoutParams();
					layout.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					finalViewHolder.mTicketMsgLayout.setLayoutParams(layout);
					finalViewHolder.mRefundResignLayout.setVisibility(View.GONE);

					//设置备注部分
					finalViewHolder.mResignMsgTitleText.setTextColor(getResources().getColor(R.color.light_gray_color));
					finalViewHolder.mEndorseFeeText.setTextColor(getResources().getColor(R.color.light_gray_color));
					finalViewHolder.mSubMsgContent.setTextColor(getResources().getColor(R.color.light_gray_color));
					layout = (LinearLayout.LayoutParams) finalViewHolder.mResignMsgLayout.getLayoutParams();
					layout.height = dip2px(TrainOrderDetailActivity.this,68);
					finalViewHolder.mResignMsgLayout.setLayoutParams(layout);

					//设置备注部分
					String timeDes = DateFormatUtils.format(relatedOrderTicket.getTicket().getDepartDate(),"yyyy-MM-dd HH:mm ");
					finalViewHolder.mSubMsgContent.setText(timeDes+" "+relatedOrderTicket.getTicket().getTrainNum());
					finalViewHolder.mResignStatusContent.setTextColor(getResources().getColor(R.color.light_gray_color));
					finalViewHolder.mResignStatusContent.setText(relatedOrderTicket.getTicket().getRelatedOrderStatusName());

					//设置改签现车次信息
					finalViewHolder.mResignSeatInfoLayout.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams relate2 = (RelativeLayout.LayoutParams)finalViewHolder.mResignSeatInfoLayout.getLayoutParams();
					relate2.addRule(RelativeLayout.BELOW, R.id.resign_info_layout);
					finalViewHolder.mResignSeatInfoLayout.setLayoutParams(relate2);
					finalViewHolder.mResignSeatNumberText.setTextColor(getResources().getColor(R.color.light_gray_color));
					finalViewHolder.mResignSeatNumberText.setText(relatedOrderTicket.getTicket().getSeatNumber());
					finalViewHolder.mResignSeatTypeText.setTextColor(getResources().getColor(R.color.light_gray_color));
					finalViewHolder.mResignSeatTypeText.setText(relatedOrderTicket.getTicket().getSeatGradeName());

					//设置费用部分
					finalViewHolder.mResignFeeLayout.setVisibility(View.VISIBLE);
					finalViewHolder.mResignFeeLayout.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams relate = (RelativeLayout.LayoutParams)finalViewHolder.mResignFeeLayout.getLayoutParams();
					relate.addRule(RelativeLayout.BELOW, R.id.resign_seat_info_layout);
					finalViewHolder.mResignFeeLayout.setLayoutParams(relate);
					buffer = new StringBuilder();
					double newTicketPrice = Double.parseDouble(relatedOrderTicket.getTicket().getTicketPrice());
					double oldTicketPrice = Double.parseDouble(trainTicket.getTicket().getTicketPrice());
					double extraFee = newTicketPrice - oldTicketPrice ;
					if(extraFee >= 0){
						buffer.append("需补交  ").append("￥").append(com.jalvetix.smeclient.util.StringUtils.convertDoubleToString(extraFee))
							  .append("  (新票价 ").append(com.jalvetix.smeclient.util.StringUtils.convertDoubleToString(newTicketPrice)).append(" - ")
							  .append("原票价 ").append(com.jalvetix.smeclient.util.StringUtils.convertDoubleToString(oldTicketPrice)).append(")");
					}else{
						//退款
						buffer.append("应退还  ").append("￥").append(com.jalvetix.smeclient.util.StringUtils.convertDoubleToString(extraFee*-1.0))
						.append("  (原票价 ").append(com.jalvetix.smeclient.util.StringUtils.convertDoubleToString(oldTicketPrice)).append(" - ")
						.append("新票价 ").append(com.jalvetix.smeclient.util.StringUtils.convertDoubleToString(newTicketPrice)).append(")");
					}
					finalViewHolder.mEndorseFeeText.setText(buffer);

					//设置退款中提示
					StringBuilder refundBuffer = new StringBuilder();
					// Refund amounts come from the sub-related order, the refund that followed the
					// change, while the extra fee still comes from the original ticket.
					double refundAmount = Math.abs(subRelatedOrderTicket.getTicket().getOrderTotalPrice());
					double refundTicketFee = Double.parseDouble(subRelatedOrderTicket.getTicket().getOrderRefundFee()) + trainTicket.getTicket().getExtraFee();
					double paidAmount = refundAmount + refundTicketFee;
					refundBuffer.append("应退  ").append("￥").append(com.jalvetix.smeclient.util.StringUtils.convertDoubleToString(refundAmount))
					  .append("  (已支付 ").append(com.jalvetix.smeclient.util.StringUtils.convertDoubleToString(paidAmount)).append(" - ")
					  .append("退票费 ").append(com.jalvetix.smeclient.util.StringUtils.convertDoubleToString(refundTicketFee)).append(")");
					finalViewHolder.mRefundFeeText.setText(refundBuffer);
					finalViewHolder.mRefundStatusText.setText(relatedOrderTicket.getTicket().getStatusName());
				}else if(relatedOrderTicket.getTicket().getStatusCode().equals(TRAIN_TICKET_STATUS_CODE_REFUNDED)){
					//已退票
					finalViewHolder.mPassengerName.setTextColor(getResources().getColor(R.color.light_gray_color));
					finalViewHolder.mIdNo.setTextColor(getResources().getColor(R.color.light_gray_color));
					finalViewHolder.mSeatNumberText.setTextColor(getResources().getColor(R.color.light_gray_color));
					finalViewHolder.mSeatTypeText.setTextColor(getResources().getColor(R.color.light_gray_color));
					finalViewHolder.mSeatNumberText.setText(trainTicket.getTicket().getSeatNumber());
					finalViewHolder.mSeatTypeText.setText(trainTicket.getTicket().getSeatGradeName());
					LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) finalViewHolder.mTicketMsgLayout.getLayoutParams();
					layout.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					finalViewHolder.mTicketMsgLayout.setLayoutParams(layout);

					//操作按钮隐藏
					finalViewHolder.mRefundResignLayout.setVisibility(View.GONE);

					//设置备注部分
					finalViewHolder.mResignMsgTitleText.setTextColor(getResources().getColor(R.color.light_gray_color));
					finalViewHolder.mEndorseFeeText.setTextColor(getResources().getColor(R.color.light_gray_color));
					finalViewHolder.mSubMsgContent.setTextColor(getResources().getColor(R.color.light_gray_color));
					layout = (LinearLayout.LayoutParams) finalViewHolder.mResignMsgLayout.getLayoutParams();
					layout.height = dip2px(TrainOrderDetailActivity.this,68);
					finalViewHolder.mResignMsgLayout.setLayoutParams(layout);

					//设置备注部分
					String timeDes = DateFormatUtils.format(relatedOrderTicket.getTicket().getDepartDate(),"yyyy-MM-dd HH:mm ");
					finalViewHolder.mSubMsgContent.setText(timeDes+" "+relatedOrderTicket.getTicket().getTrainNum());
					finalViewHolder.mResignStatusContent.setTextColor(getResources().getColor(R.color.light_gray_color));
					finalViewHolder.mResignStatusContent.setText(relatedOrderTicket.getTicket().getStatusName());

					//设置改签现车次信息
					finalViewHolder.mResignSeatInfoLayout.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams relate2 = (RelativeLayout.LayoutParams)finalViewHolder.mResignSeatInfoLayout.getLayoutParams();
					relate2.addRule(RelativeLayout.BELOW, R.id.resign_info_layout);
					finalViewHolder.mResignSeatInfoLayout.setLayoutParams(relate2);
					finalViewHolder.mResignSeatNumberText.setTextColor(getResources().getColor(R.color.light_gray_color));
					finalViewHolder.mResignSeatNumberText.setText(relatedOrderTicket.getTicket().getSeatNumber());
					finalViewHolder.mResignSeatTypeText.setTextColor(getResources().getColor(R.color.light_gray_color));
					finalViewHolder.mResignSeatTypeText.setText(relatedOrderTicket.getTicket().getSeatGradeName());

					//设置费用部分
					finalViewHolder.mResignFeeLayout.setVisibility(View.VISIBLE);
					finalViewHolder.mResignFeeLayout.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams relate = (RelativeLayout.LayoutParams)finalViewHolder.mResignFeeLayout.getLayoutParams();
					relate.addRule(RelativeLayout.BELOW, R.id.resign_seat_info_layout);
					finalViewHolder.mResignFeeLayout.setLayoutParams(relate);
					buffer = new StringBuilder();
					double newTicketPrice = Double.parseDouble(relatedOrderTicket.getTicket().getTicketPrice());
					double oldTicketPrice = Double.parseDouble(trainTicket.getTicket().getTicketPrice());
					double extraFee = newTicketPrice - oldTicketPrice ;
					if(extraFee >= 0){
						buffer.append("需补交  ").append("￥").append(com.jalvetix.smeclient.util.StringUtils.convertDoubleToString(extraFee))
							  .append("  (新票价 ").append(com.jalvetix.smeclient.util.StringUtils.convertDoubleToString(newTicketPrice)).append(" - ")
							  .append("原票价 ").append(com.jalvetix.smeclient.util.StringUtils.convertDoubleToString(oldTicketPrice)).append(")");
					}else{
						//退款
						buffer.append("应退还  ").append("￥").append(com.jalvetix.smeclient.util.StringUtils.convertDoubleToString(extraFee*-1.0))
						.append("  (原票价 ").append(com.jalvetix.smeclient.util.StringUtils.convertDoubleToString(oldTicketPrice)).append(" - ")
						.append("新票价 ").append(com.jalvetix.smeclient.util.StringUtils.convertDoubleToString(newTicketPrice)).append(")");
					}
					finalViewHolder.mEndorseFeeText.setText(buffer);

					//设置退款备注
					buffer = new StringBuilder();
					double refundAmount = Math.abs(subRelatedOrderTicket.getTicket().getOrderTotalPrice());
					double refundTicketFee = Double.parseDouble(subRelatedOrderTicket.getTicket().getOrderRefundFee()) + trainTicket.getTicket().getExtraFee();
					double paidAmount = refundAmount + refundTicketFee;
					buffer.append("应退  ").append("￥").append(com.jalvetix.smeclient.util.StringUtils.convertDoubleToString(refundAmount))
					  .append("  (已支付 ").append(com.jalvetix.smeclient.util.StringUtils.convertDoubleToString(paidAmount)).append(" - ")
					  .append("退票费 ").append(com.jalvetix.smeclient.util.StringUtils.convertDoubleToString(refundTicketFee)).append(")");
					finalViewHolder.mRefundFeeText.setText(buffer);
					finalViewHolder.mRefundStatusText.setText(relatedOrderTicket.getTicket().getStatusName());
				}else if(subRelatedOrderTicket != null && subRelatedOrderTicket.getTicket().getType().equals(TRAIN_TICKET_TYPE_REFUND)
						&& subRelatedOrderTicket.getTicket().getStatusName().equals(("已取消"))){
					//退票申请取消
					finalViewHolder.mPassengerName.setTextColor(getResources().getColor(R.color.light_gray_color));
					finalViewHolder.mIdNo.setTextColor(getResources().getColor(R.color.light_gray_color));
					finalViewHolder.mSeatNumberText.setTextColor(getResources().getColor(R.color.light_gray_color));
					finalViewHolder.mSeatTypeText.setTextColor(getResources().getColor(R.color.light_gray_color));
					finalViewHolder.mSeatNumberText.setText(trainTicket.getTicket().getSeatNumber());
					finalViewHolder.mSeatTypeText.setText(trainTicket.getTicket().getSeatGradeName());
					LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) finalViewHolder.mTicketMsgLayout.getLayoutParams();
					layout.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					finalViewHolder.mTicketMsgLayout.setLayoutParams(layout);

					//操作按钮改为退票
					finalViewHolder.mRefundResignText.setText(getResources().getString(R.string.title_refund_ticket));
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Util.Dp2Px(TrainOrderDetailActivity.this,120),Util.Dp2Px(TrainOrderDetailActivity.this,40));
					layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					finalViewHolder.mRefundBtn.setLayoutParams(layoutParams);

					//备注部分
					finalViewHolder.mResignMsgTitleText.setTextColor(getResources().getColor(R.color.light_gray_color));
					finalViewHolder.mEndorseFeeText.setTextColor(getResources().getColor(R.color.light_gray_color));
					finalViewHolder.mSubMsgContent.setTextColor(getResources().getColor(R.color.light_gray_color));
					layout = (LinearLayout.LayoutParams) finalViewHolder.mResignMsgLayout.getLayoutParams();
					layout.height = dip2px(TrainOrderDetailActivity.this,68);
					finalViewHolder.mResignMsgLayout.setLayoutParams(layout);

					//设置备注部分
					String timeDes = DateFormatUtils.format(relatedOrderTicket.getTicket().getDepartDate(),"yyyy-MM-dd HH:mm ");
					finalViewHolder.mSubMsgContent.setText(timeDes+" "+relatedOrderTicket.getTicket().getTrainNum());
					finalViewHolder.mResignStatusContent.setTextColor(getResources().getColor(R.color.light_gray_color));
					finalViewHolder.mResignStatusContent.setText(relatedOrderTicket.getTicket().getRelatedOrderStatusName());

					//设置改签现车次信息
					finalViewHolder.mResignSeatInfoLayout.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams relate2 = (RelativeLayout.LayoutParams)finalViewHolder.mResignSeatInfoLayout.getLayoutParams();
					relate2.addRule(RelativeLayout.BELOW, R.id.resign_info_layout);
					finalViewHolder.mResignSeatInfoLayout.setLayoutParams(relate2);
					finalViewHolder.mResignSeatNumberText.setTextColor(getResources().getColor(R.color.light_gray_color));
					finalViewHolder.mResignSeatNumberText.setText(relatedOrderTicket.getTicket().getSeatNumber());
					finalViewHolder.mResignSeatTypeText.setTextColor(getResources().getColor(R.color.light_gray_color));
					finalViewHolder.mResignSeatTypeText.setText(relatedOrderTicket.getTicket().getSeatGradeName());

					//设置费用部分
					finalViewHolder.mResignFeeLayout.setVisibility(View.VISIBLE);
					finalViewHolder.mResignFeeLayout.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams relate = (RelativeLayout.LayoutParams)finalViewHolder.mResignFeeLayout.getLayoutParams();
					relate.addRule(RelativeLayout.BELOW, R.id.resign_seat_info_layout);
					finalViewHolder.mResignFeeLayout.setLayoutParams(relate);
					buffer = new StringBuilder();
					double newTicketPrice = Double.parseDouble(relatedOrderTicket.getTicket().getTicketPrice());
					double oldTicketPrice = Double.parseDouble(trainTicket.getTicket().getTicketPrice());
					double extraFee = newTicketPrice - oldTicketPrice ;
					if(extraFee >= 0){
						buffer.append("需补交  ").append("￥").append(com.jalvetix.smeclient.util.StringUtils.convertDoubleToString(extraFee))
							  .append("  (新票价 ").append(com.jalvetix.smeclient.util.StringUtils.convertDoubleToString(newTicketPrice)).append(" - ")
							  .append("原票价 ").append(com.jalvetix.smeclient.util.StringUtils.convertDoubleToString(oldTicketPrice)).append(")");
					}else{
						//退款
						buffer.append("应退还  ").append("￥").append(com.jalvetix.smeclient.util.StringUtils.convertDoubleToString(extraFee*-1.0))
						.append("  (原票价 ").append(com.jalvetix.smeclient.util.StringUtils.convertDoubleToString(oldTicketPrice)).append(" - ")
						.append("新票价 ").append(com.jalvetix.smeclient.util.StringUtils.convertDoubleToString(newTicketPrice)).append(")");
					}
					finalViewHolder.mEndorseFeeText.setText(buffer);

					//设置退款备注
					buffer = new StringBuilder();
					double refundAmount = Math.abs(subRelatedOrderTicket.getTicket().getOrderTotalPrice());
					double refundTicketFee = Double.parseDouble(subRelatedOrderTicket.getTicket().getOrderRefundFee()) + trainTicket.getTicket().getExtraFee();
					double paidAmount = refundAmount + refundTicketFee;
					buffer.append("应退  ").append("￥").append(com.jalvetix.smeclient.util.StringUtils.convertDoubleToString(refundAmount))
					  .append("  (已支付 ").append(com.jalvetix.smeclient.util.StringUtils.convertDoubleToString(paidAmount)).append(" - ")
					  .append("退票费 ").append(com.jalvetix.smeclient.util.StringUtils.convertDoubleToString(refundTicketFee)).append(")");
					finalViewHolder.mRefundFeeText.setText(buffer);
					// The refund status text comes from the cancelled refund order itself, not
					// from the related ticket.
					finalViewHolder.mRefundStatusText.setText(subRelatedOrderTicket.getTicket().getStatusName());

					//不允许退改签时隐藏操作入口
					if(relatedOrderTicket.getTicket().getRcControlFlag().equals("0")){
						finalViewHolder.mRefundResignLayout.setVisibility(View.GONE);
					}
					finalViewHolder.mRefundResignLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(finalViewHolder.mRefundBtnLayout.getVisibility() == View.GONE){
								finalViewHolder.mRefundBtnLayout.setVisibility(View.VISIBLE);
								finalViewHolder.mEndorseBtn.setVisibility(View.GONE);
								finalViewHolder.mRefundResignImage.setImageResource(R.drawable.up_arrow);
								finalViewHolder.mRefundBtn.setTag(relatedOrderTicket.getTicket());
							}else{
								finalViewHolder.mRefundBtnLayout.setVisibility(View.GONE);
								finalViewHolder.mRefundResignImage.setImageResource(R.drawable.down_arrow);

							}
						}
					});
				}
			}else{
				//以上均不满足就隐藏备注
				RelativeLayout.LayoutParams parentLayout = (RelativeLayout.LayoutParams) finalViewHolder.mTicketMsgFirstLayout.getLayoutParams();
				parentLayout.addRule(RelativeLayout.CENTER_VERTICAL);
				finalViewHolder.mTicketMsgFirstLayout.setLayoutParams(parentLayout);
				finalViewHolder.mTicketMsgSecondLayout.setVisibility(View.GONE);
				finalViewHolder.mRefundMsgLayout.setVisibility(View.GONE);
				finalViewHolder.mRefundResignLayout.setVisibility(View.GONE);
				finalViewHolder.mResignMsgLayout.setVisibility(View.GONE);
			}

			// The listener reads its target ticket from the button's tag at click time, so only a
			// row whose expander has been opened has a ticket to refund.
			finalViewHolder.mRefundBtn.setOnClickListener(new RefundProcess());
			// A change is refused while the order has any unpaid sub-order, and also when
			// rcControlFlag is "2", where the toast says departure is under 2 hours 15 minutes
			// away and points to the station. Otherwise the ticket search opens in change mode.
			finalViewHolder.mEndorseBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final List<TrainOrder.NeedPayOrder> needPayOrders = mOrder.getNeedPayOrders();
					if(needPayOrders != null && !needPayOrders.isEmpty()){
						Toast.makeText(TrainOrderDetailActivity.this, TrainOrderDetailActivity.this.getResources().getString(R.string.can_not_resign_reason), Toast.LENGTH_SHORT).show();
					} else if ("2".equals(trainTicket.getTicket().getRcControlFlag())) {
						Toast.makeText(TrainOrderDetailActivity.this, "发车时间距当前时间小于2小时15分钟，请到站台办理", Toast.LENGTH_SHORT).show();
					} else {
						final Intent intent = new Intent(TrainOrderDetailActivity.this, TrainTicketActivity.class);
						final Date date = orderTrain.getDepartDate();
						// The departure date is passed as a Calendar in the China locale, and each
						// station as a Place that carries only a name.
						final Calendar leaveDate = Calendar.getInstance(Locale.CHINA);
						leaveDate.setTime(date);
						intent.putExtra("extra_resign_leave_date", leaveDate);
						final Place fromStation = new Place();
						fromStation.setName(orderTrain.getDepartStation());
						intent.putExtra("start_station", fromStation);
						final Place toStation = new Place();
						toStation.setName(orderTrain.getArrStation());
						intent.putExtra("dest_station", toStation);
						intent.putExtra("extra_is_resign", true);
						// The old ticket and the whole order are stored in SmeCache, not in the
						// intent, before the activity starts.
						SmeCache.setOldResignTicket(trainTicket.getTicket());
						//旧订单
						SmeCache.setResignOrder(mOrder);
						startActivity(intent);
					}
				}
			});
			return convertView;
		}

		/**
		 * Holds one row's views. It is filled once per inflated row and stored as that row's tag.
		 */
		private class ViewHolder {
			private TextView mPassengerName;
			private TextView mIdNo;
			private RelativeLayout mTicketMsgFirstLayout;
			private Button mRefundBtn;
			private LinearLayout mRefundResignLayout;//退或改签Layout
			private TextView mRefundResignText;//提示退改签内容
			private ImageView mRefundResignImage;//退或改签提示箭头
			private RelativeLayout mRefundBtnLayout;//退票Layout
			private RelativeLayout mTicketMsgSecondLayout;
			private TextView mSeatNumberText;//座位号
			private TextView mSeatTypeText;//座位类型
			private Button mEndorseBtn;//改签按钮
			private RelativeLayout mResignInfoLayout;//改签备注部分Layout
			private RelativeLayout mResignMsgLayout;//改签备注部分Layout
			private RelativeLayout mRefundMsgLayout;//退票备注部分Layout
			private TextView mSubMsgContent;//改签/退票信息备注部分
			private RelativeLayout mResignFeeLayout;//改签费用Layout
			private TextView mResignStatusContent;//改签状态信息备注
			private RelativeLayout mTicketMsgLayout;//票信息布局
			private TextView mResignMsgTitleText;//改签备注部分标题
			private TextView mRefundFeeText;//退票费
			private TextView mRefundStatusText;//退票状态
			private TextView mEndorseFeeText;//改签费用
			private RelativeLayout mResignSeatInfoLayout;//改签后车次信息
			private TextView mResignSeatNumberText;//改签后座位号
			private TextView mResignSeatTypeText;//改签后座位类型
		}

		/**
		 * Each row gets its own RefundProcess, which refunds the ticket its row set on the button.
		 */
		private class RefundProcess implements OnClickListener {

			/**
			 * Set from the clicked button's tag on every click, so it always matches the latest
			 * row the user acted on.
			 */
			private TrainOrder.Ticket mOrderTicket;

			private RefundProcess() {
			}

			@Override
			public void onClick(final View v) {
				// The refund button only becomes visible after its row's expander is opened, and
				// opening it sets that row's ticket on the button. That ticket becomes mSelectTicket,
				// which the captcha and refund requests read.
				mOrderTicket = (TrainOrder.Ticket) v.getTag();
				mSelectTicket = mOrderTicket;
				Logger.e("onClick() -- mOrderTicket.isRefundable() is " + mOrderTicket.isRefundable());
				// A flag of "2" stops the refund with the station toast. Any other flag opens the
				// captcha dialog before requesting the image, so the dialog is already showing
				// when GetVerifyCodeListener checks isShowing.
				if ("2".equals(mOrderTicket.getRcControlFlag())) {
					Toast.makeText(getApplicationContext(), "发车时间距当前时间小于2小时15分钟，请到站台办理", Toast.LENGTH_SHORT).show();
				} else {
					mSelectOrderCode = mOrderTicket.getOrderCode();

					showVerifycodeDialog();
					requestGetVerifyCode(mOrderTicket.getOrderCode());
				}
			}
		}
	}

	/**
	 * Index 0 is Alipay and index 1 is UnionPay, and PayChannelDialogListener relies on that
	 * order. The call passes -1 as the preselected index.
	 */
	private void showPayChannelDialog() {
		String[] payChannels = new String[2];
		payChannels[0] = "支付宝支付";
		payChannels[1] = "银联支付";
		mPayChannelDialogListener = new PayChannelDialogListener();
		Dialog dialog = DialogUtils.showSingleChoiceDialog(TrainOrderDetailActivity.this, "支付渠道", payChannels, mPayChannelDialogListener, -1);
		dialog.show();
	}

	/**
	 * Pays only the first unpaid sub-order. The dialog closes and a loading dialog appears before
	 * the pay-info request. The string passed first differs per channel and is sent with the
	 * sub-order id.
	 */
	private class PayChannelDialogListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			final List<TrainOrder.NeedPayOrder> needPayOrders = mOrder.getNeedPayOrders();
			// Reads mOrder at tap time; the pay button only appears when this list is non-empty,
			// so get(0) has an entry then.
			final TrainOrder.NeedPayOrder needPayOrder =  needPayOrders.get(0);
			if (which == 0) {
				dialog.dismiss();
				showLoadingDialog();
				TrainController.call(false, TrainClientService.TrainServiceType.GET_PAY_INFO, new AlipayController(), new Object[]{"212", needPayOrder.getOrderId()});
			} else if (which == 1) {
				dialog.dismiss();
				showLoadingDialog();
				TrainController.call(false, TrainClientService.TrainServiceType.GET_PAY_INFO, new UmpController(), new Object[]{"222", needPayOrder.getOrderId()});
			}
		}

	}

	/**
	 * Pay-info handler for the UnionPay channel. On success it starts the UnionPay plugin with the
	 * returned data, and the outcome comes back through onActivityResult.
	 */
	private class UmpController implements ControllerListener<PayInfoResponse> {

		@Override
		public void succeed(PayInfoResponse response) {
			dismissLoadingDialog();
			final String mode = "00";
			UPPayAssistEx.startPayByJAR(TrainOrderDetailActivity.this, PayActivity.class, null, null, response.getData(), mode);
		}

		@Override
		public void fail(int code, String message, PayInfoResponse response) {
			// Failures are ignored once the activity is no longer active. When handleTrainExpire
			// reports the code as handled, no toast is shown; otherwise the server message is.
			if (mIsActive) {
				dismissLoadingDialog();
				Logger.w("fail() -- code is " + code);
				Logger.w("fail() -- message is " + message);
				boolean isExpire = handleTrainExpire(code);
				if (!isExpire) {
					Toast.makeText(TrainOrderDetailActivity.this, message, Toast.LENGTH_LONG).show();
				}
			}
		}

		@Override
		public void occurException(Exception exception) {
			// Unlike fail, this dismisses the loading dialog even when the activity is inactive;
			// only the toast depends on mIsActive.
			dismissLoadingDialog();
			if (mIsActive) {
				Toast.makeText(TrainOrderDetailActivity.this, R.string.message_place_order_failed, Toast.LENGTH_SHORT).show();
			}
			Logger.e("exception is " + exception);
		}
	}

	/**
	 * Pay-info handler for Alipay. Success passes the returned pay data to aliPay; failures behave
	 * like UmpController's.
	 */
	private class AlipayController implements ControllerListener<PayInfoResponse> {

		@Override
		public void succeed(PayInfoResponse response) {
			dismissLoadingDialog();
			aliPay(TrainOrderDetailActivity.this, response.getData(), mOrderId, false);
		}

		@Override
		public void fail(int code, String message, PayInfoResponse response) {
			if (mIsActive) {
				dismissLoadingDialog();
				Logger.w("fail() -- code is " + code);
				Logger.w("fail() -- message is " + message);
				boolean isExpire = handleTrainExpire(code);
				if (!isExpire) {
					Toast.makeText(TrainOrderDetailActivity.this, message, Toast.LENGTH_LONG).show();
				}
			}
		}

		@Override
		public void occurException(Exception exception) {
			dismissLoadingDialog();
			if (mIsActive) {
				Toast.makeText(TrainOrderDetailActivity.this, R.string.message_place_order_failed, Toast.LENGTH_SHORT).show();
			}
			Logger.e("exception is " + exception);
		}
	}

	/**
	 * Hands the pay string to PayUtil. The callback overrides only successed, and that triggers
	 * server confirmation and then an order reload.
	 */
	private final void aliPay(final Activity context, final String payInfo, final String orderId, final boolean isShowMessage) {
		PayUtil.aliPay(payInfo, context, new AlipayCallback() {
			@Override
			public void successed() {
				confirmPaymentResult();
			}
		});
	}

	/**
	 * The dialog must exist before mVerifyCodeEdit is touched, because createVerifycodeDialog
	 * assigns that field. The previous entry is cleared, and the window is resized after show() to
	 * 30% of screen height and 85% of width, so a 1080 by 1920 portrait screen gives 918 by 576
	 * px.
	 */
	private void showVerifycodeDialog() {
		if (mVerifyCodeDialog == null) {
			mVerifyCodeDialog = createVerifycodeDialog();
		}

		mVerifyCodeEdit.setText(null);
		mVerifyCodeDialog.show();
		Window dialogWindow = mVerifyCodeDialog.getWindow();
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		p.height = (int) (d.getHeight() * 0.3); // 高度设置为屏幕的0.3
		p.width = (int) (d.getWidth() * 0.85); // 宽度设置为屏幕的0.85
		dialogWindow.setAttributes(p);

		// Puts the image in its loading state; the caller requests the captcha right after.
		mVerifyCodeView.showLoading();
	}

	/**
	 * Builds the captcha dialog once. Tapping the image fetches a new captcha for mSelectTicket,
	 * submit stores the text and asks for a refund quote, and cancel only closes the dialog.
	 */
	private Dialog createVerifycodeDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		View verifyCodeDialogView = getLayoutInflater().inflate(R.layout.train_refund_verify_code_layout, null);

		mVerifyCodeView = (VerifyCodeView) verifyCodeDialogView.findViewById(R.id.verify_code_image);
		mVerifyCodeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mVerifyCodeView.showLoading();
				// A refresh uses mSelectTicket, which RefundProcess set before the dialog opened.
				requestGetVerifyCode(mSelectTicket.getOrderCode());
			}
		});

		final EditText verifyCodeEdit = (EditText) verifyCodeDialogView.findViewById(R.id.verify_code_edit);
		mVerifyCodeEdit = verifyCodeEdit;
		Button submitButton = (Button) verifyCodeDialogView.findViewById(R.id.confirm_refund_verify_code_button);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String verifyCode = verifyCodeEdit.getText().toString();
				// Empty input stops here with a prompt; nothing else is checked before the quote
				// request.
				if (StringUtils.isEmpty(verifyCode)) {
					Toast.makeText(TrainOrderDetailActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
				} else {
					// Saved before the quote request because requestRefundTicket sends this same
					// code later.
					mCaptchaCode = verifyCode;
					requestGetRefundInfo(verifyCode);
				}
			}
		});

		Button cancelButton = (Button) verifyCodeDialogView.findViewById(R.id.cancel_refund_verify_code_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setContentView(verifyCodeDialogView);

		return dialog;
	}

	/**
	 * Each quote builds a new dialog that replaces the previous one in mRefundInfoDialog.
	 */
	private void showRefundInfoDialog(GetRefundInfoResponse.Data refundInfoData) {
		mRefundInfoDialog = createRefundInfoDialog(refundInfoData);
		mRefundInfoDialog.show();
	}

	/**
	 * The message is the policy text, a blank line, then the fee and the refund amount. 确定退票
	 * (confirm refund) sends the refund, and 取消 (cancel) just closes the dialog.
	 */
	private Dialog createRefundInfoDialog(GetRefundInfoResponse.Data refundInfoData) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle("确定退票");
		StringBuilder contentBuilder = new StringBuilder();
		contentBuilder.append(refundInfoData.getPolicy()).append("\n\n");
		contentBuilder.append("手续费:").append("￥").append(refundInfoData.getFee()).append(";")
			.append("退款:").append("￥").append(refundInfoData.getRefund());
		dialogBuilder.setMessage(contentBuilder);
		dialogBuilder.setPositiveButton("确定退票", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				requestRefundTicket();
			}
		});

		dialogBuilder.setNegativeButton("取消", null);

		return dialogBuilder.create();
	}

	/**
	 * Sends order code, ticket code and captcha for mSelectTicket. It runs only from the quote
	 * dialog, so mCaptchaCode holds the code the quote was obtained with.
	 */
	private void requestRefundTicket() {
		showLoadingDialog("正在退票");
		TrainController.call(false, TrainClientService.TrainServiceType.REFUND_TICKET, new RefundTicketListener(), new Object[] {mSelectTicket.getOrderCode(), mSelectTicket.getTicketCode(), mCaptchaCode});
	}

	/**
	 * Success reloads the order so the row shows its new refund status. Failures show the server
	 * message, or 退票失败 (refund failed) when there is none.
	 */
	private class RefundTicketListener implements ControllerListener<Response> {

		@Override
		public void succeed(Response response) {
			dismissLoadingDialog();
			Toast.makeText(getApplicationContext(), getString(R.string.order_ticket_refund_submited), Toast.LENGTH_SHORT).show();
			requestGetOrderDetail();
		}

		@Override
		public void fail(int code, String message, Response response) {
			dismissLoadingDialog();
			if (StringUtils.isNotEmpty(message)) {
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), "退票失败", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void occurException(Exception exception) {
			dismissLoadingDialog();
			Toast.makeText(getApplicationContext(), "退票失败", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Needs both a loaded order and a selected ticket; without them it shows 获取退票信息失败 (failed to
	 * get refund info) and sends nothing.
	 */
	private void requestGetRefundInfo(String verifyCode) {
		if (mOrder == null || mSelectTicket == null) {
			Toast.makeText(this, "获取退票信息失败", Toast.LENGTH_SHORT).show();
			return;
		}
		showLoadingDialog();
		TrainController.call(false, TrainClientService.TrainServiceType.GET_REFUND_INFO, new GetRefundInfoListener(), new Object[] { mSelectTicket.getOrderCode(), mSelectTicket.getTicketCode(), verifyCode });
	}

	private class GetRefundInfoListener implements ControllerListener<GetRefundInfoResponse>{

		@Override
		public void succeed(GetRefundInfoResponse response) {
			dismissLoadingDialog();
			// The captcha dialog closes only once a quote arrives, so a rejected captcha leaves it
			// open for another try.
			if (mVerifyCodeDialog != null && mVerifyCodeDialog.isShowing()) {
				mVerifyCodeDialog.dismiss();
			}
			showRefundInfoDialog(response.getData());
		}

		@Override
		public void fail(int code, String message, GetRefundInfoResponse response) {
			dismissLoadingDialog();
			if (StringUtils.isNotEmpty(message)) {
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), "获取退票信息失败", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void occurException(Exception exception) {
			dismissLoadingDialog();
			Toast.makeText(getApplicationContext(), "获取退票信息失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Shows no loading dialog; the captcha view's own loading state covers the wait.
	 */
	private void requestGetVerifyCode(String orderCode) {
		Logger.e("requestGetVerifyCode()-- start");
		TrainController.call(false, TrainClientService.TrainServiceType.GET_REFUND_VERIFY_CODE, new GetVerifyCodeListener(), new Object[]{orderCode});
	}

	/**
	 * Results reach the view only while the captcha dialog is showing, so a dismissed dialog is
	 * left untouched.
	 */
	private class GetVerifyCodeListener implements ControllerListener<RefundVerifycodeResponse> {
		@Override
		public void succeed(RefundVerifycodeResponse response) {
			RefundVerifycodeResponse.Data data = response.getData();
			String captcha = data.getCaptcha();
			// The image arrives as text and is turned into a bitmap off the main thread.
			decodeVerifyCodeText(captcha);
		}

		@Override
		public void fail(int code, String message, RefundVerifycodeResponse response) {
			if (mVerifyCodeDialog != null && mVerifyCodeDialog.isShowing()) {
				mVerifyCodeView.showLoadFail();
			}
		}

		@Override
		public void occurException(Exception exception) {
			if (mVerifyCodeDialog != null && mVerifyCodeDialog.isShowing()) {
				mVerifyCodeView.showLoadFail();
			}
		}
	}

	/**
	 * Decodes the Base64 captcha and builds the bitmap on a new thread. The bitmap is posted back
	 * through mHandler, because Android views may only be changed on the main thread.
	 */
	private void decodeVerifyCodeText(final String verifyCodeText) {
		new Thread() {
			@Override
			public void run() {
				final byte[] bytes = Base64.decode(verifyCodeText, Base64.DEFAULT);
				final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes,0, bytes.length);
				Logger.w("bitmap is " + bitmap);
				Logger.w("bitmap.getWidth() is " + bitmap.getWidth());
				Logger.w("bitmap.getHeight() is " + bitmap.getHeight());
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The dialog may have closed while the image was decoding; in that case
						// the bitmap is dropped.
						if (mVerifyCodeDialog != null && mVerifyCodeDialog.isShowing()) {
							mVerifyCodeView.showVerfyCode(bitmap);
						}
					}

				});
			}
		}.start();
	}

	/**
	 * An empty or null message falls back to the generic failure string resource.
	 */
	public void showErrorMessage(final String errorMessage) {
		if (StringUtils.isEmpty(errorMessage)) {
			Toast.makeText(this, R.string.message_search_failed, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns an empty list for a null order or one without tickets. Each ticket gets the order's
	 * departure date, code, refund fee and total price, because the row code reads these from the
	 * ticket, not from the order.
	 */
	private List<TrainTicket> generateTicketsForDisplay(TrainOrder order) {

		List<TrainTicket> trainTickets = new ArrayList<>(0);
		if (order == null) {
			return trainTickets;
		}
		final List<TrainOrder.Ticket> tickets = order.getTickets();
		if (tickets == null || tickets.isEmpty()) {
			return trainTickets;
		}

		// The setters change the order's own ticket objects, so mOrder's tickets carry the same
		// values afterwards.
		for (TrainOrder.Ticket ticket : tickets) {
			ticket.setDepartDate(order.getSegment().getDepartDate());
			ticket.setOrderCode(order.getCode());
			ticket.setOrderRefundFee(order.getRefundFee());
			ticket.setOrderTotalPrice(order.getTotalPrice());
			TrainTicket trainTicket = generateTrainTicket(order, ticket);
			trainTickets.add(trainTicket);
		}
		return trainTickets;
	}

	/**
	 * Pairs the ticket with a type derived from the order's type, and attaches the chain of later
	 * orders that replaced the ticket.
	 */
	private TrainTicket generateTrainTicket(TrainOrder currentOrder, TrainOrder.Ticket currentTicket) {
		TrainTicket trainTicket = new TrainTicket(currentTicket, TrainTicket.TrainTicketType.getInstance(currentOrder.getType()));
		TrainTicket relatedOrderTicket = generateRelatedOrderTicket(currentOrder, currentTicket);
		trainTicket.setRelatedTrainTicket(relatedOrderTicket);
		return trainTicket;
	}

	/**
	 * Searches the order's related orders for one whose first ticket names currentTicket's code as
	 * its old code, then searches that order the same way, building a chain such as original,
	 * change, refund. Only the first ticket of each related order is checked. When several match,
	 * the last one in the list wins. Returns null with no related orders or no match.
	 */
	private TrainTicket generateRelatedOrderTicket(TrainOrder currentOrder, TrainOrder.Ticket currentTicket) {
		TrainTicket relatedTrainTicket = null;
		final List<TrainOrder> relatedOrders = currentOrder.getRelatedOrders();
		if (relatedOrders == null || relatedOrders.isEmpty()) {
			return null;
		}

		for (TrainOrder candidateRelatedOrder : relatedOrders) {
			final List<TrainOrder.Ticket> candidateTickets = candidateRelatedOrder.getTickets();
			if (candidateTickets == null || candidateTickets.isEmpty()) {
				continue;
			}

			final TrainOrder.Ticket candidateTicket = candidateTickets.get(0);
			final String oldTicketCode = candidateTicket.getOldTicketCode();
			// The match is an exact comparison of the related ticket's old ticket code with the
			// current ticket's code.
			if (oldTicketCode.equals(currentTicket.getTicketCode())) {
				// The matched ticket takes its own order's code, date, refund fee, total, type and
				// status name; the row code reads these as the related ticket's values.
				candidateTicket.setOrderCode(candidateRelatedOrder.getCode());
				candidateTicket.setDepartDate(candidateRelatedOrder.getSegment().getDepartDate());
				candidateTicket.setOrderRefundFee(candidateRelatedOrder.getRefundFee());
				candidateTicket.setOrderTotalPrice(candidateRelatedOrder.getTotalPrice());
				candidateTicket.setType(candidateRelatedOrder.getType());
				candidateTicket.setRelatedOrderStatusName(candidateRelatedOrder.getStatusName());
				relatedTrainTicket = new TrainTicket(candidateTicket, TrainTicket.TrainTicketType.getInstance(candidateRelatedOrder.getType()));
				// The recursion ends when an order has no related orders, or when none of them
				// point back at candidateTicket.
				TrainTicket subRelatedTrainTicket = generateRelatedOrderTicket(candidateRelatedOrder, candidateTicket);
				relatedTrainTicket.setRelatedTrainTicket(subRelatedTrainTicket);
			} else {
				continue;
			}
		}
		return relatedTrainTicket;
	}

	/**
	 * Converts dp to pixels, rounding half up for positive values: 68 dp at density 1.5 gives
	 * 102.5, which becomes 102, and at density 2.0 gives 136.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Adds an always-visible SMS item that opens a message draft with a trip summary. Before the
	 * order loads, a tap does nothing but still counts as handled.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item = menu.add("短信通知").setIcon(R.drawable.message);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if(mOrder != null){
					final String notificationMessage = createNotifyMessage(mOrder);

					// ACTION_VIEW with an sms_body extra and the mms-sms type opens the messaging
					// app with the body prefilled.
					final Intent sendIntent = new Intent(Intent.ACTION_VIEW);
					sendIntent.putExtra("sms_body", notificationMessage);
					sendIntent.setType("vnd.android-dir/mms-sms");
					startActivity(sendIntent);
				}
				return true;
			}
		});
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Sets OrderListActivity.IS_BACK_FROM_DETAIL before leaving, the same as the home button
	 * below.
	 */
	@Override
	public void onBackPressed() {
		OrderListActivity.IS_BACK_FROM_DETAIL = true;
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			OrderListActivity.IS_BACK_FROM_DETAIL = true;
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Joins passenger names with commas and drops the trailing comma; the train number comes from
	 * the last ticket. The text then reads as: these passengers' train leaves the departure
	 * station at the departure time and reaches the arrival station at the arrival time, both
	 * formatted as yyyy-MM-dd HH:mm.
	 */
	private String createNotifyMessage(TrainOrder trainOrder) {
		final StringBuilder namesBuilder = new StringBuilder();
		final List<TrainOrder.Ticket> orderTickets = trainOrder.getTickets();
		String trainNumber = null;
		for (TrainOrder.Ticket ticket : orderTickets) {
			namesBuilder.append(ticket.getPassengerName()).append(",");
			trainNumber = ticket.getTrainNum();
		}
		// Removes the last character, which is the comma added after the final name.
		namesBuilder.delete(namesBuilder.length() - 1, namesBuilder.length());

		StringBuilder messageBuilder = new StringBuilder();
		messageBuilder.append(namesBuilder.toString()).append("乘坐的");
		messageBuilder.append(trainNumber).append("次列车将于");
		final TrainOrder.Segment train = trainOrder.getSegment();
		messageBuilder.append(DateFormatUtils.format(train.getDepartDate(), "yyyy-MM-dd HH:mm")).append("从");
		messageBuilder.append(train.getDepartStation()).append("出发，于");
		messageBuilder.append(DateFormatUtils.format(train.getArrDate(), "yyyy-MM-dd HH:mm"));
		messageBuilder.append("到达").append(train.getArrStation());
		return messageBuilder.toString();
	}

	/**
	 * Uses the first ticket's insurance price for every passenger and expects a non-empty list. A
	 * price of 0 hides the text; otherwise the price is cast to int, so 20.9 shows as 20, and
	 * passed with the passenger count.
	 */
	private void updateInsurancePriceDescText(List<OrderTicket> orderTickets) {
		final TextView descText = (TextView) findViewById(R.id.insurance_desc);
		final int passengerNumber = orderTickets.size();
		double singleInsurancePrice = orderTickets.get(0).getInsurance();
		if (singleInsurancePrice == 0) {
			descText.setVisibility(View.GONE);
		} else {
			descText.setVisibility(View.VISIBLE);
			descText.setText(getString(R.string.text_insurance_desc, (int)singleInsurancePrice, passengerNumber));
		}
	}

	/**
	 * A blank fee name falls back to 其他费用 (other fees). The first ticket's extra fee applies to
	 * all: 0 hides the text, otherwise the name, the fee and the passenger count fill the string
	 * resource.
	 */
	private void updateServiceFeeText(List<OrderTicket> orderTickets) {
		final TextView descText = (TextView) findViewById(R.id.service_fee_desc);
		final int passengerNumber = orderTickets.size();
		String serviceName = orderTickets.get(0).getExtraFeeName();
		if (StringUtils.isBlank(serviceName)) {
			serviceName = "其他费用";
		}
		int singleServiceFeePrice = orderTickets.get(0).getExtraFee();
		if (singleServiceFeePrice == 0) {
			descText.setVisibility(View.GONE);
		} else {
			descText.setVisibility(View.VISIBLE);
			descText.setText(getString(R.string.text_service_fee_desc, serviceName, singleServiceFeePrice, passengerNumber));
		}
	}

	/**
	 * initData must run before initView, because initView attaches the adapter that initData
	 * creates. The detail request runs last, so its listener finds the views in place.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		setContentView(R.layout.train_order_detail);
		initView();
		requestGetOrderDetail();
	}

	private void initView() {
		mPassengerListView = (NoScrollableListView) findViewById(R.id.train_passenger_list);
		mPassengerListView.setAdapter(mTicketListAdapter);
		// Calls the logged-in user's service number, or the app's main number when that is empty;
		// ACTION_CALL places the call without a dial screen.
		final ImageButton phoneButton = (ImageButton) findViewById(R.id.phone_button);
		phoneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String phone = SmeCache.getLoginUser().getCsTel();		
				if (StringUtils.isEmpty(phone)) {
					phone = getString(R.string.text_main_phone);
				}
				final Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
				startActivity(i);
			}
		});
		mPayButton = (Button) findViewById(R.id.pay_button);

		mCancelOrChangeInfoLayout = (RelativeLayout)findViewById(R.id.cancel_or_change_info_layout);

		mCancelOrChangeInfoButtonLayout = (LinearLayout)findViewById(R.id.cancel_or_change_info_button_layout);
		mCancelOrChangeInfoButtonLayout.setOnClickListener(this);

		TextView orderNumberText = (TextView) findViewById(R.id.order_number_text);
		orderNumberText.setText(mOrderNumber);

	}

	/**
	 * Reads order_id and order_number from the intent and creates the adapter and the pay channel
	 * listener.
	 */
	private void initData() {
		final Intent intent = getIntent();
		mOrderId = intent.getStringExtra("order_id");
		mOrderNumber = intent.getStringExtra("order_number");
		mTicketListAdapter = new TicketListAdapter(this);
		mPayChannelDialogListener = new PayChannelDialogListener();
	}

	/**
	 * Attached to the pay button only when the loaded order has unpaid sub-orders.
	 */
	private class PayListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			showPayChannelDialog();
		}
	}

	/**
	 * Runs on the first load and again after a refund or a payment confirmation; each time the
	 * listener redraws the whole screen.
	 */
	private void requestGetOrderDetail() {
		mLoadingBuilder.showLoadingDialog(true);
		TrainController.call(false, TrainClientService.TrainServiceType.GET_ORDER_DETAIL, new OrderDetailListener(), new Object[] {mOrderId});
	}

	private class OrderDetailListener implements ControllerListener<GetOrderDetailResponse> {

		/**
		 * Stores the order in mOrder first, so row and menu code see it. It then fills the header
		 * from the segment when one exists, prices from the first ticket, and the passenger list.
		 */
		@Override
		public void succeed(final GetOrderDetailResponse response) {

			mLoadingBuilder.endLoadingDialog();
			final TrainOrder order = response.getData();

			mOrder = order;

			final TrainOrder.Segment orderTrain = order.getSegment();

			if (orderTrain != null) {
				TextView trainNumberText = (TextView) findViewById(R.id.train_number);
				trainNumberText.setText(orderTrain.getTrainNum());

				TextView fromTimeText = (TextView) findViewById(R.id.from_time_text);
				final Date departDate = orderTrain.getDepartDate();
				fromTimeText.setText(DateFormatUtils.format(departDate, "HH:mm", Locale.CHINA));

				TextView fromStationText = (TextView) findViewById(R.id.from_station_text);
				fromStationText.setText(orderTrain.getDepartStation());

				TextView fromDateText = (TextView) findViewById(R.id.from_date_text);
				fromDateText.setText(DateFormatUtils.format(departDate, "yyyy-MM-dd"));

				final Date arrDate = orderTrain.getArrDate();
				TextView toTimeText = (TextView) findViewById(R.id.to_time_text);
				toTimeText.setText(DateFormatUtils.format(arrDate, "HH:mm", Locale.CHINA));

				TextView toStationText = (TextView) findViewById(R.id.to_station_text);
				toStationText.setText(orderTrain.getArrStation());

				TextView durationText = (TextView) findViewById(R.id.duration_text);
				durationText.setText(com.jalvetix.smeclient.util.StringUtils.convertDurationDesc(StringUtils.trimToEmpty(orderTrain.getDurationTime())));

				TextView toDateText = (TextView) findViewById(R.id.to_date_text);
				toDateText.setText(DateFormatUtils.format(arrDate, "yyyy-MM-dd", Locale.CHINA));
			}
			final List<TrainOrder.Ticket> tickets = order.getTickets();
			if (tickets != null && !tickets.isEmpty()) {
				final TrainOrder.Ticket ticket = tickets.get(0);
				StringBuilder priceBuilder = new StringBuilder();
				// The ticket price arrives as a string and is parsed. The service fee text and its
				// title come from the same first ticket.
				priceBuilder.append("￥").append(com.jalvetix.smeclient.util.StringUtils.convertDoubleToString(Double.parseDouble(ticket.getTicketPrice())));
				TextView ticketPriceText = (TextView) findViewById(R.id.ticket_price_text);
				ticketPriceText.setText(priceBuilder);

				priceBuilder = new StringBuilder();
				priceBuilder.append("￥").append(com.jalvetix.smeclient.util.StringUtils.convertDoubleToString(ticket.getExtraFee()));
				TextView serviceFeeText = (TextView) findViewById(R.id.service_fee_desc);
				serviceFeeText.setText(priceBuilder);

				TextView serviceFeeTitleText = (TextView) findViewById(R.id.service_fee_title);
				serviceFeeTitleText.setText(ticket.getExtraFeeName());
			}

			// Re-attaching the adapter after setData makes the list rebuild every row from the new
			// tickets.
			mTicketListAdapter.setData(generateTicketsForDisplay(order));
			mPassengerListView.setAdapter(mTicketListAdapter);
			StringBuilder priceBuilder = new StringBuilder();
			// The total starts as the merged total price and is replaced by the first unpaid
			// sub-order's pay price when anything is still unpaid.
			priceBuilder.append("￥").append(com.jalvetix.smeclient.util.StringUtils.convertDoubleToString(order.getMergeTotalPrice()));
			Logger.e("succeed() -- priceBuilder is " + priceBuilder.toString());
			TextView totalPriceText = (TextView) findViewById(R.id.total_price_text);
			totalPriceText.setText(priceBuilder.toString());

			TextView orderStatusText = (TextView) findViewById(R.id.order_status_text);
			final List<TrainOrder.NeedPayOrder> needPayOrders = order.getNeedPayOrders();
			// Unpaid sub-orders show the pay button in place of the status text; otherwise the
			// status name shows and the pay button is hidden.
			if (needPayOrders != null && !needPayOrders.isEmpty()) {
				mPayButton.setVisibility(View.VISIBLE);
				mPayButton.setOnClickListener(new PayListener());
				orderStatusText.setVisibility(View.GONE);
				priceBuilder = new StringBuilder();
				priceBuilder.append("￥").append(com.jalvetix.smeclient.util.StringUtils.convertDoubleToString(Double.parseDouble(needPayOrders.get(0).getTotalPayPrice())));
				totalPriceText = (TextView) findViewById(R.id.total_price_text);
				totalPriceText.setText(priceBuilder.toString());
			} else {
				orderStatusText.setVisibility(View.VISIBLE);
				orderStatusText.setText(order.getStatusName());
				mPayButton.setVisibility(View.GONE);
			}
		}

		/**
		 * Hides the refund/change rules block, whose content is built from mOrder, and shows the
		 * server message.
		 */
		@Override
		public void fail(final int code, final String message, final GetOrderDetailResponse response) {
			mLoadingBuilder.endLoadingDialog();
			mCancelOrChangeInfoLayout.setVisibility(View.GONE);
			showErrorMessage(message);
		}

		/**
		 * Exceptions show the generic failure text, through showErrorMessage(null).
		 */
		@Override
		public void occurException(final Exception exception) {
			mLoadingBuilder.endLoadingDialog();
			mCancelOrChangeInfoLayout.setVisibility(View.GONE);
			showErrorMessage(null);
		}

	}

	@Override
	protected String getActionBarTitle() {
		return "订单详情";
	}

	/**
	 * Handles the UnionPay result without checking the request code. A pay_result of success in
	 * any letter case confirms with the server; fail and cancel both show 支付失败！ (payment failed).
	 * Other values and a null intent do nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			String payResult = data.getExtras().getString("pay_result");
			Logger.e("onActivityResult() -- payResult is " + payResult);
			boolean isConfirm = false;
			if (StringUtils.isNotEmpty(payResult)) {
				if (payResult.equalsIgnoreCase("success")) {
					isConfirm = true;
				} else {
					String msg = "";
					if (payResult.equalsIgnoreCase("fail")) {
						msg = "支付失败！";
						Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
					} else if (payResult.equalsIgnoreCase("cancel")) {
						msg = "支付失败！";
						Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
					}
				}
			}
			if (isConfirm) {
				confirmPaymentResult();
			}
		}
	}

	/**
	 * Asks the server to confirm payment for mOrderId. Every outcome, including failure and
	 * exception, reloads the order so the screen shows the server's current state.
	 */
	private void confirmPaymentResult() {
		showLoadingDialog();
		TrainController.call(false, TrainClientService.TrainServiceType.CONFIRM_PAYMENT, new ConfirmPaymentResultController(), new Object[]{mOrderId});
	}

	private class ConfirmPaymentResultController implements ControllerListener<Response> {

		@Override
		public void succeed(Response response) {
			Logger.e("confirmPaymentRessult success");
			dismissLoadingDialog();
			requestGetOrderDetail();
		}

		@Override
		public void fail(int code, String message, Response response) {
			Logger.e("confirmPaymentRessult fail");
			dismissLoadingDialog();
			requestGetOrderDetail();
		}

		@Override
		public void occurException(Exception exception) {
			Logger.e("confirmPaymentRessult exception");
			dismissLoadingDialog();
			requestGetOrderDetail();
		}
	}

	/**
	 * Toggles the refund/change rules text, using its own visibility as the state. Opening it
	 * reads mOrder, so the order must have loaded first.
	 */
	@Override
	public void onClick(View v) {
		final int viewId = v.getId();
		switch(viewId){
		case R.id.cancel_or_change_info_button_layout:
			final TextView desView = (TextView)findViewById(R.id.cancel_or_change_info_des);
			final TextView actionTitle = (TextView) findViewById(R.id.cancel_or_change_info_action_title);
			final ImageView actionTitleImage = (ImageView) findViewById(R.id.cancel_or_change_info_action_image);
			if(desView.getVisibility() == View.VISIBLE){

				desView.setVisibility(View.GONE);
				actionTitle.setText(R.string.cancel_or_change_open);
				actionTitleImage.setImageResource(R.drawable.down_arrow);
			}else{
				// A null or empty rule falls back to the redund_org_des string, and both rules use
				// that same fallback.
				String refundRule = (mOrder.getSegment().getRefundRule() != null && !mOrder.getSegment().getRefundRule().equals(""))
						? mOrder.getSegment().getRefundRule() : getString(R.string.redund_org_des);
				String endorsementRule = (mOrder.getSegment().getEndorsementRule() != null && !mOrder.getSegment().getEndorsementRule().equals(""))
					? mOrder.getSegment().getEndorsementRule() : getString(R.string.redund_org_des);
				// replaceAll turns each two-character sequence of backslash followed by n in the
				// rule text into a real line break, so such a rule shows on separate lines.
				String des = getString(R.string.cancel_or_change_des,refundRule.replaceAll("\\\\n","\n"),endorsementRule.replaceAll("\\\\n","\n"));
				desView.setText(des);
				desView.setVisibility(View.VISIBLE);
				actionTitle.setText(R.string.cancel_or_change_close);
				actionTitleImage.setImageResource(R.drawable.up_arrow);
			}
			break;
		}
	}
}
