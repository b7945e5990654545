package com.brinovio.lib;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.brinovio.player.utils.CallByNative;

import java.nio.ByteBuffer;
import java.util.ArrayList;

class BrinovioCallback {

    static final int EP_SAVE_SCREEN_CALLBACK_ID = 257;
    static final int EP_SAVE_FILE_SUCCESS_ID = 258;
    static final int EP_RENDER_FIRST_FRAME_SUCCESS_ID = 259;
    static final int EP_MAKER_PIC_SUCCESS_ID = 260;
    static private BrinovioCallback mInstance;
	private ArrayList<Handler> mEventHandler = new ArrayList<Handler>();
    
    public BrinovioCallback(){
    }
    /**
     * Creates the shared instance on first call. The public constructor still allows separate
     * instances, each with its own handler list.
     */
    public static BrinovioCallback getInstance() {
    	if (mInstance == null) {
    		mInstance = new BrinovioCallback();
    	}
    	return mInstance;
    }
    
    /**
     * Null and repeated handlers are ignored, so each registered handler gets exactly one message
     * per event.
     */
    void addHandler(final Handler handler){
    	
    	// 避免重复添加同一个Handler
    	if (handler != null && !mEventHandler.contains(handler)) {
    		mEventHandler.add(handler);
    	}
    }
      
    public void removeHandler(final Handler handler){
    	mEventHandler.remove(handler);
    }
	
	//抓屏回调。失败则返回NULL
    @CallByNative
	public  void  onSaveScreenCallback(int mode,byte[] data,int width,int height){
		
		// A file save only reports success. No bitmap is built, and data, width and height are not
		// read.
		if(mode == EP_SAVE_FILE_SUCCESS_ID){
			for (int i = 0; i < mEventHandler.size(); i++) {
				 Message msg = Message.obtain();
				 msg.what = EP_SAVE_FILE_SUCCESS_ID;
				 mEventHandler.get(i).sendMessage(msg);
			}
			return;
		}
		
		Bitmap stitchBmp = null ;
		try {  
			stitchBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);  
			// ARGB_8888 uses 4 bytes per pixel, so a 100x50 image needs 20000 bytes. A shorter or
			// null array throws here and is caught, and the handlers get null.
			ByteBuffer buf = ByteBuffer.wrap(data, 0, 4*width*height); 
			buf.position(0);  
			stitchBmp.copyPixelsFromBuffer(buf);
	    } catch (Exception e) {  
	    	 e.printStackTrace();
	    	 stitchBmp = null;
		} 
		
	        	if (mEventHandler == null) {
					return;
				}
				
				// A Message can be sent only once, so each handler gets its own Message. All of
				// them share the same Bitmap.
				for (int i = 0; i < mEventHandler.size(); i++) {
					 Message msg = Message.obtain();

					 msg.what = EP_SAVE_SCREEN_CALLBACK_ID;
					 msg.obj = stitchBmp;
					 mEventHandler.get(i).sendMessage(msg);
				}
    }  
    
    //首帧成功回调
    @CallByNative
    public void onRenderFirstFrameSuccess(int parameter) {
			if (mEventHandler == null) {
				return;
			}
			
			for (int i = 0; i < mEventHandler.size(); i++) {
				 Message msg = Message.obtain();
				 msg.what = EP_RENDER_FIRST_FRAME_SUCCESS_ID;
				 mEventHandler.get(i).sendMessage(msg);
			}
	}
	
    //制作标记图回调
    @CallByNative
    public void onMarkerPicCallback(byte[] data,int width ,int height){
	        
	    	// Same conversion and failure handling as the screen capture path, reported with
	    	// EP_MAKER_PIC_SUCCESS_ID.
	    	Bitmap stitchBmp = null ;
			try {  
				stitchBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);  
				ByteBuffer buf = ByteBuffer.wrap(data, 0, 4*width*height); 
				buf.position(0);  
				stitchBmp.copyPixelsFromBuffer(buf);
		    } catch (Exception e) {  
		    	 e.printStackTrace();
		    	 stitchBmp = null;
			} 
			
	        	if (mEventHandler == null) {
					return;
				}
				
				for (int i = 0; i < mEventHandler.size(); i++) {
					 Message msg = Message.obtain();

					 msg.what = EP_MAKER_PIC_SUCCESS_ID;
					 msg.obj = stitchBmp;
					 mEventHandler.get(i).sendMessage(msg);
				}
    }
}
