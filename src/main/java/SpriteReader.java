import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class SpriteReader {
	public byte[] layerIds;
	public byte[][][] frames;
	public byte count;
	public boolean mirrored;
	public boolean hasExtra;

	public SpriteReader() {
		super();
		this.count = 0;
	}

	public final void readFrom(InputStream stream) throws IOException {
		// Bit 0 of the header marks the sprite as mirrored; any bit from 4 up sets hasExtra.
		int header = stream.read();
		this.mirrored = (header & 1) != 0;
		this.hasExtra = header >> 4 != 0;
		// Counts and lengths are single unsigned bytes, so each is at most 255. At end of stream
		// read returns -1, and the array allocation then throws.
		int layerCount = stream.read();
		this.count = (byte)layerCount;
		this.layerIds = new byte[layerCount];
		this.frames = new byte[layerCount][][];

		for (int layer = 0; layer < layerCount; ++layer) {
			this.layerIds[layer] = (byte) stream.read();
			int frameCount = stream.read();
			byte[][] layerFrames = new byte[frameCount][];

			for (int frame = 0; frame < frameCount; ++frame) {
				int length = stream.read();
				byte[] frameData = new byte[length];
				new DataInputStream(stream).readFully(frameData);
				layerFrames[frame] = frameData;
			}

			this.frames[layer] = layerFrames;
		}

	}
}
