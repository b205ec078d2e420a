/*
 * Feeds a list of exchange rows from a list of Composite items. setMarketList swaps the backing
 * list and getCount sizes the list from it. getView inflates or recycles a row through ViewHolder,
 * then fills in the icon, name, price with change rate, turnover, volume and open status from the
 * item at that position.
 */
package com.obronia.ybk.market;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.obronia.ybk.R;
import com.obronia.ybk.entity.Composite;
import com.obronia.ybk.utils.MiscUtil;
import com.obronia.ybk.utils.VolleyUtil;

import java.util.List;

public class MarketAdapter extends BaseAdapter {

	private Context mContext;
	private List<Composite> marketList;

	
	public List<Composite> getMarketList() {
		return marketList;
	}

	/**
	 * Passing a different list empties the previous one in place, so any other code still holding
	 * that list sees it go empty. Passing the same list again keeps its contents.
	 */
	public void setMarketList(List<Composite> marketList) {
		if (this.marketList!=null && this.marketList!=marketList) {
			this.marketList.clear();
		}
		this.marketList = marketList;
	}

	public MarketAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public int getCount() {
		// A null list shows as zero rows instead of failing.
		return marketList != null ? marketList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when no recycled view is offered. The holder is stored as the
		// view's tag, so later calls skip the findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.main_market_item, null);
			holder.mTradeIcon = (NetworkImageView) convertView.findViewById(R.id.main_market_icon);
			holder.mTradeName = (TextView) convertView.findViewById(R.id.trade_name);
			holder.mTradeStatus = (TextView) convertView.findViewById(R.id.trade_status);
			holder.mTradePrice = (TextView) convertView.findViewById(R.id.market_rise_price);
			holder.mTradeAmount = (TextView) convertView.findViewById(R.id.market_amount);
			holder.mTradeVolume = (TextView) convertView.findViewById(R.id.market_volume);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The icon address depends only on the item's short name. The image is loaded through
		// VolleyUtil.getNetworkImage into the recycled NetworkImageView.
		String iconUrl = "https://shop.example/static/img/exchange/"+marketList.get(position).getShortName()+".gif";
		
		VolleyUtil.getNetworkImage(holder.mTradeIcon, iconUrl);


		holder.mTradeName.setText(marketList.get(position).getExchangeName());

		//涨跌幅判断
		if (marketList.get(position).getChangeRate()>=0) {

			// A change rate of zero or more is drawn red with an explicit plus. For example, a
			// rate of 0 shows the price, four spaces, "+", the rate passed through roundFormat
			// with 2, and "%".
			holder.mTradePrice.setTextColor(mContext.getResources().getColor(R.color.color_price_red));
			holder.mTradePrice.setText(marketList.get(position).getCurrentPrice() + "    +"
					+ MiscUtil.roundFormat(marketList.get(position).getChangeRate(), 2) + "%");

		}else {

			// A negative rate is drawn green and gets no added sign, so the minus comes from the
			// formatted number itself.
			holder.mTradePrice.setTextColor(mContext.getResources().getColor(R.color.color_price_green));
			holder.mTradePrice.setText(marketList.get(position).getCurrentPrice()
					+ "    " + MiscUtil.roundFormat(marketList.get(position).getChangeRate(), 2) + "%");

		}

		// Turnover comes from getTotalMoney and volume from getTotalAmount. Each has its label
		// string in front and is shortened by MiscUtil.getHugeNum.
		holder.mTradeAmount.setText(mContext.getResources().getString(R.string.string_aomunt) + MiscUtil.getHugeNum(marketList.get(position).getTotalMoney()));
		holder.mTradeVolume.setText(mContext.getResources().getString(R.string.string_volume) + MiscUtil.getHugeNum(marketList.get(position).getTotalAmount()));
		
		//是否开市判断
		if (marketList.get(position).getIsOpen() == 0) {

			// An isOpen value of exactly 0 marks the exchange closed, in grey. Any other value,
			// negatives included, counts as open and is shown in green.
			holder.mTradeStatus.setTextColor(mContext.getResources().getColor(R.color.color_market_grey));
			holder.mTradeStatus.setText(mContext.getResources().getString(R.string.off_sell));
			
		} else {
			
			holder.mTradeStatus.setTextColor(mContext.getResources().getColor(R.color.color_price_green));
			holder.mTradeStatus.setText(mContext.getResources().getString(R.string.on_sell));
		}
		
		
		return convertView;
	}

	/**
	 * Caches the six child views of one row, so a recycled row is refilled without looking its
	 * views up again.
	 */
	static class ViewHolder {

		NetworkImageView mTradeIcon;
		TextView mTradeName;
		TextView mTradeStatus;
		TextView mTradePrice;
		TextView mTradeAmount;
		TextView mTradeVolume;

	}

}
