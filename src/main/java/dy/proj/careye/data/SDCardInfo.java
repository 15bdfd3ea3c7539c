/*
 * Holds storage totals, free space and state as strings for display.
 */
package dy.proj.careye.data;

public class SDCardInfo {
	public String totalValue;
	public String availableValue;
	public String state;
	public String getTotalValue() {
		return totalValue;
	}
	public void setTotalValue(String totalValue) {
		this.totalValue = totalValue;
	}
	public String getAvailableValue() {
		return availableValue;
	}
	public void setAvailableValue(String availableValue) {
		this.availableValue = availableValue;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	@Override
	public String toString() {
		return "SDCardInfo [totalValue=" + totalValue + ", availableValue="
				+ availableValue + ", state=" + state + "]";
	}
	/**
	 * Takes the values in the same order as the fields; the no-argument form leaves all three
	 * null.
	 */
	public SDCardInfo(String totalValue, String availableValue,
			String state) {
		super();
		this.totalValue = totalValue;
		this.availableValue = availableValue;
		this.state = state;
	}
	public SDCardInfo(){
		
	}
}
