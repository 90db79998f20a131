/*
 * Holds three strings and a photo count for one item, set once by the constructor.
 */
package tw.edu.renverel;

public class ImageItem {
	public String text, rate, ps;
	public int photoNum;

	public ImageItem(String text, String rate, String ps, int photoNum) {
		this.text = text;
		this.rate = rate;
		this.photoNum = photoNum;
		this.ps = ps;
	}
}
