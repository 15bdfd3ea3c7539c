/*
 * An empty class with only a no-argument constructor and no fields.
 */
package dy.proj.careye.data;

/**
 * 显示区域，由native层填充
 */
public class Rect {
	public Rect() {
	}
}
