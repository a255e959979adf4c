package app.tlv;

/**
 * The four flag bytes of a slot (tag 23), big-endian, as RecordCodec.parseFlags splits them:
 * <pre>
 * bit 31 rawMode       bit 30 asciiMode     bit 28 packedMode    bit 27 macMode
 * bit 26 repeatHourByte bit 25 useTimeHigh  bit 24 pairedNibbles bit 23 useTimeLow
 * bit 22 chainedMode   bits 21-20 encodingType                   bits 19-18 padCount
 * bit 17 blockModeA    bit 16 blockModeB    bits 19-16 padHigh
 * bit 15 asciiFirst and asciiLast           bit 14 hasSequence (event counter)
 * bit 13 useMacCounter bit 12 useSingle     bit 11 useTriple     bit 10 expandedKey (AES)
 * bit 9 foldHalves     bit 8 hasCounter (time step)  bits 7-4 counterWidth  bits 3-0 padLow
 * </pre>
 */
public final class CryptoSettings {
	public byte[] raw = new byte[4];

	public boolean rawMode;
	public boolean asciiMode;
	public boolean packedMode;
	public boolean macMode;
	public boolean repeatHourByte;
	public boolean useTimeHigh;
	public boolean pairedNibbles;
	public boolean useTimeLow;
	public boolean chainedMode;
	public boolean blockModeA;
	public boolean blockModeB;
	public boolean asciiFirst;
	public boolean asciiLast;
	public boolean hasSequence;
	public boolean useMacCounter;
	public boolean useSingle;
	public boolean useTriple;
	public boolean expandedKey;
	public boolean foldHalves;
	public boolean hasCounter;

	public long encodingType;
	public long padCount;
	public long padHigh;
	public long counterWidth;
	public long padLow;

	public boolean derivedA;
	public boolean derivedB;
	public boolean derivedC;
	public boolean derivedD;
}
