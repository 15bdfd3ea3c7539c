/*
 * Loads a chain of native libraries when the class is first used and wraps a native conversion
 * engine behind an integer handle that init() returns. Each instance owns one handle: convert,
 * isComplete and cancel pass it to static native calls, and finalize hands it to deinit. The four
 * constants name the status values.
 */
package cxm.av;

public class Converter {
	static{
		System.loadLibrary("gnustl_shared");
		System.loadLibrary("opencv_java");
		System.loadLibrary("avutil-52");
		System.loadLibrary("swresample-0");
		System.loadLibrary("avcodec-55");
		System.loadLibrary("avformat-55");
		System.loadLibrary("swscale-2");
        System.loadLibrary("avfilter-4");
        System.loadLibrary("SDL2");
        System.loadLibrary("main");
	}

	public static final int CONVERTER_COMPLETE_INPROGRESS = 0;//未结束
    public static final int CONVERTER_COMPLETE_SUCCESS = 1;//转换成功
    public static final int CONVERTER_COMPLETE_FAIL = 2;//转换失败
    public static final int CONVERTER_COMPLETE_CANCEL = 3;//转化取消
    private int mHandle = 0;
    public Converter(){
        mHandle = init();
    }

    public int convert(String infile, String outfile){
        return convert(mHandle,infile,outfile);
    }

    public int isComplete(){
        return isComplete(mHandle);
    }

    public void cancel(){
        cancel(mHandle);
    }

    @Override
    protected void finalize(){
        // Zero means no handle or already released, so deinit runs at most once per instance.
        if(mHandle !=0) {
            deinit(mHandle);
            mHandle = 0;
        }
    }

    private static native int init();
    private static native int isComplete(int id);
    private static native int convert(int id,String src,String dst);
    private static native void cancel(int id);
    private static native void deinit(int id);
}
