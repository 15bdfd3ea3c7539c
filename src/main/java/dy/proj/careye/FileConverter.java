/*
 * Exposes a native routine that writes several input files into one output file.
 */
package dy.proj.careye;

public class FileConverter {
    static {
        System.loadLibrary("file-converter"); 
    }
    
    // 用于将多个输入文件写入到输出文件
    public static native int convert(String[] inPaths, String outPath);
}
