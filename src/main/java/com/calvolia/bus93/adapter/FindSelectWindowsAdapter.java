/*
 * Builds one row per attribute group for a pop-up selection window. Each row shows the group name
 * and a SingleSelectCheckBoxs filled with that group's options, which are parsed from a JSON array
 * string. When an option is picked, the listener joins the name and description it receives and
 * passes them, with the position, back to the owning FindSelectPopWindowsActivity through
 * SetAttribute.
 */
package com.calvolia.bus93.adapter;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.SingleSelectCheckBoxs;
import com.calvolia.bus93.find.FindSelectPopWindowsActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindSelectWindowsAdapter extends BaseAdapter {
    protected static final String TAG = "FindSelectWindowsAdapter";

    /**
     * 视图容器
     */
    private LayoutInflater listContainer;
    /**
     * 列表数据
     */
    private List<Map<String, Object>> listItems;
    /**
     * 颜色列表
     */
    private Map<Integer, String> mColorData;
    /**
     * 回调接口
     */
    private FindSelectPopWindowsActivity context;
    /**
     * 单选框
     */
    private SingleSelectCheckBoxs check;
    /**
     * 属性名
     */
    private  TextView property;


    /**
     * The activity serves as the inflater's Context and also as the target of selection callbacks,
     * so it must be a FindSelectPopWindowsActivity rather than any Context.
     */
    public FindSelectWindowsAdapter(FindSelectPopWindowsActivity context, List<Map<String, Object>> listItems) {
        //创建视图容器并设置上下文
        this.listContainer = LayoutInflater.from(context);
        this.listItems = listItems;
        this.context = context;
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return listItems.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressLint("UseSparseArrays")
    public View getView(int positions, View convertView, ViewGroup parent) {
        // Every call inflates a fresh row and ignores convertView, so each row gets its own check
        // box and listener. The check, property and mColorData fields are rebuilt on each call and
        // describe only the row bound last.
        Log.i("method", "getView" + positions);
        //查找布局文件用于创建视图
        convertView = listContainer.inflate(R.layout.exchange_pop_list, null);

        check = (SingleSelectCheckBoxs) convertView.findViewById(R.id.check);
        property = (TextView) convertView.findViewById(R.id.property);

        check.setOnSelectListener(new OnSSChkClickEvent());

        mColorData = new HashMap<Integer, String>();

        String name = (String) listItems.get(positions).get("name");

        check.setTag(name);
        property.setText(name);

        String shuxings = (String) listItems.get(positions).get("shuxings");

        try {
        /*
         * 将属性取出来添加进设置颜色的集合中
         */
            JSONArray jsonArray_shuxing = new JSONArray(shuxings);
            // The option index j becomes the map key. For example, shuxings of
            // [{"shuxing":"a"},{"shuxing":"b"}] gives {0:"a", 1:"b"}. A parse failure is only
            // logged, and setData still receives whatever entries were added before it.
            for (int j = 0;j<jsonArray_shuxing.length();j++){
                String shuxing = ((JSONObject) jsonArray_shuxing.opt(j)).getString("shuxing");
                mColorData.put(j, shuxing);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        check.setData(mColorData, positions, name);

        return convertView;
    }

    /**
     * 点击某个复选框
     */
    class OnSSChkClickEvent implements SingleSelectCheckBoxs.OnSelectListener {

        @Override
        public void onSelect(String name, String desc, Integer position) {
            String attribute = name + desc;
            context.SetAttribute(attribute,position);
        }
    }

}
