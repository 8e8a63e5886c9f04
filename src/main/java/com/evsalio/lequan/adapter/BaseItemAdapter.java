/*
 * Base RecyclerView adapter that keeps a list of items, inflates each row from the layout a
 * subclass picks per view type, and passes each position's item to the subclass's convert method.
 * Holders are built as CommonViewHolder, and click and long-click callbacks are attached when each
 * holder is created, if listeners are set. Positions reported to those callbacks are corrected for
 * headers when the RecyclerView shows this adapter through a HeaderFooterAdapter. The set, add and
 * remove methods change the list and send the matching change notice.
 */
package com.evsalio.lequan.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseItemAdapter<T> extends RecyclerView.Adapter {


	protected final Context context;
	/**
	 * Holds the caller's list itself, not a copy, so addItem and removeItem change that list; it
	 * is never null after construction or setData.
	 */
	protected List<T> data;
	protected Intent intent = new Intent();
	protected LayoutInflater inflater;
	public abstract int getLayoutRes(int viewType);

	public interface ItemClickListener {
		void onItemClick(View v, int position);
	}

	public interface ItemLongClickListener {
		void onItemLongClick(View v, int position);
	}

	private ItemClickListener clickListener;
	private ItemLongClickListener longClickListener;

	public BaseItemAdapter(Context context, List<T> data) {
		this.data = data != null ? data : new ArrayList<T>();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * 创建ViewHolder,设置了监听时给itemView加上点击和长按事件
	 *
	 * @param viewType 数据类型
	 */
	public CommonViewHolder createHolder(ViewGroup parent, int viewType) {
		// Listeners are read only here, so a listener set after a holder is built never reaches
		// that holder; set them before the list is first shown.
		final CommonViewHolder holder = new CommonViewHolder(context, inflater.inflate(getLayoutRes(viewType), parent, false));
		if (clickListener != null) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickListener.onItemClick(holder.itemView, dataPosition(holder));
				}
			});
		}
		if (longClickListener != null) {
			holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					longClickListener.onItemLongClick(holder.itemView, dataPosition(holder));
					// Returning true consumes the long press, so no click follows it.
					return true;
				}
			});
		}
		return holder;
	}

	/**
	 * The holder's position in data: the headers of a HeaderFooterAdapter that wraps this one are not counted.
	 */
	private int dataPosition(CommonViewHolder holder) {
		// The item view's parent is cast to RecyclerView, so this works only while the view is
		// attached, as it is during a click.
		RecyclerView.Adapter shown = ((RecyclerView) holder.itemView.getParent()).getAdapter();
		int headers = shown instanceof HeaderFooterAdapter ? ((HeaderFooterAdapter) shown).getHeaderCount() : 0;
		// Example: with two headers, layout position 5 gives data index 3.
		return holder.getLayoutPosition() - headers;
	}

	/**
	 * 取出position位置的数据,交给convert填充
	 *
	 * @param h        Holder
	 * @param position 位置
	 */
	public void bindViewHolder(CommonViewHolder h, int position) {
		convert(h, position, data.get(position));
	}

	public abstract void convert(CommonViewHolder holder, int position, T t);

	@Override public int getItemCount() {
		return data.size();
	}

	public T getItem(int position) {
		return data.get(position);
	}

	public void setData(List<T> data) {
		this.data = data != null ? data : new ArrayList<T>();
		notifyDataSetChanged();
	}

	public void addItem(int position, T item) {
		data.add(position, item);
		// When a HeaderFooterAdapter wraps this adapter, its observer forwards this notice shifted
		// by the header count.
		notifyItemInserted(position);
	}

	public void removeItem(int position) {
		data.remove(position);
		notifyItemRemoved(position);
	}

	@Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindViewHolder((CommonViewHolder) holder,position);
	}

	@Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent,viewType);
	}

	public void setOnItemClickListener(ItemClickListener listener) {
		this.clickListener = listener;
	}

	/**
	 * set the listener if you need it
	 */
	public void setOnItemLongClickListener(ItemLongClickListener listener) {
		this.longClickListener = listener;
	}
}
