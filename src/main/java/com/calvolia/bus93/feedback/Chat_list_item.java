/*
 * Plain data for one chat row as ChatAdapter reads it: text, time, sender type, bitmaps and a
 * status code that chooses what the row shows.
 */
package com.calvolia.bus93.feedback;

import android.graphics.Bitmap;
import android.net.Uri;

public class Chat_list_item {

	public String msg;
	public String ctime;
	public String type;
	public Bitmap iconbm;
	public Bitmap bitmap;
	public Bitmap loadupimg;
	
	public int bitmapstatus; // 1.)bitmap(load) 2.)bitmap 3.)带表情的文字消息 4.)上传的聊天图片
	/**
	 * The constructor does not set this, so it stays null until it is assigned.
	 */
	public Uri imageFileUri;

	// type = 2 是客服，其他是用户

	public Chat_list_item(String msg, String ctime, String type, Bitmap iconbm,Bitmap loadupimg,Bitmap bitmap,int bitmapstatus) {
		this.msg = msg;
		this.ctime = ctime;
		this.type = type;
		this.iconbm =iconbm;
		this.loadupimg=loadupimg;
		this.bitmap=bitmap;
		this.bitmapstatus = bitmapstatus;

	}

}
