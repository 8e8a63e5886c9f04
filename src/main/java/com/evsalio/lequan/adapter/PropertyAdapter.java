/*
 * Lets the user pick one value for each property of a product, with one row per property and each
 * row's values shown as tappable labels. Labels are built on bind and kept in valueViews by row,
 * while goodProperties lists the value combinations that exist, each with its values in row order.
 * Every bind and every tap runs the same three passes: gray out all labels, enable values found in
 * some combination that agrees with the other rows' choices, then mark each row's chosen value.
 * Choices live in selectedPropertyValues, keyed by property name with an empty string for none,
 * and go to the ParamsListener after each bind and tap.
 */
package com.evsalio.lequan.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsalio.lequan.activity.R;
import com.evsalio.lequan.callback.ParamsListener;
import com.evsalio.lequan.entity.CommodityProperty;
import com.evsalio.lequan.entity.GoodProperty;
import com.evsalio.lequan.entity.InventoryProperty;
import com.evsalio.lequan.view.MyViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PropertyAdapter extends BaseItemAdapter<CommodityProperty> {
	/**
	 * The same list the base class holds; row position i is property i throughout.
	 */
	private ArrayList<CommodityProperty> properties;
	/**
	 * Each entry's ipropertyList is read by row index, so entry k must hold the value for property
	 * k.
	 */
	private List<GoodProperty> goodProperties;
	//TextView[i]表示properties.get(i)对应的TextView数组
	private TextView[][] valueViews;
	/**
	 * Row index to the tapped value's index as text, or an empty string after a deselect; read by
	 * the focus listener.
	 */
	private SimpleArrayMap<Integer, String> selectedValues;

	/**
	 * Property name to chosen value; the constructor gives every property a key, so lookups by a
	 * row's name return a string.
	 */
	private HashMap<String, String> selectedPropertyValues;
	private ParamsListener listener;

	public PropertyAdapter(Context context, ArrayList<CommodityProperty> properties, ArrayList<GoodProperty> goodProperties, ArrayList<InventoryProperty> ipropertyList) {
		super(context, properties);
		this.goodProperties = goodProperties;
		this.properties = properties;
		this.selectedValues = new SimpleArrayMap<>();

		// Every row starts with no labels, so the passes skip rows that have not been bound yet.
		valueViews = new TextView[this.properties.size()][0];
		selectedPropertyValues = new HashMap<>();
		//初始化每个商品属性为一个空字符串
		for (int i = 0; i < this.properties.size(); i++) {
			selectedPropertyValues.put(this.properties.get(i).getPropertyName(), "");
		}
		//初始化传递过来的属性
		if(ipropertyList !=null){
			// Preset choices fill only selectedPropertyValues; selectedValues gets no entry for
			// them until a label is tapped.
			for (int i = 0; i < ipropertyList.size(); i++) {
				String pName = ipropertyList.get(i).getpName();
				String pValue = ipropertyList.get(i).getpValue();
				if (selectedPropertyValues.containsKey(pName)) {//防止属性名不匹配
					selectedPropertyValues.put(pName, pValue);
				}

			}
		}

	}

	/**
	 * Must be set before the first bind, because convert calls the listener with no check.
	 */
	public void setOnSelectListener(ParamsListener listener) {
		this.listener = listener;
	}

	@Override
	public int getLayoutRes(int viewType) {
		return R.layout.item_good_property;
	}

	@Override
	public void convert(CommonViewHolder holder, int position, CommodityProperty property) {
		TextView tvPropertyName = holder.getTextView(R.id.tv_property_name);
		MyViewGroup myViewGroup = (MyViewGroup) holder.getView(R.id.myViewGroup);
		tvPropertyName.setText(property.getPropertyName());
		final List<String> values = property.getPropertyValueList();
		int valueCount = values.size();
		// New labels are built on every bind and replace the row's previous labels in its
		// MyViewGroup, and the row's slot in valueViews is overwritten.
		myViewGroup.removeAllViews();
		TextView[] tvPropertyValues = new TextView[valueCount];
		LinearLayout.LayoutParams lp;
		Resources res;
		TextView tv;
		//动态添加属性值TextView到MyViewGroup,最后用二维数组(TextView[][] valueViews)存储,方便分组控制是否可点击
		for (int i = 0; i < valueCount; i++) {
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(5, 5, 5, 0);
			tv = new TextView(context);
			tv.setGravity(Gravity.CENTER);

			res = context.getResources();
			int leftRight = res.getDimensionPixelSize(R.dimen.property_text_left_right);
			int topBot = res.getDimensionPixelSize(R.dimen.property_text_top_bot);
			tv.setPadding(leftRight, topBot, leftRight, topBot);
			tv.setLayoutParams(lp);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tv.setTextColor(ContextCompat.getColor(context, R.color.light_gray_text));
			tv.setBackgroundResource(R.drawable.tv_property_label_cant_select);
			tv.setText(values.get(i));

			tvPropertyValues[i] = tv;
			myViewGroup.addView(tvPropertyValues[i]);
		}
		// The row's slot is replaced, so the passes below see only the labels just built for this
		// row.
		valueViews[position] = tvPropertyValues;


		//禁用全部属性
		disableAllValues();
		//遍历属性，使可选的属性值为enable
		enableAvailableValues();
		//检查HashMap中的值，标记被选中的view(改变背景，文字色)
		markSelectedValues();
		// Reports the current choices after every bind, even while some properties are still
		// empty.
		listener.onParamsReady(selectedPropertyValues);
	}

	private void disableAllValues() {
		for (int i = 0; i < valueViews.length; i++) {
			for (int j = 0; j < valueViews[i].length; j++) {
				TextView tv = valueViews[i][j];
				tv.setEnabled(false);
				tv.setFocusable(false);
				tv.setTextColor(ContextCompat.getColor(context, R.color.light_gray_text));
				tv.setBackgroundResource(R.drawable.tv_property_label_cant_select);
			}
		}
	}

	/**
	 * Example: rows Color and Size, with Red chosen for Color. For the Size row, combination (Red,
	 * M) agrees on Color, so label M is enabled; (Blue, L) conflicts, so L stays gray unless
	 * another combination allows it. A row's own choice is skipped (i != k), so the other values
	 * in that row stay tappable.
	 */
	private void enableAvailableValues() {
		for (int i = 0; i < valueViews.length; i++) {
			//遍历商品属性全部可选组合
			for (int j = 0; j < goodProperties.size(); j++) {
				List<InventoryProperty> ipropertyList = goodProperties.get(j).getIpropertyList();
				boolean pValueConflict = false;
				// A row with no choice never conflicts, so with nothing chosen every value that
				// occurs in any combination is enabled.
				for (int k = 0; k < selectedPropertyValues.size(); k++) {
					String propertyName = properties.get(k).getPropertyName();
					if (i != k && !TextUtils.isEmpty(selectedPropertyValues.get(propertyName)) &&
							!selectedPropertyValues.get(propertyName).equals(ipropertyList.get(k).getpValue())) {
						pValueConflict = true;//选中的属性不同,该商品属性不可选
						break;
					}
				}
				//说明商品可选
				if (!pValueConflict) {
					for (int k = 0; k < valueViews[i].length; k++) {//遍历属性值
						TextView tv = valueViews[i][k];
						String tvValue = tv.getText().toString();
						if (ipropertyList.get(i).getpValue().equals(tvValue)) {

							tv.setEnabled(true);
							tv.setFocusable(true);
							//最后点击的那个textview重新获取焦点
							if (selectedProperty == i && selectedValue == k) {
								tv.setTextColor(ContextCompat.getColor(context, R.color.text_color_dark_grey));
								tv.setBackgroundResource(R.drawable.tv_property_label_unselected);
								tv.requestFocus();
							} else {
								tv.setTextColor(ContextCompat.getColor(context, R.color.text_color_dark_grey));
								tv.setBackgroundResource(R.drawable.tv_property_label_unselected);
							}
							// Enabled labels get a select action; markSelectedValues later
							// replaces it on the chosen label.
							tv.setOnClickListener(new PropertyClickListener(SELECTED, i, k));
							tv.setOnFocusChangeListener(new PropertyFocusListener(i, k));

						}

					}
				}
			}
		}
	}

	/**
	 * Runs after enableAvailableValues, so the chosen look overrides the enabled look.
	 */
	private void markSelectedValues() {
		for (int i = 0; i < valueViews.length; i++) {//遍历属性
			for (int j = 0; j < valueViews[i].length; j++) {//遍历属性值
				TextView tv = valueViews[i][j];
				String tvValue = tv.getText().toString();
				//遍历选中的属性值,将对应的textview设为选中状态
				for (int k = 0; k < selectedPropertyValues.size(); k++) {
					String propertyName = properties.get(k).getPropertyName();
					// A label is marked when its text equals the selected value of its own row's
					// property.
					if (k == i && selectedPropertyValues.get(propertyName).equals(tvValue)) {
						tv.setTextColor(ContextCompat.getColor(context, R.color.WHITE));
						tv.setBackgroundResource(R.drawable.tv_property_label_selected);
						// Tapping a chosen label now clears the choice instead of selecting it
						// again.
						tv.setOnClickListener(new PropertyClickListener(DESELECTED, i, j));

					}
				}
			}
		}
	}

	/**
	 * Row and value index of the last tapped label, which enableAvailableValues uses to give that
	 * label focus.
	 */
	private int selectedProperty;
	private int selectedValue;
	private final int SELECTED = 0X100;
	private final int DESELECTED = 0X101;

	class PropertyClickListener implements View.OnClickListener {
		private int action;
		private int propertyIndex;
		private int valueIndex;

		public PropertyClickListener(int action, int propertyIndex, int valueIndex) {
			this.action = action;
			this.propertyIndex = propertyIndex;
			this.valueIndex = valueIndex;
		}

		@Override
		public void onClick(View v) {
			// Recorded before the passes run, so the tapped label gets focus again.
			selectedProperty = propertyIndex;
			selectedValue = valueIndex;
			String currentPropertyValue = valueViews[propertyIndex][valueIndex].getText().toString();
			switch (action) {
				case SELECTED:
					// The index is stored as text so the focus listener can compare it with its
					// own index.
					selectedValues.put(propertyIndex, valueIndex + "");
					String propertyName = properties.get(propertyIndex).getPropertyName();
					selectedPropertyValues.put(propertyName, currentPropertyValue);
					listener.onParamsReady(selectedPropertyValues);
					break;

				case DESELECTED:
					selectedValues.put(propertyIndex, "");
					// Clears the clicked row's property if its selected value matches the label
					// text, then reports the selection as incomplete.
					for (int i = 0; i < selectedPropertyValues.size(); i++) {
						propertyName = properties.get(i).getPropertyName();
						String s = selectedPropertyValues.get(propertyName);
						if (i == propertyIndex && s.equals(currentPropertyValue)) {
							selectedPropertyValues.put(propertyName, "");
							break;
						}
					}
					// A deselect always reports failure, since at least one property is now empty.
					listener.onParamsFailed(selectedPropertyValues);
					break;
			}
			//禁用全部属性
			disableAllValues();
			//遍历属性，使可选的属性值为enable
			enableAvailableValues();
			//检查HashMap中的值，标记被选中的view(改变背景，文字色)
			markSelectedValues();
		}
	}

	class PropertyFocusListener implements View.OnFocusChangeListener {
		private int propertyIndex;
		private int valueIndex;

		public PropertyFocusListener(int propertyIndex, int valueIndex) {
			this.propertyIndex = propertyIndex;
			this.valueIndex = valueIndex;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// A row with no recorded tap, including a preset one, reads as null, which
			// TextUtils.isEmpty treats as empty.
			String selectedIndex = selectedValues.get(propertyIndex);
			// Gaining and losing focus are handled alike: the label gets the cannot-select
			// background, and its text turns gray unless it is the row's recorded tap.
			if (hasFocus) {
				v.setBackgroundResource(R.drawable.tv_property_label_cant_select);
				if (TextUtils.isEmpty(selectedIndex)) {
					((TextView) v).setTextColor(ContextCompat.getColor(context, R.color.light_gray_text));
				} else if (!selectedIndex.equals("" + valueIndex)) {
					((TextView) v).setTextColor(ContextCompat.getColor(context, R.color.light_gray_text));
				}
			} else {
				v.setBackgroundResource(R.drawable.tv_property_label_cant_select);
				if (TextUtils.isEmpty(selectedIndex)) {
					((TextView) v).setTextColor(ContextCompat.getColor(context, R.color.light_gray_text));
				} else if (!selectedIndex.equals("" + valueIndex)) {
					((TextView) v).setTextColor(ContextCompat.getColor(context, R.color.light_gray_text));
				}
			}
		}

	}


}
