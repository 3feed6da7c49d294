/*
 * Fills an emotion grid with one image cell per name in emotionNames, followed by a final cell
 * showing a delete icon. Each new cell is made square, itemwidth pixels on each side, with padding
 * of a tenth of that width. Recycled cells reuse the ImageView through a ViewHandler kept in the
 * view's tag. Emotion images are looked up by name through BaseEmotionMap.getImgByName.
 */
package com.calvolia.bus93.feedback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorrobex.A6984896363788.R;

import java.util.List;

/**
 * 表情适配器
 */

public class EmotionGvAdapter extends BaseAdapter {
	private Context context;
	private List<String> emotionNames;
	private int itemwidth;	
	public EmotionGvAdapter(Context context,List<String> emotionNames,int itemwidth) {
		this.context=context;
		this.emotionNames=emotionNames;
		this.itemwidth=itemwidth;		
	}

	@Override
	public int getCount() {
		// One slot more than there are names, for the delete icon: with 20 names, positions 0–19
		// show emotions and position 20 shows delete.
		return emotionNames.size()+1;
	}

	@Override
	public String getItem(int position) {	
		return emotionNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHandler viewHandler;
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.gridview_item,null);
			viewHandler=new ViewHandler();
			viewHandler.iv=((ImageView) convertView.findViewById(R.id.gridview_iv));
			// Sizing happens only when a cell is inflated, and recycled cells keep it. With
			// itemwidth 100, the padding is 10 on each side, which leaves 80 for the image.
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(itemwidth, itemwidth);
			viewHandler.iv.setPadding(itemwidth/10, itemwidth/10, itemwidth/10, itemwidth/10);
			viewHandler.iv.setLayoutParams(params);
			convertView.setTag(viewHandler);			
		}else{
			viewHandler=(ViewHandler) convertView.getTag();
		}
        
		if(position==getCount()-1){//显示删除图标
			viewHandler.iv.setImageResource(R.drawable.delete);
		}else{//加载表情
			String emotionName=emotionNames.get(position);
			 viewHandler.iv.setImageResource(BaseEmotionMap.getImgByName(emotionName));
		}
		return convertView;
	}

	static class ViewHandler{
		ImageView iv;
	}
	
}
