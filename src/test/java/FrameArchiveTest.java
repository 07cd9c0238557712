import static org.junit.Assert.*;

import org.junit.Test;

public class FrameArchiveTest
{
	static void assertFlat(short[] pixels, int colour, int count)
	{
		assertEquals(count, pixels.length);
		for (short pixel : pixels)
			assertEquals((short)colour, pixel);
	}

	@Test
	public void readsPackedAndUnpackedFramesStreamedOrWindowed()
	{
		FrameArchive archive = new FrameArchive("/data/res");
		for (int pass = 0; pass < 2; pass++)
		{
			// floor: packed runs; hero: plain pixels; the clock: last in the archive
			assertFlat(archive.loadFrames("12"), 0xF333, 20 * 20);
			assertEquals(20, archive.getFrameHeight());
			assertFlat(archive.loadFrames("35"), 0xFFF8, 12 * 18);
			assertEquals(12, archive.getFrameWidth());
			assertFlat(archive.loadFrames("clock1"), 0xF338, 14 * 14);
			assertFlat(archive.loadFrames("14"), 0xF886, 20 * 25);
			assertNull(archive.loadFrames("none"));
			archive.allocateBuffer(16000);
		}
	}
}
