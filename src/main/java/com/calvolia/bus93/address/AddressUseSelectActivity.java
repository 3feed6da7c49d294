/*
 * Reuses the parent's load and parse and swaps only showList. Every row gets the prize id under
 * "useid" before being handed to a different adapter.
 */
package com.calvolia.bus93.address;

import com.calvolia.bus93.adapter.AddressUseSelectAdapter;

import java.util.Map;

/**
 * 为抢到的实物奖品选择收货地址，extra "id" 为奖品ID；AddressUseSelectAdapter提交person/addentitydata
 */
public class AddressUseSelectActivity extends AddressSelectActivity {

    @Override
    protected void showList() {
        String useid = getIntent().getStringExtra("id");
        for (Map<String, Object> map : listItems) {
            map.put("useid", useid);
        }
        listView.setAdapter(new AddressUseSelectAdapter(this, listItems));
    }
}
