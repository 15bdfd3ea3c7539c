/*
 * Plain holder for four integer picture settings (brightness, saturation, hue and contrast), with
 * public fields that the getters and setters simply read and write.
 */
package dy.proj.careye.data;

public class CameraInfo {
	public int u32LumaVal;    //亮度
	public int u32SatuVal;    //色饱和度
	public int u32HueVal;     //色调
	public int u32ContrVal;   //对比度
	public int getU32LumaVal() {
		return u32LumaVal;
	}
	public void setU32LumaVal(int u32LumaVal) {
		this.u32LumaVal = u32LumaVal;
	}
	public int getU32ContrVal() {
		return u32ContrVal;
	}
	public void setU32ContrVal(int u32ContrVal) {
		this.u32ContrVal = u32ContrVal;
	}
	public int getU32HueVal() {
		return u32HueVal;
	}
	public void setU32HueVal(int u32HueVal) {
		this.u32HueVal = u32HueVal;
	}
	public int getU32SatuVal() {
		return u32SatuVal;
	}
	public void setU32SatuVal(int u32SatuVal) {
		this.u32SatuVal = u32SatuVal;
	}
	
	/**
	 * Prints the values in the order brightness, contrast, hue, saturation, which is not the order
	 * of the field declarations.
	 */
	@Override
	public String toString() {
		return "CameraInfo [u32LumaVal=" + u32LumaVal + ", u32ContrVal="
				+ u32ContrVal + ", u32HueVal=" + u32HueVal + ", u32SatuVal="
				+ u32SatuVal + "]";
	}

}
