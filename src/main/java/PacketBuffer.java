/*
 * Reads and writes big-endian binary fields in a byte array through one shared cursor, position.
 * Writes fill the 1024-byte array made by the constructor, and toByteArray copies out the bytes
 * written so far; reads consume an array given by loadData or setBuffer. rewind must run before
 * building a new message, since writes continue from position. No bounds are checked, so going
 * past the array end throws ArrayIndexOutOfBoundsException.
 */
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public final class PacketBuffer {

	private int position = 0;
	private byte[] buffer;
	public int length;
	private String tempText;
	private byte tempByte;
	private short tempShort;
	private long tempLong;
	private int tempInt;
	private byte[] tempByteArrS;
	private byte[] tempByteArrU;
	private byte[] tempShortBytes;
	private byte[] tempStringBytes;

	public PacketBuffer() {
		tempByteArrS = new byte[8];
		tempByteArrU = new byte[4];
		tempShortBytes = new byte[2];
		buffer = new byte[1024];
		position = 0;
	}

	/**
	 * Copies the first length bytes into a fresh array of that size, so later changes to data do
	 * not reach the reader; setBuffer does neither and leaves length unchanged.
	 */
	public final void loadData(byte[] data, int length) {
		this.length = length;
		position = 0;
		buffer = new byte[length];
		System.arraycopy(data, 0, buffer, 0, length);
	}

	public final void setBuffer(byte[] data) {
		position = 0;
		buffer = data;
	}

	/**
	 * Afterwards the buffer is null, so any read or write fails until loadData or setBuffer
	 * supplies one.
	 */
	public final void reset() {
		position = 0;
		length = 0;
		buffer = null;
	}

	public final void rewind() {
		position = 0;
	}

	public final int getPosition() {
		return position;
	}

	// Big-endian: high word first, then low word
	public final void writeLong(long value) {
		// For 0x0102030405060708L the high word lands at indices 0 to 3 as 01 02 03 04 and the low
		// word at 4 to 7 as 05 06 07 08, the order readLong reassembles.
		tempByteArrS[3] = (byte) (int) (value >> 32 & 0xFFL);
		tempByteArrS[2] = (byte) (int) ((value >> 32 & 0xFF00L) >> 8);
		tempByteArrS[1] = (byte) (int) ((value >> 32 & 0xFF0000L) >> 16);
		tempByteArrS[0] = (byte) (int) ((value >> 32 & 0xFF000000L) >> 24);
		tempByteArrS[7] = (byte) (int) (value & 0xFFL);
		tempByteArrS[6] = (byte) (int) ((value & 0xFF00L) >> 8);
		tempByteArrS[5] = (byte) (int) ((value & 0xFF0000L) >> 16);
		tempByteArrS[4] = (byte) (int) ((value & 0xFF000000L) >> 24);
		System.arraycopy(tempByteArrS, 0, buffer, position, 8);
		position += 8;
	}

	public final void writeInt(int value) {
		// Each byte is masked before shifting; 0x12345678 is written as 12 34 56 78.
		tempByteArrU[3] = (byte) ((value & 0xFF) << 0);
		tempByteArrU[2] = (byte) ((value & 0xFF00) >> 8);
		tempByteArrU[1] = (byte) ((value & 0xFF0000) >> 16);
		tempByteArrU[0] = (byte) ((value & 0xFF000000) >> 24);
		System.arraycopy(tempByteArrU, 0, buffer, position, 4);
		position += 4;
	}

	public final void writeShort(short value) {
		tempShortBytes[1] = (byte) ((value & 0xFF) << 0);
		tempShortBytes[0] = (byte) ((value & 0xFF00) >> 8);
		System.arraycopy(tempShortBytes, 0, buffer, position, 2);
		position += 2;
	}

	/**
	 * Writes never grow the array, so a message longer than it throws.
	 */
	public final void writeByte(byte value) {
		buffer[position] = value;
		position++;
	}

	public final void writeBoolean(boolean value) {
		if (value) {
			writeByte((byte)1);
			return;
		}
		writeByte((byte)0);
	}

	// Writes a length-prefixed UTF-8 string
	public final void writeString(String string) {
		// A null string prints a stack trace and writes nothing, not even the length; a string
		// TextUtil.isBlank accepts writes only a zero length.
		try {
			if (string == null) {
				throw new IOException("Send Data is Null!");
			}
			if (TextUtil.isBlank(string)) {
				writeShort((short)0);
				return;
			}
			tempStringBytes = string.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		// The prefix counts UTF-8 bytes, not characters: "é" is sent with length 2.
		short numByteWrite = (short) tempStringBytes.length;
		writeShort(numByteWrite);
		System.arraycopy(tempStringBytes, 0, buffer, position, numByteWrite);
		position += numByteWrite;
	}

	public final byte[] toByteArray() {
		// Only the bytes before position are copied, so call this after the last write and before
		// rewind.
		byte[] result = new byte[position];
		System.arraycopy(buffer, 0, result, 0, position);
		return result;
	}

	public final byte readByte() {
		tempByte = buffer[position];
		position++;
		return tempByte;
	}

	public final int readUnsignedByte() {
		// Masking turns the byte -1 into 255.
		tempInt = buffer[position] & 0xFF;
		position += 1;
		return tempInt;
	}

	public final boolean readBoolean() {
		if (readByte() == 0) {
			return false;
		}
		return true;
	}

	public final int readInt() {
		// Bytes 12 34 56 78 give 0x12345678.
		tempInt = (buffer[position] & 0xFF) << 24
				| (buffer[position + 1] & 0xFF) << 16
				| (buffer[position + 2] & 0xFF) << 8
				| (buffer[position + 3] & 0xFF);
		position += 4;
		return tempInt;
	}

	public final long readLong() {
		tempLong = ((long) (buffer[position] & 0xFF) << 56
				| (long) (buffer[position + 1] & 0xFF) << 48
				| (long) (buffer[position + 2] & 0xFF) << 40
				| (long) (buffer[position + 3] & 0xFF) << 32
				| (long) (buffer[position + 4] & 0xFF) << 24
				| (long) (buffer[position + 5] & 0xFF) << 16
				| (long) (buffer[position + 6] & 0xFF) << 8 | (long) (buffer[position + 7] & 0xFF));
		position += 8;
		return tempLong;
	}

	public final short readShort() {
		// The result is signed: bytes FF FE give -2.
		tempShort = (short) ((buffer[position] & 0xFF) << 8 | buffer[position + 1] & 0xFF);
		position += 2;
		return tempShort;
	}

	public final String readString() {
		short num = readShort();
		// A zero or negative length reads nothing more and returns an empty string.
		if (num > 0) {
			try {
				tempText = new String(buffer, position, num, "UTF-8");
			} catch (Exception e2) {
				// keeps the previously read text
			}
			// The cursor skips num bytes even when decoding fails.
			position += num;
			return tempText;
		}
		return "";
	}

	public final byte[] readBytes(int len) {
		// Returns a new array, whereas readBytesInto copies into the caller's array at offset and
		// returns that same array.
		byte[] result = new byte[len];
		System.arraycopy(buffer, position, result, 0, len);
		position += len;
		return result;
	}

	public final byte[] readBytesInto(byte[] out, int offset, short len) {
		System.arraycopy(buffer, position, out, offset, len);
		position += len;
		return out;
	}

	// write(x) picks the field encoding by the argument type: byte, boolean or string
	public final void write(byte value) {
		writeByte(value);
	}

	public final void write(boolean value) {
		writeBoolean(value);
	}

	public final void write(String string) {
		writeString(string);
	}
}
