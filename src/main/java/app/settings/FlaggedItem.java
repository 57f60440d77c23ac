/*
 * Pairs any value with a byte of bit flags, and each accessor tests one bit: 1, 4 or 8.
 */
package app.settings;

public class FlaggedItem {
	
	public byte flags;
	public Object value;
	
	public FlaggedItem(Object value, byte flags) {
		this.value = value;
		this.flags = flags;
	}
	
	public Object getValue() {
		return value;
	}
	
	public boolean isFlagOne() {
		return (flags & 1) > 0;
	}
	
	public boolean isFlagFour() {
		return (flags & 4) > 0;
	}
	
	public boolean isFlagEight() {
		return (flags & 8) > 0;
	}
}
