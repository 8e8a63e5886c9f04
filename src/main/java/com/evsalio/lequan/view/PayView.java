/*
 * Shows a six-box PIN entry with an on-screen number pad built from a GridView. initKeys fills
 * twelve key maps and attaches keyAdapter, and each key cell's click listener either writes a
 * digit into the next box or clears the last filled one, moving the shared inputIndex cursor.
 * setOnFinishInput watches the sixth box: when a digit lands there, it joins all six boxes into
 * password and notifies the listener, after which getPassword returns that string. Only the
 * two-argument constructor inflates the layout and builds the keys.
 */
package com.evsalio.lequan.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsalio.lequan.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 描述：模拟键盘
 */

public class PayView extends RelativeLayout{
    private View rootView;
    private Context context;
    private ArrayList<Map<String, String>> keys;
    private GridView keyboard;
    /**
     * Index of the last filled box, from -1 (none filled) to 5 (all six filled); a digit press
     * pre-increments it, and backspace clears the box at it and then decrements it.
     */
    private int inputIndex = -1; // 输入下标
    /**
     * Stays null until setOnFinishInput's watcher has fired once, then holds the six box texts
     * joined in order.
     */
    private String password; // 密码
    private TextView[] passwordViews; // 密码输入框们
    private TextView titleView;
    private ImageView cancelButton;

    private TextView deleteKey; // 删除键

    public PayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        rootView = View.inflate(context, R.layout.view_pay_password, null);

        keys = new ArrayList<Map<String, String>>();
        passwordViews = new TextView[6];
        cancelButton = (ImageView) rootView.findViewById(R.id.iv_pay_back);
        passwordViews[0] = (TextView) rootView.findViewById(R.id.tv_pass1);
        passwordViews[1] = (TextView) rootView.findViewById(R.id.tv_pass2);
        passwordViews[2] = (TextView) rootView.findViewById(R.id.tv_pass3);
        passwordViews[3] = (TextView) rootView.findViewById(R.id.tv_pass4);
        passwordViews[4] = (TextView) rootView.findViewById(R.id.tv_pass5);
        passwordViews[5] = (TextView) rootView.findViewById(R.id.tv_pass6);

        keyboard = (GridView) rootView.findViewById(R.id.gv_keybord);

        titleView = (TextView) rootView.findViewById(R.id.tv_pay_title);
        // initKeys sets the adapter on keyboard, so the grid must already be looked up before this
        // call.
        initKeys();


        addView(rootView);
    }

    public PayView(Context context) {
        super(context, null);
    }

    // 初始化模拟键盘按键
    private void initKeys() {
        // Builds twelve keys in grid order: i from 1 to 9 gives positions 0 to 8 labelled 1 to 9,
        // i 10 gives the blank key at position 9, i 11 gives position 10 labelled 0, and i 12
        // gives backspace at position 11.
        for (int i = 1; i < 13; i++) {
            Map<String, String> map = new HashMap<String, String>();
            if (i < 10) {
                map.put("name", String.valueOf(i));
            } else if (i == 10) {
                map.put("name", "");
            } else if (i == 11) {
                map.put("name", String.valueOf(0));
            } else if (i == 12) {
                map.put("name", "<-");
            }
            keys.add(map);
        }
        keyboard.setAdapter(keyAdapter);
    }

    BaseAdapter keyAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return keys.size();
        }

        @Override
        public Object getItem(int position) {
            return keys.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            KeyHolder keyHolder;

            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_pay_password_gride, null);
                keyHolder = new KeyHolder();

                keyHolder.keyText = (TextView) convertView.findViewById(R.id.btn_keys);

                convertView.setTag(keyHolder);
            } else {
                keyHolder = (KeyHolder) convertView.getTag();
            }

            keyHolder.keyText.setText(keys.get(position).get("name"));
            // Position 9 is the blank key and 11 is backspace; both get the delete-key background,
            // and the backspace cell is also kept in deleteKey.
            if (position == 9) {

                keyHolder.keyText.setBackgroundResource(R.drawable.selector_key_del);
            }

            if (position == 11) {
                deleteKey = keyHolder.keyText;
                keyHolder.keyText.setBackgroundResource(R.drawable.selector_key_del);
            }

            /**
             * 模拟键盘点击事件
             */
            keyHolder.keyText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Positions 0 to 10, except the blank key 9, are digits, so position 10 enters
                    // 0. For example, pressing 1 then 2 from inputIndex -1 fills box 0 and then
                    // box 1, leaving inputIndex at 1.
                    if (position < 11 && inputIndex != 9 && position != 9) {// 点击0~9按钮
                        // Stops at inputIndex 5, so a seventh digit is ignored instead of indexing
                        // past the six boxes.
                        if (inputIndex >= -1 && inputIndex < 5) {
                            passwordViews[++inputIndex]
                                    .setText(keys.get(position).get("name"));
                        }

                    } else {
                        if (position == 11) {// 点击退格键

                            // Requires inputIndex to be at least 0: from 1 it clears box 1 and
                            // leaves 0, and with nothing entered it does nothing.
                            if (inputIndex - 1 >= -1) {
                                passwordViews[inputIndex--].setText("");
                            }
                        }

                        if (position == 9) {// 点击空白键
                        }
                    }
                }
            });

            return convertView;
        }

    };

    static class KeyHolder {
        public TextView keyText;
    }

    /**
     * This watcher is the only place that sets password, so getPassword returns null until this
     * has been called and six digits have been entered.
     */
    public void setOnFinishInput(final OnFinishInputListener listener) {

        passwordViews[5].addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Length 1 means a digit was just written into the last box; clearing that box
                // with backspace gives length 0, which does not fire the listener.
                if (s.toString().length() == 1) {
                    password = "";
                    // Each box is trimmed before joining, so six filled boxes give a six-character
                    // string.
                    for (int i = 0; i < 6; i++) {
                        password += passwordViews[i].getText().toString().trim();
                    }
                    listener.onInputFinished();
                }
            }
        });

    }

    public interface OnFinishInputListener {
        // 输入结束
        public void onInputFinished();
    }

    public String getPassword() {
        return password;
    }

    public ImageView getCancel() {
        return cancelButton;
    }

    public TextView getTitle() {
        return titleView;
    }

}
