/*
 * Converts bitmaps to and from Base64 text and shrinks them to a fixed thumbnail; encoding always
 * goes through a full-quality JPEG.
 */
package com.calvolia.bus93.Tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class MapChange {
	
	/**
	 * 压缩为JPEG并转为Base64字符串
	 * @param bitmap
	 * @return
	 */
	public static String bitmapToBase64(Bitmap bitmap) {  
	    // Stays null when the bitmap is null or compression throws, so callers must handle a null
	    // string.
	    String result = null;  
	    ByteArrayOutputStream baos = null;  
	    try {  
	        if (bitmap != null) {  
	            baos = new ByteArrayOutputStream();  
	            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);  

	            baos.flush();  
	            baos.close();  
	            
	            byte[] bitmapBytes = baos.toByteArray();  
	            // DEFAULT flags wrap the output with line breaks, which the DEFAULT decoding in
	            // base64ToBitmap accepts.
	            result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
	        }  
	    } catch (IOException e) {  
	        e.printStackTrace();  
	    } finally {  
	        try {  
	            if (baos != null) {  
	                baos.flush();  
	                baos.close();  
	            }  
	        } catch (IOException e) {  
	            e.printStackTrace();  
	        }  
	    }  
	    return result;  
	}
	
	public static Bitmap base64ToBitmap(String base64Data) {  
	    byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);  
	    // Returns null if the decoded bytes are not a readable image.
	    return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);  
	}
	
	/**
	 * 缩放为150x150
	 * @param bitmap
	 */
	public static Bitmap changeMapSize(Bitmap bitmap){
		
        int newWidth = 150;   
        int newHeight = 150;   
        
        // Both sides are forced to 150 px whatever the aspect ratio, so a 300x150 image is
        // squashed horizontally; false turns off bilinear filtering.
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
	}
}
