/*
 * Shows a notice-history list whose rows are four empty Bean placeholders, bound through
 * MessageHistoryAdapter to a MyListView; the only action is the back arrow, which closes the
 * screen.
 */
package com.sellaza.taxapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellaza.taxapp.R;
import com.sellaza.taxapp.adapter.MessageHistoryAdapter;
import com.sellaza.taxapp.bean.Bean;
import com.sellaza.taxapp.util.MyListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知历史
 *
 */
public class MessageHistoryActivity extends BaseActivity implements View.OnClickListener {
    private ImageView main_head_left;
    private TextView main_head_title;
    private MessageHistoryAdapter messageHistoryAdapter;
    private MyListView mylistview;
    private List<Bean> listBean = new ArrayList<Bean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_history);
        initView();
    }

    private void initView() {
        mylistview = (MyListView) findViewById(R.id.mylistview);
        main_head_title = (TextView) findViewById(R.id.main_head_title);
        main_head_left = (ImageView) findViewById(R.id.main_head_left);
        main_head_title.setText("通知历史");
        main_head_left.setOnClickListener(this);
        main_head_left.setVisibility(View.VISIBLE);
        // No data is loaded here, so the list always shows exactly four rows built from blank
        // beans.
        for (int i = 0; i < 4; i++) {
            Bean bean = new Bean();
            listBean.add(bean);
        }
        messageHistoryAdapter = new MessageHistoryAdapter(getApplicationContext(), listBean);
        mylistview.setAdapter(messageHistoryAdapter);
    }

    @Override
    public void onClick(View v) {
        // Only the header's back arrow is handled; clicks from other views are ignored.
        if (v.getId() == R.id.main_head_left) {
            finishActivity();
        }

    }
}
