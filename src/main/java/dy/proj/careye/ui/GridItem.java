/*
 * Plain holder of a grid's text and image int arrays, an image list, two background values and a
 * selected position, stored without range checks.
 */
package dy.proj.careye.ui;

import java.util.List;

public class GridItem {
	public int[] texts;
	public int[] images_normal;
	public int[] images_select;
	public List<Integer> images;
	public int background_select;
	public int background_normal;
	private int selection;

	public void setSelection(int position) {
		selection = position;
	}

	public int getSelection() {
		return selection;
	}

}
