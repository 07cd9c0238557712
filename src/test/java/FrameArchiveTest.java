/*
 * Checks that FrameArchive turns named frames in the "/data/res" archive into 16-bit pixel arrays
 * of the expected size and single colour, both from a normal resource stream and from one that
 * hands over at most three bytes per read. Each test makes two passes, calling
 * allocateBuffer(16000) between them, so every frame is read both before and after that call. An
 * unknown name must give null.
 */
import static org.junit.Assert.*;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Test;

public class FrameArchiveTest
{
	/**
	 * Fails unless there are exactly count pixels and each equals colour cut to a short; the cast
	 * matters because 0xF333 is 62259 as an int but -3277 as a short.
	 */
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
			// The frame size reflects the last frame loaded, here the 20 by 20 one.
			assertEquals(20, archive.getFrameHeight());
			// Twelve wide by eighteen tall gives 216 pixels; the width is checked next.
			assertFlat(archive.loadFrames("35"), 0xFFF8, 12 * 18);
			assertEquals(12, archive.getFrameWidth());
			assertFlat(archive.loadFrames("clock1"), 0xF338, 14 * 14);
			assertFlat(archive.loadFrames("14"), 0xF886, 20 * 25);
			assertNull(archive.loadFrames("none"));
			archive.allocateBuffer(16000);
		}
	}

	@Test
	public void readsFramesFromAStreamThatGivesAFewBytesAtATime() throws Exception
	{
		// A resource stream in a jar may return fewer bytes than one read asks for.
		URL classes = FrameArchive.class.getProtectionDomain().getCodeSource().getLocation();
		// With a null parent, FrameArchive is defined afresh by this loader, and resource streams
		// asked of it come through the filter below.
		ClassLoader trickle = new URLClassLoader(new URL[] { classes }, null)
		{
			public InputStream getResourceAsStream(String name)
			{
				return new FilterInputStream(super.getResourceAsStream(name))
				{
					public int read(byte[] b, int off, int len) throws IOException
					{
						// Capping each read at three bytes means any code that expects one read to
						// fill its buffer gets short data.
						return super.read(b, off, Math.min(len, 3));
					}
				};
			}
		};
		// Reflection is needed because this class object differs from the test's own FrameArchive,
		// so a cast to it would fail.
		Class<?> cls = trickle.loadClass("FrameArchive");
		Object archive = cls.getConstructor(String.class).newInstance("/data/res");
		for (int pass = 0; pass < 2; pass++)
		{
			assertFlat((short[]) cls.getMethod("loadFrames", String.class).invoke(archive, "12"), 0xF333, 20 * 20);
			assertFlat((short[]) cls.getMethod("loadFrames", String.class).invoke(archive, "clock1"), 0xF338, 14 * 14);
			cls.getMethod("allocateBuffer", int.class).invoke(archive, 16000);
		}
	}
}
