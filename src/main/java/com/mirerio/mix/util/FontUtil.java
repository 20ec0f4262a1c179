/*
 * Applies a custom font to text views. GET_TYPEFACE first makes sure the font file exists on
 * external storage by copying it from the app's assets. It then loads the file once into the
 * static tf, which later calls reuse; if loading fails, Typeface.DEFAULT is cached instead. The
 * SET_TYPEFACE overloads apply that typeface to each view passed in.
 */
package com.mirerio.mix.util;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Environment;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FontUtil {
	public final static String FONTPATH = "fonts/hkyt.ttf";
	
    public static Typeface tf = null;
    public static String ROOT_FONT_SRC = Environment.getExternalStorageDirectory().getAbsolutePath()+"/iStudy/font/hkyt.ttf";
	
	
    /**
     * 设置字体
     * @param tvs
     */
    public static void SET_TYPEFACE(Context context,TextView... tvs)
    {
    	 try {
             // An exception on one view ends the loop, so the views after it keep their old
             // typeface.
             for (TextView tv : tvs) {
                 tv.setTypeface( GET_TYPEFACE(context) );
             } 
         } catch (Exception e) {
             e.printStackTrace();
         }
    }
    /**
     * 设置字体
     * @param tvs
     */
    public static void SET_TYPEFACE(Context context,Button... tvs)
    {
    	 try {
             for (Button tv : tvs) {
                 tv.setTypeface( GET_TYPEFACE(context) );
             } 
         } catch (Exception e) {
             e.printStackTrace();
         }
    }
    
    public static Typeface GET_TYPEFACE(Context context){
    	// Runs before the cache check, so every call performs a file-existence test.
    	copyFont(context);
    	if(tf==null){
    		try {
    			// Only the first load result is stored; once the fallback to DEFAULT is cached,
    			// loading is not tried again.
    			tf =  Typeface.createFromFile(ROOT_FONT_SRC);
			} catch (Exception e) {
				Util.LogD(e.getMessage());
				e.printStackTrace();
				tf = Typeface.DEFAULT;
			}

    	}
    	
    	return tf;
    }
    /**
     * 拷贝字体文件
     * @param ctx
     */
    public static void  copyFont(Context ctx) {
		File ttf = new File(ROOT_FONT_SRC) ;
		
		// Any existing file, whatever its size, counts as already copied.
		if(ttf.exists()) return ; // 表示已经存在的话，就不需要再拷贝
		if(!ttf.getParentFile().exists()){
			ttf.getParentFile().mkdirs();
		}
		
			try {
				ttf.createNewFile();
		       InputStream myInput;   
		         // The source is the asset named hkyt.png, written byte for byte to the .ttf path
		         // in 1024-byte chunks until read signals end of stream.
		         myInput = ctx.getAssets().open("hkyt.png");   
		         OutputStream myOutput = new FileOutputStream(ROOT_FONT_SRC);   
		         byte[] buffer = new byte[1024];   
		         int length;   
		         while ((length = myInput.read(buffer)) > 0) {   
		             myOutput.write(buffer, 0, length);   
		         }   
		            myOutput.flush();   
		            myOutput.close();   
		            myInput.close();   
			} catch (Exception e) {
				e.printStackTrace();
				
			}
		}
}
