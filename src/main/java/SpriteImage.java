/*
 * Holds one image loaded by name through Game.resourceLoader and copies that loader's width and
 * height right after loading. It draws the image with anchor 20, which is TOP | LEFT.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteImage {
	public Image image;
	public int width;
	public int height;

	public SpriteImage(String s) {
		Game.animateLoading();
		image = Game.resourceLoader.loadImage(s);
		System.gc();
		width = Game.resourceLoader.width;
		height = Game.resourceLoader.height;
	}

	public void draw(Graphics graphics, int x, int y) {
		graphics.drawImage(image, x, y, 20);
	}

	public void draw(int x, int y) {
		Game.graphics.drawImage(image, x, y, 20);
	}
}
