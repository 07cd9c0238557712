/*
 * Reads an image index from a resource stream, then decodes named images from the same resource
 * into one-byte-per-pixel buffers and turns them into platform images. The index lists, for each
 * entry, its name, absolute offset, width, height, a compression flag and, if the flag is 1, a
 * packed size. loadImage finds an entry by name and reads its bytes in one of two ways: straight
 * from a fresh stream, or from an in-memory window that readChunk refills once initBuffer has been
 * called. Compressed entries are run-length decoded. The fields pixels, width, height and lastName
 * carry the last decode over to the next call, so a following "_r" request can mirror it without
 * reading again.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class ImageLoader {
	/**
	 * Sum of the signed run counts from the most recent run-length decode.
	 */
	static int checksum;
	public byte[] pixels;
	public int width;
	public int height;
	public ImageEntry[] entries;
	private String resourcePath;
	private String lastName = "";
	public byte[] rawData;
	private int dataOffset;
	private int dataLength;
	/**
	 * File offset that rawData[0] corresponds to.
	 */
	private int loadedOffset;
	private boolean inMemory;

	public ImageLoader(String path) {
		loadIndex(path);
	}

	public Image loadImage(String name) {
		Image image = null;
		int index = -1;
		int mirror = 0;

		// Mirrored variant of the image just loaded: reuse the decoded pixels
		if (name.equals(String.valueOf(lastName) + "_r")) {
			try {
				image = com.siemens.mp.ui.Image.createRGBImage(pixels, width, height, 5);
				com.siemens.mp.ui.Image.mirrorImageHorizontally(image);
			} catch (Exception e) {
			}
			return image;
		}
		lastName = name;

		// Any other "_r" name is looked up without the suffix and mirrored after decoding.
		if (name.endsWith("_r")) {
			mirror = 1;
			name = name.substring(0, name.length() - 2);
		}

		for (int i = 0; i < entries.length; i++) {
			if (entries[i].name.equals(name)) {
				index = i;
				break;
			}
		}

		// On a missing name, pixels stays null while width and height keep their previous values.
		pixels = null;
		if (index == -1)
			return null;

		width = entries[index].width;
		height = entries[index].height;
		// One byte per pixel, so a 20x17 entry needs 340 bytes.
		int size = height * width;

		try {
			byte[] bytes = new byte[1];
			if (inMemory) {
				// For compressed entries, pixels gets the full image size, while size becomes the
				// number of packed bytes to read.
				if (entries[index].compression == 1) {
					pixels = new byte[size];
					size = entries[index].packedSize;
				}
				// Reloads the window when the entry starts at or before its start, or reaches its
				// end. With loadedOffset 1000 and dataLength 4000, an entry at 3000 with 2000
				// bytes gives 5000 >= 5000, so it reloads.
				if (entries[index].offset <= loadedOffset
						|| entries[index].offset + size >= loadedOffset
								+ dataLength)
					readChunk(entries[index].offset);
				bytes = new byte[size];
				System.arraycopy(rawData, entries[index].offset - loadedOffset,
						bytes, 0, size);
			} else {
				InputStream resourceAsStream = getClass().getResourceAsStream(
						resourcePath);
				if (resourceAsStream != null) {
					resourceAsStream.skip(entries[index].offset);
					if (entries[index].compression == 1) {
						pixels = new byte[size];
						size = entries[index].packedSize;
					}
					bytes = new byte[size];
					new DataInputStream(resourceAsStream).readFully(bytes, 0, size);
					resourceAsStream.close();
				}
			}
			if (entries[index].compression == 1) {
				// Run-length decoding: pairs of (count, value)
				int pixelIndex = 0;
				checksum = 0;
				int byteIndex = 0;
				// Pairs of (count, value), so {3,7,2,9} yields 7,7,7,9,9. Counts are signed bytes,
				// so a count above 127 reads as negative and writes nothing.
				while (byteIndex < bytes.length) {
					byte count = bytes[byteIndex++];
					checksum += count;
					byte value = bytes[byteIndex++];
					for (; count > 0; count--)
						pixels[pixelIndex++] = value;
				}
			} else {
				pixels = new byte[bytes.length];
				System.arraycopy(bytes, 0, pixels, 0, size);
			}
			image = com.siemens.mp.ui.Image.createRGBImage(pixels, width, height, 5);
			if (mirror != 0) {
				com.siemens.mp.ui.Image.mirrorImageHorizontally(image);
			}
		} catch (Exception e) {
		}
		// Any exception before createRGBImage leaves image null.
		return image;
	}

	/**
	 * Switches loadImage to the windowed path. length fixes the window size for every later
	 * readChunk.
	 */
	public void initBuffer(int length) {
		inMemory = true;
		this.dataLength = length;
		rawData = new byte[this.dataLength];
		loadedOffset = -16000;
	}

	/**
	 * Opens a new stream, skips to offset and reads dataLength bytes, or fewer if available()
	 * reports less. Bytes beyond those read keep older contents.
	 */
	private void readChunk(int offset) {
		try {
			InputStream resourceAsStream = getClass().getResourceAsStream(
					resourcePath);
			loadedOffset = offset;
			resourceAsStream.skip(offset);
			int len = dataLength;
			if (len > resourceAsStream.available()) {
				len = resourceAsStream.available();
			}
			new DataInputStream(resourceAsStream).readFully(rawData, 0, len);
			resourceAsStream.close();
		} catch (Exception e) {
		}
	}

	public byte[] getPixels() {
		return pixels;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * Any failure, including a missing resource, leaves entries unset.
	 */
	private void loadIndex(String path) {
		resourcePath = path;
		try {
			DataInputStream stream = new DataInputStream(getClass()
					.getResourceAsStream(path));
			if (stream != null) {
				short count = stream.readShort();
				entries = new ImageEntry[count];
				for (int i = 0; i < count; i++) {
					byte[] bs = new byte[stream.readByte()];
					stream.readFully(bs, 0, bs.length);
					entries[i] = new ImageEntry();
					entries[i].name = new String(bs);
					entries[i].offset = stream.readInt();
					// Width, height and compression are signed bytes.
					entries[i].width = stream.readByte();
					entries[i].height = stream.readByte();
					entries[i].compression = stream.readByte();
					if (entries[i].compression == 1)
						entries[i].packedSize = stream.readShort();
				}
				dataOffset = entries[0].offset;
				stream.close();
			}
		} catch (Exception e) {
		}
	}
}
