package com.duowan.mobile.codec;

public interface Encoder {
	void stop();
    /**
     * The last two arguments are taken as code rate and then frame rate.
     */
    void open(int type, int w, int h, int picW, int picH, int codeM, int codeL);
    /***
     * function			: set encoding parameter of width & height in real time.
     * return			: void
     * param			: w - width of video
     *					: h - hight of video
     */ 
    void setSize(int w, int h, int picW, int picH);
    void setParams(int frame, int code,int iframeIval);
    void requestIFrame();

    /***
     * set encoding callback
     * cb : encoding callback
     */
    void setEncodeCallback(VideoEncodeCallback cb);

    /***
     * function			: set listener that is told the encoding width & height.
     * return			: void
     * param			: sizeListener - listener to catch width & height.
     */
    void setSizeListener(SizeListener sizeListener);

    /***
     * input frame to be encoded
     * yuv : raw frame planar yuv
     * return : true is success, false is error
     * this function should return immediately, while encoding on extra thread.
     */
    boolean inputFrame(byte[] yuv);

    /***
     * set encoding mode.
     * mode : encoding mode
     */
    void setEncodeMode(int mode);
    
    public int   getFrameRate();
    
    public int   getCodeRate();
    
    public int   getIframeInterval();
    
    /***
     * notify encode thread to encode. Should be called after new frame has been provided to encoder.
     */
    void wakeEncodeThread();
}
