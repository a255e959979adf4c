/*
 * Holds what RecordParser.parseRecord decodes from one hex record: header bit fields, flags, an
 * optional raw payload, the decoded text and operands built from it. mode tells which operand
 * group was filled: 2 for primaryValue or nestedRecord, 0 for firstField with extraPairs, 1 for
 * firstField with fallbackField.
 */
package app.codec.record.parser;

import format.element.Operand;
import format.element.OperandPair;
import format.element.Template;

public class Record {

	/**
	 * Top two bits of the first header byte, 0–3; subtypeBits takes the next three.
	 */
	private int typeBits;
    private int subtypeBits;
    /**
     * Low three bits of the first header byte plus one, so 1–8.
     */
    private int repeatCount;
    
    /**
     * Upper nibble of the second header byte; lowBits holds its two lowest bits.
     */
    private int highNibble;
    private int lowBits;
    
    private boolean extended;
    /**
     * flagA to flagE are bits 7 down to 3 of the third header byte, and extended is bit 2.
     */
    private boolean flagA; 
    private boolean flagB;
    private boolean flagC;
    private boolean flagD;
    private boolean flagE;
    
    /**
     * Registry id looked up from the third byte's two lowest bits, later the type id for operand
     * parsing.
     */
    private int level;
    
    private String text;
    private Operand primaryValue;
    private OperandPair[] extraPairs;
    
    private Operand firstField;
    /**
     * Payload of an extended record, set only when extended is true.
     */
    private byte[] rawBytes;
    private int mode;
    
    private Operand fallbackField;
    private Template nestedRecord;
    
    
	public Operand getFallbackField() {
		return fallbackField;
	}

	public int getLevel() {
		return level;
	}

	public Operand getPrimaryValue() {
		return primaryValue;
	}

	public OperandPair[] getExtraPairs() {
		return extraPairs;
	}

	public int getMode() {
		return mode;
	}

	public Operand getFirstField() {
		return firstField;
	}

	public boolean isFlagE() {
		return flagE;
	}

	public void setTypeBits(int typeBits) {
		this.typeBits = typeBits;
	}

	public void setSubtypeBits(int subtypeBits) {
		this.subtypeBits = subtypeBits;
	}

	
	public void setFlagE(boolean flagE) {
		this.flagE = flagE;
	}

	public boolean isExtended() {
		return extended;
	}

	public void setExtended(boolean extended) {
		this.extended = extended;
	}

	public void setHiNibble(int hiNibble) {
		this.highNibble = hiNibble;
	}

	public void setFallbackField(Operand fallbackField) {
		this.fallbackField = fallbackField;
	}

	public void setRepeatCount(int repeatCount) {
		this.repeatCount = repeatCount;
	}

	public void setLoBits(int loBits) {
		this.lowBits = loBits;
	}

	public void setFlagA(boolean flagA) {
		this.flagA = flagA;
	}

	public void setFlagB(boolean flagB) {
		this.flagB = flagB;
	}

	public void setFlagC(boolean flagC) {
		this.flagC = flagC;
	}

	public void setFlagD(boolean flagD) {
		this.flagD = flagD;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setPrimaryValue(Operand primaryValue) {
		this.primaryValue = primaryValue;
	}

	public void setExtraPairs(OperandPair[] extraPairs) {
		this.extraPairs = extraPairs;
	}

	public void setFirstField(Operand firstField) {
		this.firstField = firstField;
	}

	public void setRawBytes(byte[] rawBytes) {
		this.rawBytes = rawBytes;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setNestedRecord(Template nestedRecord) {
		this.nestedRecord = nestedRecord;
	}
}
