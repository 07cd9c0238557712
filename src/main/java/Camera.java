/**
 * Holds the view origin in map pixels used by the drawing code, along with the screen size.
 * initScreen puts the view at the origin and copies the canvas size, truncated to short.
 */
public class Camera {
		/* UI constants and variables. */
		public static int viewX;
		public static int viewY;
		public static short screenWidth;
		public static short screenHeight;
		
		/*============================================*/
		/* Initializes the screen. */
		public static void initScreen() {
			
			/* Initialize the view. */
			viewX = 0;
			viewY = 0;
			
			/* Set the dimensions of the screen. */
			screenWidth = (short) Game.canvas.getWidth();
			screenHeight = (short) Game.canvas.getHeight();
		}
		
	
}
