/*
 * Reads an index of named frames from a resource at construction. loadFrames finds a frame by name
 * and fetches its bytes, either from the resource or, after allocateBuffer, from a cached window
 * that fillBuffer fills. Packed entries are run-length expanded, and the pixels come back as
 * shorts. frameBytes, frameWidth and frameHeight hold the last loaded frame, so getPixels and the
 * size getters follow the latest loadFrames call.
 */
import java.io.DataInputStream;
import java.io.InputStream;

public class FrameArchive
{
	private String resourcePath;
	
	public byte[] frameBytes;
	public FrameEntry[] entries;
	public String currentName = "";
	
	private byte[] rawBuffer;
	private int unusedCount;
	
	private int bufferLength;
	private int bufferOffset;
	
	private boolean inMemory;
	
	public int frameWidth;
	public int frameHeight;
	
	public FrameArchive(String data)
	{
		open(data);
	}
	/**
	 * Returns null when no entry matches. A trailing "r" is dropped before the lookup, while
	 * currentName keeps the full name.
	 */
	public short[] loadFrames(String frameName)
	{
		int frame = -1;
		String temp = frameName;
		boolean shiftData = false;
		currentName = frameName;
		if (frameName.endsWith("r"))
		{
			temp = frameName.substring(0, frameName.length() - 1);
		}
		for (int i = 0; i < entries.length; i++)
		{
			if (entries[i].name.equals(temp))
			{
				frame = i;
				break;
			}
		}
		frameBytes = null;
		System.gc();
		if (frame == -1)
			return null;
		frameWidth = entries[frame].width;
		frameHeight = entries[frame].height;
		// Two bytes per pixel, so a 16 by 16 frame needs 512 bytes.
		int fileSize = frameWidth * frameHeight << 1;
		try
		{
			byte[] fileData = new byte[1];
			if (inMemory)
			{
				// The output array gets the full pixel size, while fileSize becomes the stored
				// packed length that is actually read.
				if (entries[frame].packed == 1)
				{
					frameBytes = new byte[fileSize];
					fileSize = entries[frame].packedSize;
				}
				// Refills the window from this entry's offset when the entry starts at or before
				// the window start or its end reaches the window end.
				if (entries[frame].offset <= bufferOffset || (entries[frame].offset + fileSize) >= bufferOffset + bufferLength)
					fillBuffer(entries[frame].offset);
				fileData = new byte[fileSize];
				System.arraycopy(rawBuffer, entries[frame].offset - bufferOffset, fileData, 0, fileSize);
			}
			else
			{
				InputStream in = getClass().getResourceAsStream(resourcePath);
				if (in != null)
				{
					in.skip(entries[frame].offset);
					if (entries[frame].packed == 1)
					{
						frameBytes = new byte[fileSize];
						fileSize = entries[frame].packedSize;
					}
					fileData = new byte[fileSize];
					new DataInputStream(in).readFully(fileData, 0, fileData.length);
					in.close();
				}
			}
			if (entries[frame].packed == 1)
			{
				// run-length data: a count followed by a two-byte pixel repeated count times
				int offset = 0;
				int offset2 = 0;
				while (offset < fileData.length)
				{
					// A count of 3 followed by bytes a, b writes a, b, a, b, a, b.
					int balance = fileData[offset++];
					byte r = fileData[offset++];
					byte g = fileData[offset++];
					for (int i = balance; i > 0; i--)
					{
						frameBytes[offset2++] = r;
						frameBytes[offset2++] = g;
					}
				}
			}
			else
			{
				frameBytes = new byte[fileData.length];
				System.arraycopy(fileData, 0, frameBytes, 0, fileSize);
			}
			if (shiftData)
				decompress();
		}
		catch (Exception e){}
		return toShorts(frameBytes);
	}
	private short[] toShorts(byte[] bytes)
	{
		short[] shortPixels = new short[bytes.length >> 1];
		for (int i = 0; i < bytes.length >> 1; i++)
		{
			// Little-endian, so bytes 0x34, 0x12 become 0x1234.
			shortPixels[i] = (short)((bytes[i << 1] & 0x00FF) | (bytes[(i << 1) + 1] << 8));
		}
		return shortPixels;
	}
	public void allocateBuffer(int length)
	{
		inMemory = true;
		bufferLength =  length;
		rawBuffer = new byte[bufferLength];
		bufferOffset = -16000;
	}
	private void fillBuffer(int offset)
	{
		try
		{
			InputStream in = getClass().getResourceAsStream(resourcePath);
			bufferOffset = offset;
			in.skip(offset);
			int fileSize = 0, n;
			// Loops because one read may return fewer bytes than asked, stopping when the window
			// is full or the stream gives nothing more.
			while (fileSize < bufferLength && (n = in.read(rawBuffer, fileSize, bufferLength - fileSize)) > 0)
				fileSize += n;
			in.close();
		}
		catch (Exception e){}
	}
	private void unpack(byte[] f, int width, int height)
	{
	}
	public void decompress()
	{
		try
		{
			unpack(frameBytes, frameWidth, frameHeight);
		}
		catch (Exception e){}
	}
	public short[] getPixels()
	{
		return toShorts(frameBytes);
	}
	public int getFrameWidth()
	{
		return frameWidth;
	}
	public int getFrameHeight()
	{
		return frameHeight;
	}
	private void open(String archiveName)
	{
		resourcePath = archiveName;
		try
		{
			DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(archiveName));
			if (dis != null)
			{
				// Each entry is a one-byte name length, the name, an int offset, byte width, byte
				// height and byte packed flag, then a short packed size only when the flag is 1.
				short total = dis.readShort();
				entries = new FrameEntry[total];
				for (int i = 0; i < total; i ++)
				{
					int len = dis.readByte();
					byte[] temp = new byte[len];
					dis.readFully(temp, 0, len);
					entries[i] = new FrameEntry();
					entries[i].name = new String(temp);
					entries[i].offset = dis.readInt();
					entries[i].width = dis.readByte();
					entries[i].height = dis.readByte();
					entries[i].packed = dis.readByte();
					if (entries[i].packed == 1)
						entries[i].packedSize = dis.readShort();
				}
				dis.close();
			}
		}
		catch (Exception e){}
	}
}
