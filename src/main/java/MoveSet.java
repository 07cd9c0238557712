/*
 * Animates a list of sprite frames at a position set by the caller. draw paints frames[frameIndex]
 * and, when looping, advances one frame every ticksPerFrame calls and wraps to 0. A non-looping
 * set shows whatever frameIndex the caller chose. The frame size is taken from the first frame, so
 * at least one frame is required.
 */
import javax.microedition.lcdui.Graphics;

public class MoveSet {

	public int posX;
	
	public int posY;
	
	public int frameWidth;
	
	public int frameHeight;
			

	public int ticksPerFrame;
	
	public int tickCounter;
	
	public int frameIndex;
	
	public int frameCount;
	
	public boolean looping;
	
	public SpriteImage[] frames;
	
	
	public MoveSet(final SpriteImage[] frames) {
		this.ticksPerFrame = 2;
		this.looping = true;
		
		// The array is kept rather than copied, so every ghost shares the static frame arrays.
		this.frames = frames;
		this.frameCount = frames.length;
		this.frameWidth = frames[0].width;
		this.frameHeight = frames[0].height;
	}
	
	public MoveSet(final String[] fileNames) {
		this.ticksPerFrame = 2;
		this.looping = true;
		
		this.frameCount = fileNames.length;
		this.frames = new SpriteImage[frameCount];
		
		for (int i = 0; i < frameCount; ++i) {
			this.frames[i] = new SpriteImage(fileNames[i]);
		}
		
		this.frameWidth = frames[0].width;
		this.frameHeight = frames[0].height;
	}
	
	/*============================================*/
	public void draw(final Graphics g) {
		this.frames[this.frameIndex].draw(g, this.posX, this.posY);
		
		if (!looping)
			return;
		
		/* See whether to move to the next frame. */
		if (++this.tickCounter != this.ticksPerFrame)
			return;
		
 		/* Move to the next frame. */
		++this.frameIndex;
		if (this.frameIndex == this.frameCount)
			this.frameIndex = 0;
		this.tickCounter = 0;
	}
	/*============================================*/
	
	public void drawToCanvas() {
		/* Draw the frame. */
		draw(Game.graphics);
	}
}
